/*
 * Runs the in-app billing flow for three consumable balance packages through an IabHelper and
 * wires it into the app's event system. Events arriving on the event node either start a purchase,
 * request product details or trigger a periodic inventory check, and outcomes go back out through
 * the error and SKU-details dispatchers. Every owned or newly bought package is consumed, and each
 * successful consumption is reported to the server by SetPaymentTask with the purchase JSON and
 * signature. startSetup must run before any purchase or details event, because it creates mHelper,
 * stores the activity and builds the confirmation dialog data.
 */
package ru.tellevan.android.beam.fragments.balance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.setPayment.SetPaymentData;
import ru.tellevan.android.beam.json.setPayment.SetPaymentResponse;
import ru.tellevan.android.beam.json.setPayment.SetPaymentTask;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BalanceDataListener;
import ru.tellevan.android.beam.ui.events.BeamIAPErrorData;
import ru.tellevan.android.beam.ui.events.BeamIAPErrorDispatcher;
import ru.tellevan.android.beam.ui.events.BeamPurchaseData;
import ru.tellevan.android.beam.ui.events.BeamPurchaseListener;
import ru.tellevan.android.beam.ui.events.SKUDetails;
import ru.tellevan.android.beam.ui.events.SKUDetailsDispatcher;
import ru.tellevan.android.beam.ui.events.SKUDetailsRequestData;
import ru.tellevan.android.beam.ui.events.SKUDetailsRequestListener;
import ru.tellevan.android.beam.utl.IabException;
import ru.tellevan.android.beam.utl.IabHelper;
import ru.tellevan.android.beam.utl.IabResult;
import ru.tellevan.android.beam.utl.Inventory;
import ru.tellevan.android.beam.utl.Purchase;

/**
 * Exposes one event node whose listeners take purchase, details and balance events and whose
 * dispatchers send billing errors and SKU details.
 */
public class IapManager implements EventNodeContainer {

    private final String TAG = "BEAM_IAP";

    public static final String SKU_BEAM_SMALL = "beam_payment_small";
    public static final String SKU_BEAM_MEDIUM = "beam_payment_medium";
    public static final String SKU_BEAM_LARGE = "beam_payment_large";

    /**
     * Holds the three package SKUs in the order small, medium, large, filled once by the static
     * block below.
     */
    public static final ArrayList<String> ALL_SKUS;

    /**
     * Error codes passed to complain and carried in BeamIAPErrorData, so listeners can tell which
     * billing stage failed.
     */
    public static final int PURCHASING_ERROR = 104;
    public static final int CONSUMING_ERROR = 103;
    public static final int QUERY_INVENTORY_ERROR = 102;
    public static final int IAP_SETUP_ERROR = 105;

    private EventNode eventNode;

    private BeamIAPErrorDispatcher errorDispatcher = new BeamIAPErrorDispatcher();

    private IabHelper mHelper;

    private Activity activity;

    private TimerTask purchaseTimerTask;
    private Timer purchaseTimer;
    /**
     * Delay in milliseconds before a timer-scheduled purchase launch.
     */
    private long purchaseDelay = 200;

    /**
     * SKU of the purchase most recently requested through beamPurchaseListener, shared with the
     * listeners that re-launch a purchase.
     */
    private String SKUToPurchase;

    private FragmentManager fragmentManager;

    static {
        ArrayList<String> tmp = new ArrayList<>();
        tmp.add(SKU_BEAM_SMALL);
        tmp.add(SKU_BEAM_MEDIUM);
        tmp.add(SKU_BEAM_LARGE);
        ALL_SKUS = tmp;
    }

    /**
     * Registers listeners and dispatchers on a new SimpleEventNode; the helper and activity stay
     * null until startSetup is called.
     */
    public IapManager(FragmentManager fragmentManager) {
        eventNode = new SimpleEventNode();

        eventNode.addEventListener(beamPurchaseListener);
        eventNode.addEventListener(detailsRequestListener);
        eventNode.addEventListener(balanceListener);

        eventNode.addEventDispatcher(errorDispatcher);
        eventNode.addEventDispatcher(detailsDispatcher);

        purchaseTimer = new Timer();

        this.fragmentManager = fragmentManager;
    }

