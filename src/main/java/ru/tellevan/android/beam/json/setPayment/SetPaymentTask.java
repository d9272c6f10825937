/*
 * Posts a purchase receipt as a JSON-RPC 2.0 setPayment call and turns the reply into an Either of
 * SetPaymentResponse or parser errors. The constructor gives GuaranteedTask an Operation that
 * builds the client, the body and the request anew on every attempt, all from the same
 * SetPaymentData. Each reply passes through a JSONParserValidator that runs
 * BeamJSONError.BASIC_CHECK before the parser reads result.success.
 */
package ru.tellevan.android.beam.json.setPayment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.json.BeamJSONError;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.JSONParserValidator;
import ru.tellevan.android.beam.json.JSONValidatorCheck;
import ru.tellevan.android.beam.json.MttHttpClient;

/**
 * Uses a 2000 ms initial wait and a 600000 ms maximum. That gives 9 attempts, sleeping 0, 2, 4 ...
 * 256 s before each, then 512 s for the last answer, 1022 s in all.
 */
public class SetPaymentTask extends GuaranteedTask<SetPaymentResponse, SetPaymentData> {

	public SetPaymentTask(SimpleAsyncTaskCallback<Either<SetPaymentResponse, List<JSONParserError>>> callback,
			SetPaymentData data) {
		super(callback,
			new Operation<Either<SetPaymentResponse, List<JSONParserError>>, SetPaymentData>() {
				
				@Override
				public Either<SetPaymentResponse, List<JSONParserError>> calculate(SetPaymentData data) {
					HttpClient httpClient = MttHttpClient.getNewHttpClient();
					HttpPost request = new HttpPost(data.getJsonUrl());
					request.addHeader("Content-Type", "application/json");
					// The params are positional: def, the amount constant, the encoded receipt,
					// the platform and the token, in that order. Reordering the puts changes which
					// value lands in each slot.
					JSONArray param = new JSONArray();
					param.put(data.getDef());
					param.put(data.getAmount());
					param.put(data.getReceiptData());
					param.put(data.getPlatform());
					param.put(data.getToken());
					JSONObject jsonReq = new JSONObject();
					// If building the body throws, the exception is only printed and the POST goes
					// out without an entity.
					try {
						jsonReq.put("method", "setPayment");
						jsonReq.put("id", data.getProductId());
						jsonReq.put("params", param);
						jsonReq.put("jsonrpc", "2.0");
						String dataString = jsonReq.toString();
						request.setEntity(new StringEntity(dataString)); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpResponse response;
					JSONObject resp = null;
					// A network or JSON failure leaves resp null, and it is still passed to the
					// validator. The first error's type in the result then decides whether
					// GuaranteedTask retries (type 0) or delivers the result.
					try {
						response = httpClient.execute(request);
						String responseString = EntityUtils.toString(response.getEntity()); 
						resp = new JSONObject(responseString);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Either<SetPaymentResponse, List<JSONParserError>> registrationResponse = getBeamConfrimationParserValidator(data.getSKU()).parseValidateObject(resp);
					return registrationResponse;
				}
			},
		data, 2000, 600000);
	} 

	/**
	 * The sku is captured so that a successful reply can carry it back to the callback. If
	 * BeamJSONErrorResponse finds an error, the response has null data and only the error set.
	 */
	private static JSONParserValidator<SetPaymentResponse> getBeamConfrimationParserValidator(final String sku) {
		JSONValidatorCheck[] checks = new JSONValidatorCheck[] { BeamJSONError.BASIC_CHECK };
		Operation<SetPaymentResponse, JSONObject> parser = new Operation<SetPaymentResponse, JSONObject>() {
			@Override
			public SetPaymentResponse calculate(JSONObject data) {
				BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
				SetPaymentResponse codeResponse = null;
				if(error == null) {
					boolean success = false;
					try {
						// For example, "1" gives true. "0", a missing result or success field, or
						// any JSONException all give false.
						if(data.getJSONObject("result").getString("success").equalsIgnoreCase("1")) {
							success = true;
						} else {
							success = false;
						}
					} catch (JSONException e) {
						success = false;
						e.printStackTrace();
					}
					codeResponse = new SetPaymentResponse(new Tuple<Boolean, String>(success, sku), error);
				} else {
					codeResponse = new SetPaymentResponse(null, error);
				}
				return codeResponse;
			}
			
		};
		return new JSONParserValidator<SetPaymentResponse>(checks, parser);
	}

}
