/*
 * Renders one news headline as a ticker item. The constructor stores the headline text, font,
 * color scheme and graphics configuration, then paints the text once into a cached image. render
 * copies that image at the interpolated draw position and outlines it when selected. A mouse event
 * inside its bounds selects it, and a left double-click posts a CycleHeadline event carrying the
 * headline's data. clearVRAM releases the image, after which render draws nothing until
 * initGraphics runs again.
 */
package com.rentazo.fa.view.scrollticker.datacarriers;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.event.news.CycleNewsHeadlineEvent;
import com.rentazo.fa.view.ColorScheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class NewsCarrier extends DataCarrier
{
   private Dimension compDimensions;
   private String strData;
   private BufferedImage bufferedImage;
   private Color bgColor;
   private Color fgColor;
   private Color hiliteColor;
   /**
    * Two-pixel outline with butt caps and miter joins, shared by every instance.
    */
   private static BasicStroke lineStroke = new BasicStroke( 2, 0, 0 );

   /**
    * True only while bufferedImage holds a painted headline, so clearVRAM can skip work when
    * nothing was built.
    */
   private boolean graphicsInitialized;
   private GraphicsConfiguration gc;
   private ColorScheme colorScheme;
   private NewsData newsData;

   public NewsCarrier( GraphicsConfiguration graphicsConfig,
                       NewsData newHeadline, Font newFont,
                       ColorScheme newScheme )
   {
      super();

      colorScheme = null;
      gc = null;
      compDimensions = null;
      bufferedImage = null;
      bgColor = Color.LIGHT_GRAY;
      fgColor = Color.BLUE;
      hiliteColor = Color.MAGENTA;

      graphicsInitialized = false;

      setFont( newFont );
      colorScheme = newScheme;
      strData = newHeadline.getHeadline();
      newsData = newHeadline;
      gc = graphicsConfig;

      // Font, scheme and text must be set before this, since init paints with them and sizes the
      // image from the text.
      init();

      return;
   }

   public void init()
   {
      initializeColors();
      calculateBounds();
      initGraphics();

      return;
   }

   public void initGraphics()
   {
      // With a graphics configuration the image is made compatible with the screen device and is
      // opaque; without one a plain ARGB image is used.
      if( gc != null )
      { // VRAM image
         bufferedImage =
            gc.createCompatibleImage( (int)compDimensions.getWidth(),
                                      (int)compDimensions.getHeight(),
                                      Transparency.OPAQUE );
      }
      else
      { // regular JVM memory image
         bufferedImage =
            new BufferedImage( (int)compDimensions.getWidth(),
                               (int)compDimensions.getHeight(),
                               BufferedImage.TYPE_INT_ARGB );
      }

      // image
      Graphics2D g2d = bufferedImage.createGraphics();
      g2d.setColor( bgColor );
      g2d.fillRect( 0, 0, (int)compDimensions.getWidth(),
                    (int)compDimensions.getHeight() );

      // text
      g2d.setColor( fgColor );
      // The baseline sits one descent above the bottom, so descenders end at the lower edge; e.g.
      // height 20 and descent 4 put it at y 16.
      int fontLoc = (int)compDimensions.getHeight() - getBaseline();
      g2d.setFont( getFont() );
      g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON );
      g2d.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL,
                            RenderingHints.VALUE_STROKE_NORMALIZE );
      g2d.drawString( getDisplayableString(), 0, fontLoc );
      g2d.dispose();

      graphicsInitialized = true;

      return;
   }

   public void initializeColors()
   {
      bgColor = colorScheme.getColor( "BG" );
      fgColor = colorScheme.getColor( "FG" );
      hiliteColor = colorScheme.getColor( "HILITE" );

      return;
   }

   public Dimension calculateBounds()
   {
      // our bounds is simply the size of the text
      FontMetrics metrics =
         getFontMetrics( getFont() );

      // Ten pixels are added as blank space after the text; e.g. a 140-pixel string gives a
      // 150-pixel-wide item.
      int width = metrics.stringWidth( getDisplayableString() ) + 10;
      int height = metrics.getHeight();

      
      compDimensions = new Dimension( width, height );

      return compDimensions;
   }

   public int getBaseline()
   {
      FontMetrics metrics = getFontMetrics( getFont() );

      // Returns the font descent, which callers subtract from the height to place the baseline.
      return metrics.getDescent();
   }

   public String getDisplayableString()
   {
      return strData;
   }

   @Override
   public void render( Graphics2D g2d, float interpolation )
   {
      // Draw the cached graphic image
      if( bufferedImage != null )
      {
         g2d.drawImage( bufferedImage, (int)getDrawLocX( interpolation ),
                        (int)getDrawLocY( interpolation ), null );

         if( isSelected() )
         {
            g2d.setColor( hiliteColor );
            g2d.setStroke( lineStroke );
            // The rectangle is inset one pixel so the two-pixel stroke stays within the image's
            // area.
            g2d.drawRect( (int)getDrawLocX( interpolation ) + 1,
                          (int)getDrawLocY( interpolation ) + 1,
                          bufferedImage.getWidth() - 2,
                          bufferedImage.getHeight() - 2 );
         }
      }
   }

   @Override
   public Dimension getCalculatedBounds()
   {
      // getWidth and getHeight read compDimensions, so the null check has to come first; a zero or
      // negative size also forces a recalculation.
      if( compDimensions == null || getWidth() <= 0 || getHeight() <= 0 )
         compDimensions = calculateBounds();

      return compDimensions;
   }

   public NewsData getNewsHeadline()
   {
      return newsData;
   }

   @Override
   public boolean customMouseEvent( MouseEvent e )
   {
      // containsPoint uses the current draw position and calculated size; a point outside leaves
      // an earlier selection unchanged.
      if( containsPoint( e.getPoint() ) )
      {
         setSelected();
         return true;
      }
      return false;
   }

   @Override
   public boolean customClickEvent( MouseEvent e )
   {
      if( e.getButton() == MouseEvent.BUTTON1 )
      {
         if( e.getClickCount() > 1 )
         { // double-click
            // Let everyone know we've selected this headline
            CycleNewsHeadlineEvent newsEvent =
               new CycleNewsHeadlineEvent( this, newsData );
            EventRegistry.postEvent( "CycleHeadline", newsEvent );
            return true;
         }
         else
         {
            return false;
         }
      }
      else
      {
         return false;
      }
   }

   @Override
   public Object getDataAt( Point p )
   {
      return null;
   }

   @Override
   public int getCompWidth()
   {
      return (int)compDimensions.getWidth();
   }

   @Override
   public int getCompHeight()
   {
      return (int)compDimensions.getHeight();
   }

   @Override
   public void clearVRAM()
   {
      if( !graphicsInitialized )
         return;

      if( bufferedImage != null )
      {
         // flush releases the resources behind the image, and nulling it stops render from drawing
         // it.
         bufferedImage.flush();
         bufferedImage = null;
      }

      graphicsInitialized = false;
   }
}
