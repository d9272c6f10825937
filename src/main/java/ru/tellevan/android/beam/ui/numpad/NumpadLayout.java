/*
 * Wires twelve phone-keypad buttons, found among this layout's descendants, to a single listener
 * once the layout is attached to a window. A short press on a key reports its own symbol and a
 * long press reports an alternate string. Both go through onNumpadEvent, which wraps the text in a
 * NumpadEvent only when a listener is set.
 */
package ru.tellevan.android.beam.ui.numpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.ui.NumpadButton;

public class NumpadLayout extends LinearLayout {
    /**
     * Single receiver of key events. It may be set before or after attachment, since each click
     * reads it at press time; null drops events.
     */
    private NumpadEventListener listener;

    public NumpadLayout(Context context) {
        super(context);
    }

    public NumpadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumpadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor preview. At runtime every key id must resolve to a
        // NumpadButton under this layout, or the cast or the listener setup fails.
        if (!isInEditMode()) {
            NumpadButton key1 = (NumpadButton) findViewById(R.id.key1);
            NumpadButton key2 = (NumpadButton) findViewById(R.id.key2);
            NumpadButton key3 = (NumpadButton) findViewById(R.id.key3);
            NumpadButton key4 = (NumpadButton) findViewById(R.id.key4);
            NumpadButton key5 = (NumpadButton) findViewById(R.id.key5);
            NumpadButton key6 = (NumpadButton) findViewById(R.id.key6);
            NumpadButton key7 = (NumpadButton) findViewById(R.id.key7);
            NumpadButton key8 = (NumpadButton) findViewById(R.id.key8);
            NumpadButton key9 = (NumpadButton) findViewById(R.id.key9);
            NumpadButton keyStar = (NumpadButton) findViewById(R.id.key_star);
            NumpadButton key0 = (NumpadButton) findViewById(R.id.key0);
            NumpadButton keyHash = (NumpadButton) findViewById(R.id.key_hash);

            setupNumpadEvents(key1, "1", "");
            setupNumpadEvents(key2, "2", "");
            setupNumpadEvents(key3, "3", "");
            setupNumpadEvents(key4, "4", "");
            setupNumpadEvents(key5, "5", "");
            setupNumpadEvents(key6, "6", "");
            setupNumpadEvents(key7, "7", "");
            setupNumpadEvents(key8, "8", "");
            setupNumpadEvents(key9, "9", "");
            // Long presses give an alternate: star yields a comma and zero a plus. The other keys
            // send an empty string, which still reaches the listener.
            setupNumpadEvents(keyStar, "*", ",");
            setupNumpadEvents(key0, "0", "+");
            setupNumpadEvents(keyHash, "#", "");
        }
    }

    public void setNumpadEventListener(NumpadEventListener listener) {
        this.listener = listener;
    }

    private void onNumpadEvent(String letters) {
        if (listener != null) {
            listener.onNumpadEvent(new NumpadEvent(letters));
        }
    }

    private void setupNumpadEvents(Button button, final String clickLetters, final String longClickLetters) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNumpadEvent(clickLetters);
            }
        });

        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onNumpadEvent(longClickLetters);
                // Returning true consumes the long press, so no short click follows it and only
                // the alternate string is sent.
                return true;
            }
        });
    }
}
