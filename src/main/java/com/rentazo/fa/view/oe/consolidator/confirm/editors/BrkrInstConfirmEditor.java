/*
 * Edits the broker instructions column of the consolidated order confirm table with a single-click
 * text field. For each edit it checks the row's OrderConfirmRow. The field becomes editable only
 * when the forwarding message's destination supports special handling instructions and the symbol
 * is a stock, option or index. When the destination does not support them, the field is cleared,
 * so those rows show blank. The value committed back is the text field's text, as
 * DefaultCellEditor returns it.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

//=====================================================================
/**
* Handles the editing of the broker instructions text field to be populated
*  into the consolidated order confirm.
*/
//=====================================================================
public class BrkrInstConfirmEditor extends DefaultCellEditor
{
    /**
     * The same text field passed to DefaultCellEditor. Text set here is what getCellEditorValue
     * returns.
     */
    private final JTextField editor;

    //=================================================================
    /**
     * Constructor.
     *
     * @param editor
     */
    //=================================================================
    public BrkrInstConfirmEditor(JTextField editor)
    {
        super(editor);
        this.editor = editor;
        // One click starts editing, rather than DefaultCellEditor's default of two for text
        // fields.
        setClickCountToStart(1);
        // Uses the look-and-feel's no-focus cell border when one is defined, so the editor blends
        // with the surrounding cells. Otherwise the text field keeps its own border.
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (border != null)
            this.editor.setBorder(border);
    }

    //=================================================================
    /**
     * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, int, int)
     */
    //=================================================================
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Only OEFieldString values get an editor. Any other value returns null instead of a
        // component.
        if (value instanceof OEFieldString)
        {
            OEFieldString fieldValue = ((OEFieldString) value);
            this.editor.setFont(table.getFont());
            // The editable state is recomputed for every row, because support depends on that
            // row's destination and symbol type.
            this.editor.setEditable(isCellEditable(table, row));

            //reset value to empty if this is not a valid option
            this.editor.setText(""); //$NON-NLS-1$
            //re-set with forwarded value, if permissible
            if (destSupportsSpecialHandlingInstructions(table, row))
            {
                String refID = fieldValue.getDisplayString();
                this.editor.setText(refID);
                // The existing text is selected, so typing replaces it outright.
                this.editor.selectAll();
            }

            return this.editor;
        }
        else
        {
            return null;
        }
    }

    //=================================================================
    /**
     * @see javax.swing.DefaultCellEditor#getCellEditorValue()
     */
    //=================================================================
    @Override
    public Object getCellEditorValue()
    {
        // Returns the text field's String as edited, not the OEFieldString the cell was given.
        return super.getCellEditorValue();
    }

    //=================================================================
    /**
     * Determine if the row's symbol is a stock, option or index and its
     * destination supports special handling instructions.
     *
     * @param table the table
     * @param row the row
     */
    //=================================================================
    private boolean isCellEditable(JTable table, int row)
    {
        boolean editable = false;

        // Any table that is not an EnhancedJTable with an OrderDetailTableModel gives false, as
        // does a null row entry.
        if (table instanceof EnhancedJTable)
        {
            EnhancedJTable ejTable = (EnhancedJTable) table;
            TableModel tModel = ejTable.getModel();
            if (tModel instanceof OrderDetailTableModel)
            {
                OrderDetailTableModel oetModel = (OrderDetailTableModel) tModel;
                List<OrderConfirmRow> orders = oetModel.getRows();
                // The row index is used directly as an index into the model's row list.
                OrderConfirmRow order = orders.get(row);
                if (order != null)
                {
                    // Calls the destination check again, so the destination is looked up twice per
                    // edit.
                    boolean destSupportsSpecialHandling = destSupportsSpecialHandlingInstructions(table, row);
                    SymbolData symbolData = order.getSymbolData();
                    if (symbolData != null && destSupportsSpecialHandling)
                    {
                        // Both conditions must hold: the destination supports instructions and the
                        // symbol is a stock, option or index. Any other symbol type stays
                        // read-only.
                        if (symbolData.isStock() || symbolData.isOption() || symbolData.isIndex())
                            editable = true;
                    }
                }
            }
        }
        return editable;
    }

    //=================================================================
    /**
     * Check to see if destination in this row supports special handling instructions
     *
     * @param table the table
     * @param row the row
     */
    //=================================================================
    private boolean destSupportsSpecialHandlingInstructions(JTable table, int row)
    {
        // False unless the forwarding message carries the destination field and OEDestinations
        // accepts that field's display string.
        boolean editable = false;

        if (table instanceof EnhancedJTable)
        {
            EnhancedJTable ejTable = (EnhancedJTable) table;
            TableModel tModel = ejTable.getModel();
            if (tModel instanceof OrderDetailTableModel)
            {
                OrderDetailTableModel oetModel = (OrderDetailTableModel) tModel;
                List<OrderConfirmRow> orders = oetModel.getRows();
                OrderConfirmRow order = orders.get(row);
                if (order != null)
                {
                    OrderConfirmMessage message = order.getForwardingMessage();
                    // destination field
                    OEFieldString destField = message.getFieldString(42);
                    if (destField != null)
                    {
                        // The check is made on the display text of the destination, not on any
                        // other form of it.
                        editable = OEDestinations.supportsSpecialHandlingInstructions(destField.getDisplayString());
                    }
                }
            }
        }
        return editable;
    }

}
