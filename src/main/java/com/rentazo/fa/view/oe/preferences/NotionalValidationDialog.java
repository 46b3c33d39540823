/*
 * Shows a dialog for picking which currencies get a notional limit and setting each limit's size.
 * Currencies move between an "available" list (listModel) and a "configured" table
 * (NotionalTableModel over a name-to-Long map). The moves can be made with the >> and << buttons,
 * a double-click, or drag and drop. Every move updates both models and then calls enableButtons so
 * the mover buttons match the new selections. Save turns the map into a "name@value#name@value"
 * string and hands it to the CurrencyLimitListener given to the constructor. Save and Cancel both
 * dispose the dialog.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementTableCellEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Listens to selection changes on both the list and the table, and to clicks on all four buttons;
 * the handlers tell the sources apart by comparing references.
 */
public class NotionalValidationDialog extends NDialog implements ListSelectionListener, ActionListener {
    private static final String CURRENCY_COLUMN_NAME = "Currency";
    private static final String VALUE_COLUMN_NAME = "Value";

    private JLabel labelAvailableCurrencies = new JLabel("Available Currencies");
    private JLabel labelConfiguredCurrencies = new JLabel("Configured Currencies");

    /**
     * Backs the available-currency list, which holds plain name strings; sortListModel keeps it in
     * sorted order with NONE last.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private CurrencyList list = new CurrencyList();
    private JButton buttonUseCurrency = new JButton(">>");
    private JButton buttonUnuseCurrency = new JButton("<<");

    /**
     * Holds the configured currencies and is shared by the table, the buttons, the double-click
     * handlers and both drop targets.
     */
    private NotionalTableModel tableModel = new NotionalTableModel();
    private CurrencyTable table = new CurrencyTable(tableModel);
    /**
     * Edits the Value column only; whatever it commits is cast to Long in
     * NotionalTableModel.setValueAt.
     */
    private TableCellEditor editor = new SizeIncrementTableCellEditor(true, true);

    private JButton buttonSave = new JButton("Save");
    private JButton buttonCancel = new JButton("Cancel");

    /**
     * Receives the built limit string on Save; it is never called on Cancel.
     */
    private SecurityPrefsView.CurrencyLimitListener securityPrefsView;

