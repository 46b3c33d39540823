/*
 * Builds the Swing panel used to change an existing option order and sends the resulting replace
 * message. It shows the order's fixed details as disabled combos and fields, and lets the user
 * edit size, leaves, price and display size. The constructor lays out components and subscribes to
 * the option and underlier symbol data. Only when the option symbol listener fires does
 * doSymbolCompleteStuff register listeners, load values from the source message and build any algo
 * strategy panel. The size and leaves editors stay linked through the shared
 * currentSize/currentLeaves state, and a pending-orders listener tracks the order's remaining
 * leaves. changeOrder either adjusts a scaled multi-order group or builds, verifies and sends a
 * replace message; dispose removes the listeners.
 */
package com.rentazo.fa.view.oe.options;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements OKButtonNotifier so an algo strategy panel, which is handed this object, can ask for
 * the OK button to be re-enabled. Implements PackVertically so its dialog can be resized to a new
 * preferred height.
 */
public class OptionChangeView extends JPanel implements OKButtonNotifier, PackVertically {

    /**
     * The label and prompt strings below are looked up from this bundle once, when the class
     * loads, and are shared by every instance.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String LEAVES_STRING = theStringBundle.getString("OCV_Leaves");
    protected static final String UNDERLYER_STRING = theStringBundle.getString("OCV_Underlyer");
    protected static final String SIZE_STRING = theStringBundle.getString("OCV_Size");
    protected static final String EXPMONTH_STRING = theStringBundle.getString("OCV_ExpMonth");
    protected static final String STRIKE_STRING = theStringBundle.getString("OCV_Strike");
    protected static final String POSITION_STRING = theStringBundle.getString("OCV_Position");
    protected static final String DESTINATION_STRING = theStringBundle.getString("OCV_Destination");
    protected static final String EXDESTINATION_STRING = theStringBundle.getString("OCV_ExDest");
    protected static final String EXPIRE_STRING = theStringBundle.getString("OCV_Expire");
    protected static final String ORDERTYPE_STRING = theStringBundle.getString("OCV_OrderType");
    protected static final String LIMITPRICE_STRING = theStringBundle.getString("OCV_LimitPrice");
    protected static final String STOP_PRICE_STRING = OptionsStrings.STOP_LIMIT_LABEL;
    protected static final String CUSTOM_TEXT_1_REQUIRED = OrderEntryStrings.resourceHandler.getString("order.entry.custom.text.1.required");

    protected static final String CONFIRM_PRICE_STRING = theStringBundle.getString("MMSKV_ConfirmPriceChange");
    protected static final String CONFIRM_SIZE_STRING = theStringBundle.getString("MMSKV_ConfrimSizeChange");
    protected static final String CONFIRM_PARAM_STRING = theStringBundle.getString("MMSKV_ConfrimParamChange");
    protected static final String CONFIRM_ORDER_TYPE_STRING = theStringBundle.getString("MMSKV_ConfrimOrderTypeChange");

    /**
     * These labels are fixed text rather than bundle lookups. Only the sub-account label comes
     * from OrderEntryStrings.
     */
    private static final String MEMO_LABEL = "Memo";
    private static final String CUSTOM_TEXT_1 = "Custom Text 1";
    private static final String CUSTOM_TEXT_2 = "Custom Text 2";
    private static final String CUSTOM_TEXT_3 = "Custom Text 3";
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

    /**
     * The main form sits in CENTER; loadFromOEMessage adds the algo strategy panel, if there is
     * one, to SOUTH.
     */
    protected JPanel bigPanel = new JPanel(new BorderLayout());
    /**
     * The size and leaves editors get their step size later, in initializeIncrementors, once
     * symbol data is known. Which of the two is editable depends on the change-order preferences
     * read in addComponents.
     */
    protected SizeIncrementEditor sizeSpinner = new SizeIncrementEditor(6);
    protected SizeIncrementEditor leavesSpinner = new SizeIncrementEditor(6);
    protected JTextField underlyerTF = new JTextField(8);
    protected JComboBox expMonthCB = new JComboBox();
    protected JComboBox strikeCB = new JComboBox();
    protected JComboBox positionCB = new JComboBox();
    protected JComboBox destinationCB = new NJComboBox();
    protected JComboBox exDestCB = new NJComboBox();
    protected JComboBox expireCB = new NJComboBox();
    protected JComboBox orderTypeCB = new NJComboBox();

    /**
     * orderTypeChanged switches this field between market text and the source price. addPriceInfo
     * reads its value when it builds the new message.
     */
    protected PriceIncrementEditor limitPriceSpinner = new PriceIncrementEditor(true, 6);
    final PriceIncrementEditor jtfStopPrice = new PriceIncrementEditor(false, 6);
    protected final JCheckBox displaySizeCheckBox = new JCheckBox(OrderEntryStrings.DISPLAY_STRING);
    /**
     * Starts empty and disabled. It becomes editable only while the display size checkbox is
     * selected and updateDisplaySize allows display size for the order type.
     */
    protected SizeIncrementEditor displaySizeField = new SizeIncrementEditor(6);

    /**
     * These flags stay false unless initTicketFieldSupport finds a custom ticket layout that uses
     * the matching field. Each flag decides three things: whether the third row shows the field,
     * whether loadFromOEMessage fills it, and whether changeOrder writes it into the new message.
     */
    private boolean subAccountLayoutFieldUsed = false;
    private boolean customText1LayoutFieldUsed = false;
    private boolean customText2LayoutFieldUsed = false;
    private boolean customText3LayoutFieldUsed = false;
    private boolean memoLayoutFieldUsed = false;
    private boolean complianceOverrideLayoutFieldUsed = false;
    /**
     * Set when the source message carries field 1582. The commodity risk combo is then shown, and
     * the source field is copied unchanged into the replace message.
     */
    private boolean comdtyRiskFieldInOrigMessage = false;

    private final JLabel memoLabel = new JLabel(MEMO_LABEL);
    private final JLabel customText1Label = new JLabel(CUSTOM_TEXT_1);
    private final JLabel customText2Label = new JLabel(CUSTOM_TEXT_2);
    private final JLabel customText3Label = new JLabel(CUSTOM_TEXT_3);
    private final JLabel subAccountLabel = new JLabel(SUB_ACCOUNT);
    protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    /**
     * Marked as a change order and given the defaults in addComponents, and given the source
     * message at the end of loadFromOEMessage. Size edits reach it through updateSize, and
     * changeOrder lets it write into the outgoing message.
     */
    protected final OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(null);

    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    private final JLabel comdtyRiskLabel = new JLabel("Commodity Risk");
    private final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

    /* vars representing the state of things */
    protected OEMessage sourceMessage;
    /**
     * The client order ID taken from field 17. PendingOrdersListener compares incoming pending
     * orders against it, so events for other orders are ignored.
     */
    protected OEFieldOrderID orderID;
    /**
     * Sizes and leaves keep the rule currentLeaves - originalLeaves == currentSize - originalSize.
     * The two document listeners and setLeaves maintain it. For example, with originalSize 500 and
     * originalLeaves 300, typing a size of 400 gives currentLeaves 200.
     */
    protected int currentSize = 0;
    /**
     * The initializer copies currentSize's starting 0. The real value comes from field 22 in
     * loadFromOEMessage.
     */
    protected int originalSize = currentSize;
    protected double originalPrice = 0.0;
    protected int currentLeaves = 0;
    protected int originalLeaves = 0;
    /**
     * Cleared when the source's boolean field 1241 is true. enableButtons ANDs it in, so the OK
     * button then stays disabled whatever the leaves are.
     */
    protected boolean supportsReplace = true;
    protected JButton okButton;
    /**
     * Read by requestInitialFocus. The IDs 61, 62 and 63 move initial focus to the limit price
     * editor when it is enabled.
     */
    private final int focusFieldId;

    protected static final String CLOSE_WINDOW = "closeWindow";
    protected final CloseWindowAction closeWindowAction = new CloseWindowAction();

    /**
     * Set from the editLeaves preference in addComponents. It also makes requestInitialFocus pick
     * the leaves editor.
     */
    protected boolean editLeaves = false;
    /**
     * True when the source carries field 105 as a long, which is the same field loadFromOEMessage
     * reads as the display size.
     */
    private boolean origOrderHasDisplaySize = false;

    /**
     * Order matters here. Components must exist and be laid out before subscribing, because the
     * option symbol callback later completes initialization against them through
     * doSymbolCompleteStuff. The pack calls do nothing until the panel has a parent dialog.
     */
    public OptionChangeView(OEMessage sourceMessage, JButton okButton, int focusFieldId) {
        this.sourceMessage = sourceMessage;
        this.okButton = okButton;
        this.focusFieldId = focusFieldId;
        // Field 105 as a long marks an original display size. Field 17 supplies the order ID,
        // which stays null if the field is not an OEFieldOrderID.
        OEField field = sourceMessage.findField(105);
        if (field instanceof OEFieldLong) {
            origOrderHasDisplaySize = true;
        }
        field = sourceMessage.findField(17);
        if (field instanceof OEFieldOrderID) {
            orderID = (OEFieldOrderID) field;
        }

        addComponents();
        initKeyboardShortcuts();

        pack();

        //subscribe to all relevant symbol _data.  Once all the needed SymbolData is received then
        //complete initializing this object at doSymbolCompleteStuff();
        subscribeSymbols(sourceMessage);
    }

    /**
     * Runs on the event thread, queued by OptionSymbolListener each time an option symbol event
     * arrives, so it can run more than once. initListeners removes the previous pending-orders
     * listener before adding a new one. Loading has to follow initializeIncrementors, because it
     * sets editor values, and it has to precede preserveOrigAlgoOrderAttributes, because
     * loadFromOEMessage is what sets currentAlgoStrategy.
     */
    private void doSymbolCompleteStuff() {
        /* now that we have _data, try to load what we can */
        OptionChangeDialog parentDialog = getParentOptionChangeDialog();
        // The panel may not yet sit inside an OptionChangeDialog, in which case the symbol data is
        // not passed up.
        if (parentDialog != null) {
            parentDialog.setOptionSymbolData(subscribedOptionSymbolData);
        }
        initializeIncrementors();
        initListeners();
        loadFromOEMessage();

        //algo strategy specific - start
        loadAlgoFieldsFromMessage(sourceMessage);
        // Records the parameter field IDs of the strategy that loadFromOEMessage resolved.
        // changeOrder can then strip the original algo fields before it appends the current ones.
        preserveOrigAlgoOrderAttributes();
        //algo strategy specific - end

        Boolean isNotReplaceable = sourceMessage.getBooleanValue(1241);
        // Only an explicit true in field 1241 turns off replace; a missing value leaves
        // supportsReplace true.
        if (isNotReplaceable != null && isNotReplaceable.booleanValue()) {
            supportsReplace = false;
            okButton.setEnabled(false);
        }

        // resetToEmpty is false so the display size just loaded from field 105 is kept. Only the
        // enabled states and the size limit are refreshed.
        updateDisplaySize(getSelectedOrderType(), false);

        //since we are loading the strike price from the message it needs to happen after the components are created and after
        //the message is subscribed. Otherwise the item is added to the list before the symbols are subscribed and then
        //the list is cleared UNDER the covers.
        loadStrikePrice();

        pack();
    }

