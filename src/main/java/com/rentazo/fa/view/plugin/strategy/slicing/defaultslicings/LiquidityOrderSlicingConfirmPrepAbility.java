/*
 * On the prep step, builds a confirm panel on the shared ConfirmOrderPanel and fills it from the
 * slicing. It then stores the panel in the plugin's UI component map so the confirm ability can
 * read it back.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.ConfirmOrderPanel;

import java.util.Map;

public class LiquidityOrderSlicingConfirmPrepAbility implements ConfirmPrepAbility {

    @Override
    public boolean performAbility(NeoPlugin slicing){

        Map<Object, Object> uiComponents = slicing.getUiComponents();

        ConfirmOrderPanel cop = (ConfirmOrderPanel)uiComponents.get("ConfirmOrderPanel");

        LiquidityOrderSlicingStrategyConfirmPanel losscp = new LiquidityOrderSlicingStrategyConfirmPanel(cop);

        // The slicing is registered as a helper of the ConfirmOrderPanel before the panel is
        // filled.
        cop.registerHelperPlugin(slicing);
        NeoAction action = cop.getOrderAction();
        OrderAttributes actionAttributes = (OrderAttributes)action.getAttributes();

        // Symbol data comes from key 65335 of the order action's attributes, the same key the
        // finish ability reads.
        SymbolData symbolData = (SymbolData)actionAttributes.get(65335);

        NeoAction confirmingAction = cop.getConfirmingAction();
        // The panel is filled before it is stored, and Map.put replaces any earlier panel under
        // the same key.
        losscp.updatePanelFromSlicing(slicing, confirmingAction, symbolData);

        // kept for the confirm step
        uiComponents.put("ConfirmPrepAbilityConfirmPanel", losscp);
        return true;
    }

    @Override
    public Object clone() {
        Object returnObject = null;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return returnObject;
    }

    @Override
    public void cleanup() {
    }
}
