package ru.tellevan.android.beam.ui.checkable;

/**
 * A view that can tell what is wrong with its input.
 */
public interface ErrorCheckable {

	String getError();

}
