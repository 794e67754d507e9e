// Stands in for support-v4's android.support.v4.widget.SwipeRefreshLayout (not in r7): a FrameLayout that calls the listener when pulled down
// while its list is at the top.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the library tints its refresh spinner with these colours.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only a flag here; the library also shows or hides its spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && isPulled(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && isPulled(e) && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return true;
    }

    private boolean isPulled(MotionEvent e) {
        return e.getY() - downY > 64 * getResources().getDisplayMetrics().density && getChildAt(0).getScrollY() == 0;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
