/*
 * Radio-button panel that chooses what the setup/unwind button opens: a new window, a new tab or
 * the existing ticket tab. It preselects the stored choice and records each click in
 * setupUnwindSelection, which the options panel reads and saves on OK.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class PairsPreferencesPanel extends JPanel
{
  private static final String SETUP_UNWIND_OPTIONS = "On Setup/Unwind button: ";
  private static final String USE_TICKET_TAB = "Use Existing 'Ticket' Tab";
  private static final String OPEN_NEW_TAB = "Open New Tab";
  private static final String OPEN_NEW_WINDOW = "Open New Window";
  int setupUnwindSelection;

  public PairsPreferencesPanel()
  {
    CellConstraints cc = new CellConstraints();

    // Three columns with the buttons in the growing middle one; the buttons sit in rows 2, 4 and
    // 6, with 2dlu gap rows around them.
    JPanel ticketCreationOptionsPanel = new JPanel(new FormLayout("12dlu, fill:default:grow, 1dlu", "2dlu, default, 2dlu, default, 2dlu, default, 2dlu"));

    // If the stored value is none of 1 to 3, no button starts selected, and that value is returned
    // unchanged until the user clicks one.
    setupUnwindSelection = PairsOptionsPanel.getNewTicketPreference();

    // The group makes the three buttons mutually exclusive.
    ButtonGroup bg = new ButtonGroup();
    JRadioButton btnWindow = new JRadioButton(OPEN_NEW_WINDOW, setupUnwindSelection == PairsOptionsPanel.PREF_OPEN_NEW_WINDOW );
    JRadioButton btnNewTab = new JRadioButton(OPEN_NEW_TAB, setupUnwindSelection == PairsOptionsPanel.PREF_OPEN_NEW_TAB);
    JRadioButton btnExistingTab = new JRadioButton(USE_TICKET_TAB, setupUnwindSelection == PairsOptionsPanel.PREF_OPEN_EXISTING_TAB);

    bg.add(btnWindow);
    bg.add(btnNewTab);
    bg.add(btnExistingTab);

    btnWindow.setName("button.new.window");
    btnNewTab.setName("button.new.tab");
    btnExistingTab.setName("button.existing.tab");

    ticketCreationOptionsPanel.add(btnWindow, cc.xy(2, 2));
    ticketCreationOptionsPanel.add(btnNewTab, cc.xy(2, 4));
    ticketCreationOptionsPanel.add(btnExistingTab, cc.xy(2, 6));
    ticketCreationOptionsPanel.setBorder(ViewDefaults.getTitleBorder(SETUP_UNWIND_OPTIONS));

    this.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, 5dlu"));

    add(ticketCreationOptionsPanel, cc.xy(2, 2));

    // These numbers match PREF_OPEN_NEW_WINDOW, PREF_OPEN_NEW_TAB and PREF_OPEN_EXISTING_TAB.
    btnWindow.addActionListener(new SetupUnwindSelectionListener(1));
    btnNewTab.addActionListener(new SetupUnwindSelectionListener(2));
    btnExistingTab.addActionListener(new SetupUnwindSelectionListener(3));
  }

  /**
   * Writes its fixed number into the enclosing panel's field on each click, so the field changes
   * only when a button is clicked.
   */
  class SetupUnwindSelectionListener implements ActionListener
  {
    int selection;

    public SetupUnwindSelectionListener(int selection)
    {
      this.selection = selection;
    }

    public void actionPerformed(ActionEvent e)
    {
      setupUnwindSelection = this.selection;
    }
  }

  public int getSetupUnwindSelection()
  {
    return setupUnwindSelection;
  }
}
