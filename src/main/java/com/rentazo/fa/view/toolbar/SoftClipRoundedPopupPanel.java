package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.laf.LAFLaunchbarPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

import javax.swing.border.Border;

/**
 * A rounded popup panel that is clipped to its own shape and has a pointing tail (pip) whose side and position depend
 * on the orientation.
 * 
 */

public class SoftClipRoundedPopupPanel extends LAFLaunchbarPanel
{
  private int arcWidth = 0;
  private int arcHeight = 0;
  private int margin = 0;

  /**
   * Size of the last built shape; -1 forces a rebuild on the first call.
   */
  private int lastW = -1;
  private int lastH = -1;

  private Paint borderPaint = new Color( 0, 0, 0, 0 );

  private float borderWidth = 0;

  private final boolean isUnix = OSUtil.isUnix();

  /**
   * Cached outline, rebuilt lazily by getShape. null marks it stale, and setters that change
   * insets, border or orientation clear it.
   */
  private Shape shape;

  private Border myBorder = null;

  // Original location for pip
  private Point pipLocation;

  /**
   * Default constructor.
   */
  public SoftClipRoundedPopupPanel()
  {
    super();
    initPrivate();
  }

  public SoftClipRoundedPopupPanel( final LayoutManager layout )
  {
    super( layout );
    initPrivate();
  }

  /**
   * The order matters: the BorderWithTail must be installed before the insets and orientation are
   * set, because both setters act only on that border type. arcHeight is still 0 here, so the
   * insets are recomputed when setRoundSize or setRoundHeight runs.
   */
  private void initPrivate()
  {
    // Create our own tailed border
    setMyBorder( new BorderWithTail() );

    // Set the insets to account for rounded corner arcs
    setBorderInsets( new Insets( arcHeight + margin, margin, margin, margin ) );

    // We need to know where up is
    setOrientation( 2 );

    // Allow callback to continue initialization
    initSubclass();
  }

  /**
   * Override me to perform subclass initialization after initPrivate()
   */
  protected void initSubclass()
  {

  }

  public void setMyBorder( final Border border )
  {
    myBorder = border;
    setBorder( myBorder );
    shape = null;
  }

  @Override
  @Deprecated
  public void setBorder( final Border border )
  {
    super.setBorder( border );
    shape = null;
  }

  /**
   * Set the insets
   */
  public void setBorderInsets( final Insets borderInsets )
  {
    final Border b = getBorder();
    // Insets are stored only on a BorderWithTail; any other border ignores them, but the shape
    // cache is still cleared.
    if ( b instanceof BorderWithTail )
    {
      ( (BorderWithTail) b ).setBorderInsets( borderInsets );
    }

    shape = null;
  }

  /**
   * Set the orientation
   */
  public void setOrientation( final int orientation )
  {
    // Allow border to see changing orientation
    final Border b = getBorder();
    if ( b instanceof BorderWithTail )
    {
      ( (BorderWithTail) b ).setBorderOrientation( orientation );
    }

    // Orientations 1, 2 and 8 have the tail on top
    final boolean isNorth = orientation == 1
        || orientation == 2
        || orientation == 8;

    // Set the insets to account for tail
    if ( isNorth )
    {
      // A top tail needs the arc height as extra top inset; otherwise it goes at the bottom.
      // margin stays 0 in this class, so arcHeight 10 gives insets (10,0,0,0).
      setBorderInsets( new Insets( arcHeight + margin, margin, margin, margin ) );
    }
    else
    {
      setBorderInsets( new Insets( margin, margin, arcHeight + margin, margin ) );
    }

    shape = null;
  }

  /**
   * 
   * @return orientation
   */
  public int getOrientation()
  {
    final Border b = getBorder();
    if ( b instanceof BorderWithTail )
    {
      return ( (BorderWithTail) b ).getBorderOrientation();
    }

    // Returned when the border is not a BorderWithTail. In createShape, 5 takes the bottom-tail
    // branch with the default centered target.
    return 5;
  }

  /**
   * @return pipLoation position of popup pip
   */
  public Point getPipLocation()
  {
    // Call this function to recompute the pipLocation
    getShape();
    // getShape rebuilds only when stale or resized, so this holds the value from the last build.
    return pipLocation;
  }

