/*
 * Hosts the pairs trading ticket in a top-level frame: construction builds a PairsTicket, sizes
 * the window, tries a blocking order-entry login, then subscribes to authentication changes and
 * account-selection events. Each authentication change rebuilds the title from the connection
 * status and reapplies the account numbers saved in the layout to both legs. Linked
 * account-selection messages drive the toolbar's account number. Layout save and load go first to
 * the superclass, then to the prefs, then to the ticket. Closing or disposing the frame
 * unregisters its listeners and releases the ticket.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window id for pairs views is this frame's hashCode, so each frame instance reports its own
 * id.
 */
public class PairsFrame extends MainFrame implements NeboParent, AuthenticationChangedListener, OEViewUpdateHandler, HasActiveSymbol, PairsViewID {

    private static final String CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.connected");
    private static final String NOT_CONNECTED = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");

    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("PAIRS_TicketTitleString");

    public static final String LAYOUT_ID = "NeoPairsTradingF";


    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(650);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(700);

    private static final int DEFAULT_MAX_WIDTH = ScaleUtil.deriveSize(900);
    private static final int DEFAULT_MAX_HEIGHT = ScaleUtil.deriveSize(900);



    /**
     * Every instance is created with only NOT_SET, so frames made through createInstance start
     * with no docking state chosen.
     */
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = Collections.unmodifiableSet(EnumSet.of(DockingState.NOT_SET));

    private PairsTicket view;


    /**
     * Starts as default-ticket prefs so the ticket built in init has prefs even before any layout
     * is loaded.
     */
    private PairsTicketPrefs prefs = new PairsTicketPrefs(PairsViewType.DEFAULT_TICKET);
    private OEViewUpdateListener updateListener;
    private MyWindowListener windowListener;



    public static PairsFrame createInstance() throws Exception {
        return new PairsFrame(DOCKING_LAYOUT_STATE);
    }


    private PairsFrame(final Set<DockingState> dockingState) throws Exception {
        super(dockingState, NFrameType.DEFAULT);
        init(PairsViewParams.getDefaultTicketInstance());
    }



    @Override
    public int getPairsViewID() {
        return this.hashCode();
    }

    /**
     * Keeps the prefs for later layout saves and pushes them into the ticket once it exists;
     * before init has built the view, only the field is set.
     */
    public void setPairsPrefs(final PairsTicketPrefs prefs) {
        this.prefs = prefs;
        if (this.view != null) {
            this.view.setPairsPrefs(prefs);
        }
    }


