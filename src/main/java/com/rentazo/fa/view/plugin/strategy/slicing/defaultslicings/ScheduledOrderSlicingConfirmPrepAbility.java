/*
 * On the prep step, creates a scheduled slicing confirm panel on the shared ConfirmOrderPanel and
 * registers the slicing there as a helper plugin. It fills the panel from the slicing with the
 * order's symbol data and stores the panel in the UI component map for the confirm ability.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.ConfirmPrepAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.ConfirmOrderPanel;

import java.util.Map;

public class ScheduledOrderSlicingConfirmPrepAbility implements ConfirmPrepAbility {

    @Override
    public boolean performAbility(NeoPlugin slicing){

        Map<Object, Object> uiComponents = slicing.getUiComponents();


        // The ConfirmOrderPanel must already be in the map, or the calls below throw.
        ConfirmOrderPanel cop = (ConfirmOrderPanel)uiComponents.get("ConfirmOrderPanel");
        ScheduledOrderSlicingStrategyConfirmPanel losscp = new ScheduledOrderSlicingStrategyConfirmPanel(cop);

        cop.registerHelperPlugin(slicing);
        NeoAction action = cop.getOrderAction();
        OrderAttributes actionAttributes = (OrderAttributes)action.getAttributes();

        // Symbol data is read from key 65335 of the order action's attributes.
        SymbolData symbolData = (SymbolData)actionAttributes.get(65335);

        NeoAction confirmingAction = cop.getConfirmingAction();
        losscp.updatePanelFromSlicing(slicing, confirmingAction, symbolData);

        // Replaces any panel left under this key by an earlier prep.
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
