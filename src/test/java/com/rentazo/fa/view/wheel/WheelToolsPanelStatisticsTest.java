/*
 * Builds wheel statistics for two routes with completed notionals of 246 and 9754 and one
 * completed order each. It runs the panel's private calculatePercentages method by reflection on
 * the event thread, then checks the shares written back into the route objects: rounding 2.46 and
 * 97.54 once gives 2 and 98, which sum to 100.
 */
package com.rentazo.fa.view.wheel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.wheel.WheelStatisticsTestService.OrderStatisticsDTO;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.RouteStatisticsDTO;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelStatisticsDTO;

import java.lang.reflect.Method;
import java.math.BigInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Wheel Statistics tab of the wheel tools: each route's actual share of the wheel.
 */
class WheelToolsPanelStatisticsTest {

    /**
     * Every route gets one completed order of 100 shares and a pending notional of zero, so the
     * routes differ only in their completed notional.
     */
    private static RouteStatisticsDTO route(long notional) {
        RouteStatisticsDTO route = new RouteStatisticsDTO();
        route.completedOrderTotals = new OrderStatisticsDTO();
        route.completedOrderTotals.orders = 1;
        route.completedOrderTotals.shares = 100;
        route.completedOrderTotals.notionalValue = BigInteger.valueOf(notional);
        route.pendingOrderTotals = new OrderStatisticsDTO();
        route.pendingOrderTotals.notionalValue = BigInteger.ZERO;
        return route;
    }

    @Test
    void aRoutesNotionalShareIsRoundedOnceToAWholePercent() throws Exception {
        WheelStatisticsDTO wheel = new WheelStatisticsDTO();
        RouteStatisticsDTO small = route(246);
        // 246 + 9754 = 10000, so the routes' shares are 2.46% and 97.54%.
        RouteStatisticsDTO large = route(9754);
        wheel.routeStatistics.add(small);
        wheel.routeStatistics.add(large);

        SwingUtilities.invokeAndWait(() -> {
            try {
                WheelToolsPanelStatistics panel = new WheelToolsPanelStatistics();
                // The method is private, so it is looked up by name and parameter type and opened
                // with setAccessible; if it is renamed, NoSuchMethodException is thrown and
                // rethrown below.
                Method calculate = WheelToolsPanelStatistics.class.getDeclaredMethod("calculatePercentages", WheelStatisticsDTO.class);
                calculate.setAccessible(true);
                calculate.invoke(panel, wheel);
            } catch (ReflectiveOperationException e) {
                // The Runnable cannot throw checked exceptions, so the error is wrapped, and
                // invokeAndWait passes it on inside an InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });

        // 2.46 and 97.54 percent of the notional value
        assertEquals(2, small.actualPercentWeightValue);
        assertEquals(98, large.actualPercentWeightValue);
        // Each route has 1 of the 2 orders, which is 50 percent.
        assertEquals(50, small.actualPercentWeightOrders);
    }
}
