package com.rentazo.fa.data.tm.layout;

import com.rentazo.fa.data.SettingsData;

import java.awt.Font;
import java.util.Optional;

/**
 * Stores the font of a trade manager window under "&lt;layoutName&gt;.font".
 */
public class FontTMLayout extends TMLayout {

    static final String FONT_LID = "font";

    public FontTMLayout(String layoutName) {
        super(layoutName);
    }

    /**
     * @return the saved font, or the default when none was saved; empty only when neither is there
     */
    public Optional<Font> loadLayout(SettingsData layout, Font defaultFont) {
        return Optional.ofNullable(layout.getFont(layoutId(FONT_LID), defaultFont));
    }

    /**
     * A null font writes nothing and returns false.
     */
    public boolean saveLayout(Font font, SettingsData layout) {
        if (font == null) {
            return false;
        }
        layout.putFont(layoutId(FONT_LID), font);
        return true;
    }

    public static Optional<Font> getFont(String layoutName, SettingsData layout, Font defaultFont) {
        return new FontTMLayout(layoutName).loadLayout(layout, defaultFont);
    }

    public static boolean setFont(Font font, String layoutName, SettingsData layout) {
        return new FontTMLayout(layoutName).saveLayout(font, layout);
    }
}
