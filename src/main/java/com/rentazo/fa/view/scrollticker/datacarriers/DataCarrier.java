package com.rentazo.fa.view.scrollticker.datacarriers;

import com.rentazo.fa.view.scrollticker.data.IFloat;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Base for items drawn in the scroll ticker. Position, selection and visibility are kept in its
 * own fields, not in Swing's component state.
 */
public abstract class DataCarrier extends JComponent
{
   private IFloat xDataPos;
   private IFloat yDataPos;
   private boolean selected;
   private Rectangle bounds;
   private boolean compVisible;
   private boolean alreadyDisplayed;
   
   public void setDrawLoc( float locX, float locY )
   {
      setDrawLocX( locX );
      setDrawLocY( locY );
   }
   
   
   public void setDrawLocX( float locX )
   {
      xDataPos.resetValue( locX );
   }
   
   public void setDrawLocY( float locY )
   {
      yDataPos.resetValue( locY );
   }
   
   public float getDrawLocX()
   {
      // Interpolation 1 serves as the current position throughout, for example in bounds and in
      // position updates.
      return getDrawLocX( 1 );
   }
   
   public float getDrawLocX( float interpolation )
   {
      return xDataPos.getValue( interpolation );
   }
      
   public float getDrawLocY()
   {
      return getDrawLocY( 1 );
   }

   public float getDrawLocY( float interpolation )
   {
      return yDataPos.getValue( interpolation );
   }
   
   public void updatePositionX( double incValue )
   {
      // Moves exactly one unit in the direction of incValue's sign, whatever its size. An incValue
      // of 3.7 or 0.01 both add 1, and zero leaves x unchanged.
      float xPos = xDataPos.getValue( 1 );
      if( incValue > 0 )
         xPos++;
      else if( incValue < 0 )
         xPos--;
      xDataPos.setValue( xPos );
   }

   public void updatePositionY()
   {
      // Always moves down by one unit; there is no upward step.
      float yPos = yDataPos.getValue( 1 );
      yPos++;
      yDataPos.setValue( yPos );
   }

   public void clearSelection()
   {
      selected = false;
   }
   
   public boolean isSelected()
   {
      return selected;
   }
   
   public void setSelected()
   {
      selected = true;
   }

   public DataCarrier()
   {
      xDataPos = new IFloat( 0 );
      yDataPos = new IFloat( 0 );
      selected = false;
      bounds = new Rectangle( 0,0,0,0 );
      compVisible = false;
      alreadyDisplayed = false;
      
      setIgnoreRepaint( false );
      setDoubleBuffered( true );
   }
   
   /**
    * One Rectangle is reused, so a caller holding the result sees it change on the next call. The
    * size comes from getCalculatedBounds, not from Swing's layout.
    */
   public Rectangle getBounds()
   {
      bounds.setBounds( (int)getDrawLocX( 1 ), (int)getDrawLocY( 1 ),
         (int)getCalculatedBounds().getWidth(),
         (int)getCalculatedBounds().getHeight() );
      return bounds;
   }
   
   // returns true if the given point is contained by our bounds
   public boolean containsPoint( Point p )
   {
      return getBounds().contains( p );
   }
   
   /**
    * Reports the carrier's computed size instead of any size Swing assigned.
    */
   public int getHeight()
   {
      return getCompHeight();
   }
   
   public int getWidth()
   {
      return getCompWidth();
   }
   
   public boolean getIsVisible()
   {
      return compVisible;
   }
   
   public void setIsVisible( boolean visible )
   {
      compVisible = visible;
   }

   /**
    * Overrides Swing's visibility. Only setIsVisible changes the answer; setVisible has no effect
    * on it.
    */
   public boolean isVisible()
   {
      return getIsVisible();
   }
   
   public boolean hasBeenDisplayed()
   {
      return alreadyDisplayed;
   }
   
   public void setHasBeenDisplayed()
   {
      alreadyDisplayed = true;
   }
   
   // abstract methods
   
   public abstract int getCompHeight();
   public abstract int getCompWidth();
   public abstract void clearVRAM();
   
   // Calculates the bounds of this object; either the size of a
   // font, or the size of the image being carried.
   public abstract Dimension getCalculatedBounds();
   
   // An override to handle custom mouse events other than
   // what's processed in the EventQueue
   // - returns 'true' if the event was used; 'false' if the event
   // was not used
   public abstract boolean customMouseEvent( MouseEvent e );
   public abstract boolean customClickEvent( MouseEvent e );

   // Returns the data object located at the given point.
   public abstract Object getDataAt( Point p );
   
   public abstract void render( Graphics2D g2d, float interpolation );
}
