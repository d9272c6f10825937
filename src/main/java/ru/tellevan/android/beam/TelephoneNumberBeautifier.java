/*
 * Formats phone numbers typed into an EditText and keeps the cursor between the same digits after
 * separators are added or removed. beautify keeps a leading prefix as it is and passes the rest to
 * beautifyWithoutPrefix, which picks the first TelephoneNumberFormat whose length range fits and
 * inserts that format's separators. The instance methods hold oldNumber, a snapshot of the last
 * formatted text and its selection. getNewSelection counts digits around that old selection to
 * place the new cursor, so updateSelection should keep oldNumber's bounds current between edits.
 */
package ru.tellevan.android.beam;

import android.widget.EditText;

/**
 * Класс для форматирования телефонного номера в <EditText>'е.
 */
public class TelephoneNumberBeautifier {

    /* Variables for text beautifyAndUpdateSelectionWithFormats */

    public static final TelephoneNumberFormat[] textFormats = {
            new TelephoneNumberFormat(0, 3, new int[]{}, new String[]{}),
            new TelephoneNumberFormat(3, 4, new int[]{2}, new String[]{"-"}),
            new TelephoneNumberFormat(4, 5, new int[]{3}, new String[]{"-"}),
            new TelephoneNumberFormat(5, 6, new int[]{2, 5}, new String[]{"-", "-"}),
            new TelephoneNumberFormat(6, 11, new int[]{1, 6, 11, 14},
                    new String[]{" (", ") ", "-", "-"}),
            new TelephoneNumberFormat(11, 12, new int[]{3, 7, 12, 15},
                    new String[]{" (", ") ", "-", "-"}),
            new TelephoneNumberFormat(12, 13, new int[]{2, 6, 11}, new String[]{" ", " ", " "}),
            new TelephoneNumberFormat(13, 1000, new int[]{}, new String[]{})
    };

    /**
     * Lengths 1 to 4 get a space after the first character, so "1234" becomes "1 234". Lengths 5
     * to 11 get the bracketed pattern, so "79161234567" becomes "7 (916) 123-45-67". Longer
     * strings stay as they are.
     */
    public static final TelephoneNumberFormat[] basicPhoneFormats = {
            new TelephoneNumberFormat(0, 4, new int[]{1},
                    new String[]{" "}),
            new TelephoneNumberFormat(4, 11, new int[]{1, 6, 11, 14},
                    new String[]{" (", ") ", "-", "-"}),
            new TelephoneNumberFormat(11, 1000, new int[]{}, new String[]{})
    };

    /**
     * Chosen by beautiyAndUpdateSelection for text starting with "+88314" or "88314"; its entries
     * are the same as those of basicPhoneFormats.
     */
    public static final TelephoneNumberFormat[] mttFreePhoneFormats = {
            new TelephoneNumberFormat(0, 4, new int[]{1},
                    new String[]{" "}),
            new TelephoneNumberFormat(4, 11, new int[]{1, 6, 11, 14},
                    new String[]{" (", ") ", "-", "-"}),
            new TelephoneNumberFormat(11, 1000, new int[]{}, new String[]{})
    };

    /**
     * Only updateDisplayNumberHistory writes this pair: the latest address and the one before it.
     */
    protected String currentDisplayNumber = "";
    protected String previousDisplayNumber = "";
    /**
     * Last formatted text with its selection. getNewSelection measures the new text against it,
     * and it is replaced after each formatting pass.
     */
    StringWithSelection oldNumber = new StringWithSelection("", 0, 0);


    public TelephoneNumberBeautifier() {
    }

    /**
     * Обновляет запомненные границы выделения.
     * @param start
     * @param end
     */
    public void updateSelection(int start, int end) {
        // Only the bounds change; the stored string stays as it was last formatted, and
        // getNewSelection counts digits around these bounds in that string.
        if (oldNumber != null) {
            oldNumber.setSelectionStart(start);
            oldNumber.setSelectionEnd(end);
        }
    }


