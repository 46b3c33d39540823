/*
 * Top-level window hosting one FXPricingView. The constructor builds the view inside a view
 * container, registers for authentication changes and tries a synchronous login, ignoring any
 * failure so the window still opens. Each authentication change is moved onto the Swing thread.
 * There the title is rebuilt with the current connection status, and the view is told whether the
 * order entry connection is up. Closing unregisters the listener, posts a ClosedWindow event and
 * disposes the view before the frame itself.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.text.MessageFormat;

public class FXPricingFrame extends MainFrame implements NeboParent, AuthenticationChangedListener {

    public static final String LAYOUT_ID = "FXPricingF";

    private static final String ONE_BLANK = " ";

    protected static final String TITLE_STRING = "FX Admin ";

    // layout panels
    FXPricingView view;

    public FXPricingFrame() {

        Log.init();

        view = new FXPricingView(this);
        setViewContainer(new ViewContainer());
        getViewContainer().add(view);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Registered before the login attempt, so an authentication change raised during that
        // login also reaches authenticationChanged.
        OEServerConnection.addAuthenticationChangedListener(this);

        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        } catch (Exception ex) {
            // login failures are ignored here
        }

        // Called after the login attempt so the title's status suffix reflects the state that
        // login left behind.
        setTitle("");
    }

    /**
     * clean up
     */
    @Override
    public void dispose() {
        Log.put(this, 6L, "disposed");
        OEServerConnectionImpl.removeAuthenticationChangedListener(this);
        EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(this, this));
        view.dispose();
        super.dispose();
    }

    /**
     * the default frame height
     */
    @Override
    protected int getDefaultFrameHeight() {
        return ScaleUtil.deriveSize(600);
    }

    @Override
    public void setTitle(String titleString) {
        String strip = "Order Entry";

        // Example: "Order Entry - Desk 2" becomes " - Desk 2". Text without the marker passes
        // through unchanged, and TITLE_STRING's trailing space plus ONE_BLANK put two spaces after
        // "FX Admin".
        if (titleString != null && titleString.indexOf(strip) > -1) { // keep only the text after "Order Entry"
            titleString = titleString.substring(titleString.indexOf(strip) + strip.length());
        }

        super.setTitle(FXPricingFrame.TITLE_STRING + ONE_BLANK + titleString + getOEString());
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Status changes are ignored.
     */
    @Override
    public void setStatus(int status) {

    }

    /**
     * Save persistent attributes
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        // The null check skips the view if a layout call arrives before the constructor has
        // assigned it.
        if (view != null) {
            view.saveLayout(name, layout);
        }
    }

    /**
     * Restore persistent attributes
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        if (view != null) {
            view.loadLayout(name, layout);
        }
    }

    @Override
    public void authenticationChanged() {

        // all updates to swing components must be dispatched on swing thread
        new InvokeLater() {

            @Override
            public void run() {
                authenticationChangedNow();
            }
        }.invoke();
    }

    private void authenticationChangedNow() {

        // Passing an empty string drops any earlier text after the fixed prefix and refreshes the
        // connection status suffix.
        setTitle("");
        view.setOEConnected(OEServerConnection.isConnected());
    }

    protected String getOEString() {

        String connectionString = "";

        String connectedStatus = OrderEntryStrings.EMPTY_STRING;

        // The status pattern is chosen by connection state. MessageFormat then fills it with
        // argument 0 as the server connection name and argument 1 as "SIMULATED " or empty.
        if (OEServerConnection.isConnected()) {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }

        String oeServer = OEServerConnection.getNServerConnectionName();

        Object[] connParameters = new Object[] { oeServer, "" };

        // Argument 1 becomes "SIMULATED " only when the connection is authenticated and the
        // connected message allows clearing the account.
        if (OEServerConnection.isAuthenticated() && OEServerConnection.getConnectedMessage().canClearAccount()) {
            connParameters[1] = "SIMULATED ";
        }

        connectionString = MessageFormat.format(connectedStatus, connParameters);

        return connectionString;
    }
}
