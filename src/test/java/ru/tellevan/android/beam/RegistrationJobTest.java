package ru.tellevan.android.beam;

import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** J1, J11, J13, J14: a new user registers, confirms the code and signs in to the SIP engine. */
public class RegistrationJobTest extends AppCase {

	@Test
	public void newUserRegistersAndSignsIn() throws Exception {
		signIn("2025550100");

		assertTrue(shown("numberText"));
		assertTrue(MTTPhoneService.getRegistrationState());
	}
}
