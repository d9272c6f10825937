package ru.tellevan.android.beam.json.getRateTariff;

import java.util.List;

/**
 * One cached rate for a phone number. The date is the time the rate was fetched, in milliseconds
 * since the epoch, and drives the 24-hour freshness check.
 */
public class BeamTariff {
	private String mPhone;
	private float mPrice;
	private long mDate;
	private String mCurrency;

	public BeamTariff() {
	}

	public BeamTariff(String phone, float price, String currency, long date) {
		this.mPhone = phone;
		this.mPrice = price;
		this.mDate = date;
		this.mCurrency = currency;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return mPhone;
	}

	/**
	 * @return the price
	 */
	public float getPrice() {
		return mPrice;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return mDate;
	}
	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return mCurrency;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.mPrice = price;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(long date) {
		this.mDate = date;
	}
	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}
	/**
	 * Returns the first entry whose phone matches, or null if none does. Both the list and phone
	 * must be non-null; entries with a null phone never match.
	 */
	public static BeamTariff getTariffByNumber(List<BeamTariff> tariffs, String phone){
		BeamTariff curTariff = null;
		for(BeamTariff item : tariffs){
			if(phone.equals(item.getPhone())){
				curTariff = item;
				break;
			}
		}
		return curTariff;
	}
}
