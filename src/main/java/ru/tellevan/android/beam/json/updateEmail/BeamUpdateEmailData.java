/*
 * Immutable bundle of the inputs for one update-email call: the endpoint URL, phone number, e-mail
 * address, token and product id, read by BeamUpdateEmailTask when it builds the request.
 */
package ru.tellevan.android.beam.json.updateEmail;

public class BeamUpdateEmailData {
	
	private final String jsonUrl;
	private final String phoneNoPlus;
	private final String eMail;
	private final String token;
	/**
	 * Sent as the JSON-RPC "id" of the request.
	 */
	private final int productId;
	
	public BeamUpdateEmailData(
		final String jsonUrl, final String phoneNoPlus, final String eMail,
		final String token, final int productId) {
		this.jsonUrl = jsonUrl;
		this.phoneNoPlus = phoneNoPlus;
		this.eMail = eMail;
		this.token = token;
		this.productId = productId;
	}
	
	public String getJsonUrl() {
		return jsonUrl;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}
	
	public String getEmail() {
		return eMail;
	}
	
	public String getToken() {
		return token;
	}

	public int getProductId() {
		return productId;
	}
}
