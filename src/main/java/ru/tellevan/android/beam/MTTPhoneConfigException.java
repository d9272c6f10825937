/*
 * Checked subtype of MTTPhoneException; each constructor passes its message and cause to the
 * parent, so a catch of MTTPhoneException also catches it.
 */
package ru.tellevan.android.beam;

public class MTTPhoneConfigException extends MTTPhoneException {

    public MTTPhoneConfigException() {
    }

    public MTTPhoneConfigException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MTTPhoneConfigException(String detailMessage) {
        super(detailMessage);
    }

    public MTTPhoneConfigException(Throwable throwable) {
        super(throwable);
    }

}
