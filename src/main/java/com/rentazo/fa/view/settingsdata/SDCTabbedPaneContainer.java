/*
 * Builds the Swing panel for the settings-data admin tool. A north card area holds the source and
 * destination user controls, a tab pane holds one tab per operation, and a south status bar holds
 * About/Reset/Apply, or only Exit in client mode. Most buttons come from the SettingsAdminParent.
 * The container keeps the chosen source and destination SettingsDataContainer in srcData and
 * destData, and passes them to the selected tab through its resetInfo. Every assignment of either
 * side first passes isOKToCopy. tabChanged drives what is visible and whether data is cleared or
 * reloaded. Reading users from a file runs on a worker thread and posts its results back to the
 * event thread.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.view.AboutDialog;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.StatusComponentPanel;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataVMOptions;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.settingsdata.layoutreader.LR_UserDomain;
import com.rentazo.settingsdata.layoutreader.LR_Utils;
import com.rentazo.util.HomeDirectoryUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Lays out the admin tabs and keeps the source and destination selection shared by all of them.
 */
public class SDCTabbedPaneContainer
        extends JPanel
{

    /**
     * Tab texts are used both as the visible tab labels and as the case labels in tabChanged.
     * Changing a text therefore changes which visibility branch the tab falls into, and the texts
     * must stay compile-time constants for the switch.
     */
    private final static String CLONE_TAB_TEXT = "Clone";
    private final static String COPY_TAB_TEXT = "Copy";
    private final static String COPY_MULTI_TAB_TEXT = "Copy Multi";
    public final static String REVERT_75_TAB_TEXT = "Set to 7.5";
    public final static String REVERT_2017_TAB_TEXT = "Set to 2017";
    private final static String SET_TO_SS_TAB_TEXT = "Set to Settings Server";
    private final static String CLEAR_CACHE_TAB_TEXT = "Clear Cache";
    private final static String CONVERT_TAB_TEXT = "Convert Layouts";
    private final static String MOVE_MEMO_TAB_TEXT = "Move Memo";
    private final static String REPLACE_TAB_TEXT = "Replace OE User";
    private final static String REPORTS_TAB_TEXT = "Reports";
    private final static String TEMPLATES_TAB_TEXT = "Templates";
    private final static String DOB_CLIP_TAB_TEXT = "DOB Clipping";
    public final static String FEATURES_TAB_TEXT = "Features";
    public final static String FEATURES_MULTI_TAB_TEXT = "Features Multi";
    public final static String EXCHANGES_TAB_TEXT = "Exchanges";
    public final static String EXCHANGES_MULTI_TAB_TEXT = "Exchanges Multi";
    private final static String SRC_USER_TAB_TEXT = "SrcUser";
    private final static String SRC_USER_TAB_TEXT2 = "Settings Data";
    private final static String DEST_USER_TAB_TEXT = "DestUser";
    private final static String LOG_SETTINGS_TAB_TEXT = "Metric Setting Data";

    /**
     * Titles are passed as the third constructor argument of the matching tab.
     */
    private final static String CLONE_TAB_TITLE = "Clone Data";
    private final static String COPY_TAB_TITLE = "Copy Settings Data";
    private final static String COPY_MULTI_TAB_TITLE = "Copy Settings Data To Multiple Users";
    private final static String REVERT_75_TAB_TITLE = "Set user(s) back to 7.x settings.  Delete 2017.x data AND SettingsServer data.";
    private final static String REVERT_2017_TAB_TITLE = "Set user(s) back to 2017.x settings.  Delete SettingsServer data.";
    private final static String SET_TO_SS_TAB_TITLE = "Set/Reset data in the Settings Server.  Copy settings from the Auth DB.";
    private final static String CLEAR_CACHE_TAB_TITLE = "Clear the local 'Settings Data Cache' of the selected users on their next login.";
    private final static String CONVERT_TAB_TITLE = "Convert the layouts of the selected user(s) to 'Docking Mode'";
    private final static String MOVE_MEMO_TAB_TITLE = "Move 'Memo' field to 'Custom Text 3' field.";
    private final static String REPLACE_TAB_TITLE = "Replace OE User used in Acct Names in the SettingsData.";
    private final static String REPORTS_TAB_TITLE = "Reports";
    private final static String TEMPLATES_TAB_TITLE = "Templates Data";
    private final static String DOB_CLIP_TAB_TITLE = "DOB (Depth of Book) Clipping";
    private final static String FEATURES_TAB_TITLE = "Copy Features";
    private final static String FEATURES_MULTI_TAB_TITLE = "Copy Features To Multiple Users";
    private final static String EXCHANGES_TAB_TITLE = "Copy Exchanges";
    private final static String EXCHANGES_MULTI_TAB_TITLE = "Copy Exchanges To Multiple Users";
    private final static String SRC_DEST_TAB_TITLE = "Settings Data Details";
    private final static String LOG_SETTINGS_UPDATE_TITLE = "Set/Reset Metric Settings";
    /**
     * Only the Set to 2017 and Set to Settings Server tabs receive a description; the other tabs
     * that take one are given null.
     */
    private final static String REVERT_2017_DESCR = "If no 2017.x data exists, then the 7.x data is copied into the 2017.x data.";
    private final static String SET_TO_SS_DESCR = "Initialize/Reintialize the Settings Server to the settings data in the Auth DB.\n"
            + "If the user does NOT have 2017.x data, then the 7.x data will be copied.\n\n"
            + "WARNING: Using this may cause compatibility issues between 2017.1 data\n"
            + "and 2018.2 data which may be stored in Auth and on the SettingsServer.";

    /**
     * Card names for the CardLayout of northPanel. tabChanged shows the full card with user
     * controls, or the blank card.
     */
    private final static String NORTH_EMPTY = "North Empty";
    private final static String NORTH_FULL = "North Full";

    /**
     * All of these except readUsersBtn, applyBtn, resetBtn and helpBtn are obtained from saParent,
     * so they are the parent's own instances, reused and re-labelled here.
     */
    private final JButton chgSrcBtn, chgDestBtn, clearSrcBtn, clearDestBtn, addUserBtn, readUsersBtn,
            removeUserBtn, resetUserBtn, exitBtn, applyBtn, helpBtn, resetBtn;

    /**
     * Wraps the real tab component; getTabbedPanel() returns the Swing component that is placed in
     * the center.
     */
    private final SDAdminTabbedPane tabbedPanel = new SDAdminTabbedPane();
    /**
     * Show the label text of the current source user (left) and destination user (right), or a
     * no-user/empty text.
     */
    private final SSUserInfoPanel2 srcInfoPanel = new SSUserInfoPanel2(null), destInfoPanel = new SSUserInfoPanel2(null);
    private final SettingsAdminParent saParent;

    // Here is the list of tabs.  Maybe lazy load these when they are selected?
    private final SDAdminTabClone cloneTab;
    private final SDCTabCopy copyTab;
    private final SDCTabCopyMultiImpl copyMultiTab;
    private final SDAdminTabRevertUsersTo75 revert75Tab;
    private final SDAdminTabRevertUsersTo2017 revert2017Tab;
    private final SDAdminTabSetToSS setToSSTab;
    private final SDAdminTabClearCache clearCacheTab;
    private final SDAdminTabConvertLayouts convertLayoutsTab;
    private final SDAdminTabMoveMemo moveMemoTab;
    private final SDAdminTabReplaceSettings replaceTab;
    private final SDAdminTabReports reportsTab;
    private final SDCTabTemplateTabbedPane templateTabs;
    private final SDAdminTabDOB dobTab;
    private final SDCTabFeatures featuresTab;
    private final SDCTabFeaturesMulti featuresMultiTab;
    private final SDCTabExchanges exchangesTab;
    private final SDCTabExchangesMulti exchangesMultiTab;
    private final SettingsDataPanel srcSDPanel;
    private final SettingsDataPanel destSDPanel;
    private final StatusComponentPanel statusPanel = new StatusComponentPanel();
    private final SDAdminMetricSettingsData metricSettingsTab;

    /**
     * Null means no user is chosen on that side. resetInfo sets a non-null value only after
     * isOKToCopy accepts the pair, and the clear methods set them back to null.
     */
    SettingsDataContainer srcData = null, destData = null;
    /**
     * Uses a CardLayout holding the NORTH_FULL and NORTH_EMPTY cards; it is created in
     * initComponents.
     */
    private JPanel northPanel;
    /**
     * Index of the tab selected before the current change, so tabChanged can find the tab being
     * left.
     */
    private int previousIndex = -1;  // -1 means "unknown"

    /**
     * Order matters here. The buttons and every tab object must exist before initComponents adds
     * them to the layout, and setNames then names those same objects.
     */
    public SDCTabbedPaneContainer(SettingsAdminParent saParent)
    {
        super();
        this.saParent = saParent;

        // Client mode shows only the Templates, DOB and source Settings Data tabs, with an Exit
        // button instead of Apply/Reset/About.
        boolean inClientMode = saParent.getInClientMode();

        chgSrcBtn = saParent.getChangeSrcButton();
        chgDestBtn = saParent.getChangeDestButton();
        clearSrcBtn = saParent.getClearSrcButton();
        clearDestBtn = saParent.getClearDestButton();
        addUserBtn = saParent.getAddUserButton();
        readUsersBtn = new JButton("Add Users From File");

        removeUserBtn = saParent.getRemoveUserButton();
        resetUserBtn = saParent.getResetUserButton();
        exitBtn = saParent.getExitButton();
        applyBtn = new JButton("Apply");
        applyBtn.addActionListener(ev -> doApplyButtonAction());
        applyBtn.setToolTipText("Apply the changes that have been made.");
        resetBtn = new JButton("Reset");
        resetBtn.addActionListener(ev -> doResetButtonAction());
        resetBtn.setToolTipText("Clear ALL data from ALL tabs.");
        helpBtn = new JButton("About");
        helpBtn.addActionListener(ev -> doHelpButtonAction());

        // A null copier class keeps the Clone tab out of the tab pane, although the tab object is
        // still built.
        Class<?> settingsDataCopierClass = saParent.getSettingsDataCopierClass();
        Class<?> settingsDataReplacerClass = saParent.getSettingsDataReplacerClass();

        //  Here is the list of tabs.  Maybe lazy load these when they are selected?
        cloneTab = new SDAdminTabClone(settingsDataCopierClass, CLONE_TAB_TEXT, CLONE_TAB_TITLE);
        copyTab = new SDCTabCopy(this, COPY_TAB_TEXT, COPY_TAB_TITLE);
        copyMultiTab = new SDCTabCopyMultiImpl(this, COPY_MULTI_TAB_TEXT, COPY_MULTI_TAB_TITLE);
        revert75Tab = new SDAdminTabRevertUsersTo75(this, REVERT_75_TAB_TEXT, REVERT_75_TAB_TITLE,
                null);
        revert2017Tab = new SDAdminTabRevertUsersTo2017(this, REVERT_2017_TAB_TEXT, REVERT_2017_TAB_TITLE,
                REVERT_2017_DESCR);
        setToSSTab = new SDAdminTabSetToSS(this, SET_TO_SS_TAB_TEXT, SET_TO_SS_TAB_TITLE,
                SET_TO_SS_DESCR);
        clearCacheTab = new SDAdminTabClearCache(this, CLEAR_CACHE_TAB_TEXT, CLEAR_CACHE_TAB_TITLE,
                null);
        convertLayoutsTab = new SDAdminTabConvertLayouts(this, CONVERT_TAB_TEXT, CONVERT_TAB_TITLE,
                null);
        moveMemoTab = new SDAdminTabMoveMemo(this, MOVE_MEMO_TAB_TEXT, MOVE_MEMO_TAB_TITLE, null);
        replaceTab = new SDAdminTabReplaceSettings(settingsDataReplacerClass, REPLACE_TAB_TEXT,
                REPLACE_TAB_TITLE);
        reportsTab = new SDAdminTabReports(this, REPORTS_TAB_TEXT, REPORTS_TAB_TITLE, null);
        metricSettingsTab = new SDAdminMetricSettingsData(this, LOG_SETTINGS_TAB_TEXT, LOG_SETTINGS_UPDATE_TITLE, null);
        templateTabs = new SDCTabTemplateTabbedPane(this, TEMPLATES_TAB_TEXT, TEMPLATES_TAB_TITLE);
        dobTab = new SDAdminTabDOB(this, DOB_CLIP_TAB_TEXT, DOB_CLIP_TAB_TITLE, inClientMode);
        featuresTab = new SDCTabFeatures(this, FEATURES_TAB_TEXT, FEATURES_TAB_TITLE);
        featuresMultiTab = new SDCTabFeaturesMulti(this, FEATURES_MULTI_TAB_TEXT, FEATURES_MULTI_TAB_TITLE);
        exchangesTab = new SDCTabExchanges(this, EXCHANGES_TAB_TEXT, EXCHANGES_TAB_TITLE);
        exchangesMultiTab = new SDCTabExchangesMulti(this, EXCHANGES_MULTI_TAB_TEXT, EXCHANGES_MULTI_TAB_TITLE);
        // Either label can reach the source panel, which is why tabChanged lists both texts in the
        // same case.
        String tabText = inClientMode ? SRC_USER_TAB_TEXT2 : SRC_USER_TAB_TEXT;
        // The boolean argument is true for the source panel and false for the destination panel.
        srcSDPanel = new SettingsDataPanel(this, null, tabText, SRC_DEST_TAB_TITLE, true);
        destSDPanel = new SettingsDataPanel(this, null, DEST_USER_TAB_TEXT, SRC_DEST_TAB_TITLE, false);

        initComponents(settingsDataCopierClass);
        setNames();

        // The thread only queues enableMoveButtons onto the event thread, so it runs after the
        // events already waiting there.
        new Thread(() -> enableMoveButtonsLater()).start();
    }

    /**
     * Saves only the tab that is selected now; pending changes on other tabs are not touched.
     */
    private void doApplyButtonAction()
    {
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        tab.adminTabSave();
    }

    /**
     * The dialog uses the parent window's title when that window is a Frame, otherwise the fixed
     * title. It is given the current source data, which may be null.
     */
    private void doHelpButtonAction()
    {
        String title = "About Rentazo Settings Data Admin";
        Window window = saParent.getParentWindow();
        if (window instanceof Frame)
        {
            title = ((Frame)window).getTitle();
        }
        new AboutDialog(this, srcData, title, false);
    }

    /**
     * Gives components fixed names under the "sa2." prefix, e.g. the Apply button becomes
     * "sa2.apply.btn". The features and exchanges tabs, the two settings-data panels and the exit
     * button are not named here.
     */
    private void setNames()
    {
        String edt = "sa2";
        setName(edt + ".TabbedPaneContainer");
        chgSrcBtn.setName(edt + ".chgsrc.btn");
        chgDestBtn.setName(edt + ".chgdest.btn");
        clearSrcBtn.setName(edt + ".clearsrc.btn");
        clearDestBtn.setName(edt + ".cleardest.btn");
        addUserBtn.setName(edt + ".add.user.btn");
        readUsersBtn.setName(edt + ".read.users.btn");
        removeUserBtn.setName(edt + ".remove.user.btn");
        resetUserBtn.setName(edt + ".reset.user.btn");
        applyBtn.setName(edt + ".apply.btn");
        resetBtn.setName(edt + ".reset.btn");
        helpBtn.setName(edt + ".help.btn");
        tabbedPanel.setName(edt + ".tabbedPanel");
        cloneTab.setName(edt + ".tab.clone");
        copyTab.setName(edt + ".tab.copy");
        copyMultiTab.setName(edt + ".tab.copy.multi");
        revert75Tab.setName(edt + ".tab.revert75");
        revert2017Tab.setName(edt + ".tab.revert2017");
        setToSSTab.setName(edt + ".tab.set.to.ss");
        clearCacheTab.setName(edt + ".tab.clear.cache");
        convertLayoutsTab.setName(edt + ".tab.convert.layouts");
        moveMemoTab.setName(edt + ".tab.move.memo");
        replaceTab.setName(edt + ".tab.replace");
        reportsTab.setName(edt + ".tab.reports");
        metricSettingsTab.setName(edt + ".tab.metric");
        templateTabs.setName(edt + ".tab.template");
        dobTab.setName(edt + ".tab.dob");
        srcInfoPanel.setName(edt + ".src.user.info.panel");
        destInfoPanel.setName(edt + ".dest.user.info.panel");
    }

    /**
     * Builds the north cards, fills the tab pane for the current mode and assembles the south
     * status and button bar.
     */
    private void initComponents(Class<?> settingsDataCopierClass)
    {
        chgSrcBtn.setToolTipText("Log onto a different Source user.");
        chgDestBtn.setToolTipText("Log onto a different Destination user.");
        clearSrcBtn.setToolTipText("Clear data of the Source user.");
        clearDestBtn.setToolTipText("Clear data of the Destination user.");
        readUsersBtn.setToolTipText("Read a file of users to add to the Destination List.");

        boolean inClientMode = saParent.getInClientMode();

        JPanel northPanelEmpty = new JPanel();
        northPanelEmpty.add(new JLabel(" "));
        // The full card is added first, so CardLayout shows it until tabChanged picks a card.
        JPanel northPanelFull = getNorthPanelFull();
        northPanel = new JPanel(new CardLayout());
        northPanel.add(northPanelFull, NORTH_FULL);
        northPanel.add(northPanelEmpty, NORTH_EMPTY);

        // The listener is registered before any tab is added, so the selection changes made while
        // filling the pane go through tabChanged.
        tabbedPanel.addChangeListener(ev -> tabChanged());

        if (inClientMode)
        {
            tabbedPanel.add(templateTabs);
            tabbedPanel.add(dobTab);
            tabbedPanel.add(srcSDPanel);

            // Index 2 is srcSDPanel, the third of the three client-mode tabs.
            tabbedPanel.setSelectedIndex(2);
        }
        else
        {
            if (settingsDataCopierClass != null)
            {
                // With this tab present index 0 is Clone, otherwise it is Copy; either way the
                // selection below lands on the first tab added.
                tabbedPanel.add(cloneTab);
            }
            tabbedPanel.add(copyTab);
            tabbedPanel.add(copyMultiTab);
            tabbedPanel.add(revert75Tab);
            tabbedPanel.add(revert2017Tab);
            tabbedPanel.add(setToSSTab);
            tabbedPanel.add(clearCacheTab);
            tabbedPanel.add(convertLayoutsTab);
            tabbedPanel.add(moveMemoTab);
            tabbedPanel.add(replaceTab);
            tabbedPanel.add(reportsTab);
            tabbedPanel.add(metricSettingsTab);

            tabbedPanel.add(featuresTab);
            tabbedPanel.add(featuresMultiTab);
            tabbedPanel.add(exchangesTab);
            tabbedPanel.add(exchangesMultiTab);

            tabbedPanel.add(templateTabs);
            tabbedPanel.add(dobTab);
            tabbedPanel.add(srcSDPanel);
            tabbedPanel.add(destSDPanel);
            tabbedPanel.setSelectedIndex(0);
        }

        this.setLayout(new BorderLayout());
        this.add(northPanel, BorderLayout.NORTH);
        this.add(tabbedPanel.getTabbedPanel(), BorderLayout.CENTER);

        ArrayList<Component> compList = new ArrayList<>();
        // A blank label is placed ahead of the buttons in the button row.
        compList.add(new JLabel(" "));  // BEFORE EXIT

        if (inClientMode)
        {
            compList.add(exitBtn);
        }
        else
        {
            // In admin mode the parent's exit button is hidden, and About, Reset and Apply are
            // shown instead.
            exitBtn.setVisible(false);

            compList.add(helpBtn);
            compList.add(resetBtn);
            compList.add(applyBtn);
        }
        JPanel buttonPanel = NDialog.createButtonPanelNew(compList, false, 2);
        statusPanel.addEast(buttonPanel);
        this.add(statusPanel, BorderLayout.SOUTH);
    }

    /**
     * Stacks a row of buttons above an info panel: buttons on the north side, the info panel in
     * the center.
     */
    private static JPanel getNorthPanelPart(List<JButton> buttonList, SSUserInfoPanel2 infoPanel)
    {
        JPanel retval = new JPanel(new BorderLayout());
        JPanel tmp = NDialog.createButtonPanelNew(buttonList, false, 0);
        retval.add(tmp, BorderLayout.NORTH);
        retval.add(infoPanel, BorderLayout.CENTER);
        return retval;
    }

    /**
     * Builds two equal columns: source controls with their info panel on the left, destination
     * controls on the right. Called once from initComponents, which keeps the read-users listener
     * from being added twice.
     */
    private JPanel getNorthPanelFull()
    {
        ArrayList<JButton> buttonList2 = new ArrayList<>();
        buttonList2.add(chgSrcBtn);
        buttonList2.add(clearSrcBtn);
        JPanel leftPanel = getNorthPanelPart(buttonList2, srcInfoPanel);

        readUsersBtn.addActionListener(ev -> doReadUsersIntoList());

        ArrayList<JButton> buttonList = new ArrayList<>();
        buttonList.add(chgDestBtn);
        buttonList.add(clearDestBtn);
        buttonList.add(readUsersBtn);
        buttonList.add(addUserBtn);
        buttonList.add(removeUserBtn);
        buttonList.add(resetUserBtn);
        JPanel rightPanel = getNorthPanelPart(buttonList, destInfoPanel);

        // GridLayout(0, 2, ...) gives two columns with as many rows as needed; the left inset of
        // 135 pixels moves both columns to the right.
        JPanel retval = new JPanel(new GridLayout(0, 2, 10, 2));
        retval.setBorder(new EmptyBorder(5, 135, 0, 10));
        retval.add(leftPanel);
        retval.add(rightPanel);
        return retval;
    }

    public boolean getEnable2017RadioButtonsSrc()
    {
        return srcInfoPanel.getEnable2017RadioButtons();
    }

    public boolean getEnable2017RadioButtonsDest()
    {
        return destInfoPanel.getEnable2017RadioButtons();
    }

    /**
     * True once a destination user has passed isOKToCopy and has not been cleared since.
     */
    public boolean hasDestUser()
    {
        return (destData != null);
    }
    public boolean hasSrcUser()
    {
        return srcData != null;
    }

    /**
     * Matches by comparing toString() text, not equals(). It returns false for a null source, a
     * null list or an empty list, and stops at the first match.
     */
    private static boolean listContains(List<SettingsDataContainer> list, SettingsDataSource srcSD)
    {
        if (
                srcSD == null || list == null || list.isEmpty())
        {
            return false;
        }

        else
        {
            boolean retval = false;
            for (SettingsDataContainer sdc : list)
            {
                if (sdc.toString().equals(srcSD.toString()))
                {
                    retval = true;
                    break;
                }
            }
            return retval;
        }
    }

    /**
     * Runs four checks in order, and each failure shows a dialog and returns false. First, outside
     * client mode, source and destination must differ. Second, on the Copy Multi tab the source
     * must not be in the destination list. Third, data may not go from a non-prod server to a prod
     * one. Fourth, in the copy tool, SettingsServer data may not go to a non-SettingsServer
     * destination.
     */
    private boolean isOKToCopy(SettingsDataSource srcSD, SettingsDataSource destSD)
    {
        if (!saParent.getInClientMode() && SettingsDataUtil.isSame(srcSD, destSD))
        {
            SettingsDataUtil.showCannotCopyToSelf(SDCTabbedPaneContainer.this);
            return false;
        }

        // Check the Copy Multi tab.  It is possible to pick "this" user as one of the destination users.
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        // Only the Copy Multi tab is checked here; the Features Multi and Exchanges Multi
        // destination lists are not scanned.
        if (tab.equals(copyMultiTab))
        {
            List<SettingsDataContainer> destUserList = ((SDAdminTabMultiDest)tab).getDestUsersList();
            if (SDCTabbedPaneContainer.listContains(destUserList, srcSD))
            {
                SettingsDataUtil.showCannotCopyToSelf(this);
                return false;
            }
        }

        // A server name is taken only from a SettingsDataContainer. If either side has no name,
        // both server checks are skipped and the pair is accepted.
        String srcServer = !(srcSD instanceof SettingsDataContainer) ? null : ((SettingsDataContainer)srcSD).getAuthServerName();
        String destServer = !(destSD instanceof SettingsDataContainer) ? null : ((SettingsDataContainer)destSD).getAuthServerName();
        if (srcServer != null && destServer != null)
        {
            boolean srcIsProd = SettingsDataUtil.isProdServer(srcServer);
            boolean destIsProd = SettingsDataUtil.isProdServer(destServer);
            // Example: a prod source with a beta destination is accepted, and a beta source with a
            // prod destination is refused.
            if (destIsProd && !srcIsProd)
            {
                String msg = "You cannot copy BETA data to PROD.";
                LogFile2.println(msg);
                JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // In the copy tool, SettingsServer data may not be copied
            // to a destination that is not a SettingsServer.
            if (saParent.getAdminMode() == SettingsAdminParent.AdminMode.COPY_TOOL)
            {
                boolean destIsSettingsServer = SettingsDataUtil.isSettingsServer(destServer);
                if (!destIsSettingsServer)
                {
                    boolean srcIsSettingsServer = SettingsDataUtil.isSettingsServer(srcServer);
                    if (srcIsSettingsServer)
                    {
                        String msg = "You cannot copy SettingsServer data to an AuthServer.";
                        LogFile2.println(msg);
                        JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * After the user confirms, clears both sides and then resets every tab, not only the selected
     * one, with null data for both sides.
     */
    private void doResetButtonAction()
    {
        String msg = "Are you sure you want to deselect BOTH Source and Destination on ALL tabs?";
        int option = JOptionPane.showConfirmDialog(SDCTabbedPaneContainer.this, msg, "Deselect All", JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION)
        {
            LogFile2.println(msg + "\nYES");

            clearSourceAndDest();
            for (int ii = 0; ii < tabbedPanel.getTabCount(); ii++)
            {
                SDAdminTab tab = tabbedPanel.getTabAt(ii);
                tab.resetInfo(null, null, SDAdminTab.RESET_VALUE.BOTH);
            }

        }
    }

    /**
     * Only the selected tab is told about the cleared source. Other tabs catch up through
     * tabChanged when they are shown. Unlike clearDest, this does not refresh the move buttons.
     */
    public void clearSource()
    {
        srcData = null;
        srcInfoPanel.showNoUserText();
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        tab.resetInfo(srcData, destData, SDAdminTab.RESET_VALUE.SRC);
    }

    public void clearDest()
    {
        destData = null;
        destInfoPanel.showNoUserText();
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        tab.resetInfo(srcData, destData, SDAdminTab.RESET_VALUE.DEST);

        enableMoveButtons();
    }

    public void clearSourceAndDest()
    {
        srcData = null;
        destData = null;
        srcInfoPanel.showNoUserText();
        destInfoPanel.showNoUserText();
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        tab.resetInfo(srcData, destData, SDAdminTab.RESET_VALUE.BOTH);
    }

    /**
     * Sets one side after checking it against the other side's current value with isOKToCopy. If
     * the check fails, that side becomes null and its panel shows the empty-user text. In both
     * cases the selected tab then gets both values and a flag saying which side changed. Example:
     * choosing a prod destination while a beta source is set shows the warning and leaves destData
     * null.
     */
    public void resetInfo(SettingsDataContainer sdc, boolean isSrc)
    {
        SDAdminTab.RESET_VALUE resetValue;
        if (isSrc)
        {
            boolean okToContinue = isOKToCopy(sdc, destData);
            if (okToContinue)
            {
                srcData = sdc;
                List<String> labelTextList = SettingsDataUtil.getUserInfoLabelText(sdc);
                srcInfoPanel.updateInfoLabel(labelTextList);
            }
            else
            {
                srcData = null;
                srcInfoPanel.showEmptyUserText();
            }
            resetValue = SDAdminTab.RESET_VALUE.SRC;
        }
        else
        {
            boolean okToContinue= isOKToCopy(srcData, sdc);
            if (okToContinue)
            {
                destData = sdc;
                List<String> labelTextList = SettingsDataUtil.getUserInfoLabelText(sdc);
                destInfoPanel.updateInfoLabel(labelTextList);
            }
            else
            {
                destData = null;
                destInfoPanel.showEmptyUserText();
            }
            resetValue = SDAdminTab.RESET_VALUE.DEST;
        }
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        tab.resetInfo(srcData, destData, resetValue);
    }

    public SettingsDataContainer getSrcData()
    {
        return srcData;
    }

    public SettingsDataContainer getDestData()
    {
        return destData;
    }

    /**
     * Runs on every tab selection. It works out the new tab's controls from its text, warns about
     * unsaved changes on the tab being left, then either clears both users or re-checks and
     * reloads them on the new tab, and finally resets the tab that was left.
     */
    private void tabChanged()
    {
        LogFile2.println("tabChanged()");
        statusPanel.clearStatus();

        // The previous tab must be read before previousIndex is overwritten with the new
        // selection.
        SDAdminTab prevTab = (previousIndex == -1 ? null : tabbedPanel.getTabAt(previousIndex));

        previousIndex = tabbedPanel.getSelectedIndex();
        SDAdminTab currentTab = tabbedPanel.getSelectedTab();

        // previousIndex already holds the new index here, so tabText is the text of the tab being
        // shown.
        String tabText = tabbedPanel.getTitleAt(previousIndex);
        boolean northPanelIsVisible = true;
        boolean chgSrcBtnIsVisible = true;
        boolean chgDestBtnIsVisible = true;
        boolean resetUserBtnIsVisible = false;
        boolean applyBtnIsVisible = true;
        boolean onlyShowSrcSelected = false, onlyShowDestSelected = false;

        // Texts not listed fall through to the default branch and keep the defaults above: every
        // control visible except the reset-user button.
        switch (tabText)
        {
            case COPY_MULTI_TAB_TEXT: case FEATURES_MULTI_TAB_TEXT: case EXCHANGES_MULTI_TAB_TEXT:
                chgDestBtnIsVisible = false;
                break;
            case CLONE_TAB_TEXT: case REPLACE_TAB_TEXT:
                northPanelIsVisible = false;
                applyBtnIsVisible = false;
                break;
            case REVERT_75_TAB_TEXT: case REVERT_2017_TAB_TEXT: case SET_TO_SS_TAB_TEXT:
            case CLEAR_CACHE_TAB_TEXT: case CONVERT_TAB_TEXT: case MOVE_MEMO_TAB_TEXT:
            case LOG_SETTINGS_TAB_TEXT:
                chgSrcBtnIsVisible = false;
                chgDestBtnIsVisible = false;
                break;
            case COPY_TAB_TEXT: case TEMPLATES_TAB_TEXT: case FEATURES_TAB_TEXT: case EXCHANGES_TAB_TEXT:
                break;
            // Example: on Reports both change buttons and the Apply/Reset/About row are hidden.
            // The destination info panel and the add/read/remove buttons stay visible, because
            // isMultiDestTab below is true.
            case REPORTS_TAB_TEXT:
                chgSrcBtnIsVisible = false;
                chgDestBtnIsVisible = false;
                applyBtnIsVisible = false;
                break;
            case DOB_CLIP_TAB_TEXT:
                onlyShowSrcSelected = true;
                srcSDPanel.tabChanged();
                break;
            case SRC_USER_TAB_TEXT: case SRC_USER_TAB_TEXT2:
                onlyShowSrcSelected = true;
                applyBtnIsVisible = false;
                srcSDPanel.tabChanged();
                break;
            case DEST_USER_TAB_TEXT:
                onlyShowDestSelected = true;
                applyBtnIsVisible = false;
                destSDPanel.tabChanged();
                break;
            default:
        }

        // A side's buttons and info panel appear only if its change button is allowed and the tab
        // is not limited to the other side. The destination info panel ignores
        // chgDestBtnIsVisible, so multi-destination tabs still show it.
        chgSrcBtn.setVisible(chgSrcBtnIsVisible && !onlyShowDestSelected);
        clearSrcBtn.setVisible(chgSrcBtnIsVisible && !onlyShowDestSelected);
        srcInfoPanel.setVisible(chgSrcBtnIsVisible && !onlyShowDestSelected);
        chgDestBtn.setVisible(chgDestBtnIsVisible && !onlyShowSrcSelected);
        clearDestBtn.setVisible(chgDestBtnIsVisible && !onlyShowSrcSelected);
        destInfoPanel.setVisible(!onlyShowSrcSelected);

        // The add/read/remove buttons follow the destination change button being hidden. This
        // covers the multi tabs, and also Reports and the revert, cache, convert, memo and metric
        // tabs.
        boolean isMultiDestTab = !chgDestBtnIsVisible;
        addUserBtn.setVisible(isMultiDestTab);
        readUsersBtn.setVisible(isMultiDestTab);
        removeUserBtn.setVisible(isMultiDestTab);
        resetUserBtn.setVisible(resetUserBtnIsVisible);

        // Show the cardLayout component
        CardLayout northPanelCardLayout = (CardLayout)northPanel.getLayout();
        String tag = northPanelIsVisible ? NORTH_FULL : NORTH_EMPTY;
        northPanelCardLayout.show(northPanel, tag);

        applyBtn.setVisible(applyBtnIsVisible);
        resetBtn.setVisible(applyBtnIsVisible);
        helpBtn.setVisible(applyBtnIsVisible);

        boolean inClientMode = saParent.getInClientMode();
        // Client mode never clears data on a tab change; otherwise the VM option decides.
        boolean clearDataOnTabChange = (inClientMode
                ? false
                : SettingsDataVMOptions.getSSADMIN_CLEAR_DATA_ON_TAB_CHANGE());

        // Data is not cleared when coming from the source or destination tab.
        boolean prevTabWasSrcDest = (prevTab == srcSDPanel || prevTab == destSDPanel);
        // No clearing happens when moving to or from the source or destination panel, so a user
        // can look at the details without losing the selection.
        boolean clearData = clearDataOnTabChange
                && currentTab != srcSDPanel && currentTab != destSDPanel && !prevTabWasSrcDest;

        // Only SDCTab tabs track unsaved changes, so the others are passed to saveOrReset as null.
        SDCTab prevTab2 = (prevTab instanceof SDCTab ? (SDCTab)prevTab : null);
        saveOrReset(prevTab2, clearData);

        if (clearData)
        {
            clearSourceAndDest();
        }
        else
        {
            // Passes the current source back through resetInfo. This re-runs isOKToCopy against
            // the current destination for the new tab, so a warning dialog can appear here, and
            // the new tab receives both values.
            resetInfo(srcData, true);
            if (inClientMode)
            {
                destInfoPanel.showEmptyUserText();
            }

            if (currentTab != null && currentTab instanceof SDCTab)
            {
                ((SDCTab)currentTab).load(SDAdminTab.RESET_VALUE.BOTH);
            }
        }

        if (prevTab != null)
        {
            // The tab being left is given the current source and destination too, so its state
            // matches the selection that is now shared by all tabs.
            prevTab.resetInfo(srcData, destData, SDAdminTab.RESET_VALUE.BOTH);
        }

        enableMoveButtons();
    }

    /**
     * Does not save anything. If the tab being left reports a change, it tells the user the change
     * is lost and adds text that depends on whether data is also being cleared. It then clears the
     * tab's change flag, so the warning appears once per change.
     */
    private void saveOrReset(SDCTab prevTab, boolean clearDataOnTabChange)
    {
        if (prevTab != null && prevTab.wasChangeMade())
        {
            String prevTitle = prevTab.getTabText();
            if (prevTab.wasChangeMade())
            {
                String msg = "By design, data is cleared when you change tabs. \n"
                        + "Changes made to the '" + prevTitle + "' tab have been lost. \n";
                if (clearDataOnTabChange)
                {
                    // Names the full path of the settings-admin property file where
                    // ClearDataOnTabChange can be set.
                    msg += "Also, your data has been cleared. If you don't want this, set this value: \n"
                            + "ClearDataOnTabChange=false\n"
                            + "In this file:\n"
                            + HomeDirectoryUtil.findSettingsAdminPropertyFile().getAbsolutePath();
                }
                else
                {
                    msg += "Since you have 'ClearDataOnTabChange=false', your data has not been cleared BUT IT IS RESET.";
                }
                LogFile2.println(msg);
                JOptionPane.showMessageDialog(this, msg);
            }
            prevTab.clearChangeMade();
        }
    }

    /**
     * Runs on the event thread: it picks a file starting in the app-data directory and parses it
     * into a user list. It then moves the slow per-user lookups to a new thread that shows a wait
     * cursor. Cancelling the chooser does nothing, and exceptions are only logged.
     */
    private void doReadUsersIntoList()
    {
        try
        {
            statusPanel.clearStatus();

            File appDataDir = LR_Utils.getAppDataProjectDir();
            JFileChooser fileChooser = new JFileChooser(appDataDir);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int option = fileChooser.showOpenDialog(null);

            if (option == JFileChooser.APPROVE_OPTION)
            {
                File inputFile = fileChooser.getSelectedFile();
                ArrayList<LR_UserDomain> userList = new ArrayList<>();
                LR_Utils.loadUserListFromFile(userList, inputFile);

                new Thread(() ->
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    doReadUsersIntoListOnAnotherThread(userList);
                    setCursor(Cursor.getDefaultCursor());
                }).start();
            }
        }
        catch (Exception ex)
        {
            LogFile2.printStackTrace(ex);
        }
    }

    /**
     * Looks up each user in turn and pushes each result to the tab that was selected when reading
     * started, even if the user switches tabs meanwhile. The status shows progress, e.g. " 3/10:
     * User=..." for the third of ten users.
     */
    private void doReadUsersIntoListOnAnotherThread(List<LR_UserDomain> userList)
    {
        SettingsDataContainer sdc = null;

        SDAdminTab tab = tabbedPanel.getSelectedTab();

        SettingsDataContainer firstValidUser = null;
        long millis = System.currentTimeMillis();
        int userListSize = userList.size();
        int ii = 0;
        for (LR_UserDomain userDomain : userList)
        {
            ii++;
            statusPanel.setStatusLater(" " + ii + "/" + userListSize + ": User=" + userDomain);

            String user = userDomain.getUser();
            String domain = userDomain.getDomain();
            String authServer = userDomain.getAuthServer();
            // The user object is built with -1 for both numeric fields; the parent resolves the
            // container from the user, domain and auth server.
            UserObject userObj = new UserObject(user, -1L, domain, authServer, null, -1);
            sdc = saParent.getSettingsDataContainerFromUserObject(userObj, false);

            if (firstValidUser == null)
            {
                // The first container whose user id is above zero is kept so it can be shown on
                // the destination panel.
                long userId = sdc.getUserIDLong();
                if (userId > 0)
                {
                    firstValidUser = sdc;
                }
            }

            // A final copy is needed because the lambda cannot capture sdc, which changes on every
            // pass of the loop.
            SettingsDataContainer sdc2 = sdc;
            SwingUtilities.invokeLater(() -> tab.resetInfo(srcData, sdc2, SDAdminTab.RESET_VALUE.DEST));
        }

        // Let's set the "first valid" user on the info panel.
        if (firstValidUser != null)
        {
            SettingsDataContainer firstValidUser2 = firstValidUser;
            SwingUtilities.invokeLater(() ->
            {
                // This is checked on the event thread when the task runs. The first valid user is
                // shown only if no destination was chosen while loading, so a user's own pick is
                // not replaced.
                if (destData == null)
                {
                    saParent.resetComponents(firstValidUser2, false);
                    saParent.enableMoveButtons();
                }
            });
        }

        // Whole seconds by integer division; for example 2500 ms gives 2.
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        SwingUtilities.invokeLater(() -> setStatusLater(seconds, userListSize, tab));
    }

    /**
     * Reads the tab's list size only from tabs of type SDAdminTabPanelWithNoLeftSide; other tabs
     * count as 0. A size of 0 clears the status. Otherwise it shows, e.g., "2 seconds to load 10
     * users.  List size is now 8."
     */
    private void setStatusLater(long seconds, int userListSize, SDAdminTab tab)
    {
        int jlistSize = (tab instanceof SDAdminTabPanelWithNoLeftSide
                ? (
                        (SDAdminTabPanelWithNoLeftSide)tab).getJListSize()
                : 0);

        // Knowing that there is a problem, do NOT report on the nummber of users
        if (jlistSize == 0)
        {
            statusPanel.clearStatus();
        }
        else
        {
            String msg = String.format("%d seconds to load %d users.  List size is now %d.", seconds,
                    userListSize, jlistSize);
            statusPanel.setStatus(msg);
        }
    }

    /**
     * Puts enableMoveButtons on the event thread queue for callers that are not on that thread,
     * such as the constructor's helper thread.
     */
    private void enableMoveButtonsLater()
    {
        SwingUtilities.invokeLater(() -> enableMoveButtons());
    }

    /**
     * Only SDCTab tabs have move buttons; the call does nothing for other selected tabs.
     */
    public void enableMoveButtons()
    {
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        if (tab instanceof SDCTab)
        {
            ((SDCTab)tab).resetMoveButtons();
        }
    }

    /**
     * False for the Copy Multi tab and for SDAdminTabPanelWithNoLeftSide tabs, true for every
     * other selected tab.
     */
    public boolean shouldGetDataOnLoad()
    {
        boolean retval = true;
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        if (tab == copyMultiTab || tab instanceof SDAdminTabPanelWithNoLeftSide)
        {
            retval = false;
        }
        return retval;
    }

    public SettingsAdminParent getSAParent()
    {
        return saParent;
    }

    public StatusComponent getStatusComponent()
    {
        return statusPanel;
    }

    /**
     * Returns the text of the selected tab, the same value tabChanged switches on.
     */
    public String getSelectedTabText()
    {
        SDAdminTab tab = tabbedPanel.getSelectedTab();
        return tab.getTabText();
    }

}
