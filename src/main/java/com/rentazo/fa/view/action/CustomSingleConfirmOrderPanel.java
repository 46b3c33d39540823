/*
 * Shows and edits a single order before it is sent, and writes the edited values back into the
 * order action's attribute map. The constructor runs the inherited init() through
 * InvokeLater.invokeAndWait, and addComponents builds the layout. updatePanelFromAction then loads
 * the widgets from the action's attributes, and the plugins are prepared and activated. Which
 * editors exist depends on two pipe-separated field lists in the action's additional attributes,
 * which factoryComponent turns into widgets, so most editor fields can be null and every method
 * checks for that. Widget listeners push text into the shared ConfirmOrderSummaryPanel and raise
 * plugin events. updateActionFromPanel clears the attribute map, rebuilds it from the widgets, and
 * wraps the action in a one-child ScaledOrderAction.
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
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.CustomOrderDisplayFieldID;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PermissibleFieldID;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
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
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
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
import com.rentazo.util.StringComparator;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Standard, basic layout for single orders.
 */
public class CustomSingleConfirmOrderPanel extends ConfirmOrderPanel implements
        ActionListener, OrderTypeConstants, OKButtonNotifier, QuantityCalculatorListener {

    /**
     * Localized labels for this panel; the two label constants below are read from it when the
     * class loads, so a missing key fails class initialization with a MissingResourceException.
     */
    private static ResourceBundle theStringBundle = ResourceBundle
            .getBundle(DefaultActionsLangBundle.class.getName());

    private static final String SHORT_LOCATE_LABEL = theStringBundle
            .getString("BCOP_ShortLocateLabel2");

    private static final String SPECIAL_HANDLING = theStringBundle
            .getString("BCOP_SpecialHandlingInstructions");

    private static final String NONE_STRING = OrderEntryStrings.NONE_STRING;

    /**
     * Choices for the order fill combo. The listener turns the selected text back into a code with
     * OEFieldRestrictions.getRestrictions, and setOrderFillInstruction selects by
     * OEFieldRestrictions.getDisplayString, so these labels have to match both.
     */
    private String[] ORDER_FILL_STRINGS = {"AON",
                                           "Part"};

    /**
     * Choices for the account type combo, converted both ways through OEFieldAccountType in the
     * same way as the order fill strings.
     */
    private String[] ACCOUNT_TYPE_STRINGS = {OrderEntryStrings.LABEL_ATYPE_CASH,
                                             OrderEntryStrings.LABEL_ATYPE_MARGIN,
                                             OrderEntryStrings.LABEL_ATYPE_SHORT};

    public static final String LOAD = null;

    private static final String EMPTY = "";

    private static final String SPACE = " ";

    /**
     * Joins a preset note or memo to its free text, as in "Preset: text", and marks where
     * setNotesField and setMemoField split the stored string back apart.
     */
    private static final String NOTES_SEPERATOR = ":";

    /**
     * Side codes that match the literals used in the code: 3 and 6 are the short sides that show
     * the short-locate panel and force account type 4.
     */
    private static final int BUY = 1;

    private static final int SHORT = 3;

    private static final int SSX = 6;

    /**
     * Loaded from attribute 212; "price" in any case sends first focus to the price spinner, and
     * any other value sends it to the size spinner.
     */
    private String clickTradingFocusField = null;
    /**
     * One CellConstraints is shared by every add call; JGoodies xy() changes and returns this same
     * object, so each result must go straight into add() before the next call.
     */
    private CellConstraints cell = new CellConstraints();
    private CustomSingleConfirmOrderDialog dialog;
    /**
     * Set once, to the first editor that getLabelCompPanel passes through
     * initCustomActionPossibleFocusField, and used by setDefaultFocusComponent when no
     * click-trading field is given.
     */
    private Component focusField = null;
    private JPanel destinationInfoPanel = new JPanel(new BorderLayout());
    private JPanel shortLocationPanel;
    private ClearingBrokerPanel clearingBrokerPanel;
    /**
     * Created in createShortLocationPanel; it is null until the layout is built, which is why
     * cleanup, notifyCanceled and updateAutoLocateState check it first.
     */
    private AutoBorrowSingleOrderImpl autoLocateImpl = null;
    private NJComboBox shortLocationCB;
    /**
     * Stays empty unless initTargetDetailsPanel finds the preference to place target details above
     * the order fields.
     */
    private JPanel targetDetailsHolderPanel = new JPanel(new BorderLayout(0, 0));
    private JPanel orderDetailsHolderPanel = new JPanel();
    private JPanel orderDetailsHeaderPanel;
    private LastBidAskPanel lastBidAskPanel;
    private JPanel fieldsPanel;
    private JButton orderTypeButton = new JButton();
    /**
     * The size and price spinners are built eagerly, unlike the other editors, because
     * setSymbolData (called in the constructor before init), commitEdits, updateActionFromPanel
     * and the focus logic use them without a null check.
     */
    private SizeSpinnerWithIsEditing sizeSpinner = new SizeSpinnerWithIsEditing(6);
    private SizeIncrementEditor minFillSpinner;
    private SizeIncrementEditor discQuantSpinner;
    private PriceSpinnerWithIsEditing priceSpinner = new PriceSpinnerWithIsEditing(false, 6);
    private OrderPriceIncrementEditor pegDiffPriceSpinner;
    private OrderPriceIncrementEditor discOffsetPriceSpinner;
    private OrderPriceIncrementEditor discPriceSpinner;
    private OrderPriceIncrementEditor stopPriceSpinner;
    private AccountComboBox accountCB;
    private JComboBox accountTypeComboBox;
    private AutoCompleteComboBox brokerDestinationCB;
    private AlgoStrategyComboBox brokerStrategyCB;
    private NJComboBox instructionCB;
    private NJComboBox orderFillInstructionComboBox;
    private SizeIncrementEditor displaySpinner;
    private JPanel specialHandlingInstructionPanel;
    private JCheckBox specialHandlingInstructionCheckBox;
    private JComboBox notesCB;
    private JTextField notesTextField = new JTextField();
    private JComboBox memoCB;
    private JTextField memoTextField;
    private JTextField customText1;
    private JTextField customText2;
    private JTextField customText3;
    private SubAccountComboBox subAccountCombo;
    private EnumComboBox settleTypeCB;
    /**
     * The sorted, unfiltered destination list from updatePanelFromAction;
     * applySettlementTypeFilter rebuilds the destination combo from this copy, so filtering never
     * loses entries for good.
     */
    private Vector<Object> allBrokerDestinations = new Vector<>();
    /**
     * A single listener instance, registered on the sub-account combo and also passed to
     * populateSubAccountCombo, so that the combo receives the same object each time.
     */
    private SubAccountListener subAccountListener = new SubAccountListener();

    /**
     * Every set*String helper, the side, the order type and the currency go into this panel. It is
     * given this panel so it can call confirmOrderSummaryUpdated back.
     */
    private ConfirmOrderSummaryPanel summaryPanel = new ConfirmOrderSummaryPanel(this);

    /**
     * Components skipped by the second font pass in addComponents, so they keep defaultFont while
     * everything else gets defaultFont2.
     */
    private List<Component> excludeFont = new ArrayList<>();

    /**
     * Shared between the destination renderer and updatePanelFromAction, which loads the
     * destination list into it after filling the combo.
     */
    private DestinationComboBox.DestinationColors brokerDestinationColors = new DestinationComboBox.DestinationColors();

    /**
     * These fonts are static, so the isSAC branch of the constructor changes them for every panel
     * created afterwards, not only for this one.
     */
    private static Font defaultFont = LAFSettings.getDefaultFont();
    private static Font defaultFont2 = defaultFont;
    private static Font boldFont = defaultFont.deriveFont(Font.BOLD);

    /**
     * Display name of the chosen destination. It starts as NONE_STRING; the raw server name is
     * kept apart in realDestinationName.
     */
    private String destinationString = NONE_STRING;
    private String symbolString = "";

    private int side;
    /**
     * Default given to every size editor through setDefaultSize.
     */
    private int defaultSize = 5000;
    /**
     * Filled by setIncrements from the order entry defaults. The price increment and multiplier
     * are copied into each price editor when it is built.
     */
    private int sizeIncrement;
    private int priceMultiplier;
    private int orderFillInstruction;
    private int displayQuantity;
    private int minFill;
    private int discretionQuantity;

    /**
     * Order type 0 is treated as a market order: the price spinner is switched to market, and
     * updateActionFromPanel sends marketPrice instead of the spinner value.
     */
    private int orderType = 1;
    /**
     * The value chosen in the account type combo or loaded from attribute 87; getAccountType
     * replaces it with 4 for short sides.
     */
    private int accountType = 1;

    /**
     * Last size seen by the size increment listener. A new whole value equal to this times 100,
     * 1000 or 1000000 moves focus to the next component.
     */
    private double oldSize = 0;
    private double defaultPrice = 0;
    private double priceIncrement;
    private double marketPrice = 0;
    private double displayPrice = 0;
    private double pegDiffPrice = 0;
    private double discOffsetPrice = 0;

    /**
     * True while sendOverrideEvent is calling listeners; setSize and setSizeProtected then leave
     * the spinner alone, so a listener that calls back into them does not rewrite the value being
     * sent.
     */
    private boolean notifyingSizeChange = false;
    /**
     * Strategy name kept when attribute 437 is not true. It is written back as attribute 106 only
     * when no algo parameters were added.
     */
    private String prefMMString;
    private String defaultStrategyName;
    private String defaultStrategyDisplayName;
    private OEMessageAccount defaultAccount;

    private SymbolData symbolData;
    /**
     * Key from the dialog's subscribe string, used by setIncrements to find per-symbol defaults;
     * it stays null when no dialog is given.
     */
    private Object oeDefaultSetKey;

    /**
     * Order library rules taken from the selector; setFieldIDPermissible uses them to decide which
     * fields are editable or shown at all.
     */
    private OrderAttributes orderLibraryAttributes;


    /**
     * Listeners that receive size override events from sendOverrideEvent.
     */
    private Vector<MultiOrderEditListener> actionListeners;

    private List<DestinationChangedListener> destinationChangedListeners = new ArrayList<>();
    private List<BrokerSideChangedListener> sideChangedListeners = new ArrayList<>();
    private String realDestinationName;
    private PretradeSizeLink pretradeLink; 
    
    /**
     * Held state is kept only in this external check box, so isHeld and setHeld need it to be
     * non-null.
     */
    private HeldCheckBox heldCheckBox;
    
    /* Constructor */
    public CustomSingleConfirmOrderPanel(CustomSingleConfirmOrderDialog dialog, JButton okButton, SymbolData symbolData,
                                         SingleOrderAction action, OrderLibrarySelector orderLibrarySelector,
                                         HeldCheckBox heldCheck) {

        // The base constructor receives the action before any field of this panel is used.
        super(action);
        
        // Under the isSAC brand the static fonts are recomputed and defaultFont2 becomes one point
        // larger, for example 12pt becomes 13pt.
        if (CompanyBrand.isSAC()) {
            defaultFont = LAFSettings.getDefaultFont();
            defaultFont2 = defaultFont.deriveFont((float) (defaultFont.getSize() + 1));
            boldFont = defaultFont.deriveFont(Font.BOLD);
        }
        heldCheckBox = heldCheck;
        // Runs before init, so lastBidAskPanel is still null and only the size spinner's increment
        // is set here.
        setSymbolData(symbolData);
        // The selector must be non-null; its library attributes are needed before init, when
        // getFieldID marks the fields.
        orderLibraryAttributes = orderLibrarySelector.getOrderLibraryAttributes();
        this.dialog = dialog;
        actionListeners = new Vector<>();

        // With no dialog oeDefaultSetKey stays null and setIncrements falls back to the key-less
        // defaults.
        if (this.dialog != null) {
            this.oeDefaultSetKey = this.dialog.getSubScribeSymbolString(symbolData);
        }

        setSendButton(okButton);
        // init builds the widgets synchronously on the event thread, so updatePanelFromAction can
        // fill them on the next line. A failure is only printed, and construction goes on.
        try {
            new InvokeLater() {
                @Override
                public void run() {
                    CustomSingleConfirmOrderPanel.this.init();
                }
            }.invokeAndWait();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order matters: values are loaded after the widgets exist, plugins are prepared and
        // activated after the values are in place, and the target details panel comes last because
        // it uses orderDetailsHeaderPanel created in addComponents.
        updatePanelFromAction(action, symbolData);
        confirmPrepHelperPlugins(action);
        activateAllRegisteredPlugins();
        initTargetDetailsPanel();
        if (symbolData != null) {
            summaryPanel.setSymbolData(symbolData.getSubscribedSymbolString());
        }
    }

    /**
     * Sends the starting size (event 4), price (5), side (17, from the order type button) and
     * account (2) to the plugins, using the same event codes the listeners use later. The account
     * is sent only when the selected item is a real OEMessageAccount, not the blank entry.
     */
    @Override
    protected void postInitNotifyPlugins() {

        String sizeText = sizeSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(
                      this, 4, sizeText));

        String priceText = priceSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(
                      this, 5, priceText));

        notifyPlugins(new AutoPluginActionEvent(orderTypeButton, 17, Integer.valueOf(getSide())));

        Object selectedItem = accountCB != null ? accountCB.getSelectedItem() : null;
        if (selectedItem instanceof OEMessageAccount) {

            OEMessageAccount oeMessageAccount = (OEMessageAccount) selectedItem;
            notifyPlugins(new AutoPluginActionEvent(this, 2, oeMessageAccount));
        }
    }

    /**
     * After the normal dispatch, the PMS compliance plugin is refreshed for event types 4 (size),
     * 17 (side) and 1, so it follows the order as it changes.
     */
    @Override
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {

        super.notifyPlugins(pluginEvent);

        if (pmsComplianceOrderPlugin != null
                && (pluginEvent.getEventType() == 4
                    || pluginEvent.getEventType() == 1
                    || pluginEvent.getEventType() == 17)) {

            updatePMSComplianceOrderPlugin();
        }

    }
    /**
     * Passes the current symbol and order type to the inherited update, and only when the
     * compliance plugin exists.
     */
    private void updatePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            updatePMSComplianceOrderPlugin(symbolData, getOrderType());
        }
    }
    /**
     * Child components that hold their own subscriptions or state are released before the base
     * cleanup.
     */
    @Override
    public void cleanup() {
        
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
    
    /* Returns the default short locate for the given account */
    protected String getDefaultShortLocate(OEMessageAccount oeMessageAccount) {

        // The destination text is the display string whether the combo holds an OEFieldDestination
        // or a plain String; any other item type passes null to AutoBorrowUtil.
        String brokerDestinationStr;

        if (brokerDestinationCB.getSelectedItem() instanceof OEFieldDestination) {
            brokerDestinationStr = ((OEFieldDestination) brokerDestinationCB.getSelectedItem()).getDisplayString();
        } else if (brokerDestinationCB.getSelectedItem() instanceof String) {
            brokerDestinationStr = brokerDestinationCB.getSelectedItem().toString();
        } else {
            brokerDestinationStr = null;
        }

        // Later rules override earlier ones. A null firm becomes "". A hard-to-borrow customer
        // symbol clears it. The selected target's volatile short locate replaces it. Feature 70
        // clears it whatever was found. For example, a target locate "X" still ends as "" when
        // feature 70 is on.
        String defaultLocateFirm = AutoBorrowUtil.getDefaultShortLocate(brokerDestinationStr, oeMessageAccount);

        if (defaultLocateFirm == null) {
            defaultLocateFirm = "";
        }
        if (HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(getSymbolData(), OEUtil.getCompanyName(oeMessageAccount))) {
            defaultLocateFirm = "";
        }

        if (getCurrentSelectedTarget() != null && (getCurrentSelectedTarget()).getVolatileShortLocate() != null) {
            defaultLocateFirm = (getCurrentSelectedTarget()).getVolatileShortLocate();
        }

        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            defaultLocateFirm = "";
        }

        return defaultLocateFirm;
    }
    
    public boolean isHeld() {
    	return heldCheckBox.isHeld();
    }
    
    public void setHeld(boolean held) {
    	heldCheckBox.setHeld(held);
    }
    
    /**
     * Builds the whole layout: optional first and second rows of configured editors, the
     * short-locate and clearing broker row, the special handling row, the summary, the algo
     * parameter area and the optional PMS plugin. The rows are built before createThirdRowPanel,
     * so the destination and account combos it reads already exist if they were configured.
     */
    @Override
    protected void addComponents() {
    	JPanel firstRowPanel = null;
    	JPanel secondRowPanel = null;
    	// Increments are read first so that the price editors created by factoryComponent get the
    	// configured increment and multiplier.
    	setIncrements();
    	// All three quote buttons start hidden; factoryComponent turns one on only when its field
    	// ID appears in a row list.
    	lastBidAskPanel = new LastBidAskPanel(symbolData, priceSpinner);
        lastBidAskPanel.setShowLastButton(false);
        lastBidAskPanel.setShowBidButton(false);
        lastBidAskPanel.setShowAskButton(false);
    	
    	// The configurable rows are built only when the action has additional attributes and a
    	// non-empty destination in attribute 42; otherwise only the fixed rows appear.
    	NeoAction action = getOrderAction();
    	if (action != null) {
	        PluginAttributes additionalAttributes = action.getAdditionalAttributes();
	        String destination = getDestination(action);
	        if (additionalAttributes != null && destination != null && destination.length() > 0) {
	        	//adding first row
	        	StringAttribute firstRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65492));
	        	if (firstRowStringAttribute != null) {
	        		// Keys 65492 and 65493 hold the first and second row lists as pipe-separated
	        		// field codes, looked up by their string form.
	        		List<FieldID> rowOneFieldIDs = getFieldIDs(firstRowStringAttribute.getString(), destination);
	        		firstRowPanel = addFirstRowItems(rowOneFieldIDs);
	        	}
	        	//adding second row
	        	StringAttribute secondtRowStringAttribute = (StringAttribute) additionalAttributes.get(String.valueOf(65493));
	        	if (secondtRowStringAttribute != null) {
	        		List<FieldID> rowTwoFieldIDs = getFieldIDs(secondtRowStringAttribute.getString(), destination);
	        		secondRowPanel = addSecondRowItems(rowTwoFieldIDs);
	        	}
	        }
    	}
        
        setTextAreaBackground(Color.GREEN);
        updateSummaryPanel();
        JPanel mainSummaryPanel = new JPanel(new BorderLayout());
        BoxLayout textLayout = new BoxLayout(mainSummaryPanel, BoxLayout.X_AXIS);
        mainSummaryPanel.setLayout(textLayout);
        mainSummaryPanel.add(summaryPanel);

        JPanel thirdRowPanel = createThirdRowPanel();
        specialHandlingInstructionPanel = createSpecialHandlingInstructionPanel();
        
        // Row 1 is 3px padding, rows 2 to 4 hold the first, second and third rows, and row 5 takes
        // the spare height; a row that was not built stays empty and collapses.
        fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new FormLayout("fill:default:grow",
	                "3px, default, default, default, 0px:grow"));
    	//optional rows
        if (firstRowPanel != null) {
        	fieldsPanel.add(firstRowPanel, cell.xy(1,2));
        }
        if (secondRowPanel != null) {
        	fieldsPanel.add(secondRowPanel, cell.xy(1,3));
        }
        
        fieldsPanel.add(thirdRowPanel, cell.xy(1,4, "F,C"));
        // The outer column is capped at 900px, so a wider fields panel shows the horizontal
        // scrollbar. Adding 20 pixels to the height then keeps the bar from covering the fields;
        // for example a 950px-wide panel asks for its height plus 20.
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
        
        fieldsPanelScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);        
        fieldsPanelScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        fieldsPanelScroll.setBorder(BorderFactory.createEmptyBorder());
        fieldsPanelScroll.setViewportBorder(BorderFactory.createEmptyBorder());
        
        // Hidden until initTargetDetailsPanel puts a title in it.
        orderDetailsHeaderPanel = new LAFToolbarPanel();

        orderDetailsHeaderPanel.setVisible(false);

        orderDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default, default, 3dlu, default"));
        orderDetailsHolderPanel.add(orderDetailsHeaderPanel, cell.xy(1,1));
        orderDetailsHolderPanel.add(fieldsPanelScroll, cell.xy(1,2));
        orderDetailsHolderPanel.add(specialHandlingInstructionPanel, cell.xy(1,3));
    
        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(targetDetailsHolderPanel);
        mainPanel.add(orderDetailsHolderPanel);
        mainPanel.add(mainSummaryPanel);
        mainPanel.add(Box.createVerticalStrut(2));
        mainPanel.add(destinationInfoPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        // The compliance plugin is added only when it is supported and initialization actually
        // produced one.
        if (supportPMSComplianceOrderPlugin()) {
            initPMSComplianceOrderPlugin();
            if (pmsComplianceOrderPlugin != null) { 
                mainPanel.add(pmsComplianceOrderPlugin);
                mainPanel.add(Box.createVerticalStrut(5));
            }  
        }
        
        // Three passes in a fixed order: everything gets defaultFont, then everything except
        // excludeFont gets defaultFont2, then the summary is bolded. Swapping the first two passes
        // would leave the excluded labels in the larger font.
        View.changeFontStatic(mainPanel, defaultFont, null);
        View.changeFontStatic(mainPanel, defaultFont2, excludeFont);
        View.changeFontStatic(summaryPanel, boldFont, null);
        
        // The outer column grows but never beyond 900px, which is the limit the scroll pane's size
        // rule above depends on.
        JPanel panel = new JPanel(new FormLayout(
                "fill:[default,900px]:grow",
                "top:pref"));
        panel.add(mainPanel, cell.xy(1,1));
        
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // Names are set last, after every optional editor has either been created or left null.
        setComponentNames();

    }

    /**
     * Runs after init from the constructor. It shows the target detail panel above the order
     * fields only when the preference is on and a target plugin with a detail panel exists. It
     * then gives the order section a title bar and side borders in the same grey.
     */
    private void initTargetDetailsPanel() {
        targetDetailsHolderPanel.removeAll();
        OrderEntryDefaults defaults = getOEDefaults();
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
                    Color borderColor = new Color(96,96,96);
                    orderDetailsHeaderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
                    orderDetailsHolderPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
                }
            }
        }
    }
    
    // Assigns component names to the panel's fields
    private void setComponentNames() {
        // Editors that were not configured are still null here and are skipped by
        // setComponentName.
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

    private void setComponentName(Component comp, String name) {
        
        if (comp != null) {
            comp.setName(name);
        }
    }
    
    /**
     * Returns attribute 42 from the action's main attributes. It returns null when those are not
     * OrderAttributes or the attribute is missing, and then addComponents leaves out the
     * configurable rows.
     */
    private String getDestination(NeoAction action) {
        String destination = null;
        PluginAttributes pluginAttributes = action.getAttributes();
        if (pluginAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) pluginAttributes;
            StringAttribute destinationAttriubte = (StringAttribute) orderAttributes.get(42);
            if (destinationAttriubte != null) {
                destination = destinationAttriubte.getString();
            }
        }
        return destination;
    }
    
    /**
     * The notes text is limited to 127 characters. The preset combo and the text field follow the
     * check box, but the listener changes them only while the panel is visible; the box starts
     * unchecked, so both start disabled.
     */
    private JPanel createSpecialHandlingInstructionPanel() {
        notesCB = new JComboBox<>(getConfiguredNotes(true));
        notesTextField.setDocument(new LimitedLengthDocument(127));
        notesTextField.setColumns(20);
        specialHandlingInstructionCheckBox = new JCheckBox(SPECIAL_HANDLING, false);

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

        boolean selected = specialHandlingInstructionCheckBox.isSelected();
        notesCB.setEnabled(selected);
        notesTextField.setEnabled(selected);

        excludeFont.add(specialHandlingInstructionCheckBox);

        JPanel panel = new JPanel(new FormLayout("5px, pref, 3px, [100px,default,200px], fill:default:grow, 5px", "default, 5px"));

        panel.add(specialHandlingInstructionCheckBox, cell.xy(2, 1));
        panel.add(notesCB, cell.xy(4, 1));
        panel.add(notesTextField, cell.xy(5, 1));

        return panel;
    }
    
    /**
     * The short-locate panel starts hidden; the side controls show it later. With clearing brokers
     * on, the row also holds the clearing broker panel, and its label keeps the base font.
     */
    private JPanel createThirdRowPanel() {
        shortLocationPanel = createShortLocationPanel();
        setShortLocationPanelVisible(false);

        JPanel panel;
        if (FeatureData.useClearingBroker()) {
            // If Clearing Brokers feature enabled, force buttons to never expand vertically.
            panel = new JPanel(new FormLayout("5px, default, 5px, default, 5px:grow",
                                              "bottom:pref, 5px"));
            panel.add(shortLocationPanel, cell.xy(2, 1));

            // clearingBrokerPanel exists only when FeatureData.useClearingBroker() is true, and
            // every later use checks that same flag first.
            clearingBrokerPanel = new ClearingBrokerPanel(1, 1, 2);

            JLabel label = clearingBrokerPanel.getClearingBrokerLabel();
            excludeFont.add(label);

            panel.add(clearingBrokerPanel, cell.xy(4, 1));

        } else {
            panel = new JPanel(new FormLayout("5px, default, 5px:grow", "fill:pref"));
            panel.add(shortLocationPanel, cell.xy(2, 1));
        }
        return panel;
    }

    private JPanel createShortLocationPanel() {

        String destinationStr = null;
        OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());

        if (dest != null) {
            destinationStr = dest.getDestination();
        }

        // Locations come from the selected account, destination and symbol, with a blank first
        // entry. The combo is editable and auto-completes, so a typed value is read back from its
        // editor in getShortLocatorString.
        shortLocationCB = new NJComboBox<String>(OEShortLocationsData.getLocationsWithBlank(
                accountCB != null ? accountCB.getSelectedAccount() : null, destinationStr, symbolData));

        shortLocationCB.setEditable(true);
        AutoCompleteDecorator.decorate(shortLocationCB);
        // The auto-borrow logic reads the panel back through AutoBorrowSupport for the size,
        // account, side and locate.
        autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
        
        JComponent autoLocateComp = autoLocateImpl.getComponent();
        autoLocateImpl.updateState();
        JPanel shortLocateCBPanel = getLabelCompPanel(null, SHORT_LOCATE_LABEL, shortLocationCB, true);

        JPanel shortPanel;

        // Under the isSAC brand only the locate combo is shown; otherwise the auto-locate
        // component sits in a third column.
        if (CompanyBrand.isSAC()) {
            shortPanel = new JPanel(new FormLayout("fill:[120px,default,180px]",
                                                   "fill:default:grow"));
            shortPanel.add(shortLocateCBPanel, cell.xy(1,1));
        } else {
            JPanel autoLocatePanel = getLabelCompPanel(null, null, autoLocateComp, true);
            shortPanel = new JPanel(new FormLayout("fill:[120px,default,180px], 5px, default",
                                                   "fill:default:grow, 5px"));
            shortPanel.add(shortLocateCBPanel, cell.xy(1,1));
            shortPanel.add(autoLocatePanel, cell.xy(3,1));
        }
        return shortPanel;
    }

    /**
     * The side button always goes first at column 2 when permitted, even if it is not listed. Each
     * further editor that exists adds one fill:pref column; the layout starts with 2 columns, so
     * three editors land in columns 3, 4 and 5, and a growing column 6 closes the row.
     */
    private JPanel addFirstRowItems(List<FieldID> fieldIDs) {
    	FormLayout layout = new FormLayout("5px, [80px,pref]", "fill:default, 5px");
        JPanel rowPanel = new JPanel(layout);
        Component sideComp;
        sideComp = getFieldIDComponent(CustomOrderDisplayFields.SIDE_FIELD_ID);
        if (sideComp != null) {
        	rowPanel.add(sideComp, cell.xy(2, 1));
        }
        int column = layout.getColumnCount();
        Component comp;
        for (FieldID fieldID : fieldIDs) {
            comp = getFieldIDComponent(fieldID);
            if (comp != null) {
            	
                layout.appendColumn(ColumnSpec.decode("fill:pref"));
                column ++;
            	rowPanel.add(comp, cell.xy(column, 1));
            }
        }
        layout.appendColumn(ColumnSpec.decode("5px:grow"));
        return rowPanel;
    }
    
    /**
     * Returns null for an empty or null list, so fieldsPanel leaves row 3 empty. Otherwise columns
     * are added as in the first row, starting after a single 5px padding column.
     */
    private JPanel addSecondRowItems(List<FieldID> fieldIDs) {
    	if (fieldIDs == null || fieldIDs.isEmpty()) {
    		return null;
    	}
    	FormLayout layout = new FormLayout("5px", "fill:default, 5px");
        JPanel rowPanel = new JPanel(layout);
        int column = layout.getColumnCount();
        Component comp;
        for (FieldID fieldID : fieldIDs) {
            comp = getFieldIDComponent(fieldID);
            if (comp != null) {
                layout.appendColumn(ColumnSpec.decode("fill:pref"));
                column ++;
            	rowPanel.add(comp, cell.xy(column, 1));
            }
        }
        layout.appendColumn(ColumnSpec.decode("5px:grow"));
        return rowPanel;
    }
    
    private Component getFieldIDComponent(FieldID fieldID) {

        return factoryComponent(fieldID);
    }
    
    
    /**
     * Maps a field's message info ID to an editor. Each create method also stores the editor in
     * its field, which is how later code finds it, and several IDs share one editor: 22 and 36 the
     * size, 24, 60 and 145 the account, 61 and 62 the price. An unknown ID gets a debug label.
     * Fields that are not OEFieldID give null.
     */
    private JComponent factoryComponent(FieldID fieldID) {

        JComponent comp = null;

        if (fieldID instanceof OEFieldID) {
            JComponent editComponent = null;
            OEFieldID oeFieldID = (OEFieldID) fieldID;
            int oeMessageInfoID = oeFieldID.getMessageInfoID();

            switch (oeMessageInfoID) {

                case 22:
                case 36:
                    editComponent = createSizeSpinner();
                    break;

                case 24:
                case 60:
                case 145:
                    editComponent = createAccountComboBox();
                    break;

                case 26:
                    editComponent = createSideButton();
                    break;

                case 30:
                    editComponent = createOrderFillInstructionComboBox();
                    break;

                case 42:
                    editComponent = createDestinationComboBox();
                    break;

                case 61:
                case 62:
                    editComponent = createPriceSpinner();
                    break;

                case 87:
                    editComponent = createAccounTypeComboBox();
                    break;

                case 105:
                    editComponent = createDisplaySpinner();
                    break;

                case 106:
                    editComponent = createBrokerStrategyComboBox();
                    break;

                case 155:
                    editComponent = createPegDifferencePriceSpinner();
                    break;

                case 157:
                    editComponent = createDescretionOffsetPriceSpinner();
                    break;

                case 158:
                    editComponent = createDescretionPriceSpinner();
                    break;

                case 159:
                    editComponent = createDescretionQuantitySpinner();
                    break;

                case 172:
                    editComponent = createMinFillSpinner();
                    break;

                case 173:
                    editComponent = createInstructionComboBox();
                    break;

                case 883:
                    editComponent = createMemoPanel();
                    break;

                case 1302:
                    editComponent = createSettlementTypeComboBox();
                    break;

                case 1318:
                    editComponent = createCustomText1Field();
                    break;

                case 1319:
                    editComponent = createCustomText2Field();
                    break;

                case 1327:
                    // Returns null when sub-accounts are off, so the label panel below is built
                    // with a label and no editor.
                    editComponent = createSubAccountField();
                    break;

                case 1563:
                    editComponent = createCustomText3Field();
                    break;

                case 65125:
                    editComponent = new QuantityCalculatorButton(this, this);
                    break;
                // These three cases turn on a quote button inside lastBidAskPanel and place that
                // same button in the row.
                case 65176:
                    lastBidAskPanel.setShowLastButton(true);
                    editComponent = lastBidAskPanel.getLastButton();
                    break;
                case 65177:
                    lastBidAskPanel.setShowBidButton(true);
                    editComponent = lastBidAskPanel.getBidButton();
                    break;
                case 65178:
                    lastBidAskPanel.setShowAskButton(true);
                    editComponent = lastBidAskPanel.getAskButton();
                    break;
                case 65434:
                    editComponent = createStopPriceSpinner();
                    break;
                default:
                    editComponent = new JLabel("debug: " + oeFieldID.getMessageInfoID());
                    break;
            }
                    
            // A non-empty display name from CustomOrderDisplayFieldID replaces the field's title
            // as the label.
            String label = fieldID.getTitle();
            if (fieldID instanceof CustomOrderDisplayFieldID) {
                String display = ((CustomOrderDisplayFieldID) fieldID).getDisplayName();
                if (display != null && display.length() > 0) {
                    label = display;
                }
            }

            comp = getLabelCompPanel(fieldID, label, editComponent, true);
        }

        // Permission is applied to the whole label panel. A field that is not permissible returns
        // null so the row skips it, but the create method above has already stored the editor in
        // its field.
        if (comp != null && fieldID instanceof PermissibleFieldID) {
            PermissibleFieldID pFieldID = (PermissibleFieldID) fieldID;
            ViewUtil.setEnabledComponent(comp, pFieldID.isMutable(), false);
            if (!pFieldID.isPermissible()) {
                comp = null;
            }
        }
        return comp;
    }
    
    /**
     * The first editor that reaches this method sets focusField. In the vertical form the label
     * sits above the editor with a leading space, and a null label becomes a single space so the
     * label row keeps its height.
     */
    private JPanel getLabelCompPanel(FieldID fieldID, String labelText, JComponent comp, boolean vertical) {

        JLabel label = new JLabel();

        if (focusField == null && comp != null) {
            focusField = initCustomActionPossibleFocusField(fieldID, comp);
        }

        JPanel panel;

        if (vertical) {
            panel = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow"));

            if (labelText == null) {
                labelText = SPACE;
            }
            label.setText(SPACE + labelText);
            excludeFont.add(label);
            
            panel.add(label, cell.xy(1,1, "L, C"));

            if (comp != null) {
                panel.add(comp, cell.xy(1,3));
            }
        } else {
            panel = new JPanel(new FormLayout("default, fill:default:grow", "fill:default:grow"));

            if (labelText != null) {
                label.setText(labelText + "  ");

                excludeFont.add(label);

                panel.add(label, cell.xy(1,1));
            }

            if (comp != null) {
                panel.add(comp, cell.xy(3,1));
            }
        }
        return panel;
    }
    
    /**
     * Get the default price.
     * @param entryValue the destination strategy name for MM orders.
     * @return the value of the default price.
     */
    protected double computeDefaultPrice(String entryValue) {

        double price = 0;
        SymbolData symbolData = getSymbolData();
        if (symbolData != null) {
            // Returns 0 without a symbol; otherwise the price comes from OrderAction for the given
            // strategy name.
            price = OrderAction.getBrokerStrategyPrice(symbolData, entryValue);
        }
        return price;
    }
    
    /**
     * The listener keeps orderFillInstruction in step with the combo; updateActionFromPanel writes
     * it as attribute 30.
     */
    private JComponent createOrderFillInstructionComboBox() {
    	orderFillInstructionComboBox = initComboBox(ORDER_FILL_STRINGS);
        orderFillInstructionComboBox.setPrototypeDisplayValue("XXXXXXXX");
        orderFillInstructionComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                orderFillInstruction = OEFieldRestrictions.getRestrictions(orderFillInstructionComboBox.getSelectedItem().toString());
            }
        });
        return orderFillInstructionComboBox;
    }

    /**
     * The price editors are built during init, before updatePanelFromAction runs, so defaultPrice
     * is still 0 here; their real values come later through setValue in updatePanelFromAction.
     */
    private JComponent createStopPriceSpinner() {
        stopPriceSpinner = new OrderPriceIncrementEditor(true, 6);
        stopPriceSpinner.setPrice(defaultPrice, getSymbolData());
        stopPriceSpinner.setPriceIncrement(priceIncrement);
        stopPriceSpinner.setIncrementMultiplier(priceMultiplier);
        stopPriceSpinner.setColumns(6);
        return stopPriceSpinner;
    }

    private JComponent createDescretionPriceSpinner() {
        discPriceSpinner = new OrderPriceIncrementEditor(true, 6);
        discPriceSpinner.setPrice(defaultPrice, getSymbolData());
        discPriceSpinner.setPriceIncrement(priceIncrement);
        discPriceSpinner.setIncrementMultiplier(priceMultiplier);
        discPriceSpinner.setColumns(6);
        return discPriceSpinner;
    }

    private JComponent createDescretionOffsetPriceSpinner() {
        discOffsetPriceSpinner = new OrderPriceIncrementEditor(true,6);
        discOffsetPriceSpinner.setPrice(defaultPrice, getSymbolData());
        discOffsetPriceSpinner.setPriceIncrement(priceIncrement);
        discOffsetPriceSpinner.setIncrementMultiplier(priceMultiplier);
        discOffsetPriceSpinner.setColumns(6);
        return discOffsetPriceSpinner;
    }

    /**
     * The size editors step by lot size using the symbol's increment and share the 5000 default.
     */
    private JComponent createDescretionQuantitySpinner() {
        discQuantSpinner = new SizeIncrementEditor(5);
        discQuantSpinner.setLotSizeSpinning(true);
        discQuantSpinner.setIncrement(getSymbolData());
        discQuantSpinner.setDefaultSize(defaultSize);
        return discQuantSpinner;
    }

    private JComponent createMinFillSpinner() {
        minFillSpinner = new SizeIncrementEditor(5);
        minFillSpinner.setLotSizeSpinning(true);
        minFillSpinner.setIncrement(getSymbolData());
        minFillSpinner.setDefaultSize(defaultSize);
        return minFillSpinner;
    }

    private JComponent createPegDifferencePriceSpinner() {
        pegDiffPriceSpinner = new OrderPriceIncrementEditor(true, 6);
        pegDiffPriceSpinner.setPrice(defaultPrice, getSymbolData());
        pegDiffPriceSpinner.setPriceIncrement(priceIncrement);
        pegDiffPriceSpinner.setIncrementMultiplier(priceMultiplier);
        pegDiffPriceSpinner.setColumns(6);
        return pegDiffPriceSpinner;
    }
    
    private JComponent createDisplaySpinner() {
        displaySpinner = new SizeIncrementEditor(5);
        displaySpinner.setLotSizeSpinning(true);
        displaySpinner.setIncrement(getSymbolData());
        displaySpinner.setDefaultSize(defaultSize);
        return displaySpinner;
    }


    
    private JComponent createAccounTypeComboBox() {
    	accountTypeComboBox = initComboBox(ACCOUNT_TYPE_STRINGS);
    	accountTypeComboBox.setPrototypeDisplayValue("XXXXXXXX");
    	accountTypeComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	accountType = OEFieldAccountType.getAccountType(accountTypeComboBox.getSelectedItem().toString());
            }
        });
    	return accountTypeComboBox;
    }
    
    /**
     * The button starts with the buy label. Each click moves the label one step through
     * toggleSideButtonText, then updates the summary and tells the side listeners. The narrower
     * margin is applied only under the system look and feel.
     */
    private JComponent createSideButton() {
        if (LookAndFeelUtil.isLookAndFeelSystem()) {
            orderTypeButton.setMargin(new Insets(1, 4, 2, 4));    
        }
        
        orderTypeButton.setText(OrderEntryStrings.BUY_STRING);
        orderTypeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSideButtonText();
                updateSummaryPanel();
                notifySideChanged();
            }
        });
        orderTypeButton.setHorizontalAlignment(SwingConstants.CENTER);
        orderTypeButton.setVerticalAlignment(SwingConstants.CENTER);
        orderTypeButton.setFont(defaultFont);
        return orderTypeButton;
    }

    private JComponent createSizeSpinner() {
        sizeSpinner.setLotSizeSpinning(true);
        sizeSpinner.setIncrement(getSymbolData());
        sizeSpinner.setDefaultSize(defaultSize);

        // Losing focus and pressing Enter both commit a non-empty value and then clamp the display
        // and min-fill editors in notifySizeChange.
        sizeSpinner.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) { }
            @Override
            public void focusLost(FocusEvent e) {
                sizeSpinner.commitEditNotEmpty();
                notifySizeChange();
            }
        });        

        sizeSpinner.addIncrementActionListener(new IncrementActionListener() {
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                // The edit text goes to the summary and plugins before parsing, so a value that
                // cannot be parsed is still shown. Parsing uses the default-locale NumberFormat,
                // and a failure is only logged.
                sizeSpinner.warnOnInvalidSizeText(oldSize);
                String valueStr = sizeSpinner.getCurrentEditValue();
                setSizeChanged(valueStr);
                int intValue = 0;

                try {
                    Number tempNum = NumberFormat.getNumberInstance().parse(valueStr);
                    double doubleValue = tempNum.doubleValue();
                    // Values below 1 are only stored. For larger values, a jump from the previous
                    // size by 100, 1000 or 1000000 times moves focus on; for example a previous 5
                    // becoming 5000 matches 5 times 1000. Then size override event 3001 goes out
                    // and the auto-locate state is refreshed.
                    if (doubleValue < 1.0d) {
                        oldSize = doubleValue;
                    } else {
                        intValue = (int) doubleValue;
                        if (intValue == (oldSize * 100) ||
                            intValue == (oldSize * 1000) ||
                            intValue == (oldSize * 1000000)) {

                            KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                            fm.focusNextComponent();
                        }

                        oldSize = doubleValue;
                        triggerEvent(3001, intValue);
                        updateAutoLocateState();
                    }
                } catch (ParseException pe) {
                    StringOut.println("COP Cannot parse: " + valueStr);
                }
            }
        });

        sizeSpinner.getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    sizeSpinner.commitEditNotEmpty(); 
                    notifySizeChange();
                    break;
                default:
                    // no op
                }
            }
        });

        return sizeSpinner;
    }

    /**
     * The instruction combo starts with an empty model; populateDefaultInstructions fills it for
     * each destination. A selection pushes the instruction text into the summary.
     */
    private JComponent createInstructionComboBox() {
        instructionCB = initInstructionComboBox(null);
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
     * A strategy change updates the ex-dest text in the summary, rebuilds the algo parameter
     * panel, sends the destination event (which carries the strategy), and repacks the dialog, so
     * dialog must be non-null by then.
     */
    private JComponent createBrokerStrategyComboBox() {
        brokerStrategyCB = new AlgoStrategyComboBox();
        brokerStrategyCB.setPrototypeDisplayValue("XXXXXXXXXX");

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

    private JComponent createPriceSpinner() {
        priceSpinner.setSymbolData(getSymbolData());
        priceSpinner.setPrice(defaultPrice, getSymbolData());
        priceSpinner.setPriceIncrement(priceIncrement);
        priceSpinner.setIncrementMultiplier(priceMultiplier);

        // Every edit of the price text is pushed to the summary and to plugins as event 5.
        priceSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String priceText = priceSpinner.getCurrentEditValue();
                setPriceChanged(priceText);
            }
        });

        priceSpinner.addIncrementActionListener(new IncrementActionListener() {
            // Text seen on the previous increment, kept per listener; it detects the move away
            // from "MKT".
            protected String lastText = null;
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                if (priceSpinner.warnOnInvalidPriceText(true)) { 
                    String priceText = priceSpinner.getCurrentEditValue();
                    // On leaving "MKT", a value above 0.01 is rounded to two places and written
                    // back only if it differs in value, not just in text. For example "12.30"
                    // rounds to 12.3: the text "12.3" differs, but the values are equal, so the
                    // spinner is left alone.
                    if ("MKT".equals(lastText) && (!"MKT".equals(priceText))) {
                        try {
                            String curText = priceText;
                            Number num = NumberFormat.getInstance().parse(priceText);
                            if (num.doubleValue() > 0.01) {                            
                                double roundedNum = Util.round(num.doubleValue(), 2);
                                priceText = Double.toString(roundedNum);
                                if (!priceText.equals(curText)) {
                                    Number curNum = NumberFormat.getInstance().parse(curText);
                                    Number priceNum = NumberFormat.getInstance().parse(priceText);
                                    if (curNum.doubleValue() != priceNum.doubleValue()) {
                                        priceSpinner.setValue(priceText);
                                    }
                                }
                            }
                        } catch (ParseException pe) { }
                    }
                    lastText = priceText;
                    setPriceChanged(priceText);  
                    // Choosing market moves focus to the next field, since there is no price to
                    // type.
                    if ("MKT".equals(priceText)) {
                        KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();
                        fm.focusNextComponent();
                    }
                }
            }
        });

        priceSpinner.setColumns(6);
        return priceSpinner;
    }

    /**
     * The account list leaves out read-only accounts and starts on an inserted blank entry, so no
     * account is selected until one is loaded or chosen.
     */
    private JComponent createAccountComboBox() {
        accountCB = new AccountComboBox(false);
        accountCB.setEditable(true);
        accountCB.setData(
                OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountCB.insertBlankAccount();
        accountCB.selectBlankAccount();
        accountCB.setRenderer(new AllAccountRenderer());

        accountCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String accountString = EMPTY;
                String destination = getBrokerDestinationString();
                
                OEMessageAccount oeMessageAccount = accountCB.getSelectedAccount();
                
                // With clearing brokers on, the brokers are refreshed for the new account and the
                // selected destination. A target override broker wins over the destination's
                // default broker, and neither is applied when no destination resolves.
                if (FeatureData.useClearingBroker()) {
                    OEFieldDestination dest = null;
                    if (brokerDestinationCB != null) {
                        dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
                        if (dest != null) {
                            destination = dest.getDisplayString();
                        }
                    }
                    int exchangeCode = 0;
                    if (symbolData != null) {
                        exchangeCode = symbolData.getExchangeInt();
                    }  
                    clearingBrokerPanel.updateClearingBrokers(oeMessageAccount, 
                            ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination),
                            exchangeCode);
                    if (dest != null) {
                        String tgtClrBkr = getClearingBrokerTargetOverride();
                        if (tgtClrBkr != null) {
                            clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                        } else {
                            clearingBrokerPanel.setDefaultClearBroker(dest.getDestination());
                        }
                    }
                }
                // A real account resets the short-locate combo to that account's default for the
                // destination, tells auto-locate, and puts the account name in the summary.
                if (oeMessageAccount != null) {

                    String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount,
                                                              destination, symbolData);
                    autoLocateImpl.shortLocateChanged(shortLocate);
                    updateAutoLocateState();
                    accountString = oeMessageAccount.getDisplayName();
                    setAccountString(accountString);
                }

                updateSummaryPanel();
                resizeParent();
                // Plugins receive event 2 only for a real account, not for the blank entry.
                if (oeMessageAccount != null) {
                    notifyPlugins(new AutoPluginActionEvent(this,
                            2, oeMessageAccount));
                }
                updateAutoLocateState();
            }
        });
        return accountCB;
    }

    private JComponent createDestinationComboBox() {
        // The placeholder item is only there until updatePanelFromAction replaces the list with
        // setNewData.
        Vector<String> dummyVector = new Vector<>();
        dummyVector.add("duh");

        brokerDestinationCB = new AutoCompleteComboBox(dummyVector);
        brokerDestinationCB.setEditable(false);
        initBrokerDestColorRenderer();

        if (!CompanyBrand.isSAC()) {
            brokerDestinationCB.setPrototypeDisplayValue("XXXXXXXXXXXXXX");
        }
        brokerDestinationCB.setMaximumRowCount(15);
        initComboBoxMargins(brokerDestinationCB);

        // After updatePanelFromAction selects the action's destination it disables this combo, so
        // this listener runs mostly on programmatic selections such as that one or the settlement
        // filter.
        brokerDestinationCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The custom-destination flag is reset on every change; initCustomDest sets it
                // again, and a custom entry is then treated as its parent destination's display
                // name.
                isCustomDest = false;
                AutoCompleteComboBox cb = (AutoCompleteComboBox) e.getSource();
                String brokerDestination = (String) cb.getSelectedItem();
                OEMessageAccount oeMessageAccount = accountCB != null ? accountCB.getSelectedAccount() : null;
                initCustomDest(brokerDestination);
                if (isCustomDest) {
                    brokerDestination = customDestParent.getDisplayString();
                }
                if (brokerDestination != null) {
                    // The order matters here: strategies, instructions and special handling depend
                    // on the new destination. The send button is enabled only when the selected
                    // destination is active on the server.
                    setBrokerDestinationString(brokerDestination);
                    initExDest(brokerDestination);
                    populateDefaultInstructions(brokerDestination, getSymbolString());
                    initSpecialHandleInstructionPanel(brokerDestination);
                    int exchangeCode = 0;
                    if (symbolData != null) {
                        exchangeCode = symbolData.getExchangeInt();
                    }
                    if (FeatureData.useClearingBroker()) {
                        clearingBrokerPanel.updateClearingBrokers(oeMessageAccount, 
                                ClearingBrokerPanel.defaultBrokerRequiredByDestination(brokerDestination), exchangeCode);
                        String tgtClrBkr = getClearingBrokerTargetOverride();
                        if (tgtClrBkr != null) {
                            clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                        } else {
                            clearingBrokerPanel.setDefaultClearBroker(brokerDestination);
                        }
                    }

                    OEFieldDestination brokerDestinationField = 
                            getSelectedDestination(brokerDestinationCB, exchangeCode);
                    setCanSend(OEServerConnectionImpl.isActiveDestination(brokerDestinationField));
                }

                // With an account chosen, the short-locate default is recomputed for the raw
                // destination name.
                if (oeMessageAccount != null) {
                    OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
                    String destStr = (dest != null) ? dest.getDestination() : null;
                    String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount, destStr, symbolData);
                    autoLocateImpl.shortLocateChanged(shortLocate);
                    updateAutoLocateState();
                }
                // The algo panel, destination listeners and sub-account list depend on the final
                // destination, so they run last, followed by a vertical repack.
                updateSummaryPanel();
                adjustDestinationPanel();
                notifyDestinationChangedListeners();
                populateSubAccountCombo();
                dialog.packVertically();
            }
        });
        return brokerDestinationCB;
    }

    /**
     * A preset combo and a free text field limited to 127 characters sit side by side;
     * getMemoField joins them and setMemoField splits them.
     */
    private JPanel createMemoPanel() {

        memoCB = new NJComboBox<String>(getConfiguredNotes(true));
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
     * Returns null when sub-accounts are off; the combo then stays null, and every sub-account
     * method skips its work.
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
     * The custom text limits are 31, 31 and 127 characters, enforced by LimitLenDocument, which
     * trims any overflow and beeps.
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

    private JComponent createCustomText3Field() {
        customText3 = new JTextField(); 

        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        return customText3;
    }

    private JComponent createSettlementTypeComboBox() {
        settleTypeCB = new EnumComboBox<SettlementType>(SettlementType.class, true);
        settleTypeCB.setFont(defaultFont);
        settleTypeCB.setPrototypeDisplayValue("XXXXXX");

        // A settlement type change filters the destination combo again.
        settleTypeCB.addActionListener(e -> applySettlementTypeFilter());
        
        return settleTypeCB;
    }

    /**
     * Filters from the full list allBrokerDestinations, keeping the current destination as the
     * selection hint; it does nothing until both combos exist.
     */
    private void applySettlementTypeFilter() {
        if (settleTypeCB != null && brokerDestinationCB != null) {
            updateDestinationsBySettlementType(settleTypeCB, brokerDestinationCB, allBrokerDestinations, getSelectedDestination());
        }
    }

    /**
     * Splits the row string on "|" and drops any token that does not give a field; for example
     * "22,a,b|bad|42,c,d" gives two fields.
     */
    private List<FieldID> getFieldIDs(String string, String destination) {
        ArrayList<FieldID> fieldIDs = new ArrayList<>();
    	StringTokenizer tokenizer = new StringTokenizer(string, "|");
    	while (tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken();
    		FieldID fieldID = getFieldID(token, destination);
    		if (fieldID != null) {
    			fieldIDs.add(fieldID);
    		}
    	}
		return fieldIDs;
	}

	/**
	 * A token must have exactly three comma-separated parts, and only the first is used as the
	 * field ID, so "42,x,y" gives field 42 while "42" alone gives null.
	 */
	private FieldID getFieldID(String code, String destination) {
		FieldID fieldID = null;
		String[] fieldParams = code.split(",");
		if (fieldParams.length == 3) {
			int id = Util.parseInt(fieldParams[0]);
			fieldID = CustomOrderDisplayFields.getField(id);
			if (fieldID instanceof PermissibleFieldID) {
				setFieldIDPermissible((PermissibleFieldID) fieldID);
			}
		}
		return fieldID;
	}
	
	/**
	 * It changes the FieldID object returned by CustomOrderDisplayFields. A zero flag or a missing
	 * order library leaves the field's permission and mutability as they were.
	 */
	private void setFieldIDPermissible(PermissibleFieldID fieldID) {
	     
        int flag = fieldID.getOrderLibraryFlag();
        
        if (flag != 0 && orderLibraryAttributes != null) {

            fieldID.setMutable(orderLibraryAttributes.isMutableAttribute(flag));
            fieldID.setPermissible(orderLibraryAttributes.isPermissibleAttribute(flag));
        }
    }

	@Override
    public void actionPerformed(ActionEvent e) {
        // no op
    }


    /*
     * Implementation of OKButtonNotifier interface
     */
    @Override
    public void notifyCanceled() {
        // A cancel is passed on to auto-locate, which may have a request in progress.
        if (autoLocateImpl != null) {
        	autoLocateImpl.notifyCanceled();
        }
    }

    @Override
    public void notifyOKButton() {
        // The OK button notification only recomputes the send button state.
        updateSendButtonState();
    }
    
    /**
     * This single-order panel has no apply controls, so the apply and broadcaster getters return
     * null.
     */
    @Override
    public AccountComboBox getAccountApplyComboBox() {
        return null;
    }
    
    @Override
    public AccountComboBox getAccountComboBox() {
        return this.accountCB;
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
        return this.priceSpinner;
    }

    @Override
    public JComponent getOrderSizeApplyComponent() {
        return null;
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return this.sizeSpinner;
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster() {
        return null;
    }

    @Override
    public void resizePanel() {
        dialog.pack();
    }

    /**
     * A safe way to resize the parent panel.
     */
    public void resizeParent() {
        // Repacks the dialog, while resizePanel does a full pack.
        dialog.repack();
    }

    public static void main(String[] args) {
        // no op
    }

    /*
     * Default behavior is to set the focus on the Size Spinner.  Since a price
     * may have been passed in from ClickTrading, make sure the price spinner
     * gets the focus.
     */
    @Override
    public void setDefaultFocusComponent() {
        // Focus goes first to the click-trading field, then to focusField if it can take focus
        // (the text field inside a NumberSpinner), and otherwise to the size spinner.
        if (clickTradingFocusField != null) {
            if (clickTradingFocusField.equalsIgnoreCase("price")) {
                priceSpinner.getTextField().requestFocusInWindow();
            } else {
                sizeSpinner.getTextField().requestFocusInWindow();
            }
        } else if (focusField != null && focusField.isFocusable() && focusField.isEnabled()) {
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
     * Wraps the value in an OverrideValueEvent named "valueChanged" for the multi-order listeners.
     */
    protected void triggerEvent(int eventId, int value) {
        OverrideValueEvent actionEvent = new OverrideValueEvent(
                this, eventId, "valueChanged", value);
        sendOverrideEvent(actionEvent);
    }


    protected void sendOverrideEvent(OverrideValueEvent actionEvent) {
        // The flag is raised for the whole broadcast so that setSize calls made by listeners do
        // not write back into the spinner.
        setNotifyingSizeChange(true);
        for (MultiOrderEditListener listener : actionListeners) {
            listener.overrideValueActionPerformed(actionEvent);
        }
        setNotifyingSizeChange(false);
    }

    public void addChangeListener(MultiOrderEditListener listener) {
        actionListeners.add(listener);
    }

    public void removeChangeListener(MultiOrderEditListener listener) {
        actionListeners.remove(listener);
    }

    public void commitEdits() {

        // The price is committed first; a size parse failure is printed and the last valid size
        // remains.
        priceSpinner.commitPrice();
        try {
            sizeSpinner.commitEdit();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The renderer reads the shared destination colors, whose list updatePanelFromAction fills
     * after loading the destinations.
     */
    private void initBrokerDestColorRenderer() {
        DestinationComboBox.DestColorRenderer brokerDestRenderer = new DestinationComboBox.DestColorRenderer();
        brokerDestRenderer.setDestinationColors(brokerDestinationColors);
        brokerDestRenderer.setComboBox(brokerDestinationCB);
        brokerDestinationCB.setRenderer(brokerDestRenderer);
    }
    
    /**
     * Loads the panel fields from the action's attributes.
     * @param action the order action to read from
     * @param symbolData the symbol of the order
     */
    private void updatePanelFromAction(SingleOrderAction action,
                                                   SymbolData symbolData) {

        // Loads every widget from the action's attributes in one pass: the summary, side, size and
        // prices, the destination list and default, strategies, account, the extra quantities and
        // prices, auto-borrow, sub-account and memo, and notes. It does nothing when the action or
        // its attributes are missing.
        if (action != null) {

            OrderAttributes attributes =
                (OrderAttributes) action.getAttributes();

            if (attributes != null) {

                // Summary strings are cleared first so values from an earlier load do not remain
                // when an attribute is missing.
                setExDestString("");
                setInstructionString("");
                setSizeString("");
                setSymbolString("");

                // setSymbolString also runs setIncrements again for the new symbol.
                if (symbolData != null) {
                    setSymbolData(symbolData);
                    setSymbolString(symbolData.getDisplaySymbolString());
                    setMarketPrice(symbolData, attributes);
                }

                summaryPanel.setTradingCurrency(
                        Currencies.getCurrencyByName(getCurrency(getSymbolData())));

                IntegerAttribute accountType = (IntegerAttribute) attributes.get(87);
                if (accountType != null) {
                    setAccountType(accountType.getInteger());
                }

                IntegerAttribute orderFillAttribute = (IntegerAttribute) attributes.get(30);
                if (orderFillAttribute != null) {
                    setOrderFillInstruction(orderFillAttribute.getInteger());
                }

                // Every side other than 1 takes its button label from OEFieldTradeType (the check
                // for 6 repeats that), so side 1 keeps the initial buy label. Sides 3 and 6 also
                // show the short-locate panel.
                IntegerAttribute sideType = (IntegerAttribute) attributes.get(26);

                if (sideType != null && orderTypeButton != null) {


                    if (sideType.getInteger() != 1 && sideType.getInteger() != 6) {

                        OEFieldTradeType tradeType =
                            new OEFieldTradeType(sideType.getInteger());

                        orderTypeButton.setText(
                            tradeType.getDisplayString());
                    }
                    if (sideType.getInteger()
                        == 6) {

                        OEFieldTradeType tradeType =
                                new OEFieldTradeType(sideType.getInteger());
                            orderTypeButton.setText(
                                tradeType.getDisplayString());
                    }
                    if (sideType.getInteger() == 3 ||
                           sideType.getInteger() == 6) {
                        setShortLocationPanelVisible(true);
                    }
                    setSide(sideType.getInteger());
                    notifySideChanged();
                }

                IntegerAttribute size = (IntegerAttribute) attributes.get(22);
                
                // The loaded size is set with setValueProtected.
                if (size != null && sizeSpinner != null) {
                    sizeSpinner.setValueProtected(size.getInteger());
                }

                IntegerAttribute oType = (IntegerAttribute) attributes.get(27);
                if (oType != null) {
                    setOrderType(oType.getInteger());
                }

                // The base price comes from price type 65328. Offset 61 is used as-is when
                // operator 65281 is 4 or 5; otherwise, when a price type exists, it is a tick
                // count, so an offset of 2 with a 0.01 tick gives 0.02. With no price type the
                // offset is used raw.
                IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);
                double price = 0.0d;

                if (priceType != null) {
                    price = getPrice(priceType.getInteger());
                }
                
                double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);
                DoubleAttribute priceOffsetAtt = (DoubleAttribute)
                    attributes.get(61);

                IntegerAttribute priceOperator = (IntegerAttribute)
                    attributes.get(65281);
                double pOffset = 0;
                if(priceOperator != null && (priceOperator.getInteger() == 4 ||
                		priceOperator.getInteger() == 5)) {
                	pOffset = priceOffsetAtt != null ? priceOffsetAtt.getDouble() : 0;
                } else if (priceOffsetAtt != null) {
                    if (priceType != null) {
                        int tickMultiplyer = (int) priceOffsetAtt.getDouble();
    
                        pOffset = tickMultiplyer
                            * getTickIncrement(symbolData, price);
                    } else {
                        pOffset = priceOffsetAtt.getDouble();
                    }
                }
                // The operator (0 when absent) combines the price and offset, and the result is
                // snapped to the UI tick increment.
                price = getPriceValueFromMathAttribute(priceOperator, price, pOffset, symbolData);

				price = OrderAction.getTickIncrementPrice(price, tickIncrement);
                if (priceSpinner != null) {
                    priceSpinner.setSymbolData(getSymbolData());
                    // Decimal places come from the symbol's display price base, or 2 without a
                    // symbol. For a non-futures symbol with a key, the preference (default "2")
                    // replaces them only when it is below 4: a symbol with 4 digits and a
                    // preference of 2 shows 2, and a preference of 5 keeps 4. A non-numeric
                    // preference throws NumberFormatException out of this method.
                    int decimalplace = getSymbolData() != null ? NumberFormatUtil
                        .getMaxNumFractionDigits(getSymbolData()
                            .getDisplayPriceBase()) : 2;
                    OrderEntryDefaults defaults = getOEDefaults();
                    String oeDefaultSetKey = symbolData.getSubscribedSymbolString();
            
                    if (oeDefaultSetKey != null && !SymbolDataUtil.isFuturesRelated(symbolData)) {
                    	String decimalPlaceString = defaults.getProperty(oeDefaultSetKey,
                        "oe.default.decimal.places", "2");
                   	 	int prefDecimalplace = Integer.parseInt(decimalPlaceString);
                    	if (prefDecimalplace < 4) {
                    		decimalplace = prefDecimalplace;
                    	}
                    }
                    // The formatter shows at least two and at most decimalplace fraction digits,
                    // so 12.5 with four allowed becomes "12.50".
                    StrictRoundDecimalFormat decimalFormat = new StrictRoundDecimalFormat();
                    UniversalNumberFormat format = new UniversalNumberFormat(decimalFormat);
                    format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                    decimalFormat.setMaximumFractionDigits(decimalplace);
                    decimalFormat.setMinimumFractionDigits(2);
                    String priceStringFormatted = format.format(Double.valueOf(price));
                    // A market order shows market. Otherwise, when
                    // "oe.view.load.price.market.close" is false and the market is closed, the
                    // price text is loaded as "0".
                    if (orderType == 0) {
                        priceSpinner.setToMarketPrice();
                    } else {
                        boolean doLoadPrice
                            = defaults.getBooleanProperty(null,
                                                          "oe.view.load.price.market.close",
                                                          true);
                        if (!doLoadPrice && symbolData != null) {
                            if (!symbolData.isMarketOpen()) {
                                priceStringFormatted = "0";
                            }

                        }
                        priceSpinner.setText(priceStringFormatted);
                    }
                    priceSpinner.setSymbolData(getSymbolData());
                    // defaultPrice keeps the rounded loaded price, and the summary gets the text
                    // the spinner actually shows.
                    price = Util.round(price, decimalplace);
                    defaultPrice = price;
                    setPriceChanged(priceSpinner.getText());
                }
                
                // The auto-move flags (65366 floor, 65365 upstairs, 65351 other) matter only when
                // an include list is present.
                boolean autoMoveFloor = false;
                boolean autoMoveUpstairs = false;
                boolean autoMoveOther = false;
                BooleanAttribute autoMoveFloorAttribute = (BooleanAttribute) attributes.get(65366);
                BooleanAttribute autoMoveUpstairsAttribute = (BooleanAttribute) attributes.get(65365);
                BooleanAttribute autoMoveOtherAttribute = (BooleanAttribute) attributes.get(65351);
                
                if(autoMoveFloorAttribute != null)
                	autoMoveFloor = autoMoveFloorAttribute.getBoolean();
                
                if(autoMoveUpstairsAttribute != null)
                	autoMoveUpstairs = autoMoveUpstairsAttribute.getBoolean();
                	
                if(autoMoveOtherAttribute != null)
                	autoMoveOther = autoMoveOtherAttribute.getBoolean();

                // Candidates are the server's active destinations for the symbol plus the custom
                // destinations. Names in exclude list 241 are removed from both the names and the
                // combo list.
                Vector<String> destinationNames = OEServerConnection
                    .getActiveDestinationsNames(getSymbolData());
                
                Vector<Object> comboList = new Vector<>(destinationNames.size() + 1);
                comboList.addAll(destinationNames);

                comboList = CustomDestinationUtils.addCustomDests(comboList);

                StringAttribute excludedDestinations = (StringAttribute)
                    attributes.get(241);

                if (excludedDestinations != null) {
                    Collection<String> collection = excludedDestinations
                        .getValueSetAsStrings();
                    if (collection != null) {
                        destinationNames.removeAll(collection);
                        comboList.removeAll(collection);
                    }
                }
                StringAttribute includedDestinations = (StringAttribute)
                    attributes.get(318);

                // A destination missing from include list 318 is dropped only when the auto-move
                // flag for its type is set: type 1 upstairs, type 2 floor, any other type other.
                // Destinations with no type info stay. For example, with include {A}, a type 2 B
                // is dropped when autoMoveFloor is true, while a type 1 C stays when
                // autoMoveUpstairs is false.
                if (includedDestinations != null) {
                    Vector<String> excludeVector = new Vector<>();
                    Collection<Object> includedCollection = includedDestinations
                        .getValueSet();
                    
                    for (String destStr : destinationNames) {
                        if (!includedCollection.contains(destStr)) {
                            OEFieldDestinationTypeInfo destTypeInfo = 
                            	OEServerConnection.getDestinations().findBrokerTypeInfo(destStr);
                            if(destTypeInfo != null){
                                int destType = destTypeInfo.getType();

                                switch(destType)
                                {
                                case 1:
                                    if(autoMoveUpstairs)
                                        excludeVector.addElement(destStr);
                                    break;
                                case 2:
                                    if(autoMoveFloor)
                                        excludeVector.addElement(destStr);
                                    break;
                                default:
                                    if(autoMoveOther)
                                        excludeVector.addElement(destStr);
                                }
                            }
                        }
                    }
                    comboList.removeAll(excludeVector);
                }

                // Synthetic entries are added only when models or flex algos exist. The fixed flex
                // literal is removed because the FLEX entry stands for it; updateActionFromPanel
                // maps it back.
                if (AGModel.getDataModels().size() > 0) {
                    comboList.add(AGModel.ALGO_GENETICS_DEST_NAME);
                }

                if (!AGModel.getFlexAlgoNames().isEmpty()) {
                    comboList.add(AGModel.FLEX_DEST_NAME);
                }
                comboList.remove("JPMS-FLEX");
                removeSORDestinations(comboList);
                
                // The default destination comes from attribute 888, then 42, and otherwise keeps
                // the current display string, which is NONE_STRING on first load.
                String defaultDestination = getBrokerDestinationString();

                StringAttribute defaultDestinationAttribute = (StringAttribute) attributes.get(888);
                if (defaultDestinationAttribute == null) {
                    defaultDestinationAttribute = (StringAttribute) attributes.get(42);
                }
                if (defaultDestinationAttribute != null) {
                    defaultDestination = defaultDestinationAttribute.getString();
                    setBrokerDestinationString(defaultDestination);
                }

                // The sorted list is copied before any custom entry is added, so the settlement
                // filter starts from the plain server list.
                Collections.sort(comboList, new StringComparator());
                allBrokerDestinations = new Vector<>(comboList);
                
                if (defaultDestination != null && brokerDestinationCB != null) {
                    brokerDestinationCB.removeAllItems();

                    // A custom destination is added under its display name only when its parent is
                    // in the list. The combo is then disabled, so the destination stays as the
                    // action set it, and the raw name is kept for updateActionFromPanel.
                    String defaultDisplayName = OEDestinationNameMap.getDisplayName(defaultDestination);
                    CustomDestination customDestination = CustomDestinationUtils.findCustomDestination(defaultDisplayName);
                    if (customDestination != null) {
                        String dest = customDestination.getParentDest().getDisplayString();
                        if (comboList.contains(dest)) {
                            comboList.add(defaultDisplayName);
                        }
                    }

                    brokerDestinationCB.setNewData(comboList);
                    brokerDestinationCB.setSelectedItem(defaultDisplayName);
                    brokerDestinationCB.setEnabled(false);

                    setRealDestinationName(defaultDestination);

                    brokerDestinationColors.setDestinationList(comboList);
                }

                // Strategy name 106 and display name 1244; an empty display name falls back to the
                // name.
                StringAttribute attr = (StringAttribute) attributes.get(106);
                
                if (attr != null) {
                    defaultStrategyName = attr.getString();
                }
                
                attr = (StringAttribute) attributes.get(1244);
                
                if (attr != null) {
                    defaultStrategyDisplayName = attr.getString();
                }

                if (Util.isEmpty(defaultStrategyDisplayName)) {
                    defaultStrategyDisplayName = defaultStrategyName; // Use name as fall back
                }
                
                // For the default destination the instructions are filled and the action's
                // instruction is matched by InstructionComboBox, which accepts the StringAttribute
                // itself. A missing attribute leaves the current selection.
                if (defaultDestination != null) {
                    populateDefaultInstructions(defaultDestination, getSymbolString());

                    StringAttribute defaultInstruction = (StringAttribute)
                        attributes.get(173);

                    if (instructionCB != null) {
                        instructionCB.setSelectedItem(defaultInstruction);
                    }

                    initSpecialHandleInstructionPanel(defaultDestination);
                    initExDest(defaultDestination);
                    // A strategy that the combo cannot select, or that fails isValidStrategy when
                    // there is no combo, raises the warning and is forgotten so it is not sent.
                    if (defaultStrategyName != null) {

                        if (brokerStrategyCB != null) {
                            brokerStrategyCB.setSelectedIndex(-1);
                            brokerStrategyCB.setSelectedItem(defaultStrategyName);

                            int index = brokerStrategyCB.getSelectedIndex();
                            if (index == -1) {
                                handleInvalidStrategyWarning(defaultStrategyDisplayName);
                                defaultStrategyName = null;
                                defaultStrategyDisplayName = null;
                            }
                        } else if (isValidStrategy(defaultDestination, defaultStrategyName, symbolData)) {
                            setExDestString(defaultStrategyDisplayName);
                        } else {
                            handleInvalidStrategyWarning(defaultStrategyDisplayName);
                            defaultStrategyName = null;
                            defaultStrategyDisplayName = null;
                        }
                    }
                    adjustDestinationPanel();
                }

                // When broker-strategy flag 437 is true the strategy is shown as ex-dest;
                // otherwise it is kept in prefMMString and sent back as 106 if no algo parameters
                // are added.
                if (defaultStrategyName != null) {
                    BooleanAttribute isBrokerStrategy = (BooleanAttribute)
                        attributes.get(437);
                    if (isBrokerStrategy != null && isBrokerStrategy.getBoolean()) {
                        setExDestString(defaultStrategyDisplayName);
                        adjustDestinationPanel();
                    } else {
                        prefMMString = defaultStrategyName;
                    }
                }

                // The account name comes from attribute 24, then 145, using the attribute's
                // toString; the summary changes only when setAccountComboValue returns a name.
                StringAttribute dfltAcctNameAttr = (StringAttribute)
                    attributes.get(24);
                if (dfltAcctNameAttr == null) {
                    dfltAcctNameAttr = (StringAttribute)
                    attributes.get(145);
                }
                
                String defaultAccountName = dfltAcctNameAttr == null ? null : dfltAcctNameAttr.toString();
                String acctStr = setAccountComboValue(accountCB, defaultAccountName);
                if (acctStr != null) {
                    setAccountString(acctStr);
                }
                
                // Display quantity prefers attribute 311 over 105 and is kept even without a
                // spinner, so updateActionFromPanel can still write it as 105.
                displayQuantity = 0;
                
                IntegerAttribute displayQtyAttribute = (IntegerAttribute) attributes.get(311);
                if (displayQtyAttribute == null) {
                	displayQtyAttribute = (IntegerAttribute) attributes.get(105);
                }
                if (displayQtyAttribute != null) {
                	displayQuantity = displayQtyAttribute.getInteger();
                	if (displaySpinner != null) {
                		displaySpinner.setValue(Integer.valueOf(displayQuantity));
                	}
                }
                
                // Min fill, peg offset, discretion offset and discretion quantity are reset to 0
                // each load and then taken from 172, 155, 157 and 159 when present.
                minFill = 0;
                IntegerAttribute minFillAttribute = (IntegerAttribute) attributes.get(172);
                if (minFillAttribute != null) {
                	minFill = minFillAttribute.getInteger();
                	if (minFillSpinner != null) {
                		minFillSpinner.setValue(Integer.valueOf(minFill));
                	}
                }
                
                pegDiffPrice = 0;
                DoubleAttribute pegOffset = (DoubleAttribute) 
                attributes.get(155);
                if (pegOffset != null) {
                	pegDiffPrice = pegOffset.getDouble();
                	if (pegDiffPriceSpinner != null) {
                		pegDiffPriceSpinner.setValue(Double.valueOf(pegDiffPrice));
                	}
                }
                
                discOffsetPrice = 0;
                DoubleAttribute discretionOffset = (DoubleAttribute) 
                attributes.get(157);
                if (discretionOffset != null) {
                	discOffsetPrice = discretionOffset.getDouble();
                	if (discOffsetPriceSpinner != null) {
                		discOffsetPriceSpinner.setValue(Double.valueOf(discOffsetPrice));
                	}
                }
                
                discretionQuantity = 0;
                IntegerAttribute discretionQuant = (IntegerAttribute) 
                attributes.get(159);
                if (discretionQuant != null) {
                	discretionQuantity = discretionQuant.getInteger();
                	if (discQuantSpinner != null) {
                		discQuantSpinner.setValue(Integer.valueOf(discretionQuantity));
                	}
                }
                displayPrice = 0;
                IntegerAttribute displayPriceType = (IntegerAttribute) attributes
                    .get(65331);
                // Display price type 65331 gives a base price when it is non-zero. Offset 312 is a
                // tick count measured at the order price, and operator 65282 combines them. Here
                // the decimal preference applies without the below-4 cap used for the main price.
                if (displayPriceType != null) {
                    int dispPrice = displayPriceType.getInteger();

                    if (dispPrice != 0) {
                        displayPrice = getPrice(dispPrice);

                        double dPriceOffset = 0;
                        DoubleAttribute displayPriceOffset = (DoubleAttribute) attributes
                            .get(312);

                        if (displayPriceOffset != null) {
                            int tickMultiplyer = (int) displayPriceOffset
                                .getDouble();
                            dPriceOffset = tickMultiplyer
                                * getTickIncrement(symbolData, price);
                        }

                        IntegerAttribute displayPriceOperator = (IntegerAttribute) attributes
                            .get(65282);
                        displayPrice = getPriceValueFromMathAttribute(
                            displayPriceOperator, displayPrice, dPriceOffset,
                            symbolData);

                        int decimalplace = symbolData != null ? NumberFormatUtil
                        	.getMaxNumFractionDigits(getSymbolData()
                                .getDisplayPriceBase()) : 2;
                        OrderEntryDefaults defaults = getOEDefaults();
                        String oeDefaultSetKey = symbolData.getSubscribedSymbolString();

                        if (oeDefaultSetKey != null && !SymbolDataUtil.isFuturesRelated(symbolData)) {
                        	String decimalPlaceString = defaults.getProperty(oeDefaultSetKey,
                            "oe.default.decimal.places", "2");
                        	decimalplace = Integer.parseInt(decimalPlaceString);
                        }

                        displayPrice = Util.round(displayPrice, decimalplace);

                    }
                }
                // The discretion price editor shows this value, and updateActionFromPanel sends it
                // back as attribute 158.
                if (discPriceSpinner != null) {
                	discPriceSpinner.setValue(Double.valueOf(displayPrice));
                }
                
                // Get STOP
                double stopPrice = 0;
                // The stop price comes from type 65332. Offset 63 counts ticks at the order price,
                // and operator 65283 is applied only when an offset exists.
                IntegerAttribute stopPriceType = (IntegerAttribute) attributes.get(65332);

                if (stopPriceType != null) {
                    stopPrice = getPrice(stopPriceType.getInteger());
                }

                DoubleAttribute stopPriceOffset = (DoubleAttribute) attributes.get(63);

                if (stopPriceOffset != null) {
                    int tickMulitplyer = (int) stopPriceOffset.getDouble();
                    double sPriceOffset = tickMulitplyer * getTickIncrement(symbolData, price);
                    IntegerAttribute stopPriceOperator = (IntegerAttribute) attributes
                        .get(65283);
                    stopPrice = getPriceValueFromMathAttribute(stopPriceOperator, stopPrice, sPriceOffset, symbolData);
                }

                if (stopPriceSpinner != null) {
                	stopPriceSpinner.setValue(Double.valueOf(stopPrice));
                }
                
                // When the loaded data has approved provider id -1, the provider selected in the
                // auto-locate component is used instead.
                AutoBorrowData autoBorrowData = new AutoBorrowData();
                autoBorrowData.loadFrom(attributes);
                if (autoBorrowData.getApprovedProviderId() == -1) {
                    OEAutoBorrowProvider provider = autoLocateImpl.getComponent().getSelectedAutoBorrowProvider();
                    if (provider != null) {
                        autoBorrowData.setAutoBorrowProvider(provider);
                    }
                }
                autoLocateImpl.setAutoBorrowData(autoBorrowData);

                StringAttribute clickTradingFocusAttr = (StringAttribute)
                    attributes.get(212);
                if (clickTradingFocusAttr != null) {
                    clickTradingFocusField = clickTradingFocusAttr.getString();
                }
                // These run last because the sub-account defaults, the strategy fields and the
                // summary depend on the destination, account and symbol loaded above.
                loadSubAccountAndMemoFields(attributes);
                updateStrategyFieldsFromAction(action, getSymbolData());
                updateSummaryPanel();
                setHeld(action.isHeld());
                
			    // Notes from attribute 713 check the special handling box and are split back into
			    // preset and text.
			    StringAttribute notesAttr = (StringAttribute) attributes.get(713);
		        if (notesAttr != null) {
		            String notes = notesAttr.getString();
		            setNotesField(notes);
		        }
            }
        }
    }
    
    /**
     * Matching entries are collected first and removed afterwards, because removing from the
     * Vector while iterating it would throw ConcurrentModificationException. Only
     * OEFieldDestination items are checked, by a case-insensitive prefix on the raw name.
     */
    private void removeSORDestinations(Vector<Object> destinations) {
    	List<Object> removedDestinations = new ArrayList<>();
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

	private void setRealDestinationName(String realDestinationName) {
		this.realDestinationName = realDestinationName;
	}
	
	private String getRealDestinationName() {
		return this.realDestinationName;
	}

	/**
	 * Starts from 0.01. A TickIncrementAD in symbol attribute 3888 gives a price-dependent tick,
	 * and a non-positive result falls back to 0.01, so a table answer of 0 still gives 0.01.
	 */
	private double getTickIncrement(SymbolData symbolData, double price) {

        double tickIncrement = .01;

        if (symbolData != null) {

            TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData
                .getAttribute(3888);

            if (tickIncrementAD != null) {

                tickIncrement = tickIncrementAD.getDoubleValue(price);
                
                if (tickIncrement <= 0.0) {
                	tickIncrement = .01;
                }
            }
        }

        return tickIncrement;
    }

    /**
     * A missing operator attribute is passed to OrderAction as operator 0.
     */
    private double getPriceValueFromMathAttribute(IntegerAttribute operatorAttribute, 
    		double displayPrice, double offset, SymbolData symbolData) {
        
    	int operator = 0;
        
    	if (operatorAttribute != null) {
            operator = operatorAttribute.getInteger();
        }
        
        return OrderAction.getPriceValueFromMathAttribute(operator, displayPrice, offset, symbolData);
    }
	
    /**
     * The field and the combo change together; the combo is selected by the code's display string.
     */
    private void setOrderFillInstruction(int aon) {
    	this.orderFillInstruction = aon;
        if (orderFillInstructionComboBox != null) {
        	orderFillInstructionComboBox.setSelectedItem(OEFieldRestrictions.getDisplayString(aon));
        }
    }
    
    /**
     * The panel shows only when the destination is known and supports special handling and, if
     * there is an action, flag 6710 in its additional attributes is true. A supporting destination
     * with the flag missing stays hidden.
     */
    private void initSpecialHandleInstructionPanel(String defaultDestination) {
        boolean show = false;
        
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            OEFieldDestination destination = destinations.findDestination(defaultDestination);
            if (destination != null) {
                show = OEDestinations.supportsSpecialHandlingInstructions(defaultDestination);
            }
        }
        
        NeoAction action = getOrderAction();
        if (action != null) {
            boolean showHandling = false;
            PluginAttributes additionalAttributes = action.getAdditionalAttributes();
            if (additionalAttributes != null) {
                BooleanAttribute showSpecialHandlingInstructions =
                    (BooleanAttribute) additionalAttributes.get(String.valueOf(6710));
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
     * Rebuilds the action's attribute map from the widgets. The map is cleared first, so any
     * attribute not written here is dropped. The action is then wrapped in a one-child
     * ScaledOrderAction that becomes this panel's order action, and helper plugins may abort it.
     */
    public void updateActionFromPanel(SingleOrderAction action) {

        if (action != null) {

            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            attributes.clear();

            // Symbol Data
            SymbolData symbolData = getSymbolData();

            if (symbolData != null) {

                // The symbol object goes under 65335 with derived attributes. The security type is
                // 3 by default, 1 for a future and 2 for an option, and contract size and tick
                // value are written only when positive.
                attributes.put(Integer.valueOf(65335), symbolData);

                StringAttribute symbolAttribute = new StringAttribute(19, symbolData.getRentazoSymbol());
                attributes.put(Integer.valueOf(symbolAttribute.getID()), symbolAttribute);

                IntegerAttribute priceBaseAttribute = new IntegerAttribute(350, symbolData.getDisplayPriceBase());
                attributes.put(Integer.valueOf(priceBaseAttribute.getID()), priceBaseAttribute);

                int securityType = 3;
                if (symbolData.isFuture()) {
                    securityType = 1;
                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        attributes.put(Integer.valueOf(1298), new IntegerAttribute(1298, contractSize));
                    }
                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0) {
                        attributes.put(Integer.valueOf(1342), new DoubleAttribute(1342, tickValue));
                    }

                } else if (symbolData.isOption()) {
                    securityType = 2;
                    
                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        attributes.put(Integer.valueOf(1298), new IntegerAttribute(1298, contractSize));
                    }
                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0) {
                        attributes.put(Integer.valueOf(1342), new DoubleAttribute(1342, tickValue));
                    }
                }
                // Which reference price is chosen depends on whether the current side is a buy.
                Double pCloseOrOther = OEUtil.getPCloseOrOther(symbolData, OEUtil.isTradeTypeBuy(getSide()));
                if (pCloseOrOther != null) {
                    attributes.put(Integer.valueOf(1343), new DoubleAttribute(1343, pCloseOrOther.doubleValue()));
                }
                
                IntegerAttribute iattr = new IntegerAttribute(245, securityType);
                attributes.put(Integer.valueOf(iattr.getID()), iattr);

                int itype = OEUtil.getInstrumentType(symbolData);

                iattr = new IntegerAttribute(1344, itype);
                attributes.put(Integer.valueOf(iattr.getID()), iattr);

                String maturityDay = OEUtil.getFuturesMaturityDay(symbolData);
                if (maturityDay != null) {
                    attributes.put(new StringAttribute(836, maturityDay));
                }

                String currencyString = getCurrency(symbolData);
                if (currencyString != null) {
                    StringAttribute currency = new StringAttribute(348, currencyString);
                    attributes.put(Integer.valueOf(currency.getID()), currency);
                }
                OrderAttributeFactory.addSymbology(symbolData, attributes);
            }

            // Clearing Broker
            if (FeatureData.useClearingBroker()) {
                // Only a non-empty clearing broker selection is sent.
                String clearingBrokerStr = clearingBrokerPanel.getSelectedClearingBroker();
                if (clearingBrokerStr != null && clearingBrokerStr.length() > 0) {
                    StringAttribute clearingBroker = new StringAttribute(826, clearingBrokerStr);
                    if (clearingBroker != null) {
                        attributes.put(Integer.valueOf(clearingBroker.getID()), clearingBroker);
                    }
                }
            }

            // Account Type
            IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, getAccountType());
            // getAccountType runs before the side is written because, for side 99, it resets the
            // side to 1; attribute 26 then carries 1.
            attributes.put(Integer.valueOf(accountTypeAttribute.getID()), accountTypeAttribute);

            // Order side
            IntegerAttribute sideTypeAttribute = new IntegerAttribute(26, getSide());
            attributes.put(Integer.valueOf(sideTypeAttribute.getID()), sideTypeAttribute);

            // Size
            int defaultSize = 0;
            // Size 22 is written only when the spinner text is not empty.
            if (!Util.isEmpty(sizeSpinner.getText())) {
                defaultSize = sizeSpinner.getInteger();

                IntegerAttribute sizeAttribute = new IntegerAttribute(22, defaultSize);
                attributes.put(Integer.valueOf(sizeAttribute.getID()), sizeAttribute);
            }

            // Price
            double price = priceSpinner.getDouble();
            // Market orders send the stored market price instead of the spinner value.
            if (getOrderType() == 0) {
                price = getMarketPrice();
            }
                      
            DoubleAttribute priceAttribute = new DoubleAttribute(61,
                                                                 price);
            
            attributes.put(Integer.valueOf(priceAttribute.getID()), priceAttribute);
        
            // Stop Price
            if (stopPriceSpinner != null && OEUtil.isStopOrderType(getOrderType())) {
                // A stop price is sent only when the stop editor exists, the order type is a stop
                // type, and the value is non-zero.
                double stopPrice = stopPriceSpinner.getDouble();

                if (stopPrice != 0.0) {
                    DoubleAttribute stopPriceAttribute = new DoubleAttribute(63, stopPrice);
                    attributes.put(Integer.valueOf(stopPriceAttribute.getID()), stopPriceAttribute);
                }
            }

            // It starts with the stored raw name and the summary's display string, and both are
            // replaced by the trimmed values of the resolved selected destination.
            String realDestinationString = getRealDestinationName();
            String displayBrokerDestination = getBrokerDestinationString(); 
            if (brokerDestinationCB != null) {
                OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
                if (dest != null) {
                	realDestinationString = dest.getDestination().trim();
                	displayBrokerDestination = dest.getDisplayString().trim();
                }
            }

            StringAttribute defaultDestAttribute;

            // With a destination shown, the FLEX entry sends the fixed literal in 42 and no
            // display attribute 885; any other destination sends its raw name in 42 and its
            // display name in 885.
            if (displayBrokerDestination.length() > 0) {
            	if (AGModel.FLEX_DEST_NAME.equals(displayBrokerDestination)) {
            		defaultDestAttribute = new StringAttribute(42,
                            "JPMS-FLEX");	
            	} else {
                    defaultDestAttribute = new StringAttribute(42,
                            realDestinationString);
                    StringAttribute displayDestAttribute = new StringAttribute(885,
                            displayBrokerDestination);
                    attributes.put(Integer.valueOf(displayDestAttribute.getID()), displayDestAttribute);
            	}

                attributes.put(Integer.valueOf(defaultDestAttribute.getID()), defaultDestAttribute);
                
                // The algo genetics entry also marks 198 as 2 and sends its strategy name with the
                // master user's id and domain.
                if (displayBrokerDestination.equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
                    IntegerAttribute isStrategyAttribute = new IntegerAttribute(
                        198, 2);
                    StringAttribute strategyNameAttribute = new StringAttribute(
                        321,
                        AGModel.ALGO_GENETICS_DEST_NAME);
                    StringAttribute authUserAttribute = new StringAttribute(
                        688, UserData
                            .getMasterUser().getUserID());
                    StringAttribute authDomainAttribute = new StringAttribute(
                        689, UserData
                            .getMasterUser().getDomain());
    
                    attributes.put(Integer.valueOf(isStrategyAttribute.getID()),
                        isStrategyAttribute);
                    attributes.put(Integer.valueOf(strategyNameAttribute.getID()),
                        strategyNameAttribute);
                    attributes.put(Integer.valueOf(authUserAttribute.getID()),
                        authUserAttribute);
                    attributes.put(Integer.valueOf(authDomainAttribute.getID()),
                        authDomainAttribute);
                }
                // Notes go out only while the special handling panel is visible and the joined
                // text is not blank.
                if (specialHandlingInstructionPanel.isVisible()) {
                    String notes = getNotesField();
                    if (notes != null && notes.trim().length() > 0) {
                        StringAttribute specialHandlingAttribute =
                            new StringAttribute(713, notes);
                        attributes.put(Integer.valueOf(specialHandlingAttribute.getID()), specialHandlingAttribute);
                    }
                }
            }

            saveSubAccountAndMemoFields(attributes);

            // Settlement type 1302 is sent only when an actual SettlementType is selected.
            if (settleTypeCB != null && settleTypeCB.getSelectedItem() instanceof SettlementType) {

                IntegerAttribute settleTypeAttribute = new IntegerAttribute(1302,
                        ((SettlementType) settleTypeCB.getSelectedItem()).getValue());
                attributes.put(Integer.valueOf(settleTypeAttribute.getID()), settleTypeAttribute);
            }

            // The selected account wins over defaultAccount; an error while reading the account
            // number leaves 60 unset.
            OEMessageAccount account = defaultAccount;

            if (accountCB != null) {
                Object obj = accountCB.getSelectedItem();

                if (obj instanceof OEMessageAccount) {
                    account = (OEMessageAccount) obj;
                }
            }

            if (account != null) {
                try {
                    IntegerAttribute aNumberAttribute = new IntegerAttribute(60,
                            account.getAccountNumber());
                    attributes.put(Integer.valueOf(aNumberAttribute.getID()), aNumberAttribute);
                } catch (Exception e) {
                    // no op
                }
            }

            String exDestName = null;
            String exDestDisplayName = null;

            // Without a strategy combo the loaded default is sent. For FLEX the base algo comes
            // from the user's settings collection 19, under the selected name's "base.algo".
            // Otherwise the combo's name and display name are used.
            if (brokerStrategyCB == null) {
                if (defaultStrategyName != null) {
                    exDestName = defaultStrategyName;
                    exDestDisplayName = defaultStrategyDisplayName;
                }
            } else {

                if (displayBrokerDestination.equals(AGModel.FLEX_DEST_NAME)) {
                    String algoName = getSelectedBrokerStrategyName(brokerStrategyCB);
                    DataSource userData = UserData.getMasterUser();
                    if (userData != null && algoName != null) {
                        SettingsCollection sc = userData
                                .getSettingsCollection(19);

                        SettingsData sd = sc.get(algoName);
                        if (sd != null) {
                            exDestName = sd.get("base.algo");
                        }
                    }
                } else if (brokerStrategyCB != null && brokerStrategyCB.getSelectedItem() != null) {
                    exDestName = getSelectedBrokerStrategyName(brokerStrategyCB);
                    exDestDisplayName = getSelectedBrokerStrategyDisplayName(brokerStrategyCB);

                }
            }
            
            if (Util.isEmpty(exDestDisplayName)) {
                exDestDisplayName = exDestName; 
            }
            
            // A strategy equal to NONE_STRING, in any case, is not sent.
            if ((exDestName != null) && (exDestName.length() > 0) &&
                    (exDestName.equalsIgnoreCase(NONE_STRING) == false)) {

                attributes.put(new StringAttribute(106, exDestName));                
                attributes.put(new StringAttribute(1244, exDestDisplayName));
            }

            String destName;

            if (isCustomDest) {
                destName = customDestName;
            } else {
                destName = displayBrokerDestination;
            }

            // Attribute 888 gets the custom destination name when one is active, and the display
            // destination otherwise.
            StringAttribute userdefDestAttribute = new StringAttribute(888,
                destName);
            attributes.put(Integer.valueOf(userdefDestAttribute.getID()), userdefDestAttribute);

            // Instructions
            String instructionString = getSelectedInstructionString();
            // An empty instruction, which includes a missing selection, is not sent.
            if (instructionString != null && instructionString.length() > 0) {
                StringAttribute instructionAttribute = new StringAttribute(173,
                        instructionString);
                attributes.put(Integer.valueOf(instructionAttribute.getID()), instructionAttribute);
            }

            // Order Type
            IntegerAttribute orderTypeAttribute = new IntegerAttribute(27, getOrderType());
            attributes.put(Integer.valueOf(orderTypeAttribute.getID()), orderTypeAttribute);

            // Term
            IntegerAttribute termAttribute = new IntegerAttribute(31, 0);
            // Term 31 is always sent as 0.
            attributes.put(Integer.valueOf(termAttribute.getID()), termAttribute);

            DoubleAttribute marketPrice = new DoubleAttribute(65347, getMarketPrice());
            attributes.put(Integer.valueOf(marketPrice.getID()), marketPrice);
            addCurrentPrice(attributes, symbolData);

            action.setHeld(isHeld());
            
            // The notes just built are split back into the preset combo and text field, so the
            // widgets show the form that was sent.
            StringAttribute notesAttr = (StringAttribute) attributes.get(713);
            if (notesAttr != null) {
                String notes = notesAttr.getString();
                setNotesField(notes);
            }
            
            IntegerAttribute orderFillAttribute = new IntegerAttribute(30, orderFillInstruction);
            attributes.put(Integer.valueOf(orderFillAttribute.getID()), orderFillAttribute);

            // For short sides, unless feature 70 is on, a non-empty locate saves the auto-borrow
            // data. Codes from auto-borrow go to 61744 and 61745; a plain locate goes to 384.
            if ((getSide() == 3 || getSide() == 6)
                    && !UserData.getMasterUser().isFeatureEnabled(70)) {
                String shortLocation = getShortLocatorString();

                if ((shortLocation != null) && (shortLocation.length() > 0)) {

                    AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(shortLocation);
                    autoBorrowData.saveTo(attributes);

                    if (isUseAutoBorrowCode(shortLocation)) {
                        StringAttribute locationAttribute = new StringAttribute(61744,
                                getAutoBorrowShortLocate());
                        attributes.put(Integer.valueOf(61744), locationAttribute);

                        StringAttribute approvalAttribute = new StringAttribute(61745,
                                getAutoBorrowApprovalCode());
                        attributes.put(Integer.valueOf(61745), approvalAttribute);
                    } else {
                        StringAttribute locationAttribute = new StringAttribute(384,
                                shortLocation);
                        attributes.put(Integer.valueOf(384), locationAttribute);
                    }
                }
            }
            
            // The editors override the loaded values. Display quantity and min fill go out only
            // when positive, peg offset only above 0.0001, discretion offset when its size exceeds
            // 0.0001 in either direction, and discretion price whenever it is non-zero.
            if (displaySpinner != null) {
            	displayQuantity = displaySpinner.getInteger();
            }

            if (displayQuantity > 0) {
                IntegerAttribute displayQtyAttribute = new IntegerAttribute(105, displayQuantity);
                attributes.put(Integer.valueOf(displayQtyAttribute.getID()), displayQtyAttribute);
            }
            
            if (minFillSpinner != null) {
            	minFill = minFillSpinner.getInteger();
            }

            if (minFill > 0) {
            	IntegerAttribute minFillAttribute = new IntegerAttribute(172, minFill);
            	attributes.put(Integer.valueOf(minFillAttribute.getID()), minFillAttribute);
            }
            
            if (pegDiffPriceSpinner != null) {
            	pegDiffPrice = pegDiffPriceSpinner.getDouble();
            }
            if (pegDiffPrice > 0.0001) {
            	DoubleAttribute pegOffsetAttribute = new DoubleAttribute(155, pegDiffPrice);
            	attributes.put(Integer.valueOf(pegOffsetAttribute.getID()), pegOffsetAttribute);
            }

            if (discOffsetPriceSpinner != null) {
            	discOffsetPrice = discOffsetPriceSpinner.getDouble();
            }
            if (Math.abs(discOffsetPrice) > 0.0001) {
            	DoubleAttribute discretionOffsetAttribute = new DoubleAttribute(157, discOffsetPrice);
            	attributes.put(Integer.valueOf(discretionOffsetAttribute.getID()), discretionOffsetAttribute);
            }
            if (discQuantSpinner != null) {
            	discretionQuantity = discQuantSpinner.getInteger();
            }
            if (discretionQuantity > 0) {
            	IntegerAttribute DiscretionaryQtyAttribute = new IntegerAttribute(159, discretionQuantity);
            	attributes.put(Integer.valueOf(DiscretionaryQtyAttribute.getID()), DiscretionaryQtyAttribute);
            }
            if (discPriceSpinner != null) {
            	displayPrice = discPriceSpinner.getDouble();
            }
            if (displayPrice != 0.0) {
            	DoubleAttribute displayPriceAttribute = new DoubleAttribute(158, displayPrice);
            	attributes.put(Integer.valueOf(displayPriceAttribute.getID()), displayPriceAttribute);
            }
                        
            // Flag 437 is set only when the algo view added new keys. Otherwise prefMMString, if
            // set, overwrites any 106 written above.
            boolean panelsAdded = appendAlgoParameters(action);
            if (panelsAdded) {
                BooleanAttribute brokerStrategyFlagAttribute = new BooleanAttribute(437,
                        true);
                attributes.put(Integer.valueOf(437), brokerStrategyFlagAttribute);
            } else {
                if (prefMMString != null) {
                    StringAttribute excludedDestinationAttribute = new StringAttribute(106,
                        prefMMString);
                    attributes.put(Integer.valueOf(excludedDestinationAttribute.getID()),
                        excludedDestinationAttribute);
                }
            }
            
            OEUtil.addWheelFields(attributes, symbolData);
            appendPMSComplianceFields(attributes);
            
            // The single child gets the same attribute map and id, so later changes to either are
            // seen by both.
            ScaledOrderAction multiOrderAction = new ScaledOrderAction("customsingle");
            multiOrderAction.createSingleActionList(1);

            SingleOrderAction singleAction =
                (SingleOrderAction) multiOrderAction.getActionAt(0);

            singleAction.setAttributes(action.getAttributes());
            singleAction.setID(action.getID());

            setOrderAction(multiOrderAction);

            multiOrderAction.getAttributes().put(65335, symbolData);

            // Helper plugins run only when the action was not aborted. The panel side is then
            // taken back from attribute 26 so it matches the map after they ran.
            if (!action.isAborted()) {
                confirmHelperPlugins(action);
            }
                      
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
        priceSpinner.setPrice(price, getSymbolData());

    }

    /**
     * The spinner is left alone during an override broadcast, but the pretrade link always
     * receives the size.
     */
    public void setSize(int size) {

        if (!getNotifyingSizeChange()) {
            sizeSpinner.setValue(Integer.toString(size));
        }
        
        if (pretradeLink != null) {
        	pretradeLink.setSize(this, size);
        }
    }

    /**
     * Like setSize, but also clamps the display and min-fill editors to the new size.
     */
    public void setSizeProtected(int size) {

        if (!getNotifyingSizeChange()) {

            sizeSpinner.setValueProtected(Integer.toString(size));
            notifySizeChange();
        }
        
        if (pretradeLink != null) {
        	pretradeLink.setSize(this, size);
        }
    }

    public void setTextAreaBackground(Color bg) {
        summaryPanel.setBackground(bg);
    }

    protected void updateSummaryPanel() {
        summaryPanel.updateSummary();
    }

    /**
     * The summary calls this when its text changes; the dialog is resized horizontally to fit.
     */
    @Override
    public void confirmOrderSummaryUpdated() {
        if (dialog != null) {
            dialog.packHorizontally(true);
        }
    }

    /**
     * The side is kept here and copied to the summary.
     */
    public void setSide(int side) {
        this.side = side;
        summaryPanel.setSide(side);
    }
    
    @Override
    protected int getSide() {
        return this.side;
    }

    /**
     * Defaults are size 100, price increment 0.01 and multiplier 1. Any exception is logged and
     * leaves the previous values.
     */
    private void setIncrements() {

        try {

            OrderEntryDefaults defaults = getOEDefaults();
            sizeIncrement = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey,
                                                              "oe.default.size", 100);

             priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, oeDefaultSetKey,
                                                                   "oe.default.decimal.adjust", .01);

            priceMultiplier = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey,
                                                                "oe.default.tick.multiplier", 1);
        } catch (Exception e) {
            StringOut.printException(e);
        }

    }

    @Override
    public void setCanSend(boolean canSend) {

        // The base state changes first, then the button is updated from it.
        super.setCanSend(canSend);
        updateSendButtonState();
    }

    protected void setSizeChanged(String string) {

        // The size text goes to auto-locate, the summary and plugins (event 4), in that order.
        updateAutoLocateState();
        setSizeString(string);
        updateSummaryPanel();
        notifyPlugins(new AutoPluginActionEvent(this, 4, string));
    }
    
    private void setNotifyingSizeChange(boolean notifyingSizeChange) {

        this.notifyingSizeChange = notifyingSizeChange;
    }

    private boolean getNotifyingSizeChange() {

        return this.notifyingSizeChange;
    }

    protected void setPriceChanged(String string) {

        updateSummaryPanel();
        
        notifyPlugins(new AutoPluginActionEvent(this, 5, string));
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * Order type 0 switches the price spinner to market.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;

        if (orderType == 0) {
            priceSpinner.setToMarketPrice();
        }
        summaryPanel.setOrderType(orderType);
    }
    
    private double getPrice(int priceType) {
        return super.getPrice(getSymbolData(), priceType);
    }
    
    /**
     * Falls back to -1 without a symbol; the display base falls back to 22.
     */
    protected int getServerPriceBase() {

        int returnPriceBase = -1;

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
     * Also sets the size increment from the symbol, even when it is null.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;

        if (lastBidAskPanel != null) {
            lastBidAskPanel.setSymbolData(symbolData);
        }

        sizeSpinner.setIncrement(symbolData);
    }

    /**
     * The increments are read again, since they depend on the symbol.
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
     * While a custom destination is active the summary shows its name instead of the parent
     * destination.
     */
    private void setBrokerDestinationString(String brokerDestinationString) {
        this.destinationString = brokerDestinationString;

        if (isCustomDest && customDestName != null && customDestName.length() > 0) {
            summaryPanel.setDestinationString(customDestName);
        } else {
            summaryPanel.setDestinationString(destinationString);
        }
    }
    
    private String getBrokerDestinationString() { 
        return destinationString;
    }

    private void setExDestString(String exDestString) {
        summaryPanel.setExDestString(exDestString);
    }

    private void setInstructionString(String instructionString) {
        summaryPanel.setInstructionString(instructionString);
    }

    /**
     * Does nothing before the combo exists. A null value becomes "", and the trimmed value also
     * goes to auto-locate.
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
    
    @Override
    public String getShortLocatorString() {
        // For an editable combo the editor's text wins, so text typed but not yet committed is
        // returned, trimmed.
        String returnValue = (String) shortLocationCB.getSelectedItem();

        if (shortLocationCB.isEditable()) {
            returnValue = (String) shortLocationCB.getEditor().getItem();
        }

        if (returnValue != null) {
            returnValue = returnValue.trim();
        }

        return returnValue;
    }

    /**
     * Feature 70 keeps the short-locate panel hidden whatever the side.
     */
    private void setShortLocationPanelVisible(boolean visible) {

        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            visible = false;
        }
        shortLocationPanel.setVisible(visible);
    }

    /**
     * Needs the strategy combo. A custom destination lists its own strategies plus its configured
     * one; otherwise the shared list is used, or an empty list when none exists.
     */
    protected void initExDest(String destinationName) {
        if (brokerStrategyCB == null) {
            return;
        }
        brokerStrategyCB.setEditable(false);
        OEFieldDestination destination = null;

        if (destinationName != null) {
            OEDestinations destinations = getDestinations();

            if (destinations != null) {
                destination = destinations.findDestination(destinationName);
            }
        }
        AlgoStrategyList list = null;
        
        if (isCustomDest) {
            list = new AlgoStrategyList(customDestName, symbolData);
            list.addAlgoStrategyIfMissing(customDestStrategy);
        } else {
            list = AlgoStrategyUtil.getStrategyList(destinationName, symbolData, true, false);
        }
        if (list == null) {
            list = new AlgoStrategyList(destinationName, symbolData);
        }

        brokerStrategyCB.setAlgoStrategyList(list);
    }

    /**
     * NONE comes first when the destination allows it. An instruction stays when it covers the
     * symbol's exchange or exchange 15. An empty result gets NONE, so the combo always has at
     * least one item.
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
                        instructionCB.addItem(NONE_STRING);
                    }
                    List<OEInstruction> instructions = destinations.getInstructions(destination);
                    for (int i = 0; i < instructions.size(); i++) {
                        boolean addInstruction = true;

                        OEInstruction instruction = instructions.get(i);

                        SymbolData symbolData = SymbolDataFactory.newInstance(symbol);

                        if (symbolData != null) {

                            int exchangeCode = symbolData.getExchangeInt();
                            boolean containsExchange = instruction.containsExchange(exchangeCode);

                            if (!containsExchange) {
                                if (!instruction.containsExchange(15)) {
                                    addInstruction = false;
                                }
                            }
                        }

                        if (addInstruction) {
                            instructionCB.addItem(instruction);
                        }
                    }
                }
            }
            if (instructionCB.getItemCount() == 0) {
                instructionCB.addItem(NONE_STRING);
            }
        }
    }
        
    /**
     * Fires the destination changed event for the current selected destination.
     */
    public void notifyDestinationChangedListeners() {

        // An event is sent only when the selection resolves to a destination; the current strategy
        // name, possibly null, rides along.
        OEFieldDestination currentDestination = null;
        if (brokerDestinationCB != null) {
            currentDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
        }
        String currentStrategy = null;
        if (brokerStrategyCB != null) {
            currentStrategy = getSelectedBrokerStrategyName(brokerStrategyCB);
        }

        if (currentDestination != null) {

            DestinationChangedEvent event = new DestinationChangedEvent(this, currentDestination, currentStrategy);

            for (int i = 0; i < this.destinationChangedListeners.size(); i++) {

                DestinationChangedListener listener = this.destinationChangedListeners.get(i);

                listener.destinationChanged(event);
            }
        }
    }
    
    @Override
    public void addDestinationChangedListener(DestinationChangedListener listener) {
        this.destinationChangedListeners.add(listener);
    }
    
    @Override
    public void removeDestinationChangedListener(DestinationChangedListener listener) {
        this.destinationChangedListeners.remove(listener);
    }
    
    /**
     * Options are added when given; instructionCB passes null and fills the combo later.
     */
    protected InstructionComboBox initInstructionComboBox(String[] options) {
        InstructionComboBox cbInit = new InstructionComboBox();

        cbInit.setFont(defaultFont);

        for (int i = 0; options != null && i < options.length; i++) {
            cbInit.addItem(options[i]);
        }
        initComboBoxMargins(cbInit);
        return cbInit;
    }
    
    protected NJComboBox initComboBox(String[] options) {
    	NJComboBox cbInit = new NJComboBox();

        cbInit.setFont(defaultFont);

        for (int i = 0; options != null && i < options.length; i++) {
            cbInit.addItem(options[i]);
        }
        initComboBoxMargins(cbInit);
        return cbInit;
    }
    
    /**
     * Replaces the combo's items with the list; a null combo is ignored.
     */
    protected void initComboBox(NJComboBox cbInit, List<String> options) {
        if (cbInit != null) {
        	cbInit.removeAllItems();

            for (int i = 0; options != null && i < options.size(); i++) {
            	cbInit.addItem(options.get(i));
            }
        }
    }
    
    private void initComboBoxMargins(JComboBox cbox) {
        if (cbox != null) {
            NSwingUtils.setMargin(cbox, new Insets(1,2,1,2));
        }
    }

    public OEDestinations getDestinations() {
        return OEServerConnection.getDestinations();
    }

    /**
     * Handles the three item types the combo can hold and returns "" for null or anything else.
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
     * The label cycles: Sell and SShort swap (SShort shows the locate panel), Buy and BCover swap,
     * and any other label stays. The side code is then set from the label, for example Sell to
     * SShort.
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
    

    protected void notifySideChanged() {

        // Plugins get event 17 with the new side, then the listeners run, auto-locate is refreshed
        // and the dialog is repacked.
        notifyPlugins(new AutoPluginActionEvent(
                orderTypeButton, 17, Integer.valueOf(getSide())));

        for (BrokerSideChangedListener listener : sideChangedListeners) {
            listener.sideChanged();
        }
        updateAutoLocateState();
        dialog.packVertically();
    }
    
    public void addSideChangedListener(BrokerSideChangedListener listener) {
        this.sideChangedListeners.add(listener);
    }
    
    public void removeSideChangedListener(BrokerSideChangedListener listener) {
        this.sideChangedListeners.remove(listener);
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
     * Short sides 3 and 6 always use account type 4. Side 99 also gives 4 and, as a side effect,
     * resets the side to 1.
     */
    protected int getAccountType() {

        int atype = accountType;
        int side = getSide();
        if (side == 3 ||
            side == 6) {

            atype = 4;
        }

        if (side == 99) {

            setSide(1);
            atype = 4;
        }
        return atype;
    }

    /**
     * Also selects the combo by display string when the combo exists.
     */
    protected void setAccountType(int type) {

        accountType = type;
        if (accountTypeComboBox != null) {
            accountTypeComboBox.setSelectedItem(OEFieldAccountType.getDisplayString(type));
        }
    }
    
    /**
     * Uses symbol attribute 258's formatted text in upper case, or null when it is missing.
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
     * When forced verification is on, the short requirements are checked with the size from 22.
     * The hard-to-borrow check runs only if that passed. Either failure aborts the action.
     */
    protected void verifyShorts(NeoAction action, String shortLocation) {

        boolean doAbort = false;
        
        if (shortLocation == null) {
            shortLocation = "";
        }
        
        boolean forceVerify = OESettingsData.forceShortVerify();

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();

        if (forceVerify) {
            
            int defaultSize = 0;
            IntegerAttribute sizeAttribute = (IntegerAttribute)
                attributes.get(22);
            if (sizeAttribute != null) {
                defaultSize = sizeAttribute.getInteger();
            }

            if (!OEConfirmPane.shortRequirementsHandled(this, 
                                                        null, 
                                                        attributes,
                                                        symbolData.getDisplaySymbolString(),
                                                        defaultSize,
                                                        getSide(),
                                                        false)) {
                doAbort = true;
            }
        }

        if (!doAbort) {
            if (!HardToBorrowHandler.hardToBorrowHandled(this, symbolData, 
                                                     null, attributes, 3)) {
                doAbort = true;
            }
        }

        if (doAbort) {
            action.abort();
        }
    }

    @Override
    protected void doSizeOverride(int newSize, boolean useMinimumValue) {

        // Ignored while the user is typing a size. With useMinimumValue the smaller value is kept,
        // so new 500 against current 300 gives 300.
        if (!sizeSpinner.isEditing()) {
            int minSize = newSize;

            if (useMinimumValue) {
                int currentSize = sizeSpinner.getInteger();
                minSize = Math.min(newSize, currentSize);
            } 

            setSizeProtected(minSize);
        }
    }

    @Override
    protected void doAccountOverride(String account) {

        // The given string is used as both arguments and as the summary text.
        accountCB.setSelectedAccount(account, account);
        setAccountString(account);
    }
    @Override
    protected void doClearBrokerOverride(String clrBkr) {
        
        if (clearingBrokerPanel != null) {
            clearingBrokerPanel.setSelectedClearingBroker(clrBkr);
        }
    }


    @Override
    protected void doSettlementTypeOverride(OEMessage message) {

        // Only a value that maps to a SettlementType is selected.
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

    @Override
    protected void doPriceOverride(double price) {

        // Ignored while editing. Only a positive price is applied, and only when the spinner is
        // enabled, but the text is reselected either way.
        if (!priceSpinner.isEditing()) {
            if (priceSpinner.isEnabled() && price > 0) {
                setPrice(price);
            }
            priceSpinner.selectAllIfFocused();
        }
    }
    @Override
    public void doSideOverride(int inSide) {
        
        boolean doToggle = false;
        int currentSide = getSide();

        // Only a change within {1, 99} or within {2, 3} toggles the button; current 2 with
        // incoming 3 toggles, while current 1 with incoming 3 does nothing.
        if (inSide != currentSide) {

            if ((inSide == 1 || inSide == 99)
                && (currentSide == 1 || currentSide == 99)) {
                doToggle = true;
            }

            if ((inSide == 2 || inSide == 3)
                && (currentSide == 2 || currentSide == 3)) {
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
        this.defaultStrategyName = defaultStrategy;
    }
    
    public void doCycledTargetIfNeeded() {

        OrderAttributes attributes = (OrderAttributes) getOrderAction().getAttributes();
        doCycledTargetIfNeeded(attributes, getSymbolData());
    }
    
    @Override
    public Window getWindow() {
        return dialog;
    }
    
    /**
     * The display editor's raw text is preferred, with its integer value used when parsing fails.
     * A size below the display value zeroes the display and caps it at the size, so size 300 with
     * display 500 gives 0 with maximum 300. Otherwise the maximum becomes the size and an empty
     * display gets the loaded displayQuantity back if it fits.
     */
    private void notifySizeChange() {

        // Adjust display quantity spinner if needed

        int sizeSpinnerVal = sizeSpinner.getInteger();
        if (displaySpinner != null) {
            int displaySize;

            try {
                displaySize = Integer.parseInt(displaySpinner.getTextField().getText());
            } catch (NumberFormatException ex) {
                displaySize = displaySpinner.getInteger();
            }
            
            if (sizeSpinnerVal < displaySize) {
            	displaySpinner.setValue(Integer.valueOf(0));
                displaySpinner.setMaximum(sizeSpinnerVal);
            } else if (sizeSpinnerVal >= displaySize) {
            	displaySpinner.setMaximum(sizeSpinnerVal);
            	if (displaySize == 0 && displayQuantity <= sizeSpinnerVal) {
            		displaySpinner.setValue(Integer.valueOf(displayQuantity));
            	}
            }
        }

        if (minFillSpinner != null) {

            int minFillSize;

            try {
                minFillSize = Integer.parseInt(minFillSpinner.getTextField().getText());
            } catch (NumberFormatException ex) {
                minFillSize = minFillSpinner.getInteger();
            }

            // Min fill is lowered to the size when larger, so 500 with size 300 becomes 300, and
            // its maximum follows the size.
            if (sizeSpinnerVal < minFillSize) {
                minFillSpinner.setValue(Integer.valueOf(sizeSpinnerVal));
            }

            minFillSpinner.setMaximum(sizeSpinnerVal);
        }
    }

   
    /**
     * Gives the auto-borrow component read access to this panel's size, locate, symbol, account
     * and side, and takes its results back.
     */
    private class AutoBorrowSupport implements AutoBorrowSingleOrderModel {

		@Override
    	public int getOrderQuantity(boolean commitSize) {
    	    
    	    int size = 0;

    	    // Committing is optional and any failure is ignored; an empty size reads as 0.
    	    if (commitSize) {
    	        try {
    	            sizeSpinner.commitEditNotEmpty();
    	        } catch (Exception e) { }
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

    	@Override
    	public boolean shouldShowAutoLocate() {
    	    // Auto-locate shows only for sides 3 and 6 while the short-locate panel is visible.
    	    boolean sellShort = false;
            int side = getSide();
            if (side == 3 || side == 6) {
                sellShort = true;
            }
            return sellShort && shortLocationPanel.isVisible();
    	}

    	@Override
    	public boolean allowProviderChange() {
    	    return true;
    	}

    	@Override
    	public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
    	    // The locate is cleared unless it is "AUTO" or already equals the new provider's
    	    // locate id, ignoring case.
    	    String shortLocate = getShortLocatorString();            
            if (!shortLocate.equalsIgnoreCase("AUTO") && provider != null) {
                if (!shortLocate.equalsIgnoreCase(provider.getLocateId())) {
                    setShortLocatorString("");
                }
            }
    	}

    	@Override
    	public void autoLocateComplete(boolean success, AutoBorrowData data) {
        	// A successful locate fills the locate and the auto-borrow codes, and sets the size to
        	// the approved quantity.
        	if (success) {
                String shortLocate = data.getShortLocate();
                setShortLocatorString(shortLocate);
                setAutoBorrowCodes(shortLocate, data.getLoanReferenceId());
                setSize(data.getApprovedQuantity());
        	}
    	}

    	@Override
    	public void autoLocateCleared(AutoBorrowData data) {
            setShortLocatorString("");
    	}
    	
    }
 
    /**
     * Instruction combo that matches items by text, so a loaded String, StringAttribute or
     * OEInstruction can select an equal item.
     */
    private class InstructionComboBox extends NJComboBox {
        
        public InstructionComboBox() {
            super();
        }
        @Override
        public void setSelectedItem(Object inItem) {

            // An item matches on its display text or, for an OEInstruction, on its instruction
            // code. No match, or null input, leaves the selection unchanged; for example "X"
            // selects an instruction whose code is "X" even if it displays differently.
            if (inItem != null) {
                String inItemString = "";
                if (inItem instanceof String) {
                    inItemString = (String) inItem;
                } else if (inItem instanceof StringAttribute) {
                    inItemString = ((StringAttribute) inItem).getString();
                } else if (inItem instanceof OEInstruction) {
                    inItemString = ((OEInstruction) inItem).toString();
                }

                Object foundItem = null;

                int numItems = getItemCount();
                for (int i = 0; i < numItems && foundItem == null; i++) {
                    Object indexItem = getItemAt(i);
                    String itemString = "";
                    String instruction = null;

                    if (indexItem instanceof String) {
                        itemString = (String) indexItem;
                    }
                    if (indexItem instanceof StringAttribute) {
                        itemString = ((StringAttribute) indexItem).getString();
                    }
                    if (indexItem instanceof OEInstruction) {
                        itemString = ((OEInstruction) indexItem).toString();
                        instruction = ((OEInstruction) indexItem).getInstruction();
                    }
                    boolean foundIt = inItemString.equals(itemString);
                    if (!foundIt && instruction != null) {
                        foundIt = inItemString.equals(instruction);
                    }
                    if (foundIt) {
                        foundItem = indexItem;
                    }
                }
                if (foundItem != null) {
                    super.setSelectedItem(foundItem);
                }
            }
        }
    }

    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {

        super.handleAutoPluginActionEvent(pluginEvent);

        // Event 16 carries a Currency that becomes the summary's trading currency.
        if (pluginEvent.getEventType() == 16) {

            summaryPanel.setTradingCurrency(
                    (Currency) pluginEvent.getEventObject());
        }
    }
    
	@Override
	public void setPretradeOrderSize(int size) {
		setSize(size);
	}
	
	/**
	 * The link is kept for setSize and also listens to plugin events.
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
     * Returns null while the box is unchecked. A preset and text give "Preset: text", a preset
     * alone gives "Preset: ", and text alone gives the text.
     */
    private String getNotesField() {
        if (specialHandlingInstructionCheckBox.isSelected()) {
            StringBuilder builder = new StringBuilder();
            String notes = (String) notesCB.getSelectedItem();
            String notesText = notesTextField.getText().trim();
            if (Util.isNotEmpty(notes)) {
                builder.append(notes).append(NOTES_SEPERATOR).append(SPACE);
                if (Util.isNotEmpty(notesText)) {
                    builder.append(notesText);
                }
            } else if (Util.isNotEmpty(notesText)) {
                builder.append(notesText);
            }
            return builder.toString();
        }
        return null;
    }
    
    private void setNotesField(String notesString) {
        // Clears first, so null leaves the box unchecked and empty. The text is split at the first
        // ":", but a preset not found in the combo keeps the whole string as text; "P: abc" with P
        // listed gives P and "abc".
        specialHandlingInstructionCheckBox.setSelected(false);
        notesCB.setSelectedIndex(-1);
        notesTextField.setText("");

        if (notesString != null) {

            specialHandlingInstructionCheckBox.setSelected(true);

            String plainNotes = notesString;
            int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
            if (seperatorIndex != -1) {
                String presetNotes = notesString.substring(0, seperatorIndex);
                plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());
                notesCB.setSelectedItem(presetNotes);
                if (notesCB.getSelectedIndex() == -1) {
                    plainNotes = notesString;
                }
                if (plainNotes != null) {
                	plainNotes = plainNotes.trim();
                }
            }
            notesTextField.setText(plainNotes);
        }
    }
    
    /**
     * Notes come from TargetNotes, with a blank first entry when asked.
     */
    private String[] getConfiguredNotes(boolean withBlank) {
        if (withBlank) {
            return TargetNotes.getTargetNotesWithBlank();
        }
        return TargetNotes.getTargetNotes();
    }
    
    @Override
    public String getSymbolForCalculator() {
        return getSymbolString();
    }

    @Override
    public OEMessageAccount getAccountForCalculator() {
        return accountCB != null ? accountCB.getSelectedAccount() : null;
    }

    @Override
    public int getSideForCalculator() {
        return getSide();
    }

    /**
     * The calculator's long quantity is cast to int before use.
     */
    @Override
    public void fireQuantityUpdated(long quantity) {
        setSize((int) quantity);
    }
    
    /**
     * One empty layout is reused each time the algo area is cleared.
     */
    private FormLayout emptyLayout = new FormLayout("default","default");

    /**
     * Adjusts the destinations panel.
     * Adds custom parameters to panel, (if any)
     * Adds broker parameters to panel, (if any).
     */
    @Override
    protected void adjustDestinationPanel() {

        // Clears the algo area and swaps the vetoer to the new strategy view. The view is placed
        // only when it has a panel and is not a custom destination with hidden parameters, and the
        // dialog is revalidated and packed.
        OEFieldDestination dest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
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
        updateAlgoStrategyFieldsView(this, symbolData, dest, strategyName);
        if (isCustomDest) {
            loadCustomDestAlgoFields(symbolData);
        }
        if (currentAlgoStrategyView != null && currentAlgoStrategyView.getAlgoPanel() != null) {
            if (!isCustomDest || isCustomDestParamsViewable) {
                destinationInfoPanel.setLayout(new FormLayout("5px:grow, fill:default:grow, 5px:grow", 
                        "5px, fill:default:grow, 5px"));
                destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
            }
            View.changeFontStatic(destinationInfoPanel, defaultFont);
            addVetoer(currentAlgoStrategyView);
        }

        destinationInfoPanel.invalidate();
        dialog.validate();
        dialog.pack();
    }

    /**
     * The map's size before and after saving tells whether new keys were added, so a view that
     * only overwrites existing keys reports false. A validation failure aborts the action.
     */
    private boolean appendAlgoParameters(NeoAction action) {

        boolean attrsAdded = false;

        if (action != null) {

            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            if (currentAlgoStrategyView != null) {
                int countBefore = attributes.size();
                currentAlgoStrategyView.saveTo(attributes);
                attrsAdded = countBefore != attributes.size();
                
                if (!validateAlgoStrategyFields(attributes)) {
                    action.abort();
                }
            }
        }
        return attrsAdded;
    }
    
    /**
     * Errors from validation are shown in a log dialog over the order dialog.
     */
    private boolean validateAlgoStrategyFields(OrderAttributes attributes) {

        boolean valid = true;

        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(attributes, symbolData));
            if (log.hasErrors()) {
                AlgoLogDialog.showLog(dialog, log);
            }
        }
        return valid;
    }

	@Override
	protected void doSpecialHandlingOverride(OEMessage message) {

	}

	@Override
	protected void doMemoOverride(OEMessage message) {

        // The memo comes from field 1320, or null when it is missing, which clears the memo.
        String memo = null;
        if (message.findField(1320) != null) {
            memo = message.findField(1320).getDisplayString();
        }
        setMemoField(memo);
	}

    @Override
    protected void doSubAccountOverride(OEMessage targetMessage) {

        // A null message is ignored, as is any message when sub-accounts are off, the combo is
        // missing, or there is no symbol.
        if (targetMessage == null) {
            return;
        }

        if (subAccountCombo != null && (symbolData != null) && OESubAccountsData.isFeatureEnabled()) {

            subAccountCombo.loadFromTargetMessage(targetMessage);
            updateSubAccountDependentFields();
        }
    }


    /**
     * The locate panel is relaid out because the auto-locate component can change size with its
     * state.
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
     * A String selection is turned into a real destination through the symbol's exchange. If none
     * is found it falls back to the custom parent, or else to a new OEFieldDestination with id 0;
     * a null selection returns null.
     */
    protected OEFieldDestination getSelectedDestination() {

        OEFieldDestination dest = null;
        Object obj = brokerDestinationCB.getSelectedItem();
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

	private class SubAccountListener implements ActionListener {

        @Override
    	public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
    	}
    }

    /**
     * Clear fields and repopulate them based on sub account, which has precedence over all other fields
     */
    private void updateSubAccountDependentFields() {

        // The custom texts and memo are cleared first, so choosing none leaves them empty; a real
        // sub-account then refills them with the caret at the start.
        if (subAccountCombo == null || !OESubAccountsData.isFeatureEnabled()) {
            return;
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

        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if (subAccount == null || subAccount.getName() == null || subAccount.isNoneSubAccount()) {

            return;
        }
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

    /**
     * The list depends on symbol, defaults, destination and account, so it is rebuilt after each
     * destination change.
     */
    private void populateSubAccountCombo() {

        if (subAccountCombo != null) {

            subAccountCombo.populateSubAccountCombo(symbolData, getOEDefaults(), getSelectedDestination(),
                                                    getAccountForCalculator(), false, subAccountListener); 
            updateSubAccountDependentFields();
        }
    }

    /**
     * The selection is cleared first, and the default is applied only when the feature is on.
     */
    private void setDefaultSubAccount() {

        if (subAccountCombo != null) {
            
            subAccountCombo.setSelectedIndex(-1);

            if (OESubAccountsData.isFeatureEnabled()) {
            
                subAccountCombo.setDefaultSubAccount(symbolData, getOEDefaults(), getSelectedDestination(),
                                                     getAccountForCalculator()); 
                updateSubAccountDependentFields();
            }
        }
    }

    private void setDefaultMemoField() {

        // The memo preference "oe.default.memo" is read for the symbol's exchange set; with no
        // value the field is cleared.
        if (memoTextField == null) {
            return;
        }

        String memo = null;

        if (isAllowMemo() && symbolData != null) {
            String exchangeId = OrderEntryDefaults
                .getSecurityAndExchangeSetID(symbolData.getExchangeInt());
            OrderDefaultSet defaultSet = getOEDefaults().getOrderDefaultSet(exchangeId);

            memo =  CustomDefaultsUtil.getStringProperty(getSymbolData(), 
                                 getOEDefaults(), defaultSet, "oe.default.memo");
        }

        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * Length limit for the memo and custom text fields: too-long input is kept only up to the
     * limit, and the caret is moved to match.
     */
    private class LimitLenDocument extends PlainDocument {

        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(int maxChars, JTextField field) {
            this.maxSize = maxChars;
            this.field = field;
        }

        /**
         * Inserts the text, then removes anything past the maximum length,
         * beeps and moves the caret to the end of the kept inserted text.
         */
        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) 
                throws BadLocationException {

            // Null or empty inserts do nothing, and a limit of -1 means no limit.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            super.insertString(insertOffset, str, attr);

            if (maxSize != -1) {
                int fieldLen = getLength();
                if (fieldLen > maxSize) {
                    Toolkit.getDefaultToolkit().beep(); 
                    // The excess is cut from the end of the inserted text. With limit 10 and 8
                    // characters, inserting "abcd" at 8 removes 2 at offset 10 and puts the caret
                    // at 10; the same insert at 0 removes 2 at offset 2 and puts the caret at 2.
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize); 

                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);
                    if (cursorOffs < maxSize) {
                        if (field != null) {
                            field.setCaretPosition(cursorOffs); 
                        }
                    } else if (field != null) {
                        field.setCaretPosition(maxSize); 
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
     * Resets everything, then loads either the memo alone (883, when sub-accounts are off) or the
     * sub-account path. An empty 1327 there selects index 0; an unmatched name falls back to the
     * default sub-account.
     */
    private void loadSubAccountAndMemoFields(OrderAttributes attributes) {

        StringAttribute attr = null;

        // First reset all the fields
        populateSubAccountCombo();
        clearSubAccountFields();
        setDefaultMemoField();

        boolean doSubAccount = OESubAccountsData.isFeatureEnabled();
        boolean doCustomText = isAllowCustomText();
        boolean doMemo = isAllowMemo();

        // With all three features off nothing is loaded from the attributes.
        setSubAccountFieldEnabled(doSubAccount);
        setCustomTextFieldsEnabled(doCustomText);
        setMemoFieldEnabled(doMemo);

        if (!doSubAccount && !doMemo && !doCustomText) {
            return; 
        }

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

            boolean selectNoSubAccount = subAccountName != null && subAccountName.length() == 0;

            if (selectNoSubAccount) {
                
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
     * A real sub-account sends its name (1327) and display name (61768). The memo goes to both 883
     * and 1320. A custom text comes from its field, or from the sub-account when that field is
     * absent and its always-send flag is on.
     */
    private void saveSubAccountAndMemoFields(OrderAttributes attributes) {

        SubAccount subAccount = null;
        if (subAccountCombo != null && OESubAccountsData.isFeatureEnabled()) {
            subAccount = (SubAccount) subAccountCombo.getSelectedItem();

            if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                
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
        } else if (subAccount != null && OESubAccountsData.isAlwaysSendCustomText1()) {
            String customText = subAccount.getCustomText1();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1318, customText));
            }
        }

        if (customText2 != null) {
            String customText = customText2.getText();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1319, customText));
            }
        } else if (subAccount != null && OESubAccountsData.isAlwaysSendCustomText2()) {
            String customText = subAccount.getCustomText2();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1319, customText));
            }
        }

        if (customText3 != null) {
            String customText = customText3.getText();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1563, customText));
            }
        } else if (subAccount != null && OESubAccountsData.isAlwaysSendCustomText3()) {
            String customText = subAccount.getCustomText3();
            if (Util.isNotEmpty(customText, true)) {
                customText = customText.trim();
                attributes.put(new StringAttribute(1563, customText));
            }
        }
    }

    // Enables or disables sub account field
    private void setSubAccountFieldEnabled(boolean enable) {

        if (subAccountCombo != null) {
            subAccountCombo.setEnabled(enable);
        }
    }

    // Enables or disables the custom text fields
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

    /**
     * Both memo widgets are changed together, and only when they exist.
     */
    private void setMemoFieldEnabled(boolean enable) {

        if (memoCB != null) {
            memoCB.setEnabled(enable);
        }

        if (memoTextField != null) {
            memoTextField.setEnabled(enable);
        }
    }

    /**
     * Resets the sub-account selection and clears every dependent text.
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
     * Clears both widgets first. When memos are allowed it splits at the first ":" as
     * setNotesField does; otherwise both widgets are disabled.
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
                    if (memoCB.getSelectedIndex() == -1) {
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
     * Joins preset and text as getNotesField does, but returns "" rather than null when both are
     * empty.
     */
    private String getMemoField() {

        if (memoTextField == null || !isAllowMemo()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        String memo = (String) memoCB.getSelectedItem();
        String memoText = memoTextField.getText().trim();
        if (Util.isNotEmpty(memo)) {
            builder.append(memo).append(NOTES_SEPERATOR).append(SPACE);
            if (Util.isNotEmpty(memoText)) {
                builder.append(memoText);
            }
        } else if (Util.isNotEmpty(memoText)) {
            builder.append(memoText);
        }
        return builder.toString();
    }

    /**
     * Both always return true, so the memo and custom-text checks always take the allowed branch.
     */
    private boolean isAllowMemo() {
        return true;
    }

    private boolean isAllowCustomText() {
        return true;
    }

    /**
     * Takes the size without committing the edit and asks auto-locate to confirm it against the
     * window that holds the size spinner; a refusal returns false.
     */
    public boolean confirmAutoBorrowSizeBeforeSend() {

        boolean valid = true;

        if (autoLocateImpl != null) {

            int intValue = autoLocateImpl.getModel().getOrderQuantity(false);
            if (!autoLocateImpl.confirmSizeChange(SwingUtilities.windowForComponent(sizeSpinner), intValue)) {
                valid = false;
            }
        }

        return valid;
    }
}
