/*
 * Notified when the data behind a loader has changed.
 */
package ru.tellevan.android.beam.ui;

public interface LoaderDataChangedCallback {

    void onLoaderDataChanged();
}
