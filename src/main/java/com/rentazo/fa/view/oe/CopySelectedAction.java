/*
 * Builds tab-separated text from the selected rows of a table and puts it on the system clipboard,
 * with the column headers first and then one line per row. The constructors record which view or
 * table the action serves. actionPerformed then picks a copy path from that: trade-manager tables
 * (which may include a frozen-column table beside the main one), track tables, plain tables, and
 * order-entry, allocation or exportable views. Order-entry rows are formatted cell by cell, which
 * can change the shared OEFieldDouble pattern and rounding mode for one cell and then put them
 * back. On rows that BloomberExportPrintHelper flags, restricted cells are written as N/A, and
 * most paths add a notice after the rows.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Iterables;
import com.rentazo.allocationBunching.view.AllocateAccountView;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.BloomberExportPrintHelper;
import com.rentazo.fa.view.oe.renderers.BaseCurrencyPriceOETableCellRenderer;
import com.rentazo.fa.view.oe.renderers.CurrencyPriceOETableCellRenderer;
import com.rentazo.fa.view.oe.renderers.DoubleOETableCellRenderer;
import com.rentazo.fa.view.tm.SupervisorView;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.track.AbstractTrackTable;
import com.rentazo.fa.view.util.HTMLGenerator;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.math.RoundingMode;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Copies the selected rows of the currently displayed table to the system clipboard.
 */
public class CopySelectedAction extends AbstractAction implements ClipboardOwner
{
   
    /**
     * View that owns the table; it decides the copy path in actionPerformed and may be filled in
     * at click time from tmTable.
     */
    private View parentView;
    /**
     * Set only by the TM constructor; its presence separates the trade-manager and track paths
     * from the plain-table path, and the header and row helpers use its selection ahead of the
     * table's.
     */
    private TMTable tmTable;
    /**
     * Set by the two account-view constructors; when non-null, copyDataToClipboardOLD treats the
     * model as an OELogTableModel and reads the selected rows from this table.
     */
    private NTable oeTable;
    /**
     * Swing table copied by the TM, track and plain paths; it stays null for a TM table whose
     * component is not a JTable, and then neither TM path can run.
     */
    private JTable table;
    /**
     * Platform line separator used by the track, order-entry and generic paths; the trade-manager
     * path and the row-list helper end rows with \r\n instead.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * Instantiates a new action for TM tables.
     *
     * @param table the TM table
     * @param name the action name.
     */
    public CopySelectedAction(TMTable table, String name)
    {
        super();
        // The name becomes the display text of any button or menu item built from this action.
        putValue(Action.NAME, name);
        
        tmTable = table;
        // A null TM table leaves every field null, so actionPerformed matches no path and copies
        // nothing.
        if (tmTable != null)
        {
            if (tmTable.getComponent() instanceof JTable)
            {
                this.table = tmTable.getComponent();
            }
            // The parent view may not exist yet; actionPerformed asks again when this is still
            // null.
            parentView = tmTable.getParentView();            
        }
    }
    
    /**
     * For an order-entry account view, copying goes through copyDataToClipboardOLD with the view's
     * table and its log model.
     */
    public CopySelectedAction(OEAccountView accountView, String name)
    {
        super();
        putValue(Action.NAME, name);
        
        parentView = accountView;
        if (accountView != null)
        {
            // Only set for a non-null view; a null view leaves both fields null, and the action
            // then does nothing.
            oeTable = accountView.getTableView();
        }
    }
    
    /**
     * For an allocation view, the path is the same as for the order-entry view but uses the
     * table's own model; because oeTable is set, that model must be an OELogTableModel for the
     * cast in copyDataToClipboardOLD.
     */
    public CopySelectedAction(AllocateAccountView accountView, String name)
    {
        super();
        putValue(Action.NAME, name);
        
        parentView = accountView;
        if (accountView != null)
        {
            oeTable = accountView.getTableView();
        }
    }

