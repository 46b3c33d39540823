package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;

import java.text.MessageFormat;

/**
 * Log view column whose display name may hold a "(...)" currency part, filled in from the fx rate
 * mode each time the name is read.
 */
public class OEFormatLogViewItem extends OELogViewItem
{
    /**
     * Static, so it is shared by every instance: setOEDefaults on any one item replaces it for all
     * of them.
     */
    private static OrderEntryDefaults oeDefaults = null;
    private static final String EMPTY_STRING = "";
    /**
     * This code is shown literally inside the parentheses instead of going through MessageFormat.
     */
    private static final String TRADING_CODE = "loc";

    /**
     * the default currency name
     */
    private static String defaultCurrencyName = CurrencyBundle.getCurrencyName("usd_key");

    /**
     * the trading currency for this field.
     */
    private String currencyCode = null;

    /**
     * the trading currency for this field if none is specified
     */
    private String currencyCodeIfNotSpecified = null;

    private OEFieldPrice.FxRateMode fxRateMode = OEFieldPrice.FxRateMode.NORMAL;

    /**
     * Raw name, possibly containing {0}, kept so getDisplayName can reformat it on every call.
     */
    private final String unformattedName;

    public OEFormatLogViewItem(int messageInfoID, int type, String displayName, String rendererClassName)
    {
        super(messageInfoID, type, displayName, rendererClassName);
        unformattedName = displayName;
    }

    public OEFormatLogViewItem(int messageInfoID, int[] types, String displayName, String rendererClassName) {
        super(messageInfoID, types, displayName, rendererClassName);
        unformattedName = displayName;
    }

    /**
     * most specific constructor
     * @param currencyCodeIfNotSpecified   the trading currency code for this field
     * @param fxRateMode                   the FxRateMode for this field
     */
    public OEFormatLogViewItem(int messageInfoID, int[] types, String displayName, String rendererClassName,
            String currencyCodeIfNotSpecified, OEFieldPrice.FxRateMode fxRateMode) {
        super(messageInfoID, types, displayName, rendererClassName);
        this.currencyCodeIfNotSpecified = currencyCodeIfNotSpecified;
        unformattedName = displayName;
        // A null mode keeps the NORMAL default.
        if (fxRateMode != null) {
            this.fxRateMode = fxRateMode;
        }
    }

    public OEFormatLogViewItem(int type, String displayName) {
        super(type, displayName);
        unformattedName = displayName;
    }

    /**
     * By default, the renderer is set to Left Renderer
     */
    public OEFormatLogViewItem(int type, String displayName,
            String rendererClassName) {
        this(type, displayName, rendererClassName, AlignmentHint.LEFT);
    }

    public OEFormatLogViewItem(int type, String displayName,
            String rendererClassName, AlignmentHint alignmentHint) {
        super(type, displayName, rendererClassName, alignmentHint);
        unformattedName = displayName;
    }

    /**
     * constructor that takes a currency code and a fxRateMode
     * @param currencyCodeIfNotSpecified   the trading currency code for this field
     * @param fxRateMode                   the FxRateMode for this field
     */
    public OEFormatLogViewItem(int type, String displayName,
            String rendererClassName, String currencyCodeIfNotSpecified,
            OEFieldPrice.FxRateMode fxRateMode)
    {
        super(type, displayName, rendererClassName);
        this.currencyCodeIfNotSpecified = currencyCodeIfNotSpecified;
        unformattedName = displayName;
        if (fxRateMode != null) {
            this.fxRateMode = fxRateMode;
        }
    }

    public OEFormatLogViewItem(int[] types, String displayName)
    {
        super(types, displayName);
        unformattedName = displayName;
    }

    public OEFormatLogViewItem(int[] types, String displayName, String rendererClassName)
    {
        super(types, displayName, rendererClassName);
        unformattedName = displayName;
    }

    /**
     * clone this object
     * @return  the cloned object
     */
    @Override
    public Object clone()
    {
        // Rebuilt from the unformatted name rather than getDisplayName(), so the copy keeps the
        // {0} pattern and not already formatted text.
        OEFormatLogViewItem copy = new OEFormatLogViewItem(getMessageInfoID(),
                getAllTypes(), getUnformattedName(), getCellRendererClassName());
        copy.setCurrencyCode(getCurrencyCode());
        copy.setFxRateMode(getFxRateMode());
        // Copied directly because this field has no setter.
        copy.currencyCodeIfNotSpecified = currencyCodeIfNotSpecified;

        return copy;
    }

    public String getUnformattedName() {
        return unformattedName;
    }
    public void setOEDefaults(OrderEntryDefaults defaults)
    {
        oeDefaults = defaults;
    }

    private OrderEntryDefaults getOEDefaults() {

        // Reloads when nothing is cached or the settings report themselves stale.
        if ((oeDefaults == null) || (OESettingsData.isStale()))
        {
            oeDefaults = getGlobalDefaults();
        }

        return oeDefaults;
    }

