/*
 * Holds the general option-chain display settings (combo style, column sync, default expiration
 * month index, roots, option-type marking, contract count, future-option rows, outbound link,
 * quick access) and moves them to and from a SettingsData layout. Each setting is stored under the
 * layout name followed by a fixed suffix; for a name "OC1" the combo flag lives at "OC1IsCombo".
 * loadLayout and saveLayout cover the same ten keys, so a saved layout loads back to the same
 * field values. The option-type, exercise-type and center getters return library defaults and
 * ignore the fields.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oc.OptionCenters;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;

/**
 * Class: GeneralOptionPreferences<br>
 * Description: holds the general options settings and loads & saves them in the layout.
 */

public class GeneralOptionPreferences {
    /**
     * These bounds for the quick-access expiration count are not applied by
     * setQuickAccessExpirations or loadLayout.
     */
    public static final int MIN_QUICK_ACCESS_EXPIRATIONS = 1;
    public static final int MAX_QUICK_ACCESS_EXPIRATIONS = 6;
    public static final int DEFAULT_QUICK_ACCESS_EXPIRATIONS = 4;

    // used to identify properties in the properties file
    private static final String IS_COMBO_STYLE_LID = "IsCombo";
    /**
     * Each suffix must stay unchanged, or layouts saved earlier lose the value stored under the
     * old key.
     */
    private static final String IS_COLUMN_SYNC = "ColumnSync";
    private static final String DEFAULT_EXPIRATION_MONTHS_LID = "DefExpMonths";
    private static final String DISPLAY_AS_ROOTS_LID = "DisplayAsRoots";
    private static final String DISPLAY_OPTION_TYPE_MODE_LID = "DisplayOptionTypeMode";
    private static final String NUMBER_OF_CONTRACTS_LID = "NumberOfContracts";
    private static final String HIDE_FUTURE_OPTIONS_ROWS_LID = "HideFutureOptionRows";
    private static final String LINK_OUTBOUND_LID = "LinkOutboundDefault";
    /**
     * These two are protected, so other classes in the package and subclasses can build the same
     * quick-access keys.
     */
    protected static final String DISPLAY_QUICK_ACCESS_LID = "DisplayQuickAccess";
    protected static final String NUMBER_OF_QUICK_ACCESS_EXPIRATIONS_LID = "NumberOfQuickAccessExpirations";

    /**
     * Each mode carries its own stored integer, so the saved value does not depend on the order of
     * the constants.
     */
    enum OptionTypeTabMode {
        OFF(0),
        COLOR(1),
        FLAG(2);

        private final int settingsValue;

        OptionTypeTabMode(int settingsValue) {
            this.settingsValue = settingsValue;
        }

        public int getSettingsValue() {
            return settingsValue;
        }

        /**
         * This is a linear scan over the three modes. A stored 2 returns FLAG, while a stored 5
         * matches none and falls back to COLOR.
         */
        public static OptionTypeTabMode lookupSettingsValue(int value) {
            OptionTypeTabMode[] all = values();
            for (OptionTypeTabMode mode : all) {
                if (value == mode.settingsValue) {
                    return mode;
                }
            }
            return COLOR;
        }
    }

    /**
     * A new instance starts with combo style on, but loadLayout uses false when the key is
     * missing, so a layout without that key turns combo style off.
     */
    private boolean isComboStyle = true;
    private boolean columnSync = true;
    // this is the index of the ALL item in the options expiration months combo boxes
    private static int ALL_MONTHS = 0;
    /**
     * The default 0 selects the ALL entry of the expiration month combo boxes.
     */
    private int defaultExpMonths = ALL_MONTHS;
    /**
     * Always true; it is neither loaded nor saved.
     */
    private final boolean displayAsTabs = true;
    private boolean displayAsRoots = false;
    private OptionTypeTabMode displayOptionType = OptionTypeTabMode.COLOR;
    // default number of contracts
    private int numberOfContracts = 8;
    private boolean hideFutureOptionRows = false;
    // outbound default link
    private boolean linkOutBoundDefault = false;
    private boolean displayQuickAccess = false;
    private int quickAccessExpirations = DEFAULT_QUICK_ACCESS_EXPIRATIONS;

    //=================================================================
    // Constructor
    //=================================================================
    public GeneralOptionPreferences() {
    }

    //=================================================================
    // Accessors
    //=================================================================
    public boolean isComboStyle() {
        return this.isComboStyle;
    }

    public void setComboStyle(boolean isComboStyle) {
        this.isComboStyle = isComboStyle;
    }

    public boolean isColumnSync() {
        return this.columnSync;
    }

    public void setColumnSync(boolean colSync) {
        this.columnSync = colSync;
    }

    public int getDefaultExpirationMonths() {
        return defaultExpMonths;
    }

    public void setDefaultExpirationMonths(int months) {
        this.defaultExpMonths = months;
    }

    public boolean getDisplayAsTabs() {
        return displayAsTabs;
    }

    public boolean getDisplayAsRoots() {
        return displayAsRoots;
    }

    public void setDisplayAsRoots(boolean displayAsRoots) {
        this.displayAsRoots = displayAsRoots;
    }

    public boolean isDisplayOptionTypeColor() {
        return displayOptionType == OptionTypeTabMode.COLOR;
    }

    public boolean isDisplayOptionTypeFlag() {
        return displayOptionType == OptionTypeTabMode.FLAG;
    }

