package com.rentazo.fa.data.tm.field;

import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;

/**
 * The column of a field, titled as its header shows it: by the user's alias, with the system
 * currency in a currency title.
 */
public class FormatColumnFieldProvider implements ColumnFieldProvider {

    private final TMField field;

    public FormatColumnFieldProvider(TMField field) {
        this.field = field;
    }

    @Override
    public String getTitle() {
        String title = TMFields.getAliasTitle(field);
        if (field.isMutableCurrency()) {
            return getMutableCurrencyTitle(OESettingsData.getDefaults(), title);
        }
        return title;
    }

    @Override
    public int getId() {
        return field.getID();
    }

    @Override
    public TMField getField() {
        return field;
    }

    /**
     * @param defaults the order entry settings that choose the system currency
     * @param title    a title that leaves "{0}" or "{}" for the currency, as "CompValue ({0})"
     * @return the title with the system currency in that place
     */
    public static String getMutableCurrencyTitle(OrderEntryDefaults defaults, String title) {
        if (title == null) {
            return null;
        }
        String currency = Currencies.getSystemCurrencySymbol(defaults);
        if (currency == null) {
            currency = "";
        }
        return title.replace(TradeManagerLangBundle.CURRENCY_PATTERN_ZERO, currency)
                .replace(TradeManagerLangBundle.CURRENCY_PATTERN_EMPTY, currency);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
