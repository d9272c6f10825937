/*
 * Exercises JSONParserValidator, which runs a reply through its checks before handing it to an
 * Operation. A failed check gives a list of JSONParserError on the Either's B side, and a reply
 * that passes gives the Operation's value on the A side. The shared validator turns server errors
 * into "error <code>" and results into their sip field, while a second validator fails the test if
 * its Operation is ever reached. A last test points MttHttpClient at a local socket to see the
 * first byte it sends.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

import org.json.JSONObject;
import org.junit.Test;

import ru.tellevan.android.beam.json.BeamJSONError;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.JSONParserValidator;
import ru.tellevan.android.beam.json.JSONValidatorCheck;
import ru.tellevan.android.beam.json.MttHttpClient;

/** How every server call sorts a reply: no answer, a malformed answer, a server error, a result. */
public class JsonReplyRulesTest {

	/**
	 * Error replies pass BASIC_CHECK too, so calculate itself tells an error from a result through
	 * getErrorResponse.
	 */
	private final JSONParserValidator<String> validator = new JSONParserValidator<String>(
			new JSONValidatorCheck[] { BeamJSONError.BASIC_CHECK }, new Operation<String, JSONObject>() {
				@Override
				public String calculate(JSONObject json) {
					BeamJSONErrorResponse error = BeamJSONErrorResponse.getErrorResponse(json);
					// For {"result":{"sip":"883140000000001"}} this gives "883140000000001", and
					// for an error with code -32004 it gives "error -32004".
					return error == null ? json.optJSONObject("result").optString("sip") : "error " + error.getCode();
				}
			});

	@Test
	public void noAnswerOrNoResultObjectIsAnErrorAndIsNotParsed() throws Exception {
		JSONParserValidator<String> neverParsed = new JSONParserValidator<String>(
				new JSONValidatorCheck[] { BeamJSONError.BASIC_CHECK }, new Operation<String, JSONObject>() {
					@Override
					public String calculate(JSONObject json) {
						fail("parsed a reply that failed its checks");
						return null;
					}
				});

		// A null reply gives exactly one error, NO_RESPONSE.
		List<JSONParserError> none = neverParsed.parseValidateObject(null).getB();
		assertEquals(1, none.size());
		assertEquals(BeamJSONError.NO_RESPONSE, none.get(0).getErrorType());
		// A string result next to a null error fails the check as NO_RESULT_OR_ERROR_FIELD, and
		// calculate is never reached.
		Either<String, List<JSONParserError>> text = neverParsed.parseValidateObject(new JSONObject("{\"result\":\"1\",\"error\":null}"));
		assertFalse(text.isA());
		assertEquals(BeamJSONError.NO_RESULT_OR_ERROR_FIELD, text.getB().get(0).getErrorType());
	}

	@Test
	public void serverErrorAndResultAreBothParsed() throws Exception {
		JSONObject error = new JSONObject("{\"error\":{\"code\":-32004,\"message\":\"Registration required\"}}");
		assertEquals("error -32004", validator.parseValidateObject(error).getA());
		BeamJSONErrorResponse response = BeamJSONErrorResponse.getErrorResponse(error);
		assertEquals("Registration required", response.getMessage());

		JSONObject result = new JSONObject("{\"result\":{\"sip\":\"883140000000001\"}}");
		// A reply without an error field gives no error response, so the result branch is taken.
		assertNull(BeamJSONErrorResponse.getErrorResponse(result));
		Either<String, List<JSONParserError>> parsed = validator.parseValidateObject(result);
		assertTrue(parsed.isA());
		assertEquals("883140000000001", parsed.getA());
	}

	/** A call to an https URL connects and opens with a TLS handshake record. */
	@Test
	public void httpsUrlIsCalledOverTls() throws Exception {
		// Port 0 lets the system pick a free port, and the socket listens only on loopback with a
		// backlog of one.
		try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 5 s rather than hanging if the client never connects.
			server.setSoTimeout(5000);
			// execute blocks waiting for a handshake answer, so it runs on its own thread while
			// this thread accepts the connection.
			new Thread() {
				@Override
				public void run() {
					try {
						MttHttpClient.getNewHttpClient().execute(new HttpPost("https://localhost:" + server.getLocalPort() + "/"));
					} catch (Exception e) {
						// the test server answers no handshake
					}
				}
			}.start();
			try (Socket call = server.accept()) {
				// The first byte of a TLS record is its content type, and 22 marks a handshake.
				// Plain HTTP would begin with the "P" of POST instead.
				assertEquals(22, call.getInputStream().read());
			}
		}
	}
}
