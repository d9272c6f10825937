/*
 * Runs an "updateEmail" JSON-RPC 2.0 call on a background task and hands the callback either a
 * parsed response or a list of parser errors. It posts a request built from BeamUpdateEmailData,
 * reads the reply body into a JSONObject, logs it and passes it to the validator from
 * getUpdateParserValidator. The validator applies the basic error check, then yields either a
 * success that echoes the requested e-mail or an error response.
 */
package ru.tellevan.android.beam.json.updateEmail;

import android.util.Log;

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

public class BeamUpdateEmailTask
	extends SimpleAsyncTask<Either<BeamUpdateEmailResponse, List<JSONParserError>>,
		BeamUpdateEmailData> {
	
	public BeamUpdateEmailTask(final SimpleAsyncTaskCallback<Either<BeamUpdateEmailResponse,
		List<JSONParserError>>> callback, final BeamUpdateEmailData data) {
		super(callback, new Operation<Either<BeamUpdateEmailResponse, List<JSONParserError>>,
			BeamUpdateEmailData>() {
			
			@Override
			public Either<BeamUpdateEmailResponse, List<JSONParserError>> calculate(
				final BeamUpdateEmailData data) {
				
				final HttpClient httpClient = MttHttpClient.getNewHttpClient();
				
				HttpPost request = new HttpPost(data.getJsonUrl());
				request.addHeader("Content-Type", "application/json");
				
				// Positional params: phone, e-mail, token, in that order.
				JSONArray param = new JSONArray();
				
				param.put(data.getPhoneNoPlus());
				param.put(data.getEmail());
				param.put(data.getToken());
				
				JSONObject jsonReq = new JSONObject();
				
				try {
					jsonReq.put("method", "updateEmail");
					jsonReq.put("id", data.getProductId());
					jsonReq.put("params", param);
					jsonReq.put("jsonrpc", "2.0");
					
					String requestBody = jsonReq.toString();
					request.setEntity(new StringEntity(requestBody));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				// Remains null when sending, reading or parsing fails; those exceptions are only
				// printed, and the null still reaches the validator.
				JSONObject resp = null;
				try {
					HttpResponse response = httpClient.execute(request);
					String requestBody = EntityUtils.toString(response.getEntity());
					
					resp = new JSONObject(requestBody);
					// Logs the reply at debug level, indented six spaces per nesting level; a
					// JSONException from this call lands in the same catch.
					Log.d("CRI", resp.toString(6));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Either<BeamUpdateEmailResponse, List<JSONParserError>> registrationResponse =
					getUpdateParserValidator(data.getEmail()).parseValidateObject(resp);

				return registrationResponse;
			}
		}, data);
	}

	/**
	 * The e-mail is captured so that a successful reply reports the address that was sent, not a
	 * value read from the reply.
	 */
	private static JSONParserValidator<BeamUpdateEmailResponse> getUpdateParserValidator(
		final String email) {
		
		JSONValidatorCheck[] checks = new JSONValidatorCheck[] {
			BeamJSONError.BASIC_CHECK
		};
		
		Operation<BeamUpdateEmailResponse, JSONObject> parser =
			new Operation<BeamUpdateEmailResponse, JSONObject>() {

			@Override
			public BeamUpdateEmailResponse calculate(final JSONObject data) {
				// Success is decided solely by getErrorResponse returning null.
				BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);

				return error == null ?
					new BeamUpdateEmailResponse(email, null):
					new BeamUpdateEmailResponse(null, error);
			}
		};
		
		return new JSONParserValidator<BeamUpdateEmailResponse>(checks, parser);
	}
}
