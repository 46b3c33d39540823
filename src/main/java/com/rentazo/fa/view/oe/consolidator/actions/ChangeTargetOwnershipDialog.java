/*
 * Dialog for taking or releasing ownership of order targets; the mode comes from the
 * isTakeOwnership flag given to the constructor. From the supplied providers it keeps only target
 * providers whose ownership would change, records them in changeEntries and adds one table row for
 * each, with a checked box in the first column. On OK it drops entries that are unchecked, or that
 * have a pending quantity while the release-of-pending setting is off. It then sends a
 * change-ownership message for each remaining entry and disposes the dialog. Row i of the table
 * and element i of changeEntries refer to the same target.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ChangeTargetOwnershipDialog extends NDialog implements ActionListener {

    /**
     * Looked up once at class load; the take or release variant of each string is picked per
     * instance from isTakeOwnership.
     */
    private static final String TAKE_TITLE = theStringBundle.getString("CTOD_Title_Take");
    private static final String RELEASE_TITLE = theStringBundle.getString("CTOD_Title_Release");
    private static final String TAKE_TEXT = theStringBundle.getString("CTOD_Take_Text");
    private static final String RELEASE_TEXT = theStringBundle.getString("CTOD_Release_Text");
    private static final String TAKE_OWNERSHIP_STR = theStringBundle.getString("CTOD_Take_Ownership");
    private static final String RELEASE_OWNERSHIP_STR = theStringBundle.getString("CTOD_Release_Ownership");

    /**
     * Used both as the last column header and as the lookup key in setColumnWidths, so both places
     * depend on this one string.
     */
    private static final String TGT_SHORT_ID_STR = "TgtShortID";

    private final boolean isTakeOwnership;

    private JTable table;
    private final List<? extends AbstractCalculatorProvider> entries;
    /**
     * Targets shown in the table, in row order; filled by loadTableModel and trimmed by the OK
     * handler before changeOwnership sends messages for what remains.
     */
    private final List<TargetCalculatorProvider> changeEntries = new ArrayList<TargetCalculatorProvider>();

    /**
     * Field read by hasPending; it has the same key as the value shown in the PendQty column.
     */
    private static final TMField pendingField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36877");

    /**
     * When true, targets with pending quantity may be listed for release and are kept at OK time;
     * when false they are filtered out in both places.
     */
    final boolean allowReleaseOwnershipOfPending;

    public ChangeTargetOwnershipDialog(final Container parent, final List<? extends AbstractCalculatorProvider> entries,
            final boolean isTakeOwnership) {

        super(parent, isTakeOwnership ? TAKE_TITLE : RELEASE_TITLE, true);

        this.entries = entries;
        this.isTakeOwnership = isTakeOwnership;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);

        final OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // Read once per dialog with false as the fallback, so pending targets are held back unless
        // the property is explicitly true.
        allowReleaseOwnershipOfPending = defaults.getBooleanProperty(null,
                "tms.allow.pending.target.orders.release.ownership", false);

        setResizable(true);

        addComponents();
        pack();
        setDefaultLocation(parent);

        getOKButton().setEnabled(true);

        setVisible(true);
    }

    private void addComponents() {
        // Three columns put 10px margins around a growing middle; the rows give a fixed 43px band
        // for the text and a growing band for the table.
        final FormLayout layout = new FormLayout("10px, default:grow, 10px", "10px, fill:43px, 10px, fill:default:grow, 10px");
        final CellConstraints cc = new CellConstraints();

        final JPanel main = new JPanel();
        main.setPreferredSize(new Dimension(600, 250));
        main.setLayout(layout);

        final String changeText = isTakeOwnership ? TAKE_TEXT : RELEASE_TEXT;

        final JTextArea textArea = new JTextArea();
        textArea.setBorder(new CompoundBorder(new LineBorder(Color.BLACK), new LineBorder(Color.WHITE, 5)));
        textArea.setFont(FontList.getDefaultFont());
        textArea.setEditable(false);

        textArea.setText(changeText);

        main.add(textArea, cc.xy(2, 2));

        final JPanel tablePanel = new JPanel(new BorderLayout());
        final TableModel model = createTableModel();
        table = new JTable(model);

        // Columns keep their preferred widths and the scroll pane scrolls horizontally when they
        // overflow, instead of squeezing ten columns into 600px.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Must run after the table exists, because it finds columns by their header names.
        setColumnWidths();

        final JScrollPane scrollPane = new JScrollPane(table);
        tablePanel.add(scrollPane);

        main.add(tablePanel, cc.xy(2, 4));

        this.getContentPane().add(main, BorderLayout.CENTER);
    }

    private TableModel createTableModel() {

        // The two header sets differ only in the first label; the order here must match the order
        // in which loadTableModel adds the cell values.
        final String[] takeCols = {
                ChangeTargetOwnershipDialog.TAKE_OWNERSHIP_STR, "Side", "Symbol", "OrigQty", "TgtLvsQty", "Account", "AssgnUser",
                "TgtPx", "PendQty", ChangeTargetOwnershipDialog.TGT_SHORT_ID_STR };

        final String[] releaseCols = {
                ChangeTargetOwnershipDialog.RELEASE_OWNERSHIP_STR, "Side", "Symbol", "OrigQty", "TgtLvsQty", "Account", "AssgnUser",
                "TgtPx", "PendQty", ChangeTargetOwnershipDialog.TGT_SHORT_ID_STR };

        OwershipTableModel model;

        if (isTakeOwnership) {
            // Starts with zero rows; loadTableModel adds every row.
            model = new OwershipTableModel(takeCols, 0);
        }
        else {
            model = new OwershipTableModel(releaseCols, 0);
        }

        loadTableModel(model);

        return model;
    }

    private void loadTableModel(final DefaultTableModel model) {

        // Cleared first so changeEntries and the table rows stay in step; each add to
        // changeEntries below is paired with exactly one addRow.
        changeEntries.clear();
        for (final Iterator itrEntry = entries.iterator(); itrEntry.hasNext();) {
            final AbstractCalculatorProvider ap = (AbstractCalculatorProvider) itrEntry.next();
            // Providers that are not targets, and targets whose key-517 value is null, are skipped
            // and never shown.
            if (ap instanceof TargetCalculatorProvider) {
                final CalculatorValue assignedUser = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-517", ap);
                if (assignedUser != null) {
                    boolean changeOwnership = false;
                    final String userString = OEServerConnection.getOEUserID();
                    final String assignedUserString = assignedUser.getDisplayString();
                    // A target whose key-517 value differs from the current OE user ID (ignoring
                    // case) is listed only when taking. A matching one is listed only when
                    // releasing, and then only if it has no pending quantity or the allow setting
                    // is true. Example: releasing with the setting off, a matching target with a
                    // pending quantity of 200 is left out.
                    if (!userString.equalsIgnoreCase(assignedUserString)) {
                        // The target is not belong to me.
                        if (isTakeOwnership) {
                            changeOwnership = true;
                        }
                    }
                    else {
                        if (!isTakeOwnership && (!hasPending(ap) || allowReleaseOwnershipOfPending)) {
                            // The target is belonging to me.
                            changeOwnership = true;
                        }
                    }

                    if (changeOwnership) {
                        changeEntries.add((TargetCalculatorProvider) ap);

                        final CalculatorValue side = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-26", ap);
                        final CalculatorValue symbol = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-19", ap);
                        final CalculatorValue origQty = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-24638", ap);
                        final CalculatorValue tgtLvsQty = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36872", ap);
                        final CalculatorValue account = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-145", ap);
                        final CalculatorValue assgnUser = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-517", ap);
                        final CalculatorValue tgtPx = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-65531", ap);
                        final CalculatorValue pendQty = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36877", ap);
                        final CalculatorValue tgtShortID = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-194", ap);

                        // Null values become empty strings, and the first cell is true, so every
                        // listed target starts checked.
                        final List<Object> colList = new ArrayList<Object>();

                        colList.add(true);
                        colList.add(side == null ? "" : side.getDisplayString());
                        colList.add(symbol == null ? "" : symbol.getDisplayString());
                        colList.add(origQty == null ? "" : origQty.getDisplayString());
                        colList.add(tgtLvsQty == null ? "" : tgtLvsQty.getDisplayString());
                        colList.add(account == null ? "" : account.getDisplayString());
                        colList.add(assgnUser == null ? "" : assgnUser.getDisplayString());
                        colList.add(tgtPx == null ? "" : tgtPx.getDisplayString());
                        colList.add(pendQty == null ? "" : pendQty.getDisplayString());
                        colList.add(tgtShortID == null ? "" : tgtShortID.getDisplayString());

                        final Object newRow[] = colList.toArray();
                        model.addRow(newRow);
                    }
                }
            }
        }
    }

    /**
     * True only when the pending field's value reads as a long above zero; a null value, a getLong
     * that throws, and zero or negative amounts all count as no pending.
     */
    private boolean hasPending(final AbstractCalculatorProvider entry) {

        boolean hasPending = false;

        final CalculatorValue value = Calculators.calculateComponentValue(pendingField, entry);

        if (value != null) {
            long pending = 0;
            try {
                pending = value.getLong();
            }
            catch (final Exception e) {
                // do nothing
            }

            if (pending > 0) {
                hasPending = true;
            }
        }

        return hasPending;
    }

    private void setColumnWidths() {
        TableColumn tc = null;

        if (isTakeOwnership) {
            // Only the first and last columns get a 110px preferred width; the others keep the
            // default.
            tc = table.getColumn(TAKE_OWNERSHIP_STR);
        }
        else {
            tc = table.getColumn(RELEASE_OWNERSHIP_STR);
        }

        if (tc != null) {
            tc.setPreferredWidth(110);
        }

        tc = table.getColumn(TGT_SHORT_ID_STR);
        if (tc != null) {
            tc.setPreferredWidth(110);
        }
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final String command = actionEvent.getActionCommand();

        // OK filters the entries and sends the messages; Cancel closes without sending anything.
        if (OK_STRING.equals(command)) {
            final List<TargetCalculatorProvider> removedEntries = new ArrayList<TargetCalculatorProvider>();
            int row = 0;
            for (final Iterator itrEntry = changeEntries.iterator(); itrEntry.hasNext();) {
                final TargetCalculatorProvider entry = (TargetCalculatorProvider) itrEntry.next();

                // The row index advances with the iteration over changeEntries, matching the row
                // order from loadTableModel; no row sorter is set, so model row i is entry i.
                final boolean checked = (Boolean) table.getModel().getValueAt(row, 0);
                // && binds tighter than ||, so an entry is dropped if it is unchecked, or if it
                // has a pending quantity while the setting is off, in either mode. Pending is
                // evaluated again here from the current field value.
                if (!checked || !allowReleaseOwnershipOfPending && hasPending(entry)) {
                    removedEntries.add(entry);
                }

                row++;
            }

            row = 0;
            // Removal runs in a second pass, so changeEntries is not modified while the first loop
            // iterates it.
            for (final Iterator itrEntry = removedEntries.iterator(); itrEntry.hasNext();) {
                final TargetCalculatorProvider entry = (TargetCalculatorProvider) itrEntry.next();
                if (removedEntries.contains(entry)) {
                    changeEntries.remove(entry);
                }
                row++;
            }

            // Messages are sent before the dialog is disposed.
            changeOwnership();
            dispose();
        }
        else if (CANCEL_STRING.equals(command)) {
            dispose();
        }
    }

    /**
     * Triggers the take/release ownership messages.
     */
    private void changeOwnership() {
        // Sends one message per remaining entry, carrying the entry's order message and the take
        // or release flag.
        for (final Iterator itrEntry = changeEntries.iterator(); itrEntry.hasNext();) {
            final TargetCalculatorProvider entry = (TargetCalculatorProvider) itrEntry.next();
            if (isTakeOwnership) {
                final CalculatorValue oldUser = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-517", entry);
                if (!oldUser.getDisplayString().equalsIgnoreCase("everyone")) {
                }
            }

            TargetUtil.sendChangeTargetOwnership(entry.getOrderMessage(), isTakeOwnership);
        }
    }

    /**
     * Only column 0 reports Boolean, which makes JTable render and edit it as a check box.
     * DefaultTableModel leaves every cell editable, so the text columns also accept edits, but
     * only column 0 is read back.
     */
    class OwershipTableModel extends DefaultTableModel {
        public OwershipTableModel(final String[] cols, final int rowCount) {
            super(cols, rowCount);
        }

        /**
         * Obtain the class object for a specified column; the first column holds check boxes.
         */
        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            if (columnIndex == 0) {
                return Boolean.class;
            }

            return Object.class;
        }
    }
}
