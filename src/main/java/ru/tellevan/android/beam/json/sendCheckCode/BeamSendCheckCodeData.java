/*
 * Fixed inputs for the sendCheckCode call: the phone number, sent as the only JSON-RPC parameter;
 * the endpoint URL; and the product id, sent as the request id.
 */
package ru.tellevan.android.beam.json.sendCheckCode;

public class BeamSendCheckCodeData {

	private final String phoneNoPlus;
	private final String jsonUrl;
	private final int productId;

	public BeamSendCheckCodeData(String phoneNoPlus, String jsonUrl,
			int productId) {
		super();
		this.phoneNoPlus = phoneNoPlus;
		this.jsonUrl = jsonUrl;
		this.productId = productId;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}
	
	public String getJsonUrl() {
		return jsonUrl;
	}

	public int getProductId() {
		return productId;
	}

}
