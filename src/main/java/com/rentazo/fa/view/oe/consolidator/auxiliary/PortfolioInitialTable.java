/*
 * Shows a list of single order actions in an editable Swing table, with one row per action and one
 * column per field. The constructor resolves four fixed fields and builds the inner model, whose
 * headers depend on one of those fields. It then gives each column a renderer and an editor,
 * picked from the shared registries by the field's string ID. Cell values are computed on each
 * read: the model wraps either a field's attribute or a price taken from the row's symbol data in
 * a SingleOrderActionValue. The table also answers its renderers' color and formatting queries,
 * mostly with fixed defaults, colors rows by side and the sign of the delta shares, and sizes
 * columns from header or cell text widths.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.AuxCellRenderers;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.PICellEditorList;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.ExpireComboBoxEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.AttributeRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxAttributeRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxRenderer;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as its own TypedCellRenderer, so renderers built with this table call back into it for row
 * data and colors, and as the CellEditorListener that refreshes the model after edits.
 */
public class PortfolioInitialTable extends JTable implements TypedCellRenderer<SingleOrderAction>, CellEditorListener, FormattingHintable
{
    private final TMField sideFieldID;
    private final TMField deltaSharesFieldID;
    private final TMField symbolFieldID;
    private final TMField pCloseFieldID;
    /**
     * Returned by the default background and foreground queries, and used by getSideColor when no
     * side rule applies; these are instance fields, not constants.
     */
    private Color DEFAULT_BG_COLOR = Color.white;
    private Color DEFAULT_FG_COLOR = Color.black;

    public PortfolioInitialTable(Collection<TMField> fieldIDs)
    {
        // Resolved before setModel because the model's constructor reads pCloseFieldID from this
        // outer instance; the symbol field also drives center alignment, and the side and delta
        // fields drive getSideColor.
        this.symbolFieldID = (TMField)(FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-19", 7));
        this.sideFieldID = (TMField)(FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-26", 7));
        this.deltaSharesFieldID = (TMField)(FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-65036", 7));
        this.pCloseFieldID = (TMField)(FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-45177", 7));
        // The model must be set before initCellRendererAndEditors, since that method walks the
        // column model that JTable builds from it.
        super.setModel(createTableModel(fieldIDs));
        initCellRendererAndEditors();
        NSwingUtils.initPreferredRowHeight(this);
    }

    private AbstractTableModel createTableModel(Collection<TMField> fieldIDs)
    {
        RebalanceTableModel tableModel = new RebalanceTableModel(fieldIDs);
        return tableModel;
    }

    /**
     * Casts the current model, so it is only valid while the model set in the constructor is still
     * in place.
     */
    public RebalanceTableModel getReblanceTableModel()
    {
        return (RebalanceTableModel)getModel();
    }

    /**
     * Adds the entries in iteration order, so each add fires its own single-row insert event.
     */
    public void addEntryList(Collection<SingleOrderAction> entries)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();

        for (SingleOrderAction entry : entries)
        {
            tableModel.addEntry(entry);
        }
    }

    public void clearEntryList()
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        tableModel.clearTable();
    }

    public void addEntry(SingleOrderAction entry)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        tableModel.addEntry(entry);
    }
    
    /**
     * index must lie between 0 and the current row count, or the list add throws.
     */
    public void addEntry(SingleOrderAction entry, int index)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        tableModel.addEntry(entry, index);
    }

    protected void initCellRendererAndEditors()
    {
        // Sorted here because installCellEditor looks IDs up with Arrays.binarySearch, which needs
        // ascending order; a subclass may return an unsorted array.
        long[] editOverrideList = getEditorsExclusionList();
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
        Arrays.sort(editOverrideList);

        while (columns.hasMoreElements())
        {
            TableColumn column = columns.nextElement();
            TMFieldHeader header = getFieldHeader(column);
            AlignmentTableCellRenderer renderer = getTableCellRenderer(header);
            column.setCellRenderer(renderer);

            // Symbol columns are centered whatever alignment hint their header carries.
            if (header.getField().getID() == this.symbolFieldID.getID())
            {
                renderer.setAlignmentHint(AlignmentHint.CENTER);
            }
            else
            {
                renderer.setAlignmentHint(header.getAlignmentHint());
            }

            installCellEditor(column, header, this, editOverrideList);
        }
    }

