/*
 * Recognizes a two-leg put spread and supplies its risk drawing. isMatch accepts two puts with
 * equal expiration display, differing sides, and strikes that differ or are missing.
 * getRiskProfile returns the matching payoff outline.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;

import java.awt.Rectangle;
import java.util.List;

public class PutSpreadOptionStrategy extends SpreadOptionStrategy {
    public PutSpreadOptionStrategy() {
        super("Put Spread", false);
    }

    /**
     * With r = (0, 0, 100, 100), the x values are 0, 25, 50, 75, 100 and the y values 25, 25, 75,
     * 75, 75: level profit, then a drop to level loss.
     */
    @Override
    public int[][] getRiskProfile(Rectangle r) {
        int rightPerimeter = r.x + r.width;

        int loss = r.y + 3 * r.height / 4; // bottom
        int profit = r.y + r.height / 4; // top

        int middle = r.x + r.width / 2; // body
        int tick1 = r.x + r.width / 4; // quarter
        int tick2 = r.x + 3 * r.width / 4; // three quarters

        int[][] points = {
                {r.x, tick1, middle, tick2, rightPerimeter},
                {profit, profit, loss, loss, loss}
        };

        return points;
    }

    @Override
    public boolean isMatch( List<OptionStrategyLeg> legs) {
        if (legs.size() == 2) {
            OptionStrategyLeg leg1 = legs.get(0);
            OptionStrategyLeg leg2 = legs.get(1);

            if (leg1.getExpireDateDisplay().compareTo(leg2.getExpireDateDisplay()) == 0 &&
                    leg1.getCallPut().equals("PUT") && leg2.getCallPut().equals("PUT") &&
                    (leg1.getSide().compareTo(leg2.getSide()) != 0)) {
                // A missing strike on either leg still counts as a match.
                return (leg1.getStrikePrice() == null || leg2.getStrikePrice() == null ||
                        Double.compare(leg1.getStrikePrice().doubleValue(), leg2.getStrikePrice().doubleValue()) != 0);
            }
        }
        return false;
    }
}
