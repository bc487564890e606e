/*
 * Mutable holder for one purchase's time, order and product ids, token, signature and payload; the
 * no-arg constructor leaves every field null, including the boxed purchaseTime.
 */
package billing.model;

public class PurchaseRecord {
	public Long 	purchaseTime;
	public String 	orderId;
	public String 	productId;
	public String 	token;
	public String 	signature;	//签名
	public String 	developerPayload;


	public PurchaseRecord(Long purchaseTime, String orderId, String productId, String token, String signature, String developerPayload) {
		this.purchaseTime = purchaseTime;
		this.orderId = orderId;
		this.productId = productId;
		this.token = token;
		this.signature = signature;
		this.developerPayload = developerPayload;
	}

	public PurchaseRecord() {
	}

}
