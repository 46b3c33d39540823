/*
 * Adapts the generic price cell editor to rows backed by tree nodes. The overridden hooks supply
 * the order from the row's node, read the starting price from the cell's calculated value, and for
 * paired orders look up the sibling legs against this table and open a replace for them.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.editors.PriceFieldCellEditor;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import javax.swing.JTable;

@SuppressWarnings("serial")
public class TMPriceFieldCellEditor extends PriceFieldCellEditor {

  private final TMTable tmTable;

  public TMPriceFieldCellEditor(TMTable tmTable) {
    super(false);
    this.tmTable = tmTable;
  }

  /**
   * Cells that are not a ColumnValue give null; otherwise the node's first order, or null when the
   * node has none.
   */
  protected SymbolOrderMessage getSymbolOrderMessage(JTable table, Object value, int row, int column) {
    if (!(value instanceof ColumnValue)) {
      return null;
    }
    // only the first order of the node is used
    return ((ColumnValue)value).getTreeTableNode().getOrders().stream()
            .findFirst().orElse(null);
  }

  @Override
  protected Double getPriceValue(SymbolOrderMessage symbolOrderMessage, Object value) {
      // The price comes from the cell's calculated value, not from the order message passed in.
      if (value instanceof ColumnValue) {
          return ((ColumnValue)value).getCalculatorValue().getDouble();
      }
      else if (value==null) {
          StringOut.println("TMPriceFieldCellEditor.  Cannot edit price.  value is null.");
          return null;
      }
      // Any other type is logged with both class names and yields null, as does a null value
      // above.
      StringOut.format("TMPriceFieldCellEditor.  Cannot edit price.  Expected type=%s but received type=%s.%n", ColumnValue.class.toString(), value.getClass().toString());
      return null;


  }

  /**
   * Factory that builds one editor per table.
   */
  public static final Function<TMTable, TMPriceFieldCellEditor> TM_PRICE_FIELD_CELL_EDITOR = TMPriceFieldCellEditor::new;

  @Override
  protected void getPairsOrderAndShowTicket(JTable table, SymbolOrderMessage symbolOrderMessage) {
    // The single order is wrapped in a list because the sibling lookup takes a collection.
    Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(this.tmTable, Collections.singletonList(symbolOrderMessage));
    // With no siblings found, no replace is opened.
    if (!siblings.isEmpty()) {
      OEMultiLegOrderUtils.replaceMultiLegOrder(this.tmTable.getComponent(), siblings);
    }
  }

}
