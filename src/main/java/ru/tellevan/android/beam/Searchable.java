/*
 * Generic lookup mapping a query of type A to a result of type B.
 */
package ru.tellevan.android.beam;

public interface Searchable<A, B> {
	B search(A q);
}
