/*
 * A TextView that shows a fixed prefix ahead of text passed to setPrefixText, so prefix "+7 " and
 * text "123" display "+7 123"; null or empty text clears the view instead. The prefix comes from
 * the first PrefixTextView styleable attribute, and a missing value is read as empty. setPrefix
 * shows the new prefix alone only while the current text is blank.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.tellevan.android.beam.library.R;
import ru.tellevan.android.system.Log;

public class PrefixTextView extends TextView {
	private String prefix = "";
	private Boolean invisibleWhenEmpty = false;
	
	public PrefixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    setup(context,attrs);
	}
	
	public PrefixTextView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	  setup(context,attrs);
	}
	
	private void setup(Context context, AttributeSet attrs) {
	  TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PrefixTextView, 0, 0);

	  try {
		  prefix = a.getString(0);
		  Log.d("CRI","prefix:" + prefix);
		  
		  if (prefix == null) {
			  prefix = "";
		  }
	  } finally {
		  // Placed in finally so the TypedArray is recycled even if reading fails.
		  a.recycle();
	  }
	}

	 public void setPrefix(String prefix) {
		this.prefix = prefix;
		
		// Если напечатанного текста нет - показываем форматированную строку
		CharSequence current = getText();
		
		if ((current == null || current.toString().trim().length() == 0)) {
			setText(prefix);
		}
	 }
	 
	 public void setPrefixText(String text) { 
		if (text == null || text.length() == 0) {
			setText("");
			return;
		}
		 
		setText(this.prefix + text);
	 }
}
