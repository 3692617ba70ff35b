// Stand-in for the haibison simpleprovider library's authority helper (obfuscated name).
package haibison.android.simpleprovider;

import android.content.Context;

public class c {
    /** A provider's authority: the app's package name and the provider's class name. */
    public static String b(Context context, Class<?> providerClass) {
        return context.getPackageName() + "." + providerClass.getName();
    }
}
