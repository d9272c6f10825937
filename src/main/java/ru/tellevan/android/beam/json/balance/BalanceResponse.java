/*
 * Immutable balance result for one login, with a text form built from the balance and currency.
 */
package ru.tellevan.android.beam.json.balance;

public class BalanceResponse {

	private final String balance;
	private final String currency;
	private final String login;

	public BalanceResponse(String balance, String currency, String login) {
		this.balance = balance;
		this.currency = currency;
		this.login = login;
	}

	public String getPrice() {
		return balance;
	}

	public String getCurrency() {
		return currency;
	}

	public String getLogin() {
		return login;
	}

	public String getReadable() {
		// Null parts become empty strings, so the result always has the form balance + " " +
		// currency.
		String transBalance = balance == null ? "" : balance;
		String transCurrency = currency == null ? "" : currency;
		return transBalance + " " + transCurrency;
	}
	
	public boolean isEmpty() {
		// A length of 1 means only the separating space is left: both parts are null or empty,
		// while "5 " has length 2.
		return getReadable().length() == 1;
	}

}
