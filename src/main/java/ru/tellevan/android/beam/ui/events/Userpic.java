package ru.tellevan.android.beam.ui.events;

import android.graphics.Bitmap;

public class Userpic {
	private final long id;
	private final Bitmap pic;
	
	public Userpic(long idVal, Bitmap picVal) {
		id = idVal;
		pic = picVal;
	}
	public long getId() {
		return id;
	}
	
	public Bitmap getPic() {
		return pic;
	}

}
