/*
 * Builds a two-leg calendar with the strike locked across both legs and a separate expiration for
 * each. Leg 0 comes from the chosen option, and leg 1 gets the same strike and type at the next
 * listed expiration. The side submenu feeds createStrategy a params array of name, mode and side.
 * The class also draws a bell-shaped risk curve and matches pairs of legs whose expirations
 * differ.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyOptionLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CalendarOptionStrategy extends AbstractOptionStrategy {

    boolean isCall;
    public static final String NAME = "Calendar";

    /**
     * Constructor for CalendarOptionStrategy.
     */
    public CalendarOptionStrategy() {
        super(NAME, 2);
        setDescription("""
                Simultaneously buying and selling CALLs or PUTs\r
                at the same strike but different expirations.\
                """);
    }

    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        List<OptionStrategyLeg> iLegs = model.getLegs();
        // Both strikes move together while the expirations may differ, which is the calendar
        // shape. These settings apply before the wizard branch returns.
        model.setStrikeLockType(OptionStrategyModel.StrikeLockType.BOTH);
        model.setSameExpirationForLegs(false);
        // In wizard mode the legs get fixed sides and CALL types and nothing is looked up in the
        // chain.
        if (params[0].equals("OptionLegWizard")) {
            iLegs.get(0).setSide("BUY");
            iLegs.get(1).setSide("SELL");
            iLegs.get(0).setCallPut("CALL");
            iLegs.get(1).setCallPut("CALL");
            return;
        }
        // When a symbol is given and this is not the wizard branch, params must hold at least
        // three entries, because params[2] is read.
        if (optionSymbol != null) {
            // "Long" sells the near leg and buys the far one, and "Short" reverses this. Any other
            // value leaves the sides as they were.
            if (params[2].equals("Long")) {
                iLegs.get(0).setSide("SELL");
                iLegs.get(1).setSide("BUY");
            }
            else if (params[2].equals("Short")) {
                iLegs.get(0).setSide("BUY");
                iLegs.get(1).setSide("SELL");
            }
            // Leg 0 is resolved from optionSymbol, and its call/put type is copied to leg 1 so
            // both legs are the same kind.
            OptionData optionData = setLegProperties(iLegs.get(0), optionChain, optionSymbol);
            if (optionData.isCall()) {
                iLegs.get(1).setCallPut("CALL");
            }
            else {
                iLegs.get(1).setCallPut("PUT");
            }
            // Finds leg 0's expiration among the chain's expiration months and gives leg 1 the
            // next one at the same strike. With months [A, B, C] and leg 0 on C, i = 2 and min(3,
            // 2) = 2, so leg 1 also lands on C. If no month matches, leg 1 is left unchanged.
            ExpireMonthComboBoxItem[] expMonths = OptionStrategyUtils.getExpMonths(optionChain);
            for (int i = 0; i < expMonths.length; ++i) {
                if (optionData.getExpireDateDisplayString().equals(expMonths[i].toString())) {
                    i = Math.min(i + 1, expMonths.length - 1);
                    setLegPropertiesByExpirationAndStrike(iLegs.get(1), optionChain, expMonths[i].toString(),
                            optionData.getStrikePriceString());
                    break;
                }
            }
        }
    }

    /**
     * Returns a menu with a "Long" item and a "Short" item. Each item's listener carries {name,
     * "OptionLegWizard", side}.
     */
    @Override
    public JMenuItem getSubMenu(Component parentComponent, OptionChain optionChain, String optionSymbol,
            OptionStrategyGeneratorListener listener) {
        JMenu item = new JMenu(getName());
        JMenuItem mi = null;
        String[] params = null;
        params = new String[]{getName(), "OptionLegWizard", "Long"};
        mi = new JMenuItem("Long");
        mi.addActionListener(new OSGMenuItemListener(parentComponent, optionChain, optionSymbol, listener, params));
        item.add(mi);
        params = new String[]{getName(), "OptionLegWizard", "Short"};
        mi = new JMenuItem("Short");
        mi.addActionListener(new OSGMenuItemListener(parentComponent, optionChain, optionSymbol, listener, params));
        item.add(mi);
        return item;
    }

    @Override
    public int[][] getRiskProfile(Rectangle r) {
        // Eleven points, each lifted by a percentage of h. For r = (0, 0, 1100, 400): y1 = 300 and
        // h = 200. Point 5 lands at (550, 100) and point 3 at (330, 230). The last x is 1100, so
        // the curve reaches the right edge.
        int y1 = r.y + 3 * r.height / 4;
        int y2 = r.y + r.height / 4;
        float h = y1 - y2;

        // Row 0 holds the x values and row 1 the y values, as used by the other risk profiles.
        int[][] points = new int[2][11];
        // The lift percentages are symmetric around index 5, which is the peak.
        float[] ypct = new float[]{0, 5, 15, 35, 65, 100, 65, 35, 15, 5, 0};

        for (int i = 0; i < 11; i++) {
            int x = r.x + i * r.width / 10;
            // The cast truncates, so a fractional lift rounds toward y1.
            int y = y1 - (int) (h * ypct[i] / 100.0);
            points[0][i] = x;
            points[1][i] = y;
        }

        return points;
    }

    @Override
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        // Matches exactly two legs whose expirations differ and whose second leg is an option leg.
        // Strikes, types and sides are not checked.
        if (legs.size() == 2) {
            OptionStrategyLeg iLeg1 = legs.get(0);
            OptionStrategyLeg iLeg2 = legs.get(1);
            if ((iLeg2 instanceof OptionStrategyOptionLeg)
                    && iLeg1.getExpireDateDisplay().compareTo(iLeg2.getExpireDateDisplay()) != 0) {
                return true;
            }
        }
        return false;
    }

}
