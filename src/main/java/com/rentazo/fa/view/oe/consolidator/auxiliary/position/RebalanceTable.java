/*
 * Shows a list of SingleOrderAction entries in a Swing table. Its columns come from a fixed list
 * of TMField headers, with one row per entry and each cell read from the entry's attribute for
 * that column's field. The constructor resolves three fields by string ID and installs the inner
 * RebalanceTableModel. It then walks the columns to pick a renderer and an editor for each, so the
 * model has to exist before that walk. Cell reads wrap an attribute in a SingleOrderActionValue,
 * and edits write values back into the same entry's attributes, after which editingStopped
 * refreshes the whole model. Right-clicking the account or Ref. ID header opens a popup whose
 * choice goes to the selected rows, or to every row when none is selected.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.position;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.basket.AccountBasketTableCellEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioCreatePanel;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.AuxCellEditors;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.AuxCellRenderers;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.AuxUserRefEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.ExpireComboBoxEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.AbstractAuxiliaryRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.AttributeRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxAttributeRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxRenderer;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;
import com.rentazo.fa.view.tm.table.resource.renderer.AlignmentTableCellRenderer;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The table is its own TypedCellRenderer display provider. Renderers built here receive this
 * table, and TotalsCellRenderer calls back into getBGColor and getFGColor for its colours.
 */
public class RebalanceTable extends JTable implements TypedCellRenderer<SingleOrderAction>, CellEditorListener
{
    /**
     * The three field handles are resolved once in the constructor. getSideColor reads the side
     * and delta-shares fields, and initCellRendererAndEditors compares each column against the
     * symbol field to centre that column.
     */
    private final TMField sideFieldID;
    private final TMField deltaSharesFieldID;
    private final TMField symbolFieldID;
    public static final Color DEFAULT_FG_COLOR = Color.black;
    public static final Color DEFAULT_BG_COLOR = Color.white;
    /**
     * The alternate background is derived from the default white background through the renderer
     * helper's getLighter with a factor of .95f.
     */
    public static final Color DEFAULT_BG_ALT_COLOR = AbstractAuxiliaryRenderer.getLighter(DEFAULT_BG_COLOR, .95f);
    /**
     * This flag is set and read back through the two accessors below; no other method in this
     * class branches on it.
     */
    private boolean isTmWizardTable = false;

    /**
     * The renderer and the editor are separate RefIDCell instances. The combo that is reconfigured
     * for every painted ref ID cell is therefore never the same component as the one the user is
     * typing into. The renderer instance also has autocomplete turned off.
     */
    private RefIDCell refIDCellRenderer = new RefIDCell(true);
    private RefIDCell refIDCellEditor = new RefIDCell(false);

    /**
     * These run as field initializers, before the constructor body. Both popup menus build their
     * items once here, so accounts or ref IDs added later do not appear in them.
     */
    private AccountRebalanceTableCellEditor accountEditor = new AccountRebalanceTableCellEditor();
    private AccountPopupMenu accountMenu = new AccountPopupMenu();
    private RefIDPopupMenu refIDMenu = new RefIDPopupMenu();

