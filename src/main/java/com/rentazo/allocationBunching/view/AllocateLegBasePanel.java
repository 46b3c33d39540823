/*
 * Builds and runs one allocation leg row. It is a Swing panel whose controls pick the target
 * account, the share quantity or percentage, the average price, the currencies, the commission and
 * the other fees, and it keeps the computed value, total commission plus fees and net money up to
 * date as the user edits. Each constructor stores either a single-account or a multi-account
 * parent and builds the widgets in initComponents. It then loads defaults from the original bunch
 * message, the account's commission rules or a saved leg, clears the initializing flag and runs
 * computeTotals once. Listener inner classes send every edit back through computeTotals and notify
 * the parent through small delegate methods that pick whichever parent is set. The finished leg is
 * written out as an allocation OEMessage or into a NeoAction's OrderAttributes, and can be read
 * back from either form; pay-rep choices arrive later from the order server through handleMessage.
 */
package com.rentazo.allocationBunching.view;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.AllocateTradeActionFrame;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABAbstractCommissionData;
import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.data.commission.CommissionData;
import com.rentazo.allocationBunching.data.commission.CommissionRule;
import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.ICommissionEvaluator;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CurrencyConverter;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDescriptionStrData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.fa.view.oe.helpers.NamePairComboBox;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthFormattedTextFieldUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * The base panel that is displayed for each leg
 */
