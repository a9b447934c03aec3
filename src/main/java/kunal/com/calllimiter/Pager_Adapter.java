/*
 * Supplies the three tabs of a ViewPager, with titles drawn in eurof.ttf and a new fragment for
 * each page (FragA, FragB or FragC). Because it extends FragmentStatePagerAdapter, getItem is
 * called whenever a page needs a fragment that is not held. Page fragments may be destroyed while
 * only their saved state is kept.
 */
package kunal.com.calllimiter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class Pager_Adapter extends FragmentStatePagerAdapter {

    Context context;

    public Pager_Adapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Each index matches a page position; the array length must stay equal to getCount, because
     * getPageTitle indexes it directly.
     */
    String[] mFragmentTitleList = {"MONTH", "TODAY", "TOP 5"};

    @Override
    public CharSequence getPageTitle(int position) {

        String title = mFragmentTitleList[position];
        // The span covers the whole title so the tab shows it in eurof.ttf; the typeface goes
        // through TypefaceUtils.load on every call.
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "eurof.ttf"));
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(title);
        s.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return SpannableString.valueOf(s);

    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // Any position other than 0 or 1 yields FragC.
        if (position == 0)
            fragment = new FragA();
        else if (position == 1)
            fragment = new FragB();
        else
            fragment = new FragC();

        return fragment;

    }

    @Override
    public int getCount() {
        return 3;
    }

}
