// Stand-in for the haibison library's e-mail helper (obfuscated name).
package haibison.android.c;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class a {
    /** Composes an e-mail in the user's mail app. */
    public static class c {
        private final Context context;
        private String address;

        public c(Context context) {
            this.context = context;
        }

        /** The recipient. */
        public c b(String address) {
            this.address = address;
            return this;
        }

        /** Opens the mail app. */
        public void c() {
            try {
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
            } catch (ActivityNotFoundException e) {
                Log.e(a.class.getName(), e.getMessage(), e);
            }
        }
    }
}
