/*
 * Checks that putting an entry that is already in the drag-and-drop container list back in at
 * another index moves it instead of copying it, and that the selected entry stays selected.
 */
package com.rentazo.fa.view.settingsdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.settingsdata.api.AuthServerDataImpl;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataUser;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The settings admin tabs' user list: an entry put back into the list moves there, and the list and
 * its selection follow.
 */
class SettingsAdminUserListTest {

    private static SettingsDataContainer user(String name) {
        // The auth-server data is an anonymous subclass so that getUses2017Tables can return false
        // without any server behind it.
        return new SettingsDataContainer(null, new AuthServerDataImpl(null) {
            @Override
            public boolean getUses2017Tables() {
                return false;
            }
        }, new SettingsDataUser(name, 1, "demo", "auth", "settings", 1), false, true);
    }

    @Test
    void movingAnEntryToTheEndKeepsTheSelection() {
        SettingsDataContainerDNDList list = new SettingsDataContainerDNDList(false, null);
        SettingsDataContainer a = user("a"), b = user("b"), c = user("c");
        list.addValues(a, b, c);
        list.setSelectedIndex(1);

        // a sits at index 0, so inserting it at 2 must take it out of 0 first, which leaves three
        // entries [b, c, a] rather than four.
        list.insertElementAt(a, 2);

        assertEquals(List.of(b, c, a), list.getAllValues());
        // b was selected at index 1 and is now at index 0, so the selection has to follow the
        // value, not the index.
        assertEquals(b, list.getSelectedValue());
    }
}
