package ru.tellevan.android.beam.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.Operation;

/**
 * Runs every check on a server reply in order and parses the reply only when all of them pass.
 */
public class JSONParserValidator<A> {

	private final JSONValidatorCheck[] checks;
	private final Operation<A, JSONObject> parser;

	public JSONParserValidator(JSONValidatorCheck[] checks, Operation<A, JSONObject> parser) {
		this.checks = checks;
		this.parser = parser;
	}

	/**
	 * A holds the parsed reply when no check found an error, B the errors of all failed checks in
	 * check order. A parser that returns null leaves both sides empty.
	 */
	public Either<A, List<JSONParserError>> parseValidateObject(JSONObject json) {
		List<JSONParserError> errors = new ArrayList<JSONParserError>();
		for (JSONValidatorCheck check : checks) {
			JSONParserError error = check.getError(json);
			if (error != null) {
				errors.add(error);
			}
		}
		if (errors.size() > 0) {
			return new Either<A, List<JSONParserError>>(null, errors);
		}
		return new Either<A, List<JSONParserError>>(parser.calculate(json), null);
	}
}
