/*
 * Lets the user pick a color scheme in a dialog with one tab holding a ColorSchemePane, plus OK
 * and Cancel buttons. The constructor builds the panes and shows the dialog as its last step.
 * Either button closes the dialog through actionPerformed, after which callers read
 * getOkButtonClicked and getColorScheme.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.LiquiditySlicingLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * ColorDialog is a subclass of NDialog which contains a ColorSchemePane,
 * a custom panel which is used to select the color scheme. This class
 * is used in options dialog boxes.
 *
 */
public class ColorDialog extends NDialog implements ActionListener
{
  /**
   * The title comes from this bundle, while OK and Cancel come from mainStringBundle.
   * ResourceBundle.getString throws MissingResourceException if a key is absent, which fails class
   * initialization.
   */
  protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(LiquiditySlicingLangBundle.class.getName());

  protected static ResourceHandler mainStringBundle =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  protected static final String OK_STRING = mainStringBundle.getString("OK_Str");
  protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");
  protected static final String TITLE = theStringBundle.getString("CD_Title");

  protected NTabbedPane tabbedPane = new NTabbedPane();
  protected boolean okButtonClicked = false;

  protected ColorSchemePane colorSchemePane;

  public ColorDialog(Container frame, boolean modal, ColorScheme inColorScheme,
                     ColorSchemePreviewListener listener)
  {
    super(frame, TITLE, modal);
    setResizable(false);

    this.getContentPane().setLayout(new BorderLayout());

    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new BorderLayout());

    // This dialog is passed as the listener for both buttons, which is how actionPerformed
    // receives their commands.
    JPanel buttonPanel = createOkCancelButtonPanel(this, this);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    colorSchemePane = new ColorSchemePane(inColorScheme, listener);

    tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);
    tabbedPane.setChildrenOpaque(false);

    this.getContentPane().add(tabbedPane, BorderLayout.CENTER);

    setDefaultLocation(frame);
    // The dialog is shown only after every component has been added, so it appears fully built.
    setVisible(true);
  }

  /**
   * Method actionPerformed
   * @param ae - ActionEvent - interface implementation
   */
  public void actionPerformed(ActionEvent ae)
  {
    String command = ae.getActionCommand();

    // Commands are compared with the localized OK text, so every other command, Cancel included,
    // is handled as a cancel.
    if (OK_STRING.equals(command))
    {
      okButtonClicked = true;
    }
    else
    {
      okButtonClicked = false;
      // Cancel reverts the pane before the dialog is disposed, so getColorScheme afterwards reads
      // the reverted pane.
      colorSchemePane.revert();
    }
    dispose();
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

  public ColorScheme getColorScheme()
  {
    return colorSchemePane.getSelectedColorScheme();
  }

}
