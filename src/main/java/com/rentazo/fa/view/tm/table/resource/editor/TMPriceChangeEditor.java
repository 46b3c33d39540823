/*
 * Provides a bordered button editor that queues a price change for the order behind a pending row.
 * getTableCellEditorComponent checks that the row allows a price change, stores the node and its
 * ChangeTMField, picks the order provider through setOrderEntry and registers the button with the
 * accumulator for this table. actionPerformed then turns the field's unit, change and increment
 * settings into a total with QuickModifyUtil and reports it to the same accumulator. A mouse
 * release outside the button cancels the edit, and no value is ever written back to the table
 * model.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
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
public class TMPriceChangeEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

  /**
   * Taken from QuickModifyUtil; both the button registration and each press go through this one
   * object.
   */
  protected final ChangeButtonPressAccumulator changeButtonPressAccumulator = QuickModifyUtil.getAccumulator();
  private static final String PRICE = "price";
  private final JButton price;
  private final TMTable tmTable;
  private TreeTableNode selectedNode;
  private ChangeTMField changeField;
  private AbstractCalculatorProvider calculatorProvider;

  public TMPriceChangeEditor(TMTable tmTable) {
    this.tmTable = tmTable;
    this.price = new JButton("");
    this.price.setActionCommand(PRICE);
    this.price.addActionListener(this);
    this.price.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
    // Releasing the mouse off the button cancels editing, so dragging away aborts the change.
    // Edges count as inside: for a button at x=100 with width 40, a release at x=140 is inside and
    // one at x=141 cancels.
    this.price.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        Component source = e.getComponent();
        // getLocationOnScreen throws when the component is not showing, so the bounds check is
        // skipped then.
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

  public void actionPerformed(ActionEvent e) {
    // Without a stored node and change field the press only ends editing and the accumulator is
    // not told.
    if ((selectedNode != null) && (changeField != null)) {
      Number keyValue = QuickModifyUtil.getTotalValue(changeField.getUnitType(), changeField.getChangeType(),
              changeField.getIncType(), changeField.getValue(), selectedNode.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL));
      this.changeButtonPressAccumulator.notifyButtonPressed(calculatorProvider, changeField, keyValue);
    }
    // Runs on every press, so the cell always leaves edit mode.
    fireEditingStopped();
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Returning null gives the row no editor when it has no pending price change.
    boolean isEnabled = TMButtonCellRenderer.isChangeEnabledPendingRow(value, SizePriceChangeCalculator.PendingChangeAction.PRICE);
    if (!isEnabled) {
      return null;
    }
    price.setEnabled(isEnabled);
    price.setFont(table.getFont());
    if (value instanceof ColumnValue) {
      ColumnValue columnValue = (ColumnValue) value;
      selectedNode = columnValue.getTreeTableNode();
      changeField = (ChangeTMField) columnValue.getField();
      setOrderEntry(selectedNode);
      // A row with no order to change gets no editor component.
      if (calculatorProvider == null) {
        return null;
      }
      // Registered on each request, tying this table to the chosen order before any press.
      changeButtonPressAccumulator.addChangeButton(this.tmTable, calculatorProvider);
    }
    return price;
  }

  private void setOrderEntry(TreeTableNode node) {
    // Cleared first so the provider of a previously edited row never carries over.
    this.calculatorProvider = null;
    if (node == null) {
      return;
    }
    // If the TreeTableNode has targets then return its first target
    if (node.hasTargets()) {
      this.calculatorProvider = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
    }
    // TreeTableNode does not have targets
    // If the TreeTableNode has synthetics then return its first order
    else if (node.hasSynthetics()) {
      // Only the first order is taken; an empty collection leaves the provider null.
      this.calculatorProvider = node.getOrders().iterator().hasNext() ? node.getOrders().iterator().next()  : null;
    }
    // Otherwise use the only order, or the order whose id matches the node
    else {
      String selectedEntryId = node.getID();
      Iterable<OrderCalculatorProvider> orderCalculatorProviders = node.getOrders();
      // A single order is used even if its id differs from the node's; with several, a node id
      // that matches none leaves the provider null.
      if (Iterables.size(orderCalculatorProviders) == 1) {
        this.calculatorProvider = orderCalculatorProviders.iterator().next();
      } else {
        for (OrderCalculatorProvider calculatorProvider : orderCalculatorProviders) {
          if (calculatorProvider.getId().equals(selectedEntryId)) {
            this.calculatorProvider = calculatorProvider;
            break;
          }
        }
      }
    }
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    // false keeps a click on the button from changing the table's selection.
    return false;
  }

  public Object getCellEditorValue() {
    // The change travels through the accumulator, so there is nothing to store in the model.
    return null;
  }

  /**
   * Factory that builds one editor per table.
   */
  public static Function<TMTable,TMPriceChangeEditor> PRICE_CHANGE_EDITOR = TMPriceChangeEditor::new;

}
