/*
 * Builds a Swing window that docks a chart view beside an accounts panel and keeps the chart's
 * account list in step with an account model. The constructor builds the docking root window with
 * an initial split, wraps the main panel in a JLayer whose AccountsLayerUI draws the account
 * overlay, and wires the model to a provider and to AccountModelHandler. That handler turns query
 * changes into account number lists for chartView. Layouts are saved as plain settings plus one
 * JSON document with the chart state and the selected account numbers; loading reads them back and
 * restores the query accounts, pin state and linking. SELECT_ACCOUNT events from elsewhere arrive
 * through handleUpdate and are applied only when linked or when they come from this frame's own
 * account search.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.OEAccountSearch;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.util.Direction;

/**
 * Main window for the chart frame.
 */
public class JFXChartFrame extends MainFrame implements NeboParent, WindowListener, AccountsLayerPinnable, OEViewUpdateHandler
{
    /**
     * Settings key for the JSON document that saveLayout writes and loadLayout reads; unlike
     * ACCOUNT_LINKED it is not prefixed with the layout name.
     */
    private static final String JSON_SETTINGS = "chartfx.settings";

    private static final String ACCOUNTS_VIEWMAP_ID = "Accounts";
    private static final String JFXCHART_VIEWMAP_ID = "JFXChart";
    public static final String LAYOUT_ID = "JFXCharts";
    /**
     * Suffix added to the layout name; for example, the name "Main" gives the key
     * "Main.account.linking".
     */
    public static final String ACCOUNT_LINKED = ".account.linking";
    private OEViewUpdateListener updateListener;

    /**
     * Owned by this frame and disposed in dispose(); its identity is also how cameFromUs
     * recognises updates from this frame.
     */
    private final AccountModel accountModel = new AccountModel();
    private final AccountModelHandler accountListener = new AccountModelHandler();

    /**
     * Overlay installed on the JLayer; it also supplies the panel that accountView shows while the
     * accounts are pinned.
     */
    private AccountsLayerUI accountsLayerUI = new AccountsLayerUI(accountModel);

    private View accountView = new View(ACCOUNTS_VIEWMAP_ID, null, accountsLayerUI.getPinnedPanel());
    private JFXChartView chartView;
    private RootWindow rootWindow;
    private StringViewMap viewMap;

    protected JPanel mainPanel = new JPanel(new BorderLayout());
    private com.rentazo.fa.view.View mainView = new com.rentazo.fa.view.View();
    /**
     * Divider fraction used when pinAccountsView builds its split; the constructor's first split
     * uses .25 instead.
     */
    private float dividerLoc = .15f;