    public void beautiyAndUpdateSelection(EditText et) {
        // Text of one character, or text starting with '*', is left untouched.
        if (needToBeBeautified(et)) {
            String editTextString = et.getText().toString();
            // The prefix is tested on the raw field text, before cleanUp, so both the plus form
            // and the plain form are listed.
            if (editTextString.startsWith("+88314") || editTextString.startsWith("88314")) {
                beautiyAndUpdateSelectionWithFormats(et, mttFreePhoneFormats);
            } else {
                beautiyAndUpdateSelectionWithFormats(et, textFormats);
            }
        }
    }

    public void beautiyAndUpdateSelectionWithBasicFormat(EditText et) {
        beautiyAndUpdateSelectionWithFormats(et, basicPhoneFormats);
    }

    public void beautiyAndUpdateSelectionWithFormats(EditText et, TelephoneNumberFormat[] formats) {
        if (oldNumber != null) {
            // Formats the field against the previous snapshot, then snapshots the field as it now
            // reads, so the next edit is compared with formatted text.
            beautiyAndUpdateSelection(et, oldNumber, formats);
            oldNumber = new StringWithSelection(et);
        } else {
            // Without a snapshot the field is not changed; a formatted copy with the current
            // selection is stored so the next call has a baseline.
            String formattedOld = beautify(et.getEditableText().toString(), formats);
            oldNumber = new StringWithSelection(formattedOld, et.getSelectionStart(), et.getSelectionEnd());
        }
    }

    public static void beautiyAndUpdateSelection(EditText et, StringWithSelection oldNumber,
                                                 TelephoneNumberFormat[] formats) {
        beautifyAndUpdateSelectionWithFormats(et, oldNumber, formats);
    }

    public static void beautifyAndUpdateSelectionWithFormats(
            EditText et, StringWithSelection oldNumber, TelephoneNumberFormat[] formats
    ) {
        String unformattedNumber;

        unformattedNumber = et.getText().toString();

        if (TelephoneNumber.numberIsFormattable(unformattedNumber)) {
            String cleanedUpNumber;
            cleanedUpNumber = TelephoneNumber.cleanUp(unformattedNumber);
            String formattedNumber = beautify(cleanedUpNumber, formats);
            // The "+" is added after beautify has run, for cleaned numbers starting with "883140",
            // so beautify's prefix handling never sees it.
            if (cleanedUpNumber.startsWith("883140")) {
                formattedNumber = "+" + formattedNumber;
            }

            // setText notifies text watchers. Writing only when the text differs stops a watcher
            // that calls back here from formatting endlessly, and leaves the cursor alone when
            // nothing changed.
            if (!unformattedNumber.equals(formattedNumber)) {

                int selection[];
                // A single formatted character gets the cursor right after it, without any digit
                // counting.
                if (formattedNumber.length() == 1) {
                    selection = new int[]{1, 1};
                } else {
                    selection = getNewSelection(unformattedNumber, formattedNumber, oldNumber);
                }

                et.setText(formattedNumber);
                et.setSelection(selection[0], selection[1]);
            }
        }
    }

    /**
     * Вычисляет положение курсора в отформатированном номере.
     * @param unformattedNumber
     * @param formattedNumber
     * @param oldNumber
     * @return
     */
    public static int[] getNewSelection(String unformattedNumber, String formattedNumber,
                                         StringWithSelection oldNumber) {

        int selectionEnd;
        int selectionStart;

        // Counts the characters in the new text up to and including the digits that came before
        // the old selection start. This value is overwritten below, so the result is always a
        // collapsed cursor at selectionEnd.
        selectionStart = commonTelephonePartBeforeSelectionStartLength(oldNumber, formattedNumber);
        // Measured back from the end. For example, if two digits followed the old selection and
        // the new text is "12-345", the tail "45" is 2 characters, so the cursor lands at 6 - 2 =
        // 4, between "3" and "4".
        selectionEnd = formattedNumber.length()
                -
                commonTelephonePartAfterSelectionEndLength(oldNumber, formattedNumber);


        // Formatting reproduced the old text exactly, as when only a separator was deleted. The
        // digit counts cannot show where the cursor moved, so it is derived from the old end.
        if (formattedNumber.equals(oldNumber.getString())) {
            int oldEnd = oldNumber.getSelectionEnd();

            int unformattedLength = unformattedNumber.length();
            int formattedLength = formattedNumber.length();

            // For example, old text "12-34" has the cursor at 3 and backspace removes "-", so the
            // field reads "1234". It reformats to "12-34" and 4 <= 5, so the cursor goes to 2,
            // before the dash, instead of staying behind it.
            if (unformattedLength <= formattedLength) { // backspace
                if (oldEnd > 0) {
                    selectionEnd = oldEnd - 1;
                } else {
                    selectionEnd = 0;
                }
            } else if (oldEnd < formattedLength) {
                selectionEnd = oldEnd;
            }

        } else if (numbersLengthDifference(oldNumber.getString(), formattedNumber) == 1) {
            if (oldNumber.endEqualsStart()) {

            }
        }
        selectionStart = selectionEnd;
        return new int[]{selectionStart, selectionEnd};
    }

