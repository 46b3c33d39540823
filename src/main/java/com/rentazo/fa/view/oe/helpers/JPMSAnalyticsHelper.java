/*
 * Builds analytics requests from order-entry data and opens them in the system browser. The public
 * methods build a text request: pre-trade requests come from target messages plus saved defaults,
 * and post-trade requests come from order or position messages. sendAnalyticRequest then copies an
 * HTML template, puts the request inside its TEXTAREA, writes the copy to the temp directory and
 * opens it. Which template is copied depends on the host name, which the static block resolves
 * once. A second path builds the same pre-trade data as JSON with Jackson and can POST it with a
 * cookie header. The only shared mutable state is the static dns string.
 */
package com.rentazo.fa.view.oe.helpers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Helper class to send postTrade and preTrade analytic requests to JPM
 */
public class JPMSAnalyticsHelper {

    /**
     * Each *_TAG opens one column of the text request. The column's values follow the tag, each
     * ends with DELIMITER, and the last DELIMITER is later swapped for ';', so two symbols give
     * "SYMBOL:AAA|BBB;".
     */
    private static final String SYMBOL_TAG = "SYMBOL:";

    private static final String SIDE_TAG = "SIDE:";

    private static final String QTY_TAG = "QUANTITY:";

    private static final String ORDER_QTY_TAG = "ORDER_QTY:";

    private static final String EXEC_QTY_TAG = "EXEC_QTY:";

    private static final String AVG_PRICE_TAG = "AVG_PX:";

    private static final String START_DATE_TAG = "START_DATE:";

    private static final String START_TIME_TAG = "START_TIME:";

    private static final String END_DATE_TAG = "END_DATE:";

    private static final String END_TIME_TAG = "END_TIME:";

    private static final String INSTRUMENT_TYPE_TAG = "TYPE:";

    private static final String POV_TAG = "POV:";

    private static final String DASHBOARD_TAG = "SHOW_DASHBOARD:";

    /**
     * One of these two markers is written per symbol into the TYPE column, and the mixed-portfolio
     * check searches that column for both.
     */
    private static final String FUTURE_STRING = "FUT";

    private static final String EQUITY_STRING = "EQ";

    private static final String DASHBOARD_VALUE = "OnLoad";

    /**
     * Keys for the Jackson pre-trade document; the text request uses only the *_TAG constants.
     */
    private static final String CLIENT_JSON_TAG = "client";

    private static final String TYPE_JSON_TAG = "type";

    private static final String CONTENT_JSON_TAG = "content";

    private static final String DASHBOARD_JSON_TAG = "dashBoardName";

    private static final String ORDERS_JSON_TAG = "orders";

    private static final String SYMBOL_JSON_TAG = "symbol";

    private static final String SIDE_JSON_TAG = "side";

    private static final String QTY_JSON_TAG = "quantity";

    private static final String START_TIME_JSON_TAG = "startTime";

    private static final String END_TIME_JSON_TAG = "endTime";

    private static final String STRATEGY_JSON_TAG = "strategy";

    private static final String STRATEGY_VALUE_JSON_TAG = "strategyValue";

    private static final String BROKER_TAG = "BROKER:";

    private static final String CURRENCY_TAG = "CURRENCY:";

    private static final String LIMIT_PRICE_TAG = "LIMIT_PX:";

    private static final String ORDER_ID_TAG = "ORDER_ID:";

    private static final String STRATEGY_TAG = "STRATEGY:";

    private static final String ACCOUNT_TAG = "ACCOUNT:";

    private static final String CLIENT_NAME_TAG = "CLIENT_NAME:";

    private static final String VENUE_TAG = "VENUE:";

    private static final String TRADER_ID_TAG = "TRADER_ID:";

    /**
     * DELIMITER separates values inside a column and also the leading segments, so a request
     * starts as "pretrade|ABC Basket|SYMBOL:...".
     */
    private static final String DELIMITER = "|";

    private static final String NEW_LINE = "\n";

    /**
     * Boolean.getBoolean reads the system property useJPMSAnalyticsUAT once, at class load. The
     * chosen file name is resolved against the working directory, and the same name is used for
     * the filled copy written to the temp directory.
     */
    private static final String JPMS_ANALYTICS_TEMPLATE = Boolean.getBoolean("useJPMSAnalyticsUAT") ?
            "JPMMFormUAT.html" : "JPMMForm.html";

    /**
     * Copied instead of the default template when the local host name contains one of the four
     * domain strings below.
     */
    private static final String JPMS_ANALYTICS_TEMPLATE_INTERNAL = "JPMMFormInternal.html";

    /**
     * The same system property switches this URL, which is used both for the browser login and as
     * the JSON POST target.
     */
    private static final String JPMS_ANALYTICS_LOGIN_URL = Boolean.getBoolean("useJPMSAnalyticsUAT") ?
            "https://markets-uat.jpmorgan.com/JPMAnalyticsPlus/dist/src/oms.html" :
            "https://markets.jpmorgan.com/JPMAnalyticsPlus/dist/src/oms.html";

    /**
     * Upper-cased canonical name of the local host, set by the static block below. It stays "" if
     * the lookup fails, so no domain string matches and the default template is used.
     */
    private static String dns = "";

    static {
        // An UnknownHostException is only printed, so class loading still succeeds.
        try {
            dns = InetAddress.getLocalHost().getCanonicalHostName().toUpperCase();
        } catch (UnknownHostException e) {
            StringOut.printException(e);
        }
    }

