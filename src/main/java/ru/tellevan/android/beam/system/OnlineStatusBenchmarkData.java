/*
 * Holds one timed online status sample, plus static helpers for a list of samples: capping its
 * size, dropping samples older than a time, and averaging their spacing.
 */
package ru.tellevan.android.beam.system;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.core.OnlineStatus;

public class OnlineStatusBenchmarkData {
	private final OnlineStatus status;
	private final long date;

	public OnlineStatusBenchmarkData(OnlineStatus status, long date) {
		this.status = status;
		this.date = date;
	}

	public OnlineStatus getStatus() {
		return status;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Takes the first and last entries by position, so the list must be in time order, and divides
	 * their date span by the number of samples; dates 1000, 4000, 7000 give (7000-1000)/3 = 2000.
	 * A null or empty list gives 0.
	 */
	public static float getAveragePeriod(List<OnlineStatusBenchmarkData> datas) {
		long firstTime = 0l;
		long lastTime = 0l;
		int l;
		if (datas == null) {
			l = 0;
		} else {
			l = datas.size();
		}
		if (l > 0) {
			firstTime = datas.get(0).getDate();
			lastTime = datas.get(l - 1).getDate();
		}
		return (l > 0) ? (((float) (lastTime - firstTime)) / l) : 0.f;
	}

	/**
	 * Appends to the list it was given and returns that same list, removing only the head entry,
	 * so the list stays within maxSize only if it started at or below it.
	 */
	public static List<OnlineStatusBenchmarkData> addNewDataFIFO(
			List<OnlineStatusBenchmarkData> datas,
			OnlineStatusBenchmarkData data, int maxSize) {
		List<OnlineStatusBenchmarkData> result = datas;
		result.add(data);
		if (result.size() > maxSize) {
			result.remove(0);
		}
		return result;
	}

	/**
	 * Builds a new list and keeps samples dated exactly at from.
	 */
	public static List<OnlineStatusBenchmarkData> removeOldData(
			List<OnlineStatusBenchmarkData> datas, long from) {
		List<OnlineStatusBenchmarkData> result = new ArrayList<OnlineStatusBenchmarkData>();
		for (OnlineStatusBenchmarkData data : datas) {
			if (data.getDate() >= from) {
				result.add(data);
			}
		}
		return result;
	}

}
