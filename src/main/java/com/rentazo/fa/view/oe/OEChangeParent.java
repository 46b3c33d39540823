/*
 * Hosts an OEChangeView in a dialog with four action-button panels on its west, east, north and
 * south edges. The constructor runs init, which starts the view, registers a message listener,
 * builds and configures the panels from order-entry defaults, then sets the window's title and
 * size; a saved layout, if any, is applied after that. Message and service events are passed to
 * the view for as long as the dialog still holds it. dispose gives the owner the window location,
 * disposes the view and drops the listener reference before releasing the dialog, and closing the
 * window also goes through dispose.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.preferences.OrderEntryActions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.border.LineBorder;

/**
 * @deprecated
 *
 */
@Deprecated
public class OEChangeParent extends NiDialog implements NeboParent, OEMessageReceivedHandler<OEMessageReceivedEvent>, WindowListener
{

    /**
     * Prefix for both settings keys: loadPreferredLayout looks up "OrderParentFDefault", and
     * getTicketTypeName("stocks") yields the lower-cased "orderparentf.stocks".
     */
    public final static String LAYOUT_ID = "OrderParentF";

    /**
     * Creates an application modal change ticket for the given view.
     *
     * @param inOEView
     * @throws Exception
     */
    public OEChangeParent(OEChangeView inOEView) throws Exception
    {
        // With no parent and no owner, dispose has no owner to report the window location to.
        this(null, null, inOEView, Dialog.ModalityType.APPLICATION_MODAL);
    }

    public OEChangeParent(Container parent, OEChangeParentOwner owner, OEChangeView inOEView, ModalityType modal) throws Exception
    {
        super(parent, "oe change", modal);
        this.owner = owner;
        // In the shown code init either returns true or throws, so this cancel exception is thrown
        // only if an override returns false.
        if (!init(inOEView))
        {
            throw new OEUserCancelException();
        }
        // Must follow init, because loading the layout uses the four panels that init creates.
        loadPreferredLayout();
        setResizable(true);
    }

    /**
     * Precondition: inOEView is non-null, otherwise a plain Exception is thrown before any state
     * is touched.
     */
    public boolean init(OEChangeView inOEView) throws Exception
    {
        if (inOEView == null)
        {
            throw new Exception("OEView cannot be null");
        }

        // Assigned before anything else, because setAccountDisplayName and the event handlers read
        // changeView.
        changeView = inOEView;
        changeView.startView(this);

        // Listen on me!
        messageListener = OEMessageReceivedListener.newListener(this, this);
        // The listener wraps this dialog as handler, so OEMessageReceivedEvent notifications reach
        // handleMessage.
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        addWindowListener(this);

        // The panels must exist before they are added to the content pane below.
        createStocksActionPanels();

        getContentPane().setLayout(new BorderLayout());
        changeView.setBorder(LineBorder.createGrayLineBorder());
        getContentPane().add(changeView, BorderLayout.CENTER);

        getContentPane().add(stocksLeftActionPanel, BorderLayout.WEST);
        getContentPane().add(stocksRightActionPanel, BorderLayout.EAST);
        getContentPane().add(stocksTopActionPanel, BorderLayout.NORTH);
        getContentPane().add(stocksBottomActionPanel, BorderLayout.SOUTH);

        // Set the title from the account display name.
        OEMessageAccount accountInfo = changeView.getAccountInfo();

        // The view's account info is used without a null check, so the view must supply one.
        setAccountDisplayName(accountInfo.getDisplayName());

        // Set the height and size of the window
        setSize(defaultFrameWidth, defaultFrameHeight);

        changeView.viewMore(true);

        return true;
    }

