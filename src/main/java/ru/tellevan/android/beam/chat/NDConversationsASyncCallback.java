/*
 * Lets a loading task hand its conversation list back to a screen and reach that screen's
 * activity.
 */
package ru.tellevan.android.beam.chat;

import android.app.Activity;

import java.util.List;

public interface NDConversationsASyncCallback {

    void onFriendsLoaded(List<NDConversationItem> list);

    void onFriendsSynchronized(Boolean result);

    Activity getActivityContext();

}
