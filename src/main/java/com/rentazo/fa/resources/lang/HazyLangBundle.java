/*
 * Fills a table of label texts for the Hazy window and its preferences. HF keys hold field and
 * control labels; Hazy keys hold preference labels, tab names and the preferences title. The table
 * is static and shared by every instance of this class, and loadObjects fills it through the
 * inherited loadObject.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the Hazy window and its preferences.
 */
public class HazyLangBundle extends ClassResourceBundle {

    /**
     * Each bundle class keeps its own static table, so these HF and Hazy keys stay apart from the
     * keys of other bundles.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        HazyLangBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Entries are ordered alphabetically by key, with capitals sorting before small letters,
        // as HazyLinkSShort before HazyLinkSell shows.
        loadObject("HF_AltSymbol", "Alt symbol");
        loadObject("HF_CIDSymbol", "CID Symbol");
        loadObject("HF_Clear", "Clear");
        loadObject("HF_Filter", "Filter");
        loadObject("HF_GIDSymbol", "GID Symbol");
        loadObject("HF_IIDSymbol", "IID Symbol");
        loadObject("HF_RIDSymbol", "RID Symbol");
        loadObject("HF_SIDSymbol", "SID Symbol");
        loadObject("HF_Side", "Side");
        loadObject("HF_Source", "Source");
        loadObject("HF_Symbol", "Symbol");
        loadObject("HF_TIDSymbol", "TID Symbol");
        loadObject("HF_Time", "Time");
        // HF_Title gives the window title "Hazy", while HazyPrefsTitle gives the title of the
        // preferences.
        loadObject("HF_Title", "Hazy");
        loadObject("HazyColorNote", "Hazy color note");
        loadObject("HazyColorTabString", "Colors");
        loadObject("HazyLabel", "Hazy label");
        loadObject("HazyLinkBCover", "Hazy link bcover");
        loadObject("HazyLinkBuy", "Hazy link buy");
        loadObject("HazyLinkSShort", "Hazy link sshort");
        loadObject("HazyLinkSell", "Hazy link sell");
        loadObject("HazyMaxTrades", "Hazy max trades");
        loadObject("HazyPrefsTabString", "General");
        loadObject("HazyPrefsTitle", "Hazy Preferences");
        loadObject("HazyTradeableLabel", "Hazy tradeable label");
        loadObject("HazyViewAccount", "Hazy view account");
        loadObject("HazyViewAllAccounts", "Hazy view all accounts");
        loadObject("HazyViewHazyAccounts", "Hazy view hazy accounts");
        loadObject("HazyViewType", "Hazy view type");
        loadObject("HazyViewUsername", "Hazy view username");
    }
}