    /**
     * Returns null on any failure. Callers treat null as "no defaults", which leaves the default
     * currency name in place.
     */
    private OrderEntryDefaults getGlobalDefaults() {
        OrderEntryDefaults defaults = null;

        try {
            defaults = OESettingsData.getClonedDefaults();
        } catch (Exception e) {
        	StringOut.println("services null, defaults null");
        } catch (ExceptionInInitializerError eiie) {
        	StringOut.println("services null, defaults null");
        } catch (NoClassDefFoundError e) {
            // Expected when no defaults found.
        }

        return defaults;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public OEFieldPrice.FxRateMode getFxRateMode() {
        return fxRateMode;
    }

    public void setFxRateMode(OEFieldPrice.FxRateMode fxRateMode) {
        this.fxRateMode = fxRateMode;
    }

    /**
     * Example with "Price ({0})": code "EUR" gives "Price (EUR)", code "loc" gives "Price (loc)",
     * no code gives "Price ". Never returns null.
     */
    @Override
    public String getDisplayName() {
        String display = null;
        String formatString = unformattedName;

        if (formatString == null) {
            formatString = super.getDisplayName();

        }

        if ((formatString != null) && (formatString.length() > 0)) {
            String code = null;

            // set the defaults if undefined
            if (fxRateMode == null) {
                fxRateMode = OEFieldPrice.FxRateMode.NORMAL;
            }

            // get the currency we want to use
            if (fxRateMode == OEFieldPrice.FxRateMode.USE_SPECIFIED_RATE) {
                code = currencyCode;
                if (code == null || code.length() == 0) {
                    code = currencyCodeIfNotSpecified;
                }
            } else if (fxRateMode == OEFieldPrice.FxRateMode.USE_SYMBOL_CURRENCY_RATE) {
                code = currencyCode;
                if ((code == null) || (code.length() == 0)) {
                    code = currencyCodeIfNotSpecified;

                }
                if ((code == null) || (code.length() == 0)) {
                    code = TRADING_CODE;

                }
            } else if (fxRateMode == OEFieldPrice.FxRateMode.NO_CONVERSION) {
                code = currencyCode;
                if ((code == null) || (code.length() == 0)) {
                    code = currencyCodeIfNotSpecified;
                }

                if ((code == null) || (code.length() == 0)) {
                    code = TRADING_CODE;
                }
            } else {
                // get the default currency code.
                code = defaultCurrencyName;

                OrderEntryDefaults defaults = getOEDefaults();
                if (defaults != null) {
                    // show the system currency
                    boolean systemCurrency = OEFieldPrice
                    .isSystemAdjustCurrency();

                    if (systemCurrency
                            || fxRateMode == OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE) {
                        code = OEFieldPrice.getSystemCurrency();
                    } else {
                        code = currencyCodeIfNotSpecified;
                        if ((code == null) || (code.length() == 0)) {
                            code = TRADING_CODE;
                        }
                    }
                }// end: if defaults != null, we have data.

            } // end: else get the default code.

            // Without a code, the text from the first "(" through the first ")" is removed.
            if ((code == null) || (code.length() == 0)) {
                // if we get there, the currency code is unknown.
                // simply leave out the (code) from the format.

                display = formatString;
                int index = formatString.indexOf("(");

                // we're assuming there is only one "(" and only one
                // ")".
                if (index != -1) {
                    display = formatString.substring(0, index);
                    int index2 = formatString.indexOf(")");
                    // With "(" but no ")", everything from "(" onward is dropped.
                    if (index2 != -1) {
                        display = display
                        + formatString.substring(index2 + 1);

                        // clean up any double spaces left behind
                        // after removing the "(code)" text.
                        display = display.replace("  ", " ");
                    }
                }
            } // end: if the currency use is unknown.
            else {
                display = formatString;
                // only replace "()" and what's inside if the code is not
                // "loc"
                int index = formatString.indexOf("(");

                // A name without "(" is returned unchanged and the code is ignored.
                if (index != -1) {
                    // Matching ignores case, so "LOC" also takes this path. Any text after the ")"
                    // is dropped.
                    if (TRADING_CODE.equalsIgnoreCase(code)) {
                        // if code == TRADING_CODE, then we have too add
                        // this so that the JCombobox has something to display.
                        // it is a special case.
                        StringBuffer buffer = new StringBuffer(formatString
                                .substring(0, index + 1));
                        buffer.append(code);
                        buffer.append(')');

                        display = buffer.toString();
                    } else {
                        // If formatting throws, display keeps the raw format string. A string
                        // without {0} comes back unchanged.
                        try {
                            // the MessageFormat.format method will replace
                            // {0} with the passed in value. We want
                            // to insert the "code" value.
                            display = MessageFormat.format(formatString, code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } // end: get the currency string to use.
                }

            } // end: else code is none null.

        }

        if (display == null) {
            display = OEFormatLogViewItem.EMPTY_STRING;
        }
        return display;
    }
}
