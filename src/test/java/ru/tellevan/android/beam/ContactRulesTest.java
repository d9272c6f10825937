/*
 * Plain JUnit tests, run without Robolectric, of small rules behind contacts and history. They
 * cover the userpic worker thread's queue, merging Beam number statuses on a contact, the presence
 * level shown for a contact, and when two history items may be grouped. Two helpers build the
 * contacts and history items, leaving everything not under test empty or fixed.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ru.tellevan.android.beam.contacts.BeamNumberStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.fragments.contacts.BeamContact;
import ru.tellevan.android.beam.fragments.history.BeamHistoryItem;
import ru.tellevan.android.beam.ui.PresenceableUtil;
import ru.tellevan.android.beam.userpics.WorkerThread;
import ru.tellevan.android.beam.userpics.WorkerThreadCallback;

/** The rules the contacts, presence and history jobs rest on: sync merge, status, selection, grouping. */
public class ContactRulesTest {

	/** An item that comes while the worker waits out its pause is worked on, not left for the next one. */
	@Test
	public void userpicWorkerTakesAnItemAddedDuringItsPause() throws Exception {
		// Results go into a blocking queue, so the test can wait up to a second for each one.
		final BlockingQueue<Long> done = new LinkedBlockingQueue<Long>();
		WorkerThread<Long, Long> worker = new WorkerThread<Long, Long>(new WorkerThreadCallback<Long>() {
			public void onWorkComplete(Long id) {
				done.add(id);
			}
		}, new Operation<Long, Long>() {
			public Long calculate(Long id) {
				return id;
			}
		}, 300);
		// As a daemon, the worker cannot keep the JVM alive if terminate fails.
		worker.setDaemon(true);
		worker.start();
		worker.addData(1L);
		assertEquals(Long.valueOf(1), done.poll(1, TimeUnit.SECONDS));
		// Added just after the first item completes, while the worker pauses, yet it must still
		// come back within a second.
		worker.addData(2L);
		assertEquals(Long.valueOf(2), done.poll(1, TimeUnit.SECONDS));

		// terminate must end the thread within two seconds.
		worker.terminate();
		worker.join(2000);
		assertFalse(worker.isAlive());
	}

	/**
	 * With no statuses the contact gets a null status list, not an empty one.
	 */
	private static BeamContact contact(long id, BeamNumberStatus... statuses) {
		return new BeamContact(null, "Anna", id, "key", null, null,
				statuses.length == 0 ? null : new ArrayList<>(Arrays.asList(statuses)));
	}

	/** A new sync result keeps the presence already known for a SIP and takes new SIPs as they come. */
	@Test
	public void syncMergeKeepsKnownPresence() {
		BeamContact anna = contact(1, new BeamNumberStatus("+1202", "sip1", OnlineStatus.Online));
		anna.updateBeamNumberStatuses(new ArrayList<>(Arrays.asList(
				new BeamNumberStatus("+1202", "sip1", OnlineStatus.Offline),
				new BeamNumberStatus("+1203", "sip2", OnlineStatus.Pending))));

		// sip1 keeps its known Online despite the incoming Offline, and sip2 is added as Pending.
		List<BeamNumberStatus> merged = anna.getBeamNumbersAndStatuses();
		assertEquals(OnlineStatus.Online, merged.get(0).getStatus());
		assertEquals(OnlineStatus.Pending, merged.get(1).getStatus());
		assertTrue(anna.isBeam() && anna.hasSip("sip2"));

		BeamContact ivan = contact(2);
		assertFalse(ivan.isBeam());
		ivan.updateBeamNumberStatuses(new ArrayList<>(Arrays.asList(new BeamNumberStatus("+7916", "sip3", OnlineStatus.Offline))));
		assertTrue(ivan.isBeam());
		// Clearing statuses makes an ordinary contact non-Beam again. The id -1 contact marked
		// with setBeam stays Beam.
		ivan.clearBeamNumberStatuses();
		assertFalse(ivan.isBeam());

		BeamContact test = contact(-1);
		test.setBeam();
		test.clearBeamNumberStatuses();
		assertTrue(test.isBeam());
	}

	/** Presence reaches the list as a level: online green, anything else grey; the test contact has none. */
	@Test
	public void presenceLevelFollowsTheStatus() {
		BeamContact anna = contact(1, new BeamNumberStatus("+1202", "sip1", OnlineStatus.Offline));
		// Offline gives level 1 and Online gives level 3.
		assertEquals(1, PresenceableUtil.getImageViewLevel(anna));
		anna.setBeamNumberStatus("sip1", OnlineStatus.Online);
		assertEquals(3, PresenceableUtil.getImageViewLevel(anna));

		// The id -1 contact has no SIPs, stays at level 1 and ignores selection.
		BeamContact test = contact(-1);
		test.setBeam();
		assertFalse(test.hasSip("sip1"));
		assertEquals(1, PresenceableUtil.getImageViewLevel(test));
		test.setSelected(true);
		assertFalse(test.isSelected());
	}

	private static BeamHistoryItem call(String number, int route, int status, int direction, long date) {
		// Only number, route, status, direction and date vary. The dates differ in every
		// comparison, so grouping does not require equal dates.
		return new BeamHistoryItem(number, null, null, route, "", null, "", date, 1, status, direction, 0);
	}

	/** Calls group only with the same number, status, direction and route. */
	@Test
	public void historyGroupingNeedsTheSameCall() {
		BeamHistoryItem missed = call("+7903", 2, BeamHistoryItem.MISSED, BeamHistoryItem.INCOMING, 300);
		assertTrue(missed.groupable(call("+7903", 2, BeamHistoryItem.MISSED, BeamHistoryItem.INCOMING, 200)));
		assertFalse(missed.groupable(call("+7904", 2, BeamHistoryItem.MISSED, BeamHistoryItem.INCOMING, 200)));
		assertFalse(missed.groupable(call("+7903", 2, BeamHistoryItem.SUCCESS, BeamHistoryItem.INCOMING, 200)));
		assertFalse(missed.groupable(call("+7903", 2, BeamHistoryItem.MISSED, BeamHistoryItem.OUTGOING, 200)));
		assertFalse(missed.groupable(call("+7903", 0, BeamHistoryItem.MISSED, BeamHistoryItem.INCOMING, 200)));
		// A null item never groups.
		assertFalse(missed.groupable(null));
	}
}
