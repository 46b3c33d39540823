/*
 * Runs when a scheduled slicing is created and opens the create dialog over the parent stored in
 * the slicing's attributes. On Finish, it copies the dialog's values into the slicing, adds the
 * slicing to the master user's complete slicing list and returns true. When the attributes are not
 * OrderAttributes, no dialog opens and false is returned.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;

import java.awt.Frame;

public class ScheduledOrderSlicingInitializeAbility implements PluginAbility {

    @Override
    public boolean performAbility(NeoPlugin slicing) {
        boolean okButtonClicked = false;
        Frame parentFrame = null;

        PluginAttributes slicingAttributes = slicing.getAttributes();
        if (slicingAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) slicingAttributes;
            Object parent = orderAttributes.get(65334);
            // The parent under key 65334 is used only if it is a Frame; otherwise null is passed
            // to the dialog.
            if (parent instanceof Frame) {
                parentFrame = (Frame) parent;
            }

            ScheduledOrderSlicingStrategyCreateDialog slicingCreateDialog = new ScheduledOrderSlicingStrategyCreateDialog(
                    parentFrame, (OrderSlicingStrategy)slicing);
            // When Finish was not reported, the slicing is neither updated nor listed, and false
            // is returned.
            if (slicingCreateDialog.getOkButtonClicked()) {
                // transfer information from the dialog box - panel - back to the values in this slicing strategy.
                slicingCreateDialog.updateValues((OrderSlicingStrategy)slicing);
                // once we are fully created, we'll add it to our complete list of slicings
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
                completedList.add(slicing);
                okButtonClicked = true;
            }
            // The parent entry is removed whether or not Finish was pressed.
            orderAttributes.remove(65334);
        }
        return okButtonClicked;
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