public class AllocateLegBasePanel extends JPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    /**
     * Shared by the FX rate, cents, basis points, flat rate and fee amount fields, so any text
     * change in them recomputes the leg totals.
     */
    private class AmountDocumentListener implements DocumentListener {

        /**
         * Attribute-only changes do not alter the text, so nothing is recomputed.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Insertions and removals both go through fieldChanged, so typing and deleting behave
            // the same.
            fieldChanged(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            fieldChanged(e);
        }

        /**
         * Edits to the fee amount field made while inCalculateOtherFees is set come from
         * computeOtherFeeFromRate or setFeeAmountQuietly, and they are dropped here to stop a
         * recalculation loop. A user edit of the fee amount still recomputes totals, but with
         * calculateOtherFees false so the typed amount is not overwritten from the stored rate.
         * Edits in every other field recalculate the fee from its rate first.
         */
        private void fieldChanged(DocumentEvent e) {
            boolean calculateOtherFees = true;
            if (e.getDocument() == feeAmountField.getDocument()) {
                if (inCalculateOtherFees)
                    return;
                else
                    calculateOtherFees = false;
            }

            // Totals are recomputed first, then the parent is told to clear its unallocated
            // trades.
            computeTotals(calculateOtherFees);
            clearUnallocatedTrades();
        }
    }

    /**
     * Attached to the average price field. Besides recomputing totals, it pushes the parent's
     * current total share count into the parent's allocated label. Only insertions do this;
     * removals only recompute.
     */
    private class AveragePriceListener extends AmountDocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            super.insertUpdate(e);
            // The constructors assign the parent fields so that a null multi parent means the
            // single parent is in use.
            if (parentPanelMulti != null) {
                int value = parentPanelMulti.getTotalShares();
                parentPanelMulti.setAllocatedText(value);
            } else {
                int value = parentPanelSingle.getTotalShares();
                parentPanelSingle.setAllocatedText(value);
            }
        }
    }

    /**
     * Serves the execute, settle, flat-rate and fee currency combos. A settle currency change
     * first re-evaluates whether the FX rate is editable. A fee currency change fired while
     * computeOtherFeeFromRate forces the execute currency only repaints and returns, so the fee is
     * not recalculated from inside its own calculation.
     */
    private class CurrencyChangedListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src == settleCurrencyCombo)
                updateFxRateState();
            else if (src == feeCurrencyCombo) {
                if (inCalculateOtherFees) {
                    feeCurrencyCombo.repaint();
                    return;
                }
            }
            // The two execute/settle chooser combos build their labels from the current currencies
            // at paint time, so a repaint is enough to show the new codes.
            flatRateCurrencyCombo.repaint();
            feeCurrencyCombo.repaint();
            computeTotals(true);
            clearUnallocatedTrades();
        }
    }

    /**
     * Control plus left click on the FX rate field replaces the rate with a looked-up conversion
     * rate from the execute to the settle currency. When the currencies match, either one is
     * missing, no original message is held, or the lookup throws CurrencySubscriptionException,
     * the field is set to 1 instead.
     */
    private class FxRateMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1) //left mouse
            {
                if (e.isControlDown())
                {
                    double rate = 1;
                    Currency executeCurrency = getExecuteCurrency();
                    Currency settleCurrency = getSettleCurrency();
                    if (executeCurrency != null &&
                        settleCurrency != null &&
                        !settleCurrency.equals(executeCurrency) && 
                        origMessage != null)
                    {
                        try
                        {
                            rate = Currencies.getCoversionRate(origMessage.getSymbol(), executeCurrency.getName(), settleCurrency.getName());
                        }
                        catch(CurrencySubscriptionException ex)
                        {
                            //Currency is not available - ignore it
                        }
                    }
                    // Written through the field, whose document listener then recomputes totals.
                    settleFxRateField.setValue(rate);
                }
            }
        }
    }

    /**
     * Fired by the three commission radio buttons and the fee type combo. It re-enables and shows
     * the matching fields, then recomputes totals without recalculating the other fee from its
     * rate.
     */
    private class CommissionTypeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateComponentState();
            computeTotals(false);
            clearUnallocatedTrades();
        }
    }

	/**
	 * Used on the numeric rate and amount fields. In change mode any typed key recolours the field
	 * to mark it as edited.
	 */
	private class InputFilterKeyListener extends KeyAdapter {
		@Override
		public void keyTyped(KeyEvent e) {
			Object src = e.getSource();
			if (changeAllocation && (src instanceof JTextField)) {
				((JTextField) src).setForeground(changedColor);
			}

			// allow number for JNumberFields
			// as long as it isn't a '-' sign and the key isn't a letter or
			// whitespace.
			// Other symbols will automatically be filtered out.
			char key = e.getKeyChar();
			// Consuming the event keeps the character out of the document, so negative rates and
			// amounts cannot be typed.
			if ('-' == key || (Character.isLetter(key)) || Character.isWhitespace(key)) {
				e.consume();
			}
		}
	}

    /**
     * Label patterns matching the texts built by WrapperItem.toString; {0} takes the currency
     * code, and the plain forms are used when that currency is unknown.
     */
    private static final String SETTLE_CURR_FORMAT = "Settle ({0})";
    private static final String SETTLE_CURR = "Settle Curr";
    private static final String EXEC_CURR_FORMAT = "Exec  ({0})";
    private static final String EXEC_CURR = "Exec Curr";

	/**
	 * Foreground that marks fields the user changed in change mode; each constructor replaces it
	 * with a blend of the theme text colour and red.
	 */
	private Color changedColor = Color.RED;

    public static final Color TOTALS_FGCOLOR_DEFAULT = Color.BLACK;

    /**
     * Default background for the computed total fields; initComponents blends it with the
     * look-and-feel text background.
     */
    public static final Color TOTALS_BGCOLOR_DEFAULT = new Color(220, 224, 236);

    // gray
    public static final Color READONLY_FGCOLOR_DEFAULT = Color.BLACK;
    /**
     * Default shade for read-only inputs, also blended with the theme in initComponents.
     */
    public static final Color READONLY_BGCOLOR_DEFAULT = new Color(234, 234, 234);

    /**
     * Per-instance colours; initComponents overwrites them with 75/25 blends against the current
     * text background.
     */
    private Color TOTALS_FGCOLOR = TOTALS_FGCOLOR_DEFAULT;
    private Color TOTALS_BGCOLOR = TOTALS_BGCOLOR_DEFAULT;
    private Color READONLY_FGCOLOR = READONLY_FGCOLOR_DEFAULT;
    private Color READONLY_BGCOLOR = READONLY_BGCOLOR_DEFAULT;

    /**
     * Smallest FX rate accepted; checkFees and the invert button compare against the same value
     * written as a literal.
     */
    private static final double MIN_FX_RATE = 1e-06;
    /**
     * Character limits enforced by DocumentSizeFilter on the trailing description and allocation
     * notes fields.
     */
    private static final int MAX_TRAILER_CHARS = 120;
    private static final int MAX_ALLOCNOTEES_CHARS = 300;

    /**
     * One basis point as a fraction of the amount; computeTotals and computeOtherFeeFromRate apply
     * the same 0.0001 factor directly.
     */
    private static final double CURRENCY_UNITS_PER_BASIS_POINT = 0.0001;

    /**
     * Shared static formats. avgPriceFormat is also changed at run time by
     * setAvgPriceWithPrecision, so a change made by one leg panel applies to every panel that uses
     * it.
     */
    private static final DecimalFormat avgPriceFormat = new DecimalFormat();
    private static final DecimalFormat formatDouble = new DecimalFormat();
    private static final DecimalFormat formatDoubleCents = new DecimalFormat();
    private static final DecimalFormat formatPercent = new DecimalFormat();
    private static final DecimalFormat formatFxRate = new DecimalFormat();

    /**
     * Read once in the static initializer from feature flag 86 of the master user; when it is
     * false, saveToAllocationMessage forces the allocation method to 1.
     */
    private static boolean allocMethodSupported;
    private static String EMPTY_STRING;

    private static final String MIN_COMMISSION_MSG = "The total commission has been overridden with a default minimum amount";
    private static final String MAX_COMMISSION_MSG = "The total commission has been overridden with a default maximum amount";

    /**
     * Percent of the unallocated quantity for this leg, limited to 0 to 100 in steps of 1.
     */
    private final SpinnerNumberModel percentSharesModel = new SpinnerNumberModel(100.0, 0.0, 100.0, 1.0);

    private final JLabel legNumberField = new JLabel();

    /**
     * Points at accountCombo2 once initComponents has run; every account lookup and selection in
     * this class goes through this reference.
     */
    private JComboBox accountCombo = null;
    private final NamePairComboBox accountCombo1 = new NamePairComboBox();
    private final JComboBox accountCombo2 = new JComboBox();
    private final JSpinner percentSpinner = new JSpinner();
    /**
     * Share quantity spinner. Its maximum follows unallocatedQty, and its increment follows the
     * symbol's lot size once symbol data is known.
     */
    private final SizeIncrementEditor numSharesSpinner = new SizeIncrementEditor();
    /**
     * Editable only when canOverrideAveragePrice holds; otherwise getLegAveragePrice ignores it
     * and uses avgPriceDefault.
     */
    private final NumberField avePriceField = new NumberField(avgPriceFormat);
    /**
     * Read-only text showing the execute currency code; getFieldComponentMap places it instead of
     * executeCurrencyCombo when the currency cannot be chosen.
     */
    private final JTextField executeCurrencyField = new JTextField();

    /**
     * combo containing account types
     */
    private final JComboBox accountTypeCombo = new JComboBox<>();

    /**
     * check box for whether or not the solicited flag should be set
     */
    private final JCheckBox solicitedCheckBox = new JCheckBox();
    /**
     * check box for whether or not the discretionary flag should be set
     */
    private final JCheckBox discretionaryCheckBox = new JCheckBox();
    /**
     * combo containing the ref connection IDs
     */
    private final RefIDComboBox refIDComboBox = new RefIDComboBox();
    
    /**
     * field for the rate to convert from execute to settle currency.
     */
    private final NumberField settleFxRateField = new NumberField(AllocateLegBasePanel.formatFxRate);

    /**
     * Replaces the FX rate with its reciprocal; updateFxRateState disables it together with the
     * rate field when both currencies match.
     */
    private final JButton invertRateButton = new JButton("1/x");
    /**
     * Holds the FX rate field and the invert button side by side; getFieldComponentMap exposes
     * this panel, not the field itself.
     */
    private final JPanel fxRatePanel = new JPanel();

    /**
     * check box indicating whether or not the symbol has no associated commission
     */
    private final JCheckBox noCommissionCheckbox = new JCheckBox();
    /**
     * Cents-per-share commission choice, selected at first; updateComponentState disables it when
     * the execute currency is neither USD nor CAD.
     */
    private final JRadioButton centsRadio = new JRadioButton();

    /**
     * radio button for basis points
     */
    private final JRadioButton basisPointsRadio = new JRadioButton();
    /**
     * radio button for flat rate
     */
    private final JRadioButton flatRateRadio = new JRadioButton();

    /**
     * display field for the number of cents charged for each share of the leg
     */
    private final NumberField centsField = new NumberField(AllocateLegBasePanel.formatDoubleCents);

    /**
     * field containing the number of basis points charged for the leg
     */
    private final NumberField basisPointsField = new NumberField(AllocateLegBasePanel.formatDoubleCents);

    /**
     * field containing the flat rate charged for the leg (if flat rate radio button is selected)
     */
    private final NumberField flatRateField = new NumberField(AllocateLegBasePanel.formatDouble);

    /**
     * Fee Type combo box
     */
    private final FeeTypeComboBox feeTypeCombo = new FeeTypeComboBox(true, true);

    /**
     * Fee Amount field
     */
    private final NumberField feeAmountField = new NumberField(AllocateLegBasePanel.formatDouble);

    /**
     * Fee Rate Calculator button
     */
    private final NColoredButton feeRateCalcButton = new NColoredButton();

    /**
     * Icon shared by all panels for the fee calculator button; if loading returns null, the button
     * is left without an icon.
     */
    static Icon feeCalcImage = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gcalc.svg",
            LAFSettings.getToolBarIconHeight());

    /**
     * Computed leg value in the settle currency: the contract count times the price per contract.
     */
    private final NumberField valueField = new NumberField(formatDouble);

    /**
     * total commission + fees for this leg
     */
    private final NumberField totalCommPlusFeesField = new NumberField(AllocateLegBasePanel.formatDouble);
    /**
     * Computed net money in the settle currency: the value plus commission and fees for non-sells,
     * or minus them for sells.
     */
    private final NumberField netMoneyField = new NumberField(formatDouble);

    /**
     * Trailing Description field
     */
    private final JTextField trailingField = new JTextField();

    /**
     * Description Field combo box
     */
    private final JComboBox descriptionFieldCombo = new JComboBox<>();

    /**
     * Allocation Notes field
     */
    private final JTextField allocNotesField = new JTextField();

    /**
     * The combo containing the execute currency
     */
    private final CurrencyCodeComboBox executeCurrencyCombo = new CurrencyCodeComboBox(false, false);

    /**
     * The combo containing the settle currency
     */
    private final CurrencyCodeComboBox settleCurrencyCombo = new CurrencyCodeComboBox(false, false);

    /**
     * The currency combo on the Flat Rate field that lets the user choose between execute and settle currency
     */
    private final ExecuteSettleCurrencyComboBox flatRateCurrencyCombo = new ExecuteSettleCurrencyComboBox();

    /**
     * The currency combo on the Fee field that lets the user choose between execute and settle currency
     */
    private final ExecuteSettleCurrencyComboBox feeCurrencyCombo = new ExecuteSettleCurrencyComboBox();
    
    /** IAP pay rep combo box */
    private final JComboBox payRepCombo = new JComboBox<>();

    /**
     * Built lazily by getFieldComponentMap on the first call and reused afterwards.
     */
    private HashMap<AllocateFieldEnum, Component> fieldComponentMap = null;

    /**
     * One listener instance per kind, shared by every field it is attached to; setNumShares and
     * setPercentShares detach and reattach the share and percent listeners through these
     * references.
     */
    private final AmountDocumentListener amountListener = new AmountDocumentListener();
    private final AveragePriceListener averagePriceListener = new AveragePriceListener();
    private final CommissionTypeListener compActionListener = new CommissionTypeListener();
    private final PercentSharesChangeListener percentChangeListener = new PercentSharesChangeListener();
    private final NumSharesChangeListener sharesChangeListener = new NumSharesChangeListener();
    private final CurrencyChangedListener currencyChangedListener = new CurrencyChangedListener();
    private final InputFilterKeyListener inputFilterKeyListener = new InputFilterKeyListener();
    private final FxRateMouseListener fxRateMouseListener = new FxRateMouseListener();

    /**
     * parent panel for a multi-leg trade
     */
    private final MultiAllocateAccountPanel parentPanelMulti;
    /**
     * parent panel for a single-leg trade
     */
    private final AllocateAccountPanel parentPanelSingle;

    /**
     * Commission info for every account the leg may allocate to. addAccounts and getCommissionInfo
     * read it, and setCommissionMap replaces it.
     */
    private ABCommissionMap abCommissionMap = null;
    

    /**
     * the original bunch message for this leg
     */
    private OEMessage origMessage = null;
    /**
     * Zero-based leg index; -1 leaves the leg number label blank. It is also the suffix of the
     * component names.
     */
    private int legIndex = -1;

    /**
     * Quantity still to allocate; the share spinner maximum and the percent/share conversions are
     * based on it.
     */
    private int unallocatedQty = 0;

    /**
     * Cached share count, refreshed by getUpdatedNumShares or setNumShares; getNumShares returns
     * this cache rather than reading the spinner.
     */
    private int numShares = 0;
    /**
     * Cached percent, refreshed by getUpdatedPercentShares or setPercentShares.
     */
    private double percentShares = 0.0;
    /**
     * Percent loaded from a saved action when isOriginalValue is true, kept for callers to compare
     * against.
     */
    private double originalPercentShares = 0.0;
    /**
     * Bunch average price, used when the average price field cannot be overridden and passed to
     * the commission evaluators.
     */
    private double avgPriceDefault = 0.0;

    /**
     * Fallback passed to CustomDefaultsUtil when no 'oe.default.size' setting exists.
     */
    private static final int DEFAULT_SIZE_INCREMENT = 100;

    /**
     * Set while code is writing the fee amount field; AmountDocumentListener and
     * CurrencyChangedListener test it to skip the recalculation those writes would trigger.
     */
    private boolean inCalculateOtherFees = false;

    /**
     * the rate details of the other fee
     */
    private final OtherFeeRate otherFeeRate;

    /**
     * True until a constructor has finished loading. computeTotals returns at once while it is
     * set, and updatePanelFromAction sets it again while reloading.
     */
    private boolean initializing = true;

    /**
     * When false, the account combo listener skips resetting fee rates and account defaults;
     * setCommissionMap clears it for a non-cascading update and sets it back afterwards.
     */
    private boolean cascadeAccountSelectUpdate = true;

    /**
     * Change mode: when true, listeners recolour edited controls to show which values differ from
     * the saved allocation.
     */
    private boolean changeAllocation = false;

    /**
     * False for futures and futures options. Then basis points are not loaded for the commission
     * or the other fee, and OtherFeeRate treats its BPS type as invalid.
     */
    private final boolean useBasisPoints;

    /**
     * Callback told to re-check account status when the account selection changes; it also
     * receives the account combo. May be null.
     */
    private AllAccountsSelected accountsSelected;

    /**
     * true if this leg is a member of an individual account performance (IAP) bunch within a multi-allocation bunch.
     */
    private boolean isIAP = false;

    /**
     * Feature flag 94 of the master user. It enables the pay rep combo, the server request for pay
     * reps and the pay rep field in saved output.
     */
    private boolean payRepEnabled = UserData.getMasterUser().isFeatureEnabled(94);
    /**
     * Company default pay rep taken from the server's pay rep reply; used when neither the
     * edit-leg value nor the account default matches an item.
     */
    private String companyDefaultPayRep = null;
    
    /** stores the selected pay rep for edit legs that do not receive pay reps */
    private String editLegPayRepSelection = null;

    //fee rate tooltip
    private static final String OTHER_FEE_RATE_TOOLTIP = "other fee rate: ";
    /**
     * Description loaded from saved action attributes; when set, it wins over a commission rule's
     * description.
     */
    private String descriptionFromAttributes = null;

    /**
     * Symbol data used for futures tick values, option contract size and share increments; the
     * listener registered in getSymbolData may fill it later.
     */
    private SymbolData symbolData = null;

    /**
     * Registered in addListeners when pay reps are enabled; dispose removes the registration.
     */
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    static {
        // The average price shows 2 to 16 decimals, amounts 2 to 4, cents and percent up to 4, and
        // FX rates 2 to 16.
        avgPriceFormat.setMaximumFractionDigits(16);
        avgPriceFormat.setMinimumFractionDigits(2);
        formatDouble.setMaximumFractionDigits(4);
        formatDouble.setMinimumFractionDigits(2);
        formatDoubleCents.setMaximumFractionDigits(4);
        formatPercent.setMaximumFractionDigits(4);
        formatFxRate.setMinimumFractionDigits(2);
        formatFxRate.setMaximumFractionDigits(16);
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
        // Full single-leg constructor. It derives the exchange and symbol data, builds the
        // widgets, applies field defaults, sets change mode and refreshes component state, and
        // only then clears initializing so the single computeTotals call sees a fully loaded
        // panel.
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
        // The security type comes from the parent panel, so parentPanelSingle must be assigned
        // before this call.
        SecurityType securityType = getSecurityType();
        useBasisPoints = (securityType != SecurityType.FUTURE &&
                securityType != SecurityType.FUTURE_OPTION);

        otherFeeRate = new OtherFeeRate(useBasisPoints);

        // Builds symbol data for this leg's symbol so order-entry defaults can be looked up by
        // symbol type.
        String symbolString = OEUtil.getFullSymbol(message);
        SymbolData sd = SymbolDataFactory.newInstance(symbolString);
        TSymInfo info = new TSymInfo(symbolString);
        int exchange = 0;
        // The exchange is taken from field 29 of the message when that field is present and
        // non-zero.
        OEFieldLong exchangeF = message.getLong(29);
        if (exchangeF != null) {
            exchange = exchangeF.getInteger();
        }
        // Otherwise the fourth '|'-separated part of the symbol string is parsed as the exchange
        // number; for a symbol such as A|B|C|7 that gives 7. A missing or non-numeric part leaves
        // it at 0.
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

        // Reads the 'oe.default.size' setting for this symbol type, with DEFAULT_SIZE_INCREMENT as
        // the fallback, and keeps the result at least 1.
        int sizeAdjust = CustomDefaultsUtil.getIntProperty(sd, OESettingsData.getDefaults(), OrderEntryDefaults.getKeyBySymbolDataType(sd), "oe.default.size", DEFAULT_SIZE_INCREMENT);
        if (sizeAdjust < 1) {
            sizeAdjust = 1;
        }

        // The widgets must exist before initFieldDefaults, which reads and writes them.
        initComponents(isChangeMode);
        // one-off stuffs
        initFieldDefaults();
        if (defaultTo0)
            percentSharesModel.setValue(0.0);
        if (defaultTo0)
            percentSharesModel.setValue(0.0);
        changeAllocation = isChangeMode;
        // Runs after the defaults so enablement and visibility follow the commission type just
        // loaded.
        updateComponentState();

        // Only from here on can computeTotals do work; every call made during setup returned
        // early.
        initializing = false;
        computeTotals(true);
    }

    /**
     * Single-leg constructor without an IAP flag: the private constructor builds the widgets, and
     * the defaults are applied here.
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
            AllAccountsSelected accountsSelected) {
        // isIAP is never set on this path, so it keeps its false default.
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

    /**
     * Change-mode single-leg constructor that also restores a saved leg. It runs the full
     * constructor first, then loadFromLegMessage overrides the defaults with the leg's stored
     * values.
     */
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
        if (defaultTo0)
            percentSharesModel.setValue(0.0);

        // Loading the leg after the defaults means the stored account, prices, commission and fees
        // win over the account defaults.
        loadFromLegMessage(legMessage);

        // Set to true here whatever isChangeMode was, so edits are marked from now on.
        changeAllocation = true;
        updateComponentState();

        // The delegated constructor already computed totals; the leg data just loaded needs a
        // second pass.
        initializing = false;
        computeTotals(true);

    }

    /**
     * Saved-leg constructor without an IAP flag; the private constructor is given change mode so
     * the change-mode listeners and renderers are installed.
     */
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
        // Multi-leg path: only parentPanelMulti is set, so every parent delegate goes to the
        // multi-account panel. Change mode is off.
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

	/**
	 * Setup shared by every constructor except the first. It stores the parent references and
	 * inputs, builds symbol data, fixes the final useBasisPoints and otherFeeRate, then builds the
	 * widgets. One of the two parent arguments is expected to be non-null.
	 */
	private AllocateLegBasePanel(AllocateAccountPanel parentSinglePanel, MultiAllocateAccountPanel parentMultiPanel, ABCommissionMap commissionMap, int unallocShares, double averagePrice, OEMessage message, int legIndex, boolean changeMode, AllAccountsSelected listener)
	{
		this.changedColor = LAFTheme.blendColor(LAFSettings.getTextFgColor(), Color.RED, .25, .75);
		this.parentPanelSingle = parentSinglePanel;
		this.parentPanelMulti = parentMultiPanel;
		this.abCommissionMap = commissionMap;
		this.unallocatedQty = unallocShares;
		this.avgPriceDefault = averagePrice;
		this.origMessage = message;
		this.legIndex = legIndex;
		this.accountsSelected = listener;

		String symbolString = OEUtil.getFullSymbol(message);
		SymbolData newSymbolData = SymbolDataFactory.newInstance(symbolString);
		TSymInfo info = new TSymInfo(symbolString);

		// Set the exchange on the symbol info
		int exchange = 0;
		final OEFieldLong exchangeField = message.getLong(29);
		if(null != exchangeField) {
			exchange = exchangeField.getInteger();
		}
		// If the exchange isn't set, check to see if the contract name has one
		if(exchange == 0) {
			if(symbolString.indexOf("|") != -1) {
				String [] rawData = symbolString.split("\\|");
				if(rawData.length >= 4) {
					String exchangeStr = rawData[3];
					try {
						exchange = Integer.parseInt(exchangeStr);
					} catch (Exception ex) {
                        //ignore
					}
				}
			}
		}
		info.setExchange(exchange);
		info.setType(OEUtil.getSymbolType(message));
		final OptionDataAD optionsData = new OptionDataAD(3868);
		optionsData.clone();
		newSymbolData.putAttribute (optionsData);
		newSymbolData.setTSymInfo(info);
		// Keep the size at least 1.
		int sizeAdjust = 1;
		sizeAdjust = CustomDefaultsUtil.getIntProperty(newSymbolData, OESettingsData.getDefaults(), OrderEntryDefaults.getKeyBySymbolDataType(newSymbolData), "oe.default.size", DEFAULT_SIZE_INCREMENT);
		if (sizeAdjust < 1)	{
            sizeAdjust = 1;
		}

		// Must follow the parent assignments, since getSecurityType reads the parent panel.
		SecurityType securityType = getSecurityType();
		useBasisPoints = (securityType != SecurityType.FUTURE) && (securityType != SecurityType.FUTURE_OPTION);
		otherFeeRate = new OtherFeeRate(useBasisPoints);

		// Initialize the widgets
		initComponents(changeMode);
		// initializing is still true here, so this call returns at once; the calling constructor
		// recomputes after it finishes loading.
		computeTotals(true, null);
	}

	/**
	 * Registers a one-shot symbol-changed listener for the symbol and returns what the portfolio
	 * returns for it. When an event of type 1 arrives, the spinner increment and symbolData are
	 * updated on the event dispatch thread and the listener unregisters itself, so later events
	 * are not seen.
	 */
	private SymbolData getSymbolData (String symbol)
	{
		final SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
		final NSymbolChangedListener listener = new NSymbolChangedListener() {
			@Override
			public void symbolChanged(SymbologyInfo myinfo, NSymbolChangedEvent event) {
				if (event.isEventType(1)) {
					final SymbolData data = event.getSymbolData();
					SwingUtilities.invokeLater(() -> {
						// Update the spinner increments
						numSharesSpinner.setIncrement(data);

						symbolData = data;
					});
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(data, this);
				}
			}

			// Mask 1 limits delivery to the event type tested in symbolChanged.
			@Override
			public int getChangeTypeMask() {
				return 1;
			}
		};

		return UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
	}

	/**
	 * Set a new Message for this panel to reference
	 *
	 * @param msg
	 */
	public void setOriginalMessage(OEMessage msg) {
	    // Only replaces the reference; currencies and the ref ID already loaded from the old
	    // message stay until defaults are reloaded.
	    this.origMessage = msg;
	}

	/**
	 * Cleanup any outstanding references
	 */
	public void dispose(){
		// Listeners are registered only when pay reps are enabled, so only then is there anything
		// to remove.
		if(payRepEnabled){
			removeListeners();
		}
	}

	/** Make the "Account" ComboBox have focus */
	public void setFocusOnAccountCombo() {
	    // Valid only after initComponents has assigned accountCombo.
	    accountCombo.requestFocusInWindow();
	}

	/**
	 * return the field that holds the account ID
	 *
	 * @return the account combo box
	 */

	public JComboBox getAccountCombo() {
		return accountCombo;
	}



	/**
	 * update the maximum amount for number to allocate based on amount passed in
	 *
	 * @param unallocatedQty
	 */
	public void setUnallocatedQty(int unallocatedQty) {
		// The spinner maximum moves with it; the percent conversions use the new quantity on their
		// next call.
		this.unallocatedQty = unallocatedQty;
		numSharesSpinner.setMaximum(unallocatedQty);
	}

	/**
	 * set the executing broker and account names into the map and have the
	 * panel reload itself based on this map, cascading the update.
	 *
	 * @param abCommission -- {@link ABCommissionMap}
	 */
	public void setCommissionMap(final ABCommissionMap abCommission){
		// Cascading means the account combo listener resets fee rates and account defaults for the
		// re-selected account.
		setCommissionMap(abCommission, true);
	}

	/**
	 * set the executing broker and account names into the map and have the
	 * panel reload itself based on this map. This method controls whether
	 * the update is cascaded or not.
	 *
	 * @param abCommission -- {@link ABCommissionMap}
	 * @param cascadeUpdate -- boolean
	 */
	public void setCommissionMap(final ABCommissionMap abCommission, boolean cascadeUpdate){
		abCommissionMap = abCommission;
		// The combo listener fires during addAccounts and setSelectedIndexToParent; with the flag
		// off, it only refreshes the pay rep and the totals.
		if(!cascadeUpdate){ // we don't want these changes to cascade, so set off the flag
			cascadeAccountSelectUpdate = false;
		}
		// Rebuilds the account list from the new map, keeping the previous selection if it still
		// exists, then re-applies the parent's default account choice.
		addAccounts();
		setSelectedIndexToParent();

		// set the flag back to 'true' incase this was 'false' on input...
		cascadeAccountSelectUpdate = true;

	}

	/**
	 * Convenience method to update the state of the average price field
	 */
	public void updateEnabledAvgPriceField()
    {
      // Uses the same override rule as initComponents, so callers can refresh the field after the
      // parent's override permission or allocation method changes.
      if( canOverrideAveragePrice() )
      {
        // enable
        avePriceField.setBackground(LAFSettings.getTextBgColor());
        avePriceField.setForeground(LAFSettings.getTextFgColor());
        avePriceField.setEditable(true);
        executeCurrencyCombo.setEnabled(true);
        avePriceField.setFocusable(true);
        executeCurrencyCombo.setFocusable(true);
      }
      else
      {
        // disable
        avePriceField.setBackground(READONLY_BGCOLOR);
        avePriceField.setForeground(READONLY_FGCOLOR);
        avePriceField.setEditable(false);
        executeCurrencyCombo.setEnabled(false);
        avePriceField.setFocusable(false);
        executeCurrencyCombo.setFocusable(false);
      }

    }

	/**
	 * Sets the currency values to the given currency code
	 *
	 * @param currencyCode
	 */
	public void setExecCurrency(String currencyCode)
	  {
	    // Sets execute and settle to the same code and points both chooser combos back at the
	    // settle currency.
	    executeCurrencyCombo.setSelectedCurrency(currencyCode);
	    executeCurrencyField.setText(currencyCode);
	    settleCurrencyCombo.setSelectedCurrency(currencyCode);
	    flatRateCurrencyCombo.selectSettleCurrency();
	    feeCurrencyCombo.selectSettleCurrency();
	  }

	/**
	 * Returns true when something is selected but no entry of the given map is the same account by
	 * isSame, or when the selection is not an ABCommissionInfo. Returns false when nothing is
	 * selected.
	 */
	public boolean nonExistingAccountSelected(ABCommissionMap abCommission)
	{
		boolean result = false;
		Object obj = accountCombo.getSelectedItem();
		if (null != obj) {
			boolean matchFound = false;
			if (obj instanceof ABCommissionInfo) {
				ABCommissionInfo selectedCommissionInfo = (ABCommissionInfo) obj;
				Iterator iterator = abCommission.getValues().iterator();
				while (iterator.hasNext()) {
					ABCommissionInfo abcInfo = (ABCommissionInfo) iterator.next();
					if (abcInfo.isSame(selectedCommissionInfo)) {
						// Existing selection is still found in the list...
						matchFound = true;
						break;
					}
				}
			}
			result = !matchFound;
		}
		return result;
	}

    /**
     * Builds and wires every control. accountCombo must be assigned and filled before the
     * account-type defaults call getCommissionInfo. Listeners are mostly attached after the
     * initial values so building does not trigger recalculation. Change mode installs extra
     * listeners and renderers that colour edited values.
     */
    private void initComponents(boolean isChangeMode) {

        // Theme-aware colours for the totals and read-only fields, mixing 75% of the default with
        // 25% of the current text background.
        TOTALS_FGCOLOR = new Color(0, 64, 128);
        TOTALS_BGCOLOR = LookAndFeelUtil.blendColor(TOTALS_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);
        READONLY_FGCOLOR = new Color(0, 64, 128);
        READONLY_BGCOLOR = LookAndFeelUtil.blendColor(READONLY_BGCOLOR_DEFAULT, LAFSettings.getTextBgColor(), 0.75, 0.25);

        // Only trade messages start the symbol lookup here; otherwise symbolData stays null.
        if (origMessage instanceof OETradeMessage) {
            symbolData = getSymbolData(OEUtil.getSubscribedSymbolString((OETradeMessage) origMessage));
        }

        legNumberField.setText(" ");
        legNumberField.setHorizontalAlignment(JLabel.CENTER);
        // Leg numbers are shown 1-based.
        if (legIndex != -1) {
            legNumberField.setText(Integer.toString(legIndex + 1));
        }

        // The plain combo, decorated for auto-completion, is the one used; its items are
        // ABCommissionInfo entries drawn by AllocationAccountRenderer.
        accountCombo = accountCombo2;
        AutoCompleteDecorator.decorate(accountCombo);
        accountCombo.setMaximumRowCount(15);
        accountCombo.setPrototypeDisplayValue("mmmmmmmmmmmm");
        accountCombo.setRenderer(new AllocationAccountRenderer());
        // Filled and given its default selection before the action listener is added, so this
        // first selection does not run the reset logic.
        addAccounts();
        setSelectedIndexToParent();
        accountCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                final String command = e.getActionCommand();

                // Only selection changes are handled; other action commands from the combo are
                // ignored.
                if ("comboBoxChanged".compareToIgnoreCase(command) == 0) {
                    // A new account brings its own fee rules. Fee rates are reset, the account
                    // type, the solicited and discretionary flags and the commission fields are
                    // reloaded, and the cached share count is refreshed before the callback
                    // re-checks account status.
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
                    // The pay rep follows the newly selected account's default; passing true
                    // clears the old choice first.
                    if (payRepEnabled) {
                        setSelectedPayRep(true);
                    }

                    // Runs whether or not the update cascades, so the totals always reflect the
                    // current selection.
                    computeTotals(true);
                    clearUnallocatedTrades();
                }
            }
        });

        // In change mode, a newly selected account is drawn in the changed colour in the combo's
        // editor text.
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

        // Registered with the shared callback, which tracks the account combos it is given.
        if (accountsSelected != null) {
            accountsSelected.addAccountComboBox(accountCombo);
        }

        // Sends the pay rep request. The combo fills later, when the reply reaches handleMessage,
        // so setSelectedPayRep here returns early while the list is still empty.
        if (payRepEnabled) {
            payRepCombo.setPrototypeDisplayValue("mmm ");
            addListeners();
            setPayReps();
            setSelectedPayRep(true);
        }

        //  percentage of total order that this leg represents
        percentSpinner.setModel(percentSharesModel);
        ((JSpinner.NumberEditor) percentSpinner.getEditor()).getTextField().addFocusListener(new SpinnerFocusListener(percentSpinner));
        // The percent spinner's editor is switched to formatPercent, so up to 4 decimals are shown
        // and accepted.
        final JSpinner.DefaultEditor spinnerEditor = (JSpinner.DefaultEditor) percentSpinner.getEditor();
        final JFormattedTextField textField = spinnerEditor.getTextField();
        // change spinner default formatter
        final NumberFormatter numberFormatter = (NumberFormatter) textField.getFormatter();
        numberFormatter.setFormat(formatPercent);
        // Added after the model is set, so setting the model does not call the listener.
        percentSpinner.addChangeListener(percentChangeListener);
        NSwingUtils.setSpinnerEditorColumns(percentSpinner, 5);

        // number of target shares for leg
        numSharesSpinner.setLotSizeSpinning(true);

        // If the symbol lookup already returned data, the increment is set now; otherwise the
        // listener in getSymbolData sets it later.
        if (symbolData != null) {
            numSharesSpinner.setIncrement(symbolData);
        }

        // The spinner starts at the full unallocated quantity, which is also its maximum.
        numSharesSpinner.setMaximum(unallocatedQty);
        // Brand-specific key handling, checked through CompanyBrand, that lets a trailing K
        // multiply the typed quantity by 1000.
        if (CompanyBrand.isSAC()) {
            ((JSpinner.NumberEditor) numSharesSpinner.getEditor()).getTextField().addKeyListener(new QtyKeyListener());
        }
        numSharesSpinner.setValue(Integer.valueOf(unallocatedQty));
        // The change listener is attached only after the initial value, so building the panel does
        // not run NumSharesChangeListener.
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

        // Same rule as updateEnabledAvgPriceField: when overriding is not allowed, the price field
        // and the execute currency combo become read-only and leave the focus order.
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

        // Even when the price can be overridden, the execute currency combo stays locked unless
        // the parent allows choosing a currency.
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
        // abInfo is the commission info for the account selected above, or null when the
        // placeholder is selected or the map has no entry for it.
        if (abInfo != null) {
            // get broker supported account types and update account type list
            final List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
            // With fewer than the four known types, the broker's own list replaces the full list;
            // with four or more, the full list stays.
            if (supportedTypes.size() < 4) {
                accountTypeCombo.removeAllItems();
                for (Integer atype : supportedTypes) {
                    String accTypeStr = getStringFromAccountType(atype);
                    if (accTypeStr != null) {
                        accountTypeCombo.addItem(accTypeStr);
                    }
                }
            }

            // Selects the account's default type; an unknown type code maps to the cash label.
            final String accTypeStr = getStringFromAccountType(abInfo.getDefaultAccountType());
            accountTypeCombo.setSelectedItem(accTypeStr);
        }

        // In change mode, MyChangeModeComboRenderer draws a dotted focus outline.
        if (isChangeMode) {
            accountTypeCombo.setRenderer(new MyChangeModeComboRenderer(accountTypeCombo));
        }
        accountTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A red background marks an edited value in change mode; the isShowing test
                // excludes changes made before the panel is on screen.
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

        // setSelected does not fire action events, so values loaded by code are not marked; a user
        // click marks the box in change mode and clears the parent's unallocated trades.
        solicitedCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (changeAllocation) {
                    solicitedCheckBox.setBackground(Color.RED);
                    solicitedCheckBox.setForeground(Color.WHITE);
                    solicitedCheckBox.setOpaque(true);
                }
                clearUnallocatedTrades();
            }
        });

        // Solicited and discretionary are mutually exclusive: selecting one clears the other. Item
        // events also fire for selection made by code, so loaded values keep the rule too.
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

        // No reference ID is selected until one is loaded from a message or from attributes.
        refIDComboBox.setSelectedItem(null);

        // In change mode a selection recolours both the combo and its editor to white on red.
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
        // Rate edits go through AmountDocumentListener, so each keystroke recomputes the totals
        // and recalculates the other fee from its rate.
        settleFxRateField.getDocument().addDocumentListener(amountListener);
        settleFxRateField.addKeyListener(inputFilterKeyListener);
        settleFxRateField.setHorizontalAlignment(JTextField.TRAILING);
        // Control-click fetches a market rate; see FxRateMouseListener.
        settleFxRateField.addMouseListener(fxRateMouseListener);

        final Insets insets = new Insets(1, 2, 1, 2);
        invertRateButton.setMargin(insets);
        Font font = invertRateButton.getFont();
        font = font.deriveFont(ScaleUtil.deriveSizeFloat(10));
        invertRateButton.setFont(font);
        // Empty text leaves the field unchanged. A rate of at least 0.000001 is inverted, so 1.25
        // becomes 0.8; a smaller rate is written back unchanged.
        invertRateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final String text = settleFxRateField.getText();
                if ((text == null) || (text.length() == 0)) {
                    return;
                }
                double rate = settleFxRateField.getDouble();
                if (rate >= 0.000001d) {
                    rate = 1.0d / rate;
                }
                settleFxRateField.setValue(rate);
            }
        });

        // The rate field grows to fill the cell while the button keeps its preferred width, in one
        // 18-pixel row.
        fxRatePanel.setLayout(new FormLayout("fill:default:grow, default", "fill:18px:grow"));
        fxRatePanel.add(settleFxRateField, "1,1");
        fxRatePanel.add(invertRateButton, "2,1");

        // no commission
        noCommissionCheckbox.setSelected(false);

        // The no-commission box gets behaviour only when the connected server allows it; otherwise
        // it has no listener and stays out of the focus order.
        if (allowNoCommission()) {
            noCommissionCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {

                    // Runs first so the enable state matches the checkbox before the fields are
                    // refilled or cleared.
                    updateComponentState();

                    boolean enableCommission = !noCommissionCheckbox.isSelected();
                    // The rate object must know about the change, so its rate types stop counting
                    // as valid while commission is off.
                    otherFeeRate.setEnableCommission(enableCommission);

                    // Unchecking reloads the commission fields from the account rules without
                    // touching the account type or flags. Checking clears all commission text,
                    // resets the fee rate and zeroes the fee amount quietly.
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
        // Cents per share is the starting commission type; the three radios are grouped below so
        // only one can be selected.
        basisPointsRadio.setSelected(false);
        flatRateRadio.setSelected(false);

        centsField.setValue(0.0d);
        centsField.setColumns(6);
        // Each commission field recomputes totals on every change and filters the keys typed into
        // it.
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

        // Flat rate amounts start in the settle currency.
        flatRateCurrencyCombo.selectSettleCurrency();
        flatRateCurrencyCombo.addActionListener(currencyChangedListener);

        // The group makes the three commission types mutually exclusive.
        final ButtonGroup commissionRadioGroup = new ButtonGroup();
        commissionRadioGroup.add(centsRadio);
        commissionRadioGroup.add(flatRateRadio);
        commissionRadioGroup.add(basisPointsRadio);


        /// other fees
        feeTypeCombo.setSelectedFeeType(null);
        // No fee type is selected at first, which updateComponentState treats as having no other
        // fee.
        feeTypeCombo.setPrototypeDisplayValue("mmmmmmmm");
        // A fee type change uses the same listener as the commission radios, which enables or
        // locks the fee controls.
        feeTypeCombo.addActionListener(compActionListener);

        if (feeCalcImage != null) {
            feeRateCalcButton.setIcon(feeCalcImage);
        }
        feeRateCalcButton.setToolTipText("Enter Fee Rate");
        feeRateCalcButton.setMyBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        feeRateCalcButton.setFocusable(false);
        // The starting amount of 0 is written before the document listener is attached.
        setFeeAmountQuietly(0.00d);
        feeAmountField.getDocument().addDocumentListener(amountListener);
        feeAmountField.addKeyListener(inputFilterKeyListener);
        feeAmountField.setColumns(6);
        // Clears the other fee rate to no rate type with all values 0 and with commission and CPS
        // enabled.
        otherFeeRate.resetDefaultsAll();

        feeCurrencyCombo.selectSettleCurrency();
        feeCurrencyCombo.addActionListener(currencyChangedListener);

        feeRateCalcButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (!feeRateCalcButton.isEnabled()) {
                    return;
                }

                feeCalculatorAction();
            }
        });


        // totals

        totalCommPlusFeesField.setEditable(false);
        // The three totals fields are computed only: read-only, skipped by focus traversal and
        // shaded with the totals colours.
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
        // A fixed component name, unlike the per-leg names set in setComponentNames.
        valueField.setName("AllocateLegBasePanel.valueField");

        netMoneyField.setEditable(false);
        netMoneyField.setFocusable(false);
        netMoneyField.setColumns(11);
        netMoneyField.setHorizontalAlignment(JTextField.TRAILING);
        netMoneyField.setBackground(TOTALS_BGCOLOR);
        netMoneyField.setForeground(TOTALS_FGCOLOR);

        trailingField.setColumns(16);
        final Document doc = trailingField.getDocument();
        // The size filter can only be installed on an AbstractDocument; it limits the trailing
        // field to MAX_TRAILER_CHARS characters and beeps on anything longer.
        if (doc instanceof AbstractDocument) {
            ((AbstractDocument) doc).setDocumentFilter(new DocumentSizeFilter(MAX_TRAILER_CHARS));
        }
        // Marks the field as changed in change mode on every typed key.
        trailingField.addKeyListener(new ChangeBackgroundKeyListener());

        // description
        descriptionFieldCombo.setPrototypeDisplayValue("mmmmmmmmmmmmmmmm");

        if (isChangeMode) {
            descriptionFieldCombo.setRenderer(new MyChangeModeComboRenderer(descriptionFieldCombo));
        }

        // The description choices come from the shared list of allocation descriptions; null
        // entries are skipped.
        String[] descList = OEDescriptionStrData.getABdescriptions();

        if (descList != null) {
            for (final String description : descList) {
                if (description != null) {
                    descriptionFieldCombo.addItem(description);
                }
            }
        }

        // Starts empty; defaults from a commission rule or a loaded leg fill it later.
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
        final Document allocdoc = allocNotesField.getDocument();
        if (allocdoc instanceof AbstractDocument) {
            ((AbstractDocument) allocdoc).setDocumentFilter(new DocumentSizeFilter(MAX_ALLOCNOTEES_CHARS));
        }
        allocNotesField.addKeyListener(new ChangeBackgroundKeyListener());

        // UI component init
        initRadioOrCheckBox(solicitedCheckBox);
        // initRadioOrCheckBox removes margins and borders and pads each box with blank text,
        // centring it.
        initRadioOrCheckBox(discretionaryCheckBox);
        initRadioOrCheckBox(noCommissionCheckbox);
        initRadioOrCheckBox(centsRadio);
        initRadioOrCheckBox(flatRateRadio);
        initRadioOrCheckBox(basisPointsRadio);

        // set name of components
        setComponentNames();
    }

    public int getLegIndex() {
        return legIndex;
    }

    /**
     * The five spaces of text give each button a fixed width, with the text centred around the
     * box.
     */
    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
        radioOrCheckBox.setHorizontalTextPosition(SwingConstants.CENTER);
        radioOrCheckBox.setText("     ");
    }

    /**
     * Gives each input a name of the form field.<name>.<legIndex>, such as field.percent.0 for the
     * first leg. For the account combo, the editor component is named rather than the combo.
     */
    private void setComponentNames() {
        // Name each of the components...
        Component acntComboEditorComp = accountCombo.getEditor().getEditorComponent();
        if (acntComboEditorComp != null) {
            acntComboEditorComp.setName("field.account." + legIndex);
        }

        payRepCombo.setName("field.pay.rep." + legIndex);

        percentSpinner.setName("field.percent." + legIndex);

        numSharesSpinner.setName("field.num.shares." + legIndex);

        avePriceField.setName("field.average.price." + legIndex);

        accountTypeCombo.setName("field.account.type." + legIndex);

        solicitedCheckBox.setName("field.solicited." + legIndex);

        discretionaryCheckBox.setName("field.discretionary." + legIndex);

        centsRadio.setName("field.cents." + legIndex);

        flatRateRadio.setName("field.flat.fee." + legIndex);

        basisPointsRadio.setName("field.basis.points." + legIndex);

        feeTypeCombo.setName("field.fee.type." + legIndex);

        descriptionFieldCombo.setName("field.descriptions." + legIndex);

        allocNotesField.setName("field.allocnotes." + legIndex);
    }


    /**
     * Maps each layout slot to the control that fills it. The map is built once and cached, so the
     * percent, pay rep and execute currency entries reflect isIAP, payRepEnabled and the override
     * and currency-choosing rules at the time of the first call.
     */
    public HashMap<AllocateFieldEnum, Component> getFieldComponentMap() {
        if (fieldComponentMap == null) {
            fieldComponentMap = new HashMap<AllocateFieldEnum, Component>();
            fieldComponentMap.put(AllocateFieldEnum.LEG_NUMBER, legNumberField);
            fieldComponentMap.put(AllocateFieldEnum.ACCOUNT_FIELD, accountCombo);
            if (!isIAP) { // We won't allow changing the percentage for IAP trades
                fieldComponentMap.put(AllocateFieldEnum.PERCENT_FIELD, percentSpinner);
            }
            if (payRepEnabled) { // Only show the PayRep field when the feature is enabled
                fieldComponentMap.put(AllocateFieldEnum.PAY_REP_FIELD, payRepCombo);
            }
            fieldComponentMap.put(AllocateFieldEnum.SHARES_FIELD, numSharesSpinner);
            fieldComponentMap.put(AllocateFieldEnum.AVERAGE_PRICE_FIELD, avePriceField);
            // The editable currency combo is used only when the parent allows overriding the price
            // under any allocation method and allows choosing a currency; otherwise the read-only
            // code field is shown.
            if (canOverrideAveragePriceDisregardAllocationMethod() && isEnableCurrencyChoosing()) {
                fieldComponentMap.put(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD, executeCurrencyCombo);
            } else {
                fieldComponentMap.put(AllocateFieldEnum.EXECUTED_CURRENCY_FIELD, executeCurrencyField);
            }
            fieldComponentMap.put(AllocateFieldEnum.ACCOUNT_TYPE_FIELD, accountTypeCombo);
            fieldComponentMap.put(AllocateFieldEnum.SOLICITED_FIELD, solicitedCheckBox);
            fieldComponentMap.put(AllocateFieldEnum.DISCRETIONARY_FIELD, discretionaryCheckBox);
            fieldComponentMap.put(AllocateFieldEnum.REF_ID_FIELD, refIDComboBox);
            fieldComponentMap.put(AllocateFieldEnum.SETTLE_CURRENCY_FIELD, settleCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.SETTLE_FX_RATE_FIELD, fxRatePanel);
            fieldComponentMap.put(AllocateFieldEnum.NO_COMMISSION_FIELD, noCommissionCheckbox);
            fieldComponentMap.put(AllocateFieldEnum.CENTS_SHARE_RADIO, centsRadio);
            fieldComponentMap.put(AllocateFieldEnum.CENTS_SHARE_FIELD, centsField);
            fieldComponentMap.put(AllocateFieldEnum.BASIS_POINTS_RADIO, basisPointsRadio);
            fieldComponentMap.put(AllocateFieldEnum.BASIS_POINTS_FIELD, basisPointsField);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_RADIO, flatRateRadio);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_FIELD, flatRateField);
            fieldComponentMap.put(AllocateFieldEnum.FLAT_FEE_CURRENCY_FIELD, flatRateCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_TYPE_FIELD, feeTypeCombo);
            // Place holder, no component
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CHECKBOX, null);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_AMOUNT_FIELD, feeAmountField);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CURRENCY_FIELD, feeCurrencyCombo);
            fieldComponentMap.put(AllocateFieldEnum.OTHER_FEE_CALCULATOR, feeRateCalcButton);
            fieldComponentMap.put(AllocateFieldEnum.VALUE_FIELD, valueField);
            fieldComponentMap.put(AllocateFieldEnum.TOTAL_COMMISSION_FIELD, totalCommPlusFeesField);
            fieldComponentMap.put(AllocateFieldEnum.NET_MONEY_SETTLE_FIELD, netMoneyField);
            fieldComponentMap.put(AllocateFieldEnum.TRAILING_FIELD, trailingField);
            fieldComponentMap.put(AllocateFieldEnum.DESCRIPTION_FIELD, descriptionFieldCombo);
            fieldComponentMap.put(AllocateFieldEnum.ALLOC_NOTES_FIELD, allocNotesField);
        }

        return fieldComponentMap;
    }

    // Selects the default account holding the from-account, else (for SAC) the first one holding it, else the first item.
    private void setSelectedIndexToParent() {
        // firstMatchIndex remembers the first account that holds the from-account; the scan stops
        // at the first such account marked as default.
        int firstMatchIndex = -1;
        int defaultMatchIndex = -1;
        int accountNum = getFromAccount();
        for (int i = 0; i < accountCombo.getItemCount(); i++) {
            Object obj = accountCombo.getItemAt(i);
            if (obj instanceof ABCommissionInfo) {
                ABCommissionInfo info = (ABCommissionInfo) obj;

                if (info.hasAccount(accountNum)) {
                    if (firstMatchIndex == -1) {
                        firstMatchIndex = i;
                    }
                    if (info.isDefaultAccount()) {
                        defaultMatchIndex = i;
                        break;
                    }
                }
            }
        }

        // For the items [placeholder, A (holds the account, not default), B (holds it, default)],
        // B at index 2 is chosen. Without B, A is chosen only when the CompanyBrand check passes,
        // otherwise index 0.
        if (accountCombo.getItemCount() > 0) {
            if (defaultMatchIndex != -1 && defaultMatchIndex < accountCombo.getItemCount()) {
                accountCombo.setSelectedIndex(defaultMatchIndex);
            } else if (CompanyBrand.isSAC() && firstMatchIndex != -1 && firstMatchIndex < accountCombo.getItemCount()) {
                accountCombo.setSelectedIndex(firstMatchIndex);
            } else {
                accountCombo.setSelectedIndex(0);
            }

            // The callback re-checks account status after every default selection.
            if (accountsSelected != null) {
                accountsSelected.checkAccountStatus();
            }
        }
        // For IAP, select the matching account name for the leg
        if (isIAP) {
            // Field 104 of the original message is compared with each item's long name, and a
            // match overrides the selection above. Every item is cast to ABCommissionInfo here,
            // including the placeholder entry.
            OEField oeField = origMessage.findField(104);
            String refID = oeField.getDataAsString();

            for (int i = 0; i < accountCombo.getItemCount(); i++) {
                String item = ((ABCommissionInfo) accountCombo.getItemAt(i)).getLongName();
                if (refID.equals(item)) {
                    accountCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Asks the server for the company's pay reps with a message of type 1292 that carries the
     * company id in field 495. handleMessage handles the reply later and refills the combo.
     */
    public void setPayReps() {
        OEMessage payRepMessage = null;

        // Setup message to request the pay reps for the company
        payRepMessage = OEMessageFactory.createOEMessage(1292);
        payRepMessage.setLong(495, UserDataImpl.getCompanyId());

        // Send the request.
        OEServerConnection.sendMessage(payRepMessage);
    }

    /**
     * A non-null value becomes the stored edit-leg selection. The current selection is not cleared
     * first, so the stored value applies only if it matches an item.
     */
    public void loadSelectedPayRep(String loadingSelection) {
        if (loadingSelection != null) {
            editLegPayRepSelection = loadingSelection;
        }
        this.setSelectedPayRep(false);
    }

    /**
     * Choice order: the stored edit-leg pay rep, then the selected account's default, then the
     * company default, then the first item, which handleMessage2 makes a blank entry. Each later
     * step runs only while nothing is selected. Passing true clears the selection first; with
     * false, an existing selection blocks every step except the edit-leg match. Returns at once
     * while the list is empty.
     */
    public void setSelectedPayRep(boolean updateWithDefault) {
        if (payRepCombo == null || payRepCombo.getItemCount() == 0) {
            return;
        }
        if (updateWithDefault) {
            payRepCombo.setSelectedIndex(-1);
        }

        if (editLegPayRepSelection != null) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (editLegPayRepSelection.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }
        }

        // Try the current Account (leg) settings
        ABCommissionInfo commissionInfo = this.getSelectedAccountCommissionInfo();
        // Expects the account combo to hold an ABCommissionInfo selection here.
        String defPayRep = commissionInfo.getDefaultPayRep();
        if (payRepCombo.getSelectedIndex() == -1 && Util.isNotEmpty(defPayRep, true)) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (defPayRep.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }
        }

        // Default to the Company setting;
        if (payRepCombo.getSelectedIndex() == -1 && Util.isNotEmpty(companyDefaultPayRep, true)) {
            for (int i = 0; i < payRepCombo.getItemCount(); i++) {
                if (companyDefaultPayRep.equals(payRepCombo.getItemAt(i).toString())) {
                    payRepCombo.setSelectedIndex(i);
                    break;
                }
            }

        }

        // Fall back to the first item in the list
        if (payRepCombo.getSelectedIndex() == -1) {
            payRepCombo.setSelectedIndex(0);
        }
    }

    /**
     * Commits any pending edit of the share spinner and stores its value.
     * 
     * @return the number of shares set in the share box
     */
    private int getUpdatedNumShares() {

        // commitEdit pushes the typed text into the spinner value; text that does not parse is
        // ignored, and the last committed value is used.
        try {
            numSharesSpinner.commitEdit();
        } catch (ParseException e) {

        }

        Number sharesValue = (Number) numSharesSpinner.getValue();

        // Updates the cache that getNumShares and the totals read.
        numShares = sharesValue.intValue();
        return numShares;
    }

    public int getNumShares() {
        return this.numShares;
    }

    public void setNumShares(int shareVal) {
        this.numShares = shareVal;
        // The change listener is removed while the value is set, so the update does not recurse
        // into NumSharesChangeListener, which would recompute the percent and the parent totals.
        // Totals are recomputed directly instead.
        this.numSharesSpinner.removeChangeListener(sharesChangeListener);
        this.numSharesSpinner.setValue(shareVal);
        this.computeTotals(true);
        this.numSharesSpinner.addChangeListener(sharesChangeListener);
    }

    private double getUpdatedPercentShares() {
        try {
            percentSpinner.commitEdit();
        } catch (ParseException e) {
            // do nothing
        }

        Number percentValue = (Number) percentSpinner.getValue();
        percentShares = percentValue.doubleValue();
        return percentShares;
    }

    public double getPercentShares() {
        return percentShares;
    }

    public void setPercentShares(double percentVal) {
        this.percentShares = percentVal;
        // Same detach and reattach as setNumShares, so the percent listener does not turn this
        // into a share change. Totals are not recomputed here.
        this.percentSpinner.removeChangeListener(percentChangeListener);
        this.percentSpinner.setValue(percentVal);
        this.percentSpinner.addChangeListener(percentChangeListener);
    }

    public double getOriginalPercentShares() {
        return originalPercentShares;
    }

    public void setOriginalPercentShares(double percentVal) {
        this.originalPercentShares = percentVal;
    }

    /**
     * Percent of unallocatedQty that the shares represent: 250 of 1000 gives 25.0. With no
     * unallocated quantity it reports 100.
     */
    protected double getPercentFromShares(int shares) {
        double returnVal = 100;
        if (unallocatedQty > 0) {
            returnVal = ((double) shares / unallocatedQty) * 100;
        }
        return returnVal;
    }

    /**
     * Inverse of getPercentFromShares, rounded to the nearest share: 33.3% of 1000 gives 333.
     * Small percentages can give 0.
     */
    private int getSharesFromPercent(double percent) {
        return (int) Math.round(unallocatedQty * (percent / 100.0));
    }

    /**
     * Paints the percent editor red when percentChanged is true. Under Nimbus the text field gets
     * a replacement Synth UI that fills a red rectangle before normal painting, and a new UI is
     * installed on each call. Other looks set the background directly, and null clears it.
     */
    public void setPercentBackround(final boolean percentChanged) {
        JComponent editor = percentSpinner.getEditor();
        int c = editor.getComponentCount();
        for (int i = 0; i < c; i++) {
            Component comp = editor.getComponent(i);
            if (comp instanceof JTextComponent) {
                if (LookAndFeelUtil.isLookAndFeelNimbus()) {
                    ((JTextComponent) comp).setUI(new SynthFormattedTextFieldUI() {
                        @Override
                        protected void paint(SynthContext context, Graphics g) {
                            g.setColor((percentChanged) ? Color.RED : null);
                            g.fillRect(3, 3, getComponent().getWidth() - 3, getComponent().getHeight() - 6);
                            super.paint(context, g);
                        }
                    });
                }
                else {
                    comp.setBackground(percentChanged ? Color.RED : null);
                }
            }
        }
    }

    /**
     * Stores the bunch price as the fallback and, when asked, shows it in the field with the
     * precision chosen by setAvgPriceWithPrecision.
     */
    public void setAveragePriceDefault(double avePrice, boolean setInField) {
        this.avgPriceDefault = avePrice;
        if ((setInField) && (avePriceField != null)) {
            setAvgPriceWithPrecision(avePrice);
        }
    }

    /**
     * The typed price is used only when overriding is allowed; otherwise the stored default is
     * used even if the field shows something else.
     */
    public double getLegAveragePrice() {
        double price = avgPriceDefault;
        if (canOverrideAveragePrice() && (avePriceField != null)) {
            price = avePriceField.getDouble();
        }

        return price;
    }

    /**
     * @param tradeMessage
     *            Uses the average price from this trade message, falling back to the original message.
     * @return The trade's average price if it could be found, or 0.
     */
    private double getOriginalAveragePrice(OEMessage tradeMessage) {
        OEField oeField = null;
        double price = 0;
        // Field 1222 is preferred over field 68, first in the given message and then in the
        // original message; a null message goes straight to the original. If neither has either
        // field, the result is 0.
        if (tradeMessage != null) {
            oeField = tradeMessage.findField(1222);
            if (oeField == null) {
                oeField = tradeMessage.findField(68);
            }
        }
        if ((oeField == null) && (this.origMessage != null)) {
            oeField = this.origMessage.findField(1222);
            if (oeField == null) {
                oeField = this.origMessage.findField(68);
            }
        }
        if (oeField != null) {
            price = oeField.getDataAsDouble();
        }
        return price;
    }

    /**
     * Selecting a value by code would trigger the change-mode red colouring in the combo's action
     * listener, so the colours are saved and restored around the selection.
     */
    public void setAccountType(int iAcctType) {
        String acctTypeStr = getStringFromAccountType(iAcctType);

        Color background = this.accountTypeCombo.getBackground();
        Color foreground = this.accountTypeCombo.getForeground();

        this.accountTypeCombo.setSelectedItem(acctTypeStr);
        this.accountTypeCombo.setBackground(background);
        this.accountTypeCombo.setForeground(foreground);
    }

    /**
     * Resets every input to its starting state, then re-applies values from the original message
     * and the selected account's defaults and fee rules. The percent comes from the spinner's
     * current shares against unallocatedQty, so at the full quantity it is 100.
     */
    private void initFieldDefaults() {
        int shares = getUpdatedNumShares();
        double percent = this.getPercentFromShares(shares);
        setPercentShares(percent);

        setAveragePriceDefault(avgPriceDefault, true);

        // The account type and flags are cleared here; initAllocationAccountDefaults below refills
        // them when the selected account has commission info.
        accountTypeCombo.setSelectedItem(null);
        discretionaryCheckBox.setSelected(false);
        solicitedCheckBox.setSelected(false);

        refIDComboBox.setSelectedItem(null);
        settleFxRateField.setValue((double) 1);
        centsField.setValue(0);
        flatRateField.setValue(0);
        flatRateCurrencyCombo.selectSettleCurrency();
        feeTypeCombo.setSelectedFeeType(null);
        setFeeAmountQuietly((double) 0);
        otherFeeRate.resetDefaultsAll();
        feeCurrencyCombo.selectSettleCurrency();
        trailingField.setText("");
        descriptionFieldCombo.setSelectedItem(null);
        allocNotesField.setText("");

        // The message currencies must be in place before the account fee rules run, since whether
        // cents per share is allowed depends on the execute currency.
        this.loadDefaultsFromOriginalMessage();

        initAllocationAccountDefaults(true, true);
    }

  /**
   * Applies the selected account's defaults. doAccountDefaults refreshes the account type list and
   * choice and the solicited and discretionary flags. doFees loads commission and fee rules from
   * the account's evaluator, or zeros for trading accounts. Nothing changes when no map is set or
   * the selection has no commission info.
   */
  private void initAllocationAccountDefaults(boolean doAccountDefaults, boolean doFees)
  {
    if (abCommissionMap == null)
    {
      return;
    }

    ABCommissionInfo abInfo = getCommissionInfo();
    if (abInfo == null)
    {
      return;
    }

    if (doAccountDefaults)
    {
      //fill in list of supported account types
      List<Integer> supportedTypes = abInfo.getSupportedAccountTypes();
      accountTypeCombo.removeAllItems();
      for (Integer atype : supportedTypes)
      {
        String accTypeStr = getStringFromAccountType(atype);
        if (accTypeStr != null)
        {
          accountTypeCombo.addItem(accTypeStr);
        }
      }

      String accountTypeStr = getStringFromAccountType(abInfo.getDefaultAccountType());
      accountTypeCombo.setSelectedItem(accountTypeStr);
      solicitedCheckBox.setSelected(abInfo.getSolicitedType());
      discretionaryCheckBox.setSelected(abInfo.getDiscretionaryType());
    }

    if (doFees)
    {
      if (abInfo.getTradingAccount() == false)
      {
        // The evaluator is chosen by exchange, destination, security type, the cached share count
        // and the bunch price avgPriceDefault, not by the typed average price.
        ICommissionEvaluator commissionEvaluator = abInfo.getCommissionEvaluator(getExchange(),
                                                                                getDestination(),
                                                                                getSecurityType(),
                                                                                getNumShares(),
                                                                                avgPriceDefault);


        initAllocationFees(commissionEvaluator);

        if (commissionEvaluator instanceof CommissionRule)
        {
          CommissionRule rule = (CommissionRule) commissionEvaluator;
          String defaultDesc = rule.getDescription();
          // A description restored from saved attributes wins over the rule's own description.
          if ((descriptionFromAttributes != null) && (descriptionFromAttributes.isEmpty() == false))
          {
            defaultDesc = descriptionFromAttributes;
          }

          if ((defaultDesc != null) && (defaultDesc.isEmpty() == false))
          {
            descriptionFieldCombo.setSelectedItem(defaultDesc);
          }
        }
      }
      else
      {
        initTradingAccountFees();
      }
    }
  }

  /**
   * Trading accounts carry no commission: every commission field and the fee amount become 0 and
   * the fee rate is reset. commitEdit makes each formatted field's value match its text.
   */
  private void initTradingAccountFees()
  {
    flatRateRadio.setSelected(false);
    basisPointsRadio.setSelected(false);

    otherFeeRate.resetDefaultsAll();
    updateComponentState();

    try
    {
      centsField.setText("0");
      centsField.commitEdit();
      flatRateField.setText("0");
      flatRateField.commitEdit();
      basisPointsField.setText("0");
      basisPointsField.commitEdit();
      setFeeAmountField(0.0);
    } catch (ParseException e)
    {
      // expect no parse exceptions for the above
      e.printStackTrace();
    }
  }

  /**
   * Fills the commission and other-fee controls from an evaluator. The commission type is picked
   * in the order per unit, flat, then basis points (only when useBasisPoints); if none applies,
   * all three fields stay 0. The evaluator's flat other fee is applied next, and a
   * CommissionRule's own other-fee settings then override it. Skipped when no-commission is
   * allowed and checked, or when the evaluator is null.
   */
  private void initAllocationFees(ICommissionEvaluator commissionEvaluator)
  {
    boolean doCommissions = !allowNoCommission() || (noCommissionCheckbox.isSelected() == false);

    if (doCommissions && (commissionEvaluator != null))
    {
      double value = 0.0f;

      centsField.setText("0");
      flatRateField.setText("0");
      basisPointsField.setText("0");

      value = 0.0f;
      if (commissionEvaluator.usesPerUnitFee())
      {
        value = commissionEvaluator.getPerUnitFee();
        centsField.setText(formatDoubleCents.format(value));
        centsRadio.setSelected(true);
      } else if (commissionEvaluator.usesFlatFee())
      {
        value = commissionEvaluator.getFlatFee(); //this could be flat amount or zero
        flatRateField.setText(formatDoubleCents.format(value));
        flatRateRadio.setSelected(true);
      } else if (commissionEvaluator.usesBasisPointsFee() && useBasisPoints)
      {
        value = commissionEvaluator.getBasisPointsFee();
        basisPointsField.setText(formatDoubleCents.format(value));
        basisPointsRadio.setSelected(true);
      }

      // The fee rate and amount are cleared before the new other fee is applied, so nothing from
      // the previous account's fee survives.
      otherFeeRate.resetDefaultRates();
      setFeeAmountField(0.0);

      value = 0.0f;
      if (commissionEvaluator.usesOtherFee())
      {
        value = commissionEvaluator.getOtherFee();
        setFeeAmountField(value);
        feeTypeCombo.setSelectedFeeType("Other");
        otherFeeRate.setRateTypeFlatOrNone();
      } else
      {
        feeTypeCombo.setSelectedFeeType(null);
      }

      // if the matched rule has other fees set, show them as the other fee here
      if (commissionEvaluator instanceof CommissionRule)
      {
        CommissionRule rule = (CommissionRule) commissionEvaluator;
        CommissionData data = rule.getCommissionData();

        // Per-unit and basis-point rates only store the rate; computeOtherFeeFromRate computes the
        // amount later when the totals are recomputed. A flat fee of zero selects '(none)' instead
        // of 'Other'.
        if (data.usePerUnitOtherFee())
        {
          feeTypeCombo.setSelectedFeeType("Other");
          value = data.getPerUnitOtherFee();
          otherFeeRate.setRateCPSValue(value);
          otherFeeRate.setRateTypeCPS();
        } else if (data.useBasisPointsOtherFee() && useBasisPoints)
        {
          feeTypeCombo.setSelectedFeeType("Other");
          value = data.getBasisPointsOtherFee();
          otherFeeRate.setRateBPSValue(value);
          otherFeeRate.setRateTypeBPS();
        } else if (data.useFlatOtherFee())
        {
          value = data.getFlatOtherFee();
          otherFeeRate.setRateTypeFlatOrNone();

          if (isZero(value))
          {
            feeTypeCombo.setSelectedFeeType("(none)");
          } else
          {
            feeTypeCombo.setSelectedFeeType("Other");
          }

          setFeeAmountField(value);
        }
      }


      // Refreshes enablement and visibility for the newly selected commission radio and fee type.
      updateComponentState();
    }
  }

  /**
   * Tracked variant: builds the leg's allocation message with a tracking number and takes the
   * non-action path, so an IAP position account number is added when present.
   */
  public OEMessage getAllocationInfo(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                     int trackingNumber, int numberOfLegs, boolean appendReportingInfo, int allocationMethod)
  {
    return getAllocationPrivate(originalMessage, fromAccount, sendToServer, legIndex,
                                numberOfLegs, appendReportingInfo, false, trackingNumber, allocationMethod);
  }


  /**
   * Action variant: no tracking number and no position account number.
   */
  public OEMessage getAllocationInfo(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                     int numberOfLegs, boolean appendReportingInfo, int allocationMethod)
  {

    return getAllocationPrivate(originalMessage, fromAccount, sendToServer, legIndex,
                                numberOfLegs, appendReportingInfo, true, null, allocationMethod);
  }

  /**
   * Produces this leg's allocation message, or null. It needs a commission map and an
   * ABCommissionInfo selection, otherwise an error dialog is shown, and checkFees must report no
   * error; checkFees shows its own dialog. The original is deep-copied, retyped to 233 and filled
   * by saveToAllocationMessage.
   */
  private OEMessage getAllocationPrivate(OEMessage originalMessage, int fromAccount, boolean sendToServer, int legIndex,
                                         int numberOfLegs, boolean appendReportingInfo, boolean isAction, Integer trackingNumber, int allocationMethod)

  {
    ABCommissionInfo abInfo = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      abInfo = (ABCommissionInfo) obj;
    }


    if ((abCommissionMap != null) && (abInfo != null))
    {
      int result = checkFees(abInfo);
      if (result != 0)
      {
        return null;
      }
      // deepCopy keeps the caller's message unchanged while fields are replaced.
      OEMessage allocationMessage = originalMessage.deepCopy();
      allocationMessage.setType(233);

      // Leg numbers in the message are 1-based: index 0 becomes leg 1.
      int legNumber = legIndex + 1;

      saveToAllocationMessage(abInfo, allocationMessage, originalMessage, fromAccount, legNumber, numberOfLegs, allocationMethod);

      // Field 66 carries the tracking number when one is supplied.
      if (trackingNumber != null)
      {
        allocationMessage.replaceField(new OEFieldLong(66, trackingNumber));
      }

      // Only the tracked path adds the account's position account number in field 812, and only
      // when the account has one.
      if (isAction == false)
      {
        // for IAP type accounts set the position account number
        Integer positionAccountNumber = abInfo.getPositionAccountNumber();
        if (positionAccountNumber != null)
        {
          allocationMessage.replaceField(new OEFieldLong(812, positionAccountNumber));
        }
      }

      // The status in field 65325 is set only after sendMessage has been called.
      if (sendToServer)
      {
        // immediately send the allocation of this leg to the server
        OEServerConnection.sendMessage(allocationMessage);

        StringOut.println("Allocation finish sent :" + allocationMessage.toString(1));

        allocationMessage.replaceField(new OEFieldString(65325, ABConstants.ALLOCATED_STATUS));
      } else if (appendReportingInfo)
      {
        allocationMessage.replaceField(new OEFieldString(65325, ABConstants.UNALLOCATED_STATUS));
      }

      // For reporting, the message is retyped to 236 and carries the solicited flag in field 65344
      // and the share count in field 84.
      if (appendReportingInfo)
      {

        allocationMessage.replaceField(new OEFieldBoolean(65344, solicitedCheckBox.isSelected()));

        allocationMessage.setType(236);

        int size = getNumShares();

        allocationMessage.replaceField(new OEFieldLong(84, size));


      }

      return allocationMessage;
    } else
    {
      JOptionPane.showMessageDialog(this, ABConstants.ACCOUNT_WARNING, ABConstants.GENERAL_WARNING, JOptionPane.ERROR_MESSAGE);
    }

    return null;
  }

  /**
   * Key for the commission map: the selected item's ref node, or null when the selection is not an
   * ABCommissionInfo.
   */
  private String getSelectedAccountMapKey()
  {
    String key = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      ABCommissionInfo info = (ABCommissionInfo) obj;
      if (info != null)
      {
        key = info.getRefNode();
      }
    }
    return key;
  }

  private ABCommissionInfo getCommissionInfo()
  {
    return getCommissionInfo(getSelectedAccountMapKey());
  }

  /**
   * Looks the key up in the commission map; a null key gives null without touching the map, so the
   * map must be set whenever a key exists.
   */
  private ABCommissionInfo getCommissionInfo(String mapKey)
  {
    ABCommissionInfo commissionInfo = null;
    if (mapKey != null)
    {
      commissionInfo = abCommissionMap.getCommissionInfo(mapKey);
    }

    return commissionInfo;
  }


  /**
   * Builds an evaluator from the order message rather than the parent panel. The security type
   * comes from field 245 (stock when it is absent or not a long field), the destination from field
   * 42 and the exchange description from field 29, plus the leg's shares and current average
   * price.
   */
  private ICommissionEvaluator getCommissionEvaluator(ABCommissionInfo accountAndCommissionInfo, OEMessage orderMessage)
  {
    ICommissionEvaluator commissionEvaluator = null;

    SecurityType securityType = SecurityType.STOCK;
    OEField field = orderMessage.findField(245);
    if (field instanceof OEFieldLong)
    {
      OEFieldLong secOeFld = (OEFieldLong) field;
      int type = secOeFld.getInteger();
      securityType = SecurityType.getByOEValue(type);
    }

    String destination = orderMessage.getString(42);
    OEFieldExchange exchangeField = (OEFieldExchange) orderMessage.findField(29);
    String exchange = (exchangeField != null) ? exchangeField.getExchangeDescription() : "";

    int size = getNumShares();

    // using avg price field here
    double price = getLegAveragePrice();


    if (accountAndCommissionInfo != null)
    {
      commissionEvaluator = accountAndCommissionInfo.getCommissionEvaluator(exchange,
                                                                            destination,
                                                                            securityType,
                                                                            size,
                                                                            price);
    }

    return commissionEvaluator;
  }

  /**
   * Returns field 247 of the message as an attribute, or field 85 when 247 is absent; null when
   * neither exists.
   */
  private Attribute getBunchID(OEMessage orderMessage)
  {
    Attribute attribute = null;

    OEField bunchField = orderMessage.findField(247);
    if (bunchField == null)
    {
      bunchField = orderMessage.findField(85);
    }

    if (bunchField != null)
    {
      attribute = OrderAttributeFactory.oeAttributeFactory(bunchField, true);
    }

    return attribute;
  }

  /**
   * Copies every field of the order message into the action's attributes, keyed by attribute id.
   * Fields for which the factory returns null are skipped, and a failing field is logged and
   * skipped so the rest are still copied.
   */
  private void updateActionFromOriginalMessage(NeoAction allocationAction, OEMessage orderMessage)
  {
    Enumeration fields = orderMessage.getFields();

    while (fields.hasMoreElements())
    {
      OEField field = (OEField) fields.nextElement();
      try
      {
        Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
        if (attribute != null)
        {
          allocationAction.getAttributes().put(attribute.getID(), attribute);
        }
      } catch (Exception ex)
      {
        StringOut.printException(1, ex);
      }
    }
  }

  /**
   * Rebuilds the account combo from the commission map, and the list always starts with a
   * placeholder entry. With show-all, non-IAP legs get every non-IAP trading account plus the
   * non-IAP accounts that hold the from-account, and IAP legs get the IAP accounts that hold it.
   * Otherwise only non-trading accounts that hold the from-account and whose IAP status matches
   * the leg are listed. The map's backing hash map is locked while it is iterated.
   */
  private void addAccounts()
  {
    List<ABCommissionInfo> list = new ArrayList<>();
    ABCommissionInfo prevSelected = null;
    list.add(new EmptyABCommissionInfo()); // place holder for a none select empty allocation

    if ((abCommissionMap != null) && (accountCombo != null))
    {
      Object selection = accountCombo.getSelectedItem();
      if (selection instanceof ABCommissionInfo)
      {
        prevSelected = (ABCommissionInfo)selection;
      }

      synchronized (abCommissionMap.getHashMap())
      {
        for (ABCommissionInfo info : abCommissionMap.getValues())
        {
          if (isShowAllAccounts())
          {
            if (isIAP == false)
            {
              // not IAP
              if (info.getTradingAccount())
              {
                // skip IAP trade accounts
                if (info.isIAPAccount() == false)
                {
                  list.add(info);
                }
              } else
              {
                if (info.hasAccount(getFromAccount()) && (info.isIAPAccount() == false))
                {
                  list.add(info);
                }
              }
            } else
            {
              // handle IAP accounts only
              if (info.isIAPAccount() && info.hasAccount(getFromAccount()))
              {
                list.add(info);
              }
            }
          } else
          {
            if (info.getTradingAccount() == false)
            {
              if (info.hasAccount(getFromAccount()))
              {
                if (isIAP) // order is IAP, allocation accounts must only be IAPs
                {
                  if (info.isIAPAccount())
                  {
                    list.add(info);
                  }
                } else // order is not IAP, allocation accounts must only be regular
                {
                  if (info.isIAPAccount() == false)
                  {
                    list.add(info);
                  }
                }
              }
            }
          }
        }

      }
    }
    // The list is sorted with StringComparator before it becomes the combo model, so the
    // placeholder's position depends on its text.
    if (accountCombo == accountCombo1)
    {
      accountCombo1.sortAndSetData(new Vector(list));
    }
    else
    {
      Collections.sort(list,new StringComparator());
      accountCombo2.setModel(new DefaultComboBoxModel(list.toArray(new ABCommissionInfo[0])));
    }

    // The previous choice is re-selected by isSame, skipping the placeholder; if it is gone, the
    // new model's own initial selection remains.
    if (prevSelected != null)
    {
      for (int i = 0; i < accountCombo.getItemCount(); i++)
      {
        Object item = accountCombo.getItemAt(i);
        if ((item instanceof ABCommissionInfo) && ((item instanceof EmptyABCommissionInfo) == false))
        {
          ABCommissionInfo info = (ABCommissionInfo) item;
          if (info.isSame(prevSelected))
          {
            accountCombo.setSelectedIndex(i);
            return;
          }
        }
      }
    }
  }

  /**
   * Locks or unlocks both quantity controls together.
   */
  public void setEnabledLeveling(boolean enabled)
  {
    numSharesSpinner.setEnabled(enabled);
    percentSpinner.setEnabled(enabled);
  }

  /**
   * Unlike getCommissionInfo, this returns the selected item itself rather than the map's entry
   * for its key.
   */
  public ABCommissionInfo getSelectedAccountCommissionInfo()
  {
    ABCommissionInfo accountCommissionAndInfo = null;
    Object obj = accountCombo.getSelectedItem();
    if (obj instanceof ABCommissionInfo)
    {
      accountCommissionAndInfo = (ABCommissionInfo) obj;
    }

    return accountCommissionAndInfo;
  }

  /**
   * Maps the account type label to its code: cash 1, margin 2, short 4, DVP 256. Null or an
   * unknown label gives 1. getStringFromAccountType is the inverse.
   */
  public static int getAccountTypeFromString(String accountTypeStr)
  {
    int accountType = 1;
    if (accountTypeStr != null)
    {
      if (ABConstants.CASH_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 1;
      } else if (ABConstants.MARGIN_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 2;
      } else if (ABConstants.SHORT_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 4;
      } else if (ABConstants.DVP_ACCOUNT.compareTo(accountTypeStr) == 0)
      {
        accountType = 256;
      }
    }

    return accountType;
  }

  /**
   * 1 gives the average-price method label; 2 and every other value give the pro-rata label.
   */
  public static String getStringFromMethodType(int methodType)
  {
    String methodTypeString = ABConstants.PRORATA_METHOD;
    switch (methodType)
    {
      case 1:
        methodTypeString = ABConstants.AVGPRICE_METHOD;
        break;
      case 2:
      default:
        methodTypeString = ABConstants.PRORATA_METHOD;
        break;
    }

    return methodTypeString;
  }


  /**
   * Unknown codes fall back to the cash label, so the result is never null.
   */
  public static String getStringFromAccountType(int accountType)
  {
    String aTypeStr = ABConstants.CASH_ACCOUNT;
    switch (accountType)
    {
      default:
      case 1:
        aTypeStr = ABConstants.CASH_ACCOUNT;
        break;
      case 2:
        aTypeStr = ABConstants.MARGIN_ACCOUNT;
        break;
      case 4:
        aTypeStr = ABConstants.SHORT_ACCOUNT;
        break;
      case 256:
        aTypeStr = ABConstants.DVP_ACCOUNT;
        break;
    }

    return aTypeStr;
  }

    /**
     * Checks the leg's commission and fee inputs against the account's minimums for the leg's
     * security type and returns a bit mask of failures: 1 cents, 2 flat fee, 4 other fee, 8
     * account not in the map, 16 basis points, 32 FX rate. Zero means valid. On failure, one
     * dialog shows the last message set and each failed field is reset to its minimum. It also
     * clamps the displayed total to the account's minimum and, when positive, its maximum.
     */
    private int checkFees(ABCommissionInfo abcInfo) {
        int errorMask = 0;
        String errorString = "";
        double dCentsMin = 0;
        double dFlatFeeMin = 0;
        double dMiscMin = 0;
        double dBasisPointsMin = 0;

        // A checked no-commission box skips every check, including the FX rate.
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            return 0;
        }

        // The account is looked up again in the map by its ref node; an account missing from the
        // map fails with bit 8.
        int security = getSecurityTypeId();
        ABCommissionInfo abInfo = getCommissionInfo(abcInfo.getRefNode());

        if (abInfo != null) {
            ABAbstractCommissionData commissionData = null;
            // Security type ids: 2 and 4 use option commissions, 1 uses futures commissions
            if (security == 2 || security == 4) {
                commissionData = abInfo.getOptionsCommissions();
            } else if (security == 1) {
                commissionData = abInfo.getFuturesCommissions();
            } else {
                commissionData = abInfo.getStockCommissions();
            }
            if (commissionData != null) {
                // Each minimum is checked only for the type that is both selected and used by the
                // account. Double.compare is used, so a value equal to the minimum passes.
                if (commissionData.getUseCents() && centsRadio.isSelected()) {
                    double dCentsValue = centsField.getDouble();
                    dCentsMin = commissionData.getCentsMin();
                    if (Double.compare(dCentsValue, dCentsMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.CENTS_FEE_WARNING, Double.toString(dCentsMin));
                        errorMask = errorMask | 1;
                    }
                }

                if (commissionData.getUseFlatFee() && flatRateRadio.isSelected()) {
                    double dFlatFeeValue = flatRateField.getDouble();
                    dFlatFeeMin = commissionData.getFlatFeeMin();
                    if (Double.compare(dFlatFeeValue, dFlatFeeMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.FLAT_FEE_WARNING, Double.toString(dFlatFeeMin));
                        errorMask = errorMask | 2;
                    }
                }

                if (commissionData.getUseBasisPoints() && basisPointsRadio.isSelected()) {
                    double dBasisPointsValue = basisPointsField.getDouble();
                    dBasisPointsMin = commissionData.getBasisPointsMin();
                    if (Double.compare(dBasisPointsValue, dBasisPointsMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.BASIS_POINTS_WARNING, Double.toString(dBasisPointsMin));
                        errorMask = errorMask | 16;
                    }
                }

                // The other-fee minimum applies whenever a fee type is chosen and the account uses
                // a misc fee.
                String feeType = feeTypeCombo.getSelectedFeeType();
                if (commissionData.getUseMisc() && feeType != null) {
                    double dMiscValue = feeAmountField.getDouble();
                    dMiscMin = commissionData.getMiscMin();
                    if (Double.compare(dMiscValue, dMiscMin) < 0) {
                        errorString = MessageFormat.format(ABConstants.OTHER_FEE_WARNING, Double.toString(dMiscMin));
                        errorMask = errorMask | 4;
                    }
                }

                double max = commissionData.getMaximumTotal();
                double min = commissionData.getMinimumTotal();

                // For non-trading accounts, the evaluator's limits replace the commission data's
                // totals when an evaluator is found.
                if (!abInfo.getTradingAccount()) {
                    ICommissionEvaluator commissionEvaluator = abInfo.getCommissionEvaluator(getExchange(), getDestination(),
                        getSecurityType(), getNumShares(), avgPriceDefault);
                    if (commissionEvaluator != null) {
                        max = commissionEvaluator.getMaximumFee();
                        min = commissionEvaluator.getMinimumFee();
                    }
                }

                // Example: a total of 3.50 with a minimum of 5.00 becomes 5.00, in red, with a
                // tooltip. A maximum of 0 or less means there is no upper limit.
                totalCommPlusFeesField.setForeground(SystemColor.controlText);
                if (totalCommPlusFeesField.getDouble() < min) {
                    totalCommPlusFeesField.setValue(min);
                    totalCommPlusFeesField.setToolTipText("The total commission has been overridden with a default minimum amount");
                    totalCommPlusFeesField.setForeground(Color.red);
                }

                if ((max > 0.0) && (max < totalCommPlusFeesField.getDouble())) {
                    totalCommPlusFeesField.setValue(max);
                    totalCommPlusFeesField.setToolTipText("The total commission has been overridden with a default maximum amount");
                    totalCommPlusFeesField.setForeground(Color.red);
                }
            }
        } else {
            errorString = ABConstants.ACCOUNT_WARNING + " " + abcInfo.getLongName();
            errorMask = errorMask | 8;
        }

        // Check FX rate
        if (errorMask == 0) {
            // Checked only when no earlier error was found; a rate below 0.000001, including 0,
            // fails.
            double fxRate = settleFxRateField.getDouble();
            if (fxRate < 0.000001) {
                errorString = "Invalid value for Settle FxRate";
                errorMask = errorMask | 32;
            }
        }

        if (errorMask != 0) {
            JOptionPane.showMessageDialog(this, errorString, ABConstants.COMMISSION_WARNING, JOptionPane.ERROR_MESSAGE);

            // Each reset writes the minimum into its field, whose document listener then
            // recomputes the totals.
            if ((errorMask & 1) != 0) {
                centsField.setValue(dCentsMin);
            }
            if ((errorMask & 2) != 0) {
                flatRateField.setValue(dFlatFeeMin);
            }
            if ((errorMask & 4) != 0) {
                setFeeAmountField(dMiscMin);
            }
            if ((errorMask & 16) != 0) {
                basisPointsField.setValue(dBasisPointsMin);
            }
        }

        return errorMask;
    }

    /**
     * Values within 1e-9 of zero count as zero.
     */
    private static boolean isZero(double v) {
        return (v > -0.000000001 && v < 0.000000001);
    }
        
    private void computeTotals(boolean calculateOtherFeeFromRate) {
        computeTotals(calculateOtherFeeFromRate, null);
    }
    
    /**
     * Recomputes the value, the total commission plus fees and the net money for the leg, in the
     * settle currency. It tells the parent to refresh its average price first, then recalculates
     * the other fee from its rate when asked or when a different rate object is passed. Nothing
     * happens while initializing, and the totals are left as they are when no-commission is
     * allowed and checked.
     */
    private void computeTotals(boolean calculateOtherFeeFromRate, OtherFeeRate optionalUpdatedOtherFeeRates) {
        if (initializing) {
            return;
        }
        updateParentTotalAveragePrice();
        
        // Passing the panel's own otherFeeRate counts the same as passing null.
        boolean hasNewOtherFeeRates = optionalUpdatedOtherFeeRates != null && optionalUpdatedOtherFeeRates != otherFeeRate;
        if (calculateOtherFeeFromRate || hasNewOtherFeeRates) {
            computeOtherFeeFromRate(optionalUpdatedOtherFeeRates);
        }
        
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            return;
        }

        int size = 0;
        
        double legAvgPriceAmountExec = 0;
        double legAvgPriceAmountSettle = 0;
        
        double valueSettle = 0;
        double netMoneySettle = 0;

        Double commissionAmount = null;
        Double otherFeeAmount = null;
        
        Currency executeCurrency = getExecuteCurrency();
        Currency settleCurrency = getSettleCurrency();
        
        Currency commissionCurrency = settleCurrency;
        Currency otherFeeCurrency = settleCurrency;
        double fxRate = settleFxRateField.getDouble();

        size = getNumShares();
        legAvgPriceAmountExec = getLegAveragePrice();
        // The price is converted from the execute to the settle currency. The same currency or a
        // zero price leaves it unchanged; otherwise it is multiplied by the FX rate, so 20.00 at
        // 1.25 gives 25.00.
        legAvgPriceAmountSettle = convertCurrency(legAvgPriceAmountExec, executeCurrency, executeCurrency, settleCurrency, fxRate);

        // Compute the commission
        if (centsRadio.isSelected() && centsField.getText().length() > 0) {
            // A cents value is in the execute currency
            commissionCurrency = executeCurrency;
            // Cents become currency units per share: 2.5 cents on 1000 shares gives 0.025 × 1000 =
            // 25.00. An empty field leaves the commission null, so it adds nothing.
            commissionAmount = centsField.getDouble();
            commissionAmount = commissionAmount / 100.0;
            commissionAmount = commissionAmount * size;
            
        } else if (flatRateRadio.isSelected() && flatRateField.getText().length() > 0) {
            // A flat rate fee is in the currency chosen in its combo box
            commissionCurrency = flatRateCurrencyCombo.getCurrency();
            commissionAmount = flatRateField.getDouble();
            
        } else if (basisPointsRadio.isSelected() && basisPointsField.getText().length() > 0) {
            // If adding a basis point then the value will be in the execute currency.
            commissionCurrency = executeCurrency;
            // Basis points apply to the execute-currency notional: 5 bps on 1000 shares at 20.00
            // gives 5 × 0.0001 × 1000 × 20.00 = 10.00, then times 100 for options.
            commissionAmount = basisPointsField.getDouble();
            commissionAmount = commissionAmount * 0.0001 * size * legAvgPriceAmountExec;

            // The multiplier for options is 100
            SecurityType securityType = getSecurityType();
            if (securityType == SecurityType.OPTION || securityType == SecurityType.FUTURE_OPTION) {
                commissionAmount = commissionAmount * 100.0;
            }
        }
            
        int sizeContract = size;
        double legPriceAmount = legAvgPriceAmountSettle;
        SecurityType securityType = getSecurityType();
        
        // Options count 100 units per contract. Futures scale the settle price by the tick value
        // over the tick increment: a tick value of 12.50 and an increment of 0.25 give 50 per
        // price point, so a price of 100 becomes 5000 per contract. Without symbol data, or with a
        // zero tick, the plain price is used.
        if (securityType == SecurityType.OPTION || securityType == SecurityType.FUTURE_OPTION) {
            sizeContract = size * 100;
            
        } else if (securityType == SecurityType.FUTURE) {
            SymbolData sd = symbolData;
            if (sd != null) {
                double tickValue = OEUtil.getTickValue(sd);
                double tickIncrement = sd.getTickIncrement(legAvgPriceAmountSettle);
                if (!isZero(tickIncrement) && !isZero(tickValue)) {
                    legPriceAmount = (tickValue / tickIncrement) * legAvgPriceAmountSettle;
                }
            }
        }

        // Value and net money start equal; the fees are applied to net money only.
        valueSettle = sizeContract * legPriceAmount;
        netMoneySettle = sizeContract * legPriceAmount;

        String feeType = feeTypeCombo.getSelectedFeeType();
        // The other fee counts only when a fee type is chosen and the text is not empty; its
        // currency comes from the fee chooser.
        if (feeType != null && feeAmountField.getText().length() > 0) {
            otherFeeCurrency = feeCurrencyCombo.getCurrency();
            otherFeeAmount = feeAmountField.getDouble();
        }

        // Convert the commission and other fee, then add them together
        double totalCommissionAndFees = 0.0;
        // Both amounts are converted into the settle currency before they are added. An amount
        // already in the settle currency is left as it is, and an execute-currency amount is
        // multiplied by the FX rate.
        if (commissionAmount != null) {
            commissionAmount = convertCurrency(commissionAmount, commissionCurrency, executeCurrency, settleCurrency, fxRate);
        }
        if (otherFeeAmount != null) {
            otherFeeAmount = convertCurrency(otherFeeAmount, otherFeeCurrency, executeCurrency, settleCurrency, fxRate);
        }
        if (commissionAmount != null) {
            totalCommissionAndFees += commissionAmount.doubleValue();
        }
        if (otherFeeAmount != null) {
            totalCommissionAndFees += otherFeeAmount.doubleValue();
        }
        
        // Any earlier minimum or maximum override mark from checkFees is cleared here.
        totalCommPlusFeesField.setValue(totalCommissionAndFees);
        totalCommPlusFeesField.setToolTipText(null);
        totalCommPlusFeesField.setForeground(TOTALS_FGCOLOR);
        
        // Add or subtract the totals to value depending on whether the leg is Buy or Sell.

        boolean isSell = isSell(origMessage);
        // Sells receive the value less fees, and other trade types pay the value plus fees: a
        // value of 10000 with 25 in fees gives 9975 for a sell and 10025 otherwise. A missing or
        // non-trade-type field counts as not a sell.
        if (isSell) {
            netMoneySettle = netMoneySettle - totalCommissionAndFees;
        } else {
            netMoneySettle = netMoneySettle + totalCommissionAndFees;
        }

        valueField.setValue(valueSettle);
        netMoneyField.setValue(netMoneySettle);
    }

    /**
     * Transfers values from the action to the panel.
     */
    public void updatePanelFromAction(NeoAction allocationAction, Integer unallocatedQty, boolean isOriginalValue) {
        // Loads the panel from an action. initializing is set so the intermediate loads skip
        // computeTotals, and the totals are computed once at the end. Without attributes, the
        // panel falls back to the parent's default account and the field defaults.
        this.initializing = true;

        loadDefaultsFromOriginalMessage();
        
        // A null quantity keeps the current unallocated quantity.
        if (unallocatedQty != null) {
            this.unallocatedQty = unallocatedQty.intValue();
        }

        OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
        if (attributes == null) {
            setSelectedIndexToParent();
            initFieldDefaults();
        } else {
            loadFromActionAttributes(attributes, isOriginalValue);
        }
        
        updateComponentState();
        
        this.initializing = false;
    
        computeTotals(true);
    }

    /**
     * Transfers values from the panel to the action.
     */
    public void updateActionFromPanel(NeoAction allocationAction) {
        // Replaces the action's attributes with the original order's fields, then overwrites them
        // with the panel's values, so the panel wins where both set the same id. Nothing is
        // written when the action has no attributes or no account is selected.
        if (allocationAction != null) {
            ABCommissionInfo commissionInfo = getSelectedAccountCommissionInfo();

            OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
            
            OEMessage originalOrderMessage = getOriginalOrderMessage();

            // Without commission info for the selected account nothing is saved.
            if (attributes != null && commissionInfo != null) {
                attributes.clear();
                
                updateActionFromOriginalMessage(allocationAction, originalOrderMessage);
                saveToActionAttributes(attributes, originalOrderMessage, commissionInfo);
            }
        }
    }

   /**
    * Restores the panel from saved action attributes. The account is found by short name, the
    * field defaults are applied next, and each attribute present then overrides its control.
    * Missing attributes keep the defaults.
    */
   private void loadFromActionAttributes(OrderAttributes attributes, boolean isOriginalValue) {
        boolean accountFound = false;
        StringAttribute allocationAccount = (StringAttribute) attributes.get(24);

        if (allocationAccount != null) {
            int index = 0;

            // index stays 0 when no short name matches; in that case setSelectedIndexToParent
            // below still picks the default account.
            for (int i = 0; i < accountCombo.getItemCount(); i++) {

                Object item = accountCombo.getItemAt(i);

                if (item instanceof ABCommissionInfo) {
                    ABCommissionInfo info = (ABCommissionInfo) item;
                    String shortName = info.getShortName();

                    if (shortName.equals(allocationAccount.getString())) {
                        index = i;
                        accountFound = true;
                        break;
                    }
                }
            }


            // Reads the parent frame through parentPanelMulti, so this path expects a
            // multi-account parent. Once OK has been clicked, the account selection is left alone.
            AllocateTradeActionFrame mulitOrderConfirmDialog = parentPanelMulti.getParentFrame();
            boolean confirmed =  mulitOrderConfirmDialog.getOkButtonClicked();



            if (!confirmed) {
               if ( index < accountCombo.getItemCount())
               accountCombo.setSelectedIndex(index);
            }

        }
        if (!accountFound) {
            setSelectedIndexToParent();
        }

        // Defaults are applied after the account choice so they reflect that account; the
        // attribute values below then override them.
        initFieldDefaults();
        // The percent comes from attribute 65336, or from attribute 22 when that attribute holds a
        // double.
        DoubleAttribute percentAttr = (DoubleAttribute) attributes.get(65336);
        Attribute sharesAttr = (Attribute) attributes.get(22);

        if (percentAttr == null && sharesAttr instanceof DoubleAttribute) {
            percentAttr = (DoubleAttribute) sharesAttr;
        }

        if (percentAttr != null) {
            double val = percentAttr.getDouble();
            setPercentShares(val);

            if (isOriginalValue) {
                setOriginalPercentShares(val);
            }

            BooleanAttribute isLeveledAttribute = (BooleanAttribute) attributes.get(65059);

            // A leveled leg keeps its stored integer share count. Otherwise the shares are derived
            // from the percent against unallocatedQty and the parent totals are refreshed.
            if (isLeveledAttribute != null && isLeveledAttribute.getBoolean()) {
                if (sharesAttr instanceof IntegerAttribute) {
                    setNumShares(((IntegerAttribute) sharesAttr).getInteger());
                }
            }
            else {
                int size = getSharesFromPercent(val);
                setNumShares(size);

                recalculateParentTotals();
                clearUnallocatedTrades();
            }
        }

        DoubleAttribute avePrice = (DoubleAttribute) attributes.get(68);

        if (avePrice != null) {
            setAvgPriceWithPrecision(avePrice.getDouble());
        }

        IntegerAttribute accountTypeAttr = (IntegerAttribute) attributes.get(373);

        // The account type prefers attribute 373 and falls back to 87.
        if (accountTypeAttr != null) {
            String accountType = getStringFromAccountType(accountTypeAttr.getInteger());
            accountTypeCombo.setSelectedItem(accountType);
        }
        else {
            accountTypeAttr = (IntegerAttribute) attributes.get(87);

            if (accountTypeAttr != null) {
                String accountType = getStringFromAccountType(accountTypeAttr.getInteger());
                accountTypeCombo.setSelectedItem(accountType);
            }
        }

        BooleanAttribute solicitedAttr = (BooleanAttribute) attributes.get(65344);

        if (solicitedAttr != null) {
            solicitedCheckBox.setSelected(solicitedAttr.getBoolean());
        }


        BooleanAttribute discrAttr = (BooleanAttribute) attributes.get(507);

        if (discrAttr != null) {
            discretionaryCheckBox.setSelected(discrAttr.getBoolean());
        }
        StringAttribute refIDAttribute = (StringAttribute) attributes.get(104);

        if (refIDAttribute != null) {
            String refID = refIDAttribute.getString();

            if (refID != null && refID.length() > 0) {
                refIDComboBox.setSelectedItem(refID);
            }
            else {
                refIDComboBox.setSelectedItem(null);
            }
        }

        // Load commission info.
        // Commission type.
        boolean isFlatRateCurrency = false;

        // Precedence when several commission types are stored: flat fee (93), then cents (92),
        // then basis points (894, only when useBasisPoints). isFlatRateCurrency tells
        // loadCurrencyCodes to restore the flat-rate currency choice.
        DoubleAttribute flatFeeAttr = (DoubleAttribute) attributes.get(93);

        if (flatFeeAttr != null) {
            isFlatRateCurrency = true;
            flatRateField.setText(formatDoubleCents.format(flatFeeAttr.getDouble()));
            flatRateRadio.setSelected(true);
            centsRadio.setSelected(false);
            basisPointsRadio.setSelected(false);
        }
        else {
            DoubleAttribute centsPerShareAttr = (DoubleAttribute) attributes.get(92);

            if (centsPerShareAttr != null) {
                centsField.setText(formatDoubleCents.format(centsPerShareAttr.getDouble()));
                centsRadio.setSelected(true);
                flatRateRadio.setSelected(false);
                basisPointsRadio.setSelected(false);

            }
            else {
                DoubleAttribute basisPointsAttr = (DoubleAttribute) attributes.get(894);

                if (basisPointsAttr != null && useBasisPoints) {
                    basisPointsField.setText(formatDoubleCents.format(basisPointsAttr.getDouble()));
                    basisPointsRadio.setSelected(true);
                    centsRadio.setSelected(false);
                    flatRateRadio.setSelected(false);
                }
            }
        }

        DoubleAttribute otherFeeAttr = (DoubleAttribute) attributes.get(131);

        if (otherFeeAttr != null) {
            // Set the other fee amount first, then the fee type.
            setFeeAmountField(otherFeeAttr.getDouble());
            // 'Other' is the fallback type when attribute 1215 is missing.
            feeTypeCombo.setSelectedFeeType("Other");
            StringAttribute feeTypeAttr = (StringAttribute) attributes.get(1215);

            if (feeTypeAttr != null) {
                String feeType = feeTypeAttr.getString();
                feeTypeCombo.setSelectedFeeType(feeType);
            }
        }

        IntegerAttribute rateTypeAttr = (IntegerAttribute) attributes.get(1779);
        int rateType = -1;

        if (rateTypeAttr != null) {
            rateType = rateTypeAttr.getInteger();
        }

        if (rateTypeAttr != null && rateType != -1) {
            DoubleAttribute attr = (DoubleAttribute) attributes.get(1780);

            // A missing or NaN rate becomes 0.
            double rate = Double.NaN;
            if (attr != null) {
                rate = attr.getDouble();
            }
            if (Double.isNaN(rate)) {
                rate = 0;
            }

            // Rate types: 3 = percent, 1 = cents per share, 2 = basis points.
            if (rateType == 3) {
                otherFeeRate.setRateTypePercent();
                otherFeeRate.setRatePercentValue(rate);
            }
            else if (rateType == 1) {
                otherFeeRate.setRateTypeCPS();
                otherFeeRate.setRateCPSValue(rate);
            }
            else if (rateType == 2) {
                otherFeeRate.setRateTypeBPS();
                otherFeeRate.setRateBPSValue(rate);
            }
            else {
                otherFeeRate.setRateTypeFlatOrNone();
            }

        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;
        String commissionCurrencyCode = null;
        String otherFeesCurrencyCode = null;

        StringAttribute currencyAttr = (StringAttribute) attributes.get(1213);

        if (currencyAttr != null) {
            executeCurrencyCode = currencyAttr.getString();
        }

        currencyAttr = (StringAttribute) attributes.get(1216);

        if (currencyAttr != null) {
            settleCurrencyCode = currencyAttr.getString();
        };
        currencyAttr = (StringAttribute) attributes.get(1212);

        if (currencyAttr != null) {
            commissionCurrencyCode = currencyAttr.getString();
        };
        currencyAttr = (StringAttribute) attributes.get(1214);

        if (currencyAttr != null) {
            otherFeesCurrencyCode = currencyAttr.getString();
        };
        // The four currency codes are applied together, so the settle default and both chooser
        // combos are resolved against each other.
        loadCurrencyCodes(executeCurrencyCode, settleCurrencyCode, commissionCurrencyCode, otherFeesCurrencyCode, isFlatRateCurrency);

        DoubleAttribute fxRateAttr = (DoubleAttribute) attributes.get(1217);

        if (fxRateAttr != null) {
            double fxRate = fxRateAttr.getDouble();
            settleFxRateField.setValue(fxRate);
        }

        StringAttribute trailingAttr = (StringAttribute) attributes.get(383);

        if (trailingAttr != null) {
            trailingField.setText(trailingAttr.getString());
        }

        StringAttribute description = (StringAttribute) attributes.get(508);

        if (description != null) {
            // Kept so a later commission-rule default does not replace the restored description.
            descriptionFromAttributes = description.getString();
            descriptionFieldCombo.setSelectedItem(descriptionFromAttributes);
        }

        StringAttribute notesAttr = (StringAttribute) attributes.get(1232);

        if (notesAttr != null) {
            allocNotesField.setText(notesAttr.getString());
        }
    }



    /**
     * Null becomes an empty string, and values are trimmed before they are stored.
     */
    private void putStringAttribute(OrderAttributes attributes, int key, String value) {
        String strval = (value == null ? "" : value.trim());
        attributes.put(new StringAttribute(key, strval));
    }


    /**
     * Writes the leg into action attributes: order identifiers from the original message, the
     * settle date, the account identity, shares and prices, the account type and flags, currencies
     * and FX rate, the total commission after the account's limits, the commission type and rate,
     * the other fee with its rate, and the free-text fields. Empty trailing, description and notes
     * texts are left out.
     */
    private void saveToActionAttributes(OrderAttributes attributes, OEMessage originalOrderMessage,
                                        ABCommissionInfo commissionInfo) {
        final OEField field = originalOrderMessage.findField(42);

        if (field != null) {
            putStringAttribute(attributes, 42, field.getDataAsString());
        }

        
        OEField allocParentId = originalOrderMessage.findField(9);

        if (allocParentId != null) {
           putStringAttribute(attributes, 9, allocParentId.getDataAsString());
        }

        final Attribute bunchIDAttribute = getBunchID(originalOrderMessage);

        if (bunchIDAttribute != null) {
            attributes.put(bunchIDAttribute.getID(), bunchIDAttribute);
        }

        final GregorianCalendar settleDate = getSettleDate();

        if (settleDate != null) {
            final OEFieldDateTime dateTimeField = new OEFieldDateTime(1221, settleDate.getTimeInMillis());
            attributes.put(new RawAttribute(dateTimeField.getID(), dateTimeField.getData()));
        }

        putStringAttribute(attributes, 557, commissionInfo.getPrimaryCompany());
        putStringAttribute(attributes, 561, commissionInfo.getSecondaryCompanyName());
        putStringAttribute(attributes, 550, commissionInfo.getSecondaryCompanyNumber());
        putStringAttribute(attributes, 285, commissionInfo.getRefNode());
        // The from-account is stored in attribute 60 as an integer.
        attributes.put(new IntegerAttribute(60, getFromAccount()));

        final String longName = commissionInfo.getLongName();
        putStringAttribute(attributes, 24, longName);
        putStringAttribute(attributes, 65345, longName);

        final String shortName = commissionInfo.getShortName();
        putStringAttribute(attributes, 65346, shortName);
        putStringAttribute(attributes, 145, shortName);

        // Shares use the cached count; 1222 keeps the original bunch price beside the leg price in
        // 68.
        attributes.put(new IntegerAttribute(22, getNumShares()));
        attributes.put(new DoubleAttribute(68, getLegAveragePrice()));
        attributes.put(new DoubleAttribute(1222, getOriginalAveragePrice(originalOrderMessage)));

        final int accountType = getAccountTypeFromString((String) accountTypeCombo.getSelectedItem());
        attributes.put(new IntegerAttribute(87, accountType));

        // Solicited is written as the value 8 in attribute 127 only when checked; nothing is
        // written otherwise.
        if (solicitedCheckBox.isSelected()) {
            attributes.put(new IntegerAttribute(127, 8));
        }

        attributes.put(new BooleanAttribute(507, discretionaryCheckBox.isSelected()));

        String refID = (String) refIDComboBox.getSelectedItem();

        if (refID != null) {
            refID = refID.trim();

            if (refID.length() > 0) {
                putStringAttribute(attributes, 104, refID);
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;
        Currency executeCurrency = executeCurrencyCombo.getSelectedCurrency();

        if (executeCurrency != null) {
            executeCurrencyCode = executeCurrency.getName();
        }

        Currency settleCurrency = settleCurrencyCombo.getSelectedCurrency();

        if (settleCurrency != null) {
            settleCurrencyCode = settleCurrency.getName();
        }

        // If settle currency not chosen, default to execution.
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        putStringAttribute(attributes, 1213, executeCurrencyCode);
        putStringAttribute(attributes, 1216, settleCurrencyCode);

        double fxRate = settleFxRateField.getDouble();
        attributes.put(new DoubleAttribute(1217, fxRate));

        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            attributes.put(new BooleanAttribute(1007, true));
        }

        // The stored commission is the displayed settle-currency total, clipped by the evaluator's
        // min and max limits.
        double commissionValue = totalCommPlusFeesField.getDouble();

        // Apply any min and max limits for the account, if present.
        ICommissionEvaluator commissionEvaluator = getCommissionEvaluator(commissionInfo, originalOrderMessage);

        if (commissionEvaluator != null) {
            commissionValue = commissionEvaluator.applyMinMaxLimits(commissionValue);
        }

        attributes.put(new DoubleAttribute(86, commissionValue));

        double execCommPlusFees = commissionValue;

        // Also stores the total in the execute currency: 125 in settle at a rate of 1.25 is 100,
        // rounded to 8 decimals. With equal currencies, a rate at or below 1e-8, or a zero total,
        // the settle total is reused.
        if (Util.notEqual(executeCurrencyCode, settleCurrencyCode) && fxRate > 1e-08 && commissionValue != 0) {
            // Do not change commissionValue; this is the settle value.
            execCommPlusFees = commissionValue / fxRate;
            execCommPlusFees = Util.strictRound(execCommPlusFees, 8);
        }

        attributes.put(new DoubleAttribute(1236, execCommPlusFees));

        // The commission type id is also the attribute id for its rate, so one of 92, 93 or 894
        // receives the rate. Cents is the fallback when no other radio is selected. A flat rate
        // may be in either currency; cents and basis points are always in the execute currency.
        int commissionType = 0;
        double commissionRate = 0;
        String commissionCurrency = null;

        if (basisPointsRadio.isSelected()) {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        else if (flatRateRadio.isSelected()) {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();

            if (flatRateCurrencyCombo.isSelectedSettleCurrency()) {
                commissionCurrency = settleCurrencyCode;
            }
            else {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        attributes.put(new IntegerAttribute(69, commissionType));
        attributes.put(new DoubleAttribute(commissionType, commissionRate));
        attributes.put(new StringAttribute(1212, commissionCurrency));

        // Other fee stuff.
        String miscFeeType = feeTypeCombo.getSelectedFeeType();

        // Fee attributes are written only when a fee type is chosen. A percent rate keeps the
        // chooser's currency, BPS and CPS rates force the execute currency, and with no rate type
        // the type and rate are both 0.
        if (miscFeeType != null) {
            double miscFeeAmount = feeAmountField.getDouble();
            putStringAttribute(attributes, 1215, miscFeeType);
            attributes.put(new DoubleAttribute(131, miscFeeAmount));

            int otherRateType = -1;
            double otherRate = 0;
            String otherCurrency = null;

            if (feeCurrencyCombo.isSelectedSettleCurrency()) {
                otherCurrency = settleCurrencyCode;
            }
            else {
                otherCurrency = executeCurrencyCode;
            }

            if (otherFeeRate.isRateTypePercent()) {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS()) {
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS()) {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else {
                otherRateType = 0;
                otherRate = 0;
            }

            putStringAttribute(attributes, 1214, otherCurrency);
            attributes.put(new IntegerAttribute(1779, otherRateType));
            attributes.put(new DoubleAttribute(1780, otherRate));
        }

        // Unstructured trailing data.
        String trailing = trailingField.getText();

        if (trailing != null && trailing.length() > 0) {
            attributes.put(new StringAttribute(383, trailing));
         } 


         String descString = (String) descriptionFieldCombo.getSelectedItem();

         if (descString != null && descString.length() > 0) {
            attributes.put(new StringAttribute(508, descString));
         }
         String notes = allocNotesField.getText();

        if (notes != null && notes.length() > 0) {

            attributes.put(new StringAttribute(1232, notes));
         }

         // Writes PayRep to attributes.
         if (payRepEnabled) {
            // A blank pay rep entry is still a non-null selection and is written as its text; the
            // stored edit-leg value is used only when the combo has no items at all.
            try 
            { 
               Object selection = payRepCombo.getSelectedItem();

               if (selection != null)
               {
                  attributes.put(new StringAttribute(1293, payRepCombo.getSelectedItem().toString()));
               }
               else if (payRepCombo.getItemCount() == 0 && editLegPayRepSelection != null)
               {
                  attributes.put(new StringAttribute(1293, editLegPayRepSelection));
               }

            }
            catch (Exception e) 
            { 
               e.printStackTrace(); 
            } 
         }

      }

    /**
     * Writes the edited panel values back into an existing action without clearing it. Attributes
     * whose presence depends on the current choices are removed first and re-added only when they
     * apply, so old values do not linger. Returns an error message when no execute currency is
     * selected; null means success.
     */
    public String updateActionFromChanges(AllocationAction allocationAction) {
        OrderAttributes attributes = (OrderAttributes)allocationAction.getAttributes();
        ABCommissionInfo accountAndCommissionInfo = getSelectedAccountCommissionInfo();
        // Expects an account selection; the short name is read from it directly.
        String shortName = accountAndCommissionInfo.getShortName();
        attributes.put(new StringAttribute(24, shortName));

        GregorianCalendar settleDate = getSettleDate();
        if (settleDate != null) {
            OEFieldDateTime dateTimeField = new OEFieldDateTime(1221,
                                                                settleDate.getTimeInMillis());
            attributes.put(new RawAttribute(dateTimeField.getID(), dateTimeField.getData()));
        }
        attributes.put(new DoubleAttribute(65336,
                                           getPercentShares()));
        attributes.put(new IntegerAttribute(22, getNumShares()));
        attributes.put(new DoubleAttribute(68, getLegAveragePrice()));

        // always keep the original average price
        attributes.put(new DoubleAttribute(1222,
                                           getOriginalAveragePrice(null)));

        int accountType = getAccountTypeFromString((String)accountTypeCombo.getSelectedItem());
        attributes.put(new IntegerAttribute(373, accountType));

        attributes.put(new BooleanAttribute(65344,
                                            solicitedCheckBox.isSelected()));

        attributes.put(new BooleanAttribute(507,
                                            discretionaryCheckBox.isSelected()));

        String refID = (String)refIDComboBox.getSelectedItem();
        if (refID != null) {
            refID = refID.trim();
            if (refID.length() > 0) {
                attributes.put(new StringAttribute(104, refID));
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;

        Currency executeCurrency = executeCurrencyCombo.getSelectedCurrency();
        if (executeCurrency != null) {
            executeCurrencyCode = executeCurrency.getName();
        }
        Currency settleCurrency = settleCurrencyCombo.getSelectedCurrency();
        if (settleCurrency != null) {
            settleCurrencyCode = settleCurrency.getName();
        }

        // If no settle currency use the execute currency
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        // Returns before the currency, FX and commission attributes are written; the attributes
        // already set above stay changed.
        if (executeCurrencyCode == null) {
            return "Error: No execute currency code.";
        }

        attributes.put(new StringAttribute(1213, executeCurrencyCode));

        attributes.put(new StringAttribute(1216, settleCurrencyCode));

        double fxRate = settleFxRateField.getDouble();
        attributes.put(new DoubleAttribute(1217, fxRate));

        // 1007 is dropped and put back only when no-commission is allowed and checked.
        attributes.remove(1007);

        attributes.remove(92);
        attributes.remove(93);
        attributes.remove(894);
        attributes.remove(1212);

        // mark no commission when it is allowed and selected
        if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
            attributes.put(new BooleanAttribute(1007, true));
        }

        int commissionType = 0;
        double commissionRate = 0.0;
        String commissionCurrency = null;
        if (basisPointsRadio.isSelected()) {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        // amount = flat rate
        else if (flatRateRadio.isSelected()) {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();
            // flat rate currency is per the user interface's dropdown
            if (flatRateCurrencyCombo.isSelectedSettleCurrency()) {
                commissionCurrency = settleCurrencyCode;
            }
            else {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else if (centsRadio.isSelected()) {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        attributes.put(new DoubleAttribute(commissionType, commissionRate));

        attributes.put(new StringAttribute(1212, commissionCurrency));


        // remove these attributes; they are re-added if a fee type is selected
        attributes.remove(1215);
        attributes.remove(131);
        attributes.remove(1214);
        attributes.remove(1779);
        attributes.remove(1780);

        // misc. fees
        String miscFeeType = feeTypeCombo.getSelectedFeeType();
        if (miscFeeType != null) {
            double miscFeeAmount = feeAmountField.getDouble();
            putStringAttribute(attributes, 1215, miscFeeType);
            attributes.put(new DoubleAttribute(131, miscFeeAmount));

            // other fee rate attributes
            int otherRateType = 0;
            double otherRate = 0.0;
            String otherCurrency = null;

            // fee currency is the settle or execute currency, per the dropdown
            if (feeCurrencyCombo.isSelectedSettleCurrency()) {
                otherCurrency = settleCurrencyCode;
            }
            else {
                otherCurrency = executeCurrencyCode;
            }

            if (otherFeeRate.isRateTypePercent()) {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS()) {
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                // BPS/CPS currency is the execute currency
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS()) {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                // BPS/CPS currency is the execute currency
                otherCurrency = executeCurrencyCode;
            }
            else {
                otherRateType = 0;
                otherRate = 0.0;
            }

            putStringAttribute(attributes, 1214, otherCurrency);
            attributes.put(new IntegerAttribute(1779, otherRateType));
            attributes.put(new DoubleAttribute(1780, otherRate));

        }

        // settle trailing...
        attributes.remove(383);
        String trailing = trailingField.getText();
        if (trailing != null && trailing.length() > 0) {
            attributes.put(new StringAttribute(383, trailing));
        }

        // settle description...
        attributes.remove(508);
        String descString = (String)descriptionFieldCombo.getSelectedItem();
        if (descString != null && descString.length() > 0) {
            attributes.put(new StringAttribute(508, descString));
        }

        // settle allocation notes
        attributes.remove(1232);
        String notes = allocNotesField.getText();
        if (notes != null && notes.length() > 0) {
            attributes.put(new StringAttribute(1232, notes));
        }

        return null;
    }


    /**
     * Seeds the currencies and the ref ID from the original message. Field 348 sets execute and
     * settle to the same code with both choosers on settle. Field 104 selects the ref ID with the
     * caret at the start, or clears it when empty. Absent fields leave the controls untouched.
     */
    private void loadDefaultsFromOriginalMessage() {
        if (origMessage != null) {
            OEField oeField;

            oeField = origMessage.findField(348);
            if (oeField != null) {
                String currencyCode = oeField.getDataAsString();
                executeCurrencyCombo.setSelectedCurrency(currencyCode);
                executeCurrencyField.setText(currencyCode);
                settleCurrencyCombo.setSelectedCurrency(currencyCode);
                flatRateCurrencyCombo.selectSettleCurrency();
                feeCurrencyCombo.selectSettleCurrency();
            }

            oeField = origMessage.findField(104);
            if (oeField != null) {
                String refID = oeField.getDataAsString();
                if (refID != null && refID.length() > 0) {
                    refIDComboBox.setSelectedItem(refID);
                    JTextField tfield = NSwingUtils.getComboBoxEditorTextField(refIDComboBox);
                    if (tfield != null) {
                        tfield.setCaretPosition(0);
                    }
                }
                else {
                    // clear the selection when the ref ID is empty
                    refIDComboBox.setSelectedItem(null);
                }
            }

        }

    }

    /**
     * Restores a saved leg message into the controls; with no message, only the defaults are
     * applied. The account is matched by display name first, because initFieldDefaults then loads
     * defaults for that account, and the message's own values are applied over them field by
     * field. The other fee is recomputed from its rate at the end.
     */
    private void loadFromLegMessage(OEMessage legMessage) {
        if (legMessage == null) {
            initFieldDefaults();
            return;
        }

        OEField oeField = legMessage.findField(145);
        if (oeField != null) {
            // in order to select account, need to do a full search:
            String acctName = oeField.getDataAsString();
            for (int i = 0; i < accountCombo.getItemCount(); i++) {
                Object obj = accountCombo.getItemAt(i);
                if (obj instanceof ABCommissionInfo) {
                    ABCommissionInfo abComInfo = (ABCommissionInfo)obj;
                    if (abComInfo.getDisplayName().equals(acctName)) {
                        // keep the editor colours across the selection change
                        Color background = accountCombo.getEditor().getEditorComponent().getBackground();
                        Color foreground = accountCombo.getEditor().getEditorComponent().getForeground();
                        accountCombo.setSelectedIndex(i);
                        accountCombo.getEditor().getEditorComponent().setBackground(background);
                        accountCombo.getEditor().getEditorComponent().setForeground(foreground);
                        break;
                    }
                }
            }
        }

        // Defaults for the account just selected; everything below overrides them.
        initFieldDefaults();

        // pay rep attributes
        if (payRepEnabled) {
            oeField = legMessage.findField(1293);
            if (oeField != null) {
                loadSelectedPayRep(oeField.getDataAsString());
            }
        }

        // must be done after defaults to override the defaulted avg price
        oeField = legMessage.findField(68);
        if (oeField != null) {
            setAvgPriceWithPrecision(oeField.getDataAsDouble());
        }

        // The flags change only when the message has the field.
        oeField = legMessage.findField(65344);
        if (oeField != null) {
            if (((OEFieldBoolean)oeField).getBoolean()) {
                solicitedCheckBox.setSelected(true);
            }
            else {
                solicitedCheckBox.setSelected(false);
            }
        }

        oeField = legMessage.findField(507);
        if (oeField != null) {
            if (((OEFieldBoolean)oeField).getBoolean()) {
                discretionaryCheckBox.setSelected(true);
            }
            else {
                discretionaryCheckBox.setSelected(false);
            }
        }

        oeField = legMessage.findField(104);
        if (oeField != null) {
            String refID = oeField.getDataAsString();
            if (refID != null && refID.length() > 0) {
                // do setSelectedItem first, then setCaretPosition
                refIDComboBox.setSelectedItem(refID);
                JTextField tfield = NSwingUtils.getComboBoxEditorTextField(refIDComboBox);
                if (tfield != null) {
                    tfield.setCaretPosition(0);
                }
            }
            else {
                // clear the selection when the ref ID is empty
                refIDComboBox.setSelectedItem(null);
            }
        }

        // The commission type comes from field 69 and defaults to cents (92). A basis-point leg is
        // ignored when basis points are not used for this security type, so the default commission
        // stays.
        boolean isFlatRateCurrency = false;
        // defaults to cents
        int commType = 92;
        oeField = legMessage.findField(69);
        if (oeField != null) {
            commType = oeField.getDataAsInt();
        }

        if (commType == 894) {
            if (useBasisPoints) {
                basisPointsRadio.setSelected(true);
                oeField = legMessage.findField(894);
                if (oeField != null) {
                    basisPointsField.setValue(oeField.getDataAsDouble());
                }
            }
        }
        else {
            if (commType == 93) {
                // flat rate
                isFlatRateCurrency = true;
                flatRateRadio.setSelected(true);

                oeField = legMessage.findField(93);
                if (oeField != null) {
                    flatRateField.setValue(oeField.getDataAsDouble());
                }
            }
            else {
                centsRadio.setSelected(true);

                oeField = legMessage.findField(92);
                if (oeField != null) {
                    centsField.setValue(oeField.getDataAsDouble());
                }
            }
        }

        // other fees
        OEFieldLong rateTypeAttr = legMessage.getLong(1779);
        int rateType = -1;
        if (rateTypeAttr != null) {
            rateType = rateTypeAttr.getInteger();
        }
        // Fee type: field 1215 when present; otherwise 'Other' when an amount exists, or '(none)'
        // when only a rate type is stored. With '(none)' and no amount, the amount is set to 0.
        boolean feeTypeSetNone = false;
        oeField = legMessage.findField(1215);
        if (oeField != null) {
            String feeType = oeField.getDataAsString();
            feeTypeCombo.setSelectedFeeType(feeType);
        }
        else {
            // If there is an amount attribute
            // but no fee type, then set fee type to (Other)
            oeField = legMessage.findField(131);
            if (oeField != null) {
                feeTypeCombo.setSelectedFeeType("Other");
            }
            else if (rateTypeAttr != null && rateType != -1) {
                // a fee rate without a fee amount selects (none)
                feeTypeCombo.setSelectedFeeType("(none)");
                feeTypeSetNone = true;
            }
        }
        oeField = legMessage.findField(131);
        if (oeField != null) {
            double otherFee = oeField.getDataAsDouble();
            setFeeAmountQuietly(otherFee);
        }
        else if (feeTypeSetNone) {
            setFeeAmountQuietly(0.0);
        }

        // A stored rate type clears the amount and resets the rate before setting the type and
        // value, so computeOtherFeeFromRate at the end derives the amount from the rate. Rate type
        // 0 leaves the reset rate as none.
        if (rateTypeAttr != null && rateType != -1) {
            OEFieldDouble attr = legMessage.getDouble(1780);
            double rate = Double.NaN;
            if (attr != null) {
                rate = attr.getDouble();
            }
            if (Double.isNaN(rate)) {
                rate = 0.0;
            }

            otherFeeRate.resetDefaultRates();

            if (rateType == 3) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypePercent();
                otherFeeRate.setRatePercentValue(rate);
            }
            else if (rateType == 1) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypeCPS();
                otherFeeRate.setRateCPSValue(rate);
            }
            else if (rateType == 2) {
                setFeeAmountQuietly(0.0);
                otherFeeRate.setRateTypeBPS();
                otherFeeRate.setRateBPSValue(rate);
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;
        String commissionCurrencyCode = null;
        String otherFeesCurrencyCode = null;

        oeField = legMessage.findField(1213);
        if (oeField != null) {
            executeCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1216);
        if (oeField != null) {
            settleCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1212);
        if (oeField != null) {
            commissionCurrencyCode = oeField.getDataAsString();
        }

        oeField = legMessage.findField(1214);
        if (oeField != null) {
            otherFeesCurrencyCode = oeField.getDataAsString();
        }

        loadCurrencyCodes(executeCurrencyCode, settleCurrencyCode, commissionCurrencyCode, otherFeesCurrencyCode,
                          isFlatRateCurrency);

        // settle fx rate
        oeField = legMessage.findField(1217);
        if (oeField != null) {
            double fxRate = oeField.getDataAsDouble();
            settleFxRateField.setValue(fxRate);
        }

        // settle trailing
        oeField = legMessage.findField(383);
        if (oeField != null) {
            String strTrailing = oeField.getDataAsString();
            trailingField.setText(strTrailing);
        }

        // settle description
        oeField = legMessage.findField(508);
        if (oeField != null) {
            String strDesc = oeField.getDataAsString();
            Color background = descriptionFieldCombo.getBackground();
            Color foreground = descriptionFieldCombo.getForeground();
            descriptionFieldCombo.setSelectedItem(strDesc);
            // keep the colours across the selection change
            descriptionFieldCombo.setBackground(background);
            descriptionFieldCombo.setForeground(foreground);
        }

        // allocation notes
        oeField = legMessage.findField(1232);
        if (oeField != null) {
            String strallocNotes = oeField.getDataAsString();
            allocNotesField.setText(strallocNotes);
        }

        // Runs with inCalculateOtherFees set inside, so writing the computed amount does not start
        // another recalculation.
        computeOtherFeeFromRate(null);
    }

    /**
     * Applies the execute, settle, commission and other-fee currency codes. A missing execute code
     * comes from field 348 of the original message, a missing settle code from the execute code,
     * and missing commission or fee codes from the settle code. The codes are then replaced by the
     * names the combos actually selected.
     */
    private void loadCurrencyCodes(String executeCurrencyCode, String settleCurrencyCode,
            String commissionCurrencyCode, String otherFeesCurrencyCode, boolean isFlatRateCommission) {
        if (executeCurrencyCode == null && origMessage != null) {
            OEField oeField = origMessage.findField(348);
            if (oeField != null) {
                executeCurrencyCode = oeField.getDataAsString();
            }
        }

        executeCurrencyCombo.setSelectedCurrency(executeCurrencyCode);
        executeCurrencyField.setText(executeCurrencyCode);

        Currency executeCurrency = getExecuteCurrency();
        if (executeCurrency != null) {
            // use the name of the selected execute currency
            executeCurrencyCode = executeCurrency.getName();
        }

        // default to execute currency if no code for settle currency
        if (settleCurrencyCode == null) {
            settleCurrencyCode = executeCurrencyCode;
        }

        settleCurrencyCombo.setSelectedCurrency(settleCurrencyCode);

        Currency settleCurrency = getSettleCurrency();
        if (settleCurrency != null) {
            // use the name of the selected settle currency
            settleCurrencyCode = settleCurrency.getName();
        }

        // For a flat rate, the chooser points at execute only when the commission code equals the
        // execute code and not the settle code, ignoring case. Any other code, including one that
        // matches neither, keeps settle.
        if (isFlatRateCommission) {
            boolean isSettle = true;
            if (commissionCurrencyCode == null) {
                commissionCurrencyCode = settleCurrencyCode;
            }
            if (commissionCurrencyCode != null) {
                if (commissionCurrencyCode.equalsIgnoreCase(settleCurrencyCode)) {
                    isSettle = true;
                }
                else if (commissionCurrencyCode.equalsIgnoreCase(executeCurrencyCode)) {
                    isSettle = false;
                }
            }
            if (isSettle) {
                flatRateCurrencyCombo.selectSettleCurrency();
            }
            else {
                flatRateCurrencyCombo.selectExecuteCurrency();
            }
        }

        // The fee chooser follows the same rule for the other-fee currency, and it is set even
        // without a flat rate.
        boolean isSettle = true;
        if (otherFeesCurrencyCode == null) {
            otherFeesCurrencyCode = settleCurrencyCode;
        }
        if (otherFeesCurrencyCode != null) {
            if (otherFeesCurrencyCode.equalsIgnoreCase(settleCurrencyCode)) {
                isSettle = true;
            }
            else if (otherFeesCurrencyCode.equalsIgnoreCase(executeCurrencyCode)) {
                isSettle = false;
            }
        }
        if (isSettle) {
            feeCurrencyCombo.selectSettleCurrency();
        }
        else {
            feeCurrencyCombo.selectExecuteCurrency();
        }
    }

    /**
     * Fills the allocation message from this leg's controls
     *
     * @param abInfo          The commission info of the account being allocated to
     * @param allocMessage    The allocation message to fill
     * @param originalMessage The original bunch/trade for this leg
     * @param fromAccount     The account that is being allocated away from
     * @param legNumber       The sequential (1-based) number of this leg within the trade
     * @param numberOfLegs    The number of legs within the trade
     * @param allocationMethod method of allocation utilized
     * @return the filled allocation message
     */
    private OEMessage saveToAllocationMessage(ABCommissionInfo abInfo, OEMessage allocMessage, OEMessage originalMessage, int fromAccount, int legNumber, int numberOfLegs, int allocationMethod)
    {
        // Copies identifiers from the original: the bunch field 247, or 85 when 247 is absent,
        // then field 26, and field 19 as display text. The field 19 value must be present.
        OEField bunchField = originalMessage.findField(247);
        if (bunchField == null)
        {
            bunchField = originalMessage.findField(85);
        }
        allocMessage.replaceField(bunchField);
        allocMessage.replaceField(originalMessage.findField(26));

        OEField symbolField = originalMessage.findField(19);
        allocMessage.replaceField(new OEFieldString(19, symbolField.getDisplayString()));

        // Adds this client's ID number and connection id, then the original's fields 42 and 9.
        allocMessage.replaceField(OESettingsData.getIDNum());
        allocMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        allocMessage.replaceField(originalMessage.findField(42));
        allocMessage.replaceField(originalMessage.findField(9));

        GregorianCalendar dc = getSettleDate();
        if (dc != null)
        {
            OEFieldDateTime dateTimeField = new OEFieldDateTime(1221, dc.getTimeInMillis());
            allocMessage.replaceField(dateTimeField);
        }
        allocMessage.replaceField(new OEFieldLong(60, fromAccount));

        allocMessage.replaceField(new OEFieldString(24, abInfo.getLongName()));
        allocMessage.replaceField(new OEFieldString(65345, abInfo.getLongName()));
        allocMessage.replaceField(new OEFieldString(65346, abInfo.getDisplayName()));
        allocMessage.replaceField(new OEFieldString(145, abInfo.getDisplayName()));
        allocMessage.replaceField(new OEFieldString(557, abInfo.getPrimaryCompany()));
        allocMessage.replaceField(new OEFieldString(561, abInfo.getSecondaryCompanyName()));
        allocMessage.replaceField(new OEFieldString(550, abInfo.getSecondaryCompanyNumber()));
        allocMessage.replaceField(new OEFieldString(285, abInfo.getRefNode()));
        allocMessage.replaceField(new OEFieldLong(678, numberOfLegs));
        allocMessage.replaceField(new OEFieldLong(682, legNumber));

        // Shares and prices come from the cached count, the effective leg price and the original
        // bunch price.
        int qtyShares = getNumShares();
        allocMessage.replaceField(new OEFieldLong(22, qtyShares));
        allocMessage.replaceField(new OEFieldPrice(68, getLegAveragePrice()));
        allocMessage.replaceField(new OEFieldPrice(1222, getOriginalAveragePrice(originalMessage)));

        // The account type label maps back to its code; an unset label gives cash.
        int accountType = getAccountTypeFromString((String) accountTypeCombo.getSelectedItem());
        allocMessage.replaceField(new OEFieldAccountType(accountType));

        if (solicitedCheckBox.isSelected())
        {
            allocMessage.replaceField(new OEFieldLong(127, 8));
        }

        allocMessage.replaceField(new OEFieldBoolean(507, discretionaryCheckBox.isSelected()));

        if (!allocMethodSupported)
            allocationMethod = 1; //default to leg allocation bc user can't specify
        allocMessage.replaceField(new OEFieldLong(1233, allocationMethod));
        String refID = (String) refIDComboBox.getSelectedItem();
        if (refID != null)
        {
            refID = refID.trim();
            if (refID.length() > 0)
            {
                allocMessage.replaceField(new OEFieldString(104, refID));
            }
        }

        String executeCurrencyCode = null;
        String settleCurrencyCode = null;

        Currency executeCurrency = executeCurrencyCombo.getSelectedCurrency();
        if (executeCurrency != null)
        {
            executeCurrencyCode = executeCurrency.getName();
        }
        Currency settleCurrency = settleCurrencyCombo.getSelectedCurrency();
        if (settleCurrency != null)
        {
            settleCurrencyCode = settleCurrency.getName();
        }
        if (settleCurrencyCode == null)
        {
            settleCurrencyCode = executeCurrencyCode;
        }
        
        allocMessage.replaceField(new OEFieldString(1213, executeCurrencyCode));
        allocMessage.replaceField(new OEFieldString(1216, settleCurrencyCode));

        double fxRate = settleFxRateField.getDouble();
        allocMessage.replaceField(new OEFieldDouble(1217, fxRate));

        // The displayed settle total is used as it is; unlike saveToActionAttributes, no evaluator
        // limits are applied here.
        double commPlusFees = totalCommPlusFeesField.getDouble();
        if (qtyShares <= 0) // no quantity means no charges
        {
            commPlusFees = 0;
        }
        
        // If the operator checked the No Commission check box, set the field.
        if (allowNoCommission() && noCommissionCheckbox.isSelected())
        {
            allocMessage.replaceField(new OEFieldBoolean(1007, true));
        }

        // Field 86 carries the settle-currency total; 1236 below carries its execute-currency
        // equivalent.
        allocMessage.replaceField(new OEFieldDouble(86, commPlusFees));

        double execCommPlusFees = commPlusFees;

        // if the settle currency is different from the execute currency and...
        // 1. the fxRate is greater than 0
        // 2. the commission + fees is not 0
        // so that we don't divide by 0, adjust the execCommPlusFees.
        if (Util.notEqual(executeCurrencyCode, settleCurrencyCode) &&
                fxRate > .00000001 &&
                commPlusFees != 0)
        {
            execCommPlusFees = commPlusFees / fxRate;
            execCommPlusFees = Util.strictRound(execCommPlusFees, 8);
        }
        allocMessage.replaceField(new OEFieldDouble(1236, execCommPlusFees));

        // Clear any earlier commission currency before it is set below.
        allocMessage.deleteField(1212);

        // figure out which commission type is selected, and set the appropriate data on the message.
        // NOTE: that cents will be the default commission type.
        int commissionType = 0;
        double commissionRate = 0;
        String commissionCurrency = null;
        if (basisPointsRadio.isSelected())
        {
            commissionType = 894;
            commissionRate = basisPointsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }
        else if (flatRateRadio.isSelected())
        {
            commissionType = 93;
            commissionRate = flatRateField.getDouble();
            if (flatRateCurrencyCombo.isSelectedSettleCurrency())
            {
                commissionCurrency = settleCurrencyCode;
            }
            else
            {
                commissionCurrency = executeCurrencyCode;
            }
        }
        else
        {
            commissionType = 92;
            commissionRate = centsField.getDouble();
            commissionCurrency = executeCurrencyCode;
        }

        // Field 69 holds the commission type id, and the same id carries the rate.
        allocMessage.replaceField(new OEFieldLong(69, commissionType));
        allocMessage.replaceField(new OEFieldDouble(commissionType, commissionRate));
        allocMessage.replaceField(new OEFieldString(1212, commissionCurrency));
        
        // No fee type selected: clear the fee fields; otherwise set them from the fee controls.
        String miscFeeType = feeTypeCombo.getSelectedFeeType();
        if (miscFeeType == null)
        {
            allocMessage.replaceField(new OEFieldString(1215, ""));
            allocMessage.replaceField(new OEFieldDouble(131, 0));
            // Even with no fee, the fee currency is filled with the settle code and the rate type
            // and rate are 0.
            allocMessage.replaceField(new OEFieldString(1214, settleCurrencyCode));
            allocMessage.replaceField(new OEFieldLong(1779, 0));
            allocMessage.replaceField(new OEFieldDouble(1780, 0));
        } 
        else 
        {
            allocMessage.replaceField(new OEFieldString(1215, miscFeeType));
            double otherFee = feeAmountField.getDouble();
            allocMessage.replaceField(new OEFieldDouble(131, otherFee));

            int otherRateType = -1;
            double otherRate = 0;
            // The fee currency follows the fee currency combo, except for BPS and CPS rates,
            // which are in the execute currency.
            String otherCurrency = null;
            if (feeCurrencyCombo.isSelectedSettleCurrency())
            {
                otherCurrency = settleCurrencyCode;
            }
            else
            {
                otherCurrency = executeCurrencyCode;
            }

            if (otherFeeRate.isRateTypePercent())
            {
                otherRateType = 3;
                otherRate = otherFeeRate.getRatePercentValue();
            }
            else if (otherFeeRate.isRateTypeBPS())
            {
                otherRateType = 2;
                otherRate = otherFeeRate.getRateBPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else if (otherFeeRate.isRateTypeCPS())
            {
                otherRateType = 1;
                otherRate = otherFeeRate.getRateCPSValue();
                otherCurrency = executeCurrencyCode;
            }
            else
            {
                otherRateType = 0;
            }

            allocMessage.replaceField(new OEFieldString(1214, otherCurrency));
            allocMessage.replaceField(new OEFieldLong(1779, otherRateType));
            allocMessage.replaceField(new OEFieldDouble(1780, otherRate));
        }

        // Trailing text and notes are set only when non-empty. Description 508 is deleted first,
        // so an empty description removes one copied from the original.
        if (trailingField.getText().length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(383, trailingField.getText()));
        }

        allocMessage.deleteField(508); 

        String descString = (String) descriptionFieldCombo.getSelectedItem();
        if (descString != null && descString.length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(508, descString));
        }

        if (allocNotesField.getText().length() > 0)
        {
            allocMessage.replaceField(new OEFieldString(1232, allocNotesField.getText()));
        }

        // IAP legs are flagged in field 1248.
        if (isIAP)
        {
            allocMessage.replaceField(new OEFieldBoolean(1248, true));
        }
                
        if (payRepEnabled)
        {
            try
            {
                // use the selected pay rep, or the stored one for edit legs without pay reps
                Object selection = payRepCombo.getSelectedItem();
                
                if (selection != null)
                {
                    allocMessage.replaceField(new OEFieldString(1293, payRepCombo.getSelectedItem().toString()));
                }
                else if (payRepCombo.getItemCount() == 0 && editLegPayRepSelection != null)
                {
                    allocMessage.replaceField(new OEFieldString(1293, editLegPayRepSelection));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return allocMessage;
    }  
  
    /**
     * Quantity shortcuts for the share spinner's text. keyTyped lets only digits and K through.
     * keyReleased commits digit input, expands a trailing K into thousands, or restores the last
     * valid value when the text cannot be parsed.
     */
    private class QtyKeyListener implements KeyListener{

        @Override
        public void keyPressed(KeyEvent e) {
            // do nothing
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
            JFormattedTextField textField = ((JSpinner.NumberEditor) numSharesSpinner.getEditor()).getTextField();

            //
            // If a paste occurred or key 'K|k' was pressed then updated qty field.
            // If a digit 0-9 was pressed then commit value
            // otherwise if the field text is invalid reset it back to what it was.
            //
            char keyChar = keyEvent.getKeyChar();

            // K or a Control+V paste rewrites the whole text. A digit commits the text, or
            // restores the value if it no longer parses, and moves the caret to the end. Backspace
            // and delete commit only valid text and keep the caret where it was.
            if (wasKPressed(keyChar) || wasPasted(keyEvent) ){
                updateQtyField(textField);
            } else if (isDigit(keyChar)) {
                try {
                    textField.commitEdit();
                    textField.setCaretPosition(textField.getText().length());
                } catch (ParseException e) {
                    textField.setValue(textField.getValue());
                    textField.setCaretPosition(textField.getText().length());
                }
            } else if (wasBackSpaceOrDelete(keyChar)) {
                try {
                    if (textField.isEditValid()) {
                        int pos = textField.getCaretPosition();
                        textField.commitEdit();
                        textField.setCaretPosition((pos <= textField.getText().length()) ? pos : textField.getText().length());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Expands the text into a quantity: '5k' gives 5 × 1000 = 5000, '1,5k' loses its comma to
         * become '15k' and gives 15000, and a plain '250' stays 250. Unparseable text gives
         * Integer.MAX_VALUE, which is not multiplied. If the formatted field rejects the new
         * value, the previous spinner quantity is restored.
         */
        private void updateQtyField(JFormattedTextField textField) {
            int newSize = 0;
            int multiplier = 1000;
            // The spinner may hold Integer, Long or Double values, so its number is read as an int.
            int oldQty = numSharesSpinner.getNumber().intValue();
            int updatedQty = formatQty(textField.getText());

            newSize = (updatedQty == Integer.MAX_VALUE) ?
                    Integer.MAX_VALUE :
                    (useMultiplier(textField.getText())) ?
                            updatedQty * multiplier : updatedQty;

            try {
                textField.setValue(newSize);
                textField.commitEdit();
                textField.setCaretPosition(textField.getText().length());
            } catch (ParseException e1) {
                textField.setValue(oldQty);
                textField.setCaretPosition(textField.getText().length());
            }
        }

        /**
         * Removes commas and a trailing K before parsing; Integer.MAX_VALUE marks text that is not
         * an integer.
         */
        private int formatQty(String text){
            int updated = Integer.MAX_VALUE;

            text = text.replaceAll(",","");
            if(text.matches(".*[K|k]$")){
                text = text.replaceAll("[K|k]","");
            }

            try{
                updated = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // not a number: keep Integer.MAX_VALUE as the marker
            }
            return updated;
        }

        /**
         * Characters other than digits and K are consumed before they reach the field.
         */
        @Override
        public void keyTyped(KeyEvent keyEvent ) {
            char keyChar = keyEvent.getKeyChar();
            if (!validKeyPressed(keyChar)){
                keyEvent.consume();
            }
        }

        private boolean validKeyPressed(char keyPressed) {
            Pattern pattern = Pattern.compile("[\\d|K|k]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        private boolean wasKPressed(char keyPressed) {
            Pattern pattern = Pattern.compile("[K|k]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        private boolean isDigit(char keyPressed) {
            Pattern pattern = Pattern.compile("[\\d]");
            Matcher matcher = pattern.matcher(String.valueOf(keyPressed));
            return matcher.matches();
        }

        /**
         * True only when Control is down and the key code is 86, the V key.
         */
        private boolean wasPasted(KeyEvent keyEvent) {
            boolean wasPasted = true;
            wasPasted &= keyEvent.isControlDown();
            wasPasted &= keyEvent.getKeyCode() == 86;
            return wasPasted;
        }

        /**
         * Character 127 is delete and 8 is backspace.
         */
        private boolean wasBackSpaceOrDelete(char keyPressed) {
            return keyPressed == 127 || keyPressed == 8;
        }

        /**
         * True when the comma-free text is digits followed by one K at the end.
         */
        private boolean useMultiplier(String text) {
            Pattern pattern = Pattern.compile("\\d+[K|k]$");
            Matcher matcher = pattern.matcher(text.replaceAll(",",""));
            return matcher.matches();
        }
    }

    /**
     * Opens the fee rate dialog on a copy, so cancelling leaves the panel's rate untouched. On OK,
     * computeTotals with the copy makes computeOtherFeeFromRate copy it into otherFeeRate if
     * anything changed and recompute the fee. updateComponentState runs again afterwards so the
     * amount and currency enablement follow the new rate type.
     */
    private void feeCalculatorAction()
    {
        final OtherFeeRate copy = new OtherFeeRate(otherFeeRate);
        final AllocateFeeRateDialog dialog = new AllocateFeeRateDialog(SwingUtilities.getWindowAncestor(feeRateCalcButton), copy);

        if (dialog.okButtonClicked())
        {
            // use the edited copy of the otherFeeRate state
            updateComponentState();
            computeTotals(true, copy);
            updateComponentState();
        }
    }

	/**
	 * Reacts to the share spinner. For a multi-account parent with leveling on, it only marks
	 * leveling dirty; otherwise it converts the shares into a percent. Either way it recomputes
	 * totals, has the parent refresh percentages and totals, and clears unallocated trades.
	 * Leveling is marked clean again once the parent's total percent is exactly 100.
	 */
	private class NumSharesChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {

			// Reads and commits the new share count first; the later steps use the cache.
			int size = getUpdatedNumShares();
			double percent;
			if (parentPanelMulti != null) {

				if (parentPanelMulti.getLevelingEnabled()) {

					parentPanelMulti.setLevelingDirty(true);

				} else {
					percent = getPercentFromShares(size);

					// need to set percent value in spinner
					setPercentShares(percent);

				}

				computeTotals(true);

				// recalculate leg totals
				if (CompanyBrand.isSAC()) {
					int legIndex = getLegIndex();
					recalculateQtyTotals(legIndex);
				}

				recalculateParentPercentage();

				recalculateParentTotals();

				clearUnallocatedTrades();

				if (parentPanelMulti.getLevelingEnabled() && parentPanelMulti.getTotalPercent() == 100d) {
					parentPanelMulti.setLevelingDirty(false);
				}

			}

			// single allocate
			else {
				// Single-account parent: edits are coloured in change mode. When the CompanyBrand
				// check passes, the percent is not updated and the quantity totals are recomputed
				// instead.
				if (changeAllocation) {
					JSpinner spinner = numSharesSpinner;
					JSpinner.DefaultEditor defEditor = (JSpinner.DefaultEditor) spinner.getEditor();
					JFormattedTextField textField = defEditor.getTextField();
					textField.setForeground(changedColor);
				}

				if (CompanyBrand.isSAC()) {

					computeTotals(true);
					int legIndex = getLegIndex();
					recalculateQtyTotals(legIndex);
				} else {

					percent = getPercentFromShares(size);

					// need to set percent value in spinner
					setPercentShares(percent);

					computeTotals(true);

				}

				recalculateParentTotals();

				clearUnallocatedTrades();
			}

		}
	}

	/**
	 * Reacts to the percent spinner by converting the percent into rounded shares, adding the
	 * parent's getModIf100Percent adjustment when it is non-zero, then recomputing the leg and
	 * parent totals. With multi-leg leveling on, it only marks leveling dirty and leaves the
	 * shares alone. setNumShares detaches the share listener, so this does not loop back.
	 */
	private class PercentSharesChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {

			double percent = getUpdatedPercentShares();
			int size;
			if (parentPanelMulti != null) {

				if (parentPanelMulti.getLevelingEnabled()) {
					parentPanelMulti.setLevelingDirty(true);
				} else {
					size = getSharesFromPercent(percent);

					// reset numSharesSpinner with calculated value
					setNumShares(size);

					// distribute mods
					int mod = parentPanelMulti.getModIf100Percent();
					if (mod != 0) {
						size += mod;
						setNumShares(size);
					}
				}

				computeTotals(true);

				recalculateParentTotals();

				clearUnallocatedTrades();
			}

			// single allocate
			else {
				if (changeAllocation) {
					JSpinner spinner = percentSpinner;
					JSpinner.DefaultEditor defEditor = (JSpinner.DefaultEditor) spinner.getEditor();
					JFormattedTextField textField = defEditor.getTextField();
					textField.setForeground(changedColor);
				}

				size = getSharesFromPercent(percent);

				// reset numSharesSpinner with calculated value
				setNumShares(size);

				// distribute mods
				int mod = parentPanelSingle.getModIf100Percent();
				if (mod != 0) {
					size += mod;
					setNumShares(size);
				}

				computeTotals(true);

				recalculateParentTotals();

				clearUnallocatedTrades();
			}
		}
	}

	/**
	 * Caps a document's length: an insert or replacement that would exceed maxLength is rejected
	 * whole with a beep rather than truncated.
	 */
	private static class DocumentSizeFilter extends DocumentFilter {
		private int maxLength;
		public DocumentSizeFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String stringToInsert,
				AttributeSet attributesForInsertedCharacters) throws BadLocationException {
			if ((fb.getDocument().getLength() + stringToInsert.length()) <= maxLength) {
				super.insertString(fb, offset, stringToInsert, attributesForInsertedCharacters);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String stringToReplace,
				AttributeSet attributesForInsertedCharacters) throws BadLocationException {
			// The new length is the current length plus the inserted text minus the replaced span:
			// 118 characters with 2 replaced by 4 gives 120, which a limit of 120 allows. A null
			// replacement counts as 0 characters.
			if ((fb.getDocument().getLength() + (stringToReplace == null ? 0 : stringToReplace.length()) - length) <= maxLength) {
				super.replace(fb, offset, length, stringToReplace, attributesForInsertedCharacters);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}

	}

	/**
	 * Recolours text fields as edited in change mode on each typed key; it does not filter input.
	 */
	private class ChangeBackgroundKeyListener extends KeyAdapter {
		@Override
		public void keyTyped(KeyEvent e) {
			Object src = e.getSource();
			if (changeAllocation && (src instanceof JTextField)) {
				((JTextField) src).setForeground(changedColor);
			}
		}
	}

	private static class SpinnerFocusListener implements FocusListener {
		private final JSpinner spinner;

		/**
		 * Initialize focus listener for <code>JSpinner</code> control (on focus
		 * gained selects whole text in editing component and on focus lost does
		 * nothing).
		 * 
		 * @param spinner
		 *            Spinner for which to listen to.
		 */
		public SpinnerFocusListener(JSpinner spinner) {
			super();
			this.spinner = spinner;
		}

		@Override
		public void focusGained(FocusEvent focusEvent) {
			// Runs later on the event dispatch thread, after the focus event has been processed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JFormattedTextField textField = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();
					ViewUtil.selectAll(textField, spinner);

				}
			});
		}

		@Override
		public void focusLost(FocusEvent focusEvent) {
			// do nothing
		}
	}

	/**
	 * Draws a 1-pixel dark gray dotted outline around the rendered value while the combo has focus
	 * and its popup is closed.
	 */
	private class MyChangeModeComboRenderer extends BasicComboBoxRenderer {
		private JComboBox combobox = null;

		public MyChangeModeComboRenderer(JComboBox combobox) {
			this.combobox = combobox;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (combobox != null && combobox.hasFocus() && !combobox.isPopupVisible()) {
				Graphics2D g2d = (Graphics2D) g;

				Rectangle2D rectangle = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);

				g2d.setColor(Color.DARK_GRAY);
				g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1 },
						0));
				g2d.draw(rectangle);
			}
		}
	}

	/*
	 * Combo box choosing between the execute currency and the settle currency.
	 */
	private class ExecuteSettleCurrencyComboBox extends JComboBox {

		/**
		 * One of the two choices, execute or settle. Its label is computed on every toString from
		 * the panel's current combos, such as 'Settle (EUR)', so it follows currency changes
		 * without rebuilding the model. Equality uses only isSettle, so two items of the same kind
		 * are equal.
		 */
		class WrapperItem {
			private final boolean isSettle;

			public WrapperItem(boolean isSettle) {
				this.isSettle = isSettle;
			}

			public boolean isSettle() {
				return isSettle;
			}

			public boolean isExecute() {
				return !isSettle;
			}

			@Override
			public String toString() {
				if (isSettle) {
					Currency c = getSettleCurrency();
					if (c != null && c.getName() != null) {
						return MessageFormat.format("Settle ({0})", new Object[] { c.getName() });
					}
					return "Settle Curr";
				}
				Currency c = getExecuteCurrency();
				if (c != null && c.getName() != null) {
					return MessageFormat.format("Exec  ({0})", new Object[] { c.getName() });
				}
				return "Exec Curr";
			}

			public String toStringCurrencyCode() {
				if (isSettle) {
					Currency c = getSettleCurrency();
					if (c != null && c.getName() != null) {
						return c.getName();
					}
					return "Settle Curr";
				}
				Currency c = getExecuteCurrency();
				if (c != null && c.getName() != null) {
					return c.getName();
				}
				return "Exec Curr";
			}

			/**
			 * Consistent with equals: only isSettle matters.
			 */
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + (isSettle ? 1231 : 1237);
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				WrapperItem other = (WrapperItem) obj;
				if (isSettle != other.isSettle)
					return false;
				return true;
			}

		}

		/**
		 * Wraps the look-and-feel renderer; see Renderer.
		 */
		private Renderer myRenderer = new Renderer();

		/**
		 * Last non-null selection, restored when the combo is re-enabled.
		 */
		private Object lastSelected = null;

		/**
		 * Index 0 is the execute item and index 1 the settle item; selectExecuteCurrency and
		 * selectSettleCurrency depend on that order.
		 */
		public ExecuteSettleCurrencyComboBox() {
			super();
			setModel(new DefaultComboBoxModel());
			addItem(new WrapperItem(false));
			addItem(new WrapperItem(true));
			setPrototypeDisplayValue("mmmmm");

			ListCellRenderer origRenderer = super.getRenderer();
			myRenderer.setOriginalRenderer(origRenderer);
			setRenderer(myRenderer);
		}

		private class Renderer implements ListCellRenderer {
			ListCellRenderer origRenderer = null;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// An index below 0 means the closed combo's display area, where only the currency
				// code is shown; the popup list shows the full label.
				if (index < 0 && value instanceof WrapperItem) {
					// Don't draw the '()' part of the toString()
					value = ((WrapperItem) value).toStringCurrencyCode();
				}

				return origRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}

			public void setOriginalRenderer(ListCellRenderer origRenderer) {
				this.origRenderer = origRenderer;
			}
		}

		/**
		 * Disabling clears the selection, so both isSelected checks report false and getCurrency
		 * returns null. Re-enabling restores the last selection, or settle if there is none.
		 */
		public void setEnabled(boolean enabled) {
			boolean wasEnabled = super.isEnabled();
			super.setEnabled(enabled);

			if (!enabled) {
				setSelectedItem(null);
			}

			if (!wasEnabled && enabled) {
				if (lastSelected != null) {
					setSelectedItem(lastSelected);
				}
				if (getSelectedItem() == null) {
					selectSettleCurrency();
				}
			}
		}

		/**
		 * Null while disabled; with no selection it falls back to the settle currency.
		 */
		public Currency getCurrency() {
			if (!isEnabled())
				return null;

			WrapperItem item = (WrapperItem) getSelectedItem();
			if (item == null) {
				return getSettleCurrency();
			} else {
				return item.isSettle() ? getSettleCurrency() : getExecuteCurrency();
			}
		}

		/**
		 * False while disabled or unselected, so the save methods then treat the amount as being
		 * in the execute currency.
		 */
		public boolean isSelectedSettleCurrency() {
			if (!isEnabled())
				return false;

			WrapperItem item = (WrapperItem) getSelectedItem();

			if (item == null) {
				return false;
			} else {
				return item.isSettle();
			}
		}

		public boolean isSelectedExecuteCurrency() {
			if (!isEnabled())
				return false;

			WrapperItem item = (WrapperItem) getSelectedItem();

			if (item == null) {
				return false;
			} else {
				return item.isExecute();
			}
		}

		public void selectExecuteCurrency() {
			setSelectedIndex(0);
		}

		public void selectSettleCurrency() {
			setSelectedIndex(1);
		}

		@Override
		public void setSelectedIndex(int index) {
			super.setSelectedIndex(index);
		}

		/**
		 * Remembers every non-null selection, including selection by index, since
		 * JComboBox.setSelectedIndex goes through setSelectedItem.
		 */
		public void setSelectedItem(Object anObject) {
			if (anObject != null) {
				lastSelected = anObject;
			}
			super.setSelectedItem(anObject);
		}
	}

	/**
	 * Both currencies are read live from their combos and are null when nothing is selected.
	 */
	private Currency getExecuteCurrency() {
		return executeCurrencyCombo.getSelectedCurrency();
	}

	private Currency getSettleCurrency() {
		return settleCurrencyCombo.getSelectedCurrency();
	}

	/**
	 * Convert 'amount' per 'amountCurrency' to settleCurrency to include fx
	 * rate.
	 * 
	 * @param amount
	 *            The amount to convert.
	 * @param amountCurrency
	 *            The currency of amount.
	 * @param executeCurrency
	 *            The execute currency the amount is first converted to.
	 * @param settleCurrency
	 *            The currency to convert amount to.
	 * @param settleFxRate
	 *            The fxRate applied to reach the settleCurrency.
	 * @return The converted amount.
	 */
	private double convertCurrency(double amount, Currency amountCurrency, Currency executeCurrency,
			Currency settleCurrency, double settleFxRate) {

		double value = amount;

		// No conversion happens when the amount or rate is 0, the amount's currency is unknown, or
		// it already is the settle currency. An amount in a third currency is first converted into
		// the execute currency by the shared converter; if that fails or no converter exists, the
		// raw amount is used. The result is then multiplied by the FX rate, so 80 at 1.25 gives
		// 100.
		if (amount != 0D && settleFxRate != 0D && amountCurrency != null
				&& !amountCurrency.equals(settleCurrency)) {

			if (!amountCurrency.equals(executeCurrency) && executeCurrency != null) {
				try {
					CurrencyConverter currencyConverter = OEFieldPrice.getCurrencyConveter();
					if (currencyConverter != null) {
						value = currencyConverter.convertCurrency(amount, origMessage.getSymbol(),
								amountCurrency.getName(), executeCurrency.getName(), true);
					}
				} catch (Exception e) {
					value = amount;
					e.printStackTrace();
				}
			}

			if (value != 0D) {
				value = value * settleFxRate;
			}

		}

		return value;
	}

	/**
	 * Sets enablement and visibility for the commission and fee controls after any change of
	 * commission type, fee type, rate type or no-commission state. With no-commission checked, the
	 * commission radios are cleared and the fee type emptied. Cents per share needs an allowed
	 * execute currency. Ends by updating the FX rate state.
	 */
	private void updateComponentState() {

		boolean allowCentsPerShare = isAllowCentsPerShare();

		boolean enableCommission = !noCommissionCheckbox.isSelected();

		centsRadio.setEnabled(enableCommission && allowCentsPerShare);
		centsField.setEnabled(enableCommission && allowCentsPerShare);
		basisPointsRadio.setEnabled(enableCommission);
		basisPointsField.setEnabled(enableCommission);
		flatRateRadio.setEnabled(enableCommission);
		flatRateField.setEnabled(enableCommission);
		// The flat-rate chooser is enabled only with flat rate selected, so its currency counts
		// only then.
		flatRateCurrencyCombo.setEnabled(enableCommission && flatRateRadio.isSelected());

		if (!enableCommission) {
			// clear out any selections
			centsRadio.setSelected(false);
			basisPointsRadio.setSelected(false);
			flatRateRadio.setSelected(false);

			feeTypeCombo.setSelectedFeeType(null);
		} else {

			// no cents per share for currencies other than USD and CAD
			if (centsRadio.isSelected() && !allowCentsPerShare) {
				// Example: with the execute currency EUR and cents selected, basis points become
				// the selected type.
				basisPointsRadio.setSelected(true);
			}

		}

		// keep centsField visible irrespective of the no commission checkbox
		centsField.setVisible(centsRadio.isSelected() || !enableCommission);
		// Only the field of the selected type is shown; the cents field also stays visible while
		// commission is disabled.
		basisPointsField.setVisible(basisPointsRadio.isSelected());
		flatRateField.setVisible(flatRateRadio.isSelected());

		totalCommPlusFeesField.setEnabled(enableCommission);

		otherFeeRate.setEnableCommission(enableCommission);
		otherFeeRate.setEnableCPS(allowCentsPerShare);

		feeTypeCombo.setEnabled(enableCommission);
		feeAmountField.setEnabled(enableCommission);
		feeCurrencyCombo.setEnabled(enableCommission);
		feeRateCalcButton.setEnabled(enableCommission);
		feeAmountField.setVisible(true);

		// With a fee type chosen, a computed rate type locks the amount, and BPS or CPS also lock
		// the fee currency that computeOtherFeeFromRate forces. Without a fee type, the rate is
		// reset, the fee controls are disabled and the amount is cleared quietly.
		if (feeTypeCombo.isEnabled()) {

			String feeType = feeTypeCombo.getSelectedFeeType();

			if (feeType != null) {

				feeAmountField.setEnabled(true);
				feeRateCalcButton.setEnabled(true);
				feeCurrencyCombo.setEnabled(true);

				if (!otherFeeRate.isRateTypeFlatOrNone()) {
					feeAmountField.setEnabled(false);
					if (otherFeeRate.isRateTypeBPS() || otherFeeRate.isRateTypeCPS()) {
						feeCurrencyCombo.setEnabled(false);
					}
				}
			} else {

				// should be cleared when feeType is null
				otherFeeRate.setRateTypeFlatOrNone();

				feeAmountField.setEnabled(false);

				// should be disabled when feeType is null
				feeRateCalcButton.setEnabled(false);
				feeCurrencyCombo.setEnabled(false);

				setFeeAmountQuietly(null);
			}

		}

		updateFxRateState();
	}

	/**
	 * Allowed when the execute currency is unknown, USD or CAD, compared ignoring case.
	 */
	private boolean isAllowCentsPerShare() {

		Currency execCurrency = getExecuteCurrency();
		String execCurrencyCode = null;
		if (execCurrency != null) {
			execCurrencyCode = execCurrency.getName();
		}

		return execCurrencyCode == null
				|| "USD".equalsIgnoreCase(execCurrencyCode)
				|| "CAD".equalsIgnoreCase(execCurrencyCode);
	}

	/**
	 * Rate settings for the other fee, from which computeOtherFeeFromRate derives the amount.
	 * rateType selects one stored value, and the enable flags decide whether that type counts as
	 * valid. The fee rate dialog edits a copy, which isChanged compares back against the original.
	 */
	static class OtherFeeRate {
		private int rateType = 0; // 0=None, 1=CentsPerShare, 2=BasisPoints, 3=Percent

		private double rateCPSValue = 0.0;

		private double rateBPSValue = 0.0;

		private double ratePercentValue = 0.0;

		private boolean enableCommission = true; // when FALSE, then user has checked "no commission/fee" checkbox

		private boolean enableCPS = true; // should the Cents/Share be editable/enabled?

		/**
		 * Fixed at construction from useBasisPoints and carried into copies.
		 */
		private final boolean enableBPS;

		/**
		 * Starts with no rate type and all values at 0.
		 */
		public OtherFeeRate(boolean useBasisPoints) {
			this.enableBPS = useBasisPoints;
			resetDefaultsAll();
		}

		public OtherFeeRate(OtherFeeRate other) {
			this.enableBPS = other.enableBPS;
			copyFrom(other);
		}

		/**
		 * Copies everything except the final enableBPS; resetDefaultsAll first clears the fields
		 * that the copy then sets.
		 */
		public void copyFrom(OtherFeeRate other) {
			resetDefaultsAll();
			this.rateType = other.rateType;
			this.setRateCPSValue(other.rateCPSValue);
			this.setRateBPSValue(other.rateBPSValue);
			this.setRatePercentValue(other.ratePercentValue);
			this.enableCommission = other.enableCommission;
			this.enableCPS = other.enableCPS;
		}

		// this = the original for comparison, other is where changes come from
		public boolean isChanged(OtherFeeRate other) {
			// Compares every field with exact equality, including the doubles.
			return (this.rateType != other.rateType)
					|| (this.rateCPSValue != other.rateCPSValue)
					|| (this.rateBPSValue != other.rateBPSValue)
					|| (this.ratePercentValue != other.ratePercentValue)
					|| (this.enableCommission != other.enableCommission)
					|| (this.enableCPS != other.enableCPS)
					|| (this.enableBPS != other.enableBPS);
		}

		/**
		 * Clears the rates and type and re-enables commission and CPS; resetDefaultRates clears
		 * only the type and values.
		 */
		public void resetDefaultsAll() {
			this.rateType = 0; // 0=None
			this.rateCPSValue = 0.0;
			this.rateBPSValue = 0.0;
			this.ratePercentValue = 0.0;
			this.enableCommission = true;
			this.enableCPS = true;
		}

		public void resetDefaultRates() {
			this.rateType = 0; // 0=None
			this.rateCPSValue = 0.0;
			this.rateBPSValue = 0.0;
			this.ratePercentValue = 0.0;
		}

		public void setEnableCommission(boolean enable) {
			this.enableCommission = enable;
		}

		public boolean isEnableBPS() {
			return enableBPS;
		}

		public boolean isEnableCPS() {
			return enableCPS;
		}

		public void setEnableCPS(boolean allow) {
			this.enableCPS = allow;
		}

		public void setRateTypeBPS() {
			this.rateType = 2;
		}

		public void setRateTypeCPS() {
			this.rateType = 1;
		}

		public void setRateTypePercent() {
			this.rateType = 3;
		}

		public void setRateTypeFlatOrNone() {
			this.rateType = 0;
		}

		public boolean isRateTypeBPS() {
			return (this.rateType == 2);
		}

		// is BPS the current rate selected, and is commission/fee enabled?
		public boolean isBPSValid() {
			// BPS counts only with commission enabled and BPS allowed for the security type.
			if (this.enableCommission && this.enableBPS) {
				return this.rateType == 2;
			} else {
				return false;
			}
		}

		public boolean isRateTypeCPS() {
			return (this.rateType == 1);
		}

		public boolean isCPSValid() {
			if (this.enableCommission && this.enableCPS) {
				return this.rateType == 1;
			} else {
				return false;
			}
		}

		public boolean isRateTypePercent() {
			return (this.rateType == 3);
		}

		public boolean isPercentValid() {
			if (!this.enableCommission) {
				return false;
			}
			return this.rateType == 3;
		}

		// true when no rate type applies: commission/fee disabled or no valid rate type selected
		public boolean isRateTypeFlatOrNone() {
			// Example: rateType 1 with enableCPS false is not CPS-valid, so the rate counts as
			// flat or none and the amount becomes editable by the user.
			if (isPercentValid()) {
				return false;
			}
			if (isCPSValid()) {
				return false;
			}
			if (isBPSValid()) {
				return false;
			}
			return true;
		}

		public double getRatePercentValue() {
			return ratePercentValue;
		}

		public void setRatePercentValue(double ratePercentValue) {
			this.ratePercentValue = ratePercentValue;
		}

		public double getRateCPSValue() {
			return rateCPSValue;
		}

		public void setRateCPSValue(double rateCPSValue) {
			this.rateCPSValue = rateCPSValue;
		}

		public double getRateBPSValue() {
			return rateBPSValue;
		}

		public void setRateBPSValue(double rateBPSValue) {
			this.rateBPSValue = rateBPSValue;
		}
	}

	/**
	 * Equal execute and settle currencies fix the rate at 1.0 and lock the field and the invert
	 * button; otherwise the rate becomes editable and keeps its value. A missing currency also
	 * leaves it editable.
	 */
	private void updateFxRateState() {
		final Currency executeCurrency = getExecuteCurrency();
		final Currency settleCurrency = getSettleCurrency();
		if ((executeCurrency != null) && (settleCurrency != null) && (executeCurrency.compareTo(settleCurrency) == 0)) {
			settleFxRateField.setValue(1.0);
			settleFxRateField.setEnabled(false);
			invertRateButton.setEnabled(false);
		} else {
			settleFxRateField.setEnabled(true);
			invertRateButton.setEnabled(true);
		}
	}

	/**
	 * @param message
	 * @return whether or not the message is a buy or not
	 */
	private static boolean isBuy(OEMessage message) {
		// Buy trade types are 1, 4, 7 and 99; a missing field, or one that is not a trade-type
		// field, gives false.
		boolean isBuy = false;
		if (message != null) {
			final OEField oeField = message.findField(26); // trade type field
			if (oeField instanceof OEFieldTradeType) {
				final OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
				switch (tradeType.getInteger()) {
					case 1:
					case 4:
					case 7:
					case 99:
						isBuy = true;
						break;
					default:
						break;
				}
			}
		}
		return isBuy;
	}

	/**
	 * @param message
	 * @return whether or not the message is a sell
	 */
	private static boolean isSell(OEMessage message) {
		// Sell trade types are 2, 3, 5 and 6; computeTotals subtracts the fees from net money only
		// for these.
		boolean isSell = false;
		if (message != null) {
			final OEField oeField = message.findField(26); // trade type field
			if (oeField instanceof OEFieldTradeType) {
				final OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
				switch (tradeType.getInteger()) {
					case 2:
					case 3:
					case 5:
					case 6:
						isSell = true;
						break;
					default:
						break;
				}
			}
		}
		return isSell;
	}

	/**
	 * Rounds to 4 decimals with Util.strictRound; the computed fee amounts pass through it.
	 */
	private double oeDecimalRound4(double dValue) {
		final int significance = 4;
		return Util.strictRound(dValue, significance);
	}

	/**
	 * Reads a permission flag from the server's connected message; false while no connected
	 * message is available.
	 */
	private boolean allowNoCommission() {
		boolean allowNoCommission = false;
		final OEConnected oeConnectionMessage = OEServerConnection.getConnectedMessage();
		if (oeConnectionMessage != null) {
			allowNoCommission = oeConnectionMessage.allows(2251799813685248L);
		} else {
			allowNoCommission = false;
		}
		return allowNoCommission;
	}

	protected OEMessage getOriginalOrderMessage() {
		return origMessage;
	}

	/**
	 * Numeric security type from the parent; checkFees uses it to choose the commission table.
	 */
	private int getSecurityTypeId() {
		int type = 0;
		if (parentPanelMulti != null) {
			type = parentPanelMulti.getSecurityType();
		} else {
			type = parentPanelSingle.getSecurityType();
		}
		return type;
	}

	/**
	 * The same type as an enum, used for basis-point availability, contract multipliers and
	 * evaluators.
	 */
	private SecurityType getSecurityType() {
		SecurityType type = null;
		if (parentPanelMulti != null) {
			type = SecurityType.getByOEValue(parentPanelMulti.getSecurityType());
		} else {
			type = SecurityType.getByOEValue(parentPanelSingle.getSecurityType());
		}
		return type;
	}

	private String getDestination() {
		String dest = null;
		if (parentPanelMulti != null) {
			dest = parentPanelMulti.getDestination();
		} else {
			dest = parentPanelSingle.getDestination();
		}
		return dest;
	}

	private String getExchange() {
		String exch = null;
		if (parentPanelMulti != null) {
			exch = parentPanelMulti.getExchange();
		} else {
			exch = parentPanelSingle.getExchange();
		}
		return exch;
	}

	/**
	 * Account being allocated from, as reported by the parent; it filters the account list and is
	 * written into the saved output.
	 */
	private int getFromAccount() {
		int fromAccount = -1;
		if (parentPanelMulti != null) {
			fromAccount = parentPanelMulti.getFromAccount();
		} else {
			fromAccount = parentPanelSingle.getFromAccount();
		}
		return fromAccount;
	}

	private void recalculateQtyTotals(int legIndex) {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculateQtyTotal(legIndex);
		} else {
			parentPanelSingle.recalculateQtyTotal(legIndex);
		}
	}

	/**
	 * The delegates below forward to whichever parent panel the constructor set.
	 */
	private void clearUnallocatedTrades() {
		if (parentPanelMulti != null) {
			parentPanelMulti.clearUnallocatedTrades();
		} else {
			parentPanelSingle.clearUnallocatedTrades();
		}
	}

	private void recalculateParentTotals() {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculateTotals();
		} else {
			parentPanelSingle.recalculateTotals();
		}
	}

	private void recalculateParentPercentage() {
		if (parentPanelMulti != null) {
			parentPanelMulti.recalculatePercentage();
		} else {
			parentPanelSingle.recalculatePercentage();
		}
	}

	private void updateParentTotalAveragePrice() {
		if (parentPanelMulti != null) {
			parentPanelMulti.setTotalAveragePrice();
		} else {
			parentPanelSingle.setTotalAveragePrice();
		}
	}

	/**
	 * The settle date comes from the parent; null leaves field 1221 unset in the saved output.
	 */
	private GregorianCalendar getSettleDate() {
		GregorianCalendar calendar = null;
		if (parentPanelMulti != null) {
			calendar = parentPanelMulti.getSettleDate();
		} else {
			calendar = parentPanelSingle.getSettleDate();
		}
		return calendar;
	}

	/**
	 * Overriding needs the parent's permission and an allocation method other than 2, which
	 * getStringFromMethodType labels pro-rata.
	 */
	private boolean canOverrideAveragePrice() {
		boolean canOverride = false;
		if (parentPanelMulti != null) {
			canOverride = (parentPanelMulti.canOverrideAveragePrice()) && (parentPanelMulti.getAllocMethod() != 2);
		} else {
			canOverride = (parentPanelSingle.canOverrideAveragePrice()) && (parentPanelSingle.getAllocMethod() != 2);
		}
		return canOverride;
	}

	// allows user to override avg price regardless of the allocation method
	private boolean canOverrideAveragePriceDisregardAllocationMethod() {
		boolean canOverride = false;
		if (parentPanelMulti != null) {
			canOverride = (parentPanelMulti.canOverrideAveragePrice());
		} else {
			canOverride = (parentPanelSingle.canOverrideAveragePrice());
		}
		return canOverride;
	}

	/**
	 * The nine-decimal constant is only the starting value; the parent's answer replaces it.
	 */
	private String getAveragePricePrecisionFormat() {
		String format = OEFieldDouble.DECIMAL_PRECISION_NINE;
		if (parentPanelMulti != null) {
			format = parentPanelMulti.getAveragePricePrecisionFormat();
		} else {
			format = parentPanelSingle.getAveragePricePrecisionFormat();
		}
		return format;
	}

	private boolean isEnableCurrencyChoosing() {
		boolean enable = false;
		if (parentPanelMulti != null) {
			enable = parentPanelMulti.isEnableCurrencyChoosing();
		} else {
			enable = parentPanelSingle.isEnableCurrencyChoosing();
		}
		return enable;
	}

	private boolean isShowAllAccounts() {
		boolean showAll = false;
		if (parentPanelMulti != null) {
			showAll = parentPanelMulti.showAllAccounts();
		} else {
			showAll = parentPanelSingle.showAllAccounts();
		}
		return showAll;
	}

	/**
	 * When overriding is allowed, up to 12 decimals are shown. Otherwise the parent's precision
	 * pattern is applied, or the nine-decimal constant when the parent gives null. The format is
	 * static, so the change affects every panel that shares it.
	 */
	private void setAvgPriceWithPrecision(double value) {
		if (canOverrideAveragePrice()) {
			avgPriceFormat.setMaximumFractionDigits(12);
		} else {
			String newPattern = getAveragePricePrecisionFormat();
			if (newPattern == null) {
				newPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
			}
			avgPriceFormat.applyPattern(newPattern);
		}
		avePriceField.setValue(value);
	}

	/**
	 * Registers for OEMessageReceivedEvent so the pay rep reply reaches handleMessage.
	 */
	private void addListeners() {
		this.messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	}

	private void removeListeners() {
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		this.messageListener = null;
	}

	/**
	 * Builds the pay rep list from every 1293 field of the reply, sorted, with a blank entry first
	 * for no selection, and records the company default from field 1249. The combo model is
	 * replaced on the event dispatch thread, and the default selection is re-applied there.
	 */
	private void handleMessage2(OEMessage message) {
		//
		// list of PayReps from the server
		//
		final ArrayList<OEField> payRepsList = new ArrayList<OEField>();
		payRepsList.addAll(message.findFieldsVector(1293));
		Collections.sort(payRepsList, new StringComparator());
		// add a blank field for no selection
		final OEFieldString blank = new OEFieldString(0, "");
		payRepsList.add(0, blank);
		//
		// the default PayRep
		//
		this.companyDefaultPayRep = null;
		final OEField field = message.findField(1249);
		if (field != null) {
			this.companyDefaultPayRep = field.toString();
		}
		SwingUtilities.invokeLater(() -> {
			payRepCombo.setModel(new DefaultComboBoxModel<OEField>(payRepsList.toArray(new OEField[payRepsList.size()])));
			setSelectedPayRep(true);			
		});
	}

	/**
	 * Handles only messages of type 1292, the type sent by setPayReps, and only when pay reps are
	 * enabled.
	 */
	@Override
	public void handleMessage(OEMessageReceivedEvent e) {
		final OEMessage message = e.getMessage();
		final int type = message.getID();
		switch (type) {
			case 1292:
				if (payRepEnabled) {
					handleMessage2(message);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Derives the other-fee amount from the rate and writes it quietly; a changed rate object
	 * passed in is copied into otherFeeRate first. The amount field is locked unless the fee is
	 * flat or none. With no-commission checked or no fee type, the amount becomes 0.
	 * inCalculateOtherFees stays set throughout and is cleared in finally, and exceptions are
	 * logged rather than thrown.
	 */
	private void computeOtherFeeFromRate(OtherFeeRate updatedFeeRateOptional) {
		inCalculateOtherFees = true;
		try {
			final boolean wasFlatOrNone = this.otherFeeRate.isRateTypeFlatOrNone();
			final boolean isAnyChanged = (updatedFeeRateOptional != null) && this.otherFeeRate.isChanged(updatedFeeRateOptional);
			if (isAnyChanged) {
				this.otherFeeRate.copyFrom(updatedFeeRateOptional);
			}
			// by default, disable editing
			feeAmountField.setEnabled(false);
			feeAmountField.setToolTipText(null);
			if (allowNoCommission() && noCommissionCheckbox.isSelected()) {
				setFeeAmountQuietly(0.0);
				return;
			}
			final String feeType = feeTypeCombo.getSelectedFeeType();
			if (feeType == null) {
				setFeeAmountQuietly(0.0);
				return; // empty string selected
			}
			if (this.otherFeeRate.isRateTypeFlatOrNone()) {
				// Switching from a computed rate to flat clears the computed amount so it is not
				// kept as a flat fee; an unchanged flat fee keeps the user's amount.
				if ((updatedFeeRateOptional != null) && !wasFlatOrNone) {
					setFeeAmountQuietly(0.0); // reset
				}
				feeAmountField.setEnabled(true);
				return;
			}
			//
			// get amount for shares and price
			//
			final Currency executeCurrency = getExecuteCurrency();
			final Currency settleCurrency = getSettleCurrency();
			final double fxRate = settleFxRateField.getDouble();
			final int size = getNumShares();
			final double legAvgPriceExecuteCcy = getLegAveragePrice();
			final double legAvgPriceSettleCcy = convertCurrency(legAvgPriceExecuteCcy, executeCurrency, executeCurrency, settleCurrency, fxRate);
			feeAmountField.setEnabled(false);
			// Percent rates are stored as fractions: 0.0017 on 1000 shares at 20.00 gives 34.00,
			// using the settle or execute price as the fee chooser says, and the tooltip shows
			// 0.17%.
			if (this.otherFeeRate.isPercentValid()) {
				// Percentage 0.0017 = 0.17%
				final double rate = this.otherFeeRate.getRatePercentValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0%");
				} else {
					final double fee;
					// if settle currency is selected to compute, then use settle amount
					if (feeCurrencyCombo.isSelectedSettleCurrency()) {
						fee = (legAvgPriceSettleCcy * size) * rate;
					} else {
						fee = (legAvgPriceExecuteCcy * size) * rate;
					}
					setFeeAmountQuietly(oeDecimalRound4(fee));
					try {
						final String rateStr = AllocateFeeRateDialog.formatPercent.format(rate * 100.);
						feeAmountField.setToolTipText("other fee rate: " + rateStr + "%");
					} catch (Exception ex) {
						// ignore
					}
				}
			} else if (this.otherFeeRate.isBPSValid()) {
				// Basis Points 1700 = 0.17
				feeCurrencyCombo.selectExecuteCurrency(); // force execution currency because share price is involved
				// Example: 17 bps on 1000 shares at 20.00 gives 17 × 0.0001 × 1000 × 20.00 =
				// 34.00. For options this is multiplied by the contract size, or by 100 when the
				// size is not positive.
				final double rate = this.otherFeeRate.getRateBPSValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0 BPS");
				} else {
					double fee = ((rate * .0001) * size) * legAvgPriceExecuteCcy;
					// account for options and futures options
					final SecurityType securityType = getSecurityType();
					if ((securityType == SecurityType.OPTION) || (securityType == SecurityType.FUTURE_OPTION)) {
						final int contractSize = OEUtil.getContractSize(symbolData);
						if (contractSize > 0) {
							fee = fee * contractSize;
						} else {
							fee = fee * 100.; // assume 100 contract size
						}
					}
					setFeeAmountQuietly(oeDecimalRound4(fee));
					try {
						final String rateStr = AllocateFeeRateDialog.formatDoubleCents.format(rate);
						feeAmountField.setToolTipText("other fee rate: " + rateStr + " BPS");
					} catch (Exception ex) {
						// ignore
					}
				}
			} else if (this.otherFeeRate.isCPSValid()) {
				// rate is an amount per share; the tooltip shows it in cents
				feeCurrencyCombo.selectExecuteCurrency(); // force execution currency
				// The CPS rate is currency per share: 0.02 on 1000 shares gives 20.00, and the
				// tooltip shows it as 2 cents.
				final double rate = this.otherFeeRate.getRateCPSValue();
				if (isZeroRate(rate)) {
					setFeeAmountQuietly(0.0);
					feeAmountField.setToolTipText("other fee rate: 0 CPS");
				} else {
					final double fee = rate * size;
					setFeeAmountQuietly(oeDecimalRound4(fee));
					try {
						final double cents = rate * 100.;
						final String centsStr = AllocateFeeRateDialog.formatDoubleCents.format(cents);
						feeAmountField.setToolTipText("other fee rate: " + centsStr + " CPS");
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		} catch (Exception ex) {
			StringOut.printException(ex);
		} finally {
			inCalculateOtherFees = false;
		}
	}

	/**
	 * Rates below 0.00005 in magnitude count as zero and produce a 0 amount.
	 */
	private static boolean isZeroRate(double rateValue) {
		return Math.abs(rateValue) < .00005;
	}

	/**
	 * Null or NaN clears the text. Unlike setFeeAmountQuietly, the write fires
	 * AmountDocumentListener as usual.
	 */
	private void setFeeAmountField(Double fee) {
		if ((fee != null) && !Double.isNaN(fee)) {
			feeAmountField.setValue(fee);
		} else {
			feeAmountField.setText("");
		}
	}

	/**
	 * Writes the fee amount with inCalculateOtherFees set, then restores the previous value, so a
	 * call made inside computeOtherFeeFromRate leaves that method's flag on.
	 */
	private void setFeeAmountQuietly(Double fee) {
		final boolean prev = inCalculateOtherFees;
		inCalculateOtherFees = true;
		try {
			if ((fee != null) && !Double.isNaN(fee)) {
				feeAmountField.setValue(fee);
			} else {
				feeAmountField.setText("");
			}
		} finally {
			inCalculateOtherFees = prev;
		}
	}

}
