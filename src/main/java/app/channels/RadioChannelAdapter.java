package app.channels;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.freeradioGambia.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import app.utils.BitmapUtils;
import haibison.android.fad7.utils.Views;

public final class RadioChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Closeable {

    private static final String logTag = RadioChannelAdapter.class.getName();

    private final Context context;
    private final boolean showFavorites;
    private final int layoutMode;
    private CharSequence subtitle;
    private OnChannelClickListener listener;

    private Cursor cursor;
    private int channelIdIndex;
    private int displayNameIndex;
    private int favoriteIndex;
    private int localImageIndex;

    private final BitmapCache bitmapCache;
    private final LongSparseArray<BitmapLoadTask> pendingTasks = new LongSparseArray<>();

    public RadioChannelAdapter(Context context,
                               boolean showFavorites, int layoutMode, CharSequence subtitle) {
        this.context = context;
        this.showFavorites = showFavorites;
        this.layoutMode = layoutMode;
        this.subtitle = subtitle;
        // Stable ids require a distinct id per row, so getItemId gives separators ids of their
        // own.
        setHasStableIds(true);

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes; a class of 64 gives 67108864 bytes.
        final int memClass = am.getMemoryClass() * 1024 * 1024;
        // Half of that budget goes to thumbnails, which is 33554432 bytes for a class of 64.
        bitmapCache = new BitmapCache(memClass / 2);
    }//constructor

    @Override
    public int getItemCount() {
        // In list mode, 3 channels give 3 + 2 = 5 rows: channel, separator, channel, separator,
        // channel.
        final int theCount = cursor == null ? 0 : cursor.getCount();
        // In list mode (layoutMode <= 1) a separator sits between every two channels
        return theCount + (theCount == 0 || layoutMode > 1 ? 0 : theCount - 1);
    }

