/*
 * Holds the user's depth-trading view settings: fonts, price-ladder centering and hiding, price
 * level count, grid style and columns, visible panels and the order ticket style. It moves them to
 * and from a SettingsData store under keys made of a caller prefix plus ".depthTrading.". loadFrom
 * first calls resetDefaults, then reads each key with a fallback and passes every value through
 * the setters, which clamp or normalize it; saveTo writes the getter results back. Both then hand
 * the color, order and action sub-preference objects their own key prefixes. A static part keeps
 * click actions and drag/recenter toggles in an OrderEntryDefaults object under keys starting
 * ".depthTrading", turning stored names into values of the nested FieldClickAction and
 * OrderClickAction enums.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingActionPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingColorPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingOrderPrefs;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;

/**
 * Class representing the preferences of Depth Trading
 */
public class DepthTradingPrefs
        implements Cloneable {
    /**
     * Placed between the caller's prefix and every per-view key in loadFrom and saveTo; for
     * example, prefix "main" plus VIEW_FONT_LID gives "main.depthTrading.viewFont.".
     */
    private static final String DEPTH_TRADE_PREFIX_LID =
            ".depthTrading.";
    /**
     * The four font keys end in a dot and are passed whole to getFont and putFont; load and save
     * must use the same constant for a font to read back.
     */
    private static final String VIEW_FONT_LID =
            "viewFont.";
    private static final String VIEW_FONT_DEPTH_LID =
            "viewFontDepth.";
    private static final String VIEW_FONT_QQ_LID =
            "viewFontQQ.";
    private static final String VIEW_FONT_TICKER_LID =
            "viewFontTicker.";
    /**
     * The stored key text differs from the field it fills (hidePricesBetweenSpread), so saved data
     * must be looked up by this string, not by the field name.
     */
    private static final String AUTO_HIDE_PRICES_LID =
            "autoHidePricesBetweenSpread";
    private static final String HIDE_PRICES_WO_BID_ASK_LID =
            "hidePricesWithoutBidAsk";
    private static final String DEFAULT_PRICE_LEVELS_LID =
            "defaultPriceLevels";
    private static final String CENTER_DEPTH_MODE_LID =
            "centerDepthMode";
    private static final String AUTO_CENTER_ENABLED_LID =
            "autoCenterEnabled";
    private static final String AUTO_CENTER_OFFSCREEN_LID =
            "autoCenterIfOffscreenManualMode";

    /**
     * The only accepted centering codes; setCenterDepthMode stores CENTER_DEPTH_ON_LAST for any
     * other value.
     */
    public static final int CENTER_DEPTH_ON_LAST = 0;
    public static final int CENTER_DEPTH_BETWEEN_BID_ASK = 1;
    public static final int DEFAULT_PRICE_LEVELS = 100;
    /**
     * Bounds enforced by setDefaultPriceLevels, so a stored 5 loads as 10 and a stored 1000 loads
     * as 400.
     */
    public static final int MIN_PRICE_LEVELS = 10;
    public static final int MAX_PRICE_LEVELS = 400;
    /**
     * These defaults serve both as initial field values and as fallbacks in loadFrom when a key is
     * absent.
     */
    public static final boolean DEFAULT_HIDE_PRICES_BETWEEN_SPREAD = false;
    public static final boolean DEFAULT_HIDE_PRICES_WO_BID_ASK = false;
    public static final int DEFAULT_CENTER_DEPTH_WHERE = CENTER_DEPTH_ON_LAST;
    public static final boolean DEFAULT_AUTO_CENTER =
            true;
    public static final boolean DEFAULT_AUTO_CENTER_PRICE_OFFSCREEN =
            false;

    /**
     * Keys for the grid style code and the grid column flags, read in loadFrom and written in
     * saveTo under the same prefix.
     */
    private static final String GRID_STYLE_LID =
            "gridStyle";
    private static final String GRID_COLUMN_ORDER_LID =
            "gridColumn.order";
    private static final String GRID_COLUMN_PRICE_LID =
            "gridColumn.price";
    private static final String GRID_COLUMN_SIZE_LID =
            "gridColumn.size";
    private static final String GRID_COLUMN_INFO_LID =
            "gridColumn.info";

    /**
     * Grid style codes accepted by setGridStyle; DEFAULT_GRID_STYLE is 3, the same code as
     * GRID_SELECT_COLUMNS.
     */
    private static final int GRID_OFF = 0;
    private static final int GRID_ROWS = 1;
    private static final int GRID_COLUMNS = 2;
    private static final int GRID_SELECT_COLUMNS = 3;
    private static final int DEFAULT_GRID_STYLE = 3;

    /**
     * Keys for the panel-visibility flags; the three tool keys back the flags that isShowAnyTools
     * combines.
     */
    private static final String SHOW_QUICK_QUOTE_LID =
            "show.quick.quote.view";
    private static final String SHOW_TIME_QUOTES_LID =
            "show.time.quotes.view";
    private static final String SHOW_PLUGINS_LID =
            "show.plugins.view";
    private static final String SHOW_TOOLS_ORDER_SUMMARY_LID =
            "show.summary.view";
    private static final String SHOW_TOOLS_RECENTER_BUTTON_LID =
            "show.recenterButton.view";
    private static final String SHOW_TOOLS_DISPLAY_OPTIONS_LID =
            "show.displayOptions.view";

    /**
     * Canonical ticket style names; setTicketStyle matches input against them ignoring case and
     * stores the constant itself.
     */
    public static final String CLICKPAD_VIEW_STYLEA =
            "styleA";
    public static final String CLICKPAD_VIEW_STYLEA_OPTIONS =
            "styleAOptions";
    public static final String CLICKPAD_VIEW_STYLEB =
            "styleB";
    public static final String CLICKPAD_VIEW_STYLE_CUSTOM =
            "styleCustom";
    public static final String DEFAULT_CLICKPAD_STYLE =
            CLICKPAD_VIEW_STYLEB;

    /**
     * These are also appended after ".depthTrading.", so the stored key has the form
     * prefix.depthTrading.oe.view.clickpad.viewStyle.
     */
    private static final String TICKET_STYLE_LID =
            "oe.view.clickpad.viewStyle";
    private static final String TICKET_KEY_LID =
            "oe.view.clickpad.customTicketKey";

    /**
     * Appended to the depth-trading prefix before it is handed to orderPrefs and actionPrefs,
     * giving them keys under prefix.depthTrading.orders. and prefix.depthTrading.actions.
     */
    private static final String ORDER_SETTINGS_LID =
            "orders.";
    private static final String ACTION_SETTINGS_LID =
            "actions.";

    /**
     * When null, getViewFont returns LAFSettings.getThemeFont() on each call; the font setters
     * replace null with the theme font, so after resetDefaults or loadFrom this and the next three
     * fields hold a Font.
     */
    private Font viewFont =
            null; // custom set font, not including depth of market view
    private Font viewFontDepth =
            null; // custom set font for depth of market view
    private Font viewFontQQ =
            null; // custom set font for QQ
    private Font viewFontTicker =
            null; // custom set font for ticker
    private boolean hidePricesBetweenSpread =
            DEFAULT_HIDE_PRICES_BETWEEN_SPREAD;
    private boolean hidePricesWithoutBidAsk =
            DEFAULT_HIDE_PRICES_WO_BID_ASK;
    private int defaultPriceLevels =
            DEFAULT_PRICE_LEVELS;
    /**
     * Tool panel flags start on; resetDefaults turns all three back on and isShowAnyTools is false
     * only when every one is off.
     */
    private boolean showToolsOrderSummary =
            true;
    private boolean showToolsRecenterButton =
            true;
    private boolean showToolsDisplayOptions =
            true;
    private int centerDepthMode =
            DEFAULT_CENTER_DEPTH_WHERE;
    private boolean autoCenterEnabled =
            DEFAULT_AUTO_CENTER;
    private boolean autoCenterPriceOffscreen =
            DEFAULT_AUTO_CENTER_PRICE_OFFSCREEN;
    /**
     * Starts at DEFAULT_GRID_STYLE; only the four grid codes can be stored here, through
     * setGridStyle or the four direct setters.
     */
    private int gridStyle =
            DEFAULT_GRID_STYLE;
    private boolean gridColumnOrders =
            false;
    private boolean gridColumnPrice =
            false;
    private boolean gridColumnSize =
            true;
    private boolean gridColumnTotal =
            false;
    private boolean gridColumnInfo =
            false;
    private boolean showQuickQuote =
            true;
    private boolean showTimeQuotes =
            true;
    private boolean showPlugins =
            true;
    /**
     * Holds one of the CLICKPAD_VIEW_* constants, since setTicketStyle maps every input onto them.
     */
    private String ticketStyle =
            DEFAULT_CLICKPAD_STYLE;
    /**
     * Only matters with the custom style; getTicketStyle reports style B when this is null or
     * empty.
     */
    private String customTicketKey =
            null;
    /**
     * Owned by this object: clone gives the copy its own cloned instance, and resetDefaults resets
     * only colorPrefs among the three.
     */
    private DepthTradingColorPrefs colorPrefs =
            new DepthTradingColorPrefs();
    private DepthTradingOrderPrefs orderPrefs =
            new DepthTradingOrderPrefs();
    private DepthTradingActionPrefs actionPrefs =
            new DepthTradingActionPrefs();

    /**
     * Calling resetDefaults routes the fonts and ticket style through their setters, so the null
     * font initializers become the current theme font.
     */
    public DepthTradingPrefs() {
        resetDefaults();
    }

    /**
     * Clone method override.
     * @return the object's clone
     * @exception java.lang.CloneNotSupportedException if clone is n/s
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so primitives, Strings and Fonts are shared; the
        // next lines replace the three sub-preference references with their clones so the copy
        // does not hold the same instances as the original.
        DepthTradingPrefs returnObject = (DepthTradingPrefs) super.clone();
        returnObject.colorPrefs = (DepthTradingColorPrefs) this.colorPrefs.clone();
        returnObject.orderPrefs = (DepthTradingOrderPrefs) this.orderPrefs.clone();
        returnObject.actionPrefs = (DepthTradingActionPrefs) this.actionPrefs.clone();
        return returnObject;
    }

    /**
     * Fonts are reset through setters, so null stores the current theme font rather than null;
     * ticket style becomes style B and the custom key null. Fields not assigned here, such as
     * showQuickQuote, showTimeQuotes, showPlugins and gridColumnTotal, keep their current values.
     */
    public void resetDefaults() {
        // reset depth of market view related instance variables
        setViewFont(null);
        setViewFontDepth(null);
        setViewFontQQ(null);
        setViewFontTicker(null);
        setTicketStyle(null);
        setCustomTicketKey(null);
        hidePricesBetweenSpread = DEFAULT_HIDE_PRICES_BETWEEN_SPREAD;
        hidePricesWithoutBidAsk = DEFAULT_HIDE_PRICES_WO_BID_ASK;
        defaultPriceLevels = DEFAULT_PRICE_LEVELS;
        centerDepthMode = DEFAULT_CENTER_DEPTH_WHERE;
        autoCenterEnabled = DEFAULT_AUTO_CENTER;
        autoCenterPriceOffscreen = DEFAULT_AUTO_CENTER_PRICE_OFFSCREEN;
        showToolsOrderSummary = true;
        showToolsRecenterButton = true;
        showToolsDisplayOptions = true;
        gridStyle = DEFAULT_GRID_STYLE;
        gridColumnOrders = false;
        gridColumnPrice = false;
        gridColumnSize = true;
        gridColumnInfo = false;

        // Of the three sub-preference objects, only colorPrefs is reset; orderPrefs and
        // actionPrefs keep their state until loadFrom reloads them.
        colorPrefs.resetDefaults();
    }

    /**
     * What we center in. CENTER_DEPTH_ON_LAST (traded price pair) or CENTER_DEPTH_BETWEEN_BID_ASK (quote price pair)
     * @return int
     */
    public int getCenterDepthMode() {
        return centerDepthMode;
    }

    /**
     * What we center in. CENTER_DEPTH_ON_LAST (traded price pair) or CENTER_DEPTH_BETWEEN_BID_ASK (quote price pair)
     * @param centerDepthWhere what value should be
     */
    public void setCenterDepthMode(int centerDepthWhere) {
        // Any code other than 0 or 1, for example a stored 7, is replaced with
        // CENTER_DEPTH_ON_LAST (0) instead of being rejected.
        if ((centerDepthWhere == CENTER_DEPTH_BETWEEN_BID_ASK) || (centerDepthWhere == CENTER_DEPTH_ON_LAST)) {
            this.centerDepthMode = centerDepthWhere;
        }
        else {
            this.centerDepthMode = CENTER_DEPTH_ON_LAST;
        }
    }

    /**
     * @return whether centering is manual or automatic
     */
    public boolean isManualCentering() {
        // Inverse of isAutoCentering; both read the single autoCenterEnabled flag, so there is no
        // separate manual-mode state.
        return (!autoCenterEnabled);
    }

    /**
     * @return whether centering is manual or automatic
     */
    public boolean isAutoCentering() {
        return autoCenterEnabled;
    }

    /**
     * @param status whether centering is manual or automatic
     */
    public void setAutoCentering(boolean status) {
        autoCenterEnabled = status;
    }

    /**
     * @return if price offscreen, autocenter
     */
    public boolean isAutoCenterPriceOffscreen() {
        return autoCenterPriceOffscreen;
    }

    /**
     * @param value if price offscreen, autocenter
     */
    public void setAutoCenterPriceOffscreen(boolean value) {
        autoCenterPriceOffscreen = value;
    }

    /**
     * @return auto hide prices between the spread
     */
    public boolean isHidePricesBetweenSpread() {
        return hidePricesBetweenSpread;
    }

    /**
     * @param autoHide auto hide prices between the spread
     */
    public void setHidePricesBetweenSpread(boolean autoHide) {
        this.hidePricesBetweenSpread = autoHide;
    }

    /**
     * @return hide prices without active bid/ask
     */
    public boolean isHidePricesWithoutBidAsk() {
        return hidePricesWithoutBidAsk;
    }

    /**
     * @param flag hide prices without active bid/ask
     */
    public void setHidePricesWithoutBidAsk(boolean flag) {
        this.hidePricesWithoutBidAsk = flag;
    }

    public int getDefaultPriceLevels() {
        return defaultPriceLevels;
    }

    public void setDefaultPriceLevels(int defaultPriceLevels) {
        // Clamps into [MIN_PRICE_LEVELS, MAX_PRICE_LEVELS]: 5 becomes 10, 250 stays 250, 1000
        // becomes 400.
        this.defaultPriceLevels =
                (defaultPriceLevels < MIN_PRICE_LEVELS) ? MIN_PRICE_LEVELS :
                ((defaultPriceLevels > MAX_PRICE_LEVELS) ? MAX_PRICE_LEVELS : defaultPriceLevels);
    }

    public int getGridStyle() {
        return gridStyle;
    }

    public void setGridStyle(int style) {
        // Set to the default first, so an unknown code such as 9 leaves the style at
        // GRID_SELECT_COLUMNS rather than at the previous value.
        this.gridStyle = DEFAULT_GRID_STYLE;
        if ((style == GRID_OFF)
                || (style == GRID_ROWS)
                || (style == GRID_COLUMNS)
                || (style == GRID_SELECT_COLUMNS)) {
            this.gridStyle = style;
        }
    }

    /**
     * The four isGridStyle predicates compare against distinct codes, and gridStyle can only hold
     * one of those codes, so exactly one of them is true.
     */
    public boolean isGridStyleOFF() {
        return (gridStyle == GRID_OFF);
    }

    public boolean isGridStyleRows() {
        return (gridStyle == GRID_ROWS);
    }

    public boolean isGridStyleAllColumns() {
        return (gridStyle == GRID_COLUMNS);
    }

    public boolean isGridStyleSelectColumns() {
        return (gridStyle == GRID_SELECT_COLUMNS);
    }

    public boolean isGridColumnOrders() {
        return gridColumnOrders;
    }

    /**
     * These set the code directly without setGridStyle's check, since each passes a known valid
     * code.
     */
    public void setGridStyleOff() {
        this.gridStyle = GRID_OFF;
    }

    public void setGridStyleRows() {
        this.gridStyle = GRID_ROWS;
    }

    public void setGridStyleAllColumns() {
        this.gridStyle = GRID_COLUMNS;
    }

    public void setGridStyleSelectColumns() {
        this.gridStyle = GRID_SELECT_COLUMNS;
    }

    public void setGridColumnOrders(boolean flag) {
        this.gridColumnOrders = flag;
    }

    public boolean isGridColumnPrice() {
        return gridColumnPrice;
    }

    public void setGridColumnPrice(boolean flag) {
        this.gridColumnPrice = flag;
    }

    public boolean isGridColumnSizes() {
        return gridColumnSize;
    }

    public void setGridColumnSizes(boolean flag) {
        this.gridColumnSize = flag;
    }

    public boolean isGridColumnTotals() {
        return gridColumnTotal;
    }

    public void setGridColumnTotals(boolean flag) {
        this.gridColumnTotal = flag;
    }

    public boolean isGridColumnInfo() {
        return gridColumnInfo;
    }

    public void setGridColumnInfo(boolean flag) {
        this.gridColumnInfo = flag;
    }

    public boolean isShowQuickQuote() {
        return showQuickQuote;
    }

    public boolean isShowTimeQuotes() {
        return showTimeQuotes;
    }

    public boolean isShowPlugins() {
        return showPlugins;
    }

    /**
     * True if at least one of the three tool panel flags is on; false only when all three are off.
     */
    public boolean isShowAnyTools() {
        return (isShowToolsOrderSummary() || isShowToolsRecenterButton() || isShowToolsDisplayOptions());
    }

    public boolean isShowToolsOrderSummary() {
        return showToolsOrderSummary;
    }

    public boolean isShowToolsRecenterButton() {
        return showToolsRecenterButton;
    }

    public boolean isShowToolsDisplayOptions() {
        return showToolsDisplayOptions;
    }

    public void setShowQuickQuote(boolean flag) {
        this.showQuickQuote = flag;
    }

    public void setShowTimeQuotes(boolean flag) {
        this.showTimeQuotes = flag;
    }

    public void setShowPlugins(boolean flag) {
        this.showPlugins = flag;
    }

    public void setShowToolsOrderSummary(boolean showToolsOrderSummary) {
        this.showToolsOrderSummary = showToolsOrderSummary;
    }

    public void setShowToolsRecenterButton(boolean showToolsRecenterButton) {
        this.showToolsRecenterButton = showToolsRecenterButton;
    }

    public void setShowToolsDisplayOptions(boolean showToolsDisplayOptions) {
        this.showToolsDisplayOptions = showToolsDisplayOptions;
    }

    public String getTicketStyle() {
        // A custom style without a key is reported as style B; for example, ticketStyle
        // "styleCustom" with a null or empty key returns "styleB", while the field keeps
        // "styleCustom". saveTo writes this getter's result, so that case is saved as style B.
        if (CLICKPAD_VIEW_STYLE_CUSTOM.equalsIgnoreCase(ticketStyle)
                && ((customTicketKey == null) || (customTicketKey.length() == 0))) {
            // special condition, can't be custom and have no key
            return CLICKPAD_VIEW_STYLEB;
        }
        return ticketStyle;
    }

    public void setTicketStyle(String style) {
        // Normalizes input: null becomes style B; case-insensitive matches of the custom, B or
        // A-options names become their constant; any other text, including "styleA" or an unknown
        // name, becomes style A. For example, "STYLEB" gives "styleB" and "foo" gives "styleA".
        if (style == null) {
            style = CLICKPAD_VIEW_STYLEB;
        }
        else if (CLICKPAD_VIEW_STYLE_CUSTOM.equalsIgnoreCase(style)) {
            style = CLICKPAD_VIEW_STYLE_CUSTOM;
        }
        else if (CLICKPAD_VIEW_STYLEB.equalsIgnoreCase(style)) {
            style = CLICKPAD_VIEW_STYLEB;
        }
        else if (CLICKPAD_VIEW_STYLEA_OPTIONS.equalsIgnoreCase(style)) {
            style = CLICKPAD_VIEW_STYLEA_OPTIONS;
        }
        else {
            style = CLICKPAD_VIEW_STYLEA;
        }
        ticketStyle = style;
    }

    /**
     * @return the custom ticket key
     */
    public String getCustomTicketKey() {
        return customTicketKey;
    }

    /**
     * change the custom ticket key
     * @param key new ticket style key
     */
    public void setCustomTicketKey(String key) {
        // Stored as given, including null; getTicketStyle and saveTo each handle the null case
        // themselves.
        customTicketKey = key;
    }

    /**
     * Returns the stored font, or the theme font if none is stored; the depth, QQ and ticker
     * getters fall back to this method.
     */
    public Font getViewFont() {
        if (viewFont != null) {
            return viewFont;
        }
        else {
            return LAFSettings.getThemeFont();
        }
    }

    public void setViewFont(Font font) {
        // Null is replaced with the theme font when set, so the stored font does not follow a
        // later change of the theme font.
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        this.viewFont = font;
    }

    /**
     * Returns the depth font if set, otherwise whatever getViewFont returns.
     */
    public Font getViewFontDepth() {
        if (viewFontDepth != null) {
            return viewFontDepth;
        }
        else {

            return getViewFont(); // defaults to the normal font
        }
    }

    /**
     * As in setViewFont, null becomes the theme font itself rather than the main view font, so a
     * reset depth font does not pick up a custom main font.
     */
    public void setViewFontDepth(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        this.viewFontDepth = font;
    }

    public Font getViewFontQQ() {
        if (viewFontQQ != null) {
            return viewFontQQ;
        }
        else {
            return getViewFont(); // defaults to the normal font
        }
    }

    /**
     * Same null handling as setViewFontDepth: null stores the theme font, not the main view font.
     */
    public void setViewFontQQ(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        this.viewFontQQ = font;
    }

    public Font getViewFontTicker() {
        if (viewFontTicker != null) {
            return viewFontTicker;
        }
        else {
            return getViewFont(); // defaults to the normal font
        }
    }

    /**
     * Same null handling as the other font setters.
     */
    public void setViewFontTicker(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        this.viewFontTicker = font;
    }

    /**
     * Returns the owned instance, not a copy, so changes made through it change this object's
     * color settings.
     */
    public DepthTradingColorPrefs getColorPrefs() {
        return colorPrefs;
    }

    public DepthTradingOrderPrefs getOrderPrefs() {
        return orderPrefs;
    }

    public DepthTradingActionPrefs getActionPrefs() {
        return this.actionPrefs;
    }

    /**
     * method that loads the settings from several properties
     * @param depthTradingPrefix the prefix that is used for the depth trading view prefs
     * @param source the source properties,
     * where one can find the font
     */
    public void loadFrom(final String depthTradingPrefix,
                         final SettingsData source) {
        //reset defaults
        resetDefaults();
        // Defaults are applied before this check, so a null source still leaves the object fully
        // reset.
        if (source == null) {
            return;
        }

        // Same prefix construction as saveTo; for example, depthTradingPrefix "x" gives
        // "x.depthTrading.", and every key below is appended to it.
        String prefix =
                depthTradingPrefix
                + DEPTH_TRADE_PREFIX_LID;
        // get the currently selected font
        Font font = source.getFont(prefix
                + VIEW_FONT_LID,
                                   null);
        Font fontDepth = source.getFont(prefix
                + VIEW_FONT_DEPTH_LID,
                                        null);
        Font fontQQ = source.getFont(prefix
                + VIEW_FONT_QQ_LID,
                                     null);
        Font fontTicker = source.getFont(prefix
                + VIEW_FONT_TICKER_LID,
                                         null);

        // oe - clickpad view style
        String style = source.get(prefix
                + TICKET_STYLE_LID,
                                  null);
        // Style and key are read with null fallbacks; a missing style reaches setTicketStyle as
        // null and becomes style B.
        String customTicketKey = source.get(prefix
                + TICKET_KEY_LID,
                                            null);

        // handle depth of market view settings
        boolean autoHidePrices = source.getBoolean(prefix
                + AUTO_HIDE_PRICES_LID,
                                                   DEFAULT_HIDE_PRICES_BETWEEN_SPREAD);
        boolean hidePricesNoBidAsk = source.getBoolean(prefix
                + HIDE_PRICES_WO_BID_ASK_LID,
                                                       DEFAULT_HIDE_PRICES_WO_BID_ASK);
        // Read raw here; setDefaultPriceLevels clamps the count and setCenterDepthMode maps
        // unknown codes, so out-of-range stored values still load as valid ones.
        int defaultDepthLevels = source.getInt(prefix
                + DEFAULT_PRICE_LEVELS_LID,
                                               DEFAULT_PRICE_LEVELS);
        int centerDepthMode = source.getInt(prefix
                + CENTER_DEPTH_MODE_LID,
                                            DEFAULT_CENTER_DEPTH_WHERE);
        boolean autoCenterEnabled = source.getBoolean(prefix
                + AUTO_CENTER_ENABLED_LID,
                                                      DEFAULT_AUTO_CENTER);
        boolean autoCenterOffscreen = source.getBoolean(prefix
                + AUTO_CENTER_OFFSCREEN_LID,
                                                        DEFAULT_AUTO_CENTER_PRICE_OFFSCREEN);

        // Values are applied only after all reads; absent fonts arrive as null and the setters
        // turn them into the theme font.
        setViewFont(font);
        setViewFontDepth(fontDepth);
        setViewFontQQ(fontQQ);
        setViewFontTicker(fontTicker);
        setTicketStyle(style);
        setCustomTicketKey(customTicketKey);
        setHidePricesBetweenSpread(autoHidePrices);
        setHidePricesWithoutBidAsk(hidePricesNoBidAsk);
        setDefaultPriceLevels(defaultDepthLevels);
        setCenterDepthMode(centerDepthMode);
        setAutoCentering(autoCenterEnabled);
        setAutoCenterPriceOffscreen(autoCenterOffscreen);

        // Grid and panel values are read and applied in one step; their fallbacks match the field
        // initializers: select-columns style, sizes on, other columns off, panels shown.
        setGridStyle(source.getInt(prefix
                + GRID_STYLE_LID,
                                   DEFAULT_GRID_STYLE));
        setGridColumnOrders(source.getBoolean(prefix
                + GRID_COLUMN_ORDER_LID,
                                              false));
        setGridColumnPrice(source.getBoolean(prefix
                + GRID_COLUMN_PRICE_LID,
                                             false));
        setGridColumnSizes(source.getBoolean(prefix
                + GRID_COLUMN_SIZE_LID,
                                             true));
        setGridColumnInfo(source.getBoolean(prefix
                + GRID_COLUMN_INFO_LID,
                                            false));

        setShowQuickQuote(source.getBoolean(prefix
                + SHOW_QUICK_QUOTE_LID,
                                            true));
        setShowTimeQuotes(source.getBoolean(prefix
                + SHOW_TIME_QUOTES_LID,
                                            true));
        setShowPlugins(source.getBoolean(prefix
                + SHOW_PLUGINS_LID,
                                         true));
        setShowToolsOrderSummary(source.getBoolean(prefix
                + SHOW_TOOLS_ORDER_SUMMARY_LID, true));
        setShowToolsRecenterButton(source.getBoolean(prefix
                + SHOW_TOOLS_RECENTER_BUTTON_LID, true));
        setShowToolsDisplayOptions(source.getBoolean(prefix
                + SHOW_TOOLS_DISPLAY_OPTIONS_LID, true));

        // Color prefs get the plain prefix, while order and action prefs get ".orders." and
        // ".actions." added; saveTo uses the same prefixes, and changing one side stops saved data
        // from reading back.
        colorPrefs.loadFrom(prefix,
                            source);

        orderPrefs.loadLayout(prefix
                + ORDER_SETTINGS_LID,
                              source);
        actionPrefs.loadLayout(prefix
                + ACTION_SETTINGS_LID,
                               source);
    }

    /**
     * method that saves the settings to several properties
     * @param depthTradingPrefix the prefix that is used for the depth trading view prefs
     * @param destination the destination properties where one can get/set font data
     */
    public void saveTo(final String depthTradingPrefix,
                       final SettingsData destination) {
        // Unlike loadFrom, a null destination returns without changing this object's state.
        if (destination == null) {
            return;
        }

        String prefix =
                depthTradingPrefix
                + DEPTH_TRADE_PREFIX_LID;
        // put the font properties
        Font font = getViewFont();
        // Getters are used, not fields, so a font field that is null is saved as the font its
        // getter falls back to.
        Font fontDepth = getViewFontDepth();
        Font fontQQ = getViewFontQQ();
        Font fontTicker = getViewFontTicker();

        destination.putFont(prefix
                + VIEW_FONT_LID, font);
        destination.putFont(prefix
                + VIEW_FONT_DEPTH_LID, fontDepth);
        destination.putFont(prefix
                + VIEW_FONT_QQ_LID, fontQQ);
        destination.putFont(prefix
                + VIEW_FONT_TICKER_LID, fontTicker);

        // oe - ticket style
        String ticketStyle = getTicketStyle();
        // The style written here comes from getTicketStyle, so a custom style without a key is
        // saved as style B.
        String customTicketKey = getCustomTicketKey();
        destination.put(prefix
                + TICKET_STYLE_LID, ticketStyle);
        // A null key is written as an empty string; getTicketStyle treats empty and null keys
        // alike, so both give style B when the style is custom.
        if (customTicketKey == null) {
            destination.put(prefix
                    + TICKET_KEY_LID, "");
        }
        else {
            destination.put(prefix
                    + TICKET_KEY_LID, customTicketKey);
        }
        // handle depth of market view settings
        destination.putBoolean(prefix
                + AUTO_HIDE_PRICES_LID, isHidePricesBetweenSpread());
        destination.putBoolean(prefix
                + HIDE_PRICES_WO_BID_ASK_LID, isHidePricesWithoutBidAsk());
        // These int values are already clamped or normalized by their setters, so only valid
        // counts and codes are written.
        destination.putInt(prefix
                + DEFAULT_PRICE_LEVELS_LID, getDefaultPriceLevels());
        destination.putInt(prefix
                + CENTER_DEPTH_MODE_LID, getCenterDepthMode());
        destination.putBoolean(prefix
                + AUTO_CENTER_ENABLED_LID, isAutoCentering());
        destination.putBoolean(prefix
                + AUTO_CENTER_OFFSCREEN_LID, isAutoCenterPriceOffscreen());

        destination.putInt(prefix
                + GRID_STYLE_LID, getGridStyle());
        destination.putBoolean(prefix
                + GRID_COLUMN_ORDER_LID, isGridColumnOrders());
        destination.putBoolean(prefix
                + GRID_COLUMN_PRICE_LID, isGridColumnPrice());
        destination.putBoolean(prefix
                + GRID_COLUMN_SIZE_LID, isGridColumnSizes());
        destination.putBoolean(prefix
                + GRID_COLUMN_INFO_LID, isGridColumnInfo());

        destination.putBoolean(prefix
                + SHOW_QUICK_QUOTE_LID, isShowQuickQuote());
        destination.putBoolean(prefix
                + SHOW_TIME_QUOTES_LID, isShowTimeQuotes());
        destination.putBoolean(prefix
                + SHOW_PLUGINS_LID, isShowPlugins());
        destination.putBoolean(prefix
                + SHOW_TOOLS_ORDER_SUMMARY_LID, isShowToolsOrderSummary());
        destination.putBoolean(prefix
                + SHOW_TOOLS_RECENTER_BUTTON_LID, isShowToolsRecenterButton());
        destination.putBoolean(prefix
                + SHOW_TOOLS_DISPLAY_OPTIONS_LID, isShowToolsDisplayOptions());

        // Same prefixes as the matching calls in loadFrom, so the nested settings read back from
        // where they were written.
        colorPrefs.saveTo(prefix,
                          destination);

        orderPrefs.saveLayout(prefix
                + ORDER_SETTINGS_LID,
                              destination);
        actionPrefs.saveLayout(prefix
                + ACTION_SETTINGS_LID,
                               destination);
    }

    /** check if the mls feature is supported for "child" users */
    public static boolean isMLSChildFeatureSupported() {
        // Static check on the master user's enabled features; it reads no state of this class.
        return UserData.getMasterUser().isFeatureEnabled(104);
    }

    /**
     * Suffixes used for click trading settings for the different Depth Trading fields
     */
    private static final String DEPTH_TRADING = ".depthTrading";
    /**
     * Field and click-type suffixes follow DEPTH_TRADING; for example, ".depthTrading" + ".bid" +
     * ".left" gives ".depthTrading.bid.left".
     */
    private static final String LEFT_CLICK_KEY = ".left";
    private static final String RIGHT_CLICK_KEY = ".right";
    private static final String LEFT_DBL_CLICK_KEY = ".leftDbl";
    private static final String RIGHT_DBL_CLICK_KEY = ".rightDbl";
    private static final String STOCKS_KEY = ".stocks";
    private static final String FUTURES_KEY = ".futures";
    private static final String OPTIONS_KEY = ".options";
    private static final String ALL_KEY = ".all";
    private static final String BID_KEY = ".bid";
    private static final String ASK_KEY = ".ask";
    private static final String BSIZE_KEY = ".bsize";
    private static final String ASIZE_KEY = ".asize";
    private static final String ORDER_KEY = ".order";
    private static final String CENTER_KEY = ".center";

    /**
     * Common helper method to set a click action for a Depth Trading field
     * If the action is null, then it removes the key from the OrderEntryDefaults
     */
    public static void setFieldAction(OrderEntryDefaults oeDefaults,
                                      FieldClickAction action,
                                      String fieldKey,
                                      String clickTypeKey) {
        // Stores the action's layout name, for example "buy" for BUY; after a removal the getter
        // returns the field's default.
        if (action != null) {
            oeDefaults.setProperty(null,
                                   DEPTH_TRADING + fieldKey + clickTypeKey,
                                   action.getLayoutName());
        }
        else {
            oeDefaults.remove(null,
                              DEPTH_TRADING + fieldKey + clickTypeKey);
        }
    }

    /**
     * Writes the ".depthTrading.bid.left" key, which getBidLeftClickAction reads back.
     */
    public static void setBidLeftClickAction(OrderEntryDefaults oeDefaults,
                                             FieldClickAction action) {
        setFieldAction(oeDefaults,
                       action,
                       BID_KEY,
                       LEFT_CLICK_KEY);
    }

    public static void setAskLeftClickAction(OrderEntryDefaults oeDefaults,
                                             FieldClickAction action) {
        setFieldAction(oeDefaults,
                       action,
                       ASK_KEY,
                       LEFT_CLICK_KEY);
    }

    /**
     * A complete key used as-is by both the setter and getter below, not built from DEPTH_TRADING.
     */
    public static final String CLICK_TRADING_SINGLE_CLICK_ENABLED = ".depthTradingsingle.click.enabled";

    public static void setIsSingleClickTrading(OrderEntryDefaults oeDefaults,
                                               boolean isSelected) {
        oeDefaults.setBooleanProperty(null,
                                      CLICK_TRADING_SINGLE_CLICK_ENABLED,
                                      isSelected);
    }

    public static boolean getIsSingleClickTrading(OrderEntryDefaults oeDefaults) {
        // Returns true when the property has never been set.
        return oeDefaults.getBooleanProperty(null,
                                             CLICK_TRADING_SINGLE_CLICK_ENABLED,
                                             true);
    }

    public static void setBSizeLeftClickAction(OrderEntryDefaults oeDefaults,
                                               FieldClickAction action) {
        setFieldAction(oeDefaults,
                       action,
                       BSIZE_KEY,
                       LEFT_CLICK_KEY);
    }

    public static void setASizeLeftClickAction(OrderEntryDefaults oeDefaults,
                                               FieldClickAction action) {
        setFieldAction(oeDefaults,
                       action,
                       ASIZE_KEY,
                       LEFT_CLICK_KEY);
    }

    /**
     * Common helper method to get a click action for a Depth Trading field
     */
    public static FieldClickAction getFieldClickAction(OrderEntryDefaults oeDefaults,
                                                       String fieldKey,
                                                       String clickTypeKey,
                                                       FieldClickAction defaultIfNotFound) {
        // A missing property comes back as null, which lookup turns into defaultIfNotFound.
        String name = oeDefaults.getProperty(null,
                                             DEPTH_TRADING + fieldKey + clickTypeKey,
                                             null);
        return FieldClickAction.lookup(name,
                                       defaultIfNotFound);
    }

    /**
     * Returns DISABLED when the bid key is unset or its stored name matches no action.
     */
    public static FieldClickAction getBidLeftClickAction(OrderEntryDefaults oeDefaults) {
        return getFieldClickAction(oeDefaults,
                                   BID_KEY,
                                   LEFT_CLICK_KEY,
                                   DEF_BID_LEFT_CLICK_ACTION);
    }

    public static FieldClickAction getAskLeftClickAction(OrderEntryDefaults oeDefaults) {
        return getFieldClickAction(oeDefaults,
                                   ASK_KEY,
                                   LEFT_CLICK_KEY,
                                   DEF_ASK_LEFT_CLICK_ACTION);
    }

    /**
     * Falls back to DEF_BSIZE_LEFT_CLICK_ACTION (BUY), where the bid and ask getters fall back to
     * DISABLED.
     */
    public static FieldClickAction getBSizeLeftClickAction(OrderEntryDefaults oeDefaults) {
        return getFieldClickAction(oeDefaults,
                                   BSIZE_KEY,
                                   LEFT_CLICK_KEY,
                                   DEF_BSIZE_LEFT_CLICK_ACTION);
    }

    public static FieldClickAction getASizeLeftClickAction(OrderEntryDefaults oeDefaults) {
        return getFieldClickAction(oeDefaults,
                                   ASIZE_KEY,
                                   LEFT_CLICK_KEY,
                                   DEF_ASIZE_LEFT_CLICK_ACTION);
    }

    /**
     * Define the constants for the default actions for each of the Depth Trading fields
     */
    public static final OrderClickAction DEF_ORDER_LEFT_CLICK_ACTION = OrderClickAction.DISABLED;
    public static final OrderClickAction DEF_ORDER_LEFT_DBL_CLICK_ACTION = OrderClickAction.CHANGE_ORDER;
    public static final OrderClickAction DEF_ORDER_RIGHT_CLICK_ACTION = OrderClickAction.CANCEL_ORDER;
    public static final OrderClickAction DEF_ORDER_RIGHT_DBL_CLICK_ACTION = OrderClickAction.CANCEL_ALL_ORDERS;

    /**
     * Returned by the getters when a key is absent or holds an unmatched name; clearing a key by
     * passing null to setFieldAction brings these back.
     */
    public static final FieldClickAction DEF_BID_LEFT_CLICK_ACTION = FieldClickAction.DISABLED;
    public static final FieldClickAction DEF_ASK_LEFT_CLICK_ACTION = FieldClickAction.DISABLED;
    public static final FieldClickAction DEF_BSIZE_LEFT_CLICK_ACTION = FieldClickAction.BUY;
    public static final FieldClickAction DEF_ASIZE_LEFT_CLICK_ACTION = FieldClickAction.SELL;

    /**
     * Define the constants for the DND Change Price setting
     */
    public static final String ENABLE_DND_PRICE_CHANGE_KEY = ".enableDragPriceChange";

    /**
     * key for the level DND Change Price setting
     */
    public static final String ENABLE_LEVEL_DND_PRICE_CHANGE_KEY = ".enableLevelDragPriceChange";

    /**
     * default active state
     */
    public static final boolean DEF_ENABLE_CYCLE_RECENTER_ACTION = true;

    /**
     * Enable/disable cycle recenter right-click menu option
     */
    public static final String ENABLE_CYCLE_CENTER_ACTION_KEY = ".enableCycleCenterDepthAction";

    /**
     * All order click actions share one key family, DEPTH_TRADING + ORDER_KEY + click type; for
     * example, ".depthTrading.order.leftDbl".
     */
    public static void setOrderLeftClickAction(OrderEntryDefaults oeDefaults,
                                               OrderClickAction action) {
        setOrderAction(oeDefaults,
                       action,
                       LEFT_CLICK_KEY);
    }

    public static void setOrderRightClickAction(OrderEntryDefaults oeDefaults,
                                                OrderClickAction action) {
        setOrderAction(oeDefaults,
                       action,
                       RIGHT_CLICK_KEY);
    }

    public static void setOrderLeftDblClickAction(OrderEntryDefaults oeDefaults,
                                                  OrderClickAction action) {
        setOrderAction(oeDefaults,
                       action,
                       LEFT_DBL_CLICK_KEY);
    }

    public static void setOrderRightDblClickAction(OrderEntryDefaults oeDefaults,
                                                   OrderClickAction action) {
        setOrderAction(oeDefaults,
                       action,
                       RIGHT_DBL_CLICK_KEY);
    }

    /**
     * Same store-or-remove pattern as setFieldAction, with the field part fixed to ORDER_KEY.
     */
    public static void setOrderAction(OrderEntryDefaults oeDefaults,
                                      OrderClickAction action,
                                      String clickTypeKey) {
        if (action != null) {
            oeDefaults.setProperty(null,
                                   DEPTH_TRADING + ORDER_KEY + clickTypeKey,
                                   action.getLayoutName());
        }
        else {
            oeDefaults.remove(null,
                              DEPTH_TRADING + ORDER_KEY + clickTypeKey);
        }
    }

    public static OrderClickAction getOrderLeftClickAction(OrderEntryDefaults oeDefaults) {
        return getOrderAction(oeDefaults,
                              LEFT_CLICK_KEY,
                              DEF_ORDER_LEFT_CLICK_ACTION);
    }

    public static OrderClickAction getOrderRightClickAction(OrderEntryDefaults oeDefaults) {
        return getOrderAction(oeDefaults,
                              RIGHT_CLICK_KEY,
                              DEF_ORDER_RIGHT_CLICK_ACTION);
    }

    public static OrderClickAction getOrderLeftDblClickAction(OrderEntryDefaults oeDefaults) {
        return getOrderAction(oeDefaults,
                              LEFT_DBL_CLICK_KEY,
                              DEF_ORDER_LEFT_DBL_CLICK_ACTION);
    }

    public static OrderClickAction getOrderRightDblClickAction(OrderEntryDefaults oeDefaults) {
        return getOrderAction(oeDefaults,
                              RIGHT_DBL_CLICK_KEY,
                              DEF_ORDER_RIGHT_DBL_CLICK_ACTION);
    }

    /**
     * Works like getFieldClickAction; for example, a stored "CANCELALL" matches
     * CANCEL_ALL_ORDERS's layout name because case is ignored.
     */
    public static OrderClickAction getOrderAction(OrderEntryDefaults oeDefaults,
                                                  String clickTypeKey,
                                                  OrderClickAction defaultIfNotFound) {
        String name = oeDefaults.getProperty(null,
                                             DEPTH_TRADING + ORDER_KEY + clickTypeKey,
                                             null);

        return OrderClickAction.lookup(name,
                                       defaultIfNotFound);
    }

    /**
     * Values are stored by layoutName and shown by displayName; lookup accepts either, so names
     * saved in either form read back.
     */
    public enum FieldClickAction {
        BUY("buy", "Buy"),
        SELL("sell", "Sell"),
        DISABLED("disabled", "Disabled");

        /**
         * layoutName is the persisted form, so renaming it changes which stored values match.
         */
        public final String layoutName;
        public final String displayName;

        FieldClickAction(String layoutName,
                         String displayName) {
            this.layoutName = layoutName;
            this.displayName = displayName;
        }

        public String getLayoutName() {
            return layoutName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Look up an enum by its string name (layoutName or displayName).
         * @param name the String to try to match
         * @param defaultIfNotFound the default value if there is no match
         * @return an enum that matches the name or defaultIfNotFound if no match is found
         */
        public static FieldClickAction lookup(String name,
                                              FieldClickAction defaultIfNotFound) {
            // Stays null until a match is found; it is checked after both passes to decide whether
            // the default applies.
            FieldClickAction foundAction = null;

            // A null or empty name skips both passes and falls through to the default.
            if (name != null && name.length() > 0) {
                // List the action enums
                FieldClickAction[] actions = FieldClickAction.values();

                // First, try to match the layout name against the action's name
                for (FieldClickAction action : actions) {
                    // Layout names of all constants are tried before any display name, so a
                    // layout-name match wins.
                    if (name.equalsIgnoreCase(action.layoutName)) {
                        foundAction = action;
                        break;
                    }
                }

                // If no match so far, try matching the display name
                if (foundAction == null) {
                    for (FieldClickAction action : actions) {
                        // For example, "Sell" already matches SELL's layout name "sell" in the
                        // first pass, since case is ignored; this pass only catches display names
                        // that differ from their layout name.
                        if (name.equalsIgnoreCase(action.displayName)) {
                            foundAction = action;
                            break;
                        }
                    }
                }
            }

            // If still no match, set the default value
            if (foundAction == null) {
                // defaultIfNotFound may itself be null, and is then returned as is.
                foundAction = defaultIfNotFound;
            }

            return foundAction;
        }

        /**
         * String conversion gives the display name, for example "Buy" rather than BUY.
         */
        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    /**
     * Same layout and display naming scheme as FieldClickAction; layout names are what
     * setOrderAction stores in OrderEntryDefaults.
     */
    public enum OrderClickAction {
        CANCEL_ORDER("cancelLast", "Cancel most recent order at this level"),
        CANCEL_ALL_ORDERS("cancelAll", "Cancel all orders at this level"),
        CHANGE_ORDER("changeLast", "Open change ticket for the most recent order at this level"),
        PAUSE_RELEASE_ORDER("pauseReleaseLast", "Pause/Release most recent order at this level"),
        PAUSE_RELEASE_ALL_ORDERS("pauseReleaseAll", "Pause/Release all orders at this level"),
        DISABLED("disabled", "Disabled");

        public final String layoutName;
        public final String displayName;

        OrderClickAction(String layoutName,
                         String displayName) {
            this.layoutName = layoutName;
            this.displayName = displayName;
        }

        public String getLayoutName() {
            return layoutName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Look up an enum by its string name (layoutName or displayName).
         * @param name the String to try to match
         * @param defaultIfNotFound the default value if there is no match
         * @return an enum that matches the name or defaultIfNotFound if no match is found
         */
        public static OrderClickAction lookup(String name,
                                              OrderClickAction defaultIfNotFound) {
            OrderClickAction foundAction = null;
            // Same two passes; for example, "Cancel all orders at this level" matches no layout
            // name, then matches CANCEL_ALL_ORDERS in the display pass.
            if (name != null && name.length() > 0) {
                // List the action enums
                OrderClickAction[] actions = OrderClickAction.values();

                // First, try to match the layout name against the action's name
                for (OrderClickAction action : actions) {
                    if (name.equalsIgnoreCase(action.layoutName)) {
                        foundAction = action;
                        break;
                    }
                }

                // If no match so far, try matching the display name
                if (foundAction == null) {
                    for (OrderClickAction action : actions) {
                        if (name.equalsIgnoreCase(action.displayName)) {
                            foundAction = action;
                            break;
                        }
                    }
                }
            }

            // If still no match, set the default value
            if (foundAction == null) {
                foundAction = defaultIfNotFound;
            }
            return foundAction;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }
    /**
     * The key joins DEPTH_TRADING, ORDER_KEY and the setting suffix, giving
     * ".depthTrading.order.enableDragPriceChange".
     */
    public static void setEnableDNDChangePrice(OrderEntryDefaults oeDefaults,
                                               boolean enable) {
        oeDefaults.setBooleanProperty(null,
                                      DEPTH_TRADING + ORDER_KEY + ENABLE_DND_PRICE_CHANGE_KEY,
                                      enable);
    }

    /**
     * Returns true when unset, whereas the level variant below returns false when unset.
     */
    public static boolean isEnableDNDChangePrice(OrderEntryDefaults oeDefaults) {
        return oeDefaults.getBooleanProperty(null,
                                             DEPTH_TRADING + ORDER_KEY + ENABLE_DND_PRICE_CHANGE_KEY,
                                             true);
    }

    public static void setEnableLevelDNDChangePrice(OrderEntryDefaults oeDefaults,
                                                    boolean enable) {
        oeDefaults.setBooleanProperty(null,
                                      DEPTH_TRADING + ORDER_KEY + ENABLE_LEVEL_DND_PRICE_CHANGE_KEY,
                                      enable);
    }

    /**
     * Key ".depthTrading.order.enableLevelDragPriceChange", separate from the plain drag setting.
     */
    public static boolean isEnableLevelDNDChangePrice(OrderEntryDefaults oeDefaults) {
        return oeDefaults.getBooleanProperty(null,
                                             DEPTH_TRADING + ORDER_KEY + ENABLE_LEVEL_DND_PRICE_CHANGE_KEY,
                                             false);
    }

    /**
     * The key is ".depthTrading.center.enableCycleCenterDepthAction".
     */
    public static void setEnableCycleCenterAction(OrderEntryDefaults oeDefaults,
                                                  boolean enable) {
        oeDefaults.setBooleanProperty(null,
                                      DEPTH_TRADING + CENTER_KEY + ENABLE_CYCLE_CENTER_ACTION_KEY,
                                      enable);
    }

    /**
     * Returns DEF_ENABLE_CYCLE_RECENTER_ACTION (true) when the property is unset.
     */
    public static boolean isEnableCycleCenterAction(OrderEntryDefaults oeDefaults) {
        return oeDefaults.getBooleanProperty(null,
                                             DEPTH_TRADING + CENTER_KEY + ENABLE_CYCLE_CENTER_ACTION_KEY,
                                             DEF_ENABLE_CYCLE_RECENTER_ACTION);
    }
}