    public boolean isDisplayOptionTypeOff() {
        // The second clause counts any mode that is neither COLOR nor FLAG as off.
        return displayOptionType == OptionTypeTabMode.OFF || (!isDisplayOptionTypeColor() && !isDisplayOptionTypeFlag());
    }

    public void setDisplayOptionTypeColor() {
        this.displayOptionType = OptionTypeTabMode.COLOR;

    }

    public void setDisplayOptionTypeFlag() {
        this.displayOptionType = OptionTypeTabMode.FLAG;
    }

    public void setDisplayOptionTypeOff() {
        this.displayOptionType = OptionTypeTabMode.OFF;
    }

    public int getNumberOfContracts() {
        return numberOfContracts;
    }

    public void setNumberOfContracts(int numberOfContracts) {
        this.numberOfContracts = numberOfContracts;
    }

    public boolean getHideFutureOptionRows() {
        return hideFutureOptionRows;
    }

    public void setHideFutureOptionRows(boolean hideFutureOptionRows) {
        this.hideFutureOptionRows = hideFutureOptionRows;
    }

    public boolean getLinkOutBoundDefault() {
        return linkOutBoundDefault;
    }

    public void setLinkOutBoundDefault(boolean linkOutBoundDefault) {
        this.linkOutBoundDefault = linkOutBoundDefault;
    }

    public boolean getDisplayQuickAccess() {
        return displayQuickAccess;
    }

    public void setDisplayQuickAccess(boolean displayQuickAccess) {
        this.displayQuickAccess = displayQuickAccess;
    }

    public int getQuickAccessExpirations() {
        return quickAccessExpirations;
    }

    public void setQuickAccessExpirations(int quickAccessExpirations) {
        this.quickAccessExpirations = quickAccessExpirations;
    }

    public void loadLayout(String name, SettingsData layout) {
        // Each key that is missing from the layout takes the default passed here. Those defaults
        // match the field initializers, except that combo style falls back to false.
        boolean comboStyle = layout.getBoolean(name + IS_COMBO_STYLE_LID, false);
        setComboStyle(comboStyle);
        boolean isColSync = layout.getBoolean(name + IS_COLUMN_SYNC, true);
        setColumnSync(isColSync);
        defaultExpMonths = layout.getInt(name + DEFAULT_EXPIRATION_MONTHS_LID, ALL_MONTHS);
        displayAsRoots = layout.getBoolean(name + DISPLAY_AS_ROOTS_LID, false);
        // unknown stored values fall back to COLOR
        displayOptionType = OptionTypeTabMode
                .lookupSettingsValue(layout.getInt(name + DISPLAY_OPTION_TYPE_MODE_LID, OptionTypeTabMode.COLOR
                        .getSettingsValue()));
        numberOfContracts = layout.getInt(name + NUMBER_OF_CONTRACTS_LID, 8);
        hideFutureOptionRows = layout.getBoolean(name + HIDE_FUTURE_OPTIONS_ROWS_LID, false);
        linkOutBoundDefault = layout.getBoolean(name + LINK_OUTBOUND_LID, false);
        displayQuickAccess = layout.getBoolean(name + DISPLAY_QUICK_ACCESS_LID, false);
        // The loaded count is taken as stored, with no clamping to the quick-access bounds.
        quickAccessExpirations = layout.getInt(name + NUMBER_OF_QUICK_ACCESS_EXPIRATIONS_LID, DEFAULT_QUICK_ACCESS_EXPIRATIONS);
    }

    public void saveLayout(String name, SettingsData layout) {
        // style & sync
        layout.putBoolean(name + IS_COMBO_STYLE_LID, isComboStyle());
        layout.putBoolean(name + IS_COLUMN_SYNC, isColumnSync());

        layout.putInt(name + DEFAULT_EXPIRATION_MONTHS_LID, defaultExpMonths);

        layout.putBoolean(name + DISPLAY_AS_ROOTS_LID, displayAsRoots);
        // The enum's own settings value is written, not its ordinal, which lookupSettingsValue
        // expects when loading.
        layout.putInt(name + DISPLAY_OPTION_TYPE_MODE_LID, displayOptionType.getSettingsValue());

        // display number of contracts
        layout.putInt(name + NUMBER_OF_CONTRACTS_LID, numberOfContracts);
        layout.putBoolean(name + HIDE_FUTURE_OPTIONS_ROWS_LID, hideFutureOptionRows);

        // outbound link
        layout.putBoolean(name + LINK_OUTBOUND_LID, linkOutBoundDefault);

        // QuickAccess
        layout.putBoolean(name + DISPLAY_QUICK_ACCESS_LID, displayQuickAccess);
        layout.putInt(name + NUMBER_OF_QUICK_ACCESS_EXPIRATIONS_LID,
                      quickAccessExpirations);
    }

    //=================================================================
    // This method returns the default set of option types
    //=================================================================
    public OptionTypeBitSet getOptionTypeBitSet() {
        // A fresh library default is returned on every call, whatever this object's fields hold.
        return OptionTypeBitSet.getDefaultTypes();
    }

    //=================================================================
    // This method returns the default set of option exercise types
    //=================================================================
    public OptionExerciseTypeBitSet getExerciseTypeBitSet() {
        return OptionExerciseTypeBitSet.getDefaultTypes();
    }

    public int getCenterMask() {
        // The mask comes from OptionCenters defaults and is not stored in or loaded from the
        // layout.
        return OptionCenters.getDefaultCentersMask();
    }
}
