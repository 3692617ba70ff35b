// Stand-in for the support library's FragmentManager (obfuscated name), over the framework's.
package android.support.v4.b;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.List;

public class u {
    public final FragmentManager fm;

    public u(FragmentManager fm) {
        this.fm = fm;
    }

    /** Back stack listener. */
    public interface b_2 extends FragmentManager.OnBackStackChangedListener {
        void a();

        @Override
        default void onBackStackChanged() {
            a();
        }
    }

    /** A transaction. */
    public static class a_2 {
        private final FragmentTransaction transaction;

        a_2(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public a_2 a(String backStackName) {
            transaction.addToBackStack(backStackName);
            return this;
        }

        public a_2 a(int containerId, p fragment) {
            transaction.add(containerId, fragment);
            return this;
        }

        public a_2 b(int containerId, p fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        public int b() {
            return transaction.commit();
        }
    }

    public a_2 a() {
        return new a_2(fm.beginTransaction());
    }

    public p a(int id) {
        return (p) fm.findFragmentById(id);
    }

    public void b() {
        fm.popBackStack();
    }

    public int d() {
        return fm.getBackStackEntryCount();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<p> e() {
        return (List) fm.getFragments();
    }

    public void a(b_2 listener) {
        fm.addOnBackStackChangedListener(listener);
    }

    public void b(b_2 listener) {
        fm.removeOnBackStackChangedListener(listener);
    }
}
