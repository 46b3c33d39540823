/*
 * Builds and paints a small popup listing label/value details for the orders at one depth-table
 * cell, along with an outline and a downward arrow that tie it to that cell. setTableFont derives
 * the popup font from the table font, and setOrders fills the label/value map and order count
 * through DepthOrderInfoProvider. paintSelector outlines the cell, calls paintToolip to draw the
 * popup just below it, and then draws the arrow. The font, map and count are state shared across
 * these calls, so both setters should run before painting. When the map is empty, paintSelector
 * draws nothing at all.
 */
package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.depthtrade.prefs.DepthOrderInfoProvider;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingConstants;

public class DepthOrderTooltip {
	/**
	 * A translucent composite at 30% alpha, used only by the polygon-drawing branches of
	 * paintSelector.
	 */
	private AlphaComposite alphaFadedOverlay = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
	/**
	 * Caches the last derived size so that deriveFont runs only when the size actually changes.
	 */
	private int lastFontSize = 0;
	private Font font = null;
	/**
	 * The LinkedHashMap keeps the provider's insertion order, so rows paint in that order; keys
	 * are labels and values are display text.
	 */
	private LinkedHashMap<String, String> valuesMap = new LinkedHashMap<String, String> ();
	/**
	 * An "N Orders" header row is added only when this count is above one.
	 */
	private int numberOfOrders = 0;

	public DepthOrderTooltip () {
		super ();
	}

	/**
	 * Sizes the popup at 85% of the table font, raised to the scaled minimum of 10 and then capped
	 * at the table size. For example, size 16 gives 16*85/100 = 13 by integer division. If the
	 * scaled minimum exceeds the table size, the cap is applied last, so the popup is never larger
	 * than the table font.
	 */
	public void setTableFont (Font tableFont) {
		int tableFontSize = tableFont.getSize ();
		int orderTooltipSize = tableFontSize * 85 / 100;
		int minSize = ScaleUtil.deriveSize (10);
		if (orderTooltipSize < minSize) {
			orderTooltipSize = minSize;
		}
		if (orderTooltipSize > tableFontSize) {
			orderTooltipSize = tableFontSize;
		}
		if (lastFontSize != orderTooltipSize || font == null) {
			lastFontSize = orderTooltipSize;
			font = tableFont.deriveFont ((float) orderTooltipSize);
		}
	}

	/**
	 * The map is cleared first, so a null or empty collection leaves the popup empty and makes
	 * paintSelector return without drawing.
	 */
	public void setOrders (Collection<OEMessage> messages, SymbolData sd) {
		valuesMap.clear ();
		if (messages == null || messages.isEmpty ()) {
			numberOfOrders = 0;
			return;
		}
		numberOfOrders = messages.size ();
		DepthOrderInfoProvider.getOrderTooltipValues (messages, valuesMap, sd);
	}

	/**
	 * Paints with x,y as the top-left corner and restores the previous font at the end; the colour
	 * is left at the label colour.
	 */
	public void paintToolip (Graphics2D g, int x, int y) {
		// setup
		Font prev = g.getFont ();
		if (font != null) {
			g.setFont (font);
		}
		FontMetrics fm = g.getFontMetrics ();
		int widthLabels = 0;
		int widthValues = 0;
		int rows = valuesMap.size ();
		int rowHeight = fm.getHeight ();
		if (numberOfOrders > 1) {
			rows++;
		}
		// get total size
		for (Map.Entry<String, String> entry : valuesMap.entrySet ()) {
			String label = entry.getKey ();
			String value = entry.getValue ();
			int w = fm.stringWidth (label);
			if (w > widthLabels) {
				widthLabels = w;
			}
			w = fm.stringWidth (value);
			if (w > widthValues) {
				widthValues = w;
			}
		}
		int margin = ScaleUtil.deriveSize (4);
		int hgap = margin * 2;

		// Worked example: with a margin of 4, labels 50 wide and values 30 wide, fullW =
		// 4+50+8+30+4 = 96, because hgap is twice the margin.
		int fullW = margin +
				widthLabels +
				hgap +
				widthValues +
				margin;
		int fullH = margin +
				(rows * rowHeight) +
				margin;

		// fill and paint background
		g.setColor (LAFSettings.getPanelBgColor ());
		g.fillRect (x, y, fullW, fullH);

		// setup for painting
		int x1 = x + margin;
		int x2 = x + margin + widthLabels + hgap;
		// drawString takes a baseline, so the ascent is added to place the first row's text inside
		// the top margin.
		int y1 = y + margin + fm.getAscent ();

		g.setColor (LAFSettings.getWindowBorderColor ());
		// Width and height are reduced by one so the border stays within the filled area.
		g.drawRect (x, y, fullW - 1, fullH - 1);

		g.setColor (LAFSettings.getLabelFgColor ());

		if (numberOfOrders > 1) {
			g.drawString (numberOfOrders + " Orders", x1, y1);

			y1 += fm.getHeight ();
		}
		for (Map.Entry<String, String> entry : valuesMap.entrySet ()) {
			String label = entry.getKey ();
			String value = entry.getValue ();
			g.drawString (label, x1, y1);
			g.drawString (value, x2, y1);
			y1 += fm.getHeight ();

		}

		g.setFont (prev);
	}

