// Stand-in for the haibison simpleprovider library's content Uri helper (obfuscated name).
package haibison.android.simpleprovider;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class b_2 {
    /** The Uri of a provider's table, named after the table's class. */
    public static Uri a(Context context, Class<?> providerClass, Class<?> tableClass) {
        return new Uri.Builder().scheme("content").authority(c.b(context, providerClass))
                .appendPath(tableClass.getSimpleName()).build();
    }

    /** The Uri of one row of a provider's table. */
    public static Uri a(Context context, Class<?> providerClass, Class<?> tableClass, long id) {
        return ContentUris.withAppendedId(a(context, providerClass, tableClass), id);
    }
}
