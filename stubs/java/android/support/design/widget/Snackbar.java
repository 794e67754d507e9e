// Stands in for design's android.support.design.widget.Snackbar: a bar with the text (and an action button) added at the bottom of the CoordinatorLayout it is made on (every caller hands it one).
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private final CoordinatorLayout parent;
    private final LinearLayout view;
    private final int duration;

    private Snackbar(CoordinatorLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(0xFF323232);
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(CoordinatorLayout parent, CharSequence text, int duration) {
        return new Snackbar(parent, text, duration);
    }

    /**
     * Each call here adds a new button, whereas the library reuses its single action button.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button button = new Button(view.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        view.addView(button);
        return this;
    }

    public void show() {
        // Added at once with no queue or animation, unlike the library, which shows one snackbar
        // at a time.
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration == LENGTH_LONG) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2750);
        }
    }

    private void dismiss() {
        parent.removeView(view);
    }
}
