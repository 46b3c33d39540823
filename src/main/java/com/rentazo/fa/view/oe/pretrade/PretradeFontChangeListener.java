package com.rentazo.fa.view.oe.pretrade;

import java.awt.Font;

/**
 * Notifies when the user has set a new font and gets the current font
 */
public interface PretradeFontChangeListener {
    Font getFont();

    void fontChanged(Font newFont);
}
