package ru.tellevan.android.beam.fragments.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Static helpers for colors and text spans.
 */
public class SettingsUtils {

	/**
	 *  Sets the alpha component of {@code color} to be {@code alpha}.
	 * */
	public static int setColorAlpha(int color, int alpha) {
		// The color is rebuilt from its hue, saturation and value, so the alpha in the original
		// color is ignored and replaced by the argument.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * Sets span to change text size.
	 * */
	public static void setTextScaleSpan(Spannable s, float scale, int start, int end) {
		RelativeSizeSpan durationSpan = new RelativeSizeSpan(scale);
		// With EXCLUSIVE_EXCLUSIVE, text inserted exactly at start or end is not covered by the
		// span. Both indexes must lie within s.
		s.setSpan(durationSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Sets span to make text bold.
	 * */
	public static void setBoldTextSpan(Spannable s, boolean bold, int start, int end) {
		StyleSpan styleSpan = null;
		if (bold) {
			styleSpan = new StyleSpan(Typeface.BOLD);
		} else {
			styleSpan = new StyleSpan(Typeface.NORMAL);
		}
		s.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Sets span to change text color.
	 * */
	public static void setTextColorSpan(Spannable s, int color, int start, int end) {
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
