/*
 * Downloads the region list, or one region's channel list, from a JSON web API and merges it into
 * RadioChannelsProvider. Each update command becomes an UpdateTask that carries its startId. The
 * task downloads on a background thread, writes rows through save, and then stops the service for
 * that startId on the main thread. runningTasks counts the tasks in flight, so the binder state
 * becomes -2 when the first one starts and returns to -1 when the last one ends. Channel images
 * are also downloaded and kept as files in the app's files directory.
 */
package app.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ApiConfig;
import app.providers.RadioChannelsProvider;
import app.utils.NetworkUtils;

import com.freeradioGambia.R;

import haibison.android.simpleprovider.SimpleContract;
import haibison.android.wls.IServiceBinder;

/**
 * Downloads the radio directory into {@link RadioChannelsProvider}. Its state is -2 while it
 * downloads, -1 otherwise.
 */
public class RadioChannelsUpdaterService extends Service {
    private static final String CLASS_NAME = RadioChannelsUpdaterService.class.getName();

    private static final String ACTION_UPDATE = CLASS_NAME + ".UPDATE";
    private static final String EXTRA_REGION_ID = CLASS_NAME + ".REGION_ID";
    /**
     * When true, the command runs even if NetworkUtils reports no connected network.
     */
    private static final String EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS = CLASS_NAME + ".UPDATE_ON_ALL_AVAILABLE_NETWORKS";

    /**
     * Builder of the update commands.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, RadioChannelsUpdaterService.class).setAction(ACTION_UPDATE);
        }

        /**
         * Updates the regions.
         */
        public static IntentBuilder newAllRegionsUpdater(Context context) {
            return new IntentBuilder(context);
        }

        /**
         * Updates the channels of one region.
         */
        public static IntentBuilder newRegionUpdater(Context context, long regionId) {
            IntentBuilder builder = new IntentBuilder(context);
            builder.intent.putExtra(EXTRA_REGION_ID, regionId);
            return builder;
        }

        /**
         * @param all {@code true} to update even when no network is reported as connected.
         */
        public IntentBuilder setUpdateOnAllAvailableNetworks(boolean all) {
            intent.putExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, all);
            return this;
        }

        public void start() {
            context.startService(intent);
        }
    }// IntentBuilder

    private final IServiceBinder.Stub binder = new IServiceBinder.Stub();
    /**
     * Changed only in onPreExecute and onPostExecute, which both run on the main thread.
     */
    private int runningTasks;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A command runs only if it is an update and either forces all networks or finds a
        // connected network; otherwise its startId is stopped at once. The region id is boxed as a
        // Long and is null when the extra is absent, which selects the regions update.
        if (intent != null && ACTION_UPDATE.equals(intent.getAction()) && (intent.getBooleanExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, false)
                || NetworkUtils.isNetworkAvailable(this)))
            new UpdateTask(startId, intent.hasExtra(EXTRA_REGION_ID) ? intent.getLongExtra(EXTRA_REGION_ID, -1L) : null)
                    .execute();
        else
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Reads the whole response body into memory. The ApiConfig header pairs are set before the
     * response code is read, because reading it sends the request. Any status other than 200
     * becomes an IOException naming the URL and the code, and the connection is disconnected in
     * every case.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            for (String[] header : ApiConfig.headers)
                connection.setRequestProperty(header[0], header[1]);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + " >> " + connection.getResponseCode());
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; )
                output.write(buffer, 0, count);
            return output.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private JSONArray downloadApi(String path) throws IOException, JSONException {
        // The API key is URL-encoded and appended as the key parameter. The body is decoded as
        // UTF-8 and must be a JSON array, or a JSONException is thrown. E.g. the path
        // regions/7/channels requests the base URL followed by regions/7/channels?key= and the
        // encoded key.
        return new JSONArray(new String(download(getString(R.string.api__base_url) + path + "?key="
                + Uri.encode(new String(ApiConfig.keyChars))), "UTF-8"));
    }

    /**
     * Inserts the row, or updates the given columns of the row with the same key, keeping the
     * others.
     */
    private void save(Class<?> table, String keyColumn, ContentValues values) {
        Uri uri = SimpleContract.getContentUri(this, RadioChannelsProvider.class, table);
        // Upsert by key: update first, and insert only when no row matched. An update writes just
        // the columns in values, so a region saved with only last_update keeps its name and count.
        if (getContentResolver().update(uri, values, keyColumn + " = ?",
                new String[]{values.getAsString(keyColumn)}) == 0)
            getContentResolver().insert(uri, values);
    }

    private void updateRegions() throws IOException, JSONException {
        // Each region object must have id, name and stations. A missing field throws and ends the
        // loop, but the regions already saved stay.
        JSONArray regions = downloadApi("regions");
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            ContentValues values = new ContentValues();
            // The API id becomes the region's _id, the value that channels store in region_id.
            values.put("_id", region.getLong("id"));
            values.put("display_name", region.getString("name"));
            values.put("sub_channel_count", region.getInt("stations"));
            save(RadioChannelsProvider.RegionChannelsTable.class, "_id", values);
        }
    }

    private void updateChannels(long regionId) throws IOException, JSONException {
        // Channels are saved under the region id passed in, not one read from the response.
        JSONArray channels = downloadApi("regions/" + regionId + "/channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("channel_id", channel.getLong("id"));
            values.put("region_id", regionId);
            values.put("display_name", channel.getString("name"));
            values.put("stream_url", channel.getString("stream"));
            // image_url is stored as null when the object has no image.
            values.put("image_url", channel.optString("image", null));
            if (channel.has("image"))
                try {
                    // The file name is built from the channel id, so a new download overwrites
                    // that channel's previous image.
                    File file = new File(getFilesDir(), "channel_" + channel.getLong("id"));
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        output.write(download(channel.getString("image")));
                    } finally {
                        output.close();
                    }
                    // The path is recorded only after the write succeeds. A failed image download
                    // leaves local_image_file out of values, so an existing row keeps its old
                    // path.
                    values.put("local_image_file", file.getAbsolutePath());
                } catch (IOException e) {
                    // An image failure is logged, and the channel row is still saved.
                    Log.e(CLASS_NAME, e.getMessage(), e);
                }
            save(RadioChannelsProvider.ChannelsTable.class, "channel_id", values);
        }

        // Reached only after every channel was saved. It stamps the region's last_update, or
        // creates a bare region row with the default count if the region is not stored yet.
        ContentValues values = new ContentValues();
        values.put("_id", regionId);
        values.put("last_update", System.currentTimeMillis());
        save(RadioChannelsProvider.RegionChannelsTable.class, "_id", values);
    }

    /**
     * Downloads the regions, or a region's channels, off the main thread.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        private final int startId;
        private final Long regionId;

        UpdateTask(int startId, Long regionId) {
            this.startId = startId;
            this.regionId = regionId;
        }

        @Override
        protected void onPreExecute() {
            // Post-increment: only the task that finds runningTasks at 0 switches the state to -2.
            if (runningTasks++ == 0)
                binder.setState(-2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null regionId means the all-regions command.
                if (regionId == null)
                    updateRegions();
                else
                    updateChannels(regionId);
            } catch (IOException | JSONException e) {
                // Network and parse failures are only logged; rows saved before the failure stay.
                Log.e(CLASS_NAME, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Pre-decrement: the state returns to -1 only when the last running task ends.
            if (--runningTasks == 0)
                binder.setState(-1);
            // Stopping by startId keeps the service alive while a later command is still pending.
            stopSelf(startId);
        }
    }// UpdateTask
}// RadioChannelsUpdaterService
