package com.rentazo.fa.view.risk;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.resources.lang.RiskPreferencesLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.oe.preferences.ProfitAndLossPrefsView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preferences dialog for the risk control view, with P/L, view, font and color scheme tabs.
 * 
 */
public class RiskPreferencesDialog extends NDialog implements ActionListener {
  /**
   * Resource handlers used to look up strings for the dialog.
   */
  public static final ResourceHandler viewBundle =
      Resource.getResource(RiskPreferencesLangBundle.class);
  public static final ResourceHandler colorBundle =
      Resource.getResource(OEColorDefaultsBundle.class);
  /**
   * Both labels come from theStringBundle. CURRENCY_STRING is the title of the view tab, looked up
   * under "MENU_View".
   */
  private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
  private static final String CURRENCY_STRING = theStringBundle.getString("MENU_View");

  /**
   * Tabbed pane that contains all preferences panels.
   */
  protected NTabbedPane tabbedPane = new NTabbedPane();

  /**
   * Pane for selecting Profit and Loss related preferences.
   */
  private ProfitAndLossPrefsView profitAndLossPrefsView;

  /**
   * Buttons used to select different colors that define the color scheme of the view.
   */
  private NColorChooserButton foregroundColorButton = new NColorChooserButton();
  private NColorChooserButton backgroundColorButton = new NColorChooserButton();
  private NColorChooserButton negativePLColorButton = new NColorChooserButton();
  private NColorChooserButton positivePLColorButton = new NColorChooserButton();
  private NColorChooserButton longPositionColorButton = new NColorChooserButton();
  private NColorChooserButton shortPositionColorButton = new NColorChooserButton();

  /**
   * Font options for the view.
   */
  private NFontPane fontOptionsPane;

  /**
   * View using this preferences dialog.
   */
  private RiskControlView riskControlView;

  /**
   * Panel to control non-field specific preferences and panel containing view preferences tab.
   */
  private JPanel viewPanel;
  /**
   * Checkbox controlling whether currency unit is shown.
   */
  private JCheckBox currencyCheckBox = new JCheckBox("Display currency");

  /**
   * Keeps track of whether the user clicked on the ok button.
   */
  private boolean okButtonClicked = false;

