/*
 * Turns the results of a set of server filters into the rows of a symbol grid: a symbol is shown
 * when enough filters returned it and it passes the exchange and group rules, up to a row limit,
 * and is then optionally ranked. Filter result events, group settings events and a 30-second Swing
 * timer build the candidate list on the calling thread. That list is queued as a FilterTask on a
 * single daemon worker, which subscribes to each symbol's data, waits up to 10 seconds, ranks, and
 * posts the new rows to the EDT, logging newly added symbols. Ranking rule changes and a one-shot
 * ranking timer queue further tasks that re-rank the committed symbols. Each task edits a copy of
 * the shared FilterState and publishes it when done; an atomic shutdown flag set by cleanup makes
 * later tasks and EDT updates return early. setLogView must be called before changeToNewFilters,
 * which setDefaults and loadLayout both use.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.ExchangeSelectionUtil;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.filter.FilterResult;
import com.rentazo.fa.data.ranking.LocalRankingEngine;
import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingEngineBase;
import com.rentazo.fa.data.ranking.RankingItem;
import com.rentazo.fa.data.ranking.RankingSettingsData;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.filter.FilterResultsChangedEvent;
import com.rentazo.fa.event.qw.ranking.RankingCollectionEditEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ClearLogAction;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.qw.QWTable;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements RankingEngineBase by reading from filterRankingEngine and routing ranking changes
 * through queued FilterTask work.
 */
public final class FilterTable extends QWTable implements RankingEngineBase
{
  private static final long serialVersionUID = 3011782411953823509L;

  private static final String SELECT_MENU = stringBundle.getString("FT_Select_menu");
  private static final String OPTIONS_MENU_ITEM = stringBundle.getString("Options_mi");
  private static final String CLEAR_LOG_MENU_ITEM = stringBundle.getString("ClearLog_mi");
  private static final String PRINT_MENU_ITEM = stringBundle.getString("Print_mi");
  private static final String HELP_MENU_ITEM = stringBundle.getString("HelpMenu");
  /**
   * Layout key suffixes; each is appended to the layout name given to saveLayout and loadLayout,
   * with a numeric index added for repeated entries.
   */
  private static final String FILTER_NAME_LID = "FilterName";
  private static final String NUM_FILTERS_LID = "NumOfFilters";
  private static final String FILTER_LIST_NAME_LID = "FilterListName";
  private static final String NUM_SYMS_LID = "NumFSyms";
  private static final String GROUP_LIST_LID = "GroupList";
  private static final String MIN_NUM_FILTERS_LID = "MinNum";
  private static final String SHOW_ALL_EXCHANGES_LID = "ShowAllExchanges";
  private static final String EXCHANGE_COUNT_LID = "ExchangeCount";
  private static final String EXCHANGE_NAME_LID = "ExchangeName";
  private static final String EXCHANGE_CODE_LID = "ExchangeCode";
  private static final String EXCHANGE_DESC_LID = "ExchangeDescription";
  private static final String SEC_AND_EXC_KEY_LID = "SecAndExcKey";
  private static final String INTERNATIONAL_LID = "International";

  /**
   * Measured from filtersChangedStartTime, which changeToNewFilters resets; a filter silent for
   * longer is treated as returned so the table can still be built from the others.
   */
  private static final long FILTER_TIME_OUT = 10000L; //  10 seconds
  private static final int DEFAULT_NUM_SYMBOLS_TO_DISPLAY = 100;

  /**
   * Period in milliseconds of filterUpdaterTimer; a tick either rebuilds the list, when
   * filtersChanged is set, or only rechecks the filter timeout.
   */
  private static final int SLEEP_TIME = 30 * 1000;
  /**
   * Upper bound applied by setNumSymbolsToDisplay, and the default for a layout with no saved
   * count.
   */
  private static final int MAX_NUM_SYMBOLS = 100;
  private static final int MAX_NUM_ROWS = 100;
  /**
   * Read from the JVM system property of the same name through Boolean.getBoolean; when true,
   * setNumSymbolsToDisplay keeps counts above MAX_NUM_SYMBOLS.
   */
  private static final boolean overrideMaxSymbols = Boolean.getBoolean("overrideMaxSymbols");

  private final Logger log = LoggerFactory.getLogger("RankingAndFilteringLog");

  /**
   * Filters whose results are combined; swapped by changeToNewFilters after the old ones are
   * unsubscribed.
   */
  private FilterList currentFilters;
  final FilterView parentView;

  private int numSymbolsToDisplay = DEFAULT_NUM_SYMBOLS_TO_DISPLAY;
  /**
   * Exchanges a symbol must belong to when isAllExchanges is false; an empty list disables the
   * exchange test in matchesFilter.
   */
  private List<ExchangeCode> userExchangeList = new ArrayList<ExchangeCode>(Arrays.asList(ExchangeSelectionUtil.DEFAULT_LIST));
  private boolean isAllExchanges = false;
  private String groupListName;
  /**
   * Cached security IDs of the selected group, with key and value the same string; null means
   * rebuild on the next matchesFilter call.
   */
  private Hashtable<String, String> groupSymbols;
  /**
   * A symbol must appear in at least this many of currentFilters to be shown.
   */
  private int minNumFiltersToMatch;
  private LogView logView;
  private NPopupMenu popupMenu;
  private PrintAction printAction;
  /**
   * Set when filter results change and consumed by the updater timer, so a rebuild that returned
   * early because filters were pending is retried on the next tick.
   */
  private boolean filtersChanged = false;
  /**
   * Limits the timeout message to the pass that first detects it after a filter change; reset by
   * changeToNewFilters.
   */
  private boolean filtersNotReturnedNotified;
  private long filtersChangedStartTime;

  private FilterUpdaterActionListener updaterActionListener;
  private Timer filterUpdaterTimer;

  private final FilterChangeOptionsListener filterChangeOptionsListener = new FilterChangeOptionsListener();
  private final FilterChangeListener filterChangeListener = new FilterChangeListener();
  private boolean inited = false;
  private boolean isLogging = true;

  //  For ranking...
  private LocalRankingEngine filterRankingEngine = new LocalRankingEngine("FilterTable");
  /**
   * One-shot timer that queues a RANKING_TIMER_FIRED task; restarted by each ranking task, so the
   * interval runs from the end of one ranking pass to the start of the next.
   */
  private Timer rankingTimer = null;

  /**
   * Last committed snapshot of candidates, ranked list and subscriber; worker tasks edit a copy
   * and replace this reference when done.
   */
  private FilterState currentState = new FilterState();

  /**
   * Set once by cleanup; the worker, the EDT callbacks and the public ranking methods check it so
   * no work runs against a torn-down view.
   */
  private AtomicBoolean shutdown = new AtomicBoolean(false);

  /**
   * Single worker thread that runs FilterTask instances one after another, so snapshot updates do
   * not overlap.
   */
  private final ExecutorService filterTaskExecutorService;


  public FilterTable(FilterView parentView)
  {
    super(false);

    this.parentView = parentView;
    // printAction and viewMenu are assigned in addTableMenuItems, so that method must have run
    // before these calls.
    printAction.setPrintable(parentView);
    getViewMenu().setParent(parentView);
    // Both timers are created here, before any filter change can reach recalculateSymbolsNow
    // through updaterActionListener.
    initFilterUpdater();
    initRankingTimer();
    setWindowID("FilterF");

    // Drag and drop over the table is rejected, so symbols cannot be dropped into this view.
    getTable().setDropTarget(new DropTarget(getTable(), new DropTargetAdapter()
    {
      public void drop(DropTargetDropEvent dtde)
      {
        dtde.rejectDrop();
      }


      public void dragOver(DropTargetDragEvent dtde)
      {
        dtde.rejectDrag();
      }
    }));

    // One core and one maximum thread with an unbounded queue: tasks run in submission order on
    // one background thread, which keeps the EDT free while a task waits on symbol subscriptions.
    this.filterTaskExecutorService =
        new ThreadPoolExecutor(
            1, // min threads
            1, // max threads
            0L,
            TimeUnit.MILLISECONDS,
            new CoalesceTasksQueue(),
            new ThreadFactory()
            {
              @Override
              public Thread newThread(Runnable runnable)
              {
                SecurityManager securityManager = System.getSecurityManager();
                // Uses the security manager's thread group when one is installed, otherwise the
                // creating thread's group.
                ThreadGroup group = securityManager != null ? securityManager.getThreadGroup() :
                        Thread.currentThread().getThreadGroup();
                Thread thread = new Thread(group,
                                           runnable,
                                           FilterTable.class.getSimpleName() + " Subscriber",
                                           0); // default thread stack size

                // A new thread inherits daemon status and priority from its creator; both are
                // reset so a pending task does not keep the JVM alive and runs at normal priority.
                if (!thread.isDaemon())
                {
                  thread.setDaemon(true);
                }
                if (thread.getPriority() != Thread.NORM_PRIORITY)
                {
                  thread.setPriority(Thread.NORM_PRIORITY);
                }
                return thread;
              }
            });

    // Applied after parentView is assigned so setTableFont can also pass the font to the parent
    // view.
    setTableFont(FontList.getThemeFont());
    setCurrentColorScheme(ColorSchemeCollection.getMasterList().getThemeColorScheme(true));
  }


