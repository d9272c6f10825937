package ru.tellevan.android.beam.system;

/**
 * SIP login and password to log in with.
 */
public class LoginAttemptData {
	private final String login;
	private final String pass;

	public LoginAttemptData(String login, String pass) {
		this.login = login;
		this.pass = pass;
	}

	public String getLogin() {
		return login;
	}

	public String getPass() {
		return pass;
	}
}