    /**
     * Builds the four panels, each accepting the same four button types, and then applies the
     * saved order-entry defaults to them through setStocksActionPanel.
     */
    protected void createStocksActionPanels()
    {
        // setup stocks trader
        stocksLeftActionPanel = new ActionButtonListPanel(1, 0, null, false);
        stocksRightActionPanel = new ActionButtonListPanel(1, 0, null, false);
        stocksTopActionPanel = new ActionButtonListPanel(0, 0, null, false);
        stocksBottomActionPanel = new ActionButtonListPanel(0, 0, null, false);
        stocksLeftActionPanel.addButtonType(ExtendedProperties.class);
        stocksLeftActionPanel.addButtonType(OrderAction.class);
        stocksLeftActionPanel.addButtonType(RoutingAction.class);
        stocksLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksRightActionPanel.addButtonType(ExtendedProperties.class);
        stocksRightActionPanel.addButtonType(OrderAction.class);
        stocksRightActionPanel.addButtonType(RoutingAction.class);
        stocksRightActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksTopActionPanel.addButtonType(ExtendedProperties.class);
        stocksTopActionPanel.addButtonType(OrderAction.class);
        stocksTopActionPanel.addButtonType(RoutingAction.class);
        stocksTopActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksBottomActionPanel.addButtonType(ExtendedProperties.class);
        stocksBottomActionPanel.addButtonType(OrderAction.class);
        stocksBottomActionPanel.addButtonType(RoutingAction.class);
        stocksBottomActionPanel.addButtonType(OrderChangeTicketAction.class);
        setStocksActionPanel();
    }