    /**
     * Strike price is a non-editable field and should only be set once.
     */
    private void loadStrikePrice() {
        if (sourceMessage == null) {
            return;
        }

        if (strikeCB.getItemCount() > 0) {
            strikeCB.removeItemAt(0);
        }
        //load field
        OEField field = sourceMessage.findField(379);
        if (field instanceof OEFieldDouble) {
            //Edit the display string.
            String fieldValue = "";
            double fieldDoubleValue = ((OEFieldDouble) field).getDouble();
            // With symbol data available, the number of decimals comes from the symbol's display
            // price base; without it, dollar display formatting is used.
            if (subscribedOptionSymbolData != null) {
                int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(subscribedOptionSymbolData.getDisplayPriceBase());
                fieldValue = NumberFormatUtil.roundDoubleTo(fieldDoubleValue, maxFractionDigits);
            } else {
                fieldValue = NumberFormatUtil.roundDoubleToDollarDisplay(fieldDoubleValue); //just guess we need 2 decimal places :-(
            }


            strikeCB.addItem(fieldValue);
            strikeCB.setSelectedItem(fieldValue);
        }

    }

    /**
     * Reads three change-order preferences: editSize (default true), editLeaves and editSizeLeaves
     * (both default false). The size editor is enabled by editSize or the combined flag, and the
     * leaves editor by editLeaves or the combined flag. Every descriptive field is disabled.
     * initTicketFieldSupport must run before the third-row check, because it sets the layout flags
     * that check reads.
     */
    protected void addComponents() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
        editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
        boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves", false);
        adjTargetField.setIsChangeOrder(true);
        adjTargetField.updateDefaults(defaults);

        JLabel sizeLabel = new JLabel(SIZE_STRING);
        JLabel leaveQuantityLabel = new JLabel(LEAVES_STRING);
        JLabel underlyerLabel = new JLabel(UNDERLYER_STRING);
        JLabel expirationMonthLabel = new JLabel(EXPMONTH_STRING);
        JLabel strikeLabel = new JLabel(STRIKE_STRING);
        JLabel positionLabel = new JLabel(POSITION_STRING);
        JLabel destinationLabel = new JLabel(DESTINATION_STRING);
        JLabel exDestLabel = new JLabel(EXDESTINATION_STRING);
        JLabel expireLabel = new JLabel(EXPIRE_STRING);
        JLabel orderTypeLabel = new JLabel(ORDERTYPE_STRING);
        JLabel limitPriceLabel = new JLabel(LIMITPRICE_STRING);
        JLabel stopPriceLabel = new JLabel(STOP_PRICE_STRING);

        sizeSpinner.setEnabled(editSize || editBoth);
        leavesSpinner.setEnabled(editLeaves || editBoth);
        underlyerTF.setEnabled(false);
        expMonthCB.setEnabled(false);
        strikeCB.setEnabled(false);
        positionCB.setEnabled(false);
        destinationCB.setEnabled(false);
        exDestCB.setEnabled(false);
        expireCB.setEnabled(false);

        orderTypeCB.setEnabled(false);
        // The limit editor starts editable. orderTypeChanged later disables it for market-style
        // order types.
        limitPriceSpinner.setAllowEditOnMarket(true);
        limitPriceSpinner.setEnabled(true);
        jtfStopPrice.setEnabled(false);

