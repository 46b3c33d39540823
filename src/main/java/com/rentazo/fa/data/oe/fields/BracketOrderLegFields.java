package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;

/**
 * The columns of the legs of a bracket order, whose price (61) and size (22) are edited in
 * place, written straight into the leg, and whose destination (42, 142) with a combo box.
 */
public interface BracketOrderLegFields extends OEColumnFields
{
  OELogViewItem priceSpinnerx = new OELogViewItem(61729, 61, OrderEntryStrings.LABEL_PRICE, doubleRenderer,
      "com.rentazo.fa.view.oe.editors.PriceTableCellEditor", null, false);
  OELogViewItem sizeSpinnerx = new OELogViewItem(61730, 22, OrderEntryStrings.LABEL_QUANTITY, longRenderer,
      "com.rentazo.fa.view.oe.editors.OESizeIncrementTableCellEditor", null, false);
  OELogViewItem destinationCombo = new OELogViewItem(42, 42, OrderEntryStrings.LABEL_DESTINATION, destRenderer,
      "com.rentazo.fa.view.oe.editors.DestComboBoxTableCellEditor", null, false);

  OELogViewItem[] allColumnfieldIDs = {
      side, sizeSpinnerx, symbolWAlt, priceSpinnerx, orderType, term, destinationCombo, status, account };

  OELogViewItem[] columnfieldIDs = {
      side, sizeSpinnerx, symbolWAlt, priceSpinnerx, orderType, destinationCombo, status };
}
