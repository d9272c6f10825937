/*
 * Stores the last Boolean resume state it receives and passes that state to an overridable hook.
 */
package ru.tellevan.android.beam.event;

public class OnResumeListener implements EventListener<Boolean> {

	private boolean resumed;

	@Override
	public void onEventReceived(Event<Boolean> event) {
		resumed = event.getData();
		onEventReceived(Boolean.valueOf(resumed));
	}

	public void onEventReceived(Boolean isResumed) {
	}

	public boolean isResumed() {
		return resumed;
	}
}
