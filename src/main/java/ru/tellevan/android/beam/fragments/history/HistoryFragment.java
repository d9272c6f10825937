/*
 * Shows the call history as a list. A BeamHistoryLoader started through the LoaderManager produces
 * lists of BeamHistoryItem, and onLoadFinished binds each list to a BeamAdapter whose rows are
 * filled by setDataMode. The list is reloaded when contacts change, when a history event of type
 * 1000713 arrives, and when a call ends (after a delay on a Timer). It is also reloaded on resume
 * if the sync timestamp in preferences is newer than the history timestamp. Event traffic goes
 * through one EventNode built in the constructor, and the header bar is configured by dispatching
 * setup events and answers through header events filtered by fragment id.
 */
package ru.tellevan.android.beam.fragments.history;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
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
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.BeamAdapterFormat;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.ItemTransformer;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.adapter.BeamAdapter;
import ru.tellevan.android.beam.adapter.BeamItemClickListener;
import ru.tellevan.android.beam.adapter.InteractionBeamAdapterWithHeader;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.ui.UserpicImageView;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusListener;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.HistoryEventData;
import ru.tellevan.android.beam.ui.events.HistoryEventDispatcher;
import ru.tellevan.android.beam.ui.events.HistoryEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.userpics.BeamUserpicManager;

/**
 * Acts as its own loader callback, as the container exposing the event node, and as the
 * InteractionBeamAdapterWithHeader handed to the adapter in onLoadFinished, whose two header
 * methods dispatch header setup events.
 */
