/*
 * Background thread that processes queued items one by one with an Operation and passes each
 * result to a callback on this same thread. After the queue drains it sleeps iterationPause
 * milliseconds, then parks on pauseLock until addData or terminate clears the paused flag.
 * terminate does not interrupt: the thread finishes draining the queue and its sleep before it
 * checks running again.
 */
package ru.tellevan.android.beam.userpics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.Operation;

public class WorkerThread<A,B> extends Thread {
    private boolean running = true;
    private boolean paused = false;
    private final Object pauseLock = new Object();
    /**
     * Pending inputs, taken from the front so items are processed in arrival order; changed only
     * under dataLock.
     */
    private List<A> data = new ArrayList<>();
    private final Object dataLock = new Object();
    private final WorkerThreadCallback<B> callback;
    private final Operation<B, A> operation;
    private final long iterationPause;

    public WorkerThread(WorkerThreadCallback<B> callback, Operation<B, A> operation, long iterationPause) {
        this.callback = callback;
        this.operation = operation;
        this.iterationPause = iterationPause;
    }

    private void setPaused(boolean paused){
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void addData(A d){
        synchronized (dataLock) {
            data.add(d);
        }
        // Clearing the flag after the add wakes a parked thread; if the thread has not parked yet,
        // it finds the flag cleared and skips waiting.
        setPaused(false);
    }

    public void terminate(){
        running = false;
        setPaused(false);
    }

    @java.lang.Override
    public void run() {
        try {
            while (running) {
                while (data.size() > 0) {
                    A currentData;
                    synchronized (dataLock) {
                        currentData = data.remove(0);
                    }
                    if (currentData != null) {
                        callback.onWorkComplete(operation.calculate(currentData));
                    }
                }
                // Waits iterationPause ms after each drained batch before parking, unless an item
                // came in meanwhile.
                sleep(iterationPause);
                // Deciding to pause under dataLock means an item added after this check is
                // followed by addData's setPaused(false), so the item is never left waiting.
                synchronized (dataLock) {
                    setPaused(data.isEmpty());
                }
                synchronized (pauseLock) {
                    // The loop rechecks after each wakeup, and a terminated thread leaves instead
                    // of waiting.
                    while (paused && running) {
                        pauseLock.wait();
                    }
                }
            }
        } catch (InterruptedException ex) {
            Log.d("CRI", "worker exception:" + ex.getMessage());
        } finally {
            Log.d("CRI", "worker thread is terminated. running:"+running);
            // After start() this finally block runs on this thread itself, so retry is false and
            // no join happens.
            boolean retry = Thread.currentThread() != this;
            while (retry)
            {
                try
                {
                    join();
                    retry = false;
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }
}
