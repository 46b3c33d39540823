package com.rentazo.fa.view.oe.fx;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.util.ScaleUtil;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

/**
 * Fx Trading frame.
 */
public class FxTradingFrame extends MainFrame implements NeboParent, AuthenticationChangedListener {
    /**
     * Returned by getLayoutID to identify this frame in saved layouts.
     */
    public static final String LAYOUT_ID = "FXTradingF";
    /**
     * The display formats group thousands and the message formats do not. For example, 1234.5
     * gives "1,234.50" with displayFormat2 and "1234.50" with messageFormat2. Because the integer
     * part uses '#', 0.5 gives ".50" with no leading zero.
     */
    public static final DecimalFormat displayFormat2 = new DecimalFormat(",###.00");
    public static final DecimalFormat displayFormat1 = new DecimalFormat(",###.0");
    public static final DecimalFormat messageFormat2 = new DecimalFormat("###.00");
    public static final DecimalFormat messageFormat1 = new DecimalFormat("###.0");

    public static final String DEFAULT = "DEFAULT";
    public static final String MAX_MARKUPS = "MAX";
    public static final String DELIM = "~";

    protected static final String TITLE_STRING = IdeaLinkBundleFactory.getString("FXT_TitleString");

    private final FxTradingView view;
    private FxAllocationMsgHandler msgHandler;
    private FxMarkToMarketHandler mtmHandler;

    private final ItemListener acctListener;

    /**
     * Becomes true only when an account selection is handled while connected. Until then, each
     * showing of the view retries the selection.
     */
    private boolean acctSelectionHasBeenMade = false;
    private boolean isOEConnected = false;

    /**
     * Stays null until a connected selection succeeds, and goes back to null if reading the
     * account number throws.
     */
    private Long selectedAccountNumber;

