package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns the confirmation of orders changed with the consolidated blotter's spinners shows,
 * in the order shown.
 */
public abstract class CBSpinnerChangesConfirmFields implements OEColumnFields
{
  public static final OELogViewItem[] allColumnfieldIDs = {
      symbol, side, origShares, leaveShares, price, orderType, term, destination, account, userData };

  /** @return the column that shows the field (by the first field id it shows), or null */
  public static OELogViewItem getField(int fieldID)
  {
    return OEFieldTables.findByType(allColumnfieldIDs, fieldID);
  }
}
