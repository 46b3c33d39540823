/*
 * Shows a dialog that edits one study's settings through a StudySetupPanel, with OK and Cancel
 * buttons. The constructor builds the layout, sizes and places the dialog, and makes it visible as
 * its last step. Either button closes the dialog and records which button was used. The caller
 * reads getOkButtonClicked afterwards and, on OK, calls setNewStudyInfo to copy the panel's values
 * into a StudyInfoData.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A dialog for editing the study parameters of a study. It contains a StudySetupPanel to show the parameter settings
 * and buttons for ok and cancel.
 */
public class StudySetupDialog extends NDialog implements ActionListener {

  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  /**
   * Set true only when OK closes the dialog; Cancel resets it to false.
   */
  protected boolean okButtonClicked = false;
  protected StudySetupPanel setupPanel;
  protected static final String OK_STRING = theStringBundle.getString("OK_Str");
  protected static final String Cancel_STRING = theStringBundle.getString("Cancel_Str");
  protected static final String TITLE_STRING = theStringBundle.getString("SSD_Title_Str");

public StudySetupDialog(Container frame, boolean modal, StudyInfoData studyInfo) {
    super(frame, TITLE_STRING, modal);

    this.setResizable(true);

    JButton okButton = new JButton(OK_STRING);
    JButton cancelButton = new JButton(Cancel_STRING);

    // add Listeners
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    this.getContentPane().setLayout(new BorderLayout());
    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new BorderLayout());

    List<JButton> buttonList = new ArrayList<JButton>();
    buttonList.add(okButton);
    buttonList.add(cancelButton);

    JPanel buttonPanel = createButtonPanel(buttonList);
             
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // The panel keeps the user's edits and changes nothing in studyInfo until setNewStudyInfo is
    // called.
    setupPanel = new StudySetupPanel(studyInfo);
    infoPanel.add(setupPanel, BorderLayout.CENTER);

    this.getContentPane().add(infoPanel, BorderLayout.CENTER);

    setSize(400, 350);
    setDefaultLocation(frame);

    // Set the keyboard actions for the buttons
    installKeyboardActions(okButton, cancelButton);

    // Applied after all components are added, so the dialog font reaches every one of them.
    View.changeFontStatic(this, LAFSettings.getDialogFont());
    // Runs last, so the dialog is shown only after its size, location and fonts are set.
    this.setVisible(true);
  }

  public boolean getOkButtonClicked() {
    return okButtonClicked;
  }

  /**
   * Writes the values entered in the setup panel into the given StudyInfoData.
   * 
   * @param studyInfo
   *          the StudyInfoData object.
   */
  public void setNewStudyInfo(StudyInfoData studyInfo) {
    // Only valid after construction, because setupPanel is created there.
    setupPanel.setNewStudyInfo(studyInfo);
  }

  public void actionPerformed(ActionEvent ae) {
    // The buttons get no explicit action command, so a JButton reports its label text; this is how
    // OK is told apart from Cancel.
    String command = ae.getActionCommand();
    if (OK_STRING.equals(command)) {
      okButtonClicked = true;
    }
    else {
      okButtonClicked = false;
    }

    // Both buttons dispose the dialog once the flag is set.
    dispose();
  }

}
