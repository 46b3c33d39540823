/*
 * Call version of SpreadOptionStrategy: it draws a step-shaped risk profile and recognizes a pair
 * of CALL legs with one expiration, opposite sides and different strikes.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;

import java.awt.Rectangle;
import java.util.List;

public class CallSpreadOptionStrategy extends SpreadOptionStrategy {

    /**
     * Constructor for CallSpreadOptionStrategy.
     */
    public CallSpreadOptionStrategy() {
        super("Call Spread", true);
    }

    @Override
    public int[][] getRiskProfile(Rectangle r) {
        // For r = (0, 0, 400, 200): y1 = 150, y2 = 50, x0 = 100, x1 = 200 and x2 = 300. The curve
        // stays low to x = 100, rises to (200, 50), then stays high to 400.
        int y1 = r.y + 3 * r.height / 4;
        int y2 = r.y + r.height / 4;
        int x1 = r.x + r.width / 2;
        int x0 = r.x + r.width / 4;
        int x2 = r.x + 3 * r.width / 4;
        int[][] points = {{r.x, x0, x1, x2, r.x + r.width}, {y1, y1, y2, y2, y2}};
        return points;
    }

    @Override
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        if (legs.size() == 2) {
            OptionStrategyLeg iLeg1 = legs.get(0);
            OptionStrategyLeg iLeg2 = legs.get(1);

            // If either strike is null the pair still matches. Only two strikes that are both set
            // and equal reject it.
            if (iLeg1.getExpireDateDisplay().compareTo(iLeg2.getExpireDateDisplay()) == 0 && iLeg1.getCallPut().equals("CALL")
                    && iLeg2.getCallPut().equals("CALL") && iLeg1.getSide().compareTo(iLeg2.getSide()) != 0
                    && (iLeg1.getStrikePrice() == null || iLeg2.getStrikePrice() == null
                    || Double.compare(iLeg1.getStrikePrice(), iLeg2.getStrikePrice()) != 0)) {
                return true;
            }
        }
        return false;
    }

}
