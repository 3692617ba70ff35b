/*
 * Lists radio regions from the provider's region table in a grid. It also binds to the channels
 * updater service to follow its state. When the region list loads empty, it shows a message that
 * depends on the latest service state and network availability, and it asks the service to update
 * all regions if the network is up. Region clicks, and one automatic click on the favourite region
 * when the startup flag is consumed, send a copy of the Message stored in the arguments, carrying
 * the region id and name. The service binding made in onActivityCreated() is undone in
 * onDestroy().
 */
package app.fragments;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freeradioGambia.R;

import app.providers.RadioChannelsProvider;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppUtils;
import app.utils.NetworkUtils;

import haibison.android.fad7.utils.Views;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.utils.Ids;
import haibison.android.wls.IServiceBinder;
import haibison.android.wls.IServiceCallback;
import haibison.android.wls.ToastsService;

import java.lang.reflect.Method;

/**
 * List radio regions.
 */
public class RadioRegionsFragment extends RecyclerFragment implements ServiceConnection, LoaderManager.LoaderCallbacks<Cursor> {
    //-- Constants
    @SuppressWarnings("unused")
    private static final String TAG = RadioRegionsFragment.class.getName();

    //-- Public constants --//
    public static final String EXTRA_REGION_ID = TAG + ".REGION_ID";
    /**
     * Keys of the values placed in the click Message's data Bundle, the long region id and the
     * region name.
     */
    public static final String EXTRA_REGION_NAME = TAG + ".REGION_NAME";

    //-- Private constants --//
    private static final String EXTRA_ON_REGION_CLICK_LISTENER = TAG + ".ON_REGION_CLICK_LISTENER";

    //-- Private fields --//
    private final int loaderId = Ids.newId();
    /**
     * Created on the thread that builds the fragment. Service callbacks post their UI work through
     * it so the views are touched on that thread.
     */
    private final Handler handler = new Handler();

    //-- Private properties --//
    private RegionsAdapter adapter;
    /**
     * Null until onServiceConnected() and again after onServiceDisconnected().
     */
    private IServiceBinder service;
    /**
     * Last state reported by the service. It starts at -1, so showStatusMessage() treats "no
     * report yet" like a report of -1.
     */
    private int serviceStatus = -1;

