package ru.tellevan.android.beam.ui;

/**
 * This class could help you with creation of animation of your object's property.
 * Pass a callback interface 'PropertyAnimatorCallback' with implemented method onNewPropertyValue of this interface 
 * to the PropertyAnimator's constructor and call possible requests ("...AnimationTo...") on your object
 * Don't forget that if your program is going to exit and AnimatorThread's loop is paused then you must call terminate() to stop it
 * otherwise thread will live forever and probably will be inactive but still in memory
 * all visual changes should be perfomed in UI thread so don't change your property in onNewPropertyValue,
 * just create and invoke a Handler in this method to perform visual changes in UI thread
 */
public class PropertyAnimator {
	
	/**
	 * One background thread per animator. It starts paused and runs frames only after a request
	 * resumes it.
	 */
	private AnimatorThread thread;
	private static final float FLOAT_PROXIMITY = 0.001f;
	
	/**
	 * 
	 * @param cb A callback interface, should be implemented in your object's constructor
	 * @param targetFPS Target frames per second of this animation
	 * @param animationTime Duration of animation in seconds 
	 */
	public PropertyAnimator(PropertyAnimatorCallback cb, int targetFPS, float animationTime){
		thread = new AnimatorThread(cb, targetFPS, animationTime);
		thread.start();
	}
	
	/**
	 * Immediately sets provided value as a currently active value
	 * and call onNewPropertyValue for that value
	 * for you it means that you should apply this value to your object's property
	 * @param value New value
	 */
	public void changeAnimationValueTo(float value){
		thread.setValue(value);
	}
	
	/**
	 * Returns normalized value of the property that is currently animated
	 */
	public float getAnimationValue(){
		return thread.getValue();
	}
	
	/**
	 * Requests this animation to start play from zero to maximum value
	 */
	public void requestToMaxAnimation(){
		thread.requestToMaxAnimation();
	}
	
	/**
	 * Requests this animation to start play from max distance to zero
	 */
	public void requestToMinAnimation(){
		thread.requestToMinAnimation();
	}

	
	/**
	 * Requests this animation to start play from specified (as a parameter) point to maximum value
	 * @param currentValue A value between min value and max value, from which animation should start
	 */
	public void requestToMaxAnimation(int currentValue){
		thread.requestToMaxAnimation(currentValue);
	}
	
	/**
	 * Requests this animation to start play from specified (as a parameter) point to minimum value
	 * @param currentValue A value between min value and max value, from which animation should start
	 */
	public void requestToMinAnimation(int currentValue){
		thread.requestToMinAnimation(currentValue);
	}
	
	/**
	 * Requests this animation to start play from current point to maximum value
	 */
	public void requestToMaxAnimationKeepCurrentValue(){
		thread.requestToMaxAnimationKeepCurrentValue();
	}
	
	/**
	 * Requests this animation to start play from current point to minimum value
	 */
	public void requestToMinAnimationKeepCurrentValue(){
		thread.requestToMinAnimationKeepCurrentValue();
	}
	
	/**
	 * Requests to start new animation (to opposite direction)
	 * from current position to animation source/end point
	 */
	public void requestNewAnimation(){
		thread.requestNewAnimation();
	}
	
	public void stopAnimation(){
		thread.setPaused(true);
	}
	
	/**
	 * Terminates thread infinite loop,
	 * call this method when you don't want to use your animation anymore
	 */
	public void terminate(){
		thread.terminate();
	}

	public boolean isOpeningDirection() {
		return thread.isOpeningDirection();
	}
	
	private class AnimatorThread extends Thread{
		private long lastTime;
		private long currentTime;
		private long timePassed;
		private long targetWaitTime = 40;
		private long waitTime;
		private float currentDistance; // current distance to travel from start point according to moveLaw
		private float frameLength;
		
		private float totalFrames;
		
		private float currentValue; // normalized distance to travel from start point
			
		/**
		 * Output is the square root of progress when heading to max, e.g. progress 0.25 emits 0.5.
		 * Heading to min it emits 1 - sqrt(1 - progress).
		 */
		private float pow = 0.5f;
		private float speed;
		
		private PropertyAnimatorCallback callback;
		
		private volatile boolean running;
		private boolean paused;
		private final Object lock = new Object();
		private boolean toTheMaxType;

		public AnimatorThread(PropertyAnimatorCallback callback, int targetFPS,  float animationTime){
			this.callback = callback;
			// e.g. 25 fps for 0.4 s gives 10 frames, speed 0.1 and 40 ms per frame. targetFPS must
			// be positive, since 1000/targetFPS throws on 0.
			totalFrames = targetFPS * animationTime;
			speed = 1f/totalFrames;
			
			running = true;
			
			setPaused(true);
			
			currentValue = 0f;
			toTheMaxType = false;
			lastTime = System.currentTimeMillis();
			targetWaitTime = 1000/targetFPS;
		}
		
		public void setValue(float value){
			// Direction follows the comparison with the old value. The callback runs on the
			// caller's thread, and a running animation is not paused.
			toTheMaxType = value > currentValue;
			currentValue = value;
			currentDistance = value;
			callback.onNewPropertyValue(value);
		}
		
		/**
		 * see PropertyAnimator.getAnimationValue()
		 */
		public float getValue(){
			return currentValue;
		}
		
		public boolean isOpeningDirection(){
			return toTheMaxType;
		}	
		
		public void terminate(){
			running = false;
			setPaused(false);
		}
		
		/**
		 * see PropertyAnimator.requestNewAnimation()
		 */
		public void requestNewAnimation(){
			if(toTheMaxType) requestToMinAnimation();
			else requestToMaxAnimation();
		}
		
