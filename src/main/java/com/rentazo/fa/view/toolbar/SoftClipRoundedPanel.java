package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.JPanel;

import org.jdesktop.swingx.util.PaintUtils;

/**
 * A panel that uses "soft clipping" to paint itself with rounded corners.
 * <p>
 * It allows for setting Paint values, allowing for creating a nice gradient color for the border.
 * 
 */
public class SoftClipRoundedPanel extends JPanel
{
  private int arcWidth = 0;
  private int arcHeight = 0;

  /**
   * Fully transparent by default, so no border shows until a paint is set.
   */
  private Paint borderPaint = new Color( 0, 0, 0, 0 );

  private float borderWidth = 0;

  private final boolean isUnix = OSUtil.isUnix();

  public SoftClipRoundedPanel()
  {
  }

  public SoftClipRoundedPanel( final LayoutManager layout )
  {
    super( layout );
  }

  /**
   * allow for setting orthagonal roundings
   */
  public void setRoundSize( final int arcWidth, final int arcHeight )
  {
    this.arcWidth = arcWidth;
    this.arcHeight = arcHeight;
  }

  /**
   * allow for setting the width on an axis
   */
  public void setRoundWidth( final int arcWidth )
  {
    this.arcWidth = arcWidth;
  }

  /**
   * allow for setting the height on an axis
   */
  public void setRoundHeight( final int arcHeight )
  {
    this.arcHeight = arcHeight;
  }

  public void setBorderPaint( final Paint borderPaint )
  {
    this.borderPaint = borderPaint;
  }

  public Paint getBorderPaint()
  {
    return this.borderPaint;
  }

  public void setBorderWidth( final float borderWidth )
  {
    this.borderWidth = borderWidth;
  }

  /**
   * over-ridden to use clip and paint a round rect
   */
  @Override
  protected void paintComponent( final Graphics g )
  {
    // guards
    if ( !isOpaque() )
    {
      // A non-opaque panel paints nothing, neither background nor border.
      return;
    }

    final Graphics2D g2 = (Graphics2D) g.create();
    GraphicUtil.installAntiAliasing( g2 );

    if ( isUnix )
    {
      // On Unix the whole area is cleared to transparent first, so the corners outside the rounded
      // rect do not keep old pixels.
      g2.setComposite( AlphaComposite.Clear );
      g2.fillRect( 0, 0, getWidth(), getHeight() );
    }
    g2.setComposite( AlphaComposite.Src );
    g2.fillRoundRect( 0, 0, getWidth(), getHeight(), arcWidth, arcHeight );
    // Src lays down the rounded mask. SrcAtop then paints the background only where that mask has
    // alpha, giving anti-aliased rounded edges without a hard clip.
    g2.setComposite( AlphaComposite.SrcAtop );
    g2.setPaint( getBackground() );
    g2.fillRect( 0, 0, getWidth(), getHeight() );

    final Stroke stroke = new BasicStroke( borderWidth );
    final int width = getWidth();
    final int height = getHeight();

    if ( ( width > 0 ) && ( height > 0 ) )
    {
      // The gradient is stretched to the current size; this is skipped at zero size.
      final Paint borderPaint = PaintUtils.resizeGradient( getBorderPaint(), width, height );
      g2.setPaint( borderPaint );
    }
    else
    {
      g2.setPaint( getBorderPaint() );
    }

    g2.setStroke( stroke );
    // Shrinking by the stroke width keeps the right and bottom of the stroke inside the component
    // bounds.
    g2.drawRoundRect( 0, 0, getWidth() - (int) borderWidth, getHeight() - (int) borderWidth, arcWidth, arcHeight );

    g2.dispose();

  }

}
