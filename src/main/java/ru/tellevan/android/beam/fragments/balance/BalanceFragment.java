/*
 * Builds the account top-up screen, wiring buttons to in-app purchases, to prefilled paypal links
 * and to outside payment pages that open through an instruction dialog. The fragment's event node
 * sends purchase and SKU-details requests out and receives SKU details and billing errors back.
 * The in-app button labels start from built-in defaults and are replaced once real prices arrive.
 * A fatal billing error sets a flag that hides the in-app section and stops later SKU requests.
 * onCreateView must fill currencySymbols before it labels the paypal buttons, and it puts the
 * user's login number into links, dialog text and the clipboard.
 */
package ru.tellevan.android.beam.fragments.balance;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.events.BeamIAPErrorData;
import ru.tellevan.android.beam.ui.events.BeamIAPErrorListener;
import ru.tellevan.android.beam.ui.events.BeamPurchaseData;
import ru.tellevan.android.beam.ui.events.BeamPurchaseDispatcher;
import ru.tellevan.android.beam.ui.events.SKUDetails;
import ru.tellevan.android.beam.ui.events.SKUDetailsListener;
import ru.tellevan.android.beam.ui.events.SKUDetailsRequestData;
import ru.tellevan.android.beam.ui.events.SKUDetailsRequestDispatcher;

/**
 * Implements EventNodeContainer so that getEventNode can hand out the one node on which the
 * constructor registered this fragment's listeners and dispatchers.
 */
public class BalanceFragment extends Fragment implements  EventNodeContainer {

	/**
	 * Ordered small, medium, large, to match the three amounts in each paypalValues array, so
	 * setupPaypalButtons can pair them by index.
	 */
	private static final int[] paypalButtonsIds = new int[]{
		R.id.paypal_small,
		R.id.paypal_medium,
		R.id.paypal_large
	};
	
	private static final String PAYMENT_YANDEX_URL = "http://money.yandex.ru/shop.xml?scid=1799&from=isrch";
	private static final String PAYMENT_QIWI_URL = "https://w.qiwi.ru/features.action";
	private static final String PAYMENT_WEBMONEY_URL = "https://telepay.wmtransfer.com/paymentForm.aspx?c=560";
	private static final String PAYMENT_W1_URL = "http://oplata.w1.ru/p/mtt/?phone=";
	private static final String PAYPAL_URL_SOURCE_5$ = "https://www.paypal.com/cgi-bin/webscr?business=payments@merchant.example&cmd=_xclick&currency_code=USD&amount=5&item_name=Beam%20payment&item_number=a";
	private static final String PAYPAL_URL_SOURCE_10$ = "https://www.paypal.com/cgi-bin/webscr?business=payments@merchant.example&cmd=_xclick&currency_code=USD&amount=10&item_name=Beam%20payment&item_number=a";
	private static final String PAYPAL_URL_SOURCE = "https://www.paypal.com/cgi-bin/webscr?business=payments@merchant.example&cmd=_xclick&currency_code=#2&amount=#1&item_name=Beam%20payment&item_number=c";
	private static final String dialog_tag_billing_error = "billing error tag";
	
	private static final String RUB_CURRENCY = "RUB";

	/**
	 * Maps each in-app product id to its button; setupPlayButtons ignores product ids missing from
	 * this map.
	 */
	private static final Map<String, Integer> playIds;
	/**
	 * Fallback labels, keyed by the same product ids as playIds, shown until SKU details arrive.
	 */
	private static final Map<String, String> defaultPlayValues;
	/**
	 * Three amounts per currency in small, medium, large order; a currency missing here gets no
	 * paypal labels or click handlers.
	 */
	private static final Map<String, String[]> paypalValues;

	static {
		Map<String, String> tmp = new HashMap<String, String>();
		tmp.put("beam_payment_small", "5 $");
		tmp.put("beam_payment_medium", "10 $");
		tmp.put("beam_payment_large", "20 $");
		defaultPlayValues = tmp;
		
		Map<String, Integer> tmp_ = new HashMap<String, Integer>();
		tmp_.put("beam_payment_small", R.id.play_small);
		tmp_.put("beam_payment_medium", R.id.play_medium);
		tmp_.put("beam_payment_large", R.id.play_large);
		playIds = tmp_;
		
		Map<String, String[]> paypalValuesTmp = new HashMap<String, String[]>();
		paypalValuesTmp.put(RUB_CURRENCY, new String[] { "150", "350", "650" });
		paypalValuesTmp.put("USD", new String[] { "5", "10", "20" });
		paypalValuesTmp.put("EUR", new String[] { "5", "10", "20" });
		paypalValues = paypalValuesTmp;
	}
	
	
	private EventNode eventNode = new SimpleEventNode();
	private FragmentManager fragmentManager;
	/**
	 * One tag shared by all five payment dialogs built in onCreateView.
	 */
	private String dialogTag = "beam_account_number";
	private BeamPurchaseDispatcher purchaseDispatcher = new BeamPurchaseDispatcher();
	/**
	 * Last prices parsed from SKU details, keyed by product id; it stays null until the first
	 * response, and onCreateView then uses defaultPlayValues.
	 */
	private Map<String, String> playValues;
	private Map<String, String> currencySymbols;
	/**
	 * Only errorListener sets this flag, and nothing shown clears it, so it lasts for the life of
	 * the fragment instance.
	 */
	private boolean billingServiceUnavailable = false;

