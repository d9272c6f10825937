/*
 * Sends the registerCustomer JSON-RPC call in the background and turns the reply into a
 * BeamRegistrationResponse or a list of parser errors. The constructor passes the callback, an
 * Operation and the data to SimpleAsyncTask. The Operation builds the request from
 * BeamRegistrationData, posts it with a fresh client from MttHttpClient, parses the body and hands
 * it to the validator from getBeamConfrimationParserValidator. Calls share no state: each run
 * creates its own client and validator.
 */
package ru.tellevan.android.beam.json.registerCustomer;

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
import ru.tellevan.android.beam.SimpleAsyncTask;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.json.BeamJSONError;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.JSONParserValidator;
import ru.tellevan.android.beam.json.JSONValidatorCheck;
import ru.tellevan.android.beam.json.MttHttpClient;

public class BeamRegistrationRequestTask
		extends
		SimpleAsyncTask<Either<BeamRegistrationResponse, List<JSONParserError>>, BeamRegistrationData> {

	public BeamRegistrationRequestTask(
			final SimpleAsyncTaskCallback<Either<BeamRegistrationResponse, List<JSONParserError>>> aCallback,
			final BeamRegistrationData data) {
		super(
				aCallback,
				new Operation<Either<BeamRegistrationResponse, List<JSONParserError>>, BeamRegistrationData>() {
					@Override
					public Either<BeamRegistrationResponse, List<JSONParserError>> calculate(
							BeamRegistrationData data) {
						HttpClient httpClient = MttHttpClient.getNewHttpClient();
						HttpPost request = new HttpPost(data.getJsonUrl());
						request.addHeader("Content-Type", "application/json");

						// create jsonRPC request
						JSONArray param = new JSONArray();
						param.put(data.getPhoneNoPlus());
						param.put(data.getEmail());
						param.put(data.getCountryANSI());
						param.put(data.getCurrency());
						param.put(data.getCode());
						JSONObject additionalInfo = new JSONObject();
						// A failed put is only printed, and the object is still appended with
						// whatever entries were added before it.
						try {
							additionalInfo.put("registration_platform",
									data.getRegPlatform());
							additionalInfo.put("platform_version",
									data.getRegVersion());
							additionalInfo.put("vendor", data.getVendor());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						param.put(additionalInfo);

						JSONObject jsonReq = new JSONObject();

						try {
							jsonReq.put("method", "registerCustomer");
							// The JSON-RPC id carries the product id rather than a per-request
							// counter.
							jsonReq.put("id", data.getProductId());
							jsonReq.put("params", param);
							jsonReq.put("jsonrpc", "2.0");

							String requestBody = jsonReq.toString();
							StringEntity params = new StringEntity(requestBody);
							request.setEntity(params);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Stays null if the call, reading the body or parsing JSON throws, since
						// each exception is only printed; the validator then receives null.
						JSONObject resp = null;
						try {
							HttpResponse response = httpClient.execute(request);

							String result = EntityUtils.toString(response
									.getEntity());
							resp = new JSONObject(result);


						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Either<BeamRegistrationResponse, List<JSONParserError>> registrationResponse = getBeamConfrimationParserValidator(
								data.getCode()).parseValidateObject(resp);

						return registrationResponse;

					}
				}, data);

	}

	/**
	 * Checks the reply with BeamJSONError.BASIC_CHECK and then maps it. When
	 * BeamJSONErrorResponse.getErrorResponse returns null, the response data is the code that was
	 * submitted, not a value read from the reply. Otherwise data is null and the error is kept.
	 */
	private static JSONParserValidator<BeamRegistrationResponse> getBeamConfrimationParserValidator(
			final String code) {
		JSONValidatorCheck[] checks = { BeamJSONError.BASIC_CHECK };
		Operation<BeamRegistrationResponse, JSONObject> parser = new Operation<BeamRegistrationResponse, JSONObject>() {
			@Override
			public BeamRegistrationResponse calculate(JSONObject data) {

				BeamJSONErrorResponse error = BeamJSONErrorResponse
						.getErrorResponse(data);
				return error == null ? new BeamRegistrationResponse(code, null)
						: new BeamRegistrationResponse(null, error);
			}
		};
		return new JSONParserValidator<BeamRegistrationResponse>(checks, parser);
	}

}
