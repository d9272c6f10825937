/*
 * A dispatcher type for LoginAttemptData events that adds no behavior of its own.
 */
package ru.tellevan.android.beam.system;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class LoginAttemptDispatcher extends SimpleEventDispatcher<LoginAttemptData>{

}
