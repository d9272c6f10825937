package ru.tellevan.android.beam.json.setPayment;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.SimpleAsyncTask;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.json.JSONParserError;

/**
 * Thread that runs an operation as a SimpleAsyncTask and retries it,
 * waiting exponentially longer between attempts, until a result arrives
 * or the total wait exceeds maxWait.
 *
 * The callback is called either with the received result or, if no
 * attempt succeeded, with an error result.
 *
 * The type of the result argument is always Either<A, List<JSONParserError>>.
 * @param <A> The type of the successful result in the callback's Either
 * @param <B> The type of the data passed to the operation
 */
public class GuaranteedTask<A, B> extends Thread {

	private SimpleAsyncTask<Either<A, List<JSONParserError>>, B> task;
	private final SimpleAsyncTaskCallback<Either<A, List<JSONParserError>>> callback;
	private final Operation<Either<A, List<JSONParserError>>, B> operation;
	private final B data;
	private String tag = "GUA";
	/**
	 * Set only by localCallback when a final result is delivered. run checks it before each
	 * attempt and once more before reporting failure.
	 */
	private volatile boolean gotResult;

	public GuaranteedTask(final SimpleAsyncTaskCallback<Either<A, List<JSONParserError>>> callback,
	                      final Operation<Either<A, List<JSONParserError>>, B> operation, final B data,
	                      long initialWait, long maxWait) {
		super();

		this.gotResult = false;
		this.callback = callback;
		this.operation = operation;
		this.data = data;
		this.initialWait = initialWait;
		this.maxWait = maxWait;
		this.status = AsyncTask.Status.PENDING;
	}

	/**
	 * Any success, or any error other than type 0, goes to the caller and stops further attempts.
	 * An error result must hold at least one error, since the first one is read.
	 */
	final private SimpleAsyncTaskCallback<Either<A, List<JSONParserError>>> localCallback =
	new SimpleAsyncTaskCallback<Either<A, List<JSONParserError>>>() {
		@Override
		public void onTaskResult(Either<A, List<JSONParserError>> result) {
			Log.d(tag, "got result");
			// an error of type 0 leaves the result open so the next attempt runs
			if (result.isB() && (result.getB().get(0).getErrorType() == 0)) {
				Log.d(tag, "result is error:" + result.getB().get(0).getErrorType());
			} else {
				gotResult = true;
				callback.onTaskResult(result);
			}
		}
	};


	/**
	 * Error type -1 marks that no attempt gave a final result. The success side is null.
	 */
	private void reportNoResponseError() {
		Log.d("CRI", "error reported");
		List<JSONParserError> errors = new ArrayList<JSONParserError>();
		errors.add(new JSONParserError(-1));
		Either<A, List<JSONParserError>> result = new Either<A, List<JSONParserError>>(null, errors);
		callback.onTaskResult(result);
	}

	/**
	 * A Thread can be started only once, so a second execute throws IllegalThreadStateException.
	 */
	public void execute() {
		status = AsyncTask.Status.RUNNING;
		start();
	}

	/**
	 * PENDING from construction, RUNNING after execute, FINISHED after terminate, mirroring
	 * AsyncTask.Status.
	 */
	private AsyncTask.Status status;

	public AsyncTask.Status getStatus() {
		return status;
	}

	final private long initialWait;
	final private long maxWait;

	/**
	 * Counts doublings from 2*initialWait until their sum reaches maxWait. With 2000 and 600000
	 * the sum runs 4000+8000+...+512000, giving 8. A maxWait of 0 or less gives 0. initialWait
	 * must be positive when maxWait is, or the loop never ends.
	 */
	private int calculateSteps(long initialWait, long maxWait) {
		int steps = 0;
		long currentWait = 0;
		while (currentWait < maxWait) {
			steps++;
			 long delay = initialWait * (long)Math.pow(2, steps);
			currentWait += delay;
			Log.d(tag, "delay:" + delay);
		}
		Log.d(tag, "steps:" + steps);
		return steps;
	}

	@Override
	public void run() {
		long currentWait = 0;
		int steps = calculateSteps(initialWait, maxWait);
		// Runs steps + 1 attempts. The sleeps are 0, initialWait, 2*initialWait and so on, because
		// the wait is set only after each sleep.
		for (int i = 0; i <= steps; i++) {
			if (!gotResult) {
				Log.d(tag, "step:" + i + " sleep time:" + currentWait);
				try {
					sleep(currentWait);
				} catch (InterruptedException e) {
					Log.d(tag, e.getMessage());
					e.printStackTrace();
				}
				currentWait = initialWait * (long) Math.pow(2, i);
				// The previous attempt is cancelled before the next one starts, so at most one
				// runs at a time.
				if (task != null) {
					Log.d(tag, "trying to terminate a thread");
					task.cancel(true);
					task = null;
					Log.d(tag, "thread terminated");
				}
				task = new SimpleAsyncTask<Either<A, List<JSONParserError>>, B>(localCallback, operation, data);
				task.execute();
			}
		}
		if (!gotResult) {
			try {
				sleep(currentWait);
			} catch (InterruptedException e) {
				Log.d(tag, e.getMessage());
				e.printStackTrace();
			}
		}
		if(!gotResult) {
			reportNoResponseError();
		}
		terminate();
	}

	/**
	 * A caller on another thread blocks until run has ended. An interrupt only retries the join.
	 */
	public void terminate() {
		status = AsyncTask.Status.FINISHED;
		Log.d("CRI","terminating");
		boolean retry = true;
		while (retry) {
			try {
				if (task != null) {
					if (task.getStatus() != AsyncTask.Status.FINISHED) {
						task.cancel(true);
					}
				}
				Log.d("CRI", "inner thread terminated");
				Log.d("CRI", "main thread terminated");
				// a thread joining itself would wait forever
				if (Thread.currentThread() != this) {
					this.join();
				}
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
