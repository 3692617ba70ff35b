// Stand-in for the haibison simpleprovider library's authority helper.
package haibison.android.simpleprovider;

import android.content.Context;

public class Authorities {
    /** A provider's authority: the app's package name and the provider's class name. */
    public static String getAuthority(Context context, Class<?> providerClass) {
        return context.getPackageName() + "." + providerClass.getName();
    }
}