    public NotionalValidationDialog(final Container parent, final SecurityPrefsView.CurrencyLimitListener securityPrefsView,
            final String title, final boolean modal, final String currencyLimitData) {
        super(parent, title, modal);

        this.securityPrefsView = securityPrefsView;

        list.setVisibleRowCount(15);
        list.setModel(listModel);

        // The parsed map is stored by reference in the table model, so every edit, add or remove
        // in the dialog changes this same map object.
        final Map<String, Long> currencyMap = OESettingsData.parseCurrencyLimitData(currencyLimitData);

        // Sort currency list
        final Set<Currency> currencySet = new TreeSet<Currency>(new Currency.CurrencyNameComparator());
        // The TreeSet orders currencies with CurrencyNameComparator and keeps only one of any
        // currencies that comparator reports as equal.
        currencySet.addAll(Currencies.getCurrencies());

        // Populate available currencies list model with non-configured
        // currencies
        for (final Iterator<Currency> i = currencySet.iterator(); i.hasNext(); ) {
            final Currency currency = i.next();

            // Only add the currency to the listmodel if it's not in the
            // configured currency map
            final String currencyName = currency.getName();
            // A currency that already has a configured limit stays out of the available list, so
            // no name appears on both sides.
            if (!currencyMap.keySet().contains(currencyName)) {
                listModel.addElement(currencyName);
            }
        }

        // Add NONE to the available currency list unless it's already
        // configured
        final String none = "NONE";
        // NONE is not among the Currencies entries, so it is appended by hand after the sorted
        // names; this matches the "NONE last" order that sortListModel keeps later.
        if (!currencyMap.keySet().contains(none)) {
            listModel.addElement(none);
        }

        // Configure table and its cell editor
        ((SizeIncrementTableCellEditor) editor).addFocusOnChangeListener();
        // Column 1 is the Value column, the only column isCellEditable allows to be edited.
        final TableColumn col = table.getColumnModel().getColumn(1);
        col.setCellRenderer(new NotionalSizeRenderer());
        col.setCellEditor(editor);

        // enable drag and drop
        table.setDragEnabled(true);

        // add double-click listener
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doDoubleClick(e, table.getSelectedRow());
                }
            }

            /**
             * Handle double-click events
             *
             * @param selectedRow
             *            double-clicked row
             */
            private void doDoubleClick(final MouseEvent e, final int selectedRow) {
                // getSelectedRow returns -1 when a double-click lands with no row selected, so
                // nothing moves in that case.
                if (selectedRow != -1) {
                    final String currencyString = tableModel.getKey(selectedRow);
                    listModel.addElement(currencyString);
                    sortListModel();
                    // Removing the row also deletes its key from the shared map, so the currency's
                    // limit is dropped and is not in the string built on Save.
                    tableModel.removeCurrency(selectedRow);
                    tableModel.fireTableDataChanged();
                    enableButtons();
                }
            }
        });

        // Single selection keeps the buttons, double-clicks and row lookups down to exactly one
        // item at a time.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // enable drag and drop
        list.setDragEnabled(true);
        table.setDragEnabled(true);

        buttonUseCurrency.addActionListener(this);
        buttonUnuseCurrency.addActionListener(this);
        buttonSave.addActionListener(this);
        buttonCancel.addActionListener(this);
        list.addListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        list.addMouseListener(new CurrencyListMouseListener());

        final CellConstraints cell = new CellConstraints();

        // Create the button mover panel
        final JPanel panelMover = new JPanel(new FormLayout("fill:default:grow",
                "3dlu:grow, default, 6dlu, default, 3dlu:grow"));
        // Rows 2 and 4 hold the buttons, and the growing 3dlu rows above and below center the pair
        // vertically next to the list and table.
        panelMover.add(buttonUseCurrency, cell.xy(1, 2));
        panelMover.add(buttonUnuseCurrency, cell.xy(1, 4));

        // Add button panel
        final JPanel panelButton = new LAFButtonbarPanel(new FormLayout("6dlu:grow, default, 6dlu, default, 6dlu",
                "3dlu, default, 3dlu"));
        panelButton.add(buttonSave, cell.xy(2, 2));
        panelButton.add(buttonCancel, cell.xy(4, 2));

        // Create main panel
        final JPanel panelMain = new JPanel(new FormLayout(
                "fill:[60dlu, default]:grow, 5dlu, fill:[25dlu,default], 5dlu, fill:[120dlu, default]:grow",
                "default, 2dlu, fill:default:grow"));
        // The main grid has three columns: available list in column 1, mover buttons in column 3
        // and configured table in column 5, with labels in row 1 and the scroll panes in row 3.
        panelMain.setBorder(new EmptyBorder(15, 15, 15, 15));
        panelMain.add(labelAvailableCurrencies, cell.xy(1, 1));
        panelMain.add(labelConfiguredCurrencies, cell.xy(5, 1));
        panelMain.add(new JScrollPane(list), cell.xy(1, 3));
        panelMain.add(panelMover, cell.xy(3, 3));
        panelMain.add(new JScrollPane(table), cell.xy(5, 3));

        // Buildup dialog
        add(panelMain, BorderLayout.CENTER);
        add(panelButton, BorderLayout.SOUTH);

        // The map must be set before the table asks for rows, because NotionalTableModel reads
        // currencyMap without a null check.
        tableModel.setCurrencyMap(currencyMap);
        enableButtons();
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        NSwingUtils.initRowHeight(table, LAFSettings.getDialogFont());

        pack();
        // The fixed scaled size replaces the size pack() chose, and the dialog is centered only
        // after it, so centering uses the final size.
        setSize(ScaleUtil.deriveSize(460), ScaleUtil.deriveSize(460));
        NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, 0, ScaleUtil.deriveSize(50), ScaleUtil.deriveSize(200));
        ViewUtil.centerOnParent(parent, this);
        // Gives the controls fixed component names so they can be looked up by name.
        addComponentNames();
    }// NotionalValidationDialog

    private void addComponentNames() {
        buttonUseCurrency.setName("button.use.currency");
        buttonUnuseCurrency.setName("button.unuse.currency");
        buttonSave.setName("button.save");
        buttonCancel.setName("button.cancel");
        list.setName("list.currencies");
        table.setName("table.configured.currencies");
    }

    /**
     * Sort the list model by name (with NONE at the end) as it is possible that
     * the user removed a currency configuration.
     */
    private void sortListModel() {
        // Records whether NONE was present rather than copying it, so that it can be put back at
        // the end instead of being sorted in with the names.
        boolean foundNone = false;
        final int listSize = listModel.getSize();
        final List<String> listData = new ArrayList<String>(listSize);

        // Find NONE and remove the element
        for (int i = 0; i < listSize; i++) {
            // Example: a model of [USD, NONE, EUR] gives listData [USD, EUR] and foundNone true;
            // this becomes [EUR, USD] after sorting and [EUR, USD, NONE] after re-adding.
            if (!"NONE".equals(listModel.get(i).toString())) {
                listData.add(listModel.get(i).toString());
            } else {
                foundNone = true;
            }
        }

        // Sort the list data without none
        Collections.sort(listData);

        // Readd the sorted list data, then add NONE if it was found above
        listModel.clear();
        for (int i = 0; i < listData.size(); i++) {
            listModel.addElement(listData.get(i));
        }
        if (foundNone) {
            listModel.addElement("NONE");
        }
    }

    /**
     * Each mover button is enabled only while its own side has a selection, so the handlers below
     * also check for -1 before using an index.
     */
    private void enableButtons() {
        buttonUseCurrency.setEnabled(list.getSelectedIndex() != -1);
        buttonUnuseCurrency.setEnabled(table.getSelectedRow() != -1);
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        enableButtons();
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // Use: takes the selected name out of the list and configures it with a starting limit of
        // 0, which the user then edits in the Value column.
        if (actionEvent.getSource() == buttonUseCurrency) {
            final int selectedIndex = list.getSelectedIndex();
            if (selectedIndex != -1) {
                final String currencyString = listModel.remove(selectedIndex).toString();
                tableModel.addCurrency(currencyString, 0);
                tableModel.fireTableDataChanged();
                enableButtons();
            }
        } else if (actionEvent.getSource() == buttonUnuseCurrency) {
            final int selectedRow = table.getSelectedRow();
            if (selectedRow != -1) {
                final String currencyString = tableModel.removeCurrency(selectedRow);
                listModel.addElement(currencyString);
                // The name is appended first and then sortListModel puts it back in place, so the
                // list keeps its sorted order with NONE last.
                sortListModel();
                tableModel.fireTableDataChanged();
                enableButtons();
            }
        } else if (actionEvent.getSource() == buttonCancel) {
            // Cancel leaves the parsed map changed by any edits but drops it with the dialog,
            // because nothing reaches the listener.
            dispose();
        } else if (actionEvent.getSource() == buttonSave) {
            // Build the preference string and send back to the SecurityPrefView
            securityPrefsView.saveCurrencyLimitPref(buildCurrencyLimitString());
            dispose();
        }
    }// actionPerformed

    /**
     * Build the currency limit preference String.
     *
     * @return A <code>String</code> representing all the configured currencies
     */
    private String buildCurrencyLimitString() {
        // The output has no trailing separator: "#" is written before every entry except the
        // first. Example: a map of EUR=1000000 and USD=500 gives "EUR@1000000#USD@500", in the
        // map's iteration order. An empty map gives "".
        final StringBuilder stringBuilder = new StringBuilder();

        final Map<String, Long> currencyMap = tableModel.getCurrencyMap();
        for (final Iterator<Map.Entry<String, Long>> i = currencyMap.entrySet().iterator(); i.hasNext(); ) {
            final Map.Entry<String, Long> mapEntry = i.next();
            final String currencyName = mapEntry.getKey();
            final Long currencyVal = mapEntry.getValue();
            if (stringBuilder.length() > 0) {
                stringBuilder.append("#");
            }
            stringBuilder.append(currencyName);
            stringBuilder.append("@");
            stringBuilder.append(currencyVal);
        }

        return stringBuilder.toString();
    }

    /**
     * The NotionalTableModel contains the currency name and maximum allowable
     * size for that currency.
     */
    protected static class NotionalTableModel extends AbstractTableModel {

        /**
         * Set once by setCurrencyMap and shared with the dialog; the model never copies it.
         */
        private Map<String, Long> currencyMap;

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return 2;
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            return currencyMap.size();
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(final int row, final int column) {
            switch (column) {
            case 0:
                // currency
                return getKey(row);
            case 1:
                // value
                return currencyMap.get(getKey(row));
            default:
                return null;
            }
        }

        private String getKey(final int row) {
            // Row i is the i-th key in the map's iteration order, so row positions follow that
            // order and shift after adds and removes. A fresh key list is built on every call, so
            // each lookup costs time proportional to the number of configured currencies.
            return new ArrayList<String>(currencyMap.keySet()).get(row);
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int,
         *      int)
         */
        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            // We know it is the value column
            final String key = getKey(row);
            // Only column 1 is editable, so the column argument is ignored here; a value that is
            // not a Long would throw ClassCastException.
            currencyMap.put(key, (Long) value);
        }

        /**
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
        public boolean isCellEditable(final int row, final int column) {
            return (column == 1);
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(final int column) {
            switch (column) {
            case 0:
                return CURRENCY_COLUMN_NAME;
            case 1:
                return VALUE_COLUMN_NAME;
            default:
                return null;
            }
        }

        public void setCurrencyMap(final Map<String, Long> currencyMap) {
            this.currencyMap = currencyMap;
        }

        public void addCurrency(final String currencyString, final long value) {
            // Adding a name that is already a key replaces its value instead of adding a second
            // row.
            currencyMap.put(currencyString, value);
        }

        /**
         * Returns the removed name so the callers can put it back in the available list.
         */
        public String removeCurrency(final int row) {
            final String key = getKey(row);
            currencyMap.remove(key);
            return key;
        }

        public Map<String, Long> getCurrencyMap() {
            return currencyMap;
        }
    }// NotionalTableModel

    private static class NotionalSizeRenderer extends DefaultTableCellRenderer {

        /**
         * Groups digits in threes with no decimals. Example: 1500000 is displayed as "1,500,000".
         */
        private final NumberFormat NUMBER_FORMAT = new DecimalFormat("###,###,###");

        public NotionalSizeRenderer() {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * Return a formated quantity
         */
        @Override
        public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            // The Long is turned into the grouped text before the default renderer is called, so
            // the right-aligned label shows the formatted text.
            value = NUMBER_FORMAT.format(value);
            final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setFont(table.getFont());
            return c;
        }

    }// NotionalSizeRenderer

    class CurrencyListMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent e) {
            // Same move as the >> button, started by double-clicking an item in the available
            // list.
            if (e.getClickCount() == 2) {
                doDoubleClick(e, list.getSelectedIndex());
            }
        }

        /**
         * Handle double-click events
         *
         * @param selectedRow
         *            double-clicked row
         */
        private void doDoubleClick(final MouseEvent e, final int selectedRow) {

            if (selectedRow != -1) {
                final String currencyString = listModel.remove(selectedRow).toString();
                // A currency moved by double-click starts with value 0, just as one moved with the
                // >> button.
                tableModel.addCurrency(currencyString, 0);
                tableModel.fireTableDataChanged();
                enableButtons();
            }
        }
    }

    class CurrencyTable extends JTable implements DropTargetListener {

        private NotionalTableModel notionalTableModel = null;

        public CurrencyTable(final NotionalTableModel tableModel) {
            super(tableModel);
            notionalTableModel = tableModel;
            // INSERT mode shows an insertion line while dragging; the row position is not used by
            // doDrop, which only adds to the map.
            setDropMode(DropMode.INSERT);
            // Registers the table itself as the listener for drops onto it, so drop below gets the
            // dragged text.
            new DropTarget(this, this);
            setFillsViewportHeight(true);
        }

        /** {@inheritDoc} */
        @Override
        public void dragEnter(final DropTargetDragEvent event) {
            // Accepts whatever action the drag source offers, so list items and table rows can
            // both be dropped.
            event.acceptDrag(event.getDropAction());
        }

        /**
         * Keeps the text before the first tab. Example: a dragged table row exported as
         * "EUR\t1000" yields "EUR", and a plain list item "EUR" yields itself.
         */
        private String getCurrencyType(final String currencyString) {
            final String delims = "[\t]";
            final String[] tokens = currencyString.split(delims);
            return tokens[0];
        }

        /** {@inheritDoc} */
        @Override
        public void dragOver(final DropTargetDragEvent dtde) {

        }

        /** {@inheritDoc} */
        @Override
        public void dropActionChanged(final DropTargetDragEvent dtde) {
        }

        /** {@inheritDoc} */
        @Override
        public void dragExit(final DropTargetEvent event) {
        }

        /** {@inheritDoc} */
        @Override
        public void drop(final DropTargetDropEvent event) {
            try {
                // The drop must be accepted before the transfer data is read, and any failure
                // while reading ends up in the catch, which reports the drop as failed.
                event.acceptDrop(event.getDropAction());
                final String currencyString = event.getTransferable().getTransferData(DataFlavor.stringFlavor)
                        .toString();
                final String currencyType = getCurrencyType(currencyString);

                // Text that starts with a tab gives an empty first token and is ignored, but the
                // drop is still reported as complete.
                if (!currencyType.equals("")) {
                    doDrop(event, currencyType);
                }
                event.dropComplete(true);
            } catch (final Exception exc) {
                exc.printStackTrace();
                event.dropComplete(false);
            }
        }

        public void doDrop(final DropTargetDropEvent event, final String currencyType) {
            // An already configured currency keeps its value; a new one starts with value 0.
            if (!notionalTableModel.getCurrencyMap().containsKey(currencyType)) {
                // An already configured currency keeps its value; a new one starts with value 0.
                notionalTableModel.addCurrency(currencyType, 0);
            }
            notionalTableModel.fireTableDataChanged();
            // Removes the name from the available list, so a currency dragged from the list ends
            // up on the table side only.
            listModel.removeElement(currencyType);

        }

    }

    class CurrencyList extends JList implements DropTargetListener {

        DropTarget dropTarget = null;
        /**
         * Refers to this CurrencyList itself and hides the dialog's list field inside this class.
         */
        CurrencyList list = null;

        public CurrencyList() {
            super();
            list = this;
            list.setDropMode(DropMode.INSERT);
            // Makes the list its own drop target, so rows dragged back from the table arrive in
            // drop below.
            dropTarget = new DropTarget(this, this);
        }

        /** {@inheritDoc} */
        @Override
        public void dragEnter(final DropTargetDragEvent event) {
            event.acceptDrag(event.getDropAction());
        }

        private String getCurrencyType(final String currencyString) {
            final String delims = "[\t]";
            final String[] tokens = currencyString.split(delims);
            return tokens[0];
        }

        @Override
        public void drop(final DropTargetDropEvent event) {
            try {
                event.acceptDrop(event.getDropAction());
                final String currencyString = event.getTransferable().getTransferData(DataFlavor.stringFlavor)
                        .toString();
                final String currencyType = getCurrencyType(currencyString);
                if (!currencyType.equals("")) {
                    doDrop(event, currencyType);
                }
                // Completion is reported through the drop target context, the path drop uses when
                // the data was read without error.
                event.getDropTargetContext().dropComplete(true);
            } catch (final Exception ex) {
                ex.printStackTrace();
                // The drop is reported as failed when reading or parsing the data failed.
                event.getDropTargetContext().dropComplete(false);
            }
        }

        public void doDrop(final DropTargetDropEvent event, final String currencyType) {
            // The containment check keeps a name that is dropped from the list back onto the list
            // from being added twice.
            if (!listModel.contains(currencyType)) {
                listModel.addElement(currencyType);
            }
            // Sorting after the add puts a returned currency back into name order with NONE last.
            sortListModel();
            // The table was built on this same model, so the reassignment leaves the shared
            // tableModel field pointing at the same object.
            tableModel = (NotionalTableModel) table.getModel();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                final String tableRowCurrencyType = tableModel.getKey(i);
                // The loop stops after the first match; it must break because removeCurrency
                // changes the map, so the row positions that getKey computes shift after a
                // removal.
                if (tableRowCurrencyType.equals(currencyType)) {
                    tableModel.removeCurrency(i);
                    tableModel.fireTableDataChanged();
                    break;
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public void dropActionChanged(final DropTargetDragEvent event) {
        }

        /** {@inheritDoc} */
        @Override
        public void dragOver(final DropTargetDragEvent dtde) {

        }

        /** {@inheritDoc} */
        @Override
        public void dragExit(final DropTargetEvent event) {
        }

    }

}// NotionalValidationDialog
