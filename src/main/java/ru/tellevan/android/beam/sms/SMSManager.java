/*
 * Sends SMS messages through the platform SmsManager, reports their sent, delivered and received
 * states to MTTPhoneService, and reads, marks and deletes rows of the system SMS content provider.
 * An instance built with a Context registers two dynamic receivers, whose send and delivery
 * callbacks carry the number and text back in intent extras. These become MTTPhoneMessageItem
 * events, and a delivered message is also inserted into the sent folder. Incoming PDUs arrive
 * through onReceive and are dispatched after a fixed delay on a per-instance Timer thread. The
 * static query helpers each scan the whole provider cursor and compare each address, normalized
 * with TelephoneNumber.newUniform, against a normalized target, then build SMSMessage objects or
 * group them into conversation items.
 */
package ru.tellevan.android.beam.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.chat.Conversation;
import ru.tellevan.android.beam.chat.NDConversationItem;
import ru.tellevan.android.beam.contacts.BeamContactUtil;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;

public class SMSManager extends BroadcastReceiver
{
    /**
     * Action names of the broadcasts built in sendSms; the receivers registered in the constructor
     * filter on exactly these strings, so changing one side alone stops the callbacks.
     */
    private final static String SMS_SENT = "SMS_SENT";
    private final static String SMS_DELIVERED = "SMS_DELIVERED";
    /**
     * Extra keys under which sendSms stores the destination and text; dispatchEvent and storeSms
     * read them back, and a broadcast missing either key produces no event and no stored row.
     */
    private final static String PHONE_KEY = "PHONE_KEY";
    private final static String MESSAGE_KEY = "MESSAGE_KEY";
    /**
     * Base provider URI used by markSMSRead; the other methods parse their own literal URIs.
     */
    private final static String  SMS_URI = "content://sms/";
    /**
     * Delay in milliseconds between receiving a PDU in onReceive and dispatching its received
     * event from the timer thread.
     */
    private final int SMS_EVENT_DELAY=500;
    /**
     * Static, so every instance and the static sendSms draw from one counter and each send in the
     * process gets its own request code; getAndIncrement keeps two concurrent sends from taking
     * the same value.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger();

    /**
     * Null when the no-arg constructor is used; the sending, storing and unregister paths
     * dereference it, so they need the Context constructor.
     */
    private Context context;
    private BroadcastReceiver smsSentReceiver;
    private BroadcastReceiver smsDeliveredReceiver;
    /**
     * One Timer per instance; every delayed received event runs on its single background thread,
     * one after another, not on the thread that called onReceive.
     */
    private Timer delayTimer=new Timer();

    /**
     * Leaves context and both result receivers null; onReceive and dispatchEventDelayed still work
     * because they touch no instance field except delayTimer and reach listeners through the
     * MTTPhoneService singleton.
     */
    public SMSManager()
    {
        super();
    }