	private BeamIAPErrorListener errorListener = new BeamIAPErrorListener() {
		@Override
		public void onEventReceived(Event<BeamIAPErrorData> data) {
			// Only fatal errors disable billing; non-fatal ones leave the flag as it is.
			if (data.getData().isFatal()) {
				billingServiceUnavailable = true;
			}
		}
	};
	
	
	private SKUDetailsListener detailsListener = new SKUDetailsListener() {
		@Override
		public void onEventReceived(Event<SKUDetails> data) {
			List<String> detailsList = data.getData().getSKUDetails();
			// The new map replaces the old one outright, so a product missing from this response
			// keeps whatever text its button already shows.
			playValues = extractPlayValuesFromSKUDetails(detailsList);
			
			View v = getView();
			// The response can arrive with no view; the stored playValues are then applied on the
			// next onCreateView.
			if (v != null) {
				setupPlayButtons(playValues, v);
			}
		}
	};
	
	/**
	 * Builds a product id to price map from the raw detail strings; entries where either field
	 * can't be found are dropped, so an empty list or all-unparsable details give an empty map.
	 */
	private Map<String, String> extractPlayValuesFromSKUDetails(List<String> details) {
		String keyField = "productId";
		String valueField = "price";

		Map<String, String> result = new HashMap<String, String>();
		for (String detail : details) {
			String key = getFieldValue(keyField, detail);
			String value = getFieldValue(valueField, detail);
			if (key != null && value != null) {
				result.put(key, value);
			}
		}
		return result;
	}


	/**
	 * Finds a value by plain text search, not by a JSON parser, and uses the first match of the
	 * field name. For {"productId":"beam_payment_small"}, "productId" starts at 2, adding 9 + 3
	 * gives 14, just past the opening quote, and the next quote ends the value
	 * "beam_payment_small".
	 */
	private String getFieldValue(String field, String from) {
		String value;
		int startIdx = from.indexOf(field);
		if (startIdx == -1) {
			value = null;
		} else {
			// skip the field name and the following quote, colon and opening quote
			startIdx += field.length() + 3;
			int endIdx = from.indexOf("\"", startIdx);
			if (endIdx == -1) {
				value = null;
			} else {
				// Returns null when no closing quote follows, so callers must handle null.
				value = from.substring(startIdx, endIdx);
			}
		}
		return value;
	}


	private SKUDetailsRequestDispatcher detailsRequestDispatcher = new SKUDetailsRequestDispatcher();


	public BalanceFragment() {
		// Registration happens in the constructor, so the node is ready before any view exists.
		eventNode.addEventListener(detailsListener);
		eventNode.addEventListener(errorListener);
		
		eventNode.addEventDispatcher(purchaseDispatcher);
		eventNode.addEventDispatcher(detailsRequestDispatcher);
	}
	
	
	private void setupPlayButtons(Map<String, String> playValues, View v) {
		for (String productId : playValues.keySet()) {
			if (playIds.containsKey(productId)) {
				Button b = (Button) v.findViewById(playIds.get(productId));
				String buttonValue = playValues.get(productId);
				// Strips zero cents from the price text, for example "5,00 $" becomes "5 $"; a
				// null price gives an empty label.
				buttonValue = buttonValue == null ? "" : buttonValue.replaceAll(",00", "");
				b.setText(buttonValue);
				// The click sends a purchase request for this product id through
				// purchaseDispatcher.
				b.setOnClickListener(getPurchaseClickListener(new BeamPurchaseData(productId)));
			}
		}
	}
	
