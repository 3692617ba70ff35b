/*
 * Stores which radio channel each home-screen widget shows, in a one-table SQLite database served
 * as a content provider. saveChannelId inserts a row keyed by the widget id, and getChannelId
 * reads it back through the row URI for that id. buildDeleteRequest returns a delete operation for
 * the same row URI, which callers can batch. The widget updater reads these rows to decide what
 * each widget shows.
 */
package app.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;

/**
 * Settings of the app widgets: the channel of each widget.
 */
public class AppWidgetsSettings extends SimpleProvider {
    /**
     * Rows: the widget id (_id) and its channel_id.
     */
    public static final class WidgetsTable {
    }

    public AppWidgetsSettings() {
        super("app_widgets_settings.db",
                "CREATE TABLE WidgetsTable (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL)");
    }

    public static void saveChannelId(Context context, int appWidgetId, long channelId) {
        ContentValues values = new ContentValues();
        values.put("_id", appWidgetId);
        values.put("channel_id", channelId);
        // The widget id is the primary key, and the row is inserted, not updated.
        context.getContentResolver().insert(SimpleContract.getContentUri(context, AppWidgetsSettings.class, WidgetsTable.class), values);
    }

    /**
     * @return the widget's channel, or {@code -1}.
     */
    public static long getChannelId(Context context, int appWidgetId) {
        Cursor cursor = context.getContentResolver().query(
                SimpleContract.getContentUri(context, AppWidgetsSettings.class, WidgetsTable.class, appWidgetId), null, null, null, null);
        try {
            // Returns -1 when there is no cursor or no row. The finally block closes the cursor
            // after the value is read.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("channel_id")) : -1L;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static ContentProviderOperation buildDeleteRequest(Context context, int appWidgetId) {
        // Builds the delete but does not apply it; the caller runs the operation.
        return ContentProviderOperation.newDelete(
                SimpleContract.getContentUri(context, AppWidgetsSettings.class, WidgetsTable.class, appWidgetId)).build();
    }
}// AppWidgetsSettings
