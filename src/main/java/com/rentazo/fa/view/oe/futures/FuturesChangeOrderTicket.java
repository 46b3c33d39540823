/*
 * Builds the panel for changing a working futures order. The constructor works on a deep copy of
 * the order message. startLoadOrderMessage fills in the account, trade type and symbol, and
 * changeSymbol then runs finishLoadOrderMessage, which fills every other control from that copy.
 * orderSize, orderLeaves, changeSize and changeLeaves are shared by the size and leaves document
 * listeners, setOrderLeaves and the pending-orders listener, which follows this order and its
 * legs. On submit, an order in a scaled group is edited through its MultiAction. Any other order
 * goes to doOrder, which merges the copy's fixed fields into a new message, runs the confirmations
 * and sends it.
 */
package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Change ticket built on FuturesTicket. It holds one copy of the order being changed plus the size
 * and leaves counters, and locks the inherited controls that a change must not alter.
 */
public class FuturesChangeOrderTicket extends FuturesTicket {
    private static final String CHANGE_STRING = OrderEntryStrings.CHANGE_BUTTON_STRING;
    private static final String CLOSE_STRING = OrderEntryStrings.resourceHandler.getString("label.button.close");
    /**
     * The HTML and plain forms are passed together to OEConfirmPane.confirmWithMessage when
     * doOrder cannot compute a trade cost.
     */
    private static final String TRADE_PRICE_ERR_HTML = "Trade price cannot be determined.<BR/>Do you want to continue?";
    private static final String TRADE_PRICE_ERR_PLAIN = "Trade price cannot be determined. Do you want to continue?";

    /**
     * Prefix that computeTitle puts before the base title.
     */
    private static final String CHANGE_ORDER = "Change";
    private static final String ORDER_SIZE = "Order Size";
    private static final String LEAVES = "Leaves";

    /**
     * Action-map key that links the Escape keystroke to closeWindowAction.
     */
    private static String CLOSE_WINDOW = "closeWindow";

    // ERROR enum
    private int NO_ERR = 0;
    private int ORDER_ERR = 1;

    private JButton submitButton;
    private JButton closeButton;
    private JPanel orderInfoPanel;
    private JLabel orderLeavesLabel;
    private JLabel orderLeavesField;
    private JLabel orderSizeLabel;
    private JLabel orderSizeField;

    private JPanel buttonPanel;


    /**
     * Order being changed. doOrder copies fixed fields from it and also deletes some of its
     * fields, so those deletions stay in effect for any later submit on the same ticket.
     */
    private final OEMessage sourceMessage;
    /**
     * Client order ID read from field 17. It stays null when that field is missing or is not an
     * OEFieldOrderID, and then PendingOrdersListener matches no order or leg.
     */
    private OEFieldOrderID orderID = null;
    /**
     * Computed at most once: the compareAndSet in finishLoadOrderMessage guards it even if the
     * load runs again. The pending listener updates entries by leg index.
     */
    private List<UDSTargetLeg> udsTargetLegs = null;
    private AtomicBoolean udsTargetLegsInitialized = new AtomicBoolean(false);

    /**
     * Destination item that destinationCombo reported as newly added for this order.
     * startLoadOrderMessage removes it from the combo again before a reload.
     */
    private OEField addedDestination = null;
    /**
     * Stays -1 until field 26 is read. updateSidePlusPriceButtons and
     * getLimitPriceFieldChangeOrder act on it only once it is set.
     */
    private int sourceTradeType = -1;
    /**
     * Written by doOrder on every path except the two early returns at its start, which keep the
     * previous value.
     */
    private int lastOrderError = NO_ERR;
    /**
     * Focus hint from the caller. Values 61 to 63 send the initial focus to a limit price field,
     * and any other value focuses the size field.
     */
    private int focusFieldID = 0;

    /**
     * Price and size of the order as loaded. doOrder compares the outgoing price and size with
     * them to decide which confirmations to show, and the scaled-group edit derives its price
     * offset from originalPrice.
     */
    private double originalPrice = 0;
    private int originalSize = 0;

    /**
     * Cleared when the order's field 1241 is true. Every path that enables the submit button also
     * requires it.
     */
    private boolean supportsReplace = true;


    /**
     * orderSize/orderLeaves mirror the live order, while changeSize/changeLeaves are the user's
     * targets, kept apart by the same delta. Example: size 10 with leaves 4; typing size 12 gives
     * delta 2 and changeLeaves 6.
     */
    private int orderSize = 0;
    private int changeSize = 0;
    private int orderLeaves = 0;
    private int changeLeaves = 0;

    /**
     * These listeners are created with the ticket and removed in dispose.
     */
    private CloseWindowAction closeWindowAction = new CloseWindowAction();
    private MySizeDocListener mySizeDocListener = new MySizeDocListener();
    private MyLeavesDocListener myLeavesDocListener = new MyLeavesDocListener();

    /**
     * Created in initListeners. unsubscribePendingData skips null, so deinitListeners is harmless
     * before registration.
     */
    private PendingOrdersListener pendingListener = null;

    // ********************************************************************************
    // ******************************** Constructor ***********************************
    // ********************************************************************************


    public FuturesChangeOrderTicket(MainFrame aMainFrame, OEMessage sourceMessage, int focus) throws Exception {
        super(aMainFrame, true);

        // Coloured rendering stays off while loading. finishLoadOrderMessage turns it back on
        // after the side colour of the submit button is set.
        setColorRenderedButtons(false);
        setDisablePopupMenus(true);

        // Every later read and edit goes to this deepCopy result, not to the message object passed
        // in.
        this.sourceMessage = sourceMessage.deepCopy();

        this.focusFieldID = focus;
        StringOut.println("Futures Change Order:\n" + sourceMessage.toString(2));
        // The saved layout and font are applied before the order values are loaded into the
        // controls.
        loadPreferredLayout();

        // Both document listeners are in place before the load starts, so they follow every later
        // edit of size or leaves.
        sizeField.addDocumentListener(mySizeDocListener);
        sizeLeavesFields.addLeavesDocumentListener(myLeavesDocListener);

        // Only the first half of the load runs here; changeSymbol calls finishLoadOrderMessage for
        // the rest.
        startLoadOrderMessage();

        getActionMap().put(CLOSE_WINDOW, closeWindowAction);
        // Escape anywhere in the focused window closes the ticket through CloseWindowAction.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_WINDOW);

    }

    /**
     * Looks up the entry "OrderParentFDefault" in the master user's settings collection 0 and
     * applies it with the prefix "OrderParentFDefault.futures". If the collection or the entry is
     * missing, the ticket keeps its current style and font.
     */
    private void loadPreferredLayout() {

        String settingsID = "OrderParentFDefault";

        SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

        if (setColl != null) {
            SettingsData settingsData = setColl.get(settingsID);
            if (settingsData != null) {
                loadPreferredLayout(settingsID + "." + "futures", settingsData);
            }
        }
    }

    /**
     * Keys are the name joined directly to the property, with no separator. For example,
     * "OrderParentFDefault.futures" plus "oe.view.futures.viewStyle" gives
     * "OrderParentFDefault.futuresoe.view.futures.viewStyle".
     */
    private void loadPreferredLayout(final String name, final SettingsData layout) {

        log.debug("Loading layout = " + name);

        // Without a saved style string, the ticket's current viewStyle is passed on unchanged.
        ViewStyle style = viewStyle;
        final String styleStr = layout.get(name + "oe.view.futures.viewStyle");
        if (styleStr != null) {
            style = mapOEStyleToViewStyle(styleStr);
        }

        if (sizeButtonGrid != null) {
            sizeButtonGrid.loadLayout(name, layout, getDefaults(), "oe.view.futures.qtyPadValue");
        }

        boolean flag = true;

        // Bid and ask visibility defaults to true when the key is absent. The chosen value is also
        // stored in the defaults so that later reads of that property agree with the buttons.
        flag = layout.getBoolean(name + "oe.view.futures.showBidAsk", true);
        bidButton.setVisible(flag);
        askButton.setVisible(flag);
        getDefaults().setBooleanProperty(null, "oe.view.futures.showBidAsk", flag);

        // Mouse increments default to false and are only recorded in the defaults here.
        flag = layout.getBoolean(name + "oe.view.futures.mouseIncrements", false);
        getDefaults().setBooleanProperty(null, "oe.view.futures.mouseIncrements", flag);

        final String customTicketKey = layout.get(name + "oe.view.futures.customTicketKey");
        if (customTicketKey != null) {
            getDefaults().setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
        }

        // Runs after the defaults above are written, so the style update sees the loaded flags.
        updateViewStyle(style, getDefaults());

        // The current font is the fallback when the layout has no font. The font that
        // setCurrentFont returns is the one stored in the defaults and applied.
        Font font = layout.getFont(name, getCurrentFont());
        font = setCurrentFont(font);
        getDefaults().setFont(font);
        initFont(font);
    }