  /**
   * Creates a risk control/ PnL preference dialog based on the risk control view.
   * 
   * @param riskControlView View being configured.
   */
  public RiskPreferencesDialog(RiskControlView riskControlView) {
    // The dialog is owned by the view's frame. Its title is the window name followed by the
    // localized "Preferences_Str".
    super(riskControlView.getParentILFrame().getFrame(), riskControlView.getWindowName() + " "
        + theStringBundle.getString("Preferences_Str"), true);
    this.riskControlView = riskControlView;

    setResizable(false);

    // Create ok and cancel buttons.
    JButton okButton = new JButton(OK_STRING);
    JButton cancelButton = new JButton(CANCEL_STRING);

    // Add listener to buttons.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // Add buttons to button panel.
    List<Component> buttonList = new ArrayList<Component>();
    buttonList.add(okButton);
    buttonList.add(cancelButton);

    JPanel buttonPanel = createButtonPanel(buttonList);

    // Set up view panel
    setupViewPanel();
    // Add view panel as first tab
    tabbedPane.add(CURRENCY_STRING, viewPanel);

    // Add font and color options panel to tabbed pane.
    fontOptionsPane = new NFontPane(riskControlView.getFont());
    tabbedPane.add(FONT_STRING, fontOptionsPane);
    tabbedPane.add(colorBundle.getString("OECDV_Title"), getColorSchemePanel());
    tabbedPane.setChildrenOpaque(false);

    JPanel infoPanel = new JPanel(new BorderLayout());
    infoPanel.add(tabbedPane, BorderLayout.CENTER);
    infoPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

    // Setup dialog
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(infoPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // Size and position are fixed here from the view, font and color tabs. The P/L tab is inserted
    // after this.
    pack();

    setDefaultLocation(riskControlView.getParentILFrame().getFrame());

    // Set tabbed pane
    setTabbedPane(tabbedPane);

    // Add P/L tab
    profitAndLossPrefsView =
        new ProfitAndLossPrefsView((OrderEntryDefaults) riskControlView.getDefaults().clone());
    // The P/L tab goes in at index 0, so it comes first and the view, font and color tabs shift to
    // 1, 2 and 3.
    tabbedPane.insertTab(profitAndLossPrefsView.getName(), null, profitAndLossPrefsView, null, 0);
    // This is repeated after the insert so that the setting also covers the P/L tab.
    tabbedPane.setChildrenOpaque(false);
    // Restores the index stored on the view. With P/L at 0, index 3 is the color scheme tab.
    tabbedPane.setSelectedIndex(riskControlView.getLastSelectedPreferencesTab());
  }

  /**
   * Create view panel with the currency display checkbox.
   */
  private void setupViewPanel() {
    // Three equal cells: glue, checkbox, glue. This centres the checkbox in the middle cell.
    viewPanel = new JPanel(new GridLayout(1, 3));
    viewPanel.add(Box.createHorizontalGlue());
    // The checkbox starts from the view's current setting. updateView writes it back.
    currencyCheckBox.setSelected(riskControlView.isShowCurrency());
    viewPanel.add(currencyCheckBox);
    viewPanel.add(Box.createHorizontalGlue());
  }

  /**
   * Create color scheme panel with colors associated with the risk control view.
   * 
   * @return Color scheme Panel for the window.
   */
  private JPanel getColorSchemePanel() {
    // Create panel.
    JPanel colorSchemePanel = new JPanel(new GridBagLayout());

    /*
     * Set color(s) for buttons now that they have been initialized.
     */
    foregroundColorButton.setColor(riskControlView.getColor("FG"));
    // These color keys must match the ones used in updateColorMap.
    backgroundColorButton.setColor(riskControlView.getColor("BG"));
    negativePLColorButton.setColor(riskControlView.getColor("NegPL"));
    positivePLColorButton.setColor(riskControlView.getColor("PosPL"));
    longPositionColorButton.setColor(riskControlView.getColor("LongPos"));
    shortPositionColorButton.setColor(riskControlView.getColor("ShortPos"));

    // Layout constraints for the labels and buttons.
    GridBagConstraints constraints =
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);

    // Add labels and buttons to panel.
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_ForegroundLabel")),
        constraints);
    // Each row puts its label in column 0 and its button in column 1, then moves down a row and
    // back to column 0. The six colors fill rows 0 to 5.
    constraints.gridx++;
    colorSchemePanel.add(foregroundColorButton, constraints);
    constraints.gridy++;
    constraints.gridx--;
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_BackgroundLabel")),
        constraints);
    constraints.gridx++;
    colorSchemePanel.add(backgroundColorButton, constraints);
    constraints.gridy++;
    constraints.gridx--;
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_NegativePLLabel")),
        constraints);
    constraints.gridx++;
    colorSchemePanel.add(negativePLColorButton, constraints);
    constraints.gridy++;
    constraints.gridx--;
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_PositivePLLabel")),
        constraints);
    constraints.gridx++;
    colorSchemePanel.add(positivePLColorButton, constraints);
    constraints.gridy++;
    constraints.gridx--;
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_LongPositionLabel")),
        constraints);
    constraints.gridx++;
    colorSchemePanel.add(longPositionColorButton, constraints);
    constraints.gridy++;
    constraints.gridx--;
    colorSchemePanel.add(new JLabel(viewBundle.getString("RiskControlPrefs_ShortPositionLabel")),
        constraints);
    constraints.gridx++;
    colorSchemePanel.add(shortPositionColorButton, constraints);

    // Allow vertical filler
    constraints.gridy++;
    // Row 6 takes all spare space through weights of 1.0, so the six rows stay packed at the
    // top-left.
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    colorSchemePanel.add(Box.createGlue(), constraints);

    return colorSchemePanel;
  }

  /**
   * Called when a button is clicked.
   * 
   * @param ae Action event containing the source of the action.
   */
  public void actionPerformed(ActionEvent ae) {
    // Determine what button was used to exit the dialog.
    String command = ae.getActionCommand();

    // Any other command, including Cancel, counts as not confirmed. This relies on a JButton's
    // action command defaulting to its label text.
    if (OK_STRING.equals(command)) {
      okButtonClicked = true;
    } else {
      okButtonClicked = false;
    }

    // Both buttons close the dialog. The caller then reads getOkButtonClicked.
    dispose();
  }

  /**
   * Verify whether the user clicked the ok button.
   * 
   * @return True if the user clicked the ok button, false otherwise.
   */
  public boolean getOkButtonClicked() {
    // Stays false when the window is closed without either button.
    return okButtonClicked;
  }

  /**
   * Get the font to be used by the window.
   * 
   * @return Font.
   */
  public Font getSelectedFont() {
    return fontOptionsPane.getSelectedFont();
  }

  /**
   * Update the view's color map.
   */
  public void updateColorMap() {
    // Every color is written back, whether it changed or not.
    riskControlView.setColor("FG", foregroundColorButton.getColor());
    riskControlView.setColor("BG", backgroundColorButton.getColor());
    riskControlView.setColor("NegPL", negativePLColorButton.getColor());
    riskControlView.setColor("PosPL", positivePLColorButton.getColor());
    riskControlView.setColor("ShortPos", shortPositionColorButton.getColor());
    riskControlView.setColor("LongPos", longPositionColorButton.getColor());
  }

  /**
   * Applies the currency checkbox to the view. RiskPreferencesAction calls this only after OK.
   */
  public void updateView() {
    riskControlView.setShowCurrency(currencyCheckBox.isSelected());
  }

  /**
   * Returns the ProfitAndLossPrefsView
   * 
   * @return ProfitAndLossPrefsView
   */
  public ProfitAndLossPrefsView getProfitAndLossPrefsView() {

    return profitAndLossPrefsView;

  }

}
