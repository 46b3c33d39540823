/*
 * Holds the color preferences for depth trading: colored zones for bid and ask prices and sizes,
 * best bid and ask reference lines, the highlighted price, order row colors per side, MLS child
 * order colors, the QQ and ticker color schemes, and a pair of MMThemeColor holders. resetDefaults
 * fills every value from the current LAFSettings theme plus a few fixed colors. loadFrom resets
 * and then overlays values read from a SettingsData under keys built by prefixing the constants
 * below with a caller-given name, and saveTo writes them back under the same keys. A second
 * MMThemeColor copy receives edits while setUsingTemp(true) is in effect, and getMMThemeColor
 * chooses which copy callers see.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;

import java.awt.Color;

/**
 * Implementing Cloneable lets clone() call Object.clone without it throwing
 * CloneNotSupportedException; all state lives in plain fields that the copy starts with.
 */
public class DepthTradingColorPrefs implements Cloneable
{
    /**
     * Key fragments appended to the name passed to loadFrom and saveTo; those ending in "." act as
     * prefixes for a nested layout or a further suffix.
     */
    private static final String  MM_THEME_COLORS_LID         = "mmThemeColors.";
    private static final String  COLOR_SCHEME_QQ_LID         = "colorSchemeQQ.";
    private static final String  COLOR_SCHEME_TICKER_LID     = "colorSchemeTicker.";

    /**
     * Order color keys; loadFrom reads them only when the override flag stored under
     * OVERRIDE_ORDER_COLOR_LID is true, but saveTo writes them whatever that flag is.
     */
    private static final String  OVERRIDE_ORDER_COLOR_LID    = "depthPref.overrideOrderColor";
    private static final String  ORDER_COLOR_BEHAVIOR_LID    = "depthPref.orderColorBehavior";
    private static final String  BUY_ORDER_BGCOLOR_LID       = "depthPref.buyOrderBgColor";
    private static final String  BUY_ORDER_FGCOLOR_LID       = "depthPref.buyOrderFgColor";
    private static final String  SELL_ORDER_BGCOLOR_LID      = "depthPref.sellOrderBgColor";
    private static final String  SELL_ORDER_FGCOLOR_LID      = "depthPref.sellOrderFgColor";
    private static final String  BUY_COVER_ORDER_BGCOLOR_LID = "depthPref.buyCoverOrderBgColor";
    private static final String  BUY_COVER_ORDER_FGCOLOR_LID = "depthPref.buyCoverOrderFgColor";
    private static final String  SELL_SHORT_ORDER_BGCOLOR_LID= "depthPref.sellShortOrderBgColor";
    private static final String  SELL_SHORT_ORDER_FGCOLOR_LID= "depthPref.sellShortOrderFgColor";

    /**
     * MLS child keys come in changeable and notChangeable variants; both loadFrom and saveTo skip
     * them unless DepthTradingPrefs.isMLSChildFeatureSupported() returns true.
     */
    private static final String  MLS_CHILD_BUY_BGCOLOR_LID              = "depthPref.mlsChild.changeable.buyOrderBgColor";
    private static final String  MLS_CHILD_BUY_FGCOLOR_LID              = "depthPref.mlsChild.changeable.buyOrderFgColor";
    private static final String  MLS_CHILD_DISABLED_BUY_BGCOLOR_LID     = "depthPref.mlsChild.notChangeable.buyOrderBgColor";
    private static final String  MLS_CHILD_DISABLED_BUY_FGCOLOR_LID     = "depthPref.mlsChild.notChangeable.buyOrderFgColor";
    private static final String  MLS_CHILD_SELL_BGCOLOR_LID             = "depthPref.mlsChild.changeable.sellOrderBgColor";
    private static final String  MLS_CHILD_SELL_FGCOLOR_LID             = "depthPref.mlsChild.changeable.sellOrderFgColor";
    private static final String  MLS_CHILD_DISABLED_SELL_BGCOLOR_LID    = "depthPref.mlsChild.notChangeable.sellOrderBgColor";
    private static final String  MLS_CHILD_DISABLED_SELL_FGCOLOR_LID    = "depthPref.mlsChild.notChangeable.sellOrderFgColor";

    /**
     * Zone prefixes are combined with the FIELD_* suffixes, e.g. name "L" gives
     * "LdepthBidPriceZone.FieldEnabled", "LdepthBidPriceZone.FieldTextColor" and
     * "LdepthBidPriceZone.FieldHighlightColor".
     */
    private static final String  BID_PRICE_ZONE_LID          = "depthBidPriceZone.";
    private static final String  ASK_PRICE_ZONE_LID          = "depthAskPriceZone.";
    private static final String  BSIZE_ZONE_LID              = "depthBSizeZone.";
    private static final String  ASIZE_ZONE_LID              = "depthASizeZone.";

    /**
     * Each reference line has a single color, which saveTo writes under both the text and
     * highlight suffixes, while loadFrom reads only the text suffix.
     */
    private static final String  BBID_REF_LINE_LID           = "depthBBidRefLine.";
    private static final String  BASK_REF_LINE_LID           = "depthBAskRefLine.";

    private static final String  HIGHLIGHT_PRICE_ZONE_LID    = "depthHighlightPrice.";
    /**
     * Unlike the other zone prefixes this one is used as a complete key with no suffix, so the
     * stored key ends in the dot.
     */
    private static final String  COLOR_PRICE_COLUMN_QUOTES_LID    = "depthColorPriceColumnQuotes.";

    /**
     * Suffixes shared by every zone and reference-line prefix above.
     */
    private static final String  FIELD_ENABLE_LID            = "FieldEnabled";
    private static final String  FIELD_FG_COLOR_LID          = "FieldTextColor";
    private static final String  FIELD_BG_COLOR_LID          = "FieldHighlightColor";

