/*
 * Holds the per-view display settings of the MM montage view and copies them to and from a
 * SettingsData layout. Each key is formed by prefixing a view id to a fixed suffix. Defaults come
 * from the field initializers; the constructor then adds option bits and, when a look-and-feel
 * theme is current, takes that theme's colors, fonts and color schemes. loadLayout reads every
 * value with the current one as fallback, upgrades an older packed-options record, and then lets
 * the color, grouping, spinner and IOI objects load their own keys. saveLayout writes the same
 * keys back and drops the older record, while a second theme-color object lets edits go to a
 * temporary copy chosen through setUsingTemp.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.action.ActionButtonPanel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Font;

public class MMViewOptions implements Cloneable {
    /**
     * These booleans are kept apart from the show bits packed in cbOptions, and each is saved and
     * loaded under its own key.
     */
    private boolean showMM = true;
    private boolean showECN = true;
    private boolean showSizeDivideBy100;
    private boolean autoSuppressMMAndNYOB = true;
    private boolean removeCrossedMM;
    private boolean singleClickPriceUpdateMM;
    private boolean singleClickPriceUpdateMMDisabled;
    private boolean asianMontageMM;
    private boolean dualScrollBars;
    private boolean showSweepMM = false;
    /**
     * Scale factor for the montage display, persisted with putDouble and getDouble; 0.68 stays in
     * effect until a layout supplies another value.
     */
    private double montageDisplayFactor = 0.68;
    private boolean authenticateWhenSettingViewOptions = true;
    private boolean askLeft = false;
    private boolean mirrorOrder = false;
    /**
     * Starts at 8193 (0x2001), for which bit 0x400 is clear, so getShowNYOB returns false until
     * the mask is changed.
     */
    private int subTypeMask = 8193;
    /**
     * Copies subTypeMask, which already holds 8193 here because it is declared and initialized
     * just above; the constructor then ORs further bits into this value.
     */
    private int cbOptions = subTypeMask;

    /**
     * Bit positions that the older Options record uses for showing MM and ECN; loadLayout maps
     * them onto the V2 bits below when it reads such a record.
     */
    public static final int SHOWMM_MASK = 0x8000;
    public static final int SHOWECN_MASK = 0x10000;
    /**
     * Bit positions for the same two flags in the OptionsV2 record; the setters of showMM and
     * showECN do not touch these bits.
     */
    public static final int SHOWMM_MASK_V2 = 0x10000000;
    public static final int SHOWECN_MASK_V2 = 0x20000000;

    private SymbolData symbolData;
    private MMGroupCriteria groupCriterea = new MMGroupCriteria();
    private MMThemeColor themeColors = new MMThemeColor();
    /**
     * Working copy returned by getThemeColors while usingTemp is true; setUsingTemp(true) rebuilds
     * it from themeColors.
     */
    private MMThemeColor tempThemeColors = new MMThemeColor();
    private boolean usingTemp = false;

    private Font viewFont = FontList.getDefaultFont();
    private Font viewFontQQ = viewFont;
    private Font viewFontTicker = viewFont;
    /**
     * Held in scaled form: saveLayout stores it through ScaleUtil.revertSize, and loadLayout
     * rescales the stored number with deriveSize.
     */
    private int spinnerKeyFontSize = ScaleUtil.deriveSize(12);
    private ColorScheme colorSchemeQQ;
    private ColorScheme colorSchemeTicker;
    private MMSpinnerOptions spinnerOptions = new MMSpinnerOptions();
    private MMIOIOptions ioiOptions = new MMIOIOptions();

    private boolean showActionTop = false;
    private boolean showActionBottom = false;
    private boolean showActionRight = false;
    private boolean showActionLeft = false;

    private int swappableActionTop = 0;
    private int swappableActionBottom = 0;
    private int swappableActionRight = 0;
    private int swappableActionLeft = 0;

    /**
     * Only 1, 2 or 3 get past the setter's check, but loadLayout reads the stored int without that
     * check and falls back to 1.
     */
    private int actionPlacementStyle = 1;
    private Font actionButtonFont = ActionButtonPanel.getDefaultFont();
    private Font actionButtonListFont = ActionButtonPanel.getDefaultFont();

    private static boolean crossedMMOption = false;

    static {
        // Read once when the class loads; Boolean.getBoolean is true only if the system property
        // crossedMMOption equals the text true, ignoring case. The property must therefore be set
        // before this class is first used.
        crossedMMOption = Boolean.getBoolean("crossedMMOption");
    }

    public int getActionPlacementStyle() {
        return actionPlacementStyle;
    }

    /**
     * Any value other than 1, 2 or 3 is silently ignored, and the previous style stays in place.
     */
    public void setActionPlacementStyle(int placementStyle) {
        if (placementStyle == 1 || placementStyle == 2 || placementStyle == 3) {
            actionPlacementStyle = placementStyle;
        }
    }

    /**
     * Key suffixes appended to the view id given to loadLayout and saveLayout; changing any text
     * here orphans values already stored under the old key.
     */
    private static final String ACTION_FONT_LID = "MMActionFont";
    private static final String ACTION_FONT_LIST_LID = "MMActionListFont";
    private static final String FONT_LID = "MMFont";
    private static final String SHOWMM_LID = "ShowMM";
    private static final String SHOWECN_LID = "ShowECN";
    private static final String SUBTYPE_LID = "SubType";
    private static final String CBOPTIONS_LID = "Options";
    private static final String CBOPTIONS_LID_V2 = "OptionsV2";
    private static final String HILITEID_LID = "HiliteID";
    private static final String HILITE_COLOR_LID = "HiliteColor";
    private static final String FOREGROUNDID_LID = "ForegroundID";
    private static final String FOREGROUND_COLOR_LID = "ForegroundColor";
    private static final String TIER_COLOR_LID = "TierColor";
    private static final String ASK_TIER_COLOR_LID = "AskTierColor";
    private static final String BACKGROUND_COLOR_LINKED_LID = "LastTierColorLinked";
    private static final String BLEND_BID_LID = "BlendBid";
    private static final String BLEND_ASK_LID = "BlendAsk";
    private static final String BLEND_ENDS_AT_LID = "BlendEndsAt";
    private static final String PRICE_TO_SIZE_OFFSET_LID = "PriceToSizeOffset";
    private static final String PRICE_TO_SIZE_OFFSET_ENDS_LID = "PriceToSizeEnds";
    private static final String DIVIDE_BY100_LID = "Divide100";
    private static final String AUTO_SUPPRESS_LID = "AutoSuppress";
    private static final String REMOVE_CROSSED_MM_LID = "RemoveCrossedMM";
    private static final String SINGLE_CLICK_PRICE_UPDATE_MM_LID = "SingleClickPriceUpdateMM";
    private static final String SINGLE_CLICK_PRICE_UPDATE_MM_DISABLED_LID = "SingleClickPriceUpdateMMDisabled";
    private static final String ASIAN_MONTAGE_MM_LID = "AsianMontageMM";
    private static final String DUAL_SCROLL_BARS_LID = "DualScrollBars";
    private static final String SHOW_SWEEP_MM_LID = "ShowSweepMM";
    private static final String MONTAGE_DISPLAY_FACTOR_LID = "MontageDisplayFactor";
    private static final String SHOW_LEFT_ACTION_LID = "ShowActionLeft";
    private static final String SHOW_RIGHT_ACTION_LID = "ShowActionRight";
    private static final String SHOW_TOP_ACTION_LID = "ShowActionTop";
    private static final String SHOW_BOTTOM_ACTION_LID = "ShowActionBottom";
    private static final String SWAPPABLE_LEFT_ACTION_LID = "SwappableActionLeft";
    private static final String SWAPPABLE_RIGHT_ACTION_LID = "SwappableActionRight";
    private static final String SWAPPABLE_TOP_ACTION_LID = "SwappableActionTop";
    private static final String SWAPPABLE_BOTTOM_ACTION_LID = "SwappableActionBottom";
    private static final String MIRROR_ORDER_LID = "mirrorOrder";
    private static final String ASK_LEFT_LID = "askLeft";

    private static final String COLOR_DEST_TYPE_LID = "ColorDestType";
    private static final String FLOOR_COLOR_LID = "FloorColor";
    private static final String UPSTAIRS_COLOR_LID = "UpstairsColor";
    private static final String OTHER_COLOR_LID = "OtherColor";
    private static final String SPINNER_FONT_SIZE_LID = "SpinnerFontSize";
    private static final String TIER_FORECOLOR_LID = "TierForegroundColor";
    private static final String FIELD_ENABLE_LID = "FieldEnabled";
    private static final String FIELD_TEXT_COLOR_LID = "FieldTextColor";
    private static final String FIELD_HIGHLIGHT_COLOR_LID = "FieldHighlightColor";
    private static final String ACTION_PLACEMENT_STYLE_LID = "ActionPlacementStyle";

    /**
     * Field initializers have already run, so cbOptions starts from the 8193 copied from
     * subTypeMask before these bits are added.
     */
    public MMViewOptions() {
        showMM = true;
        showECN = true;
        // SHOWMM_MASK_V2 and SHOWECN_MASK_V2 (0x10000000 and 0x20000000) match showMM and showECN
        // being true.
        cbOptions |= SHOWMM_MASK_V2;
        cbOptions |= SHOWECN_MASK_V2;
        cbOptions |= 2;
        cbOptions |= 0x10;
        cbOptions |= 0x20;
        cbOptions |= 0x400000;
        cbOptions |= 0x19f8000;
        cbOptions |= 4;
        cbOptions |= 0x8000;
        cbOptions |= 0x200000;
        cbOptions |= 0x80;
        cbOptions |= 0x100;

        // With a current theme, its MM colors, font and color scheme replace the defaults. Both
        // color objects load from the theme, so a later switch to the temporary copy starts from
        // the same colors. Without a theme, the fonts stay at FontList's default and both color
        // schemes stay null.
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        if (theme != null) {
            themeColors.loadFrom(theme.getMMThemeColors());
            tempThemeColors.loadFrom(theme.getMMThemeColors());
            themeColors.setUseThemeColors(true);
            tempThemeColors.setUseThemeColors(true);
            viewFont = theme.getThemeFont();
            viewFontQQ = viewFont;
            viewFontTicker = viewFont;
            // The spinner key size is taken from the theme font as is, without
            // ScaleUtil.deriveSize, unlike the field's default.
            spinnerKeyFontSize = viewFont.getSize();
            colorSchemeQQ = theme.getColorScheme();
            colorSchemeTicker = theme.getColorScheme();
        }
    }

    /**
     * super.clone copies every field shallowly, and only the group criteria and the two
     * theme-color objects are replaced by their own clones. The copy still shares fonts, color
     * schemes, symbolData, spinnerOptions and ioiOptions with this object, so a change made
     * through those shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MMViewOptions returnObject = (MMViewOptions) super.clone();
        returnObject.groupCriterea = (MMGroupCriteria) groupCriterea.clone(); // clone the aggregation itself.
        returnObject.themeColors = (MMThemeColor) themeColors.clone(); // clone the aggregation itself.
        returnObject.tempThemeColors = (MMThemeColor) tempThemeColors.clone(); // clone the aggregation itself.
        return returnObject;
    }

    public boolean getShowMM() {
        return showMM;
    }

    public void setShowMM(boolean showMM) {
        this.showMM = showMM;
    }

    public boolean getShowECN() {
        return showECN;
    }

    public void setShowECN(boolean showECN) {
        this.showECN = showECN;
    }

    public boolean getShowSizeDivideBy100() {
        return showSizeDivideBy100;
    }

    public void setShowSizeDivideBy100(boolean showSizeDivideBy100) {
        this.showSizeDivideBy100 = showSizeDivideBy100;
    }

    public boolean getAutoSuppressMMAndNYOB() {
        return autoSuppressMMAndNYOB;
    }

    public void setAutoSuppressMMAndNYOB(boolean autoSuppressMM) {
        this.autoSuppressMMAndNYOB = autoSuppressMM;
    }

    public int getSubTypeMask() {
        return subTypeMask;
    }

    public void setSubTypeMask(int subTypeMask) {
        this.subTypeMask = subTypeMask;
    }

    /**
     * Returns the whole packed word, including the V2 show bits and whatever loadLayout read or
     * upgraded.
     */
    public int getCBOptions() {
        return cbOptions;
    }

    /**
     * Replaces the whole packed word without touching the showMM or showECN fields.
     */
    public void setCBOptions(int cbOptions) {
        this.cbOptions = cbOptions;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public void setGroupCriterea(MMGroupCriteria groupCriterea) {
        this.groupCriterea = groupCriterea;
    }

    public MMGroupCriteria getGroupCriterea() {
        return groupCriterea;
    }

    /**
     * Same effect as setGroupCriterea: it replaces the grouping object reference.
     */
    public void setTierType(MMGroupCriteria groupCriterea) {
        this.groupCriterea = groupCriterea;
    }

    /**
     * Callers get the working copy while usingTemp is set, so edits made then leave themeColors
     * untouched.
     */
    public MMThemeColor getThemeColors() {
        if (usingTemp)
            return tempThemeColors;
        else
            return themeColors;
    }

    /**
     * Turning the flag on discards any earlier temporary edits by recloning themeColors. Turning
     * it off only switches getThemeColors back and copies nothing from the temporary object into
     * themeColors, which is the object saveLayout writes.
     */
    public void setUsingTemp(boolean usingTemp) {
        this.usingTemp = usingTemp;
        if (usingTemp)
            tempThemeColors = (MMThemeColor) this.themeColors.clone();
    }

    public void setAuthenticateWhenSettingViewOptions(boolean value) {
        authenticateWhenSettingViewOptions = value;
    }

    public boolean getAuthenticateWhenSettingViewOptions() {
        return authenticateWhenSettingViewOptions;
    }

    /**
     * Keys absent from the layout leave settings unchanged, because each read uses the value held
     * now as its default. Any exception is printed and ends the load, and whatever was read before
     * it stays in effect.
     */
    public void loadLayout(String viewLid, SettingsData layout) {
        try {
            // Get the font for all fields.
            Font font = layout.getFont(viewLid + FONT_LID, null);
			// Fallback order is the suffixed key, then a font stored under the bare view id, then
			// the current montage font.
			if (font == null)
                font = layout.getFont(viewLid, getViewFont());
            setViewFontMontage(font);

            // The QQ and ticker fonts fall back to the montage font set just above, so the montage
            // font must be loaded first. A layout holding only the montage key gives all three
            // views the same font.
            font = layout.getFont(viewLid + "QQView" + FONT_LID, null);
			if (font == null)
                font = layout.getFont(viewLid, getViewFontMontage());
            setViewFontQQ(font);

            font = layout.getFont(viewLid + "MMTicker" + FONT_LID, null);
			if (font == null)
                font = layout.getFont(viewLid, getViewFontMontage());
            setViewFontTicker(font);

            setActionButtonFont(layout.getFont(viewLid + ACTION_FONT_LID, getActionButtonFont()));
            // When no list font is stored, the list font takes the action button font rather than
            // keeping its own current value.
            setActionButtonListFont(layout.getFont(viewLid + ACTION_FONT_LIST_LID, getActionButtonFont()));

            showActionLeft = layout.getBoolean(viewLid + SHOW_LEFT_ACTION_LID, isShowActionLeft());
            showActionRight = layout.getBoolean(viewLid + SHOW_RIGHT_ACTION_LID, isShowActionRight());
            showActionTop = layout.getBoolean(viewLid + SHOW_TOP_ACTION_LID, isShowActionTop());
            showActionBottom = layout.getBoolean(viewLid + SHOW_BOTTOM_ACTION_LID, isShowActionBottom());
            swappableActionLeft = layout.getInt(viewLid + SWAPPABLE_LEFT_ACTION_LID, getSwappableActionLeft());
            swappableActionRight = layout.getInt(viewLid + SWAPPABLE_RIGHT_ACTION_LID, getSwappableActionRight());
            swappableActionTop = layout.getInt(viewLid + SWAPPABLE_TOP_ACTION_LID, getSwappableActionTop());
            swappableActionBottom = layout.getInt(viewLid + SWAPPABLE_BOTTOM_ACTION_LID, getSwappableActionBottom());
            // Read without the setter's 1-to-3 check, and the default is 1 rather than the current
            // style.
            actionPlacementStyle = layout.getInt(viewLid + ACTION_PLACEMENT_STYLE_LID, 1);

            showSizeDivideBy100 = layout.getBoolean(viewLid + DIVIDE_BY100_LID, showSizeDivideBy100);
            autoSuppressMMAndNYOB = layout.getBoolean(viewLid + AUTO_SUPPRESS_LID, autoSuppressMMAndNYOB);
            removeCrossedMM = layout.getBoolean(viewLid + REMOVE_CROSSED_MM_LID, removeCrossedMM);
            singleClickPriceUpdateMM = layout.getBoolean(viewLid + SINGLE_CLICK_PRICE_UPDATE_MM_LID, singleClickPriceUpdateMM);
            singleClickPriceUpdateMMDisabled = layout.getBoolean(viewLid + SINGLE_CLICK_PRICE_UPDATE_MM_DISABLED_LID, singleClickPriceUpdateMMDisabled);
            asianMontageMM = layout.getBoolean(viewLid + ASIAN_MONTAGE_MM_LID, asianMontageMM);
            showSweepMM = layout.getBoolean(viewLid + SHOW_SWEEP_MM_LID, showSweepMM);
            montageDisplayFactor = layout.getDouble(viewLid + MONTAGE_DISPLAY_FACTOR_LID, montageDisplayFactor);
            dualScrollBars = layout.getBoolean(viewLid + DUAL_SCROLL_BARS_LID, dualScrollBars);
            showMM = layout.getBoolean(viewLid + SHOWMM_LID, showMM);
            showECN = layout.getBoolean(viewLid + SHOWECN_LID, showECN);
            subTypeMask = layout.getInt(viewLid + SUBTYPE_LID, subTypeMask);

            // The presence of the old Options key decides the format. saveLayout removes that key,
            // so once a view has been saved again, loading takes the V2 branch.
            String optionsStr = layout.get(viewLid + CBOPTIONS_LID);
            if (optionsStr != null) // V1 settings
            {
                // The compound assignment in the default argument ORs subTypeMask into cbOptions
                // before the call, but the result of getInt replaces cbOptions either way. Old
                // bits are then carried to the V2 positions: a stored 0x18000 has both 0x8000 and
                // 0x10000 set, so it becomes 0x30018000.
                cbOptions = layout.getInt(viewLid + CBOPTIONS_LID, cbOptions |= subTypeMask);
                if ((cbOptions & SHOWMM_MASK) == SHOWMM_MASK) // upgrade the old version
                    cbOptions |= SHOWMM_MASK_V2;
                if ((cbOptions & SHOWECN_MASK) == SHOWECN_MASK) // upgrade the old version
                    cbOptions |= SHOWECN_MASK_V2;
            } else
                // V2 settings
                cbOptions = layout.getInt(viewLid + CBOPTIONS_LID_V2, cbOptions |= subTypeMask);

            // Both flags default to asianMontageMM as just loaded, not to their current values, so
            // with no stored key they follow the Asian montage setting. These lines must stay
            // after asianMontageMM is read.
            askLeft = layout.getBoolean(viewLid + ASK_LEFT_LID, asianMontageMM);
            mirrorOrder = layout.getBoolean(viewLid + MIRROR_ORDER_LID, asianMontageMM);

            // The stored size is unscaled: the current size is reverted to form the default, and
            // the result is rescaled, so the same layout gives a size matched to the present
            // scale.
            spinnerKeyFontSize = ScaleUtil.deriveSize(layout.getInt(viewLid + SPINNER_FONT_SIZE_LID, ScaleUtil.revertSize(spinnerKeyFontSize)));

            themeColors.loadLayout(viewLid, layout);

            // A theme that always uses its own colors overrides what themeColors just loaded.
            // themeColors becomes the theme's own object, not a copy, and the temporary copy is
            // recloned from it.
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null && theme.isAlwaysUseThemeColors()) {
                themeColors = theme.getMMThemeColors();
                tempThemeColors = (MMThemeColor) themeColors.clone();
            }
            groupCriterea.loadLayout(viewLid, layout);
            spinnerOptions.loadLayout(viewLid, layout);
            // Runs after the spinner options load, so the Asian montage flag read above overrides
            // any value the spinner options hold.
            spinnerOptions.setAsianMontage(asianMontageMM);

            ioiOptions.loadLayout(viewLid, layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys that loadLayout reads. themeColors is saved even while the temporary
     * copy is in use, and an exception is printed and stops the remaining writes.
     */
    public void saveLayout(String viewLid, SettingsData layout) {
        try {
            layout.putInt(viewLid + ACTION_PLACEMENT_STYLE_LID, actionPlacementStyle);
            layout.putBoolean(viewLid + SHOW_LEFT_ACTION_LID, isShowActionLeft());
            layout.putBoolean(viewLid + SHOW_RIGHT_ACTION_LID, isShowActionRight());
            layout.putBoolean(viewLid + SHOW_TOP_ACTION_LID, isShowActionTop());
            layout.putBoolean(viewLid + SHOW_BOTTOM_ACTION_LID, isShowActionBottom());
            layout.putInt(viewLid + SWAPPABLE_LEFT_ACTION_LID, getSwappableActionLeft());
            layout.putInt(viewLid + SWAPPABLE_RIGHT_ACTION_LID, getSwappableActionRight());
            layout.putInt(viewLid + SWAPPABLE_TOP_ACTION_LID, getSwappableActionTop());
            layout.putInt(viewLid + SWAPPABLE_BOTTOM_ACTION_LID, getSwappableActionBottom());

            layout.putBoolean(viewLid + DIVIDE_BY100_LID, showSizeDivideBy100);
            layout.putBoolean(viewLid + AUTO_SUPPRESS_LID, autoSuppressMMAndNYOB);
            layout.putBoolean(viewLid + REMOVE_CROSSED_MM_LID, removeCrossedMM);
            layout.putBoolean(viewLid + SINGLE_CLICK_PRICE_UPDATE_MM_LID, singleClickPriceUpdateMM);
            layout.putBoolean(viewLid + SINGLE_CLICK_PRICE_UPDATE_MM_DISABLED_LID, singleClickPriceUpdateMMDisabled);
            layout.putBoolean(viewLid + ASIAN_MONTAGE_MM_LID, asianMontageMM);
            layout.putBoolean(viewLid + DUAL_SCROLL_BARS_LID, dualScrollBars);
            layout.putBoolean(viewLid + SHOW_SWEEP_MM_LID, showSweepMM);
            layout.putDouble(viewLid + MONTAGE_DISPLAY_FACTOR_LID, montageDisplayFactor);

            layout.putBoolean(viewLid + SHOWMM_LID, showMM);
            layout.putBoolean(viewLid + SHOWECN_LID, showECN);
            layout.putInt(viewLid + SUBTYPE_LID, subTypeMask);
            // Dropping the V1 key makes the next loadLayout read OptionsV2 instead of converting
            // the old record again.
            layout.getProperties().remove(viewLid + CBOPTIONS_LID); // Clear obsolete record
            layout.putInt(viewLid + CBOPTIONS_LID_V2, cbOptions);

            // Stored unscaled, so loadLayout rescales it under whatever scale is in effect at that
            // time.
            layout.putInt(viewLid + SPINNER_FONT_SIZE_LID, ScaleUtil.revertSize(spinnerKeyFontSize));

            layout.putFont(viewLid + ACTION_FONT_LID, getActionButtonFont());
            layout.putFont(viewLid + ACTION_FONT_LIST_LID, getActionButtonListFont());

            layout.putFont(viewLid + FONT_LID, getViewFontMontage());

            layout.putFont(viewLid + "QQView" + FONT_LID, getViewFontQQ());
            layout.putFont(viewLid + "MMTicker" + FONT_LID, getViewFontTicker());

            layout.putBoolean(viewLid + ASK_LEFT_LID, askLeft);
            layout.putBoolean(viewLid + MIRROR_ORDER_LID, mirrorOrder);

            themeColors.saveLayout(viewLid, layout);
            groupCriterea.saveLayout(viewLid, layout);
            spinnerOptions.saveLayout(viewLid, layout);
            ioiOptions.saveLayout(viewLid, layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSpinnerKeyFontSize() {
        return spinnerKeyFontSize;
    }

    public void setSpinnerKeyFontSize(int fontSize) {
        this.spinnerKeyFontSize = fontSize;
    }

    private Font getViewFont() {
        return viewFont;
    }

    private void setViewFont(Font font) {
        this.viewFont = font;
    }

    /**
     * The montage font is the viewFont field, reached through the private accessors that these
     * public names wrap.
     */
    public Font getViewFontMontage() {
        return getViewFont();
    }

    public void setViewFontMontage(Font font) {
        setViewFont(font);
    }

    public Font getViewFontQQ() {
        return viewFontQQ;
    }

    public void setViewFontQQ(Font font) {
        viewFontQQ = font;
    }

    public Font getViewFontTicker() {
        return viewFontTicker;
    }

    public void setViewFontTicker(Font font) {
        viewFontTicker = font;
    }

    public MMSpinnerOptions getSpinnerOptions() {
        return spinnerOptions;
    }

    /**
     * When feature 51 is off for the master user, IOI display is switched off on the shared
     * options object itself, so the change stays on that object after the call returns.
     */
    public MMIOIOptions getIOIOptions() {
        if (!UserData.getMasterUser().isFeatureEnabled(51)) {
            ioiOptions.setDisplayIOI(false);
        }
        return ioiOptions;
    }

    /**
     * Pairs an id string with a color; as a non-static inner class, each instance keeps a
     * reference to its enclosing MMViewOptions.
     */
    class HilitedID {
        public String id;
        public Color color;

        public HilitedID(String inID, Color inColor) {
            id = inID;
            color = inColor;
        }
    }

    public boolean isShowActionBottom() {
        return showActionBottom;
    }

    public boolean isShowActionRight() {
        return showActionRight;
    }

    public boolean isShowActionTop() {
        return showActionTop;
    }

    public void setShowActionBottom(boolean showActionBottom) {
        this.showActionBottom = showActionBottom;
    }

    public void setShowActionRight(boolean showActionRight) {
        this.showActionRight = showActionRight;
    }

    public void setShowActionTop(boolean showActionTop) {
        this.showActionTop = showActionTop;
    }

    public boolean isShowActionLeft() {
        return showActionLeft;
    }

    public void setSwappableActionTop(int swappableActionTop) {
        this.swappableActionTop = swappableActionTop;
    }

    public int getSwappableActionTop() {
        return swappableActionTop;
    }

    public void setSwappableActionBottom(int swappableActionBottom) {
        this.swappableActionBottom = swappableActionBottom;
    }

    public int getSwappableActionBottom() {
        return swappableActionBottom;
    }

    public void setSwappableActionRight(int swappableActionRight) {
        this.swappableActionRight = swappableActionRight;
    }

    public int getSwappableActionRight() {
        return swappableActionRight;
    }

    public void setSwappableActionLeft(int swappableActionLeft) {
        this.swappableActionLeft = swappableActionLeft;
    }

    public int getSwappableActionLeft() {
        return swappableActionLeft;
    }

    public void setShowActionLeft(boolean showActionLeft) {
        this.showActionLeft = showActionLeft;
    }

    public Font getActionButtonFont() {
        return actionButtonFont;
    }

    public Font getActionButtonListFont() {
        return actionButtonListFont;
    }

    public void setActionButtonFont(Font actionButtonFont) {
        this.actionButtonFont = actionButtonFont;
    }

    public void setActionButtonListFont(Font actionButtonListFont) {
        this.actionButtonListFont = actionButtonListFont;
    }

    /**
     * True only when bit 0x400 of the sub-type mask is set; with the default mask 8193 (0x2001)
     * that bit is clear, so the result is false.
     */
    public boolean getShowNYOB() {
        int subType = getSubTypeMask();
        boolean showNYOB = false;
        if ((subType & 0x400) != 0)
            showNYOB = true;
        return showNYOB;
    }

    /**
     * Unless the crossedMMOption system property was true at class load, this reports true
     * whatever the stored flag holds. isRealRemoveCrossedMM gives the stored value, which is also
     * the value the layout saves.
     */
    public boolean isRemoveCrossedMM() {
        if (crossedMMOption)
            return removeCrossedMM;
        else
            return true;
    }

    public boolean isRealRemoveCrossedMM() {
        return this.removeCrossedMM;
    }

    public void setRemoveCrossedMM(boolean removeCrossedMM) {
        this.removeCrossedMM = removeCrossedMM;
    }

    public boolean isSingleClickPriceUpdateMM() {
        return singleClickPriceUpdateMM;
    }

    public void setSingleClickPriceUpdateMM(boolean singlClickPriceUpdateMM) {
        this.singleClickPriceUpdateMM = singlClickPriceUpdateMM;
    }

    public boolean isSingleClickPriceUpdateMMDisabled() {
        return singleClickPriceUpdateMMDisabled;
    }

    public void setSingleClickPriceUpdateMMDisabled(boolean singlClickPriceUpdateMMDisabled) {
        this.singleClickPriceUpdateMMDisabled = singlClickPriceUpdateMMDisabled;
    }

    public boolean isAsianMontageMM() {
        return asianMontageMM;
    }

    /**
     * Also pushes the flag into the spinner options so the two stay in step, as loadLayout does
     * after loading them.
     */
    public void setAsianMontageMM(boolean asianMontageMM) {
        this.asianMontageMM = asianMontageMM;
        spinnerOptions.setAsianMontage(asianMontageMM);
    }

    public boolean isDualScrollBars() {
        return this.dualScrollBars;
    }

    public void setDualScrollBars(boolean dualScrollBars) {
        this.dualScrollBars = dualScrollBars;
    }

    public boolean isShowSweepMM() {
        return showSweepMM;
    }

    public void setShowSweepMM(boolean showSweepMM) {
        this.showSweepMM = showSweepMM;
    }

    /**
     * Set independently here, but loadLayout defaults it to the Asian montage flag when the layout
     * has no key for it.
     */
    public boolean isAskLeft() {
        return this.askLeft;
    }

    public void setAskLeft(boolean askLeft) {
        this.askLeft = askLeft;
    }

    /**
     * Like askLeft, this falls back to the Asian montage flag in loadLayout when no key is stored.
     */
    public boolean isMirrorOrder() {
        return mirrorOrder;
    }

    public void setMirrorOrder(boolean mirrorOrder) {
        this.mirrorOrder = mirrorOrder;
    }

    public double getMontageDisplayFactor() {
        return montageDisplayFactor;
    }

    public void setMontageDisplayFactor(double factor) {
        this.montageDisplayFactor = factor;
    }

    /**
     * Null unless the constructor found a current theme or a caller set it; neither loadLayout nor
     * saveLayout reads or writes the color schemes.
     */
    public ColorScheme getColorSchemeQQ() {
        return colorSchemeQQ;
    }

    public void setColorSchemeQQ(ColorScheme colorSchemeQQ) {
        this.colorSchemeQQ = colorSchemeQQ;
    }

    public ColorScheme getColorSchemeTicker() {
        return colorSchemeTicker;
    }

    public void setColorSchemeTicker(ColorScheme colorSchemeTicker) {
        this.colorSchemeTicker = colorSchemeTicker;
    }
}
