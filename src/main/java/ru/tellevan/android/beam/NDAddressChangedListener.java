/*
 * Single-method callback that receives an address string.
 */
package ru.tellevan.android.beam;

public interface NDAddressChangedListener {
	public void onAddressChanged(String newAddress);
}
