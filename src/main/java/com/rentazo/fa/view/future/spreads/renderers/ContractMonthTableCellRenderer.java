/*
 * Renders the contract header cells of the calendar spread table, where one contract name may span
 * several cells. The prepare step picks the text and colors and keeps this cell's span data; the
 * paint that follows reads it and draws only the part of the spanned text that falls inside this
 * cell. It shifts the text left by the widths of the spanned columns before this one so the pieces
 * line up, then draws grid lines over it.
 */
package com.rentazo.fa.view.future.spreads.renderers;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.colorpacks.ColorPackUtil;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpreadSettingsProvider;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.fa.view.future.spreads.SpanData;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;

public class ContractMonthTableCellRenderer extends DefaultFutureTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private SpanData spanData;

	/**
	 * Replaced from the master user's saved default symbology on every prepare call; paint reads
	 * it to decide whether to split the text over two rows.
	 */
	private String symbologyType = "T";

	public ContractMonthTableCellRenderer(FutureSpreadSettingsProvider settings) {
		super(settings);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();

		this.symbologyType = UserData.getMasterUser().getSavedDefaultSymbology();

		// get the span data that represents the root cell for this cell if it belongs to a span
		this.spanData = ((FutureCalendarSpreadTableModel) table.getModel()).getSpan(row, column);

		// A cell inside a span shows the text of its span's root cell, so every piece of the span
		// draws the same string.
		if (this.spanData != null) {
			Object value = table.getValueAt(spanData.getRootRow(), this.spanData.getRootColumn());
			if (value != null) {
				setText(value.toString());
			}
		}

		Color f1_colorPackBG = null;
		Color f1_colorPackFG = null;

		// A contract value overrides the span text with its display symbol; color-pack colors are
		// applied only when both background and foreground were found.
		if (object instanceof FutureContract) {
			FutureContract contract = (FutureContract) object;

			if (FutureSpreadsUtil.shouldUseColorPack(contract)) {
				f1_colorPackBG = ColorPackUtil.determineBackgroundColor(contract.getSymbolData());
				f1_colorPackFG = ColorPackUtil.determineForegroundColor(contract.getSymbolData());
			}
			setText(contract.getSymbolData().getDisplaySymbolString());
		}

		if (f1_colorPackBG != null && f1_colorPackFG != null) {
			setBackground(f1_colorPackBG);
			setForeground(f1_colorPackFG);
		}
		else {
			setBackground(this.contractHeaderColorBg);
			setForeground(this.contractHeaderColorFg);
		}

		// Shares the left-border rule of the base class but never draws it for the fixed column
		// layout.
		showLeftBorder = isLeftCell(column, model) && !model.isFixedColumn();

		return this;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		initFontSmoothing(g2d);

		FontMetrics metrics = g2d.getFontMetrics();
		Rectangle2D rect = metrics.getStringBounds(getText(), g2d);

		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());

		g2d.setColor(getForeground());

		// spanData, row and col are whatever the last prepare call stored, so this paint relies on
		// JTable preparing the same cell just before painting it.
		FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table.getModel();
		boolean isFixedColumn = model.isFixedColumn();

		// default base (root) col and row
		double relativeColumn = 0;
		double relativeRow = 0;

		int rootColumn = 0;
		int rootRow = 0;
		int rowSpan = 0;

		if (this.spanData != null) {
			rootColumn = this.spanData.getRootColumn();
			rootRow = this.spanData.getRootRow();

			// position of this cell relative to the root cell of its span
			relativeColumn = col - rootColumn;
			relativeRow = row - rootRow;
			rowSpan = this.spanData.getRowSpan();
		}

		// begin with a small negative offset so the text sits a little to the left
		double xOffsetDbl = -3;

		// Example: the third column of a span (relativeColumn 2), with earlier columns 60 and 50
		// wide, gives -3 + 50 + 60 = 107, so the text starts at x = -107 and continues from where
		// the two earlier cells cut it off.
		for (int i = 0; i < relativeColumn; i++) {
			// add the widths of the spanned columns to the left of this cell
			int width = table.getColumnModel().getColumn(col - i - 1).getWidth();
			xOffsetDbl += width;
		}

		int xOffset = (int) xOffsetDbl;

		// Skips drawing once the text would start to the right of this cell's own edge.
		if (-xOffset <= getWidth()) {
			if (isFixedColumn
					&& (this.symbologyType.equals("BLT") || this.symbologyType.equals("GLA"))) {

				int x = -xOffset;
				int y = (int) rect.getHeight() - 1;

				// GLA splits at the first '@' and any other type at the last space; -1 means the
				// text has no separator.
				int separatorIndex = this.symbologyType.equals("GLA") ? getText().indexOf('@') : getText()
						.lastIndexOf(' ');

				if (relativeRow == 0.0) {
					String str = separatorIndex >= 0 ? getText().substring(0, separatorIndex) : getText();

					g2d.drawString(str, x, y);
				}
				else if (relativeRow == 1.0 && separatorIndex >= 0) {
					// The second row keeps the '@' for GLA but drops the space for the other type;
					// with no separator it draws nothing.
					String str = this.symbologyType.equals("GLA") ? getText().substring(separatorIndex)
							: getText().substring(separatorIndex + 1);

					g2d.drawString(str, x, y);
				}
			}
			else {
				int x = -xOffset;

				if (!isFixedColumn) {
					x += 2;
				}

				if (relativeRow == 0) {
					// String bounds sit above the baseline, so centerY is negative; with height 18
					// and centerY -5 the baseline is 23 here and 5 in the row below, which is 23
					// minus 18, placing the text centered on the line between the two rows.
					g2d.drawString(getText(), x, (int) (getHeight() - Math.floor(rect.getCenterY())));
				}
				else if (relativeRow == 1.0) {
					g2d.drawString(getText(), x, (int) -Math.floor(rect.getCenterY()));
				}
			}
		}

		// determine if the bottom border needs to be drawn
		this.showBottomBorder = relativeRow == rowSpan - 1 || (isFixedColumn && row == model.getRowOffset() - 1);

		// Without span data rowSpan is 0, so relativeRow 0 never equals -1 and only the
		// fixed-column rule can turn this border on.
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

}
