/*
 * Immutable holder for the account values parsed from a server reply; each getter returns the
 * value passed to the constructor unchanged, null included.
 */
package ru.tellevan.android.beam.json.accountdata;

/**
 * Данные аккаунта из ответа сервера: SIP-логин, пароль, токен, e-mail и валюта
 *
 */
public class AccountDataResponseData {

	private final String login;
	private final String pass;
	private final String token;
	private final String email;
	/**
	 * Kept exactly as the server sent it, with no check of its form.
	 */
	private final String currency;

	public AccountDataResponseData(String login, String pass, String token, String email, String currency) {
		this.login = login;
		this.pass = pass;
		this.token = token;
		this.email = email;
		this.currency = currency;
	}

	public String getLogin() {
		return login;
	}

	public String getPass() {
		return pass;
	}

	public String getToken() {
		return token;
	}

	public String getEmail() {
		return email;
	}

	public String getCurrency() {
		return currency;
	}
}
