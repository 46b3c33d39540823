package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;

import java.awt.Container;

public class LiquidityOrderSlicingInitializeAbility implements PluginAbility {

    /**
     * Perform the PluginAbility.
     *
     * @param slicing the plugin for which we are performing this ability.
     * @return true if the ability has been successfully performed, false otherwise.
     */
    @Override
    public boolean performAbility(NeoPlugin slicing) {
        boolean okButtonClicked = false;
        ILFrame parentFrame = null;
        Container parentContainer = null;

        PluginAttributes slicingAttributes = slicing.getAttributes();
        if (slicingAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) slicingAttributes;
            // The parent may be a NILFrame, an ILFrame or absent; any other value leaves the
            // dialog without a parent.
            Object parent = orderAttributes.get(65334);
            if (parent instanceof NILFrame) {
                parentFrame = ((NILFrame) parent).getIlFrame();
                parentContainer = (Container) parent;
            } else if (parent instanceof ILFrame) {
                parentFrame = (ILFrame) parent;
                parentContainer = parentFrame.getFrame();
            }

            // The dialog is modal and shows itself in its constructor, so this returns only after
            // the user closes it.
            LiquidityOrderSlicingStrategyCreateDialog slicingCreateDialog = new LiquidityOrderSlicingStrategyCreateDialog(
                    parentContainer, (OrderSlicingStrategy)slicing);
            if (slicingCreateDialog.getOkButtonClicked()) {
                // transfer information from the dialog box - panel - back to the values in this slicing strategy.
                slicingCreateDialog.updateValues((OrderSlicingStrategy)slicing);
                // once we are fully created, we'll add it to our complete list of slicings
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
                completedList.add(slicing);
                okButtonClicked = true;
            }
            // The parent is removed whether or not the user confirmed, so it is not kept in the
            // attributes.
            orderAttributes.remove(65334);
        }
        return okButtonClicked;
    }

    /**
     * performs cleanup this ability may have created.
     */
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
