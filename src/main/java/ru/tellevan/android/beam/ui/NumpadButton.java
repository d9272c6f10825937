/*
 * Button that shows its android:text followed by a styled subtext, either on a second line or
 * after a space. The subtext is half size and drawn in its own colour, and bold is applied to
 * either part according to attributes. All formatting happens once, in the constructors, using
 * spans on the button's own text. Each click logs the original text.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class NumpadButton extends Button{
	
	private static final float smallLettersScale = 0.5f;

	public NumpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		formatAndColorTextInTwoRows(attrs, context);
	}

	public NumpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		formatAndColorTextInTwoRows(attrs, context);
	}

	private void formatAndColorTextInTwoRows(AttributeSet attrs, Context context) {
		String resultText;
		// get text
		int textResource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		final String text;
		if(textResource == -1)
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		else
			text = context.getString(textResource);
		
		// get attr
		TypedArray a = context.getTheme()
							  .obtainStyledAttributes(attrs, R.styleable.NumpadButton, 0, 0);
        boolean boldText, boldSubText, singleLine;
        String subText;
        int subTextColor;
		try {
            // Positional indexes into the NumpadButton styleable; they must match the order of its
            // attributes.
            boldText = a.getBoolean(2, false);
            boldSubText = a.getBoolean(3, false);
            singleLine = a.getBoolean(4, false);
            subText = a.getString(0);
            subTextColor = a.getColor(1, Color.BLUE);
            // A missing or empty subtext becomes a single space, so resultText is always longer
            // than text. For example, "5" becomes "5\n ".
            if(subText == null || subText.length() == 0) subText = " ";
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
		
		final String dividerSymbol = singleLine ? " " : "\n";
		
		// compose text
		resultText = text +
		        (subText != null ? dividerSymbol + subText: "") ;

        // The SPANNABLE buffer type is what lets getText() be cast to Spannable below.
        setText(resultText, TextView.BufferType.SPANNABLE);
        
        // color and format text
        Spannable str = (Spannable) getText();
        final int textLength = text.length();
        final int resultTextLength = resultText.length();
        // The main text covers [0, textLength) and the divider plus subtext cover [textLength,
        // resultTextLength). For "2" with subtext "ABC", these are 0–1 and 1–5.
        if(boldText && boldSubText) {
        		// make all text bold
        		setBoldTextSpan(str, 0, resultTextLength);
        } else if(boldText) {
        		// make only text bold
        		setBoldTextSpan(str, 0, textLength);
        } else if(boldSubText && resultTextLength > textLength) {
        		// make only subtext bold
        		setBoldTextSpan(str, textLength, resultTextLength);       
        }
        if(resultTextLength > textLength) {
        		setTextScaleSpan(str, smallLettersScale, textLength, resultTextLength);
        		setTextColorSpan(str, subTextColor, textLength, resultTextLength);
        }
        
        // log button presses
        final String textValue = text;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("CRI", "button pressed:" + textValue);
			}
		});
	}
	
   	/**
   	 * EXCLUSIVE_EXCLUSIVE spans do not grow when text is inserted at either edge.
   	 */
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

}
