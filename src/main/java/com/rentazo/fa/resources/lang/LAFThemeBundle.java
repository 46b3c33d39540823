/*
 * Supplies the English texts of the theme editor as key and value pairs, which the standard
 * ListResourceBundle machinery turns into lookups by key. The keys are grouped by tab and section
 * under the prefix laf.theme.wizard, and a caller asks for a text by passing the whole dotted key.
 * No code here formats or joins the texts; each value is shown as stored.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the theme editor
 * Default locale = en_US
 */
public class LAFThemeBundle extends ListResourceBundle {

    /**
     * ListResourceBundle reads this array to build its key table. A null key or value makes that
     * fail with a NullPointerException, and a repeated key does not fail but leaves one value per
     * key. Keys differ here by section, so launcher.texture and toolbar.texture both map to
     * "Texture" as two separate entries.
     */
    @Override
    public Object[][] getContents() {
        // Returns the field itself, not a copy; the field initialiser creates and fills it for
        // each bundle instance.
        return contents;
    }

    /**
     * Each row is {key, value}: the key is a String and the value the text shown. Keys are matched
     * whole and case-sensitively, so laf.theme.wizard.general and laf.theme.wizard.general.themeID
     * are two unrelated entries, not a parent and a child; the dots only group them for a reader.
     */
    private Object[][] contents = {

            /*
             * ThemeEditor tabs
             */
            {"laf.theme.wizard.dialogTitle", "Theme Editor"},
            {"laf.theme.wizard.generalSettings", "General Settings"},
            {"laf.theme.wizard.themeFonts", "Theme Fonts"},
            {"laf.theme.wizard.tradeButtonColors", "Trade Button Colors"},
            {"laf.theme.wizard.tradeRowColors", "Trade Row Colors"},
            {"laf.theme.wizard.marketDataFieldColors", "Market Data Field Colors"},
            {"laf.theme.wizard.colorScheme", "Color Scheme"},
            {"laf.theme.wizard.montageColors", "Montage Colors"},
            {"laf.theme.wizard.colorPacks", "Color Packs"},
            {"laf.theme.wizard.optionTypeColors", "Option Type Colors"},

            /*
             * General tab
             */
            {"laf.theme.wizard.general", "General"},
            {"laf.theme.wizard.general.themeID", "Theme ID"},
            {"laf.theme.wizard.general.themeName", "Theme Name"},
            {"laf.theme.wizard.general.lastUpdated", "Last Updated"},
            {"laf.theme.wizard.general.notApplicable", "N/A"},
            {"laf.theme.wizard.general.isAlwaysUseThemeSettings", "Always use theme settings"},
            {"laf.theme.wizard.general.isAlwaysUseThemeFont", "Always use theme fonts"},
            {"laf.theme.wizard.general.resetSystemDefaults", "Reset to System Defaults"},
            {"laf.theme.wizard.general.enablePanelTexturesGradients", "Enable panel textures and gradients"},
            {"laf.theme.wizard.general.enableToolbarTexturesGradients", "Enable toolbar textures and gradients"},

            {"laf.theme.wizard.themeColors", "Theme Colors"},
            {"laf.theme.wizard.themeColors.mainBgColor", "Main Background"},
            {"laf.theme.wizard.themeColors.mainAccentColor", "Main Accent"},
            {"laf.theme.wizard.themeColors.labelFgColor", "Label Text"},
            {"laf.theme.wizard.themeColors.textFieldFgColor", "Text Field Text"},
            {"laf.theme.wizard.themeColors.textFieldBgColor", "Text Field Background"},
            {"laf.theme.wizard.themeColors.selectedTextFgColor", "Selected Text"},
            {"laf.theme.wizard.themeColors.selectedTextBgColor", "Selected Text Background"},

            {"laf.theme.wizard.launcher.useToolbarColor", "Use toolbar colors"},
            {"laf.theme.wizard.launcher.header", "Launch Pad"},
            {"laf.theme.wizard.launcher.launcherFgColor", "Launch Pad Text"},
            {"laf.theme.wizard.launcher.launcherBgColor", "Launch Pad Background"},
            {"laf.theme.wizard.launcher.toolsize", "Tool Size"},
            {"laf.theme.wizard.launcher.toolsize.small", "Small"},
            {"laf.theme.wizard.launcher.toolsize.medium", "Medium"},
            {"laf.theme.wizard.launcher.toolsize.large", "Large"},
            {"laf.theme.wizard.launcher.display", "Display"},
            {"laf.theme.wizard.launcher.display.textOnly", "Text Only"},
            {"laf.theme.wizard.launcher.display.iconOnly", "Icon Only"},
            {"laf.theme.wizard.launcher.display.textAndIcon", "Text and Icon"},
            {"laf.theme.wizard.launcher.texture", "Texture"},
            {"laf.theme.wizard.launcher.gradient", "Gradient"},
            {"laf.theme.wizard.launcher.groupTitles", "Group Titles"},
            {"laf.theme.wizard.launcher.showGroupTitles", "Show Group Titles"},
            {"laf.theme.wizard.launcher.hideGroupTitles", "Hide Group Titles"},

            {"laf.theme.wizard.toolbar", "Button Bar"},
            {"laf.theme.wizard.toolbar.fgColor", "Button Bar Text"},
            {"laf.theme.wizard.toolbar.bgColor", "Button Bar Background"},
            {"laf.theme.wizard.toolbar.texture", "Texture"},
            {"laf.theme.wizard.toolbar.gradient", "Gradient"},

            {"laf.theme.wizard.texture.mainPanel", "Main Panel Texture"}
    };
}
