/*
 * Schedules and runs a repeating lookup that finds which device phone numbers have SIP accounts,
 * then refreshes a given BeamContact list with the result. A java.util.Timer fires a task that
 * moves to the UI thread. There it collects every phone number through SupportForContactAPIClass
 * and posts them in a GetSIPbyDEFBulkTask. The callback stores the returned numbers through
 * BeamNumberManager and starts a background AsyncTask. That task asks BeamCallManager to update
 * friends, and on success rewrites each contact's statuses and phones and saves the sync time in
 * preferences. The activity and contact list are shared between the timer, UI and background
 * threads through fields, and once stop() has run both start methods return at once.
 */
package ru.tellevan.android.beam.fragments.contacts;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.contacts.BeamNumberStatus;
import ru.tellevan.android.beam.contacts.BeamPhone;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkData;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkResponse;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.GetSIPbyDEFBulkTask;
import ru.tellevan.android.beam.json.getSIPbyDEFBulk.PhoneUniformSIP;

/**
 * Класс, который проводит синхронизацию с сетью Beam.
 * Работает следующим образом:
 * 1) Выполняет запрос номеров телефонов с сервера
 * 2) Получает номера, заносит их в бд в класс ru.tellevan.android.beam.contacts.BeamNumber
 * 3) Запускает умное обновление друзей по номерам из базы ru.tellevan.android.beam.contacts.BeamNumber
 * 4) Заходит в базу контактов и ищет по полученному массиву контакты, строит массив Map<lookup, List<BeamNumberStatus>>
 * 5) Обновляет весь список переданных контактов. Сеттит время синхронизации.
 * Стираем битистатусы и добавляем BeamNumberStatus.
 **/
public class BeamContactSynchro {

    /**
     * When true, every stored BeamNumber is wiped before the new ones are added; when false, only
     * the empty ones are removed. It is public and mutable and is read inside the callback, so a
     * change takes effect on the next response.
     */
    public static boolean REMOVE_DATA_ON_UPDATE = false;

    /**
     * Holds the task now scheduled, so that a second start can cancel it before scheduling a fresh
     * one.
     */
    private TimerTask syncTimerTask;
    /**
     * Created once in the constructor and cancelled only by stop(). A cancelled Timer throws
     * IllegalStateException on schedule, so both start methods check stopped first.
     */
    private Timer syncTimer;
    private boolean stopped;
    private Activity mActivity;
    /**
     * Replaced on each start. updateContacts later mutates this same list object from a background
     * thread.
     */
    private List<BeamContact> mBeamContacts;
    /**
     * 86,400,000 ms. It is used both to work out the first delay and as the repeat period.
     */
    private static final long DAY = 24 * 60 * 60 * 1000l;

    /**
     * Kept so that a still-running update can be cancelled when a newer response arrives, because
     * an AsyncTask can be executed only once.
     */
    private SetChangesToContactList mSetChangesToContactList;

    /**
     * Both lists are cleared before each request and replaced with the numbers from a successful
     * response.
     */
    private List<String> beamFormatPhones;
    private List<String> beamPhones;

    public BeamContactSynchro(Activity activity) {
        mActivity = activity;
        beamFormatPhones = new ArrayList<String>();
        beamPhones = new ArrayList<String>();
        syncTimer = new Timer();
    }

