/*
 * Renders each cell of a table of NTarget rows in colors chosen by the row's target. The cell asks
 * the table's DefaultEventTableModel for the NTarget at its row, then takes foreground and
 * background colors for that target's side from OEColorDefaults. If a too-small list was given and
 * holds the target, the background is replaced with a cyan tone. Unselected rows are blended
 * half-and-half with light gray. Selected rows get an edge border chosen by column position. The
 * static color helpers can also be called without a renderer instance.
 */
package com.rentazo.fa.plugin.targetManager;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.view.common.ui.NEdgeBorder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class TargetPluginColorRenderer extends DefaultTableCellRenderer
{
  /**
   * These borders are static, so every renderer instance returns the same NEdgeBorder objects from
   * getEdgeBorder, and setFade on one affects all tables using this class.
   */
  private static Color borderColor = Color.BLACK;
  private static Color sizeTooSmallBgColor = new Color(60, 240, 240);
  private static NEdgeBorder firstColumnBorder = new NEdgeBorder( borderColor, 2, true, true, true, false );
  private static NEdgeBorder middleColumnBorder = new NEdgeBorder( borderColor, 2, true, false, true, false );
  private static NEdgeBorder lastColumnBorder = new NEdgeBorder( borderColor, 2, true, false, true, true );
  private static NEdgeBorder emptyBorder = new NEdgeBorder( borderColor, 2, false, false, false, false );
  /**
   * Stays null when the no-argument constructor is used, and then no row gets the too-small
   * background.
   */
  private EventList<NTarget> sizeTooSmallTargets;

  public TargetPluginColorRenderer()
  {
    super();
    sizeTooSmallTargets = null;
  }

  public TargetPluginColorRenderer( EventList<NTarget> sizeTooSmallTargets )
  {
    super();
    this.sizeTooSmallTargets = sizeTooSmallTargets;
  }

  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
  {
    // Call super
    Component component = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

    // Get the NTarget from the table model
    DefaultEventTableModel eventTableModel = ( DefaultEventTableModel ) table.getModel();
    // Both casts need the table model to be a DefaultEventTableModel whose elements are NTarget;
    // any other model throws ClassCastException here.
    NTarget target = ( NTarget ) eventTableModel.getElementAt( row );

    // Get default colors
    Color bgColor = getTargetBgColor( target );
    Color fgColor = getTargetFgColor( target );
    // Null when the target is null or its side is not one of the five codes handled below, so the
    // table's own colors are used.
    if( bgColor == null )
    {
      bgColor = table.getBackground();
    }
    if( fgColor == null )
    {
      fgColor = table.getForeground();
    }

    // check if the order size is too small for this account
    if( target != null && sizeTooSmallTargets != null && sizeTooSmallTargets.size() > 0 )
    {
      // Membership is decided by the list's contains, so it depends on NTarget equality.
      if( sizeTooSmallTargets.contains( target ) )
      {
        // use the bright bg for the too-small size color
        bgColor = getTargetTooSmallBgColor( target );
      }
    }

    // blend the color with light gray when not selected
    if( !isSelected )
    {
      // Each channel becomes half the row color plus half of LIGHT_GRAY (192,192,192), so
      // (200,100,0) becomes (196,146,96).
      bgColor = blendColor( bgColor, Color.LIGHT_GRAY, 0.5, 0.5 );
    }

    component.setForeground( fgColor );
    component.setBackground( bgColor );

    // Set border
    Border border = getEdgeBorder( table, row, column, isSelected, hasFocus );
    // DefaultTableCellRenderer hands back itself as the component, so setting the border on this
    // also sets it on the returned component.
    this.setBorder( border );

    return component;
  }

  /**
   * The background is darkened only when the side's foreground is light. A white foreground has
   * luminosity 255, above 127, so (60,240,240) becomes 0.75 of itself plus 0.25 of black, which is
   * (45,180,180). A null foreground counts as 0 and leaves the cyan unchanged.
   */
  public static Color getTargetTooSmallBgColor( NTarget target )
  {
    Color fgColor = getTargetFgColor( target );
    Color bgColor = sizeTooSmallBgColor;
    int lum = fgColor == null ? 0 : getLuminosity( fgColor );
    if( lum > 127 )
    {
      bgColor = blendColor( bgColor, Color.BLACK, 0.75, 0.25 );
    }
    return bgColor;
  }

  public static Color getTargetTooSmallFgColor( NTarget target )
  {
    return getTargetFgColor( target );
  }

  /**
   * Side codes 1, 99, 3, 2 and 6 map to the BUY, BUYCOVER, SELLSHORT, SELL and SSX button
   * backgrounds; any other code gives null.
   */
  public static Color getTargetBgColor( NTarget target )
  {
    Color bg = null;
    if( target != null )
    {
      int side = target.getSide();
      switch( side )
      {
        case 1:
          bg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND );
          break;
        case 99:
          bg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND );
          break;
        case 3:
          bg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND );
          break;
        case 2:
          bg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND );
          break;
        case 6:
          bg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND );
          break;
      }
    }
    return bg;
  }

  /**
   * Uses the same side-code mapping as getTargetBgColor, but for the foreground color type.
   */
  public static Color getTargetFgColor( NTarget target )
  {
    Color fg = null;
    if( target != null )
    {
      int side = target.getSide();
      switch( side )
      {
        case 1:
          fg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND );
          break;
        case 99:
          fg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND );
          break;
        case 3:
          fg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND );
          break;
        case 2:
          fg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND );
          break;
        case 6:
          fg = OEColorDefaults.getTradeButtonColor( OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND );
          break;
      }
    }
    return fg;
  }

  /**
   * Column 0 is tested before the last column, so a table with one column gets the first-column
   * border when selected.
   */
  private static NEdgeBorder getEdgeBorder( JTable table, int row, int column, boolean isSelected, boolean hasFocus )
  {
    NEdgeBorder border;
    if( !isSelected )
    {
      border = emptyBorder;
    }
    else if( column == 0 )
    {
      border = firstColumnBorder;
    }
    else if( column == table.getColumnCount() - 1 )
    {
      border = lastColumnBorder;
    }
    else
    {
      border = middleColumnBorder;
    }
    // This resets the fade flag on a shared static border every time a cell is painted.
    border.setFade( false );

    return border;
  }

  /**
   * A weight outside 0..1 falls back to 0.5. Each channel is truncated by the int cast and capped
   * at 255, so blending white with white at weights 1.0 and 1.0 gives 510 per channel, clipped to
   * 255.
   */
  public static Color blendColor( Color a, Color b, double percentA, double percentB )
  {
    double pA = 0.5;
    double pB = 0.5;
    if( percentA >= 0.0 && percentA <= 1.0 )
    {
      pA = percentA;
    }
    if( percentB >= 0.0 && percentB <= 1.0 )
    {
      pB = percentB;
    }

    int aRed = a.getRed();
    int aGreen = a.getGreen();
    int aBlue = a.getBlue();

    int bRed = b.getRed();
    int bGreen = b.getGreen();
    int bBlue = b.getBlue();

    int red = Math.min( 255, ( int ) ( ( pA * aRed ) + ( pB * bRed ) ) );
    int green = Math.min( 255, ( int ) ( ( pA * aGreen ) + ( pB * bGreen ) ) );
    int blue = Math.min( 255, ( int ) ( ( pA * aBlue ) + ( pB * bBlue ) ) );

    return new Color( red, green, blue );
  }

  /**
   * Returns a measure of the relative luminosities of component r, g, and b colors
   *
   * @param r red
   * @param g green
   * @param b blue
   * @return a value between 0 and 255 to signify how dark/light the color appears to the human eye
   */
  private static int getLuminosity( final int r, final int g, final int b )
  {
    // Y = (3*R + 4*G + B) / 8
    return ( r << 1 ) + r + ( g << 2 ) + b >> 3;
  }
  /**
   * Returns a measure of the relative luminosity of color inColor
   *
   * @param inColor a color
   * @return a value between 0 and 255 to signify how dark/light the color appears to the human eye
   */
  private static int getLuminosity( final Color inColor )
  {
    // In the shift expression, + binds tighter than >>, so the whole sum is shifted and the result
    // is (3R+4G+B)/8 rounded down; for (60,240,240) this is 1380/8 = 172.
    return getLuminosity( inColor.getRed(), inColor.getGreen(), inColor.getBlue() );
  }

  @Override
  public String toString()
  {
    // Returns the label text left by the most recent render call.
    return super.getText();
  }
}
