package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class provides an overlay displayed in a standard glass component.
 * It acts as a JComponent but is added to the underlying pane(s) of a JFrame.
 * It paints a transparent overlay showing the hotkeys for updating or submitting
 * bundled orders.
 * 
 */
public class QuickEntryOverlay extends JComponent
{
	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler( "com.rentazo.fa.view.plugin.bundled.BundledPluginBundle",
																  IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
	private static final int              WHITE_SPACE_LEADING = 5;
	/**
	 * SRC_OVER at 0.5 alpha blends whatever is painted with half of the content underneath.
	 */
	private static final AlphaComposite   alphaComposite   = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);   // alpha setting of 50% for all colors

	private static final String           quickOne          = resourceHandler.getString("QUICK1");
	private static final String           quickTwo          = resourceHandler.getString("QUICK2");
	private static final String           quickThree        = resourceHandler.getString("QUICK3");
	private static final String           quickFour         = resourceHandler.getString("QUICK4");
	private static final String           quickFive         = resourceHandler.getString("QUICK5");
	
	/**
	 * Lines are painted top to bottom in this order.
	 */
	private static final String []        stringList        = { quickOne, quickTwo, quickThree, quickFour, quickFive };
	private final JComponent 			  sourceComponent;
	private Font                          overlayFont;
	private Rectangle                     drawRect = new Rectangle();
	private Dimension                     textDim  = new Dimension();
	
	/**
	 * Constructor.
	 * @param sourceComponent The panel for this view.
	 */
	public QuickEntryOverlay( final JComponent sourceComponent )
	{
		this.sourceComponent = sourceComponent;
		initOverlay();		
	} // ... end of constructor
		
	/**
	 * Initialize common values and default starting point
	 */
	private void initOverlay()
	{
		// All text metrics read getFont(), so changing this font resizes the text box.
		overlayFont   = new Font("Arial", Font.BOLD, 12);
		setFont(overlayFont);
	} // ... end of initOverlay()
	
	/**
	 * Determine the height of the text in rounded up pixels
	 * @return The height of the text of a single line in rounded up pixels
	 */
	private int getRowHeight()
	{
		FontMetrics metrics  = getFontMetrics(getFont());
		return metrics.getHeight();
	} // ... end of method getRowHeight()
	
	/**
	 * Determine the width, in rounded up pixels, of a particular string.
	 * @param text The string to measure.
	 * @return The width of the string when drawn on the graphics context.
	 */
	private int getTextWidth( final String text )
	{
		FontMetrics metrics = getFontMetrics(getFont());
        return metrics.stringWidth(text);
	} // ... end of method getTextWidth()
	
	/**
	 * Get the library provided baseline for the text string.
	 * @return The base line for drawing text per the provided library routines.
	 */
	private int getBaseline()
	{
		FontMetrics metrics = getFontMetrics(getFont());
        // Returns the font descent. paintString subtracts it from each row's bottom to get that
        // row's text baseline.
        return metrics.getDescent();
	} // ... end of method getBaseLine()
	
	/**
	 * Calculate the overall dimension of the text area.
	 * @param stringList The list of strings to be displayed on the panel.
	 * @return The final calculated dimensions of the text area.
	 */
	private Dimension getTextArea( final String [] stringList )
	{
		// Width is the widest string and height is one row per string. For example, 5 strings at a
		// row height of 15 give 75. The shared textDim is returned and overwritten on every call.
		int height = 0;
		int width  = 0;
		int tempW = 0;
		int rowHeight = getRowHeight();
		
		for( final String text: stringList )
		{
			tempW = getTextWidth(text);
			
			if (tempW > width)
			{
				width = tempW;
			}
			
			height += rowHeight;
		}
		textDim.width  = width;
		textDim.height = height;
		
		return textDim;
	} // ... end of method getTextArea()
	
	/**
	 * Main entry point, will be invoked anytime this panel is re-painted.
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent( final Graphics g )
	{
		Graphics2D g2d         = (Graphics2D) g;
		Composite oldComposite = g2d.getComposite();

		g2d.setColor( Color.RED );
		
		// calculate the area to outline. Convert from source bounds to overlay bounds.
		final Rectangle sourceBounds = sourceComponent.getBounds();
		// getBounds gives the size, but its location is relative to the source's parent. The
		// corner is therefore converted into this overlay's coordinates.
		drawRect.setBounds(sourceBounds);
		Point startPoint = SwingUtilities.convertPoint(this.sourceComponent, 0, 0, this);
		drawRect.setLocation(startPoint);

		// Only the top, left and right edges are drawn; the text box top at drawRect.y + height
		// closes the outline.
		g2d.drawLine(drawRect.x, drawRect.y, drawRect.x+drawRect.width, drawRect.y );
		g2d.drawLine(drawRect.x, drawRect.y, drawRect.x, drawRect.y+drawRect.height );
		g2d.drawLine(drawRect.x+drawRect.width, drawRect.y, drawRect.x+drawRect.width, drawRect.y+drawRect.height );

		// Determine the dimension we need to display the various strings.
		Dimension textArea =  getTextArea( stringList );
		// The box sits directly under the outline and is padded 5 px on each side. For example, a
		// widest string of 200 gives a width of 210.
		Rectangle textRect = new Rectangle( drawRect.x, 
											drawRect.y+drawRect.height, 
											textArea.width+(WHITE_SPACE_LEADING+WHITE_SPACE_LEADING), 
				                            textArea.height );

		// The opaque red outline is drawn first; the half-transparent black fill then covers its
		// interior.
		g2d.drawRect(textRect.x, textRect.y, textRect.width, textRect.height);
		
		// set the composite to transparent, since all colors will be a factor or
		// alpha value already. (setting each color individually to a new opaque value would be redundant).
		g2d.setComposite( alphaComposite );
		g2d.setColor( Color.BLACK );
		g2d.fillRect(textRect.x, textRect.y, textRect.width, textRect.height); // fill with black and use composite for transparency
		// The composite is restored before the text is drawn, so the strings paint opaque over the
		// dimmed box.
		g2d.setComposite( oldComposite ); // revert composite at once for things below
		
		// paint each individual string
		paintString( g2d, textRect.x, textRect.y );
	}  // ... end of method paintComponent()
	
	/**
	 * paint each of the strings over the transparent background.
	 * @param g2d Graphics context
	 * @param xLoc  base X location of strings to paint.
	 * @param yLoc  base Y location of strings to paint.
	 */
	private void paintString( final Graphics2D g2d, final int xLoc, final int yLoc )
	{
		final Color oldColor = g2d.getColor();
		g2d.setColor( Color.WHITE );

		final int baseLine = getBaseline();
		int drawLocX = xLoc + WHITE_SPACE_LEADING;
		int drawLocY;
		String drawString;
		
		for( int i=0; i < stringList.length; i++ )
		{
			// Row i sits at its bottom edge minus the descent. For example, with row height 15 and
			// descent 3, row 0 is at yLoc + 12 and row 1 at yLoc + 27.
			drawLocY = yLoc + ((getRowHeight() * (i+1)) - (baseLine ));
			drawString = stringList[i];
			g2d.drawString(drawString, drawLocX, drawLocY);
		}
		g2d.setColor(oldColor);	
	}  // ... end of paintString
		
} // ... end of class QuickEntryOverlay