	private void setupPaypalButtons(String currency, View root) {
		
		String[] values = paypalValues.containsKey(currency) ? 
				paypalValues.get(currency) :
					new String[]{};

		// Never more than three for the shown currencies, which keeps index i within
		// paypalButtonsIds.
		int l = values.length;
		
		// Falls back to the raw currency code when no symbol is stored, for example "EUR" if its
		// entry were missing.
		String symbol = currencySymbols.containsKey(currency) ?
				currencySymbols.get(currency) : currency;
				
		for (int i = 0; i < l; i++) {
			Button paypalSmall = (Button) root.findViewById(paypalButtonsIds[i]);
			paypalSmall.setText(values[i] + " " + symbol);
			paypalSmall.setOnClickListener(getPaypalUrlClickListener(values[i], currency));
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Asks for fresh prices each time the page becomes visible, unless billing has failed
		// fatally.
		if (isVisibleToUser && !billingServiceUnavailable) {
			requestSKUDetails();
		}
	}

	private void startBrowserWithUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	private void requestSKUDetails() {
		SKUDetailsRequestData data = new SKUDetailsRequestData(IapManager.ALL_SKUS);
		detailsRequestDispatcher.dispatchEvent(new Event<SKUDetailsRequestData>(data));
	}
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context c = getActivity();
		fragmentManager = getFragmentManager();

		// Inflated without a parent, so layout params from a container are not applied to the
		// root.
		View v = inflater.inflate(R.layout.beam_balance_fragment, null);

		String number = PhonePreferenceManager.getCurrentLogin(v.getContext());
		Resources res = getResources();

		String PAYMENT_MASTERCARD_URL = res.getString(R.string.PAYMENT_MASTERCARD_URL);
		String PAYMENT_VISA_URL = res.getString(R.string.PAYMENT_VISA_URL);
		String dialogTitle = res.getString(R.string.beam_balance_refill_account_title);
		String dialogText = String.format(res.getString(R.string.beam_balance_refill_account_text), number);
		String[] dialogButtons = new String[] { res.getString(R.string.beam_balance_refill_account_button) };
		
		// Here the flag comes from an error received earlier in this fragment's life; the in-app
		// section and its divider and VAT note are hidden.
		if (billingServiceUnavailable) {
			v.findViewById(R.id.play).setVisibility(View.GONE);
			v.findViewById(R.id.vat_attention).setVisibility(View.GONE);
			v.findViewById(R.id.divider1).setVisibility(View.GONE);
			
			// The stored preference lets the error dialog appear once rather than on every view
			// creation.
			if (!BeamPreferenceManager.isBillingDialogShown(c)) {
				showBillingErrorDialog(c, fragmentManager);
			}
			
		} else {
			requestSKUDetails();
			
			// Labels appear at once from defaults or cached prices; the request above may update
			// them later through detailsListener.
			setupPlayButtons(playValues == null? defaultPlayValues : playValues, v);

		}

		// Must be filled before setupPaypalButtons, which reads it.
		currencySymbols = new HashMap<String, String>();
		currencySymbols.put("RUR", c.getString(R.string.beam_currency_rur));
		currencySymbols.put("USD", c.getString(R.string.beam_currency_usd));
		currencySymbols.put("EUR", c.getString(R.string.beam_currency_eur));
		
		String currency = BeamPreferenceManager.getUserCurrency(c);
		// The comparison ignores case, so "rub" also hides the paypal section.
		if (currency.equalsIgnoreCase(RUB_CURRENCY)) {
			v.findViewById(R.id.paypal).setVisibility(View.GONE);
		} else {
			setupPaypalButtons(currency, v);
		}
		
		
		ImageView purchaseSmall = (ImageView) v.findViewById(R.id.payment_google5);
		purchaseSmall.setOnClickListener(getPurchaseClickListener(BeamPurchaseData.SMALL_PURCHASE));
		
		ImageView purchaseMedium = (ImageView) v.findViewById(R.id.payment_google10);
		purchaseMedium.setOnClickListener(getPurchaseClickListener(BeamPurchaseData.MEDIUM_PURCHASE));
		
		ImageView paypal5$ = (ImageView) v.findViewById(R.id.payment_paypal5);
		// The number is appended to the end of the template, after its final item_number=a, so it
		// becomes part of that parameter's value.
		paypal5$.setOnClickListener(getPaymentUrlClickListener(PAYPAL_URL_SOURCE_5$ + number));
		
		ImageView paypal10$ = (ImageView) v.findViewById(R.id.payment_paypal10);
		paypal10$.setOnClickListener(getPaymentUrlClickListener(PAYPAL_URL_SOURCE_10$ + number));
		
		ImageView paymentW1 = (ImageView) v.findViewById(R.id.payment_w1);
		// This URL ends with phone=, so the login number becomes that parameter.
		paymentW1.setOnClickListener(getPaymentUrlClickListener(PAYMENT_W1_URL + number));

		// For these five options, the click first copies the number to the clipboard and shows a
		// dialog; the page opens only from the dialog button.
		BeamDialogData mastercardDialogData = getBeamDialogData(dialogTitle, dialogText, dialogButtons,
				PAYMENT_MASTERCARD_URL);
		ImageView paymentMastercard = (ImageView) v.findViewById(R.id.payment_mastercard);
		paymentMastercard.setOnClickListener(getPaymentClickListener(fragmentManager, dialogTag, mastercardDialogData,
				c, number));

		BeamDialogData visaDialogData = getBeamDialogData(dialogTitle, dialogText, dialogButtons, PAYMENT_VISA_URL);
		ImageView paymentVisa = (ImageView) v.findViewById(R.id.payment_visa);
		paymentVisa.setOnClickListener(getPaymentClickListener(fragmentManager, dialogTag, visaDialogData, c, number));

		BeamDialogData yandexDialogData = getBeamDialogData(dialogTitle, dialogText, dialogButtons, PAYMENT_YANDEX_URL);
		ImageView paymentYandex = (ImageView) v.findViewById(R.id.payment_yandex);
		paymentYandex
				.setOnClickListener(getPaymentClickListener(fragmentManager, dialogTag, yandexDialogData, c, number));

		BeamDialogData webmoneyDialogData = getBeamDialogData(dialogTitle, dialogText, dialogButtons,
				PAYMENT_WEBMONEY_URL);
		ImageView paymentWebmoney = (ImageView) v.findViewById(R.id.payment_webmoney);
		paymentWebmoney.setOnClickListener(getPaymentClickListener(fragmentManager, dialogTag, webmoneyDialogData, c,
				number));

		BeamDialogData qiwiDialogData = getBeamDialogData(dialogTitle, dialogText, dialogButtons, PAYMENT_QIWI_URL);
		ImageView qiwiWebmoney = (ImageView) v.findViewById(R.id.payment_qiwi);
		qiwiWebmoney.setOnClickListener(getPaymentClickListener(fragmentManager, dialogTag, qiwiDialogData, c, number));

		return v;
    }

