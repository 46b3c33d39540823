/*
 * Provides a news search bar. Each search builds a fresh NewsListData from the parsed symbol,
 * keyword and source text, the start calendar and the headline limit, then swaps the collection
 * subscription from the old list to the new one. Headline events from that subscription are passed
 * to the event dispatch thread and forwarded to every registered NewNewsListener. Entering a
 * single new symbol also asks the owning NewsView to cycle its windows. The constructor runs one
 * search at once, and cleanup drops the last subscription.
 */
package com.rentazo.fa.view.news;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewNewsListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsSearchView extends JComponent implements ActionListener, FocusListener {
    private static Logger logger = LoggerFactory.getLogger(NewsSearchView.class);

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected final static String TITLE_STRING = theStringBundle.getString("NSV_Title_Str");
    protected final static String SYMBOL_STRING = theStringBundle.getString("NSV_Symbol_Str");
    protected final static String KEYWORDS_STRING = theStringBundle.getString("NSV_Keywords_Str");
    protected final static String SOURCE_STRING = theStringBundle.getString("NSV_Source_Str");
    protected final static String SEARCH_STRING = theStringBundle.getString("NSV_Search_Str");
    protected final static String CLEAR_STRING = theStringBundle.getString("NSV_Clear_Str");
    protected final static String SEARCH_FOR_NEWS_STRING = theStringBundle.getString("NSV_SearchingForNews");
    protected final static String EMPTY_STRING = "";
    protected Font textFont = FontList.getDefaultFont();

    protected JTextField symbolTF;
    protected JTextField keywordsTF;
    protected JTextField sourceTF;
    protected JButton searchButton;
    protected JButton clearButton;
    //Collection of news stories based on the searched for symbols, keywords, and sources
    protected NewsListData newsListData;
    /**
     * This blank list is sent to listeners while a search is pending, so they drop old headlines
     * before the status text appears.
     */
    protected NewsListData emptyNews = new NewsListData();
    /**
     * One listener instance is reused for every subscribe and unsubscribe, so removing the old
     * list matches the listener it was registered with.
     */
    protected NewHeadlineListener newHeadlineListener = new NewHeadlineListener();
    protected List<NewNewsListener> newsListeners = new Vector<NewNewsListener>();
    /**
     * Holds the last searched text. setSymbol uses it to skip repeating a search for the same
     * symbol, and actionPerformed uses it to decide whether to cycle windows.
     */
    protected String oldSymbolText;
    protected NewsView newsView;
    protected int maxNumberHeadlines = NewsListData.getDefaultNumHeadlines();
    protected GregorianCalendar startTimeCalendar = new NCalendar();

    public NewsSearchView(NewsView newsView) {
        this.newsView = newsView;
        JPanel searchMainPanel = new JPanel(new BorderLayout());

        JPanel criteriaPanel = new JPanel(new BorderLayout());
        CellConstraints cell = new CellConstraints();
        // Label column is right-aligned and at least 70 px wide, followed by a 2dlu gap and a
        // field column that grows to fill the row.
        JPanel symbolPanel = new JPanel(new FormLayout("right:[70px,default], 2dlu, fill:default:grow", "default"));
        JLabel symbolLabel = new JLabel(SYMBOL_STRING);
        symbolLabel.setFont(textFont);
        symbolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        symbolTF = new JTextField();
        symbolTF.setFont(textFont);

        symbolPanel.add(symbolLabel, cell.xy(1, 1));
        symbolPanel.add(symbolTF, cell.xy(3, 1));

        JPanel keywordsPanel = new JPanel(new FormLayout("right:[70px,default], 2dlu, fill:default:grow", "default"));
        JLabel keywordsLabel = new JLabel(KEYWORDS_STRING);
        keywordsLabel.setFont(textFont);
        keywordsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        keywordsTF = new JTextField();
        keywordsTF.setFont(textFont);
        keywordsPanel.add(keywordsLabel, cell.xy(1, 1));
        keywordsPanel.add(keywordsTF, cell.xy(3, 1));

        //The keywords and source panels are built but not added to the layout
        JPanel sourcePanel = new JPanel(new FormLayout("right:[70px,default], 2dlu, fill:default:grow", "default"));
        JLabel sourceLabel = new JLabel(SOURCE_STRING);
        sourceLabel.setFont(textFont);
        sourceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sourceTF = new JTextField();
        sourceTF.setFont(textFont);
        sourcePanel.add(sourceLabel, cell.xy(1, 1));
        sourcePanel.add(sourceTF, cell.xy(3, 1));

        criteriaPanel.add(symbolPanel, BorderLayout.NORTH);

        JPanel masterbuttonPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        
        buttonPanel.setLayout(new GridLayout(1, 1));
        searchButton = new JButton(SEARCH_STRING);

        searchButton.setFont(textFont);
        searchButton.addActionListener(this);
        // The button's insets are modified and set back, so only the left and right margins shrink
        // to 5 px.
        Insets in = searchButton.getMargin();
        in.left = 5;
        in.right = 5;
        searchButton.setMargin(in);

        clearButton = new JButton(CLEAR_STRING);
        clearButton.setFont(textFont);
        clearButton.addActionListener(this);

        buttonPanel.add(searchButton);
        masterbuttonPanel.add(buttonPanel, BorderLayout.NORTH);

        searchMainPanel.add(criteriaPanel, BorderLayout.CENTER);
        searchMainPanel.add(masterbuttonPanel, BorderLayout.EAST);

        // Pressing Enter in any of the three fields runs doSearch, which goes through the same
        // search path as a button click.
        Action enterAction = new EnterAction();
        symbolTF.addActionListener(enterAction);
        keywordsTF.addActionListener(enterAction);
        sourceTF.addActionListener(enterAction);
        setLayout(new BorderLayout());
        add(searchMainPanel, BorderLayout.CENTER);


        addFocusListener(this);
        symbolTF.addFocusListener(this);

        setNames();

        //do initial search
        ActionEvent ae = new ActionEvent(this, 0, NewsSearchView.SEARCH_STRING);
        actionPerformed(ae);
    }

    public boolean symbolFieldhasFocus() {
        return symbolTF.hasFocus();
    }

    /**
     * Lets typing elsewhere in the view start a new symbol. When the symbol field lacks focus and
     * no modifier is held, a letter or digit replaces the field text and focus moves there; for
     * example pressing "A" leaves the field holding "A". Other keys are ignored.
     */
    public void doKeyEvent(KeyEvent e) {

        if (symbolTF.hasFocus() == false &&
                e.getModifiers() == 0) {
            char keyChar = e.getKeyChar();
            if (Character.isLetterOrDigit(keyChar)) {
                symbolTF.setText(String.valueOf(keyChar));
                symbolTF.requestFocus();
            }
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    public NewsListData getNewsListData() {
        return newsListData;
    }

    public String getSymbol() {
        String symbol = symbolTF.getText();
        return (symbol);
    }

    public void setSymbolText(String symbolText) {
        symbolTF.setText(symbolText);
        doSearch();
    }

    public JTextField getSymbolTF() {
        return symbolTF;
    }

    /**
     * Does nothing for null or for text equal to oldSymbolText, ignoring case. With findSymbol
     * set, a portfolio symbol is replaced by its rentazo symbol; otherwise the text is mapped
     * through SymbologyInfo. A search then runs.
     */
    public void setSymbol(String symbol, boolean findSymbol) {

        if (symbol != null) {
            if (symbol.equalsIgnoreCase(oldSymbolText) == false) {
                if (findSymbol == true) {
                    SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
                    if (symbolData != null) {
                        symbol = symbolData.getRentazoSymbol();
                    } else // could be a symbol not in the user's portfolio, map it to a rentazo symbol
                    {
                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                        symbol = symbologyInfo.getSymbologySymbolString();
                    }
                }

                symbolTF.setText(symbol);
                doSearch();
            }
        }
    }

    protected void cycleWindows(String symbol) {
        newsView.cycleWindows(symbol);
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        String command = e.getActionCommand();
        if (SEARCH_STRING.equals(command)) {
            logger.debug("sending news search");
            String symbolText = symbolTF.getText();
            // Only the symbols are upper-cased; keywords and sources are kept as typed.
            symbolText = symbolText.toUpperCase();
            String[] symbols = parseString(symbolText);

            String keywordsText = keywordsTF.getText();
            String[] keywords = parseString(keywordsText);

            String sourceText = sourceTF.getText();
            String[] sourceArray = parseString(sourceText);

            // The current list is kept so it can be unsubscribed after the replacement is
            // configured.
            NewsListData oldNewsListData = newsListData;

            //Get a new news data to replace the current one
            newsListData = new NewsListData();

            newsListData.setSourceStrings(sourceArray);

            newsListData.setKeywordStrings(keywords);

            newsListData.setSymbolStrings(symbols);

            newsListData.setStartTimeCalendar(startTimeCalendar);

            newsListData.setMaxNumberHeadlines(maxNumberHeadlines);


            NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");

            // The previous list's news type carries over. On the first search there is no old
            // list, so the new one keeps its own default type.
            if (oldNewsListData != null) {
                newsListData.setNewsType(oldNewsListData.getNewsType());
                // The old list is unsubscribed before the new one is subscribed, so the shared
                // listener only reports headlines for the current search.
                newsListCollectionData.unSubscribeNews(oldNewsListData, newHeadlineListener);
                oldNewsListData.getGetRequestID();
            }


            newsListCollectionData.subscribeNews(newsListData, newHeadlineListener);
            newsListData.getGetRequestID();
            // Listeners receive an empty list and the "searching" status until headlines arrive.
            setStatus(SEARCH_FOR_NEWS_STRING);


            // cycle the window if a single new symbol is entered
            if (symbols != null) {
                if (symbols.length == 1) {
                    if (symbols[0] != null) {
                        if (symbols[0].equalsIgnoreCase(oldSymbolText) == false) {
                            oldSymbolText = symbols[0];
                            if ((newsView != null) && (!newsView.isLoadingLayout())) {
                                cycleWindows(symbols[0]);
                            }
                        }
                    }
                }
            }

            // oldSymbolText is then overwritten with the whole upper-cased text, so a multi-symbol
            // search such as "IBM, MSFT" is stored whole.
            oldSymbolText = symbolText;

            // Selecting all lets the next keystroke replace the previous symbol.
            symbolTF.selectAll();

        }
        // Clear only empties the fields; the current subscription stays until the next search.
        if (CLEAR_STRING.equals(command)) {
            symbolTF.setText("");
            keywordsTF.setText("");
            sourceTF.setText("");
        }

    }

    /**
     * For each listener, the headlines are cleared before the status is set.
     */
    public void setStatus(String status) {
        for (NewNewsListener newNewsListener : newsListeners) {


            newNewsListener.newsChanged(emptyNews);
            newNewsListener.setStatus(status);
        }
    }

    protected String[] parseSymbolTextField() {
        String symbolText = symbolTF.getText();
        String[] symbolArray = parseString(symbolText);
        return (symbolArray);
    }


    /**
     * Symbols, keywords and sources may be separated by spaces, commas or both.
     */
    protected final static String delimeters = " ,";

    /**
     * Splits the text into tokens, for example "IBM, MSFT" into ["IBM", "MSFT"]. Empty or
     * delimiter-only input gives a zero-length array.
     */
    protected String[] parseString(String inSourceString) {
        StringTokenizer st = new StringTokenizer(inSourceString, delimeters);
        int numSymbols = st.countTokens();
        String[] stringArray = new String[numSymbols];
        for (int i = 0; (st.hasMoreTokens() && (i < numSymbols)); i++) {
            stringArray[i] = st.nextToken();
        }
        return (stringArray);
    }


    class EnterAction extends AbstractAction {
        public EnterAction() {

        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            doSearch();
        }
    }

    /**
     * Both callbacks ignore their arguments and republish the current list on the event dispatch
     * thread through InvokeLater.
     */
    class NewHeadlineListener implements NewsHeadlineListener {
        public NewHeadlineListener() {

        }

        public void doOnEventDispatchThread() {
            InvokeLater invokeLater = new InvokeLater() {
                public void run() {
                    doNews();
                }
            };
            invokeLater.invoke();
        }

        /**
         * Reads the outer newsListData field, not the list named by the event, so listeners always
         * get the list subscribed by the latest search.
         */
        public void doNews() {
            for (NewNewsListener newNewsListener : newsListeners) {
                newNewsListener.newsChanged(newsListData);
            }
        }

        public void newHeadline(NewsListData newsListData, NewsData newsStory) {
            doOnEventDispatchThread();
        }


        public void clearAllHeadlines(NewsListData newsListData) {
            doOnEventDispatchThread();
        }

    }

    public void addNewNewsListener(NewNewsListener newNewsListener) {
        newsListeners.add(newNewsListener);
    }

    public void removeNewsListner(NewNewsListener newNewsListener) {
        newsListeners.remove(newNewsListener);
    }

    /**
     * Undoes the subscription made by the most recent search, if any; newsListData itself is left
     * set.
     */
    public void cleanup() {
        if (newsListData != null) {
            NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");
            newsListCollectionData.unSubscribeNews(newsListData, newHeadlineListener);
            newsListData.getGetRequestID();
        }
    }

    /**
     * Clicking the button fires actionPerformed with the button's action command, which defaults
     * to its text, SEARCH_STRING.
     */
    public void doSearch() {
        searchButton.doClick();
    }

    public GregorianCalendar getStartTimeCalendar() {
        return startTimeCalendar;
    }

    protected int getMaxNumberHeadlines() {
        return maxNumberHeadlines;
    }


    /**
     * The new calendar takes effect only on the next search; the current subscription keeps the
     * old one.
     */
    public void setStartTimeCalendar(GregorianCalendar startTimeCalendar) {
        this.startTimeCalendar = startTimeCalendar;
    }

    /**
     * Like the calendar, the limit is copied into a NewsListData only when the next search runs.
     */
    protected void setMaxNumberHeadlines(int maxNumberHeadlines) {
        this.maxNumberHeadlines = maxNumberHeadlines;
    }

    /**
     * Gives the fields and the search button fixed component names, so they can be found by name.
     */
    private void setNames() {
        symbolTF.setName("symbol.textfield");
        keywordsTF.setName("keywords.textfield");
        sourceTF.setName("source.textfield");
        searchButton.setName("search.button");
    }


}
