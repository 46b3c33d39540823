/*
 * Paints a tick-colored quote cell entirely in paintComponent: getCellText returns null and the
 * text comes from the cell object's toString. Each paint sets the grid border, reports the paint
 * time to tickCellUpdater, fills the background according to backgroundColoringBehavior, then
 * splits the value at its decimal point or fraction and draws it with the alignment hint.
 * Temporary coloring modes ask tickCellUpdater to repaint the row so the tint can fade after the
 * fade delay. Date-divider and selection lines are drawn last, over everything else.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.HideTrailingDecimals;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.preferences.FieldColoringBehavior;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;

public class TickCellRenderer extends QuoteTableCellRenderer
{
    // OPTIMIZATION: use one instance per renderer
    // used only during paint.
    // Clutters up the code, but avoids object garbage during paint operations 
    	private Insets tickPerformanceInsets=new Insets(0, 0, 0, 0); 
        /**
         * fieldType -1 marks a renderer built without a field type.
         */
        public TickCellRenderer() {
        	super();
        	fieldType=-1;
        }
        public TickCellRenderer(final int typeOfField) {
        	super();
        	fieldType=typeOfField;
        }
        /**
         * The value text is drawn by paintComponent from theCellObject instead.
         */
        String getCellText()
        {
            return null;
        }

        public void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D) g;
            
            // Called before computeForegroundColor and getBackgroundColor so they see this paint's
            // state.
            initPaintVariables();

            // to show or not show grid lines
            if (colorScheme.isShowQQGrid() && theTable == null){
            	Color cc = getGridBorderColor();
            	setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, cc));
            }else if (theTable != null){
            	Color cc = getGridBorderColor();                    
                int t=(colorScheme.isShowQWHGrid())?1:0;                
                int l=(colorScheme.isShowQWVGrid())?1:0;                
            	setBorder(BorderFactory.createMatteBorder(0, 0, t, l, cc));
            }

            // One timestamp serves both the updater report and the fade check below.
            long nowTime = System.currentTimeMillis();
            if (tickCellUpdater != null)
            	tickCellUpdater.setLastUpdate(row, nowTime);
            
            boolean filled = false;
            
            Color dateDividerColor = colorScheme.getColor("DATEDIVIDERS");
            Color hiliteColor = colorScheme.getColor("HILITE");

            Color fgColor = computeForegroundColor();
            Color bgColor = getBackgroundColor();
            
            super.setFontStyleForExpired(g);

            // Reuses tickPerformanceInsets instead of allocating; w and h are the right and bottom
            // limits inside the insets and also serve as fill width and height.
            Insets insets = getInsets(tickPerformanceInsets);
            int offsetX = insets.left;
            int offsetY = insets.top;
            int w = getWidth() - insets.right;
            int h = getHeight() - insets.bottom;

            // Paints white for an editing cell; when a value is present the background fills below
            // paint over it.
            if (hasFocus && isEditable) {
                // white background while the cell is being edited
                g.setColor(Color.white);
                g.fillRect(offsetX, offsetY, w, h);
                filled = true;
            }

            if (getCellValue() != null && theCellObject != null) {
                String theString=theCellObject.toString();
                if (theString!=null && theString.length()>0) {
                    // check for 32's and QRTRS and set flag accordingly
                    boolean is32QRTRFraction = false;
                    boolean isFraction = false;
                    // Default price base for values that are not PriceAD; such values are never
                    // treated as fractions.
                    int priceBase = 23;                            
                    // For prices the parent's display base decides whether the text is a fraction
                    // and whether it is a 32nds or 64ths quarter fraction, which changes how the
                    // halves are drawn.
                    if (theCellObject instanceof PriceAD) {
                        priceBase = theCellObject.getParent().getDisplayPriceBase();
                        isFraction = !NumberFormatUtil.isDecimal(priceBase);
                        if (isFraction) {
                            is32QRTRFraction =
                                NumberFormatUtil.is32QRTRFraction(priceBase) ||
                                NumberFormatUtil.is64QRTRFraction(priceBase);
                        }
                    }
                    // Six directional and net modes share one path; the three _TEMPORARY variants
                    // tint only while the last update is newer than the fade delay, the other
                    // three always tint.
                    switch (backgroundColoringBehavior){
                        case DIRECTIONAL:
                        case DIRECTIONAL_TEMPORARY:
                        case NET_FOR_DAY:
                        case NET_FOR_DAY_TEMPORARY:
                        case NET_PLUS_FOR_DAY:
                        case NET_PLUS_FOR_DAY_TEMPORARY:
                        		
                        	Color directionalColor=bgColor;
                        	Color innerTickColor=null;
                        	
                        	long lastUpdate = theCellObject.getLastUpdateLocalTime();
                        	
                        	if ((lastUpdate + FieldColoringDefaults.getFadeDelay() > nowTime) ||
                        			(backgroundColoringBehavior==FieldColoringBehavior.DIRECTIONAL)||
                        			(backgroundColoringBehavior==FieldColoringBehavior.NET_PLUS_FOR_DAY) ||
                        			(backgroundColoringBehavior==FieldColoringBehavior.NET_FOR_DAY)){
                        		
                        		// Only temporary modes mark the row for another update, so the
                        		// cell keeps repainting until the fade delay passes and the tint
                        		// drops.
                        		if (tickCellUpdater != null &&
                        				(backgroundColoringBehavior!=FieldColoringBehavior.DIRECTIONAL)&&
                            			(backgroundColoringBehavior!=FieldColoringBehavior.NET_PLUS_FOR_DAY) &&
                            			(backgroundColoringBehavior!=FieldColoringBehavior.NET_FOR_DAY)){
                                tickCellUpdater.setNeedsUpdate(row, true);
                                }
                        			// The grid border set above is cleared while a tint is shown.
                        			setBorder(null);
                        			directionalColor=getDirectionalColor(backgroundColoringBehavior);
                        			// No inner tint is built when the directional color equals the
                        			// scheme's FG color. Otherwise each channel moves a quarter of
                        			// the way from the background toward the directional color,
                        			// truncated: background (0,0,0) and directional (0,200,0) give
                        			// (0,50,0); red 255 toward 0 gives 255 + (-255/4) = 192.
                        			if(! directionalColor.equals(colorScheme.getColor("FG"))){ //ie if we should be painting the little box
                        				 int r=bgColor.getRed();
                        				 int g2=bgColor.getGreen();
                        				 int b=bgColor.getBlue();
                        				 int dr=directionalColor.getRed();
                        				 int dg2=directionalColor.getGreen();
                        				 int db=directionalColor.getBlue();
                        			
                        				 int diffr=(dr-r)/4;
                        			
                        				 int diffg=(dg2-g2)/4;
                        			
                        				 int diffb=(db-b)/4;
                        				 r=r+diffr;
                        				 g2=g2+diffg;
                        				 b=b+diffb;
                        				 innerTickColor=new Color(r,g2,b);
                        			}
                        		}
                           
                        	// After the fade, directionalColor is still bgColor, so the cell is
                        	// filled plainly and any outline is drawn in the fill color.
                        	if ( innerTickColor !=null)
                        		g.setColor(innerTickColor);
                            else
                            	g.setColor(bgColor);
                        	
                        	g.fillRect(offsetX, offsetY, w, h);
                            filled = true;
                            // A one-pixel outline in the directional color frames the tinted fill.
                            if( ! directionalColor.equals(colorScheme.getColor("FG"))){ //ie if we should be painting the little box
                            	g.setColor(directionalColor);
                            	g.drawRect(offsetX, offsetY, w-1, h-1);
                            }

                            break;
                        // Break modes tint only when the background already equals the foreground:
                        // the inner color then moves a quarter from the default background toward
                        // that color, e.g. default (255,255,255) and color (255,0,0) give
                        // (255,192,192), framed by an outline in the full color.
                        case BREAK_HIGH :
                        case BREAK_LOW :  
                        case BREAK_HIGH_LOW :
                        	Color directionalColor2=bgColor;
                        	Color innerTickColor2=null;
                    	
                        	if(directionalColor2.equals(fgColor)){
                        	 	Color bgColor2=getDefaultBackgroundColor();
                        	 	int r=bgColor2.getRed();
                				 int g2=bgColor2.getGreen();
                				 int b=bgColor2.getBlue();
                				 int dr=directionalColor2.getRed();   
                				 int dg2=directionalColor2.getGreen();
                				 int db=directionalColor2.getBlue();
                				 int diffr=(dr-r)/4;
                				 int diffg=(dg2-g2)/4;
                				 int diffb=(db-b)/4;
                				 r=r+diffr;
                				 g2=g2+diffg;
                				 b=b+diffb;
                				 innerTickColor2=new Color(r,g2,b);   					
                        	}
                        	if (innerTickColor2 !=null)
                        		g.setColor(innerTickColor2);
                            else
                            	g.setColor(bgColor);
                        
                            g.fillRect(offsetX, offsetY, w, h);
                            filled = true;
                            if (innerTickColor2 != null){
                                g.setColor(directionalColor2);
                                g.drawRect(offsetX, offsetY, w-1, h-1);
                            }
                            
                            break;
                        // Other behaviors paint a plain background.
                        default: // simply color the background as background
                            g.setColor(bgColor);
                            g.fillRect(offsetX, offsetY, w, h);
                            filled = true;
                            break;
                	}

                    // Called after the background so the fill does not cover its drawing; the text
                    // is drawn afterwards.
                    drawExpiredLineIfNeeded(g, offsetX, offsetY, w, h); // maybe

                    // split the string into whole and fractional parts
                    int decimalIndex = getDecimalIndex(theString, decimalSeparator, priceBase, isFraction);
                    String leftHalf;
                    String rightHalf;
                    
                    // Prices whose trailing decimals are hidden keep the whole text on the left
                    // and an empty right half.
                    boolean trailingDecimals = theCellObject instanceof PriceAD
                    		&& HideTrailingDecimals.isHideTrailingDecimals(((PriceAD)theCellObject).getDoubleValue(),
                    		((PriceAD)theCellObject).getParent(), priceBase);                 
                    
                    if (theCellObject instanceof PriceAD && trailingDecimals) {
                    	leftHalf = theString;
                        rightHalf = "";                             
                    } else if (decimalIndex > 0) {
                        leftHalf = theString.substring(0, decimalIndex);
                        rightHalf = theString.substring(decimalIndex);
                    } else {
                        // With no split point a decimal value gets a synthetic right half of the
                        // separator plus "00"; a fraction with a slash after the first character
                        // moves wholly to the right half, and other fractions get an empty right
                        // half.
                        leftHalf = theString;
                        rightHalf = decimalSeparator + "00";
                        if (isFraction) {
                            if (theString.indexOf("/") > 0) {
                                rightHalf = theString;
                                leftHalf = "";
                            } else {
                                rightHalf = "";
                            }
                        }
                    }

                    // Half the drawable width; only the decimal-centered drawing uses it.
                    int xCenter = w / 2;

                    g.setColor(fgColor);

                    // LEFT is the fallback hint. Decimal hints center on the separator; other
                    // fractions use fraction alignment when the table implements
                    // FormattingHintable and left alignment otherwise; everything else draws the
                    // whole string with the hint.
                    AlignmentHint hint = getAlignmentHint(AlignmentHint.LEFT);
                    if (hint == AlignmentHint.DECIMAL) {
                        // center on the decimal
                        drawDecimalAlignedString(g, leftHalf, rightHalf, xCenter, is32QRTRFraction, isFraction);
                    } else if (isFraction) {
                        if (theTable != null && theTable instanceof FormattingHintable) 
                        {
                            drawAlignedFractionString(g2d, leftHalf, rightHalf, is32QRTRFraction, true);
                        } 
                        else 
                        {            
                            drawLeftAlignedDecimalBasedString(g, leftHalf, rightHalf, is32QRTRFraction, true);
                        }            
                    } else {
                        drawAlignedString(g2d, theString, hint);
                    }
                }
                else { // we need to fall thru to background painter with some variation
                    // Empty text: only the break modes paint here, with the same quarter blend and
                    // outline as above; other modes leave filled false so the plain fill below
                    // runs.
                    switch (backgroundColoringBehavior){
                        case BREAK_HIGH :
                        case BREAK_LOW :  
                        case BREAK_HIGH_LOW :	
                            Color directionalColor2=bgColor;
                            Color innerTickColor2=null;
                            if(directionalColor2.equals(fgColor)){
                                Color bgColor2=getDefaultBackgroundColor();
                                int r=bgColor2.getRed();
                                int g2=bgColor2.getGreen();
                                int b=bgColor2.getBlue();
                                int dr=directionalColor2.getRed();
                                int dg2=directionalColor2.getGreen();
                                int db=directionalColor2.getBlue();
                    			
                                int diffr=(dr-r)/4;
                    			
                                int diffg=(dg2-g2)/4;
                    			
                                int diffb=(db-b)/4;
                                r=r+diffr;
                                g2=g2+diffg;
                                b=b+diffb;
                                innerTickColor2=new Color(r,g2,b);   					
                            }
                    				if ( innerTickColor2 !=null)
                    					g.setColor(innerTickColor2);
                                    else
                                        g.setColor(bgColor);
                                	g.fillRect(offsetX, offsetY, w, h);
                                    filled = true;
                                    if( innerTickColor2 != null){
                                    	g.setColor(directionalColor2);
                                        g.drawRect(offsetX, offsetY, w-1, h-1);
                                    }
                                    drawExpiredLineIfNeeded(g, offsetX, offsetY, w, h);
                                    break;

                		default :
                			break;  //we should do nothing special, fall through to bottom
                	}                	
                } //tickstring>0;
            }

            // Reached with filled false when there is no value, or when the text is empty outside
            // the break modes.
            if (!filled) {
                // tick was empty, fill it w/ BG color
                g.setColor(bgColor);
                g.fillRect(offsetX, offsetY, w, h);
                drawExpiredLineIfNeeded(g, offsetX, offsetY, w, h); // maybe
            }

            // no matter what, draw the divider lines if needed
            if (isTopDividerRow && colorScheme.isShowDateDividers()) {
                // Divider and selection lines come last so no fill covers them; the top divider
                // runs along offsetY and the bottom one along h - 1.
                g.setColor(dateDividerColor);
                g.drawLine(offsetX, offsetY, w - 1, offsetY);
            }
            if (isBottomDividerRow && colorScheme.isShowDateDividers()) {
                g.setColor(dateDividerColor);
                g.drawLine(offsetX, h - 1, w - 1, h - 1);
            }
            // Selection is shown as HILITE lines on the top and bottom edges, not as a full
            // highlight fill.
            if (isSelected) {
                g.setColor(hiliteColor);
                g.drawLine(offsetX, offsetY, w - 1, offsetY);
                g.drawLine(offsetX, h - 1, w - 1, h - 1);
            }
            
        }
    }
