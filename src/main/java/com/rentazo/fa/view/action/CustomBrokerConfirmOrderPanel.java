/*
 * Builds and drives the confirmation panel for a custom broker order. It lays out order fields
 * chosen by row definitions in the action's additional attributes, fills them from the action's
 * order attributes, and writes the edited values back into those attributes on confirmation. The
 * constructor runs init on the event thread and then calls updatePanelFromAction, which loads
 * symbol, side, size, price, destinations, strategy, account, auto-borrow and sub-account data.
 * updateActionFromPanel later clears the attributes and rebuilds them from the controls. Listeners
 * on the side button, spinners and the destination, strategy and account combos keep the summary
 * panel, short-locate panel, clearing brokers, algo parameter panel and plugins in step through
 * shared fields such as the stored destination, side and order type, and re-pack the dialog.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.CustomOrderDisplayFieldID;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.fields.CustomOrderDisplayFields;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Serves as the dialog's OKButtonNotifier, so the send button state is refreshed through
 * notifyOKButton. It is also a QuantityCalculatorListener, so the quantity calculator reads
 * symbol, account and side from this panel and pushes its result back through fireQuantityUpdated
 * into setSize.
 */
public class CustomBrokerConfirmOrderPanel extends ConfirmOrderPanel implements ActionListener, OrderTypeConstants, OKButtonNotifier, QuantityCalculatorListener {

    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * Resolved once when the class loads; ResourceBundle.getString throws for a missing key, which
     * would make class initialization fail.
     */
    private static final String SHORT_LOCATE_LABEL = theStringBundle.getString("BCOP_ShortLocateLabel2");
    private static final String SPECIAL_HANDLING = theStringBundle.getString("BCOP_SpecialHandlingInstructions");

    private final static String NONE_STRING = OrderEntryStrings.NONE_STRING;
    public final static String LOAD = null;
    private final static String EMPTY = "";
    private static final String SPACE = " ";
    /**
     * Joins a preset note to free text: getNotesField and getMemoField write the preset, this
     * separator and a space, while setNotesField and setMemoField split the text on its first
     * occurrence.
     */
    private static final String NOTES_SEPERATOR = ":";

    /**
     * Static and shared by every instance. The constructor reassigns all three when
     * CompanyBrand.isSAC() holds, and defaultFont2 is then one point larger than defaultFont;
     * otherwise defaultFont2 is the same font.
     */
    private static Font defaultFont = LAFSettings.getDefaultFont();
    private static Font defaultFont2 = defaultFont;
    private static Font boldFont = defaultFont.deriveFont(Font.BOLD);

    // used to know what side the user picks
    private static final int BUY = 1;

    // used to know what side the user picks
    private static final int SHORT = 3;
    /**
     * Treated like SHORT wherever short handling applies: the short locate panel, account type 4
     * in getAccountType, the auto-borrow attributes and shouldShowAutoLocate.
     */
    private static final int SSX = 6;

    /**
     * A single CellConstraints reused for every placement; the JGoodies xy calls reset and return
     * this same object, so each result is handed to add straight away and never kept.
     */
    private CellConstraints cell = new CellConstraints();
    private final CustomBrokerConfirmOrderDialog dialog;
    /**
     * Set once, by the first getLabelCompPanel call that has a component, through the inherited
     * initCustomActionPossibleFocusField. setDefaultFocusComponent falls back to it when no
     * click-trading focus hint was loaded.
     */
    private Component focusField = null;

    private JPanel destinationInfoPanel = new JPanel(new BorderLayout());
    private JPanel shortLocationPanel;
    private ClearingBrokerPanel clearingBrokerPanel;
    private AutoBorrowSingleOrderImpl autoLocateImpl = null;
    private NJComboBox shortLocationCB;
    private JPanel targetDetailsHolderPanel = new JPanel(new BorderLayout(0, 0));
    private JPanel orderDetailsHolderPanel = new JPanel();
    private JPanel orderDetailsHeaderPanel;
    private LastBidAskPanel lastBidAskPanel;
    private JPanel fieldsPanel;
    private JButton orderTypeButton = new JButton();
    /**
     * Built eagerly and final, so setSymbolData, doSizeOverride, updateActionFromPanel and
     * AutoBorrowSupport can use the size and price spinners even when no row definition places
     * them on screen.
     */
    private final SizeSpinnerWithIsEditing sizeSpinner = new SizeSpinnerWithIsEditing(8);
    private final PriceSpinnerWithIsEditing priceSpinner = new PriceSpinnerWithIsEditing(true, 6);
    private AutoCompleteComboBox brokerDestinationCB;
    private AlgoStrategyComboBox brokerStrategyCB;
    private NJComboBox instructionCB;
    private final AccountComboBox accountCB = new AccountComboBox(false);
    private DiscrOffsetField discrOffsetField;
    /**
     * Shared with the renderer set up in initBrokerDestColorRenderer and refilled with the combo
     * list in updatePanelFromAction, so rows are coloured from the same list the combo shows.
     */
    private DestinationComboBox.DestinationColors brokerDestinationColors = new DestinationComboBox.DestinationColors();
    private JPanel specialHandlingInstructionPanel;
    private JCheckBox specialHandlingInstructionCheckBox;
    private JComboBox notesCB; // notes combo
    private JTextField notesTextField = new JTextField(); // notes text field
    private JComboBox memoCB; // memo combo
    private JTextField memoTextField; // memo text field
    private JTextField customText1;
    private JTextField customText2;
    private JTextField customText3;
    private SubAccountComboBox subAccountCombo;
    /**
     * One listener instance, so populateSubAccountCombo can hand the same object to the combo that
     * createSubAccountField already registered it on.
     */
    private SubAccountListener subAccountListener = new SubAccountListener();
    private EnumComboBox settleTypeCB;
    /**
     * Full sorted destination list as loaded by updatePanelFromAction, before any settlement
     * filter; applySettlementTypeFilter filters from this copy rather than from the combo's
     * current items.
     */
    private Vector<Object> allBrokerDestinations = new Vector<Object>();
    private ConfirmOrderSummaryPanel summaryPanel = new ConfirmOrderSummaryPanel(this);
    /**
     * Focus hint loaded from key 212: the text price, matched case-insensitively, focuses the
     * price field, any other non-null text focuses the size field, and null leaves focusField in
     * charge.
     */
    private String clickTradingFocusField = null;
    /**
     * Last destination passed to setBrokerDestination. It stands in for the destination combo when
     * that combo was not built, and DiscrOffsetField checks it to decide whether to enable itself.
     */
    private OEFieldDestination destination = null;
    /**
     * Components kept out of the second font pass in addComponents, so labels and the special
     * handling checkbox stay in defaultFont while the rest switch to defaultFont2.
     */
    private List<Component> excludeFont = new ArrayList<Component>();
    private String symbolString = "";
    private int side;
    /**
     * Passed to sizeSpinner.setDefaultSize when the size field is built.
     */
    private int defaultSize = 5000;
    private int sizeIncrement;
    private int priceMultiplier;
    /**
     * Order price type: setOrderTypeString stores 0 for a MKT price and 1 for anything else. It
     * starts at 1 because BUY is 1.
     */
    private int orderType = BUY;
    /**
     * Account type loaded from key 87; getAccountType may replace it for short sides before it is
     * written back.
     */
    private int accountType = 1;
    private double defaultPrice = 0.0;
    /**
     * Last size parsed by the size increment listener, kept to spot a later value that is 100,
     * 1000 or 1000000 times it, which moves focus on.
     */
    private double oldSize = 0.0;
    private double priceIncrement;
    /**
     * Price from the inherited getMarketPrice, captured when the symbol loads.
     * updateActionFromPanel sends it instead of the spinner value when the order type is 0, and
     * also writes it under key 65347.
     */
    private double marketPrice = 0.0;
    /**
     * True only while sendOverrideEvent is calling its listeners, so a setSize call coming from
     * one of them leaves the spinner text alone.
     */
    private boolean notifyingSizeChange = false;
    private HeldCheckBox heldCheckBox;
    private SymbolData symbolData;
    /**
     * Key for the CustomDefaultsUtil lookups in setIncrements; null unless a dialog was passed and
     * the action is a CustomBrokerAction.
     */
    private Object oeDefaultSetKey;
    private OEMessageAccount defaultAccount;
    // This is the name of the selected strategy.
    private String defaultStrategyName;
    /**
     * Display name of the strategy. updatePanelFromAction falls back to defaultStrategyName when
     * it is empty, and both are cleared together when the strategy is rejected.
     */
    private String defaultStrategyDisplayName;
    /**
     * Listeners that sendOverrideEvent calls in order with each OverrideValueEvent.
     */
    private Vector<MultiOrderEditListener> actionListeners;
    private List<DestinationChangedListener> destinationChangedListeners = new ArrayList<DestinationChangedListener>();
    private List<BrokerSideChangedListener> sideChangedListeners = new ArrayList<BrokerSideChangedListener>();
    /**
     * Told about every setSize call; set and removed together with its plugin listener
     * registration by setPretradeSizeLink and removePretradeSizeLink.
     */
    private PretradeSizeLink pretradeLink;

    /**
     * Builds its own send button and HeldCheckBox, for callers that do not share them with a
     * dialog.
     */
    public CustomBrokerConfirmOrderPanel(CustomBrokerConfirmOrderDialog parentDialog, NeoAction action, String zacct) {
        this(parentDialog, new JButton(), new HeldCheckBox(), action, zacct);
    }

    /**
     * Delegates with no initial account name.
     */
    public CustomBrokerConfirmOrderPanel(CustomBrokerConfirmOrderDialog parentDialog, JButton okButton, HeldCheckBox heldCheckBox, NeoAction action) {
        this(parentDialog, okButton, heldCheckBox, action, null);
    }

