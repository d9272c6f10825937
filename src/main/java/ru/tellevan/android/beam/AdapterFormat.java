/*
 * Callback that fills view v with data taken from an adapter of type A.
 */
package ru.tellevan.android.beam;

import android.view.View;

public interface AdapterFormat<A> {

	public void setData(A adapter, View v);
	
}
