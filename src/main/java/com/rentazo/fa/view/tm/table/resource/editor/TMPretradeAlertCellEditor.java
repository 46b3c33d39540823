/*
 * Turns a boolean cell into a one-click button that opens a pretrade window for the row's node.
 * getTableCellEditorComponent records the node, the table and whether the cell holds a true
 * boolean. actionPerformed, fired by the inherited button, then ends editing and, only when that
 * state allows it, builds a share count and a side from the node's calculated values and passes
 * them with the node's first symbol to a new PretradeFrame. The state set in the first method is
 * the only link between the two, so the editor component must be requested before a press can act.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class TMPretradeAlertCellEditor extends TMButtonCellEditor implements TableCellEditor, ActionListener {
  /**
   * Looked up by integer key when the class loads; supplies the share count only for nodes that
   * have targets, while SHARES_FIELD covers the rest.
   */
  static final TMField CALC_LEAVES_FIELD = TMFields.getFieldByIntegerKey(36872);
  static final TMField SHARES_FIELD = TMFields.getFieldByIntegerKey(22);

  private TreeTableNode selectedNode;
  private JTable table;
  private boolean isEnabled = false;

  public TMPretradeAlertCellEditor() {
      super("Pretrade", null, null);
      button.addActionListener(this);
      button.addMouseListener(new MouseReleasedListener(this));
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Both fields are reset on every request, so a cell that is not a ColumnValue, or has no
    // boolean value, leaves the button inert instead of reusing the previous row's node.
    selectedNode = null;
    isEnabled = false;
    if (value instanceof ColumnValue) {
      ColumnValue columnValue = (ColumnValue) value;
      selectedNode = columnValue.getTreeTableNode();
      CalculatorValue entryValue = columnValue.getCalculatorValue();
      if (entryValue != null) {
        if (entryValue.getBasicValueType() == CalculatorValue.BasicValueType.BOOLEAN) {
          isEnabled = entryValue.getBoolean();
        }
      }
    }
    // Kept so the press handler can find the owning window for the frame.
    this.table = table;
    if (button != null) {
      if (!table.getFont().equals(button.getFont())) {
        button.setFont(table.getFont());
      }
    }
    return button;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Editing stops before anything else, so the cell leaves edit mode even when the press opens
    // nothing.
    fireEditingStopped();
    if (selectedNode!=null && isEnabled){
      boolean hasTargets = selectedNode.hasTargets();
      CalculatorValue sharesValue = hasTargets
              ? CALC_LEAVES_FIELD.getCalculator().calculateCompositeValue(CALC_LEAVES_FIELD, selectedNode)
              : SHARES_FIELD.getCalculator().calculateCompositeValue(SHARES_FIELD, selectedNode);
      SymbolData symbolData = selectedNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL);
      CalculatorValue sideValue = selectedNode.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"));
      // Stays 1 for a missing or non-integer value and for any trade type not listed below; for
      // example, 3 gives 2 while 8 keeps 1.
      int side = 1;
      if (sideValue != null && sideValue.getBasicValueType() == CalculatorValue.BasicValueType.INTEGER) {
        int tradeType = sideValue.getInteger();
        // map the trade type onto a buy (1) or sell (2) side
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
        }
      }
      // A null calculated value gives 0 shares; the window still opens.
      int shares = 0;
      if (sharesValue != null) {
        shares = sharesValue.getInteger();
      }
      // The window that holds the table becomes the frame's parent.
      Window parent = SwingUtilities.windowForComponent(table);
      new PretradeFrame(parent, symbolData, shares, side);
    }
  }
}
