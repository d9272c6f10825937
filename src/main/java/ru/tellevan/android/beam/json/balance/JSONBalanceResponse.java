/*
 * Immutable balance and currency pair parsed from a getAccountBalance reply.
 */
package ru.tellevan.android.beam.json.balance;

public class JSONBalanceResponse {

	private final String balance;
	private final String currency;

	public JSONBalanceResponse(String balance, String currency) {
		this.balance = balance;
		this.currency = currency;
	}

	public String getPrice() {
		return balance;
	}

	public String getCurrency() {
		return currency;
	}

	public String getReadable() {
		String transBalance = balance == null ? "" : balance;
		String transCurrency = currency == null ? "" : currency;
		return transBalance + " " + transCurrency;
	}
	
	public boolean isEmpty() {
		// True only when both parts are null or empty, e.g. the ("", "") the task builds on a
		// server error.
		return getReadable().length() == 1;
	}

}
