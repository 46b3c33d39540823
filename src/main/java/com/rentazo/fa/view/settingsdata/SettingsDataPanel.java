/*
 * Shows one side of a settings-data admin tab, chosen by isSrc, as a Swing panel with two parts: a
 * sorted list of setting names for the selected type, and the selected setting's key=value pairs.
 * The type panel's doLoad is routed into this panel's doLoad, which fills the name list from the
 * container that getData returns. List selection and Refresh then call showPropertyValues, which
 * reads the shared sdType field. Search runs in a SwingWorker over every collection and shows a
 * capped report. Delete runs on a plain thread and posts list changes back to the event thread.
 * Export and Import write and read one text file per setting, and each data access picks the 2017
 * collections or the older ones by the container's getUses2017Tables flag.
 */
package com.rentazo.fa.view.settingsdata;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataController;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataAdminToolImpl;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

public class SettingsDataPanel extends SDAdminTabPanel {
    /**
     * Cap on collected search lines. The check runs only after each SettingsData has been scanned,
     * so one entry with many matching properties can push the list past 500 before the marker line
     * is appended.
     */
    private static final int MAX_SEARCH_RESULTS = 500;
    /**
     * Also serves as a marker: showListInDialog looks for this exact text in the report and, when
     * it is found, opens a warning dialog titled with it.
     */
    private static final String MAX_RESULTS_FOUND = "Max search results (" + MAX_SEARCH_RESULTS + ") hit. Please refine search.";
    /**
     * Key whose value in an imported file becomes the new SettingsData's name; a file without this
     * key is not imported.
     */
    private static final String NAME_TAG = "Name";
    private static final String REPORT_BREAK = "--------------------------------------------------------------\n";

    private final JList<String> sdNameList;
    private final JTextArea valuesTA;
    private final JButton deleteBtn, exportBtn, importBtn, closeBtn;
    private final TextFieldAndButtonPanel searchPanel, filterPanel;
    private final JScrollPane nameListSP, valuesSP;
    private final Window parentWindow;
    private final SettingsDataTypePanel typePanel;
    private final SSUserInfoPanel userInfoPanel;
    private final boolean isSrc;
    /**
     * Type of the collection now shown in the name list. It is set by doSettingsDataTypeSelection
     * and doDefaultColorSchemeTypeSelection and read by showPropertyValues, delete, export and the
     * import list filter; -1 means names of all types were merged into one list.
     */
    private int sdType = 0;

    /**
     * Constructor: This constructor is used to create an instance of SettingsDataPanel.
     * In display mode inButton is null, and the close button is set to be invisible.
     */
    public SettingsDataPanel(SDCTabbedPaneContainer sdcTabs, JButton inButton, String tabText, String panelTitle, boolean isSrc) {
        super(sdcTabs, tabText, panelTitle);
        this.isSrc = isSrc;
        // Owner window for every dialog here and the window whose cursor the search worker
        // switches to a wait cursor and back.
        parentWindow = sdcTabs.getSAParent().getParentWindow();

        boolean showRadioBtns = false;
        // A hidden placeholder keeps closeBtn non-null, so the button row, setNames and setEnabled
        // can handle it like any other button.
        if (inButton == null) {
            closeBtn = new JButton();
            closeBtn.setVisible(false);
        } else {
            closeBtn = inButton;
        }
        JButton refreshBtn = new JButton("Refresh");
        refreshBtn.addActionListener( ev -> doRefresh() );
        refreshBtn.setToolTipText("Refresh the right-side to display only the values that contain the filter.");
        filterPanel = new TextFieldAndButtonPanel("Filter:", refreshBtn);

        deleteBtn = new JButton("Delete");
        deleteBtn.addActionListener( ev -> doDeleteSelectedSettings() );
        deleteBtn.setToolTipText("Delete the hilited setting(s), not waiting for 'Save'.");

        JButton searchBtn = new JButton("Search");
        searchBtn.addActionListener( ev -> doSearch() );
        searchBtn.setToolTipText("Search the settings data KEYs and VALUEs and NAMESs for a match.");
        searchPanel = new TextFieldAndButtonPanel("Search:", searchBtn);

        exportBtn = new JButton("Export");
        exportBtn.addActionListener(ev -> exportSettingsData());
        exportBtn.setToolTipText("Export a text file of the displayed setting, with the name of <settingName>.<settingType>.");

        importBtn = new JButton("Import");
        importBtn.addActionListener(ev -> importSettingsData());
        importBtn.setToolTipText("Import a setting from an exported file.");

        // typePanel is created first because userInfoPanel takes it as a constructor argument.
        typePanel = new MySettingsDataTypePanel();
        userInfoPanel = new MySSUserInfoPanel(showRadioBtns, false, typePanel);
        sdNameList = new JList<>(new DefaultListModel<>());
        sdNameList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Fires on programmatic changes too, such as setSelectedIndex in
        // doSettingsDataTypeSelection and after a delete, not just on clicks.
        sdNameList.addListSelectionListener(ev -> doNameListChanged() );
        nameListSP = new JScrollPane(sdNameList);
        valuesTA = new JTextArea("");
        valuesTA.setEditable(false);
        valuesSP = new JScrollPane(valuesTA);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, nameListSP, valuesSP);

