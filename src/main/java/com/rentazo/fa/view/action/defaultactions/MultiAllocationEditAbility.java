/*
 * Lets the user edit a multi-allocation action in an AllocationActionSetupDialog owned by the
 * frame held in attribute 65334, with a NILFrame unwrapped to its ILFrame. The OK flag is read
 * right after the dialog is constructed. When it is set, the dialog's values are copied into the
 * action, the dialog is disposed, the action is added to the master user's completed actions list
 * and true is returned; otherwise the result is false.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.action.AllocationActionSetupDialog;

public class MultiAllocationEditAbility implements EditAbility {

    public MultiAllocationEditAbility() {
        super();
    }

    @Override
	public boolean performAbility(NeoPlugin action) {
        boolean okButtonClicked = false;
        ILFrame parentFrame = null;

        PluginAttributes attributes = action.getAttributes();
        // Parent frame
        Object parent = attributes.get(65334);
         // A NILFrame is checked first; a value of neither type leaves the owner null.
         if (parent instanceof NILFrame) {
            parentFrame = ((NILFrame) parent).getIlFrame();
        } else if (parent instanceof ILFrame) {
            parentFrame = ((ILFrame) parent);
        }

        // The cast requires a MultiAllocationAction; any other plugin type throws
        // ClassCastException.
        final AllocationActionSetupDialog setupDialog = new AllocationActionSetupDialog(parentFrame,
                                                                                   (MultiAllocationAction) action, null,
                                                                                   false);
        if (setupDialog.getOkButtonClicked()) {
            setupDialog.updateValues((MultiAllocationAction) action);
            setupDialog.dispose();

            NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser
                    ());
            completedList.add(action);

            okButtonClicked = true;
        }

        return okButtonClicked;
    }

    /**
     * @see com.rentazo.fa.data.plugin.EditAbility#cleanup()
     */
    @Override
    public void cleanup() {

    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return obj;
    }
}
