/*
 * Shows the order entry color choices as a button-color panel above a row-color panel. saveColors
 * passes the save on to both sub-panels.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 *
 * Swing Panel to handle user selection of color defaults (Order Entry)
 *
 *
 */
@Deprecated
public final class OEColorPreferencesPanel extends JPanel {

	/**
	 * The bundle is looked up by the class name of OEColorDefaultsBundle and is shared as a public
	 * static field.
	 */
	public static ResourceBundle stringBundle = ResourceBundle
		.getBundle(OEColorDefaultsBundle.class.getName());

	private final OrderButtonColorPreferencesPanel buttonColorPanel = new OrderButtonColorPreferencesPanel();
  private final OrderRowColorPreferencesPanel rowColorPanel = new OrderRowColorPreferencesPanel();

  /**
     * Creates the order entry color preferences panel.
     */
  public OEColorPreferencesPanel(Component parent) {
    initComponents();

    setVisible(true);
  }
  
  private void initComponents() {
	  // The localized title is used as the panel's component name.
	  setName(OEColorPreferencesPanel.stringBundle.getString("OECDV_Title"));
    setLayout(new BorderLayout());

    add(buttonColorPanel, BorderLayout.NORTH);
    add(rowColorPanel, BorderLayout.CENTER);

    setSize(new Dimension(280, 180));
  }

  public void saveColors() {
    buttonColorPanel.saveColors();
    rowColorPanel.saveColors();
  }
}
