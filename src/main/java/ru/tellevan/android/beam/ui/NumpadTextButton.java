/*
 * TextButton whose XML text may contain "[[" and "]]" marks. The marks are removed; the text
 * before "[[" stays full size, and the rest is shrunk to half size and dimmed. Without a "[["
 * mark, the first two characters stay big. When nothing extends past the big part, the whole text
 * is made bold instead.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumpadTextButton extends TextButton{
	
	private static final float smallLettersScale = 0.5f;

	public NumpadTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		formatAndColorTextInTwoRows(attrs, context);
	}

	private void formatAndColorTextInTwoRows(AttributeSet attrs, Context context) {
		String resultText;
		// Only the literal attribute value is read; no string resource is resolved.
		String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		final String[] boldTextMark = {"[[", "]]"}; // the first mark tells where the big text ends
		final String dividerSymbol = " ";
		
		getTextColors();
		// The dim colour is the default text colour with alpha 100 out of 255.
		int subTextColorBase = getTextColors().getDefaultColor();
		int subTextColor = Color.argb(100,
									 Color.red(subTextColorBase),
									 Color.green(subTextColorBase),
									 Color.blue(subTextColorBase));
		
		// get positions of the marks
		int[] boldStartEnd = findSpecialSymbols(text, boldTextMark);
		
		// prepare text string without marks
		text = removeSpecialSymbols(text, boldTextMark);
		
		// Pads to at least two characters, so "1" becomes "1 ", which the default big length of 2
		// covers fully, making it bold.
		if(text.length() < 2)
			text = text + dividerSymbol;
		
		text = text.substring(0, 1) + text.substring(1);
		
		resultText = text;

        setText(resultText, TextView.BufferType.SPANNABLE);
        
        // format text
        Spannable str = (Spannable) getText();

        // Worked example: "1[[ABC]]" becomes "1ABC" with "[[" at 1, so "1" stays big and "ABC" is
        // shrunk and dimmed. Plain "1ABC" keeps "1A" big.
        setFatBigAndColored(str, (boldStartEnd[0] == -1) ? 2 : boldStartEnd[0], subTextColor);
	}
	
	/**
	 * Bold and the shrink/colour spans never apply together: one branch or the other runs.
	 */
	public static void setFatBigAndColored(Spannable str, final int textBigUntil, final int smallTextColor) {
		final int textLength = str.length();
		if(textLength > textBigUntil) { // shrink the text after the big part
			setTextScaleSpan(str, smallLettersScale, textBigUntil, textLength);
			setTextColorSpan(str, smallTextColor, textBigUntil, textLength);
		} else // the whole text is the big part, make it bold
			setBoldTextSpan(str, 0, textLength);
	}
	
   	public static void setTextScaleSpan(Spannable s, float scaleProportion, int from, int to) {
		final RelativeSizeSpan scaleSpan = new RelativeSizeSpan(scaleProportion);
		s.setSpan(scaleSpan, from, to,
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

    public static void setBoldTextSpan(Spannable s, int from, int to) {
        final StyleSpan normalText = new StyleSpan(Typeface.BOLD);
        s.setSpan(normalText, from, to,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

	public static void setTextColorSpan(Spannable s, int color, int from, int to) {
		final ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		s.setSpan(colorSpan, from, to,
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Finds the first occurrence of each mark in order, removing it before searching for the next;
	 * -1 marks an absent mark.
	 */
	public int[] findSpecialSymbols(String strFrom, String[] marks) {
		
		final int count = marks.length;
		final int[] indexes = new int[count];
		
		for(int i = 0; i < count; i++) {
			indexes[i] = strFrom.indexOf(marks[i]);
			if(indexes[i] != -1) { // remove bracket at index
				strFrom = strFrom.substring(0, indexes[i]) + strFrom.substring(indexes[i] + marks[i].length());
			}
		}
		
		return indexes;
		
	}
	
	/**
	 * Removes only the first occurrence of each mark, in array order.
	 */
	public static String removeSpecialSymbols(String strFrom, String[] marks) {
		
		String result = new String(strFrom);
		final int count = marks.length;
		int index;
		
		for(int i = 0; i < count; i++) {
			index = result.indexOf(marks[i]);
			if(index != -1) { // remove bracket at index
				result = result.substring(0, index) + result.substring(index + marks[i].length());
			}
		}
		
		return result;
	}

}
