/*
 * Builds the FX quote ticket view: a logo and a risk-control banner above a quote request panel.
 * When the system property dockablePopups is "true" (any case), that content sits in a docking
 * root window with currency and keypad popups; otherwise it uses a plain border layout. Choosing
 * an account resubscribes the risk listener and sends a company FX tiers request. While that reply
 * is pending, risk messages are held back by a short timer. The reply arrives through
 * propertyChange, which sets the company, re-evaluates the quote panel and clears the pending
 * flag. Many inherited order-entry getters return null in this view.
 */
package com.rentazo.fa.view.oe.fx;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.msg.FxTrading.QuoteReply;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.docking.DockingUtils;
import com.rentazo.fa.view.common.ui.docking.DynamicViewFactory;
import com.rentazo.fa.view.oe.DestinationRecommendationsPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.INCAIncrementReserveEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMenuConstants;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.fx.ui.DockablePopupUI;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.util.ViewMap;

public class FxTicket extends OEView implements AuthenticationChangedListener, PropertyChangeListener {
    private static final String folder = Util.getImageResourceFolder();
    /**
     * Resource path read from the language bundle; getLogo loads it as a system classpath resource
     * and logs it if loading fails.
     */
    public static final String LOGO_PNG = IdeaLinkBundleFactory.getString("FX_LogoPng");

    /**
     * Kept next to the inherited mainFrame so that title updates go to this frame; the constructor
     * also casts it to NeboParent.
     */
    private final MainFrame parentFrame;

    RiskControlPanel riskControlPanel;
    QuoteRequestPanel quoteRequestPanel;
    OEServiceChangedListener serviceChangedListener;
    QuoteReply lastQuote;
    String currentQuoteID = null;
    boolean isQuoteNeeded = false;
    /**
     * Number of the account last passed to setAccount, with -1 for none; it starts at 0 and lets
     * setAccount skip repeated selections.
     */
    long currentAccount;
    /**
     * Set when setAccount sends a tiers request and cleared by either property change. While it is
     * true, RiskControlPanel.display defers rendering through a one-second timer.
     */
    boolean isTierReplyPending = false;
    /**
     * Read once in the constructor before addComponents, which uses it to pick the layout;
     * saveLayout and loadLayout check it again because rootWindow only exists when it is true.
     */
    boolean areDockablePopupsEnabled = false;

    /**
     * Both are created only by enableDockablePopups.
     */
    RootWindow rootWindow;
    ViewMap viewMap;

    /**
     * These keys are passed to each popup's setAll and read back from the "WINDOW_KEY" client
     * property in the docking listener.
     */
    public static final String KEYPAD_KEY = "KEYPAD_KEY";
    public static final String CCY_KEY = "CCY_KEY";
    public static final String CONTRA_KEY = "CONTRA_KEY";

    /**
     * Created before addComponents because the QuoteRequestPanel constructor receives it.
     */
    private final FxMessageHandler msgHandler;
    private final FxRiskControlListener riskListener;

    @Override
    public DestinationRecommendationsPanel getDRPanel() {
        return null;
    }

    /**
     * The order is required: the docking flag must be set before addComponents; the handler and
     * risk listener must exist before the panel that uses them; addListeners needs the tool bar
     * that addComponents creates; and the handler can only be given the panel after the panel is
     * built.
     */
    public FxTicket(MainFrame parentFrame) {
        this.parentFrame = parentFrame;
        mainFrame = parentFrame;
        np = (NeboParent) parentFrame;
        String prop = System.getProperty("dockablePopups");
        // For example, -DdockablePopups=True enables docking, while an absent or any other value
        // keeps the flow/border layout.
        if (prop != null && prop.toUpperCase().equals("TRUE")) {
            areDockablePopupsEnabled = true;
        }
        msgHandler = new FxMessageHandler();
        riskListener = new FxRiskControlListener();
        addComponents();
        addListeners();
        msgHandler.setQuoteRequestPanel(quoteRequestPanel);
        riskListener.subscribe(this);
        OEServerConnection.addAuthenticationChangedListener(this);
        parentFrame.setTitle(computeTitle());
        OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
        updateDefaults(globalDefaults);
        // Logged only when a connection is up yet the account list filled by addListeners is still
        // empty.
        if (OEServerConnection.isConnected() && ((OEToolBar)toolBar).getAccountComboBox().getItemCount() == 0) {
            Log.put(this, 10L, "No accounts");
        }
    }

