// Stand-in for the haibison wls library's service callback interface.
package haibison.android.wls;

import android.os.Message;
import android.os.RemoteException;

public interface IServiceCallback {
    /** The service's state changed. */
    void onStateChanged(int state) throws RemoteException;

    /** A message from the service. */
    void onMessage(Message msg) throws RemoteException;

    /** Base of the callbacks. */
    abstract class Stub implements IServiceCallback {
    }
}
