package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.NumberFormatter;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * One allocation leg of an order: account, share count or percent, average price, account type,
 * trade flags, reference id, currencies and FX rate, commission, fees and totals.
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * Loaded once for the class; may be null, which is checked before use.
     */
    static Icon feeCalcImage = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gcalc.svg",
            LAFSettings.getToolBarIconHeight());

    private Color changedColor = Color.RED;

    public static final Color TOTALS_BGCOLOR_DEFAULT = new Color(220, 224, 236);

    public static final Color READONLY_BGCOLOR_DEFAULT = new Color(234, 234, 234);

    private Color TOTALS_FGCOLOR = TOTALS_FGCOLOR_DEFAULT;

    private Color TOTALS_BGCOLOR = TOTALS_BGCOLOR_DEFAULT;

    private Color READONLY_FGCOLOR = READONLY_FGCOLOR_DEFAULT;

    private Color READONLY_BGCOLOR = READONLY_BGCOLOR_DEFAULT;

    private static final DecimalFormat formatPercent = new DecimalFormat();

    /**
     * Percent of the order for this leg: starts at 100 and ranges from 0 to 100 in steps of 1.
     */
    private final SpinnerNumberModel percentSharesModel = new SpinnerNumberModel(100.0, 0.0, 100.0, 1.0);

    private final JLabel legNumberField = new JLabel();

    private JComboBox accountCombo = null;

    private final JComboBox accountCombo2 = new JComboBox<>();

    private final JSpinner percentSpinner = new JSpinner();

    private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();

    private final NumberField avePriceField = new NumberField(avgPriceFormat);

    private final JTextField executeCurrencyField = new JTextField();

    private final JComboBox accountTypeCombo = new JComboBox<>();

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

    private final NumberField valueField = new NumberField(formatDouble);

    private final NumberField totalCommPlusFeesField = new NumberField(formatDouble);

    private final NumberField netMoneyField = new NumberField(formatDouble);

    private final JTextField trailingField = new JTextField();

    private final JComboBox descriptionFieldCombo = new JComboBox<>();

    private final JTextField allocNotesField = new JTextField();

    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);

    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);

    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    private final JComboBox payRepCombo = new JComboBox<>();

    private final AmountDocumentListener amountListener = new AmountDocumentListener();

    private final AveragePriceListener averagePriceListener = new AveragePriceListener();

    private final CommissionTypeListener compActionListener = new CommissionTypeListener();

    private final PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();

    private final NumSharesChangeListener sharesChangeListener = new NumSharesChangeListener();

    private final CurrencyChangedListener currencyChangedListener = new CurrencyChangedListener();

    private final InputFilterKeyListener inputFilterKeyListener = new InputFilterKeyListener();

    private final FxRateMouseListener fxRateMouseListener = new FxRateMouseListener();

    private OEMessage origMessage = null;

    /**
     * -1 means the panel has no leg index.
     */
    private int legIndex = -1;

    private int unallocatedQty = 0;

    private final OtherFeeRate otherFeeRate;

    /**
     * When false, account selection changes skip the rate reset and default reload.
     */
    private boolean cascadeAccountSelectUpdate = true;

    private boolean changeAllocation = false;

    private AllAccountsSelected accountsSelected;

    private SymbolData symbolData = null;

    /**
     * Builds and wires the leg's components. Initial values are generally set before listeners are
     * attached so that setup does not fire the handlers. Change mode adds renderers and listeners
     * that mark edited fields.
     */
    private void initComponents(boolean isChangeMode) {

        TOTALS_FGCOLOR = new Color(0, 64, 128);
        // Totals and read-only backgrounds blend the fixed default with the look-and-feel text
        // background, weighted 0.75 and 0.25.
        TOTALS_BGCOLOR = LookAndFeelUtil.blendColor(TOTALS_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);
        READONLY_FGCOLOR = new Color(0, 64, 128);
        READONLY_BGCOLOR = LookAndFeelUtil.blendColor(READONLY_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);

        if (origMessage instanceof OETradeMessage) {
            symbolData = getSymbolData(OEUtil.getSubscribedSymbolString((OETradeMessage) origMessage));
        }

        legNumberField.setText(" ");
        legNumberField.setHorizontalAlignment(JLabel.CENTER);
        // The leg index is zero-based and shown one-based, so 0 is displayed as "1". -1 means no
        // leg, and the label shows a single space.
        if (legIndex != -1) {
            legNumberField.setText(Integer.toString(legIndex + 1));
        }

        // From here on, accountCombo and accountCombo2 refer to the same combo instance.
        accountCombo = accountCombo2;
        AutoCompleteDecorator.decorate(accountCombo);
        accountCombo.setMaximumRowCount(15);
        accountCombo.setPrototypeDisplayValue("mmmmmmmmmmmm");
        accountCombo.setRenderer(new AllocationAccountRenderer());
        addAccounts();
        // The initial selection is made before the action listener is attached, so building the
        // panel does not reset fee rates, reload account defaults or clear unallocated trades.
        setSelectedIndexToParent();
        accountCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                final String command = e.getActionCommand();

                // A JComboBox sends "comboBoxChanged" for a selection change and "comboBoxEdited"
                // when editor text is committed, so only selection changes are handled here.
                if ("comboBoxChanged".compareToIgnoreCase(command) == 0) {
                    // When the flag is off, selection changes skip the rate reset and default
                    // reload. The pay rep update, totals and clearing of unallocated trades below
                    // still run on every selection change.
                    if (cascadeAccountSelectUpdate) {

                        // reset fee rates to default and compute transaction fee amount
                        otherFeeRate.resetDefaultRates();
                        initAllocationAccountDefaults(true, true);
                        getUpdatedNumShares();

                        if (accountCombo.getSelectedItem() instanceof EmptyABCommissionInfo) {
                            if (accountsSelected != null) {
                                accountsSelected.checkAccountStatus();
                            }
                        } else {
                            if (accountsSelected != null) {
                                accountsSelected.checkAccountStatus();
                            }
                        }
                    }
                    if (payRepEnabled) {
                        setSelectedPayRep(true);
                    }

                    computeTotals(true);
                    clearUnallocatedTrades();
                }
            }
        });

        // The item listener is attached only in change mode. The editor component is checked
        // because it need not be a JTextField.
        if (isChangeMode) {
            accountCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    if (ItemEvent.SELECTED == itemEvent.getStateChange()) {
                        if (changeAllocation) {
                            Component component = accountCombo.getEditor().getEditorComponent();
                            if (component instanceof JTextField) {
                                final JTextField textField = (JTextField) component;
                                textField.setForeground(changedColor);
                            }
                        }
                    }
                }
            });
        }

        // The combo is registered so that checkAccountStatus covers this leg's account.
        if (accountsSelected != null) {
            accountsSelected.addAccountComboBox(accountCombo);
        }

        if (payRepEnabled) {
            payRepCombo.setPrototypeDisplayValue("mmm ");
            addListeners();
            setPayReps();
            setSelectedPayRep(true);
        }

        //  percentage of total order that this leg represents
        percentSpinner.setModel(percentSharesModel);
        ((JSpinner.NumberEditor) percentSpinner.getEditor()).getTextField().addFocusListener(new SpinnerFocusListener(percentSpinner));
        final JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor) percentSpinner.getEditor();
        final JFormattedTextField textField = spinnerEditor.getTextField();
        // change spinner default formatter
        final NumberFormatter numberFormatter = (NumberFormatter) textField.getFormatter();
        numberFormatter.setFormat(formatPercent);
        percentSpinner.addChangeListener(percentChangeListener);
        NSwingUtils.setSpinnerEditorColumns(percentSpinner, 5);

        // number of target shares for leg
        numSharesSpinner.setLotSizeSpinning(true);

        // The lot-size increment comes from the subscribed symbol; with no symbol data, the
        // spinner keeps its own increment.
        if (symbolData != null) {
            numSharesSpinner.setIncrement(symbolData);
        }

        // The maximum must be set before the value, or an unallocated quantity above the spinner's
        // current maximum would be out of range. The leg starts with all unallocated shares, and
        // the change listener is attached only afterwards so this initial value does not fire it.
        numSharesSpinner.setMaximum(unallocatedQty);
        if (CompanyBrand.isSAC()) {
            ((JSpinner.NumberEditor) numSharesSpinner.getEditor()).getTextField().addKeyListener(new QtyKeyListener());
        }
        numSharesSpinner.setValue(Integer.valueOf(unallocatedQty));
        numSharesSpinner.addChangeListener(sharesChangeListener);
        ((JSpinner.NumberEditor) numSharesSpinner.getEditor()).getTextField().addFocusListener(new SpinnerFocusListener(numSharesSpinner));
        NSwingUtils.setSpinnerEditorColumns(numSharesSpinner, 6);

        // average price of leg
        avePriceField.getDocument().addDocumentListener(averagePriceListener);
        avePriceField.setColumns(8);
        avePriceField.setHorizontalAlignment(JTextField.TRAILING);
        // executeCurrencyField is read-only
        executeCurrencyField.setEditable(false);
        executeCurrencyField.setFocusable(false);
        executeCurrencyField.setBackground(READONLY_BGCOLOR);
        executeCurrencyField.setForeground(READONLY_FGCOLOR);
        executeCurrencyField.setHorizontalAlignment(JTextField.CENTER);

        executeCurrencyCombo.setPrototypeDisplayValue("mmm ");
        executeCurrencyCombo.addActionListener(currencyChangedListener);

        if (canOverrideAveragePrice()) {
            avePriceField.setEditable(true);
            executeCurrencyCombo.setEnabled(true);
        } else {
            //set background and unavailable for use
            avePriceField.setBackground(READONLY_BGCOLOR);
            avePriceField.setForeground(READONLY_FGCOLOR);
            avePriceField.setEditable(false);

            //set background and unavailable for use
            executeCurrencyCombo.setEnabled(false);
            avePriceField.setFocusable(false);
            executeCurrencyCombo.setFocusable(false);
        }

        // This runs after the override check and wins over it: the currency combo stays disabled
        // when currency choosing is off, even if the average price can be overridden.
        if (!isEnableCurrencyChoosing()) {
            executeCurrencyCombo.setEnabled(false);
            executeCurrencyCombo.setFocusable(false);
        }

        // account type

        accountTypeCombo.addItem(ABConstants.CASH_ACCOUNT);
        accountTypeCombo.addItem(ABConstants.DVP_ACCOUNT);
        accountTypeCombo.addItem(ABConstants.MARGIN_ACCOUNT);
        accountTypeCombo.addItem(ABConstants.SHORT_ACCOUNT);
        accountTypeCombo.setPrototypeDisplayValue(ABConstants.MARGIN_ACCOUNT + " ");

        // try to set the account type from broker or account default
        final ABCommissionInfo abInfo = getCommissionInfo();
        if (abInfo != null) {
            // get broker supported account types and update account type list
            final List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
            // The combo starts with all four account types. When the broker reports fewer than
            // four, the list is rebuilt from the supported codes only, and codes with no matching
            // string are skipped.
            if (supportedTypes.size() < 4) {
                accountTypeCombo.removeAllItems();
                for (Integer atype : supportedTypes) {
                    String accTypeStr = getStringFromAccountType(atype);
                    if (accTypeStr != null) {
                        accountTypeCombo.addItem(accTypeStr);
                    }
                }
            }

            final String accTypeStr = getStringFromAccountType(abInfo.getDefaultAccountType());
            // The default account type comes from the commission info. With no commission info,
            // the first entry stays selected.
            accountTypeCombo.setSelectedItem(accTypeStr);
        }

        if (isChangeMode) {
            accountTypeCombo.setRenderer(new MyChangeModeComboRenderer(accountTypeCombo));
        }
        accountTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Changes made while the combo is not on screen are not marked red; only visible
                // edits in change mode are highlighted.
                if (changeAllocation && accountTypeCombo.isShowing()) {
                    accountTypeCombo.setBackground(Color.RED);
                    accountTypeCombo.setForeground(Color.WHITE);
                }

                final String command = e.getActionCommand();
                if (command.compareToIgnoreCase("comboBoxChanged") == 0) {
                    clearUnallocatedTrades();
                }
            }
        });

        // agency  / solicited trade
        solicitedCheckBox.setHorizontalAlignment(JCheckBox.CENTER);

        if (abInfo != null) {
            solicitedCheckBox.setSelected(abInfo.getSolicitedType());
        }

        solicitedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // An ActionEvent comes from a user click and not from setSelected, so the initial
                // value from abInfo and the mutual clearing below never mark the box as changed.
                if (changeAllocation) {
                    solicitedCheckBox.setBackground(Color.RED);
                    solicitedCheckBox.setForeground(Color.WHITE);
                    solicitedCheckBox.setOpaque(true);
                }
                clearUnallocatedTrades();
            }
        });

        // Selecting solicited clears discretionary, and the discretionary listener below does the
        // reverse, so a user can never have both ticked. Unticking one leaves the other as it is,
        // and the DESELECTED event this causes does not loop back.
        solicitedCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    discretionaryCheckBox.setSelected(false);
                }
            }
        });

        // discretionary / riskless principal trade
        discretionaryCheckBox.setHorizontalAlignment(JCheckBox.CENTER);

        if (abInfo != null) {
            discretionaryCheckBox.setSelected(abInfo.getDiscretionaryType());
        }

        discretionaryCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (changeAllocation) {
                    discretionaryCheckBox.setBackground(Color.RED);
                    discretionaryCheckBox.setForeground(Color.WHITE);
                    discretionaryCheckBox.setOpaque(true);
                }

                clearUnallocatedTrades();
            }
        });

        discretionaryCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    solicitedCheckBox.setSelected(false);
                }
            }
        });

        // reference id
        refIDComboBox.setMaximumRowCount(15);
        refIDComboBox.setPrototypeDisplayValue("mmmmmmmmmm");
        NSwingUtils.setComboBoxEditorColumns(refIDComboBox, 10);

        // The reference id starts unselected, before its listener is attached.
        refIDComboBox.setSelectedItem(null);

        refIDComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (changeAllocation) {
                    refIDComboBox.setForeground(Color.WHITE);
                    refIDComboBox.setBackground(Color.RED);
                    NSwingUtils.setComboBoxEditorColors(refIDComboBox, Color.WHITE, Color.RED);
                }

                final String command = e.getActionCommand();

                if (command.compareToIgnoreCase("comboBoxChanged") == 0) {
                    clearUnallocatedTrades();
                }

            }
        });

        // currency
        settleCurrencyCombo.setPrototypeDisplayValue("mmm ");
        settleCurrencyCombo.addActionListener(currencyChangedListener);

        // fx rate
        settleFxRateField.setValue(1.0);
        settleFxRateField.setColumns(7);
        settleFxRateField.getDocument().addDocumentListener(amountListener);
        settleFxRateField.addKeyListener(inputFilterKeyListener);
        settleFxRateField.setHorizontalAlignment(JTextField.TRAILING);
        settleFxRateField.addMouseListener(fxRateMouseListener);

        final Insets insets = new Insets(1, 2, 1, 2);
        invertRateButton.setMargin(insets);
        Font font = invertRateButton.getFont();
        font = font.deriveFont(ScaleUtil.deriveSizeFloat(10));
        invertRateButton.setFont(font);
        invertRateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final String text = settleFxRateField.getText();
                // Empty text leaves the field untouched and skips the inversion.
                if ((text == null) || (text.length() == 0)) {
                    return;
                }
                double rate = settleFxRateField.getDouble();
                // Rates below 0.000001, including zero and negatives, are left unchanged rather
                // than inverted, so this never divides by zero. A rate of 1.25 becomes 0.8;
                // pressing the button again gives back 1.25.
                if (rate >= 0.000001d) {
                    rate = 1.0d / rate;
                }
                settleFxRateField.setValue(rate);
            }
        });

        // Two columns: the rate field grows and the button keeps its default width. The row starts
        // at 18px and may grow.
        fxRatePanel.setLayout(new FormLayout("fill:default:grow, default", "fill:18px:grow"));
        fxRatePanel.add(settleFxRateField, "1,1");
        fxRatePanel.add(invertRateButton, "2,1");

        // no commission
        noCommissionCheckbox.setSelected(false);

        if (allowNoCommission()) {
            noCommissionCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {

                    // This listener is attached only when no commission is allowed. Ticking the
                    // box blanks the commission fields, resets fee rates and sets the fee amount
                    // to zero without notification. Unticking it reloads the account defaults.
                    updateComponentState();

                    boolean enableCommission = !noCommissionCheckbox.isSelected();
                    otherFeeRate.setEnableCommission(enableCommission);

                    if (enableCommission) {

                        initAllocationAccountDefaults(false, true);

                    } else {
                        centsField.setText("");
                        basisPointsField.setText("");
                        flatRateField.setText("");

                        otherFeeRate.resetDefaultRates();
                        setFeeAmountQuietly(0.0);

                        totalCommPlusFeesField.setText("");
                    }

                }
            });
        } else {
            noCommissionCheckbox.setFocusable(false);
        }


        // commissions
        centsRadio.setSelected(true);
        basisPointsRadio.setSelected(false);
        flatRateRadio.setSelected(false);

        centsField.setValue(0.0d);
        centsField.setColumns(6);
        centsField.getDocument().addDocumentListener(amountListener);
        centsField.addKeyListener(inputFilterKeyListener);
        centsRadio.addActionListener(compActionListener);

        basisPointsField.setValue(0.0d);
        basisPointsField.setColumns(6);
        basisPointsField.getDocument().addDocumentListener(amountListener);
        basisPointsField.addKeyListener(inputFilterKeyListener);
        basisPointsRadio.addActionListener(compActionListener);

        flatRateField.setValue(0.0d);
        flatRateField.setColumns(6);
        flatRateField.getDocument().addDocumentListener(amountListener);
        flatRateField.addKeyListener(inputFilterKeyListener);
        flatRateRadio.addActionListener(compActionListener);

        // The flat-rate currency defaults to the settle currency, set before the currency listener
        // is attached so the default does not fire it.
        flatRateCurrencyCombo.selectSettleCurrency();
        flatRateCurrencyCombo.addActionListener(currencyChangedListener);

        // The group allows only one commission basis at a time; cents is the initial choice.
        final ButtonGroup commissionRadioGroup = new ButtonGroup();
        commissionRadioGroup.add(centsRadio);
        commissionRadioGroup.add(flatRateRadio);
        commissionRadioGroup.add(basisPointsRadio);


        /// other fees
        feeTypeCombo.setSelectedFeeType(null);
        feeTypeCombo.setPrototypeDisplayValue("mmmmmmmm");
        feeTypeCombo.addActionListener(compActionListener);

        if (feeCalcImage != null) {
            feeRateCalcButton.setIcon(feeCalcImage);
        }
        feeRateCalcButton.setToolTipText("Enter Fee Rate");
        feeRateCalcButton.setMyBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        feeRateCalcButton.setFocusable(false);
        // The fee amount is zeroed before its document listener is attached, so this initial value
        // does not trigger an amount recalculation.
        setFeeAmountQuietly(0.00d);
        feeAmountField.getDocument().addDocumentListener(amountListener);
        feeAmountField.addKeyListener(inputFilterKeyListener);
        feeAmountField.setColumns(6);
        otherFeeRate.resetDefaultsAll();

        // The fee currency defaults to the settle currency, again before its listener is attached.
        feeCurrencyCombo.selectSettleCurrency();
        feeCurrencyCombo.addActionListener(currencyChangedListener);

        feeRateCalcButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The button does nothing while disabled.
                if (!feeRateCalcButton.isEnabled()) {
                    return;
                }

                feeCalculatorAction();
            }
        });


        // totals

        totalCommPlusFeesField.setEditable(false);
        totalCommPlusFeesField.setFocusable(false);
        totalCommPlusFeesField.setColumns(8);
        totalCommPlusFeesField.setHorizontalAlignment(JTextField.TRAILING);
        totalCommPlusFeesField.setBackground(TOTALS_BGCOLOR);
        totalCommPlusFeesField.setForeground(TOTALS_FGCOLOR);

        valueField.setEditable(false);
        valueField.setFocusable(false);
        valueField.setColumns(11);
        valueField.setHorizontalAlignment(JTextField.TRAILING);
        valueField.setBackground(TOTALS_BGCOLOR);
        valueField.setForeground(TOTALS_FGCOLOR);
        valueField.setName("AllocateLegBasePanel.valueField");

        netMoneyField.setEditable(false);
        netMoneyField.setFocusable(false);
        netMoneyField.setColumns(11);
        netMoneyField.setHorizontalAlignment(JTextField.TRAILING);
        netMoneyField.setBackground(TOTALS_BGCOLOR);
        netMoneyField.setForeground(TOTALS_FGCOLOR);

        // Trailing text is capped at 120 characters, but only when the document is an
        // AbstractDocument; otherwise no limit is applied.
        trailingField.setColumns(16);
        final Document doc = trailingField.getDocument();
        if (doc instanceof AbstractDocument) {
            ((AbstractDocument) doc).setDocumentFilter(new DocumentSizeFilter(120));
        }
        trailingField.addKeyListener(new ChangeBackgroundKeyListener());

        // description
        descriptionFieldCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmmmm");

        if (isChangeMode) {
            descriptionFieldCombo.setRenderer(new MyChangeModeComboRenderer(descriptionFieldCombo));
        }

        // A null description list or null entries are skipped, so the combo may start empty.
        String[] descList = OEDescriptionStrData.getABdescriptions();

        if (descList != null) {
            for (final String description : descList) {
                if (description != null) {
                    descriptionFieldCombo.addItem(description);
                }
            }
        }

        // No description is selected at first, and the listener is attached afterwards so this
        // does not clear unallocated trades.
        descriptionFieldCombo.setSelectedItem(null);

        descriptionFieldCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (changeAllocation) {
                    descriptionFieldCombo.setBackground(Color.RED);
                    descriptionFieldCombo.setForeground(Color.WHITE);
                }

                final String command = e.getActionCommand();
                if (command.compareToIgnoreCase("comboBoxChanged") == 0) {
                    clearUnallocatedTrades();
                }

            }
        });

        // notes
        allocNotesField.setColumns(20);
        // Notes are capped at 300 characters, with the same AbstractDocument condition as the
        // trailing field.
        final Document allocdoc = allocNotesField.getDocument();
        if (allocdoc instanceof AbstractDocument) {
            ((AbstractDocument) allocdoc).setDocumentFilter(new DocumentSizeFilter(300));
        }
        allocNotesField.addKeyListener(new ChangeBackgroundKeyListener());

        // UI component init
        initRadioOrCheckBox(solicitedCheckBox);
        initRadioOrCheckBox(discretionaryCheckBox);
        initRadioOrCheckBox(noCommissionCheckbox);
        initRadioOrCheckBox(centsRadio);
        initRadioOrCheckBox(flatRateRadio);
        initRadioOrCheckBox(basisPointsRadio);

        // set name of components
        setComponentNames();
    }

}
