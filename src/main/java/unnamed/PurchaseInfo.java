/*
 * Immutable holder for one purchase's store fields, built by Purchase.getPurchaseInfo; each field
 * is final, set once in the constructor and read through a getter.
 */
package unnamed;

/**
 * A purchase's state and signed data, sent to the game server by
 * SendGooglePurchaseStateChangedRequest.
 */
public class PurchaseInfo {

	/**
	 * Purchase reads this from the purchase JSON with optInt, so it is 0 when the key is absent.
	 */
	private final int purchaseState;
	private final String productId;
	private final String orderId;
	private final long purchaseTime;
	private final String developerPayload;
	/**
	 * Purchase fills this with the raw purchase JSON string, unparsed, which goes to the server
	 * together with the signature.
	 */
	private final String signedData;
	private final String signature;

	public PurchaseInfo(int purchaseState, String productId, String orderId, long purchaseTime, String developerPayload, String signedData, String signature) {
		this.purchaseState = purchaseState;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.signedData = signedData;
		this.signature = signature;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignedData() {
		return signedData;
	}

	public String getSignature() {
		return signature;
	}
}
