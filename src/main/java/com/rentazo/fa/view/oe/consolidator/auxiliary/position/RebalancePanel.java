/*
 * Builds a rebalance dialog on BaseRebalanceDialog from either calculator providers, which are
 * first turned into order actions, or ready-made order actions. Both constructors then lay out the
 * components and run the calculation while the object is still being constructed. Creating a
 * target can also open a basket panel in a TradeManagerView, but only if one was attached with
 * setCBView, which can only be called after the constructor has finished.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.position;

import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.view.oe.consolidator.auxiliary.BaseRebalanceDialog;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.Container;
import java.util.Collection;
import java.util.List;

/**
 * Rebalance UI.
 */
public class RebalancePanel extends BaseRebalanceDialog {
    /**
     * Stays null until setCBView is called; while it is null, createTargetZ only defers to the
     * base class.
     */
    private TradeManagerView tradeManagerView;

    public RebalancePanel(Container parent, List<AbstractCalculatorProvider> targetList) {
        super(parent);
        Collection<SingleOrderAction> actionList = getOrderActions(targetList);
        init2(actionList);
    }

    public RebalancePanel(Container parent, Collection<SingleOrderAction> actionList) {
        super(parent);

        init2(actionList);
    }

    /**
     * A MissingCurrencyException from the calculation is printed and swallowed, so construction
     * still completes.
     */
    private void init2(Collection<SingleOrderAction> actionList) {
        this.initComponents(actionList, false);
        try {
            performCalculationZ();
        }
        catch (MissingCurrencyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean createTargetZ() {
        if (tradeManagerView != null) {
            // Starts as a targets basket with an empty portfolio name, and switches to a portfolio
            // basket only when the dialog holds a valid portfolio ID.
            BasketType basketType = BasketType.TARGETS;
            String portfolioName = "";
            OEFieldPortfolioId pid = this.getPortfolioID();
            if ((pid != null) && pid.isValid()) {
                basketType = BasketType.PORTFOLIO;
                portfolioName = pid.getDisplayString();
            }

            tradeManagerView.openBasketPanel(basketType, portfolioName);
        }

        return super.createTargetZ();
    }

    public void setCBView(TradeManagerView view) {
        this.tradeManagerView = view;
    }
}
