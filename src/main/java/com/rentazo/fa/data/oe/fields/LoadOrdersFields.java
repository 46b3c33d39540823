package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the done away orders load table: the five every row must have (symbol, side,
 * quantity, price, account), then the five it may have (destination, reference id, account type,
 * exchange, currency). The columns are copies, so marking the optional ones changes no other
 * table.
 */
public interface LoadOrdersFields extends OEColumnFields
{
  OELogViewItem[] columnfieldIDs = {
      (OELogViewItem) symbol.clone(), (OELogViewItem) side.clone(), (OELogViewItem) shares.clone(),
      (OELogViewItem) price.clone(), (OELogViewItem) account.clone(), (OELogViewItem) destination.clone(),
      (OELogViewItem) userData.clone(), (OELogViewItem) accountType.clone(), (OELogViewItem) exchange.clone(),
      (OELogViewItem) currency.clone() };
}
