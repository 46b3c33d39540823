/*
 * Builds the editing area for one study from three sections: a parameter table, a smoothing radio
 * group, and a color panel with one row of color buttons per result metadata. The smoothing group
 * appears only when the study's first smoothing is nonzero, and the color panel only when there is
 * at least one result metadata. The constructor builds these sections in that order.
 * setNewStudyInfo later copies the table values, the chosen smoothing code and the button colors
 * back into a StudyInfoData by position, then resets its results.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.studies.StudyResultMetaData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.StudiesLangBundle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class StudySetupPanel extends JComponent {

  private final static ResourceHandler theStringBundle = Resource.getResource(StudiesLangBundle.class);
  private final static String STUDY_PARAMETERS = theStringBundle.getString("SSP_StudyParameters");
  private final static String SMOOTHING_STRING = theStringBundle.getString("SSP_Smoothing");
  private final static String COLOR_STRING = theStringBundle.getString("SSP_Color");
  private final static String MAV_STRING = theStringBundle.getString("SSP_MAV_String");
  private final static String SMAV_STRING = theStringBundle.getString("SSP_SMAV_String");
  private final static String WMAV_STRING = theStringBundle.getString("SSP_WMAV_String");
  private final static String EMAV_STRING = theStringBundle.getString("SSP_EMAV_String");
  private final static String EXPO_STRING = theStringBundle.getString("SSP_EXPO_String");
  private final static String VOL_STRING = theStringBundle.getString("SSP_VOL_String");

  private StudyInfoData studyInfo;
  private JPanel optionalPanel;
  private JPanel colorPanel;
  /**
   * One inner list per result metadata, in iterator order; setNewStudyInfo pairs them with the
   * metadata by this same index.
   */
  private ArrayList<List<NColorChooserButton>> colorButtons;
  private JPanel parentPanel;
  /**
   * Static, so these fonts are read once when the class loads.
   */
  protected static Font dialogFont = LAFSettings.getDialogFont();
  protected static Font frameFont = dialogFont.deriveFont(Font.BOLD);
  private StudySetupTable studyList;

  /**
   * These buttons are created only when the first smoothing is nonzero, and stay null otherwise.
   */
  private JRadioButton mavRB;
  private JRadioButton smavRB;
  private JRadioButton wmavRB;
  private JRadioButton emavRB;
  private JRadioButton expomavRB;
  private JRadioButton volmavRB;

