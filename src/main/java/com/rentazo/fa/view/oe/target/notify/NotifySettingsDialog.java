/*
 * Modal-capable preferences dialog for target notify, with a General tab holding a
 * TargetNotifySettingsPanel and a Font tab. The constructor builds the panels, packs, positions
 * and shows itself. OK writes the panel's values into the order-entry defaults and stores them
 * back; when the parent is a NotifyView, it also sets that view's font. Cancel only closes.
 * getOkButtonClicked and getSelectedFont let a caller read the outcome after a modal dialog
 * returns.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class NotifySettingsDialog extends NDialog
{
  protected static final ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler(IdeaLinkBundle.class,
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Unlike the tab names below, the title is a fixed string and is not taken from the bundle.
   */
  private static final String TITLE = "Target Notify Preferences";

  private static final String GENERAL_TAB = theStringBundle.getString("NOD_Genereal_Tab");
  private static final String FONT_STRING = theStringBundle.getString("CFont_Font");

  private TargetNotifySettingsPanel notifySettingsPanel;

  private NFontPane fontOptionsPane;

  /**
   * Stays false unless OK was pressed, so closing the window any other way reads as cancel.
   */
  private boolean okButtonClicked = false;

  private JButton okButton;
  private JButton cancelButton;


  public NotifySettingsDialog(Container parent, boolean modal, Font inFont, ColorScheme inColorScheme)
  {
    super(parent, TITLE, modal);

    setAlwaysOnTop(true);
    setResizable(false);
    setupPanels(inFont, inColorScheme);
    // pack must run after setupPanels so the size fits the built content, and before
    // setDefaultLocation, which positions by that size.
    pack();
    setDefaultLocation(parent);

    // For a modal dialog this blocks until dispose, so the constructor returns only after the user
    // closes it.
    setVisible(true);
  }

  protected void setupPanels(Font inFont, ColorScheme inColorScheme)
  {
    getContentPane().setLayout(new BorderLayout());

    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new BorderLayout());

    NTabbedPane tabbedPane = new NTabbedPane();

    JPanel generalPanel = new JPanel();
    generalPanel.setLayout(new BorderLayout());

    // Buttons are built first and fill the SOUTH region, while the tabbed pane takes CENTER.
    JPanel buttonPanel = initButtons();
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    notifySettingsPanel = new TargetNotifySettingsPanel();
    notifySettingsPanel.nameComponents();


    notifySettingsPanel.loadSettings(null);

    infoPanel.add(notifySettingsPanel, BorderLayout.CENTER);


    generalPanel.add(infoPanel, BorderLayout.CENTER);
    tabbedPane.add(GENERAL_TAB, generalPanel);

    // The Font tab starts from the caller's font, not from the dialog font applied below.
    fontOptionsPane = new NFontPane(inFont);
    tabbedPane.add(FONT_STRING, fontOptionsPane);

    tabbedPane.setChildrenOpaque(false);
    JPanel insetsPanel = new JPanel(new BorderLayout());

    insetsPanel.add(tabbedPane, BorderLayout.CENTER);
    insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
    getContentPane().add(insetsPanel, BorderLayout.CENTER);

    // Applied after all children exist so every component in the dialog gets the dialog font.
    View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
  }


  protected JPanel initButtons()
  {
    okButton = new JButton(OrderEntryStrings.OK_STRING);
    cancelButton = new JButton(OrderEntryStrings.CANCEL_STRING);
    List<JButton> buttonList = new ArrayList<JButton>();
    buttonList.add(okButton);
    buttonList.add(cancelButton);

    okButton.setName("button.ok");
    cancelButton.setName("button.cancel");


    // The list order puts OK before Cancel.
    JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

    installKeyboardActions(okButton, cancelButton);

    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        okButtonActionPerformed();
      }
    });

    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        cancelButtonActionPerformed();
      }
    });

    return buttonPanel;
}

  private void okButtonActionPerformed()
  {
    okButtonClicked = true;
    // Settings are written before dispose, so they are stored even though the dialog closes at
    // once.
    saveSettings();
    this.dispose();
  }


  private void saveSettings()
  {
    // Read, update in place, then store back, so fields the panel does not touch keep their
    // current values.
    OrderEntryDefaults defaults = OESettingsData.getDefaults();
    notifySettingsPanel.saveSettings(defaults);
    OESettingsData.setDefaults(defaults);

    // Only a NotifyView parent receives the font; NotifyView passes it on to its table. The scaled
    // font is used here, while getSelectedFont returns the unscaled one.
    if(parent instanceof NotifyView)
    {
        ((NotifyView)parent).setFont(fontOptionsPane.getSelectedFontScaled());
    }
  }

  private void cancelButtonActionPerformed()
  {
    okButtonClicked = false;
    this.dispose();
    return;
  }

  public boolean getOkButtonClicked()
  {
    return okButtonClicked;
  }

  public Font getSelectedFont()
  {
    // Reads the font pane directly, so it reflects the user's choice even after cancel.
    return fontOptionsPane.getSelectedFont();
  }

}
