package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class ProximityEventDispatcher extends SimpleEventDispatcher<Float>{
	
}
