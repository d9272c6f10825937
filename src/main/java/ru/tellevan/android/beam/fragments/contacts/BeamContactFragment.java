/*
 * Shows the contacts delivered by BeamContactsLoader as a list with first-letter headers. A
 * two-button tab switches between all contacts and Beam-only contacts, and search text from the
 * header both filters the list and highlights matching names. The fragment talks to the rest of
 * the app only through its EventNode. Header events drive search and button actions, status events
 * update online indicators, and list clicks become contact, call, favorite or add-to-contact
 * events. A mode field, set by select events and reset on pause or after a selection, decides what
 * a click does. The adapter is built on the first loader result and then reused, so several
 * methods do nothing while it is still null.
 */
package ru.tellevan.android.beam.fragments.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.tellevan.android.beam.BeamAdapterFormat;
import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.HeaderAdapter;
import ru.tellevan.android.beam.ItemTransformer;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.adapter.BeamAdapter;
import ru.tellevan.android.beam.adapter.BeamItemClickListener;
import ru.tellevan.android.beam.adapter.InteractionBeamAdapterWithHeader;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.contacts.BeamNumberStatus;
import ru.tellevan.android.beam.contacts.BeamPhone;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.contacts.adds.OnClickTwoTabListener;
import ru.tellevan.android.beam.fragments.contacts.adds.StateListPosition;
import ru.tellevan.android.beam.fragments.contacts.adds.TwoButtonTab;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamDialogList;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.ui.UserpicImageView;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.events.BeamContactEventDispatcher;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventDispatcher;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventListener;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusListener;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.ContactEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.IncallListener;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventDispatcher;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.UserpicRequestDispatcher;
import ru.tellevan.android.beam.userpics.BeamUserpicManager;
import ru.tellevan.android.mttcontact.util.StringMatcher;

