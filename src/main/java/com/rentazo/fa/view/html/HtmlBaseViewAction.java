/*
 * Base class for actions that work on an HTML view. actionPerformed first finds the HtmlBaseView
 * behind the event source and stores it in htmlView. It then calls the subclass's
 * handleActionPerformed, which can rely on that field.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * One abstract class to extend for all Action subclasses related to HtmlBaseView
 *
 */
public abstract class HtmlBaseViewAction extends ViewAction {

    /**
     * Holds the view from the most recent event. It stays null, or keeps its previous value, when
     * an event's source does not lead to an HtmlBaseView.
     */
    protected HtmlBaseView htmlView;

    /**
     * Toolbar buttons and toggle buttons reach the view through their parent toolbar, while menu
     * items carry their view directly. Any other source leaves htmlView unchanged.
     */
    protected void initHtmlView(ActionEvent evt) {
        Object source = evt.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof HtmlBaseView) {
                    htmlView = (HtmlBaseView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem ntb = (NTBMenuItem)source;
            View parentView = ntb.getParentView();
            if (parentView instanceof HtmlBaseView)
                htmlView = (HtmlBaseView) parentView;
        } else if (source instanceof NeboToggleButton) {
            ToolBar toolBar = ((NeboToggleButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof HtmlBaseView) {
                    htmlView = (HtmlBaseView) parentView;
                }
            }
        }
    }

    public HtmlBaseView getHtmlView() {
        return htmlView;
    }

    /**
     * The view must be resolved before handling, because handlers read htmlView.
     */
    public void actionPerformed(ActionEvent evt) {
        initHtmlView(evt);
        handleActionPerformed(evt);
    }

    public abstract void handleActionPerformed(ActionEvent evt);
}
