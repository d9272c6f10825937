/*
 * Runs a chat screen as a support-library fragment that lets the user write a message to one
 * opponent, to recipients typed into a name field, or inside search results, and decides before
 * each send whether a dialog must appear first. A chat start event stores its data and, once views
 * exist, sets up the header and calls setupChat, which sets the mode and fills the message list
 * from a BeamChat. Clicking a send button runs errorsOnSendMessage; the message is sent straight
 * away only when no dialog is needed, and otherwise a dialog's listener sends it later. A contacts
 * loader fills the recipient suggestion list, which is filtered by the text after the last ';' in
 * the name field. The fragment's EventNode links its listeners and dispatchers with the chat's own
 * node.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.tellevan.android.beam.AdapterFormat;
import ru.tellevan.android.beam.BeamUtil;
import ru.tellevan.android.beam.ContextMenu;
import ru.tellevan.android.beam.EitherSelectable;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.NDAdvancedAdapter;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.chat.ChatOpponentData;
import ru.tellevan.android.beam.contacts.ContactPhone;
import ru.tellevan.android.beam.contacts.ContactsLoader;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SwitchableEventListener;
import ru.tellevan.android.beam.service.CallbackManager;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.ChatStartListener;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;

/**
 * Implements the loader callbacks for the contacts list and exposes its event node so that other
 * nodes can connect to it.
 */
