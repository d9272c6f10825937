/*
 * Tallies parser errors by type, with each record holding a type code, an occurrence count and a
 * millisecond timestamp. Records are immutable, so increaseCount and increaseCountBy return new
 * ones. toString writes a form that valueOf reads back, and store and getPreferencesKey key each
 * record by type, giving one preference slot per error type. The static getErrorDatas and
 * storeErrorData turn a list of JSONParserError into one record per type and pass them to
 * PhonePreferenceManager.storeErrorDatas.
 */
package ru.tellevan.android.beam.json;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.PhonePreferenceManager;

public class JSONErrorData {
	private final int type;
	private final long count;
	private final long date;
	
	public static final String ERROR_DATA_PREFIX = "json_error_data#";
	
	public JSONErrorData(int type, long count, long date) {
		this.type = type;
		this.count = count;
		this.date = date;
	}
	
	public JSONErrorData(JSONParserError error) {
		this.type = error.getErrorType();
		this.count = 1;
		this.date = System.currentTimeMillis();
	}
	
	/**
	 * The value -1 in any field marks a record that valueOf could not parse.
	 */
	public boolean isEmpty() {
		return type == -1 || count == -1 || date == -1;
	}
	
	public int getType() {
		return type;
	}
	
	public JSONErrorData increaseCount() {
		return new JSONErrorData(type, count + 1, date);
	}
	
	/**
	 * Keeps this record's type, sums both counts and takes the other record's date. Merging
	 * {type:3,count:2} with {type:3,count:5} gives count 7.
	 */
	public JSONErrorData increaseCountBy(JSONErrorData another) {
		return new JSONErrorData(type, count + another.count, another.date);
	}
	
	@Override
	public String toString() {
		return "JSON Error Data {type:" + type + ",count:" + count + ",date:" + date + "}";
	}
	
	public String getHumanReadable() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		String time = calendar.get(Calendar.HOUR_OF_DAY) +
				":" + calendar.get(Calendar.MINUTE) +
				" " + calendar.get(Calendar.DAY_OF_MONTH) +
				"." + (calendar.get(Calendar.MONTH) + 1) +
				"." + calendar.get(Calendar.YEAR);
		
		return "JSON Error #" + type + " * " + count + " @ " + time;
	}
	
	public static JSONErrorData valueOf(String s) {
		// Keeps only digits and commas, so "JSON Error Data {type:3,count:2,date:1000}" becomes
		// "3,2,1000". Fewer than three non-empty parts gives the -1 record.
		s = s.replaceAll("[^0-9\\,]", "");
		String[] ss = s.split(",");
		JSONErrorData result;
		if(ss.length < 3 ||
				ss[0].length() == 0 ||
				ss[1].length() == 0 ||
				ss[2].length() == 0) {
			result = new JSONErrorData(-1, -1, -1);
		} else {
			result = new JSONErrorData(Integer.parseInt(ss[0]),
							  		   Long.parseLong(ss[1]),
									   Long.parseLong(ss[2]));
		}
		
		return result;
	}
	
	public void store(Context context) {
		PhonePreferenceManager.putString(ERROR_DATA_PREFIX + Integer.toString(type), this.toString(), context);
	}
	
	/**
	 * Counts occurrences per type, so types [3,3,7] give {3:2, 7:1}. Every record gets the same
	 * current time, and the output order follows the HashMap's key set, not the input order.
	 */
	public static JSONErrorData[] getErrorDatas(List<JSONParserError> errors) {
		List<JSONErrorData> data = new ArrayList<JSONErrorData>();
		Map<Integer, Long> counts = new HashMap<Integer, Long>();
		for(JSONParserError e : errors) {
			int errorType = e.getErrorType();
			Long count;
			if(counts.containsKey(errorType)) {
				count = counts.get(errorType);
				count++;
			} else {
				count = 1L;
			}
			
			counts.put(errorType, count);
		}
		Set<Integer> types = counts.keySet();
		Integer[] t = new Integer[types.size()];
		types.toArray(t);
		long currentTime = System.currentTimeMillis();
		for(Integer type : t) {
			data.add(new JSONErrorData(type.intValue(), counts.get(type).longValue(), currentTime));
		}
		JSONErrorData[] result = new JSONErrorData[data.size()];
		data.toArray(result);
		
		return result;
	}
	
	public static void storeErrorData(Either<?, List<JSONParserError>> result, Context context) {
		List<JSONParserError> errors = new ArrayList<JSONParserError>();
		// When result holds no error list, an empty array is passed on to be stored.
		if(result.isB()) {
			errors.addAll(result.getB());
		}
		JSONErrorData[] data = JSONErrorData.getErrorDatas(errors);
		PhonePreferenceManager.storeErrorDatas(data, context);
	}
	
	public static void storeErrorData(List<JSONParserError> errors, Context context) {
		JSONErrorData[] data = JSONErrorData.getErrorDatas(errors);
		PhonePreferenceManager.storeErrorDatas(data, context);
	}
	
	public String getPreferencesKey() {
		return getPreferencesKey(this.type);
	}
	
	public static String getPreferencesKey(int type) {
		return JSONErrorData.ERROR_DATA_PREFIX + Integer.toString(type);
	}
}
