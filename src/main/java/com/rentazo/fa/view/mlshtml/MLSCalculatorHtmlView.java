/*
 * Hosts an HTML strategy-price calculator for one multi-leg spread inside a modal dialog and
 * exchanges JSON messages with the page over the message bus. When the page first reports ready,
 * per-leg metadata is built and sent: symbols, side, ratio, tick size, display price base and
 * decimals, taken from the best available SymbolData. If every leg has prices, an initial strategy
 * bid or ask is computed with the injected calculator function and sent as well. Page requests are
 * checked, answered with values rounded to the spread's decimals, or applied to the owning dialog.
 * A listener registered on the spread forwards changed synthetic bid or ask values to the page on
 * the Swing event thread until dispose removes it.
 */
package com.rentazo.fa.view.mlshtml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ReadURLConfig;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.cfshtml.HtmlSizeAdaptor;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;

import java.awt.Dimension;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * HTML-based calculator view for Multi-Leg Spreads (MLS) strategy pricing.
 * <p>
 * Bidirectional message bus communication:
 * - Java to JS: calculator-init (leg metadata for calculation), send-strategy-ref,
 *   strategy-prices-update
 * - JS to Java: calculator-apply, calculator-close, calculate-strategy-ref, update-size
 * <p>
 * Lifecycle:
 * 1. Page ready -> calculator-init message sent with legCount, spreadSymbol, legs[]
 * 2. User selects price -> calculator-apply with strategyRef value
 * 3. Applied price is set on the dialog and the dialog is disposed
 */
public class MLSCalculatorHtmlView extends HtmlBaseView {
    private static final long serialVersionUID = 1L;

    /**
     * Application name passed to getDefaultViewURL when URL-config redirect is not allowed;
     * otherwise the "origin" config component is used instead.
     */
    private static final String APPLICATION_NAME = "network-manager";
    /**
     * Default URL parameters, kept whenever config redirect is off or the configured mls urlParams
     * entry is missing, empty or unreadable.
     */
    private static final String APPLICATION_URL_PARAMETER = "/api/v1/mls/calculator";

    /**
     * Appended after a slash to the configured urlParams, so a configured "/x/mls" yields
     * "/x/mls/calculator".
     */
    private static final String CALCULATOR_PATH = "calculator";

    // Message types
    private static final String MSG_CALCULATOR_APPLY = "calculator-apply";
    private static final String MSG_CALCULATOR_CLOSE = "calculator-close";
    private static final String MSG_CALCULATOR_INIT = "calculator-init";
    private static final String MSG_CALCULATE_STRATEGY_REF = "calculate-strategy-ref";
    /**
     * Used both for computed strategy values and, through sendError, for payloads holding only an
     * "error" key, so the page must tell the two apart by that key.
     */
    private static final String MSG_SEND_STRATEGY_REF = "send-strategy-ref";
    private static final String MSG_STRATEGY_PRICES_UPDATE = "strategy-prices-update";

    /**
     * Written twice in the init message: once at top level for the spread, and once inside each
     * leg map for that leg's own tick.
     */
    private static final String KEY_TICK_SIZE = "tickSize";
    private static final String KEY_STRATEGY_REF = "strategyRef";
    private static final String KEY_STRATEGY_BID = "strategyBid";
    private static final String KEY_STRATEGY_ASK = "strategyAsk";
    private static final String KEY_STRATEGY_DISPLAY_PRICE_BASE = "strategyDisplayPriceBase";
    private static final String KEY_STRATEGY_DECIMALS = "strategyDecimals";
    private static final String KEY_STRATEGY_TICK_SIZE = "strategyTickSize";
    private static final String KEY_HAS_STRATEGY_BID = "hasStrategyBid";
    private static final String KEY_HAS_STRATEGY_ASK = "hasStrategyAsk";
    /**
     * These raw-long keys and the scale multiplier are written only when a payload builder is
     * called with includeDiagnostics true; logStrategyMessage still copies them, as nulls when
     * absent.
     */
    private static final String KEY_STRATEGY_REF_RAW_LONG = "strategyRefRawLong";
    private static final String KEY_STRATEGY_BID_RAW_LONG = "strategyBidRawLong";
    private static final String KEY_STRATEGY_ASK_RAW_LONG = "strategyAskRawLong";
    private static final String KEY_STRATEGY_SCALE_MULTIPLIER = "strategyScaleMultiplier";

    private static final String ERROR_INVALID_JSON_PAYLOAD = "Invalid JSON payload";

    /**
     * Names the config file, component and tag that getViewURLParameter reads when URL-config
     * redirect is allowed.
     */
    private static final String CONFIG_FILE_NAME = "urlConfig";
    private static final String CONFIG_ORIGIN_COMPONENT = "origin";
    private static final String CONFIG_MLS_COMPONENT = "mls";
    private static final String CONFIG_URL_PARAMS_TAG = "urlParams";

    /**
     * Source of leg symbols, sides, ratios, decimals, tick increment and synthetic symbol data;
     * the price listener is registered on it for the view's lifetime.
     */
    private final MultiLegSpread spread;
    /**
     * Maps one price per leg, in leg order, to a single strategy value; it may be null, which
     * disables initial prices and makes calculate-strategy-ref answer with an error.
     */
    private final Function<BigDecimal[], BigDecimal> strategyRefCalculator;
    /**
     * Only forwarded to the page as "isBuy" in the init payload; per-leg price selection uses each
     * leg's own Side attribute instead.
     */
    private final boolean isBuy;
    /**
     * Indexed by leg number and checked first when resolving leg data; it may be null, shorter
     * than the leg count, or hold null entries, all of which fall through to other sources.
     */
    private final List<SymbolData> initialLegSymbolData;
    /**
     * Kept in a field so dispose can remove exactly the instance that was added to the spread.
     */
    private final SpreadPriceListener spreadPriceListener;

    /**
     * Shared mapper used only to serialize log records; message parsing and payload serialization
     * create their own mappers.
     */
    private final ObjectMapper strategyMessageLogMapper = new ObjectMapper();

