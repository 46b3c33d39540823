package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SubscriptionFailedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener,
        OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface {

    private static final long serialVersionUID = 447832669737924181L;
    private static final Logger logger = LoggerFactory.getLogger(OEAccountOptionsDoneAway.class);
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    private static final ResourceHandler generalBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class
            .getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String DONE_AWAY_TITLE = doneAwayBundle.getString("OptionsDoneAway_Title");
    private static final String OPEN_STRING = doneAwayBundle.getString("AODA_Open");
    private static final String CLOSE_STRING = doneAwayBundle.getString("AODA_Close");
    private static final String sizeErrStr = doneAwayBundle.getString("DoneAway_SizeErr");
    private static final String sizeErrorStr = doneAwayBundle.getString("DoneAway_SizeError");
    private static final String sizeErrTitleStr = doneAwayBundle.getString("DoneAway_SizeErrTitle");

    private static final String BUY_SELL = doneAwayBundle.getString("DoneAway_BuySell");
    private static final String ORDER_SIZE = doneAwayBundle.getString("DoneAway_OrderSize");
    private static final String FILL_SIZE = doneAwayBundle.getString("DoneAway_FillSize");
    private static final String FILL_SIZE_BY = doneAwayBundle.getString("DoneAway_FillSize.bypass");
    private static final String PRICE = doneAwayBundle.getString("DoneAway_Price");
    private static final String PRICE_ERR = doneAwayBundle.getString("DoneAway_PriceError");
    private static final String DEST = doneAwayBundle.getString("DoneAway_Destination");
    private static final String DEST_ERR = doneAwayBundle.getString("DoneAway_DestinationError");
    private static final String VALID_FROM = doneAwayBundle.getString("DoneAway_ValidFrom");
    private static final String COMMISSION = doneAwayBundle.getString("DoneAway_Commission");
    private static final String COMM_ERR = doneAwayBundle.getString("DoneAway_CommissionError");
    private static final String OTHER_FEE = doneAwayBundle.getString("DoneAway_OtherFee");
    private static final String OTHER_FEE_ERR = doneAwayBundle.getString("DoneAway_OtherFeeError");
    private static final String ACCOUNT = doneAwayBundle.getString("DoneAway_Account");
    private static final String ACCOUNT_ERR = doneAwayBundle.getString("DoneAway_AccountError");
    private static final String BLOTTER = doneAwayBundle.getString("BlotterCodeComboBox_label");
    private static final String CURRENCY = doneAwayBundle.getString("CurrencyComboBox_label");

    private static final String AODA_POS = doneAwayBundle.getString("AODA_Position");
    private static final String AODA_POS_ERR = doneAwayBundle.getString("AODA_Position_Error");
    private static final String COMM_FEES = "Commission/Fees:";

    private static final String buyString = OrderEntryStrings.BOUGHT_STRING;
    private static final String sellString = OrderEntryStrings.SOLD_STRING;
    private static final String shortString = OrderEntryStrings.SHORTED_STRING;
    private static final String coverString = OrderEntryStrings.COVERED_STRING;
    private static final String buyMinusString = OrderEntryStrings.BUYMINUS_STRING;
    private static final String sellPlusString = OrderEntryStrings.SELLPLUS_STRING;
    private static final String sellShortExString = OrderEntryStrings.SSX_STRING;

    private static final String JANUARY = "JAN";
    private static final String FEBRUARY = "FEB";
    private static final String MARCH = "MAR";
    private static final String APRIL = "APR";
    private static final String MAY = "MAY";
    private static final String JUNE = "JUN";
    private static final String JULY = "JUL";
    private static final String AUGUST = "AUG";
    private static final String SEPTEMBER = "SEP";
    private static final String OCTOBER = "OCT";
    private static final String NOVEMBER = "NOV";
    private static final String DECEMBER = "DEC";

    /**
     * Call month letters run A to L in calendar order; for example, MARCH is "C".
     */
    private static final String JANUARY_CALL = "A";
    private static final String FEBRUARY_CALL = "B";
    private static final String MARCH_CALL = "C";
    private static final String APRIL_CALL = "D";
    private static final String MAY_CALL = "E";
    private static final String JUNE_CALL = "F";
    private static final String JULY_CALL = "G";
    private static final String AUGUST_CALL = "H";
    private static final String SEPTEMBER_CALL = "I";
    private static final String OCTOBER_CALL = "J";
    private static final String NOVEMBER_CALL = "K";
    private static final String DECEMBER_CALL = "L";

    /**
     * Put month letters run M to X in the same order, twelve past the call letter; for example,
     * MARCH is "O".
     */
    private static final String JANUARY_PUT = "M";
    private static final String FEBRUARY_PUT = "N";
    private static final String MARCH_PUT = "O";
    private static final String APRIL_PUT = "P";
    private static final String MAY_PUT = "Q";
    private static final String JUNE_PUT = "R";
    private static final String JULY_PUT = "S";
    private static final String AUGUST_PUT = "T";
    private static final String SEPTEMBER_PUT = "U";
    private static final String OCTOBER_PUT = "V";
    private static final String NOVEMBER_PUT = "W";
    private static final String DECEMBER_PUT = "X";

    private static final String BLANK = "";

    /**
     * Two digits, three letters in either case, then two digits. Any other length or order fails
     * to match.
     */
    private static final String EXP_MONTH_REGEX = "\\d{2}[A-Za-z]{3}\\d{2}";
    /**
     * Digits, at most one dot, then digits. Possessive quantifiers mean no backtracking. It
     * accepts "12.5", ".5" and "12.", and with matches() also "" and ".".
     */
    private final String STRIKE_REGEX = "[\\d]*+[.]{0,1}[\\d]*+";

    private static final int DEFAULT_MONTH_INDEX = 0;
    private static final int DEFAULT_PRICE_INDEX = 0;
    private static final boolean DEFAULT_IS_CALL = true;

    private static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    private static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();
    private static final DecimalFormat strikePriceFormat = new DecimalFormat();

    static {
        // Prices and cents show at least 2 and at most 4 fraction digits. For example, 1.5 shows
        // as "1.50".
        priceFormat.setMaximumFractionDigits(4);
        priceFormat.setMinimumFractionDigits(2);
        centsTextFormat.setMaximumFractionDigits(4);
        centsTextFormat.setMinimumFractionDigits(2);
        // Strikes always show exactly 2 fraction digits. For example, 45 shows as "45.00" and 7.5
        // as "7.50".
        strikePriceFormat.setMaximumFractionDigits(2);
        strikePriceFormat.setMinimumFractionDigits(2);
    }

    private final CellConstraints cell = new CellConstraints();

    private final NJComboBox<String> sideComboBox = new NJComboBox<String>();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    /**
     * Up to nine fraction digits are shown without trailing zeros. For example, 1.5 shows as "1.5"
     * and 2 as "2".
     */
    private final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    private final NJComboBox<String> destinationComboBox = new NJComboBox<String>();
    private final JCheckBox clearOrderCheckbox = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);
    private final JRadioButton cashRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Cash"));
    private final JRadioButton marginRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Margin"));
    private final JButton dateButton = new JButton(doneAwayBundle.getString("DoneAway_Date"));
    private final JRadioButton centsRadio = new JRadioButton(doneAwayBundle.getString("OptionsDoneAway_Cents"));
    private final JRadioButton flatRateRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_FlatRate"));
    private final JRadioButton basisPointsRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_BasisPoints"));
    private final NumberField centsText = new NumberField(centsTextFormat);
    private final JTextField totalCommText = new JTextField("0");
    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();

    private final NumberField otherFeeText = new NumberField(priceFormat);

    private final NJComboBox<String> positionComboBox = new NJComboBox<String>();
    private final JRadioButton underlierRB = new JRadioButton(doneAwayBundle.getString("AODA_Underlyer"));
    private final JTextField underlierTextField = new JTextField();
    private final DefaultComboBoxModel<ExpireMonthComboBoxItem> expMonthModel = new DefaultComboBoxModel<ExpireMonthComboBoxItem>();
    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<ExpireMonthComboBoxItem>(expMonthModel);
    private final DefaultComboBoxModel<StrikePriceItem> strikePriceModel = new DefaultComboBoxModel<StrikePriceItem>();
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<StrikePriceItem>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox<String>();
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JRadioButton symbolRB = new JRadioButton(doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();

    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<String>(BlotterCodes.getCodes().toArray(
            new String[0]));
    private NJComboBox subAccountComboBox = null;
    private JTextField memoTextField = null;
    private JTextField customText1TextField = null;
    private JTextField customText2TextField = null;
    private JTextField customText3TextField = null;

    private final JButton okButton = new JButton(generalBundle.getString("OK_Str"));
    private final JButton cancelButton = new JButton(generalBundle.getString("Cancel_Str"));

    private final ExpMonthActionListener expMonthListener = new ExpMonthActionListener();
    private final StrikeComboListener strikeComboListener = new StrikeComboListener();
    private final UnderlierSymbolListener underlierSymbolListener = new UnderlierSymbolListener();
    private final OptionSymbolListener optionSymbolListener = new OptionSymbolListener();
    private final List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList(1);
    /**
     * A Vector, so concurrent adds and removes on the list itself are synchronized.
     */
    private final List<NeoPlugin> registeredHelperPlugins = new Vector<NeoPlugin>();
    // Listener for failed symbol subscriptions
    private final SubscriptionFailedListener subscriptionFailedListener;

    private Date orderDate = new Date();
    private HashMap<String, SymbolData> optionSymbolDataMap = new HashMap<String, SymbolData>();
    private GregorianCalendar expDate = null;
    /**
     * -1.0 means no strike has been chosen yet. The month listener resets it to this value.
     */
    private double strikePrice = -1.0;
    private boolean optionIsCall = true;
    private int optionType = 0;
    /**
     * -1 means no exchange has been chosen yet.
     */
    private int optionExchange = -1;
    private OptionRootData optionRoot = null;
    /**
     * Starts true so the first underlier entry counts as a change.
     */
    private boolean underlierChanged = true;
    private String previousUnderlier = "";
    private String subscribeString;
    private SymbolData subscribedSymbolData = null;
    private SymbolData subscribedOptionSymbolData = null;
    private OCPortfolio ocPortfolio;
    private OptionChain optionChain;
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;
    private OEAccountDoneAway.MODE currentMode;
    private boolean ignoreFillSizeChange = false;
    private boolean ignoreOrderSizeChange = false;
    private boolean allowPartialFills = false;
    private boolean orderSizeIsSet = false;
    private boolean errorDialogShowing = false;
    private NTarget initialNTarget = null;

    private NTarget associatedNTarget = null;
    private OEMessage originalMessage = null;
    /**
     * Only the first portion of the class appears here; these fields are set later in the dialog's
     * life.
     */
    private OEFieldOrderID sourceOrderID = null;
    private boolean isTargetRelated = false;
    private long selectedPortfolioTargetID = 0;
    private String selectedTargetID = null;
    private String selectedTargetIDStr = null;
    private String selectedTargetRefID = "";
    private String pluginEventSource = null;
    private boolean allowPluginNotify = true;
    private JComponent pluginPanel;
    private NeoAction orderAction;
    private NeoAction confirmingAction;
    private List<ActionListener> pluginActionEventListeners = new Vector<ActionListener>();

    private ExchangeCode previousExchangeCode;

    private JPanel mainPanel = null;
    protected ClearingBrokerPanel clearingBrokerPanel;

    public OEAccountOptionsDoneAway(final Container parent) {
        this(parent, OEAccountDoneAway.MODE.CREATE);
    }

    public OEAccountOptionsDoneAway(final Container parent, final OEAccountDoneAway.MODE mode) {
        this(parent, mode, null);
    }

    /**
     * Copies target context from a tree-table node, when given, then builds the dialog.
     * isTargetRelated becomes true if the node carries a portfolio target ID, a target ID string,
     * a target calculator, or a non-blank forwarded reference ID. A target ID on its own does not
     * set it.
     */
    public OEAccountOptionsDoneAway(final Container parent, final OEAccountDoneAway.MODE mode, final TreeTableNode tmNode) {
        super(parent, DONE_AWAY_TITLE, false);
        this.currentMode = mode;
        if (tmNode != null) {
            // The cast assumes the field is an OEFieldLong; any other field type throws
            // ClassCastException here.
            final OEFieldLong portfolioTargetIDField = (OEFieldLong) tmNode.findOEField(36903);
            if (portfolioTargetIDField != null) {
                selectedPortfolioTargetID = portfolioTargetIDField.getLongInteger();
                isTargetRelated = true;
            }

            // Unlike the neighbouring fields, this one does not by itself make the dialog
            // target-related.
            final OEField selectedTargetIDField = tmNode.findOEField(270);
            if (selectedTargetIDField != null) {
                selectedTargetID = selectedTargetIDField.getDataAsString();
            }

            final OEField targetIDStrField = tmNode.findOEField(194);
            if (targetIDStrField != null) {
                selectedTargetIDStr = targetIDStrField.getDataAsString();
                isTargetRelated = true;
            }

            // An absent target calculator becomes null, which sends control to the
            // forwarding-message path below.
            final TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(tmNode).orElse(null);
            if (target != null) {
                // Seeds the initial target from the calculator's order message, and takes the
                // reference ID from the calculator's ID instead of from a forwarding message.
                initialNTarget = new NTarget(target.getOrderMessage());
                selectedTargetRefID = target.getId();
                isTargetRelated = true;
            } else {
                OEField targetRefIDField = null;
                // Only order-calculator nodes and editable tree-table nodes yield a forwarding
                // message. Any other node kind leaves the reference ID empty.
                final OrderConfirmMessage toa = target != null ? OrderConfirmMessage.createTargetForwardingMessage(tmNode)
                        : (tmNode instanceof OrderCalculatorProvider) ? OrderConfirmMessage.createOrderForwardingMessage(tmNode)
                                : (tmNode instanceof EditableTreeTableNode) ? OrderConfirmMessage.createDoneAwayForwardingMessage(tmNode)
                                        : null;
                // The forwarding message may lack this field, in which case the reference ID keeps
                // its default empty value.
                targetRefIDField = toa != null ? toa.getField(Integer.valueOf(271)) : null;
                if (targetRefIDField != null) {
                    selectedTargetRefID = targetRefIDField.getDataAsString();
                    // A reference ID that is empty or only whitespace is stored but does not mark
                    // the dialog as target-related.
                    if ((selectedTargetRefID != null) && (selectedTargetRefID.trim().length() > 0)) {
                        isTargetRelated = true;
                    }
                }
            }
        }
        // The components must exist before listeners are attached. In EDIT mode no item listeners
        // are added, so field changes do not trigger the create-mode reactions.
        init();
        if (currentMode != OEAccountDoneAway.MODE.EDIT) {
            addItemListeners();
        }
        // Symbol subscription failure listener
        this.subscriptionFailedListener = new SubscriptionFailedListener() {
            @Override
            public void subscriptionFailed(final String subscribeString) {
                // A null string never matches, and neither does a subscription that has since been
                // superseded.
                if ((subscribeString != null) && subscribeString.equals(OEAccountOptionsDoneAway.this.subscribeString)) {
                    // Re-enable the exchange combo box
                    OEAccountOptionsDoneAway.this.exchangeComboBox.setEnabled(true);
                    // Re-enable the currency combo box
                    OEAccountOptionsDoneAway.this.currencyComboBox.setEnabled(true);
                    // Revert to actual currency mapping
                    OEAccountOptionsDoneAway.this.applyCurrencyMapping(subscribeString);
                }
            }
        };
        // Set the initial OK button state
        updateOKButtonState();
    }

    /**
     * Runs on every expiry month change. It clears the chosen option before the strike list is
     * rebuilt for the new month. It then re-derives the option symbol from whatever strike the
     * rebuilt combo now shows.
     */
    private class ExpMonthActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Reset the strike price and related option parameters before reloading the strike list
            strikePrice = -1.0;
            // A value of -1 for type and exchange, together with a null root, means no option is
            // chosen until a strike selection sets them again.
            optionType = -1;
            optionExchange = -1;
            optionRoot = null;
            loadStrikeList(optionChain);
            // This must follow loadStrikeList, otherwise the symbol would come from the previous
            // month's strike list.
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    private class StrikeComboListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            setOptionSymbolFromStrikeCBSelection();
        }
    }

    /**
     * Combo-box entry that wraps one option's data. Its toString is the visible text: strike
     * string, a space, then display symbol. For example, "45.00" and "ABC" show as "45.00 ABC". A
     * null optionData makes toString throw.
     */
    private class StrikePriceItem {
        private final OptionData optionData;

        public StrikePriceItem(final OptionData optionData) {
            this.optionData = optionData;
        }

        public OptionData getOptionData() {
            return optionData;
        }

        @Override
        public String toString() {
            return optionData.getStrikePriceString() + " " + optionData.getDisplaySymbolString();
        }
    }

    /**
     * Listens for option symbol lookups. It acts only on completed requests, and hands the work to
     * the Swing event thread because the result updates dialog components.
     */
    private class OptionSymbolListener implements NSymbolChangedListener {
        @Override
        public void symbolChanged(final SymbologyInfo si, final NSymbolChangedEvent event) {
            final SymbolData sd = event.getSymbolData();
            if (sd.isRequestComplete()) {
                // Symbol events may arrive off the event dispatch thread. invokeLater defers the
                // Swing updates onto it.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setupOrphanOptionSymbol(sd);
                    }
                });
            }
        }

        /**
         * The mask limits which symbol changes reach symbolChanged.
         */
        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        /**
         * Unsubscribes first so this symbol sends no further updates. If the symbol has no option
         * data attribute, nothing else happens.
         */
        private void setupOrphanOptionSymbol(final SymbolData symbolData) {
            unsubscribeOptionSymbol(symbolData);
            final OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionDataAD != null) {
                final OptionData od = (OptionData) optionDataAD.getValue();
                // The second argument is passed as true for a symbol resolved outside the loaded
                // chain.
                dataRefreshed2(od, true);
            }
        }
    }
}
