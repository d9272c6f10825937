/*
 * Runs the app's startup setup and logs each step under the "CRI" tag. The account system and
 * payloads are set up once, guarded by a success flag kept in PhonePreferenceManager. Codec
 * selection for the current connection runs after that on every call. Callers need only the public
 * initialization entry point. The account-and-payload step can also be called directly, and it
 * skips its work once the flag is set.
 */
package ru.tellevan.android.beam;

import android.content.Context;
import android.util.Log;

import ru.tellevan.android.beam.core.CodecsProfile;

public class Initialization {
    public static void initialization(Context context){
        Log.d("CRI","initialization context - start");

        initializePayloadsAndAccountSystem(context);

        Log.d("CRI","set codecs for current connection");

        // This sits outside the success-flag check, so the codecs are chosen again each time
        // initialization runs, even when the account and payload setup is skipped.
        CodecsProfile.setCorrectCodecsForCurrentConnection(context);

        Log.d("CRI","initialization context - end");
    }

    private static void createAccountWithDefaultLoginAndEmptyPassword(Context context) {


        Log.d("CRI","createAccountWithDefaultLoginAndEmptyPassword - start");


        if (!PhonePreferenceManager.isDefaultAccountCreated(context)) {
            String authUserName = "883140*********";
            PhonePreferenceManager.setCurrentUsername(context, authUserName);
            PhonePreferenceManager.setCurrentPassword(context, "");

            AccountData.updateCurrentAccountWithNewLoginPasswordAndDomain(context,
                    context.getString(ru.tellevan.android.beam.library.R.string.default_account_name),
                    authUserName,
                    "",
                    "sip.example");

            PhonePreferenceManager.defaultAccountIsCreated(context);
        }

        Log.d("CRI","createAccountWithDefaultLoginAndEmptyPassword - end");
    }

    public static void initializePayloadsAndAccountSystem(Context context) {

        Log.d("CRI","initializePayloadsAndAccountSystem - start");

        // The flag is written only after both setup calls return, so if either one throws, the
        // whole block runs again on the next initialization.
        if (!PhonePreferenceManager.isPayloadsAndAccountSystemInitializationSucceded(context)) {

            Log.d("CRI","initializePayloadsAndAccountSystem - initializeAccountsSystem");

            // The account system is initialized before the payloads; keep this order if more steps
            // are added.
            AccountData.initializeAccountsSystem(context);

            Log.d("CRI","initializePayloadsAndAccountSystem - initializePayloads");


            MTTPhoneManager.getInstance().initializePayloads();

            Log.d("CRI","initializePayloadsAndAccountSystem - setPayloadsAndAccountSystemInitializationSucceded");

            // Setting the flag last means a partly finished setup is never recorded as a success.
            PhonePreferenceManager.setPayloadsAndAccountSystemInitializationSucceded(context, true);
        }

        Log.d("CRI","initializePayloadsAndAccountSystem - end");

    }
}
