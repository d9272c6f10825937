package ru.tellevan.android.beam.animation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Animates a width from its current value to 0 or maxWidth over a fixed time. Frames and listener
 * calls run on the Timer's background thread.
 */
public class ScrollAnimator {

    private ScrollListener listener;
    private TimerTask animationTimerTask;
    private Timer animationTimer = new Timer();

    private AnimationProgress progress;
    private int currentWidth;
    private int targetWidth;
    private int maxWidth;

    private final long frameDelay;
    private volatile boolean animationRunning = false;

    /**
     * Constructor
     * @param maxWidth maximum width that must be reached by animator
     * @param animationLength length of animation
     * @param targetFps frame rate of animation (actual one may differs from requested if device too slow or has other issues)
     * @param listener listener that will be notified about scroll change
     */
    public ScrollAnimator(int maxWidth, long animationLength, int targetFps, ScrollListener listener) {
        this.maxWidth = maxWidth;
        this.listener = listener;
        this.progress = new AnimationProgress(animationLength);
        // Integer division: 60 fps gives a 16 ms delay. A targetFps of 0 throws
        // ArithmeticException, and values above 1000 give a 0 delay, which scheduleAtFixedRate
        // rejects.
        frameDelay = 1000 / targetFps;
    }

    private TimerTask getAnimationTask() {
        return new TimerTask() {
            public void run() {
                float currentProgress = progress.getAnimationProgress();
                // The last frame is delivered at progress 1, so the listener always receives the
                // exact target width before the task is cancelled.
                listener.onScroll(getCurrentOffset(currentProgress));
                if (currentProgress == 1) {
                    cancel();
                    animationRunning = false;
                }else if(!animationRunning){
                    animationRunning = true;
                }
            }
        };
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    /**
     * Stop the animation
     */
    public void stopAnimation() {
        // Cancels only the current task; the Timer is kept so later animations can reuse it.
        // Throws NullPointerException if no animation was ever started.
        animationTimerTask.cancel();
        animationRunning = false;
    }

    /**
     * Get current scroll width
     * @param progress current animation progress
     * @return current scroll offset
     */
    public int getCurrentOffset(float progress) {
        // Cubic ease-in. For example, going from 0 to 300 at progress 0.5 gives 0.125 * 300 =
        // 37.5, rounded to 38.
        return Math.round((targetWidth - currentWidth) * (float) Math.pow(progress, 3) + currentWidth);
    }

    /**
     * Run view enlarge animation
     * @param currentWidth current scrollview width
     */
    public void runOpenAnimation(int currentWidth) {
        startAnimation(currentWidth, maxWidth);
    }

    /**
     * Run view shrink animation
     * @param currentWidth current scrollview width
     */
    public void runCloseAnimation(int currentWidth) {
        startAnimation(currentWidth, 0);
    }

    private void startAnimation(int currentWidth, int widthToTarger) {
        progress.startAnimation();
        this.currentWidth = currentWidth;
        targetWidth = widthToTarger;
        if (animationTimerTask != null) {
            animationTimerTask.cancel();
        }
        animationTimerTask = getAnimationTask();
        // The first frame runs immediately, and later frames follow every frameDelay ms.
        animationTimer.scheduleAtFixedRate(animationTimerTask, 0, frameDelay);
        animationRunning = true;
    }
}