    public JFXChartFrame()
    {
        super();

        setTitle("Charts");

        // The chart view is created before the docking setup because the chart docking view, the
        // toolbar and the layer UI all refer to it.
        chartView = new JFXChartView(this);
        this.addWindowListener(this);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Looks up the help link under LAYOUT_ID.
        readHelpURL();

        // Setup the viewMap.
        viewMap = new StringViewMap();
        // end viewMap

        /////////////////////////////////////////////////////
        // Setup the DockingWindows for the viewMap
        /////////////////////////////////////////////////////

        View chartDockingView = new View("Chart", null, chartView);
        // The chart view is locked into the layout: it cannot be closed, minimized, maximized or
        // dragged, and its title bar buttons are hidden.
        viewMap.addView(JFXCHART_VIEWMAP_ID, chartDockingView);
        chartDockingView.getWindowProperties().setCloseEnabled(false);
        chartDockingView.getWindowProperties().setMinimizeEnabled(false);
        chartDockingView.getWindowProperties().setMaximizeEnabled(false);
        chartDockingView.getWindowProperties().setDragEnabled(false);
        chartDockingView.getViewProperties().getViewTitleBarProperties().getNormalProperties().getMaximizeButtonProperties().setVisible(false);
        chartDockingView.getViewProperties().getViewTitleBarProperties().getNormalProperties().getMinimizeButtonProperties().setVisible(false);
        chartDockingView.getViewProperties().getViewTitleBarProperties().getNormalProperties().getRestoreButtonProperties().setVisible(false);

        // Setup root properties settings
        RootWindowProperties rootProperties = new RootWindowProperties();
        NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
        // Theme properties and title bar style are layered under rootProperties as super objects,
        // so the explicit settings below take precedence over them.
        rootProperties.addSuperObject(currentTheme.getRootWindowProperties());
        RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        rootProperties.addSuperObject(titleBarStyleProperties);
        rootProperties.getFloatingWindowProperties().setUseFrame(false);
        rootProperties.getDockingWindowProperties().setCloseEnabled(true);
        rootProperties.getDockingWindowProperties().setUndockEnabled(false);

        // Create the root window.
        rootWindow = DockingUtil.createRootWindow(viewMap, true);
        rootWindow.getRootWindowProperties().addSuperObject(rootProperties);

        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

        // Create the split window containing the accounts view and the chart view.
        SplitWindow splitWindow = new SplitWindow(true, .25f, accountView, chartDockingView);

        rootWindow.setWindow(splitWindow);

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(rootWindow, BorderLayout.CENTER);
        mainView.setLayout(new BorderLayout());
        mainView.add(chartView.getToolBar(), BorderLayout.NORTH);
        mainView.setToolBar(chartView.getToolBar());

        // A frame that is not docking needs its own ViewContainer before the main view can be
        // placed in it.
        if (!isDockingFrame())
        {
            setViewContainer(new ViewContainer());
        }
        getViewContainer().setView(mainView);

        // Wrapping mainPanel in a JLayer lets accountsLayerUI paint the account overlay over the
        // docking area.
        JLayer<JComponent> layer = new JLayer<>(mainPanel);

        // Registering the accounts view in viewMap is what lets pinAccountsView and
        // unPinAccountsView find it by id later.
        viewMap.addView(ACCOUNTS_VIEWMAP_ID, accountView);
        accountView.getWindowProperties().setCloseEnabled(true);
        accountView.getWindowProperties().setUndockEnabled(true);
        accountView.addListener(new DockingWindowAdapter()
        {
            // Closing the docked accounts view returns to the unpinned state and re-enables the
            // toolbar account toggle in its released position.
            @Override
            public void windowClosed(DockingWindow window)
            {
                accountsLayerUI.setPinned(false);
                chartView.getToolBar().getAccountSelect().setEnabled(true);
                accountsLayerUI.resetEditState();
                chartView.getToolBar().getAccountSelect().setToggle(false);
            }
        });

        accountsLayerUI.setPinnedParent(this);
        accountsLayerUI.setView(chartView);

        layer.setUI(accountsLayerUI);

        accountsLayerUI.register(chartView.getToolBar().getAccountSelect());
        // Starts unpinned, so the accounts view is closed and the toolbar toggle is released.
        unPinAccountsView();

        // The listener is registered before the provider and the query accounts are set below, so
        // any query change those calls report reaches AccountModelHandler.
        accountModel.addAccountModelListener(accountListener);
        NeoAccountProvider accountProvider = new NeoAccountProvider();
        accountModel.setAccountProvider(accountProvider);
        // When account selection is disabled, the query always covers every account the model has.
        if (AccountModel.isAccountsSelectionDisabled())
        {
            accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
        }

        mainView.add(layer, BorderLayout.CENTER);

        // Receives SELECT_ACCOUNT events from the EventRegistry and passes them to handleUpdate.
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

        this.setVisible(true);
    }

