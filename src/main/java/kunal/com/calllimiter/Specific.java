/*
 * Activity that shows one Database_class list in a ListView and lets the user toggle its switch,
 * add numbers and delete them. onCreate picks the table and preference key from the intent, builds
 * the first cursor adapter, and wires the switch, the add button and the delete dialog. onStart
 * then swaps in a fresh cursor each time the screen becomes visible, for example after returning
 * from Contacts_SE. After a deletion, getCursor queries the same table again so the list updates
 * at once.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen that lists the numbers of the list named by the "HELL" int extra, the same value that
 * Contacts_SE takes: 1, the default, the Specific list; 2 the Exclude list; 3 the Whitelist. The
 * switch stores enableSpecific or enableExclude in MYPREFS; the Whitelist has none. Outgoing reads
 * those values: with enableSpecific on it hangs up only on Specific numbers; with only
 * enableExclude on, on every number but the Exclude ones.
 */
public class Specific extends AppCompatActivity {
    Switch enable;
    TextView statusText;
    TextView switchHint;
    FloatingActionButton fab;
    ListView list;
    SharedPreferences prefs;
    Cursor cursor;
    cursorAdapter adapter;
    Toolbar toolbar;
    final Context context = this;
    private static final String enSp = "enableSpecific";
    private static final String enEx = "enableExclude";
    /**
     * Indexed by listType - 1, so 1 gives Specific, 2 gives Exclude and 3 gives Whitelist. A HELL
     * value outside 1..3 throws ArrayIndexOutOfBoundsException in onCreate.
     */
    static final String[] TABLES = {"Specific", "Exclude", "Whitelist"};
    int listType;
    /**
     * table is both the toolbar title and the delete target; enable_key is the MYPREFS key that
     * the switch writes.
     */
    String table, enable_key;

    /**
     * The rows of this screen's table.
     */
    Cursor getCursor(Database_class db) {
        if (listType == 2)
            return db.getCursor_exclude();
        if (listType == 3)
            return db.getCursor_whitelist();
        // Any listType other than 2 or 3, including the default 1, gets the Specific rows.
        return db.getCursor_specific();
    }

