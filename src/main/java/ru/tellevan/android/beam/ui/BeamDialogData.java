/*
 * An immutable bundle of title, text, button labels, listener and a dismiss flag, read by
 * BeamDialog and BeamDialogList. Static factories build common dialogs from string resources.
 * Every error factory goes through getErrorData, which gives one OK button, no listener and a
 * dismiss flag of true. The congratulations factory instead takes a listener and passes false.
 * Some error factories also report a code to BeamAnalytics while building the data.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;

import java.util.List;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;

public class BeamDialogData {

    private final String title;
    private final String text;
    /**
     * The array is stored as given, so the dialogs read the caller's array.
     */
    private final String[] buttons;
    private final BeamDialogClickListener listener;
    private final boolean dismissOnButtonClick;

    public BeamDialogData(final String title, final String text, final String[] buttons,
            final BeamDialogClickListener listener, final boolean dismissOnButtonClick) {
        this.title = title;
        this.text = text;
        this.buttons = buttons;
        this.listener = listener;
        this.dismissOnButtonClick = dismissOnButtonClick;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String[] getButtons() {
        return buttons;
    }

    public BeamDialogClickListener getListener() {
        return listener;
    }

    public boolean getDismissOnButtonClick() {
        return dismissOnButtonClick;
    }

    /**
     * Reports the error code to analytics, then builds a message of the resource prefix followed
     * by the code.
     */
    public static BeamDialogData getServiceErrorData(final BeamJSONErrorResponse error, final Context context) {
        String errorPrefix = context.getString(R.string.beam_service_error);
        BeamAnalytics.reportWebAPIError(context, error.getCode());
        return getErrorData(errorPrefix + error.getCode(), context);
    }

    public static BeamDialogData getErrorData(final String errorMessage, final Context context) {
        String errorTitle = context.getString(R.string.beam_error_title);
        String buttonText = context.getString(R.string.beam_ok_button);
        return new BeamDialogData(errorTitle, errorMessage, new String[]{buttonText}, null, true);
    }

    /**
     * Only the first error's type matters. A null or empty list gives type -1, which takes the
     * generic branch. Type 0 shows the no-connection text and is not reported. Any other type, for
     * example 3, is formatted into the incorrect-response message and reported to analytics.
     */
    public static BeamDialogData getJsonErrorData(final List<JSONParserError> errors, final Context context) {
        int type;
        if (errors == null || errors.size() == 0) {
            type = -1;
        } else {
            type = errors.get(0).getErrorType();
        }
        BeamDialogData result;
        // error type 0 means no connection
        if (type == 0) {
            String noConnection = context.getString(R.string.beam_no_internet_connection_text);
            result = getErrorData(noConnection, context);
        } else {
            String webAPIError = context.getString(R.string.beam_incorrect_json_response);
            // String.format inserts the type into the resource's placeholder.
            result = getErrorData(String.format(webAPIError, type), context);
            BeamAnalytics.reportWebAPIError(context, type);
        }
        return result;
    }

    /**
     * Unlike the overload taking an error response, this one sends no analytics report.
     */
    public static BeamDialogData getServiceErrorData(final String serviceMessage, final Context context) {
        String errorPrefix = context.getString(R.string.beam_service_error);
        return getErrorData(errorPrefix + serviceMessage, context);
    }

    public static BeamDialogData getCongratsData(final Context context, final BeamDialogClickListener listener) {
        String title = context.getString(R.string.beam_congratulations_title);
        String message = context.getString(R.string.beam_congratulations_text);
        String button = context.getString(R.string.beam_congratulations_button);
        // This is the only factory here that keeps the caller's listener and passes false for
        // dismissOnButtonClick.
        return new BeamDialogData(title, message, new String[]{button}, listener, false);
    }

    public static BeamDialogData getWrongConfirmationCodeData(final Context context) {
        String wrongCode = context.getString(R.string.beam_wrong_code);
        return getErrorData(wrongCode, context);
    }
}
