/*
 * Declares one no-argument delete operation with no result.
 */
package ru.tellevan.android.beam;

public interface Deletable {
	void delete();
}
