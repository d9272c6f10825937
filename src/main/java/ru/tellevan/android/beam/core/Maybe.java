package ru.tellevan.android.beam.core;

/**
 * A value that may be missing: a null value counts as nothing.
 */
public class Maybe<T> {
	private final T value;

	public Maybe(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public boolean hasValue() {
		return value != null;
	}

	public boolean isNothing() {
		return value == null;
	}
}
