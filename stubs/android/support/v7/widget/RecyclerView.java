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
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adapter: rows are bound into fresh view holders. */
    public static abstract class a_2<VH extends w> extends BaseAdapter {
        private boolean stableIds;

        /** Count of items. */
        public abstract int a();

        public abstract VH a(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        /** Item id. */
        public long b(int position) {
            return position;
        }

        /** Item view type. */
        public int c(int position) {
            return 0;
        }

        public void a(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public void a(c observer) {
            registerDataSetObserver(observer);
        }

        public void b(c observer) {
            unregisterDataSetObserver(observer);
        }

        /** Notifies that the data changed. */
        public void d() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return a();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return b(position);
        }

        @Override
        public boolean hasStableIds() {
            return stableIds;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder = a(parent, c(position));
            a(holder, position);
            return holder.a;
        }
    }

    /** View holder. */
    public static class w {
        public final View a;

        public w(View itemView) {
            a = itemView;
        }
    }

    /** Adapter data observer. */
    public static abstract class c extends DataSetObserver {
        public abstract void a();

        @Override
        public void onChanged() {
            a();
        }
    }

    /** Layout manager: the count of columns. */
    public static abstract class h {
        final int spanCount;

        h(int spanCount) {
            this.spanCount = spanCount;
        }
    }

    /** Scroll listener. */
    public static abstract class m {
        public void a(RecyclerView recyclerView, int dx, int dy) {
        }

        public void a(RecyclerView recyclerView, int newState) {
        }
    }

    public void setLayoutManager(h layout) {
        setNumColumns(layout.spanCount);
    }

    @Override
    public a_2<?> getAdapter() {
        return (a_2<?>) super.getAdapter();
    }

    /** Adds a scroll listener. */
    public void a(final m listener) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.a(RecyclerView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.a(RecyclerView.this, 0, 0);
            }
        });
    }
}
