package com.rentazo.fa.data.tm.options;

/**
 * Whether an options target opens or closes a position; the text is the value of the target's
 * option field (36944).
 */
public enum TargetOption {
    OPEN("Open"),
    CLOSE("Close");

    private final String text;

    TargetOption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
