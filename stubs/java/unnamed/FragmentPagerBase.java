// Stands in for the support library's FragmentPagerAdapter (renamed): r7's FragmentPagerAdapter.
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerBase extends FragmentPagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }

    // r7's ViewPager measures a page while the fragment manager adds it, so a pager inside a page (the Recharge tab's)
    // commits its pages during that transaction: they are left pending and run as soon as it ends.
    @Override
    public void finishUpdate(ViewGroup container) {
        // The support adapter lets this exception propagate; here it is only logged.
        try {
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            Logger.log(e);
        }
    }
}
