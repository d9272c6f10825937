/*
 * Fetches the call rate for one number with a getRateTariff JSON-RPC request. The operation built
 * in the constructor posts the request, parses the reply and validates it. The validator's parser
 * turns the reply into a TariffResponse holding the tariff, the currency and the requested number.
 * BeamTariffCache runs this task and stores the result.
 */
package ru.tellevan.android.beam.json.getRateTariff;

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
import ru.tellevan.android.beam.json.tariff.TariffResponse;

public class GetRateTariffTask extends SimpleAsyncTask<Either<TariffResponse, List<JSONParserError>>, GetRateTariffData> {
	public GetRateTariffTask(SimpleAsyncTaskCallback<Either<TariffResponse, List<JSONParserError>>> callback, GetRateTariffData data) {
		super(callback, new Operation<Either<TariffResponse, List<JSONParserError>>, GetRateTariffData>() {

			public Either<TariffResponse, List<JSONParserError>> calculate(final GetRateTariffData data) {
				final HttpClient httpClient = MttHttpClient.getNewHttpClient();

				final HttpPost request = new HttpPost(data.getJsonUrl());
				request.addHeader("Content-Type", "application/json");

				// Positional parameters: caller phone, then the requested number, then the token.
				final JSONArray param = new JSONArray();
				param.put(data.getPhoneNoPlus());
				param.put(data.getBNumber());
				param.put(data.getToken());

				final JSONObject jsonReq = new JSONObject();
				try {
					jsonReq.put("method", "getRateTariff");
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
				// Left null if sending, reading or JSON parsing fails, and passed to the validator
				// in that state.
				JSONObject resp = null;
				try {
					final HttpResponse response = httpClient.execute(request);
					final String entity = EntityUtils.toString(response.getEntity());
					resp = new JSONObject(entity);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A new validator is built for each call, bound to this request's number, so the
				// response carries the phone that was asked for.
				final Either<TariffResponse, List<JSONParserError>> registrationResponse = getUpdateParserValidator(data.getBNumber()).parseValidateObject(resp);
				return registrationResponse;
			}
		}, data);
	}

	private static JSONParserValidator<TariffResponse> getUpdateParserValidator(final String phone) {
		final JSONValidatorCheck[] checks = { BeamJSONError.BASIC_CHECK };
		final Operation<TariffResponse, JSONObject> parser = new Operation<TariffResponse, JSONObject>() {
			public TariffResponse calculate(final JSONObject data) {
				final BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
				final TariffResponse getSIPResponse;

				if (null == error) {
					// Both fields start empty, so a failed read gives empty strings, never null.
					String tariff = "";
					String currency = "";
					final JSONObject result;
					try {
						result = data.getJSONObject("result");
						tariff = result.getString("tariff");
						currency = result.getString("currency");
					} catch (JSONException e) {
						// If "tariff" is read but "currency" is missing, both are reset. For
						// example, tariff "1.5" with no currency gives "" and "".
						tariff = "";
						currency = "";
						e.printStackTrace();
					}
					// A literal "null" string in the reply is turned into "", the same as a
					// missing value.
					if(tariff.equals("null")){
						tariff = "";
					}
					if(currency.equals("null")){
						currency = "";
					}
					getSIPResponse = new TariffResponse(tariff, currency, phone);
				} else {
					// An error reply gives a response with all fields null. BeamTariffCache skips
					// a null price, so nothing is cached.
					getSIPResponse = new TariffResponse(null, null, null);
				}
				return getSIPResponse;
			}
		};

		return new JSONParserValidator<TariffResponse>(checks, parser);
	}

}
