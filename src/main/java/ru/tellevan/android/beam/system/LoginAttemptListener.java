/*
 * A listener type for LoginAttemptData events that adds nothing to EventListener.
 */
package ru.tellevan.android.beam.system;

import ru.tellevan.android.beam.event.EventListener;

public interface LoginAttemptListener extends EventListener<LoginAttemptData>{

}
