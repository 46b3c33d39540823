/*
 * Builds a Swing order-entry panel for one bracketed order: a parent order with a base quantity
 * and price, plus child legs held by a BracketOrderLegsView, next to a market-maker montage on the
 * right of a split pane. Typing a symbol subscribes to its data through the master user's
 * portfolio. When that request completes, the description label and every leg receive the symbol
 * data, and the subscription listener is dropped. Montage clicks, spinner edits and the
 * Bid/Last/Ask buttons push the price (field 61) and quantity (field 22) into the legs. Send packs
 * the header fields and each leg's bytes into one parent message and hands it to
 * OEServerConnection.
 */
package com.rentazo.fa.view.oe.bracket;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.mm.MMViewContainer;
import com.rentazo.fa.view.mm.MMViewOptions;
import com.rentazo.fa.view.oe.OEToolBarHandler;
import com.rentazo.fa.view.oe.OEViewListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Many of the interface callbacks below are empty. The real work is in the constructor, the
 * account listener, symbolChanged and verifyAndSubmitOrder.
 */
public class BracketedOrderView extends View implements OEViewListener, OEToolBarHandler, NSymbolChangedListener, MMViewContainer, SymbolTextFieldChangedListener {

    /**
     * Supplies the symbol label text and the tool definitions read under the "mmToolBar" key.
     */
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.BracketedOrderBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Static, so the label constants below are read from it once, when the class loads.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.BracketedOrderLangBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private MainFrame parentFrame = null;
    private MMParentView mmParentView;
    private BracketOrderLegsView legsView;

    private LinkButton linkButton;

    private SymbolTextField symbolTextField;

    /**
     * Stays empty until symbolChanged(String) receives a non-null symbol.
     */
    private String symbol = "";

    public String getSymbol() {
        return symbol;
    }

    private SymbologyInfo subscribedSymbol;

    /**
     * Null until the first subscription. While it is null, verifyAndSubmitOrder and setLimitPrice
     * return without doing anything.
     */
    private SymbolData subscribedSymbolData;
    private JLabel companyLabel = new JLabel();

    private static final int SIZE_WIDTH_COLUMNS = 5;
    private static final int FULL_PRICE_WIDTH_COLUMNS = 6;