		/**
		 * see PropertyAnimator.requestToMaxAnimation()
		 */
		public void requestToMaxAnimation(){
			// Coming from the min direction, progress becomes the square of the last emitted
			// distance, so output continues from it. e.g. distance 0.6 gives progress 0.36, and
			// sqrt(0.36) = 0.6.
			if(!toTheMaxType) currentValue = reverseLaw(1f, 0f, -currentDistance, 1f/pow);
			toTheMaxType = true;
			
			// Within 0.001 of the target the thread is not resumed and no callback fires.
			if(Math.abs(currentValue-1f) > FLOAT_PROXIMITY)	startAnimation();
		}
		
		/**
		 * see PropertyAnimator.requestToMinAnimation()
		 */
		public void requestToMinAnimation(){
			// Progress becomes one minus the square of the remaining distance, e.g. 0.9 gives 0.99.
			if(toTheMaxType) currentValue = 1f - reverseLaw(0f, 1f, 1f - currentDistance, 1f/pow);
			toTheMaxType = false;
			
			if(Math.abs(currentValue) > FLOAT_PROXIMITY) startAnimation();
		}
		
		
		/**
		 * see PropertyAnimator.requestToMaxAnimationKeepCurrentValue()
		 */
		public void requestToMaxAnimationKeepCurrentValue(){
			// Only the direction changes; progress is not converted from the last distance.
			toTheMaxType = true;
			
			if(Math.abs(currentValue-1f) > FLOAT_PROXIMITY)	startAnimation();
		}
		
		/**
		 * see PropertyAnimator.requestToMinAnimationKeepCurrentValue()
		 */
		public void requestToMinAnimationKeepCurrentValue(){
			toTheMaxType = false;
			
			if(Math.abs(currentValue) > FLOAT_PROXIMITY) startAnimation();
		}
		
		/**
		 * see PropertyAnimator.requestToMaxAnimation(int currentValue)
		 */
		public void requestToMaxAnimation(int currentValue){
			// Progress is normalized to 0..1, so of int values only 0 and 1 are in range.
			this.currentValue = currentValue;
			requestToMaxAnimation();
		}
		
		/**
		 * see PropertyAnimator.requestToMinAnimation(int currentValue)
		 */
		public void requestToMinAnimation(int currentValue){
			this.currentValue = currentValue;
			requestToMinAnimation();
		}
		
		/**
		 * Sets up time before starting thread and resumes thread from paused state
		 */
		private void startAnimation(){
			// Resetting lastTime makes the first frame measure from this request, not from when
			// the thread paused.
			lastTime = System.currentTimeMillis();
			setPaused(false);
		}
		
		/**
		 * Paused or resumes paused thread
		 */
		private void setPaused(boolean pause){
			synchronized (lock) {
				paused = pause;
				// Only resuming wakes the waiting thread. A pause is noticed at the end of the
				// current frame.
				if (!paused) {
					lock.notifyAll();
				}
			}
		}
		
		/**
		 * As a value y equation of the type m*x^pow + leftMargin is used
		 * @param x A value inside domain of function
		 * @param leftMargin The left margin of the range of values
		 * @param m Correlation coefficient applied to a place of x in the equation
		 * @param pow The power to which x is raised (if parameter pow > 1 then the slope from the beginning will be smooth and steep from the end)
		 * @return A value y, corresponding y x 
		 */
		private float moveLaw(float x, float leftMargin, float m, float pow){
			return (float)Math.pow(x, pow) * m + leftMargin;
		}

		/**
		 * Reverse version of MoveLaw,
		 * first, the equation is solved relative to x, then m is added inside the parentheses
		 * m should be negative if graphic with right leftMargin is a right part of other graphic with right leftMargin  
		 * @param leftMargin The left margin of the range of values
		 * @param rightMargin The right margin of the range of values
		 * @param x A value inside domain of function that should be converted
		 * @param pow The power to which x is raised (if parameter pow > 1 then the slope from the beginning will be smooth and steep from the end)
		 */
		private float reverseLaw(float leftMargin, float rightMargin, float x, float pow){			
			return (float)Math.pow(x/(rightMargin-leftMargin), pow);
		}

		@Override
		public void run() {		
			try {
				while(running){
					// Begin time
					currentTime = System.currentTimeMillis();
					timePassed = currentTime - lastTime;
					
					if(timePassed < targetWaitTime){
						waitTime = targetWaitTime;						
					}
					else{ // Balancing frame rate by recalculating waitTime
						// An overrun shortens the next wait, e.g. target 40 ms with 55 ms passed
						// gives 25 ms. At 80 ms or more the wait is zero or negative and the sleep
						// is skipped.
						waitTime = targetWaitTime + (targetWaitTime - timePassed);
					}
					
					lastTime = currentTime;
					
					// A late frame advances further, e.g. 55 ms against 40 ms moves 1.375 steps.
					// timePassed includes the previous sleep.
					frameLength = (float) timePassed / (float) targetWaitTime;
	
					if(toTheMaxType){
						currentValue += speed * frameLength;
						// The end value is clamped and still emitted once before the thread waits.
						if(currentValue > 1f){
							currentValue = 1f;
							setPaused(true);
						}	
						currentDistance = moveLaw(currentValue, 0f, 1f, pow);
						callback.onNewPropertyValue(currentDistance);
					}
					else{
						currentValue -= speed * frameLength;
						if(currentValue < 0f){
							currentValue = 0f;
							setPaused(true);
						}
						
						currentDistance = moveLaw((1f-currentValue), 1f, -1f, pow);	
						callback.onNewPropertyValue(currentDistance);
					}
	
					// calculating time surplus
					if (waitTime > 0) {
						sleep(waitTime);
					}
					
					// pause 
					synchronized (lock) {
						while (paused) {
							lock.wait();
						}
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
