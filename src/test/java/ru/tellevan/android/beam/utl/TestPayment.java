package ru.tellevan.android.beam.utl;

/** The tests' switch of the billing stand-in (IabHelper asks it): while paid is set, a purchase is paid. */
public class TestPayment {
	public static boolean paid;

	public static boolean isPaid(String sku) {
		return paid;
	}
}
