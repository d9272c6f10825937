/*
 * Drives a header bar that switches among normal, search and delete layouts in response to
 * HeaderSetupEventData events from its event node, and turns button taps, typed search text and
 * drop-down picks into HeaderEventData events stamped with the currently shown fragment id. Setup
 * events are posted to the UI thread and routed by setDataToHeader, and the mode field records
 * which layout is showing so the back and search buttons know what to undo. Connection events
 * switch the logo drawable between level 0 (online) and level 1 (offline). The layout methods use
 * views looked up in onCreateView, so that method must run before any setup is applied.
 */
package ru.tellevan.android.beam.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.tellevan.android.beam.ConnectionData;
import ru.tellevan.android.beam.ConnectionListener;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.dropdown.DropDown;
import ru.tellevan.android.beam.ui.dropdown.DropDownButtonListener;
import ru.tellevan.android.beam.ui.events.BackButtonDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.beam.ui.events.ShowMenuDispatcher;
import ru.tellevan.android.beam.ui.header.HeaderDropDownManager;

public class HeaderFragment extends Fragment implements EventNodeContainer {
	
	/**
	 * The three mode constants serve only as distinct tags compared against mode.
	 */
	private static final int NORMAL_MODE = 713053;

	private static final int SEARCH_MODE = 713054;
	
	private static final int DELETE_MODE = 713055;
	
	private ImageView logo;

	/**
	 * Starts true, so the logo shows the online level until a connection event reports offline.
	 */
	private boolean connected = true;

	private View menuButton;

	private EditText searchInput;

	private FrameLayout divider;

	private TextView title;

	private View callButton;

	private View backButton;

	private TextView counter;

	private View leftMenuButton;

    private DropDown dropDown;

	/**
	 * Read by the back and search click handlers to decide what to restore. It is set to
	 * NORMAL_MODE in onCreateView and updated by each layout method.
	 */
	private int mode;
	
	private String labelText;

	private View addContactButton;

	private View favButton;

	private View chatButton;

	private View labelPadding;
	
	private View trashButton;
	
	private HeaderEventDispatcher headerEventDispatcher = new HeaderEventDispatcher();

	private BackButtonDispatcher backButtonDispatcher = new BackButtonDispatcher();

    private ShowMenuDispatcher showMenuDispatcher = new ShowMenuDispatcher();

	private EventNode eventNode = new SimpleEventNode();

	private String deleteLabelText;
	
	/**
	 * Setup events may arrive off the UI thread, so the data is handed to setOnUiThread rather
	 * than applied here.
	 */
	private HeaderSetupEventListener headerSetupListener = new HeaderSetupEventListener() {

		@Override
		public void onEventReceived(Event<HeaderSetupEventData> event) {
			final HeaderSetupEventData data = event.getData();
			setOnUiThread(data);
		}
	};
	
	/**
	 * Button ids shown in delete mode: 5 is the trash button and 6 is the back button, matching
	 * the keys of the buttons map.
	 */
	private List<Integer> deleteModeButtons;

	private Map<Integer, View> buttons;

	private View searchButton;

	/**
	 * Stays null until the first setup event that is not a delete setup.
	 */
	private HeaderSetupEventData normalData;

	/**
	 * Stamped onto every outgoing header event. It is 0 until a ShowBeamFragment event arrives.
	 */
	private int currentFragment;

    private DropDownButtonListener contextMenuListener = new DropDownButtonListener() {

        @Override
        public void onDropDownMenuButtonPressed(int position) {
            dispatchContextMenuSelection(position);
        }

	};

    /**
     * Any value other than ConnectionData.offline counts as connected. The flag is stored even
     * when logo is still null, so onCreateView and setUserVisibleHint can apply it later.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {
        
        @Override
        public void onEventReceived(Event<ConnectionData> event) {
            ConnectionData data = event.getData();
            connected = data != ConnectionData.offline;
            if (logo != null) {
                setHeaderOnUiThread(connected);
            }
        }
    };
	
	private ShowBeamFragmentEventListener fragmentListener = new ShowBeamFragmentEventListener() {
		@Override
		public void onEventReceived(Event<Integer> event) {
			currentFragment = event.getData();
		}
	};

	/**
	 * Wiring happens in the constructor, so the event node already holds every dispatcher and
	 * listener before the fragment is attached.
	 */
	public HeaderFragment() {
		eventNode.addEventDispatcher(headerEventDispatcher);
		eventNode.addEventDispatcher(backButtonDispatcher);
        eventNode.addEventDispatcher(showMenuDispatcher);
        eventNode.addEventListener(headerSetupListener);
		eventNode.addEventListener(fragmentListener);
		eventNode.addEventListener(connectionListener);
		deleteModeButtons = new ArrayList<Integer>();
		// trash and back buttons
		deleteModeButtons.add(5);
		deleteModeButtons.add(6);
	}
	
