/*
 * Handles the symbol-lookup toolbar and menu commands. The view comes from the event source: a
 * toolbar button's toolbar, or a menu item. A SymbolLookupView found that way is kept in
 * parentView. The action command is then matched case-insensitively. "preferences" opens a
 * settings dialog on a copy of the view's preferences and applies it only if OK was clicked. The
 * default commands are passed straight to the view.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class SLPrefsMenuActions extends ViewAction
{
	/**
	 * Kept across events; when an event yields no SymbolLookupView, the one found earlier is used.
	 */
	SymbolLookupView	parentView	= null;

	@SuppressWarnings("boxing")
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		View view = null;
		final Object source = e.getSource();
		if (source instanceof ToolBarButton)
		{
			final ToolBar toolBar = ((ToolBarButton) (source)).getParentToolBar();
			if (toolBar != null)
			{
				view = toolBar.getParentView();
			}
		}
		else if (source instanceof NTBMenuItem)
		{
			final NTBMenuItem menuItem = (NTBMenuItem) source;
			view = menuItem.getParentView();
		}

		if (view instanceof SymbolLookupView)
		{
			parentView = (SymbolLookupView) view;
		}

		if (parentView != null)
		{
			final String command = e.getActionCommand();
			if ("fields".equalsIgnoreCase(command))
			{
				// nothing to do for the fields command
			}
			else if ("preferences".equalsIgnoreCase(command))
			{
				// A fresh SLPrefs is filled from the view and handed to the panel for editing.
				final SLPrefs prefs = new SLPrefs();
				parentView.getPrefs(prefs);
				final SLPrefsSettingsPanel prefsPanel = new SLPrefsSettingsPanel(parentView.getParentILFrame().getFrame(), true, prefs, "Symbol Lookup Preferences");
				final SettingsDialog aDialog = new SettingsDialog(parentView.getParentILFrame().getJFrame(), parentView.getParentILFrame().getContentPane(), prefsPanel);
				aDialog.setVisible(true);
				// Read after setVisible returns; cancelling leaves the view's preferences
				// untouched.
				if (prefsPanel.isOkButtonClicked())
				{
					prefsPanel.saveTo(prefs);
					parentView.setPrefs(prefs);
				}
				// Focus goes back to the view whether the dialog was confirmed or not.
				parentView.setInitialFocus();
			}

			else if ("MakeDefault".equalsIgnoreCase(command))
			{
				parentView.saveStampedDefaultsAction();
			}
			else if ("RemoveDefault".equalsIgnoreCase(command))
			{
				parentView.clearStampedDefaultsAction();
			}
		}

	}

}
