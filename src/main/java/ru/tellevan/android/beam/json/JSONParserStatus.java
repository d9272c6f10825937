/*
 * Records which kinds of JSON parsing failure happened and when, and renders that record as
 * display text or as a comma-separated string that the String constructor parses back. Each
 * *Happened method sets its flag and stamps date with the current time, so a date of 0 means
 * nothing was recorded. The five Boolean flags travel through getErrors in a fixed order that both
 * getStringRepresentation and the parsing constructor rely on. The missing-field names appear in
 * the text but are not serialized.
 */
package ru.tellevan.android.beam.json;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.tellevan.android.beam.library.R;

public class JSONParserStatus {
	private long date = 0L;
	private List<String> missingFields = new ArrayList<String>();
	private Boolean missingResultFieldError = false;
	private Boolean emptyArrayItemError = false;
	private Boolean incorrectItemValueError = false;
	private Boolean jsonObjectIsNullError = false;
	private Boolean tooManyItemsError = false;
	
	public JSONParserStatus() {;}
	
	/**
	 * Reads the form "date,f0,...,f4", so "1500,1,0,0,0,0" sets only missingResultFieldError.
	 * Missing trailing flags stay false and extra ones are ignored. Any number other than 1 counts
	 * as false, and a non-numeric part throws NumberFormatException.
	 */
	public JSONParserStatus(String parserStatusString) {
		String[] parts = parserStatusString.split(",");
		date = Long.parseLong(parts[0]);
		Boolean[] errors = getErrors();
		int n = Math.min(errors.length, parts.length - 1);
		for(int i = 0; i < n; i++) {
			errors[i] = Integer.parseInt(parts[i + 1]) == 1;
		}
		// getErrors() returns a copy, so the parsed flags are written back to the fields
		missingResultFieldError = errors[0];
		emptyArrayItemError = errors[1];
		incorrectItemValueError = errors[2];
		jsonObjectIsNullError = errors[3];
		tooManyItemsError = errors[4];
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, and stamps date even when the list is
	 * empty.
	 */
	public void missingFieldsErrorHappened(List<String> missingFields) {
		this.missingFields = missingFields;
		date = System.currentTimeMillis();
	}
	
	public void missingResultFieldErrorHappened() {
		missingResultFieldError = true;
		date = System.currentTimeMillis();
	}
	
	public void emptyArrayItemErrorHappened() {
		emptyArrayItemError = true;
		date = System.currentTimeMillis();
	}
	
	public void incorrectItemValueErrorHappened() {
		incorrectItemValueError = true;
		date = System.currentTimeMillis();
	}
	
	public void jsonObjectIsNullErrorHappened() {
		jsonObjectIsNullError = true;
		date = System.currentTimeMillis();
	}
	
	public void tooManyItemsErrorHappened() {
		tooManyItemsError = true;
		date = System.currentTimeMillis();
	}
	
	public boolean errorsHappened() {
		return date != 0L;
	}
	
	/**
	 * Returns "" when nothing was recorded. Missing fields are joined as "a, b. ", and each set
	 * flag adds its localized text plus a space. The time is appended only if some text was
	 * produced.
	 */
	public String getHumanReadableErrorsDescription(Context context) {
		String result = "";
		if(date != 0L) {
			int fieldCount = missingFields.size();
			if(fieldCount > 0) {
				result += context.getString(R.string.json_missing_fields_error_prefix);
				for(int i = 0; i < fieldCount; i++) {
					result += missingFields.get(i) + ((i == fieldCount - 1)
													  ? (". ")
													  : (", "));
				}
			}
			if(missingResultFieldError) {
				result += context.getString(R.string.json_missing_result_field_error_prefix) + " ";
			}
			if(emptyArrayItemError) {
				result += context.getString(R.string.json_empty_array_item_error_prefix) + " ";
			}
			if(incorrectItemValueError) {
				result += context.getString(R.string.json_incorrect_item_value_error) + " ";
			}
			if(jsonObjectIsNullError) {
				result += context.getString(R.string.json_object_is_null_error) + " ";
			}
			if(tooManyItemsError) {
				result += context.getString(R.string.json_too_many_items_error) + " ";
			}
			
			if(result.length() > 0) {
				result += dateFromTime(date);
			}
		}
		
		return result;
	}
	
	public String getStringRepresentation() {
		String result = "";
		result += date + ",";
		Boolean[] errors = getErrors();
		int l = errors.length;
		for(int i = 0; i < l; i++) {
			result += (errors[i].booleanValue()
					   ? ("1")
					   : ("0")) + ((i == l - 1)
								   ? ("")
								   : (","));
		}
		
		return result;
	}
	
	/**
	 * Index order here defines the serialized flag positions. A new flag must go at the end and be
	 * written back in the parsing constructor, or older strings will map to the wrong fields.
	 */
	private Boolean[] getErrors() {
		Boolean[] result = {missingResultFieldError,
							emptyArrayItemError,
							incorrectItemValueError,
							jsonObjectIsNullError,
							tooManyItemsError};
		
		return result;
	}
	
	/**
	 * Minutes are not zero-padded, so 9:05 renders as "9:5".
	 */
	private String dateFromTime(long time) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(time);
		return cl.get(Calendar.HOUR_OF_DAY) + ":" +
			   cl.get(Calendar.MINUTE) + " " +
			   cl.get(Calendar.DAY_OF_MONTH) + "." +
			   (cl.get(Calendar.MONTH) + 1) + "." +
			   cl.get(Calendar.YEAR);
	}
}
