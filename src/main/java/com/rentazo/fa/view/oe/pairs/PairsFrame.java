/*
 * Hosts a pairs-trading order window in a Swing frame that shows either a PairsManagerView or a
 * PairsTicketView, chosen once in the base constructor. That constructor builds the view and tries
 * a synchronous order-entry login. It then refreshes title, executability and accounts through
 * authenticationChanged, and registers the frame for authentication changes and SELECT_ACCOUNT
 * updates. The other constructors chain to it and then load orders or copy toolbar settings from
 * another frame. Linked account messages reach handleUpdate and can move the toolbar's account.
 * Closing the window posts a ClosedWindow event and unregisters both listeners, and dispose cleans
 * up the view.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PairsFrame extends MainFrame implements NeboParent, AuthenticationChangedListener, OEViewUpdateHandler, HasActiveSymbol {
    private static final String ONE_BLANK = " ";

    private static final String CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.connected");
    private static final String NOT_CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");

    protected static final String TITLE_STRING = IdeaLinkBundleFactory.getString("PAIRS_TitleString");

    public static final String LAYOUT_ID = "PairsTradingF";
    public static final String LAYOUT_TICKET_ID = "PairsTicketF";

    OEViewUpdateListener updateListener;
    View view;
    OEToolBar toolBar;

    /**
     * Tells how an order being edited is replaced. NONE is used for new orders, and only FAUX
     * overrides requiresCancel to return true.
     */
    public enum CxlReplMode {
        NONE,
        TRUE, // It will be a normal replace
        FAUX {  // It will be a "simulated" replace that requires a cancel.
            public boolean requiresCancel() {
                return true;
            }
        };

        public boolean requiresCancel() {
            return false;
        }
    }

    /**
     * Starts as NEW and changes only through the mode-taking constructor. isReplaceMode compares
     * it against EDIT.
     */
    private int mode = 0;
    public static final int NEW = 0;
    public static final int EDIT = 1;

    /**
     * Stays NONE unless the frame is built in EDIT mode, where it comes from the first edited
     * message's destination.
     */
    CxlReplMode cxlReplMode = CxlReplMode.NONE;

    public static Logger log = LoggerFactory.getLogger(PairsFrame.class);

    //used for the managerview
    public PairsFrame() throws Exception {
        this(true, null);
    }

    /**
     * useManager picks the view: true gives the manager view and false gives the ticket view. Any
     * exception is logged and rethrown, so no half-built frame is returned.
     */
    public PairsFrame(boolean useManager, Set<DockingState> dockingState) throws Exception {
        super(dockingState);
        try {
            // The strategy cache is initialized before either view is constructed.
            PairsStrategyCache.initialize();
            setViewContainer(new ViewContainer());
            if (useManager) {
                view = new PairsManagerView(this);
            } else {
                view = new PairsTicketView(this);
            }
            getViewContainer().setView(view);



            // Docking frames skip pack. Either way the size is then forced to 900 by 600.
            if (!isDockingFrame()) pack();
            Dimension dim = getSize();
            dim.width = 900;
            dim.height = 600;
            setSize(dim);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            addWindowListener(new PairWindowListener());
            try {
                // The login blocks for up to 15000 ms. A failure is only logged at debug level,
                // and the authenticationChanged call that follows then shows the not-connected
                // status and disables execution.
                OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
            } catch (Exception e) {
                log.debug("Error connecting to OE", e);
            }
            authenticationChanged();

            // The listener is registered after the first explicit refresh, so later authentication
            // changes run authenticationChanged again. windowClosed removes it.
            OEServerConnectionImpl.addAuthenticationChangedListener(this);


            addUpdateListener();
        } catch (Exception e) {
            log.error("Unable to create pairs frame", e);
            throw e;
        }
    }

    public PairsFrame(Collection<OEMessage> messages, Set<DockingState> dockingState) throws Exception {
        this(PairsFrame.EDIT, messages, dockingState);
    }

    /**
     * Always builds a ticket view through this(false, ...), so the instanceof check below holds.
     * In EDIT mode the collection must be non-empty, because only its first message is read to
     * derive the replace mode.
     */
    public PairsFrame(int mode, Collection<OEMessage> messages, Set<DockingState> dockingState) throws Exception {
        this(false, dockingState);
        this.mode = mode;
        WindowManager.getInstance().addWindow(this);
        if (mode == PairsFrame.EDIT) {
            cxlReplMode = getCxlReplMode(messages.iterator().next());
        }
        if (view instanceof PairsTicketView) {
            ((PairsTicketView) view).setOrders(messages);
            ((PairsTicketView) view).setCloseOnSend(true);
        }
    }

    /**
     * When the source is another PairsFrame, its account, reference ID, clearing broker and
     * toolbar visibility are copied. This happens after loadDefaultLayout, so the copied values
     * win over the layout's. A null event skips opening a ticket.
     */
    public PairsFrame(ILFrame ilFrame, SyntheticSymbolEvent mpe)   throws Exception{
        this(false, null);
        WindowManager.getInstance().addWindow(this);
        loadDefaultLayout();
        if (ilFrame instanceof PairsFrame) {
            OEToolBar sourceToolBar = ((PairsFrame) ilFrame).getToolBar();
            getToolBar().setAccountNumber(sourceToolBar.getSelectedAccountNumber());
            getToolBar().setRefID(sourceToolBar.getRefID());
            getToolBar().setSelectedClearingBroker(sourceToolBar.getSelectedClearingBroker());
            getToolBar().setVisible(sourceToolBar.isVisible());
        }
        if (view instanceof PairsTicketView && mpe != null) {
            ((PairsTicketView)view).openTicketEvent(mpe);
        }
    }

    /**
     * Applies the locked-order-panel setting from settings on every show or hide. In the manager
     * view the lock goes to its embedded ticket view.
     */
    @Override
    public void setVisible(boolean visible) {
        if (view instanceof PairsTicketView) {
            ((PairsTicketView) view).setLocked(OESettingsData.isLockedOrderPanel());
        } else if (view instanceof PairsManagerView) {
            ((PairsManagerView) view).pairsTicketView.setLocked(OESettingsData.isLockedOrderPanel());
        }
        super.setVisible(visible);
    }

    /**
     * Reads field 42 as a destination name, looks it up, and tests allows3(0x100) on it. A passing
     * test gives a true replace, and anything else gives FAUX, which needs a cancel.
     */
    public static CxlReplMode getCxlReplMode(OEMessage message) {
        String dest = message.getString(42);
        OEDestinations destinations = OEServerConnection.getDestinations();
        OEFieldDestination destination = destinations.findDestination(dest);
        if (destination.allows3(0x100)) {
            return CxlReplMode.TRUE;
        } else {
            return CxlReplMode.FAUX;
        }
    }

    public boolean requiresCancel() {
        return cxlReplMode.requiresCancel();
    }

    public void addUpdateListener() {
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
    }

    public void removeUpdateListener() {
        if (updateListener != null) {
            EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
        }
        updateListener = null;
    }

    /**
     * The finally block makes sure the frame is disposed even if view.cleanup throws. After this,
     * view is null and getActiveSymbolList returns null.
     */
    public void dispose() {
        try {
            if (view != null) {
                view.cleanup();
                view = null;
            }
        } finally {
            super.dispose();
        }
    }

    public void startCancelMonitor() {
        if (view instanceof PairsTicketView) {
            ((PairsTicketView)view).startProgressMonitor();
        }
    }

    /**
     * Returns the layout key that matches the hosted view, so manager and ticket layouts are saved
     * apart.
     */
    public String getLayoutID() {
        if (view instanceof PairsTicketView)
            return LAYOUT_TICKET_ID;
        else return LAYOUT_ID;
    }

    /**
     * A title that starts with RENAMED_TITLE is used as is without the marker, for example
     * "RENAMED_TITLEMy Pairs" becomes "My Pairs". Otherwise TITLE_STRING plus a space is put in
     * front of the text after "Order Entry", so "Order Entry - X" yields TITLE_STRING followed by
     * two spaces and "- X". A null title gives TITLE_STRING followed by " null".
     */
    public void setTitle(String titleString) {
        if (titleString != null && titleString.startsWith("RENAMED_TITLE")) {
            super.setTitle(titleString.substring("RENAMED_TITLE".length()));
        } else {
            String strip = "Order Entry";
            if (titleString != null && titleString.indexOf(strip) > -1) {
                super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) + strip.length()));
            } else {
                super.setTitle(TITLE_STRING + " " + titleString);
            }
        }
    }

      /**
       * The frame's own layout is saved first and the view's second. Both write under the same
       * name into the same SettingsData.
       */
      @Override
    public void saveLayout(final String name, final SettingsData layout) {
        super.saveLayout(name, layout);
        if (view != null) {
            view.saveLayout(name, layout);
        }
    }

    /**
     * Unlike saveLayout, this needs view to be non-null.
     */
    @Override
    public void loadLayout(final String name, final SettingsData layout) {
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
    }

    public void removeDefaultLayout() {
        super.removeDefaultLayout();
    }

    public void setStatus(int checksum) {
    }

    /**
     * windowClosing announces the close to the event registry. windowClosed removes the
     * authentication and update listeners the constructor registered, along with this listener
     * itself.
     */
    private class PairWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            ClosedWindowEvent cWindowEvent =
                new ClosedWindowEvent(PairsFrame.this, PairsFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }

        public void windowClosed(WindowEvent e)  {
            OEServerConnectionImpl.removeAuthenticationChangedListener(PairsFrame.this);
            PairsFrame.this.removeWindowListener(this);
            PairsFrame.this.removeUpdateListener();
        }

        public void windowIconified(WindowEvent e) {
            super.windowIconified(e);
        }
    }

     /**
      * Returns false once the view has been cleared by dispose.
      */
     public boolean isToolBarVisible() {
        return (view == null) ? false : view.isToolBarVisible();
    }

    public void toggleToolBar() {
        view.toggleToolBar();
    }

    /**
     * Runs on the Swing thread through InvokeSwing.now, because it changes the title and
     * components. The status format receives the server name as parameter 0 and, as parameter 1,
     * "SIMULATED " when the authenticated connection message allows clearing accounts, or else an
     * empty string.
     */
    public void authenticationChanged() {
        InvokeSwing.now(() -> {
            StringBuffer sbuf = new StringBuffer();

            boolean connected = OEServerConnection.isAuthenticated();
            String connectedStatus = connected ? CONNECTED : NOT_CONNECTED;
            String oeServer = OEServerConnection.getNServerConnectionName();

            Object[] connParameters = new Object[] {
            oeServer,
            ""
            };

            if(
            OEServerConnection.isAuthenticated() &&
            OEServerConnection.getConnectedMessage().canClearAccount())
            {
            connParameters[1] = "SIMULATED ";
            }

            sbuf.append(MessageFormat.format(connectedStatus,connParameters));
            setTitle(sbuf.toString());
            // Stays 0 unless one of the known views supplies a default. Only a positive value
            // replaces the toolbar's selection after the account list is refreshed.
            int defaultAccountNumber = 0;

            if (view instanceof PairsTicketView) {
                PairsTicketView tView = (PairsTicketView) view;
                // Execution in either view is enabled exactly when the connection is
                // authenticated.
                tView.setExecutable(connected);

                defaultAccountNumber = tView.getDefaultAccountNumber();
            } else if (view instanceof PairsManagerView) {
                PairsManagerView tView = (PairsManagerView) view;
                tView.setExecutable(connected);

                defaultAccountNumber = tView.getDefaultAccountNumber();
            }

            getToolBar().updateAccounts();

            if (defaultAccountNumber > 0) {
                getToolBar().setAccountNumber(defaultAccountNumber);
            }
        });
    }

    /**
     * Builds a standard order-entry toolbar and removes the ticket, plugin, pretrade and analytics
     * buttons. Only the ticket view also loses the Stock Ticket button, so the manager view keeps
     * it. CustomDefaults is removed only when present.
     */
    public OEToolBar getNewToolBar(View view) {
        OEToolBar tb = new OEToolBar(view, 0, true, false);

        if (view instanceof PairsTicketView) {
            Component c = tb.getNamedButton("Stock Ticket");
            tb.removeItem(c);
        }

        Component c = tb.getNamedButton("Option Ticket");
        tb.removeItem(c);

        c = tb.getNamedButton("Futures Ticket");
        tb.removeItem(c);

        c = tb.getNamedButton("Plugins");
        tb.removeItem(c);

        c = tb.getNamedButton("Pretrade");
        tb.removeItem(c);

        c = tb.getNamedButton("J.P. Morgan Analytics Login");
        tb.removeItem(c);
        
        
        c = tb.getNamedButton("CustomDefaults");
        if(c!=null){
            tb.removeItem(c);
        }
        
        return tb;
    }

    public OEToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(OEToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * Reads attribute 24 of the action as an account name and selects that account's number on the
     * toolbar. A failure to read the number is logged, printed and shown in a dialog. The ticket
     * view is handed the action in every case, even when it is null.
     */
    public  void setParametersFromPairsAction (PairsAction action) {
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            if (attributes != null) {
                StringAttribute accountAttribute = (StringAttribute)attributes.get(24);
                String accountName = accountAttribute.getString();
                OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
                try {
                    int acctNum = account.getAccountNumber();
                    toolBar.setAccountNumber(acctNum);
                } catch (Exception e) {
                    log.error("Unable to set parameters from Pairs Action");
                    System.out.println("Unable to set parameters from Pairs Action");
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(getViewContainer(), "Unable to set parameters from Pairs Action\r\n" + e.getMessage());
                }
            }
        }

        if (view instanceof PairsTicketView) {
            PairsTicketView tView = (PairsTicketView) view;
            tView.setParametersFromPairsAction(action);
        }
    }

    /**
     * Acts only while the toolbar's link button is linked and the update is an OEMessage with ID
     * 61716. The account comes from long field 60, or else from string field 24 used as a display
     * name. accountNumber stays -1 when neither gives one.
     */
    public void handleUpdate(UpdateReceivedEvent event) {
        //if the link is selected
        if (getToolBar().getLinkButton().isLinked()) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                if (message.getID() == 61716) {
                    int accountNumber = -1;
                    OEField field = message.findField(60);
                    if (field instanceof OEFieldLong) {
                        accountNumber = ((OEFieldLong) field).getInteger();
                    } else {
                        //try to get an executable account number if we get an account name
                        field = message.findField(24);
                        if (field instanceof OEFieldString) {
                            String accountName = ((OEFieldString) field).getString();
                            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
                            if (account != null) {
                                // If the account lookup fails, the error is shown and the method
                                // returns without touching the toolbar.
                                try {
                                    accountNumber = account.getAccountNumber();
                                } catch (Exception e) {
                                    log.error("Unable to set Account in Pairs Trading window");
                                    System.out.println("Unable to set Account in Pairs Trading window");
                                    e.printStackTrace();
                                    JOptionPane.showMessageDialog(getViewContainer(), "Unable to set Account in Pairs Trading window\r\n" + e.getMessage());
                                    return;
                                }
                            }
                        }
                    }
                    //only link the account number when the user lacks feature 109
                    if (accountNumber != -1) {
                        // The linked account is applied only when the master user does not have
                        // feature 109 enabled.
                        if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                            toolBar.setAccountNumber(accountNumber);
                        }
                    }
                }
            }
        }
    }

    public CxlReplMode getCxlReplMode() {
        return cxlReplMode;
    }

    /**
     * Selects the first strategy in whichever view is hosted. Any other view value, such as null
     * after dispose, does nothing.
     */
    protected void initDefaults() {
        if (view instanceof PairsTicketView) {
            ((PairsTicketView) view).selectFirstStrategy();
        } else if (view instanceof PairsManagerView) {
            ((PairsManagerView) view).selectFirstStrategy();
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isReplaceMode() {
        return mode == PairsFrame.EDIT;
    }

    /**
     * Removes every "Order Entry" from the current title. If " --" appears, the text from there on
     * is handed to DockingLayout with the hyphen length, and its result is used when not null. The
     * RENAMED_TITLE prefix makes setTitle keep the result without adding TITLE_STRING again.
     */
    public void updateTitle() {
        String hyphens = " --";
        String strip = "Order Entry";
        String oldTitle = getTitle();
         String dockedWindowTitle = null;
        oldTitle = oldTitle.replaceAll(strip, "");
        int indexOfHyphens = -1;
        if ((indexOfHyphens = oldTitle.indexOf(hyphens)) != -1) {
            dockedWindowTitle = DockingLayout.getDockingWindowTitle(this, oldTitle.substring(indexOfHyphens), hyphens.length(), true);
        }

        setTitle("RENAMED_TITLE" + (dockedWindowTitle != null ? dockedWindowTitle : oldTitle));
    }

    /**
     * Returns null when the view is neither pairs view.
     */
    public List<String> getActiveSymbolList() {
        List<String> retval = null;
        if (view instanceof PairsManagerView) {
            retval = ((PairsManagerView)view).getActiveSymbolDataList();
        }else if (view instanceof PairsTicketView) {
            retval = ((PairsTicketView)view).getActiveSymbolDataList();
        }
        return retval;
    }

    /**
     * Only the manager view accepts an active symbol. A null string, or a ticket view, is ignored.
     */
    public void setActiveSymbol(String subscribeStr) {
        if ((subscribeStr != null) && (view instanceof PairsManagerView)) {

            ((PairsManagerView)view).setActiveSymbolData(subscribeStr);
        }
    }
}
