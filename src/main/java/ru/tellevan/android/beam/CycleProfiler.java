/*
 * Adds up wall-clock milliseconds over paired onCycleStart/onCycleStop calls and logs the integer
 * average per cycle; start resets the totals.
 */
package ru.tellevan.android.beam;

import android.util.Log;

public class CycleProfiler {
	private String name;
	private long startTime;
	private long totalTime;
	private long cycleCount;
	
	public CycleProfiler(String name)
	{
		this.name = name;		
	}
	
	public void start()
	{
		cycleCount = 0;
		totalTime = 0;
	}
	
	public void onCycleStart()
	{
		startTime = System.currentTimeMillis();
	}
	
	public void onCycleStop()
	{
		totalTime += System.currentTimeMillis() - startTime;
		cycleCount++;
	}
	
	public void printAverageTime()
	{
		// The average uses integer division in milliseconds, so 250 ms over 3 cycles logs 83.
		if (cycleCount > 0)
			Log.d("CRI", "average time for " + name + ":" + totalTime / cycleCount);
		else
			Log.d("CRI", "no cycles registred for " + name + ".");
	}
}
