/*
 * Runs a non-modal dialog that turns a money amount, or basis points of assets under management,
 * into an order quantity for one symbol and hands the accepted quantity to a
 * QuantityCalculatorListener. The constructor builds the UI, restores saved settings and
 * subscribes to six fields; symbolChanged stores them and, once all have arrived, sets the symbol
 * currency, requests exchange rates and calls updatePrice. updatePrice picks the price from the
 * chosen source and side, and updateQuantity divides the target amount by the per-unit value,
 * rounds it by order defaults and queues label updates. Rate callbacks, input changes and OK all
 * feed this path.
 */
package com.rentazo.fa.view.oe.calculator;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.currencies.CurrencyRateListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MessageUI;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

/**
 * This dialog allows the user to calculate order quantities based on assets under management, bid and ask prices, market
 * value of the trade or basis points.
 * 
 * If the user clicks 'Ok' for this calculation, the method {@link QuantityCalculatorListener#fireQuantityUpdated(long)}
 * will be invoked.
 */
public class QuantityCalculatorDialog extends NDialog implements NSymbolChangedListener
{
    /** Dialog constants */
    private static final String TITLE = "Quantity Calculation";
    private static final String NEARBY_QTY_TITLE = "Values for nearby rounded quantities";

    /** label texts for results and prices */
    private static final String VALUE_STR = "Value";
    private static final String QUANTITY_STR = "Quantity";
    /**
     * updatePrice writes BID_STR, ASK_STR or LAST_STR into priceLabel for the side-specific
     * sources, and the enum title for the others.
     */
    private static final String BID_STR = FieldIDBundle.BID_STRING;
    private static final String ASK_STR = FieldIDBundle.ASK_STRING;
    private static final String MID_STR = FieldIDBundle.MID_STRING;
    private static final String LAST_STR = FieldIDBundle.LAST_STRING;
    private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;
    private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;

    /** color for nearbyvalues label & fields */
    private static Color NEARBY_COLOR = new Color(96, 96, 108);

    /** used to format numbers */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /** this is set to true depending on what the settings say */
    private boolean useGroupSep = false;

    /** rounding behavior: none, nearest, up or down */
    private String roundingBehaviorSetting = "oe.default.rounding.none";
    /** rounding parameter static or lot */
    private String roundingQuantitySetting = "oe.default.rounding.quantity.lot.string";
    /** rounding quantity value */
    private int roundingQuantityValue = 100;

    /**
     * Becomes true the first time updatePrice runs after symbol data has arrived. updateQuantity
     * posts its non-positive-price message only when this is set, so the zero price held before
     * the feed answers raises no warning. Nothing resets it to false.
     */
    private AtomicBoolean priceIsSet = new AtomicBoolean(false);

    /**
     * Price sources listed in the price combo. toString supplies the combo text, while name() is
     * the value persisted under quantity.calculator.price.selection, so renaming a constant makes
     * older saved selections fail in PRICE_SELECTION.valueOf. Side-specific entries pick bid or
     * ask from the Buy/Sell radio and are added to the combo only when the caller passes a
     * non-zero side.
     */
    private enum PRICE_SELECTION
    {
        PCLOSE(PCLOSE_STR, false),
        LAST_PLUS(LAST_PLUS_STR, false),
        MID(MID_STR, false),
        /**
         * updatePrice maps a buy to the bid and a sell to the ask for this entry.
         */
        ASK_SHORT_BID_LONG("Ask/Short, Bid/Long", true),
        /**
         * The reverse of the entry above: a buy uses the ask and a sell uses the bid.
         */
        ASK_LONG_BID_SHORT("Ask/Long, Bid/Short", true),
        /**
         * When minSinceOpen reports the stored time as in market, bid or ask are chosen as in the
         * plain entries; otherwise, or with no minutes-since-open data, last is used.
         */
        LAST_ASK_SHORT_BID_LONG("Last Pre/Post, Ask/Short, Bid/Long", true),
        LAST_ASK_LONG_BID_SHORT("Last Pre/Post, Ask/Long, Bid/Short", true),
        /**
         * Uses the number typed into priceForCalculationTF, with last as the fallback when the
         * text is empty or parses to zero.
         */
        CUSTOM("Custom", false);

        private String title;

        private boolean isSideSpecific;

        PRICE_SELECTION(String title, boolean isSideSpecific)
        {
            this.title = title;
            this.isSideSpecific = isSideSpecific;
        }

        public String toString()
        {
            return title;
        }

        public boolean isSideSpecific()
        {
            return isSideSpecific;
        }
    }

    private String folder = Util.getImageResourceFolder();
    /**
     * Ids of subscribed fields that have not yet reported a value. symbolChanged removes each id
     * as its attribute returns a value and finishes setup when the set becomes empty; removing an
     * id twice changes nothing.
     */
    private HashSet<Integer> fieldSet;

    /**
     * Subscription list shared by every dialog instance; the constructor copies the same six ids
     * into each instance's fieldSet, so the two must be kept in step.
     */
    private static List<FieldID> fields = new ArrayList<FieldID>();

    /**
     * symbolChanged casts and stores 121, 34, 35, 116 and 202 as PriceAD values for pclose, ask,
     * bid, last and lastPlus, and 3855 as a MinSinceOpenAD.
     */
    static
    {
        fields.add(FieldIDList.get(121));
        fields.add(FieldIDList.get(34));
        fields.add(FieldIDList.get(35));
        fields.add(FieldIDList.get(116));
        fields.add(FieldIDList.get(202));
        fields.add(FieldIDList.get(3855));
    }

    /**
     * One instance serves both side buttons, so any side change reruns updatePrice with the
     * current combo selection.
     */
    private SideActionListener sideActionListener = new SideActionListener();
    private ModeButtonActionListener modeActionListener = new ModeButtonActionListener();

    /**
     * Created at field initialisation, before any LabelField exists, because LabelField.setText
     * validates and repaints it after every text change.
     */
    private final JPanel contentPanel = new JPanel();
    /**
     * AUM amount in aumCurrency; getAssestsUnderManagement reads it wherever basis points are
     * converted.
     */
    private PriceIncrementEditor aumTF;
    private JTextField priceForCalculationTF;
    private JLabel priceLabel;
    private ToolButton saveDefaultButton;
    private JLabel priceCurrencyLabel;
    /**
     * Holds PRICE_SELECTION items only; every listener casts getSelectedItem straight to that
     * enum.
     */
    private NJComboBox priceForCalculationCB;
    private JLabel qtyLabel = new JLabel("Quantity");
    private JLabel lblValue = new JLabel("Value");
    /**
     * Groups Buy and Sell in setupButtonGroups; updateSideButtonState walks its elements to hide
     * or show them.
     */
    private ButtonGroup sideGroup = new ButtonGroup();
    private ToolButton saveAUMButton;
    private JRadioButton buyButton;
    private JRadioButton sellButton;
    private JLabel symbolLabel;
    private JLabel warningText;
    /**
     * Shows the formatted rounded quantity; the OK handler parses this text back, so it is what
     * the listener actually receives.
     */
    private JLabel quantityLabel;
    private SizeIncrementEditor valueSpinner;
    private SizeIncrementEditor bpsSpinner;
    private CurrencyCodeComboBox currencyCB;
    /**
     * Stays null until all subscribed fields have arrived and setup has run; updateQuantity does
     * nothing while it is null.
     */
    private SymbolData symbolData;
    private double pclose;
    private double lastPlus;
    private double last;
    /**
     * Derived in setup as (ask + bid) / 2, not received from the feed.
     */
    private double mid;
    private double ask;
    private double bid;
    /**
     * Price chosen by updatePrice; when it is zero or negative updateQuantity computes no quantity
     * and leaves the result at 0.
     */
    private double priceForCalculation;
    private MinSinceOpenAD minSinceOpen;
    /**
     * Taken once in the constructor, so the in-market checks in updatePrice compare against the
     * moment the dialog opened, not the current time.
     */
    private Calendar calendar;
    /**
     * May be null; the AUM field then starts at 0, and the save-AUM button does nothing.
     */
    private OEMessageAccount account;
    private JLabel costLabel;
    private JLabel prevQtyLabel;
    private JLabel prevCostLabel;
    private JLabel nextQtyLabel;
    private JLabel nextCostLabel;
    private JLabel prevCurrencyLabel;
    private JLabel currencyLabel;
    private JLabel nextCurrencyLabel;
    private JPanel aumPanel;
    private JLabel valueMessageLabel;
    private JLabel aumAccountLabel;
    private JLabel sideLabel;
    private JRadioButton basisPointsButton;
    private JRadioButton valueButton;
    private JLabel priceForCalcLabel;
    private JLabel roundingPreferencesMovedLabel;
    private JLabel aumLabel;
    private JLabel nearbyQtyLabel;
    private JLabel nearbyRoundedQtyTitle;
    private JLabel nearbyRoundedCostTitle;
    private JLabel exchangeRateLabel;
    private JLabel aumCurrencyLabel;

    private QuantityCalculatorListener listener;

    /**
     * Layer UI over contentPanel. postMessage reports errors to the user, and the OK handler fires
     * no quantity while it reports isLocked.
     */
    private MessageUI viewUI;

    /**
     * Set in setup from the formatted text of attribute 258, or to aumCurrency when that attribute
     * is absent; null before setup runs.
     */
    private Currency symbolCurrency;

    /**
     * Nothing in this class reassigns it, so AUM amounts always stay in the currency looked up by
     * the name USD.
     */
    private Currency aumCurrency = Currencies.getCurrencyByName("USD"); // default to US dollar

    /**
     * Multiplier from an AUM-currency amount to the symbol currency, as getBasisPointsCost applies
     * it. It stays 1.0 until AUMCurrencyRateListener receives a rate, so early results treat both
     * currencies as equal.
     */
    private double aumToSymbolCurrencyRate = 1.0;

    /**
     * Multiplier from the currency chosen in currencyCB to the symbol currency: updateQuantity
     * multiplies the typed value by it and getValueFromQuantity divides by it. Example: 10,000 at
     * rate 1.1 becomes 11,000 in the symbol currency.
     */
    private double selectedToSymbolCurrencyRate = 1.0;