    /**
     * True only for text of at least two characters whose first character is not '*'.
     */
    public static Boolean needToBeBeautified(EditText editText) {
        return editText.getText().length() > 1 && editText.getText().charAt(0) != '*';
    }


    /**
     * Преобразует строку String в настраиваемом формате, в зависимости от параметров массива форматов TelephoneNumberFormat[].
     * @param s
     * @param formats
     * @return
     */
    public static String beautify(String s, TelephoneNumberFormat[] formats) {

        int l = s.length();
        // getPrefixShift gives how many leading characters are kept verbatim. When nothing follows
        // them, the remainder is empty and only the prefix is returned.
        int shift = TelephoneNumber.getPrefixShift(s);
        String prefix = s.substring(0, shift);

        return prefix + beautifyWithoutPrefix(l > shift ? s.substring(shift) : new String(), formats);

    }

    /**
     * Преобразует строку String в настраиваемом формате, в зависимости от параметров массива форматов TelephoneNumberFormat[].
     * @param number
     * @return formatted String
     */
    public static String beautifyWithoutPrefix(String number, TelephoneNumberFormat[] formats) {
        String beautifiedNumber = new String();
        // Null or empty input gives an empty string.
        if (number == null || !(number.length() > 0)) return beautifiedNumber;
        for (TelephoneNumberFormat i : formats) {
            int l = number.length();
            // Ranges are open below and closed above, and the first match wins. A length that
            // matches no entry yields an empty string, not the input unchanged.
            if (i.min < l && l <= i.max) {
                beautifiedNumber = formatWithoutShift(number, i);
                break;
            }
        }
        return beautifiedNumber;
    }

    /**
     * Применение настраиваемого формата форматирования к номеру.
     * @param s
     * @param formats
     * @return
     */
    public static String beautify2(String s, TelephoneNumberFormat[] formats) {
        String r = new String();

        int shift = 0;

        // Unlike beautify, only a single leading '+' is treated as a prefix. It is left out of the
        // length when a format is chosen, and kept in front by the offset passed to format.
        if (s == null || !(s.length() > 0)) return r;

        if (s.charAt(0) == '+') {
            shift = 1;
        }

        int l = s.length();

        for (TelephoneNumberFormat i : formats) {
            // For example, "+1234" has length 4 without the plus. With the entry (3, 4, {2},
            // {"-"}), format inserts at 3 and gives "+12-34".
            if (i.min < l - shift && l - shift <= i.max) {
                r = format(s, i, shift);
                break;
            }
        }
        return r;
    }

    /**
     * Вспомогательна функция
     * @param s
     * @param f
     * @param shift
     * @return
     */
    public static String format(String s, TelephoneNumberFormat f, int shift) {
        String r = new String(s);

        int[] indexes = f.indexes;
        String[] symbols = f.symbols;

        int il = indexes.length;
        int i =0;
        // Each index counts positions in the string as already widened by earlier insertions,
        // shifted past the prefix. An index at or beyond the current length ends the loop, so
        // short numbers get only the leading separators.
        for (; i < il && indexes[i] + shift < r.length(); i++) {
            r = r.substring(0, indexes[i] + shift) + symbols[i] + r.substring(indexes[i] + shift);
        }
        return r;
    }

