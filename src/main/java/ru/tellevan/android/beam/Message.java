package ru.tellevan.android.beam;

/**
 * 	Simple object to parse and subsequently get information from 
 *  a stringified message
 *
 */
public class Message {
	// Possible keys in the message
	/* 1. Message content */
	private final static String TEXT_KEY = "message";
	/* 2. Message date */
	private final static String DATE_KEY = "time"; /* seconds from jan,1 1970 */
	
	//Parameters...
	private final String messageText;
	/**
	 * Milliseconds since the epoch; 0 when the "time" field is missing, blank or not a number.
	 */
	private final long messageDate;
	
	//Construct an object from the checked parameters
	Message(final String message) {
		// null when the message has no "message" field.
		messageText = getItemContent(message, TEXT_KEY);
		messageDate = getDateFromMessage(message);
	}
	
	// Returns date taken from the stringified message
	private long getDateFromMessage(final String message){
		final String messageDateString = getItemContent(message, DATE_KEY);
		long result = 0;
		if(null != messageDateString && 0 < messageDateString.trim().length()) {
			try {
				// Seconds are converted to millis, e.g. "1500" gives 1500000.
				result = Long.parseLong(messageDateString) * 1000; // in millis..
			} catch (NumberFormatException e) {
				result = 0;
			}
		}
		return result;
	}
	
	//Return content substring from stringified composite object
	private String getItemContent(final String message, final String key) {
    	// Expects "key<separator>value;". A key counts only at the start or right after a ';', so
    	// a key word inside another value is skipped. For example, "message:hi;time:1500;" yields
    	// "hi" and "1500".
    	int i = (";" + message).indexOf(";" + key);
    	String result = null;
    	int l = message.length();
    	if(i != -1 ) {
    		int start = i + key.length() + 1; /* +1 skips the separator after the key */
    		int end = message.indexOf(";", start); 
    		// Returns null when no ';' follows the value.
    		if(end != -1 && start < l && end < l) 
        		result = message.substring(start, end);
    	}
    	return result;
	}
	
	public String getText(){
		return messageText;
	}
	
	public long getDate(){
		return messageDate;
	}

}
