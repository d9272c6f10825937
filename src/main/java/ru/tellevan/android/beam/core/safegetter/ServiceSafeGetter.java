package ru.tellevan.android.beam.core.safegetter;

import android.content.Context;
import android.content.Intent;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.startup.Check;

/**
 * An object getter routine that can also launch objects and wait for their readiness (via {@link Check}).
 * For retrieving {@link MTTPhoneService} safely. Ensures it will be retrieved as soon as it is readu if it is not ready at the moment.
 * <p/>
 */

@SuppressWarnings("ALL")
public class ServiceSafeGetter extends SafeGetter<MTTPhoneService, Context> {

    /**
     * Created ServiceSafeGetter with parameters
     *
     * @param data                         - specifies {@link Context} which is used in {@link SafeGetter} for launching service and retrieving it. If <b>null</b> {@link SafeGetter} returns {@link SafeGetterError#EMPTY_RETRIEVE_DATA_ERROR}
     * @param objectAvailabililtyListener  - {@link EventListener} that used for notifying about results of getting process. Results are provided in {@link Either} and can be either {@link MTTPhoneService} object or {@link SafeGetterError} error.
     * @param delay                        - delay passed to the service readiness checks
     */

    public ServiceSafeGetter(Context data, EventListener<Either<MTTPhoneService, SafeGetterError>> objectAvailabililtyListener, long delay) {
        /*
		 * Important thing here is number of retries.
		 */
        super(data, objectAvailabililtyListener, getReadinnessCheck(), getInitiatorRetriever(), 10000, delay);
    }

    /**
     * Readiness is the service's own isReady flag, read afresh on every call. A cached instance is
     * therefore dropped from use as soon as the service reports not ready.
     */
    private static Check getReadinnessCheck() {
        return new Check() {
            @Override
            public boolean isOk() {
                return MTTPhoneService.isReady();
            }
        };
    }


    /**
     * Starting and fetching are kept apart because startService returns before the service is up.
     * instance() is read only after the readiness check has passed.
     */
    private static SafeGetInitiatorRetriever<MTTPhoneService, Context> getInitiatorRetriever() {
        return new SafeGetInitiatorRetriever<MTTPhoneService, Context>() {
            @Override
            public MTTPhoneService retrieveObject() {
                return MTTPhoneService.instance();
            }

            @Override
            public void initiateRetrievingProcess(Context context) {
                // An explicit class makes the intent target this service directly. Calling
                // startService on an already running service does not create a second instance.
                Intent myIntent = new Intent(Intent.ACTION_MAIN).setClass(context, MTTPhoneService.class);
                context.startService(myIntent);
            }
        };
    }
}