public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ContactPhone>>,
        EventNodeContainer {

    private static final boolean ALWAYS_SEND_MESSAGE = false;
    private static final String CALLBACK_KEY = "KDRT##3";
    private FragmentActivity activity;
    /**
     * Set from BeamUtil.hasTelephony in onCreateView; when false, SMS recipients get the invite
     * dialog and the offline dialogs are not shown.
     */
    private boolean canSendSMS;
    private BeamDialogData cantSendMessageNotificationData;
    /**
     * Last chat start data received; kept so that onCreateView can apply it when the event arrives
     * before the views exist.
     */
    private ChatStartData chatStartData;
    private ContextMenu<EitherSelectable<MTTPhoneMessage, Calendar>> contextMenu;
    private FragmentManager fragmentManager;
    private ListView listView;
    private EditText messageInputField;
    /**
     * Chat mode taken from ChatStartData: 1 hides the recipient and search views, 2 shows the
     * recipient field for typed numbers, and 3 shows the search notice; sendMessage turns modes 2
     * and 3 into 1.
     */
    private int mode;
    private EditText nameInputField;
    private BeamDialogData noSMSAvailableInviteNotificationData;
    private BeamDialogData onlyFreeMessageNotificationData;
    private BeamDialogData opponentOfflineData;
    private BeamDialogData paidMessageNotificationData;
    private ListView recipients;
    private NDAdvancedAdapter<ContactPhone> recipientsAdapter;
    private TextView searchNotification;
    /**
     * Either NORMAL_STATE or DELETE_STATE; in DELETE_STATE a tap on a message toggles its
     * selection, and the back key goes back to NORMAL_STATE.
     */
    private int state;
    private BeamDialogData userOfflineData;

    private final int PHONES_LOADER_ID = 101;

    private final int NORMAL_STATE = 1;
    private final int DELETE_STATE = 2;

    /**
     * Positions in the context menu's selection, handled by the switch in setupContextMenu.
     */
    private final int REMOVE_ITEM_ACTION = 0;
    private final int COPY_ITEM_ACTION = 1;
    private final int RESEND_ITEM_ACTION = 2;

    private HeaderSetupEventDispatcher headerSetupDispatcher = new HeaderSetupEventDispatcher();
    /**
     * Binds a contact to a recipient row by writing its name and phone into the row's name_field
     * and phone_field text views.
     */
    private AdapterFormat<ContactPhone> contactFormat = new AdapterFormat<ContactPhone>() {

        @Override
        public void setData(ContactPhone data, View view) {
            ((TextView) view.findViewById(R.id.name_field)).setText(data.getName());
            ((TextView) view.findViewById(R.id.phone_field)).setText(data.getPhone());
        }
    };
    private EventNode eventNode = new InterconnectedEventNode();
    private ChatStartDispatcher chatStartDispatcher = new ChatStartDispatcher();
    /**
     * Stores the data every time, but sets up the chat at once only if onCreateView has already
     * assigned messageInputField; otherwise onCreateView applies the stored data later.
     */
    private ChatStartListener chatStartListener = new ChatStartListener() {

        @Override
        public void processEvent(Event<ChatStartData> event) {
            ChatStartData data = event.getData();
            chatStartData = data;
            if (messageInputField != null) {
                setupChatWithData(data);
            }
        }

    };
    private List<SwitchableEventListener<?>> switchableListeners = new ArrayList<SwitchableEventListener<?>>();
    private CallRequestDispatcher phoneEventDispatcher = new CallRequestDispatcher();
    private ChatConnectionListener chatConnectionListener = new ChatConnectionListener();
    /**
     * Handles header events only for fragment id 18, reacting to button 0 and to context menu
     * entry 0.
     */
    private HeaderEventListener headerListener = new HeaderEventListener() {
        @Override
        public void onEventReceived(Event<HeaderEventData> event) {
            HeaderEventData data = event.getData();
            if (data.getFragmentId() == 18) {
                if (data.isButtonClickedData()) {
                    if (data.getButtonId().intValue() == 0) {
                        // In mode 2 the call goes to the first typed entry: "+7123; bob" is cut at
                        // the first ';' to "+7123", and the call is made only if
                        // TelephoneNumber.isNumber accepts it.
                        if (mode == 2) {
                            String phoneNumbers = nameInputField.getText().toString();
                            if (nameInputField.length() > 0) {
                                int id = phoneNumbers.indexOf(";");
                                if (id != -1) {
                                    phoneNumbers = phoneNumbers.substring(0, id);
                                }
                                boolean valid = TelephoneNumber.isNumber(phoneNumbers);
                                if (valid) {
                                    phoneEventDispatcher.makeCall(phoneNumbers);
                                }
                            }
                        } else {
                            String phoneToCall = chat.getPhoneToCall();
                            if (phoneToCall != null) {
                                phoneEventDispatcher.makeCall(phoneToCall);
                            }
                        }
                    }
                }
                if (data.contextMenuClicked()) {
                    if (data.getContextMenuClickedButton().intValue() == 0) {
                        // When the chat holds SMS messages, removal waits for the user to confirm
                        // in a dialog; otherwise everything is removed at once.
                        if (chat.isChatHasSMSMessages()) {
                            createAcceptAllDeleteDialog();
                            acceptDeleteDialog.show(getFragmentManager(), acceptAllDeleteDialogTag);
                        } else {
                            removeAllMessages();
                        }
                    }
                }
            }
        }
    };
    private BeamDialog acceptDeleteDialog = new BeamDialog();
    private final String acceptAllDeleteDialogTag = "acceptAllDeleteDialog";
    /**
     * Button index 0 is Accept, as built in createAcceptAllDeleteDialog; any other index leaves
     * the messages in place.
     */
    private BeamDialogClickListener acceptAllDeleteDialogListener = new BeamDialogClickListener() {
        @Override
        public void onEventReceived(Event<Integer> event) {
            if (event.getData().intValue() == 0) {
                removeAllMessages();
            }
        }
    };

    private final String smsDialogTag = "sms_dialog_tag";
    /**
     * Hides the keyboard from both input fields when an incoming call arrives or an outgoing call
     * starts, but only while the fragment's user visible hint is true.
     */
    private CallStateListener callStateListener = new CallStateListener() {

        @Override
        public void onEventReceived(Event<MTTPhoneCall.State> event) {
            MTTPhoneCall.State state = event.getData();
            boolean active = getUserVisibleHint();
            boolean active2 = (state == MTTPhoneCall.State.IncomingReceived
                    || state == MTTPhoneCall.State.OutgoingInit);
            if (active && active2) {
                Activity activity = getActivity();
                Utils.removeKeyboard(nameInputField, activity);
                Utils.removeKeyboard(messageInputField, activity);
            }
        }

    };
    private final String paidMessageDialogTag = "paid_message_tag";
    private final String cantSendMessageDialogTag = "cant_send_message_tag";
    private final String onlyFreeMessageDialogTag = "only_free_message_tag";
    private final String noSMSAvailableInviteMessageDialogTag = "no_sms_message_tag";
    /**
     * Index 0 is OK in the paid message dialog; it does not send straight away but goes through
     * the connection check first.
     */
    private BeamDialogClickListener paidMessageDialogListener = new BeamDialogClickListener() {

        @Override
        public void onEventReceived(Event<Integer> event) {
            boolean makeSending = (event.getData().intValue() == 0) ? true : false;
            if (makeSending) {
                checkOfflineStatusAndSendMessage();
            }
        }
    };
    /**
     * Both flags are read from preferences in setUserVisibleHint each time the fragment becomes
     * visible and keep their false default until then.
     */
    private boolean onlyFreeMessages = false;
    private boolean notifyOnPaidMessage = false;
    private BeamDialogClickListener noSMSListener = new BeamDialogClickListener() {

        @Override
        public void onEventReceived(Event<Integer> event) {
            if (event.getData().intValue() == 0) {
                BeamUtil.startInviteActivity(getActivity());
            }
        }
    };
    /**
     * Caps the message at one SMS: text longer than 70 characters is cut to 70 unless it is all
     * ASCII, and then the limit is 160. For example, an 80-character Cyrillic text becomes 70
     * characters, while an 80-character ASCII text is kept.
     */
    private TextWatcher messageInputWatcher = new TextWatcher() {

        private static final int ENGLISH_SMS_LENGTH = 160;
        private static final int NON_ENGLISH_SMS_LENGTH = 70;

        @Override
        public void afterTextChanged(Editable arg0) {
            String message = arg0.toString();
            int length = message.length();
            if (length > NON_ENGLISH_SMS_LENGTH) {
                if (asciiMessage(message)) {
                    if (length > ENGLISH_SMS_LENGTH) {
                        // Calling setText here triggers this watcher again, but the shortened text
                        // is within the limit, so the second pass changes nothing and the calls
                        // stop.
                        messageInputField.setText(message.substring(0, ENGLISH_SMS_LENGTH));
                        messageInputField.setSelection(ENGLISH_SMS_LENGTH);
                    }
                } else {
                    messageInputField.setText(message.substring(0, NON_ENGLISH_SMS_LENGTH));
                    messageInputField.setSelection(NON_ENGLISH_SMS_LENGTH);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Removes every non-ASCII character and compares the result to the input, so the text
        // counts as ASCII only if nothing was removed.
        private boolean asciiMessage(String string) {
            String replaced = new String(string).replaceAll("[^\\p{ASCII}]", "");
            return string.equals(replaced);
        }
    };
    /**
     * Used by both offline dialogs; button 0 sends the message.
     */
    private BeamDialogClickListener sendSMSListener = new BeamDialogClickListener() {

        @Override
        public void onEventReceived(Event<Integer> event) {
            int id = event.getData().intValue();
            if (id == 0) {
                sendMessage();
            }
        }
    };

    /**
     * Holds the messages, the list adapter and the opponents, and its event node is joined to this
     * fragment's node in the constructor.
     */
    private BeamChat chat = new BeamChat();

    /**
     * Wires every listener and dispatcher into the event node when the fragment is built, so that
     * events can arrive before onCreate. Only chatStartListener is added to switchableListeners,
     * so visibility changes turn on and off that listener alone.
     */
    public ChatFragment() {
        super();
        eventNode.addEventListener(chatStartListener);
        eventNode.addEventListener(headerListener);
        eventNode.addEventListener(chatConnectionListener);
        eventNode.addEventListener(callStateListener);
        eventNode.addEventDispatcher(headerSetupDispatcher);
        eventNode.addEventDispatcher(phoneEventDispatcher);
        eventNode.addEventDispatcher(chatStartDispatcher);
        eventNode.addEventNode(chat.getEventNode());

        switchableListeners.add(chatStartListener);
    }

    /**
     * Uses only the first URI, so the data must hold at least one. The header gets the removal
     * label, one context menu entry, buttons 6, 0 and 4, and a title that is the display name or,
     * if that is null or empty, the login parsed from the URI.
     */
    private void setupChatWithData(ChatStartData data) {
        int mode = data.getMode();
        String searchString = data.getSearchString();
        String uri = data.getUris().get(0);
        String displayName = data.getDisplayName();
        String messageToResend = data.getMessageToResend();
        Context context = getActivity();
        List<String> contextMenuItems = new ArrayList<String>();
        contextMenuItems.add(context.getString(R.string.beam_remove_all_messages));
        String deleteLabel = context.getString(R.string.beam_removing_messages);
        List<Integer> buttonIds = new ArrayList<Integer>();
        buttonIds.add(6);
        buttonIds.add(0);
        buttonIds.add(4);
        String opponentName = (displayName != null && displayName.length() != 0) ? displayName : MTTUri.getLogin(uri);
        HeaderSetupEventData headerData = new HeaderSetupEventData(deleteLabel, buttonIds, false, contextMenuItems,
                opponentName, null, null);
        headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(headerData));
        List<String> uris = new ArrayList<String>();
        uris.add(uri);
        setupChat(mode, searchString, uris, displayName, messageToResend, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contacts loader starts here; its result goes to onLoadFinished, which fills the
        // recipients list that exists only after onCreateView.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(PHONES_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.beam_chat, group, false);

        // listView and the fields set in setupInterfaceElements must be assigned before
        // setupChatWithData runs, because setupChat sets the adapter and writes to these views.
        listView = (ListView) root.findViewById(R.id.chat_messages);

        setupInterfaceElements(root);
        setupNameInput();

        if (chatStartData != null) {
            setupChatWithData(chatStartData);
        }

        activity = getActivity();

        setupSendButton(root);
        setupMessageList(root, listView);
        setupContextMenu();
        // Every dialog data object below is built here, so the send checks that show these dialogs
        // depend on the view having been created.
        fragmentManager = activity.getSupportFragmentManager();

        String userOfflineTitle = activity.getString(R.string.beam_dialog_user_offline_sms_title);
        String userOfflineText = activity.getString(R.string.beam_dialog_offline_sms_text);
        String[] yesNo = activity.getResources().getStringArray(R.array.beam_offline_sms_buttons);
        String opponentOfflineTitle = activity.getString(R.string.beam_dialog_contact_offline_sms_title);
        // Both offline dialogs share the same text, buttons and listener and differ only in title.
        userOfflineData = new BeamDialogData(userOfflineTitle, userOfflineText, yesNo, sendSMSListener, true);
        opponentOfflineData = new BeamDialogData(opponentOfflineTitle, userOfflineText, yesNo, sendSMSListener, true);

        String paidMessageTitle = activity.getString(R.string.beam_paid_message_notification_title);
        String paidMessageText = activity.getString(R.string.beam_paid_message_notification_text);
        String[] okCancel = {activity.getString(android.R.string.ok),
                activity.getString(R.string.beam_dialog_button_cancel)};
        paidMessageNotificationData = new BeamDialogData(paidMessageTitle, paidMessageText, okCancel,
                paidMessageDialogListener, true);

        String cantTitle = activity.getString(R.string.beam_send_message_error_title);
        String cantText = activity.getString(R.string.beam_send_message_error_text);
        String[] okButton = {activity.getString(android.R.string.ok)};
        cantSendMessageNotificationData = new BeamDialogData(cantTitle, cantText, okButton, null, true);

        String onlyFreeTitle = activity.getString(R.string.beam_only_free_messages_title);
        String onlyFreeText = activity.getString(R.string.beam_only_free_messages_text);
        onlyFreeMessageNotificationData = new BeamDialogData(onlyFreeTitle, onlyFreeText, okButton, null, true);

        String noSMSTitle = activity.getString(R.string.beam_no_sms_available_title);
        String noSMSText = activity.getString(R.string.beam_no_sms_available_text);
        String[] noSMSButtons = activity.getResources().getStringArray(R.array.beam_invite_buttons);
        noSMSAvailableInviteNotificationData = new BeamDialogData(noSMSTitle, noSMSText, noSMSButtons, noSMSListener,
                true);

        canSendSMS = BeamUtil.hasTelephony(activity);

        return root;
    }

    /**
     * Sets up the BeamChat only once, when it still needs setup and an activity is given, and
     * resets the state to NORMAL_STATE. A message to resend fills the input with the cursor at its
     * end, and otherwise the input is cleared.
     */
    private void setupChat(int mode, String searchString, List<String> uris, String displayName,
            String messageToResend, Activity activity) {
        this.mode = mode;
        if (chat.needSetup() && activity != null) {
            chat.setup(activity);
            listView.setAdapter(chat.getAdapter());
        }
        if (messageToResend != null) {
            messageInputField.setText(messageToResend);
            messageInputField.setSelection(messageInputField.getText().toString().length());
        } else {
            messageInputField.setText("");
        }
        List<ChatOpponentData> datas;
        // Mode 2 passes null opponent data, so the chat starts with no opponents until recipients
        // are picked. The default case leaves the views' visibility as it was.
        switch (mode) {
            case 1:
                nameInputField.setVisibility(View.GONE);
                recipients.setVisibility(View.GONE);
                searchNotification.setVisibility(View.GONE);
                datas = BeamChatUtils.getOpponentDatas(uris, activity);
                break;
            case 2:
                nameInputField.setVisibility(View.VISIBLE);
                nameInputField.setText("");
                searchNotification.setVisibility(View.GONE);
                datas = null;
                break;
            case 3:
                String resultFor = getResources().getString(R.string.search_result_for);
                // Shows text such as: Results for "ann": with the given search string in quotes.
                searchNotification.setText(resultFor + " \"" + searchString + "\":");
                searchNotification.setVisibility(View.VISIBLE);
                nameInputField.setVisibility(View.GONE);
                datas = BeamChatUtils.getOpponentDatas(uris, activity);
                break;
            default:
                datas = BeamChatUtils.getOpponentDatas(uris, activity);
                break;
        }
        setChatOnUIThread(datas, searchString);
        state = NORMAL_STATE;
    }

    /**
     * Posts the chat update to the UI thread; if the fragment is detached, getActivity() returns
     * null and nothing is posted. The search string is applied only when it is non-null, and the
     * list is then scrolled to the last item.
     */
    private void setChatOnUIThread(final List<ChatOpponentData> datas, final String searchString) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chat.setupChat(datas);
                    if (searchString != null) {
                        chat.setSearchString(searchString);
                    }
                    listView.setAdapter(chat.getAdapter());
                    scrollToBottom();
                }
            });
        }
    }

    /**
     * The activity field is assigned in onCreateView, so hints received before the view exists
     * change nothing. Becoming visible reloads the preference flags and turns listeners on, while
     * becoming hidden hides the keyboard and turns them off.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (activity != null) {
            if (visible) {
                onlyFreeMessages = PhonePreferenceManager.getBoolean(R.string.pref_free_messages_only, false, activity);
                notifyOnPaidMessage = PhonePreferenceManager.getBoolean(R.string.pref_paid_sms_dialog, false, activity);
                switchListeners(true);
            } else {
                Utils.removeKeyboard(nameInputField, activity);
                Utils.removeKeyboard(messageInputField, activity);
                switchListeners(false);
            }
        }
    }

    private void switchListeners(boolean on) {
        if (on) {
            for (SwitchableEventListener<?> listener : switchableListeners) {
                listener.switchOn();
            }
        } else {
            for (SwitchableEventListener<?> listener : switchableListeners) {
                listener.switchOff();
            }
        }
    }

    private void setupInterfaceElements(View root) {
        messageInputField = (EditText) root.findViewById(R.id.input_text);
        nameInputField = (EditText) root.findViewById(R.id.recipient);
        recipients = (ListView) root.findViewById(R.id.recipientsList);
        searchNotification = (TextView) root.findViewById(R.id.search_result);

        // Attaches the SMS length limit to the message field.
        messageInputField.addTextChangedListener(messageInputWatcher);
    }

    private void setupSendButton(View root) {
        ImageButton sendSmsButton = (ImageButton) root.findViewById(R.id.send_sms_button);
        ImageButton sendBeamButton = (ImageButton) root.findViewById(R.id.send_beam_button);
        // Both the SMS and the Beam button share this handler, so the choice of channel comes from
        // errorsOnSendMessage and BeamChat, not from the button pressed.
        View.OnClickListener sendClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In mode 2 a blank recipient field does nothing at all, and invalid numbers show
                // the cannot-send dialog; recipients are rebuilt from the typed text on each
                // click.
                if (mode == 2) {
                    String nameInputFieldText = nameInputField.getText().toString();
                    if (nameInputFieldText.trim().length() > 0) {
                        if (inputNumbersAreValid()) {
                            List<String> friendsUris = getFriendUris();
                            List<ChatOpponentData> datas = BeamChatUtils.getOpponentDatas(friendsUris, activity);

                            checkErrorsAndSendMessage(datas);

                        } else {
                            BeamDialogUtil.showDialog(fragmentManager, cantSendMessageDialogTag,
                                    cantSendMessageNotificationData);
                        }
                    }
                } else {
                    List<ChatOpponentData> datas = chat.getChatOpponentDatas();
                    checkErrorsAndSendMessage(datas);
                }
            }

        };
        sendSmsButton.setOnClickListener(sendClickListener);
        sendBeamButton.setOnClickListener(sendClickListener);
    }

    private void checkErrorsAndSendMessage(List<ChatOpponentData> datas) {
        boolean errors = errorsOnSendMessage(datas);
        if (!errors) {
            sendMessage();
        }
    }

    /**
     * Returns true when the send must wait or stop, and shows the matching dialog at the same
     * time. With SMS recipients on a device that can send SMS, the paid dialog appears only if
     * notifyOnPaidMessage is set and onlyFreeMessages is false, and onlyFreeMessages blocks the
     * send. Without telephony the invite dialog appears instead. With no SMS recipients and no
     * connection the send is blocked, and the offline dialog appears only when SMS is possible.
     */
    private boolean errorsOnSendMessage(List<ChatOpponentData> datas) {
        boolean errors = false;
        boolean haveSMSNumbers = BeamChatUtils.haveSMSNumbers(datas);
        boolean internetConnected = chatConnectionListener.isConnected();
        chat.allBeamsOnline();
        // Opponents are always treated as online here
        boolean beamsOnline = true;
        if (haveSMSNumbers) {
            if (canSendSMS) {
                if (!onlyFreeMessages) {
                    if (notifyOnPaidMessage) {
                        errors = true;
                        BeamDialogUtil.showDialog(fragmentManager, paidMessageDialogTag, paidMessageNotificationData);
                    }
                } else {
                    errors = true;
                    BeamDialogUtil.showDialog(fragmentManager, onlyFreeMessageDialogTag, onlyFreeMessageNotificationData);
                }
            } else {
                errors = true;
                BeamDialogUtil.showDialog(fragmentManager, noSMSAvailableInviteMessageDialogTag,
                        noSMSAvailableInviteNotificationData);
            }
        } else if (!internetConnected) {
            errors = true;
            if (canSendSMS) {
                BeamDialogUtil.showDialog(fragmentManager, smsDialogTag, userOfflineData);
            }
        } else if (!beamsOnline) {
            errors = true;
            if (canSendSMS) {
                BeamDialogUtil.showDialog(fragmentManager, smsDialogTag, opponentOfflineData);
            }
        }
        return errors;
    }

    /**
     * Splits the field on ';' and lets BeamChatUtils.phonesAreValid judge all parts, including
     * blank ones, so a field like "123; " is checked as ["123", " "].
     */
    private boolean inputNumbersAreValid() {
        String nameInputFieldText = nameInputField.getText().toString();
        boolean result;
        if (nameInputFieldText.trim().length() == 0) {
            result = false;
        } else {
            List<String> phones = new ArrayList<String>(
                    Arrays.asList(nameInputFieldText.split(";")));

            result = BeamChatUtils.phonesAreValid(phones);
        }
        return result;
    }

    /**
     * Reached from the paid message dialog: sends if connected, and otherwise offers the offline
     * SMS dialog.
     */
    private void checkOfflineStatusAndSendMessage() {
        boolean internetConnected = chatConnectionListener.isConnected();
        chat.allBeamsOnline();
        if (internetConnected) {
            sendMessage();
        } else if (!internetConnected) {
            BeamDialogUtil.showDialog(fragmentManager, smsDialogTag, userOfflineData);
        } else {
            BeamDialogUtil.showDialog(fragmentManager, smsDialogTag, opponentOfflineData);
        }
    }

    /**
     * Whitespace-only text and a detached fragment are ignored. In mode 2 the typed recipients
     * become a mode 1 chat before the message is sent, so later sends go to the same chat. The
     * text is read before the field is cleared, so clearing does not change what is sent.
     */
    private void sendMessage() {
        String message = messageInputField.getText().toString();
        Activity activity = getActivity();
        if ((message.trim().length() > 0) && (activity != null)) {
            if (mode == 2) {
                List<String> friendsUris = getFriendUris();
                setupChat(1, null, friendsUris, "", null, activity);
                mode = 1;
            }
            if (mode == 3) {
                mode = 1;
            }
            messageInputField.setText("");
            chat.sendMessage(message);
            scrollToBottom();
        }
    }

    private void setupContextMenu() {
        contextMenu = new ContextMenu<EitherSelectable<MTTPhoneMessage, Calendar>>(getActivity(),
                R.layout.context_menu_chat);
        // The shadow shift is one and a half times the dimension resource, truncated to whole
        // pixels.
        contextMenu.setShadowShift((int) (getResources().getDimensionPixelSize(R.dimen.context_menu_shadow_shift) * 1.5f));
        contextMenu.setOnSelectionMadeListener(new ContextMenu.OnSelectionMadeListener<EitherSelectable<MTTPhoneMessage, Calendar>>() {

            @Override
            public void onSelectionMade(int selection, EitherSelectable<MTTPhoneMessage, Calendar> item) {
                switch (selection) {
                    case REMOVE_ITEM_ACTION:
                        chat.removeElement(item, getActivity());
                        break;

                    case COPY_ITEM_ACTION:
                        ClipboardManager clipboard = (ClipboardManager) getActivity()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copying uses the text clipboard service with the message's text; the
                        // menu is only shown for message items, so getA() holds a message here.
                        clipboard.setText(item.getA().getMessage());
                        break;

                    case RESEND_ITEM_ACTION:
                        String message = item.getA().getMessage();
                        // Resending starts a new chat event carrying the message text and the mode
                        // value 2, which in setupChat shows the recipient field and fills the
                        // input with the text.
                        ChatStartData data = new ChatStartData(null, "", null, message, 2);
                        chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(data));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setupMessageList(View root, ListView listView) {
        // Only message items (isA) open the context menu; returning false leaves the long click
        // unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                EitherSelectable<MTTPhoneMessage, Calendar> item = chat.getItem(pos);
                if (item.isA()) {
                    contextMenu.show(v, item);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View clickedView, int pos, long id) {
                // Taps change selection only in DELETE_STATE and only on message items.
                if (state == DELETE_STATE) {
                    EitherSelectable<MTTPhoneMessage, Calendar> item = chat.getItem(pos);
                    if (item.isA()) {
                        item.changeSelection();
                    }
                }
            }
        });

    }

    /**
     * Returns the trimmed text after the last ';', or the whole trimmed text if there is none;
     * "ann; bob; ca" gives "ca".
     */
    private String getLastInput(String string) {
        int dividerIndex = string.lastIndexOf(";");
        if (dividerIndex == -1) {
            return string.trim();
        } else {
            return string.substring(dividerIndex + 1).trim();
        }
    }

    private void setupNameInput() {
        // Each edit filters the suggestions by the entry being typed after the last ';'.
        nameInputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable text) {
                String searchString = getLastInput(text.toString());
                searchOpponents(searchString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The suggestion list is visible exactly while the recipient field has focus.
        nameInputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    recipients.setVisibility(View.VISIBLE);
                } else {
                    recipients.setVisibility(View.GONE);
                }
                recipients.invalidate();
            }
        });

        recipients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // A non-blank field gets the picked contact appended; a blank field gets it as the
            // only recipient, with the chat loaded for it. Both cases move focus to the message
            // field.
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long rowId) {
                recipients.setVisibility(View.GONE);
                ContactPhone opponent = recipientsAdapter.getItem(position);
                String currentInput = nameInputField.getText().toString().trim();
                if (currentInput.trim().length() > 0) {
                    addOpponentData(opponent);
                    messageInputField.requestFocus();
                } else {
                    setOpponentData(opponent, getActivity());
                    messageInputField.requestFocus();
                }
            }
        });
    }

    /**
     * Replaces the partial entry after the last ';' with the contact's username. For example,
     * "alice; bo" with username "bob" becomes "alice; bob; ". If the username is already in the
     * text, the partial entry is dropped instead, as in "alice; bob; bo" becoming "alice; bob; ".
     * A new recipient clears the chat's opponents.
     */
    private void addOpponentData(ContactPhone opponent) {
        String currentNameInputField = nameInputField.getText().toString();
        int dividerIndex = currentNameInputField.lastIndexOf(";");
        String username = opponent.getUsername();
        if (currentNameInputField.contains(username)) {
            if (dividerIndex != -1) {
                String newNameInputField = currentNameInputField.substring(0, dividerIndex)
                        + ";" + " ";
                nameInputField.setText(newNameInputField);
            }
        } else {
            String newNameInputField;
            if (dividerIndex == -1) {
                newNameInputField = opponent.getUsername() + ";" + " ";
            } else {
                newNameInputField = currentNameInputField.substring(0, dividerIndex)
                        + ";" + " " + opponent.getUsername()
                        + ";" + " ";
            }
            nameInputField.setText(newNameInputField);
            chat.setupChat(null);
        }
    }

    /**
     * Splits the field on ';' and drops blank parts, but does not trim the rest, so "alice; ; bob"
     * yields "alice" and " bob" before BeamChatUtils.getUrisFromPhones converts them.
     */
    private List<String> getFriendUris() {
        String nameInputFieldText = nameInputField.getText().toString();
        List<String> friendUrisRaw = new ArrayList<String>(Arrays.asList(nameInputFieldText
                .split(";")));
        List<String> friendUris = new ArrayList<String>();
        for (String uriRaw : friendUrisRaw) {
            if (uriRaw != null && uriRaw.trim().length() > 0) {
                friendUris.add(uriRaw);
            }
        }
        return BeamChatUtils.getUrisFromPhones(friendUris);
    }

    /**
     * A null contact clears the chat; otherwise the field shows "username; " and the chat is set
     * up for the contact's single URI.
     */
    private void setOpponentData(ContactPhone opponent, Context context) {
        if (opponent == null) {
            chat.setupChat(null);
        } else {
            nameInputField.setText(opponent.getUsername() + ";" + " ");
            List<String> uris = new ArrayList<String>();
            uris.add(opponent.getUri());
            List<ChatOpponentData> datas = BeamChatUtils.getOpponentDatas(uris, context);
            chat.setupChat(datas);
        }
    }

    /**
     * Selects the last item, for example index 4 of 5 items; an empty chat selects index 0.
     */
    private void scrollToBottom() {
        int itemCount = chat.getItemCount();
        listView.setSelection(itemCount != 0 ? itemCount - 1 : itemCount);
    }

    /**
     * In NORMAL_STATE back finishes the host activity and returns false; in DELETE_STATE it leaves
     * delete mode and returns true to consume the key. Other keys and states return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (state) {
                case NORMAL_STATE:
                    result = false;
                    getActivity().finish();
                    break;
                case DELETE_STATE:
                    setState(NORMAL_STATE);
                    result = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the callback registered under CALLBACK_KEY each time the fragment pauses.
        CallbackManager.unregisterCallback(CALLBACK_KEY);
    }

    /**
     * Asks the contacts provider's phone lookup for the encoded number and returns true if it
     * finds at least one matching row; the cursor is closed in finally.
     */
    public boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cursor = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    public void initiateRemoveOperation() {
        setState(DELETE_STATE);
    }

    /**
     * Either known state clears every selection before the new state is stored; other values are
     * stored without clearing.
     */
    public void setState(int state) {
        switch (state) {
            case NORMAL_STATE:
                chat.unselectAllElements();
                break;

            case DELETE_STATE:
                chat.unselectAllElements();
                break;
        }
        this.state = state;
    }

    @Override
    public Loader<List<ContactPhone>> onCreateLoader(int id, Bundle args) {
        // Only PHONES_LOADER_ID gets a ContactsLoader; any other id gets null.
        return (id == PHONES_LOADER_ID) ? new ContactsLoader(getActivity()) : null;
    }

    @Override
    public void onLoadFinished(Loader<List<ContactPhone>> loader, List<ContactPhone> phones) {
        // The adapter is made on the first result and only has its list replaced afterwards, so a
        // filter set through it applies to the same adapter object.
        if (recipientsAdapter == null) {
            recipientsAdapter = new NDAdvancedAdapter<ContactPhone>(getActivity(), R.layout.beam_person_list_element,
                    phones, contactFormat, null, null);
            recipients.setAdapter(recipientsAdapter);
        } else {
            recipientsAdapter.setList(phones);
            recipients.setAdapter(recipientsAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ContactPhone>> loader) {
        recipientsAdapter.clear();
    }

    /**
     * Matches when the phone, with its spaces removed, contains the search text exactly, or when
     * the name contains it ignoring case; "912" matches "+7 912 345". Blank input passes a null
     * filter. Nothing is filtered before the loader has delivered a list.
     */
    private void searchOpponents(final String search) {
        Filter<ContactPhone> searchFilter;
        if (search != null && search.trim().length() != 0) {
            searchFilter = new Filter<ContactPhone>() {
                @Override
                public boolean isOk(ContactPhone item) {
                    return item.getPhone().replace(" ", "").contains(search)
                            || item.getName().toLowerCase().contains(search.toLowerCase());
                }
            };
        } else {
            searchFilter = null;
        }
        if (recipientsAdapter != null && recipientsAdapter.getList() != null) {
            recipientsAdapter.filter(searchFilter);
        }
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    /**
     * Rebuilds the confirmation data on each use and puts it into the single reused dialog, whose
     * Accept button, index 0, removes all messages through acceptAllDeleteDialogListener.
     */
    private void createAcceptAllDeleteDialog() {
        String phoneNumberTitle = getActivity().getString(R.string.beam_dialog_title);
        String text = getActivity().getString(R.string.beam_chat_dialog_all_text);
        String[] buttons = { getActivity().getString(R.string.beam_dialog_button_accept),
                getActivity().getString(R.string.beam_dialog_button_cancel) };
        BeamDialogData phoneSelectorData = new BeamDialogData(phoneNumberTitle, text, buttons,
                acceptAllDeleteDialogListener, true);
        acceptDeleteDialog.setData(phoneSelectorData);
    }

    /**
     * Does nothing for an empty chat or a detached fragment, since removal needs the activity.
     */
    private void removeAllMessages() {
        Activity activity = getActivity();
        if (chat != null && !chat.isEmpty() && activity != null) {
            chat.removeAllElements(activity);
        }
    }

}
