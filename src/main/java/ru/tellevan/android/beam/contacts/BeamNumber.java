package ru.tellevan.android.beam.contacts;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.chat.ChatOpponentData;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.MTTPhoneFriendImpl;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.OnlineStatus;

/**
 *         Класс для хранения данных участника бим сети
 */
public class BeamNumber {
    // телефонный номер
    private String mPhone;

    // сип логин
    private String mLogin;

    // время последнего обмена
    private long mDate;

    // Ключ поиска данных контакта в таблице контактов Android
    private String mLookUpKey;

    // Конструктор пустой
    public BeamNumber() {

    }

    /**
     * Конструктор
     * 
     * @param phone телефон
     * @param login сип логин номера
     * @param date время последнего обмена
     */
    public BeamNumber(final String phone, final String login, final long date) {
        this.mPhone = phone;
        this.mLogin = login;
        this.mDate = date;
        // The lookup key defaults to an empty string, not null. The empty constructor leaves every
        // reference field null.
        this.mLookUpKey = "";
    }

    /**
     * Конструктор
     * 
     * @param phone телефон
     * @param login сип логин номера
     * @param date время последнего обмена
     * @param lookUp ключ контакта
     */
    public BeamNumber(final String phone, final String login, final long date, final String lookUp) {
        this.mPhone = phone;
        this.mLogin = login;
        this.mDate = date;
        this.mLookUpKey = lookUp;
    }

    /**
     * Получение структуры данных оппонента
     * 
     * @return
     */
    public ChatOpponentData getOpponentData() {
        // Opponent data always starts as Offline, whatever status is known elsewhere.
        return (new ChatOpponentData(MTTUri.uriFromTelephone(mPhone), MTTUri.getSIPUri(mLogin),
                OnlineStatus.Offline));
    }

    /**
     * Получение телефона
     * 
     * @return
     */
    public String getPhone() {
        return this.mPhone;
    }

    /**
     * Получение сип логина
     * 
     * @return
     */
    public String getLogin() {
        return this.mLogin;
    }

    /**
     * Получение времени последнего обмена
     * 
     * @return
     */
    public long getDate() {
        return this.mDate;
    }

    /**
     * Получить ключ контакта
     * 
     * @return
     */
    public String getLookUpKey() {
        return this.mLookUpKey;
    }

    /**
     * Установить телефон
     * 
     * @param phone телефон
     */
    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    /**
     * Установить сип логин
     * 
     * @param login сип логин
     */
    public void setLogin(String login) {
        this.mLogin = login;
    }

    /**
     * Установить время последнего обмена
     * 
     * @param date время последнего обмена
     */
    public void setDate(long date) {
        this.mDate = date;
    }

    /**
     * Установить ключ контакта
     * 
     * @param lookup ключ контакта
     */
    public void setLookUpKey(String lookup) {
        this.mLookUpKey = lookup;
    }

    /**
     * Сформировать список телефонов
     * 
     * @param beamNumbers список номеров
     * @return список телефонов
     */
    public static List<String> getPhones(final List<BeamNumber> beamNumbers) {
        List<String> result = new ArrayList<String>();
        // Phones are copied in list order, nulls included. A null list throws.
        for (BeamNumber number : beamNumbers) {
            result.add(number.getPhone());
        }
        return result;
    }

    /**
     * Сформировать список сип логинов
     * 
     * @param beamNumbers список номеров
     * @return список сип логинов
     */
    public static List<String> getLogins(final List<BeamNumber> beamNumbers) {
        List<String> result = new ArrayList<String>();
        for (BeamNumber number : beamNumbers) {
            result.add(number.getLogin());
        }
        return result;
    }
    

    public MTTPhoneFriend getMTTPhoneFriend() {
        String sipAdress = "\"" + mLogin + "\" <sip:" + mLogin + "@sip.example>";
        MTTPhoneFriend friend = new MTTPhoneFriendImpl(sipAdress);
        return friend;
    }

    public boolean isRealBeamNumber() {
        // A whitespace-only login counts here but not in hasLogin: " " gives true here and false
        // there.
        return mLogin != null && !mLogin.equals("");
    }

    public boolean hasLogin() {
        return mLogin != null && mLogin.trim().length() > 0;
    }

    public boolean samePhone(String otherPhone) {
        String otherPhoneNoPlus;
        // Only the argument loses one leading "+". Stored "7900" matches both "+7900" and "7900".
        // A null argument or a null stored phone gives false.
        if (otherPhone != null && otherPhone.startsWith("+")) {
            otherPhoneNoPlus = otherPhone.substring(1);
        } else {
            otherPhoneNoPlus = otherPhone;
        }
        return mPhone == null ? false : mPhone.equals(otherPhoneNoPlus);
    }

    public boolean sameLogin(String otherLogin) {
        String otherLoginNoPlus;
        // Same rule as samePhone: one leading "+" is dropped from the argument only.
        if (otherLogin != null && otherLogin.startsWith("+")) {
            otherLoginNoPlus = otherLogin.substring(1);
        } else {
            otherLoginNoPlus = otherLogin;
        }
        return mLogin == null ? false : mLogin.equals(otherLoginNoPlus);
    }
}