  /**
   * allow for setting rounded corners
   */
  public void setRoundSize( final int arcWidth, final int arcHeight )
  {
    this.arcWidth = arcWidth;
    this.arcHeight = arcHeight;

    final int orientation = getOrientation();
    // The shape cache is invalidated through setBorderInsets, not here.
    if ( ( orientation == 5 )
        || ( orientation == 4 )
        || ( orientation == 6 ) )
    {
      setBorderInsets( new Insets( margin, margin, arcHeight + margin, margin ) );
    }
    else
    {
      setBorderInsets( new Insets( arcHeight + margin, margin, margin, margin ) );
    }
  }

  /**
   * allow for setting the width of rounded region
   */
  public void setRoundWidth( final int arcWidth )
  {
    this.arcWidth = arcWidth;
    shape = null;
  }

  /**
   * allow for setting the height of rounded region
   */
  public void setRoundHeight( final int arcHeight )
  {
    this.arcHeight = arcHeight;
    final int orientation = getOrientation();
    if ( ( orientation == 5 )
        || ( orientation == 4 )
        || ( orientation == 6 ) )
    {
      setBorderInsets( new Insets( margin, margin, arcHeight + margin, margin ) );
    }
    else
    {
      setBorderInsets( new Insets( arcHeight + margin, margin, margin, margin ) );
    }
  }

  private Insets createDefaultInsets()
  {
    final int orientation = getOrientation();

    // Set the insets to account for tail
    Insets borderInsets;
    if ( ( orientation == 5 )
        || ( orientation == 4 )
        || ( orientation == 6 ) )
    {
      borderInsets = new Insets( margin, margin, arcHeight + margin, margin );
    }
    else
    {
      borderInsets = new Insets( arcHeight + margin, margin, margin, margin );
    }

    return borderInsets;
  }

  /**
   * 
   * @param borderPaint paint to use for the border
   */
  public void setBorderPaint( final Paint borderPaint )
  {
    this.borderPaint = borderPaint;
  }

  /**
   * 
   * @return paint for border
   */
  public Paint getBorderPaint()
  {
    return this.borderPaint;
  }

  /**
   * 
   * @param borderWidth width of border
   */
  public void setBorderWidth( final float borderWidth )
  {
    this.borderWidth = borderWidth;
    shape = null;
  }

  private Shape createShape( final int orientation )
  {
    final Insets insets = getInsets();

    final int y = insets.top;
    final int x = insets.left;
    // The extra 1 pixel keeps the right edge of the stroke inside the component.
    final int width = getWidth() - 1 - insets.right;
    final int height = getHeight() - insets.bottom;
    final GeneralPath path = new GeneralPath( GeneralPath.WIND_EVEN_ODD );

    // Default the position to the center
    int target = ( width / 2 ) - arcWidth + 15;
    // Default target example: width 200 and arcWidth 10 give 100 - 10 + 15 = 105. Both branches
    // below overwrite pipLocation.
    pipLocation = new Point( target, y );

    // Orientations 2 and 4 put the tail on the right, 6 and 8 on the left
    if ( ( orientation == 2 ) || ( orientation == 4 ) )
    {
      // Right-hand tail example: width 200 and right inset 0 give 165.
      target = width - insets.right - 35;
    }
    else if ( ( orientation == 8 )
        || ( orientation == 6 ) )
    {
      target = x + 15;
    }

    if ( ( orientation == 1 ) || ( orientation == 2 )
        || ( orientation == 8 ) )
    {
      // Bottom of the rounded cornered box
      final int bot = ( y + height ) - insets.top - 1;

      // x values computed for this mod
      final int xLeft = x + target;
      // The tail spans 2 * arcWidth, with its tip at xCenter.
      final int xCenter = xLeft + arcWidth;
      final int xRight = xCenter + arcWidth;

      path.moveTo( x + arcWidth, y );
      path.quadTo( x, y, x, y + arcHeight );
      path.lineTo( x, bot - arcHeight );
      path.quadTo( x, bot, x + arcWidth, bot );
      path.lineTo( x + width - arcWidth, bot );
      path.quadTo( x + width, bot, x + width, bot - arcHeight );
      path.lineTo( x + width, y + arcHeight );
      path.quadTo( x + width, y, x + width - arcWidth, y );
      // The tail on top
      path.lineTo( xRight, y );
      // The tip reaches y 0, the component's top edge, inside the top inset reserved for the tail.
      path.lineTo( xCenter, 0 );
      path.lineTo( xLeft, y );

      // fix the pip location
      pipLocation.x = xCenter;
      pipLocation.y = 0;
    }
    else
    {
      // Bottom of the rounded cornered box
      final int bot = ( y + height ) - insets.top - 1;

      // The tail
      // x values computed for this mod
      final int xLeft = x + target;
      final int xCenter = xLeft + arcWidth;
      final int xRight = xCenter + arcWidth;

      path.moveTo( x + arcWidth, y );
      path.quadTo( x, y, x, y + arcHeight );
      path.lineTo( x, bot - arcHeight );
      path.quadTo( x, bot, x + arcWidth, bot );
      path.lineTo( xLeft, bot );
      // The tip reaches the component's bottom edge, inside the bottom inset reserved for the tail.
      path.lineTo( xCenter, getHeight() - 1 );
      path.lineTo( xRight, bot );
      // The rest of the rounded box
      path.lineTo( x + width - arcWidth, bot );
      path.quadTo( x + width, bot, x + width, bot - arcHeight );
      path.lineTo( x + width, y + arcHeight );
      path.quadTo( x + width, y, x + width - arcWidth, y );

      // set the pipLocation for the corespondent corner
      pipLocation.x = xCenter;
      pipLocation.y = getHeight() - 1;

    }
    path.closePath();

    shape = path;

    return shape;
  }

