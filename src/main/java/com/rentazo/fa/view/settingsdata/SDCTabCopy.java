/*
 * Copy tab that fills the dual lists with settings of the selected type and applies the chosen
 * changes to the destination user. adminTabSave2 checks state and builds a confirmation prompt for
 * the copy type, then starts a worker thread. That thread is either doProcessOnAnotherThread,
 * which deletes and re-saves the changed settings through doSaveOnAnotherThread, or
 * doDeleteOnAnotherThread, which clears whole table sets when the destination list is empty or
 * holds only forbidden entries. The copy type picks the table sets: COPY_2017 uses the 2017
 * tables, COPY_AUTH and COPY_SS use the Auth tables, and COPY_BOTH uses both. Both worker paths
 * restore the destination and refresh the panel afterwards.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.settingsdata.api.SettingsUserObject;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Tab for copying settings from a source user to a destination user.
 */

public class SDCTabCopy extends SDCTabBase
{
    public SDCTabCopy(SDCTabbedPaneContainer sdcTabs,
                      String tabTitle, String panelTitle)
    {
        super(sdcTabs, tabTitle, panelTitle, true);
    }

    /**
     * Chosen at compile time for any SettingsDataSource; containers are rerouted to the other
     * overload so their 2017 flag is honoured, while other sources read type indexes 0 through 48
     * from getSettingsCollection, in getSettingNames order.
     */
    private static List<SettingsData> getAllSettings(SettingsDataSource sdSource)
    {
        if (sdSource instanceof SettingsDataContainer)
        {
            return getAllSettings((SettingsDataContainer)sdSource);
        }

        ArrayList<SettingsData> retval = new ArrayList<>();

        for (int type = 0; type < 49; ++type)
        {
            SettingsCollection sc = sdSource.getSettingsCollection(type);
            String[] nameA = sc.getSettingNames();

            for (int ii = 0; ii < nameA.length; ++ii)
            {
                SettingsData sd = sc.get(nameA[ii]);
                retval.add(sd);
            }
        }

        return retval;
    }

    /**
     * Reads the whole collection array from the 2017 or Auth tables according to the container's
     * flag, then flattens indexes 0 through 48; the array must hold at least 49 collections.
     */
    private static List<SettingsData> getAllSettings(SettingsDataContainer sdc)
    {
        SettingsCollection[] scA;

        if (sdc.getUses2017Tables())
        {
            scA = sdc.getSettingsCollectionArray2017(null);
        }
        else
        {
            scA = sdc.getSettingsCollectionArray(null);
        }

        ArrayList<SettingsData> retval = new ArrayList<>();

        for (int type = 0; type < 49; ++type)
        {
            SettingsCollection sc = scA[type];
            String[] nameA = sc.getSettingNames();

            for (int ii = 0; ii < nameA.length; ++ii)
            {
                SettingsData sd = sc.get(nameA[ii]);
                retval.add(sd);
            }
        }

        return retval;
    }

