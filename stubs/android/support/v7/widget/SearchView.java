// Stand-in for the support library's SearchView: a query field that reports its text, and a submit button.
package android.support.v7.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {
    /** Query text listener. */
    public interface OnQueryTextListener {
        /** The query was submitted. */
        boolean onQueryTextSubmit(String query);

        /** The query text changed. */
        boolean onQueryTextChange(String newText);
    }

    private final EditText queryField;
    private final Button submitButton;
    private OnQueryTextListener listener;

    protected SearchView(Context context, AttributeSet attrs, EditText queryField) {
        super(context, attrs);
        this.queryField = queryField;
        queryField.setSingleLine();
        queryField.setHint(android.R.string.search_go);
        // The query field is always shown here, while the library's SearchView starts collapsed to
        // an icon by default.
        addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        submitButton = new Button(context);
        submitButton.setText(android.R.string.search_go);
        submitButton.setVisibility(GONE);
        addView(submitButton);

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null)
                    listener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                return submit();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private boolean submit() {
        // An empty or blank query is passed on too, where the library's SearchView only submits
        // text that has non-space characters.
        return listener != null && listener.onQueryTextSubmit(queryField.getText().toString());
    }

    /** Suggestions are not offered, so refinement has nothing to refine. */
    public void setQueryRefinementEnabled(boolean enabled) {
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }
}
