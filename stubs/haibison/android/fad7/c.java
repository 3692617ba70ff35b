// Stand-in for the haibison fad7 library's result target (obfuscated name).
package haibison.android.fad7;

import android.os.Messenger;

public interface c<T> {
    /** The messenger that gets the caller's messages. */
    Messenger a(T caller);
}
