package com.rentazo.strategy.data;

/**
 * A destination an algorithm routes its orders to, with how the orders sent there are to be made.
 */
public interface IManageableDestination {

    String getDest();

    String getExDest();

    boolean convertMarketOrdersToLimitOrders();

    String getConvertedBuyLimitPriceSpec();

    String getConvertedSellLimitPriceSpec();

    String getListedInstruction();

    String getOtcInstruction();

    String getOrderTermString();

    String getOrderTypeString();

    int getRatioInt();
}
