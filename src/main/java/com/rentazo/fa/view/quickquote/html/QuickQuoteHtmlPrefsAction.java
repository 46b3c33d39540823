/*
 * Opens a font-preferences dialog for a quick-quote HTML view and applies the font the user picks.
 * The target view comes from the event source: a toolbar button's toolbar or a menu item. If
 * neither gives a view, the view passed to the constructor is used. The current local font from
 * the view's preferences seeds the panel. After the dialog closes, an OK choice writes the new
 * font to the view and the preferences and then notifies the view.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class QuickQuoteHtmlPrefsAction extends ViewAction
{
  private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  QuickQuoteHtmlView htmlView;

  /**
   * With this constructor htmlView stays null, so an event whose source yields no parent view does
   * nothing.
   */
  public QuickQuoteHtmlPrefsAction()
  {
  }

  public QuickQuoteHtmlPrefsAction(QuickQuoteHtmlView inView)
  {
    htmlView = inView;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    View parentView = null;

    Object component = e.getSource();

    if (component instanceof ToolBarButton)
    {
      ToolBar toolBar = ((ToolBarButton) component).getParentToolBar();

      if (toolBar != null)
      {
        parentView = toolBar.getParentView();
      }
    }
    else if (component instanceof NTBMenuItem)
    {
      NTBMenuItem menuItem = (NTBMenuItem) component;

      parentView = menuItem.getParentView();
    }

    if (parentView == null)
    {
      parentView = htmlView;
    }

    // A null parent or a parent of any other view type fails this test, and the action is then a
    // no-op.
    if (parentView instanceof QuickQuoteHtmlView)
    {
      QuickQuoteHtmlView v = (QuickQuoteHtmlView) parentView;

      QuickQuoteHtmlPrefs prefs = v.getPreferences();

      // The title is the view's window name, a space, then the bundle's Preferences_Str text.
      QuickQuoteHtmlPrefsPanel prefsPanel = new QuickQuoteHtmlPrefsPanel(v.getParentILFrame().getFrame(), true, prefs.getLocalFont(), v.getWindowName() + ' ' + theStringBundle.getString("Preferences_Str"));

      SettingsDialog aDialog = new SettingsDialog(v.getParentILFrame().getJFrame(), v.getParentILFrame().getContentPane(), prefsPanel);

      aDialog.setVisible(true);

      // Extract changed font and store it into the prefs and the view.
      if (prefsPanel.getOkButtonClicked())
      {
        Font font = prefsPanel.getSelectedFont();
        v.setFont(font);
        prefs.setLocalFont(font);
        // Notification comes after both the view and the preferences hold the new font.
        v.notifyHtmlPrefsChanged();
      }

      // Focus goes back to the view on both OK and cancel.
      v.setInitialFocus();
    }
  }
}
