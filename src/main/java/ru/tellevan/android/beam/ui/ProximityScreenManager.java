/*
 * Dims the screen only while a call is active, the proximity reading rounds to 0 and the in-call
 * overlay is shown, and undims it otherwise. Proximity, call-state and overlay events arrive
 * through the event node. Each listener updates its own field and then re-evaluates all three
 * together. Dimmer changes are posted to the activity's UI thread and skipped when the dimmer
 * already matches.
 */
package ru.tellevan.android.beam.ui;

import android.app.Activity;

import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.ProximityEventListener;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventListener;

public class ProximityScreenManager implements EventNodeContainer {
    private EventNode eventNode = new SimpleEventNode();
    private ScreenDimmer dimmer;
    private Activity activity;

    /**
     * Starts at the largest float so the screen counts as uncovered until the first sensor
     * reading.
     */
    private float distance = Float.MAX_VALUE;
    private boolean inCall = false;
    private boolean inCallFragment;

    public ProximityScreenManager(Activity activity, ScreenDimmer dimmer) {
        // The listener fields are initialized before the constructor body runs, so they are
        // non-null here even though they are declared below.
        eventNode.addEventListener(proximityListener);
        eventNode.addEventListener(callStateListener);
        eventNode.addEventListener(overlayFragmentListener);
        this.dimmer = dimmer;
        this.activity = activity;
    }

    private ProximityEventListener proximityListener = new ProximityEventListener(){
        @Override
        public void onEventReceived(Event<Float> event) {
            // Rounded on arrival: 0.4 becomes 0 and counts as covered, while 0.6 becomes 1 and
            // does not.
            distance = Math.round(event.getData());
            onProximityOrCallState(inCall, distance, inCallFragment);
        }
    };

    private CallStateListener callStateListener = new CallStateListener() {
        @Override
        public void onEventReceived(Event<MTTPhoneCall.State> event) {
        MTTPhoneCall.State state = event.getData();
            // States other than these and the end states leave inCall as it was.
            if (state == MTTPhoneCall.State.OutgoingInit || state == MTTPhoneCall.State.Connected) {
                inCall = true;
            } else if( BeamCallManager.isEndBeamCallState(state) ) {
                inCall = false;
            }
            onProximityOrCallState(inCall, distance, inCallFragment);
        }
    };

    private ShowOverlayFragmentEventListener overlayFragmentListener = new ShowOverlayFragmentEventListener() {
        @Override
        public void onEventReceived(Event<Integer> event) {
            // 13 is the in-call overlay fragment type
            inCallFragment = event.getData() == 13;
            onProximityOrCallState(inCall, distance, inCallFragment);
        }
    };


    private void onProximityOrCallState(boolean inCall, float distance, boolean inCallFragment) {
        int d = Math.round(distance);

        if (inCall && d == 0 && inCallFragment) {
            turnScreenOff();
        } else {
            turnScreenOn();
        }
    }

    private void turnScreenOff() {
        // isDimmed is read on the calling thread before posting, so no post is made when the
        // screen is already dimmed.
        if (!dimmer.isDimmed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dimmer.dimScreen(true);

                }
            });

        }
    }

    private void turnScreenOn() {
        if (dimmer.isDimmed()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dimmer.dimScreen(false);

                }
            });
        }
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
