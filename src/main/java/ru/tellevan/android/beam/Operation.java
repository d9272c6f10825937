/*
 * Generic function from an input of type B to a result of type A.
 */
package ru.tellevan.android.beam;

public interface Operation<A, B> {
	A calculate(B input);
}
