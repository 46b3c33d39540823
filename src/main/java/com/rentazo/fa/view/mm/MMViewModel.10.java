package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Table model for the MM view. Besides the cell data, it keeps the header icons in step with the
 * symbol's bid and ask tick direction and the click-trading settings.
 */
public class MMViewModel
  extends AbstractTableModel
{
  private SymbolData symbolData;

  private MMView view;

  /**
   * These two arrows are static and shared by all instances of this model. Any change to their
   * state shows up in every header that displays them.
   */
  private static ArrowIcon sortUpIcon = new ArrowIcon( 1 );

  private static ArrowIcon sortDnIcon = new ArrowIcon( 5 );

  /**
   * A darker green than Color.green. 0.7f maps to an 8-bit channel of 0.7 * 255 + 0.5 = 179,
   * giving RGB (0, 179, 0).
   */
  Color cNewGreen = new Color( 0.0f, 0.7f, 0.0f );

  protected void adjustBidAskArrow()
  {
    // Bid runs before ask. Each pass reads the order-entry defaults and the click-trading state on
    // its own.
    adjustBidArrow();
    adjustAskArrow();
  }

  /**
   * Refreshes the bid price header arrow and the click-trading icons on the bid side column headers.
   */
  protected void adjustBidArrow()
  {
    // Stays null when click trading is off. Every later setBidAskIcon call in this method then
    // receives null instead of a click-trading icon.
    Icon clickTradingIcon = null;
    // Read once per pass so that the enabled check and every per-column icon in this method come
    // from the same defaults object.
    OrderEntryDefaults defaultsClone = OESettingsData.getDefaults();
    boolean isClickTradingEnabled = ClickTradingUtil.isClickTradingEnabled( defaultsClone );
    if (isClickTradingEnabled)
    {
      // The click-trading icon is looked up separately for each column ID, because each header may
      // get a different icon. It is reassigned before each column block, so a value never carries
      // over from the previous column.
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1010 );
    }
    ArrowIcon arrowIcon = null;
    int bidPriceIndex = getColumnIndexFromID( 1010 );
    // A negative index means this column ID is not in the table, and the block is skipped. Each
    // block below follows the same rule, so absent columns are simply left alone.
    if (bidPriceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1010 ).getColumnModel().getColumn( bidPriceIndex );
      if (tableColumn != null)
      {
        MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
        if (label != null)
        {
          ArrowIcon oldIcon = (ArrowIcon) label.getIcon();
          if (isBidUp())
          {
            arrowIcon = sortUpIcon;
            // sortUpIcon is one static instance shared by every model, so its colour is set on
            // each use. In the code shown, up is always green and down is always red, so the
            // shared colour never disagrees between instances.
            arrowIcon.setArrowColor( cNewGreen );
          }
          else
          {
            arrowIcon = sortDnIcon;
            arrowIcon.setArrowColor( Color.red );
          }
          // Compares by identity against the shared static icons, so the header is rebuilt and
          // repainted only when the arrow direction differs from what the label reports. Repeated
          // ticks in the same direction skip the image work below.
          if (arrowIcon != oldIcon)
          {
            Icon newIcon = null;
            if (clickTradingIcon != null)
            {
              // With click trading on, the click-trading icon and the arrow are drawn into one
              // image, click-trading icon first, because the label carries a single icon. The
              // label is passed in as the component used when painting each icon into its image.
              BufferedImage bi = ImageUtil.appendImage( ImageUtil.toBufferedImage( label, clickTradingIcon ),
                                                        ImageUtil.toBufferedImage( label, arrowIcon ), 0, 0 );
              newIcon = new ImageIcon( bi );
            }
            else
            {
              newIcon = arrowIcon;
            }
            label.setBidAskIcon( newIcon );
            JTableHeader header = view.getTable( 1010 ).getTableHeader();
            // The header does not repaint itself when a renderer's icon changes, so the new icon
            // would not show until something else triggered a repaint.
            header.repaint();
          }
        }
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1020 );
    }
    int bidSizeIndex = getColumnIndexFromID( 1020 );
    if (bidSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1020 ).getColumnModel().getColumn( bidSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        // Non-price bid columns get only the click-trading icon, with no arrow. When click trading
        // is off, this passes null.
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1020 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1000 );
    }
    int bidIndex = getColumnIndexFromID( 1000 );
    if (bidIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1000 ).getColumnModel().getColumn( bidIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1000 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1030 );
    }
    int timeIndex = getColumnIndexFromID( 1030 );
    if (timeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1030 ).getColumnModel().getColumn( timeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1030 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1040 );
    }
    int totalsIndex = getColumnIndexFromID( 1040 );
    if (totalsIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1040 ).getColumnModel().getColumn( totalsIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1040 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1160 );
    }
    int avgPxIndex = getColumnIndexFromID( 1160 );
    if (avgPxIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1160 ).getColumnModel().getColumn( avgPxIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1160 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1060 );
    }
    int orderSizeIndex = getColumnIndexFromID( 1060 );
    if (orderSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1060 ).getColumnModel().getColumn( orderSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1060 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1070 );
    }
    int numOrdersIndex = getColumnIndexFromID( 1070 );
    if (numOrdersIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 1070 ).getColumnModel().getColumn( numOrdersIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 1070 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      // Column 2500 is refreshed by both the bid pass and the ask pass, with the same ID and
      // defaults. The ask pass runs second in adjustBidAskArrow, so its result is the one left on
      // the header.
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 2500 );
    }
    int priceIndex = getColumnIndexFromID( 2500 );
    if (priceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( priceIndex ).getColumnModel().getColumn( priceIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( priceIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1110 );
    }
    int bidCPIndex = getColumnIndexFromID( 1110 );
    if (bidCPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( bidCPIndex ).getColumnModel().getColumn( bidCPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( bidCPIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1120 );
    }
    int bidCQIndex = getColumnIndexFromID( 1120 );
    if (bidCQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( bidCQIndex ).getColumnModel().getColumn( bidCQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( bidCQIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1130 );
    }
    int bidIPIndex = getColumnIndexFromID( 1130 );
    if (bidIPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( bidIPIndex ).getColumnModel().getColumn( bidIPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( bidIPIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 1140 );
    }
    int bidIQIndex = getColumnIndexFromID( 1140 );
    if (bidIQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( bidIQIndex ).getColumnModel().getColumn( bidIQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( bidIQIndex ).getTableHeader();
        header.repaint();
      }
    }
  }

  /**
   * Refreshes the ask price header arrow and the click-trading icons on the ask side column headers.
   */
  private void adjustAskArrow()
  {
    Icon clickTradingIcon = null;
    // Same single read of the defaults as in the bid pass, so every ask column is judged against
    // one object.
    OrderEntryDefaults defaultsClone = OESettingsData.getDefaults();
    boolean isClickTradingEnabled = ClickTradingUtil.isClickTradingEnabled( defaultsClone );
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3010 );
    }
    ArrowIcon arrowIcon = null;
    int askPriceIndex = getColumnIndexFromID( 3010 );
    if (askPriceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3010 ).getColumnModel().getColumn( askPriceIndex );
      if (tableColumn != null)
      {
        MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
        if (label != null)
        {
          ArrowIcon oldIcon = (ArrowIcon) label.getIcon();
          if (isAskUp())
          {
            arrowIcon = sortUpIcon;
            arrowIcon.setArrowColor( cNewGreen );
          }
          else
          {
            arrowIcon = sortDnIcon;
            arrowIcon.setArrowColor( Color.red );
          }
          // Same identity check as on the bid side: the header is rebuilt only when the chosen
          // arrow instance differs from the label's current icon.
          if (arrowIcon != oldIcon)
          {
            Icon newIcon = null;
            if (clickTradingIcon != null)
            {
              BufferedImage bi = ImageUtil.appendImage( ImageUtil.toBufferedImage( label, clickTradingIcon ),
                                                        ImageUtil.toBufferedImage( label, arrowIcon ), 0, 0 );
              newIcon = new ImageIcon( bi );
            }
            else
            {
              newIcon = arrowIcon;
            }
            label.setBidAskIcon( newIcon );
            JTableHeader header = view.getTable( 3010 ).getTableHeader();
            header.repaint();
          }
        }
      }
    }
    // From here on, ask columns get only the click-trading icon, or null when click trading is
    // off. The arrow appears only on the ask price header.
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3020 );
    }
    int askSizeIndex = getColumnIndexFromID( 3020 );
    if (askSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3020 ).getColumnModel().getColumn( askSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3020 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3000 );
    }
    int bidIndex = getColumnIndexFromID( 3000 );
    if (bidIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3000 ).getColumnModel().getColumn( bidIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3000 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3030 );
    }
    int timeIndex = getColumnIndexFromID( 3030 );
    if (timeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3030 ).getColumnModel().getColumn( timeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3030 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3040 );
    }
    int totalsIndex = getColumnIndexFromID( 3040 );
    if (totalsIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3040 ).getColumnModel().getColumn( totalsIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3040 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3160 );
    }
    int avgPxIndex = getColumnIndexFromID( 3160 );
    if (avgPxIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3160 ).getColumnModel().getColumn( avgPxIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3160 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3060 );
    }
    int orderSizeIndex = getColumnIndexFromID( 3060 );
    if (orderSizeIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3060 ).getColumnModel().getColumn( orderSizeIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3060 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3070 );
    }
    int numOrdersIndex = getColumnIndexFromID( 3070 );
    if (numOrdersIndex > -1)
    {
      TableColumn tableColumn = view.getTable( 3070 ).getColumnModel().getColumn( numOrdersIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( 3070 ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 2500 );
    }
    int priceIndex = getColumnIndexFromID( 2500 );
    if (priceIndex > -1)
    {
      TableColumn tableColumn = view.getTable( priceIndex ).getColumnModel().getColumn( priceIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( priceIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3110 );
    }
    int askCPIndex = getColumnIndexFromID( 3110 );
    if (askCPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( askCPIndex ).getColumnModel().getColumn( askCPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( askCPIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3120 );
    }
    int askCQIndex = getColumnIndexFromID( 3120 );
    if (askCQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( askCQIndex ).getColumnModel().getColumn( askCQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( askCQIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3130 );
    }
    int askIPIndex = getColumnIndexFromID( 3130 );
    if (askIPIndex > -1)
    {
      TableColumn tableColumn = view.getTable( askIPIndex ).getColumnModel().getColumn( askIPIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( askIPIndex ).getTableHeader();
        header.repaint();
      }
    }
    if (isClickTradingEnabled)
    {
      clickTradingIcon = getClickTradingColumnIconLevelII( defaultsClone, 3140 );
    }
    int askIQIndex = getColumnIndexFromID( 3140 );
    if (askIQIndex > -1)
    {
      TableColumn tableColumn = view.getTable( askIQIndex ).getColumnModel().getColumn( askIQIndex );
      MMTableHeaderRenderer label = (MMTableHeaderRenderer) tableColumn.getHeaderRenderer();
      if (label != null)
      {
        label.setBidAskIcon( clickTradingIcon );
        JTableHeader header = view.getTable( askIQIndex ).getTableHeader();
        header.repaint();
      }
    }
  }

  private boolean isAskUp()
  {
    // Defaults to up, so a green up arrow shows when no symbol is set or the attribute is missing.
    boolean askUp = true;
    if (symbolData != null)
    {
      // Either the symbol or attribute 34 may be absent. In both cases the default above is kept.
      PriceAD askAD = (PriceAD) symbolData.getAttribute( 34 );
      if (askAD != null)
      {
        askUp = askAD.getIsOnUpTick();
      }
    }
    return askUp;
  }

  private boolean isBidUp()
  {
    // Defaults to up when there is no symbol data or attribute 35 is absent.
    boolean bidUp = true;
    if (symbolData != null)
    {
      PriceAD bidAD = (PriceAD) symbolData.getAttribute( 35 );
      if (bidAD != null)
      {
        bidUp = bidAD.getIsOnUpTick();
      }
    }
    return bidUp;
  }
}
