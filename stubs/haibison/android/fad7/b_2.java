// Stand-in for the haibison fad7 library's result handler (obfuscated name).
package haibison.android.fad7;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gets the messages that an {@link a_2} sends, with the sender and its request code.
 */
public abstract class b_2 extends Handler {
    public b_2() {
        super(Looper.getMainLooper());
    }

    public void a(a_2 sender, int requestCode, Message msg) {
    }

    @Override
    public void handleMessage(Message msg) {
        a_2 sender = (a_2) msg.obj;
        a(sender, sender.ar(), msg);
    }
}
