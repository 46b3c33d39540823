/*
 * Builds the rebalance dialog either from calculator providers, which the base class's
 * getOrderActions turns into order actions, or from ready-made actions; both paths pass the
 * actions to initComponents with true.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;

import java.awt.Container;
import java.util.Collection;
import java.util.List;

public class PortfolioRebalancePanel extends BaseRebalanceDialog
{
    public PortfolioRebalancePanel(Container parent, List<AbstractCalculatorProvider> targetList)
    {
        super(parent);
        Collection<SingleOrderAction> actionList = getOrderActions(targetList);
        this.initComponents(actionList,true);
    }

    public PortfolioRebalancePanel(Container parent, Collection<SingleOrderAction> actionList)
    {
        super(parent);
        this.initComponents(actionList,true);
    }
}
