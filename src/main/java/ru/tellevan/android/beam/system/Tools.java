/*
 * Reads string and drawable values from XML view attributes in either the Android namespace or the
 * app's own namespace. A value written as @ followed by a numeric resource id is resolved through
 * the context's resources. Also strips HTML tags from text.
 */
package ru.tellevan.android.beam.system;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class Tools {
	public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	public static final String MTTALK_NAMESPACE = "http://schemas.android.com/apk/res/ru.tellevan.android.beam";

	/**
	 * converts string attribute value like @12345 to real resource string
	 * value
	 */

	public static String getStringAttributeValue(Context context,
			AttributeSet attrs, String attr) {
		String text = attrs.getAttributeValue(ANDROID_NAMESPACE,
				attr);
		return convertRef(context, text);
	}
	
	/**
	 * true reads the app namespace; false falls back to the Android-namespace overload, so both
	 * paths resolve references the same way.
	 */
	public static String getStringAttributeValue(Context context,
			AttributeSet attrs, String attr, boolean myNamespace) {
		String text;
		if (myNamespace) {
			text = attrs.getAttributeValue(MTTALK_NAMESPACE,
					attr);
			text = convertRef(context, text);
		} else {
			text = getStringAttributeValue(context, attrs, attr);
		}
		return text;
	}
	
	public static Drawable getDrawableAttributeValue(Context context,
			AttributeSet attrs, String attr, boolean myNamespace) {
		return convertRefDrawable(context, attrs.getAttributeValue(
				myNamespace ? MTTALK_NAMESPACE : ANDROID_NAMESPACE, attr));
	}	
	
	private static String convertRef(Context context, String text) {
		int hid;
		if ((text == null) || (text.equals(""))) {
			text = "";
		} else if ((text != null) && (text.startsWith("@"))) {
			hid = new Integer(text.substring(1));
			text = context.getResources().getString(hid);
		}
		return text;
	}

	/**
	 * Unlike convertRef, plain text that does not start with @ gives null, as do null and empty
	 * values.
	 */
	private static Drawable convertRefDrawable(Context context, String text) {
		Drawable drawable = null;
		int hid;
		if ((text == null) || (text.equals(""))) {
			drawable = null;
		} else if ((text != null) && (text.startsWith("@"))) {
			hid = new Integer(text.substring(1));
			drawable = context.getResources().getDrawable(hid);
		}
		return drawable;
	}
	
	/**
	 * удаление html тэгов
	 * @param txt входная строка
	 * @return строка без тэгов
	 */
	public static String clearHTML(String txt) {
		// The reluctant .*? stops at the first >, so "<b>Hi</b>" becomes "Hi". Because . does not
		// match line breaks, a tag split across lines stays in the text.
		String res = txt.replaceAll("<.*?>", "");
		return res;
	}

}
