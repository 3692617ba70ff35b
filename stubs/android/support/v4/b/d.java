// Stand-in for the support library's FragmentPagerAdapter (obfuscated name).
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class d {
    private final FragmentManager fm;

    public d(FragmentManager fm) {
        this.fm = fm;
    }

    /** Count of pages. */
    public abstract int b();

    /** Creates the fragment of a page. */
    public abstract Fragment a(int position);

    /** Shows the page at the position in the container, adding its fragment on first use, and hides the others. */
    public void c(ViewGroup container, int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < b(); i++) {
            String tag = "android:switcher:" + container.getId() + ":" + i;
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                if (i == position)
                    transaction.add(container.getId(), a(i), tag);
            } else if (i == position)
                transaction.show(fragment);
            else
                transaction.hide(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
