/*
 * Contract that a settings admin host implements so the panels can reach its window, its run mode,
 * the classes used to copy and replace settings data, and its source, destination and user
 * buttons. It also lets panels ask the host to build a container from a user object, reset
 * components, or re-enable the move buttons.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.microservice.db.UserObject;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.Window;

import javax.swing.JButton;

public interface SettingsAdminParent
{
    /**
     * The three modes a host can report from getAdminMode.
     */
    enum AdminMode
    {
        CLIENT,
        ADMIN_TOOL,
        COPY_TOOL
    }

    Window getParentWindow();

    Class<?> getSettingsDataCopierClass();

    Class<?> getSettingsDataReplacerClass();

    AdminMode getAdminMode();

    boolean getInClientMode();

    JButton getChangeSrcButton();

    JButton getChangeDestButton();

    JButton getClearSrcButton();

    JButton getClearDestButton();

    JButton getExitButton();

    JButton getAddUserButton();

    JButton getRemoveUserButton();

    JButton getResetUserButton();

    SettingsDataContainer getSettingsDataContainerFromUserObject(UserObject uob, boolean copyAction);

    void resetComponents(SettingsDataContainer sdc, boolean b);

    void enableMoveButtons();
}
