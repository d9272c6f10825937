/*
 * Builds the conversation list off the main thread from the phone core's friends and history
 * addresses, then delivers it to the callback on the main thread. When no core is available, an
 * empty list is delivered instead. mixArrays merges the two sources into a map, so each key yields
 * one row and a friend row replaces a history row stored under the same key.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.system.Log;

/**
 * Асинхронное получение списка диалогов и отдельных друзей.
 */
public class NDLoadConversationsTask extends AsyncTask<Void, Void, List<NDConversationItem>> {
    private final String userUri;

    private final Context context;

    private NDConversationsASyncCallback ndMessages = null;

    public NDLoadConversationsTask(NDConversationsASyncCallback ndMessagesActivity, Context context, String userUri) {
        this.ndMessages = ndMessagesActivity;
        this.context = context;
        this.userUri = userUri;
    }

    @Override
    protected List<NDConversationItem> doInBackground(Void... params) {
        Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
        return mcMaybe.isNothing() ? new ArrayList<NDConversationItem>() : mixArrays(mcMaybe
                .getValue().getFriends(), mcMaybe.getValue().getHistoryAddresses(1),
                context, userUri);
    }

    /**
     * History addresses equal to some friend's full URI are dropped first; the rest become history
     * rows, and then each friend row is put in. History rows are keyed by the raw address but
     * friend rows by user name, so the two collide only when those strings match. A duplicate is
     * logged and the later put wins. The returned list follows HashMap iteration order and is not
     * sorted.
     */
    protected static List<NDConversationItem> mixArrays(List<MTTPhoneFriend> friends,
            String[] addresses, Context context, String userUri) {
        Map<String, NDConversationItem> result = new HashMap<String, NDConversationItem>();

        List<String> friendsAddresses = getAddresses(friends);
        // A null array counts as empty. The copy into an ArrayList is needed because the
        // fixed-size list from Arrays.asList rejects removeAll whenever it would remove something.
        List<String> toAdd = addresses == null ? new ArrayList<String>() : new ArrayList<String>(
                Arrays.asList(addresses));
        toAdd.removeAll(friendsAddresses);

        int l1 = friends.size();
        int l2 = toAdd.size();

        for (int i = 0; i < l2; i++) {
            String username = toAdd.get(i);
            if (result.containsKey(username)) {
                Log.e("Duplicate history item: " + username);
            }
            result.put(username, new NDConversationItem(username, userUri));
        }

        for (int i = 0; i < l1; i++) {
            String username = friends.get(i).getAddress().getUserName();
            if (result.containsKey(username)) {
                Log.e("Duplicate friend: " + username);
            }
            result.put(username, (new NDConversationItem(friends.get(i), context, userUri)));
        }

        return new ArrayList<NDConversationItem>(result.values());
    }

    /**
     * Collects each friend's full URI string in friend order, so history addresses can be matched
     * against it.
     */
    private static List<String> getAddresses(List<MTTPhoneFriend> friends) {
        List<String> addresses = new ArrayList<String>();
        int l = friends.size();
        for (int i = 0; i < l; i++) {
            addresses.add(friends.get(i).getAddress().asStringUriOnly());
        }
        return addresses;
    }

    @Override
    protected void onPostExecute(List<NDConversationItem> result) {
        super.onPostExecute(result);
        // When no callback was given, the loaded list is simply dropped.
        if (ndMessages != null) {
            ndMessages.onFriendsLoaded(result);
        }
    }
}
