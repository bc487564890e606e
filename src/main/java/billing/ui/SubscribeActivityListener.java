/*
 * Connects PurchaseVerifier to a SubscribeActivity, whose productId, price, context and result
 * fields the verifier reads or sets.
 */
package billing.ui;

import billing.purchase.PurchaseHolder;

import com.cs.bd.subscribe.officialstyle.activity.SubscribeActivity;

/**
 * 把订单结果交给订阅界面的监听器
 */
public class SubscribeActivityListener implements PurchaseHolder.PurchaseListener {
	public SubscribeActivity activity;
}