    /**
     * Instantiates a new action for account tables.
     *
     * @param table the JTable
     * @param name the action name.
     */
    public CopySelectedAction(JTable table, String name)
    {
        super();
        putValue(Action.NAME, name);
        
        // With no parent view and no TM table, actionPerformed sends this table through
        // doCopyForAccountPlus.
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The parent lookup is retried at click time, since it may have been null when the action
        // was built.
        if (parentView == null && tmTable != null)
        {
            parentView = tmTable.getParentView();
        }

        // A missing parent, a trade-manager parent or a supervisor parent chooses among the
        // table-based paths; if none of them matches, control falls through to the view-type
        // checks below, which all fail for a null parent.
        if (parentView == null || parentView instanceof TradeManagerView || parentView instanceof SupervisorView)
        {
            // For example, a TM table whose component is an AbstractTrackTable goes to
            // doCopyForTrackTable, and any other JTable component goes to doCopyForTradeManager.
            if (tmTable != null && table != null && !(table instanceof AbstractTrackTable))
            {
                doCopyForTradeManager();
                return;
            }
            else if (tmTable != null && table != null && table instanceof AbstractTrackTable)
            {
                doCopyForTrackTable();
                return;
            }
            else if (tmTable == null && table != null)
            {
                doCopyForAccountPlus();
                return;
            }            
        }

        // Reached for any other parent view, or when the branch above matched no table case.
        if (parentView instanceof OEAccountView)
        {
            doCopyForOEAccountView();
            return;
        }
        else if (parentView instanceof AllocateAccountView)
        {
            doCopyForAllocateAccountView();
            return;
        }    
        else if (parentView instanceof ExportableComponent)
        {
            // Uses the component's own exportable table and its model of selected rows.
            doCopyForExportableComponents();
            return;
        }
    }

    private void doCopyForOEAccountView()
    {
        // oeTable is set only when the action was built from this view; in that case the
        // order-entry formatting is used, otherwise the generic row writer.
        OEAccountView av = (OEAccountView)parentView;
        
        if (av != null)
        {
            copyDataToClipboardOLD(av.getTableView(), av.getTableModel());
        }
    }

    private void doCopyForAllocateAccountView()
    {
        AllocateAccountView aav = (AllocateAccountView)parentView;
        
        if (aav != null)
        {
            // The table's own model is passed, so the order-entry cast and per-cell formatting
            // apply to it.
            copyDataToClipboardOLD(aav.getTableView(), aav.getTableView().getModel());
        }
    }

    private void doCopyForExportableComponents()
    {
        ExportableComponent ec = (ExportableComponent)parentView;
        if (ec != null)
        {
            // A null model from the component makes copyDataToClipboardOLD print a warning and
            // leave the clipboard unchanged.
            copyDataToClipboardOLD(ec.getExportableTable(), ec.getExportableTableModelSelected());           
        }
    }


    private void doCopyForAccountPlus()
    {
        // oeTable is null on this path, so copyDataToClipboardOLD writes each cell with its plain
        // toString text.
        copyDataToClipboardOLD(table, table.getModel());           
    }
    
    private void doCopyForTradeManager()
    {
        // Each line holds the frozen columns, if any, then the main columns; lines end with \r\n.
        StringBuffer copyBuffer = new StringBuffer();
        
        AbstractTMPanel parentPanel = TMTableUtil.getParentContainer(tmTable);
        // Only table panels are copied; any other container returns before anything reaches the
        // clipboard.
        if (! (parentPanel instanceof TableTMPanel) )
        {
            return;
        }
        
        TableTMPanel tablePanel = (TableTMPanel) parentPanel;
        JTable mainTable = tablePanel.getJTable();
        
        // Null when the panel has no freeze component, and then only the main table is written.
        JTable freezeTable = tablePanel.getFreezeComponent()
                                       .map(f -> f.getTableComponent())
                                       .orElse(null);

        // Add the column headers
        if (freezeTable != null)
        {
            addHeadersToBuffer(copyBuffer, freezeTable, freezeTable.getModel());
            // The tab joins the last frozen header to the first main header, because
            // addHeadersToBuffer puts tabs only between its own columns.
            copyBuffer.append("\t");
        }
        addHeadersToBuffer(copyBuffer, mainTable, mainTable.getModel());
        copyBuffer.append("\r\n");
        
        // Add the data
        int selectedRows[] = mainTable.getSelectedRows();
        // Set as soon as any row holds a flagged symbol, so the notice is added once after all
        // rows rather than per row.
        boolean hasBloombergData = false;
        for (int row : selectedRows)
        {
            // Freeze table
            if (freezeTable != null)
            {
                addColumnDataToBuffer(copyBuffer, freezeTable, freezeTable.getModel(), row);
                copyBuffer.append("\t");
            }
            
            //Main table
            boolean isBBGSymbol = addColumnDataToBuffer(copyBuffer, mainTable, mainTable.getModel(), row);
            
            copyBuffer.append("\r\n");
            if (!hasBloombergData && isBBGSymbol)
            {
                hasBloombergData = true;
            }
        }

        if (hasBloombergData)
        {
            // The notice follows the last row's \r\n and has no line break of its own.
            copyBuffer.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
        }
        
        copyDataToClipboard(copyBuffer);
    }
    
