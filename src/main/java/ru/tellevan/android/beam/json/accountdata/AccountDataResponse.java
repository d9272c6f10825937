/*
 * Holds either the parsed account data or the server's error response; the task's parser always
 * fills exactly one of the two.
 */
package ru.tellevan.android.beam.json.accountdata;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

/**
 * Ответ сервера на запрос данных аккаунта
 *
 */
public class AccountDataResponse extends BeamJSONResponse<AccountDataResponseData> {

	public AccountDataResponse(AccountDataResponseData data, BeamJSONErrorResponse error) {
		super(data,error);
	}

}