    /**
     * Matched with contains() against the upper-cased host name, so a domain string anywhere in
     * the name counts, in any original case.
     */
    private static final String JPM_INTERNAL_DNS = "JPMCHASE.NET";

    private static final String JPM_INTERNAL_DNS_2 = "JPMORGAN.COM";

    private static final String JPM_INTERNAL_DNS_3 = "BANKONE.NET";

    private static final String JPM_INTERNAL_DNS_4 = "CHASE.COM";

    /**
     * Opens the login page chosen by the UAT property; an IOException from the browser launch is
     * printed and otherwise ignored.
     */
    public static void loginToJPMSAnalytics() {
        try {
            // open the URL in the default browser
            Desktop.getDesktop().browse(URI.create(JPMS_ANALYTICS_LOGIN_URL));
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    /**
     * parent is used only as the owner of the mixed-portfolio warning dialog. A null portfolioName
     * makes the request use the master user's ID plus " Basket".
     */
    public static void createAndSendPreTradeAnalyticsRequest(Container parent, Map<SymbolData, OEMessage> messageMap, String portfolioName) {
        String analyticRequest = createPreTradeAnalyticsRequest(parent, messageMap, portfolioName);
        // "" is returned after the mixed-portfolio warning or when no symbol qualifies, so nothing
        // is sent in either case.
        if (!analyticRequest.equals("")) {
            sendAnalyticRequest(analyticRequest);
        }
    }

    /**
     * The single-order builder has no type filter and no mixed check, so it always returns a
     * non-empty request, and the result is sent without the empty test.
     */
    public static void createAndSendPreTradeAnalyticsRequestNewOrder(SymbolData symbolData, int quantity, TradeType side) {
        String analyticRequest = createPreTradeAnalyticsRequest(symbolData, quantity, side);
        sendAnalyticRequest(analyticRequest);
    }

    /**
     * Same pattern as the pre-trade basket call: an empty result means a mixed portfolio or no
     * qualifying symbol, and nothing is sent.
     */
    public static void createAndSendPostTradeAnalyticsRequest(Container parent, Map<SymbolData, OEMessage> messageMap, String portfolioName) {
        String analyticRequest = createPostTradeAnalyticsRequest(parent, messageMap, portfolioName);
        if (!analyticRequest.equals("")) {
            sendAnalyticRequest(analyticRequest);
        }
    }

    /**
     * Keeps one StringBuilder per column and appends "value|" to each for every qualifying symbol.
     * It then drops each column's trailing DELIMITER and joins the columns with ';'. Two equity
     * targets give "pretrade|ABC Basket|SYMBOL:AAA|BBB;QUANTITY:100|200;SIDE:s1|s2;TYPE:EQ|EQ;"
     * plus any optional columns between SIDE and TYPE.
     */
    private static String createPreTradeAnalyticsRequest(Container parent, Map<SymbolData, OEMessage> messageMap, String portfolioName) {
        String result = null;

        StringBuilder builder = new StringBuilder("pretrade").append(DELIMITER);
        StringBuilder symbols = new StringBuilder(SYMBOL_TAG);
        StringBuilder qtys = new StringBuilder(QTY_TAG);
        StringBuilder sides = new StringBuilder(SIDE_TAG);
        StringBuilder types = new StringBuilder(INSTRUMENT_TYPE_TAG);
        StringBuilder strategies = new StringBuilder(STRATEGY_TAG);
        StringBuilder startTimes = new StringBuilder(START_TIME_TAG);
        StringBuilder endTimes = new StringBuilder(END_TIME_TAG);
        StringBuilder povs = new StringBuilder(POV_TAG);
        boolean isMixedPortfolio = false;
        String startTime = "";
        String endTime = "";
        String strategy = "";
        double pov = 0;
        boolean showDashboard = false;
        // The saved defaults supply one time window, strategy and POV that are applied to every
        // symbol. With no defaults these stay empty or zero and their columns are left out.
        OrderEntryDefaults defaults = OESettingsData.loadDefaults();
        if (defaults != null) {
            startTime = defaults.getProperty(null, "oe.key.pretrade.jpma.start.time", "");
            endTime = defaults.getProperty(null, "oe.key.pretrade.jpma.end.time", "");
            try {
                // A blank start with a set end becomes the literal NOW. Otherwise each value is
                // converted to server time and reformatted from HH:mm:ss to HH.mm.ss, so
                // "09:30:00" becomes "09.30.00". A ParseException is printed and skips the
                // remaining conversion steps, leaving each time as it was at that point.
                if ("".equals(startTime) && !"".equals(endTime)) {
                    startTime = "NOW";
                } else {
                    startTime = AlgoDateTimeHelper.convertToServerTime(startTime);
                    Date sdt = new SimpleDateFormat("HH:mm:ss").parse(startTime);
                    startTime = new SimpleDateFormat("HH.mm.ss").format(sdt);
                }
                endTime = AlgoDateTimeHelper.convertToServerTime(endTime);
                Date edt = new SimpleDateFormat("HH:mm:ss").parse(endTime);
                endTime = new SimpleDateFormat("HH.mm.ss").format(edt);
            } catch (ParseException e) {
                StringOut.printException(e);
            }
            // The fallback here is null, not "", so later tests check for null as well as for an
            // empty string.
            strategy = defaults.getProperty(null, "oe.key.pretrade.jpma.strategy", null);
            pov = defaults.getDoubleProperty(null, "oe.key.pretrade.jpma.pov", 0);

            // The dashboard flag needs a strategy, a positive POV and both times set.
            if (strategy != null && pov > 0 && !"".equals(startTime) && !"".equals(endTime)) {
                showDashboard = true;
            }
        }
        // Second segment of the request. Without a portfolio name, user ID "abc" gives "ABC
        // Basket".
        builder.append(portfolioName != null ? portfolioName : UserData.getMasterUser().getUserID().toUpperCase() + " Basket").append(DELIMITER);

        for (SymbolData symbolData : messageMap.keySet()) {
            // Symbols whose TSymInfo matches neither type 0 nor type 1 are skipped before any
            // column is touched, so they add no slot anywhere.
            if (!(symbolData.getTSymInfo().isType(0) || symbolData.getTSymInfo().isType(1))) {
                continue;
            }
            OEMessage message = messageMap.get(symbolData);
            // Each mandatory column gets exactly one value per qualifying symbol, so position i in
            // each of them refers to the same symbol. The order follows messageMap.keySet().
            symbols.append(symbolData.getAlternateID("R")).append(DELIMITER);
            qtys.append(message.getNumShares()).append(DELIMITER);
            // The display string of the field returned by findField(26) fills the SIDE column.
            sides.append(message.findField(26).getDisplayString()).append(DELIMITER);
            types.append(symbolData.isFuture() ? FUTURE_STRING : EQUITY_STRING).append(DELIMITER);
            // The optional columns repeat the same default value for every symbol. They are filled
            // under the same conditions used at assembly, so lastIndexOf always finds a DELIMITER
            // there.
            if (!"".equals(startTime)) {
                startTimes.append(startTime).append(DELIMITER);
            }
            if (!"".equals(endTime)) {
                endTimes.append(endTime).append(DELIMITER);
            }
            if (strategy != null && !"".equals(strategy)) {
                strategies.append(strategy).append(DELIMITER);
            }
            if (pov > 0) {
                povs.append(pov).append(DELIMITER);
            }
        }
        // The index must be above 0 because "TYPE:" takes the start of the builder. "TYPE:EQ|FUT|"
        // contains both markers, so it counts as mixed.
        isMixedPortfolio = types.indexOf(EQUITY_STRING) > 0 && types.indexOf(FUTURE_STRING) > 0;
        if (isMixedPortfolio) {
            JOptionPane.showMessageDialog(parent, "Pre-Trade Analytics for mixed portfolio is not allowed. \nPlease select Targets with the same Instrument Type.",
                    "J.P. Morgan Pre-Trade Analytics", JOptionPane.WARNING_MESSAGE);
            return "";
        }
        // The SYMBOL column still holds only its tag when every key was filtered out.
        if (symbols.indexOf(DELIMITER) < 0) {
            return "";
        }
        // This cuts the trailing "|", e.g. "SYMBOL:AAA|BBB|" becomes "SYMBOL:AAA|BBB". If no
        // symbol passed the type filter, "" was returned above.
        builder.append(symbols.replace(symbols.lastIndexOf(DELIMITER), symbols.length(), ""));
        builder.append(";");
        builder.append(qtys.replace(qtys.lastIndexOf(DELIMITER), qtys.length(), ""));
        builder.append(";");
        builder.append(sides.replace(sides.lastIndexOf(DELIMITER), sides.length(), ""));
        builder.append(";");
        // The optional columns go in the order start time, end time, strategy, POV, between SIDE
        // and TYPE; each is written only under the same test used in the loop.
        if (!"".equals(startTime)) {
            builder.append(startTimes.replace(startTimes.lastIndexOf(DELIMITER), startTimes.length(), "")).append(";");
        }
        if (!"".equals(endTime)) {
            builder.append(endTimes.replace(endTimes.lastIndexOf(DELIMITER), endTimes.length(), "")).append(";");
        }
        if (strategy != null && !"".equals(strategy)) {
            builder.append(strategies.replace(strategies.lastIndexOf(DELIMITER), strategies.length(), "")).append(";");
        }
        if (pov > 0) {
            builder.append(povs.replace(povs.lastIndexOf(DELIMITER), povs.length(), "")).append(";");
        }
        builder.append(types.replace(types.lastIndexOf(DELIMITER), types.length(), ""));
        builder.append(";");
        // The dashboard marker is always the last column when present.
        if (showDashboard) {
            builder.append(DASHBOARD_TAG).append(DASHBOARD_VALUE).append(";");
        }
        result = builder.toString();
        return result;
    }

    /**
     * Single-order variant: each column holds one value and ends with ';' directly, so no trimming
     * is needed. Quantity 100 of an equity gives "pretrade|ABC
     * Basket|SYMBOL:AAA;QUANTITY:100;SIDE:<side>;TYPE:EQ;" before optional columns are inserted.
     * The name segment always comes from the master user.
     */
    private static String createPreTradeAnalyticsRequest(SymbolData symbolData, int quantity, TradeType side) {
        String result = null;
        String startTime = "";
        String endTime = "";
        String strategy = "";
        double pov = 0;
        boolean showDashboard = false;
        StringBuilder builder = new StringBuilder("pretrade").append(DELIMITER);
        // The strategy fallback below is "", so the single empty test at the STRATEGY column also
        // covers a missing setting.
        OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
        if (defaults != null) {
            startTime = defaults.getProperty(null, "oe.key.pretrade.jpma.start.time", "");
            endTime = defaults.getProperty(null, "oe.key.pretrade.jpma.end.time", "");
            try {
                if ("".equals(startTime) && !"".equals(endTime)) {
                    startTime = "NOW";
                } else {
                    startTime = AlgoDateTimeHelper.convertToServerTime(startTime);
                    Date sdt = new SimpleDateFormat("HH:mm:ss").parse(startTime);
                    startTime = new SimpleDateFormat("HH.mm.ss").format(sdt);
                }
                endTime = AlgoDateTimeHelper.convertToServerTime(endTime);
                Date edt = new SimpleDateFormat("HH:mm:ss").parse(endTime);
                endTime = new SimpleDateFormat("HH.mm.ss").format(edt);
            } catch (ParseException e) {
                StringOut.printException(e);
            }
            strategy = defaults.getProperty(null, "oe.key.pretrade.jpma.strategy", "");
            pov = defaults.getDoubleProperty(null, "oe.key.pretrade.jpma.pov", 0);
            // Unlike the basket builder, this flag also requires a non-empty strategy.
            if (strategy != null && !"".equals(strategy) && pov > 0 && !"".equals(startTime) && !"".equals(endTime)) {
                showDashboard = true;
            }
        }
        builder.append(UserData.getMasterUser().getUserID().toUpperCase() + " Basket").append(DELIMITER);
        builder.append(SYMBOL_TAG).append(symbolData.getAlternateID("R")).append(";");
        builder.append(QTY_TAG).append(quantity).append(";");
        // The side text is TradeType.toString(), not a field display string.
        builder.append(SIDE_TAG).append(side.toString()).append(";");
        if (!"".equals(startTime)) {
            builder.append(START_TIME_TAG).append(startTime).append(";");
        }
        if (!"".equals(endTime)) {
            builder.append(END_TIME_TAG).append(endTime).append(";");
        }
        if (!"".equals(strategy)) {
            builder.append(STRATEGY_TAG).append(strategy).append(";");
        }
        if (pov > 0) {
            builder.append(POV_TAG).append(pov).append(";");
        }
        builder.append(INSTRUMENT_TYPE_TAG);
        builder.append(symbolData.isFuture() ? FUTURE_STRING : EQUITY_STRING).append(";");
        if (showDashboard) {
            builder.append(DASHBOARD_TAG).append(DASHBOARD_VALUE).append(";");
        }
        result = builder.toString();
        return result;
    }

    /**
     * Builds a JSON pre-trade document holding one order. The start, append and finish calls must
     * run in this order, because the generator keeps the content object and the orders array open
     * between them.
     */
    private static String createJsonPreTradeAnalyticsRequest(SymbolData symbolData, int quantity, TradeType side) {
        String result = null;
        StrategyFields sFields = createStrategyFields();
        StringWriter writer = new StringWriter();
        JsonGenerator jG = startJsonPreTrade(writer,sFields);
        appendPreTradeJsonEntry(jG,symbolData,side.toString(),quantity,sFields);
        finishJsonGeneration(jG);
        result = writer.toString();
        return result;
    }

    /**
     * Adds one orders entry per map key, with no type filter and no mixed-type check. Side and
     * quantity are read from the message the same way as in the text builder.
     */
    private static String createJsonPreTradeAnalyticsRequest(Container parent, Map<SymbolData, OEMessage> messageMap, String portfolioName) {
        String result = null;
        StrategyFields sFields = createStrategyFields();
        StringWriter writer = new StringWriter();
        JsonGenerator jG = startJsonPreTrade(writer,sFields);
        for (SymbolData symbolData : messageMap.keySet()) {
            OEMessage message = messageMap.get(symbolData);
            appendPreTradeJsonEntry(jG,symbolData,message.findField(26).getDisplayString(),message.getNumShares(),sFields);
        }
        finishJsonGeneration(jG);
        result = writer.toString();
        return result;
    }

    /**
     * Writes the type and client fields, opens content, adds dashBoardName ("<USERID> Basket")
     * when the dashboard flag is set, then opens the orders array. Callers append entries and then
     * call finishJsonGeneration.
     */
    private static JsonGenerator startJsonPreTrade(StringWriter writer, StrategyFields sf) {
        JsonFactory f = new JsonFactory();
        JsonGenerator g = null;
        try {
            g = f.createGenerator(writer).useDefaultPrettyPrinter();
            g.writeStartObject();
            g.writeStringField(TYPE_JSON_TAG, "PRETRADE");
            g.writeStringField(CLIENT_JSON_TAG, "Rentazo");
            g.writeObjectFieldStart(CONTENT_JSON_TAG);
            if (sf.showDashboard) {
                g.writeObjectField(DASHBOARD_JSON_TAG, UserData.getMasterUser().getUserID().toUpperCase() + " Basket");
            }
            g.writeArrayFieldStart(ORDERS_JSON_TAG);
        } catch (IOException e) {
            StringOut.printException(e);
        }
        return g;
    }

    /**
     * Closes the orders array and then the content object before closing the generator, which
     * flushes the output into the StringWriter.
     */
    private static void finishJsonGeneration(JsonGenerator g) {
        try {
            g.writeEndArray();
            g.writeEndObject();
            g.close();
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    /**
     * Reads the same defaults as the text path, but converts a time only when it is set, so an
     * empty setting stays "" instead of being converted. The result is built once per request and
     * shared by all entries.
     */
    private static StrategyFields createStrategyFields() {
        String startTime = "";
        String endTime = "";
        String strategy = "";
        double strategyValue = 0;
        boolean showDashboard = false;
        OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
        if (defaults != null) {
            startTime = defaults.getProperty(null, "oe.key.pretrade.jpma.start.time", "");
            endTime = defaults.getProperty(null, "oe.key.pretrade.jpma.end.time", "");
            try {
                if ("".equals(startTime) && !"".equals(endTime)) {
                    startTime = "NOW";
                } else if (!"".equals(startTime)) {
                    startTime = AlgoDateTimeHelper.convertToServerTime(startTime);
                    Date sdt = new SimpleDateFormat("HH:mm:ss").parse(startTime);
                    startTime = new SimpleDateFormat("HH.mm.ss").format(sdt);
                }
                if (!"".equals(endTime)) {
                    endTime = AlgoDateTimeHelper.convertToServerTime(endTime);
                    Date edt = new SimpleDateFormat("HH:mm:ss").parse(endTime);
                    endTime = new SimpleDateFormat("HH.mm.ss").format(edt);
                }
            } catch (ParseException e) {
                StringOut.printException(e);
            }
            strategy = defaults.getProperty(null, "oe.key.pretrade.jpma.strategy", "");
            strategyValue = defaults.getDoubleProperty(null, "oe.key.pretrade.jpma.pov", 0);
            // The dashboard flag needs a positive strategy value and both times set; strategy
            // can't be null here because its fallback is "".
            if (strategy != null && strategyValue > 0 && !"".equals(startTime) && !"".equals(endTime)) {
                showDashboard = true;
            }
        }

        return new StrategyFields(startTime, endTime, strategy, strategyValue, showDashboard);
    }

    /**
     * Writes one order object. Symbol, side and quantity are always written; the other fields only
     * when set, e.g. {"symbol":"AAA","side":"s1","quantity":100,"startTime":"09.30.00"}. An
     * IOException is printed and may leave the object unclosed.
     */
    private static void appendPreTradeJsonEntry(JsonGenerator g,SymbolData sd, String side, int quantity, StrategyFields sf) {
        try {
            g.writeStartObject();
            g.writeObjectField(SYMBOL_JSON_TAG, sd.getAlternateID("R"));
            g.writeObjectField(SIDE_JSON_TAG, side.toString());
            g.writeObjectField(QTY_JSON_TAG, quantity);
            if (!"".equals(sf.startTime)) {
                g.writeObjectField(START_TIME_JSON_TAG, sf.startTime);
            }
            if (!"".equals(sf.endTime)) {
                g.writeObjectField(END_TIME_JSON_TAG, sf.endTime);
            }
            if (!"".equals(sf.strategy)) {
                g.writeObjectField(STRATEGY_JSON_TAG, sf.strategy);
            }
            if (sf.strategyValue > 0) {
                g.writeObjectField(STRATEGY_VALUE_JSON_TAG, sf.strategyValue);
            }
            g.writeEndObject();
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    /**
     * Immutable holder for the converted pre-trade defaults, so every order entry of one JSON
     * request uses the same values.
     */
    private static class StrategyFields {

        private final String startTime;

        private final String endTime;

        private final String strategy;

        private final double strategyValue;

        private final boolean showDashboard;

        public StrategyFields(String startTime, String endTime, String strategy, double strategyValue, boolean showDashboard) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.strategy = strategy;
            this.strategyValue = strategyValue;
            this.showDashboard = showDashboard;
        }

    }

    /**
     * Same column scheme as the pre-trade basket builder, read from each order or position
     * message. The columns from SYMBOL through TYPE get one slot per qualifying symbol. BROKER,
     * CURRENCY, LIMIT_PX, ORDER_ID, STRATEGY, ACCOUNT and TRADER_ID only get entries for orders
     * that supply a value.
     */
    private static String createPostTradeAnalyticsRequest(Container parent, Map<SymbolData, OEMessage> messageMap, String portfolioName) {
        String result = null;

        StringBuilder builder = new StringBuilder("posttrade").append(DELIMITER);
        StringBuilder symbols = new StringBuilder(SYMBOL_TAG);
        StringBuilder sides = new StringBuilder(SIDE_TAG);
        StringBuilder orderQtys = new StringBuilder(ORDER_QTY_TAG);
        StringBuilder execQtys = new StringBuilder(EXEC_QTY_TAG);
        StringBuilder avgPrices = new StringBuilder(AVG_PRICE_TAG);
        StringBuilder startDates = new StringBuilder(START_DATE_TAG);
        StringBuilder startTimes = new StringBuilder(START_TIME_TAG);
        StringBuilder endDates = new StringBuilder(END_DATE_TAG);
        StringBuilder endTimes = new StringBuilder(END_TIME_TAG);
        StringBuilder types = new StringBuilder(INSTRUMENT_TYPE_TAG);
        StringBuilder brokers = new StringBuilder(BROKER_TAG);
        StringBuilder currencies = new StringBuilder(CURRENCY_TAG);
        StringBuilder limitPrices = new StringBuilder(LIMIT_PRICE_TAG);
        StringBuilder orderIDs = new StringBuilder(ORDER_ID_TAG);
        StringBuilder strategies = new StringBuilder(STRATEGY_TAG);
        StringBuilder accounts = new StringBuilder(ACCOUNT_TAG);
        StringBuilder traderIDs = new StringBuilder(TRADER_ID_TAG);
        boolean isMixedPortfolio = false;

        builder.append(portfolioName != null ? portfolioName : UserData.getMasterUser().getUserID().toUpperCase() + " Basket").append(DELIMITER);
        for (SymbolData symbolData : messageMap.keySet()) {
            if (!(symbolData.getTSymInfo().isType(0) || symbolData.getTSymInfo().isType(1))) {
                continue;
            }
            OEMessage message = messageMap.get(symbolData);
            symbols.append(symbolData.getAlternateID("R")).append(DELIMITER);
            sides.append(message.findField(26).getDisplayString()).append(DELIMITER);
            // A position message takes ORDER_QTY from long field 24638 and EXEC_QTY from its
            // position. Other messages use getNumShares and long field 65284.
            if (message instanceof OEPositionMessage) {
                orderQtys.append(message.getLong(24638));
                execQtys.append(((OEPositionMessage) message).getPosition());
            } else {
                orderQtys.append(message.getNumShares());
                execQtys.append(message.getLong(65284));
            }
            orderQtys.append(DELIMITER);
            execQtys.append(DELIMITER);
            OEFieldPrice avgPriceField = message.getPrice(24601);
            // Orders without an average price add an empty slot, so AVG_PX keeps one slot per
            // symbol.
            if (avgPriceField != null) {
                avgPrices.append(avgPriceField.getDouble()).append(DELIMITER);
            } else {
                avgPrices.append(DELIMITER);
            }
            // The destination comes from string field 42. When field 29 is present, its value,
            // cast to int, is passed with the destination to getRealDestinationName, and the
            // returned name replaces the destination.
            String brokerDestination = message.getString(42);
            OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
            if (exchangeField != null) {
                int exchange = (int) exchangeField.getLongInteger();
                brokerDestination = OEServerConnectionImpl.getRealDestinationName(brokerDestination, exchange);
            }
            // Strategy name from string field 106. When an AlgoStrategy exists for this
            // destination and name, its parameters are loaded from the message and a non-empty
            // Urgency value is appended after a space, so "STRAT" with urgency "3" becomes "STRAT
            // 3".
            String brokerStrategy = message.getString(106);
            AlgoStrategy algoStategy = AlgoStrategyUtil.getAlgoStrategy(brokerDestination, brokerStrategy);
            if (algoStategy != null) {
                algoStategy.loadFrom(message, false);
                String urgency = getUrgency(algoStategy);
                if (urgency != null && !"".equals(urgency)) {
                    brokerStrategy = brokerStrategy + " " + urgency;
                }
            }
            // When the message has no string at 253, each of the four time columns receives an
            // empty slot for this order.
            appendTimeParameters(message, startDates, startTimes, endDates, endTimes);
            if (brokerDestination != null) {
                brokers.append(brokerDestination).append(DELIMITER);
            }
            String currencyStr = message.getCurrencySymbol();
            if (currencyStr != null) {
                currencies.append(currencyStr).append(DELIMITER);
            }
            // The order type is mapped to its name and tested by PriceCodes.isLimit. The price
            // object from field 61 is added through its string form.
            if (PriceCodes.isLimit(OEFieldOrderType.mapOrderTypeName(message.getOrderType()))) {
                limitPrices.append(message.getPrice(61)).append(DELIMITER);
            }
            String orderID = message.getString(17);
            if (orderID != null) {
                orderIDs.append(orderID).append(DELIMITER);
            }
            if (brokerStrategy != null) {
                strategies.append(brokerStrategy).append(DELIMITER);
            }
            // Only a positive account number is added.
            long acctNumber = message.getLongValue(60);
            if (acctNumber > 0L) {
                accounts.append(acctNumber).append(DELIMITER);
            }
            String traderID = message.getString(9);
            if (traderID != null) {
                traderIDs.append(traderID).append(DELIMITER);
            }
            types.append(symbolData.isFuture() ? FUTURE_STRING : EQUITY_STRING).append(DELIMITER);
        }
        // Same test as in the pre-trade builder: both markers after the "TYPE:" tag mean the
        // selection mixes instrument types.
        isMixedPortfolio = types.indexOf(EQUITY_STRING) > 0 && types.indexOf(FUTURE_STRING) > 0;
        if (isMixedPortfolio) {
            JOptionPane.showMessageDialog(parent, "Post-Trade Analytics for mixed portfolio is not allowed. \nPlease select Orders with the same Instrument Type.",
                    "J.P. Morgan Pre-Trade Analytics", JOptionPane.WARNING_MESSAGE);
            return "";
        }
        if (symbols.indexOf(DELIMITER) < 0) {
            return "";
        }
        // The mandatory columns go in a fixed order: symbols, sides, order quantities, executed
        // quantities, average prices, start dates and times, end dates and times, then types.
        builder.append(symbols.replace(symbols.lastIndexOf(DELIMITER), symbols.length(), ""));
        builder.append(";");
        builder.append(sides.replace(sides.lastIndexOf(DELIMITER), sides.length(), ""));
        builder.append(";");
        builder.append(orderQtys.replace(orderQtys.lastIndexOf(DELIMITER), orderQtys.length(), ""));
        builder.append(";");
        builder.append(execQtys.replace(execQtys.lastIndexOf(DELIMITER), execQtys.length(), ""));
        builder.append(";");
        builder.append(avgPrices.replace(avgPrices.lastIndexOf(DELIMITER), avgPrices.length(), ""));
        builder.append(";");
        builder.append(startDates.replace(startDates.lastIndexOf(DELIMITER), startDates.length(), ""));
        builder.append(";");
        builder.append(startTimes.replace(startTimes.lastIndexOf(DELIMITER), startTimes.length(), ""));
        builder.append(";");
        builder.append(endDates.replace(endDates.lastIndexOf(DELIMITER), endDates.length(), ""));
        builder.append(";");
        builder.append(endTimes.replace(endTimes.lastIndexOf(DELIMITER), endTimes.length(), ""));
        builder.append(";");
        builder.append(types.replace(types.lastIndexOf(DELIMITER), types.length(), ""));
        builder.append(";");
        // Optional columns are emitted only when at least one order added a value, which is
        // detected by a "|" after the tag. This also keeps replace() from receiving -1. Mandatory
        // columns above hold a slot for every symbol, and "" was returned when there is none.
        if (brokers.indexOf(DELIMITER) > -1) {
            builder.append(brokers.replace(brokers.lastIndexOf(DELIMITER), brokers.length(), "")).append(";");
        }
        if (currencies.indexOf(DELIMITER) > -1) {
            builder.append(currencies.replace(currencies.lastIndexOf(DELIMITER), currencies.length(), "")).append(";");
        }
        if (limitPrices.indexOf(DELIMITER) > -1) {
            builder.append(limitPrices.replace(limitPrices.lastIndexOf(DELIMITER), limitPrices.length(), "")).append(";");
        }
        if (orderIDs.indexOf(DELIMITER) > -1) {
            builder.append(orderIDs.replace(orderIDs.lastIndexOf(DELIMITER), orderIDs.length(), "")).append(";");
        }
        if (strategies.indexOf(DELIMITER) > -1) {
            builder.append(strategies.replace(strategies.lastIndexOf(DELIMITER), strategies.length(), "")).append(";");
        }
        if (accounts.indexOf(DELIMITER) > -1) {
            builder.append(accounts.replace(accounts.lastIndexOf(DELIMITER), accounts.length(), "")).append(";");
        }
        if (traderIDs.indexOf(DELIMITER) > -1) {
            builder.append(traderIDs.replace(traderIDs.lastIndexOf(DELIMITER), traderIDs.length(), "")).append(";");
        }
        result = builder.toString();
        return result;
    }

    /**
     * Returns the first non-null value whose display name equals "Urgency" ignoring case, or null
     * when there is none or the map is null or empty. Which entry counts as first follows the
     * map's iteration order.
     */
    private static String getUrgency(AlgoStrategy algoStategy) {
        String result = null;
        Map<String, String> displayNameValueMap = algoStategy.getDisplayNameValueMap(false, false, false);
        if (displayNameValueMap != null && displayNameValueMap.size() > 0) {
            for (Map.Entry<String, String> nameValue : displayNameValueMap.entrySet()) {
                if (nameValue != null) {
                    String parValue = nameValue.getValue();
                    if (parValue != null && "Urgency".equalsIgnoreCase(nameValue.getKey())) {
                        result = parValue;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parses the "Start Time" and "End Time" parameters into the date and time columns. With a
     * null or empty map, all four columns get an empty slot. With a non-empty map that has neither
     * key, nothing is appended.
     */
    private static void appendTimeParameters(AlgoStrategy algoStategy, StringBuilder startDateBuilder, StringBuilder startTimeBuilder, StringBuilder endDateBuilder,
            StringBuilder endTimeBuilder) {
        Map<String, String> displayNameValueMap = algoStategy.getDisplayNameValueMap(false, false, false);
        if (displayNameValueMap != null && displayNameValueMap.size() > 0) {
            for (Map.Entry<String, String> nameValue : displayNameValueMap.entrySet()) {
                if (nameValue != null) {
                    String parValue = nameValue.getValue();
                    if (parValue != null) {
                        if ("Start Time".equalsIgnoreCase(nameValue.getKey())) {
                            parseTimeParameter(parValue, startDateBuilder, startTimeBuilder);
                        } else if ("End Time".equalsIgnoreCase(nameValue.getKey())) {
                            parseTimeParameter(parValue, endDateBuilder, endTimeBuilder);
                        }
                    }
                }
            }
        } else {
            startDateBuilder.append(DELIMITER);
            startTimeBuilder.append(DELIMITER);
            endDateBuilder.append(DELIMITER);
            endTimeBuilder.append(DELIMITER);
        }
    }

    /**
     * String field 253 is the key for looking up analytics fields 5 (start) and 6 (end). Both must
     * be found; otherwise the four columns each get an empty slot, so the time columns keep one
     * slot per order.
     */
    private static void appendTimeParameters(OEMessage message, StringBuilder startDateBuilder, StringBuilder startTimeBuilder, StringBuilder endDateBuilder,
            StringBuilder endTimeBuilder) {
        String orderID = message.getString(253);
        AnalyticsField initField = null;
        AnalyticsField compField = null;
        if (orderID != null) {
            initField = AnalyticsFactory.getInstance().getFieldValue(orderID, 5);

            compField = AnalyticsFactory.getInstance().getFieldValue(orderID, 6);
        }
        if (initField != null && compField != null) {
            parseTimeParameter(initField, startDateBuilder, startTimeBuilder);
            parseTimeParameter(compField, endDateBuilder, endTimeBuilder);
        } else {
            startDateBuilder.append(DELIMITER);
            startTimeBuilder.append(DELIMITER);
            endDateBuilder.append(DELIMITER);
            endTimeBuilder.append(DELIMITER);
        }
    }

    /**
     * Expects "yyyyMMdd-HH:mm" and writes the date as MM/dd/yyyy and the time as HH.mm.ss, so
     * "14:30" becomes "14.30.00" with seconds always 00. On a ParseException, neither column is
     * appended to.
     */
    private static void parseTimeParameter(String parameterValue, StringBuilder dateBuilder, StringBuilder timeBuilder) {
        String parDate = null;
        String parTime = null;
        try {
            Date dt = new SimpleDateFormat("yyyyMMdd-HH:mm").parse(parameterValue);
            parDate = new SimpleDateFormat("MM/dd/yyyy").format(dt);
            parTime = new SimpleDateFormat("HH.mm.ss").format(dt);
            dateBuilder.append(parDate).append(DELIMITER);
            timeBuilder.append(parTime).append(DELIMITER);
        } catch (ParseException e) {
            StringOut.printException(e);
        }
    }

    /**
     * The field's string form is parsed with the Date(String) constructor, then written in the
     * same two formats as the string overload.
     */
    private static void parseTimeParameter(AnalyticsField anaField, StringBuilder dateBuilder, StringBuilder timeBuilder) {
        String parDate = null;
        String parTime = null;
        Date dt = new Date(anaField.toString());
        parDate = new SimpleDateFormat("MM/dd/yyyy").format(dt);
        parTime = new SimpleDateFormat("HH.mm.ss").format(dt);
        dateBuilder.append(parDate).append(DELIMITER);
        timeBuilder.append(parTime).append(DELIMITER);
    }

    /**
     * A null request is ignored, and nothing happens when the chosen template is not in the
     * working directory. The filled copy goes to the temp directory under the default template's
     * name, whichever template was read.
     */
    private static void sendAnalyticRequest(String analyticsRequest) {
        if ((analyticsRequest != null)) {
            File jpmFile = null;
            if (dns.contains(JPM_INTERNAL_DNS) || dns.contains(JPM_INTERNAL_DNS_2) || dns.contains(JPM_INTERNAL_DNS_3) || dns.contains(JPM_INTERNAL_DNS_4)) {
                jpmFile = new File(JPMS_ANALYTICS_TEMPLATE_INTERNAL);
            } else {
                jpmFile = new File(JPMS_ANALYTICS_TEMPLATE);
            }

            if ((jpmFile != null) && jpmFile.exists()) {
                File outFile = new File(HomeDirectoryUtil.findTempDirectory(), JPMS_ANALYTICS_TEMPLATE);
                // Try-with-resources closes both the reader and the writer. The explicit flush
                // puts the page on disk before the browser is asked to open it, which happens
                // while the writer is still open.
                try (BufferedReader in = new BufferedReader(new FileReader(jpmFile)); FileWriter outFileWriter = new FileWriter(outFile);) {
                    StringBuilder inBuilder = new StringBuilder();
                    String buffer;
                    // readLine drops line endings, so each line is rejoined with "\n" to keep the
                    // template's line structure.
                    while ((buffer = in.readLine()) != null) {
                        inBuilder.append(buffer).append(NEW_LINE);
                    }
                    // put the request into the template's TEXTAREA element
                    String fileContents = inBuilder.toString();
                    // Everything between the opening TEXTAREA tag and its closing tag is replaced,
                    // so "<TEXTAREA name=x>old</TEXTAREA>" becomes "<TEXTAREA
                    // name=x>pretrade|...</TEXTAREA>". The tag search is case-sensitive and uses
                    // the first TEXTAREA only.
                    int interimStart = fileContents.indexOf("<TEXTAREA");
                    // Finds the '>' that ends the opening tag, searching from the tag's start;
                    // adding interimStart turns the substring index back into a file index, and +1
                    // starts right after the '>'.
                    int replaceStart = fileContents.substring(interimStart).indexOf(">") + interimStart + 1;
                    // Searching from replaceStart finds the closing tag of this TEXTAREA, not an
                    // earlier one.
                    int replaceEnd = fileContents.indexOf("</TEXTAREA>", replaceStart);
                    StringBuilder outBuilder = new StringBuilder(fileContents.substring(0, replaceStart));
                    outBuilder.append(analyticsRequest);
                    outBuilder.append(fileContents.substring(replaceEnd));
                    outFileWriter.write(outBuilder.toString());
                    outFileWriter.flush();
                    SystemBrowser.open(outFile.toURI());
                } catch (UnsupportedOperationException | IOException e) {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * POSTs the JSON to the URL chosen by the UAT property, sending token as the Cookie header.
     * The body is written before the response code is read. The response code and body go to
     * standard output; an IOException is printed.
     */
    private static void sendJsonAnalyticsRequest(String json, String token) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(JPMS_ANALYTICS_LOGIN_URL).openConnection();
            conn.setRequestProperty("Cookie", token);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(json);
            wr.flush();
            wr.close();
            conn.connect();
            int code = conn.getResponseCode();
            System.out.println("Response code is " + code);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.print(line);
            }
            reader.close();
        } catch (IOException e1) {
            StringOut.printException(e1);
        }

    }

}
