/*
 * Sends a JSON-RPC 2.0 "getAccountBalance" POST with the phone number and token, and yields either
 * a JSONBalanceResponse or a list of parser errors. The constructor passes SimpleAsyncTask an
 * anonymous operation that builds the request, executes it and parses the body into a JSONObject,
 * which stays null on any failure. The operation hands that object to a freshly built validator
 * that applies only BeamJSONError.BASIC_CHECK before parsing. The parser never returns null;
 * failures and server errors both turn into an empty balance.
 */
package ru.tellevan.android.beam.json.getAccountBalance;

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
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;

public class GetAccountBalanceTask
		extends
		SimpleAsyncTask<Either<JSONBalanceResponse, List<JSONParserError>>, GetAccountBalanceData> {

	public GetAccountBalanceTask(
			SimpleAsyncTaskCallback<Either<JSONBalanceResponse, List<JSONParserError>>> callback,
			GetAccountBalanceData param) {
		// The operation is created anew for each task, but it reads only its calculate argument,
		// not the constructor's param.
		super(
				callback,
				new Operation<Either<JSONBalanceResponse, List<JSONParserError>>, GetAccountBalanceData>() {
					@Override
					public Either<JSONBalanceResponse, List<JSONParserError>> calculate(
							GetAccountBalanceData param) {

						HttpClient httpClient = MttHttpClient
								.getNewHttpClient();
						HttpPost request = new HttpPost(param.getJsonUrl());
						request.addHeader("Content-Type", "application/json");

						// Positional params array, in the order phone number then token; a null
						// token is put as given.
						JSONArray param1 = new JSONArray();
						param1.put(param.getPhoneNoPlus());
						param1.put(param.getToken());

						JSONObject jsonReq = new JSONObject();
						String requestBody;

						try {
							jsonReq.put("method", "getAccountBalance");
							// The request id is the product id.
							jsonReq.put("id", param.getProductId());
							jsonReq.put("params", param1);
							jsonReq.put("jsonrpc", "2.0");
							requestBody = jsonReq.toString();
							// If building the body throws, the exception is only printed and the
							// request still goes out without an entity.
							request.setEntity(new StringEntity(requestBody));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Null after a transport failure or a non-object body; it is passed on
						// unchanged to the validator.
						JSONObject resp = null;
						try {
							HttpResponse response = httpClient.execute(request);
							String respStr = EntityUtils.toString(response
									.getEntity());
							resp = new JSONObject(respStr);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return getUpdateParserValidator().parseValidateObject(
								resp);
					}
				}, param);
	}

	private static JSONParserValidator<JSONBalanceResponse> getUpdateParserValidator() {
		// With no shape check, missing balance fields are handled inside the parser instead of
		// being reported as a JSONParserError.
		JSONValidatorCheck[] checks = new JSONValidatorCheck[] { BeamJSONError.BASIC_CHECK };

		Operation<JSONBalanceResponse, JSONObject> parser = new Operation<JSONBalanceResponse, JSONObject>() {
			@Override
			public JSONBalanceResponse calculate(JSONObject object) {
				JSONBalanceResponse result;

				BeamJSONErrorResponse errorResponse = BeamJSONErrorResponse
						.getErrorResponse(object);
				boolean isServerError = errorResponse != null;
				// A reply without a server error is read for "balance" and "currency" under
				// "result".
				if (!isServerError) {

					String balance;
					String currency;
					try {
						JSONObject resultJSON = object.getJSONObject("result");
						balance = resultJSON.getString("balance");
						currency = resultJSON.getString("currency");
					} catch (JSONException e) {
						// Both fields are reset here, so when "currency" is missing a balance
						// already read is discarded too, e.g. {"balance":"10"} yields ("", "").
						balance = "";
						currency = "";
						e.printStackTrace();
					}
					result = new JSONBalanceResponse(balance, currency);
				} else {
					// A server error also becomes ("", ""), which JSONBalanceResponse.isEmpty
					// reports as empty, so the error details are not kept.
					result = new JSONBalanceResponse("", "");
				}
				return result;
			}
		};

		return new JSONParserValidator<JSONBalanceResponse>(checks, parser);
	}

}
