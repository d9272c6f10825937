/*
 * Sends Google Analytics events through EasyTracker for app launch, billing, in-app purchase and
 * registration steps. Every report builds a label string and passes it to createAndSendEvent,
 * which sends nothing when the context is null. The launch event is guarded by a preference flag,
 * so it goes out only until that flag is set. The SMS request time is saved in preferences so that
 * the later receipt event can carry the delay.
 */
package ru.tellevan.android.beam.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFData;

public class BeamAnalytics {
    private static final String REGISTRATION = "registration";
    private static final String BILLING = "billing";
    private static final String VENDOR = "vendor_stats";
    private static final String WEBAPI = "webapi_interaction";
    private static final String IAP = "iap_interaction";

    public static void reportAppStarted(Context context) {
        // The flag is written only after the event has been handed to the tracker, so any later
        // call skips reporting.
        if (context != null && !BeamPreferenceManager.isLaunchEventSent(context)) {
            reportAppStarted(context, "MTT");
            BeamPreferenceManager.setLaunchEventSent(context);
        }
    }

    public static void reportAppStarted(Context context, String vendor) {
        String label = "app_started(" + vendor + ")";
        createAndSendEvent(context, REGISTRATION, VENDOR, label);
    }

    public static void reportPurchaseMalformedJSONError(Context context) {
        String label = "json_error(malformed_response)";
        createAndSendEvent(context, BILLING, WEBAPI, label);
    }

    public static void reportPurchaseJSONError(Context context, long error_code) {
        String label = "json_error(" + error_code + ")";
        createAndSendEvent(context, BILLING, WEBAPI, label);
    }

    public static void reportPurchaseJSONConfirmation(Context context, String product) {
        String label = "purchase_confirmed";
        createAndSendEvent(context, BILLING, WEBAPI, label);
    }

    public static void reportPurchaseError(Context context, String error) {
        // The text is lowercased and its spaces become underscores, so "Item Already Owned" gives
        // "iap_error(item_already_owned)". A null error throws here before anything is sent.
        String label = "iap_error(" + error.toLowerCase().replace(' ', '_') + ")";
        createAndSendEvent(context, BILLING, IAP, label);
    }

    public static void reportPurchaseConsumption(Context context, String product) {
        String label = "consumed(" + product.toLowerCase().replace(' ', '_') + ")";
        createAndSendEvent(context, BILLING, IAP, label);
    }

    public static void reportPurchaseSuccess(Context context) {
        String label = "purchase_success";
        createAndSendEvent(context, BILLING, IAP, label);
    }

    public static void reportRegistrationSuccess(Context context) {
        // If the stored data says registration is required, the label is "registration(MTT)";
        // otherwise it is "authorization".
        String label = GetSIPbyDEFData.isRegistrationRequired(context) ? "registration(MTT)" : "authorization";
        createAndSendEvent(context, REGISTRATION, WEBAPI, label);
    }

    /**
     * Called at request time; stores the request time so the delay until the SMS arrives can be reported
     */
    public static void reportSMSRequest(Context context) {
        long date = System.currentTimeMillis();
        BeamPreferenceManager.setSMSRequestData(date, context);
        String label = "sms_requested";
        createAndSendEvent(context, REGISTRATION, WEBAPI, label);
    }

    public static void reportSMSReceived(Context context) {
        long date = System.currentTimeMillis();
        long smsRequestDate = BeamPreferenceManager.getSMSRequestDate(context);
        String label = "sms_received";
        // A request at 1000 ms and a receipt at 4500 ms send the value 3500. A stored time of 0
        // means no request was recorded, so -1 is sent instead.
        createAndSendEvent(context, REGISTRATION, WEBAPI, label, smsRequestDate == 0 ? -1 : date - smsRequestDate);
    }

    public static void reportWebAPIError(Context context, long error_code) {
        String label = "json_error(" + error_code + ")";
        createAndSendEvent(context, REGISTRATION, WEBAPI, label);
    }

    /**
     * The value may be null, which is how the four-argument overload sends an event without a
     * number.
     */
    public static void createAndSendEvent(Context context, String category, String action, String label, Long value) {
        if (context != null) {
            EasyTracker tracker = EasyTracker.getInstance(context);
            // MapBuilder.createEvent().build() returns a Map of event fields and values that are set and sent with the hit.
            tracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
    }
    public static void createAndSendEvent(Context context, String category, String action, String label) {
        createAndSendEvent(context, category, action, label, null);
    }
}
