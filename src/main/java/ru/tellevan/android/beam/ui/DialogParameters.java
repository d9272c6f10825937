/*
 * Immutable bundle of everything DialogFactory needs for a two-button dialog. It holds a layout
 * resource, the strings for the title, body and both buttons, and the id of the view inside that
 * layout where each string is placed.
 */
package ru.tellevan.android.beam.ui;

public class DialogParameters {
    private final String title;
    private final String text;
    private final int layout;
    private final int titleId;
    private final int textId;
    private final String leftButton;
    private final String rightButton;
    private final int leftButtonId;
    private final int rightButtonId;

    /**
     * After the layout, the arguments come in pairs of a string followed by the id of the view
     * that shows it. The left button is the one wired to leftButtonClicked and the right button to
     * rightButtonClicked.
     */
    public DialogParameters(int layout, String title, int titleId,
            String text, int textId, String leftButton, int leftButtonId,
            String rightButton, int rightButtonId) {
        super();
        this.layout = layout;
        this.title = title;
        this.text = text;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.titleId = titleId;
        this.textId = textId;
        this.leftButtonId = leftButtonId;
        this.rightButtonId = rightButtonId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public int getLayout() {
        return layout;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public int getLeftButtonId() {
        return leftButtonId;
    }

    public int getRightButtonId() {
        return rightButtonId;
    }
}
