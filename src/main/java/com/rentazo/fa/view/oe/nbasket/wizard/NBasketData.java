/*
 * Basket settings record edited by the wizard, adding a fixed list type to BasketSettingsData. It
 * can be built empty, from a type and name, or from a stored SettingsData whose name and
 * properties it takes over. makeCopySameName uses that last constructor on itself, and toString
 * returns the name for display in lists and combo boxes.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.settingsdata.api.LogFile2;

public class NBasketData extends BasketSettingsData {

    /**
     * files not used
     */

    public static enum BType {
        BASIC, FILE, SYMBOL
    }

    /**
     * Set once in the constructor; only the two-argument constructor can choose a type other than
     * BASIC.
     */
    private final BType bType;

    public NBasketData() {
        // An empty name and the BASIC type.
        this(BType.BASIC, "");
    }

    public NBasketData(BType btype, String name) {
        super(name, false, null);
        bType = btype;
    }

    /**
     * sd must be non-null. The result is BASIC whatever the source, and its properties are
     * replaced by those of sd.
     */
    public NBasketData(SettingsData sd) {
        this(BType.BASIC, sd.getSettingsName());
        setProperties(sd.getProperties());
    }

    private void blowUpToFixThis() {
        LogFile2.println("?????????????????????????????????????");
    }

    /**
     * Builds a new object from this one as a SettingsData, so the copy keeps the settings name and
     * properties but its type is BASIC even when this one is FILE or SYMBOL.
     */
    public NBasketData makeCopySameName() {
        return new NBasketData(this);
    }

    public NBasketData makeCopyNewName() {
        blowUpToFixThis();
        return null;
    }

    public NBasketData makeCopy(String bdName, String newName) {
        blowUpToFixThis();
        return null;
    }

    public boolean isFileType() {
        blowUpToFixThis();
        return false;
    }

    public void setFileGroup() {
        blowUpToFixThis();
    }

    public String getFileName() {
        blowUpToFixThis();
        return null;
    }

    public void setFileSettings(String fileName) {
        blowUpToFixThis();
    }

    public void setFileSettings(String fileName, boolean loadAtStartup,
                                int reloadFrequency) {
        blowUpToFixThis();
    }

    public boolean isSymbolGroup() {
        blowUpToFixThis();
        return false;
    }

    public BType getListType() {
        return bType;
    }

    /**
     * Lists and combo boxes show the basket by its name.
     */
    public String toString() {
        return getName();
    }

}
