package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * Settings panel with a single font tab. OK or Cancel is recorded in okButtonClicked, which the
 * caller reads after the dialog closes.
 */
public class QuickQuoteHtmlPrefsPanel extends SettingsPanel
{
  private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private final static String FONT_STRING = theStringBundle.getString("CFont_Font");
  protected NTabbedPane tabbedPane = new NTabbedPane();
  /**
   * Starts false, so unless doOkClicked runs the panel reports a cancel.
   */
  protected boolean okButtonClicked = false;
  protected NFontPane fontOptionsPane;
  private NTabbedPane registeredTabbedPane;

  public QuickQuoteHtmlPrefsPanel(Container frame, boolean isModal, Font inFont, String inTitle)
  {

    setLayout(new BorderLayout());

    // font
    this.fontOptionsPane = new NFontPane(inFont);
    tabbedPane.add(FONT_STRING, fontOptionsPane);

    // set the tabbed pane children opaque = false so the panel background
    // shows through.
    tabbedPane.setChildrenOpaque(false);

    // add tabbed pane to content
    JPanel aInfoPanel = new JPanel();
    aInfoPanel.setLayout(new BorderLayout());
    aInfoPanel.add(tabbedPane, BorderLayout.CENTER);

    add(aInfoPanel, BorderLayout.CENTER);

    // register the tabbed pane
    setTabbedPane(tabbedPane);

    // set the title of this dialog
    setTitle(inTitle);

    // The dialog font is applied last so it reaches every child added above.
    View.changeFontStatic(this, LAFSettings.getDialogFont());

  }// constructor

  /*
   * Registers a TabbedPane with this dialog
   *
   * @param - atabbedPane the pane
   */

  public void setTabbedPane(NTabbedPane atabbedPane)
  {
    registeredTabbedPane = atabbedPane;
  }

  /*
   * Returns the index of the selected tab
   */
  public int getSelectedTab()
  {
    // Returns 0 when no tabbed pane has been registered.
    return (registeredTabbedPane != null) ? registeredTabbedPane.getSelectedIndex() : 0;
  }

  /*
   * Returns the status of the okButton
   */
  public boolean getOkButtonClicked()
  {
    return okButtonClicked;
  }

  public Font getSelectedFont()
  {
    // Meaningful only when getOkButtonClicked() is true; otherwise the choice was discarded.
    return fontOptionsPane.getSelectedFont();
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void doCancelClicked()
  {
    okButtonClicked = false;
  }

  @Override
  public void doOkClicked()
  {
    okButtonClicked = true;
  }

}
