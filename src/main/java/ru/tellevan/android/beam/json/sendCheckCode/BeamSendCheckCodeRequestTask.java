/*
 * Sends the sendCheckCode JSON-RPC call in the background and yields either a
 * BeamSendCheckCodeResponse or a list of parser errors. It follows the same path as the
 * registration task: it builds the request from BeamSendCheckCodeData, posts it with a new client
 * from MttHttpClient, parses the body into a JSONObject and runs the validator from
 * getBeamConfrimationParserValidator. The Operation and data are handed to SimpleAsyncTask
 * together with the callback.
 */
package ru.tellevan.android.beam.json.sendCheckCode;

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

public class BeamSendCheckCodeRequestTask
		extends
		SimpleAsyncTask<Either<BeamSendCheckCodeResponse, List<JSONParserError>>, BeamSendCheckCodeData> {

	public BeamSendCheckCodeRequestTask(
			final SimpleAsyncTaskCallback<Either<BeamSendCheckCodeResponse, List<JSONParserError>>> aCallback,
			final BeamSendCheckCodeData data) {

		super(
				aCallback,
				new Operation<Either<BeamSendCheckCodeResponse, List<JSONParserError>>, BeamSendCheckCodeData>() {
					@Override
					public Either<BeamSendCheckCodeResponse, List<JSONParserError>> calculate(
							BeamSendCheckCodeData data) {
						HttpClient httpClient = MttHttpClient.getNewHttpClient();
						
						HttpPost request = new HttpPost(data.getJsonUrl());
						request.addHeader("Content-Type", "application/json");

						// create jsonRPC request
						JSONArray param = new JSONArray();
						param.put(data.getPhoneNoPlus());

						JSONObject jsonReq = new JSONObject();

						try {
							jsonReq.put("method", "sendCheckCode");
							// As in registration, the product id is sent as the JSON-RPC id.
							jsonReq.put("id", data.getProductId());
							jsonReq.put("params", param);
							jsonReq.put("jsonrpc", "2.0");

							String requestBody = jsonReq.toString();
							// The serialized envelope, e.g.
							// {"method":"sendCheckCode","id":N,"params":["phone"],"jsonrpc":"2.0"},
							// becomes the POST body.
							StringEntity params = new StringEntity(requestBody);
							request.setEntity(params);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Remains null when execution, body reading or JSON parsing throws; each
						// failure is only printed, so control still reaches the validator.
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

						Either<BeamSendCheckCodeResponse, List<JSONParserError>> registrationResponse = getBeamConfrimationParserValidator()
								.parseValidateObject(resp);
						return registrationResponse;
					}
				}, data);
	}

	/**
	 * Uses the same BASIC_CHECK. A reply without an error response becomes data 1, a constant
	 * success marker not taken from the reply; an error response leaves data null.
	 */
	private static JSONParserValidator<BeamSendCheckCodeResponse> getBeamConfrimationParserValidator() {
		JSONValidatorCheck[] checks = { BeamJSONError.BASIC_CHECK };
		Operation<BeamSendCheckCodeResponse, JSONObject> parser = new Operation<BeamSendCheckCodeResponse, JSONObject>() {
			@Override
			public BeamSendCheckCodeResponse calculate(JSONObject data) {

				BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
				return error == null ? new BeamSendCheckCodeResponse(1, null)
						: new BeamSendCheckCodeResponse(null, error);
			}
		};
		return new JSONParserValidator<BeamSendCheckCodeResponse>(checks, parser);
	}

}
