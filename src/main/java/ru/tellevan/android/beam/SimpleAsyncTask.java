/*
 * Runs an Operation on input fixed at construction, on AsyncTask's background thread. The result
 * then goes to an optional callback in onPostExecute, which runs on the main thread. A null
 * callback means the result is simply dropped.
 */
package ru.tellevan.android.beam;

import android.os.AsyncTask;

public class SimpleAsyncTask<A, B> extends AsyncTask<Void, Void, A> {
	private final SimpleAsyncTaskCallback<A> callback;
	private final Operation<A, B> operation;
	private final B data;
	
	public SimpleAsyncTask(SimpleAsyncTaskCallback<A> callback, Operation<A, B> operation, B data) {
		super();
		this.callback = callback;
		this.operation = operation;
		this.data = data;
	}


	public B getData() {
		return data;
	}

	@Override
	protected A doInBackground(Void... params) {
	   return operation.calculate(data);
	}

	@Override
	protected void onPostExecute(A result) {
		super.onPostExecute(result);
		if (callback != null) {
		   callback.onTaskResult(result);
		}
	}
}