    @Override
    public long getItemId(int position) {
        // This also moves the cursor to the channel's row, which bindView relies on.
        if (layoutMode > 1) {
            cursor.moveToPosition(position);
            return cursor.getLong(channelIdIndex);//If exception occurs here, check query result!
        } else {
            // Even list positions are channels at cursor row position / 2. Odd positions are
            // separators.
            switch (position % 2) {
                case 0:
                    cursor.moveToPosition(position / 2);
                    return cursor.getLong(channelIdIndex);//If exception occurs here, check query result!
                default:
                    // Odd positions are never 0, so each separator gets a distinct nonzero id.
                    return -position;
            }//switch
        }//if-else
    }//getItemId()

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource itself, so onCreateViewHolder inflates it directly.
        return layoutMode <= 1 && position % 2 != 0
                ? R.layout.adapter__radio_channels__list_item__separator
                : R.layout.adapter__radio_channels__list_item__radio_channel;
    }//getItemViewType()

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder retVal = null;
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.adapter__radio_channels__list_item__separator:
                retVal = new SeparatorViewHolder(rootView);
                break;
            case R.layout.adapter__radio_channels__list_item__radio_channel:
                retVal = new ChannelViewHolder(rootView);
                break;
        }//switch
        return retVal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Separators carry no data to bind.
        if (holder instanceof ChannelViewHolder) bindView((ChannelViewHolder) holder, position);
    }

    private void bindView(ChannelViewHolder holder, int position) {
        // Must come first: it positions the cursor on this channel's row before the reads below.
        final long channelId = getItemId(position);
        final String displayName = cursor.getString(displayNameIndex);
        final int favorite = cursor.getInt(favoriteIndex);
        final String localImageFile = cursor.getString(localImageIndex);

        holder.titleView.setText(displayName);
        holder.subtitleView.setText(subtitle);
        if (showFavorites && favorite == 1) {
            holder.favoriteView.setVisibility(View.VISIBLE);
            holder.favoriteView.setImageResource(R.drawable.ic__color_action__favorite__white);
        } else {
            holder.favoriteView.setVisibility(View.GONE);
        }//if

        // The placeholder is set first so a recycled view never keeps the previous channel's image
        // while loading, and the tag is cleared so an earlier channel's load leaves the view alone.
        holder.thumbnailView.setImageResource(R.drawable.ic_tabletop_radio);
        holder.thumbnailView.setTag(null);
        holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
        final Bitmap bmp = bitmapCache.get(channelId);
        if (bmp != null) {
            holder.thumbnailView.setImageBitmap(bmp);
            holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (!TextUtils.isEmpty(localImageFile)) {
            // A load already running for this channel is pointed at this view instead of decoding
            // the file twice.
            final BitmapLoadTask pendingTask;
            synchronized (pendingTasks) { pendingTask = pendingTasks.get(channelId); }
            if (pendingTask != null) {
                pendingTask.attachView(holder.thumbnailView);
            } else {
                new BitmapLoadTask(channelId, holder.thumbnailView).execute(localImageFile);
            }//if-else
        }//if-else

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a later setListener call also applies to
                // rows already bound.
                final OnChannelClickListener _listener = getListener();
                if (_listener != null)
                    _listener.onChannelClick(channelId);
            }//onClick()
        });//setOnClickListener()
    }//bindView()

    private void cancelTasks() {
        synchronized (pendingTasks) {
            for (int i = 0; i < pendingTasks.size(); i++)
                pendingTasks.valueAt(i).cancel(true);
            // Cancelled tasks never show their bitmap, so none is left for a rebind to attach to.
            pendingTasks.clear();
        }//synchronized
        bitmapCache.evictAll();
    }//cancelTasks()

    /**
     * Swaps new Cursor.
     *
     * @param newCursor the new Cursor.
     */
    public synchronized void swapCursor(Cursor newCursor) {
        // Pending loads are cancelled before the cursor changes, so none of them writes results
        // for the old rows.
        cancelTasks();

        final Cursor oldCursor = cursor;

        if ((cursor = newCursor) != null) {
            // getColumnIndex returns -1 for a missing column, and the reads in bindView then fail.
            channelIdIndex = newCursor.getColumnIndex("channel_id");
            displayNameIndex = newCursor.getColumnIndex("display_name");
            favoriteIndex = newCursor.getColumnIndex("favorite");
            localImageIndex = newCursor.getColumnIndex("local_image_file");
        }

        notifyDataSetChanged();

        // The old cursor is closed only after the new one is in place, so binding never reads a
        // closed cursor; the same cursor swapped in again stays open. A null new cursor makes the
        // count 0.
        if (oldCursor != null && oldCursor != newCursor)
            oldCursor.close();
    }//swapCursor()

    public void setListener(OnChannelClickListener listener) {
        this.listener = listener;
    }//setListener()

    @Override
    public synchronized void close() throws IOException {
        // After close the item count is 0 until another cursor is swapped in.
        cancelTasks();

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }//if
    }//close()

    protected static final class ChannelViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView favoriteView;
        private final ImageView thumbnailView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.list_item__radio_channel__root);
            titleView = Views.findView(itemView, R.id.list_item__radio_channel__text__title);
            subtitleView = Views.findView(itemView, R.id.list_item__radio_channel__text__sub_title);
            favoriteView = Views.findView(itemView, R.id.list_item__radio_channel__image__favorite);
            thumbnailView = Views.findView(itemView, R.id.list_item__radio_channel__image__thumbnail);
        }//constructor
    }//ChannelViewHolder

    protected static final class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }//constructor
    }//SeparatorViewHolder

    /**
     * {@link BitmapLoadTask Bitmap Load task}'s cache.
     */
    public static class BitmapCache extends LruCache<Long, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }//constructor

        /**
         * Sizes are in bytes, matching the byte budget the adapter passes to the constructor.
         */
        protected int measureBitmap(Long key, Bitmap value) {
            return BitmapUtils.getByteCount(value);
        }//measureBitmap()

        @Override
        protected int sizeOf(Long key, Bitmap value) {
            return measureBitmap(key, value);
        }
    }//BitmapCache

    /**
     * {@code AsyncTask} to decode an image to bitmap.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private final String simpleName = BitmapLoadTask.class.getSimpleName();

        private final long channelId;
        private ImageView imageView;

        public BitmapLoadTask(long channelId, ImageView imageView) {
            this.channelId = channelId;
            // The view is tagged right away, so showBitmap can tell whether it was rebound to
            // another task meanwhile.
            attachView(imageView);
            synchronized (pendingTasks) { pendingTasks.put(channelId, this); }
        }//constructor

        /**
         * Decodes the first given file into a bitmap and puts it into the cache.
         *
         * @param files image files to read, but actually only the first file is read.
         * @return decoded bitmap, or {@code null} if the file can't be loaded or the task was cancelled.
         */
        protected Bitmap decodeBitmap(String... files) {
            Bitmap retVal = null;
            File file = new File(files[0]);
            // A missing, unreadable or unloadable file yields null and leaves the placeholder in
            // place.
            if (file.isFile() && file.canRead() && BitmapUtils.isLoadable(file.getAbsolutePath())) {
                final Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A bitmap decoded after cancellation is recycled rather than cached, since no row
                // will show it.
                if (isCancelled()) {
                    if (bmp != null) bmp.recycle();
                    synchronized (pendingTasks) { pendingTasks.remove(channelId); }
                } else {
                    // This runs on the background thread, before onPostExecute.
                    bitmapCache.put(channelId, bmp);
                    retVal = bmp;
                }//if-else
            }//if
            return retVal;
        }//decodeBitmap()

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }//doInBackground()

        protected void showBitmap(Bitmap bitmap) {
            synchronized (pendingTasks) { pendingTasks.remove(channelId); }
            // A recycled view now tagged by another task is left alone, so a stale bitmap never
            // replaces a newer channel's image.
            if (imageView.getTag() == this) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }//if
                imageView.setTag(null);
                imageView.invalidate();
            }//if
        }//showBitmap()

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }//onPostExecute()

        /**
         * This attaches an {@link ImageView} so that it will show the bitmap after finished.
         * Keep in mind that, the view set in the contructor is also replaced, so the method
         * {@link #showBitmap(Bitmap) showBitmap} uses this one.
         *
         * @param _imageView the {@code ImageView} to attach.
         */
        public synchronized void attachView(ImageView _imageView) {
            // The tag records which task owns the view. The latest caller wins.
            imageView = _imageView;
            imageView.setTag(this);
        }//attachView()
    }//BitmapLoadTask

    public OnChannelClickListener getListener() {
        return listener;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public interface OnChannelClickListener {
        void onChannelClick(long channelId);
    }//OnChannelClickListener
}//RadioChannelAdapter
