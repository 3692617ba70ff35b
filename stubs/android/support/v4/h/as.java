// Stand-in for the support library's ViewPager (obfuscated name): shows one page of its adapter at a time.
package android.support.v4.h;

import android.content.Context;
import android.support.v4.b.d;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class as extends FrameLayout {
    /** Page change listener. */
    public interface f {
        /** A page was selected. */
        void a(int position);
    }

    public static class j implements f {
        @Override
        public void a(int position) {
        }
    }

    private final List<f> listeners = new ArrayList<f>();
    private d adapter;
    private int currentItem;

    public as(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(d adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.c(this, 0);
    }

    public void a(f listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        a(item, false);
    }

    public void a(int item, boolean smoothScroll) {
        if (item == currentItem || item < 0 || item >= adapter.b())
            return;
        currentItem = item;
        adapter.c(this, item);
        for (f listener : new ArrayList<f>(listeners))
            listener.a(item);
    }
}
