/*
 * Redraws the radio player's home-screen widgets off the main thread. createTask captures the
 * application context and the widget ids, and start runs the AsyncTask. doInBackground then looks
 * up each widget's saved channel through AppWidgetsSettings, reads that channel's row from the
 * channels table, and pushes a RemoteViews to AppWidgetManager. A tap on a drawn widget sends a
 * play command for its channel.
 */
package app.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import app.providers.RadioChannelsProvider;
import app.utils.AppWidgetsSettings;

import com.freeradioGambia.R;

import haibison.android.simpleprovider.SimpleContract;

/**
 * Updates the app widgets.
 */
public class RadioChannelPlayerAppWidgetsUpdaterService {
    /**
     * Draws each widget from its saved channel, off the main thread. A tap on a widget plays its
     * channel.
     */
    public static class Updater extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final int[] appWidgetIds;

        private Updater(Context context, int[] appWidgetIds) {
            // Only the application context is kept, so the running task holds no reference to an
            // activity.
            this.context = context.getApplicationContext();
            this.appWidgetIds = appWidgetIds;
        }

        public static Updater createTask(Context context, int[] appWidgetIds) {
            return new Updater(context, appWidgetIds);
        }

        public void start() {
            execute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget__radio_channel_player);
                // The default title stays when the widget has no channel or its row is gone, e.g.
                // getChannelId returned -1 and no row matches.
                views.setTextViewText(R.id.text__title, context.getString(R.string.text__pick_a_channel));
                long channelId = AppWidgetsSettings.getChannelId(context, appWidgetId);
                Cursor cursor = context.getContentResolver().query(
                        SimpleContract.getContentUri(context, RadioChannelsProvider.class, RadioChannelsProvider.ChannelsTable.class), null,
                        "channel_id = ?", new String[]{Long.toString(channelId)}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    views.setTextViewText(R.id.text__title, cursor.getString(cursor.getColumnIndex("display_name")));
                    String imageFile = cursor.getString(cursor.getColumnIndex("local_image_file"));
                    // A missing or undecodable image file leaves the layout's own thumbnail in
                    // place.
                    Bitmap image = imageFile != null ? BitmapFactory.decodeFile(imageFile) : null;
                    if (image != null)
                        views.setImageViewBitmap(R.id.image__thumbnail, image);
                    // The request code is the widget id, so each widget gets a distinct
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its channel extra. The tap
                    // starts RadioChannelPlayerService directly with the play command.
                    views.setOnClickPendingIntent(R.id.app_widget__root, PendingIntent.getService(context, appWidgetId,
                            RadioChannelPlayerService.IntentBuilder.play(context, channelId).intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                // A null cursor skips the whole channel branch; otherwise the cursor is closed
                // after the row is read.
                if (cursor != null)
                    cursor.close();
                // Every widget id gets an update, even one without a channel, so the widget shows
                // at least the pick-a-channel prompt.
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
            return null;
        }
    }// Updater
}// RadioChannelPlayerAppWidgetsUpdaterService