public class HistoryFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<BeamHistoryItem>>, EventNodeContainer,
		InteractionBeamAdapterWithHeader {

	/**
	 * Null until the first load finishes, and set back to null by resetLoader and by the contacts
	 * observer so the next onLoadFinished builds a fresh adapter; every use checks for null except
	 * the click listener and loadDeletingHeader.
	 */
	private BeamAdapter<BeamHistoryItem> adapter;
	/**
	 * Scroll state of the list, captured in onPause and reapplied to the list view after each
	 * load.
	 */
	private Parcelable mStoryState;
	/**
	 * Created in onCreate, then cancelled and nulled in onDestroy; while it is null, call-end
	 * events schedule no reload.
	 */
	private Timer historyUpdateTimer;
	/**
	 * Delay in milliseconds between a call ending and the forced reload, set to 2000 in the
	 * constructor.
	 */
	private long historyUpdateDelay;

	private BeamHistoryLoader historyLoader;
	private ContactsObserver contactsObserver;

	/**
	 * Identifies the single loader this fragment runs; onCreateLoader returns null for any other
	 * id.
	 */
	private final int HISTORY_LOADER_ID = 2002;

	private Drawable mCallBeam, mCallMobile;
	private Bitmap mDefaultUser;
	private String[] months, weekDays;
	private String yesterday;
	private String unknownCaller;

	/**
	 * Index of the delete entry in the header context menu; loadNormalHeader adds that title at
	 * index 0, so the two must stay in step.
	 */
	private static final int contextPosDelete = 0;

	private ListView listView;
	private BeamStatusListener beamStatusListener;
	private ContactsViewHolder viewHolder;
	private BeamUserpicManager userpicManager;

	private HistoryEventListener storyEventListener;
	private HistoryEventDispatcher storyEventDispatcher;
	private CallRequestDispatcher phoneEventDispatcher;
	private CallStateListener callStateListener;
	private EventNode eventNode;
	private BeamItemClickListener mBeamItemClickListener;
	private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher;
	private HeaderEventListener headerListener;
	private List<Integer> headerButtons;
	private HeaderSetupEventDispatcher headerSetupDispatcher;

	/**
	 * Builds every dispatcher and listener up front and registers them on eventNode, so the node
	 * is complete before any caller can reach getEventNode; no view or context is touched here.
	 */
	public HistoryFragment() {
		storyEventDispatcher = new HistoryEventDispatcher();
		phoneEventDispatcher = new CallRequestDispatcher();
		showBeamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();
		headerListener = new HeaderEventListener() {

			@Override
			public void onEventReceived(Event<HeaderEventData> event) {
				HeaderEventData data = event.getData();
				// 8 identifies the history fragment in header events
				if (data.getFragmentId() == 8) {
					if (data.isButtonClickedData()) {
						onHeaderButtonPressed(data.getButtonId());
					} else {
						// Any non-button header event is treated as a context-menu event; only the
						// delete entry is acted on, and it asks the adapter to delete all items,
						// passing the all-items dialog text.
						if (adapter != null && data.contextMenuClicked()
								&& data.getContextMenuClickedButton() == contextPosDelete) {
							adapter.deleteAllItemsWithMessage(getActivity(),
									getFragmentManager(),
									getActivity().getString(
											R.string.beam_history_dialog_all_text));
						}
					}
				}
			}
		};
		headerSetupDispatcher = new HeaderSetupEventDispatcher();
		// Schedules a reload once a beam call reaches an end state or the GSM line goes idle, so
		// the list can pick up the finished call.
		callStateListener = new CallStateListener() {

			@Override
			public void onEventReceived(Event<MTTPhoneCall.State> event) {
				MTTPhoneCall.State state = event.getData();
				if (BeamCallManager.isEndBeamCallState(state)
						|| state == MTTPhoneCall.State.GSMIdle) {
					// The field is read once into a local so the null check and the schedule call
					// use the same reference even if onDestroy clears the field meanwhile.
					Timer timer = historyUpdateTimer;
					if (timer != null) {
						timer.schedule(getHistoryUpdateTimerTask(),
								historyUpdateDelay);
					}
				}

			}

		};
		historyUpdateDelay = 2000;
		// History event type 1000713 returns the adapter to its normal state and rebuilds the list
		// from scratch through resetLoader; other types are ignored here.
		storyEventListener = new HistoryEventListener() {

			@Override
			public void onEventReceived(Event<HistoryEventData> event) {
				HistoryEventData historyData = event.getData();

				if (historyData.getType() == 1000713) {
					if (adapter != null) adapter.setNormalState();
					resetLoader();
				}

			}

		};
		// Presence updates are applied in place without going back to the loader: every loaded
		// beam item that has the reported sip gets the new status. Nothing happens until an
		// adapter exists.
		beamStatusListener = new BeamStatusListener() {

			@Override
			public void onEventReceived(Event<BeamStatusData> event) {
				BeamStatusData data = event.getData();
				final String sip = data.getSip();
				final OnlineStatus status = data.getStatus();
				Filter<BeamHistoryItem> beamFilter = new Filter<BeamHistoryItem>() {

					@Override
					public boolean isOk(BeamHistoryItem item) {
						return item.isBeam() && item.hasSip(sip);
					}

				};
				ItemTransformer<BeamHistoryItem> statusUpdater = new ItemTransformer<BeamHistoryItem>() {

					@Override
					public void modifyItem(List<BeamHistoryItem> items,
							BeamHistoryItem item) {
						item.setBeamStatus(sip, status);
					}

				};
				if (adapter != null) {
					adapter.modifyItems(beamFilter, statusUpdater);
				}
			}

		};
		userpicManager = new BeamUserpicManager();
		eventNode = new SimpleEventNode();
		// Row clicks arrive with the id of the clicked child view, both of which onLoadFinished
		// registers as clickable. The contact view sends a history event of type 1000712 plus a
		// screen-switch event, and the call view requests a call.
		mBeamItemClickListener = new BeamItemClickListener() {

			@Override
			public void onBeamItemClick(int position, int clickedViewId) {
				if (clickedViewId == R.id.beam_history_entry_contact) {
					dispatchStoryEvent(
							(BeamHistoryItem) adapter.getItem(position),
							1000712);
				} else if (clickedViewId == R.id.beam_history_entry_call) {
					BeamHistoryItem item = (BeamHistoryItem) adapter
							.getItem(position);
					// Beam items are dialled by their sip and other items by their number; the
					// number is still passed as the value to show, and a null target makes
					// dispatchPhoneEvent send nothing.
					String numberToCall;
					if (item.isBeam()) {
						numberToCall = ((BeamHistoryItem) adapter
								.getItem(position)).getSip();
					} else {
						numberToCall = ((BeamHistoryItem) adapter
								.getItem(position)).getNumber();
					}
					dispatchPhoneEvent(((BeamHistoryItem) adapter
							.getItem(position)).getNumber(), numberToCall,
							item.isDefRoute());
				}
			}
		};
		// Dispatchers send this fragment's events outward and listeners receive events routed to
		// it; the userpic manager's node is nested under this one.
		eventNode.addEventDispatcher(storyEventDispatcher);
		eventNode.addEventDispatcher(phoneEventDispatcher);
		eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
		eventNode.addEventDispatcher(headerSetupDispatcher);
		eventNode.addEventListener(callStateListener);
		eventNode.addEventListener(storyEventListener);
		eventNode.addEventListener(headerListener);
		eventNode.addEventListener(beamStatusListener);
		eventNode.addEventNode(userpicManager.getEventNode());

		headerButtons = new ArrayList<Integer>();
	}

	/**
	 * A new TimerTask is built for each schedule because a java.util.TimerTask instance can be
	 * scheduled only once.
	 */
	private TimerTask getHistoryUpdateTimerTask() {
		return new TimerTask() {
			public void run() {
				updateHistory();
			}
		};
	}

	/**
	 * Runs on the Timer thread and hops to the UI thread before forceLoad. It does nothing if the
	 * fragment is detached or no loader has been created yet.
	 */
	private void updateHistory() {
		Activity activity = getActivity();
		if (activity != null && historyLoader != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					historyLoader.forceLoad();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The timer and the contacts observer created here are released in onDestroy.
		historyUpdateTimer = new Timer();
		mDefaultUser = BitmapFactory.decodeResource(getResources(),
				R.drawable.nd_userlist_default_picture);
		// Drawables, month and weekday names and the yesterday label are read once here and reused
		// by setDataMode and getDateForStory for every row.
		mCallBeam = getActivity().getResources().getDrawable(
				R.drawable.beam_call_beam);
		mCallMobile = getActivity().getResources().getDrawable(
				R.drawable.beam_call_mobile);

		months = getActivity().getResources().getStringArray(R.array.months);
		weekDays = getActivity().getResources().getStringArray(
				R.array.days_full);
		yesterday = getActivity().getResources().getString(
				R.string.beam_date_yesterday);
		loadNormalHeader();

		// Starts or reconnects to the history loader; results arrive in onLoadFinished, which also
		// relies on listView set in onCreateView.
		getLoaderManager().initLoader(HISTORY_LOADER_ID, null, this);

		// Registered with notifyForDescendants true, so any change under the contacts URI triggers
		// a full reload through ContactsObserver.
		contactsObserver = new ContactsObserver();
		getActivity().getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				contactsObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.beam_history_fragment, null);

		unknownCaller = getActivity().getString(R.string.unknown_number);

		listView = (ListView) root.findViewById(R.id.beam_history_listview);

		// The header follows the surviving adapter's state, so a recreated view keeps the deleting
		// header if the adapter is still in delete mode.
		if (adapter != null) {
			// state 1: the adapter is in delete mode
			if (adapter.getState() == 1) {
				loadDeletingHeader();
			} else {
				loadNormalHeader();
			}
		} else {
			loadNormalHeader();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both timestamps default to 0, so nothing reloads until a sync date has been stored. Once
		// the sync date is newer, the list is rebuilt and the history date is set to now, so later
		// resumes skip the reload until a newer sync date is written.
		if (getHistoryUpdateDate() < getSynchroUpdateDate()) {
			resetLoader();
			setHistoryUpdateDate(System.currentTimeMillis());
		}
	}

	/**
	 * Maps a call to a level for the status icon. Statuses 0 and 1 give 0, and statuses 2 and 3
	 * give 2; a level of 0, also reached by any other status, then becomes 0 for incoming and 1
	 * for any other direction. For example, status 2 on a non-beam call gives 2 + 3 = 5, and
	 * status 0 outgoing on a beam call gives 1. Results stay within 0..5.
	 */
	public static int directionAndStatusToLevel(int direction, int status,
			boolean isBeam) {
		int level = 0;
		switch (status) {
		case 0:
			level = 0;
			break;

		case 1:
			level = 0;
			break;

		case 2:
			level = 2;
			break;

		case 3:
			level = 2;
			break;

		}
		if (level == 0) {
			if (direction == BeamHistoryItem.INCOMING) {
				level = 0;
			} else {
				level = 1;
			}
		}
		// non-beam calls use the levels shifted by 3
		if (!isBeam) {
			level += 3;
		}
		return level;
	}

	/**
	 * Binds one history item to a row view, creating a ContactsViewHolder and caching it in the
	 * view tag on first use; mode 0 shows the call icon and the line frame, and any other mode
	 * hides them.
	 */
	private void setDataMode(BeamHistoryItem data, View view, int mode) {
		// viewHolder is a shared field reused for whichever row is being bound, so it is only
		// meaningful during this call.
		if (viewHolder == null || view.getTag() == null) {
			viewHolder = new ContactsViewHolder();
			viewHolder.pic = (UserpicImageView) view
					.findViewById(R.id.beam_avatar);
			viewHolder.status = (ImageView) view
					.findViewById(R.id.beam_history_entry_image_status);
			viewHolder.phone = (ImageView) view
					.findViewById(R.id.beam_history_entry_image_phone);
			viewHolder.line = (FrameLayout) view
					.findViewById(R.id.beam_history_line_fit);
			viewHolder.displayName = (TextView) view
					.findViewById(R.id.beam_history_entry_text_phone);
			viewHolder.date = (TextView) view
					.findViewById(R.id.beam_history_entry_date);
			viewHolder.phoneType = (TextView) view
					.findViewById(R.id.beam_history_entry_text_type);
			viewHolder.statusOnline = (ImageView) view
					.findViewById(R.id.beam_online_status);
			viewHolder.picBackground = (ImageView) view
					.findViewById(R.id.beam_history_entry_image_phone);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ContactsViewHolder) view.getTag();
		}
		userpicManager.requestUserpic(viewHolder.pic, mDefaultUser,
				data.getContactId());
		viewHolder.status.setImageLevel(directionAndStatusToLevel(
				data.getDirection(), data.getStatus(), data.isBeam()));

		// A null display name shows unknownCaller, which is loaded in onCreateView.
		viewHolder.displayName
				.setText(data.getDisplayName() == null ? unknownCaller : data
						.getDisplayName());
		if (mode == 0) {
			viewHolder.phone.setVisibility(View.VISIBLE);
			if (data.isBeam()) {
				viewHolder.phone.setImageDrawable(mCallBeam);
			} else {
				viewHolder.phone.setImageDrawable(mCallMobile);
			}
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.phone.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
		}

		// The date text combines the last call's time from getDateForStory with the call count;
		// three calls today at 09:05 give "(3) 09:05".
		int count = data.getDatesCount();
		viewHolder.date.setText(getCallDatesFormatted(getDateForStory(
				Utils.calendarFromTime(data.getLastDate()), months, weekDays,
				yesterday), count));

		// The online-status icon is shown only for beam items, with its level from
		// PresenceableUtil; visibility is written only when it differs from the wanted value.
		if (data.isBeam()) {

			viewHolder.statusOnline.setImageLevel(PresenceableUtil
					.getImageViewLevel(data));
			if (viewHolder.statusOnline.getVisibility() == View.GONE) {
				viewHolder.statusOnline.setVisibility(View.VISIBLE);
			}
		} else {
			if (viewHolder.statusOnline.getVisibility() == View.VISIBLE) {
				viewHolder.statusOnline.setVisibility(View.GONE);
			}
		}
		// An empty string clears a type left from an item previously bound to the same view.
		if (data.getType() != null) {
			viewHolder.phoneType.setText(data.getType());
		} else {
			viewHolder.phoneType.setText("");
		}
	}

	/**
	 * Prefixes the count only when it is above one: count 3 with "09:05" gives "(3) 09:05", while
	 * a count of 1 or 0 returns the date unchanged.
	 */
	private String getCallDatesFormatted(String date, int count) {

		return count > 1 ? "(" + count + ") " + date : date;
	}

	/**
	 * Keeps a reference to the new loader so updateHistory can force a reload; each restartLoader
	 * call comes back here and replaces it.
	 */
	public Loader<List<BeamHistoryItem>> onCreateLoader(int id, Bundle args) {

		if (id == HISTORY_LOADER_ID) {
			historyLoader = new BeamHistoryLoader(getActivity());
			return historyLoader;
		} else {
			return null;
		}
	}

	/**
	 * Builds the adapter on the first result after a reset and otherwise swaps in the new list.
	 * The click, long-click and header wiring is reapplied every time, then the adapter is set on
	 * listView and the saved scroll state is restored. listView must already have been set by
	 * onCreateView.
	 */
	public void onLoadFinished(Loader<List<BeamHistoryItem>> loader,
			List<BeamHistoryItem> loadedIssues) {

		if (adapter == null) {
			// Both setData variants go through setDataMode; the two-argument one uses mode 0.
			BeamAdapterFormat<BeamHistoryItem> adapterFormat = new BeamAdapterFormat<BeamHistoryItem>() {

				@Override
				public void setData(BeamHistoryItem data, View view) {
					setDataMode(data, view, 0);
				}

				@Override
				public void setData(BeamHistoryItem data, View view, int mode) {
					setDataMode(data, view, mode);

				}

			};
			adapter = new BeamAdapter<BeamHistoryItem>(getActivity(),
					R.layout.beam_history_entry, loadedIssues, adapterFormat,
					null, BeamHistoryItem.lastOnTop, null);
		} else {
			adapter.setList(loadedIssues);
		}
		List<Integer> clickableViews = new ArrayList<Integer>();
		clickableViews.add(R.id.beam_history_entry_contact);
		clickableViews.add(R.id.beam_history_entry_call);
		adapter.setBeamItemClickListener(mBeamItemClickListener);
		adapter.setClickableViews(clickableViews);
		adapter.setLongClickableView(R.id.beam_history_entry_contact);
		adapter.setInteractionWithHeader(this);
		listView.setAdapter(adapter);
		// mStoryState is kept after use, so each later load restores the same state until the next
		// onPause replaces it.
		if (mStoryState != null) {
			listView.onRestoreInstanceState(mStoryState);
		}

	}

	/**
	 * Only empties the adapter; the adapter object itself stays for the next onLoadFinished.
	 */
	public void onLoaderReset(Loader<List<BeamHistoryItem>> loader) {
		if (adapter != null) {
			adapter.clear();
		}

	}

	/**
	 * Header button 6 returns the adapter to its normal state, and button 5 deletes the selected
	 * items, passing the history dialog text; other ids, or a missing adapter, are ignored.
	 */
	public void onHeaderButtonPressed(int id) {
		if (id == 6 && adapter != null) {
			adapter.setNormalState();
		} else if (id == 5 && adapter != null) {
			adapter.deleteSelectedItemsWithMessage(getActivity(),
					getFragmentManager(), getResources().getString(
							R.string.beam_history_dialog_text));
		}
	}

	/**
	 * Sends a call request to show one value and dial another, with code 17196 when isDefTpye is
	 * true and 17195 otherwise; nothing is sent when call is null.
	 */
	private void dispatchPhoneEvent(String show, String call, boolean isDefTpye) {
		if (call != null) {

			CallRequestData data = new CallRequestData(show, call,
					isDefTpye ? 17196 : 17195);
			phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(data));

		}

	}

	/**
	 * Sends the item with the given type through the history dispatcher first, then dispatches the
	 * integer 11 on the show-fragment dispatcher.
	 */
	private void dispatchStoryEvent(BeamHistoryItem data, int type) {
		storyEventDispatcher.dispatchEvent(new Event<HistoryEventData>(
				(new HistoryEventData(data, type))));
		showBeamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(
				Integer.valueOf(11)));
	}

	/**
	 * Picks one of four formats by comparing with the current time, checked in this order: the
	 * yesterday label, today's time as HH:mm, a weekday name, or day, month and year. The first
	 * three all need the same year and month, so a call from the last day of the previous month
	 * gets the full date.
	 */
	public static String getDateForStory(Calendar date, String[] months,
			String[] weeks, String yesterday) {
		String dateTime;
		Calendar currentDate = Calendar.getInstance();
		int yearDate = date.get(Calendar.YEAR);
		int monthDate = date.get(Calendar.MONTH);
		int dayDate = date.get(Calendar.DAY_OF_MONTH);
		int dayYearDate = date.get(Calendar.DAY_OF_YEAR);

		int yearCurrentDate = currentDate.get(Calendar.YEAR);
		int monthCurrentDate = currentDate.get(Calendar.MONTH);
		int dayCurrentDate = currentDate.get(Calendar.DAY_OF_MONTH);
		int dayYearCurrentDate = currentDate.get(Calendar.DAY_OF_YEAR);

		// Yesterday is tested through day of year; day 41 now and day 40 for the call gives the
		// yesterday label.
		if (yearCurrentDate == yearDate && monthCurrentDate == monthDate
				&& dayYearCurrentDate == dayYearDate + 1) {
			dateTime = yesterday;
		} else if (yearCurrentDate == yearDate && monthCurrentDate == monthDate
				&& dayCurrentDate == dayDate) {
			String minutes, hours;

			int mins = date.get(Calendar.MINUTE);
			int hrs = date.get(Calendar.HOUR_OF_DAY);

			// Hours and minutes are padded to two digits, so 9 hours and 5 minutes becomes
			// "09:05".
			if (mins < 10) {
				minutes = "0" + Integer.toString(mins);
			} else {
				minutes = Integer.toString(mins);
			}
			if (hrs < 10) {
				hours = "0" + Integer.toString(hrs);
			} else {
				hours = Integer.toString(hrs);
			}
			dateTime = hours + ":" + minutes;
		} else if (yearCurrentDate == yearDate && monthCurrentDate == monthDate
				&& dayYearCurrentDate <= dayYearDate + 7) {
			// DAY_OF_WEEK runs from 1 for Sunday, so weeks must start with Sunday. This branch
			// covers calls up to seven days back, e.g. day of year 45 now and 40 for the call,
			// since 45 <= 47.
			dateTime = weeks[(date.get(Calendar.DAY_OF_WEEK)) - 1];
		} else {
			// Uses the day, the month name taken from months by zero-based month index, and the
			// year; day 3 in month index 0 gives "3 " + months[0] + " " followed by the year.
			dateTime = dayDate + " " + months[monthDate] + " " + yearDate;
		}

		return dateTime;

	}

	/**
	 * Refreshes beam numbers whenever contacts change, then drops the adapter and restarts the
	 * loader the same way resetLoader does.
	 */
	private class ContactsObserver extends ContentObserver {

		public ContactsObserver() {
			// The main-looper Handler makes onChange run on the UI thread, where the loader
			// manager is used.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			BeamNumberManager.updateBeamNumbers(getActivity());
			adapter = null;
			LoaderManager lm = getLoaderManager();
			lm.restartLoader(HISTORY_LOADER_ID, null, HistoryFragment.this);
		}
	}

	/**
	 * Caches the child views of one history row; setDataMode stores it in the row's tag.
	 */
	static class ContactsViewHolder {

		UserpicImageView pic;
		ImageView status;
		ImageView phone;
		ImageView statusOnline;
		TextView displayName;
		TextView date;
		TextView phoneType;
		FrameLayout line;

		ImageView picBackground;

	}

	/**
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Saves the list's scroll state for the next onLoadFinished; this relies on onCreateView
		// having set listView.
		mStoryState = listView.onSaveInstanceState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer drops any pending reload, and nulling it makes later call-end
		// events skip scheduling; unregistering the observer stops contact changes from reaching
		// this fragment.
		if (historyUpdateTimer != null) {
			historyUpdateTimer.cancel();
			historyUpdateTimer = null;
		}
		if (contactsObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					contactsObserver);
			contactsObserver = null;
		}
	}

	/**
	 * Time of the last sync, read from preferences, or 0 when none is stored; onResume compares it
	 * with the history date.
	 */
	public long getSynchroUpdateDate() {
		return PhonePreferenceManager.getLong(R.string.pref_beam_sync_date, 0,
				getActivity());
	}

	public long getHistoryUpdateDate() {
		return PhonePreferenceManager.getLong(
				R.string.pref_beam_sync_history_date, 0, getActivity());
	}

	/**
	 * Stamped by onResume after a sync-triggered reload.
	 */
	public void setHistoryUpdateDate(long date) {
		PhonePreferenceManager.putLong(R.string.pref_beam_sync_history_date,
				date, getActivity());
	}

	public EventNode getEventNode() {
		return eventNode;
	}

	/**
	 * Dropping the adapter first makes the next onLoadFinished build a new one; restartLoader
	 * discards the current loader and creates another through onCreateLoader.
	 */
	private void resetLoader() {
		adapter = null;
		LoaderManager lm = getLoaderManager();
		lm.restartLoader(HISTORY_LOADER_ID, null, HistoryFragment.this);
	}

	/**
	 * @see ru.tellevan.android.beam.adapter.InteractionBeamAdapterWithHeader#loadNormalHeader()
	 */
	@Override
	public void loadNormalHeader() {
		// Skipped while detached, since the titles come from activity resources.
		if (getActivity() != null) {
			headerButtons.clear();
			List<String> contextMenuTitles = new ArrayList<String>();
			// The delete title goes at index 0 to match contextPosDelete, which the header
			// listener compares against.
			contextMenuTitles.add(0, getActivity().getResources().getString(
					R.string.beam_history_context_menu_delete));
			List<Integer> buttons = new ArrayList<Integer>();
			// Buttons 4 and 7 make up the normal header.
			buttons.add(4);
			buttons.add(7);
			HeaderSetupEventData data = new HeaderSetupEventData(null,
					buttons, false, contextMenuTitles, null, null, null);
			headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
					data));
		}
	}

	/**
	 * @see ru.tellevan.android.beam.adapter.InteractionBeamAdapterWithHeader#loadDeletingHeader()
	 */
	@Override
	public void loadDeletingHeader() {
		// Needs a non-null adapter, since the header data comes from the adapter's own delete
		// header; onCreateView calls this only after checking that the adapter exists.
		headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
				adapter.loadCommonDeleteHeader()));
	}
}
