/*
 * Wraps a scrollable, auto-completing list of the group names held in the master user's settings
 * collection 2. The names are read once at construction and again by reloadGroupList.
 * deleteSelectedItems removes each selected group from the settings, posts a SettingsEvent with
 * action 5 carrying the updated collection, refills the list and selects its first row. The
 * remaining methods expose the list and its selection to GroupListDialog.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupListPane extends JComponent {
    private static Logger logger = LoggerFactory.getLogger(GroupListPane.class);
    protected AutoCompleteList groupList;

    /**
     * Constructor.
     */
    public GroupListPane() {
        addComponents();
    }

    /**
     * Create panel layout.
     */
    protected void addComponents() {
        setLayout(new BorderLayout());

        // create main pane
        JPanel mainPanel = new JPanel(new BorderLayout());

        // get group list settings
        DataSource userData = UserData.getMasterUser();
        // Settings collection 2 is the one every method here uses for group names.
        SettingsCollection settingsCollection = userData.getSettingsCollection(2);

        // get list of group names
        String[] groupListNames = settingsCollection.getSettingNames();

        // install list of group names in JList
        groupList = new AutoCompleteList(groupListNames);
        groupList.setFont(LAFSettings.getDialogFont());
        groupList.setName("list.groups");

        // Fifteen visible rows set the preferred height of the scroll viewport, not a limit on how
        // many names are shown.
        groupList.setVisibleRowCount(15);

        // create scroller, add to main pane
        JScrollPane scrollPane = new JScrollPane(groupList);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * The names are read again from the current settings, so names changed outside this pane
     * appear after this call.
     */
    public void reloadGroupList() {
        DataSource userData = UserData.getMasterUser();
        SettingsCollection settingsCollection = userData.getSettingsCollection(2);

        // get list of group names
        String[] groupListNames = settingsCollection.getSettingNames();
        // install list of group names in JList
        groupList.setListData(groupListNames);
    }

    public void deleteSelectedItems() {
        DataSource userData = UserData.getMasterUser();
        // The selection is captured before any deletion, because the list model is replaced
        // afterwards.
        Object[] selectedGroups = groupList.getSelectedValues();

        for (int i = 0; i < selectedGroups.length; ++i) {
            String groupName = (String)selectedGroups[i];
            logger.debug("deleting " + groupName);
            // Each name is looked up in the collection. A name that no longer has a stored setting
            // is skipped rather than raising an error.
            SettingsData groupListItem = userData.getSettingsCollection(2).get(groupName);
            if (groupListItem != null) {
                userData.deleteSetting(groupListItem);
            }
        }
        SettingsCollection settingsCollection = userData.getSettingsCollection(2);
        String[] names = settingsCollection.getSettingNames();
        // Action 5 with a type 2 collection is the event GroupListSelector listens for to refill
        // its combo box.
        SettingsEvent event = new SettingsEvent(this, 5, settingsCollection);
        EventRegistry.postEvent("SettingsEvent", event);
        groupList.removeAll();
        groupList.setListData(names);
        // Selecting the first row fires a selection change, which GroupListDialog uses to
        // re-enable its buttons.
        groupList.setSelectedIndex(0);
    }

    public Object[] getSelectedItems()
    {
        return groupList.getSelectedValues();
    }

    public JList getGroupList() {
        return groupList;
    }

    public int getSelectedIndex() {
        return groupList.getSelectedIndex();
    }

    public String getSelectedValue() {
        return (String)groupList.getSelectedValue();
    }

    public void setSelectedValue(String groupName) {
        groupList.setSelectedValue(groupName, true);
    }

    public int[] getSelectedIndices() {
        return groupList.getSelectedIndices();
    }

}
