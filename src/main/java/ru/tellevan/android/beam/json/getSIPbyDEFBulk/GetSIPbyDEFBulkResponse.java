package ru.tellevan.android.beam.json.getSIPbyDEFBulk;

import java.util.List;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

/**
 * Response od Get SIP (bulk) JSON request
 * Also has field error - if error happen - is not null
 */
public class GetSIPbyDEFBulkResponse extends BeamJSONResponse<List<PhoneUniformSIP>> {
  /**
   * Data has one entry per distinct uniform number requested, and is null when error is set.
   */
  public GetSIPbyDEFBulkResponse(List<PhoneUniformSIP> data, BeamJSONErrorResponse error) {
    super(data, error);
  }
}
