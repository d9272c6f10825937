/*
 * Translates between country tables loaded from string-array resources: phone codes, ANSI codes,
 * names and currency codes are kept in arrays aligned by index, so a match in one array selects
 * the entry at the same position in another. Most lookups go through getIndexAndResult, which uses
 * getStringIndex (case-insensitive, last match wins) and falls back to a caller-given default. The
 * reverse lookups use getAtPosition (case-sensitive, first match, empty string on a miss).
 * Currency codes are mapped a second time, through currencyTypes and currencyTypesTranslations, to
 * their display translations.
 */
package ru.tellevan.android.beam.ui;

import android.content.res.Resources;

import ru.tellevan.android.beam.R;

public class BeamCountryCode {

    private static final String EN = "en";
    private static final String RU = "ru";

    /**
     * Countries whose ANSI code makes getBeamCodeForAnsi answer "ru".
     */
    private static final String[] beamRuCodes = new String[]{"AZ", "AM", "BY", "KZ", "KG", "MD", "GE", "RU", "TJ", "TM", "UZ", "UA"};

    private String[] countryPhoneCodes;
    private String[] countryAnsis;
    private String[] countryNames;
    private String[] currencies;
    private String[] currencyTypes;
    private String[] currencyTypesTranslations;

    /**
     * All six arrays are read once here, and every lookup assumes the resource arrays line up by
     * index.
     */
    public BeamCountryCode(final Resources resources) {
        countryPhoneCodes = resources.getStringArray(R.array.country_codes);
        countryAnsis = resources.getStringArray(R.array.country_codes_ansi);
        countryNames = resources.getStringArray(R.array.country_codes_countries);
        currencies = resources.getStringArray(R.array.country_codes_currencies);
        currencyTypes = resources.getStringArray(R.array.currency_types);
        currencyTypesTranslations = resources.getStringArray(R.array.currency_types_translations);
    }

    /**
     * Exact, case-sensitive match: "RU" gives "ru", while "ru", null or any code not in the list
     * gives "en".
     */
    public static String getBeamCodeForAnsi(final String ansi) {
        boolean ruCode = false;
        for (String code : beamRuCodes)
            if (code.equals(ansi)) {
                ruCode = true;
                break;
            }
        return ruCode ? RU : EN;
    }

    public int getIndexForAnsi(final String ansi) {
        return getStringIndex(countryAnsis, ansi);
    }

    public String getCodeForAnsi(final String ansi, final String defaultCode) {
        return getIndexAndResult(countryPhoneCodes, countryAnsis, ansi, defaultCode);
    }

    public String getNameForAnsi(final String ansi, final String defaultName) {
        return getIndexAndResult(countryNames, countryAnsis, ansi, defaultName);
    }

    public String getNameForCode(final String code, final String defaultName) {
        return getIndexAndResult(countryNames, countryPhoneCodes, code, defaultName);
    }

    /**
     * Picks the longest phone code that is a prefix of sourceCode. For example, if the table held
     * "7" and "77", then "77012" would match "77", because its length of 2 beats 1. If no prefix
     * matches, code stays "" and the lookup usually ends in defaultName.
     */
    public String getCountryNameForCode(final String sourceCode, final String defaultName) {
        String code = "";
        int codeLength = 0;
        for (String phoneCode : countryPhoneCodes) {
            if (phoneCode.length() > codeLength && sourceCode.startsWith(phoneCode)) {
                code = phoneCode;
                codeLength = code.length();
            }
        }
        return getIndexAndResult(countryNames, countryPhoneCodes, code, defaultName);
    }

    public String getANSIForCode(final String code) {
        return getIndexAndResult(countryAnsis, countryPhoneCodes, code, "");
    }

    public String getCurrencyForAnsi(final String ansi) {
        // Two steps: ANSI code to currency code, defaulting to the first currency type, then
        // currency code to its translation, defaulting to the first translation.
        final String currency = getIndexAndResult(currencies, countryAnsis, ansi, currencyTypes[0]);
        return getIndexAndResult(currencyTypesTranslations, currencyTypes, currency, currencyTypesTranslations[0]);
    }

    public String getCurrencyForCode(final String code) {
        // Same two-step mapping as getCurrencyForAnsi, but keyed by phone code.
        final String currency = getIndexAndResult(currencies, countryPhoneCodes, code, currencyTypes[0]);
        return getIndexAndResult(currencyTypesTranslations, currencyTypes, currency, currencyTypesTranslations[0]);
    }

    public String getCurrencyCodeForCode(final String code) {
        // Unlike getCurrencyForCode, an unknown code gives "" rather than a default currency.
        return getIndexAndResult(currencies, countryPhoneCodes, code, "");
    }

    /**
     * The reverse mappings here and below use getAtPosition, so matching is case-sensitive and a
     * miss returns "".
     */
    public String getCurrencyCodeForTranslation(final String translation) {
        return getAtPosition(currencyTypes, currencyTypesTranslations, translation);
    }

    public String getCurrencyTranslationForCurrencyCode(final String currencyCode) {
        return getAtPosition(currencyTypesTranslations, currencyTypes, currencyCode);
    }

    public String getCountryCodeForTranslation(final String countryString) {
        return getAtPosition(countryAnsis, countryNames, countryString);
    }

    public String getCodeForName(final String name) {
        return getAtPosition(countryPhoneCodes, countryNames, name);
    }

    /**
     * Returns the response at the first index whose request equals the argument exactly, or "" if
     * none does.
     */
    public static String getAtPosition(final String[] responses, final String[] requests, final String request) {
        String response = "";
        int length = requests.length;
        for (int i = 0; i < length; i++)
            if (requests[i].equals(request)) {
                response = responses[i];
                break;
            }
        return response;
    }

    public String getIndexAndResult(final String[] source, final String[] array, final String string, final String defaultString) {
        final int index = getStringIndex(array, string);
        String result;
        // The bounds check means a source array shorter than the key array yields the default
        // instead of reading past its end.
        if (index != -1 && index < source.length) {
            result = source[index];
        } else {
            result = defaultString;
        }
        return result;
    }

    /**
     * Keeps scanning after a hit, so with duplicate entries (two countries sharing a phone code)
     * the last index wins. Comparison ignores case, and the result is -1 when nothing matches.
     */
    public static int getStringIndex(final String[] array, final String string) {
        int index = -1;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i].equalsIgnoreCase(string)) {
                index = i;
            }
        }
        return index;
    }

    public String[] getCurrencyTypesTranslations() {
        // Hands out the internal array itself, so a caller that edits it changes later currency
        // lookups.
        return currencyTypesTranslations;
    }
}
