/*
 * Runs LogSaver.storeLog through SimpleAsyncTask, typed for a SimpleAsyncTaskCallback that
 * receives a Boolean result.
 */
package ru.tellevan.android.beam.ftp;

import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.SimpleAsyncTask;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;

public class LogSaverTask extends SimpleAsyncTask<Boolean, LogSaverData> {

	public LogSaverTask(SimpleAsyncTaskCallback<Boolean> callback, LogSaverData data) {
		super(callback, getOperation(), data);
	}
	
	/**
	 * This is static because it is called inside the super(...) arguments, where no instance
	 * method may be used yet.
	 */
	private static Operation<Boolean, LogSaverData> getOperation() {
		return new Operation<Boolean, LogSaverData>() {
			@Override
			public Boolean calculate(LogSaverData data) {
				return LogSaver.storeLog(data.getData(), data.getPrefix());
			}
		};
	}
}
