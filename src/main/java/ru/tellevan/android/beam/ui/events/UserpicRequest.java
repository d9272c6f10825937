package ru.tellevan.android.beam.ui.events;

public class UserpicRequest {
	private final long id;
	
	public UserpicRequest(long idVal) {		
		id = idVal;
	}
	
	public long getId() {
		return id;
	}
}
