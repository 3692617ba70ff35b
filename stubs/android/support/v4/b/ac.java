// Stand-in for the support library's LoaderManager (obfuscated name), over the framework's.
package android.support.v4.b;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.c.m;

public class ac {
    private final LoaderManager lm;

    ac(LoaderManager lm) {
        this.lm = lm;
    }

    /** Loader callbacks. */
    public interface a_2<D> {
        m<D> a(int id, Bundle args);

        void a(m<D> loader, D data);

        void a(m<D> loader);
    }

    private static <D> LoaderManager.LoaderCallbacks<D> callbacks(final a_2<D> callbacks) {
        return new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return (Loader<D>) callbacks.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((m<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((m<D>) loader);
            }
        };
    }

    public <D> void a(int id, Bundle args, a_2<D> callbacks) {
        lm.initLoader(id, args, callbacks(callbacks));
    }

    public <D> void b(int id, Bundle args, a_2<D> callbacks) {
        lm.restartLoader(id, args, callbacks(callbacks));
    }

    /** Whether a loader is still loading; the framework keeps this on its hidden implementation. */
    public boolean a() {
        try {
            java.lang.reflect.Method method = lm.getClass().getMethod("hasRunningLoaders");
            method.setAccessible(true);
            return (Boolean) method.invoke(lm);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