public class BeamContactFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<BeamContact>>,
        EventNodeContainer, InteractionBeamAdapterWithHeader {
    /**
     * Modes decide what a list click does; only these three values are ever assigned to mMode.
     */
    private static final int NORMAL_MODE = 1;
    private static final int SELECT_PHONE_MODE = 3;
    private static final int SELECT_CONTACT_MODE = 4;
    /**
     * Current search text, never null: onHeaderSearchRequest maps null to "". It is reused by the
     * filter, by name highlighting and by the normal header.
     */
    private String mSearchString = "";
    /**
     * Set by mBeamFavoriteAddContactEventListener and reset to NORMAL_MODE by onPause, addFavorite
     * and a completed contact selection.
     */
    private int mMode = NORMAL_MODE;
    private HeaderSetupEventDispatcher headerSetupDispatcher =
            new HeaderSetupEventDispatcher();
    private BeamContactEventDispatcher beamContactEventDispatcher =
            new BeamContactEventDispatcher();
    private EventNode eventNode = new SimpleEventNode();
    private BeamAdapter<BeamContact> recipientsAdapter;
    private TwoButtonTab mTopTab;
    private ListView mBeamContactsListView;
    private TextView titleEmpty;

    /**
     * Handles only header events whose fragment id is 9. A single event can carry both a search
     * request and a button click, and both are then handled, search first.
     */
    private HeaderEventListener headerListener =
            new HeaderEventListener() {
                public void onEventReceived(
                        final Event<HeaderEventData> event) {
                    HeaderEventData data = event.getData();
                    if (event.getData().getFragmentId() == 9) {
                        if (data.isSearchRequestData()) {
                            String searchRequest = data.getSearchString();
                            onHeaderSearchRequest(searchRequest);
                        }
                        if (data.isButtonClickedData()) {
                            onHeaderButtonPressed(data.getButtonId());
                        }
                    }
                }
            };

    /** Room for each phone type of mobile_type_array, Custom (0) to MMS (20). */
    private BeamDialogList phoneNumberSelector = new BeamDialogList(SupportForContactAPIClass.UNKNOWN_PHONE_TYPE);
    /**
     * Tags for the two dialogs. Both are shown through the same phoneNumberSelector, with
     * whichever data and listener was set last.
     */
    private final String phoneNumberSelectorTag = "phoneNumberContact";
    private final String contactSelectorTag = "contactSelector";

    /**
     * Called with the index of the chosen row of the number dialog, or -1 when nothing was chosen.
     * Each row text is a "number\ntype" string, split again by fromStringToNumberAndType before it
     * is made a favorite.
     */
    private BeamDialogClickListener phoneNumberListener =
            new BeamDialogClickListener() {
                public void onEventReceived(
                        final Event<Integer> event) {
                    int id = event.getData();
                    if (id != -1) {
                        addFavorite(fromStringToNumberAndType(getActivity(),
                                (phoneNumberSelector.getData().getButtons())[id]));

                    }
                }
            };

    /**
     * Called with the index of the chosen phone type. That index is passed as the type when the
     * stored number is added to the contact picked in selectContactToHistory, so mSelectContactId
     * and mPhoneAddToContact must already be set.
     */
    private BeamDialogClickListener contactSelectListener =
            new BeamDialogClickListener() {
                public void onEventReceived(
                        final Event<Integer> event) {
                    int id = event.getData();
                    if (id != -1) {
                        SupportForContactAPIClass.addPhoneNumberToContact(getActivity(),
                                mSelectContactId, mPhoneAddToContact.getPhone(), id);
                        // After a successful add the fragment leaves selection mode and asks for
                        // the history fragment to be shown.
                        mMode = NORMAL_MODE;
                        showBeamFragmentEventDispatcher.dispatchEvent(
                        new Event<Integer>(BeamFragmentReplacer.HISTORY_FRAGMENT_ID));
                    }
                }
            };

    private long mSelectContactId;
    private SelectFromContacts mPhoneAddToContact;
    private BeamSelectFromContactsEventDispatcher
            mBeamFavoriteAddContactEventDispatcher =
            new BeamSelectFromContactsEventDispatcher();

    /**
     * Listens for select requests from other screens. Type 1000912 arms favorite-number selection,
     * and 1000913 keeps the event's phone and arms contact selection. Every other type, including
     * the 1000915 that addFavorite sends, leaves the mode unchanged.
     */
    private BeamSelectFromContactsEventListener
            mBeamFavoriteAddContactEventListener =
            new BeamSelectFromContactsEventListener() {
                public void onEventReceived(
                        final Event<SelectFromContacts> event) {
                    SelectFromContacts selectEvent = event.getData();
                    if (selectEvent.getType() == 1000912) {
                        mMode = SELECT_PHONE_MODE;
                    } else if (selectEvent.getType() == 1000913) {
                        mPhoneAddToContact = selectEvent;
                        mMode = SELECT_CONTACT_MODE;
                    }
                }
            };


    /**
     * Applies a presence change to every Beam contact that has the reported SIP address. Events
     * that arrive before the first load are dropped, because the adapter is still null.
     */
    private BeamStatusListener beamStatusListener = new BeamStatusListener() {
        @Override
        public void onEventReceived(Event<BeamStatusData> event) {
            BeamStatusData data = event.getData();
            final String sip = data.getSip();
            final OnlineStatus status = data.getStatus();

            // Selects only Beam contacts that own this SIP address; the transformer then sets the
            // new status on that number of each selected contact.
            Filter<BeamContact> beamFilter =
                    new Filter<BeamContact>() {
                        @Override
                        public boolean isOk(final BeamContact item) {
                            return item.isBeam() && item.hasSip(sip);
                        }
                    };
            ItemTransformer<BeamContact> statusUpdater =
                    new ItemTransformer<BeamContact>() {
                        @Override
                        public void modifyItem(
                                final List<BeamContact> items,
                                final BeamContact item) {
                            item.setBeamNumberStatus(sip, status);
                        }
                    };
            if (recipientsAdapter != null) {
                recipientsAdapter.modifyItems(beamFilter, statusUpdater);
            }
        }
    };
    private PhoneEventDispatcher phoneEventDispatcher =
            new PhoneEventDispatcher();
    private CallRequestDispatcher callEventDispatcher =
            new CallRequestDispatcher();
    private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher =
            new ShowBeamFragmentEventDispatcher();
    private UserpicRequestDispatcher userpicRequestDispatcher =
            new UserpicRequestDispatcher();
    /**
     * Tracks whether a call is in progress; onCreateView reads it to choose the header.
     */
    private IncallListener incallListener = new IncallListener();
    /**
     * Loads userpics for list rows; its own event node is attached under this fragment's node in
     * the constructor.
     */
    private BeamUserpicManager userpicManager = new BeamUserpicManager();

    /**
     * Both tab buttons share one handler, because the filter reads the tab state itself when it
     * runs.
     */
    private OnClickTwoTabListener mOnClickTwoTabListener =
            new OnClickTwoTabListener() {
                @Override
                public void onLeftClick(final View v) {
                    clickToTabButton();
                }

                @Override
                public void onRightClick(final View v) {
                    clickToTabButton();
                }
            };

    /**
     * Routes a row click by the current mode. Only NORMAL_MODE handles the test contact; the two
     * select methods ignore the row with id -1.
     */
    private BeamItemClickListener mBeamItemClickListener =
            new BeamItemClickListener() {
                @Override
                public void onBeamItemClick(
                        int position, int viewId) {
                    if (mMode == NORMAL_MODE) {
                        // The test contact has id -1; clicking it calls the test number
                        if (recipientsAdapter.getItem(position).getId() == -1L) {
                            // The test call is not started while another call is active. Name and
                            // number both come from the same string resource.
                            if (!BeamCallManager.inCall()) {
                                final CallRequestData data =
                                        new CallRequestData(
                                                getResources().getString(
                                                        R.string.beam_contact_test_numder),
                                                getResources().getString(
                                                        R.string.beam_contact_test_numder),
                                                17195);
                                callEventDispatcher.dispatchEvent(
                                        new Event<CallRequestData>(data));
                            }
                        } else {
                            // Any other contact is sent out with event code 1000812 for other
                            // listeners to open.
                            beamContactEventDispatcher.dispatchEvent(
                                    new Event<ContactEventData>(new ContactEventData(
                                            recipientsAdapter.getItem(position),
                                            1000812)));
                        }
                    } else if (mMode == SELECT_PHONE_MODE) {
                        selectContactPhoneToFavorite(position);
                    } else if (mMode == SELECT_CONTACT_MODE) {
                        selectContactToHistory(position);
                    }
                }
            };

    /**
     * Keeps list scroll state between view rebuilds and tab switches; it is created once per
     * fragment instance.
     */
    private StateListPosition mStateListPosition;

    /**
     * Wires every dispatcher and listener into eventNode at construction, so events can flow as
     * soon as a parent attaches the node. The userpic manager's node is added as a child.
     */
    public BeamContactFragment() {
        eventNode.addEventDispatcher(beamContactEventDispatcher);
        eventNode.addEventDispatcher(mBeamFavoriteAddContactEventDispatcher);
        eventNode.addEventDispatcher(phoneEventDispatcher);
        eventNode.addEventDispatcher(callEventDispatcher);
        eventNode.addEventDispatcher(headerSetupDispatcher);
        eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
        eventNode.addEventDispatcher(userpicRequestDispatcher);
        eventNode.addEventListener(headerListener);
        eventNode.addEventListener(mBeamFavoriteAddContactEventListener);
        eventNode.addEventListener(beamStatusListener);
        eventNode.addEventListener(incallListener);
        eventNode.addEventNode(userpicManager.getEventNode());
        mStateListPosition = new StateListPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        // Loader id 1001 is the only id that onCreateLoader answers.
        lm.initLoader(1001, null, this);
    }

    /**
     * Restarting discards the current result and loads again, and onLoadFinished then swaps the
     * list into the existing adapter. The sync date is reset to 0 only while an activity is
     * attached.
     */
    public void reloadBeamContacts() {
        getLoaderManager().restartLoader(1001, null, this);
        Context context = getActivity();
        if (context != null) {
            BeamPreferenceManager.setSyncDate(0L, context);
        }
    }

    /**
     * Builds the view and picks the header. During a call the search is cleared and a back-label
     * header is shown. Otherwise adapter state 1 gives the delete header, and state 0 in
     * SELECT_PHONE_MODE gives the favorite-selection label. Every other case, including no adapter
     * yet, gets the normal header.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the Beam_Light theme regardless of the activity theme, so theme attributes
        // in the layout resolve against it.
        Context context = new ContextThemeWrapper(getActivity(),
                R.style.Beam_Light);
        LayoutInflater inflaterWC = inflater.cloneInContext(context);
        RelativeLayout root = (RelativeLayout) inflaterWC.inflate(
                R.layout.beam_contact_fragment, container, false);
        titleEmpty = (TextView) root.findViewById(
                R.id.beam_contact_fragment_title_empty);
        mBeamContactsListView = (ListView) root.findViewById(
                R.id.beam_contact_listview);
        mTopTab = (TwoButtonTab) root.findViewById(
                R.id.beam_contact_buttons);

        if (incallListener.inCall()) {
            // Clearing the search while the view does not exist yet only stores "" if the adapter
            // is null; it filters only once an adapter exists.
            onHeaderSearchRequest("");
            loadHeaderFromCall();
        } else {
            if (recipientsAdapter != null &&
                    recipientsAdapter.getState() == 1) {
                loadDeletingHeader();
            } else if (recipientsAdapter != null &&
                    recipientsAdapter.getState() == 0 && mMode == SELECT_PHONE_MODE) {
                loadLabelForFavoriteSelection();
            } else {
                loadNormalHeader();
            }
        }
        // The adapter is not set on the list here; onLoadFinished does that and restores the state
        // a second time.
        mStateListPosition.restoreListViewState(mBeamContactsListView,
                                                mTopTab);
        switchEmptyTitle();
        return root;
    }

    /**
     * Builds the row binder. Each row shows the highlighted name, a userpic requested by contact
     * id with a default bitmap, and an online indicator only for Beam contacts.
     */
    private BeamAdapterFormat<BeamContact> createAdapterFormat() {
        final Bitmap image =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.nd_userlist_default_picture);
        final int highlight = Utils.getColorByAttributeName(
                getActivity().getApplicationContext(), R.attr.highlight);
        // Raises the HSV value of the theme highlight by 0.2 for the search highlight; for
        // example, a value of 0.6 becomes 0.8 with the same hue and saturation.
        float[] hsv = new float[3];
        Color.colorToHSV(highlight, hsv);
        hsv[2] += 0.2f;
        final int highlightColor = Color.HSVToColor(hsv);
        final BeamAdapterFormat<BeamContact> adapter =
                new BeamAdapterFormat<BeamContact>() {
                    @Override
                    public void setData(BeamContact data, View view) {
                        TextView contactLabel = (TextView) view.findViewById(
                                R.id.beam_contact_fragment_entry_text);
                        contactLabel.setText(
                                SupportForContactAPIClass.changeBackgroungFiltText(
                                        data.getDisplayName(), mSearchString, highlightColor));
                        UserpicImageView avatar = (UserpicImageView) view.findViewById(
                                R.id.beam_avatar);
                        userpicManager.requestUserpic(avatar, image, data.getId());
                        ImageView onlineIndicator = (ImageView) view.findViewById(
                                R.id.beam_online_status);

                        // Rows are reused, so every bind must set the indicator's visibility both
                        // ways. It is changed only when it differs from the wanted state.
                        if (data.isBeam()) {
                            onlineIndicator.setImageLevel(
                                    PresenceableUtil.getImageViewLevel(data));
                            if (onlineIndicator.getVisibility() == View.GONE) {
                                onlineIndicator.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (onlineIndicator.getVisibility() ==
                                    View.VISIBLE) {
                                onlineIndicator.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The mode argument is ignored, so every mode draws rows the same way.
                    @Override
                    public void setData(BeamContact data,
                                        View view, int mode) {
                        setData(data, view);
                    }

                };

        return adapter;

    }

    /**
     * Decides per row whether it starts a new letter group. The first row, or a row whose
     * lowercased first letter does not match the previous row's by StringMatcher.match, shows the
     * letter and the wide line. Otherwise only the slim line is shown. Display names must be
     * non-empty, since charAt(0) is read from them.
     */
    private HeaderAdapter<BeamContact> createHeaderFragment() {
        HeaderAdapter<BeamContact> headerFormat =
                new HeaderAdapter<BeamContact>() {
                    @Override
                    public void setHeaderOrDivider(BeamContact data, BeamContact prevData,
                                                   View view) {
                        if (data != null) {
                            String firstLetter =
                                    String.valueOf(data.getDisplayName().charAt(0));
                            TextView textView = (TextView) view.findViewById(
                                    R.id.beam_contact_fragment_top_letter);
                            FrameLayout lineFit = (FrameLayout) view.findViewById(
                                    R.id.beam_contact_fragment_top_line_fit);
                            FrameLayout lineSlim = (FrameLayout) view.findViewById(
                                    R.id.beam_contact_fragment_top_line_slim);
                            if (prevData == null) {
                                lineFit.setVisibility(View.VISIBLE);
                                lineSlim.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                // The shown letter keeps its original case; only the comparison
                                // uses lowercase.
                                textView.setText(firstLetter);
                            } else {
                                String firstStrDataPrev =
                                        String.valueOf(prevData.getDisplayName().charAt(
                                                0)).toLowerCase();
                                String firstStrData =
                                        String.valueOf(data.getDisplayName().charAt(0)).toLowerCase();
                                if (StringMatcher.match(firstStrDataPrev,
                                                        firstStrData)) {
                                    lineFit.setVisibility(View.GONE);
                                    lineSlim.setVisibility(View.VISIBLE);
                                    textView.setVisibility(View.GONE);
                                } else {
                                    lineFit.setVisibility(View.VISIBLE);
                                    lineSlim.setVisibility(View.GONE);
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(firstLetter);
                                }
                            }
                        }
                    }
                };
        return headerFormat;
    }

    /**
     * Returns null for any id but 1001.
     */
    @Override
    public Loader<List<BeamContact>> onCreateLoader(int id, Bundle args) {
        return (id == 1001 ?
                new BeamContactsLoader(getActivity()) : null);
    }

    /**
     * Needs the view to exist, because it touches the list and tab without null checks. The first
     * result builds and configures the adapter, and later results only replace its list. The
     * adapter, divider settings and tab listener are applied again on every delivery, and the
     * saved scroll state is restored afterwards.
     */
    @Override
    public void onLoadFinished(Loader<List<BeamContact>> loader,
                               List<BeamContact> contacts) {
        if (recipientsAdapter == null) {
            BeamAdapterFormat<BeamContact> contactFormat =
                    createAdapterFormat();
            HeaderAdapter<BeamContact> headerFormat =
                    createHeaderFragment();
            recipientsAdapter = new BeamAdapter<BeamContact>(getActivity(),
                    R.layout.beam_contact_fragment_entry,
                    contacts, contactFormat, null, null, headerFormat);
            // Only the row's root layout reports clicks and long clicks.
            List<Integer> clickableViews = new ArrayList<Integer>();
            clickableViews.add(R.id.beam_contact_fragment_rl);
            recipientsAdapter.setClickableViews(clickableViews);
            recipientsAdapter.setInteractionWithHeader(this);
            recipientsAdapter.setBeamItemClickListener(mBeamItemClickListener);
            recipientsAdapter.setLongClickableView(
                    R.id.beam_contact_fragment_rl);
        } else {
            recipientsAdapter.setList(contacts);
        }
        mBeamContactsListView.setAdapter(recipientsAdapter);
        mBeamContactsListView.setHeaderDividersEnabled(false);
        mBeamContactsListView.setDivider(null);
        mBeamContactsListView.setDividerHeight(0);
        mTopTab.setOnClickTwoTabListener(mOnClickTwoTabListener);
        mStateListPosition.restoreListViewState(mBeamContactsListView,
                                                mTopTab);
    }

    /**
     * Empties the adapter when the loader's data goes away, so rows never show a released list.
     */
    @Override
    public void onLoaderReset(Loader<List<BeamContact>> loader) {
        if (recipientsAdapter != null) {
            recipientsAdapter.clear();
        }
    }

    /**
     * Builds a filter from the request and the tab state at the time each item is checked. An item
     * passes when it matches the search, and either the left tab is selected or the right tab is
     * selected and the item is a Beam contact. With an empty request only the tab rule applies.
     */
    private Filter<BeamContact> createSeachFilter(final String request) {
        // One list is shared by every isOk call of this filter and is cleared per item, so items
        // must be checked one at a time.
        final List<String> phonesAndNames = new ArrayList<String>();
        Filter<BeamContact> filter = new Filter<BeamContact>() {
            @Override
            public boolean isOk(BeamContact item) {
                boolean result = false;
                if (!request.equalsIgnoreCase("")) {
                    phonesAndNames.clear();
                    // Each item is compared by its lowercased display name and by every Beam and
                    // regular number, both raw and in uniform form.
                    phonesAndNames.add(item.getDisplayName().toLowerCase());
                    if (item.getBeamNumbersAndStatuses() != null) {
                        for (BeamNumberStatus i : item.getBeamNumbersAndStatuses()) {
                            phonesAndNames.add(TelephoneNumber.newUniform(i.getPhone()));
                            phonesAndNames.add(i.getPhone());
                        }
                    }
                    if (item.getPhones() != null) {
                        for (BeamPhone i : item.getPhones()) {
                            phonesAndNames.add(TelephoneNumber.newUniform(i.getPhone()));
                            phonesAndNames.add(i.getPhone());
                        }
                    }
                    boolean isSearch = false;
                    String requestNumber = TelephoneNumber.newUniform(request);
                    for (String i : phonesAndNames) {
                        // When the request has a non-empty uniform form, an entry matches if it
                        // contains that form or the raw request. Otherwise only the lowercased
                        // request is looked for, so for example "ANN" would then match the name
                        // "anna".
                        if ((!requestNumber.equals("") &&
                                (i.contains(requestNumber) ||
                                i.contains(request))) ||
                                (requestNumber.equals("") &&
                                i.contains(request.toLowerCase()))) {
                            isSearch = true;
                            break;
                        }
                    }
                    if (isSearch && ((mTopTab.isRightButtonSelected() &&
                            item.isBeam()) || mTopTab.isLeftButtonSelected())) {
                        result = true;
                    }
                } else {
                    if (mTopTab.isRightButtonSelected() &&
                            item.isBeam() || mTopTab.isLeftButtonSelected()) {
                        result = true;
                    }
                }
                return result;
            }
        };
        return filter;
    }

    /**
     * Stores the search and, once the adapter exists, filters it and updates the empty label.
     */
    public void onHeaderSearchRequest(final String request) {
        mSearchString = (request == null) ? "" : request;
        if (recipientsAdapter != null) {
            recipientsAdapter.filter(createSeachFilter(mSearchString));
            switchEmptyTitle();
        }
    }

    /**
     * Saves the list state before the filter changes, refilters with the current search so the new
     * tab selection applies, and resets the adapter so the list redraws. It then restores the list
     * state for the tab that is now selected.
     */
    private void clickToTabButton() {
        mStateListPosition.saveBackwardListViewState(mBeamContactsListView,
                                            mTopTab);
        if (recipientsAdapter != null && mBeamContactsListView != null) {
            recipientsAdapter.filter(
                    createSeachFilter(mSearchString));
            recipientsAdapter.notifyDataSetChanged();
            mBeamContactsListView.setAdapter(recipientsAdapter);
            switchEmptyTitle();
        }
        mStateListPosition.restoreListViewState(mBeamContactsListView,
                                                mTopTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the scroll state and drops any pending selection mode, so returning to this screen
     * always starts with normal clicks.
     */
    @Override
    public void onPause() {
        super.onPause();
        mStateListPosition.saveListViewState(mBeamContactsListView,
                                             mTopTab);
        mMode = NORMAL_MODE;
    }

    /**
     * Button 6 returns the adapter to its normal state, and button 5 deletes the selected items
     * after a confirmation message. Button 2 sends a phone event with an empty number and code
     * 900714. Other ids are ignored, and ids 6 and 5 need a loaded adapter.
     */
    public void onHeaderButtonPressed(final int id) {
        if (id == 6) {
            recipientsAdapter.setNormalState();
        } else if (id == 5) {
            recipientsAdapter.deleteSelectedItemsWithMessage(getActivity(),
                    getFragmentManager(),
                    getResources().getString(R.string.beam_contact_dialog_text));
        } else if (id == 2) {
            phoneEventDispatcher.dispatchEvent(
                    new Event<PhoneEventData>(new PhoneEventData("",
                            900714)));
        }
    }

    /**
     * Each entry from getAllPhoneNumbersWithTypesForFavorites is a "number\ntype" string. One
     * entry is added straight to favorites, several open the number dialog, and none does nothing.
     * The test contact is skipped.
     */
    public void selectContactPhoneToFavorite(int pos) {
        if (recipientsAdapter.getItem(pos).getId() != -1L) {
            final String[] phoneNumbers = recipientsAdapter.getItem(pos)
                    .getAllPhoneNumbersWithTypesForFavorites(getActivity());
            if (phoneNumbers.length == 1) {
                addFavorite(fromStringToNumberAndType(
                        getActivity(), phoneNumbers[0]));
            } else if (phoneNumbers.length > 1) {
                String phoneNumberTitle =
                        getActivity().getString(
                                R.string.beam_contact_info_context_menu_title);
                // The dialog rows come from a second call to the same method, so
                // phoneNumberListener indexes into this array, not phoneNumbers.
                BeamDialogData phoneSelectorData = new BeamDialogData(
                        phoneNumberTitle, "",
                        recipientsAdapter.getItem(pos).
                            getAllPhoneNumbersWithTypesForFavorites(getActivity()),
                        phoneNumberListener, true);
                phoneNumberSelector.setData(phoneSelectorData);
                phoneNumberSelector.show(getFragmentManager(), phoneNumberSelectorTag);
            }
        }
    }

    /**
     * Opens the phone-type dialog for the clicked contact, except the test contact.
     */
    public void selectContactToHistory(int pos) {
        if (recipientsAdapter.getItem(pos).getId() != -1) {
            // The phone types only: the last entry, Unknown, names a number with no contact.
            final String[] mPhoneTypeList = Arrays.copyOf(getActivity().getResources().getStringArray(
                    R.array.mobile_type_array), SupportForContactAPIClass.UNKNOWN_PHONE_TYPE);
            String phoneNumberTitle =
                    getActivity().getString(
                            R.string.beam_contact_info_context_menu_select_contact_title);
            BeamDialogData phoneSelectorData = new BeamDialogData(
                    phoneNumberTitle, "",
                    mPhoneTypeList,
                    contactSelectListener, true);
            phoneNumberSelector.setData(phoneSelectorData);
            // The contact id is stored before the dialog opens, because contactSelectListener
            // reads it when a type is picked.
            mSelectContactId = recipientsAdapter.getItem(pos).getId();
            phoneNumberSelector.show(getFragmentManager(), contactSelectorTag);
        }
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    /**
     * Adds the phone only when it is not yet a favorite for that type, so repeated picks never
     * create duplicates. It then always sends a 1000915 select event, leaves selection mode and
     * asks for the favorites fragment.
     */
    private void addFavorite(SelectFromContacts phone) {
        if (!BeamFavoriteManager.isPhoneFavorite(getActivity(), phone.getPhone(),
                phone.getBeamType())) {
            BeamFavoriteManager.addFavorite(getActivity(),
                    phone.getPhone(), phone.getBeamType());
        }
        SelectFromContacts selectEvent =
                new SelectFromContacts(1000915);
        mBeamFavoriteAddContactEventDispatcher.dispatchEvent(
                new Event<SelectFromContacts>(selectEvent));
        mMode = NORMAL_MODE;
        showBeamFragmentEventDispatcher.dispatchEvent(
                new Event<Integer>(BeamFragmentReplacer.FAVORITES_FRAGMENT_ID));
    }

    /**
     * The empty label is visible only when a loaded adapter has no rows. Before the first load it
     * stays invisible but keeps its layout space.
     */
    private void switchEmptyTitle() {
        if (recipientsAdapter != null && recipientsAdapter.getCount() == 0) {
            titleEmpty.setVisibility(View.VISIBLE);
        } else {
            titleEmpty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The normal header carries buttons 1, 2 and 7 and the current search text.
     */
    @Override
    public void loadNormalHeader() {
        List<Integer> normalContactsHeaderButtons = new ArrayList<Integer>();
        normalContactsHeaderButtons.add(1);
        normalContactsHeaderButtons.add(2);
        normalContactsHeaderButtons.add(7);
        HeaderSetupEventData contactsNormalHeaderData =
                new HeaderSetupEventData(
                        null,
                        normalContactsHeaderButtons,
                        false,
                        null,
                        null,
                        null,
                        mSearchString);
        headerSetupDispatcher.dispatchEvent(
                new Event<HeaderSetupEventData>(contactsNormalHeaderData));

    }

    /**
     * Uses the adapter's own delete header, so the adapter must already exist.
     */
    @Override
    public void loadDeletingHeader() {
        headerSetupDispatcher.dispatchEvent(
                new Event<HeaderSetupEventData>(
                        recipientsAdapter.loadCommonDeleteHeader()));
    }

    /**
     * Back-label header shown while a number is being chosen for favorites.
     */
    public void loadLabelForFavoriteSelection() {
        String selectNumber = getActivity().getString(R.string.beam_select_phone);
        headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
                HeaderSetupEventData.getBackLabelData(selectNumber)));
    }

    /**
     * Back-label header with the contacts title, shown when the view is built during a call.
     */
    public void loadHeaderFromCall() {
        headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
                HeaderSetupEventData.getBackLabelData(getActivity().getString(
                        R.string.beam_contacts_title))));
    }

    /**
     * Splits a "number\ntype" string at its first newline. For "555\nX" it returns number "555",
     * with type 1 only if "X" equals the beam_contact_info_entry_type_beam string, and 0
     * otherwise. The string must contain a newline: with none, indexOf gives -1 and substring
     * throws.
     */
    public static SelectFromContacts fromStringToNumberAndType(Context context, String str) {
        int del = str.indexOf("\n");
        int length = str.length();
        String number = str.substring(0, del);
        String type = str.substring(del + 1, length);
        int typeInt;
        if (type.equals(context.getString(R.string.beam_contact_info_entry_type_beam))) {
            typeInt = 1;
        } else {
            typeInt = 0;
        }
        SelectFromContacts phone = new SelectFromContacts(number, typeInt);
        return phone;
    }
}
