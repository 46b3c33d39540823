/*
 * JTable for the Hazy view, backed by a HazyTableModel. It gives each column a
 * HazyTableCellRenderer and sends the clicked row's symbol to CycleEventManager. It saves and
 * restores its column order, widths and row cap through SettingsData, under keys prefixed by a
 * caller-supplied name. Row data operations pass straight to the model, which owns the rows and
 * their limit.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * <p>Title: HazyTable</p>
 * <p>Purpose: contains all the table data used in HazyView</p>
 **/
public class HazyTable extends JTable
{
    /**
     * Each key is appended to the caller's name, and the column keys also get the position. For
     * example, name "Main" and position 2 give "MainLID_ColumnIndex2".
     */
    private static final String MAX_ROWS_LID = "LID_HazyMaxRows";                   // numerical value
    private static final String NUM_COLUMNS_LID = "LID_NumberOfColumns";            // numerical value
    private static final String COLUMN_IDX_LID = "LID_ColumnIndex";                 // numerical value 0 - max_columns
    private static final String COLUMN_WIDTH_LID = "LID_ColumnWidth";               // numerical value

    protected HazyTableModel hazyTableModel;
    protected HazyView parentView;

    private static final int DEFAULT_COL_WIDTH = 20;

    public HazyTable(HazyTableModel hazyModel, HazyView view)
    {
        super(hazyModel);

        parentView = view;
        hazyTableModel = hazyModel;
        initColumnRenderers();

        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                // The single-click cycling preference picks the gesture: with it on, one click
                // cycles; with it off, only a double-click does. Popup triggers and buttons other
                // than the left are ignored.
                if(me.getSource()==HazyTable.this && !me.isPopupTrigger() && me.getButton() == MouseEvent.BUTTON1)
                {
                    int clickCount = me.getClickCount();

                    if(clickCount == 2)
                    {
                        if(!UserData.isEnableSingleClickCycling())
                            doCycle(me);
                    }
                    else
                    {
                        if(clickCount == 1 && UserData.isEnableSingleClickCycling())
                            doCycle(me);
                    }
                }
            }

            private void doCycle(MouseEvent me)
            {
                // rowAtPoint returns -1 for a point below the last row, and the check skips that
                // case.
                int row = rowAtPoint(me.getPoint());
                if(row >= 0)
                {
                    HazyItem data = hazyTableModel.getRowDataAt(row);
                    if(data != null)
                    {
                        String symbol = data.getSymbolString();
                        if(Util.isNotEmpty(symbol))
                        {
                            // The symbol is converted through SymbologyInfo to its subscribed form
                            // before it is passed, with the parent view, to
                            // CycleEventManager.cycleAll.
                            SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                            CycleEventManager.cycleAll(parentView, symbologyInfo.getSubscribedString());
                        }
                    }
                }
            }
        });
    }

    /**
     * A model structure change makes JTable rebuild its TableColumns, which drops their renderers.
     * loadLayout therefore runs this again after replacing columns. Each column gets its own
     * renderer instance.
     */
    protected void initColumnRenderers()
    {
        Enumeration enumeration = getColumnModel().getColumns();
        while(enumeration.hasMoreElements())
        {
            TableColumn column = (TableColumn) enumeration.nextElement();
            column.setCellRenderer(new HazyTableCellRenderer());
        }
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        getTableHeader().setFont(font);
        FontMetrics fontMetrics = getFontMetrics(font);
        // Row height follows the font's line height, so a larger font is not clipped.
        setRowHeight(fontMetrics.getHeight());
    }

    public void clearAllItems()
    {
        hazyTableModel.clear();
        hazyTableModel.fireTableDataChanged();
    }

    /**
     * This lock is on the table object, which is separate from the model's own dataLock.
     */
    public synchronized void forceWindowRefresh()
    {
        clearAllItems();
    }

    public void addAllItems(Collection<HazyItem> dataCollection)
    {
        HazyTableModel model = hazyTableModel;
        model.addRows(dataCollection);
    }

    public void addHazyItem(HazyItem newHazyData)
    {
        hazyTableModel.addRow(newHazyData);
    }

    public void loadLayout(String name, SettingsData layout)
    {
        // The row cap defaults to 5000 when the layout has no entry for it.
        int numRows = layout.getInt(name + MAX_ROWS_LID, 5000);
        hazyTableModel.setMaxRows(numRows);

        int numCols = layout.getInt(name + NUM_COLUMNS_LID, 0);
        // Saved columns are applied only when the stored count equals MAX_COLUMNS (11). Any other
        // count, including none saved, sets numCols to 0, which keeps the default columns and
        // skips both loops.
        if (numCols > 0 && numCols == HazyTableModel.MAX_COLUMNS)
            hazyTableModel.deleteAllColumns();
        else
            numCols = 0;

        for (int x = 0; x < numCols; x++)
        {
            // A missing index entry defaults to ID 0, and addColumn skips an ID that is already
            // present.
            int colID = layout.getInt(name + COLUMN_IDX_LID + x, 0);
            hazyTableModel.addColumn(colID);
        }

        initColumnRenderers();

        for(int i=0; i<numCols; i++)
        {
            // Each width comes from the entry for its position, or 20 pixels if none is stored,
            // and is applied as the preferred width.
            int colWidth = layout.getInt(name + COLUMN_WIDTH_LID + i, DEFAULT_COL_WIDTH);

            TableColumn column = getColumnModel().getColumn(i);
            if(column != null)
            {
                column.setPreferredWidth(colWidth);
            }
        }
    }

    public void saveLayout(String name, SettingsData layout)
    {
        layout.putInt(name + MAX_ROWS_LID, hazyTableModel.getMaxRows());

        // Columns are walked in view order, and each position stores its model's column ID, so
        // loadLayout restores the user's column order. The current width, not the preferred width,
        // is what gets saved.
        int numCols = hazyTableModel.getColumnCount();
        layout.putInt(name + NUM_COLUMNS_LID, numCols);
        for(int x = 0; x < numCols; x++)
        {
            TableColumn column = getColumnModel().getColumn(x);

            int colIdx = column.getModelIndex();
            int colID = hazyTableModel.getColumnID(colIdx);
            layout.putInt(name + COLUMN_IDX_LID + x, colID);

            int columnWidth = column.getWidth();
            layout.putInt(name + COLUMN_WIDTH_LID + x, columnWidth);
        }
    }

    public void setMaxRows(int numRows)
    {
        // The model stores the cap and applies it on the next add, without trimming now.
        hazyTableModel.setMaxRows(numRows);
    }

    public int getMaxRows()
    {
		return hazyTableModel.getMaxRows();
    }

	// Header renderer that uses the table header's colors and the table's font
	protected class HazyHeaderRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Renders a header cell with the header's colours and the table's font. When the table is
		 * null, only the text, border and text position are set; a null value shows as empty text.
		 */
		public Component getTableCellRendererComponent
			(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			if(table != null)
			{
				JTableHeader header = table.getTableHeader();
				if (header != null)
				{
					setForeground(header.getForeground());
					setBackground(header.getBackground());
				}
                setFont(table.getFont());
			}
			setHorizontalTextPosition(SwingConstants.LEADING);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}
}
