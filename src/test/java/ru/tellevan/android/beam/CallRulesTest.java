/*
 * Unit-tests the call rules in isolation. A BeamCallChoreograph is built on a bare
 * FragmentActivity and fed events directly, and a listener on its PhoneEventDispatcher records
 * each call it requests as type and phone. send stands in for the event wiring: it matches each
 * data object against the type argument of every listener in the choreograph's event node, found
 * through reflection by eventType. The remaining tests check TariffChecker, BalanceChecker and the
 * in-call timer on their own.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import ru.tellevan.android.beam.call.BeamCallChoreograph;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.events.BalanceChecker;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BeamNumberResponse;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventDispatcher;
import ru.tellevan.android.beam.ui.events.PhoneEventListener;
import ru.tellevan.android.beam.ui.events.TariffChecker;

/** The rules calls rest on: the choreography's phases, the tariff and balance checks. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

	private FragmentActivity activity;
	private BeamCallChoreograph choreograph;
	/**
	 * Each call the choreograph issues, recorded as "type phone"; the type codes are compared as
	 * they stand.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void choreograph() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		choreograph = new BeamCallChoreograph(activity.getResources(), activity.getSupportFragmentManager(), activity);
		// Attaches the recorder to every phone dispatcher in the node.
		for (EventDispatcher<?> dispatcher : choreograph.getEventNode().getEventDispatchers()) {
			if (dispatcher instanceof PhoneEventDispatcher) {
				((PhoneEventDispatcher) dispatcher).addEventListener(new PhoneEventListener() {
					public void onEventReceived(Event<PhoneEventData> event) {
						calls.add(event.getData().getType() + " " + event.getData().getPhone());
					}
				});
			}
		}
		// Every test begins after a Boolean TRUE and a wifi connection have been delivered.
		send(Boolean.TRUE);
		send(ConnectionData.wifi);
	}

	@Test
	public void beamNumberIsCalledFreeAndOneCallAtATime() {
		// A second request made while the first still waits for its Beam number is dropped, so
		// only one call with type 900719 goes out. After CallEnd, a new request goes out at once
		// as type 900718, with no Beam number response needed.
		send(new CallRequestData("+12025550131", "+12025550131", 17195));
		send(new CallRequestData("+79123456789", "+79123456789", 17195));
		send(new BeamNumberResponse("12025550131", "+883140000000001"));
		assertEquals("[900719 +883140000000001]", calls.toString());

		send(MTTPhoneCall.State.CallEnd);
		send(new CallRequestData("+79123456789", "+79123456789", 17196));
		assertEquals(2, calls.size());
		assertEquals("900718 +79123456789", calls.get(1));
	}

	@Test
	public void paidPhoneCallNeedsAPositiveBalance() {
		// The tariff is known and above zero, and no balance has been sent, so the request ends in
		// a dialog instead of a call. The formatted number still matches the tariff's digits.
		send(new BeamTariff("79123456789", 0.06f, "USD", 0));
		send(new CallRequestData("+7 (912) 345-67-89", "+7 (912) 345-67-89", 17195));
		send(new BeamNumberResponse("79123456789", ""));
		assertTrue(calls.isEmpty());
		assertNotNull(dialog());

		// A repeat request is ignored until CallEnd clears the pending one. With 5.00 in the
		// balance, the next request is placed.
		send(new CallRequestData("+79123456789", "+79123456789", 17195));
		assertTrue(calls.isEmpty());
		send(MTTPhoneCall.State.CallEnd);
		send(balance("5.00"));
		send(new CallRequestData("+79123456789", "+79123456789", 17195));
		send(new BeamNumberResponse("79123456789", ""));
		assertEquals("[900718 +79123456789]", calls.toString());
	}

	@Test
	public void failedBeamCallOffersThePhoneCallAtItsTariff() {
		send(balance("5.00"));
		send(new BeamTariff("79123456789", 0.06f, "USD", 0));
		send(new BeamTariff("12025550147", 0.02f, "USD", 0));
		// The first request targets a Beam number, and the second is dropped while the first is
		// pending. When the Beam call fails, the dialog offers the phone call at the first
		// number's 0.06 rate, not the 0.02 of the dropped request.
		send(new CallRequestData("+79123456789", "+883140000000001", 17195));
		send(new CallRequestData("+12025550147", "+12025550147", 17195));
		send(MTTPhoneCall.State.Error);
		String offer = ((TextView) dialog().getView().findViewById(R.id.dialog_text)).getText().toString();
		assertTrue(offer, offer.endsWith("0.06 USD"));
		assertEquals("[900719 +883140000000001]", calls.toString());
	}

	@Test
	public void tariffAndBalanceChecks() {
		// Holds two tariffs: adding 12025550147 as a third drops 79123456789, which then reads as
		// unknown. A zero rate reads false, and a later zero replaces a known 0.02.
		TariffChecker tariffs = new TariffChecker(2);
		tariffs.onEventReceived(new Event<BeamTariff>(new BeamTariff("79123456789", 0.06f, "USD", 0)));
		tariffs.onEventReceived(new Event<BeamTariff>(new BeamTariff("883140000000001", 0f, "USD", 0)));
		assertTrue(tariffs.tariffIsKnownAndBiggerThanZero("+7 (912) 345-67-89"));
		assertFalse(tariffs.tariffIsKnownAndBiggerThanZero("+883140000000001"));
		assertFalse(tariffs.tariffIsKnownAndBiggerThanZero("+12025550147"));
		tariffs.onEventReceived(new Event<BeamTariff>(new BeamTariff("12025550147", 0.02f, "USD", 0)));
		assertFalse(tariffs.tariffIsKnownAndBiggerThanZero("+79123456789"));
		tariffs.onEventReceived(new Event<BeamTariff>(new BeamTariff("12025550147", 0f, "USD", 0)));
		assertFalse(tariffs.tariffIsKnownAndBiggerThanZero("+12025550147"));

		// A new checker is not positive. 0.0005 still reads as not positive but 0.01 does, and a
		// response carrying errors instead of a balance keeps the last value.
		BalanceChecker checker = new BalanceChecker();
		assertFalse(checker.isBalancePositive());
		checker.onEventReceived(new Event<BalanceData>(balance("0.0005")));
		assertFalse(checker.isBalancePositive());
		checker.onEventReceived(new Event<BalanceData>(balance("0.01")));
		assertTrue(checker.isBalancePositive());
		checker.onEventReceived(new Event<BalanceData>(new BalanceData(
				new Either<JSONBalanceResponse, List<ru.tellevan.android.beam.json.JSONParserError>>(null, new ArrayList<>()))));
		assertTrue(checker.isBalancePositive());
	}

	@Test
	public void incallTimerPostsNoTickAfterStop() throws Exception {
		// The callback sleeps after releasing the latch, so stop runs while a tick is still being
		// delivered. Only that tick and the cancel callback may be posted.
		final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch ticking = new CountDownLatch(1);
		MTTIncallTimer timer = new MTTIncallTimer(new MTTIncallTimerCallback() {
			public void onNewTime(String displayName, String time) {
				ticking.countDown();
				sleep(300);
				posted.add(time);
			}

			public void onTimerCancel() {
				posted.add("cancel");
			}
		});
		timer.start("Anna");
		ticking.await();
		timer.stop();
		// Long enough for further ticks to appear if the timer kept running after stop.
		sleep(1500);
		assertEquals("[00:00, cancel]", posted.toString());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A successful USD balance response with no parser errors.
	 */
	private static BalanceData balance(String amount) {
		return new BalanceData(new Either<JSONBalanceResponse, List<ru.tellevan.android.beam.json.JSONParserError>>(
				new JSONBalanceResponse(amount, "USD"), null));
	}

	/**
	 * Runs pending transactions first, so a dialog shown by a just-sent event can be found by its
	 * tag.
	 */
	private android.support.v4.app.Fragment dialog() {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag("beam_dialog");
	}

	/** Hands the event to each of the choreograph's listeners of its type, as the event wiring does. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(Object data) {
		for (EventListener listener : choreograph.getEventNode().getEventListeners()) {
			// Listeners whose event type does not resolve to a class are skipped, and one datum
			// may reach several listeners.
			Type type = eventType(listener.getClass());
			if (type instanceof Class && ((Class<?>) type).isInstance(data)) {
				listener.onEventReceived(new Event(data));
			}
		}
	}

	/** The event type a listener class takes: the argument of the EventListener it implements. */
	private static Type eventType(Type type) {
		// Matches when the type is EventListener<T> itself. Otherwise it searches the interfaces
		// and then the superclass depth-first, returning the first hit, or null if nothing
		// implements it.
		if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == EventListener.class) {
			return ((ParameterizedType) type).getActualTypeArguments()[0];
		}
		// A parameterized parent is reduced to its raw class and its arguments are not
		// substituted. A listener typed only through a generic parent therefore yields a type
		// variable, which send skips.
		Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		List<Type> supers = new ArrayList<Type>(Arrays.asList(c.getGenericInterfaces()));
		if (c.getGenericSuperclass() != null) {
			supers.add(c.getGenericSuperclass());
		}
		for (Type parent : supers) {
			Type found = eventType(parent);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
