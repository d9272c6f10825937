/*
 * Fetches an object that may not exist yet: the caller provides setup data, a readiness Check and
 * a SafeGetInitiatorRetriever, and results arrive through a listener as an Either of the object or
 * a SafeGetterError. requestObject either hands back the cached object or goes through loadObject.
 * loadObject passes the data to initiateRetrievingProcess and starts a CheckThread that polls the
 * readiness check. When the CheckThread reports back, startUpServiceStartListener either
 * retrieves, caches and delivers the object or delivers the maximum-retries error. The cached
 * object field is shared between the request path and that callback.
 */
package ru.tellevan.android.beam.core.safegetter;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.startup.Check;
import ru.tellevan.android.beam.startup.CheckThread;

@SuppressWarnings("ALL")
public class SafeGetter<A, B> {

    /**
     * The CheckThread's outcome arrives here. True means ready, so the object is fetched and
     * stored for later requests. False is always reported as MAXIMUM_RETRIES_REACHED_ERROR.
     */
    private EventListener<Boolean> startUpServiceStartListener = new EventListener<Boolean>() {
        @Override
        public void onEventReceived(Event<Boolean> event) {
            boolean objectIsReady = event.getData();
            if (objectIsReady) {
                object = initiatorRetriever.retrieveObject();
                objectAvailabililtyListener.onEventReceived(new Event<Either<A, SafeGetterError>>(new Either<A, SafeGetterError>(object, null)));
            } else {
                SafeGetterError error = new SafeGetterError(SafeGetterError.MAXIMUM_RETRIES_REACHED_ERROR);
                objectAvailabililtyListener.onEventReceived(new Event<Either<A, SafeGetterError>>(new Either<A, SafeGetterError>(null, error)));
            }
        }
    };


    /**
     * Stays null until the first successful readiness callback, and is then reused by
     * requestObject.
     */
    private A object;
    private B data;
    private Check readinnessCheck;
    private CheckThread serviceCheckThread;
    private EventListener<Either<A, SafeGetterError>> objectAvailabililtyListener;
    private SafeGetInitiatorRetriever<A, B> initiatorRetriever;
    private int maxRetries;
    private long delay;


    public SafeGetter(B data, EventListener<Either<A, SafeGetterError>> objectAvailabililtyListener,
               Check readinnessCheck, SafeGetInitiatorRetriever<A, B> initiatorRetriever, int maxRetries,
               long delay) {
        this.data = data;
        this.objectAvailabililtyListener = objectAvailabililtyListener;
        this.readinnessCheck = readinnessCheck;
        this.initiatorRetriever = initiatorRetriever;
        this.maxRetries = maxRetries;
        this.delay = delay;
    }

    /**
     * The cached object is delivered only when it is non-null and the readiness check still
     * passes. Otherwise every call reloads, which means initiateRetrievingProcess runs again and
     * another CheckThread starts.
     */
    public void requestObject() {
        if (object == null || !objectIsReady()) {
            loadObject();
        } else {
            objectAvailabililtyListener.onEventReceived(new Event<Either<A, SafeGetterError>>(new Either<A, SafeGetterError>(object, null)));
        }
    }

    public boolean objectIsReady() {
        return readinnessCheck.isOk();
    }

    private void loadObject() {
        // Null data reports EMPTY_RETRIEVE_DATA_ERROR at once, without starting any thread.
        if (data == null) {
            SafeGetterError emptyDataError = new SafeGetterError(SafeGetterError.EMPTY_RETRIEVE_DATA_ERROR);
            objectAvailabililtyListener.onEventReceived(new Event<Either<A, SafeGetterError>>(new Either<A, SafeGetterError>(null, emptyDataError)));
        } else {
            // Retrieval is started before polling begins, so the readiness check has something to
            // wait for.
            initiatorRetriever.initiateRetrievingProcess(data);
            serviceCheckThread = new CheckThread(readinnessCheck, startUpServiceStartListener, 100, maxRetries, delay);
            serviceCheckThread.start();
        }
    }

}
