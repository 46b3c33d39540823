/*
 * Edits a portfolio ID in a TMTable as a text field that starts empty on each edit. The row's node
 * is looked up in the table given at construction, first when editing is asked for and again when
 * the editor component is built. An edit is refused when feature 79 is enabled for the master
 * user, or when any target of a composite node fails its compliance check. Stopping lowercases and
 * validates the text, sends a portfolio modify for each target and stores the normalized display
 * string. An invalid name shows an error dialog and cancels the edit.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.OEUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class PortfolioCellEditor extends DefaultCellEditor {

    private final JTextField editor;
    private final TMTable table;
    private TreeTableNode node;

    public PortfolioCellEditor(TMTable tmTable) {
        super(new JTextField());
        this.editor = (JTextField) this.editorComponent;
        table = tmTable;

        setClickCountToStart(1);
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (border != null) {
            editor.setBorder(border);
        }
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Uses the TMTable from the constructor, not the table parameter, to find the node.
        node = this.table.getTreeTableNode(row);

        editor.setText("");

        editor.setFont(table.getFont());
        return editor;
    }

    private boolean isTargetModifyAllowed() {
        // A node that is not a composite, including null, is always allowed; a composite with no
        // targets is allowed too.
        boolean isRBCModifyAllowed = true;
        if (this.node instanceof Composite) {

            Composite aggregate = this.node;
            Iterable<TargetCalculatorProvider> targets = aggregate.getTargets();

            for (AbstractCalculatorProvider entry : targets) {

                if (!TargetUtil.isModifyAllowedByTargetCompliance(entry.getOrderMessage())) {
                    isRBCModifyAllowed = false;
                    break;
                }
            }
        }
        return isRBCModifyAllowed;

    }

    /**
     * Mouse events use the row under the pointer; other events, and a start from code with no
     * event, use the selected row.
     */
    private TreeTableNode nodeFor(EventObject event) {
        int row = event instanceof MouseEvent ? this.table.rowAtPoint(((MouseEvent) event).getPoint())
                : this.table.getSelectedRow();
        // A row of -1 from either lookup gives a null node.
        return row >= 0 ? this.table.getTreeTableNode(row) : null;
    }

    public boolean isCellEditable(EventObject event) {
        // The node is refreshed here because this check runs before any editor component is built
        // for the row.
        node = nodeFor(event);
        if (UserData.getMasterUser().isFeatureEnabled(79) || !isTargetModifyAllowed()) {
            return false;
        }
        return super.isCellEditable(event);
    }

    @Override
    public boolean stopCellEditing() {
        String value = (String) getCellEditorValue();
        OEFieldPortfolioId pFid = null;
        // Empty text, or a node whose targets now refuse modification, cancels the edit and
        // reports false.
        if (value != null && !value.isEmpty()) {
            if (isTargetModifyAllowed()) {

                // Example: typing ABC validates and stores abc.
                value = value.toLowerCase();
                pFid = OEUtil.createOEFieldPortfolioId(value);
                if (OEUtil.isPortfolioIdValid(pFid)) {
                    // The cell value becomes the validated ID's display string before the modifies
                    // are sent.
                    delegate.setValue(pFid.getDisplayString());

					if (this.node instanceof Composite) {
						Composite aggregate = this.node;
						Iterable<TargetCalculatorProvider> targets = aggregate.getTargets();
						for (AbstractCalculatorProvider entry : targets) {
                            TargetUtil.sendPortfolioModify(entry, pFid);
                        }
                    }
                    try {
                        return super.stopCellEditing();
                    } catch (Exception e) {
                        return true;
                    }
                } else {
                    JOptionPane.showMessageDialog(editor, value + " is an invalid name", "Invalid portfolio name",
                            JOptionPane.ERROR_MESSAGE);
                    // The value is cleared and the edit cancelled, so the bad text is dropped and
                    // stop reports false.
                    delegate.setValue(null);
                    super.cancelCellEditing();
                    return false;
                }
            }
        }
        super.cancelCellEditing();
        return false;
    }

	/**
	 * Factory that builds one editor per TMTable through the constructor.
	 */
	public static Function<TMTable, PortfolioCellEditor> PORTFOLIO_CELL_EDITOR = PortfolioCellEditor::new;

}
