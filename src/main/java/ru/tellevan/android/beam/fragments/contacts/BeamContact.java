package ru.tellevan.android.beam.fragments.contacts;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.BeamDeletable;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.contacts.BeamMail;
import ru.tellevan.android.beam.contacts.BeamNumberStatus;
import ru.tellevan.android.beam.contacts.BeamPhone;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.ui.Presenceable;

/**
 * Класс, содержащий информацию об отображении и сохранении контакта для
 * сортированного отображения списка контактов, с учетом имени, статуса и тд.
 * 
 */
public class BeamContact implements Presenceable, Selectable, BeamDeletable {

    // //////////////////////////////////////////////////////////////////////////
    // private fields
    // //////////////////////////////////////////////////////////////////////////

    private final String mDisplayName;

    private final long mId;

    /**
     * Null means not yet computed. isBeam() fills it in, setBeam() forces it to true, and
     * updateBeamNumberStatuses and clearing a list of statuses reset it to null.
     */
    private Boolean isBeam;

    private List<BeamNumberStatus> listBeamNumberStatus;

    private List<BeamPhone> listPhones;

    private List<BeamMail> listMails;

    private final String mLookUpKey;

    private boolean isSelected = false;

    // //////////////////////////////////////////////////////////////////////////
    // constructors
    // //////////////////////////////////////////////////////////////////////////

    public BeamContact(Bitmap userpic, String displayname, long id,
            String lookupkey,
            List<BeamPhone> listPhones,
            List<BeamMail> listMails,
            List<BeamNumberStatus> listNumberStatus) {
        // The lists are kept as passed in, not copied; later changes to them show through this
        // contact.
        this.mDisplayName = displayname;
        this.mId = id;
        this.mLookUpKey = lookupkey;
        this.listPhones = listPhones;
        this.listMails = listMails;
        this.listBeamNumberStatus = listNumberStatus;
    }

    // //////////////////////////////////////////////////////////////////////////
    // public methods
    // //////////////////////////////////////////////////////////////////////////
    /**
     * Получаем имя для отображения в списке.
     * 
     * @return имя для отображения в списке
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return id в БД телефона
     */
    public long getId() {
        return mId;
    }

    public String getLookUpKey() {
        return mLookUpKey;
    }

    /**
     * Возвращаем, используется ли для номера телефона Beam.
     */
    public boolean isBeam() {
        // Computed once and cached. A contact counts as Beam if any entry has a non-empty SIP; a
        // null or empty list gives false.
        if (isBeam == null) {
            if (listBeamNumberStatus == null
                    || listBeamNumberStatus.size() == 0) {
                isBeam = false;
            } else {
                isBeam = false;
                for (BeamNumberStatus status : listBeamNumberStatus) {
                    if (status.getSip() != null &&
                            status.getSip().length() > 0) {
                        isBeam = true;
                        break;
                    }
                }
            }
        }
        return isBeam;
    }

    /**
     * Устанавливаем, что контакт с Beam номерами.
     */
    public void setBeam() {
        isBeam = true;
    }

    /**
     * Получаем все обнуженные номера и их статусы для сортированного списка.
     * 
     * @return все обнуженные номера и их статусы для сортированного списка
     */
    public List<BeamNumberStatus> getBeamNumbersAndStatuses() {
        return listBeamNumberStatus;
    }

    /**
     * Only the first entry with a matching SIP is updated; a SIP that is not in the list is
     * ignored.
     */
    public void setBeamNumberStatus(String sip, OnlineStatus value) {
        for (BeamNumberStatus beamStatus : listBeamNumberStatus) {
            if (beamStatus.getSip().equals(sip)) {
                beamStatus.setStatus(value);
                return;
            }
        }
    }

    /**
     * Заменяем список Beam номеров новым, сохраняя уже полученные онлайн
     * статусы для совпадающих SIP номеров.
     */
    public void updateBeamNumberStatuses(List<BeamNumberStatus> list) {
        // With no previous entries the new list is taken as is. Otherwise the known online
        // statuses are carried over by SIP so a refresh does not lose them.
        if (listBeamNumberStatus == null || listBeamNumberStatus.size() <= 0) {
            listBeamNumberStatus = list;
        } else {
            Map<String, OnlineStatus> sipAndStatusMap =
                    new HashMap<String, OnlineStatus>();
            // If several old entries share a SIP, the last one's status wins in the map.
            for (BeamNumberStatus beamNumberStatus : listBeamNumberStatus) {
                sipAndStatusMap.put(beamNumberStatus.getSip(),
                        beamNumberStatus.getStatus());
            }
            listBeamNumberStatus = list;
            String sip;
            OnlineStatus status;
            // Entries in the new list are changed in place; those whose SIP is new keep the status
            // they arrived with.
            for (BeamNumberStatus beamNumberStatus : listBeamNumberStatus) {
                sip = beamNumberStatus.getSip();
                if (sipAndStatusMap.containsKey(sip)) {
                    status = sipAndStatusMap.get(sip);
                    beamNumberStatus.setStatus(status);
                }
            }
        }
        // The new list may have different SIPs, so the cached Beam flag must be recomputed.
        isBeam = null;
    }