    /**
     * Вспомогательна функция
     * @param s
     * @param f
     * @return
     */
    public static String formatWithoutShift(String s, TelephoneNumberFormat f) {
        String r = new String(s);

        int[] indexes = f.indexes;
        String[] symbols = f.symbols;

        int il = indexes.length;
        int i =0;
        // Same insertion rule without an offset. For "79161234567" and indexes {1, 6, 11, 14}, "
        // (" goes in at 1, ") " at 6, and "-" at 11 and at 14 of the growing text, giving "7 (916)
        // 123-45-67".
        for (; i < il && indexes[i] < r.length(); i++) {
            r = r.substring(0, indexes[i]) + symbols[i] + r.substring(indexes[i]);
        }
        return r;
    }


    /**
     * Способ запомнить историю
     */

    public void updateDisplayNumberHistory(String mAddress){
        // The current value must move to previous before it is overwritten.
        previousDisplayNumber = currentDisplayNumber;
        currentDisplayNumber = mAddress;
    }


    /* Additional */

    private static int numbersLengthDifference(String a, String b) {
        // Only digits are counted, so separators make no difference; the result is the absolute
        // difference.
        int l1 = a.replaceAll("[^0-9]", "").length();
        int l2 = b.replaceAll("[^0-9]", "").length();
        return l1>l2? l1-l2: l2-l1;
    }

    public static int commonTelephonePartBeforeSelectionStartLength(StringWithSelection oldNumber, String newNumber) {
        int toCheck = oldNumber.howManyNumbersBeforeSelectionStart();
        int l = newNumber.length();
        int r = 0;
        // Counts characters, separators included, from the start until toCheck digits are passed.
        // With toCheck 3 and "7 (916)", that is '7', ' ', '(', '9', '1', so 5. A toCheck of zero
        // gives 0, and too few digits give the whole length.
        for (int i = 0; i < l && toCheck>0; i++) {
            if (Character.isDigit(newNumber.charAt(i))) {
                toCheck--;
            }
            r++;
        }
        return r;
    }

    public static int commonTelephonePartAfterSelectionEndLength(StringWithSelection oldNumber, String newNumber) {
        int toCheck = oldNumber.howManyNumbersAfterSelectionEnd();
        int l = newNumber.length();
        int r = 0;
        int j = l-1;
        // Same count taken from the end backwards: i only bounds the loop while j walks down from
        // the last index.
        for (int i = 0; i < l && toCheck>0; i++) {
            if (Character.isDigit(newNumber.charAt(j))) {
                toCheck--;
            }
            r++;
            j--;
        }
        return r;
    }

    public static String commonTelephonePartBeforeSelectionStart(StringWithSelection oldNumber, String newNumber) {
        int toCheck = oldNumber.howManyNumbersBeforeSelectionStart();
        int l = newNumber.length();
        String r = "";
        // Returns the counted characters themselves rather than their number.
        for (int i = 0; i < l && toCheck>0; i++) {
            char c = newNumber.charAt(i);
            if (Character.isDigit(c)) {
                toCheck--;
            }
            r+=c;
        }
        return r;
    }

    public static String commonTelephonePartAfterSelectionEnd(StringWithSelection oldNumber, String newNumber) {
        int toCheck = oldNumber.howManyNumbersAfterSelectionEnd();
        int l = newNumber.length();
        String r = "";
        int j = l-1;
        // Collects the tail in reverse order; reverseString then puts it back into reading order.
        for (int i = 0; i < l && toCheck>0; i++) {
            char c = newNumber.charAt(j);
            if (Character.isDigit(newNumber.charAt(j))) {
                toCheck--;
            }
            r+=c;
            j--;
        }
        return reverseString(r);
    }

    public static String reverseString(String s) {
        String r="";
        int l = s.length();
        for (int i = 0; i < l; i++) {
            r+=s.charAt(l-1-i);
        }
        return r;
    }
}
