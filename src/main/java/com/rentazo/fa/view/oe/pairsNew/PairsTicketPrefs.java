/*
 * Holds the display and notional-linking options of a pairs ticket and stores them in SettingsData
 * under keys built from a caller-supplied name plus a prefix picked by the view type, so default
 * and click tickets keep separate values. Each constructor first calls resetDefaults, and the copy
 * constructor then overlays another instance's values through the setters. loadLayout resets,
 * reads each key with the freshly reset value as the fallback, and applies the results through the
 * same setters; saveLayout writes the same keys back. The notional currency is neither saved nor
 * copied; it is recomputed from order-entry defaults by resetDefaults or
 * reInitNotionalValueCurrency.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValuePrice;

import java.awt.Font;

public class PairsTicketPrefs implements PairsConstants {

    /**
     * Key segment chosen by viewType in loadLayout and saveLayout: DEFAULT_PREFIX for
     * DEFAULT_TICKET and CLICK_PREFIX for every other type, so each kind of ticket reads and
     * writes its own set of keys.
     */
    private static final String CLICK_PREFIX    = ".prefs.clickTicket.";
    private static final String DEFAULT_PREFIX  = ".prefs.defaultTicket.";

    /**
     * These suffixes are appended after that prefix; for example, inName "pairs" on a default
     * ticket stores the font under "pairs.prefs.defaultTicket.font.".
     */
    private static final String FONT_LID                    = "font.";
    private static final String SHOW_LEG_QW_LID             = "showLegQuotes";
    private static final String SHOW_PAIR_LOOKUP_LID        = "showPairLookup";
    private static final String SHOW_ACTIVATION_RULE_LID    = "showActivationRule";
    /**
     * The value stored under this key is showCalculator, not a separate field, in both loadLayout
     * and saveLayout.
     */
    private static final String SHOW_RATIO_NOTIONAL_LID     = "showRatioNotional";
    private static final String SHOW_SETTLEMENT_TYPE_LID    = "showSettlementType";
    private static final String SELL_SHORT_SETUP_LID        = "sellShortSetup";
    private static final String BUY_COVER_UNWIND_LID        = "buyCoverUnwind";
    private static final String USE_TARGET_REF_ID_LID       = "useTargetRefID";
    private static final String USE_PAIR_SYMBOL_REF_ID_LID  = "usePairSymbolRefID";
    private static final String DISPLAY_REF_IDS_LID         = "displayRefIDs";

    /**
     * Notional keys share this segment, e.g. ratiosMode on a click ticket named "pairs" is stored
     * under "pairs.prefs.clickTicket.notional.ratiosMode".
     */
    private static final String NOTIONAL_PREFIX                 = "notional.";
    private static final String RATIOS_MODE_LID                 = NOTIONAL_PREFIX + "ratiosMode";
    private static final String PRICE_FIELD_LID                 = NOTIONAL_PREFIX + "priceField";
    private static final String SPINNER_INCREMENT_LID           = NOTIONAL_PREFIX + "spinnerIncrement";
    private static final String ENABLE_MULTIPLIER_LID           = NOTIONAL_PREFIX + "enableMultiplier";

    private static final int                DEFAULT_LEG_VIEW_STYLE          = 1;
    private static final int                DEFAULT_NOTIONAL_INCREMENT      = 10000;
    private static final NotionalValuePrice DEFAULT_NOTIONAL_PRICE          = NotionalValuePrice.Last;
    /**
     * Mode 0 means legs are not linked; setRatiosMode lists the accepted values.
     */
    private static final int                DEFAULT_RATIOS_MODE             = 0;

    private static final boolean            DEFAULT_SHOW_CALCULATOR         = false;

    private static final boolean            DEFAULT_SHOW_SETTLEMENT_TYPE    = false;

    /**
     * resetDefaults does not touch this, so a reset or a loadLayout keeps the key prefix the
     * instance was given.
     */
    private PairsViewType   viewType    =   PairsViewType.DEFAULT_TICKET;
    private Font            viewFont    =   LAFSettings.getThemeFont();
    private int             legViewStyle = DEFAULT_LEG_VIEW_STYLE;

    private boolean     showLegQuotes           = true;
    private boolean     showPairLookup          = false;
    private boolean     showActivationRule      = true;
    private boolean     showCalculator          = DEFAULT_SHOW_CALCULATOR;
    private boolean     showSettlementType      = DEFAULT_SHOW_SETTLEMENT_TYPE;
    private boolean     sellShortSetup          = true;
    private boolean     buyCoverUnwind          = true;
    private boolean     useTargetRefID          = true;
    private boolean     usePairSymbolRefID      = true;
    private boolean     displayRefIDs           = true;
    private int         ratiosMode              = DEFAULT_RATIOS_MODE;
    private boolean     notionalMultiplierEnabled = true;
    private int         notionalSpinnerIncrement = DEFAULT_NOTIONAL_INCREMENT;
    private NotionalValuePrice  notionalValuePrice = DEFAULT_NOTIONAL_PRICE;
    /**
     * resetDefaults fills this from order-entry defaults, so the null here lasts only until the
     * constructor runs.
     */
    private Currency    notionalValueCurrency   = null;


    /**
     * Starts from defaults and then sets the view type, which loadLayout and saveLayout use to
     * pick the key prefix.
     */
    public PairsTicketPrefs( PairsViewType viewType ) {
        resetDefaults();
        this.viewType = viewType;
    }

    /**
     * Copies the options through the setters, so the same normalisation applies: a null font
     * becomes the theme font and a ratios mode other than 1 or 2 becomes 0. A null source leaves
     * the defaults and the DEFAULT_TICKET type from the field initializer. The currency is not
     * taken from the source; it stays the value resetDefaults computed.
     */
    public PairsTicketPrefs( PairsTicketPrefs inPrefs ) {
        resetDefaults();

        if ( inPrefs != null ) {
            this.viewType = inPrefs.getViewType();
            this.setViewFont( inPrefs.getViewFont() );
            this.setLegViewStyle( inPrefs.getLegViewStyle() );

            this.setShowLegQuotes( inPrefs.isShowLegQuotes() );
            this.setShowPairLookup( inPrefs.isShowPairLookup() );
            this.setShowActivationRule( inPrefs.isShowActivationRule() );
            this.setShowCalculator( inPrefs.isShowCalculator() );
            this.setShowSettlementType( inPrefs.isShowSettlementType() );
            this.setSellShortSetup( inPrefs.isSellShortSetup() );
            this.setBuyCoverUnwind( inPrefs.isBuyCoverUnwind() );
            this.setUseTargetRefID( inPrefs.isUseTargetRefID() );
            this.setUsePairSymbolRefID( inPrefs.isUsePairSymbolRefID() );
            this.setDisplayRefIDs( inPrefs.isDisplayRefIDs() );
            this.setRatiosMode( inPrefs.getRatiosMode() );
            this.setNotionalMultiplierEnabled( inPrefs.isNotionalMultiplierEnabled() );
            this.setNotionalSpinnerIncrement( inPrefs.getNotionalSpinnerIncrement() );
            this.setNotionalValuePrice( inPrefs.getNotionalValuePrice() );
        }
    }

    /**
     * Restores every option except viewType to its initial value and looks up the notional
     * currency again. loadLayout relies on this so that the getters it passes as fallbacks return
     * defaults rather than earlier values.
     */
    public void resetDefaults() {
        this.viewFont = LAFSettings.getThemeFont();
        this.legViewStyle = DEFAULT_LEG_VIEW_STYLE;

        this.showLegQuotes = true;
        this.showPairLookup = false;
        this.showActivationRule = true;
        this.showCalculator = DEFAULT_SHOW_CALCULATOR;
        this.showSettlementType = DEFAULT_SHOW_SETTLEMENT_TYPE;
        this.sellShortSetup = true;
        this.buyCoverUnwind = true;
        this.useTargetRefID = true;
        this.usePairSymbolRefID = true;
        this.displayRefIDs = true;
        this.ratiosMode = DEFAULT_RATIOS_MODE;
        this.notionalMultiplierEnabled = true;
        this.notionalSpinnerIncrement = DEFAULT_NOTIONAL_INCREMENT;
        this.notionalValuePrice = DEFAULT_NOTIONAL_PRICE;
        this.notionalValueCurrency = initNotionalValueCurrency();
    }

    public void setViewType( PairsViewType viewType ) {
        this.viewType = viewType;
    }

    public PairsViewType getViewType() {
        return viewType;
    }

    /**
     * Falls back to the current theme font when no font is stored.
     */
    public Font getViewFont() {
        if ( viewFont != null )
            return viewFont;
        return LAFSettings.getThemeFont();
    }

    /**
     * A null argument is replaced by the theme font current at the time of the call.
     */
    public void setViewFont( Font font ) {
        if ( font == null )
            font = LAFSettings.getThemeFont();
        viewFont = font;
    }

    public int getLegViewStyle() {
        return 1;
    }
    public void setLegViewStyle( int legViewStyle ) {
        this.legViewStyle = 1;
    }

    public boolean isShowLegQuotes( ) {
        return showLegQuotes;
    }

    public void setShowLegQuotes( boolean showLegQuotes ) {
        this.showLegQuotes = showLegQuotes;
    }

    public boolean isShowActivationRule() {
        return showActivationRule;
    }

    public void setShowActivationRule(boolean showActivationRule) {
        this.showActivationRule = showActivationRule;
    }

    public boolean isShowCalculator() {
        return showCalculator;
    }
    
    public void setShowCalculator( boolean showCalculator ) {
        this.showCalculator = showCalculator;
    }

    public boolean isShowSettlementType() {
        return showSettlementType;
    }
    
    public void setShowSettlementType( boolean showSettlementType ) {
        this.showSettlementType = showSettlementType;
    }
    
    public boolean isShowPairLookup() {
        return showPairLookup;
    }

    public void setShowPairLookup( boolean showPairLookup ) {
        this.showPairLookup = showPairLookup;
    }

    public boolean isSellShortSetup() {
        return sellShortSetup;
    }

    public void setSellShortSetup( boolean sellShortSetup ) {
        this.sellShortSetup = sellShortSetup;
    }

    public boolean isBuyCoverUnwind() {
        return buyCoverUnwind;
    }

    public void setBuyCoverUnwind( boolean buyCoverUnwind ) {
        this.buyCoverUnwind = buyCoverUnwind;
    }

    public void setUseTargetRefID(boolean useTargetRefID) {
        this.useTargetRefID = useTargetRefID;
    }

    public boolean isUseTargetRefID() {
        return useTargetRefID;
    }

    public void setUsePairSymbolRefID(boolean usePairSymbolRefID) {
        this.usePairSymbolRefID = usePairSymbolRefID;
    }

    public boolean isUsePairSymbolRefID() {
        return usePairSymbolRefID;
    }

    public void setDisplayRefIDs( boolean displayRefIDs ) {
        this.displayRefIDs = displayRefIDs;
    }

    public boolean isDisplayRefIDs() {
        return displayRefIDs;
    }

    // notional linking
    public boolean isLinkLegsEnabled() {
        // True for ratios mode 1 (size ratio) or 2 (notional value); mode 0 gives false.
        return ( isLinkLegsByNotionalValue() || isLinkLegsBySizeRatio() );
    }
    
    public boolean isLinkLegsDisabled() {
        return !isLinkLegsEnabled();
    }

    public boolean isLinkLegsBySizeRatio() {
        return ( ratiosMode == 1 );
    }
    
    public boolean isLinkLegsByNotionalValue() {
        return ( ratiosMode == 2 );
    }
    
    public int getRatiosMode() {
        return ratiosMode;
    }
    
    /**
     * Accepts only 1 and 2; any other value, such as 3 or -1, is stored as 0. As a result, the
     * link checks above only ever see 0, 1 or 2.
     */
    public void setRatiosMode( int mode ) {
        if ( (mode == 2) || (mode == 1) )
            ratiosMode = mode;
        else
            ratiosMode = 0;
    }
    
    public boolean isNotionalMultiplierEnabled() {
        return notionalMultiplierEnabled;
    }
    
    public void setNotionalMultiplierEnabled( boolean multiplierEnabled ) {
        notionalMultiplierEnabled = multiplierEnabled;
    }

    public int getNotionalSpinnerIncrement() {
        return notionalSpinnerIncrement;
    }
    
    /**
     * No range check is made; the value is stored as given, with 10000 as the default.
     */
    public void setNotionalSpinnerIncrement( int spinnerIncrement ) {
        notionalSpinnerIncrement = spinnerIncrement;
    }
    
    public NotionalValuePrice getNotionalValuePrice() {
        return notionalValuePrice;
    }
    
    /**
     * Gives the string form under which the price choice is saved; loadLayout turns it back into a
     * value with NotionalValuePrice.lookup.
     */
    private String getNotionalValuePriceSettingsID() {
        return notionalValuePrice.getSettingsID();
    }
    
    public void setNotionalValuePrice( NotionalValuePrice priceField ) {
        notionalValuePrice = priceField;
    }

    public Currency getNotionalValueCurrency() {
        return notionalValueCurrency;
    }

    /** re-initialize notional value currency */
    public void reInitNotionalValueCurrency() {
        notionalValueCurrency = initNotionalValueCurrency();
    }

    /**
     * Resolves the order-entry default currency by looking up the global currency key from
     * OESettingsData defaults by ID. If the defaults, the key or that lookup yields null, the
     * currency named USD is looked up instead.
     */
    public Currency initNotionalValueCurrency() {
        Currency  defaultCurrency = null;
        // default notional unit is OE default currency..
        OrderEntryDefaults   oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            String  oeCurrencyKey = Currencies.getGlobalCurrencyKey( oeDefaults );

            if ( oeCurrencyKey != null ) {
                defaultCurrency = Currencies.getCurrencyByID( oeCurrencyKey );
            }
        }
        if (defaultCurrency == null) {
            defaultCurrency = Currencies.getCurrencyByName( "USD" );
        }

        return defaultCurrency;
    }

    /**
     * Reads each option from settings under inName plus the view-type prefix. Because it resets
     * first, every getter passed as the second argument supplies the default as the fallback, and
     * null settings leave the instance at defaults. Values are gathered into locals and only then
     * applied through the setters, so ratiosMode gets the 0/1/2 normalisation and a null font is
     * replaced by the theme font.
     */
    public void loadLayout( String inName, SettingsData settings ) {
        resetDefaults();

        if ( settings == null )
            return;

        String name = null;
        if ( viewType == PairsViewType.DEFAULT_TICKET )
            name = inName + DEFAULT_PREFIX;
        else
            name = inName + CLICK_PREFIX;

        Font    font = settings.getFont( name + FONT_LID, getViewFont() );

        boolean showLegQW = settings.getBoolean( name + SHOW_LEG_QW_LID, isShowLegQuotes() );
        boolean showLookup = settings.getBoolean( name + SHOW_PAIR_LOOKUP_LID, isShowPairLookup() );
        boolean showRule = settings.getBoolean( name + SHOW_ACTIVATION_RULE_LID, isShowActivationRule() );
        boolean showRatio = settings.getBoolean( name + SHOW_RATIO_NOTIONAL_LID, isShowCalculator() );
        boolean showSettlementType = settings.getBoolean( name + SHOW_SETTLEMENT_TYPE_LID, isShowSettlementType() );
        boolean sellShort = settings.getBoolean( name + SELL_SHORT_SETUP_LID, isSellShortSetup() );
        boolean buyCover = settings.getBoolean( name + BUY_COVER_UNWIND_LID, isBuyCoverUnwind() );
        boolean targetRefID = settings.getBoolean( name + USE_TARGET_REF_ID_LID, isUseTargetRefID() );
        boolean symbolRefID = settings.getBoolean( name + USE_PAIR_SYMBOL_REF_ID_LID, isUsePairSymbolRefID() );
        boolean showRefIDs = settings.getBoolean( name + DISPLAY_REF_IDS_LID, isDisplayRefIDs() );
        // An int other than 1 or 2 is reduced to 0 by setRatiosMode below.
        int ratiosMode = settings.getInt( name + RATIOS_MODE_LID, getRatiosMode() );
        boolean multiplier = settings.getBoolean( name + ENABLE_MULTIPLIER_LID, isNotionalMultiplierEnabled() );
        int spinIncr = settings.getInt( name + SPINNER_INCREMENT_LID, getNotionalSpinnerIncrement() );
        // The price choice is stored as its settings ID string and turned back into a
        // NotionalValuePrice through lookup before it is applied.
        String settingsID = settings.get( name + PRICE_FIELD_LID, getNotionalValuePriceSettingsID() );

        NotionalValuePrice priceType = NotionalValuePrice.lookup( settingsID );

        setViewFont( font );

        setShowLegQuotes( showLegQW );
        setShowPairLookup( showLookup );
        setShowActivationRule( showRule );
        setShowCalculator( showRatio );
        setShowSettlementType( showSettlementType );
        setSellShortSetup( sellShort );
        setBuyCoverUnwind( buyCover );
        setUseTargetRefID( targetRefID );
        setUsePairSymbolRefID( symbolRefID );
        setDisplayRefIDs( showRefIDs );
        setRatiosMode( ratiosMode );
        setNotionalMultiplierEnabled( multiplier );
        setNotionalSpinnerIncrement( spinIncr );
        setNotionalValuePrice( priceType );
    }

    /**
     * Writes the same keys that loadLayout reads, under the same view-type prefix, so a layout
     * saved here restores through loadLayout with the same inName. The leg view style and notional
     * currency are not written, and null settings writes nothing.
     */
    public void saveLayout( String inName, SettingsData settings ) {
        if ( settings == null )
            return;
        String name = null;
        if ( viewType == PairsViewType.DEFAULT_TICKET )
            name = inName + DEFAULT_PREFIX;
        else
            name = inName + CLICK_PREFIX;

        settings.putFont( name + FONT_LID, getViewFont() );

        settings.putBoolean( name + SHOW_LEG_QW_LID, isShowLegQuotes() );
        settings.putBoolean( name + SHOW_PAIR_LOOKUP_LID, isShowPairLookup() );
        settings.putBoolean( name + SHOW_ACTIVATION_RULE_LID, isShowActivationRule() );
        settings.putBoolean( name + SHOW_RATIO_NOTIONAL_LID, isShowCalculator() );
        settings.putBoolean( name + SHOW_SETTLEMENT_TYPE_LID, isShowSettlementType() );
        settings.putBoolean( name + SELL_SHORT_SETUP_LID, isSellShortSetup() );
        settings.putBoolean( name + BUY_COVER_UNWIND_LID, isBuyCoverUnwind() );
        settings.putBoolean( name + USE_TARGET_REF_ID_LID, isUseTargetRefID() );
        settings.putBoolean( name + USE_PAIR_SYMBOL_REF_ID_LID, isUsePairSymbolRefID() );
        settings.putBoolean( name + DISPLAY_REF_IDS_LID, isDisplayRefIDs() );

        settings.putInt( name + RATIOS_MODE_LID, getRatiosMode() );
        settings.putBoolean( name + ENABLE_MULTIPLIER_LID, isNotionalMultiplierEnabled() );
        settings.putInt( name + SPINNER_INCREMENT_LID, getNotionalSpinnerIncrement() );
        settings.put( name + PRICE_FIELD_LID, getNotionalValuePriceSettingsID() );
    }
}
