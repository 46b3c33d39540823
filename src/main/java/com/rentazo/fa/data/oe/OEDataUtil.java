package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the order views: column and width lists as the settings store them, number text,
 * the restricted list check, and the order fields computed from others.
 */
public class OEDataUtil {

    private static final String SEPARATOR = ",";

    protected OEDataUtil() {
    }

    /**
     * @param columns the columns, as column items (written by message info id), numbers or names
     * @return the columns as the settings store a view's column order: comma separated
     */
    public static String getColumnsByString(Object[] columns) {
        StringBuilder builder = new StringBuilder();
        for (Object column : columns) {
            if (column == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(column instanceof OELogViewItem ? ((OELogViewItem) column).getMessageInfoID() : column.toString());
        }
        return builder.toString();
    }

    public static String getColumnsByString(List<?> columns) {
        return getColumnsByString(columns.toArray());
    }

    /** @return the numbers, comma separated */
    public static String getNumberArrayByString(Object[] numbers) {
        StringBuilder builder = new StringBuilder();
        for (Object number : numbers) {
            if (number == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(number);
        }
        return builder.toString();
    }

    /** @return the whole numbers of a comma separated list; other entries are left out */
    public static List<Integer> parseIntVector(String text) {
        List<Integer> numbers = new ArrayList<Integer>();
        for (Object entry : parseObjectVector(text)) {
            if (entry instanceof Integer) {
                numbers.add((Integer) entry);
            }
        }
        return numbers;
    }

    /** @return the entries of a comma separated list: whole numbers as Integers, others as text */
    public static List<Object> parseObjectVector(String text) {
        List<Object> entries = new ArrayList<Object>();
        if (text == null) {
            return entries;
        }
        for (String entry : text.split(SEPARATOR)) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                entries.add(Integer.valueOf(trimmed));
            } catch (NumberFormatException e) {
                entries.add(trimmed);
            }
        }
        return entries;
    }

    /**
     * @return the number with grouping, between the fraction digits given, a negative one in
     *         parentheses
     */
    public static String formatDouble(double value, int maxFractionDigits, int minFractionDigits) {
        DecimalFormat format = createFormat(maxFractionDigits, minFractionDigits);
        format.setNegativePrefix("(");
        format.setNegativeSuffix(")");
        return format.format(value);
    }

    /** @return the number as formatDouble gives it, a negative one with a minus sign */
    public static String formatDoubleIgnoreParenthesis(double value, int maxFractionDigits, int minFractionDigits) {
        return createFormat(maxFractionDigits, minFractionDigits).format(value);
    }

    private static DecimalFormat createFormat(int maxFractionDigits, int minFractionDigits) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setMaximumFractionDigits(Math.max(maxFractionDigits, minFractionDigits));
        format.setMinimumFractionDigits(minFractionDigits);
        return format;
    }

    public static boolean isRestricted(int tradeType, SymbolData symbolData, String destination,
            CustomerFieldCompanyID company) {
        return isRestricted(tradeType, symbolData, destination, company, -1);
    }

    /**
     * @param settlementType the order's settlement type (1302), or -1
     * @return true when the company may not trade the symbol this way: it is on the restricted
     *         list, or on the sell or short restricted list for a sell or short
     */
    public static boolean isRestricted(int tradeType, SymbolData symbolData, String destination,
            CustomerFieldCompanyID company, int settlementType) {
        if (symbolData == null) {
            return false;
        }
        if (symbolData.isRestricted(destination, company, settlementType)) {
            return true;
        }
        switch (tradeType) {
        case 2:
        case 5:
            return symbolData.isSellRestricted(destination, company, settlementType);
        case 3:
        case 6:
            return symbolData.isShortRestricted(destination, company, settlementType);
        default:
            return false;
        }
    }

    /**
     * @return the local time as the same wall clock time in the order server's market (New York)
     */
    public static Date getServerDateFromLocalDate(Date localDate) {
        return new Date(localDate.getTime() - OEServerConnectionImpl.calculateStartOfMarketGMToffset());
    }

    /** adds the percent of the order's shares (22) completed (38), when both are known */
    public static void addPercentCompleteField(OEMessage message) {
        OEFieldLong shares = message.getLong(22);
        OEFieldLong completed = message.getLong(38);
        if (shares != null && completed != null && shares.getLongInteger() > 0) {
            double percent = 100.0 * completed.getLongInteger() / shares.getLongInteger();
            message.replaceField(new OEFieldDouble(24639, percent));
        }
    }

    /**
     * adds the percent of the market volume traded since the order started that the order's
     * shares (in sharesFieldID) make
     */
    public static void addPOVActField(OEMessage message, int sharesFieldID) {
        addPercentOfVolume(message, sharesFieldID, (DerivedAnalyticsLogViewItem) OEColumnFields.povAct);
    }

    /** the same, against the market volume traded since the order's mark */
    public static void addPOVActMarkField(OEMessage message, int sharesFieldID) {
        addPercentOfVolume(message, sharesFieldID, (DerivedAnalyticsLogViewItem) OEColumnFields.povActMark);
    }

    private static void addPercentOfVolume(OEMessage message, int sharesFieldID, DerivedAnalyticsLogViewItem column) {
        OEField shares = message.findField(sharesFieldID);
        OEField orderID = message.findField(253);
        if (orderID == null) {
            orderID = message.findField(17);
        }
        if (shares == null || orderID == null || column.getAnalyticsFieldIds().length == 0) {
            return;
        }
        AnalyticsField volume = AnalyticsFactory.getInstance().getFieldValue(orderID.getDisplayString(),
                column.getAnalyticsFieldIds()[0]);
        if (volume == null || !(volume.getValue() instanceof Number)) {
            return;
        }
        double marketVolume = ((Number) volume.getValue()).doubleValue();
        if (marketVolume > 0) {
            double sharesDone = shares instanceof OEFieldDouble ? ((OEFieldDouble) shares).getDouble() : shares.getDataAsInt();
            double percent = 100.0 * Math.abs(sharesDone) / marketVolume;
            message.replaceField(new OEFieldDouble(column.getMessageInfoID(), percent));
        }
    }
}
