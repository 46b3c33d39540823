/*
 * Creates the linked filter buttons for the MLS child-order toolbar from a toolbar and a property
 * model, and both must be set before any button is made.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;

public class MLSToolBarViewButtonFactory implements ToolBarViewButtonFactory {

    private ToolBar toolBar;
    private AbstractPropertyModel model;

    @Override
    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void setModel(AbstractPropertyModel model) {
        this.model = model;
    }

    @Override
    public AbstractPropertyModel getModel() {
        return model;
    }

    @Override
    public String getPrompt() {
        return "Filter";
    }

    /**
     * Throws IllegalArgumentException until both setToolBar and setModel have been called; each
     * call returns a new button that shares the same toolbar and model.
     */
    @Override
    public LinkedPropertyButton createButton() {
        if (toolBar == null || model == null) {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        } else {
            return new MLSLinkedPropertyButton(toolBar, model);
        }
    }

    /**
     * Same precondition as above; the new button then restores its saved state from the layout
     * under the given name.
     */
    @Override
    public LinkedPropertyButton createButton(String name, SettingsData layout) {
        if (toolBar == null || model == null) {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a button");
        } else {
            LinkedPropertyButton button = new MLSLinkedPropertyButton(toolBar, model);
            button.loadLayout(name, layout);

            return button;
        }
    }

}
