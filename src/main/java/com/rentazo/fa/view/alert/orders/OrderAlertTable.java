/*
 * Displays custom alert rows from an OrderAlertTableModel as a table. Tooltips show an alert's
 * description or name, and each cell gets a renderer chosen by its model column. Column order,
 * widths and sort keys are written to a SettingsData under keys built from the given name, and
 * read back from it. Import reads a chosen text file line by line, joins the lines with CRLF, and
 * hands the text to the table's TransferHandler as a string, the same way a paste would.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertTable;
import com.rentazo.fa.view.alert.renderers.AlertMessageTableCellRenderer;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrderAlertTable extends AlertTable
{
    private static ResourceHandler resources = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String LAYOUT_ID = "Table";
    /**
     * Label for the file chooser's approve button and title, looked up once when the class loads.
     */
    private static final String IMPORT_STRING = resources.getResourceString("ABV_ImportLabel");

    /**
     * Kept with its concrete type, alongside the model held by the superclass, so that getAlertAt
     * can be called for tooltips.
     */
    private OrderAlertTableModel model;
    /**
     * Renderer for the message column; it receives the current color scheme in getCellRenderer
     * like the inherited renderers.
     */
    private AlertMessageTableCellRenderer messageCellRenderer = new AlertMessageTableCellRenderer();

    /**
     * Key suffixes appended to name + "Table". For example, the name "Orders" gives
     * "OrdersTable.NumCol", "OrdersTable.ColModel0" and "OrdersTable.ColWidth0".
     */
    private static final String COLUMN_COUNT_LID = ".NumCol";
    private static final String COLUMN_MODEL_LID = ".ColModel";
    private static final String COLUMN_WIDTH_LID = ".ColWidth";


    public OrderAlertTable(OrderAlertTableModel model)
    {
         super(model);
        this.model = model;

        this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        String text = null;
        // rowAtPoint returns -1 outside the rows, and then no tooltip is shown.
        int row = this.rowAtPoint(me.getPoint());
        if ( row >= 0 ) {
            // Sorting reorders view rows, so the view row must be mapped to a model row before the
            // alert is looked up.
            int modelRow = this.convertRowIndexToModel(row);
            Alert alert = this.model.getAlertAt(modelRow);
            text = alert.getDescription();
            // Falls back to the alert name when the description is null or empty.
            if ( (text == null) || (text.length() <= 0) ) {
                text = alert.getName();
            }
        }
        return text;
    }


    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        TableColumnModel columnModel = this.getColumnModel();
        int colCount = columnModel.getColumnCount();


        // The column count is stored so that loadLayout can skip restoring when the model's column
        // set has changed.
        layout.putInt(name + LAYOUT_ID  +COLUMN_COUNT_LID, colCount);

        HashMap<Integer, String> sortMap = new HashMap<Integer, String>();
        // Each sort key's column and order name (for example "ASCENDING") go into sortMap.
        // Positions that match no key get no SortKey entry.
        List<? extends RowSorter.SortKey> keys = this.getRowSorter().getSortKeys();
        for ( RowSorter.SortKey key : keys )
        {
            String sortKeyName = key.getSortOrder().name();
            int column = key.getColumn();
            sortMap.put(column, sortKeyName);
        }

        // For each view position c, stores the model column shown there and its current width. For
        // example, model column 2 at view 0 with width 120 gives ColModel0=2 and ColWidth0=120.
        for(int c=0; c<colCount; c++) {
            int modelColumn = this.convertColumnIndexToModel(c);
            TableColumn tc = columnModel.getColumn(c);
            int columnWidth = tc.getWidth();

            layout.putInt(name + LAYOUT_ID +COLUMN_MODEL_LID + c, modelColumn);
            layout.putInt(name + LAYOUT_ID + COLUMN_WIDTH_LID + c, columnWidth);

            String sortKeyName  = sortMap.get(c);
            if ( sortKeyName != null ) {
                layout.put(name + LAYOUT_ID + "Col" + c + "SortKey", sortKeyName);
                System.out.println("Saving sort " + c + " " + sortKeyName);
            }


        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout)
    {
        try {
             // -1 means no layout was ever saved under this name, so nothing is restored.
             int columnCount = layout.getInt(name + LAYOUT_ID + COLUMN_COUNT_LID, -1);
             List<RowSorter.SortKey> sortKeys = new ArrayList<>();
             // if number of cols has changed, then don't restore
             if ( columnCount != -1 && columnCount == model.getColumnCount() ) {
                HashMap<Integer, Integer> columnWidths = new HashMap<Integer, Integer>();
                HashMap<Integer, Integer> columnIndexToModel = new HashMap<Integer, Integer>();
                boolean matches = true;

                for(int c=0; c<columnCount; c++) {
                    // -2 marks a missing entry. Any missing width or model index ends the loop,
                    // and column order and widths are then left alone. The sort keys gathered up
                    // to that point are still applied below.
                    int columnWidth = layout.getInt(name + LAYOUT_ID+ COLUMN_WIDTH_LID + c, -2);
                    int columnModel = layout.getInt(name + LAYOUT_ID + COLUMN_MODEL_LID + c, -2);
                    if ( columnWidth == -2 || columnModel == -2 ) {
                        matches = false;
                        break;
                    }

                    String sortId = layout.get(name + LAYOUT_ID + "Col" + c + "SortKey", null);
                    if ( sortId != null ) {
                        // valueOf throws for an unknown name. The outer catch then ends the whole
                        // restore.
                        SortOrder sortOrder = SortOrder.valueOf(sortId);
                        sortKeys.add(new RowSorter.SortKey(c, sortOrder));
                    }

                    try {
                        columnWidths.put(c, columnWidth);
                        columnIndexToModel.put(c, columnModel);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        matches = false;
                        break;
                    }
                }

                // The sort keys are applied before the matches check. An empty list clears any
                // existing sorting.
                this.getRowSorter().setSortKeys(sortKeys);


                if ( matches == false ) {
                    return;
                }

                TableColumnModel columnModel = this.getColumnModel();

                // move columns back to their saved positions
                for(int viewCol=0; viewCol<columnCount; viewCol++) {
                    // Works left to right: if the saved model column currently sits further right,
                    // it is moved left into this position, and positions already filled are never
                    // disturbed. Example: saved order [2,0,1] on a view of [0,1,2]. Model 2 at
                    // view 2 moves to 0, giving [2,0,1]. Model 0 is then already at 1, so nothing
                    // else moves.
                    Integer modelColumn = columnIndexToModel.get(viewCol);
                    if ( modelColumn != null && this.convertColumnIndexToView(modelColumn) > viewCol ) {
                        columnModel.moveColumn(this.convertColumnIndexToView(modelColumn), viewCol);
                    }
                }

                for(int viewCol=0; viewCol<columnCount; viewCol++) {
                    Integer columnWidth = columnWidths.get(viewCol);
                    // Only positive saved widths are applied, and only as preferred widths. With
                    // AUTO_RESIZE_ALL_COLUMNS the table may still scale them to fit.
                    if ( columnWidth != null && columnWidth > 0 ) {
                        TableColumn tc = columnModel.getColumn(viewCol);
                        tc.setPreferredWidth(columnWidth);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception here leaves the layout partly restored; it is only printed.
            e.printStackTrace();
        }
    }


    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // colorScheme and the three other renderers come from AlertTable. Every call pushes the
        // current scheme into all four renderers before one is returned.
        if (colorScheme != null)
        {
            defaultCellRenderer.setColorScheme(colorScheme);
            schemeCellRenderer.setColorScheme(colorScheme);
            checkBoxCellRenderer.setColorScheme(colorScheme);
            messageCellRenderer.setColorScheme(colorScheme);
        }

        // The renderer is chosen by model column, so a column keeps its renderer after the user
        // moves it.
        int modelColumn = this.convertColumnIndexToModel(column);
        if ( modelColumn == OrderAlertTableModel.COL_SCHEME ) {
            return schemeCellRenderer;
        }
        else if ( modelColumn == OrderAlertTableModel.COL_ALERT_NAME ) {
            return checkBoxCellRenderer;
        }
        else if ( modelColumn == OrderAlertTableModel.COL_ALERT_MESSAGE ) {
            return messageCellRenderer;
        }
        else {
            return defaultCellRenderer;
        }
    }

    /**
     * Nothing happens if the user cancels the chooser or the table has no transfer handler.
     */
    public void importFromFile() {
        File file = selectFile(this);

        if (file != null)
        {
            // If reading fails, the text read so far (possibly empty) is still passed to the
            // handler.
            String text = getFileText(file);
            TransferHandler handler = this.getTransferHandler();
            if ( handler != null ) {
                handler.importData(this, new StringSelection(text));
            }
        }
    }


    private File selectFile(Container parent)
    {
        // A new chooser is built on each call: single selection, with csv and txt filters added
        // next to the default accept-all filter.
        final JFileChooser fc = new JFileChooser();
        View.changeFontStatic(fc, LAFSettings.getDialog_UniCode_Font());
        fc.setMultiSelectionEnabled(false);

        fc.addChoosableFileFilter(new CustomFilter("csv", "Text (comma delimited)"));
        fc.addChoosableFileFilter(new CustomFilter("txt", "Text"));


        // Returns null for cancel or error, because only APPROVE_OPTION yields a file.
        final int retVal = fc.showDialog(parent, IMPORT_STRING);
        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            return fc.getSelectedFile();
        }

        return null;
    }


    /**
     * Returns file contents as a string
     */
    private String getFileText(File file)
    {
        // readLine strips line terminators, and each line is re-terminated with CRLF, so "a\nb"
        // becomes "a\r\nb\r\n". FileReader uses the platform default charset. On an IOException a
        // message is printed and the partial text is returned.
        StringBuffer fileText = new StringBuffer();

        if (file != null)
        {
            try (
                    BufferedReader  in = new BufferedReader(new FileReader(file))
            )
            {
                String buffer;

                while ((buffer = in.readLine()) != null)
                {
                    fileText.append(buffer + "\r\n");
                }
            }
            catch (IOException ioe)
            {
                StringOut.println("Error getting table data from " + file.getName());
            }
        }

        return (fileText.toString());
    }


}
