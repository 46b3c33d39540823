/*
 * A panel that lists basket problems in a scroll pane, with a row-number column and an
 * error-description column. An inner AbstractTableModel keeps an ascending list of column IDs and
 * a list of string-array rows. addData appends a row and clearTable empties the list, each firing
 * a full data change so the NTable redraws. Columns are registered by ID, and the ID at each
 * position picks the header text.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class BasketErrorReportTable extends JPanel
{
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String ROW_COLUMN_STRING = theStringBundle.getString("BERT_Row");
	public static final String ERROR_COLUMN_STRING = theStringBundle.getString("BERT_Error");
	
    protected NTable table;
    protected BasketErrorReportTableModel model;

    public BasketErrorReportTable()
    {

        addComponents();
    }

    /**
     * Stores the row number one-based, so problem row 0 shows as 1, next to its description.
     */
    public void addData(int problemRow, String problemDescription)
    {
        String rowData[] = {
            Integer.toString(problemRow + 1),
            problemDescription};

        model.addRow(rowData);
    }

    public void clearTable()
    {
        model.clearTable();
    }

    protected void addComponents()
    {

        JPanel mainPanel = new JPanel(new BorderLayout());

        model = new BasketErrorReportTableModel();
        table = new NTable(model);
        JScrollPane scrollPane = new JScrollPane(table);

        model = (BasketErrorReportTableModel)table.getModel();

        // Auto-resize is off, so the preferred widths below hold and a wide description scrolls
        // sideways in the scroll pane.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setColumnSelectionAllowed(false);
        table.setAutoCreateColumnsFromModel(true);
        table.setFont(LAFSettings.getDialogFont());
        table.setRowHeight(LAFSettings.getDialogFont().getSize() + 2);

        // Each added column fires a structure change, and with auto-create on, the table rebuilds
        // its column model from it; only after this can columns 0 and 1 be fetched below.
        model.addColumn(0);
        model.addColumn(1);

        TableColumn rowColumn = table.getColumnModel().getColumn(0);
        TableColumn descriptionColumn = table.getColumnModel().getColumn(1);

        rowColumn.setPreferredWidth(ScaleUtil.deriveSize(50));
        descriptionColumn.setPreferredWidth(ScaleUtil.deriveSize(400));

        mainPanel.add(scrollPane, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Column positions map to IDs through columnIDs, but getValueAt indexes each row array by
     * position, which matches the ID while IDs 0 and 1 are the only columns.
     */
    class BasketErrorReportTableModel extends AbstractTableModel
    {
        public static final int ROW = 0;
        public static final int DESCRIPTION = 1;

        protected NIntVector columnIDs = new NIntVector();
        protected List<String[]> rowData = new ArrayList<>();

        public BasketErrorReportTableModel()
        {

            super();
        }

        public void clearTable()
        {
            rowData.clear();
            this.fireTableDataChanged();
        }

        public void addRow(String rowStrings[])
        {
            rowData.add(rowStrings);
            this.fireTableDataChanged();
        }

        /**
         * Linear search that returns the position of the first matching ID, or -1 if there is
         * none.
         */
        protected int columnIndex(int columnID)
        {
            int foundIndex = -1;

            for(int i = 0; i < columnIDs.size() && foundIndex == -1; i++)
            {
                int cIDInteger = columnIDs.elementAt(i);
                if(cIDInteger == columnID)
                {
                    foundIndex = i;
                }
            }

            return foundIndex;
        }

        protected boolean columnExists(int columnID)
        {
            boolean bExists = false;

            int columnIndex = columnIndex(columnID);
            if(columnIndex != -1)
            {
                bExists = true;
            }

            return bExists;
        }

        /**
         * Inserts the ID before the first larger one, keeping columnIDs ascending, and ignores an
         * ID that is already present. For [0, 2], adding 1 inserts at position 1 and gives [0, 1,
         * 2].
         */
        public void addColumn(int columnID)
        {
            if(!columnExists(columnID))
            {
                int insertIndex = columnIDs.size();

                for(int i = 0; i < columnIDs.size(); i++)
                {
                    int intID = columnIDs.elementAt(i);

                    if(columnID < intID)
                    {
                        insertIndex = i;
                        break;
                    }
                }

                columnIDs.insertElementAt(columnID, insertIndex);
                fireTableStructureChanged();
            }
        }

        public int getColumnID(int column)
        {
            return columnIDs.elementAt(column);
        }

        /**
         * Any ID other than ROW or DESCRIPTION gets a null header.
         */
        public String getColumnName(int columnIndex)
        {
            int columnID = getColumnID(columnIndex);
            String returnString = null;

            switch(columnID)
            {
            case ROW:
                returnString = ROW_COLUMN_STRING;
                break;
            case DESCRIPTION:
                returnString = ERROR_COLUMN_STRING;
                break;
            default:
                break;
            }
            return returnString;
        }

        public int getColumnCount()
        {
            return columnIDs.size();
        }

        public int getRowCount()
        {
            return rowData.size();
        }

        /**
         * A row or column position out of range returns null instead of throwing.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object returnValue = null;

            if(rowIndex >= 0 && rowIndex < getRowCount() && columnIndex >= 0 && columnIndex < getColumnCount())
            {
                String rowStrings[] = rowData.get(rowIndex);
                returnValue = rowStrings[columnIndex];
            }

            return returnValue;
        }
    }
}
