// Stand-in for the haibison fad7 library's result handler.
package haibison.android.fad7;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Gets the messages that a {@link Fad7} sends, with the sender and its request code.
 */
public abstract class Fad7Handler extends Handler {
    public Fad7Handler() {
        super(Looper.getMainLooper());
    }

    public void handleMessage(Fad7 sender, int requestCode, Message msg) {
    }

    @Override
    public void handleMessage(Message msg) {
        Fad7 sender = (Fad7) msg.obj;
        handleMessage(sender, sender.getRequestCode(), msg);
    }
}