public StudySetupPanel(StudyInfoData studyInfoArray) {
    this.studyInfo = studyInfoArray;
    this.setLayout(new BorderLayout());

    // Both container panels must exist before the add methods run, because each method adds its
    // section into one of them.
    parentPanel = new JPanel(new BorderLayout());
    optionalPanel = new JPanel();

    BoxLayout optionalBoxLayout = new BoxLayout(optionalPanel, BoxLayout.Y_AXIS);
    optionalPanel.setLayout(optionalBoxLayout);

    addStudyParameters();
    addSmoothing();
    addColorPanel();

    parentPanel.add(optionalPanel, BorderLayout.SOUTH);
    this.add(parentPanel, BorderLayout.CENTER);
    // Keeps a fixed 30-pixel gap below the content.
    this.add(Box.createVerticalStrut(30), BorderLayout.SOUTH);

  }

  /**
   * The panel for the inputs of the StudyParameters
   * 
   */
  public void addStudyParameters() {
    // Row i of this table is read back later as the value for the study's i-th parameter.
    studyList = new StudySetupTable(studyInfo);

    TitledBorder studyBorder = new TitledBorder(new EtchedBorder(), STUDY_PARAMETERS, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);

    studyList.setBorder(studyBorder);
    parentPanel.add(studyList, BorderLayout.CENTER);
  }

  /**
   * The panel for the smoothing radio buttons
   * 
   */
  public void addSmoothing() {
    // Codes 1 to 6 select the six buttons in the order they are created; 0 means no smoothing, and
    // the section is left out.
    int smoothValue = studyInfo.getFirstSmoothing();
    if (smoothValue != 0) // don't show panel if no smoothing
    {
      // A GridLayout with a nonzero row count works out its own column count, so all six buttons
      // fit in one row even though 5 columns are given.
      JPanel smoothPanel = new JPanel(new GridLayout(1, 5));
      mavRB = new JRadioButton(MAV_STRING);
      smavRB = new JRadioButton(SMAV_STRING);
      wmavRB = new JRadioButton(WMAV_STRING);
      emavRB = new JRadioButton(EMAV_STRING);
      expomavRB = new JRadioButton(EXPO_STRING);
      volmavRB = new JRadioButton(VOL_STRING);

      // set Font
      mavRB.setFont(dialogFont);
      smavRB.setFont(dialogFont);
      wmavRB.setFont(dialogFont);
      emavRB.setFont(dialogFont);
      expomavRB.setFont(dialogFont);
      volmavRB.setFont(dialogFont);

      // The group allows at most one selected smoothing type at a time.
      ButtonGroup mavGroup = new ButtonGroup();
      mavGroup.add(mavRB);
      mavGroup.add(smavRB);
      mavGroup.add(wmavRB);
      mavGroup.add(emavRB);
      mavGroup.add(expomavRB);
      mavGroup.add(volmavRB);

      smoothPanel.add(mavRB);
      smoothPanel.add(smavRB);
      smoothPanel.add(wmavRB);
      smoothPanel.add(emavRB);
      smoothPanel.add(expomavRB);
      smoothPanel.add(volmavRB);

      TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), SMOOTHING_STRING, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);

      smoothPanel.setBorder(titledBorder);

      optionalPanel.add(smoothPanel);

      // A code outside 1 to 6, such as 7, leaves the first button selected.
      JRadioButton selectedRB = mavRB; // Default value
      switch (smoothValue) {
        case 1: {
          selectedRB = mavRB;
          break;
        }
        case 2: {
          selectedRB = smavRB;
          break;
        }
        case 3: {
          selectedRB = wmavRB;
          break;
        }
        case 4: {
          selectedRB = emavRB;
          break;
        }
        case 5: {
          selectedRB = expomavRB;
          break;
        }
        case 6: {
          selectedRB = volmavRB;
          break;
        }
        default:
          // Do nothing
      }
      selectedRB.setSelected(true);
    }
  }

  /**
   * The panel for the color choosers.
   */
  protected void addColorPanel() {

    colorButtons = new ArrayList<List<NColorChooserButton>>();
    // With rows fixed at 1, each result metadata panel becomes one more column, whatever their
    // number.
    colorPanel = new JPanel(new GridLayout(1, 4));

    TitledBorder titledBorder = new TitledBorder(new EtchedBorder(), COLOR_STRING, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);

    colorPanel.setBorder(titledBorder);

    boolean showPanel = false;

    Iterator<StudyResultMetaData> iterator = studyInfo.getStudyResultMetaDataIterator();
    while (iterator.hasNext()) {
      StudyResultMetaData studyResultMetaData = iterator.next();
      Color[] studyResultColor = studyResultMetaData.getColor();

      List<NColorChooserButton> metaDataColorButtons = new ArrayList<NColorChooserButton>();
      // One button per color, in the order of the metadata's color array, so the write-back keeps
      // the same order.
      for (Color studyIntervalColor : studyResultColor) {
        NColorChooserButton colorButton = new NColorChooserButton(studyIntervalColor);
        metaDataColorButtons.add(colorButton);
      }

      JPanel resultPanel = new JPanel();

      // change layout,columns,rows
      resultPanel.setLayout(new MigLayout("", "", ""));

      // label of StudyResultMetaData
      resultPanel.add(new JLabel(studyResultMetaData.getName()));

      // get color buttons for StudyResultMetaData
      for (NColorChooserButton colorButton : metaDataColorButtons) {
        resultPanel.add(colorButton);
      }

      colorButtons.add(metaDataColorButtons);
      colorPanel.add(resultPanel);
      showPanel = true;
    }

    // Skipped when the iterator yields no metadata, so no empty titled box is shown.
    if (showPanel) {
      optionalPanel.add(colorPanel);
    }
  }

  /**
   * Get the smothing value for the StudyInfoData file
   * 
   * @param info
   *          the StudyInfolData object.
   * @return the smoothingd value.
   */
  protected int getSmoothingSetting(StudyInfoData info) {
    // If the first smoothing is 0, the code returns 0 without reading the buttons. Otherwise the
    // selected button's code wins, and if none is selected the stored value is kept. The buttons
    // exist only when this panel's own study had a nonzero first smoothing.
    int smoothValue = info.getFirstSmoothing();
    if (smoothValue != 0) {
      if (mavRB.isSelected())
        smoothValue = 1;
      if (smavRB.isSelected())
        smoothValue = 2;
      if (wmavRB.isSelected())
        smoothValue = 3;
      if (emavRB.isSelected())
        smoothValue = 4;
      if (expomavRB.isSelected())
        smoothValue = 5;
      if (volmavRB.isSelected())
        smoothValue = 6;

    }

    return smoothValue;
  }

  /*
   * After clicking OK in the StudySetupDialog this method is used to enter the new selected values in the real
   * StudyInfolData.
   */

  public void setNewStudyInfo(StudyInfoData info) {
    // Computed once and then applied to every parameter.
    int smoothValue = getSmoothingSetting(info);

    Iterator<StudyParameterData> enumeration = info.iterator();
    int i = 0;
    // Parameters are walked in order, and i is the table row to read, so the table rows must
    // follow the parameter order.
    while (enumeration.hasNext()) {
      StudyParameterData studyParameterData = enumeration.next();

      String input = studyList.getRowInput(i);

      // get value depending on type
      String valueString = studyList.getRowValue(i);
      Object oldValue = studyParameterData.getValue();
      // The old value's type decides the parsing. Integer uses Util.parseInt and Float uses
      // Float.valueOf. A null value or any other type is left unchanged. If parsing throws
      // NumberFormatException, for example on "abc", the stack trace is printed and the old value
      // stays.
      if (oldValue != null) {
        if (oldValue instanceof Integer) {

          int valueNum = -1;
          try {
            valueNum = Util.parseInt(valueString);

            studyParameterData.setValue(valueNum);
          }
          catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        else if (oldValue instanceof Float) {
          try {
            Float valueNum = Float.valueOf(valueString);
            studyParameterData.setValue(valueNum);
          }
          catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      }

      // set the inputs
      studyParameterData.setInput(input);
      // set smoothing value
      studyParameterData.setSmoothing(smoothValue);

      i++;
    }

    // get the colors of buttons
    Iterator<StudyResultMetaData> metaDataIterator = info.getStudyResultMetaDataIterator();
    int i1 = 0;
    while (metaDataIterator.hasNext()) {

      StudyResultMetaData studyResultMetaData = metaDataIterator.next();

      // get color buttons
      if (i1 < colorButtons.size()) {

        // get buttons list for StudyResultMetaData
        List<NColorChooserButton> colorButtonList = colorButtons.get(i1);

        // get colors from buttons
        Color[] colorList = new Color[colorButtonList.size()];
        for (int colorIdx = 0; colorIdx < colorButtonList.size(); colorIdx++) {
          colorList[colorIdx] = colorButtonList.get(colorIdx).getColor();
        }

        // set colors in StudyInfoData
        studyResultMetaData.setColor(colorList);
      }

      i1++;
    }

    // Runs only after every parameter, smoothing code and color has been written.
    if (info != null)
      info.resetResults();
  }

}
