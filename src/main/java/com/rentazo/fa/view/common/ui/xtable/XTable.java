/*
 * Runs a Swing table over an XTableModel: each column descriptor may supply its own editor and
 * renderer, and each row object supplies the popup help, popup menus and right-click menu for its
 * cells. Column order, widths and sort keys are saved to a SettingsData and read back under keys
 * built from a layout name, a suffix and a slot index. Two loaders exist: loadLayout moves columns
 * slot by slot, while loadLayoutFixV3 first builds a full name list and applies it only when it
 * accounts for every column. Once getAnimatedScrollPaneLayer has wrapped the table,
 * setCellToAnimate and clearCellToAnimate set the selectedRow and selectedCol fields, which the
 * layer painter reads to draw a steady or fading outline around one cell.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.QuickerEditTable;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.fx.ui.AnimationLayerUI;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.swingx.util.OS;

/**
 * init reads one TableColumn from the column model for each model column, so the column model must
 * already hold a column for every model column when the constructor runs.
 */
public class XTable extends QuickerEditTable {
    /**
     * STYLE_FADE makes setCellToAnimate start the fade animator; any other value, STYLE_OUTLINE
     * included, leaves a steady outline at the initial alpha.
     */
    public static final int STYLE_OUTLINE = 1;
    public static final int STYLE_FADE = 2;
    /**
     * Kept with its row type so row objects and column descriptors can be reached for popups and
     * layout names.
     */
    XTableModel<? extends XTableRow> model;
    /**
     * Stays null until getAnimatedScrollPaneLayer is called; the animation and scroll pane methods
     * check it before use.
     */
    AnimatedScrollPane animatedScrollPane = null;
    /**
     * View row and column of the outlined cell; the painter only tests selectedRow, and -1 there
     * means no outline.
     */
    int selectedRow = -1;
    int selectedCol = -1;
    private boolean showSelection = true;
    /**
     * Set by init when a column name contains "<br />" after its first character, and read by
     * adjustHeaderHeight to decide whether to resize the header.
     */
    private boolean hasMultiLineColumnHeader = false;
    /**
     * -1 means not yet recorded; adjustHeaderHeight stores the first header height it sees, and
     * setFont resets it so the next call records it again.
     */
    private int originalPreferredHeight = -1;
    /**
     * Called in the order they were added, at the end of each layer paint that is not cut short.
     */
    private List<XTablePaintListener> paintListeners = new ArrayList<>();
    /**
     * Keys take the form layout name + suffix + "." + slot, for example "orders.colWidth.2" for
     * the width saved at view position 2.
     */
    private static final String COL_WIDTH_LID = ".colWidth";
    private static final String COL_ORDER_LID = ".colOrder";
    private static final String SORT_COL_LID = ".sortColumn";
    private static final String SORT_ORDER_LID = ".sortOrder";
    
    public XTable(XTableModel<? extends XTableRow> model) {
        this(model, null);
    }

