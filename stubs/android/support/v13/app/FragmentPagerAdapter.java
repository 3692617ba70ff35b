// Stand-in for the support library's FragmentPagerAdapter of framework fragments.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    /** Count of pages. */
    public abstract int getCount();

    /** Creates the fragment of a page. */
    public abstract Fragment getItem(int position);

    /** Shows the page at the position in the container, adding its fragment on first use, and hides the others. */
    public void setPrimaryItem(ViewGroup container, int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            String tag = "android:switcher:" + container.getId() + ":" + i;
            // Pages here are only hidden, never removed, while the library adapter detaches the
            // pages that leave the pager's offscreen range.
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                if (i == position)
                    transaction.add(container.getId(), getItem(i), tag);
            } else if (i == position)
                transaction.show(fragment);
            else
                transaction.hide(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
