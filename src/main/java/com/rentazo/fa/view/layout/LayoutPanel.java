/*
 * Swing panel that shows the user's layouts in a hot key panel next to a column of buttons to
 * load, delete, convert, import and export them. The constructor must create the buttons before
 * initComponents wires and places them, and initComponents creates hkPanel, which every handler
 * and the Delete key action read selections from. Loading commits hot key edits, posts a
 * SettingsEvent with the layout name and closes the owning dialog. Layout settings are looked up
 * in settings collection 1 throughout. Import and export share lastFilePath so each file chooser
 * opens where the previous one left off.
 */
package com.rentazo.fa.view.layout;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.ExtendedSettingsData;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.layout.events.DeletePreloadedLayoutEvent;
import com.rentazo.fa.view.preferences.LAFPrefsPanelGeneral;
import com.rentazo.fa.view.properties.HotKeyPanel;
import com.rentazo.fa.view.properties.action.HotKeyPanelListener;
import com.rentazo.fa.view.properties.action.HotKeyTable;
import com.rentazo.fa.view.settingsdata.SDAdminTabConvertLayouts;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is used to load, delete, convert, import and export layout
 * configurations.
 */
public class LayoutPanel
        extends JPanel {
    /**
     * Handler from which every localized label and message below is read once, when the class is
     * initialized.
     */
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Compared case-insensitively in propertiesSelected; selecting this layout keeps the Delete
     * button disabled.
     */
    private static final String LOCKED_LAYOUT_NAME = theStringBundle.getString("Locked_Layout_Name");
    /**
     * Passed through insertLayoutName, so the layout name fills its {0} placeholder.
     */
    private static final String DELETE_LAYOUT_MESSAGE_SINGLE = theStringBundle.getString("LM_DeleteConfirmMessageSingle");
    /**
     * Shown as is, without formatting, when more than one row is selected.
     */
    private static final String DELETE_LAYOUT_MESSAGE_MULTIPLE = theStringBundle.getString("LM_DeleteConfirmMessageMultiple");
    private static final String DELETE_LAYOUT_TITLE = theStringBundle.getString("LM_DeleteConfirmTitle");
    private static final String DELETE_LAYOUT = theStringBundle.getString("LM_DeleteLayout");
    private static final String LOAD_LAYOUT = theStringBundle.getString("LM_LoadLayout");
    private static final String IMPORT_LAYOUT = theStringBundle.getString("LM_ImportLayout");
    private static final String EXPORT_LAYOUT = theStringBundle.getString("LM_ExportLayout");
    private static final String OVERWRITE_TITLE = theStringBundle.getString("LM_OverwriteTitle");
    /**
     * Its first "%s" is replaced by the imported layout name in notifyLayoutImported; unlike the
     * delete message it is not run through MessageFormat.
     */
    private static final String OVERWRITE_MESSAGE = theStringBundle.getString("LM_OverwriteMessage");
    /**
     * Extension without a dot; added to both file filters and appended after a "." to the
     * suggested export file name.
     */
    private static final String LAYOUT_EXTENSION_STRING = "lpf";
    /**
     * Start of the comment line that Properties.store writes at the top of an exported file,
     * followed by the layout name.
     */
    private static final String STRING_LAYOUT_HEADER = "Exported Layout Properties File ";
    /**
     * Key linking the Delete keystroke in the input map to the action in the action map.
     */
    private static final String DELETE_LAYOUT_ACTION = "deleteLayoutAction";

    private final JButton loadButton;
    private final JButton deleteButton;
    private final JButton convertButton;
    private final JButton importButton;
    private final JButton exportButton;

    private final JPanel loadDeletePanel;
    /**
     * Dialog that holds this panel; it is disposed once a layout has been loaded.
     */
    private final JDialog parentFrame;

    /**
     * Created in initComponents, so it is null before that call.
     */
    private HotKeyPanel hkPanel;
    /**
     * Path last used by import or export; it starts as null, which makes JFileChooser open in its
     * default directory.
     */
    private String lastFilePath;
    /**
     * Set by initializeVariables; used by the import chooser and by verifyNewFile for the default
     * extension.
     */
    private LayoutFileFilter layoutFileFilter;

    /**
     * The buttons are created before initComponents adds listeners and places them, and
     * initListeners runs after it because its Delete action reaches hkPanel through
     * doDeleteLayout.
     */
    public LayoutPanel(JDialog parent) {
        parentFrame = parent;
        loadDeletePanel = new JPanel();
        loadButton = new JButton(LayoutPanel.LOAD_LAYOUT);
        deleteButton = new JButton(LayoutPanel.DELETE_LAYOUT);

        // Unlike the other buttons, this label and its tooltip are literal English text, not read
        // from the bundle.
        convertButton = new JButton("Convert ALL Layouts");
        convertButton.setToolTipText("Convert ALL layouts to 'Docking Mode'");

        importButton = new JButton(LayoutPanel.IMPORT_LAYOUT);
        exportButton = new JButton(LayoutPanel.EXPORT_LAYOUT);

        initializeVariables();
        initComponents();
        initListeners();
        setNames();
    }

    /**
     * Fixed component names, which stay the same whatever language the button labels are shown in.
     */
    private void setNames() {
        this.loadDeletePanel.setName("Load Delete Panel");
        this.loadButton.setName("layout.panel.btn.load");
        this.deleteButton.setName("layout.panel.btn.delete");
        this.convertButton.setName("layout.panel.btn.convert");
        this.importButton.setName("layout.panel.btn.import");
        this.exportButton.setName("layout.panel.btn.export");
    }

    private void setLastPath(String path) {
        lastFilePath = path;
    }

    private void setFileFilter(LayoutFileFilter filter) {
        layoutFileFilter = filter;
    }

    /**
     * @return the table of the hot key panel holding the layout entries
     */
    private HotKeyTable getHotKeyTable() {
        return hkPanel.getTable();
    }

    private String getLastPath() {
        return lastFilePath;
    }

    private LayoutFileFilter getFileFilter() {
        return layoutFileFilter;
    }

    /**
     * The filter is stored before its extension is added; since the same object is kept, the
     * extension still applies to it.
     */
    private void initializeVariables() {
        final LayoutFileFilter filter = new LayoutFileFilter();
        setFileFilter(filter);
        filter.addExtension(LAYOUT_EXTENSION_STRING);
    }

    private void initComponents() {
        // Import and export receive the event so their file choosers can use the clicked button as
        // parent.
        loadButton.addActionListener(e -> doLoadLayout());

        deleteButton.addActionListener(e -> doDeleteLayout());

        convertButton.addActionListener(e -> doConvertLayoutToDocking());

        importButton.addActionListener(e -> doImportLayout(e));

        exportButton.addActionListener(e -> doExportLayout(e));

        CellConstraints cell = new CellConstraints();

        // create the button panel to contain the load and delete buttons
        JPanel buttonPanel = new JPanel(new FormLayout("5dlu, fill:default, 5dlu", "5dlu:grow, default, 5dlu, default, 5dlu, default, 10dlu, default, 10dlu, default, 5dlu, default, 5dlu:grow"));
        // Rows 2, 4 and 6 hold load, delete and convert, row 8 a separator, rows 10 and 12 import
        // and export; the growing first and last rows center the group vertically.
        buttonPanel.add(loadButton, cell.xy(2, 2));
        buttonPanel.add(deleteButton, cell.xy(2, 4));
        buttonPanel.add(convertButton, cell.xy(2, 6));
        buttonPanel.add(new JSeparator(SwingConstants.HORIZONTAL), cell.xy(2, 8));
        buttonPanel.add(importButton, cell.xy(2, 10));
        buttonPanel.add(exportButton, cell.xy(2, 12));

        // Row classes handed to the hot key panel; the listener added below updates the Load
        // button on each selection change.
        List<Class<?>> typeList = new ArrayList<>();
        typeList.add(ExtendedProperties.class);
        typeList.add(LayoutDialog.class);
        typeList.add(OrderAction.class);
        hkPanel = new HotKeyPanel(1, typeList, null);
        hkPanel.addHotKeyPanelListener(new ContainerLayoutListener());

        // The hot key panel takes the growing left column, and the button panel sits in the
        // fixed-width column to its right.
        setLayout(new FormLayout("5px, fill:default:grow, 5px, default, 5px", "5px, fill:default:grow, 10px"));
        add(hkPanel, cell.xy(2, 2));
        add(buttonPanel, cell.xy(4, 2));
    }

    private void initListeners() {
        // WHEN_IN_FOCUSED_WINDOW makes Delete work whenever the window has focus; the action
        // checks deleteButton so the key obeys the same enabled state, doing nothing for the
        // locked layout, for example.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), DELETE_LAYOUT_ACTION);
        getActionMap().put(DELETE_LAYOUT_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (deleteButton.isEnabled()) {
                    doDeleteLayout();
                }
            }
        });
    }

    /**
     * Column 0 gives 25, columns 1 and 2 give 100, and any other column keeps the starting value
     * of 25.
     */
    public int getPreferredColumnWidth(int column) {
        int returnValue = 25;

        switch (column) {
            case 0:
                returnValue = 25;
                break;
            case 1:
                returnValue = 100;
                break;
            case 2:
                returnValue = 100;
                break;
        }
        return returnValue;
    }

    /**
     * ensures that the specified file name contains the proper file extension.
     * if not, it will append the correct extension.
     *
     * @param someFile the file to verify
     * @return File the new Filename with the correct file extension
     */
    public File verifyNewFile(File someFile) {
        // A null file becomes a fixed default name, resolved against the working directory by
        // getAbsolutePath below.
        if (someFile == null) {
            someFile = new File("uknown_layout." + LAYOUT_EXTENSION_STRING);
        }

        String fileName = someFile.getAbsolutePath();

        // Only the name part is checked, so a dot in a parent directory does not count:
        // "my.dir/plan" gets the default extension, while "plan.txt" is kept with its own
        // extension.
        int extIndex = someFile.getName().lastIndexOf('.');

        if (extIndex < 0) {
            fileName += getFileFilter().getDefaultExtension();
        }

        someFile = new File(fileName);

        return someFile;
    }

    /**
     * changes a property file to have a different prefix on all keys (used for
     * the layout name). The Name property is also updated to reflect the file name.
     *
     * @param inProps     a property list to be modified
     * @param oldFileName the name string that needs to be changed
     * @param newFileName the name string used to replace the oldFileName
     * @return a new Properties object with the keys modified if the names
     * differ, in which case the input Properties are cleared; otherwise
     * the input Properties
     */
    private Properties patchPropertiesFile(Properties inProps, String oldFileName, String newFileName) {
        // When either name is null, or both names match after cleanup, the input object itself is
        // returned unchanged.
        Properties outProps = inProps;

        if ((oldFileName != null) && (newFileName != null)) {
            // Both names lose their last extension and have unsafe characters replaced before
            // comparison; e.g. old "Trade:1" and new "Trade-1.lpf" both become "Trade-1", so
            // nothing is rewritten.
            int extensionStart = oldFileName.lastIndexOf('.');

            if (extensionStart > -1) {
                oldFileName = oldFileName.substring(0, extensionStart);
            }

            extensionStart = newFileName.lastIndexOf('.');

            if (extensionStart > -1) {
                newFileName = newFileName.substring(0, newFileName.lastIndexOf('.'));
            }

            oldFileName = madeSafe(oldFileName);
            newFileName = madeSafe(newFileName);

            if (!oldFileName.equals(newFileName)) {
                outProps = (Properties) inProps.clone();
                outProps.put("Name", newFileName);

                // Keys are enumerated from the original while the clone is edited, so removing and
                // adding keys does not disturb the enumeration.
                Enumeration<Object> keys = inProps.keys();

                while (keys.hasMoreElements()) {
                    String oldKeyString = (String) keys.nextElement();
                    // Only the first match in each key is replaced, and quoting keeps "." or "$"
                    // in names literal; e.g. with old "Alpha" and new "Beta", key "Alpha.Width"
                    // becomes "Beta.Width", and "MyAlpha" becomes "MyBeta" as well.
                    int substringLoc = oldKeyString.indexOf(oldFileName);

                    if (substringLoc > -1) {
                        String newKeyString = oldKeyString.replaceFirst(Pattern.quote(oldFileName), Matcher.quoteReplacement(newFileName));
                        Object value = outProps.remove(oldKeyString);
                        outProps.put(newKeyString, value);
                    }
                }

                // Once the clone has taken over, the caller's object is emptied, so callers must
                // use the returned Properties.
                inProps.clear();
                inProps = null;
            }
        }

        return outProps;
    }

    private void notifyLayoutImported(Properties loadedProps) {
        // doImportLayout has set "Name" from the file name; it is looked up in collection 1 of the
        // master user.
        String nameString = loadedProps.getProperty("Name");
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(1);
        SettingsData existingSD = sc.get(nameString);
        HotKeyTable hkTable = getHotKeyTable();
        boolean overwriteSettings = true;

        // On a name clash, Yes removes the old table row, if found, and the old settings entry
        // before inserting; No skips the insert and leaves everything as it was.
        if (existingSD != null) {
            // display message
            String message = OVERWRITE_MESSAGE.replaceFirst("%s", Matcher.quoteReplacement(nameString));
            int result = JOptionPane.showConfirmDialog(this, message, OVERWRITE_TITLE, JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                // Removing existing layout properties from tables
                int rowNum = hkTable.getRowByName(nameString);
                if (rowNum > -1) {
                    hkTable.deleteRow(rowNum);
                }
                sc.remove(existingSD);

            } else {
                overwriteSettings = false;
            }
        }

        if (overwriteSettings) {
            hkTable.insertExternalProperties(loadedProps);
        }
    }

    private DataSource getUserData() {
        return UserData.getMasterUser();
    }

    /**
     * Inserts the layout name into a string passed in
     *
     * @return the string passed in with the layout name in place of its first argument
     */
    private String insertLayoutName(String message, String layoutName) {
        // MessageFormat treats single quotes in the message as quoting, and the layout name fills
        // the {0} placeholder.
        MessageFormat newMessage = new MessageFormat(message);

        return newMessage.format(new Object[]{layoutName});
    }

    /**
     * determines if a list of row selections are valid for this dialog. If
     * nothing is selected or any selected row is not a layout row, the list of
     * selections is invalid.
     */
    private boolean verifyValidLayoutSelections(int[] rows) {
        // Starts false, so an empty selection is invalid; the first row without LayoutProperties
        // sets false and ends the scan, e.g. rows {3, 5} where 5 is not a layout row gives false.
        boolean valid = false;

        for (int row : rows) {
            ExtendedProperties extProps = hkPanel.getExtendedProperties(row);

            if ((extProps == null) || !(extProps instanceof LayoutProperties)) {
                valid = false;
                break;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    //===================Public methods ======================== //

    public void doLoadLayout() {
        final LayoutProperties props = hkPanel.getSelectedLayout();

        // Nothing happens when no layout row is selected.
        if (props != null) {
            // we want to load the selected layout
            saveSettings();
            String layoutName = props.getDisplayLayoutName();

            SettingsEvent event = new SettingsEvent(this, layoutName, 4, null);
            // The layout switch is left to whatever handles this event; this method only sends the
            // name and updates the menu's current layout.
            EventRegistry.postEvent("SettingsEvent", event);

            MainMenuPopup.setCurrentLayout(layoutName);
            parentFrame.dispose();
        }
    }

    /**
     * doConvertLayoutToDocking() converts all layouts to docking mode after
     * the user confirms
     */
    public void doConvertLayoutToDocking() {
        String msg = "Are you sure you want to convert ALL layouts to 'Docking Mode'?";
        // The question and the user's answer are written to the log.
        LogFile2.println("Are you sure you want to convert ALL layouts to 'Docking Mode'?");
        int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to convert ALL layouts to 'Docking Mode'?", "Convert to Docking Mode", JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION) {
            LogFile2.println("User selected 'No'");
            return;
        }
        LogFile2.println("User selected 'Yes'");

        //
        // Set flag so, if necessary, the system bar does not appear, bottom
        // left of screen
        //
        DockingLayout.initDockingLayoutNotVisible();

        String user = UserData.getMasterUser().getUserID();
        String domain = UserData.getMasterUser().getDomain();

        // The master user's ID and domain and collection 1 go to SDAdminTabConvertLayouts, which
        // fills addVec and removeVec.
        SettingsCollection sc = ExtendedSettingsData.getSettingsCollection(1);

        Vector<HasASettingsData> removeVec = new Vector<>();
        Vector<HasASettingsData> addVec = new Vector<>();

        SDAdminTabConvertLayouts.loadVecsForConvertLayoutsToDockingMode(addVec, removeVec, sc, user, domain);

        // Old entries are deleted first, then the converted ones are saved through the same master
        // user.
        if (!removeVec.isEmpty()) {
            removeVec.forEach(sd -> UserData.getMasterUser().deleteSetting(sd.getSettingsData()));
        }

        if (!addVec.isEmpty()) {
            addVec.forEach(sd -> UserData.getMasterUser().saveSetting(sd.getSettingsData()));
        }

        // Look-and-feel preferences are then saved with docking as the frame type.
        LAFPrefsPanelGeneral.save2(true, NFrameType.DOCKING);
    }

    /**
     * doDeleteLayout() is used to delete all of the selected layouts from the
     * layout table
     */
    public void doDeleteLayout() {
        DataSource userData = UserData.getMasterUser();
        final int deleteRows[] = hkPanel.getSelectedRows();

        if (verifyValidLayoutSelections(deleteRows)) {

            String deleteMessage;

            // A single row gets a message naming its layout; two or more rows get the general
            // message.
            if (deleteRows.length == 1) {
                ExtendedProperties extProps = hkPanel.getExtendedProperties(deleteRows[0]);
                String layoutName = extProps.getPropertyKey();
                deleteMessage = insertLayoutName(DELETE_LAYOUT_MESSAGE_SINGLE, layoutName);
            } else {
                deleteMessage = DELETE_LAYOUT_MESSAGE_MULTIPLE;
            }

            int result = JOptionPane.showConfirmDialog(this, deleteMessage, DELETE_LAYOUT_TITLE, JOptionPane.YES_NO_OPTION);

            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            ExtendedProperties extProps = null;

            //first pull out all the layouts from the properties and delete
            for (int row : deleteRows) {
                extProps = hkPanel.getExtendedProperties(row);

                String layoutName = extProps.getPropertyKey();
                LayoutSettingsData layout = (LayoutSettingsData) ExtendedSettingsData.getSettingsCollection(1).get(layoutName);
                if (layout != null) {
                    if (layout.isFastLoad()) {
                        EventRegistry.postEvent("DeletePreloadedLayout", new DeletePreloadedLayoutEvent(this, layout));
                    }
                    userData.deleteSetting(layout);
                }
                //now remove the layout itself
                LayoutProperties.removeLayout(layoutName);

            }
            // Table rows are dropped in one call after the loop, so the row indexes stay valid
            // while the loop reads through them.
            hkPanel.deleteRows(deleteRows);
        }
    }

    /**
     * Lets the user pick a layout properties file and imports it.
     *
     * @param e the action event whose source parents the file chooser
     */
    public void doImportLayout(ActionEvent e) {
        // A null last path makes the chooser open in its default directory.
        JFileChooser chooser = new JFileChooser(getLastPath());

        // force the font since this might be an unicode font
        View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
        chooser.setFileFilter(getFileFilter());

        int returnVal = chooser.showOpenDialog((Component) e.getSource());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
                try (FileInputStream fileStream = new FileInputStream(selectedFile)) {
                    // The layout name is the file name up to its last dot, e.g. "Trade.v2.lpf"
                    // gives "Trade.v2"; it is put after loading, so it overrides any "Name" inside
                    // the file.
                    String layoutName = selectedFile.getName();

                    if (layoutName.indexOf('.') != -1) {
                        layoutName = layoutName.substring(0, layoutName.lastIndexOf('.'));
                    }

                    Properties loadedLayoutProps = new Properties();
                    loadedLayoutProps.load(fileStream);
                    loadedLayoutProps.put("Name", layoutName);

                    // Reached only if loading succeeded; on an error the message and stack trace
                    // are printed and nothing is imported.
                    notifyLayoutImported(loadedLayoutProps);
                } catch (FileNotFoundException e1) {
                    System.err.println("Unable to open layout file " + selectedFile.getAbsolutePath());
                    e1.printStackTrace();
                } catch (IOException e2) {
                    System.err.println("Unable to load properties file " + selectedFile.getAbsolutePath());
                    e2.printStackTrace();
                }
                // The path is remembered even when reading the file failed.
                setLastPath(selectedFile.getAbsolutePath());
            }
        }
    }

    public void doExportLayout(ActionEvent e) {
        // Nothing happens without a selected layout; its stored properties are looked up in
        // collection 1 by internal layout name.
        LayoutProperties props = hkPanel.getSelectedLayout();

        if (props != null) {
            DataSource userData = getUserData();
            String layoutName = props.getLayoutName();
            SettingsData layout = userData.getSettingsCollection(1).get(layoutName);
            Properties saveProps = layout.getProperties();

            /*Now show the Export dialog*/
            JFileChooser chooser = new JFileChooser(getLastPath());
            // A separate filter with the same extension as the shared one.
            LayoutFileFilter filter = new LayoutFileFilter();
            filter.addExtension(LAYOUT_EXTENSION_STRING);
            chooser.setFileFilter(filter);

            // force the font since this might be a unicode font
            View.changeFontStatic(chooser, LAFSettings.getDialog_UniCode_Font());
            // The suggestion is the display name with unsafe characters replaced, plus the
            // extension.
            chooser.setSelectedFile(new File(madeSafe(props.getDisplayLayoutName()) + "." + LAYOUT_EXTENSION_STRING));

            int returnVal = chooser.showSaveDialog((Component) e.getSource());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                if (selectedFile != null) {
                    File layoutFile = verifyNewFile(selectedFile);
                    // Keys are renamed from the display name to the chosen file name: exporting
                    // "Alpha" as "Beta.lpf" writes keys prefixed "Beta" and Name=Beta, while
                    // keeping the suggested name writes them unchanged.
                    saveProps = patchPropertiesFile(saveProps, props.getDisplayLayoutName(), chooser.getName(layoutFile));

                    try (FileOutputStream fileStream = new FileOutputStream(layoutFile)) {
                        // The header names the internal layout name, which can differ from the
                        // display name used for the file.
                        saveProps.store(fileStream, STRING_LAYOUT_HEADER + layoutName);
                    } catch (FileNotFoundException e1) {
                        System.err.println("Failed to create layout properties files");
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        System.err.println("Failed to save layout properties");
                        e2.printStackTrace();
                    }

                    // The remembered path is the file after verifyNewFile, with any added
                    // extension.
                    setLastPath(layoutFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * replaces any character that may cause a file system error
     *
     * @return String, a string that is safe to use as a file name
     */
    private String madeSafe(String text) {
        // Each of \ / : * ? " < > | becomes "-", e.g. "A/B:C" gives "A-B-C"; other characters are
        // kept.
        return text.replaceAll("[\\\\/:*?\"<>|]", "-");
    }

    /**
     * determines if a layout row is selected so we can enable the delete
     * button
     */
    public void propertiesSelected(ExtendedProperties properties) {
        // Delete is enabled only for layout rows other than the locked layout; any other
        // selection, null included, disables it.
        boolean enableDelete = false;

        if (properties instanceof LayoutProperties) {
            String layoutName = properties.getPropertyKey();
            //make sure the user doesn't delete the base layout
            if (layoutName.equalsIgnoreCase(LOCKED_LAYOUT_NAME)) {
                enableDelete = false;
            } else {
                enableDelete = true;
            }
        }
        deleteButton.setEnabled(enableDelete);
    }

    /**
     * commits the hot key panel properties and reactivates the global hot key
     * listener.
     */
    public void saveSettings() {
        // Properties are committed before the global hot key listener is turned back on.
        hkPanel.commitProperties();
        GlobalHotKeyManager.activateHotKeyListener(true);
    }

    /**
     * Keeps Load enabled unless the selected layout was made for the other frame mode; rows that
     * are not layouts leave it enabled.
     */
    class ContainerLayoutListener
            implements HotKeyPanelListener {

        @Override
        public void selectionChanged(ExtendedProperties extendedProperties, int tableRowIndex, DefaultMutableTreeNode currentNodeSelection) {
            boolean loadBtnSet = false;
            if (extendedProperties instanceof LayoutProperties) {
                LayoutProperties props = (LayoutProperties) extendedProperties;
                String layoutName = props.getLayoutName();
                LayoutSettingsData settingsData = LayoutSettingsData.getSettingsDataForName(layoutName);
                // A "ContainerLayoutId" of "DockingLayout" marks a docking layout; it is compared
                // with whether the frame holding this panel is docking.
                String layoutId = settingsData.get("ContainerLayoutId");
                boolean isDockLayoutId = "DockingLayout".equals(layoutId);
                boolean isDocking = ILFrame.isDocking(LayoutPanel.this);

                // a layout can only be loaded in the frame mode it was made for
                if ((!isDockLayoutId && isDocking) || (isDockLayoutId && !isDocking)) {
                    loadButton.setEnabled(false);
                    loadBtnSet = true;
                }
            }

            // Load is re-enabled for every other selection, so a disable from an earlier selection
            // does not stick.
            if (!loadBtnSet) {
                loadButton.setEnabled(true);
            }

        }
    }
}