    /**
     * Main MMThemeColor, the only one loaded from and saved to settings; mmThemeColorsTemp is a
     * working copy that getMMThemeColor returns instead while usingTemp is true.
     */
    private MMThemeColor mmThemeColors = new MMThemeColor();
    private MMThemeColor mmThemeColorsTemp = new MMThemeColor();
    /**
     * Neither resetDefaults nor loadFrom touches this flag, so the main/temp choice survives a
     * reset or reload.
     */
    private boolean usingTemp = false;

    /**
     * Null only until the constructor's resetDefaults assigns the LAF scheme.
     */
    private ColorScheme colorSchemeQQ     = null;
    private ColorScheme colorSchemeTicker = null;

    /**
     * Gates whether loadFrom reads the stored order and MLS child colors; while false those colors
     * stay at the theme values set by resetDefaults.
     */
    private boolean overrideOrderColors = false;

    /**
     * These initial values are replaced during construction, when resetDefaults assigns the
     * theme's executed-trade row colors.
     */
    private Color buyOrderBgColor       = new Color(0,65,160);
    private Color buyOrderFgColor       = Color.WHITE;
    private Color sellOrderBgColor      = new Color(135,12,0);
    private Color sellOrderFgColor      = Color.WHITE;
    
    private Color buyCoverOrderBgColor  = new Color(0,65,160);
    private Color buyCoverOrderFgColor  = Color.WHITE;
    private Color sellShortOrderBgColor = new Color(135,12,0);
    private Color sellShortOrderFgColor = Color.WHITE;

    /**
     * Compared case-insensitively against the DepthOrderColorSetting ids; resetDefaults leaves it
     * alone, so until loadFrom or the setter runs it stays empty and none of the three
     * isOrderColorBehavior checks match.
     */
    private String orderColorBehaviorSetting = "";

    /**
     * Field initializers run in textual order, so these take the Color objects assigned just
     * above; resetDefaults overwrites all of them anyway.
     */
    private Color buyBgColorMLSChild      = buyOrderBgColor;
    private Color buyFgColorMLSChild      = buyOrderFgColor;
    private Color buyBgColorMLSChildDisabled = buyOrderBgColor;
    private Color buyFgColorMLSChildDisabled = buyOrderFgColor;
    private Color sellBgColorMLSChild     = sellOrderBgColor;
    private Color sellFgColorMLSChild     = sellOrderFgColor;
    private Color sellBgColorMLSChildDisabled= sellOrderBgColor;
    private Color sellFgColorMLSChildDisabled= sellOrderFgColor;

    /**
     * Each zone pairs an enable flag with a text and a highlight color; the colors are null only
     * until resetDefaults gives them values.
     */
    private boolean depthBidPriceZone = false;
    private Color   depthBidPriceZoneFgColor = null;
    private Color   depthBidPriceZoneBgColor = null;

    private boolean depthAskPriceZone = false;
    private Color   depthAskPriceZoneFgColor = null;
    private Color   depthAskPriceZoneBgColor = null;

    private boolean depthBSizeZone   = false;
    private Color   depthBSizeZoneFgColor = null;
    private Color   depthBSizeZoneBgColor = null;

    private boolean depthASizeZone   = false;
    private Color   depthASizeZoneFgColor = null;
    private Color   depthASizeZoneBgColor = null;

    private boolean depthBBidRefLine   = false;
    private Color   depthBBidRefLineColor = null;

    private boolean depthBAskRefLine   = false;
    private Color   depthBAskRefLineColor = null;

    private boolean depthHighlightPrice   = false;
    private Color   depthHighlightPriceFgColor = null;
    private Color   depthHighlightPriceBgColor = null;

    /**
     * Left out of resetDefaults; loadFrom reads it with a fixed false default rather than the
     * current value.
     */
    private boolean isColorPriceColumnWithQuotes = false;

    /**
     * Calling resetDefaults here means a new instance reflects the LAF theme current at
     * construction time.
     */
    public DepthTradingColorPrefs()
    {
        // Create default settings
        resetDefaults();
    }

