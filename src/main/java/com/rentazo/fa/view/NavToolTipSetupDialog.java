/*
 * Setup dialog that lays out NavToolTipPrefsPanel sections for the general setting and four
 * layouts of the NavToolSettings singleton, with OK and Cancel buttons below. The constructor
 * calls NavToolTipPrefsPanel.initSettings before init builds the panels, then positions, packs and
 * shows the dialog. OK saves through NavToolTipPrefsPanel.saveSettings and then closes; Cancel
 * closes without saving, and the window's close box disposes the dialog.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.NavToolBarBundle;
import com.rentazo.fa.view.preferences.NavToolTipPrefsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog where the Navigator tools are set up
 * 
 */
public class NavToolTipSetupDialog extends NDialog implements ActionListener {
  private static final long serialVersionUID = 417441766982527346L;

  protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(NavToolBarBundle.class
      .getName());

  private static final ResourceHandler imageBundle = ResourceManager.getResourceHandler(
      ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String NAV_TOOL_TIP_DIALOG_TITLE_STRING = theStringBundle
      .getString("NTT_Title");

  private static final String CLOSE_STRING = theStringBundle.getString("NTT_Close");

  private final JButton closeButton = new JButton(CLOSE_STRING);

  public NavToolTipSetupDialog(final Container parent) {
    super(parent, NAV_TOOL_TIP_DIALOG_TITLE_STRING, true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Called before init so the panels are built only after the prefs panel has prepared its
    // settings.
    NavToolTipPrefsPanel.initSettings();

    init();
    setResizable(true);
    // A null parent, as passed by main, skips positioning.
    if (parent != null)
      setDefaultLocation(parent);
    // Packing after init sizes the dialog to fit the panels it just added.
    pack();
    setVisible(true);
  }

  public void init() {
    setLayout(new MigLayout("insets 2 2 2 2, fill"));

    JPanel mainPanel = new JPanel(new MigLayout("insets 2 2 2 2, fill"));
    NavToolSettings settings = NavToolSettings.getInstance();

    // The general panel spans three columns and ends its row; market data and account/TM share the
    // next row, then rFilter and montage. The chart layout gets no panel here.
    mainPanel.add(NavToolTipPrefsPanel.getGlobalPanel(settings.getGeneralSetting()),
        "grow, span 3, wrap");
    mainPanel.add(NavToolTipPrefsPanel.getMarketDataPanel(settings
        .getNavToolSetting(NavToolSettings.NAMES.marketData_quotes)), "top, grow");
    mainPanel.add(NavToolTipPrefsPanel.getAccount_TMPanel(settings
        .getNavToolSetting(NavToolSettings.NAMES.account_tm)), "wrap, grow");
    mainPanel.add(NavToolTipPrefsPanel.getRFilterPanel(settings
        .getNavToolSetting(NavToolSettings.NAMES.rFilter)), "grow");
    mainPanel.add(NavToolTipPrefsPanel.getMontagePanel(settings
        .getNavToolSetting(NavToolSettings.NAMES.montage)), "grow");

    // Change the font of this dialog's components.
    View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

    add(mainPanel, "wrap, grow");
    ButtonHandler buttonHandler = new ButtonHandler();
    // One handler serves both buttons and tells them apart by action command.
    JPanel buttonPanel = createOkCancelButtonPanel(buttonHandler, buttonHandler);
    nOKButton.setOpaque(false);
    nCancelButton.setOpaque(false);
    add(buttonPanel, "grow, span 4");
  }

  protected void close() {
    dispose();
  }

  public void dispose() {
    super.dispose();
  }

  /**
   * Disposes only when the command equals the close label text; other commands are ignored.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    String command = actionEvent.getActionCommand();

    if (CLOSE_STRING.equals(command)) {
      dispose();
    }
  }

  /**
   * Opens the dialog with no parent, so no default location is applied.
   */
  public static void main(String[] args) {
    new NavToolTipSetupDialog(null);
  }

  private class ButtonHandler implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      // Settings are saved only on OK; Cancel closes without calling saveSettings.
      if (OK_STRING.equals(command)) {
        NavToolTipPrefsPanel.saveSettings();
        NavToolTipSetupDialog.this.close();
      } else if (CANCEL_STRING.equals(command)) {
        NavToolTipSetupDialog.this.close();
      }
    }
  }
}
