/*
 * Opens the news options dialog for a news view, preloaded with the view's headline limit, start
 * time, font and color scheme. When OK is pressed, it applies the chosen values and rewrites the
 * window stylesheet. The target view is either set through setNewsView or found from the source of
 * the first event.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.util.ScaleUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

public class NewsOptionActionFX extends ViewAction  {

	private NewsViewFX newsView;
	private GregorianCalendar oldCal;

	/**
	 * Sets the news view to the one owned by the main frame of the given view.
	 * @param newsView
	 */
	public void setNewsView(NewsViewFX newsView) {
		this.newsView = ((NewsMainFrameFX)newsView.getMainFrame()).getNewsView();
	}

	/**
	 * Uses the event source: a toolbar button gives its toolbar's parent view, and a menu item
	 * gives its own parent view. Any other source, a missing toolbar, or a parent that is not a
	 * news view returns null.
	 */
	protected NewsViewFX findNewsView(ActionEvent e) {
		NewsViewFX foundNewsView = null;
		Object source = e.getSource();
		if (source instanceof ToolBarButton) {
			ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
			if (toolBar != null) {
				View parentView = toolBar.getParentView();
				if (parentView instanceof NewsViewFX) {
					foundNewsView = (NewsViewFX)parentView;
				}
			}
		} else if (source instanceof NTBMenuItem) {
			NTBMenuItem menuItem = (NTBMenuItem)source;
			View parentView = menuItem.getParentView();
			if (parentView instanceof NewsViewFX) {
				foundNewsView = (NewsViewFX)parentView;
			}
		}
		return foundNewsView;

	}

	public void actionPerformed(ActionEvent e) {
		// After the first successful lookup the view is kept, and later events reuse it whatever
		// their source.
		if (newsView == null) {
			newsView = findNewsView(e);
		}
		if (newsView != null) {
			int numHeadlines = newsView.getMaxNumberHeadlines();

			GregorianCalendar startCal = ((NewsMainFrameFX)newsView.getMainFrame()).getStartTimeCalendar();

			NewsOptionsDialogFX dialog = new NewsOptionsDialogFX(View.getParentILFrame(newsView).getFrame(), true, numHeadlines, startCal, newsView.getFont(), newsView.getCurrentColorScheme(), newsView);

			if (dialog.getOkButtonClicked()) {
				int maxNumHeadlines = dialog.getMaxNumberHeadlines();
				newsView.setMaxNumberHeadlines(maxNumHeadlines);

				Font selectedFont = dialog.getSelectedFont();
				// The chosen font is rescaled through ScaleUtil.deriveSize before it becomes the
				// table font.
				newsView.setTableFont(selectedFont.deriveFont(ScaleUtil.deriveSize(selectedFont.getSize())));

				newsView.setCurrentColorScheme(dialog.getSelectedColorScheme());
				((NewsMainFrameFX)newsView.getMainFrame()).createCssForWindowPreferences();
			}

			if (newsView instanceof View) {
				newsView.setInitialFocus();
			}
		}
	}
}
