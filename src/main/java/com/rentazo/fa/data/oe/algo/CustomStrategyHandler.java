package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.util.OEUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Orders whose strategy needs handling of its own before it is sent, named by the strategy's
 * custom strategy type. A strategy of type "PositionSplit" never lets one order cross the
 * position: a sell larger than the long position goes out as a sell of the position and a sell
 * short of the rest, and a buy larger than the short position as a buy to cover and a buy.
 * Such strategies are kept out of the quick strategy menus, which cannot show the split.
 */
public class CustomStrategyHandler {
    public static final String POSITION_SPLIT_TYPE = "PositionSplit";

    private final OEMessage orderMessage;
    private final SymbolData symbolData;
    private final AlgoStrategy strategy;

    public CustomStrategyHandler(OEMessage orderMessage, SymbolData symbolData) {
        this.orderMessage = orderMessage;
        this.symbolData = symbolData;
        String destinationName = getString(orderMessage, 42);
        String strategyName = getString(orderMessage, 106);
        this.strategy = findStrategy(destinationName, strategyName);
    }

    private static String getString(OEMessage message, int fieldID) {
        String value = null;
        if (message != null) {
            OEField field = message.findField(fieldID);
            if (field instanceof OEFieldString) {
                value = ((OEFieldString) field).getString();
            }
        }
        return value;
    }

    private static AlgoStrategy findStrategy(String destinationName, String strategyName) {
        AlgoStrategy found = null;
        if ((destinationName != null) && (strategyName != null) && (strategyName.length() > 0)) {
            found = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);
        }
        return found;
    }

    public static boolean isCustomHandling(String destinationName, String strategyName, SymbolData symbolData) {
        return isCustomHandlingStrategy(findStrategy(destinationName, strategyName));
    }

    public static boolean isCustomHandlingStrategy(AlgoStrategy strategy) {
        return (strategy != null) && strategy.isCustomStrategyType(POSITION_SPLIT_TYPE);
    }

    public boolean isCustomHandling() {
        return (orderMessage != null) && (symbolData != null) && isCustomHandlingStrategy(strategy);
    }

    /**
     * The orders to send in place of the order: the order alone when it does not cross the
     * position.
     */
    public List<OEMessage> doCustomHandling() {
        List<OEMessage> orders = new ArrayList<OEMessage>();
        if (isCustomHandling()) {
            CustomerFieldCompanyID companyID = OEUtil.getCompanyName(orderMessage);
            long position = symbolData.findPosition(companyID, true);
            boolean isSell = OEFieldTradeType.isSellType(orderMessage.getTradeType());
            // the part of the order that closes the position: the long shares for a sell, the
            // short shares for a buy
            long closable = isSell ? position : -position;

            AGPositionPendingQuantityData data = new AGPositionPendingQuantityData(orderMessage, symbolData);
            data.setRemainingQuantity(Math.max(closable, 0));
            orders.addAll(Arrays.asList(data.splitOrder(orderMessage)));
        } else if (orderMessage != null) {
            orders.add(orderMessage);
        }
        return orders;
    }
}
