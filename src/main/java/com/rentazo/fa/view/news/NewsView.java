/*
 * Builds the news window: a tabbed pane holding the search/headline list and the story text, plus
 * an optional toolbar with a group selector and a link button. Most requests are delegated to
 * searchPane. The constructor connects the list view to storyPane, so that stories chosen in the
 * list open in the story tab. loadLayout and saveLayout persist the symbol, headline count, start
 * time, link value, font and hidden-tools flag under keys prefixed by the layout name, and
 * loadingLayout stays true while a load runs. Symbols also arrive from window cycling, filtered by
 * the link value, and from group selector events that save or load symbol lists.
 */
package com.rentazo.fa.view.news;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.qw.ChangeGroupEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.NewsBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.GroupListSelector;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class NewsView extends View
    implements SymbolSettable, ComboViewable, LinkedComponent, FocusListener,
    NPrintable, ActionListener
{
  public static final String LAYOUT_ID = "NewsView";
  /**
   * Key suffixes are appended to the layout name; for example, "News1" + "NumHeadlines" gives
   * "News1NumHeadlines".
   */
  protected static final String NUM_HEADLINES_LID = "NumHeadlines";
  protected static final String START_TIME_LID = "StartTime";
  protected static final String HIDE_TOOLS_LID = "HideTools";
  protected static final ResourceHandler theStringBundle =
      ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()
  );
  protected static final ResourceHandler resourceHandler =
      ResourceManager.getResourceHandler(NewsBundle.class,
                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()
  );

  protected static final String NEWS_SEARCH =
    theStringBundle.getString("News_Search");
  protected static final String NEWS_STORY =
    theStringBundle.getString("News_Story");
  public static final String LINK_TOOLTIP =
    theStringBundle.getString("LINK_TOOL_Str");
  protected static final String NEWS_TITLE =
    theStringBundle.getString("News_Frame_Title");

  protected NTabbedPane newsTabbedPane;
  protected NewsListSearchView searchPane;
  protected NewsStoryView storyPane;
  protected NewsListView listView;
  protected LinkButton linkButton;
  protected JPanel mainPanel;
  protected NewsKeyListener keyListener;
  protected MainFrame parentFrame;
  protected GroupListSelector groupSelector;
  /**
   * This label font is only a starting value; the constructor replaces it with the theme font.
   */
  protected Font defaultFont = (new JLabel("Font")).getFont();
  protected Font currentFont = defaultFont;
  /**
   * True from the start of loadLayout until a queued task resets it after the load returns.
   */
  private boolean loadingLayout = false;
  protected PageFormat pageFormat = null;
  protected TitleListener titleListener;
  private static final String EMPTY_STRING = "";
  private static final String SPACE = " ";

  public NewsView(MainFrame parentFrame)
  {
    this(parentFrame, true);
  }

  /**
   * The story pane is created and wired to the list before the tabs are built. The toolbar exists
   * only when showLink is true, and setTableFont runs last so the font reaches both the list and
   * the story pane.
   */
  public NewsView(MainFrame parentFrame, boolean showLink)
  {
    this.parentFrame = parentFrame;

    defaultFont = LAFSettings.getThemeFont();
    currentFont = defaultFont;

    setMainFrame(parentFrame);
    searchPane = new NewsListSearchView(this);
    storyPane = new NewsStoryView(this);
    listView = searchPane.getListView();
    listView.addNewsBodyDisplayListener(storyPane);
    newsTabbedPane = new NTabbedPane();
    newsTabbedPane.add(NEWS_SEARCH, searchPane);
    newsTabbedPane.add(NEWS_STORY, storyPane);
    newsTabbedPane.setChildrenOpaque(false);
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(newsTabbedPane, "Center");
    mainPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
    setLayout(new BorderLayout());
    add(mainPanel, "Center");

    if (showLink) {
      initToolBar();
      if (toolBar != null) {
        add(toolBar, BorderLayout.NORTH);
      }
    }
    addFocusListener(this);

    keyListener = new NewsKeyListener();
    View.addViewKeyListener(this, keyListener);
    setTableFont(defaultFont);
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
  }

  public NewsData getCurrentSelectedNews()
  {
    return listView.getCurrentSelectedNews();
  }

  public void showStoryPane()
  {
    newsTabbedPane.setSelectedComponent(storyPane);
  }

  public void toggleToolBar()
  {
    toolBar.setVisible(!toolBar.isVisible());
  }

  public boolean isToolBarVisible()
  {
    return toolBar.isVisible();
  }

  public void cleanup()
  {
    searchPane.cleanup();
    storyPane.cleanup();

    // groupSelector is created only by initToolBar, so it is null when the view was built without
    // the link toolbar.
    if (groupSelector != null)
    {
      groupSelector.cleanup();
    }
  }

  public void doSearch()
  {
    searchPane.doSearch();
  }

  public void setSymbol(String inSymbol)
  {
    setSymbol (inSymbol, true);
  }

  public void setSymbol(String inSymbol, boolean findSymbol)
  {
    searchPane.setSymbol(inSymbol, findSymbol);
  }

  public String getSymbol()
  {
    return searchPane.getSymbol();
  }

  /**
   * Filters cycle events by link value. 0 ignores every event, 1 accepts events from any window,
   * and any other value n accepts only events whose windowNum is n; for example, linked 3 with an
   * event from window 2 returns. Events that this view sent itself are also skipped.
   */
  public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event)
  {
    if (!event.isBasicCycleType())
    {
      return;
    }

    // 0 means not linked
    if (getLinked() == 0)
    {
      return;
    }

    // 1 means linked to all windows
    if (getLinked() != 1)
    {
      if (getLinked() != event.windowNum().intValue())
      {
        return;
      }
    }

    if (event.getSource() != this)
    {
      setSymbol(inSymbol);
    }
  }

  protected void initToolBar()
  {
    toolBar = new ToolBar(this);
    toolBar.setFloatable(false);

    groupSelector =
        new com.rentazo.fa.view.qw.GroupListSelector(true);
    // Keeps the selector's preferred height but forces its width to 100; this view listens so that
    // group save and load events reach actionPerformed.
    Dimension dim = groupSelector.getPreferredSize();
    dim.width = 100;
    groupSelector.setSize(dim);
    groupSelector.addActionListener(this);
    toolBar.add(groupSelector);

    // Created only here, so a view without a toolbar has no link button and getLinked reports 0.
    linkButton = new LinkButton(this);
    linkButton.setName("link." + "news");
    toolBar.add(linkButton, true);

    toolBar.addResourceTools(resourceHandler, "newsToolBar");
  }

  public String getLayoutID()
  {
    return LAYOUT_ID;
  }

  public int getLinked()
  {
    // Defaults to 0 (not linked) when there is no link button.
    int linkedValue = 0;
    if (getLinkButton() != null)
    {
      linkedValue = getLinkButton().getLinkedValue();
    }
    return linkedValue;
  }

  public void setLinked(int linked)
  {
  }

  protected void cycleWindows(String symbol)
  {
    if (getLinkButton() != null)
    {
      // Broadcasts the symbol only while the link button reports a link.
      if (getLinkButton().isLinked())
      {
        CycleEventManager.cycle(this, symbol);
      }
    }
  }

  public void loadLayout(String name, SettingsData layout)
  {
    loadingLayout = true;
    try
    {
      super.loadLayout(name, layout);

      setLinked(0);

      String newSymbol = layout.get(name + "Symbol");
      SymbologyInfo symInfo = new SymbologyInfo(newSymbol);
      if (symInfo != null)
      {
        // findSymbol is false, so nothing is searched yet; doSearch runs later, after every search
        // setting has been restored.
        setSymbol(symInfo.getDisplayString(), false);
      }
      String numHeadlinesString = layout.get(name + NUM_HEADLINES_LID);
      if (numHeadlinesString != null)
      {
        // An unparsable count falls back to the default headline count, because the parse failure
        // is swallowed.
        int numHeadlines = NewsListData.getDefaultNumHeadlines();
        try
        {
          numHeadlines = USNumberFormatUtil.parseInt(numHeadlinesString);
        }
        catch (Exception e1)
        {
        }
        setMaxNumberHeadlines(numHeadlines);
      }

      String timeInSecondsString = layout.get(name + START_TIME_LID);
      if (timeInSecondsString != null)
      {
        // -1 marks a missing or unparsable value and leaves the start time untouched.
        int timeInSeconds = -1;
        try
        {
          timeInSeconds = USNumberFormatUtil.parseInt(timeInSecondsString);
        }
        catch (Exception e1)
        {
        }
        if (timeInSeconds != -1)
        {
          // The widening to long happens before multiplying, so large second counts do not
          // overflow int; for example, 2,000,000,000 s becomes 2,000,000,000,000 ms.
          long timeInMiliseconds = ((long)timeInSeconds) * 1000;
          GregorianCalendar cal = new NCalendar();
          cal.setTime(new Date(timeInMiliseconds));
          boolean isToday = NewsListData.isToday(cal);
          if (!isToday) // otherwise just leave default which starts today
          {
            setStartTimeCalendar(cal);
          }
        }
      }

      // The font is read here but applied only after the search and the frame-lock setting are
      // done.
      Font loadFont = layout.getFont(name, defaultFont);
      searchPane.loadLayout(name, layout);
      int linkedValue = getLinkedValue(name, layout);
      setLinked(linkedValue);
      if (linkButton != null)
      {
        linkButton.setLinked(linkedValue);
      }
      if (toolBar != null)
      {
        toolBar.setVisible(parentFrame.isToolBarVisible());
      }
      doSearch();

      ILFrame frame = getParentILFrame();
      if (frame instanceof MainFrame && toolBar != null)
      {
        MainFrame mainFrame = (MainFrame) frame;
        toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());
      }
      setTableFont(loadFont);

      // load hide tools setting
      String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
      if (hideToolsStr != null && toolBar != null) {
        // Trimmed and compared without regard to case: " TRUE " hides the tools, and any other
        // text shows them.
        boolean hideTools =
          hideToolsStr.trim().compareToIgnoreCase("true") == 0;
        toolBar.setToolsHidden(hideTools);
      }
    }
    finally
    {
      // The reset is queued on the event thread, so events that were posted during the load still
      // see loadingLayout as true.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          loadingLayout = false;
        }
      });
    }
  }

  public boolean isLoadingLayout()
  {
    return loadingLayout;
  }

  public void saveLayout(String name, SettingsData layout)
  {
    super.saveLayout(name, layout);
    // Writes the same name-prefixed keys that loadLayout reads. The start time is saved as
    // seconds, and only when list data exists.
    layout.put(name + "Linked", Integer.toString(getLinked()));
    layout.put(name + "Symbol", getSymbol());
    layout.put(name + NUM_HEADLINES_LID, Integer.toString(getMaxNumberHeadlines()));
    NewsListData newsListData = getNewsListData();
    if (newsListData != null)
    {
      int timeInSeconds = newsListData.calcStartSeconds();
      layout.put(name + START_TIME_LID, Integer.toString(timeInSeconds));
    }
    searchPane.saveLayout(name, layout);
    layout.putFont(name, getTableFont());
    boolean hideTools = toolBar != null && toolBar.isToolsHidden();
    layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
  }

  protected LinkButton getLinkButton()
  {
    return linkButton;
  }

  public void doKeyEvent(KeyEvent e)
  {
    // Keystrokes are forwarded to the search pane only when its symbol field lacks focus, so text
    // typed into that field stays with the field.
    if (! searchPane.symbolFieldhasFocus()) {
      searchPane.doKeyEvent(e);
    }
  }

  public NewsListData getNewsListData()
  {
    return searchPane.getNewsListData();
  }

  public GregorianCalendar getStartTimeCalendar()
  {
    return searchPane.getStartTimeCalendar();
  }

  protected int getMaxNumberHeadlines()
  {
    return searchPane.getMaxNumberHeadlines();
  }

  public void setStartTimeCalendar(GregorianCalendar inCalendar)
  {
    searchPane.setStartTimeCalendar(inCalendar);
  }

  protected void setMaxNumberHeadlines(int maxNumberHeadlines)
  {
    searchPane.setMaxNumberHeadlines(maxNumberHeadlines);
  }

  public void setTitleListener(TitleListener titleListener)
  {
    this.titleListener = titleListener;
  }

  public String getTitle()
  {
    return NEWS_TITLE;
  }

  public void print(boolean showPreview)
  {
    // Prints whichever tab is selected, as long as that tab implements NPrintable; the story
    // pane's popup print item routes here.
    Component comp = newsTabbedPane.getSelectedComponent();
    if (comp instanceof NPrintable) {
      ((NPrintable) comp).print(showPreview);
    }
  }

  public void setTableFont(Font newFont)
  {
    // A null font is ignored, so the previous font stays in use by the list and the story pane.
    if (newFont != null)
    {
      currentFont = newFont;
      changeFont(newFont);
      listView.setTableFont(newFont);
      storyPane.setFont(newFont);
    }
  }

  public Font getTableFont()
  {
    return currentFont;
  }

  public void setCurrentColorScheme(ColorScheme newCS)
  {
    // A null scheme skips only the superclass update; the cell renderers and the story pane are
    // still given newCS.
    if ( newCS != null) {
      super.setCurrentColorScheme(newCS);
    }
    setRenderersColorScheme(newCS);
    storyPane.setColorScheme(newCS);
    repaint();
  }

  protected void setRenderersColorScheme(ColorScheme newCS)
  {
    // Row 0 is used only to look up each column's renderer. Only NewsCellRenderer instances take
    // the scheme.
    int columnCount = listView.getTable().getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      TableCellRenderer cellRenderer =
          listView.getTable().getCellRenderer(0, i);
      if ( cellRenderer instanceof NewsCellRenderer) {
        ((NewsCellRenderer) cellRenderer).setColorScheme(newCS);
      }
    }
  }

  public ColorScheme getCurrentColorScheme()
  {
    return super.getCurrentColorScheme();
  }

  /**
   * True only when the story tab is the selected tab.
   */
  public boolean isStory()
  {
    Component comp = newsTabbedPane.getSelectedComponent();
    if (comp instanceof NewsListSearchView) {
      return false;
    } else if (comp instanceof NewsStoryView) {
      return true;
    }

    return false;
  }

  class NewsKeyListener implements KeyListener
  {
    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
      doKeyEvent(e);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e instanceof ChangeGroupEvent)
    {
      ChangeGroupEvent groupEvent = (ChangeGroupEvent) e;
      if (groupEvent.getSource() instanceof SettingsData)
      {
        SettingsData groupList = (SettingsData) groupEvent.getSource();
        // id 1 saves the group, id 2 loads it
        if (groupEvent.getID() == 1)
        {
          saveGroup(groupEvent.getActionCommand(), groupList);
        }
        else if (groupEvent.getID() == 2)
        {
          loadGroup(groupList.getName(), groupList);
        }
      }
    }
  }

  /**
   * Collects symbols pane by pane. For name "G" with 2 panes and NS 2, it reads GS0Column0,
   * GS1Column0, GS0Column1 and GS1Column1 in that order, and missing keys leave no entry. The
   * symbols are joined with a trailing space each, giving "IBM MSFT ".
   */
  private void loadGroup(String name, SettingsData layout)
  {
    ArrayList<String> symbolList = new ArrayList<String>();

    int numPanes = layout.getInt(name + "QWPaneCount", 1);
    int numOfSymbols = layout.getInt(name + "NS", 0);
    for (int j = 0; j < numPanes; j++)
    {
      for (int i = 0; i < numOfSymbols; i++)
      {
        String columnStr = EMPTY_STRING;
        if (numPanes != 0)
        {
          columnStr = "Column" + j;
        }

        String symbolString = layout.get(name + "S" + i + columnStr);
        if (symbolString != null) // ignore blank symbols, allows leave a hole in
        {
          symbolList.add(symbolString);
        }
      }
    }

    StringBuffer symbolTextBuffer = new StringBuffer();
    for (Iterator<String> iterator = symbolList.iterator(); iterator.hasNext();)
    {
      symbolTextBuffer.append(iterator.next() + SPACE);
    }
    searchPane.setSymbolText(symbolTextBuffer.toString());
  }

  /**
   * Always stored as a single pane in column 0. For ["IBM", "MSFT"], it writes QWPaneCount 1, NS
   * 2, GS0Column0=IBM and GS1Column0=MSFT. Null entries are counted in NS but not written, so
   * loadGroup skips those positions.
   */
  private void saveGroup(String name, SettingsData layout)
  {
    // ignore column, its a 1 pane thing always ("news" fields match gui)
    String[] symbols = searchPane.parseSymbolTextField();

    layout.putInt(name + "QWPaneCount", 1);
    layout.putInt(name + "NS", symbols.length);

    for (int i = 0; i < symbols.length; i++)
    {
      if (symbols[i] != null)
      {
        layout.put(name + "S" + i + "Column" + 0, symbols[i]);
      }
    }
  }

  /**
   * Focuses the symbol field and selects its text, so the next keystrokes replace the current
   * symbol.
   */
  public void setInitialFocus()
  {
    searchPane.searchView.getSymbolTF().requestFocusInWindow();
    searchPane.searchView.getSymbolTF().selectAll();
  }
}
