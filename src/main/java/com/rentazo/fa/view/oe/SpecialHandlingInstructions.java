/*
 * Provides the special handling instruction input: a combo box of preset notes and a free-text
 * field, both gated by a checkbox. The checkbox is not placed in this panel's layout; callers get
 * it through getCheckBox, and setVisible and setEnabled drive it directly. updateState enables the
 * inputs only for destinations that support the feature, and setAlwaysAllow can override that. An
 * instruction is written as "preset: text" and parsed back by splitting at the first colon.
 * loadConfiguredNotes rebuilds the preset list while keeping the current choice, and the renderer
 * draws a line between urgency notes and standard notes.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class SpecialHandlingInstructions extends JPanel {

  /**
   * Written after the preset when composing, and found with indexOf when parsing, so only its
   * first occurrence splits preset from text.
   */
  private static final String NOTES_SEPERATOR = ":";

  private NJComboBox notesCB;
  private JTextField notesTextField = new JTextField();
  private JCheckBox checkbox;

  /**
   * alwaysAllow wins over the argument to setEnabled; currentDestinationAllowsState keeps the last
   * updateState result so setAlwaysAllow can apply it again.
   */
  private boolean alwaysAllow = false;
  private boolean currentDestinationAllowsState = false;

  /**
   * Model index of the first standard note after urgency notes, or -1 when there is none; the
   * renderer draws a top border on that row.
   */
  private int dividerIndex = -1;

  public SpecialHandlingInstructions() {
    initComponents();
  }

  public void dispose() {
  }

  /**
   * Preferred width is the text field's preferred width plus 140; the height comes from the
   * layout.
   */
  public Dimension getPreferredSize() {
    Dimension pref = super.getPreferredSize();
    if (notesTextField != null) {
      Dimension prefText = notesTextField.getPreferredSize();
      pref.width = prefText.width + 140;
    }
    return pref;
  }

  public Dimension getMinimumSize() {
    Dimension min = super.getMinimumSize();
    if (notesTextField != null) {
      Dimension minText = notesTextField.getMinimumSize();
      min.width = minText.width + 80;
    }
    return min;
  }

  public Dimension getMaximumSize() {
    Dimension max = super.getMaximumSize();
    if (notesTextField != null) {
      Dimension maxText = notesTextField.getMaximumSize();
      // The sum is done in long and capped, so a text field maximum of Integer.MAX_VALUE doesn't
      // wrap to a negative width.
      max.width = (int) Math.min((long) maxText.width + 200, Integer.MAX_VALUE);
    }
    return max;
  }

  /**
   * The checkbox is not a child of this panel, so hiding the panel alone would leave it showing.
   */
  public void setVisible(boolean b) {
    checkbox.setVisible(b);
    notesCB.setVisible(b);
    notesTextField.setVisible(b);
    super.setVisible(b);
  }

  /**
   * The inputs need both the allowed state and a selected checkbox. Example: b false, alwaysAllow
   * true, checkbox cleared: the checkbox is enabled and both inputs stay disabled.
   */
  public void setEnabled(boolean b) {
    boolean selected = checkbox.isSelected();
    boolean allow = b || alwaysAllow;
    checkbox.setEnabled(allow);
    notesCB.setEnabled(allow && selected);
    notesTextField.setEnabled(allow && selected);
    super.setEnabled(allow);
  }

  /**
   * Called after any checkbox change, so the inputs follow the selection within the enabled state
   * set by setEnabled.
   */
  private void updateEnabledStateFromCheckbox() {
    boolean panelEnabled = super.isEnabled();
    boolean selected = checkbox.isSelected();
    notesCB.setEnabled(selected && panelEnabled);
    notesTextField.setEnabled(selected && panelEnabled);
  }

  public boolean isSupported() {
    return isEnabled() && isVisible();
  }

  public void clear() {
    checkbox.setSelected(false);
    notesCB.setSelectedIndex(-1);
    notesTextField.setText("");
    updateEnabledStateFromCheckbox();
  }

  public void setAlwaysAllow(boolean allow) {
    alwaysAllow = allow;
    setEnabled(currentDestinationAllowsState);
  }

  /**
   * A non-null dest is swapped for the server's matching entry when one is found, and support is
   * looked up by its destination. A null dest disables the panel.
   */
  public void updateState(OEFieldDestination dest, boolean isChangeOrder, OEMessage sourceMessage) {
    boolean allow = false;
    if (dest != null) {
      OEDestinations destinations = OEServerConnection.getDestinations();
      if (destinations != null) {
        OEFieldDestination tmp = destinations.findDestination(dest.getDestination());
        if (tmp != null) {
          dest = tmp;
        }
      }
      boolean destinationSupportsIt = false;
      destinationSupportsIt = OEDestinations.supportsSpecialHandlingInstructions(dest.getDestination());
      allow = destinationSupportsIt;
    }
    currentDestinationAllowsState = allow;
    setEnabled(allow);
  }


  public void loadConfiguredNotes() {
    loadConfiguredNotes(null);
  }

  /**
   * The current preset and text are read before the model is replaced, because the new model has
   * no selection; setNoteParts then restores the preset only if it still exists in the new list.
   */
  public void loadConfiguredNotes(String urgency) {
    String[] noteParts = getNoteParts();
    boolean wasUrgencyList = initConfiguredNotes(urgency);
    setNoteParts(noteParts, wasUrgencyList);
  }

  /**
   * Starts from the custom default property and uses the urgency's default instruction instead
   * when an urgency name is given and its default is non-empty.
   */
  public static String getDefaultSpecialHandling(String urgencyDisplayName, SymbolData symbolData, OrderEntryDefaults parentDefaults, OrderDefaultSet defaultSet) {
    String specialHandling = CustomDefaultsUtil.getStringProperty(symbolData, parentDefaults, defaultSet, "oe.default.special.hadling");
    if (Util.isNotEmpty(urgencyDisplayName)) {
      String tmp = OETargetUrgencyData.getDefaultSpecialInstruction(urgencyDisplayName);
      if (Util.isNotEmpty(tmp)) {
        specialHandling = tmp;
      }
    }

    return specialHandling;
  }


  public JCheckBox getCheckBox() {
    return checkbox;
  }


  public void setInstructions(String instructions) {
    setNotesField(instructions);
  }


  /**
   * Returns null when the panel is hidden, the checkbox is cleared, or the composed text is blank.
   */
  public String getInstructions() {
    String notes = null;
    if (isVisible()) {
      notes = getNotesField();
      if ((notes != null) && (notes.trim().length() == 0)) {
        notes = null;
      }
    }
    return notes;
  }


  private void initComponents() {

    notesCB = new NJComboBox();
    notesCB.setRenderer(new SpecialHandlingInstructions.MyCBRenderer());
    initConfiguredNotes(null);
    // The text field uses a LimitedLengthDocument built with 127, and 12 columns set its preferred
    // width.
    notesTextField.setDocument(new LimitedLengthDocument(127));
    notesTextField.setColumns(12);

    checkbox = new JCheckBox(OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING, false);
    checkbox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabledStateFromCheckbox();
      }
    });
    checkbox.setOpaque(false);
    checkbox.setBorder(BorderFactory.createEmptyBorder());
    checkbox.setMargin(new Insets(0, 0, 0, 0));

    // The checkbox starts cleared, so both inputs start disabled.
    boolean selected = checkbox.isSelected();
    notesCB.setEnabled(selected);
    notesTextField.setEnabled(selected);

    CellConstraints cell = new CellConstraints();
    // The combo column is held between 80 and 200 pixels, and the text field column takes the
    // remaining width.
    setLayout(new FormLayout("fill:[80px,default,200px], " + "fill:default:grow", "fill:default"));

    add(notesCB, cell.xy(1, 1));
    add(notesTextField, cell.xy(2, 1));
  }

  /**
   * Rebuilds the combo model as a blank entry, then any urgency notes, then the standard target
   * notes. It returns true and selects the checkbox when urgency notes were found.
   */
  private boolean initConfiguredNotes(String optionalUrgency) {
    boolean wasUrgencyLoaded = false;
    dividerIndex = -1;  // this marks where urgency instructions (if any) will end and standard ones begin, for formatting

    List<String> notesList = new ArrayList<>();
    // The leading empty entry lets the user choose "no preset".
    notesList.add("");

    if (!Strings.isNullOrEmpty(optionalUrgency)) {
      List<String> urgencyNotesList = OETargetUrgencyData.getSpecialInstructions(optionalUrgency);
      if ((urgencyNotesList != null) && (!urgencyNotesList.isEmpty())) {
        wasUrgencyLoaded = true;
        checkbox.setSelected(true);
        notesList.addAll(urgencyNotesList);
        // Example: two urgency notes give ["", u1, u2], so dividerIndex is 3, where the first
        // standard note will land.
        dividerIndex = notesList.size();
      }
    }

    notesList.addAll(TargetNotes.getTargetNotesList(false));

    // With no standard notes, dividerIndex would point past the last row, so it is reset.
    if (notesList.size() == dividerIndex) {
      dividerIndex = -1;
    }

    String[] items = new String[notesList.size()];
    notesList.toArray(items);

    notesCB.setModel(new DefaultComboBoxModel(items));
    return wasUrgencyLoaded;
  }


  /**
   * Example: preset "ABC" and text "x" give "ABC: x"; a preset alone gives "ABC: "; text alone
   * gives "x"; with neither, the result is "", which getInstructions turns into null.
   */
  private String getNotesField() {
    if (checkbox.isSelected()) {

      StringBuilder builder = new StringBuilder();
      String notes = (String) notesCB.getSelectedItem();
      String notesText = notesTextField.getText().trim();
      if (Util.isNotEmpty(notes)) {
        builder.append(notes).append(NOTES_SEPERATOR).append(" ");
        if (Util.isNotEmpty(notesText)) {
          builder.append(notesText);
        }
      } else if (Util.isNotEmpty(notesText)) {
        builder.append(notesText);
      }
      return builder.toString();
    }
    return null;
  }


  /**
   * Example: "ABC: hi" selects preset "ABC" and puts "hi" in the field. If "ABC" is not in the
   * list, the whole untrimmed string goes to the field, and a string with no colon goes there
   * whole.
   */
  private void setNotesField(String notesString) {
    checkbox.setSelected(false);
    notesCB.setSelectedIndex(-1);
    notesTextField.setText("");

    if ((notesString != null) && (notesString.length() > 0)) {
      checkbox.setSelected(true);
      String plainNotes = notesString;

      int seperatorIndex = notesString.indexOf(NOTES_SEPERATOR);
      if (seperatorIndex != -1) {
        String presetNotes = notesString.substring(0, seperatorIndex);
        plainNotes = notesString.substring(seperatorIndex + NOTES_SEPERATOR.length());
        notesCB.setSelectedItem(presetNotes);

        // setSelectedItem leaves the index at -1 for an item not in the model, which is the sign
        // that the prefix was not a preset.
        if (notesCB.getSelectedIndex() == -1) {
          plainNotes = notesString;
        }

        if (plainNotes != null) {
          plainNotes = plainNotes.trim();
        }
      }
      notesTextField.setText(plainNotes);
    }
    updateEnabledStateFromCheckbox();
  }

  /**
   * Returns {preset, text}; a missing part is "", and both are "" while the checkbox is cleared.
   */
  private String[] getNoteParts() {
    String[] parts = {"", ""};


    if (checkbox.isSelected()) {
      String notes = (String) notesCB.getSelectedItem();
      String notesText = notesTextField.getText().trim();
      if (Util.isNotEmpty(notes)) {
        parts[0] = notes;
      }
      if (Util.isNotEmpty(notesText)) {
        parts[1] = notesText;
      }
    }

    return parts;
  }


  /**
   * Selects the checkbox when the preset is found in the new model, when text is restored, or when
   * urgency notes were loaded.
   */
  private void setNoteParts(String[] noteParts, boolean wasUrgencyList) {
    checkbox.setSelected(false);
    notesCB.setSelectedIndex(-1);
    notesTextField.setText("");
    if (noteParts != null) {
      if (noteParts.length >= 1) {
        String noteItem = noteParts[0];
        if (!Strings.isNullOrEmpty(noteItem)) {
          notesCB.setSelectedItem(noteItem);
          if (notesCB.getSelectedIndex() != -1) {
            checkbox.setSelected(true);
          }
        }
      }

      if (noteParts.length >= 2) {
        String noteText = noteParts[1];
        if (!Strings.isNullOrEmpty(noteText)) {
          notesTextField.setText(noteText);
          checkbox.setSelected(true);
        }
      }
    }
    if (wasUrgencyList) {
      checkbox.setSelected(true);
    }
    updateEnabledStateFromCheckbox();
  }


  private class MyCBRenderer extends DefaultListCellRenderer {
    Border dividerBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getTextFgColor()), BorderFactory.createEmptyBorder(1, 3, 1, 3));
    Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (value instanceof String) {
        String text = (String) value;
        // An empty string is drawn as a space so the blank first row keeps the height of a normal
        // row.
        if (text.isEmpty()) {
          value = " ";
        }
      }

      JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (dividerIndex != -1 && index == dividerIndex) {
        comp.setBorder(dividerBorder);
      } else {
        comp.setBorder(emptyBorder);
      }

      // Rows take the combo's enabled state, so the list looks disabled along with it.
      comp.setEnabled(notesCB.isEnabled());

      return comp;
    }
  }

}