  /**
   * Registers the three event listeners at most once; changeToNewFilters calls this, so the
   * listeners are in place as soon as the first filter set is applied.
   */
  public void init()
  {
    if (!inited)
    {
      inited = true;

      EventRegistry.addListener(SettingsEvent.class.getSimpleName(), new GroupListListener(this));
      EventRegistry.addListener(FilterResultsChangedEvent.class.getSimpleName(), new FilterResultsListener(this));
      EventRegistry.addListener(RankingCollectionEditEvent.class.getSimpleName(), new RankingCollectionEditListener(this));
    }
  }


  public void cleanup()
  {
    // compareAndSet lets only the first call run the teardown; later calls do nothing.
    if (this.shutdown.compareAndSet(false, true))
    {

      //  Stop notifications.
      rankingTimer.stop();
      // Unsubscribes the server filters still held in currentFilters.
      unsubscribeFilters();
      EventRegistry.removeListener(SettingsEvent.class.getSimpleName(), this);
      EventRegistry.removeListener(FilterResultsChangedEvent.class.getSimpleName(), this);
      EventRegistry.removeListener(RankingCollectionEditEvent.class.getSimpleName(), this);

      if (this.filterUpdaterTimer != null)
      {
        this.filterUpdaterTimer.stop();
      }

      //  Handle symbol subscriptions.
      if (this.currentState != null)
      {
        // Releases the symbol listeners of the committed snapshot; a task still running disposes
        // its own new subscriber when it sees the shutdown flag.
        final FilterSymbolSubscriber subscriber = this.currentState.getFilterSymbolSubscriber();
        if (subscriber != null)
        {
          subscriber.dispose();
        }
      }

      // shutdown still lets queued tasks start, but FilterTask.run returns at once because the
      // flag is already set.
      this.filterTaskExecutorService.shutdown();

      //  Shut down ranking engine.
      this.filterRankingEngine.cleanup();

      //  -------------------------------------------------------
      //  Finish being cleaned up by the view.
      super.cleanup();
    }
  }


  public LocalRankingEngine getRankingEngine()
  {
    return this.filterRankingEngine;
  }


  /**
   * Fallback configuration of three exchange codes and one filter, applied through the same path
   * as a user change; a minimum of 1 means any symbol that filter returns qualifies.
   */
  public void setDefaults()
  {

    List<ExchangeCode> exchangeList = new ArrayList<ExchangeCode>();
    exchangeList.add(ExchangeCode.getExchangeCode(13));
    exchangeList.add(ExchangeCode.getExchangeCode(15));
    exchangeList.add(ExchangeCode.getExchangeCode(14));
    setExchangeList(exchangeList);

    FilterList filterList = new FilterList();
    filterList.setUserData(UserData.getMasterUser());
    filterList.addFilter("Volume - Most Active");
    changeToNewFilters(filterList, 1);
  }


  /**
   * Builds the table's popup. printAction and viewMenu are created here, and the menu is kept in
   * popupMenu so setLogView can give the log view the same menu.
   */
  protected void addTableMenuItems(NPopupMenu inMenu)
  {

    JMenuItem optionsDialogMI = new JMenuItem(OPTIONS_MENU_ITEM);
    optionsDialogMI.addActionListener(new FilterOptionsDialogListener());
    inMenu.add(optionsDialogMI);

    JMenuItem moreMenuItem = new JMenuItem(SELECT_MENU);
    moreMenuItem.addActionListener(new MoreMenuItemHandler());
    inMenu.add(moreMenuItem);

    JMenuItem insertFieldMI = new JMenuItem("Select Fields...");
    insertFieldMI.addActionListener(selectFieldsListener);
    inMenu.add(insertFieldMI);

    viewMenu = new ViewMenu();
    inMenu.add(getViewMenu());

    JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
    printAction = new PrintAction();
    printMI.addActionListener(printAction);
    inMenu.add(printMI);

    JMenuItem clearMI = new JMenuItem(CLEAR_LOG_MENU_ITEM);
    ClearLogAction clearLogAction = new ClearLogAction(true);
    clearLogAction.setFilterTable(this);
    clearMI.addActionListener(clearLogAction);
    inMenu.add(clearMI);

    // The help entry and its separator are added only when feature 58 is enabled for the master
    // user.
    if (UserData.getMasterUser().isFeatureEnabled(58))
    {
      inMenu.add(new JSeparator());
      JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
      HelpAction helpAction = new HelpAction();
      helpAction.setSource(this);
      helpMI.addActionListener(helpAction);
      inMenu.add(helpMI);
    }

    popupMenu = inMenu;
  }


  public boolean isLogging()
  {
    return isLogging;
  }


  public void setLogging(boolean logging)
  {
    isLogging = logging;
  }


  public void clearLog()
  {
    // Requires logView to have been set through setLogView.
    logView.clear();
  }


  public LogView getLogView()
  {
    return logView;
  }


  public void setLogView(LogView logView)
  {
    this.logView = logView;

    // popupMenu comes from addTableMenuItems, so the log view shares the table's menu.
    logView.setupPopupMenu(popupMenu);
  }


  /**
   * Applies three display rules to one candidate in order, filter count, then exchange, then
   * group, and skips the later rules once one fails. Example with minNumFiltersToMatch 2: a symbol
   * returned by one filter fails the first test whatever its exchange or group.
   */
  private boolean matchesFilter(SymbolCount symbolCount)
  {
    boolean isMatch = true;

    if (symbolCount.inFilterCount < minNumFiltersToMatch)
    {
      isMatch = false;
    }

    //  If not all exchanges, see if this security is from an exchange that we want.
    if (isMatch && !isAllExchanges)
    {
      // An empty exchange list places no restriction even when isAllExchanges is false.
      if (userExchangeList.size() > 0)
      {
        ExchangeCode code = ExchangeCode.findExchangeCode(symbolCount.getExchange());
        if (!userExchangeList.contains(code))
        {
          isMatch = false;
        }
      }
    }

    if (isMatch && groupListName != null)
    {
      final GroupList groupList = (GroupList)UserData.getMasterUser().getSettingsCollection(2).get(groupListName);
      // A cached group set is reused for ordinary and customer field groups, but a global group's
      // set is rebuilt on every call, once per candidate, since its contents come from
      // GlobalGroup. When the group no longer resolves, the previous cache, if any, stays in use.
      if (groupList != null && (groupSymbols == null || groupList.isGlobalGroup()))
      {
        groupSymbols = getGroupSymbols();
      }
      if (groupSymbols != null)
      {
        // The table is keyed by security ID, so the candidate's symbol string must equal the ID
        // produced in getGroupSymbols.
        String symbol = groupSymbols.get(symbolCount.symbol);
        if (symbol == null)
        {
          isMatch = false;
        }
      }
    }
    return isMatch;
  }


  //===========================================
  //    Columns

  private static int[] defaultFilterFieldIDs = {3841, 116, 3845, 35, 34, 118, 3856};

  protected List<ILFieldID> getDefaultFields()
  {
    // Seven default columns; getDefaultColumnWidths returns seven matching widths.
    return FieldIDList.createFieldList(defaultFilterFieldIDs);
  }


  protected int[] getDefaultColumnWidths()
  {
    int[] defaultWidths = {75, 75, 75, 75, 75, 75, 75};
    return defaultWidths;
  }


  /**
   * Resolves groupListName to a set of security IDs and re-registers this table for change notices
   * from that group. Listeners on every global group and on CustomerFieldGroups are removed first,
   * so afterwards the table is registered with at most the one group now selected. An unresolved
   * name yields an empty table, which makes matchesFilter reject every symbol until groupSymbols
   * is reset to null.
   */
  private Hashtable<String, String> getGroupSymbols()
  {
    Collection<String> groupSymbolList = null;

    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
    final GroupList groupList = (GroupList)settingsCollection.get(groupListName);

    for (GlobalGroup listener : GlobalGroupRepository.INSTANCE.getGlobalGroups())
    {
      listener.removeResultListener(this);
    }
    CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);

