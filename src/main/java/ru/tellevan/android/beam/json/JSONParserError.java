/*
 * Names the numeric codes of JSON parsing failures and wraps one code in an immutable object,
 * which JSONErrorData reads through getErrorType to count failures per type. Most codes come in
 * runs of three consecutive values per JSON field: an empty object, a missing field, then a null
 * field. A few stand-alone codes for non-numeric values and excess items sit among them.
 */
package ru.tellevan.android.beam.json;

public class JSONParserError {
	/**
	 * A JSONErrorData built from this code has type -1, the same value that makes
	 * JSONErrorData.isEmpty() report true.
	 */
	public static final int NO_RESPONSE = -1;
	/**
	 * These are the codes for the top-level result object. The per-field groups below keep the
	 * same empty, missing, null order.
	 */
	public static final int EMPTY_RESULT_JSONOBJECT = 0;
	public static final int MISSING_RESULT_FIELD = 1;
	public static final int NULL_RESULT_FIELD = 2;
	
	public static final int EMPTY_BALANCE_JSONOBJECT = 3;
	public static final int MISSING_BALANCE_FIELD = 4;
	public static final int NULL_BALANCE_FIELD = 5;
	
	public static final int EMPTY_CURRENCY_JSONOBJECT = 6;
	public static final int MISSING_CURRENCY_FIELD = 7;
	public static final int NULL_CURRENCY_FIELD = 8;
	
	public static final int EMPTY_PRICE_JSONOBJECT = 9;
	public static final int MISSING_PRICE_FIELD = 10;
	public static final int NULL_PRICE_FIELD = 11;
	
	/**
	 * Follow-me codes run from 12 through 25: a list group with an item limit, then one triple
	 * each for id, number and timeout, then the non-numeric codes.
	 */
	public static final int EMPTY_FOLLOWME_JSONARRAY_JSONOBJECT = 12;
	public static final int MISSING_FOLLOWME_JSONARRAY_FIELD = 13;
	public static final int NULL_FOLLOWME_JSONARRAY_FIELD = 14;
	public static final int TOO_MANY_FOLLOWME_ITEMS = 15;
	
	public static final int EMPTY_FOLLOWME_ID_JSONOBJECT = 16;
	public static final int MISSING_FOLLOWME_ID_FIELD = 17;
	public static final int NULL_FOLLOWME_ID_FIELD = 18;
	
	public static final int EMPTY_FOLLOWME_NUMBER_JSONOBJECT = 19;
	public static final int MISSING_FOLLOWME_NUMBER_FIELD = 20;
	public static final int NULL_FOLLOWME_NUMBER_FIELD = 21;
	
	public static final int EMPTY_FOLLOWME_TIMEOUT_JSONOBJECT = 22;
	public static final int MISSING_FOLLOWME_TIMEOUT_FIELD = 23;
	public static final int NULL_FOLLOWME_TIMEOUT_FIELD = 24;
	public static final int NAN_FOLLOWME_ID = 25;
	public static final int NAN_FOLLOWME_TIMEOUT = 25;
	
	/**
	 * Pool codes span 26 to 45: the list group and item limit, the non-numeric and
	 * start-versus-end codes, then one triple each for id, start, end and region.
	 */
	public static final int EMPTY_POOLS_JSONOBJECT = 26;
	public static final int MISSING_POOLS_FIELD = 27;
	public static final int NULL_POOLS_FIELD = 28;
	public static final int TOO_MANY_POOL_ITEMS = 29;
	
	public static final int NAN_POOL_ID = 30;
	public static final int NAN_POOL_START = 31;
	public static final int NAN_POOL_END = 32;
	public static final int POOL_START_BIGGER_THAN_END = 33;
	
	public static final int EMPTY_POOL_ID_JSONOBJECT = 34;
	public static final int MISSING_POOL_ID_FIELD = 35;
	public static final int NULL_POOL_ID_FIELD = 36;
	
	public static final int EMPTY_POOL_START_JSONOBJECT = 37;
	public static final int MISSING_POOL_START_FIELD = 38;
	public static final int NULL_POOL_START_FIELD = 39;
	
