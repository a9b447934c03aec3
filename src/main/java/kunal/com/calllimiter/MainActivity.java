/*
 * Shows one of two tab sets in a single ViewPager, chosen when the activity is created: the main
 * tabs from Main_pager_adapter, or the statistics tabs from Pager_Adapter when the starting Intent
 * carries STATS as true. The choice is stored in the stats field and read again when the menu is
 * built, so only the main screen offers the Statistics item. Picking that item starts a second
 * MainActivity with the extra set rather than swapping the adapter in place.
 */
package kunal.com.calllimiter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: a Toolbar over the BLACKLIST and AUTO HANGUP tabs. Started with STATS, it shows the
 * MONTH, TODAY and TOP 5 statistics tabs instead, which its Statistics menu item opens.
 */
public class MainActivity extends AppCompatActivity {

    public static final String STATS = "stats";
    /**
     * Menu.FIRST serves as the item id, which onOptionsItemSelected compares against to tell this
     * item from any others the superclass handles.
     */
    private static final int STATISTICS = Menu.FIRST;
    boolean stats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A missing extra reads as false, so a plain launch always gets the main tabs.
        stats = getIntent().getBooleanExtra(STATS, false);
        if (stats) {
            getSupportActionBar().setTitle("Statistics");
            // The statistics adapter also receives this activity as a second argument, unlike the
            // main adapter.
            pager.setAdapter(new Pager_Adapter(getSupportFragmentManager(), this));
        } else {
            pager.setAdapter(new Main_pager_adapter(getSupportFragmentManager()));
        }
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On the statistics screen no item is added, so a statistics screen can never open another
        // one on top of itself.
        if (!stats)
            menu.add(Menu.NONE, STATISTICS, Menu.NONE, "Statistics");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != STATISTICS)
            return super.onOptionsItemSelected(item);
        // The main screen stays on the back stack under the new instance, so Back returns to it
        // with its tabs as they were.
        startActivity(new Intent(this, MainActivity.class).putExtra(STATS, true));
        // Must come straight after startActivity to replace the default transition with these two
        // animations.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        return true;
    }
}
