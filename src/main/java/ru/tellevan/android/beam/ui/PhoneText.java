/*
 * An EditText for typing a phone number. Each text change is reformatted by the beautifier and
 * reported to the telephone and address listeners. It also restarts a one-second timer whose task
 * sends the normalized number to the request dispatcher once the text reaches 11 characters.
 * onMeasure fixes the usable width and the starting font size, and refitText uses them to scale
 * text of 7 to 36 characters to that width. The timer is ended when the view is detached.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.NDAddressChangedListener;
import ru.tellevan.android.beam.SelectionChangedEvent;
import ru.tellevan.android.beam.SelectionChangedListener;
import ru.tellevan.android.beam.TelephoneChangedEvent;
import ru.tellevan.android.beam.TelephoneChangedListener;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.TelephoneNumberBeautifier;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.ui.events.BeamNumberRequestDispatcher;

public class PhoneText extends EditText {
	
	private String displayedName;
	private BeamNumberRequestDispatcher numberRequestDispatcher;
	private Context mContext;
	private SelectionChangedListener selectionChangedListener;
	private TelephoneChangedListener telephoneChangedListener;

    private NDAddressChangedListener addressChangedListener;
    
	private TelephoneNumberBeautifier beautifier=new TelephoneNumberBeautifier();
	
	private int lastMeasuredWidth;
	
	private Timer numberRequestTimer; // таймер для задержки запроса тарифа
	private TimerTask numberRequestTask;
		
	public static final int MINIMUM_PHONE_LENGTH = 11;
	/**
	 * 11 - 5 = 6, so refitText resizes only text of 7 to 36 characters.
	 */
	private final int MINIMUM_TEXT_LENGTH_FOR_RESIZE = MINIMUM_PHONE_LENGTH-5;
	private final int MAXIMUM_TEXT_LENGTH = 36;
	
	/**
	 * Zero until it is first copied from the paint; after that it is the ceiling refitText keeps
	 * and the size it restores.
	 */
	private float maximumTextSize;
	
	private final boolean oldAndroid;
	private int availableWidth;
	private boolean cursorVisible;
	private Uri pictureUri;
	
	
	public PhoneText(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		mContext=context;
		
		// True below API level 11, where input type is TYPE_NULL and the click handler skips
		// hiding the keyboard.
		oldAndroid=Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB;
		
		setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(!oldAndroid) {
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						 
						// On API 11 and above, each click hides the soft keyboard for this view's
						// window.
						imm.hideSoftInputFromWindow(getWindowToken(), 0);
					}
					
					if(!isCursorVisible()) setCursorVisibility(true);
				}
			}
		);
		
		// Keeps the beautifier's selection in step with the caret; a later
		// setOnSelectionChangedListener call replaces this listener and ends those updates.
		setOnSelectionChangedListener(
			new SelectionChangedListener() {
				@Override
				public void alert(SelectionChangedEvent e)
				{ onSelection(); }
			}
		);
		
		setInputType(oldAndroid?InputType.TYPE_NULL:InputType.TYPE_CLASS_PHONE|InputType.TYPE_CLASS_NUMBER);
		
		addTextChangedListener(
			new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s)
				{
					onBeautify();
					if (telephoneChangedListener!=null) {
						telephoneChangedListener.alert(new TelephoneChangedEvent(PhoneText.this));
					}

					// Cancelling the pending task means only the last edit within a second counts:
					// twelve quick keystrokes give one dispatch, 1000 ms after the last one. Below
					// 11 characters, no new task replaces the cancelled one.
					if (numberRequestTask!=null) {
						numberRequestTask.cancel();
					}
					if (numberRequestDispatcher!=null && s.toString().length()>=MINIMUM_PHONE_LENGTH) {
                        // The task captures the text as it is now and runs on the Timer's
                        // background thread, not the UI thread; the Timer is created lazily and
                        // reused for later tasks.
                        numberRequestTask = getTariffRequestTimerTask(s.toString());
                        if (numberRequestTimer == null) numberRequestTimer = new Timer();
                        numberRequestTimer.schedule(numberRequestTask, 1000);
					}
					refitText();
					if(!isCursorVisible()) setCursorVisibility(true);
					
					 if (addressChangedListener != null) {
					        addressChangedListener.onAddressChanged(s.toString());
					    }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
			}
		);
		
		availableWidth=0;
		
	}
	
	public void setPictureUri(Uri uri){
		this.pictureUri = uri;
	}
	
	public Uri getPictureUri(){
		return this.pictureUri;
	}

	/**
	 * Rechecks the dispatcher when the task runs because it may have been cleared during the
	 * delay; the captured number is passed through TelephoneNumber.uniformNoPlus before dispatch.
	 */
	private TimerTask getTariffRequestTimerTask(final String number) {
		return new TimerTask() {
            @Override
            public void run() {
            	if (numberRequestDispatcher != null && number != null && number.length() > 0) {
                	String phone = TelephoneNumber.uniformNoPlus(number);
                    numberRequestDispatcher.dispatchEvent(new Event<String>(phone));
            	}
            }
        };
	}
	
	private void onSelection()
	{
		beautifier.updateSelection(getSelectionStart(),getSelectionEnd());
	}
	private void onBeautify()
	{
		beautifier.beautiyAndUpdateSelection(this);
	}
	
	/**
	 * Acts as backspace: with the caret at 5 it deletes the character between 4 and 5, with a
	 * selection from 2 to 6 it deletes that range, and with the caret at 0 nothing happens.
	 */
	public void erase()
	{
		int lBegin=getSelectionStart();
		int lEnd=getSelectionEnd();
		if (lBegin>0 && lBegin==lEnd) {
			
			getEditableText().delete(lBegin-1,lBegin);
		} else if (lBegin!=lEnd) {
			
			getEditableText().delete(lBegin,lEnd);
		}
	}
	
	public void clean()
	{
		setText("");
	}

	public void setOnAddressChangedListener(NDAddressChangedListener listener) {
		addressChangedListener = listener;
	}
	
	public void setCursorVisibility(boolean visible){
		cursorVisible=visible;
		setCursorVisible(cursorVisible);
	}
	
	/**
	 * Reports the flag set by setCursorVisibility, not the TextView's own state; the click and
	 * text handlers test this flag.
	 */
	@Override
	public boolean isCursorVisible(){
		return cursorVisible;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 
	    lastMeasuredWidth= MeasureSpec.getSize(widthMeasureSpec);
	    
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(lastMeasuredWidth,height);
	    
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    calculateAvailableWidthAndMaximumTextSize();
	    
	    refitText();
	}

	private void calculateAvailableWidthAndMaximumTextSize() {
	    // For a measured width of 400 with padding 10 on each side: 360 - 20 = 340 pixels
	    // available.
	    availableWidth = (int) (lastMeasuredWidth*0.9f) - getPaddingLeft() - getPaddingRight();
	    if(maximumTextSize==0) maximumTextSize=getPaint().getTextSize();
	}

	/**
	 * Until a positive width is known, this only recomputes it, so refitting waits for a call
	 * after measurement.
	 */
	public void refitText() {
		
		if(availableWidth>0) {
			String text = getText().toString();
			
			int length=text.length();
			
			if(length<=MAXIMUM_TEXT_LENGTH && length>MINIMUM_TEXT_LENGTH_FOR_RESIZE) {
				float textSize=refitTextSize(getPaint(),text,availableWidth);
			    // The fitted size is applied only when it does not exceed the captured maximum;
			    // otherwise the paint keeps its current size.
			    if(maximumTextSize>=textSize) {
				    getPaint().setTextSize(textSize);
				}
			}
			else if(getPaint().getTextSize()!=maximumTextSize) getPaint().setTextSize(maximumTextSize); 
		}
		else {
			calculateAvailableWidthAndMaximumTextSize();
		}
	}
	
	/**
	 * Probes a copy of the paint in 0.5 steps and returns the size held before the final step:
	 * growing from 20 when 21 first overflows gives 20.5, and shrinking from 20 when 19.5 first
	 * fits gives 20.
	 */
	private static float refitTextSize(	Paint	textPaint,
												String	text,
												int		availableTextWidth) {

	    Paint paint = new Paint(textPaint);
	    final float growthDecrement = 0.5f;
	    
	    float w=getTextWidth(paint,text);
	    float textSize = paint.getTextSize();
	    
	    if(availableTextWidth>=w) {
	    	while(availableTextWidth >= w) {
	    		textSize = paint.getTextSize();
	    		paint.setTextSize(textSize + growthDecrement);
	    		w=getTextWidth(paint,text);
	    	}
	    }
	    else {
	    	while(availableTextWidth < w) {
	    		textSize = paint.getTextSize();
	    		paint.setTextSize(textSize - growthDecrement);
	    		w=getTextWidth(paint,text);
	    	}
	    }
	    
	    return textSize;
	}
	private static float getTextWidth(Paint textPaint,String text) {
		return  textPaint.measureText(text);
	}
	
	public void setOnSelectionChangedListener(SelectionChangedListener l)
	{
		selectionChangedListener=l;
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		if (selectionChangedListener!=null) selectionChangedListener.alert(new SelectionChangedEvent(this,selStart,selEnd));
	}
	
	public void setOnTelephoneChandedListener(TelephoneChangedListener l)
	{
		telephoneChangedListener=l;
	}
	
	@Override
	public boolean onTextContextMenuItem(int id)
	{
		// Paste and cut fire an extra telephone-changed event after the one afterTextChanged
		// already sends; the method returns true whatever the superclass returns.
		super.onTextContextMenuItem(id);
		if (id==android.R.id.paste||id==android.R.id.cut) {
			
			if (telephoneChangedListener!=null) telephoneChangedListener.alert(new TelephoneChangedEvent(this));
		}
		return true;
	}
	
	public void clearDisplayedName() {
		displayedName = "";
	}
	
	public String getDisplayedName() {
		return displayedName;
	}

	public void setContactAddress(String uri, String displayedName) {
		// setText runs afterTextChanged before the name is stored, so listeners reacting to that
		// change still see the previous displayed name.
		setText(uri);
		this.displayedName = displayedName;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	/**
	 * Inserts at the selection start without removing any selected text.
	 */
	public void appendAtCursor(String letters) {
		int selectionStart = getSelectionStart();
		getText().insert(selectionStart, letters);
	}

    public void setBeamRequestDispatcher(BeamNumberRequestDispatcher numberRequestDispatcher) {
        this.numberRequestDispatcher = numberRequestDispatcher;
    }

    public String getString() {
        return getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the Timer's thread with the view; the next edit makes a new one.
        if (numberRequestTimer != null) {
            numberRequestTimer.cancel();
            numberRequestTimer = null;
        }
    }
}
