/*
 * Sends a JSON-RPC 2.0 "getMyAccountData" POST carrying the phone number and code, and turns the
 * reply into either an AccountDataResponse or a list of parser errors. The static operation is
 * handed to SimpleAsyncTask together with the request data. Its calculate method builds and
 * executes the request, parses the body into a JSONObject (left null on any failure) and passes it
 * to a validator built fresh on each call. That validator applies BeamJSONError.BASIC_CHECK, then
 * a check on the shape of "result", and then the parser.
 */
package ru.tellevan.android.beam.json.accountdata;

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

public class AccountDataRequestTask
		extends
		SimpleAsyncTask<Either<AccountDataResponse, List<JSONParserError>>, AccountDataRequestData> {

	/**
	 * Keys read from the "result" object; the shape check verifies the first four, while only the
	 * parser reads CURRENCY.
	 */
	private static final String SIP_ID = "sip";
	private static final String PASS = "pass";
	private static final String TOKEN = "token";
	private static final String EMAIL = "e-mail";
	private static final String CURRENCY = "curr";

	public AccountDataRequestTask(
			SimpleAsyncTaskCallback<Either<AccountDataResponse, List<JSONParserError>>> callback,
			AccountDataRequestData param) {
		super(callback, operation, param);
	}

	/**
	 * Holds no per-task state: each call creates its own client, request and validator, so one
	 * static instance serves every task.
	 */
	static final Operation<Either<AccountDataResponse, List<JSONParserError>>, AccountDataRequestData> operation = new Operation<Either<AccountDataResponse, List<JSONParserError>>, AccountDataRequestData>() {

		@Override
		public Either<AccountDataResponse, List<JSONParserError>> calculate(
				AccountDataRequestData param) {

			HttpClient httpClient = MttHttpClient.getNewHttpClient();
			HttpPost request = new HttpPost(param.getJsonUrl());
			request.addHeader("Content-Type","application/json");
			// Positional params array, in the order phone number then code.
			JSONArray param1 = new JSONArray();
        	param1.put(param.getPhoneNoPlus());
        	param1.put(param.getCode());
            JSONObject jsonReq = new JSONObject();
            String requestBody;
			try {
				jsonReq.put("method", "getMyAccountData");
				// The request id is the product id, not a per-call counter.
				jsonReq.put("id", param.getProductId());
				jsonReq.put("params", param1);
				jsonReq.put("jsonrpc", "2.0");
	            requestBody = jsonReq.toString();
	            // If building the body throws, the exception is only printed and the request is
	            // still executed without an entity.
	            request.setEntity(new StringEntity(requestBody));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stays null when the transport fails or the body is not a JSON object; the shape
			// check below then reports JSONParserError(0).
			JSONObject resp=null;
			try {
				HttpResponse response = httpClient.execute(request);
				String respStr = EntityUtils.toString(response.getEntity());
				resp = new JSONObject(respStr);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}


			return getBeamConfrimationParserValidator()
					.parseValidateObject(resp);
		}

	};

	private static JSONParserValidator<AccountDataResponse> getBeamConfrimationParserValidator() {
		// Maps the reply to an error code: null gives 0; neither "result" nor "error" gives 1,
		// e.g. {"id":5}; a "result" lacking any of the four string fields throws and gives 3;
		// otherwise null, meaning it passes.
		JSONValidatorCheck confirmationCheck = new JSONValidatorCheck() {

			@Override
			public JSONParserError getError(JSONObject jsonObject) {
				JSONParserError resultError;
				if (jsonObject != null) {
					try {
						boolean contain_element = jsonObject.has("result");
						boolean contain_error = jsonObject.has("error");
						if (contain_element) {
							JSONObject resultJSON = jsonObject
									.getJSONObject("result");
							// The values are discarded; these getString calls exist only to throw
							// JSONException when a field is missing.
							resultJSON.getString(SIP_ID);
							resultJSON.getString(PASS);
							resultJSON.getString(TOKEN);
							resultJSON.getString(EMAIL);
						}
						// A reply with only "error" passes here, so server errors reach the parser
						// instead of being reported as parser errors.
						if(contain_element||contain_error) {
							resultError = null;
						} else {
							resultError = new JSONParserError(1);
						}
					} catch (JSONException e) {
						resultError = new JSONParserError(3);
						e.printStackTrace();
					}
				} else {
					resultError = new JSONParserError(0);
				}
				return resultError;
			}

		};

		// BASIC_CHECK is listed before the shape check.
		JSONValidatorCheck[] checks = new JSONValidatorCheck[] {
				BeamJSONError.BASIC_CHECK, confirmationCheck };

		Operation<AccountDataResponse, JSONObject> parser = new Operation<AccountDataResponse, JSONObject>() {
			@Override
			public AccountDataResponse calculate(JSONObject object) {
				AccountDataResponse result;

				BeamJSONErrorResponse errorResponse = BeamJSONErrorResponse.getErrorResponse(object) ;
				boolean isServerError = errorResponse != null ;
				// When a server error is present, the response carries only that error and its
				// data is null.
				if (isServerError) {
					result = new AccountDataResponse(null, errorResponse);
				} else {
					try {
						JSONObject resultJSON = object.getJSONObject("result");
						String sipId = resultJSON.getString(SIP_ID);
						String pass = resultJSON.getString(PASS);
						String token = resultJSON.getString(TOKEN);
						String email = resultJSON.getString(EMAIL);
						String currency = resultJSON.getString(CURRENCY);
						AccountDataResponseData responseData = new AccountDataResponseData(sipId, pass, token, email, currency);
						result = new AccountDataResponse(responseData, null);
					} catch (JSONException e) {
						// Any missing field, including "curr", which the shape check does not
						// verify, makes the parser return null instead of a response.
						result = null;
						e.printStackTrace();
					}
				}

				return result;
			}
		};

		return new JSONParserValidator<AccountDataResponse>(checks,
				parser);
	}


}
