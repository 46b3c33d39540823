/*
 * Shows one status message as a ticker item. On first render the message is painted into an ARGB
 * image sized to the text, and later renders reuse that image. Drawing ignores the draw position
 * and interpolation, and mouse and click events are always declined.
 */
package com.rentazo.fa.view.scrollticker.datacarriers;

import com.rentazo.fa.view.ColorScheme;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class StatusCarrier extends DataCarrier
{
   String message;
   Font font;
   ColorScheme scheme;
   /**
    * These stay 0 until getImage first builds the image, so getCompWidth and getCompHeight report
    * 0 before the first render.
    */
   int compWidth;
   int compHeight;
   private BufferedImage mainImage;

   public StatusCarrier( String message, Font font, ColorScheme scheme )
   {
      super();
      compWidth = 0;
      compHeight = 0;
      mainImage = null;
      this.message = message;
      this.font = font;
      this.scheme = scheme;
   }

   public Image getImage()
   {
      // The image is built once and kept; clearVRAM does not discard it.
      if( mainImage != null )
         return mainImage;

      Dimension dim = getCalculatedBounds();
      compWidth = (int)dim.getWidth();
      compHeight = (int)dim.getHeight();
      mainImage =
         new BufferedImage( compWidth, compHeight, BufferedImage.TYPE_INT_ARGB );
      // paintComponent disposes the graphics it receives, so this graphics object serves one paint
      // only.
      paintComponent( mainImage.createGraphics() );

      return mainImage;
   }

   @Override
   public Dimension getCalculatedBounds()
   {
      FontMetrics metrics = getFontMetrics( font );
      // Width is exactly the message's pixel width with no padding, and the size is recomputed on
      // every call.
      int width = metrics.stringWidth( message );
      int height = calculateRowHeight();
      return new Dimension( width, height );
   }

   public int calculateRowHeight()
   {
      FontMetrics metrics = getFontMetrics( font );
      return metrics.getHeight();
   }

   @Override
   protected void paintComponent( Graphics g )
   {
      Graphics2D g2d = (Graphics2D)g; // cast to get 2D drawing methods

      g2d.setFont( font );
      int fontBaseline = getBaseline();

      // anti-alias the text
      g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

      g2d.setColor( scheme.getColor( "BG" ) );
      g2d.fillRect( 0, 0, compWidth, compHeight );

      // paint the text
      g2d.setColor( scheme.getColor( "FG" ) );
      // The baseline sits one descent above the row bottom; e.g. row height 18 and descent 4 give
      // y 14.
      int fontLoc = calculateRowHeight() - fontBaseline;
      g2d.drawString( message, 0, fontLoc );

      g2d.dispose();
   }

   public int getBaseline()
   {
      FontMetrics metrics = getFontMetrics( font );

      return metrics.getDescent();
   }

   @Override
   public int getCompHeight()
   {
      return compHeight;
   }

   @Override
   public int getCompWidth()
   {
      return compWidth;
   }

   @Override
   public void clearVRAM()
   {
      // we don't do anything with VRAM
   }

   @Override
   public void render( Graphics2D g2d, float interpolation )
   {
      Image image = getImage();
      // Drawn at 0,0 of the given graphics, not at the carrier's draw location.
      g2d.drawImage( image, 0, 0, null );
   }

   @Override
   public boolean customMouseEvent( MouseEvent e )
   {
      return false;
   }

   @Override
   public boolean customClickEvent( MouseEvent e )
   {
      return false;
   }

   @Override
   public Object getDataAt( Point p )
   {
      return null;
   }
}
