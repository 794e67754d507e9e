/*
 * Callback that receives a HistoryItem through onItemUpdated.
 */
package unnamed;

public interface ItemCallback {
    void onItemUpdated(HistoryItem item);
}
