/*
 * Variant of AdapterFormat whose setData also receives the item's list position.
 */
package ru.tellevan.android.beam;

import android.view.View;

public interface BeamAdapterFormat<A> extends AdapterFormat<A> {

	public void setData(A adapter, View v, int position);
	
}