    /**
     * Builds the bottom bar: a size/leaves readout on the left and the Change and Close buttons.
     * The readout labels are filled later by updateLeavesEditField and updateSizeEditField.
     */
    protected JPanel initChangeViewButtonBar() {
        orderLeavesLabel = new JLabel("Leaves:");
        orderLeavesField = new JLabel();
        orderSizeLabel = new JLabel("Order Size:");
        orderSizeField = new JLabel();

        CellConstraints cell = new CellConstraints();

        // Columns 1, 3, 5 and 7 hold the label/value pairs for size and leaves, with a 4dlu gap
        // between the pairs.
        FormLayout orderInfoLayout = new FormLayout(
                "default, 1dlu, pref, 4dlu, default, 1dlu, pref", // columns
                "p");                            // rows
        orderInfoPanel = new JPanel(orderInfoLayout);
        orderInfoPanel.setVisible(true);
        orderInfoPanel.setOpaque(false);
        // Keeps a minimum height of 18 even before the value labels have text.
        orderInfoPanel.setMinimumSize(new Dimension(0, 18));

        orderInfoPanel.add(orderSizeLabel, cell.xy(1, 1));
        orderInfoPanel.add(orderSizeField, cell.xy(3, 1));

        orderInfoPanel.add(orderLeavesLabel, cell.xy(5, 1));
        orderInfoPanel.add(orderLeavesField, cell.xy(7, 1));

        submitButton = new NColoredTextButton(CHANGE_STRING);
        closeButton = new NColoredTextButton(CLOSE_STRING);
        submitButton.addActionListener(new SubmitActionListener());
        closeButton.addActionListener(new CloseActionListener());

        final Insets buttonMargin = new Insets(1, 4, 1, 4);
        submitButton.setMargin(buttonMargin);
        closeButton.setMargin(buttonMargin);

        // Column 2 holds the readout and columns 4 and 6 hold the buttons. Columns 3 and 7 absorb
        // spare width around the buttons.
        FormLayout layout = new FormLayout(
                "5dlu, d, 1dlu:grow, p, 10dlu, p, 0dlu:grow, 5dlu",                // columns
                "2dlu, p");                                                    // rows
        // Grouping columns 4 and 6 gives the Change and Close buttons equal widths.
        layout.setColumnGroups(new int[][]{{4, 6}});

        buttonPanel = new LAFButtonbarPanel(layout);

        buttonPanel.add(orderInfoPanel, cell.xy(2, 2));
        buttonPanel.add(submitButton, cell.xy(4, 2));
        buttonPanel.add(closeButton, cell.xy(6, 2));

        submitButton.setName("button.submit");
        closeButton.setName("button.close");

        return buttonPanel;
    }

    /**
     * Only stores the parent view; nothing else is started here.
     */
    public void startView(NeboParent view) throws Exception {
        this.np = view;
    }

    /**
     * Subclass setup registers the pending-orders listener, so leaves updates start arriving from
     * then on.
     */
    protected void initSubclass() {
        initListeners();
    }

    protected boolean isNeedsDefaults() {
        return false;
    }

    public void initListeners() {
        pendingListener = new PendingOrdersListener();
        subscribePendingData(pendingListener);
    }

    public void deinitListeners() {
        unsubscribePendingData(pendingListener);
    }

    /**
     * Focus hints 61 to 63 focus the general limit field. When that field is not used, the enabled
     * buy field is chosen first, then the enabled sell field; otherwise the general field is kept.
     * Example: focus 62 with split fields and a disabled buy field focuses the sell field.
     */
    public void requestInitialFocus() {
        JComponent initialFocusedComponent = sizeField;
        switch (focusFieldID) {
            case 61:
            case 62:
            case 63:
                initialFocusedComponent = limitPriceField;
                if (!isLimitPriceFieldUsed()) {
                    if (isBuyLimitPriceFieldUsed() && buyLimitPriceField.isEnabled()) {
                        initialFocusedComponent = buyLimitPriceField;
                    } else if (isSellLimitPriceFieldUsed() && sellLimitPriceField.isEnabled()) {
                        initialFocusedComponent = sellLimitPriceField;
                    }
                }
                break;
            default:
                break;
        }
        // The text is selected before focusing, so typing replaces the loaded value instead of
        // appending to it.
        if (initialFocusedComponent instanceof NumberSpinner) {
            ((NumberSpinner) initialFocusedComponent).selectAll();
        } else if (initialFocusedComponent instanceof INCAIncrementEditor) {
            ((INCAIncrementEditor) initialFocusedComponent).selectAll();
        }
        initialFocusedComponent.requestFocusInWindow();
    }

    /**
     * First half of loading. It takes the order ID, locks the account to the order's account,
     * records the trade type and sets the symbol text. Setting the symbol is what later leads to
     * changeSymbol and the second half.
     */
    private void startLoadOrderMessage() {
        updateServiceNow(false);


        OEField field = sourceMessage.findField(17);         // client order ID
        if (field instanceof OEFieldOrderID) {
            orderID = (OEFieldOrderID) field;
        }

        // The account chooser is refreshed, set to the order's account number and then disabled,
        // because a change keeps the original account.
        field = sourceMessage.findField(60);                  // account
        if (field instanceof OEFieldLong) {
            getToolBar().updateAccounts();
            int accountNum = ((OEFieldLong) field).getInteger();
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
            setChangeOrderAccount(account);
            getToolBar().setAccountEnabled(false);
        }

        field = sourceMessage.findField(26);                  // trade type
        if (field instanceof OEFieldTradeType) {
            sourceTradeType = ((OEFieldTradeType) field).getInteger();
        }

        String symbolString = "";
        // Field 570 is preferred over field 19 when both exist. If neither is a string,
        // symbolString stays empty.
        field = sourceMessage.findField(570);                // user input symbol, if any
        if (field instanceof OEFieldString) {
            StringOut.println("user input symbol : " + ((OEFieldString) field).getDisplayString().toUpperCase());
            symbolString = ((OEFieldString) field).getDisplayString();
        } else {
            field = sourceMessage.findField(19);
            if (field instanceof OEFieldString) {
                StringOut.println("symbol : " + ((OEFieldString) field).getDisplayString().toUpperCase());
                symbolString = ((OEFieldString) field).getDisplayString();
            }
        }

        // If an earlier load added a destination to the combo, that item is removed first so that
        // reloading does not leave a duplicate entry.
        if (addedDestination != null) {
            if (addedDestination instanceof OEFieldString) {
                destinationCombo.removeItem(((OEFieldString) addedDestination).getString());
            } else {
                destinationCombo.removeItem(addedDestination);
            }

            addedDestination = null;
        }

        // The listener is registered only for the load: finishLoadOrderMessage and close remove it
        // again.
        symbolField.addSymbolTextFieldChangedListener(this);

        // The full symbol is preferred. Otherwise the plain symbol is used with the exchange from
        // field 29 when present; with neither, the symbol text is not set.
        String subscribedSymbol = OEUtil.getFullSymbol(sourceMessage);                  // set the symbol field

        if (subscribedSymbol == null) {
            final String symbol = sourceMessage.getSymbol();
            if (symbol != null) {
                Long exch = sourceMessage.getLongValue(29);
                if (exch != null) {
                    symbolField.setText(symbol, false, false, true, exch.intValue());
                } else {
                    symbolField.setText(symbol, false);
                }
            }
        } else {
            symbolField.setText(subscribedSymbol, false);
        }

        // The symbol is fixed for a change, so the field is disabled once its text is set.
        symbolField.setEnabled(false);
    }

    /**
     * Second half of loading, run from changeSymbol. It selects the destination, strategy, size,
     * leaves, order type, term, prices and optional text fields from sourceMessage and locks the
     * controls a change may not alter. It then sets the side, the button states and the title, and
     * fires the ticket events.
     */
    private void finishLoadOrderMessage() {
        symbolField.removeSymbolTextFieldChangedListener(this);
        boolean destWasAdded = false;


        // Field 510 is preferred; field 42 is read only when 510 is missing.
        OEField destField = sourceMessage.findField(510);        // get the destination field
        if (destField == null) {
            destField = sourceMessage.findField(42);
        }

        OEFieldDestination destination = null;
        // The name is first looked up as is; then, if symbol data exists, it is looked up again
        // after mapping through the symbol's exchange. The true argument to setSelectedItem
        // returns whether a new item had to be added, and addedDestination records that item for
        // removal on the next load.
        if (destField instanceof OEFieldString && destField instanceof OEFieldString) {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                destination = destinations.findDestination(((OEFieldString) destField).getString());
                if (destination == null && getSubscribedSymbolData() != null) {
                    final String realDestName = OEServerConnection.getRealDestinationName(((OEFieldString) destField).getString(), getSubscribedSymbolData().getExchangeInt());
                    destination = destinations.findDestination(realDestName);
                }

                if (destination != null) {
                    destWasAdded = destinationCombo.setSelectedItem(destination, true);
                    destField = destination;
                } else {
                    destWasAdded = destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
                    StringOut.println("Change/Replace dialog: destination " + destField + "was not found in list of available destinations, some fields will not be available.");
                }
            } else {
                destWasAdded = destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
                StringOut.println("Change/Replace dialog: destination " + destField + "was not found in list of available destinations, some fields will not be available.");
            }
            if (destWasAdded) {
                addedDestination = destField;
            }
        }
        // The destination is fixed for a change, whichever branch above ran.
        destinationCombo.setEnabled(false);

