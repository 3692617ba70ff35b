// Stand-in for the haibison wls library's service binder interface.
package haibison.android.wls;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IServiceBinder {
    /** Registers a callback; it gets the current state at once. */
    void registerCallback(IServiceCallback callback) throws RemoteException;

    /** Unregisters a callback. */
    void unregisterCallback(IServiceCallback callback) throws RemoteException;

    /** A named state. */
    Bundle getState(String name) throws RemoteException;

    /**
     * The binder a service returns: keeps its callbacks, its state and its named states, and
     * reports to the callbacks.
     */
    class Stub extends Binder implements IServiceBinder {
        private final List<IServiceCallback> callbacks = new CopyOnWriteArrayList<IServiceCallback>();
        private final Map<String, Bundle> states = new HashMap<String, Bundle>();
        private int state = -1;

        /** The interface of a binder from a bound service. */
        public static IServiceBinder asInterface(IBinder binder) {
            return binder instanceof IServiceBinder ? (IServiceBinder) binder : null;
        }

        @Override
        public void registerCallback(IServiceCallback callback) throws RemoteException {
            callbacks.add(callback);
            callback.onStateChanged(state);
        }

        @Override
        public void unregisterCallback(IServiceCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public synchronized Bundle getState(String name) {
            return states.containsKey(name) ? new Bundle(states.get(name)) : null;
        }

        public synchronized void putState(String name, Bundle state) {
            states.put(name, state);
        }

        public int getState() {
            return state;
        }

        /** Sets the state and reports it. */
        public void setState(int state) {
            this.state = state;
            for (IServiceCallback callback : callbacks)
                try {
                    callback.onStateChanged(state);
                } catch (RemoteException e) {
                    Log.e(IServiceBinder.class.getName(), e.getMessage(), e);
                }
        }

        public void sendMessage(Message msg) {
            for (IServiceCallback callback : callbacks)
                try {
                    callback.onMessage(Message.obtain(msg));
                } catch (RemoteException e) {
                    Log.e(IServiceBinder.class.getName(), e.getMessage(), e);
                }
        }
    }
}
