/*
 * Builds a four-leg strategy in which every leg starts as a bought PUT. When a symbol is given,
 * leg 0 comes from that option and legs 1 to 3 come from the options at offsets 1 to 3 from it, as
 * OptionStrategyUtils orders the chain. This class adds no risk profile, menu or matching of its
 * own.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.util.List;

public class DiagonalOptionStrategy extends AbstractOptionStrategy {

    /**
     * Constructor for DiagonalOptionStrategy.
     */
    public DiagonalOptionStrategy() {
        super("Diagonal", 4);
    }

    /** {@inheritDoc} */
    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {

        List<OptionStrategyLeg> iLegs = model.getLegs();
        iLegs.get(0).setSide("BUY");
        iLegs.get(1).setSide("BUY");
        iLegs.get(2).setSide("BUY");
        iLegs.get(3).setSide("BUY");

        iLegs.get(0).setCallPut("PUT");
        iLegs.get(1).setCallPut("PUT");
        iLegs.get(2).setCallPut("PUT");
        iLegs.get(3).setCallPut("PUT");

        if (optionSymbol != null) {
            setLegProperties(iLegs.get(0), optionChain, optionSymbol);
            // Each offset is looked up from the original symbol, not from the previous leg. A
            // missing option leaves that leg with only its side and type.
            for (int i = 1; i < 4; i++) {
                OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol, i);
                if (optionData != null) {
                    setLegProperties(iLegs.get(i), optionData);
                }
            }
        }
    }

}
