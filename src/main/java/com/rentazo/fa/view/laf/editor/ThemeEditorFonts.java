/*
 * Theme editor tab holding the main theme font chooser, in a titled border, above an OtherFonts
 * panel. loadFrom and saveTo pass the theme to both, and checkValid always passes.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Theme editor tab for choosing the theme's fonts.
 */
public class ThemeEditorFonts extends JPanel implements LAFConstants {
    
    private NFontPane fontOptionsPane = null;
    private OtherFonts otherFontsPanel = null;

    public ThemeEditorFonts() {
        initForm();
    }

    public void dispose() {
        // Disposes both child panels and drops them; a second call would hit the null fields, so
        // it relies on ThemeEditor's once-only dispose.
        fontOptionsPane.dispose();
        fontOptionsPane = null;
        otherFontsPanel.dispose();
        otherFontsPanel = null;
    }

    private void initForm() {
        fontOptionsPane = new NFontPane();
        fontOptionsPane.setShowUseThemeFontCheckBox(false);

        JPanel themeFontPanel = new JPanel(new BorderLayout());
        themeFontPanel.add(fontOptionsPane);
        themeFontPanel.setBorder(ViewDefaults.getTitleBorder("Main Theme Font", 2));
        
        otherFontsPanel = new OtherFonts();
        
        CellConstraints cell = new CellConstraints();
        // The rows are a 0dlu top, the growing main font row, a 10dlu gap, the OtherFonts row and
        // a 3dlu bottom margin.
        setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu",
            "0dlu, fill:default:grow, 10dlu, default, 3dlu"));

        add(themeFontPanel, cell.xy(2, 2));
        add(otherFontsPanel, cell.xy(2, 4));
    }

    public boolean checkValid(ArrayList<String> errorMsgList) {
        return true;
    }

    public void loadFrom(LAFTheme theme) {
        fontOptionsPane.setSelectedFont(theme.getThemeFont());

        otherFontsPanel.loadFrom(theme);
    }

    public void saveTo(LAFTheme theme) {
        Font font = fontOptionsPane.getSelectedFont();
        // If no font is selected the theme's font is left unchanged, but OtherFonts still receives
        // saveTo.
        if (font != null) {
            theme.setThemeFont(font);
        }
        otherFontsPanel.saveTo(theme);
    }
    
    private class OtherFonts extends JPanel {

        OtherFonts() {
        }

        public void dispose() {
        }

        public void loadFrom(LAFTheme theme) {
        }

        public void saveTo(LAFTheme theme) {
        }
    }
}
