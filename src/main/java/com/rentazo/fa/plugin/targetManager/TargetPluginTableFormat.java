package com.rentazo.fa.plugin.targetManager;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.ntarget.NTargetColumnHeader;
import com.rentazo.fa.data.oe.ntarget.NTargetColumns;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Comparator;

public class TargetPluginTableFormat implements AdvancedTableFormat<NTarget> {
    private final NTargetColumns columns = new NTargetColumns(3);
    private SymbolData panelSymbolData = null;

    public Class getColumnClass(int column) {

        return String.class;
    }

    public Comparator getColumnComparator(int column) {

        {
            // Every column is sorted by the values' natural ordering.
            return GlazedLists.comparableComparator();
        }
    }

    public int getColumnCount() {

        return columns.getSelectedColumnNames().length;
    }

    public String getColumnName(int column) {
        NTargetColumnHeader[] headers = columns.getSelectedColumnNames();
        // Column indexes past the selected headers yield an empty name instead of an exception.
        if (column < headers.length) {
            return headers[column].toString();
        }
        return "";
    }

    public Object getColumnValue(NTarget baseObject, int column) {

        Object value = null;
        NTargetColumnHeader[] headers = columns.getSelectedColumnNames();
        if (column < headers.length) {
            NTargetColumnHeader header = headers[column];
            NTargetColumns.NTargetColumnID reportNodeEnum = header.getValue();
            value = baseObject.getTargetValue(reportNodeEnum);
            // Values that are null or "N/A", and columns without an ID, are returned unformatted;
            // a null value later becomes an empty string.
            if (value == null ||
                    value.equals("N/A") ||
                    reportNodeEnum == null) {
                // maintain the value
            }
            else {
                if (reportNodeEnum == NTargetColumns.NTargetColumnID.P72_URGENCY_WIRE_VALUE) {
                    value = UrgencyComboBox.getDisplayValue((String) value);
                }

                Format formatter = columns.getColumnFormat(reportNodeEnum);
                if (formatter != null) {
                    try {
                        // If this formatter or any later step throws, the exception is swallowed
                        // and the cell keeps the unformatted value, or the urgency display text
                        // already set above.
                        String rVal = formatter.format(value);

                        if (reportNodeEnum == NTargetColumns.NTargetColumnID.TRGTPRICE) {

                            // The target's own symbol data is used only once its request is
                            // complete; otherwise the panel's symbol data stands in, and it may
                            // also be null.
                            SymbolData symbolData = baseObject.getSymbolData();
                            if (symbolData == null ||
                                    !symbolData.isRequestComplete()) {
                                symbolData = panelSymbolData;
                            }

                            // The formatted text is parsed back to a number so the -1 "no price"
                            // marker can be recognised after formatting.
                            double trgtPx = Util.parseDouble(rVal.toString());

                            // -1 means "no price" and should be set to null
                            // (which will get converted to an empty string below)
                            if (trgtPx == -1) {
                                rVal = null;
                            }
                            else if (symbolData != null) {
                                rVal = NumberFormatUtil.roundDoubleToDollarDisplay(
                                        trgtPx,
                                        symbolData.getServerPriceBase(),
                                        symbolData.getDisplayPriceBase());
                            }
                        }
                        else if (reportNodeEnum == NTargetColumns.NTargetColumnID.AVERAGEFILLPRICE) {

                            SymbolData symbolData = baseObject.getSymbolData();
                            if (symbolData == null ||
                                    !symbolData.isRequestComplete()) {
                                symbolData = panelSymbolData;
                            }

                            // The column formatter's output is discarded here; it still runs
                            // first, so it must accept the raw value.
                            Object tmpValue = adjustAvgPriceValue(value, symbolData);

                            DecimalFormat avgPriceFormatter = new StrictRoundDecimalFormat(getAvgPricePattern(symbolData));
                            rVal = avgPriceFormatter.format(tmpValue);

                        }

                        value = rVal;

                    }
                    catch (Exception e) {
                    }
                }
            }
        }

        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * If the symbol data is an option, the average price is divided by the option's contract size.
     *
     * @param value the avg price value that we want to divide by the size of the option.
     * @param sd    the "market" symbol that the target applies to.
     * @return given value if the symbol data is not defined or is not an option, otherwise the avgPrice
     * divided by the size of the option
     */
    protected Object adjustAvgPriceValue(Object value, SymbolData sd) {

        // Only numeric values on option symbols are scaled, so 250.0 with a contract size of 100
        // becomes 2.5.
        if (value instanceof Number && sd != null && sd.isAnyOption()) {
            double price = ((Number) value).doubleValue();

            int contractSize = OEUtil.getContractSize(sd);

            // A size of zero or less would divide by zero or flip the sign, so 100 is used
            // instead.
            if (contractSize < 1) {
                //Default to 100 when size not found.
                contractSize = 100;
            }

            price /= contractSize;

            return price;
        }

        return value;
    }

    public void setPanelSymbolData(SymbolData symbolData) {
        this.panelSymbolData = symbolData;

    }

    public SymbolData getPanelSymbolData() {

        return panelSymbolData;
    }

    /**
     * Builds the avg price display pattern from the configured decimal precision.
     */
    private String getAvgPricePattern(SymbolData sd) {

        String pattern = null;
        // Precision 7 applies when there are no defaults or no matching set, and 9 applies when
        // the set lacks the property.
        int precision = 7;

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            OrderDefaultSet orderDefaultSet = getOrderDefaultSet(sd, oeDefaults);
            if (orderDefaultSet != null) {
                precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
            }
        }

        switch (precision) {

        case 1:
            pattern = OEFieldDouble.DECIMAL_PRECISION_ONE;
            break;
        case 2:
            pattern = OEFieldDouble.DECIMAL_PRECISION_TWO;
            break;
        case 3:
            pattern = OEFieldDouble.DECIMAL_PRECISION_THREE;
            break;
        case 4:
            pattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
            break;
        case 5:
            pattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
            break;
        case 6:
            pattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
            break;
        case 7:
            pattern = OEFieldDouble.DECIMAL_PRECISION_SEVEN;
            break;
        case 8:
            pattern = OEFieldDouble.DECIMAL_PRECISION_EIGHT;
            break;
        // Any precision outside 1 to 8, including zero and negatives, gets the nine-place pattern.
        default:
            pattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
        }

        return pattern;

    }

    /**
     * Attempts to retrieve an OrderDefaultSet for the exchange of the given symbolData and if it is unable to find one
     * it falls back to the set looked up by the symbolData itself. Returns null if either argument is null.
     */
    protected OrderDefaultSet getOrderDefaultSet(SymbolData sd, OrderEntryDefaults defaults) {
        OrderDefaultSet defaultSet = null;
        if (sd != null && defaults != null) {
            // The exchange-level set takes priority; the lookup by symbol runs only when no set
            // exists for the exchange.
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());
            defaultSet = defaults.getOrderDefaultSet(exchangeId);

            if (defaultSet == null) {
                defaultSet = defaults.getOrderDefaultSet(sd);
            }
        }
        return defaultSet;
    }

}
