/*
 * Reads and writes click-trading preferences in an OrderEntryDefaults property store, one key per
 * setting, for a chosen quote level, mouse button and product type. Every key is built as
 * CLICK_TRADING, then the click key, the product key, the setting name and finally the level
 * suffix. Callers fix the level (constructor or setLevelI/setLevelII), the button
 * (setLeftRightClick) and the product (setProductType) before reading or writing, because the
 * prefix and levelSuffix fields are the state every accessor shares. Column lookups route a column
 * name through ClickTradingColumns to the matching per-column getter. A static map pairs some
 * current keys with legacy spellings, which getters may prefer and setters keep in step, and
 * action buttons are stored as a group of keys that saveActionPrivate writes and loadActionPrivate
 * reads back.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class ClickTradingDefaults {
    /**
     * Fixed to true, so the also-load getters consult the legacy key first and every also-load
     * setter writes the legacy key as well as the new one; the branches taken when it is false are
     * never reached.
     */
    private static final boolean LOAD_AND_SAVE_OLD = true;
    /**
     * Stored by the setters in place of null or non-enabled input, and passed as the fallback by
     * the ticket getters, so a cleared setting is written as this value rather than removed.
     */
    private static final String EMPTY_STR = "";

    /**
     * Key segments that each end with a dot so they can be joined directly: CLICK_TRADING +
     * RIGHT_CLICK_KEY + STOCKS_KEY gives the prefix click.trading.right.stocks., to which a
     * setting name and level suffix are appended.
     */
    public static final String CLICK_TRADING = "click.trading.";
    public static final String LEVEL_I_SUFFIX = "";
    public static final String LEVEL_II_SUFFIX = ".ii";
    public static final String LEFT_CLICK_KEY = "left.";
    public static final String RIGHT_CLICK_KEY = "right.";
    public static final String STOCKS_KEY = "stocks.";
    public static final String FUTURES_KEY = "futures.";
    public static final String OPTIONS_KEY = "options.";
    public static final String MLS_KEY = "mls.";
    public static final String LME_KEY = "lmefutures.";

    /**
     * Setting names appended after the prefix; the combo entries hold the choice picked for each
     * quote column and are read back through getComboValueForColumn and getSideForColumn.
     */
    public static final String TICKET_COMBO = "ticket.combo";
    public static final String CUSTOM_TICKET_COMBO = "custom.ticket.combo";
    public static final String BID_COMBO = "bid.combo";
    public static final String BSIZE_COMBO = "bsize.combo";
    public static final String ASK_COMBO = "ask.combo";
    public static final String ASIZE_COMBO = "asize.combo";
    public static final String LAST_COMBO = "last.combo";
    public static final String LSIZE_COMBO = "lsize.combo";
    public static final String OTHER_BID_COMBO = "other.bid.combo";
    public static final String OTHER_ASK_COMBO = "other.ask.combo";

    /**
     * Flags that ask for the size to be loaded along with the price; the LSIZE text is matched
     * exactly by entries in newToOldKeysMap, so the two must stay spelled alike for the legacy
     * lookup to find them.
     */
    public static final String BID_ALSO_LOAD = "bid.also.load.check";
    public static final String BSIZE_ALSO_LOAD = "bsize.also.load.check";
    public static final String ASK_ALSO_LOAD = "ask.also.load.check";
    public static final String ASIZE_ALSO_LOAD = "asize.also.load.check";
    public static final String LAST_ALSO_LOAD = "last.also.load.check";
    public static final String LSIZE_ALSO_LOAD = "lsize.valso.load.check";
    public static final String OTHER_BID_ALSO_LOAD = "other.bid.also.load.check";
    public static final String OTHER_ASK_ALSO_LOAD = "other.ask.also.load.check";

    // backwards compatibility
    private static final String BID_ALSO_LOAD_OLD = "bsize.check";
    /**
     * Legacy setting names that isAlsoLoadSizeHandleOld falls back to, with the same prefix and
     * suffix, when newToOldKeysMap has no entry for the new key; each also-load setter writes them
     * too.
     */
    private static final String BSIZE_ALSO_LOAD_OLD = "bid.check";
    private static final String ASK_ALSO_LOAD_OLD = "asize.check";
    private static final String ASIZE_ALSO_LOAD_OLD = "ask.check";
    private static final String LAST_ALSO_LOAD_OLD = "lsize.check";
    private static final String LSIZE_ALSO_LOAD_OLD = "last.check";
    private static final String OTHER_BID_ALSO_LOAD_OLD = "other.bid.check";
    private static final String OTHER_ASK_ALSO_LOAD_OLD = "other.ask.check";
    // end backwards compatibility

    public static final String BID_USE_TOTALS_CHECK = "bid.use.totals.check";
    /**
     * Use-totals flags exist only for the bid and ask sides; there is none for last or lsize, so
     * isUseTotalsForColumn reports false for those columns.
     */
    public static final String BSIZE_USE_TOTALS_CHECK = "bsize.use.totals.check";
    public static final String OTHER_BID_USE_TOTALS_CHECK = "other.bid.use.totals.check";
    public static final String ASK_USE_TOTALS_CHECK = "ask.use.totals.check";
    public static final String ASIZE_USE_TOTALS_CHECK = "asize.use.totals.check";
    public static final String OTHER_ASK_USE_TOTALS_CHECK = "other.ask.use.totals.check";

    /**
     * Base names for action-button keys; the full key is also the root under which
     * saveActionPrivate stores colors, flags, action IDs and exchanges by appending fixed
     * suffixes.
     */
    public static final String BID_BUTTON = "bid.button";
    public static final String BSIZE_BUTTON = "bsize.button";
    public static final String ASK_BUTTON = "ask.button";
    public static final String ASIZE_BUTTON = "asize.button";
    public static final String LAST_BUTTON = "last.button";
    public static final String LSIZE_BUTTON = "lsize.button";
    public static final String OTHER_BID_BUTTON = "other.bid.button";
    public static final String OTHER_ASK_BUTTON = "other.ask.button";
    /**
     * Per-prefix checkbox settings; of these, only auto pin has legacy spellings in
     * newToOldKeysMap.
     */
    public static final String AUTO_PIN_CHECK = "auto.pin.check";
    public static final String OPEN_PAUSED_CHECK = "open.paused.check";
    public static final String CURSOR_OVER_BUY_SELL_CHECK = "cursor.over.buy.sell.check";
    public static final String ATTACHED_TICKET_CHECK = "attached.ticket.check";
    public static final String OPEN_MONTAGE_CHECK = "open.montage.check";
    public static final String OPEN_AS_TABS_CHECK = "open.as.tabs.check";

    /**
     * Backing store for every read and write; loadActionPrivate is the only accessor that checks
     * it for null, the others call it directly.
     */
    protected OrderEntryDefaults defaults;
    /**
     * Rebuilt by initPrefix from CLICK_TRADING, leftRightKey and productTypeKey whenever a click
     * or product setter runs; the level is kept apart in levelSuffix and applied at each key
     * build, so changing the level needs no rebuild.
     */
    protected String prefix = "";
    protected String levelSuffix = "";
    /**
     * Holds LEFT_CLICK_KEY, RIGHT_CLICK_KEY or its initial value; isLeftClick and isRightClick
     * compare against it, so both are false until a click is set.
     */
    private String leftRightKey = "";
    /**
     * One of the five product keys, or its initial value when no product has been set or
     * setProductType got a null symbol.
     */
    private String productTypeKey = "";
    /**
     * Stays null after the first two constructors until setProductType or a product setter runs;
     * afterwards it is the label for the current product key.
     */
    private String productTypeDisplayString;
    /**
     * Kept opposite to isLevelII by setLevelI and setLevelII, which are the only writers of either
     * flag.
     */
    private boolean isLevelI = true;
    private boolean isLevelII = false;

    /**
     * The prefix is not built here, so keys use the initial empty prefix until setLeftClick,
     * setRightClick, setLeftRightClick with button 1 or 3, or a product setter runs.
     */
    public ClickTradingDefaults(final OrderEntryDefaults defaults) {
        setDefaults(defaults);
        setLevelI();
    }

    /**
     * Any level other than Level.II, null included, selects level I; as with the one-argument
     * constructor, the prefix is left unbuilt.
     */
    public ClickTradingDefaults(final Level level, final OrderEntryDefaults defaults) {
        setDefaults(defaults);
        if (level == Level.II) {
            setLevelII();
        } else {
            setLevelI();
        }
    }

    /**
     * The only constructor that builds the display string and prefix at once; the keys are joined
     * as given, so they need the trailing dot the key constants carry, e.g. RIGHT_CLICK_KEY with
     * FUTURES_KEY gives click.trading.right.futures.
     */
    public ClickTradingDefaults(final Level level, final OrderEntryDefaults defaults, final String leftRightKey,
            final String productTypeKey) {
        setDefaults(defaults);
        this.leftRightKey = leftRightKey;
        this.productTypeKey = productTypeKey;
        if (level == Level.II) {
            setLevelII();
        } else {
            setLevelI();
        }
        initProductTypeDisplayString();
        initPrefix();
    }

    public void setDefaults(final OrderEntryDefaults defaults) {
        this.defaults = defaults;
    }

    public void setLevelI() {
        isLevelI = true;
        isLevelII = false;
        levelSuffix = LEVEL_I_SUFFIX;
    }

    public void setLevelII() {
        isLevelI = false;
        isLevelII = true;
        levelSuffix = LEVEL_II_SUFFIX;
    }

    public boolean isLevelI() {
        return isLevelI;
    }

    public boolean isLevelII() {
        return isLevelII;
    }

    /**
     * Only BUTTON1 and BUTTON3 are mapped; any other button, such as the middle one, keeps the
     * previous click key and prefix.
     */
    public void setLeftRightClick(final MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
            setLeftClick();
        } else if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
            setRightClick();
        }
    }

    /**
     * Rebuilds the prefix right away so the next lookup already uses the left-click settings.
     */
    public void setLeftClick() {
        leftRightKey = LEFT_CLICK_KEY;
        initPrefix();
    }

    public void setRightClick() {
        leftRightKey = RIGHT_CLICK_KEY;
        initPrefix();
    }

    /**
     * False until a click has been set, since leftRightKey starts with neither click key.
     */
    public boolean isLeftClick() {
        return LEFT_CLICK_KEY.equals(leftRightKey);
    }

    public boolean isRightClick() {
        return RIGHT_CLICK_KEY.equals(leftRightKey);
    }

    /**
     * Clears the product key and rebuilds the prefix first, so a null symbol leaves keys with only
     * the click segment after CLICK_TRADING. Otherwise the test order decides: a synthetic known
     * as a multi-leg spread or monitored pair beats option, option beats futures, and LME futures
     * or LME spreads are split from other futures-related symbols before the stocks fallback.
     */
    public void setProductType(final SymbolData sd) {
        productTypeKey = "";
        productTypeDisplayString = "";
        initPrefix();

        if (sd != null) {
            boolean mls = false;
            boolean pair = false;

            // The spread lookup comes first and the pair lookup runs only when no spread matched;
            // both use the display symbol string, and a synthetic found in neither is classified
            // by the later tests.
            if (sd.isSyntheticSymbol()) {
                final MultiLegSpread multiLegSpread = MultiLegSpreadMgr.getSpread(sd.getDisplaySymbolString());
                mls = multiLegSpread != null;
                if (!mls) {
                    final MonitoredPair mpair = MonitoredPairMgr.getPair(sd.getDisplaySymbolString());
                    pair = mpair != null;
                }
            }

            if (mls || pair) {
                setMLS();
            } else if (sd.isAnyOption()) {
                setOptions();
            } else {
                if (SymbolDataUtil.isFuturesRelated(sd)) {
                    // setLME may still store the symbol under futures when LME support is reported
                    // off.
                    if (SymbolDataUtil.isLMEFuture(sd) || SymbolDataUtil.isLMEFutureSpread(sd)) {
                        setLME();
                    } else {
                        setFutures();
                    }
                } else {
                    setStocks();
                }
            }
        }
    }

    /**
     * Each product setter refreshes the label and the prefix right after changing the key, so the
     * three stay in step.
     */
    public void setStocks() {
        productTypeKey = STOCKS_KEY;
        initProductTypeDisplayString();
        initPrefix();
    }

    public void setOptions() {
        productTypeKey = OPTIONS_KEY;
        initProductTypeDisplayString();
        initPrefix();
    }

    public void setFutures() {
        productTypeKey = FUTURES_KEY;
        initProductTypeDisplayString();
        initPrefix();
    }

    /**
     * When LMEMetalsUtil reports the feature unsupported, LME symbols use the futures keys and
     * isLME stays false.
     */
    public void setLME() {
        if (LMEMetalsUtil.isFeatureSupported()) {
            productTypeKey = LME_KEY;
            initProductTypeDisplayString();
            initPrefix();
        } else {
            setFutures();
        }
    }

    public void setMLS() {
        productTypeKey = MLS_KEY;
        initProductTypeDisplayString();
        initPrefix();
    }

    public boolean isStocks() {
        return STOCKS_KEY.equals(productTypeKey);
    }

    public boolean isOptions() {
        return OPTIONS_KEY.equals(productTypeKey);
    }

    public boolean isFutures() {
        return FUTURES_KEY.equals(productTypeKey);
    }

    public boolean isLME() {
        return LME_KEY.equals(productTypeKey);
    }

    public boolean isMLS() {
        return MLS_KEY.equals(productTypeKey);
    }

    /**
     * Maps the current product key to the matching label from ClickTradingPrefsView; with no
     * product key the label is empty.
     */
    private void initProductTypeDisplayString() {
        productTypeDisplayString = "";
        if (isStocks()) {
            productTypeDisplayString = ClickTradingPrefsView.STOCKS_STR;
        } else if (isOptions()) {
            productTypeDisplayString = ClickTradingPrefsView.OPTIONS_STR;
        } else if (isFutures()) {
            productTypeDisplayString = ClickTradingPrefsView.FUTURES_STR;
        } else if (isLME()) {
            productTypeDisplayString = ClickTradingPrefsView.LME_FUTURES_STR;
        } else if (isMLS()) {
            productTypeDisplayString = ClickTradingPrefsView.SYNTHETICS_STR;
        }
    }

    public String getProductTypeDisplayString() {
        return productTypeDisplayString;
    }

    /**
     * True only for stocks, futures and LME, so it is false for options, synthetics and when no
     * product type is set.
     */
    public boolean supportsActions() {
        return isStocks() || isFutures() || isLME();
    }

    private void initPrefix() {
        prefix = CLICK_TRADING + leftRightKey + productTypeKey;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLevelSuffix() {
        return levelSuffix;
    }

    /**
     * Passes EMPTY_STR as the fallback for a missing key; the ticket type is stored per prefix and
     * level, so each click side, product and level can pick its own.
     */
    public String getTicketType() {
        return defaults.getProperty(null, prefix + TICKET_COMBO + levelSuffix, EMPTY_STR);
    }

    /**
     * Only null is replaced by EMPTY_STR; unlike the combo setters, the disabled or configure
     * strings are stored as given.
     */
    public void setTicketType(String value) {
        value = (value == null) ? EMPTY_STR : value;
        defaults.setProperty(null, prefix + TICKET_COMBO + levelSuffix, value);
    }

    /**
     * Same key scheme and null handling as the ticket type, under the custom-ticket setting name.
     */
    public String getCustomTicketKey() {
        return defaults.getProperty(null, prefix + CUSTOM_TICKET_COMBO + levelSuffix, EMPTY_STR);
    }

    public void setCustomTicketKey(String value) {
        value = (value == null) ? EMPTY_STR : value;
        defaults.setProperty(null, prefix + CUSTOM_TICKET_COMBO + levelSuffix, value);
    }

    /**
     * Tests run in a fixed order and the first match wins; a column no test accepts gives null.
     * Every getter passes null as its fallback, so the result is null whenever the stored value is
     * missing, empty, or the disabled or configure string.
     */
    public String getComboValueForColumn(final String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return null;
        }
        String value = null;

        if (ClickTradingColumns.isBidColumn(columnName)) {
            value = getBidComboValue(null);
        } else if (ClickTradingColumns.isBSizeColumn(columnName)) {
            value = getBSizeComboValue(null);
        } else if (ClickTradingColumns.isBidOtherColumn(columnName)) {
            value = getBidOtherComboValue(null);
        } else if (ClickTradingColumns.isAskColumn(columnName)) {
            value = getAskComboValue(null);
        } else if (ClickTradingColumns.isASizeColumn(columnName)) {
            value = getASizeComboValue(null);
        } else if (ClickTradingColumns.isAskOtherColumn(columnName)) {
            value = getAskOtherComboValue(null);
        } else if (ClickTradingColumns.isLastColumn(columnName)) {
            value = getLastComboValue(null);
        } else if (ClickTradingColumns.isLSizeColumn(columnName)) {
            value = getLSizeComboValue(null);
        } else if (ClickTradingColumns.isPriceColumn(columnName)) {
            // for the price column, use the bid setting
            // if not enabled, then use the ask setting
            value = getBidComboValue(null);
            // Both bid and ask unset therefore gives null, which getSideForColumn turns into -1
            // and isTicketEnabledForColumn into false.
            if (value == null) {
                value = getAskComboValue(null);
            }
        }

        return value;
    }

    /**
     * adjustValue swaps any non-enabled stored value (missing, empty, the disabled or configure
     * string) for defaultValue; the other combo getters follow the same pattern with their own
     * setting names.
     */
    public String getBidComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + BID_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getBSizeComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + BSIZE_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getBidOtherComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + OTHER_BID_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getAskComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + ASK_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getASizeComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + ASIZE_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getAskOtherComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + OTHER_ASK_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getLastComboValue(final String defaultValue) {
        // note - the legacy uppercase 'Last' prop is checked as well as the lowercase 'last'
        // prop; when the legacy prop is present, its value is used
        final String newKey = prefix + LAST_COMBO + levelSuffix;
        // When the legacy key is present it wins even if its stored value is not enabled;
        // adjustValue then turns such a value into defaultValue rather than falling back to the
        // new key.
        String value = defaults.getProperty(null, newKey);

        // Only some full last-combo keys have a legacy spelling, e.g.
        // click.trading.left.futures.last.combo maps to LEFT_FUTURES_LAST_COMBO_73; for the rest
        // the lookup is null and only the new key is read.
        final String oldKey = getInconsistentOldKey(newKey);
        if (oldKey != null && defaults.containsKey(null, oldKey)) {
            value = defaults.getProperty(null, oldKey);
        }

        return adjustValue(value, defaultValue);
    }

    public String getLSizeComboValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + LSIZE_COMBO + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    /**
     * Non-enabled input, null included, is stored as EMPTY_STR, which every getter later treats as
     * unset.
     */
    public void setBidComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + BID_COMBO + levelSuffix, value);
    }

    public void setBSizeComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + BSIZE_COMBO + levelSuffix, value);
    }

    public void setBidOtherComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + OTHER_BID_COMBO + levelSuffix, value);
    }

    public void setAskComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + ASK_COMBO + levelSuffix, value);
    }

    public void setASizeComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + ASIZE_COMBO + levelSuffix, value);
    }

    public void setAskOtherComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + OTHER_ASK_COMBO + levelSuffix, value);
    }

    public void setLastComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        // note - the value is saved to the new prop and, if any, to the legacy prop
        final String key = prefix + LAST_COMBO + levelSuffix;

        // Writing the legacy key too matters because getLastComboValue prefers a present legacy
        // key; without it, a value just set could be hidden by an older legacy one.
        defaults.setProperty(null, key, value);
        final String oldKey = getInconsistentOldKey(key);
        if (oldKey != null) {
            defaults.setProperty(null, oldKey, value);
        }
    }

    public void setLSizeComboValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + LSIZE_COMBO + levelSuffix, value);
    }

    /**
     * Same column dispatch as getComboValueForColumn but without a price-column case, so the price
     * column yields null here and isActionEnabledForColumn treats it as disabled.
     */
    public String getActionForColumn(final String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return null;
        }
        String value = null;

        if (ClickTradingColumns.isBidColumn(columnName)) {
            value = getBidActionValue(null);
        } else if (ClickTradingColumns.isBSizeColumn(columnName)) {
            value = getBSizeActionValue(null);
        } else if (ClickTradingColumns.isBidOtherColumn(columnName)) {
            value = getBidOtherActionValue(null);
        } else if (ClickTradingColumns.isAskColumn(columnName)) {
            value = getAskActionValue(null);
        } else if (ClickTradingColumns.isASizeColumn(columnName)) {
            value = getASizeActionValue(null);
        } else if (ClickTradingColumns.isAskOtherColumn(columnName)) {
            value = getAskOtherActionValue(null);
        } else if (ClickTradingColumns.isLastColumn(columnName)) {
            value = getLastActionValue(null);
        } else if (ClickTradingColumns.isLSizeColumn(columnName)) {
            value = getLSizeActionValue(null);
        }

        return value;
    }

    /**
     * Returns the action-button name stored under the button key, or defaultValue when it is not
     * enabled; the other action getters differ only in setting name.
     */
    public String getBidActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + BID_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getBSizeActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + BSIZE_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getBidOtherActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + OTHER_BID_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getAskActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + ASK_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getASizeActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + ASIZE_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getAskOtherActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + OTHER_ASK_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public String getLastActionValue(final String defaultValue) {
        // note - the legacy uppercase 'Last' prop is checked as well as the lowercase 'last'
        // prop; when the legacy prop is present, its value is used
        final String key = prefix + LAST_BUTTON + levelSuffix;
        String value = defaults.getProperty(null, key);

        final String oldKey = getInconsistentOldKey(key);
        if (oldKey != null && defaults.containsKey(null, oldKey)) {
            value = defaults.getProperty(null, oldKey);
        }

        return adjustValue(value, defaultValue);
    }

    public String getLSizeActionValue(final String defaultValue) {
        final String value = defaults.getProperty(null, prefix + LSIZE_BUTTON + levelSuffix);
        return adjustValue(value, defaultValue);
    }

    public void setBidActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + BID_BUTTON + levelSuffix, value);
    }

    public void setBSizeActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + BSIZE_BUTTON + levelSuffix, value);
    }

    public void setBidOtherActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + OTHER_BID_BUTTON + levelSuffix, value);
    }

    public void setAskActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + ASK_BUTTON + levelSuffix, value);
    }

    public void setASizeActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + ASIZE_BUTTON + levelSuffix, value);
    }

    public void setAskOtherActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + OTHER_ASK_BUTTON + levelSuffix, value);
    }

    public void setLastActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        // note - the value is saved to the new prop and, if any, to the legacy prop
        final String key = prefix + LAST_BUTTON + levelSuffix;

        // Both the new key and, when mapped, the legacy key receive the same normalised value, so
        // getLastActionValue reads back what was set.
        defaults.setProperty(null, key, value);

        final String oldKey = getInconsistentOldKey(key);
        if (oldKey != null) {
            defaults.setProperty(null, oldKey, value); // keep the legacy prop in sync
        }
    }

    public void setLSizeActionValue(String value) {
        value = adjustValue(value, EMPTY_STR);
        defaults.setProperty(null, prefix + LSIZE_BUTTON + levelSuffix, value);
    }

    /**
     * Persists the whole button state, not just its name, under the bid button key; see
     * saveActionPrivate for the layout of the keys.
     */
    public void saveBidAction(final NActionButton button) {
        saveActionPrivate(button, prefix + BID_BUTTON + levelSuffix);
    }

    public void saveBSizeAction(final NActionButton button) {
        saveActionPrivate(button, prefix + BSIZE_BUTTON + levelSuffix);
    }

    public void saveAskAction(final NActionButton button) {
        saveActionPrivate(button, prefix + ASK_BUTTON + levelSuffix);
    }

    public void saveASizeAction(final NActionButton button) {
        saveActionPrivate(button, prefix + ASIZE_BUTTON + levelSuffix);
    }

    public void saveBidOtherAction(final NActionButton button) {
        saveActionPrivate(button, prefix + OTHER_BID_BUTTON + levelSuffix);
    }

    public void saveAskOtherAction(final NActionButton button) {
        saveActionPrivate(button, prefix + OTHER_ASK_BUTTON + levelSuffix);
    }

    /**
     * When a legacy spelling exists, the full button is saved a second time under it, so each copy
     * carries its own colors, flags, actions and exchanges.
     */
    public void saveLastAction(final NActionButton button) {
        final String key = prefix + LAST_BUTTON + levelSuffix;
        saveActionPrivate(button, key);

        final String oldActionKey = getInconsistentOldKey(key);
        if (oldActionKey != null) {
            saveActionPrivate(button, oldActionKey);
        }
    }

    public void saveLSizeAction(final NActionButton button) {
        saveActionPrivate(button, prefix + LSIZE_BUTTON + levelSuffix);
    }

    /**
     * A null button, a null or empty column, or a column that matches none of the tests leaves the
     * button untouched.
     */
    public void loadActionButtonForColumn(final NActionButton button, final String columnName) {
        if (button == null || columnName == null || columnName.isEmpty()) {
            return;
        }

        if (ClickTradingColumns.isBidColumn(columnName)) {
            loadBidAction(button);
        } else if (ClickTradingColumns.isBSizeColumn(columnName)) {
            loadBSizeAction(button);
        } else if (ClickTradingColumns.isAskColumn(columnName)) {
            loadAskAction(button);
        } else if (ClickTradingColumns.isASizeColumn(columnName)) {
            loadASizeAction(button);
        } else if (ClickTradingColumns.isBidOtherColumn(columnName)) {
            loadBidOtherAction(button);
        } else if (ClickTradingColumns.isAskOtherColumn(columnName)) {
            loadAskOtherAction(button);
        } else if (ClickTradingColumns.isLastColumn(columnName)) {
            loadLastAction(button);
        } else if (ClickTradingColumns.isLSizeColumn(columnName)) {
            loadLSizeAction(button);
        }
    }

    public void loadBidAction(final NActionButton button) {
        loadActionPrivate(button, prefix + BID_BUTTON + levelSuffix);
    }

    public void loadBSizeAction(final NActionButton button) {
        loadActionPrivate(button, prefix + BSIZE_BUTTON + levelSuffix);
    }

    public void loadAskAction(final NActionButton button) {
        loadActionPrivate(button, prefix + ASK_BUTTON + levelSuffix);
    }

    public void loadASizeAction(final NActionButton button) {
        loadActionPrivate(button, prefix + ASIZE_BUTTON + levelSuffix);
    }

    public void loadBidOtherAction(final NActionButton button) {
        loadActionPrivate(button, prefix + OTHER_BID_BUTTON + levelSuffix);
    }

    public void loadAskOtherAction(final NActionButton button) {
        loadActionPrivate(button, prefix + OTHER_ASK_BUTTON + levelSuffix);
    }

    /**
     * When a legacy key is mapped it is used on its own whether or not the store contains it,
     * unlike getLastActionValue, which reads the new key when the legacy one is absent.
     */
    public void loadLastAction(final NActionButton button) {
        final String key = prefix + LAST_BUTTON + levelSuffix;
        final String oldActionKey = getInconsistentOldKey(key);

        if (oldActionKey != null) {
            loadActionPrivate(button, oldActionKey);
        } else {
            loadActionPrivate(button, key);
        }
    }

    public void loadLSizeAction(final NActionButton button) {
        loadActionPrivate(button, prefix + LSIZE_BUTTON + levelSuffix);
    }

    /**
     * Restores a button from the keys saveActionPrivate writes under the same base key. A null key
     * or store is a no-op; a missing or non-enabled name shows the configure string and stops
     * there, leaving colors, flags and actions as they were.
     */
    public void loadActionPrivate(final NActionButton button, final String key) {
        if (key == null || defaults == null) {
            return;
        }

        // Text and tooltip are set before the configure check, so an unconfigured button still
        // shows the configure string.
        final String actionName = adjustValue(defaults.getProperty(null, key), ClickTradingPrefsView.CONFIGURE_STR);
        button.setText(actionName);
        button.setToolTipText(actionName);

        if (!ClickTradingPrefsView.CONFIGURE_STR.equalsIgnoreCase(actionName)) {
            // Missing flags fall back to false and missing colors to those of a freshly made
            // NColoredButton, so a name saved without styling gets the default button look.
            final boolean confirmRequired = defaults.getBooleanProperty(null, key + "ABConfirmRequired", false);
            button.setConfirmRequired(confirmRequired);
            final boolean levelingEnabled = defaults.getBooleanProperty(null, key + "ABLevelingEnabled", false);
            button.setLevelingEnabled(levelingEnabled);

            final NColoredButton defaultButton = new NColoredButton("");
            final int backgroundColor = defaults.getIntProperty(null, key + "ABBackgroundColor",
                    defaultButton.getBackground().getRGB());
            button.setBackground(new Color(backgroundColor));
            final int foregroundColor = defaults.getIntProperty(null, key + "ABForegroundColor",
                    defaultButton.getForeground().getRGB());
            button.setForeground(new Color(foregroundColor));
            //exchanges
            final List<String> buttonCurrentExchanges = button.getSecuritiesAndExchangesKeys();
            final List<String> exchanges = new ArrayList<String>();
            final int numberOfExchanges = defaults.getIntProperty(null, key + "ABNumExchanges", 0);
            if (numberOfExchanges > 0) {
                exchanges.clear();
                for (int i = 0; i < numberOfExchanges; i++) {
                    final String exchange = defaults.getProperty(null, key + "ABExchanges" + i);
                    exchanges.add(exchange);
                }
            } else {
                // add the button's exchanges
                exchanges.addAll(buttonCurrentExchanges);
            }
            final Map<String, String> exchangeActionMap = new HashMap<String, String>();
            //actions
            final List<String> actionList = new ArrayList<String>();
            // The master user's complete actions list resolves each stored ID to a plugin
            // description; an ID not found there leaves pluginID null for that slot.
            final NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
                    .getMasterUser());
            final int numberOfActions = defaults.getIntProperty(null, key + "ABNumActions", 0);
            // If stored actions outnumber stored exchanges, actions go into the list by position,
            // nulls included, e.g. three actions and no exchange count give three entries.
            // Otherwise action i is mapped to exchange i, and any index past the exchange list is
            // dropped.
            for (int i = 0; i < numberOfActions; i++) {
                String pluginID = null;
                final String actionID = defaults.getProperty(null, key + "ABNumActions" + i);
                // A description without a NeoAction plugin is logged and the user is asked in a
                // modal yes/no dialog whether to delete it from the list; either way that slot
                // gets a null plugin ID.
                if (actionID != null) {
                    final NeoPluginDescription existingDescription = actionNamedList.getDescription(actionID);
                    if (existingDescription != null) {
                        final NeoPlugin plugin = existingDescription.getPlugin(NeoAction.class);
                        if (plugin != null) {
                            pluginID = plugin.getID();
                        } else {
                            StringOut.println("Malformed action '" + existingDescription.getName() + "' encountered.");
                            final String msg = ActionButtonPanel.DELETE_ACTION_MSG1 + existingDescription.getName()
                                    + ActionButtonPanel.DELETE_ACTION_MSG2;
                            final int option = JOptionPane.showConfirmDialog(null, msg,
                                    ActionButtonPanel.DELETE_ACTION_TITLE, JOptionPane.YES_NO_OPTION);
                            if (option == JOptionPane.YES_OPTION) {
                                actionNamedList.delete(existingDescription);
                            }
                        }
                    }
                }
                // if there are more actions than exchanges we add them as is
                if (numberOfActions > numberOfExchanges) {
                    actionList.add(pluginID);
                } // an action beyond the stored exchanges is ignored
                else if (i < exchanges.size()) {
                    // add action to map
                    exchangeActionMap.put(exchanges.get(i), pluginID);
                }
            }

            // Runs whenever stored actions do not outnumber stored exchanges, including when both
            // counts are zero; the map is then empty and one null ID is added for each of the
            // button's current exchanges.
            if (numberOfActions <= numberOfExchanges) {
                // now fill the return actionList with all of the actions which correspond to this button's exchanges
                final List<String> currentExchanges = button.getSecuritiesAndExchangesKeys();
                // The layout version written by saveActionPrivate; a missing value reads as 0,
                // which enables the legacy reuse rules below.
                final int version = defaults.getIntProperty(null, key + ActionButtonPanel.LAYOUT_VERSION_LID, 0);
                // Counts the button's current exchanges that map to a non-null plugin ID; the
                // reuse rules apply only when exactly one does.
                int matchedExchanges = 0;
                for (final String exchange : currentExchanges) {
                    final String pluginID = exchangeActionMap.get(exchange);
                    if (pluginID != null) {
                        matchedExchanges++;
                    }
                }
                // Only the otc and listed entries feed the reuse rules; other exchanges rely
                // solely on their own mapped ID.
                String otcAction = exchangeActionMap.get("otc");
                String listedAction = exchangeActionMap.get("listed");

                for (final String exchange : currentExchanges) {
                    // Example: version 1, map otc to A, button exchanges otc, listed, bulletin:
                    // one match, so listed and bulletin also take A and the list becomes A, A, A.
                    // With two or more matches, or version 2 or later, unmatched rows stay null.
                    String pluginID = exchangeActionMap.get(exchange);
                    // for layouts older than version 2 with only 1 matched action,
                    // reuse the otc action for the listed and bulletin rows
                    if (version < 2 && pluginID == null && otcAction != null && matchedExchanges == 1
                            && (exchange.equals("listed") || exchange.equals("bulletin"))) {
                        pluginID = otcAction;
                    }
                    // same as above, reusing the listed action for the otc and bulletin rows
                    if (version < 2 && pluginID == null && listedAction != null && matchedExchanges == 1
                            && (exchange.equals("otc") || exchange.equals("bulletin"))) {
                        pluginID = listedAction;
                    }
                    actionList.add(pluginID);
                }
            }
            // Existing actions are cleared first so the button ends with exactly the rebuilt list,
            // in the button's current exchange order on the mapped path.
            button.removeAllNeoActions();
            for (final String actionID : actionList) {
                button.addNeoActionID(actionID);
            }
        }
    }

    /**
     * Stores a button under actionKey plus fixed suffixes: the name, layout version, both colors
     * as RGB ints, confirm and leveling flags, ABNumActions with indexed IDs, and ABNumExchanges
     * with indexed exchanges. loadActionPrivate reads the same suffixes, so the two must change
     * together.
     */
    private void saveActionPrivate(final NActionButton button, final String actionKey) {
        // A button whose text is empty, disabled or the configure string counts as unconfigured,
        // and its keys are removed instead of saved.
        final String actionName = adjustValue(button.getText(), null);
        if (actionName == null) {
            defaults.remove(null, actionKey);
            defaults.remove(null, actionKey + ActionButtonPanel.LAYOUT_VERSION_LID);
            defaults.remove(null, actionKey + "ABForegroundColor");
            defaults.remove(null, actionKey + "ABBackgroundColor");
            defaults.remove(null, actionKey + "ABConfirmRequired");
            defaults.remove(null, actionKey + "ABLevelingEnabled");
            // Remove Actions
            final int numberOfActions = button.getNeoActionIDs().size();
            defaults.remove(null, actionKey + "ABNumActions");
            for (int i = 0; i < numberOfActions; i++) {
                defaults.remove(null, actionKey + "ABNumActions" + i);
            }
            // Remove Exchanges
            final int numberOfExchanges = button.getSecuritiesAndExchangesKeys().size();
            defaults.remove(null, actionKey + "ABNumExchanges");

            for (int i = 0; i < numberOfExchanges; i++) {
                final String exchange = button.getSecuritiesAndExchangesKeys().get(i);
                if (exchange != null) {
                    defaults.remove(null, actionKey + "ABExchanges" + i);
                }
            }
        } else {
            defaults.setProperty(null, actionKey, actionName);
            // Records currentLayoutVersion so loadActionPrivate can tell current layouts from
            // those older than version 2.
            defaults.setProperty(null, actionKey + ActionButtonPanel.LAYOUT_VERSION_LID,
                    String.valueOf(ActionButtonPanel.currentLayoutVersion));
            defaults.setProperty(null, actionKey + "ABForegroundColor",
                    String.valueOf(button.getForeground().getRGB()));
            defaults.setProperty(null, actionKey + "ABBackgroundColor",
                    String.valueOf(button.getBackground().getRGB()));
            defaults.setProperty(null, actionKey + "ABConfirmRequired", String.valueOf(button.isConfirmRequired()));
            defaults.setProperty(null, actionKey + "ABLevelingEnabled", String.valueOf(button.isLevelingEnabled()));
            // Save Actions
            final int numberOfActions = button.getNeoActionIDs().size();
            defaults.setProperty(null, actionKey + "ABNumActions", String.valueOf(numberOfActions));
            // A null ID is written as the EmptyActionID placeholder, so every index below the
            // stored count has a key.
            for (int i = 0; i < numberOfActions; i++) {
                final String actionID = button.getNeoActionIDs().get(i);
                if (actionID != null) {
                    defaults.setProperty(null, actionKey + "ABNumActions" + i, actionID);
                } else {
                    defaults.setProperty(null, actionKey + "ABNumActions" + i, "EmptyActionID");
                }
            }
            // Save Exchanges
            final int numberOfExchanges = button.getSecuritiesAndExchangesKeys().size();
            // The stored count includes null exchanges, but only non-null ones get an indexed key.
            defaults.setIntProperty(null, actionKey + "ABNumExchanges", numberOfExchanges);
            for (int i = 0; i < numberOfExchanges; i++) {
                final String exchange = button.getSecuritiesAndExchangesKeys().get(i);
                if (exchange != null) {
                    defaults.setProperty(null, actionKey + "ABExchanges" + i, exchange);
                }
            }
        }
    }

    /**
     * Dispatches to the matching also-load getter; a null, empty or unmatched column gives false.
     */
    public boolean isAlsoLoadSizeForColumn(final String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }
        boolean checked = false;

        if (ClickTradingColumns.isAskColumn(columnName)) {
            checked = isAlsoLoadSizeForAsk();
        } else if (ClickTradingColumns.isASizeColumn(columnName)) {
            checked = isAlsoLoadSizeForASize();
        } else if (ClickTradingColumns.isAskOtherColumn(columnName)) {
            checked = isAlsoLoadSizeForAskOther();
        } else if (ClickTradingColumns.isBidColumn(columnName)) {
            checked = isAlsoLoadSizeForBid();
        } else if (ClickTradingColumns.isBSizeColumn(columnName)) {
            checked = isAlsoLoadSizeForBSize();
        } else if (ClickTradingColumns.isBidOtherColumn(columnName)) {
            checked = isAlsoLoadSizeForBidOther();
        } else if (ClickTradingColumns.isLastColumn(columnName)) {
            checked = isAlsoLoadSizeForLast();
        } else if (ClickTradingColumns.isLSizeColumn(columnName)) {
            checked = isAlsoLoadSizeForLSize();
        }
        return checked;
    }

    public boolean isAlsoLoadSizeForBid() {
        return isAlsoLoadSizeHandleOld(BID_ALSO_LOAD, BID_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForBSize() {
        return isAlsoLoadSizeHandleOld(BSIZE_ALSO_LOAD, BSIZE_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForAsk() {
        return isAlsoLoadSizeHandleOld(ASK_ALSO_LOAD, ASK_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForASize() {
        return isAlsoLoadSizeHandleOld(ASIZE_ALSO_LOAD, ASIZE_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForLast() {
        return isAlsoLoadSizeHandleOld(LAST_ALSO_LOAD, LAST_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForLSize() {
        return isAlsoLoadSizeHandleOld(LSIZE_ALSO_LOAD, LSIZE_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForBidOther() {
        return isAlsoLoadSizeHandleOld(OTHER_BID_ALSO_LOAD, OTHER_BID_ALSO_LOAD_OLD);
    }

    public boolean isAlsoLoadSizeForAskOther() {
        return isAlsoLoadSizeHandleOld(OTHER_ASK_ALSO_LOAD, OTHER_ASK_ALSO_LOAD_OLD);
    }

    private boolean isAlsoLoadSizeHandleOld(final String newProp, final String defaultOldProp) {
        boolean alsoLoad = false;
        final String newKey = prefix + newProp + levelSuffix;

        if (LOAD_AND_SAVE_OLD) {
            String oldKey = getInconsistentOldKey(newKey);
            if (oldKey == null) {
                oldKey = prefix + defaultOldProp + levelSuffix;
            }
            if (defaults.containsKey(null, oldKey)) {
                alsoLoad = defaults.getBooleanProperty(null, oldKey, false);
            } else {
                // no legacy value stored, use the new key
                alsoLoad = defaults.getBooleanProperty(null, newKey, false);
            }
        } else {
            alsoLoad = defaults.getBooleanProperty(null, newKey, false);
        }

        return alsoLoad;
    }

    /**
     * Writes the new key and, since LOAD_AND_SAVE_OLD is true, the legacy key too, so the
     * legacy-first reader returns the flag just set.
     */
    public void setAlsoLoadSizeForBid(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + BID_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + BID_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForBSize(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + BSIZE_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + BSIZE_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForAsk(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + ASK_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + ASK_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForASize(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + ASIZE_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + ASIZE_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForLast(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + LAST_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + LAST_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForLSize(final boolean flag) {
        final String key = prefix + LSIZE_ALSO_LOAD + levelSuffix;
        defaults.setBooleanProperty(null, key, flag);

        if (LOAD_AND_SAVE_OLD) {
            String oldKey = getInconsistentOldKey(key);
            if (oldKey == null) {
                oldKey = prefix + LSIZE_ALSO_LOAD_OLD + levelSuffix;
            }
            defaults.setBooleanProperty(null, oldKey, flag);
        }
    }

    public void setAlsoLoadSizeForBidOther(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OTHER_BID_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + OTHER_BID_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public void setAlsoLoadSizeForAskOther(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OTHER_ASK_ALSO_LOAD + levelSuffix, flag);

        if (LOAD_AND_SAVE_OLD) {
            defaults.setBooleanProperty(null, prefix + OTHER_ASK_ALSO_LOAD_OLD + levelSuffix, flag);
        }
    }

    public boolean isUseTotalsForColumn(final String columnName) {
        if (!isLevelII()) {
            return false;
        }
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }
        boolean checked = false;

        if (ClickTradingColumns.isAskColumn(columnName)) {
            checked = isUseTotalsForAsk();
        } else if (ClickTradingColumns.isASizeColumn(columnName)) {
            checked = isUseTotalsForASize();
        } else if (ClickTradingColumns.isAskOtherColumn(columnName)) {
            checked = isUseTotalsForAskOther();
        } else if (ClickTradingColumns.isBidColumn(columnName)) {
            checked = isUseTotalsForBid();
        } else if (ClickTradingColumns.isBSizeColumn(columnName)) {
            checked = isUseTotalsForBSize();
        } else if (ClickTradingColumns.isBidOtherColumn(columnName)) {
            checked = isUseTotalsForBidOther();
        }
        return checked;
    }

    public boolean isUseTotalsForBid() {
        return isLevelII && defaults.getBooleanProperty(null, prefix + BID_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public boolean isUseTotalsForBSize() {
        return isLevelII && defaults.getBooleanProperty(null, prefix + BSIZE_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public boolean isUseTotalsForBidOther() {
        return isLevelII
                && defaults.getBooleanProperty(null, prefix + OTHER_BID_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public boolean isUseTotalsForAsk() {
        return isLevelII && defaults.getBooleanProperty(null, prefix + ASK_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public boolean isUseTotalsForASize() {
        return isLevelII && defaults.getBooleanProperty(null, prefix + ASIZE_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public boolean isUseTotalsForAskOther() {
        return isLevelII
                && defaults.getBooleanProperty(null, prefix + OTHER_ASK_USE_TOTALS_CHECK + levelSuffix, false);
    }

    public void setUseTotalsForBid(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + BID_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public void setUseTotalsForBSize(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + BSIZE_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public void setUseTotalsForBidOther(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OTHER_BID_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public void setUseTotalsForAsk(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + ASK_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public void setUseTotalsForASize(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + ASIZE_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public void setUseTotalsForAskOther(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OTHER_ASK_USE_TOTALS_CHECK + levelSuffix, flag);
    }

    public boolean isOpenOEMontage() {
        return defaults.getBooleanProperty(null, prefix + OPEN_MONTAGE_CHECK + levelSuffix, false);
    }

    public boolean isOpenAsTabs() {
        return defaults.getBooleanProperty(null, prefix + OPEN_AS_TABS_CHECK + levelSuffix, false);
    }

    public boolean isAutoPin() {
        String key = prefix + AUTO_PIN_CHECK + levelSuffix;
        String oldKey = getInconsistentOldKey(key);
        if (oldKey != null) {
            key = oldKey;
        }
        return defaults.getBooleanProperty(null, key, false);
    }

    /**
     * Forced false unless a master user exists and passes the feature check in allowPausedOrders;
     * the stored flag is left untouched.
     */
    public boolean isOpenPaused() {
        if (!allowPausedOrders()) {
            return false;
        }
        return defaults.getBooleanProperty(null, prefix + OPEN_PAUSED_CHECK + levelSuffix, false);
    }

    public boolean isCursorOverBuySell() {
        return defaults.getBooleanProperty(null, prefix + CURSOR_OVER_BUY_SELL_CHECK + levelSuffix, false);
    }

    public boolean isUseAttachedTicket() {
        if (!isLevelII && (!isLevelI() || !isOptions())) {
            return false;
        }
        return defaults.getBooleanProperty(null, prefix + ATTACHED_TICKET_CHECK + levelSuffix, false);
    }

    public void setOpenOEMontage(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OPEN_MONTAGE_CHECK + levelSuffix, flag);
    }

    public void setOpenAsTabs(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OPEN_AS_TABS_CHECK + levelSuffix, flag);
    }

    public void setAutoPin(final boolean flag) {
        final String key = prefix + AUTO_PIN_CHECK + levelSuffix;
        defaults.setBooleanProperty(null, key, flag);
        final String oldKey = ClickTradingDefaults.getInconsistentOldKey(key);
        if (oldKey != null) { // keep the legacy prop in sync
            defaults.setBooleanProperty(null, oldKey, flag);
        }
    }

    /**
     * Stores the flag without the feature check; isOpenPaused applies that check on read.
     */
    public void setOpenPaused(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + OPEN_PAUSED_CHECK + levelSuffix, flag);
    }

    public void setCursorOverBuySell(final boolean flag) {
        defaults.setBooleanProperty(null, prefix + CURSOR_OVER_BUY_SELL_CHECK + levelSuffix, flag);
    }

    public void setUseAttachedTicket(final boolean flag) {
        if (!isLevelII && (!isLevelI() || !isOptions())) {
            defaults.setBooleanProperty(null, prefix + ATTACHED_TICKET_CHECK + levelSuffix, false);
        } else {
            defaults.setBooleanProperty(null, prefix + ATTACHED_TICKET_CHECK + levelSuffix, flag);
        }
    }

    /**
     * Compares the column's combo value case-insensitively: BUY_STR gives 1, SELL_STR 2,
     * SSHORT_STR 3, BCOVER_STR 99, and -1 stands for none, a non-enabled value or any other
     * string. The price column inherits the bid-then-ask fallback of getComboValueForColumn.
     */
    public int getSideForColumn(final String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return -1;
        }
        int side = -1;

        final String value = getComboValueForColumn(columnName);
        if (value != null && value.length() > 0) {
            if (value.equalsIgnoreCase(ClickTradingPrefsView.BUY_STR)) {
                side = 1;
            } else if (value.equalsIgnoreCase(ClickTradingPrefsView.SELL_STR)) {
                side = 2;
            } else if (value.equalsIgnoreCase(ClickTradingPrefsView.BCOVER_STR)) {
                side = 99;
            } else if (value.equalsIgnoreCase(ClickTradingPrefsView.SSHORT_STR)) {
                side = 3;
            }
        }

        return side;
    }

    /**
     * At most one of the two can be true: non-synthetic tickets need a ticket type other than
     * ACTION_STR, actions need exactly ACTION_STR, and synthetics never take actions.
     */
    public boolean isTicketOrActionEnabledForColumn(final String columnName) {
        return isTicketEnabledForColumn(columnName) || isActionEnabledForColumn(columnName);
    }

    /**
     * Needs a supported column, a ticket type equal to ACTION_STR, and an enabled action name
     * stored for the column under the current prefix and level.
     */
    public boolean isActionEnabledForColumn(final String columnName) {
        // options and synthetics do not support actions
        if (isOptions() || isMLS()) {
            return false;
        }

        if (!ClickTradingColumns.isSupportedClickTradingColumn(columnName)) {
            return false;
        }

        final String ticketStyle = getTicketType();

        if (ticketStyle == null || ticketStyle.length() == 0) {
            return false;
        } else if (!ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(ticketStyle)) {
            return false;
        } else {
            final String action = getActionForColumn(columnName);
            return isEnabledValue(action);
        }
    }

    /**
     * Synthetics skip the ticket-type check, so they need only an enabled combo value for the
     * column; other products also need a non-empty ticket type other than ACTION_STR. The price
     * column counts as enabled if either its bid or ask value is.
     */
    public boolean isTicketEnabledForColumn(final String columnName) {
        if (!ClickTradingColumns.isSupportedClickTradingColumn(columnName)) {
            return false;
        }

        if (!isMLS()) {
            final String ticketStyle = getTicketType();

            if (ticketStyle == null || ticketStyle.length() == 0) {
                return false;
            } else if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(ticketStyle)) {
                return false;
            }
        }

        final String value = getComboValueForColumn(columnName);
        return isEnabledValue(value);
    }

    /**
     * A null master user means paused orders are not allowed.
     */
    private static boolean allowPausedOrders() {
        return UserData.getMasterUser() != null && UserData.getMasterUser().isFeatureEnabled(74);
    }

    /**
     * Example: adjustValue(null, EMPTY_STR) gives EMPTY_STR, while an enabled value comes back
     * unchanged whatever the default.
     */
    private static String adjustValue(String value, final String defaultValue) {
        if (!isEnabledValue(value)) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * All comparisons ignore case, so any capitalization of the disabled or configure strings
     * counts as not enabled.
     */
    private static boolean isEnabledValue(final String value) {
        if (value == null || value.length() == 0) {
            return false;
        }

        if (ClickTradingPrefsView.DISABLED_STR.equalsIgnoreCase(value)) {
            return false;
        }

        if (ClickTradingPrefsView.CONFIGURE_STR.equalsIgnoreCase(value)) {
            return false;
        }

        return true;
    }

    // Scan through the defined ticket type to determine if a buy/sell selector is provided;
    // customTicket may be null
    public static boolean hasBuySellSelectorField(final ClickTradingDefaults settings,
            final String selectedTicketStyle, final OECustomTicket customTicket) {
        // Starts false, so synthetics, no product type, and any style not named below give false;
        // settings must not be null because its product checks are called directly.
        boolean enable = false;
        if (selectedTicketStyle == null || selectedTicketStyle.isEmpty()) {
            return false;
        }
        if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ACTION_STR)) {
            return false;
        }
        // For stocks, a custom ticket needs a send button plus a trade-type combo or one of the
        // buy/sell toggles; quick entry and pro style always count, while the standard, alternate,
        // simple and condensed styles do not.
        if (settings.isStocks()) {
            if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                enable = false;
                // With no custom ticket supplied, the custom style stays false.
                if (customTicket != null) {
                    final boolean tradeTypeCombobox = customTicket.containsFieldKey("field.tradeType.combo");
                    final boolean buySellToggleButtons = customTicket
                            .containsFieldKey("toggle.button.buy")
                            || customTicket.containsFieldKey("toggle.button.sell")
                            || customTicket.containsFieldKey("toggle.button.buycover")
                            || customTicket.containsFieldKey("toggle.button.sellshort")
                            || customTicket.containsFieldKey("toggle.button.buySides")
                            || customTicket.containsFieldKey("toggle.button.sellSides");
                    final boolean sendButton = customTicket.containsFieldKey("button.send");
                    enable = (tradeTypeCombobox || buySellToggleButtons) && sendButton;
                }
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.QUICK_ENTRY_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.PRO_STYLE_STR)) {
                enable = true;
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_SV_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_SV_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.SIMPLE_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CONDENSED_STR)) {
                enable = false;
            }
        } else if (settings.isOptions()) {
            // For options, a buy.sell button alone is enough; otherwise a side-position combo or
            // buy/sell toggle must come with a send button. Style B always counts, styles A and C
            // do not.
            if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                enable = false;
                if (customTicket != null) {
                    final boolean buySellButton = customTicket.containsFieldKey("button.buy.sell");

                    final boolean tradeTypeCombobox = customTicket
                            .containsFieldKey("field.side.position.combo");
                    final boolean buySellToggleButtons = customTicket
                            .containsFieldKey("toggle.button.buy")
                            || customTicket.containsFieldKey("toggle.button.sell");
                    final boolean sendButton = customTicket.containsFieldKey("button.send");
                    enable = buySellButton || ((tradeTypeCombobox || buySellToggleButtons) && sendButton);
                }
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR)) {
                enable = true;
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_A_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR)) {
                enable = false;
            }
        } else if (settings.isFutures() || settings.isLME()) {
            // Futures and LME share one rule: a custom ticket counts only with a buy.sell button;
            // styles A and B count and style C does not.
            if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                enable = false;
                if (customTicket != null) {
                    enable = customTicket.containsFieldKey("button.buy.sell");
                }
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_A_STR)
                    || selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR)) {
                enable = true;
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR)) {
                enable = false;
            }
        }
        return enable;
    }

    // legacy spellings of some property keys
    public static final String RIGHT_STOCKS_LAST_BUTTON_73 = "click.trading..stocks.Last.button";
    /**
     * Full keys with prefix and level suffix, so each is reached only when the current key equals
     * its mapped new key exactly, e.g. the right-click stocks last combo at level I.
     */
    public static final String RIGHT_STOCKS_LAST_COMBO_73 = "click.trading.right.stocks.Last.combo";
    public static final String LEFT_OPTIONS_LAST_COMBO_73 = "click.trading.left.options.Last.combo";
    public static final String RIGHT_OPTIONS_LAST_COMBO_73 = "click.trading.right.options.Last.combo";
    public static final String LEFT_FUTURES_LAST_COMBO_73 = "click.trading.left.futures.Last.combo";
    public static final String RIGHT_FUTURES_LAST_COMBO_73 = "click.trading.right.futures.Last.combo";
    public static final String LEFT_MLS_LAST_COMBO_73 = "click.trading.left.mls.Last.combo";
    public static final String RIGHT_MLS_LAST_COMBO_73 = "click.trading.right.mls.Last.combo";

    // the lsize also load check
    public static final String RIGHT_STOCKS_LSIZE_ALSO_LOAD_73 = "click.trading.right.stocks.Last.check";
    /**
     * Legacy counterparts of the lsize also-load key, reached by isAlsoLoadSizeHandleOld and
     * setAlsoLoadSizeForLSize through newToOldKeysMap.
     */
    public static final String LEFT_OPTIONS_LSIZE_ALSO_LOAD_73 = "click.trading.left.options.Last.check";
    public static final String RIGHT_OPTIONS_LSIZE_ALSO_LOAD_73 = "click.trading.right.options.Last.check";
    public static final String LEFT_FUTURES_LSIZE_ALSO_LOAD_73 = "click.trading.left.futures.Last.check";
    public static final String RIGHT_FUTURES_LSIZE_ALSO_LOAD_73 = "click.trading.right.futures.Last.check";

    /**
     * Legacy auto-pin keys used by isAutoPin and setAutoPin; the second applies only at level II,
     * since its mapped new key ends in .ii.
     */
    public static final String LEFT_OPTIONS_AUTO_PIN_CHECK = "click.trading.left.optiions.auto.pin.check";
    public static final String RIGHT_FUTURES_AUTO_PIN_CHECK_II = "click.trading.right.futures.auto_pin.check.ii";

    // maps current property keys to their legacy spellings; both are loaded and saved
    static HashMap<String, String> newToOldKeysMap = new HashMap<String, String>();
    static {
        // Filled once when the class loads and shared by all instances; keys are exact,
        // case-sensitive full keys, so a new key that differs in click side, product or level
        // suffix finds no entry.
        newToOldKeysMap.put("click.trading.right.stocks.last.button", RIGHT_STOCKS_LAST_BUTTON_73);
        newToOldKeysMap.put("click.trading.right.stocks.last.combo", RIGHT_STOCKS_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.left.options.last.combo", LEFT_OPTIONS_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.right.options.last.combo", RIGHT_OPTIONS_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.left.futures.last.combo", LEFT_FUTURES_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.right.futures.last.combo", RIGHT_FUTURES_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.left.mls.last.combo", LEFT_MLS_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.right.mls.last.combo", RIGHT_MLS_LAST_COMBO_73);
        newToOldKeysMap.put("click.trading.right.stocks.lsize.valso.load.check", RIGHT_STOCKS_LSIZE_ALSO_LOAD_73);
        newToOldKeysMap.put("click.trading.left.options.lsize.valso.load.check", LEFT_OPTIONS_LSIZE_ALSO_LOAD_73);
        newToOldKeysMap.put("click.trading.right.options.lsize.valso.load.check", RIGHT_OPTIONS_LSIZE_ALSO_LOAD_73);
        newToOldKeysMap.put("click.trading.left.futures.lsize.valso.load.check", LEFT_FUTURES_LSIZE_ALSO_LOAD_73);
        newToOldKeysMap.put("click.trading.right.futures.lsize.valso.load.check", RIGHT_FUTURES_LSIZE_ALSO_LOAD_73);
        newToOldKeysMap.put("click.trading.left.options.auto.pin.check", LEFT_OPTIONS_AUTO_PIN_CHECK);
        newToOldKeysMap.put("click.trading.right.futures.auto.pin.check.ii", RIGHT_FUTURES_AUTO_PIN_CHECK_II);
    }

    /**
     * Returns null for any key without a legacy spelling, which callers use to skip the legacy
     * read or write.
     */
    private static String getInconsistentOldKey(final String newKey) {
        return newToOldKeysMap.get(newKey);
    }

}
