/*
 * Receives button indices or CANCEL as Event<Integer> from the beam dialogs.
 */
package ru.tellevan.android.beam.ui;

import ru.tellevan.android.beam.event.EventListener;

public interface BeamDialogClickListener extends EventListener<Integer> {
}
