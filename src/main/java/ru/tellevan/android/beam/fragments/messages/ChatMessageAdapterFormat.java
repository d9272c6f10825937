/*
 * Binds one chat list row, which holds either a message or a date separator, to a row layout. It
 * shows just one of the incoming, outgoing or date sub-views and fills it. Incoming messages are
 * marked read through the stored context as they are bound. Outgoing messages choose an SMS or
 * non-SMS bubble and a delivery-icon level from their status. Separators print day and month name,
 * adding the year only when it differs from the year read at construction.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import ru.tellevan.android.beam.AdapterFormat;
import ru.tellevan.android.beam.EitherSelectable;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MessageStatus;

/**
 * Форматтер сообщения - для вывода сообщения в списке сообщений
 */
public class ChatMessageAdapterFormat implements AdapterFormat<EitherSelectable<MTTPhoneMessage, Calendar>> {

    private Context context;
    private String[] months;
    /**
     * Read once in the constructor, not for each row.
     */
    private int currentYear;

	public ChatMessageAdapterFormat(Context _context) {
		this.context = _context;
		Resources res = _context.getResources();
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
		months = res.getStringArray(R.array.months);
	}

	@Override
	public void setData(EitherSelectable<MTTPhoneMessage, Calendar> data, View view) {
		// The tag is the message time, or 0 for date rows.
		view.setTag(data.isA() ? data.getA().getTime() : 0L);
		View incomingView = view.findViewById(R.id.incoming);
		View outcomingView = view.findViewById(R.id.outgoing);
		View dateView = view.findViewById(R.id.date);

		if (data.isA()) {
			dateView.setVisibility(View.GONE);
			MTTPhoneMessage message = data.getA();
			// Only direction 1 uses the incoming layout; any other value falls to the outgoing
			// branch.
			boolean isMessageFrom = message.getDir() == 1;
			if (isMessageFrom) {
				incomingView.setVisibility(View.VISIBLE);
				outcomingView.setVisibility(View.GONE);

				TextView text = (TextView) incomingView.findViewById(R.id.incoming_text);
				text.setText(message.getMessage());

				// Marks the message read only when it is not already Readed; a null context skips
				// this, so the row is still filled.
				if (message.getStatus() != MessageStatus.Readed && context != null){
					message.setReaded(context);
				}

			} else {
				incomingView.setVisibility(View.GONE);
				outcomingView.setVisibility(View.VISIBLE);

				TextView textSms = (TextView) outcomingView.findViewById(R.id.outgoing_sms);
				TextView textBeam = (TextView) outcomingView.findViewById(R.id.outgoing_beam);

				// Each branch hides the bubble it does not use.
				if (message.getType() == 16) { // смс
					textSms.setVisibility(View.VISIBLE);
					textBeam.setVisibility(View.GONE);
					textSms.setText(message.getMessage());
				} else { // Бим
					textSms.setVisibility(View.GONE);
					textBeam.setVisibility(View.VISIBLE);
					textBeam.setText(message.getMessage());
				}


				// заполняем подпись доставки
				ImageView statusView = (ImageView) view.findViewById(R.id.status);
				MessageStatus mes = message.getStatus();

				int level;
				// Maps the status code to an icon level: 10 gives 1, 8 and 12 give 2, 4 gives 0,
				// and 6 gives 0 only for type 16. Any other case gives 3, which hides the icon.
				switch(mes.toInt()) {
					case 4:
					{
						level = 0;
						break;
					}
					case 6: {
						if (message.getType() == 16){
							level = 0;
						} else {
							level = 3; // не выводимое сообщение
						}
						break;
					}
					case 8:{
						level = 2;
						break;
					}
					case 10:{
						level = 1;
						break;
					}
					case 12:{
						level = 2;
						break;
					}
					default: {
						level = 3; // не выводимое сообщение
						break;
					}
				}
				statusView.setImageLevel(level);
				statusView.setVisibility(level == 3 ? View.GONE : View.VISIBLE);
			}
		} else {
			dateView.setVisibility(View.VISIBLE);
			incomingView.setVisibility(View.GONE);
			outcomingView.setVisibility(View.GONE);

			Calendar calendar = data.getB();
			TextView text = (TextView) dateView.findViewById(R.id.date_text);
			text.setText(getDateText(calendar));
		}
	}

	private String getDateText(Calendar calendar) {
        String date;

        // Calendar.MONTH is zero-based, so day 5 with MONTH 2 gives "5 " plus months[2]. The
        // months array must start with the first month.
        if (currentYear == calendar.get(Calendar.YEAR)){
            date = calendar.get(Calendar.DAY_OF_MONTH) + " "
                    + months[calendar.get(Calendar.MONTH)];
        } else {
            date = calendar.get(Calendar.DAY_OF_MONTH) + " "
                    + months[calendar.get(Calendar.MONTH)] + " "
                    + calendar.get(Calendar.YEAR);
        }

        return date;
	}
}
