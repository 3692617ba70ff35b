// Stand-in for the support library's FragmentActivity (obfuscated name): a framework activity.
package android.support.v4.b;

import android.app.Activity;

public class q extends Activity {
    /** The fragment manager. */
    public u e() {
        return new u(getFragmentManager());
    }

    /** Refreshes the options menu. */
    public void c() {
        invalidateOptionsMenu();
    }
}
