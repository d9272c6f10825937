/*
 * Shows the favorites list. A loader builds lists of BeamFavoriteItem, onLoadFinished wraps them
 * in a BeamAdapter bound to the list view, and setDataMode fills each row. The fragment talks to
 * the rest of the app only through its SimpleEventNode. It sends call, chat, contact-selection,
 * fragment-switch and header-setup events. It listens for header button clicks, favorite-change
 * flags, contact-selection results and status updates. A reload drops the adapter and restarts the
 * loader, first saving the scroll position in mStoryState so that onLoadFinished can put it back.
 */
package ru.tellevan.android.beam.fragments.favorites;

import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.BeamAdapterFormat;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.ItemTransformer;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.adapter.BeamAdapter;
import ru.tellevan.android.beam.adapter.BeamItemClickListener;
import ru.tellevan.android.beam.adapter.InteractionBeamAdapterWithHeader;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.ui.UserpicImageView;
import ru.tellevan.android.beam.ui.events.BeamFavoriteEventListener;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventDispatcher;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventListener;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusListener;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.userpics.BeamUserpicManager;

public class BeamFavoriteFragment  extends Fragment implements LoaderManager.LoaderCallbacks<List<BeamFavoriteItem>>, EventNodeContainer, InteractionBeamAdapterWithHeader {
	/**
	 * Scroll state of listView. It is saved when the view is destroyed and before each reload, and
	 * applied again each time a load finishes.
	 */
	private Parcelable mStoryState;
	/**
	 * Loader ID used by initLoader and restartLoader, and matched in onCreateLoader.
	 */
	private final int FAVORITE_LOADER_ID = 2003;
	/**
	 * Null until the first load finishes, and again after each reload request; onLoadFinished
	 * builds a new adapter only when this is null.
	 */
	private BeamAdapter<BeamFavoriteItem> adapter;
	
	private Bitmap mDefaultUser;	
	private Drawable mMessageBeam;
	private Drawable mMessageMobile;
	
	private FavoriteViewHolder viewHolder;
	
	private ChatStartDispatcher chatStartDispatcher;
	private BeamSelectFromContactsEventDispatcher mBeamFavoriteAddContactEventDispatcher;
	private CallRequestDispatcher phoneEventDispatcher;
	private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher;
	
	private HeaderSetupEventDispatcher headerSetupDispatcher;
	
	
	private BeamUserpicManager userpicManager;
	
