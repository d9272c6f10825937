package ru.tellevan.android.beam.fragments.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.AddOrEditContact;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamDialogList;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.ui.events.BeamContactEventDispatcher;
import ru.tellevan.android.beam.ui.events.BeamContactEventListener;
import ru.tellevan.android.beam.ui.events.BeamFavoriteEventDispatcher;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.ContactEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.IncallListener;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.TariffListener;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;

/**
 * @description This class is used for displaying all information about the contact: Name,Telephone,Mail,Icon,Status and Price.
 * */
public class BeamContactInfoFragment extends Fragment implements EventNodeContainer {

    private ImageView mPicture;
    private ImageView mStatus;
    private TextView mName;
    /** Connected contact */
    private BeamContact mBeamContact;

    /** Positions of the entries in the header context menu */
    public static final int contextPosDelete = 0;
    public static final int contextPosEdit = 1;
    public static final int contextPosAddToFavorites = 2;

    /** This variable is used to notify that the favorites have changed */
    private BeamFavoriteEventDispatcher beamFavoriteEventDispatcher = new BeamFavoriteEventDispatcher();

    /** This variable is used to check whether a call is in progress.*/
    private IncallListener incallListener = new IncallListener();

    /** This variable is used to call events used to show different fragments in BeamActivity*/
    private ShowBeamFragmentEventDispatcher showBeamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();

    private BeamContactEventDispatcher beamContactEventDispatcher = new BeamContactEventDispatcher();

    /** This is the listener for contact events: sets the contact to be shown */
    private BeamContactEventListener beamContactEventListener = new BeamContactEventListener() {
        @Override
        public void onEventReceived(Event<ContactEventData> event) {
            // Contact is changed
            if (event.getData().getType() == 1000812) {
                // Only the field is replaced. The view shows the new contact once onCreateView or
                // setPhoneAndMailTypes runs again.
                setBeamContact(event.getData().getBeamContact());
            }
        }
    };
    /** This variable is used for invoking calls phones (Android native, Beam native, SIP beam connected)*/
    private CallRequestDispatcher phoneEventDispatcher = new CallRequestDispatcher();
    /** This variable is used for invoking chat's activity: Messages with beam contacts or sending sms to phones contacts */
    private ChatStartDispatcher chatStartDispatcher = new ChatStartDispatcher();
    /** This variable is used to send the tariff request: asks how much the call costs */
    private TariffRequestDispatcher tariffRequestDispatcher = new TariffRequestDispatcher();
    /** This variable is used for receiving tariff event*/
    private TariffListener tariffListener = new TariffListener() {
        @Override
        public void onEventReceived(Event<BeamTariff> event) {
            // Tariff replies can arrive after the fragment is hidden. In that case they are
            // ignored so that no views are updated.
            if (isVisible()) {

                BeamTariff tariff = event.getData();

                String dataCurrency = tariff.getCurrency();
                // Built from the price and currency as sent. For example, price 2.5 with currency
                // "EUR" gives "2.5 EUR".
                String text = "" + tariff.getPrice() + " " + dataCurrency;

                // The event may not arrive on the UI thread, so the view update is posted through
                // the activity.
                setTariffOnUiThread(tariff.getPhone(), text);
            }
        }
    };
    /** This variable is used for showing a Dialog for selecting which phone to make as the favorite */
    private BeamDialogList phoneNumberSelector = new BeamDialogList(20);
    /** This is the tag for the dialog for showing it inside of the frame.*/
    private final String phoneNumberSelectorTag = "phoneNumberContactInfo";
    /** This is the listener for the click in the dialog for making a phone as favorite */
    private BeamDialogClickListener phoneNumberListener = new BeamDialogClickListener() {

        @Override
        public void onEventReceived(Event<Integer> event) {
            int id = event.getData();
            // -1: no button was clicked
            if(id != -1) {
                // id is the index of the clicked button in the dialog's button array. That string
                // is converted back to a phone and type.
                addFavorite(BeamContactFragment.fromStringToNumberAndType(
                        getActivity(),
                        phoneNumberSelector.getData().getButtons()[id])
                );
                // Rebuilds the entries so the favorite icon of the new favorite becomes visible,
                // and asks for the prices of the new entries.
                setPhoneAndMailTypes();
                requestTariffs();
            }
        }
    };
    /** Cost text views of the phone entries, filled in when the tariffs arrive */
    private List<TextView> listCostTextViews;
    /** The layout that contains all contact info sub headers and entries*/
    private LinearLayout dynamicLayout;
    private EventNode eventNode = new SimpleEventNode();
    /** This variable is used for listening to context menu clicks of the header */
    private HeaderEventListener headerListener = new HeaderEventListener() {
        @Override
        public void onEventReceived(Event<HeaderEventData> event) {
            HeaderEventData data = event.getData();
            // See if the report is for this fragment
            if(event.getData().getFragmentId() == 10
                    && data.contextMenuClicked()){
                // See if favorite
                if(data.getContextMenuClickedButton() == contextPosAddToFavorites){
                    // The data is null when the contact has no numbers. The menu entry then does
                    // nothing.
                    if (phoneNumberSelector.getData() != null) {
                        phoneNumberSelector.show(getFragmentManager(), phoneNumberSelectorTag);
                    }
                }
                // See if edit
                else if(data.getContextMenuClickedButton() == contextPosEdit) {
                    AddOrEditContact.editContact(getActivity(), mBeamContact.getLookUpKey());
                }
                // See if delete
                else if(data.getContextMenuClickedButton() == contextPosDelete) {
                    acceptDeleteDialog.show(getFragmentManager(), acceptDeleteDialogTag);
                }
            }
        }
    };
    /** This is just the Dialog object creation when it is used on pressing delete.*/
    private BeamDialog acceptDeleteDialog = new BeamDialog();
    /** This is the tag for the delete dialog for showing it inside of the frame.*/
    private final String acceptDeleteDialogTag = "acceptDeleteDialog";
    /** This is the listener on the click of the button in accept delete dialog */
    private BeamDialogClickListener acceptDeleteDialogListener = new BeamDialogClickListener() {
        @Override
        public void onEventReceived(Event<Integer> event) {
            int id = event.getData();

            switch (id){
                // Pressed accept for deletion
                case 0:
                    SupportForContactAPIClass.deleteContact(getActivity(), mBeamContact.getLookUpKey());
                    // After deleting, the same event is sent as when no contact is set.
                    showBeamFragmentEventDispatcher.dispatchEvent(new Event<>(BeamFragmentReplacer.CONTACTS_FRAGMENT_ID));
                    break;

                // Pressed cancel: Do nothing
                case 1:
                    break;
                default:
                    break;
            }
        }
    };

