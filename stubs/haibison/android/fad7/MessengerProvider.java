// Stand-in for the haibison fad7 library's result target.
package haibison.android.fad7;

import android.os.Messenger;

public interface MessengerProvider<T> {
    /** The messenger that gets the caller's messages. */
    Messenger getMessenger(T caller);
}
