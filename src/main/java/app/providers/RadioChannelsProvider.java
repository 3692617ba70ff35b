/*
 * Declares the SQLite database behind the radio content provider: one table of channels and one of
 * regions, each created by one of the two statements handed to SimpleProvider. The empty nested
 * classes act as table markers that callers pass to SimpleContract.getContentUri to address each
 * table.
 */
package app.providers;

import haibison.android.simpleprovider.SimpleProvider;

/**
 * Radio regions and their channels.
 */
public class RadioChannelsProvider extends SimpleProvider {
    /**
     * Channels: channel_id, region_id, display_name, favorite (0/1), local_image_file, last_played,
     * stream_url, image_url.
     */
    public static final class ChannelsTable {
    }

    /**
     * Regions: _id, display_name, sub_channel_count, last_update.
     */
    public static final class RegionChannelsTable {
    }

    /**
     * Each channel row points to its region through region_id. favorite and last_played default to
     * 0, so a freshly inserted channel is neither a favorite nor marked as played.
     */
    public RadioChannelsProvider() {
        super("radio_channels.db",
                "CREATE TABLE ChannelsTable (channel_id INTEGER PRIMARY KEY, region_id INTEGER NOT NULL,"
                        + " display_name TEXT, favorite INTEGER NOT NULL DEFAULT 0, local_image_file TEXT,"
                        + " last_played INTEGER NOT NULL DEFAULT 0, stream_url TEXT, image_url TEXT)",
                "CREATE TABLE RegionChannelsTable (_id INTEGER PRIMARY KEY, display_name TEXT,"
                        + " sub_channel_count INTEGER NOT NULL DEFAULT 0, last_update INTEGER NOT NULL DEFAULT 0)");
    }
}// RadioChannelsProvider
