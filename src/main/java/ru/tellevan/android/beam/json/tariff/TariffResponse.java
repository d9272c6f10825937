package ru.tellevan.android.beam.json.tariff;

public class TariffResponse {
	
	private final String price;
	private final String currency;
	private final String phone;
	
	public TariffResponse(String price, String currency, String otherPhone) {
		this.price = price;
		this.currency = currency;
		this.phone = otherPhone;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getCurrency() {
		return currency;
	}

	public String getPhone() {
		return phone;
	}
	
	/**
	 * @return The human readable version of the TariffResponse ie. 3.99 RUB
	 */
	public String getReadable() {
		// Nulls become empty strings, so the separating space is always present.
		String priceSafe = price == null ? "" : price;
		String currencySafe = currency == null ? "" : currency;
		return priceSafe + " " + currencySafe;
	}
	
	/**
	 * @return True if price and currency are both empty / NULL, false otherwise
	 */
	public boolean isEmpty() {
		// "3.99 RUB" has length 8. An empty or null price and currency give " ", length 1.
		return getReadable().length() == 1;
	}
}