    /**
     * The order of construction matters: init lays out the fields on the event thread, the action
     * then fills them, plugins are prepared and activated, and finally target details, clearing
     * brokers and the summary symbol are set up from the loaded values.
     */
    public CustomBrokerConfirmOrderPanel(CustomBrokerConfirmOrderDialog dlg, JButton okButton, HeldCheckBox heldCheckBox, NeoAction action, String zacct) {
        super(action);
        // These statics are replaced for every instance created from now on, not only for this
        // one.
        if (CompanyBrand.isSAC()) {
            defaultFont = LAFSettings.getDefaultFont();
            defaultFont2 = defaultFont.deriveFont(((float) (defaultFont.getSize() + 1)));
            boldFont = defaultFont.deriveFont(Font.BOLD);
        }
        this.dialog = dlg; // dialog where it resides
        // Runs before the combo holds any data. When the account field is built,
        // createAccountComboBox reloads the list and selects the blank entry, and
        // updatePanelFromAction then applies the account named by the action.
        this.accountCB.setSelectedItem(zacct);
        this.heldCheckBox = heldCheckBox;
        this.actionListeners = new Vector<MultiOrderEditListener>();

        // Stored before updatePanelFromAction, whose setSymbolString calls setIncrements, which
        // reads this key.
        if ((this.dialog != null) && (action instanceof CustomBrokerAction)) {
            oeDefaultSetKey = CustomBrokerConfirmOrderDialog.getSubScribeSymbolString((CustomBrokerAction) action);
        }

        setSendButton(okButton);
        // invokeAndWait blocks until init has finished, so the components exist when
        // updatePanelFromAction runs below; any exception is printed and construction carries on.
        try {
            // ensure that this code is run in the event-dispatching thread
            new InvokeLater() {
                @Override
                public void run() {
                    CustomBrokerConfirmOrderPanel.this.init();
                }
            }.invokeAndWait();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The action must be a CustomBrokerAction or null here, or the cast throws
        // ClassCastException.
        updatePanelFromAction((CustomBrokerAction) action);
        if (this.brokerStrategyCB == null) {
            // Adjust the panel now so the preferred size is correct.
            adjustDestinationPanel();
        }
        //
        // give helper plugins a chance to prepare the plugin
        confirmPrepHelperPlugins(action);

        // activate any registered plugins at this time.
        // if any errors occur they should be handled in this code.
        activateAllRegisteredPlugins();
        // Runs after plugin activation because it asks getTargetPluginPanel for the target details
        // component.
        initTargetDetailsPanel();

        // Initial clearing broker list, built the same way as in the destination and account
        // listeners. With a destination combo, whether a default broker is required depends on the
        // selected destination, and a clearing broker carried by the target wins over the
        // destination default. Without the combo a default is required. Exchange code 0 is used
        // when no symbol was loaded.
        if (FeatureData.useClearingBroker()) {
            int exchangeCode = 0;
            if (symbolData != null) {
                exchangeCode = symbolData.getExchangeInt();
            }
            if (brokerDestinationCB != null) {
                String destString = "";
                OEFieldDestination selectedDest = getSelectedDestination(brokerDestinationCB, exchangeCode);
                if (selectedDest != null) {
                    destString = selectedDest.getDestination();
                }
                clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), ClearingBrokerPanel.defaultBrokerRequiredByDestination(destString),
                                                          exchangeCode);
                String tgtClrBkr = getClearingBrokerTargetOverride();
                if (tgtClrBkr != null) {
                    clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                } else {
                    clearingBrokerPanel.setDefaultClearBroker(destString);
                }
            } else {
                clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), true, exchangeCode);
            }
        }

        // The summary gets the subscribed symbol string only when updatePanelFromAction found
        // symbol data.
        if (symbolData != null) {
            summaryPanel.setSymbolData(symbolData.getSubscribedSymbolString());
        }
    }

    /**
     * Sends the loaded values to plugins as if the user had just entered them: the size text as
     * event 4, the price text as 5, the side from the side button as 17, and the account as 2 when
     * the account combo holds an OEMessageAccount.
     */
    @Override
    protected void postInitNotifyPlugins() {
        String sizeText = sizeSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(this, 4, sizeText));
        String priceText = priceSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(this, 5, priceText));
        notifyPlugins(new AutoPluginActionEvent(orderTypeButton, 17, Integer.valueOf(getSide())));

        Object selectedItem = accountCB.getSelectedItem();
        if (selectedItem instanceof OEMessageAccount) {
            OEMessageAccount oeMessageAccount = (OEMessageAccount) selectedItem;
            notifyPlugins(new AutoPluginActionEvent(this, 2, oeMessageAccount));
        }
    }

    /**
     * After the normal dispatch, event types 4, 1 and 17 also refresh the compliance plugin; price
     * changes reach it through setOrderType instead.
     */
    @Override
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {
        super.notifyPlugins(pluginEvent);

        if (pmsComplianceOrderPlugin != null
            && ((pluginEvent.getEventType() == 4) || (pluginEvent.getEventType() == 1) || pluginEvent.getEventType() == 17)) {
            updatePMSComplianceOrderPlugin();
        }
    }

    /**
     * Passes the current symbol and order type, and does nothing while no compliance plugin
     * exists.
     */
    private void updatePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            updatePMSComplianceOrderPlugin(symbolData, getOrderType());
        }
    }

    /**
     * clean up references so the GC will work
     */
    @Override
    public void cleanup() {
        // Child components are released before super.cleanup, each only if it was built.
        if (lastBidAskPanel != null) {
            lastBidAskPanel.cleanup();
        }
        if (summaryPanel != null) {
            summaryPanel.dispose();
        }
        if (autoLocateImpl != null) {
            autoLocateImpl.cleanup();
        }
        super.cleanup();
    }

    /**
     * Chooses the locate firm by precedence, each later step overriding the earlier ones: the
     * AutoBorrowUtil default for the destination text and account; blank when that is null or the
     * symbol is a hard-to-borrow customer-field symbol for the account's company; the selected
     * target's volatile short locate when present; blank again when the master user has feature
     * 70. So a target locate overrides a hard-to-borrow blank, and feature 70 overrides the
     * target.
     */
    protected String getDefaultShortLocate(OEMessageAccount oeMessageAccount) {
        String brokerDestinationStr = null;
        if (brokerDestinationCB != null) {
            // An OEFieldDestination contributes its display string, typed text is used as is, and
            // no selection passes null.
            if (brokerDestinationCB.getSelectedItem() instanceof OEFieldDestination) {
                brokerDestinationStr = ((OEFieldDestination) brokerDestinationCB.getSelectedItem()).getDisplayString();
            } else if (brokerDestinationCB.getSelectedItem() instanceof String) {
                brokerDestinationStr = (brokerDestinationCB.getSelectedItem()).toString();
            } else {
                brokerDestinationStr = null;
            }
        }
        String defaultLocateFirm = AutoBorrowUtil.getDefaultShortLocate(brokerDestinationStr, oeMessageAccount);
        if (defaultLocateFirm == null) {
            defaultLocateFirm = "";
        }
        if (HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(getSymbolData(), OEUtil.getCompanyName(oeMessageAccount))) {
            defaultLocateFirm = "";
        }
        if ((getCurrentSelectedTarget() != null) && (getCurrentSelectedTarget().getVolatileShortLocate() != null)) {
            defaultLocateFirm = getCurrentSelectedTarget().getVolatileShortLocate();
        }
        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            defaultLocateFirm = "";
        }
        return defaultLocateFirm;
    }

    /**
     * Builds the whole panel: up to three field rows, the special handling row, the summary, the
     * algo parameter area and an optional compliance plugin, then applies fonts and names. Which
     * fields appear, and in what order, comes from the row definitions in the action's additional
     * attributes.
     */
    @Override
    protected void addComponents() {

        JPanel firstRowPanel = null;
        JPanel secondRowPanel = null;

        // The increments must be known before the field factory below configures the spinners.
        setIncrements();
        // Created before the rows because factoryComponent takes the last, bid and ask buttons
        // from it. All three start hidden and are turned on only when a row asks for them.
        lastBidAskPanel = new LastBidAskPanel(symbolData, priceSpinner);
        lastBidAskPanel.setShowLastButton(false);
        lastBidAskPanel.setShowBidButton(false);
        lastBidAskPanel.setShowAskButton(false);

        NeoAction action = getOrderAction();
        if (action != null) {
            PluginAttributes additionalAttributes = action.getAdditionalAttributes();
            if (additionalAttributes != null) {
                // String keys 65492 and 65493 hold the first and second row definitions as text,
                // and a missing definition leaves that row out. The first row also gets the side
                // field whenever that can be built.
                StringAttribute firstRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65492));
                if (firstRowStringAttribute != null) {
                    List<FieldID> rowOneFieldIDs = getFieldIDs(firstRowStringAttribute.getString());
                    firstRowPanel = addFirstRowItems(rowOneFieldIDs);
                }

                StringAttribute secondtRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65493));
                if (secondtRowStringAttribute != null) {
                    List<FieldID> rowTwoFieldIDs = getFieldIDs(secondtRowStringAttribute.getString());
                    secondRowPanel = addSecondRowItems(rowTwoFieldIDs);
                }
            }
        }

        // Green is set on the summary before its first update.
        setTextAreaBackground(Color.GREEN);
        updateSummaryPanel();

        // The BorderLayout is replaced at once by a horizontal BoxLayout that holds only the
        // summary.
        JPanel summaryMainPanel = new JPanel(new BorderLayout());

        BoxLayout textLayout = new BoxLayout(summaryMainPanel, BoxLayout.X_AXIS);
        summaryMainPanel.setLayout(textLayout);
        summaryMainPanel.add(summaryPanel);

        JPanel thirdRowPanel = createThirdRowPanel();
        specialHandlingInstructionPanel = createSpecialHandlingInstructionPanel();

        fieldsPanel = new JPanel();
        // Row 1 is a 3px top gap, rows 2 to 4 hold the first, second and third rows, and row 5
        // absorbs extra height; a missing row leaves its cell empty.
        fieldsPanel.setLayout(new FormLayout("fill:default:grow", "3px, default, default, default, 0px:grow"));

        if (firstRowPanel != null) {
            fieldsPanel.add(firstRowPanel, cell.xy(1, 2));
        }

        if (secondRowPanel != null) {
            fieldsPanel.add(secondRowPanel, cell.xy(1, 3));
        }

        fieldsPanel.add(thirdRowPanel, cell.xy(1, 4, "F,C"));

        // Reports the fields panel's own size as preferred, so the scroll pane asks for no more
        // than its content. When the content is wider than the 900px cap of the outer layout, 20px
        // of height are added to leave room for the horizontal scroll bar.
        JScrollPane fieldsPanelScroll = new JScrollPane(fieldsPanel) {

            @Override
            public Dimension getPreferredSize() {
                Dimension pref = fieldsPanel.getPreferredSize();
                if (pref.width > 900) {
                    pref.height += 20;
                }
                return pref;
            }
        };

        // never show a vertical scroll bar, horizontal as needed
        fieldsPanelScroll.setVerticalScrollBarPolicy(21);
        fieldsPanelScroll.setHorizontalScrollBarPolicy(30);
        fieldsPanelScroll.setBorder(BorderFactory.createEmptyBorder());
        fieldsPanelScroll.setViewportBorder(BorderFactory.createEmptyBorder());

        // Hidden until initTargetDetailsPanel places target details above the order fields and
        // gives this header its label.
        orderDetailsHeaderPanel = new LAFToolbarPanel();
        orderDetailsHeaderPanel.setVisible(false);

        orderDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default, default, 3dlu, default"));
        orderDetailsHolderPanel.add(orderDetailsHeaderPanel, cell.xy(1, 1));
        orderDetailsHolderPanel.add(fieldsPanelScroll, cell.xy(1, 2));
        orderDetailsHolderPanel.add(specialHandlingInstructionPanel, cell.xy(1, 3));

        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(this.targetDetailsHolderPanel);
        mainPanel.add(this.orderDetailsHolderPanel);
        mainPanel.add(summaryMainPanel);
        mainPanel.add(Box.createVerticalStrut(2));
        mainPanel.add(destinationInfoPanel);
        mainPanel.add(Box.createVerticalStrut(5));

        // The compliance plugin is added only when it is supported and its initialization produced
        // a component.
        if (supportPMSComplianceOrderPlugin()) {
            initPMSComplianceOrderPlugin();
            if (pmsComplianceOrderPlugin != null) {
                mainPanel.add(pmsComplianceOrderPlugin);
                mainPanel.add(Box.createVerticalStrut(5));
            }
        }
        // Fonts are applied in three passes whose order matters: everything gets defaultFont, then
        // everything except excludeFont gets defaultFont2, then the summary is made bold.
        // Components in excludeFont therefore keep defaultFont.
        View.changeFontStatic(mainPanel, defaultFont, null);
        View.changeFontStatic(mainPanel, defaultFont2, excludeFont);
        View.changeFontStatic(summaryPanel, boldFont, null);

        // Width grows with the dialog up to 900px; wider content scrolls inside fieldsPanelScroll.
        JPanel panel = new JPanel(new FormLayout("fill:[default,900px]:grow", "top:pref"));
        panel.add(mainPanel, cell.xy(1, 1));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        // Named last, after every factory method has run, so each component built for this layout
        // gets its name and absent ones are skipped.
        setComponentNames();

    }

    /**
     * Moves the target details into this panel when the placeTargetDetailsAboveAction preference
     * is on, which it is not by default. removeAll runs first so a repeated call does not stack
     * copies. With the preference off, or without a target plugin or details, the holder stays
     * empty and the header stays hidden.
     */
    private void initTargetDetailsPanel() {
        targetDetailsHolderPanel.removeAll();

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        boolean targetPluginAboveAction = defaults.getBooleanProperty(null, "preference.defaults.placeTargetDetailsAboveAction", false);

        if (targetPluginAboveAction) {
            TargetPluginPanel targetPlugin = getTargetPluginPanel();
            if (targetPlugin != null) {
                TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
                if (targetDetails != null) {
                    targetDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default"));
                    targetDetailsHolderPanel.add(targetDetails, "1,1");
                    View.changeFontStatic(targetDetails, defaultFont);

                    NLabel orderInfo = new NLabel("Order Information");
                    orderInfo.setFontBold();

                    orderDetailsHeaderPanel.setLayout(new FormLayout("3dlu, default, 3dlu", "1px, default, 1px"));
                    orderDetailsHeaderPanel.add(orderInfo, "2,2");
                    orderDetailsHeaderPanel.setVisible(true);
                    View.changeFontStatic(orderDetailsHeaderPanel, defaultFont);

                    // A grey rule under the header and side lines around the order details set
                    // them apart from the target details above.
                    Color borderColor = new Color(96, 96, 96);
                    orderDetailsHeaderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
                    orderDetailsHolderPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
                }
            }
        }
    }

    private void setComponentNames() {
        setComponentName(shortLocationCB, "combobox.short.locate");
        setComponentName(orderTypeButton, "button.order.type");
        setComponentName(sizeSpinner, "field.size");
        setComponentName(priceSpinner, "field.price");
        setComponentName(brokerDestinationCB, "combobox.destination");
        setComponentName(brokerStrategyCB, "combobox.exdest");
        setComponentName(instructionCB, "combobox.instruction");
        setComponentName(accountCB, "combobox.account");
        setComponentName(specialHandlingInstructionCheckBox, "checkbox.special.handling");
        setComponentName(notesCB, "combobox.notes");
        setComponentName(notesTextField, "textfield.notes");
        setComponentName(memoCB, "combobox.memo");
        setComponentName(memoTextField, "textfield.memo");
        setComponentName(customText1, "field.custom.text1");
        setComponentName(customText2, "field.custom.text2");
        setComponentName(customText3, "field.custom.text3");
        setComponentName(subAccountCombo, "field.combobox.subAccount");
    }

    /**
     * Skips components this layout never built.
     */
    private void setComponentName(Component comp, String name) {
        if (comp != null) {
            comp.setName(name);
        }
    }

    /**
     * Builds the special handling row: a checkbox, a preset notes combo and a free-text field
     * limited to 127 characters. getNotesField combines the two inputs only while the checkbox is
     * ticked.
     */
    private JPanel createSpecialHandlingInstructionPanel() {
        notesCB = new JComboBox(getConfiguredNotes(true));
        notesTextField.setDocument(new LimitedLengthDocument(127));
        notesTextField.setColumns(20);

        specialHandlingInstructionCheckBox = new JCheckBox(SPECIAL_HANDLING, false);
        // Toggling enables or disables the notes inputs, but only while the row is visible;
        // initSpecialHandleInstructionPanel decides visibility for each destination.
        specialHandlingInstructionCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (specialHandlingInstructionPanel.isVisible()) {
                    boolean selected = specialHandlingInstructionCheckBox.isSelected();
                    notesCB.setEnabled(selected);
                    notesTextField.setEnabled(selected);
                }
            }
        });

        // The checkbox starts unticked, so the notes inputs start disabled.
        boolean selected = specialHandlingInstructionCheckBox.isSelected();
        notesCB.setEnabled(selected);
        notesTextField.setEnabled(selected);
        //
        // keep the checkbox out of the font change
        excludeFont.add(specialHandlingInstructionCheckBox);

        JPanel panel = new JPanel(new FormLayout("5px, pref, 3px, [100px,default,200px], fill:default:grow, 5px", "default, 5px"));
        panel.add(specialHandlingInstructionCheckBox, cell.xy(2, 1));

        //
        // add the notes
        panel.add(notesCB, cell.xy(4, 1));
        panel.add(notesTextField, cell.xy(5, 1));

        return panel;
    }

    /**
     * The short locate panel is built hidden; updatePanelFromAction and toggleSideButtonText show
     * it for short sides. The clearing broker panel is created only under
     * FeatureData.useClearingBroker(), and every use of clearingBrokerPanel in this class sits
     * behind that same check or a null check.
     */
    protected JPanel createThirdRowPanel() {
        shortLocationPanel = createShortLocationPanel();
        setShortLocationPanelVisible(false);

        JPanel panel;
        if (FeatureData.useClearingBroker()) {
            panel = new JPanel(new FormLayout("5px, default, 5px, default, 5px:grow", "bottom:pref, 5px"));
            panel.add(shortLocationPanel, "2,1");
            clearingBrokerPanel = new ClearingBrokerPanel(1, 1, 2);
            JLabel label = clearingBrokerPanel.getClearingBrokerLabel();
            excludeFont.add(label);
            panel.add(clearingBrokerPanel, "4,1");
        } else {
            panel = new JPanel(new FormLayout("5px, default, 5px:grow", "fill:pref"));
            panel.add(shortLocationPanel, "2,1");
        }
        return panel;
    }

    /**
     * Builds the short locate combo and the auto-borrow component. The locate list is loaded for
     * the account and stored destination as they are at layout time, and
     * AutoBorrowUtil.setComboBoxToAccount refreshes it when the account or destination changes.
     * autoLocateImpl is created here even when CompanyBrand.isSAC() keeps its component off
     * screen, because shortLocateChanged, getAutoBorrowData and cleanup are called on it
     * elsewhere.
     */
    protected JPanel createShortLocationPanel() {
        String destinationStr = null;
        if (destination != null) {
            destinationStr = destination.getDestination();
        }

        shortLocationCB = new NJComboBox(OEShortLocationsData.getLocationsWithBlank(accountCB.getSelectedAccount(), destinationStr, symbolData));
        shortLocationCB.setEditable(true);
        // Editable with auto-completion, so a locate firm that is not in the list can be typed;
        // getShortLocatorString reads the editor text for that reason.
        AutoCompleteDecorator.decorate(shortLocationCB);

        autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
        JComponent autoLocateComp = autoLocateImpl.getComponent();
        autoLocateImpl.updateState();

        JPanel shortLocateCBPanel = getLabelCompPanel(null, SHORT_LOCATE_LABEL, shortLocationCB, true);

        JPanel shortPanel;
        if (CompanyBrand.isSAC()) {
            shortPanel = new JPanel(new FormLayout("fill:[120px,default,180px]", "fill:default:grow"));
            shortPanel.add(shortLocateCBPanel, cell.xy(1, 1));
        } else {
            JPanel autoLocatePanel = getLabelCompPanel(null, null, autoLocateComp, true);
            shortPanel = new JPanel(new FormLayout("fill:[120px,default,180px], 5px, left:default:grow", "fill:default:grow, 5px"));
            shortPanel.add(shortLocateCBPanel, cell.xy(1, 1));
            shortPanel.add(autoLocatePanel, cell.xy(3, 1));
        }
        return shortPanel;
    }

    /**
     * Lays out the first row left to right with the side field first. The layout starts with two
     * columns, a 5px gap and the side cell, so column counting starts at 2: two further fields
     * land in columns 3 and 4, and a final growing 5px column takes the leftover width.
     */
    private JPanel addFirstRowItems(List<FieldID> fieldIDs) {
        FormLayout layout = new FormLayout("5px, [80px,pref]", "fill:default, 5px");
        JPanel rowPanel = new JPanel(layout);

        // get the side fields and add it early on
        Component sideComp = getFieldIDComponent(CustomOrderDisplayFields.SIDE_FIELD_ID);
        if (sideComp != null) {
            rowPanel.add(sideComp, cell.xy(2, 1));
        }
        int column = layout.getColumnCount();
        for (FieldID fieldID : fieldIDs) {
            Component comp = getFieldIDComponent(fieldID);
            if (comp != null) {
                layout.appendColumn(ColumnSpec.decode("fill:pref"));
                column++;
                rowPanel.add(comp, cell.xy(column, 1));
            }
        }
        layout.appendColumn(ColumnSpec.decode("5px:grow"));
        return rowPanel;
    }

    /**
     * Works like addFirstRowItems but without the side field. It returns null for a missing or
     * empty definition, so addComponents leaves that row empty. Columns start after the single 5px
     * gap, so the first field lands in column 2.
     */
    private JPanel addSecondRowItems(List<FieldID> fieldIDs) {
        if ((fieldIDs == null) || fieldIDs.isEmpty()) {
            return null;
        }
        FormLayout layout = new FormLayout("5px", "fill:default, 5px");
        JPanel rowPanel = new JPanel(layout);
        int column = layout.getColumnCount();
        for (FieldID fieldID : fieldIDs) {
            Component comp = getFieldIDComponent(fieldID);
            if (comp != null) {
                layout.appendColumn(ColumnSpec.decode("fill:pref"));
                column++;
                rowPanel.add(comp, cell.xy(column, 1));
            }
        }
        layout.appendColumn(ColumnSpec.decode("5px:grow"));
        return rowPanel;
    }

    /**
     * Returns a labelled panel for the field, or null when factoryComponent has nothing for it. A
     * CustomOrderDisplayFieldID's non-empty display name replaces the field's title as the label.
     */
    private Component getFieldIDComponent(FieldID fieldID) {
        JComponent comp = factoryComponent(fieldID);
        if (comp == null) {
            return null;
        } else {
            String label = fieldID.getTitle();
            if (fieldID instanceof CustomOrderDisplayFieldID) {
                String display = ((CustomOrderDisplayFieldID) fieldID).getDisplayName();
                if ((display != null) && (display.length() > 0)) {
                    label = display;
                }
            }

            return getLabelCompPanel(fieldID, label, comp, true);
        }
    }

    /**
     * Wraps a component with a label above it (vertical) or beside it; every call in this class
     * passes vertical as true. The first call that has a component also fixes focusField.
     */
    private JPanel getLabelCompPanel(FieldID fieldID, String labelText, JComponent comp, boolean vertical) {
        JLabel label = new JLabel();
        if ((focusField == null) && (comp != null)) {

            focusField = initCustomActionPossibleFocusField(fieldID, comp);
        }
        JPanel panel;
        if (vertical) {
            panel = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow"));
            if (labelText == null) {
                labelText = " ";
            }
            // A leading space indents the label, and a null label becomes a blank, so the label
            // row keeps its height and the fields in one row stay aligned.
            label.setText(" " + labelText);
            excludeFont.add(label);
            panel.add(label, cell.xy(1, 1, "L, C"));
            if (comp != null) {
                panel.add(comp, cell.xy(1, 3));
            }
        } else {
            panel = new JPanel(new FormLayout("default, fill:default:grow", "fill:default:grow"));
            if (labelText != null) {
                label.setText(labelText + "  ");
                excludeFont.add(label);
                panel.add(label, cell.xy(1, 1));
            }
            if (comp != null) {
                panel.add(comp, cell.xy(3, 1));
            }
        }
        return panel;
    }

    /**
     * Maps the field's message info ID to the builder for its control; several IDs share one
     * builder and so one control. An ID that is not listed yields a label showing the number, and
     * a FieldID that is not an OEFieldID yields null, which leaves the field out.
     */
    private JComponent factoryComponent(FieldID fieldID) {
        JComponent comp = null;
        if (fieldID instanceof OEFieldID) {
            OEFieldID oeFieldID = (OEFieldID) fieldID;
            int oeMessageInfoID = oeFieldID.getMessageInfoID();
            switch (oeMessageInfoID) {
                case 22:
                case 36:
                    comp = createSizeSpinner();
                    break;
                case 24:
                case 60:
                case 145:
                    comp = createAccountComboBox();
                    break;
                case 26:
                    comp = createSideButton();
                    break;
                case 42:
                    comp = createDestinationComboBox();
                    break;
                case 61:
                case 62:
                    comp = createPriceSpinner();
                    break;
                case 106:
                    comp = createBrokerStrategyComboBox();
                    break;
                case 157:
                case 65124:
                    comp = createDiscrOffsetField();
                    break;
                case 173:
                    comp = createInstructionComboBox();
                    break;
                case 883:
                    comp = createMemoPanel();
                    break;
                case 1302:
                    comp = createSettlementTypeComboBox();
                    break;
                case 1318:
                    comp = createCustomText1Field();
                    break;
                case 1319:
                    comp = createCustomText2Field();
                    break;
                case 1327:
                    comp = createSubAccountField();
                    break;
                case 1563:
                    comp = createCustomText3Field();
                    break;
                case 65125:
                    comp = new QuantityCalculatorButton(this, this);
                    break;
                // These three cases switch on the matching last, bid or ask button in
                // lastBidAskPanel before returning it.
                case 65176:
                    lastBidAskPanel.setShowLastButton(true);
                    comp = lastBidAskPanel.getLastButton();
                    break;
                case 65177:
                    lastBidAskPanel.setShowBidButton(true);
                    comp = lastBidAskPanel.getBidButton();
                    break;
                case 65178:
                    lastBidAskPanel.setShowAskButton(true);
                    comp = lastBidAskPanel.getAskButton();
                    break;
                default:
                    comp = new JLabel("debug: " + oeFieldID.getMessageInfoID());
                    break;
            }
        }

        return comp;
    }

    /**
     * Configures the shared side button. It starts with the buy text, and each click cycles the
     * side through toggleSideButtonText, then refreshes the summary and tells plugins and side
     * listeners.
     */
    private JComponent createSideButton() {
        if (LookAndFeelUtil.isLookAndFeelSystem()) {
            orderTypeButton.setMargin(new Insets(1, 4, 2, 4));
        }

        // Set the side button initial text.
        orderTypeButton.setText(OrderEntryStrings.BUY_STRING);

        orderTypeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSideButtonText();
                updateSummaryPanel();
                notifySideChanged();
            }
        });
        // centered
        orderTypeButton.setHorizontalAlignment(0);
        orderTypeButton.setVerticalAlignment(0);
        orderTypeButton.setFont(defaultFont);
        return orderTypeButton;
    }

    /**
     * Sets up lot-size stepping, the symbol's size increment and defaultSize, plus a listener that
     * runs on each increment action.
     */
    private JComponent createSizeSpinner() {

        sizeSpinner.setLotSizeSpinning(true);
        sizeSpinner.setIncrement(getSymbolData());
        sizeSpinner.setDefaultSize(defaultSize);
        sizeSpinner.addIncrementActionListener(new IncrementActionListener() {
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                // Every increment action first pushes the raw text to auto-locate, summary and
                // plugins, even when the text does not parse.
                String valueStr = sizeSpinner.getCurrentEditValue();
                setSizeChanged(valueStr);

                int intValue = 0;
                try {
                    Number tempNum = NumberFormat.getNumberInstance().parse(valueStr);

                    double doubleValue = tempNum.doubleValue();
                    // A value below 1 is only remembered. Larger values are cast to int, so 1500.7
                    // counts as 1500. When the whole value equals the remembered one times 100,
                    // 1000 or 1000000, focus moves to the next field: after 0.5, a value of 500
                    // matches 0.5 × 1000. Whole values also raise override event 3001 and refresh
                    // the auto-locate state.
                    if (doubleValue < 1) {
                        oldSize = doubleValue;
                    } else {

                        intValue = (int) doubleValue;
                        if ((intValue == oldSize * 100.0) || (intValue == oldSize * 1000.0) || (intValue == oldSize * 1000000.0)) {
                            KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                            fm.focusNextComponent();
                        }
                        oldSize = doubleValue;

                        //
                        // Trigger an order size event to allow plugins to update and apply
                        // the preference settings.
                        //
                        triggerEvent(3001, intValue);

                        updateAutoLocateState();
                    }
                } catch (ParseException pe) {
                    // Unparseable text is only logged; oldSize and the override listeners are left
                    // unchanged.
                    StringOut.println("COP Cannot parse: " + valueStr);
                }
            }
        });

        return sizeSpinner;
    }

    /**
     * Seeds the price spinner with defaultPrice, the configured increment and the tick multiplier,
     * then adds two listeners: a change listener that refreshes order type, summary and plugins,
     * and an increment listener that also handles leaving MKT.
     */
    private JComponent createPriceSpinner() {

        priceSpinner.setPrice(defaultPrice, getSymbolData());
        priceSpinner.setPriceIncrement(priceIncrement);
        priceSpinner.setIncrementMultiplier(priceMultiplier);
        priceSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String priceText = priceSpinner.getCurrentEditValue();
                setPriceChanged(priceText);
            }
        });

        priceSpinner.addIncDecListeners();
        priceSpinner.addIncrementActionListener(new IncrementActionListener() {
            // Text seen by this listener's previous increment action, used to detect the switch
            // away from MKT.
            protected String lastText = null;

            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                priceSpinner.warnOnInvalidPriceText();

                String priceText = priceSpinner.getCurrentEditValue();

                // leaving market: round the new price to two decimals
                if ("MKT".equals(lastText) && !"MKT".equals(priceText)) {
                    // Only values above 0.01 are rounded, and the spinner is rewritten only when
                    // the rounded number differs, not merely its text. 12.3456 becomes 12.35 and
                    // is written back, while 12.50 gives the text 12.5 but the same number, so the
                    // user's text stays. Parse failures are ignored.
                    try {
                        String starterString = priceText;
                        Number num = NumberFormat.getInstance().parse(priceText);
                        if (num.doubleValue() > 0.01) {
                            double f = Util.round(num.doubleValue(), 2);
                            priceText = Double.toString(f);

                            if (!priceText.equals(starterString)) {
                                Number firstNum = NumberFormat.getInstance().parse(starterString);
                                Number numThen = NumberFormat.getInstance().parse(priceText);
                                if (firstNum.doubleValue() != numThen.doubleValue()) {
                                    priceSpinner.setValue(priceText);
                                }
                            }
                        }
                    } catch (ParseException e1) {
                        //dont want to interrupt user on parse exception
                    }
                }

                lastText = priceText;
                setPriceChanged(priceText);

                // A MKT price needs no further typing, so focus moves to the next field.
                if ("MKT".equals(priceText)) {
                    KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                    fm.focusNextComponent();
                }
            }
        });
        priceSpinner.setColumns(6);
        return priceSpinner;
    }

    private JComponent createDiscrOffsetField() {
        discrOffsetField = new DiscrOffsetField();
        return discrOffsetField;
    }

    /**
     * Starts empty and non-editable; updatePanelFromAction fills it, and the listener below runs
     * the full destination-change path when the selection changes.
     */
    private JComponent createDestinationComboBox() {
        Vector<OEFieldDestination> dummyVector = new Vector<OEFieldDestination>();
        brokerDestinationCB = new AutoCompleteComboBox(dummyVector, AutoCompleteComboBox.CASE_INSENSITIVE_ORDER);
        brokerDestinationCB.setEditable(false);
        if (!CompanyBrand.isSAC()) {
            brokerDestinationCB.setPrototypeDisplayValue("XXXXXXXXXXXXXX");
        }
        brokerDestinationCB.setMaximumRowCount(15);
        brokerDestinationCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A String selection is a custom destination name: initCustomDest resolves it and
                // customDestParent stands in for it. isCustomDest is cleared first so an ordinary
                // selection does not keep the previous custom state.
                isCustomDest = false;
                AutoCompleteComboBox cb = (AutoCompleteComboBox) e.getSource();
                OEFieldDestination brokerDestination;
                if ((cb.getSelectedItem()) instanceof OEFieldDestination) {

                    brokerDestination = (OEFieldDestination) cb.getSelectedItem();

                } else if ((cb.getSelectedItem()) instanceof String) {
                    initCustomDest((cb.getSelectedItem()).toString());
                    brokerDestination = customDestParent;
                } else {
                    brokerDestination = null;
                }

                // The steps after selection run in a fixed order: store the destination and update
                // the summary, rebuild strategies and instructions, refresh clearing brokers, and
                // allow sending according to whether the destination is active. With no
                // destination the send state is left as it was.
                setBrokerDestination(brokerDestination);

                if (brokerDestination != null) {
                    initStrategyCombo(brokerDestination, true);
                    populateDefaultInstructions(brokerDestination.getDestination(), getSymbolString());
                    if (FeatureData.useClearingBroker()) {
                        int exchangeCode = 0;
                        if (symbolData != null) {
                            exchangeCode = symbolData.getExchangeInt();
                        }
                        clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(),
                                                                  ClearingBrokerPanel.defaultBrokerRequiredByDestination(brokerDestination.getDestination()), exchangeCode);
                        String tgtClrBkr = getClearingBrokerTargetOverride();
                        if (tgtClrBkr != null) {
                            clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                        } else {
                            clearingBrokerPanel.setDefaultClearBroker(brokerDestination.getDestination());
                        }
                    }
                    setCanSend(OEServerConnectionImpl.isActiveDestination(brokerDestination));
                }

                initSpecialHandleInstructionPanel(brokerDestination);
                // This step reads the symbol's exchange code, so a symbol must have been loaded.
                OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
                String destStr = (dest != null) ? dest.getDestination() : null;

                // Reloads the short locate list for the new destination and account and passes the
                // chosen locate to the auto-borrow component; skipped while no account object is
                // selected.
                OEMessageAccount oeMessageAccount = accountCB.getSelectedAccount();
                if (oeMessageAccount != null) {
                    String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount, destStr, symbolData);
                    autoLocateImpl.shortLocateChanged(shortLocate);
                    updateAutoLocateState();
                }

                // Finally the summary, the algo parameter panel, the destination listeners and the
                // sub-account list follow the new destination, and the dialog is packed vertically
                // to fit any panels that appeared or went away.
                updateSummaryPanel();
                adjustDestinationPanel();
                notifyDestinationChangedListeners();
                populateSubAccountCombo();

                dialog.packVertically();
            }
        });
        initBrokerDestColorRenderer();

        return brokerDestinationCB;
    }

    /**
     * On each strategy change the summary shows the strategy's display name, the algo parameter
     * panel is rebuilt for it, and destination listeners get the destination and strategy. The
     * dialog is then packed in both directions.
     */
    private JComponent createBrokerStrategyComboBox() {
        brokerStrategyCB = new AlgoStrategyComboBox();
        brokerStrategyCB.setPrototypeDisplayValue("XXXXXXXXXXX");
        brokerStrategyCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String strategyDisplayName = getSelectedBrokerStrategyDisplayName(brokerStrategyCB);
                setExDestString(strategyDisplayName);
                adjustDestinationPanel();
                updateSummaryPanel();
                notifyDestinationChangedListeners();
                dialog.pack();
            }
        });
        return brokerStrategyCB;
    }

    /**
     * Empty until populateDefaultInstructions fills it for a destination; each selection copies
     * the instruction text to the summary.
     */
    private JComponent createInstructionComboBox() {
        instructionCB = initComboBox(null);
        instructionCB.setModel(new DefaultComboBoxModel());
        instructionCB.setPrototypeDisplayValue("XXXXXXXXXXXX");
        instructionCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String instructionString = getSelectedInstructionString();
                setInstructionString(instructionString);
                updateSummaryPanel();
            }
        });

        return instructionCB;
    }

    /**
     * The list leaves out read-only accounts and opens on an inserted blank entry. The listener
     * refreshes clearing brokers, leaving them untouched when a destination combo exists but has
     * no selection. It then reloads short locates for the account, changes the summary account
     * text only for a real account, repacks and tells plugins with event 2.
     */
    private JComponent createAccountComboBox() {
        accountCB.setEditable(true);
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountCB.insertBlankAccount();
        accountCB.selectBlankAccount(); // Default selected account will be
        // blank.
        accountCB.setRenderer(new AllAccountRenderer());
        accountCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (FeatureData.useClearingBroker()) {
                    int exchangeCode = 0;
                    if (symbolData != null) {
                        exchangeCode = symbolData.getExchangeInt();
                    }
                    if (brokerDestinationCB != null) {
                        OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, exchangeCode);
                        if (dest != null) {
                            clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(),
                                                                      ClearingBrokerPanel.defaultBrokerRequiredByDestination(dest.getDestination()), exchangeCode);
                            String tgtClrBkr = getClearingBrokerTargetOverride();
                            if (tgtClrBkr != null) {
                                clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                            } else {
                                clearingBrokerPanel.setDefaultClearBroker(dest.getDestination());
                            }
                        }
                    } else {
                        clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), true, exchangeCode);
                    }
                }

                OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
                String destStr = (dest != null) ? dest.getDestination() : null;

                String accountString = "";
                OEMessageAccount oeMessageAccount = accountCB.getSelectedAccount();
                if (oeMessageAccount != null) {
                    String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount, destStr, symbolData);
                    autoLocateImpl.shortLocateChanged(shortLocate);
                    updateAutoLocateState();

                    accountString = oeMessageAccount.getDisplayName();
                    setAccountString(accountString);
                }
                updateSummaryPanel();
                resizeParent();

                if (oeMessageAccount != null) {
                    notifyPlugins(new AutoPluginActionEvent(this, 2, oeMessageAccount));
                }
                updateAutoLocateState();
            }
        });
        return accountCB;
    }

    /**
     * Each change re-filters the destination combo from allBrokerDestinations and passes the
     * current selection to the filter.
     */
    private JComponent createSettlementTypeComboBox() {
        settleTypeCB = new EnumComboBox<SettlementType>(SettlementType.class, true);
        settleTypeCB.setFont(defaultFont);
        settleTypeCB.setPrototypeDisplayValue("XXXXXX");
        settleTypeCB.addActionListener(e -> applySettlementTypeFilter());
        return settleTypeCB;
    }

    private void applySettlementTypeFilter() {
        if (settleTypeCB != null && brokerDestinationCB != null) {
            updateDestinationsBySettlementType(settleTypeCB, brokerDestinationCB, allBrokerDestinations, getSelectedDestination());
        }
    }

    /**
     * A preset memo combo beside a free-text field of at most 127 characters, each taking half the
     * width; getMemoField joins the two like the notes fields.
     */
    private JPanel createMemoPanel() {
        memoCB = new JComboBox(getConfiguredNotes(true));
        memoCB.setPrototypeDisplayValue("mmmmmmmmmm");
        memoTextField = new JTextField();
        memoTextField.setDocument(new LimitLenDocument(127, memoTextField));
        memoTextField.setColumns(10);

        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.add(memoCB);
        panel.add(memoTextField);

        return panel;
    }

    /**
     * Returns null when the sub-account feature is off, so factoryComponent leaves the field out
     * and subAccountCombo stays null.
     */
    private JComponent createSubAccountField() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo = new SubAccountComboBox();
            subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
            subAccountCombo.addActionListener(subAccountListener);
            return subAccountCombo;
        }
        return null;
    }

    /**
     * Text is limited to 31 characters by LimitLenDocument, which beeps and trims longer input.
     */
    private JComponent createCustomText1Field() {
        customText1 = new JTextField();
        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        return customText1;
    }

    private JComponent createCustomText2Field() {
        customText2 = new JTextField();
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        return customText2;
    }

    /**
     * Same as the other custom text fields but allows 127 characters.
     */
    private JComponent createCustomText3Field() {
        customText3 = new JTextField();
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);
        return customText3;
    }

    /**
     * Splits a row definition on the bar character; each entry has three comma-separated parts,
     * the first being the field ID. Entries with another number of parts, or for which getField
     * returns null, are dropped: 22,a,b|x|42,c,d yields the fields for 22 and 42.
     */
    private List<FieldID> getFieldIDs(String string) {
        ArrayList<FieldID> fieldIDs = new ArrayList<FieldID>();
        StringTokenizer tokenizer = new StringTokenizer(string, "|");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            FieldID fieldID = getFieldID(token);
            if (fieldID != null) {
                fieldIDs.add(fieldID);
            }
        }
        return fieldIDs;
    }

    private FieldID getFieldID(String code) {
        FieldID fieldID = null;
        String[] fieldParams = code.split(",");
        if (fieldParams.length == 3) {
            int id = Util.parseInt(fieldParams[0]);
            fieldID = CustomOrderDisplayFields.getField(id);
        }
        return fieldID;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Cancelling the dialog is passed on to the auto-borrow component if it was built.
     */
    @Override
    public void notifyCanceled() {
        if (autoLocateImpl != null) {
            autoLocateImpl.notifyCanceled();
        }
    }

    /**
     * Called through OKButtonNotifier to bring the send button up to date.
     */
    @Override
    public void notifyOKButton() {
        updateSendButtonState();
    }

    /**
     * This panel has no apply variants of its controls, so these apply getters return null.
     */
    @Override
    public AccountComboBox getAccountApplyComboBox() {
        return null;
    }

    @Override
    public AccountComboBox getAccountComboBox() {
        return accountCB;
    }

    @Override
    public JComponent getApplyComponent() {
        return null;
    }

    @Override
    public JComponent getOrderPriceApplyComponent() {
        return null;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return priceSpinner;
    }

    @Override
    public JComponent getOrderSizeApplyComponent() {
        return null;
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return sizeSpinner;
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster() {
        return null;
    }

    /**
     * resizePanel packs the dialog fully; resizeParent below uses the dialog's repack instead.
     */
    @Override
    public void resizePanel() {
        dialog.pack();
    }

    public void resizeParent() {
        this.dialog.repack();
    }

    public boolean isHeld() {
        return heldCheckBox.isHeld();
    }

    public void setHeld(boolean held) {
        heldCheckBox.setHeld(held);
    }

    /**
     * Focus priority: the click-trading hint first, then focusField if it can take focus and is
     * enabled, otherwise the size field. Spinners pass focus on to their text field so typing goes
     * straight into the value.
     */
    @Override
    public void setDefaultFocusComponent() {
        if (clickTradingFocusField != null) {
            if (clickTradingFocusField.equalsIgnoreCase("price")) {
                priceSpinner.getTextField().requestFocusInWindow();
            } else {
                // quantity
                sizeSpinner.getTextField().requestFocusInWindow();
            }
        } else if ((focusField != null) && focusField.isFocusable() && focusField.isEnabled()) {
            if (focusField instanceof NumberSpinner) {
                ((NumberSpinner) focusField).getTextField().requestFocusInWindow();
            } else {
                focusField.requestFocusInWindow();
            }
        } else {
            sizeSpinner.getTextField().requestFocusInWindow();
        }
    }

    /**
     * Wraps a value in an OverrideValueEvent named valueChanged and sends it to the multi-order
     * listeners.
     */
    protected void triggerEvent(int eventId, int value) {
        OverrideValueEvent actionEvent = new OverrideValueEvent(this, eventId, "valueChanged", value);
        sendOverrideEvent(actionEvent);
    }

    /**
     * While the listeners run, setSize does not write into the size spinner, so a listener that
     * echoes the size back does not overwrite the text that raised the event.
     */
    protected void sendOverrideEvent(OverrideValueEvent actionEvent) {
        setNotifyingSizeChange(true);
        for (MultiOrderEditListener listener : actionListeners) {
            listener.overrideValueActionPerformed(actionEvent);
        }
        setNotifyingSizeChange(false);
    }

    public void addChangeListener(MultiOrderEditListener listener) {
        this.actionListeners.add(listener);
    }

    public void removeChangeListener(MultiOrderEditListener listener) {
        this.actionListeners.remove(listener);
    }

    /**
     * This is helpful if the values displayed in the spinner should be compared to the what is actually rendered by the getText in the formatter object "editor".
     */
    public void commitEdits() {
        priceSpinner.commitPrice();
        try {
            sizeSpinner.commitEdit();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first destination whose code equals destName exactly, or null when none matches
     * or either argument is null.
     */
    private OEFieldDestination findDestination(Vector<OEFieldDestination> destinations, String destName) {
        OEFieldDestination match = null;
        if ((destName != null) && (destinations != null)) {
            Enumeration<OEFieldDestination> destinationsEnum = destinations.elements();
            OEFieldDestination curDest;
            while (destinationsEnum.hasMoreElements()) {
                curDest = destinationsEnum.nextElement();
                if (destName.equals(curDest.getDestination())) {
                    match = curDest;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Loads the panel from the action in dependency order: the symbol first, since increments,
     * prices, destinations and currency depend on it; then side, size and price; then the
     * destination list and default destination, which instructions and strategies depend on; then
     * account, auto-borrow, focus hint, sub-account and memo. Nothing is loaded when the action or
     * its attributes are null, but the offset refresh and special handling visibility still run.
     */
    private void updatePanelFromAction(CustomBrokerAction action) {

        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                // The summary strings are reset first so values from an earlier load do not
                // survive when the new attributes lack them.
                setExDestString("");
                setInstructionString("");
                setSizeString("");
                setSymbolString("");

                // Key 65335 holds the SymbolData object itself, the same key updateActionFromPanel
                // writes it under.
                Object temp = attributes.get(65335);

                if (temp instanceof SymbolData) {
                    SymbolData symbolData = (SymbolData) temp;
                    setSymbolData(symbolData);
                    setSymbolString(symbolData.getDisplaySymbolString());
                    setMarketPrice(symbolData, attributes);
                }
                // With no symbol, getCurrency returns null and the trading currency is looked up
                // by a null name.
                this.summaryPanel.setTradingCurrency(Currencies.getCurrencyByName(getCurrency(getSymbolData())));
                IntegerAttribute accountType = (IntegerAttribute) attributes.get(87);
                if (accountType != null) {
                    setAccountType(accountType.getInteger());
                }

                // add in the side
                IntegerAttribute sideType = (IntegerAttribute) attributes.get(26);
                // Any side other than BUY rewrites the button text from OEFieldTradeType; the two
                // tests below together cover every non-BUY value, SSX included, and BUY keeps the
                // initial buy text. SHORT and SSX also show the short locate panel. For example
                // side 3 sets its trade-type text, shows the locate panel and stores 3 as the
                // side.
                if (sideType != null) {
                    if (orderTypeButton != null) {
                        if ((sideType.getInteger() != BUY) && (sideType.getInteger() != SSX)) {
                            OEFieldTradeType tradeType = new OEFieldTradeType(sideType.getInteger());
                            orderTypeButton.setText(tradeType.getDisplayString());
                        }
                        if (sideType.getInteger() == SSX) {
                            OEFieldTradeType tradeType = new OEFieldTradeType(sideType.getInteger());
                            orderTypeButton.setText(tradeType.getDisplayString());
                        }
                        if ((sideType.getInteger() == SHORT) || (sideType.getInteger() == SSX)) {
                            this.setShortLocationPanelVisible(true);
                            shortLocationPanel.revalidate();
                        }
                        setSide(sideType.getInteger());
                        notifySideChanged();
                    }
                }

                IntegerAttribute size = (IntegerAttribute) attributes.get(22);
                if (size != null) {
                    if (this.sizeSpinner != null) {
                        sizeSpinner.setValueProtected(size.getInteger());
                    }
                }

                double price = 0.0;
                boolean mktType = false;
                IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);
                // Price type 65350 is loaded as price type 65285 and marks the order as market;
                // any other type is loaded as itself, and with no price type the price stays 0.0.
                if (priceType != null) {
                    int iPriceType = priceType.getInteger();
                    if (iPriceType != 65350) {
                        price = this.getPrice(iPriceType);
                    } else {
                        price = this.getPrice(65285);
                        mktType = true;
                    }
                }
                // check for {false=do not load price when market closed
                // true=load price when market closed}
                boolean doLoadPrice = OESettingsData.getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);

                priceSpinner.setSymbolData(getSymbolData());

                // Three outcomes: with the load-price preference off and the market closed, the
                // price is zeroed; a market type shows MKT over the loaded price; otherwise the
                // offset is applied and the result is snapped to the tick.
                if (!doLoadPrice && (this.symbolData != null) && !this.symbolData.isMarketOpen()) {
                    this.priceSpinner.setPrice(0.0, this.getSymbolData());
                } else if (!mktType) {
                    // check ops
                    IntegerAttribute operatorAttr = (IntegerAttribute) attributes.get(65281);
                    DoubleAttribute priceOffsetAtt = (DoubleAttribute) attributes.get(61);

                    double priceOffset = 0.0;

                    // Operators 4 and 5 take the offset attribute as an absolute amount.
                    // Otherwise, when both offset and price type exist, the offset counts ticks,
                    // with any fraction of a tick dropped: 3 at a 0.01 tick adds 0.03.
                    if ((operatorAttr != null) && ((operatorAttr.getInteger() == 4) || (operatorAttr.getInteger() == 5))) {
                        priceOffset = priceOffsetAtt.getDouble();
                    } else {
                        if ((priceOffsetAtt != null) && (priceType != null)) {
                            // the atom message has an offset in ticks
                            int priceTickIncrement = (int) priceOffsetAtt.getDouble();
                            priceOffset = priceTickIncrement * getTickIncrement(symbolData, price);
                        }
                    }
                    double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);
                    // Without an operator attribute, a negative offset becomes operator 1 with its
                    // absolute value and anything else operator 0, so an offset of -0.02 yields
                    // operator 1 and 0.02.
                    int operator = 0;
                    if (operatorAttr != null) {
                        operator = operatorAttr.getInteger();
                    } else if (priceOffset < 0.0) {
                        operator = 1;
                        priceOffset *= -1.0;
                    } else {
                        operator = 0;
                    }

                    // The operator and offset are applied first, and the result is then rounded to
                    // the symbol's spinner tick increment.
                    price = OrderAction.getPriceValueFromMathAttribute(operator, price, priceOffset, symbolData);
                    price = OrderAction.getTickIncrementPrice(price, tickIncrement);

                    // Decimal display uses at most the symbol's own fraction digits, or 2 without
                    // a symbol. The oe.default.decimal.places preference replaces that when it is
                    // below 4 and the symbol is not futures related. The minimum of two digits
                    // means a price of 12.5 shows as 12.50.
                    if (NumberFormatUtil.isDecimal(getDisplayPriceBase())) {
                        int decimalplace = getSymbolData() != null ? NumberFormatUtil.getMaxNumFractionDigits(getSymbolData().getDisplayPriceBase()) : 2;
                        // Handle decimal place preference changes
                        OrderEntryDefaults defaults = OESettingsData.getDefaults();

                        String oeDefaultSetKey = this.symbolData.getSubscribedSymbolString();
                        if ((oeDefaultSetKey != null) && !SymbolDataUtil.isFuturesRelated(symbolData)) {
                            String decimalPlaceString = defaults.getProperty(oeDefaultSetKey, "oe.default.decimal.places", "2");
                            int prefDecimalplace = Integer.parseInt(decimalPlaceString);
                            if (prefDecimalplace < 4) {
                                decimalplace = prefDecimalplace;
                            }
                        }

                        StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                        format.setMaximumFractionDigits(decimalplace);
                        format.setMinimumFractionDigits(2);
                        String priceStringFormatted = format.format(Double.valueOf(price));
                        priceSpinner.setText(priceStringFormatted);
                        priceSpinner.setSymbolData(getSymbolData());
                    } else {
                        priceSpinner.setPrice(price, getSymbolData());
                    }

                } else {
                    this.priceSpinner.setPrice(price, this.getSymbolData());
                    this.priceSpinner.setText("MKT");
                    this.defaultPrice = price;
                }
                // Re-derives the order type from the text now in the spinner, so MKT sets type 0
                // and anything else 1, and pushes the price to the summary and plugins.
                this.setPriceChanged(priceSpinner.getText());

                // Loaded after the price so the offset field sees the final order price.
                if (this.discrOffsetField != null) {
                    this.discrOffsetField.loadFrom(action, priceSpinner.getPrice());
                }

                // The three auto-move flags are used only by the included-destination filter
                // below.
                boolean autoMoveFloor = false;
                boolean autoMoveUpstairs = false;
                boolean autoMoveOther = false;

                BooleanAttribute autoMoveFloorAttribute = (BooleanAttribute) attributes.get(65366);
                BooleanAttribute autoMoveUpstairsAttribute = (BooleanAttribute) attributes.get(65365);
                BooleanAttribute autoMoveOtherAttribute = (BooleanAttribute) attributes.get(65351);

                if (autoMoveFloorAttribute != null) {
                    autoMoveFloor = autoMoveFloorAttribute.getBoolean();
                }

                if (autoMoveUpstairsAttribute != null) {
                    autoMoveUpstairs = autoMoveUpstairsAttribute.getBoolean();
                }

                if (autoMoveOtherAttribute != null) {
                    autoMoveOther = autoMoveOtherAttribute.getBoolean();
                }

                //
                // get the list of destinations
                Vector<OEFieldDestination> destinations = OEServerConnection.getActiveDestinations(getSymbolData(), true);
                // The combo list starts from the active destinations filtered for the instrument
                // type. Custom destinations are added next, and then the algo-genetics and flex
                // pseudo destinations with code 0 when their models exist.
                OEServerConnection.filterDestinationsForInstrumentType(getSymbolData(), destinations);

                // since we allow the user to type data into the destination combo box
                // add any settings (none, algo genetic).
                Vector<Object> comboList = new Vector<Object>(destinations.size() + 1);
                comboList.addAll(destinations);

                // Add the available custom destinations
                //
                comboList = CustomDestinationUtils.addCustomDests(comboList);

                if (AGModel.getDataModels().size() > 0) {
                    OEFieldDestination algoDestField = new OEFieldDestination(0, AGModel.ALGO_GENETICS_DEST_NAME);
                    comboList.add(algoDestField);
                }
                if (!AGModel.getFlexAlgoNames().isEmpty()) {
                    // add this destination before filtering the destinations
                    OEFieldDestination flexDestField = new OEFieldDestination(0, AGModel.FLEX_DEST_NAME);
                    comboList.add(flexDestField);

                }

                // Remove excluded destinations from sources.
                //
                StringAttribute excludedDestinations = (StringAttribute) attributes.get(241);
                // Exclusions from key 241 are matched by destination code for OEFieldDestination
                // entries and by toString for other entries, such as custom destination names, and
                // are removed from both lists.
                if (excludedDestinations != null) {
                    @SuppressWarnings("unchecked")
                    Collection<String> collection = excludedDestinations.getValueSetAsStrings();

                    // Check the destinations
                    //
                    ArrayList<OEFieldDestination> excludedDests = new ArrayList<OEFieldDestination>();
                    for (OEFieldDestination dest : destinations) {
                        if (collection.contains(dest.getDestination())) {
                            excludedDests.add(dest);
                        }
                    }

                    // Check the comboList
                    //
                    ArrayList<Object> excludedObject = new ArrayList<Object>();
                    for (Object dest : comboList) {
                        if (dest instanceof OEFieldDestination) {
                            if (collection.contains(((OEFieldDestination) dest).getDestination())) {
                                excludedObject.add(dest);
                            }
                        } else {
                            if (collection.contains(dest.toString())) {
                                excludedObject.add(dest);
                            }
                        }
                    }

                    // Remove the specified destination values
                    //
                    destinations.removeAll(excludedDests);
                    comboList.removeAll(excludedObject);
                }

                // Include only given destinations (if given)
                // and call appropriate specialized filter
                // methods
                //

                StringAttribute includedDestinations = (StringAttribute) attributes.get(318);
                // An inclusion list from key 318 does not drop every unlisted destination. An
                // unlisted one, compared by display string, is removed only when its broker type's
                // auto-move flag is set: type 1 uses the upstairs flag, 2 the floor flag, others
                // the other flag. One with no type info stays. With only the floor flag set, an
                // unlisted type 1 destination remains. Removal affects the combo list only.
                if (includedDestinations != null) {
                    Vector<OEFieldDestination> excludeVector = new Vector<OEFieldDestination>();
                    @SuppressWarnings("unchecked")
                    Collection<Object> includedCollection = includedDestinations.getValueSet();
                    for (OEFieldDestination destField : destinations) {
                        if (!includedCollection.contains(destField.getDisplayString())) {
                            OEFieldDestinationTypeInfo destTypeInfo = OEServerConnection.getDestinations().findBrokerTypeInfo(destField.getDestination());
                            if (destTypeInfo != null) {
                                int destType = destTypeInfo.getType();

                                switch (destType) {
                                    case 1: // upstairs
                                        if (autoMoveUpstairs) {
                                            excludeVector.addElement(destField);
                                        }
                                        break;
                                    case 2: // floor
                                        if (autoMoveFloor) {
                                            excludeVector.addElement(destField);
                                        }
                                        break;
                                    default:
                                        if (autoMoveOther) {
                                            excludeVector.addElement(destField);
                                        }
                                }
                            }
                        }
                    }
                    // remove the sources in destinations that are in excludeVector from comboList
                    comboList.removeAll(excludeVector);

                }
                // The fixed flex destination literal and every destination whose code starts with
                // the prefix tested in removeSORDestinations are taken out of the combo list.
                comboList.remove("JPMS-FLEX");
                removeSORDestinations(comboList);

                /* Default destination behaviour handled below */
                OEFieldDestination defaultDestination = getDestination();
                // The default destination is the one named by key 42 among the filtered active
                // destinations, failing that the stored destination, and failing that a new code-0
                // destination wrapping the name. Without key 42 the stored destination is kept and
                // setBrokerDestination is not called.
                StringAttribute defaultDestinationAttribute = (StringAttribute) attributes.get(42);

                if (defaultDestinationAttribute != null) {
                    defaultDestination = findDestination(destinations, defaultDestinationAttribute.getString());
                    if (defaultDestination == null) {
                        defaultDestination = getDestination();
                        if ((defaultDestination == null) && (defaultDestinationAttribute != null)) {
                            defaultDestination = new OEFieldDestination(0, defaultDestinationAttribute.getString());
                        }
                    }
                    setBrokerDestination(defaultDestination);
                }

                // Sorted case-insensitively with the combo's own comparator before being copied
                // into allBrokerDestinations.
                Collections.sort(comboList, AutoCompleteComboBox.CASE_INSENSITIVE_ORDER);

                allBrokerDestinations = new Vector<Object>(comboList);

                if (brokerDestinationCB != null) {
                    brokerDestinationCB.removeAllItems();
                    brokerDestinationCB.setNewData(comboList);
                    brokerDestinationColors.setDestinationList(comboList);
                    // The default is matched against combo items by toString, and selecting it
                    // fires the combo listener and the full destination-change path. If it is not
                    // offered, for example because an exclusion removed it, both the selection and
                    // the stored destination are cleared.
                    if (defaultDestination != null) {

                        boolean found = false;

                        for (int i = 0; i < brokerDestinationCB.getItemCount(); i++) {

                            if ((brokerDestinationCB.getItemAt(i)).toString().equals(defaultDestination.toString())) {
                                found = true;
                                brokerDestinationCB.setSelectedIndex(i);
                                break;
                            }
                        }

                        if (!found) {
                            defaultDestination = null;

                            brokerDestinationCB.setSelectedItem(null);
                            setBrokerDestination(null);
                        }

                    } else {
                        brokerDestinationCB.setSelectedItem(null);

                    }
                }

                // Instructions and strategies load only for a default destination: the instruction
                // from key 173 is selected by its text, then the strategy from key 106 with its
                // display name from key 1244.
                if (defaultDestination != null) {

                    populateDefaultInstructions(defaultDestination.getDestination(), getSymbolString());

                    StringAttribute defaultInstruction = (StringAttribute) attributes.get(173);
                    if (defaultInstruction != null) {
                        setSelectedInstructionString(defaultInstruction.toString());
                    }

                    initStrategyCombo(defaultDestination, false);
                    StringAttribute attr = (StringAttribute) attributes.get(106);
                    if (attr != null) {
                        defaultStrategyName = attr.getString();
                    }
                    attr = (StringAttribute) attributes.get(1244);
                    if (attr != null) {
                        defaultStrategyDisplayName = attr.getString();
                    }

                    if (Util.isEmpty(defaultStrategyDisplayName)) {
                        defaultStrategyDisplayName = defaultStrategyName;
                    }

                    // A strategy named by the action is checked before use. With a strategy combo
                    // it is selected after clearing the selection; the non-editable combo ignores
                    // items it does not hold, so an index of -1 means the name is not offered.
                    // Without a combo, isValidStrategy decides. A rejected strategy is reported
                    // and both names are cleared, so neither is used later.
                    if (defaultStrategyName != null) {
                        if (brokerStrategyCB != null) {
                            brokerStrategyCB.setSelectedIndex(-1);
                            brokerStrategyCB.setSelectedItem(defaultStrategyName);

                            // We can find out if the default strategy was a valid value by checking for a -1 return.
                            int index = brokerStrategyCB.getSelectedIndex();
                            if (index == -1) {
                                // This indicates that the strategy was not valid - report it immediately.
                                handleInvalidStrategyWarning(defaultStrategyDisplayName);
                                defaultStrategyName = null;
                                defaultStrategyDisplayName = null;
                            }
                        } else {
                            if (isValidStrategy(defaultDestination.getDestination(), defaultStrategyName, symbolData)) {
                                setExDestString(defaultStrategyDisplayName);
                            } else {
                                handleInvalidStrategyWarning(defaultStrategyDisplayName);
                                defaultStrategyName = null;
                                defaultStrategyDisplayName = null;
                            }
                        }
                    }
                }

                // The account name comes from key 24, or from key 145 when 24 is absent; the
                // summary account text changes only when setAccountComboValue returns a value.
                StringAttribute dfltAcctNameAttr = (StringAttribute) attributes.get(24);
                if (dfltAcctNameAttr == null) {
                    dfltAcctNameAttr = (StringAttribute) attributes.get(145);
                }
                String defaultAccountName = ((dfltAcctNameAttr == null) ? null : dfltAcctNameAttr.toString());
                String acctStr = setAccountComboValue(accountCB, defaultAccountName);
                if (acctStr != null) {
                    setAccountString(acctStr);
                }

                // An approved provider ID of -1 in the loaded data is replaced by the provider
                // currently chosen in the auto-borrow component, if there is one.
                AutoBorrowData autoBorrowData = new AutoBorrowData();
                autoBorrowData.loadFrom(attributes);
                if (autoBorrowData.getApprovedProviderId() == -1) {
                    OEAutoBorrowProvider provider = autoLocateImpl.getComponent().getSelectedAutoBorrowProvider();
                    if (provider != null) {
                        autoBorrowData.setAutoBorrowProvider(provider);
                    }
                }
                autoLocateImpl.setAutoBorrowData(autoBorrowData);

                StringAttribute clickTradingFocusAttr = (StringAttribute) attributes.get(212);
                if (clickTradingFocusAttr != null) {
                    clickTradingFocusField = clickTradingFocusAttr.getString();
                }

                // Done last because sub-account, memo and strategy fields depend on the
                // destination, account and symbol set above.
                loadSubAccountAndMemoFields(attributes);
                updateStrategyFieldsFromAction(getOrderAction(), getSymbolData());
                updateSummaryPanel();
                setHeld(action.isHeld());
            }
        }
        // Queued on the event thread so the offset field's state refresh runs after the events
        // already pending there, rather than in the middle of this load.
        if (this.discrOffsetField != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    CustomBrokerConfirmOrderPanel.this.discrOffsetField.updateState();
                }
            });
        }
        // Runs even when nothing was loaded, so the row's visibility follows the stored
        // destination.
        initSpecialHandleInstructionPanel(getDestination());
    }

    /**
     * Collects matches first and removes them afterwards, since removing from the Vector while
     * iterating it would throw ConcurrentModificationException. The prefix test ignores case
     * through toUpperCase, and entries that are not OEFieldDestination are kept.
     */
    private void removeSORDestinations(Vector<Object> destinations) {
        List<Object> removedDestinations = new ArrayList<Object>();
        for (Object dest : destinations) {
            if (dest instanceof OEFieldDestination) {
                String destString = ((OEFieldDestination) dest).getDestination();
                if (destString.toUpperCase().startsWith("JPMS-SOR")) {
                    removedDestinations.add(dest);
                }
            }
        }
        for (Object dest : removedDestinations) {
            destinations.remove(dest);
        }
    }

    /**
     * Tick size at the given price from the symbol's tick-increment attribute 3888, which can vary
     * with the price; 0.01 is used when there is no symbol, no attribute, or a result of zero or
     * less.
     */
    private double getTickIncrement(SymbolData symbolData2, double currentPrice) {
        double tickIncrement = 0.01;
        if (symbolData2 != null) {
            TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData2.getAttribute(3888);

            if (tickIncrementAD != null) {
                tickIncrement = tickIncrementAD.getDoubleValue(currentPrice);
                if (tickIncrement <= 0) {
                    tickIncrement = 0.01;
                }
            }
        }
        return tickIncrement;
    }

    /**
     * Shows the special handling row only when the destination is in the server list and supports
     * special handling instructions, and, when an action exists, its additional attribute 6710 is
     * also true, a missing attribute counting as false. A supporting destination with attribute
     * 6710 absent therefore stays hidden.
     */
    private void initSpecialHandleInstructionPanel(OEFieldDestination defaultDestination) {
        boolean show = false;
        OEDestinations destinations = OEServerConnection.getDestinations();
        if ((destinations != null) && (defaultDestination != null)) {
            OEFieldDestination destination = destinations.findDestination(defaultDestination.getDestination());
            if (destination != null) {
                show = OEDestinations.supportsSpecialHandlingInstructions(defaultDestination.getDestination());
            }
        }

        NeoAction action = getOrderAction();
        if (action != null) {
            boolean showHandling = false;
            PluginAttributes additionalAttributes = action.getAdditionalAttributes();
            if (additionalAttributes != null) {
                BooleanAttribute showSpecialHandlingInstructions = (BooleanAttribute) additionalAttributes.get(String.valueOf(6710));
                if (showSpecialHandlingInstructions != null) {
                    showHandling = showSpecialHandlingInstructions.getBoolean();
                }
            }
            show = show && showHandling;
        }

        if (specialHandlingInstructionPanel != null) {
            specialHandlingInstructionPanel.setVisible(show);
        }
    }

    /**
     * Rebuilds the action's attributes from the panel: after clearing them it writes symbol data,
     * clearing broker, account type, side, size, price, discretionary offset, destination,
     * sub-account, settlement, account, strategy, instruction and fixed fields, then saves and
     * validates algo parameters and adds short-locate data. Algo validation can abort the action,
     * and the helper plugins then do not run.
     */
    public void updateActionFromPanel(CustomBrokerAction action) {
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            // Everything is rebuilt from the controls, so no attribute of the loaded action
            // survives unless it is written again below.
            attributes.clear();

            //
            // Copy the attributes associated with the symbol into the order action.
            //
            SymbolData symbolData = getSymbolData();
            // Symbol-derived attributes are written only when a symbol is loaded. Security type is
            // 3 by default, 1 for futures and 2 for options, and contract size and tick value are
            // added for futures and options only when positive.
            if (symbolData != null) {
                //
                // Put the symbol
                //
                attributes.put(65335, symbolData);

                // these protocol attributes should be added to the attributes list for protocol independence.
                //
                // symbol
                StringAttribute symbolAttribute = new StringAttribute(19, symbolData.getRentazoSymbol());
                attributes.put(symbolAttribute.getID(), symbolAttribute);

                // price base
                IntegerAttribute priceBaseAttribute = new IntegerAttribute(350, symbolData.getDisplayPriceBase());
                attributes.put(priceBaseAttribute.getID(), priceBaseAttribute);

                //
                // contract size
                int securityType = 3;
                if (symbolData.isFuture()) {
                    securityType = 1;
                    //
                    // futures
                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        // Note: only add it if it exists
                        attributes.put(1298, new IntegerAttribute(1298, contractSize));
                    }
                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0.0) {
                        attributes.put(1342, new DoubleAttribute(1342, tickValue));
                    }
                } else if (symbolData.isOption()) {
                    // option
                    securityType = 2;
                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        // Note: only add it if it exists
                        attributes.put(1298, new IntegerAttribute(1298, contractSize));
                    }
                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0.0) {
                        attributes.put(1342, new DoubleAttribute(1342, tickValue));
                    }
                }

                // Set the percent of close value to use
                // We will look up only if we need a "buy" or "sell" value.
                Double pCloseOrOther = OEUtil.getPCloseOrOther(symbolData, OEUtil.isTradeTypeBuy(getSide()));
                // Looked up with the buy flag of the current side; nothing is written when it
                // returns null.
                if (pCloseOrOther != null) {
                    attributes.put(1343, new DoubleAttribute(1343, pCloseOrOther.doubleValue()));
                }

                // security type
                IntegerAttribute iattr = new IntegerAttribute(245, securityType);
                attributes.put(iattr.getID(), iattr);

                // instrument type
                int itype = OEUtil.getInstrumentType(symbolData);
                iattr = new IntegerAttribute(1344, itype);
                attributes.put(iattr.getID(), iattr);

                String maturityDay = OEUtil.getFuturesMaturityDay(symbolData);
                if (maturityDay != null) {
                    attributes.put(new StringAttribute(836, maturityDay));
                }

                String currencyString = getCurrency(symbolData);
                if (currencyString != null) {
                    StringAttribute currency = new StringAttribute(348, currencyString);
                    attributes.put(currency.getID(), currency);
                }

                //
                // Add it into the order action
                //
                OrderAttributeFactory.addSymbology(symbolData, attributes);
            }

            // A clearing broker is sent only when one is selected and its text is not empty.
            if (FeatureData.useClearingBroker()) {
                String clearingBrokerStr = clearingBrokerPanel.getSelectedClearingBroker();

                if ((clearingBrokerStr != null) && (clearingBrokerStr.length() > 0)) {

                    StringAttribute clearingBroker = new StringAttribute(826, clearingBrokerStr);
                    if (clearingBroker != null) {
                        attributes.put(clearingBroker.getID(), clearingBroker);
                    }
                }
            }
            // account type
            IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, getAccountType());
            // getAccountType forces 4 for short sides and, for side 99, also resets the side to 1,
            // so it must run before the side is read on the next line.
            attributes.put(accountTypeAttribute.getID(), accountTypeAttribute);

            // side
            IntegerAttribute sideTypeAttribute = new IntegerAttribute(26, getSide());
            attributes.put(sideTypeAttribute.getID(), sideTypeAttribute);

            // Size is written only when the spinner text is not empty, so a blank size leaves key
            // 22 absent rather than 0.
            int defaultSize = 0;
            if (!Util.isEmpty(sizeSpinner.getText())) {
                defaultSize = sizeSpinner.getInteger();
                // size
                IntegerAttribute sizeAttribute = new IntegerAttribute(22, defaultSize);
                attributes.put(sizeAttribute.getID(), sizeAttribute);
            }

            // price
            double price = priceSpinner.getDouble();
            // check to see if we are in market
            if (getOrderType() == 0) {
                // For a MKT order the captured market price replaces the spinner value, whose text
                // reads MKT.
                price = getMarketPrice();
            }
            DoubleAttribute priceAttribute = new DoubleAttribute(61, price);
            attributes.put(priceAttribute.getID(), priceAttribute);

            // saveTo sends the offset computed by the last state refresh, not a fresh calculation.
            if (discrOffsetField != null) {
                discrOffsetField.saveTo(action);
            }

            // destination
            OEFieldDestination brokerDestination = getDestination();
            // With a destination combo its selection replaces the stored destination; this reads
            // the symbol's exchange code, so a symbol must be loaded.
            if (brokerDestinationCB != null) {
                brokerDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
            }
            if (brokerDestination != null) {
                StringAttribute defaultDestAttribute;
                // The flex pseudo destination is sent under a fixed literal code with no display
                // attribute; every other destination sends its code and, under key 885, its
                // display string.
                if (AGModel.FLEX_DEST_NAME.equals(brokerDestination.getDestination())) {
                    defaultDestAttribute = new StringAttribute(42, "JPMS-FLEX");
                    //
                } else {
                    defaultDestAttribute = new StringAttribute(42, brokerDestination.getDestination());

                    // set display string
                    // for FIX destination we need this info.
                    StringAttribute displayDestAttribute = new StringAttribute(885, brokerDestination.getDisplayString());
                    attributes.put(displayDestAttribute.getID(), displayDestAttribute);
                }

                attributes.put(defaultDestAttribute.getID(), defaultDestAttribute);

                // The algo-genetics pseudo destination also carries strategy marker 2, its own
                // name as the strategy, and the master user's ID and domain.
                if (brokerDestination.getDestination().equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
                    IntegerAttribute isStrategyAttribute = new IntegerAttribute(198, 2);
                    StringAttribute strategyNameAttribute = new StringAttribute(321, AGModel.ALGO_GENETICS_DEST_NAME);

                    // put the login information as part of the order attributes
                    StringAttribute authUserAttribute = new StringAttribute(688, UserData.getMasterUser().getUserID());
                    StringAttribute authDomainAttribute = new StringAttribute(689, UserData.getMasterUser().getDomain());
                    attributes.put(isStrategyAttribute.getID(), isStrategyAttribute);
                    attributes.put(strategyNameAttribute.getID(), strategyNameAttribute);
                    attributes.put(authUserAttribute.getID(), authUserAttribute);
                    attributes.put(authDomainAttribute.getID(), authDomainAttribute);
                }

                // Special handling notes are sent only with a destination, while the row is
                // visible, the checkbox is ticked and the text is not blank.
                if (this.specialHandlingInstructionPanel.isVisible()) {
                    String notes = getNotesField();
                    if (notes != null && notes.trim().length() > 0) {
                        StringAttribute specialHandlingAttribute = new StringAttribute(713, notes);
                        attributes.put(specialHandlingAttribute.getID(), specialHandlingAttribute);
                    }
                }
            }

            saveSubAccountAndMemoFields(attributes);

            // Settlement is sent only when the selection is a SettlementType.
            if (settleTypeCB != null && settleTypeCB.getSelectedItem() instanceof SettlementType) {
                IntegerAttribute settleTypeAttribute = new IntegerAttribute(1302, ((SettlementType) settleTypeCB.getSelectedItem()).getValue());
                attributes.put(settleTypeAttribute.getID(), settleTypeAttribute);
            }

            // The account
            OEMessageAccount account = defaultAccount;
            // A selected account object replaces defaultAccount; text typed into the editable
            // combo does not. A failure reading the account number is swallowed and the attribute
            // left out.
            if (accountCB != null) {
                Object obj = accountCB.getSelectedItem();
                if (obj instanceof OEMessageAccount) {
                    account = (OEMessageAccount) obj;
                }
            }
            if (account != null) {
                try {
                    IntegerAttribute aNumberAttribute = new IntegerAttribute(60, account.getAccountNumber());
                    attributes.put(aNumberAttribute.getID(), aNumberAttribute);
                } catch (Exception e) {
                }
            }

            //
            // Execution venue
            String exDestName = null;
            String exDestDisplayName = null;
            // Strategy source: without a strategy combo, the names loaded from the action; for the
            // flex destination, the base.algo setting stored for the selected algo in the master
            // user's settings collection 19; otherwise the combo selection. Nothing is sent for an
            // empty name or the NONE entry, and an empty display name falls back to the name.
            if (brokerStrategyCB == null) {
                exDestName = defaultStrategyName;
                exDestDisplayName = defaultStrategyDisplayName;
            } else if ((brokerDestination != null) && brokerDestination.getDestination().equals(AGModel.FLEX_DEST_NAME)) {
                // We need to get the base algo from the selected item.
                String algoName = getSelectedBrokerStrategyName(brokerStrategyCB);
                DataSource userData = UserData.getMasterUser();
                if (userData != null && (algoName != null)) {
                    SettingsCollection sc = userData.getSettingsCollection(19);
                    SettingsData sd = sc.get(algoName);
                    if (sd != null) {
                        exDestName = sd.get("base.algo");
                    }
                }
            } else if ((brokerStrategyCB != null) && (brokerStrategyCB.getSelectedItem() != null)) {
                // We just get the selected item name.
                exDestName = getSelectedBrokerStrategyName(brokerStrategyCB);
                exDestDisplayName = getSelectedBrokerStrategyDisplayName(brokerStrategyCB);
            }

            if (Util.isEmpty(exDestDisplayName)) {
                exDestDisplayName = exDestName;
            }
            if ((exDestName != null) && (exDestName.length() > 0) && !exDestName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
                attributes.put(new StringAttribute(106, exDestName));
                attributes.put(new StringAttribute(1244, exDestDisplayName));
            }

            // If this is a custom destination,
            // send the actual name
            //
            String destName;
            // Key 888 carries the custom destination name typed by the user or else the
            // destination's display string, and is left out when there is neither.
            if (isCustomDest) {
                destName = customDestName;
            } else if (brokerDestination != null) {
                destName = brokerDestination.getDisplayString();
            } else {
                destName = null;
            }

            if (destName != null) {
                StringAttribute userdefDestAttribute = new StringAttribute(888, destName);
                attributes.put(userdefDestAttribute.getID(), userdefDestAttribute);
            }

            // instruction
            String instructionString = getSelectedInstructionString();
            if ((instructionString != null) && (instructionString.length() > 0)) {
                StringAttribute instructionAttribute = new StringAttribute(173, instructionString);
                attributes.put(instructionAttribute.getID(), instructionAttribute);
            }
            // order price type
            IntegerAttribute orderTypeAttribute = new IntegerAttribute(27, getOrderType());
            attributes.put(orderTypeAttribute.getID(), orderTypeAttribute);

            // time in force
            IntegerAttribute termAttribute = new IntegerAttribute(31, 0);
            // Time in force is written as 0 for every order built here.
            attributes.put(termAttribute.getID(), termAttribute);
            //
            // put an extra field for the market price
            DoubleAttribute marketPrice = new DoubleAttribute(65347, getMarketPrice());
            attributes.put(marketPrice.getID(), marketPrice);

            // These steps follow the fixed fields because appendAlgoParameters validates the
            // attributes built so far and can abort the action.
            addCurrentPrice(attributes, symbolData);
            appendAlgoParameters(action);
            OEUtil.addWheelFields(attributes, symbolData);

            appendPMSComplianceFields(attributes);

            action.setHeld(isHeld());

            // Add Auto Borrow Details (if applicable)
            if (((getSide() == SHORT) || (getSide() == SSX)) && !UserData.getMasterUser().isFeatureEnabled(70)) {
                // For SHORT or SSX sides without feature 70, a non-empty locate adds the
                // auto-borrow data. A locate that uses an auto-borrow code sends locate and
                // approval under 61744 and 61745; any other locate goes under 384.
                String shortLocation = getShortLocatorString();
                if ((shortLocation != null) && (shortLocation.length() > 0)) {
                    AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(shortLocation);
                    autoBorrowData.saveTo(attributes);

                    if (isUseAutoBorrowCode(shortLocation)) {
                        StringAttribute locationAttribute = new StringAttribute(61744, getAutoBorrowShortLocate());
                        attributes.put(61744, locationAttribute);

                        StringAttribute approvalAttribute = new StringAttribute(61745, getAutoBorrowApprovalCode());
                        attributes.put(61745, approvalAttribute);
                    } else {
                        // All autoborrows get their locate set as a standard short locate
                        StringAttribute locationAttribute = new StringAttribute(384, shortLocation);
                        attributes.put(384, locationAttribute);
                    }
                }
            }
            // and let the plugins be involved.
            if (!action.isAborted()) {
                confirmHelperPlugins(action);
            }

            // The side is read back after the helper plugins, so a side they changed in the
            // attributes is reflected in the panel and summary.
            if (!action.isAborted()) {
                IntegerAttribute sideAttribute = (IntegerAttribute) attributes.get(26);
                if (sideAttribute != null) {
                    setSide(sideAttribute.getInteger());
                }
            }
            summaryPanel.updateActionFromPanel(action);
        }
    }

    public void setPrice(double price) {
        priceSpinner.setPrice(price, this.getSymbolData());
    }

    /**
     * Writes the spinner unless sendOverrideEvent is running, and passes the size to the pretrade
     * link whenever one is set.
     */
    public void setSize(int size) {
        if (!getNotifyingSizeChange()) {
            sizeSpinner.setValue(Integer.toString(size));
        }
        if (this.pretradeLink != null) {
            this.pretradeLink.setSize(this, size);
        }
    }

    public void setTextAreaBackground(Color bg) {
        summaryPanel.setBackground(bg);
    }

    protected void updateSummaryPanel() {
        summaryPanel.updateSummary();
    }

    /**
     * Re-packs the dialog horizontally after each summary update.
     */
    @Override
    public void confirmOrderSummaryUpdated() {
        if (dialog != null) {
            dialog.packHorizontally(true);
        }
    }

    public void setSide(int side) {
        this.side = side;
        summaryPanel.setSide(side);
    }

    @Override
    protected int getSide() {
        return side;
    }

    /**
     * Changing the symbol text re-reads the increments, since they come from symbol-specific
     * defaults.
     */
    private void setSymbolString(String symbolString) {
        this.symbolString = symbolString;
        summaryPanel.setSymbolString(symbolString);
        setIncrements();
    }

    private String getSymbolString() {
        return symbolString;
    }

    private void setAccountString(String accountString) {
        summaryPanel.setAccountString(accountString);
    }

    private void setSizeString(String sizeString) {
        summaryPanel.setSizeString(sizeString);
    }

    /**
     * Stores the destination and shows it in the summary: a non-empty custom destination name
     * takes precedence, then the display string, then NONE_STRING for a null destination.
     */
    private void setBrokerDestination(OEFieldDestination brokerDestination) {
        destination = brokerDestination;

        String destinationString = NONE_STRING;

        if (brokerDestination != null) {
            destinationString = brokerDestination.getDisplayString();
        }

        if (isCustomDest && (customDestName != null) && (customDestName.length() > 0)) {
            summaryPanel.setDestinationString(customDestName);
        } else {
            summaryPanel.setDestinationString(destinationString);
        }
    }

    private void setExDestString(String exDestString) {
        summaryPanel.setExDestString(exDestString);
    }

    private void setInstructionString(String instructionString) {
        summaryPanel.setInstructionString(instructionString);
    }

    /**
     * Reads size increment, price increment and tick multiplier from the symbol-specific defaults
     * under oeDefaultSetKey, falling back to 100, 0.01 and 1. An exception is printed and the
     * values not yet read keep their previous contents.
     */
    private void setIncrements() {
        try {
            OrderEntryDefaults defaults = getOEDefaults();
            sizeIncrement = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey, "oe.default.size", 100);
            priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, oeDefaultSetKey, "oe.default.decimal.adjust", 0.01);
            priceMultiplier = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey, "oe.default.tick.multiplier", 1);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * Every change of the send permission also refreshes the send button.
     */
    @Override
    public void setCanSend(boolean canSend) {
        super.setCanSend(canSend);
        updateSendButtonState();
    }

    /**
     * Refreshes auto-locate first, since its state depends on the size, then the summary, then
     * plugins with event 4.
     */
    protected void setSizeChanged(String string) {
        updateAutoLocateState();
        setSizeString(string);
        updateSummaryPanel();
        notifyPlugins(new AutoPluginActionEvent(this, 4, string));
    }

    private void setNotifyingSizeChange(boolean notifyingSizeChange) {
        this.notifyingSizeChange = notifyingSizeChange;
    }

    private boolean getNotifyingSizeChange() {
        return notifyingSizeChange;
    }

    /**
     * The order type is set from the text before anything else reads it, so the discretionary
     * offset, the summary and the event 5 plugins all see MKT or limit consistently.
     */
    protected void setPriceChanged(String string) {
        setOrderTypeString(string);
        if (discrOffsetField != null) {
            discrOffsetField.updateState();
        }
        updateSummaryPanel();
        notifyPlugins(new AutoPluginActionEvent(this, 5, string));
    }

    /**
     * Only the exact, case-sensitive text MKT gives type 0; mkt or 12.50 give type 1. The text
     * must not be null.
     */
    protected void setOrderTypeString(String orderTypeString) {
        if (orderTypeString.equals("MKT")) {
            setOrderType(0);
        } else {
            setOrderType(1); // default to limit
        }
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
        summaryPanel.setOrderType(orderType);
        updatePMSComplianceOrderPlugin();
    }

    protected double getPrice(int priceType) {
        return super.getPrice(getSymbolData(), priceType);
    }

    /**
     * Both price base getters return 22 when no symbol is loaded.
     */
    protected int getServerPriceBase() {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getServerPriceBase();
        }
        return returnPriceBase;
    }

    protected int getDisplayPriceBase() {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * lastBidAskPanel exists only after layout, hence the null check; the size spinner is final
     * and is updated in every case.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
        if (lastBidAskPanel != null) {
            lastBidAskPanel.setSymbolData(symbolData);
        }
        sizeSpinner.setIncrement(symbolData);
    }

    /**
     * Null becomes empty and the text is trimmed before selection, and the auto-borrow component
     * is told the new locate; nothing happens before the locate combo is built.
     */
    @Override
    public void setShortLocatorString(String shortLocate) {
        if (shortLocationCB != null) {
            if (shortLocate == null) {
                shortLocate = "";
            }
            shortLocate = shortLocate.trim();
            shortLocationCB.setSelectedItem(shortLocate);
            autoLocateImpl.shortLocateChanged(shortLocate);
        }
    }

    /**
     * For the editable combo the editor's current text is returned, so a locate still being typed
     * counts; the locate combo must exist.
     */
    @Override
    public String getShortLocatorString() {
        String returnValue = (String) shortLocationCB.getSelectedItem();
        if (shortLocationCB.isEditable()) {
            returnValue = (String) (shortLocationCB.getEditor().getItem());
        }
        if (returnValue != null) {
            returnValue = returnValue.trim();
        }
        return returnValue;
    }

    /**
     * Feature 70 on the master user keeps the panel hidden whatever is asked; the panel and this
     * container are revalidated so the layout follows.
     */
    private void setShortLocationPanelVisible(boolean visible) {
        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            visible = false;
        }
        shortLocationPanel.setVisible(visible);
        shortLocationPanel.invalidate();
        this.revalidate();
        this.repaint();
    }

    private OEFieldDestination getDestination() {
        return destination;
    }

    private void initBrokerDestColorRenderer() {
        DestinationComboBox.DestColorRenderer brokerDestRenderer = new DestinationComboBox.DestColorRenderer();
        brokerDestRenderer.setDestinationColors(brokerDestinationColors);
        brokerDestRenderer.setComboBox(brokerDestinationCB);
        brokerDestinationCB.setRenderer(brokerDestRenderer);
    }

    /**
     * Loads the strategies for a destination. A custom destination builds its own list and adds
     * its strategy if missing, others come from AlgoStrategyUtil, and a null list becomes an empty
     * one. With selectDefault the preferred strategy from getDefaultExDestSelection is selected,
     * else the first item; without it the first item. An empty list is set without changing the
     * selection.
     */
    protected void initStrategyCombo(OEFieldDestination destination, boolean selectDefault) {

        if (brokerStrategyCB == null) {
            return;
        }

        brokerStrategyCB.setEditable(false);

        String destinationName = null;
        if (destination != null) {
            destinationName = destination.getDestination();
        }

        AlgoStrategyList list = null;

        /* Custom Destination Processing */

        if (isCustomDest) {
            list = new AlgoStrategyList(customDestName, symbolData);

            // Add in the algo consistent with this destination type
            list.addAlgoStrategyIfMissing(customDestStrategy);
        } else {
            list = AlgoStrategyUtil.getStrategyList(destinationName, symbolData, true, false);
        }
        /* End Custom Destination Processing */
        if (list == null) {
            list = new AlgoStrategyList(destinationName, symbolData);
        }
        if (list.isEmpty()) {
            brokerStrategyCB.setAlgoStrategyList(list);
        } else {
            brokerStrategyCB.setAlgoStrategyList(list);

            if (selectDefault) {
                String exdest = getDefaultExDestSelection(destinationName, symbolData.getSubscribedSymbolString(), list);
                if (exdest != null) {
                    brokerStrategyCB.setSelectedItem(exdest);
                } else {
                    if (brokerStrategyCB.getItemCount() > 0) {
                        brokerStrategyCB.setSelectedIndex(0);
                    } else {
                        brokerStrategyCB.setSelectedIndex(-1);
                    }
                }
            } else if (brokerStrategyCB.getItemCount() > 0) {
                brokerStrategyCB.setSelectedIndex(0);
            } else {
                brokerStrategyCB.setSelectedIndex(-1);
            }
        }
    }

    /**
     * For a destination that is not the preferred one, step 1 below is skipped entirely, so only
     * the destination's own default or NONE can be chosen.
     */
    private String getDefaultExDestSelection(String destination, String symbolString, AlgoStrategyList exDestList) {
        String selection = null;
        // Check for the deprecated style 'oe.default.exdest' entry first
        // 1 to see if the current destination/prefDest set the value to the
        // selected exDest for this product/symbol
        OrderEntryDefaults defaults = getOEDefaults();
        String prefDest = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolString, "oe.default.destination");
        if (Util.equals(destination, prefDest)) {
            String pref = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolString, "oe.default.exdest");
            if (Util.isNotEmpty(pref) && exDestList.contains(pref)) {
                selection = pref;
            }
        }
        if (Util.isEmpty(selection)) {
            // 2 Try the new style key dest.exdest.blah preference
            String defaultExDest = OEDestinations.getDefaultExDestination(destination, exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }
        // 3 If no exdest value is found in the combo above, select the NONE value if present
        if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }

        // If there is no NONE and the list is not empty, don't select anything, so the user must choose
        return selection;
    }

    /**
     * Refills the instruction combo for a destination: NONE first when the destination shows it,
     * then each instruction whose exchanges include the symbol's exchange code or code 15. When
     * the symbol cannot be resolved every instruction is kept, and an empty result gets a single
     * NONE so the combo has an entry after this call.
     */
    private void populateDefaultInstructions(String destinationString, String symbol) {
        if (instructionCB != null) {
            instructionCB.removeAllItems();
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                OEFieldDestination destination = destinations.findDestination(destinationString);
                if (destination != null) {

                    boolean showNone = destinations.isShowNoneInstruction(destination);
                    if (showNone) {
                        instructionCB.addItem(OrderEntryStrings.NONE_STRING);
                    }

                    List<OEInstruction> instructions = destinations.getInstructions(destination);
                    for (int i = 0; i < instructions.size(); i++) {

                        boolean addInstruction = true;
                        OEInstruction instruction = instructions.get(i);
                        SymbolData symbolData = SymbolDataFactory.newInstance(symbol);
                        if (symbolData != null) {
                            int exchangeCode = symbolData.getExchangeInt();
                            boolean containsExchange = instruction.containsExchange(exchangeCode);
                            if (!containsExchange && !instruction.containsExchange(15)) {
                                addInstruction = false;
                            }
                        }
                        if (addInstruction) {
                            instructionCB.addItem(instruction);
                        }
                    }
                }
            }

            if (instructionCB.getItemCount() == 0) {
                instructionCB.addItem(OrderEntryStrings.NONE_STRING);
            }
        }
    }

    /**
     * Listeners are called only when a destination is known, with the current strategy name or
     * null. The offset field is refreshed in any case, because the destination decides whether it
     * is enabled.
     */
    public void notifyDestinationChangedListeners() {

        OEFieldDestination currentDestination = getDestination();
        if (brokerDestinationCB != null) {
            currentDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
        }

        String currentStrategy = null;
        if (brokerStrategyCB != null) {
            currentStrategy = getSelectedBrokerStrategyName(brokerStrategyCB);
        }

        if (currentDestination != null) {
            DestinationChangedEvent event = new DestinationChangedEvent(this, currentDestination, currentStrategy);
            for (int i = 0; i < destinationChangedListeners.size(); i++) {
                DestinationChangedListener listener = destinationChangedListeners.get(i);
                listener.destinationChanged(event);
            }
        }

        if (discrOffsetField != null) {
            discrOffsetField.updateState();
        }
    }

    @Override
    public void addDestinationChangedListener(DestinationChangedListener listener) {
        destinationChangedListeners.add(listener);
    }

    @Override
    public void removeDestinationChangedListener(DestinationChangedListener listener) {
        destinationChangedListeners.remove(listener);
    }

    /**
     * Creates a combo in defaultFont holding the given options in order; null options give an
     * empty combo.
     */
    protected NJComboBox initComboBox(String[] options) {
        NJComboBox cbInit = new NJComboBox();
        cbInit.setFont(defaultFont);

        for (int i = 0; (options != null) && (i < options.length); i++) {
            cbInit.addItem(options[i]);
        }

        return cbInit;
    }

    public OEDestinations getDestinations() {
        return OEServerConnection.getDestinations();
    }

    /**
     * Reduces the selection to text: an OEInstruction gives its instruction, a String itself, a
     * StringAttribute its string, and anything else, or no combo, an empty string.
     */
    protected String getSelectedInstructionString() {
        Object instructionObj = null;
        if (instructionCB != null) {
            instructionObj = instructionCB.getSelectedItem();
        }
        String instructionString = "";
        if (instructionObj instanceof OEInstruction) {
            instructionString = ((OEInstruction) instructionObj).getInstruction();
        } else if (instructionObj instanceof String) {
            instructionString = (String) instructionObj;
        } else if (instructionObj instanceof StringAttribute) {
            instructionString = ((StringAttribute) instructionObj).getString();
        }
        return instructionString;
    }

    /**
     * Selects the first item whose toString equals the text; with no match the selection stays as
     * it was.
     */
    protected void setSelectedInstructionString(String instruction) {
        if (instructionCB == null) {
            return;
        }

        for (int x = 0; x < instructionCB.getItemCount(); x++) {
            Object instructionObj = instructionCB.getItemAt(x);
            String instructionString = "";
            if (instructionObj != null) {
                instructionString = instructionObj.toString();
            }
            if (Util.equals(instruction, instructionString)) {
                instructionCB.setSelectedIndex(x);
                break;
            }
        }
    }

    /**
     * Cycles the side by the button text: sell and sell short swap, as do buy and buy cover, and
     * the locate panel is shown only for sell short. Any other text stays as it is, but the side
     * is still re-derived from it through OEFieldTradeType.
     */
    protected void toggleSideButtonText() {
        String buttonText = orderTypeButton.getText();
        if (buttonText.equals(OrderEntryStrings.SELL_STRING)) {
            buttonText = OrderEntryStrings.SSHORT_STRING;
            setShortLocationPanelVisible(true);
        } else if (buttonText.equals(OrderEntryStrings.SSHORT_STRING)) {
            buttonText = OrderEntryStrings.SELL_STRING;
            setShortLocationPanelVisible(false);
        } else if (buttonText.equals(OrderEntryStrings.BCOVER_STRING)) {
            buttonText = OrderEntryStrings.BUY_STRING;
        } else if (buttonText.equals(OrderEntryStrings.BUY_STRING)) {
            buttonText = OrderEntryStrings.BCOVER_STRING;
        }
        shortLocationPanel.revalidate();
        orderTypeButton.setText(buttonText);
        setSideType(buttonText);
    }

    /**
     * Order: plugins with event 17, then side listeners, then the auto-locate state, which depends
     * on the side, then a vertical pack for a locate panel that may have appeared.
     */
    protected void notifySideChanged() {
        notifyPlugins(new AutoPluginActionEvent(orderTypeButton, 17, Integer.valueOf(getSide())));
        for (BrokerSideChangedListener listener : sideChangedListeners) {
            listener.sideChanged();
        }
        updateAutoLocateState();
        dialog.packVertically();
    }

    public void addSideChangedListener(BrokerSideChangedListener listener) {
        sideChangedListeners.add(listener);
    }

    public void removeSideChangedListener(BrokerSideChangedListener listener) {
        sideChangedListeners.remove(listener);
    }

    private void setSideType(String buttonText) {
        setSide(OEFieldTradeType.getTradeTypeID(buttonText));
    }

    private void setMarketPrice(SymbolData symbolData, OrderAttributes attributes) {
        marketPrice = super.getMarketPrice(symbolData, attributes);
    }

    private double getMarketPrice() {
        return marketPrice;
    }

    /**
     * Short sides 3 and 6 give account type 4. Side 99 also gives 4 and, as a side effect, resets
     * the side to 1, so with side 99 the result is 4 and getSide then returns 1.
     */
    protected int getAccountType() {

        int atype = accountType;

        int side = getSide();

        // Sell short/ short
        if ((side == SHORT) || (side == SSX)) {
            atype = 4;
        }

        if (side == 99) {
            setSide(1);
            atype = 4; // override
        }

        return atype;
    }

    protected void setAccountType(int type) {
        accountType = type;
    }

    /**
     * Currency code from the symbol's attribute 258, upper-cased; null when any part is missing.
     */
    public String getCurrency(SymbolData symbolData) {
        String symbolCurrency = null;
        if (symbolData != null) {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                String formattedString = sad.getFormattedString();
                if (formattedString != null) {
                    symbolCurrency = formattedString.toUpperCase();
                }
            }
        }

        return symbolCurrency;
    }

    /**
     * With forced short verification on, the short requirements check runs with the size from key
     * 22, or 0 if absent; if that passes, the hard-to-borrow check runs. Either one failing aborts
     * the action.
     */
    protected void verifyShorts(BrokerAction action, String shortLocation) {
        boolean doAbort = false;
        if (shortLocation == null) {
            shortLocation = "";
        }

        //
        // Handle auto locates for this order.
        //
        boolean forceVerify = OESettingsData.forceShortVerify();
        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (forceVerify) {
            int defaultSize = 0;
            IntegerAttribute sizeAttribute = (IntegerAttribute) attributes.get(22);
            if (sizeAttribute != null) {
                defaultSize = sizeAttribute.getInteger();
            }
            if (!OEConfirmPane.shortRequirementsHandled(this, /* shortRequirementComponent */
                                                        null, attributes, symbolData.getDisplaySymbolString(), defaultSize, getSide(), false)) {
                doAbort = true;
            }
        }

        if (!doAbort) {
            if (!HardToBorrowHandler.hardToBorrowHandled(this, symbolData, null, attributes, 3)) {
                doAbort = true;
            }
        }

        if (doAbort) {
            action.abort();
        }
    }

    /**
     * Skipped while the user edits the size. With useMinimumValue the smaller of the new and
     * current size wins, so new 500 against current 300 sets 300.
     */
    @Override
    protected void doSizeOverride(int newSize, boolean useMinimumValue) {
        if (!this.sizeSpinner.isEditing()) {
            int minSize = newSize;
            if (useMinimumValue) {
                int currentSize = this.sizeSpinner.getInteger();
                minSize = Math.min(newSize, currentSize);
            }
            sizeSpinner.setValueProtected(minSize);
        }
    }

    @Override
    protected void doAccountOverride(String account) {
        this.accountCB.setSelectedAccount(account, account);
    }

    @Override
    protected void doClearBrokerOverride(String clrBkr) {
        if (clearingBrokerPanel != null) {
            clearingBrokerPanel.setSelectedClearingBroker(clrBkr);
        }
    }

    /**
     * Skipped while the user edits the price. A price of zero or less switches to the market
     * price, and the text is selected if the field has focus so typing replaces it.
     */
    @Override
    protected void doPriceOverride(double price) {
        if (!priceSpinner.isEditing()) {
            if (price > 0.0) {
                priceSpinner.setPrice(price);
            } else {
                priceSpinner.setToMarketPrice();
            }
            this.priceSpinner.selectAllIfFocused();
        }
    }

    /**
     * Toggles only within a pair, 1 with 99 or 2 with 3. Current 2 and incoming 3 toggles sell to
     * sell short, while current 1 and incoming 2 does nothing, since one toggle cannot cross from
     * buy to sell.
     */
    @Override
    protected void doSideOverride(int inSide) {
        boolean doToggle = false;
        int currentSide = getSide();
        if (inSide != currentSide) {
            if (((inSide == 1) || (inSide == 99)) && ((currentSide == 1) || (currentSide == 99))) {
                doToggle = true;
            }
            if (((inSide == 2) || (inSide == 3)) && ((currentSide == 2) || (currentSide == 3))) {
                // toggle between sell & short
                doToggle = true;
            }
        }
        if (doToggle) {
            toggleSideButtonText();
            updateSummaryPanel();
            notifySideChanged();
        }
    }

    @Override
    protected AutoCompleteComboBox getBrokerDestinationCB() {
        return brokerDestinationCB;
    }

    @Override
    protected AlgoStrategyComboBox getBrokerStrategyCB() {
        return brokerStrategyCB;
    }

    @Override
    protected void setDefaultStrategyName(String defaultStrategy) {
        defaultStrategyName = defaultStrategy;
    }

    /**
     * Uses the action's current attributes and the loaded symbol.
     */
    public void doCycledTargetIfNeeded() {
        OrderAttributes attributes = (OrderAttributes) getOrderAction().getAttributes();
        doCycledTargetIfNeeded(attributes, getSymbolData());
    }

    @Override
    public Window getWindow() {
        return this.dialog;
    }

    /**
     * Interface implementation that ties the auto borrow panel component plus the model
     */
    class AutoBorrowSupport implements AutoBorrowSingleOrderModel {

        /**
         * With commitSize the spinner text is committed first, ignoring errors; a blank size gives
         * 0.
         */
        @Override
        public int getOrderQuantity(boolean commitSize) {
            int size = 0;
            if (commitSize) {
                try {
                    sizeSpinner.commitEditNotEmpty();
                } catch (Exception e) {
                    //
                }
            }
            if (!Util.isEmpty(sizeSpinner.getText())) {
                size = sizeSpinner.getInteger();
            }
            return size;
        }

        @Override
        public String getShortLocate() {
            return getShortLocatorString();
        }

        @Override
        public SymbolData getSymbolData() {
            return symbolData;
        }

        @Override
        public OEMessageAccount getAccount() {
            return getAccountForCalculator();
        }

        @Override
        public Vector<OEAutoBorrowProvider> getAutoBorrowProviders() {

            Object selectedItem = accountCB.getSelectedItem();

            if (selectedItem instanceof OEMessageAccount) {
                OEMessageAccount oeMessageAccount = (OEMessageAccount) selectedItem;
                return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(oeMessageAccount);
            }
            return null;
        }

        /**
         * True only for SHORT or SSX sides while the locate panel is visible, which feature 70
         * prevents.
         */
        @Override
        public boolean shouldShowAutoLocate() {
            boolean sellShort = false;
            int side = getSide();
            if ((side == SHORT) || (side == SSX)) {
                sellShort = true;
            }
            return sellShort && shortLocationPanel.isVisible();
        }

        @Override
        public boolean allowProviderChange() {
            return true;
        }

        /**
         * Clears a locate that no longer matches the new provider unless it is AUTO. With locate X
         * and a provider whose locate ID is Y, X is cleared; AUTO or Y are kept, and a null
         * provider keeps anything.
         */
        @Override
        public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
            String shortLocate = getShortLocatorString();

            if ((!shortLocate.equalsIgnoreCase("AUTO") && (provider != null) && !shortLocate.equalsIgnoreCase(provider.getLocateId()))) {
                setShortLocatorString("");
            }
        }

        /**
         * On success the locate, the auto-borrow codes and the approved quantity are applied; the
         * size goes through setSize, so it also reaches the pretrade link.
         */
        @Override
        public void autoLocateComplete(boolean success, AutoBorrowData data) {
            if (success) {
                String shortLocate = data.getShortLocate();
                setShortLocatorString(shortLocate);
                setAutoBorrowCodes(shortLocate, data.getLoanReferenceId());
                setSize(data.getApprovedQuantity());
            }
        }

        @Override
        public void autoLocateCleared(AutoBorrowData data) {
            // Clear the shortlocate field
            setShortLocatorString("");
        }
    }

    /**
     * Event type 16 carries a Currency that becomes the summary's trading currency.
     */
    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {
        super.handleAutoPluginActionEvent(pluginEvent);
        if (pluginEvent.getEventType() == 16) {
            summaryPanel.setTradingCurrency((Currency) pluginEvent.getEventObject());
        }
    }

    @Override
    public void setPretradeOrderSize(int size) {
        setSize(size);
    }

    /**
     * The link also listens to plugin events; removePretradeSizeLink undoes both.
     */
    @Override
    public void setPretradeSizeLink(PretradeSizeLink link) {
        pretradeLink = link;
        addAutoPluginActionEventListener(link);
    }

    @Override
    public void removePretradeSizeLink() {
        removeAutoPluginActionEventListener(pretradeLink);
        pretradeLink = null;
    }

    /**
     * Builds the special handling text only when the checkbox is ticked. Preset X and text abc
     * give X: abc, a preset alone gives X: with a trailing space, text alone gives abc, and
     * nothing gives an empty string. Unticked returns null.
     */
    private String getNotesField() {
        if (this.specialHandlingInstructionCheckBox.isSelected()) {
            StringBuilder builder = new StringBuilder();
            String notes = (String) notesCB.getSelectedItem();
            String notesText = notesTextField.getText().trim();
            if (Util.isNotEmpty(notes)) {

                builder.append(notes).append(NOTES_SEPERATOR).append(SPACE);
                if (Util.isNotEmpty(notesText)) {
                    builder.append(notesText);
                }
            } else {
                if (Util.isNotEmpty(notesText)) {
                    builder.append(notesText);
                }
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Resets the checkbox and notes first. When notes are allowed and given, it ticks the box and
     * splits at the first separator: X: abc selects preset X and shows abc, and if X is not a
     * preset the whole text is shown trimmed. When notes are not allowed, the checkbox itself is
     * disabled too.
     */
    private void setNotesField(String notesString, boolean allowNotes) {
        specialHandlingInstructionCheckBox.setSelected(false);
        notesCB.setSelectedIndex(-1);
        notesTextField.setText("");

        if (allowNotes) {

            if (notesString != null) {
                specialHandlingInstructionCheckBox.setSelected(true);
                notesCB.setEnabled(true);
                notesTextField.setEnabled(true);
                String plainNotes = notesString;
                int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
                if (seperatorIndex != -1) {
                    String presetNotes = notesString.substring(0, seperatorIndex);
                    plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());
                    notesCB.setSelectedItem(presetNotes);
                    // This verifies it is one of the preset notes

                    if (notesCB.getSelectedIndex() == -1) {
                        // Not one of the preset notes so restore
                        plainNotes = notesString;
                    }
                    if (plainNotes != null) {
                        plainNotes = plainNotes.trim();
                    }
                }
                notesTextField.setText(plainNotes);
            }
        } else {
            specialHandlingInstructionCheckBox.setEnabled(false);
            notesCB.setEnabled(false);
            notesTextField.setEnabled(false);
        }
    }

    /**
     * Preset notes from TargetNotes, with or without a blank choice.
     */
    private String[] getConfiguredNotes(boolean withBlank) {
        if (withBlank) {
            return TargetNotes.getTargetNotesWithBlank();
        } else {
            return TargetNotes.getTargetNotes();
        }
    }

    @Override
    public String getSymbolForCalculator() {
        return getSymbolString();
    }

    @Override
    public OEMessageAccount getAccountForCalculator() {
        return getAccountComboBox().getSelectedAccount();
    }

    @Override
    public int getSideForCalculator() {
        return getSide();
    }

    /**
     * The quantity is narrowed to int before it reaches setSize.
     */
    @Override
    public void fireQuantityUpdated(long quantity) {
        setSize((int) quantity);
    }

    /**
     * Discretionary offset entry, either in basis points or as a price offset.
     */
    private class DiscrOffsetField extends JPanel {

        /**
         * Both editors share one cell; updateState shows one and hides the other according to the
         * toggle.
         */
        private SizeIncrementEditor bpsSpinner = new SizeIncrementEditor();
        private PriceIncrementEditor offsetSpinner = null;
        private JToggleButton discrTypeToggleButton = new JToggleButton();

        /**
         * Suppresses updateState while the field is being built or loaded, so half-set values do
         * not reach the summary.
         */
        private boolean ignoreUpdateState = true;

        /**
         * Adjusted price and raw offset from the last getAdjustedDiscrValue run; saveTo sends
         * currentDiscrOffset.
         */
        private Double currentDiscrValue = null;
        private Double currentDiscrOffset = null;

        public DiscrOffsetField() {
            super();

            ignoreUpdateState = true;

            discrTypeToggleButton.setFocusable(false); // Prevent accidental key commands
            Insets insets = discrTypeToggleButton.getMargin();
            insets.left = 4;
            insets.right = 4;
            discrTypeToggleButton.setMargin(insets);

            bpsSpinner.setColumns(5);
            bpsSpinner.setIncrement(1);
            bpsSpinner.setValue(0); // 0 initially

            // Takes its tick size from the main price spinner's value, so offset steps match the
            // tick at the order price.
            offsetSpinner = new PriceIncrementEditor(false, true) {

                @Override
                protected Object getValueForTickIncrement() {
                    if (priceSpinner != null) {
                        return priceSpinner.getValue();
                    } else {
                        return getValue();
                    }
                }
            };
            offsetSpinner.setColumns(5);
            offsetSpinner.setPriceIncrement(priceIncrement);
            offsetSpinner.setIncrementMultiplier(priceMultiplier);

            offsetSpinner.setValue(0); // 0 initially

            // Column 1 holds whichever editor is visible, column 2 the BPS or Offset toggle.
            setLayout(new FormLayout("fill:default:grow,fill:[60px,default]", "fill:default:grow"));
            add(offsetSpinner, "1,1");
            add(bpsSpinner, "1,1");
            add(discrTypeToggleButton, "2,1");

            discrTypeToggleButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    updateState(true);
                }
            });

            offsetSpinner.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    updateState();
                }
            });

            bpsSpinner.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    updateState();
                }
            });

            // Updates are enabled only now, and one refresh sets the toggle text and visibility.
            ignoreUpdateState = false;
            updateState();

            bpsSpinner.setName("spinner.discr.offset.bps");
            offsetSpinner.setName("spinner.discr.offset.offset");
            discrTypeToggleButton.setName("button.discr.offset.type");
        }

        /**
         * Also greys the toggle text when disabled.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            discrTypeToggleButton.setEnabled(enabled);
            discrTypeToggleButton.setForeground(enabled ? java.awt.Color.BLACK : java.awt.Color.GRAY);
            offsetSpinner.setEnabled(enabled);
            bpsSpinner.setEnabled(enabled);
        }

        /**
         * Enabled only when the stored destination allows flag 2048; with no destination the field
         * is disabled.
         */
        private void updateEnabledState() {
            boolean supportsDiscr = false;
            OEFieldDestination destination = getDestination();
            if (destination != null) {
                supportsDiscr = destination.allows2(2048);
            }
            this.setEnabled(supportsDiscr);
        }

        private void updateState() {
            updateState(false);
        }

        /**
         * Shows the editor for the current mode and labels the toggle, focusing the editor after a
         * user toggle, then recomputes the summary value.
         */
        private void updateState(boolean requestFocus) {
            if (ignoreUpdateState) {
                return;
            }
            updateEnabledState();
            if (this.isBasisPoints()) {
                discrTypeToggleButton.setText("BPS");
                bpsSpinner.setVisible(true);
                offsetSpinner.setVisible(false);
                if (requestFocus) {
                    bpsSpinner.requestFocus();
                }
            } else {
                discrTypeToggleButton.setText("Offset");
                offsetSpinner.setVisible(true);
                bpsSpinner.setVisible(false);
                if (requestFocus) {
                    offsetSpinner.requestFocus();
                }
            }
            updateSummaryPanelValue();
        }

        /**
         * Return either the BPS or offset value in their respective units, or null
         *
         * @return
         */
        private Double getFieldValue() {
            // Basis points are truncated to a whole number, so 12.7 becomes 12, while an offset is
            // taken as entered. Blank text, a disabled field or a failed commit give null.
            Double fieldValue = null;
            if (isEnabled()) {
                if (this.isBasisPoints()) {
                    String valueText = bpsSpinner.getCurrentEditValue();
                    if (valueText != null) {
                        valueText = valueText.trim();
                    }
                    if (valueText != null && valueText.length() > 0) { // Not blank
                        try {
                            bpsSpinner.commitEdit();
                            int bps = (int) bpsSpinner.getDouble(); // can't enter fraction BPS value
                            fieldValue = (double) bps;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    String valueText = offsetSpinner.getCurrentEditValue();
                    if (valueText != null) {
                        valueText = valueText.trim();
                    }
                    if (valueText != null && valueText.length() > 0) {
                        try {
                            offsetSpinner.commitEdit();
                            fieldValue = offsetSpinner.getDouble();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return fieldValue;
        }

        /**
         * Turns the field value into an offset and, unless offsetOnly, an adjusted price. Basis
         * points become a price amount rounded to the nearest tick: at price 25.37 and 15 bps,
         * 25.37 × 0.0015 = 0.038055, plus half a 0.01 tick is 0.043055, or 4.3 ticks cut to 4, an
         * offset of 0.04. A buy gives 25.41, a sell or short 25.33. A zero order price leaves the
         * offset at 0.
         */
        private Double getAdjustedDiscrValue(boolean offsetOnly) {
            Double adjValue = null;

            // Reset first so a disabled or zero field leaves no stale offset for saveTo.
            currentDiscrOffset = null;

            if (isEnabled()) {
                Double fieldValue = getFieldValue();
                if (fieldValue != null && fieldValue != 0.0d) // non-zero
                {
                    double offset = 0d;

                    double price = summaryPanel.getOrderPrice();

                    if (isBasisPoints()) {

                        // Basis Points Value
                        // Apply the basis points offset and then round off to the next tick(price) increment

                        if (price != 0.0d) {
                            double bpsValue = price * (fieldValue / 10000.00d);
                            double tickInc = getDiscrTickIncrement();
                            int valueInTicks = (int) ((bpsValue + (tickInc / 2)) / tickInc);
                            offset = valueInTicks * tickInc;
                        }
                    } else {
                        offset = fieldValue;
                    }

                    currentDiscrOffset = offset;

                    if (!offsetOnly) {
                        boolean isBuy = false;
                        boolean isSell = false;

                        // TradeType.fromValue can give null for an unknown side; both flags then
                        // stay false and only the offset is kept.
                        TradeType trade = TradeType.fromValue(getSide());
                        if (trade != null) {
                            isBuy = TradeType.isBuy(trade);
                            isSell = TradeType.isSell(trade);
                        }

                        if (isBuy || isSell) {
                            // We have either a buy/cover or a short/ssx
                            // Note we don't care about exempt cross
                            // adjust the price upward if buying, lower the
                            // price if we have a sell/short

                            if (isBuy) {
                                adjValue = price + offset;
                            } else {
                                adjValue = price - offset;
                            }
                        }
                    }
                }
            }

            // Results within 0.00005 of zero count as no value.
            if ((adjValue != null) && (Math.abs(adjValue) < 0.00005)) {
                adjValue = null;
            }

            return adjValue;
        }

        /**
         * Returns the offset editor's step size, which follows the price spinner's tick.
         */
        private double getDiscrTickIncrement() {
            offsetSpinner.getModel().getNextValue(); // required to set the stepsize
            return offsetSpinner.getStepSize().doubleValue();
        }

        /**
         * Depending on the control state (BSPs vs. Offset value) assign an final "display" output value. null if blank or zero
         */
        private void updateSummaryPanelValue() {
            Double discrValue = null;

            if (this.isEnabled()) {
                discrValue = getAdjustedDiscrValue(false);
            }

            currentDiscrValue = discrValue;

            String discrValueString = null; // text format of output value for display

            String discrOffsetString = null;

            if (discrValue != null) {
                // Both values are formatted for the symbol's server and display price bases, and
                // the offset also becomes the BPS editor's tooltip, so the user sees the price
                // amount the basis points produce.
                discrValueString = NumberFormatUtil.roundDoubleToDollarDisplay(discrValue, getServerPriceBase(), getDisplayPriceBase());

                discrOffsetString = NumberFormatUtil.roundDoubleToDollarDisplay(currentDiscrOffset, getServerPriceBase(), getDisplayPriceBase());
            }

            if (discrOffsetString != null) {
                this.bpsSpinner.setToolTipText("Offset: " + discrOffsetString);
            } else {
                this.bpsSpinner.setToolTipText(null);
            }

            summaryPanel.setDiscretionaryOffset(discrValueString);
            updateSummaryPanel();
        }

        private boolean isBasisPoints() {
            return discrTypeToggleButton.isSelected();
        }

        /**
         * Resets to offset mode with both editors at zero, then reads the mode flag 65123 and
         * value 65124 from the order attributes and, overriding them, from the additional
         * attributes. Basis points load as they are; an offset value counts ticks, so 3 at a 0.01
         * tick shows 0.03. Exceptions are printed, and updates are re-enabled in finally before
         * one refresh.
         */
        public void loadFrom(OrderEntryAction action, double currentPrice) {

            ignoreUpdateState = true;

            try {
                offsetSpinner.setSymbolData(getSymbolData());
                offsetSpinner.setPrice(0.0, getSymbolData());
                bpsSpinner.setValue(Double.valueOf(0.0d)); // enforce this for now
                discrTypeToggleButton.setSelected(false);

                if (action != null) {
                    OrderAttributes attributes = (OrderAttributes) action.getAttributes();
                    PluginAttributes miscAttributes = action.getAdditionalAttributes();

                    boolean isBPSValue = false;
                    double value = 0d;

                    if (attributes != null) {
                        BooleanAttribute isBasisPointsAttr = (BooleanAttribute) attributes.get(65123);
                        if (isBasisPointsAttr != null) {
                            isBPSValue = isBasisPointsAttr.getBoolean();

                            DoubleAttribute valueAttr = (DoubleAttribute) attributes.get(65124);
                            if (valueAttr != null) {
                                value = valueAttr.getDouble();
                            }
                        }
                    }

                    if (miscAttributes != null) {
                        BooleanAttribute isBasisPointsAttr = (BooleanAttribute) miscAttributes.get(65123);
                        if (isBasisPointsAttr != null) {
                            isBPSValue = isBasisPointsAttr.getBoolean();

                            DoubleAttribute valueAttr = (DoubleAttribute) miscAttributes.get(65124);
                            if (valueAttr != null) {
                                value = valueAttr.getDouble();
                            }
                        }
                    }

                    if (isBPSValue) {
                        discrTypeToggleButton.setSelected(true);
                        // convert value
                        bpsSpinner.setDouble(value);
                    } else {
                        discrTypeToggleButton.setSelected(false);
                        double tick = getDiscrTickIncrement();
                        offsetSpinner.setPrice((value * tick), getSymbolData());
                    }
                }
            } catch (Exception e) {
                // Ignore but show...
                e.printStackTrace();
            } finally {
                ignoreUpdateState = false;
            }
            updateState();
        }

        /**
         * Sends the offset from the last refresh under key 157, and the mode and raw field value
         * under 65123 and 65124 in the additional attributes, which loadFrom reads back. For
         * example 15 bps at 25.37 saves 0.04, true and 15.0. Nothing is saved when the field is
         * disabled or the offset is null or within 0.00005 of zero.
         */
        public void saveTo(OrderEntryAction action) {
            if (this.isEnabled()) {

                Double fieldValue = getFieldValue();

                Double sendValue = currentDiscrOffset;

                if ((action != null) && (sendValue != null) && (Math.abs(sendValue) >= 0.00005)) { // Value is set

                    PluginAttributes miscAttributes = action.getAdditionalAttributes();
                    OrderAttributes attributes = (OrderAttributes) action.getAttributes();

                    if (attributes != null) {
                        attributes.put(157, new DoubleAttribute(157, sendValue));
                    }

                    if (miscAttributes != null) {
                        miscAttributes.put(65123, new BooleanAttribute(65123, this.isBasisPoints()));

                        miscAttributes.put(65124, new DoubleAttribute(65124, fieldValue));
                    }
                }
            }
        }

    }

    /**
     * One empty layout shared by every reset of destinationInfoPanel.
     */
    private FormLayout emptyLayout = new FormLayout("default", "default");

    /**
     * Rebuilds the algo parameter area for the selected destination and strategy. The old view is
     * removed as vetoer before the inherited update runs; the view present afterwards is shown
     * unless it belongs to a custom destination whose parameters are not viewable, and is
     * registered as vetoer either way. The dialog is then validated and packed vertically.
     */
    @Override
    protected void adjustDestinationPanel() {
        OEFieldDestination brokerDestination = getDestination();
        if (brokerDestinationCB != null) {
            brokerDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
        }

        String strategyName = null;
        if (brokerStrategyCB != null) {
            strategyName = getSelectedBrokerStrategyName(brokerStrategyCB);
        } else {
            strategyName = defaultStrategyName;
        }
        destinationInfoPanel.removeAll();
        destinationInfoPanel.setLayout(emptyLayout);
        if (currentAlgoStrategyView != null) {
            removeVetoer(currentAlgoStrategyView);
        }

        updateAlgoStrategyFieldsView(this, symbolData, brokerDestination, strategyName);

        if (isCustomDest) {
            loadCustomDestAlgoFields(symbolData);
        }
        if ((currentAlgoStrategyView != null) && (currentAlgoStrategyView.getAlgoPanel() != null)) {
            if (!isCustomDest || isCustomDestParamsViewable) {
                destinationInfoPanel.setLayout(new FormLayout("5px:grow, fill:default:grow, 5px:grow", "5px, fill:default:grow, 5px"));
                destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
            }
            View.changeFontStatic(destinationInfoPanel, defaultFont);
            addVetoer(currentAlgoStrategyView);
        }
        destinationInfoPanel.invalidate();
        dialog.validate();
        dialog.packVertically();
    }

    /**
     * Writes the algo view's parameters into the attributes and aborts the action when validation
     * fails, which stops the helper plugins in updateActionFromPanel.
     */
    private void appendAlgoParameters(NeoAction action) {
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (currentAlgoStrategyView != null) {
                currentAlgoStrategyView.saveTo(attributes);
                if (!validateAlgoStrategyFields(attributes)) {
                    action.abort();
                }
            }
        }
    }

    /**
     * Errors are shown in a log dialog over the parent dialog; the result is the view's own
     * verdict, or true when there is no view.
     */
    private boolean validateAlgoStrategyFields(OrderAttributes attributes) {
        boolean valid = true;
        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(attributes, this.symbolData));
            if (log.hasErrors()) {
                AlgoLogDialog.showLog(dialog, log);
            }
        }
        return valid;
    }

    /**
     * Notes come from field 1321 of the message and are allowed only for stocks and options;
     * setNotesField disables the row otherwise.
     */
    @Override
    protected void doSpecialHandlingOverride(OEMessage message) {
        String notes = null;
        if (message.findField(1321) != null) {
            notes = message.findField(1321).getDisplayString();
        }
        setNotesField(notes, (symbolData.isStock() || symbolData.isOption()));
    }

    /**
     * Memo from field 1320, or null, which clears the memo fields.
     */
    @Override
    protected void doMemoOverride(OEMessage message) {
        String memo = null;
        if (message.findField(1320) != null) {
            memo = message.findField(1320).getDisplayString();
        }
        setMemoField(memo);
    }

    /**
     * Applies the target's sub-account only when the field exists, a symbol is loaded and the
     * feature is on, then refreshes the dependent fields.
     */
    @Override
    protected void doSubAccountOverride(OEMessage targetMessage) {
        if (targetMessage == null) {
            return;
        }
        if ((subAccountCombo != null) && (symbolData != null) && OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.loadFromTargetMessage(targetMessage);
            updateSubAccountDependentFields();
        }
    }

    /**
     * Unknown settlement values leave the selection unchanged.
     */
    @Override
    protected void doSettlementTypeOverride(OEMessage message) {
        if (settleTypeCB != null) {
            OEField field = message.findField(1302);
            if (field != null) {
                int settleTypeVal = field.getDataAsInt();
                SettlementType settleType = SettlementType.fromValue(settleTypeVal);
                if (settleType != null) {
                    settleTypeCB.setSelectedItem(settleType);
                }
            }
        }
    }

    /**
     * Does nothing until createShortLocationPanel has built the auto-borrow component.
     */
    private void updateAutoLocateState() {
        if (autoLocateImpl != null) {
            autoLocateImpl.updateState();
            shortLocationPanel.revalidate();
            repaint();
        }
    }

    private OrderEntryDefaults getOEDefaults() {
        return OESettingsData.getDefaults();
    }

    /**
     * Resolves the selection to a destination. Text is mapped to a real name for the symbol's
     * exchange and looked up in the server list; failing that, the custom destination parent is
     * used for a custom destination, or else a new code-0 destination wraps the text. Without the
     * combo the stored destination is returned.
     */
    protected OEFieldDestination getSelectedDestination() {
        OEFieldDestination dest = null;
        // Without a destination combo, the stored destination is used.
        Object obj = (brokerDestinationCB != null) ? brokerDestinationCB.getSelectedItem() : getDestination();
        if (obj instanceof OEFieldDestination) {
            dest = (OEFieldDestination) obj;
        } else if (obj instanceof String) {
            int exchange = 0;
            if (symbolData != null) {
                exchange = symbolData.getExchangeInt();
            }
            String realDestName = OEServerConnection.getRealDestinationName((String) obj, exchange);
            OEDestinations oeDestinations = OEServerConnection.getDestinations();
            if (oeDestinations != null) {
                dest = oeDestinations.findDestination(realDestName);
            }
            if (dest == null) {
                if (isCustomDest) {
                    dest = customDestParent;
                } else {
                    dest = new OEFieldDestination(0, (String) obj);
                }
            }
        }
        return dest;
    }

    /**
     * Any sub-account choice refills memo and custom text from the chosen sub-account.
     */
    private class SubAccountListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    /**
     * Clears memo and custom text, then fills them from a named sub-account that is not the none
     * entry, with the caret at the start so long text shows from its beginning. Does nothing when
     * the field is absent or the feature is off.
     */
    private void updateSubAccountDependentFields() {
        if ((subAccountCombo != null) && OESubAccountsData.isFeatureEnabled()) {
            if (customText1 != null) {
                customText1.setText("");
            }
            if (customText2 != null) {
                customText2.setText("");
            }
            if (customText3 != null) {
                customText3.setText("");
            }
            if (memoTextField != null) {
                memoTextField.setText("");
                memoCB.setSelectedIndex(-1);
            }

            SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
            if ((subAccount != null) && (subAccount.getName() != null) && !subAccount.isNoneSubAccount()) {
                if (memoTextField != null) {
                    setMemoField(subAccount.getMemo());
                    memoTextField.setCaretPosition(0);
                }
                if (customText1 != null) {
                    customText1.setText(subAccount.getCustomText1());
                    customText1.setCaretPosition(0);
                }
                if (customText2 != null) {
                    customText2.setText(subAccount.getCustomText2());
                    customText2.setCaretPosition(0);
                }
                if (customText3 != null) {
                    customText3.setText(subAccount.getCustomText3());
                    customText3.setCaretPosition(0);
                }
            }
        }
    }

    /**
     * Reloads the sub-accounts for symbol, destination and account with the shared listener, then
     * refreshes the dependent fields.
     */
    private void populateSubAccountCombo() {
        if (subAccountCombo != null) {
            subAccountCombo.populateSubAccountCombo(symbolData, getOEDefaults(), getSelectedDestination(), getAccountForCalculator(), false, subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * Clears the selection and, when the feature is on, selects the default for symbol,
     * destination and account.
     */
    private void setDefaultSubAccount() {
        if (subAccountCombo != null) {
            subAccountCombo.setSelectedIndex(-1);
            if (OESubAccountsData.isFeatureEnabled()) {
                subAccountCombo.setDefaultSubAccount(symbolData, getOEDefaults(), getSelectedDestination(), getAccountForCalculator());
                updateSubAccountDependentFields();
            }
        }
    }

    private void setDefaultMemoField() {
        // The memo default is read from the order default set for the symbol's exchange; without a
        // symbol the memo is blanked.
        if (memoTextField == null) {
            return;
        }
        String memo = null;
        if (isAllowMemo() && (symbolData != null)) {
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
            OrderDefaultSet defaultSet = getOEDefaults().getOrderDefaultSet(exchangeId);
            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getOEDefaults(), defaultSet, "oe.default.memo");
        }
        // We want to stuff blank if there is no memo; we loose anything that was there.
        // This is because the fields are dependent on the current destination & current
        // account, as such the form has to uniformly follow whatever those yield
        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * Inserts first and trims afterwards, so any typed or pasted insertion ends at no more than
     * maxSize characters; -1 means no limit. With maxSize 31, a 5-character paste at offset 10
     * into 30 characters gives 35, the last 4 are removed and the caret goes to 15; the same paste
     * at the end leaves the caret at 31.
     */
    private class LimitLenDocument extends PlainDocument {

        private int maxSize = -1;
        private JTextField field = null; // the text input field

        public LimitLenDocument(int maxChars, JTextField field) {
            this.maxSize = maxChars;
            this.field = field;
        }

        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
            // Insertions that Util.isEmpty reports as empty are ignored.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            // first do the insert
            super.insertString(insertOffset, str, attr);

            if (this.maxSize != -1) { // limit defined?
                // now check for overflow
                int fieldLen = this.getLength();
                if (fieldLen > this.maxSize) {
                    Toolkit.getDefaultToolkit().beep(); // alert the user
                    // remove the text back to maxSize
                    super.remove(this.maxSize, fieldLen - this.maxSize);
                    int cursorOffs = insertOffset + insertLen; // the cursor position

                    // move the cursor back n chars(where n is overflow)
                    if (cursorOffs < this.maxSize) {
                        if (this.field != null) {
                            this.field.setCaretPosition(cursorOffs);
                        }

                    } else {
                        // the insertion was at the forward end of the string
                        if (this.field != null) {
                            this.field.setCaretPosition(this.maxSize);
                        }

                    }
                }
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
        }
    }

    /**
     * Load the Sub-Account and Memo fields from the given OrderAttributes. Failing to get the values from the attributes, we set the Memo fields from the Memo defaults in the currently selected
     * Destination + Symbol + Account combination, and the Sub-Account fields from the selected Destination + Symbol + Account combination. When the fields are feature disabled, we make sure they are
     * blanked out just in case.
     *
     * @param attributes
     */
    private void loadSubAccountAndMemoFields(OrderAttributes attributes) {
        // Order matters: the combo is populated and every field cleared before defaults and
        // enabled states are applied, so values from a previous load do not remain.
        StringAttribute attr = null;
        populateSubAccountCombo();
        clearSubAccountFields();
        setDefaultMemoField();
        boolean doSubAccount = OESubAccountsData.isFeatureEnabled();
        boolean doCustomText = isAllowCustomText();
        boolean doMemo = isAllowMemo();
        setSubAccountFieldEnabled(doSubAccount);
        setCustomTextFieldsEnabled(doCustomText);
        setMemoFieldEnabled(doMemo);
        if (!doSubAccount && !doMemo && !doCustomText) {
            return;
        }
        // Without the sub-account feature the memo comes straight from key 883. With it, key 1327
        // decides: an empty name selects the first row, while any other name or a missing one is
        // loaded from the attributes, and the default sub-account is used if nothing ends up
        // selected.
        if (doMemo && !doSubAccount) {
            if (memoTextField != null) {
                attr = (StringAttribute) attributes.get(883);
                if (attr != null) {
                    String memo = attr.toString();
                    if (Util.isNotEmpty(memo)) {
                        setMemoField(memo);
                        memoTextField.setCaretPosition(0);
                    }
                }
            }
        } else if (doSubAccount && subAccountCombo != null) {
            String subAccountName = null;
            attr = (StringAttribute) attributes.get(1327);
            if (attr != null) {
                subAccountName = attr.getString();
            }
            boolean selectNoSubAccount = (subAccountName != null) && (subAccountName.length() == 0);
            if (selectNoSubAccount) {
                // an explicitly empty sub-account name selects the blank row
                subAccountCombo.setSelectedIndex(0);
            } else {
                subAccountCombo.loadFromAttributes(attributes);
                if (subAccountCombo.getSelectedIndex() == -1) {
                    setDefaultSubAccount();
                }
            }
            updateSubAccountDependentFields();
        }
    }

    /**
     * The sub-account is sent by name under 1327 and display name under 61768 unless it is the
     * none entry, and the memo goes out trimmed under both 883 and 1320. Each custom text comes
     * from its field when built; without the field it comes from the sub-account only when the
     * matching always-send flag is on. With no customText2 field, text ABC and the flag on, ABC is
     * sent under 1319.
     */
    private void saveSubAccountAndMemoFields(OrderAttributes attributes) {
        SubAccount subAccount = null;
        if ((subAccountCombo != null) && OESubAccountsData.isFeatureEnabled()) {
            subAccount = (SubAccount) subAccountCombo.getSelectedItem();
            if ((subAccount != null) && (subAccount.getName() != null) && !subAccount.isNoneSubAccount()) {
                attributes.put(new StringAttribute(1327, subAccount.getName()));
                attributes.put(new StringAttribute(61768, subAccount.getDisplayName(true)));
            } else {
                subAccount = null;
            }
        }
        if (memoTextField != null) {
            String memo = getMemoField();
            if (Util.isNotEmpty(memo, true)) {
                memo = memo.trim();
                attributes.put(new StringAttribute(883, memo));
                attributes.put(new StringAttribute(1320, memo));
            }
        }
        if (customText1 != null) {
            String customText = customText1.getText();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1318, customText));
            }
        } else {
            if ((subAccount != null) && OESubAccountsData.isAlwaysSendCustomText1()) {
                String customText = subAccount.getCustomText1();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    attributes.put(new StringAttribute(1318, customText));
                }
            }
        }
        if (customText2 != null) {
            String customText = customText2.getText();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1319, customText));
            }
        } else {
            if ((subAccount != null) && OESubAccountsData.isAlwaysSendCustomText2()) {
                String customText = subAccount.getCustomText2();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    attributes.put(new StringAttribute(1319, customText));
                }
            }
        }
        if (customText3 != null) {
            String customText = customText3.getText();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1563, customText));
            }
        } else {
            if ((subAccount != null) && OESubAccountsData.isAlwaysSendCustomText3()) {
                String customText = subAccount.getCustomText3();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    attributes.put(new StringAttribute(1563, customText));
                }
            }
        }
    }

    private void setSubAccountFieldEnabled(boolean enable) {
        if (subAccountCombo != null) {
            subAccountCombo.setEnabled(enable);
        }
    }

    private void setCustomTextFieldsEnabled(boolean enable) {
        if (customText1 != null) {
            customText1.setEnabled(enable);
        }
        if (customText2 != null) {
            customText2.setEnabled(enable);
        }
        if (customText3 != null) {
            customText3.setEnabled(enable);
        }
    }

    private void setMemoFieldEnabled(boolean enable) {
        if (memoCB != null) {
            memoCB.setEnabled(enable);
        }
        if (memoTextField != null) {
            memoTextField.setEnabled(enable);
        }
    }

    /**
     * memoCB is reset together with memoTextField because createMemoPanel builds both.
     */
    private void clearSubAccountFields() {
        if (subAccountCombo != null) {
            subAccountCombo.setSelectedIndex(-1);
        }
        if (customText1 != null) {
            customText1.setText("");
        }
        if (customText2 != null) {
            customText2.setText("");
        }
        if (customText3 != null) {
            customText3.setText("");
        }
        if (memoTextField != null) {
            memoTextField.setText("");
            memoCB.setSelectedIndex(-1);
        }
    }

    /**
     * Splits like setNotesField: the preset before the first separator and the trimmed text after
     * it, or the whole text trimmed when the preset is not in the combo.
     */
    private void setMemoField(String memoString) {
        if (memoTextField == null) {
            return;
        }
        memoCB.setSelectedIndex(-1);
        memoTextField.setText("");
        if (isAllowMemo()) {
            if (memoString != null) {
                String plainNotes = memoString;
                int seperatorIndex = memoString.indexOf(NOTES_SEPERATOR);
                if (seperatorIndex != -1) {
                    String presetNotes = memoString.substring(0, seperatorIndex);
                    plainNotes = memoString.substring(seperatorIndex + NOTES_SEPERATOR.length());
                    memoCB.setSelectedItem(presetNotes);
                    // This verifies it is one of the preset notes
                    if (memoCB.getSelectedIndex() == -1) {
                        // Not one of the preset notes so restore
                        plainNotes = memoString;
                    }
                    if (plainNotes != null) {
                        plainNotes = plainNotes.trim();
                    }
                }
                memoTextField.setText(plainNotes);
            }
        } else {
            memoCB.setEnabled(false);
            memoTextField.setEnabled(false);
        }
    }

    /**
     * Joins like getNotesField; returns null only when the memo field was not built.
     */
    private String getMemoField() {
        if ((memoTextField != null) && isAllowMemo()) {
            StringBuilder builder = new StringBuilder();
            String memo = (String) memoCB.getSelectedItem();
            String memoText = memoTextField.getText().trim();
            if (Util.isNotEmpty(memo)) {
                builder.append(memo).append(NOTES_SEPERATOR).append(SPACE);
                if (Util.isNotEmpty(memoText)) {
                    builder.append(memoText);
                }
            } else {
                if (Util.isNotEmpty(memoText)) {
                    builder.append(memoText);
                }
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    private boolean isAllowMemo() {
        // show memo and notes fields in all cases
        return true;
    }

    private boolean isAllowCustomText() {
        // show custom text fields in all cases
        return true;
    }

    /**
     * Checks the current size, without committing typed text, against the auto-borrow component;
     * returns false when the component refuses the change and true when there is no component.
     */
    public boolean confirmAutoBorrowSizeBeforeSend() {
        boolean valid = true;
        if (autoLocateImpl != null) {
            int intValue = autoLocateImpl.getModel().getOrderQuantity(false);
            if (!autoLocateImpl.confirmSizeChange(SwingUtilities.windowForComponent(this.sizeSpinner), intValue)) {
                valid = false;
            }
        }
        return valid;
    }

}