    private void addComponents() {
        // The tool bar comes first because QuoteRequestPanel is built with getToolBar(), and the
        // risk panel must exist before it is handed to the quote panel.
        toolBar = new OEToolBar(this);

        riskControlPanel = new RiskControlPanel();
        quoteRequestPanel = new QuoteRequestPanel(msgHandler, getToolBar(), riskControlPanel);
        quoteRequestPanel.setOpaque(false);
        // There are four columns with growing 3dlu margins. In row 1, the logo goes in column 2
        // and the risk panel in column 3. In row 2, the quote panel spans columns 1-2. Row 3 is a
        // 5dlu spacer.
        String colSpec = "3dlu:grow, default, default, 3dlu:grow";
        String rowSpec = "pref, pref, 5dlu";
        CellConstraints cell = new CellConstraints();
        if (areDockablePopupsEnabled) {
            JPanel p = new JPanel();
            p.setLayout(new FormLayout(colSpec, rowSpec));
            p.add(riskControlPanel, cell.xy(3, 1));
            p.add(getLogo(), cell.xy(2, 1));
            p.add(quoteRequestPanel, cell.xyw(1, 2, 2));
            enableDockablePopups(p);
        }
        else {
            // Without docking, the logo and risk panel flow left to right at NORTH and the quote
            // panel fills CENTER.
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(getLogo());
            top.add(riskControlPanel);
            setLayout(new BorderLayout());
            add(top, BorderLayout.NORTH);
            add(quoteRequestPanel, BorderLayout.CENTER);
        }
    }

