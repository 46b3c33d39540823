/*
 * Shows the body of one news story in a read-only text pane that sits in the news view's story
 * tab, and fetches the body in the background when it is not loaded yet. showStory(NewsData)
 * either displays the body at once or shows a waiting message and registers the inner received
 * listener. When the body arrives, that listener defers a redisplay through InvokeLater and
 * repaints only if the same story is still current. Hiding the component drops any pending request
 * and clears the state, and showing it again reloads whichever story the list has selected.
 * Printing splits the body into lines for PDF output.
 */
package com.rentazo.fa.view.news;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewsBodyDisplayListener;
import com.rentazo.fa.data.news.NewsBodyReceivedListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class NewsStoryView extends JComponent implements NewsBodyDisplayListener, ComponentListener, NPrintable
{
  protected static ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Shown while a body request is pending, and also used as the print text when the current story
   * has no body yet.
   */
  protected static final String WAITING_STRING = theStringBundle.getString("NStoryV_RetrievingStoryString");
  /**
   * Returned by getStoryBody when no story is current, so printing with nothing shown prints this
   * message.
   */
  protected static final String NO_NEWS_STRING = theStringBundle.getString("NStoryV_NoNewsString");

  protected static final String OPTIONS_MENU_ITEM =
    theStringBundle.getString("Options_mi");
  protected static final String PRINT_MENU_ITEM =
    theStringBundle.getString("Print_mi");
  protected static final String HELP_MENU_ITEM =
    theStringBundle.getString("HelpMenu");

  protected static final String EMPTY_STRING = "";
  protected JTextPane textPane;

  /**
   * One instance is reused for every request, so componentHidden can deregister exactly the object
   * that showStory registered.
   */
  protected NewsStoryViewNewsBodyReceivedListener newsBodyListener =
    new NewsStoryViewNewsBodyReceivedListener();
  protected NewsView newsView;
  /**
   * True from the moment a body is requested until it arrives or the view is hidden;
   * componentShown checks it together with currentNewsData before reloading.
   */
  protected boolean bWaitingForStory = false;
  /**
   * The story last passed to showStory(NewsData), or null after the view is hidden; the received
   * listener compares it by identity to drop bodies that are no longer wanted.
   */
  protected NewsData currentNewsData;

  protected static Font textFont =
    new Font("Courier", Font.PLAIN, 12);
  protected NPopupMenu popupMenu;
  protected ColorScheme colorScheme;
  protected ViewMenu viewMenu;
  protected List<List<String>> allPages = null;

  /**
   * The color scheme is applied only after textPane exists, because setColorScheme reads the
   * pane's document.
   */
  public NewsStoryView(NewsView newsView)
  {
    this.newsView = newsView;
    textPane = new JTextPane();
    textPane.setFont(textFont);
    textPane.setEditable(false);
    ColorScheme newCS =
      ColorSchemeCollection.getMasterList().getDefaultColorScheme();
    setColorScheme(newCS);

    JScrollPane scrollPane = new JScrollPane(textPane);

    setLayout(new BorderLayout());
    add(scrollPane, "Center");
    addComponentListener(this);
    createPopupMenu();
    addMouseListener();
  }

  protected void addMouseListener()
  {
    NewsMouseListener ml = new NewsMouseListener();
    textPane.addMouseListener(ml);
  }

  public void cleanup()
  {
  }

  public void showStory(NewsData newsData)
  {
    // Set before the body is requested, so that a callback arriving right away already passes the
    // identity check in the received listener.
    currentNewsData = newsData;
    String storyBody = newsData.getStoryBody();
    if (storyBody == null) {
      showStory(WAITING_STRING);
      bWaitingForStory = true;
      newsData.requestNewsBody(newsBodyListener);
    } else {
      showStory(storyBody);
      bWaitingForStory = false;
    }
  }

  /**
   * Returns null while the current story's body is still loading; getNewsBodyVector replaces that
   * null with the waiting text.
   */
  public String getStoryBody()
  {
    if (currentNewsData != null) {
      return currentNewsData.getStoryBody();
    } else {
      return NO_NEWS_STRING;
    }
  }

  public void showStory(String text)
  {
    // Switches the parent view to the story tab before filling the pane; moving the caret to 0
    // scrolls the pane back to the top.
    newsView.showStoryPane();
    textPane.setText(text);
    textPane.setCaretPosition(0);
  }

  public void print(boolean showPreview)
  {
    PDFPrint.instance().printNews(getNewsBodyVector(), showPreview);
  }

  public Font getFont()
  {
    return textPane.getFont();
  }

  public List<String> getNewsBodyVector()
  {
    List<String> newsBodyVector = new Vector<String>();
    String storyBody = getStoryBody();
    if (storyBody == null) {
      storyBody = WAITING_STRING;
    }
    // StringTokenizer skips empty tokens, so blank lines are dropped from the printout: "A\n\nB"
    // yields ["A", "B"].
    StringTokenizer strTok = new StringTokenizer(storyBody, "\n");
    while (strTok.hasMoreTokens()) {
      String token = strTok.nextToken();
      newsBodyVector.add(token);
    }
    return newsBodyVector;
  }

  /**
   * When the pane has a document, the colors are placed in a style that is named after the
   * scheme's display title. Only when there is no document are they set directly on the pane.
   */
  public void setColorScheme(ColorScheme newCS)
  {
    colorScheme = newCS;
    StyledDocument doc = (StyledDocument) textPane.getDocument();

    if (doc != null) {
      Style style = doc.addStyle(newCS.getDisplayTitle(), null);
      StyleConstants.setBackground(style, newCS.getColor("BG"));
      StyleConstants.setForeground(style, newCS.getColor("FG"));
    } else {
      textPane.setForeground(newCS.getColor("FG"));
      textPane.setBackground(newCS.getColor("BG"));
    }
  }

  public void setFont(Font newFont)
  {
    textPane.setFont(newFont);
  }

  /**
   * Deregisters the pending listener so that a late body does not call back, then clears the state
   * so that the next componentShown loads a fresh story.
   */
  public void componentHidden(ComponentEvent e)
  {
    if (bWaitingForStory && currentNewsData != null) {
      currentNewsData.removeNewsBodyReceivedListener(newsBodyListener);
    }
    bWaitingForStory = false;
    currentNewsData = null;
    textPane.setText("");
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentResized(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {
    // Reloads only when nothing is shown and nothing is pending, which is the state
    // componentHidden leaves behind.
    if (!bWaitingForStory && currentNewsData == null) {
      NewsData newsData = newsView.getCurrentSelectedNews();
      if (newsData != null) {
        showStory(newsData);
      }
    }
  }

  class NewsStoryViewNewsBodyReceivedListener implements NewsBodyReceivedListener
  {
    public void newsBodyReceived(NewsData newsData)
    {
      // Removing itself first makes each registration fire at most once; the waiting flag is
      // cleared before the deferred redisplay runs.
      newsData.removeNewsBodyReceivedListener(this);
      NewsStoryView.this.bWaitingForStory = false;

      new InvokeLater(newsData)
      {
        public void run()
        {
          NewsData newsData = (NewsData) getObject();
          // Bodies for stories that were replaced after the request are ignored. For a match,
          // showStory(NewsData) now finds a non-null body and displays it.
          if (NewsStoryView.this.currentNewsData == newsData) {
            NewsStoryView.this.showStory(newsData);
          }
        }
      }.invoke();
    }
  }

  protected void createPopupMenu()
  {
    popupMenu = new NPopupMenu();
    JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
    NewsOptionAction optionAction = new NewsOptionAction();
    optionAction.setNewsView(newsView);
    optionsMI.addActionListener(optionAction);
    popupMenu.add(optionsMI);

    viewMenu = new ViewMenu(newsView);
    popupMenu.add(viewMenu);

    JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
    PrintAction printAction = new PrintAction();
    // The print item targets the parent view rather than this pane, so it prints whichever tab is
    // selected.
    printAction.setPrintable(newsView);
    printMI.addActionListener(printAction);
    popupMenu.add(printMI);

    // The help entry and its separator are added only when the master user's feature check passes.
    if (UserData.getMasterUser().isFeatureEnabled(58))
    {
      popupMenu.add(new JSeparator());
      JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
      HelpAction helpAction = new HelpAction();
      helpAction.setSource(newsView);
      helpMI.addActionListener(helpAction);
      popupMenu.add(helpMI);
    }
    // Applied after every item has been added, so all entries, including the view submenu, get the
    // menu font.
    View.changeFontStatic(popupMenu, LAFSettings.getMenuFont());
}

  class NewsMouseListener extends MouseAdapter
  {
    public void mousePressed(MouseEvent me)
    {
      checkMouseClick(me);
    }

    public void mouseReleased(MouseEvent me)
    {
      checkMouseClick(me);
    }

    /**
     * Both press and release are checked because AWT reports the popup trigger on press on some
     * platforms and on release on others.
     */
    private void checkMouseClick(MouseEvent me)
    {
      if (me.isPopupTrigger()) {
        showPopup(me);
      }
    }

    private void showPopup(MouseEvent me)
    {
      popupMenu.show(me.getComponent(), me.getX(), me.getY());
    }
  }
  public void showStoryFX(NewsData newsData, boolean ctrlDown){}
}
