/*
 * Base renderer for the spread table cells. Each prepare call records the table, row and column,
 * then resets text, colors, border and font; subclasses and paint read that state afterwards.
 * Helper methods turn the recorded coordinates into a cell's place within its column group, its
 * bid or ask side, and the price or size text of a spread. Painting applies desktop font hints and
 * antialiasing before the text, then draws grid lines on the left and bottom edges when flagged.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTable;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.SpreadPrice;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base cell renderer. Contains cell border drawing code.
 */

public class DefaultFutureTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	protected FutureCalendarSpreadTable table;

	protected int col;

	protected int row;

	protected FutureSpreadSettingsProvider settings;

	protected boolean showLeftBorder = true;

	protected boolean showBottomBorder = false;

	protected Font normalFont = null;

	protected Font boldFont = null;

	protected Color defaultColorBg = Color.LIGHT_GRAY;

	protected Color defaultColorFg = Color.BLACK;

	protected Color contractHeaderColorBg = new Color(152, 152, 152);

	protected Color contractHeaderColorFg = Color.BLACK;

	protected Color spreadHeaderColorBg = new Color(180, 180, 180);

	protected Color spreadHeaderColorFg = Color.BLACK;

	protected Border emptyBorder = new EmptyBorder(0, 0, 0, 0);

	protected Border leftIndentBorder = new EmptyBorder(0, 5, 0, 0);

	private boolean isDefaultRenderer = false;

	/**
	 * Static, so one cache serves all instances and is keyed only by the input color.
	 */
	private static final HashMap<Color, Color> noSpreadPriceColorMap = new HashMap<Color, Color>();

	protected Map<?, ?> desktopFontHints;

	public DefaultFutureTableCellRenderer(FutureSpreadSettingsProvider settings) {
		this(settings, false);
	}

	public DefaultFutureTableCellRenderer(FutureSpreadSettingsProvider settings, boolean isDefaultRenderer) {
		this.settings = settings;
		this.isDefaultRenderer = isDefaultRenderer;
		Toolkit tk = Toolkit.getDefaultToolkit();
		this.desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");

		setOpaque(true);
		// Picks black or white text by the brightness of the default background; the threshold is
		// 150.
		int lum = ColoredButtonUtil.getLuminence(this.defaultColorBg);

		if (lum > 150) {
			this.defaultColorFg = Color.BLACK;
		}
		else {
			this.defaultColorFg = Color.WHITE;
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Passes an empty value so the superclass sets no text; subclasses set their own
		// afterwards.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

		this.table = (FutureCalendarSpreadTable) table;
		this.row = row;
		this.col = column;

		// Read again on every call; the bold font below is built only once, from the first font
		// seen, one point larger.
		this.normalFont = this.settings.getDefaultSettings().getFont("font");

		if (this.boldFont == null) {
			this.boldFont = new Font(this.normalFont.getFontName(), Font.BOLD, this.normalFont.getSize() + 1);
		}

		setText("");

		setBackground(this.defaultColorBg);
		setForeground(this.defaultColorFg);
		setBorder(this.emptyBorder);
		setFont(this.normalFont);

		// Only the default-renderer instance sets the left border here, and only for columns below
		// 4; other subclasses set it themselves.
		if (this.isDefaultRenderer) {
			FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
			this.showLeftBorder = isLeftCell(column, model) && !model.isFixedColumn() && column < 4;
		}

		return this;
	}

	/**
	 * Fixed layout draws the left edge only at column 1; otherwise it is drawn at each multiple of
	 * the column spread, e.g. columns 0, 3 and 6 for a spread of 3.
	 */
	protected boolean isLeftCell(int column, FutureCalendarSpreadTableModel model) {
		if (model.isFixedColumn()) {
			return column == 1;
		}

		return column % model.getColumnSpread() == 0;
	}

	/**
	 * Example: spread 3 and column 7 give base 6 and offset 1; the fixed layout subtracts 1 more
	 * for its leading column, giving 0.
	 */
	protected int getRelativeColumn() {
		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) this.table.getModel();
		int columnSpread = model.getColumnSpread();
		int baseColumn = columnSpread * (this.col / columnSpread);

		if (model.isFixedColumn()) {
			return this.col - baseColumn - 1;
		}

		return this.col - baseColumn;
	}

	/**
	 * The upper-row contract check runs first: the row found by stepping 3 rows (with last price)
	 * or 2 rows back from the row offset is not a bid, and the row after it is a bid.
	 */
	protected boolean isBid() {
		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) this.table.getModel();

		if (this.settings.getDefaultSettings().getBoolean("show.upper.row.contract")) {
			int rowOffset = model.getRowOffset();

			if (this.settings.getDefaultSettings().getBoolean("show.last.price")) {
				rowOffset -= 3;
			}
			else {
				rowOffset -= 2;
			}

			if (this.row == rowOffset) {
				return false;
			}
			else if (this.row == rowOffset + 1) {
				return true;
			}
		}

		int baseRow = model.getBaseRow(this.row, model.getRowOffset());
		int rowOffset = this.row - baseRow;

		// Row headers shift the block by one row, so offset 1 marks the first line; spread
		// renderers treat it as not a bid and all other renderers treat it as a bid.
		if (this.settings.getDefaultSettings().getBoolean("show.row.headers")) {
			if (model.isFixedColumn()) {
				rowOffset--;
			}

			if (this instanceof FutureSpreadRenderer) {
				if (rowOffset - 1 == 0) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				if (rowOffset - 1 == 0) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		else {
			if (rowOffset == 0) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Offset 0 gives the price, 1 the size and 2 the C size; any other offset, or a null size,
	 * gives an empty string.
	 */
	protected String getSpreadPriceText(SpreadPrice spread) {
		String text = "";

		int colOffset = getRelativeColumn();

		if (colOffset == 0) {
			text = spread.getPriceString();
		}
		else if (colOffset == 1) {
			Integer size = spread.getSize();

			if (size != null) {
				text = Integer.toString(size.intValue());
			}
		}
		else if (colOffset == 2) {
			Integer size = spread.getCSize();

			if (size != null) {
				text = Integer.toString(size.intValue());
			}
		}

		return text;
	}

	public Color getNoSpreadPriceColor(Color spreadPriceColor) {
		Color bg = noSpreadPriceColorMap.get(spreadPriceColor);

		if (bg == null) {
			// Mixes 70% of the spread color with 30% of the default background, and computes each
			// color's blend once.
			bg = LAFTheme.blendColor(spreadPriceColor, this.defaultColorBg, 0.7, 0.3);
			noSpreadPriceColorMap.put(spreadPriceColor, bg);
		}

		return bg;
	}

	public Color getGridLineColor() {
		return Color.DARK_GRAY;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		initFontSmoothing(g2d);

		// Hints are set before the superclass paints so its text uses them; the borders are drawn
		// afterwards so they lie on top.
		super.paintComponent(g);

		if (this.showBottomBorder) {
			// draw borders using the grid line color
			g2d.setColor(getGridLineColor());
			// the bottom line
			g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		}

		if (this.showLeftBorder) {
			// draw borders using the grid line color
			g2d.setColor(getGridLineColor());
			// the left line
			g2d.drawLine(0, 0, 0, getHeight());
		}
	}

	public void initFontSmoothing(Graphics2D g2d) {
		if (this.desktopFontHints != null) {
			g2d.addRenderingHints(this.desktopFontHints);
		}

		// Antialiasing is switched on after the desktop hints, so it stays on even if those hints
		// set it otherwise.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
}
