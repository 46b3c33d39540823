package com.rentazo.fa.view.ioi.renderers;

import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ioi.IOITableState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * extension to default table cell renderer with ioi specific changes:
 * <p/> highlighting draws lines above and below the selected cells.
 * <p/> custom coloration based on IOI's group bid ask colors
 */
public class IOITableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Read once when the class loads. Later color scheme changes do not reach this highlight.
	 */
	private static final Color hiliteColor = ColorSchemeCollection.getMasterList().getCurrentColorScheme().getColor("HILITE");

	private static final Color bgDisabled = Color.LIGHT_GRAY;

	/**
	 * stores whether the cell is selected or not based on what's returned from
	 * getTableCellRendererComponent from the Table
	 */
	public boolean isSelected = false;

	/**
	 * One instance serves many cells. State set while configuring a cell lasts until that cell is
	 * painted.
	 */
	public IOITableCellRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable inTable,
												   Object inValue, boolean inIsSelected,
												   boolean inHasFocus, int inRow, int inColumn) {
		// Saved here because paintComponent gets no selection flag. The table paints each cell
		// right after configuring it.
		this.isSelected = inIsSelected;
		Component cellRenderer = super.getTableCellRendererComponent(inTable,
				inValue, inIsSelected, inHasFocus, inRow, inColumn);

		// The table must be an IOITableState, or this cast throws ClassCastException.
		IOITableState ioiTableState = (IOITableState) inTable;
		boolean isRowDisabled = ioiTableState.isRowDisabled(inRow);
		if (isRowDisabled) {
			Font newFont = cellRenderer.getFont().deriveFont(Font.ITALIC);
			cellRenderer.setFont(newFont);
		}
		// The view column is mapped to its model index so colors stay correct after columns are
		// reordered.
		TableColumn column = ioiTableState.getColumnModel().getColumn(inColumn);
		int modelColumnIndex = column.getModelIndex();
		// Disabled rows always get the light gray background, whatever the color source says.
		Color bgColor = isRowDisabled ? bgDisabled : ioiTableState.getBGColor(
				inRow, modelColumnIndex);
		cellRenderer.setBackground(bgColor);
		cellRenderer.setForeground(ioiTableState.getFGColor(inRow,
				modelColumnIndex));
		((JComponent) cellRenderer).setBorder(noFocusBorder);
		return cellRenderer;
	}

	/**
	 * override renderer painting to get our highlight painted above the
	 * background color of cell.
	 */
	protected void paintComponent(Graphics g) {
		// The highlight is drawn after the background so it is not painted over.
		super.paintComponent(g);

		int cellRectX = 0;
		int cellRectY = 0;
		int cellRectWidth = getWidth();
		int cellRectHeight = getHeight();

		// paint the highlight
		if (this.isSelected) {
			g.setColor(hiliteColor);
			// Draws lines at y=0 and y=height-1 only. A 20-pixel-high cell gets lines at rows 0
			// and 19.
			g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
			g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth,
					cellRectHeight - 1);
		}
	}
}
