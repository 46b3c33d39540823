/*
 * Turns the legs built by the iron butterfly parent into a three-leg CALL butterfly, draws its
 * tent-shaped risk curve, and recognizes lists of legs with that shape. createStrategy must call
 * the parent first, because every later step reads or edits legs at indexes 0 to 2, which the
 * parent has filled.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

public class ButterflyOptionStrategy extends IronButterflyOptionStrategy {

    /**
     * Constructor for ButterflyOptionStrategy.
     */
    public ButterflyOptionStrategy() {
        super("Butterfly");
        setDescription("""
            A purchase of two Calls and sale of two Calls all\r
            at the same expiration. The two sell strikes are at the current\r
            price and the two buys are above and below. Because the two "middle"\r
            legs are the same, they are combined; thus three legs with the\r
            middle leg being twice the size of the "wings"\
            """);
    }

    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        // The parent fills the model's legs. The code below reads the expiration and strike of
        // legs 0 and 1 and removes index 2, so at least three legs must exist once this call
        // returns.
        super.createStrategy(parentComponent, optionChain, optionSymbol, params, model);

        List<OptionStrategyLeg> iLegs = model.getLegs();
        iLegs.get(0).setCallPut("CALL");

        OptionStrategyLeg iLeg2 = iLegs.get(1);
        iLeg2.setCallPut("CALL");

        // A wizard request only clears the strike lock, so each strike can be set freely.
        // Otherwise legs 0 and 1 are looked up again in the chain at their current expiration and
        // strike, using the option type of optionSymbol.
        if (params[0].equals("OptionLegWizard")) {
            model.setStrikeLockType(OptionStrategyModel.StrikeLockType.NONE);
        }
        else {
            setLegPropertiesByExpirationAndStrike(iLegs.get(0), optionChain, iLegs.get(0).getExpireDateDisplay(),
                    iLegs.get(0).getStrikePriceString(),
                    OptionStrategyUtils.getOptionData(optionChain, optionSymbol).getOptionType());
            setLegPropertiesByExpirationAndStrike(iLeg2, optionChain, iLeg2.getExpireDateDisplay(), iLeg2.getStrikePriceString(),
                    OptionStrategyUtils.getOptionData(optionChain, optionSymbol).getOptionType());
        }
        // Leg 1 takes ratio 2 and the leg at index 2 is removed, which leaves the three-leg shape
        // in the description, with a middle leg twice the size of each wing.
        iLeg2.setRatio(2);
        model.removeLeg(2);
    }

    @Override
    public int[][] getRiskProfile(Rectangle r) {
        int y1 = r.y + 3 * r.height / 4;
        int y2 = r.y + r.height / 4;
        int x1 = r.x + r.width / 2;
        int x0 = r.x + 3 * r.width / 8;
        int x2 = r.x + 5 * r.width / 8;
        int[][] points = {{r.x, x0, x1, x2, r.x + r.width}, {y1, y1, y2, y1, y1}};
        return points;
    }

    @Override
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        // Matches exactly three legs that share one expiration and one call/put type and have
        // strictly rising strikes, where the middle side differs from the first and the last side
        // equals the first. Equal strikes fail the strict check.
        if (legs.size() == 3) {
            OptionStrategyLeg iLeg1 = legs.get(0);
            OptionStrategyLeg iLeg2 = legs.get(1);
            OptionStrategyLeg iLeg3 = legs.get(2);

            boolean iSameExp = iLeg1.getExpireDateDisplay().compareTo(iLeg2.getExpireDateDisplay()) == 0
                    && iLeg2.getExpireDateDisplay().compareTo(iLeg3.getExpireDateDisplay()) == 0;
            boolean iSameCallPut =
                    iLeg1.getCallPut().compareTo(iLeg2.getCallPut()) == 0 && iLeg2.getCallPut().compareTo(iLeg3.getCallPut()) == 0;
            boolean iSameStrikePattern = Double.compare(iLeg1.getStrikePrice(), iLeg2.getStrikePrice()) < 0
                    && Double.compare(iLeg2.getStrikePrice(), iLeg3.getStrikePrice()) < 0;
            if (iSameExp && iSameStrikePattern && iSameCallPut && iLeg1.getSide().compareTo(iLeg2.getSide()) != 0
                    && iLeg1.getSide().compareTo(iLeg3.getSide()) == 0) {
                return true;
            }
        }
        return false;
    }

}
