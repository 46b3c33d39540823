/*
 * Combo box of group-list names taken from the master user's settings; fillComboMenu() can be
 * called again to refresh the names while keeping the editor's text selected.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;

import javax.swing.JComboBox;

@SuppressWarnings("unchecked")
public class GroupListCB extends JComboBox {
    public GroupListCB() {
        super();
        
        fillComboMenu();
    }
    
    public void fillComboMenu() {
        // Read before removeAllItems(), which changes the selection, so the name can be restored
        // at the end.
        String beginningGroupName = (String) getEditor().getItem();
        
        DataSource userData = UserData.getMasterUser();
        
        if (userData != null) {
            
            // 2 is the group list settings collection
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            String[] groupListNames = settingsCollection.getSettingNames();
            
            // Items are replaced only when user data exists; otherwise the current items stay.
            removeAllItems();
            
            for (int i = 0; i < groupListNames.length; i++) {
                insertItemAt(groupListNames[i], i);
            }
        }
        
        if (beginningGroupName != null) {
            setSelectedItem(beginningGroupName);
        }
    }
}
