/*
 * Decides when to fetch the account balance and publishes each outcome as a BalanceData event. A
 * balance request event stores its request data and then replays the cached successful result,
 * starts a fetch, or does both. When a Beam call ends, a fetch also runs, but only once stored
 * data with a token exists. Each fetch is posted to the handler, and every result, success or
 * error, is dispatched, while only a success refreshes the cache and its timestamp.
 */
package ru.tellevan.android.beam.ui;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;
import ru.tellevan.android.beam.json.getAccountBalance.GetAccountBalanceData;
import ru.tellevan.android.beam.json.getAccountBalance.GetAccountBalanceTask;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BalanceDataEventDispatcher;
import ru.tellevan.android.beam.ui.events.BalanceRequestListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;

/**
 * Class BalanceRequestManager is responsible for balance request's execution
 * only when it is actually needed. This class keeps a reference to the
 * GetAccountBalanceTask so that no two tasks ever run simultaneously. Recently
 * received balance data is reused instead of running a new request while it is
 * still relevant.
 */
public class BalanceRequestManager implements EventNodeContainer {
    /**
     * Wall-clock milliseconds of the last successful result; set together with lastData and
     * compared with the current time to decide whether the cached data is stale.
     */
    private long lastDataTime = 0L;
    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes: with data stored at time t, a request at t+4 min
     * only replays the cache, while one at t+6 min replays it and also fetches.
     */
    private final long DATA_RELEVANCY_TIME = 1000 * 60 * 5;
    private Handler handler;
    /**
     * Last started task, kept so a new one starts only when none exists or the last has finished;
     * it is read and replaced only inside runnables posted to the handler.
     */
    private GetAccountBalanceTask task;
    /**
     * Latest request data from a request event, reused when a call ends; until a request event
     * arrives it stays null and the call-end path does nothing.
     */
    private GetAccountBalanceData requestData;

    private EventNode eventNode = new SimpleEventNode();
    private CallStateListener callStateListener;
    private BalanceRequestListener requestListener;
    private SimpleAsyncTaskCallback<Either<JSONBalanceResponse, List<JSONParserError>>> balanceRequestCallback;
    /**
     * Last successful BalanceData; error results are dispatched but never stored here.
     */
    private BalanceData lastData;
    private BalanceDataEventDispatcher balanceDispatcher;

    /**
     * Creates manager. Main thread handler to be passed to perform main thread
     * interactions.
     */
    BalanceRequestManager(Handler handler) {
        // Refetches when BeamCallManager classifies the new call state as an end of a Beam call,
        // provided the stored request data carries a token.
        callStateListener = new CallStateListener() {
            @Override
            public void onEventReceived(Event<MTTPhoneCall.State> event) {
                if (requestData != null && requestData.hasToken() && BeamCallManager.isEndBeamCallState(event.getData())) {
                    runBalanceRequest(requestData);
                }
            }
        };

        requestListener = new BalanceRequestListener() {
            @Override
            public void onEventReceived(Event<GetAccountBalanceData> event) {
                boolean requestNeeded = true;
                long now = System.currentTimeMillis();
                // Stored even when no fetch follows, so a later call-end refresh uses the newest
                // request data.
                requestData = event.getData();

                // Cached data counts only if it is a success with non-empty currency and price
                // strings; otherwise a fetch always runs.
                boolean relevantDataExists = lastData != null && lastData.isA()
                        && lastData.getA().getCurrency().length() > 0
                        && lastData.getA().getPrice().length() > 0;

                if(relevantDataExists) {
                    // Sent at once even when a refresh follows, so listeners may get two
                    // BalanceData events for one request: the cached one, then the fresh one.
                    balanceDispatcher.dispatchEvent(new Event<BalanceData>(lastData));
                    requestNeeded = (now - lastDataTime > DATA_RELEVANCY_TIME);
                }
                if(requestNeeded) {
                    runBalanceRequest(requestData);
                }
            }
        };

        // Every result is dispatched, errors included, so listeners also see failures; only a
        // success (isA) replaces the cache and resets its time.
        balanceRequestCallback = new SimpleAsyncTaskCallback<Either<JSONBalanceResponse, List<JSONParserError>>>() {
            @Override
            public void onTaskResult(Either<JSONBalanceResponse, List<JSONParserError>> result) {
                BalanceData data = new BalanceData(result);
                BalanceRequestManager.this.balanceDispatcher.dispatchEvent(new Event<BalanceData>(data));
                if (result.isA()) {
                    lastData = data;
                    lastDataTime = System.currentTimeMillis();
                }
            }
        };
        balanceDispatcher = new BalanceDataEventDispatcher();
        eventNode.addEventListener(callStateListener);
        eventNode.addEventListener(requestListener);

        eventNode.addEventDispatcher(balanceDispatcher);
        this.handler = handler;
    }

    /**
     * Runs <code>GetAccountBalanceTask</code> with specified request data in Beam's main
     * thread if there's not already running one.
     */
    private void runBalanceRequest(final GetAccountBalanceData requestData) {
        // The task check and start run on the handler's thread; a request that arrives while a
        // task is still running is dropped rather than queued, and the running task keeps its own
        // request data.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = new GetAccountBalanceTask(balanceRequestCallback, requestData);
                    task.execute();
                }
            }
        });
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

}