    public RebalanceTable()
    {
        this.setName("table.rebalance");

        // Each lookup is cast to TMField. The lookups have to succeed, because
        // initCellRendererAndEditors and getSideColor dereference these handles without null
        // checks.
        symbolFieldID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-19", 7);
        sideFieldID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-26", 7);
        deltaSharesFieldID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-65036", 7);

        // With JTable's default auto-creation of columns, setting the model builds one TableColumn
        // per header. initCellRendererAndEditors then walks those columns, so this call must come
        // first.
        super.setModel(createTableModel());
        // set the cell renderers and editors
        initCellRendererAndEditors();

        // The listener reacts only to the third mouse button. It finds the column under the
        // pointer and matches it by header text, so a column whose header is renamed loses its
        // popup menu.
        tableHeader.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON3)
                {
                    Point p = e.getPoint();
                    int index = columnModel.getColumnIndexAtX(p.x);
                    TableColumn column = columnModel.getColumn(index);
                    if (column != null)
                    {
                        if (column.getHeaderValue().equals(OrderEntryStrings.LABEL_ACCOUNT))
                        {
                            accountMenu.show(tableHeader, p.x, p.y);
                        }
                        else if (column.getHeaderValue().equals("Ref. ID"))
                        {
                            refIDMenu.show(tableHeader, p.x, p.y);
                        }
                    }
                }
            }
        });

        NSwingUtils.initPreferredRowHeight(this);

    }

    public void setIsTmWizardTable(boolean value)
    {
        this.isTmWizardTable = value;
    }

    public boolean isTmWizardTable()
    {
        return isTmWizardTable;
    }

    private AbstractTableModel createTableModel()
    {
        RebalanceTableModel tableModel = new RebalanceTableModel();

        return tableModel;
    }

    /**
     * This casts the current model to RebalanceTableModel, so every helper that goes through it
     * throws ClassCastException if a different model is installed later with setModel.
     */
    public RebalanceTableModel getReblanceTableModel()
    {
        return (RebalanceTableModel) getModel();
    }


    /**
     * Entries are appended in iteration order and no model event is fired. A caller has to fire
     * one, for example fireTableDataChanged, before the new rows are painted. An empty collection
     * changes nothing.
     */
    public void addEntryList(Collection<SingleOrderAction> entries)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        for (SingleOrderAction entry : entries)
        {
            tableModel.addEntry(entry);
        }
    }

    /**
     * Like addEntryList, this fires no event, so the view does not learn of the new row on its
     * own.
     */
    public void addEntry(SingleOrderAction entry)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        tableModel.addEntry(entry);
    }

    /**
     * All rows are replaced by the single entry. The data-changed event fires only after both
     * steps, so listeners never see the empty intermediate state.
     */
    public void clearAndAddEntry(SingleOrderAction entry)
    {
        RebalanceTableModel tableModel = this.getReblanceTableModel();
        tableModel.clearTable();
        tableModel.addEntry(entry);
        tableModel.fireTableDataChanged();
    }


    // ---------------------------
    // CELL RENDERERS AND EDITORS
    // ---------------------------

    protected void initCellRendererAndEditors()
    {
        // This runs once from the constructor over the columns that JTable created from the model.
        // For each column it finds the header by model index, chooses and aligns a renderer, and
        // installs an editor. The symbol column is forced to centre alignment, and every other
        // column takes its header's hint.
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
        while (columns.hasMoreElements())
        {
            TableColumn column = columns.nextElement();
            TMFieldHeader header = getFieldHeader(column);
            AlignmentTableCellRenderer renderer = getTableCellRenderer(header);
            column.setCellRenderer(renderer);
            if (header.getField().getID() == symbolFieldID.getID())
                renderer.setAlignmentHint(AlignmentHint.CENTER);
            else
                renderer.setAlignmentHint(header.getAlignmentHint());

            installCellEditor(column, header);
        }
    }

    /**
     * The header is found through the column's model index rather than its position, so it stays
     * correct after the user drags columns into a new order.
     */
    protected TMFieldHeader getFieldHeader(TableColumn column)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        return tableModel.getColumnHeader(column.getModelIndex());
    }


    /**
     * Three sources are tried in turn: a field-specific renderer, then getDefaultRenderer, then a
     * plain AttributeRenderer. getDefaultRenderer as shown always returns an object, so the last
     * fallback matters only if a subclass overrides it to return null.
     */
    private AlignmentTableCellRenderer getTableCellRenderer(TMFieldHeader header)
    {
        AlignmentTableCellRenderer renderer;

        renderer = getCustomCellRenderer(header);

        if (renderer == null)
        {                                  // normal cell renderer
            renderer = getDefaultRenderer(header);
        }

        if (renderer == null)
        {                                  // default cell renderer
            renderer = new AttributeRenderer(this);
        }
        return renderer;
    }

    protected AlignmentTableCellRenderer getCustomCellRenderer(TMFieldHeader header)
    {
        return getCustomCellRenderer(header, false);
    }

    /**
     * The field with string ID CONSOLIDATED_FIELD-104 gets the shared refIDCellRenderer unless
     * this is a totals table. Other fields use the resource registered for their string ID. An
     * ExpireComboBoxRenderer is replaced by a fresh ExpireComboBoxAttributeRenderer bound to this
     * table. A ready AlignmentTableCellRenderer is used as is, and a Guava Function is applied to
     * this table to build one. Any other resource, or a null field or ID, yields null.
     */
    protected AlignmentTableCellRenderer getCustomCellRenderer(TMFieldHeader header, boolean isTotalsTable)
    {
        AlignmentTableCellRenderer renderer = null;

        TMField fieldID = header.getField();
        if (fieldID != null)
        {
            String id = fieldID.getStringID();
            if (id != null)
            {

                if ("CONSOLIDATED_FIELD-104".equals(id) && !isTotalsTable)
                {
                    renderer = refIDCellRenderer;
                }
                else
                {
                    Object obj = AuxCellRenderers.getCellRenderer(id);
                    if (obj instanceof ExpireComboBoxRenderer)
                    {
                        renderer = new ExpireComboBoxAttributeRenderer(this);
                    }
                    else if (obj instanceof AlignmentTableCellRenderer)
                    {
                        renderer = (AlignmentTableCellRenderer) obj;
                    }
                    else if (obj instanceof Function)
                    {
                        // Erasure leaves the Function's type arguments unchecked. The result is
                        // cast when it is assigned, so a Function that returns some other type
                        // throws ClassCastException at this line.
                        renderer = ((Function<JTable, AlignmentTableCellRenderer>) obj).apply(this);
                    }
                }
            }
        }
        return renderer;
    }

    /**
     * A header named exactly "Exclude" gets a TotalsCellRenderer, which shows the totals label
     * instead of the cell value. Every other header, and a null header, gets an AttributeRenderer.
     */
    public AlignmentTableCellRenderer getDefaultRenderer(TMFieldHeader header)
    {
        if (header != null && header.getHeaderName().equals("Exclude"))
        {
            return new TotalsCellRenderer(this);
        }
        else
        {
            return new AttributeRenderer(this);
        }
    }

    /**
     * The editor is chosen from the resource registered for the field's string ID.
     * AuxUserRefEditor and AccountBasketTableCellEditor resources act only as markers, so the
     * column gets this table's own refIDCellEditor or accountEditor instead. These tests come
     * before the generic TableCellEditor test so the table's own instances win. An unrecognised or
     * absent resource gives the column a plain text-field editor but passes nothing to the header.
     * A null field or string ID installs nothing.
     */
    protected void installCellEditor(TableColumn column, TMFieldHeader header)
    {
        final TMField fieldID = header.getField();
        if (fieldID != null)
        {
            String id = fieldID.getStringID();
            if (id != null)
            {
                Object resource = AuxCellEditors.getCellEditor(id);
                TableCellEditor cellEditor = null;
                if (resource instanceof AuxUserRefEditor)
                {
                    cellEditor = refIDCellEditor;
                }
                else if (resource instanceof AccountBasketTableCellEditor)
                {
                    cellEditor = accountEditor;
                }
                else if (resource instanceof TableCellEditor)
                {
                    cellEditor = (TableCellEditor) resource;
                }
                else if (resource instanceof Function)
                {
                    cellEditor = ((Function<JTable, TableCellEditor>) resource).apply(this);
                }
                else
                {
                    column.setCellEditor(new DefaultCellEditor(new JTextField()));
                }
                if (cellEditor != null)
                {
                    // The header is also given the editor because isCellEditable decides
                    // editability from the header's editor, not from the column's editor.
                    header.setCellEditor(cellEditor);
                    column.setCellEditor(cellEditor);
                }
                // This holds whenever refIDCellEditor was chosen, since RefIDCell extends
                // AuxUserRefEditor. The refresh happens after the editor is attached to the
                // column.
                if (cellEditor instanceof AuxUserRefEditor)
                {
                    ((AuxUserRefEditor) cellEditor).refreshEditable();
                }
            }
        }
    }

    //---------------------------------------------------
    // TABLE MODEL
    //---------------------------------------------------
    class RebalanceTableModel extends AbstractTableModel
    {
        /**
         * Rows live in tableItems and columns in headerItems. The copy-on-write lists let a reader
         * walk them while another caller appends, at the cost of copying the array on every add.
         */
        CopyOnWriteArrayList<SingleOrderAction> tableItems = new CopyOnWriteArrayList<SingleOrderAction>();
        CopyOnWriteArrayList<TMFieldHeader> headerItems = new CopyOnWriteArrayList<TMFieldHeader>();


        public RebalanceTableModel()
        {
            // Columns are fixed here, one header per default position field in iteration order. No
            // later method adds or removes headers, so the column count never changes after
            // construction.
            Collection<TMField> fieldIDs = TMRebalanceFieldIDs.getDefaultPositionFieldIDs();
            headerItems = new CopyOnWriteArrayList<TMFieldHeader>();
            for (TMField fieldID : fieldIDs) {
                final TMFieldHeader header = new TMFieldHeader(fieldID);
                headerItems.add(header);
            }
        }


        /**
         * The attribute is looked up under the column field's numeric ID and turned into a
         * CalculatorValue. An AbstractAttribute converts through its raw value, any other
         * attribute through toString, and a missing key through the field's null value. The result
         * always wraps the row entry and the field as well, so renderers and editors can reach the
         * whole row.
         */
        @Override
        public Object getValueAt(int row, int column)
        {
            SingleOrderActionValue retval = null;

            TMFieldHeader header = headerItems.get(column);
            TMField fid = header.getField();
            int attrId = fid.getID();
            SingleOrderAction entry = tableItems.get(row);
            PluginAttributes attrs = entry.getAttributes();
            Attribute attribute = (Attribute) attrs.get(attrId);
            CalculatorValue value = CalculatorValues.nullValue(fid);
            if (attribute != null)
            {
                if (attribute instanceof AbstractAttribute)
                {
                    value = CalculatorValues.valueOf(fid, ((AbstractAttribute) attribute).getValue());
                }
                else
                {
                    value = CalculatorValues.valueOf(fid, attribute.toString());
                }
            }
            retval = new SingleOrderActionValue(entry, value, fid);

            if ((row == 0 || row == 1) && (column == 18 || column == 19))
                Util.debug("attrId=" + attrId + ", row=" + row + ",col=" + column + " returning: " + value);

            return retval;
        }

        /**
         * The edited value is written into the row's existing attribute for the column field, with
         * the branches tried in order. An AbstractAttribute value copies its raw value. For a
         * StringAttribute target, a String is stored as is and null becomes "". A value that
         * matches no branch leaves the entry unchanged. No event is fired here; editingStopped and
         * the popup listeners fire one afterwards.
         */
        @Override
        public void setValueAt(Object value, int row, int column)
        {
            TMFieldHeader header = headerItems.get(column);
            TMField fid = header.getField();
            int attrId = fid.getID();
            SingleOrderAction entry = tableItems.get(row);
            PluginAttributes attrs = entry.getAttributes();
            Attribute attribute = (Attribute) attrs.get(attrId);

            if ((row == 0 || row == 1) && (column == 18 || column == 19))
                Util.debug("attrId=" + attrId + ", row=" + row + ",col=" + column + " setting value to: " + value);

            if (value instanceof AbstractAttribute)
            {
                AbstractAttribute att = (AbstractAttribute) value;
                attribute.setValue(att.getValue());
            }
            else if (attribute instanceof StringAttribute && (value instanceof String || value == null))
            {
                if (value == null)
                    value = "";
                attribute.setValue(value);
            }
            else if (attribute instanceof StringAttribute && (value instanceof OEMessageAccount || value == null))
            {
                if (value == null)
                    value = "";
                else
                {
                    try
                    {
                        // attribute 60 holds the account number
                        Attribute acctNumber = (Attribute) attrs.get(60);
                        acctNumber.setValue(((OEMessageAccount) value).getAccountNumber());
                        value = ((OEMessageAccount)value).getAccountName();
                    }
                    catch (Exception e)
                    {
                        value = "";
                    }
                }
                attribute.setValue(value);
            }
        }

        @Override
        public int getColumnCount()
        {
            return headerItems.size();
        }

        @Override
        public int getRowCount()
        {
            return tableItems.size();
        }

        /**
         * Like the add methods, this fires no event. clearAndAddEntry fires fireTableDataChanged
         * once both of its steps are done.
         */
        public void clearTable()
        {
            tableItems.clear();
        }

        public void addRow(SingleOrderAction entry)
        {
            tableItems.add(entry);
        }

        public SingleOrderAction getRowItem(int index)
        {
            return tableItems.get(index);
        }

        @Override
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
            tableItems.add(entry);
        }

        @Override
        /**
         * We only allow editing of cells that we have specified a cell editor on. Others do NOT get one.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            boolean canEdit = false;
            TMFieldHeader header = getColumnHeader(columnIndex);
            canEdit = header.getCellEditor() != null;

            // field 24 is editable only as far as the row's boolean attribute 61716 allows
            SingleOrderAction entry = tableItems.get(rowIndex);
            TMField fid = header.getField();
            // For example, a field-24 column whose header has an editor is still read-only on a
            // row whose attribute 61716 is a false BooleanAttribute. It becomes editable on a row
            // where that attribute is true, even if the header has no editor. When the attribute
            // is absent or not a BooleanAttribute, the header rule decides.
            if (fid.getID() == 24)
            {
                Attribute attribute = (Attribute) entry.getAttributes().get(61716);
                if (attribute != null && attribute instanceof BooleanAttribute)
                {
                    canEdit = ((BooleanAttribute) attribute).getBoolean();
                }
            }

            return canEdit;
        }

    }

    /**
     * The index is passed straight to the model's row list, so callers must supply a model row
     * index.
     */
    public SingleOrderAction getRowData(int rowIndex)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        return tableModel.getRowItem(rowIndex);
    }

    /**
     * These colour hooks return fixed defaults no matter which cell is asked about.
     */
    public Color getFGColor(int rowIndex, int columnIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    public Color getBGColor(int rowIndex, int columnIndex)
    {
        return DEFAULT_BG_COLOR;
    }

    public Color getAltColor(int rowIndex, int columnIndex)
    {
        return DEFAULT_BG_ALT_COLOR;
    }

    /**
     * The view column is first mapped to its model index, so the field matches what the user sees
     * even after columns are reordered.
     */
    public TMField getFieldByViewIndex(int column)
    {
        return getFieldByModelIndex(getModelIndex(column));
    }

    /**
     * This returns null only when the model hands back no header for the index.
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

    /**
     * This maps a view column position to the model column behind it. The two differ once columns
     * have been dragged.
     */
    public int getModelIndex(int column)
    {
        int modelIndex = -1;
        TableColumn tableColumn = getColumnModel().getColumn(column);
        if (tableColumn != null)
        {
            modelIndex = tableColumn.getModelIndex();
        }
        return modelIndex;
    }

    /**
     * The row's side and delta-shares integers are read, each defaulting to 0 when absent or not
     * an IntegerAttribute. Side 1 or 99 gives red for negative shares and green for positive. Side
     * 3 gives green for negative and yellow for positive. Side 2 gives green for negative and red
     * for positive. Zero shares, any other side, or null attributes keep the default background.
     * Example: side 2 with 500 shares returns red, and with -500 returns green.
     */
    public Color getSideColor(int rowIndex)
    {
        Color returnColor = DEFAULT_BG_COLOR;

        SingleOrderAction node = getRowData(rowIndex);
        PluginAttributes attributes = node.getAttributes();
        if (attributes != null)
        {
            int side = 0;
            Object sideObj = attributes.get(sideFieldID.getID());
            if (sideObj instanceof IntegerAttribute)
            {
                side = ((IntegerAttribute) sideObj).getInteger();
            }

            int shares = 0;
            Object sharesObj = attributes.get(deltaSharesFieldID.getID());
            if (sharesObj instanceof IntegerAttribute)
            {
                shares = ((IntegerAttribute) sharesObj).getInteger();
            }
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
            if (side == 99)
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
        return returnColor;
    }

    public Color getSideForeColor(int rowIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    public Color getOEForeColor(int rowIndex)
    {
        return DEFAULT_FG_COLOR;
    }

    /**
     * Both status hooks return the colour they are given, so callers' own colours pass through
     * untouched.
     */
    public  Color getTargetStatusColor(SingleOrderAction rowData, Color initialColor)
    {
        return initialColor;
    }

    public  Color getTargetStatusForeColor(SingleOrderAction rowData, Color initialColor)
    {
        return initialColor;
    }

    /**
     * The column argument is a model index. The answer comes from the header's isEditable flag,
     * which isCellEditable does not consult.
     */
    public boolean isSpecializedColumn(int column)
    {
        RebalanceTableModel tableModel = getReblanceTableModel();
        TMFieldHeader header = tableModel.getColumnHeader(column);
        return header.isEditable();
    }

    /**
     * JTable's own handling runs first and stores the editor value through setValueAt. The model's
     * setValueAt fires no event, so the full data-changed event fired afterwards is what repaints
     * the edited value and anything that depends on it.
     */
    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);
        TableModel model = getModel();
        if (model instanceof RebalanceTableModel)
        {
            ((RebalanceTableModel) model).fireTableDataChanged();
        }
    }

    public void editingCanceled(ChangeEvent e)
    {
        super.editingCanceled(e);
    }

    /**
     * The listener is added to the editor each column holds right now, so editors installed later
     * are not covered. Columns that share one editor instance repeat the call on that instance
     * once per column.
     */
    public void addCellEditorListener(CellEditorListener listener)
    {
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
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

    /**
     * This mirrors addCellEditorListener, removing the listener once for each column that holds an
     * editor.
     */
    public void removeCellEditorListener(CellEditorListener listener)
    {
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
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
     * Each column's preferred width becomes its header text width plus the font's maximum
     * character advance. Example: a 60-pixel title with a 12-pixel advance gives 72. A column
     * whose preferred width already equals the bare text width is left unchanged.
     */
    public void resizeHeaderColumnWidth()
    {
        Font font = getFont();
        FontMetrics metrics = getFontMetrics(font);
        int advance = metrics.getMaxAdvance();

        TableColumnModel columnModel = getColumnModel();
        int columnCount = columnModel.getColumnCount();
        for (int index = 0; index < columnCount; ++index)
        {
            TableColumn column = columnModel.getColumn(index);
            int columnWidth = column.getPreferredWidth();
            String title = column.getHeaderValue().toString();
            int stringWidth = metrics.stringWidth(title);
            if (stringWidth != columnWidth)
            {
                column.setPreferredWidth(stringWidth + advance);
            }
        }
    }

    /**
     * This returns a new array of the headers in model order, so callers can modify the array
     * without affecting the model's list.
     */
    public TMFieldHeader[] getColumnHeaders()
    {
        RebalanceTableModel tableModel = getReblanceTableModel();

        return tableModel.headerItems.toArray(new TMFieldHeader[tableModel.headerItems.size()]);
    }

    /**
     * The column is widened to fit its longest displayed value. Each row's display string is
     * measured, half the maximum advance is added, and the current preferred width is kept if it
     * is larger. Cells that are not a SingleOrderActionValue, or that have no calculator value,
     * count as zero width. columnIndex is used as a view index both for the column and for
     * getValueAt.
     */
    private void doResizeSingleColumn(TMFieldHeader header, int columnIndex, FontMetrics metrics)
    {
        TableColumn column = columnModel.getColumn(columnIndex);
        int columnWidth = column.getPreferredWidth();

        int charAdvance = metrics.getMaxAdvance();
        int maxWidth = 0;

        header.getField();

        int rowCount = getRowCount();
        for (int index = 0; index < rowCount; ++index)
        {
            Object value = getValueAt(index, columnIndex);

            int valueWidth = 0;
            if (value instanceof SingleOrderActionValue)
            {
                SingleOrderActionValue entryFormat = (SingleOrderActionValue) value;
                CalculatorValue entryValue = entryFormat.getCalculatorValue();
                if (entryValue != null)
                {
                    String valueStr = entryValue.getDisplayString();
                    valueWidth = metrics.stringWidth(valueStr);

                    if (valueWidth > maxWidth)
                        maxWidth = valueWidth;
                }
            }
        }

        // The cast truncates. An advance of 13 adds 6, so an 80-pixel widest value becomes 86: a
        // 70-wide column grows to 86 and a 100-wide one stays at 100.
        maxWidth += (int) (charAdvance * 0.5);

        int finalWidth = columnWidth;

        if (maxWidth > 0 && maxWidth > columnWidth)
        {
            finalWidth = maxWidth;
        }

        column.setPreferredWidth(finalWidth);
    }

    /**
     * Columns whose header editor is an ExpireComboBoxEditor keep their current width. All other
     * columns are fitted to their content. NSwingUtils.initColumnWidths then runs last over the
     * whole table with the arguments 40, 200 and false.
     */
    public void resizeAllColumns()
    {
        Font font = getFont();
        FontMetrics metrics = getFontMetrics(font);
        TMFieldHeader[] headerList = getColumnHeaders();
        int columnCount = headerList.length;
        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex)
        {
            TMFieldHeader header = headerList[columnIndex];
            if (!(header.getCellEditor() instanceof ExpireComboBoxEditor))
            {
                doResizeSingleColumn(header, columnIndex, metrics);
            }
        }

        NSwingUtils.initColumnWidths(this, 40, 200, false);

    }

    /**
     * These are fixed answers for the display-provider contract: no conditional colours for cells
     * or rows, black for every colour key, and -1 as the highlight column index.
     */
    @Override
    public List<ConditionalColor> getCellTableConditionalColors()
    {
        return ImmutableList.of();
    }

    @Override
    public List<ConditionalColor> getRowTableConditionalColors()
    {
        return ImmutableList.of();
    }

    @Override
    public Color getColorByKey(DViewColor.ColorKey colorKey)
    {
        return Color.BLACK;
    }

    @Override
    public int getHighlightColumnIndex()
    {
        return -1;
    }

    /**
     * The base renderer runs first. Any JLabel it returns then has its text replaced by the totals
     * string, with a leading space, and this renderer takes the table's default colours and an
     * empty border.
     */
    private class TotalsCellRenderer extends AttributeRenderer
    {
        Border border = BorderFactory.createEmptyBorder();
        String totalsText = " " + PortfolioCreatePanel.TOTALS_STR;

        public TotalsCellRenderer(TypedCellRenderer<SingleOrderAction> displayProvider)
        {
            super(displayProvider);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (comp instanceof JLabel)
                ((JLabel) comp).setText(totalsText);

            setBackground(RebalanceTable.this.getBGColor(row, column));
            setForeground(RebalanceTable.this.getFGColor(row, column));
            setBorder(border);

            return comp;
        }
    }

    /**
     * One class serves both roles. As a renderer it loads the value through the editor path and
     * returns the combo itself, so the rendered cell looks like the editor. setAlignmentHint is a
     * no-op, so the alignment chosen in initCellRendererAndEditors has no effect on this column.
     */
    private class RefIDCell extends AuxUserRefEditor implements AlignmentTableCellRenderer
    {
        RefCombo refCombo = null;

        public RefIDCell(boolean isCellRenderer)
        {
            super(new RefCombo());
            refCombo = (RefCombo) editor;
            if (isCellRenderer)
                refCombo.setAutoCompleteEnabled(false);
        }

        /**
         * A SingleOrderActionValue gives its display string, and any other value gives toString. A
         * non-editable combo accepts only ref IDs it already lists. Example: "XYZ" on a
         * non-editable combo that lacks it becomes "", and null also becomes "".
         */
        protected Object transformValueToComboItem(Object value)
        {
            String refID = null;
            if (value != null)
            {
                if (value instanceof SingleOrderActionValue)
                {
                    refID = ((SingleOrderActionValue) value).getCalculatorValue().getDisplayString();
                }
                else
                {
                    refID = value.toString();
                }
                if (!refCombo.isEditableComboBox())
                {
                    if (!refCombo.containsRefID(refID))
                        refID = null;
                }
            }
            if (refID == null)
                refID = "";
            return refID;
        }

        /**
         * The chosen item is trimmed, then upper-cased unless it is exactly "Multiple". An input
         * that is blank after trimming, or null, gives null. Example: " abc " becomes "ABC", while
         * "Multiple " stays "Multiple".
         */
        protected Object transformComboItemToValue(Object value)
        {
            String refID = null;
            if (value != null)
            {
                refID = value.toString().trim();
                if (!refID.equals("Multiple"))
                {
                    refID = refID.toUpperCase();
                }
                if (refID.length() == 0)
                    refID = null;
            }

            return refID;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The editor method is reused only for its side effect of loading the value into
            // refCombo. The focus flag is then recorded so paintComponent can outline the focused
            // cell.
            super.getTableCellEditorComponent(table, value, isSelected, row, column);

            refCombo.setHasFocus(hasFocus);
            return refCombo;
        }

        @Override
        public void setAlignmentHint(AlignmentHint alignmentHint)
        {

        }
    }

    /**
     * This is the combo inside each RefIDCell. It uses the theme font, has a fixed preferred
     * height, and draws a focus-coloured outline when its rendered cell has focus.
     */
    private class RefCombo extends RefIDComboBox
    {
        boolean hasFocus = false;

        public RefCombo()
        {
            View.changeFontStatic(this, LAFSettings.getThemeFont());
        }

        void setHasFocus(boolean hasFocus)
        {
            this.hasFocus = hasFocus;
        }

        public Dimension getPreferredSize()
        {
            Dimension pref = super.getPreferredSize();
            // Only the height is forced, to 18 pixels; the width stays as the superclass computed
            // it.
            pref.height = 18;
            return pref;
        }

        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            int w = getWidth();
            int h = getHeight();
            if (hasFocus)
            {
                g.setColor(LAFSettings.getFocusColor());
                // drawRect covers width plus one pixel, so subtracting one keeps the outline
                // inside the component. On a 100-pixel-wide combo it spans x from 0 to 99.
                g.drawRect(0, 0, w - 1, h - 1);
            }
        }
    }

    /**
     * The menu is built once from the accounts that are not read-only, one item per account in
     * list order. If building one item throws, the stack trace is printed and the remaining
     * accounts are still added.
     */
    class AccountPopupMenu extends NPopupMenu
    {
        public AccountPopupMenu()
        {
            List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
            for (OEMessageAccount account : accounts)
            {
                try
                {
                    JMenuItem menu = new JMenuItem(account.getAccountName());
                    menu.addActionListener(new AccountMenuActionListener(account));
                    add(menu);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    class AccountMenuActionListener implements ActionListener
    {

        final OEMessageAccount account;

        AccountMenuActionListener(OEMessageAccount account)
        {
            this.account = account;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            RebalanceTableModel tableModel = getReblanceTableModel();
            // The column is found by its identifier, which JTable sets to the header value by
            // default. getColumnIndex throws IllegalArgumentException when no column carries that
            // identifier.
            int column = getTableHeader().getColumnModel().getColumnIndex(OrderEntryStrings.LABEL_ACCOUNT);
            int[] selectedRows = getSelectedRows();
            if (selectedRows.length != 0)
            {
                for (int row : selectedRows)
                {
                    RebalanceTable.this.setValueAt(account, row, column);
                    tableModel.fireTableChanged(new TableModelEvent(tableModel, row, row, column, TableModelEvent.UPDATE));
                }
            }
            else
            {
                for (int row = 0; row < RebalanceTable.this.getRowCount(); row++)
                {
                    RebalanceTable.this.setValueAt(account, row, column);
                }
                tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, RebalanceTable.this.getRowCount() - 1, column, TableModelEvent.UPDATE));
            }
        }
    }

    class RefIDPopupMenu extends NPopupMenu
    {

        public RefIDPopupMenu()
        {
            // The first entry of the returned array is overwritten with a single space, so the
            // first menu item stands for a blank ref ID. Its listener trims that space to "", and
            // the model stores "" when the ref ID attribute is a StringAttribute.
            String[] refIDs = OERefIDsData.getRefIDsIncludingOnesFromFile(true);
            refIDs[0] = " ";
            for (String refID : refIDs)
            {
                JMenuItem menu = new JMenuItem(refID);
                menu.addActionListener(new RefIDMenuActionListener(refID));
                add(menu);
            }
        }
    }

    /**
     * This follows the same flow as AccountMenuActionListener. It locates the column by the "Ref.
     * ID" identifier and writes the ref ID, trimmed once at construction, as a plain String.
     */
    class RefIDMenuActionListener implements ActionListener
    {

        final String refID;

        RefIDMenuActionListener(String refID)
        {
            this.refID = refID.trim();
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            RebalanceTableModel tableModel = getReblanceTableModel();
            int column = getTableHeader().getColumnModel().getColumnIndex("Ref. ID");
            int[] selectedRows = getSelectedRows();
            if (selectedRows.length != 0)
            {
                for (int row : selectedRows)
                {
                    RebalanceTable.this.setValueAt(refID, row, column);
                    tableModel.fireTableChanged(new TableModelEvent(tableModel, row, row, column, TableModelEvent.UPDATE));
                }
            }
            else
            {
                for (int row = 0; row < RebalanceTable.this.getRowCount(); row++)
                {
                    RebalanceTable.this.setValueAt(refID, row, column);
                }
                tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, RebalanceTable.this.getRowCount() - 1, column, TableModelEvent.UPDATE));
            }
        }
    }

}
