/*
 * Called by PurchaseVerifier.b on an OK response when no listener is set.
 */
package billing.purchase.verify;

import billing.purchase.Purchase;

import java.util.List;

public interface PurchaseVerifyCallback {
	public void onPurchasesVerified(List<Purchase> purchases);
}
