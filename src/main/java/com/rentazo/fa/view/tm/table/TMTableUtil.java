/*
 * Static helpers shared by the trade manager tables. They read calculator providers, target rows
 * and order messages out of a TMTable's node lists, find the Swing containers, panels and frames
 * around a component, and set fonts, column offsets and header renderers. Side background colours
 * come from a map keyed by order side code, built from OEColorDefaults when the class loads. The
 * default table font is computed on first use and cached. Target lookups chain together:
 * getAllTargetsTables gathers open details panels, getAllTargetsFromViews indexes their targets by
 * id, and collectTargetsFromAllTargetViews matches confirmed orders against that index.
 */
package com.rentazo.fa.view.tm.table;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.PairsOrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NoWrappingHeaderCellRenderer;
import com.rentazo.fa.view.WrappingHeaderCellRenderer;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.BatchOrderValidator;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.preferences.TMViewColors;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.infonode.docking.View;

public final class TMTableUtil {
  public static final String TABLE_HEADER_HEIGHT = "table.header.height";

  public static final String COLUMN_FILTER_PROPERTY = "column.filters.changed";

  public static final String NUM_COLUMNS_LID         = "LID_NumberOfColumns";
  public static final String COLUMN_IDX_LID          = "LID_ColumnIndex";
  public static final String COLUMN_WIDTH_LID        = "LID_ColumnWidth";
  public static final String COLUMN_FORMAT_LID       = "FieldFormat";
  public static final String COLUMN_FILTER_NUM_LID   = "col.filter.num.values";
  public static final String COLUMN_FILTER_LEFT_LID  = "col.filter.value";
  public static final String COLUMN_FILTER_RIGHT_LID = "col.filter_value_right";
  public static final String COLUMN_FILTER_OPERAND_LID = "col.filter.operand";
  public static final String COLUMN_FILTER_TYPE_LID = "col.filter.type";

  public static final String NUM_SORTED_LID       = "LID_NumberOfSorted";
  public static final String COLUMN_SORTED_LID    = "LID_ColumnSorted";
  public static final String COLUMN_REVERSED_LID  = "LID_ColumnReversed";

  public static final String NUM_CELL_CONDITIONAL_COLORS_LID = "LID_NumberOfCellConditionalColors";
  public static final String NUM_ROW_CONDITIONAL_COLORS_LID = "LID_NumberOfRowConditionalColors";

