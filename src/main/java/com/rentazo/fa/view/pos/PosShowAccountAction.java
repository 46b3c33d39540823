/*
 * Swing action that asks its positions frame to flip the account overlay, and does nothing when it
 * was built without a frame.
 */
package com.rentazo.fa.view.pos;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.OEPositionsFrame;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This class is the action that toggles the account overlay in the OEPositionsFrame
 */
public class PosShowAccountAction extends ViewAction {
    private OEPositionsFrame posFrame;

    public PosShowAccountAction(OEPositionsFrame posFrame) {
        this.posFrame = posFrame;
        // Sets the action's name key to a fixed identifier rather than a localized label.
        this.putValue(Action.NAME, "PosShowAccountAction");
    }

    /**
     * Leaves posFrame null, so actionPerformed has no effect.
     */
    public PosShowAccountAction() {
        this.putValue(Action.NAME, "PosShowAccountAction");
    }

    public void actionPerformed(ActionEvent event) {
        if (posFrame != null) {
            posFrame.toggleAccountOverlay();
        }
    }
}
