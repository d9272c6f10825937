/*
 * Holds one row of the conversation list: the opponent's address, names, picture, online status,
 * last message and the unread and total message counters. The constructors fill a row from a bare
 * history address, a phone number with preloaded values, an incoming Message, a known text and
 * date, or a friend object. Only the friend constructor keeps a friend reference and reads an
 * online status. Each newMessage overload bumps the unread count and replaces the last message,
 * and lastOnTop orders rows by last message date.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Calendar;
import java.util.Comparator;

import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.Message;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.MTTPhoneFriendImpl;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * Описание элемента списка диалогов.
 */
public class NDConversationItem implements Selectable {
    private MTTPhoneFriend friend;

    private String username;

    private String displayName;

    private String uri;

    private Drawable userpic;

    private int unreadMessages;

    private OnlineStatus status;

    private String lastMessageText;

    private long lastMessageDate;

    private boolean selected;

    private int totalMessages;

    /**
     * Builds a row for a history address with no friend object. The username comes from
     * MTTContact.getLogin, and the unread count, last message and total are read through static
     * MTTPhoneFriendImpl lookups for this pair of addresses.
     */
    public NDConversationItem(String spamUri, String currentUserURI) {
        username = MTTContact.getLogin(spamUri);
        displayName = username;
        uri = spamUri;
        userpic = null;
        unreadMessages = MTTPhoneFriendImpl.getUnreadMessages(spamUri, currentUserURI);
        status = null;
        MTTPhoneMessage lastMessage = MTTPhoneFriendImpl.getLastChatMessage(spamUri, currentUserURI);
        if (lastMessage != null) {
            lastMessageText = lastMessage.getMessage();
            lastMessageDate = lastMessage.getTime();
        } else {
            // With no stored message the text is empty and the date is the current time, so
            // lastOnTop places such a row above every conversation with an older date.
            lastMessageText = "";
            lastMessageDate = Calendar.getInstance().getTimeInMillis();
        }
        selected = false;
        totalMessages = MTTPhoneFriendImpl.getTotalMessages(spamUri, currentUserURI);
        friend = null;
    }

    /**
     * Builds a phone-based row whose uri is "tel:" followed by the number, so phone "123" gives
     * "tel:123". The selected and friend fields keep their defaults, false and null.
     */
    public NDConversationItem(String phone, String displayName, String lastMessage,
            long lastMessageDate, Drawable userpic, int totalMessages, int unreadMessages) {
        username = phone;
        this.displayName = displayName;
        uri = "tel:" + phone;
        lastMessageText = lastMessage;
        this.lastMessageDate = lastMessageDate;
        this.userpic = userpic;
        status = null;
        this.totalMessages = totalMessages;
        this.unreadMessages = unreadMessages;
    }

    /**
     * Builds a row for a freshly received Message. The unread count starts at 1, and the last text
     * and date come from the message, while the total is still read from stored history.
     */
    public NDConversationItem(String spamUri, String currentUserURI, Message message) {
        username = MTTContact.getLogin(spamUri);
        this.displayName = username;
        this.uri = spamUri;
        this.userpic = null;
        this.unreadMessages = 1;
        this.status = null;
        lastMessageText = message.getText();
        lastMessageDate = message.getDate();
        selected = false;
        totalMessages = MTTPhoneFriendImpl.getTotalMessages(spamUri, currentUserURI);
        this.friend = null;
    }

    /**
     * Builds a row entirely from the given values: unread and total both start at 1 and no history
     * lookup is made.
     */
    public NDConversationItem(String spamUri, String displayName, String currentUserURI,
            String messageText, long messageDate) {
        this.username = MTTContact.getLogin(spamUri);
        this.displayName = displayName;
        this.uri = spamUri;
        this.userpic = null;
        this.unreadMessages = 1;
        this.status = null;
        lastMessageText = messageText;
        lastMessageDate = messageDate;
        selected = false;
        totalMessages = 1;
        this.friend = null;
    }

    /**
     * Builds a row for a known friend. The picture is looked up by the friend's user name and
     * wrapped in a BitmapDrawable only when one is found; otherwise userpic stays null. The unread
     * count, status and last message come from the friend itself.
     */
    public NDConversationItem(MTTPhoneFriend friend, Context context, String currentUserURI) {
        username = friend.getAddress().getUserName();
        displayName = friend.getAddress().getDisplayName();
        uri = friend.getAddress().asStringUriOnly();
        Bitmap pic = MTTContact.getPicture(context, friend.getAddress().getUserName());
        userpic = pic == null ? null : new BitmapDrawable(context.getResources(), pic);
        unreadMessages = friend.getUnreadMessages(currentUserURI);
        status = friend.getStatus();
        MTTPhoneMessage lastMessage = friend.getLastChatMessage(currentUserURI);
        if (lastMessage != null) {
            lastMessageText = lastMessage.getMessage();
            lastMessageDate = lastMessage.getTime();
        } else {
            lastMessageText = "";
            lastMessageDate = Calendar.getInstance().getTimeInMillis();
        }
        selected = false;
        // The total is read by the URI string derived from the friend's address through the static
        // lookup, not through a method of the friend.
        totalMessages = MTTPhoneFriendImpl.getTotalMessages(uri, currentUserURI);
        this.friend = friend;
    }

    public MTTPhoneFriend getMTTPhoneFriend() {
        return friend;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayname() {
        return displayName;
    }

    public String getUri() {
        return uri;
    }

    public Drawable getUserpic() {
        return userpic;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public OnlineStatus getOnlineStatus() {
        return status;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    /**
     * Each newMessage overload adds one to unreadMessages and replaces the last text and date, but
     * leaves totalMessages unchanged.
     */
    public void newMessage(String message, long date) {
        unreadMessages++;
        lastMessageText = message;
        lastMessageDate = date;
    }

    /**
     * A null message is ignored, and the counters and last message stay as they were.
     */
    public void newMessage(MTTPhoneMessage message) {
        if (message != null) {
            unreadMessages++;
            lastMessageText = message.getMessage();
            lastMessageDate = message.getTime();
        }
    }

    public void newMessage(Message message) {
        if (message != null) {
            unreadMessages++;
            lastMessageText = message.getText();
            lastMessageDate = message.getDate();
        }
    }

    public void newOnlineStatus(OnlineStatus status) {
        this.status = status;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void changeSelection() {
        selected = !selected;
    }

    public int getTotalMessages() {
        return totalMessages;
    }

    public void setStatus(OnlineStatus status) {
        this.status = status;
    }

    /**
     * Sorts newest first. For rows dated 5 and 9, compare(row5, row9) returns 1, so row9 comes
     * first; equal dates compare as 0.
     */
    public static Comparator<NDConversationItem> lastOnTop = new Comparator<NDConversationItem>() {

        @Override
        public int compare(NDConversationItem lhs, NDConversationItem rhs) {
            long lt = lhs.getLastMessageDate();
            long rt = rhs.getLastMessageDate();
            // Explicit comparisons are used rather than casting the difference of two longs to
            // int, which could overflow and flip the sign.
            int result = lt < rt ? 1 : (lt == rt ? 0 : -1);
            return result;
        }
    };
}
