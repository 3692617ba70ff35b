/*
 * Provides a base fragment that holds a RecyclerView, a message view and a progress bar in one
 * layout, and switches between them. An adapter data observer calls updateViewState() on every
 * full data change, so the view shows the list when the adapter has items, otherwise the message
 * or, while the message is empty, the progress bar. Subclasses choose the layout and the layout
 * manager. RecyclerCursorAdapter supplies a cursor-backed adapter whose swapCursor() closes the
 * cursor it replaces and notifies the observer.
 */
package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.freeradioGambia.R;

import haibison.android.fad7.utils.Views;

/**
 * Fragment with {@link android.support.v7.widget.RecyclerView} and a message, use for the case adapter can be
 * empty. In this case, a message will be displayed to the user.
 */
public abstract class RecyclerFragment extends BaseRadioFragment {
    //-- Private fields --//
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        // Only full data changes are handled. Range notifications such as notifyItemInserted()
        // leave the observer's default no-op methods in place and do not update the view state.
        @Override
        public void onChanged() {
            updateViewState();
        }
    };

    //-- Private properties --//
    private RecyclerView recyclerView;
    private TextView messageView;
    private View contentView;
    private ProgressBar progressBar;

    //-- Protected methods --//
    protected int getLayoutResId() {
        return R.layout.recycler_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutResId(), container, false);
        // The content view is read with findViewById() and may be null. showProgress() and
        // hideProgress() then do nothing.
        contentView = result.findViewById(R.id.recycler_fragment__content);
        recyclerView = Views.findView(result, R.id.recycler_fragment__recycler);
        messageView = Views.findView(result, R.id.recycler_fragment__text__message);
        progressBar = Views.findView(result, R.id.recycler_fragment__progress_bar);

        // The layout manager comes from createLayoutManager(), which subclasses override to show a
        // grid.
        recyclerView.setLayoutManager(createLayoutManager());

        return result;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // By default the list is a single vertical column.
        return new LinearLayoutManager(getContext());
    }

    //-- Public methods --//
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // The observer is moved from the old adapter to the new one, so only the current adapter
        // drives the view state.
        if (getRecyclerView().getAdapter() != null)
            getRecyclerView().getAdapter().unregisterAdapterDataObserver(adapterDataObserver);

        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterDataObserver);

        getRecyclerView().setAdapter(adapter);

        // updateViewState() runs right away, so a null or empty adapter shows the message or the
        // progress bar at once.
        updateViewState();
    }

    public void showProgress() {
        // Before onCreateView() these views are null and both progress methods do nothing.
        if (contentView != null && progressBar != null) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (contentView != null && progressBar != null) {
            progressBar.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateViewState() {
        // A null adapter counts as having no data.
        boolean hasData = getRecyclerView().getAdapter() != null
                && getRecyclerView().getAdapter().getItemCount() != 0;

        if (hasData) {
            hideProgress();
            messageView.setVisibility(View.GONE);
            getRecyclerView().setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(messageView.getText())) {
            showProgress();
        } else {
            hideProgress();
            getRecyclerView().setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int resId) {
        // setMessage() calls updateViewState(), so it needs the views from onCreateView() to
        // exist.
        messageView.setText(resId);

        updateViewState();
    }

    //-- Inner classes --//
    public static abstract class RecyclerCursorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        private final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        notifyDataSetChanged();
                        break;
                }
            }
        };

        private Cursor cursor;
        private final Context context;

        public RecyclerCursorAdapter(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        @Override
        public int getItemCount() {
            // A null cursor reports zero items, which updateViewState() treats as no data.
            return cursor == null ? 0 : cursor.getCount();
        }

        public synchronized void swapCursor(Cursor cursor) {
            // The previous cursor is closed, so callers must not use it after swapping; the same
            // cursor swapped in again stays open.
            if (this.cursor != null && this.cursor != cursor) this.cursor.close();

            // notifyDataSetChanged() reaches the fragment's observer, which updates the message
            // and progress state.
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        public Cursor getCursor() {
            return cursor;
        }
    }
}
