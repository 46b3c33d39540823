/*
 * Runs a confirmed copy of selected features or exchanges onto a list of destination users, and
 * fills the panel's source list from the source user's items. adminTabSave shows a confirmation on
 * the calling thread, turns the chosen entries into integer ids, then hands the work to a new
 * thread. That thread deletes and adds items for each user through the three abstract hooks and
 * collects errors. It then queues a panel reset on the event dispatch thread and shows a results
 * dialog. The radio-button and panel hooks from the tab contract are empty or return null here.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Base class for SDCTabFeaturesMulti and SDCTabExchangesMulti.
 * Subclasses supply how the items of a user are read, added and deleted.
 */

public abstract class SDCTabMultiFeaturesExchangesBase extends SDCTabCopyMultiBase {


    public SDCTabMultiFeaturesExchangesBase(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle) {
        super(sdcTabs, tabText, panelTitle, false);
    }

    /**
     * doSaveOnAnotherThread reads only the first returned string, checking it for the word Success
     * to tell a good result from an error.
     */
    abstract List<String> deleteItemsOfUser(SettingsDataContainer destData, ArrayList<Integer> idList);

    /**
     * Any non-empty returned list is treated as error text.
     */
    abstract List<String> addItemsToUser(SettingsDataContainer destData, List<Integer> addIdList);

    /**
     * May return null; load3 passes the result straight to the panel.
     */
    abstract List<String> getItemsOfUser(SettingsDataContainer srcData);


    @Override
    public void adminTabSave(SDCTriListPanel triListPanel, List<SettingsDataContainer> destUserList,
                             List<HasASettingsData> addList) {
        // Exchanges are refused for a PROD destination before any dialog or thread starts;
        // features may still be copied there.
        final boolean isProd = SDCTabBase.isProdDest(sdcTabs);
        if (isProd && this instanceof SDCTabExchangesMulti) {
            JOptionPane.showMessageDialog(this,
                    "You cannot copy EXCHANGES to PROD.", "Cannot Copy", JOptionPane.ERROR_MESSAGE, null);
            return;
        }

        // confirm dialog
        String msg = "<html>You are about to do this to the selected users:<br>&emsp ";
        final boolean purgeAllBeforeCopy = triListPanel.isPurgeAllBeforeCopy();
        if (purgeAllBeforeCopy) {
            msg += "1) Delete ALL the items from ALL the users in the list<br>&emsp ";
            msg += "2) Copy new items.";
        } else {
            String addListStr = SettingsDataUtils.getStringFromList2(addList);
            msg += "DELETE items then ADD:<br>" + addListStr;
        }
        msg += "<br>Continue?</html>";

        // change the word item to exchange or feature
        final String tabText = getTabText();
        // replaceAll treats "item" as a regex with no special characters, so every occurrence is
        // replaced, including inside "items", e.g. "items" becomes "features" on the features tab.
        msg = msg.replaceAll("item", tabText.contains("Exchange") ? "exchange" : "feature");

        LogFile2.println(msg);
        int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION) {
            LogFile2.println("User selected 'No'.");
            return;
        }

