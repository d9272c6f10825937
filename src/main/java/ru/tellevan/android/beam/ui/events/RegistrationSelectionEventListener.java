package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface RegistrationSelectionEventListener extends EventListener <RegistrationSelectionData>{
	
}
