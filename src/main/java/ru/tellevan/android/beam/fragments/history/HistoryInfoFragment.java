/*
 * Shows one call-history entry: avatar, name, number, presence, favorite mark, action buttons and
 * one row per recorded call date. The entry arrives as a history event, is drawn by setData and is
 * rebuilt whenever a call-state event reports that a call ended. The fragment does not act on its
 * neighbours directly; it sends events for calls, chats, contact selection, favorites, history
 * deletion, header setup and fragment switching. Its header context menu is rebuilt by
 * loadNormalHeader, and clicks on it come back through headerListener as indices into that menu.
 */
package ru.tellevan.android.beam.fragments.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.AddOrEditContact;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.events.BeamFavoriteEventDispatcher;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventDispatcher;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.HistoryEventData;
import ru.tellevan.android.beam.ui.events.HistoryEventDispatcher;
import ru.tellevan.android.beam.ui.events.HistoryEventListener;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

public class HistoryInfoFragment extends Fragment implements EventNodeContainer {

	/**
	 * Accepts a history item only for event type 1000712 and ignores all other types. It stores
	 * the item but does not redraw. onCreateView draws it when it is already set, and the
	 * call-state listener redraws later.
	 */
	private HistoryEventListener storyEventListener = new HistoryEventListener() {
		@Override
		public void onEventReceived(Event<HistoryEventData> event) {
			if (event.getData().getType() == 1000712) {
				mHistoryItem = event.getData().getHistoryItem();
			}

		}
	};

	private ChatStartDispatcher chatStartDispatcher = new ChatStartDispatcher();
	private HistoryEventDispatcher storyEventDispatcher = new HistoryEventDispatcher();
	private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();
	private BeamSelectFromContactsEventDispatcher mBeamFavoriteAddContactEventDispatcher = new BeamSelectFromContactsEventDispatcher();
	private CallRequestDispatcher phoneEventDispatcher = new CallRequestDispatcher();