    /** Necessary constructor for  Fragment class*/
    public BeamContactInfoFragment() {
        // Field initializers have run before this body, so every listener and dispatcher
        // registered here already exists.
        eventNode.addEventListener(incallListener);
        eventNode.addEventListener(beamContactEventListener);

        eventNode.addEventListener(headerListener);
        eventNode.addEventListener(phoneNumberListener);
        eventNode.addEventListener(tariffListener);

        eventNode.addEventDispatcher(phoneEventDispatcher);
        eventNode.addEventDispatcher(beamFavoriteEventDispatcher);
        eventNode.addEventDispatcher(beamContactEventDispatcher);
        eventNode.addEventDispatcher(showBeamFragmentEventDispatcher);
        eventNode.addEventDispatcher(tariffRequestDispatcher);
        eventNode.addEventDispatcher(chatStartDispatcher);
    }

    /** Creates the dialog to accept or decline the deletion process of the contact*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog texts come from getActivity(), which is why the dialog is built here and not
        // in the constructor.
        createAcceptDeleteDialog();
    }

    /**
     * Creates the view used to display the contact information: name, status, number type, tariff
     * call costs etc.
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Wraps the activity in the Beam_Light theme, so the layout is inflated with that theme
        // whatever theme the activity uses.
        Context context = new ContextThemeWrapper(getActivity(),
                R.style.Beam_Light);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        View v = localInflater.inflate(R.layout.beam_contact_info_fragment, container, false);

        mPicture = (ImageView) v.findViewById(R.id.beam_avatar);
        mStatus = (ImageView) v.findViewById(R.id.beam_online_status);
        mName = (TextView) v.findViewById(R.id.contact_name);

        // Without a contact, the request to switch fragments is sent and the bare layout is
        // returned. listCostTextViews and dynamicLayout then stay unset.
        if (mBeamContact == null) {
            showBeamFragmentEventDispatcher.dispatchEvent(new Event<>(BeamFragmentReplacer.CONTACTS_FRAGMENT_ID));
        } else {
            mName.setText(mBeamContact.getDisplayName());
            mPicture.setImageBitmap(SupportForContactAPIClass
                    .getBitmapFromContactId(getActivity(), mBeamContact.getId())
            );

            // The cost list is recreated with each new view, so it never holds views of an older
            // layout.
            listCostTextViews = new ArrayList<>();
            dynamicLayout = (LinearLayout) v.findViewById(R.id.beam_contact_info_fragment_lchild);
            setPhoneAndMailTypes();
        }

        return v;
    }

    /** This function is used to set the beamcontact to the current. */
    private void setBeamContact(BeamContact contact) {
        mBeamContact = contact;
    }

