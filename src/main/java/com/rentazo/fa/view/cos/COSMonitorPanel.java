/*
 * Shows the COStrategy objects held by COSModel in a table, with text-view and history tabs, and
 * drives them through shared action objects that back both the buttons and the popup menu. The
 * constructor initialises COSModel as a client, registers this panel as its element listener, logs
 * in when no connection exists and requests order data. It then builds the table and publishes any
 * unsent top-level strategies. User selections flow from the table's selection listener into the
 * two detail panels and enableActions, while model changes come back through
 * strategyElementChanged, which rebuilds the table model and restores the selection. A shared
 * serverUp flag is shown or hidden as a banner by a timer task 500 ms after each change, and
 * close() must be called to stop receiving model events.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.cos.COStrategyElementListener;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.cos.actions.COStrategyAddAction;
import com.rentazo.fa.view.cos.actions.COStrategyBuilderAction;
import com.rentazo.fa.view.cos.actions.COStrategyDeleteAction;
import com.rentazo.fa.view.cos.actions.COStrategyEditAction;
import com.rentazo.fa.view.cos.actions.COStrategySendAction;
import com.rentazo.fa.view.cos.actions.COStrategyStatusAction;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the IRowModel that both cell renderers query for fonts and colours, and as the COSModel
 * listener that keeps the table in step with strategy changes.
 */
public class COSMonitorPanel extends JPanel implements IRowModel, COStrategyElementListener {
    /**
     * The Locale-specific resource bundle.
     */
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Each tab label serves twice: as the tab title and as the title of that tab's border.
     */
    protected static final String STRATEGY_TAB_LABEL = theStringBundle.getString("COSMP_StrategyTab");
    protected static final String TEXTVIEW_TAB_LABEL = theStringBundle.getString("COSMP_TextViewTab");
    protected static final String HISTORY_TAB_LABEL = theStringBundle.getString("COSMP_HistoryTab");

    protected static final String NO_STRATEGY_LABEL = theStringBundle.getString("COSMP_NoStrategy");
    protected static final String CONFIRM_DELETE_TITLE = theStringBundle.getString("COSMP_ConfirmDeleteTitle");
    protected static final String CONFIRM_DELETE_TEXT = theStringBundle.getString("COSMP_ConfirmDeleteText");
    protected static final String SERVER_DOWN_TEXT = theStringBundle.getString("COSMP_ServerDownText");
    protected static final String CONFIRM_STOP_TITLE = theStringBundle.getString("COSMP_ConfimrStopTitleString");
    protected final String CONFIRM_STOP_TEXT = theStringBundle.getString("COSMP_ConfirmStopString");

    /**
     * Settings keys are formed by prefixing the layout name, so a layout called "Main" stores the
     * name column width under "MainNameColumnWidth".
     */
    protected static final String NAME_COLUMN_WIDTH_LID = "NameColumnWidth";
    protected static final String STATUS_COLUMN_WIDTH_LID = "StatusColumnWidth";
    protected static final String START_COLUMN_WIDTH_LID = "StartColumnWidth";
    protected static final String DURATION_COLUMN_WIDTH_LID = "DurationColumnWidth";
    protected static final String DESCRIPTION_COLUMN_WIDTH_LID = "DescriptionColumnWidth";

    /**
     * These keys store a column's current view position rather than its model index, so a user's
     * drag reordering can be restored.
     */
    protected static final String NAME_COLUMN_INDEX_LID = "NameColumnIndex";
    protected static final String STATUS_COLUMN_INDEX_LID = "StatusColumnIndex";
    protected static final String START_COLUMN_INDEX_LID = "StartColumnIndex";
    protected static final String DURATION_COLUMN_INDEX_LID = "DurationColumnIndex";
    protected static final String DESCRIPTION_COLUMN_INDEX_LID = "DescriptionColumnIndex";

