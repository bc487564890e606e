/*
 * Base for an optional listener; PurchaseVerifier casts it to SubscribeActivityListener whenever
 * it is non-null.
 */
package billing.purchase;

/**
 * 持有订单结果监听器的基类
 */
public abstract class PurchaseHolder {
	public interface PurchaseListener {

	}

	public PurchaseListener listener = null;
}