    //запущено делаем синхронизацию!
    public synchronized void startSynchroIfDayPassed(List<BeamContact> list) {
        // The caller must call this before stop(); a call after stop() only returns. The list is
        // stored even though the sync may not run until much later.
        if (stopped) return;
        mBeamContacts = list;
        long updateDate = BeamPreferenceManager.getSyncDate(mActivity);
        long currentDate = System.currentTimeMillis();
        long difference = currentDate - updateDate;
        // Waits out the rest of the day since the last sync. For example, a sync 10 hours ago
        // gives a delay of 14 hours. A stored date of 0 gives a huge difference and a delay of 0,
        // and a gap of exactly one day also gives 0.
        long delay = (difference) > DAY ? 0 : DAY - difference;
        //отменяем таймер, если кто-то запустил таймер второй раз
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
            syncTimerTask = null;
        }
        syncTimerTask = getSyncTask();
        // The first run comes after delay, and later runs repeat every DAY for as long as the
        // timer lives.
        syncTimer.schedule(syncTimerTask, delay, DAY);
    }

    //запущено делаем синхронизацию!
    public synchronized void startSyncroNow(List<BeamContact> list) {
        // Same as startSynchroIfDayPassed, but it ignores the stored sync date and fires at once.
        if (stopped) return;
        mBeamContacts = list;
        //отменяем таймер, если кто-то запустил таймер второй раз
        if (syncTimerTask != null) {
            syncTimerTask.cancel();
            syncTimerTask = null;
        }
        syncTimerTask = getSyncTask();
        syncTimer.schedule(syncTimerTask, 0l, DAY);
    }

    /** Ends the Timer and its thread once the loader that owns this synchro is reset. */
    public synchronized void stop() {
        // Setting the flag under the same lock as the start methods keeps them from scheduling on
        // the cancelled timer.
        stopped = true;
        syncTimer.cancel();
    }

    /**
     * A new TimerTask is built for each schedule, because a TimerTask that has been scheduled or
     * cancelled cannot be scheduled again.
     */
    private TimerTask getSyncTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (mActivity != null) {
                    // The request is started on the UI thread because an AsyncTask must be
                    // executed there. The null check skips the run when there is no activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getBeamNumbersWithJSON();
                        }
                    });
                }
            }
        };
    }

    /**
     * Reads every phone number on the device and sends them in one bulk request. The result
     * arrives asynchronously in callback.
     */
    private void getBeamNumbersWithJSON() {
        SupportForContactAPIClass mContact = new SupportForContactAPIClass(mActivity);
        List<String> phones = mContact.getAllPhoneNumbers();
        beamFormatPhones.clear();
        beamPhones.clear();
        GetSIPbyDEFBulkData data = GetSIPbyDEFBulkData.makeForPhones(phones, mActivity);
        GetSIPbyDEFBulkTask task = new GetSIPbyDEFBulkTask(callback, data);
        task.execute();
    }

    private SimpleAsyncTaskCallback<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>> callback =
        new SimpleAsyncTaskCallback<Either<GetSIPbyDEFBulkResponse, List<JSONParserError>>>() {
        @Override
        public void onTaskResult(Either<GetSIPbyDEFBulkResponse, List<JSONParserError>> result) {
            // The outer A branch holds a parsed response; the parse-error branch is ignored. The
            // inner A branch holds the PhoneUniformSIP list, and any other outcome does nothing.
            if (result.isA()) {
                GetSIPbyDEFBulkResponse response = result.getA();
                if (response.isA()) {
                    // One timestamp is shared by all BeamNumbers built from this response.
                    long now = System.currentTimeMillis();
                    List<PhoneUniformSIP> phoneUniformSIPs;
                    boolean sipOnly = true;
                    if (sipOnly) {
                        // sipOnly is fixed to true, so only entries that PhoneUniformSIP.sipOnly
                        // keeps are stored.
                        phoneUniformSIPs = PhoneUniformSIP.sipOnly(response.<List<PhoneUniformSIP>>getA());
                    } else {
                        phoneUniformSIPs = response.<List<PhoneUniformSIP>>getA();
                    }
                    beamPhones = PhoneUniformSIP.getNumbers(phoneUniformSIPs);
                    beamFormatPhones = PhoneUniformSIP.getUniformNumbers(phoneUniformSIPs);
                    List<BeamNumber> beamNumbers = PhoneUniformSIP.getBeamNumbers(mActivity, phoneUniformSIPs, now);
                    if (REMOVE_DATA_ON_UPDATE) {
                        BeamNumberManager.removeAllBeamNumbers(mActivity);
                    } else {
                        BeamNumberManager.removeEmptyBeamNumbers(mActivity);
                    }
                    // The stored numbers are written before the update task starts, because that
                    // task reads them back from BeamNumberManager.
                    BeamNumberManager.addBeamNumbers(mActivity, beamNumbers);
                    if (mSetChangesToContactList != null) {
                        AsyncTask.Status status = mSetChangesToContactList.getStatus();
                        // A task that is running or finished cannot run again, so it is cancelled
                        // with an interrupt and replaced. A task still PENDING is executed as it
                        // is.
                        if (!status.equals(AsyncTask.Status.PENDING)) {
                            mSetChangesToContactList.cancel(true);
                            mSetChangesToContactList = null;
                            mSetChangesToContactList = new SetChangesToContactList();
                        }
                    } else {
                        mSetChangesToContactList = new SetChangesToContactList();
                    }
                    mSetChangesToContactList.execute();
                }
                //TODO: deal with errors!!!
            }
        }
    };

    /**
     * Runs the update off the UI thread. It returns true only when the core is online and
     * smartUpdateFriends succeeds.
     */
    private class SetChangesToContactList extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (BeamCallManager.coreOnline()) {
                List<BeamNumber> listBN = BeamNumberManager.getBeamNumbers(mActivity);
                /*
                 * Здесь используется умное обновление друзей
                 */
                boolean updateFriendsSuccess = false;
                // The core state is checked a second time after the database read, so an update is
                // not attempted if the core went offline in between.
                if (BeamCallManager.coreOnline()) {
                    updateFriendsSuccess = BeamCallManager.smartUpdateFriends(listBN);
                }
                if (updateFriendsSuccess) {
                    SupportForContactAPIClass mContact = new SupportForContactAPIClass(mActivity);
                    // The contact list is updated only after the friends update succeeds. It
                    // mutates the list held by the loader in place, without copying it.
                    BeamContactSynchro.updateContacts(listBN, mBeamContacts, mContact);
                }
                return updateFriendsSuccess;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean updateFriendsSuccess) {
            if (updateFriendsSuccess) {
                // Runs on the UI thread. The date is saved only on success, so after a failure
                // ContactsSyncInitiator.noSyncInADay stays true and another attempt can start.
                BeamPreferenceManager.setSyncDate(System.currentTimeMillis(), mActivity);
            }
        }
    }

    /**
     * Builds the status map and the phone map once, with the same helpers BeamContactsLoader uses,
     * then matches each contact by lookup key.
     */
    private static void updateContacts(List<BeamNumber> listBN, List<BeamContact> contacts, SupportForContactAPIClass mContact) {

            //получаем пары контактов и их статусов
            Map<String, List<BeamNumberStatus>> lookUpInfos = BeamContactsLoader.getLookUpInfos(listBN, mContact);
            Map<String,List<BeamPhone>> listContactPhones = BeamContactsLoader.getPhonesForContact(mContact);

            //обновляем контактный лист
            for (BeamContact contact : contacts) {
                String lookUpKey = contact.getLookUpKey();
                // A contact found in the map gets fresh statuses. A contact marked beam but
                // missing from the map has its statuses cleared, and any other contact keeps its
                // statuses.
                if (lookUpInfos.containsKey(lookUpKey)) {
                    contact.updateBeamNumberStatuses(lookUpInfos.get(lookUpKey));
                } else if (contact.isBeam()) {
                    contact.clearBeamNumberStatuses();
                }
                // Phones are always replaced. For a contact with no phone rows,
                // listContactPhones.get returns null, and that null is passed to updatePhones.
                contact.clearPhones();//стираем номера всех contact и заполняем новыми
                contact.updatePhones(listContactPhones.get(lookUpKey));//обновляем номера телефонов
            }
    }
}
