package ru.tellevan.android.beam.animation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Unlike ScrollAnimator there is no fixed duration: the speed grows by acceleration on every frame
 * until progress passes 1.
 */
public class ScrollSpeedAnimator {

    private ScrollListener listener;
    private TimerTask animationTimerTask;
    private Timer animationTimer = new Timer();

    private long lastMeasuredTime;
    private float acceleration;
    private float speed;
    private float progress;

    private int currentWidth;
    private int targetWidth;
    private int maxWidth;

    private final long frameDelay;
    private boolean animationRunning = false;

    /**
     * Constructor
     * @param maxWidth maximum width that must be reached by animator
     * @param acceleration value added to the speed on every animation frame
     * @param targetFps frame rate of animation (actual one may differs from requested if device too slow or has other issues)
     * @param listener listener that will be notified about scroll change
     */
    public ScrollSpeedAnimator(int maxWidth, float acceleration, int targetFps, ScrollListener listener) {
        this.maxWidth = maxWidth;
        this.listener = listener;
        this.acceleration = acceleration;
        frameDelay = 1000 / targetFps;
    }

    private TimerTask getAnimationTask() {
        return new TimerTask() {
            public void run() {
                animationTaskIteration();
            }
        };
    }

    private void animationTaskIteration() {
        long newTime = System.currentTimeMillis();
        // Uses the real elapsed time since the last frame, so late frames still advance in
        // proportion to the time lost.
        progress = getProgress(newTime - lastMeasuredTime);
        lastMeasuredTime = newTime;
        // Progress usually overshoots 1, so the final frame is clamped to 1 and ends exactly on
        // the target width. The animation ends only here, so if the speed never becomes positive
        // the task runs until stopAnimation.
        if (progress > 1) {
            stopAnimation();
            animationRunning = false;
            listener.onScroll(getCurrentOffset(1));
        }else{
            if(!animationRunning){
                animationRunning = true;
            }
            listener.onScroll(getCurrentOffset(progress));
        }
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    /**
     * Stop the animation
     */
    public void stopAnimation() {
        if (animationTimerTask != null) {
            animationTimerTask.cancel();
        }
        animationRunning = false;
    }

    private float getProgress(long timePassed){
        speed += acceleration;
        // Updates the progress field and returns it. For example, a speed of 0.01 over 20 ms adds
        // 0.01 * 20 * 0.05 = 0.01.
        progress += speed * timePassed * 0.05f;
        return progress;
    }

    /**
     * Get current scroll width
     * @param progress current animation progress
     * @return current scroll offset
     */
    public int getCurrentOffset(float progress) {
        // Linear interpolation. For example, going from 100 to 0 at progress 0.25 gives 75.
        return Math.round((targetWidth - currentWidth) * progress + currentWidth);
    }

    /**
     * Run view enlarge animation
     * @param currentWidth current scrollview width
     * @param currentSpeed starting speed of animation
     */
    public void runOpenAnimation(int currentWidth, float currentSpeed) {
        startAnimation(currentWidth, currentSpeed, maxWidth);
    }

    /**
     * Run view shrink animation
     * @param currentWidth current scrollview width
     * @param currentSpeed starting speed of animation
     */
    public void runCloseAnimation(int currentWidth, float currentSpeed) {
        startAnimation(currentWidth, currentSpeed, 0);
    }

    private void startAnimation(int currentWidth, float currentSpeed, int widthToTarget) {
        this.currentWidth = currentWidth;
        progress = 0;
        speed = currentSpeed;
        targetWidth = widthToTarget;
        stopAnimation();
        animationTimerTask = getAnimationTask();
        // Set just before scheduling, so the first frame, which runs at once, sees almost no
        // elapsed time.
        lastMeasuredTime = System.currentTimeMillis();
        animationTimer.scheduleAtFixedRate(animationTimerTask, 0, frameDelay);
        animationRunning = true;
    }
}