    /**
     * Enables the 2017 radio buttons on each call, then builds both lists for the type chosen in
     * the type panel, even when only one side is updated; a null container yields a null list
     * passed on to the panel.
     */
    public void load(RESET_VALUE resetValue)
    {
        SettingsDataContainer srcData = sdcTabs.getSrcData();
        SettingsDataContainer destData = sdcTabs.getDestData();

        dualListPanel.enable2017RadioButtonsSrc(sdcTabs.getEnable2017RadioButtonsSrc());
        dualListPanel.enable2017RadioButtonsDest(sdcTabs.getEnable2017RadioButtonsDest());

        SettingsDataTypePanel typePanel = getSettingsDataTypePanel();
        int sType = typePanel.getSelectedSettingsType();
        List<SettingsData> destList = (destData == null) ? null : getDataList(destData, sType);
        List<SettingsData> srcList = (srcData == null) ? null : getDataList(srcData, sType);

        switch (resetValue)
        {
            case SRC:
                dualListPanel.updateSrcLayouts(srcList);
                break;
            case DEST:
                dualListPanel.updateDestLayouts(destList);
                break;
            case BOTH:
                dualListPanel.updateSrcLayouts(srcList);
                dualListPanel.updateDestLayouts(destList);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for null data; otherwise it reads one collection from the 2017 or Auth tables
     * according to the source's flag, unless the all-types path is taken.
     */
    private static List<SettingsData> getDataList(SettingsDataSource data, int settingType)
    {
        List<SettingsData> list = null;

        if (data != null)
        {
            if (settingType == -1)
            {
                // -1 means all settings types
                list = getAllSettings(data);
            }
            else
            {
                SettingsCollection sc;
                
                if (data.getUses2017Tables())
                {
                    sc = data.getSettingsCollection2017(settingType);
                }
                else
                {
                    sc = data.getSettingsCollection(settingType);
                }

                list = SettingsDataUser.getSettingsDataList(sc);
            }
        }
        return list;
    }

    public void adminTabSave()
    {
        adminTabSave2(this, sdcTabs, dualListPanel);
    }

    /**
     * Static and parameterized, so it works on whatever parent, container and panel it is given;
     * it stops with a logged message dialog when no destination is loaded or wasChangeMade is
     * false.
     */
    public static void adminTabSave2(SDCTabBase parent, SDCTabbedPaneContainer sdcTabs, SDCDualListPanel dualListPanel)
    {
        SettingsDataContainer destData = sdcTabs.getDestData();
        if (destData == null)
        {
            String msg = "There are no users selected.";
            LogFile2.println(msg);
            JOptionPane.showMessageDialog(parent, msg);
            return;
        }

        if (parent.wasChangeMade() == false)
        {
            String msg = "No changes made.";
            LogFile2.println(msg);
            JOptionPane.showMessageDialog(parent, msg);
            return;
        }

        String destUser = destData.getUserID();
        List<HasASettingsData> newDestList = dualListPanel.getDestList();
        String prompt = null;

         // The radio buttons decide the copy type, which sets both the prompt wording and which
         // tables the worker threads touch.
         SSUserInfoPanel.CopyType copyType = dualListPanel.getCopyTypeBasedOnRadioButtonSelected();

        // This wording is used only by the delete-all confirmation further down; the change branch
        // overwrites prompt.
        switch (copyType)
        {
            case COPY_AUTH:
                prompt = "ALL Auth";
                 break;

            case COPY_2017:
                prompt = "All 2017";
                break;

            case COPY_BOTH:
                prompt = "BOTH Auth and Auth-2017";
            break;

            case COPY_SS:
                prompt = "All SS";
                break;
        }

        // Takes the change path when at least one destination entry is not forbidden; an empty
        // list, or one holding only forbidden types, falls through to deleting the whole table
        // set.
        if (newDestList.isEmpty()==false && listOnlyContainsForbidden(newDestList) == false)
        {
            // Deleting/Adding/Copying one or more settings
            List<HasASettingsData> addList = dualListPanel.getAddList();
            List<HasASettingsData> removeList = dualListPanel.getRemoveList();
            String addListStr = SettingsDataUtils.getStringFromList2(addList);
            String removeListStr = SettingsDataUtils.getStringFromList2(removeList);
            // Counts adds plus removes; for example, 60 adds and 50 removes give 110, which
            // exceeds 100 and adds the may-take-minutes warning to the prompt.
            int itemCount = addList.size() + removeList.size();

            // Make the prompt specific to the copy type
            switch (copyType)
            {
                case COPY_AUTH:
                    prompt=" Auth 7.x";
                     break;

                case COPY_2017:
                    prompt = " Auth 2017.x";
                    break;

                case COPY_BOTH:
                    prompt = " BOTH Auth 7.x and 2017.x";
                    break;

                case COPY_SS:
                    prompt = " Settings Server";
                    break;
            }

            final String msg = "<html>Are you sure you want to make the following changes to " + destUser + prompt +
                         ((itemCount > 100 ) ? "?<br>&emsp THIS MAY TAKE MINUTES." : "?<br>") +
                         "<br>Remove:" + removeListStr + 
                         "<br><br>Add:" + addListStr + "</html>";
            LogFile2.println(msg);

            final int response = JOptionPane.showConfirmDialog(parent, msg,
                "Confirm", JOptionPane.YES_NO_OPTION);

            if (response != JOptionPane.YES_OPTION)
            {
                LogFile2.println("User selected: No");
                return;
            }
            LogFile2.println("User selectected: Yes");

            // Read here, before the worker starts, and handed to it as a final capture.
            final SettingsDataContainer srcData = sdcTabs.getSrcData();

            // Do the work on another thread
            final boolean purgeAllBeforeCopy = false;

            // The worker sets the wait cursor, runs the save and restores the default cursor; this
            // method returns at once without waiting.
            new Thread(() ->
            {
                parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                doProcessOnAnotherThread(sdcTabs, dualListPanel, srcData, destData,
                                         addList, removeList, purgeAllBeforeCopy, copyType);
                parent.setCursor(Cursor.getDefaultCursor());
           }).start();
            return;
        }

        // All are deleted/forbidden
        final String msg = "Are you sure you want to delete " + prompt + " settings from " + destUser + "?";

        // Declining does nothing; confirming starts a thread that clears the table sets for the
        // copy type and then queues a success dialog.
        int reply = JOptionPane.showConfirmDialog(parent, msg, "Confirm", JOptionPane.YES_NO_OPTION);

        if (reply == JOptionPane.YES_OPTION)
        {
            StatusComponent statusComp = sdcTabs.getStatusComponent();
    
            new Thread(() ->
            {
               parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                 doDeleteOnAnotherThread(parent, copyType, destData, sdcTabs.getStatusComponent());
                parent.setCursor(Cursor.getDefaultCursor());

                final String dlgMsg = "Successful update of user '" + destUser + "'.";

                SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, null, statusComp);
            }).start();
        }
    }

    /**
     * Runs on the worker thread: it saves, calls restoreMySettings on the destination and resets
     * its radio buttons. It then hands the tab refresh to the event thread through invokeLater,
     * clears the change lists and queues the results dialog with any errors.
     */
    private static void doProcessOnAnotherThread(SDCTabbedPaneContainer sdcTabs, SDCDualListPanel dualListPanel,
                                                 SettingsDataContainer srcData, SettingsDataContainer destData,
                                                 List<HasASettingsData> addList, List<HasASettingsData> removeList,
                                                 boolean purgeAllBeforeCopy, SSUserInfoPanel.CopyType copyType)
    {
        StatusComponent statusComp = sdcTabs.getStatusComponent();
        List<String> errorList = doSaveOnAnotherThread(statusComp, srcData, destData, addList, removeList, purgeAllBeforeCopy, copyType);

        statusComp.setStatusLater(destData.getDisplayName() + " - Doing reset of data.");

        destData.restoreMySettings();
        dualListPanel.resetDestRadioButtons(destData);

        // Refresh the tabs and select the destination radio button matching the copy type
        SwingUtilities.invokeLater(() ->
        {
            sdcTabs.resetInfo(destData, false);
            dualListPanel.setDestSelectedRadioButtonBasedOnCopyType(copyType);
        });

        // Clear the change list
        dualListPanel.clearLists();

        final String dlgMsg = "Successful update of user '" + destData.getUser() + "'.";

        SettingsDataUtils.showSaveResultsDialogLater(dlgMsg, errorList, statusComp);
    }

    /**
     * Clears whole table sets according to the copy type; COPY_BOTH clears both, and COPY_SS also
     * resets the who-copied value on the settings server. A failure there is logged and the method
     * goes on, so the change list is still cleared and resetDest still reloads the destination.
     */
    private static void doDeleteOnAnotherThread(SDCTabBase parent, SSUserInfoPanel.CopyType copyType, SettingsDataContainer destData, StatusComponent statusComp)
    {
        String destUser = destData.getUserID();
        String destDomain = destData.getDomain();

        if (statusComp != null)
        {
            statusComp.setStatusLater(destData.getDisplayName() + " - Deleting the settings data.");
        }

        switch (copyType)
        {
            case COPY_AUTH:
                // delete all of Auth
                destData.clearAllSettings();
                break;

            case COPY_2017:
                // delete all of 2017
                destData.clearAllSettings2017();
                break;

            case COPY_BOTH:
                // delete all of Auth
                destData.clearAllSettings();
                // delete all of 2017
                destData.clearAllSettings2017();
                break;

            case COPY_SS:
                // delete all settings, then clear who copied them on the settings server
                destData.clearAllSettings();
                try
                {
                    // The user object targets the destination's settings server host and port; any
                    // exception from building it or from writing the null value is caught below.
                    UserObject destUserObj = new SettingsUserObject(destUser, -1, destDomain, null, destData.getSSServerName(), destData.getSSPort());
                    SettingsDataUtil.putIntoSettingsServerWHO_COPIED_SNAME(null, destUserObj);
                }
                catch (Exception ex)
                {
                    LogFile2.printException(ex);
                }
                break;
        }

        // Clear the change list
        parent.setChangeMade(null, false);

        if (statusComp != null)
        {
            statusComp.setStatusLater(destData.getDisplayName() + " - Doing reset of data.");
        }

        parent.resetDest();
    }     

    /**
     * Deletes the union of removed and added settings from each selected table set. Only if no
     * delete failed does it save the added settings to those sets and record who copied them.
     * Deleting the added entries first means an added setting that already exists is removed
     * before it is saved again. Returns the delete and save error strings, possibly empty.
     */
    public static List<String> doSaveOnAnotherThread(StatusComponent statusComp,
                                                     SettingsDataContainer srcData,
                                                     SettingsDataContainer destData,
                                                     List<HasASettingsData> addList,
                                                     List<HasASettingsData> removeList,
                                                     boolean purgeAllBeforeCopy,
                                                     SSUserInfoPanel.CopyType copyType)
    {
        // COPY_OPT1: work on the 2017 tables; COPY_OPT2: work on the Auth tables
        boolean COPY_OPT1 = copyType == SSUserInfoPanel.CopyType.COPY_2017 || copyType == SSUserInfoPanel.CopyType.COPY_BOTH;
        // COPY_BOTH sets both flags, so each delete and save below runs once per table set, 2017
        // first.
        boolean COPY_OPT2 = copyType == SSUserInfoPanel.CopyType.COPY_AUTH || copyType == SSUserInfoPanel.CopyType.COPY_BOTH || copyType == SSUserInfoPanel.CopyType.COPY_SS;

        String displayName = destData.getDisplayName();
        List<String> errorList = new ArrayList<>();
        int itemCount = addList.size() + removeList.size();
        ArrayList<String> retval = new ArrayList<>();
        long beginMillis = System.currentTimeMillis();
        SettingsUserObject userObj = destData.getSettingsUserObject();
        // Added settings are included so that existing copies at the destination are deleted
        // before being saved.
        List<HasASettingsData> bigList = combineLists(removeList, addList);

        if (statusComp != null)
        {
            statusComp.setStatusLater(displayName + " - Deleting " + bigList.size() + " setting(s).");
        }

        if (COPY_OPT1)
        {
            // With purgeAllBeforeCopy, the whole 2017 set is cleared instead of a batch delete and
            // the temp view flag is left unchanged; adminTabSave2 always passes false.
            if (purgeAllBeforeCopy == true)
            {
               destData.clearAllSettings2017();
            }
            else
            {
                // Delete the required settings of 2017
                boolean use2017 = true;
                errorList.addAll(destData.batchDelete(bigList, userObj, use2017, statusComp));
                // For COPY_BOTH the Auth branch runs after this one, so the temp view flag ends up
                // false.
                destData.setTempView2017Tables(true);
            }
        }

        if (COPY_OPT2)
        {
            if (purgeAllBeforeCopy == true)
            {
                destData.clearAllSettings();
            }
            else
            {
                // Delete the required settings of Auth
                boolean use2017 = false;
                errorList.addAll(destData.batchDelete(bigList, userObj, use2017, statusComp));
                destData.setTempView2017Tables(false);
            }
        }

        // Any delete error skips every save and the who-copied writes; the first error is shown on
        // the status line through the event thread.
        if (errorList != null && errorList.isEmpty()==false)
        {
            retval.addAll(errorList);
            LogFile2.println("errors: " + retval);

            if (statusComp != null)
            {
                SwingUtilities.invokeLater(() ->
                {
                    statusComp.setStatus(retval.get(0), true);
                });
            }
        }
        else
        {
            if (statusComp != null)
            {
                statusComp.setStatusLater(displayName + " - Finished with the deletes. Now saving " + addList.size() + " setting(s).");
            }

            // Save the added settings
            if (addList != null && addList.isEmpty() == false)
            {
                // Saves go to each selected table set even if the first set's save reported
                // errors.
                if (COPY_OPT1)
                {
                    boolean uses2017 = true;
                    errorList.addAll(destData.batchSave(addList, userObj, uses2017, statusComp));
                }

                if (COPY_OPT2)
                {
                    boolean uses2017 = false;
                    errorList.addAll(destData.batchSave(addList, userObj, uses2017, statusComp));
                }
            }

            if (errorList != null && errorList.isEmpty() == false)
            {
                retval.addAll(errorList);
                LogFile2.println("errors: " + retval);

                if (statusComp != null)
                {
                    SwingUtilities.invokeLater(() ->
                    {
                        statusComp.setStatus(retval.get(0), true);
                    });
                }
            }
            else
            {
                if (statusComp != null)
                {
                    statusComp.setStatusLater(displayName + " - Finished with the saves. Now adding '" + "WhoCopiedSettings" + "'");
                }
            }

            // The who-copied value is written for each selected table set whether or not the saves
            // failed.
            if (COPY_OPT1)
            {
                boolean uses2017 = true;
                String errMsg = SettingsDataUtil.putWHO_COPIED_SNAME(srcData, destData, true, statusComp, uses2017);
                if (errMsg != null && errMsg.isEmpty()==false)
                {
                    retval.add(errMsg);
                }
            }
            
            if (COPY_OPT2)
            {
                boolean uses2017 = false;
                String errMsg = SettingsDataUtil.putWHO_COPIED_SNAME(srcData, destData, true, statusComp, uses2017);
                if (errMsg != null && errMsg.isEmpty()==false)
                {
                    retval.add(errMsg);
                }
            }
        }

        if (statusComp != null)
        {
            // Integer division truncates; for example, 2500 ms of work reports 2 seconds.
            int seconds = (int) ((System.currentTimeMillis() - beginMillis) / 1000);
            statusComp.setStatusLater(displayName + " - Seconds take to process (" + itemCount + ") items: " + seconds);
        }

        return errorList;
    }

    /**
     * Stops at the first entry whose type is not forbidden; an empty list returns true, which the
     * caller avoids by checking isEmpty first.
     */
    private static boolean listOnlyContainsForbidden(List<HasASettingsData> list)
    {
        boolean retval = true;
        for (HasASettingsData hsd : list)
        {
            if (SettingsData.isForbidden(hsd.getSettingsData().getType()) == false)
            {
                retval = false;
                break;
            }
        }

        return retval;
    }

    /**
     * Keeps the removes in order, then appends each add not already present by equals; for
     * example, removes [A, B] and adds [B, C] give [A, B, C].
     */
    static List<HasASettingsData> combineLists(List<HasASettingsData> removeList, List<HasASettingsData> addList)
    {
        // In case there are duplicates between the two lists
        ArrayList<HasASettingsData> retval = new ArrayList<>();
        retval.addAll(removeList);

        for (HasASettingsData hsd : addList)
        {
            if (retval.contains(hsd) == false)
            {
                retval.add(hsd);
            }
        }

        return retval;
    }
}
