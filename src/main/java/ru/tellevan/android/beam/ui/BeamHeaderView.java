/*
 * A header bar view that inflates its layout and shows one of three layouts (normal, search or
 * delete). It reports button taps, search text and dropdown choices to registered listeners. Setup
 * and connection events come in through onHeaderSetupEvent and onConnectionEvent and are posted to
 * the main looper. There, setDataToHeader picks the delete or the normal layout, and the
 * connection flag sets the logo's image level. Buttons are addressed by integer ids through the
 * buttons map, so setup data lists ids rather than views. The mode field, rewritten by each layout
 * method, decides what the search and back buttons do, and normalData keeps the last normal layout
 * so the other modes can return to it.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import ru.tellevan.android.beam.ui.dropdown.DropDown;
import ru.tellevan.android.beam.ui.dropdown.DropDownButtonListener;
import ru.tellevan.android.beam.ui.events.BackButtonDispatcher;
import ru.tellevan.android.beam.ui.events.BackButtonListener;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventListener;
import ru.tellevan.android.beam.ui.events.ShowMenuDispatcher;
import ru.tellevan.android.beam.ui.events.ShowMenuListener;
import ru.tellevan.android.beam.ui.header.HeaderDropDownManager;

public class BeamHeaderView extends FrameLayout{
    /**
     * Values for mode; they are only assigned to mode and compared against it, so all that matters
     * is that they differ.
     */
    private static final int NORMAL_MODE = 713053;
    private static final int SEARCH_MODE = 713054;
    private static final int DELETE_MODE = 713055;

    /**
     * Current layout: set to NORMAL_MODE in setup and rewritten at the end of setNormalData,
     * setSearchData and setDeleteData; read by the search and back click listeners.
     */
    private int mode;

    /**
     * Maps a button id to its view, filled in setup; setButtonsVisible walks only this map, so
     * views outside it (title, divider, padding, counter, search field) are never changed by an id
     * list.
     */
    private Map<Integer,View> buttons;
    /**
     * Ids visible in delete mode: 5 and 6, which the buttons map binds to the trash and back
     * buttons.
     */
    private List<Integer> deleteModeButtons;

    private ImageView logo;
    private EditText searchInput;
    private TextView counter;
    private TextView title;
    private String deleteLabelText;
    private String labelText;
    /**
     * Last non-delete setup data; the search, back and trash listeners restore the layout from it,
     * so a normal setup event has to arrive before those exits are used.
     */
    private HeaderSetupEventData normalData;

    private FrameLayout divider;

    private View callButton;
    private View favButton;
    private View addContactButton;
    private View menuButton;
    private View searchButton;
    private View trashButton;
    private View backButton;
    private View labelPadding;
    private View leftMenuButton;
    private View chatButton;

    private DropDown dropDown;

    /**
     * Posts the view changes caused by setup and connection events to the main thread, whatever
     * thread delivered the event.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts true, so the logo stays at level 0 until an offline connection event arrives.
     */
    private boolean connected = true;

    private HeaderEventDispatcher headerEventDispatcher = new HeaderEventDispatcher();

    private HeaderSetupEventListener headerSetupListener =
            new HeaderSetupEventListener() {
                @Override
                public void onEventReceived(final Event<HeaderSetupEventData> event) {
                    HeaderSetupEventData data = event.getData();
                    setOnUiThread(data);
                }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onEventReceived(final Event<ConnectionData> event) {
            ConnectionData data = event.getData();
            // Any value other than ConnectionData.offline counts as connected.
            connected = data != ConnectionData.offline;
            // logo is only assigned by setup outside edit mode; until then only the flag is
            // stored, and setup applies it when it sets the logo drawable's level.
            if (logo != null) {
                setHeaderOnUiThread(connected);
            }
        }
    };

    private BackButtonDispatcher backButtonDispatcher = new BackButtonDispatcher();

    /**
     * Read from the view's XML attributes in setup and used only for the first visibility of six
     * buttons; later setup events override them through setButtonsVisible.
     */
    boolean showSearchButton;
    boolean showAddContactButton;
    boolean showCallButton;
    boolean showFaveButton;
    boolean showBackButton;
    boolean showChatButton;

    /**
     * Forwards the chosen dropdown item id to header listeners as a context menu event.
     */
    private DropDownButtonListener contextMenuListener = new DropDownButtonListener() {
        @Override
        public void onDropDownMenuButtonPressed(int itemId) {
            dispatchContextMenuSelection(itemId);
        }
    };

    private ShowMenuDispatcher showMenuDispatcher = new ShowMenuDispatcher();


    /**
     * Sets the logo drawable's level, 0 when connected and 1 when offline, then invalidates the
     * view so it redraws.
     */
    private void setHeaderOnUiThread(final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logo.setImageLevel(connected ? 0 : 1);
                logo.invalidate();
            }
        });
    }

    private void setOnUiThread(final HeaderSetupEventData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setDataToHeader(data);
            }
        });
    }

    /**
     * Delete setups do not replace normalData, so leaving delete mode brings back the layout from
     * before it.
     */
    private void setDataToHeader(HeaderSetupEventData data) {
        if (data.isDeleteInit()) {
            setDeleteData(data);
        } else {
            normalData = data;
            setNormalData(data);
        }
    }

    /**
     * Builds the normal layout from data; it is also called with the saved normalData to leave
     * search and delete modes.
     */
    private void setNormalData(HeaderSetupEventData data) {
        // Kept for the back and side menu checks below, each of which guards against null.
        final List<Integer> buttons = data.getButtons();

        // Without buttons, an empty list hides every mapped button.
        if(data.hasButtons()) {
            setButtonsVisible(data.getButtons());
        } else {
            setButtonsVisible(new ArrayList<Integer>());
        }

        // A label takes the logo's place; without a label the logo shows again.
        if (data.hasLabel()) {
            labelText = data.getLabel();
            title.setText(labelText);
            title.setVisibility(VISIBLE);
            logo.setVisibility(GONE);
        } else {
            title.setVisibility(GONE);
            logo.setVisibility(VISIBLE);
        }

        // 6 is the back button id
        final boolean hasBackButton = buttons != null && buttons.contains(6);

        // The divider sits only between the back button and a label: ids [6] with a label show it,
        // while [6] without a label or [7] with a label hide it.
        if (hasBackButton && data.hasLabel()) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

        // Without menu items the dropdown keeps the elements it had before.
        if (data.hasContextMenuItems()) {
            dropDown.setupElements(data.getContextMenuItems());
        }

        // 6 is the back button id, 7 the side menu button id
        final boolean labelPaddingHidden =
                buttons != null &&
                        (
                                buttons.contains(6) ||
                                        buttons.contains(7)
                        );

        // Padding fills the left edge only when neither back (6) nor side menu (7) is listed: ids
        // [0, 4] show it, while [6] or [7, 1] hide it.
        labelPadding.setVisibility(labelPaddingHidden ? GONE : VISIBLE);

        // Hidden here whatever search or delete mode left behind, since the normal layout never
        // shows them.
        counter.setVisibility(GONE);
        searchInput.setVisibility(GONE);
        mode = NORMAL_MODE;
    }

    /**
     * Enters search: the field and back button show, and the logo, title, divider and side menu
     * button hide; the other buttons keep their visibility.
     */
    private void setSearchData() {
        logo.setVisibility(GONE);
        searchInput.setVisibility(VISIBLE);
        backButton.setVisibility(VISIBLE);
        title.setVisibility(GONE);
        divider.setVisibility(GONE);
        leftMenuButton.setVisibility(GONE);

        // Both branches below dispatch this trimmed text, so text already in the field is searched
        // at once, and whitespace-only text sends "".
        final String searchText = searchInput.getText().toString().trim();


        counter.setVisibility(GONE);

        if (searchText.length() > 0) {
            dispatchSearchRequest(searchText);
        } else {
            dispatchSearchRequest("");
        }
        mode = SEARCH_MODE;
    }

    /**
     * Delete layout: an optional label with divider, an optional counter, and only the ids in
     * deleteModeButtons visible; normalData is left untouched.
     */
    private void setDeleteData(HeaderSetupEventData data) {
        if (data.hasDeleteLabel()) {
            deleteLabelText = data.getDeleteLabel();
            title.setText(deleteLabelText);
            title.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
        logo.setVisibility(GONE);
        searchInput.setVisibility(GONE);
        if (data.hasDeleteItemCount()) {
            counter.setVisibility(VISIBLE);
            // setCounter hides the counter again when the count is 0 or less.
            setCounter(data.getDeleteItemCount());
        } else {
            counter.setVisibility(GONE);
        }

        setButtonsVisible(deleteModeButtons);
        labelPadding.setVisibility(VISIBLE);
        mode = DELETE_MODE;
    }

    /**
     * Shows the count only when it is positive: 3 shows "3", while 0 or -1 hides the counter and
     * leaves its old text.
     */
    public void setCounter(final int count) {
        final boolean visible = count > 0;
        counter.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            counter.setText(String.valueOf(count));
        }
    }

    /**
     * Each mapped button is visible only if its id is in ids; ids missing from the map are
     * ignored, and ids must not be null.
     */
    public void setButtonsVisible(List<Integer> ids) {
        Set<Integer> keys = buttons.keySet();
        for (Integer key : keys) {
            buttons.get(key).setVisibility(ids.contains(key) ? VISIBLE : GONE);
        }
    }

    public BeamHeaderView(Context context) {
        super(context);
        setup(context, null);
    }

    public BeamHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public BeamHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    /**
     * Inflates the header layout into this view; in the layout editor (isInEditMode) it stops
     * there, so the view fields, the map, the dropdown and the listeners stay unset.
     */
    public void setup(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root and added with explicit params: full width and content height.
        FrameLayout content = (FrameLayout) inflater.inflate(R.layout.beam_main_header, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        addView(content, lp);

        if (!isInEditMode()) {
            TypedArray typedArray = context.getTheme().
                    obtainStyledAttributes(attrs, R.styleable.BeamHeaderView, 0, 0);
            // Attribute indices follow R.styleable.BeamHeaderView: 0 call, 1 search, 2 add
            // contact, 3 fave, 4 back, 5 chat, each false by default.
            showAddContactButton = typedArray.getBoolean(2, false);
            showBackButton = typedArray.getBoolean(4, false);
            showCallButton = typedArray.getBoolean(0, false);
            showChatButton = typedArray.getBoolean(5, false);
            showFaveButton = typedArray.getBoolean(3, false);
            showSearchButton = typedArray.getBoolean(1, false);
            // The array is recycled right after reading and must not be used past this point.
            typedArray.recycle();

            // delete and back buttons
            deleteModeButtons = new ArrayList<Integer>();
            deleteModeButtons.add(5);
            deleteModeButtons.add(6);

            mode = NORMAL_MODE;
            logo = (ImageView) content.findViewById(R.id.logo);
            divider = (FrameLayout) content.findViewById(R.id.vertical_divider);
            title = (TextView) content.findViewById(R.id.title);
            searchInput = (EditText) content.findViewById(R.id.search_input);
            backButton = content.findViewById(R.id.back_button);

            Resources res = context.getResources();
            HeaderDropDownManager dropDownManager = new HeaderDropDownManager(res);
            final int yShift = res.getDimensionPixelSize(R.dimen.dropdown_y_shift);
            // The dimension dropdown_y_shift is passed negated as the dropdown's vertical offset.
            dropDown = new DropDown(inflater, R.layout.beam_dropdown, dropDownManager, 4, -yShift);
            dropDown.setDropDownSelectionListener(contextMenuListener);

            callButton = content.findViewById(R.id.call_button);
            searchButton = content.findViewById(R.id.search_button);
            addContactButton = content.findViewById(R.id.add_contact_button);
            favButton = content.findViewById(R.id.fav_button);
            trashButton = content.findViewById(R.id.trash_button);
            counter = (TextView) content.findViewById(R.id.counter);
            menuButton = content.findViewById(R.id.menu_button);
            labelPadding = content.findViewById(R.id.title_padding);
            leftMenuButton = content.findViewById(R.id.open_close_button);
            chatButton = content.findViewById(R.id.chat_button);

            // First visibility comes from the XML attributes; the menu, trash and side menu
            // buttons keep their layout visibility until setButtonsVisible first runs.
            setViewVisible(backButton, showBackButton);
            setViewVisible(callButton, showCallButton);
            setViewVisible(searchButton, showSearchButton);
            setViewVisible(addContactButton, showAddContactButton);
            setViewVisible(favButton, showFaveButton);
            setViewVisible(chatButton, showChatButton);

            // These ids are what setup data, deleteModeButtons and dispatched button events use: 5
            // is the trash button, 6 back and 7 the side menu button.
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

            // The listeners use the views and the map set above, so they are attached last.
            setupClickListeners();

            // Applies the connection state, including any stored by a connection event before
            // setup ran.
            logo.getDrawable().setLevel(connected ? 0 : 1);
        }
    }

    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setupClickListeners() {
        // The side menu button only notifies menu listeners, with an event that carries no data.
        leftMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMenuDispatcher.dispatchEvent(new Event<>(null));
            }
        });

        // The call, add contact, fave and chat buttons report their map ids 0, 2, 3 and 8 to
        // header listeners.
        callButton.setOnClickListener(getHeaderButtonListener(0));
        // The search button toggles: first press enters search mode, second press restores the
        // normal layout and, as back does, clears the search with "".
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != SEARCH_MODE) {
                    setSearchData();
                } else {
                    setNormalData(normalData);
                    dispatchSearchRequest("");
                }
            }
        });

        addContactButton.setOnClickListener(getHeaderButtonListener(2));
        // Opens the context menu anchored to the pressed button; the chosen item comes back
        // through contextMenuListener.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDown.showAsDropDown(v);
            }
        });
        favButton.setOnClickListener(getHeaderButtonListener(3));
        // Trash reports id 5, then returns to the saved normal layout.
        trashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonEvent(5);
                setNormalData(normalData);
            }
        });
        // Every edit sends the trimmed text as a search request, "" included.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String request = arg0.toString().trim();
                dispatchSearchRequest(request);
            }
        });

        // In search mode back restores the normal layout and clears the search; in delete mode it
        // restores the layout and reports id 6; in normal mode back listeners get an event with no
        // data.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        backButtonDispatcher.dispatchEvent(new Event<>(null));
                }
            }
        });
        chatButton.setOnClickListener(getHeaderButtonListener(8));
    }

    /**
     * Builds one listener per code, with the code captured in the closure.
     */
    private OnClickListener getHeaderButtonListener(final int buttonCode) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchButtonEvent(buttonCode);
            }
        };
    }

    /**
     * All three dispatch helpers share headerEventDispatcher, so one HeaderEventListener receives
     * searches, button ids and menu items.
     */
    private void dispatchSearchRequest(String request) {
        final HeaderEventData data = HeaderEventData.getSearchEvent(request);
        headerEventDispatcher.dispatchEvent(new Event<>(data));

    }

    private void dispatchButtonEvent(int button) {
        HeaderEventData data = HeaderEventData.getButtonEvent(button);
        headerEventDispatcher.dispatchEvent(new Event<>(data));
    }

    private void dispatchContextMenuSelection(int item) {
        HeaderEventData data = HeaderEventData.getContextMenuClickEvent(item);
        headerEventDispatcher.dispatchEvent(new Event<>(data));
    }

    /**
     * Entry points for outside event sources; both hand view changes off to the main looper.
     */
    public void onHeaderSetupEvent(Event<HeaderSetupEventData> event) {
        headerSetupListener.onEventReceived(event);
    }

    public void onConnectionEvent(Event<ConnectionData> event) {
        connectionListener.onEventReceived(event);
    }

    /**
     * Registers with headerEventDispatcher, which carries search, button and context menu events.
     */
    public void setHeaderEventListener(HeaderEventListener listener) {
        headerEventDispatcher.addEventListener(listener);
    }

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonDispatcher.addEventListener(listener);
    }

    public void setShowMenuDispatcher(ShowMenuListener listener) {
        showMenuDispatcher.addEventListener(listener);
    }
}