        List<Component> buttonList = new ArrayList<>();
        buttonList.add(searchPanel);
        buttonList.add(deleteBtn);
        buttonList.add(exportBtn);
        buttonList.add(importBtn);
        buttonList.add(filterPanel);
        buttonList.add(closeBtn);
        JPanel buttonPanel = NDialog.createButtonPanelNew(buttonList, false, 0);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        northPanel.add(typePanel);
        northPanel.add(userInfoPanel);

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Runs after every named field is assigned, since setNames touches each of them.
        setNames();

        // Avoid the object initialization not completed, and 'SettingsData**Panel.doLoad()' is called.
        SwingUtilities.invokeLater( () -> doLoad(SDAdminTab.RESET_VALUE.SRC) );
    }

    @Override
    public void adminTabSave()
        {
        // Do nothing as this is only a display page and 'Save' button is invisible.
        LogFile2.println("Do nothing as this is only a display page and 'Save' button is invisible.");
        }

    /**
     * searchPanel's Search button is pressed.
     * Search the entire settings data keys and values for a match and display results.
     */
    private void doSearch() {
        // getData returns null when no container is loaded for this side, and there is then
        // nothing to scan.
        if(getData() == null) {
            LogFile2.println("No data to search.");
            return;
        }
        String searchStr = searchPanel.getText().trim();
        // The length is checked after trimming, so " a " counts as one character and is rejected.
        if(searchStr.length() < 2) {
            JOptionPane.showMessageDialog(parentWindow, "The search-string needs to be at least 2 characters long.");
            return;
        }

        JCheckBox caseSensitiveCB = new JCheckBox("Case sensitive");
        JCheckBox wholeWordCB = new JCheckBox("Whole word");
        String message = "Select type of search for [" + searchStr + "]:";
        Object [] params = {message, caseSensitiveCB, wholeWordCB};
        // Any result other than OK, including closing the dialog, cancels the search.
        int opt = JOptionPane.showConfirmDialog(parentWindow, params, "Selection", JOptionPane.DEFAULT_OPTION);

        if(opt != JOptionPane.OK_OPTION) {
            return;
        }

        // The checkbox asks for case sensitivity while the worker takes ignoreCase, so the value
        // is inverted here.
        boolean ignoreCase = !caseSensitiveCB.isSelected();
        boolean wholeWord = wholeWordCB.isSelected();

        // Swing Worker Class used for long running processing.
        new ChangeCursorWhileWorking(searchStr, ignoreCase, wholeWord).execute();
    }

    /**
     * Perform a comparison between the two strings, returning true if there is a match.
     */
    private static boolean compareStrings(String str, String searchStr, boolean doWholeWordMatch, boolean ignoreCase) {
        // Only str is trimmed and lowercased; searchStr must already be in its final form, which
        // the worker ensures by lowercasing it once in its constructor. Example: str " Foo " with
        // searchStr "foo" and ignoreCase becomes "foo" and matches even as a whole word.
        str = str.trim();
        if(ignoreCase)
        {
            str = str.toLowerCase();
        }

        return stringMatchFound(str, searchStr, doWholeWordMatch);
    }

    /**
     * Case-insensitive substring match. Because only str is lowercased, the caller must pass
     * searchStr already in lower case: ("ABC", "b") matches, but ("ABC", "B") compares "abc" with
     * "B" and does not.
     */
    public static boolean compareStrings(String str, String searchStr)
    {
        boolean wholeWord = false;
        boolean ignoreCase = true;
        return compareStrings(str, searchStr, wholeWord, ignoreCase);
    }

    private static boolean stringMatchFound(String str, String searchStr, boolean doWholeWordMatch) {
        boolean found = false;
        // A "whole word" match compares the entire trimmed string for equality rather than looking
        // for word boundaries, so "foo bar" does not match "foo".
        if(doWholeWordMatch) {
            found = str.equals(searchStr);
        } else {
            // Return true if str contains the searchStr.
            found = str.contains(searchStr);
        }
        return found;
    }

    /**
     * Show the search results.
     */
    private static void showSearchResultsDialog(Window parent, List<String> strList, String searchStr, boolean caseSensitive, boolean wholeWord) {
        String title = "Results";
        String msg1 = "Settings Data search results for [" + searchStr + "] when caseSensitive=" + caseSensitive + " and wholeWord=" + wholeWord;

        // An empty result gets a short HTML message box instead of the scrolling text report.
        if(strList.isEmpty()) {
            String msg2 = "<html>" + msg1 + ":<br><br>Nothing found.</html>";
            JOptionPane.showMessageDialog(parent, msg2, title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int hdrLines = 0;
        showListInDialog(parent, msg1, title, strList, hdrLines);
    }

    /**
     * Show a JTextArea with the msg text and the string list.
     */
    public static void showListInDialog(Component parent, String msg, String title, List<String> strList, int hdrLines) {
        // hdrLines counts leading header lines in strList. With 0, "Line Count" is the full size
        // and a second break follows at once, because the loop adds one before item 0. With 3
        // header lines out of 10, it shows "Items Found=7" and puts the break between the third
        // and fourth lines. If hdrLines is at least the size, no second break is added.
        StringBuilder sb = (hdrLines == 0) ? new StringBuilder(msg + "\nLine Count=" + strList.size()) : new StringBuilder(msg + "\nItems Found=" + (strList.size() - hdrLines));
        sb.append("\n" + REPORT_BREAK);
        for(int ii = 0; ii < strList.size(); ii++) {
            if(ii == hdrLines) {
                sb.append(REPORT_BREAK);
            }
            sb.append(strList.get(ii) + "\n");
        }
        String msg2 = sb.toString();

        JTextArea textArea = new JTextArea(20, 80);
        textArea.setName("search.results.text.area");
        textArea.setText(msg2);
        textArea.setEditable(true);
        // Moves the caret to the start so the scroll pane opens at the top of the report rather
        // than its end.
        textArea.setCaretPosition(0);

        // The preferred size replaces the 20x80 text-area sizing with a fraction of the screen: on
        // 1920x1080 this gives 1536x540.
        JScrollPane sp = new JScrollPane(textArea) {
            @Override
            public Dimension getPreferredSize() {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                int width = (int) (screenSize.width * 0.80);
                int height = (int) (screenSize.height * 0.50);
                return new Dimension(width, height);
            }
        };

        // The worker appends the marker only when it hit the cap, so its presence selects the
        // warning dialog.
        if(msg2.contains(MAX_RESULTS_FOUND)) {
            JOptionPane.showMessageDialog(parent, sp, MAX_RESULTS_FOUND, JOptionPane.WARNING_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(parent, sp, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * sdNameList selection has changed.
     */
    private void doNameListChanged() {
        // With several names selected this returns the lowest-index one; it is null when nothing
        // is selected, for example right after the model is cleared.
        String propertyName = sdNameList.getSelectedValue();
        if (propertyName != null) {
            showPropertyValues(propertyName);
        }
    }

    /**
     * RefreshBtn is pushed.
     */
    private void doRefresh() {
        // Re-renders the same setting so a changed filter text takes effect; it does nothing while
        // no name is selected.
        String propertyName = sdNameList.getSelectedValue();
        if (propertyName != null) {
            showPropertyValues(propertyName);
        }
    }

    /**
     * Get the SettingsDataTypePanel default type and load the setting data names into the JList.
     */
    private void doLoad(SDAdminTab.RESET_VALUE resetValue) {
        String typeStr = typePanel.getSelectedItem2();
        // A type name that cannot be mapped gives null, and then neither branch runs, so the
        // previous list stays on screen.
        Integer sType = SettingsDataUtil.getSettingsCollectionTypeFromName(typeStr);
        // This type panel does not delete the Color Scheme type from the selection list.
        if(sType != null && sType.equals(6)) {
            doSettingsDataTypeSelection(sType);
            doDefaultColorSchemeTypeSelection();
        } else if(sType != null) {
            doSettingsDataTypeSelection(sType);
        }
    }

    /**
     * Set up initial data prior to displaying the dialog.
     */
    private void setUserNameLabelText(SettingsDataSource sdc, SDAdminTab.RESET_VALUE resetValue) {
        LogFile2.println("sdc=" + sdc);
        // A null container empties both the name list and the values area before the reload below.
        if (sdc == null) {
            DefaultListModel<String> model = (DefaultListModel<String>) sdNameList.getModel();
            model.removeAllElements();
            valuesTA.setText("");
        }

        boolean value = sdcTabs.getEnable2017RadioButtonsSrc();
        userInfoPanel.enable2017RadioButtons(value);
        // MySettingsDataTypePanel routes this call back into this panel's doLoad, so the name list
        // is rebuilt after the radio buttons have been set.
        typePanel.doLoad(resetValue);
    }

    private void setNames()
        {
        valuesTA.setName("sdp.jtaValues");
        filterPanel.setName("sdp.filterPanel");
        searchPanel.setName("sdp.searchPanel");
        deleteBtn.setName("sdp.deleteSD");
        exportBtn.setName("sdp.exportSD");
        importBtn.setName("sdp.importSD");
        typePanel.setName("sdp.typePanel");
        closeBtn.setName("sdp.closeBtn");
        nameListSP.setName("sdp.nameScrollPanel");
        valuesSP.setName("sdp.valuesScrollPane");
        userInfoPanel.setName("sdp.userInfo");
        }

    @Override
    public void setEnabled(boolean enabled) {
        // Each child control is toggled on its own.
        valuesTA.setEnabled(enabled);
        filterPanel.setEnabled(enabled);
        deleteBtn.setEnabled(enabled);
        searchPanel.setEnabled(enabled);
        exportBtn.setEnabled(enabled);
        importBtn.setEnabled(enabled);
        typePanel.setEnabled(enabled);
        closeBtn.setEnabled(enabled);
        nameListSP.setEnabled(enabled);
        valuesSP.setEnabled(enabled);
    }

    /**
     * Collects the keys into a list and a key-to-value map, sorts the keys with StringComparator
     * and writes one "key=value" line per key. For type 6 the name is looked up among color
     * schemes, and a scheme with no stored SettingsData gets one built by createSettingsData. The
     * filter applies only to the other types. It is a case-sensitive substring test on key or
     * value, so an empty filter keeps everything: filter "Width" keeps "colWidth=5" and
     * "x=Width12" but drops "width=3".
     */
    private void showPropertyValues(String sdName) {
        HashMap<String, String> map = new HashMap<>();

        List<String> list = new ArrayList<String>();
        StringBuffer buffer = new StringBuffer();
        if(sdType == 6) {
            ColorScheme selectedColorScheme = ColorSchemeCollection.getMasterList().getColorScheme(sdName,false);
            SettingsData colorSchemeData = selectedColorScheme == null ? null : selectedColorScheme.getSettingsData();
            if (colorSchemeData == null){
                // a null colorSchemeData indicates that this is a default colorScheme
                // create a new SettingsData object from the default colorScheme
                colorSchemeData = selectedColorScheme == null ? null : selectedColorScheme.createSettingsData();
            }
            if (colorSchemeData != null) {
                Properties props = colorSchemeData.getProperties();
                if (props != null) {
                    Enumeration<?> keys = props.keys();
                    while (keys.hasMoreElements()) {
                        String key1 = (String)keys.nextElement();
                        String val = props.getProperty(key1);
                        list.add(key1);
                        map.put(key1, val);
                    }
                }
            }
        } else {
            SettingsCollection sc = getSettingsCollection(sdType);
            SettingsData settingsData = (sc == null) ? null : sc.get(sdName);
            if (settingsData == null){
                LogFile2.println("No Data found for SettingData=" + sdName);
            } else {
                Properties props = settingsData.getProperties();
                if (props != null) {
                    String optionalFilter = filterPanel.getText();
                    Enumeration<?> keys = props.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        String val = props.getProperty(key);
                        if (optionalFilter != null) {
                            boolean haveMatch = false;
                            if (key.indexOf(optionalFilter) != -1) {
                                haveMatch = true;
                            } else if (val.indexOf(optionalFilter) != -1) {
                                haveMatch = true;
                            }
                            if (haveMatch) {
                                list.add(key);
                                map.put(key, val);
                            }
                        } else {
                            list.add(key);
                            map.put(key, val);
                        }
                    }
                }
            }
        }

        // Properties is a Hashtable whose enumeration order is unspecified, so sorting keeps the
        // displayed order stable.
        Collections.sort(list, new StringComparator());

        for (String key : list) {
            String val = map.get(key);
            buffer.append(key + "=" + val + "\n");
        }
        valuesTA.setText(buffer.toString());
    }

    /**
     * Names come in the collection's enumeration order, and the caller sorts them. A null
     * collection yields an empty array, so the list simply shows nothing.
     */
    private String[] getPropertyNames(SettingsCollection settingsCollection) {
        ArrayList<String> entries = new ArrayList<String>();
        if (settingsCollection != null) {
            for (Enumeration<SettingsData> enumeration = settingsCollection.elements(); enumeration.hasMoreElements();) {
                SettingsData settingsData = enumeration.nextElement();
                entries.add(settingsData.getName());
            }
        }
        return entries.toArray(new String[entries.size()]);
    }

    /**
     * Delete button is pushed. Delete the selected settings data.
     */
    private void doDeleteSelectedSettings() {
        // The deletes run off the event thread; the worker changes the list model only through
        // invokeLater.
        new Thread( () -> doDeleteSelectedSettings2() ).start();
    }

    /**
     * This method is run by a separate thread.
     * Delete the selected SettingsData object.
     */
    private void doDeleteSelectedSettings2() {
        // The selection is read once at the start, and the loop works from this snapshot even as
        // names are removed from the model.
        List<String> selectedValues = sdNameList.getSelectedValuesList();
        // Set up status component.
        StatusComponent statusComp = sdcTabs.getStatusComponent();
        setStatusLater(statusComp, "Deleting Settings");

        List<SettingsData> removeList = new ArrayList<>();
        SettingsDataContainer srcData = getData();
        // Outside client mode, the master user is replaced with one built from this container
        // before any delete is issued.
        if (!sdcTabs.getSAParent().getInClientMode()) {
            UserData.setMasterUser(new UserDataAdminToolImpl(srcData));
        }
        boolean uses2017 = srcData.getUses2017Tables();
        // The collection is taken for the currently listed sdType, and each name is looked up in
        // it.
        SettingsCollection sc = (uses2017) ? srcData.getSettingsCollection2017(sdType) : srcData.getSettingsCollection(sdType);
        String user = srcData.getUser();
        String domain = srcData.getDomain();
        DefaultListModel<String> model = (DefaultListModel<String>) sdNameList.getModel();
        String totalCountStr = "/" + selectedValues.size();
        int deleteCount = 0;
        for (String settingsName : selectedValues) {
            // A name missing from the collection is still removed from the list and counted, but
            // it is not deleted and not added to removeList.
            SettingsData sd = sc.get(settingsName);
            if (sd != null) {
                // The container's user and domain are stamped on the record before the delete
                // call.
                sd.setUserID(user);
                sd.setDomain(domain);
                sc.remove(sd);
                if (uses2017) {
                    srcData.deleteSetting2017(sd);
                } else {
                    srcData.deleteSetting(sd);
                }
                removeList.add(sd);
            }
            // settingsName is a fresh loop variable on each pass, so each posted lambda removes
            // its own name.
            SwingUtilities.invokeLater(() -> model.removeElement(settingsName));

            // Update status count.
            deleteCount++;
            // Progress is reported every tenth name: with 25 selected the status shows 10/25 and
            // 20/25, then the final line after the loop shows 25/25.
            if(deleteCount % 10 == 0) {
                setStatusLater(statusComp, "Delete count= " + deleteCount + totalCountStr);
            }
        }

        // Update status count.
        setStatusLater(statusComp, "Delete count= " + selectedValues.size() + totalCountStr);

        // The reset tag is only considered for the older tables, and insertResetDataTag inserts it
        // only for the COPY_SS copy type.
        if (!uses2017) {
            insertResetDataTag(srcData);
        }
        // Posted after all the removals, so on the event thread it runs once they are done. If a
        // selection survives at an index past the end, it is pulled back to the last row: index 7
        // with 5 names left becomes 4. The values area is cleared after setSelectedIndex has
        // already fired the listener, so it ends empty.
        SwingUtilities.invokeLater(() -> {
            int selectedIndex = sdNameList.getSelectedIndex();
            if (selectedIndex >= model.getSize()) {
                selectedIndex = model.getSize() - 1;
            }
            if (selectedIndex != -1) {
                try {
                    sdNameList.setSelectedIndex(selectedIndex);
                } catch (Exception ex) {
                    LogFile2.println("Ignore this ex=" + ex);
                }
            }
            valuesTA.setText("");
        });

        // If any of the SettingsData removed are CustomFields, update FieldIDList.
        if(removeList.stream().anyMatch(sd -> sd.getType() == 2)) {
            // Only records that were actually found and deleted count, since removeList holds just
            // those.
            FieldIDList.reloadCustomFields();
        }

        // Outside client mode, this side's container and flag are passed back to the tab container
        // once the delete is finished.
        if (!sdcTabs.getSAParent().getInClientMode()) {
            sdcTabs.resetInfo(srcData, isSrc);
        }
    }

    /**
     * Set the text status component, provided it is not null.
     */
    private void setStatusLater(StatusComponent statusComp, String text) {
        // The status component is optional; with none, progress messages are simply dropped.
        if(statusComp != null) {
            statusComp.setStatusLater(text);
        }
    }

    private void insertResetDataTag(SettingsDataContainer srcData) {
        // Any exception while reading the copy type or inserting the tag is logged and swallowed,
        // so the delete thread goes on to its remaining UI updates.
        try {
            SSUserInfoPanel.CopyType copyType = SettingsDataUtils.getCopyType(srcData);
            if (copyType == SSUserInfoPanel.CopyType.COPY_SS) {
                srcData.insertResetDataTag();
            }
        } catch (Exception ex) {
            LogFile2.printStackTrace(ex);
        }
    }

    /**
     * Export selections to local computer file.
     */
    private void exportSettingsData()
    {
        JFileChooser chooser = new JFileChooser();
        View.changeFontStaticSS(chooser);
        // The chooser starts in the user's home directory and accepts only directories, since one
        // file per setting is written into the chosen folder.
        chooser.setCurrentDirectory(Paths.get(System.getProperty("user.home")).toFile());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Select or Create Export Directory");
        chooser.setAcceptAllFileFilterUsed(false);

        // Cancelling or closing the chooser returns before anything is written.
        if(chooser.showDialog(this, "Select Directory") != JFileChooser.APPROVE_OPTION)
            {
            return;
            }

        File directory = chooser.getSelectedFile();

        List<String> selectedValues = sdNameList.getSelectedValuesList();
        for (String settingsName : selectedValues)
            {
            exportSettingsDataTo(settingsName, directory);
            }

        // The logged count is the number of selected names, including any skipped because they
        // were not found in the collection.
        LogFile2.println(String.format("Finished.  Exported %d SettingsData files", selectedValues.size()));
    }

    private void exportSettingsDataTo(String settingsName, File selectedDirectory) {
        // The setting is looked up in the collection of the listed sdType; a missing setting or
        // collection writes nothing.
        SettingsCollection sc = getSettingsCollection(sdType);
        SettingsData sd = (sc == null) ? null : sc.get(settingsName);
        if (sd == null) {
            return;
        }
        // Characters outside the allowed set become underscores, so the name is usable as a file
        // name: "My Grid/2" becomes "My_Grid_2".
        String settingsFilename = settingsName.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
        // The file extension is the type string for sdType; if the Optional is empty, no file is
        // written.
        SettingsDataUtil.getTypeString(sdType).ifPresent(s ->
            {
            String directoryPath = selectedDirectory.getPath();
            Path filePath = Paths.get(directoryPath, settingsFilename + "." + s);
            try {
                // The export text is split on the platform line separator and written with
                // Files.write's default options, which create the file or truncate an existing
                // one; write errors are only logged.
                Files.write(filePath, Splitter.on(System.lineSeparator()).splitToList(sd.toExportString()));
            } catch (IOException ex) {
                LogFile2.printStackTrace(ex);
            }
        });
    }

    private void importSettingsData() {
        JFileChooser chooser = new JFileChooser();
        View.changeFontStaticSS(chooser);
        chooser.setCurrentDirectory(Paths.get(System.getProperty("user.home")).toFile());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setDialogTitle("Select SettingsData Files");
        // One filter is added per key of SD_TYPES_MAP, and the accept-all filter stays available,
        // so any file can be picked; unknown extensions are rejected later per file.
        SettingsDataUtil.SD_TYPES_MAP.keySet().stream()
            .map(settingsType -> new SettingsDataFileFilter(settingsType))
            .forEach(ff -> chooser.addChoosableFileFilter(ff));
        if(chooser.showDialog(this, "Select Files") != JFileChooser.APPROVE_OPTION) {
            return;
        }

        List<SettingsData> importedSettings = new ArrayList<>();
        // Each file is parsed, added to its collection and saved at once. Files that fail return
        // null and are skipped, while the rest go on.
        for(File f : chooser.getSelectedFiles()) {
            SettingsData importedSD = importSettingsData(f);
            if(importedSD != null) {
                importedSettings.add(importedSD);
            }
        }
        if(importedSettings.isEmpty()) { // Nothing new to add to JList.
            return;
        }
        // Only imported names that belong to the listed type (or any type when -1 is listed) and
        // are not already present are added, so re-importing does not duplicate list rows.
        DefaultListModel<String> model = (DefaultListModel<String>) sdNameList.getModel();
        // Add the imported properties to JList.
        importedSettings.stream()
            .filter(sd -> sdType == -1 || sd.getType() == sdType)
            .map(sd -> sd.getName())
            .filter(s -> !model.contains(s))
            .forEach(s -> model.addElement(s));

        // If any of the SettingsData imported are CustomFields, update FieldIDList.
        if(importedSettings.stream().anyMatch(sd -> sd.getType() == 4)) {
            FieldIDList.reloadCustomFields();
        }
    }

    /**
     * Parses one exported file into a SettingsData and saves it. The local sdType shadows the
     * field, so the record's type comes from the file extension (uppercased and mapped by
     * SettingsDataUtil), not from the panel's current type.
     */
    private SettingsData importSettingsData(File file) {
        String filePath = file.getPath();
        String fileExtension = com.google.common.io.Files.getFileExtension(filePath);
        // Set the SettingsDataType for changing to string value.
        Integer sdType = SettingsDataUtil.getTypeInteger(fileExtension.toUpperCase()).orElse(null);
        if (sdType == null) {
            LogFile2.println(String.format("Unable to import file %s.  Unknown SettingsData Type %s", filePath, fileExtension));
            return null;
        }

        Path path = Paths.get(filePath);
        // Each line is split on every '=' and the parts are trimmed. The loop below then takes
        // parts in pairs, so "a=b=c=d" yields a=b and c=d, while "a=b=c" yields a=b and drops c.
        Splitter splitter = Splitter.on('=').trimResults();
        try {
            Map<String, String> keyValues = new HashMap<>();
            List<String> lines = Files.readAllLines(path);
            for (int index = 0; index < lines.size(); index++) {
                String line = lines.get(index);
                Iterator<String> tagIterator = splitter.split(line).iterator();
                while (tagIterator.hasNext()) {
                    String key = tagIterator.next();
                    String value = "";
                    // A key with no following part, such as a bare "Foo" line, is not stored.
                    if (!key.equals("Expression")) {
                        if (tagIterator.hasNext()) {
                            value = tagIterator.next();
                            keyValues.put(key, value);
                        }
                    } else {
	                    // "Expression" values span lines: the text after the '=' on this line,
	                    // then every following line up to and including the next line that starts
	                    // with "Expression". Lines "Expression=a", "b", "Expression", "Name=n"
	                    // give the value "a", "b", "Expression" joined by line separators, and
	                    // parsing resumes at "Name=n".
	                    List<String> expressionLines = new ArrayList<>();
	                    int equalsIndex = CharMatcher.whitespace().trimFrom(line).indexOf('=');
	                    if (equalsIndex > 0 && (equalsIndex < line.length())) {
	                        expressionLines.add(line.substring(equalsIndex + 1, line.length()));
	                    }
	                    int startIndex = index + 1;
	                    int endIndex = findExpressionEndIndex(startIndex, lines);
	                    for (int i = startIndex; i <= endIndex && i < lines.size(); i++) {
	                        expressionLines.add(lines.get(i));
	                    }
                        value = Joiner.on(System.lineSeparator()).join(expressionLines);
                        // Setting index to endIndex makes the outer for loop's increment resume
                        // just after the block; with no closing line, endIndex is lines.size() and
                        // parsing ends.
                        index = endIndex;
                        keyValues.put(key, value);
                        // The break drops any further '=' parts on the Expression line itself,
                        // since they were already taken as part of the value.
                        break;
                    }
                }
            }

            // A file without a Name entry is ignored. Name is also copied into the record as an
            // ordinary property by the loop below, and a repeated key keeps its last value.
            String sdName = keyValues.get(NAME_TAG);
            if(sdName == null) {
                return null;
            }
            SettingsData sd = new SettingsData(sdType, sdName);
            for(Map.Entry<String, String> entry : keyValues.entrySet()) {
                sd.put(entry.getKey(), entry.getValue());
            }
            SettingsDataContainer srcData = getData();
            // The container is checked only after parsing; with no container for this side,
            // nothing is added or saved.
            if (srcData == null) {
                return null;
            }
            SettingsCollection sc = (srcData.getUses2017Tables()) ? srcData.getSettingsCollection2017(sdType) : srcData.getSettingsCollection(sdType);
            sc.add(sd);
            // The record is added to the in-memory collection and saved right away, without
            // waiting for a Save action.
            srcData.saveSetting(sd);

            return sd;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Start looking at startIndex and look for the next line starting with "Expression"
    private int findExpressionEndIndex(int startIndex, List<String> lines) {
        int index;
        for(index = startIndex; index < lines.size(); index++) {
            String line = lines.get(index);
            if(line.startsWith("Expression")) {
                return index;
            }
        }
        return index;
    }

    /**
     * Put all of the keys from every SettingsCollection hash map into a string list.
     */
    private static List<String> getAllSettingsStrings(SettingsDataContainer sdc) {
        // Concatenates names from every type 0 to SETTINGS_TYPE_COUNT-1, using the same 2017 or
        // older choice for all. A name present under two types appears twice. Each collection must
        // be non-null, because getSettingNames is called on it directly.
        boolean uses2017 = sdc.getUses2017Tables();
        ArrayList<String> retval = new ArrayList<String>();
        for(int type = 0; type < SettingsDataConstants.SETTINGS_TYPE_COUNT; type++) {
            SettingsCollection sc = (uses2017) ? sdc.getSettingsCollection2017(type) : sdc.getSettingsCollection(type);
            String [] nameA = sc.getSettingNames();
            for(int ii = 0; ii < nameA.length; ii++) {
                retval.add(nameA[ii]);
            }
        }
        return retval;
    }

    /**
     * Type of SettingsData is selected. Get the list of settings names for the type and put it in the JList.
     */
    private void doSettingsDataTypeSelection(int sdType) {
        SettingsDataContainer srcData = getData();
        // With no container the method returns before touching sdType or the list, so the previous
        // display stays.
        if(srcData == null) {
            return;
        }
        // The field is set before showPropertyValues, because that method reads it to pick the
        // collection.
        this.sdType = sdType;
        DefaultListModel<String> model = (DefaultListModel<String>) sdNameList.getModel();
        model.removeAllElements();
        valuesTA.setText("");
        String sdNames[] = null;
        if(sdType == -1) {
            List<String> list = getAllSettingsStrings(srcData);
            sdNames = list.toArray( new String [list.size()]);
        } else {
            SettingsCollection tmpSC = srcData.getUses2017Tables() ? srcData.getSettingsCollection2017(sdType) : srcData.getSettingsCollection(sdType);
            sdNames = getPropertyNames(tmpSC);
        }
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(sdNames));
        Collections.sort(list, new StringComparator());
        for(String name : list) {
            model.addElement(name);
        }
        if(list.size() > 0) {
            // setSelectedIndex also fires the selection listener, so the first name is rendered a
            // second time right after this call.
            showPropertyValues(list.get(0));
            sdNameList.setSelectedIndex(0);
        }
    }

    private void doDefaultColorSchemeTypeSelection()
    {
        // Appends the default schemes' display titles without clearing or sorting the model, so
        // after doLoad they follow the sorted stored names. showPropertyValues later looks these
        // titles up as scheme names.
        this.sdType = 6;
        DefaultListModel<String> model = (DefaultListModel<String>) sdNameList.getModel();

        ArrayList<ColorScheme> list = new ArrayList<>();
        ColorScheme[] defaultColorSchemes = ColorSchemeCollection.getMasterList().getDefaultColorSchemesArray();
        list.addAll(Arrays.asList(defaultColorSchemes));

        for(ColorScheme name : list) {
            String stringName = name.getDisplayTitle();
            model.addElement(stringName);
        }
    }

    /**
     * Get the settings data object. If panel is 'src' then get srcData() otherwise getDestData().
     */
    private SettingsDataContainer getData() {
        // isSrc is fixed at construction, so each panel instance always reads the same side of the
        // tab container.
        return (isSrc) ? sdcTabs.getSrcData() : sdcTabs.getDestData();
    }

    /**
     * Get the hashmap for the sdType.
     */
    private SettingsCollection getSettingsCollection(int sdType) {
        // Returns null when this side has no container, and callers treat that as "no data".
        SettingsCollection retval = null;
        SettingsDataContainer sdc = getData();
        if (sdc != null) {
            retval = (sdc.getUses2017Tables()) ? sdc.getSettingsCollection2017(sdType) : sdc.getSettingsCollection(sdType);
        }
        return retval;
    }

    /**
     * This method is called when the tab is switched to.
     */
    public void tabChanged() { // use the RESET_VALUE.BOTH
        // Reloads the list from the type panel's current selection each time the tab is shown.
        doLoad(SDAdminTab.RESET_VALUE.BOTH);
    }

    @Override
    public void resetInfo(SettingsDataContainer srcData, SettingsDataContainer destData, SDAdminTab.RESET_VALUE resetValue) {
        // Only this side's container is used; the other one is ignored.
        if(isSrc) {
            setUserNameLabelText(srcData, resetValue);
        } else {
            setUserNameLabelText(destData, resetValue);
        }
    }

    /**
     * A label, a 22-column text field and the given button in one row. setName derives child
     * names, so "sdp.searchPanel" names the field "sdp.searchPanelTF" and the button
     * "sdp.searchPanelBtn".
     */
    private static class TextFieldAndButtonPanel extends JPanel {
        private final JTextField tf = new JTextField(22);
        private final JButton btn;
        public TextFieldAndButtonPanel(String labelText, JButton button) {
            this.btn = button;
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setOpaque(false);
            add(new JLabel(labelText));
            add(Box.createHorizontalStrut(4));
            add(tf);
            add(Box.createHorizontalStrut(4));
            add(btn);
        }

        public String getText() {
            return tf.getText();
        }

        @Override
        public void setName(String name) {
            super.setName(name);
            tf.setName(name + "TF");
            btn.setName(name + "Btn");
        }

        @Override
        public void setEnabled(boolean enabled) {
            tf.setEnabled(enabled);
            btn.setEnabled(enabled);
        }
    }

    /**
     * Matches by case-insensitive suffix on the whole file name, not by a parsed extension, so for
     * type "XYZ" both "a.xyz" and "fooXYZ" are accepted. Directories are always accepted so the
     * chooser can navigate into them.
     */
    private static class SettingsDataFileFilter extends FileFilter {
        private final String settingsDataType;
        private SettingsDataFileFilter(String settingsDataType) {
            this.settingsDataType = settingsDataType.toUpperCase();
        }
        public boolean accept(File f) {
            if (f.isDirectory()) { // Always read in directories.
                return true;
            } else if (f.getName().toUpperCase().endsWith(settingsDataType)) {
                return true;
            }
            return false;
        }
        public String getDescription() {
            // The description shown in the chooser's filter menu is the uppercased type string.
            return settingsDataType;
        }
    }

    /**
     * Redirects the type panel's doLoad into the outer panel's doLoad, so choosing a type or
     * resetting the tab rebuilds the name list.
     */
    private class MySettingsDataTypePanel extends SettingsDataTypePanel {
        public MySettingsDataTypePanel() {
            super(false, true);
        }
        @Override
        public void doLoad(SDAdminTab.RESET_VALUE resetValue) {
            SettingsDataPanel.this.doLoad(resetValue);
        }
    }

    /**
     * The constructor runs on the event thread from doSearch and sets the wait cursor there; done
     * restores it. The search string is lowercased once here when case is ignored, as
     * compareStrings expects.
     */
    private class ChangeCursorWhileWorking extends SwingWorker<String, Void> {
        private final String searchStr;
        private final boolean ignoreCase;
        private final boolean wholeWord;

        public ChangeCursorWhileWorking(String searchStr, boolean ignoreCase, boolean wholeWord) {
            parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.searchStr = (ignoreCase) ? searchStr.toLowerCase() : searchStr;
            this.ignoreCase = ignoreCase;
            this.wholeWord = wholeWord;
        }

        @Override
        public java.lang.String doInBackground() throws IOException {
            ArrayList<String> strList = new ArrayList<String>();
            // Every type is scanned. A name match adds one line; for each property the key is
            // tested first and the value only if the key misses, so each property adds at most one
            // line.
            for(int type = 0; type < SettingsDataConstants.SETTINGS_TYPE_COUNT; type++) {
                String scName = SettingsDataUtil.getSettingsCollectionNameFromType(type);
                LogFile2.println("Searching SettingsCollection: " + scName);
                // doSearch has checked that a container exists, and elements() is called on the
                // returned collection directly.
                SettingsCollection sc = getSettingsCollection(type);
                for(Enumeration<SettingsData> scEnum = sc.elements(); scEnum.hasMoreElements();) {
                    SettingsData sd = scEnum.nextElement();

                    String sdName = sd.getName();
                    if(sdName != null && compareStrings(sdName, searchStr, wholeWord, ignoreCase)) {
                        strList.add("found in NAME:  type=" + type + "=" + scName + ", NAME=" + sdName);
                    }

                    Properties props = sd.getProperties();
                    if(props != null) {
                        Set<Object> keys = props.keySet();
                        for(Object key : keys) {
                            // The property's value is turned into text with toString before
                            // comparing, and it is shown next to its key in the result line.
                            String value = props.get(key).toString();
                            if(compareStrings(key.toString(), searchStr, wholeWord, ignoreCase)) {
                                strList.add("TYPE=" + type + "=" + scName  + ", NAME=" + sdName + ", " + key + "=" + value);
                            } else if (compareStrings(value, searchStr, wholeWord, ignoreCase)) {
                                strList.add("TYPE=" + type + "=" + scName  + ", NAME=" + sdName + ", " + key + "=" + value);
                            }
                        }
                    }

                    // Check to see that we have not hit max search results yet.
                    if(strList.size() >= MAX_SEARCH_RESULTS) {
                        strList.add(MAX_RESULTS_FOUND);
                        break;
                    }
                }
                // The inner loop has already added the marker when the max was hit.
                if(strList.size() >= MAX_SEARCH_RESULTS) {
                    break;
                }
            }
            final List<String> finalList = strList;
            // The dialog is posted to the event thread from the worker thread. The worker returns
            // null, so done shows no error unless an exception escaped.
            SwingUtilities.invokeLater(() -> showSearchResultsDialog(parentWindow, finalList, searchStr, !ignoreCase, wholeWord));
            return null;
        }

        @Override
        public void done()
        {
            String errorMsg = null;
            try
            {
                // get rethrows any exception from doInBackground, wrapped in an
                // ExecutionException, and its toString becomes the error text.
                errorMsg = get();
                LogFile2.println("errorMsg=" + errorMsg);
            } catch (Exception ex)
            {
                errorMsg = ex.toString();
            } finally
            {
                // The finally block restores the cursor whether the search succeeded or failed.
                parentWindow.setCursor(Cursor.getDefaultCursor());
                if (errorMsg != null)
                {
                    JOptionPane.showMessageDialog(parentWindow, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private class MySSUserInfoPanel extends SSUserInfoPanel {
        /**
         * Passes its arguments unchanged to SSUserInfoPanel.
         */
        public MySSUserInfoPanel(boolean showRadioBtns, boolean select2017Btn, SettingsDataTypePanel typePanel) {
            super(showRadioBtns, select2017Btn, typePanel);
        }

        @Override
        public void radioButtonChanged(SSUserInfoPanel.CopyType copyType, int scType) {
            SettingsDataController.blowUpToFixThis();
        }
    } // End of MySSUserInfoPanel inner class.
}
