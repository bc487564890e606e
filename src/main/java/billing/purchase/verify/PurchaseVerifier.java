/*
 * Checks purchase signatures against an RSA public key and routes billing results. b receives a
 * response code and purchases; on OK it calls verifyPurchases, which runs each purchase through
 * verifyPurchase into the shared verifiedPurchases list and wraps the ones that survive as
 * VerifiedPurchase. The outcome goes to the listener's activity when a listener is set, otherwise
 * to callback. publicKey must be set before b runs for any filtering to happen; with no key every
 * non-null purchase passes.
 */
package billing.purchase.verify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import c.a.a.a.d_2;

import com.cs.bd.subscribe.officialstyle.activity.SubscribeActivity;

import billing.BillingResponse;
import billing.purchase.Purchase;
import billing.purchase.PurchaseHolder;
import billing.result.ResultWrapper;
import billing.ui.SubscribeActivityListener;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单验证类
 */
public class PurchaseVerifier extends PurchaseHolder implements d_2 {
	public String publicKey; // Base64 编码的 RSA 公钥，用于校验订单签名
	/**
	 * Used only on an OK response when listener is null.
	 */
	public PurchaseVerifyCallback callback;
	/**
	 * Scratch list shared by verifyPurchases and verifyPurchase: the first clears it under the
	 * object lock, and the second appends each accepted purchase.
	 */
	public List<c.a.a.a.c_2> verifiedPurchases = new ArrayList<>();

	/**
	 * Appends purchase to verifiedPurchases only if the check passes. A rejected purchase is
	 * dropped without any signal, because the method returns nothing.
	 */
	public final void verifyPurchase(c.a.a.a.c_2 purchase) {
		String signedData = purchase.a_4;
		String signature = purchase.b;

		// 未设置公钥时不校验签名，直接接受订单
		boolean verified = true;
		if (!TextUtils.isEmpty(this.publicKey)) {
			verified = false;
			String key = this.publicKey;
			// If the data, key or signature is empty, verified stays false and the purchase is
			// rejected.
			if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(signature)) {
				PublicKey localPublicKey;
				try {
					// A key that is not valid Base64 or not an X.509 RSA key throws an unchecked
					// exception out of verifyPurchase and verifyPurchases, instead of rejecting
					// only this purchase.
					byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					localPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException(e);
				} catch (InvalidKeySpecException e) {
					throw new IllegalArgumentException(e);
				}
				byte[] signatureBytes = null;
				try {
					signatureBytes = Base64.decode(signature, Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					// 签名不是合法的 Base64，视为无效
				}
				if (signatureBytes != null) {
					try {
						// SHA1withRSA over a_4's bytes in the platform default charset; this
						// result is the only way verified can become true once a key is set.
						Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
						signatureAlgorithm.initVerify(localPublicKey);
						signatureAlgorithm.update(signedData.getBytes());
						verified = signatureAlgorithm.verify(signatureBytes);
					} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
						// 校验出错，视为无效
					}
				}
			}
		}

		if (!verified) {
			String message = "Got a purchase: " + purchase + "; but signature is bad. Skipping...";
			return;
		}