        OEField field;
        // Strategy-list mode reads the strategy from field 106; other modes read field 173.
        if (isStrategyList) {
            field = sourceMessage.findField(106);
        } else {
            field = sourceMessage.findField(173);
        }

        if (field instanceof OEFieldString) {
            final String strategy = ((OEFieldString) field).getString();

            // A strategy named Hunter at destination 2 gets an error message and a close request.
            if (strategy.equals("Hunter") && destinationIs(2)) {
                OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
                close();
            }

            exDestCombo.setSelectedItem(strategy);
        } else if (field == null) {
            exDestCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }

        // All three size values start equal, so the size delta starts at 0.
        field = sourceMessage.findField(22);                 // order size
        if (field instanceof OEFieldLong) {
            orderSize = ((OEFieldLong) field).getInteger();
            originalSize = changeSize = orderSize;
            sizeField.setValue(Long.valueOf(orderSize));
        }

        // Leaves default to the order size. Example: size 10 with no field 37 gives orderLeaves 10
        // and changeLeaves 10.
        orderLeaves = orderSize;
        field = sourceMessage.findField(37);                 // leaves
        if (field instanceof OEFieldLong) {
            orderLeaves = ((OEFieldLong) field).getInteger();
        }
        changeLeaves = orderLeaves;

        // When urgency is supported but field 277 is absent, the selection is cleared so that no
        // earlier value shows.
        if (isUrgencySupported()) {
            field = sourceMessage.findField(277);
            if (field instanceof OEFieldString) {
                String urgency = ((OEFieldString) field).getString();
                urgencyComboBox.setSelectedItem(UrgencyComboBox.getDisplayValue(urgency));
            } else {
                urgencyComboBox.setSelectedItem(null);
            }
        }

        field = sourceMessage.findField(27);                 // order type
        if (field instanceof OEFieldOrderType) {
            orderTypeCombo.setSelectedItem(field, true);
        }

