package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;

/**
 * Informs a listener that an option strategy has been generated.
 */
public interface OptionStrategyGeneratorListener
{
    /**
     * defined method to signal new strategy selected and generated with given params
     */
    public void strategyGenerated(String recSymbolStr, OptionChain optionChain, String tradeStrategy, OptionStrategyModel strategyModel);

    /**
     * OptionStrategyFrame sets this to true before loading an existing order's strategy into the
     * view.
     */
    public void setShowOnStrategySelection(boolean showOnStrategySelection);

    public void showOptionWizard();

}
