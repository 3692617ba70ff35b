// Stand-in for the haibison library's broadcast helpers: broadcasts kept inside the app.
package haibison.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Broadcasts {
    /** Sends the intent to this app's receivers only. */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** A filter of the actions, and of the data scheme when one is given. */
    public static IntentFilter newIntentFilter(String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        if (dataScheme != null)
            filter.addDataScheme(dataScheme);
        return filter;
    }

    /** Registers a receiver of this app's own broadcasts. */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
