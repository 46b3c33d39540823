/*
 * Paints log table cells by hand as plain text. getTableCellRendererComponent stores the cell's
 * table, text and row, and sets the tooltip from the model's LogItem. paintComponent then fills
 * the cell with the scheme's BG color, or BG1 on odd rows, and draws the text in FG. When the
 * constructor gets no scheme, the table's root view supplies one at the first paint.
 */
package com.rentazo.fa.view.log;

import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class LogCellRenderer extends DefaultTableCellRenderer
{
	protected static final int COL_HIGH = 1;
	protected static final int COL_LOW = 2;
	protected static final int COL_VOLUME = 3;
	protected static final int COL_BLOCK = 4;

	protected boolean hasFocus;
	protected ColorScheme colorScheme;

	protected Font tableFont;
	protected int fontHeight;
	protected FontMetrics fontMetrics;
	protected int row;
	protected int column;
	protected JTable theTable;
	protected boolean isSelected;
	protected boolean isEditable;
	protected String value;

	protected Map desktopHints;

	public LogCellRenderer(ColorScheme cs)
	{
		super();
		colorScheme = cs;

		Toolkit tk = Toolkit.getDefaultToolkit();
		desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		theTable = table;
		// The cell value must be a String or null, and null is drawn as empty text; any other type
		// fails the cast.
		value = (String) obj;
		if (value == null)
			value = "";

		this.isSelected = isSelected;
		this.hasFocus = hasFocus;
		this.row = row;
		this.column = column;

		TableModel model = table.getModel();
		String tooltip = null;
		// The tooltip stays null, clearing any earlier one, unless the model is a LogTableModel
		// holding a LogItem at this cell.
		if (model instanceof LogTableModel)
		{
			Object item = ((LogTableModel) model).getLogItemAt(row, column);
			if (item instanceof LogItem)
				tooltip = ((LogItem) item).getTooltip();
		}
		setToolTipText(tooltip);
		return super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
	}

	@Override
	public void setFont(Font aFont)
	{
		// Stores the font for painting without passing it to the superclass; fontHeight is the
		// ascent, used later as the text baseline.
		this.tableFont = aFont;
		fontMetrics = getFontMetrics(tableFont);
		fontHeight = fontMetrics.getAscent();
	}

	protected void setColorScheme(ColorScheme cs)
	{
		colorScheme = cs;
	}

	protected void initPaintVariables()
	{
		if (colorScheme == null)
		{
			View rootView = ViewUtil.getRootView(theTable);
			ColorScheme cs = rootView.getCurrentColorScheme();
			setColorScheme(cs);
		}

		// Set the font just before every paint, in case the table font
		// has changed
		if (theTable != null)
		{
			Font newTableFont = theTable.getFont();
			// Compared by identity, so metrics are recomputed only when the table hands out a
			// different Font object.
			if (tableFont != newTableFont)
				setFont(newTableFont);
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		initPaintVariables();

		if (desktopHints != null)
		{
			((Graphics2D) g).addRenderingHints(desktopHints);
		}

		// Get our colors
		Color fgColor = colorScheme.getColor("FG");
		Color bgColor = colorScheme.getColor("BG");
		if (row % 2 != 0)
			bgColor = colorScheme.getColor("BG1");

		g.setFont(tableFont);

		// Draw the background
		int cellRectWidth = getWidth();
		int cellRectHeight = getHeight();
		g.setColor(bgColor);
		g.fillRect(0, 0, cellRectWidth, cellRectHeight);

		// Display the string
		g.setColor(fgColor);
		// A 2-pixel left inset, with the baseline at the ascent so the top of the text meets the
		// cell's top edge.
		g.drawString(value, 2, fontHeight);
	}

	@Override
	public String toString()
	{
		return value;
	}
}
