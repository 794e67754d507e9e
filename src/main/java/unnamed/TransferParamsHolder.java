/*
 * Keeps one shared, mutable TransferParams that every caller reads and changes.
 */
package unnamed;

public class TransferParamsHolder {
    public static TransferParams transferParams = new TransferParams();
}
