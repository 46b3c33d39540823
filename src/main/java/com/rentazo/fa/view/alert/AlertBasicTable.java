/*
 * Shows basic alerts from an AlertBasicTableModel, one group per row. The constructor installs a
 * row sorter that keeps a single sort key and uses value-based comparators, listens to the model,
 * and installs a drop target. saveLayout and loadLayout store column count, widths, header names
 * and sort order in SettingsData, under keys built from the given name, "Table" and the column
 * position. File import and drag and drop both end in the table's TransferHandler: imported file
 * text is wrapped in a StringSelection, and a drop passes its Transferable together with the last
 * drag location.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.renderers.AlertBasicTablePriceRenderer;
import com.rentazo.fa.view.alert.renderers.AlertBasicTableSizeRenderer;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.transfer.StringTransferHandler;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class AlertBasicTable extends AlertTable
{
    /**
     * Static fields initialise in textual order, so this bundle must stay declared before
     * IMPORT_STRING, which reads from it.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Part of every settings key; for layout name "Main", the width of column 2 is stored under
     * "MainTableCol2".
     */
    private static final String LAYOUT_ID = "Table";

    private static final String IMPORT_STRING = theStringBundle.getResourceString("ABV_ImportLabel");


    /**
     * One price renderer and one size renderer serve every matching cell; getCellRenderer pushes
     * the current color scheme into them before returning them.
     */
    private AlertBasicTablePriceRenderer priceRenderer = new AlertBasicTablePriceRenderer();

    private AlertBasicTableSizeRenderer sizeRenderer = new AlertBasicTableSizeRenderer();

    public AlertBasicTable(AlertBasicTableModel model)
    {
        super(model);

        // Create a different row sorter where only sort by one column. Also Alerts without a scheme on top
        createRowSorter(model);

        // Listen to model changes
        model.addTableModelListener(this);

        // Initialize drop (from other tables and other processes)
        setDropTarget(new DropTarget(this, new AlertDropTargetListener()));

    }


    private void createRowSorter(AlertBasicTableModel model)
    {
        // Turn off default row sorter, create your own
        setAutoCreateRowSorter( false );

        // This sorter replaces the default one that setAutoCreateRowSorter(false) turned off; the
        // comparators below must be set before setRowSorter installs it.
        TableRowSorter<AlertBasicTableModel> rowSorter = new TableRowSorter<>(model);
        // With one key allowed, sorting by a new column replaces the previous sort instead of
        // adding a secondary key.
        rowSorter.setMaxSortKeys( 1 );
        // Re-sorts when the model fires row updates, which the model posts whenever an alert in a
        // group changes.
        rowSorter.setSortsOnUpdates( true );

        // Covers model columns 1 through count minus 2; with the model's six default columns these
        // are indexes 1 to 4, the columns whose cell values are Alert objects.
        for (int colIndex=1; colIndex<model.getColumnCount() - 1; colIndex++)
        {
            rowSorter.setComparator(colIndex, (o1, o2) ->
            {
                // A non-Alert value, such as null for an empty alert slot, sorts as 0.0; an empty
                // High Alert slot therefore sorts ahead of a threshold of 12.5 in ascending order.
                Double valueA = (o1 instanceof Alert) ? ((Alert)o1).getExpressionImpl().getCustomValueRightDouble() : (Double) 0.0;
                Double valueB = (o2 instanceof Alert) ? ((Alert)o2).getExpressionImpl().getCustomValueRightDouble() : (Double) 0.0;
                return valueA.compareTo(valueB);
            });
        }

        // Column 5 holds AlertScheme values. System schemes, and cells with no scheme, come before
        // non-system schemes; within each group names are compared with String.compareTo. A system
        // scheme "Zeta" therefore comes before a user scheme "Alpha" when the sort is ascending.
        rowSorter.setComparator(5,(o1, o2) ->
        {
            String s1 = (o1 instanceof AlertScheme) ? ((AlertScheme)o1).getName() : "";
            boolean b1 = (o1 instanceof AlertScheme) ? ((AlertScheme)o1).isSystem() : true;
            String s2 = (o2 instanceof AlertScheme) ? ((AlertScheme)o2).getName() : "";
            boolean b2 = (o2 instanceof AlertScheme) ? ((AlertScheme)o2).isSystem() : true;

            if (b1 != b2)
            {
                if (b1)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            else
            {
                return s1.compareTo(s2);
            }
        });


        setRowSorter(rowSorter);
    }


    /**
     * Writes the column count, then each column's width, its header text and, if that column is
     * the sort column, the SortOrder constant name.
     */
    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        TableColumnModel columnModel = getColumnModel();
        int colCount = columnModel.getColumnCount();
        layout.putInt(name + LAYOUT_ID + "NumCols", colCount);

        // Create sort key dictionary
        HashMap<Integer, String> sortMap = new HashMap<>();
        // Maps each sort key's column number to its order name, for example 3 to "DESCENDING".
        List<? extends RowSorter.SortKey> keys = getRowSorter().getSortKeys();
        for (RowSorter.SortKey key : keys)
        {
            String sortKeyName = key.getSortOrder().name();
            int column = key.getColumn();
            sortMap.put(column, sortKeyName);
        }

        for (int i = 0; i < colCount; i++)
        {
            TableColumn column = columnModel.getColumn(i);
            int width = column.getWidth();
            layout.putInt(name + LAYOUT_ID + "Col" + i, width);
            layout.put(name + LAYOUT_ID + "Col" + i + "Name", column.getHeaderValue().toString());

            // Check for a sort
            String sortKeyName = sortMap.get(i);
            if (sortKeyName != null)
            {
                layout.put(name + LAYOUT_ID + "Col" + i + "SortKey", sortKeyName);
                System.out.println("Saving sort " + i + " " + sortKeyName);
            }
        }
    }


    /**
     * Reads back what saveLayout wrote, for as many positions as the current column model has.
     * Stored header names are applied first, because setColumns fires a structure change that
     * rebuilds the table columns; widths are then set on the rebuilt columns, and sort keys are
     * set last.
     */
    @Override
    public void loadLayout(String name, SettingsData layout)
    {

        TableColumnModel columnModel = getColumnModel();

        int colCount = columnModel.getColumnCount();

        List<RowSorter.SortKey> sortKeys = new ArrayList<>( );
        List<String> colNames = new ArrayList<>( );

        // First retrieve the stored column names and sort keys; if no names are stored the default column order stays.
        for (int i = 0; i < colCount; i++)
        {
            String colName = layout.get(name + LAYOUT_ID + "Col" + i + "Name", null);
            if ( colName != null )
            {
                colNames.add(colName);
            }

            String sortId = layout.get(name + LAYOUT_ID + "Col" + i + "SortKey", null);
            if (sortId != null)
            {
                // valueOf throws IllegalArgumentException if the stored text is not a SortOrder
                // constant name.
                SortOrder order = SortOrder.valueOf(sortId);
                sortKeys.add(new RowSorter.SortKey(i, order));
            }
        }

        // When no names are stored, the columns from the localisation bundle stay as they are.
        if ( !colNames.isEmpty( ) )
        {
            ((AlertBasicTableModel)getModel( )).setColumns(colNames);
        }

        for (int i = 0; i < colCount; i++)
        {
            TableColumn column = columnModel.getColumn(i);
            if ( column != null)
            {
                // A default of -1 marks a width that was never saved, so the column keeps its
                // current preferred width.
                int width = layout.getInt(name + LAYOUT_ID + "Col" + i, -1);
                if ( width >= 0 )
                {
                    column.setPreferredWidth(width);
                }
            }
        }

        // Set the sort keys
        getRowSorter().setSortKeys(sortKeys);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // Renderers are shared, so the scheme is set again on each call; this keeps all of them
        // current after colorScheme changes.
        if ( colorScheme != null )
        {
            checkBoxCellRenderer.setColorScheme(colorScheme);
            schemeCellRenderer.setColorScheme(colorScheme);
            priceRenderer.setColorScheme(colorScheme);
            sizeRenderer.setColorScheme(colorScheme);
        }

        // The renderer is chosen by comparing header text case-insensitively, so a column whose
        // header matches none of these names gets the check box renderer.
        String colName = getColumnName(column);

        if ( !colName.equalsIgnoreCase("Alert Scheme"))
        {
            if (colName.equalsIgnoreCase("High Alert") || colName.equalsIgnoreCase("Low Alert"))
            {
                return priceRenderer;
            }
            else if (colName.equalsIgnoreCase("Volume Alert") || colName.equalsIgnoreCase("Block Alert"))
            {
                return sizeRenderer;
            }
            else
            {
                return checkBoxCellRenderer;
            }
        }
        else
        {
            return schemeCellRenderer;
        }
    }

    /**
     * Does nothing if the chooser is cancelled or the table has no transfer handler. If the file
     * cannot be read, the empty or partial text is still passed on.
     */
    public void importFromFile()
    {
        File file = selectFile(this);
        if (file != null)
        {
            String text = getFileText(file);
            TransferHandler handler = getTransferHandler();
            if ( handler != null )
            {
                handler.importData(this, new StringSelection(text));
            }
        }
    }

    /**
     * Prompt the user to locate a file on the file system.
     *
     * @param parent
     *          Owner of dialog that gets launched
     * @return File
     */
    protected File selectFile( Container parent )
    {
        // A new chooser is built on each call, with single selection and "csv" and "txt" filters;
        // IMPORT_STRING labels the dialog's approve button.
        JFileChooser fileChooser = new JFileChooser();

        View.changeFontStatic( fileChooser, LAFSettings.getDialog_UniCode_Font( ) );

        fileChooser.setMultiSelectionEnabled( false );
        fileChooser.addChoosableFileFilter( new CustomFilter( "csv", "Text (comma delimited)" ) );
        fileChooser.addChoosableFileFilter( new CustomFilter( "txt", "Text" ) );

        int retVal = fileChooser.showDialog( parent, IMPORT_STRING );
        // Cancel, close or error all return null.
        if ( retVal == JFileChooser.APPROVE_OPTION )
        {
            return fileChooser.getSelectedFile( );
        }

        return null;
    }

    /**
     * Extract the text from the file with a buffered reader.
     *
     * @param file
     *          File to read
     * @return Text from file with line delimiters (0x0d 0x0a)
     */
    protected String getFileText( File file )
    {
        // readLine strips whatever line terminator the file used, so every line is rejoined with
        // CRLF. FileReader decodes with the platform default charset. A null file gives an empty
        // string.
        StringBuffer fileText = new StringBuffer( );

        if ( file != null )
        {
            try (BufferedReader in = new BufferedReader( new FileReader( file ) ))
            {
                String buffer;
                while ( ( buffer = in.readLine( ) ) != null )
                {
                    fileText.append( buffer + "\r\n" );
                }
            }
            catch (IOException ioe)
            {
                StringOut.println( "Error getting table data from " + file.getName( ) );
            }
        }

        return fileText.toString( );
    }

    /**
     * Keeps the pointer position from drag events so that the transfer handler knows the drop
     * point.
     */
    class AlertDropTargetListener extends DropTargetAdapter
    {
        private Point location;

        @Override
        public void dragOver(DropTargetDragEvent dtde)
        {
            // Updated on every dragOver, so drop sees the last hovered point; if no dragOver came
            // first, it is still null.
            location = dtde.getLocation();
        }

        @Override
        public void drop(DropTargetDropEvent dtde)
        {
            Component component = dtde.getDropTargetContext().getComponent();
            if (component instanceof AlertBasicTable)
            {
                // The drop is accepted as a copy first; dropComplete then reports whether the
                // import succeeded.
                dtde.acceptDrop(DnDConstants.ACTION_COPY);

                boolean imported = false;
                TransferHandler handler = ((AlertBasicTable)component).getTransferHandler();
                // With any other handler, imported stays false and the drop is reported as failed.
                if (handler instanceof AlertBasicTableTransferHandler)
                {
                    ((AlertBasicTableTransferHandler)handler).setLocation(location);
                    // The cast to StringTransferHandler holds because
                    // AlertBasicTableTransferHandler is handled as one here.
                    imported = ((StringTransferHandler)handler).importData((JComponent)component, dtde.getTransferable());
                }
                dtde.dropComplete(imported);
            }
        }
    }
}
