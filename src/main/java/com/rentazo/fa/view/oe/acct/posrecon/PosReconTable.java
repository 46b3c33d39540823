/*
 * A Swing table that shows current positions beside a reconciliation source in fixed model columns
 * 0 to 14, and lets the user pick a side per row. The constructor builds the model from the row
 * list, and init then fixes the layout, gives each column a width, renderer and header renderer,
 * and optionally groups the headers. When columns 5 and 9 hold Boolean values, their header
 * checkboxes set or clear every row's use flag for one side and clear the other side. The query
 * methods walk the model rows for missing reasons or reconciled symbols, and paintComponent draws
 * dividers between the column sections.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PosReconTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Typed handle on the model created in the constructor; the inner CheckBoxHeader reads and
	 * updates rows through it.
	 */
	private final PosReconTableModel posReconTableModel;

	private final String displayName;

	/**
	 * Passed to the model, and also decides which side getFileRentazoTxt names in the group
	 * headers.
	 */
	private final boolean isFileSource;

	/**
	 * Passed to the model; when false, isPointInReasonHeader answers false for every point.
	 */
	private final boolean useCheckBoxes;

	public PosReconTable(final List<PosReconTableRow> msgList, final String displayName, final boolean useGroupHeaders, final boolean useCheckBoxes,
			final boolean isFileSource, final TableColumnModel columnModel)
	{
		// The model has to be created inside the super call because no field can be set before it;
		// a null columnModel makes JTable build its columns from the model.
		super(new PosReconTableModel(msgList, useCheckBoxes, isFileSource), columnModel);
		posReconTableModel = (PosReconTableModel) getModel();
		this.displayName = displayName;
		this.isFileSource = isFileSource;
		this.useCheckBoxes = useCheckBoxes;
		// Runs last because initGroupHeaders reads isFileSource through getFileRentazoTxt.
		init(useGroupHeaders);
	}

	public String getDisplayName()
	{
		return displayName;
	}

	private void init(final boolean useGroupHeaders)
	{
		// With auto resize off, the fixed preferred widths set in init2 hold, and a wide table
		// scrolls instead of squeezing its columns.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);

		((DefaultTableCellRenderer) getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);

		// Needs all 15 columns to exist already, since init2 fetches indexes 0 to 14 from the
		// column model.
		init2();

		if (useGroupHeaders)
		{
			initGroupHeaders();
		}

		posReconTableModel.setInitialValues();

		((DefaultCellEditor) getDefaultEditor(Object.class)).setClickCountToStart(1);

		// 13 is the reason column, the same index that gets the reason cell editor in init2 and
		// that isPointInReasonHeader checks.
		getTableHeader().addMouseListener(new PosReconTableMouseListener(this, 13)); // reason
	}

	private static void setTableColumnValues(final TableColumn tc, final int width, final PosReconTableCellRendererBase rend,
			final DefaultTableCellRenderer headerRend)
	{
		setTableColumnValues(tc, width, rend, headerRend, null);
	}

	/**
	 * Widths pass through ScaleUtil.deriveSize before use, and every column is made non-resizable;
	 * the cell editor is replaced only when one is given, otherwise the table's default editor
	 * stays.
	 */
	private static void setTableColumnValues(final TableColumn tc, final int width, final PosReconTableCellRendererBase rend,
			final DefaultTableCellRenderer headerRend, final PosReconReasonCellEditor cellEditor)
	{
		tc.setPreferredWidth(ScaleUtil.deriveSize(width));
		tc.setResizable(false);
		tc.setCellRenderer(rend);
		tc.setHeaderRenderer(headerRend);
		if (cellEditor != null)
		{
			tc.setCellEditor(cellEditor);
		}
	}

	/**
	 * Walks the columns by position, so it assumes they still sit in model order. Text and price
	 * columns use the base renderer, the two use columns (5, 9) use the checkbox renderer, and
	 * side and quantity (6, 7, 10, 11) use the renderer that marks differences. Number columns 7,
	 * 8, 11 and 12 get the right-to-left header renderer.
	 */
	private void init2()
	{
		final TableColumnModel cm = getColumnModel();

		final PosReconTableCellRendererBase rendBase = new PosReconTableCellRendererBase();
		final PosReconTableCellRenderer rend = new PosReconTableCellRenderer();

		final PosReconTableCellRendererCB rendCB = new PosReconTableCellRendererCB();

		final DefaultTableCellRenderer headerRight = new DefaultTableCellRenderer();
		headerRight.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		final DefaultTableCellRenderer headerLeft = new DefaultTableCellRenderer();
		headerLeft.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		final PosReconReasonCellEditor reasonCellEditor = new PosReconReasonCellEditor();

		headerLeft.setFont(LAFSettings.getDialogFont());
		headerRight.setFont(LAFSettings.getDialogFont());

		// 110 by default; the "GLA" symbology widens it to 150 before scaling.
		int symbolWidth = 110;

		final String dfltSymbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
		if (dfltSymbology.equals("GLA"))
		{
			symbolWidth += 40;
		}

		// Inclusive bound, so exactly 15 columns are configured and the model must supply at least
		// that many.
		for (int ii = 0; ii <= 14; ii++)
		{
			final TableColumn tc = cm.getColumn(ii);
			switch (ii)
			{
			case 0:
				setTableColumnValues(tc, 190, rendBase, headerLeft);
				break;
			case 1:
				setTableColumnValues(tc, symbolWidth, rendBase, headerLeft);
				break;
			case 2:
				setTableColumnValues(tc, 45, rendBase, headerLeft);
				break;
			case 3:
				setTableColumnValues(tc, 60, rendBase, headerLeft);
				break;
			case 4:
				setTableColumnValues(tc, 75, rendBase, headerLeft);
				break;
			case 5:
				setTableColumnValues(tc, 30, rendCB, headerLeft);
				break;
			case 6:
				setTableColumnValues(tc, 50, rend, headerLeft);
				break;
			case 7:
				setTableColumnValues(tc, 90, rend, headerRight);
				break;
			case 8:
				setTableColumnValues(tc, 90, rendBase, headerRight);
				break;
			case 9:
				setTableColumnValues(tc, 30, rendCB, headerLeft);
				break;
			case 10:
				setTableColumnValues(tc, 50, rend, headerLeft);
				break;
			case 11:
				setTableColumnValues(tc, 90, rend, headerRight);
				break;
			case 12:
				setTableColumnValues(tc, 90, rendBase, headerRight);
				break;
			case 13:
				setTableColumnValues(tc, 200, rendBase, headerLeft, reasonCellEditor);
				break;
			case 14:
				setTableColumnValues(tc, 300, rendBase, headerLeft);
				break;
			default:
				break;
			}
		}

		// Only a Boolean column gets a header checkbox; otherwise the plain left-aligned text
		// header set in the loop stays.
		if (posReconTableModel.getColumnClass(5) == Boolean.class)
		{
			final TableColumn tc = cm.getColumn(5);
			tc.setHeaderRenderer(new CheckBoxHeader(this, 5, ""));
		}

		if (posReconTableModel.getColumnClass(9) == Boolean.class)
		{
			final TableColumn tc = cm.getColumn(9);
			tc.setHeaderRenderer(new CheckBoxHeader(this, 9, ""));
		}
	}

	/**
	 * Index 1 names the side shown in columns 5-8 and any other index names the opposite side. For
	 * example, with isFileSource true, 1 gives "File" and 2 gives "Rentazo".
	 */
	private String getFileRentazoTxt(final int index)
	{
		if (index == 1)
		{
			return isFileSource ? "File" : "Rentazo";
		}
		else
		{
			return isFileSource ? "Rentazo" : "File";
		}
	}

	/**
	 * Makes four header groups: 0-4 untitled, 5-8 current positions, 9-13 reconciliation source,
	 * 14 action taken. With isFileSource false the labels read "Current Positions (Rentazo)" and
	 * "Reconciliation Source (File)", and with it true the two sides swap.
	 */
	private void initGroupHeaders()
	{
		final String value1 = "     Current Positions (" + getFileRentazoTxt(1) + ")";
		final String value2 = "     Reconciliation Source (" + getFileRentazoTxt(2) + ")";
		final String value3 = "<html>&nbsp&nbsp&nbsp&nbsp&nbsp<b>Action Taken</b></html>";

		final TableColumnModel cm = getColumnModel();

		final PosReconTableHeaderGroup g_blank1 = new PosReconTableHeaderGroup("");
		g_blank1.addColumn(cm.getColumn(0));
		g_blank1.addColumn(cm.getColumn(1));
		g_blank1.addColumn(cm.getColumn(2));
		g_blank1.addColumn(cm.getColumn(3));
		g_blank1.addColumn(cm.getColumn(4));

		final PosReconTableHeaderGroup g_neo = new PosReconTableHeaderGroup(value1);
		g_neo.addColumn(cm.getColumn(5));
		g_neo.addColumn(cm.getColumn(6));
		g_neo.addColumn(cm.getColumn(7));
		g_neo.addColumn(cm.getColumn(8));

		final PosReconTableHeaderGroup g_file = new PosReconTableHeaderGroup(value2);
		g_file.addColumn(cm.getColumn(9));
		g_file.addColumn(cm.getColumn(10));
		g_file.addColumn(cm.getColumn(11));
		g_file.addColumn(cm.getColumn(12));
		g_file.addColumn(cm.getColumn(13));

		final PosReconTableHeaderGroup g_recon = new PosReconTableHeaderGroup(value3);
		g_recon.addColumn(cm.getColumn(14));

		// The cast holds because createDefaultTableHeader below always returns a
		// PosReconTableHeader.
		final PosReconTableHeader header = (PosReconTableHeader) getTableHeader();
		header.addColumnGroup(g_blank1);
		header.addColumnGroup(g_neo);
		header.addColumnGroup(g_file);
		header.addColumnGroup(g_recon);
	}

	/**
	 * JTable's constructor calls this before any field of this class is assigned, so only the
	 * inherited columnModel field can be used here.
	 */
	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		return new PosReconTableHeader(columnModel);
	}

	/**
	 * Collects rows whose column 9 use box is checked, whose reason in column 13 is null or blank,
	 * and whose row data is reconciled and cannot be skipped. A null in column 9 counts as
	 * unchecked. Rows come back in model order.
	 */
	public List<PosReconTableRow> getRowsWithNoReasons()
	{
		final List<PosReconTableRow> retval = new ArrayList<PosReconTableRow>();
		for (int row = 0; row < posReconTableModel.getRowCount(); row++)
		{
			final Boolean useFile = (Boolean) posReconTableModel.getValueAt(row, 9);
			if (useFile != null && useFile)
			{
				final String reason = (String) posReconTableModel.getValueAt(row, 13);
				if (reason == null || reason.trim().isEmpty())
				{
					final PosReconTableRow tableRow = posReconTableModel.getRowData(row);
					if (tableRow.isReconciled() && (!tableRow.canSkip()))
					{
						retval.add(tableRow);
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Returns the column 1 symbol of each row that is reconciled, has a use box selected and has a
	 * new reason, in row order; a symbol that appears on several rows is listed once per row.
	 */
	public List<String> getListOfSymbolsAlreadyReconciled()
	{
		final List<String> reconList = new ArrayList<String>();

		for (int row = 0; row < posReconTableModel.getRowCount(); row++)
		{
			if (posReconTableModel.isReconciled(row) && posReconTableModel.isAnyCheckBoxSelected(row))
			{

				final PosReconTableRow rowData = posReconTableModel.getRowData(row);
				if (rowData.hasNewReason())
				{
					reconList.add((String) posReconTableModel.getValueAt(row, 1));
				}
			}
		}

		return reconList;
	}

	@Override
	public void paintComponent(final Graphics g)
	{
		// The divider lines are drawn after the normal painting so the cells do not cover them.
		super.paintComponent(g);

		// vertical divider lines between the column sections
		final int columnSectionA = 5;
		final int columnSectionB = 14;
		final int columnSectionC = 9;

		// The left edges of columns 5, 9 and 14 split the table into the four sections used by the
		// group headers.
		final int xSectionA = getColumnX(columnSectionA);
		final int xSectionB = getColumnX(columnSectionB);
		final int xSectionC = getColumnX(columnSectionC);
		g.setColor(LAFSettings.getWindowBorderColor());
		g.drawLine(xSectionA, 0, xSectionA, getHeight());
		g.drawLine(xSectionB, 0, xSectionB, getHeight());
		g.drawLine(xSectionC, 0, xSectionC, getHeight());
	}

	/**
	 * In left-to-right orientation the x position is the sum of the widths of the columns before
	 * the given one; in right-to-left it sums the columns after it. For example, with widths 190,
	 * 110, 45, 60 and 75, column 5 sums to 480, and the one-pixel offset then gives 479. Column 0
	 * stays at 0.
	 */
	public int getColumnX(final int column)
	{
		int x = 0;
		final TableColumnModel cm = getColumnModel();
		if (getComponentOrientation().isLeftToRight())
		{
			for (int i = 0; i < column; i++)
			{
				x += cm.getColumn(i).getWidth();
			}
		}
		else
		{
			for (int i = cm.getColumnCount() - 1; i > column; i--)
			{
				x += cm.getColumn(i).getWidth();
			}
		}

		if (x > 0)
		{
			x = x - 1; // Offset to left boundary in desired column.
		}

		return x;
	}

	/**
	 * columnAtPoint returns -1 off any column, and convertColumnIndexToModel maps -1 to -1, so
	 * such points give false.
	 */
	public boolean isPointInReasonHeader(final Point point)
	{
		if (!useCheckBoxes)
		{
			return false;
		}
		final int col = getTableHeader().columnAtPoint(point);
		final int index = convertColumnIndexToModel(col);
		return index == 13;
	}

	/**
	 * Header renderer that is itself a checkbox, and the constructor rejects a column that is not
	 * Boolean. Each instance adds its own mouse adapter to the shared table header, so with both
	 * columns 5 and 9 set up, two adapters run on every header click and each reacts only to its
	 * own column.
	 */
	@SuppressWarnings("synthetic-access")
	class CheckBoxHeader extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		private final JTable headerTable;
		private final int cbColumn;

		public CheckBoxHeader(final JTable table, final int cbColumn, final String title)
		{
			super(title);
			setEnabled(true);
			if (posReconTableModel.getColumnClass(cbColumn) != Boolean.class)
			{
				throw new IllegalArgumentException("CheckBoxHeader requires Boolean column.");
			}
			this.headerTable = table;
			this.cbColumn = cbColumn;
			this.addItemListener(new CheckBoxHeaderItemListener());
			table.getTableHeader().addMouseListener(new CheckBoxHeaderMouseAdapter());
			this.setHorizontalAlignment(SwingConstants.CENTER);
			setFont(LAFSettings.getDialogFont());
		}

		private class CheckBoxHeaderItemListener implements ItemListener
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void itemStateChanged(final ItemEvent ev)
			{
				final boolean selected = (ev.getStateChange() == ItemEvent.SELECTED);
				setAllSelected(selected);

				// Make sure to do this after the selects:
				headerTable.getTableHeader().repaint();
			}

			/**
			 * Detaches all header mouse listeners and this checkbox's item listeners while rows
			 * and header states change, then reattaches them in their original order at the end.
			 */
			private void setAllSelected(final boolean selected)
			{
				final MouseListener[] mlisteners = headerTable.getTableHeader().getMouseListeners();
				for (int ii = 0; ii < mlisteners.length; ii++)
				{
					headerTable.getTableHeader().removeMouseListener(mlisteners[ii]);
				}

				final ItemListener[] ilisteners = getItemListeners();
				for (int ii = 0; ii < ilisteners.length; ii++)
				{
					removeItemListener(ilisteners[ii]);
				}

				for (int row = 0; row < headerTable.getRowCount(); row++)
				{
					final PosReconTableRow rowData = posReconTableModel.getRowData(row);
					// Column 5 sets the file flag when the model uses the file source and the neo
					// flag otherwise; column 9 does the reverse. For example, with the file source
					// in use, a click on column 9's header sets every row's neo flag.
					if (cbColumn == 5)
					{
						if (posReconTableModel.getIsUseFileSource())
						{
							rowData.setUseFile(selected);
						}
						else
						{
							rowData.setUseNeo(selected);
						}
					}
					else
					{
						if (posReconTableModel.getIsUseFileSource())
						{
							rowData.setUseNeo(selected);
						}
						else
						{
							rowData.setUseFile(selected);
						}
					}
				}

				// Repaints the cells with the new flags before the opposite side is cleared.
				posReconTableModel.fireTableDataChanged();

				setSelected(selected);

				// Only selecting clears the other side, so after a select-all no row keeps both
				// sides chosen; deselecting leaves the other side as it was.
				if (selected)
				{
					final int oppCol = getOppositeUseColumn(cbColumn);
					if (oppCol != -1)
					{
						final TableColumn tc = headerTable.getColumnModel().getColumn(oppCol);
						// The cast expects the opposite column to also carry a CheckBoxHeader,
						// which holds only when both 5 and 9 are Boolean columns.
						final CheckBoxHeader oppHdr = (CheckBoxHeader) tc.getHeaderRenderer();
						oppHdr.setSelected(false);

						for (int row = 0; row < headerTable.getRowCount(); row++)
						{
							final PosReconTableRow rowData = posReconTableModel.getRowData(row);
							if (oppCol == 5)
							{
								if (posReconTableModel.getIsUseFileSource())
								{
									rowData.setUseFile(false);
								}
								else
								{
									rowData.setUseNeo(false);
								}
							}
							else
							{
								if (posReconTableModel.getIsUseFileSource())
								{
									rowData.setUseNeo(false);
								}
								else
								{
									rowData.setUseFile(false);
								}
							}
						}
					}
				}

				for (int ii = 0; ii < ilisteners.length; ii++)
				{
					addItemListener(ilisteners[ii]);
				}

				for (int ii = 0; ii < mlisteners.length; ii++)
				{
					headerTable.getTableHeader().addMouseListener(mlisteners[ii]);
				}

				// Second refresh, so the cleared opposite-side flags show as well.
				posReconTableModel.fireTableDataChanged();
			}
		}

		@SuppressWarnings("synthetic-access")
		private class CheckBoxHeaderMouseAdapter extends MouseAdapter
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// Mapping the view column to the model index keeps the match correct after the
				// user reorders columns.
				final int viewColumn = headerTable.getTableHeader().columnAtPoint(e.getPoint());
				final int modelColumn = headerTable.convertColumnIndexToModel(viewColumn);
				if (modelColumn == cbColumn)
				{
					// doClick toggles the checkbox, which fires its item listener and so sets or
					// clears the whole column.
					doClick();
				}
			}
		}

		/**
		 * Returns itself whatever the value is, so the header always paints the checkbox's current
		 * checked state.
		 */
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
				final int row, final int column)
		{
			return this;
		}

		/**
		 * Pairs the two use columns, 5 and 9; any other column gives -1.
		 */
		private int getOppositeUseColumn(final int col)
		{
			int retval = -1;
			switch (col)
			{
			case 5:
				retval = 9;
				break;

			case 9:
				retval = 5;
				break;

			default:
				break;
			}

			return retval;
		}
	}
}