    /**
     * Copies the track table's headers and selected rows with the platform separator; flagged rows
     * get N/A cells, but the returned flag is not used, so no notice line is added.
     */
    private void doCopyForTrackTable()
    {
        StringBuffer copyBuffer = new StringBuffer();
        
        // Add the column headers
        addHeadersToBuffer(copyBuffer, table, table.getModel());
        // The header line ends with the platform separator here, while the trade-manager path uses
        // \r\n.
        copyBuffer.append(LINE_SEP);
        
        // Add the data
        int selectedRows[] = table.getSelectedRows();
        for (int row : selectedRows)
        {
            addColumnDataToBuffer(copyBuffer, table, table.getModel(), row);
            copyBuffer.append(LINE_SEP);
        }
        
        copyDataToClipboard(copyBuffer);
    }
    
    /**
     * Returns the master user's portfolio default symbology, or null when there is no master user
     * or portfolio; in that case the symbol column falls back to the cell's own text.
     */
    private String getPreferredSymbology()
    {
        String symbology = null;

        if (UserData.getMasterUser() != null && UserData.getMasterUser().getPortfolio() != null)
        {
            symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        }
        
        return symbology;
    }

/**
 * Copy data to clipboard.
 *
 * @param table the JTable to copy from
 * @param tableModel the TableModel to copy from
 * @return the copied text
 */
    private StringBuffer copyDataToClipboardOLD(JTable table, TableModel tableModel)
    {
        StringBuffer sBuffer = new StringBuffer();
        // A null model stops before anything is written to the clipboard; the empty buffer is
        // returned and the clipboard keeps its old contents.
        if (tableModel == null)
        {
            StringOut.println(getClass().getSimpleName() + " Warning: copyDataToClipboard failed.  TableModel cannot be null.");
            return sBuffer;
        }
        
        // Columns are counted on the view, so the copied text follows the on-screen order and
        // leaves out columns removed from the column model.
        int colCount = table.getColumnCount();

        // Add the column headers
        addHeadersToBuffer(sBuffer, table, tableModel);       
        sBuffer.append(LINE_SEP);
        
        // Order-entry path: each cell is formatted according to its field type; otherwise the
        // generic row writer handles the selection.
        if (oeTable != null)
        {
            OELogTableModel oeTableModel = (OELogTableModel)tableModel;
            if (oeTableModel != null)
            {
                boolean hasBloombergData = false;
                
                // The row indices of oeTable are passed unchanged to getRowMessage and getValueAt
                // as model rows.
                for (int row : oeTable.getSelectedRows())
                {
                    OEMessage rowMessage = oeTableModel.getRowMessage(row);
                    // Flags a row whose restricted cells must be replaced by N/A, and which also
                    // triggers the notice after the rows.
                    boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(row, oeTableModel);
                    
                    if (!hasBloombergData && isBBGSymbol)
                    {
                        hasBloombergData = true;
                    }
    
                    for (int c = 0; c < colCount; c++)
                    {
                        // Translate the column to the model.
                        int modelColumn = c;
                        if (table != null)
                        {
                            // Maps the view column to the model column so the text matches the
                            // screen; for example, if model column 3 is dragged to view position
                            // 0, c=0 reads model column 3.
                            modelColumn = table.convertColumnIndexToModel(c);
                        }
                        Object cellObject = oeTableModel.getValueAt(row, modelColumn);
    
                        String cellValue = null;                                    
    
                        // A restricted cell on a flagged row is never formatted; only N/A is
                        // written.
                        if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(cellObject))
                        {
                             cellValue = "N/A";
                        }
                        
                        else
                        {
                            // The trade-type display depends on whether the row is filled and
                            // whether it is short, so both flags are set on the field before its
                            // text is read.
                            if (cellObject instanceof OEFieldTradeType)
                            {
                                ((OEFieldTradeType)cellObject).setTradedBoolean(rowMessage.isTradeFilled());
                                ((OEFieldTradeType)cellObject).setIsAShortBoolean(rowMessage.isShort());
                                cellValue = ((OEFieldTradeType)cellObject).getDisplayString();
                            }
                            else if (cellObject instanceof OEFieldPrice)
                            {
                                String oldPattern = null;
                                String newPattern = null;
                                // Saves the shared pattern and rounding mode so that the price
                                // formatting below can change them and then restore them.
                                oldPattern = OEFieldDouble.getCurrentPattern();
                                RoundingMode originalRoundingMode = OEFieldDouble.getRoundingMode();
    
                                // Only trade messages can get a custom pattern; other rows keep
                                // newPattern null and use the current shared format.
                                if (rowMessage != null && (rowMessage instanceof OETradeMessage))
                                {
                                    Object obj = oeTableModel.getRowMessage(row);
                                    if (obj instanceof OEMessage)
                                    {
                                        // Precision comes from the message's order default set;
                                        // when no set is found, newPattern stays null.
                                        OrderDefaultSet orderDefaultSet = getOrderDefaultSet((OEMessage) obj);
                                        if (orderDefaultSet != null)
                                        {
                                            // Field 1294 gets a fixed precision instead of the
                                            // configured one; when long value 26 is 1, prices of
                                            // 10000.0 and above get five decimals and lower prices
                                            // six, both rounded down with FLOOR.
                                            if (((OEFieldPrice) cellObject).getID() == 1294)
                                            {
                                                if (((OEMessage) obj).getLongValue(Integer.valueOf(26)).longValue() == 1L)
                                                {
                                                    if (((OEFieldPrice) cellObject).getCurrencyPrice() >= 10000.0)
                                                    {
                                                        newPattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
                                                    }
                                                    else
                                                    {
                                                        newPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
                                                    }
                                                    OEFieldDouble.setRoundingMode(RoundingMode.FLOOR);
                                                }
                                                else
                                                {
                                                    // Otherwise six decimals are used, and the rounding
                                                    // mode is left unchanged.
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
                                                }
                                            }
                                            else
                                            {
                                                // The configured precision defaults to 9; for
                                                // example, a set with precision 4 selects
                                                // DECIMAL_PRECISION_FOUR, and any value outside 1 to
                                                // 8 falls through to the nine-digit pattern.
                                                int precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
                                                switch (precision)
                                                {
                                                case 1:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_ONE;
                                                    break;
                                                case 2:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_TWO;
                                                    break;
    
                                                case 3:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_THREE;
                                                    break;
                                                case 4:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_FOUR;
                                                    break;
                                                case 5:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_FIVE;
                                                    break;
                                                case 6:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_SIX;
                                                    break;
    
                                                case 7:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_SEVEN;
                                                    break;
                                                case 8:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_EIGHT;
                                                    break;
    
                                                case 9:
                                                default:
                                                    newPattern = OEFieldDouble.DECIMAL_PRECISION_NINE;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The renderer for this view row and column decides whether the
                                // text comes from toString or from getDisplayString.
                                TableCellRenderer renderer = table.getCellRenderer(row, c);
                                if (newPattern != null)
                                {
                                    // The pattern is global, so it is applied only for this cell
                                    // and restored right after the text is read.
                                    OEFieldDouble.applyPattern(newPattern);
                                    if (renderer instanceof CurrencyPriceOETableCellRenderer)
                                    {
                                        // Only reached for a currency renderer: a base-currency
                                        // renderer gets the plain value text, and any other
                                        // currency renderer gets the field's display string.
                                        if (renderer instanceof BaseCurrencyPriceOETableCellRenderer)
                                        {
                                            // No base currency as the symbol so just print the value.
                                            cellValue = (cellObject != null ? cellObject.toString() : "");
                                        }
                                        else
                                        {
                                            cellValue = (cellObject != null ? ((OEFieldPrice) cellObject).getDisplayString() : "");
                                        }
                                    }
                                    else if (cellObject instanceof OEFieldDiscretePrice)
                                    {
                                        cellValue = (cellObject != null ? ((OEFieldDiscretePrice) cellObject).getDisplayString() : "");
                                    }
                                    else if (cellObject instanceof OEFieldPrice && renderer instanceof DoubleOETableCellRenderer)
                                    {
                                        cellValue = (cellObject != null ? ((OEFieldPrice) cellObject).getDisplayString() : "");
                                    }
                                    else
                                    {
                                        cellValue = (cellObject != null ? cellObject.toString() : "");
                                    }
    
                                    // Restoring both the pattern and the rounding mode, including
                                    // undoing the FLOOR set above, keeps later cells and other
                                    // users of OEFieldDouble unaffected.
                                    if (oldPattern != null)
                                    {
                                        OEFieldDouble.applyPattern(oldPattern);
                                    }
                                    if (originalRoundingMode != null)
                                    {
                                        OEFieldDouble.setRoundingMode(originalRoundingMode);
                                    }
    
                                }
                                else
                                {
                                    // The text is chosen the same way as above, but formatted with
                                    // whatever shared pattern is current.
                                    if (renderer instanceof CurrencyPriceOETableCellRenderer)
                                    {
                                        if (renderer instanceof BaseCurrencyPriceOETableCellRenderer)
                                        {
                                            // No base currency as the symbol so just print the value.
                                            cellValue = (cellObject != null ? cellObject.toString() : "");
                                        }
                                        else
                                        {
                                            cellValue = (cellObject != null ? ((OEFieldPrice) cellObject).getDisplayString() : "");
                                        }
                                    }
                                    else if (cellObject instanceof OEFieldDiscretePrice)
                                    {
                                        cellValue = (cellObject != null ? ((OEFieldDiscretePrice) cellObject).getDisplayString() : "");
                                    }
                                    else if (cellObject instanceof OEFieldPrice && renderer instanceof DoubleOETableCellRenderer)
                                    {
                                        cellValue = (cellObject != null ? ((OEFieldPrice) cellObject).getDisplayString() : "");
                                    }
                                    else
                                    {
                                        cellValue = (cellObject != null ? cellObject.toString() : "");
                                    }
                                }
                            }
                            // Symbol field
                            else if (cellObject instanceof OEField && ((OEField) cellObject).getFieldId().intValue() == 19)
                            {
                                // Prefers the row's alternate ID in the user's preferred
                                // symbology; a missing or empty ID falls back to the cell text.
                                String prefSymbology = getPreferredSymbology();
                                if (prefSymbology != null && rowMessage instanceof OETradeMessage)
                                {
                                    cellValue = ((OETradeMessage) rowMessage).getAlternateID(prefSymbology);
                                }
    
                                if (cellValue == null || cellValue.length() == 0)
                                {
                                    cellValue = (cellObject != null ? cellObject.toString() : "");
                                }
                            }
                            
                            else if (cellObject instanceof OEField && ((OEField) cellObject).getFieldId().intValue() == 571)
                            {
                                // Field 571 takes its text from the toString of the renderer's
                                // component, rendered as selected and focused for this cell.
                                TableCellRenderer renderer = oeTable.getCellRenderer(row, c);
                                Component comp = renderer.getTableCellRendererComponent(oeTable, cellObject, true, true, row, c);
                                cellValue = comp.toString();
                                
                                if (cellValue == null)
                                {
                                    cellValue = (cellObject != null ? cellObject.toString() : "");
                                }
                            }                            
                            
                            else
                            {
                                cellValue = (cellObject != null ? cellObject.toString() : "");
                            }
                            // Some branches can yield null, and StringBuffer would append the word
                            // null, so null becomes empty text.
                            if (cellValue == null)
                            {
                                cellValue = "";
                            }
    
                        }
    
                        sBuffer.append(cellValue);
                        // Tabs go only between columns, so a line with colCount columns has
                        // colCount-1 tabs and no trailing one.
                        if (c < colCount - 1)
                        {
                            sBuffer.append("\t");
                        }
                    }
    
                    sBuffer.append(LINE_SEP);
                }
                // The notice is added once, after all rows, when any selected row was flagged.
                if (hasBloombergData)
                {
                    sBuffer.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
                }
            }
        }
        else
        {
            // Add the data
            addColumnDataToBuffer(sBuffer, table, tableModel);
            // The row writer already ends each row with \r\n; this adds one more platform
            // separator after the rows, or after the notice when there is one.
            sBuffer.append(LINE_SEP);
        }

        // copy the buffer to the system clip board.
        StringSelection stringSelection = new StringSelection(sBuffer.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // This action is registered as owner; lostOwnership is called when another program
        // replaces the contents, and nothing else depends on it.
        clipboard.setContents(stringSelection, this);
         
        return sBuffer;
    }

    /**
     * Shared clipboard write for the trade-manager and track paths, which build their own buffers.
     */
    private void copyDataToClipboard(StringBuffer buffer)
    {
        // Copy the buffer to the system clip board.
        StringSelection stringSelection = new StringSelection(buffer.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, this);        
    }

    /**
     * Adds the column headers.
     *
     * @param addToBuffer the buffer to add to
     * @param table the table to read values from
     * @param tableModel the tableModel to get values from
     */
    private void addHeadersToBuffer(StringBuffer addToBuffer, JTable table, TableModel tableModel)
    {
        // Without a JTable, the model's column count is used and columns are read in model order.
        int colCount = (table != null) ? table.getColumnCount() : tableModel.getColumnCount();
        
        // Get the selected rows here to verify a selection exists.    
        int selectedRows[] = null;
        // The selection of tmTable wins over the table's; a null selection array writes no
        // headers, while an empty selection still writes them.
        if (tmTable != null)
        {
            selectedRows = tmTable.getSelectedRows(); 
        }
        else if (table != null)
        {
            selectedRows = table.getSelectedRows();  
        }  
        if (selectedRows == null)
        {
            return;
        }
        
        for (int c = 0; c < colCount; c++)
        {
            // Translate the column to the model.
            int modelColumn = c;
            if (table != null)
            {
                modelColumn = table.convertColumnIndexToModel(c);
            }
            // The name is read from the model by model index but placed in view order.
            String colName = tableModel.getColumnName(modelColumn);
            // An HTML header may carry its plain name inside an embedded comment.
            colName = getDisplayColumnName(tableModel, colName, c);
            
            // Check for the global currency symbol
            if (colName.matches(".*\\{.*\\}.*"))
            {
                colName = colName.replaceFirst("\\{.*\\}", Matcher.quoteReplacement(Currencies.getGlobalCurrencyDisplayString()));
            }
            
            addToBuffer.append(colName);            
            if (c < colCount - 1)
            {
                addToBuffer.append("\t");
            }
        }
    }

    /**
     * Adds the selected column data to the provided string buffer.
     *
     * @param addToBuffer the buffer to add to
     * @param table the table to read values from
     * @param tableModel the tableModel to get values from
     */
    private void addColumnDataToBuffer(StringBuffer addToBuffer, JTable table, TableModel tableModel)
    {
        // Uses the same rule as addHeadersToBuffer for where the selection comes from; a null
        // array writes no rows.
        int selectedRows[] = null;
        boolean hasBloombergData = false;
        if (tmTable != null)
        {
            selectedRows = tmTable.getSelectedRows(); 
        }
        else if (table != null)
        {
            selectedRows = table.getSelectedRows();  
        }
        if (selectedRows == null)
        {
            return;
        }
        
        for (int row : selectedRows)
        {
            boolean isBBGSymbol = addColumnDataToBuffer(addToBuffer, table, tableModel, row);
            // Rows end with \r\n here, whatever the platform.
            addToBuffer.append("\r\n");
            if (!hasBloombergData && isBBGSymbol)
            {
                hasBloombergData = true;
            }
        }

        if (hasBloombergData)
        {
            // Written once, after the last row's line break.
            addToBuffer.append("Bloomberg Desktop API data may not be exported from this application. Please contact your Bloomberg representative with any related questions or concerns.");
        }
    }
    
    /**
     * Adds the column data of one row to the provided string buffer.
     *
     * @param addToBuffer the buffer to add to
     * @param table the table to read values from
     * @param tableModel the tableModel to get values from
     * @param row the row to copy
     * @return whether the row holds a Bloomberg symbol
     */
    private boolean addColumnDataToBuffer(StringBuffer addToBuffer, JTable table, TableModel tableModel, int row)
    {
        // Columns are counted on the view, so the text follows the on-screen column order.
        int colCount = table.getColumnCount();
        // The row index is passed unchanged to the model, both here and in getValueAt below.
        boolean isBBGSymbol = BloomberExportPrintHelper.isBloombergSymbol(row, tableModel);
        
        for (int c = 0; c < colCount; c++)
        {
            // Translate the column to the model.
            int modelColumn = c;
            if (table != null)
            {
                modelColumn = table.convertColumnIndexToModel(c);
            }
            Object cellObject = tableModel.getValueAt(row, modelColumn);
            String cellValue = null;                                    
            
            // Restricted fields of a flagged row become N/A; every other cell uses toString, and a
            // null cell becomes empty text.
            if (isBBGSymbol && BloomberExportPrintHelper.isBloombergField(cellObject))
            {
                 cellValue = "N/A";
            }
            else
            {
                cellValue = (cellObject != null ? cellObject.toString() : "");
            }
            
            // toString may itself return null; this guard keeps null out of the buffer.
            if (cellValue == null)
            {
                cellValue = "";
            }

            addToBuffer.append(cellValue);
            if (c < colCount - 1)
            {
                addToBuffer.append("\t");
            }            
        }
        // Returned so callers can decide once, after all rows, whether to add the notice.
        return isBBGSymbol;
    }

        /**
         * Returns the text after name.header= from the first comment that has it; for example, a
         * comment name.header=Qty gives Qty. Plain-text, null or comment-free headers come back
         * unchanged.
         */
        private String getDisplayColumnName(TableModel tableModel, String columnName, int columnIndex)
        {
            if (tableModel == null)
            {
                return columnName;
            }
            
            if (columnName == null)
            {
                return columnName;
            }
            
            if (!HTMLGenerator.isHTML(columnName))
            {
                return columnName;
            }
    
            Iterable<String> comments = HTMLGenerator.findComments(columnName);
    
            if (Iterables.isEmpty(comments))
            {
                return columnName;
                
            }
            else
            {
                for (String comment : comments)
                {
                    if (comment.startsWith("name.header="))
                    {
                        return comment.substring("name.header=".length());  
                    }
                }
            }
            
            return columnName;
        }

     /**
     * Get the order default set for the OE message, by exchange first and then by security type or symbol.
     * @param message message
     * @return order default set, or null if none found
     */
     private OrderDefaultSet getOrderDefaultSet(OEMessage message)
     {
         // With no defaults loaded, no row gets a custom precision.
         OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
         if (oeDefaults == null)
         {
             return null;
         }
    
         String key = null;
         OrderDefaultSet orderDefaultSet = null;
    
         if (orderDefaultSet == null)
         {
             // The first lookup uses the set ID derived from long value 29 of the message.
             Long exchangeID = message.getLongValue(29);
             if (exchangeID != null)
             {
                 key = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID.intValue());
                 if (key != null)
                 {
                     orderDefaultSet = oeDefaults.getOrderDefaultSet(key);
                 }
             }
         }
    
         if (orderDefaultSet == null)
         {
             // Fallback when the exchange gives no set: the key is string 787, or string 19 when
             // 787 is missing.
             key = message.getString(787);
             if (key == null)
             {
                 key = message.getString(19);
             }
             if (key != null)
             {
                 orderDefaultSet = oeDefaults.getOrderDefaultSet(key);
             }
         }
    
         // Null when neither key finds a set; the caller then keeps the current shared pattern.
         return orderDefaultSet;
     }   

    /**
     * Required by ClipboardOwner; nothing is held that needs releasing when ownership is lost.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // we do nothing
        
    }
    
}
