package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.alert.renderers.AlertDefaultTableCellRenderer;
import com.rentazo.fa.view.alert.renderers.AlertIconTableCellRenderer;
import com.rentazo.fa.view.alert.renderers.AlertSchemeCellRenderer;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class AlertTable extends JTable
{
    /**
     * Taken from the current scheme at construction. setColorScheme only replaces this field and
     * does not repaint.
     */
    protected ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
    protected AlertDefaultTableCellRenderer defaultCellRenderer = new AlertDefaultTableCellRenderer();
    protected AlertSchemeCellRenderer schemeCellRenderer = new AlertSchemeCellRenderer();
    protected AlertIconTableCellRenderer checkBoxCellRenderer = new AlertIconTableCellRenderer();


    /**
     * Construct an AlertTable with the specified model and an automatic
     * row sorter.
     *
     * @param model The table model to use.
     */
    public AlertTable(TableModel model)
    {
        // The model is set before the sorter is created, so the sorter wraps this model. The casts
        // below rely on JTable creating a TableRowSorter.
        setModel(model);
        // Only one sort key is kept, so a new column click replaces the previous sort. Sorting on
        // updates re-sorts rows as alert data changes.
        setAutoCreateRowSorter(true);
        ((TableRowSorter)getRowSorter()).setMaxSortKeys(1);
        ((TableRowSorter)getRowSorter()).setSortsOnUpdates(true);

        // Whole rows are selected, and several ranges may be selected at once.
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        NSwingUtils.showGrid(this, false);
    }

    /**
     * Set the color scheme for the table.
     *
     * @param scheme The new color scheme.
     */
    public void setColorScheme(ColorScheme scheme)
    {
        colorScheme = scheme;
    }

    /**
     * Save the table layout; currently does nothing.
     *
     * @param name Name of the window containing the table.
     * @param layout The data location to receive the layout.
     */
    public void saveLayout(String name, SettingsData layout)
    {
    }

    /**
     * Load the table layout; currently does nothing.
     *
     * @param name Name of the window containing the table.
     * @param layout The data location containing the layout.
     */
    public void loadLayout(String name, SettingsData layout)
    {
    }

}
