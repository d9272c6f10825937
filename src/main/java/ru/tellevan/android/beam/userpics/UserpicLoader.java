/*
 * Answers userpic requests arriving on its event node. A cached picture is dispatched at once;
 * otherwise the request is queued on a background worker that reads the contact photo, scales it
 * to a square of side pixels, caches it and dispatches it. The worker and cache follow the resume
 * state: a resume starts a fresh worker with a 100 ms pause, and a pause terminates the worker and
 * empties the cache. Requests are served and results dispatched only while resumed.
 */
package ru.tellevan.android.beam.userpics;

import android.content.Context;
import android.graphics.Bitmap;

import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.Userpic;
import ru.tellevan.android.beam.ui.events.UserpicDispatcher;
import ru.tellevan.android.beam.ui.events.UserpicRequest;
import ru.tellevan.android.beam.ui.events.UserpicRequestListener;

public class UserpicLoader implements EventNodeContainer {

    private Context context;
    private UserpicCache bitmapCache;
    private EventNode eventNode = new SimpleEventNode();

    private UserpicDispatcher userpicDispatcher = new UserpicDispatcher();
    private UserpicRequestListener userpicRequestListener = new UserpicRequestListener() {
        @Override
        public void onEventReceived(Event<UserpicRequest> event) {
            UserpicRequest request = event.getData();
            long id = request.getId();
            // An id of -1 is never looked up. A cached entry without a bitmap does not count as a
            // hit, so that id is queued again.
            if (id != -1 && resumeListener.isResumed()) {
                if (bitmapCache.containsValuableKey(id)) {
                    dispatchUserpic(id, bitmapCache.get(id).getValue());
                } else if (loaderThread != null) {
                    loaderThread.addData(request);
                }
            }
        }
    };
    private OnResumeListener resumeListener = new OnResumeListener() {
        @Override
        public void onEventReceived(Boolean resumed) {
            if (resumed) {
                // Each resume builds a new thread, since a Thread that has ended cannot be started
                // again.
                loaderThread = new WorkerThread<>(userpicCallback, loadOperation, 100L);
                loaderThread.start();
            } else {
                if (loaderThread != null) {
                    loaderThread.terminate();
                }
                // The worker callback also synchronizes on bitmapCache, so eviction cannot
                // interleave with a put.
                synchronized (bitmapCache) {
                    bitmapCache.evictAll();
                }
            }
        }
    };
    private WorkerThread<UserpicRequest, Userpic> loaderThread;
    private WorkerThreadCallback<Userpic> userpicCallback = new WorkerThreadCallback<Userpic>() {
        @Override
        public void onWorkComplete(Userpic data) {
            synchronized (bitmapCache) {
                bitmapCache.put(data.getId(), new Maybe<>(data.getPic()));
            }
            if (resumeListener.isResumed()) {
                userpicDispatcher.dispatchEvent(new Event<>(data));
            }
        }
    };
    private Operation<Userpic, UserpicRequest> loadOperation = new Operation<Userpic, UserpicRequest>() {
        @Override
        public Userpic calculate(UserpicRequest data) {
            long id = data.getId();
            byte[] bytes = UserpicUtil.getUserpicBytes(context, id);
            // A contact without a photo gives null bytes and so a Userpic with a null bitmap;
            // scaling ignores the aspect ratio.
            Bitmap bitmap = bytes == null ? null : UserpicUtil.scaledBitmapFromBytes(bytes, side);
            return new Userpic(id, bitmap);
        }
    };
    private int side;

    public UserpicLoader(Context context, int sideDimenId) {
        this.context = context;

        eventNode.addEventDispatcher(userpicDispatcher);
        eventNode.addEventListener(userpicRequestListener);
        eventNode.addEventListener(resumeListener);

        // side is read before the cache is built, because the cache budget is derived from it.
        side = context.getResources().getDimensionPixelSize(sideDimenId);
        bitmapCache = new UserpicCache(side);
    }

    private void dispatchUserpic(long id, Bitmap pic) {
        Userpic userpic = new Userpic(id, pic);
        userpicDispatcher.dispatchEvent(new Event<Userpic>(userpic));
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
