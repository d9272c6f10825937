package ru.tellevan.android.beam;

/**
 * it allows to check if activity or fragment are alive. By calling this method,
 * activity check its status(for example destroyed, paused..) and knows from this if it is alive or not
 */
public interface UIActiveCallback {
    /**
     * Each implementation decides which lifecycle states count as active.
     */
    public boolean uiIsActive();
}
