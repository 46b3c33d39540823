/*
 * Supplies the strategy model and mode RiskProfileGraph reads for profits.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;

public interface RiskProfileProvider {

    OptionStrategyModel getOptionStrategyModel();

    int getMode();


}
