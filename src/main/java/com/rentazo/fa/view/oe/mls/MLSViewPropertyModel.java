/*
 * Turns button changes into ActionEvents for the owning view, which applies or clears its own
 * filter.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MLSViewPropertyModel extends ViewPropertyModel {

    private final ActionListener viewListener;

    public MLSViewPropertyModel(ActionListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Every call sends the view an event whose source is the button, with id 1 and the command
     * "Update".
     */
    @Override
    public void setButton(AbstractPropertyButton button) {
        final ActionEvent e = new ActionEvent(button, 1, "Update");
        viewListener.actionPerformed(e);
    }

    /**
     * With forceUpdate false nothing happens.
     */
    @Override
    public void setButton(AbstractPropertyButton button, boolean forceUpdate) {
        // We only use the setButton function either to update the model, or clear the filter
        if (forceUpdate) {
            final ActionEvent e = new ActionEvent(button, 1, "Clear");
            viewListener.actionPerformed(e);
        }
    }
}
