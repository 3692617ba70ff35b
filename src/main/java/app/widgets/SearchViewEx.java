/*
 * A search view built with SearchViewSearchAutoCompleteEx as its query field, so callers can reach
 * that field and listen for searches starting and finishing.
 */
package app.widgets;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * Search view whose query field reports when a search starts and finishes.
 */
public class SearchViewEx extends SearchView {
    public SearchViewEx(Context context, AttributeSet attrs) {
        super(context, attrs, new SearchViewSearchAutoCompleteEx(context));
    }

    public SearchViewSearchAutoCompleteEx getSearchViewSearchAutoCompleteEx() {
        return (SearchViewSearchAutoCompleteEx) getChildAt(0);
    }
}// SearchViewEx
