/*
 * Renders a pretrade button in a tree-table cell and, when an enabled row is clicked, opens a
 * PretradeFrame prefilled with that row's symbol, share count and side.
 * getTableCellEditorComponent records the row's node, an enabled flag taken from a boolean
 * calculator value, and the table. actionPerformed then reads that recorded state, so it always
 * acts on the cell most recently handed to the editor. A mouse listener cancels editing when the
 * mouse is released outside the button's screen bounds.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;
import com.rentazo.fa.view.tm.table.resource.editor.TMButtonCellEditor;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class AuxPretradeAlertCellEditor extends TMButtonCellEditor implements TableCellEditor, ActionListener {
    /**
     * Its composite value gives the share count when the node already has targets.
     */
    final static TMField CALC_LEAVES_FIELD = TMFields.getFieldByIntegerKey(36872);

    /**
     * Its composite value gives the share count when the node has no targets yet.
     */
    final static TMField SHARES_FIELD = TMFields.getFieldByIntegerKey(22);

    /**
     * Node of the cell last passed to getTableCellEditorComponent; it is null when that cell's
     * value was not a ColumnValue.
     */
    private TreeTableNode selectedNode;


    /**
     * Registering this editor as the button's listener means a click stops editing and then runs
     * actionPerformed.
     */
    public AuxPretradeAlertCellEditor() {
        super("Pretrade", null, null);

        button.addActionListener(this);

        // cancel editing when the mouse is released outside the button
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                Component source = e.getComponent();
                // getLocationOnScreen throws when the component is not showing, so the bounds
                // check is skipped in that case.
                if (source.isShowing()) {
                    Point buttonLocation = source.getLocationOnScreen();

                    int height = source.getHeight();
                    int width = source.getWidth();

                    Point clickLocation = e.getLocationOnScreen();

                    // Both edges are inclusive. For a button at x 100 with width 80, a release
                    // anywhere from 100 to 180 counts as inside.
                    boolean inXRange = (clickLocation.x >= buttonLocation.x && clickLocation.x <= buttonLocation.x + width);
                    boolean inYRange = (clickLocation.y >= buttonLocation.y && clickLocation.y <= buttonLocation.y + height);

                    if (!inXRange || !inYRange) {
                        fireEditingCanceled();
                    }
                }
            }
        });

    }


    private JTable table;

    private boolean isEnabled = false;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Both values are reset on every call so that a cell that is not a ColumnValue, or is not
        // boolean, leaves the button inert instead of reusing the previous row's node.
        this.selectedNode = null;
        isEnabled = false;

        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            this.selectedNode = columnValue.getTreeTableNode();
            CalculatorValue calculatorValue = columnValue.getCalculatorValue();

            // Only a BOOLEAN calculator value can enable the action; a null value or any other
            // type keeps it disabled.
            if (calculatorValue != null && calculatorValue.getBasicValueType() == CalculatorValue.BasicValueType.BOOLEAN) {
                isEnabled = calculatorValue.getBoolean();
            }
        }

        this.table = table;

        if (button != null) {
            // The table font is copied only when it differs, so the button text matches the table
            // rows.
            if (!table.getFont().equals(button.getFont())) {
                button.setFont(table.getFont());
            }
        }

        return button;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Editing stops on every click, even when the row is disabled and no frame opens.
        fireEditingStopped();

        if (selectedNode != null && isEnabled) {
            // get the shares to pass to the pretrade screen. if the node has
            // targets in it, then get the remaining leaves shares. if not, we
            // are creating it.
            boolean hasTargets = selectedNode.hasTargets();
            CalculatorValue sharesValue = (hasTargets)
                                          ? AuxPretradeAlertCellEditor.CALC_LEAVES_FIELD.getCalculator().calculateCompositeValue(CALC_LEAVES_FIELD, selectedNode)
                                          : AuxPretradeAlertCellEditor.SHARES_FIELD.getCalculator().calculateCompositeValue(SHARES_FIELD, selectedNode);

            // get the symbol and side
            SymbolData symbolData = selectedNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);

            // Side defaults to 1. Codes 1, 4, 7 and 99 give 1, and codes 2, 3, 5 and 6 give 2. Any
            // other code, or a null or non-integer value, keeps 1. For example, code 5 gives side
            // 2 and code 8 gives 1.
            CalculatorValue sideValue = selectedNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"));
            int side = 1;
            if (sideValue != null && sideValue.getBasicValueType() == CalculatorValue.BasicValueType.INTEGER) {
                int tradeType = sideValue.getInteger();
                switch (tradeType) {
                    case 1:
                    case 4:
                    case 7:
                    case 99:
                        side = 1;
                        break;

                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        side = 2;
                        break;

                    default:
                        break;
                }
            }
            // A null shares result becomes 0 shares.
            int shares = (sharesValue != null) ? sharesValue.getInteger() : 0;

            // The frame's parent is the window holding the table recorded by the last
            // getTableCellEditorComponent call.
            Window parent = SwingUtilities.windowForComponent(this.table);
            new PretradeFrame(parent, symbolData, shares, side);
        }
    }


}
