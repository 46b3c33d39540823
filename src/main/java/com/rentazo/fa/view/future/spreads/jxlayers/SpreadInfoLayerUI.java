/*
 * Draws a hover highlight over a FutureCalendarSpreadTable held in a JLayer. Mouse motion over the
 * table finds the block of cells that forms the hovered spread. Paint then shades that block green
 * and darkens the strip above it and the band to its left. processMouseMotionEvent works out all
 * the geometry into the instance fields and then repaints, so paint only reads the state the last
 * event left behind. A null drawPoint tells paint to draw nothing, and both handlers depend on
 * installUI having set the layer's event mask.
 */
package com.rentazo.fa.view.future.spreads.jxlayers;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTable;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadDefaults;
import com.rentazo.fa.view.future.spreads.renderers.ContractMonthTableCellRenderer;
import com.rentazo.fa.view.future.spreads.renderers.FutureSpreadRenderer;
import com.rentazo.fa.view.future.spreads.renderers.FuturesContractRenderer;
import com.rentazo.fa.view.future.spreads.renderers.LastPriceCellRenderer;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableCellRenderer;

public class SpreadInfoLayerUI extends LayerUI<JComponent> {
	FutureSpread value = null;
	/**
	 * Root cell of the hovered spread in layer coordinates, rebuilt on each qualifying mouse move.
	 */
	Rectangle cellRect = null;
	/**
	 * Layer-coordinate origin of cellRect; when it is null, paint draws nothing.
	 */
	Point drawPoint = null;
	String pricingModeString = "";
	Point mousePoint = null;
	/**
	 * Summed width of the columnSpread columns and summed height of the rowSpread rows that make
	 * up one spread block.
	 */
	int columnWidth = 0;
	int rowHeight = 0;

	int spreadX = 0;
	int spreadWidth = 0;
	int spreadHeight = 0;

	/**
	 * Width of the scroll pane's upper-left corner, used as the left limit that the highlight must
	 * not cover.
	 */
	int fixedWidth = 0;
	/**
	 * Set when the hovered block is in the first block row and in block column 0 or 1; paint then
	 * measures against fixedWidth instead of columnWidth.
	 */
	boolean isFirstRowCol = false;

	public SpreadInfoLayerUI(FutureCalendarSpreadTable table) {
		super();
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		JLayer l = (JLayer) c;

		// Enable events that the LayerUI wants.
		l.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		JLayer l = (JLayer) c;

		// Disable events.
		l.setLayerEventMask(0);
	}

	protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
		// This method is called only if the event mask
		// for this component is enabled, and the specified
		// event is an instance of MouseEvent.
		if (e.getID() == MouseEvent.MOUSE_EXITED) {
			// Leaving the layer clears the highlight; mousePoint is kept, but paint needs both
			// points to draw.
			drawPoint = null;
			l.repaint();
		}
		super.processMouseEvent(e, l);
	}

	protected void processMouseMotionEvent(MouseEvent e,
			JLayer<? extends JComponent> l) {
		// This method is called only if the event mask
		// for this component is enabled, and the specified
		// event is an instance of MouseMotionEvent.
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			Point point = e.getPoint();
			// The source is the table inside the layer, so point is in table coordinates; any
			// other source clears the highlight.
			Object source = e.getSource();
			if (source instanceof FutureCalendarSpreadTable) {
				FutureCalendarSpreadTable table = (FutureCalendarSpreadTable) source;
				FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) table
						.getModel();
				FutureSpreadDefaults defaultSettings = table
						.getDefaultSettings();
				// A missing defaults object or key counts as row headers hidden.
				Boolean bool = (defaultSettings == null ? null
						: defaultSettings.getBoolean("show.row.headers"));
				// Don't show if row headers are shown
				if (bool != null && bool.booleanValue()) {
					drawPoint = null;
				} else if (model != null) {
					int row = table.rowAtPoint(point);
					int column = table.columnAtPoint(point);
					// The hovered row and column are stored in the model even when no highlight
					// ends up drawn.
					model.setMouseRow(row);
					model.setMouseCol(column);
					value = model.getSpreadAt(row, column);
					mousePoint = SwingUtilities.convertPoint(
							(Component) source, point, l);
					// cell.x is the root column and cell.y the root row, as the getCellRect call
					// below shows; a null cell clears the highlight.
					Point cell = model.getRootCellForSpread(row, column);
					if (cell != null) {
						int columnSpread = model.getColumnSpread();
						int rowSpread = model.getRowSpread();
						table.getRowHeight(rowSpread);
						columnWidth = 0;
						this.rowHeight = 0;
						// Example: with columnSpread 2 and root column 4, columnWidth becomes the
						// width of columns 4 and 5.
						for (int c = 0; c < columnSpread; c++) {
							columnWidth += table.getColumnModel()
									.getColumn(cell.x + c).getWidth();
						}
						for (int r = 0; r < rowSpread; r++) {
							this.rowHeight += table.getRowHeight(cell.y + r);
						}
						
						// Assumes the table sits in a JViewport inside a JScrollPane that has an
						// upper-left corner component; otherwise this cast or the getWidth call
						// throws.
						fixedWidth = ((JScrollPane)table.getParent().getParent()).getCorner(JScrollPane.UPPER_LEFT_CORNER).getWidth();
						spreadX = 0;
						spreadWidth = 0;
						isFirstRowCol = false;
						// Only the first column in the hovered row drawn by a contract, month or
						// last-price renderer sets spreadX; if there is none, spreadX stays 0.
						for(int cc = 0; cc < model.getColumnCount(); cc++) {
							TableCellRenderer renderer = table.getCellRenderer(row, cc);
							if(renderer instanceof FuturesContractRenderer || renderer instanceof ContractMonthTableCellRenderer ||
									renderer instanceof LastPriceCellRenderer) {
								int scrollHPos = ((JViewport)table.getParent()).getViewPosition().x;
								Rectangle r2 = table.getCellRect(row, cc, true);
								// Subtracting the horizontal scroll offset makes spreadX relative
								// to the visible viewport.
								spreadX = r2.x - scrollHPos;
								
								// Integer division turns cell indices into block indices; for
								// example, row 5 with rowSpread 2 is block row 2.
								int spreadRow = row / rowSpread, spreadCol = column / columnSpread;
								int scrollRatio = scrollHPos / columnWidth;
								// In later block rows, spreadX drops to 0 once the view is
								// scrolled by at least spreadRow block widths; otherwise it shifts
								// right by fixedWidth and is kept at no less than fixedWidth - 1.
								// Example: scrollHPos 250 and columnWidth 100 give scrollRatio 2,
								// so block row 2 gets 0 and block row 3 gets the shift.
								if(!(spreadRow > 0)) {
									if(spreadRow == 0 && spreadCol <= 1) { // this is the first row and the first or second column
										isFirstRowCol = true;
									}
								} else {
									if(scrollRatio >= spreadRow)
										spreadX = 0;
									else {
										spreadX += fixedWidth;
										if(spreadX <= fixedWidth)
											spreadX = fixedWidth - 1;
									}
								}
								break;
							}
						}
						spreadWidth = table.getWidth() - spreadX;
						
						spreadHeight = 0;
						for(int rr = model.getRowCount() - 1; rr >= 0; rr--) {
							TableCellRenderer renderer = table.getCellRenderer(rr, column);
							if(renderer instanceof FutureSpreadRenderer || renderer instanceof LastPriceCellRenderer) {
								int scrollVPos = ((JViewport)table.getParent()).getViewPosition().y;
								spreadHeight = table.getRowHeight() * (rr + 2 /* add header, add the 0 */) - scrollVPos;
								break;
							}
						}
						
						// The cell rectangle is taken without spacing, then moved into layer
						// coordinates so that drawPoint and cellRect share the space paint uses.
						cellRect = table.getCellRect(cell.y, cell.x, false);
						drawPoint = SwingUtilities.convertPoint(
								(Component) source, cellRect.x, cellRect.y, l);
						cellRect = new Rectangle(drawPoint.x, drawPoint.y,
								cellRect.width, cellRect.height);
						// A root cell with no spread at the hovered position still clears the
						// highlight.
						FutureSpread s = model.getSpreadAt(row, column);
						if (s == null)
							drawPoint = null;
					} else {
						drawPoint = null;
					}
				}
				l.repaint();
			} else {
				drawPoint = null;
				l.repaint();
			}
		}
	}

	static BasicStroke threeWeight = new BasicStroke(3f);

	public void paint(final Graphics g, JComponent c) {
		super.paint(g, c);

		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		if (drawPoint != null && mousePoint != null) {
			// scrollAdjust is negative when the block's left edge is within one edge width
			// (fixedWidth in the first-row-col case, else columnWidth) of the left side. Adding it
			// to x and to the width moves the left edge right and keeps the right edge where it
			// was.
			final int scrollAdjust = cellRect.x - (isFirstRowCol ? fixedWidth : columnWidth) < 0 ?  cellRect.x - (isFirstRowCol ? fixedWidth : columnWidth) + 1 : 0;
			final int scrollAdjustX = cellRect.x < columnWidth && !isFirstRowCol ? cellRect.x : cellRect.x - scrollAdjust;
			final int scrollAdjustWidth = cellRect.x < columnWidth && !isFirstRowCol ? columnWidth : columnWidth + scrollAdjust;
			
			// The strip is then clipped to start at fixedWidth, again keeping its right edge.
			// Example: with isFirstRowCol, fixedWidth 80, columnWidth 100 and cellRect.x 50,
			// scrollAdjust is -29, giving x 79 and width 71, clipped to x 80 and width 70, so the
			// strip ends at 150.
			final int scrollAdjX = scrollAdjustX < fixedWidth ? fixedWidth : scrollAdjustX;
			final int scrollWidth = scrollAdjustX < fixedWidth ? scrollAdjustWidth - (fixedWidth - scrollAdjustX) : scrollAdjustWidth;
			g2.setColor(ColoredButtonUtil.black60);
			// Darkens the strip from the top of the layer down to the block, then the row band
			// from spreadX (or 0) up to the block's left edge, one block high.
			g2.fillRect(scrollAdjX, 0, scrollWidth, cellRect.y);
			g2.fillRect(isFirstRowCol  || spreadX < 0? 0 : spreadX, cellRect.y, spreadX < 0 ? cellRect.x : cellRect.x - spreadX, rowHeight);
			// Translucent green is painted over the block itself, using the clipped strip's x and
			// width.
			g2.setColor(new Color(0, 204, 0, 50));
			g2.fillRect(scrollAdjX, cellRect.y, scrollWidth, rowHeight);
		}

	}
}
