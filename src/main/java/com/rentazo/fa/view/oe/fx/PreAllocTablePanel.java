/*
 * Swing panel that collects FX pre-allocations in a single editable header row and groups the
 * valid ones into a data table. The table is made of blocks: one FxTradeRow per currency, contra
 * currency and tenor key, followed by the FxAllocation rows for that key. After every add or
 * remove, updateTrade sets the trade row's side and amount to the net of its block. Rows are found
 * by linear scans of dataModel, so each block must stay contiguous. Quoting opens a QuoteDialog;
 * booking queues the block's allocations on the frame's message handler and then removes the
 * block.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.fx.ui.FreezeRowTablePanel;
import com.rentazo.fa.view.oe.fx.ui.PopupMenuProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class PreAllocTablePanel extends JPanel implements PopupMenuProvider
{
    private static final String ALLOCATION_IS_INVALID = "Allocation is invalid";
    private static final String ALLOC_ERROR_TITLE = "The allocation is invalid for the following reason(s):\r\n";
    private static final String QUOTE_REQUEST_DLG_TITLE = "Quote Request";
    private static final String BTN_QUOTE = "Quote";
    private static final String BTN_ENTER = "Enter";
    public static final String EMPTY = "";
    private static final String USD = "USD";
    public static final String TYPE_HERE = "Type Here";
    /**
     * Column positions in both tables; they must match the order of headerColumns and dataColumns
     * (account, side, amount, ccy, contra, tenor).
     */
    public static final int ACCOUNT_IDX = 0;
    public static final int SIDE_IDX = 1;
    public static final int AMOUNT_IDX = 2;
    public static final int CCY_IDX = 3;
    public static final int CONTRA_CCY_IDX = 4;
    public static final int TENOR_IDX = 5;
    private FreezeRowTablePanel tablePanel;
    /**
     * A single Enter button that headerColumns places in the header's ACTION column.
     */
    private JButton btnEnter = new JButton(BTN_ENTER);
    /**
     * One shared Quote button, returned by DataTableModel for every trade row's ACTION cell; its
     * listener uses the selected row to tell which trade was clicked.
     */
    private JButton btnQuote = new JButton(BTN_QUOTE);
    FxTradingFrame frame;
    OEToolBar toolBar;

    /**
     * Field initializers (renditor, headerColumns, dataColumns, and both buttons) run before this
     * body, so the column arrays exist when the models are built here. headerColumns must stay
     * declared after renditor and btnEnter, or it would capture nulls.
     */
    public PreAllocTablePanel(FxTradingFrame frame, OEToolBar toolBar)
    {
        this.frame = frame;
        this.toolBar = toolBar;
        headerModel = new XTableModel<FxPreAllocation>(headerColumns);
        // The header model holds exactly one FxPreAllocation, which acts as the entry form;
        // addFxAllocation reads row 0.
        headerModel.addRow(new FxPreAllocation());
        dataModel = new DataTableModel(dataColumns);
        tablePanel = new FreezeRowTablePanel(headerModel, dataModel, this);

        tablePanel.setCellSelectionEnabled(true);
        JTextField dummy = new JTextField();
        // Sizes the header row to a text field's preferred height plus 4 pixels, so an inline
        // editor fits without clipping.
        tablePanel.setHeaderRowHeight(dummy.getPreferredSize().height + 4);

        setLayout(new BorderLayout());
        add(tablePanel, BorderLayout.CENTER);

        Border spacingBorder = BorderFactory.createEmptyBorder(6, 6, 6, 6);
        Border innerBorder = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), spacingBorder);
        setBorder(BorderFactory.createCompoundBorder(spacingBorder, innerBorder));

        btnQuote.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent arg0)
            {
                // Commits any cell still being edited, so the trade read below reflects the user's
                // last keystrokes.
                if (tablePanel.getDataTable().getCellEditor() != null)
                    tablePanel.getDataTable().getCellEditor().stopCellEditing();
                List<FxTrade> trades = new ArrayList<FxTrade>();
                // Expects the selected row to be a trade row, which is the only kind of row that
                // shows this button.
                FxTradeRow row = (FxTradeRow) dataModel.getRow(tablePanel.getSelectedRow());
                trades.add(row.getTrade());
                new QuoteDialog(SwingUtilities.getWindowAncestor(btnQuote), toolBar, trades);
            }
        });
        btnEnter.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent arg0)
            {
                addFxAllocation();
            }
        });
    }

    public void saveLayout(String name, SettingsData layout)
    {
        Log.put(this, 3L, "save layout: " + name);
        tablePanel.saveLayout(name, layout);
    }

    public void loadLayout(String name, SettingsData layout)
    {
        Log.put(this, 3L, "load layout: " + name);
        tablePanel.loadLayout(name, layout);
    }

    /**
     * Handles the Enter button. It validates the header row and passes a copy on, so the header
     * stays editable as a reusable form.
     */
    public void addFxAllocation()
    {
        FxAllocation alloc = headerModel.getRow(0);
        FxAllocation copy = new FxAllocation(alloc);
        StringBuffer errors = new StringBuffer(ALLOC_ERROR_TITLE);
        // isEntryValid appends the reasons to errors, after the title line, when the entry fails.
        if (!alloc.isEntryValid(errors))
        {
            JOptionPane.showMessageDialog(this, errors.toString(), ALLOCATION_IS_INVALID, JOptionPane.ERROR_MESSAGE);
        } else
        {
            addFxAllocation(copy);
            // Clears only the amount and repaints that cell, so the user can enter another
            // allocation with the same account and currencies.
            alloc.setAmountString(EMPTY);
            tablePanel.getHeaderModel().fireTableCellUpdated(0, AMOUNT_IDX);
        }
    }

    /**
     * Places one allocation into its trade block, creating the block if needed. It validates again
     * because callers other than the header form may pass rows in. The row is made non-editable
     * before it is inserted.
     */
    public void addFxAllocation(FxAllocation alloc)
    {

        Log.put(this, 9L, "Adding allocation: " + alloc.toString());
        alloc.setEditable(false);
        StringBuffer errors = new StringBuffer(ALLOC_ERROR_TITLE);
        if (!alloc.isEntryValid(errors))
        {
            JOptionPane.showMessageDialog(this, errors.toString(), ALLOCATION_IS_INVALID, JOptionPane.ERROR_MESSAGE);
        } else
        {
            // -1 means no trade row yet exists for this ccy, contra and tenor.
            int index = getTradeIndex(alloc.getCcy(), alloc.getContra(), alloc.getTenor());
            if (index == -1)
            {
                // A new block starts with a zero-amount trade that takes its side from this first
                // allocation; updateTrade then sets the real net.
                FxTrade trade = new FxTrade();
                trade.setSide(alloc.getSide());
                trade.setFxCcy(alloc.getCcy());
                trade.setFxCcyAmount(0d);
                trade.setFxContraCcy(alloc.getContra());
                trade.setTenor(alloc.getTenor());
                FxTradeRow tradeRow = new FxTradeRow(trade);
                dataModel.addRow(tradeRow);
                // Captured before the allocation is appended, so it is the trade row's index and
                // not the allocation's.
                index = dataModel.getRowCount() - 1;
                dataModel.addRow(alloc);
            } else
            {
                List<XTableRow> allocs = getAllocs(alloc.getCcy(), alloc.getContra(), alloc.getTenor(), false);
                // With the trade at 4 and two allocations at 5 and 6, the insert index is 6. That
                // lies inside the block, so the new row stays attached to its trade.
                dataModel.insertRow(index + allocs.size(), alloc);
            }
            updateTrade(index);
        }
    }

    /**
     * Deleting a trade row also deletes all its allocations. Deleting an allocation walks upward
     * from its former index to the owning trade row. If no allocation remains in its block, the
     * trade row is deleted too; otherwise the trade's net is recomputed.
     */
    public void removeRow(Object row)
    {
        Log.put(this, 4L, "removeRow " + row.toString());
        if (row instanceof FxTradeRow)
        {
            removeTrade(((FxTradeRow) row).getTrade());
        } else
        {
            int index = dataModel.deleteRow((XTableRow) row);
            // Seeds the count with a sibling that may have moved up into the freed slot. Example:
            // trade at 0 with allocations at 1 and 2; deleting row 1 returns 1, and row 1 now
            // holds the other allocation, so the count is 1 and the trade at 0 is recomputed. With
            // only one allocation, row 1 no longer exists, the count stays 0, and the trade row is
            // deleted.
            int allocationCount = (index < dataModel.getRowCount() && dataModel.getRow(index) instanceof FxAllocation) ? 1 : 0;
            for (int i = index - 1; i >= 0; i--)
            {
                XTableRow rowObject = dataModel.getRow(i);
                if (rowObject instanceof FxAllocation)
                {
                    allocationCount++;
                } else
                {
                    if (allocationCount == 0)
                    {
                        dataModel.deleteRow(rowObject);
                    } else
                    {
                        updateTrade(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Convenience overload that uses the trade's own key.
     */
    public List<XTableRow> getAllocs(FxTrade trade, boolean includeTrade)
    {
        return getAllocs(trade.getFxCcy(), trade.getFxContraCcy(), trade.getTenor(), includeTrade);
    }

    /**
     * Returns the allocation rows of the first trade row matching the key, optionally preceded by
     * that trade row. It returns an empty list when no trade matches.
     */
    public List<XTableRow> getAllocs(String ccy, String contra, String tenor, boolean includeTrade)
    {
        List<XTableRow> list = new ArrayList<XTableRow>();
        boolean allocSection = false;
        for (XTableRow row : dataModel.getRows())
        {
            // Checked before the trade-row test below, so the matching trade row itself is never
            // collected as an allocation; the next trade row ends the block.
            if (allocSection)
            {
                if (row instanceof FxTradeRow)
                    break;
                if (row instanceof FxAllocation)
                    list.add(row);
            }
            if (row instanceof FxTradeRow)
            {
                FxTrade t = ((FxTradeRow) row).getTrade();
                if (t.getFxCcy().equals(ccy)
                        && t.getFxContraCcy().equals(contra)
                        && t.getTenor().equals(tenor))
                {
                    if (includeTrade)
                        list.add(row);
                    allocSection = true;
                }
            }
        }
        return list;
    }

    /**
     * Linear scan that returns the position of the first trade row matching the key, counting
     * every row, or -1 when there is none.
     */
    public int getTradeIndex(String ccy, String contra, String tenor)
    {
        int index = 0;
        for (XTableRow row : dataModel.getRows())
        {
            if (row instanceof FxTradeRow)
            {
                FxTrade t = ((FxTradeRow) row).getTrade();
                if (t.getFxCcy().equals(ccy)
                        && t.getFxContraCcy().equals(contra)
                        && t.getTenor().equals(tenor))
                    return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Removes the trade row and all its allocations. The list is collected first, so deletions do
     * not disturb the scan in getAllocs.
     */
    public void removeTrade(FxTrade trade)
    {
        List<XTableRow> deleteList = getAllocs(trade, true);
        for (XTableRow row : deleteList)
        {
            dataModel.deleteRow(row);
        }
    }

    /**
     * idx must point at a trade row. Allocation amounts are parsed from their strings, with SELL
     * counted as negative. Example: BUY 100 and SELL 30 give +70, so BUY 70; BUY 20 and SELL 50
     * give -30, so SELL 30; a zero net shows BUY 0.
     */
    private void updateTrade(int idx)
    {
        FxTrade trade = ((FxTradeRow) dataModel.getRow(idx)).getTrade();
        double tradeAmount = 0;
        for (XTableRow rowObject : getAllocs(trade, false))
        {
            FxAllocation alloc = (FxAllocation) rowObject;
            double allocAmount = (Double.parseDouble(alloc.getAmountString()));
            if (alloc.getSide().equals("SELL"))
                allocAmount *= -1;
            tradeAmount += allocAmount;
        }
        trade.setSide(tradeAmount >= 0 ? "BUY" : "SELL");
        trade.setFxCcyAmount(Math.abs(tradeAmount));
        // Only the side and amount cells change, so only those two are repainted.
        dataModel.fireTableCellUpdated(idx, SIDE_IDX);
        dataModel.fireTableCellUpdated(idx, AMOUNT_IDX);
    }

    public void splitBlockDeal(FxTrade blockDeal)
    {
    }

    public XTableModel getHeaderModel()
    {
        return tablePanel.getHeaderModel();
    }

    public XTableModel getDataModel()
    {
        return tablePanel.getDataModel();
    }

    public void addListSelectionListener(ListSelectionListener l)
    {
        tablePanel.addListSelectionListener(l);
    }

    public Object getRow(int rowIndex)
    {
        return dataModel.getRow(rowIndex);
    }

    public int getSelectedRow()
    {
        return tablePanel.getSelectedRow();
    }

    public void addTableModelListener(TableModelListener l)
    {
        getDataModel().addTableModelListener(l);
    }

    public void removeTableModelListener(TableModelListener l)
    {
        getDataModel().removeTableModelListener(l);
    }

    /**
     * Context menu with one item labelled by the clicked data row's toString.
     */
    public JPopupMenu getPopupMenu(int row, int col)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        Object rowItem = dataModel.getRow(row);
        JMenuItem item = new JMenuItem(rowItem.toString());
        popupMenu.add(item);

        return popupMenu;
    }

    private static final String COL_ACCOUNT = "Account";
    private static final String COL_SIDE = "Side";
    private static final String COL_CCY = "Ccy";
    private static final String COL_AMOUNT = "Amount";
    private static final String COL_CONTRA = "Contra Ccy";
    private static final String COL_TENOR = "Tenor";
    public static final String COL_ACTION = "ACTION";
    PreAllocTableRenditor renditor = new PreAllocTableRenditor();
    FXDealTableEditor editor = new FXDealTableEditor();
    FXDealTableRenderer renderer = new FXDealTableRenderer();
    /**
     * Header columns for the entry row. Only the ACTION column carries a component, the Enter
     * button.
     */
    XTableColumn[] headerColumns = new XTableColumn[]{
            new XTableColumn(COL_ACCOUNT, renditor, renditor), // account
            new XTableColumn(COL_SIDE, renditor, renditor), // side
            new XTableColumn(COL_AMOUNT,
                    renditor, renditor), // amount
            new XTableColumn(COL_CCY, renditor, renditor), // ccy
            new XTableColumn(COL_CONTRA, renditor, renditor), // contra ccy
            new XTableColumn(COL_TENOR, renditor, renditor), // tenor
            new XTableColumn(COL_ACTION, btnEnter, renditor, renditor)}; // action
    /**
     * Data columns. ACTION has no fixed component; DataTableModel.getValueAt supplies btnQuote for
     * trade rows.
     */
    XTableColumn[] dataColumns = new XTableColumn[]{
            new XTableColumn(COL_ACCOUNT, renditor, renditor), // account
            new XTableColumn(COL_SIDE, renditor, renditor), // side
            new XTableColumn(COL_AMOUNT, renditor, renditor), // amount
            new XTableColumn(COL_CCY, renditor, renditor), // ccy
            new XTableColumn(COL_CONTRA, renditor, renditor), // contra ccy
            new XTableColumn(COL_TENOR, renditor, renditor), // tenor
            new XTableColumn(COL_ACTION, renditor, renditor)}; // action
    XTableModel<FxPreAllocation> headerModel;
    DataTableModel dataModel;

    /**
     * Opens one dialog that quotes every trade in table order. Allocation rows are skipped, since
     * only net trades are quoted.
     */
    public void quoteAll()
    {
        List<FxTrade> trades = new ArrayList<FxTrade>();
        for (XTableRow row : dataModel.getRows())
        {
            if (row instanceof FxTradeRow)
            {
                trades.add(((FxTradeRow) row).getTrade());
            }
        }
        new QuoteDialog(SwingUtilities.getWindowAncestor(btnQuote), toolBar, trades);
    }

    /**
     * Stamps quoteId on every allocation in the quoted trade's block, then queues it on the
     * frame's message handler when add is true, or withdraws it when false. It must run before
     * removeTrade, because once the block is gone getAllocs finds nothing.
     */
    public void queueAutoAllocations(String quoteId, QuoteWrapper quoteWrapper, boolean add)
    {
        for (XTableRow item : getAllocs(quoteWrapper.trade, false))
        {
            FxAllocation alloc = (FxAllocation) item;
            alloc.setQuoteId(quoteId);
            if (add)
            {
                frame.getMsgHandler().addPendingAllocation(alloc);
            } else
            {
                frame.getMsgHandler().removePendingAllocation(alloc);
            }
        }
    }

    /**
     * Dialog with one QuoteRequestPanel per trade. The caller only constructs it; the constructor
     * packs it and shows it.
     */
    class QuoteDialog extends JDialog implements ActionListener
    {
        private static final String BTN_CLOSE = "Close";
        List<QuoteWrapper> quoteWrappers = new ArrayList<QuoteWrapper>();

        public QuoteDialog(Window window, OEToolBar toolBar, List<FxTrade> trades)
        {
            super(window, QUOTE_REQUEST_DLG_TITLE);
            int rowCount = trades.size();

            JPanel panel = new JPanel(new GridLayout(rowCount, 1));
            boolean useFlagHeaders = trades.size() > 1;
            for (FxTrade t : trades)
            {
                // Only a single-trade dialog closes itself when a quote is booked or cancelled; a
                // multi-trade dialog stays open and offers a Close button instead.
                QuoteActionListener l = new QuoteActionListener(this, trades.size() == 1);
                FxMessageHandler fxMessageHandler = new FxMessageHandler();
                RiskControlPanel riskControlPanel = new RiskControlPanel();
                QuoteRequestPanel quotePanel = new QuoteRequestPanel(fxMessageHandler, toolBar, riskControlPanel, t, l);
                // Links handler and panel in both directions, because the panel was built with the
                // handler before the handler could know the panel.
                fxMessageHandler.setQuoteRequestPanel(quotePanel);
                // The listener needs the wrapper to reach the trade when a booked or cancelled
                // action arrives.
                l.wrapper = new QuoteWrapper(t, fxMessageHandler, quotePanel);
                quoteWrappers.add(l.wrapper);
                // Multi-trade dialogs label each panel with both currencies' flags, so the rows
                // can be told apart.
                if (useFlagHeaders)
                {
                    JPanel flagHeader = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
                    Ccy ccy1 = Ccy.getCcy(t.getFxCcy());
                    Ccy ccy2 = Ccy.getCcy(t.getFxContraCcy());
                    flagHeader.add(new JLabel(new ImageIcon(ccy1.getFlagImage())));
                    flagHeader.add(new JLabel(new ImageIcon(ccy2.getFlagImage())));
                    JPanel p = new JPanel(new BorderLayout());
                    p.add(flagHeader, BorderLayout.NORTH);
                    p.add(quotePanel, BorderLayout.CENTER);
                    panel.add(p);
                } else
                {
                    panel.add(quotePanel);
                }
            }
            Container content = panel;
            if (rowCount >= 2)
            {
                content = new JScrollPane(panel);
                // Fixes the height at 500 pixels and adds 15 pixels of width to leave room for the
                // vertical scrollbar.
                content.setPreferredSize(new Dimension(panel.getPreferredSize().width + 15, 500));
            }
            if (trades.size() > 1)
            {
                JPanel p = new JPanel(new BorderLayout());
                p.add(content, BorderLayout.CENTER);
                JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                JButton btnClose = new JButton(BTN_CLOSE);
                btnPanel.add(btnClose);
                p.add(btnPanel, BorderLayout.SOUTH);
                content = p;
                btnClose.addActionListener(this);
            }
            getContentPane().add(content);
            pack();
            setLocationRelativeTo(btnQuote);
            setVisible(true);
            setAlwaysOnTop(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }

    /**
     * Data model that shows the shared Quote button in the ACTION cell of trade rows. Every other
     * cell, including ACTION on allocation rows, comes from XTableModel.
     */
    public class DataTableModel extends XTableModel<XTableRow>
    {
        public DataTableModel(XTableColumn[] columns)
        {
            super(columns);
        }

        public Object getValueAt(int row, int col)
        {
            XTableColumn c = columns[col];
            XTableRow r = getRows().get(row);
            if (c.isNamed(PreAllocTablePanel.COL_ACTION) && r instanceof FxTradeRow)
            {
                return btnQuote;
            } else
            {
                return super.getValueAt(row, col);
            }
        }
    }

    /**
     * Reacts to a quote panel's result. The source's toString is used as the quote id.
     * ACTION_BOOKED queues the allocations and then deletes the trade block, while ACTION_CANCELED
     * withdraws them and keeps the block. Any other command only closes the dialog when closing is
     * enabled.
     */
    class QuoteActionListener implements ActionListener
    {
        JDialog dlg;
        QuoteWrapper wrapper;
        boolean closeDialogOnAction = false;

        public QuoteActionListener(JDialog dlg, boolean closeDialogOnAction)
        {
            this.dlg = dlg;
            this.closeDialogOnAction = closeDialogOnAction;
        }

        public void actionPerformed(ActionEvent e)
        {

            if (e.getActionCommand().equals("ACTION_BOOKED"))
            {
                queueAutoAllocations(e.getSource().toString(), wrapper, true);
                removeTrade(wrapper.trade);
            } else if (e.getActionCommand().equals("ACTION_CANCELED"))
            {
                queueAutoAllocations(e.getSource().toString(), wrapper, false);
            }
            if (closeDialogOnAction)
                dlg.dispose();
        }
    }

    /**
     * Ties one quoted trade to its message handler and panel. It registers itself with the handler
     * for disposal, and on a DISPOSED command it disposes the panel and drops all three
     * references.
     */
    class QuoteWrapper implements ActionListener
    {
        public int QUOTING = 1;
        public int CANCELED = 2;
        public int BOOKED = 3;
        int status = QUOTING;
        FxTrade trade;
        FxMessageHandler msgHandler;
        QuoteRequestPanel panel;

        public QuoteWrapper(FxTrade trade, FxMessageHandler msgHandler, QuoteRequestPanel panel)
        {
            this.trade = trade;
            this.msgHandler = msgHandler;
            this.panel = panel;
            msgHandler.setMarkedForDisposal(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("DISPOSED"))
            {
                panel.dispose();
                panel = null;
                msgHandler = null;
                trade = null;
            }
        }
    }


    /**
     * Text editor that starts on a single click. It clears the placeholder and selects any other
     * existing text, so typing replaces it, and it paints the editor in the table's selection
     * colours.
     */
    class FXDealTableEditor extends DefaultCellEditor
    {
        JPanel btnPanel = new JPanel(new BorderLayout());

        public FXDealTableEditor()
        {
            super(new JTextField());
            setClickCountToStart(1);
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int col)
        {
            Component c = super.getTableCellEditorComponent(table, value, isSelected, row, col);
            if (c instanceof JTextField)
            {
                // clear the placeholder text instead of selecting it
                if (col == ACCOUNT_IDX && TYPE_HERE.equals(value.toString()))
                {
                    ((JTextField) c).setText(EMPTY);
                } else
                {
                    ((JTextField) c).selectAll();
                }
            }
            c.setForeground(table.getSelectionForeground());
            c.setBackground(table.getSelectionBackground());
            return c;
        }
    }

    /**
     * Colours cells by row kind. Trade rows in the data table are bold on the bg3 gray, with a
     * side colour in column 1 and flag icons for non-USD currencies in columns 3 and 4. Allocation
     * rows use bg2. The header's placeholder text is drawn in bg4. Selection colours override all
     * of these.
     */
    class FXDealTableRenderer extends DefaultTableCellRenderer
    {
        public final Color bg1 = new Color(255, 255, 255);
        public final Color bg2 = new Color(227, 227, 227);
        public final Color bg3 = new Color(198, 198, 198);
        public final Color bg4 = new Color(113, 113, 113);
        public final Color bg5 = new Color(0, 0, 0);

        Font origFont = null;
        Font boldFont = null;


        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col)
        {

            // Buttons and spinners are drawn as the components themselves; a button appears
            // pressed while its cell has focus.
            if (value instanceof JButton)
            {
                JButton btn = (JButton) value;
                btn.setSelected(hasFocus);
                return btn;
            }
            if (value instanceof JSpinner)
            {
                JSpinner spn = (JSpinner) value;
                return spn;
            }
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, col);

            // The bold font is built once from the first label's font and reused for every later
            // cell.
            if (boldFont == null)
            {
                origFont = label.getFont();
                boldFont = new Font(origFont.getFontName(), Font.BOLD, origFont.getSize());
            }
            boolean isDataRow = tablePanel.isDataTable(table);
            Object rowObject = null;
            if (isDataRow)
                rowObject = dataModel.getRow(row);

            Color fgColor = table.getForeground();
            Color bgColor = table.getBackground();
            Font font = origFont;
            ImageIcon icon = null;
            int hAlign = JLabel.LEADING;
            if (isDataRow)
            {
                // Only the account column stays leading-aligned; every other data column is
                // right-aligned.
                if (col != 0)
                {
                    hAlign = JLabel.TRAILING;
                }
                if (rowObject instanceof FxTradeRow)
                {
                    font = boldFont;

                    if (col == 1)
                        fgColor = FxTradingView.getSideColor(((FxTradeRow) rowObject).getTrade());

                    bgColor = bg3;
                    if ((col == 3 || col == 4) && !USD.equals(value.toString()))
                    {
                        Ccy ccy = Ccy.getCcy(value.toString());
                        if (ccy != null && ccy.getFlagImage() != null)
                            icon = new ImageIcon(ccy.getFlagImage());
                    }

                } else
                {
                    bgColor = bg2;
                }
            } else
            {
                if (col == 0 && TYPE_HERE.equals(value))
                {
                    fgColor = bg4;
                }
            }
            if (isSelected)
            {
                fgColor = table.getSelectionForeground();
                bgColor = table.getSelectionBackground();
            }
            label.setForeground(fgColor);
            label.setBackground(bgColor);
            label.setFont(font);
            label.setIcon(icon);
            label.setHorizontalAlignment(hAlign);
            return label;
        }
    }

    /**
     * Renderer used by both tables' columns. It follows FXDealTableRenderer but uses the inherited
     * fgColor and bgColor, darkening bgColor for trade rows and for the header's placeholder cell.
     * It applies no selection override of its own.
     */
    class PreAllocTableRenditor extends XTableRenditor
    {
        Font origFont = null;
        Font boldFont = null;

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int col)
        {
            if (value instanceof JButton)
            {
                JButton btn = (JButton) value;
                btn.setSelected(hasFocus);
                return btn;
            }
            if (value instanceof JSpinner)
            {
                JSpinner spn = (JSpinner) value;
                return spn;
            }
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if (boldFont == null)
            {
                origFont = label.getFont();
                boldFont = new Font(origFont.getFontName(), Font.BOLD, origFont.getSize());
            }
            boolean isDataRow = tablePanel.isDataTable(table);
            Object rowObject = null;
            if (isDataRow)
                rowObject = dataModel.getRow(row);

            Font font = origFont;
            ImageIcon icon = null;
            int hAlign = JLabel.LEADING;
            if (isDataRow)
            {
                if (col != 0)
                {
                    hAlign = JLabel.TRAILING;
                }
                if (rowObject instanceof FxTradeRow)
                {
                    font = boldFont;
                    if (col == 1)
                        fgColor = FxTradingView.getSideColor(((FxTradeRow) rowObject).getTrade());
                    bgColor = bgColor.darker();
                    if ((col == 3 || col == 4) && !USD.equals(value.toString()))
                    {
                        Ccy ccy = Ccy.getCcy(value.toString());
                        if (ccy != null && ccy.getFlagImage() != null)
                            icon = new ImageIcon(ccy.getFlagImage());
                    }
                }
            } else
            {
                if (col == 0 && TYPE_HERE.equals(value))
                {
                    bgColor = bgColor.darker();
                }
            }
            label.setForeground(fgColor);
            label.setBackground(bgColor);
            label.setFont(font);
            label.setIcon(icon);
            label.setHorizontalAlignment(hAlign);
            return label;
        }
    }

    class PreAllocTableSorter extends TableRowSorter<TableModel>
    {
        public PreAllocTableSorter()
        {
        }
    }

    /**
     * Cache of currency codes shared by all instances. It is filled on the first currency popup
     * and then reused as is.
     */
    static String[] array;


    /**
     * Header entry row: every column is editable, and both currency columns offer the codes from
     * Ccy.getAlphaCcyList, in that list's order, as popup help.
     */
    class FxPreAllocation extends FxAllocation
    {
        public boolean isCellEditable(XTableColumn col)
        {
            return true;
        }

        public String[] getPopupHelp(XTableColumn col)
        {
            if (col.isNamed(COL_CCY) || col.isNamed(COL_CONTRA))
            {
                if (array == null)
                {
                    List<Ccy> list = Ccy.getAlphaCcyList();
                    array = new String[list.size()];
                    int i = 0;
                    for (Ccy ccy : list)
                    {
                        array[i++] = ccy.getCode();
                    }
                }
                return array;
            } else
                return super.getPopupHelp(col);
        }
    }


    /**
     * Risk control panel passed to each QuoteRequestPanel; it holds a single label.
     */
    class RiskControlPanel extends AbstractFxRiskControlPanel
    {
        private JLabel riskControlMessage1 = new JLabel();

        public RiskControlPanel()
        {
            add(riskControlMessage1);
        }

        protected void display(boolean isError, String message)
        {
        }

        protected void clear()
        {
        }
    }
}
