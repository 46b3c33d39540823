/*
 * On the confirm step, copies the user's choices into the slicing from the confirm panel that the
 * scheduled prep ability stored. It then removes that panel from the UI component map.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.action.ConfirmOrderPanel;

import java.util.HashMap;

public class ScheduledOrderSlicingConfirmAbility implements ConfirmAbility {


    @Override
    public boolean performAbility(NeoPlugin slicing){
        HashMap uiComponents = slicing.getUiComponents();

        // route confirmation uses the panel we created for our route on the prep step.
        ScheduledOrderSlicingStrategyConfirmPanel losscp = (ScheduledOrderSlicingStrategyConfirmPanel)uiComponents.get("ConfirmPrepAbilityConfirmPanel");

        ConfirmOrderPanel cop = (ConfirmOrderPanel)uiComponents.get("ConfirmOrderPanel");

        NeoAction confirmingAction = cop.getConfirmingAction();
        // Throws if the prep step did not store a panel first, because losscp is then null.
        losscp.updateSlicingFromPanel(slicing, confirmingAction);
        // After this removal, a second confirm without a new prep step finds no panel.
        uiComponents.remove("ConfirmPrepAbilityConfirmPanel");
        return true;
    }

    
    @Override
    public void cleanup() {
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


}
