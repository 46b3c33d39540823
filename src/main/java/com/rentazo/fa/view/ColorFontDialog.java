package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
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
 * ColorFontDialog is a subclass of SettingsPanel which contains a
 * ColorSchemePane which is a custom panel used to select the color scheme
 * and a NFontPane which is a panel used to select the font settings.
 */
public class ColorFontDialog extends SettingsPanel
{
  protected static ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final String OK_STRING = theStringBundle.getString("OK_Str");
  protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
  private static final String FONT_STRING = theStringBundle.getString("CFont_Font");

  protected NTabbedPane tabbedPane = new NTabbedPane();
  /**
   * Stays false unless doOkClicked runs, so a panel closed any other way reads as cancelled.
   */
  protected boolean okButtonClicked = false;

  protected NFontPane fontOptionsPane;
  protected ColorSchemePane colorSchemePane;

  private NTabbedPane registeredTabbedPane;

  /**
   * A panel meant to sit inside a settings dialog. The font tab is index 0 and the color scheme
   * tab is index 1, which is what getSelectedTab reports.
   */
  public ColorFontDialog(Container frame, boolean modal, Font inFont, ColorScheme inColorScheme,
                         ColorSchemePreviewListener listener, String title)
  {
    this.setLayout(new BorderLayout());

    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new BorderLayout());

    fontOptionsPane = new NFontPane(inFont);
    tabbedPane.add(FONT_STRING, fontOptionsPane);

    colorSchemePane = new ColorSchemePane(inColorScheme, listener);
    tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);
    tabbedPane.setChildrenOpaque(false);

    infoPanel.add(tabbedPane, BorderLayout.CENTER);

    this.add(infoPanel, BorderLayout.CENTER);

    // Registers its own tabs so getSelectedTab reflects this panel's selection.
    this.setTabbedPane(tabbedPane);

    this.setTitle(title);
    // Applied last, once every child component is in place.
    View.changeFontStatic(this, LAFSettings.getDialogFont());
  }

  public void setTabbedPane(NTabbedPane registeredTabbedPane)
  {
    this.registeredTabbedPane = registeredTabbedPane;
  }

  /**
   * Method getSelectedTab
   *
   * @return the index of the selected tab, 0 based (0 indicates the first tab)
   */
  public int getSelectedTab()
  {
    // Returns 0 when no tabbed pane is registered.
    return registeredTabbedPane != null ? registeredTabbedPane.getSelectedIndex() : 0;
  }

  /**
   * Method getOkButtonClicked
   *
   * @return - boolean - true = the user pressed OK.
   */
  public boolean getOkButtonClicked()
  {
    return okButtonClicked;
  }

  /**
   * Method getSelectedFont
   *
   * @return Font
   */
  public Font getSelectedFont()
  {
    return fontOptionsPane.getSelectedFont();
  }

  /**
   * Method getColorScheme
   *
   * @return ColorScheme
   */
  public ColorScheme getColorScheme()
  {
    return colorSchemePane.getSelectedColorScheme();
  }

  /**
   * Does nothing, so calling it has no side effects on this panel.
   */
  public void dispose()
  {
  }

  /**
   * Called when the cancel button is pressed
   */
  public void doCancelClicked()
  {
    // Cancel reverts the previewed color scheme. The font needs no revert because it is only
    // applied by the caller on OK.
    okButtonClicked = false;
    colorSchemePane.revert();
  }

  /**
   * Called when the OK Button is pressed.
   */
  public void doOkClicked()
  {
    // Only records the choice. The caller reads the font and scheme through the getters.
    okButtonClicked = true;
  }

}
