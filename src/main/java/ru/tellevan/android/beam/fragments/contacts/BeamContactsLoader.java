/*
 * Loads the device contacts on a loader thread and turns them into BeamContact objects, each with
 * its phones, e-mails and the SIP statuses kept in stored BeamNumber records. A content observer
 * on the contacts URI resets the stored sync date to 0 and forces a reload. Every load hands the
 * fresh list to a BeamContactSynchro, which syncs at once or after the rest of the day. The static
 * map builders are shared with that synchro, so both derive statuses the same way. The last result
 * is cached and redelivered on start, and onReset stops the observer and the synchro and empties
 * the cache.
 */
package ru.tellevan.android.beam.fragments.contacts;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.contacts.BeamMail;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.contacts.BeamNumberStatus;
import ru.tellevan.android.beam.contacts.BeamPhone;
import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * Класс, загружающий список контактов Beam
 * 1. При создании регистрирует обсервер у contentProvider для отслеживания изменений контактов
 * 2. Получает список контактов и создает по нему список BeamContact
 *    с телефонами, почтами и статусами в сети Beam из сохраненных BeamNumber
 * 3. Запускает class BeamContactSynchro, передавая ему список BeamContact, созданный на 2 этапе
 */
public class BeamContactsLoader extends AsyncTaskLoader<List<BeamContact>> {

    /**
     * ContactsSyncInitiator uses this id to create the loader or to find an existing one.
     */
    public static final int CONTACTS_LOADER_ID = 1001;

    private Activity activity;
    private SupportForContactAPIClass mContact;

    private List<BeamContact> mBeamContacts;
    /**
     * One synchro exists per loader. It is stopped in onReset, after which its start calls do
     * nothing.
     */
    private BeamContactSynchro mBeamContactSynchro;

    public BeamContactsLoader(Activity activity) {
        super(activity);
        this.activity = activity;
        // This helper supplies every cursor used here, and its resolver is also used to register
        // and unregister the observer.
        mContact = new SupportForContactAPIClass(activity);
        //зарегистрировали обсервер для отслеживания события, если контакты поменяются
        mContact.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
        mBeamContactSynchro = new BeamContactSynchro(activity);
    }

    @Override
    protected void onStartLoading() {
        // A cached list is redelivered without querying again; only the first start, or a forced
        // load, reads the contacts.
        if (mBeamContacts != null) {
            deliverResult(mBeamContacts);
        }
        else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<BeamContact> data) {
        // A null result is dropped and the previous cache is kept.
        if (data != null) {
            mBeamContacts = data;
            super.deliverResult(data);
        }
    }

    @Override
    public List<BeamContact> loadInBackground() {
        Log.d("CRI", "loading beam contacts");
        List<BeamContact> beamContacts = getBeamContactsList();
        // Called on the loader thread; the synchro method is synchronized and only schedules work.
        // The same list object is returned, so a later sync updates the delivered list in place.
        mBeamContactSynchro.startSynchroIfDayPassed(beamContacts);
        Log.d("CRI", "loaded beam contacts");
        return beamContacts;
    }