    public FxTradingFrame() {
        Log.init();

        msgHandler = new FxAllocationMsgHandler();
        mtmHandler = new FxMarkToMarketHandler();

        view = new FxTradingView(this);
        this.setViewContainer(new ViewContainer());
        this.getViewContainer().add(view);

        acctListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Selections made while the frame is not showing are ignored here. The hierarchy
                // listener handles the first real showing instead.
                if (e.getStateChange() == ItemEvent.SELECTED && isShowing()) {
                    handleAccountSelection();
                }
            }
        };

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getToolBar().getAccountComboBox().addItemListener(acctListener);
        view.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // SHOWING_CHANGED fires on both show and hide. The flag check stops data from
                // being reloaded on every re-show once a selection has been loaded.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
                    if (!acctSelectionHasBeenMade) {
                        handleAccountSelection();
                    } // end if
                } // end if
            }
        });

        // The flag is read before the login attempt below. A successful login is expected to reach
        // authenticationChanged, which updates it again.
        isOEConnected = OEServerConnection.isConnected();
        OEServerConnection.addAuthenticationChangedListener(this);

        // try to forge a connection to OE upon initialization.
        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15 * 1000);
        } catch (Exception e) {
            // A failed login is only logged, so the frame still opens in the disconnected state.
            Log.err(this, "Error connecting to OE,"+e);
        }
    }


    // Default width of the app.
    protected int getDefaultFrameWidth() {
        return ScaleUtil.deriveSize(1100);
    }

    // Default height of the app.
    protected int getDefaultFrameHeight() {
        return ScaleUtil.deriveSize(600);
    }

    // Clean up all the stuff that we need to.
    public void dispose() {
        // The handlers are nulled after being disposed. handleAccountSelection checks for null,
        // but getAllocationAccounts, the listener methods and authenticationChangedNow do not, so
        // they need a live frame.
        view.cleanup();

        mtmHandler.dispose();
        mtmHandler = null;

        msgHandler.dispose();
        msgHandler = null;

        OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        // The ClosedWindow event is posted while the frame is not yet disposed by the superclass.
        EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(this, this));
        super.dispose();
    }

    // Returns the view that this class wraps around.
    public FxTradingView getView() {
        return view;
    }

    // Returns the tool bar used with the view.
    public OEToolBar getToolBar() {
        return view.getToolBar();
    }

    // Toggles between visible and invisible for the tool bar.
    public void toggleToolBar() {
        view.toggleToolBar();
    }

    // Toggles between visible and invisible for the tool bar.
    public void toggleToolBar(Object Source) {
        // The source argument is not used; this behaves the same as toggleToolBar().
        view.toggleToolBar();
    }


    // Gets sweet default borders.
    public Border getDefaultBorder(String title) {
        // Puts 5 pixels of padding inside the titled border on every side.
        return BorderFactory.createCompoundBorder(new NTitledBorder(title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }


    // User simply selected an account. We need to load data.
    private void handleAccountSelection() {
        // Does nothing while disconnected. acctSelectionHasBeenMade then stays false, so a later
        // showing or reconnect loads the account.
        Log.put(this, 10L, "acct selected");

        if (isOEConnected) {
            if (msgHandler != null && view != null) {
                msgHandler.refreshAll(view.getAccount());
            }
            if (mtmHandler != null) {
                mtmHandler.clear();
            }
            acctSelectionHasBeenMade = true;

            // update our local account number
            try {
                // Any exception while reading the account leaves selectedAccountNumber null
                // instead of keeping the previous account.
                selectedAccountNumber = new Long(view.getAccount().getAccountNumber());
            } catch (Exception e) {
                selectedAccountNumber = null;
            }
        } // end if
    } // end handleAccountSelection

    // gets a list of accounts we can allocate to.
    public String[] getAllocationAccounts() {
        // Needs msgHandler, so this cannot be used after dispose. An empty list gives an empty
        // array, and the result is sorted in ascending String order.
        List<OEMessage> acctMsgs = msgHandler.getAllocationAccounts();
        String[] accts = new String[acctMsgs.size()];

        int i = 0;
        for (OEMessage m : acctMsgs) {
            accts[i++] = m.getString(24);
        } // end for
        Arrays.sort(accts);
        return accts;
    } // end getAllocationAccounts


    /**
     * Override default frame title and strip Order Entry from the string.
     */
    public void setTitle(String titleString) {
        // Drops everything up to and including the first "Order Entry". For example, "FX Order
        // Entry - Main" becomes " - Main", keeping the leading space. A null title is passed
        // through unchanged.
        String strip = "Order Entry";
        if (titleString != null && titleString.indexOf(strip) > -1) {
            super.setTitle(titleString.substring(titleString.indexOf(strip) + strip.length()));
        } else {
            super.setTitle(titleString);
        }
    }


    /**
     * Get string id that identifies this frame in saved layouts.
     */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Save the layout of this frame.
     *
     * @param name Name identifier of state being saved.
     * @param s SettingsData object to be used.
     */
    public void saveLayout(String name, SettingsData s) {
        Log.put(this, 3L, "save layout " + name);
        super.saveLayout(name, s);
        if (view != null) {
            view.saveLayout(name, s);
        }
    }

    /**
     * Load screen layout.
     *
     * @param name Name identifier for the layout being restored.
     * @param s SettingsData object to be used for the restore.
     */
    public void loadLayout(String name, SettingsData s) {
        Log.put(this, 3L, "load layout " + name);
        super.loadLayout(name, s);
        if (view != null) {
            view.loadLayout(name, s);
        }
    } // end loadLayout

    /**
     * NEBO parent interface methods.
     */
    public void setStatus(int status) {
    }

    // Sets the OE connection flag to continuously track connectivity.
    public void authenticationChanged() {
        // The update is deferred through InvokeLater rather than run inside the connection
        // callback.
        new InvokeLater(){
            public void run() {
                authenticationChangedNow();
            }
        }.invoke();
    }
    /**
     * On reconnect the current account is reloaded. On disconnect only the allocation data is
     * cleared, and mark-to-market data is left as it was.
     */
    private void authenticationChangedNow() {
        setOEConnected(OEServerConnection.isConnected());
        view.setOEConnectionStatus(OEServerConnection.isConnected());
        if (OEServerConnection.isConnected()) {
            handleAccountSelection();
        } else {
            msgHandler.clear();
        } // end if
    }

    public void addMsgListener(FxAllocationMsgHandler.Listener l) {
        msgHandler.addListener(l);
    }
    public void removeMsgListener(FxAllocationMsgHandler.Listener l) {
        msgHandler.removeListener(l);
    }

    public FxAllocationMsgHandler getMsgHandler() {
        return msgHandler;
    }

    public FxMarkToMarketHandler getMtmHandler() {
        return mtmHandler;
    }

    public boolean isOEConnected() {
        return isOEConnected;
    }
    public void setOEConnected(boolean isOEConnected) {
        this.isOEConnected = isOEConnected;
    }

    public Long getSelectedAccountNumber() {
        return selectedAccountNumber;
    }


} // end FxTradingFrame
