// Stand-in for the Google Play billing helper's purchase: the store's JSON and its signature.
package util;

public class Purchase {
	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
