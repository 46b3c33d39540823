package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * OCStrikeTableCellRenderer is a generic cell renderer for a table.
 */

public class OCStrikeTableCellRenderer extends DefaultTableCellRenderer {

	/** A reference to the current table. */
	protected JTable theTable;

	/** A reference to the current table header. */
	protected JTableHeader header;

	/** The data that will be rendered in this cell. */
	protected Object theCellObject;

	/* Various specific values for the current cell. */
	protected boolean isSelected, isTopDividerRow, isBottomDividerRow, isEditable, hasFocus;
	protected int row, column;
	protected ColorScheme colorScheme;
	protected Font tableFont;
	protected OCStrikeTable strikeTable;
	protected FontMetrics fontMetrics;
	protected int fontHeight;

   
   protected Map<?,?> desktopFontHints = null;
   
	/**
	 * One renderer instance paints every cell. The per-cell state is kept in fields and refreshed
	 * before each paint.
	 */
	public OCStrikeTableCellRenderer(OCStrikeTable strikeTable) {

		super();

		this.strikeTable = strikeTable;

		setBorder(new EmptyBorder(0, 0, 0, 0));
	   
	   //Retrieve desktop hints for anti-aliasing:
      Toolkit tk = Toolkit.getDefaultToolkit();
      // This desktop property may be null. drawValue checks for that before applying the hints.
      desktopFontHints = (Map<?,?>)tk.getDesktopProperty("awt.font.desktophints");
	}


	/*
	 * Overriding so we can use this look & feel to do our own drawing. See
	 * paintComponent(Graphics g).
	 */
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus,
																int inRow, int inColumn) {

		/* Take note of the current table, header & cell values */
		theTable = inTable;
		// Divider flags are looked up per row from the strike table, not from the model.
		isTopDividerRow = strikeTable.isTopDividerRow(inRow);
		isBottomDividerRow = strikeTable.isBottomDividerRow(inRow);
		header = theTable.getTableHeader();
		theCellObject = inValue;
		isSelected = inIsSelected;
		hasFocus = inHasFocus;
		row = inRow;
		column = inColumn;
		isEditable = theTable.isCellEditable(row, column);

		/*
		 * Return a reference to this object so that the paintComponent() method
		 * will be called.
		 */
		return this;
	}


	protected void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}


	/*
	 * intPaintVariables() is called before every painting and it refreshes any
	 * variables used in the painting process that are subject to change.
	 */
	protected void intPaintVariables() {

		// set color scheme in case it's coming in null
		if (colorScheme == null) {
			// Relies on getTableCellRendererComponent having set theTable already.
			View rootView = ViewUtil.getRootView(theTable);
			ColorScheme currentScheme = rootView.getCurrentColorScheme();
			setCurrentColorScheme(currentScheme);
		}

		if (theTable != null) {
			Font newTableFont = theTable.getFont();
			// Compared by reference, so the font metrics are rebuilt only when the table hands out
			// a different Font object.
			if (tableFont != newTableFont) {
				setTableFont(newTableFont);
			}
		}
	}


	public void paintComponent(Graphics g) {

	   // A failure in one cell is printed and swallowed, so the rest of the table still paints.
	   try {
   		/* Refresh any painting variables subject to change. */
   		intPaintVariables();
   
   		/* Set up parameters. */
   		g.setFont(tableFont);
   
   		/* Draw the background */
   		Insets insets = getInsets();
   		int cellRectX = insets.left;
   		int cellRectY = insets.top;
   		// With the empty border all insets are zero, so the background fills the whole cell.
   		int cellRectWidth = getWidth() - insets.right;
   		int cellRectHeight = getHeight() - insets.bottom;
   
   		/* Draw the cell background */
   		Color bgColor = strikeTable.getBackgroundColorForRow(row);
   		g.setColor(bgColor);
   		g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
   
   		/* draw the value (data) */
   		if (theCellObject != null) {
   			drawValue(g);
   		}
   
   		/* Draw the date dividers and selection highlight. */
   		drawHighlight(g, cellRectX, cellRectY, cellRectWidth, cellRectHeight);
   
      } catch (Exception e) {
         e.printStackTrace();
      }

	}

	
	private boolean isEnableFontSmoothing() {
	   boolean smoothFonts = UserData.isEnableFontSmoothing();
      if (smoothFonts && tableFont != null) {
         // Below 11 points smoothing is turned off even when the user enables it.
         if (tableFont.getSize() < 11) {
            smoothFonts = false; //don't smooth fonts for tables this small -> text runs together
         }
      }
      
      return smoothFonts;
	}
	
	/*
	 * drawValue() is called once per visible Strike Table field cell when it
	 * is drawn; the value is drawn right-aligned.
	 */
	protected void drawValue(Graphics g) {

		if (isEnableFontSmoothing() && desktopFontHints != null) {
		   ((Graphics2D)g).addRenderingHints(desktopFontHints);
		}
		
		/* Set up the font color & and draw the value */
		Color fgColor = strikeTable.getForegroundColor();
		g.setColor(fgColor);

		String cellString = theCellObject.toString();

		// determine the amount of room to push the string over
		int stringWidth = fontMetrics.stringWidth(cellString);
		Insets insets = getInsets();
		int cellRectWidth = getWidth() - insets.right;
		// Right-aligns the text. A 60-pixel cell and a 30-pixel string give xPos 28.
		int xPos = cellRectWidth - stringWidth - 2;			// 2 is to give it some padding

		/* Draw the strings. */
		g.drawString(cellString, xPos, fontHeight);
	}


	/*
	 * Draw the cell date dividers and selection highlight.
	 */
	protected void drawHighlight(Graphics g, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight) {

		// colorScheme must be non-null here; intPaintVariables fills it from the root view.
		if (isTopDividerRow && colorScheme.isShowDateDividers()) {
			Color dateDividerColor = colorScheme.getColor("DATEDIVIDERS");
			g.setColor(dateDividerColor);
			g.drawLine(cellRectX, cellRectY, cellRectWidth - 1, cellRectY);
		}

		if (isBottomDividerRow && colorScheme.isShowDateDividers()) {
			Color dateDividerColor = colorScheme.getColor("DATEDIVIDERS");
			g.setColor(dateDividerColor);
			g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth - 1, cellRectHeight - 1);
		}

		/* Draw a highlight if the cell is currently selected. */
		if (isSelected) {
			Color highlightColor = colorScheme.getColor("HILITE");
			g.setColor(highlightColor);

			// Selection draws only top and bottom lines, with no fill. It is drawn after the
			// dividers so it covers them.
			g.drawLine(cellRectX, cellRectY, cellRectWidth - 1, cellRectY);
			g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth - 1, cellRectHeight - 1);
		}
	}


	public void setCurrentColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}


	public void setTableFont(Font tableFont) {
		this.tableFont = tableFont;
		this.fontMetrics = getFontMetrics(tableFont);
		// fontHeight holds the ascent only, not the full line height.
		this.fontHeight = fontMetrics.getAscent();
	}


	public String toString() {
		return this.theCellObject.toString();
	}


}
