package com.rentazo.fa.view.news;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

/**
 * This object handles the options for the NewsView.
 */
public class NewsOptionAction extends ViewAction {
    /**
     * Either set through setNewsView or found from the event source on the first action. Once
     * found, it is reused for later actions.
     */
    protected NewsView newsView;

    protected GregorianCalendar oldCal;

    /**
     * Constructor.
     */
    public NewsOptionAction() {
        super();
    }

    /**
     * This sets the NewsView to work from.
     *
     * @param newsView The newsView to work from..
     */
    public void setNewsView(NewsView newsView) {
        this.newsView = newsView;
    }

    /**
     * try to find what view the View Toolbar button or menu item is in.
     */
    protected NewsView findNewsView(ActionEvent e) {
        // Stays null unless the source is a toolbar button or toolbar menu item inside a NewsView.
        // The action then does nothing.
        NewsView foundNewsView = null;

        // find the view that this ToolBarButton or NTBMenuItem is in
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof NewsView)
                    foundNewsView = (NewsView) parentView;
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof NewsView)
                foundNewsView = (NewsView) parentView;
        }

        return foundNewsView;
    }

    /**
     * This handles the ActionEvent.
     *
     * @param e The ActionEvent to handle.
     */
    public void actionPerformed(ActionEvent e) {
        if (newsView == null) {
            newsView = findNewsView(e);
        }
        if (newsView != null) {
            // Get the initial values.
            int numHeadlines = newsView.getMaxNumberHeadlines();
            GregorianCalendar startCal = newsView.getStartTimeCalendar();
            // The dialog receives startCal itself, so a copy is taken first. Cancel restores this
            // copy.
            this.oldCal = (GregorianCalendar) startCal.clone();

            // Create the dialog
            NewsOptionsDialog dialog = new NewsOptionsDialog(View.getParentILFrame(newsView).getFrame(), true, numHeadlines,
                    startCal, newsView.getTableFont(), newsView.getCurrentColorScheme(), newsView);

            // All new settings are applied before doSearch, so the search uses every one of them.
            if (dialog.getOkButtonClicked()) {
                // get the max number of headlines
                int maxNumHeadlines = dialog.getMaxNumberHeadlines();
                newsView.setMaxNumberHeadlines(maxNumHeadlines);
                // get the time range of the headlines
                GregorianCalendar startDate = dialog.getStartDate();
                newsView.setStartTimeCalendar(startDate);
                // set the table font
                newsView.setTableFont(dialog.getSelectedFont());
                // set the color scheme
                newsView.setCurrentColorScheme(dialog.getSelectedColorScheme());
                // do the search with the new parameters
                newsView.doSearch();
            }
            else {
                // Restore any changed value.
                newsView.setStartTimeCalendar(this.oldCal);
            }
            if (newsView instanceof View)
                newsView.setInitialFocus();
        }
    }
}
