/*
 * Turns touches on RecyclerView rows into click and long-click callbacks that carry the row's
 * adapter position. onInterceptTouchEvent feeds events to a GestureDetector, and when the detector
 * reports a single tap-up, it calls onClick for the child under the touch. Long presses are
 * reported from the detector's own callback. onInterceptTouchEvent always returns false, so
 * scrolling and the rows' own handlers still receive every event.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    // The screens implement either spelling; each one forwards to the other
    public interface ItemClickListener {
        default void onClick(View view, int position) {
            onItemClick(view, position);
        }

        default void onLongClick(View view, int position) {
            onItemLongClick(view, position);
        }

        /**
         * The empty default bodies let an implementer override just one spelling. An implementer
         * that overrides neither ignores the event.
         */
        default void onItemClick(View view, int position) {
        }

        default void onItemLongClick(View view, int position) {
        }
    }

    private GestureDetector gestureDetector;
    private ItemClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, and that is what triggers onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press arrives from the detector rather than from an intercepted event,
                // so the child is looked up again from the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row
                    // that is being removed, and that value is passed on unchanged.
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because && short-circuits, the detector only sees events that land on a child. Touches
        // on empty space never reach it.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
