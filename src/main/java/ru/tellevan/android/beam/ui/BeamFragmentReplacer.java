/*
 * Switches the main screen between fragments keyed by the integer ids below, and routes the event
 * traffic that drives those switches. The handlers never swap fragments themselves. They dispatch
 * show-fragment events on this object's event node, and showBeamFragmentEventListener turns
 * received ones into setFragmentVisible calls. setFragmentVisible acts only while resumed: it
 * records the id and then posts a header update, preferring in-call header data over the normal
 * one. The constructor registers every listener and dispatcher on the node, joins each fragment's
 * own node to it, and fills the header maps.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.FragmentReplacer;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;
import ru.tellevan.android.beam.fragments.AboutFragment;
import ru.tellevan.android.beam.fragments.BeamFragment;
import ru.tellevan.android.beam.fragments.CountrySelectorFragment;
import ru.tellevan.android.beam.fragments.HelpFragment;
import ru.tellevan.android.beam.fragments.balance.BalanceFragment;
import ru.tellevan.android.beam.fragments.contacts.BeamContactFragment;
import ru.tellevan.android.beam.fragments.contacts.BeamContactInfoFragment;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteFragment;
import ru.tellevan.android.beam.fragments.history.HistoryFragment;
import ru.tellevan.android.beam.fragments.history.HistoryInfoFragment;
import ru.tellevan.android.beam.fragments.keys.KeysFragment;
import ru.tellevan.android.beam.fragments.messages.ChatFragment;
import ru.tellevan.android.beam.fragments.messages.MessagesFragment;
import ru.tellevan.android.beam.fragments.registration.ConfirmationFragment;
import ru.tellevan.android.beam.fragments.registration.RegistrationFragment;
import ru.tellevan.android.beam.fragments.settings.SettingEmailFragment;
import ru.tellevan.android.beam.fragments.settings.SettingMobileFragment;
import ru.tellevan.android.beam.fragments.settings.SettingsFragment;
import ru.tellevan.android.beam.ui.events.BackButtonListener;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BeamContactEventListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartListener;
import ru.tellevan.android.beam.ui.events.ContactEventData;
import ru.tellevan.android.beam.ui.events.EventUtils;
import ru.tellevan.android.beam.ui.events.ExitEventDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.IncallListener;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionData;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventListener;

public class BeamFragmentReplacer extends FragmentReplacer implements EventNodeContainer {
	/**
	 * These ids key the fragment map built in getFragments and both header maps. The value -1,
	 * used by the fields below, means no fragment or overlay.
	 */
	public static final int CHAT_FRAGMENT_ID = 18;
	public static final int CONFIRMATION_FRAGMENT_ID = 17;
	public static final int COUNTRIES_FRAGMENT_ID = 16;
	public static final int REGISTRATION_FRAGMENT_ID = 15;
	public static final int LOGIN_FRAGMENT_ID = 14;
	public static final int SETTINGS_EMAIL_FRAGMENT_ID = 13;
	public static final int SETTINGS_PHONE_FRAGMENT_ID = 12;
	public static final int INFO_HISTORY_FRAGMENT_ID = 11;
	public static final int INFO_CONTACTS_FRAGMENT_ID = 10;
	public static final int CONTACTS_FRAGMENT_ID = 9;
	public static final int HISTORY_FRAGMENT_ID = 8;
	public static final int SETTINGS_FRAGMENT_ID = 7;
	public static final int MESSAGES_FRAGMENT_ID = 6;
	public static final int HELP_FRAGMENT_ID = 5;
	public static final int FAVORITES_FRAGMENT_ID = 4;
	public static final int KEYS_FRAGMENT_ID = 3;
	public static final int BEAM_FRAGMENT_ID = 2;
	public static final int BALANCE_FRAGMENT_ID = 1;
	public static final int ABOUT_FRAGMENT_ID = 0;
	public static final int INVITE_FRAGMENT_ID = 19;
	
	private Context context;
	private Handler handler;
	/**
	 * Stays -1 until the first setFragmentVisible call made while resumed. The resume and overlay
	 * listeners test for -1 to decide whether an initial screen still has to be chosen.
	 */
	private int currentFragmentId = -1;
	/**
	 * Every show request ends here. setFragmentVisible silently drops it if the activity is not
	 * resumed.
	 */
	private ShowBeamFragmentEventListener showBeamFragmentEventListener = new ShowBeamFragmentEventListener() {
		@Override
		public void onEventReceived(Event<Integer> event) {
			Integer fragmentId = event.getData();
			setFragmentVisible(fragmentId);
		}
	};
	/**
	 * Holds this object's listeners and dispatchers; the constructor adds each event-capable
	 * fragment's node to it as a child.
	 */
	private EventNode eventNode = new InterconnectedEventNode();
	private SimpleEventDispatcher<BalanceData> balanceEventDispatcher = new SimpleEventDispatcher<BalanceData>();
	/**
	 * Any contact event opens the contact-info screen; the contact data carried by the event is
	 * not read here.
	 */
	private final BeamContactEventListener contactEventListener = new BeamContactEventListener() {
		@Override
		public void onEventReceived(Event<ContactEventData> event) {
			showFragmentDispatcher.dispatchEvent(new Event<Integer>(INFO_CONTACTS_FRAGMENT_ID));
		}
	};

	/**
	 * Applied to every fragment through modifyFragments. Fragments that are not
	 * EventNodeContainers are skipped. For the rest, the fragment's node is connected to this node
	 * and also registered as its child. The return is always null because the result type is Void.
	 */
	private Operation<Void, Fragment> joinEventNodes = new Operation<Void, Fragment>() {
		@Override
		public Void calculate(Fragment data) {
			if (data instanceof EventNodeContainer) {
				EventNode fragmentNode = ((EventNodeContainer) data)
						.getEventNode();
				EventUtils.connectEventNodes(fragmentNode, eventNode);
				eventNode.addEventNode(fragmentNode);

			}
			return null;
		}
	};
	/**
	 * Re-emits call states handed in through onCallStateEventReceived.
	 */
	private SimpleEventDispatcher<MTTPhoneCall.State> callStateDispatcher = new SimpleEventDispatcher<MTTPhoneCall.State>();
	private HeaderSetupEventDispatcher headerSetupDispatcher = new HeaderSetupEventDispatcher();
	/**
	 * Header configuration per fragment id. incallHeaderDatas overrides it during a call. An id
	 * found in neither map produces no header event, so the header stays as it was.
	 */
	private Map<Integer, HeaderSetupEventData> headerDatas = new HashMap<Integer, HeaderSetupEventData>();
	private Map<Integer, HeaderSetupEventData> incallHeaderDatas = new HashMap<Integer, HeaderSetupEventData>();
	private ExitEventDispatcher exitDispatcher = new ExitEventDispatcher();
	/**
	 * Tracks whether a call is active; both the back handler for contacts and the header choice in
	 * setHeaderForId consult it.
	 */
	private IncallListener incallListener = new IncallListener();
	/**
	 * When a call ends, the current id is dispatched again. The screen is re-shown and its header
	 * recomputed, so an in-call header override gives way to the normal one.
	 */
	private CallStateListener callStateListener = new CallStateListener() {
		@Override
		public void onEventReceived(Event<MTTPhoneCall.State> event) {
			if (BeamCallManager.isEndBeamCallState(event.getData())) {
				showFragmentDispatcher.dispatchEvent(new Event<Integer>(currentFragmentId));
			}
		}
	};
	/**
	 * Back presses are ignored entirely while an overlay is showing. Otherwise the current id
	 * picks a parent screen or an exit event, and unlisted ids fall back to the keys screen.
	 */
	private BackButtonListener backButtonListener = new BackButtonListener() {
		@Override
		public void onEventReceived(Event<Object> event) {
			if (overlayFragmentEventListener.noOverlay()) {
				int id = getCurrentFragmentId();
				switch (id) {
				case INFO_CONTACTS_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(CONTACTS_FRAGMENT_ID));
					break;

				case INFO_HISTORY_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(HISTORY_FRAGMENT_ID));
					break;
					
				case SETTINGS_EMAIL_FRAGMENT_ID:
				case SETTINGS_PHONE_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(SETTINGS_FRAGMENT_ID));
					break;
					
				case KEYS_FRAGMENT_ID:
					// Keys and registration both dispatch an exit event, but with opposite flags:
					// false here, true for registration.
					exitDispatcher.dispatchEvent(new Event<Boolean>(false));
					break;
					
				case REGISTRATION_FRAGMENT_ID:
					exitDispatcher.dispatchEvent(new Event<Boolean>(true));
					break;
					
				case CONFIRMATION_FRAGMENT_ID:
				case COUNTRIES_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(REGISTRATION_FRAGMENT_ID));
					break;
					
				case INVITE_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(KEYS_FRAGMENT_ID));
					break;

				case CHAT_FRAGMENT_ID:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(MESSAGES_FRAGMENT_ID));
					break;
					
				case CONTACTS_FRAGMENT_ID:
					// During a call, back from contacts reopens the call overlay instead of going
					// to keys.
					if (incallListener.inCall()) {
						overlayEventDispatcher.dispatchEvent(new Event<Integer>(OverlayFragmentReplacer.CALL_FRAGMENT_ID));
					} else {
						showFragmentDispatcher.dispatchEvent(new Event<Integer>(KEYS_FRAGMENT_ID));
					}
					break;
					
				default:
					showFragmentDispatcher.dispatchEvent(new Event<Integer>(KEYS_FRAGMENT_ID));
				}
			}
		}
	};
	
	/**
	 * Only country-selection events are acted on, returning to the registration screen; other
	 * registration selections are ignored here.
	 */
	private RegistrationSelectionEventListener countrySelectionListener = new RegistrationSelectionEventListener() {
		@Override
		public void onEventReceived(Event<RegistrationSelectionData> event) {
			if (event.getData().isCountrySelection()) {
				showFragmentDispatcher.dispatchEvent(new Event<Integer>(REGISTRATION_FRAGMENT_ID));
			}
		}
	};

	/**
	 * Public so its resumed state can be read by setFragmentVisible. On a resume with nothing
	 * shown yet, the first screen is chosen: keys if a successful login was stored earlier,
	 * registration otherwise. Later resumes keep the current screen.
	 */
	public OnResumeListener onResumeListener = new OnResumeListener() {
		@Override
		public void onEventReceived(Boolean resumed) {
			if (resumed) {
				if (getCurrentFragmentId() == -1) {
					if (isSuccessfulLoginHappened()) {
						showFragmentDispatcher.dispatchEvent(new Event<Integer>(KEYS_FRAGMENT_ID));
					} else {
						showFragmentDispatcher.dispatchEvent(new Event<Integer>(REGISTRATION_FRAGMENT_ID));
					}
				}
			}
		}
		
	};
	private ChatStartListener chatStartListener = new ChatStartListener() {
		@Override
		public void onEventReceived(Event<ChatStartData> event) {
			showFragmentDispatcher.dispatchEvent(new Event<Integer>(CHAT_FRAGMENT_ID));
		}
	};

	/**
	 * The anonymous listeners above read this field and overlayEventDispatcher only when events
	 * arrive. By then all field initialisers have run, so declaring them here is fine.
	 */
	private ShowBeamFragmentEventDispatcher showFragmentDispatcher = new ShowBeamFragmentEventDispatcher();

	/**
	 * Registered as a listener so it sees overlay show events; the back handler asks it whether an
	 * overlay is up.
	 */
	private OverlayFragmentListener overlayFragmentEventListener = new OverlayFragmentListener();

	private ShowOverlayFragmentEventDispatcher overlayEventDispatcher = new ShowOverlayFragmentEventDispatcher();

	/**
	 * getFragments is static because it runs inside the super call, before any instance field is
	 * initialised. After that, listeners and dispatchers go onto the node before fragment nodes
	 * are joined, and the header maps are filled last.
	 */
	public BeamFragmentReplacer(int viewId, View view, FragmentManager fragmentManager, Context context, Handler handler) {
		super(viewId, view, fragmentManager, getFragments(), handler);
		this.context = context;
		this.handler = handler;
		
		List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
		List<EventDispatcher<?>> dispatchers = new ArrayList<EventDispatcher<?>>();
		// add event listeners
		listeners.add(contactEventListener);
		listeners.add(showBeamFragmentEventListener);
		listeners.add(backButtonListener);
		listeners.add(overlayFragmentEventListener);
		listeners.add(countrySelectionListener);
		listeners.add(onResumeListener);
		listeners.add(chatStartListener);
		listeners.add(incallListener);
		listeners.add(callStateListener);

		// add event dispatchers
		dispatchers.add(balanceEventDispatcher);
		dispatchers.add(callStateDispatcher);
		dispatchers.add(headerSetupDispatcher);
		dispatchers.add(exitDispatcher);
		dispatchers.add(showFragmentDispatcher);
		dispatchers.add(overlayEventDispatcher);
		
		eventNode.addEventListeners(listeners);
		eventNode.addEventDispatchers(dispatchers);

		// join contained nodes
		modifyFragments(joinEventNodes);

		// Each button list starts as a copy of defaultButtons, so adding to one does not change
		// another.
		List<Integer> defaultButtons = new ArrayList<Integer>();
		defaultButtons.add(7);

		List<Integer> menuAndSearchButtons = new ArrayList<Integer>();
		menuAndSearchButtons.addAll(defaultButtons);
		menuAndSearchButtons.add(1);
		
		List<Integer> historyButtons = new ArrayList<Integer>();
		historyButtons.addAll(defaultButtons);
		
		List<Integer> backButtons = new ArrayList<Integer>();
		backButtons.add(6);

		// Explicit indices fix the context menu order as delete, edit, add to favorites.
		List<String> contextMenuItems = new ArrayList<String>();
		contextMenuItems.add(0, context.getResources().getString(R.string.beam_contact_info_context_menu_delete));
		contextMenuItems.add(1, context.getResources().getString(R.string.beam_contact_info_context_menu_edit));
		contextMenuItems.add(2, context.getResources().getString(R.string.beam_contact_info_context_menu_add_to_favorites));

		List<Integer> buttons = new ArrayList<Integer>();
		buttons.add(4);
		buttons.add(6);
		// Header for contact info outside a call: two buttons plus the context menu above, with no
		// title.
		HeaderSetupEventData contactInfoData = new HeaderSetupEventData(null, buttons, false, contextMenuItems, null, null, null);
		
		List<Integer> messagesButtons = new ArrayList<Integer>();
		messagesButtons.addAll(defaultButtons);
		messagesButtons.add(1);
		messagesButtons.add(8);
		messagesButtons.add(4);

		headerDatas.put(INFO_CONTACTS_FRAGMENT_ID, contactInfoData);

		// Keys screen shows only the default buttons.
		headerDatas.put(KEYS_FRAGMENT_ID, HeaderSetupEventData.getButtonsSwitchData(defaultButtons, null, null));

		// Phone and email settings both start with the back button set.
		headerDatas.put(SETTINGS_PHONE_FRAGMENT_ID, HeaderSetupEventData.getButtonsSwitchData(backButtons, null, null));
		headerDatas.put(SETTINGS_EMAIL_FRAGMENT_ID, HeaderSetupEventData.getButtonsSwitchData(backButtons, null, null));
		
		String personalSettings = context.getString(R.string.beam_personal_settings);
		String countrySelector = context.getString(R.string.beam_select_your_country);
		String confirmationCode = context.getString(R.string.beam_confirmation_code);
		// Registration gets a plain title, while its country and confirmation sub-screens get back
		// labels that match the back handler's return to registration.
		headerDatas.put(REGISTRATION_FRAGMENT_ID, HeaderSetupEventData.getTitleData(personalSettings));
		headerDatas.put(COUNTRIES_FRAGMENT_ID, HeaderSetupEventData.getBackLabelData(countrySelector));
		headerDatas.put(CONFIRMATION_FRAGMENT_ID, HeaderSetupEventData.getBackLabelData(confirmationCode));
		
		String settings = context.getString(R.string.beam_pref_settings_title);
		String email = context.getString(R.string.beam_pref_email_title);
		headerDatas.put(SETTINGS_FRAGMENT_ID, HeaderSetupEventData.getMenuLabelData(settings));
		// HashMap.put overwrites, so this replaces the buttons-only email entry stored above.
		// Email settings therefore show a back label with the email title.
		headerDatas.put(SETTINGS_EMAIL_FRAGMENT_ID, HeaderSetupEventData.getBackLabelData(email));
		
		//incall header setup
		incallHeaderDatas.put(INFO_CONTACTS_FRAGMENT_ID, 
				HeaderSetupEventData.getBackLabelData(context.getString(R.string.beam_contact_details_title)));
		
		// The same list instance backs both the about and balance headers.
		List<Integer> menu = new ArrayList<Integer>();
		menu.add(7);
		
		//about
		HeaderSetupEventData aboutHeaderData = new HeaderSetupEventData(
				null, menu, false, null, context.getString(R.string.beam_about), null, null);
		headerDatas.put(ABOUT_FRAGMENT_ID, aboutHeaderData);
		
		//balance
		HeaderSetupEventData balanceHeaderData = new HeaderSetupEventData(
				null, menu, false, null, context.getString(R.string.beam_refill), null, null);
		headerDatas.put(BALANCE_FRAGMENT_ID, balanceHeaderData);
		
		//help
		String help = context.getString(R.string.beam_help);
		headerDatas.put(HELP_FRAGMENT_ID, HeaderSetupEventData.getMenuLabelData(help));
		
	}
	
	/**
	 * Creates one new fragment per mapped id and links them to each other through
	 * EventUtils.connectFragments before handing the map to the superclass. Being static, it can
	 * use no instance state.
	 */
	private static Map<Integer, Fragment> getFragments(){
		AboutFragment aboutFragment = new AboutFragment();
		BalanceFragment balanceFragment = new BalanceFragment();
		BeamFragment beamFragment = new BeamFragment();
		KeysFragment keysFragment = new KeysFragment();
		BeamFavoriteFragment favoriteFragment = new BeamFavoriteFragment();
		HelpFragment helpFragment = new HelpFragment();
		MessagesFragment messageFragment = new MessagesFragment();
		SettingsFragment settingsFragment = new SettingsFragment();
		HistoryFragment storyFragment = new HistoryFragment();
		BeamContactFragment beamContactFragment = new BeamContactFragment();
		BeamContactInfoFragment beamContactInfoFragment = new BeamContactInfoFragment();
		HistoryInfoFragment storyInfoFragment = new HistoryInfoFragment();
		SettingMobileFragment settingsPhoneFragment = new SettingMobileFragment();
		SettingEmailFragment settingsEmailFragment = new SettingEmailFragment();
		RegistrationFragment registrationFragment = new RegistrationFragment();
		CountrySelectorFragment countrySelectorFragment = new CountrySelectorFragment();
		ConfirmationFragment confirmationFragment = new ConfirmationFragment();
		ChatFragment chatFragment = new ChatFragment();
		
		Map<Integer, Fragment> indexedFragments = new HashMap<Integer, Fragment>();
		indexedFragments.put(ABOUT_FRAGMENT_ID, aboutFragment);
		indexedFragments.put(BALANCE_FRAGMENT_ID, balanceFragment);
		indexedFragments.put(BEAM_FRAGMENT_ID, beamFragment);
		indexedFragments.put(KEYS_FRAGMENT_ID, keysFragment);
		indexedFragments.put(FAVORITES_FRAGMENT_ID, favoriteFragment);
		indexedFragments.put(HELP_FRAGMENT_ID, helpFragment);
		indexedFragments.put(MESSAGES_FRAGMENT_ID, messageFragment);
		indexedFragments.put(SETTINGS_FRAGMENT_ID, settingsFragment);
		indexedFragments.put(HISTORY_FRAGMENT_ID, storyFragment);
		indexedFragments.put(CONTACTS_FRAGMENT_ID, beamContactFragment);
		indexedFragments.put(INFO_CONTACTS_FRAGMENT_ID, beamContactInfoFragment);
		indexedFragments.put(INFO_HISTORY_FRAGMENT_ID, storyInfoFragment);
		indexedFragments.put(SETTINGS_PHONE_FRAGMENT_ID, settingsPhoneFragment);
		indexedFragments.put(SETTINGS_EMAIL_FRAGMENT_ID, settingsEmailFragment);
		indexedFragments.put(REGISTRATION_FRAGMENT_ID, registrationFragment);
		indexedFragments.put(COUNTRIES_FRAGMENT_ID, countrySelectorFragment);
		indexedFragments.put(CONFIRMATION_FRAGMENT_ID, confirmationFragment);
		indexedFragments.put(CHAT_FRAGMENT_ID, chatFragment);
		
		// values() is a view of the map, so connectFragments sees exactly the instances that are
		// returned.
		Collection<Fragment> fragments = indexedFragments.values();
		EventUtils.connectFragments(fragments);
		return indexedFragments;
	}
	
	/**
	 * While not resumed, the request is dropped, not queued, and currentFragmentId keeps its old
	 * value. Otherwise the superclass swaps the view first, then the id is recorded, then the
	 * header update is posted.
	 */
	@Override
	public void setFragmentVisible(int id) {
		if (onResumeListener.isResumed()) {
			super.setFragmentVisible(id);
			currentFragmentId = id;
			setHeaderForId(id);
		}
	}
	/**
	 * The in-call check runs when the posted Runnable executes, not when the fragment is shown.
	 * For example, id 10 gets the back-label header during a call and contactInfoData otherwise.
	 * Id 9 has no entry in either map and gets no header event.
	 */
	private void setHeaderForId(final int id) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (incallListener.inCall() && incallHeaderDatas.containsKey(id)) {
					headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(incallHeaderDatas.get(id)));
				} else if (headerDatas.containsKey(id)) {
					headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(headerDatas.get(id)));
				}
			}
		});
	}
	/**
	 * Entry point for call-state changes from outside the event graph; the event is forwarded
	 * unchanged to nodes listening for call states.
	 */
	public void onCallStateEventReceived(Event<MTTPhoneCall.State> event) {
		callStateDispatcher.dispatchEvent(event);
	}
	/**
	 * Drives the choice of first screen on resume.
	 */
	private boolean isSuccessfulLoginHappened() {
		return PhonePreferenceManager.isSucessfulLoginHappened(context);
	}
	@Override
	public int getCurrentFragmentId() {
		return currentFragmentId;
	}
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
	/**
	 * Remembers the id from the last overlay event, with -1 meaning no overlay. Its
	 * currentFragmentId shadows the outer field, so the outer value is read through
	 * getCurrentFragmentId(). When an overlay closes and no main fragment has been shown yet, the
	 * keys screen is requested.
	 */
	private class OverlayFragmentListener implements ShowOverlayFragmentEventListener {
		private Integer currentFragmentId = -1;
		@Override
		public void onEventReceived(Event<Integer> event) {
			currentFragmentId = event.getData();
			if (currentFragmentId == -1  && getCurrentFragmentId() == -1) {
				showFragmentDispatcher.dispatchEvent(new Event<Integer>(KEYS_FRAGMENT_ID));
			}
		}
		public boolean noOverlay() {
			return currentFragmentId == -1;
		}
	}
}
