/*
 * Renders a quote table cell as a horizontal range bar between the values read into high and low,
 * marked with a square at the VWAP value, a circle colored by the latest trend at the last value,
 * and a thin upright mark at the average price of an order message when one is set. The outer
 * renderer lets its superclass paint the cell, then hands the symbol data and color scheme to a
 * nested painter on every paint. The painter resolves colors, paints the bar and computes each
 * marker's percent position within the range. It then draws the VWAP, last and average price
 * markers in that order, skipping any marker whose position is -1.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TrajectoryAD;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Quote table cell renderer that paints the trajectory of a symbol: the
 * high/low range bar with markers for the last price, the VWAP and an
 * optional order average price.
 */
public class TrajectoryQuoteTableCellRenderer extends StringQuoteTableCellRenderer {

	/**
	 * A single painter is reused for every cell this renderer paints, so its symbol, attribute and
	 * positions are replaced on each paint.
	 */
	private TrajectoryCellPainter painter = new TrajectoryCellPainter();

	@Override
	public String getCellText ()
	{
		return null;
	}
	
    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

    	// Lets the superclass prepare this component for the row; the trajectory itself is drawn
    	// later, when Swing calls paintComponent on the returned component.
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    	return this;
		
    }
    
	@Override
	public void paintComponent (Graphics g)
	{
		try {
			Graphics2D g2d = (Graphics2D) g;
			
			// Set before the superclass paints so its drawing is antialiased as well; the painter
			// sets the same hint again on the same context.
			g2d.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			
			super.paintComponent(g);

			SymbolData symbolData = getSymbolData();
			// Without symbol data only the superclass painting is shown.
			if (symbolData == null) {
				return;
			}
			
			// Symbol data is set on every paint, which also re-resolves the trajectory attribute
			// because setSymbolData clears the cached one.
			painter.setSymbolData(symbolData);
			painter.setColorScheme(colorScheme);
			painter.paintComponent(g2d, this);
		} catch (Exception e) {
		}
	}
	
	/*****************************************************************************
	 * Inner class that paints an implied high low range indicator bar on the
	 * table cell.
	 */
	public static class TrajectoryCellPainter {
		/**
		 * Passed to getInsets so no new Insets is allocated on each paint.
		 */
		private Insets insetsHolder = new Insets(0, 0, 0, 0);
		/**
		 * Only TREND_UP and TREND_DOWN are taken from the trajectory attribute; any other code
		 * becomes TREND_UNKNOWN.
		 */
		private static final int TREND_UNKNOWN = -99;
		private static final int TREND_UP = 1;
		private static final int TREND_DOWN = -1;
		private static final int TREND_SAME = 0;

	    /**
	     * Set by calculateTrend inside doCalculations and read while drawing the last-value circle
	     * in the same paint.
	     */
	    private int trend = TREND_UNKNOWN;
	    
		private Color fgColor = null;
		private Color buyColor = null;
		private Color bcoverColor = null;
		private Color sellColor = null;
		private Color sshortColor = null;
		private Color upColor = null;
		private Color downColor = null;
		private Color sameColor = null;
		private Color unknownColor = null;
		private Color vwapColor = null;
		private Color avgPxColor = null;
		private Color barColor = null;
		/**
		 * Caches one bar color per cell background, so each distinct row or selection background
		 * is blended only once.
		 */
		private HashMap<Color, Color> bgToBarColorMap = new HashMap<Color, Color>();
	    
	    /**
	     * OR with 1 forces an odd size, e.g. a derived 4 becomes 5, so the bar and markers each
	     * have a center row to align on.
	     */
	    private int barHeight = ScaleUtil.deriveSize(4) | 1; // must be odd number
		private int vwapSize = ScaleUtil.deriveSize(4) | 1; // must be odd number
		private int avgPxW = ScaleUtil.deriveSize(3) | 1; // must be odd number
		private int avgPxH = ScaleUtil.deriveSize(12) | 1; // must be odd number
		private int lastWidth = ScaleUtil.deriveSize(12) | 1; // must be odd number
		private int arrowH = ScaleUtil.deriveSize(7) | 1; // must be odd number
		private int arrowW = ScaleUtil.deriveSize(8);
		private int offset2 = ScaleUtil.deriveSize(2);
		private int offset4 = ScaleUtil.deriveSize(4);

	    /**
	     * Percent positions 0..100 along the bar, or -1 when that marker is not drawn; reset at
	     * the start of each doCalculations.
	     */
	    private int positionVWAP = -1;
	    private int positionLAST = -1;
	    private int positionAVGPX = -1;
	    
	    private ArrowIcon upArrow = new ArrowIcon (4, Color.BLACK, arrowW, arrowH);
	    private ArrowIcon downArrow = new ArrowIcon (2, Color.BLACK, arrowW, arrowH);
		private OrderMessage oeMessage = null;
		private SymbolData symbolData = null;
		private TrajectoryAD trajectoryAttr = null;
		private ColorScheme colorScheme = null;
	    
	    public void setSymbolData (SymbolData sd)
	    {
	    	symbolData = sd;
	    	// Clearing the cached attribute forces initTrajectoryAttr to look it up again for the
	    	// new symbol.
	    	trajectoryAttr = null;
			initTrajectoryAttr();
	    }
	    
	    public void setOEMessage (OrderMessage message)
	    {
	    	oeMessage = message;
	    }

	    /*****************************************************
	     * Looks up the trajectory attribute, adding it to the symbol data
	     * if it is not present yet.
	     */
	    private void initTrajectoryAttr()
	    {
	    	if (trajectoryAttr == null && symbolData != null) {
	    		// The attribute stored under 4162 is cast to TrajectoryAD, so any other type there
	    		// throws.
	    		trajectoryAttr = (TrajectoryAD) symbolData.getAttribute(4162);
	    		if (trajectoryAttr == null) {
	    			FieldID fieldID = FieldIDList.get(4162);
	    			if (fieldID != null) {
	    				// Registers the attribute when its field id is known, then reads it back;
	    				// trajectoryAttr stays null when neither step yields one, and then nothing
	    				// is drawn.
	    				symbolData.addNewAttributeID(fieldID);
	    			}
		    		trajectoryAttr = (TrajectoryAD) symbolData.getAttribute(4162);
	    		}
	    	}
	    }
	    
	    /*****************************************************
	     * \param g the graphics environment
	     * \param cellComp POINTER to the component that will be painted
	     */
	    public void paintComponent(Graphics g, JComponent cellComp)
	    {
	    	try {
	    		if (symbolData == null) {
	    			return;
	    		}

	    		// Colors must be resolved before doCalculations, because getMessageAvgPrice picks
	    		// the average price color from the trade colors set here.
	    		initColors (cellComp);

	    		Graphics2D g2d = (Graphics2D) g;
	    		
	    		g2d.setRenderingHint(
	    			RenderingHints.KEY_ANTIALIASING,
	    			RenderingHints.VALUE_ANTIALIAS_ON);
	    		
	    		// Retried here in case no attribute could be obtained when setSymbolData ran.
	    		initTrajectoryAttr();
	    		
				boolean isExpired = (symbolData != null  ? symbolData.isExpired() : false);

				// Expired symbols, and symbols without a trajectory attribute, get no bar or
				// markers.
				if (! isExpired && trajectoryAttr != null) {

		    		Insets insets = cellComp.getInsets (insetsHolder);
		    		int cellRectX = insets.left;
		    		int cellRectY = insets.top;
		    		int cellRectWidth = cellComp.getWidth();
		    		int cellRectHeight = cellComp.getHeight();

		    		int lastHalfWidth = lastWidth / 2;
		    		
		    		// The bar is indented by half the circle width plus 3 pixels on each side so a
		    		// circle at 0 or 100 percent stays inside the cell; e.g. lastWidth 13 gives an
		    		// indent of 9.
		    		int barIndent = lastHalfWidth + 3;
		    		int barWidth = paintBar (g, cellRectX, cellRectY, cellRectWidth, cellRectHeight, barIndent);

		    		// Runs after the bar is painted so the positions can be scaled by the returned
		    		// bar width.
		    		doCalculations();
		    		
		    		if (positionVWAP != -1) {
		    			// Percent to pixels with integer division; e.g. barWidth 80 and position
		    			// 25 give an offset of 20.
		    			int offsetX = (barWidth * positionVWAP) / 100;
		    			// Shifts the square left by (vwapSize + 1) / 2, e.g. 3 pixels for size 5,
		    			// so it straddles the point; y uses the bar's centering formula.
		    			int x = cellRectX + barIndent + offsetX - (vwapSize + 1) / 2;
		    			int y = (cellRectHeight - vwapSize + 1) / 2;
			    		
		    			g.setColor (vwapColor);
		    			g.fillRect (x, y, vwapSize, vwapSize);
		    		}
			    		
		    		if (positionLAST != -1) {
		    			int offsetX = (barWidth * positionLAST) / 100;
		    			// Shifting by half the circle width centers the circle on the point.
		    			int x = cellRectX + barIndent + offsetX - lastHalfWidth;
		    			int y = (cellRectHeight - lastWidth + 1) / 2;
			    		
		    			// fill the ellipse
		    			g.setColor(getTrendColor(trend));
		    			
	    				Composite prev = g2d.getComposite();
		    			
		    			// An unknown trend draws the circle at 70% opacity; the previous composite
		    			// is restored right after so the arrows and later markers are opaque.
		    			if (trend == TREND_UNKNOWN) {
		    				g2d.setComposite(
		    					AlphaComposite.getInstance(
		    							AlphaComposite.SRC_OVER, 0.7f));
		    			}
		    			g2d.fillOval(x, y, lastWidth, lastWidth);
		    			g2d.setComposite(prev);

		    			// Arrows are drawn only for up or down trends, offset inside the circle;
		    			// an unknown trend shows the circle alone.
		    			if (trend == TREND_UP) {
		    				upArrow.paintIcon((Component)null, g, x + offset4, y + offset2);
		    			} else if (trend == TREND_DOWN) {
		    				downArrow.paintIcon((Component)null, g, x + offset2, y + offset2);
		    			}
		    		}
		    		
		    		// Drawn last, so the average price mark sits on top of the circle and square.
		    		if (positionAVGPX != -1) {
		    			int offsetX = (barWidth * positionAVGPX) / 100;
		    			int w = avgPxW;
		    			int h = avgPxH;
		    			int x = cellRectX + barIndent + offsetX - w / 2;
		    			int y = (cellRectHeight - h + 1) / 2;
			    		
		    			g.setColor (avgPxColor);
		    			g.fillRect (x, y, w, h);
		    		}
				}
	    	} catch (Exception e) {
	    	}
	    }
	    
	    /*****************************************************
	     * \param g the graphics environment
	     * \param cellRectX the X coordinate of the rectangle covering the cell
	     * \param cellRectY the Y coordinate of the rectangle covering the cell
	     * \param cellRectWidth the width of the rectangle covering the cell
	     * \param cellRectHeight the height of the rectangle covering the cell
	     * \param cellIndent the horizontal indent of the bar on each side
	     * \return the width of the bar that was painted
	     */
	    private int paintBar (
	    	Graphics g,
	    	int cellRectX,
	    	int cellRectY,
	    	int cellRectWidth,
	    	int cellRectHeight,
	    	int cellIndent)
	    {
	    	g.setColor (barColor);
	    	
	    	// E.g. a 20-pixel-high cell with barHeight 5 gives y 8, filling rows 8 to 12 around
	    	// center row 10.
	    	int y = (cellRectHeight - barHeight + 1) / 2;
	    	int barWidth = cellRectWidth - (2 * cellIndent);
	    	// One extra pixel so the point at 100 percent, cellIndent + barWidth, is still covered
	    	// by the bar.
	    	g.fillRect (cellRectX + cellIndent, y, barWidth + 1, barHeight);
	    	
	    	return barWidth;
	    }
	    
	    /*****************************************************
	     * Computes the trend and the percent positions of the last price,
	     * VWAP and average price within the high/low range.
	     */
	    private void doCalculations()
	    {
	        calculateTrend();

			// Reset so markers from an earlier symbol or paint are not redrawn when this one
			// cannot be placed.
			positionVWAP = -1;
			positionLAST = -1;
			positionAVGPX = -1;
			
			// Missing or non-numeric attributes read as 0.0, so a symbol without high and low gets
			// a zero range and no markers.
			double high = getFieldPrice (104, null);
			double low = getFieldPrice (108, null);
			double last = getFieldPrice (116, null);
			double vwap = getFieldPrice (3858, null);
			double avgPx = 0;
			
			// Read only when an order message is set; this call also sets avgPxColor.
			if (oeMessage != null) {
				avgPx = getMessageAvgPrice (oeMessage, symbolData);
			}
			
			double diffHL = high - low;
			
			// Placement needs high above low by more than the tolerance, which also keeps the
			// division in getPercentPlacement off a zero or negative range.
			boolean calculate = (! isZero (diffHL) && isGT (high, low));
			
			if (calculate) {
				// Last and VWAP use lenient limits; the average price uses strict ones.
				positionLAST = getPercentPlacement (last, low, high, true);
				positionVWAP = getPercentPlacement (vwap, low, high, true);
				
				if (oeMessage != null) {
					positionAVGPX = getPercentPlacement (avgPx, low, high, false);
				}
			}
	    }
	    
	    /*****************************************************
	     * Returns the position of the value within the range as a percent
	     * clamped to 0..100, or -1 if it lies too far outside the range.
	     */
	    private int getPercentPlacement (
			double value,
			double lowValue,
			double highValue,
			boolean lenient)
	    {
	    	int percent = -1;

    		// E.g. low 10, high 20 and value 21 give (11 * 100) / 10 = 110.
    		int calculatedPercent = roundToInt (((value - lowValue) * 100.0) / (highValue - lowValue));
    		
    		// lenient placement tolerates values further outside the range
    		int minAllowed = (lenient ? -10 : -1);
    		// So 110 is kept and clamped to 100 when lenient but gives -1 when strict, whose limit
    		// is 101; value 9.5 gives -5, clamped to 0 when lenient and -1 when strict.
    		int maxAllowed = (lenient ? 110 : 100 + 1);
    		
    		if (calculatedPercent >= minAllowed && calculatedPercent <= maxAllowed) {
    			percent = calculatedPercent;

        		// prevent out of range values
    			if (percent < 0) {
    				percent = 0;
    			} else if (percent > 100) {
    				percent = 100;
    			}
    		}
    		
	    	return percent;
	    }
	    
	    private void calculateTrend()
	    {
	        trend = TREND_UNKNOWN;
	        
	        // Without a trajectory attribute the trend stays unknown.
	        if (trajectoryAttr != null) {
	            int tmpTrend = trajectoryAttr.getLatestTrend();
	            if (tmpTrend == TREND_UP || tmpTrend == TREND_DOWN) {
	            	trend = tmpTrend;
	            } else {
	            	// any other trend is shown as unknown
	            	trend = TREND_UNKNOWN;
	            }
	        }
	    }
	    
	    /**
	     * Any code other than up, down or same gets unknownColor.
	     */
	    private Color getTrendColor (int trend)
	    {
	    	Color result = null;
	    	
	    	if (trend == TREND_UP) {
	    		result = upColor;
	    	} else if (trend == TREND_DOWN) {
	    		result = downColor;
	    	} else if (trend == TREND_SAME) {
	    		result = sameColor;
	    	} else {
	    		result = unknownColor;
	    	}
	    	
	    	return result;
	    }
	    
	    /*****************************************************
	     * Compares the value against zero, within a micro of 0.0000001.
	     */
	    private boolean isZero (double value)
	    {
	    	// Inclusive on both ends, so any value within 1e-7 of zero counts as zero.
	    	return (value >= -0.0000001 && value <= 0.0000001);
	    }
	    
	    /*****************************************************
	     * Compares the two values, within a micro of 0.0000001.
	     * 
	     * @return true if greater than
	     */
	    private boolean isGT (double value1, double value2)
	    {
	    	double diff = value1 - value2;
	    	
	    	// True only when value1 exceeds value2 by more than 1e-7; equal or nearly equal values
	    	// return false.
	    	return (diff > 0.0000001);
	    }
	    
    	/*****************************************************
	     * Rounds the double value to an int. There is no error checking for
	     * dangerous out of range double to int conversions.
	     */
	    private int roundToInt (double value)
	    {
	    	// Rounds to zero decimal places through Util.round before narrowing to int.
	    	return (int) Util.round (value, 0);
	    }
	    
	    /**
	     * Returns 0.0 when there is no symbol or the attribute is absent or not a NumberAD; a
	     * non-null builder collects a trace of what was read.
	     */
	    private double getFieldPrice (int attrId, StringBuilder builderForDebug)
	    {
	        double value = 0.0;
	        
	        if (symbolData != null) {
	        	SymbolAttributeData attr = symbolData.getAttribute (attrId);
	            if (attr instanceof NumberAD) {
	                value = ((NumberAD) attr).getDoubleValue();
	                if (builderForDebug != null) {
	                	builderForDebug.append(attr.toString()).append("  ");
	                }
	            }
	            else
	            	if (attr != null && builderForDebug != null) {
	                	builderForDebug.append(attr.getName()).append("  ");
						}
	        }
	        
	        return value;
	    }

	    /*****************************************************
	     * Returns the average price of the order message, per contract for
	     * options, and sets the average price color from its trade type.
	     */
	    private double getMessageAvgPrice (OrderMessage message, SymbolData sd)
	    {
	        // Stays 0.0 when the message id is not one of the three handled or its price field is
	        // missing.
	        double avgPrice = 0.0;

	        if (message == null || sd == null) {
	        	return avgPrice;
	        }
	        
			// Each handled message id keeps its average price in a different double field; the
			// three branches otherwise run the same steps.
			if (message.getID() == 36896) {
				OEFieldDouble field = message.getDouble (36870);
				if (field != null) {
					avgPrice = field.getDouble();
					// Option prices are divided by the message's integer field 1298, with the
					// symbol's contract size passed as the default; e.g. 250.0 over a size of 100
					// gives 2.5.
					if (message.isOption() || message.isFutureOption()) {
						int defaultContractSize = Calculators.contractSize (symbolData);
						avgPrice /= OrderMessages.getInteger (message, Integer.valueOf(1298), defaultContractSize);
					}
	
			        // The color is only updated when a price was read, so otherwise avgPxColor
			        // keeps its earlier value.
			        initAvgPxColor (message);
				}
			} else if (message.getID() == 26918) {
				OEFieldDouble field = message.getDouble (26956);
				if (field != null) {
					avgPrice = field.getDouble();
					if (message.isOption() || message.isFutureOption()) {
						int defaultContractSize = Calculators.contractSize (symbolData);
						avgPrice /= OrderMessages.getInteger (message, Integer.valueOf(1298), defaultContractSize);
					}
	
			        initAvgPxColor (message);
				}
			} else if (message.getID() == 24635) {
				OEFieldDouble field = message.getDouble (24601);
				if (field != null) {
					avgPrice = field.getDouble();
					if (message.isOption() || message.isFutureOption()) {
						int defaultContractSize = Calculators.contractSize (symbolData);
						avgPrice /= OrderMessages.getInteger (message, Integer.valueOf(1298), defaultContractSize);
					}
	
			        initAvgPxColor (message);
				}
			}
			
	        return avgPrice;
	    }

	    /*****************************************************
	     * Initializes the colors once, and the bar color for each background.
	     */
	    protected void initColors (JComponent cellComp)
	    {
	    	Color bg = cellComp.getBackground();
	    	Color fg = cellComp.getForeground();
	    	
	    	// fgColor acts as the initialized flag: these colors come from the first component's
	    	// foreground and are not recomputed if it changes.
	    	if (fgColor == null) {
	    		fgColor = fg;
		    	
				ColorScheme colorScheme = getColorScheme();
	    		
	    		if (colorScheme != null) {
		    		upColor = colorScheme.getColor ("UP");
		    		downColor = colorScheme.getColor ("DOWN");
		    		sameColor = colorScheme.getColor ("SAME");
		    		unknownColor = LAFTheme.blendColor (Color.GRAY, fg, 0.8, 0.2);
	    		}

	    		buyColor = OEColorDefaults.getTradeButtonColor (
	    			OEColorDefaults.TRADE_BUTTON.BUY,
	    			OEColorDefaults.COLOR_TYPE.BACKGROUND);
	    		bcoverColor = OEColorDefaults.getTradeButtonColor (
		    			OEColorDefaults.TRADE_BUTTON.BUYCOVER,
		    			OEColorDefaults.COLOR_TYPE.BACKGROUND);
	    		sellColor = OEColorDefaults.getTradeButtonColor (
		    			OEColorDefaults.TRADE_BUTTON.SELL,
		    			OEColorDefaults.COLOR_TYPE.BACKGROUND);
	    		sshortColor = OEColorDefaults.getTradeButtonColor (
		    			OEColorDefaults.TRADE_BUTTON.SELLSHORT,
		    			OEColorDefaults.COLOR_TYPE.BACKGROUND);

	    		// Each trade button background is blended with black at weights 0.75 and 0.25.
	    		buyColor = LAFTheme.blendColor (buyColor, Color.BLACK, 0.75, 0.25);
	    		bcoverColor = LAFTheme.blendColor (bcoverColor, Color.BLACK, 0.75, 0.25);
	    		sellColor = LAFTheme.blendColor (sellColor, Color.BLACK, 0.75, 0.25);
	    		sshortColor = LAFTheme.blendColor (sshortColor, Color.BLACK, 0.75, 0.25);

		    	// Arrows are off-white when the foreground luminosity is under 120 and black
		    	// otherwise.
		    	int fglum = LAFTheme.getLuminosity (fg);
		    	
		    	if (fglum < 120) {
		    		Color offWhite = new Color (244, 244, 244);
		    		upArrow.setArrowColor (offWhite);
		    		downArrow.setArrowColor (offWhite);
		    	} else {
		    		upArrow.setArrowColor (Color.BLACK);
		    		downArrow.setArrowColor (Color.BLACK);
		    	}
		    	
		    	vwapColor = LAFTheme.blendColor (Color.GRAY, fg, 0.50, 0.50);
	    	}

	    	// Looked up on every paint since the background can differ per row or selection; a
	    	// miss computes the blend and stores it, keyed by Color equality.
	    	barColor = bgToBarColorMap.get (bg);
	    	if (barColor == null) {
		    	int bglum = LAFTheme.getLuminosity (bg);
		    	
		    	if (bglum > 120) {
			    	barColor = LAFTheme.blendColor (Color.GRAY, bg, 0.60, 0.40);
		    	} else {
		    		barColor = LAFTheme.blendColor (Color.GRAY, bg, 0.60, 0.40);
		    	}
		    	
		    	bgToBarColorMap.put (bg, barColor);
	    	}
	    }

	    /*****************************************************
	     * Picks the average price color from the trade type of the message.
	     */
	    protected void initAvgPxColor (OrderMessage message)
	    {
	    	Color  color = null;

	    	// Buy types start with the buy color and all others with the sell color; trade types 3
	    	// and 6 then switch to the sell short color and 99 to the buy cover color.
	    	int side = message.getTradeType();
	    	
	    	if (OEFieldTradeType.isBuyType (side)) {
	    		color = buyColor;
	    	} else {
	    		color = sellColor;
	    	}

	    	switch (side) {
	    	case 3:
	    	case 6:
	    		color = sshortColor;
	    		break;

	    	case 99:
	    		color = bcoverColor;
	    		break;
	    	}

	    	// Read when the average price mark is drawn later in the same paint.
	    	avgPxColor = color;
	    }

		public void setColorScheme(ColorScheme colorScheme) {
			this.colorScheme = colorScheme;
		}
		
		public ColorScheme getColorScheme ()
		{
			// Falls back lazily to the scheme from LAFSettings when none was set; the outer
			// renderer sets one on every paint.
			if (colorScheme == null) {
				colorScheme = LAFSettings.getColorScheme();
			}
			return colorScheme;
		}
	}
}
