/*
 * Runs the getANumber JSON-RPC call off the UI thread through SimpleAsyncTask. The shared static
 * operation posts a request built from GetNumberAData, parses the reply into a JSON object and
 * runs it through a validator whose parser builds a GetNumberAResponse. The result is an Either of
 * that response or a list of parser errors. The default callback from GetGetNumberATask turns a
 * successful NumberType into a number and saves it as number A.
 */
package ru.tellevan.android.beam.json.getNumberA;

import android.content.Context;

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

import ru.tellevan.android.beam.BeamPreferenceManager;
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

public class GetNumberATask extends SimpleAsyncTask<Either<GetNumberAResponse, List<JSONParserError>>, GetNumberAData> {

	/**
	 * A single stateless instance shared by all tasks; each call makes its own HTTP client and
	 * request.
	 */
	private static final Operation<Either<GetNumberAResponse, List<JSONParserError>>, GetNumberAData> operation = new Operation<Either<GetNumberAResponse, List<JSONParserError>>, GetNumberAData>() {

		public Either<GetNumberAResponse, List<JSONParserError>> calculate(final GetNumberAData data) {
			final HttpClient httpClient = MttHttpClient.getNewHttpClient();

			final HttpPost request = new HttpPost(data.getJsonUrl());
			request.addHeader("Content-Type", "application/json");
			
			// Parameters are positional: phone number first, then token.
			final JSONArray param = new JSONArray();
			param.put(data.getPhoneNoPlus());
			param.put(data.getToken());
			
			final JSONObject jsonReq = new JSONObject();
			try {
				jsonReq.put("method", "getANumber");
				// The JSON-RPC "id" member carries the product id, not a per-call counter.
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
			// Stays null when sending, reading or JSON parsing fails, and is then handed to the
			// validator as is.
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

			final Either<GetNumberAResponse, List<JSONParserError>> registrationResponse = getUpdateParserValidator().parseValidateObject(resp);
			return registrationResponse;
		}
	};

	/**
	 * Lets callers supply their own operation in place of the static one.
	 */
	public GetNumberATask(SimpleAsyncTaskCallback<Either<GetNumberAResponse, List<JSONParserError>>> callback, Operation<Either<GetNumberAResponse, List<JSONParserError>>, GetNumberAData> operation, GetNumberAData data) {
		super(callback, operation, data);
	}
	public GetNumberATask(SimpleAsyncTaskCallback<Either<GetNumberAResponse, List<JSONParserError>>> callback, GetNumberAData data) {
		super(callback, operation, data);
	}
	
	/**
	 * Builds a task whose result is saved as number A through MyANumberCallback, using the static
	 * operation.
	 */
	public static GetNumberATask GetGetNumberATask(final Context context, final GetNumberAData data){
		SimpleAsyncTaskCallback<Either<GetNumberAResponse,List<JSONParserError>>> callback = new MyANumberCallback(context);
		return new GetNumberATask(callback, operation, data);
	}
	
	/**
	 * Keeps the Context it is given so it can write preferences when the task finishes.
	 */
	private static class MyANumberCallback implements SimpleAsyncTaskCallback<Either<GetNumberAResponse, List<JSONParserError>>>{
		private Context context;
		public MyANumberCallback(final Context context) {
			this.context = context;
		}

		public void onTaskResult(Either<GetNumberAResponse, List<JSONParserError>> result) {
			// Acts only when validation succeeded and the response holds its A side, the
			// NumberType. Parser errors and server errors leave the stored number A unchanged.
			if (result.isA()) {
				if (result.getA().isA()) {
					final NumberType metaType = result.getA().getA();
					final String number = BeamPreferenceManager.getUserNumber(context, metaType);
					BeamPreferenceManager.setNumberA(context, number);
				}
			}
		}
	};
	
	/**
	 * Builds a new validator on each call. It applies the basic error check, then parses the
	 * object.
	 */
	private static JSONParserValidator<GetNumberAResponse> getUpdateParserValidator() {
		final JSONValidatorCheck[] checks = { BeamJSONError.BASIC_CHECK };
		final Operation<GetNumberAResponse, JSONObject> parser = new Operation<GetNumberAResponse, JSONObject>() {

			public GetNumberAResponse calculate(final JSONObject data) {
				final BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
				final GetNumberAResponse getSIPResponse;

				// An error reply yields a response carrying only the error. Otherwise
				// "result.type" is read.
				if (null == error) {
					String type;
					final JSONObject result;
					try {
						result = data.getJSONObject("result");
						type = result.getString("type");
					} catch (JSONException e) {
						// A missing "result" or "type" falls back to an empty type string, which
						// is still passed to NumberType.getNumberType.
						type = "";
						e.printStackTrace();
					}
					final NumberType numberType = NumberType.getNumberType(type);
					getSIPResponse = new GetNumberAResponse(numberType, null);
				} else {
					getSIPResponse = new GetNumberAResponse(null, error);
				}
				return getSIPResponse;
			}
		};

		return new JSONParserValidator<GetNumberAResponse>(checks, parser);
	}
}
