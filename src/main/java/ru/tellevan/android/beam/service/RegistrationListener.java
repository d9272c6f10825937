/*
 * Callback contract reporting, as one boolean, whether a registration attempt succeeded.
 */
package ru.tellevan.android.beam.service;

public interface RegistrationListener
{
    void onRegistration( boolean success );
}