    /**
     * Order matters: the ticket must be in the view container before doInitialSize packs the
     * frame, and the title is set by one direct authenticationChanged call before the listener is
     * registered so the first title reflects the current connection. Any exception is logged and
     * rethrown, so construction fails.
     */
    private void init(final PairsViewParams viewParams) {
        try {
            PairsStrategyCache.initialize();
            this.view = new PairsTicket(this, viewParams, prefs);
            this.setViewContainer(new ViewContainer());
            this.getViewContainer().setView(this.view);

            doInitialSize();

            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.windowListener = new MyWindowListener();
            this.addWindowListener(windowListener);
            checkSynchronousLogin();

            this.authenticationChanged();
            OEServerConnectionImpl.addAuthenticationChangedListener(this);
            updateListener = new OEViewUpdateListener(this, this);
            EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, this.updateListener);
        } catch (Exception e) {
            print("Unable to create Pairs frame", e);
            throw e;
        }
    }


    /**
     * Packing lets a non-docking frame measure its content; the preferred size is then clamped
     * into the scaled default and maximum bounds. Example in unscaled units: a preferred 500 x
     * 1000 becomes 650 x 900.
     */
    private void doInitialSize() {
        if (!isDockingFrame()) {
            this.pack();
        }

        Dimension pref = super.getPreferredSize();

        if (pref.width < DEFAULT_WIDTH) {
            pref.width = DEFAULT_WIDTH;
        }
        if (pref.height < DEFAULT_HEIGHT) {
            pref.height = DEFAULT_HEIGHT;
        }
        if (pref.width > DEFAULT_MAX_WIDTH) {
            pref.width = DEFAULT_MAX_WIDTH;
        }
        if (pref.height > DEFAULT_MAX_HEIGHT) {
            pref.height = DEFAULT_MAX_HEIGHT;
        }

        this.setSize(pref);
    }


    @Override
    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;
    }

    /**
     * The authentication listener is removed unconditionally, while the update listener is nulled
     * after removal, so a second call from windowClosed or dispose skips it.
     */
    private void removeListeners() {
        print("removing listeners");
        OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        if (this.updateListener != null) {
            EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this.updateListener);
            this.updateListener = null;
        }
    }

    /**
     * The finally block ensures the superclass releases the window even if the ticket's cleanup
     * throws.
     */
    @Override
    public void dispose() {
        try {
            this.removeListeners();
            if (this.view != null) {
                this.view.cleanup();
                this.view.dispose();
                this.view = null;
            }
        } finally {
            super.dispose();
        }
    }

    @Override
    public void setTitle(final String titleString) {
        final String strip = "Order Entry";
        // Everything up to and including the first "Order Entry" is dropped and the pairs title is
        // prefixed. For "Order Entry - Connected" the result is the title string, a space, then "
        // - Connected".
        if (titleString != null && titleString.indexOf(strip) > -1) {
            super.setTitle(TITLE_STRING + " " + titleString.substring(titleString.indexOf(strip) + strip.length()));
        } else {
            super.setTitle(TITLE_STRING + " " + titleString);
        }
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void saveLayout(final String layoutName, SettingsData layout) {
        super.saveLayout(layoutName, layout);
        if (this.prefs != null) {
            this.prefs.saveLayout(layoutName, layout);
        }
        if (this.view != null) {
            this.view.saveLayout(layoutName, layout);
        }

    }



    @Override
    public void loadLayout(final String layoutName, SettingsData layout) {
        // The superclass loads first, then the prefs and ticket read their own settings;
        // setPairsPrefs at the end pushes the reloaded prefs into the ticket.
        super.loadLayout(layoutName, layout);
        if (this.prefs != null) {
            this.prefs.loadLayout(layoutName, layout);
        }
        if (this.view != null) {
            this.view.loadLayout(layoutName, layout);
        }

        this.setPairsPrefs(this.prefs);
    }



    @Override
    public void removeDefaultLayout() {
        super.removeDefaultLayout();

    }

    @Override
    public void setStatus(int i) {
    }

    /**
     * Reads each leg's saved account number, refreshes the ticket's account list, then selects the
     * saved account for leg index 0 and 1. A number of zero or below leaves that leg untouched.
     */
    private void loadLayoutAccount() {

        int accountNumber1 = 0;
        int accountNumber2 = 0;

        if (this.view != null) {
            accountNumber1 = this.view.getLayoutAccountNumberLeg1();
            accountNumber2 = this.view.getLayoutAccountNumberLeg2();
        }

        this.view.updateAccounts();

        if (accountNumber1 > 0) {
            this.view.setAccount(accountNumber1, 0);
        }

        if (accountNumber2 > 0) {
            this.view.setAccount(accountNumber2, 1);
        }
    }




    public OEToolBar getToolBar() {
        return (this.view == null ? null : this.view.getToolBar());
    }

    @Override
    public boolean isToolBarVisible() {
        return (this.view == null ? false : this.view.isToolBarVisible());
    }

    @Override
    public void toggleToolBar() {
        if (this.view != null) {
            this.view.toggleToolBar();
        }
    }

    @Override
    public void handleUpdate(final UpdateReceivedEvent event) {
        // Account selections are only followed while the toolbar's link button is on.
        if (this.getToolBar().getLinkButton().isLinked()) {
            final Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                final OEMessage message = (OEMessage) obj;
                // Only message ID 61716 is handled. Field 60, when it is a long field, gives the
                // account number directly. Otherwise field 24, when it is a string field, is
                // looked up by display name in the account collection. An unknown name is ignored,
                // and a failure while setting the account is logged.
                if (message.getID() == 61716) {
                    OEField field = message.findField(60);
                    if (field instanceof OEFieldLong) {
                        final int accountNumber = ((OEFieldLong) field).getInteger();
                        this.getToolBar().setAccountNumber(accountNumber);
                    } else {
                        field = message.findField(24);
                        if (field instanceof OEFieldString) {
                            final String accountName = ((OEFieldString) field).getString();
                            final OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
                            if (account != null) {
                                try {
                                    final int accountNumber = account.getAccountNumber();
                                    this.getToolBar().setAccountNumber(accountNumber);
                                } catch (Exception e) {
                                    print("Unable to set Account in Pairs window", e);
                                }

                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * A source counts as coming from search only when it is an OEAccountSearch owned by this exact
     * frame.
     */
    protected boolean cameFromSearch(final Object source) {
        boolean fromSearch = false;
        if (source instanceof OEAccountSearch) {
            final Object owner = ((OEAccountSearch) source).getOwner();
            fromSearch = (owner == this);
        }
        return fromSearch;
    }

    @Override
    protected void initDefaults() {

    }

    @Override
    public void setVisible(boolean b) {
        // Focus is queued for later only on a hidden-to-visible change, so it runs after the show
        // has completed; repeated setVisible(true) calls do not move the focus again.
        boolean wasVisible = super.isVisible();
        super.setVisible(b);

        if ((!wasVisible) && b) {
            SwingUtilities.invokeLater(() -> setInitialFocus());
        }
    }

    @Override
    public void setInitialFocus() {
        if (view != null) {
            this.view.setInitialFocus();
        }
    }

    @Override
    public java.util.List<String> getActiveSymbolList() {
        return new ArrayList<String>();
    }

    @Override
    public void setActiveSymbol(String subscribeStr) {
    }


    // *** AuthenticationChangedListener Implementation ***

    @Override
    public void authenticationChanged() {
        // The pattern from the status resource receives the server name as argument 0 and either
        // "SIMULATED " or an empty string as argument 1.
        StringBuilder sbuf = new StringBuilder();
        boolean connected = OEServerConnection.isAuthenticated();
        String connectedStatus = connected ? CONNECTED : NOT_CONNECTED;
        String oeServer = OEServerConnection.getNServerConnectionName();
        Object[] connParameters = {oeServer, ""};

        // mark the title as simulated when the connection allows clearing the account
        if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            connParameters[1] = "SIMULATED ";
        }

        sbuf.append(MessageFormat.format(connectedStatus, connParameters));

        this.setTitle(sbuf.toString());
        // Account selections are reapplied after each authentication change, and once from init.
        loadLayoutAccount();

    }


    private void checkSynchronousLogin() {
        try {
            // The login is given a limit of 15 * 1000, that is 15000. A failure is only logged, so
            // the frame is still built and shows the not-connected status.
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15 * 1000);
        } catch (Exception e) {
            print("Error connecting to OE", e);
        }
    }

    /**
     * Posts a ClosedWindow event on both closing and closed. On close it also drops the frame's
     * listeners and detaches itself, nulling the field so the removal is done once.
     */
    private class MyWindowListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(PairsFrame.this, PairsFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(PairsFrame.this, PairsFrame.this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
            removeListeners();
            if (windowListener != null) {
                removeWindowListener(windowListener);
                windowListener = null;
            }
        }

        @Override
        public void windowIconified(WindowEvent e) {
            super.windowIconified(e);
        }
    }


    /**
     * Messages are prefixed with the class name; a null or empty message prints a blank line.
     */
    private static void print(String msg) {
        if (msg != null && msg.length() > 0) {
            StringOut.println(PairsFrame.class.getSimpleName() + " - " + msg);
        } else {
            StringOut.println("");
        }
    }

    /**
     * The message is printed only when non-empty, but the exception is always printed.
     */
    private static void print(String msg, Exception ex) {
        if (msg != null && msg.length() > 0) {
            StringOut.println(PairsFrame.class.getSimpleName() + " - " + msg);
        }
        StringOut.printException(ex);
    }

}
