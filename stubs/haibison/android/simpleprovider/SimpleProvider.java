// Stand-in for the haibison simpleprovider library's SQLite content provider.
package haibison.android.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider of the tables of one SQLite database: a Uri's first path segment names the table, a
 * second one is the id of one row.
 */
public abstract class SimpleProvider extends ContentProvider {
    private final String databaseName;
    private final String[] schema;
    private SQLiteOpenHelper helper;

    /** SQL text from parts. */
    public static class Sql {
        /** Joins the parts with spaces. */
        public static String join(Object[] parts) {
            return TextUtils.join(" ", parts);
        }
    }

    /** Operations. */
    public static class Operations {
        /** An update of the rows of the Uri that match the selection. */
        public static ContentProviderOperation.Builder newUpdate(Uri uri, String selection) {
            return ContentProviderOperation.newUpdate(uri).withSelection(selection, null);
        }
    }

    protected SimpleProvider(String databaseName, String... schema) {
        this.databaseName = databaseName;
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema)
                    db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static Uri tableUri(Uri uri) {
        return uri.buildUpon().path(uri.getPathSegments().get(0)).build();
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "rowid = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(tableUri(uri), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }

    /** Inserts the row, or replaces the row of the same key. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertWithOnConflict(uri.getPathSegments().get(0), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return id == -1 ? null : ContentUris.withAppendedId(tableUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(uri.getPathSegments().get(0), where(uri, selection),
                whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
