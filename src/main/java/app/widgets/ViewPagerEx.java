package app.widgets;

import android.content.Context;
import android.support.v4.h.as;
import android.util.AttributeSet;

/**
 * The app's pager.
 */
public class ViewPagerEx extends as {
    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}// ViewPagerEx