  public Shape getShape()
  {
    final int w = getWidth();
    final int h = getHeight();
    // Rebuilt on resize because the geometry comes from getWidth/getHeight; other geometry changes
    // rely on the setters clearing shape.
    if ( shape == null || w != lastW || h != lastH )
    {
      lastW = w;
      lastH = h;
      shape = createShape( getOrientation() );
    }
    return shape;
  }

  @Override
  public void paint( final Graphics g )
  {
    final Shape shape = getShape();

    final Shape clip = g.getClip();

    // Children and background are confined to the shape. The explicit paintBorder is clipped to the
    // area outside the shape, so it adds only the outer half of the outline stroke that super.paint cut off.
    g.setClip( shape );
    super.paint( g );
    g.setClip( clip );

    final Area outside = new Area( new Rectangle( 0, 0, getWidth(), getHeight() ) );
    outside.subtract( new Area( shape ) );
    ( (Graphics2D) g ).clip( outside );
    paintBorder( g );
    g.setClip( clip );
  }

  @Override
  protected void paintComponent( final Graphics g )
  {
    final Shape shape = getShape();

    final Shape clip = g.getClip();
    // Clipped again here too, since paintComponent can run without going through this class's
    // paint.
    g.setClip( shape );
    // Paint super to fill up the interior of the shape
    super.paintComponent( g );
    g.setClip( clip );

  }

  private class BorderWithTail implements Border
  {
    Insets borderInsets;
    int orientation;

    @Override
    public void paintBorder( final Component c, final Graphics g, final int x, final int y, final int width, final int height )
    {
      final Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      try
      {
        final Shape shape = getShape();
        final Color fg = getForeground();
        // The outline uses the foreground color at alpha 100 of 255 and follows the cached shape,
        // ignoring the passed bounds.
        g2.setColor( new Color( fg.getRed(), fg.getGreen(), fg.getBlue(), 100 ) );
        g2.setStroke( new BasicStroke( 1 ) );
        g2.draw( shape );
      }
      finally
      {
        g2.dispose();
      }
    }

    public int getBorderOrientation()
    {
      return orientation;
    }

    @Override
    public Insets getBorderInsets( final Component c )
    {
      if ( borderInsets == null )
      {
        // Lazy bottom-tail default, used only until initPrivate sets insets explicitly.
        borderInsets = new Insets( margin, margin, arcHeight + margin, margin );
      }
      return borderInsets;
    }

    public void setBorderInsets( final Insets borderInsets )
    {
      this.borderInsets = borderInsets;
    }

    public void setBorderOrientation( final int orientation )
    {
      this.orientation = orientation;
    }

    @Override
    public boolean isBorderOpaque()
    {
      // Not opaque, because the rounded corners and the area beside the tail are left unpainted.
      return false;
    }
  }

}
