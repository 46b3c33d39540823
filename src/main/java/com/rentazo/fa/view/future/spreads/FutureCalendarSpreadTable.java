package com.rentazo.fa.view.future.spreads;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.future.spreads.header.SpanningTableHeader;
import com.rentazo.fa.view.future.spreads.listeners.FutureTableMouseListener;
import com.rentazo.fa.view.future.spreads.renderers.ContractMonthTableCellRenderer;
import com.rentazo.fa.view.future.spreads.renderers.DefaultFutureTableCellRenderer;
import com.rentazo.fa.view.future.spreads.renderers.DisplayHeadersRowCellRenderer;
import com.rentazo.fa.view.future.spreads.renderers.FutureSpreadRenderer;
import com.rentazo.fa.view.future.spreads.renderers.FuturesContractRenderer;
import com.rentazo.fa.view.future.spreads.renderers.LastPriceCellRenderer;
import com.rentazo.fa.view.util.ClickTradingKeyListener;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * JTable implementation used to display the futures calendar spreads of one contract.
 */
public class FutureCalendarSpreadTable extends JTable implements PropertyChangeListener, TableColumnModelListener {

  // serialVersionUID declaration
  private static final long serialVersionUID = 1L;

  /** The merged cell renderer. */
  private ContractMonthTableCellRenderer mergedCellRenderer;

  /** The last Price Spread renderer. */
  private LastPriceCellRenderer lastPriceSpreadRenderer;

  /** The last Price Contract renderer. */
  private LastPriceCellRenderer lastPriceContractRenderer;

  /** The display headers row cell renderer. */
  private DisplayHeadersRowCellRenderer displayHeadersRowCellRenderer;

  /** The Futures Contract Renderer. */
  private FuturesContractRenderer futuresContractRenderer;

  /** The Future Spread renderer. */
  private FutureSpreadRenderer futuresSpreadRenderer;

  /** The default renderer. */
  private DefaultFutureTableCellRenderer defaultRenderer;

  /** The settings shared by all spread views. */
  private final transient FutureSpreadDefaults allViewsDefaults;

  private int lastWidth = 0;

  private int newWidth = 0;

  private int resizingWidth = 0;

  private boolean resizingInProgress = false;

  private final FutureCalendarSpreadTableModel tableModel;

  /**
   * Construct a future table for the given table model. Registers the table with the model, creates the renderers and
   * the mouse and key listeners.
   * 
   * @param parentFrame the frame that holds the table and provides the settings
   * @param tableModel the model that supplies the spread data
   */
  public FutureCalendarSpreadTable(FutureSpreadsFrame parentFrame, FutureCalendarSpreadTableModel tableModel) {

    super(tableModel);
    this.tableModel = tableModel;
    // The model is given this table before the renderers and listeners exist.
    this.tableModel.setTable(this);

    this.allViewsDefaults = parentFrame.getDefaultSettings();
    init(parentFrame);

    // The name carries the symbol, e.g. "table.ES" for symbol ES.
    this.setName("table." + tableModel.getContractSymbol());
  }

  /**
   * Gets the contract symbol.
   * 
   * @return the contract symbol
   */
  public String getContractSymbol() {
    return tableModel.getContractSymbol();
  }

  /**
   * Gets the contract count.
   * 
   * @return the contract count
   */
  public int getContractCount() {
    return tableModel.getContractCount();
  }

  /**
   * Get the exchange.
   * 
   * @return exchange that this table's contract symbol is derived from
   */
  public int getExchange() {
    return tableModel.getExchange();
  }

  /************************************************************
   * Setting Column Dimensions
   ************************************************************/
  public void setColumnWidth(int columnWidth) {

    // This only stores the width. It takes effect at the next resizeColumns call.
    this.resizingWidth = columnWidth;
  }

  /**
   * Initialize the table and the renderers.
   * 
   * @param parent
   */
  private void init(FutureSpreadsFrame parent) {

    setOpaque(false);
    setShowGrid(false);
    setShowHorizontalLines(false);
    setIntercellSpacing(new Dimension(0, 0));
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);

