/*
 * Shows a country flag for a telephone number, as an ImageView whose drawable is a single flag
 * resource selected by image level. setFlag normalises the number and gets a two-letter country
 * code for it. It then turns that code into an image level by its position in a fixed table.
 * Numbers that begin with a service character hide the view, and hasFlag reports whether the last
 * resolved code was a real country.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ru.tellevan.android.beam.CountryCode;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.system.Log;

public class FlagView extends ImageView {

    /**
     * The position in this array is the image level for that code, so entries must stay in the
     * same order as the levels the flag drawable expects. Index 0, "--", is the level used for
     * unknown codes. Some codes appear more than once, and lookup always returns the first match.
     */
    protected static final String[] ansiCodes = new String[] { "--", "KZ", "RU",
            "US", "GR", "NL", "BE", "FR", "ES", "CA", "GI", "PT", "LU", "IS",
            "IE", "AL", "MT", "CY", "FI", "BG", "HU", "LT", "LV", "EE", "MD",
            "AM", "BY", "AD", "MC", "SM", "VA", "UA", "RS", "ME", "HR", "SI",
            "BA", "MK", "IT", "RO", "CH", "CZ", "SK", "LI", "AT", "GB", "DK",
            "SE", "NO", "PL", "DE", "MY", "AU", "ID", "PH", "NZ", "SG", "TH",
            "BN", "NR", "PG", "TO", "SB", "VU", "FJ", "PW", "WF", "CK", "NU",
            "WS", "KI", "NC", "TV", "PF", "TK", "FM", "MH", "JP", "KR", "VN",
            "KP", "HK", "MO", "KH", "LA", "CN", "BD", "TW", "TR", "IN", "PK",
            "AF", "LK", "MM", "MV", "LB", "JO", "SY", "IQ", "KW", "SA", "YE",
            "OM", "PS", "AE", "IL", "BH", "QA", "BT", "MN", "NP", "IR", "TJ",
            "TM", "AZ", "GE", "KG", "UZ", "FK", "BZ", "GT", "SV", "HN", "NI",
            "CR", "PA", "FR", "HT", "PE", "MX", "CU", "AR", "BR", "CL", "CO",
            "VE", "FR", "BO", "GY", "EC", "FR", "PY", "FR", "SR", "UY", "NL",
            "EG", "MA", "DZ", "IO", "GB", "SC", "MG", "ZA", "SH", "GL" };

    private String currentCode;

    public FlagView(Context context) {
        super(context);
        setup(context);
    }

    public FlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public FlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        Drawable flag = context.getResources().getDrawable(R.drawable.beam_flag);
        setImageDrawable(flag);
    }

    /**
     * Linear search; a code missing from the table, including null, falls back to level 0.
     */
    protected int levelForANSI(String ansi) {
        int l = ansiCodes.length;
        int level = 0;
        for (int i = 0; i < l; i++) {
            if (ansiCodes[i].equals(ansi)) {
                level = i;
                break;
            }
        }

        return level;
    }

    public void setFlag(String number) {
        // Empty numbers and those starting with *, # or a comma hide the view and leave
        // currentCode unchanged, so hasFlag still reflects the previous number.
        if (number == null || number.length() == 0 || number.charAt(0) == '*' || number.charAt(0) == '#' || number.charAt(0) == ',') {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
            return;
        } else if (getVisibility() == View.GONE){
            setVisibility(View.VISIBLE);
        }
        String ansi = CountryCode.getCountryCode(TelephoneNumber.uniform(number));
        currentCode = ansi;
        setImageLevel(levelForANSI(ansi));
    }

    public boolean hasFlag() {
        Log.d("CRI", "current code:" + currentCode);
        return currentCode != null && !currentCode.equals("--");
    }
}
