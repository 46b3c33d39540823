/*
 * On the confirm step, copies the user's choices from the confirm panel back into the slicing. It
 * uses the panel that the prep ability stored under "ConfirmPrepAbilityConfirmPanel" and the
 * confirming action of the shared ConfirmOrderPanel.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.ConfirmOrderPanel;

import java.util.Map;

public class LiquidityOrderSlicingConfirmAbility implements ConfirmAbility {


    @Override
    public boolean performAbility(NeoPlugin slicing){
        Map<?, ?> uiComponents = slicing.getUiComponents();

        // route confirmation uses the panel we created for our route on the prep step.
        LiquidityOrderSlicingStrategyConfirmPanel losscp = (LiquidityOrderSlicingStrategyConfirmPanel)uiComponents.get("ConfirmPrepAbilityConfirmPanel");

        ConfirmOrderPanel cop = (ConfirmOrderPanel)uiComponents.get("ConfirmOrderPanel");

        NeoAction confirmingAction = cop.getConfirmingAction();
        // Both map lookups must succeed: if the prep step never ran, losscp is null and this call
        // throws.
        losscp.updateSlicingFromPanel(slicing, confirmingAction);

        return true;
    }

    @Override
    public Object clone() {
        // Null is returned if super.clone throws CloneNotSupportedException.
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