    /**
     * Re-applies, for each panel, the swappable action, visibility and button font from the
     * defaults under the "orderparentf.stocks" key; it needs the panels to exist, so call it only
     * after createStocksActionPanels.
     */
    public void setStocksActionPanel()
    {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        OrderEntryActions orderEntryActions = new OrderEntryActions(defaults, getTicketTypeName("stocks"));

        stocksLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
        stocksLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
        stocksLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
        stocksRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
        stocksRightActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
        stocksTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
        stocksTopActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
        stocksBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
        stocksBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());
    }

    /**
     * Tries to load a preferred layout that has been saved.
     */
    private void loadPreferredLayout()
    {
        String settingsID;
        SettingsData layout;
        SettingsCollection setColl;
        settingsID = LAYOUT_ID + "Default";
        // Uses settings collection 0 of the master user; if the collection or the entry is
        // missing, the panels keep their defaults.
        setColl = UserData.getMasterUser().getSettingsCollection(0);
        if (setColl != null)
        {
            layout = setColl.get(settingsID);
            if (layout != null)
            {
                loadPreferredLayout(settingsID, layout);
            }
        }
    }

    /**
     * If there was a layout preferred, this method used the given identifier to
     * load in the component positions.
     *
     * @param name
     * @param layout
     */
    private void loadPreferredLayout(String name, SettingsData layout)
    {
        // Each edge reads its own key, for example "OrderParentFDefault.LeftA." followed by
        // OEMasterView.STOCK_VIEW.
        stocksLeftActionPanel.loadLayout(name + "." + "LeftA" + "." + OEMasterView.STOCK_VIEW, layout);
        stocksRightActionPanel.loadLayout(name + "." + "RightA" + "." + OEMasterView.STOCK_VIEW, layout);
        stocksTopActionPanel.loadLayout(name + "." + "TopA" + "." + OEMasterView.STOCK_VIEW, layout);
        stocksBottomActionPanel.loadLayout(name + "." + "BottomA" + "." + OEMasterView.STOCK_VIEW, layout);
        // Initialize buttons state.
        stocksLeftActionPanel.enableButtons();
        stocksRightActionPanel.enableButtons();
        stocksTopActionPanel.enableButtons();
        stocksBottomActionPanel.enableButtons();
        // The popup menus are turned off only on this path, that is, only when a saved layout was
        // found.
        stocksLeftActionPanel.setShowActionButtonPopupMenu(false);
        stocksRightActionPanel.setShowActionButtonPopupMenu(false);
        stocksTopActionPanel.setShowActionButtonPopupMenu(false);
        stocksBottomActionPanel.setShowActionButtonPopupMenu(false);
    }

    /**
     * Fills the view from the message, disables its buttons and then installs keyboard actions;
     * returns true or throws.
     */
    public boolean initFields(OEMessage message) throws Exception
    {
        changeView.initFields(message);
        // Handle buttons.
        changeView.disableButtons();

        initDefaultButtons();

        return true;
    }

    public void initDefaultButtons() throws Exception
    {
        // Binds keyboard handling to the view's default and close buttons, so the view must
        // provide them before this call.
        installKeyboardActions(changeView.getDefaultButton(), changeView.getCloseButton());
    }

    public void setStatus(int status)
    {

    }

    /**
     * changeView is null after dispose, so events that arrive later are dropped.
     */
    public void handleMessage(OEMessageReceivedEvent e)
    {
        if (changeView != null)
        {
            changeView.handleMessage(e);
        }
    }

    public void handleServiceMessage(OEServiceChangedEvent e)
    {
        if (changeView != null)
        {
            changeView.handleServiceMessage(e);
        }
    }

    public void closeFrame()
    {
        dispose();
    }

    /**
     * Reports the location first, because it must be read while the window is still alive.
     */
    public void dispose()
    {
        if (owner != null)
        {
            owner.setLastLocation(getLocation());
        }
        if (changeView != null)
        {
            changeView.dispose();
            // Nulling the view makes later events, setVisible and a second dispose skip it.
            changeView = null;
        }
        // Removes by event name, passing this dialog.
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        // Remove my references
        messageListener = null;
        super.dispose();
    }

    /**
     * Focus is requested only when showing, and only while the view is still held.
     */
    public void setVisible(boolean choice)
    {
        if ((changeView != null) && (choice == true))
        {
            changeView.requestInitialFocus();
        }
        super.setVisible(choice);
    }

    public void setCurrentColorScheme(ColorScheme newCS)
    {

    }

    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
    {
    }

    // Standard Window methods

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    /**
     * Closing the window tears the dialog down fully, not just hides it.
     */
    public void windowClosing(WindowEvent e)
    {
        dispose();
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Returns null once dispose has run.
     */
    public OEView getOEView()
    {
        return changeView;
    }

    /**
     * The title is the localized "dialog.title.change" text, a colon, the symbol, the destination,
     * then the name in angle brackets: with symbol "ABC", an empty destination and the name
     * "Acct1" it reads "<title>:ABC <Acct1>". The displayName argument is used only here.
     */
    public void setAccountDisplayName(String displayName)
    {
        String dest = "";
        String symbolString = "";

        dest = changeView.getDestinationDisplayString();
        symbolString = changeView.getSubscribedSymbolDisplayString();
        setTitle(OrderEntryStrings.resourceHandler.getString("dialog.title.change") + ":" + symbolString + dest + " <" + displayName + ">");
    }

    /**
     * Example: "stocks" gives "OrderParentF.stocks", lower-cased to "orderparentf.stocks".
     */
    private String getTicketTypeName(String ticketType)
    {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(LAYOUT_ID);
        stringBuffer.append(".");
        stringBuffer.append(ticketType);
        return stringBuffer.toString().toLowerCase();
    }

    /**
     * May be null; dispose checks it before use.
     */
    private final OEChangeParentOwner owner;

    protected OEChangeView changeView;

    /**
     * Applied in init through setSize, together with the height below.
     */
    protected int defaultFrameWidth = 450;

    protected int defaultFrameHeight = 170;

    /**
     * Null until createStocksActionPanels runs.
     */
    private ActionButtonListPanel stocksLeftActionPanel = null;

    private ActionButtonListPanel stocksRightActionPanel = null;

    private ActionButtonListPanel stocksTopActionPanel = null;

    private ActionButtonListPanel stocksBottomActionPanel = null;

    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
}
