package com.rentazo.fa.view.news.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The NewsSearchView class provides the GUI for searching for news stories.
 * Users are able to specify the symbols, keywords and sources to search for.
 */
@SuppressWarnings("WeakerAccess")
public class NewsHtmlSearchView extends JComponent implements ActionListener {
    /**
     * Must stay above the string constants below, which read from it during class initialization;
     * static fields are initialized in textual order.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Symbols are split on commas only, so a symbol with an inner space stays one token, while
     * keywords and sources also split on spaces.
     */
    private static final String SYMBOL_DELIMITERS = ",";
    private static final String DELIMITERS = " ,";
    private static final String SYMBOL_STRING = theStringBundle.getString("NSV_Symbol_Str");
    private static final String KEYWORDS_STRING = theStringBundle.getString("NSV_Keywords_Str");
    private static final String SOURCE_STRING = theStringBundle.getString("NSV_Source_Str");
    private static final String SEARCH_STRING = theStringBundle.getString("NSV_Search_Str");
    private static final String CLEAR_STRING = theStringBundle.getString("NSV_Clear_Str");
    private static final String EMPTY_STRING = "";
    private JTextField symbolTextField;
    private JTextField keywordsTextField;
    private JTextField sourceTextField;

    private JButton searchButton;
    private JButton clearButton;

    private NewsListData newsListData;
    private NewsHtmlView newsHtmlView;
    /**
     * The last single symbol cycled out to other windows; it is compared ignoring case so that
     * repeating the same search does not cycle it again.
     */
    private String oldSingleSymbolText = null;
    private int maxNumberHeadlines;
    private GregorianCalendar newsDateCalendar;

    /**
     * Create a new NewsSearchView for use within the specified news view.
     *
     * @param newsView - owner panel
     */
    public NewsHtmlSearchView(NewsHtmlView newsView) {
        this.maxNumberHeadlines = NewsListData.getDefaultNumHeadlines();
        this.newsDateCalendar = new NCalendar();

        this.newsHtmlView = newsView;

        initComponents();
    }

    /**
     * Releases the last query and the owning view; the search and clear paths use newsHtmlView, so
     * call this only on teardown.
     */
    void dispose() {
        this.newsListData = null;
        this.newsHtmlView = null;
    }

    private void initComponents() {
        CellConstraints cell = new CellConstraints();
        // Create the top panel to collect Symbol Info.
        JLabel symbolLabel = new JLabel(SYMBOL_STRING);
        symbolLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        symbolTextField = new JTextField(20);
        JPanel symbolPanel =
            new JPanel(new FormLayout("default, 2dlu, fill:default:grow", "default"));
        symbolPanel.add(symbolLabel, cell.xy(1, 1));
        symbolPanel.add(symbolTextField, cell.xy(3, 1));

        JLabel keywordsLabel = new JLabel(KEYWORDS_STRING);
        keywordsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        keywordsTextField = new JTextField();
        JPanel keywordsPanel =
            new JPanel(new FormLayout("default, 2dlu, fill:default:grow", "default"));
        keywordsPanel.add(keywordsLabel, cell.xy(1, 1));
        keywordsPanel.add(keywordsTextField, cell.xy(3, 1));

        JLabel sourceLabel = new JLabel(SOURCE_STRING);
        sourceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sourceTextField = new JTextField();
        JPanel sourcePanel =
            new JPanel(new FormLayout("default, 2dlu, fill:default:grow", "default"));
        sourcePanel.add(sourceLabel, cell.xy(1, 1));
        sourcePanel.add(sourceTextField, cell.xy(3, 1));

        searchButton = new JButton(" " + SEARCH_STRING + " ");
        clearButton = new JButton(" " + CLEAR_STRING + " ");
        JPanel buttonPanel = new JPanel(new FormLayout("default, 5dlu, default", "default"));
        buttonPanel.add(searchButton, cell.xy(1, 1));
        buttonPanel.add(clearButton, cell.xy(3, 1));

        JPanel searchMainPanel =
            new JPanel(new FormLayout("10dlu, fill:default:grow, 5dlu, default, 10dlu",
                "2dlu, center:default, 2dlu"));
        searchMainPanel.add(symbolPanel, cell.xy(2, 2));
        searchMainPanel.add(buttonPanel, cell.xy(4, 2));

        setLayout(new BorderLayout());
        add(searchMainPanel, BorderLayout.CENTER);
        setQANames();
        // Enable buttons to function
        searchButton.addActionListener(this);
        clearButton.addActionListener(this);

        Action enterAction = new EnterAction();
        symbolTextField.addActionListener(enterAction);
        keywordsTextField.addActionListener(enterAction);
        sourceTextField.addActionListener(enterAction);
    }

