/*
 * A query field that turns focus changes and the back key into search-start and search-finish
 * events for one optional listener. Gaining focus starts a search and losing focus finishes one. A
 * back key released while the keyboard is up also finishes one, and the key is then passed on to
 * the normal handling.
 */
package app.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * Query field of {@link SearchViewEx}. A search starts when the field takes focus, and finishes
 * when it loses focus or the keyboard is dismissed with back.
 */
public class SearchViewSearchAutoCompleteEx extends AutoCompleteTextView {
    public interface SearchEventListener {
        void onSearchStarted();

        void onSearchFinished();
    }// SearchEventListener

    private SearchEventListener eventListener;

    public SearchViewSearchAutoCompleteEx(Context context) {
        super(context);
    }

    public void setEventListener(SearchEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Without a listener, focus changes get only the default handling.
        if (eventListener == null)
            return;
        if (focused)
            eventListener.onSearchStarted();
        else
            eventListener.onSearchFinished();
    }// onFocusChanged()

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back counts, so one press gives one finish event. The key still goes
        // to super, so the keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && eventListener != null)
            eventListener.onSearchFinished();
        return super.onKeyPreIme(keyCode, event);
    }// onKeyPreIme()
}// SearchViewSearchAutoCompleteEx
