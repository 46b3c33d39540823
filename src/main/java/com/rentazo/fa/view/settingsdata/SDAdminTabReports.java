/*
 * Builds the Reports admin tab as a column of buttons, one per report. Most handlers follow the
 * same path. An optional input dialog gathers parameters, then showUsersAndContinue checks that
 * users are selected and asks for confirmation, showing those parameters, the output folder and
 * the user list. After that, the selected containers and parameters go to a report class together
 * with the tab's status component. The login-time and log-analysis reports bypass that
 * confirmation and use their own dialogs, and nothing on this tab is saved.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.fileblackbox.FolderSelector;
import com.rentazo.fa.view.settingsdata.admin.analysis.LogEventPanel;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.layoutreader.LR_Utils;
import com.rentazo.util.HomeDirectoryUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * SettingsData program - A possible left nav panel for Reports.
 */
public class SDAdminTabReports extends SDAdminTabPanelWithNoLeftSide
{
    public static final String GETTING_DATA = "Reading the data of ";

    private static final String RPT_DIFF_BETWEEN = "Diff between 7.x and 2017.x data";
    private static final String RPT_FIND_DESTS = "Find Destinations";
    private static final String RPT_FONT_THEME = "Font/Theme Analysis";
    private static final String RPT_GENERIC = "Generic Search";
    private static final String RPT_KEY_VALUE = "Key/Value Search";
    private static final String RPT_GET_NAMES = "Get SettingsData Names";
    private static final String RPT_LAYOUT_READER = "Layout Reader";
    private static final String RPT_LOG_ANALYSIS = "Log Analysis";
    private static final String RPT_LOGIN_TIMES = "Login Time Analysis";
    private static final String RPT_SUB_ACCTS = "Sub Accounts";

    /**
     * Besides being the button's tooltip, this text becomes the heading of the font/theme
     * confirmation message, because showUsersAndContinue prefers a button's tooltip over its
     * label.
     */
    private static final String TOOLTIP_FONT_THEME = "This is a report to see what users are NOT using the"
            + " system-default font and/or theme.";
    /**
     * Contains <br> tags because it is inserted into the HTML confirmation message as the
     * extra-info line.
     */
    private static final String FONT_THEME_INFO =
            "If a user changes a theme, the SettingsData #GlobalThemeSettings in type LOOK_AND_FEEL_TYPE (30) is set."
            + "<br>Read 'currentThemeKey' from #GlobalThemeSettings and get the value.<br>If that value is found "
            + "in a SettingsData name in LOOK_AND_FEEL_TYPE, then the user is a non-default user.";

    /**
     * Resolved once, when the class loads, and used as the starting folder of the login-time
     * report's folder selector.
     */
    private static final File DFLT_LOG_FOLDER = HomeDirectoryUtil.findLogDirectory();

    public SDAdminTabReports(final SDCTabbedPaneContainer sdcTabs, final String tabText, final String panelTitle,
            final String desc)
    {
        super(sdcTabs, tabText, panelTitle, desc);
    }