    private void setQANames() {
        symbolTextField.setName("symbol.textfield");
        keywordsTextField.setName("keywords.textfield");
        sourceTextField.setName("source.textfield");
        searchButton.setName("search.button");
    }

    // Key event created when keys are pressed in News window.
    // This code checks to see if a character hit is a letter or digit, and
    // if so, prefills the symbol text field with hit character.
    public void doKeyEvent(KeyEvent e) {
        // Only unmodified keys typed while focus is elsewhere are taken, and the whole field is
        // replaced, so pressing "I" leaves just "I".
        if (!symbolTextField.hasFocus() && e.getModifiers() == 0) {
            char keyChar = e.getKeyChar();
            if (Character.isLetterOrDigit(keyChar)) {
                symbolTextField.setText(String.valueOf(keyChar));
                symbolTextField.requestFocus();
            }
        }
    }

    /*
     * Handle any actions that come from the user hitting the search or clear
     * buttons.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();

        if (searchButton == source) {
            StringOut.println("sending news search", 2);
            // Get the symbol, keyword and source Strings.
            final String symbolsText = symbolTextField.getText().toUpperCase().trim();
            final String  keywordsText = keywordsTextField.getText();
            final String  sourceText = sourceTextField.getText();

            // Symbol lookup can block for about 3 seconds, so it runs off the event thread, and
            // every Swing update goes back through invokeLater.
            CompletableFuture.runAsync(() -> {
                // resolve the entered symbols to Rentazo symbols
                int errorCount = 0;
                List<SymbolData> sdList = getRentazoSymbols(symbolsText);
                List<String> rentazoSymbolList = Collections.synchronizedList(new ArrayList<>());
                for(SymbolData sd: sdList) {
                    if(sd == null) // exclude NULL symbols
                        continue;
                    if(sd.getErrorCode() != 0) {
                        errorCount ++;
                        continue; // just exclude error symbols
                    }
                    rentazoSymbolList.add(sd.getRentazoSymbol());
                }
                // This fires only when at least one symbol failed and none resolved; blank input
                // has no errors and falls through to a search with no symbols.
                if(errorCount != 0 && rentazoSymbolList.isEmpty()) {
                    SwingUtilities.invokeLater(this::triggerClearStreamOnErrorAction);
                    return; // every symbol failed, so clear the stream
                }
                // Symbols are in the order the snapshot callbacks ran, which need not match the
                // typed order.
                final String[] symbols = rentazoSymbolList.toArray(new String[rentazoSymbolList.size()]);
                final String[] keywords = parseString(keywordsText, DELIMITERS);
                final String[] sourceArray = parseString(sourceText, DELIMITERS);

                SwingUtilities.invokeLater(() -> {
                    // store any symbols that have been modified in the symbol text field
                    StringBuilder sb = new StringBuilder();
                    // The field is rewritten with the resolved symbols, so failed symbols drop
                    // out; resolved "A" and "B" give "A,B".
                    for(int x=0; x<symbols.length; x++) {
                        if(sb.length() > 0) sb.append(",");
                        sb.append(symbols[x]);
                    }
                    symbolTextField.setText(sb.toString());

                    // Cycle a single new symbol out to other windows.
                    if(symbols != null && symbols.length == 1 && symbols[0] != null && (!symbols[0].equalsIgnoreCase(oldSingleSymbolText))) {
                        oldSingleSymbolText = symbols[0];
                        cycleSymbolToView(symbols[0]);
                    }

                    symbolTextField.selectAll();

                    // Each search builds a fresh query object but keeps the previous news type, so
                    // searching does not reset it.
                    NewsListData prevNewsListData = newsListData;
                    newsListData = new NewsListData();
                    newsListData.setSourceStrings(sourceArray);
                    newsListData.setKeywordStrings(keywords);
                    newsListData.setSymbolStrings(symbols);
                    newsListData.setStartTimeCalendar(newsDateCalendar);
                    newsListData.setMaxNumberHeadlines(maxNumberHeadlines);
                    if(prevNewsListData != null)
                        newsListData.setNewsType(prevNewsListData.getNewsType());

                    newsHtmlView.doSearch(newsListData);
                });
            });
        } else if (clearButton == source) {
            // Clearing empties the fields and then clicks search, so the normal search path sends
            // an empty query.
            symbolTextField.setText(EMPTY_STRING);
            keywordsTextField.setText(EMPTY_STRING);
            sourceTextField.setText(EMPTY_STRING);
            // lets trigger a search so that it clears everything out properly
            SwingUtilities.invokeLater(this::triggerSearchAction);
        }
    }

    // look up the symbol data for each comma-separated symbol,
    // waiting at most 3 seconds for the snapshots to arrive
    private List<SymbolData> getRentazoSymbols(String symbolsText) {
        // One snapshot subscription per token; blank input gives no tokens and the wait loop below
        // exits at once.
        String[] symbolTokens = parseString(symbolsText, SYMBOL_DELIMITERS);
        // Written from the snapshot callbacks and read by the caller, hence a synchronized list.
        List<SymbolData> sdList = Collections.synchronizedList(new ArrayList<SymbolData>());

        long start = System.currentTimeMillis();
        long elapsed = 0L;
        AtomicInteger count = new AtomicInteger();
        for(int x=0;x<symbolTokens.length;x++){
            String symbol = symbolTokens[x];
            SymbologyInfo info = new SymbologyInfo(symbol);
            newsHtmlView.subscribeSymbolDataSnapshot(info, (sd, ccode) -> {
                if(sd != null) {
                    sdList.add(sd);
                }
                // Counted even when no data comes back, so a reply without data still ends the
                // wait.
                count.incrementAndGet();
            });
        }
        // wait for data to return from handler, but at most 3 seconds
        while (count.get() < symbolTokens.length && elapsed < 3000) {
            try {
                Thread.sleep(200);  // wait a bit for streamer to respond
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller; the loop still ends only on all
                // replies or the time limit.
                Thread.currentThread().interrupt();
            }
            elapsed = System.currentTimeMillis() - start;
        }

        return new ArrayList<>(sdList);
    }

    // Cycle the symbol out to other windows.
    private void cycleSymbolToView(String symbol) {
        // No cycling while a layout is loading or after dispose.
        if(newsHtmlView != null && !newsHtmlView.isLoadingLayout())
            newsHtmlView.cycleSymbolOut(symbol);
    }

    /** 
     * Placing a symbol here will make the data populate.
     * 
     * @param rentazoSymbol - symbol in rentazo format
     */
    public void setSymbol(String rentazoSymbol) {
      // A null symbol is ignored; otherwise the text is set on the event thread and the search
      // goes through the same button path as a user click.
      if(rentazoSymbol == null)
          return;
      SwingUtilities.invokeLater(() -> {
          symbolTextField.setText(rentazoSymbol);
          triggerSearchAction();
      });
    }
    
