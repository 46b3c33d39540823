/*
 * Describes one column of the confirm tables: its header text, value class, editability, cell
 * editor, renderer, numeric key and popup editor. Static factories pick the concrete kind from its
 * source: a trading field header (including the checkbox and expire combo box headers), a
 * destination extra-info entry, or an algo strategy. apply then installs the chosen editor and
 * renderer on a TableColumn. The field-header and extra-info kinds look up shared editor stores
 * first and fall back to their own defaults, while the algo kind keeps one editor and renderer per
 * instance.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.consolidator.confirm.components.CheckboxFieldHeader;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.components.ExpireComboBoxFieldHeader;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.AlgoParameterEditorPopup;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.AlgoParameterTableCell;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.CBFieldEditorStore;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.ExDestEditorStore;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.MenuEditorPopup;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.OrderDetailCellRenderer;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.TextEditorPopup;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Currency;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public abstract class ActionFieldColumnModel {
    /**
     * Column key that every algo-parameter column reports, whatever its strategy.
     */
    public static final int ALGO_STRATEGY_PARAMETER_KEY = 437;

    public abstract String getHeaderName();

    public abstract Class<?> getColumnClass();

    public abstract boolean isEditable();

    public abstract TableCellEditor getCellEditor();

    public abstract TableCellRenderer getCellRenderer();

    public abstract int getColumnKey();

    public abstract JPopupMenu getPopupEditor();

    public static ActionFieldColumnModel create(TMFieldHeader fld) {
        return new FieldHeaderColumnModel(fld);
    }

    public static ActionFieldColumnModel createCheckbox() {
        return new FieldHeaderColumnModel(new CheckboxFieldHeader());
    }

    public static ActionFieldColumnModel createExpireComboBoxHeader() {
        return new FieldHeaderColumnModel(new ExpireComboBoxFieldHeader());
    }

    public static ActionFieldColumnModel create(OEDestinationExtraInfoEntry exDest) {
        return new ExDestColumnModel(exDest);
    }

    public static ActionFieldColumnModel create(AlgoStrategy x) {
        return new AlgoParametersTMColumnModel(x);
    }

    /**
     * A null editor leaves the column's current editor in place. The renderer is always replaced:
     * whatever getCellRenderer returns, even null, is wrapped in an OrderDetailCellRenderer.
     */
    public void apply(TableColumn col) {
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            col.setCellEditor(editor);
        }
        TableCellRenderer renderer = new OrderDetailCellRenderer(getCellRenderer());
        col.setCellRenderer(renderer);
    }

    /**
     * Column backed by a trading field header; its key is the ID of the header's field.
     */
    private static class FieldHeaderColumnModel extends ActionFieldColumnModel {
        private TMFieldHeader header = null;
        private String predefinedHeader = null;

        private FieldHeaderColumnModel(TMFieldHeader header) {
            super();
            this.header = header;
            // Needs header set first, since getColumnKey reads it. A resource-defined header for
            // the key, when present, wins over the header's own name.
            this.predefinedHeader = ConfirmResource.getColumnHeader(getColumnKey());
        }

        /**
         * Lazily fills the header's editor. If the header has none, the store entry for this key
         * is looked up and stored on the header, so later calls return that same editor. Returns
         * null when neither supplies one.
         */
        public TableCellEditor getCellEditor() {
            TableCellEditor editor = header.getCellEditor();
            if (editor == null) {
                editor = CBFieldEditorStore.getInstance().getEditor(getColumnKey());
                if (editor != null) {
                    header.setCellEditor(editor);
                }
            }
            return editor;
        }

        /**
         * Only checkbox headers carry their own renderer. Otherwise, or when that renderer is
         * null, the store's renderer for the key is used. Unlike the editor, the result is not
         * stored on the header.
         */
        public TableCellRenderer getCellRenderer() {
            TableCellRenderer renderer = null;
            if (header instanceof CheckboxFieldHeader) {
                renderer = ((CheckboxFieldHeader) header).getRenderer();
            }
            if (renderer == null) {
                renderer = CBFieldEditorStore.getInstance().getRenderer(getColumnKey());
            }
            return renderer;
        }

        public Class<?> getColumnClass() {
            return header.getColumnClass();
        }

        public int getColumnKey() {
            return header.getField().getID();
        }

        public String getHeaderName() {
            String headerName = null;
            if (predefinedHeader != null) {
                headerName = predefinedHeader;
            } else {
                headerName = header.getHeaderName();
            }
            return headerName;
        }

        public boolean isEditable() {
            return header.isEditable();
        }

        /**
         * Same lazy fill as the editor: once found, the store's popup is cached on the header.
         */
        public NPopupMenu getPopupEditor() {
            NPopupMenu menu = header.getPopupMenu();
            if (menu == null) {
                menu = CBFieldEditorStore.getInstance().getPopup(getColumnKey());
                if (menu != null) {
                    header.setPopupMenu(menu);
                }
            }
            return menu;
        }

        /**
         * Falls back to Object's text when the header name is null or empty, so list displays
         * still show something.
         */
        public String toString() {
            String header = getHeaderName();
            if (header != null && header.length() > 0) {
                return header;
            }
            return super.toString();
        }
    }

    /**
     * Column for a destination extra-info entry, keyed by the entry's custom FIX message ID.
     */
    public static class ExDestColumnModel extends ActionFieldColumnModel {
        private OEDestinationExtraInfoEntry entry = null;

        private ExDestColumnModel(OEDestinationExtraInfoEntry entry) {
            super();
            this.entry = entry;
        }

        /**
         * A store editor is used when one exists. Otherwise a new editor is built on every call: a
         * combo box for entries with options, and a text field for the rest.
         */
        public TableCellEditor getCellEditor() {
            TableCellEditor editor = ExDestEditorStore.getInstance().getEditor(entry);
            if (editor == null) {
                if (isListField()) {
                    editor = new ComboBoxEditor(entry.getOptions());
                } else {
                    editor = new DefaultEditor();
                }
            }
            return editor;
        }

        public TableCellRenderer getCellRenderer() {
            return ExDestEditorStore.getInstance().getRenderer(entry);
        }

        /**
         * Maps the entry type code to the value class: 1 gives Integer; 2, 5 and 11 give Date; 3
         * gives Double; 7 gives Currency; 8 gives Boolean. Codes 4 and 6, and any unlisted code,
         * give String.
         */
        public Class<?> getColumnClass() {
            int type = entry.getType();
            switch (type) {
                case 1:
                    return Integer.class;
                case 2:
                    return Date.class;
                case 3:
                    return Double.class;
                case 4:
                    return String.class;
                case 5:
                    return Date.class;
                case 6:
                    return String.class;
                case 7:
                    return Currency.class;
                case 8:
                    return Boolean.class;
                case 11:
                    return Date.class;

                default:
                    return String.class;
            }
        }

        public int getColumnKey() {
            return entry.getCustomFixMessageID();
        }

        public int getEntryType() {
            return entry.getType();
        }

        /**
         * Required entries get a leading asterisk, e.g. the title Account becomes *Account.
         */
        public String getHeaderName() {
            String title = entry.getTitle();
            if (entry.isRequired()) {
                title = "*" + title;
            }
            return title;
        }

        /**
         * A null entry reads as not editable.
         */
        public boolean isEditable() {
            boolean editable = false;
            if (entry != null) {
                editable = entry.isMutable();
            }
            return editable;
        }

        public JPopupMenu getPopupEditor() {
            return getEditablePopupMenu();
        }

        /**
         * The store popup comes first. Otherwise a new popup is created on each call, either a
         * menu of options or a text popup.
         */
        private JPopupMenu getEditablePopupMenu() {
            JPopupMenu menu = ExDestEditorStore.getInstance().getPopup(entry);
            if (menu == null) {
                menu = createEditorPopup();
            }
            return menu;
        }

        private JPopupMenu createEditorPopup() {
            return (isListField()) ? createListEditorPopup() : createDefaultEditorPopup();
        }

        /**
         * Null or zero-length options mean the entry takes free text.
         */
        private boolean isListField() {
            String[] opts = entry.getOptions();
            return (opts != null && opts.length > 0);
        }

        private MenuEditorPopup createListEditorPopup() {
            return new MenuEditorPopup(entry.getOptions());
        }

        private TextEditorPopup createDefaultEditorPopup() {
            // Text popup prefilled with the entry's default value.
            TextEditorPopup popup = new TextEditorPopup("Selection Value");
            popup.setValue(entry.getDefaultValue());
            return popup;
        }
    }

    /**
     * Combo box editor over fixed option strings. Any item change commits the edit at once, so
     * picking an option ends editing without a further key or click.
     */
    private static class ComboBoxEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
        private JComboBox comboBox;

        private ComboBoxEditor(String[] opts) {
            super();
            comboBox = new JComboBox(opts);
            comboBox.addItemListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            // Shows the cell's current value as the selection when editing starts. Because the
            // combo box is not editable, a value that is not among the options leaves the
            // selection unchanged.
            comboBox.setSelectedItem(value);
            return comboBox;
        }

        public Object getCellEditorValue() {
            return comboBox.getSelectedItem();
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            fireEditingStopped();
        }

    }

    /**
     * Text field editor whose editability on a mouse event is decided per cell by the order detail
     * model.
     */
    private static class DefaultEditor extends DefaultCellEditor {

        private DefaultEditor() {
            super(new JTextField());
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            // On order detail tables a mouse event defers to the model's per-cell rule, at the
            // model row and column of the clicked cell. This bypasses the text editor's usual
            // two-click threshold. All other events keep the standard rule.
            if (anEvent instanceof MouseEvent) {
                MouseEvent smEvent = (MouseEvent) anEvent;
                Object source = anEvent.getSource();
                if (source instanceof EnhancedJTable) {
                    EnhancedJTable table = (EnhancedJTable) source;
                    int rowIndex = table.rowAtPoint(smEvent.getPoint());
                    int columnIndex = table.columnAtPoint(smEvent.getPoint());
                    // rowAtPoint returns -1 outside any row, and converting -1 is not valid when a
                    // row sorter is installed, so it is passed on unconverted.
                    if (rowIndex >= 0) {
                        rowIndex = table.convertRowIndexToModel(rowIndex);
                    }
                    // convertColumnIndexToModel returns a negative index unchanged, so no guard is
                    // needed here.
                    columnIndex = table.convertColumnIndexToModel(columnIndex);
                    TableModel model = table.getModel();
                    if (model instanceof OrderDetailTableModel) {
                        OrderDetailTableModel odtModel = (OrderDetailTableModel) model;
                        return odtModel.isCellEditable(rowIndex, columnIndex);
                    }
                }
            }
            return super.isCellEditable(anEvent);
        }
    }

    /**
     * Column for an algo strategy's parameters. Its renderer and editor are created once per
     * column model and returned on every call.
     */
    public static class AlgoParametersTMColumnModel extends ActionFieldColumnModel {
        private AlgoStrategy algoStrategy;
        private TableCellRenderer renderer = AlgoParameterTableCell.createRenderer();
        private TableCellEditor editor = AlgoParameterTableCell.createEditor();

        private AlgoParametersTMColumnModel(AlgoStrategy strategy) {
            this.algoStrategy = strategy;
        }

        public TableCellEditor getCellEditor() {
            return editor;
        }

        public TableCellRenderer getCellRenderer() {
            return renderer;
        }

        public Class<?> getColumnClass() {
            return AlgoStrategy.class;
        }

        public int getColumnKey() {
            return ALGO_STRATEGY_PARAMETER_KEY;
        }

        public String getHeaderName() {
            return "Algo Parameters";
        }

        /**
         * Editable by default, including when no strategy is set. It turns false when the strategy
         * has no algo parameters, or when its destination is custom and that custom destination
         * does not show its parameters. For example, a strategy with parameters on such a custom
         * destination is not editable.
         */
        public boolean isEditable() {
            boolean editable = true;
            if (algoStrategy != null) {
                if (!algoStrategy.hasAlgoParameters()) {
                    editable = false;
                }
                AlgoDestination algoDest = algoStrategy.getAlgoDestination();
                if (algoDest != null && algoDest.isCustomDestination()) {
                    CustomDestination d = algoDest.getCustomDestination();
                    if (d != null && !d.isViewableParams()) {
                        editable = false;
                    }
                }
            }
            return editable;
        }

        /**
         * A fresh popup is built on each call.
         */
        public JPopupMenu getPopupEditor() {
            AlgoParameterEditorPopup popup = new AlgoParameterEditorPopup();
            return popup;
        }

        /**
         * The header name is a fixed non-empty string, so this always returns it.
         */
        public String toString() {
            String header = getHeaderName();
            if (header != null && header.length() > 0) {
                return header;
            }
            return super.toString();
        }
    }
}