    public void readHelpURL()
    {
        String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
        setHelpExtURL(newHelpExtURL);
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    /**
     * Order: base settings, then the chart's own settings, then the JSON document. Any exception
     * while reading the JSON is printed and swallowed, which skips the rest of the account
     * restore; the linking flag is still restored afterwards. If the JSON key is absent, accounts
     * and pin state are left unchanged.
     */
    public void loadLayout(String name, SettingsData layout)
    {
        super.loadLayout(name, layout);
        chartView.loadLayout(name, layout);
        try
        {
            String jsonSettings;
            jsonSettings = layout.get(JSON_SETTINGS);
            if (jsonSettings != null)
            {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode rootNode = mapper.readTree(jsonSettings);
                chartView.loadLayoutJSON(rootNode);
                
                // A document without an "accounts" field makes get return null, so the next line
                // throws and the catch below ends the restore.
                JsonNode symbolNode = rootNode.get("accounts");
                Iterator<JsonNode> symbolNodes = symbolNode.elements();
                OEMessageAccount messageAccount = null;
                List<AccountNode> selectedAccountNodes = new ArrayList<>();
                while (symbolNodes.hasNext())
                {
                    if (messageAccount == null)
                    {
                        messageAccount = new OEMessageAccount();
                    }
                    
                    JsonNode value = symbolNodes.next();
                    // Jackson's intValue returns 0 for non-numeric nodes, so such an entry is
                    // looked up as account 0.
                    final int accountNum = value.intValue();
                    final AccountNode accountNode = accountModel.findNodeByAccountNumber(accountNum);
                    selectedAccountNodes.add(accountNode);
                }

                // A disabled account selection overrides the saved list and queries every account.
                if (AccountModel.isAccountsSelectionDisabled())
                {
                    unPinAccountsView();
                    accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
                }
                else
                {
                    // set the accounts
                    accountModel.setQueryAccounts(this, selectedAccountNodes);

                    // Restores the layer UI's own state, including the pin flag that is checked
                    // next.
                    accountsLayerUI.loadLayout(name, layout);

                    if (accountsLayerUI.isPinned())
                    {
                        pinAccountsView();
                    }
                    else
                    {
                        unPinAccountsView();
                    }
                }
            }
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        // Read outside the try block so linking is restored even when the JSON fails; the default
        // is unlinked.
        boolean linked = layout.getBoolean(name + ACCOUNT_LINKED, false);
        accountsLayerUI.setLinked(linked);
    }

    /**
     * Writes the base, chart and layer settings, the linking flag, then one JSON object holding
     * the chart's JSON fields and an "accounts" array; for example, selected accounts 12 and 34
     * give [12, 34].
     */
    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        chartView.saveLayout(name, layout);
        accountsLayerUI.saveLayout(name, layout);
        layout.putBoolean(name + ACCOUNT_LINKED, accountsLayerUI.isLinked());

        final StringWriter writer = new StringWriter();

        try
        {
            JsonFactory f = new JsonFactory();
            JsonGenerator g = f.createGenerator(writer).useDefaultPrettyPrinter();

            g.writeStartObject();
            chartView.saveLayoutJSON(g);
            
            g.writeArrayFieldStart("accounts");
            final List<AccountNode> selectedAccounts = accountModel.getSelectedAccounts();
            for (AccountNode node : selectedAccounts)
            {
                g.writeNumber(node.getAccountNumber());
            }
            g.writeEndArray();
                        
            g.writeEndObject();

            // Closing the generator flushes its output into the writer, which must happen before
            // writer.toString() is read.
            g.close();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        // Stored even if generation threw, in which case the text may be incomplete.
        layout.put(JSON_SETTINGS, writer.toString());
        System.out.println(writer.toString());
    }

    /**
     * Tears down in this order: base frame, the EventRegistry entry, the chart view, the layer UI
     * and finally the account model.
     */
    public void dispose()
    {
        // This dispose must go through any objects of this class that have been JFC listeners/event handlers and deactivate/dispose.

        super.dispose();

        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);

        if (chartView != null)
        {
            chartView.dispose();
        }

        // Clean up the AccountsLayerUI and dispose the AccountModel.
        accountsLayerUI.cleanup();
        accountModel.dispose();
    }

    //        **********************************  WindowListener Methods - Start  *****************************************
    public void windowClosing(WindowEvent e)
    {
        // The frame is passed as both arguments of the ClosedWindow event posted to the registry.
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);

        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowActivated(WindowEvent e)
    {

    }

    public void windowClosed(WindowEvent e)
    {

    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    //        **********************************  WindowListener Methods - End  *****************************************

    @Override
    public void setStatus(int status)
    {

    }

    public void toggleToolBar()
    {
        chartView.toggleToolBar();
    }

    /**
     * Only an unpinned overlay toggles; while pinned, the accounts stay docked.
     */
    public void toggleAccountOverlay()
    {
        if (accountsLayerUI != null && !accountsLayerUI.isPinned())
        {
            accountsLayerUI.toggleDisplay();
        }
    }

    /**
     * Does nothing if the accounts view is not registered. Otherwise it puts the toolbar toggle
     * back in its enabled, released, unselected state, closes the docked view and clears the pin
     * flag.
     */
    @Override
    public void unPinAccountsView()
    {
        View view = viewMap.getView(ACCOUNTS_VIEWMAP_ID);
        if (view != null)
        {
            chartView.getToolBar().getAccountSelect().setEnabled(true);
            chartView.getToolBar().getAccountSelect().setReleasedState();
            chartView.getToolBar().getAccountSelect().setToggleSelected(false);
            view.close();
            accountsLayerUI.setPinned(false);
        }
    }

    /**
     * Wraps the current root window content in a new split with the accounts view at dividerLoc.
     * Minimize and maximize are turned off on that view, and the toolbar toggle is disabled while
     * it is docked.
     */
    @Override
    public void pinAccountsView()
    {
        View view = viewMap.getView(ACCOUNTS_VIEWMAP_ID);
        if (view != null)
        {
            DockingWindowProperties props = view.getWindowProperties();
            props.setMinimizeEnabled(false);
            props.setMaximizeEnabled(false);
            chartView.getToolBar().getAccountSelect().setEnabled(false);
            SplitWindow splitWindow = new SplitWindow(true, dividerLoc, view, rootWindow.getWindow());

            rootWindow.setWindow(splitWindow);

        }
    }

    @Override
    public boolean getPinned()
    {
        return accountsLayerUI.isPinned();
    }

    /**
     * True only when the source is an OEAccountSearch whose owner is this frame.
     */
    private boolean cameFromSearch(Object source)
    {
        boolean fromUs = false;
        if (source instanceof OEAccountSearch)
        {
            Object owner = ((OEAccountSearch) source).getOwner();
            fromUs = owner == this;
        }
        return fromUs;
    }

    /**
     * True when the source is this frame's own account model, or a component whose enclosing
     * ILFrame is this frame.
     */
    private boolean cameFromUs(Object source)
    {
        boolean fromUs = false;
        if (source instanceof AccountModel)
        {
            AccountModel srcAccountModel = (AccountModel) source;

            // Check if the account update came from this instance.
            if (srcAccountModel == accountModel)
            {
                fromUs = true;
            }
        }
        else if (source instanceof Component)
        {
            // The update came from a component, determine if it belongs to this frame.
            final ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
            // See if the account update came from this instance.
            if (parentILFrame == this)
            {
                fromUs = true;
            }
        }
        return fromUs;
    }

    public boolean isAccountLinked()
    {
        return accountsLayerUI.isLinked();
    }

    /**
     * Handles the update when this frame is linked and the update came from elsewhere, or when it
     * came from this frame's own search. For example, a linked frame applies a selection made in
     * another frame but ignores one from its own model.
     */
    @Override
    public void handleUpdate(UpdateReceivedEvent event)
    {
        final Object source = event.getSource();

        // Only handle SELECT_ACCOUNT messages if linked, or from the account search frame.
        if ((isAccountLinked() && !cameFromUs(source)) || cameFromSearch(source))
        {
            // Get the actual account update message received.
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage)
            {
                OEMessage message = (OEMessage) obj;
                // Only messages whose ID equals 61716 are applied; every other message is ignored.
                if (message.getID() == 61716)
                {
                    // Check if the account select should actually cause an update and update the title bar in that case.
                    accountModel.handleCycledAccountSelect(message, source);
                    updateTitle();
                }
            }
        }
    }

    private class AccountModelHandler extends AccountModelAdapter
    {

        public AccountModelHandler()
        {
            super();
        }

        /**
         * Maps the query nodes to their account numbers in iteration order; for example, nodes for
         * accounts 12 and 34 give [12, 34], which is passed to the chart view.
         */
        public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source)
        {
            List<Integer> accountNumbers = queryAccountNodes.stream().map(m -> m.getAccountNumber()).collect(Collectors.toList());
            chartView.accountChanged(accountNumbers);
        }

        @Override
        public void serverConnectionName(String serverConnectionName)
        {

        }
    }
}