	/**
	 * Field initializers run before this body, so the listener fields are already non-null when
	 * they are added to the node. headerButtons must be created before loadNormalHeader runs,
	 * because that method clears and refills it.
	 */
	public BeamFavoriteFragment() {
		chatStartDispatcher = new ChatStartDispatcher();
		mBeamFavoriteAddContactEventDispatcher = new BeamSelectFromContactsEventDispatcher();
		phoneEventDispatcher = new CallRequestDispatcher();
		showBeamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();
		headerSetupDispatcher = new HeaderSetupEventDispatcher();
		userpicManager = new BeamUserpicManager();
		eventNode = new SimpleEventNode();
		eventNode.addEventDispatcher(phoneEventDispatcher);
		eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
		eventNode.addEventDispatcher(headerSetupDispatcher);
		eventNode.addEventDispatcher(mBeamFavoriteAddContactEventDispatcher);
		eventNode.addEventDispatcher(chatStartDispatcher);
		
		eventNode.addEventListener(headerListener);
		eventNode.addEventListener(beamFavoriteEventListener);
		eventNode.addEventListener(mBeamFavoriteAddContactEventListener);
		eventNode.addEventListener(beamStatusListener);
		eventNode.addEventNode(userpicManager.getEventNode());
		headerButtons = new ArrayList<Integer>();
		loadNormalHeader();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// These are loaded once and shared by every row that setDataMode fills.
		mDefaultUser = BitmapFactory.decodeResource(getResources(), R.drawable.nd_userlist_default_picture);
		mMessageBeam = (getActivity().getResources().getDrawable(R.drawable.beam_message_beam));
		mMessageMobile = (getActivity().getResources().getDrawable(R.drawable.beam_message_mobile));
		// initLoader reuses an existing loader with this ID if there is one, rather than creating
		// a new one.
		final LoaderManager lm = getLoaderManager();
		lm.initLoader(FAVORITE_LOADER_ID, null, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// listView is replaced with each new view while the adapter lives on, so the header is
		// chosen from the adapter's current state.
		View view = inflater.inflate(R.layout.beam_favorite_fragment, null);
		listView = (ListView)view.findViewById(R.id.beam_favorite_listview);
		if (adapter != null) {
			// state 1: the adapter is in deleting mode
			if (adapter.getState() == 1) {
				loadDeletingHeader();
			} else {
				loadNormalHeader();
			}
		} else {
			loadNormalHeader();
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Saving here lets the next onLoadFinished restore the scroll position on a recreated
		// view.
		if (listView != null) {
			mStoryState = listView.onSaveInstanceState();
		}
		super.onDestroyView();
	}

	private ListView listView;
	private EventNode eventNode;
	
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

	@Override
	public Loader<List<BeamFavoriteItem>> onCreateLoader(int id, Bundle args) {
		// The loader is given a FavoriteContentObserver, so each change it reports leads to
		// reloadBeamFavorites; any other ID yields null.
		if(id == FAVORITE_LOADER_ID){
			return new BeamFavoriteLoader(getActivity(), new FavoriteContentObserver());
		}
		return null;
	}

	/**
	 * Each change notification leads to a full reload, which does nothing until the first load has
	 * produced an adapter.
	 */
	private class FavoriteContentObserver extends ContentObserver{

		public FavoriteContentObserver() {
			// The main-thread Handler makes onChange run on the main thread.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			reloadBeamFavorites();
		}
	}
	
	@Override
	public void onLoadFinished(Loader<List<BeamFavoriteItem>> loader,
			List<BeamFavoriteItem> data){
		// A new adapter is built only when none exists, which happens on the first load and after
		// each reload has nulled it. An existing adapter is kept and bound again as it is.
		if(adapter == null){
			// Mode 0 is the normal row; other modes are passed through to setDataMode, where 1
			// hides the message icon and the divider.
			BeamAdapterFormat<BeamFavoriteItem> adapterFormat = new BeamAdapterFormat<BeamFavoriteItem>() {
				@Override
				public void setData(BeamFavoriteItem data, View view) {
					setDataMode(data, view, 0);
				}
				@Override
				public void setData(BeamFavoriteItem data, View view, int mode) {
					setDataMode(data, view, mode);
				}
			};
			adapter = new BeamAdapter<BeamFavoriteItem>(getActivity(), 
					R.layout.beam_favorite_fragment_entry,
					data, adapterFormat, null, null, null);
		}
		// Click wiring is applied again on every load, whether or not the adapter is new; only
		// these two views report clicks.
		List<Integer> clickableViews = new ArrayList<Integer>();
		clickableViews.add(R.id.beam_favorite_entry_contact);
		clickableViews.add(R.id.beam_favorite_entry_message);
		
		adapter.setBeamItemClickListener(mBeamItemClickListener);
		adapter.setClickableViews(clickableViews);
		adapter.setLongClickableView(R.id.beam_favorite_entry_contact);
		
		// Lets the adapter call back into loadNormalHeader and loadDeletingHeader.
		adapter.setInteractionWithHeader(this);
		listView.setAdapter(adapter);
		// Restoring after setAdapter puts the list back at the position saved before the reload or
		// the view recreation.
		if (mStoryState != null) {
			listView.onRestoreInstanceState(mStoryState);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<BeamFavoriteItem>> loader){
		if(adapter != null){
			adapter.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Does nothing before the first load, while the adapter is null. Otherwise it saves the scroll
	 * state, drops the adapter so that onLoadFinished builds a new one from the fresh data, and
	 * restarts the loader, which discards its old data.
	 */
	public void reloadBeamFavorites() {
		if(adapter != null) {
			if (listView != null) {
				mStoryState = listView.onSaveInstanceState();
			}
			adapter = null;
			final LoaderManager lm = getLoaderManager();
			lm.restartLoader(FAVORITE_LOADER_ID, null, this);
		}
	}
	
	private void setDataMode(BeamFavoriteItem data, View view, int mode){
		// Reuses the holder stored in the row's tag; otherwise it looks up the row's child views
		// and stores them as the tag. Either way the viewHolder field ends up holding the holder
		// of the last row bound.
		if(viewHolder != null && view.getTag() != null){
			viewHolder = (FavoriteViewHolder) view.getTag();
		}else{
			viewHolder = new FavoriteViewHolder();
			viewHolder.pic = (UserpicImageView)view.findViewById(R.id.beam_avatar);
			viewHolder.message = (ImageView)view.findViewById(R.id.beam_favorite_entry_image_phone);
			viewHolder.line = (FrameLayout)view.findViewById(R.id.beam_favorite_line_fit);
			viewHolder.displayName = (TextView)view.findViewById(R.id.beam_favorite_entry_text_phone);
			viewHolder.phoneType = (TextView)view.findViewById(R.id.beam_favorite_entry_text_type);
			viewHolder.statusAvatar = (ImageView)view.findViewById(R.id.beam_online_status);
			view.setTag(viewHolder);
		}
		// The userpic is requested by contact ID, with mDefaultUser passed as the fallback bitmap.
		userpicManager.requestUserpic(viewHolder.pic, mDefaultUser, data.getContactId());
		// Falls back to the number when there is no display name, as with items built by the
		// four-argument constructor.
		viewHolder.displayName.setText(data.getDisplayName() == null ? data.getNumber() : data.getDisplayName());
		// Any mode other than 0 or 1 leaves the icon and divider visibility as the recycled row
		// had it.
		if(mode == 0){
			viewHolder.message.setVisibility(View.VISIBLE);
			if(data.isBeam()){
				viewHolder.message.setImageDrawable(mMessageBeam);
			}else{
				viewHolder.message.setImageDrawable(mMessageMobile);
			}
			viewHolder.line.setVisibility(View.VISIBLE);
		}else if(mode == 1){
			viewHolder.message.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}
		
		// The presence indicator shows only for numberType 1 (BeamFavoriteItem.SIP); every other
		// value, including the default -1, hides it. Visibility is changed only when it differs,
		// and the level comes from PresenceableUtil.
		if(data.getNumberType() == 1){
			viewHolder.statusAvatar.setImageLevel(PresenceableUtil.getImageViewLevel(data));
			if(viewHolder.statusAvatar.getVisibility() == View.GONE){
				viewHolder.statusAvatar.setVisibility(View.VISIBLE);
			}
		}else{
			if(viewHolder.statusAvatar.getVisibility() == View.VISIBLE){
				viewHolder.statusAvatar.setVisibility(View.GONE);
			}
		}
		
		// An empty text is set, rather than nothing, so a recycled row does not keep the previous
		// item's type.
		if(data.getType() != null){
			viewHolder.phoneType.setText(data.getType());
		}else{
			viewHolder.phoneType.setText("");
		}
	}
	
	/**
	 * Child views of one row, stored as the row's tag so that findViewById runs once per row view.
	 */
	static class FavoriteViewHolder {
		UserpicImageView pic;
		ImageView message;
		FrameLayout line;
		TextView displayName;
		TextView phoneType;
		ImageView statusAvatar;
	}	
	
	private void dispatchPhoneEvent(String showNumber, String callNumber, boolean directMobile) {
		// directMobile only picks between the two call event IDs; both numbers are passed on as
		// given.
		final int eventId = directMobile ? 17196 : 17195;
		CallRequestData data = new CallRequestData(showNumber, callNumber, eventId);
		phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(data));	
	}	
	
	private BeamItemClickListener mBeamItemClickListener = new BeamItemClickListener() {

		@Override
		public void onBeamItemClick(final int position, final int viewId) {
			if(adapter != null){
				final BeamFavoriteItem item = (BeamFavoriteItem) adapter.getItem(position);
				// The contact area starts a call. A beam item calls its SIP address when online
				// and its number otherwise, with directMobile false. Any other item calls its
				// number, and directMobile follows notSIP, so it is true only when numberType is
				// DEF (0).
				if(viewId == R.id.beam_favorite_entry_contact){
					if(item.isBeam()){
						if(item.getOnlineStatus() == OnlineStatus.Online){
							dispatchPhoneEvent(item.getNumber(), item.getSip(), false);
						}else{
							dispatchPhoneEvent(item.getNumber(), item.getNumber(), false);
						}
					}else{
						dispatchPhoneEvent(item.getNumber(), item.getNumber(), item.notSIP());
					}
				}else if(viewId == R.id.beam_favorite_entry_message){
					ChatStartData cData;
					if(item.isBeam()){
						cData = new ChatStartData(item.getDisplayName(), 
								MTTUri.getSIPUri(item.getNumber()), null, null, 1);
					}else{
						cData = new ChatStartData(item.getDisplayName(), 
								MTTUri.uriFromTelephone(item.getNumber()), null, null, 1);
					}
					chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(cData));
				}
			}
		}
	};

	private List<Integer> headerButtons;
	
	/**
	 * Button 6 returns the adapter to normal state, and button 5 deletes the selected items,
	 * passing the favorites dialog text; both need an adapter. Button 3 asks for a contact
	 * selection and switches to the contacts fragment, with no adapter needed. Other IDs are
	 * ignored.
	 */
	private void onHeaderButtonPressed(int button){
		
		if(button == 6 && adapter != null){
			adapter.setNormalState();
			
		}else if(button == 5 && adapter != null){
			adapter.deleteSelectedItemsWithMessage(getActivity(), getFragmentManager(), getResources().getString(R.string.beam_favorite_dialog_text));
			
		}else if(button == 3){
			final SelectFromContacts sel = new SelectFromContacts(1000912);
			mBeamFavoriteAddContactEventDispatcher.dispatchEvent(new Event<SelectFromContacts>(sel));
			showBeamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.CONTACTS_FRAGMENT_ID));
		}
	}

	@Override
	public void loadNormalHeader() {
		// headerButtons is reused, so it is cleared and refilled with 7 and 3, and repeated calls
		// don't pile up entries.
		headerButtons.clear();
		headerButtons.add(7);
		headerButtons.add(3);
		final HeaderSetupEventData data = HeaderSetupEventData.getButtonsSwitchData(headerButtons, null, null);
		headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(data));
	}

