/*
 * Builds a centred relative layout in code: an optional picture taken from the first styleable
 * attribute, and a price label with white text on black placed below the picture and aligned to
 * its right edge. The styled attributes are recycled once both views have been added.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class PaymentButton extends RelativeLayout{
	public PaymentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs, context);
	}

	public PaymentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(attrs, context);
	}

	private void setup(AttributeSet attrs, Context context) {
		TypedArray a = context.getTheme()
							  .obtainStyledAttributes(attrs, R.styleable.PaymentButton, 0, 0);
        try {
            // Index 0 of the PaymentButton styleable; a null value skips the picture entirely.
            Drawable pic = a.getDrawable(0);
            if(pic != null) {
	            ImageView picView = new ImageView(context);
	            picView.setImageDrawable(pic);
	            RelativeLayout.LayoutParams lp =
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.WRAP_CONTENT,
            				RelativeLayout.LayoutParams.WRAP_CONTENT);
	            picView.setLayoutParams(lp);
	            // The fixed id 10 is what the label's BELOW and ALIGN_RIGHT rules point at; with
	            // no picture, no child carries that id.
	            picView.setId(10);
	            addView(picView);
            }

            TextView price = new TextView(context);
            // The label text is a fixed literal, not read from any attribute.
            price.setText("20 $");

            RelativeLayout.LayoutParams tlp =
            		new RelativeLayout.LayoutParams(
            				RelativeLayout.LayoutParams.WRAP_CONTENT,
            				RelativeLayout.LayoutParams.WRAP_CONTENT);
            tlp.addRule(RelativeLayout.BELOW, 10); // below the pic
            tlp.addRule(RelativeLayout.ALIGN_RIGHT, 10); // right edge aligned with the pic
            price.setTextColor(0xffffffff);
            price.setBackgroundColor(0xff000000);
            price.setLayoutParams(tlp);
            // setPadding takes pixels, so these are raw pixel values, not density-scaled.
            int paddingH = 20;
            int paddingV = 4;
            price.setPadding(paddingH, paddingV,
            				 paddingH, paddingV);
            addView(price);
            
            setGravity(Gravity.CENTER);

        } finally {
            // In finally so the TypedArray is returned even when adding views throws.
            a.recycle();
        }            
	}
	
}
