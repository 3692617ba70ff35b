// Stand-in for the haibison library's broadcast helpers (obfuscated name): broadcasts kept inside the app.
package haibison.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class a_2 {
    /** Sends the intent to this app's receivers only. */
    public static void a(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** A filter of the actions, and of the data scheme when one is given. */
    public static IntentFilter a(String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        if (dataScheme != null)
            filter.addDataScheme(dataScheme);
        return filter;
    }

    /** Registers a receiver of this app's own broadcasts. */
    public static void a(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
