/*
 * Shows radio channels from the channels provider in a grid that the user can filter by typing
 * into a search view. The arguments choose the mode: search only, favourites only, recently played
 * only, or limited to a region. Two cursor loaders run side by side. The region loader reads the
 * region row so a region updater can be started when that region has never been updated. The
 * channels loader rebuilds its selection from the arguments and the current query whenever the
 * query changes. Channel clicks hide the soft keyboard and send a copy of the Message stored in
 * the arguments, carrying the channel id.
 */
package app.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.freeradioGambia.R;

import app.activities.AdBannerActivity;
import app.channels.RadioChannelAdapter;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelsUpdaterService;
import app.widgets.SearchViewEx;
import app.widgets.SearchViewSearchAutoCompleteEx;

import java.io.IOException;

import haibison.android.fad7.utils.Views;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;
import haibison.android.utils.Broadcasts;
import haibison.android.utils.Ids;

/**
 * Shows a list of radio channels.
 */
public class RadioChannelsFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    //-- Constants --//
    @SuppressWarnings("unused")
    private static final String TAG = RadioChannelsFragment.class.getName();

    /**
     * Local broadcast action sent by sendBackButtonClick(); every registered instance receives it,
     * but onReceive() acts on it in at most the one instance that passes all of its checks.
     */
    private static final String ACTION_PERFORM_BACK_BUTTON_CLICK = TAG + ".PERFORM_BACK_BUTTON_CLICK";

    //-- Public constants --//
    /**
     * Stored value is a {@code boolean} which indicates whether to show only favorite sub-channel stations
     * ({@code true}) or all, default is {@code false}.
     */
    public static final String EXTRA_SHOW_FAVORITES_ONLY = TAG + ".SHOW_FAVORITES_ONLY";
    /**
     * Stored value is a {@code boolean} which indicates that is user only want to search. Default value is
     * {@code false}.
     */
    public static final String EXTRA_FOR_SEARCH_ONLY = TAG + ".FOR_SEARCH_ONLY";
    /**
     * Stored value is a {@code long} holds a region identifier.
     */
    public static final String EXTRA_REGION_ID = TAG + ".REGION_ID";
    /**
     * Stored value is a CharSequence, the region name passed to the adapter when it is built;
     * setRegionName() writes it.
     */
    public static final String EXTRA_REGION_NAME = TAG + ".REGION_NAME";
    /**
     * Stored value is a {@code boolean} which indicates that user only want to show recently played sub-channels. Default
     * is {@code false}.
     */
    public static final String EXTRA_SHOW_RECENT_PLAYED_ONLY = TAG + ".SHOW_RECENT_PLAYED_ONLY";

    /**
     * Key of the long channel id placed in the data Bundle of the click Message.
     */
    public static final String EXTRA_CHANNEL_ID = TAG + ".CHANNEL_ID";

    //-- Private constants --//
    private static final String EXTRA_ON_RADIO_CHANNEL_CLICKED_LISTENER = TAG + ".ON_RADIO_CHANNEL_CLICKED_LISTENER";

    //-- Private fields --//
    private final int channelsLoaderId = Ids.newId();
    /**
     * Both loader ids come from Ids.newId() per instance, so onLoadFinished() and onLoaderReset()
     * can tell the region loader from the channels loader.
     */
    private final int regionLoaderId = Ids.newId();

    //-- Private properties --//
    private Cursor cursor;
    /**
     * Created in onActivityCreated(); onDestroy() and the loader callbacks dereference it without
     * a null check.
     */
    private RadioChannelAdapter adapter;
    private SearchViewEx searchView;
    /**
     * Trimmed search text; onCreateLoader() reads it each time the channels loader is created or
     * restarted, so it must be set before restartLoader() is called.
     */
    private String query;

    //-- Protected methods --//

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment__radio_channels;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The same column-count resource is also passed to the adapter, so the grid and the
        // adapter agree on the number of columns.
        return new GridLayoutManager(getContext(), getResources().getInteger(R.integer.fragment__radio_channels__columns));
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // The base class registers for this filter, and broadcasts that match it reach
        // onReceive().
        return new IntentFilter(ACTION_PERFORM_BACK_BUTTON_CLICK);
    }

    @Override
    protected void onReceive(BroadcastReceiver receiver, Intent intent, String action, Uri data) {
        super.onReceive(receiver, intent, action, data);

        // Only the instance whose INDEX_ARG argument is 0 reacts. It must also be added, attached,
        // not being removed and resumed, so a fragment in the background never triggers a back
        // press.
        if (ACTION_PERFORM_BACK_BUTTON_CLICK.equals(action)) {
            if (getArguments().getInt(INDEX_ARG, -1) == 0)
                if (isAdded() && !isDetached() && !isRemoving() && isResumed()) {
                    Activity activity = getActivity();
                    if (activity != null) activity.onBackPressed();
                }
        }
    }

    //-- Private methods --//

    private void notifyChannelClicked(long channelId) {
        // The keyboard is hidden before the listener runs, so it does not stay over the next
        // screen.
        if (searchView != null) Views.hideSoftKeyboard(getContext(), searchView);

        // With no listener Message stored in the arguments, a click does nothing beyond hiding the
        // keyboard.
        Message msg = getMessageArgument(EXTRA_ON_RADIO_CHANNEL_CLICKED_LISTENER);
        if (msg != null) {
            Bundle data = new Bundle();
            data.putLong(EXTRA_CHANNEL_ID, channelId);
            msg.setData(data);
            sendMessage(msg);
        }
    }

    //-- Public methods --//

    @Override
    public void onTrimMemory(int level) {
        Log.d("RUY_0C4C5275_14", TAG + "#onTrimMemory() >> " + level);
        if (adapter != null) {
            // MODERATE and every higher level, COMPLETE included, empty the bitmap cache
            // completely. Levels below BACKGROUND, such as the running-low levels, leave it
            // untouched.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                adapter.getBitmapCache().evictAll();
            } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                // From BACKGROUND up to MODERATE, half of size() is passed, using integer division,
                // e.g. 7 becomes 3.
                adapter.getBitmapCache().trimToSize(adapter.getBitmapCache().size() / 2);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both flags default to false when the arguments do not hold them.
        boolean forSearchOnly = getArguments().getBoolean(EXTRA_FOR_SEARCH_ONLY);
        boolean showFavoritesOnly = getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY);

        // The flag passed here is the inverse of showFavoritesOnly.
        adapter = new RadioChannelAdapter(getActivity(), !showFavoritesOnly, getResources().getInteger(R.integer.fragment__radio_channels__columns),
                getArguments().getCharSequence(EXTRA_REGION_NAME));
        adapter.setListener(adapterListener);
        setAdapter(adapter);

        // In search-only mode the channels loader is not started here. The first query change
        // creates it through restartLoader(), so nothing is listed until the user types.
        if (forSearchOnly) {
            setMessage(R.string.text__no_channels);
        } else {
            if (showFavoritesOnly) {
                setMessage(R.string.msg__no_favorite_radios);
            } else {
                setMessage(R.string.text__loading_radios);
            }
            // initLoader() reconnects to an existing loader after a configuration change instead
            // of querying again.
            getLoaderManager().initLoader(channelsLoaderId, null, this);
        }

        // The region loader runs in every mode. With no region id argument it queries with id -1.
        getLoaderManager().initLoader(regionLoaderId, null, this);

        // The banner is added only on first creation, because after a restore the child fragment
        // manager brings back the fragment it already added.
        if (savedInstanceState == null && getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY)) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment__ads, new AdBannerFragment())
                    .commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search view is wired here, before onActivityCreated() builds the adapter, so the
        // listeners exist before any loader result arrives.
        searchView = Views.findView(view, R.id.search);
        searchView.setQueryRefinementEnabled(true);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.getSearchViewSearchAutoCompleteEx().setEventListener(searchEventListener);

        // onActivityCreated() runs after this method and sets the message again, so this value is
        // shown only until then. The adapter is still null here, so updateViewState() shows the
        // message.
        setMessage(getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY)
                ? R.string.msg__no_favorite_radios
                : R.string.text__no_channels);

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including the start of a drag, hides the keyboard so it
                // does not cover the list.
                Views.hideSoftKeyboard(getContext(), recyclerView);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The cursor is detached from the adapter before the adapter is closed. An IOException
        // from close() is only logged.
        adapter.swapCursor(null);
        try {
            adapter.close();
        } catch (IOException e) {
            // The IOException is only logged, so super.onDestroy() still runs.
            Log.e("RUY_0C4C5275_14", e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        // The region cursor is kept by this fragment in bindCursor(); the channels cursor goes to
        // the adapter.
        if (id == regionLoaderId) {
            bindCursor(data);
        } else if (id == channelsLoaderId) {
            // Progress is hidden after the swap, so the list or the empty message replaces the
            // spinner that onCreateLoader() showed.
            adapter.swapCursor(data);
            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        // On reset each cursor is released from where it is held, so neither side keeps a cursor
        // the loader is about to drop.
        if (id == regionLoaderId) {
            bindCursor(null);
        } else if (id == channelsLoaderId) {
            adapter.swapCursor(null);
            hideProgress();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (id == regionLoaderId) {
            // The region id is appended to the region table URI, so only that region's row is
            // loaded.
            long regionId = getArguments().getLong(EXTRA_REGION_ID, -1L);
            loader = new CursorLoader(getContext(),
                    SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                            RadioChannelsProvider.RegionChannelsTable.class, regionId),
                    null,
                    null,
                    null,
                    null
            );
        } else if (id == channelsLoaderId) {
            // Progress is shown each time the channels query is rebuilt, including every restart
            // from a query change.
            showProgress();
            boolean forSearchOnly = getArguments().getBoolean(EXTRA_FOR_SEARCH_ONLY);
            boolean showFavoritesOnly = getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY);
            boolean showRecentPlayedOnly = getArguments().getBoolean(EXTRA_SHOW_RECENT_PLAYED_ONLY, false);

            boolean hasQuery = !TextUtils.isEmpty(query);

            // An empty selection is later passed as null, which applies no filter.
            String selection = "";

            // Search-only mode with no query uses "0=1", which matches no row, so the list stays
            // empty until the user types.
            if (forSearchOnly) {
                if (!hasQuery)
                    selection = "0=1";
            } else if (showFavoritesOnly) {
                // Favourites mode ignores the query and region only in the sense that it comes
                // first; the later clauses are still ANDed onto it.
                selection = SimpleProvider.Sql.join(new Object[]{"favorite", '=', 1});
            }

            if (hasQuery) {
                // Wraps the escaped query in '%' wildcards, inside its quotes
                StringBuilder queryEscape = new StringBuilder(DatabaseUtils.sqlEscapeString(query));
                // sqlEscapeString("jazz") yields 'jazz' with its quotes. Inserting '%' after the
                // opening quote and before the closing one gives '%jazz%', so LIKE matches the
                // text anywhere in display_name.
                if (queryEscape.length() >= 2) {
                    queryEscape.insert(1, '%');
                    queryEscape.insert(queryEscape.length() - 1, '%');
                }

                // Each clause is ANDed onto the selection only when the selection already has
                // content. This keeps a selection such as "favorite = 1 AND display_name LIKE
                // '%jazz%' AND region_id = 5" well formed.
                selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                        + SimpleProvider.Sql.join(new Object[]{"display_name", "LIKE", queryEscape});
            }

            long regionId = getArguments().getLong(EXTRA_REGION_ID, -1L);
            // -1 is the default meaning no region, so no region_id clause is added.
            if (regionId != -1L) {
                selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                        + SimpleProvider.Sql.join(new Object[]{"region_id", '=', regionId});
            }

            String sortOrder = null;
            // Recently played mode keeps only rows with a last_played value above zero.
            if (showRecentPlayedOnly) {
                selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                        + SimpleProvider.Sql.join(new Object[]{"last_played", '>', 0L});
                // The newest play comes first, ties are ordered by name case-insensitively, and
                // the sort order string also carries LIMIT 10.
                sortOrder = SimpleProvider.Sql.join(new Object[]{"last_played", "DESC,display_name", "COLLATE", "NOCASE", "LIMIT", 10});
            }

            // The query runs against the channels table URI with the built selection and no
            // selection arguments, since the values are written into the selection itself.
            loader = new CursorLoader(getContext(),
                    SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class, RadioChannelsProvider.ChannelsTable.class),
                    null,
                    TextUtils.isEmpty(selection) ? null : selection,
                    null,
                    sortOrder
            );
        }

        return loader;
    }

    /**
     * The unchecked cast lets subclasses chain setters without casting; the value is stored in
     * the arguments.
     */
    public <T extends RadioChannelsFragment> T setRegionId(long regionId) {
        // Like the other setters, this writes straight into getArguments(), so the arguments
        // Bundle must already exist when it is called.
        getArguments().putLong(EXTRA_REGION_ID, regionId);
        return (T) this;
    }

    public <T extends RadioChannelsFragment> T setOnRadioChannelClickedListener(Message message) {
        // A null message removes the stored listener, after which clicks send nothing.
        if (message != null) {
            getArguments().putParcelable(EXTRA_ON_RADIO_CHANNEL_CLICKED_LISTENER, message);
        } else {
            getArguments().remove(EXTRA_ON_RADIO_CHANNEL_CLICKED_LISTENER);
        }
        return (T) this;
    }

    public <T extends RadioChannelsFragment> T setRegionName(CharSequence regionName) {
        getArguments().putCharSequence(EXTRA_REGION_NAME, regionName);
        return (T) this;
    }

    public static final void sendBackButtonClick(Context context) {
        // Sent as a local broadcast, so only receivers in this process see it.
        Broadcasts.sendLocalBroadcast(context, new Intent(ACTION_PERFORM_BACK_BUTTON_CLICK));
    }

    private void bindCursor(Cursor data) {
        // The previous region cursor is closed before being replaced, so this method is the only
        // place that releases it.
        if (cursor != null) cursor.close();
        cursor = data;
        // An empty or null cursor starts no update.
        if (cursor != null && cursor.moveToFirst()) {
            long lastUpdate = data.getLong(data.getColumnIndex("last_update"));
            // A last_update of zero or less is treated as never updated, and an updater for this
            // region is started. Once the region has been updated, reloading the row does not
            // start one.
            if (lastUpdate <= 0L) {
                RadioChannelsUpdaterService.IntentBuilder.newRegionUpdater(getContext(),
                        getArguments().getLong(EXTRA_REGION_ID,
                                -1L))
                        .start();
            }
        }
    }

    //-- Listeners --//

    private final SearchViewSearchAutoCompleteEx.SearchEventListener searchEventListener = new SearchViewSearchAutoCompleteEx.SearchEventListener() {
        @Override
        public void onSearchStarted() {
            Activity activity = getActivity();
            // The ad container is hidden while a search is active and shown again in
            // onSearchFinished(), but only when the host activity is an AdBannerActivity.
            if (activity instanceof AdBannerActivity) {
                ((AdBannerActivity) activity).setAdContainerVisible(false);
            }
        }

        @Override
        public void onSearchFinished() {
            Activity activity = getActivity();
            if (activity instanceof AdBannerActivity) {
                ((AdBannerActivity) activity).setAdContainerVisible(true);
            }
        }
    };

    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is trimmed before the comparison, so submitting " rock " after typing
            // "rock" matches the stored value and does not reload.
            if (!TextUtils.isEmpty(query)) query = query.trim();

            // The loader is restarted only when the submitted text differs from the current query,
            // since onQueryTextChange() has usually reloaded already.
            if (!TextUtils.equals(RadioChannelsFragment.this.query, query)) {
                RadioChannelsFragment.this.query = query;
                getLoaderManager().restartLoader(channelsLoaderId, null, RadioChannelsFragment.this);
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every keystroke stores the trimmed text and restarts the loader, even when the
            // trimmed value has not changed.
            RadioChannelsFragment.this.query = (newText != null) ? newText.trim() : null;
            getLoaderManager().restartLoader(channelsLoaderId, null, RadioChannelsFragment.this);
            return true;
        }
    };

    private final RadioChannelAdapter.OnChannelClickListener adapterListener = new RadioChannelAdapter.OnChannelClickListener() {
        @Override
        public void onChannelClick(long channelId) {
            // The click is forwarded through notifyChannelClicked() so the keyboard is hidden
            // before the listener Message is sent.
            notifyChannelClicked(channelId);
        }
    };
}
