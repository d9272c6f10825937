/*
 * Contract for a helper that starts producing an object and later fetches it.
 */
package ru.tellevan.android.beam.core.safegetter;

public interface SafeGetInitiatorRetriever<A, B> {
    void initiateRetrievingProcess(B data);

    A retrieveObject();

}
