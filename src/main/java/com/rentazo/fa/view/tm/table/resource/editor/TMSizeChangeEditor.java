/*
 * Provides a bordered button editor that queues a size change for the order behind a pending row.
 * Requesting the component checks that the row allows a size change, stores the node and its
 * ChangeTMField, resolves the order provider and registers the button with the accumulator for
 * this table. A press then computes the total change through QuickModifyUtil and reports it to
 * that accumulator before editing stops. A mouse release outside the button cancels editing, and
 * no value is written back to the table.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.oe.consolidator.quick.modify.ChangeButtonPressAccumulator;
import com.rentazo.fa.view.oe.consolidator.quick.modify.QuickModifyUtil;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.renderer.TMButtonCellRenderer;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class TMSizeChangeEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

  /**
   * Taken from QuickModifyUtil; both registration and presses go through this one object.
   */
  protected final ChangeButtonPressAccumulator changeButtonPressAccumulator = QuickModifyUtil.getAccumulator();
  private static final String SIZE = "size";
  private final JButton size;
  private final TMTable tmTable;
  private TreeTableNode selectedEntry;
  private ChangeTMField changeField;
  private AbstractCalculatorProvider calculatorProvider;

  public TMSizeChangeEditor(TMTable tmTable) {
    this.tmTable = tmTable;
    this.size = new JButton("");
    this.size.setActionCommand(SIZE);
    this.size.addActionListener(this);
    this.size.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
    // Releasing off the button cancels the edit. Edges count as inside: for a button at y=20 with
    // height 18, a release at y=38 is kept and one at y=39 cancels.
    this.size.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        Component source = e.getComponent();
        // getLocationOnScreen throws for a component that is not showing, so the check is skipped
        // then.
        if (source.isShowing()) {
          Point buttonLocation = source.getLocationOnScreen();
          int height = source.getHeight();
          int width = source.getWidth();
          Point clickLocation = e.getLocationOnScreen();
          boolean isClickInBoundsX = clickLocation.x >= buttonLocation.x && clickLocation.x <= buttonLocation.x + width;
          if (!isClickInBoundsX) {
            fireEditingCanceled();
          } else {
            boolean isClickInBoundsY = clickLocation.y >= buttonLocation.y && clickLocation.y <= buttonLocation.y + height;
            if (!isClickInBoundsY) {
              fireEditingCanceled();
            }
          }
        }
      }
    });
  }

  /**
   * The change is delivered through the accumulator, so there is no value for the model.
   */
  public Object getCellEditorValue() {
    return null;
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    // false leaves the table selection unchanged when the button is clicked.
    return false;
  }

  public void actionPerformed(ActionEvent e) {
    // Without a stored node and change field the press is not reported, only ended.
    if (selectedEntry != null && changeField != null) {
      Number keyValue = QuickModifyUtil.getTotalValue(changeField.getUnitType(), changeField.getChangeType(),
              changeField.getIncType(), changeField.getValue(), selectedEntry.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
      this.changeButtonPressAccumulator.notifyButtonPressed(calculatorProvider, changeField, keyValue);
    }
    // Editing ends on every press, even when nothing was reported.
    fireEditingStopped();
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // null gives no editor to rows without a pending size change.
    boolean isEnabled = TMButtonCellRenderer.isChangeEnabledPendingRow(value, SizePriceChangeCalculator.PendingChangeAction.SIZE);
    if (!isEnabled) {
      return null;
    }
    size.setEnabled(isEnabled);
    size.setFont(table.getFont());
    ColumnValue columnValue = (ColumnValue) value;
    if (columnValue != null) {
      selectedEntry = columnValue.getTreeTableNode();
      changeField = (ChangeTMField) columnValue.getField();
      setOrderEntry(selectedEntry);
      // A row with no order to change gets no editor component.
      if (calculatorProvider == null) {
        return null;
      }
      // Registration repeats on each request, so the accumulator always gets the provider of the
      // row just opened.
      this.changeButtonPressAccumulator.addChangeButton(this.tmTable, calculatorProvider);
    }
    return size;
  }

  private void setOrderEntry(TreeTableNode node) {
    // Reset first so a row whose order cannot be found yields null instead of the previous row's
    // provider.
    this.calculatorProvider = null;
    if (node == null) { // handles the scenario where the tree table node does not exist for the row
      return;
    }

    // A node with targets uses its first target's provider, or none, and skips the order search.
    if (node.hasTargets()) {
      this.calculatorProvider = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
      return;
    }

    // This TreeTableNode does not have targets: use the order whose order id (253) matches the node's
    Iterable<OrderCalculatorProvider> orderCalculatorProviders = node.getOrders();
    OEField ordId = node.findOEField(253, ProviderDomain.ORDER);
    // Matching compares display strings, the first match wins and no match leaves the provider
    // null; unlike TMPriceChangeEditor, a lone order is not taken without a matching id.
    for (AbstractCalculatorProvider entry : orderCalculatorProviders) {
      OEField id = entry.getOEField(253);
      if (id.getDisplayString().equals(ordId.getDisplayString())) {
        this.calculatorProvider = entry;
        break;
      }
    }
  }

  /**
   * Factory that builds one editor per table.
   */
  public static Function<TMTable,TMSizeChangeEditor> SIZE_CHANGE_EDITOR = TMSizeChangeEditor::new;

}
