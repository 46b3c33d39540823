/*
 * Builds a window that shows a performance-versus-benchmark chart beside an accounts picker, laid
 * out with InfoNode docking. The constructor wires a docking root that holds the chart view and an
 * Accounts view. The accounts list can be pinned into a left split or shown as an overlay through
 * a JLayer. The inner handler forwards account model query changes to the chart. Layout save and
 * load round-trip the chart settings and the selected account numbers as one JSON string, plus a
 * linked flag. Account-select updates from the event registry are applied only when linked and
 * raised elsewhere, or when raised by this frame's own search.
 */
package com.rentazo.fa.view.pvbchart;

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
 * Serves as the pin target for the accounts layer and as the handler for update events. The layer
 * UI owns the pinned and linked state, and this frame mirrors that state in the docking layout and
 * the toolbar toggle.
 */
public class PVBChartFrame extends MainFrame implements NeboParent, WindowListener, AccountsLayerPinnable,
                                                              OEViewUpdateHandler
{
   private static final String TITLE = "Performance vs Benchmarks";
   /**
    * Settings key under which saveLayout stores the JSON text and loadLayout reads it back. Unlike
    * the linked flag, it is not prefixed with the layout id.
    */
   private static final String JSON_SETTINGS = "perf.benchmark.chart.settings";
   private static final String ACCOUNTS_VIEWMAP_ID = "Accounts";
   private static final String PVSBCHART_VIEWMAP_ID = "PerformanceVsBenchmark";
   public static final String LAYOUT_ID = "PerfVsBenchmarkChart";
   /**
    * Appended to the layout id, so id "PerfVsBenchmarkChart" gives the key
    * "PerfVsBenchmarkChart.account.linking".
    */
   public static final String ACCOUNT_LINKED = ".account.linking";
   private OEViewUpdateListener updateListener;
   private final AccountModel accountModel = new AccountModel();
   private final PVBChartFrame.AccountModelHandler accountListener = new PVBChartFrame.AccountModelHandler();
   /**
    * The layer UI draws the overlay and also supplies the panel inside the docked Accounts view,
    * so both presentations share one account model.
    */
   private AccountsLayerUI accountsLayerUI = new AccountsLayerUI(accountModel);
   private View accountView = new View("Accounts", null, accountsLayerUI.getPinnedPanel());
   private PVBView chartView;
   private RootWindow rootWindow; // Our docking window
   private StringViewMap viewMap;
   protected JPanel mainPanel = new JPanel(new BorderLayout());
   private com.rentazo.fa.view.View mainView = new com.rentazo.fa.view.View();
   // Divider location used when the Accounts window is pinned.
   private float dividerLoc = 0.15f;

   public PVBChartFrame()
   {
      setTitle(TITLE);
      // Created first because the docking view wraps it and its toolbar is used further down.
      chartView = new PVBView(this);
      addWindowListener(this);

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

      readHelpURL();

      viewMap = new StringViewMap();
      // Now init the Docking Portion
      View chartDockingView = new View("Chart", null, chartView);

      // Save our views
      viewMap.addView(PVSBCHART_VIEWMAP_ID, chartDockingView);

      // For now remove default stuff.
      chartDockingView.getWindowProperties().setCloseEnabled(false);
      chartDockingView.getWindowProperties().setMinimizeEnabled(false);
      chartDockingView.getWindowProperties().setMaximizeEnabled(false);
      chartDockingView.getWindowProperties().setDragEnabled(false);
      chartDockingView.getViewProperties().
         getViewTitleBarProperties().getNormalProperties().getMaximizeButtonProperties().
         setVisible(false);
      chartDockingView.getViewProperties().
         getViewTitleBarProperties().getNormalProperties().getMinimizeButtonProperties().
         setVisible(false);
      chartDockingView.getViewProperties().
         getViewTitleBarProperties().getNormalProperties().getRestoreButtonProperties().
         setVisible(false);

      // Theme and title-bar-style properties are layered as super objects, then attached to the
      // root window once it exists.
      RootWindowProperties rootProperties = new RootWindowProperties();
      NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
      rootProperties.addSuperObject(currentTheme.getRootWindowProperties());
      RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
      rootProperties.addSuperObject(titleBarStyleProperties);

      // Floating windows get no frame and undocking is off for the whole root. The Accounts view
      // turns undock back on for itself further down.
      rootProperties.getFloatingWindowProperties().setUseFrame(false);
      rootProperties.getDockingWindowProperties().setCloseEnabled(true);
      rootProperties.getDockingWindowProperties().setUndockEnabled(false);

      // Init the rootWindow
      rootWindow = DockingUtil.createRootWindow(viewMap, true);
      rootWindow.getRootWindowProperties().addSuperObject(rootProperties);

      // Enables the right, left and bottom window bars of the root.
      rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
      rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
      rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

      // Show a split window with the two views.
      SplitWindow splitWindow = new SplitWindow(true, 0.25f, accountView, chartDockingView);

      // Set the split window as the window of the root window
      rootWindow.setWindow(splitWindow);

      // Add the root frame to this frame
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(rootWindow, BorderLayout.CENTER);

      mainView.setLayout(new BorderLayout());
      // The toolbar sits at the top of mainView. The centre is filled only later, once the
      // accounts layer is built.
      mainView.add(chartView.getToolBar(), BorderLayout.NORTH);
      mainView.setToolBar(chartView.getToolBar());

      // Set up the view container
      if (!isDockingFrame())
      {
         // Without a docking host, the frame creates its own container to hold mainView.
         setViewContainer(new ViewContainer());
      }
      getViewContainer().setView(mainView);

      // Wrapping mainPanel in a JLayer lets accountsLayerUI paint the accounts overlay above the
      // docking area.
      JLayer<JComponent> layer = new JLayer<JComponent>(mainPanel);

      // Pin and unpin both look the Accounts view up by this id, so it must be registered before
      // either runs.
      viewMap.addView(ACCOUNTS_VIEWMAP_ID, accountView);
      accountView.getWindowProperties().setCloseEnabled(true);
      accountView.getWindowProperties().setUndockEnabled(true);
      // Closing the docked Accounts view with its close button unpins the layer, re-enables the
      // toolbar account toggle and clears any edit state.
      accountView.addListener(new DockingWindowAdapter()
      {
         @Override
         public void windowClosed(DockingWindow dockingWindow)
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

      // Start with the accounts window unpinned.
      unPinAccountsView();
      // The listener is registered before the query accounts are set, so a query change raised by
      // setQueryAccounts reaches the chart.
      accountModel.addAccountModelListener(accountListener);
      NeoAccountProvider accountProvider = new NeoAccountProvider();
      accountModel.setAccountProvider(accountProvider);
      // With account selection disabled, query all accounts.
      if (AccountModel.isAccountsSelectionDisabled())
      {
         accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
      }
      mainView.add(layer, BorderLayout.CENTER);

      // Listen for events.
      updateListener = new OEViewUpdateListener(this, this);
      // Subscribes to account-select events, with this frame as the handler that receives them in
      // handleUpdate.
      EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
      setVisible(true);
   }

   public void readHelpURL()
   {
      // The help URL is looked up in the help bundle by the layout id.
      String newHelpExtURL = helpBundle.getString(LAYOUT_ID);
      setHelpExtURL(newHelpExtURL);
   }

   @Override
   public String getLayoutID()
   {
      return LAYOUT_ID;
   }

   @Override
   public void loadLayout(String id, SettingsData layout)
   {
      // The superclass and the chart's own settings load first, and the JSON block is applied
      // after them.
      super.loadLayout(id, layout);
      chartView.loadLayout(id, layout);
      try
      {
         // The JSON is the text written by saveLayout. When it is absent, only the linked flag at
         // the end is restored.
         String jsonSettings = layout.get(JSON_SETTINGS);

         if (jsonSettings != null)
         {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readTree(jsonSettings);

            chartView.loadLayoutJSON(rootNode);
            // "accounts" holds account numbers, each resolved to a node through the model. If the
            // array is missing, the exception is caught below and the account restore is skipped.
            JsonNode symbolNode = rootNode.get("accounts");
            Iterator<JsonNode> symbolNodes = symbolNode.elements();
            OEMessageAccount messageAccount = null;
            List<AccountNode> selectedAccountNodes = new ArrayList<AccountNode>();
            while (symbolNodes.hasNext())
            {
               if (messageAccount == null)
               {
                  messageAccount = new OEMessageAccount();
               }
               int accountNum = symbolNodes.next().intValue();
               AccountNode accountNode = accountModel.findNodeByAccountNumber(accountNum);
               selectedAccountNodes.add(accountNode);
            }
            // With account selection disabled, query all accounts instead of the saved ones.
            if (AccountModel.isAccountsSelectionDisabled())
            {
               unPinAccountsView();
               accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            }
            else
            {
               accountModel.setQueryAccounts(this, selectedAccountNodes);
               // Restores the layer's pinned state from the settings. The branch below then makes
               // the docking layout match it.
               accountsLayerUI.loadLayout(id, layout);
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
      // Read outside the try block, so the linked flag is restored even when the JSON fails; it
      // defaults to false.
      boolean linked = layout.getBoolean(id + ACCOUNT_LINKED, false);
      accountsLayerUI.setLinked(linked);
   }

   @Override
   public void saveLayout(String id, SettingsData layout)
   {
      // Mirrors loadLayout. The JSON holds the chart's fields followed by the accounts array, for
      // example "accounts" : [1001, 1002].
      super.saveLayout(id, layout);

      chartView.saveLayout(id, layout);

      accountsLayerUI.saveLayout(id, layout);
      layout.putBoolean(id + ACCOUNT_LINKED, accountsLayerUI.isLinked());

      StringWriter writer = new StringWriter();
      try
      {
         JsonFactory f = new JsonFactory();
         JsonGenerator g = f.createGenerator(writer).useDefaultPrettyPrinter();

         g.writeStartObject();
         chartView.saveLayoutJSON(g);

         g.writeArrayFieldStart("accounts");
         // The selected accounts are saved here, and loadLayout hands them back to
         // setQueryAccounts.
         List<AccountNode> selectedAccounts = accountModel.getSelectedAccounts();
         for (AccountNode node : selectedAccounts)
         {
            g.writeNumber(node.getAccountNumber());
         }
         g.writeEndArray();
         g.writeEndObject();
         g.close();
      }
      catch (Exception e)
      {
         StringOut.printException(e);
      }

      layout.put(JSON_SETTINGS, writer.toString());
      System.out.println(writer.toString());
   }

   /**
    * Disposes the superclass window first, then releases the chart, the layer UI and the account
    * model.
    */
   public void dispose()
   {
      super.dispose();
      EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
      if (chartView != null)
      {
         chartView.dispose();
      }
      accountsLayerUI.cleanup();
      accountModel.dispose();
   }

   @Override
   public void windowClosing(WindowEvent windowEvent)
   {
      // Announces the closing on the event registry, with this frame as both the event source and
      // the window.
      ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
      EventRegistry.postEvent("ClosedWindow", cWindowEvent);
   }

   /**
    * The remaining WindowListener callbacks have no work to do.
    */
   public void windowActivated(WindowEvent windowEvent)
   {
   }

   public void windowClosed(WindowEvent windowEvent)
   {
   }

   public void windowDeactivated(WindowEvent windowEvent)
   {
   }

   public void windowIconified(WindowEvent windowEvent)
   {
   }

   public void windowDeiconified(WindowEvent windowEvent)
   {
   }

   public void windowOpened(WindowEvent windowEvent)
   {
   }

   public void setStatus(int num)
   {
      // nothing
   }

   public void toggleToolBar()
   {
      chartView.toggleToolBar();
   }

   public void toggleAccountOverlay()
   {
      // The overlay toggles only while unpinned, because a pinned list is already visible in the
      // docked split.
      if (accountsLayerUI != null && !accountsLayerUI.isPinned())
      {
         accountsLayerUI.toggleDisplay();
      }
   }

   /**
    * Resets the toolbar toggle to released and unselected, closes the docked Accounts view, then
    * marks the layer unpinned.
    */
   public void unPinAccountsView()
   {
      // Close the pinned accounts view.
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

   @Override
   public void pinAccountsView()
   {
      // Split the accounts view on the left
      View view = viewMap.getView(ACCOUNTS_VIEWMAP_ID);
      if (view != null)
      {
         DockingWindowProperties props = view.getWindowProperties();
         props.setMinimizeEnabled(false);
         props.setMaximizeEnabled(false);
         chartView.getToolBar().getAccountSelect().setEnabled(false);
         // Wraps the root's current window in a new split with Accounts on the left, with the
         // divider at 0.15 of the width. The account toggle is disabled while pinned.
         SplitWindow splitWindow = new SplitWindow(true, dividerLoc, view, rootWindow.getWindow());
         rootWindow.setWindow(splitWindow);
      }
   }

   public boolean getPinned()
   {
      return accountsLayerUI.isPinned();
   }

   /**
    * True only for an account search whose owner is this frame.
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
    * An event belongs to this frame when its source is this frame's own model instance or a
    * component inside this frame.
    */
   private boolean cameFromUs(Object source)
   {
      boolean fromUs = false;
      if (source instanceof AccountModel)
      {
         AccountModel srcAccountModel = (AccountModel) source;
         if (srcAccountModel == accountModel)
         {
            fromUs = true;
         }
      }
      else if (source instanceof Component)
      {
         // now see who the parent ILFrame of the source is.
         ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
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

   @Override
   public void handleUpdate(UpdateReceivedEvent event)
   {
      // Get the event source
      Object source = event.getSource();

      // && binds tighter, so this reads (linked and not ours) or from our search. An unlinked
      // frame still accepts a selection made in its own search, and a linked frame does not
      // re-apply its own changes.
      if (isAccountLinked() && !cameFromUs(source) ||
          cameFromSearch(source))
      {
         Object obj = event.getUpdate();
         if (obj instanceof OEMessage)
         {
            OEMessage message = (OEMessage) obj;
            switch (message.getID())
            {
               // Only messages with this ID are acted on. The model applies the cycled selection,
               // then the title is refreshed.
               case 0xf114:
                  accountModel.handleCycledAccountSelect(message, source);
                  updateTitle();
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Forwards query changes to the chart as plain account numbers. The server-name callback is
    * ignored.
    */
   private class AccountModelHandler extends AccountModelAdapter
   {
      public AccountModelHandler()
      {

      }

      @Override
      public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source)
      {
         // For example, nodes for accounts 1001 and 1002 become [1001, 1002].
         List<Integer> accountNumbers = queryAccountNodes.stream().map(m -> m.getAccountNumber()).
            collect(Collectors.toList());
         chartView.accountChanged(accountNumbers);
      }

      @Override
      public void serverConnectionName(String serverConnectionName)
      {

      }
   }
}
