package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.util.StringOut;

/**
 * setToolBar and setModel must be called before createButton, since each button takes both when it
 * is made.
 */
public class PosReconToolBarButtonFactory implements ToolBarViewButtonFactory
{
    private ToolBar toolBar;
    private PosReconPropertyModel viewPropertyModel;

    /**
     * constructor
     */
    PosReconToolBarButtonFactory()
    {
    }

    /**
     * set the tool bar for the button factory
     */
    public void setToolBar(ToolBar toolBar)
    {
        this.toolBar = toolBar;
    }

    /**
     * set the property model used by the created buttons
     * 
     * @param model
     *            - the property model
     */
    @Override
    public void setModel(AbstractPropertyModel model)
    {
        // Accepts only a PosReconPropertyModel; any other model throws ClassCastException.
        this.viewPropertyModel = (PosReconPropertyModel) model;
    }

    @Override
    public AbstractPropertyModel getModel()
    {
        return viewPropertyModel;
    }

    /**
     * get the button's prompt string
     * 
     * @return String - the button's prompt string
     */
    @Override
    public String getPrompt()
    {
        return "Account";
    }

    /**
     * create a button
     * 
     * @return AbstractPropertyButton - the created button
     */
    @Override
    public AbstractPropertyButton createButton()
    {
        PosReconPropertyButton button = null;

        // The button gets the toolbar and model set at this moment; later setter calls do not
        // reach buttons already made.
        button = new PosReconPropertyButton(toolBar, viewPropertyModel);

        return button;
    }

    /**
     * create a button and load its settings from a layout
     * 
     * @param name
     *            - layout name
     * @param layout
     *            - the settings data to load the button from
     * @return AbstractPropertyButton - the created button
     */
    @Override
    public AbstractPropertyButton createButton(String name, SettingsData layout)
    {
        PosReconPropertyButton templateButton = new PosReconPropertyButton(toolBar, viewPropertyModel);

        try
        {
            // A layout that fails to load is logged and the button is still returned, so this
            // never returns null.
            templateButton.loadLayout(name, layout);
        }
        catch (Exception ex)
        {
            StringOut.printException(ex);
        }

        return templateButton;
    }
}
