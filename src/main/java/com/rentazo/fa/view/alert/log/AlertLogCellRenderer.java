package com.rentazo.fa.view.alert.log;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Supplies the renderer for use in the alert log table
 */
public class AlertLogCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Header rows are filled with a vertical gradient from this light top color to BOTTOM_COLOR.
	 */
	public static final Color TOP_COLOR = new Color(0xF0, 0xF0, 0xF0);
	public static final Color BOTTOM_COLOR = new Color(0xA0, 0xA0, 0xA0);
	private static final Color SELECTED_BORDER_COLOR_DEFAULT = new Color(32, 64, 180);
	private boolean isSelected;
	private boolean hasFocus;
	private int row;
	private int column;
	private String value;
	private AlertLogTableModel.AlertLogRow logRow = null;
	private ColorScheme colorScheme;
	private Font tableFont;
	private Font activeFont;
	private Font notActiveFont;

	private int fontHeight;
	private FontMetrics fontMetrics;
	private JTable theTable;
	private Map desktopHints;
	private boolean isActiveStyleRow = false;
	private boolean isAlertTypeCell = false;

	/**
	 * Time format for date values
	 */
	private static final DateFormat TIME_FORMAT = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);

	public AlertLogCellRenderer() {
		final Toolkit tk = Toolkit.getDefaultToolkit();
		// The desktop font hints may be absent; paintComponent then draws without them.
		desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");
	}

	public AlertLogCellRenderer(final ColorScheme colorScheme) {
		this();
		this.colorScheme = colorScheme;

	}

	/**
	 * Sets the value for the text field
	 * 
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int,
	 *          int)
	 */
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		// Kept so that painting can later read the table's font and its root view's color scheme.
		theTable = table;
		// Need to handle the null value separately
		if (value == null) {
			this.value = "";
		}
		// Handle Date values
		if (value instanceof Date) {
			this.value = TIME_FORMAT.format((Date) value);
		} else if (value instanceof SymbolData) {
			this.value = ((SymbolData) value).getDisplaySymbolString();
		} else if (value instanceof SymbologyInfo) {
			this.value = ((SymbologyInfo) value).getDisplayString();
		} else if (value instanceof String) {
			this.value = (String) value;
		}

		this.isSelected = isSelected;
		this.hasFocus = hasFocus;
		this.row = row;
		this.column = column;
		// One renderer instance serves every cell, so these per-cell flags are reset on each call.
		isActiveStyleRow = false;
		isAlertTypeCell = false;
		String tooltip = null;
		final TableModel model = table.getModel();
		if (model instanceof AlertLogTableModel) {

			// The view indices are converted so that sorting or column moves still reach the right
			// model row and field.
			final int modelColumn = table.convertColumnIndexToModel(column);
			final int modelRow = table.convertRowIndexToModel(row);

			final AlertLogTableModel logModel = (AlertLogTableModel) model;
			isAlertTypeCell = logModel.isTypeColumn(modelColumn);
			logRow = logModel.getLogRowAt(modelRow);
			final AlertLogItem item = logModel.getLogItemAt(modelRow, modelColumn);
			if (item != null) {
				tooltip = item.getTooltip();
				// only the alert type field of an item is treated as a type cell
				isAlertTypeCell = false;
				final String fieldId = item.getField();
				if (fieldId != null) {
					if ("General.Type".equalsIgnoreCase(fieldId)) {
						isAlertTypeCell = true;
					}
				}
			}
			// check the status of this row
			if (logRow.isColumnHeaders()) {
				// use the active style for the column headers
				isActiveStyleRow = true;
			} else {
				boolean mustAck = false;
				final AlertBase alertBase = logRow.getAlertEvent();
				if (alertBase != null) {
					final AlertScheme scheme = alertBase.getAlertScheme();
					if (scheme != null) {
						mustAck = scheme.isMustAcknowledegAlert() || AlertScheme.AlertLevel.CRITICAL.equals(scheme.getAlertLevel())
								|| scheme.isFlashLogRowUntilUserAction();
					}
					// The active style lasts only while the alert is unacknowledged and its scheme
					// asks for attention. Rows without an alert event keep the normal style.
					isActiveStyleRow = !alertBase.isAcknowledeged() && mustAck;
				}

			}
		}
		this.setToolTipText(tooltip);

		// hasFocus is passed as false, so the superclass never sets up a focus border for the
		// cell.
		return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	}

	public void setFont(final Font tableFont) {
		this.tableFont = tableFont;
		// need to cache off the current state of the font
		fontMetrics = this.getFontMetrics(tableFont);
		// The ascent serves as the text baseline offset when painting.
		fontHeight = fontMetrics.getAscent();
		// Active rows are drawn bold and all other rows italic.
		activeFont = tableFont.deriveFont(Font.BOLD);
		notActiveFont = tableFont.deriveFont(Font.ITALIC);

	}

	public void setColorScheme(final ColorScheme colorScheme) {
		this.colorScheme = colorScheme;

	}

	/**
	 * Retrieve data from the table and the view hosting it for rendering the row
	 */
	private void initPaintVariables() {

		// do it pseudo lazy...
		// save effort till needed
		// ensure some of the more standard view items are initialized correctly

		// default the ColorScheme to what we are currently running
		if (colorScheme == null) {
			// With no scheme supplied, the table must sit under a root view that supplies the
			// current scheme.
			final View rootView = ViewUtil.getRootView(theTable);
			final ColorScheme currentScheme = rootView.getCurrentColorScheme();
			this.setColorScheme(currentScheme);
		}

		// ensure the font is initialized correctly
		if (theTable != null) {
			final Font newTableFont = theTable.getFont();			
			// This is a reference comparison, so the cached metrics and derived fonts are rebuilt
			// whenever the table's font object changes.
			if (tableFont != newTableFont) {
				this.setFont(newTableFont);
			}
		}

	}

	/*
	 * Paints the component
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	public void paintComponent(final Graphics g) {
		initPaintVariables();

		// Drawing happens on a copy so the hints and font do not leak into the caller's Graphics.
		// The copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		if (desktopHints != null) {
			g2.addRenderingHints(desktopHints);
		}
		if (isActiveStyleRow) {
			g2.setFont(activeFont);
		} else {
			g2.setFont(notActiveFont);
		}

		final int w = getWidth();
		final int h = getHeight();
		// This centers the text vertically. For example, h=20 and ascent 12 give (20-2-12)>>1 = 3,
		// so the baseline sits at 15. A font taller than the row clamps the offset to 0.
		int yTextOffset = (h - 2 - fontHeight) >> 1;
		if (yTextOffset < 0) {
			yTextOffset = 0;
		}

		final boolean isHeader = logRow != null && logRow.isColumnHeaders();
		if (isHeader) {
			// paint a gradient for the column headers
			final GradientPaint gp = new GradientPaint(0, 0, TOP_COLOR, 0, h, BOTTOM_COLOR);
			g2.setPaint(gp);
			g2.fillRect(0, 0, w, h);
			g2.setColor(Color.BLACK);
			g2.drawString(value, 2, fontHeight + yTextOffset);

			if (isSelected) {
				g2.setColor(getSelectedBorderColor());
			} else {
				g2.setColor(Color.DARK_GRAY);
			}
			// Header rows always get top and bottom edge lines, colored by selection.
			g2.drawLine(0, 0, w - 1, 0);
			g2.drawLine(0, h - 1, w - 1, h - 1);
		} else {
			g2.setColor(getBgColor(isSelected));
			g2.fillRect(0, 0, w, h);
			g2.setColor(getFgColor(isSelected));
			g2.drawString(value, 2, fontHeight + yTextOffset);

			if (isSelected) {
				// Selected rows are framed with the renderer's own background color.
				g2.setColor(getBackground());
				g2.drawLine(0, 0, w - 1, 0);
				g2.drawLine(0, h - 1, w - 1, h - 1);
			}
		}
		g2.dispose();
	}

	private Color getSelectedBorderColor() {
		Color color = colorScheme.getColor("HILITE");
		// This falls back when the scheme defines no HILITE color.
		if (color == null) {
			color = SELECTED_BORDER_COLOR_DEFAULT;
		}
		return color;
	}

	private Color getBgColor(final boolean isSelected) {
		Color bgColor = getBackground();
		if (!isSelected) {
			bgColor = colorScheme.getColor("BG");
			// Odd view rows use BG1 so the stripes follow the displayed order.
			if (row % 2 != 0) {
				bgColor = colorScheme.getColor("BG1");
			}
		}
		// alert type cells use the row's cell color
		if (logRow != null && !logRow.isColumnHeaders() && isAlertTypeCell) {
			// The type cell color wins even over the selection background.
			bgColor = logRow.getCellColor();
		}
		return bgColor;
	}

	private Color getFgColor(final boolean isSelected) {
		Color fgColor = getForeground();
		if (!isSelected) {
			fgColor = colorScheme.getColor("FG");
		}
		// alert type cells use the scheme's popup message color
		if (logRow != null && !logRow.isColumnHeaders() && isAlertTypeCell) {
			final AlertBase alertEvent = logRow.getAlertEvent();
			if (alertEvent != null) {
				final AlertScheme scheme = alertEvent.getAlertScheme();
				if (scheme != null) {
					fgColor = scheme.getPopupMsgFgColor();
				}
			}
		}
		return fgColor;
	}

	/**
	 * Returns the text last set for rendering
	 */
	public String toString() {
		return value;
	}

}