    public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked) {
        // Calls made before addComponents has built the panel are ignored.
        if (quoteRequestPanel != null) {
            quoteRequestPanel.setLockedMethod(setLocked);
        }
    }

    /**
     * Always returns a label. It gets the icon and a raised bevel only when the image loads and
     * scaling to 150x34 gives non-null. Any exception, such as a missing resource making
     * ImageIO.read fail on a null URL, is logged and leaves the label empty.
     */
    public static JComponent getLogo() {
        BufferedImage image;

        JLabel label = new JLabel();
        try {
            image = ImageIO.read(ClassLoader.getSystemResource(LOGO_PNG));
            image = ImageUtil.getFastestScaledInstance(image, 150, 34);

            if (image != null) {
                label.setIcon(new ImageIcon(image));
                label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            }

        } catch (Exception e) {
            Log.err(null, "Unable to find jpm logo for fx ticket, " + e.getMessage());
            Log.err(null, "Looking for: " + LOGO_PNG);
        }

        return label;
    }

    /**
     * Called from the constructor. It hooks the account listener to the Set Account menu item,
     * refills the account list and subscribes to service-changed events, which removeListeners
     * undoes.
     */
    public void addListeners() {
        super.addListeners();
        addToolBarListeners();
        accountActionListener = new AccountListener();
        ((OEToolBar)toolBar).addActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
        ((OEToolBar)toolBar).updateAccounts();
        serviceChangedListener = new OEServiceChangedListener(this, this);

        // subscribe to service changed events
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
    }

    /**
     * Undoes addListeners and also detaches the tool bar's own listeners; the service listener is
     * dropped after it is unregistered.
     */
    public void removeListeners() {
        super.removeListeners();
        removeToolBarListeners();
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
        serviceChangedListener = null;
        ((OEToolBar)toolBar).removeListeners();
        ((OEToolBar)toolBar).removeActionListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountActionListener);
    }

    @Override
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
        int pos = 0;
        for (MenuElement me : defaultOEPopupMenu.getSubElements()) {
            if (me instanceof JMenuItem && ((JMenuItem)me).getText().equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
                defaultOEPopupMenu.remove(pos);
            }
            ++pos;
        }
        return defaultOEPopupMenu;
    }

    public void handleMessage(OEMessageReceivedEvent event) {

    }

    public void commitSpinnerFields() {

    }

    /**
     * Stops the message handler and risk listener, unregisters from authentication changes,
     * removes the listeners, and finally disposes the quote panel.
     */
    public void dispose() {
        Log.put(this, 6L, "disposed");
        msgHandler.dispose();
        riskListener.dispose();
        OEServerConnection.removeAuthenticationChangedListener(this);
        removeListeners();
        quoteRequestPanel.dispose();
    }

    public boolean isViewMore() {
        return false;
    }

    public JComponent getOrderPriceComponent() {
        return null;
    }

    public JComponent getOrderSizeComponent() {
        return null;
    }

    @Override
    protected OEFieldDestination getSelectedDestination() {
        return null;
    }

    public void requestInitialFocus() {
        requestInitialFocus(false);
    }

    public void requestInitialFocus(boolean inWindow) {

    }

    public void resendOrderMessage(OEMessage message) {

    }

    public OESymbolTextField getSymbolTextField() {
        return null;
    }

    public OEMessageAccount getSelectedAccountMessage() {
        return getToolBar().getSelectedAccountMessage();
    }

    @Override
    public OEToolBar getToolBar() {
        return ((OEToolBar)toolBar);
    }

    /**
     * A null account maps to -1 and sends no tier request; a number equal to currentAccount
     * returns with no side effects. For example, with currentAccount 0 and a new account numbered
     * 12345, the number is stored, the risk panel and subscription switch to it, the company is
     * cleared, tiers are requested for the account's company name, and the pending flag is set.
     */
    public void setAccount(OEMessageAccount account) {
        long accountNumber = account==null? -1:account.getLongValue(60).longValue();
        if (accountNumber==currentAccount) {
            return;
        }
        currentAccount = accountNumber;
        Log.put(this, 10L, "setAccount " + accountNumber);
        riskControlPanel.setAccount((account));
        riskListener.subscribeAccount(accountNumber);
        // Clearing the company makes canQuote reflect "no tiers" until the COMPANY_TIERS reply
        // restores it.
        riskControlPanel.setCompany(null);
        if (account != null) {
            String companyName = account.getString(4353);
            OEServerConnection.requestCompanyFXTiers(companyName);
            isTierReplyPending = true;
        }
        // Any quote from the previous account is cancelled before the request fields are
        // re-enabled to match canQuote.
        quoteRequestPanel.cancelQuote(true);
        quoteRequestPanel.enableRequestFields(riskControlPanel.canQuote());
    }

    /**
     * company must be non-null, because its name is read for the log; it comes from the
     * COMPANY_TIERS property change.
     */
    public void setCompany(OEMessage company) {
        Log.put(this, 4L, "setCompany to: " + company.getString(11));
        riskControlPanel.setCompany(company);
        quoteRequestPanel.enableRequestFields(riskControlPanel.canQuote());
    }

    public void setClickTradingDefaultsDeferred(OEMessage message) {

    }

    public void setDefaultsDeferred() {

    }

    public void setSymbol(String symbol) {
    }

    public void updateDefaults(OrderEntryDefaults defaults) {
        Log.put(this, 4L, "setting defaults");
        setDefaults(defaults);
    }

    /**
     * isSettingsChange is not used; every call reloads a fresh clone of the global defaults.
     */
    protected void updateService(boolean isSettingsChange) {
        Log.put(this, 4L, "updating service");
        OrderEntryDefaults globalDefaults = com.rentazo.fa.data.oe.settings.OESettingsData.getClonedDefaults();
        updateDefaults(globalDefaults);
    }

    public void updateSideButtonsWithTarget(NTarget selectedSubTarget) {

    }

    protected void updateSymbol(SymbolData symbolData) {

    }

    public void updateSelectedTarget(NTarget selectedSubTarget, boolean processOverridePrefs, boolean isTargetSelectionChanged) {

    }

    public void viewMore(boolean showit) {

    }

    public String computeTitle() {
        return super.computeTitle(OEServerConnection.isConnected(), OEViewMorph.FX);
    }

    /**
     * Account changes from this path are only logged.
     */
    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
        Log.put(this, 10L, "oeViewAccountChanged, ignored");
    }

    public void oeViewLockedChanged(boolean locked, Object source) {

    }

    public void oeViewToolBarVisible(boolean visible, Object source) {
        toolBar.setVisible(visible);
    }

    /**
     * The refresh runs through InvokeLater instead of in the notifying caller.
     */
    public void authenticationChanged() {
        new InvokeLater() {
            public void run() {
                authenticationChangedNow();
            }
        }.invoke();
    }

    /**
     * Refreshes the frame title, the quote panel's connection state and the account list.
     */
    private void authenticationChangedNow() {
        parentFrame.setTitle(computeTitle());
        quoteRequestPanel.setOEConnectionStatus(OEServerConnection.isConnected());
        getToolBar().updateAccounts();
    }

    /**
     * The base layout is saved first, then the docking arrangement under the same name when
     * docking is on.
     */
    public void saveLayout(String name, SettingsData layout) {
        Log.put(this, 3L, "Save layout= " + name);
        super.saveLayout(name, layout);
        if (areDockablePopupsEnabled) {
            DockingUtils.saveRootWindowToLayout(name, layout, rootWindow);
        }
    }

    public void loadLayout(String name, SettingsData layout) {
        Log.put(this, 3L, "load layout= " + name);
        super.loadLayout();
        if (areDockablePopupsEnabled) {
            DockingUtils.loadRootWindowFromLayout(name, layout, rootWindow);
        }
    }

    /**
     * Wraps the ticket content in one view, "ticket", with a hidden title bar. The factory maps
     * popup view ids back to components: the keypad id returns ccyAmount, the currency id marks
     * both currency popups docked and returns ccy, and any other id returns null.
     */
    private void enableDockablePopups(JPanel p) {
        viewMap = new ViewMap();

        View[] views = new View[1];
        views[0] = new View("ticket", null, p);
        views[0].getViewProperties().getViewTitleBarProperties().setVisible(false);
        viewMap.addView(0, views[0]);

        DynamicViewFactory dvf = new DynamicViewFactory() {

            @Override
            public DockablePopupUI getContentForId(String viewId) {
                if (viewId.equals(quoteRequestPanel.ccyAmount.getViewId())) {
                    return quoteRequestPanel.ccyAmount;
                }
                else if (viewId.equals(quoteRequestPanel.ccy.getViewId())) {
                    quoteRequestPanel.ccy.setDocked(true);
                    quoteRequestPanel.contraCcy.setDocked(true);
                    return quoteRequestPanel.ccy;
                }
                else {
                    return null;
                }
            }
        };

        rootWindow = DockingUtils.createRootWindow(viewMap, dvf);

        // The root window replaces direct placement and fills the whole ticket.
        setLayout(new BorderLayout());
        add(rootWindow, BorderLayout.CENTER);


        // Each popup is attached to the root window with its key, which the listener below reads
        // back.
        quoteRequestPanel.ccyAmount.setAll(rootWindow, "", KEYPAD_KEY);
        quoteRequestPanel.ccy.setAll(rootWindow, "", CCY_KEY);
        quoteRequestPanel.contraCcy.setAll(rootWindow, "", CONTRA_KEY);

        rootWindow.addListener(new DockingWindowAdapter() {

            // Docking either currency popup marks the other as docked, so the pair shares one
            // state. Every window reaching this listener must carry a WINDOW_KEY, because equals
            // is called on it.
            public void windowDocked(DockingWindow window) {
                String key = (String)window.getClientProperty("WINDOW_KEY");
                if (key.equals(CCY_KEY)) {
                    quoteRequestPanel.contraCcy.setDocked(true);
                }
                else if (key.equals(CONTRA_KEY)) {
                    quoteRequestPanel.ccy.setDocked(true);
                }
            }

            @Override
            public void windowUndocked(DockingWindow window) {
                String key = (String)window.getClientProperty("WINDOW_KEY");
                if (key.equals(CCY_KEY) || key.equals(CONTRA_KEY)) {
                    quoteRequestPanel.contraCcy.setDocked(false);
                    quoteRequestPanel.ccy.setDocked(false);
                }
            }
        });
    }


    /**
     * Shows one risk message with an error or warning icon. The message is kept in fields so that
     * a deferred display shows the latest one.
     */
    class RiskControlPanel extends AbstractFxRiskControlPanel {
        private final JLabel riskControlMessage1;
        protected Icon errorIcon;  //red X icon
        protected Icon warningIcon;

        Timer riskDisplayTimer;
        /**
         * Captured at construction and restored by clear.
         */
        Color origBackground = getBackground();
        boolean isError;
        String message;

        public RiskControlPanel() {
            setLayout(new FlowLayout());
            riskControlMessage1 = new JLabel();
            riskControlMessage1.setIconTextGap(10);
            add(riskControlMessage1);

            if (errorIcon == null)
                errorIcon = ViewDefaults.getRedX();

            if (warningIcon == null)
                warningIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg", 16);

        }

        /**
         * When no tier reply is pending, the message renders at once. Otherwise a single
         * non-repeating 1000 ms timer is started if none exists. Later calls only update the
         * fields, so two messages within that second show just the second. The timer stays set
         * after firing until clear() runs.
         */
        protected void display(boolean isError, String message) {
            this.isError = isError;
            this.message = message;
            if (!FxTicket.this.isTierReplyPending) {
                display();
                revalidate();
            }
            else if (riskDisplayTimer == null) {
                riskDisplayTimer = new Timer(1000, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        display();
                    }
                });
                riskDisplayTimer.setRepeats(false);
                riskDisplayTimer.start();
            }
        }

        /**
         * Stopping the timer keeps a message stored before clearing from appearing afterwards.
         */
        protected void clear() {
            if (riskDisplayTimer != null) {
                riskDisplayTimer.stop();
                riskDisplayTimer = null;
            }
            riskControlMessage1.setIcon(null);
            riskControlMessage1.setText("");
            setBackground(origBackground);
            setBorder(BorderFactory.createEmptyBorder());
        }

        public void display() {
            Icon icon = isError? errorIcon:warningIcon;
            riskControlMessage1.setIcon(icon);
            riskControlMessage1.setText(message);
            // The etched border marks that a message is showing; clear swaps it for an empty
            // border.
            setBorder(BorderFactory.createEtchedBorder());
        }
    }

    @Override
    public NeoDestinationComboBox getDestinationCB() {
        return null;
    }

    @Override
    public AlgoStrategyComboBox getExDestCB() {
        return null;
    }

    @Override
    public OrderTypeComboBox getOrderTypeCB() {
        return null;
    }

    @Override
    public PriceIncrementEditor getLimitPriceField() {
        return null;
    }

    @Override
    public OETermComboBox getExpireCB() {
        return null;
    }

    @Override
    public SizeIncrementEditor getSizeField() {
        return null;
    }

    @Override
    public PriceIncrementEditor getStopPriceField() {
        return null;
    }

    @Override
    public JComboBox<?> getPeggingCB() {
        return null;
    }

    @Override
    public PriceIncrementEditor getPegOffsetField() {
        return null;
    }

    @Override
    public INCAIncrementReserveEditor getReserveField() {
        return null;
    }

    @Override
    public INCAIncrementEditor getMinFillField() {
        return null;
    }

    @Override
    public PriceIncrementEditor getDiscrOffsetField() {
        return null;
    }

    @Override
    public void viewMore() {
    }

    @Override
    public SizeIncrementEditor getDiscrQtyField() {
        return null;
    }

    @Override
    public void setOEActionShortLocate(String shortLocate) {

    }

    @Override
    public String getOEActionShortLocate() {
        return null;
    }

    @Override
    public void setOEActionApprovalCode(String shortLocate) {

    }

    @Override
    public String getOEActionApprovalCode() {
        return null;
    }

    @Override
    public JCheckBox getReserveCheckBox() {
        return null;
    }

    @Override
    public JCheckBox getDiscrOffsetCheckBox() {
        return null;
    }


    @Override
    public JCheckBox getDiscrQtyCheckBox() {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB() {
        return null;
    }

    @Override
    public EnumComboBox getSettlementTypeCB() {
        return null;
    }

    /**
     * Both recognised properties re-evaluate the quote panel and clear the pending tier flag;
     * other property names are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("COMPANY_TIERS")) {
            setCompany((OEMessage)evt.getNewValue());
            quoteRequestPanel.reevaluate();
            isTierReplyPending = false;
        }
        else if (evt.getPropertyName().equals("CURRENT_VOLUMES")) {
            riskControlPanel.updateCurrentAccountVolume((OEMessage)evt.getNewValue());
            quoteRequestPanel.reevaluate();
            isTierReplyPending = false;
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds 20 px of width and 30 px of height when isDockingLayout() is true, so 400x300
        // becomes 420x330.
        if (isDockingLayout()) {
            d.height += 30;
            d.width += 20;
        }
        return d;
    }

}