    FutureTableMouseListener mouseListener = new FutureTableMouseListener(parent);
    ClickTradingKeyListener clickTradingKeyListener = new ClickTradingKeyListener(parent);

    addMouseMotionListener(mouseListener);
    addMouseListener(mouseListener);

    addKeyListener(clickTradingKeyListener);

    EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));

    // create renderers
    initRenderers(parent);
  }

  /** Init renderers. */
  private void initRenderers(FutureSpreadSettingsProvider settings) {

    // create renderers
    mergedCellRenderer = new ContractMonthTableCellRenderer(settings);
    lastPriceSpreadRenderer = new LastPriceCellRenderer(settings, false);
    lastPriceContractRenderer = new LastPriceCellRenderer(settings, true);
    displayHeadersRowCellRenderer = new DisplayHeadersRowCellRenderer(settings);
    futuresContractRenderer = new FuturesContractRenderer(settings);
    futuresSpreadRenderer = new FutureSpreadRenderer(settings);
    defaultRenderer = new DefaultFutureTableCellRenderer(settings, true);

    // init table header
    TableCellRenderer delegate = getTableHeader().getDefaultRenderer();
    ((DefaultTableCellRenderer) delegate).setHorizontalAlignment(SwingConstants.CENTER);
    setTableHeader(new SpanningTableHeader(getColumnModel(), delegate));
    getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {

        // The delta is applied only after a real drag. lastWidth is reset first so the next drag
        // records a fresh starting width.
        if (resizingInProgress) {
          int resizeDifference = newWidth - lastWidth;
          lastWidth = 0;
          resizeColumns(resizeDifference);
        }

        resizingInProgress = false;
      }
    });

  }

  @Override
  public void columnMarginChanged(ChangeEvent e) {

    super.columnMarginChanged(e);

    if (getTableHeader().getResizingColumn() != null) {
      // This fires repeatedly during a drag. lastWidth keeps the width at drag start because it is
      // set only while 0, and newWidth tracks the latest width.
      newWidth = getTableHeader().getResizingColumn().getWidth();
      if (this.lastWidth == 0) {
        lastWidth = newWidth;
      }
      resizingInProgress = true;
    }
  }

  /**
   * Resize columns.
   */
  public void resizeColumns() {

    resizeColumns(0);
  }

  /**
   * Resize columns and calculate the new column width using the parameter resizeDifference.
   * 
   * <pre>
   * Implementation Notes:
   *      Minimum contract column width depends on the preferred symbology:
   *      GLA       +10
   *      I         +20
   * </pre>
   * 
   * @param resizeDifference the change in width applied to the spread of columns
   */
  public void resizeColumns(int resizeDifference) {

    int columnSpread = tableModel.getColumnSpread();
    int columnCount = getColumnCount();

    int minColumnWidth = 30;
    boolean isShowCSize = tableModel.isShowCSize();

    // The drag delta is spread over a whole block and then split evenly, e.g. width 60, spread 3
    // and delta +30 give 210, so each column becomes 70. A large shrink is floored at 30 per
    // column.
    int availableWidth = resizingWidth * columnSpread + resizeDifference;

    resizingWidth = availableWidth / columnSpread;
    resizingWidth = Math.max(resizingWidth, minColumnWidth);

    // use all available width
    availableWidth = resizingWidth * columnSpread;
    if (tableModel.isFixedColumn()) {

      int contractMinSize = 50;
      String defaultSymbology = UserData.getMasterUser().getSavedDefaultSymbology();
      if (defaultSymbology.equals("GLA")) {
        contractMinSize = contractMinSize + 10;
      } else if (defaultSymbology.equals("I")) {
        contractMinSize = contractMinSize + 20;
      }
      int minWidthContract = ScaleUtil.deriveSize(contractMinSize);
      int minWidthPrice = ScaleUtil.deriveSize(30);
      int minWidthSize = ScaleUtil.deriveSize(20);
      int maxWidth = ScaleUtil.deriveSize(availableWidth * 3 / 4);

      int contractPrefWidth = getColumnPreferredWidth(this, 0, minWidthContract, maxWidth);
      int pricePrefWidth = getColumnPreferredWidth(this, 1, minWidthPrice, maxWidth);
      int sizePrefWidth = getColumnPreferredWidth(this, 2, minWidthSize, maxWidth);
      int csizePrefWidth = isShowCSize ? getColumnPreferredWidth(this, 3, minWidthSize, maxWidth) : 0;

      int contractWidth = Math.max(minWidthContract, contractPrefWidth);
      int priceWidth = Math.max(minWidthPrice, pricePrefWidth);
      int sizeWidth = Math.max(minWidthSize, sizePrefWidth);
      int csizeWidth = isShowCSize ? Math.max(minWidthSize, csizePrefWidth) : 0;

      // add padding for borders/insets
      contractWidth += ScaleUtil.deriveSize(5);
      priceWidth += ScaleUtil.deriveSize(8); // 3 for left Margin, 5 for right
      if (isShowCSize) {
        sizeWidth += ScaleUtil.deriveSize(3);
        csizeWidth += ScaleUtil.deriveSize(2);
      } else {
        sizeWidth += ScaleUtil.deriveSize(2);
      }

      // calc remaining available width and split it between price, size and csize;
      // the contract column gets what is left
      int totalWidth = contractWidth + priceWidth + sizeWidth + csizeWidth;
      int extraWidthTotal = availableWidth - totalWidth;
      int priceRatioWidth = 0, sizeRatioWidth = 0, csizeRatioWidth = 0, contractRatioWidth = 0;

      if (isShowCSize) {
        if (priceWidth > sizeWidth) {
          // Price, size and csize take 30, 25 and 20 percent of the extra width, and contract
          // keeps the other 25 percent plus rounding. For example, available 300 and widths
          // 55/38/23/22 give 86, 63 and 54, leaving 97 for contract. A negative extra shrinks all
          // four the same way.
          priceRatioWidth = (int) (priceWidth + 0.3 * extraWidthTotal);
          sizeRatioWidth = (int) (sizeWidth + 0.25 * extraWidthTotal);
          csizeRatioWidth = (int) (csizeWidth + 0.2 * extraWidthTotal);
        } else {
          priceRatioWidth = (int) (priceWidth + 0.25 * extraWidthTotal);
          sizeRatioWidth = (int) (sizeWidth + 0.3 * extraWidthTotal);
          csizeRatioWidth = (int) (csizeWidth + 0.2 * extraWidthTotal);
        }
      } else {
        if (priceWidth > sizeWidth) {
          // Without csize, the shares are 40 and 35 percent, which again leaves 25 percent for
          // contract.
          priceRatioWidth = (int) (priceWidth + 0.4 * extraWidthTotal);
          sizeRatioWidth = (int) (sizeWidth + 0.35 * extraWidthTotal);
        } else {
          priceRatioWidth = (int) (priceWidth + 0.35 * extraWidthTotal);
          sizeRatioWidth = (int) (sizeWidth + 0.4 * extraWidthTotal);
        }
      }

      contractRatioWidth = availableWidth - priceRatioWidth - sizeRatioWidth - csizeRatioWidth;

      initColumnWidth(0, contractRatioWidth);
      initColumnWidth(1, priceRatioWidth);
      initColumnWidth(2, sizeRatioWidth);
      if (isShowCSize) {
        initColumnWidth(3, csizeRatioWidth);
      }

      revalidate();

      // Set the fixed view panel width to available column full width.
      int fixedColumnWidth = availableWidth;

      Dimension fixedSize = getPreferredSize();
      // leave one pixel of space at the edge
      fixedSize.width = fixedColumnWidth - 1;

      // The table must already sit in a JViewport here, and in the other branch also inside a
      // JScrollPane, or these casts fail.
      JViewport viewport = (JViewport) getParent();
      viewport.setPreferredSize(fixedSize);
      viewport.setMaximumSize(fixedSize);
      revalidate();

      // Only the per-column width is stored, not the total, so views with other spreads can reuse
      // it.
      allViewsDefaults.put("fixed.column.width", resizingWidth);

    } else {

      int startColumn = isShowCSize ? 3 : 2;

      int minWidthPrice = ScaleUtil.deriveSize(30);
      int minWidthSize = ScaleUtil.deriveSize(20);
      int maxWidth = ScaleUtil.deriveSize(availableWidth * 3 / 4);
      int maxContracts = tableModel.getContractCount();

      int priceWidth = minWidthPrice;
      int sizeWidth = minWidthSize;
      int csizeWidth = isShowCSize ? minWidthSize : 0;

      // Each of the three widths is the largest across all contracts, so every contract block gets
      // identical column widths.
      for (int i = 0; i < maxContracts; i++) {
        int column = startColumn + i * columnSpread;
        if (column < columnCount) {
          int pricePrefWidth = getColumnPreferredWidth(this, column + 0, minWidthPrice, maxWidth);
          int sizePrefWidth = getColumnPreferredWidth(this, column + 1, minWidthSize, maxWidth);
          int csizePrefWidth = isShowCSize ? //
              getColumnPreferredWidth(this, column + 2, minWidthSize, maxWidth) : 0;

          priceWidth = Math.max(priceWidth, pricePrefWidth);
          sizeWidth = Math.max(sizeWidth, sizePrefWidth);
          csizeWidth = Math.max(csizeWidth, csizePrefWidth);
        }
      }

      // add padding for borders/insets
      priceWidth += ScaleUtil.deriveSize(3);

      if (isShowCSize) {
        sizeWidth += ScaleUtil.deriveSize(3);
        csizeWidth += ScaleUtil.deriveSize(2);
      } else {
        sizeWidth += ScaleUtil.deriveSize(2);
      }

      int totalWidth = priceWidth + sizeWidth + csizeWidth;
      // The split is in proportion to measured widths, and price takes the remainder so the three
      // sum exactly to availableWidth. For example, 50/25/25 over 210 gives 106/52/52.
      int sizeRatioWidth = sizeWidth * availableWidth / totalWidth;
      int csizeRatioWidth = csizeWidth * availableWidth / totalWidth;
      int priceRatioWidth = availableWidth - sizeRatioWidth - csizeRatioWidth;

      for (int i = startColumn; i < columnCount; i += columnSpread) {
        initColumnWidth(i, priceRatioWidth);
        initColumnWidth(i + 1, sizeRatioWidth);
        if (isShowCSize) {
          initColumnWidth(i + 2, csizeRatioWidth);
        }
      }

      // Allocate zero space to the fixed column. This will allow the column to always be hidden from view
      // Align the column to the far edge of the viewport.
      for (int i = 0; i < columnSpread; i++) {
        // The first block's columns are forced to zero width, so in the scrolling table only
        // contract blocks take space.
        getColumnModel().getColumn(i).setMinWidth(0);
        getColumnModel().getColumn(i).setMaxWidth(0);
      }
      ((JScrollPane) getParent().getParent()).getHorizontalScrollBar().setUnitIncrement(resizingWidth * columnSpread);

      allViewsDefaults.put("column.width", resizingWidth);
      revalidate();
    }
  }

  /**
   * Inits the column width.
   * 
   * @param c the column index
   * @param width the width
   */
  private void initColumnWidth(int c, int width) {

    TableColumn tc = getColumnModel().getColumn(c);
    tc.setMinWidth(2);
    tc.setMaxWidth(1000);
    tc.setWidth(width);
    tc.setPreferredWidth(width);
  }

  /**
   * Gets the default settings.
   * 
   * @return the default settings
   */
  public FutureSpreadDefaults getDefaultSettings() {

    return allViewsDefaults;
  }

  public boolean getScrollableTracksViewportWidth() {

    // The table stretches to the viewport only when the viewport is wider than its preferred
    // width. Otherwise it keeps its width and scrolls horizontally, and it never stretches with
    // auto-resize off.
    if ((autoResizeMode != AUTO_RESIZE_OFF) && (getParent() instanceof JViewport)) {
      return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
    }

    return false;
  }

  /**
   * Dispose.
   */
  public void dispose() {

    if (tableModel != null) {
      tableModel.dispose();
    }
  }

  /**
   * Gets the cell renderer for the given row and column.
   */
  public TableCellRenderer getCellRenderer(final int row, final int column) {

    // prevent out of range access
    final int columnCount = getColumnCount();
    // Width measurement may ask for cells past the current model size, and these fall back to the
    // default renderer.
    if (row >= getRowCount() || column >= columnCount) {
      return defaultRenderer;
    }

    int contractOffset = 0;
    if (allViewsDefaults.getBoolean("show.upper.row.contract")) {

      if (tableModel.isFixedColumn()) {
        if (row == (contractOffset) || row == (contractOffset + 1)
            || (allViewsDefaults.getBoolean("show.last.price") && row == (contractOffset + 2))) {

          return mergedCellRenderer;
        }

      } else {

        if ((row == (contractOffset) || row == (contractOffset + 1)) && column < columnCount) {
          return futuresContractRenderer;
        }

        if (allViewsDefaults.getBoolean("show.last.price") && row == (contractOffset + 2)
            && column < columnCount) {
          return lastPriceContractRenderer;
        }
      }

      // The upper contract strip is 2 rows, or 3 with last price, and later row arithmetic is
      // shifted by that many rows.
      if (allViewsDefaults.getBoolean("show.last.price")) {
        contractOffset += 3;
      } else {
        contractOffset += 2;
      }
    }

    final int baseRow = tableModel.getBaseRow(row, contractOffset);
    // A negative base row from the model means the row belongs to no contract block.
    if (baseRow < 0) {
      return defaultRenderer;
    }

    int columnSpread = tableModel.getColumnSpread();
    int rowSpread = tableModel.getRowSpread();

    // This rounds down to the start of the column's block, e.g. column 7 with spread 3 gives
    // baseCol 6 and colInterval 2.
    int baseCol = column - column % columnSpread;
    int colInterval = baseCol / columnSpread;
    int rowInterval = (baseRow - contractOffset) / rowSpread;

    if (tableModel.isFixedColumn()) {

      int relativeRow = row - baseRow; // relative row index (within contract row panel)

      if (column == 0) {

        return mergedCellRenderer;
      } else if ((relativeRow < 2) || (allViewsDefaults.getBoolean("show.row.headers") && relativeRow < 3)) {
        return futuresContractRenderer;
      } else if (allViewsDefaults.getBoolean("show.last.price")
          && (relativeRow == 2 || (allViewsDefaults.getBoolean("show.row.headers") && relativeRow == 3))) {
        return lastPriceContractRenderer;
      }
    } else if (colInterval == rowInterval) {
      return mergedCellRenderer;
    } else if (colInterval > rowInterval && rowInterval >= 0) {
      int upperRowSubtract = (allViewsDefaults.getBoolean("show.last.price")) ? 3 : 2;

      int calcRow =
          (allViewsDefaults.getBoolean("show.upper.row.contract")) ? row - upperRowSubtract : row;

      if (allViewsDefaults.getBoolean("show.row.headers") && (calcRow % rowSpread) == 0) {
        return displayHeadersRowCellRenderer;
      } else if (allViewsDefaults.getBoolean("show.last.price")
          && !allViewsDefaults.getBoolean("show.row.headers") && (calcRow % rowSpread) == 2) {
        return lastPriceSpreadRenderer;
      } else if (allViewsDefaults.getBoolean("show.last.price")
          && allViewsDefaults.getBoolean("show.row.headers") && (calcRow % rowSpread) == 3) {
        return lastPriceSpreadRenderer;
      } else {
        return futuresSpreadRenderer;
      }
    } else if (colInterval + 1 == rowInterval) {
      if (allViewsDefaults.getBoolean("show.last.price")
          && !allViewsDefaults.getBoolean("show.row.headers")) {
        return defaultRenderer;
      } else if (allViewsDefaults.getBoolean("show.last.price")
          && allViewsDefaults.getBoolean("show.row.headers")
          && !allViewsDefaults.getBoolean("show.upper.row.contract")) {
        return defaultRenderer;
      } else if (allViewsDefaults.getBoolean("show.last.price")
          && allViewsDefaults.getBoolean("show.row.headers")
          && allViewsDefaults.getBoolean("show.upper.row.contract")) {
        return defaultRenderer;
      } else if (allViewsDefaults.getBoolean("show.row.headers")
          && allViewsDefaults.getBoolean("show.upper.row.contract")) {
        return defaultRenderer;
      } else if (row % rowSpread < 2) {
        return defaultRenderer;
      }
    }

    return defaultRenderer;
  }

  /********************************************************************
   * PropertyChangeListener Implementation
   ********************************************************************/
  /**
   * Property change.
   * 
   * @param evt the PropertyChangeEvent passed to the listener.
   */
  public void propertyChange(PropertyChangeEvent evt) {

    // The method reacts only when both values are Fonts that differ, and then the header takes the
    // new font.
    if (evt.getPropertyName().equals("font") && evt.getNewValue() instanceof Font && evt.getOldValue() instanceof Font) {

      Font newFont = (Font) evt.getNewValue();
      Font oldFont = (Font) evt.getOldValue();

      if (!newFont.equals(oldFont)) {
        getTableHeader().setFont(newFont);
      }
    }
  }

  /********************************************************************
   * Cleanup
   ********************************************************************/
  /** Cleans up the table model and removes this table from the event registry. */
  public void cleanup() {

    tableModel.cleanup();
    EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);
  }

  /**
   * Listens for the PREFERRED_SYMBOLOGY_CHANGED_EVENT event and resizes the columns and repaints the table header.
   */
  private class PreferredSymbologyChangedListener extends EREventListener {

    /**
     * @param source the source
     */
    public PreferredSymbologyChangedListener(Object source) {

      super(source);
    }

    public void doEvent(EventObject event) {

      // the resizing must happen on the event dispatch thread
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          resizeColumns();

          getTableHeader().repaint();
        }
      });

    }
  }

  /**
   * Gets the column preferred width.
   * 
   * @param table the future table
   * @param modelColumn the model column
   * @param minPrefColumnWidthScaled the min pref width scaled
   * @param maxPrefColumnWidthScaled the max pref width scaled
   * 
   * @return column width limited to the given minimum and maximum
   */
  private int getColumnPreferredWidth(JTable table, int modelColumn, int minPrefColumnWidthScaled, int maxPrefColumnWidthScaled) {

    TableModel dataModel = table.getModel();

    int rows = table.getRowCount();
    int viewColumn = table.convertColumnIndexToView(modelColumn);

    int colWidth = 0;

    // Only measure columns present in the view.
    if (viewColumn < table.getColumnCount()) {

      for (int r = 0; r < rows; r++) {

        // The renderer is looked up by view column, while the value is read by model column.
        TableCellRenderer cell = table.getCellRenderer(r, viewColumn);

        // Only cells drawn by the spread, last price and contract renderers are measured, and
        // headers, merged and default cells do not widen a column.
        if (cell instanceof FutureSpreadRenderer || cell instanceof LastPriceCellRenderer //
            || cell instanceof FuturesContractRenderer) {

          Object value = dataModel.getValueAt(r, modelColumn);

          if (value != null) {

            Component comp = cell.getTableCellRendererComponent(table, value, false, false, r, viewColumn);

            if (comp != null) {
              Dimension pref = comp.getPreferredSize();

              if (pref.width > colWidth) {
                colWidth = pref.width;
              }
            }
          }
        } else if (cell instanceof ContractMonthTableCellRenderer) {
          // stop measuring at the first contract month cell
          break;
        }
      }
    }

    // The minimum is applied before the maximum, so if the minimum exceeds the maximum the maximum
    // wins.
    if (colWidth < minPrefColumnWidthScaled) {
      colWidth = minPrefColumnWidthScaled;
    }

    if (colWidth > maxPrefColumnWidthScaled) {
      colWidth = maxPrefColumnWidthScaled;
    }

    return colWidth;
  }
}
