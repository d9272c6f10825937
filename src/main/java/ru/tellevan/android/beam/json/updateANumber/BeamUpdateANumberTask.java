/*
 * Runs an "updateANumber" JSON-RPC 2.0 call on a background task and hands the callback either a
 * parsed response or a list of parser errors. The operation posts a request built from
 * BeamUpdateANumberData, reads the reply body into a JSONObject and passes it to the validator
 * built by getUpdateParserValidator. That validator runs the basic error check and then turns the
 * reply into either a success that echoes the requested NumberType or an error response.
 */
package ru.tellevan.android.beam.json.updateANumber;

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
import ru.tellevan.android.beam.json.NumberType;

public class BeamUpdateANumberTask
	extends SimpleAsyncTask<Either<BeamUpdateANumberResponse, List<JSONParserError>>,
		BeamUpdateANumberData> {
	
	public BeamUpdateANumberTask(final SimpleAsyncTaskCallback<Either<BeamUpdateANumberResponse,
		List<JSONParserError>>> callback, final BeamUpdateANumberData data) {
		super(callback, new Operation<Either<BeamUpdateANumberResponse, List<JSONParserError>>,
			BeamUpdateANumberData>() {
			
			@Override
			public Either<BeamUpdateANumberResponse, List<JSONParserError>> calculate(
				final BeamUpdateANumberData data) {
				
				final HttpClient httpClient = MttHttpClient.getNewHttpClient();
				
				HttpPost request = new HttpPost(data.getJsonUrl());
				request.addHeader("Content-Type", "application/json");
				
				// Params are positional, so the order here (phone, type string, token) is the
				// order the server receives them in.
				JSONArray param = new JSONArray();
				
				param.put(data.getPhoneNoPlus());
				param.put(data.getType().getTypeString());
				param.put(data.getToken());
				
				JSONObject jsonReq = new JSONObject();
				
				// For example, phone "79001234567", type string "x", token "t" and product 5 give
				// {"method":"updateANumber","id":5,"params":["79001234567","x","t"],"jsonrpc":"2.0"},
				// with keys possibly in another order.
				try {
					jsonReq.put("method", "updateANumber");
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
				
				
				// Stays null if sending, reading or parsing throws; those exceptions are only
				// printed, and the null is still passed on to the validator.
				JSONObject resp = null;
				try {
					HttpResponse response = httpClient.execute(request);
					String requestBody = EntityUtils.toString(response.getEntity());
					
					resp = new JSONObject(requestBody);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Either<BeamUpdateANumberResponse, List<JSONParserError>> registrationResponse =
					getUpdateParserValidator(data.getType()).parseValidateObject(resp);

				return registrationResponse;
			}
		}, data);
	}

	/**
	 * The type is captured so that a successful reply reports the NumberType that was requested
	 * rather than anything read from the reply.
	 */
	private static JSONParserValidator<BeamUpdateANumberResponse> getUpdateParserValidator(
		final NumberType type) {
		
		JSONValidatorCheck[] checks = new JSONValidatorCheck[] {
			BeamJSONError.BASIC_CHECK
		};
		
		Operation<BeamUpdateANumberResponse, JSONObject> parser =
			new Operation<BeamUpdateANumberResponse, JSONObject>() {
			
			@Override
			public BeamUpdateANumberResponse calculate(final JSONObject data) {
				// A null error response is taken as success.
				BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);

				return error == null ?
					new BeamUpdateANumberResponse(type, null):
					new BeamUpdateANumberResponse(null, error);
			}
		};
		
		return new JSONParserValidator<BeamUpdateANumberResponse>(checks, parser);
	}
}
