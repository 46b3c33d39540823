/*
 * Builds a two-leg position in which leg 0 is a sold CALL option and leg 1 is a bought position in
 * the underlying equity. It also checks which option symbols can start the position and recognizes
 * the pair in a list of legs.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyEquityLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.util.List;

public class BuyWriteOptionStrategy extends AbstractOptionStrategy {

    /** String identifier: {@value}. */
    private static final String BUY_WRITE = "Buy Write";

    /**
     * Constructor for BuyWriteOptionStrategy.
     */
    public BuyWriteOptionStrategy() {
        super(BUY_WRITE, 1, 1);
        setDescription("""
            A sale (write) of a CALL with a purchase of the underlying equity\
            """);
    }

    @Override
    public void createStrategy(Component parentComponent, OptionChain optionChain, String optionSymbol, String[] params,
            OptionStrategyModel model) {
        List<OptionStrategyLeg> iLegs = model.getLegs();
        iLegs.get(0).setSide("SELL");
        iLegs.get(0).setCallPut("CALL");
        // Without a symbol, the option leg keeps only its side and type, and nothing is looked up
        // in the chain.
        if (optionSymbol != null) {
            setLegProperties(iLegs.get(0), optionChain, optionSymbol);
        }

        iLegs.get(1).setSide("BUY");
        // Leg 1 stands for the underlying, so it takes the model's underlyer as its symbol and is
        // numbered 2.
        iLegs.get(1).setSymbol(model.getUnderlyerString());
        iLegs.get(1).setLegNum(2);
    }

    /**
     * A null symbol is always valid. Otherwise the symbol is valid only when the chain resolves it
     * to a CALL, and a symbol the chain cannot resolve gives false.
     */
    public boolean isValidForSymbol(OptionChain optionChain, SymbolData optionSymbol) {
        boolean valid = false;

        if (optionSymbol == null) {
            valid = true;
        }
        else {
            OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
            valid = optionData != null && optionData.isCall();
        }

        return valid;
    }

    @Override
    public boolean isMatch(List<OptionStrategyLeg> legs) {
        // Matches exactly two legs where the first is a sold CALL and the second is an
        // OptionStrategyEquityLeg. The side of the second leg is not checked.
        if (legs.size() == 2) {
            OptionStrategyLeg iLeg1 = legs.get(0);
            OptionStrategyLeg iLeg2 = legs.get(1);
            if (iLeg1.getSide().equals("SELL") && iLeg1.getCallPut().equals("CALL") && iLeg2 instanceof OptionStrategyEquityLeg) {
                return true;
            }
        }
        return false;
    }

}