        // A GTD end date is read from field 111 only when the selected term is GTD.
        field = sourceMessage.findField(31);                       // term combo
        if (field instanceof OEFieldTerm) {
            expireCombo.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);
            if (expireCombo.isGTD()) {
                expireCombo.setGTDEndDate((OEFieldDateTime) sourceMessage.findField(111));
            }
        }


        // The price is set in all three limit fields so that whichever layout is shown displays
        // it. For order types shown as MKT the text reads MKT, while originalPrice keeps the
        // numeric value.
        field = sourceMessage.findField(61);                   // limit price
        if (field instanceof OEFieldPrice) {
            final double price = field.getDataAsDouble();
            limitPriceField.setPrice(price);           // this uses the general limit price field even in multiple limit field mode.
            buyLimitPriceField.setPrice(price);
            sellLimitPriceField.setPrice(price);
            originalPrice = price;
            Object obj = orderTypeCombo.getSelectedItem();
            if (obj instanceof OEFieldOrderType) {
                final int orderType = ((OEFieldOrderType) obj).getInteger();
                final boolean isDisplayAsMKT = OEFieldOrderType.isDisplayAsMKT(orderType);
                if (isDisplayAsMKT) {
                    limitPriceField.setText("MKT");
                    buyLimitPriceField.setText("MKT");
                    sellLimitPriceField.setText("MKT");
                }
            }
        }

        // The stop field is disabled when the order carries no double in field 63.
        field = sourceMessage.findField(63);                 // stop price
        if (field instanceof OEFieldDouble) {
            final double stopPrice = field.getDataAsDouble();
            stopPriceField.setPrice(stopPrice);
        } else {
            stopPriceField.setEnabled(false);
        }

        setDisplaySize(sourceMessage);

        // The order type stays locked when field 42's broker type info reports type 3 (isECN);
        // otherwise it is unlocked here.
        orderTypeCombo.setEnabled(false);
        boolean isECN = false;
        final OEField dest = sourceMessage.findField(42);
        if (dest instanceof OEFieldString) {
            final OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                final OEFieldDestinationTypeInfo destInfo = destinations.findBrokerTypeInfo(((OEFieldString) dest).getDisplayString());
                if (destInfo != null) {
                    final int brokerID = destInfo.getType();
                    if (brokerID == 3) {
                        isECN = true;
                    }
                }
            }
        }
        orderTypeCombo.setEnabled(!isECN);
        destField = sourceMessage.findField(510);
        // When field 510 is present and the destination had to be added to the combo, the order
        // type, term and strategy are all locked. Otherwise, in strategy-list mode, the strategy
        // is editable only if isStrategyMutableOnChangeOrder allows it.
        if (destField != null && destWasAdded) {

            orderTypeCombo.setEnabled(false);
            expireCombo.setEnabled(false);
            exDestCombo.setEnabled(false);
        } else if (isStrategyList) {
            boolean enable = false;

            if (isStrategyMutableOnChangeOrder()) {
                enable = true;
            }

            exDestCombo.setEnabled(enable);
        }
        // The instruction control is refreshed for the destination before field 713 is loaded into
        // it.
        updateSpecialHandlingInstructions(getSelectedDestination(), false);
        field = sourceMessage.findField(713);
        if (field instanceof OEFieldString) {
            final String instruction = ((OEFieldString) field).getString();
            specialHandlingInstructions.setInstructions(instruction);
        } else {
            specialHandlingInstructions.setInstructions(null);
        }

        // The sub-account selection is cleared and reloaded only from a string field 1327. It is
        // always locked on a change.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setSelectedIndex(-1);

            field = sourceMessage.findField(1327);
            if (field instanceof OEFieldString) {
                subAccountCombo.loadFromMessage(sourceMessage);
            }

            subAccountCombo.setEnabled(false);
        }

        // Each custom text is set to null when its field is missing, so no text from earlier use
        // remains.
        field = sourceMessage.findField(1318);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText1.setText(customText);
        } else {
            customText1.setText(null);
        }

        field = sourceMessage.findField(1319);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText2.setText(customText);
        } else {
            customText2.setText(null);
        }

        field = sourceMessage.findField(1563);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            customText3.setText(customText);
        } else {
            customText3.setText(null);
        }

        // The memo is cleared first and filled only from a non-empty field 883.
        memoTextField.setText(null);
        field = sourceMessage.findField(883);
        if (field instanceof OEFieldString) {
            String memo = field.getDataAsString();
            if (Util.isNotEmpty(memo)) {
                memoTextField.setText(memo);
            }
        }

        // Held shows only when field 892 equals 1 and feature 74 is on. The box is always locked,
        // and doOrder writes field 892 from it.
        field = sourceMessage.findField(892);
        if (field instanceof OEFieldLong && ((OEFieldLong) field).getInteger() == 1 && UserData.getMasterUser().isFeatureEnabled(74)) {
            jcbHeld.setHeld(true);
        }
        jcbHeld.setEnabled(false);

        // The reference ID is enabled long enough to set the text, then enabled and made editable
        // according to the property "oe.key.refrence.id.allow.edit.cb" (default false).
        field = sourceMessage.findField(104);
        if (field instanceof OEFieldString) {
            final boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
            final String str = ((OEFieldString) field).getDisplayString();
            futuresToolBar.setRefIDEnabled(true);
            futuresToolBar.setRefID(str);
            futuresToolBar.setRefIDEnabled(refIDEditable);
            futuresToolBar.setRefIDEditable(refIDEditable);
        }

        complianceOverrideCheckBox.setIsChangeOrder(true, sourceMessage);

        comdtyRiskCombo.loadFromMessage(sourceMessage, true);

        // setOrderSize and setDisplaySize run after updateSpinnerDefaults, so the order's own
        // values are applied last.
        updateSpinnerDefaults(getDefaults());
        setOrderSize(sourceMessage);
        setDisplaySize(sourceMessage);

        // initialize the price spinner settings for the change ticket
        updatePriceSpinnerSymbolData();

        enableButtons(true);
        // Cancel-all, cancel-last and cancel-symbol stay disabled on a change ticket even after
        // enableButtons.
        jbCancelAll.setEnabled(false);
        jbCancelLast.setEnabled(false);
        jbCancelSymbol.setEnabled(false);

        adjustVisibleFields();

        adjustDisplaySizeState();
        orderTypeChanged();

        adjTargetField.setOrderMessage(sourceMessage);

        loadAlgoFieldsFromMessage(sourceMessage);

        // The original algo attributes kept here are removed from the outgoing message in doOrder
        // by removeOrigAlgoOrderAttributes.
        preserveOrigAlgoOrderAttributes();

        SymbolData symbolData = getSubscribedSymbolData();

        if (!orderMktValueFields.isUsedFiledKeysEmpty()) {
            orderMktValueFields.setTradingCurrency(symbolData);
        }

        // compareAndSet makes the UDS leg list a one-time computation per ticket.
        if (udsTargetLegsInitialized.compareAndSet(false, true)) {
            udsTargetLegs = super.checkUDSLegTargetChangeOrder(symbolData, sourceMessage);
        }

        // notifyOKButton runs after supportsReplace is settled, so a non-replaceable order never
        // gets an enabled submit button from it.
        final Boolean isNotReplaceable = sourceMessage.getBooleanValue(1241);
        if (isNotReplaceable != null && isNotReplaceable) {
            supportsReplace = false;
        }

        notifyOKButton();

        // The side comes from the order. The matching radio button and submit colour are set, and
        // the opposite-side limit field is disabled.
        if (OEMessageUtil.isBuy(sourceMessage)) {
            buyRadio.setSelected(true);
            setBuyButtonColor(submitButton);
            sellLimitPriceField.setEnabled(false);
        } else {
            sellRadio.setSelected(true);
            setSellButtonColor(submitButton);
            buyLimitPriceField.setEnabled(false);
        }

        updateBuySellButton();

        setTitle();
        setColorRenderedButtons(true);
        setRenderedButtonsColor();
        updateSpecialHandlingInstructions(getSelectedDestination(), false);

        updateCommodityRiskState(getSelectedDestination(), false);


        // The ticket's plugin events are fired only after all fields are loaded.
        notifyChangeTicketEventsNow();

        // The font and the leaves labels are applied after the current event, once the controls
        // created above exist.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                initFont(getCurrentFont());
                updateLeavesEditField();
            }
        });
    }


    /**
     * Fires events 1, 11 and 2 in that order. The override of fireAutoPluginActionEvent refreshes
     * the market value summary for event 1 before the base class handles it.
     */
    private void notifyChangeTicketEventsNow() {
        fireAutoPluginActionEvent(1);
        fireAutoPluginActionEvent(11);
        fireAutoPluginActionEvent(2);
    }

    /**
     * After the base class updates the price fields, the opposite-side limit field is disabled
     * again based on the original trade type. Before field 26 is read (-1), nothing extra happens.
     */
    protected void updateSidePlusPriceButtons() {
        super.updateSidePlusPriceButtons();
        if (sourceTradeType > 0) {
            if (OEFieldTradeType.isBuyType(sourceTradeType)) {
                sellLimitPriceField.setEnabled(false);
            }
            if (OEFieldTradeType.isSellType(sourceTradeType)) {
                buyLimitPriceField.setEnabled(false);
            }
        }
    }

    /**
     * Resets orderSize and changeSize from field 22 without touching originalSize or the leaves.
     * If field 22 is not a long, nothing changes.
     */
    private void setOrderSize(final OEMessage sourceMessage) {
        final OEField field = sourceMessage.findField(22);

        if (field instanceof OEFieldLong) {
            orderSize = ((OEFieldLong) field).getInteger();
            changeSize = orderSize;
            sizeField.setValue(Long.valueOf(orderSize));
        }
    }

    /**
     * Commits typed spinner text so that the reads that follow see the current values.
     */
    private void updateComponentValues() {
        commitSpinnerFields();
    }

    /**
     * Builds the replacement message from the ticket, copies the fields a change must keep from
     * sourceMessage, and runs the confirmations. It sends only if all pass. Every refusal sets
     * ORDER_ERR and returns; success sets NO_ERR after sending.
     */
    protected void doOrder(OEView.DoOrderParams params) {
        try {
            // Nothing is sent once the order has no leaves, for example after a removal set
            // orderLeaves to 0.
            if (orderLeaves <= 0) {
                return;
            }

            final int tradeType = params.getTradeType();
            final int action = params.getAction();

            final OEMessage orderMessage = super.createOrderMessage(params);
            if (orderMessage == null) {
                return;
            }

                                                                                       // get the fields from the source message that are unchangeable
            orderMessage.replaceField(orderID);                              // cl ord id
            orderMessage.replaceField(sourceMessage.findField(24));
            orderMessage.replaceField(sourceMessage.findField(60));
            orderMessage.replaceField(sourceMessage.findField(495));
            orderMessage.replaceField(sourceMessage.findField(49));
            orderMessage.replaceField(sourceMessage.findField(167));
            orderMessage.replaceField(sourceMessage.findField(384));
            orderMessage.replaceField(sourceMessage.findField(826));
            orderMessage.replaceField(sourceMessage.findField(51));
            orderMessage.replaceField(sourceMessage.findField(350));
            orderMessage.replaceField(sourceMessage.findField(245));
            orderMessage.replaceField(sourceMessage.findField(1344));
            orderMessage.replaceField(sourceMessage.findField(836));
            orderMessage.replaceField(sourceMessage.findField(19));
            orderMessage.replaceField(sourceMessage.findField(568));
            orderMessage.replaceField(sourceMessage.findField(569));
            orderMessage.replaceField(sourceMessage.findField(570));
            orderMessage.replaceField(sourceMessage.findField(882));
            orderMessage.replaceField(sourceMessage.findField(810));
            orderMessage.replaceField(sourceMessage.findField(1298));
            orderMessage.replaceField(sourceMessage.findField(1342));
            orderMessage.replaceField(sourceMessage.findField(1343));
            orderMessage.replaceField(sourceMessage.findField(348));
            orderMessage.replaceField(sourceMessage.findField(440));
            orderMessage.replaceField(sourceMessage.findField(441));

            // The reference ID is taken from the toolbar only when editing is allowed and the
            // combo is on screen; otherwise the source's fields 104 and 691 are copied.
            boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
            final RefIDComboBox jcbRefID = futuresToolBar.getRefIDComboBox();
            if (refIDEditable && (jcbRefID != null) && jcbRefID.isShowing()) {
                orderMessage.replaceField(new OEFieldString(104, futuresToolBar.getRefID()));
                orderMessage.replaceField(new OEFieldString(691, futuresToolBar.getRefID()));
            } else {
                orderMessage.replaceField(sourceMessage.findField(104));
                orderMessage.replaceField(sourceMessage.findField(691));
            }

            // Field 892 is always written, 1 or 0, so clearing held is sent explicitly.
            if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
                orderMessage.replaceField(new OEFieldLong(892, 1));
            } else {
                orderMessage.replaceField(new OEFieldLong(892, 0));
            }

            // While the order type combo is locked, the source's order type overrides the one
            // built from the ticket.
            if (!orderTypeCombo.isEnabled()) {
                orderMessage.replaceField(sourceMessage.findField(27));
            }
            orderMessage.replaceField(sourceMessage.findField(1582));

            // Example: the original field 105 is 100 and the user clears the display-size box.
            // hasDisplaySizeNow stays false, so field 105 is deleted near the end.
            boolean origHadDisplaySize = false; // a preexisting display size is removed if it is no longer selected
            boolean hasDisplaySizeNow = false;
            OEFieldLong reserveField = sourceMessage.getLong(105);
            if (reserveField != null) {
                int origReserve = reserveField.getInteger();
                if (origReserve > 0) {
                    origHadDisplaySize = true;
                }
            }

            if (displaySizeCheckBox.isSelected() && displaySizeField.isEnabled()) {
                int reserve = displaySizeField.getInteger();
                if (reserve > 0) {
                    hasDisplaySizeNow = true;
                    orderMessage.replaceField(new OEFieldLong(105, reserve));
                }
            }

            // The empty-value pattern used here is repeated for the instructions, memo and custom
            // texts. An empty value is sent only when the original had the field, which clears it;
            // otherwise the field is left out.
            if (isUrgencySupported()) {
                String urgency = urgencyComboBox.getSelectedWireValue();
                if (Util.isNotEmpty(urgency)) {
                    orderMessage.replaceField(new OEFieldString(277, urgency));
                } else if (sourceMessage.findField(277) != null) {
                    // send empty urgency value to cancel any urgency flag
                    orderMessage.replaceField(new OEFieldString(277, ""));
                }
            }

            boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed && specialHandlingInstructions.isSupported()) {
                String instructions = specialHandlingInstructions.getInstructions();
                if (Util.isNotEmpty(instructions)) {
                    orderMessage.replaceField(new OEFieldString(713, instructions));
                } else if (sourceMessage.findField(713) != null) {
                    // send empty special handling instructions to cancel any flag
                    orderMessage.replaceField(new OEFieldString(713, ""));
                }
            }

            fieldUsed = isLayoutFieldUsed("field.memo");
            if (fieldUsed) {
                String memo = memoTextField.getText();
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    orderMessage.replaceField(new OEFieldString(883, memo));
                } else if (sourceMessage.findField(883) != null) {
                    // send empty memo to cancel any flag
                    orderMessage.replaceField(new OEFieldString(883, ""));
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text1");
            // With feature 115 on, a shown but empty custom text 1 stops the submit with an error
            // dialog before anything is sent.
            if (fieldUsed) {
                if (UserData.getMasterUser().isFeatureEnabled(115)) {
                    if (customText1.isShowing() && customText1.getText().isEmpty()) {
                        JOptionPane.showMessageDialog(this, CUSTOM_TEXT_1_REQUIRED, "Missing Data", JOptionPane.ERROR_MESSAGE);
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                }

                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    orderMessage.replaceField(new OEFieldString(1318, customText));
                } else if (sourceMessage.findField(1318) != null) {
                    // send empty message to cancel any flag
                    orderMessage.replaceField(new OEFieldString(1318, ""));
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text2");
            if (fieldUsed) {
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    orderMessage.replaceField(new OEFieldString(1319, customText));
                } else if (sourceMessage.findField(1319) != null) {
                    // send empty message to cancel any flag
                    orderMessage.replaceField(new OEFieldString(1319, ""));
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text3");
            if (fieldUsed) {
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    orderMessage.replaceField(new OEFieldString(1563, customText));
                } else if (sourceMessage.findField(1563) != null) {
                    // send empty message to cancel any flag
                    orderMessage.replaceField(new OEFieldString(1563, ""));
                }
            }

            fieldUsed = isLayoutFieldUsed("field.subAccount");

            // Spread leg data is added before sourceMessage is trimmed and appended, because that
            // step may delete field 195 from sourceMessage.
            addFutureOptionSpreadInfo(orderMessage, sourceMessage);


            // These fields are removed from sourceMessage so the append below cannot bring their
            // source values into the change. The removal persists on the ticket's copy.
            sourceMessage.deleteAllField(174);
            sourceMessage.deleteAllField(238);
            sourceMessage.deleteAllField(143);
            sourceMessage.deleteAllField(301);
            sourceMessage.deleteAllField(65360);
            sourceMessage.deleteAllField(112);
            sourceMessage.deleteAllField(63);

            // Whatever fields remain in the source are added to the message, with false as
            // append's second argument.
            orderMessage.append(sourceMessage, false);                              // get the fields from the source message that are unchangeable

            adjTargetField.doChangeOrder(orderMessage);

            if (isLayoutFieldUsed("checkbox.compliance.override")) {               // compliance override checkbox
                complianceOverrideCheckBox.saveToOrder(orderMessage, getOrderSymbolData());
            }
            // Field 1582 is written again after the append and the compliance save, so the
            // source's value is the final one.
            orderMessage.replaceField(sourceMessage.findField(1582));

            // Done after the append, as the last edit to field 105.
            if (!hasDisplaySizeNow && origHadDisplaySize) {
                orderMessage.deleteAllField(105);
            }

            if (!validateAlgoStrategyFields(orderMessage, getSubscribedSymbolData())) {
                lastOrderError = ORDER_ERR;
                return;
            }

            removeOrigAlgoOrderAttributes(orderMessage);

            appendAlgoParameters(orderMessage);

            // For spread or multi-leg symbols, the spread verifier stands in for the general
            // verification. It sets both flags, which later skip the separate price and size
            // confirmations.
            boolean alreadyVerified = false;
            boolean isFutureSpread = false;
            if (OESettingsData.requireVerify(getSubscribedSymbolData(), action)) {
                if (SymbolDataUtil.isSpreadOrMultiLegType(getSubscribedSymbolData())) {
                    FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(this, getSubscribedSymbolData(), orderMessage);
                    alreadyVerified = true;
                    isFutureSpread = true;
                    if (!verifier.isValid()) {
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                } else {
                    String dispPrice = getDisplayPrice((OEFieldOrderType) orderTypeCombo.getSelectedItem(),
                                                       getLimitPriceFieldChangeOrder(), stopPriceField);

                    // Verification runs against orderLeaves, the order's live leaves.
                    if (!verifyOrder(orderMessage, dispPrice, orderLeaves)) {
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                }
            }

            if (OESettingsData.requirePass()) {
                // 0 means the dialog was cancelled and -1 means not authorized; any other result
                // continues.
                switch (OEViewLogUtil.verifyOwner(this, "username.password.order.entry.dialog.title")) {
                    case 0:                                            // cancel
                        lastOrderError = ORDER_ERR;
                        return;
                    case -1:                                            // not authorized
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                        lastOrderError = ORDER_ERR;
                        return;
                    default:
                        break;
                }
            }

            OEFieldDouble field;

            final SymbolData symbolData = getSubscribedSymbolData();

            double price = 0;
            // A change always needs field 61. Without it nothing is sent.
            field = orderMessage.getDouble(61);
            if (field == null) {
                StringOut.println("no price found");
                lastOrderError = ORDER_ERR;
                return;
            } else {
                price = field.getDouble();
            }

            // A price confirmation is asked only when the price moved from originalPrice and the
            // setting requires it.
            if (originalPrice != price && OESettingsData.requirePriceVerify(symbolData)) {
                if (!(isFutureSpread && alreadyVerified)) {
                    if (!OEConfirmPane.verifyPrice(this, tradeType, symbolData, price, getDefaults())) {          // verify price change
                        lastOrderError = ORDER_ERR;
                        return;
                    }
                }
            }
            if (OESettingsData.requireOrderPriceVerification()) {
                if (!SpinnerChangeVerifier.verifyPriceAgainstTarget(this, OESettingsData.getDefaults(), sourceMessage, price)) {
                    lastOrderError = ORDER_ERR;
                    return;
                }
            }


            int size = 0;
            OEField sizeField = orderMessage.findField(22);
            if (!(sizeField instanceof OEFieldLong)) {
                StringOut.println("no size found");
                lastOrderError = ORDER_ERR;
                return;
            }
            size = ((OEFieldLong) sizeField).getInteger();

            // Get the original order quantity.
            int oldSize = 0;
            OEField oldSizeField = sourceMessage.findField(22);
            if (oldSizeField instanceof OEFieldLong) {
                oldSize = ((OEFieldLong) oldSizeField).getInteger();
            }

            // Example: old size 10, new size 15, leaves 4 in field 37. The change is 5, so the
            // sell check gets 9 leaves. Without field 37, the new size itself is used.
            if (size != oldSize) {
                final int sizeChange = size - oldSize;                  // Size change requested

                int newLeavesSize = size;
                OEField leavesField = orderMessage.findField(37);
                if (leavesField != null) {
                    final int leavesSize = ((OEFieldLong) leavesField).getInteger();
                    newLeavesSize = leavesSize + sizeChange;
                }
                if (!OEConfirmPane.sellRequirementsHandled(this, orderMessage, symbolData, newLeavesSize, tradeType,
                                                           orderMessage.getDestination(), false)) {
                    lastOrderError = ORDER_ERR;
                    return;
                }
            }

            // The tick check is not skipped for verified spreads, unlike the price and size
            // confirmations.
            if (originalPrice != price && OESettingsData.requireTickVerify(symbolData)) {
                if (!OEConfirmPane.verifyTick(this, orderMessage.getTradeType(), symbolData, price, getDefaults())) {
                    lastOrderError = ORDER_ERR;
                    return;
                }
            }

            // Size and odd-lot confirmations run only when the size differs from the size loaded
            // with the order.
            if (originalSize != size) {
                if (OESettingsData.requireSizeVerify(symbolData)) {
                    if (!(isFutureSpread && alreadyVerified)) {
                        if (!OEConfirmPane.verifySize(this, symbolData, size, getDefaults())) {              // verify size change
                            lastOrderError = ORDER_ERR;
                            return;
                        }
                    }
                }
                if (OESettingsData.requireVerifyOddLotOrder()) {
                    if (!OEConfirmPane.verifyOddLot(this, symbolData, size, getDefaults(), false)) {
                        lastOrderError = ORDER_ERR;
                        return;
                    } // odd lot
                }
            }

            // Check if trade cost exceeds the limit.
            if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
                // A blank or missing currency in field 348 is looked up as NONE. If
                // computeTradeCost returns -1, the user must confirm to go on.
                String currencyName = orderMessage.getString(348);
                if (currencyName == null || currencyName.trim().length() == 0) {
                    currencyName = "NONE";
                }
                final Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
                if (currencyLimit != null) {
                    double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);
                    if (tradeCost == -1) {
                        final boolean confirmed = OEConfirmPane.confirmWithMessage(this, TRADE_PRICE_ERR_HTML, TRADE_PRICE_ERR_PLAIN);
                        if (!confirmed) {
                            lastOrderError = ORDER_ERR;
                            return;
                        }
                    }
                }
            }

            final boolean okToContinue = OEConfirmPane.confirmNotionalLimit(getParent(), orderMessage, symbolData, getDefaults());
            if (!okToContinue) {
                lastOrderError = ORDER_ERR;
                return;
            }

            // The hard-to-borrow check runs only when the size grows and CompanyBrand.isSAC()
            // holds.
            if (CompanyBrand.isSAC() && (size > oldSize)) {
                if (!HardToBorrowHandler.hardToBorrowHandled(null,
                                                             this,
                                                             symbolData,
                                                             orderMessage,
                                                             null,
                                                             tradeType,
                                                             true)) {
                    lastOrderError = ORDER_ERR;
                    return;
                }
            }

            // Action 9, which the submit button always passes, uses a user verifier built with
            // sourceMessage; other actions use the default verifier.
            OEMessageVerifier verifier = new DefaultOEMessageVerifier();
            if (action == 9) {
                verifier = new OEMessageUserVerifier(this, sourceMessage, action);
            }

            OEServerConnection.sendMessage(orderMessage, verifier);

            StringOut.println("change sent " + orderMessage.toString(1));

            lastOrderError = NO_ERR;
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            orderError();
            lastOrderError = ORDER_ERR;
            StringOut.printException(aioobe);
        }
        catch (Exception ex) {
            orderError();
            lastOrderError = ORDER_ERR;
            StringOut.printException(ex);
        }
    }

    /**
     * For future option spreads and future multi-leg symbols, gives each order leg a target ID. It
     * takes the ID from the matching source leg when the leg counts agree, else from the same
     * index of the source's field 195 list when that count agrees. Each leg also gets the source's
     * field 24, and the legs are written back as bytes.
     */
    private void addFutureOptionSpreadInfo(OEMessage orderMessage, OEMessage sourceMessage) {
        SymbolData sd = getSubscribedSymbolData();
        if (sd != null && (sd.isFutureOptionSpread() || sd.isFutureMultiLeg())) {

            // Each order leg gets the target id of the matching source leg or,
            // failing that, the matching entry of the source message's target id list.
            boolean foundTargetId = false;
            List<OEField> targetIdList = sourceMessage.findFieldsList(195);
            List<OEFieldMessage> sourceLegFields = sourceMessage.getNestedMessageList(673);
            List<OEFieldMessage> orderLegFields = orderMessage.getNestedMessageList(673);
            if (orderLegFields != null && !orderLegFields.isEmpty()) {
                // Example: two order legs and two source legs. Leg 0 takes 36903 from source leg
                // 0; if that is missing and field 195 has two entries, entry 0 is used.
                if (orderLegFields.size() == sourceLegFields.size() || targetIdList.size() == orderLegFields.size()) {
                    for (int leg = 0; leg < orderLegFields.size(); leg++) {
                        Long targetID = null;
                        OEFieldMessage orderLegFieldMessage = orderLegFields.get(leg);
                        OEMessage orderLegMessage = orderLegFieldMessage.getMessage();

                        if (orderLegFields.size() == sourceLegFields.size()) {
                            OEFieldMessage sourceLegFieldMessage = sourceLegFields.get(leg);
                            OEMessage sourceLegMessage = sourceLegFieldMessage.getMessage();
                            targetID = sourceLegMessage.getLongValue(36903);
                            orderLegMessage.replaceField(sourceLegMessage.findField(104));
                        }
                        if (targetID == null) {
                            if (targetIdList.size() == orderLegFields.size() && targetIdList.get(leg) instanceof OEFieldLong) {
                                targetID = ((OEFieldLong) targetIdList.get(leg)).getLongInteger();
                            }
                        }

                        if (targetID != null) {
                            foundTargetId = true;
                            orderLegMessage.replaceField(new OEFieldLong(36903, targetID));
                        }

                        OEField field = sourceMessage.findField(24);
                        if (field instanceof OEFieldString) {
                            orderLegMessage.addField(new OEFieldString(24, ((OEFieldString) field).getString()));
                        }

                        // The leg is stored as serialized bytes, so edits to orderLegMessage take
                        // effect only after being written back here.
                        orderLegFieldMessage.setMessage(orderLegMessage.getBytes());
                    }
                    // Once any leg has a target ID, field 195 is dropped from the source so the
                    // later append does not copy it into the message.
                    if (foundTargetId) {
                        sourceMessage.deleteAllField(195);          // remove any previous target tag
                    }
                }
            }
        }
    }

    /**
     * 22 is returned when no symbol is subscribed; the same fallback applies to the display base
     * below.
     */
    protected int getServerPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getServerPriceBase();
        }

        return returnPriceBase;
    }

    protected int getDisplayPriceBase() {
        SymbolData symbolData = getSubscribedSymbolData();
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    /**
     * Submit is enabled only while the order is replaceable; passing false always disables it.
     */
    public void enableButtons(boolean onOff) {
        submitButton.setEnabled(onOff && supportsReplace);
    }

    /**
     * With no leaves, the submit button keeps its current state; otherwise it follows the algo
     * check and supportsReplace.
     */
    public void notifyOKButton() {
        if (orderLeaves > 0) {
            boolean enable = allowAlgoEnableSendButton();
            submitButton.setEnabled(enable && supportsReplace);
        }
    }

    protected void enableSendButtons(boolean onOff) {
        if (orderLeaves > 0) {
            submitButton.setEnabled(onOff && supportsReplace);
        }
    }

    /**
     * Packs the enclosing dialog; outside a dialog nothing happens.
     */
    protected void pack() {
        JDialog frame = View.getParentDialog(this);
        if (frame != null) {
            frame.pack();
        }
    }

    // ********************************************************************************
    // ****************************** OEPendingOrders Interface ***********************
    // ********************************************************************************

    public synchronized void subscribePendingData(OEPendingOrdersListener listener) {
        OEPendingOrdersCollection.getMasterList().addListener(listener);
    }

    public synchronized void unsubscribePendingData(OEPendingOrdersListener listener) {
        if (listener != null) {
            OEPendingOrdersCollection.getMasterList().removeListener(listener);
        }
    }

    // ********************************************************************************
    // ***************************** PendingOrdersListener inner class ****************
    // ********************************************************************************


    class PendingOrdersListener implements OEPendingOrdersListener {
        /**
         * Matches by the display string of field 17 against the loaded order ID.
         */
        private boolean isThisOrder(OrderMessage orderMessage) {
            final OEField clientIDField = orderMessage.findField(17);
            return clientIDField != null && orderID != null && orderID.getDisplayString().equals(clientIDField.getDisplayString());
        }

        /**
         * A leg is identified by field 684 equal to the loaded order ID.
         */
        private boolean isLegOfThisOrder(OrderMessage orderMessage) {
            final OEField parentIDField = orderMessage.findField(684);
            return parentIDField != null && orderID != null && orderID.getDisplayString().equals(parentIDField.getDisplayString());
        }

        /**
         * Disables the submit button on the Swing event thread.
         */
        private void cleanupLeaves() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    enableButtons(false);
                }
            });
        }

        /**
         * For a leg, field 682 is a 1-based leg number. Example: leg 2 updates udsTargetLegs index
         * 1 and its summary. For the order itself, field 37 refreshes the leaves.
         */
        public void addedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {

                if (isLegOfThisOrder(orderMessage) && (udsTargetLegs != null)) {
                    final Long legNumber = orderMessage.getLongValue(682);
                    if (legNumber != null) {
                        int legIndex = (int) (legNumber - 1);                            // make a 0 indexed offset
                        if (legIndex < udsTargetLegs.size()) {
                            UDSTargetLeg leg = udsTargetLegs.get(legIndex);
                            final OEMessage message = orderMessage.toOEMessage();
                            leg.setLegOEMessage(message);

                            updateUDSTargetSummary(leg);
                        }
                    }
                }
                return;
            }

            OEField field = orderMessage.findField(37);                       // update the leaves in this order
            if (field instanceof OEFieldLong) {
                setOrderLeaves(((OEFieldLong) field).getInteger());
            }
        }

        /**
         * Removal of this order sets leaves to 0 and disables submit. Removed legs are ignored.
         */
        public void removedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {

                if (isLegOfThisOrder(orderMessage)) {            // order msg for leg, ignore

                }
                return;
            }

            setOrderLeaves(0);
            cleanupLeaves();
        }

        /**
         * Same as an add, except that leaves of 0 or less also disable submit.
         */
        public void updatedPendingOrder(OrderMessage orderMessage) {
            if (!isThisOrder(orderMessage)) {
                if (isLegOfThisOrder(orderMessage) && (udsTargetLegs != null)) {
                    final Long legNumber = orderMessage.getLongValue(682);
                    if (legNumber != null) {
                        int legIndex = (int) (legNumber - 1);                            // make a 0 indexed offset
                        if (legIndex < udsTargetLegs.size()) {
                            UDSTargetLeg leg = udsTargetLegs.get(legIndex);
                            final OEMessage message = orderMessage.toOEMessage();
                            leg.setLegOEMessage(message);
                            updateUDSTargetSummary(leg);
                        }
                    }
                }
                return;
            }

            final OEField field = orderMessage.findField(37);   // update the leaves in this order
            if (field instanceof OEFieldLong) {
                final int orderLeaves = ((OEFieldLong) field).getInteger();
                setOrderLeaves(orderLeaves);

                if (orderLeaves <= 0) {
                    cleanupLeaves();
                }
            }
        }
    }

    //****************************************************************************
    //************************** ChangeOrderWindow *******************************
    //****************************************************************************

    public void dispose() {
        if (sizeField != null && mySizeDocListener != null) {
            sizeField.removeDocumentListener(mySizeDocListener);
        }
        if (sizeLeavesFields != null && myLeavesDocListener != null) {
            sizeLeavesFields.removeLeavesDocumentListener(myLeavesDocListener);
        }

        deinitListeners();
        super.dispose();
    }

    //****************************************************************************
    //****************************** CLOSE method ********************************
    //****************************************************************************

    protected void close() {
        close(true);
    }

    /**
     * Unsubscribes the symbol and clears the symbol text. The change listener is removed first, so
     * clearing the text is not reported back to the ticket. The dialog is disposed only when
     * closeFrame is true.
     */
    protected void close(boolean closeFrame) {

        unsubscribeSymbol(subscribedSymbolData, true);
        subscribedSymbolData = null;

        symbolField.removeSymbolTextFieldChangedListener(this);
        symbolField.setText("");

        JDialog dialog = getMyDialog();
        if (dialog != null && closeFrame) {
            dialog.dispose();
        }
    }

    /**
     * Walks up the parent chain to the first JDialog; null when the ticket is not inside a dialog.
     */
    protected JDialog getMyDialog() {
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

    // ********************************************************************************
    // *********************** CloseWindowAction inner class **************************
    // ********************************************************************************

    private class CloseWindowAction extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
            close();
        }
    }

    public JButton getDefaultButton() {
        return submitButton;
    }

    public OEMessage getSourceMessage() {
        return sourceMessage;
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    // ********************************************************************************
    // *********************** SubmitActionListener inner class ***********************
    // ********************************************************************************

    private class SubmitActionListener implements ActionListener {
        /**
         * Rejects the submit when a used limit field's last commit failed (the check also clears
         * that flag), then commits the spinners. An order in a scaled group is edited through the
         * group; any other order with positive changeLeaves goes through doOrder with action 9.
         */
        public void actionPerformed(ActionEvent e) {
            int newSize = sizeField.getInteger();
            String orderID = sourceMessage.getString(17);     // cl order id

            StringOut.println(
                    "change/replace: "
                            + "<original leaves: " + orderLeaves + ">, "
                            + "<leaves: " + changeLeaves + ">, "
                            + "<original quantity: " + "<" + orderSize + ">, "
                            + "<new quantity: " + newSize + "> "
                            + orderID);

            if (isLimitPriceFieldUsed()) {
                if (limitPriceField.getAndResetLastCommitFailed()) {
                    OEViewLogUtil.showErrorString("An invalid Limit Price was detected\n\nThe price was reset to the last valid value. \nPlease review and re-enter the price if needed. ", FuturesChangeOrderTicket.this);
                    return;
                }
            } else {
                if (isBuyLimitPriceFieldUsed() && buyLimitPriceField.getAndResetLastCommitFailed()) {
                    OEViewLogUtil.showErrorString("An invalid Buy Limit Price was detected\n\nThe price was reset to the last valid value. \nPlease review and re-enter the price if needed. ", FuturesChangeOrderTicket.this);
                    return;
                } else if (isSellLimitPriceFieldUsed() && sellLimitPriceField.getAndResetLastCommitFailed()) {
                    OEViewLogUtil.showErrorString("An invalid Sell Limit Price was detected\n\nThe price was reset to the last valid value. \nPlease review and re-enter the price if needed. ", FuturesChangeOrderTicket.this);
                    return;
                }
            }

            updateComponentValues();            // get the values of the spinners/combo boxes before doing the other commit() stuff

            // ======================================== Order Manager Code =============================================

            sizeField.getInteger();

            // The group is found from the main order ID in field 253. Only ScaledOrderAction
            // groups take this path; other actions fall through to the single-order change.
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            String mainOrderID = sourceMessage.getString(253);
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
            if (depOrder != null && changeLeaves > 0) {
                StringOut.println("Order " + mainOrderID + " is part of group:" + depOrder.getGroupID());
                MultiAction action = depOrder.getMultiAction();
                if (action instanceof ScaledOrderAction) {
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;

                    updateCallingParentFrame(scaledAction);
                    updateSymbolData(scaledAction);

                    // Offsets are relative to the loaded order. Example: size 10 to 12 gives +2;
                    // price 100.25 to 100.50 gives 0.25, rounded to the display base's digits. A
                    // zero offset is not sent.
                    int sizeOffset = (changeSize - orderSize);

                    // Calculate global price offset applicable for all trade types
                    int displayPriceBase = getSymbolData().getDisplayPriceBase();
                    int serverPriceBase = getSymbolData().getServerPriceBase();
                    PriceIncrementEditor priceField = getLimitPriceFieldChangeOrder();
                    String priceString = priceField.getText();
                    double currentPrice = Util.parsePrice(priceString, serverPriceBase, displayPriceBase);
                    double priceOffset = Util.round(currentPrice - originalPrice, NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));

                    if (sizeOffset != 0) {
                        scaledAction.modifySize(sizeOffset, mainOrderID);
                    }
                    if (priceOffset != 0.0) {
                        scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);
                    }

                    // After edit() the ticket closes without calling doOrder, so none of doOrder's
                    // confirmations run on this path.
                    action.edit();

                    close();

                    return;
                }
            }

            // Example: leaves 3 and size lowered by 3 gives changeLeaves 0, which is refused with
            // an error. If the order has no field 26 trade type, nothing happens.
            if (changeLeaves > 0) {

                OEField field = sourceMessage.findField(26);
                if (field instanceof OEFieldTradeType) {
                    updateComponentValues();            // get the values of the spinners/combo boxes
                    doOrder(new DoOrderParams(((OEFieldTradeType) field).getInteger(), 9));

                    // The ticket stays open on any refusal or error, so the user can correct and
                    // resubmit.
                    if (lastOrderError == NO_ERR) {
                        close();
                    }
                }
            } else {
                OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", FuturesChangeOrderTicket.this);
            }
        }

        /**
         * Puts this ticket's frame into attribute 65334, from getParentILFrame or else from the
         * view hierarchy. If neither finds one, the attribute is left unchanged.
         */
        private void updateCallingParentFrame(MultiOrderAction multiAction) {
            final PluginAttributes pluginAttributes = multiAction.getAttributes();
            ILFrame ilFrame = getParentILFrame();
            if (ilFrame == null) {
                ilFrame = View.getParentILFrame(FuturesChangeOrderTicket.this);
            }
            if (ilFrame != null) {
                pluginAttributes.remove(Integer.valueOf(65334));
                pluginAttributes.put(65334, ilFrame);
            }
        }

        /**
         * The current symbol data goes into attribute 65335 on the group and on each of its
         * sub-actions.
         */
        private void updateSymbolData(MultiOrderAction multiAction) {
            assert multiAction != null : "parameter 'multiAction' may not be null";

            final PluginAttributes pluginAttributes = multiAction.getAttributes();
            pluginAttributes.remove(Integer.valueOf(65335));                           // Make sure there's not old symbol data.
            pluginAttributes.put(65335, getSubscribedSymbolData());       // Put in current symbol data.

            for (final NeoAction subAction : multiAction.getActions()) {
                final PluginAttributes attributes = subAction.getAttributes();
                attributes.put(65335, getSubscribedSymbolData());     // Put in current symbol data.
            }
        }
    }                                                           // end of class submit action listener

    // *****************************************************************************
    // *********************** CloseActionListener inner class *********************
    // *****************************************************************************

    class CloseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            close();
        }
    }

    // ********************************************************************************
    // ***************************** OEViewListsner Interface *************************
    // ********************************************************************************

    public void oeViewLinkedChanged(int link, Object source) {
    }
    public void oeViewSymbolChanged(String symbol, Object source) {
    }                               // symbol name
    public void oeViewLockedChanged(boolean lock, Object source) {
    }                               // locked true/false
    public void oeViewToolBarVisible(boolean visible, Object source) {
    }                               // toolbar true/false
    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
    }              // account

    // ********************************************************************************
    // ****************************************************************************
    // **************************** Miscellaneous Methods *************************
    // ****************************************************************************
    // ****************************************************************************

    public void setTitle() {

        JDialog dialog = getMyDialog();
        if (dialog != null) {
            dialog.setTitle(computeTitle());
        }
    }

    public String computeTitle() {
        return CHANGE_ORDER + " " + super.computeTitle();
    }


    /**
     * Example: field 510 "A" and field 42 "B" give ":A->B"; with only field 42 present the result
     * is ":B".
     */
    public String getDestinationDisplayString() {
        StringBuffer destBuff = new StringBuffer(":");

        OEField destField = sourceMessage.findField(510);        // get the destination field

        if (destField != null) {
            destBuff.append(destField.getDisplayString());
            destBuff.append("->");
        }

        destField = sourceMessage.findField(42);
        if (destField != null) {
            destBuff.append(destField.getDisplayString());
        }

        return destBuff.toString();
    }

    // ********************************************************************************
    // ************************ AbstractOETicket extended implementation **************
    // ********************************************************************************

    protected void changeSymbol() {
        StringOut.println("change symbol - removed");
        String symbolDesc = getSymbolDescription();
        if (Util.isEmpty(symbolDesc)) {
            symbolDescLabel.setText(OrderEntryStrings.SYMBOL_STRING);
        } else {
            symbolDescLabel.setText(symbolDesc);
        }

        finishLoadOrderMessage();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                checkFirstPack();
            }
        });
    }

    /**
     * Packs only once, and only once the ticket sits inside a dialog.
     */
    protected void checkFirstPack() {
        if (!firstPackComplete) {
            JDialog frame = View.getParentDialog(this);
            if (frame != null) {
                super.checkFirstPack();
            }
        }
    }

    /**
     * Blocks the caller until setSymbolNow has run with the new symbol.
     */
    public void symbolChanged(final String newSubscribeSymbol) {

        new InvokeLater(newSubscribeSymbol) {
            public void run() {
                final String symbol = (String) getObject();
                setSymbolNow(symbol);
            }
        }.invokeAndWait(true);                // blocking = true
    }

    /**
     * Events 1, 4 and 5 refresh the market value summary before the base class handles the event.
     */
    public void fireAutoPluginActionEvent(final int actionEventId) {
        switch (actionEventId) {
            case 1:
            case 4:
            case 5:
                if (orderMktValueFields != null) {
                    orderMktValueFields.updateSummary();
                }
                break;
            default:
                break;
        }

        super.fireAutoPluginActionEvent(actionEventId);
    }

    /**
     * After the base update, the price spinners are given the new symbol's settings.
     */
    protected void updateSymbol(SymbolData symbolData) {
        super.updateSymbol(symbolData);
        updatePriceSpinnerSymbolData();
    }

    // ********************************************************************************
    // ********************************** UI Utility Event Methods ********************
    // ********************************************************************************

    protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearField) {
        if (!isChangeTicket()) {
            super.updateSpecialHandlingInstructions(destination, clearField);
            return;
        }

        if (specialHandlingInstructions != null) {
            if (clearField) {
                specialHandlingInstructions.clear();
            }
            boolean wasVisible = isVisible();
            if (!isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setVisible(false);
            } else {
                specialHandlingInstructions.setVisible(true);
                specialHandlingInstructions.updateState(destination, true, sourceMessage);

                if (isUrgencySupported()) {
                    checkUrgencySpecialInstructions(specialHandlingInstructions);
                }
            }
            if (wasVisible != isVisible()) {
                packVertically();
            }
        }
    }

    /**
     * Reselecting the order's original strategy from field 106 reloads its parameters from
     * sourceMessage. NONE counts as no strategy and never matches.
     */
    protected void updateBrokerStrategySettingsPanel() {
        super.updateBrokerStrategySettingsPanel();

        if (sourceMessage != null) {
            String strategyName = exDestCombo.getSelectedStrategyName();
            if ((strategyName != null) && strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
                strategyName = null;
            }

            OEField exDestField = sourceMessage.findField(106);
            if (exDestField != null) {
                String originalExDest = exDestField.getDataAsString();
                if ((originalExDest != null) && (strategyName != null) && originalExDest.equals(strategyName)) {
                    loadAlgoFieldsFromMessage(sourceMessage);
                }
            }
        }
    }
    // ********************************************************************************
    // ********************************** Size Change Inner Classes ******************
    // *******************************************************************************

    private class MySizeDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        /**
         * Example: orderSize 10, orderLeaves 4, field set to 8. The delta is -2, so changeLeaves
         * becomes 2.
         */
        private void doEvent() {
            changeSize = sizeField.getInteger();
            int delta = changeSize - orderSize;

            changeLeaves = orderLeaves + delta;
            updateLeavesEditField();
        }
    }

    // ********************************************************************************
    // ********************************** Leaves Change Inner Classes ******************
    // ********************************************************************************

    class MyLeavesDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            doEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            doEvent();
        }

        public void removeUpdate(DocumentEvent e) {
            doEvent();
        }

        /**
         * -1 from getEditLeaves means no usable value, and both counters are left as they were.
         * Example: orderLeaves 4 edited to 6 raises changeSize from 10 to 12.
         */
        private void doEvent() {
            changeLeaves = sizeLeavesFields.getEditLeaves();
            if (changeLeaves == -1) {
                return;
            }

            int delta = changeLeaves - orderLeaves;
            changeSize = orderSize + delta;
            updateSizeEditField();
        }
    }

    // *******************************************************************************

    private void setOrderLeaves(int leaves) {                    // leaves are the leaves from this order
        orderLeaves = leaves;
        int delta = changeSize - orderSize;

        changeLeaves = orderLeaves + delta;
        updateLeavesEditField();

        String orderID = sourceMessage.getString(17);     // cl order id
        StringOut.println("Order leaves updated due to a trade: " + orderLeaves + " for order " + orderID);
    }

    /**
     * Does nothing before the bottom bar is built. Otherwise it refreshes the size and leaves
     * labels and pushes changeLeaves into the leaves editor.
     */
    private void updateLeavesEditField() {
        if (orderInfoPanel == null) {
            return;
        }

        new InvokeLater() {
            public void run() {
                orderSizeField.setText(Integer.toString(orderSize));
                orderLeavesField.setText(Integer.toString(orderLeaves));
                sizeLeavesFields.setEditLeaves(changeLeaves);       // change leaves in sizeLeavesFields

                orderInfoPanel.invalidate();
                buttonPanel.validate();
                buttonPanel.repaint();
            }
        }.invoke();
    }

    /**
     * Mirrors updateLeavesEditField for the size editor and also passes the old and new size to
     * adjTargetField.
     */
    private void updateSizeEditField() {
        if (orderInfoPanel == null) {
            return;
        }

        new InvokeLater() {
            public void run() {
                orderSizeField.setText(Integer.toString(orderSize));
                orderLeavesField.setText(Integer.toString(orderLeaves));
                sizeLeavesFields.setEditSize(changeSize);       // change size sizeLeavesFields
                adjTargetField.updateSize(orderSize, changeSize);

                orderInfoPanel.invalidate();
                buttonPanel.validate();
                buttonPanel.repaint();
            }
        }.invoke();
    }

    /**
     * With split limit fields, the field on the original order's side is chosen. Otherwise, or
     * when no side matches, the general limit field is used.
     */
    private PriceIncrementEditor getLimitPriceFieldChangeOrder() {              // the source msg is used to determine the first one(s)
        PriceIncrementEditor field = limitPriceField;
        if (!isLimitPriceFieldUsed()) {
            if ((isBuyLimitPriceFieldUsed()) && (OEFieldTradeType.isBuyType(sourceTradeType))) {
                field = buyLimitPriceField;
            } else if ((isSellLimitPriceFieldUsed()) && (OEFieldTradeType.isSellType(sourceTradeType))) {
                field = sellLimitPriceField;
            }
        }

        if (field == null) {
            field = limitPriceField;
        }

        return field;
    }

    @Override
    public JButton getChangeOrderButton() {
        return submitButton;
    }

}
