/*
 * Builds and drives the broker order-confirmation form: side, size, price, broker destination,
 * strategy, instruction, account and ref ID controls, plus short-locate, clearing-broker,
 * algo-strategy and summary areas. The constructor runs init on the event dispatch thread, then
 * updatePanelFromAction copies the action's order attributes into the controls, and
 * updateActionFromPanel later rebuilds those attributes from the controls. Control listeners keep
 * the summary panel, plugins, auto-borrow component and destination-change listeners in step with
 * each edit. Send and cancel share one guarded path that either keeps the dialog open for another
 * try or cleans up and disposes it. Side, order type, symbol data and the inherited
 * custom-destination fields are shared by most methods.
 */
package com.rentazo.fa.view.action;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderTerm;
import com.rentazo.fa.data.oe.RefIDUpdateListener;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.autocomplete.AutoCompleteDestinationComboBox;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Confirmation panel for broker orders, layered on ConfirmOrderPanel. It is the ActionListener of
 * its own Send and Cancel buttons, an OKButtonNotifier so the auto-borrow component can refresh
 * the send button, a QuantityCalculatorListener so the calculator can read symbol, account and
 * side and write a size back, and a RefIDUpdateListener so the ref ID list is rebuilt when the
 * known ref IDs change.
 */
public class BrokerConfirmOrderPanel extends ConfirmOrderPanel
        implements ActionListener, OrderTypeConstants, OKButtonNotifier, QuantityCalculatorListener, RefIDUpdateListener {
    private Logger log = LoggerFactory.getLogger("oe.brokerAction");
    /**
     * The bundle and every label below are resolved once, when the class is initialised;
     * ResourceBundle.getString throws MissingResourceException for an absent key, which would fail
     * class initialisation as a whole rather than a single dialog.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private static final String SIDE_LABEL = theStringBundle.getString("BCOP_SideLabel");
    private static final String SIZE_LABEL = theStringBundle.getString("BCOP_SizeLabel");
    private static final String PRICE_LABEL = theStringBundle.getString("BCOP_PriceLabel");
    private static final String BROKER_DEST_LABEL = theStringBundle.getString("BCOP_BrokerDestinationLabel");
    private static final String BROKER_STRATEGY_LABEL = theStringBundle.getString("BCOP_BrokerStrategy");
    private static final String INSTRUCTION_LABEL = theStringBundle.getString("BCOP_InstructionLabel");
    private static final String ACCOUNT_LABEL = theStringBundle.getString("BCOP_AccountLabel");
    /**
     * A literal, not looked up in the bundle, so this label is the same in every locale.
     */
    private static final String REFID_LABEL = "Ref. ID";
    private static final String SHORT_LOCATE_LABEL = theStringBundle.getString("BCOP_ShortLocateLabel");
    private static final String NONE_STRING = OrderEntryFieldStrings.resourceHandler.getString("combo.box.side.value.none");
    private static final String OK_STRING = theStringBundle.getString("BCOD_Send_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    private static final String EMPTY = "";
    private static final String SPACE = " ";
    /**
     * Side codes compared with getSide(). SHORT and SSX are both treated as short sales: they
     * force account type 4, show the short-locate panel, enable auto-locate and add the locate
     * attributes on send. Other codes such as 2 and 99 appear as literals in doSideOverride and
     * getAccountType.
     */
    private static final int BUY = 1;
    private static final int SHORT = 3;

    private static final int SSX = 6;

    /**
     * Despite its name this button shows and cycles the order side, not the order type; its text
     * is turned into a side code by setSideType, while the limit/market order type follows the
     * price text instead.
     */
    private JButton orderTypeButton = new JButton();
    private SizeSpinnerWithIsEditing sizeSpinner;
    private QuantityCalculatorButton qtyCalcButton;
    private PriceSpinnerWithIsEditing priceSpinner;
    /**
     * Editable auto-complete list of destinations. Its items are OEFieldDestination objects or
     * plain strings for custom destinations, so every reader checks the item type before casting;
     * the list is sorted with the same case-insensitive order it is built with.
     */
    private final AutoCompleteComboBox brokerDestinationCB = new AutoCompleteDestinationComboBox(new Vector<OEFieldDestination>(),
            AutoCompleteComboBox.CASE_INSENSITIVE_ORDER);
    private AlgoStrategyComboBox brokerStrategyCB;
    private NJComboBox instructionCB;
    private AccountComboBox accountCB;
    private RefIDComboBox refIDCB;
    private NJComboBox shortLocationCB;
    /**
     * Shared between the renderer installed by initBrokerDestColorRenderer and the selection
     * colour set when a destination is chosen; its destination list is refreshed each time
     * updatePanelFromAction reloads the combo.
     */
    private DestinationComboBox.DestinationColors brokerDestinationColors = new DestinationComboBox.DestinationColors();
    private LastBidAskPanel lastBidAskPanel;
    private JPanel destinationInfoPanel = new JPanel(new BorderLayout());
    private JPanel shortInfoPanel;
    private JPanel shortLocationPanel;
    private ClearingBrokerPanel clearingBrokerPanel;
    /**
     * Created in createShortLocationPanel, so it stays null until addComponents has built the
     * short-info area; several callers check for null because listeners and overrides can run
     * before that point.
     */
    private AutoBorrowSingleOrderImpl autoLocateImpl = null;
    private JPanel targetDetailsHolderPanel = new JPanel();
    private JPanel orderDetailsHolderPanel = new JPanel();
    private JPanel orderDetailsHeaderPanel;
    private final ConfirmOrderSummaryPanel summaryPanel;
    private String symbolString = SPACE;
    /**
     * destinationDisplayNameString is what the destination listener compares against to decide
     * whether the destination really changed; for a custom destination it holds the custom name
     * rather than the broker's display string.
     */
    private String destinationString = NONE_STRING;
    private String destinationDisplayNameString = NONE_STRING;
    /**
     * Components kept out of the second font pass in addComponents, so they keep defaultFont while
     * the rest get defaultFont2. Entries are added in addComponents and in
     * createShortInfoPanel/createShortLocationPanel, all before that pass runs.
     */
    private List<Component> excludeFont = new ArrayList<Component>();

    private final JButton okButton = new JButton(OK_STRING);
    private final JButton cancelButton = new JButton(CANCEL_STRING);
    private LAFButtonbarPanel buttonPanel = null;
    private ActionListener zlistener; // notified when the send or cancel action is handled
    private final HeldCheckBox heldCheckBox = new HeldCheckBox();
    /**
     * These fonts are static, so the constructor's reassignment under CompanyBrand.isSAC() affects
     * every instance created afterwards. Otherwise defaultFont2 is the same object as defaultFont
     * and the two font passes produce the same font.
     */
    private static Font defaultFont = LAFSettings.getDefaultFont();
    private static Font defaultFont2 = defaultFont;
    private static Font boldFont = defaultFont.deriveFont(Font.BOLD);
    /**
     * Reused by adjustDestinationPanel whenever there is no algo panel to show, leaving
     * destinationInfoPanel as one empty cell.
     */
    private final FormLayout emptyLayout = new FormLayout("default", "default");
    private final ILFrame parentFrame;
    private final PackVerticalDialog dialog;
    private final BrokerAction action;
    private boolean okButtonClicked = false; // flag for whether the "send" button was used

    /**
     * Stored account type from attribute 87; getAccountType overrides it with 4 for short sides
     * and side 99, so this value is returned only for other sides.
     */
    private int accountType = 1;
    /**
     * Initial spinner price; updatePanelFromAction replaces it with the loaded price when the
     * action's price type is market.
     */
    private double defaultPrice = 0.;
    /**
     * Price increment, tick multiplier and size increment come from setIncrements; these literals
     * hold only until the first successful read of the order-entry defaults.
     */
    private double priceIncrement = .01;
    private int priceMultiplier = 1;
    private int sizeIncrement = 100;
    /**
     * Default size handed to the size spinner when addComponents creates it.
     */
    private int defaultSize = 5000;
    private int side = BUY; // Default to "buy"
    private int orderType = 1; // 1 = limit, 0 = market
    /**
     * Ref ID in use before a target replaced it, so deselecting the target in
     * handleAutoPluginActionEvent can restore it; setRefIDComponentValue records every non-target
     * value here.
     */
    private String lastNonTargetRefId = null;
    /**
     * Which spinner gets initial focus in setDefaultFocusComponent; updatePanelFromAction replaces
     * it from attribute 212, and only "price" (any case) selects the price field.
     */
    private String focusField = "size";
    /**
     * Last size parsed by the size increment listener. A new size equal to 100, 1000 or 1000000
     * times this value moves focus on; for example oldSize 5 and a new size of 5000 matches the
     * 1000 factor.
     */
    private double oldSize = 0.;
    /**
     * Set from the superclass in updatePanelFromAction; sent as the price of a market order and
     * always stored under ID 65347.
     */
    private double marketPrice = 0.;
    /**
     * Key for per-set order-entry defaults; stays null when no dialog is given, and then the
     * default lookups and the decimal-places preference use no set key.
     */
    private Object oeDefaultSetKey = null;
    /**
     * When true, reaching "MKT" in the price spinner moves focus to the next field; backward focus
     * traversal into the price field turns it off and any typed key turns it on again.
     */
    private boolean autoTabMKT = true;
    private SymbolData symbolData;
    private PretradeSizeLink pretradeLink;
    /**
     * Multi-order-edit listeners that receive override events from sendOverrideEvent; a Vector, so
     * add and remove are synchronized.
     */
    private List<MultiOrderEditListener> actionListeners = new Vector<>();
    /**
     * Lets sendOrCancel run at most once until a path that keeps the dialog open sets it back to
     * false; a second click while it is true is only logged.
     */
    private AtomicBoolean isActionHandled = new AtomicBoolean(false);

    /**
     * Builds the panel in a fixed order: fonts, summary panel, fields, buttons and button panel,
     * init on the event dispatch thread, the destination renderer, loading the action into the
     * controls, helper plugins, and last the target details area, which asks for the target plugin
     * panel after plugins are activated. summaryPanel is created first because the setters called
     * while loading write to it.
     */
    public BrokerConfirmOrderPanel(final ILFrame parentFrame, PackVerticalDialog dialog, BrokerAction action, boolean useTimer,
            boolean ignoreEmptyDest) {
        super(action);
        if (CompanyBrand.isSAC()) {
            defaultFont = LAFSettings.getDefaultFont();
            // Under CompanyBrand.isSAC() the second font is one point larger than the default, for
            // example 12 becoming 13, and that larger font is what most controls get in the second
            // font pass.
            defaultFont2 = defaultFont.deriveFont((float) (defaultFont.getSize() + 1));
            boldFont = defaultFont.deriveFont(Font.BOLD);
        }
        summaryPanel = new ConfirmOrderSummaryPanel(this, useTimer, ignoreEmptyDest);

        this.parentFrame = parentFrame;
        this.dialog = dialog;
        this.action = action;

        okButton.setName("button.send");
        cancelButton.setName("button.cancel");

        okButton.setOpaque(false);
        cancelButton.setOpaque(false);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        createButtonPanel();
        // make sure default action sets are used when subscribing to a symbol
        if (this.dialog != null && action instanceof BrokerAction) {
            oeDefaultSetKey = PackVerticalDialog.getSubScribeSymbolString(action);
        }
        setSendButton(okButton);

        // invokeAndWait blocks until init has finished on the event dispatch thread, so the steps
        // below see what it built; if it throws, the stack trace is printed and construction
        // carries on.
        try {
            new InvokeLater() {
                // init on the EDT
                @Override
                public void run() {
                    BrokerConfirmOrderPanel.this.init();
                }
            }.invokeAndWait();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Installed after init so the renderer applies to the destination combo as laid out; it
        // shares brokerDestinationColors with the destination listener.
        initBrokerDestColorRenderer();

        // Loads the action's attributes (symbol, side, size, price, destinations, account and so
        // on) into the controls before plugins are prepared and activated, so plugins start from
        // the loaded values.
        updatePanelFromAction(action);

        confirmPrepHelperPlugins(action);
        activateAllRegisteredPlugins();
        initTargetDetailsPanel();

        // symbolData is set during updatePanelFromAction only when the action carried a
        // SymbolData, so the summary gets the subscribed symbol string only in that case.
        if (symbolData != null) {
            summaryPanel.setSymbolData(symbolData.getSubscribedSymbolString());
        }
    }

    /**
     * With the clearing-broker feature a second growing column follows Cancel, so the held box and
     * buttons sit centred; without it only the left column grows and they are pushed to the right
     * edge. Row 2 holds the controls between 3px and 1px padding rows.
     */
    private void createButtonPanel() {
        buttonPanel = new LAFButtonbarPanel();

        if (FeatureData.useClearingBroker()) {
            buttonPanel.setLayout(new FormLayout("5dlu, 0px:grow, default, 10dlu, default, 5dlu, default, 0px:grow, 5dlu",
                    "3px, default, 1px"));
        } else {
            buttonPanel.setLayout(
                    new FormLayout("5dlu, 0px:grow, default, 10dlu, default, 5dlu, default, 5dlu", "3px, default, 1px"));
        }

        CellConstraints cell = new CellConstraints();
        buttonPanel.add(heldCheckBox, cell.xy(3, 2));
        buttonPanel.add(okButton, cell.xy(5, 2));
        buttonPanel.add(cancelButton, cell.xy(7, 2));
    }

    public LAFButtonbarPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Replays the current form state once plugins are initialised: size text as event 4, price
     * text as event 5, side as event 17 from the side button, the account as event 2 and the ref
     * ID as event 19. The blank account entry and non-string ref IDs are not sent.
     */
    @Override
    protected void postInitNotifyPlugins() {
        String sizeText = sizeSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(this, 4, sizeText));

        String priceText = priceSpinner.getCurrentEditValue();
        notifyPlugins(new AutoPluginActionEvent(this, 5, priceText));

        notifyPlugins(new AutoPluginActionEvent(orderTypeButton, 17, getSide()));

        Object selectedItem = accountCB.getSelectedItem();
        if (selectedItem instanceof OEMessageAccount) {
            OEMessageAccount oeMessageAccount = (OEMessageAccount) selectedItem;
            notifyPlugins(new AutoPluginActionEvent(this, 2, oeMessageAccount));
        }

        // We also need to notify the plugins of the refID selection
        selectedItem = refIDCB.getSelectedItem();
        if (selectedItem instanceof String) {
            String refID = (String) selectedItem;
            notifyPlugins(new AutoPluginActionEvent(this, 19, refID));
        }
    }

    /**
     * After the normal dispatch, events 4, 1 and 17 also refresh the PMS compliance plugin with
     * the current symbol and order type; other event types only reach the plugins.
     */
    @Override
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {
        super.notifyPlugins(pluginEvent);

        // refresh the PMS compliance plugin for the relevant order changes
        if (pmsComplianceOrderPlugin != null && (pluginEvent.getEventType() == 4
                || pluginEvent.getEventType() == 1
                || pluginEvent.getEventType() == 17)) {
            updatePMSComplianceOrderPlugin();
        }
    }

    /**
     * Skipped while no PMS compliance plugin exists, so setOrderType can call this before or
     * without the plugin.
     */
    private void updatePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            updatePMSComplianceOrderPlugin(symbolData, getOrderType());
        }
    }

    /**
     * Creates every control, wires its listeners and lays out the panel. Order matters:
     * setIncrements runs before the spinners read its values, accountCB exists before
     * createShortInfoPanel reads its selection, and the font passes come after every excluded
     * component has been added to excludeFont.
     */
    @Override
    public void addComponents() {
        JLabel sideLabel = new JLabel(SIDE_LABEL);
        JLabel sizeLabel = new JLabel(SIZE_LABEL);
        JLabel priceLabel = new JLabel(PRICE_LABEL);
        JLabel brokerLabel = new JLabel(BROKER_DEST_LABEL);
        JLabel destinationLabel = new JLabel(BROKER_STRATEGY_LABEL);
        JLabel instructionLabel = new JLabel(INSTRUCTION_LABEL);
        JLabel accountLabel = new JLabel(ACCOUNT_LABEL);
        JLabel refIDLabel = new JLabel(REFID_LABEL);

        // Registered before refIDCB is created, which is why refIDsUpdated checks refIDCB for
        // null.
        OERefIDsData.addRefIDUpdateListener(this);
        orderTypeButton.setName("button.order.type");

        if (LookAndFeelUtil.isLookAndFeelSystem()) {
            orderTypeButton.setMargin(new Insets(2, 4, 2, 4));
        }

        // Starts as Buy; updatePanelFromAction later sets the text from the action's side for
        // every side other than BUY.
        orderTypeButton.setText(OrderEntryStrings.BUY_STRING);
        orderTypeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The side text is cycled first so the summary panel and the side-change
                // notification both see the new side.
                toggleSideButtonText();
                updateSummaryPanel();
                notifySideChanged();
            }
        });

        orderTypeButton.setHorizontalAlignment(SwingConstants.CENTER);
        orderTypeButton.setVerticalAlignment(SwingConstants.CENTER);

        setIncrements();

        sizeSpinner = new SizeSpinnerWithIsEditing(6);
        sizeSpinner.setName("field.size");
        sizeSpinner.setLotSizeSpinning(true);
        sizeSpinner.setIncrement(getSymbolData());
        sizeSpinner.setDefaultSize(defaultSize);

        // Each edit pushes the current text to the summary and refreshes the auto-locate state,
        // without parsing or validating it.
        sizeSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String sizeText = sizeSpinner.getCurrentEditValue();
                setSizeChanged(sizeText);
            }

        });

        // Runs on spinner increments: parses the text with the default locale's number format and
        // truncates values of 1 or more to int. A value below 1, including 0, only updates
        // oldSize. Otherwise it may move focus, sends override event 3001 with the size, tells
        // plugins (event 4) only when the size differs from oldSize, and refreshes auto-locate.
        // Unparseable text is only logged.
        sizeSpinner.addIncrementActionListener(new IncrementActionListener() {
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                String valueStr = sizeSpinner.getCurrentEditValue();
                setSizeChanged(valueStr);
                int intValue = 0;
                try {

                    Number tempNum = NumberFormat.getNumberInstance().parse(valueStr);
                    double doubleValue = tempNum.doubleValue();
                    if (doubleValue < 1) {
                        oldSize = doubleValue;
                    } else {
                        intValue = (int) doubleValue;
                        // move focus on when the size was just scaled by 100, 1000 or 1000000
                        if (intValue == oldSize * 100 || intValue == oldSize * 1000 || intValue == oldSize * 1000000) {
                            KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();

                            fm.focusNextComponent();
                        }
                        boolean sizeChanged = false;
                        if (oldSize != doubleValue) {
                            sizeChanged = true;
                        }
                        oldSize = doubleValue;

                        // Broadcast to multi-order-edit listeners; sendOverrideEvent sets
                        // notifyingSizeChange around it, so a listener that calls setSize does not
                        // write back into this spinner.
                        triggerEvent(3001, intValue);
                        if (sizeChanged) {
                            notifyPlugins(new AutoPluginActionEvent(this, 4,
                                    Integer.toString(intValue)));
                        }

                        updateAutoLocateState();
                    }
                } catch (ParseException pe) {
                    StringOut.println("COP Cannot parse: " + valueStr);
                }
            }
        });

        // The panel is both owner and listener, so the calculator reads symbol, account and side
        // through the ForCalculator methods and returns its result through fireQuantityUpdated.
        qtyCalcButton = new QuantityCalculatorButton(this, this);

        priceSpinner = new PriceSpinnerWithIsEditing(true, 6);
        priceSpinner.setName("field.price");
        priceSpinner.setPrice(defaultPrice, getSymbolData());
        priceSpinner.setPriceIncrement(priceIncrement);
        priceSpinner.setIncrementMultiplier(priceMultiplier);

        // Every price edit goes through setPriceChanged, which sets the order type from the text,
        // updates the summary and sends plugin event 5.
        priceSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                String priceText = priceSpinner.getCurrentEditValue();
                setPriceChanged(priceText);
            }
        });

        // backward focus traversal into the price field disables the automatic tab on "MKT"
        priceSpinner.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                if (e instanceof FocusEvent) {
                    FocusEvent event = e;
                    // Only backward traversal, such as Shift+Tab, turns off the automatic tab on
                    // "MKT"; the user can then step back into a "MKT" price without being moved on
                    // again, while any other cause of focus gain turns it back on.
                    if (event.getCause().equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)) {
                        autoTabMKT = false;
                    } else {
                        autoTabMKT = true;
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
            }

        });

        // typing re-enables the automatic tab on "MKT"
        priceSpinner.getTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                autoTabMKT = true;
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });

        priceSpinner.addIncDecListeners();
        // Handles each increment of the price spinner; lastText holds the previous text so a move
        // away from "MKT" can be detected and the new price rounded to two places.
        priceSpinner.addIncrementActionListener(new IncrementActionListener() {

            protected String lastText = null;

            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                priceSpinner.warnOnInvalidPriceText();
                String priceText = priceSpinner.getCurrentEditValue();
                // Example: previous text "MKT", new text "12.50"; the rounded value 12.5 gives
                // "12.5", which differs as a string but not as a number, so setValue is not
                // called. New text "12.3456" gives a different number after Util.round(..., 2) and
                // is written back. Values of .01 or less are left as typed.
                if (("MKT".equals(lastText)) && !("MKT".equals(priceText))) {
                    try {
                        String curText = priceText;
                        Number num = NumberFormat.getInstance().parse(priceText);
                        if (num.doubleValue() > .01) {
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
                    } catch (ParseException e1) {
                        // do nothing here...
                    }
                }
                // lastText keeps the possibly rounded text, and setPriceChanged then sees the same
                // value the spinner shows.
                lastText = priceText;
                setPriceChanged(priceText);
                if ("MKT".equals(priceText) && autoTabMKT) {
                    KeyboardFocusManager fm = DefaultFocusManager.getCurrentKeyboardFocusManager();

                    fm.focusNextComponent();
                }
            }

        });

        priceSpinner.setColumns(6);

        // Editable so the user can type a custom destination; a typed string reaches the
        // destination listener as a String item and goes through initCustomDest.
        brokerDestinationCB.setEditable(true);
        brokerDestinationCB.setName("field.broker.destination");

        brokerStrategyCB = new AlgoStrategyComboBox();
        brokerStrategyCB.setName("field.broker.strategy");
        brokerStrategyCB.setEditable(false);

        instructionCB = initComboBox(null);
        instructionCB.setName("field.instruction");

        accountCB = new AccountComboBox(false);
        accountCB.setName("field.account");
        // The cast relies on the account combo's editor being a JTextField; its border is removed
        // so the editor blends into the combo.
        JTextField comboEditField = (JTextField) accountCB.getEditor().getEditorComponent();
        comboEditField.setBorder(null);

        accountCB.setEditable(true);
        accountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
        accountCB.insertBlankAccount(); // correct way to add a blank entry
        // The form therefore starts with no real account selected; getAccountForCalculator returns
        // null for the blank entry, and sendOrCancel refuses to send until an account is chosen.
        accountCB.selectBlankAccount(); // then call this
        accountCB.setRenderer(new AllAccountRenderer());
        // First of two account listeners: reloads the ref ID choices for the new account. The
        // blank account was selected before this listener was added, so refIDCB, assigned below,
        // exists before any selection reaches it.
        accountCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refIDCB.updateDefaultRefIDList(accountCB.getSelectedAccount(), true);
            }
        });

        refIDCB = new RefIDComboBox();
        refIDCB.setName("field.refid");

        // Prototype values hold the combo widths steady so long entries do not resize the form;
        // under CompanyBrand.isSAC() the destination combo sizes to its contents instead.
        if (!CompanyBrand.isSAC()) {
            brokerDestinationCB.setPrototypeDisplayValue("XXXXXXXXXXXXXX");
        }
        brokerStrategyCB.setPrototypeDisplayValue("XXXXXXXXXXXX");
        instructionCB.setPrototypeDisplayValue("XXXXXXXXXXXX");
        refIDCB.setPrototypeDisplayValue("XXXXXXXXXX");

        brokerDestinationCB.setMaximumRowCount(15);
        instructionCB.setMaximumRowCount(15);
        refIDCB.setMaximumRowCount(15);

        // Resolves the chosen item to a destination: an OEFieldDestination directly, a String
        // through initCustomDest and customDestParent, anything else as absent. isCustomDest is
        // cleared first, so only initCustomDest can set it again before it is read. Strategy,
        // instructions, summary and listeners update only when the destination changed, while
        // clearing broker and short locate are refreshed on every event. An absent destination
        // clears the dependent fields and disables sending.
        brokerDestinationCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                isCustomDest = false;
                AutoCompleteComboBox cb = (AutoCompleteComboBox) e.getSource();
                Optional<OEFieldDestination> brokerDestination;
                if (cb.getSelectedItem() instanceof OEFieldDestination) {
                    brokerDestination = Optional.fromNullable((OEFieldDestination) cb.getSelectedItem());
                } else if (cb.getSelectedItem() instanceof String) {
                    initCustomDest(cb.getSelectedItem().toString());
                    brokerDestination = Optional.fromNullable(customDestParent);
                } else {
                    brokerDestination = Optional.absent();
                }
                if (brokerDestination.isPresent()) {
                    OEFieldDestination destination = brokerDestination.get();
                    boolean destinationChanged = false;
                    if (isCustomDest) {
                        // A change is judged against destinationDisplayNameString, so reselecting
                        // the same destination keeps the strategy and instruction the user already
                        // chose.
                        destinationChanged = !destinationDisplayNameString.equals(customDestName);
                    } else {
                        destinationChanged = !destinationDisplayNameString.equals(destination.getDestination());
                    }
                    if (destinationChanged) {
                        // update the selection color first if we're using one
                        if (brokerDestinationColors != null) {
                            brokerDestinationColors.updateEditableComboSelectionColor(brokerDestinationCB, destination);
                        }
                        // set the destinationString
                        setBrokerDestinationString(destination);
                        // update the ex destination combo
                        initStrategyCombo(destination, true); // select the default
                        populateDefaultInstructions(destination.getDestination(), getSymbolString());
                    }

                    // The clearing-broker list depends on account, destination and symbol exchange
                    // (0 without symbol data); a target's clearing-broker override wins over the
                    // destination's default broker.
                    if (FeatureData.useClearingBroker()) {
                        int exchangeCode = 0;
                        if (symbolData != null) {
                            exchangeCode = symbolData.getExchangeInt();
                        }
                        clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(),
                                ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination.getDestination()),
                                exchangeCode);

                        String tgtClrBkr = getClearingBrokerTargetOverride();

                        if (tgtClrBkr != null) {
                            clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                        } else {
                            clearingBrokerPanel.setDefaultClearBroker(destination.getDestination());
                        }
                    }

                    // Update the short locate combo
                    Object acctObj = accountCB.getSelectedItem();
                    if (acctObj instanceof OEMessageAccount) {
                        OEMessageAccount oeMessageAccount = (OEMessageAccount) acctObj;

                        String destStr2 = getSelectedDestination();

                        // setComboBoxToAccount picks the locate for the account, destination and
                        // symbol and returns it; the same value goes to the auto-borrow component
                        // so both show one locate.
                        String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount, destStr2,
                                symbolData);

                        // Update the auto borrow panel
                        autoLocateImpl.shortLocateChanged(shortLocate);

                        updateAutoLocateState();
                    }

                    if (destinationChanged) {
                        updateSummaryPanel();
                        adjustDestinationPanel();
                        notifyDestinationChangedListeners();
                    }
                } else {
                    // Make sure we clear the destination string to ensure that the instructions are repopulated
                    clearBrokerDestinationString();
                    initStrategyCombo(null, true); // select the default
                    populateDefaultInstructions(null, getSymbolString());
                    updateSummaryPanel();
                    adjustDestinationPanel();
                    notifyDestinationChangedListeners();
                    // setCanSend also forces false whenever no destination index is selected,
                    // unless the summary panel ignores an empty destination.
                    setCanSend(false);
                }
            }
        });

        // Changing the strategy rebuilds the algo parameter area in adjustDestinationPanel, so the
        // parameter panel matches the selected strategy, then updates the summary and destination
        // listeners.
        brokerStrategyCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String strategyDisplayName = brokerStrategyCB.getSelectedStrategyDisplayName();
                setExDestString(strategyDisplayName);
                adjustDestinationPanel();
                updateSummaryPanel();
                notifyDestinationChangedListeners();
            }
        });

        // Instruction changes affect only the summary here; the order attribute is read from the
        // combo again when the action is built.
        instructionCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String instructionString = getSelectedInstructionString();
                setInstructionString(instructionString);
                updateSummaryPanel();
            }
        });

        // Second account listener: refreshes the clearing broker (when a destination resolves),
        // the short-locate choice and auto-borrow state, the summary account name, packs the
        // dialog and tells plugins with event 2. The blank entry fails the instanceof check, so
        // choosing it changes none of these.
        accountCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Also have to update the short locate combo
                Object acctObj = accountCB.getSelectedItem();
                if (acctObj instanceof OEMessageAccount) {
                    OEMessageAccount oeMessageAccount = (OEMessageAccount) acctObj;
                    OEFieldDestination brokerDest = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());

                    if (FeatureData.useClearingBroker() && brokerDest != null) {
                        int exchangeCode = 0;

                        if (symbolData != null) {
                            exchangeCode = symbolData.getExchangeInt();
                        }

                        String bdest = brokerDest.getDestination();
                        boolean brequired = ClearingBrokerPanel.defaultBrokerRequiredByDestination(bdest);

                        clearingBrokerPanel.updateClearingBrokers(oeMessageAccount, brequired, exchangeCode);

                        String tgtClrBkr = getClearingBrokerTargetOverride();

                        if (tgtClrBkr != null) {
                            clearingBrokerPanel.setSelectedClearingBroker(tgtClrBkr);
                        } else {
                            clearingBrokerPanel.setDefaultClearBroker(bdest);
                        }
                    }

                    String accountString = EMPTY;
                    if (oeMessageAccount != null) {
                        String shortLocate = AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, oeMessageAccount,
                                getSelectedDestination(), symbolData);

                        // Update the autoborrow panel
                        autoLocateImpl.shortLocateChanged(shortLocate);
                        autoLocateImpl.updateState();

                        accountString = oeMessageAccount.getDisplayName();
                        setAccountString(accountString);
                    }

                    updateSummaryPanel();
                    // The dialog is packed because the clearing-broker and short-locate contents
                    // can change width with the account.
                    resizeParent();

                    // Notify all the registered plugins that the user has selected a new Account
                    if (oeMessageAccount != null) {
                        notifyPlugins(
                                new AutoPluginActionEvent(this, 2, oeMessageAccount));
                    }
                }
            }
        });

        // Only String selections reach plugins as event 19; a null selection is ignored.
        refIDCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object selectedItem = refIDCB.getSelectedItem();
                if (selectedItem instanceof String) {
                    String refID = (String) selectedItem;
                    // Notify all registered listeners plugins that user has changed the refID
                    notifyPlugins(new AutoPluginActionEvent(this, 19, refID));
                }
            }
        });

        summaryPanel.setBackground(Color.GREEN);
        updateSummaryPanel();

        // using FormLayout requires a new column for every comp
        CellConstraints cell = new CellConstraints();
        // Labels sit in row 2 and controls in row 4 of matching columns: side 2, size 4,
        // calculator 5, price 6, destination 7, strategy 8, instruction 9, account 10, ref ID 11;
        // column 3 stays empty. Row 6 holds last/bid/ask and the short-info area.
        JPanel topPanel = new JPanel(new FormLayout(
                "5px, [80px,pref], default, fill:pref:grow, pref, fill:pref:grow, fill:pref:grow, fill:pref:grow, fill:pref:grow, fill:pref:grow, fill:pref:grow, 5px",
                "2dlu, default, 1px, fill:default, 5px, default, 2dlu"));
        topPanel.add(sideLabel, cell.xy(2, 2));
        topPanel.add(orderTypeButton, cell.xy(2, 4));
        topPanel.add(sizeLabel, cell.xy(4, 2));
        topPanel.add(sizeSpinner, cell.xy(4, 4));
        topPanel.add(qtyCalcButton, cell.xy(5, 4));
        topPanel.add(priceLabel, cell.xy(6, 2));
        topPanel.add(priceSpinner, cell.xy(6, 4));
        topPanel.add(brokerLabel, cell.xy(7, 2));
        topPanel.add(brokerDestinationCB, cell.xy(7, 4));
        topPanel.add(destinationLabel, cell.xy(8, 2));
        topPanel.add(brokerStrategyCB, cell.xy(8, 4));
        topPanel.add(instructionLabel, cell.xy(9, 2));
        topPanel.add(instructionCB, cell.xy(9, 4));
        topPanel.add(accountLabel, cell.xy(10, 2));
        topPanel.add(accountCB, cell.xy(10, 4));
        topPanel.add(refIDLabel, cell.xy(11, 2));
        topPanel.add(refIDCB, cell.xy(11, 4));

        lastBidAskPanel = new LastBidAskPanel(symbolData, priceSpinner);
        // the spaces on either side of the last/bid/ask panel grow with weights 57 and 43
        JPanel lastBidAskMainPanel = new JPanel(new FormLayout("0px:grow(57), default, 0px:grow(43)", "fill:default:grow"));
        lastBidAskMainPanel.add(lastBidAskPanel, cell.xy(2, 1));
        shortInfoPanel = createShortInfoPanel();
        // Last/bid/ask spans columns 2 to 7, and the short-info panel spans columns 8 to 11,
        // right-aligned and filled vertically, so it lines up under the strategy-to-ref-ID
        // controls.
        topPanel.add(lastBidAskMainPanel, cell.xyw(2, 6, 6));
        topPanel.add(shortInfoPanel, cell.xyw(8, 6, 4, "R,F"));

        // Hidden by default; initTargetDetailsPanel shows it, or removes it, once it knows whether
        // target details are placed above the order.
        orderDetailsHeaderPanel = new LAFToolbarPanel();
        orderDetailsHeaderPanel.setVisible(false);

        orderDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default, default"));
        orderDetailsHolderPanel.add(orderDetailsHeaderPanel, cell.xy(1, 1));
        orderDetailsHolderPanel.add(topPanel, cell.xy(1, 2));
        // important to keep this ordering:
        // target panel goes first
        // O/E details are second
        // summary panel is third

        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(targetDetailsHolderPanel);
        mainPanel.add(orderDetailsHolderPanel);
        mainPanel.add(summaryPanel);

        mainPanel.add(Box.createVerticalStrut(2));

        mainPanel.add(destinationInfoPanel);
        mainPanel.add(Box.createVerticalStrut(5));

        // The compliance plugin is added only when supported and when initPMSComplianceOrderPlugin
        // actually produced one.
        if (supportPMSComplianceOrderPlugin()) {
            initPMSComplianceOrderPlugin();

            if (pmsComplianceOrderPlugin != null) {
                mainPanel.add(pmsComplianceOrderPlugin);
                mainPanel.add(Box.createVerticalStrut(5));
            }
        }

        /*-------------------------------------------------------------------------
         * Change Fonts
         *-------------------------------------------------------------------------*/
        View.changeFontStatic(mainPanel, defaultFont, null);

        // these labels keep the default font
        excludeFont.add(sideLabel);
        excludeFont.add(sizeLabel);
        excludeFont.add(priceLabel);
        excludeFont.add(brokerLabel);
        excludeFont.add(destinationLabel);
        excludeFont.add(instructionLabel);
        excludeFont.add(accountLabel);
        excludeFont.add(refIDLabel);

        excludeFont.add(lastBidAskPanel.getLastLabel());
        excludeFont.add(lastBidAskPanel.getBidLabel());
        excludeFont.add(lastBidAskPanel.getAskLabel());

        // Second pass: everything except excludeFont gets defaultFont2, so the field labels, the
        // last/bid/ask labels and the short-locate and clearing-broker labels keep defaultFont
        // from the first pass. The summary panel is made bold last, overriding both passes.
        View.changeFontStatic(mainPanel, defaultFont2, excludeFont);

        View.changeFontStatic(summaryPanel, boldFont);

        // wrap the mainPanel in a container so it stays at the top instead
        // of growing to fill all the blank vertical space
        JPanel panel = new JPanel(new FormLayout("fill:pref:grow", "top:pref"));
        panel.add(mainPanel, cell.xy(1, 1));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Decides whether target details appear above the order fields: only when the
     * "placeTargetDetailsAboveAction" preference is true and a target plugin with a detail panel
     * exists. Then the details go into the holder, an "Order Information" header is added and grey
     * borders frame the order section. In every other case the holder is hidden and the header is
     * taken out of the order holder.
     */
    private void initTargetDetailsPanel() {
        boolean hasTargetDetails = false;
        targetDetailsHolderPanel.removeAll();
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        boolean targetPluginAboveAction =
                defaults.getBooleanProperty(null, "preference.defaults.placeTargetDetailsAboveAction", false);

        if (targetPluginAboveAction) {
            TargetPluginPanel targetPlugin = getTargetPluginPanel();
            if (targetPlugin != null) {
                TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();
                if (targetDetails != null) {
                    // put the details panel inside here
                    hasTargetDetails = true;
                    targetDetailsHolderPanel.setLayout(new FormLayout("fill:default:grow", "default"));
                    targetDetailsHolderPanel.add(targetDetails, "1,1");
                    View.changeFontStatic(targetDetails, defaultFont);
                    NLabel orderInfo = new NLabel("Order Information");
                    orderInfo.setFontBold();
                    orderDetailsHeaderPanel.setLayout(new FormLayout("3dlu, default, 3dlu", "1px, default, 1px"));
                    orderDetailsHeaderPanel.add(orderInfo, "2,2");
                    View.changeFontStatic(orderDetailsHeaderPanel, defaultFont);
                    Color borderColor = new Color(96, 96, 96);
                    orderDetailsHeaderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
                    orderDetailsHolderPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
                }
            }
        }
        targetDetailsHolderPanel.setVisible(hasTargetDetails);
        orderDetailsHeaderPanel.setVisible(hasTargetDetails);
        if (!hasTargetDetails) {
            orderDetailsHolderPanel.remove(orderDetailsHeaderPanel);
        }
    }

    /**
     * Reads size increment, price increment and tick multiplier from the order-entry defaults for
     * the current symbol and default-set key, falling back to 100, .01 and 1. An exception is
     * printed and leaves the previous values. It runs again from setSymbolString, so
     * symbol-specific defaults apply once the symbol is known.
     */
    private void setIncrements() {
        try {
            OrderEntryDefaults defaults = OESettingsData.getDefaults();
            sizeIncrement = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey, "oe.default.size", 100);

            priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, oeDefaultSetKey,
                    "oe.default.decimal.adjust", .01);
            priceMultiplier = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, oeDefaultSetKey,
                    "oe.default.tick.multiplier", 1);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * The combo can hold OEInstruction objects, plain strings such as the none entry, or
     * StringAttribute values; anything else, including no selection, yields an empty string.
     */
    protected String getSelectedInstructionString() {
        Object instructionObj = instructionCB.getSelectedItem();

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
     * Selects the first item whose toString equals the given instruction; when nothing matches the
     * current selection is kept, and before the combo exists nothing happens.
     */
    protected void setSelectedInstructionString(String instruction) {
        if (instructionCB == null) {
            return;
        }
        for (int x = 0; x < instructionCB.getItemCount(); x++) {
            Object instructionObj = instructionCB.getItemAt(x);
            String instructionString = EMPTY;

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
     * createShortLocationPanel must run first because it creates autoLocateImpl, used at the end.
     * The locate area starts hidden until a short side is chosen; the clearing-broker panel exists
     * only with the clearing-broker feature, so clearingBrokerPanel stays null otherwise and its
     * users check that feature first.
     */
    protected JPanel createShortInfoPanel() {
        shortLocationPanel = createShortLocationPanel();
        setShortLocationPanelVisible(false);

        JPanel panel = new JPanel(new FormLayout("default, 2px, pref", "fill:pref:grow"));
        panel.add(shortLocationPanel, "1,1");

        if (FeatureData.useClearingBroker()) {
            clearingBrokerPanel = new ClearingBrokerPanel();
            JLabel label = clearingBrokerPanel.getClearingBrokerLabel();
            excludeFont.add(label);
            panel.add(clearingBrokerPanel, "3,1");
        }
        autoLocateImpl.updateState();
        return panel;
    }

    /**
     * At this point the account combo holds the blank entry, so the locate list is built with no
     * account and the initial destination string. The combo is editable with auto-completion, and
     * its column is held between 100 and 160 pixels.
     */
    protected JPanel createShortLocationPanel() {
        Object acctObj = accountCB.getSelectedItem();
        OEMessageAccount acctMsg = acctObj instanceof OEMessageAccount ? (OEMessageAccount) acctObj : null;
        shortLocationCB =
                new NJComboBox<>(OEShortLocationsData.getLocationsWithBlank(acctMsg, destinationString, symbolData));
        shortLocationCB.setEditable(true);
        AutoCompleteDecorator.decorate(shortLocationCB);

        // AutoBorrowSupport lets the auto-borrow component read size, locate, symbol, account and
        // providers from this panel and report results back into it.
        autoLocateImpl = new AutoBorrowSingleOrderImpl(new AutoBorrowSupport());
        JComponent autoLocateComp = autoLocateImpl.getComponent();
        autoLocateImpl.updateState();

        JPanel shortPanel = new JPanel(new FormLayout("default, 2dlu, fill:[100px,default,160px], 5px, default", "fill:pref:grow"));

        JLabel label = new JLabel(SHORT_LOCATE_LABEL);
        excludeFont.add(label);
        shortPanel.add(label, "1,1");

        shortPanel.add(shortLocationCB, "3,1");
        shortPanel.add(autoLocateComp, "5,1");

        return shortPanel;
    }

    /**
     * Example: "MKT" sets order type 0 (market); "12.5" or any other text, including an empty one,
     * sets 1 (limit). The summary and plugin event 5 follow.
     */
    protected void setPriceChanged(String string) {
        setOrderTypeString(string);
        updateSummaryPanel();
        notifyPlugins(new AutoPluginActionEvent(this, 5, string));
    }

    protected void setSizeChanged(String string) {
        autoLocateImpl.updateState();

        setSizeString(string);
        updateSummaryPanel();
    }

    /**
     * Event 16 carries a Currency for the summary. Event 9 swaps the ref ID for a target: if the
     * selected target has a user ref ID, say "R1", the combo's current value is saved in
     * lastNonTargetRefId (when the combo is enabled) and "R1" is shown; with no target ref ID the
     * saved value is restored, or the symbol's default ref ID if none was saved. The combo ends
     * enabled, editable as OERefIDsData says.
     */
    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {
        super.handleAutoPluginActionEvent(pluginEvent);

        if (pluginEvent.getEventType() == 16) {
            summaryPanel.setTradingCurrency((Currency) pluginEvent.getEventObject());
        }

        if (pluginEvent.getEventType() == 9) {
            NTarget selectedTarget = getCurrentSelectedTarget();
            String userRefID = null;

            if (selectedTarget != null) {
                userRefID = selectedTarget.getUserRefID();
            }

            boolean refIDEditable = OERefIDsData.isEditableCB();

            if (Util.isNotEmpty(userRefID)) {
                // When a target is selected then we need to overwrite the refID with the targets refID
                if (refIDCB.isEnabled()) {
                    // We only want to record non-target refIDs
                    lastNonTargetRefId = (String) refIDCB.getSelectedItem();
                }

                setRefIDComponentValue(userRefID, true);
                refIDCB.setEditable(refIDEditable);
                refIDCB.setEnabled(true);
            } else {
                // When a target was unselected we need to revert back to the last non-target refID
                userRefID = lastNonTargetRefId;

                if (Util.isEmpty(userRefID)) {
                    // fall back to the default refID for the symbol
                    userRefID = OERefIDsData.getDefaultID(getSymbolData());
                }

                setRefIDComponentValue(userRefID, false);
                refIDCB.setEditable(refIDEditable);
                refIDCB.setEnabled(true);
            }
        }
    }

    public boolean isHeld() {
        return heldCheckBox.isHeld();
    }

    public void setHeld(boolean held) {
        heldCheckBox.setHeld(held);
    }

    /**
     * Cycles within two pairs: Sell and Sell Short, Buy and Buy Cover; any other text is kept but
     * still converted to a side. Choosing Sell Short shows the short-locate panel and going back
     * to Sell hides it. The dialog is packed after the change, so dialog must be non-null here.
     */
    public void toggleSideButtonText() {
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
        shortInfoPanel.revalidate();
        orderTypeButton.setText(buttonText);
        setSideType(buttonText);
        dialog.packVertically();
        dialog.packHorizontally(true);
    }

    private void setSideType(String buttonText) {
        setSide(OEFieldTradeType.getTradeTypeID(buttonText));
    }

    /**
     * Rebuilds the instruction list for a destination. With no destination the list is left empty,
     * returning before the final fallback. Otherwise the none entry comes first when the
     * destination allows it, then each instruction that lists the symbol's exchange or exchange
     * 15; if the symbol cannot be built, every instruction is kept. A list that ends up empty gets
     * the none entry, so a chosen destination always offers at least one instruction.
     */
    private void populateDefaultInstructions(String destinationString, String symbol) {
        instructionCB.removeAllItems();

        if (Strings.isNullOrEmpty(destinationString)) {
            return;
        }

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
                    // The symbol is rebuilt from its string for every instruction; this local
                    // shadows the symbolData field.
                    SymbolData symbolData = SymbolDataFactory.newInstance(symbol);
                    if (symbolData != null) {
                        int exchangeCode = symbolData.getExchangeInt();
                        boolean containsExchange = instruction.containsExchange(exchangeCode);
                        if (!containsExchange) {
                            // exchange code 15 is accepted as well as the symbol's own exchange
                            if (!instruction.containsExchange(15)) {
                                addInstruction = false;
                            }
                        }
                    }

                    if (addInstruction) {
                        instructionCB.addItem(instructions.get(i));
                    }
                }
            }
        }

        // At least one instruction value should be present for each broker combo selection.
        if (instructionCB.getItemCount() == 0) {
            instructionCB.addItem(OrderEntryStrings.NONE_STRING);
        }
    }

    private void updateSummaryPanel() {
        summaryPanel.updateSummary();
    }

    /**
     * A null options array gives an empty combo; items keep the array order.
     */
    protected NJComboBox initComboBox(String[] options) {
        NJComboBox cbInit = new NJComboBox<>();

        cbInit.setFont(defaultFont);
        for (int i = 0; options != null && i < options.length; i++) {
            cbInit.addItem(options[i]);
        }
        return cbInit;
    }

    /**
     * Replaces all items; a null combo is ignored and null options leave it empty.
     */
    protected void initComboBox(NJComboBox cbInit, List<String> options) {
        if (cbInit != null) {
            cbInit.removeAllItems();

            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    cbInit.addItem(options.get(i));
                }
            }
        }
    }

    /**
     * A JButton's action command defaults to its text, so the Send and Cancel buttons produce
     * OK_STRING and CANCEL_STRING, which sendOrCancel compares against.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        sendOrCancel(command, ev);
    }

    /**
     * Programmatic send; the listener set with setListener then receives a null event.
     */
    public void doSend() {
        sendOrCancel(OK_STRING, null);
    }

    public void doCancel() {
        sendOrCancel(CANCEL_STRING, null);
    }

    /**
     * compareAndSet lets only the first call through until a path that keeps the dialog open
     * resets the flag; the work runs later on the event dispatch thread. Send needs a real
     * account, freezes the form, commits spinner edits and asks auto-borrow to confirm the size,
     * and a refusal unfreezes for another try. Both paths then unregister and notify zlistener;
     * the completion check below reads the action after that call.
     */
    private void sendOrCancel(String command, ActionEvent ev) {
        if (isActionHandled.compareAndSet(false, true)) {
            StringOut.println("BrokerConfirmOrderPanel - " + command + " action");
            SwingUtilities.invokeLater(() -> {
                if (OK_STRING.equals(command)) { // if OK was pressed
                    OEMessageAccount acctMsg = getAccountForCalculator();
                    if (acctMsg == null) {
                        isActionHandled.set(false);
                        NewOrderVerifier.showNoAccountMessage(null, parentFrame.getJFrame());
                        return;
                    }

                    action.clearAbort();
                    okButtonClicked = true;

                    setFrozen(true);

                    // Commit any edit text that has not yet been saved from the spinner.
                    commitEdits();
                    if (!confirmAutoBorrowSizeBeforeSend()) {
                        isActionHandled.set(false);
                        okButtonClicked = false;

                        setFrozen(false);

                        return;
                    }
                } else {
                    // Notify the short locate that the Cancel button has been pressed.
                    notifyCanceled();
                    okButtonClicked = false;
                }

                // Drops this panel's EventRegistry registration under the key built from
                // parentFrame before zlistener is told.
                EventRegistry.removeListener("MMEntrySelectedEvent" + parentFrame.toString(), this);
                if (zlistener != null) {
                    zlistener.actionPerformed(ev);
                }

                // only close after a send error when configured to
                boolean closeOnError = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.closeonerror"));

                // Boolean.valueOf returns false for null or any text other than "true" (any case),
                // so an absent setting keeps the dialog open after an uncompleted send; outside
                // CompanyBrand.isSAC() the setting is ignored.
                if (!CompanyBrand.isSAC()) {
                    closeOnError = false;
                }
                // Example: a send whose order did not complete, with closeOnError false, resets
                // the flag, clears okButtonClicked and unfreezes so the user can correct and
                // resend; a cancel always closes.
                if (action.isOrderCompleted() == false && !(CANCEL_STRING.equals(command)) && (closeOnError == false)) {
                    // the order was not completed: keep the dialog open and re-enable it
                    isActionHandled.set(false);
                    okButtonClicked = false;

                    setFrozen(false);
                } else {
                    // The dialog position is remembered before disposal, only for a
                    // BrokerConfirmOrderDialog.
                    if (dialog instanceof BrokerConfirmOrderDialog) {
                        ((BrokerConfirmOrderDialog) dialog).setLastPosition();
                    }

                    cleanup();

                    dialog.dispose();
                }
            });
        } else {
            StringOut.println("BrokerConfirmOrderPanel - " + command + " action already handled!");
        }
    }

    /**
     * Changing the symbol string also re-reads the increments, because the defaults are looked up
     * per symbol.
     */
    protected void setSymbolString(String symbolString) {
        this.symbolString = symbolString;
        summaryPanel.setSymbolString(symbolString);
        this.setIncrements();
    }

    protected String getSymbolString() {
        return symbolString;
    }

    private void setSizeString(String sizeString) {
        summaryPanel.setSizeString(sizeString);
    }

    /**
     * Only the exact, case-sensitive text "MKT" means market; "mkt" counts as a limit price text.
     */
    protected void setOrderTypeString(String orderTypeString) {
        if (orderTypeString.equals("MKT")) {
            setOrderType(0);
        } else {
            setOrderType(1);
        }
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * Also pushes the type to the summary and the PMS compliance plugin, so every price edit
     * through setOrderTypeString refreshes compliance.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;

        summaryPanel.setOrderType(orderType);
        updatePMSComplianceOrderPlugin(); // Update PMS compliance plugin
    }

    /**
     * destinationString and the display name start equal; a custom destination with a non-empty
     * name replaces the display name and the summary text, while destinationString keeps the
     * broker display string.
     */
    private void setBrokerDestinationString(OEFieldDestination brokerDestination) {
        destinationString = brokerDestination.getDisplayString();
        destinationDisplayNameString = destinationString;

        if (isCustomDest && customDestName != null && customDestName.length() > 0) {
            destinationDisplayNameString = customDestName;
            summaryPanel.setDestinationString(customDestName);
        } else {
            summaryPanel.setDestinationString(destinationString);
        }
    }

    private void clearBrokerDestinationString() {
        summaryPanel.setDestinationString(EMPTY);
    }

    private void setExDestString(String exDestString) {
        summaryPanel.setExDestString(exDestString);
    }

    private void setInstructionString(String instructionString) {
        summaryPanel.setInstructionString(instructionString);
    }

    private void setAccountString(String accountString) {
        summaryPanel.setAccountString(accountString);
    }

    /**
     * A non-editable JComboBox ignores setSelectedItem for a value not in its list, so the combo
     * is made editable for the call and then restored; this lets a target's ref ID show even when
     * it is not a listed choice. Only non-target values are remembered for restoring.
     */
    public void setRefIDComponentValue(String refIDString, boolean isTargetRefId) {
        boolean isEditable = refIDCB.isEditableComboBox();
        refIDCB.setEditable(true);
        refIDCB.setSelectedItem(refIDString);
        refIDCB.setEditable(isEditable);

        if (!isTargetRefId) {
            lastNonTargetRefId = refIDString;
        }
    }

    private void initBrokerDestColorRenderer() {
        DestinationComboBox.DestColorRenderer brokerDestRenderer = new DestinationComboBox.DestColorRenderer();
        brokerDestRenderer.setDestinationColors(brokerDestinationColors);
        brokerDestRenderer.setComboBox(brokerDestinationCB);
        brokerDestinationCB.setRenderer(brokerDestRenderer);
    }

    /**
     * Builds the strategy list: for a custom destination a new list named after it plus its stored
     * strategy, otherwise the list from AlgoStrategyUtil, or an empty one when that returns null.
     * An empty list is set with no selection. With selectDefault the choice from
     * getDefaultExDestSelection wins, else the first item; without it the first item is chosen.
     * symbolData must be non-null when a default is looked up.
     */
    protected void initStrategyCombo(OEFieldDestination destination, boolean selectDefault) {
        String destinationName = null;
        if (destination != null) {
            destinationName = destination.getDestination();
        }
        AlgoStrategyList list = null;
        if (isCustomDest) {
            list = new AlgoStrategyList(customDestName, symbolData);
            list.addAlgoStrategyIfMissing(customDestStrategy);
        } else {
            list = AlgoStrategyUtil.getStrategyList(destinationName, symbolData, true, false);
        }
        if (list == null) {
            list = new AlgoStrategyList(destinationName, symbolData); // empty
        }
        if (list.isEmpty()) {
            brokerStrategyCB.setAlgoStrategyList(list);
        } else {
            brokerStrategyCB.setAlgoStrategyList(list);

            if (selectDefault) {
                String exdest = getDefaultExDestSelection(destinationName, symbolData.getSubscribedSymbolString(), list);
                if (exdest != null) {
                    brokerStrategyCB.setSelectedItem(exdest);
                } else if (brokerStrategyCB.getItemCount() > 0) {
                    brokerStrategyCB.setSelectedIndex(0);
                } else {
                    brokerStrategyCB.setSelectedIndex(-1);
                }
            } else if (brokerStrategyCB.getItemCount() > 0) {
                brokerStrategyCB.setSelectedIndex(0);
            } else {
                brokerStrategyCB.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Picks a strategy in three steps: the configured "oe.default.exdest" if the destination
     * equals the configured default destination and the list contains it; else the destination's
     * default ex destination if listed; else the none entry if listed; otherwise null. The symbol
     * string serves as the default-set key. Example: defaults name destination "X" with ex dest
     * "Y"; choosing "X" with "Y" listed selects "Y", any other destination skips to step two.
     */
    private String getDefaultExDestSelection(String destination, String symbolString, AlgoStrategyList exDestList) {
        String selection = null;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        String prefDest =
                CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolString, "oe.default.destination");
        if (Util.equals(destination, prefDest)) {
            String pref = CustomDefaultsUtil.getStringProperty(symbolData, defaults, symbolString, "oe.default.exdest");
            if (Util.isNotEmpty(pref) && exDestList.contains(pref)) {
                selection = pref;
            }
        }

        if (Util.isEmpty(selection)) {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination, exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }

        if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }

        return selection;
    }

    public OEDestinations getDestinations() {
        return OEServerConnection.getDestinations();
    }

    private void setMarketPrice(SymbolData symbolData, OrderAttributes attributes) {
        marketPrice = super.getMarketPrice(symbolData, attributes);
    }

    private double getMarketPrice() {
        return marketPrice;
    }

    /**
     * Reads symbol attribute 258 as formatted text and upper-cases it, so "usd" becomes "USD";
     * null when there is no symbol, no attribute or no text.
     */
    public static String getCurrency(SymbolData symbolData) {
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
     * Copies symbol facts into order attributes; null symbol data writes nothing. The security
     * type starts at 3 and becomes 1 for futures or 2 for options, and only those two add contract
     * size and tick value, each only when positive. The previous-close value depends on whether
     * zside is a buy. Maturity day and currency are added only when present, and symbology is
     * appended last.
     */
    public static void setAttrsFromSymbolData(OrderAttributes attributes, SymbolData symbolData, int zside) {
        if (symbolData != null) {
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
            Double pCloseOrOther = OEUtil.getPCloseOrOther(symbolData, OEUtil.isTradeTypeBuy(zside));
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
    }

    /**
     * This method will obtain values from the display and save them in the action.
     */
    public void updateActionFromPanel(BrokerAction action) {
        // Clears the attributes first, so only what is rebuilt here survives, apart from IDs 617
        // and 663 copied from the additional attributes. Fields follow in a fixed order;
        // appendAlgoParameters may abort the action, and the helper plugins and the side read-back
        // run only while it is not aborted. The side read back at the end is whatever the
        // attributes hold by then, so the summary shows the side actually sent.
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            attributes.clear();

            if (action.getAdditionalAttributes() != null) {
                PluginAttributes additionalAttributes = action.getAdditionalAttributes();

                if (additionalAttributes.get(617) != null) {
                    attributes.put(Integer.valueOf(617), additionalAttributes.get(Integer.valueOf(617)));
                }
                if (additionalAttributes.get(663) != null) {
                    attributes.put(Integer.valueOf(663), additionalAttributes.get(Integer.valueOf(663)));
                }
            }

            // ===============================================================
            // Fields from symbol data
            // ===============================================================
            SymbolData symbolData2 = getSymbolData();

            // map symbol data into the order attributes of the action
            setAttrsFromSymbolData(attributes, symbolData2, getSide());

            // add clearing broker
            if (FeatureData.useClearingBroker()) {
                String clearingBrokerStr = clearingBrokerPanel.getSelectedClearingBroker();
                if (clearingBrokerStr != null && clearingBrokerStr.length() > 0) {
                    StringAttribute clearingBroker =
                            new StringAttribute(826, clearingBrokerStr);
                    if (clearingBroker != null) {
                        attributes.put(Integer.valueOf(clearingBroker.getID()), clearingBroker);
                    }
                }
            }

            // getAccountType gives 4 for short sides and side 99, so the account type sent follows
            // the side chosen on the form.
            IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, getAccountType());

            attributes.put(Integer.valueOf(accountTypeAttribute.getID()), accountTypeAttribute);

            IntegerAttribute sideTypeAttribute = new IntegerAttribute(26, getSide());
            attributes.put(Integer.valueOf(sideTypeAttribute.getID()), sideTypeAttribute);

            int defaultSize = 0;
            // Size is written only when the spinner text is non-empty; an empty spinner sends no
            // size attribute.
            if (!Util.isEmpty(sizeSpinner.getText())) {
                defaultSize = sizeSpinner.getInteger();
                IntegerAttribute sizeAttribute = new IntegerAttribute(22, defaultSize);
                attributes.put(Integer.valueOf(sizeAttribute.getID()), sizeAttribute);
            }

            double price = priceSpinner.getDouble();
            // For a market order the stored market price is sent under ID 61 in place of the
            // spinner value.
            if (getOrderType() == 0) {
                price = getMarketPrice();
            }
            DoubleAttribute priceAttribute = new DoubleAttribute(61, price);
            attributes.put(Integer.valueOf(priceAttribute.getID()), priceAttribute);

            OEFieldDestination destinationField = getSelectedDestination(brokerDestinationCB, symbolData2.getExchangeInt());

            if (destinationField != null) {
                StringAttribute defaultDestAttribute;
                if (AGModel.FLEX_DEST_NAME.equals(destinationField.getDisplayString())) {
                    // the FLEX destination is sent under its FIX-compatible destination name
                    defaultDestAttribute = new StringAttribute(42, "JPMS-FLEX");
                } else {
                    defaultDestAttribute = new StringAttribute(42,
                            destinationField.getDestination());
                    StringAttribute displayDestAttribute = new StringAttribute(885,
                            destinationField.getDisplayString());
                    attributes.put(Integer.valueOf(displayDestAttribute.getID()), displayDestAttribute);
                }
                attributes.put(Integer.valueOf(defaultDestAttribute.getID()), defaultDestAttribute);

                // The algo genetics destination also sends a strategy marker of 2, its own name as
                // the strategy, and the master user's ID and domain.
                if (destinationField.getDisplayString().equals(AGModel.ALGO_GENETICS_DEST_NAME)) {
                    IntegerAttribute isStrategyAttribute = new IntegerAttribute(198, 2);
                    StringAttribute strategyNameAttribute = new StringAttribute(321,
                            AGModel.ALGO_GENETICS_DEST_NAME);
                    StringAttribute authUserAttribute = new StringAttribute(688,
                            UserData.getMasterUser().getUserID());
                    StringAttribute authDomainAttribute = new StringAttribute(689,
                            UserData.getMasterUser().getDomain());
                    attributes.put(Integer.valueOf(isStrategyAttribute.getID()), isStrategyAttribute);
                    attributes.put(Integer.valueOf(strategyNameAttribute.getID()), strategyNameAttribute);
                    attributes.put(Integer.valueOf(authUserAttribute.getID()), authUserAttribute);
                    attributes.put(Integer.valueOf(authDomainAttribute.getID()), authDomainAttribute);
                }
            }

            Object obj = accountCB.getSelectedItem();
            OEMessageAccount account = null;

            // The account number is added only for a real account; an exception while building the
            // attribute leaves it out silently.
            if (obj instanceof OEMessageAccount) {
                account = (OEMessageAccount) obj;
                try {
                    IntegerAttribute aNumberAttribute = new IntegerAttribute(60,
                            account.getAccountNumber());
                    attributes.put(Integer.valueOf(aNumberAttribute.getID()), aNumberAttribute);
                } catch (Exception e) {
                    // do nothing.  Should always be a valid Integer.
                }
            }

            String refID = null;
            // For an editable combo the editor text is read, so text typed but not yet committed
            // is sent; a null or empty ref ID adds no attribute.
            if (refIDCB.isEditable()) {
                ComboBoxEditor editor = refIDCB.getEditor();
                refID = (String) editor.getItem();
            } else {
                refID = (String) refIDCB.getSelectedItem();
            }
            if (refID != null && refID.length() > 0) {
                StringAttribute refIDAttribute = new StringAttribute(104, refID);
                attributes.put(Integer.valueOf(refIDAttribute.getID()), refIDAttribute);
            }

            // the user-defined destination name is added as a distinct field
            String destName;
            if (isCustomDest) {
                destName = customDestName;
            } else {
                // Example: with no destination selected and no custom destination, the literal
                // "zno_dest_provided" is written under ID 888.
                destName = destinationField != null ? destinationField.getDisplayString() : "zno_dest_provided";
            }

            String exDestName = null;
            String exDestDisplayName = null;
            // For FLEX the ex destination comes from the "base.algo" setting of the selected
            // algorithm in settings collection 19, and with no separate display name it falls back
            // to the ex destination itself.
            if (AGModel.FLEX_DEST_NAME.equals(destName)) {
                // the ex destination is the "base.algo" property of the selected model
                String algoName = getSelectedBrokerStrategyName(brokerStrategyCB);
                DataSource userData = UserData.getMasterUser();
                if (userData != null && algoName != null) {
                    SettingsCollection sc = userData.getSettingsCollection(19);
                    SettingsData sd = sc.get(algoName);
                    if (sd != null) {
                        exDestName = sd.get("base.algo");
                    }
                }
            } else {
                // for non FLEX orders, pluck the ex dest right off the algo strategy combo
                exDestName = getSelectedBrokerStrategyName(brokerStrategyCB);
                exDestDisplayName = getSelectedBrokerStrategyDisplayName(brokerStrategyCB);
            }
            if (Util.isEmpty(exDestDisplayName)) {
                exDestDisplayName = exDestName;
            }

            // An empty ex destination, or one equal to the none text ignoring case, adds neither
            // ID 106 nor ID 1244.
            if (exDestName != null && exDestName.length() > 0) {
                if (!exDestName.equalsIgnoreCase(NONE_STRING)) {
                    // add the regular exdest, then its display string
                    attributes.put(new StringAttribute(106, exDestName));
                    attributes.put(new StringAttribute(1244, exDestDisplayName));
                }
            }
            StringAttribute userdefDestAttribute = new StringAttribute(888, destName);
            attributes.put(Integer.valueOf(userdefDestAttribute.getID()), userdefDestAttribute);

            String instructionString = getSelectedInstructionString();
            if (instructionString != null && instructionString.length() > 0) {
                StringAttribute instructionAttribute = new StringAttribute(173, instructionString);
                attributes.put(Integer.valueOf(instructionAttribute.getID()), instructionAttribute);
            }

            IntegerAttribute orderTypeAttribute = new IntegerAttribute(27, getOrderType());
            attributes.put(Integer.valueOf(orderTypeAttribute.getID()), orderTypeAttribute);

            addTermAttribute(destinationField, attributes);

            DoubleAttribute marketPrice = new DoubleAttribute(65347, getMarketPrice());
            attributes.put(Integer.valueOf(marketPrice.getID()), marketPrice);

            addCurrentPrice(attributes, symbolData2);

            // Saves the algo parameters and may abort the action when they fail validation; the
            // later plugin steps check isAborted.
            appendAlgoParameters(action);

            OEUtil.addWheelFields(attributes, symbolData2);

            appendPMSComplianceFields(attributes);

            action.setHeld(isHeld());

            // Is the user selling short?
            if (getSide() == SHORT || getSide() == SSX) {
                // Short sides carry locate data unless feature 70 is enabled. The auto-borrow data
                // is saved first; then either the auto-borrow locate and approval code (IDs 61744
                // and 61745) or the plain locate under ID 384 is added, as isUseAutoBorrowCode
                // decides. An empty locate adds nothing.
                if (!UserData.getMasterUser().isFeatureEnabled(70)) {
                    String shortLocation = getShortLocatorString();
                    // Add in the short location attribute.
                    if (shortLocation != null && shortLocation.length() > 0) {
                        // Add AutoBorrow-specific data, e.g. the provider id.
                        AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(shortLocation);
                        autoBorrowData.saveTo(attributes);

                        if (isUseAutoBorrowCode(shortLocation)) {
                            StringAttribute locationAttribute = new StringAttribute(61744,
                                    getAutoBorrowShortLocate());
                            attributes.put(Integer.valueOf(61744), locationAttribute);

                            StringAttribute approvalAttribute = new StringAttribute(
                                    61745, getAutoBorrowApprovalCode());
                            attributes.put(Integer.valueOf(61745), approvalAttribute);
                        } else {
                            // plain locate when no auto-borrow code is used
                            StringAttribute locationAttribute = new StringAttribute(384,
                                    shortLocation);
                            attributes.put(Integer.valueOf(384), locationAttribute);
                        }
                    }
                }
            }

            // give a chance to other plugins to register additional order attributes
            if (!action.isAborted()) {
                confirmHelperPlugins(action);
            }

            // save the converted side back into the panel so in-flight summary panel is not wrong
            if (!action.isAborted()) {
                IntegerAttribute sideAttribute = (IntegerAttribute) attributes.get(26);
                if (sideAttribute != null) {
                    setSide(sideAttribute.getInteger());
                }
            }

            summaryPanel.updateActionFromPanel(action);
        }
    } // updateActionFromPanel

    /**
     * Uses the default time in force only when it parses to a term and the destination's expire
     * list contains that term's name; a configured term outside that list is logged and replaced
     * by 0, the same value sent when there is no default or no destination.
     */
    private void addTermAttribute(OEFieldDestination dest, OrderAttributes attributes) {
        // Initiate the orderTerm to null as in the non default case we
        // do not possess a value.
        OrderTerm term = null;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        String tifString = CustomDefaultsUtil.getStringProperty(getSymbolData(), defaults, oeDefaultSetKey, "oe.default.tif");

        if (Util.isNotEmpty(tifString)) {
            term = OrderTerm.fromString(tifString);
        }

        IntegerAttribute termAttribute;
        if (term != null && dest != null) {
            Vector<String> expireList = OEView.getExpireList(dest);
            if (expireList != null && expireList.contains(term.getName())) {
                termAttribute = new IntegerAttribute(31, term.getValue());
            } else {
                StringOut.println("Verify expires/term error: the default tif: " + tifString
                        + " not valid for destination - using " + OrderTerm.DAY.toString());
                termAttribute = new IntegerAttribute(31, 0);
            }
        } else {
            termAttribute = new IntegerAttribute(31, 0);
        }
        attributes.put(Integer.valueOf(termAttribute.getID()), termAttribute);
    }

    /**
     * This method is responsible for updating the display with information from the action.
     */
    public void updatePanelFromAction(BrokerAction action) {
        // Loads the action into the form; a null action or null attributes leave it untouched. It
        // resets summary strings, then applies symbol, currency, ref ID, account type, side, size
        // and price, rebuilds and filters the destination list, selects the default destination
        // with its instruction and strategy, then account, clearing broker, auto-borrow data and
        // focus field. Symbol data goes first because most later steps read it.
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            if (attributes != null) {
                // Default some display areas.
                setExDestString(SPACE);
                setInstructionString(SPACE);
                setSizeString(SPACE);
                setSymbolString(SPACE);

                // ===============================================================
                // Fields from symbol data
                // ===============================================================
                Object temp = attributes.get(65335);

                if (temp instanceof SymbolData) {
                    SymbolData symbolData = (SymbolData) temp;

                    // Populate symbol and exchange code panel.
                    setSymbolData(symbolData);
                    setSymbolString(symbolData.getDisplaySymbolString());

                    setMarketPrice(symbolData, attributes);
                }

                // The trading currency is looked up by the symbol's upper-case currency name; with
                // no symbol the name is null.
                summaryPanel.setTradingCurrency(Currencies.getCurrencyByName(getCurrency(getSymbolData())));

                String userRefID = OERefIDsData.getDefaultID(getSymbolData());
                if (userRefID != null) {
                    setRefIDComponentValue(userRefID, false);
                }

                IntegerAttribute accountType = (IntegerAttribute) attributes.get(87);
                if (accountType != null) {
                    setAccountType(accountType.getInteger());
                }

                IntegerAttribute sideType = (IntegerAttribute) attributes.get(26);
                if (sideType != null && orderTypeButton != null) {
                    // Together these two checks set the button text from the side's display string
                    // for every side except BUY; BUY keeps the current text, which starts as Buy.
                    if (sideType.getInteger() != BUY && sideType.getInteger() != SSX) {
                        OEFieldTradeType tradeType = new OEFieldTradeType(sideType.getInteger());
                        orderTypeButton.setText(tradeType.getDisplayString());
                    }
                    if (sideType.getInteger() == SSX) {
                        OEFieldTradeType tradeType = new OEFieldTradeType(sideType.getInteger());
                        orderTypeButton.setText(tradeType.getDisplayString());
                    }
                    // Short sides show the locate panel here; this method never hides it.
                    if (sideType.getInteger() == SHORT || sideType.getInteger() == SSX) { // SHORT OR SSX
                        setShortLocationPanelVisible(true);
                    }

                    setSide(sideType.getInteger());
                    notifySideChanged();
                }

                IntegerAttribute size = (IntegerAttribute) attributes.get(22);
                if (size != null && sizeSpinner != null) {
                    sizeSpinner.setValueProtected(size.getInteger());
                }

                // The price type attribute picks which price to load; the value 65350 instead
                // loads price type 65285 and marks the order as market. Without the attribute the
                // price stays 0.
                IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);
                double price = 0d;
                boolean mktType = false;

                if (priceType != null) {
                    int iPriceType = priceType.getInteger();

                    if (iPriceType != 65350) {
                        price = getPrice(iPriceType);
                    } else {
                        price = getPrice(65285);
                        mktType = true;
                    }
                }

                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                // With this preference off and the market closed, the spinner is set to 0 in place
                // of the loaded price; the preference defaults to true.
                boolean doLoadPr =
                        defaults.getBooleanProperty(null, "oe.view.load.price.market.close", true);

                priceSpinner.setSymbolData(getSymbolData());
                if (!doLoadPr && (symbolData != null && !symbolData.isMarketOpen())) {
                    priceSpinner.setPrice(0d, getSymbolData());
                } else {
                    if (!mktType) {
                        double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);
                        double offset = 0;
                        DoubleAttribute priceOffset = (DoubleAttribute) attributes.get(61);

                        if (priceOffset != null) {
                            offset = priceOffset.getDouble();
                        }

                        // Without an explicit operator the offset's sign chooses it: offset -0.05
                        // becomes operator 1 with offset 0.05, while a zero or positive offset
                        // uses operator 0. The adjusted price is then rounded to the tick
                        // increment for that price.
                        int operator = 0;
                        IntegerAttribute operatorAttr = (IntegerAttribute) attributes.get(65281);

                        if (operatorAttr != null) {
                            operator = operatorAttr.getInteger();
                        } else {
                            if (offset < 0) {
                                operator = 1;
                                offset *= -1;
                            } else {
                                operator = 0;
                            }
                        }

                        price = OrderAction.getPriceValueFromMathAttribute(operator, price, offset, symbolData);
                        price = OrderAction.getTickIncrementPrice(price, tickIncrement);

                        // For decimal price bases the text is formatted here: digits come from the
                        // price base, or 2 without a symbol, and a default-set preference below 4
                        // replaces them for non-futures symbols. At least two digits always show.
                        // Example: a base allowing 4 digits and preference "2" formats 12.5 as
                        // "12.50"; preference "5" is ignored and 12.345 stays "12.345".
                        if (NumberFormatUtil.isDecimal(getDisplayPriceBase())) {
                            priceSpinner.setSymbolData(getSymbolData());
                            int decimalplace = getSymbolData() != null ? NumberFormatUtil.getMaxNumFractionDigits(getSymbolData().getDisplayPriceBase()) : 2;

                            // use the preferred decimal places if below 4
                            OrderEntryDefaults defaults2 = OESettingsData.getDefaults();
                            if (oeDefaultSetKey != null && !SymbolDataUtil.isFuturesRelated(getSymbolData())) {
                                String decimalPlaceString = defaults2.getProperty(oeDefaultSetKey,
                                        "oe.default.decimal.places", "2");

                                int prefDecimalplace = Integer.parseInt(decimalPlaceString);

                                if (prefDecimalplace < 4) {
                                    decimalplace = prefDecimalplace;
                                }
                            }

                            StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                            format.setMaximumFractionDigits(decimalplace);
                            format.setMinimumFractionDigits(2); // Always use 2

                            String priceStringFormatted = format.format(Double.valueOf(price));

                            priceSpinner.setText(priceStringFormatted);
                        } else {
                            priceSpinner.setPrice(price, getSymbolData());
                        }
                    } else {
                        // The price is set first and then the text replaced by "MKT"; defaultPrice
                        // keeps the numeric value.
                        priceSpinner.setPrice(price, getSymbolData());
                        priceSpinner.setText("MKT");
                        defaultPrice = price;
                    }
                }

                // Re-reading the spinner text makes the order type and summary match what was
                // loaded, so "MKT" gives a market order.
                setPriceChanged(priceSpinner.getText());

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

                // The offered list starts as the active destinations for the symbol, filtered by
                // instrument type, plus custom destinations. Exclusions from ID 241 are matched by
                // destination name, or by text for other entries, and taken out of both lists.
                Vector<OEFieldDestination> destinations = OEServerConnection.getActiveDestinations(getSymbolData(), true);
                OEServerConnection.filterDestinationsForInstrumentType(getSymbolData(), destinations);

                Vector<Object> comboList = new Vector<Object>(destinations.size() + 1);
                comboList.addAll(destinations);

                // add custom destinations to autocomplete list
                comboList = CustomDestinationUtils.addCustomDests(comboList);

                // Handle the excluded destinations.
                StringAttribute excludedDestinations = (StringAttribute) attributes.get(241);

                if (excludedDestinations != null) {
                    Collection<String> collection = excludedDestinations.getValueSetAsStrings();


                    if (collection != null) {
                        ArrayList<OEFieldDestination> excludedDests = new ArrayList<OEFieldDestination>();
                        for (OEFieldDestination dest : destinations) {
                            if (collection.contains(dest.getDestination())) {
                                excludedDests.add(dest);
                            }
                        }
                        ArrayList<Object> excludedObject = new ArrayList<Object>();
                        for (Object dest : comboList) {
                            if (dest instanceof OEFieldDestination) {
                                String destName = dest instanceof OEFieldDestination ? ((OEFieldDestination) dest).getDestination() : dest.toString();
                                if (collection.contains(destName)) {
                                    excludedObject.add(dest);
                                }
                            } else {
                                if (collection.contains(dest.toString())) {
                                    excludedObject.add(dest);
                                }
                            }
                        }
                        destinations.removeAll(excludedDests);
                        comboList.removeAll(excludedObject);
                    }
                }

                // Handle the allowed destinations.
                StringAttribute includedDestinations = (StringAttribute) attributes.get(318);

                // Destinations whose display string is not in the included set are removed only
                // when the auto-move flag for their broker type is on: type 1 uses the upstairs
                // flag, type 2 the floor flag, others the other flag. Example: included set {"A"};
                // destination "B" of type 2 is dropped only if the floor flag is true.
                // Destinations without type info always stay.
                if (includedDestinations != null) {
                    Vector<OEFieldDestination> excludeVector = new Vector<OEFieldDestination>();
                    Collection<Object> includedCollection = includedDestinations.getValueSet();

                    for (OEFieldDestination destStr : destinations) {
                        if (!includedCollection.contains(destStr.getDisplayString())) {
                            OEFieldDestinationTypeInfo destTypeInfo = OEServerConnection
                                    .getDestinations().findBrokerTypeInfo(destStr.getDestination());

                            if (destTypeInfo != null) {
                                int destType = destTypeInfo.getType();

                                // Determine the type of destination it is.
                                switch (destType) {
                                case 1:
                                    if (autoMoveUpstairs) {
                                        excludeVector.addElement(destStr);
                                    }
                                    break;
                                case 2:
                                    if (autoMoveFloor) {
                                        excludeVector.addElement(destStr);
                                    }
                                    break;
                                default:
                                    if (autoMoveOther) {
                                        excludeVector.addElement(destStr);
                                    }
                                }
                            }
                        }
                    }
                    comboList.removeAll(excludeVector);
                }

                // Add in the algo genetics destination.
                if (AGModel.getDataModels().size() > 0) {
                    // The algo genetics and FLEX entries are added only when there are models or
                    // flex algorithm names to offer.
                    OEFieldDestination algoDestField = new OEFieldDestination(0, AGModel.ALGO_GENETICS_DEST_NAME);
                    comboList.add(algoDestField);
                }

                // And the flex destination ...
                if (!(AGModel.getFlexAlgoNames().isEmpty())) {
                    OEFieldDestination flexDestField = new OEFieldDestination(0, AGModel.FLEX_DEST_NAME);
                    comboList.add(flexDestField);
                }

                // remove the JPMS-FLEX destination; the flex destination replaces it
                comboList.remove("JPMS-FLEX");
                // SOR destinations are not offered here
                removeSORDestinations(comboList);

                StringAttribute defaultDestination = (StringAttribute) attributes.get(42);

                // Sorted with the same case-insensitive order the combo uses, then loaded; the
                // colour helper gets the same list so renderer colours match the entries.
                Collections.sort(comboList, AutoCompleteComboBox.CASE_INSENSITIVE_ORDER);
                brokerDestinationCB.removeAllItems();

                // set the list of destinations
                brokerDestinationCB.setNewData(comboList);

                brokerDestinationColors.setDestinationList(comboList);

                // Attempt to set the default dest proactively
                if (defaultDestination != null) {
                    // The default destination is compared with each item's toString, using its
                    // display string when known, so an excluded or unknown default is simply not
                    // found and leaves no selection.
                    String defaultDestinationString = defaultDestination.toString();

                    // use the display string of the default destination if it is known
                    OEFieldDestination destinationField = OEServerConnection.getDestinations()
                            .findDestination(defaultDestinationString);

                    if (destinationField != null) {
                        defaultDestinationString = destinationField.getDisplayString();
                    }

                    boolean found = false;

                    // set the selection to the default destination if it is in the list.
                    for (int i = 0; i < brokerDestinationCB.getItemCount(); i++) {
                        // that is if the default hasn't been excluded.
                        if (brokerDestinationCB.getItemAt(i).toString().equals(defaultDestinationString)) {
                            brokerDestinationCB.setSelectedIndex(i);
                            found = true;
                            break;
                        }
                    }

                    OEFieldDestination selectedDestination = getSelectedDestination(brokerDestinationCB,
                            symbolData.getExchangeInt());
                    if (!found) {
                        // The broker destinations list does not contain a match for this destination
                        brokerDestinationCB.setSelectedIndex(-1);
                    } else {
                        // Instructions are rebuilt from the raw default destination text, then the
                        // loaded instruction is selected if it is in the new list.
                        populateDefaultInstructions(defaultDestination.toString(), getSymbolString());

                        StringAttribute defaultInstruction = (StringAttribute) attributes.get(173);
                        if (defaultInstruction != null) {
                            setSelectedInstructionString(defaultInstruction.toString());

                        }
                        // force strategies to reset
                        initStrategyCombo(selectedDestination, false);

                        // Clearing the selection first makes setSelectedItem register a change
                        // even when the same strategy was already selected; a strategy not in the
                        // list leaves index -1, and a warning names it by its display name.
                        StringAttribute defaultStrategy = (StringAttribute) attributes.get(106);
                        if (defaultStrategy != null) {
                            String strategy = defaultStrategy.toString();
                            brokerStrategyCB.setSelectedIndex(-1); // force reset
                            brokerStrategyCB.setSelectedItem(strategy);
                            int index = brokerStrategyCB.getSelectedIndex();
                            if (index == -1) {
                                // The broker strategies list does not contain a match for this exdest
                                String sName = getStrategyDisplayName(attributes, defaultDestinationString, strategy);
                                handleInvalidStrategyWarning(sName);
                            }
                        }
                    }
                }

                // The account is chosen by the name in ID 24; a null name is passed on as well.
                StringAttribute dfltAcctNameAttr = (StringAttribute) attributes.get(24);
                String defaultAccountName = (dfltAcctNameAttr == null) ? null : dfltAcctNameAttr.toString();

                setAccountComboValue(accountCB, defaultAccountName);

                // check if the clearing broker should be default selected.
                if (FeatureData.useClearingBroker()) {
                    // The clearing-broker default follows the selected destination; with no symbol
                    // or destination, an empty destination string and exchange 0 are used.
                    int exchangeCode = 0;
                    String destString = "";
                    
                    if (symbolData != null) {
                        exchangeCode = symbolData.getExchangeInt();
                        OEFieldDestination selectedDest = getSelectedDestination(brokerDestinationCB, exchangeCode);

                        if (selectedDest != null) {
                            destString = selectedDest.getDestination();
                        }
                    }
                    
                    clearingBrokerPanel.updateClearingBrokers(accountCB.getSelectedAccount(), 
                            ClearingBrokerPanel.defaultBrokerRequiredByDestination(destString), exchangeCode);
                    
                    clearingBrokerPanel.setDefaultClearBroker(destString);
                }

                // if the loaded data has no provider, keep the previously requested provider
                int providerId = autoLocateImpl.getAutoBorrowData().getRequestedProviderId();
                AutoBorrowData autoBorrowData = new AutoBorrowData();
                autoBorrowData.loadFrom(attributes);
                if (autoBorrowData.getRequestedProviderId() == -1) {
                    autoBorrowData.setAutoBorrowProvider(providerId);
                }
                autoLocateImpl.setAutoBorrowData(autoBorrowData);

                StringAttribute focusAttr = (StringAttribute) attributes.get(212);
                if (focusAttr != null) {
                    focusField = focusAttr.getString();
                }

                // by this point, we should have the destination set.
                updateStrategyFieldsFromAction(getOrderAction(), getSymbolData());

                updateSummaryPanel();

                setHeld(action.isHeld());
            }
        }
    } // updatePanelFromAction

    /**
     * Display name precedence: ID 1244 from the action, then the name known for the destination
     * and strategy, then the raw strategy name.
     */
    private String getStrategyDisplayName(OrderAttributes attributes, String destName, String strategyName) {
        String displayName = null;
        StringAttribute defaultStrategyDisplay = (StringAttribute) attributes.get(1244);

        if (defaultStrategyDisplay != null) {
            displayName = defaultStrategyDisplay.getString();
        }
        if (Util.isEmpty(displayName)) {
            displayName = AlgoStrategyUtil.getAlgoStrategyDisplayName(destName, strategyName);
        }
        if (Util.isEmpty(displayName)) {
            displayName = strategyName;
        }

        return displayName;
    }

    /**
     * Collects matches first and removes them afterwards, because removing from a Vector inside
     * its for-each loop throws ConcurrentModificationException. Only OEFieldDestination items
     * whose destination starts with "JPMS-SOR", ignoring case, are removed; plain strings stay.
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

    protected double getPrice(int priceType) {
        return super.getPrice(getSymbolData(), priceType);

    }

    /**
     * Returns 22 when no symbol is loaded, otherwise the symbol's display price base.
     */
    protected int getDisplayPriceBase() {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    public SymbolData getSymbolData() {
        return this.symbolData;
    }

    /**
     * Also refreshes last/bid/ask, the default ref IDs and the size increment for the symbol, so
     * refIDCB and sizeSpinner must already exist.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
        if (this.lastBidAskPanel != null) {
            this.lastBidAskPanel.setSymbolData(symbolData);
        }
        this.refIDCB.updateDefaultRefIDList(symbolData);

        this.sizeSpinner.setIncrement(symbolData);
    }

    /**
     * Unless the summary panel ignores an empty destination, no selected destination forces false:
     * index -1 with canSend true still disables sending.
     */
    @Override
    public void setCanSend(boolean canSend) {
        if (!summaryPanel.getIgnoreEmptyDestination()) {
            int index = brokerDestinationCB.getSelectedIndex();
            canSend = (index != -1) ? canSend : false;
        }
        super.setCanSend(canSend);
        updateSendButtonState();
    }

    /**
     * True only while sendOverrideEvent runs, so setSize called by a listener does not write the
     * size back into the spinner that started the event.
     */
    private boolean notifyingSizeChange = false;

    /**
     * The pretrade link is updated even while the spinner update is suppressed.
     */
    public void setSize(int size) {
        if (!getNotifyingSizeChange()) {
            sizeSpinner.setValue(Integer.toString(size));
        }

        if (pretradeLink != null) {
            pretradeLink.setSize(this, size);
        }
    }

    public int getCurrentSize() {
        // Retrieves the size on the panel (that is not yet sent to any other source)
        return sizeSpinner.getInteger();
    }

    private void setNotifyingSizeChange(boolean notifyingSizeChange) {
        this.notifyingSizeChange = notifyingSizeChange;
    }

    private boolean getNotifyingSizeChange() {
        return notifyingSizeChange;
    }

    public void setPrice(double price) {
        priceSpinner.setPrice(price, getSymbolData());
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return sizeSpinner;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return priceSpinner;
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
    public JComponent getOrderSizeApplyComponent() {
        return null;
    }

    @Override
    public JComponent getOrderPriceApplyComponent() {
        return null;
    }

    @Override
    public Object getOverrideValueChangedEventBroadcaster() {
        return this;
    }

    @Override
    public AccountComboBox getAccountApplyComboBox() {
        return null;
    }

    public JButton getSideButton() {
        return orderTypeButton;
    }

    @Override
    public void setDefaultFocusComponent() {
        // Any case of "price" focuses the price field; every other value, including the default
        // "size", focuses size.
        if (focusField.equalsIgnoreCase("price")) {
            priceSpinner.getTextField().requestFocusInWindow();
        } else {
            sizeSpinner.getTextField().requestFocusInWindow();
        }
    }

    // Supports incrementing/decrementing using a common size event
    protected void triggerEvent(int eventId, int value) {
        // The event id tells listeners which value changed; the size increment listener sends 3001
        // with the new size.
        OverrideValueEvent actionEvent = new OverrideValueEvent(this, eventId, "valueChanged", value);
        sendOverrideEvent(actionEvent);

    }

    protected void sendOverrideEvent(OverrideValueEvent actionEvent) {
        setNotifyingSizeChange(true);
        for (MultiOrderEditListener listener : actionListeners) {
            listener.overrideValueActionPerformed(actionEvent);
        }
        setNotifyingSizeChange(false);
    }

    // BEGIN: MultiOrderEdit Code
    public void addChangeListener(MultiOrderEditListener listener) {
        actionListeners.add(listener);
    }

    public void removeChangeListener(MultiOrderEditListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * Commits price first, then size; a size parse error is only printed.
     */
    public void commitEdits() {
        priceSpinner.commitPrice();
        try {
            sizeSpinner.commitEdit();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void resizeParent() {
        dialog.pack();
    }

    // END:   MultiOrderEdit Code

    /**
     * This method returns the account type.
     *
     * @return int - the account type.
     */
    protected int getAccountType() {
        int atype = accountType;

        int side = getSide();
        // Example: stored type 1 with side SHORT, SSX or 99 returns 4; with side BUY it returns 1.
        if (side == SHORT || side == SSX) {
            atype = 4;
        }
        if (side == 99) {
            atype = 4;
        }

        return atype;
    }

    /**
     * This method sets the account type.
     *
     * @param type
     *            - the type of account used for the new view.
     */
    protected void setAccountType(int type) {
        accountType = type;
    }

    /**
     * This method sets the short locator string field.
     *
     * @param shortLocate
     *            - the string to be set for the short locate field.
     */
    @Override
    public void setShortLocatorString(String shortLocate) {
        // Ignored before the locate combo exists; otherwise the auto-borrow component is told the
        // same value.
        if (shortLocationCB != null) {
            shortLocationCB.setSelectedItem(shortLocate);
            autoLocateImpl.shortLocateChanged(shortLocate);
        }
    }

    /**
     * This method gets the short locate string.
     *
     * @return a String for the short locate.
     */
    @Override
    public String getShortLocatorString() {
        String returnValue = (String) shortLocationCB.getSelectedItem();

        // The combo is created editable, so the editor text wins over the selection and is
        // trimmed: " AUTO " becomes "AUTO". Null stays null.
        if (shortLocationCB.isEditable()) {
            returnValue = (String) shortLocationCB.getEditor().getItem();
        }

        if (returnValue != null) {
            // Trim any white space around the auto borrow value.
            returnValue = returnValue.trim();
        }

        return returnValue;
    }

    /**
     * Lets the caller know whether a sell short situation exists.
     *
     * @return true if the side is short or short sell exempt.
     */
    @Override
    public boolean containsShort() {
        boolean containsShort = false;

        // If the trade type is either short or short sell exempt then allow the short locate option to be used.
        if (getSide() == SHORT || getSide() == SSX) {
            containsShort = true;
        }

        return containsShort;
    }

    private void setShortLocationPanelVisible(boolean visible) {
        // Feature 70 hides the locate panel whatever visibility is asked for;
        // updateActionFromPanel also skips locate data under that feature.
        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            visible = false;
        }

        shortLocationPanel.setVisible(visible);
    }

    protected List<BrokerSideChangedListener> sideChangedListeners = new ArrayList<BrokerSideChangedListener>();

    public void addSideChangedListener(BrokerSideChangedListener listener) {
        sideChangedListeners.add(listener);
    }

    public void removeSideChangedListener(BrokerSideChangedListener listener) {
        sideChangedListeners.remove(listener);
    }

    /**
     * Plugins hear the side as event 17 with the side button as source, then auto-locate updates,
     * since whether it shows depends on the side.
     */
    protected void notifySideChanged() {
        notifyPlugins(new AutoPluginActionEvent(orderTypeButton, 17, getSide()));

        // let the short locate component refresh its state for the new side
        updateAutoLocateState();
    }

    @Override
    public void resizePanel() {
        dialog.pack();
    }

    private List<DestinationChangedListener> destinationChangedListeners = new ArrayList<DestinationChangedListener>();

    /**
     * Listeners hear nothing when no destination resolves; the strategy name may be null.
     * symbolData must be set.
     */
    public void notifyDestinationChangedListeners() {
        OEFieldDestination currentDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
        String currentStrategy = getSelectedBrokerStrategyName(brokerStrategyCB);

        if (currentDestination != null) {
            DestinationChangedEvent event = new DestinationChangedEvent(this, currentDestination, currentStrategy);

            for (int i = 0; i < destinationChangedListeners.size(); i++) {
                DestinationChangedListener listener = destinationChangedListeners.get(i);
                listener.destinationChanged(event);
            }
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

    @Override
    public void notifyCanceled() {
        if (autoLocateImpl != null) {
            autoLocateImpl.notifyCanceled();
        }
    }

    @Override
    public void notifyOKButton() {
        // Enable/disable the OK button if the AutoBorrow is pending.
        updateSendButtonState();
    }

    /**
     * Skipped while the user is editing size. With useMinimumValue the smaller of the new and
     * current sizes is kept: new 1000 with current 600 keeps 600.
     */
    @Override
    protected void doSizeOverride(int newSize, boolean useMinimumValue) {
        if (!sizeSpinner.isEditing()) {
            int minSize = newSize;
            if (useMinimumValue) {
                int currentSize = sizeSpinner.getInteger();
                minSize = Math.min(newSize, currentSize);
            }

            sizeSpinner.setValueProtected(minSize);
        }
    }

    @Override
    protected void doAccountOverride(String account) {
        accountCB.setSelectedAccount(account, account);
    }

    @Override
    protected void doClearBrokerOverride(String clrBkr) {
        if (clearingBrokerPanel != null) {
            clearingBrokerPanel.setSelectedClearingBroker(clrBkr);
        }
    }

    @Override
    protected void doPriceOverride(double price) {
        // Skipped while the user is editing price; a positive price is set, zero or negative
        // switches to market, and the text is selected if focused.
        if (!priceSpinner.isEditing()) {
            if (price > 0) {
                priceSpinner.setPrice(price);
            } else {
                priceSpinner.setToMarketPrice();
            }

            priceSpinner.selectAllIfFocused();
        }
    }

    /**
     * A requested side only toggles the button one step, and only within a group: 1 with 99, or 2
     * with 3. Example: current 2 and requested 3 toggles once; current 1 and requested 2 does
     * nothing, so no cross-group change happens here.
     */
    @Override
    protected void doSideOverride(int inSide) {
        boolean doToggle = false;

        int currentSide = getSide();

        if (inSide != currentSide) {
            // toggle only within the buy group (1, 99)
            if (((inSide == 1) || (inSide == 99))
                    && ((currentSide == 1) || (currentSide == 99))) {
                doToggle = true;
            }

            // or within the sell group (2, 3)
            if (((inSide == 2) || (inSide == 3))
                    && ((currentSide == 2) || (currentSide == 3))) {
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
    }

    public void doCycledTargetIfNeeded() {
        OrderAttributes attributes = (OrderAttributes) getOrderAction().getAttributes();
        doCycledTargetIfNeeded(attributes, getSymbolData());
    }

    /**
     * Updates the stored side and the summary, not the side button text; callers set the text
     * themselves.
     */
    private void setSide(int side) {
        this.side = side;
        summaryPanel.setSide(side);
    }

    @Override
    protected int getSide() {
        return this.side;
    }

    /**
     * Child components are released first, then the superclass cleanup runs.
     */
    @Override
    public void cleanup() {
        // call cleanup on each of the child components that it references
        if (lastBidAskPanel != null) {
            lastBidAskPanel.cleanup();
        }
        if (summaryPanel != null) {
            summaryPanel.dispose();
        }
        if (autoLocateImpl != null) {
            autoLocateImpl.cleanup();
        }
        if (heldCheckBox != null) {
            heldCheckBox.dispose();
        }
        super.cleanup();
    }

    /**
     * Default locate precedence: AutoBorrowUtil's value for the destination and account, empty if
     * none; blanked under CompanyBrand.isSAC() for hard-to-borrow customer symbols; replaced by a
     * selected target's volatile locate; blanked under feature 70, which is checked last and so
     * wins over all earlier steps.
     */
    protected String getDefaultShortLocate(OEMessageAccount oeMessageAccount) {
        String brokerDestinationStr;

        if (brokerDestinationCB.getSelectedItem() instanceof OEFieldDestination) {
            brokerDestinationStr = ((OEFieldDestination) brokerDestinationCB.getSelectedItem()).getDisplayString();
        } else if (brokerDestinationCB.getSelectedItem() instanceof String) {
            brokerDestinationStr = brokerDestinationCB.getSelectedItem().toString();
        } else {
            brokerDestinationStr = null;
        }

        String defaultLocateFirm = AutoBorrowUtil.getDefaultShortLocate(brokerDestinationStr, oeMessageAccount);

        if (defaultLocateFirm == null) {
            defaultLocateFirm = "";
        }

        if (CompanyBrand.isSAC()) {
            if (HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(getSymbolData(),
                    OEUtil.getCompanyName(oeMessageAccount))) {
                defaultLocateFirm = ""; // never set to auto
            }
        }

        if (getCurrentSelectedTarget() != null) {
            if (getCurrentSelectedTarget().getVolatileShortLocate() != null) {
                defaultLocateFirm = getCurrentSelectedTarget().getVolatileShortLocate();
            }

        }

        if (UserData.getMasterUser().isFeatureEnabled(70)) {
            defaultLocateFirm = "";
        }

        return defaultLocateFirm;
    }

    /**
     * Does nothing before auto-locate exists; otherwise refreshes its state and lays the panel out
     * again so a shown or hidden auto-locate component takes effect.
     */
    private void updateAutoLocateState() {
        if (autoLocateImpl != null) {
            autoLocateImpl.updateState();

            shortLocationPanel.invalidate();
            revalidate();
            repaint();
        }
    }

    //---------------------------------------------------------
    // Provides the value of the last trade for the symbol data
    //---------------------------------------------------------
    public double getLastTrade(SymbolData sd) {
        // Reads symbol attribute 116 as a price; 0.0 when it is absent.
        double value = 0.0d;

        PriceAD valueAD = (PriceAD) sd.getAttribute(116);

        if (valueAD != null) {
            value = valueAD.getDoubleValue();
        }

        return value;
    }

    @Override
    public Window getWindow() {
        return dialog;
    }

    @Override
    public void setPretradeOrderSize(int size) {
        setSize(size);
    }

    /**
     * The link is also registered for plugin events, so it hears the same size and price events,
     * and setSize forwards explicit sizes to it.
     */
    @Override
    public void setPretradeSizeLink(PretradeSizeLink link) {
        this.pretradeLink = link;
        this.addAutoPluginActionEventListener(link);
    }

    @Override
    public void removePretradeSizeLink() {
        this.removeAutoPluginActionEventListener(this.pretradeLink);
        this.pretradeLink = null;
    }

    /**
     * Returns an empty string, not null, when no destination can be taken from the selected item;
     * otherwise the trimmed name.
     */
    public String getSelectedDestination() {
        String retval = AutoBorrowUtil.getDestinationFromComboBoxItem(brokerDestinationCB.getSelectedItem());

        return retval == null ? "" : retval.trim();
    }

    // BEGIN: AutoBorrow specific code.

    class AutoBorrowSupport implements AutoBorrowSingleOrderModel {

        /**
         * With commitSize the spinner edit is committed first and any error ignored; empty text
         * gives 0.
         */
        @Override
        public int getOrderQuantity(boolean commitSize) {
            int size = 0;

            if (commitSize) {
                try {
                    sizeSpinner.commitEditNotEmpty();
                } catch (Exception e) {
                    /* do nothing */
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

        /**
         * Providers come from the account's company; null for the blank account.
         */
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
         * Auto-locate shows only for a short side while the locate panel is visible, so feature
         * 70, which keeps the panel hidden, also hides auto-locate.
         */
        @Override
        public boolean shouldShowAutoLocate() {
            boolean sellShort = false;
            int side = BrokerConfirmOrderPanel.this.getSide();
            if (side == SHORT || side == SSX) {
                sellShort = true;
            }

            return sellShort && shortLocationPanel.isVisible();
        }

        @Override
        public boolean allowProviderChange() {
            // Always allow these changes for Broker Action.
            return true;
        }

        /**
         * A locate of "AUTO" (any case) or a null provider keeps the locate. Otherwise a locate
         * that differs from the provider's locate id is cleared: locate "XYZ" with provider locate
         * id "ABC" becomes empty.
         */
        @Override
        public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
            String shortLocate = getShortLocate();

            if (!shortLocate.equalsIgnoreCase("AUTO")) {
                // Set the Short Locate to blank, if the short locate value does not match the provider's locate id.
                if (provider != null) {
                    if (!shortLocate.equalsIgnoreCase(provider.getLocateId())) {
                        setShortLocatorString("");
                    }
                }
            }
        }

        @Override
        public void autoLocateComplete(boolean success, AutoBorrowData data) {
            // On success the locate, borrow codes and approved quantity are written into the
            // panel; setSize also updates the pretrade link. A failure changes nothing.
            if (success) {
                String shortLocate = data.getShortLocate();
                setShortLocatorString(shortLocate);
                setAutoBorrowCodes(shortLocate, data.getLoanReferenceId());
                setSize(data.getApprovedQuantity());
            }
        }

        @Override
        public void autoLocateCleared(AutoBorrowData data) {
            // Clear out the Short Locate field in this panel.
            setShortLocatorString("");
        }

    }

    // END: AutoBorrow specific code.

    // Support for QuantityCalculatorListener
    //////////////////////////////////////////////////////////////////////
    @Override
    public String getSymbolForCalculator() {
        // Requires symbolData; the calculator receives the subscribed symbol string.
        return this.symbolData.getSubscribedSymbolString();
    }

    @Override
    public OEMessageAccount getAccountForCalculator() {
        OEMessageAccount account = null;
        Object selectedItem = accountCB.getSelectedItem();
        if (selectedItem instanceof OEMessageAccount) {
            account = (OEMessageAccount) selectedItem;
        }
        return account;
    }

    @Override
    public int getSideForCalculator() {
        return getSide();
    }

    @Override
    public void fireQuantityUpdated(long quantity) {
        // The edit text is updated before setSize; a quantity beyond int range wraps under the
        // narrowing cast.
        sizeSpinner.setCurrentEditValue(Long.toString(quantity));
        setSize((int) quantity);
    }

    // End: Support for QuantityCalculatorListener
    //////////////////////////////////////////////////////////////////////

    /**
     * This method re-builds the sub panel that concatenates the Strategy UI to the underlying panel.
     */
    @Override
    protected void adjustDestinationPanel() {
        // Clears destinationInfoPanel, unregisters the previous strategy view as a vetoer, calls
        // updateAlgoStrategyFieldsView for the current destination and strategy, and then reads
        // currentAlgoStrategyView; custom destinations also load their stored fields. The algo
        // panel is shown unless it belongs to a custom destination whose parameters are not
        // viewable, but the view becomes a vetoer whenever it has a panel. The dialog is repacked
        // in every case.
        OEFieldDestination brokerDestination = getSelectedDestination(brokerDestinationCB, symbolData.getExchangeInt());
        String strategyName = getSelectedBrokerStrategyName(brokerStrategyCB);

        destinationInfoPanel.removeAll();
        // Adjust the panel
        destinationInfoPanel.setLayout(emptyLayout);
        if (currentAlgoStrategyView != null) {
            removeVetoer(currentAlgoStrategyView);
        }
        updateAlgoStrategyFieldsView(this, symbolData, brokerDestination, strategyName);
        if (isCustomDest) {
            loadCustomDestAlgoFields(symbolData);
        }
        if (currentAlgoStrategyView != null && currentAlgoStrategyView.getAlgoPanel() != null) {
            if (!isCustomDest || (isCustomDest && isCustomDestParamsViewable)) {
                destinationInfoPanel.setLayout(
                        new FormLayout("5px:grow, fill:default:grow, 5px:grow", "5px, fill:default:grow, 5px"));
                destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
            }

            View.changeFontStatic(destinationInfoPanel, defaultFont);
            addVetoer(currentAlgoStrategyView);
        }

        dialog.packAndValidate();
    }

    /**
     * This method will actually use the algo strategy view to save values to the action.
     */
    private void appendAlgoParameters(NeoAction action) {
        // With no strategy view nothing is saved and the action is not aborted; otherwise the view
        // writes its values and a failed validation aborts the action.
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
     * Runs a validation on the algo strategy panel.
     *
     * @param attributes
     *            the set of order attributes to validate.
     * @return boolean - true if the validation was successful.
     */
    private boolean validateAlgoStrategyFields(OrderAttributes attributes) {
        boolean valid = true;

        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();
            // Validation runs against the order attributes and symbol through a TicketBridge; the
            // error dialog appears only when the log has errors, while the returned flag comes
            // from validate.
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(attributes, symbolData));

            if (log.hasErrors()) {
                AlgoLogDialog.showLog(dialog, log);
            }
        }

        return valid;
    }

    /**
     * This override and the next three do nothing, so special-handling, memo, sub-account and
     * settlement-type overrides from a target leave this panel unchanged.
     */
    @Override
    protected void doSpecialHandlingOverride(OEMessage message) {
    }

    @Override
    protected void doMemoOverride(OEMessage message) {
    }

    @Override
    protected void doSubAccountOverride(OEMessage targetMessage) {
    }

    @Override
    protected void doSettlementTypeOverride(OEMessage message) {
    }

    @Override
    public void refIDsUpdated() {
        // The check covers notifications that arrive before addComponents creates refIDCB, since
        // the panel registers for updates earlier in that method. The list is rebuilt from every
        // known ref ID, including those from file, then the symbol defaults are applied.
        if (refIDCB != null) {
            refIDCB.removeAllItems();
            String[] refIds = OERefIDsData.getRefIDsIncludingOnesFromFile();
            for (String refId : refIds) {
                refIDCB.addItem(refId);
            }
            refIDCB.updateDefaultRefIDList(getSymbolData());
        }
    }

    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * One listener is kept; a later call replaces the earlier one, and sendOrCancel calls it for
     * both send and cancel.
     */
    public void setListener(ActionListener listener) {
        zlistener = listener;
    }

    /**
     * True only while a send is in progress or after it closed the dialog; the paths that keep the
     * dialog open reset it to false.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public void setSelectedAccount(int acctNum) {
        accountCB.setSelectedAccount(acctNum);
    }

    // Asks the auto-borrow component to confirm the order size before sending
    public boolean confirmAutoBorrowSizeBeforeSend() {
        // Without an auto-borrow component the size is accepted; otherwise the current quantity,
        // read without committing, is checked against the spinner's window, and a refusal returns
        // false.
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
