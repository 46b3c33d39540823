/*
 * Shows a label, an editable combo box of saved filter-list names, and Save and Delete buttons.
 * The combo is filled from the master user's settings collection 5. Choosing a name loads that
 * list into the SelectedFiltersView and tells the view about the change. Save stores the view's
 * current filters under the typed name, persists them through the master user and posts a
 * SettingsEvent with action 7. An inner listener refills the combo when a SettingsEvent with
 * action 5 carries a collection of type 5. Both buttons are enabled only while the combo's editor
 * holds non-empty text.
 */
package com.rentazo.fa.view.filter;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.PromptComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FilterListSelector extends JPanel implements ActionListener, KeyListener {
   /**
    * A static bundle, so every label string below is resolved once, when the class loads, and
    * shared by all instances.
    */
   private static ResourceHandler theStringBundle =
         ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   private static final String LABEL_STRING = theStringBundle.getString("FLS_LabelString");
   /**
    * These two strings are also the action commands of the Save and Delete buttons, because a
    * JButton's action command defaults to its text; actionPerformed dispatches by comparing
    * against them.
    */
   private static final String SAVE_STRING = theStringBundle.getString("FLS_SaveString");
   private static final String DELETE_STRING = theStringBundle.getString("FLS_DeleteString");
   private static final String PROMPT_STRING = theStringBundle.getString("FLS_PromptString");

   private static Font componentFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(11));

   /**
    * The combo's editor text is treated as the group name, so a typed name that is not saved still
    * counts as the current name.
    */
   private PromptComboBox comboBox;
   private JButton saveButton;
   private JButton deleteButton;
   private SelectedFiltersView filterListView;

   /**
    * A null currentSelected leaves the combo without a selection; any other value is selected once
    * the list has been filled.
    */
   public FilterListSelector(SelectedFiltersView filterListView, String currentSelected) {
      this.filterListView = filterListView;
      addComponents(currentSelected);

      // add settings listener
      EventRegistry.addListener("SettingsEvent", new FilterListEventListener(this));
   }

   public void dispose() {
      EventRegistry.removeListener("SettingsEvent", this);
   }

   private void addComponents(String currentSelected) {

      // The same icon instance is shared by both buttons.
      final ArrowIcon emptyIcon = new ArrowIcon(-1);

      saveButton = new JButton(emptyIcon);
      saveButton.setText(SAVE_STRING);
      saveButton.setFont(componentFont);
      saveButton.addActionListener(this);
      saveButton.setFocusPainted(false);
      // Save starts disabled; adjustButtons, run at the end of fillComboMenu, then sets both
      // buttons from the editor text.
      saveButton.setEnabled(false);

      deleteButton = new JButton(emptyIcon);
      deleteButton.setText(DELETE_STRING);
      deleteButton.setFont(componentFont);
      deleteButton.addActionListener(this);
      deleteButton.setFocusPainted(false);

      NSwingUtils.setMargin(saveButton, new Insets(2, 3, 2, 4));
      NSwingUtils.setMargin(deleteButton, new Insets(2, 3, 2, 4));

      JLabel label = new JLabel(LABEL_STRING);
      label.setFont(componentFont);

      comboBox = new PromptComboBox(PROMPT_STRING);
      comboBox.setFont(componentFont);
      // Editable, so the user can type a new name to save under.
      comboBox.setEditable(true);
      NSwingUtils.setComboBoxEditorColumns(comboBox, 10);

      Component comboEditor = comboBox.getEditor().getEditorComponent();
      // Key events go to the editor component, not to the combo itself, so the listener is
      // attached there; keyReleased refreshes the buttons as the user types.
      comboEditor.addKeyListener(this);

      comboBox.addActionListener(this);

      fillComboMenu();
      // JComboBox.setSelectedItem fires an action event, and the combo listener is attached by
      // now, so this selection runs through actionPerformed and loads the named list into the
      // view.
      if (currentSelected != null) {
         comboBox.setSelectedItem(currentSelected);
      }

      // The columns are label, gap, combo, gap, Save, Delete; there is no gap between the two
      // buttons.
      setLayout(new FormLayout("default, 2px, default, 2px, default, default", "center:default"));
      add(label, "1,1");
      add(comboBox, "3,1");
      add(saveButton, "5,1");
      add(deleteButton, "6,1");
   }

   /**
    * The listener is detached while rebuilding, so that clearing, inserting and restoring the
    * selection do not run actionPerformed and load or notify. If there is no master user, the
    * items are left as they were. The method always ends by refreshing the buttons.
    */
   private void fillComboMenu() {
      comboBox.removeActionListener(this);

      // The name is read before removeAllItems, which changes the selection and the editor text,
      // so the typed or selected name can be put back afterwards.
      String beginningGroupName = getGroupName();
      DataSource userData = UserData.getMasterUser();

      if (userData != null) {
         SettingsCollection settingsCollection = userData.getSettingsCollection(5);
         String[] groupListNames = settingsCollection.getSettingNames();
         comboBox.removeAllItems();
         for (int i = 0; i < groupListNames.length; i++) {
            // Inserting at index i keeps the order returned by getSettingNames.
            comboBox.insertItemAt(groupListNames[i], i);
         }
      }

      setGroupName(beginningGroupName);

      comboBox.addActionListener(this);

      adjustButtons();
   }

   /**
    * Only a non-empty name found in collection 5 is deleted from the user data and from the combo;
    * an unknown name does nothing. No SettingsEvent is posted here.
    */
   private void doDeleteGroupList() {
      String groupName = getGroupName();
      if (groupName != null && groupName.length() > 0) {
         DataSource userData = UserData.getMasterUser();
         SettingsCollection settingsCollection = userData.getSettingsCollection(5);
         FilterList filterList = (FilterList) settingsCollection.get(groupName);

         if (filterList != null) {
            userData.deleteSetting(filterList);
            comboBox.removeItem(groupName);
         }
      }
   }

   /**
    * The combo reports its own action command, not its text, so combo events are matched against
    * comboBox.getActionCommand() after the two button strings.
    */
   public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      String comboAction = comboBox.getActionCommand();

      if (SAVE_STRING.equals(command)) {
         saveFilters();
      }
      else if (DELETE_STRING.equals(command)) {
         doDeleteGroupList();
      }
      else if (comboAction.equals(command)) {
         // The list is loaded and the buttons refreshed before the view is notified, so the view
         // sees the new filters when filterListChanged runs.
         loadFilters();
         adjustButtons();
         notifyListSelectionChanged();
      }
   }

   private void notifyListSelectionChanged() {
      filterListView.filterListChanged();
   }

   /**
    * An empty name does nothing. The filters are first named through saveFilters(groupName), then
    * persisted, then announced. The combo is not updated here; it is refilled only when a
    * SettingsEvent with action 5 reaches the inner listener.
    */
   private void saveFilters() {
      String groupName = getGroupName();

      if (groupName != null && groupName.length() > 0) {
         FilterList selectedFilters = filterListView.getSelectedFilters();
         selectedFilters.saveFilters(groupName);

         DataSource userData = UserData.getMasterUser();
         userData.saveSetting(selectedFilters);

         SettingsEvent event =
               new SettingsEvent(this, 7,
                                 selectedFilters);

         EventRegistry.postEvent("SettingsEvent", event);
      }
   }

   /**
    * True only for a non-empty name already present in settings collection 5.
    */
   private boolean groupExists() {
      String groupName = getGroupName();
      boolean bGroupExists = false;

      if (groupName != null && groupName.length() > 0) {
         // see if this is in the list of saved filter lists
         DataSource userData = UserData.getMasterUser();
         SettingsCollection settingsCollection = userData.getSettingsCollection(5);
         SettingsData groupList = settingsCollection.get(groupName);

         if (groupList != null) {
            bGroupExists = true;
         }
      }

      return bGroupExists;
   }

   /**
    * A list flagged as needing a server load is fetched before it is handed to the view. A name
    * that is not in the collection leaves the view's filters unchanged.
    */
   private void loadFilters() {
      String groupName = getGroupName();

      if (groupName != null && groupName.length() > 0) {
         DataSource userData = UserData.getMasterUser();
         SettingsCollection settingsCollection = userData.getSettingsCollection(5);
         FilterList filterList = (FilterList) settingsCollection.get(groupName);

         if (filterList != null) {
            if (filterList.getNeedToLoadFromServer()) {
               filterList.loadFilters();
            }

            filterListView.setCurrentFilters(filterList);
         }
      }
   }

   /**
    * A null name is ignored, so an empty editor does not clear the selection.
    */
   private void setGroupName(String inName) {
      if (inName != null) {
         comboBox.setSelectedItem(inName);
      }
   }

   /**
    * Delete follows the same rule as Save, so it is enabled for a non-empty name even if that name
    * was never saved.
    */
   private void adjustButtons() {
      boolean enableButton = false;
      String comboText = getGroupName();

      if (comboText != null && comboText.length() > 0) {
         enableButton = true;
      }

      saveButton.setEnabled(enableButton);
      deleteButton.setEnabled(enableButton);
   }

   public String getGroupName() {
      // Reads the editor's item, which reflects typed text, rather than the selected list item.
      return (String) comboBox.getEditor().getItem();
   }

   public void keyPressed(KeyEvent e) {
   }

   public void keyReleased(KeyEvent e) {
      // Runs on release, after the key has changed the editor text, so the button state matches
      // the latest text.
      adjustButtons();
   }

   public void keyTyped(KeyEvent e) {
      char keyTyped = e.getKeyChar();

      // Enter on a name not yet saved clicks Save and consumes the key. For example, typing a new
      // name and pressing Enter goes through doClick, then actionPerformed with SAVE_STRING, then
      // saveFilters. Enter on an existing name gets the combo's normal handling.
      if ((keyTyped == '\n') && (groupExists() == false)) {
         saveButton.doClick();
         e.consume();
      }
   }

   /**
    * Reaches the enclosing selector through FilterListSelector.this; EREventListener dispatches
    * posted events to doEvent(EventObject).
    */
   class FilterListEventListener extends EREventListener {
      /**
       * Instantiate a FilterListEventListener with the target of its events.
       *
       * @param target The object which will receive the events.
       */
      public FilterListEventListener(Object target) {
         super(target);
      }

      /**
       * Invoke the event specific method that you would put in the
       * implementation of the Event Listener interface. This method is dispatched from the
       * EREventListener class.
       *
       * @param e Generated via EventRegistry.postEvent().
       */
      public void doEvent(EventObject e) {
         // The cast assumes that only SettingsEvent objects are posted under the "SettingsEvent"
         // key.
         doEvent((SettingsEvent) e);
      }

      public void doEvent(SettingsEvent e) {
         int action = e.getAction();
         // Only action 5 with a non-null collection of type 5 refills the combo; every other event
         // is ignored.
         switch (action) {
            case 5:
               SettingsCollection settingsCollection = e.getNewSettingsList();

               if (settingsCollection != null) {
                  if (settingsCollection.getType() == 5) {
                     FilterListSelector.this.fillComboMenu();
                  }
               }
               break;

            default:
               break;
         }
      }
   }
}
