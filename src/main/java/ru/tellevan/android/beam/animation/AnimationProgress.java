package ru.tellevan.android.beam.animation;

/**
 * Class for determining current animation progress.
 */
public class AnimationProgress {
    private long animationLength;
    private long animationStart;

    /**
     * Constructor
     *
     * @param animationLength length of animation in milliseconds
     */
    AnimationProgress(long animationLength) {
        this.animationLength = animationLength;
    }

    /**
     * Start measurement of the animation progress
     */
    public void startAnimation() {
        animationStart = System.currentTimeMillis();
    }

    /**
     * Get current value of the animation progress
     *
     * @return value from 0 to 1 if the animation is running and 1 if it had finished
     */
    public float getAnimationProgress() {
        // Linear progress, for example a 400 ms animation 100 ms after start gives 0.25. Before
        // startAnimation the start time is 0, so this returns 1.
        long timePassed = System.currentTimeMillis() - animationStart;
        if (timePassed > animationLength) {
            return 1;
        }
        return timePassed / (float) animationLength;
    }
}
