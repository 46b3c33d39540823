/*
 * Builds and runs a Swing dialog for entering or editing a done-away trade: sizes, side, symbol,
 * price, account, destination, commission and settlement details, plus an optional
 * account-allocation area and target-plugin panels. After construction, initComponents must run to
 * build the layout and wire the listeners; setupPosition can then load an existing OEMessage into
 * the controls. Symbol and exchange edits subscribe through the user's portfolio. The
 * SymbolInfoListener callback then fills symbolData, price formatting, exchange and currency, and
 * re-enables the controls that the focus listeners disabled. checkValues reruns after most edits
 * to decide whether OK and Allocate are enabled. On OK, getDoneAwayMessage(true) validates the
 * controls into one OEMessage, and sendPosition embeds allocation messages, runs it through a
 * MultiOrderAction and sends it over OEServerConnection.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.AllocateTradeFeebackProvider;
import com.rentazo.allocationBunching.AllocationAccountsDoneListener;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.view.ActionABCommissionMapHandler;
import com.rentazo.allocationBunching.view.AllocateAccountPanel;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.OESymbolAttributeID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SubscriptionFailedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDoneAwayDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.IDSourceComboBox;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NComboBoxRenderer;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NFValueChangedListener;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Done Away dialog.
 */
public class OEAccountDoneAway extends NDialog implements OEAccountDoneAwayInterface, ActionListener,
        DocumentListener,
        AllocationAccountsDoneListener,
        AllocateTradeFeebackProvider,
        PluginParentPanelInterface {

    /**
     * Mode flags: EDIT sets only isEdit, CREATE only isCreate, and CREATE_WITH_TARGET sets both.
     * So isCreate() holds for CREATE and CREATE_WITH_TARGET, and isEdit() for EDIT and
     * CREATE_WITH_TARGET, while checks written as currentMode == MODE.EDIT or != MODE.EDIT single
     * out plain EDIT. The class mixes both styles, so CREATE_WITH_TARGET takes the edit branch of
     * some checks and the create branch of others.
     */
    public enum MODE {
        EDIT(true, false),
        CREATE(false, true),
        CREATE_WITH_TARGET(true, true);

        private final boolean isEdit;
        private final boolean isCreate;

        MODE(boolean isEdit, boolean isCreate) {
            this.isEdit = isEdit;
            this.isCreate = isCreate;
        }

        public boolean isEdit() {
            return isEdit;
        }

        public boolean isCreate() {
            return isCreate;
        }
    }

    private static final ResourceHandler ideaLinkBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    protected static final String BLANK = "";
    /**
     * Display strings for the side combo box; getSide and getDoneAwayMessage compare the selected
     * item to these with equals, so the combo's items must be these same strings.
     */
    protected static final String buyString = OrderEntryStrings.BOUGHT_STRING;
    protected static final String sellString = OrderEntryStrings.SOLD_STRING;
    protected static final String shortString = OrderEntryStrings.SHORTED_STRING;
    protected static final String coverString = OrderEntryStrings.COVERED_STRING;
    protected static final String buyMinusString = OrderEntryStrings.BUYMINUS_STRING;
    protected static final String sellPlusString = OrderEntryStrings.SELLPLUS_STRING;
    protected static final String sellShortExString = OrderEntryStrings.SSX_STRING;
    private static final String sizeErrStr = doneAwayBundle.getString("DoneAway_SizeErr");
    private static final String sizeErrTitleStr = doneAwayBundle.getString("DoneAway_SizeErrTitle");

    /**
     * Only four sides are offered in the combo; setupTradeType also names the other three strings
     * when it loads a side from a message.
     */
    private static final String[] sideStrings = {buyString, sellString, shortString, coverString};

    /**
     * These formats are static, so every dialog instance shares them, and the commission radio
     * handlers and setNewSymbol change their settings at run time. The static block below gives
     * priceFormat two to four fraction digits, so zero prints as 0.00.
     */
    protected static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    protected static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();

    static {
        // centsTextFormat starts with no minimum fraction digits, so a cents rate of 2 shows as 2.
        // Later the flat-rate radio raises that minimum to two for every open dialog, and the
        // other radios lower it again.
        priceFormat.setMaximumFractionDigits(4);
        priceFormat.setMinimumFractionDigits(2);
        centsTextFormat.setMaximumFractionDigits(4);
        centsTextFormat.setMinimumFractionDigits(0);
    }

    /**
     * True once a date earlier than the current minute is in effect; getDoneAwayMessage then
     * stamps the message with orderDate instead of the current time.
     */
    private boolean isPastTime = false;
    /**
     * One listener instance serves every portfolio symbol subscription of this dialog; it is
     * removed before each new registration and in dispose, so the same object must be used
     * throughout.
     */
    protected final SymbolInfoListener symbolListener = new SymbolInfoListener();
    protected final JTextField totalCommText = new JTextField();
    protected final JRadioButton centsRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Cents"));
    protected final AccountComboBox accountComboBox = new AccountComboBox(false);
    protected final NJComboBox sideComboBox = new NJComboBox(sideStrings);
    protected final NJComboBox destinationComboBox = new NJComboBox();
    protected final NJComboBox exchangeComboBox = new NJComboBox();
    protected final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    /**
     * Fill size editor. When the showFillSize preference is off it is disabled and the order-size
     * listener keeps it equal to the order size.
     */
    protected final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    protected final JTextField symbolText = new JTextField();
    protected final RefIDComboBox refIDCB = new RefIDComboBox();
    protected final NumberField otherFeeText = new NumberField(priceFormat);
    protected final IDSourceComboBox idSourceComboBox = new IDSourceComboBox();
    /**
     * Items come from BlotterCodes; setupBlotterCode selects a code parsed from a message, and
     * getDoneAwayMessage writes the selection back as field 813.
     */
    protected final NJComboBox blotterCodeComboBox = new NJComboBox(BlotterCodes.getCodes().toArray(new String[0]));
    protected final JTextField securityIDText = new JTextField();
    /**
     * The pattern allows up to nine fraction digits. getDoneAwayMessage and adjustTotalCommission
     * reparse the text through Util.parsePrice with the symbol's price bases, not through this
     * format.
     */
    protected final NumberField incPrice = new NumberField(new DecimalFormat("0.#########"));
    /**
     * Holds the commission rate for whichever commission radio is selected: cents per unit, basis
     * points, or the flat amount itself. adjustTotalCommission turns it into the total shown in
     * totalCommText.
     */
    protected final NumberField centsText = new NumberField(centsTextFormat);
    protected final JCheckBox clearOrderCheckbox = new JCheckBox(doneAwayBundle.getString("DoneAway_Clear"));
    protected final JCheckBox reportOatsCheckbox = new JCheckBox(doneAwayBundle.getString("DoneAway_ReportOATS"));
    protected final JRadioButton cashRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Cash"));
    protected final JRadioButton marginRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Margin"));
    protected final JRadioButton flatRateRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_FlatRate"));
    protected final JRadioButton basisPointsRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_BasisPoints"));
    protected final JButton dateButton = new JButton(doneAwayBundle.getString("DoneAway_Date"));
    protected final JButton OKButton = new JButton(ideaLinkBundle.getString("OK_Str"));
    /**
     * Set by createClearingBrokerPanel only while FeatureData.useClearingBroker() is true, and
     * null otherwise; getDoneAwayMessage reads it whenever that flag is true.
     */
    protected ClearingBrokerPanel clearingBrokerPanel;

    protected final ActiveCurrencyComboBox settleCcyComboBox = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox settleTypeComboBox = new EnumComboBox<>(SettlementType.class, true);

    /**
     * Color data for the destination renderer; addDoneAwayDests hands it the server's full
     * destination list.
     */
    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();
    /**
     * The sub-account combo and the four text fields are created by initSubAccount only when
     * feature 103 is enabled. Every other use of them sits behind the same feature check.
     */
    protected NJComboBox subAccountComboBox = null;
    protected JTextField memoTextField = null;
    protected JTextField customText1TextField = null;
    protected JTextField customText2TextField = null;
    protected JTextField customText3TextField = null;

    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final JButton cancelButton = new JButton(ideaLinkBundle.getString("Cancel_Str"));

    private final NJComboBox firmComboBox = new NJComboBox();
    /**
     * Registered with the portfolio in initComponents and removed in dispose; it reacts only to
     * failures for the subscribeString this dialog last requested.
     */
    private final SubscriptionFailedListener subscriptionFailedListener;


    /**
     * Auto plugins fetched at construction; initComponents starts the enabled TargetPlugins among
     * them outside plain EDIT.
     */
    private final List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList(1);
    /**
     * Filled through registerHelperPlugin; initComponents mounts their panels and dispose calls
     * cleanup on each.
     */
    private final List<NeoPlugin> registeredHelperPlugins = new Vector<>();
    /**
     * Tree-table node the dialog was opened from, or null; the constructor reads target
     * identifiers from it and getNTarget derives an NTarget from it.
     */
    private final TreeTableNode tmNode;
    private final OEAccountDoneAwayCalendarAction oeAccountDoneAwayCalendarAction;

    // icons for the expand indicator of the allocate toggle button
    private final ImageIcon expandIcon_down = new ImageIcon(imageHandler.getResource("upDownImage"));
    private final ImageIcon expandIcon_up = new ImageIcon(imageHandler.getResource("upDownSelected"));


    /**
     * Chosen order date. It reaches the message only while isPastTime is true.
     */
    protected Date orderDate = new Date();
    /**
     * Requests the commission account map for the selected account; this dialog hears of its
     * arrival through allocationAccountsDone.
     */
    protected ActionABCommissionMapHandler actionABCommissionMapHandler = new ActionABCommissionMapHandler();


    /**
     * Toggles the allocation area; setMode hides it entirely in plain EDIT.
     */
    protected JToggleButton allocateButton = new JToggleButton(doneAwayBundle.getString("DoneAway_Allocate_Label"));

    /**
     * Last symbol text that triggered a subscription; SymbolFocusListener does not resubscribe
     * while the text is unchanged.
     */
    private String previousSymbol;
    /**
     * Exchange that was selected before the latest edit; ExchangeFocusListener resubscribes only
     * when the selected exchange code differs from it.
     */
    private ExchangeCode previousExchangeCode;
    /**
     * Result of the latest symbol lookup, null until one completes. It drives price bases, size
     * increments, the security ID, locate and hard-to-borrow checks, and the symbology fields of
     * the message.
     */
    private SymbolData symbolData = null;
    /**
     * Subscription string of the last exchange-driven lookup, compared with the string passed to
     * subscriptionFailedListener.
     */
    private String subscribeString;
    /**
     * Locate firm remembered when the side leaves short or sell plus, and restored when it
     * returns; an account change discards it.
     */
    private String savedShortLocateString = null;
    private AllocateAccountPanel allocateAccountPanel = null;
    private JPanel allocateAccountWrapperPanel = new JPanel();
    private List<ActionListener> autoPluginActionEventListeners = new Vector<>();
    /**
     * Non-null only while handleAutoPluginActionEvent runs, so notifications raised during that
     * handling carry the originating plugin's source.
     */
    private String pluginEventSource = null;
    private JComponent pluginPanel;
    private NeoAction orderAction;
    private NeoAction confirmingAction;
    private String selectedTargetID;
    private String selectedTargetIDStr;
    private String selectedTargetRefID = "";
    /**
     * Zero means no portfolio target; getDoneAwayMessage writes the target ID only when it is
     * non-zero.
     */
    private long selectedPortfolioTargetID = 0L;
    private OEMessage originalMessage;
    private OEFieldOrderID sourceOrderID;
    private MODE currentMode;
    private boolean isTargetRelated = false;
    /**
     * Last size set through setOrderSize; getDoneAwayMessage compares the spinner with it before
     * rejecting a zero fill.
     */
    private int originalOrderSize = 0;
    /**
     * Cleared while handleAutoPluginActionEvent rewrites the controls, so notifyPlugins stays
     * silent until the reload is finished.
     */
    private boolean allowPluginNotify = true;
    /**
     * Read from preferences in initComponents; false makes the fill size follow the order size.
     */
    private boolean showFillSize = false;
    /**
     * Whether the order size was non-zero when the fill-size field last gained or lost focus. It
     * decides whether a fill larger than the order is rejected or raises the order size.
     */
    private boolean orderSizeIsSet = false;

    private Font preferredFont = LAFSettings.getDialogFont();

    /**
     * Guards addItemListeners, which both initComponents and initFields can reach.
     */
    private boolean itemListenersAdded = false;


    /**
     * Opens in CREATE mode with no source node and no original message.
     */
    public OEAccountDoneAway(Container parent) {
        this(parent, MODE.CREATE);
    }

    public OEAccountDoneAway(Container parent, MODE mode) {
        this(parent, mode, null);
    }

    public OEAccountDoneAway(Container parent, MODE mode, TreeTableNode tmNode) {
        this(parent, mode, tmNode, null);
    }

    /**
     * Records the mode, source node, original message and target identifiers only; no control is
     * laid out until initComponents is called. The dialog counts as target-related when the node
     * carries field 36903, field 194, a target calculator provider, or a non-blank field 271 in
     * the forwarding message built from an order-calculator node.
     */
    public OEAccountDoneAway(Container parent, MODE mode, TreeTableNode tmNode, OEMessage oeMsg) {
        super(parent, "Done Away", false);
        originalMessage = oeMsg;
        // setMode can run this early because allocateButton is created by a field initializer, and
        // field initializers run before the constructor body.
        setMode(mode);
        this.tmNode = tmNode;

        OEField targetRefIDField = null;

        if (tmNode != null) {
            // The dialog is target-related when launched from a node carrying target information
            OEFieldLong portfolioTargetIDField = (OEFieldLong) tmNode.findOEField(36903);
            if (portfolioTargetIDField != null) {
                selectedPortfolioTargetID = portfolioTargetIDField.getLongInteger();
                isTargetRelated = true;
            }

            // Field 270 supplies selectedTargetID but does not by itself make the dialog
            // target-related.
            OEField selectedTargetIDField = tmNode.findOEField(270);
            if (selectedTargetIDField != null) {
                selectedTargetID = selectedTargetIDField.getDataAsString();
            }

            OEField targetIDStrField = tmNode.findOEField(194);
            if (targetIDStrField != null) {
                selectedTargetIDStr = targetIDStrField.getDataAsString();
                isTargetRelated = true;
            }

            // A provider returned by TreeTableNodes.firstTargetCalculatorProvider supplies the
            // target reference ID and makes the dialog target-related; only when there is none is
            // the forwarding message consulted.
            TargetCalculatorProvider target =
                    TreeTableNodes
                            .firstTargetCalculatorProvider(tmNode)
                            .orElse(null);

            if (target != null) {
                selectedTargetRefID = target.getId();
                isTargetRelated = true;
            } else {
                if (tmNode instanceof OrderCalculatorProvider) {
                    OrderConfirmMessage toa = target != null
                            ? OrderConfirmMessage.createTargetForwardingMessage(tmNode)
                            : OrderConfirmMessage.createOrderForwardingMessage(tmNode);
                    targetRefIDField = toa.getField(271);

                    if (targetRefIDField != null) {
                        selectedTargetRefID = targetRefIDField.getDataAsString();
                        if (selectedTargetRefID != null && selectedTargetRefID.trim().length() > 0) {
                            isTargetRelated = true;
                        }
                    }
                }
            }
        }

        // Bound to the date button in initComponents and given this dialog at construction.
        oeAccountDoneAwayCalendarAction = new OEAccountDoneAwayCalendarAction(this);

        // Only the failure for this dialog's own subscribeString matters. It enables the exchange
        // and currency controls that the focus listener disabled, reruns checkValues, and lets
        // applyCurrencyMapping paint the symbol field red and fall back to the default
        // exchange-to-currency mapping.
        subscriptionFailedListener = new SubscriptionFailedListener() {
            public void subscriptionFailed(String subscribeString) {
                if (subscribeString != null && subscribeString.equals(OEAccountDoneAway.this.subscribeString)) {
                    exchangeComboBox.setEnabled(true);
                    currencyComboBox.setEnabled(true);
                    checkValues();
                    applyCurrencyMapping(subscribeString);
                }
            }
        };

    }


    /**
     * Gives each control a fixed Component name; initComponents calls it after pack.
     */
    private void setComponentNames() {
        sideComboBox.setName("field.combobox.side");
        destinationComboBox.setName("field.combobox.destination");
        exchangeComboBox.setName("field.combobox.exchange");
        accountComboBox.setName("field.accounts");
        currencyComboBox.setName("field.combobox.currency");
        incOrderSize.setName("field.order.size");
        incFillSize.setName("field.fill.size");
        symbolText.setName("field.symbol");
        totalCommText.setName("field.total.comm");
        otherFeeText.setName("field.other.fee");
        idSourceComboBox.setName("field.combobox.idsource");
        blotterCodeComboBox.setName("field.combobox.blotter.code");
        securityIDText.setName("field.security.id");
        incPrice.setName("field.price");
        centsText.setName("field.cents");
        clearOrderCheckbox.setName("field.clear.order");
        reportOatsCheckbox.setName("field.report.oats");
        cashRadio.setName("button.cash");
        marginRadio.setName("button.margin");
        centsRadio.setName("button.cents");
        flatRateRadio.setName("button.flat.rate");
        basisPointsRadio.setName("button.basis.points");
        dateButton.setName("button.date");
        OKButton.setName("button.ok");
        cancelButton.setName("button.cancel");
        allocateButton.setName("button.allocate");
        firmComboBox.setName("field.cobobox.shortlocate");
    }

    /**
     * The renderer takes its colors from defaultDestinationColors, which addDoneAwayDests fills,
     * so initComponents runs addDoneAwayDests first.
     */
    private void initDestinationColorRenderer() {
        DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
        defaultDestRenderer.setDestinationColors(defaultDestinationColors);
        defaultDestRenderer.setComboBox(destinationComboBox);
        destinationComboBox.setRenderer(defaultDestRenderer);
    }

    /**
     * Builds the whole dialog and must run once after construction and before setupPosition, which
     * uses controls created here. In order, it seeds lists and defaults, lays out the form panels,
     * starts target plugins and adds their panels, sets the tab order, applies the clear and OATS
     * defaults, and registers listeners. Last it packs and places the dialog. Listeners are added
     * after the initial values are set, so those setup calls do not run the handlers.
     */
    public void initComponents() throws Exception {
        setTitle(doneAwayBundle.getString("DoneAway_Title"));

        // localPriceFormat is static and may still hold price bases from a symbol loaded earlier;
        // only its digit range is reset here.
        localPriceFormat.setMinimumFractionDigits(priceFormat.getMinimumFractionDigits());
        localPriceFormat.setMaximumFractionDigits(priceFormat.getMaximumFractionDigits());

        JLabel sideLabel = new JLabel(doneAwayBundle.getString("DoneAway_BuySell"), SwingConstants.TRAILING);
        JLabel orderSizeLabel = new JLabel(doneAwayBundle.getString("DoneAway_OrderSize"), SwingConstants.TRAILING);
        JLabel fillSizeLabel = new JLabel(doneAwayBundle.getString("DoneAway_FillSize"), SwingConstants.TRAILING);
        JLabel symbolLabel = new JLabel(doneAwayBundle.getString("DoneAway_Symbol"), SwingConstants.TRAILING);
        JLabel priceLabel = new JLabel(doneAwayBundle.getString("DoneAway_Price"), SwingConstants.TRAILING);
        JLabel destinationLabel = new JLabel(doneAwayBundle.getString("DoneAway_Destination"), SwingConstants.TRAILING);
        JLabel refIDLabel = new JLabel("Ref. ID:", SwingConstants.TRAILING);
        JLabel accountLabel = new JLabel(doneAwayBundle.getString("DoneAway_Account"), SwingConstants.TRAILING);
        JLabel dateLabel = new JLabel(doneAwayBundle.getString("DoneAway_ValidFrom"), SwingConstants.TRAILING);
        JLabel currencyLabel = new JLabel(doneAwayBundle.getString("CurrencyComboBox_label"), SwingConstants.TRAILING);
        JLabel exchangeLabel = new JLabel(doneAwayBundle.getString("ExchangeComboBox_label"), SwingConstants.TRAILING);
        JLabel totalCommLabel = new JLabel(doneAwayBundle.getString("DoneAway_Commission"), SwingConstants.TRAILING);
        JLabel otherFeeLabel = new JLabel(doneAwayBundle.getString("DoneAway_OtherFee"), SwingConstants.TRAILING);
        JLabel blotterCodeLabel = new JLabel(doneAwayBundle.getString("BlotterCodeComboBox_label"), SwingConstants.TRAILING);
        JLabel idSourceLabel = new JLabel(doneAwayBundle.getString("DoneAway_IDSource"), SwingConstants.TRAILING);
        JLabel securityIDLabel = new JLabel(doneAwayBundle.getString("DoneAway_SecurityID"), SwingConstants.TRAILING);
        JLabel shortLocateLabel = new JLabel(doneAwayBundle.getString("DoneAway_ShortLocate"), SwingConstants.TRAILING);
        JLabel commFeesLabel = new JLabel("Commission/Fees: ", SwingConstants.TRAILING);
        final JLabel settleCcyLabel = new JLabel(doneAwayBundle.getString("DoneAway_Settlement_Currency"), SwingConstants.TRAILING);
        final JLabel settleTypeLabel = new JLabel(doneAwayBundle.getString("DoneAway_Settlement_Type"), SwingConstants.TRAILING);

        // initExchangeCodeList replaces the exchange combo's model, so it runs before anything
        // selects an exchange.
        initExchangeCodeList();
        // A NONE entry goes to the top of the ID source list, then the source with ID 5 is
        // preselected.
        idSourceComboBox.insertItemAt("NONE", 0);
        idSourceComboBox.setSelectedIDSources("5");
        checkValues();

        // Currency init
        Currency usCurrency = Currencies.getCurrencyByID("usd_key");
        // The currency combo starts on the currency found under the key usd_key; a later symbol
        // lookup or loaded message can replace it.
        currencyComboBox.setSelectedCurrency(usCurrency.getID());

        // Editable, so a destination outside the server's done-away list can be typed;
        // getDoneAwayMessage uppercases whatever text ends up selected.
        destinationComboBox.setEditable(true);
        addDoneAwayDests();
        accountComboBox.setRenderer(new AccountRenderer());
        accountComboBox.setData(OEServerConnection.getAccountCollection().getAccountList());
        accountComboBox.setEditable(true);

        initDestinationColorRenderer();

        // Cash and margin exclude each other, with cash preselected; getDoneAwayMessage maps them
        // to account type 1 or 2 unless the side forces type 4.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(marginRadio);
        buttonGroup.add(cashRadio);

        cashRadio.setSelected(true);

        centsText.setColumns(6);
        centsText.setValue(0);

        ButtonGroup commissionGroup = new ButtonGroup();

        commissionGroup.add(flatRateRadio);
        commissionGroup.add(centsRadio);
        commissionGroup.add(basisPointsRadio);

        // preselect the commission kind found in the original message
        if (originalMessage != null) {
            // No action listeners are attached to these radios yet, so doClick here only selects
            // the radio; setupCommission clicks again later, when the listeners are in place.
            OEField basisPointsField = originalMessage.findField(894);
            OEFieldDouble flatFeeField = (OEFieldDouble) originalMessage.findField(93);
            if (basisPointsField != null) {
                basisPointsRadio.doClick();
            } else if (flatFeeField != null) {
                flatRateRadio.doClick();
            } else {
                centsRadio.doClick();   // by default
            }
        } else {
            centsRadio.setSelected(true);
        }


        // The total commission is computed by adjustTotalCommission and never typed, so its field
        // is disabled.
        totalCommText.setEnabled(false);
        otherFeeText.setText(priceFormat.format(0));
        incOrderSize.setColumns(8);
        incFillSize.setColumns(8);
        incPrice.setColumns(8);
        centsText.setColumns(8);
        totalCommText.setColumns(8);
        otherFeeText.setColumns(8);

        initRadioOrCheckBox(marginRadio);
        initRadioOrCheckBox(cashRadio);
        initRadioOrCheckBox(flatRateRadio);
        initRadioOrCheckBox(centsRadio);
        initRadioOrCheckBox(basisPointsRadio);

        blotterCodeComboBox.setEditable(false);

        // Both size editors range from 0 to Integer.MAX_VALUE and spin by lot size. symbolData is
        // still null here; setNewSymbol sets the real increment once a symbol arrives.
        incOrderSize.setValue(0);
        incOrderSize.setMaximum(Integer.MAX_VALUE);
        incOrderSize.setMinimum(0);
        incOrderSize.setLotSizeSpinning(true);
        incOrderSize.setIncrement(symbolData);

        incFillSize.setValue(0);
        incFillSize.setMaximum(Integer.MAX_VALUE);
        incFillSize.setMinimum(0);
        incFillSize.setLotSizeSpinning(true);
        incFillSize.setIncrement(symbolData);

        // Reference IDs start from the defaults for no symbol. The preselected value is derived
        // from the original message, which is null unless one was passed to the constructor.
        refIDCB.updateDefaultRefIDList(symbolData);
        OrderEntryDefaults defaults = OESettingsData.getDefaults(false);
        String defaultRefIDString = OESettingsData.getRefID(originalMessage);
        refIDCB.setSelectedItem(defaultRefIDString);

        // Whether the reference ID can be typed is a user preference that defaults to false.
        boolean refIDEditable = defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
        refIDCB.setEditable(refIDEditable);

        // With this preference off the fill field stays disabled and mirrors the order size; the
        // preference defaults to CompanyBrand.isSAC().
        showFillSize = defaults.getBooleanProperty(null, "preference.defaults.doneAway.show.fillSize", CompanyBrand.isSAC());
        incFillSize.setEnabled(showFillSize);
        incFillSize.setToolTipText(doneAwayBundle.getString("DoneAway_FillSize.bypass"));

        // show/hide the short locate combo box depending on user feature
        if (UserData.getMasterUser().isFeatureEnabled(75))
        {
            // The locate list is filled from whatever account, destination and symbol are selected
            // at this point. The combo stays disabled until the side becomes short or sell plus.
            initializeFirmCB();
            firmComboBox.setEnabled(false);
        } else {
            firmComboBox.setVisible(false);
        }

        createClearingBrokerPanel();

        // form layout

        CellConstraints cell = new CellConstraints();     // to specify the position of component in the layout

        // Commission panel: the radios sit in column 2 with the rate field beside the cents radio,
        // followed by a divider and the total and other-fee rows.
        JPanel commissionPanel = new JPanel(new FormLayout("5px, left:default, 2dlu, fill:default:grow, 4px", "default, 1px, default, 1px, default, 3dlu, default, 2dlu, default, 2dlu, default, 2px"));

        Insets leftInsets = new Insets(0, 4, 0, 0);
        cell.insets = leftInsets;

        commissionPanel.add(flatRateRadio, cell.xy(2, 1));
        commissionPanel.add(centsRadio, cell.xy(2, 3));
        commissionPanel.add(centsText, cell.xy(4, 3));
        commissionPanel.add(basisPointsRadio, cell.xy(2, 5));

        Insets bottomInsets = new Insets(0, 0, 4, 0);
        cell.insets = bottomInsets;
        Insets defaultInsets = new Insets(0, 0, 0, 0);
        cell.insets = defaultInsets;

        commissionPanel.add(new Divider(), cell.xyw(2, 7, 4));
        commissionPanel.add(totalCommLabel, cell.xy(2, 9, "R,C"));
        commissionPanel.add(totalCommText, cell.xy(4, 9));
        commissionPanel.add(otherFeeLabel, cell.xy(2, 11, "R,C"));
        commissionPanel.add(otherFeeText, cell.xy(4, 11));
        commissionPanel.setBorder(ViewDefaults.getTitleBorder(null));


        JPanel accountTypePanel = new JPanel(new FormLayout("5px, default, 5px:grow", "default, 2dlu, default"));
        accountTypePanel.add(cashRadio, cell.xy(2, 1));
        accountTypePanel.add(marginRadio, cell.xy(2, 3));
        accountTypePanel.setBorder(ViewDefaults.getTitleBorder(null));

        JPanel miscPanel = new JPanel(new FormLayout("left:default:grow", "1dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 1dlu:grow"));
        miscPanel.add(clearOrderCheckbox, cell.xy(1, 2));
        miscPanel.add(accountTypePanel, cell.xy(1, 4));
        miscPanel.add(reportOatsCheckbox, cell.xy(1, 6));


        // Main form with two label/field column pairs. Rows are used in pairs: row 16 holds the
        // short locate, row 18 the commission and misc panels, rows 20 to 24 the sub-account
        // fields, and row 26 the settlement combos. Row 24 holds custom text 3 on the right and
        // the clearing broker on the left.
        FormLayout primaryLayout = new FormLayout(
                "5dlu, right:default, 5dlu, fill:125dlu:grow, 10dlu, right:default, 5dlu, fill:110dlu:grow, 5dlu",
                "5dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 10dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");

        JPanel primPanel = new JPanel(primaryLayout);

        primPanel.add(sideLabel, cell.xy(2, 2));
        primPanel.add(sideComboBox, cell.xy(4, 2));
        primPanel.add(orderSizeLabel, cell.xy(6, 2));
        primPanel.add(incOrderSize, cell.xy(8, 2));
        primPanel.add(symbolLabel, cell.xy(2, 4));
        primPanel.add(symbolText, cell.xy(4, 4));
        primPanel.add(fillSizeLabel, cell.xy(6, 4));
        primPanel.add(incFillSize, cell.xy(8, 4));
        primPanel.add(exchangeLabel, cell.xy(2, 6));
        primPanel.add(exchangeComboBox, cell.xy(4, 6));
        primPanel.add(priceLabel, cell.xy(6, 6));
        primPanel.add(incPrice, cell.xy(8, 6));
        primPanel.add(refIDLabel, cell.xy(2, 8));
        primPanel.add(refIDCB, cell.xy(4, 8));
        primPanel.add(destinationLabel, cell.xy(6, 8));
        primPanel.add(destinationComboBox, cell.xy(8, 8));
        primPanel.add(dateLabel, cell.xy(2, 10));
        primPanel.add(dateButton, cell.xy(4, 10));
        primPanel.add(accountLabel, cell.xy(6, 10));
        primPanel.add(accountComboBox, cell.xy(8, 10));
        primPanel.add(currencyLabel, cell.xy(2, 12));
        primPanel.add(currencyComboBox, cell.xy(4, 12));
        primPanel.add(idSourceLabel, cell.xy(6, 12));
        primPanel.add(idSourceComboBox, cell.xy(8, 12));
        primPanel.add(blotterCodeLabel, cell.xy(2, 14));
        primPanel.add(blotterCodeComboBox, cell.xy(4, 14));
        primPanel.add(securityIDLabel, cell.xy(6, 14));
        primPanel.add(securityIDText, cell.xy(8, 14));

        // place the short locate combo box depending on user feature
        if (UserData.getMasterUser().isFeatureEnabled(75))
        {
            primPanel.add(shortLocateLabel, cell.xy(6, 16));
            primPanel.add(firmComboBox, cell.xy(8, 16));
        }

        primPanel.add(commFeesLabel, cell.xy(2, 18, "R,T"));
        primPanel.add(commissionPanel, cell.xy(4, 18, "F,F"));
        primPanel.add(miscPanel, cell.xy(8, 18, "F,F"));

        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            initSubAccount();

            JLabel subAccountLabel = new JLabel(doneAwayBundle.getString("DoneAway_SubAccount"), SwingConstants.TRAILING);
            JLabel memoLabel = new JLabel(doneAwayBundle.getString("DoneAway_Memo"), SwingConstants.TRAILING);
            JLabel customText1Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText1"), SwingConstants.TRAILING);
            JLabel customText2Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText2"), SwingConstants.TRAILING);
            JLabel customText3Label = new JLabel(doneAwayBundle.getString("DoneAway_CustomText3"), SwingConstants.TRAILING);

            primPanel.add(subAccountLabel, cell.xy(2, 20));
            primPanel.add(subAccountComboBox, cell.xy(4, 20));
            primPanel.add(customText1Label, cell.xy(6, 20));
            primPanel.add(customText1TextField, cell.xy(8, 20));

            primPanel.add(memoLabel, cell.xy(2, 22));
            primPanel.add(memoTextField, cell.xy(4, 22));
            primPanel.add(customText2Label, cell.xy(6, 22));
            primPanel.add(customText2TextField, cell.xy(8, 22));

            primPanel.add(customText3Label, cell.xy(6, 24));
            primPanel.add(customText3TextField, cell.xy(8, 24));
        }

        if (FeatureData.useClearingBroker() && clearingBrokerPanel != null) {
            primPanel.add(clearingBrokerPanel.getClearingBrokerLabel(), cell.xy(2, 24));
            primPanel.add(clearingBrokerPanel.getClearingBrokerComboBox(), cell.xy(4, 24));
        }

        primPanel.add(settleCcyLabel, cell.xy(2, 26));
        primPanel.add(settleCcyComboBox, cell.xy(4, 26));
        primPanel.add(settleTypeLabel, cell.xy(6, 26));
        primPanel.add(settleTypeComboBox, cell.xy(8, 26));

        // Prototype values fix each combo's width, so long items do not widen the form.
        refIDCB.setPrototypeDisplayValue("NNNNNNNNNN");
        sideComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
        blotterCodeComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
        settleCcyComboBox.setPrototypeDisplayValue("NNNNNNNNNN");
        settleTypeComboBox.setPrototypeDisplayValue("NNNNNN");
        destinationComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");
        accountComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");

        exchangeComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");
        currencyComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");

        // The allocation panel is built from a message assembled, without validation, from
        // controls that are still mostly at their defaults.
        JPanel allocatePanel = getAllocationPanel();

        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jPanel.add(primPanel);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(jPanel, BorderLayout.NORTH);

        JPanel lowerPanel = new JPanel(new BorderLayout());
        lowerPanel.add(allocatePanel, BorderLayout.CENTER);

        // In every mode except plain EDIT, each enabled TargetPlugin is initialised and handed
        // this dialog under the key ConfirmOrderPanel before its confirm-prep ability runs.
        if (currentMode.isCreate() || !currentMode.isEdit()) {
            // Create and register any helper plugins.
            for (NeoPlugin plugin : allAutoPlugins) {
                if (plugin instanceof TargetPlugin && plugin.isEnabled()) {
                    plugin.initAction();
                    plugin.getUiComponents().put("ConfirmOrderPanel", this);
                    plugin.getAbilityCollection().getConfirmPrepAbility().performAbility(plugin);
                }
            }

            // There may be multiple (helper) plugins, add their panels at the bottom of the dialog
            NeoPlugin[] pluginList = registeredHelperPlugins.toArray(new NeoPlugin[registeredHelperPlugins.size()]);
            // Each registered helper's panel goes into the SOUTH region. BorderLayout holds one
            // component per region, so with several helpers the last one added is the one laid
            // out.
            for (NeoPlugin plugin : pluginList) {
                HashMap<?, ?> freshUiComponents = plugin.getUiComponents();
                pluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
                if (pluginPanel != null) {
                    pluginPanel.setName(plugin.getName());
                    pluginPanel.setVisible(true);
                    lowerPanel.add(pluginPanel, BorderLayout.SOUTH);
                }
            }
        }

        // Tab order

        ArrayList<Component> traversalOrder = new ArrayList<>();

        // Explicit tab order used by DoneAwayFocusTraversalPolicy. Tab from a control missing from
        // this list, such as the memo field, jumps to the first entry, because getIndexOf returns
        // -1 for it.
        traversalOrder.add(sideComboBox);
        traversalOrder.add(symbolText);
        traversalOrder.add(incOrderSize);
        traversalOrder.add(incFillSize);
        traversalOrder.add(exchangeComboBox);
        traversalOrder.add(incPrice);
        traversalOrder.add(refIDCB);
        traversalOrder.add(destinationComboBox);
        traversalOrder.add(dateButton);
        traversalOrder.add(accountComboBox);
        traversalOrder.add(currencyComboBox);
        traversalOrder.add(idSourceComboBox);
        traversalOrder.add(totalCommText);
        traversalOrder.add(blotterCodeComboBox);
        traversalOrder.add(otherFeeText);
        traversalOrder.add(securityIDText);

        if (UserData.getMasterUser().isFeatureEnabled(75)) {
            traversalOrder.add(firmComboBox);
        }

        traversalOrder.add(cashRadio);
        traversalOrder.add(marginRadio);
        traversalOrder.add(flatRateRadio);
        traversalOrder.add(centsRadio);
        traversalOrder.add(centsText);
        traversalOrder.add(basisPointsRadio);
        traversalOrder.add(clearOrderCheckbox);
        traversalOrder.add(reportOatsCheckbox);

        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            traversalOrder.add(subAccountComboBox);
        }

        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.TRAILING, 5, 3));
        buttonPanel.add(OKButton);
        buttonPanel.add(cancelButton);

        mainPanel.add(lowerPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(mainPanel);

        // The same order is installed on every container focus may be traversed from; the parent
        // receives it too unless the frame uses default docking.
        primPanel.setFocusTraversalPolicy(new DoneAwayFocusTraversalPolicy(traversalOrder));
        mainPanel.setFocusTraversalPolicy(new DoneAwayFocusTraversalPolicy(traversalOrder));
        getContentPane().setFocusTraversalPolicy(new DoneAwayFocusTraversalPolicy(traversalOrder));

        if (!ILFrame.isDefaultDocking()) {
            getParent().setFocusTraversalPolicy(new DoneAwayFocusTraversalPolicy(traversalOrder));
        }

        // end form layout

        dateButton.setText(DateFormat.getDateInstance().format(new Date()));

        // don't allow to edit order date on editing
        if (currentMode == MODE.EDIT) {
            dateButton.setEnabled(false);
        }

        // Clear-order starts off. Non-edit dialogs then take the preference default, the server
        // connection may forbid clearing, and editing when CompanyBrand.isSAC() is true locks both
        // boxes.
        clearOrderCheckbox.setSelected(false);
        clearOrderCheckbox.setEnabled(true);

        if (currentMode != MODE.EDIT) {
            boolean clearOrderDefault = defaults.getBooleanProperty(null, "preference.defaults.doneAway.clearOrders", CompanyBrand.isSAC());
            clearOrderCheckbox.setSelected(clearOrderDefault);
        }

        OEConnected oeConnect = OEServerConnection.getConnectedMessage();

        // When the server reports that done-away orders cannot be cleared, the box is forced off
        // and disabled.
        if (oeConnect != null) {
            boolean canClear = oeConnect.canClearDoneAway();
            clearOrderCheckbox.setEnabled(canClear);
            if (!canClear) {
                clearOrderCheckbox.setSelected(false);
            }
        }

        // OATS reporting is offered only while clearing is both enabled and selected, and it
        // starts unchecked.
        reportOatsCheckbox.setEnabled(clearOrderCheckbox.isEnabled() && clearOrderCheckbox.isSelected());
        reportOatsCheckbox.setSelected(false);
        if (CompanyBrand.isSAC() && (currentMode == MODE.EDIT)) {
            clearOrderCheckbox.setEnabled(false);
            reportOatsCheckbox.setEnabled(false);
        }

        checkValues();

        // Listeners

        idSourceComboBox.addActionListener(this);
        securityIDText.getDocument().addDocumentListener(this);

        accountComboBox.addActionListener(ev -> accountComboActionPerformed());

        sideComboBox.addActionListener(ev -> sideComboActionPerformed());

        currencyComboBox.addActionListener(ev -> currencyComboActionPerformed());

        // Keeps OATS tied to clearing: unchecking clearing clears and disables OATS, while
        // checking it enables OATS but leaves it unchecked. Both paths rerun checkValues because
        // the Allocate button also depends on clearing.
        clearOrderCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.DESELECTED) {
                    reportOatsCheckbox.setSelected(false);
                    reportOatsCheckbox.setEnabled(false);
                    checkValues();
                } else if (event.getStateChange() == ItemEvent.SELECTED) {
                    reportOatsCheckbox.setEnabled(true);
                    reportOatsCheckbox.setSelected(false);
                    checkValues();
                }
            }
        });

        destinationComboBox.addActionListener(ev -> destinationComboxActionPerformed());

        symbolText.addFocusListener(new SymbolFocusListener());

        // Order-size listener. For a target-related edit it caps the size first, then notifies
        // plugins, keeps the fill size consistent and rechecks the buttons.
        incOrderSize.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Only EDIT has isEdit true with isCreate false, so the cap applies only to
                // editing an existing target-related order.
                if (isTargetRelated && !currentMode.isCreate() && currentMode.isEdit()) {
                    // The original size comes from field 22 or, failing that, field 24638, the
                    // same fallback initFields uses.
                    OEFieldLong orderSizeField = originalMessage.getLong(22);
                    if (orderSizeField == null) {
                        orderSizeField = originalMessage.getLong(24638);
                    }
                    int origOrderSize = 0;
                    if (orderSizeField != null) {
                        origOrderSize = orderSizeField.getInteger();
                    }
                    NTarget target = null;
                    int tgtLvsQty = 0;
                    OEFieldLong portfolioTargetIDField = originalMessage.getLong(36903);
                    if (portfolioTargetIDField != null) {
                        selectedPortfolioTargetID = portfolioTargetIDField.getLongInteger();
                    }

                    // To get NTarget
                    if (selectedPortfolioTargetID != 0L) {
                        target = PortfolioQueryCallback.getNTarget(selectedPortfolioTargetID, originalMessage, "OEAccountDoneAway");
                    }

                    if (target != null) {
                        OEField targetLeavesField = target.findField(36872);
                        if (targetLeavesField != null) {
                            tgtLvsQty = targetLeavesField.getDataAsInt();
                        }
                    }
                    int orderSize = incOrderSize.getInteger();
                    // Example: an original size of 300 and target leaves of 200 give a maximum of
                    // 500; typing 650 resets the spinner to 500, which fires this listener again
                    // and then passes the check.
                    int maxOrderSize = origOrderSize + tgtLvsQty;
                    if (orderSize > maxOrderSize) {
                        setOrderSize(maxOrderSize);
                    }
                }

                notifyPlugins(new AutoPluginActionEvent(incOrderSize,
                        4, incOrderSize.getText()));

                // With the fill field shown, the fill is only pulled down to the order size (order
                // 80 with fill 100 gives fill 80); otherwise the fill is set to equal the order
                // size.
                if (showFillSize) {
                    int orderSize = incOrderSize.getInteger();
                    if (orderSize < incFillSize.getInteger()) {
                        setFillSize(orderSize);
                    }
                } else {
                    setFillSize(incOrderSize.getInteger());
                }

                checkValues();
            }

        });

        // Fill-size listener: a fill larger than the order is either rejected or raises the order
        // size, and then the commission total and the allocation panel follow the new fill.
        incFillSize.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (incFillSize.getInteger() > incOrderSize.getInteger()) {
                    // If the order size was already non-zero when the field last gained or lost
                    // focus, the fill is reset to the order size and an error is shown; otherwise
                    // the order is raised to match, so an order of 0 with a fill of 200 becomes an
                    // order of 200.
                    if (orderSizeIsSet) {
                        String fillSize = "Fill Size: " + incFillSize.getInteger();
                        String incSize = "Order Size: " + incOrderSize.getInteger();
                        String errStr = sizeErrStr + "\n" + fillSize + "\n" + incSize;
                        setFillSize(incOrderSize.getInteger());
                        JOptionPane.showMessageDialog(getContentPane(), errStr, sizeErrTitleStr, JOptionPane.ERROR_MESSAGE);
                    } else {
                        setOrderSize(incFillSize.getInteger());
                    }
                }
                adjustTotalCommission();
                reInitAllocationPanel();
                checkValues();
            }
        });

        // Commit the typed fill size on every key release so the value stays valid,
        // keeping the caret at the same place relative to the end of the text.
        incFillSize.getTextField().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                try {
                    int origPos = incFillSize.getTextField().getCaretPosition();
                    int origLen = incFillSize.getTextField().getText().length();

                    incFillSize.commitEdit();

                    // Example: in a 4-character text with the caret 2 characters from the end, a
                    // commit that reformats it to 5 characters puts the caret at position 3, still
                    // 2 from the end.
                    setFillSizeCaretPosition(origPos, origLen);
                } catch (ParseException e1) {
                    // Text that cannot be parsed is left as typed, with the caret moved to the
                    // end.
                    setFillSizeCaretAtEnd();
                }
                checkValues();
            }
        });

        // Focus gain and loss both record whether the order size is non-zero; an empty fill field
        // on focus loss is set to 0.
        incFillSize.getTextField().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                orderSizeIsSet = (incOrderSize.getInteger() != 0);
            }

            public void focusLost(FocusEvent e) {
                orderSizeIsSet = (incOrderSize.getInteger() != 0);
                if (incFillSize.getTextField().getText().length() == 0) {
                    setFillSize(0);
                }
            }
        });

        // Price changes rebuild the allocation panel, and each key release rechecks OK, which
        // needs a price of at least 0.00001 whenever the fill is positive.
        incPrice.addChangedListener(new NFValueChangedListener() {
            public void valueChanged() {
                reInitAllocationPanel();
            }
        });

        incPrice.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                checkValues();
            }
        });

        // The commission total is recomputed both while typing and on focus loss.
        centsText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                adjustTotalCommission();
            }
        });
        centsText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                adjustTotalCommission();
            }
        });

        flatRateRadio.addActionListener(ev -> flatRateRadioActionPerformed());

        centsRadio.addActionListener(ev -> centsRadioActionPerformed());

        basisPointsRadio.addActionListener(ev -> basisPointsRadioActionPerformed());

        OKButton.addActionListener(ev -> okButtonActionPerformed(ev));

        cancelButton.addActionListener(ev -> cancelButtonActionPerformed(ev));

        dateButton.addActionListener(oeAccountDoneAwayCalendarAction);

        // Runs the destination handler once, so the clearing brokers match the initial destination
        // and account.
        destinationComboxActionPerformed();

        UserData.getMasterUser().getPortfolio().addSubscriptionFailedListener(subscriptionFailedListener);

        checkValues();

        // Font, pack, component names and placement come after every control exists, so pack sizes
        // the dialog from the final layout.
        View.changeFontStatic(this, preferredFont);

        pack();

        setComponentNames();

        setDefaultLocation(parent);

        // Non-edit dialogs get the exchange and sub-account item listeners now; edit dialogs get
        // them from initFields, after the message has been loaded.
        if (currentMode != MODE.EDIT) {
            addItemListeners();
        }
    }

    /**
     * Refreshes the clearing broker choices for the current account, destination and symbol
     * exchange (0 when no symbol is known) and returns the selected broker. Without the feature or
     * the panel it returns an empty string, and an empty destination leaves the broker list as it
     * is.
     */
    private Object destinationComboxActionPerformed() {
        if (FeatureData.useClearingBroker() && clearingBrokerPanel != null) {
            int exchangeCode = 0;

            if (symbolData != null) {
                exchangeCode = symbolData.getExchangeInt();
            }

            Object destObj = destinationComboBox.getSelectedItem();
            String destination = (String) destObj;

            if (destination != null && !destination.isEmpty()) {
                clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(),
                        ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination),
                        exchangeCode);
                clearingBrokerPanel.setDefaultClearBroker(destination);
            }

            return clearingBrokerPanel.getSelectedClearingBroker();
        }

        return "";
    }

    /**
     * Creates clearingBrokerPanel and names its combo only when the feature flag is on;
     * initComponents and getDoneAwayMessage rely on the field being set whenever the flag is true.
     */
    protected JPanel createClearingBrokerPanel() {
        JPanel panel = new JPanel(new FormLayout("default, 2px, pref", "fill:pref:grow"));

        if (FeatureData.useClearingBroker()) {
            clearingBrokerPanel = new ClearingBrokerPanel();
            clearingBrokerPanel.getClearingBrokerComboBox().setName("field.combobox.clearingBroker");
            panel.add(clearingBrokerPanel, "3,1");
        }

        return panel;
    }

    /**
     * Allocation legs follow the trade currency's name; nothing happens before the allocation
     * panel exists.
     */
    private void currencyComboActionPerformed() {
        if (allocateAccountPanel != null) {
            String selectedCurrency = currencyComboBox.getSelectedCurrency().getName();
            allocateAccountPanel.setLegsCurrency(selectedCurrency);
        }
    }

    /**
     * Side handler. It sends plugins the numeric side; then, when the locate combo is shown, it
     * enables it only for sides 3 and 5 from getSide. Moving to one of those sides restores the
     * firm saved on leaving, else the account's default locate, else the first entry. Moving away
     * saves a non-empty selection and resets to the first entry. The allocation panel is rebuilt
     * because its message includes the side.
     */
    private void sideComboActionPerformed() {
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));
        if (firmComboBox.isVisible()) {
            boolean enabled;
            int side = getSide();

            if (side == 3 || side == 5) // short or sell plus
            {
                enabled = true;

                if (savedShortLocateString != null && !savedShortLocateString.isEmpty()) {
                    firmComboBox.setSelectedItem(savedShortLocateString);
                } else {
                    String defaultLocate = findDefaultLocate();
                    if (defaultLocate != null && !defaultLocate.isEmpty()) {
                        firmComboBox.setSelectedItem(defaultLocate);
                    } else {
                        firmComboBox.setSelectedIndex(0);
                    }
                }

            } else {
                enabled = false;

                String selectedString = (String) firmComboBox.getSelectedItem();
                if (selectedString != null && !selectedString.isEmpty()) {
                    savedShortLocateString = selectedString;
                }
                firmComboBox.setSelectedIndex(0);
            }

            firmComboBox.setEnabled(enabled);
            checkValues();
        }
        reInitAllocationPanel();
    }


    /**
     * Account handler: requests the new account's commission map and notifies plugins. For a short
     * or sell-plus side with an account default locate, AutoBorrowUtil picks the firm for that
     * account, destination and symbol. Clearing brokers and reference IDs are then refreshed for
     * the new account.
     */
    private void accountComboActionPerformed() {
        getABCommisstionMap();
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        if (firmComboBox.isVisible()) {
            String defaultLocate = findDefaultLocate();
            int side = getSide();
            boolean isSideShort = (side == 3 || side == 5);

            if (isSideShort && defaultLocate != null && !defaultLocate.isEmpty()) {
                Object account = accountComboBox.getSelectedItem();
                if (account instanceof OEMessageAccount) {
                    AutoBorrowUtil.setComboBoxToAccount(firmComboBox, (OEMessageAccount) account,
                            AutoBorrowUtil.getDestinationFromComboBoxItem(destinationComboBox.getSelectedItem()),
                            symbolData
                    );
                }
            }

            // The saved locate belonged to the previous account, so it is discarded whether or not
            // a firm was set above.
            savedShortLocateString = null;
        }

        destinationComboxActionPerformed();
        refIDCB.updateDefaultRefIDList(accountComboBox.getSelectedAccount(), true);
    }

    /**
     * Puts the caret back at the same distance from the end of the text after commitEdit has
     * reformatted it. It runs later on the event queue, once the reformatted text is in place; a
     * position outside the new text is ignored.
     */
    private void setFillSizeCaretPosition(final int origPos, final int origLen) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Example: a text of length 6 with the caret at 4 gives delta 2; if the new
                    // text has 7 characters, the caret goes to 5.
                    int delta = origLen - origPos;
                    int newLen = incFillSize.getTextField().getText().length();

                    int newPos = newLen - delta;

                    incFillSize.getTextField().setCaretPosition(newPos);
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            }
        });
    }

    /**
     * Moves the caret to the end once pending events have run; an invalid position is ignored.
     */
    private void setFillSizeCaretAtEnd() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    incFillSize.getTextField().setCaretPosition(incFillSize.getTextField().getText().length());
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            }
        });
    }

    // The blotter code is embedded in the text as "BC:<code>"
    protected void setupBlotterCode(OEFieldString textCodeField) {
        // Takes the text between the first BC:< and the next > and selects it, so X BC:<AB1> Y
        // selects AB1. Text lacking either marker leaves the selection unchanged.
        if (textCodeField != null) {
            String textCodeString = textCodeField.toString();
            if (textCodeString != null) {
                int beginingIndex = textCodeString.indexOf("BC:<");
                if (beginingIndex != -1) {
                    int endIndex = textCodeString.indexOf(">", beginingIndex);
                    if (endIndex != -1) {
                        String blotterString = textCodeString.substring(beginingIndex + 4, endIndex);
                        blotterCodeComboBox.setSelectedItem(blotterString);
                    }
                }
            }
        }
    }

    /**
     * Selects the message's exchange and locks the combo, so a loaded order keeps its exchange.
     */
    protected void setupExchangeCode(OEFieldExchange exchangeCodeField) {
        if (exchangeCodeField != null) {
            ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeCodeField.getInteger());
            exchangeComboBox.setSelectedItem(exCode);
            exchangeComboBox.setEnabled(false); // disable combo-box when set from the message
        }
    }

    protected void setupShortLocate(OEFieldString shortLocateField) {
        if (shortLocateField != null && firmComboBox.isVisible()) {
            firmComboBox.setSelectedItem(shortLocateField.toString());
        }
    }

    /**
     * Maps the numeric trade type back to a side string, the reverse of getSide (99 is cover); an
     * unlisted value keeps the buy string. The side combo is then locked.
     */
    protected void setupTradeType(OEFieldTradeType tradeTypeField) {
        if (tradeTypeField != null) {
            String itemStr = buyString;
            switch (tradeTypeField.getInteger()) {
                case 1:
                    itemStr = buyString;
                    break;
                case 2:
                    itemStr = sellString;
                    break;
                case 3:
                    itemStr = shortString;
                    break;
                case 99:
                    itemStr = coverString;
                    break;
                case 4:
                    itemStr = buyMinusString;
                    break;
                case 5:
                    itemStr = sellPlusString;
                    break;
                case 6:
                    itemStr = sellShortExString;
                    break;
            }
            sideComboBox.setSelectedItem(itemStr);
            sideComboBox.setEnabled(false); // disable combo-box when set from the message
        }
    }

    /**
     * These size and price setters ignore a null field, so the control keeps its current value.
     */
    protected void setupOrderSize(OEFieldLong sharesField) {
        if (sharesField != null) {
            incOrderSize.setValue(sharesField.getInteger());
        }
    }

    protected void setupFillSize(OEFieldLong sharesField) {
        if (sharesField != null) {
            incFillSize.setValue(sharesField.getInteger());
        }
    }

    protected void setupPrice(OEFieldDouble priceField) {
        if (priceField != null) {
            incPrice.setValue(priceField.getDouble());
        }
    }

    /**
     * Locks the account combo even when the message has no account field.
     */
    protected void setupAccount(OEFieldLong accountField) {
        if (accountField != null) {
            accountComboBox.setSelectedAccount(accountField.getInteger());
        }
        accountComboBox.setEnabled(false);
    }

    /**
     * Type 1 selects cash and 2 selects margin; any other value keeps the current radio.
     */
    protected void setupAccountType(OEFieldAccountType accountTypeField) {
        if (accountTypeField != null) {
            switch (accountTypeField.getInteger()) {
                case 1:
                    cashRadio.setSelected(true);
                    break;
                case 2:
                    marginRadio.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Sets orderDate from the field and marks it as past only when it falls in an earlier whole
     * minute than now (60000 ms per minute): 10:00:30 against 10:00:59 is not past, while 09:59:50
     * is.
     */
    protected void setupDate(OEFieldDateTime dateTimeField) {
        if (dateTimeField != null) {
            orderDate.setTime(dateTimeField.getTimeWithOETimeZone());
            Date currentDate = GregorianCalendar.getInstance().getTime();
            long onePeriod = 60000;
            isPastTime = orderDate.getTime() / onePeriod < currentDate.getTime() / onePeriod;
            dateButton.setText(DateFormat.getDateInstance().format(new Date()));
        }
    }

    protected void setupClearing(OEFieldBoolean clearingField) {
        if (clearingField != null) {
            clearOrderCheckbox.setSelected(clearingField.getBoolean());
        }
    }

    protected void setupOATSClearing(OEFieldBoolean clearingField) {
        if (clearingField != null) {
            reportOatsCheckbox.setSelected(clearingField.getBoolean());
        }
    }

    /**
     * Loads the commission from a message. A missing total (field 65309) is computed with
     * OrderMessages.computeCommission, and so is a zero total when a non-zero cents or
     * basis-points rate exists. The radio follows the rate found: cents first, then basis points,
     * otherwise flat rate with the total itself as the amount. doClick runs the radio's listener,
     * which zeroes both text fields, so the text is written after it.
     */
    protected void setupCommission(OEMessage message) {
        OEFieldDouble centsPerShare = message.getDouble(92);
        OEFieldPrice basisPointsField = message.getPrice(894);
        OEField totalCommisionField = message.findField(65309 /* total commission */);

        if (totalCommisionField == null) {
            totalCommisionField = OrderMessages.computeCommission(message);
        } else if (totalCommisionField.getDataAsDouble() == 0.0) {
            if ((centsPerShare != null && centsPerShare.getDouble() != 0.0) || (basisPointsField != null && basisPointsField.getDataAsDouble() != 0.0)) {
                totalCommisionField = OrderMessages.computeCommission(message);
            }
        }

        if (centsPerShare != null) {
            centsRadio.doClick();
            centsText.setText(centsTextFormat.format(centsPerShare.getDouble()));
        } else if (basisPointsField != null) {
            basisPointsRadio.doClick();
            centsText.setText(centsTextFormat.format(basisPointsField.getDataAsDouble()));
        } else {
            flatRateRadio.doClick();
            if (totalCommisionField instanceof OEFieldDouble) {
                centsText.setText(priceFormat.format(((OEFieldDouble) totalCommisionField).getDouble()));
            }
        }

        if (totalCommisionField instanceof OEFieldDouble) {
            totalCommText.setText(priceFormat.format(((OEFieldDouble) totalCommisionField).getDouble()));
        }

        OEField otherFeeField = message.findField(877);
        if (otherFeeField instanceof OEFieldDouble) {
            otherFeeText.setText(priceFormat.format(((OEFieldDouble) otherFeeField).getDouble()));
        }
    }

    /**
     * Loads an existing message. The fields come first, then a symbol subscription whose callback
     * completes the price and exchange setup, then setMode to refresh the Allocate button, and for
     * both edit modes the currency once more. It needs initComponents to have run.
     */
    public void setupPosition(OEMessage message) {
        initFields(message);

        initListeners(message);

        setMode(currentMode);

        if (currentMode.isEdit()) {
            setupCurrency(message);
        }
    }

    /**
     * Selects the settlement type whose value matches field 1302; a value SettlementType.fromValue
     * does not recognise leaves the combo alone.
     */
    private void loadSettleTypeComboFromMessage(final OEMessage message) {
        final OEField settleTypeField = message.findField(1302);
        if (settleTypeField != null) {
            final SettlementType settleType = SettlementType.fromValue(settleTypeField.getDataAsInt());
            if (settleType != null)
                settleTypeComboBox.setSelectedItem(settleType);
        }
    }

    /**
     * Copies each recognised field of the message into the controls and locks side, symbol,
     * account, exchange and currency. The order matters: the trade type is normalised before
     * setupTradeType, and price bases are set before the price is shown. Plugins are then told the
     * side, size and account; notifyPlugins ignores this outside create modes.
     */
    protected void initFields(OEMessage message) {
        originalMessage = message;
        isTargetRelated = false;
        // Recomputes the target flag from the message alone, replacing what the constructor
        // derived from the node.
        if ((message.getLong(36903) != null) //if it is target-related set it
                || message.findField(194) != null
                || message.findField(271) != null) {
            isTargetRelated = true;
        }

        // A buy (1) whose account type displays as short is written back into the message as trade
        // type 99, shown as cover; getDoneAwayMessage turns cover back into side 1 with account
        // type 4.
        OEField field = message.findField(26);
        if (field instanceof OEFieldTradeType) {
            OEFieldTradeType tradeType = (OEFieldTradeType) field;
            if (tradeType.getInteger() == 1) {
                field = message.findField(87);
                if (field instanceof OEFieldAccountType) {
                    OEFieldAccountType accountType = (OEFieldAccountType) field;
                    if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_SHORT)) {
                        tradeType.setInteger(99);
                        message.replaceField(tradeType);
                    }
                }
            }
        }
        setupTradeType((OEFieldTradeType) message.findField(26));

        symbolText.setText(message.getSymbol());
        symbolText.setEnabled(false);

        // Order size falls back from field 22 to 24638 and fill size from 36 to 65284, so both
        // message layouts load.
        OEFieldLong orderSizeField = message.getLong(22);
        if (orderSizeField == null) {
            orderSizeField = message.getLong(24638);
        }
        setupOrderSize(orderSizeField);

        OEFieldLong fillSizeField = message.getLong(36);
        if (fillSizeField == null) {
            fillSizeField = message.getLong(65284);
        }
        setupFillSize(fillSizeField);

        // When the message has field 350, prices are formatted with the symbol's server price base
        // (or -1 without symbol data) and the message's display base.
        OEFieldLong displayPriceBase = message.getLong(350);
        if (displayPriceBase != null) {
            SymbolData sd = OEUtil.getSymbolDataFromMessage(message);
            localPriceFormat.setPriceBases(sd != null ? sd.getServerPriceBase() : -1, displayPriceBase.getInteger());
        }

        // The price is read from field 62, falling back to 24601.
        if (message.findField(62) != null) {
            setupPrice(message.getDouble(62));
        } else {
            setupPrice(message.getDouble(24601));
        }

        setupAccount(message.getLong(60));

        setupAccountType((OEFieldAccountType) message.findField(87));

        // Valid-from dates are applied only for non-target messages, and setOrderDate treats them
        // as past dates.
        OEFieldDateTime validFromDate = (OEFieldDateTime) message.findField(110);
        if (validFromDate != null && OrderMessages.isTargetMessage(message) == false) {
            setOrderDate(validFromDate.getDate());
        }

        // The destination combo is editable, so a destination missing from its list still appears
        // as the selection.
        destinationComboBox.setSelectedItem(message.getString(42));

        if (message.getString(104) != null) {
            refIDCB.setSelectedItem(message.getString(104));
        }

        setupClearing((OEFieldBoolean) message.findField(226));
        setupOATSClearing((OEFieldBoolean) message.findField(806));

        // Kept so getDoneAwayMessage can reuse the same order ID in non-create modes.
        sourceOrderID = (OEFieldOrderID) message.findField(17);

        String idSource = message.getString(440);
        if (idSource != null) {
            idSourceComboBox.setSelectedIDSources(idSource);
        }

        String tmpSecurityIDText = message.getString(441);
        if (tmpSecurityIDText != null) {
            securityIDText.setText(tmpSecurityIDText);
        }

        setupExchangeCode((OEFieldExchange) message.findField(29));

        setupShortLocate((OEFieldString) message.findField(384));

        currencyComboBox.setSelectedCurrency(message.getString(348));
        currencyComboBox.setEnabled(false);

        if (message.findField(1216) != null)
            settleCcyComboBox.setSelectedCurrency(message.getString(1216));

        loadSettleTypeComboFromMessage(message);

        setupBlotterCode((OEFieldString) message.findField(45));

        setupCommission(message);

        // Sub-account and text fields are read only with feature 103; a sub-account name unknown
        // to OESubAccountsData leaves the combo unchanged.
        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            OEField subAcctField = message.findField(1327);
            if (subAcctField instanceof OEFieldString) {
                String subAccountName = ((OEFieldString) subAcctField).getString();
                SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
                if (subAccount != null) {
                    subAccountComboBox.setSelectedItem(subAccount);
                }
            }

            OEField memoField = message.findField(883);
            if (memoField instanceof OEFieldString) {
                String memo = ((OEFieldString) memoField).getString();
                memoTextField.setText(memo);
            }

            OEField custText1Field = message.findField(1318);
            if (custText1Field instanceof OEFieldString) {
                String custText1 = ((OEFieldString) custText1Field).getString();
                customText1TextField.setText(custText1);
            }

            OEField custText2Field = message.findField(1319);
            if (custText2Field instanceof OEFieldString) {
                String custText2 = ((OEFieldString) custText2Field).getString();
                customText2TextField.setText(custText2);
            }

            OEField custText3Field = message.findField(1563);
            if (custText3Field instanceof OEFieldString) {
                String custText3 = ((OEFieldString) custText3Field).getString();
                customText3TextField.setText(custText3);
            }
        }

        // Deferred to a later event-queue turn, so the sub-account and exchange values set above
        // do not trigger default filling; the guard flag stops a second call from adding the
        // listeners twice.
        SwingUtilities.invokeLater(this::addItemListeners);


        // Notify Plugin
        notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));

        // Notify Plugin
        notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));

        // Notify Plugin
        notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));


        // The security ID is locked but the ID source stays editable; changing the source refills
        // the ID through resolveSecurityID.
        idSourceComboBox.setEnabled(true);
        securityIDText.setEnabled(false);
        checkValues();
    }

    /**
     * Fills the locate combo from OEShortLocationsData for the current account, destination and
     * symbol and makes it editable with autocompletion. checkValues then reruns on each selection
     * and key event, so the OK button follows typed firm names.
     */
    private void initializeFirmCB() {
        // populate the short locate combo box
        String[] shortLocations = OEShortLocationsData.getLocationsWithBlank(
                (OEMessageAccount) accountComboBox.getSelectedItem(),
                (String) destinationComboBox.getSelectedItem(), symbolData);
        for (int i = 0; i < shortLocations.length; i++) {
            firmComboBox.addItem(shortLocations[i]);
        }

        firmComboBox.setEditable(true);

        AutoCompleteDecorator.decorate(firmComboBox);

        ShortLocationChangedListener locationChangedListener = new ShortLocationChangedListener();
        firmComboBox.addActionListener(locationChangedListener);
        Component comboEditor = firmComboBox.getEditor().getEditorComponent();
        comboEditor.addKeyListener(locationChangedListener);
    }

    /**
     * Returns the selected account's default locate firm, or an empty string when the selection is
     * not an OEMessageAccount.
     */
    private String findDefaultLocate() {
        String locate = "";
        Object account = accountComboBox.getSelectedItem();
        if (account instanceof OEMessageAccount) {
            locate = ((OEMessageAccount) account).getDefaultLocateFirm();
        }
        return locate;
    }

    protected void setupCurrency(OEMessage message) {
        currencyComboBox.setSelectedCurrency(message.getString(348));
    }

    /**
     * Subscribes symbolListener to the message's full symbol; the callback fills symbolData and
     * finishes the field setup.
     */
    protected void initListeners(OEMessage message) {
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(OEUtil.getFullSymbol(message)),
                symbolListener);
    }


    /**
     * Maps the selected side string to its numeric code: buy 1, sell 2, short 3, cover 99, buy
     * minus 4, sell plus 5, sellShortExString 6, and 0 for anything else. getDoneAwayMessage uses
     * its own mapping, in which cover becomes 1.
     */
    private int getSide() {
        int side = 0;
        Object obj = sideComboBox.getSelectedItem();
        if (obj instanceof String) {
            String valueStr = (String) obj;
            if (valueStr.equals(buyString)) {
                side = 1;
            } else if (valueStr.equals(sellString)) {
                side = 2;
            } else if (valueStr.equals(shortString)) {
                side = 3;
            } else if (valueStr.equals(coverString)) {
                side = 99;
            } else if (valueStr.equals(buyMinusString)) {
                side = 4;
            } else if (valueStr.equals(sellPlusString)) {
                side = 5;
            } else if (valueStr.equals(sellShortExString)) {
                side = 6;
            }
        }
        return side;
    }

    /**
     * Disables Allocate, then re-registers this dialog with the handler and requests the map for
     * the selected account; allocationAccountsDone re-enables Allocate when the map arrives.
     * Removing before adding keeps a single registration. With no account selected,
     * getAccountSelectedNumber throws before the listener is added back, and the request is
     * silently skipped.
     */
    protected void getABCommisstionMap() {
        try {
            setEnabledAllocationPanel(false);
            actionABCommissionMapHandler.removeAllocationAccountsDoneListener(this);
            int acctNum = getAccountSelectedNumber();
            actionABCommissionMapHandler.addAllocationAccountsDoneListener(this);
            actionABCommissionMapHandler.addAllocationListeners();
            actionABCommissionMapHandler.requestAllocationAccounts(acctNum);
        } catch (Exception e) {
            // no account selected
        }
    }

    /**
     * Passes the flag to checkValues, where it counts only while the allocation area is open.
     */
    private void setEnabledAllocationPanel(boolean b) {
        checkValues(b);
    }

    /**
     * Builds the collapsible allocation area: the toggle button on top and, below it, the
     * AllocateAccountPanel in a wrapper that starts hidden. The panel gets the current fill size
     * and a message built without validation, which may be null. Toggling shows or hides the
     * wrapper, rechecks Allocate with the open state, and repacks the dialog.
     */
    private JPanel getAllocationPanel() {
        int size = ((Number) incFillSize.getValue()).intValue();

        OEMessage doneAwayMessage = null;

        try {
            doneAwayMessage = getDoneAwayMessage(false);
        } catch (ValueUndefinedException e) {
            // do nothing
        }
        allocateAccountPanel = new AllocateAccountPanel(this, doneAwayMessage, size, false, preferredFont) {
            // The view and confirm buttons are not used in this dialog
            @Override
            protected void init() {
                super.init();
                viewButton.setVisible(false);
                confirmButton.setVisible(false);
            }
        };
        allocateAccountPanel.setExpanded(false);

        allocateButton.setHorizontalTextPosition(SwingConstants.LEFT);
        allocateButton.setIcon(expandIcon_down);
        allocateButton.setSelectedIcon(expandIcon_up);
        allocateButton.addActionListener(ev -> {
            allocateAccountWrapperPanel.setVisible(allocateButton.isSelected());
            setEnabledAllocationPanel(allocateButton.isSelected());
            pack();
        });

        allocateAccountWrapperPanel.setVisible(false);
        allocateAccountWrapperPanel.setLayout(new FormLayout("fill:default:grow", "fill:[200px,default]:grow"));
        allocateAccountWrapperPanel.add(allocateAccountPanel, "1,1");

        JPanel newPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "default, fill:default:grow"));
        newPanel.add(allocateButton, "2,1,1,1,R,C");
        newPanel.add(allocateAccountWrapperPanel, "2,2");
        setEnabledAllocationPanel(false);

        return newPanel;
    }

    /**
     * Resets the allocation panel with a freshly built, unvalidated message and the current
     * commission map; outside plain EDIT the settle date is reinitialised too. If the message
     * cannot be built, the panel is left as it was.
     */
    private void reInitAllocationPanel() {
        try {
            OEMessage doneAwayMessage = getDoneAwayMessage(false);

            if (allocateAccountPanel != null) {
                allocateAccountPanel.resetAccountPanel(doneAwayMessage, getnpAccountList());
                if (currentMode != MODE.EDIT) {
                    allocateAccountPanel.initSettleDate(doneAwayMessage);
                }
            }
        } catch (ValueUndefinedException vue) {
            // do nothing
        }
    }

    /**
     * Only the ID source combo is registered with this listener; a change there refills the
     * security ID.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == idSourceComboBox) {
            resolveSecurityID();
        }
    }

    /**
     * Security ID edits rerun checkValues, because Allocate needs a security ID whenever an ID
     * source is chosen.
     */
    public void changedUpdate(DocumentEvent documentEvent) {
        checkValues();
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        checkValues();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        checkValues();
    }


    /**
     * Uses the symbol's alternate ID for the chosen source type, or the symbol text when there is
     * none; without a source or symbol data the field is cleared.
     */
    private void resolveSecurityID() {
        IDSource idSource = idSourceComboBox.getSelectedIDSource();
        if (idSource != null && symbolData != null) {
            String alternateID = symbolData.getAlternateID(idSource.getTypeID());
            if (alternateID != null) {
                securityIDText.setText(alternateID);
            } else {
                securityIDText.setText(symbolText.getText());
            }
        } else {
            securityIDText.setText("");
        }
        checkValues();
    }

    protected void checkValues() {
        checkValues(false);
    }

    /**
     * Recomputes the Allocate and OK buttons. allocateValid matters only while the allocation area
     * is open, where Allocate needs it as well; callers pass true once allocation data is ready.
     */
    protected void checkValues(boolean allocateValid) {
        // Example: an ID source with a blank security ID disables Allocate; order 100, fill 100
        // and clearing checked, with either a security ID or no source, enables it.
        boolean enableAllocateButton;

        // Allocation needs a security ID when an ID source is chosen, cleared orders, and fill size equal to order size
        if (((!(securityIDText.getText().trim().equals("") && idSourceComboBox.getSelectedIDSource() != null)) &&
                clearOrderCheckbox.isSelected() &&
                getAllocatableAmount() > 0)) {
            enableAllocateButton = true;
        } else {
            enableAllocateButton = false;
        }

        // When Allocate goes from disabled to enabled, the allocation panel's settle date is
        // refreshed from the current controls, except in plain EDIT.
        boolean prevEnabled = allocateButton.isEnabled();
        if (allocateAccountPanel != null && !allocateAccountWrapperPanel.isVisible()) {
            allocateButton.setEnabled(enableAllocateButton);
        } else if (allocateAccountPanel != null && allocateAccountWrapperPanel.isVisible()) {
            allocateButton.setEnabled(enableAllocateButton && allocateValid);
        } else {
            allocateButton.setEnabled(enableAllocateButton);
        }


        if (allocateButton.isEnabled() && (prevEnabled == false)) {
            try {
                OEMessage doneAwayMessage = getDoneAwayMessage(false);

                if (currentMode != MODE.EDIT) {
                    allocateAccountPanel.initSettleDate(doneAwayMessage);
                }
            } catch (ValueUndefinedException vue) {
                // do nothing
            }
        }

        int orderSize = incOrderSize.getInteger();
        int fillSize = incFillSize.getInteger();
        boolean enableOkButton;
        double price = incPrice.getDouble();
        // OK is disabled when the symbol is blank while an ID source is chosen, when the order
        // size is not positive, when the fill exceeds the order, or when a positive fill has a
        // price below 0.00001. Example: order 100, fill 100, price 0 disables it, while order 100,
        // fill 0, price 0 leaves it enabled.
        if ((symbolText.getText().trim().equals("") && idSourceComboBox.getSelectedIDSource() != null) ||
                orderSize <= 0 ||
                fillSize > orderSize ||
                (price < 0.00001 && fillSize > 0)) {
            enableOkButton = false;
        } else {
            // With the locate combo active and an account selected, a hard-to-borrow result
            // requires non-blank text in the combo's editor, which also covers a firm that is
            // typed but not committed. Without symbol data the symbol is treated as hard to
            // borrow.
            if (firmComboBox.isVisible() && firmComboBox.isEnabled()) {
                Object account = accountComboBox.getSelectedItem();
                if (account instanceof OEMessageAccount) {
                    CustomerFieldCompanyID companyID = new CustomerFieldCompanyID((OEMessageAccount) account);
                    boolean htb;
                    if (symbolData != null) {
                        htb = HardToBorrowHelper.isHardToBorrowSymbol((OEMessageAccount) account, orderSize, symbolData, companyID);
                    } else {
                        htb = true;
                    }

                    if (htb) {
                        String selectedFirm = (String) firmComboBox.getEditor().getItem();
                        enableOkButton = selectedFirm != null && selectedFirm.trim().length() > 0; // not empty string
                    } else {
                        enableOkButton = true;
                    }
                } else {
                    enableOkButton = true;
                }
            } else {
                enableOkButton = true;
            }
        }
        if (OKButton.isEnabled() != enableOkButton) {
            OKButton.setEnabled(enableOkButton);
        }
    }

    /**
     * Order 100 with fill 100 gives 100; order 100 with fill 60 gives 0.
     */
    private int getAllocatableAmount() {
        int orderSize = incOrderSize.getInteger();
        int fillSize = incFillSize.getInteger();

        // Not allocatable when the fill qty does not equal order qty
        int allocatableAmount;

        if (orderSize == fillSize) {
            allocatableAmount = orderSize;
        } else {
            allocatableAmount = 0;
        }

        return allocatableAmount;
    }

    /**
     * Adds server destinations that do not start with ~ to the combo, while the color data
     * receives the full list including those. Nothing is added when the server returns no
     * destination object or no list.
     */
    public void addDoneAwayDests() {
        OEDoneAwayDestinations doneAwayDests = OEServerConnection.getDoneAwayDestinations();
        if (doneAwayDests != null) {
            Vector<String> destList = doneAwayDests.getDestinations();
            if (destList != null) {
                for (String destination : destList) {
                    if ((destination != null) && (!destination.startsWith("~"))) {
                        destinationComboBox.addItem(destination);
                    }
                }
                defaultDestinationColors.setDestinationList(new ArrayList<>(destList));    // destination colors
            }
        }
    }

    /**
     * Also records the size as originalOrderSize, which getDoneAwayMessage uses when deciding
     * whether to reject a zero fill.
     */
    public void setOrderSize(int orderSize) {
        incOrderSize.setValue(orderSize);
        originalOrderSize = orderSize;
    }

    public void setFillSize(int fillSize) {
        incFillSize.setValue(fillSize);
    }

    public String getSelectedTargetRefID() {
        return selectedTargetRefID;
    }

    public long getSelectedPortfolioTargetID() {
        return selectedPortfolioTargetID;
    }

    /**
     * Selects the account by number; any exception, including one from a null account, is
     * swallowed.
     */
    public void setAccount(OEMessageAccount account) {
        try {
            accountComboBox.setSelectedAccount(account.getAccountNumber());
        } catch (Exception e) {
        }
    }


    public void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * EDIT sends without allocations. CREATE, and CREATE_WITH_TARGET while target-related, send
     * the allocation messages from the panel when its area is open, and an empty list otherwise.
     * CREATE_WITH_TARGET that is not target-related takes the first branch. The dialog closes only
     * when sendPosition reports success, so a validation error keeps it open.
     */
    public void okButtonActionPerformed(ActionEvent e) {
        if (currentMode.isEdit() && (isTargetRelated == false || currentMode.isCreate() == false)) {
            if (sendPosition(null)) {
                dispose();
            }
        } else {
            List<OEMessage> messages = new ArrayList<>();

            if (allocateAccountPanel != null && allocateAccountWrapperPanel.isVisible()) {
                messages = allocateAccountPanel.getAllocationInfoForSending();
            }

            if (sendPosition(messages)) {
                dispose();
            }
        }
    }

    /**
     * Shows a modal error dialog owned by the parent, with the informational title from the
     * order-entry resources.
     */
    protected void showError(String errorStr) {
        JOptionPane.showMessageDialog(getParent(),
                errorStr,
                OrderEntryStrings.resourceHandler.getString("message.title.informational"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the selected account number, or throws when the selection is not an
     * OEMessageAccount, such as typed text or no selection.
     */
    private int getAccountSelectedNumber() throws Exception {
        Object obj = accountComboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            OEMessageAccount oema = (OEMessageAccount) obj;
            return oema.getAccountNumber();
        } else {
            throw new Exception("missing account info");
        }
    }

    /**
     * Assembles a done-away OEMessage from the controls. With throwException false it is lenient
     * and serves previews such as the allocation panel; with true, invalid input throws
     * ValueUndefinedException, which sendPosition reports through its hint. Create modes build
     * message 197 with a new order ID, and other modes build 497, reuse sourceOrderID and choose
     * an action from the leaves and fill.
     */
    protected OEMessage getDoneAwayMessage(boolean throwException) throws ValueUndefinedException {
        int atype = 0;
        int messageID = 497;

        if (currentMode.isCreate()) {
            messageID = 197;
        }

        OEMessage message = OEMessageFactory.createOEMessage(messageID);

        //Order Size
        int orderSize = ((Number) incOrderSize.getValue()).intValue();
        if (orderSize > 0) {
            message.addField(new OEFieldLong(22, orderSize));
        } else if (throwException) {
            throw new ValueUndefinedException(
                    22, doneAwayBundle.getString("DoneAway_SizeError"), incOrderSize);
        }

        //Fill Size
        int fillSize = ((Number) incFillSize.getValue()).intValue();
        // Outside create modes, strict mode rejects a zero fill only while the order size still
        // equals originalOrderSize.
        if (fillSize > 0) {
            message.addField(new OEFieldLong(36, fillSize));
        } else if (throwException && !currentMode.isCreate() && orderSize == originalOrderSize) {
            throw new ValueUndefinedException(
                    36, doneAwayBundle.getString("DoneAway_SizeError"), incFillSize);
        }

        // The new order ID is built from the connection ID and the next sequence number.
        if (currentMode.isCreate()) {
            message.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            message.addField(new OEFieldAction(1));
        } else {
            message.addField(sourceOrderID);
            // The leaves quantity comes from field 37 or, for bulk orders, 24639; with neither
            // field the method throws even in lenient mode.
            if (originalMessage != null) {
                OEFieldLong leavesField = originalMessage.getLong(37);

                boolean hasFills = false;

                if (leavesField != null) {
                    hasFills = (leavesField.getInteger() > 0);
                } else {
                    leavesField = originalMessage.getLong(24639);       // bulk order
                    if (leavesField == null) {
                        throw new ValueUndefinedException(
                                36, doneAwayBundle.getString("DoneAway_SizeError"), incFillSize);
                    } else {
                        hasFills = (leavesField.getInteger() > 0);
                    }
                }

                // Action 9 when the fill equals the order and the original still has leaves, or
                // when nothing is filled; otherwise 12. Example: order 100, fill 100, leaves 20
                // gives 9, while order 100, fill 40 gives 12.
                if ((fillSize == orderSize && hasFills) ||
                        (fillSize == 0 && orderSize > 0)) {
                    message.addField(new OEFieldAction(9));
                } else {
                    message.addField(new OEFieldAction(12));
                }
            }
        }

        // Target identifiers are written only for target-related dialogs, and each one only when
        // known.
        if (isTargetRelated) {
            if (selectedPortfolioTargetID != 0) {
                message.addField(new OEFieldLong(36903, selectedPortfolioTargetID));
            }
            if (selectedTargetID != null) {
                message.addField(new OEFieldString(270, selectedTargetID));
            }
            if (selectedTargetIDStr != null) {
                message.addField(new OEFieldString(194, selectedTargetIDStr));
            }
            if (selectedTargetRefID != null) {
                message.addField(new OEFieldString(271, selectedTargetRefID));
            }
        }

        //Trade Type & Account Type
        boolean isSellShort = false;
        // Short and the sellShortExString side add account type 4 and mark the trade as
        // sell-short; cover is sent as side 1 with account type 4. Setting atype here stops the
        // cash and margin radios from adding a second account type later.
        int side = 0;
        Object obj = sideComboBox.getSelectedItem();
        if (obj instanceof String) {
            String valueStr = (String) obj;
            if (valueStr.equals(buyString)) {
                side = 1;
            } else if (valueStr.equals(sellString)) {
                side = 2;
            } else if (valueStr.equals(shortString)) {
                isSellShort = true;
                side = 3;
                message.addField(new OEFieldAccountType(4));
                atype = 4;
            } else if (valueStr.equals(coverString)) {
                // a cover is sent as a buy on a short account
                side = 1;
                message.addField(new OEFieldAccountType(4));
                atype = 4;
            } else if (valueStr.equals(buyMinusString)) {
                side = 4;
            } else if (valueStr.equals(sellPlusString)) {
                side = 5;
            } else if (valueStr.equals(sellShortExString)) {
                isSellShort = true;
                side = 6;
                message.addField(new OEFieldAccountType(4));
                atype = 4;
            }
            message.addField(new OEFieldTradeType(side));
        }

        //Symbol Info and Symbology
        if (symbolData != null) {
            // A resolved symbol from symbolData wins over the typed text; the typed text is sent
            // uppercased.
            String rentazoSymbol = symbolData.getRentazoSymbol();
            message.addField(new OEFieldString(19, rentazoSymbol));
        } else {
            String valueStr = symbolText.getText().toUpperCase();
            if (valueStr.trim().length() > 0) {
                message.addField(new OEFieldString(19, valueStr));
            } else if (throwException) {
                throw new ValueUndefinedException(19, doneAwayBundle.getString("DoneAway_SymbolError"), symbolText);
            }
        }

        // Security type defaults to 3; futures use 1 and options 2, and both also add contract
        // size, tick value and multiplier fields.
        int securityType = 3;

        if (symbolData != null) {
            if (symbolData.isFuture()) {
                securityType = 1;
                OEUtil.addContractSize(message, symbolData);
                OEUtil.addTickValue(message, symbolData);
                OEUtil.addCMEMultiplier(message, symbolData);
            } else if (symbolData.isOption()) {
                securityType = 2;
                OEUtil.addContractSize(message, symbolData);
                OEUtil.addTickValue(message, symbolData);
                OEUtil.addCMEMultiplier(message, symbolData);
            }

            OEUtil.addPCloseOrOther(message, symbolData, OEUtil.isTradeTypeBuy(side));

            message.addField(new OEFieldLong(350, symbolData.getDisplayPriceBase()));
        }

        message.addField(new OEFieldLong(245, securityType));

        OEUtil.addInstrumentType(message, symbolData);
        OEUtil.addFuturesMaturityDay(message, symbolData);

        //Price
        String valueStr = incPrice.getText();
        // The price is parsed with the symbol's price bases, or -1 and 22 when no symbol is known,
        // and text that cannot be parsed counts as 0. In strict mode a non-positive price fails
        // even when the fill is zero.
        double price = 0;
        if (!Util.isEmpty(valueStr)) {
            try {
                price = Util.parsePrice(valueStr,
                        symbolData != null ? symbolData.getServerPriceBase() : -1,
                        symbolData != null ? symbolData.getDisplayPriceBase() : 22);
            } catch (NumberFormatException nfe) {
                price = 0;
            }
        }
        if (price <= 0 && throwException) {
            throw new ValueUndefinedException(62, doneAwayBundle.getString("DoneAway_PriceError"), incPrice);
        }
        message.addField(new OEFieldLong(27, 1));

        // Fields 62 and 68 carry the price only when something is filled; otherwise both are zero.
        if (fillSize > 0) {
            message.addField(new OEFieldDouble(62, price));
            message.addField(new OEFieldDouble(68, price));
        } else {
            message.addField(new OEFieldDouble(62, 0));
            message.addField(new OEFieldDouble(68, 0));
        }

        //Account
        obj = accountComboBox.getSelectedItem();
        // Account name, number and a type reference ID are added together; a failure there throws
        // only in strict mode.
        if (obj instanceof OEMessageAccount) {
            OEMessageAccount oema = (OEMessageAccount) obj;
            try {
                message.addField(new OEFieldString(24, oema.getAccountName()));
                message.addField(new OEFieldLong(60, oema.getAccountNumber()));
                OEFieldLong typeRefID = new OEFieldLong(messageID, oema.getRefID());

                message.setType(typeRefID);

            } catch (Exception e) {
                if (throwException) {
                    throw new ValueUndefinedException(
                            24, doneAwayBundle.getString("DoneAway_AccountError"), accountComboBox);
                }
            }
        }

        //Account Type
        if (atype == 0) {
            // For the remaining sides the radios decide: cash gives 1, margin 2, neither 0.
            if (cashRadio.isSelected()) {
                atype |= 1;
            } else if (marginRadio.isSelected()) {
                atype |= 2;
            }
            message.addField(new OEFieldAccountType(atype));
        }

        //Date
        if ((originalMessage != null) && (currentMode == MODE.EDIT) && originalMessage.findField(110) != null) {
            // Editing keeps the original valid-from field; otherwise the chosen past date or the
            // current time is used.
            message.addField(originalMessage.findField(110));
        } else {
            // use the chosen past order date, otherwise the current time
            Date time = isPastTime ? orderDate : GregorianCalendar.getInstance().getTime();
            message.addField(new OEFieldDateTime(time));
        }

        //Destination
        String destStr = "";
        // The destination text is uppercased and omitted when empty.
        obj = destinationComboBox.getSelectedItem();
        if (obj instanceof String) {
            destStr = ((String) obj).toUpperCase();
            if (destStr.length() > 0) {
                message.addField(new OEFieldString(42, destStr));
            }
        }

        //Ref ID
        valueStr = (String) refIDCB.getSelectedItem();
        if (valueStr.trim().length() > 0) {
            message.addField(new OEFieldString(104, valueStr));
        }

        //Clear Immediate
        message.addField(new OEFieldBoolean(226, clearOrderCheckbox.isSelected()));

        // With clearing checked, strict mode needs a destination whenever the fill is positive;
        // OATS reporting is only sent together with clearing.
        if (clearOrderCheckbox.isSelected()) {
            if ((destStr == null || destStr.length() <= 0) && throwException && fillSize > 0) {
                throw new ValueUndefinedException(42, doneAwayBundle.getString("DoneAway_DestinationError"), destinationComboBox);
            }
            //Report Oats
            if (reportOatsCheckbox.isSelected()) {
                message.addField(new OEFieldBoolean(806, true));
            }
        }

        if ((destStr == null || destStr.length() == 0) && isSellShort) {  // if short/ssx default to AWAY
            destStr = "AWAY";
            message.addField(new OEFieldString(42, destStr));
        }

        //Commission
        valueStr = centsText.getText();

        // The rate is stored under the field of the selected commission radio: flat 93, cents 92,
        // basis points 894, the same fields setupCommission reads back.
        try {
            double commAmount = Util.parseDouble(valueStr);
            if (flatRateRadio.isSelected()) {
                message.addField(new OEFieldDouble(93, commAmount));
            } else if (centsRadio.isSelected()) {
                message.addField(new OEFieldDouble(92, commAmount));
            } else {
                message.addField(new OEFieldDouble(894, commAmount));
            }
        } catch (NumberFormatException nfe) {
            if (throwException) {
                throw new ValueUndefinedException(92, doneAwayBundle.getString("DoneAway_CommissionError"), centsText);
            }
        }

        // other fee
        valueStr = otherFeeText.getText();
        // Other fee text that cannot be parsed counts as 0; a negative fee fails in strict mode.
        double otherFee = 0;
        if (!Util.isEmpty(valueStr)) {
            try {
                otherFee = Util.parseDouble(valueStr);
            } catch (NumberFormatException nfe) {
                otherFee = 0;
            }
        }
        if (otherFee < 0 && throwException) {
            throw new ValueUndefinedException(877, doneAwayBundle.getString("DoneAway_OtherFeeError"), otherFeeText);
        }
        message.addField(new OEFieldDouble(877, otherFee));

        //Exchange Code
        ExchangeCode exchangeCode = getExchangeCode();
        // Only ExchangeCode items produce an exchange field, so the dashed separator string adds
        // none.
        if (exchangeCode != null) {
            int exchangeId = exchangeCode.getExchangeCodeInt();
            message.addField(new OEFieldExchange(exchangeId));
        }

        //IDNUM
        message.addField(OESettingsData.getIDNum());

        //Connection ID
        message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

        // Currency and ID source come from their combos; the security ID is trimmed and left out
        // when blank.
        OEUtil.addCurrency(message, currencyComboBox.getSelectedCurrency());

        OEUtil.addInstrumentType(message, symbolData);

        // IDSource
        IDSource idSource = idSourceComboBox.getSelectedIDSource();
        if (idSource != null) {
            message.addField(new OEFieldString(440, idSource.getID()));
        }

        // Security ID
        String securityID = securityIDText.getText().trim();
        if (securityID.length() > 0) {
            message.addField(new OEFieldString(441, securityID));
        }

        // Blotter code
        String blotterCode = (String) blotterCodeComboBox.getSelectedItem();
        if (blotterCode != null && blotterCode.length() > 0) {
            message.replaceField(new OEFieldString(813, blotterCode));
        }

        // Symbology fields are appended only when a symbol was resolved.
        if (symbolData != null) {
            OEUtil.appendSymbology(symbolData, message);
        }

        // The locate firm is sent only while the combo is shown and the side is 3 or 5.
        if (firmComboBox.isVisible()) {
            if (side == 3 || side == 5) // short or sell plus
            {
                String shortLocateString = (String) firmComboBox.getSelectedItem();
                if (shortLocateString != null && !shortLocateString.isEmpty()) {
                    message.replaceField(new OEFieldString(384, shortLocateString)); // short locate
                }
            }
        }

        // Sub-account index 0 is the blank entry and -1 means no selection; both are skipped, as
        // are empty text fields.
        if (UserData.getMasterUser().isFeatureEnabled(103)) {
            if (subAccountComboBox.getSelectedIndex() > 0) { // skip blank
                SubAccount subAccount = (SubAccount) subAccountComboBox.getSelectedItem();
                message.replaceField(new OEFieldString(1327, subAccount.getName()));
            }

            String memo = memoTextField.getText();
            if (!Strings.isNullOrEmpty(memo)) {
                message.replaceField(new OEFieldString(883, memo));
            }

            String customText1 = customText1TextField.getText();
            if (!Strings.isNullOrEmpty(customText1)) {
                message.replaceField(new OEFieldString(1318, customText1));
            }

            String customText2 = customText2TextField.getText();
            if (!Strings.isNullOrEmpty(customText2)) {
                message.replaceField(new OEFieldString(1319, customText2));
            }

            String customText3 = customText3TextField.getText();
            if (!Strings.isNullOrEmpty(customText3)) {
                message.replaceField(new OEFieldString(1563, customText3));
            }
        }

        // Settlement currency and type are added only when something is selected.
        if (settleCcyComboBox.getSelectedCurrency() != null) {
            String settleCcy = settleCcyComboBox.getSelectedCurrency().getName();
            if (settleCcy != null) {
                message.addField(new OEFieldString(1216, settleCcy));
            }
        }

        if (settleTypeComboBox.getSelectedItem() instanceof SettlementType)
            message.addField(new OEFieldLong(1302,
                    ((SettlementType) settleTypeComboBox.getSelectedItem()).getValue()));

        // clearing broker
        if (FeatureData.useClearingBroker()) {
            // Needs clearingBrokerPanel, which createClearingBrokerPanel sets whenever this
            // feature flag is on.
            String clrBkr = clearingBrokerPanel.getSelectedClearingBroker();
            if (clrBkr != null) {
                message.addField(new OEFieldString(826, clrBkr));
            }
        }

        return message;
    }

    /**
     * Builds the validated message, embeds each allocation as a field message after copying the
     * parent's destination field into it, and runs the message through setAction's
     * MultiOrderAction. The message is sent only after all sub-actions complete, and only then
     * takes the side, account type and locate fields from the first action's message. Validation
     * errors are shown and return false; otherwise the result is whether the actions completed.
     */
    private boolean sendPosition(List<OEMessage> messages) {
        boolean messageSent = false;
        boolean allocationSent = false;
        try {
            OEMessage message = getDoneAwayMessage(true);

            // EDIT passes null, so no allocations are embedded.
            if (messages != null) {
                for (OEMessage allocateMessage : messages) {
                    allocateMessage.replaceField(message.findField(42));

                    OEFieldMessage fieldMessage = new OEFieldMessage(allocateMessage.getBytes());
                    allocationSent = true;
                    StringOut.println("Allocation to be sent:" + allocateMessage.toString(1));
                    message.addField(fieldMessage);
                }
            }

            MultiOrderAction multiOrderAction = setAction(message);
            multiOrderAction.finish();
            messageSent = multiOrderAction.allSubActionsCompleted();

            // When the first action is not an OrderAction nothing is sent, yet the method still
            // returns true and the dialog closes.
            if (messageSent) {
                List<NeoAction> actionList = multiOrderAction.getActions();
                if (!actionList.isEmpty()) {
                    NeoAction action = actionList.get(0);
                    if (action instanceof OrderAction) {
                        OrderAction orderAction = (OrderAction) action;
                        OEMessage actionMessage = orderAction.getOEMessage();
                        // take over side, account type and short locate as resolved by the action
                        message.replaceField(actionMessage.findField(26));
                        message.replaceField(actionMessage.findField(87));
                        message.replaceField(actionMessage.findField(384));

                        OEServerConnection.sendMessage(message);
                        if (allocationSent) {
                            StringOut.println("Allocation finish sent (embedded):" + message.toString(1));
                        }
                        multiOrderAction.setOrderCompleted(true);
                    }
                }
            }
        } catch (ValueUndefinedException vue) {
            Object hint = vue.getHint();
            showError(hint.toString());
        }
        return messageSent;
    }

    /**
     * Wraps the message into a one-leg ScaledOrderAction. The order type defaults to 0 when field
     * 27 is missing, and field 61 is copied from 62 when absent. Every field except 51, 49 and 435
     * becomes an attribute through OrderAttributeFactory; fields it cannot convert are logged and
     * left out. symbolData is attached under attribute 65335 on both the single and the scaled
     * action.
     */
    public MultiOrderAction setAction(OEMessage orderMessage) {
        SingleOrderAction singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();
        singleOrderAction.getAttributes().put(65335, symbolData);

        OEFieldLong orderTypeF = (OEFieldLong) orderMessage.findField(27);

        if (orderTypeF == null) {
            orderMessage.setOrderType(0);
        }

        OEFieldDouble priceField = orderMessage.getDouble(61);
        if (priceField == null) {
            OEFieldDouble tradePrice = orderMessage.getDouble(62);
            if (tradePrice != null) {
                orderMessage.addField(new OEFieldDouble(61, tradePrice.getDouble()));
            }
        }

        // Convert fields from Done away message to action
        for (Enumeration<?> fields = orderMessage.getFields(); fields.hasMoreElements(); ) {
            OEField field = (OEField) fields.nextElement();
            if (field.getID() != 51 && field.getID() != 49 && field.getID() != 435) {
                try {
                    Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
                    singleOrderAction.getAttributes().put(attribute.getID(), attribute);
                } catch (Exception ex) {
                    StringOut.println("OrderAttributeFactory can't deal with field: " + field.getID());
                }
            }
        }

        ScaledOrderAction multiOrderAction = new ScaledOrderAction("done away");
        multiOrderAction.createSingleActionList(1);
        multiOrderAction.getActionAt(0).setAttributes(singleOrderAction.getAttributes());
        multiOrderAction.getAttributes().put(65335, symbolData);
        return multiOrderAction;
    }


    /**
     * Disposes the allocation panel and removes the failure listener, plus the symbol listener
     * when a symbol was loaded. It then hides the dialog and cleans up each helper plugin before
     * the normal dispose.
     */
    public void dispose() {
        // clean allocatePanel on dispose
        if (allocateAccountPanel != null) {
            allocateAccountPanel.dispose();
        }

        UserData.getMasterUser().getPortfolio().removeSubscriptionFailedListener(subscriptionFailedListener);
        if (symbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
        }
        setVisible(false);

        // Cleanup registered helper plugins.
        for (NeoPlugin plugin : registeredHelperPlugins) {
            plugin.cleanup();
        }
        super.dispose();
    }

    /**
     * Each commission radio zeroes the rate and the total. The flat-rate radio's minimum of two
     * fraction digits lands on the static centsTextFormat, so it applies to every dialog instance
     * until another radio sets it back to zero.
     */
    private void flatRateRadioActionPerformed() {
        centsTextFormat.setMinimumFractionDigits(2);
        centsText.setText(centsTextFormat.format(0));
        totalCommText.setText(priceFormat.format(0));
    }

    private void centsRadioActionPerformed() {
        centsTextFormat.setMinimumFractionDigits(0);
        centsText.setText(centsTextFormat.format(0));
        totalCommText.setText(priceFormat.format(0));
    }

    private void basisPointsRadioActionPerformed() {
        centsTextFormat.setMinimumFractionDigits(0);
        centsText.setText(centsTextFormat.format(0));
        totalCommText.setText(priceFormat.format(0));
    }

    /**
     * Total equals the rate for flat; fill × price × 0.0001 × rate for basis points; fill × rate ×
     * 0.01 for cents. Examples: a fill of 500 at 2 cents gives 10.00, and a fill of 1000 at price
     * 50 with 5 basis points gives 25.00. An empty rate or a lone dot gives 0, an empty price
     * gives 0 for basis points, and an unparsable rate shows the commission error.
     */
    private void adjustTotalCommission() {
        String str = centsText.getText();
        if (str.equals(".") || str.length() == 0) {
            totalCommText.setText(priceFormat.format(0));
        } else {
            try {
                double commAmount = NumberFormat.getNumberInstance().parse(str).doubleValue();
                int numUnits = ((Number) incFillSize.getValue()).intValue();
                double totalComm;
                if (flatRateRadio.isSelected()) {
                    totalComm = commAmount;
                } else if (basisPointsRadio.isSelected()) {
                    String priceStr = incPrice.getText();
                    if (!priceStr.equals("")) {
                        double pricePerShare = Util.parsePrice(priceStr,
                                symbolData != null ? symbolData.getServerPriceBase() : -1,
                                symbolData != null ? symbolData.getDisplayPriceBase() : 22);
                        totalComm = numUnits * pricePerShare * .0001 * commAmount;
                    } else {
                        totalComm = 0;
                    }
                } else {
                    totalComm = numUnits * commAmount * .01;
                }
                totalCommText.setText(priceFormat.format(totalComm));
            } catch (ParseException pe) {
                showError(doneAwayBundle.getString("DoneAway_CommissionError"));
            }
        }
    }

    public Date getOrderDate() {
        return orderDate;
    }

    /**
     * Null means now: isPastTime is cleared and setupDate recomputes it against the current
     * minute. Any other date is taken as a past date and shown on the button. The allocation
     * panel's settle date is then refreshed outside plain EDIT, which needs the panel that
     * initComponents creates.
     */
    public void setOrderDate(Date orderDate) {
        if (orderDate == null) {
            //set current date
            isPastTime = false;
            setupDate(new OEFieldDateTime(GregorianCalendar.getInstance().getTime()));
        } else {
            this.orderDate = orderDate;
            isPastTime = true;
            dateButton.setText(DateFormat.getDateInstance().format(orderDate));
        }

        try {
            OEMessage doneAwayMessage = getDoneAwayMessage(false);

            if (currentMode != MODE.EDIT) {
                allocateAccountPanel.initSettleDate(doneAwayMessage);
            }
        } catch (ValueUndefinedException vue) {
            // do nothing
        }
    }

    private void applyCurrencyMapping(String subscribeString) {
        applyCurrencyMapping(null, subscribeString);
    }

    /**
     * Paints the symbol field red with white text, logs the symbol when symbol data exists, then
     * fills exchange and currency where possible.
     */
    private void applyCurrencyMapping(SymbolData symbolData,
                                      String subscribeString) {
        symbolText.setBackground(Color.RED);
        symbolText.setForeground(Color.WHITE);
        if (symbolData != null) {
            StringOut.println(symbolData.getDisplaySymbolString() + " is invalid");
        }
        setExchangeAndCurrencyIfAvailable(symbolData, subscribeString);
    }

    private void setExchangeAndCurrencyIfAvailable(SymbolData symbolData, String subscribeString) {
        // If there is provided symbology data, populate currency and
        // exchange if available. Otherwise use default exchange mapping data.
        if (symbolData != null) {
            // Attribute 258's value is looked up as a currency name; edit modes leave the currency
            // alone.
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null && (currentMode.isEdit() == false)) {
                Currency usCurrency = Currencies.getCurrencyByName((String) sad.getValue());
                if (usCurrency != null) {
                    currencyComboBox.setSelectedCurrency(usCurrency.getID());
                }
            }

            int exchangeId = symbolData.getExchangeInt();
            // An exchange of 0 falls back to the numeric exchange code string in the symbology
            // info.
            if (exchangeId == 0) {
                String exchangeIdStr = symbolData.getSymbologyInfo().getExchangeCode();
                if (Strings.isNullOrEmpty(exchangeIdStr) == false) {
                    exchangeId = Integer.parseInt(symbolData.getSymbologyInfo().getExchangeCode());
                }
            }
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
            exchangeComboBox.setSelectedItem(exchangeCode);
            previousExchangeCode = getExchangeCode();
        } else if (Currencies.isCurrencyMappingEnabled()) { // use default exchange mapping
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
            int dotIndex = symbologySymbolString.indexOf('.');
            if (dotIndex != -1) {
                String exchange = symbologySymbolString.substring(dotIndex + 1);
                String currencyId = Currencies.getCurrencyId(exchange);
                if (currencyId != null) {
                    currencyComboBox.setSelectedCurrency(currencyId);
                }
            }
        }
    }

    /**
     * Returns the selection only when it is an ExchangeCode, so the separator string gives null
     * while the Empty entry is returned.
     */
    private ExchangeCode getExchangeCode() {
        ExchangeCode exchangeCode = null;
        Object tmpExchangeCode = exchangeComboBox.getSelectedItem();
        if (tmpExchangeCode instanceof ExchangeCode) {
            exchangeCode = (ExchangeCode) tmpExchangeCode;
        }
        return exchangeCode;
    }

    /**
     * Runs the panel rebuild and re-enabling Allocate later on the Swing event thread through
     * invokeLater.
     */
    public void allocationAccountsDone() {

        SwingUtilities.invokeLater(() -> {
            reInitAllocationPanel();
            setEnabledAllocationPanel(true);
        });
    }

    /**
     * Builds an NTarget from the first target order message under tmNode, or returns null without
     * a node or such a message.
     */
    public NTarget getNTarget() {
        if (tmNode == null)
            return null;

        return TreeTableNodes
                .firstTargetOrderMessage(tmNode)
                .map(NTarget::new)
                .orElse(null);
    }

    public void allocationsComplete() {
    }

    public void clearUnallocatedTrades() {
    }


    /**
     * Allocation panel callback; the flag reaches checkValues as allocateValid.
     */
    public void enableAllocateButtons(boolean enable) {
        checkValues(enable);
    }

    /**
     * Returns -1 and prints the stack trace when no account is selected.
     */
    public int getFromAccount() {
        try {
            return getAccountSelectedNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public Container getParentContainer() {
        return this;
    }

    public ABCommissionMap getnpAccountList() {
        return actionABCommissionMapHandler.getActionCommissionMap();
    }

    public void publishMessage(OEMessage message) {
        StringOut.println(message.toString(2));
    }

    /**
     * Delivers the event to each registered listener, but only in create modes and while
     * notifications are allowed. An event raised during handleAutoPluginActionEvent is stamped
     * with that event's source, and a listener that throws is logged while the rest still run.
     */
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {
        // Notify Plugin
        if (currentMode.isCreate() && allowPluginNotify) {
            if (pluginEventSource != null) {
                pluginEvent.setEventSource(pluginEventSource);
            }

            for (ActionListener actionListener : autoPluginActionEventListeners) {
                try {
                    actionListener.actionPerformed(pluginEvent);
                } catch (Exception ex) {
                    StringOut.stackTrace(ex.getMessage());
                }
            }
        }
    }

    /**
     * Handles plugin event type 9, whose object is an NTarget or null. Null turns the dialog back
     * into a plain CREATE without target state and unlocks the controls that initFields locked. A
     * target whose reference or portfolio ID differs from the current one switches to
     * CREATE_WITH_TARGET and loads its identifiers, OATS received time, account, exchange and
     * message, with today's date. Notifications are held back during the reload, and the order
     * size is announced afterwards.
     */
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {
        pluginEventSource = pluginEvent.getEventSource();
        if (pluginEvent.getEventType() == 9) {
            NTarget target = (NTarget) pluginEvent.getEventObject();

            if (target == null) {
                // The target was deselected: switch back to a regular (non-target) Done Away
                // without notifying the plugins while the fields are reset.
                allowPluginNotify = false;
                setMode(MODE.CREATE);

                isTargetRelated = false;
                selectedTargetID = null;
                selectedTargetRefID = "";
                selectedPortfolioTargetID = 0L;
                selectedTargetIDStr = null;

                allocateButton.setVisible(true);

                sideComboBox.setEnabled(true);
                symbolText.setEnabled(true);
                exchangeComboBox.setEnabled(true);
                dateButton.setEnabled(true);
                currencyComboBox.setEnabled(true);
                destinationComboBox.setEnabled(true);
                accountComboBox.setEnabled(true);

                allowPluginNotify = true;
            } else {
                if ((selectedTargetRefID != null && !selectedTargetRefID.equals(target.getRefID()))
                        || (selectedPortfolioTargetID != target.getTargetID())) {
                    allowPluginNotify = false;

                    setMode(MODE.CREATE_WITH_TARGET);
                    isTargetRelated = true;
                    selectedTargetID = target.getID();
                    selectedTargetRefID = target.getRefID();
                    selectedPortfolioTargetID = target.getTargetID();
                    oeAccountDoneAwayCalendarAction.setOatsReceivedTimeField((OEFieldDateTime) target.getOEMessage().findField(595));

                    OEField targetIDStrField = target.getOEMessage().findField(194);
                    if (targetIDStrField != null) {
                        selectedTargetIDStr = targetIDStrField.getDataAsString();
                    } else {
                        selectedTargetIDStr = null;
                    }

                    // The leaves quantity becomes the order size, and the fill starts at 0 when
                    // the fill field is shown, else equals the leaves: leaves 400 give order 400
                    // and fill 0 or 400.
                    int tgtLvsQty = target.getLeavesQuantity();

                    String accountName = target.getAccount();


                    OEMessageAccount account =
                            OEServerConnection.getAccountCollection().getAccountByName(accountName);

                    // A failure to select the target's account is logged, and loading continues
                    // with the exchange and message.
                    try {
                        accountComboBox.setSelectedAccount(account.getAccountNumber());
                    } catch (Exception e) {
                        StringOut.stackTrace(e.getMessage());
                    }

                    OEField exchangeField = target.findField(29);
                    int exchangeID = exchangeField.getDataAsInt();
                    ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeID);
                    exchangeComboBox.setSelectedItem(exchangeCode);
                    previousExchangeCode = getExchangeCode();

                    initFields(target.getOEMessage());
                    setOrderDate(new Date());
                    setOrderSize(tgtLvsQty);

                    if (showFillSize) {
                        setFillSize(0);
                    } else {
                        setFillSize(tgtLvsQty);
                    }

                    allowPluginNotify = true;
                }
                notifyPlugins(new AutoPluginActionEvent(incOrderSize,
                        4, incOrderSize.getText()));
            }
        }
        pluginEventSource = null;
    }

    public void addAutoPluginActionEventListener(ActionListener actionListener) {
        autoPluginActionEventListeners.add(actionListener);
    }

    public void removeAutoPluginActionEventListener(ActionListener actionListener) {
        autoPluginActionEventListeners.remove(actionListener);
    }

    /**
     * Swaps in a new list instead of clearing the old one, so a notifyPlugins loop already
     * iterating the old list keeps its listeners.
     */
    public void removeAllAutoPluginActionEventListeners() {
        autoPluginActionEventListeners = new Vector<>();
    }

    public boolean isDeselectControlEnabled() {
        return true;
    }

    /**
     * Creates and initialises a SingleOrderAction on first request and returns the same one
     * afterwards, unless setOrderAction replaces it.
     */
    public NeoAction getOrderAction() {
        if (orderAction == null) {
            orderAction = new SingleOrderAction();
            orderAction.initAction();
        }
        return orderAction;
    }

    public void setOrderAction(NeoAction orderAction) {
        this.orderAction = orderAction;
    }

    public NeoAction getConfirmingAction() {
        return confirmingAction;
    }

    public void setConfirmingAction(NeoAction confirmingAction) {
        this.confirmingAction = confirmingAction;
    }

    public void registerHelperPlugin(NeoPlugin helperPlugin) {
        registeredHelperPlugins.add(helperPlugin);
    }

    public NeoPlugin[] getRegisteredPluginList() {
        return registeredHelperPlugins.toArray(new NeoPlugin[registeredHelperPlugins.size()]);
    }

    public JComponent getOrderSizeComponent() {
        return incFillSize;
    }

    public AccountComboBox getAccountComboBox() {
        return null;
    }

    public JComponent getApplyComponent() {
        return null;
    }

    public JComponent getOrderSizeApplyComponent() {
        return null;
    }

    public Object getOverrideValueChangedEventBroadcaster() {
        return null;
    }

    public void updateSendButtonState() {
    }

    /**
     * Records the mode and hides Allocate only in plain EDIT.
     */
    private void setMode(final MODE mode) {
        currentMode = mode;
        if (allocateButton != null) {
            if (currentMode == MODE.EDIT) {
                allocateButton.setVisible(false);
            } else {
                allocateButton.setVisible(true);
            }
        }
    }

    public boolean isTargetRelated() {
        return isTargetRelated;
    }

    /**
     * Rebuilds the exchange combo: a selected Empty entry at index 0, three fixed exchanges, a
     * dashed separator string, then the remaining supported exchanges sorted by description. Each
     * exchange must pass isExchangeApplicable for the stock and futures keys from
     * OrderEntryDefaults. symbolChanged selects index 0, this Empty entry, before it applies a
     * lookup result.
     */
    private void initExchangeCodeList() {
        String[] stockExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks();
        String[] futuresExchangeIds = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
        List<String> exchangeKeys = new ArrayList<>(stockExchangeIds.length + futuresExchangeIds.length);
        exchangeKeys.addAll(Arrays.asList(stockExchangeIds));
        exchangeKeys.addAll(Arrays.asList(futuresExchangeIds));

        List<ExchangeCode> exchangeList = new ArrayList<>(Arrays.asList(ExchangeCode.supportedExchanges));

        exchangeComboBox.setModel(new DefaultComboBoxModel());

        // NYSE, NASDAQ and AMEX go to the top, followed by a separator and the remaining exchanges sorted
        ExchangeCode nyse = ExchangeCode.findExchangeCode(13);
        ExchangeCode nasdaq = ExchangeCode.findExchangeCode(15);
        ExchangeCode amex = ExchangeCode.findExchangeCode(14);

        exchangeList.remove(nyse);
        exchangeList.remove(nasdaq);
        exchangeList.remove(amex);

        if (isExchangeApplicable(nyse, exchangeKeys)) {
            exchangeComboBox.addItem(nyse);
        }

        if (isExchangeApplicable(nasdaq, exchangeKeys)) {
            exchangeComboBox.addItem(nasdaq);
        }

        if (isExchangeApplicable(amex, exchangeKeys)) {
            exchangeComboBox.addItem(amex);
        }

        exchangeComboBox.addItem("------");

        Collections.sort(exchangeList, new ExchangeListComparator());
        for (int x = 0; x < exchangeList.size(); x++) {
            ExchangeCode exchange = exchangeList.get(x);
            if (isExchangeApplicable(exchange, exchangeKeys)) {
                exchangeComboBox.addItem(exchange);
            }
        }

        exchangeComboBox.setMaximumRowCount(25);
        exchangeComboBox.setRenderer(new NComboBoxRenderer());

        ExchangeCode emptyExchange = new ExchangeCode("Empty", -1, "", "", false);
        exchangeComboBox.insertItemAt(emptyExchange, 0);
        exchangeComboBox.setSelectedItem(emptyExchange);
        previousExchangeCode = getExchangeCode();
        exchangeComboBox.addFocusListener(new ExchangeFocusListener());
    }

    /**
     * Null never qualifies. An exchange qualifies when its key is among the allowed keys, when its
     * name is IN1 to IN4 in any case, or when it supports no options.
     */
    private boolean isExchangeApplicable(ExchangeCode exchange, List<String> exchangeKeys) {
        if (exchange == null) {
            return false;
        } else {
            String key = exchange.getSecuritiesAndExchangeKey();
            if (exchangeKeys.contains(key)) {
                return true;
            } else {
                String name = exchange.getExchangeName();
                // IN1-IN4 exchanges are always applicable
                if ("IN1".equalsIgnoreCase(name) || "IN2".equalsIgnoreCase(name)
                        || "IN3".equalsIgnoreCase(name) || "IN4".equalsIgnoreCase(name)) {
                    return true;
                } else if (exchange.isAnyOptionsSupported() == false) {
                    // exchanges without options support are applicable
                    return true;
                }

                return false;
            }
        }
    }


    /**
     * Resubscribes the symbol when the exchange changes. Focus gain records the current exchange.
     * On focus loss with a non-blank symbol and a different exchange code, it locks exchange,
     * currency and OK until the lookup answers, keeps the subscribe string for failure matching,
     * and moves symbolListener to the exchange-qualified symbol. A separator selection returns
     * early without updating the remembered exchange.
     */
    class ExchangeFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
            previousExchangeCode = getExchangeCode();
        }

        public void focusLost(FocusEvent e) {
            ExchangeCode exchangeCode = getExchangeCode();
            if (exchangeCode == null) {
                return;
            }
            String symbolString = symbolText.getText();
            if (symbolString != null && symbolString.trim().length() > 0) {
                if (previousExchangeCode == null ||
                        previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt()) {
                    exchangeComboBox.setEnabled(false);
                    currencyComboBox.setEnabled(false);
                    OKButton.setEnabled(false);
                    subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                    if (exchangeCode != null) {
                        symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());
                    }
                    if (symbolData != null) {
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
                    }
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolListener);
                }
            }
            previousExchangeCode = exchangeCode;
        }
    }

    /**
     * On focus loss with a new non-blank symbol, it resets the field colors, locks exchange,
     * currency and OK, and subscribes the symbol; a blank symbol only reruns checkValues. In both
     * cases plugins are then told the side, size and account.
     */
    class SymbolFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            String symbolString = symbolText.getText();
            if (symbolString != null && symbolString.trim().length() > 0) {
                if (!symbolString.equals(previousSymbol)) { //only relevant if symbol has changed
                    previousSymbol = symbolString;
                    symbolText.setBackground(Color.WHITE);
                    symbolText.setForeground(Color.BLACK);
                    exchangeComboBox.setEnabled(false);
                    currencyComboBox.setEnabled(false);
                    OKButton.setEnabled(false);
                    String subscribeSymbolString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                    boolean symbolConflictEnabled = false;
                    // When symbol conflicts are enabled in settings, entries Symbol_0 up to
                    // SymbolCount - 1 hold symbol,exchange pairs split at the first comma, and the
                    // first case-insensitive match adds that exchange to the subscribe string.
                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                    if (settingsData != null) {
                        symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
                    }
                    settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                    if (symbolConflictEnabled && settingsData != null) {
                        int symbolCount = settingsData.getInt("SymbolCount", 0);
                        for (int i = 0; i < symbolCount; i++) {
                            String symbolExchStr = settingsData.get("Symbol_" + i, "");
                            int commaIndex = symbolExchStr.indexOf(',');
                            String symbolStr = symbolExchStr.substring(0, commaIndex);
                            if (symbolString.equalsIgnoreCase(symbolStr)) {
                                String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                                subscribeSymbolString =
                                        SymbologyInfo.addExchangeToPipedSymbolString(
                                                subscribeSymbolString,
                                                defaultExchangeStr);
                                break;
                            }
                        }
                    }
                    Collection<FieldID> additionalFields = new Vector<>();
                    // With feature 49 and CompanyBrand.isSAC() false, the subscription also asks
                    // for the open quantity column of the account's aggregation group.
                    if (UserData.getMasterUser().isFeatureEnabled(49) && CompanyBrand.isSAC() == false) {
                        FieldID fieldID = null;
                        Object account = accountComboBox.getSelectedItem();
                        if (account instanceof OEMessageAccount) {
                            CustomerFieldCompanyID companyName = OEUtil.getCompanyName((OEMessageAccount) account);
                            int aggregationGroupID = companyName.getAggregationGroupID();
                            OELogViewItem openQuantityField = (OELogViewItem) OEColumnFields.openQty.cloneWithGroupID(aggregationGroupID);
                            if (openQuantityField != null) {
                                FieldID openQtyfieldID = ((OESymbolAttributeID) openQuantityField.getSymbolAttributeID()).getFieldID();
                                OELogViewItem clonedField = (OELogViewItem) ((OELogViewItem) openQtyfieldID).cloneWithGroupID(((OESymbolAttributeID) openQuantityField.getSymbolAttributeID()).getGroupID());
                                fieldID = clonedField;
                            }

                        }
                        if (fieldID != null) {
                            additionalFields.add(fieldID);
                        }
                    }

                    // The old subscription is dropped before the new one is added, so
                    // symbolListener stays registered once.
                    if (symbolData != null) {

                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
                    }
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(subscribeSymbolString), additionalFields, symbolListener);

                }
            } else {
                checkValues();
            }
            // Notify Plugin
            notifyPlugins(new AutoPluginActionEvent(sideComboBox, 17, getSide()));

            // Notify Plugin
            notifyPlugins(new AutoPluginActionEvent(incOrderSize, 4, incOrderSize.getText()));

            // Notify Plugin
            notifyPlugins(new AutoPluginActionEvent(accountComboBox, 2, accountComboBox.getSelectedItem()));
        }

    }

    /**
     * Receives this dialog's portfolio symbol lookups. symbolChanged handles only event type 1,
     * the type getChangeTypeMask returns, and hands the work to InvokeLater after resetting the
     * exchange combo to index 0.
     */
    class SymbolInfoListener implements NSymbolChangedListener {
        /**
         * Applies a lookup result. Apart from storing symbolData, an incomplete lookup changes
         * nothing. A complete one picks the exchange, tunes the price format and reformats the
         * price, and sets currency and symbol text. It then re-enables the controls the focus
         * listeners locked and refreshes increments, reference IDs, security ID, settlement and
         * clearing values, and the commission map.
         */
        private void setNewSymbol(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            symbolData = event.getSymbolData();
            if (symbolData.isRequestComplete()) {
                int exchangeId = 0;
                if (symbolData.isSymbolValid()) {
                    exchangeId = symbolData.getExchangeInt();
                    if (exchangeId == 0) {
                        String exchangeIdStr = symbologyInfo.getExchangeCode();
                        if (exchangeIdStr != null && exchangeIdStr.length() > 0) {
                            exchangeId = Integer.parseInt(symbologyInfo.getExchangeCode());
                        }
                    }
                    ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
                    exchangeComboBox.setSelectedItem(exchangeCode);
                    previousExchangeCode = getExchangeCode();

                    // Fraction digits follow the display price base; a server base other than 22
                    // allows two more, capped at 9, so 4 becomes 6 and 8 becomes 9.
                    int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
                    if (symbolData.getServerPriceBase() != 22) {
                        maxFractionDigits = Math.min(maxFractionDigits + 2, 9); // 2 is slop
                    }
                    localPriceFormat.setMaximumFractionDigits(maxFractionDigits);

                    localPriceFormat.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());

                    String priceStr = incPrice.getText();
                    if (priceStr != null && priceStr.length() > 0) {
                        double price = incPrice.getDouble();
                        // In edit modes the original message's price (field 62, else 24601) is
                        // reformatted instead of the text in the field.
                        if (originalMessage != null && currentMode.isEdit()) {
                            if (originalMessage.findField(62) != null) {
                                price = originalMessage.getDoubleValue(62);
                            } else {
                                price = originalMessage.getDoubleValue(24601);
                            }
                        }
                        incPrice.setText(localPriceFormat.format(price));
                    }
                    SymbolAttributeData sad = symbolData.getAttribute(258);
                    // With attribute 258 the symbol is accepted: outside edit modes the currency
                    // follows it, the field shows the symbology string, and the colors return to
                    // normal. Without it, applyCurrencyMapping marks the field invalid.
                    if (sad != null) {
                        if (currentMode.isEdit() == false) {
                            Currency usCurrency = Currencies.getCurrencyByName((String) sad.getValue());
                            if (usCurrency != null) {
                                currencyComboBox.setSelectedCurrency(usCurrency.getID());
                            }
                        }
                        String rentazoSymbol = symbolData.getSymbologyInfo().getSymbologySymbolString();
                        if (rentazoSymbol != null && rentazoSymbol.length() > 0) {
                            symbolText.setText(rentazoSymbol);
                        }
                        symbolText.setBackground(Color.WHITE);
                        symbolText.setForeground(Color.BLACK);
                    } else {
                        applyCurrencyMapping(symbolData, symbolData.getSymbologyInfo().getSymbologySymbolString());
                    }
                } else { // invalid symbol initialization
                    // Invalid symbols get price bases 29 and 29 and are painted as invalid.
                    localPriceFormat.setPriceBases(29, 29);
                    applyCurrencyMapping(symbolData, symbolData.getSymbologyInfo().getSymbologySymbolString());
                }

                // Only create modes fill the security ID from the new symbol; EDIT keeps the value
                // loaded from the message.
                if (currentMode.isCreate()) {
                    resolveSecurityID();
                }

                // The exchange is unlocked again except in plain EDIT, where initFields locked it;
                // the currency is unlocked in every mode.
                if (currentMode != MODE.EDIT) {
                    exchangeComboBox.setEnabled(true);
                }

                currencyComboBox.setEnabled(true);
                checkValues();

                // Plugins hear only about valid symbols: the symbol itself, the NTarget from the
                // node, an event 13 without an object, and the current order size.
                if (symbolData.isSymbolValid()) {
                    // Notify plugin that symbol has changed.
                    notifyPlugins(new AutoPluginActionEvent(symbolText, 11, symbolData));
                    // Notify plugin that N target has changed.
                    notifyPlugins(new AutoPluginActionEvent(symbolText, 12, getNTarget()));

                    notifyPlugins(new AutoPluginActionEvent(symbolText,
                            13, null));
                    // Notify plugin of the current order size.
                    notifyPlugins(new AutoPluginActionEvent(incOrderSize,
                            4, incOrderSize.getText()));
                }

                incOrderSize.setIncrement(symbolData);
                incFillSize.setIncrement(symbolData);

                refIDCB.updateDefaultRefIDList(symbolData);

                // Values from the original message are applied after the symbol's defaults, so
                // they win; without a message the symbol's default reference ID is selected.
                if (originalMessage != null) {
                    if (originalMessage.getString(104) != null) {
                        refIDCB.setSelectedItem(originalMessage.getString(104));
                    }

                    if (originalMessage.getString(1216) != null)
                        settleCcyComboBox.setSelectedCurrency(originalMessage.getString(1216));

                    loadSettleTypeComboFromMessage(originalMessage);

                    if (FeatureData.useClearingBroker() && originalMessage.getString(826) != null) {
                        clearingBrokerPanel.setSelectedClearingBroker(originalMessage.getString(826));
                    }
                } else {
                    refIDCB.setSelectedItem(OESettingsData.getRefID(symbolData));
                }

                // The account's commission map is requested again once the symbol is in place.
                getABCommisstionMap();
            }
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.isEventType(1)) {
                new InvokeLater(new DoneAwaySymbolListenerInfo(symbologyInfo, event)) {
                    public void run() {
                        exchangeComboBox.setSelectedIndex(0);
                        DoneAwaySymbolListenerInfo info = (DoneAwaySymbolListenerInfo) getObject();
                        setNewSymbol(info.getSymbologyInfo(), info.getEvent());
                    }
                }.invoke();
            }
        }

        /**
         * Carries the symbology info and the event into the InvokeLater run.
         */
        class DoneAwaySymbolListenerInfo {
            private SymbologyInfo symbologyInfo;
            private NSymbolChangedEvent event;

            public DoneAwaySymbolListenerInfo(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                setEvent(event);
                setSymbologyInfo(symbologyInfo);
            }

            public NSymbolChangedEvent getEvent() {
                return event;
            }

            public void setEvent(NSymbolChangedEvent event) {
                this.event = event;
            }

            public SymbologyInfo getSymbologyInfo() {
                return symbologyInfo;
            }

            public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
                this.symbologyInfo = symbologyInfo;
            }

        }

        /**
         * Change mask 1, the only event type symbolChanged acts on.
         */
        public int getChangeTypeMask() {
            return 1;

        }
    }

    /**
     * Tab order over a fixed list that wraps at both ends and skips disabled or non-focusable
     * entries by recursing to the next. A component missing from the list is located through its
     * nearest listed ancestor, so the text field inside a size editor tabs like the editor itself.
     */
    private static class DoneAwayFocusTraversalPolicy extends FocusTraversalPolicy {
        final ArrayList<Component> components;

        public DoneAwayFocusTraversalPolicy(ArrayList<Component> components) {
            this.components = components;
        }

        /**
         * Returns -1 when neither the component nor any ancestor is listed; getComponentAfter then
         * yields index 0, and getComponentBefore the last entry.
         */
        private int getIndexOf(Component aComponent) {
            int index = components.indexOf(aComponent);
            if (index < 0) {
                Component parent = aComponent.getParent();
                if (parent != null)
                    index = getIndexOf(parent);
            }
            return index;
        }

        public Component getComponentAfter(Container aContainer, Component aComponent) {
            // Example with 3 entries: after index 2 comes (2 + 1) % 3 = 0.
            int idx = (getIndexOf(aComponent) + 1) % components.size();
            Component comp = components.get(idx);
            if (!comp.isFocusable() || !comp.isEnabled())
                comp = getComponentAfter(aContainer, comp);
            return comp;
        }

        public Component getComponentBefore(Container aContainer, Component aComponent) {
            int idx = getIndexOf(aComponent) - 1;
            if (idx < 0) {
                idx = components.size() - 1;
            }
            Component comp = components.get(idx);
            if (!comp.isFocusable() || !comp.isEnabled())
                comp = getComponentBefore(aContainer, comp);
            return comp;
        }

        public Component getDefaultComponent(Container aContainer) {
            return components.get(0);
        }

        public Component getFirstComponent(Container aContainer) {
            return components.get(0);
        }

        public Component getLastComponent(Container aContainer) {
            return components.get(components.size() - 1);
        }
    }

    /**
     * Reruns checkValues on selection and on every key event in the locate combo's editor, so OK
     * follows typed firm text.
     */
    class ShortLocationChangedListener implements ActionListener, KeyListener {
        public void actionPerformed(ActionEvent e) {
            checkValues();
        }

        public void keyTyped(KeyEvent e) {
            checkValues();
        }

        public void keyPressed(KeyEvent e) {
            checkValues();
        }

        public void keyReleased(KeyEvent e) {
            checkValues();
        }
    }

    /**
     * Orders exchanges by description with StringComparator, with nulls first.
     */
    private class ExchangeListComparator implements Comparator<ExchangeCode> {
        StringComparator stringCompare = new StringComparator();

        public int compare(ExchangeCode o1, ExchangeCode o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            String s1 = o1.getExchangeDescription();
            String s2 = o2.getExchangeDescription();

            return stringCompare.compare(s1, s2);
        }
    }

    /**
     * Creates the sub-account combo and four editable text fields, fills the combo from
     * OESubAccountsData's list with its blank entry, and leaves nothing selected (index -1).
     */
    private void initSubAccount() {
        subAccountComboBox = new NJComboBox();
        subAccountComboBox.setMaximumRowCount(10);
        subAccountComboBox.setPrototypeDisplayValue("NNNNNNNNNNNNNNN");

        memoTextField = new JTextField(10);
        memoTextField.setEditable(true);
        customText1TextField = new JTextField(10);
        customText1TextField.setEditable(true);
        customText2TextField = new JTextField(10);
        customText2TextField.setEditable(true);
        customText3TextField = new JTextField(10);
        customText3TextField.setEditable(true);

        List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();
        if (list != null && !list.isEmpty()) {
            for (SubAccount item : list) {
                subAccountComboBox.addItem(item);
            }
        }
        subAccountComboBox.setSelectedIndex(-1);
    }

    /**
     * Adds the feature-103 item listeners at most once. Outside plain EDIT, selecting an exchange
     * picks the symbol's default sub-account from the order-entry defaults, or the blank first
     * entry when none matches or no exchange is chosen. Selecting a sub-account copies its memo
     * and custom texts into the fields. Swing delivers the old item's DESELECTED event, which
     * clears them, before the new item's SELECTED event, so they end with the new values.
     */
    private void addItemListeners() {
        if (itemListenersAdded) {
            return;
        }
        itemListenersAdded = true;
        if (UserData.getMasterUser().isFeatureEnabled(103)) {

            if (currentMode != MODE.EDIT) {
                exchangeComboBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if (UserData.getMasterUser().isFeatureEnabled(103)) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                if (e.getItem() instanceof ExchangeCode) {
                                    OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
                                    OrderDefaultSet defaultSet = oedefaults.getOrderDefaultSet(symbolData);

                                    String subAccountItemName = CustomDefaultsUtil.getStringProperty(symbolData, oedefaults, defaultSet, "oe.default.subAccount");
                                    SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountItemName);
                                    if (subAccount != null) {
                                        subAccountComboBox.setSelectedItem(subAccount);
                                    } else {
                                        subAccountComboBox.setSelectedIndex(0);
                                    }
                                } else {
                                    subAccountComboBox.setSelectedIndex(0);
                                }
                            } else {
                                subAccountComboBox.setSelectedIndex(0);
                            }
                        }
                    }
                });
            }

            subAccountComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Fill the text fields from the selected sub account
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        if (e.getItem() instanceof SubAccount) {
                            SubAccount subAccount = (SubAccount) e.getItem();
                            memoTextField.setText(subAccount.getMemo());
                            customText1TextField.setText(subAccount.getCustomText1());
                            customText2TextField.setText(subAccount.getCustomText2());
                            customText3TextField.setText(subAccount.getCustomText3());
                        }
                    } else {
                        memoTextField.setText("");
                        customText1TextField.setText("");
                        customText2TextField.setText("");
                        customText3TextField.setText("");
                    }
                }
            });
        }
    }

    /**
     * Removes margins and borders from radios and check boxes so they take no extra space in the
     * form.
     */
    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * A one-pixel top line in the window border color; in the commission panel it separates the
     * rates from the totals.
     */
    private class Divider extends JPanel {
        Divider() {
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor()));
        }
    }
}
