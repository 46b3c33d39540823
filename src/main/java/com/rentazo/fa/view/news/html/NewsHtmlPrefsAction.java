/*
 * Opens the preferences dialog for a news view from a toolbar button or menu item. actionPerformed
 * first resolves the view from the event source, either the parent view of a ToolBarButton's
 * toolbar or an NTBMenuItem's parent view, and keeps the first one found. When the dialog reports
 * OK, the preferences object goes back to the view and a search runs; focus returns to the view
 * either way.
 */
package com.rentazo.fa.view.news.html;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class NewsHtmlPrefsAction extends ViewAction {
    protected NewsHtmlView newsHtmlView;

    public NewsHtmlPrefsAction() {
    }

    public void setNewsHtmlView(NewsHtmlView newsHtmlView) {
        this.newsHtmlView = newsHtmlView;
    }

    protected void findNewsView(ActionEvent e) {
        NewsHtmlView foundNewsHtmlView = null;

        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof NewsHtmlView) {
                    foundNewsHtmlView = (NewsHtmlView)parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof NewsHtmlView) {
                foundNewsHtmlView = (NewsHtmlView)parentView;
            }
        }

        // Fills the field only while it is null, so a view set by setNewsHtmlView or found by an
        // earlier event is never replaced.
        if (newsHtmlView == null && foundNewsHtmlView != null) {
            newsHtmlView = foundNewsHtmlView;
        }
    }

    public void actionPerformed(ActionEvent e) {
        findNewsView(e);
        // If no view was found from this or any earlier event, the action does nothing.
        if (newsHtmlView != null) {
            newsViewHtmlAction();
        }
    }

    private void newsViewHtmlAction () {
        // prefs is read before the dialog is built and is the object handed back to setPreferences
        // on OK.
        NewsHtmlPrefs prefs = newsHtmlView.getPreferences();
        NewsHtmlPrefsDialog dialog = new NewsHtmlPrefsDialog(View.getParentILFrame(newsHtmlView).getFrame(), true, newsHtmlView.getPreferences());

        if (dialog.isOkButtonClicked()) {
            // keep these changes
            newsHtmlView.setPreferences(prefs);
            newsHtmlView.triggerSearchAction();
        }

        // Runs whether or not OK was clicked.
        newsHtmlView.setInitialFocus();
    }
    
}
