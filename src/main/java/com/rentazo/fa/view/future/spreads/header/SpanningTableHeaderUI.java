/*
 * Paints a table header in which each label spans a group of adjacent columns; the model's column
 * spread sets the group size. paint walks the columns, summing each width plus the margin, and
 * after every full group passes the group's rectangle and the model index of its last column to
 * paintCell. paintCell sets that column's header text from its contract and renders it with the
 * delegate renderer. When the contract uses a color pack and both colors resolve, it uses a
 * centered renderer in those colors instead, then stamps the result through the renderer pane.
 */
package com.rentazo.fa.view.future.spreads.header;

import com.rentazo.fa.data.colorpacks.ColorPackUtil;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTable;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SpanningTableHeaderUI extends BasicTableHeaderUI {
	TableCellRenderer delegateRenderer;

	SpanningTableHeaderUI(TableCellRenderer delegateRenderer) {
		super();

		this.delegateRenderer = delegateRenderer;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (header.getColumnModel().getColumnCount() <= 0) {
			return;
		}

		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) header.getTable().getModel();
		int colSpan = model.getColumnSpread();
		Rectangle clip = g.getClipBounds();
		Dimension headerSize = header.getSize();

		int columnMargin = header.getColumnModel().getColumnMargin();
		Enumeration<TableColumn> columnEnum = header.getColumnModel().getColumns();

		int index = 0;
		int xPos = 0;
		int width = 0;
		while (columnEnum.hasMoreElements()) {
			TableColumn tableColumn = columnEnum.nextElement();

			width += tableColumn.getWidth() + columnMargin;

			// A group ends at every colSpan-th column. For example, with colSpan 2, widths of 50
			// and margin 1, the groups are drawn at x 1 and x 103, each 102 wide. Leftover columns
			// that do not complete a group get no label.
			if ((index + 1) % colSpan == 0) {
				Rectangle cellRect = new Rectangle(xPos + 1, 0, width, headerSize.height + 1);

				// Groups that do not touch the clip are skipped.
				if (cellRect.intersects(clip)) {
					paintCell(g, cellRect, tableColumn.getModelIndex());
				}

				xPos += width;
				width = 0;
			}

			index++;
		}
	}

	private void paintCell(Graphics g, Rectangle cellRect, int columnIndex) {
		TableColumn column = header.getColumnModel().getColumn(columnIndex);
		FutureCalendarSpreadTable table = (FutureCalendarSpreadTable) header.getTable();
		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
		FutureContract contract = model.getColumnContractMonth(columnIndex);
		FutureSpreadDefaults defaults = table.getDefaultSettings();
		
		if (contract != null) {
			// With show.upper.row.contract on, a fixed-column model shows an empty label;
			// otherwise the label is the contract's display symbol. The value is stored on the
			// column itself, so it persists after painting.
			column.setHeaderValue(defaults.getBoolean("show.upper.row.contract") && model.isFixedColumn() ? "" : contract.getSymbolData().getDisplaySymbolString());
		}

		Component c = this.delegateRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex);

		// A color-pack contract gets a fresh renderer only when both colors resolve; otherwise the
		// delegate's component is kept.
		if (contract != null && FutureSpreadsUtil.shouldUseColorPack(contract)) {
			Color bgColor = ColorPackUtil.determineBackgroundColor(contract.getSymbolData());
			Color fgColor = ColorPackUtil.determineForegroundColor(contract.getSymbolData());

			if (bgColor != null && fgColor != null) {
				DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
				headerRenderer.setBackground(bgColor);
				headerRenderer.setForeground(fgColor);
				headerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

				c = headerRenderer.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, columnIndex);

				((JComponent) c).setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.DARK_GRAY));
				((JComponent) c).setFont(defaults.getFont("font"));
			}
		}

		// Adding the component to the renderer pane parents it before paintComponent stamps it
		// into the cell rectangle with validation on.
		this.rendererPane.add(c);
		this.rendererPane.paintComponent(g, c, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}
}
