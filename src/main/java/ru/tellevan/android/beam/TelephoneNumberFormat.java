/*
 * Holds one formatting rule. It applies to strings whose length is above min and at most max, and
 * it inserts each symbols entry at the matching indexes position, counted in the growing string.
 */
package ru.tellevan.android.beam;

/**
 * Класс, хранящий информацию о настройках формата телефонного номера.
 */
public class TelephoneNumberFormat {

    int max;
    int min;
    int indexes[];
    String symbols[];

    TelephoneNumberFormat(int min, int max, int indexes[], String symbols[]) {
        this.min = min;
        this.max = max;
        this.indexes = indexes;
        this.symbols = symbols;
    }

    public int max() {
        return max;
    }

    public int min() {
        return min;
    }

    public int[] indexes() {
        return indexes;
    }
}
