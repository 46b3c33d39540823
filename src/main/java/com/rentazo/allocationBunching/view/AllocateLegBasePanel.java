package com.rentazo.allocationBunching.view;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.fa.view.oe.helpers.NamePairComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.HashMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private class AmountDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            fieldChanged(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            fieldChanged(e);
        }

        private void fieldChanged(DocumentEvent e) {
            boolean calculateOtherFees = true;
            // An edit to the fee amount field itself returns at once while inCalculateOtherFees is
            // set; otherwise it recomputes totals with calculateOtherFees false, so other fees are
            // not recalculated from a fee the user just typed.
            if (e.getDocument() == feeAmountField.getDocument()) {
                if (inCalculateOtherFees)
                    return;
                else
                    calculateOtherFees = false;
            }

            computeTotals(calculateOtherFees);
            // Any change to an amount clears the unallocated trades, so they are rebuilt against
            // the new totals.
            clearUnallocatedTrades();
        }
    }

    /**
     * Only insertion refreshes the parent's allocated text; deletions go through the base listener
     * alone.
     */
    private class AveragePriceListener extends AmountDocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            super.insertUpdate(e);
            // A null multi-account parent means this leg belongs to the single-account panel.
            if (parentPanelMulti != null) {
                int value = parentPanelMulti.getTotalShares();
                parentPanelMulti.setAllocatedText(value);
            } else {
                int value = parentPanelSingle.getTotalShares();
                parentPanelSingle.setAllocatedText(value);
            }
        }
    }

    private class CurrencyChangedListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            // A settle currency change updates the FX rate state, then falls through to the shared
            // repaint and recompute below.
            if (src == settleCurrencyCombo)
                updateFxRateState();
            else if (src == feeCurrencyCombo) {
                // While other fees are being calculated, a fee currency change only repaints and
                // skips the recompute and the clearing of trades.
                if (inCalculateOtherFees) {
                    feeCurrencyCombo.repaint();
                    return;
                }
            }
            flatRateCurrencyCombo.repaint();
            feeCurrencyCombo.repaint();
            computeTotals(true);
            clearUnallocatedTrades();
        }
    }

    private class FxRateMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            // Ctrl plus left click resets the FX rate. It stays 1.0 when either currency is
            // missing, both are equal, there is no original message, or the rate lookup throws
            // CurrencySubscriptionException.
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (e.isControlDown()) {
                    double rate = 1.0;
                    Currency executeCurrency = getExecuteCurrency();
                    Currency settleCurrency = getSettleCurrency();
                    if (executeCurrency != null && settleCurrency != null && !settleCurrency.equals(executeCurrency) && origMessage != null) {
                        try {
                            rate = Currencies.getCoversionRate(origMessage.getSymbol(), executeCurrency.getName(), settleCurrency.getName());
                        } catch (CurrencySubscriptionException e1) {
                        }
                    }
                    settleFxRateField.setValue(rate);
                }
            }
        }
    }

    private class CommissionTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateComponentState();
            // A commission type change recomputes totals without recalculating other fees, after
            // updateComponentState has switched which fields are active.
            computeTotals(false);
            clearUnallocatedTrades();
        }
    }

    private class InputFilterKeyListener extends KeyAdapter {

        @Override
        public void keyTyped(KeyEvent e) {
            Object src = e.getSource();
            // In change mode every key typed into a text field turns it changedColor, even a key
            // that is then consumed below.
            if (changeAllocation && src instanceof JTextField) {
                ((JTextField) src).setForeground(changedColor);
            }
            // swallow minus signs, letters and whitespace
            char key = e.getKeyChar();
            // Consuming these keys means a negative sign, letters or spaces can never be typed;
            // digits and punctuation such as '.' and ',' still pass.
            if ('-' == key || Character.isLetter(key) || Character.isWhitespace(key)) {
                e.consume();
            }
        }
    }

    private static final String SETTLE_CURR_FORMAT = "Settle ({0})";
    private static final String SETTLE_CURR = "Settle Curr";
    private static final String EXEC_CURR_FORMAT = "Exec  ({0})";
    private static final String EXEC_CURR = "Exec Curr";

    private Color changedColor = Color.RED;

    public static final Color TOTALS_FGCOLOR_DEFAULT = Color.BLACK;

    public static final Color TOTALS_BGCOLOR_DEFAULT = new Color(220, 224, 236);

    // gray
    public static final Color READONLY_FGCOLOR_DEFAULT = Color.BLACK;
    public static final Color READONLY_BGCOLOR_DEFAULT = new Color(234, 234, 234);

    private Color TOTALS_FGCOLOR = TOTALS_FGCOLOR_DEFAULT;
    private Color TOTALS_BGCOLOR = TOTALS_BGCOLOR_DEFAULT;
    private Color READONLY_FGCOLOR = READONLY_FGCOLOR_DEFAULT;
    private Color READONLY_BGCOLOR = READONLY_BGCOLOR_DEFAULT;

    private static final double MIN_FX_RATE = 1e-06;
    private static final int MAX_TRAILER_CHARS = 120;
    private static final int MAX_ALLOCNOTEES_CHARS = 300;

    /**
     * One basis point is 1/10000 of a unit. For example, 25 bp on a value of 100,000 is 100,000 ×
     * 25 × 0.0001 = 250.
     */
    private static final double CURRENCY_UNITS_PER_BASIS_POINT = 0.0001;

    /**
     * These formats are static and shared by every panel. DecimalFormat is not thread safe, so use
     * them only on the Swing event thread.
     */
    private static final DecimalFormat avgPriceFormat = new DecimalFormat();
    private static final DecimalFormat formatDouble = new DecimalFormat();
    private static final DecimalFormat formatDoubleCents = new DecimalFormat();
    private static final DecimalFormat formatPercent = new DecimalFormat();
    private static final DecimalFormat formatFxRate = new DecimalFormat();

    private static boolean allocMethodSupported;
    private static String EMPTY_STRING;

    private static final String MIN_COMMISSION_MSG = "The total commission has been overridden with a default minimum amount";
    private static final String MAX_COMMISSION_MSG = "The total commission has been overridden with a default maximum amount";

    /**
     * Starts at 100 percent, limited to 0 through 100, and steps by 1.
     */
    private final SpinnerNumberModel percentSharesModel = new SpinnerNumberModel(100.0, 0.0, 100.0, 1.0);

    private final JLabel legNumberField = new JLabel();

    private JComboBox accountCombo = null;
    private final NamePairComboBox accountCombo1 = new NamePairComboBox();
    private final JComboBox accountCombo2 = new JComboBox();
    private final JSpinner percentSpinner = new JSpinner();
    private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();
    private final NumberField avePriceField = new NumberField(avgPriceFormat);
    private final JTextField executeCurrencyField = new JTextField();

    private final JComboBox accountTypeCombo = new JComboBox();

    private final JCheckBox solicitedCheckBox = new JCheckBox();
    private final JCheckBox discretionaryCheckBox = new JCheckBox();

    private final RefIDComboBox refIDComboBox = new RefIDComboBox();

    private final NumberField settleFxRateField = new NumberField(formatFxRate);

    private final JButton invertRateButton = new JButton("1/x");
    private final JPanel fxRatePanel = new JPanel();

    private final JCheckBox noCommissionCheckbox = new JCheckBox();
    private final JRadioButton centsRadio = new JRadioButton();
    private final JRadioButton basisPointsRadio = new JRadioButton();
    private final JRadioButton flatRateRadio = new JRadioButton();
    private final NumberField centsField = new NumberField(formatDoubleCents);
    private final NumberField basisPointsField = new NumberField(formatDoubleCents);
    private final NumberField flatRateField = new NumberField(formatDouble);

    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);
    private final NumberField feeAmountField = new NumberField(formatDouble);
    private final NColoredButton feeRateCalcButton = new NColoredButton();
    static Icon feeCalcImage = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gcalc.svg",
            LAFSettings.getToolBarIconHeight());

    private final NumberField valueField = new NumberField(formatDouble);
    private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);
    private final NumberField netMoneyField = new NumberField(formatDouble);

    private final JTextField trailingField = new JTextField();
    private final JComboBox descriptionFieldCombo = new JComboBox();

    private final JTextField allocNotesField = new JTextField();

    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);
    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);
    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private final JComboBox payRepCombo = new JComboBox();

    private HashMap<AllocateFieldEnum, Component> fieldComponentMap = null;

    private final AmountDocumentListener amountListener = new AmountDocumentListener();
    private final AveragePriceListener averagePriceListener = new AveragePriceListener();
    private final CommissionTypeListener compActionListener = new CommissionTypeListener();
    private final PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();
    private final NumSharesChangeListener sharesChangeListener = new NumSharesChangeListener();
    private final CurrencyChangedListener currencyChangedListener = new CurrencyChangedListener();
    private final InputFilterKeyListener inputFilterKeyListener = new InputFilterKeyListener();
    private final FxRateMouseListener fxRateMouseListener = new FxRateMouseListener();

    private final MultiAllocateAccountPanel parentPanelMulti;
    private final AllocateAccountPanel parentPanelSingle;

    private ABCommissionMap abCommissionMap = null;
    private OEMessage origMessage = null;
    private int legIndex = -1;
    private int unallocatedQty = 0;

    private int numShares = 0;
    private double percentShares = 0.0;
    private double originalPercentShares = 0.0;
    private double avgPriceDefault = 0.0;

    private static final int DEFAULT_SIZE_INCREMENT = 100;

    /**
     * Set while other fees are being calculated; the document and currency listeners check it and
     * return early.
     */
    private boolean inCalculateOtherFees = false;

    private final OtherFeeRate otherFeeRate;

    /**
     * Stays true until a constructor has set up its components and defaults.
     */
    private boolean initializing = true;

    private boolean cascadeAccountSelectUpdate = true;

    private boolean changeAllocation = false;

    private final boolean useBasisPoints;

    private AllAccountsSelected accountsSelected;

    private boolean isIAP = false;

    /**
     * Read once per panel, whereas allocMethodSupported in the static block is read once per class
     * load.
     */
    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
    private String companyDefaultPayRep = null;
    private String editLegPayRepSelection = null;

    //fee rate tooltip
    private static final String OTHER_FEE_RATE_TOOLTIP = "other fee rate: ";
    private String descriptionFromAttributes = null;

    private SymbolData symbolData = null;

    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    static {
        // Average prices show at least 2 and up to 16 decimals, so 12.5 displays as 12.50 and a
        // long fractional price is not cut short.
        avgPriceFormat.setMaximumFractionDigits(16);
        avgPriceFormat.setMinimumFractionDigits(2);
        formatDouble.setMaximumFractionDigits(4);
        formatDouble.setMinimumFractionDigits(2);
        formatDoubleCents.setMaximumFractionDigits(4);
        formatPercent.setMaximumFractionDigits(4);
        // FX rates keep up to 16 decimals, so a converted rate is not rounded on display.
        formatFxRate.setMinimumFractionDigits(2);
        formatFxRate.setMaximumFractionDigits(16);
        // Read once when the class loads; a later change to this feature is not seen by new
        // panels.
        allocMethodSupported = UserData.getMasterUser().isFeatureEnabled(86);
        EMPTY_STRING = "";
    }

    /**
     * Called for the single leg allocations from the single account leg panel.
     */
    public AllocateLegBasePanel(
            AllocateAccountPanel parentPanel,
            ABCommissionMap commissionMap,
            int unallocShares,
            double averagePrice,
            boolean defaultTo0,
            boolean isChangeMode,
            OEMessage message,
            int legIndex,
            AllAccountsSelected accountsSelected, boolean isIAP
    ) {
        // Changed text is drawn in the theme's text colour blended with red, so it is tinted
        // rather than pure red.
        changedColor = LAFTheme.blendColor(LAFSettings.getTextFgColor(), Color.RED, 0.25, 0.75);
        parentPanelSingle = parentPanel;
        parentPanelMulti = null;
        abCommissionMap = commissionMap;
        unallocatedQty = unallocShares;
        avgPriceDefault = averagePrice;
        origMessage = message;
        this.legIndex = legIndex;
        this.accountsSelected = accountsSelected;
        this.isIAP = isIAP;
        SecurityType securityType = getSecurityType();
        // Futures and future options do not use basis points; every other security type does, and
        // OtherFeeRate is built with the same choice.
        useBasisPoints = (securityType != SecurityType.FUTURE &&
                securityType != SecurityType.FUTURE_OPTION);

        otherFeeRate = new OtherFeeRate(useBasisPoints);

        String symbolString = OEUtil.getFullSymbol(message);
        SymbolData sd = SymbolDataFactory.newInstance(symbolString);
        TSymInfo info = new TSymInfo(symbolString);
        int exchange = 0;
        // The exchange comes from the message field if it is present and nonzero.
        OEFieldLong exchangeF = message.getLong(29);
        if (exchangeF != null) {
            exchange = exchangeF.getInteger();
        }
        // Otherwise it is parsed from the fourth '|'-separated part of the symbol string. A
        // missing or non-numeric part leaves the exchange at 0.
        if (exchange == 0) {
            // check the symbol string
            if (symbolString.indexOf("|") != -1) {
                String[] rawData = symbolString.split("\\|");
                if (rawData.length >= 4) {
                    String exchangeStr = rawData[3];
                    try {
                        exchange = Integer.parseInt(exchangeStr);
                    } catch (Exception e) {
                    }
                }
            }
        }
        info.setExchange(exchange);
        info.setType(OEUtil.getSymbolType(message));
        OptionDataAD optionDataAD = new OptionDataAD(3868);
        optionDataAD.clone();
        sd.putAttribute(optionDataAD);
        sd.setTSymInfo(info);

        int sizeAdjust = CustomDefaultsUtil.getIntProperty(sd, OESettingsData.getDefaults(), OrderEntryDefaults.getKeyBySymbolDataType(sd), "oe.default.size", DEFAULT_SIZE_INCREMENT);
        // A configured increment below 1 is raised to 1, so a zero or negative setting is never
        // used.
        if (sizeAdjust < 1) {
            sizeAdjust = 1;
        }

        // Components must exist before initFieldDefaults, the percent reset and
        // updateComponentState touch them.
        initComponents(isChangeMode);
        // one-off stuffs
        initFieldDefaults();
        if (defaultTo0)
            percentSharesModel.setValue(0.0);
        if (defaultTo0)
            percentSharesModel.setValue(0.0);
        // changeAllocation is set only after initialization, so default values are not drawn in
        // changedColor.
        changeAllocation = isChangeMode;
        updateComponentState();

        // initializing is cleared just before the first computeTotals, so totals are computed once
        // all defaults are in place.
        initializing = false;
        computeTotals(true);
    }

    public AllocateLegBasePanel(
            AllocateAccountPanel parentPanel,
            ABCommissionMap commissionMap,
            int unallocShares,
            double averagePrice,
            boolean defaultTo0,
            boolean isChangeMode,
            OEMessage message,
            int legIndex,
            AllAccountsSelected accountsSelected) {
        this(parentPanel, null, commissionMap, unallocShares, averagePrice, message, legIndex, isChangeMode, accountsSelected);
        // one-off stuffs
        initFieldDefaults();
        if (defaultTo0)
            percentSharesModel.setValue(0.0);

        changeAllocation = isChangeMode;
        updateComponentState();

        initializing = false;
        computeTotals(true);
    }

    public AllocateLegBasePanel(
            AllocateAccountPanel parentPanel,
            ABCommissionMap commissionMap,
            int unallocShares,
            double averagePrice,
            boolean defaultTo0,
            OEMessage legMessage,
            int legIndex,
            AllAccountsSelected listener,
            boolean isIAP,
            boolean isChangeMode) {
        this(
                parentPanel,
                commissionMap,
                unallocShares,
                averagePrice,
                defaultTo0,
                isChangeMode,
                legMessage,
                legIndex,
                listener,
                isIAP
        );
        // The chained constructor has already cleared initializing and computed totals, so
        // listeners react to the values that loadFromLegMessage sets.
        if (defaultTo0)
            percentSharesModel.setValue(0.0);

        loadFromLegMessage(legMessage);

        // A panel built from a leg message is always in change mode, whatever isChangeMode was
        // passed.
        changeAllocation = true;
        updateComponentState();

        initializing = false;
        // Totals are recomputed after the leg message is loaded, so they reflect the loaded values
        // rather than the defaults.
        computeTotals(true);

    }

    public AllocateLegBasePanel(
            AllocateAccountPanel parentPanel,
            ABCommissionMap commissionMap,
            int unallocShares,
            double averagePrice,
            boolean defaultTo0,
            OEMessage legMessage,
            int legIndex,
            AllAccountsSelected listener) {
        this(
                parentPanel,
                null,
                commissionMap,
                unallocShares,
                averagePrice,
                legMessage,
                legIndex,
                true,
                listener
        );

        if (defaultTo0)
            percentSharesModel.setValue(0.0);

        loadFromLegMessage(legMessage);

        // Change mode is forced here too, because this panel edits an existing leg.
        changeAllocation = true;
        updateComponentState();

        initializing = false;
        computeTotals(true);

    }

    /**
     * Called for multi-leg allocations from the multi-account panel.
     */
    public AllocateLegBasePanel(
            MultiAllocateAccountPanel parentPanel,
            MultiAllocationAction parentAction,
            AllocationAction allocationAction,
            ABCommissionMap commissionMap,
            int unallocShares,
            double averagePrice,
            boolean defaultTo0,
            int legIndex,
            OEMessage message,
            AllAccountsSelected accountsSelected) {
        this(
                null,
                parentPanel,
                commissionMap,
                unallocShares,
                averagePrice,
                message,
                legIndex,
                false,
                accountsSelected
        );

        // one-off stuffs
        initFieldDefaults();
        if (defaultTo0)
            percentSharesModel.setValue(0.0);

        updateComponentState();

        initializing = false;
        computeTotals(true);

    }

}
