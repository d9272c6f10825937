/*
 * Immutable bundle of the inputs for one update-number call: the endpoint URL, the phone number,
 * its NumberType, the token and the product id, all read by the task when it builds the request.
 */
package ru.tellevan.android.beam.json.updateANumber;

import ru.tellevan.android.beam.json.NumberType;

public class BeamUpdateANumberData {
	
	private final String jsonUrl;
	private final String phoneNoPlus;
	private final NumberType type;
	private final String token;
	/**
	 * Sent as the JSON-RPC "id" of the request.
	 */
	private final int productId;
	
	public BeamUpdateANumberData(final String jsonUrl, final String phoneNoPlus,
		final NumberType type, final String token, final int productId) {
		this.jsonUrl = jsonUrl;
		this.phoneNoPlus = phoneNoPlus;
		this.type = type;
		this.token = token;
		this.productId = productId;
	}
	
	public String getJsonUrl() {
		return jsonUrl;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}
	
	public NumberType getType() {
		return type;
	}
	
	public String getToken() {
		return token;
	}

	public int getProductId() {
		return productId;
	}
}
