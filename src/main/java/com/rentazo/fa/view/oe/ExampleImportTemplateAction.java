/*
 * Resolves the order entry view behind the toolbar button or menu item that fired the action, and
 * asks it to build an example basket import template if that view supports it.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Asks the parent order entry view to generate an example basket import template.
 */
public class ExampleImportTemplateAction extends ViewAction {

    /**
     * Nothing happens when the source is some other component, the toolbar is null, or the parent
     * view is not an OEView.
     */
    public void actionPerformed(ActionEvent e) {

        OEView oeView = null;
        Object source = e.getSource();
        View parentView;

        // A toolbar button reaches its view through its toolbar, while a menu item holds its view
        // directly.
        if (source instanceof ToolBarButton) {

            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                parentView = toolBar.getParentView();
                if (parentView instanceof OEView) {
                    oeView = (OEView) parentView;
                }

            }
        } else if (source instanceof NTBMenuItem) {

            parentView = ((NTBMenuItem) source).getParentView();
            if (parentView instanceof OEView) {
                oeView = (OEView) parentView;

            }

        }

        // The view must be an OEView and also implement HasExampleImportTemplate, or the request
        // is ignored.
        if (oeView != null && oeView instanceof HasExampleImportTemplate) {
            oeView.generateBasketImportTemplate();
        }

    }
}
