package ru.tellevan.android.beam.contacts;

/**
 *         Класс для хранения данных почтового адреса
 */
public class BeamMail {
    // Адрес
    private String mMail;

    // Тип
    private String mType;

    /**
     * Конструктор
     * 
     * @param mail
     * @param type
     */
    public BeamMail(String mail, String type) {
        // Both values are stored as given. Null is neither checked nor replaced.
        this.mMail = mail;
        this.mType = type;
    }

    /**
     * Получение адреса
     * 
     * @return
     */
    public String getMail() {
        return mMail;
    }

    /**
     * Получение типа
     * 
     * @return
     */
    public String getType() {
        return mType;
    }
}
