/*
 * Shows the legs of a multi-leg order in a scrollable single-selection table and applies bulk
 * edits to them. Edit events reach overrideValueActionPerformed, which routes each ID to a change
 * method; that method walks every row, changes the legs it applies to, repaints them and tells
 * registered OrderLegChangeListeners when the changed row is the selected one. A leg's price can
 * be derived from an earlier leg through attributes holding that leg's number, an offset and an
 * operator, and singleOrderChanged pushes an edited leg's prices down to the legs that depend on
 * it. A total order size is split across legs by their percentages, and whole rounding lots are
 * then added or removed so the sum matches the normalized total. The side filter set by setFilter,
 * the symbol data and the exchange-rounding flag are shared state read by the edit and sizing
 * methods, so they should be set before edits arrive.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Acts as the view, the selection source and the edit listener for one set of order legs; the
 * table model owns the OrderLegInfo objects, and this panel changes them in place.
 */
public class OrderLegListPanel extends JScrollPane implements
      ListSelectionListener,
      SingleOrderEditListener,
      MultiOrderEditListener,
      MultiConfirmDirtyFields {
   /**
    * These type codes only choose which triple of attribute ids the price-offset code reads; any
    * value other than TYPE_DISPLAY_PRICE, TYPE_STOP_PRICE included, falls into the default branch
    * and is treated like TYPE_PRICE.
    */
   public static final int TYPE_PRICE = 0;
   public static final int TYPE_DISPLAY_PRICE = 1;
   public static final int TYPE_STOP_PRICE = 2;
   protected static FontList fontList = null;
   /**
    * Shared by every instance and applied to the table and its header when the components are
    * built.
    */
   protected static Font defaultFont = FontList.getMasterList().getFont("Button");
   protected OrderLegTableModel tableModel;
   protected NTable orderLegTable;
   protected List<OrderLegChangeListener> listenerList;
   /**
    * Width in pixels of a 'w' in the current table font; column widths are set as a character
    * count times this value, so setFont must run before initPreferredColumnWidth.
    */
   private int fontWidth;
   /**
    * Indexed by side value: a set bit lets instruction, price, display-price and price-offset
    * edits reach legs of that side, and lets size edits repaint and announce them.
    */
   private BitSet bitEdit;
   private SymbolData symbolData;
   /**
    * When true, computed sizes are rounded through OEActionUtil and the rounding lot comes from
    * the symbol data instead of the fixed 100.
    */
   private boolean useExchangeRounding = false;
   private SizeComparator sizeComparator = new SizeComparator();

   /**
    * The model has to exist before addComponents, because the table is built on it; bitEdit is
    * only read by the edit methods, so creating it afterwards is enough.
    */
   public OrderLegListPanel() {
      this.listenerList = new ArrayList<OrderLegChangeListener>();
      this.tableModel = new OrderLegTableModel();
      addComponents();
      this.bitEdit = new BitSet(99);

      this.setBorder(BorderFactory.createLineBorder(Color.gray));
   }

   public OrderLegTableModel getOrderModel() {
      return tableModel;
   }

   /**
    * Row height follows the font height so text is not clipped after a font change, and fontWidth
    * is refreshed for later column sizing.
    */
   public void setFont(JTable table, Font inFont) {
      table.setFont(inFont);
      table.getTableHeader().setFont(inFont);

      FontMetrics fontMetrics = getFontMetrics(inFont);
      int fontHeight = fontMetrics.getHeight();
      this.fontWidth = fontMetrics.charWidth('w');
      table.setRowHeight(fontHeight);
   }

   protected void addComponents() {
      orderLegTable = new NTable(tableModel);

      orderLegTable.setName("table.orderLegs");
      setFont(orderLegTable, this.defaultFont);
      orderLegTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      orderLegTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      orderLegTable.setShowHorizontalLines(false);
      orderLegTable.setShowVerticalLines(false);
      orderLegTable.setIntercellSpacing(new Dimension(0, 0));
      orderLegTable.setColumnSelectionAllowed(false);
      orderLegTable.getTableHeader().setReorderingAllowed(false);
      orderLegTable.getTableHeader().setResizingAllowed(true);

      // Each column gets its own dirty-field renderer, and the cast below depends on that renderer
      // being a DefaultTableCellRenderer.
      for (int i = 0; i < orderLegTable.getColumnCount(); i++) {
         TableColumn column = orderLegTable.getColumnModel().getColumn(i);
         column.setCellRenderer(new MultiConfirmDirtyCellRenderer());
         this.initPreferredColumnWidth(i);
         DefaultTableCellRenderer cellRend = (DefaultTableCellRenderer)column.getCellRenderer();
         cellRend.setHorizontalAlignment(getColumnAlignment(i));
      }

      setPreferredRows(10);

      // Selection changes are turned into OrderLegChangedEvents in valueChanged.
      orderLegTable.getSelectionModel().addListSelectionListener(this);

      this.setViewportView(orderLegTable);
      this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   }

   public void setPreferredRows(int rows) {
      NSwingUtils.setPreferredViewRows(this.orderLegTable, rows);
   }

   public void addOrderLeg(OrderLegInfo legInfo) {
      this.tableModel.addOrderleg(legInfo);
   }

   public OrderLegInfo getOrderLeg(String key) {
      return this.tableModel.getOrderLeg(key);
   }

   public OrderLegInfo getOrderLeg(int index) {
      return this.tableModel.getOrderLeg(index);
   }

   public int getNumOrderLegs() {
      return this.tableModel.getRowCount();
   }

   /**
    * Column 10 is left-aligned; every other index, listed or not, keeps the centered default.
    */
   private int getColumnAlignment(int i) {
      int returnValue = SwingConstants.CENTER;
      switch (i) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            break;
         case 10:
            returnValue = SwingConstants.LEFT;
      }
      return returnValue;
   }

   /**
    * The preferred width is a character count times fontWidth; for example, column 1 uses 8
    * characters, so with a 9-pixel 'w' it asks for 72 pixels. Index 11 and any index not listed
    * keep the default of 3.
    */
   private void initPreferredColumnWidth(int i) {
      int columns = 3;

      switch (i) {
         case 0:
         case 3:
            columns = 5;
            break;
         case 1:
         case 2:
         case 9:
            columns = 8;
            break;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            columns = 7;
            break;
         case 10:
         case 12:
         case 13:
            columns = 3;
            break;
      }

      int minPref = columns * this.fontWidth;

      // The computed width is passed to NSwingUtils together with the fixed value 140.
      NSwingUtils.setColumnPreferredWidth(this.orderLegTable, i, minPref, 140);
   }

   /**
    * Opens the empty panel in a frame for viewing by hand; if the Windows look and feel cannot be
    * set, the error is ignored and the current look and feel stays.
    */
   public static void main(String args[]) {
      try {
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      }
      catch (Exception e) {
      }
      JFrame frame = new JFrame();
      OrderLegListPanel orderLegListPanel = new OrderLegListPanel();
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add(orderLegListPanel, BorderLayout.CENTER);
      Dimension dim = orderLegListPanel.getPreferredSize();
      // Adds 40 pixels to the panel's preferred height before sizing the frame.
      dim.height += 40;
      frame.setSize(dim);
      frame.setVisible(true);
   }

   /**
    * Runs only once the selection has settled. It first sends 4002 with a null leg for every row
    * in the changed range that is not selected, then 4001 with the leg for every row that is. For
    * example, moving the selection from row 2 to row 5 gives the range 2..5: rows 2, 3 and 4 get
    * 4002, and row 5 gets 4001.
    */
   public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         for (int selectedIndex = e.getFirstIndex();
               selectedIndex <= e.getLastIndex(); selectedIndex++) {
            if (!orderLegTable.isRowSelected(selectedIndex)) {
               OrderLegChangedEvent orderLegChangedEvent = new OrderLegChangedEvent(this, 4002, selectedIndex, null);
               this.triggerEvent(orderLegChangedEvent);
            }
         }

         // A first index below zero skips the selection pass, so only the deselection events above
         // are sent.
         if (e.getFirstIndex() >= 0) {
            for (int selectedIndex = e.getFirstIndex();
                  selectedIndex <= e.getLastIndex(); selectedIndex++) {
               OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);
               if (orderLegTable.isRowSelected(selectedIndex)) {
                  OrderLegChangedEvent orderLegChangedEvent = new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo);
                  this.triggerEvent(orderLegChangedEvent);
               }
            }
         }
      }
   }

   public void addOrderLegChangeListener(OrderLegChangeListener l) {
      this.listenerList.add(l);
   }

   /**
    * Listeners are called synchronously in the order they were added; a listener added twice is
    * called twice.
    */
   private void triggerEvent(OrderLegChangedEvent orderLegChangedEvent) {
      for (int i = 0; i < listenerList.size(); i++) {
         OrderLegChangeListener olcl = listenerList.get(i);
         olcl.orderLegChanged(orderLegChangedEvent);
      }
   }

   protected int getSelectedRow() {
      return this.orderLegTable.getSelectedRow();
   }

   public int getSelectedRowCount() {
      return this.orderLegTable.getSelectedRowCount();
   }

   /**
    * The new side is set on every leg whatever the filter says; a whole-table change is fired
    * once, after the loop.
    */
   protected void changeSide(int side) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);
         orderLegInfo.setSide(side);

         if (orderLegTable.getSelectedRow() == selectedIndex) {
            this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
         }
      }

      this.tableModel.fireTableDataChanged();
   }

   /**
    * Sets the account on every leg whatever the filter says and only notifies listeners for the
    * selected row; no table model event is fired here.
    */
   protected void changeAccountID(int accountID) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);
         orderLegInfo.setAccount(accountID);

         if (orderLegTable.getSelectedRow() == selectedIndex) {
            this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
         }
      }
   }

   /**
    * Only legs whose side is enabled in bitEdit get the instruction, and each changed row is
    * repainted on its own.
    */
   protected void changeInstruction(String instruction) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);

         if (this.bitEdit.get(orderLegInfo.getSide())) {
            orderLegInfo.setInstruction(instruction);
            tableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);

            if (orderLegTable.getSelectedRow() == selectedIndex) {
               this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
            }
         }
      }
   }

   /**
    * The requested price first passes through the leg's offset attributes; the leg is updated,
    * repainted and announced only if the result differs from its current display price.
    */
   protected void changeDisplayPrice(double displayPrice) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);

         if (this.bitEdit.get(orderLegInfo.getSide())) {
            double oldPrice = orderLegInfo.getDisplayPrice();
            displayPrice = adjustPriceOffset(displayPrice, orderLegInfo,
                  OrderLegListPanel.TYPE_DISPLAY_PRICE);
            if (oldPrice != displayPrice) {
               orderLegInfo.setDisplayPrice(displayPrice);
               tableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);

               if (orderLegTable.getSelectedRow() == selectedIndex) {
                  this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
               }
            }
         }
      }
   }

   /**
    * Works like changeDisplayPrice but reads and writes the order price using the TYPE_PRICE
    * attribute ids.
    */
   protected void changeOrderPrice(double price) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);

         if (this.bitEdit.get(orderLegInfo.getSide())) {
            double oldPrice = orderLegInfo.getPrice();
            price = adjustPriceOffset(price, orderLegInfo, OrderLegListPanel.TYPE_PRICE);
            if (oldPrice != price) {
               orderLegInfo.setPrice(price);
               tableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);
               if (orderLegTable.getSelectedRow() == selectedIndex) {
                  this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
               }
            }
         }
      }
   }

   /**
    * Changes only the row whose leg is the very object passed in, compared by identity and not by
    * content, and only if its side is enabled in bitEdit.
    */
   public void changeOrderPriceOffset(OrderLegInfo orderLegInfoIn,
         double price) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);

         // only apply offset to orders whose side is being edited
         if (this.bitEdit.get(orderLegInfo.getSide())) {

            // only apply offset to the given order leg
            if (orderLegInfoIn == orderLegInfo) {

               // The offset is applied only to a positive price, so a zero or negative price is
               // stored as given when it differs from the current one.
               double oldPrice = orderLegInfo.getPrice();
               // adjust using math operator
               if (price > 0) {
                  price = adjustPriceOffset(price, orderLegInfo,
                        OrderLegListPanel.TYPE_PRICE);
               }
               // set the price if changed
               if (oldPrice != price) {
                  orderLegInfo.setPrice(price);
                  tableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);
                  if (orderLegTable.getSelectedRow() == selectedIndex) {
                     this.triggerEvent(new OrderLegChangedEvent(this,
                           4001,
                           selectedIndex, orderLegInfo));
                  }
               }
            }
         }
      }
   }

   /**
    * Treats the price-type attribute as the number of the leg this price is based on. When that
    * attribute exists and is not greater than the number of legs, it reads the offset (0 if
    * absent) and the operator and returns the combined value; otherwise the price comes back
    * unchanged.
    */
   public double adjustPriceOffset(double price, OrderLegInfo orderLegInfo,
         int typeOfPrice) {
      double retPrice = price;

      // attribute ids of the price type, offset value and operator
      int priceTypeConst;
      int priceOffsetConst;
      int priceOperatorConst;
      switch (typeOfPrice) {
         case TYPE_DISPLAY_PRICE:
            priceTypeConst = 65331;
            priceOffsetConst = 312;
            priceOperatorConst = 65282;
            break;
         case TYPE_PRICE:
         default:
            priceTypeConst = 65328;
            priceOffsetConst = 61;
            priceOperatorConst = 65281;
            break;
      }

      // Each leg must carry an action whose attributes are OrderAttributes, because the cast here
      // is not checked.
      SingleOrderAction action = orderLegInfo.getAction();
      OrderAttributes attributes = (OrderAttributes)action.getAttributes();

      IntegerAttribute priceType = (IntegerAttribute)attributes.get(priceTypeConst);
      if (priceType != null && priceType.getInteger() <= getNumOrderLegs()) {
         DoubleAttribute priceOffset = (DoubleAttribute)attributes.get(priceOffsetConst);
         double pOffset = 0;
         if (priceOffset != null) {
            pOffset = priceOffset.getDouble();
         }
         IntegerAttribute priceOperator = (IntegerAttribute)attributes.get(priceOperatorConst);

         // adjust price based on offset
         retPrice = getPriceValueFromMathAttribute(priceOperator, price, pOffset, symbolData);
      }

      return retPrice;
   }

   /**
    * A missing operator attribute counts as operator 0; the arithmetic itself, including any use
    * of the symbol data, is done by OrderAction.
    */
   public static double getPriceValueFromMathAttribute(
         IntegerAttribute operatorAttribute, double price, double offset,
         SymbolData symbolData) {
      int operator = 0;
      if (operatorAttribute != null) {
         operator = operatorAttribute.getInteger();
      }

      return OrderAction.getPriceValueFromMathAttribute(operator, price, offset, symbolData);
   }

   /**
    * Recomputes the size of every leg, filtered or not, through calculateRoundedSizes; the filter
    * only limits which rows are repainted and announced afterwards.
    */
   protected void changeOrderSize(int orderSize) {
      List<OrderLegInfo> orderList = this.tableModel.getOrderLegList();
      calculateRoundedSizes(orderList, orderSize);

      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);

         if (this.bitEdit.get(orderLegInfo.getSide())) {
            tableModel.fireTableRowsUpdated(selectedIndex, selectedIndex);

            if (orderLegTable.getSelectedRow() == selectedIndex) {
               this.triggerEvent(new OrderLegChangedEvent(this, 4001, selectedIndex, orderLegInfo));
            }
         }
      }
   }

   /**
    * Sets the reference ID on every leg without firing table or listener events.
    */
   protected void changeRefID(String refID) {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);
         orderLegInfo.setRefID(refID);
      }
   }

   /**
    * Each leg's size is totalSize times (percent / 100 / percentNormal), with each division kept
    * to 4 significant digits using HALF_UP and the product truncated to an int. Example: total
    * 1000, percentNormal 1.0 and a leg at 33.33% give 0.3333 times 1000, which is 333.3, stored as
    * 333. The method returns the sum of the stored sizes.
    */
   protected int normalizeSizes(List<OrderLegInfo> orderList, int totalSize,
         double percentNormal) {
      int total = 0;

      int numItems = orderList.size();
      for (int x = 0; x < numItems; x++) {
         OrderLegInfo orderLegInfo = orderList.get(x);
         BigDecimal bdTotalSize = BigDecimal.valueOf(totalSize);
         BigDecimal bdPercent = BigDecimal.valueOf(orderLegInfo.getPercentSize());
         BigDecimal bdPercentNormal = BigDecimal.valueOf(percentNormal);
         BigDecimal bdHundred = new BigDecimal(100);
         MathContext mc = new MathContext(4, RoundingMode.HALF_UP);
         int normalizedSize =
               bdTotalSize.multiply(bdPercent.divide(bdHundred, mc).divide(bdPercentNormal, mc)).intValue();

         // Exchange rounding is applied per leg before the size is stored, so the returned total
         // already includes it.
         if (useExchangeRounding) {
            normalizedSize = (int)OEActionUtil.getNotionalRoundedValue(
                  symbolData, normalizedSize);
         }
         orderLegInfo.setOrderSize(normalizedSize);

         total += normalizedSize;

         // if minimum fill is greater than order size, default to the order
         // size
         int orderSize = orderLegInfo.getOrderSize();
         int minFill = orderLegInfo.getMinFill();
         if (minFill > orderSize) {
            orderLegInfo.setMinFill(orderSize);
         }
      }

      return total;
   }

   /**
    * Sorts ascending by percentage and hands out whole rounding lots in turn, starting with the
    * smallest leg; anything smaller than a lot, or the whole difference when the lot size is not
    * positive, goes to the first leg in that order. Example: a difference of 250 with lots of 100
    * gives 100 to leg 0, 100 to leg 1 and the remaining 50 to leg 0.
    */
   protected void redistributeRemainingOrders(List<OrderLegInfo> orderList, int difference) {
      Collections.sort(orderList, this.sizeComparator);
      int roundingQty = 100;
      if (this.useExchangeRounding) {
         roundingQty = OEActionUtil.getRoundingQuantity(this.symbolData);
      }

      if (roundingQty > 0) {
         int numToDistribute = difference / roundingQty;
         for (int x = 0; x < numToDistribute; x++) {
            int arrayIndex = x % orderList.size();
            OrderLegInfo orderLegInfo = orderList.get(arrayIndex);
            int iSize = orderLegInfo.getOrderSize();
            iSize += roundingQty;
            difference -= roundingQty;
            orderLegInfo.setOrderSize(iSize);
         }
      }

      // if we didn't round off the remainder, then just add it to the first
      // order
      if (difference > 0) {
         OrderLegInfo orderLegInfo = orderList.get(0);
         int newSize = orderLegInfo.getOrderSize() + difference;
         orderLegInfo.setOrderSize(newSize);
      }
   }

   /**
    * Sorts descending by percentage so lots are taken from the largest legs first, and only whole
    * rounding lots are removed. Example: a difference of 30 with lots of 100 takes 100 from the
    * largest leg; a difference of 250 takes 100 from each of legs 0 and 1, then another 100 from
    * leg 2 (index 2 modulo the list size) for the 50 left over.
    */
   protected void removeExtraShares(List<OrderLegInfo> orderList, int difference) {

      int roundingQty = 100;
      if (this.useExchangeRounding) {
         roundingQty = OEActionUtil.getRoundingQuantity(this.symbolData);
      }

      Collections.sort(orderList, this.sizeComparator.reversed());

      // When the lot size is zero or negative, no size is changed.
      if (roundingQty > 0) {
         if (roundingQty >= difference) {
            OrderLegInfo orderLegInfo = orderList.get(0);
            int newSize = orderLegInfo.getOrderSize() - roundingQty;
            orderLegInfo.setOrderSize(newSize);
         } else {
            int numToRemove = difference / roundingQty;
            for (int x = 0; x < numToRemove; x++) {
               int arrayIndex = x % orderList.size();
               OrderLegInfo orderLegInfo = orderList.get(arrayIndex);
               int iSize = orderLegInfo.getOrderSize();
               iSize -= roundingQty;
               difference -= roundingQty;
               orderLegInfo.setOrderSize(iSize);
            }

            // if a remainder is left, remove one more rounding lot from the next order
            if (difference > 0) {
               OrderLegInfo orderLegInfo = orderList.get(numToRemove % orderList.size());
               int newSize = orderLegInfo.getOrderSize() - roundingQty;
               orderLegInfo.setOrderSize(newSize);
            }
         }
      }
   }

   /**
    * Splits totalSize across the legs by percentage, then corrects the sum. Example: three legs at
    * 33.33% each add up to 99.99, which rounds to 100, so percentNormal is 1.00 and the target is
    * 1000. Each leg gets 333 for a total of 999, and redistributeRemainingOrders gives the missing
    * 1 to the first sorted leg, giving 334, 333 and 333.
    */
   protected void calculateRoundedSizes(List<OrderLegInfo> orderList, int totalSize) {

      double dTotalPercent = 0;
      int primarySizeTotal = 0;

      // Sorting happens on this copy, so the order of rows in the model is not changed by the
      // sizing steps.
      List<OrderLegInfo> sizeSortList = new ArrayList<OrderLegInfo>();

      // first total the allocation percentages of all orders
      for (OrderLegInfo orderLegInfo : orderList) {
         double sizePercent = orderLegInfo.getPercentSize();
         dTotalPercent += sizePercent;
         sizeSortList.add(orderLegInfo);
      }

      // now calculate the normalized total quantity by scaling the total
      // size with the rounded allocation percentage total
      int roundedTotalPercent = (int)(dTotalPercent + .05);
      double percentNormal = roundedTotalPercent / 100.00;
      // The target total is scaled by the same factor and truncated; for example, 1000 shares at a
      // 50% total give 500.
      primarySizeTotal = (int)(totalSize * percentNormal);

      // now normalize the individual allocation total by the normalized
      // percentage
      int totalNormalSize =
            normalizeSizes(sizeSortList, primarySizeTotal, percentNormal);

      /*
       * now check to see if the normalized total of individual quantities adds
       * up to the normalized total order size
       */
      if (totalNormalSize < primarySizeTotal) {
         int diff = primarySizeTotal - totalNormalSize;
         redistributeRemainingOrders(sizeSortList, diff);

      } else if (totalNormalSize > primarySizeTotal) {
         int diff = totalNormalSize - primarySizeTotal;
         removeExtraShares(sizeSortList, diff);
      }
   }

   /**
    * Each leg clears its own dirty flags, and the rows are not repainted here.
    */
   public void resetDirtyFields() {
      for (int selectedIndex = 0; selectedIndex < tableModel.getRowCount();
            selectedIndex++) {
         OrderLegInfo orderLegInfo = getOrderLeg(selectedIndex);
         orderLegInfo.resetDirtyFields();
      }
   }

   public void clearAllSelections() {
      ListSelectionModel selectModel = this.orderLegTable.getSelectionModel();
      selectModel.clearSelection();
   }

   /**
    * 3001 resizes only when the event asks for redistribution; IDs without a case are ignored.
    */
   public void overrideValueActionPerformed(OverrideValueEvent e) {
      switch (e.getID()) {
         case 3001:
            if (e.isRedistribute()) {
               changeOrderSize(e.getIntValue());
            }
            break;
         case 3002:
            changeOrderPrice(e.getDoubleValue());
            break;
         case 3003:
            changeDisplayPrice(e.getDoubleValue());
            break;
         case 3005:
            changeAccountID(e.getIntValue());
            break;
         case 3006:
            changeRefID(e.getStringValue());
            break;
         case 3007:
            changeSide(e.getIntValue());
            break;
         case 3010:
            changeInstruction(e.getStringValue());
            break;
      }
   }

   /**
    * Turns the given side value on or off in bitEdit, which enables or disables edits for legs of
    * that side.
    */
   public void setFilter(int sideType, boolean setSide) {
      this.bitEdit.set(sideType, setSide);
   }

   public void setSymbolData(final SymbolData symbolData) {
      this.symbolData = symbolData;
   }

   /**
    * The edited leg replaces the row first, so the identity search in checkForDependentOrders
    * finds this new object; both the order price and the display price are then passed on to
    * dependent legs.
    */
   public void singleOrderChanged(OrderEditEvent e) {
      tableModel.setOrderLeg(e.getSelectedIndex(), e.getOrderLegInfo());
      OrderLegInfo updatedOrder = e.getOrderLegInfo();
      checkForDependentOrders(updatedOrder, OrderLegListPanel.TYPE_PRICE);
      checkForDependentOrders(updatedOrder, OrderLegListPanel.TYPE_DISPLAY_PRICE);
   }

   /**
    * Leg numbers in the price-type attribute are 1-based (row index plus 1). Scanning from the
    * last row back toward the edited leg, a leg that refers to the edited leg directly is put at
    * the front of the list, and one that refers to a later leg is added at the end if its
    * reference chain, followed by findBaseIndex, leads back to the edited leg. If the edited leg
    * is not in the model, nothing happens.
    */
   private void checkForDependentOrders(OrderLegInfo orderLegInfo, int typeOfPrice) {
      int priceTypeConst;
      int priceOffsetConst;
      int priceOperatorConst;
      double price = 0;
      int numOrders = tableModel.getRowCount();
      switch (typeOfPrice) {
         case TYPE_DISPLAY_PRICE:
            priceTypeConst = 65331;
            priceOffsetConst = 312;
            priceOperatorConst = 65282;
            price = orderLegInfo.getDisplayPrice();
            break;
         case TYPE_PRICE:
         default:
            priceTypeConst = 65328;
            priceOffsetConst = 61;
            priceOperatorConst = 65281;
            price = orderLegInfo.getPrice();
            break;
      }
      int orderLegIndex = -1;
      for (int n = 0; n < numOrders; n++) {
         OrderLegInfo oli = tableModel.getOrderLeg(n);
         if (orderLegInfo == oli) {
            orderLegIndex = n;
            break;
         }
      }
      if (orderLegIndex > -1) {
         List<OrderLegInfo> depList = new ArrayList<OrderLegInfo>();
         int stopIndex = orderLegIndex;
         int findDependentIndex = orderLegIndex + 1;
         for (int scanIndex = numOrders - 1; scanIndex > stopIndex; scanIndex--) {
            OrderLegInfo oli = tableModel.getOrderLeg(scanIndex);
            OrderAttributes attribs =
                  (OrderAttributes)oli.getAction().getAttributes();
            IntegerAttribute priceType =
                  (IntegerAttribute)attribs.get(priceTypeConst);
            if (priceType != null) {
               int depIndex = priceType.getInteger();
               if (priceType.getInteger() == findDependentIndex) {
                  depList.add(0, oli);
               } else {
                  if (depIndex <= numOrders && depIndex > findDependentIndex) {
                     // scan for index
                     int baseIndex =
                           findBaseIndex(depIndex - 1, findDependentIndex,
                                 priceTypeConst);
                     if (baseIndex > -1 && baseIndex == findDependentIndex) {
                        depList.add(oli);
                     }
                  }
               }

            }
         }

         // The running price carries from one dependent to the next, so each leg's offset is
         // applied on top of the previous dependent's result. Example: with leg 2 based on leg 1
         // and leg 3 based on leg 2, editing leg 1 to 10 sets leg 2 to 10 combined with its
         // offset, and sets leg 3 from that result. A zero price skips the arithmetic, so every
         // dependent gets 0.
         for (int x = 0; x < depList.size(); x++) {
            OrderLegInfo depLegInfo = depList.get(x);
            SingleOrderAction depAction = depLegInfo.getAction();
            OrderAttributes depAttribs =
                  (OrderAttributes)depAction.getAttributes();
            DoubleAttribute priceOffset =
                  (DoubleAttribute)depAttribs.get(priceOffsetConst);
            double pOffset = 0;
            if (priceOffset != null) {
               pOffset = priceOffset.getDouble();
            }

            IntegerAttribute priceOperator =
                  (IntegerAttribute)depAttribs.get(priceOperatorConst);
            if (price != 0) {
               price =
                     getPriceValueFromMathAttribute(priceOperator, price, pOffset, symbolData);
            }
            if (typeOfPrice == OrderLegListPanel.TYPE_DISPLAY_PRICE) {
               depLegInfo.setDisplayPrice(price);
            } else {
               depLegInfo.setPrice(price);
            }
            tableModel.updateOrderLeg(depLegInfo);
         }
      }
   }

   /**
    * Follows the chain of price-type references starting at row startIndex, moving to row
    * (reference - 1) while the reference stays between findIndex and the number of legs. It
    * returns the last reference seen, or -1 if the first one is already out of range. Every leg it
    * visits must carry the price-type attribute, because getInteger is called without a null
    * check.
    */
   private int findBaseIndex(int startIndex, int findIndex, int priceTypeConst) {
      int retValue = -1;
      int numOrders = tableModel.getRowCount();
      OrderLegInfo oli = tableModel.getOrderLeg(startIndex);
      OrderAttributes attribs =
            (OrderAttributes)oli.getAction().getAttributes();
      IntegerAttribute depPriceType =
            (IntegerAttribute)attribs.get(priceTypeConst);
      int depValue = depPriceType.getInteger();
      while (depValue <= numOrders && depValue >= findIndex) {
         retValue = depValue;
         oli = tableModel.getOrderLeg(depValue - 1);
         attribs = (OrderAttributes)oli.getAction().getAttributes();
         depPriceType = (IntegerAttribute)attribs.get(priceTypeConst);
         depValue = depPriceType.getInteger();

      }

      return retValue;
   }

   public NTable getOrderLegTable() {
      return this.orderLegTable;
   }

   /**
    * Stops at the first matching leg; an empty table gives false.
    */
   public boolean containsShort() {
      boolean containsShort = false;
      for (int i = 0; i < tableModel.getRowCount() && !containsShort; i++) {
         OrderLegInfo orderLeg = this.getOrderLeg(i);
         int side = orderLeg.getSide();
         // short sale sides
         if (side == 3 ||
               side == 6) {
            containsShort = true;
         }
      }

      return containsShort;
   }

   public void setUseExchangeRounding(boolean useExchangeRounding) {
      this.useExchangeRounding = useExchangeRounding;
   }

   /**
    * Orders legs by ascending percentage, and equal percentages compare as 0. Collections.sort is
    * stable, so legs with equal percentages keep their list order.
    */
   private static class SizeComparator implements Comparator<OrderLegInfo> {

      @Override
      public int compare(OrderLegInfo o1, OrderLegInfo o2) {
         if (o1.getPercentSize() > o2.getPercentSize()) {
            return 1;
         } else if (o1.getPercentSize() < o2.getPercentSize()) {
            return -1;
         } else {
            return 0;
         }
      }
   }

   /**
    * Visits all the order legs and ensures that the display quantity does not
    * exceed the order size.
    */
   public void validateData() {
      // The legs are changed in place in the model's list, and no table event is fired, so the
      // view updates on its next repaint.
      List<OrderLegInfo> orderList = this.tableModel.getOrderLegList();

      for (OrderLegInfo orderLegInfo : orderList) {
         int orderSize = orderLegInfo.getOrderSize();
         int displaySize = orderLegInfo.getDisplayQty();
         if (displaySize > orderSize) {
            orderLegInfo.setDisplayQty(orderSize);
         }

         displaySize = orderLegInfo.getDisplayQty();
      }
   }
}
