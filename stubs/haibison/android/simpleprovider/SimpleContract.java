// Stand-in for the haibison simpleprovider library's content Uri helper.
package haibison.android.simpleprovider;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class SimpleContract {
    /** The Uri of a provider's table, named after the table's class. */
    public static Uri getContentUri(Context context, Class<?> providerClass, Class<?> tableClass) {
        return new Uri.Builder().scheme("content").authority(Authorities.getAuthority(context, providerClass))
                .appendPath(tableClass.getSimpleName()).build();
    }

    /** The Uri of one row of a provider's table. */
    public static Uri getContentUri(Context context, Class<?> providerClass, Class<?> tableClass, long id) {
        return ContentUris.withAppendedId(getContentUri(context, providerClass, tableClass), id);
    }
}