    /** This function is used for creating parts of entries in view */
    public void setPhoneAndMailTypes() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        // This method runs again after a favorite is added, so the old entries are removed first
        // to avoid duplicating them, with their cost views.
        dynamicLayout.removeAllViews();
        listCostTextViews.clear();

        // Prepares the dialog for the favorite selection
        createDialogForFavoriteSelection(mBeamContact);

        // Find if the button for inviting the contact should be shown
        TelephonyManager telMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();

        boolean needToShowInviteButton = true;
        // The invite button is shown only when the SIM is ready. Any other SIM state hides it.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            // ready
            needToShowInviteButton = true;
        } else {
            // not ready or unknown
            // either there is no SIM
            // either SIM is absent
            // either SIM is locked
            needToShowInviteButton = false;
        }

        // Adds the online status
        if (!mBeamContact.isBeam()) {
            if(needToShowInviteButton) {
                // Invite button
                v = inflater.inflate(R.layout.beam_contact_info_entry_add_button, null);
                Button inviteButton = (Button) v.findViewById(R.id.beam_contact_info_fragment_entry_add_button_);
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (incallListener.noCall()) {
                            // The last argument is the same value used for every chat started from
                            // this fragment.
                            ChatStartData chatData = new ChatStartData(mBeamContact.getDisplayName(),
                                    MTTUri.uriFromTelephone(mBeamContact.getPhones().get(0).getPhone()),
                                    null, getActivity().getResources().getString(R.string.beam_contact_info_invite_message),
                                    1);
                            chatStartDispatcher.dispatchEvent(new Event<>(chatData));
                        }
                    }
                });
                dynamicLayout.addView(v);
            }
            // No status
            if (mStatus.getVisibility() == View.VISIBLE) {
                mStatus.setVisibility(View.GONE);
            }
        } else {
            // Beam contact: status should be shown
            mStatus.setImageLevel(PresenceableUtil.getImageViewLevel(mBeamContact));
            if (mStatus.getVisibility() == View.GONE) {
                mStatus.setVisibility(View.VISIBLE);
            }
        }

        if( mBeamContact.getBeamNumbersAndStatuses() !=  null) {
            // Sets the header
            v = inflater.inflate(R.layout.beam_header_2, null);
            TextView header = (TextView) v
                    .findViewById(R.id.beam_header2_text);
            String text = getResources().getString(R.string.beam_contact_info_header_free);
            header.setText(text);
            dynamicLayout.addView(v);

            // Beam numbers get the free header and come first. Regular phones follow, and mails
            // come last.
            for(int i = 0; i < mBeamContact.getBeamNumbersAndStatuses().size(); i++){
                // Sets an entry into view
                dynamicLayout.addView(setPhoneToView(inflater, true, i));
            }
        }

        if(mBeamContact.getPhones() !=  null){
            // If some numbers are present: header added
            v = inflater.inflate(R.layout.beam_header_2, null);
            TextView header = (TextView) v
                    .findViewById(R.id.beam_header2_text);

            // sets header entry - number
            String text = getResources().getString(R.string.beam_contact_info_header_telephone);
            header.setText(text);
            dynamicLayout.addView(v);

            for (int i = 0; i < mBeamContact.getPhones().size(); i++) {
                // Sets an entry into view
                dynamicLayout.addView(setPhoneToView(inflater, false, i));
            }
        }

        // Shows list of mails
        if (mBeamContact.getMails() != null) {
            // If some mails are present: header added
            v = inflater.inflate(R.layout.beam_header_2, null);
            TextView header = (TextView) v.findViewById(R.id.beam_header2_text);

            // sets header entry - email
            String text = getResources().getString(R.string.beam_contact_info_header_mail);
            header.setText(text);
            dynamicLayout.addView(v);

            for (int i = 0; i < mBeamContact.getMails().size(); i++) {
                // A final copy of the loop index, needed because the click listener reads it
                // later.
                final int mailIndex = i;
                v = inflater.inflate(R.layout.beam_contact_info_entry_mail, null);

                TextView textMail = (TextView) v.findViewById(R.id.beam_contact_info_fragment_entry_mail_name);
                TextView textType = (TextView) v.findViewById(R.id.beam_contact_info_fragment_entry_mail_type);
                // The clickable part of the mail entry
                LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.beam_contact_info_fragment_entry_mail_ll);
                ll1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Creates a mail sending intent
                        Intent send = new Intent(Intent.ACTION_SEND);
                        // The address is read from the contact when the entry is clicked, not when
                        // the entry is built.
                        String[] recipients = {mBeamContact.getMails().get(mailIndex).getMail()};
                        // This MIME type limits the chooser to apps that handle email messages.
                        send.setType("message/rfc822");
                        send.putExtra(Intent.EXTRA_EMAIL, recipients);
                        send.putExtra(Intent.EXTRA_SUBJECT,
                                getActivity().getResources().getString(R.string.beam_contact_info_send_email_title));
                        send.putExtra(Intent.EXTRA_TEXT,
                                getActivity().getResources().getString(R.string.beam_contact_info_send_email_body));

                        // starts sending it
                        try {
                            startActivity(Intent.createChooser(send,
                                    getActivity().getResources()
                                            .getString(R.string.beam_contact_info_send_email_sending)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity().getResources()
                                            .getString(
                                                    R.string.beam_contact_info_send_email_no_client),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // sets an entry in view
                textMail.setText(mBeamContact.getMails().get(i).getMail());
                textType.setText(mBeamContact.getMails().get(i).getType());
                ll1.setClickable(true);

                dynamicLayout.addView(v);
            }
        }
    }

    /** Creates the dialog for choosing which number to make a favorite
     * @param data BeamContact object that contains all the data about the user*/
    public void createDialogForFavoriteSelection(BeamContact data) {
        String phoneNumberTitle = getActivity().getString(R.string.beam_contact_info_context_menu_title);

        // Each string holds a number together with its type. phoneNumberListener turns the clicked
        // string back into a number and type.
        final String[] phoneNumbers = data.getAllPhoneNumbersWithTypesForFavorites(getActivity());

        // With no numbers, the dialog data is null. The header listener checks for that and then
        // does not show the dialog.
        if(phoneNumbers.length == 0){
            phoneNumberSelector.setData(null);
        }
        else {
            BeamDialogData phoneSelectorData = new BeamDialogData(phoneNumberTitle,
                    "",
                    data.getAllPhoneNumbersWithTypesForFavorites(getActivity()), phoneNumberListener,
                    true);

            phoneNumberSelector.setData(phoneSelectorData);
        }
    }

    /** Dispatch that number is pressed */
    private void dispatchPhoneEvent(String simplePhone, String dialPhone, boolean isBeam) {
        // The request is dropped while BeamCallManager reports a call. The third argument differs
        // only by isBeam.
        if (!BeamCallManager.inCall()) {
            CallRequestData data = null;
            if (isBeam) {
                data = new CallRequestData(simplePhone,
                        dialPhone, 17195);
            } else {
                data = new CallRequestData(simplePhone,
                        dialPhone, 17196);
            }
            phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(data));
        }

    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    /** Creates the dialog for accepting the deletion of the contact*/
    private void createAcceptDeleteDialog() {
        String phoneNumberTitle = getActivity().getString(R.string.beam_dialog_title);
        String text = getActivity().getString(R.string.beam_contact_dialog_text);
        String[] buttons = new String[]{
                getActivity().getString(R.string.beam_dialog_button_accept),
                getActivity().getString(R.string.beam_dialog_button_cancel)
        };
        BeamDialogData phoneSelectorData = new BeamDialogData(phoneNumberTitle,
                text, buttons, acceptDeleteDialogListener,
                true);

        acceptDeleteDialog.setData(phoneSelectorData);
    }

    /**
     * Shows the tariff text in the cost field of the matching phone entry on the UI thread.
     */
    private void setTariffOnUiThread(String phone, String text) {
        // Parses phone to work with different phones
        if(mBeamContact.getPhones() != null) {
            String usualPhone;
            String uniformPhone;
            for (int i = 0; i < mBeamContact.getPhones().size(); i++){
                final int phoneIndex = i;
                usualPhone = mBeamContact.getPhones().get(i).getPhone();
                uniformPhone = TelephoneNumber.uniformNoPlus(usualPhone);
                // Tries to get usual and uniform phone
                if (phone.equals(usualPhone) ||
                        phone.equals(uniformPhone)) {
                    Activity activity = getActivity();

                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onPause empties listCostTextViews. A tariff that arrives
                                // afterwards finds the list empty and is dropped instead of
                                // touching a stale view.
                                if (listCostTextViews.size() > 0) {
                                    // phoneIndex is a position in getPhones(), used here as the
                                    // position in listCostTextViews. This works because
                                    // setPhoneToView adds one cost view per entry of getPhones(),
                                    // in that order, and adds none for Beam numbers.
                                    listCostTextViews.get(phoneIndex).setText(text);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /** If there are some listCoxtTextViews they should be removed so that no conflict between onPause and onResume cycle*/
    @Override
    public void onPause() {
        super.onPause();
        // Clears all to have no conflict with resume pause cycle
        if (listCostTextViews != null) {
            // After this, tariff replies are ignored until setPhoneAndMailTypes refills the list
            // through setPhoneToView.
            listCostTextViews.clear();
        }
    }

    /** Requests the tariffs for the phones of the contact */
    @Override
    public void onResume() {
        super.onResume();

        // Same fallback as in onCreateView when no contact has been set.
        if( mBeamContact == null) {
            showBeamFragmentEventDispatcher.dispatchEvent(new Event<>(BeamFragmentReplacer.CONTACTS_FRAGMENT_ID));
        } else {
            // Rebuilds the entries so the cost list emptied in onPause is filled again.
            if (dynamicLayout != null) {
                setPhoneAndMailTypes();
            }
            requestTariffs();
        }
    }

    /** Sends the request for tariff of each phone of the contact */
    private void requestTariffs() {
        if(mBeamContact.getPhones() != null) {
            String phoneToSend;
            for (int i = 0; i < mBeamContact.getPhones().size(); i++) {
                // Requests go out in the uniformNoPlus form. Replies are matched back in
                // setTariffOnUiThread.
                phoneToSend = TelephoneNumber.uniformNoPlus(mBeamContact.getPhones().get(i).getPhone());

                tariffRequestDispatcher.dispatchEvent(new Event<String>(phoneToSend));
            }
        }
    }

    /**
     * This Function is used to create one entry - one phone number that calls usual phone or beam contact*/
    private View setPhoneToView(LayoutInflater inflater, boolean isBeam, int i){
        View v;

        v = inflater.inflate(R.layout.beam_contact_info_entry_phone, null);

        // Field that contains the phone
        final TextView textPhone = (TextView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_text_phone);
        // Field that contains type of the phone
        final TextView textType = (TextView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_text_type);

        // Field that contains the tariff
        TextView textCost = (TextView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_text_cost);
        // Field that contains text of cost (should be invisible anyways)
        TextView textCostMessage = (TextView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_text_cost_message);
        // this is the invisible field for tariff
        textCostMessage.setVisibility(View.GONE);
        // this is the image of the call
        final ImageView imagePhone = (ImageView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_image_phone);

        // Favorite marker, shown only when this number and type are stored as a favorite.
        ImageView imageFav = (ImageView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_image_fav);
        // this is the image of message
        final ImageView imageMessage = (ImageView) v
                .findViewById(R.id.beam_contact_info_fragment_entry_image_message);

        // Has normal phone call
        final LinearLayout ll1 = (LinearLayout) v
                .findViewById(R.id.beam_contact_info_fragment_entry_ll1);
        // Has message send functionality
        final LinearLayout ll2 = (LinearLayout) v
                .findViewById(R.id.beam_contact_info_fragment_entry_ll2);

        // isBeam selects the list that i indexes. true means getBeamNumbersAndStatuses(), false
        // means getPhones().
        if( isBeam ){
            // fields text of phone
            textPhone.setText(mBeamContact.getBeamNumbersAndStatuses().get(i).getPhone());
            textType.setText(getActivity().getResources().getString(R.string.beam_contact_type));

            // call costs
            textCost.setTextColor(getResources().getColor(R.color.beam_mobile_cost_beam_color));
            textCostMessage.setTextColor(getResources().getColor(R.color.beam_mobile_cost_beam_color));

            textCostMessage.setText(getActivity().getResources().getString(R.string.beam_contact_info_entry_cost_free));
            textCost.setText(getActivity().getResources().getString(R.string.beam_contact_info_entry_cost_free));
            // Beam type icon for call is set

            imagePhone.setImageDrawable(getResources().getDrawable(R.drawable.beam_call_beam));
            // Favorites are looked up by phone and a type: 1 for Beam numbers here, 0 for regular
            // phones below.
            if (BeamFavoriteManager.isPhoneFavorite(getActivity(),
                    mBeamContact.getBeamNumbersAndStatuses().get(i).getPhone(),
                    1)) {
                imageFav.setVisibility(View.VISIBLE);
            } else {
                imageFav.setVisibility(View.GONE);
            }

            imageMessage.setImageDrawable(getResources().getDrawable(R.drawable.beam_message_beam));
        } else {
            // fields text of phone
            textPhone.setText(mBeamContact.getPhones().get(i).getPhone());
            textType.setText(mBeamContact.getPhones().get(i).getType());

            // fields tariff
            listCostTextViews.add(textCost);

            // call costs
            textCost.setTextColor(getResources().getColor(R.color.beam_mobile_cost_mobile_color));
            textCostMessage.setTextColor(getResources().getColor(R.color.beam_mobile_cost_mobile_color));

            // Waiting for the server to get valid value
            textCostMessage.setText("...");
            // Placeholder until the tariff for this phone arrives and setTariffOnUiThread replaces
            // it.
            textCost.setText("...");

            // Mobile beam type icon for call is set
            imagePhone.setImageDrawable(getResources().getDrawable(R.drawable.beam_call_mobile));
            if (BeamFavoriteManager.isPhoneFavorite(getActivity(),
                    mBeamContact.getPhones().get(i).getPhone(),
                    0)) {
                imageFav.setVisibility(View.VISIBLE);
            } else {
                imageFav.setVisibility(View.GONE);
            }

            imageMessage.setImageDrawable(getResources().getDrawable(R.drawable.beam_message_mobile));
        }

        // Setup normal call button
        ll1.setBackgroundResource(R.drawable.beam_contact_list_entry);
        // setup message sends button
        ll2.setBackgroundResource(R.drawable.beam_contact_list_entry);
        // Both halves of the entry are made clickable explicitly before their listeners are
        // attached.
        ll1.setClickable(true);
        ll2.setClickable(true);

        ll1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Calls and chats from an entry are ignored while a call is in progress.
                if (incallListener.noCall()) {

                    // Beam numbers are dialed with their SIP value. Regular numbers use the
                    // displayed text for both arguments.
                    if(isBeam) {
                        dispatchPhoneEvent( mBeamContact.getBeamNumbersAndStatuses().get(i).getPhone(),
                                mBeamContact.getBeamNumbersAndStatuses().get(i).getSip(), true);
                    }
                    else{
                        // The number is read back from the view, which holds the phone set above
                        // for regular entries.
                        String number = textPhone.getText().toString();
                        dispatchPhoneEvent(number, number, false);
                    }

                }
            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (incallListener.noCall()) {
                    // creates object to start messages activity
                    if(isBeam) {
                        ChatStartData chatData = new ChatStartData(mBeamContact.getDisplayName(),
                                MTTUri.uriFromTelephone(mBeamContact.getBeamNumbersAndStatuses().get(i).getPhone())
                                , null, null, 1);
                        chatStartDispatcher.dispatchEvent(new Event<>(chatData));
                    }
                    else{
                        // creates object to start messages activity
                        ChatStartData chatData = new ChatStartData(mBeamContact.getDisplayName(),
                                MTTUri.uriFromTelephone(mBeamContact.getPhones().get(i).getPhone())
                                , null, null, 1);
                        chatStartDispatcher.dispatchEvent(new Event<>(chatData));
                    }
                }
            }
        });
        return v;
    }

    /** Adds the phone to the favorites and notifies the listeners */
    private void addFavorite(SelectFromContacts phone){
        if(!BeamFavoriteManager.isPhoneFavorite(getActivity(), phone.getPhone(),
                phone.getBeamType())){
            BeamFavoriteManager.addFavorite(getActivity(), phone.getPhone(), phone.getBeamType());
        }
        // The change is announced even when the phone was already a favorite. The manager is only
        // written to when it was not.
        beamFavoriteEventDispatcher.dispatchEvent(new Event<Boolean>(true));
    }
}
