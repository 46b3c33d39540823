package com.rentazo.fa.view.depthtrade.mm;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.TableColumn;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private int cancelBuysIndex = 0;
    private int buyOrdersIndex = 1;
    private int sellOrdersIndex = 5;
    private int cancelSellsIndex = 6;
    private int infoIndex = 7;

    private static final List<String> supportedFields;

    DepthTable table;

    /**
     * Backing data model class
     */
    private DepthTableModel model;
    private JScrollPane scrollPane;
    SymbolData symbolData;

    private DepthTableRow[] symbolAttributeRows = SymbolAttributeType.initializeSymbolAttributeRows();
    double tick = 0.01; // default
    private double lastPlus = 0d;

    private ViewModelDepthChangedListener depthChangedListener;

    private int universalNFMaxDigits = 2;
    private Style1MouseListener depthTableMouseListener;

    private ColoringManager coloringManager = new ColoringManager();

    private DepthTradingPrefs depthTicketPrefs;

    // 0 centers the depth on the last price, 1 on the bid/ask midpoint
    int centerDepthMode = 0;

    private SymbolAttributeType[] attributes;

    private DepthTableEvent previewEvent; // stores a preview event arrived while depth table scrolled to selected price

    private class FieldMenuItem extends JCheckBoxMenuItem {

        private final String header;
        private final String property;
        private final boolean canHide;

        public FieldMenuItem( String label, String header, String property, boolean canHide ) {
            super( label, true );
            this.header = header;
            this.property = property;
            this.canHide = canHide;
            if( !canHide ) {
                super.setSelected( true );
                super.setEnabled( false );
            }
        }

        /**
         * An item that cannot be hidden stays checked whatever value is passed.
         */
        public void setSelected( boolean b ) {
            super.setSelected( b || !canHide );
        }

        public String getHeader() {
            return header;
        }

        public String getProperty() {
            return property;
        }

        public boolean canHide() {
            return canHide;
        }

    }

    class DepthTable extends JTable implements FormattingHintable {

        /**
         * Backing data model class
         */
        private DepthTableModel model;

        private DepthTableRowRenderer depthCellRenderer = new DepthTableRowRenderer();

        private HashMap< String, FieldMenuItem > fieldMenuItemsMap = new HashMap< String, FieldMenuItem >();

        private HashMap< Integer, FieldFormattingHints > formatHints =
                new HashMap< Integer, FieldFormattingHints >();

        private int currentlySelectedColumn = 0;

        /**
         * Gets the price to center the order book
         */
        double getPriceForCentering() {
            // Double.MAX_VALUE means "no price found yet"; every fallback below checks for it, and
            // it is turned into 0.0 at the end.
            double priceForCentering = Double.MAX_VALUE;

            switch ( centerDepthMode ) {
                case 0 : {
                    // LAST_PLUS takes precedence over LAST
                    PriceAD lastPlusAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST_PLUS.getSymbolAttrConstant() );
                    if (lastPlusAD != null) {
                        priceForCentering = lastPlusAD.getDoubleValue();
                    }
                    if (priceForCentering == Double.MAX_VALUE) {
                        PriceAD lastAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST.getSymbolAttrConstant() );
                        if (lastAD != null) {
                            priceForCentering = lastAD.getDoubleValue();
                        }
                    }
                    // A last price of exactly 0.0 is only used when lastPlus holds a valid price.
                    // Otherwise the midpoint is used.
                    if (priceForCentering == Double.MAX_VALUE
                            || (priceForCentering == 0.0 && !isValidPrice( lastPlus ) ) ) {
                        // Fall back to midpoint
                        double bestAsk = getBestAsk();
                        double bestBid = getBestBid();
                        if (bestBid != Double.MAX_VALUE || bestAsk != Double.MAX_VALUE) {
                            // A missing side counts as 0.0, so with only a bid of 10.00 the
                            // midpoint is 5.00. With bid 10.00 and ask 10.04 it is 10.02.
                            priceForCentering = ((bestBid == Double.MAX_VALUE ? 0.0 : bestBid)
                                    + (bestAsk == Double.MAX_VALUE ? 0.0 : bestAsk)) / 2.0;
                        }
                    }
                    break;
                }
                // Reverse priority of mode 0: midpoint first, then LAST_PLUS, then LAST.
                case 1 : {
                    double bestAsk = getBestAsk();
                    double bestBid = getBestBid();
                    if (bestBid != Double.MAX_VALUE || bestAsk != Double.MAX_VALUE) {
                        priceForCentering = ((bestBid == Double.MAX_VALUE ? 0.0 : bestBid)
                                + (bestAsk == Double.MAX_VALUE ? 0.0 : bestAsk)) / 2.0;
                    }
                    // Fall back to last plus, then last
                    if (priceForCentering == Double.MAX_VALUE) { // no midpoint
                        PriceAD lastPlusAttr = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST_PLUS.getSymbolAttrConstant() );
                        if (lastPlusAttr != null) {
                            priceForCentering = lastPlusAttr.getDoubleValue();
                        }
                    }
                    if (priceForCentering == Double.MAX_VALUE) { // no last plus
                        PriceAD lastAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST.getSymbolAttrConstant() );
                        if (lastAD != null) {
                            priceForCentering = lastAD.getDoubleValue();
                        }
                    }
                    break;
                }
            }
            if (priceForCentering == Double.MAX_VALUE) {
                priceForCentering = 0.0;
            } else {
                // Rounding to nearest tick increment but only if it looks like we have a valid price
                priceForCentering = roundAttributeToNearestTickIncrement( priceForCentering, tick );
                priceForCentering = Util.strictRound( priceForCentering, universalNFMaxDigits );
            }
            return priceForCentering;
        }

        private int getLastPlusIndex() {
            // Returns a view index, because the row sorter may reorder or hide model rows. It is
            // -1 when no row holds LAST_PLUS or the sorter hides that row.
            int indexForCenter = -1;
            DepthTableRow lastPlusRow = symbolAttributeRows[ SymbolAttributeType.LAST_PLUS.mmColorIndex ];
            int lastPlusIndex = ( lastPlusRow == null ? -1 : lastPlusRow.getRowIndex() );
            if (lastPlusIndex != -1) {
                indexForCenter = table.getRowSorter().convertRowIndexToView( lastPlusIndex );
            }
            return indexForCenter;
        }

        private int getLastIndex() {
            int indexForCenter = -1;
            DepthTableRow lastRow = symbolAttributeRows[ SymbolAttributeType.LAST.mmColorIndex ];
            int lastIndex = ( lastRow == null ? -1 : lastRow.getRowIndex() );
            if (lastIndex != -1) {
                indexForCenter = table.getRowSorter().convertRowIndexToView( lastIndex );
            }
            return indexForCenter;
        }

        private int getMMViewEntryBidAskCenter() {
            // The midpoint is rounded, snapped to the tick and rounded again, so it compares equal
            // to a row's price key. A missing best bid or ask counts as 0.0.
            int indexForCenter = -1;
            double priceForCentering = Util.strictRound( ((depthChangedListener.currentBestBid == Double.MAX_VALUE ? 0.0
                    : depthChangedListener.currentBestBid) + (depthChangedListener.currentBestAsk == Double.MAX_VALUE ?
                    0.0 : depthChangedListener.currentBestAsk)) / 2.0, universalNFMaxDigits );
            priceForCentering = roundAttributeToNearestTickIncrement( priceForCentering, tick );
            priceForCentering = Util.strictRound( priceForCentering, universalNFMaxDigits );
            DepthTableRow centerRow = model.getRowByPrice( priceForCentering );
            int centerRowIndex = ( centerRow == null ? -1 : centerRow.getRowIndex() );
            if (centerRowIndex != -1) {
                // If the center row is hidden by the sorter, this walks to lower model indexes
                // until a visible row is found. It stops before model row 0, and returns -1 if
                // nothing visible is found.
                for (; indexForCenter == -1 && centerRowIndex > 0; centerRowIndex--) {
                    indexForCenter = table.getRowSorter().convertRowIndexToView( centerRowIndex );
                }
            }
            return indexForCenter;
        }

        private DepthTableRow getRowByPrice(double price) {
            return model.getRowByPrice( price );
        }

        private DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
            return model.getRowByPriceAndOrder( price, order );
        }

        private void resetAllAttributeRows() {
            // Iterates over attributes.length, so attributes must never be longer than
            // symbolAttributeRows.
            for (int i = 0; i < attributes.length; i++) {
                symbolAttributeRows[ i ] = null;
            }
        }

        private void clearAttributesFromRowsAndReset() {
            for (int i = 0; i < attributes.length; i++) {
                DepthTableRow row = symbolAttributeRows[ i ];
                // Attribute text is cleared and the info cell updated before the references are
                // dropped. Otherwise the rows would keep showing the old attribute text.
                if (row != null) {
                    row.clearAllAttributes();
                    row.updateIfChanged( "", "info" );
                }
            }
            resetAllAttributeRows();
        }

        public boolean isCellSelected(int row, int column) {
            // No cell is ever painted as selected, whatever the selection model holds.
            return false;
        }

        private void saveLayout(String name, SettingsData layout) {

            // Keys are built from name plus the model column index. loadLayout reads the same
            // keys, so the two key formats must stay in step.
            int numberOfColumns = model.getColumnCount();
            layout.put( name + "NumberOfColumns", Integer.toString( numberOfColumns ) );
            for (int i = 0; i < numberOfColumns; i++) {
                String columnName = model.getColumnName( i );
                String columnProperty = model.getColumnProperty( i );
                TableColumn column = table.getColumnModel().getColumn( i );
                int columnWidth = column.getWidth();
                layout.put( name + "ColumnDisplayString" + i, columnName );
                layout.put( name + "ColumnPropertyString" + i, columnProperty );
                layout.putInt( name + "ColumnWidth" + i, columnWidth );

                FieldFormattingHints formattingHints = table.getFormattingHints( i );
                if (formattingHints != null) {
                    formattingHints.saveLayout( name + "ColumnFormatting" + i, layout );
                }
            }
        }

        private void loadLayout(String name, SettingsData layout) {
            // Eight columns are assumed when the layout has no saved count.
            int numColumns = layout.getInt( name + "NumberOfColumns", 8 );

            // The seven fixed columns are always present, in this order. Saved columns are only
            // added after them.
            ArrayList< String > headerList = new ArrayList< String >();
            ArrayList< String > propertyList = new ArrayList< String >();
            headerList.add( " " );
            headerList.add( "Buy Orders" );
            headerList.add( "BSize" );
            headerList.add( "Price" );
            headerList.add( "ASize" );
            headerList.add( "Sell Orders" );
            headerList.add( " " );

            propertyList.add( "cancelBuys" );
            propertyList.add( "buyOrders" );
            propertyList.add( "bsize" );
            propertyList.add( "price" );
            propertyList.add( "asize" );
            propertyList.add( "sellOrders" );
            propertyList.add( "cancelSells" );

            HashMap< String, Integer > columnWidthMap = new HashMap< String, Integer >();
            for (int i = 0; i < numColumns; i++) {
                String columnName = layout.get( name + "ColumnDisplayString" + i );
                String columnProperty = layout.get( name + "ColumnPropertyString" + i );
                int columnWidth = layout.getInt( name + "ColumnWidth" + i, -1 );
                if (columnName != null && columnProperty != null) {
                    // verify column does not already exist
                    if (!propertyList.contains( columnProperty ) && supportedFields.contains( columnProperty )) {
                        // Totals are always inserted as a pair. With the fixed list, bTotals goes
                        // in at index 2, just after buyOrders. sellOrders has then moved to index
                        // 6, so aTotals goes in at 6, just before it.
                        if ("bTotals".equalsIgnoreCase( columnProperty )
                                || "aTotals".equalsIgnoreCase( columnProperty )) {
                            int bidIndex = propertyList.indexOf( "buyOrders" ) + 1;
                            headerList.add( bidIndex, "BTotals" );
                            propertyList.add( bidIndex, "bTotals" );

                            int askIndex = propertyList.indexOf( "sellOrders" );
                            headerList.add( askIndex, "ATotals" );
                            propertyList.add( askIndex, "aTotals" );
                        } else {
                            headerList.add( columnName );
                            propertyList.add( columnProperty );
                        }
                    }
                    // Widths are keyed by property, not position, so fixed columns and columns
                    // that moved still get their saved width.
                    columnWidthMap.put( columnProperty, columnWidth );
                }
            }

            if (!headerList.isEmpty()) {
                model.setColumns( headerList, propertyList );
                model.updateColumnIndexes();
                model.fireTableStructureChanged();
            }

            // Widths and formatting are applied by view column index after the structure change
            // has rebuilt the columns.
            for (int c = 0; c < table.getColumnCount(); c++) {
                TableColumn column = table.getColumnModel().getColumn( c );
                String property = getColumnPropertyName( c );
                int width = -1;
                if (property != null && columnWidthMap.containsKey( property )) {
                    width = columnWidthMap.get( property );
                }

                if (width != -1) {
                    column.setWidth( width );
                    column.setPreferredWidth( width );
                }
                FieldFormattingHints hints = new FieldFormattingHints();
                AlignmentHint defaultAlignment = AlignmentHint.DECIMAL;
                // Default alignment depends on column position: order and info columns left,
                // cancel columns centered, the rest decimal. A saved alignment in the layout
                // overrides it.
                if (c == infoIndex || c == sellOrdersIndex || c == buyOrdersIndex) {
                    defaultAlignment = AlignmentHint.LEFT;
                } else if (c == cancelSellsIndex || c == cancelBuysIndex) {
                    defaultAlignment = AlignmentHint.CENTER;
                }
                hints.loadLayout( name + "ColumnFormatting" + c, layout, defaultAlignment );
                table.setFormattingHints( c, hints );
            }
            table.setColumnRenderers();
            revalidate();
            // Update view->fields menu selected state based on the new columns
            updateFieldMenuSelectedState();
        }

        private void scrollRectToPoint(Rectangle rect, int previewRowIndex) {
            Rectangle previewRowRect = getCellRect( previewRowIndex, 0, true );
            Rectangle componentRect = getVisibleRect();
            // This is the pixel distance needed to bring the preview row to where rect currently
            // is.
            final int differenceToScroll = previewRowRect.y - rect.y;
            if (differenceToScroll != 0) {
                // Pending mouse state is cleared now, and the listener is frozen once the deferred
                // scroll runs. Rows move under the pointer during the scroll.
                depthTableMouseListener.clear();
                componentRect.y += differenceToScroll;
                SwingUtilities.invokeLater( () -> {
                    depthTableMouseListener.freeze();
                    scrollRectToVisible( componentRect );
                    scrollPane.getViewport().repaint();
                    // A preview event held back while the table was being scrolled is replayed
                    // once the scroll is done. It is then dropped, so it runs only once.
                    if (previewEvent != null) {
                        handleDepthTableEvent( previewEvent );
                        previewEvent = null;
                    }
                } );
            }
        }

        // scrolls table view so that given row is at top
        private void scrollToTopRow(int row) {
            Rectangle visibleRect = getVisibleRect();
            Rectangle cellRect = getCellRect( row, 0, true );
            visibleRect.y = cellRect.y;
            scrollRectToVisible( visibleRect );
        }

        // scrolls table view so that given row is at bottom
        private void scrollToBottomRow(int row) {
            Rectangle visibleRect = getVisibleRect();
            Rectangle cellRect = getCellRect( row, 0, true );
            // This puts the row's bottom edge at the viewport's bottom edge. For example, a cell
            // at y 400 with height 20 in a 300-pixel view gives y 120.
            visibleRect.y = cellRect.y + cellRect.height - visibleRect.height;
            scrollRectToVisible( visibleRect );
        }

        private int getTopVisibleIndex() {
            Point p = getVisibleRect().getLocation();
            int r = rowAtPoint( p );
            // When the point lies above or outside all rows, the first row is used.
            if (r == -1) {
                r = 0;
            }
            return r;
        }

        private int getBottomVisibleIndex() {
            Rectangle rect = getVisibleRect();
            // p starts at the top left corner of the visible area and is moved to its last pixel row
            Point p = rect.getLocation();
            p.y += (rect.height - 1);
            int r = rowAtPoint( p );
            if (r == -1) {
                // When the last pixel row lies below all rows, getRowCount is returned. That is
                // one past the last valid index, so callers must treat it as an exclusive bound.
                r = getRowCount();
            }
            return r;
        }

        private String sweepAskSizesStartingAt(DepthTableRow row, double bestAsk) {
            return model.sweepAskSizesStartingAt( row, bestAsk );
        }

        private String sweepBidSizesStartingAt(DepthTableRow row, double bestBid) {
            return model.sweepBidSizesStartingAt( row, bestBid );
        }

        public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
            formatHints.put( column, formattingHints );
            // Every cell in the column is fired as updated, so the whole column repaints with the
            // new format.
            for (int row = 0; row < model.getRowCount(); row++) {
                model.fireTableCellUpdated( row, column );
            }
        }

        public FieldFormattingHints getFormattingHints(int column) {
            FieldFormattingHints hints = null;

            // A centered default is created and stored on first request, so this never returns
            // null. Later calls return the same object.
            hints = formatHints.computeIfAbsent( column, k -> {
                FieldFormattingHints hint = new FieldFormattingHints();
                hint.setAligmentHint( AlignmentHint.CENTER );
                return hint;
            } );

            return hints;
        }

        public int getFormattingColumn() {
            return currentlySelectedColumn;
        }

        void fieldSelectionChanged(FieldMenuItem menuItem) {
            boolean bSelected = menuItem.isSelected();
            if (bSelected) {
                model.addColumn( menuItem.getHeader(), menuItem.getProperty(), model.findIndexToInsertColumn( menuItem
                        .getProperty() ) );
                // BTotals and ATotals are always shown or hidden together. The partner's menu item
                // is kept in step, and it must exist in fieldMenuItemsMap.
                if (menuItem.getHeader().equals( "BTotals" )) {
                    model.addColumn( "ATotals", "aTotals", model.findIndexToInsertColumn( "aTotals" ) );
                    fieldMenuItemsMap.get( "aTotals" ).setSelected( true );
                } else if (menuItem.getHeader().equals( "ATotals" )) {
                    model.addColumn( "BTotals", "bTotals", model.findIndexToInsertColumn( "bTotals" ) );
                    fieldMenuItemsMap.get( "bTotals" ).setSelected( true );
                }
            } else {
                // The last remaining column and columns that cannot be hidden are never removed.
                // Their menu item is re-checked instead.
                if (model.getColumnCount() > 1 && menuItem.canHide()) {
                    model.removeColumn( menuItem.getHeader(), menuItem.getProperty() );
                    if (menuItem.getHeader().equals( "BTotals" )) {
                        model.removeColumn( "ATotals", "aTotals" );
                        fieldMenuItemsMap.get( "aTotals" ).setSelected( false );
                    } else if (menuItem.getHeader().equals( "ATotals" )) {
                        model.removeColumn( "BTotals", "bTotals" );
                        fieldMenuItemsMap.get( "bTotals" ).setSelected( false );
                    }
                } else {
                    menuItem.setSelected( true ); // can not hide last column
                }
            }
            // The structure change discards column widths and renderers, so both are re-applied.
            // The mouse listener re-reads column positions because they may have shifted.
            model.updateColumnIndexes();
            model.fireTableStructureChanged();

            model.initColumnWidths( table );
            setColumnRenderers();

            depthTableMouseListener.attachTableIndexesToEvents();
            table.prefsChanged();
            depthCellRenderer.setGridPreferences( depthTicketPrefs );
        }
    }

    private class DepthTableRowRenderer extends FormattableTableCellRenderer {

        private Map desktopHints;
        private boolean drawCellBorders = false;
        private boolean onlyDrawHorizontal = false;

        private final int TWO_BORDER_SIDES = 2;
        private final int THREE_BORDER_SIDES = 3;
        private HashMap< Integer, Integer > columnCellBorders = new HashMap< Integer, Integer >();

        private DepthTableRow depthRow;
        private int column;
        private Object value;
        private DepthTable table;
        private boolean isInfo;
        private boolean isPriceInfo;
        private boolean isPriceColumn;
        private NumberFormat currencyFormat;
        private DecimalFormatSymbols symbols;
        private char decimal_char;
        private String decimalSeparator;
        private static final String SPACE_STRING = " ";
        private static final String DASH_STRING = "-";
        private Border topLeftBorder;
        private Border topLeftRightBorder;
        private Border topLeftBottomBorder;
        private Border topLeftBottomRightBorder;
        private Border topBorder;
        private Border topBottomBorder;
        private boolean allowSmoothing = true;
        private Color gridLineColor;
        private BasicArrowButton northButton;
        private BasicArrowButton southButton;

        public DepthTableRowRenderer() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // These are the desktop text-rendering hints, kept so cell text can be drawn the way
            // the desktop draws it.
            desktopHints = (Map)tk.getDesktopProperty( "awt.font.desktophints" );
            initCurrency();
            gridLineColor = coloringManager.getGridlineColor();
            // The borders are 1-pixel matte borders in the grid line color, built once in this
            // constructor. The arguments run top, left, bottom, right.
            topLeftBorder = BorderFactory.createMatteBorder( 1, 1, 0, 0, gridLineColor );
            topLeftRightBorder = BorderFactory.createMatteBorder( 1, 1, 0, 1, gridLineColor );
            topLeftBottomBorder = BorderFactory.createMatteBorder( 1, 1, 1, 0, gridLineColor );
            topLeftBottomRightBorder = BorderFactory.createMatteBorder( 1, 1, 1, 1, gridLineColor );
            topBorder = BorderFactory.createMatteBorder( 1, 0, 0, 0, gridLineColor );
            topBottomBorder = BorderFactory.createMatteBorder( 1, 0, 1, 0, gridLineColor );

            Color lastTierColor = coloringManager.getLastTierColor();
            Color fgColor = coloringManager.getTierFgColor();
            northButton = new BasicArrowButton( BasicArrowButton.NORTH,
                    lastTierColor, fgColor, fgColor, fgColor );
            southButton = new BasicArrowButton( BasicArrowButton.SOUTH,
                    lastTierColor, fgColor, fgColor, fgColor );

            northButton.setBorder( BorderFactory.createLineBorder( lastTierColor ) );
            southButton.setBorder( BorderFactory.createLineBorder( lastTierColor ) );
        }

    }
}
