/*
 * Builds a four-leg CALL condor with sides SELL, BUY, SELL, BUY. Leg 0 is the selected CALL, and
 * its neighbours in the chain fill the other legs: one step down for leg 1, one step up for leg 2,
 * and one step beyond leg 2 for leg 3. A selected PUT is first swapped for the chain's opposite
 * option. The class also draws a plateau-shaped risk profile and recognizes condor leg lists by
 * strike order, type and alternating sides.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenuItem;

public class CondorOptionStrategy extends AbstractOptionStrategy {

    /**
     * Constructor for CondorOptionStrategy.
     */
    public CondorOptionStrategy() {
        super("Condor", 4);
        setDescription("""
            Four CALLs with the same expiration, a long condor\r
            sells a lower strike in-the-money CALL, buys an even lower\r
            in-the-money CALL, sells a higher strike out-of-the-money CALL\r
            and buys another even higher striking out-of-the-money CALL.\r
            The result is net debit to the trader.\
            """);
    }

    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        List<OptionStrategyLeg> iLegs = model.getLegs();
        iLegs.get(0).setSide("SELL");
        iLegs.get(1).setSide("BUY");
        iLegs.get(2).setSide("SELL");
        iLegs.get(3).setSide("BUY");

        // Without a symbol, each leg only gets a CALL type, and strikes and expirations stay
        // unset.
        if (optionSymbol == null) {
            iLegs.get(0).setCallPut("CALL");
            iLegs.get(1).setCallPut("CALL");
            iLegs.get(2).setCallPut("CALL");
            iLegs.get(3).setCallPut("CALL");
        }
        else {
            OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
            // A PUT selection is replaced by the chain's opposite option, and its symbol is used
            // for every later lookup, so all legs are built from the same CALL.
            if (!optionData.isCall()) {
                optionData = OptionStrategyUtils.getOppositeOptionData(optionChain, optionSymbol);
                optionSymbol = optionData.getSubscribedSymbolString();
            }
            optionData = setLegProperties(iLegs.get(0), optionChain, optionSymbol);
            // The result of the line above is overwritten at once. Leg 1 comes from the option at
            // offset -1 from the symbol, as OptionStrategyUtils orders the chain.
            optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol, -1);
            // A missing neighbour leaves that leg with only its side set. In this branch no type
            // is assigned to it.
            if (optionData != null) {
                setLegProperties(iLegs.get(1), optionData);
            }

            optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol, 1);
            if (optionData != null) {
                setLegProperties(iLegs.get(2), optionData);
            }

            // Leg 3 is found one step past leg 2's option, so it is filled only when leg 2's
            // option was found. Its strike then sits above leg 2's, which is the order isMatch
            // expects.
            if (optionData != null) {
                optionData = OptionStrategyUtils.getOptionData(optionChain, optionData.getSubscribedSymbolString(), 1);
                if (optionData != null) {
                    setLegProperties(iLegs.get(3), optionData);
                }
            }
        }
    }

    @Override
    public JMenuItem getSubMenu(Component parentComponent, OptionChain optionChain, String optionSymbol,
            OptionStrategyGeneratorListener listener) {
        // A single menu item with no side choice. Its listener carries {name, "OptionLegWizard"}.
        String[] params = {getName(), "OptionLegWizard"};
        JMenuItem item = new JMenuItem(getName());
        item.addActionListener(new OSGMenuItemListener(parentComponent, optionChain, optionSymbol, listener, params));
        return item;
    }

    @Override
    public int[][] getRiskProfile(Rectangle r) {
        // For r = (0, 0, 800, 400): y1 = 350 and y2 = 150, with x values 200, 300, 500 and 600.
        // The curve is flat low to 200, climbs to a plateau from 300 to 500, then drops back by
        // 600.
        int y1 = r.y + 7 * r.height / 8;
        int y2 = r.y + 3 * r.height / 8;
        int x0 = r.x + 2 * r.width / 8;
        int x1 = r.x + 3 * r.width / 8;
        int x2 = r.x + 5 * r.width / 8;
        int x3 = r.x + 6 * r.width / 8;
        int[][] points = {{r.x, x0, x1, x2, x3, r.x + r.width}, {y1, y1, y2, y2, y1, y1}};
        return points;
    }

    @Override
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        if (legs.size() == 4) {
            OptionStrategyLeg iLeg1 = legs.get(0);
            OptionStrategyLeg iLeg2 = legs.get(1);
            OptionStrategyLeg iLeg3 = legs.get(2);
            OptionStrategyLeg iLeg4 = legs.get(3);

            boolean iSameExp = iLeg1.getExpireDateDisplay().compareTo(iLeg2.getExpireDateDisplay()) == 0
                    && iLeg2.getExpireDateDisplay().compareTo(iLeg3.getExpireDateDisplay()) == 0
                    && iLeg3.getExpireDateDisplay().compareTo(iLeg4.getExpireDateDisplay()) == 0;

            // The strikes must run with leg 1 below leg 0, leg 0 below leg 2, and leg 2 below leg
            // 3. These are zero-based list positions, so with iLeg numbering the order is iLeg2 <
            // iLeg1 < iLeg3 < iLeg4.
            boolean iCorrectStrikePattern = Double.compare(iLeg1.getStrikePrice(), iLeg2.getStrikePrice()) > 0
                    && Double.compare(iLeg3.getStrikePrice(), iLeg1.getStrikePrice()) > 0
                    && Double.compare(iLeg4.getStrikePrice(), iLeg3.getStrikePrice()) > 0;

            // All four legs must be CALLs, and each neighbouring pair of sides must differ. That
            // allows SELL, BUY, SELL, BUY or the reverse.
            if (iSameExp && iCorrectStrikePattern && iLeg1.getCallPut().compareTo("CALL") == 0
                    && iLeg2.getCallPut().compareTo("CALL") == 0 && iLeg3.getCallPut().compareTo("CALL") == 0
                    && iLeg4.getCallPut().compareTo("CALL") == 0 && iLeg2.getSide().compareTo(iLeg3.getSide()) != 0
                    && iLeg1.getSide().compareTo(iLeg2.getSide()) != 0 && iLeg3.getSide().compareTo(iLeg4.getSide()) != 0) {
                return true;
            }
        }
        return false;
    }

}