    /**
     * Disposes the helper and clears it, so the setup callback's null check skips the inventory
     * query if disposal happens before setup finishes.
     */
    public void destroyHelper() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Passes the activity result to the helper, which returns true only when it handles the
     * purchase request code; analytics records success on true and an error on false, and the
     * caller gets the same value.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        boolean result;
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            BeamAnalytics.reportPurchaseSuccess(activity);
        } else {
            BeamAnalytics.reportPurchaseError(activity, "request_and_result_codes_don't_match");
        }
        return result;
    }

    /**
     * Stores the activity for later dialogs, analytics and UI-thread hops, builds the one-button
     * confirmation dialog data, then starts asynchronous helper setup.
     */
    public void startSetup(Activity activity) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        this.activity = activity;

        String title = this.activity.getString(R.string.beam_balance_recharge_message_title);
        String text = this.activity.getString(R.string.beam_balance_recharge_message_text);
        String buttons[] = {this.activity.getString(android.R.string.ok)};
        paymentConfirmationDialogData = new BeamDialogData(title, text, buttons, null, true);

        mHelper = new IabHelper(this.activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, TAG);

        // When setup succeeds, the first inventory query runs right away so that purchases left
        // unconsumed from earlier sessions are consumed and reported.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain(IAP_SETUP_ERROR, result.toString());
                    return;
                }

                Log.d(TAG, "Setup successful. Querying inventory.");
                if (mHelper != null) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    /**
     * Consumes an existing purchase of the requested SKU before buying it again, then launches the
     * purchase after the timer delay; a failed query reports QUERY_INVENTORY_ERROR instead.
     */
    IabHelper.QueryInventoryFinishedListener prePurchasePurgeInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                complain(QUERY_INVENTORY_ERROR, result.toString());
                return;
            }


            if (inventory.hasPurchase(SKUToPurchase)) {
                Purchase purchase = inventory.getPurchase(SKUToPurchase);
                mHelper.consumeAsync(purchase, purgeConsumeFinishedListener);
            } else {
                runPurchaseOnTimerTask(SKUToPurchase);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener purgeConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Making a purchase.");
                runPurchaseOnTimerTask(SKUToPurchase);
            } else {
                complain(CONSUMING_ERROR, result.toString());
            }
        }
    };

    /**
     * Timer tasks run on the Timer's background thread, so the scheduled task only forwards to
     * makeAPurchaseOnUIThread.
     */
    private void runPurchaseOnTimerTask(String SKU) {
        purchaseTimerTask = getPurchaseTimerTask(SKU);
        purchaseTimer.schedule(purchaseTimerTask, purchaseDelay);
    }

    private TimerTask getPurchaseTimerTask(final String SKU) {
        return new TimerTask() {
            @Override
            public void run() {
                makeAPurchaseOnUIThread(SKU);
            }
        };
    }

    /**
     * Posts the launch to the UI thread, where the purchase flow has to start; if the activity is
     * null, nothing is launched.
     */
    private void makeAPurchaseOnUIThread(final String SKU) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    makeAPurchase(SKU);
                }
            });
        }
    }

    /**
     * Starts an "inapp" purchase with request code RC_REQUEST; the result comes back through
     * handleActivityResult and then mPurchaseFinishedListener.
     */
    private void makeAPurchase(String SKU) {
        String payload = "";
        Log.d(TAG, "Launching purchase flow for SKU:" + SKU);
        mHelper.launchPurchaseFlow(this.activity, SKU, "inapp", RC_REQUEST,
                mPurchaseFinishedListener, payload);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                complain(QUERY_INVENTORY_ERROR, result.toString());
                return;
            }
            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            getAndConsumePurchase(inventory, SKU_BEAM_SMALL);
            // Each call consumes only if the inventory holds that SKU, so zero to three
            // consumptions may start here.
            getAndConsumePurchase(inventory, SKU_BEAM_MEDIUM);
            getAndConsumePurchase(inventory, SKU_BEAM_LARGE);

            Log.d(TAG, "Initial inventory query finished.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A null result is reported with an empty message, so complain never calls toString on
            // null.
            if (result == null || result.isFailure()) {
                complain(PURCHASING_ERROR, result == null ? "" : result.toString());
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain(PURCHASING_ERROR, "Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only the call whose SKU matches consumes the purchase; a bought SKU outside these
            // three is never consumed here.
            consumePurchaseIfSameSKU(purchase, SKU_BEAM_SMALL);
            consumePurchaseIfSameSKU(purchase, SKU_BEAM_MEDIUM);
            consumePurchaseIfSameSKU(purchase, SKU_BEAM_LARGE);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles every consumption started by getAndConsumePurchase or consumePurchaseIfSameSKU,
        // showing the confirmation dialog and sending the purchase to the server.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                BeamAnalytics.reportPurchaseConsumption(activity, purchase.getSku());
                Log.d(TAG, "Consumption successful. Provisioning.");
                if (activity != null) {
                    BeamDialogUtil.showDialog(fragmentManager,
                            paymentConfirmationDialogTag,
                            paymentConfirmationDialogData);
                    Log.d(TAG, "Payment confirmation dialog is shown.");
                } else {
                    Log.d(TAG, "Can't show payment confirmation dialog.");
                }
                // Takes the JSON part of the purchase's string form, from the first brace onward;
                // if the string is empty, has no brace (index -1) or starts with one (index 0),
                // nothing is sent to the server.
                String pDataString = purchase.toString();
                int index = 0;
                if (pDataString != null && pDataString.length() != 0) {
                    index = pDataString.indexOf("{");
                }
                if (index > 0) {
                    // For a string such as X:{"a":1}, index is 2 and the body becomes
                    // {"PurchaseData":{"a":1}, "Signature":"<signature>"} over separate lines.
                    String pData = "\"PurchaseData\":" + pDataString.substring(index);
                    String sig = ",\n\"Signature\":\"" + purchase.getSignature() + "\"";
                    String fullJSONString = "{\n" + pData + sig + "\n}";
                    SetPaymentData setPaymentData = SetPaymentData.getSetPaymentData(activity,
                            fullJSONString, purchase.getSku());
                    SetPaymentTask setPaymentTask = new SetPaymentTask(setPaymentCallback, setPaymentData);
                    setPaymentTask.execute();
                }
            }
            else {
                complain(CONSUMING_ERROR, result.toString());
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * The outer Either holds a parsed response (A) or parser errors (B); inside the response, A is
     * success and B carries an error code.
     */
    private SimpleAsyncTaskCallback<Either<SetPaymentResponse, List<JSONParserError>>> setPaymentCallback = new SimpleAsyncTaskCallback<Either<SetPaymentResponse, List<JSONParserError>>>() {
        @Override
        public void onTaskResult(Either<SetPaymentResponse, List<JSONParserError>> either) {
            if (either.isA()) {
                if (either.getA().isA()) {
                    // success
                    Log.d(TAG, "Got WebAPI response. Success:" + String.valueOf(either.getA().getA()));
                    BeamAnalytics.reportPurchaseJSONConfirmation(activity, either.getA().getA().getB());
                } else {
                    int errorCode = either.getA().getB().getCode();
                    // An already-executed payment error is ignored with no dialog and no
                    // analytics, so a purchase reported twice, for example after a repeated
                    // inventory query, does not alarm the user.
                    if (errorCode != ALREADY_EXECUTED_PAYMENT_ERROR_CODE) {
                        // unhandled incorrect response from setPayment
                        Log.d(TAG, "Got WebAPI response. Error.");
                        BeamAnalytics.reportPurchaseJSONError(activity, errorCode);
                        showTransactionError();
                    }
                }
            } else {
                Log.d(TAG, "Got WebAPI response. Error.");
                // Only the first parser error's type is reported, and the user then sees the
                // transaction error dialog.
                BeamAnalytics.reportPurchaseJSONError(activity, either.getB().get(0).getErrorType());
                showTransactionError();
            }
        }
    };

    /**
     * Request code that handleActivityResult receives back for purchase flows started by
     * makeAPurchase.
     */
    static final int RC_REQUEST = 10001;

    private static final int ALREADY_EXECUTED_PAYMENT_ERROR_CODE = -32003;

    private BeamDialogData paymentConfirmationDialogData;
    private String paymentConfirmationDialogTag = "payment confirmation dialog";
    private String paymentErrorDialogTag = "payment error dialog";

    /**
     * Builds a two-button error dialog with support at index 0 and OK at index 1, matching
     * errorDialogListener's check; nothing is shown without an activity.
     */
    private void showTransactionError() {
        if (activity != null) {
            String title = activity.getString(R.string.beam_balance_recharge_error_title);
            String text = activity.getString(R.string.beam_balance_recharge_error_text);
            String buttons[] = {activity.getString(R.string.beam_support),
                    activity.getString(android.R.string.ok)};
            BeamDialogData paymentErrorDialogData = new BeamDialogData(
                    title, text, buttons, errorDialogListener, false);

            BeamDialogUtil.showDialog(fragmentManager, paymentErrorDialogTag, paymentErrorDialogData);
        }
    }

    private BeamDialogClickListener errorDialogListener = new BeamDialogClickListener() {
        @Override
        public void onEventReceived(Event<Integer> event) {
            int button = event.getData();
            // Index 0 is the support button, so only that click opens the support URL; OK (index
            // 1) just closes the dialog.
            if (button == 0 && activity != null) {
                String url = activity.getString(R.string.beam_support_url);
                startBrowserWithUrl(url);
            }
        }
    };

    private void startBrowserWithUrl(String url) {
        if (activity!= null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }
    }

    /**
     * Reruns the inventory query on balance events whose data is the A case, at most once per
     * hour, and only when the helper is set up, idle and an activity exists; the request date is
     * saved after the query is started.
     */
    private BalanceDataListener balanceListener = new BalanceDataListener() {
        @Override
        public void onEventReceived(Event<BalanceData> event) {
            if (event.getData().isA()) {
                if ((mHelper != null) &&
                        !mHelper.isAsyncInProgress() &&
                        mHelper.isSetupDone()) {
                    if (activity != null) {
                        if (BeamPreferenceManager.hourPassedSinceProductsRequest(activity)) {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                            BeamPreferenceManager.saveProductsRequestDate(activity);
                        }
                    }
                }
            }
        }
    };

    private BeamPurchaseListener beamPurchaseListener = new BeamPurchaseListener() {
        @Override
        public void onEventReceived(Event<BeamPurchaseData> event) {
            Log.d(TAG, "Buy button clicked.");
            // Only one helper operation may run at a time, so a click during one is just logged
            // and dropped.
            if (!mHelper.isAsyncInProgress()) {
                BeamPurchaseData data = event.getData();
                // The SKU is stored before launching so that later callbacks can read which
                // package was requested.
                SKUToPurchase = data.getSku();
                makeAPurchase(SKUToPurchase);
            } else {
                Log.d(TAG, "Can't make purchase. Already in progress.");
            }
        }
    };

    /**
     * Consumes the given SKU if the inventory owns it and the payload check passes, leading to
     * mConsumeFinishedListener.
     */
    private void getAndConsumePurchase(Inventory inventory, String SKU) {
        // Check if we have a purchase with this SKU
        if (inventory.hasPurchase(SKU)) {
            Purchase purchase = inventory.getPurchase(SKU);
            if (verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "We have purchase with SKU:" + SKU + ". Consuming it.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    private void consumePurchaseIfSameSKU(Purchase purchase, String SKU) {
        // Check if we have a purchase with this SKU
        if (purchase.getSku().equals(SKU)) {
            Log.d(TAG, "We have purchase with SKU:" + SKU + ". Consuming it.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    }

    // Dispatches the details of the products which are available to purchase
    private SKUDetailsDispatcher detailsDispatcher = new SKUDetailsDispatcher();
    
    /**
     * Queries SKU details synchronously on the thread delivering the event; a null result or an
     * exception dispatches nothing, and exceptions are only printed.
     */
    private SKUDetailsRequestListener detailsRequestListener = new SKUDetailsRequestListener() {
        @Override
        public void onEventReceived(Event<SKUDetailsRequestData> event) {
            SKUDetailsRequestData data = event.getData();
            ArrayList<String> SKUs = data.getSKUs();

            try {
                List<String> skuDetails = mHelper.querySkuDetails("inapp", SKUs);
                if (skuDetails != null) {
                    SKUDetails details = new SKUDetails(skuDetails);
                    detailsDispatcher.dispatchEvent(new Event<SKUDetails>(details));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Logs the error, dispatches it to error listeners and records the message in analytics, which
     * receives the activity as stored.
     */
    private void complain(int error, String message) {
        Log.e(TAG, "iap complain#" + error + " " + message);
        BeamIAPErrorData data = new BeamIAPErrorData(error, message);
        errorDispatcher.dispatchEvent(new Event<BeamIAPErrorData>(data));
        BeamAnalytics.reportPurchaseError(this.activity, message);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Gives other components the node through which they send events to and receive events from
     * this manager.
     */
    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