	/**
	 * If the fragment has no activity, the setup is dropped, not queued.
	 */
	private void setOnUiThread(final HeaderSetupEventData data) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setDataToHeader(data);
				}
			});
		}
	}

	private void setDataToHeader(HeaderSetupEventData data) {
		// Delete setup wins over search, and search wins over normal. A normal or search setup is
		// stored in normalData, whose normal layout back, trash and the search toggle restore.
		if (data.isDeleteInit()) {
			setDeleteData(data);
		} else if (data.hasSearchString()) {
			normalData = data;
			setSearchData(data);
		} else {
			normalData = data;
			setNormalData(data);
		}
		// Runs after every setup, whichever layout was chosen.
		Utils.removeKeyboard(searchInput, getActivity());
	}

	/**
	 * Shows exactly the listed buttons and hides all others, or hides every button when the data
	 * has none. The label replaces the logo. Example: buttons [6, 1] with a label gives visible
	 * back and search buttons, a shown title, a shown divider and hidden padding.
	 */
	private void setNormalData(HeaderSetupEventData data) {
		List<Integer> buttons = data.getButtons();
		if(data.hasButtons()){
			setButtonsVisible(data.getButtons());
		}else{
			setButtonsVisible(new ArrayList<Integer>());
		}
		if(data.hasLabel()){
			labelText = data.getLabel();
			title.setText(labelText);
			title.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.GONE);
			logo.setVisibility(View.VISIBLE);
		}
		// The back button (6) marks this layout; the divider appears only when that button and a
		// label are both present.
		boolean contactInfoMode = false;
		if(buttons != null && buttons.contains(6)){
			contactInfoMode = true;
		}else{
			contactInfoMode = false;
		}
		if (contactInfoMode && data.hasLabel()) {
			divider.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
		}
        // Without context menu items the drop-down keeps whatever items it was given before.
        if (data.hasContextMenuItems()) {
            dropDown.setupElements(data.getContextMenuItems());
        }
		// back (6) or left menu (7) button present
		boolean hasPadding = buttons != null ? (buttons.contains(6) || buttons.contains(7)) : false;
		// The padding fills the left edge only when neither back nor left menu occupies it.
		labelPadding.setVisibility(hasPadding ? View.GONE : View.VISIBLE);
		counter.setVisibility(View.GONE);
		searchInput.setVisibility(View.GONE);
		mode = NORMAL_MODE;
	}

	private void setSearchData(HeaderSetupEventData data) {
		// Applies the normal layout first, then overrides it for search.
		setNormalData(data);
		logo.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);
		searchInput.setText(data.getSearchString());
		String searchString = data.getSearchString();
		if (searchString != null && searchString.length() > 0) {
			// Puts the cursor after the restored text. Example: "abc" gives selection 3.
			searchInput.setSelection(searchString.length());
		}
		backButton.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		leftMenuButton.setVisibility(View.GONE);
		counter.setVisibility(View.GONE);
		dispatchSearchRequest(searchString);
		mode = SEARCH_MODE;
	}

	/**
	 * Used by the search toggle. It keeps the current buttons and any text already in the input,
	 * and dispatches the trimmed text, or "" when it is blank.
	 */
	private void setSearchData() {
		logo.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		leftMenuButton.setVisibility(View.GONE);
		String searchText = searchInput.getText().toString().trim();
		counter.setVisibility(View.GONE);
		if(searchText.length() > 0){
			dispatchSearchRequest(searchText);
		}else{
			dispatchSearchRequest("");
		}
		mode = SEARCH_MODE;
	}

	/**
	 * Builds on the normal layout, then swaps the title for the delete label and limits the
	 * buttons to trash and back. normalData is left untouched, so back or trash returns to the
	 * previous non-delete setup.
	 */
	private void setDeleteData(HeaderSetupEventData data) {
		setNormalData(data);
		if (data.hasDeleteLabel()) {
			deleteLabelText = data.getDeleteLabel();
			title.setText(deleteLabelText);
			title.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		logo.setVisibility(View.GONE);
		if (data.hasDeleteItemCount()) {
			counter.setVisibility(View.VISIBLE);
			// setCounter hides the counter again when the count is 0 or below, even though it was
			// just made visible.
			setCounter(data.getDeleteItemCount());
		} else {
			counter.setVisibility(View.GONE);
		}
		setButtonsVisible(deleteModeButtons);
		labelPadding.setVisibility(View.VISIBLE);
		mode = DELETE_MODE;
	}
	
	private void setHeaderOnUiThread(final boolean connected) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Level 0 selects the online image and level 1 the offline one. invalidate
					// forces a redraw.
					logo.setImageLevel(connected ? 0 : 1);
					logo.invalidate();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.beam_main_header, null);
		mode = NORMAL_MODE;
		logo = (ImageView) view.findViewById(R.id.logo);
		divider = (FrameLayout) view.findViewById(R.id.vertical_divider); 
		title = (TextView) view.findViewById(R.id.title);
		searchInput = (EditText) view.findViewById(R.id.search_input);
		backButton = view.findViewById(R.id.back_button);
		// Requires an attached activity; getActivity() is dereferenced without a check.
		Resources resources = getActivity().getResources();
        HeaderDropDownManager dropDownManager = new HeaderDropDownManager(resources);
        int dropDownShift = resources.getDimensionPixelSize(R.dimen.dropdown_y_shift);
		dropDown = new DropDown(inflater, R.layout.beam_dropdown, dropDownManager, 4, -dropDownShift);
        dropDown.setDropDownSelectionListener(contextMenuListener);
		callButton = view.findViewById(R.id.call_button);
		searchButton = view.findViewById(R.id.search_button); 
		addContactButton = view.findViewById(R.id.add_contact_button);
		favButton = view.findViewById(R.id.fav_button);
		trashButton = view.findViewById(R.id.trash_button);
		counter = (TextView) view.findViewById(R.id.counter);
		menuButton = view.findViewById(R.id.menu_button);
		labelPadding = view.findViewById(R.id.title_padding);
		leftMenuButton = view.findViewById(R.id.open_close_button);
		chatButton = view.findViewById(R.id.chat_button);
		
		// keys are the button ids used in header events
		buttons = new HashMap<Integer, View>();
		buttons.put(0, callButton);
		buttons.put(1, searchButton);
		buttons.put(2, addContactButton);
		buttons.put(3, favButton);
		buttons.put(4, menuButton);
		buttons.put(6, backButton);
		buttons.put(7, leftMenuButton);
		buttons.put(8, chatButton);
		buttons.put(5, trashButton);
		leftMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    // The left menu sends an event with null data; only the event itself matters.
			    showMenuDispatcher.dispatchEvent(new Event<Object>(null));
			}
		});
		callButton.setOnClickListener(getHeaderButtonListener(0));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button toggles between search mode and the last normal setup, which,
				// as back does, clears the search with "".
				if (mode != SEARCH_MODE) {
					setSearchData();
				} else {
					setNormalData(normalData);
					dispatchSearchRequest("");
				}
			}
		});
		addContactButton.setOnClickListener(getHeaderButtonListener(2));
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dropDown.showAsDropDown(v);
			}
		});
		favButton.setOnClickListener(getHeaderButtonListener(3));
		trashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trash event is sent before the layout is reset, so listeners see it while
				// the delete layout is still showing.
				dispatchButtonEvent(5);
				setNormalData(normalData);
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Fires on every edit, including text set by setSearchData, so each change sends a
				// search for the trimmed text.
				String request = arg0.toString().trim();
				dispatchSearchRequest(request);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In search mode back restores the stored layout and clears the search. In delete
				// mode it restores the layout and sends button 6 so listeners can leave delete
				// mode. In normal mode it falls through to the generic back dispatcher.
				switch (mode) {
				case SEARCH_MODE:
					setNormalData(normalData);
					dispatchSearchRequest("");
					break;
				case DELETE_MODE:
					setNormalData(normalData);
					dispatchButtonEvent(6);
					break;
				default:
					backButtonDispatcher.dispatchEvent(new Event<Object>(null));
					break;
				}
			}
		});
		chatButton.setOnClickListener(getHeaderButtonListener(8));

		// Applies a connection state that may have arrived before the view existed.
		Drawable drawable = logo.getDrawable();
		drawable.setLevel(connected ? 0 : 1);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// logo is null until onCreateView runs, so state arriving earlier is applied there
		// instead.
		if (isVisibleToUser && logo != null) {
			Drawable drawable = logo.getDrawable();
			drawable.setLevel(connected ? 0 : 1);
		}
	}

	private View.OnClickListener getHeaderButtonListener(final int id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchButtonEvent(id);
			}
		};
	}
	
	/**
	 * All three dispatch helpers wrap their payload with currentFragment so receivers can ignore
	 * events meant for other fragments.
	 */
	private void dispatchSearchRequest(String request) {
		HeaderEventData data = HeaderEventData.getSearchEvent(currentFragment, request);
		headerEventDispatcher.dispatchEvent(new Event<HeaderEventData>(data));
	}
	
	private void dispatchButtonEvent(int button) {
		HeaderEventData data = HeaderEventData.getButtonEvent(currentFragment, button);
		headerEventDispatcher.dispatchEvent(new Event<HeaderEventData>(data));
	}


    private void dispatchContextMenuSelection(int position) {
        HeaderEventData data = HeaderEventData.getContextMenuClickEvent(currentFragment, position);
        headerEventDispatcher.dispatchEvent(new Event<HeaderEventData>(data));
    }
	
	/**
	 * Keys missing from the list are hidden; ids in the list with no view are ignored. Example:
	 * [1, 6] shows only search and back.
	 */
	public void setButtonsVisible(List<Integer> visibleButtons) {
		Set<Integer> keySet = buttons.keySet();
		for (Integer key : keySet) {
			View view = buttons.get(key);
			view.setVisibility(visibleButtons.contains(key) ? View.VISIBLE : View.GONE);
		}
	}
	
	public void hideButtons() {
		Set<Integer> keySet = buttons.keySet();
		for (Integer key : keySet) {
			View view = buttons.get(key);
			view.setVisibility(View.GONE);
		}
	}

    /**
     * A count of 0 or less hides the counter and leaves its old text in place.
     */
    public void setCounter(int count) {
		boolean show = count > 0;
		counter.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			counter.setText(String.valueOf(count));
		}
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

}
