/*
 * Menu panel whose buttons publish events and whose balance text is updated from events. The
 * constructors register fragment and exit dispatchers and a balance listener on this view's own
 * event node. Attaching to a window finds the buttons and wires each click to a dispatch, while
 * balance updates are posted through the handler supplied by setHandler.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.tellevan.android.beam.BeamUtil;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BalanceDataListener;
import ru.tellevan.android.beam.ui.events.ExitEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

public class MenuLayout extends MaskedLinearLayout implements
		EventNodeContainer {
	private ExitEventDispatcher exitDispatcher = new ExitEventDispatcher();

	private ShowBeamFragmentEventDispatcher beamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();

	private Handler handler;
	private TextView balanceValue;

	private BalanceDataListener balanceDataListener = new BalanceDataListener() {

		@Override
		public void onEventReceived(Event<BalanceData> event) {
			// Only data for which isA() is true is shown, as the price, a space and the currency,
			// for example "12.5 USD"; other balance data is ignored.
			BalanceData result = event.getData();
			String text;
			if (result.isA()) {
				JSONBalanceResponse balance = result.getA();
				String dataCurrency = balance.getCurrency();

				text = balance.getPrice() + " " + dataCurrency;
				setBalanceValue(text);
			}
		}
	};

	private EventNode eventNode = new SimpleEventNode();

	public MenuLayout(Context context) {
		super(context);
		onCreation(context);
	}

	public MenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreation(context);
	}

	public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreation(context);
	}

	private void onCreation(Context context) {
		// In the layout editor no event wiring is done.
		if (!isInEditMode()) {

			eventNode.addEventDispatcher(beamFragmentEventDispatcher);
			eventNode.addEventDispatcher(exitDispatcher);

			eventNode.addEventListener(balanceDataListener);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void setBalanceValue(final String text) {
		// balanceValue is found only in setup on attach, and the handler comes from setHandler;
		// until both are present, balance updates are dropped rather than queued.
		if (handler != null && balanceValue != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					balanceValue.setText(text);
				}
			});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Runs on every attach, so views are found again and their click listeners replaced each
		// time.
		setup();
	}

	public static void sendInvite(Context context) {
		BeamUtil.startInviteActivity(context);
	}

	/**
	 * Finds views and sets listeners for user triggered events.
	 */
	private void setup() {
		Button balance = (Button) findViewById(R.id.balance);
		Button invite = (Button) findViewById(R.id.invite);
		invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvite(invite.getContext());
			}
		});

		Button settings = (Button) findViewById(R.id.settings);
		Button about = (Button) findViewById(R.id.about);
		Button help = (Button) findViewById(R.id.help);
		Button exit = (Button) findViewById(R.id.exit);

		balanceValue = (TextView) findViewById(R.id.balance_value);

		// Each id is sent unchanged as the data of a fragment event when its button is clicked.
		setupFragmentChangeButton(balance, 1);
		setupFragmentChangeButton(settings, 7);
		setupFragmentChangeButton(about, 0);
		setupFragmentChangeButton(help, 5);

		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit sends a single event carrying true.
				exitDispatcher.dispatchEvent(new Event<Boolean>(true));
			}
		});
	}

	/**
	 * Sets up onClick listener for button that changes current fragment.
	 * 
	 * @param button
	 *            Button that changes current fragment.
	 * @param fragmentId
	 *            Id of fragment for ShowBeamFragmentEvent.
	 */
	private void setupFragmentChangeButton(Button button,
			final Integer fragmentId) {
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(
						fragmentId));
			}
		});
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

}
