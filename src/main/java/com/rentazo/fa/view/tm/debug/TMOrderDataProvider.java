/*
 * Read-only source of order inputs; TMOrderTestUtil.createOrderMessage reads symbol, side,
 * quantity, price, account and destination from it.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.TradeType;

public interface TMOrderDataProvider
{
    SymbolData getSymbolData();
    TradeType getSide();
    Integer getQuantity();
    Double getPrice();
    OEMessageAccount getAccount();
    String getDestination();
    Optional<Long> getPortfolioTargetId();
    Optional<Long> getPutOrCall();
}
