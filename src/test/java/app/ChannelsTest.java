/*
 * Robolectric tests of the channel browsing flow in MainActivity. They cover the region download,
 * the empty and failed states, opening a region, back and up navigation, search, thumbnails and
 * memory trimming, the recent and search-only lists, and how the channel and region adapters
 * handle swapped cursors. Most tests launch the activity and compare the texts shown in the pager
 * or in a fragment's views. Channel rows are checked directly through the channels table.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.freeradioGambia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.activities.MainActivity;
import app.channels.RadioChannelAdapter;
import app.fragments.RadioChannelsFragment;
import app.fragments.RecyclerFragment;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppUtils;
import app.widgets.SearchViewSearchAutoCompleteEx;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.wls.IServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * The Robolectric application context, used to reach content providers, strings and system
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Only texts under the pager are compared, so the title and toolbar labels stay out of the
     * lists.
     */
    private static List<String> texts(MainActivity activity) {
        return Host.texts(activity.findViewById(R.id.pager));
    }

    /**
     * The channel id is written straight into the selection. The cursor is moved to its first row
     * and left open for the caller.
     */
    private Cursor channel(long channelId) {
        Cursor cursor = context.getContentResolver().query(SimpleContract.getContentUri(context, RadioChannelsProvider.class,
                RadioChannelsProvider.ChannelsTable.class), null, "channel_id = " + channelId, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void emptyDatabaseDownloadsTheRegions() {
        // Region names are shown in upper case, each followed by a station count that turns
        // singular at 1, as in 1 station.
        assertEquals(List.of("BANJUL", "3 stations", "SERREKUNDA", "2 stations", "BRIKAMA", "1 station"),
                texts(Host.launch()));
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() {
        // Clearing the active network makes isNetworkAvailable return false, and the pager shows
        // only the network message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(List.of(context.getString(R.string.msg__network_not_available_try_again)), texts(Host.launch()));
    }

    @Test
    public void failedDownloadLeavesNoRegionsAndDownloadingIsShown() {
        // The launch runs with the download failing, so no region is saved and the loading text
        // stays.
        Host.stopApi();
        MainActivity activity = Host.launch();
        assertEquals(List.of(context.getString(R.string.text__loading_radios)), texts(activity));
        ((IServiceBinder.Stub) Host.service(RadioChannelsUpdaterService.class).onBind(null)).setState(-2);
        Host.run();
        assertEquals(List.of(context.getString(R.string.msg__downloading_channels_data)), texts(activity));
    }

    @Test
    public void openedRegionListsItsChannelsAndOpensAgainOnNextStart() {
        MainActivity activity = Host.launch();
        // Opening a region shows its name in normal case as the title and shows the up arrow. The
        // list holds only that region's channels, and the region's id, 1, is saved for reopening.
        Host.click(activity.findViewById(R.id.pager), "BANJUL");
        assertEquals("Banjul", activity.getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.containsAll(List.of("Coast FM", "River Radio", "Capital Talk")));
        assertFalse(texts.contains("Market Beats"));
        assertEquals(1L, AppUtils.getFavoriteRegionId(context));

        // A second launch reopens the saved region directly.
        assertTrue(texts(Host.launch()).contains("Coast FM"));
    }

    @Test
    public void backAndUpReturnToTheRegionsAndBackOnOtherTabsToChannels() {
        MainActivity activity = Host.launch();
        View pager = activity.findViewById(R.id.pager);
        Host.click(pager, "BANJUL");
        // Back from a region returns to the region list, saves -1 as the region and restores the
        // app title.
        activity.onBackPressed();
        Host.run();
        assertTrue(texts(activity).contains("BANJUL"));
        assertEquals(-1L, AppUtils.getFavoriteRegionId(context));
        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());

        Host.click(pager, "BANJUL");
        // Up, through android.R.id.home, also returns to the regions.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Host.run();
        assertTrue(texts(activity).contains("BANJUL"));

        Host.click(pager, "BANJUL");
        // Tapping the channels tab again while a region is open also returns to the regions.
        activity.findViewById(R.id.radio_button__channels).performClick();
        Host.run();
        assertTrue(texts(activity).contains("BANJUL"));

        // On another tab, back switches the pager to the first tab instead of finishing the
        // activity.
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Favorites");
        activity.onBackPressed();
        assertEquals(0, ((app.widgets.ViewPagerEx) pager).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchFiltersTheChannelsAndHidesTheBanner() {
        MainActivity activity = Host.launch();
        Host.click(activity.findViewById(R.id.pager), "BANJUL");
        SearchViewSearchAutoCompleteEx field = (SearchViewSearchAutoCompleteEx) ((app.widgets.SearchViewEx) activity
                .findViewById(R.id.search)).getSearchViewSearchAutoCompleteEx();
        // Focusing the query field starts a search, which hides the ad container.
        field.requestFocus();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
        // The query is matched case-insensitively after trimming, so " RIVER " keeps River Radio
        // and drops Coast FM.
        field.setText(" RIVER ");
        Host.run();
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("River Radio"));
        assertFalse(texts.contains("Coast FM"));
        // Clearing focus finishes the search and shows the banner again.
        field.clearFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void thumbnailsAreStoredAsFilesDecodedAndTrimmed() {
        MainActivity activity = Host.launch();
        Host.click(activity.findViewById(R.id.pager), "BANJUL");
        // Opening BANJUL downloaded channel 101's image to a file whose path is stored in
        // local_image_file.
        Cursor cursor = channel(101);
        assertTrue(new File(cursor.getString(cursor.getColumnIndex("local_image_file"))).isFile());
        RadioChannelAdapter adapter = (RadioChannelAdapter) ((android.support.v7.widget.RecyclerView) activity
                .findViewById(R.id.fragment__radio_channel_manager__sub_fragment)
                .findViewById(R.id.recycler_fragment__recycler)).getAdapter();
        // Binding the visible rows put decoded thumbnails into the adapter's cache.
        int size = adapter.getBitmapCache().size();
        assertTrue(size > 0);
        // A background trim must at least halve the cache, e.g. 4 entries to at most 2. A complete
        // trim empties it.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertTrue(adapter.getBitmapCache().size() <= size / 2);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(0, adapter.getBitmapCache().size());
    }

    /**
     * Adds a new RadioChannelsFragment over the activity's content with one boolean mode argument
     * set. It can type a query into the fragment's search field, then returns the texts of its
     * list. commitNow attaches the fragment at once, so its view exists before the lookups.
     */
    private List<String> list(MainActivity activity, String mode, String query) {
        RadioChannelsFragment fragment = new RadioChannelsFragment();
        fragment.getArguments().putBoolean(mode, true);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Host.run();
        if (query != null)
            ((app.widgets.SearchViewEx) fragment.getView().findViewById(R.id.search)).getSearchViewSearchAutoCompleteEx()
                    .setText(query);
        Host.run();
        return Host.texts(fragment.getView().findViewById(R.id.recycler_fragment__content));
    }

    @Test
    public void recentlyPlayedListsThePlayedChannelsNewestFirst() {
        MainActivity activity = Host.launch();
        Host.click(activity.findViewById(R.id.pager), "BANJUL");
        for (long channelId : new long[]{101, 102}) {
            ContentValues values = new ContentValues();
            // last_played is set to the channel id, so 102 is newer than 101 and River Radio must
            // come first.
            values.put("last_played", channelId);
            context.getContentResolver().update(SimpleContract.getContentUri(context, RadioChannelsProvider.class,
                    RadioChannelsProvider.ChannelsTable.class), values, "channel_id = " + channelId, null);
        }
        assertEquals(List.of("River Radio", "Coast FM"), list(activity, RadioChannelsFragment.EXTRA_SHOW_RECENT_PLAYED_ONLY, null));
    }

    @Test
    public void searchOnlyListsNothingUntilThereIsAQuery() {
        MainActivity activity = Host.launch();
        Host.click(activity.findViewById(R.id.pager), "BANJUL");
        // With no query, a search-only list shows the empty text rather than all channels; the
        // query coast leaves one match.
        assertEquals(List.of(context.getString(R.string.text__no_channels)),
                list(activity, RadioChannelsFragment.EXTRA_FOR_SEARCH_ONLY, null));
        assertEquals(List.of("Coast FM"), list(activity, RadioChannelsFragment.EXTRA_FOR_SEARCH_ONLY, "coast"));
    }

    /**
     * Two rows in the columns the adapter reads: 101 with an image file, and 102 without one.
     */
    private static MatrixCursor channels(File image) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"channel_id", "display_name", "favorite", "local_image_file"});
        cursor.addRow(new Object[]{101, "Coast FM", 0, image.getPath()});
        cursor.addRow(new Object[]{102, "River Radio", 0, null});
        return cursor;
    }

    /**
     * Binds the row, idles the main looper so pending thumbnail work delivers its result, and
     * returns the resource id the row's drawable was created from. A decoded file image gives an
     * id different from the placeholder's.
     */
    private static int thumbnail(RadioChannelAdapter adapter, android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(((ImageView) holder.itemView.findViewById(R.id.list_item__radio_channel__image__thumbnail))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thumbnailLoadsKeepToTheirRowsAndSwappedCursorsStayOpen() throws Exception {
        // A real 4×4 PNG in the cache directory gives channel 101 a decodable thumbnail.
        File image = new File(context.getCacheDir(), "101.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatrixCursor cursor = channels(image);
        RadioChannelAdapter adapter = new RadioChannelAdapter(context, false, 2, "Banjul");
        // Swapping in the same cursor twice must not close it.
        adapter.swapCursor(cursor);
        adapter.swapCursor(cursor);
        assertFalse(cursor.isClosed());
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        // A row rebound before its load ends keeps the new channel's placeholder.
        adapter.onBindViewHolder(holder, 0);
        // Row 1 is River Radio, which has no image file, so ic_tabletop_radio is expected.
        assertEquals(R.drawable.ic_tabletop_radio, thumbnail(adapter, holder, 1));
        // A load cancelled by a cursor swap is started again when its row is bound.
        adapter.swapCursor(channels(image));
        adapter.onBindViewHolder(holder, 0);
        adapter.swapCursor(channels(image));
        // The final bind through thumbnail must reload 101's file, so the drawable differs from
        // ic_tabletop_radio.
        assertNotEquals(R.drawable.ic_tabletop_radio, thumbnail(adapter, holder, 0));

        // Runs the same double-swap check on the base RecyclerCursorAdapter, through a minimal
        // subclass whose view methods are never called here.
        RecyclerFragment.RecyclerCursorAdapter<android.support.v7.widget.RecyclerView.ViewHolder> regions =
                new RecyclerFragment.RecyclerCursorAdapter<android.support.v7.widget.RecyclerView.ViewHolder>(context) {
                    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return null;
                    }

                    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
                    }
                };
        cursor = channels(image);
        regions.swapCursor(cursor);
        regions.swapCursor(cursor);
        assertFalse(cursor.isClosed());
    }
}