    /**
     * Fields are assigned before super.initialize and before the listener is registered, so any
     * callback reaching this view already sees the spread, calculator and initial leg data.
     */
    public MLSCalculatorHtmlView(HtmlBaseFrame parent, MultiLegSpread spread, boolean isBuy,
                                 Function<BigDecimal[], BigDecimal> strategyRefCalculator,
                                 List<SymbolData> initialLegSymbolData) {
        super(parent);
        this.spread = spread;
        this.isBuy = isBuy;
        this.strategyRefCalculator = strategyRefCalculator;
        this.initialLegSymbolData = initialLegSymbolData;

        // All base-view features are switched off because the dialog shows only the calculator
        // page.
        HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
        supported.setDisableAll();
        super.setSupportedFeatures(supported);

        HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
        super.initialize(bconfig);

        // Routes the calculator's message types to the inner API so this view can parse incoming
        // requests and serialize outgoing payloads.
        MLSCalculatorCustomMessageBusAPI customMessageBusAPI = new MLSCalculatorCustomMessageBusAPI();
        messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);

        // Registered last; from here on, synthetic price changes on the spread are forwarded to
        // the page.
        this.spreadPriceListener = new SpreadPriceListener();
        spread.addListener(this.spreadPriceListener);
    }

    @Override
    public void dispose() {
        // Removes the listener before base cleanup so a disposed view no longer receives or
        // forwards spread price events.
        if (spreadPriceListener != null) {
            spread.removeListener(spreadPriceListener);
        }
        super.dispose();
    }

    @Override
    protected void initToolBar() {
        // No toolbar for modal calculator dialog
    }

    @Override
    public void setReady(boolean isReadyNow) {
        // Readiness is sampled before the base call so init is sent only on a false-to-true
        // transition; repeated true calls do not resend it.
        boolean wasReady = isReady();
        super.setReady(isReadyNow);
        if (!wasReady && isReadyNow) {
            // Page just loaded, send init data
            sendCalculatorInit();
        }
    }

    @Override
    public void handleGlobalSettingsChanged() {
        // Re-runs dialog sizing when global settings change; nothing happens when the view has no
        // owning dialog.
        MLSCalculatorDialog dialog = (MLSCalculatorDialog) ViewUtil.getJDialog(this);
        if (dialog != null) {
            dialog.reapplySizingForThemeChange();
        }
    }

    /**
     * Builds and sends calculator-init, then possibly strategy-prices-update, in that order so the
     * page has leg metadata before any prices arrive. Any exception is only logged, so a failure
     * can leave the page without init data.
     */
    private void sendCalculatorInit() {
        try {
            Map<String, Object> payload = new HashMap<>();

            // spread information
            payload.put("legCount", spread.getLegCount());
            payload.put("isBuy", isBuy);
            String spreadName = spread.getName();
            if (spreadName != null && !spreadName.isEmpty()) {
                payload.put("spreadSymbol", spreadName);
                // Only added when the spread has a non-empty name and a non-empty subscribed
                // string can be built from it.
                String spreadSubscribedSymbolString = buildSpreadSubscribedSymbolString(spreadName);
                if (spreadSubscribedSymbolString != null && !spreadSubscribedSymbolString.isEmpty()) {
                    payload.put("spreadSubscribedSymbolString", spreadSubscribedSymbolString);
                }
            }

            // strategy tick size
            BigDecimal tickIncrement = spread.getTickIncrement();
            // The spread-level tick falls back to 0.01 only when it is null; a zero or negative
            // tick is sent as is, unlike getStrategyMessageMeta, which also replaces those.
            payload.put(KEY_TICK_SIZE, tickIncrement != null ? tickIncrement.doubleValue() : 0.01);
            payload.put("decimals", spread.getDecimals());

            // strategy legs info
            List<Map<String, Object>> legs = new ArrayList<>(spread.getLegCount());
            // Slots stay null for legs without a positive price; the allBids and allAsks flags
            // record whether every slot got filled.
            BigDecimal[] bidPrices = new BigDecimal[spread.getLegCount()];
            BigDecimal[] askPrices = new BigDecimal[spread.getLegCount()];
            // Start true and are cleared by any leg lacking data or a positive price, so the
            // calculator only ever sees fully populated arrays.
            boolean allBids = true;
            boolean allAsks = true;
            for (int i = 0; i < spread.getLegCount(); i++) {
                Map<String, Object> leg = new HashMap<>();
                String symbol = spread.getSymbol(i);
                leg.put("symbol", symbol);
                leg.put("side", spread.getAttribute(i, "Side"));
                leg.put("ratio", spread.getLegRatio(i));

                // The spread's subscribe string wins; the SymbolData's own subscribed string is
                // used only when the spread gives null or blank.
                String subscribedSymbol = normalizeSymbolString(spread.getSymbolSubscribeString(i));
                // The raw subscribed symbol is passed so the portfolio lookup can still run when
                // no SymbolData is attached to the leg.
                SymbolData sd = resolveLegSymbolData(i, subscribedSymbol);
                if (subscribedSymbol == null && sd != null) {
                    subscribedSymbol = normalizeSymbolString(sd.getSubscribedSymbolString());
                }
                if (subscribedSymbol != null) {
                    leg.put("subscribedSymbolString", subscribedSymbol);
                }

                if (sd != null) {
                    // The leg tick depends on price level, so it is taken at a reference price
                    // that falls back from side quote to trade, to low, to 100.0.
                    double referencePrice = getLegTickReferencePrice(sd, spread.getAttribute(i, "Side"));
                    double legTickSize = sd.getTickIncrementForUISpinnersOnly(referencePrice);
                    leg.put(KEY_TICK_SIZE, legTickSize);

                    // Falls back from display base to server base to 1 when neither base is a
                    // known PriceBaseEnum value.
                    int displayPriceBase = getResolvedDisplayPriceBase(sd);
                    leg.put("displayPriceBase", displayPriceBase);

                    // Derive decimals from the resolved per-leg tick and display base.
                    int legDecimals;
                    // A positive tick drives decimals: getDecimalsForTickIncrement, clamped at
                    // zero, is overridden to 2 for a decimal price base with a tick of 0.01 or
                    // more, so a 0.25 tick on a decimal base yields 2 decimals.
                    if (legTickSize > 0.0) {
                        legDecimals = Math.max(0, MultiLegEntity.getDecimalsForTickIncrement(BigDecimal.valueOf(legTickSize)));
                        legDecimals = normalizeTicketLegDecimals(displayPriceBase, legTickSize, legDecimals);
                    } else {
                        // With no usable tick, decimals come from the maximum fraction digits of
                        // the resolved base, or of base 1 when the base is not known.
                        legDecimals = isKnownPriceBase(displayPriceBase)
                                ? NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase)
                                : NumberFormatUtil.getMaxNumFractionDigits(1);
                    }
                    leg.put("legDecimals", legDecimals);

                    // Falls back to the leg symbol when the SymbolData has no preferred string.
                    String preferredSymbol = sd.getPreferredSymbolString();
                    leg.put("preferredSymbolString", preferredSymbol != null && !preferredSymbol.isEmpty() ? preferredSymbol : symbol);
                    // For a BUY leg, b is read from attribute 35 and a from attribute 34; any
                    // other side swaps the two, so b and a follow the leg's direction.
                    boolean legBuy = "BUY".equalsIgnoreCase(String.valueOf(spread.getAttribute(i, "Side")));
                    double b = getNumericAttribute(sd, legBuy ? 35 : 34);
                    double a = getNumericAttribute(sd, legBuy ? 34 : 35);
                    // getNumericAttribute returns NaN when a value is missing, and NaN > 0.0 is
                    // false, so a missing price clears the flag just as a zero or negative one
                    // does.
                    if (b > 0.0) bidPrices[i] = BigDecimal.valueOf(b);
                    else allBids = false;
                    if (a > 0.0) askPrices[i] = BigDecimal.valueOf(a);
                    else allAsks = false;
                } else {
                    // A leg without SymbolData gets base 1, a 0.01 tick and base-1 decimals, and
                    // blocks both initial strategy prices.
                    allBids = false;
                    allAsks = false;
                    int displayPriceBase = 1;
                    leg.put("displayPriceBase", displayPriceBase);
                    leg.put(KEY_TICK_SIZE, 0.01);
                    leg.put("legDecimals", NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));
                    leg.put("preferredSymbolString", symbol);
                }
                legs.add(leg);
            }
            payload.put("legs", legs);

            spread.getSyntheticSymbolData();

            // Sent before the initial prices so the page can format them with the leg and spread
            // metadata.
            sendMessageToJavaScript(MSG_CALCULATOR_INIT, payload);

            if (strategyRefCalculator != null) {
                // The calculator is applied only to fully populated arrays; it may still return
                // null, and a null result simply omits that side.
                BigDecimal initialBid = allBids ? strategyRefCalculator.apply(bidPrices) : null;
                BigDecimal initialAsk = allAsks ? strategyRefCalculator.apply(askPrices) : null;
                boolean hasInitialBid = initialBid != null;
                boolean hasInitialAsk = initialAsk != null;
                // Nothing is sent when neither side produced a value, so the page keeps its empty
                // state until the listener reports prices.
                if (hasInitialBid || hasInitialAsk) {
                    StrategyMessageMeta meta = getStrategyMessageMeta();
                    Map<String, Object> initPrices = buildStrategyUpdatePayload(initialBid, initialAsk, hasInitialBid, hasInitialAsk, meta, false);
                    sendStrategyMessageToJavaScript(MSG_STRATEGY_PRICES_UPDATE, initPrices);
                }
            }
        } catch (Exception e) {
            // Swallows every failure here, including one thrown by the calculator, so page
            // readiness handling is never interrupted.
            debugPrintException("sendCalculatorInit failed", e);
        }
    }

    /**
     * Resolution order is the caller-supplied initial entry, then the spread's subscribed
     * SymbolData, then a portfolio lookup by subscribed symbol; null means none of the three
     * produced data.
     */
    private SymbolData resolveLegSymbolData(int legIndex, String subscribedSymbol) {
        if (initialLegSymbolData != null && legIndex >= 0 && legIndex < initialLegSymbolData.size()) {
            SymbolData initialSd = initialLegSymbolData.get(legIndex);
            if (initialSd != null) {
                return initialSd;
            }
        }

        SymbolData sd = spread.getSubscribedSymbolData(legIndex);
        if (sd != null) {
            return sd;
        }

        if (subscribedSymbol == null || subscribedSymbol.isEmpty()) {
            return null;
        }

        try {
            // Without a master user or a portfolio there is nothing to look up, so null is
            // returned rather than an exception raised.
            if (UserData.getMasterUser() == null || UserData.getMasterUser().getPortfolio() == null) {
                return null;
            }
            return UserData.getMasterUser().getPortfolio().getSymbol(new SymbologyInfo(subscribedSymbol));
        } catch (Exception ex) {
            // Lookup failures are logged with leg index and symbol and turned into null, so one
            // bad leg does not abort building the init payload.
            debugPrintException("resolveLegSymbolData failed for leg " + legIndex + ", symbol=" + subscribedSymbol, ex);
            return null;
        }
    }

    /**
     * Trims and maps blank to null, so " ABC " becomes "ABC" and "   " becomes null, letting
     * callers test only for null.
     */
    private String normalizeSymbolString(String symbolString) {
        if (symbolString == null) {
            return null;
        }
        String trimmed = symbolString.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Builds the spread's subscribed stream string from its name with id type "T" and the
     * synthetic symbology's exchange code, or "0" when that code is absent or blank.
     */
    private String buildSpreadSubscribedSymbolString(String spreadName) {
        if (spreadName == null || spreadName.trim().isEmpty()) {
            return null;
        }

        // When no symbology info is available yet, getSyntheticSymbolData is called and the info
        // read again; if it is still null, the exchange code falls back to "0".
        SymbologyInfo spreadSymbologyInfo = spread.getSyntheticSymbologyInfo();
        if (spreadSymbologyInfo == null) {
            spread.getSyntheticSymbolData();
            spreadSymbologyInfo = spread.getSyntheticSymbologyInfo();
        }

        SymbologyInfo subscribedStreamSymbology = new SymbologyInfo(spreadName);
        subscribedStreamSymbology.setIdType("T");
        String exchangeCode = spreadSymbologyInfo != null ? normalizeSymbolString(spreadSymbologyInfo.getExchangeCode()) : null;
        subscribedStreamSymbology.setExchangeCode(exchangeCode != null ? exchangeCode : "0");
        return normalizeSymbolString(subscribedStreamSymbology.getSubscribedString());
    }

    /**
     * Resolve the reference price used to derive a per-leg tick size:
     * side-aware quote, then trade price, then low price, then a fixed fallback.
     */
    private double getLegTickReferencePrice(SymbolData sd, Object legSide) {
        // Example: with both side quotes NaN, attribute 116 at 0, and a low of 42.5, the reference
        // price is 42.5; if the low is also NaN, it is 100.0.
        double sidePrice = getSideAwarePrice(sd, legSide);
        if (sidePrice > 0.0) {
            return sidePrice;
        }

        double tradePrice = getNumericAttribute(sd, 116);
        if (tradePrice > 0.0) {
            return tradePrice;
        }

        double lowPrice = sd.getLowDouble();
        if (!Double.isNaN(lowPrice) && lowPrice > 0.0) {
            return lowPrice;
        }

        // Fallback when no quote, trade or low price is available.
        return 100.0;
    }

    /**
     * A BUY leg prefers attribute 34 and falls back to 35; any other side, including null, prefers
     * 35 then 34. The fallback value is returned unchecked, so it may be NaN.
     */
    private double getSideAwarePrice(SymbolData sd, Object legSide) {
        boolean buySide = legSide != null && "BUY".equalsIgnoreCase(legSide.toString());
        int primaryAttr = buySide ? 34 : 35;
        int secondaryAttr = buySide ? 35 : 34;

        double primary = getNumericAttribute(sd, primaryAttr);
        if (primary > 0.0) {
            return primary;
        }
        return getNumericAttribute(sd, secondaryAttr);
    }

    /**
     * Returns NaN for a missing, non-numeric, NaN or infinite value, so callers can reject absent
     * prices with a simple > 0.0 test.
     */
    private double getNumericAttribute(SymbolData sd, int attributeId) {
        SymbolAttributeData attr = sd.getAttribute(attributeId);
        if (attr != null && attr.getValue() instanceof Number) {
            Object rawValue = attr.getValue();
            double value;
            // Integral values are scaled from the server price base to the display price base by
            // NumberFormatUtil; floating values are taken as already in display units.
            if (rawValue instanceof Byte || rawValue instanceof Short || rawValue instanceof Integer || rawValue instanceof Long) {
                value = NumberFormatUtil.getDoubleValue(((Number) rawValue).longValue(), sd.getServerPriceBase(), sd.getDisplayPriceBase());
            } else {
                value = ((Number) rawValue).doubleValue();
            }
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                return value;
            }
        }
        return Double.NaN;
    }

    /**
     * A null SymbolData, or one whose display and server bases are both unknown to PriceBaseEnum,
     * resolves to base 1.
     */
    private int getResolvedDisplayPriceBase(SymbolData sd) {
        if (sd == null) {
            return 1;
        }
        int displayPriceBase = sd.getDisplayPriceBase();
        if (isKnownPriceBase(displayPriceBase)) {
            return displayPriceBase;
        }
        int serverPriceBase = sd.getServerPriceBase();
        if (isKnownPriceBase(serverPriceBase)) {
            return serverPriceBase;
        }
        return 1;
    }

    /**
     * A base counts as known only when PriceBaseEnum.lookup finds it; the resolvers use this to
     * reject unexpected base values.
     */
    private boolean isKnownPriceBase(int priceBase) {
        return NumberFormatUtil.PriceBaseEnum.lookup(priceBase) != null;
    }

    /**
     * Only adjusts decimals for positive ticks; a zero or negative tick leaves the caller's value
     * unchanged.
     */
    private int normalizeTicketLegDecimals(int displayPriceBase, double legTickSize, int legDecimals) {
        if (legTickSize <= 0.0) {
            return legDecimals;
        }

        // Example: a 0.05 tick on a decimal base gives 2 decimals whatever the tick-derived count
        // was; a 0.005 tick keeps the derived count.
        if (NumberFormatUtil.isDecimal(displayPriceBase) && legTickSize >= 0.01) {
            return 2;
        }

        return legDecimals;
    }

    @Override
    public String getViewURL() {
        // The application name switches to the config origin component whenever URL-config
        // redirect is allowed, independently of whether the config read later succeeds.
        boolean useUrlConfig = HtmlUrlGenerator.allowUrlConfigRedirect();
        String appName = useUrlConfig ? CONFIG_ORIGIN_COMPONENT : APPLICATION_NAME;
        String appParams = getViewURLParameter();
        return super.getDefaultViewURL(appName, appParams);
    }

    /**
     * Reads the calculator path from the urlConfig file when redirect is allowed, adding a
     * trailing slash only when missing, so "/a/mls" and "/a/mls/" both become "/a/mls/calculator".
     */
    @Override
    public String getViewURLParameter() {
        boolean useUrlConfig = HtmlUrlGenerator.allowUrlConfigRedirect();
        String urlParams = APPLICATION_URL_PARAMETER;
        if (useUrlConfig) {
            try {
                ReadURLConfig urlConfig = new ReadURLConfig(CONFIG_FILE_NAME);
                String configUrlParams = urlConfig.getURL(CONFIG_MLS_COMPONENT, CONFIG_URL_PARAMS_TAG);
                if (configUrlParams != null && !configUrlParams.isEmpty()) {
                    String base = configUrlParams.endsWith("/") ? configUrlParams : configUrlParams + "/";
                    urlParams = base + CALCULATOR_PATH;
                }
            } catch (Exception ex) {
                // Config read errors are logged and the default parameters are kept.
                debugPrintException("getViewURLParameter error", ex);
            }
        }
        return urlParams;
    }

    @Override
    public void setState(String state) {
        // No state to restore for calculator dialog
    }

    @Override
    public String getState() {
        return null;
    }

    @Override
    public void loadLayout(String layoutKey, SettingsData settings) {
        // No layout persistence for calculator dialog
    }

    @Override
    public void loadLayoutNow(String layout_file, SettingsData settings) {
        // No layout persistence for calculator dialog
    }

    @Override
    protected void finishLoadLayout() {
        // No layout persistence for calculator dialog
    }

    @Override
    public void saveLayout(String layoutKey, SettingsData settings) {
        // No layout persistence for calculator dialog
    }

    /**
     * Disposes the enclosing window if one exists; a view not yet placed in a window is left as
     * is.
     */
    private void closeDialog() {
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * Errors reuse the send-strategy-ref message type with a single "error" key, so they skip the
     * strategy logging path.
     */
    private void sendError(String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("error", message);
        sendMessageToJavaScript(MSG_SEND_STRATEGY_REF, error);
    }

    /**
     * Immutable formatting settings shared by strategy payloads: price base, decimal places and
     * tick size.
     */
    static final class StrategyMessageMeta {
        final int displayPriceBase;
        final int decimals;
        final BigDecimal tickSize;

        StrategyMessageMeta(int displayPriceBase, int decimals, BigDecimal tickSize) {
            this.displayPriceBase = displayPriceBase;
            // Negative decimals are clamped to 0, so later setScale and pow calls always get a
            // non-negative scale.
            this.decimals = Math.max(0, decimals);
            // Stored as an absolute value, with null becoming zero, so toPlainString on it never
            // fails.
            this.tickSize = tickSize != null ? tickSize.abs() : BigDecimal.ZERO;
        }
    }

    /**
     * Read fresh for each message, so decimals or tick changes on the spread show in the next
     * payload; the tick falls back to 0.01 when null, zero or negative.
     */
    private StrategyMessageMeta getStrategyMessageMeta() {
        SymbolData synthetic = spread.getSyntheticSymbolData();
        int displayPriceBase = getResolvedDisplayPriceBase(synthetic);
        int decimals = spread.getDecimals();
        BigDecimal tickSize = spread.getTickIncrement();
        if (tickSize == null || tickSize.compareTo(BigDecimal.ZERO) <= 0) {
            tickSize = BigDecimal.valueOf(0.01);
        }
        return new StrategyMessageMeta(displayPriceBase, decimals, tickSize);
    }

    /**
     * Rounds half-up to the clamped decimals; for example 1.235 at 2 decimals becomes 1.24, and
     * -1.5 at 0 decimals becomes -2.
     */
    static BigDecimal normalizeStrategyValue(BigDecimal value, int decimals) {
        if (value == null) {
            return null;
        }
        int normalizedDecimals = Math.max(0, decimals);
        return value.setScale(normalizedDecimals, RoundingMode.HALF_UP);
    }

    static String toDisplayString(BigDecimal value, int decimals) {
        BigDecimal normalized = normalizeStrategyValue(value, decimals);
        return normalized != null ? normalized.toPlainString() : null;
    }

    /**
     * Gives the unscaled integer of the rounded value, so 1.24 at 2 decimals yields 124; null is
     * returned for null input or when the result does not fit in a long.
     */
    static Long toRawLong(BigDecimal value, int decimals) {
        BigDecimal normalized = normalizeStrategyValue(value, decimals);
        if (normalized == null) {
            return null;
        }
        BigInteger unscaled = normalized.unscaledValue();
        try {
            return unscaled.longValueExact();
        } catch (ArithmeticException ex) {
            return null;
        }
    }

    /**
     * Returns 10 to the clamped decimals as a plain string, so 2 gives "100" and -1 gives "1".
     */
    static String toScaleMultiplierString(int decimals) {
        int normalizedDecimals = Math.max(0, decimals);
        return BigDecimal.TEN.pow(normalizedDecimals).toPlainString();
    }

    /**
     * Always carries base, decimals, tick and the rounded display string of the reference value;
     * the display string is null when strategyRef is null.
     */
    static Map<String, Object> buildStrategyRefPayload(BigDecimal strategyRef, StrategyMessageMeta meta, boolean includeDiagnostics) {
        Map<String, Object> payload = new HashMap<>();
        payload.put(KEY_STRATEGY_DISPLAY_PRICE_BASE, meta.displayPriceBase);
        payload.put(KEY_STRATEGY_DECIMALS, meta.decimals);
        payload.put(KEY_STRATEGY_TICK_SIZE, meta.tickSize.toPlainString());
        payload.put(KEY_STRATEGY_REF, toDisplayString(strategyRef, meta.decimals));
        // The calls in this class pass false, so raw-long and multiplier keys appear only when
        // some other caller asks for diagnostics.
        if (includeDiagnostics) {
            payload.put(KEY_STRATEGY_SCALE_MULTIPLIER, toScaleMultiplierString(meta.decimals));
            Long refRawLong = toRawLong(strategyRef, meta.decimals);
            if (refRawLong != null) {
                payload.put(KEY_STRATEGY_REF_RAW_LONG, refRawLong);
            }
        }
        return payload;
    }

    /**
     * The has flags are recomputed from the display strings, so passing hasStrategyBid true with a
     * null bid still reports no bid and omits the value.
     */
    static Map<String, Object> buildStrategyUpdatePayload(BigDecimal strategyBid, BigDecimal strategyAsk,
                                                          boolean hasStrategyBid, boolean hasStrategyAsk,
                                                          StrategyMessageMeta meta, boolean includeDiagnostics) {
        String bidValue = hasStrategyBid ? toDisplayString(strategyBid, meta.decimals) : null;
        String askValue = hasStrategyAsk ? toDisplayString(strategyAsk, meta.decimals) : null;
        boolean effectiveHasBid = bidValue != null;
        boolean effectiveHasAsk = askValue != null;

        Map<String, Object> payload = new HashMap<>();
        payload.put(KEY_STRATEGY_DISPLAY_PRICE_BASE, meta.displayPriceBase);
        payload.put(KEY_STRATEGY_DECIMALS, meta.decimals);
        payload.put(KEY_STRATEGY_TICK_SIZE, meta.tickSize.toPlainString());
        payload.put(KEY_HAS_STRATEGY_BID, effectiveHasBid);
        payload.put(KEY_HAS_STRATEGY_ASK, effectiveHasAsk);

        // Each side's value key is present only when that side is effectively present, so the page
        // must check the has flags before reading values.
        if (effectiveHasBid) {
            payload.put(KEY_STRATEGY_BID, bidValue);
            if (includeDiagnostics) {
                Long bidRawLong = toRawLong(strategyBid, meta.decimals);
                if (bidRawLong != null) {
                    payload.put(KEY_STRATEGY_BID_RAW_LONG, bidRawLong);
                }
            }
        }

        if (effectiveHasAsk) {
            payload.put(KEY_STRATEGY_ASK, askValue);
            if (includeDiagnostics) {
                Long askRawLong = toRawLong(strategyAsk, meta.decimals);
                if (askRawLong != null) {
                    payload.put(KEY_STRATEGY_ASK_RAW_LONG, askRawLong);
                }
            }
        }

        // The multiplier is added once for the whole payload, independent of whether either side
        // is present.
        if (includeDiagnostics) {
            payload.put(KEY_STRATEGY_SCALE_MULTIPLIER, toScaleMultiplierString(meta.decimals));
        }

        return payload;
    }

    /**
     * Logs before sending; a logging failure is caught inside logStrategyMessage, so the message
     * is still delivered.
     */
    private void sendStrategyMessageToJavaScript(String messageType, Map<String, Object> payload) {
        logStrategyMessage(messageType, payload);
        sendMessageToJavaScript(messageType, payload);
    }

    /**
     * Copies a fixed key set into a separate map so the log line has a stable shape; keys missing
     * from the payload are written as null.
     */
    private void logStrategyMessage(String messageType, Map<String, Object> payload) {
        try {
            Map<String, Object> logRecord = new HashMap<>();
            logRecord.put("messageType", messageType);
            logRecord.put(KEY_STRATEGY_DISPLAY_PRICE_BASE, payload.get(KEY_STRATEGY_DISPLAY_PRICE_BASE));
            logRecord.put(KEY_STRATEGY_DECIMALS, payload.get(KEY_STRATEGY_DECIMALS));
            logRecord.put(KEY_STRATEGY_TICK_SIZE, payload.get(KEY_STRATEGY_TICK_SIZE));
            logRecord.put(KEY_HAS_STRATEGY_BID, payload.get(KEY_HAS_STRATEGY_BID));
            logRecord.put(KEY_HAS_STRATEGY_ASK, payload.get(KEY_HAS_STRATEGY_ASK));
            logRecord.put(KEY_STRATEGY_REF, payload.get(KEY_STRATEGY_REF));
            logRecord.put(KEY_STRATEGY_BID, payload.get(KEY_STRATEGY_BID));
            logRecord.put(KEY_STRATEGY_ASK, payload.get(KEY_STRATEGY_ASK));
            logRecord.put(KEY_STRATEGY_REF_RAW_LONG, payload.get(KEY_STRATEGY_REF_RAW_LONG));
            logRecord.put(KEY_STRATEGY_BID_RAW_LONG, payload.get(KEY_STRATEGY_BID_RAW_LONG));
            logRecord.put(KEY_STRATEGY_ASK_RAW_LONG, payload.get(KEY_STRATEGY_ASK_RAW_LONG));
            logRecord.put(KEY_STRATEGY_SCALE_MULTIPLIER, payload.get(KEY_STRATEGY_SCALE_MULTIPLIER));
            debugPrint("strategy-message=" + strategyMessageLogMapper.writeValueAsString(logRecord));
        } catch (Exception ex) {
            debugPrintException("Failed to log strategy message", ex);
        }
    }

    // ========== CUSTOM MESSAGE BUS API ==========

    private class MLSCalculatorCustomMessageBusAPI implements HtmlMessageBusAPI {
        private HtmlMessageBusConnection connection;

        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection) {
            this.connection = connection;
        }

        /**
         * Must stay in step with mapSendPayloadToJsonString; both accept the same three outgoing
         * types, compared case-insensitively.
         */
        @Override
        public boolean supportsSendMessageType(String messageType) {
            return MSG_CALCULATOR_INIT.equalsIgnoreCase(messageType)
                    || MSG_SEND_STRATEGY_REF.equalsIgnoreCase(messageType)
                    || MSG_STRATEGY_PRICES_UPDATE.equalsIgnoreCase(messageType);
        }

        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload) {
            if (MSG_CALCULATOR_INIT.equalsIgnoreCase(messageType)
                    || MSG_SEND_STRATEGY_REF.equalsIgnoreCase(messageType)
                    || MSG_STRATEGY_PRICES_UPDATE.equalsIgnoreCase(messageType)) {
                // A String payload is treated as the body of a JSON object and wrapped in braces;
                // any other object is serialized by Jackson.
                if (payload instanceof String) {
                    return "{" + (String) payload + "}";
                }
                return objectMapperToJsonString(payload);
            }
            return null;
        }

        /**
         * Incoming types handled by handleReadMessage; update-size is matched by literal rather
         * than by a constant.
         */
        @Override
        public boolean supportsReadMessageType(String messageType) {
            return MSG_CALCULATOR_APPLY.equalsIgnoreCase(messageType)
                    || MSG_CALCULATOR_CLOSE.equalsIgnoreCase(messageType)
                    || MSG_CALCULATE_STRATEGY_REF.equalsIgnoreCase(messageType)
                    || "update-size".equalsIgnoreCase(messageType);
        }

        /**
         * Validation problems are answered with an error and return true; for apply and
         * calculate-strategy-ref, JSON parse or unexpected errors return false, while update-size
         * always returns true. Unknown types return false.
         */
        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
            if (MSG_CALCULATOR_APPLY.equalsIgnoreCase(messageObject.type)) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The payload is parsed into a generic map, so numbers arrive as Jackson's
                    // default boxed types and strings stay strings.
                    Map<String, Object> data = mapper.readValue(messageObject.payloadAsString, Map.class);
                    if (data == null || !data.containsKey(KEY_STRATEGY_REF)) {
                        sendError("Invalid calculator-apply payload: missing strategyRef");
                        return true; // Recovered - message handled
                    }
                    // Extract strategy ref value from its string form
                    Object priceObj = data.get(KEY_STRATEGY_REF);
                    // A present key with a null value is rejected separately from a missing key,
                    // so the page gets a precise error.
                    if (priceObj == null) {
                        sendError("Invalid calculator-apply payload: strategyRef is null");
                        return true;
                    }
                    BigDecimal price;
                    try {
                        // Parsing via toString accepts both a JSON number and a numeric string, so
                        // 12.5 and "12.5" both give 12.5; no rounding to the spread's decimals
                        // happens here.
                        String priceString = priceObj.toString();
                        price = new BigDecimal(priceString);
                    } catch (NumberFormatException nfe) {
                        sendError("Invalid calculator-apply payload: strategyRef is not a valid number");
                        return true;
                    }
                    MLSCalculatorDialog dialog = (MLSCalculatorDialog) ViewUtil.getJDialog(MLSCalculatorHtmlView.this);
                    if (dialog != null) {
                        // The price is stored on the dialog at once, while disposal is deferred to
                        // the event thread so the current message handling finishes first.
                        dialog.setAppliedPrice(price);
                        SwingUtilities.invokeLater(dialog::dispose);
                    } else {
                        debugPrint("calculator-apply: dialog is null, ignoring apply");
                    }
                    return true; // Message handled successfully
                } catch (JsonProcessingException jpe) {
                    debugPrintException("calculator-apply: JSON parse error", jpe);
                    sendError(ERROR_INVALID_JSON_PAYLOAD);
                    // Parse errors still send an error to the page, but returning false reports
                    // the message as not handled.
                    return false;
                } catch (Exception e) {
                    debugPrintException("calculator-apply: unexpected error", e);
                    sendError("Unable to apply strategy price");
                    return false;
                }
            }
            // Closes the enclosing window without storing a price.
            if (MSG_CALCULATOR_CLOSE.equalsIgnoreCase(messageObject.type)) {
                closeDialog();
                return true; // Message handled successfully
            }
            if (MSG_CALCULATE_STRATEGY_REF.equalsIgnoreCase(messageObject.type)) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> data = mapper.readValue(messageObject.payloadAsString, Map.class);
                    // Expects an object with a refPrices array holding one number per leg, in leg
                    // order.
                    if (data == null || !data.containsKey("refPrices")) {
                        sendError("Invalid calculate-strategy-ref payload: missing refPrices");
                        return true; // Recovered
                    }

                    List<Number> priceList = (List<Number>) data.get("refPrices");
                    if (priceList == null) {
                        sendError("Invalid calculate-strategy-ref payload: refPrices is null");
                        return true;
                    }

                    // Expect exactly one price per leg
                    if (priceList.size() != spread.getLegCount()) {
                        sendError("Invalid calculate-strategy-ref payload: expected " + spread.getLegCount() + " prices, got " + priceList.size());
                        return true;
                    }

                    // Each element is rebuilt from its string form, so a JSON 2 becomes BigDecimal
                    // 2 and 1.25 becomes 1.25; an element that is not a Number fails its cast and
                    // is handled by the generic catch below.
                    BigDecimal[] refPrices = new BigDecimal[priceList.size()];
                    for (int i = 0; i < priceList.size(); i++) {
                        Number num = priceList.get(i);
                        if (num == null) {
                            sendError("Invalid calculate-strategy-ref payload: price at index " + i + " is null");
                            return true;
                        }
                        try {
                            refPrices[i] = new BigDecimal(num.toString());
                        } catch (NumberFormatException nfe) {
                            sendError("Invalid calculate-strategy-ref payload: price at index " + i + " (" + num + ") is not a valid number");
                            return true;
                        }
                    }

                    // Checked only after payload validation, so malformed requests report their
                    // own error even when no calculator is set.
                    if (strategyRefCalculator == null) {
                        sendError("Calculator not configured");
                        return true;
                    }

                    // Call the generic solver
                    BigDecimal strategyRef = strategyRefCalculator.apply(refPrices);

                    // A non-null result is rounded to the spread's decimals in the reply; a null
                    // result becomes an error message rather than an empty value.
                    if (strategyRef != null) {
                        StrategyMessageMeta meta = getStrategyMessageMeta();
                        Map<String, Object> result = buildStrategyRefPayload(strategyRef, meta, false);
                        sendStrategyMessageToJavaScript(MSG_SEND_STRATEGY_REF, result);
                        return true; // Success
                    } else {
                        sendError("Unable to calculate strategy ref");
                        return true; // Success (calculated, but returned null)
                    }
                } catch (JsonProcessingException jpe) {
                    debugPrintException("calculate-strategy-ref: JSON parse error", jpe);
                    sendError(ERROR_INVALID_JSON_PAYLOAD);
                    return false;
                } catch (Exception e) {
                    debugPrintException("calculate-strategy-ref: unexpected error", e);
                    // The exception text is forwarded to the page in the error string.
                    sendError("Calculation error: " + e.getMessage());
                    return false;
                }
            }
            if ("update-size".equalsIgnoreCase(messageObject.type)) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> data = mapper.readValue(messageObject.payloadAsString, Map.class);
                    // Both width and height keys must be present; their values are validated after
                    // parsing.
                    if (data == null || !data.containsKey("width") || !data.containsKey("height")) {
                        sendError("Invalid update-size payload: missing width or height");
                        return true; // Recovered - message handled
                    }

                    // Values that are neither numbers nor integer strings become -1 and then fail
                    // the bounds check, so such sizes are ignored rather than reported.
                    int reportedContentWidth = parseIntFromPayload(data.get("width"));
                    int reportedContentHeight = parseIntFromPayload(data.get("height"));

                    // Validate dimensions before deriving the outer contract.
                    if (reportedContentWidth < 50 || reportedContentWidth > 5000 ||
                        reportedContentHeight < 50 || reportedContentHeight > 5000) {
                        // Sizes outside 50 to 5000 on either axis, inclusive bounds, are only
                        // logged; no error is sent back to the page.
                        debugPrint("update-size: reported size (" + reportedContentWidth + " x " + reportedContentHeight + ") out of bounds, ignoring");
                        return true; // Message handled, just ignored
                    }

                    // The page's content size is converted to HD-scaled outer dimensions before
                    // being handed to the dialog.
                    Dimension scaled = HtmlSizeAdaptor.deriveSizeForHD(new Dimension(reportedContentWidth, reportedContentHeight));

                    MLSCalculatorDialog dialog = (MLSCalculatorDialog) ViewUtil.getJDialog(MLSCalculatorHtmlView.this);
                    if (dialog != null) {
                        dialog.updateSizingContract(scaled.width, scaled.height);
                    } else {
                        debugPrint("update-size: dialog is null, ignoring size update");
                    }
                    return true; // Message handled successfully
                } catch (JsonProcessingException jpe) {
                    debugPrintException("update-size: JSON parse error", jpe);
                    sendError(ERROR_INVALID_JSON_PAYLOAD);
                    // Size updates are non-critical, so every failure path still reports the
                    // message as handled.
                    return true; // Recovered (non-critical message)
                } catch (NumberFormatException nfe) {
                    debugPrintException("update-size: invalid dimension format", nfe);
                    sendError("Invalid update-size dimensions");
                    return true; // Recovered
                } catch (Exception e) {
                    debugPrintException("update-size: unexpected error", e);
                    sendError("Unable to update calculator layout size");
                    return true; // Recovered
                }
            }
            return false;
        }

        /**
         * Safely parse integer from JSON payload value.
         * Handles numeric and string values; returns -1 otherwise.
         */
        private int parseIntFromPayload(Object value) {
            // Numbers are truncated by intValue, so 800.7 becomes 800; strings must parse as plain
            // integers, so "800" works but "800px" gives -1.
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt((String) value);
                } catch (NumberFormatException ignore) {
                    return -1;
                }
            }
            return -1;
        }

        private String objectMapperToJsonString(Object object) {
            // Returns an empty string for a null object or a serialization failure, never null.
            String jsonString = "";
            if (object != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    jsonString = mapper.writeValueAsString(object);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            return jsonString;
        }
    }

    /**
     * Listener for strategy price updates.
     * Monitors the synthetic strategy symbol and forwards price changes to JavaScript.
     */
    private class SpreadPriceListener implements NSymbolChangedListener {
        /**
         * Hold the last forwarded values; they are updated only when a side changes, and a null
         * reading never clears them.
         */
        private BigDecimal lastBid = null;
        private BigDecimal lastAsk = null;

        @Override
        public int getChangeTypeMask() {
            // 24 equals 0x18, the same bits symbolChanged tests, so the registered mask and the
            // runtime filter stay consistent.
            return 24;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event == null) return;

            int changeType = event.getType();
            // Events that set neither bit of 0x18 are dropped even if delivered.
            if ((changeType & 0x18) == 0) return;

            SymbolData syntheticSymbolData = event.getSymbolData();
            if (syntheticSymbolData == null) return;

            // Extract strategy bid/ask prices
            SymbolAttributeData bidAttr = syntheticSymbolData.getAttribute(35);
            // The bid is read from attribute 35 and the ask from attribute 34 of the synthetic
            // symbol data carried by the event.
            SymbolAttributeData askAttr = syntheticSymbolData.getAttribute(34);

            // Either value may be null when its attribute is missing, non-numeric or not finite; a
            // null side counts as unchanged.
            BigDecimal currentBid = getBigDecimalValue(syntheticSymbolData, bidAttr);
            BigDecimal currentAsk = getBigDecimalValue(syntheticSymbolData, askAttr);

            // Only send updates if the price has actually changed.
            boolean bidChanged = (currentBid != null) && (lastBid == null || currentBid.compareTo(lastBid) != 0);
            // compareTo ignores scale, so 10.5 and 10.50 count as equal and do not trigger an
            // update.
            boolean askChanged = (currentAsk != null) && (lastAsk == null || currentAsk.compareTo(lastAsk) != 0);

            if ((bidChanged || askChanged)) {
                if (bidChanged) {
                    // State is updated on the delivering thread before the send is queued, so an
                    // identical follow-up event is filtered even if the queued send has not run
                    // yet.
                    lastBid = currentBid;
                }
                if (askChanged) {
                    lastAsk = currentAsk;
                }

                // Send update on the EDT
                SwingUtilities.invokeLater(() -> {
                    try {
                        // Metadata is read when the queued task runs on the event thread, not when
                        // the event arrived.
                        StrategyMessageMeta meta = getStrategyMessageMeta();
                        // Only changed sides are flagged; for example, if the bid goes from 10.0
                        // to 10.5 while the ask stays 11.0, the payload reports hasStrategyAsk
                        // false and omits the ask.
                        Map<String, Object> payload = buildStrategyUpdatePayload(currentBid, currentAsk, bidChanged, askChanged, meta, false);

                        sendStrategyMessageToJavaScript(MSG_STRATEGY_PRICES_UPDATE, payload);
                    } catch (Exception e) {
                        debugPrintException("Error sending strategy prices update", e);
                    }
                });
            }
        }

        /**
         * Uses the same integral-versus-floating conversion as getNumericAttribute, but returns
         * null instead of NaN and logs any conversion exception.
         */
        private BigDecimal getBigDecimalValue(SymbolData symbolData, SymbolAttributeData attribute) {
            if (attribute == null || attribute.getValue() == null || !(attribute.getValue() instanceof Number)) {
                return null;
            }

            try {
                Object rawValue = attribute.getValue();
                double displayValue;
                if (rawValue instanceof Byte || rawValue instanceof Short || rawValue instanceof Integer || rawValue instanceof Long) {
                    displayValue = NumberFormatUtil.getDoubleValue(((Number) rawValue).longValue(), symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                } else {
                    displayValue = ((Number) rawValue).doubleValue();
                }
                if (Double.isNaN(displayValue) || Double.isInfinite(displayValue)) {
                    return null;
                }
                // BigDecimal.valueOf uses the double's shortest string form, so 10.1 becomes
                // exactly 10.1 rather than its binary expansion.
                return BigDecimal.valueOf(displayValue);
            } catch (Exception ex) {
                debugPrintException("Failed to parse spread price attribute", ex);
                return null;
            }
        }
    }
}