        LogFile2.println("User selected 'Yes'.");
        // Ids are parsed here, before the worker starts, so a malformed sort name fails on this
        // thread.
        final List<Integer> addIdList = getIdListFromDataList(addList);
        // The save runs off the event thread. The wait cursor is set before doSaveOnAnotherThread
        // and restored after it returns, and then the status is cleared later.
        new Thread(() -> {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            doSaveOnAnotherThread(triListPanel, destUserList, addIdList, purgeAllBeforeCopy);
            setCursor(Cursor.getDefaultCursor());
            sdcTabs.getStatusComponent().clearStatusLater();
        }).start();
    }

    /**
     * Does the save on this other thread.
     */
    private void doSaveOnAnotherThread(SDCTriListPanel triListPanel, List<SettingsDataContainer> destUserList,
                                       List<Integer> addIdList, boolean purgeAllBeforeCopy) {
        final StatusComponent statusComp = sdcTabs.getStatusComponent();
        final ArrayList<String> errorList = new ArrayList<>();
        final long beginMillis = System.currentTimeMillis();
        for (SettingsDataContainer destData : destUserList) {
            // delete all items first if purge all, otherwise delete the items about to be added
            if (purgeAllBeforeCopy || !addIdList.isEmpty()) {
                statusComp.setStatusLater("DELETING items of " + destData.getDisplayName());
                List<String> tmp = deleteItemsOfUser(destData,
                        purgeAllBeforeCopy ? null : new ArrayList<Integer>(addIdList));
                // Only the first message decides. One containing Success is shown as plain status;
                // anything else adds the whole returned list to errorList.
                String msg = (tmp == null || tmp.isEmpty()) ? null : tmp.get(0);
                if (msg != null) {
                    if (msg.contains("Success")) {
                        statusComp.setStatus(msg, false);
                    } else {
                        errorList.addAll(tmp);
                        statusComp.setStatus(msg, true);
                    }
                }
            }

            // add the items to the user
            statusComp.setStatusLater("Updating " + destData.getDisplayName());
            // The add runs for every user, even after a failed delete.
            List<String> tmp = addItemsToUser(destData, addIdList);
            if (tmp != null && !tmp.isEmpty()) {
                errorList.addAll(tmp);
                statusComp.setStatus(tmp.get(0), true);
            }
        }

        // update the status component
        if (!errorList.isEmpty()) {
            statusComp.setStatus(errorList.get(0), true);
        } else {
            statusComp.setStatusLater(
                    "Seconds take to process: " + (System.currentTimeMillis() - beginMillis) / 1000);
        }

        // reset stuff on event dispatch thread
        SwingUtilities.invokeLater(()-> {
            SettingsDataContainer destData = sdcTabs.getDestData();
            if (destData != null) {
                statusComp.setStatus(destData.getDisplayName() + " - Resetting to new data.");
            }
            resetDest(triListPanel);
        });

        // show results dialog
        String dlgMsg = SettingsDataUtils.getSaveResultsDialogMessage(destUserList, errorList);
        SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errorList, statusComp);
    }

    private List<Integer> getIdListFromDataList(List<HasASettingsData> hsdList) {
        ArrayList<Integer> retval = new ArrayList<>(hsdList.size());
        for (HasASettingsData hsd : hsdList) {
            // The id is the first three characters of the sort name, e.g. "042 ..." gives 42. A
            // shorter name throws StringIndexOutOfBoundsException, and non-digits throw
            // NumberFormatException.
            String idStr = hsd.getSettingSortName().substring(0, 3);
            int id = Integer.parseInt(idStr);
            retval.add(id);
        }
        return retval;
    }

    @Override
    void load3(SDCTriListPanel triListPanel, SettingsDataContainer srcData, SettingsDataContainer destData,
               SDAdminTab.RESET_VALUE resetValue) {
        // The panel is reset first. The source list is refreshed only when a source user exists,
        // so a null source leaves it as resetInfo set it.
        triListPanel.resetInfo(srcData, destData, resetValue);
        if (srcData != null) {
            List<String> list = getItemsOfUser(srcData);
            LogFile2.println("src list =" + list);
            triListPanel.updateSrcValuesFromStringList(list);
        }
    }

    @Override
    public SettingsDataTypePanel getSettingsDataTypePanel() {
        // none in this class.
        return null;
    }

    @Override
    public void init(SDCTriListPanel triListPanel) {
        // none in this class.
    }

    @Override
    public SSUserInfoPanel getSSUserInfoPanel() {
        return null;
    }

    @Override
    public void enable2017RadioButtonsSrc(boolean value) {
        // none in this class.
    }

    @Override
    public void selectSrcRadioButton(SettingsDataSource data) {
        // none in this class.
    }

    @Override
    public SSUserInfoPanel.CopyType getCopyTypeBasedOnRadioButtonSelected() {
        // none in this class.
        return null;
    }
    @Override
    public void setDestSelectedRadioButtonBasedOnCopyType(SSUserInfoPanel.CopyType copyType) {
        // none in this class.
    }
}
