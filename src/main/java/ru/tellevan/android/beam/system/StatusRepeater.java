/*
 * Caches the latest online status per sip from status events and answers status-request phone
 * events by dispatching a BeamStatusData through its repeater. A request for a phone never seen
 * gets OnlineStatus.Pending, so every request of that type gets an answer. The three handlers are
 * joined through one event node that getEventNode exposes.
 */
package ru.tellevan.android.beam.system;

import java.util.HashMap;
import java.util.Map;

import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusListener;
import ru.tellevan.android.beam.ui.events.BeamStatusRepeater;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventListener;

public class StatusRepeater implements EventNodeContainer {
	private BeamStatusListener statusListener = new BeamStatusListener() {
		@Override
		public void onEventReceived(Event<BeamStatusData> event) {
			BeamStatusData data = event.getData();
			String sip = data.getSip();
			OnlineStatus status = data.getStatus();			
			// Every status is kept, so that later requests for the sip are answered with it.
			statuses.put(sip, status);
		}		
	};
	
	private PhoneEventListener phoneEventListener = new PhoneEventListener() {
		@Override
		public void onEventReceived(Event<PhoneEventData> event) {
			PhoneEventData data = event.getData();
			// status request event
			if (data.getType() == 900717) {
				String phone = data.getPhone();
				if (statuses.containsKey(phone)) {
					BeamStatusData statusData = new BeamStatusData(phone, statuses.get(phone));
					repeater.dispatchEvent(new Event<BeamStatusData>(statusData));
				} else {
					BeamStatusData statusData = new BeamStatusData(phone, OnlineStatus.Pending);
					repeater.dispatchEvent(new Event<BeamStatusData>(statusData));					
				}
			}			
		}		
	};
	
	private BeamStatusRepeater repeater = new BeamStatusRepeater();
	/**
	 * Only grows: a newer status for the same sip replaces the older one, and entries are never
	 * removed.
	 */
	private Map<String, OnlineStatus> statuses = new HashMap<String, OnlineStatus>();
	private EventNode eventNode = new SimpleEventNode();
	
	/**
	 * Both listeners and the repeater are registered on the single node this container exposes.
	 */
	public StatusRepeater() {
		eventNode.addEventListener(phoneEventListener);
		eventNode.addEventListener(statusListener);
		eventNode.addEventDispatcher(repeater);
	}
	
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
