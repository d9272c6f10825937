package ru.tellevan.android.beam.fragments.favorites;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * AsyncTaskLoader, который загружает List<BeamFavoriteItem>
 */
public class BeamFavoriteLoader extends AsyncTaskLoader<List<BeamFavoriteItem>> {

    private Context mContext;

    private List<BeamFavoriteItem> mBeamFavoriteItems;

    private ContentObserver mObserver;

    private SupportForContactAPIClass mContact;

    /**
     * Registers the caller's observer for the contacts URI and all its descendants. It stays
     * registered until onReset unregisters it.
     */
    public BeamFavoriteLoader(Context context, ContentObserver observer) {
        super(context);
        mContext = context;
        mContact = new SupportForContactAPIClass(context);
        mContact.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        mObserver = observer;
    }

    @Override
    protected void onStartLoading() {
        // The list is cached after the first load. Later starts redeliver it without querying
        // again, so fresh data comes only from a forced load.
        if (mBeamFavoriteItems != null) {
            // Если данные уже есть, то доставляем их
            deliverResult(mBeamFavoriteItems);
        } else {
            // Загружаем данные
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<BeamFavoriteItem> data) {
        // A null list is never passed on to the listener.
        if (data != null) {
            mBeamFavoriteItems = data;
            super.deliverResult(data);
        }
    }

    @Override
    public List<BeamFavoriteItem> loadInBackground() {
        return getBeamFavoriteItemsList();
    }

    /**
     * Returns one item per stored favorite, each filled in from contacts. An empty table gives an
     * empty list. Database rows may be rewritten along the way.
     */
    public List<BeamFavoriteItem> getBeamFavoriteItemsList() {
        //Из базы данных идет выборка всех избранных, начальных номеров которых может уже не быть в контактах.
        List<BeamFavoriteItem> mBeamFavoriteItems = BeamFavoriteManager.getAllBeamFavotites(mContext);
        for (BeamFavoriteItem item : mBeamFavoriteItems) {
            createBeamFavoriteItem(item);
        }
        return mBeamFavoriteItems;
    }

    /**
     * This method is recursive. A found id re-enters through the contact branch, and a stale id is
     * cleared to -1 and re-enters through the number search. The walk ends when the number is
     * absent from contacts or the id resolves to a contact row.
     */
    private void createBeamFavoriteItem(BeamFavoriteItem item) {
        String displayNameKey = mContact.getTypeSortingPhone();
        // Если ID в контактах отсутствует, ищем номер в контактах заново
        if (item.getId() < 0) {
            // Ищем phone id по номеру
            long newId = mContact.getPhoneIdFromNumber(item.getNumber());
            // Номер отсутствует в контактах
            if (newId < 0) {
                // Заполняем пустые поля
                setParamsToBeamFavoriteItem(item);
                // This runs after setParamsToBeamFavoriteItem, so the mobile type label set here
                // replaces any Beam type set there. Sip and beam state are kept.
                setEmptyParamsToBeamFavoriteItem(item);

            } else {
                // Контакт обнаружен, поэтому обновляем базу данных
                BeamFavoriteManager.updateFavorite(mContext, item.getNumber(), item.getNumberType());
                // Устанавливаем его новые параметры
                item.setId(newId);
                item.setLookUpKey(mContact.getLookUpKeyIdFromPhoneId(newId));
                // Вызываем заново метод с новым ID 
                createBeamFavoriteItem(item);
            }

        } else {
            // ID клонтакта существует, следовательно делаем привязку через ID и заполняем параметры избранного
            Cursor contactCursor = mContact.getOneFavoriteContactNumber(item.getId());
            // Если данные обнаружены в контактах устанавливаем все параметры
            if (contactCursor.moveToFirst()) {
                String lookUpKey = contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                String number = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
                // Обновляем НОМЕР избранного и LOOKUP KEY 
                // Это нужно для того, чтобы избранное корректировалось, в случае когда изменяется номер пользователем
                if (!lookUpKey.equals(item.getLookUpKey()) || !number.equals(item.getNumber())) {
                    item.setNumber(number);
                    item.setLookUpKey(lookUpKey);
                }
                // getColumnIndex returns -1 for a column the cursor lacks, which falls back to
                // DISPLAY_NAME.
                int columnName = contactCursor.getColumnIndex(displayNameKey);
                if (columnName < 0) {
                    columnName = contactCursor.getColumnIndex(Contacts.DISPLAY_NAME);
                }
                String displayName = contactCursor.getString(columnName);
                long contactId = contactCursor.getLong(contactCursor.getColumnIndex(Phone.CONTACT_ID));
                // This resets type to null unless the number is a Beam user. The check below then
                // fills in the phone type label only in that case.
                setParamsToBeamFavoriteItem(item);
                item.setDisplayName(displayName);
                item.setContactId(contactId);
                if (item.getType() == null) {
                    int phoneTypeId = contactCursor.getInt(contactCursor.getColumnIndex(Phone.TYPE));
                    item.setType(mContact.getPhoneStringTypeFromIdType(phoneTypeId));
                }
            } else {
                // Если данные не обнаружены в контактах,
                // стираем ID, lookup и делаем повторный вызов метода
                item.setId(-1);
                item.setLookUpKey("");
                BeamFavoriteManager.updateFavorite(mContext, item.getNumber(), item.getNumberType());
                createBeamFavoriteItem(item);
            }
            contactCursor.close();

        }
    }

    /**
     * Only number types 1 and -1 are checked against Beam. For any other type, sip, status and
     * type all end up null and the beam flag is left as it was.
     */
    private void setParamsToBeamFavoriteItem(BeamFavoriteItem item) {
        String sip = null;
        OnlineStatus onlineStatus = null;
        String type = null;

        // Проверяем, является ли номер номером Beam
        if (item.getNumberType() == 1 || item.getNumberType() == -1) {
            BeamNumber beamNumber = BeamNumberManager.getBeamNumberFromPhoneOrSip(mContext, item.getNumber());
            if (beamNumber != null) {
                if (beamNumber.isRealBeamNumber()) {
                    // Найден пользователь beam
                    onlineStatus = OnlineStatus.Offline;
                    type = mContext.getResources().getString(R.string.beam_contact_info_entry_type_beam);
                    sip = beamNumber.getLogin();
                    item.setBeam(true);
                    changeBeamStateInDB(item, -1, 1);
                } else {
                    // Пользователь beam не обнаружен
                    item.setBeam(false);
                    changeBeamStateInDB(item, -1, 0);
                }
            } else {
                // Номер Beam не найден
                item.setBeam(false);
                changeBeamStateInDB(item, -1, 0);
            }
        }
        item.setSip(sip);
        item.setBeamStatus(sip, onlineStatus);
        item.setType(type);
    }

    private void setEmptyParamsToBeamFavoriteItem(BeamFavoriteItem item) {
        item.setDisplayName(item.getNumber());
        item.setId(-1);
        item.setContactId(-1);
        item.setLookUpKey("");
        item.setType(mContact.getPhoneStringTypeFromIdType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
    }

    // Если тип номера в базе равен oldValue, заменяем его на newValue
    private void changeBeamStateInDB(BeamFavoriteItem item, int oldValue, int newValue) {
        // With oldValue -1 as used here, only an unchecked row is rewritten. For example, -1 with
        // newValue 1 deletes (number, -1) and adds (number, 1). Rows already at 0 or 1 keep their
        // type.
        if (item.getNumberType() == oldValue) {
            item.setNumberType(newValue);
            BeamFavoriteManager.removeFavorite(mContext, item.getNumber(), oldValue);
            BeamFavoriteManager.addFavorite(mContext, item.getNumber(), newValue);
        }
    }

    @Override
    // Сброс ресурсов
    protected void onReset() {
        super.onReset();
        // This pairs with the registration in the constructor.
        mContact.getContentResolver().unregisterContentObserver(mObserver);

        if (mBeamFavoriteItems != null)
            mBeamFavoriteItems.clear();
    }
}
