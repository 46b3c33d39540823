package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns the trade manager's cancel and release dialogs show for the orders they list, in
 * the order shown.
 */
public abstract class TMCancelFields implements OEColumnFields
{
  public static final OELogViewItem[] allColumnfieldIDs = {
      symbol, side, origShares, leaveShares, completedShares, price, orderType, term, destination, status, account,
      username, userData, mainOrderId };

  /** @return the column that shows the field (by the first field id it shows), or null */
  public static OELogViewItem getField(int fieldID)
  {
    return OEFieldTables.findByType(allColumnfieldIDs, fieldID);
  }
}