    /**
     * Registers the sent and delivered receivers on the given context right away, so each instance
     * needs one later unregister call; a second instance registers a second pair, and then every
     * result broadcast is dispatched once per registered pair.
     */
    public SMSManager(Context context)
    {
        super();
        this.context = context;

        // For when the SMS has been sent
        smsSentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // getResultCode holds the code set on the sent PendingIntent: RESULT_OK becomes
                // Sent, the four listed errors become Unsent, and any other code dispatches
                // nothing.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        dispatchEvent(MessageStatus.Sent, arg1);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        dispatchEvent(MessageStatus.Unsent, arg1);
                        break;
                }
            }
        };
        // Registered without a Handler, so these receivers run on the main thread of the process,
        // unlike received-message events, which run on delayTimer.
        context.registerReceiver(smsSentReceiver, new IntentFilter(SMS_SENT));

        // For when the SMS has been delivered
        smsDeliveredReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // For delivery reports, RESULT_OK first writes the message into the sent folder
                // and then dispatches Delivered, so the provider row is inserted before listeners
                // hear of it; RESULT_CANCELED becomes Undelivered, other codes are ignored, and a
                // message whose report never arrives is not stored by this path.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        storeSms(arg1);
                        dispatchEvent(MessageStatus.Delivered, arg1);
                        break;
                    case Activity.RESULT_CANCELED:
                        dispatchEvent(MessageStatus.Undelivered, arg1);
                        break;
                }
            }
        };
        context.registerReceiver(smsDeliveredReceiver, new IntentFilter(SMS_DELIVERED));
    }

    /**
     * Undoes the constructor's registrations; it needs the Context constructor, and a second call
     * on the same instance makes unregisterReceiver throw because the receivers are no longer
     * registered.
     */
    public void unregister()
    {
        context.unregisterReceiver(smsSentReceiver);
        context.unregisterReceiver(smsDeliveredReceiver);
    }

    /**
     * Turns a sent or delivery broadcast back into an outgoing MTTPhoneMessageItem from the number
     * and text that sendSms put in its extras. The item is stamped with the time the broadcast is
     * handled, not the send time. A broadcast without extras, or without either key, produces no
     * event.
     */
    private void dispatchEvent(MessageStatus type, final Intent sms)
    {
        Bundle extras = sms.getExtras();
        if(extras!=null)
        {
            String phoneNumber = extras.getString(PHONE_KEY);
            String message = extras.getString(MESSAGE_KEY);
            if (null != phoneNumber && null != message)
            {
                long currentTime = System.currentTimeMillis();
                // id -1: not stored yet; direction 0: outgoing
                MTTPhoneMessage phoneMessage = new MTTPhoneMessageItem(MTTUri.uriFromTelephone(phoneNumber),
                        -1, 0,
                        type, currentTime, message);
                MTTPhoneService.instance().onMTTPhoneMessage(phoneMessage);
            }
        }
    }

    /**
     * Builds the incoming counterpart from MTTUri.getTelUri on the originating address with status
     * Received; its time is taken at dispatch, so it is about SMS_EVENT_DELAY after the PDU
     * arrived.
     */
    private void dispatchMessageReceivedEvent(String phoneNumber, String message)
    {
        long currentTime = System.currentTimeMillis();
        // id -1: not stored yet; direction 1: incoming
        MTTPhoneMessage phoneMessage = new MTTPhoneMessageItem(MTTUri.getTelUri(phoneNumber), -1,
                1, MessageStatus.Received, currentTime, message);
        MTTPhoneService.instance().onMTTPhoneMessage(phoneMessage);
    }


    /**
     * Reads the number and text from the delivery broadcast and drops a leading tel: prefix so the
     * provider gets a bare address, for example tel:12345 becomes 12345; nothing is stored if
     * either extra is missing.
     */
    private void storeSms(final Intent sms)
    {
        Bundle extras = sms.getExtras();
        if (null != extras)
        {
            String phoneNumber = extras.getString(PHONE_KEY);
            if (null != phoneNumber)
            {
                if (phoneNumber.startsWith("tel:"))
                {
                    phoneNumber = phoneNumber.substring("tel:".length());
                }
                String message = extras.getString(MESSAGE_KEY);
                if (null != message)
                {
                    storeSms(phoneNumber, message);
                }
            }
        }
    }

    /**
     * Inserts a row with only address and body into the sent folder; no date, read or thread value
     * is set here.
     */
    private void storeSms(String phoneNumber, String message)
    {
        ContentValues values = new ContentValues();

        values.put("address", phoneNumber);
        values.put("body", message);

        context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    /**
     * Instance form of the static sendSms using the stored context.
     */
    public void sendSms(String to, String msg)
    {
        sendSms(context, to, msg);
    }

    /**
     * Sends one text through the default SmsManager with both result PendingIntents attached; the
     * outcome comes back as SMS_SENT and SMS_DELIVERED broadcasts carrying the same number and
     * text, which the receivers registered by the Context constructor turn into events.
     */
    public static void sendSms(Context context, String to, String msg)
    {
        Intent sentIntent = new Intent(SMS_SENT);
        sentIntent.putExtra(PHONE_KEY, to);
        sentIntent.putExtra(MESSAGE_KEY, msg);

        Intent deliveredIntent = new Intent(SMS_DELIVERED);
        deliveredIntent.putExtra(PHONE_KEY, to);
        deliveredIntent.putExtra(MESSAGE_KEY, msg);

        // The sent and delivered intents have different actions, so they resolve to two separate
        // PendingIntents even though both use the same request code. Each send takes its own
        // request code, so an earlier pending message keeps its own extras. FLAG_ONE_SHOT lets
        // each of them fire only once.
        int requestCode = requestCodeCounter.getAndIncrement();
        PendingIntent sentPI = PendingIntent.getBroadcast(context, requestCode, sentIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, requestCode, deliveredIntent, PendingIntent.FLAG_ONE_SHOT);

        SmsManager smsm = SmsManager.getDefault();
        smsm.sendTextMessage(to, null, msg, sentPI, deliveredPI);
    }

    /**
     * Loads every message with a numeric address and folds the messages into one summary item per
     * normalized number.
     */
    public static List<NDConversationItem> getNDConversationItems(Context context)
    {
        return convertSMSMessagesToNDCoversations(context, getSMSMessages(context));
    }

    /**
     * Loads every message with a numeric address and groups the messages into one Conversation per
     * normalized number, naming each from displayNamesMap.
     */
    public static List<Conversation> getConversations(Context context, Map<String, String> displayNamesMap)
    {
        return convertSMSMessagesToCoversations(context, getSMSMessages(context), displayNamesMap);
    }

    /**
     * Returns every stored message for the number by asking getSMSMessagesForPhone for up to
     * 1000000 rows from offset 0, converting each SMSMessage to its MTTPhoneMessage form in cursor
     * order.
     */
    public static List<MTTPhoneMessage> getAllMTTPhoneMessages(String pophoneNumber, Context context)
    {
        List<MTTPhoneMessage> result = new ArrayList<MTTPhoneMessage>();
        List<SMSMessage> smss = getSMSMessagesForPhone(context, pophoneNumber, 1000000, 0);
        for(SMSMessage sms : smss)
        {
            result.add(sms.getPhoneMessageItem());
        }

        return result;
    }

    /**
     * Same conversion for one page: count bounds how many matching rows are returned and offset
     * how many matching rows are skipped first, as traced in getSMSMessagesForPhone.
     */
    public static List<MTTPhoneMessage> getMTTphoneMessages(Context context, String pophoneNumber, int count, int offset)
    {
        List<MTTPhoneMessage> result = new ArrayList<MTTPhoneMessage>();
        List<SMSMessage> smss = getSMSMessagesForPhone(context,pophoneNumber,count,offset);
        for(SMSMessage sms : smss)
        {
            result.add(sms.getPhoneMessageItem());
        }

        return result;
    }

    /**
     * Builds per-number aggregates in one pass over messages, each map keyed by getOpponent, then
     * emits one NDConversationItem per distinct number. The output follows HashMap key order,
     * which is unspecified, so a caller needing an order must sort.
     */
    public static List<NDConversationItem> convertSMSMessagesToNDCoversations(Context context, List<SMSMessage> messages)
    {
        MTTContact mttContact = new MTTContact(context);
        List<NDConversationItem> result = new ArrayList<NDConversationItem>();

        Map<String, String> phonesDisplayNames = new HashMap<String, String>();
        Map<String, Integer> unreadMessagesCount = new HashMap<String, Integer>();
        Map<String, Integer> totalMessagesCount = new HashMap<String, Integer>();
        Map<String, Drawable> phonesUserpics = new HashMap<String, Drawable>();
        Map<String, String> phonesLastMessageText = new HashMap<String, String>();
        Map<String, Long> phonesLastMessageDate = new HashMap<String, Long>();
        Set<String> phones;

        for (SMSMessage sms : messages)
        {
            String phone = sms.getOpponent();
            // The contact lookup runs once per number; when no display name exists, the number
            // itself is used.
            if (!phonesDisplayNames.containsKey(phone))
            {
                String displayName = mttContact.getDisplayName(phone);
                displayName = null != displayName ? displayName : phone;
                phonesDisplayNames.put(phone, displayName);
            }
            if (!sms.isRead())
            {
                if (unreadMessagesCount.containsKey(phone))
                {
                    unreadMessagesCount.put(phone, unreadMessagesCount.get(phone) + 1);

                } else
                {
                    unreadMessagesCount.put(phone, 1);
                }
            }

            if (totalMessagesCount.containsKey(phone)) {
                totalMessagesCount.put(phone, totalMessagesCount.get(phone) + 1);
            } else {
                totalMessagesCount.put(phone, 1);
            }

            // containsKey also sees a stored null, so a contact with no picture is looked up only
            // once and its item gets a null Drawable.
            if (!phonesUserpics.containsKey(phone))
            {
                Bitmap userPicture = mttContact.getPicture(phone);
                Drawable userpic = null == userPicture ? null : new BitmapDrawable(context.getResources(), userPicture);
                phonesUserpics.put(phone, userpic);
            }

            // Keeps the text of the message with the greatest date, and a later message with an
            // equal date does not replace it; for dates 100, 300, 200 the text of the 300 message
            // wins.
            if (phonesLastMessageDate.containsKey(phone))
            {
                Long date = phonesLastMessageDate.get(phone);
                if (sms.getDate() > date)
                {
                    phonesLastMessageDate.put(phone, sms.getDate());
                    phonesLastMessageText.put(phone, sms.getText());
                }
            } else
            {
                phonesLastMessageDate.put(phone, sms.getDate());
                phonesLastMessageText.put(phone, sms.getText());
            }
        }

        // phonesDisplayNames gets an entry for each message's number, as do the total, picture,
        // date and text maps, so every lookup below finds a key except unreadMessagesCount, which
        // lacks numbers with nothing unread and falls back to 0.
        phones = phonesDisplayNames.keySet();
        for (String phone : phones)
        {
            String displayName = phonesDisplayNames.get(phone);
            String lastText = phonesLastMessageText.get(phone);
            Long lastDate = phonesLastMessageDate.get(phone);
            Drawable userpic = phonesUserpics.get(phone);
            int totalCount = totalMessagesCount.get(phone);
            int unreadCount = unreadMessagesCount.containsKey(phone) ? unreadMessagesCount.get(phone) : 0;
            result.add(new NDConversationItem(phone,displayName, lastText, lastDate, userpic, totalCount, unreadCount));
        }
        return result;
    }

    /**
     * Groups messages into Conversations keyed by opponent number: the first message for a number
     * creates the Conversation with its display name and contact id, and later ones are appended
     * with addMessage in input order. The returned list follows HashMap value order, which is
     * unspecified.
     */
    public static List<Conversation> convertSMSMessagesToCoversations(Context context, List<SMSMessage> messages, Map<String, String> phonesDisplayNames)
    {
        Map<String, Conversation> conversationsMap = new HashMap<String, Conversation>();
        // Loaded once per call so the per-number lookups below are map reads.
        Map<String, Long> phoneContactIdMap = BeamContactUtil.getPhoneNumberContactIdMap(context);

        for (SMSMessage sms : messages)
        {
            String phone = sms.getOpponent();

            if (conversationsMap.containsKey(phone))
            {
                Conversation cItem = conversationsMap.get(phone);
                cItem.addMessage(sms.getPhoneMessageItem());

            } else
            {
                String displayName = phonesDisplayNames.containsKey(phone) ? phonesDisplayNames.get(phone) : phone;
                List<MTTPhoneMessage> items = new ArrayList<MTTPhoneMessage>();
                items.add(sms.getPhoneMessageItem());

                // -1 when the phone belongs to no known contact
                long conversationID = phoneContactIdMap.containsKey(phone) ? phoneContactIdMap.get(phone) : -1L;

                Conversation cItem = new Conversation(MTTUri.uriFromTelephone(phone), null, displayName, items, context,
                        null,conversationID);
                conversationsMap.put(phone, cItem);
            }
        }

        return new ArrayList<Conversation>(conversationsMap.values());
    }


    /**
     * Returns one page of messages whose normalized address equals the normalized target. Matching
     * rows are numbered from 1 in cursor order by processedCount; a row is kept only when its
     * number exceeds offset, and the scan stops once count rows are kept. An empty normalized
     * target returns an empty list without querying.
     */
    public static List<SMSMessage> getSMSMessagesForPhone(Context context, String pophoneNumber, int count, int offset)
    {
        List<SMSMessage> result = new ArrayList<SMSMessage>();
        pophoneNumber = TelephoneNumber.newUniform(pophoneNumber);
        if (pophoneNumber.length() > 0)
        {
            final Uri SMS_INBOX = Uri.parse("content://sms");
            Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);

            // Caches newUniform per raw address string, because the same address repeats across
            // many rows.
            Map<String, String> uniformsMap = new HashMap<String, String>();

            if (null != c)
            {
                int processedCount = 0;
                int processedInDialogCount = 0;
                try
                {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // which the catch below turns into an empty result.
                    int addressId = c.getColumnIndexOrThrow("address");
                    int readId = c.getColumnIndexOrThrow("read");
                    int typeId = c.getColumnIndexOrThrow("type");
                    int bodyId = c.getColumnIndexOrThrow("body");
                    int dateId = c.getColumnIndexOrThrow("date");
                    int idId = c.getColumnIndexOrThrow("_id");

                    if (c.moveToFirst())
                    {
                        for (int i = 0; i < c.getCount(); i++)
                        {
                            String phone = c.getString(addressId);
                            String phoneUniform = null;
                            if (uniformsMap.containsKey(phone))
                            {
                                phoneUniform = uniformsMap.get(phone);
                            } else
                            {
                                phoneUniform = TelephoneNumber.newUniform(phone);
                                uniformsMap.put(phone, phoneUniform);
                            }

                            if (pophoneNumber.equals(phoneUniform))
                            {
                                // With count 2 and offset 1 over matching rows A, B, C, D: A gets
                                // number 1 and is skipped, B and C are kept, and at D the kept
                                // count is already 2, so the loop breaks and the result is B, C.
                                processedCount++;

                                if (processedInDialogCount >= count)
                                {
                                    break;
                                }

                                if (TelephoneNumber.newUniform(phone).equalsIgnoreCase(pophoneNumber))
                                {
                                    if (offset < processedCount)
                                    {
                                        processedInDialogCount++;

                                        // A null read value, or any value other than the string 1,
                                        // counts as unread.
                                        String read = c.getString(readId);
                                        boolean readBool = false;
                                        if (null != read)
                                        {
                                            if (read.equals("1"))
                                            {
                                                readBool = true;
                                            }
                                        }
                                        boolean send = false;
                                        // Integer.parseInt throws NumberFormatException, a
                                        // subclass of IllegalArgumentException, on a null or
                                        // non-numeric type; the catch then ends the scan, and the
                                        // rows already added are still returned.
                                        String type = c.getString(typeId);
                                        int typeInt = Integer.parseInt(type);
                                        // Only a type of exactly 1 sets the send flag passed to
                                        // SMSMessage.
                                        if (typeInt == 1)
                                        {
                                            send = true;
                                        }

                                        String text = c.getString(bodyId).toString();

                                        int idInt = -1;
                                        long addDate = -1;

                                        String addDateString = c.getString(dateId);
                                        addDate = Long.parseLong((addDateString.toString()));

                                        String idString = c.getString(idId);
                                        idInt = Integer.parseInt((idString.toString()));

                                        // The stored opponent is the normalized address, not the
                                        // raw provider string.
                                        result.add(new SMSMessage(idInt, readBool, send, text, TelephoneNumber.newUniform(phone), addDate));
                                    }
                                }
                            }
                            c.moveToNext();
                        }
                    }
                } catch (IllegalArgumentException ignored)
                {
                }
                finally
                {
                    // Runs on every path, including the early break and a caught exception.
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Counts unread rows across the whole provider whose address passes
     * TelephoneNumber.isNumberFast, caching that check per raw address; a read value other than
     * the string 1 counts as unread. A missing column makes the catch return 0, since nothing has
     * been counted yet.
     */
    public static int getUnreadSMSMessages(Context context) {
        int result = 0;
        try
        {
            final Uri SMS_INBOX = Uri.parse("content://sms");
            Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
            Map<String,Boolean> isNumberMap = new HashMap<String,Boolean>();
            if (null != c)
            {
                int addressId = c.getColumnIndexOrThrow("address");
                int readId = c.getColumnIndexOrThrow("read");
                if (c.moveToFirst())
                {
                    while (!c.isAfterLast())
                    {
                        String phone = c.getString(addressId);
                        boolean isNumber = false;
                        if(isNumberMap.containsKey(phone))
                        {
                            isNumber = isNumberMap.get(phone);
                        }else
                        {
                            isNumber = TelephoneNumber.isNumberFast(phone);
                            isNumberMap.put(phone,isNumber);
                        }

                        if(isNumber)
                        {
                            if(!c.getString(readId).equals("1"))
                            {
                                result++;
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            }
        }catch (IllegalArgumentException ignored)
        {
        }
        return result;
    }

    /**
     * Finds the provider _id of a stored message by matching the normalized number, the exact body
     * text and a date within one second of the message time. Returns the first match in cursor
     * order, or -1 when none matches or a column is missing.
     */
    public static int getSMSMessageId(Context context, MTTPhoneMessage message)
    {
        int result = -1;
        String phoneNumber = MTTUri.getLogin(message.getUri());
        String smsText = message.getMessage();
        long smsTime = message.getTime();

        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);

        try
        {
            if (null != c)
            {
                String phoneUniform = TelephoneNumber.newUniform(phoneNumber);
                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        // Column indexes are resolved on every row here; a missing column throws
                        // IllegalArgumentException, caught below, leaving result at -1.
                        String phone = c.getString(c.getColumnIndexOrThrow("address"));
                        if (null != phone)
                        {
                            if (TelephoneNumber.newUniform(phone).equals(phoneUniform))
                            {
                                String text = c.getString(c.getColumnIndexOrThrow("body")).toString();
                                Log.d("CRI", "text:" + smsText + " sms:" + text);
                                if (text.equals(smsText))
                                {
                                    String addDateString = c.getString(c.getColumnIndexOrThrow("date"));
                                    long addDate = Long.parseLong((addDateString.toString()));
                                    Log.d("CRI", "date:" + addDate + " time:" + smsTime);
                                    // Strictly under 1000 ms: with a message time of 10000, a row
                                    // dated 10800 matches, but one dated 11000 does not.
                                    if (Math.abs(addDate - smsTime) < 1000)
                                    {
                                        String idString = c.getString(c.getColumnIndexOrThrow("_id"));
                                        result = Integer.parseInt((idString.toString()));
                                        break;
                                    }
                                }
                            }
                        }
                        c.moveToNext();
                    }
                }
            }
            Log.d("CRI", "result:" + result);
        } catch (IllegalArgumentException ignored)
        {
        }
        finally
        {
            // query may return null, so the finally checks before closing.
            if (null != c)
            {
                c.close();
            }
        }
        return result;
    }

    /**
     * The text argument is normalized as a phone number; returns the _id of every row whose
     * normalized address equals it, in cursor order, and skips rows with a null address.
     */
    public static List<Integer> getSMSMessagesIds(Context context, String text)
    {
        List<Integer> result = new ArrayList<Integer>();
        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
        if (null != c)
        {
            try
            {
                String phoneUniform = TelephoneNumber.newUniform(text);
                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        String phone = c.getString(c.getColumnIndexOrThrow("address"));
                        if (null != phone)
                        {
                            if (TelephoneNumber.newUniform(phone).equals(phoneUniform))
                            {
                                String idString = c.getString(c.getColumnIndexOrThrow("_id"));
                                int id = Integer.parseInt((idString.toString()));
                                result.add(id);
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (IllegalArgumentException ignored)
            {
            }
        }
        return result;
    }

    /**
     * Returns every message whose normalized address equals the normalized text argument, with the
     * opponent stored in normalized form; a missing column or a non-numeric type, date or id ends
     * the scan with the rows collected so far.
     */
    public static List<SMSMessage> getSMSMessages(Context context, String text)
    {
        List<SMSMessage> result = new ArrayList<SMSMessage>();
        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
        if (null != c)
        {
            try
            {
                String phoneUniform = TelephoneNumber.newUniform(text);
                int addressId = c.getColumnIndexOrThrow("address");
                int readId = c.getColumnIndexOrThrow("read");
                int typeId = c.getColumnIndexOrThrow("type");
                int bodyId = c.getColumnIndexOrThrow("body");
                int dateId = c.getColumnIndexOrThrow("date");
                int idId = c.getColumnIndexOrThrow("_id");

                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        String phone = c.getString(addressId);
                        if (null != phone)
                        {
                            if (TelephoneNumber.newUniform(phone).equals(phoneUniform))
                            {
                                phone = TelephoneNumber.newUniform(phone);
                                String read = c.getString(readId);
                                boolean readBool = false;
                                if (null != read)
                                {
                                    if (read.equals("1"))
                                    {
                                        readBool = true;
                                    }
                                }
                                boolean send = false;
                                String type = c.getString(typeId);
                                int typeInt = Integer.parseInt(type);
                                if (typeInt == 1)
                                {
                                    send = true;
                                }

                                String smsText = c.getString(bodyId).toString();
                                int idInt = -1;
                                long addDate = -1;
                                String addDateString = c.getString(dateId);
                                addDate = Long.parseLong((addDateString.toString()));
                                String idString = c.getString(idId);
                                idInt = Integer.parseInt((idString.toString()));
                                SMSMessage message = new SMSMessage(idInt, readBool, send, smsText, phone, addDate);
                                result.add(message);
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (IllegalArgumentException ignored)
            {
            }
        }
        return result;
    }


    /**
     * Returns one message per distinct numeric address, taking the first row met for each
     * normalized number in the cursor's order; rows whose address fails isNumberFast are skipped.
     * phonesLoaded is a List, so each duplicate check is linear in the count of numbers already
     * seen.
     */
    public static List<SMSMessage> getLastSMSMessages(Context context)
    {
        List<SMSMessage> result = new ArrayList<SMSMessage>();
        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
        List<String> phonesLoaded = new ArrayList<String>();
        if (null != c)
        {
            try
            {
                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        String phone = c.getString(c.getColumnIndexOrThrow("address"));
                        if (null != phone)
                        {
                            if (TelephoneNumber.isNumberFast(phone))
                            {
                                phone = TelephoneNumber.newUniform(phone);
                                if (!phonesLoaded.contains(phone))
                                {
                                    phonesLoaded.add(phone);
                                    boolean read = false;
                                    // Here read and type are both parsed as integers, so a value
                                    // of 1 sets the flag and a non-numeric value ends the scan
                                    // through the catch.
                                    if (Integer.parseInt(c.getString(c.getColumnIndexOrThrow("read"))) == 1)
                                    {
                                        read = true;
                                    }
                                    boolean send = false;
                                    if (Integer.parseInt(c.getString(c.getColumnIndexOrThrow("type"))) == 1)
                                    {
                                        send = true;
                                    }
                                    String smsText = c.getString(c.getColumnIndexOrThrow("body")).toString();
                                    long addDate = Long.parseLong((c.getString(c.getColumnIndexOrThrow("date")).toString()));

                                    int id = Integer.parseInt((c.getString(c.getColumnIndexOrThrow("_id")).toString()));
                                    SMSMessage message = new SMSMessage(id, read, send, smsText, phone, addDate);

                                    result.add(message);
                                }
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (IllegalArgumentException ignored)
            {
            }
        }
        return result;
    }


    /**
     * Returns the first row in cursor order whose address is numeric and normalizes to the same
     * string as text, or null when none does or a column is missing.
     */
    public static SMSMessage getLastSMSMessage(Context context, String text)
    {
        SMSMessage result = null;
        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
        if (null != c)
        {
            try
            {
                String phoneUniform = TelephoneNumber.newUniform(text);
                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        String phone = c.getString(c.getColumnIndexOrThrow("address"));
                        if (null != phone)
                        {
                            if (TelephoneNumber.isNumberFast(phone))
                            {
                                if (TelephoneNumber.newUniform(phone).equals(phoneUniform))
                                {
                                    phone = TelephoneNumber.newUniform(phone);
                                    boolean read = false;
                                    if (Integer.parseInt(c.getString(c.getColumnIndexOrThrow("read"))) == 1)
                                    {
                                        read = true;
                                    }
                                    boolean send = false;
                                    if (Integer.parseInt(c.getString(c.getColumnIndexOrThrow("type"))) == 1)
                                    {
                                        send = true;
                                    }
                                    String smsText = c.getString(c.getColumnIndexOrThrow("body")).toString();
                                    long addDate = Long.parseLong((c.getString(c.getColumnIndexOrThrow("date")).toString()));

                                    int id = Integer.parseInt((c.getString(c.getColumnIndexOrThrow("_id")).toString()));
                                    SMSMessage message = new SMSMessage(id, read, send, smsText, phone, addDate);
                                    result = message;
                                    break;
                                }
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (IllegalArgumentException ignored)
            {
            }
        }
        return result;
    }

    /**
     * Reads every row whose address passes isNumberFast, caching that check and newUniform per raw
     * address so each distinct address is processed once. Type is compared as a string here, so a
     * null or non-numeric type just leaves send false. Both IllegalArgumentException and
     * NullPointerException end the scan, and the rows collected so far are returned.
     */
    public static List<SMSMessage> getSMSMessages(Context context)
    {
        List<SMSMessage> result = new ArrayList<SMSMessage>();
        final Uri SMS_INBOX = Uri.parse("content://sms");
        Cursor c = context.getContentResolver().query(SMS_INBOX, null, null, null, null);
        Map<String,Boolean> phonesIsNumber = new HashMap<String,Boolean>();
        Map<String,String> uniformsMap = new HashMap<String,String>();

        if (null != c)
        {
            try
            {
                int addressId = c.getColumnIndexOrThrow("address");
                int readId = c.getColumnIndexOrThrow("read");
                int typeId = c.getColumnIndexOrThrow("type");
                int bodyId = c.getColumnIndexOrThrow("body");
                int dateId = c.getColumnIndexOrThrow("date");
                int idId = c.getColumnIndexOrThrow("_id");

                if (c.moveToFirst())
                {
                    for (int i = 0; i < c.getCount(); i++)
                    {
                        String phone = c.getString(addressId);
                        boolean isNumber = false;
                        if(phonesIsNumber.containsKey(phone))
                        {
                            isNumber = phonesIsNumber.get(phone);
                        }else
                        {
                            isNumber  = TelephoneNumber.isNumberFast(phone);
                            phonesIsNumber.put(phone,isNumber);
                        }
                        if (isNumber)
                        {
                            String uniform;
                            if(uniformsMap.containsKey(phone))
                            {
                                uniform = uniformsMap.get(phone);
                            }else
                            {
                                uniform = TelephoneNumber.newUniform(phone);
                                uniformsMap.put(phone,uniform);
                            }
                            String read = c.getString(readId);
                            boolean readBool = false;
                            if (null != read)
                            {
                                if (read.equals("1"))
                                {
                                    readBool = true;
                                }
                            }
                            boolean send = false;
                            String type = c.getString(typeId);
                            if(null != type)
                            {
                                if (type.equals("1"))
                                {
                                    send = true;
                                }
                            }

                            // The body is passed through without toString, so a null body yields
                            // an SMSMessage with null text.
                            String smsText = c.getString(bodyId);
                            int idInt = -1;
                            long addDate = -1;
                            String addDateString = c.getString(dateId);
                            // A null date string throws NullPointerException here, which the
                            // second catch handles.
                            addDate = Long.parseLong((addDateString.toString()));
                            String idString = c.getString(idId);
                            idInt = Integer.parseInt((idString.toString()));

                            SMSMessage message = new SMSMessage(idInt, readBool, send, smsText, uniform, addDate);
                            result.add(message);
                        }
                        c.moveToNext();
                    }
                }
            } catch (IllegalArgumentException ignored)
            {
            }catch (NullPointerException ignored)
            {
            }
            finally
            {
                if(null != c)
                {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Handles incoming SMS broadcasts: each entry of the pdus extra is parsed as a byte-array PDU
     * and dispatched separately, so a message split over several PDUs produces one event per part.
     * PDUs are skipped, not queued, while MTTPhoneService is not ready, and the Context argument
     * is not used.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the objects in the Intent
        Bundle bundle = intent.getExtras();

        if (bundle!=null)
        {
            Object[] obj = (Object[]) bundle.get("pdus");
            SmsMessage[] msg = new SmsMessage[obj.length];

            for (int i = 0; i < msg.length; i++)
            {
                if(MTTPhoneService.isReady())
                {
                    msg[i] = SmsMessage.createFromPdu((byte[]) obj[i]);
                    String phoneNumber = msg[i].getOriginatingAddress();
                    String smsText = msg[i].getMessageBody().toString();
                    dispatchEventDelayed(phoneNumber, smsText);
                }
            }
        }
    }

    /**
     * Schedules one received event SMS_EVENT_DELAY ms later on delayTimer; the caller returns at
     * once, and the event runs on the timer thread.
     */
    public void dispatchEventDelayed(final String phoneNumber, final String smsText)
    {
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                dispatchMessageReceivedEvent(phoneNumber, smsText);
            }
        };
        delayTimer.schedule(task,SMS_EVENT_DELAY);
    }


    /**
     * Sets read on the single provider row whose _id equals id; the int is concatenated into the
     * selection, so no selection arguments are passed.
     */
    public static void markSMSRead(Context context, int id)
    {
        ContentValues values = new ContentValues();
        values.put("read", true);
        context.getContentResolver().update(Uri.parse(SMS_URI), values, "_id=" + id, null);
    }

    /**
     * Scans every provider row and deletes, one URI at a time, each row whose _id is in
     * messagesIds; column 0 of the projection is _id, and contains is linear in the list size for
     * each row. Any exception stops the loop silently, and rows deleted before it stay deleted.
     */
    public static void deleteSMS(Context ctx, List<Integer> messagesIds)
    {
        try
        {
            Uri uriSms = Uri.parse("content://sms/");
            Cursor c = ctx.getContentResolver().query(uriSms,
                    new String[]{"_id", "thread_id", "address","person", "date", "body"}, null, null, null);
            try
            {
                if (c != null && c.moveToFirst())
                {
                    do {
                        int id = c.getInt(0);
                        if (messagesIds.contains(id))
                        {
                            ctx.getContentResolver().delete(Uri.parse("content://sms/"+ id), null, null);
                        }
                    } while (c.moveToNext());
                }
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Deletes whole threads: each uri's login is normalized to a number, the thread_id of a
     * provider row with that number is looked up, and each distinct thread is deleted through the
     * conversations URI followed by its id.
     */
    public static void deleteSMSforUris(Context ctx, List<String> uris)
    {
        HashSet<Integer> threadIdsToDelete = getThreadIdsForUris(ctx, uris);
        for(int id : threadIdsToDelete)
        {
            ctx.getContentResolver().delete(Uri.parse("content://sms/conversations/"+ id), null, null);
        }
    }

    /**
     * Maps each requested number to the thread_id of the first provider row whose normalized
     * address equals it, reading thread_id from projection column 1 and the address from column 2.
     * Uris whose login normalizes to an empty string are ignored. Two numbers in the same thread
     * give one id, because the values go into a HashSet, and on any exception the ids found so far
     * are returned.
     */
    private static HashSet<Integer> getThreadIdsForUris(Context context, List<String> uris)
    {
        Map<String,Integer> threadsMap = new HashMap<String, Integer>();
        try
        {
            HashSet<String> phones =  new HashSet<String>();
            for(String uri : uris )
            {
                String phone = TelephoneNumber.newUniform(MTTContact.getLogin(uri));
                if(phone.length() > 0)
                {
                    phones.add(phone);
                }
            }
            Uri uriSms = Uri.parse("content://sms/");
            Cursor c = context.getContentResolver().query(uriSms,
                    new String[]{"_id", "thread_id", "address","person", "date", "body"}, null, null, null);
            try
            {
                if (c != null && c.moveToFirst())
                {
                    do {
                        String strippedAdress = TelephoneNumber.newUniform(c.getString(2));
                        if(strippedAdress.length() > 0)
                        {
                            if(phones.contains(strippedAdress))
                            {
                                if(!threadsMap.containsKey(strippedAdress))
                                {
                                    int thread_id = c.getInt(1);
                                    threadsMap.put(strippedAdress,thread_id);
                                }
                            }
                        }
                    } while (c.moveToNext());
                }
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }
        } catch (Exception ignored)
        {
        }
        return new HashSet<Integer>(threadsMap.values());
    }

}
