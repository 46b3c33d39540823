/*
 * Two column lists of the pending orders view, both opening with the cancel and change columns.
 */
package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the pending (working) orders view: every column it offers, and those it shows by
 * default.
 */
public class PendingFields implements OEColumnFields
{
  /**
   * Not final, unlike columnfieldIDs, so this reference can be reassigned as a whole.
   */
  public static OELogViewItem[] allColumnfieldIDs = {
      cancel, change, held, heldQty, pendingEntryTime, gmtPendingEntryTime, symbolWAlt, displaySymbol, issuer, side,
      pendShares, pendingPrice, stopPrice, orderType, term, destination, exDest, status, leaveShares, completedShares,
      avgPrice, percentComplete, account, username, userData, orderId, mainOrderId, instruction, maxFloor, minFill,
      pegType, strategyParametersDisplay, last, bid, ask, mktValue, currency, exchange, memo, subAccount, text };

  /**
   * The default keeps cancel and change first but leaves out held and heldQty.
   */
  public static final OELogViewItem[] columnfieldIDs = {
      cancel, change, pendingEntryTime, symbolWAlt, side, pendShares, pendingPrice, orderType, term, destination,
      status, leaveShares, completedShares, account };
}
