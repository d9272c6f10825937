package ru.tellevan.android.beam.animation;

/**
 * Listener for scrollview animator
 */
public interface ScrollListener {
    /**
     * Triggered internally from ScrollAnimator when getCurrentOffset provides new width
     * @param width new width
     */
    public void onScroll(int width);
}