    public List<BeamContact> getBeamContactsList() {
        // This local list shadows the mBeamContacts field; the field is set only through
        // deliverResult.
        List<BeamContact> mBeamContacts = new ArrayList<BeamContact>();

        String displayNameKey = mContact.getTypeSortingContact();

        Cursor contactsCursor = mContact.getAllContacts();
        List<BeamNumber> listBN = BeamNumberManager.getBeamNumbers(activity);
        Map<String, List<BeamNumberStatus>> lookUpInfo = getLookUpInfos(listBN, mContact);
        Map<String, List<BeamPhone>> listContactPhones = getPhonesForContact(mContact);
        Map<String, List<BeamMail>> listContactMails = getMailsForContact(mContact);
        Bitmap image = null;
        // A built-in test entry with id -1, an empty lookup key and no phones, mails or statuses.
        // It is marked beam and is always first in the list.
        BeamContact bcTest = new BeamContact(image,
                activity.getResources().getString(R.string.beam_contact_test_contact), -1,
                "", null, null, null);
        bcTest.setBeam();
        mBeamContacts.add(bcTest);
        if (contactsCursor.moveToFirst()) {
            while (!contactsCursor.isAfterLast()) {
                // The name column is the one chosen by getTypeSortingContact.
                String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(displayNameKey));
                String lookUpKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                long id = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                // A contact counts as beam only if getLookUpInfos found at least one real
                // BeamNumber among its phones; otherwise its status list is null.
                boolean isBeam = lookUpInfo.containsKey(lookUpKey);
                List<BeamNumberStatus> list;
                if (isBeam) list = lookUpInfo.get(lookUpKey);
                else list = null;
                // Both lookups give null for a contact with no phone or mail rows.
                List<BeamPhone> listPhones = listContactPhones.get(lookUpKey);
                List<BeamMail> listMails = listContactMails.get(lookUpKey);
                BeamContact bc = new BeamContact(image, displayName, id, lookUpKey, listPhones, listMails, list);
                mBeamContacts.add(bc);
                contactsCursor.moveToNext();
            }
        }
        contactsCursor.close();
        return mBeamContacts;
    }

    /**
     * With a null Handler, onChange may run off the main thread, so forceLoad is posted to the UI
     * thread. Resetting the sync date to 0 makes the next synchro run with no delay and makes
     * ContactsSyncInitiator see the sync as overdue.
     */
    private ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (activity != null) {
                BeamPreferenceManager.setSyncDate(0, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        forceLoad();
                    }
                });
            }
        }

    };

    @Override
    protected void onReset() {
        super.onReset();
        // Undoes the constructor's registration and stops the timer thread. The cached list is
        // cleared in place, so any holder of that list sees it emptied.
        mContact.getContentResolver().unregisterContentObserver(mObserver);
        mBeamContactSynchro.stop();
        if (mBeamContacts != null) {
            mBeamContacts.clear();
        }
    }

    /**
     * Matches each phone row to a stored BeamNumber by comparing the row's uniformNoPlus form with
     * BeamNumber.getPhones. Only rows whose match isRealBeamNumber add a status, so contacts
     * without one get no key at all.
     */
    public static Map<String, List<BeamNumberStatus>> getLookUpInfos(List<BeamNumber> listBN, SupportForContactAPIClass mContact) {
        Cursor cursorPhones = mContact.getAllPhoneNumbersCursor();
        Map<String, List<BeamNumberStatus>> result = new HashMap<String, List<BeamNumberStatus>>();
        List<String> beamNumberPhones = BeamNumber.getPhones(listBN);
        if (cursorPhones.moveToFirst()) {
            while (!cursorPhones.isAfterLast()) {
                String lookUp = cursorPhones.getString(cursorPhones.getColumnIndex(
                        ContactsContract.Contacts.LOOKUP_KEY));
                String phone = cursorPhones.getString(cursorPhones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                String uniformNumber = TelephoneNumber.uniformNoPlus(phone);
                // The position found in beamNumberPhones is used to read listBN, so the two lists
                // must share order. indexOf returns the first match only.
                int id = beamNumberPhones.indexOf(uniformNumber);
                if (id != -1) {
                    BeamNumber beamNumber = listBN.get(id);
                    if (beamNumber.isRealBeamNumber()) {
                        List<BeamNumberStatus> data;
                        if (result.containsKey(lookUp)) data = result.get(lookUp);
                        else data = new ArrayList<BeamNumberStatus>();
                        // Every status starts as Offline and keeps the raw phone text from the
                        // contacts row, paired with the login of the matched number.
                        BeamNumberStatus status = new BeamNumberStatus(phone, listBN.get(id).getLogin(), OnlineStatus.Offline);
                        // A status equal to one already in the list, by BeamNumberStatus.equals,
                        // replaces it. This way a number repeated on one contact yields a single
                        // entry.
                        int statusId = data.indexOf(status);
                        if (statusId == -1) {
                            data.add(status);
                        } else {
                            data.set(statusId, status);
                        }
                        result.put(lookUp, data);
                    }
                }//под мап не попадают телефоны у которых нет beamstatus
                cursorPhones.moveToNext();
            }
        }
        cursorPhones.close();
        return result;
    }

    //возвращает для каждого контакта (по lookup) список его телефонов без повторов
    public static Map<String, List<BeamPhone>> getPhonesForContact(SupportForContactAPIClass mContact) {
        // Each row is checked against the phones already kept for its lookup key. If their
        // newUniform forms match, the first row's raw text and type win and the later row is
        // dropped.
        Cursor cursorPhones = mContact.getAllPhoneNumbersCursor();
        Map<String, List<BeamPhone>> result = new HashMap<String, List<BeamPhone>>();
        if (cursorPhones.moveToFirst()) {
            while (!cursorPhones.isAfterLast()) {
                String lookUpKey = cursorPhones.getString(cursorPhones.getColumnIndex(
                        ContactsContract.Contacts.LOOKUP_KEY));
                String phone = cursorPhones.getString(cursorPhones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = cursorPhones.getInt(cursorPhones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.TYPE));

                List<BeamPhone> data;
                if (result.containsKey(lookUpKey)) data = result.get(lookUpKey);
                else data = new ArrayList<BeamPhone>();
                
                boolean repetitionPhone = false;
                if (data.size() > 0) {
                    for (BeamPhone i : data) {
                        // The loop runs to the end even after a match and recomputes newUniform
                        // for the new phone on each pass.
                        if (TelephoneNumber.newUniform(phone).equals(TelephoneNumber.newUniform(i.getPhone())))
                            repetitionPhone = true;
                    }
                }
                if (!repetitionPhone) {
                    BeamPhone phoneAndType = new BeamPhone(phone, mContact.getPhoneStringTypeFromIdType(type));
                    data.add(phoneAndType);
                    //TODO: возможно надо бы добавить контакт там, где сидел старый проверить добавление типов телефона по id
                    result.put(lookUpKey, data);
                }
                cursorPhones.moveToNext();
            }
        }
        cursorPhones.close();
        return result;
    }

    /**
     * Groups e-mail rows by lookup key. A later row equal to an earlier one, by BeamMail.equals,
     * replaces it instead of being added.
     */
    public static Map<String, List<BeamMail>> getMailsForContact(SupportForContactAPIClass mContact) {
        Cursor cursorMail = mContact.getAllMails();
        Map<String, List<BeamMail>> result = new HashMap<String, List<BeamMail>>();
        if (cursorMail.moveToFirst()) {
            while (!cursorMail.isAfterLast()) {
                String lookUpKey = cursorMail.getString(cursorMail.getColumnIndex(
                        ContactsContract.Contacts.LOOKUP_KEY));
                String mail = cursorMail.getString(cursorMail.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.DATA));
                int type = cursorMail.getInt(cursorMail.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.TYPE));
                List<BeamMail> data;
                if (result.containsKey(lookUpKey)) data = result.get(lookUpKey);
                else data = new ArrayList<BeamMail>();
                BeamMail mailAndType = new BeamMail(mail, mContact.getMailStringTypeFromIdType(type));
                int id = data.indexOf(mailAndType);
                if (id == -1) {
                    data.add(mailAndType);
                } else {
                    data.set(id, mailAndType);
                }
                result.put(lookUpKey, data);
                cursorMail.moveToNext();
            }
        }
        cursorMail.close();
        return result;
    }
}
