/*
 * A dispatcher whose events carry only a Boolean resume state.
 */
package ru.tellevan.android.beam.event;

public class OnResumeDispatcher extends SimpleEventDispatcher<Boolean> {}