	public static final int EMPTY_POOL_END_JSONOBJECT = 40;
	public static final int MISSING_POOL_END_FIELD = 41;
	public static final int NULL_POOL_END_FIELD = 42;
	
	public static final int EMPTY_POOL_REGION_JSONOBJECT = 43;
	public static final int MISSING_POOL_REGION_FIELD = 44;
	public static final int NULL_POOL_REGION_FIELD = 45;
	
	/**
	 * Registration codes 46 to 54 cover the error count, the error description and the phone
	 * number, and the confirmation code follows at 55 to 57.
	 */
	public static final int EMPTY_REGISTRATION_ERROR_COUNT_JSONOBJECT = 46;
	public static final int MISSING_REGISTRATION_ERROR_COUNT_FIELD = 47;
	public static final int NULL_REGISTRATION_ERROR_COUNT_FIELD = 48;
	
	public static final int EMPTY_REGISTRATION_ERROR_DESCRIPTION_JSONOBJECT = 49;
	public static final int MISSING_REGISTRATION_ERROR_DESCRIPTION_FIELD = 50;
	public static final int NULL_REGISTRATION_ERROR_DESCRIPTION_FIELD = 51;
	
	public static final int EMPTY_REGISTRATION_PHONE_NUMBER_JSONOBJECT = 52;
	public static final int MISSING_REGISTRATION_PHONE_NUMBER_FIELD = 53;
	public static final int NULL_REGISTRATION_PHONE_NUMBER_FIELD = 54;
	
	public static final int EMPTY_CONFIRMATION_CODE_JSONOBJECT = 55;
	public static final int MISSING_CONFIRMATION_CODE_FIELD = 56;
	public static final int NULL_CONFIRMATION_CODE_FIELD = 57;
	
	public static final int EMPTY_V2M_MESSAGE_ID_JSONOBJECT = 58;
	public static final int MISSING_V2M_MESSAGE_ID_FIELD = 59;
	public static final int NULL_V2M_MESSAGE_ID_FIELD = 60;
	
	public static final int EMPTY_V2M_MESSAGE_CALLER_JSONOBJECT = 61;
	public static final int MISSING_V2M_MESSAGE_CALLER_FIELD = 62;
	public static final int NULL_V2M_MESSAGE_CALLER_FIELD = 63;
	
	public static final int EMPTY_V2M_MESSAGE_DATE_JSONOBJECT = 64;
	public static final int MISSING_V2M_MESSAGE_DATE_FIELD = 65;
	public static final int NULL_V2M_MESSAGE_DATE_FIELD = 66;
	
	/**
	 * After the three V2M message triples from 58 come an item limit and a non-numeric date code.
	 */
	public static final int TOO_MANY_V2M_MESSAGES = 67;
	public static final int NAN_V2M_MESSAGE_DATE_JSONOBJECT = 68;
	
	public static final int EMPTY_V2M_DELETE_RESULT_JSONOBJECT = 69;
	public static final int MISSING_V2M_DELETE_RESULT_FIELD = 70;
	public static final int NULL_V2M_DELETE_RESULT_FIELD = 71;
	/**
	 * Codes 69 to 72 cover the delete reply, and 73 to 75 cover the pool hash, the highest code.
	 */
	public static final int NO_CONNECTION_DURING_V2M_DELETE_REQUEST = 72;
	
	public static final int EMPTY_POOL_HASH_JSONOBJECT = 73;
	public static final int MISSING_POOL_HASH_FIELD = 74;
	public static final int NULL_POOL_HASH_FIELD = 75;
	
	/**
	 * This is one past the highest code, 75, so an array of this size indexed by type covers every
	 * code from 0 upward. NO_RESPONSE, at -1, falls outside it.
	 */
	public static final int TOTAL_ERROR_TYPES = 76;
	
	/**
	 * This is the only instance state. It is not checked against the constants, so any int is
	 * accepted.
	 */
	private final int type;
	
	public JSONParserError(int type) {
		this.type = type;
	}
	
	public int getErrorType() {
		return type;
	}
}
