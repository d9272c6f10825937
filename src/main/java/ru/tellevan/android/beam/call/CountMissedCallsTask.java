/*
 * Counts missed calls by handing the superclass the callback, the Long parameter and an Operation
 * whose calculate passes that parameter to BeamCallManager.getMissedCalls, so the Integer it
 * returns is the task's result.
 */
package ru.tellevan.android.beam.call;

import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.SimpleAsyncTask;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;

/**
 * Async task to count missed calls in separated thread
 * 
 */
public class CountMissedCallsTask extends SimpleAsyncTask<Integer, Long> {

	public CountMissedCallsTask(SimpleAsyncTaskCallback<Integer> callback, Long params) {
		super(callback, getCounterOperation(), params);
	}

	private static Operation<Integer, Long> getCounterOperation() {
		return new Operation<Integer, Long>() {

			@Override
			public Integer calculate(Long params) {
				return BeamCallManager.getMissedCalls(params);
			}
		};

	}
}