  /**
   * Each field is looked up by its string key once, when the class is initialised; the array keeps
   * that order.
   */
  public static final TMField[] ACTION_FIELDS = { TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464"), TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"),
      TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-888"), TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106"), TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-61767") };

  /**
   * Light palette defaults passed positionally to TMViewColors.createViewColors; in the light
   * theme both P&L foregrounds and both P&L backgrounds are identical.
   */
  private static final Color BG_LIGHT_DEFAULT = Color.WHITE;
  private static final Color BG_ALT_LIGHT_DEFAULT = new Color(245, 245, 220);
  private static final Color FG_LIGHT_DEFAULT = Color.BLACK;

  private static final Color OE_LIGHT_DEFAULT = Color.BLACK;

  private static final Color PL_FG_POS_DEFAULT = Color.BLACK;
  private static final Color PL_FG_NEG_DEFAULT = Color.BLACK;
  private static final Color PL_BG_POS_DEFAULT = Color.WHITE;
  private static final Color PL_BG_NEG_DEFAULT = Color.WHITE;

  /**
   * Captured once at class load; used only when FontList.getThemeFont() returns null.
   */
  private static final Font FALLBACK_FONT = FontList.getDefaultFont();
  /**
   * Stays empty until the first defaultFont() call, which stores the scaled font here.
   */
  private static AtomicReference<Font> defaultFont = new AtomicReference<>();
  /**
   * Returned whenever a side string or side code has no entry in the side colour map.
   */
  private static final Color unknownSideBGColor = Color.GRAY;
  /**
   * Built once when the class initialises. Later calls to refreshSideOEColorDefaults return a new
   * map without replacing this one.
   */
  private static Map<Integer,Color> SIDE_BG_COLORS = refreshSideOEColorDefaults(); 

  /**
   * Keys into SIDE_BG_COLORS for the long and short position colours: 1 resolves to the buy colour
   * and 3 to the short colour.
   */
  private static final Integer longSide = 1;
  private static final Integer shortSide = 3;
  
  private TMTableUtil() {
  }

  /**
   * Callback for listeners that react to a column's filter predicates being replaced.
   */
  public interface ColumnFilterListener {
    /**
     * Notify interested parties that the column filter set on the specified column has changed
     */
    void columnFilterChanged(final ColumnFilterPair columnFilterPair);
  }

  public interface HeaderSizeListener {
    void headerSizeChanged(final Object source, int heightChange);
  }

  /**
   * Pairs a column field with the predicates filtering it; both references are stored as given, so
   * the Iterable is shared with the caller.
   */
  public static class ColumnFilterPair {
    final TMField columnFieldId;
    final Iterable<FieldPredicate> filterData;

    public ColumnFilterPair(final TMField columnFieldId, final Iterable<FieldPredicate> filterData) {
      this.columnFieldId = columnFieldId;
      this.filterData = filterData;
    }

    public TMField getColumnFieldId() {
      return columnFieldId;
    }

    public Iterable<FieldPredicate> getFilterData() {
      return filterData;
    }
  }

  /**
   * Collects user edits from editable nodes only. Each edited field adds one entry under the
   * node's row key, so a row with three edited fields maps to three values. The field id itself is
   * not kept. ImmutableMultimap rejects nulls, so getEditedValue must return a value for every
   * field in getUserEditedFields.
   */
  public static Multimap<RowKey, CalculatorValue> cacheEditedValues(final Iterable<AbstractTreeTableNode> treeTableNodes) {
    FluentIterable<AbstractTreeTableNode> treeTableNodesFI = FluentIterable.from(treeTableNodes).filter(n -> n.isEditable());
    ImmutableMultimap.Builder<RowKey, CalculatorValue> builder = ImmutableMultimap.builder();
    for (AbstractTreeTableNode treeTableNode : treeTableNodesFI) {
      for (TMField fid : treeTableNode.getUserEditedFields()) {
        CalculatorValue value = treeTableNode.getEditedValue(fid);
        builder.put(treeTableNode.getRowKey(), value);
      }
    }
    return builder.build();
  }

  public static TMViewColors createDefaultLightColors() {
    // Argument order is background, alternate background, foreground, order entry colour, then P&L
    // foreground positive/negative and background positive/negative.
    return TMViewColors.createViewColors(BG_LIGHT_DEFAULT, BG_ALT_LIGHT_DEFAULT, FG_LIGHT_DEFAULT, OE_LIGHT_DEFAULT, PL_FG_POS_DEFAULT, PL_FG_NEG_DEFAULT, PL_BG_POS_DEFAULT, PL_BG_NEG_DEFAULT);
  }

  public static TMViewColors createDefaultDarkColors() {
    // The dark alternate row colour is Color.BLACK.brighter(), a near-black shade, so alternate
    // rows differ only slightly from the black background.
    return TMViewColors.createViewColors(Color.BLACK, Color.BLACK.brighter(), Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK);
  }

  /**
   * @return the appropriate TableCellRenderer for table headers
   */
  public static TableCellRenderer createHeaderCellRenderer(final TMTable displayProvider, final ColumnFilterDataProvider filterDataProvider) {
    // If the OrderEntryDefaults is set to use wrapping table headers return the wrapping renderer
    return TMTableUtil.isWrappingHeaders() ? new WrappingHeaderCellRenderer(displayProvider, filterDataProvider) : new NoWrappingHeaderCellRenderer(displayProvider, filterDataProvider);
  }

  /**
   * @return the appropriate TableCellRenderer for table headers
   */
  public static TableCellRenderer createHeaderCellRenderer() {
    // If the OrderEntryDefaults is set to use wrapping table headers return the wrapping renderer
    return TMTableUtil.isWrappingHeaders() ? new WrappingHeaderCellRenderer() : new NoWrappingHeaderCellRenderer();
  }

  /**
   * Lazily builds the table font: the theme font, or FALLBACK_FONT when there is none, scaled from
   * a base size of 12 via ScaleUtil.deriveSize.
   */
  public static Font defaultFont() {
    Font currentFont = defaultFont.get();
    if (currentFont == null) {
      Font font = FontList.getThemeFont();
      if (font == null) {
        font = FALLBACK_FONT;
      }
      currentFont = font.deriveFont((float) ScaleUtil.deriveSize(12));
      // If another thread stored a font first, the compareAndSet fails and its font is returned,
      // so every caller sees the same instance.
      if (!defaultFont.compareAndSet(null, currentFont)) {
        return defaultFont.get();
      }
    }
    return currentFont;
  }

  /**
   * Looks for the first parent container that is a Java Swing Scrollpane (JScrollPane) by iterating
   * up the components parent tree.
   */
  public static JScrollPane findScrollPane(final Container container) {
    // A null container fails on getParent, so callers must pass a component.
    InvokeSwing.checkAccessThread();
    // The container itself counts as a match. Otherwise the search recurses to its parent and
    // returns null once the top of the hierarchy is reached without finding a JScrollPane.
    if (container instanceof JScrollPane){
      return (JScrollPane) container;
    }

    final Container pContainer = container.getParent();

    if (pContainer == null){
      return null;
    }

    return findScrollPane(pContainer);
  }

  /**
   * Flattens every node's provider stream into one immutable list; a provider shared by two nodes
   * appears twice.
   */
  public static Collection<AbstractCalculatorProvider> getAllCalculatorProviders(final TMTable displayProvider) {
    InvokeSwing.checkAccessThread();
    return displayProvider.getAllNodes().stream().flatMap(n -> n.stream()).collect(ImmutableList.toImmutableList());
  }

  /**
   * Scans all nodes, not only selected ones, and keeps orders only from nodes without targets. The
   * ImmutableSet drops duplicate providers while keeping first-seen order.
   */
  public static Collection<OrderCalculatorProvider> getAllNonTargetPendingCalculatorProviders(final TMTable displayProvider) {
    InvokeSwing.checkAccessThread();
    ImmutableSet.Builder<OrderCalculatorProvider> builder = ImmutableSet.builder();
    List<TreeTableNode> selectedNodes = displayProvider.getAllNodes();
    for (TreeTableNode selectedNode : selectedNodes) {
      if (!selectedNode.hasTargets()) {
        builder.addAll(selectedNode.getOrders());
      }
    }
    return builder.build();
  }

  /**
   * Both this and the next method copy the stream into an ImmutableList, so callers get a snapshot
   * that later table changes don't alter.
   */
  public static Collection<OrderCalculatorProvider> getOrderCalculatorProviders(final TMTable tmTable) {
    InvokeSwing.checkAccessThread();
    return tmTable.getAllNodes().orderCalculatorProviderStream().collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  public static Collection<TargetCalculatorProvider> getTargetCalculatorProviders(final TMTable tmTable) {
    InvokeSwing.checkAccessThread();
    return tmTable.getAllNodes().targetCalculatorProviderStream().collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  /**
   * Returns the x offset of the column's leading edge in view coordinates. Left to right, it sums
   * the widths of the columns before it: with widths 50, 80 and 100, column 2 starts at 130. Right
   * to left, it sums the columns after it: column 0 then starts at 180.
   */
  public static int getColumnLocation(final int column, final JTable table) {
    InvokeSwing.checkAccessThread();
    int x = 0;
    TableColumnModel cm = table.getColumnModel();
    if (table.getComponentOrientation().isLeftToRight()) {
      for (int i = 0; i < column; i++) {
        x += cm.getColumn(i).getWidth();
      }
    } else {
      for (int i = cm.getColumnCount() - 1; i > column; i--) {
        x += cm.getColumn(i).getWidth();
      }
    }
    return x;
  }

  /**
   * Walks up the chain of containers above the component's parent and returns the first docking
   * View found. Returns null when no ancestor is a View.
   */
  public static View getFrameworkView(final Component component) {
    InvokeSwing.checkAccessThread();
    View frameworkView = null;
    Container parent = component.getParent();
    while (parent != null) {
      parent = parent.getParent();
      if (parent instanceof View) {
        frameworkView = (View) parent;
        break;
      }
    }

    return frameworkView;
  }

  /**
   * Maps a view column to its model column. An index at or beyond the column count gives -1;
   * negative indices are not checked here.
   */
  public static int getModelIndex(final JTable table, final int viewColumnIndex) {
    int modelIndex = -1;
    TableColumnModel colModel = table.getColumnModel();
    if (viewColumnIndex < colModel.getColumnCount()) {
      TableColumn tableColumn = colModel.getColumn(viewColumnIndex);
      if (tableColumn != null) {
        modelIndex = tableColumn.getModelIndex();
      }
    }
    return modelIndex;
  }

  public static AbstractTMPanel getParentContainer(final TMTable table) {
    // Returns null rather than an empty Optional when the table's component has no enclosing
    // TMPanel.
    return TMPanel.findParentTMPanel(table.getComponent()).orElse(null);
  }

  /**
   * Returns the selected target rows whose targets are all active
   */
  public static TreeTableNodes getSelectedActiveTargets(TMTable tmTable) {
    // Same as the two-argument version with includeFX true, so cash items are kept.
    return getSelectedActiveTargets(tmTable,true);
  }

  /**
   * Returns the selected target rows whose targets are all active, optionally leaving out cash items
   */
  public static TreeTableNodes getSelectedActiveTargets(TMTable tmTable, boolean includeFX) {
    // Starts from the selected nodes' target stream. A node passes only if every one of its
    // targets is active. When includeFX is false, it is also dropped if its first symbol is a cash
    // item; a node with no symbol data is always kept. The result is wrapped with the table as the
    // source of the TreeTableNodes.
    InvokeSwing.checkAccessThread();

    return tmTable.getSelectedNodes().targetStream()
        .filter(n -> n.getTargets().stream().allMatch(TargetUtil::isTargetActive) && (includeFX || !n.firstSymbolData().isPresent() || !n.firstSymbolData().get().isCashItem()))
        .collect(Collectors.collectingAndThen(Collectors.toList(), result -> TreeTableNodes.from(result, tmTable)));
  }

  /**
   * Returns all rows that have at least one active target
   */
  public static TreeTableNodes getAllActiveTargets(TMTable tmTable) {
    // Same as the two-argument version with includeFX true.
    return getAllActiveTargets(tmTable,true);
  }

  /**
   * Unlike the selected variant, this scans every node and needs only one active target, so nodes
   * with no targets are dropped. includeFX has the same cash-item rule as
   * getSelectedActiveTargets.
   */
  public static TreeTableNodes getAllActiveTargets(TMTable tmTable, boolean includeFX) {
	    InvokeSwing.checkAccessThread();

	    return tmTable.getAllNodes().stream()
	        .filter(n -> n.getTargets().stream().anyMatch(TargetUtil::isTargetActive) && (includeFX || !n.firstSymbolData().isPresent() || !n.firstSymbolData().get().isCashItem()))
	        .collect(Collectors.collectingAndThen(Collectors.toList(), result -> TreeTableNodes.from(result, tmTable)));
	  }

  /**
   * Returns the order calculators of all selected rows
   */
  public static List<OrderCalculatorProvider> getSelectedPendingCalculatorProviders(final TMTable tmTable) {
    // Selected rows flattened to their order calculators, copied into an immutable list.
    InvokeSwing.checkAccessThread();

    return tmTable.getSelectedNodes().orderCalculatorProviderStream()
        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  /**
   * Returns target calculators for all selected rows 
   */
  public static List<TargetCalculatorProvider> getSelectedTargetCalculators(final TMTable tmTable) {
    InvokeSwing.checkAccessThread();
    
    return tmTable.getSelectedNodes().targetCalculatorProviderStream()
    .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  /**
   * Returns the selected rows
   */
  public static List<TreeTableNode> getSelectedTargetNodes(final TMTable tmTable) {
    InvokeSwing.checkAccessThread();

    // Returns the table's selected-node collection itself, as a List, without filtering to target
    // rows.
    return tmTable.getSelectedNodes();
  }
  
  /**
   * Matches the side string case-insensitively against the long and short labels; anything else
   * gets the gray fallback. sideString must not be null.
   */
  public static Color getPositionSideBackgroundColor(String sideString) {
	 if ( sideString.equalsIgnoreCase(OrderEntryStrings.LONG_STRING) ) {
	   return TMTableUtil.getLongSideBackgroundColor();
	 }else if ( sideString.equalsIgnoreCase(OrderEntryStrings.SHORT_STRING) ) {
		   return TMTableUtil.getShortSideBackgroundColor();
	 }
	 return TMTableUtil.unknownSideBGColor;
  }

  /**
   * Returns -1 when the table has no header. A header that has not been laid out yet reports a
   * height of 0.
   */
  public static int getTableHeaderHeight(final JTable table) {
    InvokeSwing.checkAccessThread();
    int height = -1;

    JTableHeader header = table.getTableHeader();
    if (header != null) {
      height = header.getSize().height;
    }
    return height;
  }

  /**
   * A null view is ignored; otherwise the font is applied to its underlying JTable.
   */
  public static void installFont(final TreeTableView tableView, final Font font) {
    InvokeSwing.checkAccessThread();
    if (tableView == null) {
      return;
    }
    installFont(tableView.getTableComponent(), font);
  }

  private static void installFont(final JTable table, final Font font) {
    InvokeSwing.checkAccessThread();
    if (table == null) {
      return;
    }
    // Metrics are taken for the new font before it is set, so the row height matches the font's
    // line height and glyphs are not clipped. The header gets the same font so the columns stay
    // aligned.
    FontMetrics metrics = table.getFontMetrics(font);
    table.setFont(font);
    table.setRowHeight(metrics.getHeight());
    table.getTableHeader().setFont(font);
  }

  /**
   * Reads the wrapping-headers preference, which defaults to false when it is not set. The choice
   * is fixed when each renderer is created, so existing headers keep their renderer after the
   * preference changes.
   */
  public static boolean isWrappingHeaders() {
    // If the OrderEntryDefaults is set to use wrapping table headers return that value
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
  	return defaults.getBooleanProperty(null, "preference.defaults.wrappingTableHeaders", false);
  }
 
  private static Color getLongSideBackgroundColor(){
	  return SIDE_BG_COLORS.get(longSide);
  }
  
  private static Color getShortSideBackgroundColor() {
	  return SIDE_BG_COLORS.get(shortSide);
  }
  
  /**
   * Side codes missing from the map, such as an unknown code, get the gray fallback colour.
   */
  public static Color getSideBackgroundColor(Integer side) {
	  return SIDE_BG_COLORS.getOrDefault(side, unknownSideBGColor);
  }

  /**
   * Reads the current buy, sell, buy-cover, sell-short and SSX button backgrounds and maps side
   * codes to them. Codes 1, 7 and 4 share the buy colour, 2 and 5 share the sell colour, and 99, 3
   * and 6 each have their own.
   */
  public static Map<Integer, Color> refreshSideOEColorDefaults() {
	  Color buyColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
	  Color sellColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
	  Color coverColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
	  Color shortColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
	  Color ssxColor = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
	  // keys are order side codes
	  return ImmutableMap.<Integer,Color>builder()
				    .put(1, buyColor )
					.put(7, buyColor )
					.put(4, buyColor )
					.put(2, sellColor )
				    .put(5, sellColor )
				    .put(99, coverColor )
				    .put(3, shortColor )
				    .put(6, ssxColor ).build();
  }

  /**
   * Returns the order messages of every pending order whose parent id equals findParentId,
   * ignoring case. A null or empty id returns an empty list without scanning, and orders without a
   * parent id are skipped. A null table fails fast before any of this.
   */
  public static List<OrderMessage> findSiblingPendingMessages(final String findParentId, final TMTable tmTable) {
    Objects.requireNonNull(tmTable);

    if (Strings.isNullOrEmpty(findParentId)) {
      return ImmutableList.of();
    }

    final ImmutableList.Builder<OrderMessage> builder = ImmutableList.builder();
    for (TreeTableNode node : tmTable.getAllNodes()) {
      for (OrderCalculatorProvider orderCalculatorProvider : node.getOrders()) {
        final OrderMessage orderMessage = orderCalculatorProvider.getOrderMessage();
        final String nodeParentId = OrderMessages.getParentId(orderMessage);
        if (!Strings.isNullOrEmpty(nodeParentId) && nodeParentId.equalsIgnoreCase(findParentId)) {
          builder.add(orderMessage);
        }
      }
    }
    return builder.build();
  }

  /**
   * Selects the table row at the location of the component that fired the event,
   * when that component sits directly in a JTable
   */
  public static void setEventRowSelected(ActionEvent event) {
    // Works only when the firing component's direct parent is a JTable, as with a component placed
    // inside a table cell. Its location is then in table coordinates, so rowAtPoint can map it to
    // a row.
    Object source = event.getSource();
    if (source instanceof JComponent) {
      JComponent component = (JComponent) source;
      Container parent = component.getParent();
      if (parent instanceof JTable) {
        JTable table = (JTable) parent;
        int row = table.rowAtPoint(component.getLocation());
        // rowAtPoint gives -1 when the point is below the last row, and then the selection is left
        // unchanged.
        if (row > -1) {
          table.setRowSelectionInterval(row, row);
        }
      }
    }
  }

  /**
   * Get the parent table of the row component that event was fired from
   * @param treeTableNodes
   * @return the row component table if present. Optional.empty otherwise
   */
  public static Optional<TMTable> getTMTableFrom (TreeTableNodes treeTableNodes) {
    // Resolves the table only when the nodes came from a TreeTableRowComponent whose enclosing
    // panel is a TableTMPanel. Any other source or panel type yields an empty Optional.
    Optional<Object> sourceOptional = treeTableNodes.getSource();

    if (!sourceOptional.isPresent()) {
      return Optional.empty();
    }

    Object source = sourceOptional.get();
    if (!(source instanceof TreeTableRowComponent)) {
      return Optional.empty();
    }

    TreeTableRowComponent treeTableRowComponent = (TreeTableRowComponent) source;

    return TMPanel.findParentTMPanel(treeTableRowComponent.getComponent())
        .map(p -> p instanceof TableTMPanel ? (TableTMPanel) p : null)
        .filter(Objects::nonNull)
        .map(t -> t.getTreeTMTable());
  }

  /**
   * Gives the nodes' source as a row component when it is one; a missing source or one of another
   * type gives an empty Optional.
   */
  public static Optional<TreeTableRowComponent> getTreeTableRowComponentFrom (TreeTableNodes treeTableNodes) {
    Optional<Object> sourceOptional = treeTableNodes.getSource();
    if (!sourceOptional.isPresent()) {
      return Optional.empty();
    }
    Object source = sourceOptional.get();

    if (source instanceof TreeTableRowComponent) {
      TreeTableRowComponent treeTableRowComponent = (TreeTableRowComponent) source;
      return Optional.of(treeTableRowComponent);
    }

    return Optional.empty();
  }


  /**
   * Returns null when the nodes did not come from a row component.
   */
  public static JTable getJTableFrom(TreeTableNodes treeTableNodes) {
    Optional<TreeTableRowComponent> treeTableRowComponent = TMTableUtil.getTreeTableRowComponentFrom(treeTableNodes);
    if (treeTableRowComponent.isPresent()) {
      return treeTableRowComponent.get().getComponent();
    }
    return null;
  }
  
  /**
   * Returns null when no JTable can be found; otherwise the frame lookup is left to the
   * application View class.
   */
  public static Frame getParentFrameFrom(TreeTableNodes treeTableNodes) {
    JTable table = getJTableFrom(treeTableNodes);
    if (table != null) {
      return com.rentazo.fa.view.View.getParentFrame(table); 
    }
    return null;
  }

  /**
   * Builds a map from each confirmed order's target key to the matching target provider found in
   * any open target details table. A missing parent table or one that is not a TreeTMTable returns
   * an empty, mutable map. Orders whose portfolio target id is in none of the open views are left
   * out of the map.
   */
  public static Map<String, TargetCalculatorProvider> collectTargetsFromAllTargetViews(List<OrderConfirmRow> orders, Optional<TMTable> parentTable) {
    Map<String, TargetCalculatorProvider> orderIdToTargetMap = new HashMap<>();

    if (!parentTable.isPresent()) {
      return orderIdToTargetMap;
    }
    TMTable tmTable = parentTable.get();
    if (!(tmTable instanceof TreeTMTable)) {
      return orderIdToTargetMap;
    }

    List<TableTMPanel> openTargetsDetailsTables = TMTableUtil.getAllTargetsTables((TreeTMTable) tmTable);

    Map<Long, TargetCalculatorProvider> allTargetsMap = TMTableUtil.getAllTargetsFromViews(openTargetsDetailsTables);

    for (OrderConfirmRow orderConfirmRow : orders) {
      final OrderMessage orderMessage = orderConfirmRow.getForwardingMessage().getOrderMessage();
      // The portfolio target id read from the order message is the key used by
      // getAllTargetsFromViews.
      long targetIDToFind = TargetUtil.getPortfolioTargetIdValue(orderMessage);
      TargetCalculatorProvider targetCorrespondingToOrder = allTargetsMap.get(targetIDToFind);

      if (targetCorrespondingToOrder != null) {
        String targetKey = BatchOrderValidator.getTargetKey(orderConfirmRow);
        orderIdToTargetMap.put(targetKey, targetCorrespondingToOrder);
      }
    }

    return orderIdToTargetMap;
  }

  /**
   * The current table's parent view is cast to TradeManagerView, so this must only be called for
   * tables hosted in one.
   */
  public static List<TableTMPanel> getAllTargetsTables(TreeTMTable currentTable) {
    List<TableTMPanel> openTargetsPanels = new ArrayList<>();
    final TradeManagerView tmMainView = (TradeManagerView) currentTable.getParentView();

    // Collect all the open details tables of target containers
    tmMainView.getTMPanels().stream().forEach(panel -> {
      // Only split panels showing portfolio or target baskets are considered, and only when their
      // details table is open. Panels whose details are closed add nothing.
      if ((BasketType.PORTFOLIO.compareTo(panel.getBasketType()) == 0 || BasketType.TARGETS.compareTo(panel.getBasketType()) == 0) && panel instanceof SplitTMPanel) {
        final Optional<TableTMPanel> detailsTable =  ((SplitTMPanel) panel).getDetails();
        if (detailsTable.isPresent()) {
          openTargetsPanels.add(detailsTable.get());
        }
      }
    });

    return openTargetsPanels;
  }

  /**
   * Indexes targets by id across all the given panels. Within one panel, two targets with the same
   * id make Collectors.toMap throw IllegalStateException. Across panels, putAll lets a later
   * panel's target replace an earlier one with the same id.
   */
  public static Map<Long,TargetCalculatorProvider> getAllTargetsFromViews(List<TableTMPanel> openTargetsDetailsTables) {
    Map<Long, TargetCalculatorProvider> allTargetsMap = new HashMap<>();

    for (TableTMPanel detailsTable : openTargetsDetailsTables) {
      Map<Long, TargetCalculatorProvider> targets = detailsTable.getTreeTMTable().getAllNodes().stream().flatMap(Composite::targetStream).collect(Collectors.toMap(TargetCalculatorProvider::getTargetId, t -> t));
      allTargetsMap.putAll(targets);
    }

    return allTargetsMap;
  }

  /**
   * Disposes the pairs provider of every pairs order calculator in the table; other provider types
   * are left untouched.
   */
  public static void cleanup(final TMTable displayProvider) {
    Collection<AbstractCalculatorProvider> entries = getAllCalculatorProviders(displayProvider);
    for (AbstractCalculatorProvider entry : entries) {
      if (entry instanceof PairsOrderCalculatorProvider) {
        ((PairsOrderCalculatorProvider) entry).disposePairsProvider();
      }
    }
  }

  /**
   * Rebuilds the settlement exclusions of the destination combo box for the given settlement code.
   */
  public static void updateDestinationsBySettlementType(int settleType, NeoDestinationComboBox destinationCB) {
    //  reset excluded destinations
    destinationCB.setExcludedDestinationFilter(null, NeoDestinationComboBox.ExclusionContext.SETTLEMENT);

    SettlementType settlementType = SettlementType.fromValue(settleType);

    if (settlementType != null) {

      NeoDestinationComboBox.DestinationFilter excludeFilter = new NeoDestinationComboBox.DestinationFilter();

      // check each destination in the combo box and determine if it will be included or excluded
      ComboBoxModel model = destinationCB.getModel();
      for (int i = 0; i < model.getSize(); i++) {
        Object item = model.getElementAt(i);
        // Entries that are neither OEFieldDestination nor String are checked with an empty
        // destination string.
        String destStr = "";
        String parentDestStr = null;
        if (item instanceof OEFieldDestination) {
          destStr = ((OEFieldDestination)model.getElementAt(i)).getDestination();
        }
        // custom destinations are checked by their parent destination
        else if (item instanceof String) {

          destStr = (String) item;

          final CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destStr);
          // A custom destination is judged by its parent destination, but it is excluded under its
          // own name, so it matches the combo entry.
          if (customDest != null && customDest.getParentDest() != null) {
            parentDestStr = customDest.getParentDest().getDestination();
          }
        }

        boolean exclude = !destValidForSettlementType(settleType, parentDestStr != null ? parentDestStr : destStr);
        if (exclude) {
          excludeFilter.addExcludedContextDestination(destStr, NeoDestinationComboBox.ExclusionContext.SETTLEMENT);
        }
      }

      // The filter's list is refreshed before it is installed, so the combo sees the final
      // exclusion set at once.
      excludeFilter.updateDestinationsListWithContext();

      destinationCB.setExcludedDestinationFilter(excludeFilter, NeoDestinationComboBox.ExclusionContext.SETTLEMENT);
    }
  }

  /**
   * SWAP and TRS accept only unrestricted short destinations, and CASH accepts every destination
   * except those. Any other settlement type, or a code SettlementType does not recognise, accepts
   * everything.
   */
  public static boolean destValidForSettlementType(int settleType, String destinationString) {
    boolean isValid = true;
    SettlementType settlementType = SettlementType.fromValue(settleType);

    if (settlementType != null) {
      switch (settlementType) {
        case SWAP: // treat like trs, only allow unrestricted short destinations
        case TRS: // only allow unrestricted short destinations
          isValid = OEDestinations.isUnrestrictedShortDestination(destinationString);
          break;
        case CASH: // anything but unrestricted short destinations
          isValid = !OEDestinations.isUnrestrictedShortDestination(destinationString);
          break;
        default:
          break;
      }
    }
    return isValid;
  }
}
