/*
 * Builds the bracket order window. It logs in to the order server if needed, places a
 * BracketedOrderView in a ViewContainer, applies the locked-panel settings and sizes the frame.
 * Layout loading and saving are forwarded to the view, the view's symbol is saved under an extra
 * key, and closing the window posts a ClosedWindow event. The nested TestBracketedOrderPanel,
 * together with main, logs in and opens the frame once the order server reports a login.
 */
package com.rentazo.fa.view.oe.bracket;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.oe.helpers.Authentication;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * "Frame" used to display a BracketedOrderView.
 *
 */
public class BracketedOrder extends MainFrame implements NeboParent, WindowListener
{
    /**
     * Resolved once when the class loads. The labels below are read from this bundle, so
     * SYMBOL_STRING_LID, and with it the saved layout key, follow the loaded language bundle.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.BracketedOrderLangBundle",
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String SYMBOL_STRING_LID = theStringBundle.getString("Symbol_lbl");

    protected static final String BO_TITLE = theStringBundle.getString("BO_Frame_Title");

    public static final String LAYOUT_ID = "BOF";

    protected BracketedOrderView view;

    /**
     * These scaled defaults are applied by the last step of the constructor.
     */
    protected int defaultFrameWidth = ScaleUtil.deriveSize(600);
    protected int defaultFrameHeight = ScaleUtil.deriveSize(400);

    public BracketedOrder()
    {
        // Login is attempted before the view is built. A failure or exception is only printed, and
        // construction continues regardless.
        if (!OEServerConnection.isAuthenticated())
        {
            try
            {
                OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        setViewContainer(new ViewContainer());
        view = new BracketedOrderView(this, true, true);
        getViewContainer().setView(view);
        getViewContainer().setLocked(OESettingsData.isLockedOrderPanel());

        // With a locked panel in mode 3, the toolbar shows its lock-ticket button, and that
        // button's handler locks the container again. Nothing is added when the view has no
        // toolbar.
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3)
        {
            ToolBar toolBar = view.getToolBar();
            if (toolBar != null)
            {
                toolBar.setLockTicketButtonVisible(true);
                toolBar.setLockMethod(component ->
                {
                    getViewContainer().setLocked(true);
                });
            }
        }

        setTitle(BO_TITLE);

        // Docking frames skip pack().
        if (!isDockingFrame())
        {
            pack();
        }

        addWindowListener(this);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        readHelpURL();

        // Runs after pack(), so the scaled defaults replace the packed size whether or not pack
        // ran.
        setSize(defaultFrameWidth, defaultFrameHeight);
    }

    public void readHelpURL()
    {
        // The help link is read under the same key as LAYOUT_ID.
        String newHelpExtURL = helpBundle.getString("BOF");
        setHelpExtURL(newHelpExtURL);
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public void loadLayout(String layoutID,
                           SettingsData layout)
    {
        super.loadLayout(layoutID, layout);
        // The frame restores its own state first, then the view's state, then refreshes the title.
        view.loadLayout(layoutID, layout);
        updateTitle();
    }

    public void saveLayout(String layoutID,
                           SettingsData layout)
    {
        super.saveLayout(layoutID, layout);
        // After the view's own entries, the symbol is stored under layoutID followed by the
        // localized symbol label.
        view.saveLayout(layoutID, layout);

        // save symbol as well
        layout.put(layoutID + SYMBOL_STRING_LID, view.getSymbol());
    }

    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Handler for the window closing event. It creates an event and then posts it for the
     * container.
     *
     * @param e The WindowEvent to be handled.
     */
    public void windowClosing(WindowEvent e)
    {
        // Only posts the event. Disposing the frame is left to the DISPOSE_ON_CLOSE behaviour set
        // in the constructor.
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void setStatus(int status)
    {
        // nothing
    }

    /**
     * Registers for order server messages, logs in a fixed user and then authenticates to the
     * order server. The frame itself is opened later from handleMessage.
     */
    static class TestBracketedOrderPanel implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

        public TestBracketedOrderPanel()
        {
            init();
        }

        public void addListeners()
        {
            messageListener = new OEMessageReceivedListener<OEMessageReceivedEvent>(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        }

        public void removeListeners()
        {
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = null;
        }

        protected void init()
        {
            // Listeners are added before logging in so that the login reply, message ID 65,
            // reaches handleMessage.
            addListeners();

            initUserData();
            authenticateToOrderServer();
        }

        /**
         *
         * @return boolean whether or not succeeded
         */
        public boolean initUserData()
        {
            boolean success = false;
            UserData userData = new UserData(new CryptStore("testuser"), new CryptStore("<password>"), "domain");

            if (ServerConstants.NERR_LOGIN_SUCCESS == userData.login())
            {
                success = true;
            }
            return success;
        }

        protected boolean authenticateToOrderServer()
        {
            boolean connected = false;
            try
            {
                Authentication authentication = new Authentication();
                // Installs an Authentication requestor and logs in with no parent window. A
                // cancellation or any other exception is printed and leaves connected false.
                OEAuthenticator.setAuthentificationInfoRequestor(authentication);
                connected = OEAuthenticator.synchronousLogin(null, 15000);
            }
            catch (OEUserCancelException canceled)
            {
                StringOut.println(canceled);
                StringOut.println("user canceled");
            }
            catch (Exception ex)
            {
                StringOut.println(ex);
            }
            if (!connected)
            {
                StringOut.println("Not Connected");
            }
            return connected;
        }

        public void handleMessage(OEMessageReceivedEvent e)
        {
            OEMessage message = e.getMessage();
            int type = message.getID();

            // ID 7 is printed, 65 opens a new frame and 61701 is reported as a failed login or
            // disconnect. Any other ID is ignored.
            switch (type)
            {
                case 7:
                    StringOut.println(message.toString());
                    break;

                case 65:
                    StringOut.println("logged in");
                    doDialog();
                    break;

                case 61701:
                    StringOut.println("login failed or disconnected");
                    break;

            }
        }

        private void doDialog()
        {
            // Each ID 65 message opens another resizable frame.
            BracketedOrder rpanel = new BracketedOrder();
            rpanel.setResizable(true);
            rpanel.setVisible(true);
        }

    }

    /**
     * Main for testing purposes
     *
     */
    public static void main(String args[])
    {
        // The constructor does all the work through init.
        new TestBracketedOrderPanel();
    }
}
