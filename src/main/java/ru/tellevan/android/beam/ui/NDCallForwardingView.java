/*
 * Compound view for editing a call-forwarding rule: a phone number, a day range and an hour range,
 * inflated from a layout. setData parses a comma-separated "phone,dayFrom,dayTo,hourFrom,hourTo"
 * string into the widgets, and getData rebuilds the same format from the text shown. The day and
 * hour setters call each other to keep the start day no later than the end day and the start hour
 * strictly below the end hour. Days are shown as names from a string array and mapped back to
 * indexes by searching that array.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class NDCallForwardingView extends RelativeLayout
{
	/**
	 * Positions of the five fields in the parts array built by setData.
	 */
	private static final int PHONE = 0;
	private static final int DAY_FROM = 1;
	private static final int DAY_TO = 2;
	private static final int TIME_FROM = 3;
	private static final int TIME_TO = 4;

	/**
	 * Parses as an empty phone, day indexes 0 to 4 and hours 9 to 18.
	 */
	public static final String defaultData = ",0,4,9,18"; 
	
	private String[] daysOfTheWeek;
	
	/**
	 * Current selections: the day values index daysOfTheWeek, and the hour values stay within
	 * 0..23 through the hour setters.
	 */
	private int dayFromInt;
	private int dayToInt;
	private int hourFromInt;
	private int hourToInt;
	
	private EditText phone;
	private TextView dayFrom;
	private TextView dayTo;
	private TextView hourFrom;
	private TextView hourTo;

	public NDCallForwardingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.call_forwarding, this);
		
		phone = (EditText) findViewById(R.id.forwarding_phone);
		dayFrom = (TextView) findViewById(R.id.from_day);
		dayTo = (TextView) findViewById(R.id.to_day);
		hourFrom = (TextView) findViewById(R.id.from_time);
		hourTo = (TextView) findViewById(R.id.to_time);

		// Every day index passed to setData or the day setters must be below this array's length,
		// or the lookup throws.
		daysOfTheWeek = context.getResources().getStringArray(R.array.days);
	}

	private void setVisible(boolean visible)
	{
		setVisibility(visible ? VISIBLE : GONE);
	}
	
	public void setData(String data) {
		// Any string shorter than the default (10 characters) is replaced by it. The phone is
		// everything before the fourth comma from the end, so the default yields an empty phone.
		if(data == null || data.length() < defaultData.length()) {
			data = defaultData;
		}
		
		// Walks back over four commas from the end, so a phone containing commas stays whole; the
		// string must hold at least four commas. For "123,0,4,9,18" the search finds 9, 7, 5 and
		// 3, leaving p at 3.
		int p = data.length();
		for(int i=0;i<4;i++)
			p = data.lastIndexOf(',', p - 1);
		String[] tail = data.substring(p + 1).split(",");
		String[] dataParts = {data.substring(0, p), tail[0], tail[1], tail[2], tail[3]};
		phone.setText(dataParts[PHONE]);
		// Puts the cursor after the last character of the phone.
		phone.setSelection(phone.getEditableText().length());
		dayFromInt = Integer.parseInt(dataParts[DAY_FROM]);
		dayToInt = Integer.parseInt(dataParts[DAY_TO]);
		hourFromInt = Integer.parseInt(dataParts[TIME_FROM]);
		hourToInt = Integer.parseInt(dataParts[TIME_TO]);
		dayFrom.setText(daysOfTheWeek[dayFromInt]);
		dayTo.setText(daysOfTheWeek[dayToInt]);
		// Hours are shown as the raw strings from data, while days are mapped to names.
		hourFrom.setText(dataParts[TIME_FROM]);
		hourTo.setText(dataParts[TIME_TO]);

		// An empty phone leaves the visibility as it was; this method only ever shows the view.
		if(dataParts[PHONE].length() > 0) {
			setVisible(true);
		}
	}
	
	public EditText getPhoneEditText() {
		return phone;
	}
	
	/**
	 * Returns an empty string when no phone is entered; otherwise it emits the five fields in the
	 * order setData reads them.
	 */
	public String getData() {
		String data = "";
		String phoneNumber = phone.getEditableText().toString();
		if(phoneNumber.length() > 0) {
			data += phoneNumber + ",";
			data += getDayIndex((String) dayFrom.getText(), daysOfTheWeek) + ",";
			data += getDayIndex((String) dayTo.getText(), daysOfTheWeek) + ",";
			data += hourFrom.getText() + ",";
			data += hourTo.getText();
		}
		return data;
	}
	
	/**
	 * Linear search by exact text; returns -1 when the shown name is not in the array.
	 */
	private int getDayIndex(String day, String[] days) {
		int index = -1;
		int count = days.length;
		for(int i=0;i<count;i++) {
			if(day.equals(days[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Moving the start past the end drags the end along; setToDay then sees equal values and does
	 * not call back.
	 */
	public void setFromDay(int item)
	{
		dayFromInt = item;
		if(dayFromInt > dayToInt)
			setToDay(dayFromInt);
		dayFrom.setText(daysOfTheWeek[dayFromInt]);
	}

	public void setToDay(int item)
	{
		dayToInt = item;
		if(dayToInt < dayFromInt)
			setFromDay(dayToInt);
		dayTo.setText(daysOfTheWeek[dayToInt]);
	}

	/**
	 * A start at or past the end pushes the end to start+1, and a start of 23 is clamped to 22
	 * with the end at 23. For example, with the end at 18, setFromHour(20) yields 20 to 21.
	 */
	public void setFromHour(int item)
	{
		hourFromInt = item;
		if(hourFromInt >= hourToInt) {
			if(hourFromInt < 23)
				setToHour(hourFromInt+1);
			else {
				hourFromInt = 22;
				setToHour(23);
			}
		}
		hourFrom.setText(Integer.toString(hourFromInt));
	}

	/**
	 * Mirror of setFromHour. An end of 0 first calls setFromHour(0), which pushes the end to 1;
	 * hourToInt is then forced to 1, giving 0 to 1.
	 */
	public void setToHour(int item)
	{
		hourToInt = item;
		if(hourFromInt >= hourToInt) {
			if(hourToInt > 0)
				setFromHour(hourToInt-1);
			else {
				setFromHour(0);
				hourToInt = 1;
			}
		}
		hourTo.setText(Integer.toString(hourToInt));
	}
}
