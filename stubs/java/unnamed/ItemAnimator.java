// Stands in for recyclerview-v7's DefaultItemAnimator (renamed): the RecyclerView stand-in does not animate.
package unnamed;

import android.support.v7.widget.RecyclerView;

public class ItemAnimator extends RecyclerView.ItemAnimator {
}
