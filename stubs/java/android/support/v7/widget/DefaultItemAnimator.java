// Stands in for recyclerview-v7's DefaultItemAnimator: the RecyclerView stand-in does not animate.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