	@Override
	public void loadDeletingHeader() {
		// Needs a non-null adapter; onCreateView calls this only when one exists.
		headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(adapter.loadCommonDeleteHeader()));
	}
	
	private BeamSelectFromContactsEventListener mBeamFavoriteAddContactEventListener = new BeamSelectFromContactsEventListener() {

		@Override
		public void onEventReceived(Event<SelectFromContacts> event) {
			final SelectFromContacts select = event.getData();
			// Only selection results of type 1000915 are handled here; they reload the list and
			// reset the header.
			if(select.getType() == 1000915){
				reloadBeamFavorites();
				loadNormalHeader();
			}
		}
	};
	
	private HeaderEventListener headerListener = new HeaderEventListener() {

		@Override
		public void onEventReceived(Event<HeaderEventData> event) {
			final HeaderEventData data = event.getData();
			// 4: header events addressed to the favorites fragment
			if(data.getFragmentId() == 4 && data.isButtonClickedData()){
				onHeaderButtonPressed(data.getButtonId());
			}
		}
	};
	
	private BeamStatusListener beamStatusListener = new BeamStatusListener() {
		@Override
		public void onEventReceived(Event<BeamStatusData> event) {
			BeamStatusData data = event.getData();
			final String sip = data.getSip();
			final OnlineStatus status = data.getStatus();
			// Status updates reach only beam items whose SIP equals the event's SIP, and
			// setBeamStatus checks that match again before changing the status.
			Filter<BeamFavoriteItem> beamFilter = new Filter<BeamFavoriteItem>() {
				@Override
				public boolean isOk(BeamFavoriteItem item) {
					return item.isBeam() && item.hasSip(sip);
				}
			};
			
			ItemTransformer<BeamFavoriteItem> statusUpdater = new ItemTransformer<BeamFavoriteItem>() {
				@Override
				public void modifyItem(List<BeamFavoriteItem> items,
						BeamFavoriteItem item) {
					item.setBeamStatus(sip, status);
					
				}
			};
			
			// Updates that arrive before the first load has built an adapter are dropped.
			if(adapter != null){
				adapter.modifyItems(beamFilter, statusUpdater);
			}
		}
	};
	
	private BeamFavoriteEventListener beamFavoriteEventListener = new BeamFavoriteEventListener() {

		@Override
		public void onEventReceived(Event<Boolean> event) {
			// Only a true payload triggers a reload; false is ignored.
			if(event.getData()){
				reloadBeamFavorites();
			}
		}

	};

}
