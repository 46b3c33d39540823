/*
 * Lists the four style choices, each pairing a display name with a JavaFX weight and posture. The
 * pairs build fonts, and lookup maps a face's style text back to a choice.
 */
package com.rentazo.fa.view.common.ui.javafx;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public enum  JFXFontStyle {
    /**
     * Declaration order sets the sort order of the controller's style list.
     */
    NORMAL("Normal", FontWeight.NORMAL, FontPosture.REGULAR),
    BOLD("Bold", FontWeight.BOLD, FontPosture.REGULAR),
    ITALIC("Italic", FontWeight.NORMAL, FontPosture.ITALIC),
    BOLD_ITALIC("Bold Italic", FontWeight.BOLD, FontPosture.ITALIC);

    private String styleName;
    private FontWeight weight;
    private FontPosture posture;

    JFXFontStyle(String name, FontWeight weight, FontPosture posture) {
        this.styleName = name;
        this.weight = weight;
        this.posture = posture;
    }

    public FontWeight getWeight() {
        return weight;
    }

    public FontPosture getPosture() {
        return posture;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * Matches case-insensitively. An empty string, "regular" and any text it does not recognize
     * all give NORMAL, so the result is never null. The argument must not be null, since isEmpty
     * is called on it first.
     */
    static public JFXFontStyle lookup(String style) {
        if ((style.isEmpty()) || (style.equalsIgnoreCase("regular"))) {
            return NORMAL;
        } else if (style.equalsIgnoreCase("bold")) {
            return BOLD;
        } else if (style.equalsIgnoreCase("italic")) {
            return ITALIC;
        } else if (style.equalsIgnoreCase("bold italic")) {
            return BOLD_ITALIC;
        }
        return NORMAL;
    }
}
