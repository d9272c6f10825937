/*
 * Pins the output forms of the number helpers with input and output pairs: uniform, uniform
 * without plus, clean-up and escape decoding.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Number normalisation that the dialler, calls, contacts and chat all rest on. */
public class TelephoneNumberTest {

	@Test
	public void uniformRewritesTheRussianTrunkAndInternationalPrefixes() {
		// A leading 8 becomes +7 and the 810 prefix becomes +. Other digit strings gain a plus,
		// and a code starting with * is left alone.
		assertEquals("+79123456789", TelephoneNumber.uniform("8 (912) 345-67-89"));
		assertEquals("+441234", TelephoneNumber.uniform("810441234"));
		assertEquals("+883140001", TelephoneNumber.uniform("883140001"));
		assertEquals("+12025550147", TelephoneNumber.uniform("1 202 555 0147"));
		assertEquals("*1", TelephoneNumber.uniform("*1"));
		assertEquals("79123456789", TelephoneNumber.uniformNoPlus("+7 912 345 67 89"));
	}

	@Test
	public void cleanUpKeepsDigitsCommasAndALeadingPlus() {
		assertEquals("+79123456789", TelephoneNumber.cleanUp(" +7 (912) 345-67-89"));
		// Commas stay, and blank input gives an empty string.
		assertEquals("123,45", TelephoneNumber.cleanUp("123,45"));
		assertEquals("", TelephoneNumber.cleanUp("  "));
	}

	/** Call intents from other apps carry the number escaped in a tel: URI. */
	@Test
	public void newUniformDecodesEscapedCallIntentNumbers() {
		// %2B decodes to a plus, %2C to a comma and %23 to #. The result is then made uniform as
		// above.
		assertEquals("+79123456789", TelephoneNumber.newUniform("%2B7 912 345-67-89"));
		assertEquals("+79123456789", TelephoneNumber.newUniform("8 (912) 345-67-89"));
		assertEquals("+12025550147,12", TelephoneNumber.newUniform("+1 202 555 0147%2C12"));
		assertEquals("*100#", TelephoneNumber.newUniform("*100%23"));
	}
}
