// Stand-in for the haibison simpleprovider library's batch executor service.
package haibison.android.simpleprovider.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class CPOExecutor {
    /** A batch of operations on one provider. */
    public static class Batch {
        private final Context context;
        private final String authority;
        private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        private Batch(Context context, String authority) {
            this.context = context.getApplicationContext();
            this.authority = authority;
        }

        public static Batch newBatch(Context context, Object tag, String authority) {
            return new Batch(context, authority);
        }

        public Batch add(ContentProviderOperation operation) {
            operations.add(operation);
            return this;
        }

        /** Applies the batch off the main thread. */
        public void start() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        context.getContentResolver().applyBatch(authority, operations);
                    } catch (Exception e) {
                        Log.e(CPOExecutor.class.getName(), e.getMessage(), e);
                    }
                    return null;
                }
            }.execute();
        }
    }
}
