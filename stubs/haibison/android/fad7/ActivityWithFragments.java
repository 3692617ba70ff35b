// Stand-in for the haibison fad7 library's base activity.
package haibison.android.fad7;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;

import haibison.android.utils.Broadcasts;

/**
 * Applies the content layout set through {@code getOptions().edit().setLayoutResId(layout)} and,
 * while alive, passes the broadcasts of {@link #createIntentFilter()} to {@link #onReceiveAction}.
 */
public class ActivityWithFragments extends Activity implements MessengerProvider<Fad7> {
    private final Options options = new Options();
    private BroadcastReceiver receiver;

    /** Definition of a fragment: its class and arguments. */
    public static class FragmentDefinition {
        private final Class<? extends Fragment> fragmentClass;
        private final Bundle args;

        public FragmentDefinition(Class<? extends Fragment> fragmentClass, int titleResId, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        /** A new instance, with a copy of the arguments. */
        public Fragment newInstance() {
            try {
                Fragment fragment = fragmentClass.newInstance();
                fragment.getArguments().putAll(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Builder of an intent for an activity. */
    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context, Class<?> activityClass) {
            intent = new Intent(context, activityClass);
        }

        public Intent getIntent() {
            return intent;
        }
    }

    /** Options of the activity. */
    public static class Options {
        private int layoutResId;

        public Options edit() {
            return this;
        }

        /** The content layout. */
        public Options setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }
    }

    public Options getOptions() {
        return options;
    }

    public Context getActivityContext() {
        return this;
    }

    /** No fragment's messages are taken by default. */
    @Override
    public Messenger getMessenger(Fad7 caller) {
        return null;
    }

    protected IntentFilter createIntentFilter() {
        return null;
    }

    protected void onReceiveAction(BroadcastReceiver receiver, Intent intent, String action, Uri data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (options.layoutResId != 0)
            setContentView(options.layoutResId);
        IntentFilter filter = createIntentFilter();
        if (filter != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveAction(this, intent, intent.getAction(), intent.getData());
                }
            };
            Broadcasts.registerLocalReceiver(this, receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
}
