/*
 * Declares a predicate that accepts or rejects a value of type A.
 */
package ru.tellevan.android.beam;

public interface Filter<A> {
	
	boolean isOk(A value);

}
