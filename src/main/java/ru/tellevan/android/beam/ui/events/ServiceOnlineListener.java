package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.Event;

public class ServiceOnlineListener implements ApplicationStateListener {
	private boolean serviceOnline;
	
	public ServiceOnlineListener() {
		super();
		serviceOnline = false;
	}
	
	@Override
	public void onEventReceived(Event<ApplicationState> event) {
		ApplicationState state = event.getData();		
		if(state.isOnlineState()) {			
			serviceOnline = true;
		}
		
		if(state.isOfflineState()) {
			serviceOnline = false;
		}
	}
	
	public boolean serviceOnline() {
		return serviceOnline;
	}

}