    // Parse the String that was passed in.
    private String[] parseString(String inSourceString, String delimiters) {
        List<String> stringList = new ArrayList<>();
        // Tokens are trimmed and empty ones dropped; empty input gives an empty array.
        StringTokenizer st = new StringTokenizer(inSourceString, delimiters);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if(!token.isEmpty())
                stringList.add(token);
        }
        return stringList.toArray(new String[stringList.size()]); 
    }
    
    void setNewsDateCalendar(GregorianCalendar newsDateCalendar) {
        this.newsDateCalendar = newsDateCalendar; 
    }
    
    void setMaxNumberHeadlines(int maxNumberHeadlines) {
        this.maxNumberHeadlines = maxNumberHeadlines; 
    }

    // we do not care if another enter key is hit if button is not enabled
    // the button state will determine if an action gets performed on the click
    void triggerSearchAction() {
        searchButton.doClick();
    }

    /**
     * Used when every entered symbol failed: sends an empty query to doClear, keeping the previous
     * news type, and leaves the typed text in place.
     */
    void triggerClearStreamOnErrorAction() {
        final String[] symbols = new String[0];
        final String[] keywords = new String[0];
        final String[] sourceArray = new String[0];
        NewsListData prevNewsListData = newsListData;
        newsListData = new NewsListData();
        newsListData.setSourceStrings(sourceArray);
        newsListData.setKeywordStrings(keywords);
        newsListData.setSymbolStrings(symbols);
        newsListData.setStartTimeCalendar(newsDateCalendar);
        newsListData.setMaxNumberHeadlines(maxNumberHeadlines);
        if(prevNewsListData != null)
            newsListData.setNewsType(prevNewsListData.getNewsType());

        newsHtmlView.doClear(newsListData);
    }

    // So we can doClick the searchButton for the ENTER action on the bottom TFs
    private class EnterAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            triggerSearchAction();
        }
    }
    
}
