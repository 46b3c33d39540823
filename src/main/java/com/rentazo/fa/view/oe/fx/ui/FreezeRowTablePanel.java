/*
 * Shows a table whose top rows stay pinned while the rest scroll. When a data model is given, the
 * header table and its column header sit fixed at the top, and the data table scrolls below with
 * its own header hidden. Without one, the header table alone sits in a scroll pane. In the pinned
 * layout, data column widths follow the header table's columns, and a right-click on the data
 * table opens a menu from the PopupMenuProvider. In both tables, Enter clicks a selected cell
 * whose value is a JButton, and most setters apply to both tables.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class FreezeRowTablePanel extends JPanel
{
	/**
	 * True only when the constructor got a non-null data model; it picks the layout and decides
	 * whether setters also reach dataTable.
	 */
	private boolean hasFrozenRows = false;
	private XTable headerTable;
	/**
	 * Stays null when there is no data model.
	 */
	private FreezeRowDataTable dataTable;
	PopupMenuProvider popupMenuProvider;
	private JScrollPane scrollPane;
	/**
	 * Used only in the pinned layout, to hold the header table under its JTableHeader.
	 */
	private	JPanel p = new JPanel(new BorderLayout());

	public FreezeRowTablePanel(XTableModel headerModel, XTableModel dataModel, PopupMenuProvider popupMenuProvider)
	{
		this.popupMenuProvider = popupMenuProvider;
		headerTable = new XTable(headerModel);
    setEnterKeyTraversal(headerTable);

		if (dataModel!=null)
		{
			dataTable = new FreezeRowDataTable(dataModel);
			hasFrozenRows = true;
      setEnterKeyTraversal(dataTable);
      // Only the data table loses its cell gaps here; in the pinned layout the header table keeps
      // its default spacing.
      setDataIntercellSpacing(new Dimension(0,0));
		}
		else
		{
			// dataTable is still null, so this reaches only the header table.
			setIntercellSpacing(new Dimension(0,0));
		}
		setLayout(new BorderLayout());
		if (!hasFrozenRows)
		{
			scrollPane = new JScrollPane(headerTable);
      scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
			add(scrollPane, BorderLayout.CENTER);
		}
		else
		{
       // The header table is not inside a scroll pane, so nothing installs its JTableHeader
       // automatically; it is placed above the rows by hand.
       p.add(headerTable.getTableHeader(), BorderLayout.PAGE_START);
       p.add(headerTable,  BorderLayout.CENTER);
       p.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
       add(p, BorderLayout.NORTH);
			 // The data columns line up under the header table's header, so a second header row
			 // would only repeat it.
			 dataTable.getTableHeader().setVisible(false);

			 scrollPane = new JScrollPane(dataTable);
       scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
			 add(scrollPane, BorderLayout.CENTER);
       dataTable.addMouseListener(new PopupHelpMouseListener());
			// Only width changes are mirrored; adding, removing or moving a header column does not
			// change the data table.
			headerTable.getColumnModel().addColumnModelListener(new TableColumnModelListener(){
				@Override
				public void columnAdded(TableColumnModelEvent e){}

				@Override
				public void columnRemoved(TableColumnModelEvent e){}

				@Override
				public void columnMoved(TableColumnModelEvent e){}

				@Override
				public void columnMarginChanged(ChangeEvent e){syncColumnWidths();}

				@Override
				public void columnSelectionChanged(ListSelectionEvent e){}
			});
			// Widths are copied again whenever the panel becomes visible, so the vertical scroll
			// bar's real width is used.
			addHierarchyListener(new HierarchyListener(){

				@Override
				public void hierarchyChanged(HierarchyEvent e)
				{
					if (isShowing() && (HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags())!=0)
						syncColumnWidths();
				}


			});
		}

	}

    /**
     * Copies each header column's preferred width to the data column with the same index, so the
     * data table needs at least as many columns. The last column is narrowed by the vertical bar's
     * width plus one, or by 18 if no vertical bar is found. For example, header widths 100 and 80
     * with a 15-pixel bar give data widths 100 and 64. A bar that has not been laid out yet has
     * width 0, which takes off just 1.
     */
    private void syncColumnWidths()
    {
        TableColumnModel m = headerTable.getColumnModel();
        int scrollBarWidth = 18;
        for (Component c : scrollPane.getComponents())
        {
            if (c instanceof JScrollBar)
            {
                JScrollBar sb = (JScrollBar) c;
                if (sb.getOrientation() == javax.swing.SwingConstants.VERTICAL)
                {
                    scrollBarWidth = c.getSize().width + 1;
                }
            }
        }

        for (int i = 0; i < m.getColumnCount(); i++)
        {
            TableColumn header = m.getColumn(i);
            TableColumn data = dataTable.getColumnModel().getColumn(i);
            int w = header.getPreferredWidth();
            //adjust last column to make room for the vertical scrollbar
            if (i == m.getColumnCount() - 1)
            {
                w = w - scrollBarWidth;
            }
            data.setPreferredWidth(w);
        }
        // Calling columnMarginChanged makes the data table stop any edit and then re-lay out and
        // repaint, so the new preferred widths take effect now.
        ChangeEvent e = new ChangeEvent(dataTable.getColumnModel());
        dataTable.columnMarginChanged(e);

    }
	/**
	 * Enter is mapped in both input maps, which replaces JTable's usual move-to-next-row binding
	 * with the button-click action below.
	 */
	private void setEnterKeyTraversal(JTable table)
	{
    String actionName = "ENTER_KEY_ACTION";
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, actionName);
    table.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, actionName);
    table.getActionMap().put(actionName, new CustomEnterKeyAction(table));
	}

    /**
     * Clicks the selected cell's value if it is a JButton; with no selected row or column it does
     * nothing.
     */
    private class CustomEnterKeyAction extends AbstractAction
    {
       JTable table;
       public CustomEnterKeyAction(JTable table)
       {
          this.table = table;
       }
       public void actionPerformed(ActionEvent ae)
       {
          int row = table.getSelectedRow();
          int col = table.getSelectedColumn();
          if (row < 0 || col < 0)
          {
            return;
          }
          Object o = table.getValueAt(row, col);
          if (o instanceof JButton)
          {
            ((JButton)o).doClick();
          }
       }
    }

	 	 /**
	 	  * Replaces JTable's default, which would put this table's header into the scroll pane's
	 	  * column header; this version only sets the scroll mode and border.
	 	  */
	 	 private class FreezeRowDataTable extends XTable
	 {
	 	public FreezeRowDataTable(XTableModel model)
	 	{
	 		super(model);
	 	}

        @Override
		protected void configureEnclosingScrollPane() {

			 Container p = getParent();

			if (p instanceof JViewport) {
				Container gp = p.getParent();
				if (gp instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane) gp;
					JViewport viewport = scrollPane.getViewport();
					// Only acts when this table is the viewport's view, not when it is nested
					// deeper.
					if (viewport == null || viewport.getView() != this) {
						return;
					}
					scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
					scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
				}
			}

		}
	 }
   /**
    * Layouts are saved and restored only through the header table, which owns the visible column
    * header.
    */
   public void saveLayout(String name, SettingsData layout)
   {
     headerTable.saveLayout(name, layout);
   }
   public void loadLayout(String name, SettingsData layout)
   {
     headerTable.loadLayout(name, layout);
   }

	public void setDefaultRenderer(Class<?> colClass, TableCellRenderer renderer)
	{
		headerTable.setDefaultRenderer(colClass, renderer);
		if (hasFrozenRows)
			dataTable.setDefaultRenderer(colClass, renderer);

	}

	public void setDefaultEditor(Class<?> colClass, TableCellEditor editor)
	{
		headerTable.setDefaultEditor(colClass, editor);
		if (hasFrozenRows)
			dataTable.setDefaultEditor(colClass, editor);

	}
	public void setCellSelectionEnabled(boolean b)
	{
		headerTable.setCellSelectionEnabled(b);
		if (hasFrozenRows)
			dataTable.setCellSelectionEnabled(b);
	}

	public JTable getHeaderTable()
	{
		return headerTable;
	}
	public JTable getDataTable()
	{
		return dataTable;
	}

   /**
    * Identity check against the data table, for callers that handle events from either table.
    */
   public boolean isDataTable(JTable table)
   {
     return dataTable.equals(table);
   }

	public XTableModel getHeaderModel()
	{
		return (XTableModel) headerTable.getModel();
	}

	public XTableModel getDataModel()
	{
		if (hasFrozenRows)
			return (XTableModel) dataTable.getModel();
		else
			return null;
	}

	/**
	 * Unlike getSelectedRow, this gives -1 rather than the header table's selection when there are
	 * no pinned rows.
	 */
	public int getSelectedDataRow()
	{
		if (hasFrozenRows)
			return dataTable.getSelectedRow();
		else
			return -1;
	}

	public int getSelectedRow()
	{
		if (hasFrozenRows)
			return dataTable.getSelectedRow();
		else
			return headerTable.getSelectedRow();
	}
	public boolean hasFrozenRows()
	{
		return hasFrozenRows;
	}

 	/**
 	 * Applies to both tables; the two methods below target just one.
 	 */
 	public void setIntercellSpacing(Dimension d)
   {
      headerTable.setIntercellSpacing(d);
       if (dataTable!=null)
		   dataTable.setIntercellSpacing(d);
   }

 	public void setHeaderIntercellSpacing(Dimension d)
   {
  	  headerTable.setIntercellSpacing(d);
   }
 	public void setDataIntercellSpacing(Dimension d)
   {
  	  if (dataTable!=null)
		 dataTable.setIntercellSpacing(d);
   }

 	public void setHeaderRowHeight(int h)
 	{
 		headerTable.setRowHeight(h);
 	}
	/**
	 * The listener goes on whichever table holds the selectable data rows.
	 */
	public void addListSelectionListener(ListSelectionListener l)
	{
		if (hasFrozenRows)
			dataTable.getSelectionModel().addListSelectionListener(l);
		else
			headerTable.getSelectionModel().addListSelectionListener(l);
	}

   /**
    * Sorting affects only the data table; the pinned rows keep their order.
    */
   public void setSorter(TableRowSorter<TableModel> tableRowSorter)
   {
      dataTable.setRowSorter(tableRowSorter);
   }


    private class PopupHelpMouseListener extends MouseAdapter
    {
       /**
        * Both press and release are checked because which of them is the popup trigger depends on
        * the platform.
        */
       public void mousePressed(MouseEvent e)
       {
          showPopup(e);
       }

       public void mouseReleased(MouseEvent e)
       {
          showPopup(e);
       }

       private void showPopup(MouseEvent e)
       {
          if (e.isPopupTrigger())
          {
             showPopupHelp(e);
          }
       }
    }

    /**
     * Builds the popup for the cell under the mouse, or for the current selection when the event
     * did not come from a JTable. It is shown at that cell's bottom-left corner, relative to the
     * data table.
     */
    private void showPopupHelp(EventObject object)
    {
      int selectedRow = dataTable.getSelectedRow();
      int selectedCol = dataTable.getSelectedColumn();
      // Defaults to the current selection and is replaced by the cell under the pointer for mouse
      // events from a table.
      int row = selectedRow;
      int col = selectedCol;
      if (object instanceof MouseEvent)
      {
         MouseEvent e = (MouseEvent) object;
         if (e.getSource() instanceof JTable)
         {
            // A point below the last row gives -1, which is passed to the provider as it is.
            row = dataTable.rowAtPoint(e.getPoint());
            col = dataTable.columnAtPoint(e.getPoint());
         }
      }
      JPopupMenu popupMenu = popupMenuProvider.getPopupMenu(row,col);
      // x is the sum of the widths of the columns left of col; with widths 100 and 80 and col 2, x
      // is 180.
      int x = 0;
      for (int i=0;i<col;i++)
      {
         x+=dataTable.getColumnModel().getColumn(i).getWidth();
      }
      // y assumes all rows have the same height: row 3 at height 16 gives 64, the row's bottom
      // edge, and row -1 gives 0.
      int y = (row+1) * dataTable.getRowHeight();
      popupMenu.show(dataTable,x,y);
   }

}