	private void showBillingErrorDialog(Context context, FragmentManager fragmentManager) {
		Resources resources = context.getResources();
		String dialogTitle = resources.getString(R.string.beam_error_title);
		String dialogText = resources.getString(R.string.beam_billing_unsupported);
		String[] dialogButtons = new String[] { resources.getString(android.R.string.ok) };
		// A null click listener, because this dialog only informs the user and opens nothing.
		BeamDialogData billingDialogData = new BeamDialogData(dialogTitle, dialogText, dialogButtons, null, true);
		BeamDialogUtil.showDialog(fragmentManager, dialog_tag_billing_error, billingDialogData);
		// Marks the dialog as shown, and onCreateView checks this mark before showing it again.
		BeamPreferenceManager.setBillintDialogShown(context);
	}

	private View.OnClickListener getPurchaseClickListener(final BeamPurchaseData data) {
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				purchaseDispatcher.dispatchEvent(new Event<BeamPurchaseData>(data));
			}
		};
	}
	
	private View.OnClickListener getPaypalUrlClickListener(String value, String currency) {
		// Fills the PAYPAL_URL_SOURCE template. For example, value "10" and currency "EUR" give
		// amount=10&currency_code=EUR.
		final String url = PAYPAL_URL_SOURCE.replace("#1", value).replace("#2", currency);
		return getPaymentUrlClickListener(url);
	}
	
	private View.OnClickListener getPaymentUrlClickListener(final String url) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBrowserWithUrl(url);
			}
		};
	}

	/**
	 * Static, so the manager and context are captured as they were when onCreateView ran, not read
	 * again at click time.
	 */
	private static View.OnClickListener getPaymentClickListener(final FragmentManager fragmentManager,
			final String dialogTag, final BeamDialogData data, final Context context, final String number) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copying comes before the dialog, so the number is already on the clipboard when
				// the dialog text asks for it.
				copyToClipboard(context, number);
				BeamDialogUtil.showDialog(fragmentManager, dialogTag, data);
			}
		};
	}


	

	private BeamDialogData getBeamDialogData(String title, String message, String[] buttons, String targetUrl) {
		// Each dialog gets its own listener bound to its target URL, even though title, text and
		// buttons are shared.
		BeamDialogClickListener clickListener = new PaymentDialogListener(targetUrl);
		BeamDialogData dialogData = new BeamDialogData(title, message, buttons, clickListener, true);
		return dialogData;
	}

	private static void copyToClipboard(Context context, String textToClip) {
		// Below Honeycomb only the older text clipboard service exists; newer versions set a
		// plain-text ClipData as the primary clip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(textToClip);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("clipLabel", textToClip);
			clipboard.setPrimaryClip(clip);
		}
	}

	private class PaymentDialogListener implements BeamDialogClickListener {

		private final String url;

		PaymentDialogListener(String url) {
			this.url = url;
		}

		@Override
		public void onEventReceived(Event<Integer> data) {
			// Only a non-negative button index opens the page; any negative value does nothing.
			if (data.getData() >= 0) {
				startBrowserWithUrl(url);
			}
		}

	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
