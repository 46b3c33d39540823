/*
 * Connects group-list toolbar buttons to named symbol groups kept in settings collection 2 of the
 * master user. The view is driven through one ActionListener: clearSymbols, saveSymbols and
 * loadSymbols send it a ChangeGroupEvent with codes 3, 1 and 2. Selecting a button reads its
 * "DisText" value as the group name and queues a clear and then a load on the Swing event thread.
 * Save, create, copy, rename and delete change the stored GroupList entries, and save and create
 * also post a SettingsEvent with code 7 through EventRegistry. With a null listener, the
 * event-sending steps do nothing but storage changes still happen.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.qw.ChangeGroupEvent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;
import com.rentazo.util.Util;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class QWViewPropertyModel extends ViewPropertyModel {

    /**
     * May be null. Every method that uses it checks for null before sending an event.
     */
    private final ActionListener qwViewListener;

    public QWViewPropertyModel(ActionListener qwViewListener) {
        super();
        // Each button keeps its group name under "DisText", and that key is registered with the
        // parent's save list.
        super.addToSaveList("DisText");
        this.qwViewListener = qwViewListener;
    }

    /**
     * Selects the button and always reloads its group list.
     *
     * @param b button
     */
    @Override
    public void setButton(final AbstractPropertyButton b) {
        setButton(b, true);
    }

    @Override
    public void setButton(final AbstractPropertyButton b, boolean forceupdate) {
        // Buttons that are not LinkedPropertyButtons are ignored completely, and the active button
        // stays as it was.
        if (!(b instanceof LinkedPropertyButton)) {
            return;
        }
        LinkedPropertyButton button = (LinkedPropertyButton) b;
        // Re-selecting the current button without force does nothing, unless that button has a
        // cycle event.
        if (forceupdate || b != getActiveButton() || button.getCycleEvent() != null) {
            activeButton = b;
            final String newGroup = (String) b.getValue("DisText");
            // For an existing group, the clear and the load are queued with invokeLater, so they
            // run on the event thread after the current event, in that order. activeButton is
            // already updated by then.
            if (groupExists(newGroup)) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        clearSymbols();
                        loadSymbols(newGroup);
                    }
                });
            } else if (newGroup != null) {
                // The group is named but not stored, so the view is cleared at once. A null name
                // leaves the view as it is.
                clearSymbols();
            }
        }
    }

    /**
     * Only deletes the stored group, and only when deleteGroup is true. A null button or a false
     * flag does nothing.
     */
    public void removeButton(QWLinkedPropertyButton b, boolean deleteGroup) {
        if (b != null) {
            String groupName = (String) b.getValue("DisText");
            if (deleteGroup) {
                deleteGroup(groupName);
            }
        }
    }

    public void clearSymbols() {
        if (qwViewListener != null) {
            ChangeGroupEvent clearGroupEvent = new ChangeGroupEvent(this, 3, null);
            qwViewListener.actionPerformed(clearGroupEvent);
        }
    }

    /**
     * Null or whitespace-only names are ignored. Existing groups are replaced only when they are
     * normal symbol groups or editable; any other existing group is left unwritten. The
     * replacement is a fresh GroupList that keeps the previous list's LME flag and its active or
     * watch metal.
     */
    public void saveSymbols(String groupName) {
        if (groupName != null && groupName.trim().length() > 0) {
            // Prevent overwriting of user's master symbols
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);

            GroupList prevList = (GroupList) settingsCollection.get(groupName);
            if (prevList == null || prevList.isNormalSymbolGroup() || prevList.isSymbolEditable()) {
                GroupList groupList = new GroupList(groupName, true);
                if (prevList != null) {
                    if (prevList.isLMEGroup()) {
                        groupList.setLMEGroup();
                        if (prevList.isLMEActiveList()) {
                            groupList.setLMEActive(prevList.getLMEMetal());
                        } else {
                            groupList.setLMEWatch(prevList.getLMEMetal());
                        }
                    }
                }

                if (qwViewListener != null) {
                    // The listener gets the new list as the event source before saveList runs, so
                    // anything it puts into the list is stored with it.
                    ChangeGroupEvent saveGroupEvent = new ChangeGroupEvent(groupList, 1, groupName);
                    qwViewListener.actionPerformed(saveGroupEvent);
                }
                DataSource userData = UserData.getMasterUser();
                groupList.saveList(userData);

                SettingsEvent event = new SettingsEvent(this, 7, groupList);
                EventRegistry.postEvent("SettingsEvent", event);
            }
        }
    }

    /**
     * Creates a new LME group if no group with the given name exists yet.
     *
     * @param groupName name of the new group
     * @param metalName name of the metal associated with watch
     */
    public void createDefaultLMEGroup(String groupName, String metalName) {
        // An existing group of the same name is never touched. A metal name that Util.isEmpty
        // rejects gives an LME watch group with a null metal. Otherwise the group becomes an LME
        // active group for that metal.
        if (groupName != null && groupName.trim().length() > 0) {
            // Prevent overwriting of user's master symbols
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);

            GroupList prevList = (GroupList) settingsCollection.get(groupName);
            if (prevList == null) {
                GroupList groupList = new GroupList(groupName, true);
                groupList.setLMEGroup();

                if (Util.isEmpty(metalName, true)) {
                    groupList.setLMEWatch(null);
                } else {
                    groupList.setLMEActive(metalName);
                }

                DataSource userData = UserData.getMasterUser();
                groupList.saveList(userData);

                SettingsEvent event = new SettingsEvent(this, 7, groupList);
                EventRegistry.postEvent("SettingsEvent", event);
            }
        }
    }

    /**
     * activeButton must already be set, because its "DisText" is read whenever the group exists.
     * Deleting the group the active button shows clears the view first.
     */
    public void deleteGroup(String groupName) {
        if (groupName != null && groupExists(groupName)) {
            DataSource userData = UserData.getMasterUser();
            SettingsData groupListItem = userData.getSettingsCollection(2).get(groupName);
            if (groupListItem != null) {
                if (groupName.equals(activeButton.getValue("DisText"))) {
                    clearSymbols();
                }
                userData.deleteSetting(groupListItem);
            }
        }
    }

    /**
     * Returns true only when the old group exists, the new name is non-empty and not already
     * stored, and the two names differ ignoring case. For example, "Tech" to "tech" returns false
     * and changes nothing. A valid rename copies first and deletes the old group second.
     */
    public boolean renameGroup(String oldGroupName, String newGroupName) {
        // Check if the group currently exists.
        boolean renameValid = false;
        if (oldGroupName != null) {
            if (!oldGroupName.isEmpty()) {
                if (groupExists(oldGroupName)) {
                    if (newGroupName != null) {
                        if (!newGroupName.isEmpty()) {
                            // Check that the new name doesn't exist.
                            if (!groupExists(newGroupName)) {
                                if (!oldGroupName.equalsIgnoreCase(newGroupName)) {
                                    // Create a GroupList object and set the properties.
                                    copyList(oldGroupName, newGroupName);
                                    // Remove the old GroupList.
                                    deleteGroup(oldGroupName);

                                    // Set the rename valid flag to true.
                                    renameValid = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return renameValid;
    }

    /**
     * Returns null for a null name or a group that is not stored.
     */
    public GroupList getGroupList(String groupName) {
        if (groupName != null && groupExists(groupName)) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            return (GroupList) settingsCollection.get(groupName);
        }
        return null;
    }

    /**
     * Returns the saved copy, or null when the old group is missing, the new name is null or
     * already exists, or the names differ only in case. Normal symbol groups get a copy with
     * renamed keys, and all other groups are copied with their keys unchanged.
     */
    public GroupList copyList(String oldGroupName, String newGroupName) {
        if (oldGroupName != null && groupExists(oldGroupName)) {
            if (newGroupName != null) {
                if (!groupExists(newGroupName)) {
                    if (!oldGroupName.equalsIgnoreCase(newGroupName)) {
                        DataSource userData = UserData.getMasterUser();
                        SettingsCollection settingsCollection = userData.getSettingsCollection(2);
                        GroupList oldGroupList = (GroupList) settingsCollection.get(oldGroupName);

                        GroupList newGroupList;
                        if (oldGroupList.isNormalSymbolGroup()) {
                            newGroupList = deepGroupListCopy(oldGroupName, newGroupName, oldGroupList);
                        } else {
                            newGroupList = shallowGroupListCopy(newGroupName, oldGroupList);
                        }
                        // Save the new list to the data store.
                        userData.saveSetting(newGroupList);
                        return newGroupList;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The old properties go through createByteArray and SettingsData.createProperties with their
     * keys unchanged. Afterwards the name field and the "Name" entry are set to the new name.
     */
    private GroupList shallowGroupListCopy(String newGroupName, GroupList oldGroupList) {
        GroupList newGroupList = new GroupList(newGroupName, false);
        // Set the properties of the new groupList.
        newGroupList.setProperties(SettingsData.createProperties(oldGroupList.createByteArray()));
        newGroupList.setName(newGroupName);
        newGroupList.put("Name", newGroupName);
        return newGroupList;
    }

    /**
     * Keys that start with the old name get the new name as prefix. With old "Tech" and new
     * "Growth", "TechSym0" becomes "GrowthSym0" while "Sort" keeps its name. Non-String keys are
     * copied as they are, and every value object is shared with the old list.
     */
    private GroupList deepGroupListCopy(String oldGroupName, String newGroupName, GroupList oldGroupList) {
        GroupList newGroupList = new GroupList(newGroupName, true);

        Properties oldProperties = oldGroupList.getProperties();
        Properties newProperties = newGroupList.getProperties();
        Iterator iterator = oldProperties.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key instanceof String) {
                // Keys prefixed with the old group name get the new group name as prefix
                String keyStr = (String) key;
                if (keyStr.startsWith(oldGroupName)) {
                    newProperties.put(newGroupName + keyStr.substring(oldGroupName.length()), oldProperties.get(key));
                } else {
                    newProperties.put(key, oldProperties.get(key));
                }
            } else {
                newProperties.put(key, oldProperties.get(key));
            }
        }
        // This comes after the copy loop, so the "Name" entry copied from the old list is
        // overwritten.
        newGroupList.setName(newGroupName);
        newGroupList.put("Name", newGroupName);
        return newGroupList;
    }

    /**
     * A null or empty name clears the view. A name with no stored list, or a null listener, does
     * nothing.
     */
    private void loadSymbols(String groupName) {
        if (groupName != null && groupName.length() > 0) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            GroupList groupList = (GroupList) settingsCollection.get(groupName);
            if (groupList != null && qwViewListener != null) {
                ChangeGroupEvent loadGroupEvent = new ChangeGroupEvent(groupList, 2, groupName);
                qwViewListener.actionPerformed(loadGroupEvent);
            }
        } else {
            clearSymbols();
        }
    }

    // Sets activeButton by group list button name
    public void setSelectedGroup(final String inName) {
        // Matches on the button's text, not its "DisText" value, and clicks only the first match.
        // A null name, or a name with no matching button, does nothing.
        if (inName != null) {
            for (int i = 0; i < getToolBar().getPropertyButtonCount(); i++) {
                AbstractPropertyButton button = getToolBar().getPropertyButton(i);
                if (button != null && inName.equals(button.getText())) {
                    button.doClick();
                    break;
                }
            }
        }
    }

    /**
     * Compares each button's "DisText" value. This is unlike setSelectedGroup, which compares the
     * visible text.
     */
    private boolean buttonExists(String buttonName) {
        boolean found = false;
        if (buttonName != null) {
            AbstractPropertyButton button;
            ToolBar tb = getToolBar();
            for (int i = 0; i < tb.getPropertyButtonCount(); i++) {
                button = tb.getPropertyButton(i);
                if (buttonName.equals(button.getValue("DisText"))) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Null or empty names give false. Other names, including whitespace-only ones, are looked up
     * exactly as given in collection 2.
     */
    public boolean groupExists(String groupName) {
        boolean bGroupExists = false;
        if (groupName != null && groupName.length() > 0) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            SettingsData groupList = settingsCollection.get(groupName);
            if (groupList != null) {
                bGroupExists = true;
            }
        }
        return bGroupExists;
    }
}