	public void paintSelector (Graphics2D g, Rectangle cellRect) {
		if (valuesMap.isEmpty ()) {
			return;
		}

		Graphics2D gCopy = (Graphics2D) g.create ();

		Composite origComposite = gCopy.getComposite ();

		boolean useLR1 = false;
		boolean useLR2 = false;
		boolean useRect = true;

		if (useLR1) {
			int arrowWidth = ScaleUtil.deriveSize (5);
			int overlapTB = ScaleUtil.deriveSize (3);

			int x1 = cellRect.x - arrowWidth;
			int y1 = cellRect.y - overlapTB;
			int w = cellRect.width + arrowWidth + arrowWidth;
			int h = cellRect.height + overlapTB + overlapTB;

			gCopy.setComposite (alphaFadedOverlay);
			gCopy.setColor (Color.GRAY);

			Polygon eastPointingArrow = getArrowPointing (SwingConstants.EAST, arrowWidth, h);
			Polygon westPointingArrow = getArrowPointing (SwingConstants.WEST, arrowWidth, h);

			gCopy.setColor (Color.BLACK);
			gCopy.setComposite (origComposite);

			gCopy.drawRect (x1, y1, w - 1, h - 1);

			int arrowX = x1;
			int arrowY = y1;
			gCopy.translate (arrowX, arrowY);
			gCopy.fillPolygon (eastPointingArrow);
			gCopy.translate (-arrowX, -arrowY);

			arrowX = x1 + w - arrowWidth;
			gCopy.translate (arrowX, arrowY);
			gCopy.fillPolygon (westPointingArrow);
			gCopy.translate (-arrowX, -arrowY);
		} else if (useLR2) {
			int arrowWidth = ScaleUtil.deriveSize (5);
			int overlapTB = ScaleUtil.deriveSize (3);

			int x1 = cellRect.x - arrowWidth;
			int y1 = cellRect.y - overlapTB;
			int w = cellRect.width + arrowWidth + arrowWidth;
			int h = cellRect.height + overlapTB + overlapTB;

			Polygon arrowRectShape = getArrowRect (cellRect.width, h, arrowWidth);

			int arrowX = x1;
			int arrowY = y1;
			gCopy.translate (arrowX, arrowY);
			gCopy.setColor (Color.BLACK);
			gCopy.setComposite (alphaFadedOverlay);

			gCopy.fillPolygon (arrowRectShape);

			gCopy.setComposite (origComposite);
			gCopy.translate (-arrowX, -arrowY);
		} else {
			int x1 = cellRect.x;
			int y1 = cellRect.y;
			int w = cellRect.width;
			int h = cellRect.height;

			// box around cell
			gCopy.setColor (LAFSettings.getLabelFgColor ());
			// Using h rather than h-1 puts the box's bottom edge one pixel below the cell, which
			// is where the popup starts.
			gCopy.drawRect (x1, y1, w - 1, h);

			paintToolip (gCopy, cellRect.x, cellRect.y + cellRect.height + 1);

			// A triangle 10 wide and 5 high, both scaled, hangs from the cell's bottom-left corner
			// over the top of the popup.
			int arrowWidth = ScaleUtil.deriveSize (10);
			int arrowHeight = ScaleUtil.deriveSize (5);

			gCopy.setColor (LAFSettings.getLabelFgColor ());
			Polygon arrowShape = getArrowPointing (SwingConstants.SOUTH, arrowWidth, arrowHeight);

			int arrowX = x1;
			int arrowY = y1 + h;
			gCopy.translate (arrowX, arrowY);
			gCopy.fillPolygon (arrowShape);
			gCopy.translate (-arrowX, -arrowY);
		}

		// The selector draws on a copy made by create, so translations, colour and composite never
		// reach the caller's graphics.
		gCopy.dispose ();
	}

	/**
	 * Returns a triangle inside a w×h box at the origin; callers translate to place it. Any other
	 * direction returns an empty polygon. Halves round ties down: w=10 gives (20+1)/4 = 5, so
	 * SOUTH with 10×5 yields (0,0), (5,5), (10,0). h=5 gives 11/4 = 2.
	 */
	protected Polygon getArrowPointing (int pointingDir, int w, int h) {
		int x = 0;
		int y = 0;
		Polygon polygon = new Polygon ();
		// w - width; h - height; halves rounded to the nearest integer
		int halfH = ((2 * h) + 1) / 4;
		int halfW = ((2 * w) + 1) / 4;
		if (pointingDir == SwingConstants.WEST) {
			polygon.addPoint (x + w, y);
			polygon.addPoint (x, y + halfH);
			polygon.addPoint (x + w, y + h);
		} else if (pointingDir == SwingConstants.EAST) {
			polygon.addPoint (x, y);
			polygon.addPoint (x + w, y + halfH);
			polygon.addPoint (x, y + h);
		} else if (pointingDir == SwingConstants.NORTH) {
			polygon.addPoint (x, y + h);
			polygon.addPoint (x + halfW, y);
			polygon.addPoint (x + w, y + h);
		} else if (pointingDir == SwingConstants.SOUTH) {
			polygon.addPoint (x, y);
			polygon.addPoint (x + halfW, y + h);
			polygon.addPoint (x + w, y);
		}
		return polygon;
	}

	/**
	 * Returns a hexagon cellW+2*arrowW wide: a rectangle from arrowW to arrowW+cellW, with points
	 * reaching arrowW further out at mid height. For example, cellW 40, cellH 20, arrowW 5 gives
	 * (5,0), (45,0), (50,10), (45,20), (5,20), (0,10).
	 */
	protected Polygon getArrowRect (int cellW, int cellH, int arrowW) {
		int x = 0;
		int y = 0;
		int xA = x + arrowW;
		int xB = x + arrowW + cellW;
		Polygon polygon = new Polygon ();

		// half height rounded to the nearest integer
		int halfH = ((2 * cellH) + 1) / 4;

		polygon.addPoint (xA, y);
		polygon.addPoint (xB, y);
		polygon.addPoint (xB + arrowW, y + halfH);
		polygon.addPoint (xB, y + cellH);
		polygon.addPoint (xA, y + cellH);
		polygon.addPoint (xA - arrowW, y + halfH);

		return polygon;
	}
}
