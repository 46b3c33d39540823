/*
 * Builds a collar in which leg 0 is a bought PUT and leg 1 is a sold CALL, filled from the
 * selected option plus a second option symbol passed in params[0]. The submenu offers strikes of
 * the opposite type to the selected option, so the second pick fills the other leg. The class also
 * draws a step-shaped risk profile and recognizes the PUT-below-CALL pair.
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

import javax.swing.JMenu;

public class CollarOptionStrategy extends AbstractOptionStrategy {

    /**
     * Constructor for CollarOptionStrategy.
     */
    public CollarOptionStrategy() {
        super("Collar", 2);
        setDescription("""
            A simultaneous purchase of a PUT and a sale of a CALL\r
            at the same expiration but different strikes.\r
            The CALL is at a higher strike than the PUT.\
            """);
    }

    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        // Sides and types are set before the wizard check, so a wizard request still gets the BUY
        // PUT / SELL CALL layout.
        List<OptionStrategyLeg> iLegs = model.getLegs();
        iLegs.get(0).setSide("BUY");
        iLegs.get(0).setCallPut("PUT");
        iLegs.get(1).setSide("SELL");
        iLegs.get(1).setCallPut("CALL");
        if (params[0].equals("OptionLegWizard")) {
            return;
        }
        if (optionSymbol != null) {
            OptionData optionDataA = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
            // params[0] is read here as a second option symbol.
            OptionData optionDataB = OptionStrategyUtils.getOptionData(optionChain, params[0]);
            // Only the type of the first option decides where each goes. If it is a CALL, it fills
            // the sold-call leg and the other option fills the put leg. Otherwise the first option
            // fills the put leg and the second fills the call leg, whatever its type.
            if (optionDataA.isCall()) {
                setLegProperties(iLegs.get(0), optionDataB);
                setLegProperties(iLegs.get(1), optionDataA);
            }
            else {
                setLegProperties(iLegs.get(0), optionDataA);
                setLegProperties(iLegs.get(1), optionDataB);
            }

        }
    }

    @Override
    public JMenu getSubMenu(Component parentComponent, OptionChain optionChain, String optionSymbol,
            OptionStrategyGeneratorListener listener) {
        // Returns null when there is no chain, so no collar entry is built.
        JMenu item = null;
        if (optionChain != null) {
            item = new JMenu(getName());
            String[] params = {optionSymbol};
            item.addActionListener(new OSGMenuItemListener(parentComponent, optionChain, optionSymbol, listener, params));
            item.add(item);

            // The strike submenu lists the opposite type to the selected option. A selected CALL
            // offers PUT strikes and a selected PUT offers CALL strikes, so the chosen strike
            // supplies the missing leg.
            int monthIdx = OptionStrategyUtils.getMonthIndex(optionChain, optionSymbol);
            OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
            String callPut = "CALL";
            if (optionData.isCall()) {
                callPut = "PUT";
            }

            addStrikePriceSubMenu(parentComponent, listener, optionChain, item, monthIdx, params, callPut);
        }
        return item;
    }

    @Override
    public int[][] getRiskProfile(Rectangle r) {
        // This profile matches the call spread's. For r = (0, 0, 400, 200) it stays at y = 150 up
        // to x = 100, rises to (200, 50), then stays flat to x = 400.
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

            // The leg order is fixed: leg 0 must be the bought PUT and leg 1 the sold CALL, at one
            // expiration, with the PUT strike strictly below the CALL strike.
            if (iLeg1.getExpireDateDisplay().compareTo(iLeg2.getExpireDateDisplay()) == 0 && iLeg1.getSide().equals("BUY")
                    && iLeg1.getCallPut().equals("PUT") && iLeg2.getSide().equals("SELL") && iLeg2.getCallPut().equals("CALL")
                    && Double.compare(iLeg1.getStrikePrice(), iLeg2.getStrikePrice()) < 0) {
                return true;
            }
        }
        return false;
    }

}
