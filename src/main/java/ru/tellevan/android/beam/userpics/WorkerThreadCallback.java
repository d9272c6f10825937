/*
 * Receives each result WorkerThread computes, called on the worker thread.
 */
package ru.tellevan.android.beam.userpics;

public interface WorkerThreadCallback<A> {
    void onWorkComplete(A data);
}
