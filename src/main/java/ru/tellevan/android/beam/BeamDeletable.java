package ru.tellevan.android.beam;

import android.content.Context;

/**
 * Implemented by objects that need their own cleanup on deletion.
 */
public interface BeamDeletable {
	
	/** Make beam-specific object deletion */
	public void beamDelete(Context context);
	

}
