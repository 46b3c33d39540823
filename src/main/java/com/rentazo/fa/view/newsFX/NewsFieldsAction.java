/*
 * Opens the news column chooser from either a Swing event (toolbar button or menu item) or a
 * JavaFX menu item. Both paths first resolve the owning NewsViewFX into the newsParentView field.
 * Each then wraps a NewsFieldsDialog in a SettingsDialog and shows it. If OK was clicked, the
 * chosen columns are handed to the main frame on the JavaFX application thread. Focus then returns
 * to the view.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.util.List;
import java.util.Vector;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.MenuItem;

public class NewsFieldsAction extends ViewAction {

    /**
     * Kept between calls: a resolve step that matches nothing leaves the previous value, so an
     * unrecognized source acts on the last resolved view, or does nothing if none was ever found.
     */
    private NewsViewFX newsParentView;
    private List<OELogViewItem> tableHeaderDefault = new Vector<OELogViewItem>();

    /**
     * Runs the JavaFX path immediately, so constructing the action is what opens the dialog.
     */
    NewsFieldsAction(ActionEvent fxEvent, NewsViewFX newsViewFX) {
        actionPerformed(fxEvent, newsViewFX);
    }

    /**
     * Used for the Swing path, where actionPerformed is called later with an AWT event.
     */
    public NewsFieldsAction() {
    }

    /**
     * A toolbar button reaches the view through its parent toolbar's parent view; a menu item
     * exposes its parent view directly. Either way the view must be a NewsViewFX to be stored.
     */
    protected NewsViewFX getNewsParentView(java.awt.event.ActionEvent swingEvent) {
        final java.awt.event.ActionEvent event = swingEvent;

        Object source = event.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof NewsViewFX) {
                    newsParentView = (NewsViewFX) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            Container parentView = menuItem.getParentView();
            if (parentView instanceof NewsViewFX) {
                newsParentView = (NewsViewFX) parentView;
            }
        }
        return newsParentView;
    }

    @Override
    public void actionPerformed(final java.awt.event.ActionEvent swingEvent) {

        // The return value is ignored; the newsParentView field is what the next line checks.
        getNewsParentView(swingEvent);
        if (newsParentView != null) {
            // Assumes the view's main frame is a NewsMainFrameFX; any other type throws
            // ClassCastException here.
            final NewsMainFrameFX newsMainFrame = (NewsMainFrameFX) newsParentView.getMainFrame();
            final NewsFieldsDialog newsFieldsDialog = new NewsFieldsDialog(newsParentView, newsMainFrame);
            SettingsDialog aDialog = new SettingsDialog(newsParentView.getParentILFrame().getJFrame(),
                    newsParentView, newsFieldsDialog);

            aDialog.setVisible(true);
            // The OK flag is read as soon as setVisible returns, and cancel leaves the columns
            // unchanged.
            if (newsFieldsDialog.getOkButtonClicked()) {
                // The selected columns are read from the dialog only when the runnable runs on the
                // JavaFX application thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        newsMainFrame.setSelectedColumnList(newsFieldsDialog.getSelectedColumns());
                    }
                });
            }
            // Focus is restored whether the user confirmed or cancelled.
            newsParentView.setInitialFocus();
        }
    }

    /**
     * Same sequence as the Swing path; only the way the view is resolved differs.
     */
    private void actionPerformed(final ActionEvent fxEvent, NewsViewFX newsViewFX) {
        getNewsParentView(fxEvent, newsViewFX);
        if (newsParentView != null) {
            final NewsMainFrameFX newsMainFrame = (NewsMainFrameFX) newsParentView.getMainFrame();
            final NewsFieldsDialog newsFieldsDialog = new NewsFieldsDialog(newsParentView, newsMainFrame);

            SettingsDialog aDialog = new SettingsDialog(newsParentView.getParentILFrame().getJFrame(),
                    newsParentView, newsFieldsDialog);

            aDialog.setVisible(true);
            if (newsFieldsDialog.getOkButtonClicked()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        newsMainFrame.setSelectedColumnList(newsFieldsDialog.getSelectedColumns());
                    }
                });
            }
            newsParentView.setInitialFocus();
        }
    }

    /**
     * Only a JavaFX MenuItem source accepts the passed view; any other source keeps the previous
     * field value.
     */
    private NewsViewFX getNewsParentView(ActionEvent fxEvent, NewsViewFX newsViewFX) {
        final ActionEvent event = fxEvent;
        Object source = event.getSource();
        if (source instanceof MenuItem) {
            newsParentView = newsViewFX;
        }
        return newsParentView;
    }
}