    @Override
    protected JPanel createLeftPanel(String panelTitle, String desc)
    {
        // A vertical BoxLayout stacks the report buttons in the order they are added below.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(getLabel("Select the report to run:"));

        JButton btn;

        btn = new JButton(RPT_DIFF_BETWEEN);
        // Each listener casts the event source back to JButton so the handler can read its text
        // and tooltip for the confirmation dialog.
        btn.addActionListener((ev) -> { doReportDiffBetween((JButton) ev.getSource()); });
        panel.add(btn);

        btn = new JButton(RPT_FIND_DESTS);
        btn.addActionListener((ev) -> { doReportFindDestinations( (JButton) ev.getSource() ); });
        panel.add(btn);

        btn = new JButton(RPT_GENERIC);
        btn.addActionListener((ev) -> { doReportGenericSearch( (JButton) ev.getSource() ); });
        panel.add(btn);

        btn = new JButton(RPT_KEY_VALUE);
        btn.addActionListener((ev) -> { doReportKeyValueSearch( (JButton) ev.getSource() ); });
        panel.add(btn);

        btn = new JButton(RPT_FONT_THEME);
        btn.addActionListener( (ev) -> { doReportFontThemeAnalysis( (JButton) ev.getSource() ); } );
        btn.setToolTipText(TOOLTIP_FONT_THEME);
        panel.add(btn);

        btn = new JButton(RPT_GET_NAMES);
        btn.addActionListener( (ev) -> { doReportGetNames( (JButton) ev.getSource() ); } );
        panel.add(btn);

        btn = new JButton(RPT_LAYOUT_READER);
        btn.addActionListener( (ev) -> { doReportLayoutReader( (JButton) ev.getSource() ); } );
        btn.setEnabled(false);
        panel.add(btn);

        btn = new JButton(RPT_LOG_ANALYSIS);
        // These two handlers take no button because they do not go through the shared
        // user-confirmation dialog.
        btn.addActionListener((ev) -> { doReportLogAnalysis(); });
        panel.add(btn);

        btn = new JButton(RPT_LOGIN_TIMES);
        btn.addActionListener((ev) -> { doReportLoginTimes(); });
        panel.add(btn);

        btn = new JButton(RPT_SUB_ACCTS);
        btn.addActionListener((ev) -> { doReportFindSubAccts( (JButton) ev.getSource() ); });
        panel.add(btn);


        // Placing the column in the NORTH region of a BorderLayout keeps the buttons at their
        // preferred height at the top rather than stretched to fill the panel.
        JPanel retval = new JPanel( new BorderLayout() );
        retval.add(panel, BorderLayout.NORTH);

        return retval;
    }


    private void doReportLayoutReader(JButton btn)
    {
        JOptionPane.showMessageDialog(this, "Not implemented yet");
    }

    /**
     * Asks for a settings type, confirms the user list, then passes the selected users and that
     * type to SDReportGetNames.
     */
    private void doReportGetNames(JButton btn)
    {
        JPanel panel = new JPanel();

        ArrayList<JComponent> compList = new ArrayList<>();
        SettingsDataTypePanel sdTypePanel = new NoLoadButtonSettingsDataTypePanel();
        compList.add(createLabelComponentPanel("Get SettingsData Names From: ", sdTypePanel));

        panel.add( getTitledPanel(RPT_GET_NAMES, compList, null) );
        View.changeFontStaticSS(panel);

        // Only the OK button continues; Cancel or closing the dialog returns a different value and
        // ends the handler.
        int reply = JOptionPane.showConfirmDialog(this, panel, RPT_GET_NAMES, JOptionPane.OK_CANCEL_OPTION);
        if (reply != JOptionPane.OK_OPTION)
        {
            return;
        }

        // The type is read only after OK, so it reflects the user's final choice in the panel.
        int sdType = sdTypePanel.getSelectedSettingsType();

        boolean cont = showUsersAndContinue(btn, "sdType=" + sdType);
        if ( !cont )
        {
            return;
        }

        // The user list is fetched again here; showUsersAndContinue fetched it separately and only
        // used it for the check and the message.
        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportGetNames appData = new SDReportGetNames(this, this.sdcTabs.getStatusComponent(), userList, sdType);
    }


    /**
     * Needs both a type and a name; an empty name is rejected before the user list is checked.
     */
    private void doReportDiffBetween(JButton btn)
    {
        SettingsDataTypePanel sdTypePanel = new NoLoadButtonSettingsDataTypePanel();
        JTextField searchStrTF = new JTextField(44);

        JPanel panel = new JPanel();

        ArrayList<JComponent> compList = new ArrayList<>();
        compList.add(createLabelComponentPanel("SettingsData Type:", sdTypePanel));
        compList.add(createLabelComponentPanel("SettingsData Name:", searchStrTF));

        panel.add( getTitledPanel(RPT_DIFF_BETWEEN, compList, null) );
        View.changeFontStaticSS(panel);

        int reply = JOptionPane.showConfirmDialog(this, panel, RPT_DIFF_BETWEEN, JOptionPane.OK_CANCEL_OPTION);
        if (reply != JOptionPane.OK_OPTION)
        {
            return;
        }

        String sdName = searchStrTF.getText();
        if (sdName.isEmpty())
        {
            JOptionPane.showMessageDialog(this, "No value for 'SettingsData Name'.");
            return;
        }
        int sdType = sdTypePanel.getSelectedSettingsType();

        boolean cont = showUsersAndContinue(btn,
                        "Report on SettingsData Type=" + sdType
                        + " and SettingsData Name=" + sdName);
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportDiffs reportDiffs = new SDReportDiffs(this, this.sdcTabs.getStatusComponent(), userList, sdName, sdType);
    }


