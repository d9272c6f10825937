/*
 * Checked base exception whose constructors pass their message and cause to Exception;
 * MTTPhoneConfigException extends it.
 */
package ru.tellevan.android.beam;

public class MTTPhoneException extends Exception {

    public MTTPhoneException() {
    }

    public MTTPhoneException(String detailMessage) {
        super(detailMessage);
    }

    public MTTPhoneException(Throwable throwable) {
        super(throwable);
    }

    public MTTPhoneException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
