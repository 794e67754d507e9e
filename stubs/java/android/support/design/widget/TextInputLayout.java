// Stands in for design's android.support.design.widget.TextInputLayout: a vertical LinearLayout around an EditText, with an error line below it.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setErrorEnabled(boolean enabled) {
        if (!enabled && errorView != null) {
            removeView(errorView);
            errorView = null;
        }
    }

    /**
     * A null error still adds or keeps the red line, just empty; the library's setError(null)
     * hides it.
     */
    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView);
        }
        errorView.setText(error);
    }

    public void setHint(CharSequence hint) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setHint(hint);
            }
        }
    }
}
