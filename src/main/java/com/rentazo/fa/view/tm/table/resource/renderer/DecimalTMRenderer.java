/*
 * Renders numeric and price cells of a TMTable, drawing fractional prices with a smaller raised
 * numerator and a denominator on either side of a fraction slash. getTableCellRendererComponent
 * stores the cell's string and its fraction flags and price base from the CalculatorValue, and
 * builds the normal and reduced fonts on first use or when the table font changes; paintComponent
 * then reads that shared state. Painting splits the string at the separator found by
 * getDecimalIndex and measures the pieces with getCellValueSize to pick an x position from the
 * alignment hint. It then draws them with drawDecimalBasedString, draw32QRTRFraction or
 * drawFraction, or hands plain values to the superclass.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.JTable;

public class DecimalTMRenderer extends TMRenderer {
	
	/**
	 * Table font the metrics were built from; it stays null until the first cell is prepared, and
	 * that null triggers font setup.
	 */
	protected Font currentFont;         
    protected FontMetrics fontMetrics;    
    protected FontMetrics smallFontMetrics;
    protected Font smallFont;            
    /**
     * Ascent of the table font; the non-decimal paths draw at this y, so their text sits at the
     * top of the cell.
     */
    protected int fontHeight;           
    /**
     * Point size of the reduced numerator and denominator font, derived from the table font in
     * initSmallFontMetrics.
     */
    protected float smallFontSize;    
    protected NumberFormat currencyFormat;
    protected DecimalFormatSymbols symbols;
    /**
     * Separator from the default locale's currency format, tried first when a value is split.
     */
    protected char decimal_char;
    protected String decimalSeparator;
    
    /**
     * Added to the whole-number width passed for DECIMAL alignment, so the cell's midpoint falls
     * this many pixels past the end of the whole part.
     */
    protected static final int FRACTION_SEPARATION_SPACE_SIZE = 4;
    /**
     * Numerator and denominator are drawn at this share of the table font size, but never below
     * FRACTION_MIN_SIZE points.
     */
    protected static final float FRACTION_SIZE = .725F;
    protected static final float FRACTION_MIN_SIZE = 7.0f;
    protected static final String SLASH_STRING = "/";
    protected static final String SPACE_STRING = " ";
	/**
	 * Unicode fraction slash drawn between numerator and denominator; widths are still measured
	 * with the ASCII slash.
	 */
	protected static final String SLASH_STRING_DIS = "\u2044";
	
	/**
	 * Per-cell flags and price base, overwritten in getTableCellRendererComponent before each
	 * paint; the renderer component is reused across cells, so they describe only the most
	 * recently prepared cell.
	 */
	private boolean isFractionValue = false;
	private boolean isPartQrtrFractionValue = false;
	
	private int displayPriceBase = 22;
    /**
     * Raw toString of the cell value; paintComponent splits this rather than the label text.
     */
    private String cellValue = null;
    
    public DecimalTMRenderer(TMTable tmTable) {
		super(tmTable);
		initCurrency();
		
	}
    
    /**
     * The cast requires the default currency format to be a DecimalFormat, otherwise construction
     * fails with a ClassCastException.
     */
    private void initCurrency() {
    	currencyFormat = NumberFormat.getCurrencyInstance ();
    	symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
        
    	decimal_char = symbols.getDecimalSeparator();
        decimalSeparator = String.valueOf(decimal_char);
        
    	
    }
	
	/**
	 * Takes formatValue from either a ColumnValue or a bare CalculatorValue, then lets the
	 * superclass configure the label before the fraction flags and price base are stored. The
	 * value must be non-null and one of those two types, because setCellValue calls toString and
	 * the three setters dereference formatValue.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row,
			int column) {
		CalculatorValue formatValue = null;
		Component component = null;
		setCellValue(value);
		if (value instanceof ColumnValue) {
			formatValue = ((ColumnValue)value).getCalculatorValue();
			
		}
		else if (value instanceof CalculatorValue)
			formatValue = (CalculatorValue)value;
		
		component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		setValueIsFraction(formatValue);
		setValueIsPartQrtrFraction(formatValue);
    	setValueDisplayPriceBase(formatValue);
        
    	//Note: only initialize the fonts once, or again when the table font changes
        if(currentFont == null || fontHasChanged(table.getFont()))	{
            initFontMetrics(table);
            // Must follow initFontMetrics, because the small font is derived from currentFont.
            initSmallFontMetrics();
        }		
        
        return component;
	}
	
	/**
	 * Compares size, then name, then style; the caller's null check short-circuits first, so
	 * currentFont is non-null here.
	 */
	private boolean fontHasChanged(Font font){
        boolean fontHasChanged = false; 

        if(font.getSize() != currentFont.getSize()){
        	fontHasChanged = true;
        } else if (!font.getFontName().equals(currentFont.getFontName())){
        	fontHasChanged = true;
        } else if (font.getStyle() != currentFont.getStyle()){
		    fontHasChanged = true ;
		}
		return fontHasChanged;
	}
	
	private void initFontMetrics(JTable table){
		currentFont = table.getFont();
		fontMetrics = getFontMetrics(currentFont);
        fontHeight = fontMetrics.getAscent();
    }
    
    private void initSmallFontMetrics(){
		// Example: a 12pt table font gives 12 × 0.725 = 8.7pt; an 8pt font gives 5.8, which is
		// raised to the 7pt floor.
		smallFontSize = Math.max(currentFont.getSize2D() * FRACTION_SIZE, FRACTION_MIN_SIZE);
        smallFont = currentFont.deriveFont(smallFontSize);
        smallFontMetrics = getFontMetrics(smallFont);
	}	
	
    /**
     * Returns the left x of the value; LEFT, any other hint and null keep a 2-pixel margin. With
     * width 100, insets 1 and 1 and size 40, CENTER gives (100-40)/2 = 30 using the full width,
     * and RIGHT gives 98-40 = 58 using the inner width. For DECIMAL, paintComponent passes the
     * whole-part width plus 4, so a whole part 20 wide yields 50-24 = 26.
     */
    protected int getAlignmentXPos(AlignmentHint alignment, Graphics2D g2d, FontMetrics fontMetrics, int cellValueSize, int wholeNumberWidth) {
    	Insets insets = getInsets();
    	int cellRectWidth = this.getWidth() - (insets.left + insets.right);
    	int xPos = 2;
    	
    	if (alignment != null) {
    		switch(alignment) {
    			case CENTER:
    				xPos = this.getWidth();
    				xPos -= cellValueSize;
    				xPos /= 2;
    				break;
    			case DECIMAL:
    				xPos = this.getWidth() / 2;
    				if (wholeNumberWidth > 0) {
    					//Adjust the offset for the integer so the decimal point is centered
    					xPos -= wholeNumberWidth;
    				}
    				break;
    			case RIGHT:
    				xPos = cellRectWidth;
    				xPos -= cellValueSize;
    				break;
    			default:
    				break;
    		}
    		
    	}
    	
    	return xPos;
    }
    
	
    /**
     * Sums the drawn width of a value the caller has already split, in the fonts the draw methods
     * use: whole parts and plain decimals in the table font, fractions through
     * getFractionalXPosSize. The string argument only serves to find the separator again, which
     * picks the branch.
     */
    public int getCellValueSize(Graphics2D g2d, FontMetrics fontMetrics, String string, String wholeNumberString, String fractionString) {
    	int cellValueSize = 0;
		Rectangle2D messageBounds = null;
		Rectangle2D wholeNumberStringBounds = null;
		Rectangle2D rightStringMessageBounds = null;
		Rectangle2D qrtrWholeBounds = null;
		String nextLeftString = "";
		String nextRightString = "";
		int decimalPoint = -1;
		
			
		decimalPoint = getDecimalIndex(string, decimalSeparator, displayPriceBase, isFractionValue);
		if (decimalPoint > 0) {
			wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
			cellValueSize += (int)wholeNumberStringBounds.getWidth();		
			// The remainder of a part-quarter value is split again at its own separator, with the
			// Exchange fallback off, matching the split draw32QRTRFraction makes.
			if (valueIsPartQrtrFraction()){
			
				int nextPoint = getDecimalIndex(fractionString, decimalSeparator,displayPriceBase, false);
				if (nextPoint > 0){
					nextLeftString = fractionString.substring(0, nextPoint);
					qrtrWholeBounds = fontMetrics.getStringBounds(nextLeftString, g2d);
					cellValueSize += (int)qrtrWholeBounds.getWidth();
					nextRightString = fractionString.substring(nextPoint);
					cellValueSize += getFractionalXPosSize(nextRightString);
					
				}
				else{
					cellValueSize += getFractionalXPosSize(fractionString);
				}
				
			}	
			else if (valueIsFraction()) {
				cellValueSize += getFractionalXPosSize(fractionString);
				
			}
	    	else {
	    		rightStringMessageBounds = fontMetrics.getStringBounds(fractionString, g2d);
	    		cellValueSize += (int)rightStringMessageBounds.getWidth();
	    	}
		}
    	else if (!wholeNumberString.equals("")) { 
			messageBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);            	
    		cellValueSize += (int)messageBounds.getWidth();
    	}
    	else if (!fractionString.equals("")) {
    		if (valueIsPartQrtrFraction()){
    			
    			int nextPoint = getDecimalIndex(fractionString, decimalSeparator,displayPriceBase, isFractionValue);
    			if (nextPoint > 0){
    				nextLeftString = fractionString.substring(0, nextPoint);
    				
    				qrtrWholeBounds = fontMetrics.getStringBounds(nextLeftString, g2d);
    				
    				cellValueSize += (int)qrtrWholeBounds.getWidth();
    				nextRightString = fractionString.substring(nextPoint);
    				
    				cellValueSize += getFractionalXPosSize(nextRightString);
    				
    			}
    			else{
    				cellValueSize += getFractionalXPosSize(fractionString);
    				
    			}
    			
    		}	
    		else if (valueIsFraction()) {
    			
    			cellValueSize += getFractionalXPosSize(fractionString);
    			
    		}
        	else {
        		
        		rightStringMessageBounds = fontMetrics.getStringBounds(fractionString, g2d);
        		cellValueSize += (int)rightStringMessageBounds.getWidth();
        	}
    	}
    	
    	return cellValueSize;
    }
    

    
    /**
     * Width of a fraction such as "1 3/4": the text up to the last space counts as that many
     * spaces in the table font (two here), the numerator "3" and denominator "4" are measured in
     * the small font, and the slash in the table font. A string without a slash is measured whole
     * in the table font.
     */
    public int getFractionalXPosSize(String fractionString) {
    	int fractionalSize = 0;
    	int slashIndex = fractionString.indexOf(SLASH_STRING);
    	int lastSpaceIndex = fractionString.lastIndexOf(SPACE_STRING);
    	String numeratorString = "";
    	String denominatorString;
    	int numeratorWidth;
    	int spaceWidth = 0;
    	String spaceString = "";
    	
    	if(slashIndex > -1) {
    		
    		if (lastSpaceIndex > -1) {
    			int numberOfSpaces = lastSpaceIndex + 1;
    			for (int i=0; i<numberOfSpaces; i++) {
    				spaceString += SPACE_STRING;
        		}
    			spaceWidth = fontMetrics.stringWidth(spaceString);
            	numeratorString = fractionString.substring(lastSpaceIndex+1, slashIndex);
    		}
    		else {
    			numeratorString = fractionString.substring(0, slashIndex);
    		}    		
    		numeratorWidth = smallFontMetrics.stringWidth(numeratorString); 
    		   		
    		int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
    		int slashWidth4 = slashWidth >> 2 + slashWidth >> 4;
    		
            denominatorString = fractionString.substring(slashIndex+1);               
            int denominatorWidth = smallFontMetrics.stringWidth(denominatorString);

            fractionalSize = spaceWidth + numeratorWidth + slashWidth + denominatorWidth + slashWidth4;
    	}
    	else {
    		fractionalSize = fontMetrics.stringWidth(fractionString);
    	}
    	
    	return fractionalSize;
    	
    }
    

	/**
	 * Paints the cell by hand rather than through the label, so the background is filled here when
	 * opaque; only the plain-number branches hand off to super.paintComponent.
	 */
	@Override
	public void paintComponent(Graphics g) {
      int cellValueSize = 0;
      int xPos = 0;
      AlignmentHint alignHint = getAlignmentHint();
              
	  if (alignHint == null) {
		  alignHint = AlignmentHint.RIGHT;	  
	  }
	  Graphics2D g2d = (Graphics2D) g;
      
      
	  if (TMRenderer.DESKTOP_HINTS != null) {
          g2d.addRenderingHints(TMRenderer.DESKTOP_HINTS);
      }
	  
      if (isOpaque()) {
          Color oldColor = g2d.getColor();  
          g2d.setColor(getBackground());
          g2d.fillRect(0, 0, getWidth(), getHeight());
          g2d.setColor(oldColor);
      }
      
      String text = getText();
      if (text.length() > 0) {
    	  String wholeNumberString = "";
    	  String fractionString = "";
    	  int wholeNumberStringWidth = 0;
    	  int decimalPoint = -1;
    	  Rectangle2D wholeNumberStringBounds = null;
    	  
    	  //First break off the whole #'s and fraction pieces regardless of alignment, needed later if fraction is drawn
    	  decimalPoint = getDecimalIndex(cellValue, decimalSeparator, displayPriceBase, isFractionValue);
    	  // A separator at index 0 and no separator both yield 0 and take the else branch, where a
    	  // fraction value goes entirely to fractionString.
    	  if (decimalPoint > 0) {
	    	  // Example: "101'16" splits at 3 into "101" and "'16"; the separator stays at the
	    	  // front of the fraction part.
	    	  wholeNumberString = cellValue.substring(0, decimalPoint);
	    	  fractionString = cellValue.substring(decimalPoint);
    	  }
    	  else {
    		  if (valueIsFraction()){
    			  wholeNumberString = "";
    			  fractionString = cellValue;
    		  }
    		  else{
    			  wholeNumberString = cellValue;
    			  fractionString = "";
    		  }
    	  }

          wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
          wholeNumberStringWidth = (int)wholeNumberStringBounds.getWidth();
          //Calculate the field size to know how far to draw over for string
          cellValueSize = getCellValueSize(g2d, fontMetrics, cellValue, wholeNumberString, fractionString);
          // The whole-number width passed here includes FRACTION_SEPARATION_SPACE_SIZE, which only
          // matters for DECIMAL alignment.
          xPos = getAlignmentXPos(alignHint, g2d, fontMetrics, cellValueSize, wholeNumberStringWidth+FRACTION_SEPARATION_SPACE_SIZE);
          
          //Get the decimal based values
    	  if (alignHint == AlignmentHint.DECIMAL) {
    		  drawDecimalBasedString(g2d, wholeNumberString, fractionString, xPos, valueIsPartQrtrFraction(), valueIsFraction());
    	  	  
    	  }
    	  else {
    		  if (decimalPoint > 0) {       			
    			  if (valueIsPartQrtrFraction() || valueIsFraction()) {
    				  
    				  //Price based string: treat everything on one side of the decimal pt as whole numbers
        			  if (wholeNumberString.length() > 0) {
        				  // Drawn at the table font ascent, so this path places text at the top of
        				  // the cell instead of centering it vertically as drawDecimalBasedString
        				  // does.
        				  g2d.drawString(wholeNumberString, xPos, fontHeight);
        			  }
        			  if (fractionString.length() > 0) {
        				  if (valueIsPartQrtrFraction()) {
        					  draw32QRTRFraction(g2d, fractionString, wholeNumberStringWidth+xPos, fontHeight);
        				  }
        				  else if (valueIsFraction()) {
        					  drawFraction(g2d, fractionString, xPos+wholeNumberStringWidth, fontHeight);
        				  }
        			  }

    			  }
    			  else {
    				  //It's probably not a price value
                	  super.paintComponent(g2d);    
    			  }
	         }
	         else{  //No decimal
	        	 if (valueIsPartQrtrFraction()) {
    				 draw32QRTRFraction(g2d, cellValue, xPos, fontHeight);
	        	 }
	        	 else if (valueIsFraction()) {
	        		 drawFraction(g2d, cellValue, xPos, fontHeight);
	        	 }
	        	 else {
		        	super.paintComponent(g2d);
		        	 
	        	 }
	        }
    	  }
      }
	}
	

    /**
     * Returns where a value splits into whole and fractional parts, or 0 when the string is empty
     * or no split is found, so callers test for a result above 0. The locale decimal separator is
     * tried first, then an apostrophe, a dash and a space.
     */
    protected int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction){
    	int index = 0;
    	
		if(inString.isEmpty() ) 
			return 0;
		
		//Now go look for the decimal point
    	index = inString.indexOf(decimalSeparator);
    	// Otherwise fall back to the other price separators
    	if( index < 0) {
    		// Searching from index 1 means an apostrophe or dash in the first position, such as a
    		// sign, never splits the value.
    		index = inString.indexOf("'", 1);
    		if (index < 0) {
    			index = inString.indexOf("-", 1);
    			if (index < 0) {
        			index = inString.indexOf(" ");
        			if (index < 0 && isFraction && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) {
        				// Exchange format without a separator: the fraction digits are the trailing ones
        				switch (displayPriceBase)	{
							case 2 :
							case 4 :
							case 8 :
								index = inString.length() - 1;
								break;
							case 16 :
							case 32 :
							case 64 :
								index = inString.length() - 2;
								break;
							case 33 :
							case 34 :
							case 35 :
							case 65 :
							case 66 :
							case 67 :
							case 68 :
							case 69 :
							case 70 :
							case 71 :
								index = inString.length() - 3;
								break;
							default:
								break;
        				}
        			}
        		}
    		}
    	}
    	return (index < 0? 0: index);
    } 
     

    /**
     * Draws the value for DECIMAL alignment, centered vertically: with height 20, bottom inset 1
     * and ascent 12, the baseline is (19+12)/2-1 = 14. The fraction part starts right after the
     * measured whole-number width and is drawn split, stacked or plain according to the flags.
     */
    protected void drawDecimalBasedString(Graphics2D g, String wholeNumberString, String fractionString, int xPos, boolean is32QRTRFraction, boolean isFraction) {
        Insets insets = getInsets();
        int cellRectHeight = this.getHeight() - insets.bottom;
        
        
        Rectangle2D wholeNumberStringBounds = null;
        int h = (cellRectHeight+fontHeight)/2-1;
        int wholeNumberStringWidth = 0;

        wholeNumberStringBounds = fontMetrics.getStringBounds(wholeNumberString, g);
        wholeNumberStringWidth = (int)wholeNumberStringBounds.getWidth();
        	
        if(wholeNumberString.length() > 0) {
        	g.drawString(wholeNumberString, xPos, h );
        }
        
        if(fractionString.length() > 0) {
        	if (is32QRTRFraction) {
        		draw32QRTRFraction(g, fractionString, xPos+wholeNumberStringWidth, h);
        	}
        	else if (isFraction) {
        		drawFraction(g, fractionString, xPos+wholeNumberStringWidth, h);
        	}
        	else {
        		g.drawString(fractionString, xPos+wholeNumberStringWidth, h); 
        	}
        }
    }
    
    /**
     * Draws the numerator raised and the denominator on the baseline, both in the small font,
     * joined by the fraction slash in the table font. Text up to the last space is drawn as that
     * many spaces, so only its width carries over. With no slash, or one at position 0, the text
     * is drawn plainly; after a stacked fraction the graphics font is left as the table font.
     */
    protected void drawFraction(Graphics2D g, String inFraction, int startX, int startY) {
    	Rectangle2D messageBounds = null;
		int lastSpaceIndex = inFraction.lastIndexOf(SPACE_STRING);
    	int slashIndex = inFraction.indexOf(SLASH_STRING);
    	String spaceString = "";
    	String numeratorString = "";
    	String denominatorString;
    	int spaceWidth = 0;
    	
    	if(slashIndex > 0) {
    		if (lastSpaceIndex > -1) {
    			int numberOfSpaces = lastSpaceIndex + 1;
    			for (int i=0; i<numberOfSpaces; i++) {
    				spaceString += SPACE_STRING;
        		}	
    			g.setFont(currentFont);
    			messageBounds = fontMetrics.getStringBounds(spaceString, g);
    			spaceWidth = (int)messageBounds.getMaxX();
    			g.drawString(spaceString, startX, startY);
    			numeratorString = inFraction.substring(lastSpaceIndex+1, slashIndex);
    		}
    		else {
    			numeratorString = inFraction.substring(0, slashIndex);
    		}

    		denominatorString = inFraction.substring(slashIndex + 1);
    		
            // The numerator baseline is the small font's ascent, measured from the top of the cell
            // whatever startY is.
            int numeratorY = smallFontMetrics.getAscent();
            int numeratorWidth = smallFontMetrics.stringWidth(numeratorString) + 1;
            int numeratorWidth3 = numeratorWidth / 3;
            int slashWidth = fontMetrics.stringWidth(SLASH_STRING);
            int slashWidth3 = slashWidth / 3;
            // Example: numerator text 6 px wide gives numeratorWidth 7 and a third of 2; with a 6
            // px slash, slashOffset is (2-6)/2 = -2, so the slash starts 2 px before the
            // numerator's end and the denominator 4 px after it.
            int slashOffset = (numeratorWidth3 - slashWidth) / 2;

            g.setFont(smallFont);
            g.drawString(numeratorString, startX+spaceWidth, numeratorY);
                    
            g.drawString(denominatorString, startX + numeratorWidth + slashWidth3 + slashWidth3 + spaceWidth, startY);
                
            g.setFont(currentFont);
            g.drawString(SLASH_STRING_DIS, startX + numeratorWidth + slashOffset + spaceWidth, startY);   
    	}
    	else {
    		g.drawString(inFraction, startX, startY);
    	}
        
    }
    
    /**
     * Splits a part-quarter value once more with the Exchange fallback off: the part before the
     * inner separator is drawn in the table font, the rest as a fraction right after its width.
     * Without an inner separator the text is drawn plainly.
     */
    protected void draw32QRTRFraction(Graphics2D g, String fractionString, int startX, int startY) {
    	String whole = "";
    	String fraction = "";
    	int nextPoint = getDecimalIndex(fractionString, decimalSeparator, displayPriceBase, false);
    	
    	if (nextPoint > 0){
    		whole = fractionString.substring(0, nextPoint);
    		fraction = fractionString.substring(nextPoint);
    		g.drawString(whole, startX, startY);
    		drawFraction( g, fraction, startX+ fontMetrics.stringWidth(whole), startY);
    	} else {
    	  g.drawString(fractionString, startX, startY);	
    	}
    }

    /**
     * Each setter reads from the current cell's CalculatorValue and requires a non-null argument.
     */
    public void setValueIsFraction(CalculatorValue cbEntryValue) {
    	isFractionValue = cbEntryValue.isFraction();
    }
    
    public void setValueIsPartQrtrFraction(CalculatorValue calculatorValue) {
    	isPartQrtrFractionValue = calculatorValue.isPartQrtrFraction();
    }
    
    public void setValueDisplayPriceBase(CalculatorValue calculatorValue) {
    	displayPriceBase = calculatorValue.getPriceBase();
    }
    
    public boolean valueIsFraction() {
    	return isFractionValue;
    }
    
    public boolean valueIsPartQrtrFraction() {
    	return isPartQrtrFractionValue;
    }
    
    /**
     * The value must be non-null, since its toString is stored for paintComponent to split.
     */
    public void setCellValue(Object value) {
    	cellValue = value.toString();
    }
    
    public String getCellValue() {
    	return cellValue;
    }

}
