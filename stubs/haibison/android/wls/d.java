// Stand-in for the haibison wls library's service callback interface (obfuscated name).
package haibison.android.wls;

import android.os.Message;
import android.os.RemoteException;

public interface d {
    /** The service's state changed. */
    void a(int state) throws RemoteException;

    /** A message from the service. */
    void a(Message msg) throws RemoteException;

    /** Base of the callbacks. */
    abstract class a_2 implements d {
    }
}
