/*
 * Runs an operation on received data once a check on the stored context passes. onDataReceived
 * runs it at once if the check holds and always keeps the data, and executionPossible reruns it on
 * the last kept data.
 */
package ru.tellevan.android.beam;

public class DelayedExecution<A, B> {
	private Operation<Void, A> operation;
	private A operationData;
	private Filter<B> executionPossibleCheck;
	private B context;
	
	public DelayedExecution(Operation<Void, A> operation, Filter<B> checkWhenExecutionPossible, B context)
	{
		this.operation = operation;
		this.executionPossibleCheck = checkWhenExecutionPossible;
		this.context = context;
	}
	
	public void executionPossible()
	{
		if (operationData != null && executionPossibleCheck.isOk(context))
			operation.calculate(operationData);
	}

	public void onDataReceived(A data)
	{
		if (executionPossibleCheck.isOk(context))
		{
			operation.calculate(data);
		}
		operationData = data;
	}
}
