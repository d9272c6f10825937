package ru.tellevan.android.beam.ui.events;

import java.util.List;

import ru.tellevan.android.beam.chat.Conversation;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class MissedMessagesDispatcher
extends SimpleEventDispatcher<Integer> {
    public void dispatchEvent(
      List<Conversation> opponents)
    {
      int unreadMessages = 0;
      for (Conversation i : opponents) {
        unreadMessages += i.getUnreadMessages();
      }
      dispatchEvent(new Event<Integer>(unreadMessages));
    }
}