    /**
     * Wraps a label and a component into one centred row via NDialog, so every input dialog here
     * lines up the same way.
     */
    private JPanel createLabelComponentPanel(String labelStr, JComponent comp)
    {
        ArrayList<JComponent> compList = new ArrayList<>();
        JLabel label = getLabel(labelStr);
        compList.add(label);
        compList.add(comp);

        return NDialog.createButtonPanelNew(compList, false, SwingConstants.CENTER);
    }


    @Override
    public void adminTabSave()
    {
        // Nothing to save on Reports
    }


    /**
     * Clears the status line and logs the button text before confirming, then uses the button's
     * label as the dialog title and its tooltip, if any, as the heading.
     */
    private boolean showUsersAndContinue(JButton btn, String extraInfo)
    {
        String btnText = btn.getText();
        LogFile2.println("btnText=" + btnText);
        this.sdcTabs.getStatusComponent().clearStatus();
        String infoStr = btn.getToolTipText();

        return showUsersAndContinue(btnText, infoStr, extraInfo);
    }

    /**
     * Returns false without asking when no users are selected; otherwise returns true only when
     * the user answers Yes.
     */
    private boolean showUsersAndContinue(String title, String infoStr, String extraInfo)
    {
        String userListStr = "";
        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        if (userList.isEmpty())
        {
            String msg = "There are no users selected.";
            LogFile2.println(msg);
            JOptionPane.showMessageDialog(this, msg);
            return false;
        }

        String listStr = SettingsDataUtils.getStringFromList(userList);
        userListStr = "<br>Run report on the following user(s)?<br>" + listStr;

        String msg = "<html>";
        // A null or empty infoStr falls back to the title, e.g. "Sub Accounts" has no tooltip so
        // its heading is the button label.
        msg += ( ( infoStr != null && !infoStr.isEmpty() ) ? infoStr : title );
        // extraInfo may be null (the sub-accounts report passes null), in which case no extra line
        // is added.
        if (extraInfo != null)
        {
            msg+= "<br>" + extraInfo;
        }
        // Shows where report output goes, taken from LR_Utils at the moment the dialog opens.
        String outputFolder = LR_Utils.getAppDataProjectDir().getPath();
        msg += "<br><br>Output Folder: " + outputFolder
                + userListStr + "</html>";

        int reply = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
        return (reply == JOptionPane.YES_OPTION);
    }


// OnClick handlers for report button clicks


    /**
     * What users use non-default font and/or theme?
     */
    private void doReportFontThemeAnalysis(JButton btn)
    {
        boolean cont = showUsersAndContinue(btn, FONT_THEME_INFO);
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportFontTheme appData = new SDReportFontTheme(this, this.sdcTabs.getStatusComponent(), userList);
    }


    /**
     * Find the Destinations for selected user(s).
     */
    private void doReportFindDestinations(JButton btn)
    {
        String[] destsToFind = null;
        // showInputDialog returns null on Cancel, and both null and empty input end the handler
        // silently.
        String destsString = JOptionPane.showInputDialog(null, "Enter comma-separated destination string (like ARCA,BRUT):");
        if (destsString == null || destsString.isEmpty())
        {
            return;
        }
        // Input is upper-cased and then split on commas without trimming, e.g. "arca,brut" becomes
        // [ARCA, BRUT], while "ARCA, BRUT" keeps the leading space in " BRUT".
        destsString = destsString.toUpperCase();
        destsToFind = destsString.split(",");
        // split never returns null, but input of only commas such as "," yields an empty array,
        // because trailing empty strings are dropped, and is caught here.
        if (destsToFind == null || destsToFind.length == 0)
        {
            JOptionPane.showMessageDialog(this, "No destinations have been selected.");
            return;
        }

        // The fixed-size list view of the array is shown in the confirmation message and passed to
        // the report.
        List<String> destList = Arrays.asList(destsToFind);
        boolean cont = showUsersAndContinue(btn, destList.toString());
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportFindDestinations appData = new SDReportFindDestinations(this, this.sdcTabs.getStatusComponent(),
                userList, destList);
    }