    /**
     * Entries of defaultWidths are applied to preferred widths by column index; a shorter array
     * leaves the remaining columns alone, and null sets none.
     */
    public XTable(XTableModel<? extends XTableRow> model, int[] defaultWidths) {
        super(model, true);
        this.model = model;
        init(defaultWidths);
        setAlternatePopupBehavor(true);
        // Popup triggers are checked on press only on Linux and macOS, and on release everywhere,
        // because platforms differ on which mouse event reports isPopupTrigger.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() && (e.getComponent() instanceof JTable) && (OS.isLinux() || OS.isMacOSX())) {
                    showPopup(e);
                }
            }
            
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && (e.getComponent() instanceof JTable)) {
                    showPopup(e);
                }
            }
            
            private void showPopup(MouseEvent e) {
                // r and c are view indexes; getRightClickMenu converts both to model indexes
                // itself.
                int r = rowAtPoint(e.getPoint());
                int c = columnAtPoint(e.getPoint());
                String columnName = getColumnName(columnAtPoint(e.getPoint()));
                // A column that is enabled for click trading gets no right-click menu from this
                // listener.
                boolean clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
                if (!clickTradingEnabledForColumn) {
                    JPopupMenu popup = getRightClickMenu(r, c);
                    if (popup != null) {
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });

    }

    private void init(int[] defaultWidths) {
        // With automatic creation off, a model structure change does not rebuild the columns and
        // discard the editors and renderers set below.
        setAutoCreateColumnsFromModel(false);

        // One XTableRenditor instance serves as both editor and renderer for every column that
        // does not supply its own.
        XTableRenditor defaultRenditor = new XTableRenditor();
        TableColumnModel cols = getColumnModel();
        
        XTableColumn[] columns = model.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].setTable(this);
            TableColumn col = cols.getColumn(i);
            TableCellEditor editor = defaultRenditor;
            TableCellRenderer renderer = defaultRenditor;
            if (columns[i].getEditor() != null) {
                editor = columns[i].getEditor();
            }
            if (columns[i].getRenderer() != null) {
                renderer = columns[i].getRenderer();
            }
            col.setCellEditor(editor);
            col.setCellRenderer(renderer);
            if (defaultWidths != null && i < defaultWidths.length) {
                col.setPreferredWidth(defaultWidths[i]);
            }
            // For example, "Bid<br />Size" has the tag at index 3 and sets the flag, while a name
            // that starts with the tag (index 0) does not.
            if (!hasMultiLineColumnHeader && columns[i].getName().indexOf("<br />") > 0) {
                hasMultiLineColumnHeader = true;
            }
        }

        // With no spacing the cells touch, and getCellRect covers the whole cell area that the
        // outline painter frames.
        setIntercellSpacing(new Dimension(0, 0));
        
        // Runs after the loop so that the multi-line flag is already known.
        adjustHeaderHeight();
    }
    
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // Assumes every editor component is a JComponent; its border is removed so the editor
        // draws no frame of its own inside the cell.
        Component comp = super.prepareEditor(editor, row, column);
        ((JComponent)comp).setBorder(BorderFactory.createEmptyBorder());
        return comp;
    }

    protected String[] getPopupHelp(int row, int column) {
        // Returns null for an out-of-bounds or non-editable cell; otherwise the row object
        // decides, and a non-null result also makes the painter draw the small triangle.
        if (model.isInBounds(row, column) && isCellEditable(row, column)) {
            XTableRow rowObject = model.getRow(row);
            XTableColumn col = model.getColumns()[convertColumnIndexToModel(column)];
            return rowObject.getPopupHelp(col);
        }
        return null;
    }

    protected JPopupMenu getPopupMenu(int row, int column) {
        // Same checks as getPopupHelp; here the column index is passed to the column array as
        // given.
        if (model.isInBounds(row, column) && isCellEditable(row, column)) {
            XTableRow rowObject = model.getRow(row);
            XTableColumn col = model.getColumns()[column];
            return rowObject.getPopupMenu(col);
        }
        return null;
    }

    protected JPopupMenu getRightClickMenu(int row, int column) {
        if (!model.isInBounds(row, column)) {
            return null;
        }
        // Both indexes are converted, so under sorting or moved columns the menu belongs to the
        // row object and column actually under the pointer.
        XTableRow rowObject = model.getRow(convertRowIndexToModel(row));
        XTableColumn col = model.getColumns()[convertColumnIndexToModel(column)];
        JPopupMenu p = rowObject.getRightClickMenu(col);
        if (p != null)
            View.changeFontStatic(p, getFont());
        return p;
    }

    /**
     * Slot i records the width and the model column name of whatever is shown at view position i,
     * so the saved order keys list names left to right.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        Log.put(this, 3, "save layout: " + name);
        TableColumnModel cols = getColumnModel();
        for (int i = 0; i < cols.getColumnCount(); i++) {
            String widthKey = name+COL_WIDTH_LID+"."+i;
            String nameKey = name+COL_ORDER_LID+"."+i; 
            TableColumn col = cols.getColumn(i);
            Log.put(this, 3, "save " + widthKey + " = " + col.getWidth());
            layout.putInt(widthKey, col.getWidth());
            String colName = model.columns[col.getModelIndex()].getName();
            Log.put(this, 3, "save " + nameKey + " = " + colName);
            layout.put(nameKey, colName);
        }
        RowSorter<? extends TableModel> rs = getRowSorter();
        if (rs != null) {
            int i = 0;
            // Sort keys are stored in priority order, each as the model column index and the
            // SortOrder name such as "ASCENDING"; i still advances for any entry that is not a
            // SortKey.
            for (Object o : rs.getSortKeys()) {
                if( o instanceof RowSorter.SortKey ) {
                    RowSorter.SortKey sortKey = (RowSorter.SortKey)o;
                    Log.put(this, 3, "save "+ name+SORT_COL_LID+"."+i +"= " + String.valueOf(sortKey.getColumn()));
                    layout.put(name+SORT_COL_LID+"."+i, String.valueOf(sortKey.getColumn()));
                    Log.put(this, 3, "save "+ name+SORT_ORDER_LID+"."+i + "= "+ sortKey.getSortOrder().toString());
                    layout.put(name+SORT_ORDER_LID+"."+i, sortKey.getSortOrder().toString());
                }
                i++;
            }
        }
    }
    
    public void loadLayout(String name, SettingsData layout) {
        // Same as the full overload with no alternate names and no anchored columns.
        loadLayout(name, layout, null, null);
    }
    
    /**
     * Works in three passes: columns are moved into their saved slots by name, widths are then
     * matched to saved slots, and saved sort keys are applied last.
     */
    public void loadLayout(String name, SettingsData layout, HashMap<String, String> altColumnNamesMap, HashMap<String, String> anchoredColumnsMap) {
        Log.put(this, 3, "load layout: " + name);
        TableColumnModel cols = getColumnModel();
        boolean hasMissedColumns = false;
        for (int i = 0; i < cols.getColumnCount(); i++) { 
            String nameKey = name+COL_ORDER_LID+"."+i;
            String colName = layout.get(nameKey);
            Log.put(this, 3, "load " + nameKey + " = " + colName);
            if (colName != null) {
                try {
                    // Slots before i are already settled, so moving the named column from wherever
                    // it sits into i does not disturb them; a name unknown to the column model
                    // throws IllegalArgumentException, which leads to the alternate-name lookup.
                    int currentIndex = cols.getColumnIndex(colName);
                    cols.moveColumn(currentIndex, i);
                } catch (IllegalArgumentException e) {
                    if (altColumnNamesMap != null) {
                        String altColName = altColumnNamesMap.get(colName);
                        if (altColName != null && !altColName.isEmpty()) {
                            try {
                                int currentIndex = cols.getColumnIndex(altColName);
                                cols.moveColumn(currentIndex, i);
                            } catch (IllegalArgumentException e2) {
                                // Alternate column name didn't match, either. Nothing to do.
                            }
                        }
                    }
                }
            } else {
                // No name is saved for this slot; the header value of the column now at i is taken
                // as its name to check against the anchor map.
                String unknownColName = cols.getColumn(i).getHeaderValue().toString();
                StringOut.println("Column not found in layout: " + unknownColName);
                if (anchoredColumnsMap != null && anchoredColumnsMap.containsKey(unknownColName))
                    hasMissedColumns = true;
            }
        }
        // Only runs when a column missing from the layout is listed as anchored.
        if (hasMissedColumns && anchoredColumnsMap != null)
            handleMissedColumnsPosition(cols, anchoredColumnsMap);
        
        // Counts how many saved slots the width lookup must skip when the saved layout held
        // columns that are no longer shown.
        int shiftIndex = 0;

        for (int i = 0; i < cols.getColumnCount(); i++) {
            TableColumn col = cols.getColumn(i);
            // For example, if the saved order was A,X,B and the table shows A,B, then at i=1 B is
            // not in slot 1, the search finds it in slot 2, the shift becomes 1, and B's width is
            // read from "colWidth.2".
            if (!layoutHasColumn(col, layout, name, i + shiftIndex)) {
                shiftIndex += findDiffToNextLayoutColumn(col, layout, name, i + shiftIndex, cols.getColumnCount());
            }
            String widthKey = name+COL_WIDTH_LID+"."+ (i + shiftIndex);
            // If no width is saved for the slot, the column keeps its preferred width.
            int colWidth = layout.getInt(widthKey, col.getPreferredWidth());
            col.setWidth(colWidth);
            col.setPreferredWidth(colWidth);
            Log.put(this, 3, "load " + widthKey + " = " + colWidth);
        }

        RowSorter<? extends TableModel> rs = getRowSorter();
        if (rs != null) {
            List<RowSorter.SortKey> keyList = new ArrayList<>();
            for( int i = 0; i < cols.getColumnCount(); i++ ) {
                // Up to one sort key is read per column slot, and slots without a saved index (-1)
                // are skipped; SortOrder.valueOf accepts the names saveLayout wrote with toString.
                int sortColIndex = layout.getInt(name+SORT_COL_LID+"."+i, -1);
                Log.put(this, 3, "load "+ name+SORT_COL_LID+"."+i +"= " + sortColIndex);
                if( sortColIndex >= 0 ) {
                    String sortOrder = layout.get(name+SORT_ORDER_LID+"."+i);
                    RowSorter.SortKey sortKey = new RowSorter.SortKey(sortColIndex, SortOrder.valueOf(sortOrder));
                    keyList.add(sortKey);
                    Log.put(this, 3, "load "+ name+SORT_ORDER_LID+"."+i + "= "+ sortKey.getSortOrder().toString());
                }
            }
            // When no sort keys were saved, the sorter keeps its current keys.
            if( !keyList.isEmpty() ) {
                rs.setSortKeys(keyList);
            }
        }
    }

    /**
     * Builds the full desired order by name before moving anything, so positions never shift
     * halfway through reading; nothing is applied unless the list contains exactly as many names
     * as there are columns.
     */
    public void loadLayoutFixV3(String name, SettingsData layout, HashMap<String, String> altColumnNamesMap, HashMap<String, String> anchoredColumnsMap) {

        List<String> desiredColumnOrder = new ArrayList<>();
        HashMap<String, Integer> columnWidths = new HashMap<>();
        LinkedHashMap<String, String> sortKeyMap = new LinkedHashMap<>();

        // Determine the desired column and width order, including handling previous or alternate column names.
        TableColumnModel tableColumnModel = getColumnModel();
        // Slots beyond the current column count are read too, so names saved after columns that no
        // longer exist are still found, up to five extra slots.
        int lastColumnToCheck = tableColumnModel.getColumnCount() + 5;
        for (int c = 0; c < lastColumnToCheck; c++) {
            String nameKey = name + COL_ORDER_LID + "." + c;
            String widthKey = name + COL_WIDTH_LID + "." + c;
            String colName = layout.get(nameKey);
            // -1 marks a missing saved width, which is later replaced by a default.
            int colWidth = layout.getInt(widthKey, -1);

            if (colName != null) {
                XTableColumn xcolumn = model.getColumn(colName);
                // The alternate name replaces colName only when the model knows it, so the order
                // and width maps are keyed by names the model can resolve.
                if (xcolumn == null && altColumnNamesMap != null) {
                    String altColName = altColumnNamesMap.get(colName);
                    if (altColName != null && !altColName.isEmpty()) {
                        xcolumn = model.getColumn(altColName);
                        if (xcolumn != null) {
                            colName = altColName;
                        }
                    }
                }
                if (xcolumn != null) {
                    desiredColumnOrder.add(colName);
                    columnWidths.put(colName, colWidth);

                    // Saved sort key c holds a model column index; map it to that column's name here.
                    int sortColIndex = layout.getInt(name + SORT_COL_LID + "." + c, -1);
                    // The index is checked against the model's column array before its name is
                    // taken; sortKeyMap keeps insertion order, which follows ascending slots and
                    // so the saved sort priority.
                    if (sortColIndex >= 0 && sortColIndex < model.columns.length) {
                        String sortOrder = layout.get(name + SORT_ORDER_LID + "." + c);
                        sortKeyMap.put(model.columns[sortColIndex].getName(), sortOrder);
                    }
                }
            }
        }

        // Handle new columns with no saved positions or prior versions.
        String prevColName = null;
        // A column not in the saved layout goes after its anchor when the anchor is already
        // placed, otherwise after the column before it in model order, otherwise at the end; for
        // example, with saved [A,C] and model A,B,C, B goes after A to give [A,B,C].
        for (int c = 0; c < tableColumnModel.getColumnCount(); c++) {
            String colName = model.columns[c].getName();
            if(!desiredColumnOrder.contains(colName)) {
                int insertAfterIndex = -1;
                if (anchoredColumnsMap != null && !anchoredColumnsMap.isEmpty()) {
                    String putAfterColumnName = anchoredColumnsMap.get(colName);
                    if (putAfterColumnName != null) {
                        insertAfterIndex = desiredColumnOrder.indexOf(putAfterColumnName);
                    }
                }
                if (insertAfterIndex == -1 && prevColName != null) {
                    insertAfterIndex = desiredColumnOrder.indexOf(prevColName);
                }
                if (insertAfterIndex != -1) {
                    desiredColumnOrder.add(insertAfterIndex+1, colName);
                } else {
                    desiredColumnOrder.add(colName);
                }

                // Default to the current width, looked up through the view index of the model column.
                int viewColumn = convertColumnIndexToView(c);
                TableColumn col = tableColumnModel.getColumn(viewColumn);
                columnWidths.put(colName, col.getWidth());
            }
            prevColName = colName;
        }

        // A size mismatch leaves column order, widths and sorting untouched and only prints the
        // list.
        if (desiredColumnOrder.size() != tableColumnModel.getColumnCount()) {
            StringOut.println("Unable to load layout columns: " + desiredColumnOrder);
        } else {
            StringOut.println("desired order:  " + desiredColumnOrder);
            StringOut.println("current order:  " + getCurrentColumnOrderString());

            // Move columns to desired order and update widths.
            List<RowSorter.SortKey> sorKeyList = new ArrayList<>();
            // Filling slots in ascending order means each wanted column is found at c or to its
            // right, because earlier slots already hold their final columns.
            for (int c = 0; c < desiredColumnOrder.size(); c++) {
                String colName = desiredColumnOrder.get(c);
                try {
                    int modelColumn = model.getColumn(colName).getColIndex();
                    int currentViewColumn = convertColumnIndexToView(modelColumn);
                    if (currentViewColumn != c && currentViewColumn != -1) {
                        tableColumnModel.moveColumn(currentViewColumn, c);
                    }
                    TableColumn col = tableColumnModel.getColumn(c);
                    Integer width = columnWidths.get(colName);
                    // A missing width or the -1 marker falls back to a default that ScaleUtil
                    // derives from 80.
                    if (width == null || width == -1) {
                        width = ScaleUtil.deriveSize(80);
                    }
                    col.setWidth(width);
                    col.setPreferredWidth(width);

                    String sortOrder = sortKeyMap.get(colName);
                    if (sortOrder != null && !sortOrder.isEmpty()) {
                        // Sort keys use the model index and are added in desired column order;
                        // they are put back in their saved priority below.
                        RowSorter.SortKey sortKey = new RowSorter.SortKey(modelColumn, SortOrder.valueOf(sortOrder));
                        sorKeyList.add(sortKey);
                    }
                } catch (Exception ex) {
                    StringOut.printException("Error moving column:  " + colName, ex);
                }
            }
            List<String> sortColNames = new ArrayList<>(sortKeyMap.keySet());
            // Keys were gathered in column order; sorting by each column's position in sortKeyMap
            // brings back the saved priority, so saved priority [C, A] turns the list [A, C] into
            // [C, A].
            sorKeyList.sort(Comparator.comparingInt(k -> sortColNames.indexOf(model.columns[k.getColumn()].getName())));
            RowSorter<? extends TableModel> rs = getRowSorter();
            if (rs != null && ! sorKeyList.isEmpty()) {
                rs.setSortKeys(sorKeyList);
            }
        }

    }

    /**
     * Lists the names of the columns in their current view order, for the log output of
     * loadLayoutFixV3.
     */
    String getCurrentColumnOrderString() {
        TableColumnModel columnModel = getColumnModel();
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (int c = 0; c < columnModel.getColumnCount(); c++) {
            if (c != 0) {
                builder.append(", ");
            }
            int modelColumn = convertColumnIndexToModel(c);
            String colName = model.columns[modelColumn].getName();
            builder.append(colName);
        }
        builder.append("]");
        return builder.toString();
    }

    private void handleMissedColumnsPosition(TableColumnModel cols,
            HashMap<String, String> anchoredColumns) {
        
        // Create a sorted map that is sorted in reverse order so we process the highest indexes first to avoid
        // issues with changing indexes while putting columns back in place
        TreeMap<Integer, String> anchorIndexes = new TreeMap<Integer, String>(Collections.reverseOrder());
        for (String colName : anchoredColumns.keySet()) {
            // The target slot is one to the right of the anchor's current view index.
            anchorIndexes.put(cols.getColumnIndex(anchoredColumns.get(colName))+1, colName);
        }
        for (Integer idx : anchorIndexes.keySet()) {            
            // Move the missed column back to its recommended spot
            int currentIdx = cols.getColumnIndex(anchorIndexes.get(idx));
            cols.moveColumn(currentIdx, idx);
        }        
    }

    /**
     * Compares the column's header value with the name saved in the given slot.
     */
    private boolean layoutHasColumn(TableColumn col, SettingsData layout, String layoutName, int colIndex) {
        String colNameKey = layoutName + COL_ORDER_LID + "." + colIndex;
        String layoutColName = layout.get(colNameKey);
        String colName = col.getHeaderValue().toString();
        return colName.equals(layoutColName);
      }

    /**
     * Returns how far past colIndex the first slot holding this column's name lies, or 0 when no
     * later slot has it.
     */
    private int findDiffToNextLayoutColumn(TableColumn col, SettingsData layout, String layoutName, int colIndex, int colCount) {
        int neededIndex = colIndex;
        for (int i = colIndex; i < colCount; i++) {
          if (layoutHasColumn(col, layout, layoutName, i)) {
            neededIndex = i;
            break;
          }
        }
        return neededIndex - colIndex;
    }

    /**
     * Selects the row whose index is obtained by converting the given row index to the model.
     */
    public void selectRow(int row) {
        int idx = convertRowIndexToModel(row);
        setRowSelectionInterval(idx, idx);
    }
    
    /**
     * Sizes the header for two text lines: twice the font's line height plus a 4 or 6 pixel
     * margin; for example, a 15.3 pixel line height at font size 12 gives 30 + 4 = 34.
     */
    private void adjustHeaderHeight() {
        if (hasMultiLineColumnHeader) {
            Dimension headerPrefSize = getTableHeader().getPreferredSize();
            if (originalPreferredHeight == -1)
                originalPreferredHeight = headerPrefSize.height;

            // Need to get anti-aliased settings for Java-2D graphics context so that the LineMetrics height below
            // will match the height with anti-aliasing turned on (otherwise you get extra space in some cases that
            // grows with the font size)
            FontRenderContext frc = new FontRenderContext(null, true, true);
            LineMetrics metrics = getFont().getLineMetrics("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXY", frc);
            float height = metrics.getHeight() * 2 + 0.0f;
            // The header grows as font is increased and looks bad with extra space at the bottom,
            // so try to compensate for excess, while not getting too small on small fonts
            int fudge = getFont().getSize() > 14 ? 6 : 4;

            headerPrefSize.height = (int) height + fudge;
            getTableHeader().setPreferredSize(headerPrefSize);
        }
    }

    @Override
    public void setSize(int width, int height) {
        // The header's preferred width follows each new table width, so the header always spans
        // the table.
        super.setSize(width, height);
        // Header doesn't grow with window by default, so allow it to expand to fill width
        Dimension headerPrefSize = getTableHeader().getPreferredSize();
        headerPrefSize.width = width;
        getTableHeader().setPreferredSize(headerPrefSize);
    }

    public boolean hasAnimatedScrollPaneLayer() {
        return animatedScrollPane != null;
    }

    /**
     * Each call wraps the table in a new scroll pane and layer and replaces the stored reference,
     * so the animation methods act on the most recent layer.
     */
    public JLayer<JComponent> getAnimatedScrollPaneLayer() {
        JScrollPane scrollPane = new JScrollPane(this);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());
        animatedScrollPane = new AnimatedScrollPane(scrollPane);
        return animatedScrollPane.getLayer();
    }

    public void useHorizontalScrollbar() {
        // Turning auto-resize off keeps column widths fixed, so a wide table scrolls sideways; the
        // cast needs getAnimatedScrollPaneLayer to have been called first, since
        // getScrollPaneComponent returns null until then.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ((JScrollPane) getScrollPaneComponent()).setAutoscrolls(true);
    }

    /**
     * Gets the actual scroll pane component that the JTable is placed into.
     */
    public JComponent getScrollPaneComponent() {
        // Returns the scroll pane wrapped by the layer.
        if (animatedScrollPane != null) {
            return animatedScrollPane.getComponent();
        }
        return null;
    }

    /**
     * Sets the cell to outline; with the fade style the outline fades out over time.
     */
    public void setCellToAnimate(int row, int col, int style) {
        // The cell is stored even without a layer; with a layer, any running fade is stopped and
        // alpha reset first, so a new outline starts from full strength.
        selectedRow = row;
        selectedCol = col;
        Log.put(this, 12, "cell selected: (" + row + "," + col + ")");
        if (animatedScrollPane != null) {
            animatedScrollPane.stop();
            if (style == STYLE_FADE) {
                animatedScrollPane.setFade();
            }
            animatedScrollPane.getLayer().repaint();
        }
    }

    /**
     * Setting both indexes to -1 stops the painter from drawing an outline.
     */
    public void clearCellToAnimate() {
        Log.put(this, 12, "cell cleared: (" + selectedRow + "," + selectedCol + ")");
        selectedRow = -1;
        selectedCol = -1;
        if (animatedScrollPane != null) {
            animatedScrollPane.stop();

            // If column headers are used, JScrollPane repaints the header and the table itself separately,
            // so to repaint both, need 2 calls to repaint.
            if (((JScrollPane) animatedScrollPane.getComponent()).getColumnHeader() != null) {
                ((JScrollPane) animatedScrollPane.getComponent()).repaint();
            }

            animatedScrollPane.getComponent().repaint();

        }
        // The table itself is repainted in every case, with or without a layer.
        repaint();
    }

    // The decorator class that draws a "selected" border as a transparent fade.
    class AnimatedScrollPane extends AnimationLayerUI {
        /**
         * Alpha of the steady outline, restored by stop.
         */
        final static float initAlpha = 0.8f;
        float alpha = initAlpha;
        float fraction;
        Animator animator;
        protected Map<?, ?> desktopHints;

        public AnimatedScrollPane(JScrollPane component) {
            super(component);
            Toolkit tk = Toolkit.getDefaultToolkit();
            // The desktop font hints can be null, and paintLayer checks for that before applying
            // them.
            desktopHints = (Map<?, ?>) (tk.getDesktopProperty("awt.font.desktophints"));
        }

        protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> layer) {
            super.paintLayer(g2, layer);
            if (desktopHints != null) {
                g2.addRenderingHints(desktopHints);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            }

            // Under the Nimbus look and feel no outline is drawn while a spinner is the active
            // editor.
            boolean showOutline = !LAFSettings.isNimbusLookAndFeel() || !(XTable.this.getEditorComponent() instanceof JSpinner);

            if (selectedRow >= 0 && showOutline) {
                // Converts the cell rectangle from table coordinates to viewport coordinates by
                // subtracting the view position; the header height is added below because the
                // layer also covers the column header.
                Rectangle currentCellRect = XTable.this.getCellRect(selectedRow, selectedCol, true);
                if (XTable.this.getParent() instanceof JViewport) {
                    Point viewPortPosition = ((JViewport) XTable.this.getParent()).getViewPosition();
                    currentCellRect.x -= viewPortPosition.x;
                    currentCellRect.y -= viewPortPosition.y;
                }

                // A cell whose top edge has scrolled above the viewport gets no outline, and this
                // return also skips the paint listeners.
                if (currentCellRect.y < 0) {
                    return;
                }

                JScrollPane scrollPane = (JScrollPane) getComponent();
                int headerHeight = scrollPane.getColumnHeader() == null ? 0 : scrollPane.getColumnHeader().getSize().height;

                // The frame sits n = 2 pixels outside the cell on every side; for example, a cell
                // at y=74 under a 24 pixel header is framed from y=96.
                int n = 2;
                
                int x = currentCellRect.x - n;
                int y = currentCellRect.y - n + headerHeight;
                int w = currentCellRect.width + (2 * n);
                int h = currentCellRect.height + (2 * n);

                // Composite and stroke are saved and restored so that later painting is not drawn
                // transparent or with the thick stroke.
                Composite origComposite = g2.getComposite();
                Stroke origStroke = g2.getStroke();

                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                g2.setColor(LAFSettings.getFocusColor());
                g2.setStroke(new BasicStroke(2f));
                g2.drawRect(x, y, w, h);

                // For text fields, draw the small triangle used to indicate a popup editor might be available
                JComponent comp = (JComponent) XTable.this.getEditorComponent();
                // The triangle points down near the right edge; for x=10, w=84, y=20, h=24 its
                // corners are (85,36), (88,42) and (91,36).
                if (XTable.this.getRowCount() > 0 && comp instanceof JTextField
                        && (XTable.this.getPopupHelp(selectedRow, selectedCol) != null
                        || XTable.this.getPopupMenu(selectedRow, selectedCol) != null)) {
                    int l = x + w - 9;
                    int t = y + h/2 + 4;
                    int b = y + h -2;
                    g2.setColor(XTable.this.getForeground());
                    int xs[] = {l, l+3, l+6, l};
                    int ys[] = {t, b, t, t};
                    Polygon p = new Polygon(xs,ys,xs.length);
                    g2.fillPolygon(p);
                }
                
                
                g2.setComposite(origComposite);
                g2.setStroke(origStroke);
            }
            
            // Listeners paint after the outline and receive the graphics with the desktop hints
            // already applied.
            for (XTablePaintListener p : paintListeners) {
                p.xTablePaint(g2,  layer);
            }
        }

        /**
         * As the fraction runs from 0 to 1, alpha falls from 1 to 0, so a fraction of 0.25 gives
         * 0.75; a fade starts fully opaque, not at the initial 0.8.
         */
        public void timingEvent(float fraction) {
            this.fraction = fraction;
            alpha = 1 - fraction;
            getLayer().repaint();
        }

        public void setFade() {
            // The fade lasts 1200 ms, and setResolution(100) asks for a timing event about every
            // 100 ms.
            animator = new Animator(1200, this);
            animator.setResolution(100);
            animator.start();
        }

        public void stop() {
            if (animator != null) {
                animator.stop();
                animator = null;
                getLayer().repaint();
            }
            // Alpha goes back to the steady value whether or not an animator was running.
            alpha = initAlpha;
        }

    }

    public boolean isShowSelection() {
        return showSelection;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
    }

    public void setFont(Font font) {
        // JTable's own constructor can call setFont before the model field is assigned, which is
        // why model is checked for null below.
        super.setFont(font);

        TableColumnModel cols = getColumnModel();
        if (model != null) {
            XTableColumn[] columns = model.getColumns();
            for (int i = 0; i < columns.length - 1; i++) {
                TableColumn col = cols.getColumn(i);
                // The cast assumes these columns still use XTableRenditor as their editor.
                XTableRenditor editor = (XTableRenditor) col.getCellEditor();
                editor.setFont(font);

            }
        }

        // Header doesn't already resize or auto-calculate height when font is changed explicitly, so need to adjust
        // it, as well, if it has multiline headers.
        originalPreferredHeight = -1;
        // Recomputes the header height from the new font's line metrics when headers are
        // multi-line.
        adjustHeaderHeight();

    }
    
    protected Object transformPopupHelpSelection(int row, int column, Object selectedValue) {
        // Out-of-bounds cells return null; otherwise the row object converts the chosen value for
        // the given column.
        if (!model.isInBounds(row, column)) {
            return null;
        }
        XTableRow rowObject = model.getRow(row);
        XTableColumn col = model.getColumns()[column];
        
        return rowObject.transformPopupHelpSelection(col, selectedValue);
    }

    public boolean isHasMultiLineColumnHeader() {
        return hasMultiLineColumnHeader;
    }

    public void setHasMultiLineColumnHeader(boolean hasMultiLineColumnHeader) {
        // Turning the flag on resizes the header right away; turning it off leaves the current
        // header height as it is.
        this.hasMultiLineColumnHeader = hasMultiLineColumnHeader;
        adjustHeaderHeight();
    }

    public void addPaintListener(XTablePaintListener l) {
        // The same listener added twice is called twice per paint.
        paintListeners.add(l);
    }
    
    public void removePaintListener(XTablePaintListener l) {
        paintListeners.remove(l);
    }

    public void moveColumn(String colName, int position) {
        TableColumnModel cols = getColumnModel();
        // colName is matched against column identifiers; an unknown name makes getColumnIndex
        // throw IllegalArgumentException.
        int currentIndex = cols.getColumnIndex(colName);
        cols.moveColumn(currentIndex, position);
    }
}