        boolean isDisplayAsRoots = defaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
        // Prototype values only fix each combo's preferred width; the expiry combo is wider when
        // expiries are shown as roots.
        if (isDisplayAsRoots) {
            expMonthCB.setPrototypeDisplayValue("AAPL7130518 ");
        } else {
            expMonthCB.setPrototypeDisplayValue("20121020  ");
        }
        strikeCB.setPrototypeDisplayValue("0.009055  ");
        destinationCB.setPrototypeDisplayValue("XXXXXXXXXXXX");
        exDestCB.setPrototypeDisplayValue("XXXXXXXXXXX");
        orderTypeCB.setPrototypeDisplayValue("XXXXXXX");
        expireCB.setPrototypeDisplayValue("XXXXXX");
        // Display size starts empty, unchecked and disabled, with a step of 100 until
        // initializeIncrementors replaces it.
        initCheckBox(displaySizeCheckBox);
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);
        displaySizeField.setAllowEmptyValue(true);
        displaySizeField.setValue((Double) null);
        displaySizeField.setIncrement(100);
        displaySizeField.setColumns(6);
        displaySizeField.setEnabled(false);

        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        subAccountCombo.setEnabled(false);

        // Caps on text length: memo 120 characters, custom texts 1 and 2 at 31 each, custom text 3
        // at 127. LimitLenDocument trims anything longer and beeps.
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(15);

        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);

        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);

        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        // Stays hidden unless loadFromOEMessage finds field 28432 and the custom layout uses the
        // compliance checkbox.
        complianceOverrideCheckBox.setVisible(false);

        /* general layout pattern is to use a several levels of panels which are borderless so we don't get nesting shit */
        CellConstraints cell = new CellConstraints();

        // lame extra panel so we can control x and y position w/o using insets
        JPanel row1Panel = new JPanel(new FormLayout(
                """
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow"""
                , "default, 1dlu, fill:default"));


        // Row 1 places its 7 components in the odd columns 1 to 13, with 1dlu gap columns between
        // them. Labels go in row 1 and editors in row 3.
        row1Panel.add(sizeLabel, cell.xy(1, 1));
        row1Panel.add(leaveQuantityLabel, cell.xy(3, 1));
        row1Panel.add(displaySizeCheckBox, cell.xy(5, 1, "L,C"));
        row1Panel.add(underlyerLabel, cell.xy(7, 1));
        row1Panel.add(expirationMonthLabel, cell.xy(9, 1));
        row1Panel.add(strikeLabel, cell.xy(11, 1));
        row1Panel.add(positionLabel, cell.xy(13, 1));

        row1Panel.add(sizeSpinner, cell.xy(1, 3));
        row1Panel.add(leavesSpinner, cell.xy(3, 3));
        row1Panel.add(displaySizeField, cell.xy(5, 3));
        row1Panel.add(underlyerTF, cell.xy(7, 3));
        row1Panel.add(expMonthCB, cell.xy(9, 3));
        row1Panel.add(strikeCB, cell.xy(11, 3));
        row1Panel.add(positionCB, cell.xy(13, 3));


        // Row 2 has 6 component columns (odd indices 1 to 11), laid out the same way as row 1.
        JPanel row2Panel = new JPanel(new FormLayout(
                """
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow, 1dlu, \
                        fill:default:grow"""
                , "default, 1dlu, fill:default"));
        row2Panel.add(destinationLabel, cell.xy(1, 1));
        row2Panel.add(exDestLabel, cell.xy(3, 1));
        row2Panel.add(expireLabel, cell.xy(5, 1));
        row2Panel.add(orderTypeLabel, cell.xy(7, 1));
        row2Panel.add(limitPriceLabel, cell.xy(9, 1));
        row2Panel.add(stopPriceLabel, cell.xy(11, 1));


        row2Panel.add(destinationCB, cell.xy(1, 3));
        row2Panel.add(exDestCB, cell.xy(3, 3));
        row2Panel.add(expireCB, cell.xy(5, 3));
        row2Panel.add(orderTypeCB, cell.xy(7, 3));
        row2Panel.add(limitPriceSpinner, cell.xy(9, 3));
        row2Panel.add(jtfStopPrice, cell.xy(11, 3));


        // Must run before the test below, which builds the third row only when a custom ticket
        // layout uses at least one of its fields.
        initTicketFieldSupport();

        JPanel mainPanel;

        //if we have anything to put on the 3rd row put it here
        if (subAccountLayoutFieldUsed || customText1LayoutFieldUsed || customText2LayoutFieldUsed || customText3LayoutFieldUsed || memoLayoutFieldUsed) {
            // The third row grows one column at a time. It starts with a single empty default
            // column, and each used field appends its own column followed by a 1dlu spacer. For
            // example, with sub-account and memo both used, the columns are default, sub-account,
            // 1dlu, memo, 1dlu, so those fields land in columns 2 and 4.
            FormLayout row3Layout = new FormLayout("default"
                    , "default, 1px, fill:default");
            JPanel row3Panel = new JPanel(row3Layout);

            if (subAccountLayoutFieldUsed) {
                row3Layout.appendColumn(ColumnSpec.decode("default"));
                // FormLayout columns are 1-based, so the column count right after appending is the
                // index of the column just added.
                int column = row3Layout.getColumnCount();
                row3Panel.add(subAccountLabel, cell.xy(column, 1));
                row3Panel.add(subAccountCombo, cell.xy(column, 3));
                row3Layout.appendColumn(ColumnSpec.decode("1dlu"));
            }

            if (customText1LayoutFieldUsed) {
                row3Layout.appendColumn(ColumnSpec.decode("default"));
                int column = row3Layout.getColumnCount();
                row3Panel.add(customText1Label, cell.xy(column, 1));
                row3Panel.add(customText1, cell.xy(column, 3));
                row3Layout.appendColumn(ColumnSpec.decode("1dlu"));
            }

            if (customText2LayoutFieldUsed) {
                row3Layout.appendColumn(ColumnSpec.decode("default"));
                int column = row3Layout.getColumnCount();
                row3Panel.add(customText2Label, cell.xy(column, 1));
                row3Panel.add(customText2, cell.xy(column, 3));
                row3Layout.appendColumn(ColumnSpec.decode("1dlu"));
            }
            if (customText3LayoutFieldUsed) {
                row3Layout.appendColumn(ColumnSpec.decode("default"));
                int column = row3Layout.getColumnCount();
                row3Panel.add(customText3Label, cell.xy(column, 1));
                row3Panel.add(customText3, cell.xy(column, 3));
                row3Layout.appendColumn(ColumnSpec.decode("1dlu"));
            }
            if (memoLayoutFieldUsed) {
                row3Layout.appendColumn(ColumnSpec.decode("default"));
                int column = row3Layout.getColumnCount();
                row3Panel.add(memoLabel, cell.xy(column, 1));
                row3Panel.add(memoTextField, cell.xy(column, 3));
                row3Layout.appendColumn(ColumnSpec.decode("1dlu"));
            }

            // Rows 2, 4 and 6 hold the three field rows, row 7 the adjust-target field and row 8
            // the commodity-risk and compliance panel.
            mainPanel = new JPanel(new FormLayout(
                    """
                            3dlu, \
                            fill:default:grow, \
                            3dlu"""
                    , """
                    1dlu, \
                    default, \
                    1dlu, \
                    default, \
                    1dlu, \
                    default, \
                    default, \
                    default, \
                    3dlu""")
            );

            mainPanel.add(row1Panel, cell.xy(2, 2));
            mainPanel.add(row2Panel, cell.xy(2, 4));
            mainPanel.add(row3Panel, cell.xy(2, 6));
            mainPanel.add(adjTargetField, cell.xy(2, 7));

            // format the combos,... weird hard coded stuff
            FormLayout extraLayout = new FormLayout("""
                    default, \
                    10dlu, \
                    default, \
                    1dlu:grow""", """
                    1dlu, \
                    default, \
                    1dlu, \
                    default"""
            );
            // The commodity risk label and combo go in column 1. The compliance checkbox goes in
            // column 3, after a 10dlu gap, and only when the layout uses it.
            JPanel extraPanel = new JPanel(extraLayout);
            extraPanel.add(comdtyRiskLabel, cell.xy(1, 2));
            extraPanel.add(comdtyRiskCombo, cell.xy(1, 4));

            if (complianceOverrideLayoutFieldUsed) {
                extraPanel.add(complianceOverrideCheckBox, cell.xy(3, 4));
            }
            mainPanel.add(extraPanel, cell.xy(2, 8));

        } else { //just build a simple 2 row panel and add it to the view and be done
            // Same as above without the third row: the adjust-target field moves to row 5 and the
            // extra panel to row 6.
            mainPanel = new JPanel(new FormLayout(
                    """
                            3dlu, \
                            fill:default:grow, \
                            3dlu"""
                    , """
                    1dlu, \
                    default, \
                    1dlu, \
                    default, \
                    default, \
                    default, \
                    3dlu"""
            ));
            mainPanel.add(row1Panel, cell.xy(2, 2));
            mainPanel.add(row2Panel, cell.xy(2, 4));
            mainPanel.add(adjTargetField, cell.xy(2, 5));

            // format the combos,... weird hard coded stuff
            FormLayout extraLayout = new FormLayout("""
                    default, \
                    10dlu, \
                    default, \
                    1dlu:grow""", """
                    1dlu, \
                    default, \
                    1dlu, \
                    default"""
            );
            JPanel extraPanel = new JPanel(extraLayout);
            extraPanel.add(comdtyRiskLabel, cell.xy(1, 2));
            extraPanel.add(comdtyRiskCombo, cell.xy(1, 4));

            if (complianceOverrideLayoutFieldUsed) {
                extraPanel.add(complianceOverrideCheckBox, cell.xy(3, 4));
            }
            mainPanel.add(extraPanel, cell.xy(2, 6));
        }


        //Add everything to the main panel
        bigPanel.add(mainPanel, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(bigPanel, BorderLayout.CENTER);
        // Names are assigned after layout so every component already exists.
        addComponentNames();
    }

    /**
     * Gives each editable or displayed component a fixed name, by which it can be found in the
     * component tree.
     */
    private void addComponentNames() {
        sizeSpinner.setName("spinner.size");
        leavesSpinner.setName("spinner.leaves");
        underlyerTF.setName("field.underlier");
        expMonthCB.setName("combo.exp.month");
        strikeCB.setName("combo.strike");
        positionCB.setName("combo.position");
        destinationCB.setName("combo.destination");
        exDestCB.setName("combo.exdest");
        expireCB.setName("combo.expire");
        orderTypeCB.setName("combo.order.type");
        limitPriceSpinner.setName("spinner.limit.price");
        jtfStopPrice.setName("field.stop.price");
        memoTextField.setName("field.memo.text");
        customText1.setName("field.custom.text1");
        customText2.setName("field.custom.text2");
        customText3.setName("field.custom.text3");
        subAccountCombo.setName("field.combobox.subAccount");
        displaySizeCheckBox.setName("checkbox.displaySize");
        displaySizeField.setName("field.displaySize");
        comdtyRiskCombo.setName("field.combobox.comdtyRisk");
    }

    /**
     * Re-enables OK only when the order still has leaves. enableButtons also requires
     * supportsReplace.
     */
    @Override
    public void notifyOKButton() {
        if (originalLeaves > 0) {
            enableButtons(true);
        }
    }

    /**
     * Returns null when the enclosing dialog is missing or is some other kind of JDialog.
     */
    private OptionChangeDialog getParentOptionChangeDialog() {
        JDialog dialog = View.getParentDialog(this);
        if (dialog instanceof OptionChangeDialog) {
            return (OptionChangeDialog) dialog;
        }
        return null;
    }

    /**
     * Packs the enclosing dialog, or does nothing while the panel has no dialog.
     */
    private void pack() {
        JDialog frame = View.getParentDialog(this);
        if (frame != null) {
            frame.pack();
        }
    }

    /**
     * Step sizes come from per-symbol custom defaults under the key chosen by getOEDefaultsKey.
     * Size text is parsed with the default locale's NumberFormat, and text that does not start
     * with a number falls back to 100. Price step text falls back to 0.1. The tick multiplier
     * defaults to 1 and is raised to 1 when smaller, so 0 or -3 both become 1. Negative prices are
     * allowed only when the symbol is a future option.
     */
    protected void initializeIncrementors() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        SymbolData symbolData = getSymbolData();
        String defaultSetKey = getOEDefaultsKey(symbolData);

        // size
        double sizeIncrement;
        try {
            Number numberVal = NumberFormat.getInstance().parse(CustomDefaultsUtil.getStringProperty(symbolData, defaults,
                    defaultSetKey, "oe.default.size"));
            sizeIncrement = numberVal.doubleValue();
        } catch (ParseException pe) {
            sizeIncrement = 100;
        }
        sizeSpinner.setIncrement(sizeIncrement);
        leavesSpinner.setIncrement(sizeIncrement);
        displaySizeField.setIncrement(sizeIncrement);

        /* price */
        double priceIncrement;
        try {
            Number numberVal = NumberFormat.getInstance().parse(CustomDefaultsUtil.getStringProperty(
                    symbolData, defaults, defaultSetKey, "oe.default.decimal.adjust"));
            priceIncrement = numberVal.doubleValue();
        } catch (ParseException pe) {
            priceIncrement = 0.1;
        }
        limitPriceSpinner.setIncrement(priceIncrement);
        jtfStopPrice.setIncrement(priceIncrement);
        int priceMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, defaultSetKey, "oe.default.tick.multiplier", 1);
        if (priceMultiplier < 1) {
            priceMultiplier = 1;
        }
        limitPriceSpinner.setIncrementMultiplier(priceMultiplier);
        jtfStopPrice.setIncrementMultiplier(priceMultiplier);
        if (symbolData != null) {
            limitPriceSpinner.setSymbolData(symbolData);
            jtfStopPrice.setSymbolData(symbolData);
            limitPriceSpinner.setAllowNegative(symbolData.isFutureOption());
            jtfStopPrice.setAllowNegative(symbolData.isFutureOption());
        }
    }

    /**
     * Uses the options default set when there is no symbol data or the symbol is an OPRA option;
     * any other symbol uses the key for its own data type.
     */
    private String getOEDefaultsKey(SymbolData sd) {
        String key = OrderEntryDefaults.getDefaultOptionsSetID();
        if (sd != null && !sd.isOptionOPRA()) {
            key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
        }
        return key;
    }

    /**
     * Removes the pending-orders listener and the symbol subscriptions. CloseWindowAction calls it
     * before disposing the dialog.
     */
    public void dispose() {
        deInitListeners();
        cleanup();
    }

    protected void deInitListeners() {
        unsubscribePendingData(pendingListener);
    }

    /**
     * Replacing the pending-orders listener, rather than only adding one, keeps repeated calls
     * from doSymbolCompleteStuff from leaving several listeners on the master pending list.
     */
    protected void initListeners() {
        unsubscribePendingData(pendingListener);
        pendingListener = new PendingOrdersListener();
        subscribePendingData(pendingListener);
        sizeSpinner.addDocumentListener(new SizeDocListener());
        leavesSpinner.addDocumentListener(new LeavesDocListener());

        /* When user clicks out of the Display Size field we need to make sure
         * the display size is not too big (is > size) */
        displaySizeField.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {
            }

            @Override
            public void focusLost(FocusEvent ev) {
                Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
                if (displaySize != null) {
                    int size = sizeSpinner.getInteger();
                    if (displaySize > size) {
                        displaySizeField.setValue(Integer.valueOf(size));
                    }
                }
            }
        });
        // Toggling the checkbox re-evaluates the enabled state, so the display size field follows
        // the checkbox selection.
        displaySizeCheckBox.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        updateDisplaySize(getSelectedOrderType(), false);
                    }
                }
        );
    }


    /**
     * Copies the source message into the components. Each read-only combo gets the message value
     * added and selected. The order type combo gets either the single current type or every type
     * the destination allows. Field 61 is remembered as originalPrice only when it is an
     * OEFieldPrice; changeOrder compares the new price with it to decide whether price and tick
     * checks run.
     */
    protected void loadFromOEMessage() {
        //get size
        if (sourceMessage != null) {
            // Field 37 is read as the remaining leaves, and it also becomes the leaves editor's
            // value.
            OEField field = sourceMessage.findField(37);
            if (field instanceof OEFieldLong) {
                originalLeaves = ((OEFieldLong) field).getInteger();
                leavesSpinner.setDefaultSize(originalLeaves);
            }

            field = sourceMessage.findField(388);
            if (field instanceof OEFieldString) {
                SymbologyInfo symbologyInfo = new SymbologyInfo(((OEFieldString) field).getString());
                underlyerTF.setText(symbologyInfo.getDisplayString());
            }

            field = sourceMessage.findField(61);
            if (field instanceof OEFieldPrice) {
                originalPrice = field.getDataAsDouble();
            }

            /* All these fields come from user input so make sure they are not deleted!! */
            field = sourceMessage.findField(22);
            if (field instanceof OEFieldLong) {
                originalSize = ((OEFieldLong) field).getInteger();
                sizeSpinner.setDefaultSize(originalSize);
                currentSize = originalSize;
            }


            OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
            boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
            // Expiry display: in roots mode the text comes from getOptionRootString. Otherwise
            // field 836 is used, with field 377 as the fallback when 836 is not a string.
            if (isDisplayAsRoots) {
                //right now it's hard coded to OPRA
                String fieldValue = getOptionRootString(sourceMessage);
                expMonthCB.addItem(fieldValue);
                expMonthCB.setSelectedItem(fieldValue);
            } else {
                field = sourceMessage.findField(836);
                if (field instanceof OEFieldString) {
                    String fieldValue = ((OEFieldString) field).getString();
                    expMonthCB.addItem(fieldValue);
                    expMonthCB.setSelectedItem(fieldValue);
                } else {
                    field = sourceMessage.findField(377);
                    if (field instanceof OEFieldString) {
                        String fieldValue = ((OEFieldString) field).getString();
                        expMonthCB.addItem(fieldValue);
                        expMonthCB.setSelectedItem(fieldValue);
                    }
                }
            }

            loadStrikePrice();

            field = sourceMessage.findField(376);
            if (field instanceof OEFieldOptionOpenClosed) {
                String positionString = ((OEFieldOptionOpenClosed) field).getDisplayString();
                positionCB.addItem(positionString);
                positionCB.setSelectedItem(positionString);
            }

            field = sourceMessage.findField(42);
            if (field instanceof OEFieldString) {
                String fieldValue = ((OEFieldString) field).getString();
                destinationCB.addItem(fieldValue);
                destinationCB.setSelectedItem(fieldValue);
            }
            // The ex-destination prefers field 1244 and falls back to 106 only when 1244 is
            // absent. If 1244 is present but not a string, nothing is shown.
            field = sourceMessage.findField(1244);
            if (field == null) {
                field = sourceMessage.findField(106);
            }
            if (field instanceof OEFieldString) {
                String fieldValue = ((OEFieldString) field).getString();
                exDestCB.addItem(fieldValue);
                exDestCB.setSelectedItem(fieldValue);
            }

            field = sourceMessage.findField(31);
            if (field instanceof OEFieldTerm) {
                String fieldValue = ((OEFieldTerm) field).toString();
                expireCB.addItem(fieldValue);
                expireCB.setSelectedItem(fieldValue);
            }

            //get order type
            int orderType = 0;
            // The order type combo is filled only when field 27 is an OEFieldOrderType and field
            // 42 is a string. A destination whose broker type info is 3 is treated as ECN. The
            // combo is then disabled and holds only the current type, and for types 0, 4 and 255
            // the limit editor is disabled too. For other destinations, the destination is
            // resolved and its allowed types are listed.
            field = sourceMessage.findField(27);
            if (field instanceof OEFieldOrderType) {
                OEFieldOrderType orderTypeField = (OEFieldOrderType) field;
                orderType = orderTypeField.getInteger();

                boolean isECN = false;
                OEField dest = sourceMessage.findField(42);
                OEFieldExchange exchange = (OEFieldExchange) sourceMessage.findField(29);
                if (dest instanceof OEFieldString) {//If the destination is an ECN, keep the current order type and disable the combo
                    OEDestinations destinations = OEServerConnection.getDestinations();

                    if (destinations != null) {
                        OEFieldDestinationTypeInfo destInfo = destinations.findBrokerTypeInfo(((OEFieldString) dest).getDisplayString());

                        if (destInfo != null) {
                            int brokerID = destInfo.getType();

                            if (brokerID == 3) {
                                isECN = true;
                            }
                        }
                    }

                    orderTypeCB.setEnabled(!isECN);

                    if (isECN) {
                        orderTypeCB.addItem(orderTypeField);

                        if (orderType == 0 || orderType == 4 || orderType == 255) {
                            limitPriceSpinner.setEnabled(false);
                        }
                    } else if (destinations != null) {
                        OEFieldDestination destination = null;

                        // With an exchange in field 29, the displayed destination name is mapped
                        // to the real destination name for that exchange before the lookup;
                        // otherwise field 42 is looked up directly, with field 888 as the last
                        // fallback.
                        if (exchange != null) {
                            String realName = OEServerConnection.getRealDestinationName(dest.getDisplayString(), exchange.getInteger());
                            destination = destinations.findDestination(realName);
                        } else {
                            destination = destinations.findDestination((OEFieldString) dest);
                        }

                        if (destination == null) {
                            OEField userDest = sourceMessage.findField(888);
                            if (userDest != null) {
                                destination = destinations.findDestination((OEFieldString) userDest);
                            }
                        }

                        if (destination != null) {
                            Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);
                            Collections.sort(orderTypeList, new OEFieldComparator());
                            // DefaultComboBoxModel preselects the first list entry. The listener
                            // is added after the model is installed, so only the setSelectedItem
                            // below can trigger it. JComboBox sends separate deselect and select
                            // item events, so a single change calls orderTypeChanged twice.
                            orderTypeCB.setModel(new DefaultComboBoxModel<>(orderTypeList));

                            orderTypeCB.addItemListener(new ItemListener() {
                                @Override
                                public void itemStateChanged(ItemEvent e) {
                                    orderTypeChanged();
                                }
                            });

                            orderTypeCB.setSelectedItem(orderTypeField);
                        }
                    }
                }
            }

            // Runs whatever path was taken above, so the price editors are set from fields 61 and
            // 63 even for ECN orders or when the destination could not be resolved.
            orderTypeChanged();

            // The field 106 value is passed on as the algo strategy name, separately from the
            // ex-destination text chosen above.
            String exDest = null;
            field = sourceMessage.findField(106);
            if (field instanceof OEFieldString) {
                exDest = ((OEFieldString) field).getString();
            }

            OEFieldDestination destination = null;
            // Requires field 42 to be present. Lookup tries the display name first, then the real
            // destination name for the option's exchange when symbol data exists.
            String dest = sourceMessage.findField(42).getDisplayString();

            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                destination = destinations.findDestination(dest);

                if (destination == null && subscribedOptionSymbolData != null) {
                    String realDestName = OEServerConnection.getRealDestinationName(dest, subscribedOptionSymbolData.getExchangeInt());
                    destination = destinations.findDestination(realDestName);
                }

                // The algo strategy and its panel are set up only when the server has
                // destinations; otherwise currentAlgoStrategyView stays null and no algo panel
                // appears.
                updateAlgoStrategyFieldsView(this, subscribedOptionSymbolData, destination, exDest, true, null);
            }

            if (currentAlgoStrategyView != null) {
                JPanel algoPanel = currentAlgoStrategyView.getAlgoPanel();
                if (algoPanel != null) {
                    bigPanel.add(algoPanel, BorderLayout.SOUTH);
                }
            }

            // The display size controls are enabled here only when field 105 was present.
            // updateDisplaySize later reapplies the order-type rules.
            field = sourceMessage.findField(105);
            if (field instanceof OEFieldLong) {
                displaySizeField.setValue(Double.valueOf(((OEFieldLong) field).getInteger()));
                displaySizeCheckBox.setSelected(true);
                displaySizeCheckBox.setEnabled(true);
                displaySizeField.setEnabled(true);
            } else {
                displaySizeCheckBox.setSelected(false);
                displaySizeCheckBox.setEnabled(false);
                displaySizeField.setEnabled(false);
            }

            // Clears the sub-account, custom text and memo fields, so only values found in the
            // message are shown.
            subAccountCombo.setSelectedIndex(-1);//init

            customText1.setText(null);
            customText2.setText(null);
            customText3.setText(null);
            memoTextField.setText(null);

            if (subAccountLayoutFieldUsed) {
                field = sourceMessage.findField(1327);
                if (field instanceof OEFieldString) {
                    populateSubAccountCombo(sourceMessage);
                }
            }
            if (customText1LayoutFieldUsed) {
                field = sourceMessage.findField(1318);
                if (field instanceof OEFieldString) {
                    String customText = ((OEFieldString) field).getString();
                    customText1.setText(customText);
                    customText1.setCaretPosition(0);
                }
            }
            if (customText2LayoutFieldUsed) {
                field = sourceMessage.findField(1319);
                if (field instanceof OEFieldString) {
                    String customText = ((OEFieldString) field).getString();
                    customText2.setText(customText);
                    customText2.setCaretPosition(0);
                }
            }
            if (customText3LayoutFieldUsed) {
                field = sourceMessage.findField(1563);
                if (field instanceof OEFieldString) {
                    String customText = ((OEFieldString) field).getString();
                    customText3.setText(customText);
                    customText3.setCaretPosition(0);
                }
            }
            if (memoLayoutFieldUsed) {
                field = sourceMessage.findField(883);
                if (field instanceof OEFieldString) {
                    // An empty memo leaves the field blank rather than setting empty text.
                    String memo = field.getDataAsString();
                    if (Util.isNotEmpty(memo)) {
                        memoTextField.setText(memo);
                        memoTextField.setCaretPosition(0);
                    }
                }
            }
            complianceOverrideCheckBox.setSelected(false);
            complianceOverrideCheckBox.setVisible(false);
            // The checkbox appears whenever field 28432 carries a boolean, true or false, and
            // stays hidden when that field is missing.
            if (complianceOverrideLayoutFieldUsed) {
                // Don't show the compliance override checkbox if there is no breach.
                Boolean prev = sourceMessage.getBooleanValue(28432);
                if (prev == null) {
                    complianceOverrideCheckBox.setVisible(false);
                } else {
                    complianceOverrideCheckBox.setVisible(true);
                    complianceOverrideCheckBox.setIsChangeOrder(true, sourceMessage);
                }
            }
            // Load the commodity risk combo content via the destination (attached above)
            // This will ensure that any combo box content is loaded PRIOR to the settings.
            // Note that the combo box will always restrict the selection to within its content.
            comdtyRiskLabel.setVisible(false);
            comdtyRiskCombo.setVisible(false);
            comdtyRiskCombo.setEnabled(false);
            field = sourceMessage.findField(1582);
            if (field == null) {
                comdtyRiskFieldInOrigMessage = false;
            } else {
                comdtyRiskFieldInOrigMessage = true;
                comdtyRiskLabel.setVisible(true);
                comdtyRiskCombo.setVisible(true);
                comdtyRiskCombo.updateCommodityRiskState(destination, false, true);
                comdtyRiskCombo.loadFromMessage(sourceMessage, true);
            }
            comdtyRiskLabel.invalidate();
        }
        // The ex-destination combo is enabled only when the resolved strategy allows changes on a
        // change order; with no strategy it is enabled.
        boolean mutable = isStrategyMutableOnChangeOrder();
        exDestCB.setEnabled(mutable);

        adjTargetField.setOrderMessage(sourceMessage);
    }

    /**
     * Builds the root-style expiry text. With a ';' in the symbol, the part before it is used.
     * Otherwise, with empty expiry text, the last 12 characters are dropped when the symbol is
     * longer than 12. With expiry text, the last 12 characters are replaced by the expiry minus
     * its first two characters. For example, "XYZ" plus 12 characters with expiry "12345678" gives
     * "XYZ345678". Without field 836 the full symbol text is returned; without field 19 the result
     * is null.
     */
    private String getOptionRootString(OEMessage message) {
        OEField symbol = message.findField(19);
        OEField expire = message.findField(836);

        String displaySymbolStr = null;
        //for options, create a string of *just* the root
        if (symbol != null && expire != null) {
            String symbolStr = symbol.toString();
            String expireStr = expire.toString();

            int delimIndex = symbolStr.indexOf(';');
            if (delimIndex >= 0) {
                symbolStr = symbolStr.substring(0, delimIndex);
            } else {
                if (expireStr == null || expireStr.isEmpty()) {
                    // assume we are a root so nix the date
                    if (symbolStr.length() > 12) {
                        symbolStr = symbolStr.substring(0, symbolStr.length() - 12);
                    }
                } else if (symbolStr.length() >= 12) {
                    // if we have an expire date we need to strip things up to the year and tack on the year
                    symbolStr = symbolStr.substring(0, symbolStr.length() - 12) + expireStr.substring(2);
                }
            }
            displaySymbolStr = symbolStr;
        } else if (symbol != null) {
            displaySymbolStr = symbol.toString();
        }

        return displaySymbolStr;
    }


    /**
     * When the order type has been changed update the UI
     */
    protected void orderTypeChanged() {
        int orderType = -1;
        OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCB.getSelectedItem();
        if (orderTypeField != null) {
            orderType = orderTypeField.getInteger();
            OEField field = sourceMessage.findField(61);

            if (field instanceof OEFieldDouble) {
                double price = ((OEFieldDouble) field).getDouble();
                limitPriceSpinner.setDefaultIncrement(price);

                if (orderType == 0 || orderType == 4 || orderType == 255) {
                    limitPriceSpinner.setText(PriceIncrementEditor.MARKET_TEXT);
                    limitPriceSpinner.setToMarketPrice();
                    limitPriceSpinner.setEnabled(false);
                } else {
                    limitPriceSpinner.setText(Double.toString(price));
                    limitPriceSpinner.setPrice(price);
                    limitPriceSpinner.setEnabled(true);
                }
            }

            field = sourceMessage.findField(63);
            if (field instanceof OEFieldDouble) {
                double price = ((OEFieldDouble) field).getDouble();
                jtfStopPrice.setDefaultIncrement(price);
                if (orderType == 0 || orderType == 4) {
                    jtfStopPrice.setToMarketPrice();
                } else {
                    jtfStopPrice.setPrice(price);
                }
            }
        }

        if (orderType == 2) {
            jtfStopPrice.setEnabled(true);
            limitPriceSpinner.setEnabled(false);
        }
        if (orderType == 3) {
            jtfStopPrice.setEnabled(true);
        }

        updateDisplaySize(orderTypeField, false);
    }

    /**
     * Each destination permission bit tested through allows, allows2 or allows3 adds one order
     * type code. The insertion order does not matter because the caller sorts the list. Type 32
     * also needs a listed symbol. Type 24 is added for any destination with bit 4096, except that
     * a destination of type 2 gets it only for symbols that are not listed. For example, a
     * destination allowing only bits 8 and 16 yields types 0 and 1.
     */
    protected Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination) {
        Vector<OEFieldOrderType> orderTypeCollection = new Vector<>();

        if (destination.allows(8)) {
            orderTypeCollection.add(new OEFieldOrderType(0));
        }

        if (destination.allows(16)) {
            orderTypeCollection.add(new OEFieldOrderType(1));
        }

        if (destination.allows(64)) {
            orderTypeCollection.add(new OEFieldOrderType(2));
        }

        if (destination.allows(524288)) {
            orderTypeCollection.add(new OEFieldOrderType(3));
        }

        if (destination.allows(1048576)) {
            orderTypeCollection.add(new OEFieldOrderType(4));
        }

        if (destination.allows(8192) && isListed()) {
            orderTypeCollection.add(new OEFieldOrderType(32));
        }

        if (destination.allows(4096)) {
            if (destinationIs(2, destination)) {
                if (!isListed()) {
                    orderTypeCollection.add(new OEFieldOrderType(24));
                }
            } else {
                orderTypeCollection.add(new OEFieldOrderType(24));
            }
        }

        if (destination.allows2(16384)) {
            orderTypeCollection.add(new OEFieldOrderType(27));
        }

        if (destination.allows2(32768)) {
            orderTypeCollection.add(new OEFieldOrderType(33));
        }

        if (destination.allows2(65536)) {
            orderTypeCollection.add(new OEFieldOrderType(34));
        }

        if (destination.allows2(67108864)) {
            orderTypeCollection.add(new OEFieldOrderType(10));
        }

        if (destination.allows2(262144)) {
            orderTypeCollection.add(new OEFieldOrderType(17));
        }

        if (destination.allows2(4194304)) {
            orderTypeCollection.add(new OEFieldOrderType(6));
        }

        if (destination.allows3(16384)) {
            orderTypeCollection.add(new OEFieldOrderType(37));
        }

        return orderTypeCollection;
    }

    /**
     * False when there is no symbol data or the symbol is a future or an option. For option data
     * this removes type 32 from the list and, for destination type 2, keeps type 24.
     */
    protected boolean isListed() {
        boolean boolValue = false;
        SymbolData symbolData = getSymbolData();
        if (symbolData != null && !symbolData.isFuture() && !symbolData.isOption()) {
            boolValue = ExchangeUtil.isListed(symbolData.getSubscribedSymbolString());
        }
        return boolValue;
    }

    protected boolean destinationIs(int typeID, OEFieldDestination dest) {
        if (dest != null) {
            return OEView.destinationIs(dest, typeID);
        }
        return false;
    }

    /**
     * The password check comes first. Only if it passes and verification type 9 is required is a
     * verify message built, and the user must then confirm it. The leaves shown are the currently
     * computed leaves, and future options use their own message builder.
     */
    protected boolean confirmChangeOrder(OEMessage orderMessage, OEMessage newMessage, double newPrice, int newSize, OEFieldOrderType newOrderTypeField) {
        //token for whether we proceed to cancel/replace (true) or abandon this mission (false)
        boolean confirm = confirmPass();

        if (confirm && OESettingsData.requireVerify(9)) {
            int serverPriceBase = getSymbolData().getServerPriceBase();
            int displayPriceBase = getSymbolData().getDisplayPriceBase();

            String priceText = NumberFormatUtil.roundDoubleToDollarDisplay(newPrice, serverPriceBase, displayPriceBase);

            String account = orderMessage.getStringValue(24);

            int leaves = currentLeaves;
            StringBuilder plainText = new StringBuilder();
            StringBuilder htmlText = new StringBuilder();

            if (newMessage.isFutureOption()) {
                htmlText = NewOrderVerifier.getFutureOptionVerifyMessage(htmlText, plainText,
                        getSymbolData(), newMessage, priceText, true, leaves);
            } else {
                htmlText = NewOrderVerifier.getOptionVerifyMessage(plainText, getSymbolData(), newMessage, priceText, null, account, true, leaves);
            }

            confirm = OEConfirmPane.confirmWithRefID(this,
                    htmlText.toString(),
                    plainText.toString(),
                    true, null, orderMessage, newMessage);
        }

        return confirm;
    }

    /**
     * The currency code comes from field 348, and "NONE" is used when the field is missing or
     * blank. When a limit exists for that currency and the trade cost cannot be determined (-1),
     * the user is asked whether to continue. The notional-limit confirmation runs afterwards only
     * if the result so far is still true.
     */
    protected boolean verifyCurrencyLimits(OEMessage orderMessage) {
        boolean isValid = true;

        SymbolData symbolData = getSymbolData();

        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
            //get the currency code for the instrument
            OEFieldString currencyField = (OEFieldString) orderMessage.findField(348);
            String currencyName;
            if (currencyField == null) {
                currencyName = "NONE";
            } else {
                currencyName = currencyField.getDisplayString();
            }

            if (currencyName == null || currencyName.trim().length() == 0) {
                currencyName = "NONE";
            }

            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);

            if (currencyLimit != null) {
                double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);

                if (tradeCost == -1) {
                    isValid = OEConfirmPane.confirmWithMessage(this, "Trade price cannot be determined.\nDo you want to continue?", "Trade price cannot be determined. Do you want to continue?");
                }
            }
        }

        //now check the notional limit
        isValid = isValid && OEConfirmPane.confirmNotionalLimit(getParent(), orderMessage, symbolData, defaults);

        return isValid;
    }

    /**
     * A -1 result shows the not-authorized error and then falls through to case 0, returning
     * false. Any other non-zero result confirms. When no password is required the method returns
     * true.
     */
    protected boolean confirmPass() {
        if (OESettingsData.requirePass()) {
            switch (OEViewLogUtil.verifyOwner(this, "username.password.order.entry.dialog.title")) {
                case -1: {// failure
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                }
                case 0: {// discontinued
                    return false;
                }
                default: {// confirmed
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Commits typed text into the editor values before changeOrder reads them. A display size that
     * fails to parse is ignored, and the previous value is used.
     */
    protected void commitValues() {
        sizeSpinner.commitEditNotEmpty();
        limitPriceSpinner.commitEditNotEmpty();
        try {
            displaySizeField.commitEdit();
        } catch (ParseException pe) {
        }
    }

    /**
     * Returns true only after the scaled group is edited or the replace message is sent. It
     * returns false without sending when leaves are exhausted, custom text 1 is required but
     * empty, algo validation fails, or any confirmation is declined. With no leaves it shows an
     * error instead.
     */
    public boolean changeOrder() {
        boolean orderChanged = false;

        if (currentLeaves > 0) {

            commitValues();

            // first: check if the order has part of a multiorder.
            // second: check that there are any leaves, and if there are none, then the user canceled,
            // and there's no reason for us to continue.
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            String mainOrderID = sourceMessage.getString(253);
            // if there is a main order ID, this is a secondary order
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
            if (depOrder != null && currentLeaves > 0) {
                //  TODO: Use the DependentOrder interface so this code doesn't have to know about specific dependent order types.
                StringOut.println("Order " + mainOrderID + " is part of group:" + depOrder.getGroupID());
                MultiAction action = depOrder.getMultiAction();
                if (action instanceof ScaledOrderAction) {
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;
                    // there is a main order ID, so this is a secondary order
                    updateCallingParentFrame(scaledAction);
                    updateSymbolData(scaledAction);
                    // Get the size delta
                    int sizeOffset = currentSize - originalSize;
                    // Get the price delta
                    int displayPriceBase = getSymbolData().getDisplayPriceBase();
                    int serverPriceBase = getSymbolData().getServerPriceBase();

                    // Passing null makes addPriceInfo compute the price without writing any
                    // fields.
                    double currentPrice = addPriceInfo(null);
                    double priceOffset = Util.round(currentPrice - originalPrice, NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));

                    if (sizeOffset != 0) {
                        scaledAction.modifySize(sizeOffset, mainOrderID);
                    }

                    if (priceOffset != 0.0) {
                        scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);
                    }
                    // actually do a change order, even though it looks like we're doing an edit
                    action.edit();
                    return true;
                }
            }
            // The replace message starts as type 23 and copies the listed source fields across.
            // replaceField is used for fields such as 29, 36903 and 253, where a single instance
            // has to result.
            OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, sourceMessage.findField(60));
            orderMessage.addField(sourceMessage.findField(24));
            orderMessage.addField(sourceMessage.findField(803));
            orderMessage.addField(sourceMessage.findField(60));
            orderMessage.addField(sourceMessage.findField(495));
            orderMessage.addField(sourceMessage.findField(19));
            orderMessage.addField(sourceMessage.findField(882));
            orderMessage.addField(sourceMessage.findField(350));
            orderMessage.addField(sourceMessage.findField(49));
            orderMessage.addField(sourceMessage.findField(167));
            orderMessage.addField(sourceMessage.findField(384));
            orderMessage.addField(sourceMessage.findField(826));
            orderMessage.addField(sourceMessage.findField(245));
            orderMessage.addField(sourceMessage.findField(1344));
            orderMessage.addField(sourceMessage.findField(1564));
            orderMessage.addField(sourceMessage.findField(1342));
            orderMessage.addField(sourceMessage.findField(1343));
            orderMessage.replaceField(sourceMessage.findField(29));

            OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
            orderMessage.addField(orderID);
            // The current connection ID goes in field 51, and field 25 is set to 9.
            orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            orderMessage.addField(sourceMessage.findField(159));
            orderMessage.addField(sourceMessage.findField(157));
            orderMessage.addField(sourceMessage.findField(158));
            orderMessage.addField(sourceMessage.findField(42));
            orderMessage.addField(sourceMessage.findField(885));
            orderMessage.addField(sourceMessage.findField(106));
            orderMessage.addField(sourceMessage.findField(1244));
            orderMessage.addField(new OEFieldLong(25, 9));

            orderMessage.addField(sourceMessage.findField(26));
            orderMessage.addField(sourceMessage.findField(31));
            orderMessage.addField(sourceMessage.findField(111));
            orderMessage.addField(sourceMessage.findField(377));
            orderMessage.addField(sourceMessage.findField(376));
            orderMessage.addField(sourceMessage.findField(348));
            orderMessage.addField(sourceMessage.findField(787));
            orderMessage.addField(sourceMessage.findField(30));
            orderMessage.addField(sourceMessage.findField(87));
            orderMessage.addField(sourceMessage.findField(839));
            orderMessage.addField(sourceMessage.findField(1397));
            orderMessage.addField(sourceMessage.findField(395));
            orderMessage.addField(sourceMessage.findField(836));
            orderMessage.addField(sourceMessage.findField(388));
            orderMessage.addField(sourceMessage.findField(569));

            orderMessage.addField(sourceMessage.findField(379));
            orderMessage.addField(sourceMessage.findField(568));
            orderMessage.addField(sourceMessage.findField(378));
            orderMessage.addField(sourceMessage.findField(694));
            orderMessage.addField(sourceMessage.findField(687));
            orderMessage.addField(sourceMessage.findField(65333));
            orderMessage.addField(sourceMessage.findField(1327));
            orderMessage.addField(sourceMessage.findField(883));
            orderMessage.addField(sourceMessage.findField(1318));
            orderMessage.addField(sourceMessage.findField(1319));
            orderMessage.addField(sourceMessage.findField(1563));
            orderMessage.addField(sourceMessage.findField(277));
            orderMessage.addField(sourceMessage.findField(713));
            orderMessage.addField(sourceMessage.findField(104));

            orderMessage.replaceField(sourceMessage.getLong(36903));
            orderMessage.replaceField(sourceMessage.findField(253));


            // A non-blank memo is trimmed and replaces the copied value. A blank memo replaces an
            // existing source memo with empty text, which clears it rather than resending the
            // field 883 value copied above. Custom texts 1 to 3 follow the same rule.
            if (memoLayoutFieldUsed) {
                String memo = memoTextField.getText();
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    orderMessage.replaceField(new OEFieldString(883, memo));
                } else if (sourceMessage.findField(883) != null) {
                    orderMessage.replaceField(new OEFieldString(883, ""));
                }
            }

            if (customText1LayoutFieldUsed) {
                // When feature 115 is on and custom text 1 is showing but empty, the user is told
                // and nothing is sent.
                if (UserData.getMasterUser().isFeatureEnabled(115) && customText1.isShowing() && customText1.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(this, CUSTOM_TEXT_1_REQUIRED, "Missing Data", JOptionPane.ERROR_MESSAGE);
                    return orderChanged;
                }
                String text1 = customText1.getText();
                if (Util.isNotEmpty(text1, true)) {
                    text1 = text1.trim();
                    orderMessage.replaceField(new OEFieldString(1318, text1));
                } else if (sourceMessage.findField(1318) != null) {
                    orderMessage.replaceField(new OEFieldString(1318, ""));
                }
            }

            if (customText2LayoutFieldUsed) {
                String text2 = customText2.getText();
                if (Util.isNotEmpty(text2, true)) {
                    text2 = text2.trim();
                    orderMessage.replaceField(new OEFieldString(1319, text2));
                } else if (sourceMessage.findField(1319) != null) {
                    orderMessage.replaceField(new OEFieldString(1319, ""));
                }
            }

            if (customText3LayoutFieldUsed) {
                String text3 = customText3.getText();
                if (Util.isNotEmpty(text3, true)) {
                    text3 = text3.trim();
                    orderMessage.replaceField(new OEFieldString(1563, text3));
                } else if (sourceMessage.findField(1563) != null) {
                    orderMessage.replaceField(new OEFieldString(1563, ""));
                }
            }

            adjTargetField.doChangeOrder(orderMessage);

            // Field 892 is copied only when feature 74 is enabled for the master user.
            if (UserData.getMasterUser().isFeatureEnabled(74)) {
                orderMessage.addField(sourceMessage.findField(892));
            }

            // The send time is the client's best guess of server time, stored in field 435.
            long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
            orderMessage.addField(new OEFieldDateTime(435, sentTimeL));
            orderMessage.addField(sourceMessage.findField(456));
            SymbolData symbolData = getSymbolData();

            OEUtil.addCurrentPrice(orderMessage, symbolData);
            // All copies of field 571 are removed before appendAlternateIDs runs, so anything it
            // adds afterwards is kept.
            orderMessage.deleteAllField(571);
            OEUtil.appendAlternateIDs(symbolData, orderMessage);

            int newSize = sizeSpinner.getInteger();
            orderMessage.addField(new OEFieldLong(22, newSize));
            // Writes the source order type (field 27) and the price fields, and returns the main
            // price that is later compared with originalPrice.
            double newPrice = addPriceInfo(orderMessage);

            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCB.getSelectedItem();
            // A disabled combo (the ECN case) leaves the source order type written by addPriceInfo
            // in place; otherwise the selected type replaces it.
            if (orderTypeCB.isEnabled()) {
                orderMessage.replaceField(new OEFieldOrderType(orderTypeField));
            }

            boolean hasDisplaySizeNow = false;
            // Field 105 is written only for a positive value with the checkbox checked and
            // enabled. An empty field or 0 sends no display size.
            if (displaySizeCheckBox.isSelected() && displaySizeCheckBox.isEnabled()) {
                Object value = displaySizeField.getValue();
                if (value instanceof Number) {
                    int displaySize = ((Number) value).intValue();
                    if (displaySize > 0) {
                        orderMessage.addField(new OEFieldLong(105, displaySize));
                        hasDisplaySizeNow = true;
                    }
                }
            }

            if (origOrderHasDisplaySize && !hasDisplaySizeNow) {
            }
            // Field 28432 is rebuilt either from the visible compliance checkbox or from the
            // source message, so the message never keeps both.
            orderMessage.deleteField(28432);
            if (complianceOverrideLayoutFieldUsed && complianceOverrideCheckBox.isVisible()) {
                complianceOverrideCheckBox.saveToOrder(orderMessage, symbolData);
            } else {
                // the user has not set the override, so copy from the existing message if there is one
                orderMessage.addField(sourceMessage.findField(28432));
            }

            if (comdtyRiskFieldInOrigMessage) {
                orderMessage.replaceField(sourceMessage.findField(1582));
            }

            //algo strategy specific - start

            if (validateAlgoStrategyFields(orderMessage, symbolData)) {
                removeOrigAlgoOrderAttributes(orderMessage);
                appendAlgoParameters(orderMessage);

                // The currency check uses a deep copy of the source overlaid with the new fields,
                // so values missing from the replace message are taken from the original order.
                OEMessage comboMessage = sourceMessage.deepCopy().addAll(orderMessage);
                if (confirmChangeOrder(sourceMessage, orderMessage, newPrice, newSize, orderTypeField)) {
                    //give the confirm price pane a chance to verify the new price
                    if (originalPrice != newPrice && OESettingsData.requirePriceVerify(symbolData)) {
                        if (!OEConfirmPane.verifyPrice(this, sourceMessage.getTradeType(), symbolData, newPrice, OESettingsData.getDefaults())) {
                            return orderChanged;
                        }
                    }

                    //give the confirm tick pane a chance to verify the new price
                    if (originalPrice != newPrice && OESettingsData.requireTickVerify(symbolData)) {
                        if (!OEConfirmPane.verifyTick(this, sourceMessage.getTradeType(), symbolData, newPrice, OESettingsData.getDefaults())) {
                            return orderChanged;
                        }
                    }

                    //double check we are within our size limits
                    if (originalSize != newSize) {
                        if (OESettingsData.requireSizeVerify(symbolData)) {
                            if (!OEConfirmPane.verifySize(this, symbolData, newSize, OESettingsData.getDefaults())) {
                                return orderChanged;
                            }
                        }

                        if (OESettingsData.requireVerifyOddLotOrder()) {
                            if (!OEConfirmPane.verifyOddLot(this, symbolData, newSize, OESettingsData.getDefaults(), false)) {
                                return orderChanged;
                            }
                        }
                    }

                    if (!verifyCurrencyLimits(comboMessage)) {
                        return orderChanged;
                    }
                    OEServerConnection.sendMessage(orderMessage);
                    orderChanged = true;
                }
            }
            //algo strategy specific - end
        } else {
            OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", this);
        }

        return orderChanged;
    }

    /**
     * This updates all the elements of the OEMessage(if not null) with Price
     * information, and also returns the price as the method completes.
     *
     * @param newOEMessage the OE message to update with pricing information
     * @return the primary price for the order
     */
    private double addPriceInfo(OEMessage newOEMessage) {
        boolean addToMessage = (newOEMessage != null);

        int orderType = 0;
        OEField field = sourceMessage.findField(27);

        if (addToMessage) {
            newOEMessage.addField(field);
        }

        if (field instanceof OEFieldOrderType) {
            orderType = ((OEFieldOrderType) field).getInteger();
        }

        double returnPrice = 0.0;
        if (orderType == 2) {
            double stopPrice = jtfStopPrice.getDouble();
            if (addToMessage) {
                newOEMessage.addField(new OEFieldDouble(63, stopPrice));
                newOEMessage.addField(new OEFieldDouble(61, stopPrice));
            }
            returnPrice = stopPrice;
        } else if (orderType == 3) {
            double stopPrice = jtfStopPrice.getDouble();
            double newPrice = limitPriceSpinner.getDouble();
            if (addToMessage) {
                newOEMessage.addField(new OEFieldDouble(63, stopPrice));
                newOEMessage.addField(new OEFieldDouble(61, newPrice));
            }
            returnPrice = newPrice;
        } else if (limitPriceSpinner.isEnabled()) {
            double newPrice = limitPriceSpinner.getDouble();
            if (addToMessage) {
                newOEMessage.addField(new OEFieldDouble(61, newPrice));
            }
            returnPrice = newPrice;
        } else {
            OEFieldDouble priceField = (OEFieldDouble) sourceMessage.findField(61);
            if (addToMessage) {
                newOEMessage.addField(priceField);
            }
            returnPrice = priceField.getDouble();
        }

        return returnPrice;
    }

    /**
     * Subscribes to pending data events so that this view can update itself
     * as the order changes.
     *
     * @param listener the listener that should be informed of any updates
     */
    public synchronized void subscribePendingData(OEPendingOrdersListener listener) {
        OEPendingOrdersCollection.getMasterList().addListener(listener);
    }

    /**
     * Unsubscribes from any previously established pending data subcription.
     *
     * @param listener the listener that should NO LONGER be informed of updates
     */
    public synchronized void unsubscribePendingData(OEPendingOrdersListener listener) {
        if (listener != null) {
            OEPendingOrdersCollection.getMasterList().removeListener(listener);
        }
    }

    /**
     * The PendingOrdersListener listens for new orders to show up, existing
     * orders to be removed or updated.
     *
     */
    class PendingOrdersListener implements OEPendingOrdersListener {

        /**
         * A pending order belongs to this view when the display string of its field 17 equals that
         * of the stored order ID.
         */
        private boolean isThisOrder(OrderMessage orderMessage) {
            OEField clientIDField = orderMessage.findField(17);
            return (clientIDField != null && orderID.getDisplayString().equals(clientIDField.getDisplayString()));
        }

        /**
         * Ensure no more leaves = no more editing.
         */
        private void cleanupLeaves() {
            // Disables OK through invokeLater so the button is changed on the event thread.
            SwingUtilities.invokeLater(() -> enableButtons(false));
        }

        /**
         * A newly added pending order for this order only refreshes the leaves; it does not
         * re-enable OK.
         */
        @Override
        public void addedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {
                return;
            }

            OEField field = orderMessage.findField(37);
            if (field instanceof OEFieldLong) {
                setLeaves(((OEFieldLong) field).getInteger());
            }
        }

        /**
         * Removal of this order from the pending list means nothing is left to change, so leaves
         * drop to 0 and OK is disabled.
         */
        @Override
        public void removedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {
                return;
            }

            setLeaves(0);
            cleanupLeaves();
        }

        /**
         * Updates refresh leaves and disable OK once leaves reach 0 or below. Positive leaves do
         * not re-enable the button here.
         */
        @Override
        public void updatedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {
                return;
            }

            OEField field = orderMessage.findField(37);
            if (field instanceof OEFieldLong) {
                int orderLeaves = ((OEFieldLong) field).getInteger();
                setLeaves(orderLeaves);
                if (orderLeaves <= 0) {
                    cleanupLeaves();
                }
            }
        }
    }

    public OEMessage getSourceMessage() {
        return sourceMessage;
    }

    /**
     * (un)Enables buttons with the supportsReplace AND'ed in for good measure
     *
     * @param enable true enables, false disables
     */
    public void enableButtons(boolean enable) {
        // Even with enable true, the button stays off when the order does not support replace.
        okButton.setEnabled(enable && supportsReplace);
    }

    /**
     * Sets the Leaves associated with this view, recomputes the current leaves
     * from the size change and updates the leaves spinner.
     *
     * @param leaves the updated leaves for this order.
     */
    private void setLeaves(int leaves) {
        originalLeaves = leaves;
        int delta = originalSize - currentSize;
        currentLeaves = originalLeaves - delta;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                leavesSpinner.setDefaultSize(currentLeaves);
            }
        });
    }

    /**
     * The leaves editor gets focus when leaves editing is the preference. Otherwise the size
     * editor does, unless the requested field is 61, 62 or 63 and the limit price editor is
     * enabled.
     */
    public void requestInitialFocus() {

        NumberSpinner initialFocusedComponent = null;

        if (editLeaves) {
            initialFocusedComponent = leavesSpinner;
        } else {
            initialFocusedComponent = sizeSpinner;

            switch (focusFieldId) {
                case 61:
                case 62:
                case 63:
                    if (limitPriceSpinner.isEnabled()) {
                        initialFocusedComponent = limitPriceSpinner;
                    }
                    break;
            }
        }

        initialFocusedComponent.selectAll();
        initialFocusedComponent.requestFocusInWindow();
    }


    /**
     * Every size edit recomputes currentLeaves from the size delta and queues the leaves editor
     * and adjust-target updates. changingSize is set now and cleared at the start of the queued
     * update, so leaves edits seen in between keep the leaves computed here rather than reading
     * the leaves editor's text.
     */
    private class SizeDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        private void doEvent() {
            changingSize.set(true);
            currentSize = sizeSpinner.getInteger();
            int delta = originalSize - currentSize;
            currentLeaves = originalLeaves - delta;
            //should this be a real listener?
            StringOut.println("OptionsChangeView.SizeDocListener - delta:" + delta + " currentSize:" + currentSize + " currentLeaves:" + currentLeaves);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    changingSize.set(false);
                    leavesSpinner.setDefaultSize(currentLeaves, true);
                    adjTargetField.updateSize(originalSize, currentSize);
                }
            });
            // The display size check is skipped while the size editor is committing, so the
            // interim document updates of a commit cannot reset the display size.
            if (!sizeSpinner.isCommitting()) {
                //if we are in the middle of the user committing his change then ignore the interim doc updates
                checkDisplaySize();
            }
        }
    }

    /**
     * Shared flag between SizeDocListener and LeavesDocListener, preventing the leaves listener
     * from overwriting leaves just computed from a size edit.
     */
    private final AtomicBoolean changingSize = new AtomicBoolean(false);

    private class LeavesDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        /**
         * Leaves edits drive size through the same delta. For example, with originalLeaves 300 and
         * originalSize 500, typing leaves of 250 gives a delta of -50 and a size of 450. A leaves
         * value of -1 is skipped. The size editor is updated with false so the leaves editor is
         * not updated again.
         */
        private void doEvent() {
            if (!changingSize.get()) { //ignore the sizeSpinner changing this
                currentLeaves = leavesSpinner.getInteger();
            }

            if (currentLeaves != -1) {
                int delta = currentLeaves - originalLeaves;
                currentSize = originalSize + delta;
                //should this be a real listener?
                StringOut.println("OptionsChangeView.LeavesDocListener - delta:" + delta + " currentSize:" + currentSize + " currentLeaves:" + currentLeaves);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        //just don't update the leaves spinner!!
                        sizeSpinner.setDefaultSize(currentSize, false);
                    }
                });
            }
        }
    }

    /**
     * Escape anywhere in the focused window runs CloseWindowAction.
     */
    protected void initKeyboardShortcuts() {
        getActionMap().put(CLOSE_WINDOW, closeWindowAction);
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_WINDOW);
    }

    /**
     * Runs dispose before close so listeners and symbol subscriptions are removed before the
     * dialog goes away.
     */
    class CloseWindowAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent evt) {
            dispose();
            close();
        }
    }

    /**
     * Closes the dialog where this view resides
     */
    protected void close() {
        // Does nothing when the panel is not inside a JDialog.
        JDialog dialog = getMyDialog();
        if (dialog != null) {
            dialog.dispose();
        }
    }


    /**
     * Return the reference to the JDialog I'm on, if I on a JDialog.  If I am NOT
     * on a JDialog then return null.
     *
     * @return the JDialog I belong to or null
     */
    protected JDialog getMyDialog() {
        // Walks up the parent chain until it reaches a JDialog, or returns null at the top.
        Component comp = this;
        Component c = comp;
        while (c != null) {
            if (c instanceof JDialog) {
                return (JDialog) c;
            }
            c = c.getParent();
        }
        return null;
    }

    /**
     * Width only grows while height follows the preferred size. For example, a 600x300 dialog with
     * preferred 550x400 becomes 600x400, and with preferred 700x400 it becomes 700x400. Nothing
     * happens while the panel is hidden.
     */
    @Override
    public void packVertically() {
        if (!isVisible()) {
            return;
        }
        JDialog dialog = getMyDialog();
        if (dialog != null) {
            revalidate();
            Dimension preferredDim = dialog.getPreferredSize();
            Dimension currentDim = dialog.getSize();
            if (preferredDim.width > currentDim.width) {
                dialog.setSize(preferredDim.width, preferredDim.height);
            } else {
                dialog.setSize(currentDim.width, preferredDim.height);
            }

            ViewUtil.checkScreenBounds(dialog);
        }
    }

    //algo strategy specific - start
    private AlgoStrategy currentAlgoStrategy = null;
    /**
     * Set by updateAlgoStrategyFieldsView. When it is null, every algo step in this class is
     * skipped or passes.
     */
    private AlgoStrategyView currentAlgoStrategyView = null;
    /**
     * Parameter field IDs of the strategy found when the order loaded. changeOrder removes these
     * fields before writing the current algo values.
     */
    private List<Integer> origOrderAlgoParameterFieldIDs = null;

    /**
     * Validates algo strategy fields. if validation fails a dialog with the appropriate error messages is shown
     *
     * @param message
     * @return true if validation passes, false otherwise
     */
    public boolean validateAlgoStrategyFields(OEMessage message, SymbolData symbolData) {
        boolean valid = true;

        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(message, symbolData));

            if (log.hasErrors()) {
                AlgoLogDialog.showLog(getParent(), log);
            }
        }

        return valid;
    }

    /**
     * Without an algo view the send button is always allowed.
     */
    public boolean allowAlgoEnableSendButton() {
        boolean allow = true;

        if (currentAlgoStrategyView != null) {
            allow = currentAlgoStrategyView.allowEnableSendButton();
        }

        return allow;
    }

    private void loadAlgoFieldsFromMessage(OEMessage message) {
        if (message != null) {
            if (currentAlgoStrategyView != null) {
                currentAlgoStrategyView.loadFrom(message);
            }
        }
    }

    /**
     * The view writes its values first. Fields 351 and 1307 are then deleted and, when a strategy
     * exists, re-added from the strategy's parameters, 1307 first, then 351.
     */
    private void appendAlgoParameters(OEMessage orderMessage) {
        if (orderMessage != null) {
            if (currentAlgoStrategyView != null) {
                currentAlgoStrategyView.saveTo(orderMessage);

                orderMessage.deleteField(351);
                orderMessage.deleteField(1307);

                if (currentAlgoStrategy != null) {
                    currentAlgoStrategy.addParametersField(orderMessage, 1307);
                    currentAlgoStrategy.addParametersField(orderMessage, 351);
                }
            }
        }
    }

    /**
     * Does nothing when no strategy was resolved at load time.
     */
    private void removeOrigAlgoOrderAttributes(OEMessage orderMessage) {
        if (origOrderAlgoParameterFieldIDs != null) {
            if (orderMessage != null) {
                AlgoStrategy.removeAlgoParameterFields(origOrderAlgoParameterFieldIDs, orderMessage);
            }
        }
    }

    /**
     * Reset to null first so a reload without a strategy does not keep the IDs of an earlier one.
     */
    private void preserveOrigAlgoOrderAttributes() {
        origOrderAlgoParameterFieldIDs = null;

        if (currentAlgoStrategy != null) {
            origOrderAlgoParameterFieldIDs = currentAlgoStrategy.getAllParameterFieldIDs();
        }
    }

    /**
     * The strategy is looked up by destination and the strategy name, which loadFromOEMessage
     * takes from field 106. The view gets a change-order or new-order panel depending on
     * isChangeOrder.
     */
    private void updateAlgoStrategyFieldsView(OKButtonNotifier okButtonNotifier, SymbolData sd, OEFieldDestination destination, String strategyName, final boolean isChangeOrder, final Map<String, Object> customData) {
        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination, strategyName);
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);

        if (currentAlgoStrategyView != null) {
            currentAlgoStrategyView.createAlgoPanel(isChangeOrder ? AlgoStrategyView.ViewType.CHANGE_ORDER : AlgoStrategyView.ViewType.NEW_ORDER, okButtonNotifier, sd, customData);
        }
    }

    /**
     * True when no strategy is attached; otherwise the strategy decides.
     */
    private boolean isStrategyMutableOnChangeOrder() {
        boolean mutable = true;

        if (currentAlgoStrategy != null) {
            mutable = currentAlgoStrategy.isMutableOnChangeOrder();
        }

        return mutable;
    }
