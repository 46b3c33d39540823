package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultRowSorter;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The DepthTablePanel contains the actual Depth table.
 */

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
  private static final Icon RED_X_ICON = ViewDefaults.getRedXSmall();
  private final boolean loadRowsforQA = Boolean.getBoolean("ForceLoadRowsAwayFromMarketForDepthTesting");

  private int cancelBuysIndex = 0;

  private int cancelSellsIndex = 6;

  DepthTable table;

  private DepthTableModel model;

  private JScrollPane scrollPane;

  private Style1ScrollPaneLayer layer;

  SymbolData symbolData;
  double tick = 0.01;

  private boolean symbolChangedNeedsCentering = false;

  private int topRow = -1;

  private int universalNFMaxDigits = 2;
  boolean attributeWasRounded = false;

  private DepthTradingPrefs depthTicketPrefs;

  int centerDepthMode = 0;

  private boolean collapseOrders = false;

  private Rectangle previewRect;

  private DepthTableRow previewDragStartRow;

  private double previewRectPrice;

  private String previewChildRowOrder = "";

  private String previewDragStartOrder = "";

  private DepthTableEvent previewEvent;

  /**
   * Set while the table scrolls itself during recentering.
   */
  private boolean blockScrollpaneAdjustmentListener = false;

  private int numberOfLevels = 100;

  private class FieldMenuItem extends JCheckBoxMenuItem
  {
    private final String header;
    private final String property;
    private final boolean canHide;

    public FieldMenuItem(String label, String header, String property, boolean canHide)
    {
      super(label, true);
      this.header = header;
      this.property = property;
      this.canHide = canHide;
      if (!canHide)
      {
        super.setSelected(true);
        super.setEnabled(false);
      }
    }

    @Override
    public void setSelected(boolean selected)
    {
      // A non-hideable field always stays checked, whatever value is passed in.
      super.setSelected(selected || !canHide);
    }

    public String getHeader()
    {
      return header;
    }

    public String getProperty()
    {
      return property;
    }

    public boolean canHide()
    {
      return canHide;
    }
  }

  private class FieldMenuItemHandler implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      Object src = e.getSource();
      if (src instanceof FieldMenuItem)
      {
        table.fieldSelectionChanged((FieldMenuItem) src);
      }
    }
  }

  class DepthTable extends JTable implements FormattingHintable
  {
    private boolean spacebarRecenterAtMarket = true; // maps ctrl+space to recenter around the market price

    private DepthTableModel model;

    private DepthTableRowRenderer depthCellRenderer = new DepthTableRowRenderer();

    private CancelOrderRenderer cancelBuysCellRenderer = new CancelOrderRenderer();

    private CancelOrderRenderer cancelSellsCellRenderer = new CancelOrderRenderer();

    private NPopupMenu alignmentMenu;

    private HashMap<String, FieldMenuItem> fieldMenuItemsMap = new HashMap<>();

    private int currentlySelectedColumn = 0;

    private MouseListener headerMouse = null;


    private void initTable()
    {
      setUpColumnMenu();

      getTableHeader().setComponentPopupMenu(alignmentMenu);

      headerMouse = new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          if (SwingUtilities.isRightMouseButton(e))
          {
            int x = e.getX();
            // The right-clicked column is remembered so that the popup menu acts on it.
            currentlySelectedColumn = getTableHeader().getColumnModel().getColumnIndexAtX(x);
          }
        }
      };

      getTableHeader().addMouseListener(headerMouse);

      setColumnRenderers();

      getTableHeader().setReorderingAllowed(false); // columns can't be moved

      // map ctrl+space to recenter the depth table around the market
      if (spacebarRecenterAtMarket)
      {
        // The same key is bound in all three input maps, so it works whether the table, a child of
        // it, or any component in the window has focus.
        getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");
        getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");
        getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");

        getActionMap().put("Space", new AbstractAction()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // Ctrl+space resets topRow and, after recentering, clears the manual scroll flag.
            // recenterAtMkt only scrolls while that flag is false.
            topRow = -1;
            recenterGlobalAction();
            setManualScrollOccurred(false);
          }
        });
      }


      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setRowSelectionAllowed(false);
      setCellSelectionEnabled(false);

      NSwingUtils.showGrid(this, false);
    }

    private void setColumnRenderers()
    {
      Collections.list(getColumnModel().getColumns()).forEach(column ->
      {
        column.setCellRenderer(depthCellRenderer);
      });

      // The cancel columns are assigned their renderers after the loop so that they override the
      // default depth renderer.
      getColumnModel().getColumn(cancelBuysIndex).setCellRenderer(cancelBuysCellRenderer);
      getColumnModel().getColumn(cancelSellsIndex).setCellRenderer(cancelSellsCellRenderer);

      // The width is the icon plus 10 pixels scaled for the display, and it is fixed so the cancel
      // columns do not resize.
      int iconColumnWidth = RED_X_ICON.getIconWidth() + ScaleUtil.deriveSize(10); // include some extra space around the RED_X_ICON

      NSwingUtils.setColumnStaticWidth(this, cancelBuysIndex, iconColumnWidth, false);
      NSwingUtils.setColumnStaticWidth(this, cancelSellsIndex, iconColumnWidth, false);
    }

    private void setUpColumnMenu()
    {
      alignmentMenu = new NPopupMenu();

      FieldFormatMenu formattingMenu = new FieldFormatMenu(this, true);

      alignmentMenu.add(formattingMenu);
      alignmentMenu.add(new JSeparator());

      FieldMenuItemHandler listener = new FieldMenuItemHandler();

      addMenuItem("Cancel Buy", " ", "cancelBuys", false, listener);
      addMenuItem("Buy Orders", "Buy Orders", "buyOrders", false, listener);
      addMenuItem("BTotals", "BTotals", "bTotals", true, listener);
      addMenuItem("BSize", "BSize", "bsize", false, listener);
      addMenuItem("Price", "Price", "price", false, listener);
      addMenuItem("ASize", "ASize", "asize", false, listener);
      addMenuItem("ATotals", "ATotals", "aTotals", true, listener);
      addMenuItem("Sell Orders", "Sell Orders", "sellOrders", false, listener); // can not be hidden!
      addMenuItem("Cancel Sell", " ", "cancelSells", false, listener); // can not be hidden!
      addMenuItem("INFO", "INFO", "info", true, listener);

      updateFieldMenuSelectedState();
    }

    private void addMenuItem(String label, String header, String property, boolean canHide, FieldMenuItemHandler listener)
    {
      FieldMenuItem fieldMenuItem = new FieldMenuItem(label, header, property, canHide);
      fieldMenuItem.addActionListener(listener);
      alignmentMenu.add(fieldMenuItem);
      fieldMenuItemsMap.put(property, fieldMenuItem);
    }

    private void updateFieldMenuSelectedState()
    {
      ArrayList<String> propertyList = model.getPropertyList();
      for (FieldMenuItem item : fieldMenuItemsMap.values())
      {
        String property = item.getProperty();
        // A field shows as checked only if its property is in the model's current property list.
        // Fields that cannot be hidden stay checked regardless.
        boolean isSelected = propertyList.contains(property);
        item.setSelected(isSelected);
      }
    }

    private void prefsChanged()
    {
      setFont(depthTicketPrefs.getViewFontDepth());

      FontMetrics fontMetrics = table.getFontMetrics(depthTicketPrefs.getViewFontDepth());
      int fontHeight = fontMetrics.getHeight();
      // The row height follows the depth font's line height, so a font change resizes every row.
      setRowHeight(fontHeight);

      depthCellRenderer.setGridPreferences(depthTicketPrefs);
      depthCellRenderer.setFontSmoothing();

      cancelBuysCellRenderer.setGridPreferences(depthTicketPrefs);
      cancelBuysCellRenderer.setFontSmoothing();

      cancelSellsCellRenderer.setGridPreferences(depthTicketPrefs);
      cancelSellsCellRenderer.setFontSmoothing();
    }

    /**
     * Adds all the rows to the depth table. The rows are collected in an ArrayList first and then handed to the model in one
     * call (see model.setObjectList(list)).
     */
    private void addAllRowsToTable()
    {
      // The model and the bid/ask state are cleared before the early returns, so a null or
      // synthetic symbol leaves an empty table rather than stale rows.
      model.clearObjectList();

      resetAllAttributeRows(); // recalc the attribute rows

      clearBidAndAskEntries();

      if (symbolData == null)
      {
        return;
      }
      if (symbolData.isSyntheticSymbol())
      {
        return;
      }

      // the roundedStart (first row in table) is half the number of levels in ticks above the centering price
      double roundedStart = getPriceForCentering(); // current market or last mid or nmid price
      // The first price row sits half the levels above the centering price. With a center of
      // 50.00, 100 levels and a 0.01 tick, roundedStart is 50.50, so the rows run from 50.49 (i =
      // 1) down to 49.50 (i = 100).
      roundedStart = roundedStart + (numberOfLevels / 2.0) * tick;

      // testing aid: load rows away from the market
      if (loadRowsforQA)
      {
        String symbolString = symbolData.getDisplaySymbolString();
        if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
        {
          double priceForCenter = getPriceForCentering();
          StringOut.println("*******Price that market should be centering around: " + priceForCenter + ". First row in table should be " + roundedStart);

          // for AMZN and SBUX, shift the first row numberOfLevels ticks away from the centering price
          roundedStart = symbolString.equalsIgnoreCase("AMZN") ? roundedStart + (numberOfLevels * tick) : roundedStart - (numberOfLevels * tick);

          StringOut.println("*******Forcing table to load rows away from market. First row in table is now: " + roundedStart);

        }
      }


      // Rounding to universalNFMaxDigits strips binary drift from the additions above (a sum
      // landing at 50.4999999 becomes 50.50), so row prices match the prices used by
      // getRowByPrice.
      roundedStart = Util.strictRound(roundedStart, universalNFMaxDigits); // get rid of rounding errors

      ArrayList<DepthTableRow> allModelRows = new ArrayList<>();

      // add the UpArrowRow (always at top)
      DepthTableRow upArrowRow = new DepthTableRow(symbolData, true, true);
      allModelRows.add(upArrowRow);

      double rowPrice = 0;

      for (int i = 1; i < numberOfLevels + 1; i++)
      {
        // Each price is derived from roundedStart and rounded again rather than accumulated step
        // by step, so floating error never builds up over the 100 rows.
        rowPrice = roundedStart - i * tick;
        rowPrice = Util.strictRound(rowPrice, universalNFMaxDigits);
        boolean addEmptyFillerRow = false;
        if (!isValidPrice(rowPrice))
        {
          // An invalid price still gets a row so that the row count and the tick spacing stay
          // fixed. The row is only marked as a filler.
          addEmptyFillerRow = true; // add a filler row to 'reserve' the space for a valid DepthRow
        }
        // Row i = 1 holds the highest price. The low end of the range is recorded after sorting.
        if (i == 1) // the price at top row is the HIGH PRICE of the range
        {
          model.setHighLevelRange(rowPrice);
        }

        DepthTableRow row = new DepthTableRow(symbolData, rowPrice);

        if (addEmptyFillerRow)
        {
          row.setEmptyFillerRow(true);
        }
        allModelRows.add(row);
      }

      // add the DownArrowRow (always at bottom)
      DepthTableRow downArrowRow = new DepthTableRow(symbolData, true);
      allModelRows.add(downArrowRow);

      model.setObjectList(allModelRows); // now add the ArrayList in one shot to the model

      sortTable(); // sort it

      // Row count minus 2 is the last price row, just above the DownArrowRow. This relies on the
      // arrow rows being the first and last entries in the list, and on the count always being at
      // least numberOfLevels + 2.
      model.setLowLevelRange(model.getObjectAt(model.getRowCount() - 2/* bottom row */).getPrice()); // record the LOW PRICE of the range
      if (depthTicketPrefs.isShowAnyTools())
      {
        updateStatusNow();
      }
      if (loadRowsforQA)
      {
        String symbolString = symbolData.getDisplaySymbolString();
        if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
        {
          StringOut.println("*******Forced table price range is : " + model.highBasePrice + "-" + model.lowBasePrice);
        }
      }
    }

    private void sortTable()
    {
      /* make sure any row that is created gets added to the table in the correct sorted positions. Also adjust the scroll panes rectangle, so it shifts at the same time as
       * the table is updated
       */
      ((DepthTableModel) table.getModel()).updateAllRowIndexes();

      ((DefaultRowSorter) getRowSorter()).sort(); // re-sort the table since prices can move UP or down

      if (isBlockRecenteringOnUpdate()) // if we are trying to maintain a view
      {
        if (previewRect != null)
        {
          if (previewEvent != null)
          {

            DepthTableRow rowToScrollTo;

            rowToScrollTo = model.getRowByPrice(previewRectPrice);

            if (rowToScrollTo == null)
            {
              // The row for the preview price is gone, so nothing is scrolled. previewRect and the
              // other preview fields stay set, and a later sort tries again.
              return;
            }

            int rowIndex = rowToScrollTo.getRowIndex();

            // adjust rowIndex to support a child order row
            if (!previewChildRowOrder.isEmpty())
            {
              Integer childRank = rowToScrollTo.getChildOrderRows().get(previewChildRowOrder);
              if (childRank != null) // null if the order is gone
              {
                // A child order row sits childRank rows below its price row, so the model index is
                // offset to land on the order itself.
                rowIndex = rowIndex + childRank;
              }
            }
            // Model and view indexes differ once the sorter has run, so the event row is stored as
            // a view index.
            previewEvent.setRow(table.convertRowIndexToView(rowIndex));

            // adjust if we are dragging around
            if (previewDragStartRow != null && (previewEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE || previewEvent.getAction() == DepthTableEvent.Action.DRAG_START))
            {

              // keep tracking the dragStartRow by its price
              DepthTableRow dragStartRow = model.getRowByPrice(previewDragStartRow.price);

              // if there is a dragStart child order, adjust its rowIndex
              if (dragStartRow != null)
              {
                int newDragStartRowIndex = dragStartRow.getRowIndex();
                if (!previewDragStartOrder.isEmpty()) // now for the child order, if there was one
                {
                  Integer childRank = dragStartRow.getChildOrderRows().get(previewDragStartOrder);
                  if (childRank != null)
                  {
                    newDragStartRowIndex = newDragStartRowIndex + childRank;
                  }
                }
                int newViewIndex = table.convertRowIndexToView(newDragStartRowIndex);
                layer.setDragStartRow(getRow(newViewIndex)); // notify layer where to draw the dragStart
              }
            }

            if (rowIndex > -1)
            {
              int vIndex = table.convertRowIndexToView(rowIndex);
              scrollRectToPoint(previewRect, vIndex);
              // The preview state is cleared only after a successful scroll, which keeps one
              // pending restore from being applied twice.
              previewRect = null; // reset
              previewDragStartRow = null;
              previewChildRowOrder = "";
              previewDragStartOrder = "";
            }
          }
        }
      }
    }

    DepthTableRow findPreviewRowNow(DepthTableEvent previewEvent)
    {
      DepthTableRow previewRowInTableNow = null;

      if (previewEvent != null)
      {
        DepthTableRow eventRow = previewEvent.getRowObject();
        if (eventRow != null)
        {
          double price = eventRow.price;
          if (collapseOrders || !eventRow.hasOrders()) // collapsed mode or no orders on the row
          {
            previewRowInTableNow = getRowByPrice(price);
          }
          else // orders are shown uncollapsed
          {
            int bcount = eventRow.getRowBuyOrderCount();
            int scount = eventRow.getRowSellOrderCount();
            // With exactly one order, the row is found through that order, so the preview follows
            // the order's own child row and not only its price.
            if (bcount + scount == 1) // exactly one order on the row
            {
              List<OEMessage> orders = bcount == 1 ? eventRow.getBuyOrders() : eventRow.getSellOrders();
              previewRowInTableNow = getRowByPriceAndOrder(price, orders.get(0)); // remember where the user started

            }
            else // multiple orders on the row: use the price rather than any individual order
            {
              previewRowInTableNow = getRowByPrice(price);
            }
          }
        }
      }
      // just in case the logic above didn't find it, just grab it based on the price
      if (previewRowInTableNow == null)
      {
        previewRowInTableNow = getRowByPrice(previewRectPrice);
      }

      return previewRowInTableNow;
    }

    // rounds the price down to a multiple of the tick
    private double roundAttributeToNearestTickIncrement(double priceDouble, double tick)
    {
      // String.valueOf gives the short decimal form of each double, so 0.01 becomes exactly 0.01
      // and not the long binary expansion that new BigDecimal(double) would produce.
      BigDecimal tickBD = new BigDecimal(String.valueOf(tick));
      BigDecimal priceDoubleBD = new BigDecimal(String.valueOf(priceDouble));

      // A zero tick would make the divide throw, so the price is returned unrounded.
      if (tickBD.signum() == 0)
      {
        return priceDouble;
      }

      // DOWN truncates toward zero, not toward negative infinity. Price 10.037 with tick 0.01
      // gives 1003.7, then 1003, then 10.03. A price of -10.037 gives -10.03.
      BigDecimal divided = priceDoubleBD.divide(tickBD, 0/* no decimal places */, RoundingMode.DOWN);

      BigDecimal result = divided.multiply(tickBD);
      double resultDouble = result.doubleValue();

      // The flag is overwritten on every call with a nonzero tick, so it reflects only the most
      // recent rounding. With a zero tick it keeps its previous value.
      attributeWasRounded = (resultDouble != priceDouble);

      return resultDouble;
    }

    /**
     * Inserts a fixed number of rows at the top if row is 0, otherwise at the bottom.
     *
     * @param row 0 for the top, any other value for the bottom
     */
    private void insertRowsAt(int row)
    {
      int numberofRowsToAdd = 5;

      // Row 0 inserts 5 rows at the top. Any other value inserts them at the bottom.
      if (row == 0)
      {
        model.insertRowsToTop(numberofRowsToAdd);
      }
      else
      {
        model.insertRowsToBottom(numberofRowsToAdd);
      }
    }

    /**
     * This method translates a view row index to the row object in the model.
     *
     * @param viewIndex the view index
     *
     * @return the object at the given view index, or null if out of range
     */
    private DepthTableRow getObjectAt(int viewIndex)
    {
      try
      {
        // An index outside the sorter's range returns null through the catch below, not an
        // exception.
        int modelIndex = getRowSorter().convertRowIndexToModel(viewIndex);
        return model.getObjectAt(modelIndex);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        return null;
      }
    }

    /**
     * Recenters the depth table view at the current default position.
     */
    private void recenterAtMkt()
    {
      if (symbolData == null)
      {
        return;
      }
      int rowCount = getRowCount();
      if (rowCount == 0)
      {
        return;
      }

      // block the scroll pane adjustment listener while the table scrolls itself
      blockScrollpaneAdjustmentListener = true;

      clearSelection();
      JViewport viewport = scrollPane.getViewport();

      int viewIndex = getIndexToCenterTableAround();
      int topIndex = getTopVisibleIndex();
      int bottomIndex = getBottomVisibleIndex();

      if (!isManualScrollOccurred())
      {
        // Index 0 is the UpArrowRow, so a center at 0 is never scrolled to.
        if (viewIndex > 0)
        {
          int rowsVisible = bottomIndex - topIndex;

          debugDepthPrintln("recenterAtMkt(): viewIndex=" + viewIndex + ", rowsVisible=" + rowsVisible + ", topRow=" + topRow + ", bottomRow=" + bottomIndex);

          // Centering needs more than 6 visible rows. With viewIndex 60 and 20 rows visible,
          // topRow is 50. symbolChangedNeedsCentering is cleared only when this scroll actually
          // happens.
          if (rowsVisible > 6)
          {
            topRow = viewIndex - rowsVisible / 2;

            symbolChangedNeedsCentering = false;

            scrollToTopRow(topRow);
          }
        }
      }
      viewport.repaint();

      blockScrollpaneAdjustmentListener = false;

      updateCenterOffscreenStatus();

    }

    /**
     * Conditionally recenter the view. If the price we are considering the center of the table is scrolled out of view, the table
     * is centered around that price. The center offscreen status is updated in either case.
     */
    private void recenterAtMktIfCenterPriceOffscreen()
    {
      if (symbolData == null)
      {
        return;
      }
      int rowCount = getRowCount();
      // Fewer than 3 rows means at most the two arrow rows plus one price row, so there is nothing
      // to center.
      if (rowCount < 3)
      {
        return;
      }

      int topIndex = getTopVisibleIndex();
      int bottomIndex = getBottomVisibleIndex();
      int centerIndex = getIndexToCenterTableAround(); // the 'center' even if not the exact middle

      if (centerIndex < 0 || topIndex < 0 || bottomIndex < 0)
      {
        return;
      }
      // A center sitting on the first or last visible row also counts as out of view, which
      // triggers a recenter before it reaches the edge.
      boolean outOfView = (centerIndex <= topIndex || centerIndex >= bottomIndex);

      if (outOfView) // recenter here
      {
        // block the scroll pane adjustment listener while the table scrolls itself
        blockScrollpaneAdjustmentListener = true;
        clearSelection();
        JViewport viewport = scrollPane.getViewport();

        if (centerIndex > 0)
        {
          int rowsVisible = bottomIndex - topIndex; // make the conditionals readable
          // For example, a center of 80 with 24 rows visible gives topRow 68.
          topRow = centerIndex - rowsVisible / 2;
          scrollToTopRow(topRow);
        }

        viewport.repaint();

        blockScrollpaneAdjustmentListener = false;
      }
      updateCenterOffscreenStatus();
    }

    /**
     * Finds the row index the depth table should be centered around, depending on the center depth mode.
     *
     * @return the row index to center around, or the middle of the model if none is found
     */
    private int getIndexToCenterTableAround()
    {

      int indexForCenter = -1;

      switch (centerDepthMode)
      {

        // last plus index first, then last index, then the MM bid/ask center
        case 0:
        {
          indexForCenter = getLastPlusIndex();
          if (indexForCenter == -1)
          {
            indexForCenter = getLastIndex();
          }
          if (indexForCenter == -1)
          {
            indexForCenter = getMMViewEntryBidAskCenter();
          }
          break;
        }
        // MM bid/ask center first, then last plus index, then last index
        case 1:
        {
          indexForCenter = getMMViewEntryBidAskCenter();
          if (indexForCenter == -1)
          {
            indexForCenter = getLastPlusIndex();
          }
          if (indexForCenter == -1)
          {
            indexForCenter = getLastIndex();
          }
          break;
        }
        default:
      }

      // if indexForCenter is still negative, just return the row nearest the middle
      if (indexForCenter == -1)
      {
        // If no mode finds an index, including an unknown centerDepthMode, the middle of the model
        // is used.
        indexForCenter = model.getObjectCount() / 2;
      }
      return indexForCenter;
    }
  }
}
