/*
 * Keeps three portfolio flags, named my, everyone and others, in one shared enum instance and
 * copies them to and from SettingsData under three fixed keys. All three start false;
 * loadFromSettings and saveToSettings move them as a group, and restoreDefaults clears them in
 * memory.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.SettingsData;

public enum DAlertData {

    INSTANCE;
    /**
     * These settings keys must be the same in loadFromSettings and saveToSettings.
     */
    private static final String TM_MY_PORTFOLIO_ENABLED_LID = "myPortfolioEnabled";
    private static final String TM_EVERYONE_PORTFOLIO_ENABLED_LID = "everyonePortfolioEnabled";
    private static final String TM_OTHERS_PORTFOLIO_ENABLED_LID = "othersPortfolioEnabled";

    private boolean isMyPortfolio = false;
    private boolean isEveryonePortfolio = false;
    private boolean isOthersPortfolio = false;

    public void loadFromSettings(final SettingsData settingsData) {

        // Null settings leave the flags unchanged, and a missing key falls back to the flag's
        // current value, so that flag keeps its value rather than being reset.
        if (settingsData != null) {
            setMyPortfolio(settingsData.getBoolean(TM_MY_PORTFOLIO_ENABLED_LID, isMyPortfolio));
            setEveryonePortfolio(settingsData.getBoolean(TM_EVERYONE_PORTFOLIO_ENABLED_LID, isEveryonePortfolio));
            setOthersPortfolio(settingsData.getBoolean(TM_OTHERS_PORTFOLIO_ENABLED_LID, isOthersPortfolio));
        }
    }

    /**
     * Requires non-null settingsData and writes all three keys on every call.
     */
    public void saveToSettings(final SettingsData settingsData) {
        settingsData.putBoolean(TM_MY_PORTFOLIO_ENABLED_LID, isMyPortfolio());
        settingsData.putBoolean(TM_EVERYONE_PORTFOLIO_ENABLED_LID, isEveryonePortfolio());
        settingsData.putBoolean(TM_OTHERS_PORTFOLIO_ENABLED_LID, isOthersPortfolio());
    }

    /**
     * Resets only the in-memory flags; nothing is stored until saveToSettings is called.
     */
    public void restoreDefaults() {
        isMyPortfolio = false;
        isOthersPortfolio = false;
        isEveryonePortfolio = false;
    }

    @Override
    public String toString() {
        // Produces one "name = value" line per flag, each ending in a newline.
        final StringBuffer buffer = new StringBuffer();
        buffer.append("isMyPortfolio = " + Boolean.toString(isMyPortfolio()) + "\n");
        buffer.append("isEveryonePortfolio = " + Boolean.toString(isEveryonePortfolio()) + "\n");
        buffer.append("isOthersPortfolio = " + Boolean.toString(isOthersPortfolio()) + "\n");
        return buffer.toString();
    }

    public boolean isMyPortfolio() {
        return isMyPortfolio;
    }

    public void setMyPortfolio(boolean isMyPortfolio) {
        this.isMyPortfolio = isMyPortfolio;
    }

    public boolean isEveryonePortfolio() {
        return isEveryonePortfolio;
    }

    public void setEveryonePortfolio(boolean isEveryonePortfolio) {
        this.isEveryonePortfolio = isEveryonePortfolio;
    }

    public boolean isOthersPortfolio() {
        return isOthersPortfolio;
    }

    public void setOthersPortfolio(boolean isOthersPortfolio) {
        this.isOthersPortfolio = isOthersPortfolio;
    }
}
