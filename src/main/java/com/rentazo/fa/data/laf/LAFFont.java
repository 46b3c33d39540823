package com.rentazo.fa.data.laf;

import java.awt.Font;

/**
 * The look and feel theme's font, used in place of a view's own (local) font; the local font is
 * kept, so that it is stored and comes back when the theme font is no longer used.
 */
public class LAFFont extends Font {

    private static final long serialVersionUID = 1L;

    private Font localFontScaled;
    private boolean useThemeFont = true;

    /**
     * @param themeFont the theme's font, which this font is
     */
    public LAFFont(Font themeFont) {
        super(themeFont);
        this.localFontScaled = themeFont;
    }

    /**
     * @return the view's own font, scaled to the screen
     */
    public Font getLocalFontScaled() {
        return localFontScaled;
    }

    public void setLocalFontScaled(Font localFontScaled) {
        this.localFontScaled = localFontScaled;
    }

    /**
     * @return true when the view itself asked for the theme font
     */
    public boolean isUseThemeFont() {
        return useThemeFont;
    }

    public void setUseThemeFont(boolean useThemeFont) {
        this.useThemeFont = useThemeFont;
    }

    public void setUseThemeFont(Boolean useThemeFont) {
        this.useThemeFont = useThemeFont != null && useThemeFont.booleanValue();
    }

    /**
     * @return true when the view keeps its own font
     */
    public boolean isUseLocalFont() {
        return !useThemeFont;
    }
}
