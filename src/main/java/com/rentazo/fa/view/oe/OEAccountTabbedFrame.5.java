package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.review.frame.ReviewFrames;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;

/**
 * The Order Entry account frame with all of the account layer's views embedded into a single frame in a tabbed window.
 */
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor, OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
        HasActiveSymbol {
    /**
     * List of views in the order they appear in the user's most recently loaded layout for this page.
     */
    private final ArrayList<OEAccountView> viewsInLayoutOrder = new ArrayList<OEAccountView>();
    /** proliferates dashboard, contingent orders, etc. */
    private OESummaryNGridTable gridTable;
    /** proliferates order tracking */
    private OEOrderTrackingFrame orderTrackingFrame;
    /** proliferates execution tracking */
    private OEExecutionTrackingFrame executionTrackingFrame;
    /** proliferates order preview */
    private ReviewFrames reviewFrames;
    /** the frame displayed when showing form with reference id */
    private OEOrderTrackingFrame childTrackingFrame;
    private OELogView logView;
    /** A member variable cache of the open position view; leave null if open positions view is not present */
    private OEOpenPositionsView openPosView;
    private OESummaryHeaderView summaryHeader;
    private OEAccountTabbedView mainView = new OEAccountTabbedView(this);
    private JPanel mainPanel = new JPanel();
    private TabWindow tabWindow;
    private AutoLoadLayoutData autoLoadLayout = null;
    private JMenuBar menuBar;
    private OEAccountMenu accountMenu;
    private ClearAccountActionListener testServerClearAccountAL = null;
    private List<OEAccountView> tabViews = new ArrayList<OEAccountView>();
    private OrderEntryDefaults defaults = null;
    private OEHistoryReaderX reader;
    private AccountModel accountModel = new AccountModel();
    /** Decorator for indicating that <code>this</code> is a member of the Accounts Layer. */
    private AccountsLayerUI accountsLayerUI;
    private boolean cycleQtyToOrder = false;
    private boolean cycleContraSideToOrder = false;
    private boolean cycleRefIdToOrder = false;
    private boolean cycleAcctToOrder = false;
    private boolean loggedIn = false;
    private boolean notFirstTime = false;
    /**
     * The last place changeParentDialog was dismissed
     */
    private Point changeParentLastLocation;

    /**
     * Asks the user to confirm, then clears every queried account on the server.
     */
    class ClearAccountActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
            int returnValue = NOptionPane.showConfirmDialog(self.getFrame(), question, OrderEntryStrings.resourceHandler.getString("message.title.warning"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            StringOut.println(USER_VERIFICATION_PROMPT + question);
            // The prompt and the user's answer are logged whether or not the user agrees.
            StringOut.println(USER_VERIFICATION_RESPONSE + ((returnValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
            if (returnValue == JOptionPane.YES_OPTION) {
                // Sends one clear request per queried account; with no queried accounts nothing is
                // sent.
                for (AccountNode node : accountModel.getQueryAccounts()) {
                    OEServerConnection.clearAccount(node.getAccountNumber());
                }
            }
        }
    }

    /**
     * Reacts only to menu items whose parent is a view's column popup menu, and uses that menu's
     * view ID.
     */
    class SelectFieldsActionListener2 implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ev) {
            Object src = ev.getSource();
            if (src instanceof JMenuItem) {
                Object parent = ((JMenuItem) src).getParent();
                if (parent instanceof OEAccountView.ColumnNPopupMenu) {
                    String viewID = ((OEAccountView.ColumnNPopupMenu) parent).getParentViewID();
                    doSelectFields(viewID);
                }
            }
        }
    }

    private void getViewOrderFromLayout() {
        if (autoLoadLayout != null) {
            // Concatenating with "" turns a null layout name into the text "null" rather than
            // throwing.
            String tabLayoutName = "" + autoLoadLayout.getName() + ".account.frame+" + TAB_ID + ".tab.view.id";
            for (int i = 0; i < tabViews.size(); i++) {
                SettingsData sd = autoLoadLayout.getLayout();
                // Keys are numbered from 0 up to the number of tab views minus one, for example
                // "L.account.frame+" + TAB_ID + ".tab.view.id0" for a layout named L. Missing keys
                // and unknown view IDs are skipped, so the list can be shorter than tabViews.
                String layoutItem = (sd == null) ? null : sd.get(tabLayoutName + i, false);
                if (layoutItem != null) {
                    OEAccountView view = getTabView(layoutItem);
                    if (view != null) {
                        // Views are appended; earlier entries in viewsInLayoutOrder are kept.
                        viewsInLayoutOrder.add(view);
                    }
                }
            }
        }
    }

    public OEAccountView guessSelectedView() {
        // check the selected view in the generic window first.
        OEAccountView retval = null;
        Component comp = getSelectedComponent();
        if (comp instanceof OEAccountView) {
            retval = (OEAccountView) comp;
        }
        
        // now check the selected tab if using tab windows
        DockingWindow selectedTab = tabWindow == null ? null : tabWindow.getSelectedWindow(); 
        if (selectedTab != null) {
            Component tabComp = ((net.infonode.docking.View)selectedTab).getComponent();
            if (tabComp instanceof OEAccountView) {
                // A single-component selected tab whose view name differs from the generic
                // window's selection makes the result null, so conflicting selections yield no
                // view.
                if (retval != null
                        && (selectedTab.getComponentCount() == 1)
                        && (! retval.getViewName().equals(((OEAccountView) tabComp).getViewName()))) {
                    retval = null;
                }
            }
        }
        return retval;
    }

    public void handleAccountMessage(OEMessageAccount message) {
        // A null message is ignored. The account is set first so titles and views refresh against
        // it.
        if (message != null) {
            setAccount(message);
            updateTitle();
            updateTornTitles();
            notifyViewsOfRefresh();
            reader.handleAccountMessage(message);
            gridTable.update();
            // A failure while adjusting the admin menu is printed and does not stop the analytics
            // subscription.
            try {
                intAdminMenu(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subscribeAnalyticsFields();
        }
    }

    /**
     * Runs the dialog handling later, via InvokeMessageLater, with the message passed in.
     */
    protected void handleChangeParent(final OEMessage message) {
        new InvokeMessageLater(message) {
            @Override
            public void run() {
                handleChangeParentLater(getMessage());
            }
        }.invoke();
    }

    protected void handleChangeParentLater(OEMessage message) {
        OEAccountView tabView = getTabView("account.view.pending");
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        boolean centerOnScreen = oeDefaults.getBooleanProperty(null, "preference.defaults.changeOrder.centerTicketOnScreen", false);

        JDialog dialog = null;
        if (isOption(message)) {
            dialog = new OptionChangeDialog(tabView, message, false);
        } else if(isFutures(message)){
            // Focus defaults to field 22. A long-valued field 84 overrides it and is then deleted
            // from the message, so the ticket never sees field 84.
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if (focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong) focusField).getInteger();
                message.deleteField(84);
            }
            
            // create and show the ticket here
            try {
                FuturesChangeOrderDialog futuresDialog = new FuturesChangeOrderDialog(
                     tabView, this, new FuturesChangeOrderTicket(this, message, focusFieldID),
                        Dialog.ModalityType.DOCUMENT_MODAL);
                futuresDialog.initDefaultButtons();
                futuresDialog.pack();
                // Reuse the last dismissed position when there is one; otherwise fall back to a
                // position relative to the pending view.
                if (changeParentLastLocation == null) {
                    futuresDialog.setDefaultLocation(tabView);
                } else {
                    futuresDialog.setLocation(changeParentLastLocation);
                }
                futuresDialog.checkLocationInScreen();
                dialog = futuresDialog;
            } catch (Exception ex) {
                StringOut.println("Error creating Futures Change Order dialog.");
                StringOut.printException(ex);
            }
        }else { // default - just use for stock change tickets
            // construct dialog here
            int focusFieldID = 22;
            OEField focusField = message.findField(84);
            if(focusField instanceof OEFieldLong) {
                focusFieldID = ((OEFieldLong)focusField).getInteger();
                message.deleteField(84);
            }
            try {
                StockChangeTicketDialog changeDialog = new StockChangeTicketDialog(tabView,
                                    this,
                                    StockChangeTicket.createStockChangeOrderTicket(this, message, focusFieldID),
                                    Dialog.ModalityType.DOCUMENT_MODAL);
                changeDialog.pack();
                if(changeParentLastLocation == null){
                    changeDialog.setDefaultLocation(tabView);
                }else{
                    changeDialog.setLocation(changeParentLastLocation);
                }
                changeDialog.checkLocationInScreen();
                dialog = changeDialog;
            } catch (Exception eParent) {
                StringOut.println("Change Dialog not able to be implemented.");
                StringOut.printException(eParent);
            }
        }
        // Dialog stays null if construction threw, and then nothing is shown.
        if (dialog != null) {
            // Centering runs after checkLocationInScreen, so it overrides both the remembered
            // location and the default location.
            if (centerOnScreen) {
                Point point = tabView.getLocationOnScreen();
                ViewUtil.centerOnScreen(dialog, point);
            }
            final JDialog dialogF = dialog;
            // One-shot 200 ms timer re-checks the dialog's position after it has appeared. It is
            // started before setVisible because, for the document-modal futures and stock tickets,
            // setVisible blocks until the dialog is dismissed.
            Timer timer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    NDialog.checkLocationInScreen(dialogF);
                }
            });
            timer.setRepeats(false);
            timer.start();
            dialog.setVisible(true);
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent e) {
        final OEMessage message = e.getMessage().copy();
        int msgID = message.getID();
        // Before login the switch is skipped entirely, and every message goes only through the
        // checks below.
        if (loggedIn) {
            switch (msgID) {
                // Message 1339 breaks rather than returns, so it still reaches the checks below
                // and the history reader.
                case 1339:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            reviewFrames.handleReviewMessage(message, accountFont);
                        }
                    });
                    break;
                case 61712:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            orderTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
                            orderTrackingFrame.setVisible(false);
                            orderTrackingFrame.setFont(accountFont);
                            loadTrackingLayout();
                            orderTrackingFrame.setViewFont(mainView.getFont());
                            orderTrackingFrame.show(message);
                        }
                    });
                    // Messages 61712, 61725 and 61765 return here, so the history reader never
                    // receives them.
                    return;
                case 61725:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Only one child tracking frame exists at a time; the previous one is
                            // disposed before a new one is built.
                            if (childTrackingFrame != null) {
                                childTrackingFrame.dispose();
                                childTrackingFrame = null;
                            }

                            childTrackingFrame = OEOrderTrackingFrame.getInstance(getJFrame());
                            childTrackingFrame.setIsChildFrame(true);
                            childTrackingFrame.setVisible(false);
                            childTrackingFrame.setFont(accountFont);
                            loadTrackingLayout();
                            childTrackingFrame.setViewFont(mainView.getFont());
                            childTrackingFrame.show(message);
                        }
                    });
                    return;
                case 61765:
                    if (e instanceof OETrackingMessageReceivedEvent) {
                        handleTrackExecutionEvent((OETrackingMessageReceivedEvent) e);
                    }
                    return;
                default:
                    break;
            }
        }

        // The log view refreshes only for message 535 with long field 179 equal to 1003 and
        // boolean field 190 false. A missing field means no refresh.
        if (msgID == 535) {
            OEFieldLong fieldLong = message.getLong(179);
            if (fieldLong != null && fieldLong.getDataAsInt() == 1003) {
                OEFieldBoolean fieldBoolean = message.getBoolean(190);
                if (fieldBoolean != null) {
                    if (!fieldBoolean.getBoolean()) {
                        logView.handleRefresh();
                    }
                }
            }
        } else if (msgID == 7) {
            new InvokeLater() {
                @Override
                public void run() {
                    for (OEAccountView accountView : tabViews) {
                        accountView.handleRefresh();

                    }
                }
            }.invoke();
        }

        if (reader != null) {
            reader.handleMessage(e);
        }
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent e) {
        // Service names compare case-insensitively; anything other than the two names below is
        // ignored.
        String service = (String) e.getService();

        if (service.equalsIgnoreCase("global.defaults.changed")) {
            InvokeSwing.now(new Runnable() {
                @Override
                public void run() {
                    updateLocalDefaultsWithGlobalDefaults();
                    updateTitle();
                    if (openPosView != null) {
                        openPosView.setPercentMenuText(defaults);
                    }
                    gridTable.update();
                    requestOrderData();
                }
            });
        } else if (service.equalsIgnoreCase("DEBUG.show.message.store")) {
            dumpServerStore();
        }
    }

    private void handleTrackExecutionEvent(final OETrackingMessageReceivedEvent trackEvent) {
        if (trackEvent == null) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                int posQueryKey = trackEvent.getPosQueryKey();
                ArrayList<OEMessage> messages = trackEvent.getMessages();
                // A null or empty message list shows nothing and leaves any existing frame
                // untouched.
                if (messages == null || messages.size() == 0) {
                    return;
                }
                OEFieldDateTime queryHistoryDate = getQueryHistoryDate();
                if (queryHistoryDate != null) {
                    // A history date of today counts as no history date, so the tracking info is
                    // treated as live.
                    if (queryHistoryDate.isToday()) {
                        queryHistoryDate = null;
                    }
                }
                OEMessage filterCriteria = getExecutionTrackingFilterCriteria();

                OEExecutionTrackingInfo info = new OEExecutionTrackingInfo();
                info.setFilterCriteria(filterCriteria);
                info.setHistoricalDate(queryHistoryDate);
                info.setPosQueryKey(posQueryKey);

                // A visible frame has the new executions appended. A hidden frame is disposed and
                // rebuilt rather than reused.
                if (executionTrackingFrame != null) {
                    if (executionTrackingFrame.isVisible()) {
                        executionTrackingFrame.addToShow(messages, info);
                    } else {
                        executionTrackingFrame.dispose();
                        executionTrackingFrame = null;
                        executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
                        executionTrackingFrame.setVisible(false);
                        loadTrackingLayout();
                        executionTrackingFrame.show(messages, info);
                    }
                } else {
                    executionTrackingFrame = new OEExecutionTrackingFrame(getJFrame());
                    executionTrackingFrame.setVisible(false);
                    loadTrackingLayout();
                    executionTrackingFrame.show(messages, info);
                }
            }

        });
    }

    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        Object source = event.getSource();
        // Handles updates from other sources only while linked; search results are accepted
        // whether or not the frame is linked. Only message 61716 changes the cycled account.
        if ((isAccountLinked() && !cameFromUs(source)) || cameFromSearch(source)) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                if (message.getID() == 61716) {
                    accountModel.handleCycledAccountSelect(message, source);
                    updateTitle();
                }
            }
        }
    }

    public boolean headerShowing() {
        boolean retval = false;
        // False when there is no header view as well as when it is hidden.
        if ((summaryHeader != null) && summaryHeader.isVisible()) {
            retval = true;
        }
        return retval;
    }

    @Override
    public void init() {
        try {
            reader = new OEHistoryReaderX(this, getFilter());
            authenticateToOEServer();
        } catch (Exception e) {
            Util.reportException(e);
            tabViews = new ArrayList<OEAccountView>();
            accountModel = new AccountModel();
            mainPanel = new JPanel();
            mainView = new OEAccountTabbedView(this);
            initComponents(null);
        }

        accountMenu = new OEAccountMenu(this);
        menuBar = accountMenu.getOEMenuBar(this, isAccountLinked(), false);
        readHelpURL();
        addHelpMenu(menuBar);
        setJMenuBar(menuBar);
        reviewFrames = ReviewFrames.buildFor(this.getJFrame());
    }

    protected void initColumnMenuItemListener() {
        ActionListener listener = new SelectFieldsActionListener2();
        for (OEAccountView tabView : tabViews) {
            Object comp = tabView;
            // Null entries in tabViews are skipped; gridTable must already exist when this runs.
            if (comp != null) {
                OEAccountView view = (OEAccountView) comp;
                view.addEditMenuActionListener(listener);
            }
        }
        gridTable.addEditMenuActionListener(new SummaryMenuItemHandler());
        gridTable.addSaveAsMenuActionListener(listener);
        gridTable.addRestoreMenuActionListener(listener);
    }

    protected void initComponents(OEMessage message) {
        try {
            // Initialization and the logged-in flag change under the shared semaphore. If doInit
            // throws, loggedIn stays false and the exception is only printed.
            synchronized (semaphore) {
                doInit(message);
                initKeyListeners();
                // Set before loadLayout so the layout loads in the logged-in state.
                loggedIn = true;
                if (!notFirstTime) {
                    loadLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initKeyListeners() {
        if (getRootPane() != null) {
            ActionMap rootActionMap = getRootPane().getActionMap();
            InputMap focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Ctrl+H title-header toggling is bound only when this is not a docking frame.
            if (!isDockingFrame()) {
                rootActionMap.put("toggleTitleHeader", new ToggleTitleHeaderAction()); //$NON-NLS-1$
                KeyStroke toggleToolBarKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK);
                focusedWindowInputMap.put(toggleToolBarKeyStroke, "toggleTitleHeader"); //$NON-NLS-1$
            }
        }

        // Ctrl+F is swallowed; Ctrl+R re-subscribes to the selected accounts
        addViewKeyListener(new OEFrameKeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
            }

            // All handling happens on key release; key presses are ignored. After checking, the
            // release event is passed to the superclass keyPressed.
            @Override
            public void keyReleased(KeyEvent e) {
                checkKeyEvent(e);
                super.keyPressed(e);
            }

            public void checkKeyEvent(KeyEvent e) {
                boolean consumed = e.isConsumed();
                // Events already consumed elsewhere are left alone.
                if (consumed) {
                    return;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F:
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                            e.consume();
                        }
                        break;
                    case KeyEvent.VK_R:
                        if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                            e.consume();
                            if (accountModel != null) {
                                accountModel.subscribeToSelectedAccounts(this, false);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

        });
    }

    protected void initKeyboardShortcuts(JComponent component) {
        // shortcuts are handled by the view key listener in initKeyListeners()
    }

    private void intAdminMenu(OEMessageAccount account) {
        accountMenu.setVisibleAddEntryMenu(true);
        // When not authenticated, only the add-entry item is changed, and the clear-account item
        // keeps its current state.
        if (OEServerConnection.isAuthenticated()) {
            if (OEServerConnection.getConnectedMessage().canClearAccount()) {
                // The clear-account listener is added at most once while the server allows
                // clearing, and is removed again when it does not.
                if (testServerClearAccountAL == null) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            testServerClearAccountAL = new ClearAccountActionListener();
                            accountMenu.addClearAccountItemListener(testServerClearAccountAL);
                        }
                    }.invokeAndWait(false);
                }
            } else {
                new InvokeLater() {
                    @Override
                    public void run() {
                        accountMenu.hideClearAccountMenuItem();
                        if (testServerClearAccountAL != null) {
                            accountMenu.removeClearAccountItemListener(testServerClearAccountAL);
                            testServerClearAccountAL = null;
                        }
                    }
                }.invokeAndWait(false);
            }
        }
    }

    @Override
    public boolean isAccountLinked() {
        boolean retVal = false;
        if (accountsLayerUI != null) {
            retVal = accountsLayerUI.isLinked();
        }
        return retVal;
    }

    public boolean isCycleRefIdToOrder() {
        return cycleRefIdToOrder;
    }

    public boolean isCycleAcctToOrder() {
        return cycleAcctToOrder;
    }

    public boolean isCycleContraSideToOrder() {
        return cycleContraSideToOrder;
    }

    public boolean isCycleQtyToOrder() {
        return cycleQtyToOrder;
    }

    /**
     * Any frame that is not an MDI frame counts as floating.
     */
    private boolean isFloatingWindows() {
        return !isMDIFrame();
    }

    protected boolean isKeySymbolSideDest(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
        }
        return returnBool;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected boolean isOriginalOrderID(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
        }
        return returnBool;
    }

    protected boolean isShowBasketInPendingVeiw(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            // Unlike the other flags, this one defaults to true when the property is absent, but
            // it is still false when defaults is null.
            returnBool = defaults.getBooleanProperty(null, "account.view.pending.show.basket.orders", true);
        }
        return returnBool;
    }

    protected boolean isShowDoneAwayOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
        }
        return returnBool;
    }

    protected boolean isShowPositionsOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
        }
        return returnBool;
    }

    public boolean isSingleClickCycling() {
        return UserData.isEnableSingleClickCycling();
    }

    protected boolean isTreatSellAsShort(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "position.view.treat.sell.without.as.short", false);
        }
        return returnBool;
    }
}