    if (groupList != null)
    {
      if (groupList.isGlobalGroup())
      {
        GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
        if (globalGroup == null)
        {
          globalGroup = new GlobalGroup(groupList);
          GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
        }
        // Groups that contain a position item are not pushed to the GlobalGroup here; other global
        // groups hand it the current GroupList.
        if (!groupList.containsPositionItem())
        {
          globalGroup.setGroupList(groupList, true);
        }
        // Changes to the global group arrive through updateGlobalGroup.
        globalGroup.addResultListener(this);
        groupSymbolList = globalGroup.getSymbolList();
      }
      else if (groupList.isCustomerFieldGroup())
      {
        groupSymbolList = groupList.getSymbolList();
        // Changes to this customer field group arrive through customerFieldSymbolListChanged.
        CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);
      }
      else
      {
        groupSymbolList = groupList.getSymbolList();
      }
    }
    Hashtable<String, String> groupSymbols = new Hashtable<String, String>();

    if (groupSymbolList != null)
    {
      for (String symbol : groupSymbolList)
      {
        // Symbols not in the portfolio get a new SymbolData only to derive the security ID.
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        if (symbolData == null)
        {
          symbolData = SymbolDataFactory.newInstance(symbol);
        }

        groupSymbols.put(symbolData.getSecurityID(), symbolData.getSecurityID());
      }
    }
    return groupSymbols;
  }


  /**
   * Fills filteredSymbols with candidates that pass matchesFilter, in first-seen order, stopping
   * once numSymbolsToDisplay are collected; returns false, leaving the list empty, while a filter
   * is still pending. Example: with 250 candidates of which 120 pass and a limit of 100, the loop
   * stops at the 100th match and later candidates are not tested.
   */
  private boolean filteredAllSymbols(List<SymbolCount> filteredSymbols)
  {
    //  Read-Only list of all filtered symbols that exist in all slices.
    List<SymbolCount> allSymbols = new ArrayList<SymbolCount>();

    //  Get read-only list of all filtered symbols.
    boolean haveAllInformation = calculateAllSymbols(allSymbols);

    //  Go thru list of all filtered symbols and return sub-list matching number of rows to display.
    if (haveAllInformation)
    {
      int numSymbols = 0;
      for (SymbolCount symbolCount : allSymbols)
      {
        if (matchesFilter(symbolCount))
        {
          filteredSymbols.add(symbolCount);
          numSymbols++;
        }

        //  Stop when we have enough symbols.
        if (numSymbols >= this.numSymbolsToDisplay)
        {
          break;
        }
      }
    }

    return haveAllInformation;
  }


  /**
   * @return true - if all filters have returned results; false - if at least one filter has NOT returned
   *         results
   */
  private boolean haveAllFiltersReturned()
  {
    boolean haveAllResults = true;

    final FilterList filterList = getCurrentFilters();
    if (filterList != null)
    {
      // Read once before the loop, so in the pass that first hits the timeout each silent filter
      // posts its own message; later passes post none until changeToNewFilters clears the flag.
      final boolean localNotified = this.filtersNotReturnedNotified;
      // The loop exits at the first filter still pending inside the timeout; a timed-out filter
      // counts as returned and the scan goes on to the next one.
      for (Iterator<Filter> iterator = filterList.iterator(); iterator.hasNext() && haveAllResults;)
      {
        Filter filter = iterator.next();

        final boolean gotResults = filter.getReceivedResults();
        if (!gotResults)
        {
          haveAllResults = false;

          //  Haven't had a response from this filter.
          //  Length of time that we've been waiting for a response?
          final long currentTime = System.currentTimeMillis();
          // Example: filters changed at 1,000 ms; at 11,001 ms, 1,000 + 10,000 < 11,001, so the
          // filter has timed out, while at exactly 11,000 ms it has not.
          if (this.filtersChangedStartTime + FILTER_TIME_OUT < currentTime)
          {
            //  Hit the timeout; Bag this query result.

            //  Post a message for the Filter timeout.
            if (!localNotified)
            {
              final ServerMessageEvent event = new ServerMessageEvent(
                  this,
                  8,
                  19,
                  20,
                  "Filter:" + filter.getLongName() + " has timed out.");
              // Posted on the ServerMessage channel with the filter's long name.
              EventRegistry.postEvent("ServerMessage", event);
              this.filtersNotReturnedNotified = true;
            }
            haveAllResults = true;

          }
        }
      }
    }

    return haveAllResults;
  }


  /**
   * Merges the results of all filters into allSymbols, one SymbolCount per symbol string in
   * first-seen order, with inFilterCount set to the number of filters that returned it. Example:
   * filter A returns X and Y, filter B returns X twice; X ends with 2 and Y with 1, because
   * countedAlready stops B's second X from counting again. Nothing is added while a filter is
   * pending.
   */
  private boolean calculateAllSymbols(List<SymbolCount> allSymbols)
  {
    //  Temporary map of all filtered symbols.
    HashMap<String, SymbolCount> allSymbolsMap = new HashMap<String, SymbolCount>();

    //  Have all filters completed?
    boolean haveAllResults = haveAllFiltersReturned();

    if (currentFilters != null && haveAllResults)
    {
      //  Get all filtered symbols in its own structure.
      for (Iterator<Filter> iterator = currentFilters.iterator(); iterator.hasNext(); )
      {
        //  Collection of all symbols for this slice.
        HashSet<SymbolCount> countedAlready = new HashSet<SymbolCount>();
        // countedAlready is created anew for each filter, so counting is per filter rather than
        // per result.
        Filter filter = iterator.next();

        for (FilterResult filterResult : filter.getResults())
        {
          final String symbolString = filterResult.getSymbolString();

          // Keyed by symbol string only; the exchange of the first result seen for that string is
          // the one kept.
          SymbolCount symbolCount = allSymbolsMap.get(symbolString);
          if (symbolCount == null)
          {
            symbolCount = new SymbolCount(symbolString, filterResult.getExchange());
            allSymbolsMap.put(symbolString, symbolCount);
            allSymbols.add(symbolCount);
          }

          if (!countedAlready.contains(symbolCount))
          {
            symbolCount.inFilterCount++;
            countedAlready.add(symbolCount);
          }
        }
      }
    }

    return haveAllResults;
  }


  /**
   * Passed to FilterOptionsDialog as its row limit.
   */
  public static int getMaxNumRows()
  {
    return MAX_NUM_ROWS;
  }


  /**
   * Per-candidate record of symbol, exchange, number of filters that returned it, and, once its
   * subscription completes, its SymbolData. Instances are shared between FilterState snapshots, so
   * SymbolData stored after a snapshot was taken is visible through later ones.
   */
  private static class SymbolCount
  {
    private final String symbol;
    private String subscribeString;
    private int inFilterCount = 0;
    private final int exchange;
    private SymbologyInfo symbologyInfo;
    private SymbolData symbolData;


    public SymbolCount(String symbol, int exchange)
    {
      this.symbol = symbol;
      this.exchange = exchange;
      this.symbologyInfo = new SymbologyInfo(symbol);
      symbologyInfo.setExchangeCode(exchange);
      // Computed once; FilterSymbolSubscriber keys its map by this string and matches incoming
      // SymbolData by its subscribed symbol string.
      this.subscribeString = symbologyInfo.getSubscribedString();
    }

    public String getSymbol()
    {
      return symbol;
    }

    public SymbologyInfo getSymbologyInfo()
    {
      return symbologyInfo;
    }

    public String getSubscribeString()
    {
      return this.subscribeString;
    }

    public void setSymbolData(SymbolData symbolData)
    {
      this.symbolData = symbolData;
    }

    public SymbolData getSymbolData()
    {
      return this.symbolData;
    }

    public int getExchange()
    {
      return exchange;
    }

    /**
     * Equality uses exchange and symbol but not inFilterCount or the subscription fields, which
     * lets countedAlready in calculateAllSymbols recognise the same candidate.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (this == obj)
      {
        return true;
      }
      if (getClass() != obj.getClass())
      {
        return false;
      }
      SymbolCount other = (SymbolCount)obj;

      if (this.exchange != other.exchange)
      {
        return false;
      }
      if (this.symbol == null)
      {
        return other.symbol == null;
      }
      else
      {
        return this.symbol.equals(other.symbol);
      }
    }

    @Override
    public int hashCode()
    {
      // Example: exchange 5 and a symbol with hash h give 29 * (29 * 23 + 5) + h, that is 19,488 +
      // h.
      int result = 23;
      result = 29 * result + this.exchange;
      result = 29 * result + (this.symbol == null ? 0 : this.symbol.hashCode());
      return result;
    }

    @Override
    public String toString()
    {
      return "symbol:" + symbol + " count:" + inFilterCount;
    }
  }


  /**
   * Reacts to settings events so a change to the selected group is applied at once rather than on
   * the next timer tick.
   */
  private class GroupListListener extends EREventListener
  {

    public GroupListListener(Object target)
    {
      super(target);
    }


    public void doEvent(EventObject event)
    {
      if (event instanceof SettingsEvent)
      {
        doEvent((SettingsEvent)event);
      }
    }


    public void doEvent(SettingsEvent e)
    {
      final int action = e.getAction();
      // Only action 7 on a settings object of type 2 whose old name equals groupListName starts a
      // rebuild.
      if (action == 7)
      {
        SettingsData settingsData = e.getOldSetting();
        final int settingsType = settingsData.getType();

        if (2 == settingsType)
        {
          final String name = settingsData.getName();
          if (name.equals(groupListName))
          {
            // Rebuilding here also re-registers the group change listeners through
            // getGroupSymbols.
            groupSymbols = getGroupSymbols();
            recalculateSymbolsNow();
          }
        }
      }
    }

  }

  private class FilterResultsListener extends EREventListener
  {

    public FilterResultsListener(Object target)
    {
      super(target);
    }

    public void doEvent(EventObject event)
    {
      if (event instanceof FilterResultsChangedEvent)
      {
        doEvent((FilterResultsChangedEvent)event);
      }
    }


    public void doEvent(FilterResultsChangedEvent e)
    {
      if (currentFilters != null)
      {
        // Results from filters outside the current list are ignored, which also drops late events
        // from filters that were just replaced.
        if (currentFilters.contains(e.getFilter()))
        {
          filtersChanged = true;
          // calculateNow leaves filtersChanged set, so if this rebuild returns early because other
          // filters are pending, the next updater tick tries again.
          recalculateSymbolsNow();
        }
      }
    }
  }


  public List<ExchangeCode> getExchangeList()
  {
    // Returns the live list, not a copy; the options dialog receives it as is.
    return this.userExchangeList;
  }


  public void setExchangeList(List<ExchangeCode> exchangeList)
  {
    // Stores the given list itself, so later changes made by the caller affect matchesFilter.
    this.userExchangeList = exchangeList;
  }


  public boolean isAllExchanges()
  {
    return isAllExchanges;
  }


  public void setIsAllExchanges(boolean isAllExchanges)
  {
    this.isAllExchanges = isAllExchanges;
  }


  //  ---------------------------
  //  Filters.
  public void setCurrentFilters(FilterList currentFilters)
  {
    this.currentFilters = currentFilters;
  }


  public FilterList getCurrentFilters()
  {
    return currentFilters;
  }


  public void setTableFont(Font newFont)
  {
    // The null checks let this run before parentView or logView are assigned.
    if (parentView != null)
    {
      parentView.changeFont(newFont);
    }
    super.setTableFont(newFont);
    if (logView != null)
    {
      logView.setTableFont(newFont);
    }
  }


  /**
   * Writes the view state under keys formed from name plus a suffix. Filter names go to
   * FilterName, FilterName1, FilterName2 and so on, the first without an index, while exchange
   * keys are indexed from 0. Example for name F with two filters: FNumOfFilters is 2, and the
   * names go to FFilterName and FFilterName1.
   */
  public void saveLayout(String name, SettingsData layout)
  {
    super.saveLayout(name, layout, false, 0);

    final FilterList filterList = getCurrentFilters();
    if (filterList != null)
    {
      final int numOfFilters = filterList.size();
      layout.put(name + NUM_FILTERS_LID, Integer.toString(numOfFilters));

      int i = 0;
      for (Iterator<Filter> iterator = filterList.iterator(); iterator.hasNext();)
      {
        Filter filter = iterator.next();

        final String filterName = filter.getLongName();
        // A filter with no long name leaves its slot unwritten but still advances the index, so
        // loadLayout skips that slot.
        if (filterName != null)
        {
          String id = "";
          if (i != 0)
          {
            id = Integer.toString(i);
          }
          layout.put(name + FILTER_NAME_LID + id, filterName);
        }

        i++;
      }

      String filterListName = filterList.getName();
      if (filterListName != null)
      {
        layout.put(name + FILTER_LIST_NAME_LID, filterList.getName());
      }
    }

    if (!parentView.isToolBarVisible())
    {
      layout.put(name + "show_toolbar", "false");
    }
    else
    {
      layout.put(name + "show_toolbar", "true");
    }

    layout.put(name + NUM_SYMS_LID, Integer.toString(numSymbolsToDisplay));

    if (groupListName != null)
    {
      layout.put(name + GROUP_LIST_LID, groupListName);
    }

    layout.put(name + MIN_NUM_FILTERS_LID, Integer.toString(minNumFiltersToMatch));

    // Save the setting for all the exchanges.
    layout.putBoolean(name + SHOW_ALL_EXCHANGES_LID, isAllExchanges);

    // Save the list of exchanges used by the user.
    final List<ExchangeCode> exchangeList = getExchangeList();
    layout.putInt(name + EXCHANGE_COUNT_LID, exchangeList.size());
    int exchangeCount = 0;
    for (ExchangeCode exchange : exchangeList)
    {

      layout.put(name + EXCHANGE_NAME_LID + exchangeCount, exchange.getExchangeName());
      layout.putInt(name + EXCHANGE_CODE_LID + exchangeCount, exchange.getExchangeCodeInt());
      layout.put(name + EXCHANGE_DESC_LID + exchangeCount, exchange.getExchangeDescription());
      layout.put(name + SEC_AND_EXC_KEY_LID + exchangeCount, exchange.getSecuritiesAndExchangeKey());
      layout.putBoolean(name + INTERNATIONAL_LID + exchangeCount, exchange.isInternational());

      exchangeCount++;
    }


    // 0 and false are saved when there is no ranking collection; loadLayout ignores a UID of 0.
    long rankingUID = 0L;
    boolean isRankingOn = false;
    if (this.filterRankingEngine != null)
    {
      RankingCollection rankingCollection = this.filterRankingEngine.getRankingCollection();
      if (rankingCollection != null)
      {
        rankingUID = rankingCollection.getUID();
        isRankingOn = this.filterRankingEngine.isRankingEnabled();
      }
    }

    layout.put(name + "RankingUID", Long.toString(rankingUID));
    layout.putBoolean(name + "RankingEngineOn", isRankingOn);

  }


  /**
   * Restores what saveLayout wrote and ends by applying the filters through changeToNewFilters,
   * which clears the log and starts a rebuild.
   */
  public void loadLayout(String name, SettingsData layout)
  {
    super.loadLayout(name, layout, false, 0);

    String rankingUIDString = layout.get(name + "RankingUID");
    boolean isRankingEnbaled = layout.getBoolean(name + "RankingEngineOn", false);
    long rankingUID = 0L;
    if (rankingUIDString != null)
    {
      try
      {
        // NumberFormat parses the plain digits written by Long.toString; on a parse error the UID
        // stays 0 and ranking is not restored.
        rankingUID = NumberFormat.getInstance().parse(rankingUIDString).longValue();
      }
      catch (ParseException e)
      {
        e.printStackTrace();
      }
    }

    if (rankingUID > 0)
    {
      RankingCollection rankingCollection = RankingSettingsData.getRanking(rankingUID);
      // The ranking engine is set directly here, not through a queued task, and the same
      // collection and flag are passed to the local filter table.
      if (rankingCollection != null && this.filterRankingEngine != null)
      {
        this.filterRankingEngine.setRankingCollection(rankingCollection);
        this.filterRankingEngine.setRankingEnabled(isRankingEnbaled);

        LocalFilterTable localFilterTable = this.parentView.getLocalFilterTable();
        if (localFilterTable != null)
        {
          localFilterTable.setRankingCollection(rankingCollection, isRankingEnbaled);
        }
      }
    }

    isAllExchanges = layout.getBoolean(name + SHOW_ALL_EXCHANGES_LID, false);

    // The saved exchange list replaces the current one even when empty, and an empty list then
    // disables the exchange test in matchesFilter.
    final int exchangeCount = layout.getInt(name + EXCHANGE_COUNT_LID, 0);

    List<ExchangeCode> exchangeList = new ArrayList<ExchangeCode>();
    for (int count = 0; count < exchangeCount; count++)
    {
      final String exchangeName = layout.get(name + EXCHANGE_NAME_LID + count, "");
      final int exchangeCode = layout.getInt(name + EXCHANGE_CODE_LID + count, 0);
      final String exchangeDescription = layout.get(name + EXCHANGE_DESC_LID + count, "");
      final String secAndExcKey = layout.get(name + SEC_AND_EXC_KEY_LID + count, "");
      final boolean international = layout.getBoolean(name + INTERNATIONAL_LID + count, false);

      // Entries missing a name, description or key, or with a code of 0 or less, are dropped.
      if (!exchangeName.isEmpty() && exchangeCode > 0 && !exchangeDescription.isEmpty() &&
          !secAndExcKey.isEmpty())
      {
        final ExchangeCode exchange = new ExchangeCode(exchangeName, exchangeCode, exchangeDescription,
                                                       secAndExcKey, international);
        exchangeList.add(exchange);
      }
    }
    setExchangeList(exchangeList);

    // Here we need to create a new filter list.
    final int numOfFilters = layout.getInt(name + NUM_FILTERS_LID, 1);
    FilterList filterList = new FilterList();
    filterList.setUserData(UserData.getMasterUser());
    // A missing count means one filter; an index with no stored name is skipped.
    for (int i = 0; i < numOfFilters; i++)
    {
      String id = "";

      if (i != 0)
      {
        id = Integer.toString(i);
      }

      String filterName = layout.get(name + FILTER_NAME_LID + id);
      if (filterName != null)
      {
        filterList.addFilter(filterName);
      }
    }

    String showToolbar = layout.get(name + "show_toolbar");
    if (showToolbar != null)
    {
      // Any stored value other than true, ignoring case, unchecks the toolbar item and toggles the
      // toolbar.
      if (showToolbar.compareToIgnoreCase("true") == 0)
      {
        getViewMenu().setToolBarCheckBox(true);
      }
      else
      {
        getViewMenu().setToolBarCheckBox(false);
        parentView.toggleToolBar();
      }
    }

    String filterNameString = layout.get(name + FILTER_LIST_NAME_LID);

    if (filterNameString != null)
    {
      filterList.setName(filterNameString);
    }

    // A missing count defaults to MAX_NUM_SYMBOLS; setNumSymbolsToDisplay then clamps the value.
    final int numSymbols = layout.getInt(name + NUM_SYMS_LID, MAX_NUM_SYMBOLS);
    setNumSymbolsToDisplay(numSymbols);
    groupListName = layout.get(name + GROUP_LIST_LID);
    // Defaults to the saved filter count, so a layout without this key requires a symbol to appear
    // in as many filters as were saved.
    minNumFiltersToMatch = layout.getInt(name + MIN_NUM_FILTERS_LID, numOfFilters);

    changeToNewFilters(filterList, minNumFiltersToMatch);
  }


  /**
   * Replaces the filter set. Old filters are unsubscribed while currentFilters still names them,
   * the new ones are subscribed before becoming current, and the timeout clock and notice flag are
   * reset before the rebuild so the new filters get the full FILTER_TIME_OUT. A null list leaves
   * everything unchanged.
   */
  public void changeToNewFilters(FilterList filterList, int minNumFiltersToMatch)
  {
    //  No filters; nothing to do.
    if (filterList == null)
    {
      return;
    }

    //  Handle initialization.
    init();

    //  Unsubscribe old filters.
    unsubscribeFilters();

    //  Set new filters.
    subscribeToNewFilters(filterList);
    // Requires logView to be set; the log of added symbols starts over for the new filter set.
    logView.clear();
    setCurrentFilters(filterList);

    //  Scroll back to the top.
    getScrollpane().getVerticalScrollBar().setValue(getScrollpane().getVerticalScrollBar().getMinimum());
    this.minNumFiltersToMatch = minNumFiltersToMatch;
    this.filtersNotReturnedNotified = false;
    this.filtersChangedStartTime = System.currentTimeMillis();
    // Returns early while the new filters have not delivered results; their result events or the
    // updater timer complete the rebuild.
    recalculateSymbolsNow();

    final String title = calculateTitle();
    if (title != null)
    {
      parentView.setTitle(title);
    }
  }


  /**
   * Uses the filter list name when non-empty, otherwise up to five filter names joined by commas,
   * otherwise the program name. Example: seven filters named A to G give A, B, C, D, E, and the i
   * < 4 check keeps a comma from following E; three filters give A, B, C.
   */
  protected String calculateTitle()
  {

    StringBuffer title = new StringBuffer();

    final FilterList filterList = getCurrentFilters();
    if (filterList != null)
    {
      final String filterListName = filterList.getName();
      if (filterListName != null && filterListName.length() != 0)
      {
        title.replace(0, title.length(), filterListName);
      }
      else
      {
        String[] filterNames = filterList.getFilterNames();
        if (filterNames != null && filterNames.length > 0)
        {
          title = new StringBuffer("");
          for (int i = 0; i < filterNames.length && i < 5; i++)
          {
            title.append(filterNames[i]);
            if (i < filterNames.length - 1 && i < 4)
            {
              title.append(", ");
            }
          }
        }
      }
    }
    if (title.length() == 0)
    {
      title.append(IdeaLinkBundle.PROGRAM_NAME);
    }
    return title.toString();
  }


  private void unSubscribeToFilter(Filter filter)
  {
    filter.unSubscribe(true);
  }


  /**
   * Unsubscribes each filter in currentFilters; changeToNewFilters relies on this running before
   * currentFilters is replaced.
   */
  private void unsubscribeFilters()
  {
    final FilterList filterList = getCurrentFilters();
    if (filterList != null)
    {
      for (Iterator<Filter> iterator = filterList.iterator(); iterator.hasNext();)
      {
        Filter filter = iterator.next();
        unSubscribeToFilter(filter);
      }
    }
  }


  private void subscribeToNewFilters(FilterList filterList)
  {
    for (Iterator<Filter> iterator = filterList.iterator(); iterator.hasNext();)
    {
      Filter newFilter = iterator.next();
      subscribeToNewFilter(newFilter);
    }
  }


  private void subscribeToNewFilter(Filter newFilter)
  {
    newFilter.subscribe(true);
  }


  private class MoreMenuItemHandler implements ActionListener
  {
    public MoreMenuItemHandler()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      // The dialog reports its result back through filterChangeListener.
      new FilterListDialog(
          View.getParentILFrame(getTable()).getFrame(),
          filterChangeListener,
          currentFilters,
          minNumFiltersToMatch,
          false,
          false);
    }
  }


  private class FilterChangeListener implements ActionListener
  {
    public FilterChangeListener()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      // The event source must be the FilterListDialog that fired it.
      FilterListDialog dialog = (FilterListDialog)e.getSource();

      final FilterList newFilters = dialog.getSelectedFilters();
      final int minNumFiltersToMatch = dialog.getMinNumFiltersToMatch();

      changeToNewFilters(newFilters, minNumFiltersToMatch);
      dialog.dispose();
    }
  }


  private class FilterOptionsDialogListener implements ActionListener
  {

    /**
     * The auto-export is borrowed from the parent view's table if this table has none, paused
     * while the options dialog is open, and restarted afterwards if it is switched on.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (getAutoExport() == null)
      {
        setAutoExport(parentView.getTable().getAutoExport());
      }

      getAutoExport().stopAutoExport();

      FilterOptionsDialog dialog =
          new FilterOptionsDialog(
              View.getParentILFrame(getTable()).getFrame(),
              logView,
              parentView.getViewOptions(),
              getAutoExport(),
              filterChangeOptionsListener,
              numSymbolsToDisplay,
              userExchangeList,
              isAllExchanges,
              groupListName,
              getTableFont(),
              getCurrentColorScheme(),
              FilterTable.this,
              getMaxNumRows(),
              parentView.getAutocycleSeconds());

      //  Update view options for the FilterTable if the dialog 'Ok' button was clicked.
      if (dialog.getOkButtonClicked())
      {
        // Read right after the dialog constructor returns; view options and autocycle seconds
        // change only when OK was clicked.
        parentView.setViewOptions(dialog.getViewOptions());
        parentView.setAutocycleSeconds(dialog.getAutocycleSeconds());
      }

      if (getAutoExport().isOn())
      {
        getAutoExport().startAutoExport();
      }
    }
  }


  private void recalculateSymbolsNow()
  {
    // Rebuilds at once on the calling thread and leaves filtersChanged set, so the next updater
    // tick rebuilds again.
    updaterActionListener.calculateNow();
  }


  private void initFilterUpdater()
  {

    updaterActionListener = new FilterUpdaterActionListener();
    // A Swing Timer, so ticks run on the EDT every SLEEP_TIME milliseconds; stopped in cleanup.
    filterUpdaterTimer = new Timer(SLEEP_TIME, updaterActionListener);
    filterUpdaterTimer.start();
  }


  private class FilterUpdaterActionListener implements ActionListener
  {

    public void calculateNow()
    {
      println(2, "FilterTable.calculateNow()");
      filtersChanged = true;
      newSymbolListTask();
    }


    public void actionPerformed(ActionEvent e)
    {
      if (filtersChanged)
      {
        filtersChanged = false;
        newSymbolListTask();
      }
      else
      {
        // On a tick with no pending change only the timeout check runs, which may post the timeout
        // message without rebuilding the table.
        haveAllFiltersReturned();
      }
    }

  }


  public int getNumSymbolsToDisplay()
  {
    return numSymbolsToDisplay;
  }


  public void setNumSymbolsToDisplay(int inNumSymbolsToDisplay)
  {
    // Example: 250 becomes 100 unless the overrideMaxSymbols property is set; values of 100 or
    // less are kept as given.
    this.numSymbolsToDisplay = inNumSymbolsToDisplay > MAX_NUM_SYMBOLS && !overrideMaxSymbols ? MAX_NUM_SYMBOLS : inNumSymbolsToDisplay;
  }


  public String getGroupListName()
  {
    return groupListName;
  }


  public FilterChangeOptionsListener getFilterChangeOptionsListener()
  {
    return filterChangeOptionsListener;
  }


  public FilterChangeListener getFilterChangeListener()
  {
    return filterChangeListener;
  }


  public int getMinNumFiltersToMatch()
  {
    return minNumFiltersToMatch;
  }


  private class FilterChangeOptionsListener implements ActionListener
  {
    /**
     * Applies the options dialog. groupSymbols is cleared so the next matchesFilter call rebuilds
     * the group set for a possibly new groupListName, and the final rebuild applies the new
     * limits.
     */
    public void actionPerformed(ActionEvent e)
    {
      final FilterOptionsDialog dialog = (FilterOptionsDialog) e.getSource();

      setNumSymbolsToDisplay(dialog.getNumSymbols());
      groupListName = dialog.getGroupList();
      final Font outFont = dialog.getSelectedFont();
      final ColorScheme colorScheme = dialog.getSelectedColorScheme();
      setExchangeList(dialog.getSelectedExchanges());
      setIsAllExchanges(dialog.getDisplayAllExchanges());
      setTableFont(outFont);
      // Font and color scheme are mirrored onto the local filter table and the log view so the
      // panes match.
      parentView.getLocalFilterTable().setCurrentColorScheme(colorScheme);
      parentView.getLocalFilterTable().setTableFont(outFont);
      if (logView != null)
      {
        logView.setTableFont(outFont);
        logView.setCurrentColorScheme(colorScheme);
      }
      setCurrentColorScheme(colorScheme);
      setNumOfRows(dialog.getNumOfRows());
      groupSymbols = null;
      if (dialog.isNewColumnNameSet())
      {
        logView.getTableModel().setColumnNameList(dialog.getLogColumnNames());
      }
      dialog.dispose();

      recalculateSymbolsNow();
    }

  }


  public View getParentView()
  {
    return parentView;
  }


  public void setLinked(int linked)
  {

  }


  public int getLinked()
  {
    // 0 when the parent view has no link button.
    int linkedValue = 0;

    if (parentView.getLinkButton() != null)
    {
      linkedValue = parentView.getLinkButton().getLinkedValue();
    }

    return linkedValue;
  }


  protected void cycleWindows(String symbol)
  {
    if (parentView != null && parentView.getLinkButton() != null)
    {
      // The symbol is passed to CycleEventManager only while the link button is linked.
      if (parentView.getLinkButton().isLinked())
      {
        CycleEventManager.cycle(this, symbol);
      }
    }
  }


  // Group List

  public void updateGlobalGroup(GroupList groupList)
  {
    // Called by the GlobalGroup this table registered with in getGroupSymbols; the rebuild picks
    // up the new contents because matchesFilter re-reads global groups.
    newSymbolListTask();
  }


  public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event)
  {
    // Registered in getGroupSymbols for customer field groups; starts a rebuild.
    newSymbolListTask();
  }


  /**
   * Runs on the caller's thread: builds the candidate list and, once all filters have returned or
   * timed out, hands it to the worker. While filters are pending nothing is queued and the table
   * keeps its previous rows.
   */
  private void newSymbolListTask()
  {
    List<SymbolCount> filteredSymbols = new ArrayList<SymbolCount>();
    boolean allFiltersHaveReturned = filteredAllSymbols(filteredSymbols);
    println(1, "allFiltersHaveReturned=" + allFiltersHaveReturned);
    if (allFiltersHaveReturned == false)
    {
      return;
    }

    FilterTask task = new FilterTask(FilterTask.MASTER_LIST_CHANGED);
    // setMasterSymbolList copies the list and drops null entries.
    task.setMasterSymbolList(filteredSymbols);
    submitTask(task);
  }


  private void initRankingTimer()
  {
    // The 5-second delay is replaced by startRankingTimer before each start.
    this.rankingTimer = new Timer(5 * 1000, new ActionListener()
                                  {
                                    public void actionPerformed(ActionEvent ae)
                                    {

                                      FilterTask task = new FilterTask(FilterTask.RANKING_TIMER_FIRED);
                                      submitTask(task);
                                    }
                                  });
    // One-shot, so each ranking task restarts it and the interval counts from the end of a pass.
    this.rankingTimer.setRepeats(false);
    this.rankingTimer.setCoalesce(true);
  }


  private void submitTask(FilterTask task)
  {
    // Tasks are dropped once shutdown has started.
    if (this.shutdown.get() || this.filterTaskExecutorService == null || task == null)
    {
      return;
    }

    this.filterTaskExecutorService.execute(task);
  }


  /**
   * A unit of work for the worker thread. A task starts from a copy of the committed state,
   * changes the copy and publishes it with commitCurrentState; with one worker thread, tasks do
   * not interleave.
   */
  private class FilterTask implements Runnable
  {
    /**
     * Type codes dispatched by doTask; other values do nothing.
     */
    public static final int MASTER_LIST_CHANGED = 1;
    public static final int RANKING_RULE_CHANGED = 4;
    public static final int RANKING_TIMER_FIRED = 5;

    private final int taskType;
    private FilterState taskFilterState = null;

    private List<SymbolCount> newMasterSymbolList = null;
    private RankingCollection newRankingCollection = null;
    private boolean isRankingEnabled = false;

    FilterTask(int taskType)
    {
      this.taskType = taskType;
    }

    public void run()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      doTask();
    }


    private void doTask()
    {
      // A fresh copy per task keeps the committed lists unchanged while this task edits its own.
      this.taskFilterState = FilterTable.this.currentState.getCopy();

      if (this.taskType == MASTER_LIST_CHANGED)
      {
        println(1, "MASTER_LIST_CHANGED");
        handleMasterListChanged();
      }
      else if (this.taskType == RANKING_TIMER_FIRED)
      {
        println(1, "RANKING_TIMER_FIRED");
        handleRankingTimerFired();
      }
      else if (this.taskType == RANKING_RULE_CHANGED)
      {
        println(1, "RANKING_RULE_CHANGED");
        handleRankingRuleChanged();
      }
    }


    public void setRankingCollection(RankingCollection newRankingCollection, boolean isRankingEnabled)
    {
      this.newRankingCollection = newRankingCollection;
      this.isRankingEnabled = isRankingEnabled;
    }


    public void setMasterSymbolList(List<SymbolCount> readOnlyList)
    {
      // Null or empty input gives an empty list; null elements are dropped.
      if (readOnlyList != null && readOnlyList.size() > 0)
      {
        this.newMasterSymbolList = new ArrayList<SymbolCount>(readOnlyList.size());
        for (SymbolCount sc : readOnlyList)
        {
          if (sc != null)
          {
            this.newMasterSymbolList.add(sc);
          }
        }
      }
      else
      {
        this.newMasterSymbolList = new ArrayList<SymbolCount>(0);
      }
    }


    /**
     * Full rebuild: subscribe to the new symbols, rank them, pass them to the local filter table
     * and the grid, then swap subscribers and commit. The ranking timer is stopped first so a
     * ranking pass is not queued against the list being replaced.
     */
    private void handleMasterListChanged()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      FilterTable.this.rankingTimer.stop();

      taskFilterState.setFilterSymbolCountList(newMasterSymbolList);
      taskFilterState.setRankedSymbolDataList(null);
      // The copied snapshot still refers to the old subscriber; clearing it keeps the new state
      // from owning it.
      taskFilterState.setFilterSymbolSubscriber(null);

      // Blocks this worker for up to 10 seconds while subscriptions complete.
      doSymbolSubscribe();
      doRanking();
      setLocalFilterTableMaster(taskFilterState.getFilterSymbolDataList());
      setSymbolsInTableLater();

      // The previous subscriber is disposed only after the new one has subscribed; its removals
      // pass the old listener object, so the new subscriptions stay in place.
      FilterState prevState = FilterTable.this.currentState;
      if (prevState != null)
      {
        FilterSymbolSubscriber prevSubscriber = FilterTable.this.currentState.filterSymbolSubscriber;
        if (prevSubscriber != null)
        {
          prevSubscriber.dispose();
        }
      }

      commitCurrentState();

      // If cleanup ran during this task, it disposed the old subscriber and the state was not
      // committed, so the new subscriber is disposed here.
      if (FilterTable.this.shutdown.get())
      {
        FilterSymbolSubscriber newSubscriber = taskFilterState.getFilterSymbolSubscriber();
        if (newSubscriber != null)
        {
          newSubscriber.dispose();
        }
        return;
      }

      startRankingTimer();
    }


    /**
     * Creates a subscriber for the snapshot's symbols and waits on a latch counted down once per
     * symbol that completes or fails. After 10 seconds, or on interrupt, it carries on with
     * whatever SymbolData has arrived; pending symbols are left out of getFilterSymbolDataList,
     * but a late completion still stores its SymbolData on the shared SymbolCount, so later
     * ranking passes include it.
     */
    private void doSymbolSubscribe()
    {
      println(1, "subscribe to new filter symbols and wait until complete");

      List<SymbolCount> symbolList = taskFilterState.getFilterSymbolCountList();

      FilterSymbolSubscriber subscriber = new FilterSymbolSubscriber();
      // Stored before subscribing so even an empty candidate list replaces the old subscriber.
      taskFilterState.setFilterSymbolSubscriber(subscriber);

      if (symbolList.size() == 0)
      {
        println(1, "no symbols");
      }
      else
      {
        CountDownLatch countDownLatch = new CountDownLatch(symbolList.size());
        subscriber.subscribe(symbolList, countDownLatch);

        // Stays null if the wait is interrupted, in which case neither message is logged.
        Boolean success = null;
        try
        {
          success = countDownLatch.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException ignored)
        {
        }
        if (success != null)
        {
          if (success)
          {
            println(1, "subscribe complete");
          }
          else
          {
            println(1, "subscribe timed out");
          }
        }
      }
    }


    /**
     * Passes the unranked SymbolData list to the local filter table when the parent view has one.
     */
    private void setLocalFilterTableMaster(List<SymbolData> readOnlySDList)
    {
      LocalFilterTable localFilterTable = FilterTable.this.parentView.getLocalFilterTable();
      if (localFilterTable != null)
      {
        localFilterTable.setMasterSymbolDataList(readOnlySDList);
      }

    }


    /**
     * Applies a new ranking collection and enable flag, re-ranks the committed symbols without
     * resubscribing, and tells the parent view the ranking status changed.
     */
    private void handleRankingRuleChanged()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      FilterTable.this.rankingTimer.stop();

      // The engine is changed on the worker thread, so the switch falls between queued tasks
      // rather than inside one.
      FilterTable.this.filterRankingEngine.setRankingCollection(newRankingCollection);
      FilterTable.this.filterRankingEngine.setRankingEnabled(isRankingEnabled);
      taskFilterState.setRankedSymbolDataList(null);

      doRanking();
      setSortedSymbolsInTableLater();

      commitCurrentState();

      if (!FilterTable.this.shutdown.get())
      {
        startRankingTimer();
      }

      FilterTable.this.parentView.rankingStatusChanged();
    }


    /**
     * Periodic re-rank of the committed symbols, which also picks up SymbolData that arrived after
     * the subscription wait.
     */
    private void handleRankingTimerFired()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      FilterTable.this.rankingTimer.stop();

      doRanking();
      setSortedSymbolsInTableLater();

      commitCurrentState();

      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      startRankingTimer();
    }


    /**
     * Example: a collection with 15 seconds gives a 15,000 ms one-shot delay; 0 seconds, or
     * ranking switched off, leaves the timer stopped.
     */
    private void startRankingTimer()
    {
      if (FilterTable.this.filterRankingEngine == null ||
          !FilterTable.this.filterRankingEngine.shouldDoRanking())
      {
        return;
      }

      int delay = 1000 * FilterTable.this.filterRankingEngine.getRankingCollection().getSeconds();
      if (delay > 0)
      {
        FilterTable.this.rankingTimer.setDelay(delay);
        FilterTable.this.rankingTimer.setInitialDelay(delay);
        FilterTable.this.rankingTimer.start();
      }
    }


    /**
     * With ranking off the filtered list is copied through unchanged, so getTableSymbolDataList
     * can read the ranked list in either case.
     */
    private void doRanking()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      List<SymbolData> filteredList = taskFilterState.getFilterSymbolDataList();
      List<SymbolData> rankedList = null;
      if (FilterTable.this.filterRankingEngine != null &&
          FilterTable.this.filterRankingEngine.shouldDoRanking())
      {
        rankedList = FilterTable.this.filterRankingEngine.doRanking(filteredList);
      }
      else
      {
        rankedList = filteredList;
      }
      taskFilterState.setRankedSymbolDataList(rankedList);
    }


    /**
     * Publishes a copy, so later edits to taskFilterState do not reach the committed state;
     * skipped after shutdown.
     */
    private void commitCurrentState()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      FilterTable.this.currentState = taskFilterState.getCopy();
    }


    /**
     * Builds subscribed symbol strings on the worker, then on the EDT replaces the grid's symbols
     * and works out which were added or removed. Example: old rows A, B, C and new rows B, C, D
     * give added {D}, which is logged, and removed {A}; a change of order alone gives two empty
     * sets and no fireTableDataChanged here.
     */
    private void setSymbolsInTableLater()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      List<SymbolData> sdList = taskFilterState.getTableSymbolDataList();

      final List<String> symbolList = getSubscribedSymbolStringList(sdList);

      // Captured now so the EDT code follows the ranking state this task ranked with.
      final boolean isRanking = FilterTable.this.filterRankingEngine.shouldDoRanking();

      if (isRanking)
      {
        println(2, "set symbols in table - after ranking");
      }
      else
      {
        println(2, "set symbols in table - no ranking");
      }

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (FilterTable.this.shutdown.get())
          {
            return;
          }

          List<String> oldList = FilterTable.this.getModel().getSymbols();

          HashSet<String> addedSymbols = new HashSet<String>(symbolList);
          addedSymbols.removeAll(oldList);
          // Null and empty strings are ignored when comparing.
          addedSymbols.remove(null);
          addedSymbols.remove("");

          HashSet<String> removedSymbols = new HashSet<String>(oldList);
          removedSymbols.removeAll(symbolList);
          removedSymbols.remove(null);
          removedSymbols.remove("");

          FilterTable.this.getModel().resetSymbolsNow(symbolList);

          // With ranking on, the ranked order is kept; otherwise the user's sort column is
          // re-applied to the new rows.
          if (!isRanking)
          {
            int columnIndex = FilterTable.this.getColumnModel().getSortColumnIndex();
            if (columnIndex >= 0)
            {
              boolean isAscending = FilterTable.this.getColumnModel().getAscending();
              FilterTable.this.getModel().sort(columnIndex, isAscending);
            }
          }

          if (addedSymbols.size() > 0)
          {
            // Newly added symbols are logged only while logging is on and a log view exists.
            if (FilterTable.this.isLogging && FilterTable.this.logView != null)
            {
              FilterTable.this.logView.postLogEvent(addedSymbols);
            }
          }

          if (addedSymbols.size() > 0 || removedSymbols.size() > 0)
          {
            FilterTable.this.getModel().fireTableDataChanged();
          }
        }
      });
    }


    /**
     * Used after a re-rank: the ranked SymbolData is copied into an array on the worker and handed
     * to the table on the EDT, re-sorting by column only when ranking is off.
     */
    private void setSortedSymbolsInTableLater()
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      final boolean isRanking = FilterTable.this.filterRankingEngine.shouldDoRanking();
      List<SymbolData> sdList = taskFilterState.getTableSymbolDataList();
      final SymbolData[] sdArray = sdList.toArray(new SymbolData[sdList.size()]);

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (FilterTable.this.shutdown.get())
          {
            return;
          }

          FilterTable.this.setSortedSymbolData(sdArray);
          if (!isRanking)
          {
            int columnIndex = FilterTable.this.getColumnModel().getSortColumnIndex();
            if (columnIndex >= 0)
            {
              boolean isAscending = FilterTable.this.getColumnModel().getAscending();
              FilterTable.this.getModel().sort(columnIndex, isAscending);
            }
          }
        }
      });
    }


    /**
     * Null SymbolData entries and null subscribed strings are skipped.
     */
    private List<String> getSubscribedSymbolStringList(List<SymbolData> sdList)
    {
      if (sdList == null || sdList.size() == 0)
      {
        return new ArrayList<String>(0);
      }

      List<String> symbolList = new ArrayList<String>(sdList.size());
      for (SymbolData sd : sdList)
      {
        final String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
        if (sdStr != null)
        {
          symbolList.add(sdStr);
        }
      }

      return symbolList;
    }

  }


  /**
   * Unbounded first-in first-out queue for the worker. take() catches InterruptedException and
   * returns null instead of throwing, without restoring the thread's interrupt status.
   */
  private class CoalesceTasksQueue extends LinkedBlockingQueue<Runnable>
  {
    public CoalesceTasksQueue()
    {
    }


    @Override
    public Runnable take()
    {
      Runnable task =  null;

      try
      {
        task = super.take();
      }
      catch (InterruptedException ignored)
      {

      }

      return task;
    }
  }


  /**
   * Snapshot of one rebuild: the candidates, their ranked SymbolData and the subscriber holding
   * their listeners. getCopy copies both lists into new ones but shares the SymbolCount,
   * SymbolData and subscriber objects.
   */
  private static class FilterState
  {
    private FilterSymbolSubscriber filterSymbolSubscriber = null;
    private final List<SymbolCount> filterSymbolCountList = new ArrayList<SymbolCount>();
    private final List<SymbolData> rankedSymbolDataList = new ArrayList<SymbolData>();

    public FilterState()
    {
    }


    public FilterState getCopy()
    {
      FilterState copy = new FilterState();
      copy.setFilterSymbolCountList(this.filterSymbolCountList);
      copy.setRankedSymbolDataList(this.rankedSymbolDataList);
      copy.setFilterSymbolSubscriber(this.filterSymbolSubscriber);

      return copy;
    }


    public FilterSymbolSubscriber getFilterSymbolSubscriber()
    {
      return filterSymbolSubscriber;
    }


    public void setFilterSymbolSubscriber(FilterSymbolSubscriber filterSymbolSubscriber)
    {
      this.filterSymbolSubscriber = filterSymbolSubscriber;
    }


    public List<SymbolCount> getFilterSymbolCountList()
    {
      return filterSymbolCountList;
    }


    public void setFilterSymbolCountList(List<SymbolCount> inFilterSymbolList)
    {
      // Clears first, so passing null or an empty list empties the snapshot.
      this.filterSymbolCountList.clear();

      if (inFilterSymbolList != null && inFilterSymbolList.size() > 0)
      {
        this.filterSymbolCountList.addAll(inFilterSymbolList);
      }
    }


    /**
     * Built on each call from the SymbolCount entries in candidate order, skipping those whose
     * subscription has not completed.
     */
    public List<SymbolData> getFilterSymbolDataList()
    {
      ArrayList<SymbolData> symbolDataList = new ArrayList<SymbolData>(this.filterSymbolCountList.size());
      for (SymbolCount symbolCount : this.filterSymbolCountList)
      {
        SymbolData sd = symbolCount.getSymbolData();
        if (sd != null)
        {
          symbolDataList.add(sd);
        }
      }

      return symbolDataList;
    }


    public List<SymbolData> getRankedSymbolDataList()
    {
      return rankedSymbolDataList;
    }


    public void setRankedSymbolDataList(List<SymbolData> inRankedSymbolDataList)
    {
      this.rankedSymbolDataList.clear();
      if (inRankedSymbolDataList != null && inRankedSymbolDataList.size() > 0)
      {
        this.rankedSymbolDataList.addAll(inRankedSymbolDataList);
      }
    }

    public List<SymbolData> getTableSymbolDataList()
    {
      // The grid is filled from the ranked list, which doRanking fills with the unranked list when
      // ranking is off.
      return getRankedSymbolDataList();
    }

  }


  /**
   * Holds the symbol listeners for one snapshot. subscribe registers one listener per candidate
   * and flushes the portfolio, symbolChanged records completed SymbolData and counts down the
   * latch, and dispose removes the listeners once.
   */
  private class FilterSymbolSubscriber implements NSymbolChangedListener
  {
    private Map<String, SymbolCount> subscribeSymbolMap = null;
    private CountDownLatch countDownLatch = null;
    private AtomicBoolean disposed = new AtomicBoolean(false);

    public FilterSymbolSubscriber()
    {
    }


    public void subscribe(List<SymbolCount> newSymbolList, CountDownLatch countDownLatch)
    {
      println(1, "subscribe symbol set count: " + newSymbolList.size());

      this.countDownLatch = countDownLatch;
      // Keyed by subscribe string so incoming SymbolData can be matched back to its candidate.
      this.subscribeSymbolMap = new HashMap<String, SymbolCount>(newSymbolList.size());

      for (SymbolCount symbolCount : newSymbolList)
      {
        final String subscribeString = symbolCount.getSubscribeString();

        this.subscribeSymbolMap.put(subscribeString, symbolCount);
      }

      PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();

      for (SymbolCount symbolCount : newSymbolList)
      {
        SymbologyInfo symbologyInfo = symbolCount.getSymbologyInfo();
        portfolioData.addSymbolChangedListener(symbologyInfo, null, this, false);
      }

      // flush is called once, after the whole batch is registered.
      portfolioData.flush();
    }


    public void dispose()
    {
      if (this.disposed.compareAndSet(false, true))
      {

        final Map<String, SymbolCount> map = this.subscribeSymbolMap;
        if (map != null)
        {
          println(1, "unsubscribe symbol set count: " + map.size());

          // Only symbols whose SymbolData arrived are unsubscribed here; a callback for any other
          // symbol that arrives later removes its listener through the disposed check in
          // symbolChanged.
          for (SymbolCount symbolCount : map.values())
          {
            SymbolData sd = symbolCount.getSymbolData();
            if (sd != null)
            {
              UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
            }
          }

          map.clear();
          this.countDownLatch = null;
        }
      }

    }


    public int getChangeTypeMask()
    {
      // Mask 1 matches the type bit tested in symbolChanged.
      return 1;
    }


    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
      SymbolData sd = event.getSymbolData();

      // Callbacks arriving after dispose only remove the listener.
      if (this.disposed.get())
      {
        if (sd != null)
        {
          UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
        }
        return;
      }

      //  Lookup count information.
      SymbolCount symbolCount = null;
      if (sd != null)
      {
        symbolCount = this.subscribeSymbolMap.get(sd.getSubscribedSymbolString());
      }

      // Error 0 with type bit 1 marks the data complete; a nonzero error also counts the latch
      // down, so a failed symbol does not hold up doSymbolSubscribe.
      if (event.getError() == 0)
      {

        //  Symbol data is complete.
        if ((event.getType() & 1) == 1)
        {
          if (symbolCount != null)
          {
            //  Save sd to symbolCount entry.
            symbolCount.setSymbolData(sd);
          }
          else
          {
            //  Found entry not found in filter list, so make sure we remove the listener.
            println("symbol complete but symbol not found in filter list: " + sd.getSubscribedSymbolString());
            // Data for a symbol this subscriber does not know still counts down the latch.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
          }
          this.countDownLatch.countDown();
        }
      }
      else
      {
        println("error (" + Integer.toString(event.getError()) + ") subscribing to symbol " + symbologyInfo.getDisplayString());
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
        this.countDownLatch.countDown();
      }

    }
  }


  /**
   * Listens for edits to ranking collections and reapplies one only when its UID matches the
   * collection this table's engine uses; the reapply switches ranking on.
   */
  private class RankingCollectionEditListener extends EREventListener
  {

    public RankingCollectionEditListener(Object target)
    {
      super(target);
    }


    public void doEvent(EventObject e)
    {
      doEvent((RankingCollectionEditEvent)e);
    }


    public void doEvent(RankingCollectionEditEvent e)
    {
      if (FilterTable.this.shutdown.get())
      {
        return;
      }

      RankingCollection prevCollection = FilterTable.this.filterRankingEngine.getRankingCollection();
      RankingCollection eventCollection = e.getRankingCollection();

      if (prevCollection != null && eventCollection != null &&
          prevCollection.getUID() == eventCollection.getUID())
      {
        FilterTable.this.setRankingCollection(eventCollection, true);
      }
    }
  }


  //  region Ranking Engine Base Implementation
  //  ----------------------------------------

  public void setRankingCollection(RankingCollection collection, boolean enableRanking)
  {
    if (this.shutdown.get())
    {
      return;
    }


    // Queued as RANKING_RULE_CHANGED, so the change takes effect on the worker after any task
    // already queued.
    FilterTask task = new FilterTask(FilterTask.RANKING_RULE_CHANGED);
    task.setRankingCollection(collection, enableRanking);
    submitTask(task);
  }


  public RankingCollection getRankingCollection()
  {
    if (this.shutdown.get())
    {
      return null;
    }

    if (filterRankingEngine != null)
    {
      return filterRankingEngine.getRankingCollection();
    }
    else
    {
      return null;
    }
  }


  public boolean isRankingEnabled()
  {
    if (this.shutdown.get())
    {
      return false;
    }

    // Reports whether ranking would actually run now, through shouldDoRanking; false after
    // shutdown.
    return (filterRankingEngine != null && filterRankingEngine.shouldDoRanking());
  }
  // endregion


  private void println(int dlevel, String str)
  {
    // Output needs debug logging on the RankingAndFilteringLog logger and a developer level of at
    // least dlevel; the parent view's title identifies the window.
    if (this.log.isDebugEnabled() && StringOut.getDevLevel() >= dlevel)
    {
      String title = this.parentView.getTitle();
      this.log.debug("Filter [" + this.hashCode() + ", " + title + "] - " + str);
    }
  }


  private void println(String str)
  {
    // Only the debug level is checked here, not the developer level.
    if (this.log.isDebugEnabled())
    {
      this.log.debug("Filter [" + this.hashCode() +  "] - " + str);
    }
  }


  /**
   * Shows ranking columns in the header when ranking runs with at least one field; otherwise
   * clears them and restores the sort icon if a sort column is set. Example: a collection whose
   * items have no FieldID yields an empty list, which is treated like ranking off.
   */
  public void updateRankingColumnHeaders()
  {
    List<FieldID> fieldList = null;

    boolean rankingOn = filterRankingEngine.shouldDoRanking();
    if (rankingOn)
    {
      RankingCollection rankingCollection = filterRankingEngine.getRankingCollection();
      if (rankingCollection != null)
      {
        fieldList = new ArrayList<FieldID>();
        List<RankingItem> items = rankingCollection.getRankingList();
        for (RankingItem item : items)
        {
          FieldID field = item.getFieldID();
          if (field != null)
          {
            fieldList.add(field);
          }
        }
      }
    }

    if (fieldList != null && fieldList.size() == 0)
    {
      // If the ranking collection is EMPTY, then disable ranking.
      fieldList = null;
    }

    if (rankingOn && fieldList != null)
    {
      getColumnModel().setHeaderSortIconVisible(false);
      getColumnModel().setRankingColumns(fieldList);
    }
    else
    {
      getColumnModel().setRankingColumns(null);
      int columnIndex = getColumnModel().getSortColumnIndex();
      if (columnIndex >= 0)
      {
        getColumnModel().setHeaderSortIconVisible(true);
      }
    }
  }


}
