/*
 * Creates TemplatePropertyButton instances for a toolbar. Each button gets the toolbar, the
 * property model and the SelectTemplateView given at construction. The toolbar and model arrive
 * later through setters, so any button created before both are set receives null for the missing
 * one. The layout-based variant also restores a saved layout into the new button.
 */
package com.rentazo.fa.view.tm.toolbar.template;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.util.StringOut;

import java.util.Objects;

/**
 * Provides the means for toolbar to create TemplatePropertyButton objects.
 *
 */
public class TemplateToolBarViewButtonFactory implements ToolBarViewButtonFactory {

    private ToolBar toolBar;
    private AbstractPropertyModel viewPropertyModel;
    private final SelectTemplateView templateLayoutView;

    /**
     * Constructs an instance for the components TemplateToolBar will pass to its TemplatePropertyButtons.
     *
     * @param templateLayoutView to pass to the created TemplatePropertyButtons
     */
    TemplateToolBarViewButtonFactory(SelectTemplateView templateLayoutView) {
        // A null view fails here, at construction, instead of inside a button created later.
        this.templateLayoutView = Objects.requireNonNull(templateLayoutView);
    }

    public SelectTemplateView getTemplateLayoutView() {
        return templateLayoutView;
    }

    @Override
    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void setModel(AbstractPropertyModel model) {
        viewPropertyModel = model;
    }

    @Override
    public AbstractPropertyModel getModel() {
        return viewPropertyModel;
    }

    @Override
    public String getPrompt() {
        // A fixed text that does not ask for any input.
        return "[TemplateToolBar] Hello, I am supposed to prompt you for something but I am just a humble computer program and don't have anything useful to ask you.";
    }

    @Override
    public AbstractPropertyButton createButton() {
        TemplatePropertyButton button = new TemplatePropertyButton(toolBar, viewPropertyModel, templateLayoutView);
        return button;
    }

    @Override
    public AbstractPropertyButton createButton(String name, SettingsData layout) {
        TemplatePropertyButton templateButton = new TemplatePropertyButton(toolBar, viewPropertyModel, templateLayoutView);
        try {
            // An IllegalArgumentException from a bad saved layout is printed, and the partly
            // loaded button is still returned, so one bad entry does not stop the toolbar from
            // loading. Other exceptions propagate to the caller.
            templateButton.loadLayout(name, layout);
        } catch (IllegalArgumentException e) {
            StringOut.printException(e);
        }

        return templateButton;
    }
}
