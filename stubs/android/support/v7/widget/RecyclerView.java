// Stand-in for the support library's RecyclerView: a framework grid (one column for a list) fed by its adapter.
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adapter: rows are bound into fresh view holders. */
    public static abstract class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private boolean stableIds;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        @Override
        public long getItemId(int position) {
            // By default the position is used as the id, unlike the library's Adapter, which
            // returns NO_ID unless overridden.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            registerDataSetObserver(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return stableIds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is created and bound on every call, and convertView is never reused.
            // The library's RecyclerView recycles holders by view type.
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    /** View holder. */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Adapter data observer. */
    public static abstract class AdapterDataObserver extends DataSetObserver {
    }

    /** Layout manager: the count of columns. */
    public static abstract class LayoutManager {
        final int spanCount;

        LayoutManager(int spanCount) {
            this.spanCount = spanCount;
        }
    }

    /** Scroll listener. */
    public static abstract class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public void setLayoutManager(LayoutManager layout) {
        setNumColumns(layout.spanCount);
    }

    /** The grid gets the adapter's rows under no view type, so it recycles none of them. */
    public void setAdapter(final Adapter<?> adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getItemViewType(int position) {
                return IGNORE_ITEM_VIEW_TYPE;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return adapter.getView(position, convertView, parent);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }
        });
    }

    @Override
    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        // This replaces any listener added before, unlike the library's RecyclerView, which keeps
        // a list of them.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(RecyclerView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScrolled always gets dx and dy of 0 here, where the library reports the real
                // scroll distance.
                listener.onScrolled(RecyclerView.this, 0, 0);
            }
        });
    }
}
