/*
 * Supplies the English labels and dialog texts for a currency field and its mismatch and
 * missing-currency warnings, as key-to-string pairs that the base resource bundle looks up by key.
 * The table is held in one static field, so every instance of this class shares the strings once
 * they are loaded.
 */
package com.rentazo.fa.plugin.currency.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class CurrencyStringBundle extends ClassResourceBundle {

	/**
	 * Static and null until setObjectTable is called; one table then serves every instance through
	 * getObjectTable.
	 */
	protected static Hashtable<String, Object> objectTable = null;


	@Override
	public Hashtable<String, Object> getObjectTable() {
		return objectTable;
	}


	@Override
	public void setObjectTable(Hashtable<String, Object> objectTable) {
		CurrencyStringBundle.objectTable = objectTable;
	}


	@Override
	protected void loadObjects() {
		loadObject("SECURITY_ID_LABEL", "Security ID");
		loadObject("ID_SOURCE_LABEL", "ID Source");
		loadObject("CURRENCY_LABEL", "Currency");
		loadObject("WARNING","Warning!");
        loadObject("CURRENCY_WARNING","Currency does not match symbol\'s trading currency.");
        loadObject("MISSING_CURRENCY_GBP_AVAIL","Currency not selected. The default GBP is available. \nDo you want to continue with this order and use GBP?");
        loadObject("MISSING_CURRENCY_GBX_AVAIL","Currency not selected. The default GBX is available. \nDo you want to continue with this order and use GBX?");
        loadObject("MISSING_CURRENCY_NO_GBP","Currency not selected. The default GBP is not available. \nHowever, GBX is available. Do you wish to convert your price \n(\u00A3{0}) to GBX ({1}p) and continue with your order?");
        loadObject("MISSING_CURRENCY_NO_GBX","Currency not selected. The default GBX is not available. \nHowever, GBP is available. Do you wish to convert your price \n({0}p) to GBP (\u00A3{1}) and continue with your order?");
        loadObject("MISSING_CURRENCY_DEFAULT_AVAIL","Currency not selected. \nHowever, {0} is available (the default) \ndo you want to continue with this order and use {0} ?");
        loadObject("MILSSNG_CURRENCY_NO_DEFAULT","The default currency {0} is not available \nfor the selected destination. \nPlease select an appropriate currency");
        loadObject("CONFIRM_ORDER_TITLE", "Confirm Order");
	}
}
