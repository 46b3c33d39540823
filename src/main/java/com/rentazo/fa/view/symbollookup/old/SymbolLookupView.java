/*
 * Builds a Swing panel that finds trading symbols by description or by an alternate identifier,
 * filtered by exchange and symbol type, and shows matches 50 at a time in a sortable table. Edits
 * to the filters, the search text or the paging buttons only set the searchConditionsChanged flag.
 * A one-second Timer running SearchAction checks the flag and calls sendSearchRequest, which turns
 * the controls into request codes and hands them to a new LookupByCompany or LookupByAltID. That
 * object packs the parameters into bytes, sends them, retries once with an older request id if
 * needed, and passes the reply to handleLookupResultsReceived, which parses records into table
 * rows. Double-click, drag and Ctrl+C/V move symbols out of the table; saveLayout and loadLayout
 * persist the filter and column settings, and disposeListeners stops the timer and detaches the
 * listeners.
 */
package com.rentazo.fa.view.symbollookup.old;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.ExtendedSymTypeList;
import com.rentazo.fa.data.FieldServerReader;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolLookupListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * This class is essentially the View for the Symbol Lookup
 * functionality.
 */
public class SymbolLookupView
    extends View
    implements ActionListener
{
    /**
     * Every user-visible string comes from this bundle, and sendSearchRequest, the result parser
     * and loadLayout compare selections against these same localized strings, so combo items and
     * saved layouts hold localized text rather than codes.
     */
    private static final ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.SymbolLookupBundleOld", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String LAYOUT_ID = theStringBundle.getString("SLF_Layout_Name");
    private static final String SEARCH_BY_STR = theStringBundle.getString("SLF_SearchBy");
    private static final String SYMBOL_TYPE_STR = theStringBundle.getString("SLF_SymbolType");
    private static final String EXCHANGE_STR = theStringBundle.getString("SLF_Exchange");
    private static final String SEARCH_STR = theStringBundle.getString("SLF_Search");
    private static final String CLEAR_STR = theStringBundle.getString("SLF_Clear");
    private static final String DESCRIPTION_STR = theStringBundle.getString("SLF_Description");
    private static final String TICKER_STR = theStringBundle.getString("SLF_Ticker");
    private static final String BLOOMBERG_STR = theStringBundle.getString("SLF_Bloomberg");
    private static final String RIC_STR = theStringBundle.getString("SLF_RIC");
    private static final String SEDOL_STR = theStringBundle.getString("SLF_SEDOL");
    private static final String ISIN_STR = theStringBundle.getString("SLF_ISIN");
    private static final String CUSIP_STR = theStringBundle.getString("SLF_CUSIP");
    private static final String GL_STR = theStringBundle.getString("SLF_GLA");
    private static final String BEGINS_WITH_STR = theStringBundle.getString("SLF_BeginsWith");
    private static final String ENDS_WITH_STR = theStringBundle.getString("SLF_EndsWith");
    private static final String CONTAINS_STR = theStringBundle.getString("SLF_Contains");
    private static final String INVALID_RESULTS_STR = theStringBundle.getString("SLF_InvalidResults");
    public static final String YES_STR = theStringBundle.getString("SLF_Yes");
    private static final String NO_STR = theStringBundle.getString("SLF_No");
    private static final String EMPTY_STR = "";
    private static final String PIPE = "|";
    private static final String COMMA_STR = ",";
    private static final String ALL_STR = theStringBundle.getString("SLF_All");
    private static final String FUTURE_STR = theStringBundle.getString("SLF_Future");
    private static final String EQUITY_STR = theStringBundle.getString("SLF_Equity");
    private static final String INDEX_STR = theStringBundle.getString("SLF_Index");
    private static final String CASH_ITEM_STR = theStringBundle.getString("SLF_CashItem");
    private static final String FUTURE_SPREAD_STR = theStringBundle.getString("SLF_FutureSpreads");
    private static final String INTERCOMMODITY_SPREAD_STR = theStringBundle.getString("SLF_IntercommoditySpreads");
    private static final String FUTURE_MULTI_LEG_STR = theStringBundle.getString("SLF_Future_Multi_Leg");
    private static final String OPTION_SPREAD_STR = theStringBundle.getString("SLF_OptionSpreads");
    private static final String LME_FUTURE_PROMPT_STR = theStringBundle.getString("SLF_LMEFuturePrompt");
    private static final String LME_SPREAD_CARRY_STR = theStringBundle.getString("SLF_LMESpreadCarry");
    private static final String ENTITLED_STR = theStringBundle.getString("SLF_Entitled");
    private static final String NON_ENTITLED_STR = theStringBundle.getString("SLF_NonEntitled");
    private static final String ALL_EXCHANGES_STR = theStringBundle.getString("SLF_AllExchanges");

    private static final String SET_DEFAULTS_STRING = theStringBundle.getString("SLF_MakeDefault");
    private static final String CLEAR_DEFAULTS_STRING = theStringBundle.getString("SLF_ClearDefault");
    private static final String PREV_PAGE_STRING = theStringBundle.getString("SLF_PrevPage");
    private static final String NEXT_PAGE_STRING = theStringBundle.getString("SLF_NextPage");
    private static final String PAGE_NUMBER_STRING = theStringBundle.getString("SLF_PageNumber");

    /**
     * Entries of the search-by combo; sendSearchRequest maps each one by equality to an alternate
     * id code, and the description entry leaves that code empty and routes the search to the
     * company lookup instead.
     */
    private static final Object[] searchFields = {
        DESCRIPTION_STR,
        TICKER_STR,
        BLOOMBERG_STR,
        RIC_STR,
        SEDOL_STR,
        ISIN_STR,
        CUSIP_STR,
        GL_STR};
    /**
     * Match options, which sendSearchRequest turns into the numeric searchOption sent to the
     * server: begins-with 1, ends-with 0, contains 2.
     */
    private static final Object[] searchOptions = {
        BEGINS_WITH_STR,
        ENDS_WITH_STR,
        CONTAINS_STR};
    /**
     * Symbol type filter entries; the all entry maps to an empty type code, and the result parser
     * maps type bytes back to these same labels for the type column.
     */
    private static final Object[] symbolTypes = {
        ALL_STR,
        FUTURE_STR,
        EQUITY_STR,
        INDEX_STR,
        CASH_ITEM_STR,
        FUTURE_SPREAD_STR,
        INTERCOMMODITY_SPREAD_STR,
        FUTURE_MULTI_LEG_STR,
        OPTION_SPREAD_STR,
        LME_FUTURE_PROMPT_STR,
        LME_SPREAD_CARRY_STR};

    /**
     * initExchangeCB appends the sorted exchange descriptions after these entries, and its
     * item-count check compares against this array's length to detect a combo that still holds
     * only them.
     */
    private static final Object[] exchange = { //fixed exchange filter choices in combo
        ENTITLED_STR,
        NON_ENTITLED_STR,
        ALL_EXCHANGES_STR};

    /**
     * Settings-key suffixes; each is appended to the layout name, so one SettingsData can hold
     * several layouts without their keys colliding.
     */
    private static final String LAYOUT_EXCHANGE = theStringBundle.getString("SLFL_Exchange");
    private static final String LAYOUT_EQUITYTYPE = theStringBundle.getString("SLFL_EquityType");
    private static final String LAYOUT_SEARCHBY = theStringBundle.getString("SLFL_SearchBy");
    private static final String LAYOUT_SEARCHMATCH = theStringBundle.getString("SLFL_SearchMatch");
    private static final String LAYOUT_COLUMNNAMES = theStringBundle.getString("SLFL_ColumnNames");
    private static final String LAYOUT_COLUMNSIZES = theStringBundle.getString("SLFL_ColumnSizes");

    //Initialize static variables

    private static final int MAX_NUMBER_OF_SYMBOLS = 50;
    /**
     * Page index of this view's results. Each SymbolLookupView keeps its own page index.
     */
    private int pageIndex = 0;

    /**
     * Shown as an indeterminate bar while a request is outstanding and hidden again once
     * handleLookupResultsReceived runs.
     */
    private JProgressBar progressBar = new JProgressBar();

    private final JComboBox searchByCB = new JComboBox(searchFields);
    private final JComboBox searchOptionsCB = new JComboBox(searchOptions);
    private final JTextField textField = new JTextField();
    private final JButton searchButton = new JButton(SEARCH_STR);
    private final JButton clearButton = new JButton(CLEAR_STR);

    private final JComboBox symbolTypesCB = new NJComboBox(symbolTypes);
    private final JComboBox exchangeCB = new NJComboBox(exchange);

    /**
     * Shows the 1-based page number of the current results; "0" means no results are shown.
     */
    private final JLabel pageLabel = new JLabel("0");

    //searchConditionsChanged is initially set to false so that search isn't
    //automatically done upon GUI loading; if user has modified search conditions
    //and hasn't hit "search" in one second, search is automatically done
    private boolean searchConditionsChanged = false;
    /**
     * Delay in milliseconds of the repeating search timer; because key releases restart it, a
     * search fires about one second after the last keystroke rather than on every key.
     */
    private static final int TIME_BETWEEN_SEARCHES = 1000;
    /**
     * Created and started in init; stopped only by disposeListeners.
     */
    private Timer searchTimer;
    private JScrollPane scrollPane;

    /**
     * Styled buttons
     */
    private final NColoredButton saveDefaultsButton = createIconButton(theStringBundle, SET_DEFAULTS_STRING);

    /**
     * Each of these buttons is built by createIconButton from bundle resources keyed by its
     * string, so they exist as soon as the instance is created, before init runs.
     */
    private final NColoredButton clearDefaultsButton = createIconButton(theStringBundle, CLEAR_DEFAULTS_STRING);

    private final NColoredButton prevPageButton = createIconButton(theStringBundle, PREV_PAGE_STRING);

    private final NColoredButton nextPageButton = createIconButton(theStringBundle, NEXT_PAGE_STRING);

    /**
     * Constant that is used for creating list of symbols, separated by NewLine.
     */
    private static final String TRANSFERHANLDER_DELIMITER = "\n";
    /*
     * List of Exchanges in ComboBox
     */
    private List<String> cbExchangeList = new ArrayList<String>();

    /**
     * Descriptions of the exchanges listed as entitled in the login response; filled by
     * initExchangeCB and used to order the autocomplete list.
     */
    private List<String> entitledExchangeNames;

    /**
     * The table that holds the symbol data.
     */
    private JTable table;
    private JTableHeader header;
    /**
     * The single model shared by the table, the double-click handler, the drag handler and the
     * result parser; clear and addRow here are the only way results reach the screen.
     */
    private final SymbolLookupTableModel tableModel = new SymbolLookupTableModel();
    /**
     * Static, so all instances share this field; each init assigns a new model for its own table
     * and reads it back later in the same init to install cell renderers.
     */
    private static SortTableColumnModel columnModel;

    /**
     * Selection background used only when no look-and-feel theme is available.
     */
    private Color SELECTION_COLOR = new Color(224, 224, 255);

    /**
     * If true the defaults will be restored when the view is initialized.
     */
    private static boolean resetToDefaults = true;

    //Listeners that need to be removed before the view is no longer used by the
    //client must have their references stored so they can be disposed later.

    //Save Defaults button listener
    private ActionListener saveDefaultsActionListener;

    //Clear Defaults button listener
    private ActionListener clearDefaultsActionListener;

    //symbolTypesCB listener
    private ItemListener symbolTypesItemListener;

    //ItemListener for searchByCB combo box
    private ItemListener searchByItemListener;

    //searchOptionsCB listener
    private ItemListener searchOptionsItemListener;

    //KeyAdapter for textField
    private KeyAdapter textFieldKeyAdapter;

    //searchButton listener
    private ActionListener searchButtonActionListener;

    //clearButton listener
    private ActionListener clearButtonActionListener;

    //Previous page button listener
    private ActionListener prevPageButtonActionListener;

    //Next page button listener
    private ActionListener nextPageButtonActionListener;

    //JTable mouse adapter
    private MouseAdapter tableMouseAdapter;

    //exchangeCB focus listener
    private FocusListener cbTextFieldFocusListener;

    //Exchange ComboBox ItemListener
    private ItemListener exchangeItemListener;

    //Exchange ComboBox KeyListener
    private KeyListener cbTextFieldKeyListener;

    /**
     * Set to the system clipboard in init and again on copy; paste reads from it even if nothing
     * was copied from this view.
     */
    private Clipboard system;
    private String rowstring;
    private String value;
    private StringSelection stsel;

    /**
     * Decides where a double-clicked symbol goes (the dialog or the cycle event broadcast) and
     * whether the save/clear defaults buttons are wired and shown.
     */
    private boolean isDialog = false;

    private MainFrame parentFrame;
    private SymbolLookupDialog parentDialog;

    /**
     * A value of 1 makes futures the default symbol type; every other value makes equity the
     * default.
     */
    private int securityType = 0;

    /**
     * Builds the view in dialog mode without a parent dialog, so no defaults buttons are added and
     * init ends by restoring the defaults.
     */
    public SymbolLookupView()
    {
        init(true);
    }

    /**
     * Frame mode: the defaults buttons are wired, and saveLayout also forwards to this frame.
     */
    public SymbolLookupView(MainFrame parentFrame)
    {
        this.parentFrame = parentFrame;
        isDialog = false;
        init(isDialog);
    }

    /**
     * Dialog mode: a double-click sends the symbol string back through parentDialog, and
     * securityType picks the default symbol type in init and restoreDefaults.
     */
    public SymbolLookupView(SymbolLookupDialog parentDialog, int securityType)
    {
        this.parentDialog = parentDialog;
        this.securityType = securityType; //determines the default symbol type
        isDialog = true;
        init(isDialog);
    }

    /**
     * implementation of Action Performed
     */
    public void actionPerformed(ActionEvent e)
    {
        // Handles the "Copy" and "Paste" commands that init registers for Ctrl+C and Ctrl+V while
        // the table has focus; other commands fall through both branches and do nothing.
        if (e.getActionCommand().compareTo("Copy") == 0)
        {
            // Builds tab-separated cells per selected row, each row ending in a newline, in
            // selection order.
            StringBuffer sbf = new StringBuffer();
            int numcols = table.getColumnCount() - 1;
            int numrows = table.getSelectedRowCount();
            int[] rowsselected = table.getSelectedRows();
            if (numrows == -1)
            {
                return;
            }
            for (int i = 0; i < numrows; i++)
            {
                for (int j = 0; j < numcols; j++)
                {
                    sbf.append(table.getValueAt(rowsselected[i], j));
                    if (j < numcols - 1)
                    {
                        sbf.append("\t");
                    }
                }
                sbf.append("\n");
            }
            // The selection is passed as both contents and owner, and kept in stsel.
            stsel = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            system.setContents(stsel, stsel);
        }
        // Splits the clipboard text on newlines into rows and on tabs into cells, writing them
        // into the table starting at the first selected row and column; cells past the table's
        // last row or column are dropped, and StringTokenizer skips empty tokens, so two adjacent
        // tabs shift later values left instead of leaving a blank cell.
        if (e.getActionCommand().compareTo("Paste") == 0)
        {
            if (table.getSelectedRowCount() == 0)
            {
                return;
            }
            int startRow = (table.getSelectedRows())[0];
            int startCol = (table.getSelectedColumns())[0];
            try
            {
                // getTransferData throws when the clipboard holds no string flavor; that and any
                // other failure lands in the catch below, which only prints the stack trace.
                String trstring = (String)(system.getContents(this).getTransferData(DataFlavor.stringFlavor)); // list of values to paste
                StringTokenizer st1 = new StringTokenizer(trstring, "\n");
                for (int i = 0; st1.hasMoreTokens(); i++)
                {
                    rowstring = st1.nextToken();
                    StringTokenizer st2 = new StringTokenizer(rowstring, "\t");
                    for (int j = 0; st2.hasMoreTokens(); j++)
                    {
                        value = st2.nextToken();
                        if (startRow + i < table.getRowCount() && startCol + j < table.getColumnCount())
                        {
                            table.setValueAt(value, startRow + i, startCol + j);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds and wires every control; initExchangeCB must run before the default selections
     * because it fills the exchange combo and attaches its listeners. Selections made while the
     * search text is still empty may raise searchConditionsChanged, but SearchAction ignores the
     * flag until there is text, so construction never triggers a search.
     */
    private void init(boolean isDialog)
    {
        // The timer starts right away and keeps ticking; each tick is a no-op until a change has
        // been flagged and the text field is non-empty.
        searchTimer = new Timer(TIME_BETWEEN_SEARCHES, new SearchAction());
        searchTimer.start();

        // set component names
        searchByCB.setName("field.searchby");
        searchOptionsCB.setName("field.searchoptions");
        textField.setName("field.search");
        searchButton.setName("button.search");
        clearButton.setName("button.clear");
        symbolTypesCB.setName("field.symboltypes");
        exchangeCB.setName("field.exchange");
        saveDefaultsButton.setName("button.savedefaults");
        clearDefaultsButton.setName("button.cleardefaults");
        prevPageButton.setName("button.prevpage");
        nextPageButton.setName("button.nextpage");

        textField.setMinimumSize(new Dimension(80, 15));
        // Sizes the combo from this prototype string instead of its longest exchange description,
        // which keeps the toolbar narrow.
        exchangeCB.setPrototypeDisplayValue("mmmmmmmmmm"); //solves drop down needing too much space

        // The defaults buttons are wired only in frame mode; further down they are also added to
        // the panel only in frame mode.
        if (!isDialog)
        {
            // Replaces the stored default: any existing setting under LAYOUT_ID in collection 0 is
            // deleted, then a fresh SettingsData is filled by saveLayout and saved.
            saveDefaultsButton.addActionListener(saveDefaultsActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    DataSource masterUser = UserData.getMasterUser();
                    SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
                    SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
                    if (settingsData != null)
                    {
                        masterUser.deleteSetting(settingsData);
                    }

                    settingsData = new SettingsData(0, LAYOUT_ID);
                    saveLayout(LAYOUT_ID, settingsData);
                    masterUser.saveSetting(settingsData);
                }
            });
            // Sets the static resetToDefaults flag, which every instance shares, and deletes the
            // stored setting through clearLayout.
            clearDefaultsButton.addActionListener(clearDefaultsActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    resetToDefaults = true;
                    clearLayout();
                }
            });
        }

        initExchangeCB();

        // Default selections apply only while the static resetToDefaults flag is set.
        if (resetToDefaults)
        {

            // securityType 1 selects futures; any other value falls to equity.
            if (securityType == 1) //integer that represents futures data
            {
                symbolTypesCB.setSelectedItem(FUTURE_STR);
            }
            else
            { //default symbol type is equity
                symbolTypesCB.setSelectedItem(EQUITY_STR);
            }
        }
        // Twenty rows is more than the eleven symbol types, so the whole list drops down without a
        // scroll bar.
        symbolTypesCB.setMaximumRowCount(20);
        // Every filter listener follows the same pattern: back to the first page, then flag a
        // change so the next timer tick sends the search.
        symbolTypesCB.addItemListener(symbolTypesItemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                resetPageIndex();
                searchConditionsChanged = true;
            }
        });

        //ItemListener for searchByCB combo box
        searchByCB.addItemListener(searchByItemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                resetPageIndex();
                searchConditionsChanged = true;
            }
        });

        if (resetToDefaults)
        {
            // The search-by listener is already attached, so this selection can flag a change;
            // with the text field empty the timer still sends nothing.
            searchByCB.setSelectedItem(DESCRIPTION_STR);
        }

        if (resetToDefaults)
        {
            searchOptionsCB.setSelectedItem(CONTAINS_STR);
        }
        searchOptionsCB.addItemListener(searchOptionsItemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                resetPageIndex();
                searchConditionsChanged = true;
            }
        });

        // keyReleased restarts the timer so the search fires one second after the last key; when
        // the text becomes empty the table and page label are cleared here, because SearchAction
        // will not search with empty text.
        final KeyAdapter myKeyAdapter = new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                searchTimer.restart();
                resetPageIndex();
                searchConditionsChanged = true;
                if (textField.getText().length() == 0)
                { //if user has deleted all text
                    tableModel.clear();
                    pageLabel.setText("0");
                }
            }
        };
        textField.addKeyListener(textFieldKeyAdapter = myKeyAdapter);
        // Deferred to the event queue so the focus request runs after the current construction
        // step finishes.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                textField.requestFocusInWindow();
            }
        });

        //ActionListener for searchButton
        searchButton.addActionListener(searchButtonActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                resetPageIndex();
                searchConditionsChanged = true;
                textField.requestFocusInWindow();
            }
        });

        //ActionListener for clearButton
        clearButton.addActionListener(clearButtonActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                restoreDefaults();
            }
        });

        //ActionListener for prevPageButton -- disabled by default
        if (tableModel == null || tableModel.getRowCount() == 0)
        {
            prevPageButton.setEnabled(false);
        }
        // Steps back one page and lets the timer resend with the smaller offset; for example
        // pageIndex 2 (offset 100) becomes 1, so the request asks for symbols starting at 50.
        prevPageButton.addActionListener(prevPageButtonActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (pageIndex > 0)
                { //page 1 is index 0
                    pageIndex--;
                    searchConditionsChanged = true;
                    if (pageIndex == 0)
                    {
                        prevPageButton.setEnabled(false);
                    }
                    textField.requestFocusInWindow();
                }
            }
        });

        //Next Page Listener -- disabled by default
        pageLabel.setToolTipText(PAGE_NUMBER_STRING);
        // Stays disabled until a reply fills a whole page of 50 symbols.
        nextPageButton.setEnabled(false);
        // Advances the page and disables next again until the new reply shows whether a further
        // full page exists; the request itself is sent by the timer.
        nextPageButton.addActionListener(nextPageButtonActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                pageIndex++;
                searchConditionsChanged = true;
                //since there is only a next page button if some results are
                //present, can always enable prev button
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
                textField.requestFocusInWindow();
            }
        });

        //Symbol Table
        table = new NTable(tableModel);
        table.setName("table.symbollookup");
        header = table.getTableHeader();
        header.setResizingAllowed(true);
        columnModel = new SortTableColumnModel(table);
        columnModel.setTableHeader(header);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setCellSelectionEnabled(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false); // on / off for whole table
        // Ctrl+C and Ctrl+V keystrokes, bound on press (the false onKeyRelease argument).
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
            ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
            ActionEvent.CTRL_MASK, false);

        // Both keystrokes are routed to this view's actionPerformed, which tells them apart by the
        // command strings "Copy" and "Paste".
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);

        system = Toolkit.getDefaultToolkit().getSystemClipboard();

        NSwingUtils.showGrid(table, false);

        // Implementation of LookAndFeel
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        // Colors and font follow the current look-and-feel theme when one exists; otherwise a
        // white background with the fixed selection color and black selected text is used.
        if (theme != null)
        {
            table.setFont(theme.getThemeFont());
            table.setBackground(theme.getTextBgColor());
            table.setForeground(theme.getTextFgColor());
            table.setSelectionBackground(theme.getSelectedTextBgColor());
            table.setSelectionForeground(theme.getSelectedTextFgColor());
        }
        else
        {
            table.setBackground(Color.white);
            table.setSelectionBackground(SELECTION_COLOR);
            table.setSelectionForeground(Color.black);
        }

        // A double-click builds the string "T|symbol||exchangeCode" for the clicked row, wraps it
        // in SymbologyInfo and passes its subscribed string to the dialog or broadcasts it through
        // CycleEventManager; for symbol ABC on exchange code 7 the built string is "T|ABC||7".
        // Rows with a null or empty symbol are ignored.
        table.addMouseListener(tableMouseAdapter = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me)
            {
                if (me.getClickCount() == 2)
                {
                    int rowNum = table.rowAtPoint(new Point(me.getX(), me.getY()));
                    String symbol = tableModel.getSymbolAt(rowNum);
                    if (symbol != null && symbol.length() > 0)
                    {
                        SymbolLookupRow symbolLookupRow = tableModel.getRowAt(rowNum);
                        int exchangeCode = symbolLookupRow.getExchangeInt();

                        //create subscribed string
                        StringBuilder pipedSymbol = new StringBuilder(EMPTY_STR); //initialize buffer
                        pipedSymbol.append("T").append(PIPE); //append T and |
                        pipedSymbol.append(symbol); //append symbol
                        pipedSymbol.append(PIPE).append(PIPE); //append ||
                        pipedSymbol.append(exchangeCode); //append exchange
                        SymbologyInfo symbologyInfo = new SymbologyInfo(pipedSymbol.toString());
                        if (SymbolLookupView.this.isDialog)
                        {
                            parentDialog.setSymbolStr(symbologyInfo.getSubscribedString()); //sends value back to the dialog
                        }
                        else
                        {
                            CycleEventManager.cycleAll(table, symbologyInfo.getSubscribedString());
                        }
                    }
                }
            }
        });

        //Drag And Drop
        table.setDragEnabled(true);

        //set transfer Handler
        table.setTransferHandler(new TransferHandler()
        {
            private static final long serialVersionUID = 452286115691816966L;

            @Override
            public int getSourceActions(JComponent c)
            {
                return TransferHandler.MOVE; //sets allowed type of transfer -- move (cut/paste)
            }

            @Override
            public Transferable createTransferable(JComponent c)
            {
                // Stays null when nothing can be transferred, for example when no selected row has
                // a symbol.
                StringSelection strSelection = null; //initialize variable

                //if component selected was a table, get the values associated
                if (c instanceof JTable)
                {
                    JTable tbl = (JTable)c;
                    int[] selRows = tbl.getSelectedRows(); //get all selected row indices
                    // With one row the raw symbol is the fallback payload, replaced by the
                    // subscribed string when the symbol is non-empty and SymbologyInfo yields a
                    // non-empty string.
                    if (selRows.length == 1)
                    {
                        //if only one row was selected
                        String sym = getSymbolRow(selRows[0]); //get symbol in selected row
                        strSelection = new StringSelection(sym); //create string selection
                        if (sym != null && sym.length() > 0)
                        {
                            SymbolLookupRow symbolLookupRow = tableModel.getRowAt(selRows[0]);
                            int exchangeCode = symbolLookupRow.getExchangeInt();

                            //create subscribed string
                            StringBuilder pipedSymbol = new StringBuilder(EMPTY_STR); //initialize buffer
                            pipedSymbol.append("T").append(PIPE); //append T and |
                            pipedSymbol.append(sym); //append symbol
                            pipedSymbol.append(PIPE).append(PIPE); //append ||
                            pipedSymbol.append(exchangeCode); //append exchange
                            SymbologyInfo symbologyInfo = new SymbologyInfo(pipedSymbol.toString());
                            if (symbologyInfo.getSubscribedString().length() > 0)
                            { //transfers in subscribedString format
                                strSelection = new StringSelection(symbologyInfo.getSubscribedString());
                            }
                        }
                    }
                    else
                    {
                        //if more than one row was selected
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < selRows.length; i++)
                        {
                            int selRow = selRows[i];
                            String sym = getSymbolRow(selRow);
                            if ((null != sym) && (!sym.isEmpty()))
                            {
                                SymbolLookupRow symbolLookupRow = tableModel.getRowAt(selRow);
                                int exchangeCode = symbolLookupRow.getExchangeInt();

                                //create subscribed string
                                StringBuilder pipedSymbol = new StringBuilder(EMPTY_STR); //initialize buffer
                                pipedSymbol.append("T").append(PIPE); //append T and |
                                pipedSymbol.append(sym); //append symbol
                                pipedSymbol.append(PIPE).append(PIPE); //append ||
                                pipedSymbol.append(exchangeCode); //append exchange
                                SymbologyInfo symbologyInfo = new SymbologyInfo(pipedSymbol.toString());
                                strBuilder.append(symbologyInfo.getSubscribedString()).append(TRANSFERHANLDER_DELIMITER); //append current symbol and NewLine delimiter
                            }
                        }
                        if (strBuilder.length() > 0)
                        {
                            strSelection = new StringSelection(strBuilder.toString()); //create string selection
                        }
                    }
                }

                return strSelection;
            }
        });

        //set column widths
        setColumnWidths();

        table.setAutoCreateColumnsFromModel(false);

        // Assumes the model exposes at least 12 columns; columnModel.getColumn throws for an index
        // past the last column.
        for (int col = 0; col < 12; col++)

        {
            TableColumn tc = columnModel.getColumn(col);
            tc.setCellRenderer(new SymbolLookupCellRenderer());
        }

        // Components sit in the even columns 2 to 30 with fixed gaps in between; only column 20,
        // the search text field, grows. Row 2 holds labels and the progress bar, row 4 the
        // controls.
        CellConstraints cc = new CellConstraints();

        //Controls panel
        FormLayout controlsLayout = new FormLayout(
            "5px, default, 0px, default, 5px, default, 2px, default, " +
            "7px, default, 2px, default, 7px, default, 2px, default, 7px, " +
            "default, 7px, fill:default:grow, 7px, default, 7px, " +
            "default, 7px, default, 2px, default, 2px, default, 5px",
            "5px, default, 1px, top:default, 7px");
        LAFToolbarPanel controlsPanel = new LAFToolbarPanel(controlsLayout);
        if (!isDialog)
        {
            controlsPanel.add(saveDefaultsButton, cc.xy(2, 4));
            controlsPanel.add(clearDefaultsButton, cc.xy(4, 4));
        }

        controlsPanel.add(new JLabel(" " + EXCHANGE_STR), cc.xy(8, 2));
        controlsPanel.add(exchangeCB, cc.xy(8, 4));
        controlsPanel.add(new JLabel(" " + SYMBOL_TYPE_STR), cc.xy(12, 2));
        controlsPanel.add(symbolTypesCB, cc.xy(12, 4));

        controlsPanel.add(new JLabel(" " + SEARCH_BY_STR), cc.xy(16, 2));
        controlsPanel.add(searchByCB, cc.xy(16, 4));
        controlsPanel.add(searchOptionsCB, cc.xy(18, 4));
        controlsPanel.add(textField, cc.xy(20, 4));
        controlsPanel.add(searchButton, cc.xy(22, 4));
        controlsPanel.add(clearButton, cc.xy(24, 4));

        controlsPanel.add(prevPageButton, cc.xy(26, 4));
        controlsPanel.add(pageLabel, cc.xy(28, 4));
        controlsPanel.add(nextPageButton, cc.xy(30, 4));

        // The progress bar shares column 20 with the text field, sitting above it in the label
        // row, and stays hidden until a search is sent.
        progressBar.setSize(new Dimension(progressBar.getWidth(), progressBar.getHeight() * 2));
        progressBar.setString("Searching");
        progressBar.setStringPainted(true);
        progressBar.setVisible(false);
        controlsPanel.add(progressBar, cc.xy(20, 2));
        // Minimum widths smaller than the preferred widths let the form shrink the combos when the
        // toolbar is narrow; the preferred height is kept.
        initComboMinimimumSize(exchangeCB, 100);
        initComboMinimimumSize(symbolTypesCB, 60);
        initComboMinimimumSize(searchByCB, 60);
        initComboMinimimumSize(searchOptionsCB, 60);

        //Overall Layout/Panel
        FormLayout formLayout = new FormLayout(
            "fill:default:grow", //grow to fill extra space
            "default, 5px, fill:default:grow");

        JPanel mainPanel = new JPanel(formLayout);
        scrollPane = new JScrollPane(table);
        table.setPreferredScrollableViewportSize(new Dimension(800, 400));
        mainPanel.add(controlsPanel, cc.xy(1, 1));
        mainPanel.add(scrollPane, cc.xy(1, 3));
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        if (!textField.getText().isEmpty())
        {
            searchConditionsChanged = true;
        }
        //dialog always starts from the defaults
        if (isDialog)
        {
            restoreDefaults();
        }

        if (theme != null)
        {
            //applies the theme font to the whole view
            changeFont(theme.getThemeFont());
        }
    }

    /**
     * Timer action that sends a search request once the search conditions
     * have changed and there is search text.
     */
    class SearchAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The flag is cleared before sending, so any change made while the request is
            // outstanding schedules another search on a later tick.
            if (searchConditionsChanged && textField.getText().length() > 0)
            {
                searchConditionsChanged = false;
                sendSearchRequest();
            }
        }
    }

    private void resetPageIndex()
    {
        // Both paging buttons are disabled; handleLookupResultsReceived enables next again only
        // after a full page arrives.
        pageIndex = 0;
        prevPageButton.setEnabled(false);
        nextPageButton.setEnabled(false);
    }

    /**
     * Removes the listeners registered by this view.
     */
    void disposeListeners()
    {
        // The timer is stopped first so no search fires after disposal. Each removal is guarded
        // because the defaults listeners are never created in dialog mode, and clearing the fields
        // makes a second call a no-op.
        searchTimer.stop();
        if (saveDefaultsActionListener != null)
        {
            saveDefaultsButton.removeActionListener(saveDefaultsActionListener);
            saveDefaultsActionListener = null;
        }
        if (clearDefaultsActionListener != null)
        {
            clearDefaultsButton.removeActionListener(clearDefaultsActionListener);
            clearDefaultsActionListener = null;
        }
        if (symbolTypesItemListener != null)
        {
            symbolTypesCB.removeItemListener(symbolTypesItemListener);
            symbolTypesItemListener = null;
        }
        if (searchByItemListener != null)
        {
            searchByCB.removeItemListener(searchByItemListener);
            searchByItemListener = null;
        }
        if (searchOptionsItemListener != null)
        {
            searchOptionsCB.removeItemListener(searchOptionsItemListener);
            searchOptionsItemListener = null;
        }
        if (textFieldKeyAdapter != null)
        {
            textField.removeKeyListener(textFieldKeyAdapter);
            textFieldKeyAdapter = null;
        }
        if (searchButtonActionListener != null)
        {
            searchButton.removeActionListener(searchButtonActionListener);
            searchButtonActionListener = null;
        }
        if (clearButtonActionListener != null)
        {
            clearButton.removeActionListener(clearButtonActionListener);
            clearButtonActionListener = null;
        }
        if (prevPageButtonActionListener != null)
        {
            prevPageButton.removeActionListener(prevPageButtonActionListener);
            prevPageButtonActionListener = null;
        }
        if (nextPageButtonActionListener != null)
        {
            nextPageButton.removeActionListener(nextPageButtonActionListener);
            nextPageButtonActionListener = null;
        }
        if (tableMouseAdapter != null)
        {
            table.removeMouseListener(tableMouseAdapter);
            tableMouseAdapter = null;
        }
        if (cbTextFieldFocusListener != null)
        {
            exchangeCB.getEditor().getEditorComponent().removeFocusListener(cbTextFieldFocusListener);
            cbTextFieldFocusListener = null;
        }
        if (cbTextFieldKeyListener != null)
        {
            exchangeCB.getEditor().getEditorComponent().removeKeyListener(cbTextFieldKeyListener);
            cbTextFieldKeyListener = null;
        }
        if (exchangeItemListener != null)
        {
            exchangeCB.removeItemListener(exchangeItemListener);
            exchangeItemListener = null;
        }
    }

    private String getSymbolRow(int row)
    {
        // Returns null for a negative row, such as the -1 a table gives when no row applies.
        String sym = null;
        if (row > -1 && null != this.tableModel)
        {
            sym = this.tableModel.getSymbolAt(row);
        }
        return sym;
    }

    /**
     * initialize the exchange list and the exchange combo box listeners
     */
    private void initExchangeCB()
    {
        //Get list of exchanges
        List<String> exchangeNames = new ArrayList<String>();
        // Rebuilt on each call; cbExchangeList is appended to, and init calls this method once per
        // instance.
        entitledExchangeNames = new ArrayList<String>();

        // cbExchangeList is the autocomplete source: the three fixed entries, then the entitled
        // exchanges in sorted order, then the non-entitled ones in sorted order. The combo itself
        // gets the fixed entries followed by all sorted names without that split.
        cbExchangeList.add(ENTITLED_STR);
        cbExchangeList.add(NON_ENTITLED_STR);
        cbExchangeList.add(ALL_EXCHANGES_STR);

        //Get list of all exchanges
        ExchangeCode[] allExchanges = ExchangeCode.symbolLookupExchanges;

        //Add all exchanges to list
        for (ExchangeCode exchange : allExchanges)
        {
            exchangeNames.add(exchange.getExchangeDescription());
        }

        // Sorted by description, so both the combo and the autocomplete list are alphabetical
        // within their groups.
        Collections.sort(exchangeNames);

        // Entry 14 of the login response settings is read as a list of Integer exchange codes; the
        // same lookup appears in sendSearchRequest and in the result parser.
        HashMap loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();

        //Add entitled exchanges to entitled Exchange List
        List entitledExchangeList = (List)loginResponseSettings.get(14); //entitled exchange list
        ExchangeCode exCode;
        for (Object entitledExchange : entitledExchangeList)
        {
            // Codes with no matching ExchangeCode are skipped, so they never appear by name.
            exCode = ExchangeCode.findExchangeCode((Integer)entitledExchange);
            if (exCode != null)
            {
                entitledExchangeNames.add(exCode.getExchangeDescription());
            }
        }

        //Add exchangeNames to cbExchangeList that are entitled
        for (String exchangeName : exchangeNames)
        {
            if (entitledExchangeNames.contains(exchangeName))
            {
                cbExchangeList.add(exchangeName);
            }
        }

        //Add all non-entitled exchanges to cbExchangeList
        for (String exchangeName : exchangeNames)
        {
            if (!entitledExchangeNames.contains(exchangeName))
            {
                cbExchangeList.add(exchangeName);
            }
        }

        // Descriptions are added only while the combo holds just its fixed entries, and the combo
        // is made editable so the user can type into its editor for autocomplete.
        if (exchangeCB.getItemCount() <= exchange.length)
        {
            for (String exchangeName : exchangeNames)
            {
                exchangeCB.addItem(exchangeName);
            }
            exchangeCB.setEditable(true);
        }

        if (resetToDefaults)
        {
            exchangeCB.setSelectedItem(ENTITLED_STR);
        }

        //Highlight item on focus
        //Since a JComboBox does not automatically highlight the text in the
        //textField component when focused, explicit code needs to be put into
        //place to do so
        JTextField cbTextField = (JTextField)exchangeCB.getEditor().getEditorComponent();
        // Selecting all text on focus gain lets the first typed key replace the whole entry; focus
        // loss collapses the selection to the end of the text.
        cbTextField.addFocusListener(cbTextFieldFocusListener = new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                ((JTextField)exchangeCB.getEditor().getEditorComponent()).selectAll(); //highlights the text in the edit component when focussed
            }

            public void focusLost(FocusEvent e)
            {
                JTextField cbTextField = (JTextField)exchangeCB.getEditor().getEditorComponent();
                cbTextField.setSelectionEnd(cbTextField.getText().length()); //sets end of selection to the end of the text -- so same as deselection
                cbTextField.setSelectionStart(cbTextField.getText().length()); //sets starting point of selection to same place as endpoint -- so same as deselection
            }
        }
        );

        // Any selection change, including those made by autocomplete while typing, resets paging
        // and flags a search.
        exchangeCB.addItemListener(exchangeItemListener = new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                resetPageIndex();
                searchConditionsChanged = true;
            }
        });

        //KeyListener for the auto complete functionality of exchangeComboBox
        cbTextField.addKeyListener(cbTextFieldKeyListener = new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
                char c = e.getKeyChar(); //get keyboard character
                // Backspace and delete presses are consumed here so the editor does not edit the
                // text itself; keyTyped handles backspace.
                if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE)
                {
                    e.consume();
                }
            }

            public void keyTyped(KeyEvent e)
            {
                e.consume(); // ignore the keystroke
                char c = e.getKeyChar(); //get keyboard character
                JTextField tf = (JTextField)exchangeCB.getEditor().getEditorComponent(); //gets the text box
                int startSel = tf.getSelectionStart();
                int endSel = tf.getSelectionEnd();

                if (c == KeyEvent.VK_ENTER)
                {
                    // Enter collapses the selection to the end of the text, accepting the
                    // completed entry.
                    tf.setSelectionEnd(tf.getText().length()); //sets end of selection to the end of the text -- so same as deselection
                    tf.setSelectionStart(tf.getText().length()); //sets starting point of selection to same place as endpoint -- so same as deselection
                }

                //exchange autocomplete
                //allows delete key to work in the text field
                if (c == KeyEvent.VK_BACK_SPACE && startSel > 0) //if backspace was pressed and there is something to delete
                {
                    tf.setSelectionStart(startSel - 1); //sets allows deleting
                }

                String tempExchStr = tf.getText().substring(0, startSel) + c +
                    tf.getText().substring(endSel, tf.getText().length());
                tempExchStr = tempExchStr.toUpperCase();
                // An exact match is found only when the uppercased candidate equals an entry as
                // stored; otherwise the loop takes the first prefix match in list order, so
                // entitled exchanges win over non-entitled ones with the same prefix.
                if (!cbExchangeList.contains(tempExchStr))
                {
                    for (Iterator iterator = cbExchangeList.iterator(); iterator.hasNext();)
                    {
                        String exch = (String)iterator.next();
                        if (exch.toUpperCase().startsWith(tempExchStr))
                        {
                            exchangeCB.setSelectedItem(exch);
                            tf.setSelectionStart(startSel + 1);
                            tf.setSelectionEnd(tf.getText().length());
                            break;
                        }
                    }
                }
                else
                {
                    exchangeCB.setSelectedItem(tempExchStr);
                    tf.setSelectionStart(startSel + 1);
                    tf.setSelectionEnd(startSel + 1);
                }
            }

            // Releases are consumed too, so the editor never processes the keys the type-ahead has
            // already handled.
            public void keyReleased(KeyEvent e)
            {
                e.consume();
            }
        });
    }

    /**
     * sets column widths as per size of data expected initial widths
     */
    private void setColumnWidths()
    {
        // Preferred widths in pixels, looked up by column name; called from init and again when
        // initColumnsToDefault restores the default order. Users can still resize, and saveLayout
        // records the actual widths.
        TableColumn tc = table.getColumn(SymbolLookupTableModel.EXCHANGE_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(200);
        }

        tc = table.getColumn(SymbolLookupTableModel.ENTITLED_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(50);
        }

        tc = table.getColumn(SymbolLookupTableModel.CURRENCY_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(50);
        }

        tc = table.getColumn(SymbolLookupTableModel.TYPE_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(120);
        }

        tc = table.getColumn(SymbolLookupTableModel.COMPANY_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(200);
        }

        tc = table.getColumn(SymbolLookupTableModel.TICKER_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(100);
        }

        tc = table.getColumn(SymbolLookupTableModel.BLOOMBERG_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(100);
        }

        tc = table.getColumn(SymbolLookupTableModel.ISIN_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(100);
        }
        tc = table.getColumn(SymbolLookupTableModel.GLA_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(100);
        }

        tc = table.getColumn(SymbolLookupTableModel.RIC_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(80);
        }

        tc = table.getColumn(SymbolLookupTableModel.CUSIP_COLUMN_NAME);
        if (tc != null)
        {
            tc.setPreferredWidth(80);
        }
    }

    /**
     * Reads every control, turns each selection into the code the server expects, logs the request
     * and dispatches it; the offset is 50 times pageIndex, so page index 2 asks for symbols
     * starting at 100.
     */
    private void sendSearchRequest()
    {
        String altID = EMPTY_STR;
        String searchOptionStr = EMPTY_STR;
        String searchText = textField.getText();
        int searchOption = 0;
        String symbolType = EMPTY_STR;
        String exchangeListStr = EMPTY_STR;

        progressBar.setIndeterminate(true);
        progressBar.setVisible(true);

        // altID stays empty when searching by description, because that path goes to the company
        // lookup, which sends no alternate id.
        String searchByStr = searchByCB.getSelectedItem().toString();
        if (TICKER_STR.equals(searchByStr))
        {
            altID = "T";
        }
        else if (BLOOMBERG_STR.equals(searchByStr))
        {
            altID = "BLT";
        }
        else if (RIC_STR.equals(searchByStr))
        {
            altID = "R";
        }
        else if (SEDOL_STR.equals(searchByStr))
        {
            altID = "S";
        }
        else if (ISIN_STR.equals(searchByStr))
        {
            altID = "I";
        }
        else if (CUSIP_STR.equals(searchByStr))
        {
            altID = "P";
        }
        else if (GL_STR.equals(searchByStr))
        {
            altID = "GLA";
        }

        // Begins-with sends 1, ends-with 0, contains 2; if no option matches, 0 is sent with an
        // empty option string in the log.
        if (BEGINS_WITH_STR.equals(searchOptionsCB.getSelectedItem()))
        {
            searchOptionStr = BEGINS_WITH_STR;
            searchOption = 1;
        }
        else if (ENDS_WITH_STR.equals(searchOptionsCB.getSelectedItem()))
        {
            searchOptionStr = ENDS_WITH_STR;
            searchOption = 0;
        }
        else if (CONTAINS_STR.equals(searchOptionsCB.getSelectedItem()))
        {
            searchOptionStr = CONTAINS_STR;
            searchOption = 2;
        }

        // The all entry matches none of these branches, so an empty type code is sent.
        String symbolTypeStr = symbolTypesCB.getSelectedItem().toString();
        if (FUTURE_STR.equals(symbolTypeStr))
        {
            symbolType = "F";
        }
        else if (EQUITY_STR.equals(symbolTypeStr))
        {
            symbolType = "S";
        }
        else if (INDEX_STR.equals(symbolTypeStr))
        {
            symbolType = "I";
        }
        else if (CASH_ITEM_STR.equals(symbolTypeStr))
        {
            symbolType = "C";
        }
        else if (FUTURE_SPREAD_STR.equals(symbolTypeStr))
        {
            symbolType = "D";
        }
        else if (INTERCOMMODITY_SPREAD_STR.equals(symbolTypeStr))
        {
            symbolType = "T";
        }
        else if (FUTURE_MULTI_LEG_STR.equals(symbolTypeStr))
        {
            symbolType = "L";
        }
        else if (OPTION_SPREAD_STR.equals(symbolTypeStr))
        {
            symbolType = "N";
        }
        else if (LME_FUTURE_PROMPT_STR.equals(symbolTypeStr))
        {
            symbolType = "M";
        }
        else if (LME_SPREAD_CARRY_STR.equals(symbolTypeStr))
        {
            symbolType = "Y";
        }

        // Exchange filter: entitled sends the comma-joined entitled codes (codes 7 and 12 give
        // "7,12"), non-entitled sends every lookup exchange code minus the entitled ones, all
        // sends an empty string, and any other text is treated as one exchange description and
        // sent as its single code.
        String exchangeStr = exchangeCB.getSelectedItem().toString();
        if (ENTITLED_STR.equals(exchangeStr))
        {
            HashMap loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
            List exchangeList = (List)loginResponseSettings.get(14); //entitled exchange list
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Object exchObj : exchangeList)
            {
                int exch = (Integer)exchObj;
                if (exchangeList.contains(exch))
                {
                    if (!first)
                    {
                        sb.append(',');
                    }
                    sb.append(exch);
                    first = false;
                }
            }
            exchangeListStr = sb.toString();
        }
        else if (NON_ENTITLED_STR.equals(exchangeStr))
        {

            //Construct list of allExchanges
            List<Integer> allExchangeList = new ArrayList<Integer>();

            //Get list of all exchanges
            ExchangeCode[] allExchanges = ExchangeCode.symbolLookupExchanges;

            //Add all exchange codes to list
            for (ExchangeCode exchange : allExchanges)
            {
                // Codes are resolved through each exchange's name so they are Integers comparable
                // with the login list.
                allExchangeList.add(ExchangeCode.getExchangeCode(exchange.getExchangeName()));
            }

            //Get entitled exchanges
            HashMap loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
            List entitledExchangeList = (List)loginResponseSettings.get(14);

            //Remove entitled exchanges from all exchanges
            //The result leaves non-entitled exchanges
            allExchangeList.removeAll(entitledExchangeList);

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Integer exch : allExchangeList)
            {
                if (!first)
                {
                    sb.append(',');
                }
                sb.append(exch);
                first = false;
            }
            exchangeListStr = sb.toString();
        }
        else if (ALL_EXCHANGES_STR.equals(exchangeStr))
        {
            //Do nothing; leave blank
        }
        else
        {
            exchangeListStr = Integer.toString(ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeStr));
        }

        // The log line joins search-by, match option, text, offset, page size, type label and
        // exchange name with pipes.
        StringBuilder sb = new StringBuilder("Sending 'Symbol Lookup' request: ");
        sb.append(searchByStr).append('|');
        sb.append(searchOptionStr).append('|');
        sb.append(searchText).append('|');
        sb.append(MAX_NUMBER_OF_SYMBOLS * pageIndex).append('|');
        sb.append(MAX_NUMBER_OF_SYMBOLS).append('|');
        sb.append(symbolTypeStr).append('|');
        sb.append(ExchangeCode.getExchangeNameFromExchangeDescription(exchangeStr));
        StringOut.println(sb.toString());
        //send request
        if (DESCRIPTION_STR.equals(searchByStr))
        {
            // A new listener object is created for each request, so each request's fallback state
            // is independent of earlier ones.
            LookupByCompany lookup = new LookupByCompany();
            lookup.sendSymbolLookupByCompany(searchOption, searchText, symbolType, exchangeListStr);
        }
        else
        {
            LookupByAltID lookup = new LookupByAltID();
            lookup.sendSymbolLookupByAltID(altID, searchOption, searchText, symbolType, exchangeListStr);
        }
    }

    /**
     * Inner class for doing the old/new look up by company logic.
     */
    private class LookupByCompany
        implements SymbolLookupListener
    {
        /**
         * Kept after sending so a fallback resends exactly the same bytes under the older request
         * id.
         */
        private byte[] parametersBA = null;
        private boolean didOldRequest = false; //keep track of old request being made

        private void sendSymbolLookupByCompany(int searchOption, String searchText, String symbolType, String exchanges)
        {
            // Parameter block in order: 4-byte option, null-terminated search text, 4-byte start
            // offset, 4-byte page size, null-terminated type code, null-terminated exchange list;
            // integer byte order is whatever ByteSwap.INT2BA writes.
            byte[] searchOptionBA = new byte[4];
            ByteSwap.INT2BA(searchOption, searchOptionBA, 0);
            byte[] searchTextBA = Util.createNullTerminatedByteArray(searchText);
            byte[] beginIndexBA = new byte[4];
            ByteSwap.INT2BA(MAX_NUMBER_OF_SYMBOLS * pageIndex, beginIndexBA, 0);
            byte[] maxSymbolsBA = new byte[4];
            ByteSwap.INT2BA(MAX_NUMBER_OF_SYMBOLS, maxSymbolsBA, 0);
            byte[] symbolTypeBA = Util.createNullTerminatedByteArray(symbolType);
            byte[] exchangesBA = Util.createNullTerminatedByteArray(exchanges);

            // Sized as the sum of all parts; j keeps running across the copy loops, so the parts
            // are laid out back to back in the order listed above.
            parametersBA = new byte[searchOptionBA.length + searchTextBA.length + beginIndexBA.length + maxSymbolsBA.length + symbolTypeBA.length + exchangesBA.length];
            int j = 0;

            for (int i = 0; i < searchOptionBA.length; i++, j++)
            {
                parametersBA[j] = searchOptionBA[i];
            }
            for (int i = 0; i < searchTextBA.length; i++, j++)
            {
                parametersBA[j] = searchTextBA[i];
            }
            for (int i = 0; i < beginIndexBA.length; i++, j++)
            {
                parametersBA[j] = beginIndexBA[i];
            }
            for (int i = 0; i < maxSymbolsBA.length; i++, j++)
            {
                parametersBA[j] = maxSymbolsBA[i];
            }
            for (int i = 0; i < symbolTypeBA.length; i++, j++)
            {
                parametersBA[j] = symbolTypeBA[i];
            }
            for (int i = 0; i < exchangesBA.length; i++, j++)
            {
                parametersBA[j] = exchangesBA[i];
            }

            // The first attempt uses this request id; the older id is used only by the fallback in
            // lookupResultsReceived.
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short)3836, parametersBA, this);
        }

        public void lookupResultsReceived(int errorCode, byte[] results)
        {
            // Because && binds tighter than ||, the reply is shown if it is non-empty and its
            // error code is not 262, or if the fallback was already sent; otherwise the same
            // parameters are resent once under the older id. For example, a first reply with error
            // 262 triggers the resend, and whatever the second reply is gets displayed.
            if (errorCode != 262 && results.length != 0 || didOldRequest)
            {
                SymbolLookupView.this.handleLookupResultsReceived(results);
            }
            else
            {
                //fall back to the old request type
                didOldRequest = true;
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short)3818, parametersBA, this);
            }
        }

    }

    /**
     * Inner class for doing the old/new look up by AltID logic.
     */
    private class LookupByAltID
        implements SymbolLookupListener
    {
        /**
         * Kept so the fallback request carries the same parameters.
         */
        private byte[] parametersBA = null;
        private boolean didOldRequest = false; //keep track of old request being made

        private void sendSymbolLookupByAltID(String altIdType, int searchOption, String searchText, String symbolType, String exchanges)
        {
            // Same block as the company lookup, prefixed with the null-terminated alternate id
            // code chosen in sendSearchRequest.
            byte[] altIdTypeBA = Util.createNullTerminatedByteArray(altIdType);
            byte[] searchOptionBA = new byte[4];
            ByteSwap.INT2BA(searchOption, searchOptionBA, 0);
            byte[] searchTextBA = Util.createNullTerminatedByteArray(searchText);
            byte[] beginIndexBA = new byte[4];
            ByteSwap.INT2BA(MAX_NUMBER_OF_SYMBOLS * pageIndex, beginIndexBA, 0);
            byte[] maxSymbolsBA = new byte[4];
            ByteSwap.INT2BA(MAX_NUMBER_OF_SYMBOLS, maxSymbolsBA, 0);
            byte[] symbolTypeBA = Util.createNullTerminatedByteArray(symbolType);
            byte[] exchangesBA = Util.createNullTerminatedByteArray(exchanges);

            parametersBA = new byte[altIdTypeBA.length + searchOptionBA.length + searchTextBA.length + beginIndexBA.length + maxSymbolsBA.length + symbolTypeBA.length + exchangesBA.length];
            int j = 0;

            for (int i = 0; i < altIdTypeBA.length; i++, j++)
            {
                parametersBA[j] = altIdTypeBA[i];
            }
            for (int i = 0; i < searchOptionBA.length; i++, j++)
            {
                parametersBA[j] = searchOptionBA[i];
            }
            for (int i = 0; i < searchTextBA.length; i++, j++)
            {
                parametersBA[j] = searchTextBA[i];
            }
            for (int i = 0; i < beginIndexBA.length; i++, j++)
            {
                parametersBA[j] = beginIndexBA[i];
            }
            for (int i = 0; i < maxSymbolsBA.length; i++, j++)
            {
                parametersBA[j] = maxSymbolsBA[i];
            }
            for (int i = 0; i < symbolTypeBA.length; i++, j++)
            {
                parametersBA[j] = symbolTypeBA[i];
            }
            for (int i = 0; i < exchangesBA.length; i++, j++)
            {
                parametersBA[j] = exchangesBA[i];
            }

            // First attempt by alternate id; the fallback below retries once under the older id.
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short)3835, parametersBA, this);
        }

        public void lookupResultsReceived(int errorCode, byte[] results)
        {
            // Same rule as the company lookup: show the reply when it is usable or the fallback
            // has run, otherwise resend once.
            if (errorCode != 262 && results.length != 0 || didOldRequest)
            {
                SymbolLookupView.this.handleLookupResultsReceived(results);
            }
            else
            {
                //fall back to the old request type
                didOldRequest = true;
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup((short)3817, parametersBA, this);
            }
        }
    }

    /**
     * Shared code to received the lookup results, whether it is a new or old
     * result. Called from SymbolLookupView.LookupByCompany &
     * SymbolLookupView.LookupByAltID.
     */
    public void handleLookupResultsReceived(byte[] results)
    {
        //search is done; new data is here, so clear old data if not received upon search
        tableModel.clear();

        progressBar.setValue(0);
        progressBar.setIndeterminate(false);
        progressBar.setVisible(false);

        // Reply layout: a 4-byte record count, then per record 1 byte server, 1 byte tick size, 2
        // skipped bytes, 4-byte time, 1 byte data feed and 1 byte field count, followed by that
        // many fields of 2-byte id, 1-byte size, 1-byte type and size data bytes. Single bytes are
        // masked with 0xFF to read as unsigned 0..255.
        if (results.length > 0)
        {
            int index = 0;
            int tickCount = ByteSwap.BA2INT(results, index);
            index += 4;
            for (int tick = 0; tick < tickCount; tick++)
            {
                TSymInfo tsym = null;
                String currency = EMPTY_STR;
                String companyName = EMPTY_STR;
                ExtendedSymType extSymbolType = ExtendedSymTypeList.getExtendedSymTypeForID(ExtendedSymTypeList.getExtendedSymTypeNoneId());
                String altID = EMPTY_STR;
                String altIDValue = EMPTY_STR;
                String ticker = EMPTY_STR;
                String bloomberg = EMPTY_STR;
                String ric = EMPTY_STR;
                String sedol = EMPTY_STR;
                String isin = EMPTY_STR;
                String cusip = EMPTY_STR;
                String gla = EMPTY_STR;

                // These header values are read to step index past the record header; only the
                // field list feeds the table row.
                int server = results[index++] & (0xFF);
                int tickSize = results[index++] & (0xFF);
                ByteSwap.BA2SHORT(results, index);
                index += 2;
                long time = ByteSwap.BA2INT(results, index);
                index += 4;
                int dataFeed = results[index++] & (0xFF);
                int numFields = results[index++] & (0xFF);

                // Each field's data is at most 255 bytes because its size is one unsigned byte;
                // ids not handled below are skipped by their size, which keeps index aligned with
                // the next field.
                for (int field = 0; field < numFields; field++)
                {
                    int fid = ByteSwap.BA2SHORT(results, index);
                    index += 2;
                    int size = results[index++] & (0xFF);
                    int type = results[index++] & (0xFF);
                    switch (fid)
                    {
                        case 19: //symbol
                            tsym = FieldServerReader.processSymbolField(results, index);
                            index += size;
                            break;

                        case 136: //company name
                            // Size counts a trailing terminator byte, which is left out of the
                            // string; currency is read the same way.
                            companyName = new String(results, index, size - 1);
                            index += size;
                            break;

                        case 158: //alternate id
                            // Alternate id data is a 5-byte padded code (trimmed) followed by the
                            // value and a terminator; for size 10 the value is 4 bytes, and index
                            // advances 5 then 5 more, 10 in all.
                            altID = new String(results, index, 5).trim();
                            index += 5;
                            altIDValue = new String(results, index, size - 6);
                            index += size - 5;
                            if ("T".equals(altID))
                            {
                                ticker = altIDValue;
                            }
                            else if ("BLT".equals(altID))
                            {
                                bloomberg = altIDValue;
                            }
                            else if ("R".equals(altID))
                            {
                                ric = altIDValue;
                            }
                            else if ("S".equals(altID))
                            {
                                sedol = altIDValue;
                            }
                            else if ("I".equals(altID))
                            {
                                isin = altIDValue;
                            }
                            else if ("P".equals(altID))
                            {
                                cusip = altIDValue;
                            }
                            else if ("GLA".equals(altID))
                            {
                                gla = altIDValue;
                            }
                            break;

                        case 258: //currency
                            currency = new String(results, index, size - 1);
                            index += size;
                            break;

                        case 2358: //extended symbol type
                            {
                                // A 4-byte id is read but index advances by the field size; ids
                                // with no known type keep the none type set at the start of the
                                // record.
                                int extType = ByteSwap.BA2INT(results, index);
                                index += size;

                                ExtendedSymType extTypeEnum = ExtendedSymTypeList.getExtendedSymTypeForID(extType);
                                if (extTypeEnum != null)
                                {
                                    extSymbolType = extTypeEnum;
                                }
                                break;
                            }

                        default:
                            index += size;
                            break;
                    }
                }

                // Without a symbol field the exchange code stays 0 and the description empty;
                // codes with no ExchangeCode also leave the description empty.
                String exchange = EMPTY_STR;
                int exchangeInt = 0;
                if (tsym != null)
                {
                    exchangeInt = tsym.getExchangeInt();
                    ExchangeCode exCode = ExchangeCode.findExchangeCode(exchangeInt);
                    if (exCode != null)
                    {
                        exchange = exCode.getExchangeDescription();
                    }
                }

                String entitled = EMPTY_STR;
                HashMap loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
                List exchangeList = (List)loginResponseSettings.get(14);
                // exchangeInt is boxed to Integer, so membership is checked by Integer equality
                // against the login list of entitled codes.
                if (exchangeList.contains(exchangeInt))
                {
                    entitled = YES_STR;
                }
                else
                {
                    entitled = NO_STR;
                }

                String typeStr = EMPTY_STR;
                if (tsym != null)
                {
                    // The symbol's type byte is masked to unsigned and mapped to the same labels
                    // used by the symbol type combo; any other value leaves the type column empty.
                    int type = (tsym.getType() & 0xFF);
                    switch (type)
                    {
                        case 0:
                            typeStr = FUTURE_STR;
                            break;
                        case 1:
                            typeStr = EQUITY_STR;
                            break;
                        case 4:
                            typeStr = INDEX_STR;
                            break;
                        case 6:
                            typeStr = CASH_ITEM_STR;
                            break;
                        case 14:
                            typeStr = FUTURE_SPREAD_STR;
                            break;
                        case 15:
                            typeStr = INTERCOMMODITY_SPREAD_STR;
                            break;
                        case 17:
                            typeStr = FUTURE_MULTI_LEG_STR;
                            break;
                        case 18:
                            typeStr = OPTION_SPREAD_STR;
                            break;
                        case 19:
                            typeStr = LME_FUTURE_PROMPT_STR;
                            break;
                        case 20:
                            typeStr = LME_SPREAD_CARRY_STR;
                            break;
                    }
                }

                //add to table
                SymbolLookupRow row = new SymbolLookupRow(exchangeInt, exchange, entitled, currency, typeStr, extSymbolType.getShortName(),
                    companyName, ticker, bloomberg, ric, sedol, isin, cusip, gla);

                tableModel.addRow(row);
            }
            // Next is enabled when at least MAX_NUMBER_OF_SYMBOLS (50) rows came back. Empty
            // or smaller pages leave it disabled.
            nextPageButton.setEnabled(tickCount >= MAX_NUMBER_OF_SYMBOLS); //set next page button if max has been found
            pageLabel.setText(Integer.toString(pageIndex + 1)); //update gui -- note that pageIndex starts at 0
            // Jumps back to the top so each new page starts at its first symbol.
            scrollPane.getVerticalScrollBar().setValue(0); //reset to see first symbols
        }
        else
        {
            // An empty reply is only logged; the table was already cleared, while the page label
            // and paging buttons keep their previous state.
            StringOut.println(INVALID_RESULTS_STR);
        }
    }

    /**
     * Used for creating style buttons
     */
    private static final NColoredButton createIconButton(ResourceHandler rh, String toolResourceName)
    {
        // Resource keys are the tool name plus Image, Rollover, Pressed and Tooltip; the image is
        // required, and the other three are applied only when found.
        URL url = rh.getResource(toolResourceName + "Image");
        NColoredButton button = new NColoredButton(ImageUtil.loadImageIcon(url, LAFSettings.getToolBarIconHeight()));

        url = rh.getResource(toolResourceName + "Rollover");
        if (url != null)
        {
            button.setRolloverIcon(new ImageIcon(url));
        }

        // The border is drawn only for a selected button that has a selected icon, or for an
        // unselected button under rollover or armed and pressed; otherwise no border is painted.
        ColoredRoundBorder border = new ColoredRoundBorder()
        {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
            {
                if (c instanceof AbstractButton)
                {
                    AbstractButton b = (AbstractButton)c;
                    ButtonModel model = b.getModel();
                    if (b.isSelected())
                    {
                        // if the button selected and an icon is defined to use as
                        // the "selected icon", use that icon instead of the "selection
                        // border" if one was found.
                        if (b.getSelectedIcon() != null)
                        {
                            super.paintBorder(c, g, x, y, width, height);
                        }
                    }
                    // If the button is not selected, but is armed &
                    // pressed, or has rollover enabled and the rollover
                    // is in fact over the button, then draw the "on"
                    // border.
                    else if (b.isSelected() || (b.isRolloverEnabled() && model.isRollover()) ||
                        (model.isArmed() && model.isPressed()))
                    {
                        super.paintBorder(c, g, x, y, width, height);
                    }
                }
            }
        };
        border.setBorderInsets(new Insets(1, 1, 1, 1));
        button.setMyBorder(border);
        url = rh.getResource(toolResourceName + "Pressed");
        if (url != null)
        {
            button.setPressedIcon(new ImageIcon(url));
        }
        String toolTip = rh.getResourceString(toolResourceName + "Tooltip");
        if (toolTip != null)
        {
            button.setToolTipText(toolTip);
        }
        return button;
    }

    private void restoreDefaults()
    {
        // Resets every filter and clears the text; the combo changes may fire listeners, and since
        // the text is empty the timer sends nothing until the user types again.
        searchByCB.setSelectedItem(DESCRIPTION_STR);
        searchOptionsCB.setSelectedItem(CONTAINS_STR);
        textField.setText(EMPTY_STR);
        if (securityType == 1) //futures
        {
            symbolTypesCB.setSelectedItem(FUTURE_STR);
        }
        else
        {
            symbolTypesCB.setSelectedItem(EQUITY_STR);
        }

        exchangeCB.setSelectedItem(ENTITLED_STR);
        resetPageIndex();
        // The label goes back to "0" and the table is emptied, matching the no-results state the
        // text field's key handler produces.
        pageLabel.setText("0");
        searchConditionsChanged = true;
        tableModel.clear();
        textField.requestFocusInWindow();
    }

    public void saveLayout(String name, SettingsData settingsData)
    {
        // The parent frame and the superclass save first, then this view adds its own keys under
        // the same layout name.
        if (parentFrame != null)
        {
            //save the layout name
            parentFrame.saveLayout(name, settingsData);
        }
        super.saveLayout(name, settingsData);

        // Selections are stored as their displayed, localized text; null selections are not
        // written.
        if (exchangeCB.getSelectedItem() != null)
        {
            settingsData.put(name + LAYOUT_EXCHANGE, exchangeCB.getSelectedItem().toString());
        }
        if (symbolTypesCB.getSelectedItem() != null)
        {
            settingsData.put(name + LAYOUT_EQUITYTYPE, symbolTypesCB.getSelectedItem().toString());
        }
        if (searchByCB.getSelectedItem() != null)
        {
            settingsData.put(name + LAYOUT_SEARCHBY, searchByCB.getSelectedItem().toString());
        }
        if (searchOptionsCB.getSelectedItem() != null)
        {
            settingsData.put(name + LAYOUT_SEARCHMATCH, searchOptionsCB.getSelectedItem().toString());
        }

        String columnNameList = null;
        String columnSizeList = null;
        // Column names and current widths are comma-joined in view order, for example
        // "Exchange,Entitled" and "200,50"; the two lists stay index-aligned.
        for (int iCol = 0; iCol < table.getColumnCount(); iCol++)
        {
            String columnName = table.getColumnName(iCol);
            TableColumn tc = table.getColumn(columnName);
            if (columnNameList == null)
            {
                columnNameList = columnName;
                columnSizeList = "" + tc.getWidth();
            }
            else
            {
                columnNameList = columnNameList.concat(COMMA_STR + columnName);
                columnSizeList = columnSizeList.concat(COMMA_STR + tc.getWidth());
            }
        }
        settingsData.put(name + LAYOUT_COLUMNNAMES, columnNameList);
        settingsData.put(name + LAYOUT_COLUMNSIZES, columnSizeList);
    }

    public void loadLayout(String name, SettingsData settingsData)
    {
        if (settingsData != null)
        {
            // The superclass loads first; each key found then replaces the matching selection, and
            // each change fires that combo's listener, so a search is flagged.
            super.loadLayout(name, settingsData);
            if (settingsData != null)
            {
                String savedExchange = settingsData.get(name + LAYOUT_EXCHANGE);
                if (savedExchange != null)
                {
                    // The editable exchange combo accepts any saved text; the other combos ignore
                    // values that are not among their items.
                    exchangeCB.setSelectedItem(savedExchange);
                }

                String savedEquityType = settingsData.get(name + LAYOUT_EQUITYTYPE);
                if (savedEquityType != null)
                {
                    symbolTypesCB.setSelectedItem(savedEquityType);
                }

                String savedSearchBy = settingsData.get(name + LAYOUT_SEARCHBY);
                if (savedSearchBy != null)
                {
                    searchByCB.setSelectedItem(savedSearchBy);
                }

                String savedSearchOption = settingsData.get(name + LAYOUT_SEARCHMATCH);
                if (savedSearchOption != null)
                {
                    searchOptionsCB.setSelectedItem(savedSearchOption);
                }

                String columnNames = settingsData.get(name + LAYOUT_COLUMNNAMES);
                if (columnNames != null)
                {
                    // Reorders the model by the saved names; when no order is saved the default
                    // order and widths are reinstated.
                    tableModel.setColumnOrder(columnNames.split(COMMA_STR));
                }
                else
                {
                    //Reinitialize column order
                    initColumnsToDefault();
                }

                String columnSizes = settingsData.get(name + LAYOUT_COLUMNSIZES);
                if (columnSizes != null)
                {
                    String columnSizeArray[] = columnSizes.split(COMMA_STR);
                    // Widths are applied only when the saved count equals the model's column
                    // count, by index after reordering; an entry that is not a number leaves that
                    // column's width unchanged.
                    if (columnSizeArray.length == tableModel.getColumnCount())
                    {
                        for (int iCol = 0; iCol < columnSizeArray.length; iCol++)
                        {
                            String columnName = tableModel.getColumnName(iCol);
                            TableColumn tc = table.getColumn(columnName);
                            try
                            {
                                tc.setPreferredWidth(Integer.parseInt(columnSizeArray[iCol]));
                            }
                            catch (NumberFormatException e)
                            {
                                //Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    private void initComboMinimimumSize(JComboBox combo, int width)
    {
        // Keeps the preferred height and replaces only the width to build the minimum size.
        Dimension pref = combo.getPreferredSize();
        pref.width = width;
        combo.setMinimumSize(pref);
    }

    /**
     * Clears the settings from the datastore.
     */
    private void clearLayout()
    {
        // Removes the stored defaults from settings collection 0 under LAYOUT_ID.
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(LAYOUT_ID);
        masterUser.deleteSetting(settingsData);
    }

    /**
     * Reset table column order to default
     */
    public void initColumnsToDefault()
    {
        //if column order was loaded before data, column name from before will remain -- reset so that order of data and columns is same
        tableModel.setColumnOrder(SymbolLookupTableModel.DEFAULT_ORDER); //set column order back to default
        // Widths are set again after reordering because the default widths are looked up by column
        // name.
        setColumnWidths();
    }
}