    /**
     * Runs after onCreate, so adapter is already set; on first launch the cursor made in onCreate
     * is replaced right away.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("LIME", "Fragment onStart");
        final Database_class ent = new Database_class(this);
        ent.open();
        adapter.changeCursor(null); // closes the replaced adapter's cursor
        cursor = getCursor(ent);
        Log.d("The", "size is " + cursor.getCount());
        // FLAG_AUTO_REQUERY makes the adapter requery its cursor when that cursor reports a
        // content change.
        adapter = new cursorAdapter(this, cursor, CursorAdapter.FLAG_AUTO_REQUERY);
        list.setAdapter(adapter);
        ent.close();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.specific);
        // Defaults to 1, the Specific list, when the extra is missing.
        listType = getIntent().getIntExtra("HELL", 1);
        table = TABLES[listType - 1];
        enable_key = listType == 2 ? enEx : enSp;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(table);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        list = (ListView) findViewById(R.id.listView1);
        TextView block = (TextView) findViewById(R.id.emptyView);
        list.setEmptyView(block);
        enable = (Switch) findViewById(R.id.switch1);
        statusText = (TextView) findViewById(R.id.textView1);
        switchHint = (TextView) findViewById(R.id.textView2);
        fab = (FloatingActionButton) findViewById(R.id.fab1);

        prefs = this.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        // Nothing reads a switch for the Whitelist.
        if (listType == 3)
            findViewById(R.id.switchRow).setVisibility(View.GONE);
        // setChecked runs before the listener is attached, so restoring the saved state writes
        // nothing back.
        enable.setChecked(prefs.getBoolean(enable_key, false));
        if (prefs.getBoolean(enable_key, false)) {
            statusText.setText("Enable");
            switchHint.setText("Switch to Disable");
        } else {
            statusText.setText("Disable");
            switchHint.setText("Switch to Enable");
        }

        enable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // commit writes synchronously, so the next Outgoing broadcast reads the new value
                // from the same MYPREFS file.
                prefs.edit().putBoolean(enable_key, checked).commit();

                if (checked) {
                    statusText.setText("Enable");
                    switchHint.setText("Switch to Disable");
                } else {
                    statusText.setText("Disable");
                    switchHint.setText("Switch to Enable");
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open contact list
                Bundle b = new Bundle();
                // Contacts_SE receives the same HELL value as this screen.
                b.putInt("HELL", listType);

                // feed b
                Intent in;

                in = new Intent(Specific.this, Contacts_SE.class);
                in.putExtras(b);
                startActivity(in);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        final Database_class se = new Database_class(this);
        se.open();
        cursor = getCursor(se);
        // Columns 1 and 2 of these cursors are read as number and name, both here in the adapter
        // and in the click handler.
        adapter = new cursorAdapter(this, cursor, CursorAdapter.FLAG_AUTO_REQUERY);
        list.setAdapter(adapter);
        se.close();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // CursorAdapter's getItem moves the adapter's own cursor to that row and returns
                // it, so fg is the shared cursor, not a copy.
                Cursor fg = (Cursor) list.getItemAtPosition(position);


                // The values are read before the dialog opens because the shared cursor may move,
                // or be replaced, before YES is pressed.
                final String num = fg.getString(1);

                final String name = fg.getString(2);

                builder.setTitle("Delete");


                // Shows the name unless it is null or equals "0545" ignoring case; otherwise the
                // number is shown.
                if (name != null && !name.equalsIgnoreCase("0545"))
                    builder.setMessage("Are you sure you want to delete " + name + " ?");
                else
                    builder.setMessage("Are you sure you want to delete " + num + " ?");

                builder.setCancelable(true);

                // NO only closes the dialog, and the row stays.
                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("KLO", "Cancel button");
                                dialog.dismiss();

                            }
                        });

                builder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("KLO", "delete button");


                                Database_class hu = new Database_class(context);
                                hu.open();
                                // The row is deleted by number from this screen's own table.
                                hu.delete_row(num, table);
                                hu.close();

                                Log.d("KLO", "num is " + num);
                                Database_class se = new Database_class(context);
                                se.open();
                                Cursor cursor = getCursor(se);
                                // Re-queries after the delete so the list drops the removed row at
                                // once; the old cursor is closed.
                                adapter.changeCursor(cursor);
                                se.close();

                                dialog.dismiss();
                            }
                        });


                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


    }

    /**
     * Up finishes with the slide-right animation, and every item is claimed as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
        return true;
    }


    /**
     * Binds rows of the specific list. CursorAdapter needs the cursor to contain an "_id" column.
     */
    private class cursorAdapter extends CursorAdapter {
        Context context;
        /**
         * Holds only the cursor given at construction; changeCursor does not update this field.
         */
        Cursor simple;
        LayoutInflater inflater;

        public cursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            this.context = context;
            simple = c;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Every row uses mai_item, and ListView recycles rows, so bindView must set both text
            // views each time.
            return inflater.inflate(R.layout.mai_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView number = (TextView) view.findViewById(R.id.textView1);
            TextView name = (TextView) view.findViewById(R.id.textView2);

            String num = cursor.getString(1); //returns colm valieu
            String nameA = cursor.getString(2); //returns colm valieu

            // With no name, the number moves into the name view and the number view is blanked; a
            // row ("9876543210", null) shows only "9876543210 ".
            if (nameA == null) {
                name.setText(num + " ");
                number.setText("");
            } else {
                name.setText(nameA + " ");
                number.setText(num + " ");
            }

        }
    }


    /**
     * super.onBackPressed finishes the activity; this override only adds the slide-right
     * transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


}
