/*
 * Lays out the table of legs for an option strategy ticket: each leg row, plus a debit/credit row
 * and a market row, all read from an OptionStrategyTableModel (or an EditOptionStrategyTableModel
 * when the ticket mode is not 0). The nested OptionStrategyTable keeps column 0 from being moved
 * and shifts selection off the summary rows. It also builds a Buy/Sell > Call/Put > month > strike
 * popup whose choices are written back into the model. Selection changes are sent to the ticket
 * through setCurrentLeg, and clicks on the price cells of the summary rows call the model's button
 * actions. A custom renderer sets borders, alignment and colours for each cell. A JLayer over the
 * scroll pane can outline one cell in red, with a message, between setCellToAnimate and
 * clearCellToAnimate.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.EdgeBorder;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.QuickerEditTable;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.fx.ui.AnimationLayerUI;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.swing.DefaultLookup;

@SuppressWarnings("serial")
public class OptionStrategyTablePanel extends JPanel
{

    /**
     * Help text read once from the resource bundle under the key OPSPREAD_TableHelp when the class
     * is loaded.
     */
    public static final String helpTxt = IdeaLinkBundleFactory.getString("OPSPREAD_TableHelp");

    private Logger log = LoggerFactory.getLogger(OptionStrategyTablePanel.class);

    /**
     * Owning ticket. Its mode picks the model class, the cell editors, the popup behaviour and the
     * column index layout, and setCurrentLeg is called on it for each completed row selection.
     */
    private final OptionStrategyTicketView ticket;

    /**
     * Created in initTablePane according to the ticket mode, and swapped out by setTableModel.
     * Almost every public method here delegates to it, so it must not be null after construction.
     */
    private OptionStrategyTableModel tableModel;
    private OptionStrategyTable table;

    /**
     * Spinner editors for model columns 2 (built with true) and 3 (built with false) in mode 0.
     * initColumns creates new instances on every call, so a replaced model gets new editors.
     */
    private OptionStrategySpinnerCellEditor optionStrategySizeCellEditor;
    private OptionStrategySpinnerCellEditor optionStrategyRatioCellEditor;

    /** Set while the model is being adjusted, so that cell editing is suppressed */
    private boolean isBlockListeners = false;

    /**
     * CREDIT_COLOR colours the ask of a BUY leg and a credit mid on the market row. DEBIT_COLOR
     * colours the bid of a SELL leg and a debit mid.
     */
    public static final Color CREDIT_COLOR = Color.green.darker();
    public static final Color DEBIT_COLOR = Color.red.darker();

    /**
     * Stored here and also passed to the ratio spinner editor by setDefaultLegSize.
     */
    private int defaultLegSize;

    /**
     * Bounds, in table coordinates, of the cell that ScrollPaneLayerUI outlines; null turns the
     * outline off. The value is captured when setCellToAnimate is called and does not follow later
     * column resizing or row changes.
     */
    Rectangle currentCellRect = null;
    ScrollPaneLayerUI scrollPaneLayerUI;

    public OptionStrategyTablePanel(OptionStrategyTicketView ticket)
    {
        this.ticket = ticket;

        // Must run first, because it creates both table and tableModel, which every later step
        // uses.
        JScrollPane tableScrollPane = initTablePane();

        // The JLayer from this UI wraps the scroll pane, and the layer, not the scroll pane, is
        // what gets added to the panel.
        scrollPaneLayerUI = new ScrollPaneLayerUI(tableScrollPane);

        // One column that grows, and two rows; only the first row, which grows, is filled.
        this.setLayout(new FormLayout("fill:default:grow", "fill:default:grow, default"));
        add(scrollPaneLayerUI.getLayer(), "1,1");
        setBorder(BorderFactory.createEtchedBorder());

        // JTable.setRowSelectionInterval throws IllegalArgumentException when the index is outside
        // the row range, so the new model must already have at least one row here. Column 1 is
        // selected so keyboard editing starts past the leg number column.
        table.setRowSelectionInterval(0, 0);
        table.setColumnSelectionInterval(1, 1);

    }

    public OptionStrategyTicketView getTicket()
    {
        return ticket;
    }

    /** Retrieve a reference to the model used by this panel
     * @return the table model */
    public OptionStrategyTableModel getTableModel()
    {
        return tableModel;
    }

    /** Replaces the table model and reinitializes the columns.
     * @param newTableModel the model to set */
    public void setTableModel(OptionStrategyTableModel newTableModel)
    {
        this.tableModel = newTableModel;
        table.setModel(tableModel);
        initColumns();
    }

    /** Called from the view to set the appropriate number of leg rows in the model.
     * 
     * @param count the leg count for the strategy
     * @param multiplier the leg multiplier */
    public void setLegCount(int count, int multiplier)
    {
        commitEditFields();
        tableModel.setLegCount(count, multiplier);

    }

    /** Selects the table row of the given leg.
     * 
     * @param legIndex the leg index currently being defined */
    public void setCurrentLegIndex(int legIndex)
    {
        log.debug("Setting current leg index: " + legIndex);
        // The leg index is a model row and is converted to a view row before selecting. Selecting
        // it fires the selection listener, which calls the ticket's setCurrentLeg with that same
        // index.
        int legRow = table.convertRowIndexToView(legIndex);
        table.setRowSelectionInterval(legRow, legRow);
    }

    /** Retrieves leg object at the currently selected table row.
     *
     * @return the current leg */
    public OptionStrategyLeg getSelectedLeg()
    {
        // Returns null when no row is selected; otherwise converts the view row to a model index
        // before asking the model.
        OptionStrategyLeg leg = null;
        int legRow = table.getSelectedRow();
        if (legRow >= 0)
        {
            int legIndex = table.convertRowIndexToModel(legRow);
            leg = tableModel.getLeg(legIndex);
        }
        return leg;
    }

    /** Returns index of selected row
     *
     * @return the selected row */
    public int getSelectedIndex()
    {
        // -1 means no selection; any other value is a model index, not a view row.
        int legRow = table.getSelectedRow();
        if (legRow >= 0)
        {
            return table.convertRowIndexToModel(legRow);
        }
        return -1;
    }

    public OptionStrategyModel getStrategyModel()
    {
        return tableModel.getStrategyModel();
    }

    /** Sets the strategy model on the table model and selects the first row.
     * 
     * @param optionStrategyModel strategy model */
    public void setStrategyModel(OptionStrategyModel optionStrategyModel)
    {
        // Cell editing is refused while the model is swapped, because editCellAt checks the flag.
        // In this class the flag is read only there, so the selection listener still fires and the
        // ticket still gets setCurrentLeg.
        blockListeners();

        tableModel.setStrategyModel(optionStrategyModel);
        if (table.getRowCount() > 0)
        {
            table.setRowSelectionInterval(0, 0);
        }

        unblockListeners();

        // Done after unblocking. It has no row guard, unlike the row selection above.
        table.setColumnSelectionInterval(1, 1);

    }

    /** Recalculates the credit/debit and refreshes the row of the given leg.
     * 
     * @param leg the changed leg */
    public void fireLegChanged(OptionStrategyLeg leg)
    {
        // Leg numbers start at 1 and model rows at 0, so leg 3 refreshes row 2. Credit/debit is
        // recalculated first so the repaint shows the new totals.
        int legIndex = leg.getLegNum() - 1;
        tableModel.calculateCreditDebit();
        tableModel.fireTableRowsUpdated(legIndex, legIndex);
    }

    public OptionChain getOptionChain()
    {
        return getTicket().getOptionChain();
    }

    /** When the underlying changes, clears the expiration months of the model. */
    public void setUnderlyer()
    {
        // Passing null clears the model's month list when the underlying changes.
        tableModel.setExpMonths(null);
    }

    /** Cancel in-progress editors explicitly.
     *
     */
    public void closeEditor()
    {
        // Cancels and so drops the value being typed. commitEditFields stops the editor instead,
        // which writes the value into the model.
        if (table.getCellEditor() != null)
        {
            table.getCellEditor().cancelCellEditing();
        }
    }

    /** Create a table with a scroll pane
     *
     * @return the table scroll pane */
    private JScrollPane initTablePane()
    {

        // Mode 0 gets the regular model; any other mode gets the edit model. The renderer treats
        // only mode 1 as the edit column layout.
        if(ticket.getMode() == 0)
        {
            tableModel = new OptionStrategyTableModel(this);
        }
        else
        {
            tableModel = new EditOptionStrategyTableModel(this);
        }

        table = new OptionStrategyTable(tableModel);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setName("table.option.strategy");
        table.setBackground(this.getBackground());
        // With this set, a keystroke that starts editing hands focus to the editor component, so
        // the typed characters go into the editor.
        table.setSurrendersFocusOnKeystroke(true);

        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // set a bit of extra padding.
        table.setRowHeight(table.getRowHeight() + 2);
        table.setTransferFocusOutOnLastCell(true);
        
        // Relies on OptionStrategyTable below being created first, because this setter is not part
        // of JTable.
        table.setAlternatePopupBehavor(true);

        initColumns();

        // fixed row height padding amount
        table.setRowHeightPadding(ScaleUtil.deriveSize(2));

        // A click on bid, ask or mid in the market row triggers the model's market action. On the
        // debit/credit row, each of those three columns has its own action. Clicks on any other
        // cell do nothing here.
        table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    int row = table.rowAtPoint(e.getPoint());
                    int col = table.columnAtPoint(e.getPoint());
                    int bidIdx = tableModel.getBidIdx();
                    int askIdx = tableModel.getAskIdx();
                    int midIdx = tableModel.getMidIdx();
                    if (tableModel.isMarketRow(row) && (col == bidIdx || col == askIdx || col == midIdx))
                    {
                        tableModel.doMarketButtonClick();
                    }
                    else if (tableModel.isDebitCreditRow(row))
                    {
                        if (col == bidIdx)
                        {
                            tableModel.doBidDCButtonClick();
                        }
                        else if (col == askIdx)
                        {
                            tableModel.doAskDCButtonClick();
                        }
                        else if(col == midIdx)
                        {
                            tableModel.doMidDCButtonClick();
                        }
                    }
                }
            });

        // Sends every final single-row selection to the ticket as a model leg index, so keyboard,
        // mouse and setCurrentLegIndex all end up in setCurrentLeg.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(final ListSelectionEvent e)
                {
                    // Events sent during a mouse drag are skipped, so the ticket is told only once
                    // per selection.
                    if (e.getValueIsAdjusting())
                    {
                        return;
                    }
                    int row = table.getSelectedRow();

                    if (row != -1)
                    {
                        int legIndex = table.convertRowIndexToModel(row);
                        getTicket().setCurrentLeg(legIndex);
                    }
                }
            });

        int defRowH = table.getRowHeight();
        if (defRowH < 12) // enforce a minimum row height
        {
            defRowH = 12;
            table.setRowHeight(12);
        }
        // The viewport is sized to exactly five rows and is at least 400 pixels wide. For example,
        // a 16-pixel row height gives 80 pixels; a row height below 12 is raised to 12 first,
        // giving 60.
        Dimension pref = table.getPreferredScrollableViewportSize();
        pref.height = 5 * defRowH;
        if (pref.width < 400)
        {
            pref.width = 400;
        }
        table.setPreferredScrollableViewportSize(pref);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Without a theme, the viewport keeps its look-and-feel background.
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        if (theme != null)
        {
            scrollPane.getViewport().setBackground(theme.getPanelBgColor());
        }
        return scrollPane;
    }

    private void initColumns()
    {
        // Sets the renderer, editors and widths for every column. It runs when the table is built
        // and again after each setTableModel, because a new model can change the column count.
        TableColumnModel cmodel = table.getColumnModel();

        OptionStrategyTableCellRenderer cellRenderer = new OptionStrategyTableCellRenderer();

        optionStrategySizeCellEditor = new OptionStrategySpinnerCellEditor(true);
        optionStrategyRatioCellEditor = new OptionStrategySpinnerCellEditor(false);

        for (int i = 0; i < cmodel.getColumnCount(); ++i)
        {
            TableColumn tc = cmodel.getColumn(i);

            tc.setCellRenderer(cellRenderer);

            // Editors are set only in mode 0. In other modes, the columns keep the table's default
            // editors.
            if (ticket.getMode() == 0)
            {
                if (i == 2)
                {
                    tc.setCellEditor(optionStrategySizeCellEditor);
                }
                else if (i == 3)
                {
                    tc.setCellEditor(optionStrategyRatioCellEditor);
                }
                else if (i == (tableModel.getBidIdx() - 1) || i == tableModel.getBidIdx() || i == tableModel.getAskIdx() || i == tableModel.getMidIdx())
                {
                    tc.setCellEditor(new MarketButtonTableCellEditor());
                }
            }
            tc.setPreferredWidth(tableModel.getDefaultColumnWidth(i));
        }

        // Runs after the default widths are set, and the defaults are then set again, so each
        // column's preferred width ends up as the model's default.
        NSwingUtils.initColumnWidths(table, 50, 200, true);
        
        for (int i = 0; i < cmodel.getColumnCount(); ++i)
        {
            TableColumn tc = cmodel.getColumn(i);
            tc.setPreferredWidth(tableModel.getDefaultColumnWidth(i));
        }

    }
    
    /**
     * Public so setShowRefIdColumn can rerun the width pass when it shows the column again.
     */
    public void initColumnWidths()
    {
        NSwingUtils.initColumnWidths(table, 50, 200, true);
    }


    /**
     * The ref-id column is model column 4 in mode 0 and column 9 otherwise. It is hidden by
     * setting its width, preferred width and max width to 0 and by disabling resizing.
     */
    public void setShowRefIdColumn(boolean showRefIdOnLegs)
    {
        TableColumnModel cmodel = table.getColumnModel();
        int col;
        if(ticket.getMode() == 0)
        {
            col = 4;
        }
        else
        {
            col = 9;
        }

        TableColumn column = cmodel.getColumn(col);
        column.setResizable(showRefIdOnLegs);

        if(showRefIdOnLegs)
        {
            initColumnWidths();
            column.setPreferredWidth(tableModel.getDefaultColumnWidth(4));
        }
        else
        {
            // The max width must be 0 as well, otherwise the width pass or layout could widen the
            // column again.
            column.setWidth(0);
            column.setPreferredWidth(0);
            column.setMaxWidth(0);
        }
    }

    /**
     * Table subclass that keeps column 0 in place, moves selection off the summary rows, refuses
     * edits while listeners are blocked, and builds the full strike popup.
     */
    class OptionStrategyTable extends QuickerEditTable
    {

        private static final String PIPE = "|";
        private static final String FULL_MENU_SELECTION = "FULL_MENU_SELECTION";

        /**
         * One listener shared by all strike items. It reads the id string stored under
         * FULL_MENU_SELECTION and passes it to selectFromFullMenu.
         */
        ActionListener buildListener = new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    selectFromFullMenu((String) ((JMenuItem) e.getSource()).getClientProperty(FULL_MENU_SELECTION));
                }

            };

        public OptionStrategyTable(TableModel model)
        {
            super(model,true);
            setTransferFocusOutOnLastCell(true);
        }

        /** Enforce no moving of first column (the leg number).
         *
         * @return the default table column model. */
        @Override
        protected TableColumnModel createDefaultColumnModel()
        {
            // Any move into or out of index 0 is made and then reversed, so the leg number column
            // stays first. A drag from column 0 to 3 moves it and then moves it back from 3 to 0.
            return new DefaultTableColumnModel()
                {
                    @Override
                    public void moveColumn(int columnIndex, int newIndex)
                    {
                        int from = columnIndex;
                        int to = newIndex;

                        super.moveColumn(from, to);
                        if (columnIndex == 0 || newIndex == 0)
                        {
                            super.moveColumn(to, from);
                        }
                    }
                };
        }

        @Override
        protected JPopupMenu getPopupHelpMenu(int row, int col)
        {
            // Only mode 0 gets the model's help popup; every other mode gets null.
            if(OptionStrategyTablePanel.this.ticket.getMode() != 0)
            {
                return null;
            }
            return tableModel.getPopupHelpMenu(this, row, col);
        }

        /**
         * Adds one strike item for each side, type, month and strike to the given popup. Each item
         * stores the row together with its choice, so a click can be written back into the model
         * without other state. Months with no strikes give an empty month menu.
         */
        public void buildFullMenu(JPopupMenu popupMenu, int row)
        {
            String[] sides = new String[] { "BUY", "SELL" };
            String[] types = new String[] { "CALL", "PUT" };
            // The chain is read on each call, so the menu reflects the chain as it is when the
            // popup is built.
            ExpireMonthComboBoxItem months[] = OptionStrategyUtils.getExpMonths(getOptionChain());
            for (String side : sides)
            {
                JMenu sideMenu = new JMenu(side);
                popupMenu.add(sideMenu);
                for (String type : types)
                {
                    JMenu typeMenu = new JMenu(type);
                    sideMenu.add(typeMenu);
                    for (ExpireMonthComboBoxItem month : months)
                    {
                        JMenu monthMenu = new JMenu(month.toString());
                        typeMenu.add(monthMenu);
                        JMenu splitParent;
                        boolean isSplitMenu = false;
                        int itemsPerSplit = 15;
                        int itemsThisSplit = itemsPerSplit;
                        splitParent = null;
                        // A throwaway leg, used only to ask OptionStrategyUtils for the strikes
                        // that match this side, type and month.
                        OptionStrategyOptionLeg leg = new OptionStrategyOptionLeg();
                        leg.setSide(side);
                        leg.setCallPut(type);
                        leg.setExpireDate(month.toString());
                        StrikePriceComboBoxItem strikes[] = OptionStrategyUtils.getStrikePrices(getOptionChain(), leg);
                        if (strikes != null && strikes.length > 0)
                        {
                            // long strike lists are grouped into submenus
                            if (strikes.length >= 2*itemsPerSplit)
                            {
                                // Splitting starts at twice the group size. With 29 strikes the
                                // list stays flat; with 30 or more it is split.
                                isSplitMenu = true;
                            }
                            for (StrikePriceComboBoxItem strike : strikes)
                            {
                                if (isSplitMenu)
                                {
                                    // The counter starts at 15, so the first strike opens a group.
                                    // Each group is labelled with its first strike followed by "+"
                                    // and holds 15 items. For example, 40 strikes give groups of
                                    // 15, 15 and 10.
                                    if (itemsThisSplit == itemsPerSplit)
                                    {
                                        splitParent = new JMenu(strike.toString() + "+");
                                        monthMenu.add(splitParent);
                                        itemsThisSplit = 0;
                                    }
                                    JMenuItem strikeItem = new JMenuItem(strike.toString());
                                    splitParent.add(strikeItem);
                                    // The id is "row|side|type|month|strike". selectFromFullMenu
                                    // splits on the pipe, so none of the parts may contain one.
                                    strikeItem.putClientProperty(FULL_MENU_SELECTION, row + PIPE + side + PIPE + type + PIPE + month + PIPE + strike.toString());
                                    strikeItem.addActionListener(buildListener);
                                    itemsThisSplit++;
                                }
                                else
                                {
                                    JMenuItem strikeItem = new JMenuItem(strike.toString());
                                    monthMenu.add(strikeItem);
                                    strikeItem.putClientProperty(FULL_MENU_SELECTION, row + PIPE + side + PIPE + type + PIPE + month + PIPE + strike.toString());
                                    strikeItem.addActionListener(buildListener);
                                }

                            }
                        }

                    }
                }
            }
        }

        /** Overridden so that selecting the debit/credit or market prices row moves the selection up to a leg row.
         * @param row the row of the table
         * @param column the table column
         * @param toggle See JDK doc
         * @param extend See JDK doc */
        @Override
        public void changeSelection(int row, int column, boolean toggle, boolean extend)
        {
            // Negative indices, such as those from a click outside the rows, are clamped to 0
            // before the summary row checks.
            if (row < 0)
            {
                row = 0;
            }
            if (column < 0)
            {
                column = 0;
            }
            // The debit/credit row moves the selection one row up.
            if (tableModel.isDebitCreditRow(row))
            {
                row--;
            }
            else if (tableModel.isMarketRow(row) && (column != 9 || ticket.getMode() != 1 && column != 7))
            {
                // The market row moves the selection two rows up, except for column 9 in mode 1,
                // which is the only cell where the market row itself can be selected.
                row -= 2;
            }

            super.changeSelection(row, column, toggle, extend);
        }

        /** Overridden so that no cell editing starts while listeners are blocked.
         * @param row See JDK doc
         * @param column See JDK doc
         * @return See JDK doc */
        @Override
        public boolean editCellAt(int row, int column)
        {
            // Returning false means no editor starts while setStrategyModel or a caller of
            // blockListeners is changing the model.
            if (isBlockListeners())
            {
                return false;
            }
            return super.editCellAt(row, column);
        }

        public void selectFromFullMenu(String id)
        {
            // The pipe is escaped because split takes a regex, in which a bare "|" means
            // alternation. The symbol is the strike text after its first space. With no space,
            // indexOf gives -1, so the whole text is used.
            String[] parts = id.split("\\" + PIPE);
            String symbol = parts[4].substring(parts[4].indexOf(" ")+1);
            int row = Integer.valueOf(parts[0]);
            // Column 1 gets the side and column 9 gets the symbol, at the row stored when the menu
            // was built. Integer.valueOf throws if that part is not a number.
            getModel().setValueAt(parts[1], row, 1);
            getModel().setValueAt(symbol, row, 9);
            // The limit price is marked as not initialized after the leg changes.
            getStrategyModel().setLimitPriceInitialized(false);
        }

        @Override
        public void editingStopped(ChangeEvent e)
        {
            super.editingStopped(e);
        }

    }

    /** Listener to force the table back to focus.
     *
     */
    class OptionStrategyTableFocusListener extends FocusAdapter
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            // Whenever focus leaves the component this is attached to, it asks for focus to return
            // to the table.
            table.requestFocusInWindow();
        }
    }

    /** @return true if listeners are currently blocked */
    private boolean isBlockListeners()
    {
        return isBlockListeners;
    }

    /**
     * Must be paired with unblockListeners. While set, editCellAt refuses every edit.
     */
    public void blockListeners()
    {
        isBlockListeners = true;
    }

    public void unblockListeners()
    {
        isBlockListeners = false;
    }

    public void close()
    {
        // The model is closed before the table's cleanup. The panel is not meant to be used after
        // this.
        tableModel.close();
        table.cleanup();
    }

    /**
     * Drawn around the bid, mid and ask cells of the market row, in that order, so the three cells
     * read as one framed group.
     */
    private static Color BORDER_COLOR = new Color(80, 100, 200);
    protected static EdgeBorder firstColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, true, true, false);
    protected static EdgeBorder centerColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, false, true, false);
    protected static EdgeBorder lastColumnBorder = new EdgeBorder(BORDER_COLOR, 1, true, false, true, true);
    /**
     * Mixed into mid column backgrounds, the darker colour on light backgrounds and the lighter
     * colour on dark ones.
     */
    private static Color MID_BLEND_BG_DARKER = new Color(20, 40, 60);
    private static Color MID_BLEND_BG_LIGHTER = new Color(40, 80, 120);

    class OptionStrategyTableCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * Filled lazily on the first render and reused afterwards. initColumns builds a new
         * renderer, which computes them again.
         */
        Font boldFont = null;
        Color focusColor = DefaultLookup.getColor(this, ui, "Table.focusCellForeground");
        Color mainPanelColor = null;

        Color origButtonBgColor = null;
        Color midButtonBgColor = null;

        public OptionStrategyTableCellRenderer()
        {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {

            // Layout decisions below use the model column index. Only the button branch compares
            // the view column.
            int modelColumn = table.convertColumnIndexToModel(column);
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof JButton)
            {
                JButton button = (JButton) value;
                // The mid button colour is worked out once from the first button seen. A dark
                // button (luminosity under 128) is blended 60/40 with the darker colour; a light
                // one is blended 80/20 with the lighter colour.
                if (origButtonBgColor == null)
                {
                    origButtonBgColor = button.getBackground();
                    int lum = ImageUtil.getLuminosity(origButtonBgColor);
                    if (lum < 128)
                    {
                        midButtonBgColor = LookAndFeelUtil.blendColor(origButtonBgColor, MID_BLEND_BG_DARKER, 0.6, 0.4);
                    }
                    else
                    {
                        midButtonBgColor = LookAndFeelUtil.blendColor(origButtonBgColor, MID_BLEND_BG_LIGHTER, 0.8, 0.2);
                    }
                }

                if(column == tableModel.getMidIdx())
                {
                    button.setBackground(midButtonBgColor);
                }
                // Button cells are returned as the button itself, so the label styling below never
                // applies to them.
                return button;
            }
            if (boldFont == null)
            {
                boldFont = table.getFont().deriveFont(Font.BOLD);
            }

            int mktIdx = tableModel.getBidIdx() - 1;
            int bidIdx = tableModel.getBidIdx() ;
            int askIdx = tableModel.getAskIdx();
            int midIdx = tableModel.getMidIdx();
            // Stays -1 in mode 0, so the ratioIdx and ratioIdx-1 (-2) checks in configComponent
            // never match a column.
            int ratioIdx = -1;

            // the edit ticket uses a fixed column layout
            if(ticket.getMode() == 1)
            {
                // In mode 1: market 1, bid 2, mid 3, ask 4, ratio 7.
                mktIdx = 1;
                bidIdx = 2;
                askIdx = 4;
                midIdx = 3;
                ratioIdx = 7;
            }

            c.setFont(table.getFont());
            if (configComponent(c, value, isSelected, hasFocus, boldFont, row, modelColumn, mktIdx, bidIdx, askIdx, midIdx, ratioIdx))
            {
                return c;
            }
            return c;
        }

        /** Sets border, alignment, font and colors of the rendered cell.
         * @return true when the component was configured
         */
        private boolean configComponent(Component c, Object value, boolean isSelected, boolean hasFocus, Font boldFont, int row, int column, int mktIdx, int bidIdx, int askIdx, int midIdx, int ratioIdx)
        {
            // Order matters: the border is set first, then the theme colours, then the column and
            // row cases, and finally the selection and mid column background adjustments.
            boolean isEdit = ticket.getMode() == 1;
            // A gray border goes on every cell of a leg row, and on the debit/credit row only in
            // the market, bid, ask and mid columns. On the market row only the market column gets
            // it.
            if (row < tableModel.getLegCount() ||
                tableModel.isDebitCreditRow(row)
                    && (column == mktIdx || column == bidIdx || column == askIdx || column == midIdx)
                || tableModel.isMarketRow(row)
                    && (column == mktIdx)
                )
            {
                boolean top = false;
                boolean left = false;
                if (column == mktIdx)
                {
                    // The left flag is set only for the market column on the two summary rows.
                    if (tableModel.isDebitCreditRow(row) || tableModel.isMarketRow(row))
                    {
                        left = true;
                    }
                }
                if (isEdit)
                {
                    // In the edit layout, the ratio column and the one before it (columns 7 and 6)
                    // get the top flag on the market row.
                    if (tableModel.isMarketRow(row) && (column == ratioIdx-1 || column == ratioIdx))
                    {
                        top = true;
                    }
                }
                ((JComponent) c).setBorder(new EdgeBorder(Color.gray, 1, top, left, true, true));
            }
            // These defaults come from the table and are used only when no theme is set.
            Color fg = (isSelected ? table.getSelectionForeground() : table.getForeground());
            Color bg = (isSelected ? table.getSelectionBackground() : table.getBackground());
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
                // take the main panel color and shift its blue component by 1 point.
                if (mainPanelColor == null)
                {
                    // For example, a panel colour of (238,238,238) gives (238,238,237), and a blue
                    // of 0 is raised to 1. Since the blue can never stay the same, mainPanelColor
                    // always differs from the panel colour.
                    Color color = theme.getPanelBgColor();
                    int b = color.getBlue();
                    if (b > 0)
                    {
                        b--;
                    }
                    else
                    {
                        b++;
                    }
                    mainPanelColor = new Color(color.getRed(), color.getGreen(), b);
                }
                // A theme overrides the table colours. Unselected cells use the shifted panel
                // colour as background.
                fg = isSelected ? theme.getSelectedTextFgColor() : theme.getLabelFgColor();
                bg = isSelected ? theme.getSelectedTextBgColor() : mainPanelColor;
            }

            if (column == 0)
            {
                // The leg number is drawn centred and bold, in the leg's colour taken from
                // RiskProfileGraph for that row.
                fg = RiskProfileGraph.getOptionLegColor(row);
                c.setFont(boldFont);
                setHorizontalAlignment(JLabel.CENTER);
            }
            else if (tableModel.isMarketRow(row))
            {
                // On the market row, the bid, mid and ask cells get the shared group borders,
                // which replace any gray border set above.
                setHorizontalAlignment(JLabel.TRAILING);
                if (column == bidIdx)
                {
                    ((JComponent) c).setBorder(firstColumnBorder);
                }
                else if (column == midIdx)
                {
                    ((JComponent) c).setBorder(centerColumnBorder);
                    // Shows the mid price in green for a credit strategy and in red for a debit.
                    fg = getStrategyModel().isCredit() ? CREDIT_COLOR : DEBIT_COLOR;
                    setHorizontalAlignment(JLabel.LEADING);
                }
                else if (column == askIdx)
                {
                    ((JComponent) c).setBorder(lastColumnBorder);
                    setHorizontalAlignment(JLabel.LEADING);
                }
            }
            else if (tableModel.isDebitCreditRow(row) && (column == mktIdx || column == ratioIdx-1))
            {
                // On the debit/credit row, the market column and the column before the ratio are
                // drawn right-aligned.
                setHorizontalAlignment(JLabel.TRAILING);
            }
            else
            {
                setHorizontalAlignment(JLabel.LEADING);

                // The focus colour applies only to the focused, editable cell. If that cell is
                // also selected, it applies only in the bid or ask column.
                if ((!isSelected || column == bidIdx || column == askIdx) && hasFocus && table.isCellEditable(row, column) && focusColor != null)
                {
                    fg = focusColor;
                }

                // highlight the ask of a buying leg and the bid of a selling leg
                if (row < tableModel.getLegCount())
                {
                    // On leg rows, the price the leg would trade at is drawn bold: the ask for BUY
                    // in CREDIT_COLOR and the bid for SELL in DEBIT_COLOR. A leg with no side gets
                    // no highlight.
                    String side = tableModel.getLeg(row).getSide();
                    if (side != null)
                    {
                        if (column == askIdx && side.equals("BUY"))
                        {
                            fg = CREDIT_COLOR;
                            c.setFont(boldFont);
                        }
                        if (column == bidIdx && side.equals("SELL"))
                        {
                            fg = DEBIT_COLOR;
                            c.setFont(boldFont);
                        }
                    }
                }
            }

            if (!isSelected)
            {
                // Unselected editable cells get the panel colour blended 80/20 with white, but
                // only when a theme is set.
                if (table.isCellEditable(row, column))
                {
                    if (theme != null)
                    {
                        bg = LookAndFeelUtil.blendColor(theme.getPanelBgColor(), Color.white, 0.8, 0.2);
                    }
                }
            }
            else
            {
                // Selected leg number and price cells, and any selected market row cell, keep the
                // unselected background. Price text that is not already green or red is set back
                // to the label colour.
                if (column == 0 || column == bidIdx || column == askIdx || column == midIdx || tableModel.isMarketRow(row))
                {
                    if (mainPanelColor != null)
                    {
                        bg = mainPanelColor;
                        if ((column == askIdx || column == bidIdx || column == midIdx) && fg != DEBIT_COLOR && fg != CREDIT_COLOR)
                        {
                            fg = theme != null ? theme.getLabelFgColor() : table.getForeground();
                        }
                    }
                }
            }

            c.setForeground(fg);

            // Mid columns outside the market row are tinted. Backgrounds with luminosity above 64
            // are blended 90/10 with the darker colour; others are blended 70/30 with the lighter
            // one.
            if (column == midIdx && !tableModel.isMarketRow(row))
            {
                int lum = ImageUtil.getLuminosity(bg);
                if (lum > 64)
                {
                    bg = LookAndFeelUtil.blendColor(bg, MID_BLEND_BG_DARKER, 0.9, 0.1);
                }
                else
                {
                    bg = LookAndFeelUtil.blendColor(bg, MID_BLEND_BG_LIGHTER, 0.7, 0.3);
                }
            }
            c.setBackground(bg);
            return true;
        }

        @Override
        public String toString()
        {
            // Returns the text the renderer is currently showing.
            return this.getText();
        }

    }

    class MarketButtonTableCellEditor extends DefaultCellEditor
    {

        /**
         * Works like a plain text field editor with a black line border, except on the market row.
         */
        public MarketButtonTableCellEditor()
        {
            super(new JTextField());
            editorComponent.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        }

        /** On the market row the button value is clicked and returned, otherwise the text field editor is used.
         *
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param row int
         * @param column int
         * @return Component */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // On the market row the cell value must be a JButton. Starting an edit there clicks it
            // at once and returns it as the editor, so keyboard activation of those cells runs the
            // button's action.
            if (tableModel.isMarketRow(row))
            {
                JButton btn = (JButton) value;
                btn.doClick();
                return btn;
            }
            else
            {

                Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                c.setFont(table.getFont());
                return c;
            }
        }
    }

    /** This editor is simply the standard DefaultCellEditor with a JTextField.
     *
     */
    class MultiplierTableCellEditor extends DefaultCellEditor
    {

        public MultiplierTableCellEditor()
        {
            super(new JTextField());
        }

        /** Returns the default editor component.
         *
         * @param table JTable
         * @param value Object
         * @param isSelected boolean
         * @param row int
         * @param column int
         * @return Component */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

    }

    public void commitEditFields()
    {
        // push the value of the currently active editor component into the model
        TableCellEditor editor = table.getCellEditor();
        if (editor != null)
        {
            // Writes the pending value into the model. setLegCount calls this first so the value
            // is not lost when the rows change.
            editor.stopCellEditing();
        }
    }

    public double getMarketPrice()
    {
        return tableModel.getMarketPrice();
    }

    public void saveLayout(String dialogBoxId, SettingsData layout)
    {
        table.saveLayout(dialogBoxId, layout);
    }

    public void loadLayout(String dialogBoxId, SettingsData layout)
    {
        table.loadLayout(dialogBoxId, layout);
    }

    public void addMarketButtonListener(ActionListener listener)
    {
        tableModel.addMarketButtonListener(listener);
    }

    public void removeMarketButtonListener(ActionListener listener)
    {
        tableModel.removeMarketButtonListener(listener);
    }

    public int getDefaultLegSize()
    {
        return defaultLegSize;
    }

    public void setDefaultLegSize(int defaultLegSize)
    {
        this.defaultLegSize = defaultLegSize;
        // Also passed to the current ratio spinner editor.
        optionStrategyRatioCellEditor.setDefaultLegSize(defaultLegSize);
    }

    public void setCellToAnimate(int row, int col, String msg)
    {
        // Includes the intercell spacing in the bounds. Repainting the layer right away shows the
        // outline and message.
        currentCellRect = table.getCellRect(row, col, true);
        scrollPaneLayerUI.setMsg(msg);
        scrollPaneLayerUI.getLayer().repaint();
    }

    public void clearCellToAnimate()
    {
        // The message is not cleared here, so the next setCellToAnimate replaces it.
        currentCellRect = null;
        this.repaint();
    }

    /** AnimationLayerUI that draws a highlight rectangle and an optional message around the current cell.
     */
    class ScrollPaneLayerUI extends AnimationLayerUI
    {
        /**
         * Not read by paintLayer, which uses a fixed 0.6 opacity.
         */
        static final float initAlpha = 0.8f;
        float alpha = initAlpha;

        String msg;

        public ScrollPaneLayerUI(JScrollPane component)
        {
            super(component);
        }

        @Override
        protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l)
        {
            super.paintLayer(g2, l);
            if (currentCellRect != null)
            {
                // currentCellRect is in table coordinates, while the layer paints in scroll pane
                // coordinates, hence the translation below.
                JScrollPane scrollPane = (JScrollPane) getComponent();
                // Cell coordinates are moved down by the column header height and back by the
                // viewport's scroll position.
                int headerHeight = scrollPane.getColumnHeader().getSize().height;
                Point viewPos = scrollPane.getViewport().getViewPosition();

                // For example, a cell at (100,40) sized 80x18, with the view scrolled to (0,20)
                // and a 20-pixel header, gives x=97, y=37, w=84, h=22.
                int n = 2;
                int x = currentCellRect.x - viewPos.x - n - 1;
                int y = currentCellRect.y - viewPos.y - n + headerHeight - 1;
                int w = currentCellRect.width + 2 * n;
                int h = currentCellRect.height + 2 * n;

                Composite origComposite = g2.getComposite();
                Stroke origStroke = g2.getStroke();
                // Red outline at 60 percent opacity with a 2.8-pixel stroke. The composite and
                // stroke are restored afterwards so later painting is not affected.
                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
                g2.setComposite(ac);
                g2.setColor(Color.red);
                Stroke stroke = new BasicStroke(2.8f);
                g2.setStroke(stroke);

                g2.drawRect(x, y, w, h);

                if(msg != null)
                {
                    // The width is measured before the bold font is set. The text is centred on
                    // the outline and drawn 45 pixels below its top.
                    int len = g2.getFontMetrics().stringWidth(msg);
                    g2.setFont(g2.getFont().deriveFont(Font.BOLD));
                    g2.drawString(msg, x + w/2 - len/2, y + 45);
                }

                g2.setComposite(origComposite);
                g2.setStroke(origStroke);
            }
        }

        public void setMsg(String msg)
        {
            this.msg = msg;
        }

    }



}
