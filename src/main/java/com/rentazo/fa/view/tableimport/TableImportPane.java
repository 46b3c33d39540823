/*
 * Builds the table-import options pane: a start-row spinner, delimiter check boxes and a template
 * chooser stacked above a preview table, which does the parsing. Check-box clicks rebuild the
 * delimiter string and reparse right away. Start-row edits are debounced by a two-second
 * single-shot timer, or applied at once when the field loses focus. Templates are SettingsData
 * records in the master user's settings collection 9, holding the start row, a bit mask of the
 * check boxes and whatever the preview table adds. The last template chosen is kept in a static
 * reference and reselected when a new pane is built.
 */
package com.rentazo.fa.view.tableimport;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TableImportPane extends JPanel implements ActionListener, ItemListener
{
    /**
     * Contains the name of the last selected template. This is remembered per session and used to pre-populate the
     * templatesComboBox when a new instance of the TableImportPane is constructed.
     */
    public static final AtomicReference<String> LAST_SELECTED_TEMPLATE = new AtomicReference<String>();

    /**
     * Resolved once at class load; every label constant below reads from it, so it must stay
     * declared above them, since static fields initialise in textual order.
     */
    public static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String DELIMITER_TITLE = theStringBundle.getString("TIP_Delimiters_Str");

    private static final String TAB_STRING = theStringBundle.getString("TIP_Tab_Str");

    private static final String SPACE_STRING = theStringBundle.getString("TIP_Space_Str");

    private static final String COMMA_STRING = theStringBundle.getString("TIP_Comma_Str");

    private static final String SEMICOLON_STRING = theStringBundle.getString("TIP_Semicolon_Str");

    private static final String CONSECUTIVE_PROMPT = theStringBundle.getString("TIP_ConsecutiveDelimiters_Str");

    private static final String SAVEAS_STRING = theStringBundle.getString("TIP_SaveAs_Str");

    private static final String PREVIEW_STRING = theStringBundle.getString("TIP_Preview_Str");

    private static final String TEMPLATES_STRING = theStringBundle.getString("TIP_Templates_Str");

    private static final String SAVE_MESSAGE = theStringBundle.getString("TIP_Save_Msg");

    private static final String SETTING_EXISTS_MSG = theStringBundle.getString("TIP_SettingExists_Msg");

    private static final String DELETE_STRING = theStringBundle.getString("TIP_Delete_Str");

    private static final String ROW_START_STRING = theStringBundle.getString("TIP_RowStart_Str");

    private static final String ROW_START_TITLE = theStringBundle.getString("TIP_RowStart_Title");

    public static final String SYMBOL = theStringBundle.getString("TMSRN_Symbol");

    private static final String EMPTY_STRING = "";

    /**
     * The four delimiter characters are appended in a fixed order (tab, space, comma, semicolon)
     * by DelimitersChanged to form the string passed to the preview table.
     */
    private static final String TAB_DELIMETER = "\t"; //$NON-NLS-1$

    private static final String SPACE_DELIMETER = " "; //$NON-NLS-1$

    private static final String COMMA_DELIMETER = ","; //$NON-NLS-1$

    private static final String SEMICOLON_DELIMETER = ";"; //$NON-NLS-1$

    /**
     * Keys under which saveLayout stores, and loadLayout reads, the check-box bit mask and the
     * zero-based start row.
     */
    private static final String CHECK_BOX_OPTIONS_LID = "TIPcbOptions";

    private static final String START_ROW_LID = "TIPcbStartRow";

    /**
     * One bit per check box: tab 1, space 2, comma 4, semicolon 8, consecutive 16. For example,
     * tab plus comma plus consecutive saves as 1|4|16 = 21.
     */
    private static final int TAB_MASK = 1 << 0x00;

    private static final int SPACE_MASK = 1 << 0x01;

    private static final int COMMA_MASK = 1 << 0x02;

    private static final int SEMICOLON_MASK = 1 << 0x03;

    private static final int CONSECUTIVE_MASK = 1 << 0x04;

    protected static Font dialogFont = FontList.getMasterList().getFont("Dialog");

    protected JPanel promptPanel = new JPanel();

    private JCheckBox tabCB = new JCheckBox(TAB_STRING);

    private JCheckBox spaceCB = new JCheckBox(SPACE_STRING);

    private JCheckBox commaCB = new JCheckBox(COMMA_STRING);

    private JCheckBox semicolonCB = new JCheckBox(SEMICOLON_STRING);

    private JCheckBox consecutiveCB = new JCheckBox(CONSECUTIVE_PROMPT);

    protected JComboBox templatesComboBox = new JComboBox();

    private JButton saveAsButton = new JButton(SAVEAS_STRING);

    private JButton deleteButton = new JButton(DELETE_STRING);

    /**
     * Shows the start row as a one-based number; getStartingRow converts it to zero-based.
     */
    protected SizeIncrementEditor startRowSpinner = new SizeIncrementEditor();

    /**
     * Created in addComponents; most public methods here just delegate to it, so it must exist
     * before they are called.
     */
    protected TIPreviewTable importPreviewTable;

    /**
     * Shared by all five check boxes, and called directly by loadLayout, because setSelected fires
     * no action events.
     */
    private DelimitersChanged delimitersChanged = new DelimitersChanged();

    /**
     * Kept in a field so itemStateChanged can remove and re-add the very same instance, and so the
     * focus listener can find its timer by type.
     */
    protected RowChanging rowChangeListener = new RowChanging();

    /**
     * Order matters: the prompt panel needs its layout before children are added. The template is
     * restored last, after the combo box already has its item listener.
     */
    public TableImportPane(TIColumnDefinitions columnDefinitions, String inData)
    {
        createPromptPanel();
        addComponents(columnDefinitions, inData);
        // Because the listener is already registered, a stored name that matches a list entry
        // fires itemStateChanged and loads that template. On a non-editable combo, a name not in
        // the list changes nothing.
        templatesComboBox.setSelectedItem(LAST_SELECTED_TEMPLATE.get());
    }

    public void createPromptPanel()
    {
        BoxLayout promptLayout = new BoxLayout(promptPanel, BoxLayout.Y_AXIS);
        promptPanel.setLayout(promptLayout);
    }

    /**
     * The preview table must be built before createStartRowPanel runs, because the spinner's
     * maximum is read from the table's row count.
     */
    public void addComponents(TIColumnDefinitions columnDefinitions, String inData)
    {
        tabCB.setFont(dialogFont);
        spaceCB.setFont(dialogFont);
        commaCB.setFont(dialogFont);
        semicolonCB.setFont(dialogFont);
        consecutiveCB.setFont(dialogFont);
        tabCB.addActionListener(delimitersChanged);
        spaceCB.addActionListener(delimitersChanged);
        commaCB.addActionListener(delimitersChanged);
        semicolonCB.addActionListener(delimitersChanged);
        consecutiveCB.addActionListener(delimitersChanged);
        initCheckBoxInsets(tabCB);
        initCheckBoxInsets(spaceCB);
        initCheckBoxInsets(commaCB);
        initCheckBoxInsets(semicolonCB);
        initCheckBoxInsets(consecutiveCB);
        CellConstraints cell = new CellConstraints();
        JPanel delimiterPanel = new JPanel(new FormLayout(
                "5px, default, 12dlu, default, 10dlu, default, 10dlu, default, 5px", // columns
                "2px, default, 5dlu, default, 2px")); // rows
        delimiterPanel.add(tabCB, cell.xy(2, 2));
        delimiterPanel.add(commaCB, cell.xy(4, 2));
        delimiterPanel.add(spaceCB, cell.xy(6, 2));
        delimiterPanel.add(semicolonCB, cell.xy(8, 2));
        delimiterPanel.add(consecutiveCB, cell.xyw(2, 4, 7, "L,C"));
        delimiterPanel.setBorder(getPanelBorder(DELIMITER_TITLE));
        populateTemplatesCB();
        templatesComboBox.addItemListener(this);
        templatesComboBox.setFont(dialogFont);
        saveAsButton.setFont(dialogFont);
        deleteButton.setFont(dialogFont);
        saveAsButton.addActionListener(this);
        deleteButton.addActionListener(this);
        JPanel templatesPanel = new JPanel(new FormLayout(
                "5px, fill:default:grow, 2dlu, default, 2dlu, default, 5px", // columns
                "4px, default, 3px")); // rows
        templatesPanel.setBorder(getPanelBorder(TEMPLATES_STRING));
        templatesPanel.add(templatesComboBox, cell.xy(2, 2));
        templatesPanel.add(saveAsButton, cell.xy(4, 2));
        templatesPanel.add(deleteButton, cell.xy(6, 2));
        importPreviewTable = new TIPreviewTable(this, columnDefinitions, inData, EMPTY_STRING);
        importPreviewTable.setBorder(getPanelBorder(PREVIEW_STRING));
        JPanel startRowPanel = createStartRowPanel();
        promptPanel.add(startRowPanel);
        promptPanel.add(delimiterPanel);
        promptPanel.add(templatesPanel);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(promptPanel, BorderLayout.NORTH);
        mainPanel.add(importPreviewTable, BorderLayout.CENTER);
        // Applied to the whole assembled tree, so the dialog font set on individual controls above
        // can be overridden here.
        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        setComponentNames();
    }

    /**
     * Zero margins keep the check boxes tight inside the form-layout cells.
     */
    private void initCheckBoxInsets(final JCheckBox checkbox)
    {
        NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
    }

    /**
     * Gives each control a fixed name that Component.getName returns.
     */
    private void setComponentNames()
    {
        tabCB.setName("table.import.cb.tab");
        spaceCB.setName("table.import.cb.space");
        commaCB.setName("table.import.cb.comma");
        semicolonCB.setName("table.import.cb.semicolon");
        consecutiveCB.setName("table.import.cb.consecutive");
        templatesComboBox.setName("table.import.combo.templates");
        saveAsButton.setName("table.import.button.saveas");
        deleteButton.setName("table.import.button.delete");
        startRowSpinner.getTextField().setName("table.import.tf.startrow");
    }

    /**
     * Rebuilds the list from scratch: a blank first entry, then the stored template names, sorted.
     * With no master user or no collection, only the blank entry remains.
     */
    protected void populateTemplatesCB()
    {
        templatesComboBox.removeAllItems();
        templatesComboBox.addItem(EMPTY_STRING);
        DataSource masterUser = UserData.getMasterUser();
        if (masterUser != null)
        {
            SettingsCollection tableImportSettings = masterUser.getSettingsCollection(9);
            if (tableImportSettings != null)
            {
                // The array is sized from size() and filled from the enumeration, so both must
                // report the same number of elements.
                String[] importStrings = new String[tableImportSettings.size()];
                Enumeration<SettingsData> enumeration = tableImportSettings.elements();
                int i = 0;
                while (enumeration.hasMoreElements())
                {
                    SettingsData settings = enumeration.nextElement();
                    String name = settings.getName();
                    importStrings[i] = name;
                    ++i;
                }
                Util.sortStringArray(importStrings, true);
                for (int i1 = 0; i1 < importStrings.length; i1++)
                {
                    templatesComboBox.addItem(importStrings[i1]);
                }
            }
        }
    }

    /**
     * The spinner accepts 1 up to the preview table's row count at the time of construction, in
     * steps of 1, and starts at 1.
     */
    protected JPanel createStartRowPanel()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel startRowPanel = new JPanel();
        mainPanel.setBorder(getPanelBorder(ROW_START_TITLE));
        JLabel startRowLabel = new JLabel(ROW_START_STRING);
        startRowLabel.setFont(dialogFont);
        startRowSpinner.setFont(dialogFont);
        startRowPanel.add(startRowLabel);
        startRowPanel.add(Box.createHorizontalStrut(10));
        startRowSpinner.setIncrement(1);
        int numRows = importPreviewTable.getRowCount();
        startRowSpinner.setMaximum(numRows);
        startRowSpinner.setDefaultSize(1);
        startRowSpinner.setMinimum(1.0);
        startRowSpinner.setColumns(5);
        startRowSpinner.addChangeListener(rowChangeListener);
        // Applies an edited start row as soon as focus leaves the field, rather than waiting for
        // the debounce timer.
        startRowSpinner.getTextField().addFocusListener(new FocusListener()
        {
            private int startRow;

            public void focusGained(FocusEvent e)
            {
                // Remembers the value on entry so that leaving the field without a change does
                // nothing.
                startRow = startRowSpinner.getInteger();
            }

            public void focusLost(FocusEvent e)
            {
                // Temporary focus losses, such as switching windows, are ignored.
                if (!e.isTemporary())
                {
                    int currentValue = startRowSpinner.getInteger();
                    if (startRow == currentValue)
                    {
                        return;
                    }
                    // Stops any pending debounced reparse so the change is not parsed twice. Only
                    // the first running RowChanging timer found is stopped.
                    ChangeListener[] listener = startRowSpinner.getChangeListeners();
                    for (ChangeListener cl : listener)
                    {
                        if (cl instanceof TableImportPane.RowChanging)
                        {
                            Timer t = ((TableImportPane.RowChanging) cl).getTimer();
                            if (t != null && t.isRunning())
                            {
                                synchronized (t)
                                {
                                    t.stop();
                                }
                                break;
                            }
                        }
                    }
                    importPreviewTable.setHasParsingErrors(false);
                    // The table's starting row is zero-based and the spinner is one-based. For
                    // example, a spinner value of 4 with a table starting row of 3 means the row
                    // is already applied, so no parse is done. This path parses without ignoring
                    // headers, unlike the timer path.
                    if (importPreviewTable.getStartingRow() + 1 != currentValue)
                    {
                        parseData();
                    }
                }
            }
        });
        startRowPanel.add(startRowSpinner);
        startRowPanel.add(Box.createHorizontalGlue());
        mainPanel.add(startRowPanel, BorderLayout.WEST);
        return mainPanel;
    }

    /**
     * The following methods pass straight through to the preview table.
     */
    public void setDelimiters(String delimiters)
    {
        importPreviewTable.setDelimiters(delimiters);
    }

    public void parseData()
    {
        parseData(false);
    }

    public void parseData(boolean ignoreHeaders)
    {
        importPreviewTable.parseData(ignoreHeaders);
    }

    public void setTreatConsecutiveDelimitersAsOne(boolean treatConsecutiveDelimitersAsOne)
    {
        importPreviewTable.setTreatConsecutiveDelimitersAsOne(treatConsecutiveDelimitersAsOne);
    }

    protected boolean entriesAreValid()
    {
        return importPreviewTable.entriesAreValid();
    }

    public TIColumnDefinitionEntry[] getSelectedColumns()
    {
        return importPreviewTable.getSelectedColumns();
    }

    public List<String>[] getSelectedRowData()
    {
        return importPreviewTable.getSelectedRowData();
    }

    /**
     * Debounces spinner changes. The timer is created on the first change, and each later change
     * restarts it, so the reparse runs two seconds after the last change.
     */
    class RowChanging implements ChangeListener
    {
        private Timer timer = null;

        public void stateChanged(ChangeEvent e)
        {
            if (timer == null)
            {
                // Single-shot: 2000 ms after start or the latest restart, RowChanged fires once.
                timer = new Timer(2000, new RowChanged());
                timer.setRepeats(false);
                timer.start();
            }
            else
            {
                synchronized (timer)
                {
                    timer.restart();
                }
            }
        }

        /**
         * Returns null until the spinner has changed at least once.
         */
        public Timer getTimer()
        {
            return timer;
        }
    }

    public void cleanup()
    {
        importPreviewTable.cleanup();
    }

    /**
     * Runs on timer expiry: clears parse errors and reparses with ignoreHeaders set to true.
     */
    class RowChanged implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            importPreviewTable.setHasParsingErrors(false);
            parseData(true);
        }
    }

    /**
     * Rebuilds the delimiter string from the check boxes; for example, tab plus semicolon gives
     * "\t;", and no boxes give an empty string.
     */
    class DelimitersChanged implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            StringBuffer delimitersSB = new StringBuffer();
            if (tabCB.isSelected())
            {
                delimitersSB.append(TAB_DELIMETER);
            }
            if (spaceCB.isSelected())
            {
                delimitersSB.append(SPACE_DELIMETER);
            }
            if (commaCB.isSelected())
            {
                delimitersSB.append(COMMA_DELIMETER);
            }
            if (semicolonCB.isSelected())
            {
                delimitersSB.append(SEMICOLON_DELIMETER);
            }
            // Both settings are pushed to the table before parsing, so the parse sees the current
            // combination.
            setTreatConsecutiveDelimitersAsOne(consecutiveCB.isSelected());
            setDelimiters(delimitersSB.toString());
            parseData();
        }
    }

    /**
     * The buttons' action commands default to their label text, which is how the two buttons are
     * told apart here.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (SAVEAS_STRING.equals(command))
        {
            // The dialog is pre-filled with the current selection. Cancel returns null, and
            // nothing happens.
            String templateName = JOptionPane.showInputDialog(this, SAVE_MESSAGE, templatesComboBox.getSelectedItem());
            if (templateName != null)
            {
                if (templateName.length() > 0)
                {
                    boolean saveit = true;
                    if (settingExists(templateName))
                    {
                        // Only YES overwrites; NO, CANCEL or closing the dialog keeps the existing
                        // template.
                        int option = JOptionPane.showConfirmDialog(this, SETTING_EXISTS_MSG);
                        if (option != JOptionPane.YES_OPTION)
                        {
                            saveit = false;
                        }
                    }
                    if (saveit)
                    {
                        saveTemplateAs(templateName);
                    }
                }
                else
                {
                    // An empty name re-runs this same event, which still carries the save-as
                    // command, so the name prompt appears again until a name is given or the
                    // dialog is cancelled.
                    actionPerformed(e);
                }
            }
        }
        else if (DELETE_STRING.equals(command))
        {
            deleteCurrentSetting();
        }
        return;
    }

    /**
     * Returns false when there is no master user, no collection, or no entry with that name.
     */
    protected boolean settingExists(String settingsName)
    {
        boolean exists = false;
        DataSource masterUser = UserData.getMasterUser();
        if (masterUser != null)
        {
            SettingsCollection tableImportSettings = masterUser.getSettingsCollection(9);
            if (tableImportSettings != null)
            {
                SettingsData currentSetting = tableImportSettings.get(settingsName);
                if (currentSetting != null)
                {
                    exists = true;
                }
            }
        }
        return exists;
    }

    /**
     * Removes the template from storage and from the combo box only when a stored setting matches
     * the selected name; otherwise nothing changes.
     */
    protected void deleteCurrentSetting()
    {
        String currentSettingString = (String) templatesComboBox.getSelectedItem();
        if (currentSettingString != null)
        {
            DataSource masterUser = UserData.getMasterUser();
            if (masterUser != null)
            {
                SettingsCollection tableImportSettings = masterUser.getSettingsCollection(9);
                if (tableImportSettings != null)
                {
                    SettingsData currentSetting = tableImportSettings.get(currentSettingString);
                    if (currentSetting != null)
                    {
                        masterUser.deleteSetting(currentSetting);
                        templatesComboBox.removeItem(currentSettingString);
                    }
                }
            }
        }
    }

    /**
     * The layout is written into the new record before saving. Without a master user nothing is
     * persisted, but the list is still rebuilt.
     */
    protected void saveTemplateAs(String templateName)
    {
        SettingsData settingsData = new SettingsData(9, templateName);
        saveLayout(settingsData);
        DataSource masterUser = UserData.getMasterUser();
        if (masterUser != null)
        {
            masterUser.saveSetting(settingsData);
        }
        // After the rebuild, selecting the saved name goes through itemStateChanged, which loads
        // the template back and records it as the last selected one.
        populateTemplatesCB();
        templatesComboBox.setSelectedItem(templateName);
    }

    /**
     * Stores the start row zero-based: a spinner value of 3 is saved as 2. The preview table then
     * adds its own entries to the same record.
     */
    protected void saveLayout(SettingsData settingsData)
    {
        int startRow = getStartingRow();
        settingsData.putInt(START_ROW_LID, startRow);
        int options = 0;
        if (tabCB.isSelected())
        {
            options |= TAB_MASK;
        }
        if (spaceCB.isSelected())
        {
            options |= SPACE_MASK;
        }
        if (commaCB.isSelected())
        {
            options |= COMMA_MASK;
        }
        if (semicolonCB.isSelected())
        {
            options |= SEMICOLON_MASK;
        }
        if (consecutiveCB.isSelected())
        {
            options |= CONSECUTIVE_MASK;
        }
        settingsData.putInt(CHECK_BOX_OPTIONS_LID, options);
        importPreviewTable.saveLayout(settingsData);
    }

    /**
     * Ignores a null or empty name, a missing master user or collection, and names with no stored
     * setting.
     */
    protected void loadTemplate(String templateName)
    {
        DataSource masterUser = UserData.getMasterUser();
        if (masterUser != null && templateName != null && templateName.length() > 0)
        {
            SettingsCollection tableImportSettings = masterUser.getSettingsCollection(9);
            if (tableImportSettings != null)
            {
                SettingsData settingsData = tableImportSettings.get(templateName);
                if (settingsData != null)
                    loadLayout(settingsData);
            }
        }
    }

    protected void loadLayout(SettingsData settingsData)
    {
        // Missing keys default to 0, giving a spinner value of 1 and every check box cleared.
        int startRow = settingsData.getInt(START_ROW_LID, 0);
        // Converts back to one-based: a stored 2 shows as 3.
        startRowSpinner.setDouble(startRow + 1);
        int options = settingsData.getInt(CHECK_BOX_OPTIONS_LID, 0);
        boolean selected = false;
        if ((options & TAB_MASK) != 0)
        {
            selected = true;
        }
        tabCB.setSelected(selected);
        selected = false;
        if ((options & SPACE_MASK) != 0)
        {
            selected = true;
        }
        spaceCB.setSelected(selected);
        selected = false;
        if ((options & COMMA_MASK) != 0)
        {
            selected = true;
        }
        commaCB.setSelected(selected);
        selected = false;
        if ((options & SEMICOLON_MASK) != 0)
        {
            selected = true;
        }
        semicolonCB.setSelected(selected);
        selected = false;
        if ((options & CONSECUTIVE_MASK) != 0)
        {
            selected = true;
        }
        consecutiveCB.setSelected(selected);
        // Pushes the restored check-box states to the table and reparses; the null event is fine
        // because the handler never reads it.
        delimitersChanged.actionPerformed(null);
        importPreviewTable.loadLayout(settingsData);
    }

    /**
     * Only SELECTED events act; the DESELECTED event for the previous item is ignored.
     */
    public void itemStateChanged(ItemEvent e)
    {
        int state = e.getStateChange();
        if (state == ItemEvent.SELECTED)
        {
            if (e.getSource() == templatesComboBox)
            {
                // disable the row start spinner listener, so it's not going to call the timer
                startRowSpinner.removeChangeListener(rowChangeListener);
                String templateName = (String) templatesComboBox.getSelectedItem();
                // Loading sets the spinner value, which is why the change listener is detached
                // around this call; delimiter changes still reparse through DelimitersChanged.
                loadTemplate(templateName);
                LAST_SELECTED_TEMPLATE.set(templateName);
                // restore the row start spinner listener
                startRowSpinner.addChangeListener(rowChangeListener);
            }
            else
            {
                // Item events from any source other than the template combo clear parse errors and
                // reparse with headers ignored.
                importPreviewTable.setHasParsingErrors(false);
                parseData(true);
            }
        }
    }

    /**
     * Commits typed but uncommitted text first, so a value still being edited counts. A
     * ParseException is printed and the spinner's integer is read anyway. Subtracts one to return
     * a zero-based row.
     */
    public int getStartingRow()
    {
        try
        {
            if (startRowSpinner.getTextField().hasFocus())
            {
                startRowSpinner.commitEdit();
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        int startingRow = startRowSpinner.getInteger();
        startingRow--; // things are checked from zero not one.
        return startingRow;
    }

    /**
     * Returns a new one-element list holding the localised symbol label.
     */
    public List<String> getSymbolList()
    {
        List<String> list = new ArrayList<String>();
        list.add(SYMBOL);
        return list;
    }

    /**
     * All panel borders are titled borders built by ViewDefaults with the same arguments.
     */
    protected Border getPanelBorder(String title)
    {
        return ViewDefaults.getTitleBorder(title, 0, 5);
    }
}
