/*
 * Wraps ColorFontDialog, always passing true as its second argument and handing the frame, font,
 * colour scheme, preview listener and title straight through; getSelectedColorScheme returns the
 * dialog's chosen scheme.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.ColorFontDialog;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePreviewListener;

import java.awt.Container;
import java.awt.Font;

/**
 * The reverse filter's preferences: the table's font and colour scheme.
 */
public class ReverseFilterOptionsDialog extends ColorFontDialog {

    public ReverseFilterOptionsDialog(Container frame, Font font, ColorScheme colorScheme, ColorSchemePreviewListener listener, String title) {
        super(frame, true, font, colorScheme, listener, title);
    }

    public ColorScheme getSelectedColorScheme() {
        return getColorScheme();
    }
}