    /**
     * Object.clone copies fields shallowly; the two MMThemeColor holders are mutable, so they are
     * cloned to keep edits on the copy from reaching the original. ColorScheme references stay
     * shared, and java.awt.Color instances are immutable, so sharing them ties no edits together.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        DepthTradingColorPrefs returnObject = (DepthTradingColorPrefs)super.clone();

        // Helpers objects should be deep cloned
        returnObject.mmThemeColors = (MMThemeColor)mmThemeColors.clone();
        returnObject.mmThemeColorsTemp = (MMThemeColor)mmThemeColorsTemp.clone();

        return returnObject;
    }

    /**
     * Rebuilds defaults from LAFSettings as it is at call time, so calling this after a theme
     * change picks up the new theme. usingTemp, the order color behavior string and the
     * price-column flag keep their current values.
     */
    public void resetDefaults()
    {       
        // Both copies start from the same LAF values; loadFrom later overlays stored settings onto
        // the main copy only.
        mmThemeColors.loadFrom(LAFSettings.getMMThemeColors());
        mmThemeColorsTemp.loadFrom(LAFSettings.getMMThemeColors());

        // Use theme defaults for QQ magnets and Order Ticket colors by default.
        mmThemeColors.setUseThemeColors(true);
        // The same two steps run on each copy so main and temp match after a reset.
        mmThemeColorsTemp.setUseThemeColors(true);

        // Set depth trading overrides
        mmThemeColors.initDepthTradingDefaultOverrides();
        mmThemeColorsTemp.initDepthTradingDefaultOverrides();

        colorSchemeQQ = LAFSettings.getColorScheme();
        colorSchemeTicker = LAFSettings.getColorScheme();

        // Local buy and sell pairs seed the zone colors: the bid price and bid size zones take the
        // buy pair, the ask zones the sell pair.
        Color buyBg = new Color(0,65,160);
        Color buyFg = Color.WHITE;
        Color sellBg= new Color(135,12,0);
        Color sellFg= Color.WHITE;

        depthBidPriceZone = false;
        depthBidPriceZoneFgColor = buyFg;
        depthBidPriceZoneBgColor = buyBg;

        depthAskPriceZone = false;
        depthAskPriceZoneFgColor = sellFg;
        depthAskPriceZoneBgColor = sellBg;

        // Only the two size zones and the highlighted price start enabled; the price zones and
        // both reference lines start off.
        depthBSizeZone   = true;
        depthBSizeZoneFgColor = buyFg;
        depthBSizeZoneBgColor = buyBg;

        depthASizeZone   = true;
        depthASizeZoneFgColor = sellFg;
        depthASizeZoneBgColor = sellBg;

        depthBBidRefLine = false;
        depthBBidRefLineColor = Color.CYAN;

        depthBAskRefLine = false;
        depthBAskRefLineColor = Color.ORANGE;

        depthHighlightPrice   = true;
        depthHighlightPriceFgColor = Color.WHITE;
        depthHighlightPriceBgColor = new Color(204, 0, 204); 


        // default is false so that we don't use user settings unless we let them
        overrideOrderColors = false;

        // Order colors come from the theme's EXECUTED row colors for each side, fetched again from
        // LAFSettings.getOrderColors() on every line.
        buyOrderBgColor       = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
        buyOrderFgColor       = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
        sellOrderBgColor      = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
        sellOrderFgColor      = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
        
        buyCoverOrderBgColor  = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUYCOVER, LAFOrderColors.OrderStatusEnum.EXECUTED);
        buyCoverOrderFgColor  = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUYCOVER, LAFOrderColors.OrderStatusEnum.EXECUTED);
        sellShortOrderBgColor = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.SELLSHORT, LAFOrderColors.OrderStatusEnum.EXECUTED);
        sellShortOrderFgColor = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.SELLSHORT, LAFOrderColors.OrderStatusEnum.EXECUTED);

        // These must follow the order color assignments because they read those fields. Changeable
        // MLS child colors reuse the order colors; the not-changeable ones blend them with gray,
        // weighting 0.7 against 0.3 for backgrounds and 0.8 against 0.2 for text.
        buyBgColorMLSChild    = buyOrderBgColor;
        buyFgColorMLSChild    = buyOrderFgColor;

        buyBgColorMLSChildDisabled    = LAFTheme.blendColor(buyOrderBgColor, Color.GRAY, 0.7, 0.3);
        buyFgColorMLSChildDisabled    = LAFTheme.blendColor(buyOrderFgColor, Color.GRAY, 0.8, 0.2);
        sellBgColorMLSChild   = sellOrderBgColor;
        sellFgColorMLSChild   = sellOrderFgColor;
        sellBgColorMLSChildDisabled   = LAFTheme.blendColor(sellOrderBgColor, Color.GRAY, 0.7, 0.3);
        sellFgColorMLSChildDisabled   = LAFTheme.blendColor(sellOrderFgColor, Color.GRAY, 0.8, 0.2);
    }

    /**
     * Resets first, then overlays stored values; each lookup passes the freshly reset value as its
     * default, so a key missing from settings keeps the theme default. With null settings the
     * object is left in its reset state.
     */
    public void loadFrom(String name, SettingsData settings)
    {
        // We really need resetDefaults to reset to themes and ColorScheme defaults
        resetDefaults();

        if (settings == null)
            return;

        // Only the main copy reads the stored layout; mmThemeColorsTemp keeps its reset values
        // until setUsingTemp(true) copies main into it.
        mmThemeColors.loadLayout(name + MM_THEME_COLORS_LID, settings);

        // if LAFSettings is set to alwaysUseThemeColors then make sure those are used rather than the MMThemeColor
        // in use in the DepthTradingColor prefs
        if (LAFSettings.isAlwaysUseThemeColors())
        {
            // clone the LAF MMTheme color so it can be used wherever
            MMThemeColor themeMMColors = LAFSettings.getMMThemeColors();
            // When the LAF forces theme colors, the layout just loaded is dropped: both copies
            // become separate clones of the LAF instance, so editing them leaves the LAF's own
            // MMThemeColor unchanged.
            mmThemeColors = (MMThemeColor)themeMMColors.clone();
            mmThemeColorsTemp = (MMThemeColor)themeMMColors.clone();
        }

        // Set depth trading overrides
        mmThemeColors.initDepthTradingDefaultOverrides();
        // Applied again after the possible replacement so the LAF clones also carry the depth
        // trading overrides.
        mmThemeColorsTemp.initDepthTradingDefaultOverrides();

        // A missing or unknown stored name falls back through findColorScheme, first to the LAF
        // scheme and then to the master list default.
        setColorSchemeQQ(settings.get(name + COLOR_SCHEME_QQ_LID));
        setColorSchemeTicker(settings.get(name + COLOR_SCHEME_TICKER_LID));

        // The getter supplies the reset value as default; e.g. with no stored BSize flag the size
        // zone stays enabled, because resetDefaults set it to true.
        setDepthBidPriceZoneColored(settings.getBoolean(name + BID_PRICE_ZONE_LID + FIELD_ENABLE_LID, isDepthBidPriceZoneColored()));
        setDepthBidPriceZoneFgColor(settings.getColor(name + BID_PRICE_ZONE_LID + FIELD_FG_COLOR_LID, getDepthBidPriceZoneFgColor()));
        setDepthBidPriceZoneBgColor(settings.getColor(name + BID_PRICE_ZONE_LID + FIELD_BG_COLOR_LID, getDepthBidPriceZoneBgColor()));

        setDepthAskPriceZoneColored(settings.getBoolean(name + ASK_PRICE_ZONE_LID + FIELD_ENABLE_LID, isDepthAskPriceZoneColored()));
        setDepthAskPriceZoneFgColor(settings.getColor(name + ASK_PRICE_ZONE_LID + FIELD_FG_COLOR_LID, getDepthAskPriceZoneFgColor()));
        setDepthAskPriceZoneBgColor(settings.getColor(name + ASK_PRICE_ZONE_LID + FIELD_BG_COLOR_LID, getDepthAskPriceZoneBgColor()));

        setDepthBSizeZoneColored(settings.getBoolean(name + BSIZE_ZONE_LID + FIELD_ENABLE_LID, isDepthBSizeZoneColored()));
        setDepthBSizeZoneFgColor(settings.getColor(name + BSIZE_ZONE_LID + FIELD_FG_COLOR_LID, getDepthBSizeZoneFgColor()));
        setDepthBSizeZoneBgColor(settings.getColor(name + BSIZE_ZONE_LID + FIELD_BG_COLOR_LID, getDepthBSizeZoneBgColor()));

        setDepthASizeZoneColored(settings.getBoolean(name + ASIZE_ZONE_LID + FIELD_ENABLE_LID, isDepthASizeZoneColored()));
        setDepthASizeZoneFgColor(settings.getColor(name + ASIZE_ZONE_LID + FIELD_FG_COLOR_LID, getDepthASizeZoneFgColor()));
        setDepthASizeZoneBgColor(settings.getColor(name + ASIZE_ZONE_LID + FIELD_BG_COLOR_LID, getDepthASizeZoneBgColor()));

        // Reference lines read their color from the text-color key only.
        setDepthBBidRefLine(settings.getBoolean(name + BBID_REF_LINE_LID + FIELD_ENABLE_LID, isDepthBBidRefLine()));
        setDepthBBidRefLineColor(settings.getColor(name + BBID_REF_LINE_LID + FIELD_FG_COLOR_LID, getDepthBBidRefLineColor()));

        setDepthBAskRefLine(settings.getBoolean(name + BASK_REF_LINE_LID + FIELD_ENABLE_LID, isDepthBAskRefLine()));
        setDepthBAskRefLineColor(settings.getColor(name + BASK_REF_LINE_LID + FIELD_FG_COLOR_LID, getDepthBAskRefLineColor()));

        setDepthHighlightPriceColored(settings.getBoolean(name + HIGHLIGHT_PRICE_ZONE_LID + FIELD_ENABLE_LID, isDepthHighlightPriceColored()));
        setDepthHighlightPriceFgColor(settings.getColor(name + HIGHLIGHT_PRICE_ZONE_LID + FIELD_FG_COLOR_LID, getDepthHighlightPriceFgColor()));
        setDepthHighlightPriceBgColor(settings.getColor(name + HIGHLIGHT_PRICE_ZONE_LID + FIELD_BG_COLOR_LID, getDepthHighlightPriceBgColor()));

        setOverrideOrderColors(settings.getBoolean(name + OVERRIDE_ORDER_COLOR_LID, isOverrideOrderColors()));
        // A missing behavior key defaults to the theme-orders id, while the price-column flag
        // falls back to false whatever its current value.
        setOrderColorBehavior(settings.get(name + ORDER_COLOR_BEHAVIOR_LID, DepthTradingColorPrefsPanel.DepthOrderColorSetting.THEME_COLOR_ORDERS.id));
        setColorPriceColumnWithQuotes(settings.getBoolean(name + COLOR_PRICE_COLUMN_QUOTES_LID, false));
        // Skipped unless the override flag just loaded is true, which leaves the theme order
        // colors from resetDefaults in place.
        if (isOverrideOrderColors())
        {
            // bg and fg are reused for every pair below; each block reassigns both before using
            // them.
            Color bg = null;
            Color fg = null;
            
            // A null default makes an absent key detectable: a pair is applied only when its
            // background is stored, and a missing background keeps both theme colors even if a
            // text color was stored.
            bg = loadLayoutColor(name + BUY_ORDER_BGCOLOR_LID, settings, null);
            if (bg != null)
            {
                fg = loadLayoutColor(name + BUY_ORDER_FGCOLOR_LID, settings, null);
                // A stored text color is kept as is; a missing one is chosen from the background's
                // luminosity.
                fg = checkFgColor(fg, bg);
                setBuyOrderBgColor(bg);
                setBuyOrderFgColor(fg);
            }

            bg = loadLayoutColor(name + SELL_ORDER_BGCOLOR_LID, settings, null);
            if (bg != null)
            {
                fg = loadLayoutColor(name + SELL_ORDER_FGCOLOR_LID, settings, null);
                fg = checkFgColor(fg, bg);
                setSellOrderBgColor(bg);
                setSellOrderFgColor(fg);
            }

            bg = loadLayoutColor(name + BUY_COVER_ORDER_BGCOLOR_LID, settings, null);
            if (bg != null)
            {
                fg = loadLayoutColor(name + BUY_COVER_ORDER_FGCOLOR_LID, settings, null);
                fg = checkFgColor(fg, bg);
                setBuyCoverOrderBgColor(bg);
                setBuyCoverOrderFgColor(fg);
            }

            bg = loadLayoutColor(name + SELL_SHORT_ORDER_BGCOLOR_LID, settings, null);
            if (bg != null)
            {
                fg = loadLayoutColor(name + SELL_SHORT_ORDER_FGCOLOR_LID, settings, null);
                fg = checkFgColor(fg, bg);
                setSellShortOrderBgColor(bg);
                setSellShortOrderFgColor(fg);
            }
            
            // MLS child pairs follow the same background-first rule but only when the feature
            // check passes; otherwise they keep the values derived in resetDefaults.
            if(DepthTradingPrefs.isMLSChildFeatureSupported())
            {

                bg = loadLayoutColor(name + MLS_CHILD_BUY_BGCOLOR_LID, settings, null);
                if (bg != null)
                {
                    fg = loadLayoutColor(name + MLS_CHILD_BUY_FGCOLOR_LID, settings, null);
                    fg = checkFgColor(fg, bg);

                    setBuyBgColorMLSChild(bg);
                    setBuyFgColorMLSChild(fg);
                }

                bg = loadLayoutColor(name + MLS_CHILD_DISABLED_BUY_BGCOLOR_LID, settings, null);
                if (bg != null)
                {
                    fg = loadLayoutColor(name + MLS_CHILD_DISABLED_BUY_FGCOLOR_LID, settings, null);
                    fg = checkFgColor(fg, bg);

                    setBuyBgColorMLSChildDisabled(bg);
                    setBuyFgColorMLSChildDisabled(fg);
                }

                bg = loadLayoutColor(name + MLS_CHILD_SELL_BGCOLOR_LID, settings, null);
                if (bg != null)
                {
                    fg = loadLayoutColor(name + MLS_CHILD_SELL_FGCOLOR_LID, settings, null);
                    fg = checkFgColor(fg, bg);

                    setSellBgColorMLSChild(bg);
                    setSellFgColorMLSChild(fg);
                }

                bg = loadLayoutColor(name + MLS_CHILD_DISABLED_SELL_BGCOLOR_LID, settings, null);
                if (bg != null)
                {
                    fg = loadLayoutColor(name + MLS_CHILD_DISABLED_SELL_FGCOLOR_LID, settings, null);
                    fg = checkFgColor(fg, bg);

                    setSellBgColorMLSChildDisabled(bg);
                    setSellFgColorMLSChildDisabled(fg);
                }
            }
        }
    }

    /**
     * Returns fg unchanged when it is present or when bg is null; otherwise picks white for a
     * background luminosity below 128 and black from 128 up, e.g. 40 gives WHITE, 200 gives BLACK
     * and exactly 128 gives BLACK.
     */
    private Color checkFgColor(Color fg, Color bg)
    {
        if (bg != null && fg == null)
        {
            int currentLum = ImageUtil.getLuminosity(bg);
            if (currentLum < 128)
            {
                // Use white
                fg = Color.WHITE;
            }
            else
            {
                // Use black
                fg = Color.BLACK;
            }
        }
        return fg;
    }


    /**
     * Writes every value under the same name-prefixed keys loadFrom reads; null settings writes
     * nothing. Order colors are written whatever the override flag is, so turning the flag on
     * later brings back the last saved colors.
     */
    public void saveTo(String name, SettingsData settings)
    {
        if (settings == null)
            return;

        // Properly set defaults
        mmThemeColors.initDepthTradingDefaultOverrides();

        mmThemeColors.saveLayout(name + MM_THEME_COLORS_LID, settings);

        // Schemes are stored by title; a null scheme or null title writes nothing and leaves any
        // entry already under that key as it was.
        ColorScheme colorScheme = getColorSchemeQQ();
        if (colorScheme != null)
        {
            String schemeName = colorScheme.getTitle();
            if (schemeName != null)
                settings.put(name + COLOR_SCHEME_QQ_LID, schemeName);
        }

        colorScheme = getColorSchemeTicker();
        if (colorScheme != null)
        {
            String schemeName = colorScheme.getTitle();
            if (schemeName != null)
                settings.put(name + COLOR_SCHEME_TICKER_LID, schemeName);
        }

        // Zones are written with their enable flag whether or not they are enabled, so disabled
        // zones still keep their colors.
        saveDepthZoneColors(name + BID_PRICE_ZONE_LID,  settings, isDepthBidPriceZoneColored(),  getDepthBidPriceZoneFgColor(),  getDepthBidPriceZoneBgColor());
        saveDepthZoneColors(name + ASK_PRICE_ZONE_LID,  settings, isDepthAskPriceZoneColored(),  getDepthAskPriceZoneFgColor(),  getDepthAskPriceZoneBgColor());
        saveDepthZoneColors(name + BSIZE_ZONE_LID,      settings, isDepthBSizeZoneColored(),     getDepthBSizeZoneFgColor(),      getDepthBSizeZoneBgColor());
        saveDepthZoneColors(name + ASIZE_ZONE_LID,      settings, isDepthASizeZoneColored(),     getDepthASizeZoneFgColor(),      getDepthASizeZoneBgColor());

        saveDepthZoneColors(name + HIGHLIGHT_PRICE_ZONE_LID,      settings, isDepthHighlightPriceColored(),     getDepthHighlightPriceFgColor(),      getDepthHighlightPriceBgColor());

        // A reference line's single color is passed as both fg and bg, so both keys receive the
        // same value.
        saveDepthZoneColors(name + BBID_REF_LINE_LID,   settings, isDepthBBidRefLine(),          getDepthBBidRefLineColor(),      getDepthBBidRefLineColor());
        saveDepthZoneColors(name + BASK_REF_LINE_LID,   settings, isDepthBAskRefLine(),          getDepthBAskRefLineColor(),      getDepthBAskRefLineColor());

        // The two flags and the behavior string are written unconditionally, the behavior as
        // whatever string it currently holds.
        settings.putBoolean(name + COLOR_PRICE_COLUMN_QUOTES_LID, isColorPriceColumnWithQuotes());

        settings.putBoolean(name + OVERRIDE_ORDER_COLOR_LID, isOverrideOrderColors());
        settings.put(name + ORDER_COLOR_BEHAVIOR_LID, getOrderColorBehavior());
        // saveLayoutColor skips nulls, so a color cleared to null leaves an older stored value in
        // place for the next loadFrom.
        saveLayoutColor(name + BUY_ORDER_BGCOLOR_LID,       settings, getBuyOrderBgColor());
        saveLayoutColor(name + BUY_ORDER_FGCOLOR_LID,       settings, getBuyOrderFgColor());
        saveLayoutColor(name + SELL_ORDER_BGCOLOR_LID,      settings, getSellOrderBgColor());
        saveLayoutColor(name + SELL_ORDER_FGCOLOR_LID,      settings, getSellOrderFgColor());
        saveLayoutColor(name + BUY_COVER_ORDER_BGCOLOR_LID, settings, getBuyCoverOrderBgColor());
        saveLayoutColor(name + BUY_COVER_ORDER_FGCOLOR_LID, settings, getBuyCoverOrderFgColor());
        saveLayoutColor(name + SELL_SHORT_ORDER_BGCOLOR_LID, settings, getSellShortOrderBgColor());
        saveLayoutColor(name + SELL_SHORT_ORDER_FGCOLOR_LID, settings, getSellShortOrderFgColor());
        
        // The boolean argument selects the changeable (true) or not-changeable (false) field,
        // matching the key pairs loadFrom reads.
        if(DepthTradingPrefs.isMLSChildFeatureSupported())
        {

            saveLayoutColor(name + MLS_CHILD_BUY_BGCOLOR_LID,   settings, getMlsChildBuyBgColor(true));
            saveLayoutColor(name + MLS_CHILD_BUY_FGCOLOR_LID,   settings, getBuyFgColorMLSChild(true));
            saveLayoutColor(name + MLS_CHILD_DISABLED_BUY_BGCOLOR_LID,   settings, getMlsChildBuyBgColor(false));
            saveLayoutColor(name + MLS_CHILD_DISABLED_BUY_FGCOLOR_LID,   settings, getBuyFgColorMLSChild(false));
            
            saveLayoutColor(name + MLS_CHILD_SELL_BGCOLOR_LID,  settings, getSellBgColorMLSChild(true));
            saveLayoutColor(name + MLS_CHILD_SELL_FGCOLOR_LID,  settings, getSellFgColorMLSChild(true));
            saveLayoutColor(name + MLS_CHILD_DISABLED_SELL_BGCOLOR_LID,  settings, getSellBgColorMLSChild(false));
            saveLayoutColor(name + MLS_CHILD_DISABLED_SELL_FGCOLOR_LID,  settings, getSellFgColorMLSChild(false));
        }
    }


    /**
     * Writes the enable flag and both colors under prefix plus the FIELD suffixes; unlike
     * saveLayoutColor it hands colors to putColor even when they are null.
     */
    private void saveDepthZoneColors(String prefix, SettingsData settings, boolean enableColor, Color fgColor, Color bgColor)
    {
        settings.putBoolean(prefix + FIELD_ENABLE_LID,       enableColor);
        settings.putColor(prefix + FIELD_FG_COLOR_LID,       fgColor);
        settings.putColor(prefix + FIELD_BG_COLOR_LID,       bgColor);
    }

    /**
     * Plain accessors for the zone settings; setters store values as given with no null check, and
     * saveTo later writes whatever they hold.
     */
    public boolean isDepthBidPriceZoneColored()
    {
        return depthBidPriceZone;
    }

    public void setDepthBidPriceZoneColored(boolean depthBidPriceZone)
    {
        this.depthBidPriceZone = depthBidPriceZone;
    }

    public Color getDepthBidPriceZoneFgColor()
    {
        return depthBidPriceZoneFgColor;
    }

    public void setDepthBidPriceZoneFgColor(Color depthBidPriceZoneFgColor)
    {
        this.depthBidPriceZoneFgColor = depthBidPriceZoneFgColor;
    }

    public Color getDepthBidPriceZoneBgColor()
    {
        return depthBidPriceZoneBgColor;
    }

    public void setDepthBidPriceZoneBgColor(Color depthBidPriceZoneBgColor)
    {
        this.depthBidPriceZoneBgColor = depthBidPriceZoneBgColor;
    }

    public boolean isDepthAskPriceZoneColored()
    {
        return depthAskPriceZone;
    }

    public void setDepthAskPriceZoneColored(boolean depthAskPriceZone)
    {
        this.depthAskPriceZone = depthAskPriceZone;
    }

    public Color getDepthAskPriceZoneFgColor()
    {
        return depthAskPriceZoneFgColor;
    }

    public void setDepthAskPriceZoneFgColor(Color depthAskPriceZoneFgColor)
    {
        this.depthAskPriceZoneFgColor = depthAskPriceZoneFgColor;
    }

    public Color getDepthAskPriceZoneBgColor()
    {
        return depthAskPriceZoneBgColor;
    }

    public void setDepthAskPriceZoneBgColor(Color depthAskPriceZoneBgColor)
    {
        this.depthAskPriceZoneBgColor = depthAskPriceZoneBgColor;
    }

    public boolean isDepthBSizeZoneColored()
    {
        return depthBSizeZone;
    }

    public void setDepthBSizeZoneColored(boolean depthBSizeZone)
    {
        this.depthBSizeZone = depthBSizeZone;
    }

    public Color getDepthBSizeZoneFgColor()
    {
        return depthBSizeZoneFgColor;
    }

    public void setDepthBSizeZoneFgColor(Color depthBSizeZoneFgColor)
    {
        this.depthBSizeZoneFgColor = depthBSizeZoneFgColor;
    }

    public Color getDepthBSizeZoneBgColor()
    {
        return depthBSizeZoneBgColor;
    }

    public void setDepthBSizeZoneBgColor(Color depthBSizeZoneBgColor)
    {
        this.depthBSizeZoneBgColor = depthBSizeZoneBgColor;
    }

    public boolean isDepthASizeZoneColored()
    {
        return depthASizeZone;
    }

    public void setDepthASizeZoneColored(boolean depthASizeZone)
    {
        this.depthASizeZone = depthASizeZone;
    }

    public Color getDepthASizeZoneFgColor()
    {
        return depthASizeZoneFgColor;
    }

    public void setDepthASizeZoneFgColor(Color depthASizeZoneFgColor)
    {
        this.depthASizeZoneFgColor = depthASizeZoneFgColor;
    }

    public Color getDepthASizeZoneBgColor()
    {
        return depthASizeZoneBgColor;
    }

    public void setDepthASizeZoneBgColor(Color depthASizeZoneBgColor)
    {
        this.depthASizeZoneBgColor = depthASizeZoneBgColor;
    }

    public boolean isDepthBBidRefLine()
    {
        return depthBBidRefLine;
    }

    public void setDepthBBidRefLine(boolean depthBBidRefLine)
    {
        this.depthBBidRefLine = depthBBidRefLine;
    }

    public Color getDepthBBidRefLineColor()
    {
        return depthBBidRefLineColor;
    }

    public void setDepthBBidRefLineColor(Color depthBBidRefLineColor)
    {
        this.depthBBidRefLineColor = depthBBidRefLineColor;
    }

    public boolean isDepthBAskRefLine()
    {
        return depthBAskRefLine;
    }

    public void setDepthBAskRefLine(boolean depthBAskRefLine)
    {
        this.depthBAskRefLine = depthBAskRefLine;
    }

    public Color getDepthBAskRefLineColor()
    {
        return depthBAskRefLineColor;
    }

    public void setDepthBAskRefLineColor(Color depthBAskRefLineColor)
    {
        this.depthBAskRefLineColor = depthBAskRefLineColor;
    }

    public boolean isDepthHighlightPriceColored()
    {
        return depthHighlightPrice;
    }

    public void setDepthHighlightPriceColored(boolean depthHighlightPrice)
    {
        this.depthHighlightPrice = depthHighlightPrice;
    }

    public Color getDepthHighlightPriceFgColor()
    {
        return depthHighlightPriceFgColor;
    }

    public void setDepthHighlightPriceFgColor(Color depthHighlightPriceFgColor)
    {
        this.depthHighlightPriceFgColor = depthHighlightPriceFgColor;
    }

    public Color getDepthHighlightPriceBgColor()
    {
        return depthHighlightPriceBgColor;
    }

    public void setDepthHighlightPriceBgColor(Color depthHighlightPriceBgColor)
    {
        this.depthHighlightPriceBgColor = depthHighlightPriceBgColor;
    }
    
    /**
     * Only loadFrom and callers change this flag; resetDefaults never resets it.
     */
    public void setColorPriceColumnWithQuotes(boolean isColorPriceColumnWithQuotes)
    { 
        this.isColorPriceColumnWithQuotes = isColorPriceColumnWithQuotes;
    }
    
    public boolean  isColorPriceColumnWithQuotes()
    {
       return isColorPriceColumnWithQuotes;   
    }

    /**
     * loadFrom passes null as the default so it can tell a stored color from a missing one.
     */
    private Color loadLayoutColor(String lid, SettingsData layout, Color defaultColor)
    {
        return layout.getColor(lid, defaultColor);
    }

    /**
     * Null colors are skipped rather than written, leaving any older value under lid untouched.
     */
    private void saveLayoutColor(String lid, SettingsData layout, Color color)
    {
        if (color != null)
            layout.putColor(lid, color);
    }

    public boolean isOverrideOrderColors()
    {
        return overrideOrderColors;
    }

    public void setOverrideOrderColors(boolean overrideOrderColors)
    {
        this.overrideOrderColors = overrideOrderColors;
    }
    
    /**
     * Each check compares the stored string case-insensitively with one panel enum id, so "custom"
     * in any letter case matches the same way as the id itself would.
     */
    public boolean isOrderColorBehaviorCustomAll()
    {
        return orderColorBehaviorSetting.equalsIgnoreCase(DepthTradingColorPrefsPanel.DepthOrderColorSetting.CUSTOM_COLORS_ALL_ORDERS.id); 
    }

    public boolean isOrderColorBehaviorCustomMyOrders()
    {
        return orderColorBehaviorSetting.equalsIgnoreCase(DepthTradingColorPrefsPanel.DepthOrderColorSetting.CUSTOM_COLORS_MY_ORDERS.id);
    }

    public boolean isOrderColorBehaviorTheme()
    {
        return orderColorBehaviorSetting.equalsIgnoreCase(DepthTradingColorPrefsPanel.DepthOrderColorSetting.THEME_COLOR_ORDERS.id);
    }

    public String getOrderColorBehavior()
    {
        return orderColorBehaviorSetting;
    }

    /**
     * Stored without validation; a string matching no id makes all three isOrderColorBehavior
     * checks return false.
     */
    public void setOrderColorBehavior(String orderColorBehaviorSetting)
    {
        this.orderColorBehaviorSetting = orderColorBehaviorSetting;
    }

    public Color getBuyOrderBgColor()
    {
        return buyOrderBgColor;
    }

    public void setBuyOrderBgColor(Color buyOrderBgColor)
    {
        this.buyOrderBgColor = buyOrderBgColor;
    }

    public Color getBuyOrderFgColor()
    {
        return buyOrderFgColor;
    }

    public void setBuyOrderFgColor(Color buyOrderFgColor)
    {
        this.buyOrderFgColor = buyOrderFgColor;
    }

    public Color getSellOrderBgColor()
    {
        return sellOrderBgColor;
    }

    public void setSellOrderBgColor(Color sellOrderBgColor)
    {
        this.sellOrderBgColor = sellOrderBgColor;
    }

    public Color getSellOrderFgColor()
    {
        return sellOrderFgColor;
    }

    public void setSellOrderFgColor(Color sellOrderFgColor)
    {
        this.sellOrderFgColor = sellOrderFgColor;
    }

    public Color getBuyCoverOrderBgColor()
    {
        return buyCoverOrderBgColor;
    }

    public void setBuyCoverOrderBgColor(Color buyCoverOrderBgColor)
    {
        this.buyCoverOrderBgColor = buyCoverOrderBgColor;
    }

    public Color getBuyCoverOrderFgColor()
    {
        return buyCoverOrderFgColor;
    }

    public void setBuyCoverOrderFgColor(Color buyCoverOrderFgColor)
    {
        this.buyCoverOrderFgColor = buyCoverOrderFgColor;
    }

    public Color getSellShortOrderBgColor()
    {
        return sellShortOrderBgColor;
    }
    
    

    public void setSellShortOrderBgColor(Color sellShortOrderBgColor)
    {
        this.sellShortOrderBgColor = sellShortOrderBgColor;
    }

    public Color getSellShortOrderFgColor()
    {
        return sellShortOrderFgColor;
    }

    public void setSellShortOrderFgColor(Color sellShortOrderFgColor)
    {
        this.sellShortOrderFgColor = sellShortOrderFgColor;
    }

    /**
     * True returns the changeable color and false the not-changeable one, e.g.
     * getSellFgColorMLSChild(false) returns sellFgColorMLSChildDisabled.
     */
    public Color getMlsChildBuyBgColor(boolean orderChangeable)
    {
        return orderChangeable ? buyBgColorMLSChild : buyBgColorMLSChildDisabled;
    }

    public Color getBuyFgColorMLSChild(boolean orderChangeable)
    {
        return orderChangeable ? buyFgColorMLSChild : buyFgColorMLSChildDisabled;
    }

    public Color getSellBgColorMLSChild(boolean orderChangeable)
    {
        return orderChangeable ? sellBgColorMLSChild : sellBgColorMLSChildDisabled;
    }

    public Color getSellFgColorMLSChild(boolean orderChangeable)
    {
        return orderChangeable ? sellFgColorMLSChild : sellFgColorMLSChildDisabled;
    }

    /**
     * Each setter changes one variant only; setting a changeable color does not recompute its
     * blended not-changeable counterpart, which resetDefaults derives once per reset.
     */
    public void setBuyBgColorMLSChild(Color bg)
    {
        buyBgColorMLSChild = bg;
    }

    public void setBuyFgColorMLSChild(Color fg)
    {
        buyFgColorMLSChild = fg;
    }

    public void setBuyBgColorMLSChildDisabled(Color bg)
    {
        buyBgColorMLSChildDisabled = bg;
    }

    public void setBuyFgColorMLSChildDisabled(Color fg)
    {
        buyFgColorMLSChildDisabled = fg;
    }

    public void setSellBgColorMLSChild(Color bg)
    {
        sellBgColorMLSChild = bg;
    }

    public void setSellFgColorMLSChild(Color fg)
    {
        sellFgColorMLSChild = fg;
    }

    public void setSellBgColorMLSChildDisabled(Color bg)
    {
        sellBgColorMLSChildDisabled = bg;
    }

    public void setSellFgColorMLSChildDisabled(Color fg)
    {
        sellFgColorMLSChildDisabled = fg;
    }

    /**
     * Callers edit whichever copy this returns, so while usingTemp is true their changes land in
     * the temp copy, which saveTo does not write.
     */
    public MMThemeColor getMMThemeColor()
    {
        if (usingTemp)
            return mmThemeColorsTemp;
        return mmThemeColors;
    }


    /**
     * Replaces only the main copy and keeps the given reference, so edits through either reference
     * show in both; the temp copy stays as it was until setUsingTemp(true).
     */
    public void setMMThemeColor(MMThemeColor mmThemeColor)
    {
        mmThemeColors = mmThemeColor;
    }


    /**
     * Turning it on recopies the main copy into temp, discarding earlier temp edits; turning it
     * off only switches getMMThemeColor back to main and copies no temp changes over.
     */
    public void setUsingTemp(boolean usingTemp)
    {
        this.usingTemp = usingTemp;
        if (usingTemp)
        {
            // newly set tempMMColors 
            mmThemeColorsTemp = (MMThemeColor)mmThemeColors.clone();
        }
    }

    public ColorScheme getColorSchemeQQ()
    {
        return colorSchemeQQ;
    }

    /**
     * Name-based setters resolve through findColorScheme, so the scheme ends up null only when
     * every fallback there is null.
     */
    public void setColorSchemeQQ(String colorSchemeName)
    {
        colorSchemeQQ = findColorScheme(colorSchemeName);
    }

    /**
     * Stores the scheme as given, including null, in which case saveTo writes no key for it.
     */
    public void setColorSchemeQQ(ColorScheme colorSchemeQQ)
    {
        this.colorSchemeQQ = colorSchemeQQ;
    }

    public ColorScheme getColorSchemeTicker()
    {
        return colorSchemeTicker;
    }

    public void setColorSchemeTicker(String colorSchemeName)
    {
        // Resolves the name the same way as setColorSchemeQQ(String), through the same fallback
        // chain.
        colorSchemeTicker = findColorScheme(colorSchemeName);
    }

    public void setColorSchemeTicker(ColorScheme colorSchemeTicker)
    {
        this.colorSchemeTicker = colorSchemeTicker;
    }

    /**
     * Tries the master list by name, then the current LAF scheme, then the master list default; a
     * null or empty name skips the first step. Example: a name the list cannot resolve yields the
     * LAF scheme, and if that is null too, the master list default.
     */
    private ColorScheme findColorScheme(String colorSchemeName)
    {
        ColorScheme newCS = null;
        if (colorSchemeName != null && colorSchemeName.length() > 0)
        {
            newCS = ColorSchemeCollection.getMasterList().getColorScheme(colorSchemeName);
        }

        if (newCS == null)
        {
            // Set color scheme to current default
            newCS = LAFSettings.getColorScheme();
        }
        if (newCS == null)
        {
            newCS = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
        }
        return newCS;
    }
}
