package com.rentazo.fa.view.oe;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.chart.OrderEntryViewLayerUI;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeMonitor;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
        HasExampleImportTemplate, RESTExampleImportTemplate {
    /**
     * This uses a named logger shared by ticket creation rather than a per-class logger.
     */
    protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");

    protected String COMP_ROW_SPEC = "fill:p";
    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            5);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL,
            5);
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    protected final EnumComboBox jcbSettleType = new EnumComboBox<>(SettlementType.class, true);
    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
    private JPanel ticketTopPanel = null;
    private boolean wasResend = false;
    protected final OEViewMorph viewMorph;
    private final boolean bSplitButtons;
    protected boolean origShowToolbar = false;
    private Map<String, String> visibleButtonMap = null;
    private OECustomTicket customTicket = null;
    private final boolean isCustomTicketWizard;
    protected ViewItemListener itemListener = null;
    protected OEMessageReceivedListener<?> messageListener;
    protected OEServiceChangedListener serviceChangedListener;
    protected ActionExpertActionListener expertActionListener;

    class OrderTypeActionListener implements ActionListener {
        public OrderTypeActionListener() {
        }

        /**
         * This sets the enclosing view's isChangeOrder flag when the listener is built. The
         * no-argument form leaves that flag unchanged.
         */
        public OrderTypeActionListener(boolean changeOrder) {
            isChangeOrder = changeOrder;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            orderTypeChanged();
        }
    }

    private class TradeActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            // If the event did not come from a TradeTypeButton, the side stays 0.
            int side = 0;
            Object source = event.getSource();
            if (source instanceof TradeTypeButton) {
                side = ((TradeTypeButton) source).getTradeType();
            }
            resetFocusDoOrder(new DoOrderParams(side), true);
        }
    }

    private class ViewItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();
            // Only the checkbox menu item drives linking, and its selected state becomes the
            // linked state.
            if (obj instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
                setIsLinked(jc.isSelected());
            }
        }
    }

    private class ActionAccountListListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();
            if (obj instanceof AccountComboBox) {
                Object selected = ((AccountComboBox) obj).getSelectedItem();
                // Selections that are not OEMessageAccount, such as placeholders, are ignored
                // completely.
                if (selected instanceof OEMessageAccount) {

                    JComponent component = shortLocateFields.getShortLocateField();
                    // The auto-borrow choice is re-derived from the new account only when the
                    // locate field is a combo box and no locate has been approved yet. An approved
                    // locate keeps its selection. The field state is refreshed in either case.
                    if (component instanceof JComboBox && !shortLocateFields.isApproved()) {
                        AutoBorrowUtil.setComboBoxToAccount((JComboBox) component,
                                (OEMessageAccount) selected,
                                AutoBorrowUtil.getDestinationFromComboBoxItem(jcbDestination.getSelectedItem()),
                                getSymbolData());
                    }
                    shortLocateFields.updateState();
                }
            }
        }
    }

    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    protected ActionAccountListListener accountItemListener;
    private KeyListener enterSendsOrderKeyListener = null;
    private final KeyListener janeStreetKeyListener = new JaneStreetKeyListener();
    private TradeActionListener tradeAL = new TradeActionListener();
    private SubDestinationListener subDestinationListener = new SubDestinationListener();
    private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();
    private SubAccountListener subAccountListener;
    private OrderEntryViewLayerUI layerUI;
    PretradeSizeLink pretradeSizeLink;

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap) throws Exception {
        mainFrame = parentFrame;
        this.bSplitButtons = bSplitButtons;
        this.visibleButtonMap = visibleButtonMap;
        customTicket = null;
        isCustomTicketWizard = false;
        // The Mac row spec is set before constructorInit so that it is already in place while the
        // layout is built.
        if (OSUtil.isMac()) {
            COMP_ROW_SPEC = "d";
        }
        // Only this constructor turns STANDARD_CUSTOM into STANDARD, so views built through it
        // never take the STANDARD_CUSTOM branches in addToolBar or requestInitialFocus. The
        // custom-ticket constructor keeps the morph as given.
        if (viewMorph == OEViewMorph.STANDARD_CUSTOM) {
            this.viewMorph = OEViewMorph.STANDARD;
        } else {
            this.viewMorph = viewMorph;
        }
        origShowToolbar = showToolBar;
        constructorInit();
        log.debug("OrderEntryView created");
    }

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap, OECustomTicket customTicket) throws Exception {
        this(parentFrame, showToolBar, viewMorph, bSplitButtons, visibleButtonMap, customTicket, false);
    }

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap, OECustomTicket customTicket, boolean isCustomTicketWizard)
            throws Exception {
        mainFrame = parentFrame;
        this.bSplitButtons = bSplitButtons;
        this.visibleButtonMap = visibleButtonMap;
        this.customTicket = customTicket;
        this.isCustomTicketWizard = isCustomTicketWizard;
        if (OSUtil.isMac()) {
            COMP_ROW_SPEC = "d";
        }
        this.viewMorph = viewMorph;
        origShowToolbar = showToolBar;
        constructorInit();
        log.debug("OrderEntryView created");
    }

    public void constructorInit() {
        doInit();
    }

    public void doInit() {
        init();
        // The toolbar can only be hidden after init() has run, and listeners are attached after
        // the components exist.
        if (!origShowToolbar) {
            toolBar.setVisible(false);
        }
        addListeners();
        // The Jane Street traversal policy is installed only when a top panel was built. Otherwise
        // focus order stays at the container default.
        if (viewMorph == OEViewMorph.JANESTREET && ticketTopPanel != null) {
            ticketTopPanel.setFocusTraversalPolicyProvider(true);
            ticketTopPanel.setFocusTraversalPolicy(new JaneStreetFocusTraversalPolicy());
        }
        PretradeMonitor.instance().addListener(this);
        // This is cleared last, so anything that checks isInitializing sees true for the whole of
        // setup.
        isInitializing = false;
    }

    @Override
    public void setVisible(boolean visible) {
        OEMessageAccount account = getAccountInfo();
        // A per-symbol default account is applied only when the view is being shown and has no
        // account yet. It runs before the frame becomes visible, and an empty setting leaves the
        // account unset.
        if (visible && account == null) {
            OrderEntryDefaults localDefaults = getDefaults();
            if (localDefaults != null) {
                OrderDefaultSet defaultSet = localDefaults.getOrderDefaultSet(getSubscribedSymbolRootString());
                if (defaultSet != null) {
                    String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, defaultSet, "oe.account.name");
                    if (Util.isNotEmpty(value)) {
                        setAccount(value);
                    }
                }
            }
        }
        super.setVisible(visible);
        // The title is refreshed only after the frame is shown, so it reflects the account chosen
        // above.
        if (visible) {
            setTitle();
        }
    }

    @Override
    public void addListeners() {
        StringOut.println(47, "-->Adding listeners OrderEntryView<--");
        super.addListeners();
        itemListener = new ViewItemListener();
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        addXmlDestLoadCompleteListener();

        if (viewMorph == OEViewMorph.JANESTREET) {
            View.addViewKeyListener(this, janeStreetKeyListener);
        }
        // Enter sends the order only when the custom ticket supports it and a single trade button
        // is found. If the lookup returns null, no key listener is added.
        if (isCustomTicket() && isDoOrderOnEnterSupported(customTicket)) {
            JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());

            if (tradeButton != null) {
                enterSendsOrderKeyListener = new OEView.DoOrderOnEnterKeyListener(tradeButton);
                View.addViewKeyListener(ticketTopPanel, enterSendsOrderKeyListener);
            }
        }
        jtfReserve.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {
            }

            @Override
            public void focusLost(FocusEvent ev) {
                // The reserve is clamped to the order size when its field loses focus. For
                // example, a size of 500 with a reserve of 800 sets the reserve back to 500. A
                // reserve at or below the size is left alone.
                if (jtfReserve.getEditorValue() > jtfSize.getInteger()) {
                    jtfReserve.setText(String.valueOf(jtfSize.getInteger()));
                }
            }
        });

        // The sub-account listener is attached only when the sub-accounts feature is on, so
        // subAccountListener stays null otherwise.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }

        // Only custom tickets narrow the destination list whenever the settlement type changes.
        if (isCustomTicket()){
            jcbSettleType.addActionListener(e -> updateDestinationsBySettlementType(jcbSettleType, jcbDestination));
        }
    }

    @Override
    public void removeListeners() {
        StringOut.println(47, "-->Removing listeners OrderEntryView<--");
        super.removeListeners();

        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;

        removeToolBarListeners();
        if (viewMorph == OEViewMorph.JANESTREET) {
            View.removeViewKeyListener(this, janeStreetKeyListener);
        }

        // The enter listener is removed from the same panel it was added to, then nulled so a
        // second call does nothing.
        if (enterSendsOrderKeyListener != null) {
            View.removeViewKeyListener(ticketTopPanel, enterSendsOrderKeyListener);
            enterSendsOrderKeyListener = null;
        }
    }

    private void addToolBar() {
        boolean expertButtonSupported = true;
        // STANDARD_CUSTOM views get a toolbar without the expert button.
        if (viewMorph == OEViewMorph.STANDARD_CUSTOM) {
            expertButtonSupported = false;
        }
        toolBar = new OEToolBar(this, 0, true, expertButtonSupported, launchedByClickTrading());
        addToolBarListeners();
    }

    @Override
    public OEToolBar getToolBar() {
        return ((OEToolBar) toolBar);
    }

    @Override
    public void addToolBarListeners() {
        super.addToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            expertActionListener = new ActionExpertActionListener();
            oetb.addActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
            accountItemListener = new ActionAccountListListener();
            oetb.addItemListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountItemListener);
        }

    }

    @Override
    protected void removeToolBarListeners() {
        super.removeToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            oetb.removeActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
            oetb.removeItemListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountItemListener);
        }
    }

    @Override
    public void requestInitialFocus() {
        requestInitialFocus(false);
    }

    @Override
    public void requestInitialFocus(boolean inWindow) {
        // Focus is chosen in priority order. The morph default comes first, then resend or action
        // tickets switch to the size field, then a click-trading component overrides everything,
        // and finally the symbol field is the fallback.
        Component focusComp = jtfSymbol;
        switch (viewMorph) {
            case STANDARD_CUSTOM:
                if (customTicket != null) {
                    String field = customTicket.getInitialFocusField();
                    if (Util.isNotEmpty(field)) {
                        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                        OECustomTicketLayoutField focusField = comps.get(field);
                        if (focusField != null) {
                            focusComp = focusField.getFieldComponent();
                        }
                    }
                    // The combined size and leaves component is not focused directly. Its size
                    // spinner takes the focus instead.
                    if (focusComp == sizeLeavesFields) {
                        focusComp = jtfSize;
                    }
                }
                break;
            case JANESTREET:
                // Jane Street always requests focus within the window. MDI frames start on size,
                // and other frames start on the trade type.
                inWindow = true;
                if (ILFrame.isMDI(this)) {
                    focusComp = jtfSize;
                } else {
                    focusComp = jcbTradeType;
                    jcbTradeType.requestFocusInWindow();
                }
                break;
            case STANDARD:
            default:
                focusComp = jtfSymbol;

                break;
        }
        if (wasResend || isActionTicket()) {
            focusComp = jtfSize;
        }

        if (clickTradingFocusComponent != null) {
            focusComp = clickTradingFocusComponent;
        }
        // just make sure the focus is set to something
        if (focusComp == null) {
            focusComp = jtfSymbol;
        }

        if (focusComp != null) {
            // Outside the in-window case, focus is also requested again later on the event thread,
            // in case the immediate request does not take effect.
            if (inWindow) {
                focusComp.requestFocusInWindow();
            } else if (focusComp != null) {
                focusComp.requestFocusInWindow();
                NSwingUtils.setFocusInvokeLater(focusComp);
            }
        }


    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        loadLayout(name, layout, false);
    }

    public void loadLayoutResendOrder(String name, SettingsData layout) {
        // This is the same as loadLayout except that the third argument is true, which marks the
        // load as a resend.
        loadLayout(name, layout, true);
    }

}