    public void clearBeamNumberStatuses() {
        if (listBeamNumberStatus != null) isBeam = null;
        listBeamNumberStatus = null;
    }

    public List<BeamPhone> getPhones() {
        return listPhones;
    }
    
    public List<BeamMail> getMails() {
        return listMails;
    }

    public void clearPhones() {
        listPhones = null;
    }

    public void updatePhones(List<BeamPhone> list) {
        listPhones = list;
    }

    public boolean hasSip(String sip) {
        // The test contact is Beam with no statuses.
        if (isBeam() && listBeamNumberStatus != null)
            for (BeamNumberStatus status : listBeamNumberStatus) {
                if (status.getSip().equals(sip))
                    return true;
            }
        return false;
    }

    @Override
    public OnlineStatus getOnlineStatus() {
        // The first entry's status stands for the whole contact; with no entries the result is
        // null.
        return listBeamNumberStatus != null && listBeamNumberStatus.size() > 0 ?
                listBeamNumberStatus.get(0).getStatus() : null;
    }

    /**
     * Метод, получающий массив всех телефонов для добавления в Избранное.<br>
     * Пользователь не может добавить один и тот же номер в Избранное дважды.
     * 
     * @param context
     *            контекст
     * @return массив всех телефонов
     */
    public String[] getAllPhoneNumbersWithTypesForFavorites(Context context) {

        // This local list shadows the listPhones field.
        List<String> listPhones = new ArrayList<String>();
        List<String> listTypes = new ArrayList<String>();

        String phone = "";
        String type = "";

        // Beam numbers come first, then regular phones. Numbers already in favorites are skipped,
        // and each list is checked separately.
        if (getBeamNumbersAndStatuses() != null) {

            for (int i = 0; i < getBeamNumbersAndStatuses().size(); i++) {
                phone = getBeamNumbersAndStatuses().get(i).getPhone();
                type = context
                        .getString(R.string.beam_contact_info_entry_type_beam);

                // если такого сохраненного номера не существует
                if (!BeamFavoriteManager.isPhoneFavorite(context,
                        phone,
                        1)) {

                    // добавляем номер и тип в списки
                    listPhones.add(phone);
                    listTypes.add(type);
                }
            }
        }

        if (getPhones() != null) {

            for (int i = 0; i < getPhones().size(); i++) {
                phone = getPhones().get(i).getPhone();
                type = getPhones().get(i).getType();

                // если такого сохраненного номера не существует
                if (!BeamFavoriteManager.isPhoneFavorite(context,
                        phone,
                        0)) {

                    // добавляем номер и тип в списки
                    listPhones.add(phone);
                    listTypes.add(type);
                }
            }
        }


        // Phones and types were added in step, so index i pairs them; phone "123" with type
        // "Mobile" becomes "123\nMobile".
        String[] resultPhones = new String[listPhones.size()];

        for (int i = 0; i < listPhones.size(); i++) {
            resultPhones[i] = listPhones.get(i) + "\n" + listTypes.get(i);
        }

        return resultPhones;
    }

    @Override
    public void beamDelete(Context context) {
        // With an empty lookup key nothing is deleted.
        if (!getLookUpKey().equals("")) {
            SupportForContactAPIClass.deleteContact(context, getLookUpKey());
        }
    }

    /* (non-Javadoc)
     * @see ru.tellevan.android.beam.Selectable#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean selected) {
        // A contact with id -1 can never be selected.
        if (mId==-1) 
            isSelected = false;
        else
            isSelected = selected;
    }

    /* (non-Javadoc)
     * @see ru.tellevan.android.beam.Selectable#isSelected()
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /* (non-Javadoc)
     * @see ru.tellevan.android.beam.Selectable#changeSelection()
     */
    @Override
    public void changeSelection() {
    }
}
