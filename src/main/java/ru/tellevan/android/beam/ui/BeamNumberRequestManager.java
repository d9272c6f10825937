/*
 * Answers requests for a phone's SIP login, from the stored BeamNumber when it is under a day old
 * and otherwise by running a GetSIPbyDEFBulkTask. A request arrives as a String event on the node,
 * and the reply leaves through the same node as a BeamNumberResponse event. Fetched results are
 * also stored through BeamNumberManager with the current time, so a repeat request within a day is
 * answered locally. On both paths a non-empty login is given a leading '+' before it is
 * dispatched.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkData;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkResponse;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkTask;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.PhoneUniformSIP;
import ru.tellevan.android.beam.ui.events.BeamNumberRequestListener;
import ru.tellevan.android.beam.ui.events.BeamNumberResponse;
import ru.tellevan.android.beam.ui.events.BeamNumberResponseDispatcher;

public class BeamNumberRequestManager implements EventNodeContainer{
    private EventNode eventNode = new SimpleEventNode();
    private Context context;

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    /**
     * Handles task results; parse errors and responses with no phone list are dropped, and no
     * reply is sent for them.
     */
    SimpleAsyncTaskCallback<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>> callback =
            new SimpleAsyncTaskCallback<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>>() {
        @Override
        public void onTaskResult(Either<GetSIPbyDEFBulkResponse, List<JSONParserError>> result) {
            if (result.isA()) {
                final GetSIPbyDEFBulkResponse response = result.getA();
                if (response.isA()) {
                    final List<PhoneUniformSIP> data = response.getA();
                    // Each returned phone gets its own reply event and its own stored entry.
                    for (PhoneUniformSIP phone : data) {
                        String sip = phone.getSip();
                        // Null, "" and the text "null" all become ""; any other value gets a '+'
                        // prefix, so "12345" becomes "+12345".
                        if (sip == null) {
                            sip = "";
                        } else if (!sip.equals("")) {
                            if (sip.equals("null")) {
                                sip = "";
                            } else {
                                if (sip.length() == 0) {
                                    sip = "";
                                } else {
                                    sip = "+" + sip;
                                }
                            }
                        }
                        BeamNumberResponse data2 =
                                new BeamNumberResponse(phone.getUniformNoPlus(), sip);
                        beamNumberResponseDispatcher.dispatchEvent(new Event<BeamNumberResponse>(data2));

                        // The fetch time is stored so the freshness check counts a day from it.
                        final long date = System.currentTimeMillis();
                        BeamNumber beamNumber =
                                new BeamNumber(phone.getUniformNoPlus(), TelephoneNumber.uniformNoPlus(sip), date);
                        BeamNumberManager.addBeamNumber(context, beamNumber);
                    }
                }
            }
        }
    };

    private BeamNumberRequestListener beamNumberRequestListener = new BeamNumberRequestListener() {
        @Override
        public void onEventReceived(Event<String> event) {
            final String phone = event.getData();
            // The lookup matches the value as either a phone or a SIP.
            final BeamNumber beamContact = BeamNumberManager.getBeamNumberFromPhoneOrSip(context, phone);
            if (beamContact == null) {
                fireJSONNumberRequest(phone);
            } else {
                final long contactDate = beamContact.getDate();
                final long currentDate = System.currentTimeMillis();
                // Fresh while under a day old: an entry stored at time t serves requests up to t +
                // 86,399,999 ms, and from t + DAY on it is fetched again.
                if (currentDate < contactDate + DAY) {
                    String sip = beamContact.getLogin();
                    sip = (sip == null || sip.length() == 0) ? "" : "+" + sip;
                    // The reply echoes the requested value, not the stored phone.
                    BeamNumberResponse responseData = new BeamNumberResponse(phone, sip);
                    beamNumberResponseDispatcher.dispatchEvent(new Event<BeamNumberResponse>(responseData));
                } else {
                    fireJSONNumberRequest(phone);
                }
            }
        }
    };
    /**
     * Declared after the listeners that use it, which read it only when they run; by then
     * construction has assigned it.
     */
    private BeamNumberResponseDispatcher beamNumberResponseDispatcher = new BeamNumberResponseDispatcher();

    /**
     * context is assigned after registration, but the listener only reads it when an event
     * arrives.
     */
    public BeamNumberRequestManager(Context context) {
        eventNode.addEventListener(beamNumberRequestListener);
        eventNode.addEventDispatcher(beamNumberResponseDispatcher);
        this.context = context;
    }

    /**
     * Wraps the single phone in a list for the bulk request; the result comes back through
     * callback.
     */
    private void fireJSONNumberRequest(String phone) {
        List<String> phones = new ArrayList<String>();
        phones.add(phone);
        GetSIPbyDEFBulkData data = GetSIPbyDEFBulkData.makeForPhones(phones, context);
        GetSIPbyDEFBulkTask task = new GetSIPbyDEFBulkTask(callback, data);
        task.execute();
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
