/*
 * Abstract view of a purchase that exposes only its order id and product id.
 */
package billing.purchase;

public abstract class Purchase
{
	public abstract String getOrderId();
	
	public abstract String getProductId();
}