    private void doReportGenericSearch(JButton btn)
    {
        // Type 3 is preselected and the search field is prefilled, so clicking OK right away runs
        // with these defaults.
        SettingsDataTypePanel sdTypePanel = new NoLoadButtonSettingsDataTypePanel(3);
        JTextField searchStrTF = new JTextField("oe.key.verifyPastFirstNoticeDate", 44);

        JPanel panel = new JPanel();

        ArrayList<JComponent> compList = new ArrayList<>();
        compList.add(createLabelComponentPanel("SettingsData Type:", sdTypePanel));
        compList.add(createLabelComponentPanel("Search String:", searchStrTF));

        panel.add( getTitledPanel(RPT_GENERIC, compList, null) );
        View.changeFontStaticSS(panel);

        int reply = JOptionPane.showConfirmDialog(this, panel, RPT_GENERIC, JOptionPane.OK_CANCEL_OPTION);
        if (reply != JOptionPane.OK_OPTION)
        {
            return;
        }

        String searchStr = searchStrTF.getText();
        int sdType = sdTypePanel.getSelectedSettingsType();

        boolean cont = showUsersAndContinue(btn, "searchStr=" + searchStr + ", sdType=" + sdType);
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        // The generic search passes an empty string as the second search value, whereas the
        // key/value report passes its value field to the same class.
        SDReportGenericSearch appData = new SDReportGenericSearch(this, this.sdcTabs.getStatusComponent(), userList,
                sdType, searchStr, "");
    }


    private void doReportKeyValueSearch(JButton btn)
    {
        // Same flow as the generic search but with type 1 preselected and two prefilled fields, a
        // key and a value.
        SettingsDataTypePanel sdTypePanel = new NoLoadButtonSettingsDataTypePanel(1);
        JTextField searchStrTF = new JTextField("FastLoad", 44);
        JTextField searchStr2TF = new JTextField("true", 44);

        JPanel panel = new JPanel();

        ArrayList<JComponent> compList = new ArrayList<>();
        compList.add(createLabelComponentPanel("SettingsData Type:", sdTypePanel));
        compList.add(createLabelComponentPanel("Search Key:", searchStrTF));
        compList.add(createLabelComponentPanel("Search Value:", searchStr2TF));

        panel.add( getTitledPanel(RPT_KEY_VALUE, compList, null) );
        View.changeFontStaticSS(panel);

        int reply = JOptionPane.showConfirmDialog(this, panel, RPT_KEY_VALUE, JOptionPane.OK_CANCEL_OPTION);
        if (reply != JOptionPane.OK_OPTION)
        {
            return;
        }

        String searchStr = searchStrTF.getText();
        String searchStr2 = searchStr2TF.getText();
        int sdType = sdTypePanel.getSelectedSettingsType();

        boolean cont = showUsersAndContinue(btn,
                        "KEY search=" + searchStr
                        + ", VALUE search=" + searchStr2
                        + ", sdType=" + sdType);
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportGenericSearch appData = new SDReportGenericSearch(this, this.sdcTabs.getStatusComponent(), userList,
                sdType, searchStr, searchStr2);
    }


    /**
     * Takes no parameters; it confirms the user list with no extra line and passes the users to
     * SDReportSubAccounts.
     */
    private void doReportFindSubAccts(JButton btn)
    {
        boolean cont = showUsersAndContinue(btn, null);
        if ( !cont )
        {
            return;
        }

        List<SettingsDataContainer> userList = getSettingsDataContainerList();
        SDReportSubAccounts reportSub = new SDReportSubAccounts(this, this.sdcTabs.getStatusComponent(), userList);
    }


