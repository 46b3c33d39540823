package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OELogViewItem;

import javax.swing.SwingConstants;

/**
 * The columns of the positions window, those its filter leaves out, and how each is aligned.
 */
public abstract class PositionFields implements OEColumnFields
{
  public static final OELogViewItem[] allColumnfieldIDs = {
      symbolWAlt, displaySymbol, issuer, longPosition, shortPosition, position, carry, longPositionDay,
      shortPositionDay, soldPosition, entryPrice, longAvePrice, shortAvePrice, last, bid, ask, pclose, unrealPL,
      unrealPLDay, unrealLongPLDay, unrealShortPLDay, PL, PLDay, adjustPL, stockValue, stockValueLong,
      stockValueShort, mktValue, mktValueLong, mktValueShort, exposure, longExposure, shortExposure,
      percentageOfAssets, account, acctShort, currency, exchange, securityDescription, trend };

  public static final OELogViewItem[] columnfieldIDs = {
      symbolWAlt, position, entryPrice, last, unrealPL, unrealPLDay, PL, mktValue, account };

  /** the columns the positions filter does not filter on: values computed from market data */
  public static final Object[] filterExcludeList = {
      last, bid, ask, pclose, unrealPL, unrealPLDay, unrealLongPLDay, unrealShortPLDay, mktValue, mktValueLong,
      mktValueShort, trend };

  /** @return the alignment of the column: text to the left, numbers to the right */
  public static int getColumnJustify(OELogViewItem header)
  {
    return header.getAlignmentHint() == AlignmentHint.LEFT ? SwingConstants.LEFT : SwingConstants.RIGHT;
  }
}
