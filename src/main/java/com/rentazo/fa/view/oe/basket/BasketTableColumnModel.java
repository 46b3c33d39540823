/*
 * Column model for a basket table. Each column added gets its own new renderer and editor, copied
 * by class from the templates that BasketTableCellDefinitions registers for the column's
 * BasketTableField. The field is found through the BasketTableModel. Removing a column, or calling
 * cleanup, runs the cleanup hooks of basket renderers and editors.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.view.SortTableColumnModel;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This is the default implementation for a column model for a basket table.
 */
public class BasketTableColumnModel extends SortTableColumnModel
{
    /**
     * addColumn uses this model to map each new column index to its field.
     */
    protected BasketTableModel tableModel;

    public BasketTableColumnModel(JTable table, BasketTableModel tableModel)
    {
        super(table);
        this.tableModel = tableModel;
    }

    public BasketTableColumnModel(JTable table, BasketTableModel tableModel, boolean showHeader)
    {
        super(table, showHeader);
        this.tableModel = tableModel;
    }

    /**
     * Cleans up every column still in the model without removing any of them.
     */
    public void cleanup()
    {
        int columnCount = getColumnCount();

        for (int i = 0; i < columnCount; i++)
        {
            TableColumn column = getColumn(i);

            cleanupColumn(column);
        }
    }

    /**
     * Only basket renderers and editors have a cleanup hook. A null or foreign renderer or editor
     * fails the instanceof check and is skipped.
     */
    protected void cleanupColumn(TableColumn column)
    {
        TableCellRenderer cellRenderer = column.getCellRenderer();

        if (cellRenderer instanceof BasketTableCellRenderer)
        {
            ((BasketTableCellRenderer) cellRenderer).cleanup();
        }

        TableCellEditor cellEditor = column.getCellEditor();

        if (cellEditor instanceof BasketCommonTableCellEditor)
        {
            ((BasketCommonTableCellEditor) cellEditor).cleanup();
        }
    }

    /**
     * Cleanup runs before removal. If it throws, the exception is printed and super.removeColumn
     * is not reached.
     */
    public void removeColumn(TableColumn column)
    {
        try
        {
            cleanupColumn(column);

            super.removeColumn(column);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Assumes the new column was appended last. For example, after adding a third column the count
     * is 3, so the field for model column 2 is looked up.
     */
    public void addColumn(TableColumn aColumn)
    {
        super.addColumn(aColumn);

        int columnCount = getColumnCount();

        BasketTableField fieldID = tableModel.getColumnField(columnCount - 1);

        if (fieldID != null)
        {
            /* this creates a new instance of the TableCellRenderer class found in BasketTableCellDefinitions to be used in this Table */
            TableCellRenderer cellRenderer = BasketTableCellDefinitions.findCellRenderer(fieldID);
            if (cellRenderer != null)
            {
                try
                {
                    // A new instance per column, made with the no-arg constructor, keeps columns
                    // from sharing renderer state such as the per-cell fields of
                    // BasketTableCellRenderer. On failure the column keeps whatever renderer it
                    // had.
                    TableCellRenderer newCellRenderer = cellRenderer.getClass().newInstance();

                    aColumn.setCellRenderer(newCellRenderer);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            /* this creates a new instance of the TableCellEditor class found in BasketTableCellDefinitions to be used in this Table */
            TableCellEditor cellEditor = BasketTableCellDefinitions.findCellEditor(fieldID);
            if (cellEditor != null)
            {
                try
                {
                    TableCellEditor newCellEditor = cellEditor.getClass().newInstance();

                    // keyListener is a field inherited from the superclass. When set, it is passed
                    // on to basket text editors.
                    if (newCellEditor instanceof BasketTableCellEditor && keyListener != null)
                    {
                        ((BasketTableCellEditor) newCellEditor).setKeyListener(keyListener);
                    }

                    // newInstance runs only the no-arg constructor, so any combo-box options set
                    // on the template editor must be copied across by hand.
                    if (newCellEditor instanceof ComboBoxBasketTableCellEditor)
                    {
                        // transfer any options that may be contained in a ComboBoxCellEditor
                        String[] oldOptions = ((ComboBoxBasketTableCellEditor) cellEditor).getOptions();
                        ((ComboBoxBasketTableCellEditor) newCellEditor).setOptions(oldOptions);
                    }

                    aColumn.setCellEditor(newCellEditor);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
