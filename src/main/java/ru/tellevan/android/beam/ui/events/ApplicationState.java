package ru.tellevan.android.beam.ui.events;

/**
 * Класс, в котором хранится глобальное состояние приложения.
 */
public class ApplicationState  {
    /**
     * Одна из статичных переменных, описывающая режим состояния приложения
     */
    public static final ApplicationState SERVICE_OFFLINE_MODE = new ApplicationState(0);

    /**
     * Одна из статичных переменных, описывающая режим состояния приложения
     */
    public static final ApplicationState SERVICE_ONLINE_UNREGISTERED_MODE = new ApplicationState(1);

    /**
     * Одна из статичных переменных, описывающая режим состояния приложения
     */
    public static final ApplicationState SERVICE_ONLINE_REGISTERED_MODE = new ApplicationState(2);

    /**
     * Одна из статичных переменных, описывающая режим состояния приложения
     */
    public static final ApplicationState SERVICE_DEATH = new ApplicationState(3);

    /**
     * Одна из статичных переменных, описывающая режим состояния приложения
     */
    public static final ApplicationState CONTACTS_LOADING_MODE = new ApplicationState(4);


    private final int type;

    /**
     * The constructor is private, so the five constants above are the only instances and states
     * can be compared by identity.
     */
    private ApplicationState(int type) {
        this.type = type;
    }

    /**
     * Метод, возвращающий состояние приложения
     */
    public int getType() {
        return type;
    }

    /**
     * Online covers both registered and unregistered modes. CONTACTS_LOADING_MODE is neither
     * online nor offline, so both checks return false for it.
     */
    public boolean isOnlineState()
    {
       return (type == SERVICE_ONLINE_UNREGISTERED_MODE.getType() || type == SERVICE_ONLINE_REGISTERED_MODE.getType());
    };
    public boolean isOfflineState()
    {
        return (type == SERVICE_DEATH.getType() || type == SERVICE_OFFLINE_MODE.getType());
    };
}
