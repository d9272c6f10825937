package ru.tellevan.android.beam.animation;

/**
 * Class for measuring speed of some float value
 */
public class Speedometer {
    private final long minimumTimeDelta;
    private long lastTime;
    private float lastValue;
    private long currentTime;
    private long timePassed;
    private float valueChange;
    private float speed;

    /**
     * Constructor
     *
     * @param minimumTimeDelta minimumTimeDelta is that time in ms that should pass between speed measurements
     */
    public Speedometer(long minimumTimeDelta) {
        this.minimumTimeDelta = minimumTimeDelta;
    }

    /**
     * Start measuring the speed
     *
     * @param value start value
     */
    public void startMeasurement(float value) {
        // Resets only the baseline. The speed last computed is still returned until a new
        // measurement is taken.
        lastTime = System.currentTimeMillis();
        lastValue = value;
    }

    /**
     * Get current speed
     *
     * @param newValue current value for speed measurement
     * @return the speed of value change
     */
    public float getSpeed(float newValue) {
        currentTime = System.currentTimeMillis();
        timePassed = currentTime - lastTime;
        // Intervals no longer than minimumTimeDelta return the previous speed unchanged, so very
        // short intervals cannot produce extreme values. The result is 0 before the first
        // measurement.
        if (timePassed > minimumTimeDelta) {
            valueChange = newValue - lastValue;
            // Units per millisecond, for example 30 over 20 ms gives 1.5.
            speed = valueChange / (float) timePassed;
            lastValue = newValue;
            lastTime = currentTime;
        }
        return speed;
    }
}
