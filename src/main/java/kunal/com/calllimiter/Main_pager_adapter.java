/*
 * Supplies the main screen's two tabs: position 0 gets a new MainFragblock titled BLACKLIST and
 * any other position a new MainFragcall titled AUTO HANGUP, with getCount fixing the count at two.
 */
package kunal.com.calllimiter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Main_pager_adapter extends FragmentStatePagerAdapter {

    public Main_pager_adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "BLACKLIST" : "AUTO HANGUP";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment b;
        if(position == 0)
            b = new MainFragblock();
        else
            b = new MainFragcall();

        return b;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