    /**
     * True when loadDefaultSettings found a saved calculator currency; symbolChanged then leaves
     * currencyCB as it is instead of selecting the order-entry default currency.
     */
    private boolean isUsingLayoutCurrency = false;

    /**
     * Reused for every refresh started by updateSelectedToSymbolExchangeRate; each callback
     * overwrites selectedToSymbolCurrencyRate and recalculates.
     */
    MyCurrencyRateListener currencyRateListener = new MyCurrencyRateListener();

    private BufferedImage flagImage = null;

    private boolean haveSymbol = false;
    /**
     * Volatile because symbolChanged reads it on whatever thread delivers symbol events; once it
     * is set, the next event only unregisters this listener.
     */
    private volatile boolean disposed = false;
    /**
     * Focus owner captured before the dialog is shown, so dispose can hand focus back to it.
     */
    private final Component lastFocusOwner;

    /**
     * @param parent Component to add the calculator to
     * @param listener <code>QuantityCalculatorListener</code> to receive events from the dialog
     */
    public QuantityCalculatorDialog(Container parent, QuantityCalculatorListener listener)
    {
        // Non-modal, so the caller keeps running and the result arrives later through
        // listener.fireQuantityUpdated.
        super(parent, TITLE, false);
        // The queued move runs after this constructor returns, that is after loadDefaultSettings
        // in init has set a location, so in docking mode the dialog ends up at the parent's screen
        // position whatever was saved.
        if (ILFrame.isDefaultDocking()) {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setLocation(getParent().getLocationOnScreen());
                    toFront();
                }
            });
        }
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        lastFocusOwner = focusManager.getFocusOwner();
        // A missing property gives false through Boolean.valueOf(null). The flag only affects the
        // nearby quantity labels; numberFormat keeps its locale grouping everywhere else.
        final OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (defaults != null) {
            this.useGroupSep = Boolean.valueOf(defaults.getProperty(null,"oe.view.numeric.format.group.separator"));
        }
        this.listener = listener;
        this.account = listener.getAccountForCalculator();

        // init builds the whole UI, applies saved defaults and shows the dialog before the
        // subscription below starts, so symbol callbacks always find every component created. The
        // account's asset value seeds the AUM field, 0 without an account.
        init(parent, getAssetsUnderManagement(this.account), listener.getSideForCalculator());

        // fieldSet is created after init, which never reads it.
        this.fieldSet = new HashSet<Integer>();
        fieldSet.add(121);
        fieldSet.add(34);
        fieldSet.add(35);
        fieldSet.add(116);
        fieldSet.add(202);
        fieldSet.add(3855);
        calendar = Calendar.getInstance();

        // Without a symbol no subscription is made, so symbolData stays null, updateQuantity never
        // computes a result and OK stays disabled.
        if (listener.getSymbolForCalculator() == null || listener.getSymbolForCalculator().isEmpty())
        {
            viewUI.postMessage( "You need to enter a symbol to run the calculator" );
            getOKButton().setEnabled(false);
        }
        else
        {
            // symbolChanged removes this registration once all fields have values, on an error or
            // unsupported instrument, or on the first event after dispose.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(listener.getSymbolForCalculator()), fields, this);
            this.haveSymbol = true;
            getOKButton().setEnabled(true);
        }
        
    }
    @Override
    public void dispose()
    {
        // The flag is raised before the window is released so a symbol event arriving afterwards
        // only unregisters. Focus is returned on a later event pass, after the window has gone.
        disposed = true;
        super.dispose();
        if (lastFocusOwner != null) {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    lastFocusOwner.requestFocus();
                }
            });
        }
        
    }
    /**
     * Looks up a flag by the symbol's country code; null without symbol data, otherwise whatever
     * FlagImageCache returns.
     */
    private BufferedImage getFlagImage(SymbolData symbolData)
    {
        BufferedImage image = null;
        if (symbolData != null)
        {
            String code = symbolData.getCountryCode();
            image = FlagImageCache.instance().getImage(code);
        }

        return image;
    }

    /**
     * Resolves the global order-entry currency key from the saved defaults; symbolChanged selects
     * the symbol currency instead when this yields null.
     */
    private Currency getOEDefaultCurrency()
    {
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        final String oeCurrency = Currencies.getGlobalCurrencyKey(oeDefaults);
        return Currencies.getCurrencyByID(oeCurrency);
    }

    /**
     * Builds the dialog in a fixed order: the panel builders create every component, fonts are
     * applied, the OK/Cancel bar is added, then button groups, listeners and names are set before
     * loadDefaultSettings, because the saved selections it applies fire those listeners. The
     * dialog is then shown and the saved mode applied; with no symbol data yet, every
     * updateQuantity call on the way returns without work.
     */
    private void init(Component parent, double assetsUM, int side)
    {
        setTitle(TITLE);

        final Font dialogFont = LAFSettings.getDialogFont();
        final Font symbolFont = dialogFont.deriveFont(Font.BOLD, ScaleUtil.deriveSizeFloat(18));
        final Font resultsFont = dialogFont.deriveFont(Font.BOLD, ScaleUtil.deriveSizeFloat(16));
        // Created before getHeaderPanel, which rewords it and places it under the toolbar when
        // CompanyBrand.isSAC() is true; otherwise it is placed in the bottom warning panel further
        // down.
        warningText = new JLabel("Please Validate All Quantity Calculations");
        viewUI = new MessageUI();

        // viewUI is the layer UI of contentPanel only; the header gets a separate MessageUI, so
        // messages posted through viewUI belong to the calculation area.
        final JLayer<JComponent> layer = new JLayer<JComponent>(contentPanel, viewUI);

        JPanel headerPanel = getHeaderPanel();
        JLayer<JComponent> layerTop = new JLayer<JComponent>(headerPanel, new MessageUI());
        JPanel valueSelectionPanel = getValueSelectionPanel();
        JPanel resultsPanel = getResultsPanel();
        JPanel optionsPanel = getOptionsPanel(side, assetsUM);

        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        // Column 0 holds the value selection and results, column 1 a vertical separator spanning
        // three rows, column 2 the options panel.
        contentPanel.setLayout(new MigLayout("", "[grow]2[]2[]", "[][grow][grow][grow]"));
        contentPanel.add(valueSelectionPanel, "cell 0 1,growx,aligny top");
        contentPanel.add(resultsPanel, "cell 0 2,growx,aligny top");
        contentPanel.add(separator, "cell 1 1 1 3,growy");
        contentPanel.add(optionsPanel, "span 1 2, cell 2 1, grow");

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(layerTop, BorderLayout.NORTH);
        mainPanel.add(layer, BorderLayout.CENTER);
        JPanel warningPanel = new JPanel(new BorderLayout());
        warningText.setHorizontalAlignment(JLabel.CENTER);
        if(!CompanyBrand.isSAC()){
            warningPanel.add(warningText, BorderLayout.CENTER);
            mainPanel.add(warningPanel, BorderLayout.SOUTH);
        }
        // dialogFont is applied to the whole tree first; the larger bold fonts set below must come
        // after it or this call would replace them.
        View.changeFontStatic(mainPanel, dialogFont);
        symbolLabel.setFont(symbolFont);
        qtyLabel.setFont(resultsFont);
        lblValue.setFont(resultsFont);
        quantityLabel.setFont(resultsFont);
        costLabel.setFont(resultsFont);
        currencyLabel.setFont(resultsFont);
        warningText.setFont(symbolFont);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(createOkCancelButtonPanel(new OKButtonActionListener(), new CancelButtonActionListener()),
                BorderLayout.SOUTH);
        setupButtonGroups();
        setupListeners();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setComponentNames();

        // Selecting the saved price source here fires PriceListSelectionListener and so
        // updatePrice; the saved size and location are also applied.
        loadDefaultSettings(parent);

        this.setResizable(true);
        setVisible(true);
        
        // The mode is applied after setVisible, so the deferred requestFocusInWindow in
        // setValueMode or setBPSMode targets a window that is showing.
        if (this.valueButton.isSelected())
        {
            setValueMode();
        }
        else
        {
            setBPSMode();
        }
    }

    /**
     * Must run after the panel builders, which create every component named here.
     */
    private void setComponentNames()
    {
        aumTF.setName("field.aum");
        priceForCalculationTF.setName("field.price.for.calc");
        priceForCalculationCB.setName("combo.price.for.calc");
        saveAUMButton.setName("button.save.aum");
        buyButton.setName("button.buy");
        sellButton.setName("button.sell");
        valueSpinner.setName("spinner.value");
        bpsSpinner.setName("spinner.bps");
        currencyCB.setName("combo.currency");
        basisPointsButton.setName("button.basis.points");
        valueButton.setName("button.value");
        priceLabel.setName("label.price");
        priceCurrencyLabel.setName("label.price.currency");
        symbolLabel.setName("label.symbol");
        quantityLabel.setName("label.quantity");
        costLabel.setName("label.cost");
        prevQtyLabel.setName("label.prev.qty");
        prevCostLabel.setName("label.prev.cost");
        nextQtyLabel.setName("label.next.qty");
        nextCostLabel.setName("label.next.cost");
        prevCurrencyLabel.setName("label.prev.currency");
        currencyLabel.setName("label.currency");
        nextCurrencyLabel.setName("label.next.currency");
        valueMessageLabel.setName("label.value");
        aumAccountLabel.setName("label.aum.account");
        sideLabel.setName("label.side");
        priceForCalcLabel.setName("label.price.for.calc");
        aumLabel.setName("label.aum");
        nearbyQtyLabel.setName("label.nearby.qty");
        nearbyRoundedQtyTitle.setName("label.nearby.rounded.qty");
        nearbyRoundedCostTitle.setName("label.nearby.rounded.cost");
        exchangeRateLabel.setName("label.exchange.rate");
        aumCurrencyLabel.setName("label.aum.currency");
    }

    /**
     * Header with the symbol label, exchange-rate text and save-defaults button. saveDefaultButton
     * has no icon until symbolChanged sets one; its click handler is attached later in
     * setupListeners.
     */
    private JPanel getHeaderPanel()
    {
        // A single space gives the label one line of height before the symbol arrives.
        symbolLabel = new JLabel(" ");
        symbolLabel.setForeground(LAFSettings.getToolBarFgColor());

        saveDefaultButton = new ToolButton();
        saveDefaultButton.setToolTipText("Save Default Settings");

        exchangeRateLabel = new JLabel();

        LAFToolbarPanel headerPanel = new LAFToolbarPanel();
        headerPanel.setLayout(new MigLayout("insets 2 10 3 10", "[grow]2[]2[]", "[]"));
        headerPanel.add(symbolLabel,"growx, cell 0 0");
        headerPanel.add(exchangeRateLabel, "cell 1 0");
        headerPanel.add(saveDefaultButton, "cell 2 0");
        
        JPanel warningPanel = new JPanel(new BorderLayout());
        // For this brand the shared warningText is reworded, coloured red and placed under the
        // toolbar; init skips the bottom warning panel for the same brand.
        if (CompanyBrand.isSAC())
        {
            warningText.setForeground(Color.RED);

            warningText.setText("Please manually confirm futures quantity/notional.");
            warningText.setHorizontalAlignment(JLabel.CENTER);
            warningPanel.add(warningText, BorderLayout.CENTER);
        }
        JPanel header2P = new JPanel(new BorderLayout());
        header2P.add(headerPanel,BorderLayout.NORTH);
        header2P.add(warningPanel,BorderLayout.SOUTH);

        return header2P;
    }

    /**
     * Builds both input modes side by side: a currency amount with its currency combo, and a
     * basis-points spinner that steps by 1. valueGroup keeps the two mode buttons exclusive, and
     * ModeButtonActionListener then enables only the active input.
     */
    private JPanel getValueSelectionPanel()
    {
        valueSpinner = new SizeIncrementEditor();
        
        valueSpinner.setNotionalValueFieldSettings(true,true);

        valueButton = new JRadioButton("Currency Value of Trade");
        valueButton.setOpaque(true);
        initRadioButtonInsets(valueButton);

        currencyCB = new CurrencyCodeComboBox(true, false);

        // Non-collapsing, so clearing it still leaves one line of height for the needed-amount
        // messages.
        valueMessageLabel = new LabelField("Value Message", false);

        basisPointsButton = new JRadioButton("Basis Points");
        basisPointsButton.setOpaque(true);
        initRadioButtonInsets(basisPointsButton);
        bpsSpinner = new SizeIncrementEditor();
        bpsSpinner.setIncrement(1);

        ButtonGroup valueGroup = new ButtonGroup();
        valueGroup.add(valueButton);
        valueGroup.add(basisPointsButton);

        JPanel valueSelectionPanel = new JPanel(new MigLayout("insets 0", "[grow][grow]", "[][][]"));
        valueSelectionPanel.add(valueButton, "cell 0 0");
        valueSelectionPanel.add(valueSpinner, "flowx, growx, cell 0 1");
        valueSelectionPanel.add(currencyCB, "cell 0 1");
        valueSelectionPanel.add(valueMessageLabel, "growx, cell 0 2 2 1");
        valueSelectionPanel.add(basisPointsButton, "cell 1 0");
        valueSelectionPanel.add(bpsSpinner, "cell 1 1,growx");

        return valueSelectionPanel;
    }

    /**
     * The main rows show the rounded quantity and its value in the symbol currency; the nearby
     * panel beneath shows one rounding step either side.
     */
    private JPanel getResultsPanel()
    {
        quantityLabel = new LabelField();
        costLabel = new LabelField();
        // Placeholder until the first updateQuantity or clearUIValues replaces it.
        costLabel.setText(VALUE_STR);
        currencyLabel = new LabelField("");
        JPanel nearbyPanel = getNearbyValuePanel();

        JPanel resultsPanel = new JPanel(new MigLayout("insets 0", "[]20[]20[]", "[]1[]10[]2[]1[]1[]"));
        resultsPanel.add(qtyLabel, "flowx,cell 0 0,alignx right");
        resultsPanel.add(lblValue, "flowx,cell 0 1,alignx right");
        resultsPanel.add(quantityLabel, "cell 1 0");
        resultsPanel.add(costLabel, "flowx,cell 1 1");
        resultsPanel.add(currencyLabel, "cell 1 1");
        resultsPanel.add(nearbyPanel, "cell 0 2 3 1");

        return resultsPanel;
    }

    /**
     * Every nearby value label collapses when empty, so cleared rows take no height. All text uses
     * one colour mixed from the theme label colour and NEARBY_COLOR at weights 0.5 and 0.5.
     */
    private JPanel getNearbyValuePanel()
    {
        JPanel nearbyPanel = new JPanel();
        nearbyPanel.setLayout(new MigLayout("", "[]10[]", "[][][]"));

        Color fg = LAFTheme.blendColor(LAFSettings.getLabelFgColor(), NEARBY_COLOR, 0.5, 0.5);

        nearbyQtyLabel = new JLabel(NEARBY_QTY_TITLE);
        nearbyQtyLabel.setForeground(fg);
        nearbyPanel.add(nearbyQtyLabel, "cell 0 0 2 1");
        nearbyRoundedQtyTitle = new JLabel(QUANTITY_STR);
        nearbyRoundedQtyTitle.setForeground(fg);
        nearbyPanel.add(nearbyRoundedQtyTitle, "cell 0 1");
        nearbyRoundedCostTitle = new JLabel(VALUE_STR);
        nearbyRoundedCostTitle.setForeground(fg);
        nearbyPanel.add(nearbyRoundedCostTitle, "cell 1 1");
        prevQtyLabel = new LabelField("PrevQty", true);
        nearbyPanel.add(prevQtyLabel, "cell 0 2");
        prevQtyLabel.setForeground(fg);
        prevCostLabel = new LabelField("PrevCost", true);
        nearbyPanel.add(prevCostLabel, "flowx,cell 1 2");
        prevCostLabel.setForeground(fg);
        prevCurrencyLabel = new LabelField("PrevCurrency", true);
        nearbyPanel.add(prevCurrencyLabel, "cell 1 2");
        prevCurrencyLabel.setForeground(fg);
        nextQtyLabel = new LabelField("NextQty", true);
        nearbyPanel.add(nextQtyLabel, "cell 0 3");
        nextQtyLabel.setForeground(fg);
        nextCostLabel = new LabelField("NextCost", true);
        nearbyPanel.add(nextCostLabel, "flowx,cell 1 3");
        nextCostLabel.setForeground(fg);
        nextCurrencyLabel = new LabelField("NextCurrency", true);
        nearbyPanel.add(nextCurrencyLabel, "cell 1 3");
        nextCurrencyLabel.setForeground(fg);

        return nearbyPanel;
    }

    /**
     * Builds the right-hand column: price source combo with caption, editable price and currency,
     * the side radios, a note about rounding settings, and the AUM editor with its account tag and
     * save button. The side argument decides which price sources are offered and which radio
     * starts selected.
     */
    private JPanel getOptionsPanel(int side, double aum)
    {
        JPanel priceForCalcPanel = new JPanel();
        priceForCalcPanel.setBorder(null);
        priceForCalcPanel.setLayout(new MigLayout("insets 0", "[grow]", "[][][][]"));

        priceForCalcLabel = new JLabel("<html><b>Price For Calculation</b></html>");
        priceForCalcPanel.add(priceForCalcLabel, "cell 0 0,alignx left");

        priceForCalculationCB = new NJComboBox();
        // The condition reduces to side != 0 or not side-specific: with side 0 the combo holds
        // only PCLOSE, LAST_PLUS, MID and CUSTOM.
        for (PRICE_SELECTION value : PRICE_SELECTION.values())
        {
            if (side != 0 ||
                (side == 0 && !value.isSideSpecific()))
            {
                priceForCalculationCB.addItem(value);
            }
        }
        // loadDefaultSettings later selects the saved or default entry, so this preselection only
        // holds until then.
        if (CompanyBrand.isSAC()) {
            priceForCalculationCB.setSelectedItem(PRICE_SELECTION.LAST_PLUS);
        }
        priceForCalcPanel.add(priceForCalculationCB, "cell 0 1,growx,aligny top");

        priceLabel = new JLabel("");
        priceForCalcPanel.add(priceLabel, "flowx,cell 0 2");
        // Stays editable for every source; typing switches the combo to CUSTOM through
        // PriceForCalculationKeyListener.
        priceForCalculationTF = new JTextField();
        priceForCalculationTF.setEditable(true);
        priceForCalcPanel.add(priceForCalculationTF, "cell 0 2,growx");

        priceCurrencyLabel = new LabelField();
        priceForCalcPanel.add(priceCurrencyLabel, "cell 0 2");

        sideLabel = new JLabel("Side:");
        priceForCalcPanel.add(sideLabel, "flowx,cell 0 3");
        buyButton = new JRadioButton("Buy");
        priceForCalcPanel.add(buyButton, "cell 0 3");
        sellButton = new JRadioButton("Sell");
        priceForCalcPanel.add(sellButton, "cell 0 3");

        // Only side values 1 and 99 preselect Buy; every other value, 0 included, selects Sell.
        // loadDefaultSettings later reselects a side from the saved setting, or Buy when none is
        // saved.
        if ((side == 1) || (side == 99))
        {
            buyButton.setSelected(true);
        }
        else
        {
            sellButton.setSelected(true);
        }

        final JPanel roundingPanel = new JPanel();
        roundingPanel.setBorder(null);

        roundingPreferencesMovedLabel = new JLabel("<html>Rounding Settings have moved to <br/>General Preferences > Order Defaults.<html>");
        roundingPanel.add(roundingPreferencesMovedLabel);
 
        aumPanel = new JPanel();
        aumPanel.setBorder(null);
        aumPanel.setLayout(new MigLayout("insets 5 0 0 0", "[grow][]", "[]3[]"));

        // Any exception while reading the account name, a null account included, leaves the
        // account tag empty.
        try
        {
            aumAccountLabel = new JLabel("[Acct: " + listener.getAccountForCalculator().getAccountName() + "]");
        }
        catch (Exception e)
        {
            aumAccountLabel = new JLabel("");
        }

        aumCurrencyLabel = new JLabel(aumCurrency.getName());

        aumTF = new PriceIncrementEditor();
        saveAUMButton = new ToolButton(ImageUtil.loadImageIcon(
                "/com/rentazo/fa/resources/images/SVG/gsave.svg", LAFSettings.getToolBarIconHeight()));
        saveAUMButton.setToolTipText("Save Assets Under Management");

        aumLabel = new JLabel("<html><b>AUM&nbsp</b></html>");
        aumPanel.add(aumLabel, "flowx, cell 0 0");
        aumPanel.add(aumAccountLabel, "cell 0 0");
        aumPanel.add(saveAUMButton, "cell 0 0");
        aumPanel.add(aumTF, "cell 0 1, growx");
        aumPanel.add(aumCurrencyLabel, "cell 1 1");

        // Seeded with the account asset value as formatted by roundDoubleToDollarDisplay, or 0
        // without an account.
        aumTF.setValue(NumberFormatUtil.roundDoubleToDollarDisplay(aum));

        JPanel panel = new JPanel();

        // flowy stacks the price, rounding-note and AUM sub-panels vertically in the single cell.
        panel.setLayout(new MigLayout("insets 0", "[grow]", "[][][]"));
        panel.add(priceForCalcPanel, "flowy, cell 0 0");
        panel.add(roundingPanel, "cell 0 0");
        panel.add(aumPanel, "cell 0 0, growx");
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        return panel;
    }

    private void initRadioButtonInsets(JRadioButton radio)
    {
        NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
        radio.setBorder(BorderFactory.createEmptyBorder());
    }

    private void setupButtonGroups()
    {
        sideGroup.add(buyButton);
        sideGroup.add(sellButton);
    }

    /**
     * Connects each input to recalculation. Editor changes and AUM focus loss call updateQuantity
     * directly; price combo, price field, side and mode changes go through updatePrice or the mode
     * setters, which end in updateQuantity. A currency change instead clears the results and
     * requests a new rate, and recalculation waits for the rate callback.
     */
    private void setupListeners()
    {
        saveDefaultButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveDefaultSettings();
            }
        });

        saveAUMButton.addActionListener(new SaveAssetsUnderManagementActionListener());
        // AUM is recalculated when its field loses focus, not on each keystroke.
        aumTF.getTextField().addFocusListener(new AUMFocusListener());
        bpsSpinner.addChangeListener(new BPSChangeListener());
        currencyCB.addItemListener(new CurrencyListSelectionListener());
        priceForCalculationCB.addItemListener(new PriceListSelectionListener());
        priceForCalculationTF.addFocusListener(new PriceForCalculationFocusListener());
        priceForCalculationTF.addKeyListener(new PriceForCalculationKeyListener());
        priceForCalculationTF.addActionListener(new PriceForCalcListener());
        valueSpinner.addChangeListener(new ValueChangeListener());

        buyButton.addActionListener(sideActionListener);
        sellButton.addActionListener(sideActionListener);
        valueButton.addActionListener(modeActionListener);
        basisPointsButton.addActionListener(modeActionListener);
    }

    private boolean isBuy()
    {
        return buyButton.isSelected();
    }

    /**
     * Rounds a raw quantity to a multiple of getRoundingQuantity() according to
     * roundingBehaviorSetting; a step of 0 or 1 returns it unchanged. getRoundingQuantity runs
     * first because it also refreshes roundingBehaviorSetting from the order defaults.
     */
    private long getRoundedValue(long quantity)
    {
        int rounding = 0;
        rounding = getRoundingQuantity();

        if (rounding > 1)
        {
            switch (roundingBehaviorSetting)
            {
                case "oe.default.rounding.nearest":
                    // Exactly half a step rounds down: with step 100, 250 gives 200 while 251
                    // gives 300.
                    if (quantity % rounding > rounding / 2.0)
                    {
                        quantity = ((quantity / rounding) * rounding) + rounding;
                    }
                    else
                    {
                        quantity = ((quantity / rounding) * rounding);
                    }
                    break;
                case "oe.default.rounding.up":
                    // Adds a step only when there is a remainder: 201 becomes 300, 200 stays 200.
                    quantity = ((quantity / rounding) * rounding) + (quantity % rounding == 0 ? 0 : rounding);
                    break;

                case "oe.default.rounding.down":
                    // Integer division drops the remainder: 299 becomes 200.
                    quantity = ((quantity / rounding) * rounding);
                    break;

                case "oe.default.rounding.none":
                default:
                    // no rounding; quantity remains the same
                    break;
            }
        }
        return quantity;
    }

    /**
     * Returns the rounding step and stores it in roundingQuantityValue, also refreshing
     * roundingBehaviorSetting and roundingQuantitySetting. The default step is 1 for futures and
     * 100 otherwise. Without an order default set the earlier behaviour setting is kept; when the
     * behaviour is none the default step is returned, and the nearby rows still use it.
     */
    private int getRoundingQuantity()
    {
        final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        int defaultQuantityValue = (symbolData != null && symbolData.isFuture()) ? 1 : 100;
        roundingQuantityValue = defaultQuantityValue;

        if (oeDefaults != null)
        {
            OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(symbolData);

            if (orderDefaultSet != null)
            {
                roundingBehaviorSetting = orderDefaultSet.getProperty("oe.default.rounding.behavior", "oe.default.rounding.none");

                if (!"oe.default.rounding.none".equals(roundingBehaviorSetting))
                {
                    roundingQuantitySetting = orderDefaultSet.getProperty("oe.default.rounding.quantity.string",
                            "oe.default.rounding.quantity.lot.string");

                    switch (roundingQuantitySetting)
                    {
                        case "oe.default.rounding.quantity.static.string":
                            // A static step comes straight from the order default, falling back to
                            // 1 or 100.
                            roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.rounding.quantity.static.value", defaultQuantityValue);
                            break;

                        case "oe.default.rounding.quantity.lot.string":
                        default:
                            // Lot mode reads attribute 2352 as a Long step, e.g. 100L gives 100;
                            // when it is absent or 0 the order default size is used instead.
                            SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);

                            if (roundLotSize == null || (Long) roundLotSize.getValue() == 0)
                            {
                                roundingQuantityValue = orderDefaultSet.getIntProperty("oe.default.size", defaultQuantityValue);
                            }
                            else
                            {
                                roundingQuantityValue = ((Long) roundLotSize.getValue()).intValue();
                            }
                            break;
                    }
                }
            }
        }
        return roundingQuantityValue;
    }

    /**
     * Value of the given quantity in the selected currency.
     * 
     * @param quantity
     * @return
     */
    private double getValueFromQuantity(long quantity)
    {
        // Multiplies quantity by price and, for futures, by tick value per tick increment, then
        // divides by selectedToSymbolCurrencyRate to go from the symbol currency back to the
        // selected one. Example: 100 at price 50 with rate 1.1 gives 5,000 / 1.1, about 4,545.45.
        double tickRatio = 1;

        // futures are valued by tick value per tick increment
        if (symbolData != null && symbolData.isFuture())
        {
            double tickValue = OEUtil.getTickValue(symbolData);
            double tickIncrement = symbolData.getTickIncrement(priceForCalculation);

            // With tick value or increment missing the ratio stays 1, so the future is valued at
            // plain quantity times price.
            if (tickValue > 0 && tickIncrement > 0)
            {
                tickRatio = tickValue / tickIncrement;
            }
        }

        double cost = quantity * tickRatio * priceForCalculation;
        cost = cost / this.selectedToSymbolCurrencyRate;

        return cost;
    }

    /**
     * One basis point is 0.0001 of AUM, and the result is moved into the symbol currency with
     * aumToSymbolCurrencyRate. Example: AUM 1,000,000 and 25 bps give 2,500, or 2,750 at rate 1.1.
     */
    private double getBasisPointsCost(long basisPoints)
    {
        double cost = 0.0;

        final double aum = getAssestsUnderManagement();
        cost = aum * basisPoints * 0.0001;
        cost = cost * this.aumToSymbolCurrencyRate;
        return cost;
    }

    private Currency getAssetsUnderMgmtCurrency()
    {
        return (this.aumCurrency);
    }

    class AUMFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent event)
        {
        }

        public void focusLost(FocusEvent event)
        {
            updateQuantity();
        }
    }

    /**
     * Copies the AUM editor's current document text back through setText and then reads it with
     * getDouble. Reading from 0 to the document length stays in range, so the catch is not reached
     * in normal use.
     */
    private double getAssestsUnderManagement()
    {
        try
        {
            String text = aumTF.getTextField().getDocument().getText(0, aumTF.getTextField().getDocument().getLength());
            aumTF.setText(text);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
        double aum = 0;

        aum = aumTF.getDouble();

        return (aum);
    }

    /**
     * Inverse of getBasisPointsCost, used for display. Here the conversion goes through
     * Currencies.convertCurrency rather than aumToSymbolCurrencyRate. If that subscription fails,
     * the cost is converted with aumToSymbolCurrencyRate instead.
     */
    private long getBasisPointsFromQuantity(long quantity)
    {
        // Values the quantity in the symbol currency, converts that to the AUM currency when the
        // two differ, and returns the basis points of AUM it represents, rounded up. Example: 100
        // at price 30 is 3,000; with AUM 1,000,000 one basis point is 100, so 30 bps, while 3,001
        // gives 31. symbolCurrency must be set; both callers check AUM is positive first, since 0
        // would divide by zero.
        long bps = 0;
        double tickRatio = 1;

        if (symbolData != null && symbolData.isFuture())
        {
            double tickValue = OEUtil.getTickValue(symbolData);
            double tickIncrement = symbolData.getTickIncrement(priceForCalculation);

            if (tickValue > 0 && tickIncrement > 0)
            {
                tickRatio = tickValue / tickIncrement;
            }
        }

        final Currency selectedCurrency = getAssetsUnderMgmtCurrency();
        double cost = quantity * tickRatio * priceForCalculation;

        if (symbolCurrency.compareTo(selectedCurrency) != 0)
        {
            try
            {
                cost = Currencies.convertCurrency(cost, symbolData.getRentazoSymbol(), symbolCurrency.getName(), selectedCurrency.getName());
            }
            catch (CurrencySubscriptionException e)
            {
                e.printStackTrace();
                cost = cost / this.aumToSymbolCurrencyRate;
            }
        }
        // get the AUM
        double aum = getAssestsUnderManagement();

        double bpsDouble = cost / (aum * 0.0001);
        bps = (long) Math.ceil(bpsDouble);

        return (bps);
    }

    /**
     * Blanks the result, message and nearby labels on the event thread. Non-collapsing labels
     * store empty text as a single space, so quantityLabel then holds " ", which the OK handler
     * cannot parse and sends as quantity 0.
     */
    private void clearUIValues()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // reset basis point calculation messages
                valueMessageLabel.setText(" ");

                quantityLabel.setText("");
                costLabel.setText("");

                currencyLabel.setText("");

                nextQtyLabel.setText("");
                nextCostLabel.setText("");
                nextCurrencyLabel.setText("");
                prevQtyLabel.setText("");
                prevCostLabel.setText("");
                prevCurrencyLabel.setText("");
            }
        });
    }

    /**
     * Does nothing until symbolData is set. It turns the active input into a target amount in the
     * symbol currency, divides by the per-unit value to get a quantity truncated toward zero,
     * rounds it, and queues the result and nearby labels. With no positive price, quantity and
     * value stay 0 and a message is posted only once a price has been chosen.
     */
    private void updateQuantity()
    {
        if (this.symbolData != null)
        {
            // first get all the selected options parameters
            Currency selectedCurrency = currencyCB.getSelectedCurrency();
            // Called first for its side effect as well: it refreshes the rounding behaviour that
            // getRoundedValue reads.
            int roundingValue = this.getRoundingQuantity();

            // either value of currency or bps
            double exchangeRate = 1;
            double cost = 0;
            long quantity = 0;
            long roundedQty = 0;
            final boolean isFuture = symbolData.isFuture();

            if (valueButton.isSelected())
            {
                // A value of 10,000 in the selected currency at rate 1.1 becomes 11,000 in the
                // symbol currency; exchangeRate only feeds the header text.
                cost = valueSpinner.getNumber().doubleValue();
                cost = cost * this.selectedToSymbolCurrencyRate;
                exchangeRate = this.selectedToSymbolCurrencyRate;
            }
            else
            {
                // Basis points are converted with aumToSymbolCurrencyRate, so the currency combo
                // plays no part in this mode.
                final long basisPoints = bpsSpinner.getNumber().longValue();
                cost = this.getBasisPointsCost(basisPoints);
                exchangeRate = this.aumToSymbolCurrencyRate;
            }

            double roundedCost = 0.0;

            if (priceForCalculation > 0.0d)
            {
                double tickRatio = 1;
                // futures are valued by tick value per tick increment
                if (isFuture)
                {
                    double tickValue = OEUtil.getTickValue(symbolData);
                    double tickIncrement = symbolData.getTickIncrement(priceForCalculation);

                    if (tickValue > 0 && tickIncrement > 0)
                    {
                        // Example: tick value 12.5 and tick increment 0.25 give 50 per price
                        // point; at price 4,000 one contract is worth 200,000, so 1,000,000 buys
                        // 5.
                        tickRatio = tickValue / tickIncrement;
                    }
                    else
                    {
                        // The message is posted but the calculation carries on with a ratio of 1.
                        viewUI.postMessage("Calculator can't be used without Tick Value and Tick Increment. Tick Value: " + tickValue + "; Tick Increment: "
                                + tickIncrement);
                    }
                }

                // The cast truncates: 11,000 / 50 gives 220, which nearest rounding with step 100
                // turns into 200, valued at 10,000.
                quantity = (long) (cost / (tickRatio * priceForCalculation));

                roundedQty = getRoundedValue(quantity);
                roundedCost = roundedQty * tickRatio * priceForCalculation;
            }
            else if (priceIsSet.get())
            {
                // Only reached after a price has been chosen; a zero price before any selection
                // stays silent.
                viewUI.postMessage("Price is " + priceForCalculation + ". You can only use Calculator with positive prices.");
                StringOut.println("FX Rate is " + this.selectedToSymbolCurrencyRate + " for " + symbolData.getSubscribedSymbolString() + "; SymbologyInfo: "
                        + symbolData.getSymbologyInfo().getSubscribedString() + "; Currency: " + this.symbolCurrency.getFullName());
            }

            StringOut.println("QtyCalc: exchange rate used " + exchangeRate);
            // roundedCost is in the symbol currency, which is why the result currency label shows
            // symbolCurrency.
            setQuantityLabels(roundedQty, roundingValue, selectedCurrency, this.symbolCurrency, this.aumCurrency, roundedCost, exchangeRate);

            // now get the adjacent quantities at roundingValue above and below
            // get values of adjacent quantity chunks in the default currency
            setAdjacentQuantityLabels(this.symbolCurrency, roundedQty, roundingValue);
        }
    }

    /**
     * Writes the main results on the event thread. When the rounded quantity is 0 it explains what
     * one rounding step needs: the amount in the selected currency in value mode, or the basis
     * points of AUM otherwise, the latter only when AUM is positive; with AUM at 0 the message
     * label keeps its earlier text.
     */
    private void setQuantityLabels(final long roundedQty, final int roundingValue, final Currency selectedCurrency, final Currency symbolCurrency,
            final Currency aumCurrency, final double roundedCost, final double exchangeRate)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (roundedQty > 0)
                {
                    valueMessageLabel.setText("");
                }
                else
                {
                    if (valueButton.isSelected())
                    {
                        final int roundedValue = roundingValue;
                        // With step 100, price 50 and rate 1.1 the message reads about 4,545.45 in
                        // the selected currency needed for a quantity of 100.
                        double costValueNeeded = getValueFromQuantity(roundedValue);

                        String message = NumberFormatUtil.roundDoubleToDollarDisplay(costValueNeeded) + " " + selectedCurrency.getName() + " needed for a quantity of "
                                + roundedValue;
                        valueMessageLabel.setText(message);
                    }
                    else
                    // if basis points selected....
                    {
                        final double aum = getAssestsUnderManagement();

                        if (aum > 0)
                        {
                            final int roundedValue = roundingValue;

                            long basisPointsNeeded = getBasisPointsFromQuantity(roundedValue);

                            String message = basisPointsNeeded + " bps needed for a quantity of " + roundedValue;

                            valueMessageLabel.setText(message);
                        }
                    }
                }

                aumCurrencyLabel.setText(aumCurrency.getName());

                costLabel.setText(NumberFormatUtil.roundDoubleToDollarDisplay(roundedCost));
                // numberFormat groups digits by locale whatever useGroupSep says; the OK handler
                // parses this text with a number format for the same default locale.
                quantityLabel.setText(numberFormat.format(roundedQty));
                currencyLabel.setText(symbolCurrency.getName());

                // The header shows the rate that fed this calculation: selected-to-symbol in value
                // mode, AUM-to-symbol in basis-point mode, e.g. EUR/USD 1.10.
                if (valueButton.isSelected())
                {
                    exchangeRateLabel.setText(selectedCurrency.getName() + "/" 
                                                  + symbolCurrency.getName() + " " 
                                                  + NumberFormatUtil.roundDoubleToDollarDisplay(exchangeRate));
                }
                else
                {
                    exchangeRateLabel.setText(aumCurrency.getName() + "/" 
                                                  + symbolCurrency.getName() + " " 
                                                  + NumberFormatUtil.roundDoubleToDollarDisplay(exchangeRate));
                }
            }
        });
    }

    /**
     * Shows the quantities one rounding step below and above the rounded result, with their
     * values. Example: rounded 200 with step 100 gives 100 and 300, while a rounded 100 gives a
     * previous quantity of 0, so that row is blanked. The step applies even when the rounding
     * behaviour is none.
     */
    private void setAdjacentQuantityLabels(final Currency symbolCurrency, final long roundedQty, final int roundingValue)
    {
        final long prevQuantity = roundedQty - roundingValue;
        final long nextQuantity = roundedQty + roundingValue;

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {

                // useGroupSep only decides how these quantities are written: 12345 becomes 12,345
                // with it in a comma-grouping locale and stays 12345 without.
                if (useGroupSep)
                {
                    nextQtyLabel.setText(numberFormat.format(nextQuantity));
                }
                else
                {
                    nextQtyLabel.setText(Long.toString(nextQuantity));
                }

                if (roundedQty - roundingValue > 0)
                {
                    if (useGroupSep)
                    {
                        prevQtyLabel.setText(numberFormat.format(prevQuantity));
                    }
                    else
                    {
                        prevQtyLabel.setText(Long.toString(prevQuantity));
                    }
                }
                else
                {
                    prevQtyLabel.setText("");
                    prevCostLabel.setText("");
                    prevCurrencyLabel.setText("");
                }

                // Values here stay in the symbol currency and are rounded up to whole units: 300
                // at 50.25 is 15,075, and 301 at 50.25 is 15,125.25, shown as 15,126.
                if (valueButton.isSelected())
                {
                    // this is a quantity change. so just change it by
                    // + or - roundingValue and calculate costs..
                    nextCurrencyLabel.setText(symbolCurrency.getName());
                    double tickRatio = 1;

                    // futures are valued by tick value per tick increment
                    if (symbolData != null && symbolData.isFuture())
                    {
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(priceForCalculation);

                        if (tickValue > 0 && tickIncrement > 0)
                        {
                            tickRatio = tickValue / tickIncrement;
                        }
                    }

                    if (roundedQty - roundingValue > 0)
                    {
                        Double value = Math.ceil(prevQuantity * tickRatio * priceForCalculation);
                        final long lValue = value.longValue();

                        prevCostLabel.setText(numberFormat.format(lValue));
                        prevCurrencyLabel.setText(symbolCurrency.getName());
                    }

                    Double value = Math.ceil(nextQuantity * tickRatio * priceForCalculation);
                    long lValue = value.longValue();
                    nextCostLabel.setText(numberFormat.format(lValue));
                }
                else
                {
                    // basis points mode: show the bps and cost of the adjacent quantities
                    nextCurrencyLabel.setText("");

                    if (roundedQty - roundingValue > 0)
                    {
                        final double aum = getAssestsUnderManagement();

                        if (aum > 0)
                        {
                            // The cost shown is recomputed from the rounded-up bps, not from the
                            // quantity: 300 at 50 with AUM 1,000,000 gives 150 bps, then 15,000
                            // times aumToSymbolCurrencyRate.
                            final long newBPS = getBasisPointsFromQuantity(prevQuantity);
                            prevCostLabel.setText(numberFormat.format(newBPS) + " bps      " + NumberFormatUtil.roundDoubleToDollarDisplay(getBasisPointsCost(newBPS))
                                    + " " + symbolCurrency.getName());
                        }
                        else
                        {
                            prevCostLabel.setText("");
                        }
                        // The currency name is already part of the cost text in this mode, so the
                        // separate label is blanked.
                        prevCurrencyLabel.setText("");
                    }

                    // The next row follows the same rules as the previous one, blanked when AUM is
                    // not positive.
                    if (getAssestsUnderManagement() > 0)
                    {
                        final long newBPS = getBasisPointsFromQuantity(nextQuantity);
                        nextCostLabel.setText(numberFormat.format(newBPS) + " bps      " + NumberFormatUtil.roundDoubleToDollarDisplay(getBasisPointsCost(newBPS))
                                + " " + symbolCurrency.getName());
                    }
                    else
                    {
                        nextCostLabel.setText("");
                    }
                }
            }
        });
    }

    /**
     * Zero when there is no account.
     */
    private double getAssetsUnderManagement(OEMessageAccount account)
    {
        return account != null ? account.getAssetValue() : 0;
    }

    /**
     * Acts only on SELECTED events, so a currency change is handled once and not again for the
     * deselected entry. Results are blanked and a fresh rate requested; MyCurrencyRateListener
     * recalculates when it arrives.
     */
    class CurrencyListSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            if (event.getStateChange() == ItemEvent.SELECTED)
            {

                clearUIValues();
                updateSelectedToSymbolExchangeRate();
            }
        }
    }

    /**
     * Requests the rate from the chosen currency to symbolCurrency with currencyRateListener as
     * callback. Before setup has set symbolCurrency nothing is requested; on a subscription
     * failure the message is shown and the previous rate stays in use.
     */
    private void updateSelectedToSymbolExchangeRate()
    {
        final Currency selectedCurrency = currencyCB.getSelectedCurrency();

        if (this.symbolCurrency != null)
        {
            try
            {
                Currencies.refreshCurrencyRate(selectedCurrency, symbolCurrency, 116, currencyRateListener);
            }
            catch (CurrencySubscriptionException e)
            {
                e.printStackTrace();
                viewUI.postMessage("Exchange rate unavailable for " + selectedCurrency.getName() + "/" + symbolCurrency.getName());
            }
        }
    }

    class RoundingActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            updateQuantity();
        }
    }

    /**
     * Each value change from the editor recalculates at once; BPSChangeListener below does the
     * same for the basis-points editor.
     */
    class ValueChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent event)
        {
            updateQuantity();
        }
    }

    class BPSChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent event)
        {
            updateQuantity();
        }
    }

    /**
     * The button group has already moved the selection when this runs, so valueButton's state
     * tells which mode was picked.
     */
    class ModeButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (valueButton.isSelected())
            {
                setValueMode();
            }
            else
            {
                setBPSMode();
            }
        }
    }

    /**
     * Enables the value editor and currency combo and disables the bps editor, then recalculates
     * in the new mode. Focus and select-all are deferred so they apply after the current event,
     * such as the button click, has finished.
     */
    private void setValueMode()
    {
        valueButton.setSelected(true);
        currencyCB.setEnabled(true);
        bpsSpinner.setEnabled(false);
        valueSpinner.setEnabled(true);

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                valueSpinner.requestFocusInWindow();
                valueSpinner.getTextField().selectAll();
            }
        });

        updateQuantity();
    }

    /**
     * Mirror of setValueMode; the currency combo is disabled because basis points are always
     * priced through aumCurrency.
     */
    private void setBPSMode()
    {
        basisPointsButton.setSelected(true);
        currencyCB.setEnabled(false);
        bpsSpinner.setEnabled(true);
        valueSpinner.setEnabled(false);

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                bpsSpinner.requestFocusInWindow();
                bpsSpinner.getTextField().selectAll();
            }
        });

        updateQuantity();
    }

    /**
     * Does nothing without an account. Otherwise it stores the current AUM on the account and
     * rewrites the field with Double.toString, so 1,500,000 shows as 1500000.0.
     */
    class SaveAssetsUnderManagementActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (account != null)
            {
                final double aum = getAssestsUnderManagement();
                account.setNewAssetValue(aum);

                aumTF.setText(Double.toString(aum));
            }
        }
    }

    /**
     * Parses the quantity from quantityLabel, logs the inputs and result in two lines and fires
     * the quantity; while viewUI reports locked only its message is logged and nothing is fired.
     * The dialog is disposed either way.
     */
    class OKButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            
            if (!viewUI.isLocked())
            {
                long quantity = 0;
                final String quantityStr = quantityLabel.getText();
            
                if (quantityStr != null && !quantityStr.isEmpty())
                {
                    try
                    {
                        // In a comma-grouping locale "1,200" parses to 1200; unparseable text,
                        // such as the single space left by clearUIValues, is logged and quantity 0
                        // is sent.
                        quantity = NumberFormat.getNumberInstance().parse(quantityStr).longValue();
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                final PRICE_SELECTION priceForSel = (PRICE_SELECTION) (priceForCalculationCB.getSelectedItem());
                final boolean isBuy = buyButton.isSelected();
                final boolean isSell = sellButton.isSelected();
    
                String accountName = "";
                String accountNumb = "";
                try
                {
                    // A null account throws here; the exception is logged and the log line carries
                    // empty account fields.
                    accountName = account.getAccountName();
                    accountNumb = Integer.toString(account.getAccountNumber());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
    
                final String valueSelected = "[Value:" + valueButton.isSelected() + ":" + valueSpinner.getText() + " " + currencyCB.getSelectedCurrency().getName() + "]";
                final String bpsSelected = "[BPS:" + basisPointsButton.isSelected() + ":" + bpsSpinner.getValue().toString() + "]";
    
                final String result = quantityStr + " " + costLabel.getText() + " " + currencyLabel.getText();
                String symbol = "";
                if (symbolData != null)
                {
                    symbol = symbolData.getDisplaySymbolString();
                }
                StringOut.println("[CALC 1] " + symbol + " " + valueSelected + " " + bpsSelected + " for " + result);
                StringOut.println("[CALC 2] Params: " + priceForSel.name() + " " + priceForCalculation + " [Buy:" + buyButton.isSelected() + "] [Sell:"
                        + sellButton.isSelected() + "]" + " AUM: " + aumTF.getText() + " Rnd:" + roundingQuantityValue + " Acct: " + accountName + " " + accountNumb);
    
                listener.fireQuantityUpdated(quantity);
            }
            else
            {
                StringOut.println("[CALC] " + viewUI.getMessage());
            }
            
            dispose();
        }
    }

    /**
     * Closes without notifying the listener.
     */
    class CancelButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            dispose();
        }
    }

    /**
     * Sets priceForCalculation and the price caption from the chosen source, refreshes the price
     * field on the event thread, and recalculates. Every change of source, side, typed price or
     * incoming data ends here.
     */
    private void updatePrice(PRICE_SELECTION priceSel)
    {
        String label = "";
        switch (priceSel)
        {
            case PCLOSE:
                label = priceSel.toString();
                priceForCalculation = pclose;
                break;
            case LAST_PLUS:
                label = priceSel.toString();
                priceForCalculation = lastPlus;
                break;
            case MID:
                label = priceSel.toString();
                priceForCalculation = mid;
                break;
            case ASK_SHORT_BID_LONG:
                if (isBuy())
                {
                    label = BID_STR;
                    priceForCalculation = bid;
                }
                else
                {
                    label = ASK_STR;
                    priceForCalculation = ask;
                }
                break;
            case ASK_LONG_BID_SHORT:
                if (isBuy())
                {
                    label = ASK_STR;
                    priceForCalculation = ask;
                }
                else
                {
                    label = BID_STR;
                    priceForCalculation = bid;
                }
                break;
            case LAST_ASK_SHORT_BID_LONG:

                // Uses the calendar taken in the constructor; without minutes-since-open data the
                // last price is used.
                if (minSinceOpen != null && minSinceOpen.isTimeInMarket(calendar))
                {
                    if (isBuy())
                    {
                        label = BID_STR;
                        priceForCalculation = bid;
                    }
                    else
                    {
                        label = ASK_STR;
                        priceForCalculation = ask;
                    }
                }
                else
                {
                    label = LAST_STR;
                    priceForCalculation = last;
                }
                break;
            case LAST_ASK_LONG_BID_SHORT:
                if (minSinceOpen != null && minSinceOpen.isTimeInMarket(calendar))
                {
                    if (isBuy())
                    {
                        label = ASK_STR;
                        priceForCalculation = ask;
                    }
                    else
                    {
                        label = BID_STR;
                        priceForCalculation = bid;
                    }
                }
                else
                {
                    label = LAST_STR;
                    priceForCalculation = last;
                }
                break;
            // Parses the typed text with the default locale: "12.5" gives 12.5, while empty text
            // or 0 falls back to last. On a parse error the previous priceForCalculation is kept.
            case CUSTOM:
                try
                {
                    String priceText = priceForCalculationTF.getText();
                    if (priceText != null && !priceText.isEmpty())
                    {
                        priceForCalculation = NumberFormat.getInstance().parse(priceText).doubleValue();
                        if (priceForCalculation == 0.0)
                        {
                            priceForCalculation = last;
                        }
                    }
                    else
                    {
                        priceForCalculation = last;
                    }
                    break;

                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    break;
                }
        }

        final String fLabel = label;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                priceLabel.setText(fLabel);
                // The field is not overwritten while it has focus, so text being typed is not
                // replaced.
                if (!priceForCalculationTF.hasFocus())
                {
                    priceForCalculationTF.setText(NumberFormatUtil.roundDoubleToDollarDisplay(priceForCalculation));
                }
            }
        });

        // The flag is raised only once real symbol data exists, so calls from loadDefaultSettings
        // before the feed answers stay silent.
        if (symbolData != null)
        {
            priceIsSet.set(true);
            StringOut.println("Price for Calculation using " + priceSel + " for " + symbolData.getSubscribedSymbolString() + " is: " + priceForCalculation);
        }
        updateQuantity();
    }

    /**
     * Any modifier, Shift included, skips the switch. keyTyped fires before the character reaches
     * the document, so the CUSTOM price chosen by the switch uses the earlier text; focus loss or
     * Enter recompute with the full text.
     */
    class PriceForCalculationKeyListener extends KeyAdapter
    {
        public void keyTyped(KeyEvent e)
        {
            // ignore if input contains mask keys (i.e. CTRL-C, CTRL-V);
            if (e.getModifiers() != 0)
            {
                return;
            }

            if (priceForCalculationCB.getSelectedItem() != PRICE_SELECTION.CUSTOM)
            {
                // Changing the selection fires PriceListSelectionListener, which runs updatePrice
                // for CUSTOM.
                priceForCalculationCB.setSelectedItem(PRICE_SELECTION.CUSTOM);
            }
        }
    }

    /**
     * Leaving the price field applies whatever was typed to the current source.
     */
    class PriceForCalculationFocusListener extends FocusAdapter
    {
        public void focusLost(FocusEvent event)
        {
            Object selectedItem = priceForCalculationCB.getSelectedItem();
            PRICE_SELECTION priceSel = (PRICE_SELECTION) selectedItem;

            updatePrice(priceSel);
        }
    }

    /**
     * Side-specific sources depend on isBuy, so a side change reruns updatePrice with the current
     * source.
     */
    class SideActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object selectedItem = priceForCalculationCB.getSelectedItem();
            PRICE_SELECTION priceSel = (PRICE_SELECTION) selectedItem;

            updatePrice(priceSel);
        }
    }

    /**
     * There is no state-change filter: JComboBox sends DESELECTED for the old item and SELECTED
     * for the new one, so updatePrice runs for both and the new item's price is applied last.
     */
    class PriceListSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            PRICE_SELECTION priceSel = (PRICE_SELECTION) event.getItem();

            updatePrice(priceSel);
            updateSideButtonState(priceSel);
        }
    }

    /**
     * Shows the side controls only for side specific price selections.
     */
    private void updateSideButtonState(PRICE_SELECTION priceSel)
    {
        // The four sources that ignore side hide the side label and both buttons, all others show
        // them; sideLabel gets the same value on each pass.
        Enumeration<AbstractButton> buttonEnum = sideGroup.getElements();
        while (buttonEnum.hasMoreElements())
        {
            AbstractButton button = buttonEnum.nextElement();
            if (priceSel == PRICE_SELECTION.PCLOSE 
                || priceSel == PRICE_SELECTION.LAST_PLUS 
                || priceSel == PRICE_SELECTION.MID 
                || priceSel == PRICE_SELECTION.CUSTOM)
            {
                sideLabel.setVisible(false);
                button.setVisible(false);
            }
            else
            {
                sideLabel.setVisible(true);
                button.setVisible(true);
            }
        }
    }

    /**
     * Handles field updates for the subscribed symbol. After dispose it only unregisters. A type-1
     * event with a non-zero error posts a message for 4352 or 4110, logs any other code, and
     * unregisters; unsupported instruments post a message and unregister. Otherwise each reported
     * field is stored and crossed off fieldSet, and once all six have arrived setup is finished on
     * the event thread.
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
        SymbolData symbolData = event.getSymbolData();
        if (disposed)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            return;
        }
        // Events of any other type are ignored.
        if (event.getType() == 1)
        {
            int error = event.getError();
            if (error != 0)
            {
                if (error == 4352)
                {
                    viewUI.postMessage( "Invalid symbol " + symbolData.getDisplaySymbolString());
                }
                else if (error == 4110)
                {
                    viewUI.postMessage( "Not authorized for this exchange" );
                    
                }
                else
                {
                    String errMsg = Util.getErrorMessage(error, symbologyInfo);
                    StringOut.println(errMsg);
                }
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
            else
            {
                if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
                {
                    viewUI.postMessage("Spreads or multileg symbols are not supported in the calculator");
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                }
                else if (symbolData.isAnyOption())
                {
                    viewUI.postMessage("Options are not supported in the calculator");
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                }
                else if (symbolData.isCashItem())
                {
                    viewUI.postMessage( "Cash symbols are not supported in the calculator" );
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                }
                else if (symbolData.isIndex())
                {
                    viewUI.postMessage( "Indices are not supported in the calculator" );
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                }
                else
                {
                    PriceAD askAD = (PriceAD) symbolData.getAttribute(34);
                    PriceAD bidAD = (PriceAD) symbolData.getAttribute(35);
                    PriceAD pcloseAD = (PriceAD) symbolData.getAttribute(121);
                    PriceAD lastPlusAD = (PriceAD) symbolData.getAttribute(202);
                    PriceAD lastAD = (PriceAD) symbolData.getAttribute(116);
                    MinSinceOpenAD minSinceOpenAD = (MinSinceOpenAD) symbolData.getAttribute(3855);

                    // Only values the feed has reported are stored; a field still pending keeps
                    // its previous value, 0 at first.
                    if (askAD != null && askAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(34);
                        this.ask = askAD.getDoubleValue();
                    }

                    if (bidAD != null && bidAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(35);
                        this.bid = bidAD.getDoubleValue();
                    }

                    if (pcloseAD != null && pcloseAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(121);
                        this.pclose = pcloseAD.getDoubleValue();
                    }

                    if (lastPlusAD != null && lastPlusAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(202);
                        this.lastPlus = lastPlusAD.getDoubleValue();
                    }

                    if (lastAD != null && lastAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(116);
                        this.last = lastAD.getDoubleValue();
                    }

                    if (minSinceOpenAD != null && minSinceOpenAD.getHasValueReturned())
                    {
                        this.fieldSet.remove(3855);
                        this.minSinceOpen = minSinceOpenAD;
                    }
                    StringOut.println("Received Price Fields for " + symbolData.getSubscribedSymbolString() 
                                          + " - " + ASK_STR + ": " + this.ask + "; " + BID_STR + ": " + this.bid
                                          + "; " + PCLOSE_STR + ": " + this.pclose + "; " + LAST_STR + ": " + this.last
                                          + "; " + LAST_PLUS_STR + ": " + this.lastPlus);
                    // The listener is removed before setup is queued. If any field never reports,
                    // fieldSet never empties, setup never runs and no quantity is ever computed.
                    if (fieldSet.isEmpty())
                    {
                        
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // The formatted text of attribute 258 names the symbol currency,
                                // and the AUM-to-symbol rate request starts from it.
                                SymbolAttributeData sad = symbolData.getAttribute(258);

                                if (sad != null)
                                {
                                    final String sadSymbol = sad.getFormattedString();

                                    if (sadSymbol != null)
                                    {
                                        symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                                        priceCurrencyLabel.setText(symbolCurrency.getName());

                                        try
                                        {
                                            StringOut.println("Refreshing FX Rate for " + symbolData.getSubscribedSymbolString() 
                                                                  + "; SymbologyInfo: " + symbolData.getSymbologyInfo().getSubscribedString()
                                                                  + "; Currency: " + symbolCurrency.getFullName());
                                            Currencies.refreshCurrencyRate(aumCurrency, symbolCurrency, 116, new AUMCurrencyRateListener());
                                        }
                                        catch (CurrencySubscriptionException e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // Unless a saved calculator currency exists, the combo is
                                        // set to the order-entry default currency, or to the
                                        // symbol currency when there is none; a changed selection
                                        // also fires CurrencyListSelectionListener.
                                        if (!isUsingLayoutCurrency)
                                        {
                                            // use OE Default currency to flag how to place the order
                                            final Currency defaultCurrency = getOEDefaultCurrency();
                                            if (defaultCurrency != null)
                                            {
                                                currencyCB.setSelectedCurrency(defaultCurrency.getName());
                                            }
                                            else
                                            {
                                                currencyCB.setSelectedCurrency(symbolCurrency.getName());
                                            }
                                        }
                                        // Requests the selected-to-symbol rate for whatever the
                                        // combo now holds.
                                        updateSelectedToSymbolExchangeRate();
                                    }
                                }
                                else
                                {
                                    StringOut.println("Can't find attribute SymbolConstants.P_CURRENCY for " + symbolData.getSubscribedSymbolString());
                                    // Without the attribute, the AUM currency stands in so results can still be shown.
                                    symbolCurrency = aumCurrency;
                                    updateSelectedToSymbolExchangeRate();
                                }
                                // symbolData is published only here, after the currencies are set;
                                // from now on updateQuantity produces results.
                                setSymbolData(symbolData);
                                // Ask 10.04 and bid 10.00 give 10.02; it is computed before
                                // updatePrice, which may select MID.
                                mid = (ask + bid) / 2;
                                symbolLabel.setText(symbolData.getDisplaySymbolString());
                                
                                saveDefaultButton.setIcon(
                                        ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gmakedefault.svg", LAFSettings.getToolBarIconHeight()));
                                // this will set  priceForCalculation
                                Object selectedItem = priceForCalculationCB.getSelectedItem();
                                PRICE_SELECTION priceSel = (PRICE_SELECTION) selectedItem;
                                updateSideButtonState(priceSel);
                                // Sets priceForCalculation from the selected source and triggers
                                // the first real calculation; the rate callbacks recalculate again
                                // when they arrive.
                                updatePrice(priceSel);
                                
                                flagImage = getFlagImage(symbolData);
                                if (flagImage != null)
                                {
                                    symbolLabel.setIcon(new ImageIcon(flagImage));
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * -1 has every bit set, so each change-type bit is present in this mask.
     */
    @Override
    public int getChangeTypeMask()
    {
        return -1;
    }

    /**
     * Restores the saved mode and input, price source, currency, side, size and location from the
     * order-entry defaults. It runs after the listeners are attached, so each selection it makes
     * triggers the same handlers as a user change would.
     */
    public void loadDefaultSettings(Component parent)
    {

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // One stored value serves whichever mode was saved; the other editor is reset to 0.
        String currencyOrBPSValue = defaults.getProperty(null, "quantity.calculator.currency.or.bps.value", "0");
        boolean isValueSelected = defaults.getBooleanProperty(null, "quantity.calculator.is.value.selected", true);
        if (isValueSelected)
        {
            valueButton.setSelected(true);
            valueSpinner.requestFocusInWindow();
            valueSpinner.setValue(currencyOrBPSValue);
            bpsSpinner.setValue("0");
        }
        else
        {
            basisPointsButton.setSelected(true);
            bpsSpinner.setValue(currencyOrBPSValue);
            valueSpinner.setValue("0");
        }
        String defaultPriceSelection = PRICE_SELECTION.CUSTOM.name();
        if (CompanyBrand.isSAC())
        {
            defaultPriceSelection = PRICE_SELECTION.LAST_PLUS.name();
        }
        // The stored text must match a PRICE_SELECTION constant name, or valueOf throws
        // IllegalArgumentException.
        String priceSelection = defaults.getProperty(null, "quantity.calculator.price.selection", defaultPriceSelection);
        this.priceForCalculationCB.setSelectedItem(PRICE_SELECTION.valueOf(priceSelection));
        
        // use the saved calculator currency if there is one
        final String currency = defaults.getProperty(null, "quantity.calculator.currency", "");
        // An empty string means no saved calculator currency; isUsingLayoutCurrency then lets
        // symbolChanged pick the order-entry default.
        if (!currency.isEmpty())
        {
            currencyCB.setSelectedCurrency(currency);
            isUsingLayoutCurrency = true;
        }
        else
        {
            isUsingLayoutCurrency = false;
        }
        
        // Without a stored side Buy is selected, replacing the side chosen in getOptionsPanel.
        String buyIsSelected =  defaults.getProperty(null, "quantity.calculator.is.buy.side.selected");
        if (buyIsSelected != null)
        {
            boolean buyIsSelectedValue = Boolean.valueOf(buyIsSelected);
            if (buyIsSelectedValue)
            {
                buyButton.setSelected(true);
            }
            else
            {
                sellButton.setSelected(true);
            }
        }
        else
        {
            buyButton.setSelected(true);
        }
        
        // Defaults to 600 by 390 when no size is stored.
        int width = defaults.getIntProperty(null, "quantity.calculator.width", 600);
        int height = defaults.getIntProperty(null, "quantity.calculator.height", 390);
        setSize(width,height);
        int xLoc = defaults.getIntProperty(null, "quantity.calculator.location.x", -1);
        int yLoc = defaults.getIntProperty(null, "quantity.calculator.location.y", -1);
        
        // With no stored location the dialog is centred horizontally on the parent window. Its top
        // matches the parent's unless the parent's top is below mid-screen; then it is raised by
        // the height difference. Example: screen height 1080 gives 540; a parent at y 700 and 500
        // high with a 390-high dialog gives diff 110 and y 590. Without a parent window it goes to
        // -1, -1.
        if (xLoc == -1 || yLoc == -1)
            {
            Window window = SwingUtilities.getWindowAncestor(parent);
            if (window != null)
            {
                Point p = window.getLocation();
                
                int diff = Math.abs(this.getHeight() - window.getHeight());
                xLoc = Math.abs((window.getWidth() / 2) - (this.getWidth() / 2) + p.x);
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                int mid = (screen == null) ? 600 : screen.height / 2;
                yLoc = (mid < p.y) ? p.y - diff : p.y;
            }
        }
        setLocation(xLoc,yLoc);       
        
    }
    /**
     * Writes the same keys loadDefaultSettings reads, taken from the current controls and window
     * bounds, then stores the set with OESettingsData.setDefaults. The current currency is always
     * saved, so later dialogs count as having a saved currency and keep it.
     */
    public void saveDefaultSettings()
    {

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        
        boolean isValueSelected = valueButton.isSelected();
        defaults.setProperty(null, "quantity.calculator.is.value.selected",String.valueOf(isValueSelected));
        if (isValueSelected)
        {
            // The active editor's text is saved, so the restored value belongs to the mode saved
            // with it.
            defaults.setProperty(null, "quantity.calculator.currency.or.bps.value", valueSpinner.getText());
        }
        else
        {
            defaults.setProperty(null, "quantity.calculator.currency.or.bps.value", bpsSpinner.getText());
        }
        Object selectedItem = priceForCalculationCB.getSelectedItem();
        String priceSelection = ((PRICE_SELECTION) selectedItem).name();
        defaults.setProperty(null, "quantity.calculator.price.selection", priceSelection);
        String currency = currencyCB.getSelectedCurrency().getName();
        defaults.setProperty(null, "quantity.calculator.currency", currency);
        
        int width = this.getWidth();
        defaults.setProperty(null, "quantity.calculator.width",String.valueOf(width));
        int height = this.getHeight();
        defaults.setProperty(null, "quantity.calculator.height",String.valueOf(height));
        int locX = this.getLocation().x;
        defaults.setProperty(null, "quantity.calculator.location.x",String.valueOf(locX));
        int locY = this.getLocation().y;
        defaults.setProperty(null, "quantity.calculator.location.y",String.valueOf(locY));
        
        boolean buyIsSelected = buyButton.isSelected();
        defaults.setProperty(null, "quantity.calculator.is.buy.side.selected",String.valueOf(buyIsSelected));
        
        OESettingsData.setDefaults(defaults);
    }
    

    /**
     * Enter in the price field recalculates with the typed text.
     */
    class PriceForCalcListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object selectedItem = priceForCalculationCB.getSelectedItem();
            PRICE_SELECTION priceSel = (PRICE_SELECTION) selectedItem;
            updatePrice(priceSel);
        }
    }

    private void setAUMToSymbolCurrencyRate(double rate)
    {
        this.aumToSymbolCurrencyRate = rate;
    }

    private void setSelectedToSymbolCurrencyRate(double rate)
    {
        this.selectedToSymbolCurrencyRate = rate;
    }

    /**
     * @param symbolData the symbolData to set
     */
    private void setSymbolData(SymbolData symbolData)
    {
        this.symbolData = symbolData;
    }

    /**
     * Receives the AUM-to-symbol rate requested during setup, stores it and recalculates, so
     * basis-point results move off the initial rate of 1.0.
     */
    private class AUMCurrencyRateListener implements CurrencyRateListener
    {
        public void conversionRateSubscribed(double rate)
        {
            setAUMToSymbolCurrencyRate(rate);
            updateQuantity();
        }
    }

    /**
     * Receives selected-to-symbol rates; each callback replaces the rate and recalculates.
     */
    private class MyCurrencyRateListener implements CurrencyRateListener
    {
        public void conversionRateSubscribed(double rate)
        {
            setSelectedToSymbolCurrencyRate(rate);
            updateQuantity();
        }
    }

    /**
     * JLabel that validates and repaints contentPanel after every text change, so result rows
     * resize with their text. Unless created with collapse allowed, empty text is stored as a
     * single space so the label keeps one line of height; null passes through unchanged.
     */
    @SuppressWarnings("serial")
    private class LabelField extends JLabel
    {
        boolean collapseHeight = false;

        public LabelField()
        {
        }
        public LabelField(String text)
        {
            setText(text);
        }
        public LabelField(String text, boolean allowHeightCollpase)
        {
            this.collapseHeight = allowHeightCollpase;
            setText(text);
        }

        @Override
        public void setText(String text)
        {
            if (!collapseHeight && text != null)
            {
                if (text.length() == 0)
                {
                    text = " ";
                }
            }
            super.setText(text);

            invalidate();
            if (contentPanel != null)
            {
                contentPanel.validate();
                contentPanel.repaint();
            }
        }
    }
    
    /**
     * Flat toolbar button at least 22 by 22 pixels; its rounded border is painted only while
     * selected, hovered or armed and pressed. Being non-focusable, a click on it does not take
     * focus from the input fields.
     */
    @SuppressWarnings("serial")
    private class ToolButton extends NColoredButton implements TagConstants
    {
        protected static final int BUTTON_SIZE = 22;

        public ToolButton(Icon icon)
        {
            super(icon);
            doInit(false);
        }

        public ToolButton()
        {
            doInit(true);
        }

        /**
         * With text, the label follows the icon with a 2-pixel gap; icon-only buttons centre the
         * icon with no gap.
         */
        private void doInit(boolean hasText)
        {
            if (hasText)
            {
                setIconTextGap(2);
                setHorizontalTextPosition(SwingConstants.TRAILING);
                setVerticalTextPosition(SwingConstants.CENTER);
            }
            else
            {
                setIconTextGap(0);
                setHorizontalTextPosition(SwingConstants.CENTER);
                setVerticalTextPosition(SwingConstants.CENTER);
            }
            setRolloverEnabled(true);
            setFocusable(false);
            setContentAreaFilled(false);
            setMinimumSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
            ColoredRoundBorder border = new ColoredRoundBorder()
            {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
                {
                    if (c instanceof AbstractButton)
                    {
                        AbstractButton b = (AbstractButton) c;
                        ButtonModel model = b.getModel();
                        // Armed and pressed must both hold, so a press dragged off the button
                        // drops the border.
                        if (b.isSelected()
                                || b.isRolloverEnabled() && model.isRollover()
                                || model.isArmed()
                                && model.isPressed())
                        {
                            super.paintBorder(c, g, x, y, width, height);
                        }
                    }
                }
            };
            setMyBorder(border);
        }
    }

}
