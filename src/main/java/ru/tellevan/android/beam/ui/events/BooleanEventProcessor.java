package ru.tellevan.android.beam.ui.events;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * класс для того, чтобы проверить, переданное состояние - на всех создаваемых вне нас листнерах
 *  одинаковое.
 * Когда все листнеры, созданные вне нас, получили одинаковые события, генерируем событие у себя
 * Если события одинаковые, при повторной рассылке события не генерируем
 *  Метафоричное описание: слушаем несколько кранов без привязки к тому, какой из них какой, а генерируем реальный
 *  выход воды сами.
 */
public class BooleanEventProcessor extends SimpleEventDispatcher<Boolean> {

    private Event<Boolean> lastEvent;
    private List<EventListener<Boolean>> listeners = new ArrayList<>();
    private List<Boolean> statuses  = new ArrayList<>();
    private int lastId ;

    /**
     * listenerCount fixes how many listeners getListener can hand out. Every slot starts as false.
     */
    public BooleanEventProcessor(int listenerCount)
    {

        for (int i = 0; i<listenerCount; i++)
        {
            listeners.add(getEventListener(this, i));
            statuses.add(false);
        }
        lastId = -1;
    }

    /**
     * Hands out listeners in creation order and seeds that slot with currentStatus without
     * dispatching anything. Calling it more than listenerCount times goes past the list and
     * throws.
     */
    public EventListener<Boolean> getListener(boolean currentStatus)
    {
        lastId++;
        statuses.set(lastId, currentStatus);
        return listeners.get(lastId);
    }


       private void onEvent(int id, boolean data)
       {
           Log.d("CRI", "got event:" + id + " " + data);
        boolean lastData = statuses.get(id);
        // A repeated value from the same source changes nothing and dispatches nothing.
        if (lastData !=  data)
        {
            statuses.set(id, data);
            // The combined status is true only when every slot is true. For example, [true, false]
            // gives false.
            boolean newSumStatus = allStatusesSame(true);
            // Dispatch only when the combined value changes. The very first change always
            // dispatches, even when it is false.
            if ((lastEvent==null) || (lastEvent.getData() != newSumStatus))
            {
                Event<Boolean> newEvent = new Event<>(newSumStatus);
                dispatchEvent(newEvent);
                lastEvent = newEvent;
            }
        }
           Log.d("CRI", "statuses:" + allStatusesToString());
    }

    private String allStatusesToString()
    {
        String result = "";
        for (boolean data : statuses)
        {
            result = result + data + " ";
        }
        return result;
    }

    private boolean allStatusesSame(boolean status)
    {
        boolean result= true;
        for (boolean data : statuses)
        {
            if (data != status) {
                result = false; break;
            }
        }
        return result;
    }

    /**
     * Static factory so each listener captures its own slot id and reports only to it.
     */
    private static EventListener<Boolean> getEventListener(final BooleanEventProcessor processor, final int id)
    {
        return new EventListener<Boolean>() {
            @Override
            public void onEventReceived(Event<Boolean> event) {
                boolean data = event.getData();
                processor.onEvent(id, data);
            }
        };
    }
}