//algo strategy specific - end

    public PriceIncrementEditor getLimitPriceField() {
        return limitPriceSpinner;
    }

    public SizeIncrementEditor getSizeSpinner() {
        return sizeSpinner;
    }

    /**
     * Set up the default behavior for a checkbox
     *
     * @param checkbox the checkbox to set up
     */
    private void initCheckBox(JCheckBox checkbox) {
        // Removes the checkbox border and margins so it lines up with the labels in the same row.
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
    }

    /**
     * Update the visibility and state of the display size fields
     */
    private void updateDisplaySize(OEFieldOrderType orderType, boolean resetToEmpty) {
        String dest = getDestination();
        boolean enable = dest != null && orderType != null;

        if (enable) {
            switch (orderType.getInteger()) {
                case 0:
                case 4:
                case 10: {
                    enable = false;
                    break;
                }
                default: {
                    enable = true;
                    String exDest = (String) exDestCB.getSelectedItem();
                    //Display size is not allowed for Stealth on JPMS-SOR
                    if (exDest != null && dest.toUpperCase().startsWith("JPMS-SOR") && "Stealth".equalsIgnoreCase(exDest)) {
                        enable = false;
                    }
                    break;
                }
            }
        }
        if (!enable) {
            displaySizeCheckBox.setEnabled(false);
            displaySizeField.setEnabled(false);
        } else {
            displaySizeCheckBox.setEnabled(true);
            displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
        }
        if (resetToEmpty) {
            displaySizeField.setValue((Double) null);
        }
        checkDisplaySize();
    }

    /**
     * Ensure the display size never exceeds size (min of zero)
     */
    private void checkDisplaySize() {
        int size = sizeSpinner.getInteger();
        Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
        if (displaySize != null && displaySize > size) {
            displaySizeField.setValue(Double.valueOf(0.0));
        }
        displaySizeField.setMaximum(size);
    }

    /**
     * Reads field 42 from the source message, or returns null when it is missing or not a string.
     */
    private String getDestination() {
        String destination = null;
        OEField field = sourceMessage.findField(42);
        if (field instanceof OEFieldString) {
            destination = ((OEFieldString) field).getString();
        }
        return destination;
    }

    /**
     * Returns null for an empty combo or a non-order-type item, which updateDisplaySize treats as
     * disabling display size.
     */
    private OEFieldOrderType getSelectedOrderType() {
        Object selection = orderTypeCB.getSelectedItem();
        if (selection instanceof OEFieldOrderType) {
            return (OEFieldOrderType) selection;
        }
        return null;
    }

    /**
     * Works only when the sub-account feature is on. The combo is refilled with the best matching
     * sub-account, if any, and then the message's own value is applied.
     */
    private void populateSubAccountCombo(OEMessage message) {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.removeAllItems();
            SubAccount subAccount = OESubAccountsData.getSubAccountBestMatch(message);
            if (subAccount != null) {
                subAccountCombo.addItem(subAccount);
            }
            subAccountCombo.loadFromMessage(message);
        }
    }

    /**
     * Reads the "OrderParentFDefault" entry from settings collection 0. Its keys are the settings
     * ID plus ".options" joined directly to the key, for example
     * "OrderParentFDefault.optionsoe.view.optionsLayoutStyle". Only the "styleCustom" style with a
     * resolved custom ticket sets the layout flags. Sub-account is then turned off again when the
     * feature is disabled.
     */
    private void initTicketFieldSupport() {
        //the layout field flags default to false and are only set when a custom ticket uses them

        SettingsData layout = null;

        String settingsID = "OrderParentFDefault";

        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null) {
            layout = settingsCollection.get(settingsID);
        }
        if (layout != null) {

            String name = settingsID + ".options";

            String styleStr = layout.get(name + "oe.view.optionsLayoutStyle");
            String customTicketKey = layout.get(name + "oe.view.options.customTicketKey");

            if ("styleCustom".equalsIgnoreCase(styleStr)) {
                OECustomTicket customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                if (customTicket != null) {
                    subAccountLayoutFieldUsed = customTicket.containsFieldKey("field.subAccount");
                    customText1LayoutFieldUsed = customTicket.containsFieldKey("field.custom.text1");
                    customText2LayoutFieldUsed = customTicket.containsFieldKey("field.custom.text2");
                    customText3LayoutFieldUsed = customTicket.containsFieldKey("field.custom.text3");
                    memoLayoutFieldUsed = customTicket.containsFieldKey("field.memo");
                    complianceOverrideLayoutFieldUsed = customTicket.containsFieldKey("checkbox.compliance.override");
                }
            }

            if (!(OESubAccountsData.isFeatureEnabled())) {
                subAccountLayoutFieldUsed = false;
            }
        }
    }


    /**
     * Text is always inserted in full and then cut back to maxSize; a maxSize of -1 means no
     * limit. Empty inserts are ignored. The caret is placed at the end of the kept inserted text,
     * and never past maxSize.
     */
    private class LimitLenDocument extends PlainDocument {
        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(int maxChars, JTextField field) {
            this.maxSize = maxChars;
            this.field = field;
        }

        @Override
        public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            //Let super do the work first.
            super.insertString(insertOffset, str, attr);

            //Then maybe cut short our shrift
            if (maxSize != -1) { // Maybe we have nothing to do!?!?!
                int fieldLen = getLength();
                if (fieldLen > maxSize) {
                    Toolkit.getDefaultToolkit().beep(); // DING!!!

                    // The whole text is inserted first, then everything past maxSize is cut from
                    // the end of the inserted text. For example, with a limit of 31, pasting 5
                    // characters onto 30 gives 35, then the last 4 pasted are removed.
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);

                    // With 30 characters and a limit of 31, inserting 5 at offset 10 removes 4
                    // characters starting at 11 and puts the caret at 11. Inserting the same 5 at
                    // offset 30 gives offset 31, which is not below 31, so the caret goes to
                    // maxSize, 31.
                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);
                    if (cursorOffs < maxSize) {
                        if (field != null) {
                            field.setCaretPosition(cursorOffs);
                        }
                    } else {
                        if (field != null) {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }

        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            // Deletion is never limited; it passes straight to PlainDocument.
            super.remove(offs, len);
        }
    }

    //data subscription related
    private SymbolData subscribedOptionSymbolData = null;
    /**
     * Option data is set from the subscription result and then replaced by the data in each option
     * symbol event. Underlier data is filled the same way, or on first use by
     * getUnderlierSymbolData.
     */
    private SymbolData subscribeUnderlierSymbolData = null;
    private OptionSymbolListener optionSymbolListener = new OptionSymbolListener();
    private UnderlierSymbolListener underlierSymbolListener = new UnderlierSymbolListener();

    /**
     * Null until initListeners first runs; unsubscribePendingData ignores null.
     */
    private PendingOrdersListener pendingListener = null;

    /**
     * Returns the subscribed _data for this option symbol
     *
     * @return the requested SymbolData
     */
    public SymbolData getSymbolData() {
        SymbolData symbolData = subscribedOptionSymbolData;
        if (symbolData == null) {
            symbolData = UserData.getMasterUser().getPortfolio().getSymbol(OEUtil.getFullSymbol(sourceMessage));
        }
        return symbolData;
    }

    /**
     * Returns the subscribed _data for this option symbol's underlier
     *
     * @return the requested SymbolData
     */
    public SymbolData getUnderlierSymbolData() {
        SymbolData symbolData = subscribeUnderlierSymbolData;
        if (symbolData == null) {
            SymbologyInfo info = new SymbologyInfo(underlyerTF.getText());
            symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, underlierSymbolListener);

            subscribeUnderlierSymbolData = symbolData;
        }
        return symbolData;
    }

    private void subscribeUnderlierSymbolData(SymbologyInfo info) {
        subscribeUnderlierSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, underlierSymbolListener);
    }

    /**
     * Subscribes to all the important symbol _data for this portfolio
     *
     * @param orderMessage the orderMessage used to bootstrap the portfolio
     */
    private void subscribeSymbols(OEMessage orderMessage) {
        if (orderMessage != null) {
            //subscribe to the option's _data
            SymbologyInfo info = new SymbologyInfo(OEUtil.getFullSymbol(sourceMessage));
            subscribedOptionSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, optionSymbolListener);

            //subscribe to the underlying's _data
            String underlier = sourceMessage.getStringValue(388);
            if (underlier != null) {
                SymbologyInfo symbologyInfo = new SymbologyInfo(underlier);
                Long underlierExchangeId = orderMessage.getLongValue(694);
                if (underlierExchangeId != null) {
                    int exch = underlierExchangeId.intValue();
                    if (exch != 0) {
                        symbologyInfo.setExchangeCode(exch);
                    }
                }

                subscribeUnderlierSymbolData(symbologyInfo);
            }
        }
    }

    /**
     * This method now loads the MultiAction with the parent frame from which it was instantiated.
     * It will enable the keyboard executions to know which frame the order originated in,
     * which is important when a workspace has more than one layer.
     *
     * @param multiAction
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction) {

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = View.getParentILFrame(this);
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Update this MultiAction with the latest SymbolData
     *
     * @param multiAction The multiAction to update
     */
    private void updateSymbolData(MultiOrderAction multiAction) {
        assert multiAction != null : "parameter 'multiAction' cannot be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, getSymbolData());

        for (NeoAction subAction : multiAction.getActions()) {
            subAction.getAttributes().put(65335, getSymbolData());
        }
    }

    /**
     * Cleanup any lingering pieces of this view
     */
    private void cleanup() {
        // Removes the option subscription and clears its data, then removes the underlier
        // subscription if one exists.
        if (subscribedOptionSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedOptionSymbolData, optionSymbolListener);
            subscribedOptionSymbolData = null;
        }

        if (subscribeUnderlierSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribeUnderlierSymbolData, underlierSymbolListener);
            underlierSymbolListener = null;
        }
    }

    /**
     * Listens for change type mask 1. Each event stores the new option data and queues
     * doSymbolCompleteStuff on the event thread, where initialization is finished.
     */
    private class OptionSymbolListener implements NSymbolChangedListener {
        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            subscribedOptionSymbolData = event.getSymbolData();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    doSymbolCompleteStuff();
                }
            });
        }


    }

    /**
     * Listens for change type mask 1 and only stores the latest underlier data; unlike the option
     * listener it triggers no UI work.
     */
    private class UnderlierSymbolListener implements NSymbolChangedListener {
        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            subscribeUnderlierSymbolData = event.getSymbolData();
        }


    }

    /**
     * Returns null unless the panel sits inside an OptionChangeDialog, which supplies the target.
     */
    public NTarget getTargetForChangeTicketAction() {
        NTarget target = null;

        OptionChangeDialog parentDialog = getParentOptionChangeDialog();
        if (parentDialog != null) {
            target = parentDialog.getTargetForChangeTicketAction();
        }

        return target;
    }

}