    /**
     * Field IDs listed here keep whatever editor their column already has; the list is empty by
     * default, so no field is excluded.
     */
    protected long[] getEditorsExclusionList()
    {
        return new long[0];
    }

    /**
     * Maps a column to its header through the column's model index, so the lookup holds for any
     * column order.
     */
    protected TMFieldHeader getFieldHeader(TableColumn column)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        return tableModel.getColumnHeader(column.getModelIndex());
    }

    /**
     * Tries the registry-based custom renderer, then getDefaultRenderer, then a plain
     * AttributeRenderer, so a subclass that returns null from both still gets a renderer.
     */
    private AlignmentTableCellRenderer getTableCellRenderer(TMFieldHeader header)
    {
        AlignmentTableCellRenderer renderer = getCustomCellRenderer(header);

        if (renderer == null)
        {
            renderer = getDefaultRenderer(header);
        }

        if (renderer == null)
        {
            renderer = new AttributeRenderer(this);
        }

        return renderer;
    }

    protected AlignmentTableCellRenderer getCustomCellRenderer(TMFieldHeader header)
    {
        AlignmentTableCellRenderer renderer = null;
        TMField fieldID = header.getField();

        if (fieldID != null)
        {
            String id = fieldID.getStringID();

            if (id != null)
            {
                Object rendererObject = AuxCellRenderers.getCellRenderer(id);

                // Checked before the general AlignmentTableCellRenderer case, so a registered
                // ExpireComboBoxRenderer is replaced by a new ExpireComboBoxAttributeRenderer
                // bound to this table.
                if (rendererObject instanceof ExpireComboBoxRenderer)
                {
                    renderer = new ExpireComboBoxAttributeRenderer(this);
                }
                else if (rendererObject instanceof AlignmentTableCellRenderer)
                {
                    // Any other registered renderer is used exactly as the registry returns it.
                    renderer = (AlignmentTableCellRenderer)rendererObject;
                }
                else if (rendererObject instanceof Function)
                {
                    // A registered Function acts as a factory that builds a renderer for this
                    // table; a registry entry of any other type leaves the result null.
                    Function<TypedCellRenderer<SingleOrderAction>, AlignmentTableCellRenderer> function = (Function<TypedCellRenderer<SingleOrderAction>, AlignmentTableCellRenderer>)rendererObject;
                    renderer = function.apply(this);
                }
            }
        }

        return renderer;
    }

    /**
     * In this class each column gets its own new AttributeRenderer; an override that returns null
     * falls through to the final fallback.
     */
    public AlignmentTableCellRenderer getDefaultRenderer(TMFieldHeader header)
    {
        return new AttributeRenderer(this);
    }

    protected void installCellEditor(TableColumn column, TMFieldHeader header, TypedCellRenderer<SingleOrderAction> displayProvider, long[] editOverrideList)
    {
        TMField fieldID = header.getField();

        // Skips fields with no ID object and fields in the sorted exclusion list; binarySearch
        // returns a negative value when the ID is absent.
        if ((fieldID != null) && (Arrays.binarySearch(editOverrideList, fieldID.getID()) < 0))
        {
            String id = fieldID.getStringID();

            if (id != null)
            {
                TableCellEditor cellEditor = PICellEditorList.getCellEditor(id);

                // Only a registry editor is also stored on the header, which isCellEditable reads;
                // the fallback text field editor is set on the column alone.
                if (cellEditor != null)
                {
                    header.setCellEditor(cellEditor);
                    column.setCellEditor(cellEditor);
                }
                else
                {
                    column.setCellEditor(new DefaultCellEditor(new JTextField()));
                }
            }
        }
    }

    /**
     * Rows and headers are held in CopyOnWriteArrayLists. The add and clear methods fire their
     * table events; setValueAt fires none, so editingStopped refreshes the view after an edit.
     */
    class RebalanceTableModel extends AbstractTableModel
    {
        /**
         * Row order is display order; iterators over these copy-on-write lists work on a snapshot,
         * so a concurrent add does not disturb a reader.
         */
        CopyOnWriteArrayList<SingleOrderAction> tableItems = new CopyOnWriteArrayList<SingleOrderAction>();
        CopyOnWriteArrayList<TMFieldHeader> headerItems = new CopyOnWriteArrayList<TMFieldHeader>();

        public RebalanceTableModel(Collection<TMField> fieldIDs)
        {
            // Header positions follow the collection's iteration order and become the model column
            // indexes.
            headerItems = new CopyOnWriteArrayList<TMFieldHeader>();

            //setup the header
            for (TMField fieldID : fieldIDs)
            {
                TMFieldHeader header = null;

                // Only the field whose numeric ID matches pCloseFieldID gets a renamable
                // RebalanceTMFieldHeader.
                if(fieldID.getID() == pCloseFieldID.getID())
                {
                    header = new RebalanceTMFieldHeader(fieldID);
                }
                else
                {
                    header = new TMFieldHeader(fieldID);
                }
                headerItems.add(header);
            }
        }

        /**
         * Builds a fresh SingleOrderActionValue on every call; nothing is cached between reads.
         */
        public Object getValueAt(int row,
                                 int column)
        {
            TMFieldHeader header = headerItems.get(column);
            SingleOrderAction entry = null;

            // A row index that the list rejects with this exception leaves entry null, so the
            // method returns null instead of throwing.
            try
            {
                entry = tableItems.get(row);
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
            }

            SingleOrderActionValue entryFormat = null;
            TMField fid = header.getField();

            if (entry != null)
            {
                //standard attributes
                Object attObject = entry.getAttributes().get(fid.getID());

                // A field stored directly as an Attribute takes precedence; the value starts as
                // the field's null value and becomes the AbstractAttribute's value, or the
                // attribute's string form.
                if (attObject instanceof Attribute)
                {
                    Attribute attribute = (Attribute)entry.getAttributes().get(fid.getID());
                    CalculatorValue value = CalculatorValues.nullValue(fid);

                    if (attribute != null)
                    {
                        if (attribute instanceof AbstractAttribute)
                        {
                            value = CalculatorValues.valueOf(fid, ((AbstractAttribute)attribute).getValue());
                        }
                        else
                        {
                            value = CalculatorValues.valueOf(fid, attribute.toString());
                        }
                    }

                    entryFormat = new SingleOrderActionValue(entry, value, fid);
                }
                else
                {
                    //check for a symbol data market object
                    Object symDataObject = entry.getAttributes().get(65335);

                    // Otherwise the value comes from the SymbolData kept under a fixed attribute
                    // key, looked up by this field's ID minus a fixed offset. Only a PriceAD
                    // result gives a number; anything else gives the field's null value, and an
                    // entry with neither source returns null.
                    if (symDataObject instanceof SymbolData)
                    {
                        SymbolData symbolData = (SymbolData)symDataObject;
                        attObject = symbolData.getAttribute(fid.getID()-45056);
                        CalculatorValue value = CalculatorValues.nullValue(fid);

                        if(attObject instanceof PriceAD)
                        {
                            PriceAD attribute = (PriceAD)attObject;
                            value = CalculatorValues.valueOf(fid,attribute.getDoubleValue());
                        }

                        entryFormat = new SingleOrderActionValue(entry, value, fid);
                    }
                }
            }

            return entryFormat;
        }

        public void setValueAt(Object value, int row, int column)
        {
            TMFieldHeader header = headerItems.get(column);
            SingleOrderAction entry = tableItems.get(row);
            TMField fid = header.getField();

            // standard attributes
            int attrId = fid.getID();
            PluginAttributes attrs = entry.getAttributes();
            Attribute attribute = (Attribute)attrs.get(attrId);

            // Only AbstractAttribute inputs are applied, by copying their value into the attribute
            // object already in the row's map; other inputs are ignored, and no table event is
            // fired here.
            if (value instanceof AbstractAttribute)
            {
                Object attrVal = ((AbstractAttribute) value).getValue();
                attribute.setValue(attrVal);

                // if user changes the symbol, change the row.
                if (attrId == 19)
                {
                    // For example, a new symbol value ABC gives an action named ABC.action that
                    // shares the old attributes map and takes the old action's row index.
                    String name = attrVal.toString() + ".action";
                    SingleOrderAction newAction = new SingleOrderAction(name);
                    newAction.setAttributes(attrs);
                    tableItems.remove(row);
                    tableItems.add(row, newAction);
                }
            }
        }

        public int getColumnCount()
        {
            return headerItems.size();
        }

        public int getRowCount()
        {
            return tableItems.size();
        }

        public void clearTable()
        {
            // Removes the rows only; the header list, and so the columns, stay as they are.
            tableItems.clear();
            fireTableDataChanged();
        }

        public SingleOrderAction getRowItem(int index)
        {
            return tableItems.get(index);
        }

        public String getColumnName(int column)
        {
            TMFieldHeader header = headerItems.get(column);
            return header.getHeaderName();
        }

        public TMFieldHeader getColumnHeader(int column)
        {
            return headerItems.get(column);
        }

        public void addEntry(SingleOrderAction entry)
        {
            this.tableItems.add(entry);
            // The new row is the last one: with three rows before the add, the event covers rows 3
            // to 3.
            fireTableRowsInserted(tableItems.size() - 1, tableItems.size() - 1);
        }
        
        public void addEntry(SingleOrderAction entry, int index)
        {
            this.tableItems.add(index, entry);
            fireTableRowsInserted(index, index);
        }
        

        public boolean isCellEditable(int rowIndex,
                                      int columnIndex)
        {
            // A column counts as editable only when its header holds an editor, and the answer is
            // the same for every row.
            TMFieldHeader header = getColumnHeader(columnIndex);
            return (header.getCellEditor() != null);
        }

        public TMFieldHeader getColumnHeader(TMField fieldID)
        {
            // Returns the first header whose field has the same numeric ID, or null when none
            // does.
            Iterator<TMFieldHeader> iter = this.headerItems.iterator();
            TMFieldHeader header = null;

            while (iter.hasNext())
            {
                header = iter.next();
                TMField hFieldID = header.getField();

                if (hFieldID.getID() == fieldID.getID())
                {
                    return header;
                }
            }

            return null;
        }
    }

    /**
     * Fixed colors for the renderer callbacks; none of them depends on the row or column asked
     * for.
     */
    public Color getAltColor(int rowIndex,
                             int columnIndex)
    {
        return Color.blue;
    }

    public Color getBGColor(int rowIndex,
                            int columnIndex)
    {
        return DEFAULT_BG_COLOR;
    }

    /**
     * The row index goes straight to the model's list without any view-to-model row conversion,
     * and an out-of-range index throws.
     */
    public SingleOrderAction getRowData(int rowIndex)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        return tableModel.getRowItem(rowIndex);
    }

    public Color getFGColor(int rowIndex,
                            int columnIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    /**
     * Converts the view column to its model index first, so the result stays right after columns
     * are moved.
     */
    public TMField getFieldByViewIndex(int column)
    {
        return getFieldByModelIndex(getModelIndex(column));
    }

    /**
     * Returns null when the model gives no header; an index outside the header list throws from
     * the list instead.
     */
    public TMField getFieldByModelIndex(int index)
    {
        TMField fieldID = null;
        RebalanceTableModel tableModel = getReblanceTableModel();
        TMFieldHeader header = tableModel.getColumnHeader(index);

        if (header != null)
        {
            fieldID = header.getField();
        }
        return fieldID;
    }

    public int getModelIndex(int column)
    {
        int modelIndex = -1;
        TableColumn tableColumn = this.getColumnModel().getColumn(column);

        if (tableColumn != null)
        {
            modelIndex = tableColumn.getModelIndex();
        }

        return modelIndex;
    }

    /**
     * Picks the row's background color from its side and the sign of its delta shares.
     */
    public Color getSideColor(int rowIndex)
    {
        Color returnColor = DEFAULT_BG_COLOR;

        SingleOrderAction node = this.getRowData(rowIndex);

        if (node != null)
        {
            PluginAttributes attributes = node.getAttributes();

            if (attributes != null)
            {
                // A missing or non-integer side or delta attribute counts as 0, which leaves the
                // default color.
                int side = 0;
                Object sideObj = attributes.get(this.sideFieldID.getID());

                if (sideObj instanceof IntegerAttribute)
                {
                    side = ((IntegerAttribute)sideObj).getInteger();
                }

                int shares = 0;
                Object sharesObj = attributes.get(this.deltaSharesFieldID.getID());

                if (sharesObj instanceof IntegerAttribute)
                {
                    shares = ((IntegerAttribute)sharesObj).getInteger();
                }

                // Side 1: negative delta is red, positive is green. Side 3: negative is green,
                // positive is yellow. Side 2: negative is green, positive is red. A zero delta or
                // any other side keeps the default; for example, side 2 with delta -100 gives
                // green.
                if (side == 1)
                {
                    if (shares < 0)
                    {
                        returnColor = Color.red;
                    }
                    else if (shares > 0)
                    {
                        returnColor = Color.green;
                    }
                }
                else if (side == 3)
                {
                    if (shares < 0)
                    {
                        returnColor = Color.green;
                    }
                    else if (shares > 0)
                    {
                        returnColor = Color.yellow;
                    }
                }
                else if (side == 2)
                {
                    if (shares < 0)
                    {
                        returnColor = Color.green;
                    }
                    else if (shares > 0)
                    {
                        returnColor = Color.red;
                    }
                }
            }
        }

        return returnColor;
    }

    /**
     * Both row foreground queries return the default foreground for every row.
     */
    public Color getSideForeColor(int rowIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    public Color getOEForeColor(int rowIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    /**
     * Target status colors pass the caller's color through unchanged.
     */
    public Color getTargetStatusColor(SingleOrderAction rowData,
                                      Color initialColor)
    {
        return initialColor;
    }

    public Color getTargetStatusForeColor(SingleOrderAction rowData,
                                          Color initialColor)
    {
        return initialColor;
    }


    /**
     * column is used as a model index directly, and the answer is the header's isEditable flag
     * rather than whether it has an editor.
     */
    public boolean isSpecializedColumn(int column)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        TMFieldHeader header = tableModel.getColumnHeader(column);
        return header.isEditable();
    }

    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);
        
        // super stores the edited value through setValueAt and removes the editor; the full
        // data-changed event then redraws every row, including a row whose action a symbol change
        // replaced.
        TableModel model = this.getModel();
        
        if(model instanceof RebalanceTableModel)
        {
            ((RebalanceTableModel)model).fireTableDataChanged();
        }
    }

    public void editingCanceled(ChangeEvent e)
    {
        super.editingCanceled(e);
    }

    public void addCellEditorListener(CellEditorListener listener)
    {
        // Registers on the editors that the columns hold at call time, so call it after
        // initCellRendererAndEditors; editors installed later are not covered.
        Enumeration<TableColumn> columns = this.getColumnModel().getColumns();

        while (columns.hasMoreElements())
        {
            TableColumn column = columns.nextElement();
            TableCellEditor cellEditor = column.getCellEditor();

            if (cellEditor != null)
            {
                cellEditor.addCellEditorListener(listener);
            }
        }
    }

    public void removeCellEditorListener(CellEditorListener listener)
    {
        Enumeration<TableColumn> columns = this.getColumnModel().getColumns();

        while (columns.hasMoreElements())
        {
            TableColumn column = columns.nextElement();
            TableCellEditor cellEditor = column.getCellEditor();

            if (cellEditor != null)
            {
                cellEditor.removeCellEditorListener(listener);
            }
        }
    }

    /**
     * Resizes the display width of each table columns to match display width with the length of the column header name.
     */
    public void resizeHeaderColumnWidth()
    {
        Font font = this.getFont();
        FontMetrics metrics = this.getFontMetrics(font);
        int advance = metrics.getMaxAdvance();

        TableColumnModel columnModel = this.getColumnModel();
        int columnCount = columnModel.getColumnCount();

        for (int index = 0; index < columnCount; index++)
        {
            TableColumn column = columnModel.getColumn(index);
            int columnWidth = column.getPreferredWidth();
            String title = column.getHeaderValue().toString();
            int stringWidth = metrics.stringWidth(title);

            // The width becomes header text width plus one maximum character advance, for example
            // 60 + 12 = 72 pixels; only a column whose width already equals the bare text width is
            // skipped.
            if (stringWidth != columnWidth)
            {
                column.setPreferredWidth(stringWidth + advance);
            }
        }
    }

    /**
     * Returns a new array of the headers in model order, so later changes to the list do not show
     * in it.
     */
    public TMFieldHeader[] getColumnHeaders()
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        return tableModel.headerItems.toArray(new TMFieldHeader[tableModel.headerItems.size()]);
    }

    /**
     * Adjust the column's width depending on the longer text inside the table cell.
     */
    private void doResizeSingleColumn(TMFieldHeader header,
                                      int columnIndex,
                                      FontMetrics metrics)
    {
        TableColumn column = columnModel.getColumn(columnIndex);
        int columnWidth = column.getPreferredWidth();
        int charAdvance = metrics.getMaxAdvance();
        int maxWidth = 0;
        int rowCount = getRowCount();

        // Measures the display string of every row's value in this view column; cells that are not
        // a SingleOrderActionValue are skipped.
        for (int index = 0; index < rowCount; index++)
        {
            Object value = this.getValueAt(index, columnIndex);

            if (value instanceof SingleOrderActionValue)
            {
                SingleOrderActionValue entryFormat = (SingleOrderActionValue)value;
                CalculatorValue entryValue = entryFormat.getCalculatorValue();

                if (entryValue != null)
                {
                    String valueStr = entryValue.getDisplayString();
                    int valueWidth = metrics.stringWidth(valueStr);

                    if (valueWidth > maxWidth)
                    {
                        maxWidth = valueWidth;
                    }
                }
            }
        }
        // Adds half a maximum advance of padding, and the column can only grow: a widest value of
        // 80 with advance 12 gives 86, which replaces a width of 75 but not one of 100.
        maxWidth += (int)(charAdvance * 0.5);
        int finalWidth = columnWidth;

        if ((maxWidth > 0) && (maxWidth > columnWidth))
        {
            finalWidth = maxWidth;
        }

        column.setPreferredWidth(finalWidth);
    }

    /**
     * Resize all the columns for this table.
     */
    public void resizeAllColumns()
    {
        Font font = this.getFont();
        FontMetrics metrics = this.getFontMetrics(font);
        int columnIndex;
        // Headers come in model order, and header i is paired with view column i.
        TMFieldHeader[] headerList = this.getColumnHeaders();
        int columnCount = headerList.length;

        for (columnIndex = 0; columnIndex < columnCount; columnIndex++)
        {
            TMFieldHeader header = headerList[columnIndex];

            // Expiry combo columns are sized from the header title plus one maximum advance rather
            // than from their cell contents.
            if (header.getCellEditor() instanceof ExpireComboBoxEditor)
            {
                TableColumn column = columnModel.getColumn(columnIndex);
                String title = column.getHeaderValue().toString();
                int stringWidth = metrics.stringWidth(title);
                int advance = metrics.getMaxAdvance();
                column.setPreferredWidth(stringWidth + advance);
            }
            else
            {
                doResizeSingleColumn(header, columnIndex, metrics);
            }
        }

        // Runs after the per-column sizing above, so its pass starts from those preferred widths.
        NSwingUtils.initColumnWidths(this, 40, 200, false);
    }

    /**
     * Empty immutable lists: this table defines no conditional colors for cells or rows.
     */
    public List<ConditionalColor> getCellTableConditionalColors()
    {
        return ImmutableList.of();
    }

    public List<ConditionalColor> getRowTableConditionalColors()
    {
        return ImmutableList.of();
    }

    public TMFieldHeader getFieldHeaderByViewIndex(int columnIndex)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        return tableModel.getColumnHeader(columnIndex);
    }

    public TMFieldHeader getFieldHeaderByFieldID(TMField fid)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        return tableModel.getColumnHeader(fid);
    }

    @Override
    public Color getColorByKey(DViewColor.ColorKey colorKey)
    {
        return Color.BLACK;
    }

    /**
     * Hints are not stored; getFormattingHints rebuilds them on each call.
     */
    @Override
    public void setFormattingHints(int column, FieldFormattingHints formattingHints)
    {

    }

    @Override
    public FieldFormattingHints getFormattingHints(int column)
    {
        // Columns outside 0 to getColumnCount() - 1 give null; alignment comes from the field's
        // own hint, not from the header or the renderer.
        if (column < 0)
        {
            return null;
        }
        if (column >= this.getColumnCount())
        {
            return null;
        }

        TMFieldHeader header = this.getFieldHeaderByViewIndex(column);
        TMField fid = header.getField();

        FieldFormattingHints hints = new FieldFormattingHints();
        hints.setAligmentHint(fid.getAlignmentHint());

        return hints;
    }

    @Override
    public int getFormattingColumn()
    {
        return -1;
    }

    @Override
    public int getHighlightColumnIndex()
    {
        return -1;
    }
}
