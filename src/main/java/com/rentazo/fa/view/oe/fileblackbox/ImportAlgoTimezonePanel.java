package com.rentazo.fa.view.oe.fileblackbox;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.fileblackbox.FBBOptions;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to select whether time-of-day fields for algo parameters in import file parsed as Local time or UTC (default)
 */
public class ImportAlgoTimezonePanel extends JPanel {
    /**
     * Radio labels are also the visible text; the notes below refer to the UTC choice as the
     * default.
     */
    private static final String LOCAL = "Local System Time";
    private static final String UTC = "UTC Time (default)";
    private static final String NOTE_1 = "Timezone for any Algo Date/Time fields in the import file";
    private static final String NOTE_2 = " if the file values do not include a specific timezone.";
    
    private static final String TITLE = "Import File Algo Date/Time Fields";
    
    /**
     * Settings key suffix, stored as "<nameSpace>.importAlgoParamsInLocalTime". Renaming it makes
     * previously saved choices read back as UTC.
     */
    private static final String USE_LOCAL_TZ_LID = "importAlgoParamsInLocalTime";
    
    private JRadioButton localTimezoneRadio;
    private JRadioButton utcTimezoneRadio;
    
    /**
     * Constructor.
     */
    public ImportAlgoTimezonePanel() {
        addComponents();
    }
    
    /**
     * Returns true if the radio for using Local timezone is selected.
     * 
     * @return boolean true if the Local timezone radio is selected
     */
    public boolean isAlgoParamsInLocalTime() {
        // Only the Local radio is read. False means UTC, because the two radios share one
        // ButtonGroup.
        return localTimezoneRadio.isSelected();
    }
    
    /**
     * Load the selected field from the options into this panel.
     * 
     * @param options
     */
    public void loadFrom(FBBOptions options) {
        // A null options object leaves the current selection unchanged.
        if (options != null) {
            if (options.isAlgoParamsInLocalTime()) {
                localTimezoneRadio.setSelected(true);
            } else {
                utcTimezoneRadio.setSelected(true);
            }
        }
    }
    
    /**
     * Save the selected field to the options.
     * 
     * @param options
     */
    public void saveTo(FBBOptions options) {
        if (options != null) {
            options.setAlgoParamsInLocalTime(localTimezoneRadio.isSelected());
        }
    }
    
    /**
     * Save the current settings to the given SettingsData using a local id and prefix.
     * 
     * @param nameSpace the namespace name
     * @param settingsData the SettingsData to save to
     */
    public void saveTo(final String nameSpace, final SettingsData settingsData) {
        // Only the Local flag is persisted; UTC is implied by false. For example, nameSpace "fbb"
        // writes the key "fbb.importAlgoParamsInLocalTime".
        settingsData.putBoolean(nameSpace + "." + ImportAlgoTimezonePanel.USE_LOCAL_TZ_LID, localTimezoneRadio.isSelected());
    }
    
    /**
     * Load data from the given SettingsData using a local id and prefix.
     * 
     * @param nameSpace the namespace name
     * @param settingsData the SettingsData to load from
     */
    public void loadFrom(final String nameSpace, final SettingsData settingsData) {
        // A missing key reads as false, i.e. UTC, which matches the selection made in
        // addComponents.
        final boolean useLocal = settingsData.getBoolean(nameSpace + "." + ImportAlgoTimezonePanel.USE_LOCAL_TZ_LID, false);
        localTimezoneRadio.setSelected(useLocal);
        // One of the two calls is always true, so exactly one radio ends up selected.
        utcTimezoneRadio.setSelected(!useLocal);
    }
    
    /**
     * Build the internal panel widgets.
     */
    private void addComponents() {
        CellConstraints cc = new CellConstraints();
        
        localTimezoneRadio = new JRadioButton(ImportAlgoTimezonePanel.LOCAL);
        utcTimezoneRadio = new JRadioButton(ImportAlgoTimezonePanel.UTC);
        
        initRadio(localTimezoneRadio);
        initRadio(utcTimezoneRadio);
        
        // The group makes the radios mutually exclusive, which isAlgoParamsInLocalTime relies on.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(localTimezoneRadio);
        radioGroup.add(utcTimezoneRadio);
        
        // UTC is preselected so the panel reports UTC before any load call.
        utcTimezoneRadio.setSelected(true);
        
        final NLabel label1 = new NLabel(" " + ImportAlgoTimezonePanel.NOTE_1);
        final NLabel label2 = new NLabel(" " + ImportAlgoTimezonePanel.NOTE_2);
        label1.setFontSizeAdjustPct(0.85);
        label2.setFontSizeAdjustPct(0.85);
        
        // Widgets sit in the middle column, and the side columns share spare width 25:75, keeping
        // content left of centre. Radios go in rows 2 and 4 and notes in rows 6 and 8; odd rows
        // are gaps, and the 0dlu gap makes the two note lines read as one sentence.
        setLayout(new FormLayout("2dlu:grow(25), left:pref, 4dlu:grow(75)", "2dlu, default, 1dlu, default, 5dlu, default, 0dlu, default, 2dlu"));
        setBorder(ViewDefaults.getTitleBorder(ImportAlgoTimezonePanel.TITLE));
        
        add(utcTimezoneRadio, cc.xy(2, 2));
        add(localTimezoneRadio, cc.xy(2, 4));
        add(label1, cc.xy(2, 6));
        add(label2, cc.xy(2, 8));
        
        setNames();
    }
    
    /**
     * Set the component names.
     */
    private void setNames() {
        localTimezoneRadio.setName("radioButton.localTime");
        utcTimezoneRadio.setName("radioButton.utcTime");
    }
    
    /**
     * Removes the margin around the radio button.
     * 
     * @param btn
     */
    private void initRadio(JRadioButton btn) {
        NSwingUtils.setMargin(btn, new Insets(0, 0, 0, 0));
    }
}
