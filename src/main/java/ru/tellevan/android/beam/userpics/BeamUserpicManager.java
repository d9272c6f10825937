/*
 * Tracks userpic image views, sends picture requests for them through an event node and passes
 * each returned picture to every tracked view. Each request records its send time per id in
 * requestDates. A reply for an id with no pending entry is ignored, and the entry is removed on
 * use, so only the first reply after each request counts. Replies that come later than the send
 * millisecond are posted to the main thread, while immediate ones are delivered on the calling
 * thread. An event reaching beamFragmentListener clears all tracked views.
 */
package ru.tellevan.android.beam.userpics;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.UserpicImageView;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.beam.ui.events.Userpic;
import ru.tellevan.android.beam.ui.events.UserpicListener;
import ru.tellevan.android.beam.ui.events.UserpicRequest;
import ru.tellevan.android.beam.ui.events.UserpicRequestDispatcher;

public class BeamUserpicManager implements EventNodeContainer {
    private static final long HANDLER_DELAY = 0;
    private List<UserpicImageView> userpics = new ArrayList<UserpicImageView>();

    private final Object requestDatesLock = new Object();
    /**
     * Maps a userpic id to the System.currentTimeMillis of its latest request; a second request
     * for the same id overwrites the time. Read and written only under requestDatesLock.
     */
    private Map<Long, Long> requestDates = new HashMap<Long, Long>();

    private UserpicListener userpicListener = new UserpicListener() {
        @Override
        public void onEventReceived(Event<Userpic> event) {
            long id = event.getData().getId();
            long requestDate = 0;
            boolean containDate;
            synchronized (requestDatesLock) {
                containDate = requestDates.containsKey(id);
                if (containDate) {
                    requestDate = requestDates.remove(id);
                }
            }

            if (containDate) {
                // With HANDLER_DELAY at 0, a request at t=1000 answered at t=1000 gives 0, which
                // is not above 0, so the views are updated directly. An answer at t=1150 gives 150
                // and is posted to the main looper, but only when the picture is not null.
                if (System.currentTimeMillis() - requestDate > HANDLER_DELAY) {
                    if (handler != null && event.getData().getPic() != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchEventToViews(event);
                            }
                        });
                    }
                } else {
                    dispatchEventToViews(event);
                }
            }
        }
    };

    private ShowBeamFragmentEventListener beamFragmentListener = new ShowBeamFragmentEventListener() {
        @Override
        public void onEventReceived(Event<Integer> event) {
            clearUserpicViews();
        }
    };

    private UserpicRequestDispatcher requestDispatcher = new UserpicRequestDispatcher();
    private EventNode eventNode = new SimpleEventNode();
    private Handler handler;

    public BeamUserpicManager() {
        // Bound to the main looper, so posted dispatches run on the UI thread whatever thread
        // built this manager.
        handler = new Handler(Looper.getMainLooper());

        eventNode.addEventListener(userpicListener);
        eventNode.addEventListener(beamFragmentListener);
        eventNode.addEventDispatcher(requestDispatcher);
    }

    private void dispatchEventToViews(Event<Userpic> event) {
        for (UserpicImageView userpic : userpics) {
            if (userpic != null) {
                userpic.onEventReceived(event);
            }
        }
    }

    private void dispatchUserpicRequestEvent(long id) {
        UserpicRequest request = new UserpicRequest(id);
        synchronized (requestDatesLock) {
            // The time is stored before the request is dispatched, because a synchronous reply can
            // arrive inside dispatchEvent and must find the entry.
            requestDates.put(id, System.currentTimeMillis());
        }
        requestDispatcher.dispatchEvent(new Event<UserpicRequest>(request));
    }

    public void requestUserpic(UserpicImageView view, Bitmap defaultPic, long id) {
        view.setUserpicId(id);
        view.setImageBitmap(defaultPic);
        // A view already tracked is not added twice; requesting again only sends a new request.
        // The view is tracked before the request goes out, as a cached picture answers at once.
        if (!userpics.contains(view)) {
            userpics.add(view);
        }
        removeNullViews();
        dispatchUserpicRequestEvent(id);
    }

    public void removeNullViews() {
        for (UserpicImageView userpic : userpics) {
            if (userpic == null) {
                userpics.remove(userpic);
            }
        }
    }

    public void clearUserpicViews() {
        userpics.clear();
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