		String message = "Got a verified purchase: " + purchase;
		this.verifiedPurchases.add(purchase);
	}

	/**
	 * 谷歌支付的订阅回调函数
	 */
	@Override
	public void b(int responseCode, List<c.a.a.a.c_2> purchases) {
		/*
		 * 返回码 response codes OK:成功 USER_CANCELED:用户按了返回或者取消订阅付费对话框 SERVICE_UNAVAILABLE:网络连接中断
		 * BILLING_UNAVAILABLE:该类型的API不支持 ITEM_UNAVAILABLE:要购买的商品不存在（还没发布？） DEVELOPER_ERROR:API
		 * action中无效参数
		 * 
		 * ERROR:支持过程中发生致命错误 ITEM_ALREADY_OWNED:失败，商品已经购买过了 ITEM_NOT_OWNED:失败，商品还没有购买
		 */
		if (responseCode == BillingResponse.OK.codeValue) {
			// Verification runs before the listener check, so the result is computed for both the
			// listener path and the callback path.
			List<Purchase> verifiedPurchase = this.verifyPurchases(purchases);
			// Always OK here, because responseCode was just compared with OK's code.
			BillingResponse responseCodeWrapper = BillingResponse.getFromBillingResponse(responseCode);
			if (this.listener != null) {
				// Assumes any listener set on this holder is a SubscribeActivityListener; any
				// other PurchaseListener type throws ClassCastException.
				SubscribeActivityListener l = (SubscribeActivityListener) this.listener;
				// The result is stored on the activity before matching products, so it is set even
				// if no purchase matches.
				l.activity.result = new ResultWrapper(responseCodeWrapper);

				// 判断支付结果；有监听器时此处总以 NullPointerException 结束
				if (responseCodeWrapper.equals(BillingResponse.OK)) {
					if (verifiedPurchase != null) {
						for (Purchase purchase : verifiedPurchase) {
							// The activity's productId must be non-null, since equals is called on
							// it.
							if (l.activity.productId.equals(purchase.getProductId())) {
								SubscribeActivity activity = l.activity;
								String productId = activity.productId;
								if (activity.result != null) {
									purchase.getProductId();
									purchase.getOrderId();
									String price = l.activity.price;
									throw null;
								}
								throw null;
							}
						}
					}
					throw null;
				} else {
					Context context = l.activity.context;
					String.valueOf(responseCodeWrapper.codeValue);
					throw null;
				}
			} // if
			else {
				if (this.callback != null) {
					// verifiedPurchase is null only when purchases was null and no key is set;
					// when nothing survives verification, an empty list is passed instead.
					this.callback.onPurchasesVerified(verifiedPurchase);
				}
			}
		} else if (responseCode == BillingResponse.USER_CANCELED.codeValue) {
			if (this.listener != null) {
				SubscribeActivityListener l = (SubscribeActivityListener) this.listener;
				// r is always USER_CANCELED here, so the OK branch below is never taken.
				BillingResponse r = BillingResponse.getFromBillingResponse(responseCode);
				l.activity.result = new ResultWrapper(r);
				if (r.equals(BillingResponse.OK)) {
					throw null;
				} else {
					Context context = l.activity.context;
					String.valueOf(r.codeValue);
					throw null;
				}
			}
		} else {
			if (this.listener != null) {
				SubscribeActivityListener l = (SubscribeActivityListener) this.listener;
				// responseCode is neither 0 nor 1 here, so r is never OK; unmapped codes give
				// UNKNOWN_BILLING_RESPONSE.
				BillingResponse r = BillingResponse.getFromBillingResponse(responseCode);
				l.activity.result = new ResultWrapper(r);
				if (r.equals(BillingResponse.OK)) {
					throw null;
				} else {
					Context context = l.activity.context;
					String.valueOf(r.codeValue);
					throw null;
				}
			}
		}
	}

	/**
	 * With a non-empty publicKey, the result holds only purchases that pass verifyPurchase;
	 * without one, every non-null input passes. For example, three purchases with one bad
	 * signature give two VerifiedPurchase objects with a key, or three without; null input without
	 * a key returns null.
	 */
	public final List<Purchase> verifyPurchases(List<c.a.a.a.c_2> purchases) {
		// Holding the lock on this keeps one call from clearing verifiedPurchases while another
		// call is filling or copying it.
		synchronized (this) {
			if (this.publicKey != null && !TextUtils.isEmpty(this.publicKey)) {
				// 只有设置了公钥才校验签名，否则原样返回所有订单
				this.verifiedPurchases.clear();
				if (purchases != null && purchases.size() > 0)
					for (c.a.a.a.c_2 purchase : purchases) {
						this.verifyPurchase(purchase);
					}
				// After this reassignment purchases is never null when a key is set, so null is
				// returned only on the no-key path.
				purchases = this.verifiedPurchases;
			}
			if (purchases == null)
				return null;

			List<Purchase> verifiedPurchase = new ArrayList<Purchase>();
			// Defensive programming against concurrency issues
			ArrayList<c.a.a.a.c_2> purchasesCopy = new ArrayList<c.a.a.a.c_2>();
			purchasesCopy.addAll(purchases);

			for (c.a.a.a.c_2 purchase : purchasesCopy) {
				// Null entries are skipped here; with a key set they never get this far, because
				// verifyPurchase reads purchase.a_4 first and throws on null.
				if (purchase != null) {
					verifiedPurchase.add(new VerifiedPurchase(purchase));
				}
			}
			return verifiedPurchase;
		}

	}
}
