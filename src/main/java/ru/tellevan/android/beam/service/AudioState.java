/*
 * Two audio output states passed to onAudioStateChanged listeners.
 */
package ru.tellevan.android.beam.service;

public enum AudioState {
    EARPIECE, SPEAKER;
}
