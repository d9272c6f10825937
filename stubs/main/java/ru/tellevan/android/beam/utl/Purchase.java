// Stand-in for Google Play in-app billing (Purchase).
package ru.tellevan.android.beam.utl;

/**
 * Stand-in for Google Play in-app billing (see IabHelper): one purchase, its item type, SKU, the
 * order as JSON and its signature.
 */
public class Purchase {
	private final String itemType;
	private final String sku;
	private final String originalJson;
	private final String signature;

	Purchase(String itemType, String sku, String originalJson, String signature) {
		this.itemType = itemType;
		this.sku = sku;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * The order JSON follows the item type, e.g. Purchase(inapp):{"productId":...}.
	 */
	@Override
	public String toString() {
		return "Purchase(" + itemType + "):" + originalJson;
	}
}
