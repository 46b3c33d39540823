package com.rentazo.fa.view.oe;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable,
                                                                    Processor, OEAccountActionFrame,
                                                                    LogonDoneListener, OEChangeParentOwner,
                                                                    LinkButtonChangedListener,
                                                                    AccountsLayerPinnable, HasActiveSymbol
{

   protected ActionButtonListPanel leftActionPanel, rightActionPanel, topActionPanel, bottomActionPanel;

   private OEHistoryView historyView;
   private OELogView logView;
   private OEOpenPositionsView openPosView;

   private OEAccountToolBar toolBar;

   private AutoLoadLayoutData autoLoadLayout = null;


   private List<OEAccountView> tabViews = new ArrayList<OEAccountView>();

   private OrderEntryDefaults defaults = null;

   private OEHistoryReaderX reader;

   private AccountModel accountModel = new AccountModel();

   private boolean cycleQtyToOrder = false;
   private boolean cycleContraSideToOrder = false;
   private boolean cycleRefIdToOrder = false;
   private boolean cycleAcctToOrder = false;

   private boolean loggedIn = false;

   /**
    * Any positive value also marks the window as linked out. Zero or less only updates the link
    * value.
    */
   @Override
   public void linkButtonChanged(LinkButton linkButton, int newValue)
   {
      setLinked(newValue);
      if (newValue > 0)
      {
	// this window just got linked, assume linked out
	setLinkedOut(newValue);
      }
   }

   /**
    * The index must be valid for tabViews, or ArrayList.get throws; null entries are skipped. Each
    * column gets fresh hints from its own key, e.g. name "Acct", column 2 -> "AcctFieldFormat2".
    */
   public void loadAccountWindowColumnFormatSettings(String name, SettingsData layout, int index)
   {
      Object comp = tabViews.get(index);

      if (comp != null)
      {
	OEAccountView oeAccountView = (OEAccountView) comp;
	OESortTableColumnModel columnModel = oeAccountView.getColumnModel();

	if (columnModel != null)
	{
	  for (int i = 0; i < columnModel.getColumnCount(); i++)
	  {
	    columnModel.getColumn(i);

	    FieldFormattingHints hints = new FieldFormattingHints();
	    hints.loadLayout(name + "FieldFormat" + i, layout);

	    oeAccountView.getTableView().setFormattingHints(i, hints);
	  }
	}
      }
   }

   /**
    * defaults must be non-null. Both fonts fall back to accountFont. They are also written into
    * defaults, so later readers see the layout's fonts.
    */
   protected void loadActionButtonPanels(String name, SettingsData layout)
   {
      leftActionPanel.loadLayout(name + "LeftA", layout);
      rightActionPanel.loadLayout(name + "RightA", layout);
      topActionPanel.loadLayout(name + "TopA", layout);
      bottomActionPanel.loadLayout(name + "BottomA", layout);

      Font font = SettingsData.getLayoutFont(layout,
	 name + ACTION_FONT_ID, name + ACTION_FONT_STYLE, name + ACTION_FONT_SIZE, accountFont, true);


      defaults.putFont("account.view.action.font",
	 "account.view.action.font.style",
	 "account.view.action.font.size",
	 font);

      Font listFont = SettingsData.getLayoutFont(layout, name + ACTION_FONT_LIST_ID, name + ACTION_FONT_LIST_STYLE, name + ACTION_FONT_LIST_SIZE, accountFont, true);

      defaults.putFont("account.view.action.font.list",
	 "account.view.action.font.list.style",
	 "account.view.action.font.list.size",
	 listFont);

      leftActionPanel.setFont(font);
      rightActionPanel.setFont(font);
      topActionPanel.setFont(font);
      bottomActionPanel.setFont(font);

      leftActionPanel.setListButtonFont(listFont);
      rightActionPanel.setListButtonFont(listFont);
      topActionPanel.setListButtonFont(listFont);
      bottomActionPanel.setListButtonFont(listFont);

      // Visibility changes only when the "<name><Side>A.show" key exists, e.g. "AcctLeftA.show".
      // Any value other than "true" (case-insensitive) hides the panel.
      String layoutItem = SettingsData.getLayout(layout, name + "LeftA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	leftActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.left", String.valueOf(showPanel));
      }
      layoutItem = SettingsData.getLayout(layout, name + "RightA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	rightActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.right", String.valueOf(showPanel));
      }

      layoutItem = SettingsData.getLayout(layout, name + "TopA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	topActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.top", String.valueOf(showPanel));
      }

      layoutItem = SettingsData.getLayout(layout, name + "BottomA" + ".show");
      if (layoutItem != null)
      {
	boolean showPanel = Boolean.valueOf(layoutItem).booleanValue();
	bottomActionPanel.setVisible(showPanel);
	defaults.setProperty(null, "account.view.action.show.bottom", String.valueOf(showPanel));
      }


      // The lock state comes from the global setting, not from the layout.
      setLocked(OESettingsData.isLockedOrderPanel());
   }

   /**
    * Keys are name + TAB_ID + suffix + tab index, e.g. ".auto.export.on0" for tab 0. A value that
    * is not a valid long for the interval keys throws NumberFormatException, which stops loading
    * for the rest of the tabs.
    */
   protected void loadAutoExportSettings(String name, SettingsData layout)
   {
      String tabLayoutName = name.concat(TAB_ID);
      for (int i = 0; i < tabViews.size(); i++)
      {
	OEAccountView view = tabViews.get(i);
	if (view != null)
	{
	  SettingsData.getLayout(layout, tabLayoutName + ".tab.view.id" + i);
	  AutoExportSettings exportSettings = view.getAutoExportSettings();
	  if (exportSettings != null)
	  {
	    String layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.on" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportOn(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.seconds.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSecondsSelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.daily.selected" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportDailySelected(Boolean.parseBoolean(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportInterval(Long.parseLong(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.interval.seconds" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportIntervalSeconds(Long.parseLong(layoutItem));
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.daily" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportDaily(layoutItem);
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.file" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setExportFile(layoutItem);
	    }

	    layoutItem = SettingsData.getLayout(layout, tabLayoutName + ".auto.export.file.filter.id" + i);
	    if (layoutItem != null)
	    {
	      exportSettings.setFilterId(layoutItem);
	    }

	    // Unlike the other fields, append-timestamp is always written. A missing key sets it to
	    // false instead of keeping the current value.
	    boolean append = SettingsData.getLayoutBoolean(layout, tabLayoutName + ".auto.export.append" + i, false);
	    exportSettings.setAppendTimeStamp(append);
	  }

	  // The settings object is handed back even when the view returned null.
	  view.setAutoExportSettings(exportSettings);
	}
      }
   }

   /**
    * colorWholeRow defaults to true when the property is absent.
    */
   protected void loadColorStuff(OrderEntryDefaults defaults)
   {
      setRowFGColor(defaults.getFGRowColor());
      setRowBGColor(defaults.getBGRowColor());
      boolean colorWholeRow = defaults.getBooleanProperty(null, "account.view.colorWholeRow", true);
      setColorWholeRow(colorWholeRow);
   }

   protected void loadColorWholeRow()
   {
      // colorWholeRow defaults to true
      boolean colorWholeRow = true;
      // This reads the shared defaults from OESettingsData, not the defaults field.
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      String tempString = defaults.getProperty(null, "account.view.colorWholeRow");
      if (tempString != null)
      {
	colorWholeRow = Boolean.valueOf(tempString).booleanValue();
      }
      setColorWholeRow(colorWholeRow);
   }


   /**
    * This acts only when the global shift state equals 402; otherwise it does nothing. It looks up
    * "<layoutID>Default", then "<super layoutID>Default", and calls initDefaults only when neither
    * exists. A null settings collection means nothing happens.
    */
   @Override
   public void loadDefaultLayout()
   {
      int shiftState = GlobalHotKeyHandler.getShiftState();
      StringOut.println("shiftState:" + shiftState);
      if (shiftState == 402)
      {
	// try this window's default layout, then the superclass one, then the built-in defaults
	String windowID = getLayoutID();
	SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
	if (setColl != null)
	{
	  SettingsData settingsData = setColl.get(windowID + "Default");
	  if (settingsData != null)
	  {
	    // Linkage is turned off and the link reset to 0 before loading, so a default layout never
	    // arrives linked.
	    setDoLinkage(false);
	    setLinked(0);
	    loadLayout(windowID + "Default", settingsData);
	  }
	  else
	  {
	    windowID = super.getLayoutID();
	    settingsData = setColl.get(windowID + "Default");
	    if (settingsData != null)
	    {
	      setDoLinkage(false);
	      setLinked(0);
	      loadLayout(windowID + "Default", settingsData);
	    }
	    else
	    {
	      initDefaults();
	    }
	  }
	}
      }
   }

   /**
    * historyView.setDefaults runs after the layout load so it sees the defaults written during
    * that load. It needs historyView and defaults to be set.
    */
   private void loadLayout()
   {

      loadLayout(autoLoadLayout);
      historyView.setDefaults(accountFont, defaults);
   }

   /**
    * A null argument means no layout was cached. The accounts view is then unpinned and the four
    * history options are reset to fixed values: overnight-only false, done-away-only false, group
    * by symbol/side/destination false, group by original order id true. A non-null layout whose
    * autoLoad() is false loads nothing, but subscriptions and the action button panels still run.
    */
   private void loadLayout(AutoLoadLayoutData alld)
   {
      if (alld != null)
      {
	if (alld.autoLoad())
	{
	  loadLayout(alld.getName(), alld.getLayout());
	  // Marks the cached layout as applied once loadLayout has used it.
	  alld.setNeedsLoading(false);
	}
      }
      else
      {
	// no cached layout: unpin the accounts view and reset the history view options
	unPinAccountsView();
	defaults.setProperty(null, "account.view.show.overnight.only", "false");
	defaults.setProperty(null, "account.view.show.done.away.only", "false");
	defaults.setProperty(null, "account.view.group.by.symbol.side.destination", "false");
	defaults.setProperty(null, "account.view.group.by.original.order.id", "true");
      }
      PosReconInfoProvider.getInstance().querySodReconInfo(this);

      if (toolBar != null)
      {
	toolBar.setWindowLayoutLocked(getIsLockedWindow());
	checkBanners();
      }


      // subscription happens each time the layout is read
      accountModel.getAccountProvider().subscribe();

      // This runs on every layout load, including when nothing was cached.
      accountModel.subscribeToSelectedAccounts(this, true, true);

      // The action button panels are loaded only from a cached layout. On the null path they keep
      // their current state.
      if (alld != null)
      {
	loadActionButtonPanels(alld.getName(), alld.getLayout());
      }
   }


   /**
    * The connection test and the loop over tabViews run later on the Swing event thread. A
    * connection lost between the call and that moment means no banners are checked.
    */
   public void checkBanners()
   {
      SwingUtilities.invokeLater(() ->
      {
	if (OEServerConnection.isConnected())
	{
	  for (OEAccountView accountView : tabViews)
	  {
	    accountView.checkBanners();
	  }
	}
      });
   }


   /**
    * Before logon only the superclass part of the layout is applied, and the layout is cached in
    * autoLoadLayout so the rest can be applied after logon. Each call before logon replaces the
    * cache, so only the last layout is kept.
    */
   @Override
   public void loadLayout(String name, SettingsData layout)
   {
      // before logging in, let the superclass handle the load;
      // once logged in, load the whole layout.
      if (loggedIn)
      {
	loadTheLayout(name, layout);
      }
      else
      {
	// cache the layout so the rest can be loaded after logging in
	autoLoadLayout = new AutoLoadLayoutData(name, layout);

	super.loadLayout(name, layout);
      }
   }

   /**
    * Colors are stored in defaults as the integer from getRGB(), read back through the getter so
    * the stored value matches what was applied.
    */
   protected void loadLayoutColor(String name, SettingsData layout)
   {
      String layoutItem = SettingsData.getLayout(layout, name + ".account.row.foreground.color");
      if (layoutItem != null)
      {
	setRowFGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.BLACK));
	defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(getRowFGColor().getRGB()));
      }

      // The key is matched exactly as spelled here, so layouts saved under this spelling keep
      // loading.
      layoutItem = SettingsData.getLayout(layout, name + ".account.row.backgrolund.color");
      if (layoutItem != null)
      {
	setRowBGColor(OrderEntryDefaults.parseColorProperty(layoutItem, Color.WHITE));
	defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(getRowBGColor().getRGB()));
      }
      layoutItem = SettingsData.getLayout(layout, name + ".account.row.color.all");
      if (layoutItem != null)
      {
	setColorWholeRow(Boolean.valueOf(layoutItem).booleanValue());
	defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(getColorWholeRow()));
      }
      layoutItem = SettingsData.getLayout(layout, name + ".account.row.color.custom");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.colorCustomRow", layoutItem);
      }
   }

   /**
    * Apart from the log-status key, keys are name plus the property with no separator, e.g. name
    * "Acct" -> "Acctaccount.view.pandl.last". A missing key leaves the existing default in place.
    */
   protected void loadLayoutGeneral(String name, SettingsData layout)
   {
      String layoutItem = SettingsData.getLayout(layout, name + ".account.log.status");
      if (layoutItem != null)
      {
	List<Integer> statusIDs = parseStatus(layoutItem);
	if (logView != null)
	{
	  logView.setStatusFilter(statusIDs);
	}
	defaults.setProperty(null, "oe.key.order.entry.log", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.lastPrePostBidAskDuring");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.bidShortAskLong");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.bidShortAskLong", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.last");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.last", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.pandl.last+");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.pandl.last+", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.done.away.only");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.done.away.only", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.overnight.only");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.overnight.only", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.group.by.symbol.side.destination");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.group.by.symbol.side.destination", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.group.by.original.order.id");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.group.by.original.order.id", layoutItem);
      }

      // The four history flags are read back from defaults after the keys above are written, so
      // the producer gets layout values where present and earlier defaults elsewhere. reader must
      // be non-null here.
      OEHistoryDataX historyData = reader.getHistoryDataProducer();
      if (historyData != null)
      {
	boolean overNight = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
	boolean doneAway = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
	boolean groupBy = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
	boolean originalOrderID = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
	historyData.setDefaults(overNight, doneAway, groupBy, originalOrderID);
      }
      if (openPosView != null)
      {
	openPosView.setPercentMenuText(getDefaults());
      }

      // Always written, so a layout without this key resets new-entries-at-top to false.
      boolean topDownLog = SettingsData.getLayoutBoolean(layout, name + "order.log.new.entries.at.top",
	 false);
      defaults.setBooleanProperty(null, "order.log.new.entries.at.top", topDownLog);

      layoutItem = SettingsData.getLayout(layout, name + "position.view.treat.sell.without.as.short");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "position.view.treat.sell.without.as.short", layoutItem);
	// The reader is updated right away so it uses the new sell-as-short setting without waiting
	// for a later load.
	if (reader != null)
	{
	  reader.setTreatSellsAsShort(isTreatSellAsShort(defaults));
	}
      }

      // This runs after the sell-as-short default is stored, so the history preferences see it.
      setHistoryPrefs(defaults);

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.username");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.username", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.dest");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.dest", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.refid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.refid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.mainorderid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.mainorderid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.exchange");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.exchange", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.filter.show.banners");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.filter.show.banners", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.single.click.cycling");
      if (layoutItem != null)
      {
	// Presence is tested first so the migration runs only for layouts that carry the key.
	boolean singleClick = SettingsData.getLayoutBoolean(layout, name + "oe.key.single.click.cycling",
	   false);
	UserData.checkMigrateSingleClickCycling(singleClick, AllApplet.getMainWindowContainer());
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.qty.to.order");
      if (layoutItem != null)
      {
	// The four cycle fields keep their previous values when their key is absent.
	cycleQtyToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.qty.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.qty.to.order", cycleQtyToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.contraSide.to.order");
      if (layoutItem != null)
      {
	cycleContraSideToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.contraSide.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.contraSide.to.order", cycleContraSideToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.position.refId.to.order");
      if (layoutItem != null)
      {
	cycleRefIdToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.position.refId.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.position.refId.to.order", cycleRefIdToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oe.key.cycle.position.account.to.order");
      if (layoutItem != null)
      {
	cycleAcctToOrder = SettingsData.getLayoutBoolean(layout, name + "oe.key.cycle.position.account.to.order",
	   false);
	defaults.setBooleanProperty(null, "oe.key.cycle.position.account.to.order", cycleAcctToOrder);
      }

      layoutItem = SettingsData.getLayout(layout, name + "oev.pref.views.show.banners.lid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "oev.pref.views.show.banners.lid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.summary");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.summary", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.order.log");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.order.log", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.pending");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.pending", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.history");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.history", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.open.pos");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.open.pos", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.closed.pos");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.closed.pos", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.average.prices");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.average.prices", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.horz.grid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.horz.grid", layoutItem);
      }

      layoutItem = SettingsData.getLayout(layout, name + "account.view.show.vert.grid");
      if (layoutItem != null)
      {
	defaults.setProperty(null, "account.view.show.vert.grid", layoutItem);
      }
   }

}
