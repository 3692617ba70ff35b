// Stand-in for the haibison wls library's service binder interface (obfuscated name).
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

public interface c {
    /** Registers a callback; it gets the current state at once. */
    void a(d callback) throws RemoteException;

    /** Unregisters a callback. */
    void b(d callback) throws RemoteException;

    /** A named state. */
    Bundle h(String name) throws RemoteException;

    /**
     * The binder a service returns: keeps its callbacks, its state and its named states, and
     * reports to the callbacks.
     */
    class a_2 extends Binder implements c {
        private final List<d> callbacks = new CopyOnWriteArrayList<d>();
        private final Map<String, Bundle> states = new HashMap<String, Bundle>();
        private int state = -1;

        /** The interface of a binder from a bound service. */
        public static c a(IBinder binder) {
            return binder instanceof c ? (c) binder : null;
        }

        @Override
        public void a(d callback) throws RemoteException {
            callbacks.add(callback);
            callback.a(state);
        }

        @Override
        public void b(d callback) {
            callbacks.remove(callback);
        }

        @Override
        public synchronized Bundle h(String name) {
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
            for (d callback : callbacks)
                try {
                    callback.a(state);
                } catch (RemoteException e) {
                    Log.e(c.class.getName(), e.getMessage(), e);
                }
        }

        public void sendMessage(Message msg) {
            for (d callback : callbacks)
                try {
                    callback.a(Message.obtain(msg));
                } catch (RemoteException e) {
                    Log.e(c.class.getName(), e.getMessage(), e);
                }
        }
    }
}
