package ru.tellevan.android.beam.json.getSIPbyDEF;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

/**
 * Response of Get SIP JSON request
 * Also has field error - if error happen - is not null
 */
public class GetSIPbyDEFResponse extends BeamJSONResponse<String> {
  /**
   * Data is the SIP string, empty if the reply had none, and null when error is set.
   */
  public GetSIPbyDEFResponse(String data, BeamJSONErrorResponse error) {
    super(data, error);
  }
}