	/**
	 * Handles header context-menu clicks for fragment id 11. The number and favorite type are read
	 * before any branch, so mHistoryItem must already be set when a click arrives.
	 */
	private HeaderEventListener headerListener = new HeaderEventListener() {
		@Override
		public void onEventReceived(Event<HeaderEventData> event) {
			HeaderEventData data = event.getData();
			// 11 is this fragment's header id
			if ((data.getFragmentId() == 11)
					&& (data.contextMenuClicked())) {
				String number = mHistoryItem.getNumber();
				int type = mHistoryItem.isBeam() ? 1 : 0;
				// The clicked index is matched against the positions that loadNormalHeader used to
				// build the menu.
				if (data.getContextMenuClickedButton() == contextPosDelete) {
					// The dialog data is rebuilt before each show, so its strings come from the
					// Activity the fragment is attached to at that moment.
					createAcceptDeleteDialog();
					acceptDeleteDialog.show(getFragmentManager(),
							acceptDeleteDialogTag);
				}
				else if (data.getContextMenuClickedButton() == contextAddToFavorite) {
					if (!BeamFavoriteManager.isPhoneFavorite(getActivity()
							, number, type)) {

						BeamFavoriteManager.addFavorite(getActivity(),
								number, type);
						beamFavoriteEventDispatcher
								.dispatchEvent(new Event<Boolean>(true));
						mFavorite.setVisibility(View.VISIBLE);
						// Rebuilding the header swaps the menu label between add-to-favorite and
						// remove-from-favorite.
						loadNormalHeader();

					}
					else {
						BeamFavoriteManager.removeFavorite(getActivity(),
								number, type);
						beamFavoriteEventDispatcher
								.dispatchEvent(new Event<Boolean>(true));
						mFavorite.setVisibility(View.GONE);
						loadNormalHeader();
					}
				}
				else if (data.getContextMenuClickedButton() == contextNewContact) {

					if (getActivity() != null) {
						AddOrEditContact.addNewContact(getActivity(), number, "");
						showBeamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(
								8));
					}

				}
				else if (data.getContextMenuClickedButton() == contextAddToContact) {
					// Packs the number, the favorite type (1 for beam, 0 otherwise) and the code
					// 1000913 for whatever listener handles contact selection, then asks for
					// fragment 9 to be shown.
					SelectFromContacts sel = new SelectFromContacts(
							mHistoryItem.getNumber(),
							mHistoryItem.isBeam() ? 1 : 0,
							1000913);

					mBeamFavoriteAddContactEventDispatcher
							.dispatchEvent(new Event<SelectFromContacts>(sel));
					showBeamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(
							9));

				}
			}
		}
	};

	private HeaderSetupEventDispatcher headerSetupDispatcher = new HeaderSetupEventDispatcher();
	private BeamFavoriteEventDispatcher beamFavoriteEventDispatcher = new BeamFavoriteEventDispatcher();

	private BeamHistoryItem mHistoryItem;
	private ImageView mPicture;
	private ImageView mStatus;
	private TextView mName;
	private TextView mNumber;
	private ImageView mFavorite;
	private ImageButton mPhone;
	private ImageButton mMessage;

	private String[] callTypes;

	private String[] months;
	private String[] weekDays;
	private String yesterday;
	private String unknownCaller;

	private LinearLayout dynamicLayout;
	private LinearLayout dynamicLayoutButton;
	private Button inviteFriendButton;

	/**
	 * One dialog instance is reused for every delete request; createAcceptDeleteDialog refreshes
	 * its data each time.
	 */
	private BeamDialog acceptDeleteDialog = new BeamDialog();
	private final String acceptDeleteDialogTag = "acceptDeleteDialog";

	private BeamDialogClickListener acceptDeleteDialogListener = new BeamDialogClickListener() {

		@Override
		public void onEventReceived(Event<Integer> event) {
			int id = event.getData();
			// 0 is the accept button
			if (id == 0) {
				BeamHistoryItem.deleteHistoryItemFromMemory(getActivity(),
						mHistoryItem);
				// Sends a null item with type 1000713. dispatchStoryEvent also requests fragment 8
				// afterwards.
				dispatchStoryEvent(null, 1000713);
			}

		}
	};
	private EventNode eventNode = new SimpleEventNode();
	/**
	 * When a call-state event is an end state, the views are rebuilt on the UI thread, because
	 * event delivery may happen on another thread. The layouts are cleared first because setData
	 * only appends a header and date rows to dynamicLayout; skipping the clear would duplicate
	 * them. Nothing is done while the fragment is detached.
	 */
	private CallStateListener callStateListener = new CallStateListener() {

		@Override
		public void onEventReceived(Event<MTTPhoneCall.State> event) {
			MTTPhoneCall.State state = event.getData();
			if (BeamCallManager.isEndBeamCallState(state)) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dynamicLayout.removeAllViews();
							dynamicLayoutButton.removeAllViews();
							setData();

						}
					});
				}
			}
		}
	};

	/**
	 * Registers every dispatcher and listener on the fragment's event node, so events reach them
	 * only after the container wires that node in. headerButtons is created here because
	 * loadNormalHeader clears it.
	 */
	public HistoryInfoFragment() {
		this.eventNode.addEventDispatcher(storyEventDispatcher);
		this.eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
		this.eventNode.addEventDispatcher(phoneEventDispatcher);
		this.eventNode.addEventDispatcher(headerSetupDispatcher);
		this.eventNode.addEventDispatcher(beamFavoriteEventDispatcher);
		this.eventNode
		.addEventDispatcher(mBeamFavoriteAddContactEventDispatcher);
		this.eventNode.addEventDispatcher(chatStartDispatcher);
		this.eventNode.addEventListener(storyEventListener);
		this.eventNode.addEventListener(callStateListener);
		this.eventNode.addEventListener(headerListener);
		this.headerButtons = new ArrayList<Integer>();
	}

	/**
	 * Positions in the header context menu. Add and remove from favorites share position 1 because
	 * only one of them is listed at a time.
	 */
	private final static int contextPosDelete = 0;
	private final static int contextAddToFavorite = 1;
	private final static int contextNewContact = 2;
	private final static int contextAddToContact = 3;
	private final static int contextRemoveFromFavorite = 1;

	private List<Integer> headerButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates with the Beam_Light theme, so this layout is styled that way whatever theme the
		// Activity uses.
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.Beam_Light);
		LayoutInflater localInflater = inflater.cloneInContext(context);
		View root = localInflater.inflate(R.layout.beam_history_info_fragment,
				container, false);

		// callTypes is indexed by the level from directionAndStatusToLevel, so it needs an entry
		// for every level that method can return.
		callTypes = getActivity().getResources().getStringArray(
				R.array.beam_story_info_type);
		months = getActivity().getResources().getStringArray(R.array.months);
		weekDays = getActivity().getResources()
				.getStringArray(R.array.days_full);

		yesterday = getActivity().getResources().getString(
				R.string.beam_date_yesterday);

		unknownCaller = context.getString(R.string.unknown_number);

		mPicture = (ImageView) root.findViewById(R.id.beam_avatar);
		mStatus = (ImageView) root.findViewById(R.id.beam_online_status);
		mFavorite = (ImageView) root
				.findViewById(R.id.beam_history_entry_image_fav);
		mPhone = (ImageButton) root
				.findViewById(R.id.beam_history_entry_image_phone);
		mMessage = (ImageButton) root
				.findViewById(R.id.beam_history_entry_image_message);

		mName = (TextView) root.findViewById(R.id.beam_history_entry_text_name);
		mNumber = (TextView) root
				.findViewById(R.id.beam_history_entry_text_phone);

		inviteFriendButton = (Button) root
				.findViewById(R.id.beam_contact_info_fragment_entry_add_button_);
		dynamicLayout = (LinearLayout) root
				.findViewById(R.id.beam_history_info_fragment_lchild);
		dynamicLayoutButton = (LinearLayout) root
				.findViewById(R.id.beam_history_info_fragment_lchild_button);

		mPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: route 2 with the contact online calls the SIP address; route 2 offline,
				// or any other route, calls the plain number. The displayed number is always the
				// plain one.
				int route = mHistoryItem.getRouteType();
				String numberToCall = null;

				// beam route: call the SIP address while the contact is online
				if (route == 2) {
					if (mHistoryItem.getOnlineStatus() == OnlineStatus.Online) {
						numberToCall = mHistoryItem.getSip();
					}
					else {
						numberToCall = mHistoryItem.getNumber();
					}
				}
				else {
					numberToCall = mHistoryItem.getNumber();
				}

				dispatchPhoneEvent(mHistoryItem.getNumber(), numberToCall,
						route);

			}
		});

		mMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Starts a chat addressed by a URI built from the phone number. It passes no
				// preset message, unlike the invite button in setData.
				ChatStartData cData = new ChatStartData(
						mHistoryItem.getDisplayName(),
						MTTUri.uriFromTelephone(mHistoryItem.getNumber()),
						null, null, 1);
				chatStartDispatcher
				.dispatchEvent(new Event<ChatStartData>(cData));

			}
		});
		// The item may not have arrived yet. In that case setData is skipped here and runs after a
		// call-end event.
		if (mHistoryItem != null) {
			setData();
		}

		// loadNormalHeader reads mHistoryItem as soon as the fragment is attached, so it expects
		// the item to be present.
		loadNormalHeader();
		return root;
	}

	/**
	 * Fills the static views and appends the date rows to dynamicLayout. Callers must clear
	 * dynamicLayout before calling it again.
	 */
	public void setData() {
		mPicture.setImageBitmap(SupportForContactAPIClass
				.getBitmapFromContactId(getActivity(),
						mHistoryItem.getContactId()));

		String name = mHistoryItem.getDisplayName();

		if (name != null) {
			mName.setText(mHistoryItem.getDisplayName());
		}
		else {
			mName.setText(unknownCaller);
		}

		String number = mHistoryItem.getNumber();
		mNumber.setText(number);

		// The number line is hidden when it is null or identical to the display name. For example,
		// a contact whose name is stored as its own number shows only one line.
		mNumber.setVisibility((number != null) && (!number.equals(name)) ? View.VISIBLE
				: View.GONE);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Activity activity = getActivity();
		// The invite button is hidden when a beam number is found for this phone number or SIP
		// address, and shown otherwise, including when no Activity is attached.
		boolean numberHasBeam = activity != null
				&& BeamNumberManager.getBeamNumberFromPhoneOrSip(activity,
						mHistoryItem.getNumber()) != null;
		this.inviteFriendButton
		.setVisibility(numberHasBeam ? View.GONE : View.VISIBLE);
		// Beam entries show the presence icon and beam-style call and message icons. Other entries
		// hide presence, use mobile icons and make the invite button open a chat prefilled with
		// the invite text.
		if (mHistoryItem.isBeam() || (inviteFriendButton == null)) {

			// The status image uses level-list drawables; PresenceableUtil maps the item's
			// presence to the level.
			mStatus.setImageLevel(PresenceableUtil
					.getImageViewLevel(mHistoryItem));

			if (mStatus.getVisibility() == View.GONE) {
				mStatus.setVisibility(View.VISIBLE);
			}

			mPhone.setImageDrawable(getResources().getDrawable(
					R.drawable.beam_call_beam));
			mMessage.setImageDrawable(getResources().getDrawable(
					R.drawable.beam_message_beam));

		}
		else {

			inviteFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatStartData cData = new ChatStartData(
							mHistoryItem.getDisplayName(),
							MTTUri.uriFromTelephone(mHistoryItem.getNumber()),
							null,
							getActivity()
							.getResources()
							.getString(
									R.string.beam_contact_info_invite_message),
									1);
					chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(
							cData));
				}
			});

			if (mStatus.getVisibility() == View.VISIBLE) {
				mStatus.setVisibility(View.GONE);
			}

			mPhone.setImageDrawable(getResources().getDrawable(
					R.drawable.beam_call_mobile));
			mMessage.setImageDrawable(getResources().getDrawable(
					R.drawable.beam_message_mobile));

		}

		// favorite type: 1 for beam numbers, 0 for mobile ones
		if (BeamFavoriteManager.isPhoneFavorite(getActivity(),
				mHistoryItem.getNumber(),
				mHistoryItem.isBeam() ? 1
						: 0)) {
			mFavorite.setVisibility(View.VISIBLE);
		}
		else {
			mFavorite.setVisibility(View.GONE);
		}
		// The inflated views are added with no parent during inflation, so layout params from the
		// XML root are not applied against dynamicLayout.
		View view = inflater.inflate(R.layout.beam_header_2, null);

		TextView textView = (TextView) view
				.findViewById(R.id.beam_header2_text);
		textView.setText(getResources().getString(
				R.string.beam_history_info_header));

		dynamicLayout.addView(view);

		// Walks the dates from last to first, so the newest appears first if dates are stored
		// oldest first. Example: three dates give rows for indices 2, 1, 0. Every row reuses the
		// item's single direction and status; only the date differs.
		for (int i = mHistoryItem.getDatesCount() - 1; i >= 0; i--) {

			view = inflater.inflate(R.layout.beam_history_info_entry, null);

			TextView textType = (TextView) view
					.findViewById(R.id.beam_history_info_entry_name);
			textType.setText(
					callTypes[HistoryFragment.directionAndStatusToLevel(
							mHistoryItem.getDirection(),
							mHistoryItem.getStatus(), mHistoryItem.isBeam())]);

			TextView textDate = (TextView) view
					.findViewById(R.id.beam_history_info_entry_date);
			textDate.setText(String
					.valueOf(HistoryFragment.getDateForStory(
							Utils.calendarFromTime(mHistoryItem.getDates()
									.get(i)), months, weekDays, yesterday)));

			ImageView imageStatus = (ImageView) view
					.findViewById(R.id.beam_history_entry_info_image_status);
			// The same level selects both the row's text from callTypes and its icon.
			imageStatus.setImageLevel(HistoryFragment
					.directionAndStatusToLevel(mHistoryItem.getDirection(),
							mHistoryItem.getStatus(), mHistoryItem.isBeam()));

			dynamicLayout.addView(view);
		}
	}

	private void dispatchPhoneEvent(String showNumber, String callNumber,
			int route) {
		// A null target number sends no call request at all.
		if (callNumber != null) {
			// Route 1 maps to request type 17196; every other route maps to 17195.
			int type = route == 1 ? 17196
					: 17195;

			CallRequestData data = new CallRequestData(showNumber, callNumber,
					type);
			this.phoneEventDispatcher
			.dispatchEvent(new Event<CallRequestData>(data));
		}
	}

	private void createAcceptDeleteDialog() {

		String phoneNumberTitle = this.getActivity().getString(
				R.string.beam_dialog_title);
		String text = this.getActivity().getString(
				R.string.beam_history_info_dialog_text);

		// Button order matters: index 0 is accept, which is the id the delete listener checks for.
		String[] buttons = {
				this.getActivity().getString(
						R.string.beam_dialog_button_accept),
						this.getActivity()
						.getString(R.string.beam_dialog_button_cancel) };

		BeamDialogData phoneSelectorData = new BeamDialogData(
				phoneNumberTitle, text, buttons, acceptDeleteDialogListener,
				true);

		this.acceptDeleteDialog.setData(phoneSelectorData);

	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

	/**
	 * Rebuilds the header menu each time the fragment becomes visible, so the header shows this
	 * fragment's items and the current favorite state.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadNormalHeader();
		}
	}

	/**
	 * Sends the history event first and then asks for fragment 8, so listeners see the history
	 * change before the switch.
	 */
	private void dispatchStoryEvent(BeamHistoryItem item, int type) {
		this.storyEventDispatcher.dispatchEvent(new Event<HistoryEventData>(
				new HistoryEventData(item, type)));
		this.showBeamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(
				8));
	}

	private void loadNormalHeader() {
		// Does nothing while the fragment is detached.
		if (getActivity() != null) {
			this.headerButtons.clear();

			List<String> data = new ArrayList<String>();

			String anonym = getActivity().getString(R.string.anonymous_call);

			// List.add(index, value) requires index to be at most the current size, so these
			// inserts must run in the order 0, 1, 2, 3. Example: a nameless or anonymous entry
			// yields four items (delete, favorite toggle, new contact, add to contact); a named
			// contact yields only delete and the favorite toggle.
			data.add(
					contextPosDelete,
					getActivity().getResources().getString(
							R.string.beam_history_info_context_menu_delete));
			if (BeamFavoriteManager.isPhoneFavorite(getActivity(),
					mHistoryItem.getNumber(),
					mHistoryItem.isBeam() ? 1
							: 0)) {
				data.add(
						contextRemoveFromFavorite,
						getActivity().getResources()
						.getString(
								R.string.beam_history_info_context_menu_remove_from_favorite));

			}
			else {
				data.add(
						contextAddToFavorite,
						getActivity()
						.getResources()
						.getString(
								R.string.beam_history_info_context_menu_add_to_favorite));

			}

			if (mHistoryItem.getDisplayName() == null) {
				data.add(
						contextNewContact,
						getActivity()
						.getResources()
						.getString(
								R.string.beam_history_info_context_menu_new_contact));
				data.add(
						contextAddToContact,
						getActivity().getResources()
						.getString(
								R.string.beam_history_info_context_menu_add_to_contact));

			}
			else if (mHistoryItem.getDisplayName().equals(anonym)
					|| mHistoryItem.getDisplayName().equals(
							mHistoryItem.getNumber())) {
				data.add(
						contextNewContact,
						getActivity()
						.getResources()
						.getString(
								R.string.beam_history_info_context_menu_new_contact));
				data.add(
						contextAddToContact,
						getActivity().getResources()
						.getString(
								R.string.beam_history_info_context_menu_add_to_contact));

			}
			List<Integer> buut = new ArrayList<Integer>();
			buut.add(4);
			buut.add(6);

			// The header gets the fixed button codes 4 and 6 plus the menu labels; the remaining
			// arguments are left null or false.
			HeaderSetupEventData headerData = new HeaderSetupEventData(null,
					buut, false, data, null, null, null);
			this.headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
					headerData));
		}
	}
}
