/*
 * Decides when to start or rerun the contacts loader by listening, through an event node, to
 * application online state, resume and call-state events. All three listeners lead into one check.
 * It needs no incoming call pending and no active call, a stored JSON token, an online flag from
 * the last state event, and more than a day since the stored sync date. When all hold, the loader
 * is created on first use or forced to reload on the UI thread, and the loader's own synchro then
 * schedules the network sync. The loader callbacks create only BeamContactsLoader and do nothing
 * with its results.
 */
package ru.tellevan.android.beam.fragments.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.List;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateDispatcher;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;

public class ContactsSyncInitiator implements EventNodeContainer, LoaderManager.LoaderCallbacks<List<BeamContact>> {

    private static final long DAY = 24 * 60 * 60 * 1000l;

    private LoaderManager loaderManager;
    private Activity activity;
    /**
     * Written only by stateListener. Until an online state event arrives, resume and call-end
     * events cannot start a load, and an offline event blocks them again.
     */
    private boolean gotService = false;
    private EventNode eventNode = new SimpleEventNode();
    private CallStateListener callStateListener = new CallStateListener() {
        
        @Override
        public void onEventReceived(Event<MTTPhoneCall.State> event) {
            // A call that has ended is a point to retry, since an active call blocks the
            // prerequisite check.
            if (BeamCallManager.isEndBeamCallState(event.getData())) {
                startIfPrequisitesAreMet(activity);
            }
        }
    };

    private ApplicationStateListener stateListener = new ApplicationStateListener() {

        @Override
        public void onEventReceived(Event<ApplicationState> event) {
            ApplicationState state = event.getData();
            gotService = state.isOnlineState();
            if (gotService) {
                startIfPrequisitesAreMet(activity);
            }
        }
    };

    private OnResumeListener resumeListener = new OnResumeListener() {

        @Override
        public void onEventReceived(Boolean resumed) {
            if (resumed) {
                startIfPrequisitesAreMet(activity);
            }
        }
    };

    private ApplicationStateDispatcher stateDispatcher = new ApplicationStateDispatcher();

    public ContactsSyncInitiator(Activity activity, LoaderManager loaderManager) {
        this.activity = activity;
        eventNode.addEventListener(stateListener);
        eventNode.addEventListener(resumeListener);
        eventNode.addEventListener(callStateListener);
        // The dispatcher is attached to the same node as the three listeners.
        eventNode.addEventDispatcher(stateDispatcher);
        this.loaderManager = loaderManager;
    }

    private void startIfPrequisitesAreMet(Activity activity) {
        if (prequisitesMet(activity)) {
            // LoaderManager calls must be made on the main thread, while events may arrive on
            // other threads.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initLoader();
                }
            });
        }
    }

    private void initLoader() {
        // An existing loader loads again, so its synchro schedules a new sync.
        Loader<List<BeamContact>> loader = loaderManager.getLoader(BeamContactsLoader.CONTACTS_LOADER_ID);
        if (loader == null) {
            // Creates the loader through onCreateLoader with this object as callbacks; the
            // LoaderManager starts it if the manager is started.
            loaderManager.initLoader(BeamContactsLoader.CONTACTS_LOADER_ID, null, this);
        } else {
            loader.forceLoad();
        }
    }

    private boolean prequisitesMet(Context context) {
        Log.d("CRI", "contacts request parameters met: not in call/" + !inCall() + " has token/" +
                BeamJSONToken.hasToken(context) + " no sync in a day/" + noSyncInADay(context));
        // The log line above evaluates every condition, but this check stops at the first one that
        // fails. gotService is not logged.
        return !inCall() && BeamJSONToken.hasToken(context) && gotService && noSyncInADay(context);
    }
    
    private boolean inCall() {
        return BeamCallManager.isIncomingCallPending() || BeamCallManager.inCall();
    }

    private boolean noSyncInADay(Context context) {
        long updateDate = BeamPreferenceManager.getSyncDate(context);
        long currentDate = System.currentTimeMillis();
        long difference = currentDate - updateDate;
        // The check is strictly greater than a day: a sync 23 hours ago gives false, and a stored
        // date of 0 gives true.
        return difference > DAY;
    }
    
    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    @Override
    public Loader<List<BeamContact>> onCreateLoader(int id, Bundle args) {
        // Any other id yields null.
        return (id == BeamContactsLoader.CONTACTS_LOADER_ID) ? new BeamContactsLoader(activity) : null;
    }

    @Override
    public void onLoadFinished(Loader<List<BeamContact>> arg0, List<BeamContact> arg1) {
    }

    @Override
    public void onLoaderReset(Loader<List<BeamContact>> arg0) {
    }
}
