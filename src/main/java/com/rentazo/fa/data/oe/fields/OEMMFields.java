package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;

/**
 * The order entry columns the quote windows and market montages may show for a symbol: the
 * user's pending, traded and position quantities and prices in it, and the traded and pending
 * gross and net market values, titled with the system currency.
 */
public interface OEMMFields extends OEColumnFields
{
  OELogViewItem tradeGMV = new OELogViewItemWithMD(65104, 65104,
      SummaryFields.formatTextWithCurrencySymbol(SummaryFields.OES_TRADE_GMV), qwTableTradeGMVRenderer);
  OELogViewItem tradeNMV = new OELogViewItemWithMD(65105, 65105,
      SummaryFields.formatTextWithCurrencySymbol(SummaryFields.OES_TRADE_NMV), qwTableTradeNMVRenderer);
  OELogViewItem pendingGMV = new OELogViewItemWithMD(65106, 65106,
      SummaryFields.formatTextWithCurrencySymbol(SummaryFields.OES_PENDING_GMV), qwTablePendingGMVRenderer);
  OELogViewItem pendingNMV = new OELogViewItemWithMD(65107, 65107,
      SummaryFields.formatTextWithCurrencySymbol(SummaryFields.OES_PENDING_NMV), qwTablePendingNMVRenderer);

  OELogViewItem[] allColumnfieldIDs = {
      pendingNetQty, pendingLongQty, pendingShortQty, pendingSellQty, openAveragePrice, openQty, mmLongPositionDay,
      mmShortPositionDay, mmSoldPosition, netQuantity, grossLongQuantity, accountLongQuantity,
      accountPendingSellQuantity, accountPendingShortQuantity, exposedNetQuantity, longAveragePriceDay,
      shortAveragePriceDay, sellAveragePriceDay, netAveragePrice, tradeGMV, tradeNMV, pendingGMV, pendingNMV };
}
