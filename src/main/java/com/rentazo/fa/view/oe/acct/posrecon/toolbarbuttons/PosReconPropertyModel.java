/*
 * Model for the reconciliation buttons: it registers "DisText" and "is_locked" as saved properties
 * and tracks the active button.
 */
package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;

public class PosReconPropertyModel extends AbstractPropertyModel {
    public PosReconPropertyModel() {
        addToSaveList("DisText");
        addToSaveList("is_locked");
    }

    @Override
    public void setButton(AbstractPropertyButton button) {
        setButton(button, false);
    }

    @Override
    public void setButton(AbstractPropertyButton button, boolean forceUpdate) {

        // Buttons of other types are ignored, and so is the current button unless forceUpdate is
        // set. The new button is told about the previous one before activeButton changes.
        if (!(button instanceof PosReconPropertyButton))
            return;
        PosReconPropertyButton posReconButton = (PosReconPropertyButton) button;

        if (activeButton == posReconButton && !forceUpdate) {
            return;
        }

        posReconButton.setButtonSelected((PosReconPropertyButton) this.activeButton);

        activeButton = button;
    }

}
