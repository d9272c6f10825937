/*
 * Runs the getSIPbyDEF JSON-RPC call as a SimpleAsyncTask. The Operation given to the superclass
 * builds a POST body from a GetSIPbyDEFData, sends it with a fresh client from MttHttpClient, and
 * parses the reply into a JSONObject. It then hands that object to the parser-validator from
 * getUpdateParserValidator, which runs BeamJSONError.BASIC_CHECK and then the parser. The outcome
 * is either a GetSIPbyDEFResponse holding the SIP string or the server error, or a list of
 * JSONParserError, and it is delivered to the callback passed to the constructor.
 */
package ru.tellevan.android.beam.json.getSIPbyDEF;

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

public class GetSIPbyDEFTask extends SimpleAsyncTask<Either<GetSIPbyDEFResponse,List<JSONParserError>>, GetSIPbyDEFData> {
  private static final String DEFAULT_TOKEN = "0000000000000000000000000000000000000000000000000000000000000000";

  public GetSIPbyDEFTask(SimpleAsyncTaskCallback<Either<GetSIPbyDEFResponse, List<JSONParserError>>> callback, GetSIPbyDEFData data) {
    super(callback, new Operation<Either<GetSIPbyDEFResponse, List<JSONParserError>>, GetSIPbyDEFData>() {

      @Override
      public Either<GetSIPbyDEFResponse, List<JSONParserError>> calculate(GetSIPbyDEFData data) {

        HttpClient httpClient = MttHttpClient.getNewHttpClient();

        // make POST request to the given URL
        HttpPost request = new HttpPost(data.getJsonUrl());
        request.addHeader("Content-Type", "application/json");

        // Params are positional: the phone comes first, then the token, inside a request object
        // whose keys are method, id, params and jsonrpc.
        JSONArray param = new JSONArray();
        param.put(data.getPhoneNoPlus());
        // the all-zero token is sent instead of the stored one
        param.put(DEFAULT_TOKEN);

        JSONObject jsonReq = new JSONObject();
        try {
          jsonReq.put("method", "getSIPbyDEF");
          // The JSON-RPC id field carries the product id.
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


        // resp stays null when executing the call, reading the body or parsing it as JSON throws,
        // and that null is still handed to parseValidateObject.
        JSONObject resp = null;
        try {
          HttpResponse response = httpClient.execute(request);
          String responseString;
          responseString = EntityUtils.toString(response.getEntity());
          resp = new JSONObject(responseString);

        } catch (ClientProtocolException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }

        Either<GetSIPbyDEFResponse,List<JSONParserError>> registrationResponse = GetSIPbyDEFTask.getUpdateParserValidator().parseValidateObject(resp);

        return registrationResponse;
      }

    }, data);
  }

  /**
   * return parser-validator of the getSIPbyDEF json response
   */
  private static JSONParserValidator<GetSIPbyDEFResponse> getUpdateParserValidator() {
    JSONValidatorCheck[] checks = {
        BeamJSONError.BASIC_CHECK
    };

    Operation<GetSIPbyDEFResponse, JSONObject> parser = new Operation<GetSIPbyDEFResponse, JSONObject>() {

      @Override
      public GetSIPbyDEFResponse calculate(JSONObject data) {

        // A non-null error response takes precedence: the result then carries only the error and
        // no SIP.
        BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
        GetSIPbyDEFResponse getSIPResponse;
        if (error == null) {
          String number;
          try {
            // The SIP is read from result.sip. If either result or sip is missing, the data
            // becomes an empty string instead of failing the parse.
            number = data.getJSONObject("result").getString("sip");
          } catch (JSONException e) {
            number = "";
            e.printStackTrace();
          }
          getSIPResponse = new GetSIPbyDEFResponse(number, null);
        } else {
          getSIPResponse = new GetSIPbyDEFResponse(null, error);
        }

        return getSIPResponse;
      }
    };

    return new JSONParserValidator<GetSIPbyDEFResponse>(checks, parser);
  }
}
