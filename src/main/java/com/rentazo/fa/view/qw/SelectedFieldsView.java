/*
 * Builds a panel listing chosen fields, with a searchable list in the center, a centered title
 * above and up/down buttons below. The buttons route through actionPerformed to moveSelectedUp and
 * moveSelectedDown. Each of these shifts the selected block one place by removing and reinserting
 * every item, then restores the shifted selection. Callers add, insert, remove and read fields
 * through the public methods, all of which act on the single SelectedFieldDNDList held in list.
 * addFields picks its duplicate policy from whether the parent component is an MMParentView.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SelectFieldsBundle;
import com.rentazo.fa.view.NSearchableList;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class SelectedFieldsView extends JComponent implements ActionListener {
  /**
   * Shared by all instances; the two user messages below are read from it once, when the class
   * loads.
   */
  protected static ResourceHandler resourceHandler =
          ResourceManager.getResourceHandler(SelectFieldsBundle.class,
                                             IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public static final String PROMPT_STRING = resourceHandler.getString("Prompt_String");
  public static final String CANNOT_REMOVE_STRING = resourceHandler.getString("CannotRemove_String");

  protected static final String UP_COMMAND = "Up";
  protected static final String DOWN_COMMAND = "Down";

  private final Icon upIcon = ViewDefaults.getMoveUpImageIcon();
  private final Icon downIcon = ViewDefaults.getMoveDownImageIcon();

  protected SelectedFieldDNDList list;
  protected JButton upButton;
  protected JButton downButton;
  protected Component parentComponent;

  /**
   * Without a parent, addFields takes the non-MM branch and passes true for duplicates.
   */
  public SelectedFieldsView(List<? extends ILFieldID> currentFields) {
    this(null, currentFields);
  }

  public SelectedFieldsView(Component parent, List<? extends ILFieldID> currentFields) {
    this.parentComponent = parent;
    DividerTitle prompt = ViewDefaults.getTitleDivider(PROMPT_STRING, SwingConstants.CENTER);

    // The parent goes to the list as well and is also kept in parentComponent, which addFields
    // tests.
    list = new SelectedFieldDNDList(parent, currentFields);
    list.setVisibleRowCount(16);
    list.setName("list.fields.selected");
    NSearchableList searchableList = new NSearchableList(list);

    upButton = new JButton(upIcon);
    downButton = new JButton(downIcon);
    upButton.setActionCommand(UP_COMMAND);
    downButton.setActionCommand(DOWN_COMMAND);
    upButton.addActionListener(this);
    downButton.addActionListener(this);
    upButton.setName("button.up");
    downButton.setName("button.down");

    initButton(upButton);
    initButton(downButton);

    CellConstraints cell = new CellConstraints();
    // A throwaway SearchPanel is built only to read its preferred height, so the button row is at
    // least as tall as that panel.
    SearchPanel tmpSearchPanel = new SearchPanel();
    Dimension tmpSearchPref = tmpSearchPanel.getComponent().getPreferredSize();

    // The two growing 0px columns split spare width evenly, which centers both buttons with a 5dlu
    // gap between them. The row takes the larger of the search panel height and the buttons' own
    // height, so 24px against 20px gives 24px.
    JPanel buttonBox = new JPanel(new FormLayout("0px:grow, default, 5dlu, default, 0px:grow",
                                                 "fill:[" + tmpSearchPref.height + "px, default]"));
    buttonBox.add(upButton, cell.xy(2, 1));
    buttonBox.add(downButton, cell.xy(4, 1));

    this.setLayout(new BorderLayout(0, 4));
    this.add(prompt, BorderLayout.NORTH);
    this.add(buttonBox, BorderLayout.SOUTH);
    this.add(searchableList, BorderLayout.CENTER);
  }

  /**
   * Nimbus gets a symmetric 12px horizontal margin, and other looks get 13px on the left.
   * Everything is centered with no icon-text gap, since the buttons carry only an icon.
   */
  private void initButton(JButton button) {
    if (LAFSettings.isNimbusLookAndFeel()) {
      NSwingUtils.setMargin(button, new Insets(2, 12, 2, 12));
    } else {
      NSwingUtils.setMargin(button, new Insets(2, 13, 2, 12));
    }
    button.setHorizontalAlignment(SwingConstants.CENTER);
    button.setVerticalAlignment(SwingConstants.CENTER);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalTextPosition(SwingConstants.CENTER);
    button.setIconTextGap(0);
  }

  /**
   * Only forwards the button to the list, which owns the double-click handling.
   */
  public void setDoubleClickButton(JButton button) {
    list.setDoubleClickButton(button);
  }

  /**
   * Commands other than Up and Down are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (UP_COMMAND.equals(actionCommand)) {
      moveSelectedUp();
    } else if (DOWN_COMMAND.equals(actionCommand)) {
      moveSelectedDown();
    }
  }

  /**
   * Walks the selection in ascending order, so each item moves into the slot the previous move has
   * just vacated; for example, selection [2,3] becomes [1,2]. The loop stops at the first index 0
   * it meets, so when the top row is the first selected index, no item moves.
   */
  protected void moveSelectedUp() {
    int[] selectedIdices = list.getSelectedIndices();
    ListModel model = list.getModel();
    for (int i = 0; i < selectedIdices.length; i++) {
      int selectedIndex = selectedIdices[i];
      if (selectedIndex == 0) {
        break;
      }
      ILFieldID movingField = (ILFieldID) model.getElementAt(selectedIndex);
      list.removeElementAt(selectedIndex, true);
      list.insertElementAt(movingField, selectedIndex - 1);
      // Adjusting the copy keeps the shifted items selected when it is written back below.
      selectedIdices[i]--;
    }
    // Scrolls to the first moved item so it stays in view after the shift.
    list.setSelectedIndices(selectedIdices);
    if (selectedIdices.length > 0) {
      list.ensureIndexIsVisible(selectedIdices[0]);
    }
  }

  /**
   * Mirrors moveSelectedUp but walks from the last index down, so the bottom item moves first and
   * frees the slot for the one above it. With 5 items and selection [3,4], the last index already
   * sits at 4, so nothing moves.
   */
  protected void moveSelectedDown() {
    int[] selectedIdices = list.getSelectedIndices();
    for (int i = selectedIdices.length - 1; i >= 0; i--) {
      int selectedIndex = selectedIdices[i];
      if (selectedIndex == list.elementCount() - 1) {
        break;
      }
      ILFieldID movingField = list.elementAt(selectedIndex);
      list.removeElementAt(selectedIndex, true);
      list.insertElementAt(movingField, selectedIndex + 1);
      selectedIdices[i]++;
    }
    list.setSelectedIndices(selectedIdices);
    if (selectedIdices.length > 0) {
      list.ensureIndexIsVisible(selectedIdices[selectedIdices.length - 1]);
    }
  }

  /**
   * Removes in descending index order, so each removal leaves the lower indices still valid.
   * Fields whose canBeRemoved is false stay, and each one triggers its own message dialog.
   * Afterwards the selection goes to the first originally selected index, or to 0 when nothing was
   * selected.
   */
  public void removeSelectedFields() {
    int[] selectedIdices = list.getSelectedIndices();
    for (int i = selectedIdices.length - 1; i >= 0; i--) {
      int selectedIndex = selectedIdices[i];
      // Skips an index that no longer falls inside the list.
      if (selectedIndex < list.elementCount()) {
        ILFieldID removingField = list.elementAt(selectedIndex);
        if (removingField.canBeRemoved()) {
          list.removeElementAt(selectedIndex, false);
        } else {
          JOptionPane.showMessageDialog(this, removingField.toString() + CANNOT_REMOVE_STRING);
        }
      }
    }
    int selectedIndex = 0;
    if (selectedIdices.length > 0) {
      selectedIndex = selectedIdices[0];
    }
    list.setSelectedIndex(selectedIndex);
  }

  /**
   * Returns the selected fields in the order getSelectedIndices gives; an empty selection yields
   * an empty array.
   */
  public ILFieldID[] getSelectedFields() {
    int[] selectedIdices = list.getSelectedIndices();
    ILFieldID[] result = new ILFieldID[selectedIdices.length];
    for (int i = 0; i < selectedIdices.length; i++) {
      result[i] = list.elementAt(selectedIdices[i]);
    }
    return result;
  }

  /**
   * The first element alone decides whether the list is treated as MM fields; a null or empty list
   * counts as non-MM.
   */
  public void addFields(List<? extends ILFieldID> fieldValues) {
    boolean isMMFields = (fieldValues != null) && (fieldValues.size() > 0) &&
                         (fieldValues.get(0) instanceof MMFieldID);
    if (parentComponent instanceof MMParentView) {
      addFields(fieldValues, false, isMMFields); // do not allow duplicates for MM
    } else {
      addFields(fieldValues, true, isMMFields);
    }
  }

  /**
   * Each incoming field is compared by title against every entry already in the model and is
   * skipped on a match, so a field whose title is present is never added. allowDuplicates is only
   * passed on to addElement.
   */
  public void addFields(List<? extends ILFieldID> fieldValues, boolean allowDuplicates, boolean isMMFields) {
    for (int i = 0; i < fieldValues.size(); i++) {
      ILFieldID fieldID = null;
      if (isMMFields) {
        // The cast chosen by isMMFields applies to every element of the list.
        fieldID = (MMFieldID) fieldValues.get(i);
      } else {
        fieldID = (FieldID) fieldValues.get(i);
      }
      DefaultListModel model = (DefaultListModel)list.getModel();
        boolean found = false;
      for (int j=0; j<model.size(); j++) {
        if (fieldID.getTitle().equals( ((ILFieldID)model.get(j)).getTitle())) {
          found = true;
          break;
        }
      }

      if (!found) {
        list.addElement(fieldID, allowDuplicates);
      }
    }
  }

  /**
   * Skips a field the list already contains; otherwise it appends the field with the given
   * duplicate flag.
   */
  public void addField(ILFieldID inField, boolean allowDuplicates) {
    if (!list.contains(inField)) {
      list.addElement(inField, allowDuplicates);
    }
  }


  /**
   * Uses the same containment check as addField, but places the field at index.
   */
  public void insertFieldAt(ILFieldID inField, int index, boolean allowDuplicates) {
    if (!list.contains(inField)) {
      list.insertElementAt(inField, index, allowDuplicates);
    }
  }


  /**
   * Removes only the first entry equal to fieldID, through the list's DefaultListModel.
   */
  public void removeField(ILFieldID fieldID) {
    ((DefaultListModel) list.getModel()).removeElement(fieldID);
  }


  public boolean containsField(ILFieldID fieldID) {
    return (list.contains(fieldID));
  }


  public void clear() {
    ((DefaultListModel) list.getModel()).clear();
  }


  /**
   * Copies the entries into a new Vector in display order, so later list changes don't alter the
   * returned list.
   */
  public List<ILFieldID> getValues() {
    Vector<ILFieldID> returnValues = new Vector<ILFieldID>();
    for (int i = 0; i < list.elementCount(); i++) {
      ILFieldID fieldID = list.elementAt(i);
      returnValues.addElement(fieldID);
    }

    return returnValues;
  }
}
