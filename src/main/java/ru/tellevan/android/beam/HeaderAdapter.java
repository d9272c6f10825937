/*
 * Declares one callback that sets up a view from the previous and current items.
 */
package ru.tellevan.android.beam;

import android.view.View;

public interface HeaderAdapter<A> {
	void setHeaderOrDivider(A prev, A current, View view);
}
