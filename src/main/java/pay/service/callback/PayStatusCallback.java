/*
 * Marker type with no methods; callers cast it to PurchaseListener.
 */
package pay.service.callback;

public interface PayStatusCallback {
}
