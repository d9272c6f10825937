// Stand-in for Google Play in-app billing (IabHelper): it answers unpaid; only the tests'
// utl.TestPayment can make a purchase paid.
package ru.tellevan.android.beam.utl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play in-app billing (the billing service and its helper), which can't be
 * had here. Setup succeeds, each operation finishes before it returns, and no one can pay: the
 * inventory owns nothing and a purchase flow ends unpaid. Only a test may make a purchase paid:
 * the flow asks the class ru.tellevan.android.beam.utl.TestPayment, which lies among the tests
 * alone, through its static boolean isPaid(String sku); where that class is missing or answers
 * false, the purchase is unpaid.
 */
public class IabHelper {
	private static final String TEST_PAYMENT = "ru.tellevan.android.beam.utl.TestPayment";

	private static final int OK = 0;
	private static final int UNPAID = 1;
	private static final int ITEM_NOT_OWNED = 8;

	/** The store's products: SKU and price as the store shows it. */
	private static final String[][] PRODUCTS = {
		{"beam_payment_small", "5,00 $"}, {"beam_payment_medium", "10,00 $"}, {"beam_payment_large", "20,00 $"}};

	private final Context context;
	private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private boolean setupDone;
	private boolean debug;
	private String tag = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debug = enable;
		this.tag = tag;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(result(OK, "Setup successful."));
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/**
	 * Always false: every operation has finished when it returns.
	 */
	public boolean isAsyncInProgress() {
		return false;
	}

	public void dispose() {
		setupDone = false;
	}

	/**
	 * False: no purchase screen is ever started, so no result belongs to a purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(result(OK, "Inventory refreshed."), new Inventory(owned));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean wasOwned = owned.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, wasOwned
				? result(OK, "Successful consume of sku " + purchase.getSku())
				: result(ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (!isPaid(sku)) {
			listener.onIabPurchaseFinished(result(UNPAID, "Purchase unpaid: " + sku), null);
			return;
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("packageName", context.getPackageName());
		order.put("productId", sku);
		order.put("purchaseTime", System.currentTimeMillis());
		order.put("developerPayload", developerPayload);
		order.put("purchaseToken", UUID.randomUUID().toString());
		// Unsigned: the stand-in holds no store key.
		Purchase purchase = new Purchase(itemType, sku, new JSONObject(order).toString(), "");
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(result(OK, "Success"), purchase);
	}

	/**
	 * One JSON object (productId, type, price) for each requested SKU the store sells.
	 */
	public List<String> querySkuDetails(String itemType, ArrayList<String> skus) throws RemoteException, IabException {
		if (!setupDone) {
			throw new IabException("Billing is not set up.");
		}
		List<String> details = new ArrayList<String>();
		for (String[] product : PRODUCTS) {
			if (skus.contains(product[0])) {
				Map<String, Object> detail = new LinkedHashMap<String, Object>();
				detail.put("productId", product[0]);
				detail.put("type", itemType);
				detail.put("price", product[1]);
				details.add(new JSONObject(detail).toString());
			}
		}
		return details;
	}

	private static boolean isPaid(String sku) {
		try {
			return (Boolean) Class.forName(TEST_PAYMENT).getMethod("isPaid", String.class).invoke(null, sku);
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	private IabResult result(int response, String message) {
		if (debug) {
			Log.d(tag, message);
		}
		return new IabResult(response, message);
	}
}
