/*
 * Theme editor tab wrapping the montage color options pane: loadFrom hands it the theme's montage
 * colors, and saveTo gathers its values into a new MMThemeColor that is set on the theme. It
 * always passes validation.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.mm.MMColorOptionsPane;
import com.rentazo.fa.view.mm.MMThemeColor;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Theme editor tab for the montage colors.
 */
public class ThemeEditorMontageColors extends JPanel implements LAFConstants {
    
    private MMColorOptionsPane montageColorPane = null;
    
    public ThemeEditorMontageColors() {
        initForm();
    }

    public void dispose() {
        montageColorPane.cleanup();
        montageColorPane = null;
    }

    private void initForm() {
        montageColorPane = new MMColorOptionsPane();
        montageColorPane.setShowUseThemeColorsCheckBox(false);

        CellConstraints cell = new CellConstraints();
        setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu",
            "0dlu, fill:default:grow, 3dlu"));

        add(montageColorPane, cell.xy(2, 2));
    }

    public boolean checkValid(ArrayList<String> errorMsgList) {
        return true;
    }

    public void loadFrom(LAFTheme theme) {
        montageColorPane.loadFrom(theme.getMMThemeColors());
    }

    public void saveTo(LAFTheme theme) {
        // Each save builds a fresh MMThemeColor, so the theme receives a new object rather than
        // having an existing one changed in place.
        MMThemeColor mmColors = new MMThemeColor();
        montageColorPane.saveTo(mmColors);
        theme.setMMThemeColors(mmColors);
    }
}
