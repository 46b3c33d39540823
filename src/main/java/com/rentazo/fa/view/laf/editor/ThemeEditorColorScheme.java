/*
 * Wraps a ColorSchemePane as a theme editor tab: loadFrom selects the theme's scheme, and saveTo
 * stores the selected scheme's title as the theme's scheme name. The tab always passes validation.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFTheme;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Theme editor tab for choosing the theme's color scheme.
 */
public class ThemeEditorColorScheme extends JPanel implements LAFConstants, ColorSchemePreviewListener {
    
    private ColorSchemePane colorSchemePane = null;

    public ThemeEditorColorScheme() {
        initForm();
    }

    public void dispose() {
        // The field is nulled here, so a second call would fail; ThemeEditor's once-only dispose
        // keeps this from running twice.
        colorSchemePane.cleanup();
        colorSchemePane = null;
    }

    /**
     * Preview changes have no effect here; only saveTo writes to the theme.
     */
    public void colorSchemeChanged(ColorScheme colorScheme) {
    }
    
    private void initForm() {
        colorSchemePane = new ColorSchemePane(null, this);
        colorSchemePane.setShowUseThemeColorsCheckBox(false);

        CellConstraints cell = new CellConstraints();
        setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu",
            "0dlu, fill:default:grow, 3dlu"));

        add(colorSchemePane, cell.xy(2, 2));
    }

    public boolean checkValid(ArrayList<String> errorMsgList) {
        return true;
    }

    public void loadFrom(LAFTheme theme) {
        colorSchemePane.selectColorScheme(theme.getColorScheme());
    }

    public void saveTo(LAFTheme theme) {
        ColorScheme colorScheme = colorSchemePane.getSelectedColorScheme();
        // With nothing selected, the theme keeps its current scheme name.
        if (colorScheme != null) {
            theme.setColorSchemeName(colorScheme.getTitle());
        }
    }
}
