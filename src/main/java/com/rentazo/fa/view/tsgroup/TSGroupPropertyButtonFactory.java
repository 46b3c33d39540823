/*
 * Builds `TSGroupPropertyButton`s for a toolbar. `setToolBar` and `setModel` must both be called
 * first, or `createButton` throws `IllegalArgumentException`. The layout variant then loads the
 * button's saved values, including the link channel, with `suppressSelectIfInvalid` set to true.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;

public class TSGroupPropertyButtonFactory implements ToolBarViewButtonFactory
{
    private ToolBar toolBar;
    private AbstractPropertyModel model;

    public void setToolBar(final ToolBar toolBar)
    {
        this.toolBar = toolBar;
    }

    public void setModel(final AbstractPropertyModel model)
    {
        this.model = model;
    }

    public AbstractPropertyModel getModel()
    {
        return model;
    }

    public String getPrompt()
    {
        // No prompt is offered, and null is returned.
        return null;
    }

    public TSGroupPropertyButton createButton()
    {
        if (toolBar == null || model == null)
        {
            throw new IllegalArgumentException("ToolBar and Model must be set before creating a TSGroupPropertyButton");
        }
        return new TSGroupPropertyButton(toolBar, model);
    }

    public TSGroupPropertyButton createButton(final String name, final SettingsData layout)
    {
        final TSGroupPropertyButton button = createButton();
        button.loadLayout(name, layout, true);
        return button;
    }
}