    //-- Protected members --//

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), getResources().getInteger(R.integer.fragment__radio_channels__columns));
    }

    //-- Private methods --//

    /**
     * Whether a loader is still loading; the framework keeps this on its hidden implementation.
     */
    private boolean hasRunningLoaders() {
        try {
            // If the method cannot be found or called, the catch returns false, so the status
            // message is shown rather than held back.
            Method method = getLoaderManager().getClass().getMethod("hasRunningLoaders");
            method.setAccessible(true);
            return (Boolean) method.invoke(getLoaderManager());
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private void showStatusMessage() {
        Cursor cursor = adapter.getCursor();

        // A message is set only when there are no rows; a non-empty list is left as it is.
        if (cursor == null || cursor.getCount() <= 0) {
            switch (serviceStatus) {
                // State -1 shows the loading text when a network is available, otherwise the
                // network-not-available message.
                case -1:
                    setMessage(NetworkUtils.isNetworkAvailable(getContext())
                            ? R.string.text__loading_radios
                            : R.string.msg__network_not_available_try_again);
                    break;

                // Any state other than -1 or -2 leaves the current message unchanged.
                case -2:
                    setMessage(R.string.msg__downloading_channels_data);
                    break;
            }
        }
    }

    //-- Public methods --//
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (id == loaderId) {
            showProgress();
            // The region table URI without an id selects every region.
            loader = new CursorLoader(getContext(),
                    SimpleContract.getContentUri(getContext(),
                            RadioChannelsProvider.class,
                            RadioChannelsProvider.RegionChannelsTable.class),
                    null,
                    null,
                    null,
                    null
            );
        }

        return loader;
    }

    public <T extends RadioRegionsFragment> T setOnRegionClickListener(Message message) {
        // A null message removes the stored listener, so clicks then send nothing.
        if (message != null) {
            getArguments().putParcelable(EXTRA_ON_REGION_CLICK_LISTENER, message);
        } else {
            getArguments().remove(EXTRA_ON_REGION_CLICK_LISTENER);
        }
        return (T) this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created with the view so it exists before the loader started in
        // onActivityCreated() can deliver a cursor.
        adapter = new RegionsAdapter(getContext(), getResources().getInteger(R.integer.fragment__radio_channels__columns));
        // Stable ids work because getItemId() returns each row's _ID column.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        setMessage(R.string.text__loading_radios);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == loaderId) {
            adapter.swapCursor(data);
            // A null cursor is shown as an unknown error.
            if (data == null) {
                setMessage(R.string.msg__unknown_error_try_again);
            } else if (data.getCount() == 0) {
                showStatusMessage();
                // The request is made on every empty load result, so a reload that is still empty
                // asks again.
                if (NetworkUtils.isNetworkAvailable(getContext()))
                    RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(getContext())
                            .start();
            }

            hideProgress();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == loaderId) {
            adapter.swapCursor(null);
            hideProgress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later through
        // onServiceConnected(), so the service field is still null when the loader starts.
        getContext().bindService(new Intent(getContext(), RadioChannelsUpdaterService.class),
                this,
                Context.BIND_AUTO_CREATE
        );
        // The loader is started right after the bind request and does not wait for the connection.
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface() wraps the binder, and the callback is registered so state changes reach
        // onStateChanged().
        this.service = IServiceBinder.Stub.asInterface(service);
        try {
            this.service.registerCallback(serviceCallback);
        } catch (RemoteException e) {
            Log.e("RUY_0C4C5275_14", e.getMessage(), e);
            ToastsService.b(getContext(), R.string.msg__unknown_error_try_again);
            // When registration fails, the fragment dismisses itself after logging the error.
            dismiss();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // No callback is unregistered here, since the connection is already gone.
        service = null;
    }

    @Override
    public void onDestroy() {
        // While connected, the callback is removed first. Unbinding runs in any case, also before a
        // connection or after a disconnection. Each failure is logged so super.onDestroy() still runs.
        if (service != null) {
            try {
                service.unregisterCallback(serviceCallback);
            } catch (Throwable t) {
                Log.e("RUY_0C4C5275_14", t.getMessage(), t);
            }
        }
        try {
            getContext().unbindService(this);
        } catch (Throwable t) {
            Log.e("RUY_0C4C5275_14", t.getMessage(), t);
        }
        super.onDestroy();
    }

    //-- Listeners --//
    private final IServiceCallback serviceCallback = new IServiceCallback.Stub() {
        @Override
        public void onMessage(Message msg) {
        }

        @Override
        public void onStateChanged(final int status) {
            // This is written on the calling thread and read later on the handler's thread by
            // showStatusMessage().
            serviceStatus = status;

            // The UI work is posted to the handler because this callback may arrive on a binder
            // thread rather than the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While a loader is still running, the message is left alone;
                        // onLoadFinished() calls showStatusMessage() once the result is in.
                        if (!hasRunningLoaders())
                            showStatusMessage();
                    } catch (Throwable t) {
                        Log.e("RUY_0C4C5275_14", t.getMessage(), t);
                    }
                }
            });
        }
    };

    //-- Inner classes --//
    protected class RegionsAdapter extends RecyclerCursorAdapter<RegionsAdapter.RegionViewHolder> {
        //-- Private properties --//
        private int idColumnIndex;
        private int nameColumnIndex;
        private int subChannelCountColumnIndex;

        /**
         * Grid column count supplied by the fragment.
         */
        private final int spanCount;

        //-- Constructors --//
        public RegionsAdapter(Context context, int spanCount) {
            super(context);
            this.spanCount = spanCount;
        }

        //-- Private methods --//
        private void notifyRegionClicked(long id, CharSequence region) {
            // Only when a listener Message is stored is anything sent. Its data Bundle is replaced
            // with one holding the id and the name.
            Message message = RadioRegionsFragment.this.getMessageArgument(EXTRA_ON_REGION_CLICK_LISTENER);
            if (message != null) {
                Bundle data = new Bundle();
                data.putLong(EXTRA_REGION_ID, id);
                data.putCharSequence(EXTRA_REGION_NAME, region);
                message.setData(data);
                RadioRegionsFragment.this.sendMessage(message);
            }
        }

        //-- Public members --//
        @Override
        public synchronized void swapCursor(Cursor cursor) {
            if (cursor != null) {
                // Column indexes are cached once per cursor, so binding does not look them up for
                // every row.
                idColumnIndex = cursor.getColumnIndex(BaseColumns._ID);
                nameColumnIndex = cursor.getColumnIndex("display_name");
                subChannelCountColumnIndex = cursor.getColumnIndex("sub_channel_count");

                // The favourite region is searched for only when consumeStartupFlag() returns
                // true. The first row whose _ID matches is clicked, and at most one click is sent.
                if (consumeStartupFlag()) {
                    long desiredRegionId = AppUtils.getFavoriteRegionId(getContext());
                    // -1 means no favourite region is set, and an empty cursor skips the search.
                    if (desiredRegionId != -1L
                            && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(idColumnIndex);
                            if (desiredRegionId == id) {
                                notifyRegionClicked(id, cursor.getString(nameColumnIndex));
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }

            // The scan above leaves the cursor on an arbitrary row. Binding is unaffected because
            // getItemId() moves to each row before it is read.
            super.swapCursor(cursor);
        }

        @Override
        public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RegionViewHolder holder, int position) {
            bindRegionItem(holder, position);
        }

        public void bindRegionItem(RegionViewHolder holder, int position) {
            final Cursor cursor = getCursor();
            // getItemId(position) moves the cursor to this row, so it must run before the column
            // reads that follow.
            final long id = getItemId(position);
            // A null name is shown as null instead of being uppercased.
            final String name = cursor.getString(nameColumnIndex);
            int subChannelCount = cursor.getInt(subChannelCountColumnIndex);
            int row = position / spanCount;
            int col = position % spanCount;

            holder.titleView.setText(name != null ? name.toUpperCase() : null);
            // The plural form and the number shown both come from the station count, so a count of
            // 1 selects the singular wording.
            holder.subtitleView.setText(RadioRegionsFragment.this.getResources().getQuantityString(R.plurals.ptext__x_stations,
                    subChannelCount,
                    subChannelCount));
            // Before Jelly Bean the subtitle is set to a monospace typeface.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                holder.subtitleView.setTypeface(Typeface.MONOSPACE);

            // The listener captures the id and name read during this bind, so a recycled view
            // always reports the row it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRegionClicked(id, name);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // A position the cursor cannot move to yields -1.
            if (getCursor().moveToPosition(position))
                return getCursor().getLong(idColumnIndex);

            return -1L;
        }

        public RegionViewHolder createViewHolder(ViewGroup parent, int viewType) {
            // The item layout is inflated into the parent without attaching it, as RecyclerView
            // requires.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item__radio_region, parent, false);

            return new RegionViewHolder(view);
        }

        public class RegionViewHolder extends RecyclerView.ViewHolder {
            public final CardView cardView;
            public final TextView titleView;
            public final TextView subtitleView;

            public RegionViewHolder(View itemView) {
                super(itemView);

                // The card, title and subtitle views are looked up once per holder and reused each
                // time it is bound.
                cardView = Views.findView(itemView, R.id.card);
                titleView = Views.findView(itemView, R.id.text__title);
                subtitleView = Views.findView(itemView, R.id.text__sub_title);
            }
        }
    }
}
