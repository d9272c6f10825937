/*
 * Receives the result that SimpleAsyncTask passes from onPostExecute.
 */
package ru.tellevan.android.beam;

public interface SimpleAsyncTaskCallback<A> {
	void onTaskResult(A result);
}
