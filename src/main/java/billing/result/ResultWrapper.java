/*
 * Created by PurchaseVerifier from a BillingResponse and assigned to the activity's result field.
 */
package billing.result;

import billing.BillingResponse;

public class ResultWrapper {

	public ResultWrapper(BillingResponse res) {

	}

}
