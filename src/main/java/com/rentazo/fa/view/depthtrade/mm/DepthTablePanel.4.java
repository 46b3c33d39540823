package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.printing.PrintExcluded;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.depthtrade.CenterDepthActionGlobalEvent;
import com.rentazo.fa.view.depthtrade.DepthOrderData;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingOrderPrefs;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.mm.MMSpinnerOptions;
import com.rentazo.fa.view.mm.MMViewOptions;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

/**
 * Panel that shows the depth table for one symbol, with its recenter and order-summary controls;
 * it also keeps the column index map, the market prices behind the info column and the shared
 * order data.
 */
public class DepthTablePanel extends JPanel
   implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {
   private int cancelBuysIndex = 0;
   private int buyOrdersIndex = 1;
   /**
    * A value of -1 means the column is absent. With both totals indices at -1, getColumnKey(-1)
    * returns "bTotals", because that check comes before the ask totals check.
    */
   private int bidTotalsIndex = -1;
   private int bidSizeIndex = 2;
   private int priceIndex = 3;
   private int askSizeIndex = 4;
   private int askTotalsIndex = -1;
   private int sellOrdersIndex = 5;
   private int cancelSellsIndex = 6;
   private int infoIndex = 7;
   private DepthTicketView view;
   DepthTable table;
   private DepthTableModel model;
   private Style1ScrollPaneLayer layer;
   SymbolData symbolData;
   private EnumMap<DepthTablePanel.SymbolAttributeType, DepthFieldInfo> depthFieldInfoMap = new EnumMap<>(DepthTablePanel.SymbolAttributeType.class);
   private double lastPlus = 0.0D;
   private double last;
   private double high;
   private double low;
   private double open;
   private double pclose;
   private double limitUp;
   private double limitDown;
   private LAFButtonbarPanel summaryToolPanel;
   /**
    * Shows the raw {0}/{1} placeholders until setStatus runs for the first time.
    */
   private JLabel orderSummaryLabel = new JLabel("Order Summary  Buys: {0}  Sells: {1}");
   private DepthTablePanel.RecenterPanel recenterPanel = new RecenterPanel();
   private MMViewOptions viewOptions = new MMViewOptions();
   private MMEntryGrouper entryGrouper = new MMEntryGrouper();
   private int topRow = -1;
   private UniversalNumberFormat universalNF = new UniversalNumberFormat();
   private DepthOrderData depthOrderData = new DepthOrderData();
   private DepthTableRow lastCenteredBestBidCellRow;
   private DepthTableRow lastCenteredBestAskCellRow;
   private boolean lastCenteredBestBidCellRowInitialized;
   private boolean lastCenteredBestAskCellRowInitialized;
   private DepthTablePanel.ColoringManager coloringManager = new ColoringManager();
   private DepthTradingPrefs depthTicketPrefs;
   private SymbolAttributeType[] attributes;
   private String orderFormatString = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING;
   private String orderFormatStringMLSChild = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;

    /**
     * Needs depthTicketPrefs to be set. The stop and held suppression flags are read once and
     * given to both the grouper and the spinner options, so the two always agree.
     */
    private void updateViewOptionsSettings() {
        boolean stopSuppressed = this.depthTicketPrefs.getOrderPrefs().isStopSuppressed();
        boolean heldSuppressed = this.depthTicketPrefs.getOrderPrefs().isHeldSuppressed();
        this.viewOptions.setShowMM(true);
        this.viewOptions.setShowECN(true);
        this.viewOptions.setSubTypeMask(33532343);
        this.viewOptions.setCBOptions(0);
        this.viewOptions.setShowSizeDivideBy100(false);
        this.viewOptions.setAutoSuppressMMAndNYOB(false);
        this.viewOptions.setRemoveCrossedMM(false);
        this.viewOptions.setSingleClickPriceUpdateMM(false);
        this.viewOptions.setAsianMontageMM(false);
        this.viewOptions.setDualScrollBars(false);
        this.viewOptions.setShowSweepMM(false);
        // The criteria object is changed in place and then set back on the options and on the
        // grouper, so both hold the same settings.
        MMGroupCriteria groupCriteria = this.viewOptions.getGroupCriterea();
        groupCriteria.setGroupingType(4);
        groupCriteria.setGroupingValue(0);
        groupCriteria.setCentsValue(0);
        groupCriteria.setBasisValue(0);
        groupCriteria.setCollapseOrders(true);
        groupCriteria.setCollapseMarketData(false);
        groupCriteria.setAtBest(false);
        this.viewOptions.setGroupCriterea(groupCriteria);
        this.entryGrouper.setCriterea(groupCriteria);
        this.entryGrouper.setHeldSuppressed(heldSuppressed);
        this.entryGrouper.setStopSuppressed(stopSuppressed);
        this.entryGrouper.setSymbolData(this.symbolData);
        MMSpinnerOptions options = this.viewOptions.getSpinnerOptions();
        options.setShowOrders(true);
        options.setShowHidden(false);
        options.setStopSuppressed(stopSuppressed);
        options.setHeldSuppressed(heldSuppressed);
        options.setAllAccounts(this.depthTicketPrefs.getOrderPrefs().isAllAccounts());
        options.setSelectedAccounts(this.depthTicketPrefs.getOrderPrefs().getSelectedAccounts());
        options.setViewAllUsers(this.depthTicketPrefs.getOrderPrefs().isAllUsers());
        options.setEditAllUsers(true);
        options.setSelectedViewUsers(this.depthTicketPrefs.getOrderPrefs().getSelectedUsers());
        options.setDisplayIDType(2);
        options.setDisplayLeaves(true);
        options.saveAvailableUsers();
        options.setDoOrderColors(false);
    }

   public void handleMessage(OEMessageReceivedEvent event) {
   }

   TableColumn getColumn(int columnIndex) {
      return this.table.getColumnModel().getColumn(columnIndex);
   }

   /**
    * Maps a view column index to its property key. The first match wins, and an index that matches
    * nothing gives "".
    */
   String getColumnKey(int index) {
      return index == this.cancelBuysIndex ? "cancelBuys" : (index == this.buyOrdersIndex ? "buyOrders" : (index == this.bidTotalsIndex ? "bTotals" : (index == this.bidSizeIndex ? "bsize" : (index == this.priceIndex ? "price" : (index == this.askSizeIndex ? "asize" : (index == this.askTotalsIndex ? "aTotals" : (index == this.sellOrdersIndex ? "sellOrders" : (index == this.cancelSellsIndex ? "cancelSells" : (index == this.infoIndex ? "info" : "")))))))));
   }

   /**
    * Inverse of getColumnKey. An unknown property returns -1, which is also the index of an absent
    * totals column, so callers cannot tell the two cases apart.
    */
   int getColumnIndexFromProperty(String property) {
      return "cancelBuys".equals(property) ? this.cancelBuysIndex : ("buyOrders".equals(property) ? this.buyOrdersIndex : ("bTotals".equals(property) ? this.bidTotalsIndex : ("bsize".equals(property) ? this.bidSizeIndex : ("price".equals(property) ? this.priceIndex : ("asize".equals(property) ? this.askSizeIndex : ("aTotals".equals(property) ? this.askTotalsIndex : ("sellOrders".equals(property) ? this.sellOrdersIndex : ("cancelSells".equals(property) ? this.cancelSellsIndex : ("info".equals(property) ? this.infoIndex : -1)))))))));
   }

   public void loadLayout(String name, SettingsData layout) {
      this.table.loadLayout(name, layout);
      // A loaded layout can move the price column, so the recenter panel must read its position
      // again.
      this.recenterPanel.priceColumnLocationUpdated();
   }

   public void saveLayout(String name, SettingsData layout) {
      this.table.saveLayout(name, layout);
   }

   void setStatus(int buyTotal, int sellTotal) {
      // MessageFormat formats the counts with the default locale, so 1234 buys shows as "1,234" in
      // a US locale.
      String summaryStatusString = MessageFormat.format("Order Summary  Buys: {0}  Sells: {1}", buyTotal, sellTotal);
      this.orderSummaryLabel.setText(summaryStatusString);
   }

   public void updateStatusNow() {
      this.setStatus(this.model.getMyTotalBuyOrders(), this.model.getMyTotalSellOrders());
      this.updateCenterOffscreenStatus();
      if (this.summaryToolPanel != null) {
         this.summaryToolPanel.revalidate();
         this.summaryToolPanel.repaint();
      }

   }

   /**
    * Sets 1 when the center row is above the visible rows, 5 when it is below, and 0 otherwise. A
    * missing table, no symbol or six rows or fewer also give 0. A negative index returns early and
    * leaves the previous location.
    */
   void updateCenterOffscreenStatus() {
      int centerLocation = 0;
      if (this.table != null && this.symbolData != null && this.table.getRowCount() > 6) {
         int topRow = this.table.getTopVisibleIndex();
         int bottomRow = this.table.getBottomVisibleIndex();
         int centerRow = this.table.getIndexToCenterTableAround();
         if (centerRow < 0 || topRow < 0 || bottomRow < 0) {
            return;
         }

         centerLocation = centerRow < topRow ? 1 : (centerRow > bottomRow ? 5 : 0);
      }

      this.recenterPanel.setCenterLocation(centerLocation);
   }

   void repaintTableLayerUI() {
      this.layer.getComponent().repaint();
   }

   DepthTicketView getParentView() {
      return this.view;
   }

   DepthOrderData getDepthOrderData() {
      return this.view.getDepthOrderData(this.depthOrderData, false);
   }

   DepthOrderData getDepthOrderData(boolean isForPreview) {
      return this.view.getDepthOrderData(this.depthOrderData, isForPreview);
   }

   /**
    * Works on a clone, so the view fills in a copy and the shared depthOrderData stays unchanged.
    */
   DepthOrderData getDepthOrderDataCopy() {
      DepthOrderData copy = (DepthOrderData)this.depthOrderData.clone();
      return this.view.getDepthOrderData(copy);
   }

   void updateMarketValue(double price, int size) {
      this.view.updateMarketValue(price, size);
   }

   /**
    * Clearing the remembered best bid and ask rows and their flags makes the next centering start
    * fresh rather than reuse old rows. The global event is posted only when cycle-center is
    * enabled in the order-entry defaults.
    */
   public void recenterGlobalAction() {
      this.setManualScrollOccurred(false);
      this.lastCenteredBestBidCellRowInitialized = false;
      this.lastCenteredBestAskCellRowInitialized = false;
      this.lastCenteredBestBidCellRow = null;
      this.lastCenteredBestAskCellRow = null;
      this.table.recenterAtMkt();
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      if (DepthTradingPrefs.isEnableCycleCenterAction(defaults)) {
         EventRegistry.getProducer("CENTER_DEPTH_ACTION_GLOBAL_EVENT", true);
         EventRegistry.postEvent("CENTER_DEPTH_ACTION_GLOBAL_EVENT", new CenterDepthActionGlobalEvent(this.view));
      }

   }

   public void recenterGlobalAction(int delay) {
      // One-shot Swing timer whose action runs on the event thread after delay ms. The timer is
      // not kept, so it cannot be cancelled, and each call schedules another recenter.
      Timer timer = new Timer(delay, e -> this.recenterGlobalAction());
      timer.setRepeats(false);
      timer.start();
   }

   public void recenterTableAtMkt() {
      this.setManualScrollOccurred(false);
      this.table.recenterAtMkt();
   }

   public void recenterTableAtMktDelayed() {
      this.recenterTableAtMktDelayed(500);
   }

   /**
    * Same as recenterTableAtMkt but delayed. Unlike recenterGlobalAction, it never posts the
    * global center event.
    */
   public void recenterTableAtMktDelayed(int delay) {
      Timer timer = new Timer(delay, e -> {
         this.setManualScrollOccurred(false);
         this.table.recenterAtMkt();
      });
      timer.setRepeats(false);
      timer.start();
   }

   public void recenterAtMktIfCenterPriceOffscreen() {
      this.table.recenterAtMktIfCenterPriceOffscreen();
   }

   UniversalNumberFormat getUniversalNF() {
      return this.universalNF;
   }

   /**
    * A positive price is always valid. Zero or a negative price is valid only for spread,
    * multi-leg or future symbols, and in that case symbolData must not be null.
    */
   private boolean isValidPrice(double price) {
      if (price <= 0.0D) {
         return SymbolDataUtil.isSpreadOrMultiLegType(this.symbolData) || this.symbolData.isFuture();
      } else {
         return true;
      }
   }

   public DepthTable getTable() {
      return this.table;
   }

   /**
    * Table over DepthTableModel. After dispose its model and renderers are null, so the table must
    * not be used again.
    */
   class DepthTable extends JTable implements FormattingHintable {
      private boolean spacebarRecenterAtMarket = true;
      private DepthTableModel model;
      private DepthTableRowRenderer depthCellRenderer = new DepthTableRowRenderer();
      private CancelOrderRenderer cancelBuysCellRenderer = new CancelOrderRenderer();
      private CancelOrderRenderer cancelSellsCellRenderer = new CancelOrderRenderer();
      private NPopupMenu alignmentMenu;
      private HashMap<String, FieldMenuItem> fieldMenuItemsMap = new HashMap<>();
      private HashMap<Integer, FieldFormattingHints> formatHints = new HashMap<>();
      private int currentlySelectedColumn = 0;
      private MouseListener headerMouse = null;
      private static final String NUM_COLUMNS = "NumberOfColumns";
      private static final String COLUMN_NAME = "ColumnDisplayString";
      private static final String COLUMN_PROPERTY = "ColumnPropertyString";
      private static final String COLUMN_WIDTH = "ColumnWidth";
      private static final String COLUMN_FORMAT = "ColumnFormatting";
      private static final String SPACE_STROKE = "SPACE";
      private static final String SPACE_ACTION = "Space";
      private static final String CENTER_ALL_ACTION = "CenterAllDepthAction";

      DepthTable(DepthTableModel tableModel) {
         super(tableModel);
         this.model = tableModel;
         initTable();
      }

      public void dispose() {
         if (this.headerMouse != null) {
            this.getTableHeader().removeMouseListener(this.headerMouse);
         }

         this.getTableHeader().setComponentPopupMenu(null);
         Collections.list(this.getColumnModel().getColumns()).forEach((column) -> {
            column.setCellRenderer(null);
         });
         this.getColumnModel().getColumn(DepthTablePanel.this.cancelBuysIndex).setCellRenderer(null);
         this.getColumnModel().getColumn(DepthTablePanel.this.cancelSellsIndex).setCellRenderer(null);
         this.fieldMenuItemsMap.clear();
         this.formatHints.clear();
         // The model is disposed before the reference is cleared. Any later call on this table
         // that reaches the model will throw.
         this.model.dispose();
         this.model = null;
         this.depthCellRenderer = null;
         this.cancelBuysCellRenderer = null;
         this.cancelSellsCellRenderer = null;
         this.alignmentMenu = null;
         this.fieldMenuItemsMap = null;
         this.formatHints = null;
      }

      /**
       * The model rows are cleared first, then the attribute markers on rows, then the bid and ask
       * entries.
       */
      public void clearDepthAfterError() {
         this.model.clearObjectList();
         DepthTablePanel.this.resetAllAttributeRows();
         DepthTablePanel.this.clearBidAndAskEntries();
      }
   }

   /**
    * Listens for depth changes and keeps the info column and size cells of the rows up to date.
    */
   private class ViewModelDepthChangedListener implements NDepthChangedListener {

      /**
       * Builds the comma-separated info text in the order of the attributes array, for example
       * "High, Low 9.8". A DepthFieldInfo is created on first use for each attribute. LAST_PLUS
       * and LAST depend on field coloring being enabled, not on info.isEnabled().
       */
      private void updateInfoText(DepthTableRow row) {
         if (row == null) {
            return;
         }

         StringBuilder infoText = new StringBuilder();
         double rowPrice = row.getPrice();

         for (SymbolAttributeType attribute : DepthTablePanel.this.attributes) {
            StringBuilder attrText = new StringBuilder();
            DepthFieldInfo info = (DepthFieldInfo)DepthTablePanel.this.depthFieldInfoMap.computeIfAbsent(attribute, k -> new DepthFieldInfo(attribute));
            switch (attribute) {
               case LAST_PLUS:
                  if (row.isLastPlus() && DepthTablePanel.this.coloringManager.isFieldColoringEnabled(attribute.mmColorIndex)) {
                     attrText.append(SymbolAttributeType.LAST_PLUS.label);
                     // The trade size is added in parentheses only when the attribute exists.
                     LongAD lastPlusTradeSize = (LongAD)DepthTablePanel.this.symbolData.getAttribute(3864);
                     if (lastPlusTradeSize != null) {
                        attrText.append("(").append(lastPlusTradeSize.getLongValue()).append(")");
                     }

                     // Exact double comparison: the price is added only when it differs from the
                     // row price. It is added with no space, so a trade size of 200 at 10.25 on a
                     // 10.2 row gives label + "(200)10.25".
                     if (DepthTablePanel.this.lastPlus != rowPrice) {
                        attrText.append(DepthTablePanel.this.lastPlus);
                     }

                     String str = attrText.toString();
                     info.setDisplay(str);
                     if (infoText.length() > 0) {
                        infoText.append(", ");
                     }

                     infoText.append(str);
                  }
                  break;
               case HIGH:
                  this.appendAttributeText(info, attribute, row.isHigh(), infoText, DepthTablePanel.this.high, rowPrice);
                  break;
               case LOW:
                  this.appendAttributeText(info, attribute, row.isLow(), infoText, DepthTablePanel.this.low, rowPrice);
                  break;
               case LAST:
                  if (row.isLast() && DepthTablePanel.this.coloringManager.isFieldColoringEnabled(attribute.mmColorIndex)) {
                     attrText.append(SymbolAttributeType.LAST.label);
                     LongAD lastTradeSize = (LongAD)DepthTablePanel.this.symbolData.getAttribute(3867);
                     if (lastTradeSize != null) {
                        attrText.append("(").append(lastTradeSize.getLongValue()).append(")");
                     }

                     if (DepthTablePanel.this.last != rowPrice) {
                        attrText.append(DepthTablePanel.this.last);
                     }

                     String str = attrText.toString();
                     info.setDisplay(str);
                     if (infoText.length() > 0) {
                        infoText.append(", ");
                     }

                     infoText.append(str);
                  }
                  break;
               case OPEN:
                  this.appendAttributeText(info, attribute, row.isOpen(), infoText, DepthTablePanel.this.open, rowPrice);
                  break;
               case PCLOSE:
                  this.appendAttributeText(info, attribute, row.isPClose(), infoText, DepthTablePanel.this.pclose, rowPrice);
                  break;
               case LIMIT_DOWN:
                  this.appendAttributeText(info, attribute, row.isLimitDown(), infoText, DepthTablePanel.this.limitDown, rowPrice);
                  break;
               case LIMIT_UP:
                  this.appendAttributeText(info, attribute, row.isLimitUp(), infoText, DepthTablePanel.this.limitUp, rowPrice);
                  break;
               default:
                  break;
            }
         }

         // Always passes the text, even an empty one, so a row that lost all its attributes gets
         // its info text cleared.
         row.updateIfChanged(infoText.toString(), "info");
      }

      /**
       * Adds the label, plus " " and the price when the price is not exactly the row price. For
       * example, a high of 10.05 on a 10.00 row gives label + " 10.05". Entries are separated by
       * ", ".
       */
      private void appendAttributeText(DepthFieldInfo info, SymbolAttributeType attribute, boolean rowHasAttribute, StringBuilder infoText, double attributePrice, double rowPrice) {
         if (rowHasAttribute && info.isEnabled()) {
            String attrText = attribute.label;
            if (attributePrice != rowPrice) {
               attrText = attribute.label + " " + attributePrice;
            }

            info.setDisplay(attrText);
            if (infoText.length() > 0) {
               infoText.append(", ");
            }

            infoText.append(attrText);
         }

      }

      /**
       * Clears the ask and bid size entries on every row. A child row also clears its parent, so a
       * parent with several children is cleared several times.
       */
      private void clearAllMMEntries() {
         List<DepthTableRow> rows = DepthTablePanel.this.model.getProtectedObjectList();
         rows.forEach((row) -> {
            if (row.isChildRow() && row.getParentRow().isPresent()) {
               DepthTableRow parentRow = (DepthTableRow)row.getParentRow().get();
               parentRow.setViewEntry(null, "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
               parentRow.setViewEntry(null, "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
            }

            row.setViewEntry(null, "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
            row.setViewEntry(null, "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
         });
      }

      // Drops the HIGH/LOW entry when another entry already sits at the same price.
      private MMViewEntry[] removeDuplicates(MMViewEntry[] viewEntries) {
         List<MMViewEntry> veList = new ArrayList<>();
         int highLowIndex = -1;

         // IDs are matched without regard to case and null IDs are skipped. If several HIGH/LOW
         // entries exist, only the last one is checked.
         for(int count = 0; count < viewEntries.length; ++count) {
            if (viewEntries[count].getID() != null && (viewEntries[count].getID().equalsIgnoreCase("LOW") || viewEntries[count].getID().equalsIgnoreCase("HIGH"))) {
               highLowIndex = count;
            }

            veList.add(viewEntries[count]);
         }

         if (highLowIndex != -1) {
            boolean foundMatch = false;
            MMViewEntry highLowEntry = viewEntries[highLowIndex];

            for(int count = 0; count < viewEntries.length; ++count) {
               // Price equality uses exact double comparison.
               if (count != highLowIndex && highLowEntry.getPriceDouble() == viewEntries[count].getPriceDouble()) {
                  foundMatch = true;
                  break;
               }
            }

            if (foundMatch) {
               // Uses remove(int). The index is valid because veList has the same order as the
               // array. For example, [A@10, HIGH@10, B@11] becomes [A@10, B@11].
               veList.remove(highLowIndex);
            }

            return veList.toArray(new MMViewEntry[veList.size()]);
         } else {
            // With no HIGH/LOW entry the same array instance comes back, not a copy.
            return viewEntries;
         }
      }
   }

   /**
    * Column toggle in the header menu. An item that cannot be hidden stays selected and disabled.
    */
   private class FieldMenuItem extends JCheckBoxMenuItem {
      private final String header;
      private final String property;
      private final boolean canHide;

      public FieldMenuItem(String label, String header, String property, boolean canHide) {
         super(label, true);
         this.header = header;
         this.property = property;
         this.canHide = canHide;
         if (!canHide) {
            super.setSelected(true);
            super.setEnabled(false);
         }
      }

      @Override
      public void setSelected(boolean selected) {
         // Ignores deselection when the item cannot be hidden.
         super.setSelected(selected || !this.canHide);
      }

      public String getHeader() {
         return this.header;
      }

      public String getProperty() {
         return this.property;
      }

      public boolean canHide() {
         return this.canHide;
      }
   }

   private class CancelOrderRenderer extends DepthTableRowRenderer implements PrintExcluded {
      NColoredButton button;

      public CancelOrderRenderer() {
         super();
         this.button = new NColoredButton();
      }

      /**
       * Shows the shared button with the red X only when value is Boolean TRUE. Any other value,
       * including null, gets the base renderer with empty text.
       */
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         boolean canCancel = false;
         if (value instanceof Boolean) {
            boolean hasOrders = (Boolean)value;
            if (hasOrders) {
               canCancel = true;
            }
         }

         Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
         if (canCancel) {
            this.button.setIcon(DepthTablePanel.RED_X_ICON);
            return this.button;
         } else {
            return comp;
         }
      }
   }
}
