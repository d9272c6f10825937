/*
 * Phone-number normalising and parsing helpers, mostly static, plus a mutable instance holding one
 * cleaned number string. uniform reduces a number to digits with an optional leading plus and
 * rewrites the local prefixes 8, 810 and 88314 into plus form. newUniform first decodes
 * percent-escaped plus, comma and hash. It leaves codes starting with *, # or a comma as they are
 * and rewrites other prefixes through BEGINNING_REPLACE. Prefix shift, zone digit, area and
 * country-code parts are all cut at fixed offsets from the prefix shift.
 */
package ru.tellevan.android.beam;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class TelephoneNumber  {
	public final static String PLUS_CODE = "%2B"; 
	public final static String PLUS_CODE_LC = "%2b"; 
	public final static String COMMA_CODE = "%2C";
	public final static String COMMA_CODE_LC = "%2c";
	public final static String HATCH_CODE = "%23";
	public final static String MTT_FREE_PREFIX = "+88314";
	public final static String MTT_FREE_PREFIX_NO_PLUS = "88314";
	public final static String MTT_FREE_PREFIX_NO_PLUS_WITH_ZERO = "883140";
	
	/**
	 * Percent-escape to character, applied by replaceCodes in both letter cases.
	 */
	private static final Map<String, String> CODE_REPLACE;
	/**
	 * Leading-prefix rewrites applied by correctBeginning before symbols are stripped.
	 */
	private static final Map<String, String> BEGINNING_REPLACE;
	
	static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put(TelephoneNumber.PLUS_CODE, "+");
        aMap.put(TelephoneNumber.PLUS_CODE_LC, "+");
        aMap.put(TelephoneNumber.COMMA_CODE, ",");
        aMap.put(TelephoneNumber.COMMA_CODE_LC, ",");
        aMap.put(TelephoneNumber.HATCH_CODE, "#");
        CODE_REPLACE = aMap;
        
        Map<String, String> bMap = new HashMap<String, String>();
        bMap.put("00", "+");
        bMap.put("810", "+");
        bMap.put(TelephoneNumber.MTT_FREE_PREFIX_NO_PLUS_WITH_ZERO, "+883140");
        bMap.put("8", "+7");
        BEGINNING_REPLACE = bMap;
    }
	
	String number;
	
	TelephoneNumber() {
		 number = "";
	}
	
	public TelephoneNumber(String tnumber) {
		number = cleanUp(tnumber);
	}
	
	/**
	 * Copies the other number without cleaning it again; null gives an empty number.
	 */
	TelephoneNumber(TelephoneNumber n) {
		number = n!=null ? n.getNumberString() : "";
	}
	
	/**
	 * Cleans the whole joined string again, so "+7" plus "(9)" becomes "+79".
	 */
	public void addSymbols(String n) {
		number = cleanUp(number+n);
	}
	
	public static boolean areaCodesAreDifferent(TelephoneNumber n1,TelephoneNumber n2) {
		return !getAreaCode(n1).equals(getAreaCode(n2));
	}
	
	/**
	 * Takes up to four characters after the first digit, also skipping a leading non-digit.
	 * "+79121234567" has shift 1, from 2 and to 6, giving "9121". "89121234567" gives "9121" as
	 * well. Strings of one character give "".
	 */
	public static String getAreaCode(TelephoneNumber n) {
		int shift = 0; // todo - end this dumb guesses with smth
		String s = n.getNumberString();
		if(s.length()>1) {
			if(!Character.isDigit(s.charAt(0))) shift = 1;
		}
		String area;
		int from = 1 + shift;
		int to = 1 + 4 + shift;
		int l = s.length();
		if(l>from) {
			if(l>to) {
				l = to;
			}
			area = s.substring(from, l);
		} else {
			area = "";
		}
		return area;
	}
	
	/**
	 * A leading * or # is kept untouched and untrimmed. Otherwise the regex keeps digits, commas
	 * and also '^', since a caret that is not first in a class is literal. The leading plus is
	 * restored. Example: " +7 (912) 1,2" becomes "+79121,2". Null or blank input gives "".
	 */
	public static String cleanUp(String tnumber) {
		String result;
		if (tnumber == null || tnumber.trim().length() == 0) {
			result = "";
		} else if ((tnumber.charAt(0) == '*') || tnumber.charAt(0) == '#') {
			result = tnumber;
		}
		else {
			String snumb = tnumber.trim();
			Boolean plusAtTheStart = snumb.charAt(0) == '+';
			result = (plusAtTheStart ? "+" : "") + snumb.replaceAll("[^0-9^,]", "");
		}
		return result;
	}
	
	public static String rejectPlus(String unumber) {
		String res=unumber;
		if(unumber.startsWith("+")){
			res= unumber.substring(1);
		}
		return res;
	}
	
	/**
	 * Traces: "8 912 123" → "8912123" → "+7912123". "810 44 20" → "+4420". "883140…" → "+883140…".
	 * "44…" → "+44…". A leading * returns unchanged, but a leading # is stripped like any other
	 * symbol. Whitespace-only input ends as "".
	 */
	public static String uniform(String tnumber) {
		if (tnumber == null || tnumber.length() == 0 ) {
			tnumber = "";
		} else if (tnumber.charAt(0) != '*') {
			String snumb = tnumber.trim();
			Boolean plusAtTheStart = snumb.length() > 0 && snumb.charAt(0) == '+';
			snumb = (plusAtTheStart ? "+" : "") + snumb.replaceAll("[^0-9]", "");
			if(snumb.length() > 0) if(!snumb.startsWith(MTT_FREE_PREFIX)){
				if(snumb.startsWith("8")) {		
					if(snumb.startsWith(MTT_FREE_PREFIX_NO_PLUS)) { 
						snumb = "+" + snumb;
					} else {
						if(snumb.startsWith("810")) {
							snumb = "+" + snumb.substring(3);
						} else {
							snumb = "+7" + snumb.substring(1);
						}
					}
				} else {
					if(!snumb.startsWith("+")) snumb = "+" + snumb;
				}
			}
			
			tnumber = snumb;
			
		} 
		return tnumber;
	}
	
	/**
	 * Reads the encoded scheme part so escapes such as %2B survive for replaceCodes. "tel:%2B7912"
	 * yields "+7912".
	 */
	public static String newUniformFromUri(Uri uri) {
		String schemePart = uri==null ? "" : uri.getEncodedSchemeSpecificPart();
		return schemePart.length()==0 ? "" : newUniform(schemePart);
	}
	
	/**
	 * Trace: "00 44 (20)" becomes "+ 44 (20)" after correctBeginning and then "+4420". "8 (912)"
	 * becomes "+7 (912)" and then "+7912". The prefix rewrite runs before stripping, so "(8)912"
	 * is not rewritten. Strings starting with *, # or a comma come back only percent-decoded.
	 */
	public static String newUniform(String number) {
		String result;
		if(number==null){
			result = "";
		} else {
			String trimmed = number.trim();
			String decodedNumber = replaceCodes(trimmed);
			if (isSimplePhone(decodedNumber)) {
				String corrected = correctBeginning(decodedNumber);
				String withoutSymbols = corrected.replaceAll("[^0-9+,]", "");
				result = ensurePlus(withoutSymbols);
			} else {
				result = decodedNumber;
			}
		}
		return result;
	}
	
	private static String ensurePlus(String number) {
		if(number.length()==0) {
			number = "";
		} else if (number.charAt(0)!='+'){
			number = "+" + number;
		}
		return number;
	}
	
	/**
	 * Each code found in the input is replaced everywhere in the running result. Example:
	 * "%2B7%2C1" gives "+7,1".
	 */
	private static String replaceCodes(String number) {
		String result = new String(number);
		for(String code:CODE_REPLACE.keySet()) {
			if(number.contains(code)) {
				result = result.replace(code, CODE_REPLACE.get(code));
			}
		}
		return result;
	}
	
	/**
	 * Applies only the first matching key and then stops.
	 */
	private static String correctBeginning(String number) {
		String result = number;
		for(String beginning:BEGINNING_REPLACE.keySet()) {
			if(number.startsWith(beginning)) {
				result = BEGINNING_REPLACE.get(beginning) + number.substring(beginning.length());
				break;
			}
		}
		return result;
	}
	
	final static char[] PHONE_CODE_SYMBOLS = {'*','#',','};
	/**
	 * Null or empty counts as simple; only a first character of *, # or comma makes it false.
	 */
	public static boolean isSimplePhone(String phone) {
		boolean result = true;
		if(phone!=null && phone.length() > 0) {
			int l = PHONE_CODE_SYMBOLS.length;
			char firstChar = phone.charAt(0);
			for(int i=0;i<l;i++) {
				if( firstChar == PHONE_CODE_SYMBOLS[i]) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Example: "8912" → uniform "+7912" → "7912".
	 */
	public static String uniformNoPlus(String phone) {
		String uniform = uniform(phone);
		if(uniform.startsWith("+")) uniform = uniform.substring(1);
		return uniform;
	}
	
	public boolean zeroLength() {
		return number.length()==0;
	}
	
	public boolean startsWith(String s) {
		return number.startsWith(s);
	}
	
	public int length() {
		return number.length();
	}
	
	public String getNumberString() {
		return number;
	}
	
	public static String getNumberString(TelephoneNumber n) {
		return n.getNumberString();
	}
	
	public String getWithBracesFormatted() {
		return getWithBracesFormatted(this);
	}
	
	/**
	 * "+79121234567" becomes "+7(912)1234567": two characters, the next three in parentheses, then
	 * the rest. Numbers shorter than 5 or starting with * are returned unchanged.
	 */
	public static String getWithBracesFormatted(TelephoneNumber n) {
		String number = n.getNumberString();
		String formatted = "";
		int l = number.length();
		if(l>=5 && number.charAt(0)!='*'){
			formatted +=number.substring(0,2) + "(" + number.substring(2, 5)  + ")" + (l>5 ? number.substring(5,l) : "");
		} else {
			formatted = number;
		}
		return formatted;
	}
	
	public static String removeBraces(String s) {
		return s.replaceAll("[()]", "");
	}
	
	public int getZone(int prefixShift) {
		return getZone(number,prefixShift);
	}
	
	/**
	 * Returns the single digit at prefixShift, or -1 when the number is too short. parseInt throws
	 * NumberFormatException if that character is not a digit.
	 */
	public static int getZone(String number,int prefixShift) {
		int l = number.length();
		return l>prefixShift ? Integer.parseInt(number.substring(prefixShift,prefixShift+1)) : -1;
	}
	
	public String getCountryCode(){
		return CountryCode.getCountryCode(uniform(number));
	}
	
	public String getArea(int prefixShift) { 
		return TelephoneNumber.getArea(number,prefixShift);	
	}
	
	/**
	 * Up to three characters after the zone digit, or null when nothing follows it. "+79121234567"
	 * with shift 1 spans 2 to 5 and gives "912".
	 */
	public static String getArea(String number,int prefixShift) {
		String s;
		int l = number.length();
		int start = prefixShift + 1;
		int end = start + 3;
		if(l>start) {
			if(l >= end) l = end;
			s = number.substring(start,l); 
		} else {
			s = null;
		}
		return s;
	}
	
	/**
	 * Example: "+79121" (shift 1) and "0079121" (shift 2) both have zone 7 and area "912", so the
	 * result is true. An empty number on either side gives false.
	 */
	public static Boolean sameCountryCodes(TelephoneNumber a,TelephoneNumber b) {
		Boolean sameCodes;
		if(a.getNumberString().length()!=0 && b.getNumberString().length()!=0) {
			int prefixShiftA = TelephoneNumber.getPrefixShift(a);
			int prefixShiftB = TelephoneNumber.getPrefixShift(b);
			String areaA = a.getArea(prefixShiftA);
			String areaB = b.getArea(prefixShiftB);
			sameCodes = a.getZone(prefixShiftA) == b.getZone(prefixShiftB) && (areaA == null ? areaB == null : areaA.equals(areaB));
		} else {
			sameCodes = false;
		}
		return sameCodes;
	}
	
	public static int getPrefixShift(TelephoneNumber n) {		
		return getPrefixShift(n.getNumberString());
	}
	
	public Boolean isSecretCode() {
		return number.length()==0 ? false : number.charAt(0) == '*';
	}
	
	/**
	 * Counts the characters before the zone digit. "+88314…" gives 5 and "88314…" gives 4, which
	 * in both cases points at the last digit of that prefix.
	 */
	public static int getPrefixShift(String number) {
		int prefixShift = 0;
		if(number.startsWith("+")){
			if(number.startsWith(MTT_FREE_PREFIX)) {
				prefixShift = MTT_FREE_PREFIX.length()-1;
			} else {
				prefixShift = 1;
			}
		} else if(number.startsWith("00")) {
			prefixShift = 2;
		} else if (number.startsWith("810")) {
			prefixShift = 3;
		} else if (number.startsWith(MTT_FREE_PREFIX_NO_PLUS)) {
			prefixShift = MTT_FREE_PREFIX_NO_PLUS.length()-1;
		}
		return prefixShift;
	}
	
	
	/**
	 * Requires at least two characters and a first character other than *, # or a comma.
	 */
	public static boolean numberIsFormattable(String number) {
		// todo - make this method more adaptive
		boolean formattable = false;
		if (number!=null && number.length() > 1) {
			char firstChar = number.charAt(0);
			formattable = (firstChar == '*' || firstChar == '#' || firstChar == ',') ? false : true;
		}
		return formattable;
	}
	
	public static Boolean countryCodesAreTheSame(TelephoneNumber a,TelephoneNumber b) {
		String codeA = getCountryCodePart(a.getNumberString(),getPrefixShift(a));
		String codeB = getCountryCodePart(b.getNumberString(),getPrefixShift(b));
		return codeA.equals(codeB);
	}
	
	/**
	 * Up to four characters from prefixShift; "+79121" with shift 1 gives "7912". substring throws
	 * if prefixShift exceeds the length.
	 */
	public static String getCountryCodePart(String s,int prefixShift) {
		int l = s.length();
		String codePart = s.substring( prefixShift, prefixShift + 4 < l ? prefixShift + 4 : l);
		return codePart;	
	}
	
	/**
	 * True when every character of that part is a digit; an empty part also passes.
	 */
	public static Boolean countryCodeIsNumber(String s,int prefixShift) {
		String codePart = getCountryCodePart(s,prefixShift);
		String codePartFiltered = new String(codePart).replaceAll("[^0-9]", "");
		return codePart.length()==codePartFiltered.length() ? true : false;
	}
	
	public static Boolean substringContainsString(String s,String symbol,int start, int end) {
		return s.substring(start, end).contains(symbol);
	}
	
	public static String getCountryCode(String s) {
		return CountryCode.getCountryCode(uniform(s));
	}
	
	/**
	 * Checks the keys from span*spanOrder up to that value plus spanOrder-1. Span 3 with order 10
	 * checks 30 through 39.
	 */
	public static Boolean spanHasNoValues(Map<Integer,String> codes,int span,int spanOrder) {
		Boolean result;
        int base = span*spanOrder;
        for(int i=0;i<spanOrder;i++) {
        	if(codes.containsKey( base + i )){
        		result = false;
        		return result;
        	}
        }
        result = true;
		return result;
	}

	/**
	 * Only digits, dash, plus, parentheses and spaces are allowed. "+7 (912) 12-34" is true; empty
	 * or null is false.
	 */
	public static boolean isNumber(String tested) {
		boolean result;
    	if(tested!=null){
    		int l = tested.length();
    		if(l > 0) {
    			String filtered = tested.replaceAll("[^0-9\\-+() ]", "");
    			result = (filtered.length() == l ? true : false);
    		} else {
        		result = false;
        	}
    	} else {
    		result = false;
    	}
		return result;
	}
	
	/**
	 * Fast check for number.
	 * For number next conditions are required:<br>
	 * <li>{@link String} is not null and not empty</li>
	 * <li>First char is '+' or digit</li>
	 * <li>No char is a letter</li>
	 */
	public static boolean isNumberFast(String tested) {
		// Unlike isNumber, symbols such as * or # after the first character still pass; only
		// letters fail.
		boolean result;
    	if (tested != null && tested.length() > 0) {
    		char first = tested.charAt(0);
    		if (first == '+' || Character.isDigit(first)) {
    			int i;
				for (i = 0; i < tested.length(); ++i) {
					if (Character.isLetter(tested.charAt(i))) {
						break;
					}
				}
				result = i >= tested.length();
    		} else {
        		result = false;
        	}
    	} else {
    		result = false;
    	}
		return result;
	} 
	
	/**
	 * Blank input gives null for both halves. Otherwise the rest is the uniform number after the
	 * plus-prefixed country code, so that code must be a prefix of the uniform number or substring
	 * throws.
	 */
	public static Tuple<String, String> getCountryCodeAndNumber(String number) {
		number = uniform(number);
		String countryCode;
		String restNumber;
		if (number != null && number.trim().length() > 0) {
			countryCode = "+" + CountryCode.getCountryNumberCode(number);
			restNumber = number.substring(countryCode.length());
		} else {
			countryCode = null;
			restNumber = null;
		}
		return new Tuple<String, String>(countryCode, restNumber);
	}
	
}
