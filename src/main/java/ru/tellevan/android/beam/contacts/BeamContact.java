package ru.tellevan.android.beam.contacts;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.ui.Presenceable;

/**
 *         Класс для описания данных контакта
 */
public class BeamContact implements Presenceable {

    // Фото абонента
    private Bitmap mUserPic;

    // Отображаемое имя абонента
    private final String mDisplayName;

    // Идентификатор абонента
    private final long mId;

    // Уникальная строка внутренней базы Android поиска контактов и данных
    // контакта
    private final String mLookUpKey;

    // Список всех телефонных номеров
    private List<BeamPhone> listPhones;

    // Список всех почтовых адресов
    private List<BeamMail> listMails;

    // Список всех номеров участвующих в бим сети
    private List<BeamNumberStatus> listBeamNumberStatus;

    // Признак участия в бим сети (null - ещё не вычислен)
    private Boolean isBeam;

    /**
     * Конструктор
     * 
     * @param userPic
     *            Граффический образ
     * @param displayName
     *            Отображаемое имя
     * @param id
     *            Идентификатор контакта
     * @param lookUpKey
     *            Уникальная строка поиска данных
     * @param phones
     *            Список телефонных номеров
     * @param mails
     *            Список почтовых адресов
     * @param beamNumberStatusList
     *            Список участвующих номеров
     */
    public BeamContact(Bitmap userPic, String displayName, long id, String lookUpKey,
            List<BeamPhone> phones, List<BeamMail> mails,
            List<BeamNumberStatus> beamNumberStatusList) {
        // Lists are stored by reference, so later changes made by the caller show up in this
        // contact.
        this.mUserPic = userPic;
        this.mDisplayName = displayName;
        this.mId = id;
        this.mLookUpKey = lookUpKey;
        this.listPhones = phones;
        this.listMails = mails;
        this.listBeamNumberStatus = beamNumberStatusList;
    }

    /**
     * Получение фотографии абонента
     * 
     * @return
     */
    public Bitmap getUserPic() {
        return mUserPic;
    }

    /**
     * Получение наименования
     * 
     * @return
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Получение идентификатора контакта
     * 
     * @return
     */
    public long getId() {
        return mId;
    }

    /**
     * Уникальной строки базы данных Android для текущего контакта
     * 
     * @return
     */
    public String getLookUpKey() {
        return mLookUpKey;
    }

    /**
     * Определение статуса участия абонента в бим сети
     * 
     * @return
     */
    public boolean isBeam() {
        // The result is cached after the first call. It is true only when some entry has a
        // non-empty sip. The cache is reset in updateBeamNumberStatuses and clearBeamNumberStatuses.
        if (isBeam == null) {
            // Если не установлено то проверим сами
            if ((listBeamNumberStatus == null) || (listBeamNumberStatus.size() == 0)) {
                isBeam = false;
            } else {
                isBeam = false;
                for (BeamNumberStatus beamNumberStatus : listBeamNumberStatus) {
                    String sipSaved = beamNumberStatus.getSip();
                    if ((sipSaved != null) && (sipSaved.length() > 0)) {
                        isBeam = true;
                        break;
                    }
                }
            }
        }
        return (isBeam);
    }

    /**
     * Установить пользовательское изображение
     * 
     * @param userPic
     */
    public void setUserPic(Bitmap userPic) {
        mUserPic = userPic;
    }

    public List<BeamNumberStatus> getBeamNumbersAndStatuses() {
        return listBeamNumberStatus;
    }

    public void setBeamNumberStatus(String sip, OnlineStatus status) {
        // Expects a non-null list. Only the first entry with an equal sip is updated; if none
        // matches, nothing changes.
        for (BeamNumberStatus beamStatus : listBeamNumberStatus) {
            if (beamStatus.getSip().equals(sip)) {
                beamStatus.setStatus(status);
                break;
            }
        }
    }

    public void updateBeamNumberStatuses(List<BeamNumberStatus> newBeamNumberStatusList) {
        if (null != listBeamNumberStatus && listBeamNumberStatus.size() > 0) {
            // Old statuses are saved by sip before the list is replaced, so known numbers keep
            // their status. E.g. old {a: Online} and new {a, b} gives a Online, while b keeps
            // whatever status it came with.
            Map<String, OnlineStatus> currentOnlineStatuses = new HashMap<String, OnlineStatus>();
            for (BeamNumberStatus beamStatus : listBeamNumberStatus) {
                currentOnlineStatuses.put(beamStatus.getSip(), beamStatus.getStatus());
            }
            listBeamNumberStatus = newBeamNumberStatusList;
            for (BeamNumberStatus beamStatus : listBeamNumberStatus) {
                String sip = beamStatus.getSip();
                if (currentOnlineStatuses.containsKey(sip)) {
                    beamStatus.setStatus(currentOnlineStatuses.get(sip));
                }
            }
        } else {
            listBeamNumberStatus = newBeamNumberStatusList;
        }
        // The new list may change which entries have a sip, so isBeam is computed again on its
        // next call.
        isBeam = null;
    }

    public void clearBeamNumberStatuses() {
        listBeamNumberStatus = null;
        isBeam = null;
    }

    /**
     * Получение всех телефонов абонента
     * 
     * @return
     */
    public List<BeamPhone> getPhones() {
        return listPhones;
    }

    /**
     * Получение всех почтовых адресов абонента
     * 
     * @return
     */
    public List<BeamMail> getMails() {
        return listMails;
    }

    /**
     * Удаление всех телефонов
     */
    public void clearPhones() {
        listPhones = null;
    }

    /**
     * Обновление всех телефонов
     */
    public void updatePhones(List<BeamPhone> newPhones) {
        listPhones = newPhones;
    }

    /**
     * Проверка наличия указанного SIP у контакта
     * 
     * @param sip
     * @return
     */
    public boolean hasSip(String sip) {
        boolean result = false;
        // isBeam returns false for a null or empty list, which keeps the loop below from touching
        // a null list.
        if (isBeam()) {
            for (BeamNumberStatus beamNumberStatus : listBeamNumberStatus) {
                if (beamNumberStatus.getSip().equals(sip)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public OnlineStatus getOnlineStatus() {
        // The contact's status is that of the first entry only. It is null when there are no
        // entries.
        if (listBeamNumberStatus != null && listBeamNumberStatus.size() > 0) {
            return (listBeamNumberStatus.get(0).getStatus());
        }
        return null;
    }

}