    /**
     * Used as the outer and inner margins around each tab's titled border.
     */
    public final static Border innerMarginBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    public final static Border outerMarginBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);

    /**
     * Prompt and response prefixes are written to StringOut, so each confirmation dialog leaves a
     * record of the question and of the yes or no answer.
     */
    private static final String
            USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");
    private static final String
            USER_VERIFICATION_RESPONSE = theStringBundle.getString("USER_VERIFICATION_Response");
    private static final String
            YES_STR = theStringBundle.getString("Yes_Str");
    private static final String
            NO_STR = theStringBundle.getString("No_Str");

    /**
     * Read by the timer task when it runs, not when it is scheduled; false means at least one
     * recent strategy was unsent, which shows the banner.
     */
    private boolean serverUp;

    /**
     * This first instance is never scheduled; scheduleUpdate sees isDone false, cancels it without
     * effect and replaces it.
     */
    COSMonitorTimerTask timerTask = new COSMonitorTimerTask();
    COSView view;
    /**
     * One action instance backs both a button and a menu item, so enabling or relabelling the
     * action updates both controls together.
     */
    COStrategyEditAction editAction = new COStrategyEditAction();
    COStrategyStatusAction statusAction = new COStrategyStatusAction();
    COStrategyBuilderAction builderAction = new COStrategyBuilderAction();
    COStrategyAddAction newAction = new COStrategyAddAction();
    COStrategyDeleteAction deleteAction = new COStrategyDeleteAction();
    COStrategySendAction sendAction = new COStrategySendAction();
    JButton editButton = new JButton(editAction);
    JButton statusButton = new JButton(statusAction);
    JButton newButton = new JButton(newAction);

    JButton deleteButton = new JButton(deleteAction);
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem editMenuItem = new JMenuItem(editAction);
    JMenuItem statusMenuItem = new JMenuItem(statusAction);
    JMenuItem builderMenuItem = new JMenuItem(builderAction);
    JMenuItem newMenuItem = new JMenuItem(newAction);
    JMenuItem deleteMenuItem = new JMenuItem(deleteAction);
    JMenuItem sendMenuItem = new JMenuItem(sendAction);

    Border strategyTabBorder;
    Border textViewTabBorder;
    Border logTabBorder;
    /**
     * Row background colours chosen in getRowBackground: white for sent running or completed
     * strategies, light gray for other sent ones, amber for unsent ones.
     */
    Color activeColor = Color.white;
    Color inactiveColor = Color.lightGray;
    Color notsentColor = new Color(255, 204, 0);
    JTable table;
    /**
     * Starts hidden and is only made visible by the timer task when serverUp is false.
     */
    JLabel serverStatus = new JLabel(SERVER_DOWN_TEXT, SwingConstants.CENTER);
    Font currentFont;

    /**
     * Both renderers are given this panel so they can ask getRowFont and the row colour methods
     * how to paint each cell.
     */
    StringCellRenderer scr = new StringCellRenderer(this);
    CenteredStringCellRenderer cscr =
            new CenteredStringCellRenderer(this);
    COStrategyTextViewPanel textViewPanel = new COStrategyTextViewPanel();
    COStrategyLogPanel logPanel = new COStrategyLogPanel();
    /**
     * View row index of the current selection; selectedRow is the matching strategy and is null
     * when nothing is selected or the index is out of range.
     */
    int selectedRowNum;
    public COStrategy selectedRow = null;
    /**
     * Debug level on this logger also decides whether the test case loader button and the builder
     * menu item are added.
     */
    Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

    /**
     * Order matters here: the model is initialised and this panel is registered before data is
     * requested. Until table is assigned below, strategyElementChanged returns at once, so changes
     * delivered during that window do not reach the table. A non-null init result is an error text
     * that is posted to the system status frame, and construction continues anyway.
     */
    public COSMonitorPanel(COSView view) {
        super();

        this.view = view;
        String initErrors = COSModel.init(COSModel.Type.CLIENT);
        if (initErrors != null) {
            ServerMessageEvent serverMessageEvent =
                    new ServerMessageEvent(this, 8, 0, 20, initErrors, 2, null);
            SystemStatusFrame.addMessage(serverMessageEvent);
        }

        COSModel.addStrategyElementListener(this);
        
        // Open the connection if it is not already open
        if (!OEServerConnection.isConnected()) {
        	OEAuthenticator.synchronousLogin(this);
        }
        
        COSModel.requestOrderData();
        // The model starts with its own data; later model events rebuild it via init() in
        // strategyElementChanged.
        COSMonitorTableModel model = new COSMonitorTableModel();
        table = new JTable(model);
        TableColumnModel tcm = table.getColumnModel();
        // Preferred widths come from the table model and renderers from getCellRenderer, so column
        // 1 gets the centred renderer and the rest the plain one.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn col = tcm.getColumn(i);
            col.setPreferredWidth(model.getPreferredColumnWidth(i));
            col.setCellRenderer(getCellRenderer(i));
        }
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Skips events that are still adjusting, and any event raised while COSModel blocks
        // notifications. strategyElementChanged sets that block while it reselects rows, so its
        // own reselection does not push the strategy into the panels a second time.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // ignore extra messages
                if (event.getValueIsAdjusting() || COSModel.isBlockNotifications())
                    return;

                DefaultListSelectionModel m = (DefaultListSelectionModel) event.getSource();
                // With single selection the anchor is the selected row; after the selection is
                // cleared it can be -1, and getRow then yields null, which clears the panels and
                // disables the actions.
                selectedRowNum = m.getAnchorSelectionIndex();
                selectedRow = getRow(selectedRowNum);
                textViewPanel.setStrategy(selectedRow);
                logPanel.setStrategy(selectedRow);
                enableActions(selectedRow);
            }
        });

        JScrollPane tablePane = new JScrollPane(table);
        JPanel tablePanel = new JPanel(new GridLayout(1, 1));
        tablePanel.add(tablePane);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (eventLog.isDebugEnabled()) {
            JButton loadTestCasesButton = new JButton("Load Test Cases");
            buttonPanel.add(loadTestCasesButton);
            loadTestCasesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //Create a file chooser
                    FileDialog dlg = new FileDialog(getFrame(), "Select Test Case", FileDialog.LOAD);
                    // The filter accepts names starting with COSTEST and ending in .XML in any
                    // case, so "costest_orders.xml" is listed but "orders.xml" is not.
                    dlg.setDirectory("\\");
                    dlg.setFilenameFilter(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (name.toUpperCase().startsWith("COSTEST") && name.toUpperCase().endsWith(".XML"))
                                return true;
                            else
                                return false;
                        }
                    });
                    dlg.setVisible(true);
                    // The path is built before the cancel check, but it is only used when
                    // getFile() is non-null.
                    String fileName = dlg.getDirectory() + dlg.getFile();

                    if (dlg.getFile() != null) {
                        eventLog.debug("Loading test case file: " + fileName);
                        try {
                            File file = new File(fileName);
                            // Any failure while loading is shown to the user and logged at debug
                            // level; no strategies are changed here on error.
                            COSModel.loadAsXML(file);
                        } catch (Exception ex) {
                            String errorMsg = "Unable to load file: " + fileName + "\r\n" + ex.getMessage();
                            JOptionPane.showMessageDialog(COSMonitorPanel.this, errorMsg);
                            eventLog.debug(errorMsg, ex);
                        }
                    }
                    dlg.dispose();
                }
            });
        }
        buttonPanel.add(editButton);
        buttonPanel.add(statusButton);
        buttonPanel.add(newButton);
        buttonPanel.add(deleteButton);
        popupMenu.add(editMenuItem);
        popupMenu.add(statusMenuItem);
        popupMenu.add(newMenuItem);
        popupMenu.add(deleteMenuItem);
        popupMenu.add(sendMenuItem);

        if (eventLog.isDebugEnabled())
            popupMenu.add(builderMenuItem);


        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two mouse events reports it.
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }


            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }


            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
                    // Right-clicking a row selects it first, so the popup actions apply to that
                    // row; clicking below the last row (index -1) keeps the existing selection.
                    if (row > -1)
                        table.setRowSelectionInterval(row, row);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // initialize tab 1
        JPanel tab1 = new JPanel();
        tab1.setLayout(new BorderLayout());
        // The banner must be opaque for its amber background to show.
        serverStatus.setOpaque(true);
        serverStatus.setBackground(notsentColor);
        tab1.add(serverStatus, BorderLayout.NORTH);
        serverStatus.setVisible(false);

        // initialize tab 1, 2 & 3
        strategyTabBorder = ViewDefaults.getTitleBorder(STRATEGY_TAB_LABEL);
        textViewTabBorder = ViewDefaults.getTitleBorder(TEXTVIEW_TAB_LABEL);
        logTabBorder = ViewDefaults.getTitleBorder(HISTORY_TAB_LABEL);
        // Each tab panel is wrapped as outer margin, then titled border, then inner margin, all
        // eight-pixel margins.
        tablePanel.setBorder(BorderFactory.createCompoundBorder(outerMarginBorder,
                                                                BorderFactory.createCompoundBorder(strategyTabBorder, innerMarginBorder)));
        textViewPanel.setBorder(BorderFactory.createCompoundBorder(outerMarginBorder,
                                                                   BorderFactory.createCompoundBorder(textViewTabBorder, innerMarginBorder)));
        logPanel.setBorder(BorderFactory.createCompoundBorder(outerMarginBorder,
                                                              BorderFactory.createCompoundBorder(logTabBorder, innerMarginBorder)));

        // finish initializing tab 1
        tab1.add(tablePanel, BorderLayout.CENTER);

        // initialize tab 2
        JPanel tab2 = new JPanel();
        tab2.setLayout(new BorderLayout());
        tab2.add(textViewPanel);

        JPanel tab3 = new JPanel();
        tab3.setLayout(new BorderLayout());
        tab3.add(logPanel);

        // finish building tabed panel1
        NTabbedPane tabbedPane = new NTabbedPane();
        // Tabs sit below their content; the three tabs are the table, the text view and the
        // history log.
        tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        tabbedPane.add(STRATEGY_TAB_LABEL, tab1);
        tabbedPane.add(TEXTVIEW_TAB_LABEL, tab2);
        tabbedPane.add(HISTORY_TAB_LABEL, tab3);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // With no selection the edit, status and delete actions are disabled; the toolbar calls
        // throw when view is null (as from main) and are caught inside enableActions.
        enableActions(null);

        // Publish any unsent, unexpired top-level strategies
        serverUp = true;
        // serverUp starts true and is set false for each top-level, unsent, not yet expired
        // strategy that gets published, so one such strategy is enough to show the banner.
        for (Iterator<COStrategy> i = COSModel.getStrategyIterator(); i.hasNext(); ) {
            COStrategy strategy = i.next();
            if (strategy.getParent() == null && !strategy.isSent() && !strategy.getStatusCode().equals(COStrategy.State.EXPIRED)) {
                COSModel.publish(strategy);
                serverUp = false;
            }
        }
        if (!serverUp) {
            // there is at least one unsent strategy, so set the server as down so that the notification appears
            setServerDown();
        }
    }


    /**
     * The actions are created without a view, so this must be called before they can use one; it
     * passes the view to all six actions.
     */
    public void setView(COSView view) {
        this.view = view;
        editAction.setView(view);
        newAction.setView(view);
        deleteAction.setView(view);
        statusAction.setView(view);
        sendAction.setView(view);
        builderAction.setView(view);
    }


    /**
     * Unregisters from COSModel; without this the model keeps calling strategyElementChanged on a
     * panel that is no longer shown.
     */
    public void close() {
        eventLog.debug("closed, removing listener");
        COSModel.removeStrategyElementListener(this);
    }


    /**
     * Also stores the font for getRowFont and sizes rows to its line height; table is null until
     * the constructor has built it, so the row height is only set afterwards.
     */
    public void setFont(Font f) {
        currentFont = f;
        super.setFont(f);
        if (table != null) {
            FontMetrics fontMetrics = getFontMetrics(f);
            int fontHeight = fontMetrics.getHeight();
            table.setRowHeight(fontHeight);
        }
    }


    /**
     * Walks the columns in view order and matches each by header label, storing its width and
     * current view position. For example, with name "A" and the name column 120 pixels wide at
     * position 2, it stores ANameColumnWidth=120 and ANameColumnIndex=2. Columns whose header
     * matches none of the five labels are not saved.
     */
    public void saveLayout(String name, SettingsData layout) {
        eventLog.debug("Saving layout: " + name);
        TableColumnModel tcm = table.getColumnModel();
        Enumeration<TableColumn> enumeration = tcm.getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn col = enumeration.nextElement();
            if (col.getHeaderValue().equals(COSMonitorTableModel.NAME_COLUMN_LABEL)) {
                layout.putInt(name + NAME_COLUMN_WIDTH_LID, col.getWidth());
                layout.putInt(name + NAME_COLUMN_INDEX_LID,
                                              tcm.getColumnIndex(COSMonitorTableModel.NAME_COLUMN_LABEL));
            } else if (col.getHeaderValue().equals(COSMonitorTableModel.STATUS_COLUMN_LABEL)) {
                layout.putInt(name + STATUS_COLUMN_WIDTH_LID, col.getWidth());
                layout.putInt(name + STATUS_COLUMN_INDEX_LID,
                                              tcm.getColumnIndex(COSMonitorTableModel.STATUS_COLUMN_LABEL));
            } else if (col.getHeaderValue().equals(COSMonitorTableModel.START_COLUMN_LABEL)) {
                layout.putInt(name + START_COLUMN_WIDTH_LID, col.getWidth());
                layout.putInt(name + START_COLUMN_INDEX_LID,
                                              tcm.getColumnIndex(COSMonitorTableModel.START_COLUMN_LABEL));
            } else if (col.getHeaderValue().equals(COSMonitorTableModel.DURATION_COLUMN_LABEL)) {
                layout.putInt(name + DURATION_COLUMN_WIDTH_LID, col.getWidth());
                layout.putInt(name + DURATION_COLUMN_INDEX_LID,
                                              tcm.getColumnIndex(COSMonitorTableModel.DURATION_COLUMN_LABEL));
            } else if (col.getHeaderValue().equals(COSMonitorTableModel.DESCRIPTION_COLUMN_LABEL)) {
                layout.putInt(name + DESCRIPTION_COLUMN_WIDTH_LID, col.getWidth());
                layout.putInt(name + DESCRIPTION_COLUMN_INDEX_LID,
                                              tcm.getColumnIndex(COSMonitorTableModel.DESCRIPTION_COLUMN_LABEL));
            }
        }
    }


    /**
     * Applies stored widths to view positions 0 to 4 in turn, then moves columns by label to their
     * stored positions. A missing key reads as 0, and any width of 0 or less leaves that column's
     * width unchanged.
     */
    public void loadLayout(String name, SettingsData layout) {
        eventLog.debug("Loading layout: " + name);

        TableColumnModel tcm = table.getColumnModel();
        int width;
        width = layout.getInt(name + NAME_COLUMN_WIDTH_LID, 0);
        if (width > 0) {
            tcm.getColumn(0).setPreferredWidth(width);
        }
        width = layout.getInt(name + STATUS_COLUMN_WIDTH_LID, 0);
        if (width > 0) {
            tcm.getColumn(1).setPreferredWidth(width);
        }
        width = layout.getInt(name + START_COLUMN_WIDTH_LID, 0);
        if (width > 0) {
            tcm.getColumn(2).setPreferredWidth(width);
        }
        width = layout.getInt(name + DURATION_COLUMN_WIDTH_LID, 0);
        if (width > 0) {
            tcm.getColumn(3).setPreferredWidth(width);
        }
        width = layout.getInt(name + DESCRIPTION_COLUMN_WIDTH_LID, 0);
        if (width > 0) {
            tcm.getColumn(4).setPreferredWidth(width);
        }

        // Moves run in a fixed order and each move shifts the columns between its two positions.
        // So if name is stored at 1 and status at 0, moving name from 0 to 1 already puts status
        // at 0, and the later status move changes nothing.
        moveColumn(name, layout, tcm, COSMonitorTableModel.NAME_COLUMN_LABEL,
                   NAME_COLUMN_INDEX_LID);
        moveColumn(name, layout, tcm, COSMonitorTableModel.STATUS_COLUMN_LABEL,
                   STATUS_COLUMN_INDEX_LID);
        moveColumn(name, layout, tcm, COSMonitorTableModel.START_COLUMN_LABEL,
                   START_COLUMN_INDEX_LID);
        moveColumn(name, layout, tcm, COSMonitorTableModel.DURATION_COLUMN_LABEL,
                   DURATION_COLUMN_INDEX_LID);
        moveColumn(name, layout, tcm, COSMonitorTableModel.DESCRIPTION_COLUMN_LABEL,
                   DESCRIPTION_COLUMN_INDEX_LID);
    }


    /**
     * A missing key gives -1, and then no move is made. If the label is not found, or the stored
     * position is out of range for the column model, an IllegalArgumentException is thrown and
     * ignored, leaving the column where it is.
     */
    private void moveColumn(String name, SettingsData layout, TableColumnModel tcm, String columnName, String indexLID) {
        try {
            int oldIndex = tcm.getColumnIndex(columnName);
            int newIndex = layout.getInt(name + indexLID, -1);
            eventLog.debug(columnName + ": " + newIndex);
            if (newIndex > -1) {
                tcm.moveColumn(oldIndex, newIndex);
            }
        } catch (IllegalArgumentException e) {
        }
    }


    /**
     * Switches the selected strategy by its state. PENDING or STOPPED starts it. ACTIVE stops it
     * after a yes/no confirmation. EXECUTING or PARTIAL stops it after ConfirmStopDialog, which
     * decides whether orders are cancelled. Any other state, or no selection, does nothing. Each
     * change adds an audit entry, copies the parent's state to its children, saves and publishes,
     * refreshes the actions and repaints the row.
     */
    public void toggleStatus() {
        if (selectedRow == null)
            return;

        if (selectedRow.getStatusCode() == COStrategy.State.PENDING
                || selectedRow.getStatusCode() == COStrategy.State.STOPPED) {
            eventLog.debug("Starting strategy: " + selectedRow.getName());
            selectedRow.setStatusCode(COStrategy.State.ACTIVE);
            // Warning! this only refreshes the displayed selected row
            // a better approach would be to refresh the entire table
            ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(selectedRowNum, selectedRowNum);
            // The start time is the local clock at the moment the user starts the strategy.
            selectedRow.setStartTime(System.currentTimeMillis());
            COSModel.addAuditEntry(0L, selectedRow.getKey(), null, "Strategy STARTED by user.");
            selectedRow.reflectParentInChildren();
            COSModel.saveAndPublish(selectedRow);
            enableActions(selectedRow);
        }
        else if (selectedRow.getStatusCode() == COStrategy.State.ACTIVE) {
            // A YES_NO dialog returns YES_OPTION, which has the same value as OK_OPTION, so the
            // comparisons with OK_OPTION below test for "yes".
            int answer = JOptionPane.showConfirmDialog(this, CONFIRM_STOP_TEXT, CONFIRM_STOP_TITLE,
                                                       JOptionPane.YES_NO_OPTION);
            StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_STOP_TEXT);
            StringOut.println(USER_VERIFICATION_RESPONSE + (answer == JOptionPane.OK_OPTION ? YES_STR : NO_STR));
            if (answer == JOptionPane.OK_OPTION) {
                selectedRow.setStatusCode(COStrategy.State.STOPPED);
                COSModel.addAuditEntry(0L, selectedRow.getKey(), null,
                                       "Strategy STOPPED by user.");
                // A plain stop from ACTIVE never asks to cancel orders.
                selectedRow.setCancelOrders(false);
                selectedRow.reflectParentInChildren();
                COSModel.saveAndPublish(selectedRow);
                enableActions(selectedRow);
                ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(selectedRowNum, selectedRowNum);
            }
        }
        else if (selectedRow.getStatusCode() == COStrategy.State.EXECUTING
                || selectedRow.getStatusCode() == COStrategy.State.PARTIAL) {
            ConfirmStopDialog dlg = new ConfirmStopDialog(getFrame());
            int answer = dlg.getAnswer();
            eventLog.debug("confirm stop answer: " + answer);
            // Answer 1 stops and cancels orders, answer 2 stops and leaves orders in the market,
            // and 0 or any other value leaves the strategy unchanged.
            switch (answer) {
                case 1:
                case 2:
                    selectedRow.setStatusCode(COStrategy.State.STOPPED);
                    if (answer == 2) {
                        COSModel.addAuditEntry(0L, selectedRow.getKey(), null,
                                               "Strategy STOPPED by user, orders left in market.");
                        selectedRow.setCancelOrders(false);
                    }
                    else {
                        COSModel.addAuditEntry(0L, selectedRow.getKey(), null,
                                               "Strategy STOPPED by user, orders canceled.");
                        selectedRow.setCancelOrders(true);
                    }
                    selectedRow.reflectParentInChildren();
                    COSModel.saveAndPublish(selectedRow);
                    enableActions(selectedRow);
                    ((AbstractTableModel) table.getModel()).fireTableRowsUpdated(selectedRowNum, selectedRowNum);
                    break;
                case 0:
                default:
                    break;
            }

        }
    }


    /**
     * Asks for confirmation, then marks the selected strategy DELETED and saves and publishes it.
     * The key is read first so the error message can name the strategy. If saving throws, the
     * catch clears the notification block so that later selection events are not ignored.
     */
    public void delete() {
        if (selectedRow == null) {
            JOptionPane.showMessageDialog(this, NO_STRATEGY_LABEL);
            return;
        }
        String key = selectedRow.getKey();
        int answer = JOptionPane.showConfirmDialog(this, CONFIRM_DELETE_TEXT + selectedRow.getName() +
                "?", CONFIRM_DELETE_TITLE, JOptionPane.YES_NO_OPTION);
        StringOut.println(USER_VERIFICATION_PROMPT + CONFIRM_DELETE_TEXT + selectedRow.getName() + "?" );
        StringOut.println(USER_VERIFICATION_RESPONSE + (answer == JOptionPane.OK_OPTION ? YES_STR : NO_STR));
        if (answer == JOptionPane.OK_OPTION) {
            try {
                eventLog.debug("Deleting strategy: " + selectedRow.getKey());
                // block notifications while saving, then notify listeners once
                COSModel.setBlockNotifications(true);
                selectedRow.setStatusCode(COStrategy.State.DELETED);
                COSModel.saveAndPublish(selectedRow);
                // No enableActions branch matches DELETED, so this call only updates the send menu
                // item and leaves the other actions as they were.
                enableActions(selectedRow);
                COSModel.setBlockNotifications(false);
                COSModel.notifyListeners(selectedRow);
            } catch (Exception ex) {
                COSModel.setBlockNotifications(false);
                JOptionPane.showMessageDialog(null, "Unable to delete strategy: " + key + "\r\n" + ex.getMessage());
                eventLog.error("Error deleting " + key, ex);
            }
        }

    }


    /**
     * Publishes the selected strategy again only while it is still unsent; an already sent
     * strategy is ignored without a message.
     */
    public void resend() {
        if (selectedRow == null) {
            JOptionPane.showMessageDialog(this, NO_STRATEGY_LABEL);
            return;
        }

        if (selectedRow.isSent())
            return;

        // special case where an unsent strategy is deleted
        if (selectedRow.getStatusCode() == COStrategy.State.DELETED) {
            // An unsent strategy already marked DELETED goes through delete(), which asks for
            // confirmation again before saving it.
            delete();
            return;
        }
        String key = selectedRow.getKey();
        try {
            COSModel.saveAndPublish(selectedRow);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Unable to send strategy: " + key + "\r\n" + ex.getMessage());
            eventLog.error("Error re-sending " + key, ex);
        }
    }


    /**
     * Standalone launcher. A failure to set the system look and feel is printed and otherwise
     * ignored.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setFont(new Font("Lucida", Font.PLAIN, 9));
        frame.setTitle("Contigent Order Strategy Prototype");
        // With a null view the panel still initialises COSModel, logs in and requests data; only
        // the toolbar updates in enableActions fail, and those failures are caught.
        COSMonitorPanel panel = new COSMonitorPanel(null);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);
    }


    /**
     * Sets the enabled state and the start/stop label of the actions from the strategy's state.
     * Because && binds tighter than ||, the running branch means ACTIVE, or PARTIAL inside its
     * time range, or EXECUTING; PARTIAL outside its range falls to the finished branch. Toolbar
     * buttons come from view by name, and any exception there (null view or missing button) is
     * only logged. A state that matches no branch leaves the actions unchanged.
     */
    public void enableActions(COStrategy strategy) {
        if (strategy == null) {
            editAction.setEnabled(false);
            statusAction.setEnabled(false);
            deleteAction.setEnabled(false);
            try {
                view.getToolBarButton("Edit").setEnabled(false);
                view.getToolBarButton("Delete").setEnabled(false);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.ACTIVE
                || strategy.getStatusCode() == COStrategy.State.PARTIAL
                && strategy.isCurrentTimeInRange()
                || strategy.getStatusCode() == COStrategy.State.EXECUTING) {
            // A running strategy can only be stopped; editing and deleting are blocked while it
            // runs.
            statusAction.setStop();
            statusAction.setEnabled(true);
            editAction.setEnabled(false);
            deleteAction.setEnabled(false);
            try {
                view.getToolBarButton("Edit").setEnabled(false);
                view.getToolBarButton("Delete").setEnabled(false);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.CANCELED
                || strategy.getStatusCode() == COStrategy.State.COMPLETED
                || strategy.getStatusCode() == COStrategy.State.PARTIAL
                && !strategy.isCurrentTimeInRange()) {
            // Finished strategies can only be deleted; the status action stays in stop mode but is
            // disabled.
            statusAction.setStop();
            statusAction.setEnabled(false);
            editAction.setEnabled(false);
            deleteAction.setEnabled(true);
            try {
                view.getToolBarButton("Edit").setEnabled(false);
                view.getToolBarButton("Delete").setEnabled(true);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button.", ex);
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.PENDING) {
            // A pending strategy can be started, edited or deleted.
            statusAction.setStart();
            statusAction.setEnabled(true);
            editAction.setEnabled(true);
            deleteAction.setEnabled(true);
            try {
                view.getToolBarButton("Edit").setEnabled(true);
                view.getToolBarButton("Delete").setEnabled(true);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.STOPPED) {
            statusAction.setStart();
            // A stopped strategy can be restarted only while the current time is inside its range;
            // editing and deleting are always allowed.
            if (strategy.isCurrentTimeInRange())
                statusAction.setEnabled(true);
            else
                statusAction.setEnabled(false);
            editAction.setEnabled(true);
            deleteAction.setEnabled(true);
            try {
                view.getToolBarButton("Edit").setEnabled(true);
                view.getToolBarButton("Delete").setEnabled(true);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.EXPIRED) {
            statusAction.setStart();
            statusAction.setEnabled(false);
            editAction.setEnabled(true);
            deleteAction.setEnabled(true);
            try {
                view.getToolBarButton("Edit").setEnabled(true);
                view.getToolBarButton("Delete").setEnabled(true);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        else if (strategy.getStatusCode() == COStrategy.State.ERROR) {
            // The status action is left in whichever start or stop mode it already had, since only
            // its enabled flag is set here.
            statusAction.setEnabled(false);
            editAction.setEnabled(true);
            deleteAction.setEnabled(true);
            try {
                view.getToolBarButton("Edit").setEnabled(false);
                view.getToolBarButton("Delete").setEnabled(true);
            } catch (Exception ex) {
                eventLog.debug("Error enabling/disabling toolbar button=" + ex.getMessage());
            }
        }
        // Sending is offered only for unsent strategies; with no strategy the menu item keeps its
        // previous state.
        if (strategy != null) {
            if (strategy.isSent())
                sendMenuItem.setEnabled(false);
            else
                sendMenuItem.setEnabled(true);
        }
    }


    /**
     * Both setters only change the flag and reschedule; the banner changes when the timer task
     * runs, about 500 ms later.
     */
    public void setServerUp() {
        serverUp = true;
        scheduleUpdate();
    }


    public void setServerDown() {
        serverUp = false;
        scheduleUpdate();
    }


    /**
     * Any pending update is cancelled before a new one is scheduled 500 ms ahead, so a quick run
     * of up/down calls ends with one update that shows the last flag. Each call creates a new
     * Timer for its task.
     */
    private void scheduleUpdate() {
        if (timerTask != null && !timerTask.isDone) {
            timerTask.cancel();
        }
        timerTask = new COSMonitorTimerTask();
        new Timer(getClass().getSimpleName()+" Tasks").schedule(timerTask, new Date(System.currentTimeMillis() + 500));
    }

    /**
     * One-shot task that shows or hides the server banner from the serverUp value at the time it
     * runs; isDone tells scheduleUpdate whether the task still needs cancelling.
     */
    class COSMonitorTimerTask extends TimerTask {
        public boolean isDone = false;


        public void run() {
            serverStatus.setVisible(!serverUp);
            isDone = true;
        }
    }

    public JFrame getFrame() {
        Component c = getParent();
        // Climbs the parent chain to the nearest JFrame; it returns null when the panel is not
        // inside a JFrame or has not been added yet.
        while (c != null && !(c instanceof JFrame))
            c = c.getParent();
        if (c == null)
            return null;
        return (JFrame) c;
    }


    public COStrategy getRow(int rowNum) {
        COSMonitorTableModel model = (COSMonitorTableModel) table.getModel();
        try {
            // Reads the model's list directly; any exception, such as index -1 or an index past
            // the end, returns null instead of failing.
            return (COStrategy) model.strategyArray.get(rowNum);
        } catch (Exception ex) {
            return null;
        }
    }

    @SuppressWarnings({"ReuseOfLocalVariable"})
    public DefaultTableCellRenderer getCellRenderer(int col) {
        // Column 1 gets the centred renderer; every other index, including unknown ones, gets the
        // plain string renderer.
        switch (col) {
            case 1:
                return cscr;
            case 0:
            case 2:
            case 3:
            case 4:
            default:
                return scr;
        }
    }


    /**
     * Refreshes the panel whenever COSModel reports a change. It ignores events before the table
     * exists and elements that are not COStrategy objects.
     */
    public void strategyElementChanged(COStrategyElement strategyElement) {
        if (table == null)
            return;
        if (!(strategyElement instanceof COStrategy))
            return;

        // Blocking notifications keeps the data change and reselection below from reaching the
        // table's selection listener. The block is lifted at the end of this method.
        COSModel.setBlockNotifications(true);
        COStrategy strategy = (COStrategy) strategyElement;
        // The banner follows the sent flag of whichever strategy changed last, so a later sent
        // strategy hides a banner raised by an earlier unsent one.
        if (strategy.isSent())
            setServerUp();
        else
            setServerDown();

        // Refresh the text and history views showing this strategy
        if (textViewPanel.getStrategy() != null
                && textViewPanel.getStrategy().getKey().equals(strategy.getKey()))
            textViewPanel.setStrategy(strategy);
        if (logPanel.getStrategy() != null
                && logPanel.getStrategy().getKey().equals(strategy.getKey()))
            logPanel.setStrategy(strategy);

        // Strategy View
        COSMonitorTableModel tableModel = (COSMonitorTableModel) table.getModel();
        // The model is rebuilt and every row redrawn, and firing a data change clears the
        // selection, so the selection is restored below.
        tableModel.init();
        tableModel.fireTableDataChanged();

        // The model may deliver a new object for the same key, so selectedRow is replaced by the
        // object with a matching key; otherwise the actions would act on the old object.
        if (selectedRow != null
                && selectedRow.getKey().equals(strategy.getKey())) {
            selectedRow = strategy;
            enableActions(strategy);
        }
        // the model may change the order of the records, so check again
        selectedRowNum = tableModel.getRowNum(selectedRow);
        // The row is looked up again because rebuilding may reorder records; a negative result
        // leaves the table unselected.
        if (selectedRowNum >= 0)
            table.setRowSelectionInterval(selectedRowNum, selectedRowNum);
        COSModel.setBlockNotifications(false);
    }

    /**
     * Selects a strategy from outside the table. The detail panels, selectedRow and the actions
     * are updated first, then the matching row is highlighted.
     */
    public void setSelected(COStrategy strategy) {
        textViewPanel.setStrategy(strategy);
        logPanel.setStrategy(strategy);
        selectedRow = strategy;
        enableActions(strategy);
        COSMonitorTableModel tableModel = (COSMonitorTableModel) table.getModel();

        // the model may change the order of the records, so check again
        selectedRowNum = tableModel.getRowNum(selectedRow);

        // Selecting the row also fires the table's selection listener, which repeats the same
        // updates unless notifications are blocked.
        if (selectedRowNum >= 0) {
            table.setRowSelectionInterval(selectedRowNum, selectedRowNum);
        }
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.cos.IRowModel#getRowFont()
     */
    public Font getRowFont() {
        // Until setFont is called, rows use the default font scaled from size 11.
        if (currentFont == null)
            return FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(11));
        return currentFont;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.cos.IRowModel#getRowForeground()
     */
    public Color getRowForeground(int row, int col) {
        return table.getForeground();
    }


    /* (non-Javadoc)
     * @see com.rentazo.fa.view.cos.IRowModel#getRowBackground()
     */
    public Color getRowBackground(int row, int col) {
        // Unsent rows are amber whatever their state. Sent rows are white when ACTIVE, EXECUTING,
        // PARTIAL or COMPLETED, and light gray in any other state, so a sent STOPPED strategy
        // shows light gray.
        Color color = inactiveColor;
        if (!getRow(row).isSent()) {
            color = notsentColor;
        } else {
            COStrategy.State state = getRow(row).getStatusCode();
            if (state == COStrategy.State.ACTIVE) {
                color = activeColor;
            }
            else if (state == COStrategy.State.EXECUTING) {
                color = activeColor;
            }
            else if (state == COStrategy.State.PARTIAL) {
                color = activeColor;
            }
            else if (state == COStrategy.State.COMPLETED) {
                color = activeColor;
            }
        }
        return color;
    }
}
