// Stand-in for the support library's ViewPager: shows one page of its adapter at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    /** Page change listener. */
    public interface OnPageChangeListener {
        /** A page was selected. */
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.setPrimaryItem(this, 0);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // An index out of range is ignored here, where the library's ViewPager clamps it to the
        // first or last page. smoothScroll has no effect here.
        if (item == currentItem || item < 0 || item >= adapter.getCount())
            return;
        currentItem = item;
        adapter.setPrimaryItem(this, item);
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners))
            listener.onPageSelected(item);
    }
}
