/*
 * Declares the routing settings of one destination: destination and ex-destination, whether market
 * orders become limit orders, the buy and sell limit price specifications, listed and OTC
 * instructions, and order term and type as text. The ratio is read and set both as text and as an
 * int.
 */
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

    void setDest(String dest);

    void setExDest(String exDest);

    String getRatio();

    void setRatio(String ratio);

    void setRatio(int ratio);

    void setConvertMarketOrdersToLimitOrders(boolean value);

    void setConvertedBuyLimitPriceSpec(String value);

    void setConvertedSellLimitPriceSpec(String value);

    void setListedInstruction(String listedInstruction);

    void setOtcInstruction(String otcInstruction);

    void setOrderTermString(String orderTermString);

    void setOrderTypeString(String orderTypeString);

    String getKey();
}
