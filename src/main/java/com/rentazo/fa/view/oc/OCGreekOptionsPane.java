/*
 * Builds a Swing panel that edits an OCGreekOptions object and reads it back. The constructor lays
 * out titled sub-panels, applies the dialog font, then loads the given options into the controls
 * through setPanelOptions, and getPanelOptions later builds a fresh OCGreekOptions from whatever
 * the controls hold. Each setting area has a set/get pair; most pair a radio choice between a live
 * source and a typed fixed value. Price types are stored as numeric field ids mapped to combo
 * labels, while volatility type and pricing model are stored as combo positions, so the label
 * arrays' order is part of the saved format. Loading the symbol strings can disable apply-to
 * choices and move the selection, so it has to run after the apply-to setting is loaded.
 */
package com.rentazo.fa.view.oc;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.oc.OCGreekOptions;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class OCGreekOptionsPane extends JPanel {
    /**
     * Static fields are initialised in textual order, so this handler must stay above every label
     * constant that reads from it or those initialisers would hit a null handler.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                              IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    protected static final String UNDERLIER_STRING = theStringBundle.getString( "OCGOP_Underlier" );
    protected static final String USE_UNDERLIER_PRICE_STRING = theStringBundle.getString( "OCGOP_UseUnderlierPrice" );
    protected static final String USE_FIXED_UNDERLIER_PRICE_STRING = theStringBundle.getString( "OCGOP_UseFixedUnderlierPrice" );
    protected static final String OPTION_STRING = theStringBundle.getString( "OCGOP_Option" );
    protected static final String USE_OPTION_PRICE_STRING = theStringBundle.getString( "OCGOP_UseOptionPrice" );
    protected static final String USE_FIXED_OPTION_PRICE_STRING = theStringBundle.getString( "OCGOP_UseFixedOptionPrice" );
    protected static final String VOLATILITY_STRING = theStringBundle.getString( "OCGOP_Volatility" );
    protected static final String USE_VOLATILITY_TYPE_STRING = theStringBundle.getString( "OCGOP_UseVolatiltyType" );
    protected static final String USE_FIXED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_UseFixedVolatilty" );
    
    protected static final String IMPLIED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_ImpliedVolatiltiy" );
    protected static final String ATM_IMPLIED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_ATMImpliedVolatiltiy" );
    protected static final String OPTLIVE_IMPLIED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_OptLiveImpliedVolatiltiy" );
    protected static final String SETTLED_IMPLIED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_SettledImpliedVolatiltiy" );
    protected static final String MEDIAN_IMPLIED_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_MedianImpliedVolatiltiy" );
    protected static final String HISTORIC_VOLATILITY_STRING = theStringBundle.getString( "OCGOP_HistoricVolatiltiy" );
    
    protected static final String EXPIRATION_STRING = theStringBundle.getString( "OCGOP_Expiration" );
    protected static final String USE_EXPIRATION_DATE_STRING = theStringBundle.getString( "OCGOP_UseExpiration" );
    protected static final String USE_FIXED_EXPIRATION_DAYS_STRING = theStringBundle.getString( "OCGOP_UseFixedExpiration" );
    
    protected static final String INTEREST_RATE_TITLE = theStringBundle.getString( "OCGOP_InterestRateTitle" );
    protected static final String INTEREST_RATE_STRING = theStringBundle.getString( "OCGOP_InterestRate" );
    protected static final String INTEREST_RATE_ZERO_FUTURE_WARNING_STRING = theStringBundle.getString( "OCGOP_InterestRateFutures" );
    
    protected static final String APPLY_TO_TITLE = theStringBundle.getString( "OCGOP_ApplyToTitle" );
    protected static final String USE_SINGLE_OPTION  = theStringBundle.getString( "OCGOP_UseSingleOption" );
    protected static final String USE_OPTION_CHAIN = theStringBundle.getString( "OCGOP_UseOptionChain" );
    protected static final String USE_ALL_OPTIONS_KEEP_CURRENT = theStringBundle.getString( "OCGOP_UseAllOptionsKeepCurrent" );
    protected static final String USE_ALL_OPTIONS_CLEAR_ALL = theStringBundle.getString( "OCGOP_UseAllOptionsClearAll" );
    
    protected static final String PRICING_MODEL_TITLE = theStringBundle.getString( "OCGOP_PricingModel" );
    protected static final String BLACK_SHOLES_STRING = theStringBundle.getString( "OCGOP_BlackScholes" );
    protected static final String BINOMIAL_STRING = theStringBundle.getString( "OCGOP_Binomial" );
    

    protected static Font buttonFont = FontList.getMasterList().getFont( "Button" );

    /**
     * Labels shown in both price combos; getSelectedPriceType and setPriceType translate between
     * these strings and numeric field ids, so a new entry here needs a matching case in both
     * methods.
     */
    protected static String[] priceFieldTypes = {FieldIDBundle.LAST_STRING, FieldIDBundle.BID_STRING, FieldIDBundle.ASK_STRING,
                                                 FieldIDBundle.MID_STRING, FieldIDBundle.PCLOSE_STRING};

    /**
     * The position in this array is the stored volatility type, because getVolatilityOptions saves
     * the selected index and setVolatilityType selects by index; reordering it changes what saved
     * values mean, e.g. index 5 is currently the historic label.
     */
    protected static String[] volatiltyTypes = {IMPLIED_VOLATILITY_STRING, ATM_IMPLIED_VOLATILITY_STRING, OPTLIVE_IMPLIED_VOLATILITY_STRING,
                                                SETTLED_IMPLIED_VOLATILITY_STRING,MEDIAN_IMPLIED_VOLATILITY_STRING, HISTORIC_VOLATILITY_STRING};
    
    /**
     * Same index contract as the volatility list: a stored pricing model of 0 selects the first
     * label and 1 the second.
     */
    protected static String[] pricingModelTypes = {BLACK_SHOLES_STRING, BINOMIAL_STRING};
    
    protected JComboBox underlierPriceCB = new NJComboBox(priceFieldTypes);
    protected JComboBox optionPriceCB = new NJComboBox(priceFieldTypes);
    protected JComboBox volatiltyCB = new NJComboBox(volatiltyTypes);
    
    protected JLabel interestRatePrompt = new JLabel(INTEREST_RATE_STRING);
    protected JLabel interestRateWarning = new JLabel( INTEREST_RATE_ZERO_FUTURE_WARNING_STRING );
    
    /**
     * Starts empty and is filled with SymbologyInfo items by setSymbolStringOptions;
     * getSymbolStringOptions casts the selection back to SymbologyInfo, so only that type may be
     * added.
     */
    protected JComboBox optionSymbolCB = new NJComboBox();
    protected JLabel underlierSymbolLabel = new JLabel();
    
    /**
     * Each fixed-value field gets a three-decimal pattern with bounds 0.0 and Double.MAX_VALUE;
     * the expiration field shares this format but is read back with getInt.
     */
    protected NumberField fixedUnderlierTF = new NumberField(new StrictRoundDecimalFormat("#.000", 0.0, Double.MAX_VALUE));
    protected NumberField fixedOptionTF = new NumberField(new StrictRoundDecimalFormat("#.000", 0.0, Double.MAX_VALUE));
    protected NumberField fixedVolatiltyTF = new NumberField(new StrictRoundDecimalFormat("#.000", 0.0, Double.MAX_VALUE));
    protected NumberField fixedExpirationTF = new NumberField(new StrictRoundDecimalFormat("#.000", 0.0, Double.MAX_VALUE));
    protected NumberField fixedInterestRateTF = new NumberField(new StrictRoundDecimalFormat("#.000", 0.0, Double.MAX_VALUE));

    /**
     * These buttons have no group yet; the panel builders put each use/fixed pair into its own
     * ButtonGroup and the four apply-to buttons into one group.
     */
    protected JRadioButton useUnderlierPriceRB = new JRadioButton( USE_UNDERLIER_PRICE_STRING );
    protected JRadioButton useFixedUnderlierPriceRB = new JRadioButton( USE_FIXED_UNDERLIER_PRICE_STRING );
    protected JRadioButton useOptionPriceRB = new JRadioButton( USE_OPTION_PRICE_STRING );
    protected JRadioButton useFixedOptionPriceRB = new JRadioButton( USE_FIXED_OPTION_PRICE_STRING );
    protected JRadioButton useVolatiltyTypeRB = new JRadioButton( USE_VOLATILITY_TYPE_STRING );
    protected JRadioButton useFixedVolatiltyRB = new JRadioButton( USE_FIXED_VOLATILITY_STRING );
    protected JRadioButton useExpirationRB = new JRadioButton( USE_EXPIRATION_DATE_STRING );
    protected JRadioButton useFixedExpirationRB = new JRadioButton( USE_FIXED_EXPIRATION_DAYS_STRING );
    protected JRadioButton useSingleOptionRB = new JRadioButton( USE_SINGLE_OPTION );
    protected JRadioButton useOptionChainRB = new JRadioButton( USE_OPTION_CHAIN );
    protected JRadioButton useAllOptionsKeepCurrentRB = new JRadioButton( USE_ALL_OPTIONS_KEEP_CURRENT );
    protected JRadioButton useAllOptionsClearAllRB = new JRadioButton( USE_ALL_OPTIONS_CLEAR_ALL );
    
    protected JComboBox pricingModelCB = new NJComboBox(pricingModelTypes);
    protected JLabel pricingModelPrompt = new JLabel(PRICING_MODEL_TITLE + ":");

    /**
     * Components are added before the font call, which is given this whole panel, and values are
     * loaded last; a null options object skips loading, so no radio in any group starts selected.
     */
    public OCGreekOptionsPane(OCGreekOptions greekOptions) {
        addComponents();
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        setPanelOptions( greekOptions );  
    }

    /**
     * Lays out a two-column grid: the left column stacks underlier, volatility and a
     * pricing-model/interest-rate sub-panel, the right stacks option price, expiration and
     * apply-to, and the last row's growing gap absorbs extra height.
     */
    protected void addComponents(){
        setLayout( new BorderLayout() );
        JPanel underlierPanel = createComboBoxOrFixedPanel( UNDERLIER_STRING, useUnderlierPriceRB, useFixedUnderlierPriceRB, underlierPriceCB, fixedUnderlierTF );
        JPanel optionPricePanel = createComboBoxOrFixedPanel( OPTION_STRING, useOptionPriceRB, useFixedOptionPriceRB, optionPriceCB, fixedOptionTF );
        JPanel volatilityPanel = createComboBoxOrFixedPanel( VOLATILITY_STRING, useVolatiltyTypeRB, useFixedVolatiltyRB, volatiltyCB, fixedVolatiltyTF );
        JPanel expirationPanel = createExpirationPanel( EXPIRATION_STRING, useExpirationRB, useFixedExpirationRB, fixedExpirationTF );
        JPanel interestRatePanel = createInterestRatePanel();
        JPanel pricingModelPanel = createPricingModelPanel();
        JPanel applyPanel = createApplyPanel();
        // One column, two growing rows: the pricing model sits in row 1 and the interest rate in
        // row 3 after a 5dlu gap.
        JPanel subPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow, 5dlu, fill:default:grow"));
        subPanel.add( pricingModelPanel, "1,1");
        subPanel.add( interestRatePanel, "1,3");
        
        FormLayout mainLayout = new FormLayout( "5dlu, fill:pref:grow, 4dlu, fill:pref:grow, 5dlu",
                                                "5dlu, default, 5dlu, default, 5dlu, fill:default, 5dlu:grow");
        JPanel mainPanel = new JPanel( mainLayout );
        mainPanel.add( underlierPanel, "2,2" );
        mainPanel.add( volatilityPanel, "2,4" );
        mainPanel.add( subPanel, "2,6" );
        mainPanel.add( optionPricePanel, "4,2" );
        mainPanel.add( expirationPanel, "4,4" );
        mainPanel.add( applyPanel, "4,6" );
        
        add( mainPanel );
        
    }
    
    /**
     * Builds a titled box whose top row pairs topRB with an optional combo and whose bottom row
     * pairs bottomRB with the text field; a trailing colon is trimmed from the title, so
     * "Underlier:" becomes "Underlier". A null combo only skips that cell, but textField must not
     * be null since setColumns is called on it. A new ButtonGroup per call keeps each pair
     * exclusive on its own.
     */
    protected JPanel createComboBoxOrFixedPanel( String title, JRadioButton topRB, JRadioButton bottomRB, 
                                                        JComboBox comboBox, JTextField textField){
        if(title != null){
            if(title.endsWith( ":")){
                title = title.substring(0, title.length() - 1);
            }
        }
        if(comboBox != null){
            // The prototype string sets the combo's preferred width instead of its widest item, so
            // every combo built here gets the same width.
            comboBox.setPrototypeDisplayValue("mmmmmmmm");
        }
        textField.setColumns( 6 );
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add( topRB );
        radioGroup.add( bottomRB );

        JPanel panel = new JPanel( new FormLayout("1dlu, left:default:grow, 3dlu, fill:default, 3dlu", 
                                                  "1dlu, default, 2dlu, default, 3dlu:grow"));
        panel.setBorder( ViewDefaults.getTitleBorder(title));
        panel.add( topRB, "2,2");
        if(comboBox != null){
            panel.add( comboBox, "4,2");
        }
        panel.add( bottomRB, "2,4");
        // The "l,c" alignment keeps the field at its six-column width, left-aligned and vertically
        // centred, instead of stretching across the fill column.
        panel.add( textField, "4,4, l,c" );
        
        return panel;
    }
    
    /**
     * Same layout as createComboBoxOrFixedPanel but with no combo, so the top row holds only the
     * radio button; the same trailing-colon trim and per-call group apply.
     */
    protected JPanel createExpirationPanel( String title, JRadioButton topRB, JRadioButton bottomRB, 
            JTextField textField){
        if(title != null){
            if(title.endsWith( ":")){
                title = title.substring(0, title.length() - 1);
            }
        }
        textField.setColumns( 6 );
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add( topRB );
        radioGroup.add( bottomRB );

        JPanel panel = new JPanel( new FormLayout("1dlu, left:default:grow, 3dlu, fill:default, 3dlu", 
                            "1dlu, default, 2dlu, default, 3dlu:grow"));
        panel.setBorder( ViewDefaults.getTitleBorder(title));
        panel.add( topRB, "2,2");
        panel.add( bottomRB, "2,4");
        panel.add( textField, "4,4, l,c" );
        
        return panel;
    }

    /**
     * Right-aligns the prompt against the combo, whose width is fixed by the same prototype string
     * used for the other combos.
     */
    protected JPanel createPricingModelPanel(){
        pricingModelCB.setPrototypeDisplayValue("mmmmmmmm");
        JPanel panel = new JPanel( new FormLayout("1dlu, right:default:grow, 6dlu, fill:default, 3dlu", 
                                                  "1dlu, default, 3dlu:grow"));
        panel.setBorder( ViewDefaults.getTitleBorder( PRICING_MODEL_TITLE ));
        panel.add( pricingModelPrompt, "2,2");
        panel.add( pricingModelCB, "4,2");
        return panel;
    }
    
    /**
     * The rate field has no radio choice: the interest rate is always the typed value, with a
     * warning label on a second row.
     */
    protected JPanel createInterestRatePanel(){
        JPanel panel = new JPanel( new FormLayout("1dlu, right:default:grow, 6dlu, left:default:grow, 3dlu", 
                                                  "1dlu, default, 3dlu, default, 3dlu:grow"));
        panel.setBorder( ViewDefaults.getTitleBorder( INTEREST_RATE_TITLE ));
        fixedInterestRateTF.setColumns( 6 );
        panel.add( interestRatePrompt, "2,2");
        panel.add( fixedInterestRateTF, "4,2");
        // The constraint spans the warning over three columns from column 2, covering the prompt,
        // the gap and the field, and centres it both ways.
        panel.add( interestRateWarning, "2,4,3,1,c,c");
        return panel;
    }
    
    /**
     * All four apply-to buttons share one group; the first two rows pair a radio with a symbol
     * control in a horizontal BoxLayout, and setSymbolStringOptions fills those controls later.
     */
    protected JPanel createApplyPanel(){
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( useSingleOptionRB );
        buttonGroup.add( useOptionChainRB );
        buttonGroup.add( useAllOptionsKeepCurrentRB );
        buttonGroup.add( useAllOptionsClearAllRB );
        
        JPanel optionPanel = new JPanel();
        BoxLayout optionLayout = new BoxLayout(optionPanel, BoxLayout.X_AXIS);
        optionPanel.setLayout(optionLayout);
        optionPanel.add( useSingleOptionRB );
        optionPanel.add( optionSymbolCB );
        
        JPanel underlierPanel = new JPanel();
        BoxLayout underlierLayout = new BoxLayout(underlierPanel, BoxLayout.X_AXIS);
        underlierPanel.setLayout(underlierLayout);
        underlierPanel.add( useOptionChainRB );
        underlierPanel.add( underlierSymbolLabel );
        
        JPanel panel = new JPanel( new FormLayout("1dlu, left:default:grow, 3dlu", 
                                                  "1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu:grow"));
        panel.setBorder( ViewDefaults.getTitleBorder( APPLY_TO_TITLE ));
        panel.add( optionPanel, "2,2" );
        panel.add( underlierPanel, "2,4" );
        panel.add( useAllOptionsKeepCurrentRB, "2,6" );
        panel.add( useAllOptionsClearAllRB, "2,8" );
        return panel;
    }
    
    /**
     * Always returns a new object and writes into it only the fields the get methods set; anything
     * else, such as the call and put strings, keeps whatever a new OCGreekOptions holds.
     */
    protected OCGreekOptions getPanelOptions(){
        OCGreekOptions greekOptions = new OCGreekOptions();
        getUnderlierOptions( greekOptions );
        getOptionPriceOptions( greekOptions );
        getVolatilityOptions( greekOptions );
        getExpirationOptions( greekOptions );
        getInterestRateOptions( greekOptions );
        getApplySettingsOptions( greekOptions );
        getSymbolStringOptions( greekOptions );
        getPricingModelOptions( greekOptions );

        return greekOptions;
    }
    
    /**
     * setApplySettingsOptions must run before setSymbolStringOptions, because the latter may move
     * the apply-to selection away from a button it disables. setSymbolStringOptions also adds
     * combo items on each call, so loading twice would list the symbols twice.
     */
    protected void setPanelOptions(OCGreekOptions greekOptions){
        if(greekOptions != null){
            setUnderlierOptions( greekOptions );
            setOptionPriceOptions( greekOptions );
            setVolatilityOptions( greekOptions );
            setExpirationOptions( greekOptions );
            setInterestRateOptions( greekOptions );
            setApplySettingsOptions( greekOptions );
            setSymbolStringOptions( greekOptions );
            setPricingModelOptions( greekOptions );
        }
    }
    
    /**
     * The radio follows the flag, but the combo and fixed text are loaded either way, so switching
     * radios later shows the stored value of the other source.
     */
    protected void setUnderlierOptions(OCGreekOptions greekOptions){
        if(greekOptions.isUseUnderlierPriceType()){
            useUnderlierPriceRB.setSelected( true );
        }else{
            useFixedUnderlierPriceRB.setSelected( true );
        }
        int priceType = greekOptions.getUnderlierPriceType();
        setPriceType( priceType, underlierPriceCB );
        
        double fixedPrice = greekOptions.getUnderlierFixedPrice();
        String fixedPriceString = NumberFormatUtil.roundDoubleToDollarDisplay( fixedPrice );
        fixedUnderlierTF.setText( fixedPriceString );
    }
    
    /**
     * All three values are saved regardless of the radio, so the fixed price and the price type
     * both survive while the other source is in use.
     */
    protected void getUnderlierOptions(OCGreekOptions greekOptions){
        boolean usePriceType = useUnderlierPriceRB.isSelected();
        greekOptions.setUseUnderlierPriceType( usePriceType );
        
        double fixedPrice = fixedUnderlierTF.getDouble();        
        greekOptions.setUnderlierFixedPrice( fixedPrice );
        
        int priceType = getSelectedPriceType( underlierPriceCB );
        greekOptions.setUnderlierPriceType( priceType );
    }
    
    /**
     * Mirrors setUnderlierOptions for the option price: the flag picks the radio and both the
     * combo and fixed text are always loaded.
     */
    protected void setOptionPriceOptions(OCGreekOptions greekOptions){
        if(greekOptions.isUseOptionPriceType()){
            useOptionPriceRB.setSelected( true );
        }else{
            useFixedOptionPriceRB.setSelected( true );
        }
        int priceType = greekOptions.getOptionPriceType();
        setPriceType( priceType, optionPriceCB );
        
        double fixedPrice = greekOptions.getOptionFixedPrice();
        String fixedPriceString = NumberFormatUtil.roundDoubleToDollarDisplay( fixedPrice );
        fixedOptionTF.setText( fixedPriceString );
    }
    
    /**
     * Like the underlier getter, this stores the fixed price and the combo's price type whichever
     * radio is selected.
     */
    protected void getOptionPriceOptions(OCGreekOptions greekOptions){
        boolean usePriceType = useOptionPriceRB.isSelected();
        greekOptions.setUseOptionPriceType( usePriceType );
        
        double fixedPrice = fixedOptionTF.getDouble();        
        greekOptions.setOptionFixedPrice( fixedPrice );
        
        int priceType = getSelectedPriceType( optionPriceCB );
        greekOptions.setOptionPriceType( priceType );
    }
    
    protected void setVolatilityOptions(OCGreekOptions greekOptions){
        if(greekOptions.isUseVolatilityType()){
            useVolatiltyTypeRB.setSelected( true );
        }else{
            useFixedVolatiltyRB.setSelected( true );
        }
        int volatilityType = greekOptions.getVolatilityType();
        setVolatilityType( volatilityType, volatiltyCB );
        
        double fixedVolatility = greekOptions.getVolatilityFixedValue();
        // Volatility is stored as a fraction but shown as a percent, e.g. 0.25 becomes 25 in the
        // field.
        fixedVolatility = fixedVolatility * 100;
        String fixedPriceString = NumberFormatUtil.roundDoubleToDollarDisplay( fixedVolatility );
        fixedVolatiltyTF.setText( fixedPriceString );      
    }
    
    protected void getVolatilityOptions(OCGreekOptions greekOptions){
        boolean usePriceType = useVolatiltyTypeRB.isSelected();
        greekOptions.setUseVolatilityType( usePriceType );
        
        double fixedVolatility = fixedVolatiltyTF.getDouble();        
        // Reverses the display scaling, so typing 30 stores 0.30.
        fixedVolatility = fixedVolatility / 100;
        greekOptions.setVolatilityFixedValue( fixedVolatility );
        
        // Stores the raw combo position, which must match the volatiltyTypes order; JComboBox
        // returns -1 when nothing is selected.
        int volatilityType = volatiltyCB.getSelectedIndex();
        greekOptions.setVolatilityType( volatilityType );
    }
    
    protected void setPricingModelOptions(OCGreekOptions greekOptions){
        int pricingModel = greekOptions.getPricingModel();
        // The stored model is used directly as an index; JComboBox.setSelectedIndex accepts -1 to
        // clear and throws IllegalArgumentException for anything outside -1 to size minus one.
        pricingModelCB.setSelectedIndex( pricingModel );
    }

    protected void getPricingModelOptions(OCGreekOptions greekOptions){
        int pricingModel = pricingModelCB.getSelectedIndex();
        greekOptions.setPricingModel( pricingModel );
    }
    
    protected void setExpirationOptions(OCGreekOptions greekOptions){
        if(greekOptions.isUseExpirationDate()){
            useExpirationRB.setSelected( true );
        }else{
            useFixedExpirationRB.setSelected( true );
        }
        int currentOptionExpireDays = greekOptions.getOptionDaysToExpire();
        // In date mode with a positive day count the field shows the option's actual days, e.g. 45
        // even if the fixed value is 30; with 0 days or in fixed mode it shows the fixed value.
        if(greekOptions.isUseExpirationDate() && currentOptionExpireDays > 0){
            fixedExpirationTF.setText( Integer.toString(currentOptionExpireDays) );
        }else{
            int fixedExpirationValue = greekOptions.getExpirationFixedValue();
            fixedExpirationTF.setText( Integer.toString(fixedExpirationValue) );
        }
    }
    
    protected void getExpirationOptions(OCGreekOptions greekOptions){
        boolean usePriceType = useExpirationRB.isSelected();
        greekOptions.setUseExpirationDate( usePriceType );
        
        // The field is saved as the fixed value in both modes, so in the date-mode example above
        // an unedited field stores 45 as the fixed value.
        int fixedPrice = fixedExpirationTF.getInt();        
        greekOptions.setExpirationFixedValue( fixedPrice );
    }
    
    protected void setInterestRateOptions(OCGreekOptions greekOptions){
        double fixedValue = greekOptions.getInterestRateFixedValue();
        // Same fraction-to-percent scaling as volatility, e.g. a stored 0.05 shows as 5.
        fixedValue = fixedValue * 100;
        String fixedValueString = NumberFormatUtil.roundDoubleToDollarDisplay( fixedValue );
        fixedInterestRateTF.setText( fixedValueString );
    }
    
    protected void getInterestRateOptions(OCGreekOptions greekOptions){
        double fixedPrice = fixedInterestRateTF.getDouble();
        // Typing 5 stores 0.05.
        fixedPrice = fixedPrice / 100;
        greekOptions.setInterestRateFixedValue( fixedPrice );
    }
    
    // apply-to types: 0 single option, 1 option chain, 2 all options keeping data, 3 all options clearing data
    protected void setApplySettingsOptions(OCGreekOptions greekOptions){
        int applyToType = greekOptions.getApplyToType();
        // An unknown type selects nothing and leaves the group as it was; on a fresh panel no
        // button is selected, so getApplySettingsOptions would then report 0.
        switch(applyToType){
            case 0:
                useSingleOptionRB.setSelected( true );
                break;
            case 1:
                useOptionChainRB.setSelected( true );
                break;
            case 2:
                useAllOptionsKeepCurrentRB.setSelected( true );
                break;
            case 3:
                useAllOptionsClearAllRB.setSelected( true );
                break;
            default:
                break;
        }
    }
    
    protected void getApplySettingsOptions(OCGreekOptions greekOptions){
        // Starts at 0, so with no button selected the single-option type is stored.
        int applyTo = 0;
        if(useSingleOptionRB.isSelected()){
            applyTo = 0;
        }else if(useOptionChainRB.isSelected()){
            applyTo = 1;
        }else if(useAllOptionsKeepCurrentRB.isSelected()){
            applyTo = 2;
        }else if(useAllOptionsClearAllRB.isSelected()){
            applyTo = 3;
        }
        greekOptions.setApplyToType( applyTo );
    }
    
    /**
     * The parameter shadows the field of the same name, so whichever combo is passed gets the
     * index; that index must fit its item count.
     */
    protected void setVolatilityType(int volatilityType, JComboBox volatiltyCB) {
       volatiltyCB.setSelectedIndex( volatilityType );
    }
    
    // price field ids: 116 last, 35 bid, 34 ask, 3851 mid, 121 previous close
    protected int getSelectedPriceType( JComboBox priceCB ){
        // Falls back to the last-price id when the selection matches no label; a null selection
        // also lands here, since equals(null) is false. The cast to String relies on the price
        // combos being built from priceFieldTypes.
        int priceType = 116;
        String selectedItem = (String)priceCB.getSelectedItem();
        if( FieldIDBundle.LAST_STRING.equals( selectedItem )){
            priceType = 116;
        }else if( FieldIDBundle.BID_STRING.equals( selectedItem )){
            priceType = 35;
        }else if( FieldIDBundle.ASK_STRING.equals( selectedItem )){
            priceType = 34;
        }else if( FieldIDBundle.MID_STRING.equals( selectedItem )){
            priceType = 3851;
        }else if( FieldIDBundle.PCLOSE_STRING.equals( selectedItem )){
            priceType = 121;
        }
        return priceType;
    }

    /**
     * Reverse of getSelectedPriceType; an unknown id leaves the default and selects the last-price
     * label.
     */
    protected void setPriceType(int priceType, JComboBox priceCB) {
        String selectedValue = FieldIDBundle.LAST_STRING;
        switch(priceType){
            case 116:
                selectedValue = FieldIDBundle.LAST_STRING;
                break;
            case 34:
                selectedValue = FieldIDBundle.ASK_STRING;
                break;
            case 35:
                selectedValue = FieldIDBundle.BID_STRING;
                break;
            case 3851:
                selectedValue = FieldIDBundle.MID_STRING;
                break;
            case 121:
                selectedValue = FieldIDBundle.PCLOSE_STRING;
                break;
            default:
                break;
        }
        priceCB.setSelectedItem( selectedValue );
    }
    
    protected void getSymbolStringOptions(OCGreekOptions greekOptions){
       // The cast requires every item in this combo to be a SymbologyInfo; with nothing selected
       // the option symbol string is simply not set on the new object.
       SymbologyInfo selectedOptionSymbol = (SymbologyInfo)optionSymbolCB.getSelectedItem();
       {
          if(selectedOptionSymbol != null){
             greekOptions.setOptionSymbolString( selectedOptionSymbol.getSubscribedString() );
          }
       }

       // The label text is copied as it stands, except that an empty label is stored as no symbol.
       String underlierString = underlierSymbolLabel.getText();
       if(underlierString != null && underlierString.length() == 0){
           underlierString = null;
       }
       greekOptions.setUnderlierSymbolString( underlierString );
    }
    
    /**
     * Adds the call symbol, then the put symbol, as combo items, then selects a new SymbologyInfo
     * for the option symbol; whether it selects a listed item rests on how the combo compares
     * items with SymbologyInfo.
     */
    protected void setSymbolStringOptions(OCGreekOptions greekOptions){
       String callOptionString = greekOptions.getCallOptionString();
       if ( callOptionString != null){
          SymbologyInfo symbologyInfo = new SymbologyInfo(callOptionString);
          optionSymbolCB.addItem( symbologyInfo );
       }
       
       String putOptionString = greekOptions.getPutOptionString();
       if ( putOptionString != null){
          SymbologyInfo symbologyInfo = new SymbologyInfo(putOptionString);
          optionSymbolCB.addItem( symbologyInfo );
       }
       
       String optionSymbolString = greekOptions.getOptionSymbolString();
       if ( optionSymbolString != null){
          SymbologyInfo symbologyInfo = new SymbologyInfo(optionSymbolString);
          optionSymbolCB.setSelectedItem( symbologyInfo );
       }
       // With neither a call nor a put there is no option to pick, so a single-option selection
       // moves to "keep current" and both controls are disabled; e.g. a stored apply-to of 0 with
       // no symbols is read back as 2.
       if(callOptionString == null && putOptionString == null){
           if(useSingleOptionRB.isSelected()){
               useAllOptionsKeepCurrentRB.setSelected( true );
           }
           optionSymbolCB.setEnabled( false );
           useSingleOptionRB.setEnabled( false );
       }
       
       // A null underlier leaves the label as it was, empty on a fresh panel, and disables the
       // chain choice, moving a chain selection to "keep current" the same way.
       String underlierString = greekOptions.getUnderlierSymbolString();
       if (underlierString != null){
          underlierSymbolLabel.setText( underlierString );
       }else{
           if(useOptionChainRB.isSelected()){
               useAllOptionsKeepCurrentRB.setSelected( true );
           }
           useOptionChainRB.setEnabled( false );
       }
    }

    /**
     * Standalone preview that shows the pane for a default OCGreekOptions in a 550 by 500 frame;
     * if the Windows look and feel can't be set, the exception is ignored and the default look and
     * feel is used.
     */
    public static void main(String[] args) {
        try{
            UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
        }catch(Exception ex){/* use default l&f */}
        
        JFrame frame = new JFrame();
        OCGreekOptionsPane panel = new OCGreekOptionsPane( new OCGreekOptions() );
        frame.getContentPane().setLayout( new BorderLayout() );
        frame.getContentPane().add( panel, BorderLayout.CENTER );
        frame.setSize( 550, 500 );
        frame.setVisible( true );
    }
}