    /**
     * Created at field initialisation, so it already exists when the constructor's layoutPanels
     * call attaches its change listener.
     */
    private final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);

    private final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, FULL_PRICE_WIDTH_COLUMNS, false);

    private JCheckBox tradingStops;


    private JComboBox tradeTypeCombo;

    private AccountComboBox jcbAccount;
    /**
     * -1 means no account is remembered. The item listener sets it when the account can be read,
     * and updateAccounts uses it to restore the selection after the list is reloaded.
     */
    private int lastAccountNumber = -1;

    private static final Font textFont = FontList.getDefaultFont();
    private static final Font menuFont = LAFSettings.getMenuFont();



    protected static final String QTY_LABEL = theStringBundle.getString("QTY_LABEL");
    protected static final String BASE_PRICE_LABEL = theStringBundle.getString("BASE_PRICE_LABEL");

    protected static final String BID_LABEL = theStringBundle.getString("BID_LABEL");
    protected static final String ASK_LABEL = theStringBundle.getString("ASK_LABEL");
    protected static final String LAST_LABEL = theStringBundle.getString("LAST_LABEL");

    protected static final String ENABLE_STOPS_LABEL = theStringBundle.getString("ENABLE_STOPS_LABEL");

    public static final String MENU_ITEM_SET_ACCOUNT = OrderEntryStrings.resourceHandler.getString("menu.label.select.account");

    /**
     * Holds the split pane that layoutPanels builds, and sits under the optional toolbar.
     */
    private JPanel layoutStylePanel = new JPanel();

    /**
     * constructor
     * @param parentFrame
     * @param showToolBar shows tool bar if true
     * @param showLink allows linking if true
     */
    public BracketedOrderView(MainFrame parentFrame, boolean showToolBar, boolean showLink) {
        this.parentFrame = parentFrame;
        // Runs before the layout calls below so that the inherited toolBar exists when it is
        // added.
        initToolbarComponents(showLink);
        setLayout(new MigLayout("fill, insets 0 0 0 0"));
        if (showToolBar) {
            add(toolBar, "growx, wrap");
        }
        add(layoutStylePanel, "growx, wrap");

        // Must be created before layoutPanels and updateAccounts, because getSymbolPanel,
        // getLegPanel and updateAccounts all call into legsView.
        legsView = new BracketOrderLegsView(parentFrame.getLayoutID());
        // Overrides processOEMessage, so a message coming from the montage is routed into
        // updatePriceSize instead of being handled by the montage itself.
        mmParentView = new MMParentView(parentFrame, true, false, false) {
            @Override
            public void processOEMessage(MMView mmView, OEMessage message) {
                BracketedOrderView.this.updatePriceSize(message);
            }
        };
        // The toggle runs only when the toolbar is showing, so the montage's own toolbar always
        // ends up hidden.
        if (mmParentView.isToolBarVisible()) {
           mmParentView.toggleToolBar();
        }

        ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
        setCurrentColorScheme(colorScheme);

        layoutPanels();
        // Options are applied after layoutPanels. setViewOptions then hides montage columns and
        // the spinner panel, and revalidates any parent.
        MMViewOptions viewOptions = mmParentView.getViewOptions();
        viewOptions.setAsianMontageMM(true);
        viewOptions.setViewFontMontage(FontList.getDefaultFont());
        setViewOptions(viewOptions);


        changeFont(LAFSettings.getThemeFont());
        // Fills the account combo and hands the legs their starting account.
        updateAccounts();
        setInitialFocus();
    }

    protected void updatePriceSize(OEMessage message) {
        // The legs see the whole message first. Each spinner is then updated only if its field is
        // present, so a message without field 61 leaves the base price unchanged.
        legsView.updatePriceSize(message);
        OEField field = message.findField(61);
        if (field != null) {
            limitPriceField.setPrice(field.getDataAsDouble());
        }
        field = message.findField(22);
        if (field != null) {
            sizeField.setValue(field.getDataAsInt());
        }

    }

    /**
     * Set up the tool bar with the account selector, the symbol label and the symbol field.
     */
    private void initToolbarComponents(boolean showLink) {

        // toolBar is inherited and not declared here. The constructor adds it only when
        // showToolBar is true.
        toolBar = new ToolBar(this);

        addTools(toolBar);

        JLabel label = new JLabel(resourceHandler.getString("Symbol_lbl"));
        label.setFont(textFont);
        toolBar.add(label);

        // The symbol field is created here, but getSymbolPanel places it in the symbol panel
        // rather than on the toolbar. setToolBar only ties it to the toolbar.
        symbolTextField = new SymbolTextField();
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setName("field.symbol");
        symbolTextField.setFont(textFont);
        symbolTextField.setRequestFocusEnabled(true);
        toolBar.addSeparator();


        toolBar.setFloatable(false);
        toolBar.addResourceTools(resourceHandler, "mmToolBar", true);

        symbolTextField.setToolBar(toolBar);
    }

    private void addTools(ToolBar toolBar) {

        jcbAccount = new AccountComboBox(false);
        jcbAccount.setName("field.account.list");
        // Skipping -1 means that a failed account read does not erase the remembered number. The
        // instanceof check is needed because the combo is editable and may hold a non-account
        // item.
        jcbAccount.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                int anum = getSelectedAccountNumber();
                if (anum != -1) {
                    lastAccountNumber = anum;
                }

                Object selected = jcbAccount.getSelectedItem();
                if (selected instanceof OEMessageAccount) {
                    legsView.udateAccount((OEMessageAccount) selected);
                }
            }
        });
        jcbAccount.setEditable(true);


        jcbAccount.setActionCommand(MENU_ITEM_SET_ACCOUNT);
        JLabel jlAccount = new JLabel("Account");
        JPanel accountWrapperPanel = new JPanel(new MigLayout("insets 0 0 0 0"));
        accountWrapperPanel.add(jlAccount);
        accountWrapperPanel.add(jcbAccount);
        accountWrapperPanel.setOpaque(false);
        // Placed on the right end of the toolbar, after the tools added from resources.
        toolBar.addRight(accountWrapperPanel);

    }

    // reloads the account list without read-only accounts and restores the previous selection
    public void updateAccounts() {

        // Captured before setData, so that selection events fired while the list is replaced
        // cannot overwrite the number to be restored.
        int prevAccountNum = lastAccountNumber;

        List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
        jcbAccount.setData(accountList, false);

        if (prevAccountNum != -1) {
            setAccountNumber(prevAccountNum);
        }
        // The legs always receive the combo's current selection after the reload, whether or not
        // the restore above found the account.
        legsView.udateAccount(jcbAccount.getSelectedAccount());
    }

    // sets the account to one in the list of accounts given number
    private void setAccountNumber(int accountNumber) {
        // If the account is in the list it becomes selected and is remembered. Otherwise, when
        // nothing is selected, the number is still kept. For example, account 1234 missing from an
        // empty list leaves lastAccountNumber at 1234, so the next updateAccounts tries to select
        // it again.
        if (jcbAccount.setSelectedAccount(accountNumber)) {
            lastAccountNumber = accountNumber;
        }
        else if (jcbAccount.getSelectedIndex() == -1 && accountNumber != -1) {
            lastAccountNumber = accountNumber;
        }
    }

    /**
     * Left side: symbol panel on top, legs in the centre, buttons at the bottom. The right side
     * holds only the montage.
     */
    private void layoutPanels() {

        layoutStylePanel.setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel(new BorderLayout());
        JPanel centerPanel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
        JPanel legPanel = getLegPanel();
        JPanel buttonPanel = getButtonPanel();
        JPanel symbolPanel = getSymbolPanel();

        centerPanel.add(symbolPanel, BorderLayout.NORTH);
        centerPanel.add(legPanel, BorderLayout.CENTER);
        leftPanel.add(centerPanel, BorderLayout.CENTER);
        leftPanel.add(buttonPanel, BorderLayout.SOUTH);

        rightPanel.add(mmParentView, "spany 3, grow, wrap");

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
        // A weight of 0.5 shares any extra width equally between the order side and the montage.
        splitPane.setResizeWeight(0.5);

        layoutStylePanel.add(splitPane, BorderLayout.CENTER);

        // Revalidates and repaints so that the newly added split pane is laid out immediately.
        layoutStylePanel.invalidate();
        layoutStylePanel.validate();
        layoutStylePanel.repaint();

    }

    private JPanel getButtonPanel() {
        List<Component> buttonList = new ArrayList<Component>();
        JButton okButton = new JButton("Send");
        JButton cancel = new JButton("Cancel");
        buttonList.add(okButton);
        buttonList.add(cancel);
        JPanel buttonPanel = NDialog.createButtonPanel(buttonList, false);
        // Replaces the layout from createButtonPanel with a centred flow layout with 5-pixel
        // horizontal and 4-pixel vertical gaps.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 4));
        okButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 verifyAndSubmitOrder(legsView);
             }
        });

        cancel.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                // Cancel closes the whole parent frame, not just this panel.
                parentFrame.dispose();
             }
        });


        return buttonPanel;
    }

    protected void verifyAndSubmitOrder(BracketOrderLegsView orderLegsView) {
        // No order can be built before a symbol has been subscribed.
        if (subscribedSymbolData == null) {
            return;
        }
        // Taken before the message is built and written as field 434. sentTime below is taken
        // after the header and is written last as field 435.
        long initTime = OEServerConnection.getOEServerDateTimeBestGuess();


        // The message is created for the currently selected account. Account name and number are
        // also written explicitly further down.
        OEMessage parentMessage = DataOEMessageFactory.createOEMessage(23, jcbAccount.getSelectedAccount());
        parentMessage.addField(new OEFieldString(321, "OrderCxlOrder"));
        parentMessage.addUniqueID();
        parentMessage.addField(new OEFieldLong(198, 2));
        parentMessage.replaceField(OESettingsData.getIDNum());

        parentMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        // The order ID combines the connection ID with the connection's current sequence number.
        parentMessage.replaceField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));

        parentMessage.replaceField(new OEFieldDateTime(434, initTime));

        long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();

        parentMessage.replaceField(new OEFieldAction(1));

        OEMessageAccount account = jcbAccount.getSelectedAccount();

        // If reading the account fails, the trace is printed and the order is still built and sent
        // without fields 24 and 60.
        try {
            parentMessage.replaceField(new OEFieldString(24, account.getAccountName()));
            parentMessage.replaceField(new OEFieldLong(60, account.getAccountNumber()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        parentMessage.replaceField(new OEFieldString(19, subscribedSymbolData.getRentazoSymbol()));

        // The combo holds display strings, so the trade type ID is recovered by mapping the
        // selected text back.
        Object ttype = tradeTypeCombo.getSelectedItem();
        int tradeType = OEFieldTradeType.getTradeTypeID(ttype.toString());

        parentMessage.replaceField(new OEFieldTradeType(tradeType));
        parentMessage.replaceField(new OEFieldLong(22, sizeField.getInteger()));
        parentMessage.replaceField(new OEFieldDouble(61, limitPriceField.getDouble()));

        // The legs take the parent's trade type before getOrderLegs picks each leg's order type
        // from it.
        legsView.setTradeTypeAll(tradeType);
        List<OEMessage> messages = legsView.getOrderLegs();

        for (OEMessage legMessage : messages) {
            // Each leg travels inside the parent as an embedded message built from its bytes.
            parentMessage.addField(new OEFieldMessage(legMessage.getBytes()));
            // the parent takes its destination from the leg's destination
            OEFieldDestination destField = (OEFieldDestination) legMessage.findField(142);
            // The destination is replaced on every pass, so the last leg's destination wins. With
            // legs routed to A then B, field 42 ends as B. With no legs, field 42 is never set.
            parentMessage.replaceField(new OEFieldString(42, destField.getDestination()));
        }

        parentMessage.replaceField(new OEFieldDateTime(435, sentTime));

        OEServerConnection.sendMessage(parentMessage);
        // The container is locked only when the locked-panel setting is on and its mode is 1.
        // Otherwise it is unlocked after each send.
        boolean lock = (OESettingsData.isLockedOrderPanel() && (OESettingsData.getLockedOrderPanelMode() == 1));
        parentFrame.getViewContainer().setLocked(lock);

    }

    private JPanel getAdditionalPanel() {
        JPanel additionalPanel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
        tradingStops = new JCheckBox(ENABLE_STOPS_LABEL);
        additionalPanel.add(tradingStops, "left,top, spanx, grow");
        return additionalPanel;
    }

    private JPanel getLegPanel() {
        JPanel legPanel = new JPanel(new MigLayout("fill, insets 0 0 0 0"));
        // growx widens the legs to the panel, but they keep their preferred height.
        legPanel.add(legsView, "growx");
        return legPanel;
    }

    /**
     * Hands the legs a base quantity (22) or price (61), as a montage click hands them both.
     */
    private void updateLegs(OEField baseField) {
        // Each call builds a fresh message holding only the one field, so the legs update either
        // the quantity or the price, never both.
        OEMessage message = OEMessageFactory.createOEMessage(16);
        message.addField(baseField);
        legsView.updatePriceSize(message);
    }

    /**
     * @param attributeID
     */
    private void setLimitPrice(int attributeID) {
        // Does nothing before a symbol is subscribed. A missing attribute or one that is not a
        // PriceAD also leaves the price unchanged, since instanceof is false for null.
        if (subscribedSymbolData == null) {
            return;
        }
        SymbolAttributeData sad = subscribedSymbolData.getAttribute(attributeID);
        if (sad instanceof PriceAD) {
            double value = ((PriceAD) sad).getDoubleValue();
            limitPriceField.setPrice(value);
        }
    }

    /**
     * @return JPanel
     */
    private JPanel getSymbolPanel() {

        // Offers only the display strings for trade types 1 and 2.
        tradeTypeCombo = new JComboBox();
        tradeTypeCombo.addItem(OEFieldTradeType.getDisplayString(false, false, 1));
        tradeTypeCombo.addItem(OEFieldTradeType.getDisplayString(false, false, 2));
        // Swing fires DESELECTED for the old item before SELECTED for the new one, so the legs are
        // set twice and end with the newly chosen type.
        tradeTypeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object changingItem = e.getItem();
                int tradeType = OEFieldTradeType.getTradeTypeID(changingItem.toString());
                legsView.setTradeTypeAll(tradeType);
            }
        });
        // The legs start with the side first shown, and take the base quantity and price as a
        // montage click gives them.
        legsView.setTradeTypeAll(OEFieldTradeType.getTradeTypeID(tradeTypeCombo.getSelectedItem().toString()));
        // Every change of quantity is forwarded to the legs as field 22.
        sizeField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateLegs(new OEFieldLong(22, sizeField.getInteger()));
            }
        });
        // Every change of base price is forwarded to the legs as field 61.
        limitPriceField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateLegs(new OEFieldDouble(61, limitPriceField.getDouble()));
            }
        });

        JButton bidButton = new JButton(BID_LABEL);
        JButton lastButton = new JButton(LAST_LABEL);
        JButton askButton = new JButton(ASK_LABEL);

        // The Bid, Last and Ask buttons load symbol attributes 35, 116 and 34 into the base price
        // through setLimitPrice.
        bidButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLimitPrice(35);
            }
        });
        lastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLimitPrice(116);
            }
        });
        askButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLimitPrice(34);
            }
        });

        // With nogrid, components flow along a row. The company label's "wrap, span" ends the
        // first row, so the quantity and price controls start a second one.
        JPanel symbolPanel = new JPanel(new MigLayout("insets 10 10 10 10, nogrid"));
        symbolPanel.add(tradeTypeCombo);
        symbolPanel.add(symbolTextField, "");
        symbolPanel.add(companyLabel, "wrap, span");

        symbolPanel.add(new JLabel(QTY_LABEL), "left, gapafter 5");
        symbolPanel.add(sizeField);
        symbolPanel.add(new JLabel(BASE_PRICE_LABEL), "left, gapafter 5");
        symbolPanel.add(limitPriceField);

        symbolPanel.add(bidButton);
        symbolPanel.add(lastButton);
        symbolPanel.add(askButton);

        return symbolPanel;
    }

    /**
     * Returns -1 when the selection is not an account or its number cannot be read. The account
     * listener relies on this to keep the last good number.
     */
    public int getSelectedAccountNumber() {
        int accountNumber = -1;
        Object obj = jcbAccount.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            try {
                accountNumber = ((OEMessageAccount) obj).getAccountNumber();
            }
            catch (Exception e) {
                // ignored; -1 is returned
            }
        }
        return accountNumber;
    }



    private void setDiscriptionLabelText(String discription) {
        // The text is carried as the InvokeLater object and read back in run through getObject, so
        // the label update is deferred rather than done inline.
        new InvokeLater(discription) {
            public void run() {
                companyLabel.setText(getObject().toString());
            }
        }.invoke();
    }

    public KeyListener getKeyListener() {
        return symbolTextField.getKeyListener();
    }

    public void setViewOptions(MMViewOptions viewOptions) {
        mmParentView.setViewOptions(viewOptions);
        // Columns 3000 and 1000 and the spinner panel are hidden after the options are applied, so
        // they stay hidden after each call.
        mmParentView.getMmView().setColumnVisible(3000, false);
        mmParentView.getMmView().setColumnVisible(1000, false);
        mmParentView.getMmView().getSpinnerPanel().setVisible(false);

        Container parent = getParent();
        // During construction the panel has no parent yet, so revalidation is skipped.
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        SymbolData symbolData = event.getSymbolData();
        symbolData.getSubscribedSymbolString();
        // Only a completed request is handled. A valid symbol fills the description from attribute
        // 136 and passes the data to every leg. An invalid one leaves the label blank.
        if (symbolData.isRequestComplete()) {
            if (symbolData.isSymbolValid()) {

                SymbolAttributeData sad = symbolData.getAttribute(136);
                if (sad != null) {
                    setDiscriptionLabelText(sad.getValue().toString());
                }
                legsView.setSymbolDataAll(symbolData);
            }
            // The listener is removed once the request completes, valid or not, so each
            // subscription updates the view a single time.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
        }
    }

    public int getChangeTypeMask() {
        return 1;
    }

    public void viewMore(boolean expertMode) {
    }

    /**
     * Link, symbol, lock, toolbar and account notifications from other order-entry views are
     * ignored. The panel keeps its own state.
     */
    public void oeViewLinkedChanged(int linked, Object source) {
    }

    public void oeViewSymbolChanged(String symbol, Object source) {
    }

    public void oeViewLockedChanged(boolean locked, Object source) {
    }

    public void oeViewToolBarVisible(boolean visible, Object source) {
    }

    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
    }

    public void symbolChanged(String newSubscribeSymbol) {
        // The old description is cleared at once, before the new symbol's data arrives.
        setDiscriptionLabelText("");
        // The montage receives every change, including null, but only a non-null symbol changes
        // this panel's subscription.
        mmParentView.symbolChanged(newSubscribeSymbol);

        if (newSubscribeSymbol != null) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
            String inSymbol = symbologyInfo.getSubscribedString();
            // The listener on the previous subscription is removed before the new one is added, so
            // data for the old symbol stops updating this view.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
            symbol = inSymbol;
            subscribedSymbol = new SymbologyInfo(symbol);
            // The data object returned by the portfolio is kept. Its completion arrives later
            // through symbolChanged(SymbologyInfo, NSymbolChangedEvent).
            subscribedSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this);
        }

    }

    public void targetChanged(NTarget newTarget) {
    }

    public int getLinked() {
        return 0;
    }

    public void viewMore() {
    }

}
