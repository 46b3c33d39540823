package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.StringListTransferHandler;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editable list of strings backed by MyDefaultListModel, with add, remove, move up and move down.
 * When enabled, a sort button cycles through custom, ascending and descending order. One row can
 * be the default, shown with a "* " prefix.
 */
public abstract class SimpleTextPreferencePanel extends PreferencePanel
    implements ListSelectionListener {

  protected static final ResourceHandler theStringBundle =
    ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  private static final String ADD_STRING = theStringBundle.getString("TMSOTPP_Add");
  private static final String REMOVE_STRING = theStringBundle.getString("TMSOTPP_Remove");
  private static final String MAKE_DEFAULT_STRING = theStringBundle.getString("OERIDPP_MakeDefault");
  private static final String REMOVE_DEFAULT_STRING = theStringBundle.getString("OERIDPP_RemoveDefault");

  private static final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
  private static final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

  private final JButton addButton = new JButton(ADD_STRING);
  private final JButton removeButton = new JButton(REMOVE_STRING);
  private final JButton makeDefaultButton = new JButton(MAKE_DEFAULT_STRING);
  private final JButton removeDefaultButton = new JButton(REMOVE_DEFAULT_STRING);
  private final JButton moveUp = new JButton(moveUpIcon);
  private final JButton moveDown = new JButton(moveDownIcon);
  private final JButton sortButton = new JButton("Sort Items");
  private final MyDefaultListModel jlistModel = new MyDefaultListModel();
  private final JList<String> itemList = new JList<>(jlistModel);
  private final boolean sortRequired;
  private final boolean useSortButton;

  // Allowable sort modes for the undo sort button.
  public int SORT_UNSORTED = -1;
  public int SORT_NORMAL = 0;
  public int SORT_REVERSE = 1;

  protected int currentSortMode = SORT_UNSORTED;

  // Lists to maintain the "Undo Sort" button.
  protected List<String> unsortedList = new ArrayList<>();
  protected List<String> currentSortModeList = new ArrayList<>();

    /**
     * Standard constructor.
     * @param sortRequired true if sort, and no custom ordering will be applied.
     * @param useSortButton true if a single cycling sort all button is to be added
     * next to the up/down buttons.
     */
    public SimpleTextPreferencePanel(boolean sortRequired, boolean useSortButton) {
      this.sortRequired = sortRequired;
      // A required sort already fixes the order, so the cycling sort button is never offered in
      // that case.
      this.useSortButton = useSortButton && !sortRequired;
      initialize();
    }

    /**
   * Standard constructor.
   * @param sortRequired true if sort, and no custom ordering will be applied.
   */
  public SimpleTextPreferencePanel(boolean sortRequired) {
    this.sortRequired = sortRequired;
    this.useSortButton = false;
    initialize();
  }

  /**
   * Called from the constructors, so subclass overrides of getTitle, getBorderTitle and
   * getInitialValues run before the subclass's own field initializers.
   */
  protected void initialize() {
    this.setLayout(new BorderLayout());
    this.add(createListPanel(), BorderLayout.CENTER);
    this.setName(getTitle());
    loadList();
    // Runs after loadList so the enabled state matches the initial first-row selection.
    adjustButtons();
    View.changeFontStatic(this, LAFSettings.getDialogFont());
    initPreferenceSearchTags();
    setNames();
  }

  /**
   * Return the title for the preference panel.
   *
   * @return the title for the preference panel.
   */
  protected abstract String getTitle();

  /**
   * Return the title for the border.
   *
   * @return the title for the border.
   */
  protected abstract String getBorderTitle();

  /**
   * Return the prompt for the add/edit dialog.
   *
   * @return the prompt for the add/edit dialog.
   */
  protected abstract String getPromptString();

  /**
   * Return the initial list or null if no initial list.
   *
   * @return the initial list or null if no initial list.
   */
  protected abstract List<String> getInitialValues();

  /**
   * Save the list to a settings object. This is abstract because the object to save into is dependent on the
   * implementing class.
   */
  public abstract void saveList();

  /**
   * A null or empty initial list leaves the model empty, and null or empty entries are skipped.
   * With the sort button, both cached lists restart from the loaded order, which becomes the
   * custom order.
   */
  protected void loadList() {
    if (useSortButton) {
      unsortedList.clear();
      currentSortModeList.clear();
    }
    List<String> list = getInitialValues();
    if (list != null && list.isEmpty() == false) {
      if (sortRequired) {
        // Natural String ordering, applied in place to the list getInitialValues returned.
        list.sort(null);
      }
      for (String str : list) {
        if (str != null && !str.isEmpty()) {
          jlistModel.addElement(str);
          if (useSortButton) {
            unsortedList.add(str);
            currentSortModeList.add(str);
  }
        }
      }
      itemList.setSelectedIndex(0);
    }
  }

  /**
   * Values come from getString, so the default row carries no "* " prefix.
   */
  protected String[] getListModelValues() {
    int listSize = jlistModel.getSize();
    String[] retval = new String[listSize];
    for (int ii = 0; ii < listSize; ii++) {
      retval[ii] = jlistModel.getString(ii);
  }
    return retval;
  }

  private JPanel createListPanel() {
    JPanel mainParentPanel = new JPanel(new BorderLayout());
    mainParentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    JPanel mainPanel = new JPanel(new BorderLayout());
    Border border = BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(getBorderTitle()),
                                                       BorderFactory.createEmptyBorder(5, 5, 5, 5));
    mainPanel.setBorder(border);
    itemList.addListSelectionListener(this);
    itemList.setDragEnabled(true);
    itemList.setTransferHandler(new StringListTransferHandler());
    itemList.setDropMode(DropMode.INSERT);
    JScrollPane scrollPane = new JScrollPane(itemList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
    JPanel buttonMainPanel = createButtonPanel();
    mainPanel.add(buttonMainPanel, BorderLayout.SOUTH);
    mainParentPanel.add(mainPanel, BorderLayout.CENTER);
    return mainParentPanel;
  }

  private JPanel createButtonPanel() {
    addButton.addActionListener(ev -> doAdd());
    removeButton.addActionListener(ev -> doRemove());
    makeDefaultButton.addActionListener(ev -> makeDefault());
    removeDefaultButton.addActionListener(ev -> removeDefault());
    moveUp.addActionListener(ev -> doMoveUp());
    moveDown.addActionListener(ev -> doMoveDown());
    if (useSortButton) {
      sortButton.addActionListener(ev -> toggleSort());
      sortButton.setHorizontalTextPosition(SwingConstants.LEFT);
    }
    FormLayout buttonLayout;
    if(useSortButton) {
      buttonLayout =
        new FormLayout("default, 3dlu, default, 10dlu, fill:[25dlu,default], 3dlu, fill:[25dlu,default], 10dlu, fill:[25dlu,default], 3dlu:grow",
                       "5dlu, pref");
    }
    else {
      buttonLayout =
        new FormLayout("default, 3dlu, default, 10dlu, fill:[25dlu,default], 3dlu, fill:[25dlu,default], 3dlu:grow",
                       "5dlu, pref");
    }
    JPanel buttonPanel = new JPanel(buttonLayout);
    // Grouping columns 1 and 3 gives the add and remove buttons equal widths.
    buttonLayout.addGroupedColumn(1);
    buttonLayout.addGroupedColumn(3);
    buttonPanel.add(addButton, "1,2");
    buttonPanel.add(removeButton, "3,2");
    // Manual reordering has no meaning when the list is always sorted, so the move buttons and the
    // sort button are left out.
    if (!sortRequired) {
      buttonPanel.add(moveUp, "5,2");
      buttonPanel.add(moveDown, "7,2");
      if (useSortButton) {
        buttonPanel.add(sortButton, "9,2");
      }
    }
    JPanel buttonMainPanel = new JPanel(new BorderLayout());
    buttonMainPanel.add(buttonPanel, BorderLayout.NORTH);
    return buttonMainPanel;
  }

  private void doAdd() {
    SimpleTextEditDialog dialog = new SimpleTextEditDialog(this, getTitle(), getPromptString(), null);
    dialog.setIconImages(ImageUtil.getProgramIcons());
    String addStr = dialog.doEdit();
    if (addStr != null) {
      // Input is trimmed; cancelled or blank input adds nothing.
      addStr = addStr.trim();
      if (!addStr.isEmpty()) {
        jlistModel.addElement(addStr);
        int itemIndex = jlistModel.getSize() - 1;
        if (useSortButton) {
          // Also appended to the custom order, so switching back to custom order shows the new
          // item last.
          unsortedList.add(addStr);
          currentSortModeList.add(addStr);
          // If the jlist is currently sorted, redo sort.
          if (currentSortMode != SORT_UNSORTED) {
            doSort(currentSortMode);
            // Sorting moves the new row, and indexOf finds its first occurrence by value.
            itemIndex = jlistModel.indexOf(addStr);
          }
        }
        itemList.setSelectedIndex(itemIndex);
        itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
  }
    }
    dialog.dispose();
  }

  /**
   * Expects a non-empty selection; adjustButtons disables the remove button otherwise.
   */
  private void doRemove() {
    List<String> selectedItems = itemList.getSelectedValuesList();
    int[] selectedIndices = itemList.getSelectedIndices();
    // Removes from the highest index down so earlier removals don't shift the indices still to be
    // removed.
    for (int ii = selectedIndices.length; ii > 0; ii--) {
      jlistModel.remove(selectedIndices[ii - 1]);
    }
    if (useSortButton) {
      for (String item : selectedItems) {
        // List.remove(Object) drops only the first equal entry, so one duplicate goes per selected
        // row.
        unsortedList.remove(item);
        currentSortModeList.remove(item);
      }
    }
    // Selects the row now at the highest removed index, clamped to the new last row. Example: with
    // 8 rows, removing rows 2 and 5 leaves 6 rows and selects row 5.
    int oldSelectedValue = selectedIndices[selectedIndices.length - 1];
    int listSize = jlistModel.getSize();
    if (oldSelectedValue >= listSize) {
      // there is now no entry at the index that was selected, so go -1 from the end of the list
      oldSelectedValue = listSize - 1;
    }
    if (oldSelectedValue >= 0) {
      itemList.setSelectedIndex(oldSelectedValue);
  }
  }

  public void doMoveUp() {
    String defaultSelection = jlistModel.getDefaultID();
    // The marker is cleared first for two reasons: getElementAt prefixes "* " to the default row,
    // and insertElementAt/removeElementAt don't shift defaultIndex. The default is restored by
    // value afterwards.
    this.removeDefault();
    int[] indices = itemList.getSelectedIndices();
    // Ascending order moves a block of adjacent selected rows up together. Example: rows 2 and 3
    // become rows 1 and 2.
    for (int ii = 0; ii < indices.length; ii++) {
      String selection = jlistModel.getElementAt(indices[ii]);
      int selectedIndex = indices[ii];
      if (selection != null && selectedIndex > 0) {
        jlistModel.removeElementAt(selectedIndex);
        jlistModel.insertElementAt(selection, selectedIndex - 1);
        indices[ii] = selectedIndex - 1;
    }
  }
    // reselect the item
    itemList.setSelectedIndices(indices);
    itemList.ensureIndexIsVisible(indices[0]);
    // With no default, defaultSelection is null, indexOf returns -1 and makeDefault sets nothing.
    int defaultIndex = jlistModel.indexOf(defaultSelection);
    this.makeDefault(defaultIndex);
    // Any manual move resets the sort mode to custom order.
    if (useSortButton) {
      this.setCurrentSortModeState(SORT_UNSORTED);
      // A manual move turns the current visible order into the new custom order.
      this.updateUnsortedListFromCurrentJList();
    }
  }

  public void doMoveDown() {
    String defaultSelection = jlistModel.getDefaultID();
    this.removeDefault();
    int[] indices = itemList.getSelectedIndices();
    // Descending order moves a block of adjacent selected rows down together. Example: rows 3 and
    // 4 become rows 4 and 5.
    for (int ii = indices.length - 1; ii >= 0; ii--) {
      String selection = jlistModel.getElementAt(indices[ii]);
      int selectedIndex = indices[ii];
      if (selection != null && selectedIndex < jlistModel.getSize() - 1) {
        jlistModel.removeElementAt(selectedIndex);
        jlistModel.insertElementAt(selection, selectedIndex + 1);
        indices[ii] = selectedIndex + 1;
  }
    }
    // reselect the item
    itemList.setSelectedIndices(indices);
    itemList.ensureIndexIsVisible(indices[indices.length - 1]);
    int defaultIndex = jlistModel.indexOf(defaultSelection);
    this.makeDefault(defaultIndex);
    // Any manual move resets the sort mode to custom order.
    if (useSortButton) {
      this.setCurrentSortModeState(SORT_UNSORTED);
      this.updateUnsortedListFromCurrentJList();
    }
  }

  private void makeDefault() {
    int selectedIndex = itemList.getSelectedIndex();
    this.makeDefault(selectedIndex);
  }

  private void makeDefault(int index) {
    // -1 (nothing selected, or value not found) leaves the current default unchanged.
    if (index != -1) {
      jlistModel.setDefaultIndex(index);
    }
  }

  public void removeDefault() {
    jlistModel.setDefaultIndex(-1);
  }

  private void adjustButtons() {
    boolean enabled = true;
    int minSelectedIndex = itemList.getMinSelectionIndex();
    int maxSelectedIndex = itemList.getMaxSelectionIndex();
    if (minSelectedIndex == -1) {
      enabled = false;
    }
    removeButton.setEnabled(enabled);
    // Both buttons need a selection. Up is disabled when the first row is selected, and down when
    // the last row is.
    moveUp.setEnabled(minSelectedIndex != -1 && minSelectedIndex != 0);
    DefaultListModel<String> listModel = (DefaultListModel<String>) itemList.getModel();
    moveDown.setEnabled(minSelectedIndex != -1 && maxSelectedIndex != listModel.getSize() - 1);
  }

  /**
   * Raw values without the "* " marker, in display order.
   */
  public String[] getList() {
    int listSize = jlistModel.getSize();
    String[] values = new String[listSize];
    for (int ii = 0; ii < listSize; ii++) {
      values[ii] = jlistModel.getString(ii);
    }
    return values;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    this.adjustButtons();
  }

  /**
   * Fixed component names, independent of the localized button labels.
   */
  private void setNames() {
    if(addButton != null){
      addButton.setName("button.add");
    }
    if(removeButton != null){
      removeButton.setName("button.remove");
    }
    if(moveDown != null){
      moveDown.setName("button.move.down");
    }
    if(moveUp != null){
      moveUp.setName("button.move.up");
    }
    if(makeDefaultButton != null){
      makeDefaultButton.setName("button.make.default");
    }
    if(removeDefaultButton != null){
      removeDefaultButton.setName("button.remove.default");
    }
    if(sortButton != null){
      sortButton.setName("button.sort.items");
    }
    if(itemList != null){
      itemList.setName("jlist." + getTitle());
    }
  }

  /**
   * A defaultIndex of -1 means no default. get and getElementAt, which the JList renders from,
   * prefix "* " to the default row; getString returns the stored value.
   */
  class MyDefaultListModel extends DefaultListModel<String> {

    private int defaultIndex = -1;

    // Returns the stored element without the default marker.
    public String getString(int index) {
      return super.get(index);
    }

    /**
     * Returns null when no default is set or when defaultIndex no longer lies inside the list.
     */
    public String getDefaultID() {
      String returnString = null;
      if (defaultIndex != -1) {
        try {
          returnString = getString(defaultIndex);
        }
        catch (ArrayIndexOutOfBoundsException ae) {
          //do nothing
        }
      }
      return returnString;
    }

    /**
     * Matches case-insensitively and takes the first match; null or empty clears the default. No
     * change event is fired.
     */
    public void setDefaultID(String defaultID) {
      defaultIndex = -1;
      if (defaultID != null && defaultID.length() > 0) {
        for (int ii = 0; ii < getSize() && defaultIndex == -1; ii++) {
          String newID = getString(ii);
          if (defaultID.equalsIgnoreCase(newID)) {
            defaultIndex = ii;
          }
        }
      }
    }

    @Override
    public String remove(int index) {
      String returnObject = super.remove(index);
      // Keeps defaultIndex on the same item when a row above it is removed. Example: with the
      // default at 4, removing row 1 moves the default to 3.
      if (index != -1 && index < defaultIndex) {
        defaultIndex--;
      }
      return returnObject;
    }

    @Override
    public String get(int index) {
      String returnObject = super.get(index);
      if (index == defaultIndex) {
        returnObject = "* " + returnObject;
      }
      return returnObject;
    }

    @Override
    public String getElementAt(int index) {
      return get(index);
    }

    public int getDefaultIndex() {
      return defaultIndex;
    }

    public void setDefaultIndex(int defaultIndex) {
      this.defaultIndex = defaultIndex;
      fireContentsChanged();
    }

    public void fireContentsChanged() {
      // Covers every row so both the old and the new default rows repaint.
      fireContentsChanged(this, 0, size());
    }
  }

  // This method cycles between sort by name [Alphabetical sort], reverse
  // sort by name [reverse alpha sort] and no sort [Preserve custom user ordering].
  protected void toggleSort() {
    // If we don't handle the sort button, do nothing.
    if (useSortButton == false) {
      return;
    }
    // Get the current default selection and current multiple selections.
    String defaultSelection = jlistModel.getDefaultID();
    this.removeDefault();
    // Read after removeDefault so the values carry no "* " prefix and indexOf can find them again
    // after the reload.
    List<String> selections = itemList.getSelectedValuesList();
    itemList.clearSelection();
    // Do sorting here. This will have to toggle three modes:
    // 1. Regular sort [natural sort]. This will use the current Undo List
    // to sort.
    // 2. Reverse sort [rSort] have to create a new list to sort.
    // 3. Custom order. Have to load from current custom undo list.
    int mode = currentSortMode;
    // Values below SORT_UNSORTED count as custom order, so the next mode is ascending.
    if (mode < SORT_UNSORTED) {
      mode = SORT_UNSORTED;
    }
    // Cycle: custom, then ascending, then descending, then custom again.
    mode++;
    if (mode > SORT_REVERSE) {
      mode = SORT_UNSORTED;
    }
    // Sort the list.
    setCurrentSortModeState(mode);
    doSort(mode);
    // Reset the default selection and original list selection.
    int defaultIndex = jlistModel.indexOf(defaultSelection);
    this.makeDefault(defaultIndex);
    if (!selections.isEmpty()) {
      for (String item : selections) {
        int index = jlistModel.indexOf(item);
        if (index != -1) {
          itemList.addSelectionInterval(index, index);
        }
      }
    }
  }

  // This method is called from toggleSort and doAdd. The new list will be built
  // and the list updated.
  protected void doSort(int sortType) {
    // If we don't have a sort button, do nothing.
    if (useSortButton == false) {
      return;
    }
    if (sortType < SORT_UNSORTED) {
      sortType = SORT_UNSORTED;
    }
    if (sortType > SORT_REVERSE) {
      sortType = SORT_UNSORTED;
    }
    // Clear the current sort order list.
    currentSortModeList.clear();
    // Three cases: If sortType is UNSORTED [custom ordering] just restore the original list
    // ordering and load into model as is.
    if (sortType == SORT_UNSORTED) {
      // unsortedList holds the custom order.
      currentSortModeList.addAll(unsortedList);
    }
    else {
      // Otherwise, we need to do sorting. First create a temp list to sort using a normal
      // string magnitude comparator.
      List<String> tmp = new ArrayList<>(this.unsortedList);
      // Sorts a copy so the custom order survives.
      Collections.sort(tmp, new StringComparator());
      // Reads currentSortMode, not sortType, so callers set the mode first.
      if (currentSortMode == SORT_NORMAL) {
        currentSortModeList.addAll(tmp);
    }
      else {
        // Walking the ascending copy backwards gives descending order.
        for (int x = tmp.size() - 1; x >= 0; x--) {
          String item = tmp.get(x);
          currentSortModeList.add(item);
  }
      }
    }
    // Now update the item list with the new sort order list.
    loadItemList(currentSortModeList);
  }

  // This method simply loads a new list into the itemList control.
  private void loadItemList(List<String> list) {
    // clear replaces the rows without changing defaultIndex.
    MyDefaultListModel listModel = (MyDefaultListModel) itemList.getModel();
    listModel.clear();
    if (list != null && !list.isEmpty()) {
      for (String item : list) {
        listModel.addElement(item);
      }
    }
  }

  // This method basically sets the mode of the sort properties, and updates the sort button.
  private void setCurrentSortModeState(int mode) {
    if (useSortButton == false) {
      return;
    }
    // Make sure the mode is in range -- otherwise, set to unordered.
    if (mode < SORT_UNSORTED) {
      mode = SORT_UNSORTED;
    }
    if (mode > SORT_REVERSE) {
      mode = SORT_UNSORTED;
    }
    currentSortMode = mode;
    // We also update the mode button state here.
    if (mode == SORT_UNSORTED) {
      // No icon marks custom order, the up icon ascending and the down icon descending.
      sortButton.setIcon(null);
    }
    else if (mode == SORT_NORMAL) {
      sortButton.setIcon(moveUpIcon);
    }
    else if (mode == SORT_REVERSE) {
      sortButton.setIcon(moveDownIcon);
    }
  }

  // Updated the cached unsorted list from the current JList.
  private void updateUnsortedListFromCurrentJList() {
    // If we don't handle undo sort, do nothing.
    if (useSortButton == false) {
      return;
    }
    // Uses getString so the cached order holds raw values without the "* " marker.
    int listSize = jlistModel.getSize();
    unsortedList.clear();
    for (int i = 0; i < listSize; i++) {
      unsortedList.add(jlistModel.getString(i));
    }
  }
}
