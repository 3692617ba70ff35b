// Stand-in for the haibison library's e-mail helper.
package haibison.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Emails {
    /** Composes an e-mail in the user's mail app. */
    public static class Composer {
        private final Context context;
        private String address;

        public Composer(Context context) {
            this.context = context;
        }

        /** The recipient. */
        public Composer setRecipient(String address) {
            this.address = address;
            return this;
        }

        /** Opens the mail app. */
        public void start() {
            try {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
            } catch (ActivityNotFoundException e) {
                Log.e(Emails.class.getName(), e.getMessage(), e);
            }
        }
    }
}
