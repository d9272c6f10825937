package ru.tellevan.android.beam;

/**
 * A pair: unlike a general Either, both values are meant to be set.
 */
public class Tuple<A, B> extends Either<A, B> {

	public Tuple(A a, B b) {
		super(a, b);
	}
}