    /**
     * Shows a warning dialog with two radio options and a folder selector, then passes the
     * selected folder to SDReportLoginTimes.
     */
    private void doReportLoginTimes()
    {
        // The selector starts at the default log folder found when the class loaded.
        FolderSelector folderSelector = new FolderSelector( this, "     ", 35 );
        folderSelector.setCurrentSelectedDirectory(DFLT_LOG_FOLDER);

        JPanel panel = new JPanel( new BorderLayout() );

        JLabel label = new JLabel();
        panel.add(label, BorderLayout.NORTH);

        JPanel innerPanel = new JPanel();
        // One column with components in rows 1, 3 and 5, separated by 3dlu gap rows, which matches
        // the cell.xy calls below.
        innerPanel.setLayout( new FormLayout("pref", "pref, 3dlu, pref, 3dlu, pref") );
        JRadioButton rb1 = new JRadioButton(
                "Use the selected user(s). This DELETES DATA and may take a long time.");
        JRadioButton rb2 = new JRadioButton(
                "Ignore selected user(s). Report on login_Rentazo...  files in folder:");

        // Choosing an option toggles the folder selector, since only the second option reads files
        // from a folder.
        rb1.addActionListener( (ev2) -> { folderSelector.setEnabled(false); });
        rb2.addActionListener( (ev2) -> { folderSelector.setEnabled(true); });

        ButtonGroup rbGroup = new ButtonGroup();
        rbGroup.add(rb1);
        rbGroup.add(rb2);

        CellConstraints cell = new CellConstraints();
        innerPanel.add(rb1, cell.xy(1, 1) );
        innerPanel.add(rb2, cell.xy(1, 3) );
        innerPanel.add(folderSelector, cell.xy(1, 5) );

        panel.add(innerPanel, BorderLayout.SOUTH);

        // Option 1 is disabled; select option 2 and enable its folder selector
        rb1.setEnabled(false);
        rb2.setSelected(true);
        folderSelector.setEnabled(true);

        // The same HTML warning is both shown and written to the log.
        String msg = "<html>Warning: Option 1 will DELETE ALL post 7.5 settings. It will then login with EACH user 3 times:"
                 + "<br>&#09; 1) 2017.x login with NO SettingsServer<br>&#09; 2) 2017.x login WITH SettingsServer and SettingsCache - isFirstTime=true<br>&#09; 3) 2017.x login WITH SettingsServer and SettingsCache - isFirstTime=false<br>Are you sure?</html>";
        label.setText(msg);
        LogFile2.println(msg);
        View.changeFontStaticSS(panel);

        // With null options the dialog shows Yes/No buttons; Yes returns 0, the same value as
        // OK_OPTION, so only Yes continues and closing the dialog stops.
        int reply = JOptionPane.showOptionDialog(null, panel, "Warning",
          JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
          null, null, null);
        if (reply != JOptionPane.OK_OPTION)
        {
            LogFile2.println("NO");
            return;
        }
        LogFile2.println("YES");

        List<SettingsDataContainer> userList = null;


        // The folder used is whatever the selector holds when Yes is pressed, which starts as the
        // default log folder.
        SDReportLoginTimes reportLoginTimes = new SDReportLoginTimes(this, this.sdcTabs.getStatusComponent(), userList,
                folderSelector.getCurrentSelectedDirectory());
    }

    private void doReportLogAnalysis()
    {
        // The parent window can be a non-Frame window, so its title is appended only when it is a
        // Frame.
        Window window = this.sdcTabs.getSAParent().getParentWindow();
        Frame frame = (window instanceof Frame) ? (Frame) window : null;

        String title = RPT_LOG_ANALYSIS;
        if (frame != null)
        {
            title += (" - " + frame.getTitle());
        }

        String inputFolder = "\\\\fileserver.example\\UserDebugFileDumps";

        // Opens the log event viewer with the composed title and the fixed input folder above.
        LogEventPanel.main2(title, inputFolder, false);
    }


    /**
     * A type selector used only for picking a settings type in report dialogs; doLoad is a no-op
     * so choosing a type does not load data.
     */
    private class NoLoadButtonSettingsDataTypePanel extends SettingsDataTypePanel
    {
        public NoLoadButtonSettingsDataTypePanel()
        {
            super(false, false);
        }

        /**
         * Chains to the no-argument constructor and then preselects the given type.
         */
        public NoLoadButtonSettingsDataTypePanel(int settingsDataType)
        {
            this();
            setSelectedSettingsType(settingsDataType);
        }

        @Override
        public void doLoad(SDAdminTab.RESET_VALUE resetValue)
        {
            // Don't load until we are ready to get data
        }

    }
}
