/*
 * Runs the getSIPbyDEFBulk JSON-RPC call as a SimpleAsyncTask to fetch SIP addresses for many
 * phones at once. The Operation normalizes each phone with TelephoneNumber.uniformNoPlus and
 * remembers which original phone each normalized form came from. It then posts the normalized
 * numbers together with the user's own phone and token, and parses the reply.
 * getUpdateParserValidator closes over the normalized-to-original map, so getPhones can pair each
 * SIP found under a normalized key back to the phone the caller supplied. The callback receives
 * either a GetSIPbyDEFBulkResponse or parser errors.
 */
package ru.tellevan.android.beam.json.getSIPbyDEFBulk;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.json.BeamJSONError;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.JSONParserValidator;
import ru.tellevan.android.beam.json.JSONValidatorCheck;
import ru.tellevan.android.beam.json.MttHttpClient;

public class GetSIPbyDEFBulkTask extends SimpleAsyncTask<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>, GetSIPbyDEFBulkData> {
  public GetSIPbyDEFBulkTask(SimpleAsyncTaskCallback<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>> callback, GetSIPbyDEFBulkData data) {
    super(callback, new Operation<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>, GetSIPbyDEFBulkData>() {
      @Override
      public Either<GetSIPbyDEFBulkResponse, List<JSONParserError>> calculate(GetSIPbyDEFBulkData data) {
        HttpClient httpClient = MttHttpClient.getNewHttpClient();

        // make POST request to the given URL
        HttpPost request = new HttpPost(data.getJsonUrl());
        request.addHeader("Content-Type", "application/json");

        // Maps each normalized number to the original string it came from. If inputs A and B both
        // normalize to U, the map keeps U to B while uniforms lists U twice. The request then
        // repeats U, but the result has only one entry, for B.
        Map<String,String> uniformsPhones = new HashMap<String, String>();

        List<String> phones = data.getPhones();
        List<String> uniforms = new ArrayList<String>();
        for (String phone : phones) {
          String uniform = TelephoneNumber.uniformNoPlus(phone);
          uniformsPhones.put(uniform, phone);
          uniforms.add(uniform);
        }

        // Params are positional: the own phone, then the array of normalized numbers, then the
        // token.
        JSONArray param = new JSONArray();
        param.put(data.getPhone());
        param.put(new JSONArray(uniforms));
        param.put(data.getToken());

        JSONObject jsonReq = new JSONObject();
        try {
          jsonReq.put("method", "getSIPbyDEFBulk");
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

        // resp stays null when executing the call, reading the body or JSON parsing throws, and
        // that null is still passed to parseValidateObject.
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

        return GetSIPbyDEFBulkTask.getUpdateParserValidator(uniformsPhones).parseValidateObject(resp);
      }
    }, data);
  }

  /**
   * return parser-validator of the getSIPbyDEFBulk json response
   */
  private static JSONParserValidator<GetSIPbyDEFBulkResponse> getUpdateParserValidator(final Map<String, String> uniformsPhones) {
    JSONValidatorCheck[] checks = {
        BeamJSONError.BASIC_CHECK
    };

    Operation<GetSIPbyDEFBulkResponse, JSONObject> parser = new Operation<GetSIPbyDEFBulkResponse, JSONObject>() {
      @Override
      public GetSIPbyDEFBulkResponse calculate(JSONObject data) {

        // The SIP list is unpacked only when no error response is present; otherwise the result
        // carries the error and no list.
        BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(data);
        GetSIPbyDEFBulkResponse codeResponse;
        if (error == null) {
          Log.d("CRI", "get sip request no error");
          List<PhoneUniformSIP> result = getPhones(data, uniformsPhones);
          codeResponse = new GetSIPbyDEFBulkResponse(result, null);
        } else {
          Log.d("CRI", "get sip request error");
          codeResponse = new GetSIPbyDEFBulkResponse(null, error);
        }

        return codeResponse;
      }
    };

    return new JSONParserValidator<GetSIPbyDEFBulkResponse>(checks, parser);
  }

  /**
   * Builds one entry per distinct normalized number by walking the map's keys, so the output
   * follows HashMap order rather than the caller's order. Each key is looked up in result.sip, and
   * an absent key or the text null gives an empty SIP, which hasSip reports as no SIP. On a
   * JSONException the entries gathered so far are returned, which means none if result or
   * result.sip is missing.
   */
  private static List<PhoneUniformSIP> getPhones(JSONObject data, Map<String, String> phonesUniforms) {
    List<PhoneUniformSIP> result = new ArrayList<PhoneUniformSIP>();
    try {
      JSONObject phonesMap = data.getJSONObject("result").getJSONObject("sip");
      Set<String> uniforms = phonesUniforms.keySet();
      for (String uniform : uniforms) {
        String string = phonesMap.has(uniform) ? phonesMap.getString(uniform) : null;
        if (string == null || string.equals("null"))
          string = "";

        result.add(new PhoneUniformSIP(phonesUniforms.get(uniform), uniform, string));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }
}
