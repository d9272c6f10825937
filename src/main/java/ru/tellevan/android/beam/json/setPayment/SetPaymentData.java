/*
 * Holds the values that SetPaymentTask sends in one setPayment request. getSetPaymentData collects
 * them from the given Context: the DEF number from BeamPreferenceManager, the BeamJSON URL and
 * product id, and the token from BeamJSONToken. The constructor takes the same values already
 * prepared.
 */
package ru.tellevan.android.beam.json.setPayment;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.json.NumberType;
import ru.tellevan.android.beam.utl.Base64;

public class SetPaymentData {
	
	private final String def;
	/**
	 * getAmount and getPlatform return these fixed strings as they stand, and no constructor
	 * argument can change them.
	 */
	private final String AMOUNT = "AMOUNT";
	private final String jsonUrl;
	private final String PLATFORM = "googleplay";
	private final String  receiptData;
	/**
	 * SetPaymentTask sends productId as the JSON-RPC id field, not as one of the params.
	 */
	private final int productId;
	private final String  sku;
	private final String  token;
	
	public SetPaymentData(String def, String jsonUrl, String receiptData, int productId, String sku, String token){
		this.def = def;
		this.jsonUrl = jsonUrl;
		this.receiptData = receiptData;
		this.productId = productId;
		this.sku = sku;
		this.token = token;
	}
	
	public static SetPaymentData getSetPaymentData(Context cont, String receiptData, String sku){
		String def = BeamPreferenceManager.getUserNumber(cont, NumberType.DEF);
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		String signature;
		try {
			// The receipt is stored Base64-encoded from its UTF-8 bytes, so getReceiptData returns
			// the encoded form. If the charset is rejected, the trace is printed and an empty
			// string is sent instead.
			signature = Base64.encode(receiptData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			signature = "";
			e.printStackTrace();
		}
		
		String token = BeamJSONToken.getToken(cont);
		int productId = BeamJSON.getProductId(cont);
		
		return new SetPaymentData(def, jsonUrl, signature, productId, sku, token);
	}

	public String getSKU() {
		return sku;
	}
	
	public String getDef() {
		return def;
	}

	public String getAmount() {
		return AMOUNT;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public String getPlatform() {
		return PLATFORM;
	}

	public String getReceiptData() {
		return receiptData;
	}

	public int getProductId() {
		return productId;
	}

	public String getToken() {
		return token;
	}
}
