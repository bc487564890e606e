/*
 * Adapts a c_2 to Purchase: both ids are read with optString from its c_4 field, and equality and
 * hashing use its a_4 and b fields.
 */
package billing.purchase.verify;

import android.text.TextUtils;

import c.a.a.a.c_2;

import billing.purchase.Purchase;

public class VerifiedPurchase extends Purchase
{
	public final c_2 purchase;
	
	public VerifiedPurchase(c_2 purchase)
	{
		this.purchase = purchase;
	}
	
	public String getOrderId()
	{
		return this.purchase.c_4.optString("orderId");
	}
	
	public String getProductId()
	{
		return this.purchase.c_4.optString("productId");
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj){
			return true;
		}
		
		if (!(obj instanceof VerifiedPurchase)){
			return false;
		}
		
		VerifiedPurchase other = (VerifiedPurchase) obj;
    	
    	// Equal when both a_4 and b match, so two separate c_2 instances with the same data and
    	// signature compare equal.
    	return (TextUtils.equals(this.purchase.a_4, other.purchase.a_4))
    			&& (TextUtils.equals(this.purchase.b, other.purchase.b));
	}
	
	 @Override
	 public int hashCode() {
		 // Hashes a_4 alone, which stays consistent with equals because equal objects share a_4.
		 return this.purchase.a_4.hashCode();
	 }
	 
	 @Override
	 public String toString() {
		 return this.purchase.toString();
	 }
}
