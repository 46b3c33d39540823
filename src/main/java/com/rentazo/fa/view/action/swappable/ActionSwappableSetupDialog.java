/*
 * Lets the user manage saved action toolbars and assign them to the nodes of one swappable kind:
 * destination, account or symbol, chosen by swappableType 1, 2 or 3. Each kind has two tabs,
 * normal mode and change mode. The constructor builds the toolbar list on the left, the
 * configuration tabs in the centre and a preview at the bottom, then shows the dialog. Toolbars
 * live in the master user's settings collection 32: each SettingsData is named by its UID and
 * holds its display name under UID + TOOLBAR_NAME_LID. Add, edit, copy, rename and delete write
 * those settings and then reload the list. The arrow buttons put the selected toolbar into the
 * shown tab's model, and the getters copy both models back into the caller's lists.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonListPanelChangedEvent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Extends NDialog, which supplies createButtonPanel, setDefaultLocation and the parent reference
 * passed to the edit dialog, since none of these are declared here.
 */
public class ActionSwappableSetupDialog extends NDialog
{
    public static final String SYSTEM_TOOLBAR_PREFIX = "rentazo.";
    public static final String DEFAULT_TOOLBAR_PREFIX = "default.";
    /**
     * Suffix appended to a toolbar UID to form the settings key of its display name; for UID
     * default.dest the key is default.dest.toolbarName.
     */
    public static final String TOOLBAR_NAME_LID = ".toolbarName";

    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private static final ResourceHandler imageBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Loaded once when the class is initialised, at size 18; the arrow buttons carry only these
     * icons and a tooltip, with no text.
     */
    private static final Icon ARROW_APPEND_ICON = ImageUtil.loadImageIcon(imageBundle.getResource("APPEND"), 18);
    private static final Icon ARROW_INSERT_ICON = ImageUtil.loadImageIcon(imageBundle.getResource("INSERT"), 18);
    private static final Icon ARROW_REPLACE_ICON = ImageUtil.loadImageIcon(imageBundle.getResource("REPLACE"), 18);
    private static final Icon ARROW_REMOVE_ICON = ImageUtil.loadImageIcon(imageBundle.getResource("REMOVE"), 18);

    private static final String APPEND_COMMAND = "BarAppend";
    private static final String INSERT_COMMAND = "BarInsert";
    private static final String REPLACE_COMMAND = "BarReplace";
    private static final String REMOVE_COMMAND = "BarRemove";

    private static final String APPEND_TOOLBAR_TOOLTIP = theStringBundle.getString("ASSD_Append_Toolbar_Top");
    private static final String INSERT_TOOLBAR_TOOLTIP = theStringBundle.getString("ASSD_Insert_Toolbar_Top");
    private static final String REPLACE_TOOLBAR_TOOLTIP = theStringBundle.getString("ASSD_Replace_Toolbar_Top");
    private static final String REMOVE_TOOLBAR_TOOLTIP = theStringBundle.getString("ASSD_Remove_Toolbar_Top");

    private static final String DESTINATION_SWAP_TITLE = theStringBundle.getString("ASSD_Dest_Swappable");
    private static final String ACCOUNT_SWAP_TITLE = theStringBundle.getString("ASSD_Account_Swappable");
    private static final String SYMBOL_SWAP_TITLE = theStringBundle.getString("ASSD_Symbol_Swappable");

    private static final String TAB_NORMAL_MODE_TITLE = theStringBundle.getString("ASSD_Tab_Mode_Normal");
    private static final String TAB_CHANGE_MODE_TITLE = theStringBundle.getString("ASSD_Tab_Mode_Change");

    private static final String AVAILABLE_TOOLBARS_STRING = theStringBundle.getString("ASSD_Available_Toolbars");
    private static final String TOOLBAR_PREVIEW_STRING = theStringBundle.getString("ASSD_Toolbar_Preview");
    private static final String DESTINATION_CONFIG_STRING = theStringBundle.getString("ASSD_Destination_Configuration");
    private static final String ACCOUNT_CONFIG_STRING = theStringBundle.getString("ASSD_Account_Configuration");
    private static final String SYMBOL_CONFIG_STRING = theStringBundle.getString("ASSD_Symbol_Configuration");

    private static final String ADD_TOOLBAR_BUTTON_STRING = theStringBundle.getString("ASSD_Add_Toolbar_Button");
    private static final String EDIT_TOOLBAR_BUTTON_STRING = theStringBundle.getString("ASSD_Edit_Toolbar_Button");
    private static final String COPY_TOOLBAR_BUTTON_STRING = theStringBundle.getString("ASSD_Copy_Toolbar_Button");
    private static final String RENAME_TOOLBAR_BUTTON_STRING = theStringBundle.getString("ASSD_Rename_Toolbar_Button");
    private static final String DELETE_TOOLBAR_BUTTON_STRING = theStringBundle.getString("ASSD_Delete_Toolbar_Button");

    private static final String DELETE_TOOLBAR_CONFIRM_TITLE = theStringBundle.getString("ASSD_Delete_Confirm_Title");
    private static final String DELETE_TOOLBAR_CONFIRM_MESSAGE = theStringBundle.getString("ASSD_Delete_Confirm_Message");
    private static final String RENAME_TOOLBAR_MESSAGE = theStringBundle.getString("ASSD_Rename_Message");

    private static final String COPY_OF_PREFIX_STRING = theStringBundle.getString("ASSD_CopyOf_String");
    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    /**
     * The default toolbar IDs begin with DEFAULT_TOOLBAR_PREFIX. loadToolbarList uses them to show
     * only the default toolbar that matches swappableType, and the same strings appear as literals
     * in getConfigurationPanel.
     */
    private static final String DEFAULT_TOOLBAR_ACCOUNT_ID = "default.account";
    private static final String DEFAULT_TOOLBAR_ACCOUNT_NAME = theStringBundle.getString("ASSD_Default_Account_Toolbar_Name");

    private static final String DEFAULT_TOOLBAR_DESTINATION_ID = "default.dest";
    private static final String DEFAULT_TOOLBAR_DESTINATION_NAME = theStringBundle.getString("ASSD_Default_Dest_Toolbar_Name");

    private static final String DEFAULT_TOOLBAR_SYMBOL_ID = "default.symbol";
    private static final String DEFAULT_TOOLBAR_SYMBOL_NAME = theStringBundle.getString("ASSD_Default_Symbol_Toolbar_Name");

    /**
     * Set only by doActionClose, to true for OK and false for Cancel; it starts false.
     */
    private boolean okButtonClicked = false;

    private JButton okButton;
    private JButton addToolbarButton;
    private JButton editToolbarButton;
    private JButton copyToolbarButton;
    private JButton renameToolbarButton;
    private JButton deleteToolbarButton;

    private JPanel availablePanel;
    private final JList<ActionSwappableToolbarInfo> availableToolbars = new JList<>();
    /**
     * The list set by the last setToolbarList call; each reload replaces the reference.
     * getConfigurationPanel hands the value that is current during construction to the node
     * panels.
     */
    private Vector<ActionSwappableToolbarInfo> availableToolbarList;

    private JPanel previewPanel;
    private ActionButtonListPanel actionPanel;

    private JPanel configurationPanel;
    private NTabbedPanel nodeTabPanel;
    /**
     * Both stay null when swappableType is not 1, 2 or 3, and then no tab panel is built.
     */
    private ActionSwappableNodePanel nodePanelStandard;
    private ActionSwappableNodePanel nodePanelChange;

    /**
     * 1 is destination, 2 account and 3 symbol, as mapped by getTitleFromType and the switches in
     * this class.
     */
    private final int swappableType;

    /**
     * These are the caller's lists; the getters clear and refill these same objects instead of
     * building new ones.
     */
    private final ActionSwappableList dataSourceNormal;
    private final ActionSwappableList dataSourceChange;

    /**
     * The order of the steps matters. getToolbarPanel loads availableToolbarList, which
     * getConfigurationPanel then passes to the node panels. getPreviewPanel runs after
     * getToolbarPanel, so the actionPanel it builds replaces any panel that createDefaultToolbar
     * assigned. With a blocking modality, setVisible(true) returns only after doActionClose
     * disposes the dialog, so the caller can read getOkButtonClicked and the getters as soon as
     * construction returns.
     */
    public ActionSwappableSetupDialog(Container parent, Dialog.ModalityType modal, int swappableType, ActionSwappableList dataSourceNormal, ActionSwappableList dataSourceChange)
    {
        super(parent, getTitleFromType(swappableType), modal);

        this.dataSourceNormal = dataSourceNormal;
        this.dataSourceChange = dataSourceChange;
        this.swappableType = swappableType;

        setSize(new Dimension(ScaleUtil.deriveSize(740), ScaleUtil.deriveSize(600)));

        availablePanel = getToolbarPanel();
        previewPanel = getPreviewPanel();
        configurationPanel = getConfigurationPanel(getConfigurationTitleFromType(swappableType));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(availablePanel, BorderLayout.WEST);
        mainPanel.add(configurationPanel, BorderLayout.CENTER);
        mainPanel.add(previewPanel, BorderLayout.SOUTH);

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        addButtonComponents();
        setDefaultLocation(parent);
        setResizable(true);
        setVisible(true);
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Rebuilds dataSourceNormal from the normal-mode tab. The list is cleared, then each node from
     * the model's iterator adds its key with its toolbar UIDs. The instance passed to the
     * constructor is returned, so the caller's object is changed; nothing here checks
     * okButtonClicked. Requires swappableType 1, 2 or 3, because nodePanelStandard exists only for
     * those types.
     */
    public ActionSwappableList getSwappableDataSourceNormal()
    {
        dataSourceNormal.clear();

        ActionSwappableDataModel model = getStandardModel();
        Iterator<ActionSwappableDataNode> iterator = model.getIterator();
        while (iterator.hasNext())
        {
            ActionSwappableDataNode node = iterator.next();
            dataSourceNormal.addUIDs(node.getKey(), node.getToolbarUIDs());
        }

        return dataSourceNormal;
    }

    /**
     * Works like getSwappableDataSourceNormal, but reads the change-mode tab and writes
     * dataSourceChange.
     */
    public ActionSwappableList getSwappableDataSourceChange()
    {
        dataSourceChange.clear();

        ActionSwappableDataModel model = getChangeModel();
        Iterator<ActionSwappableDataNode> iterator = model.getIterator();
        while (iterator.hasNext())
        {
            ActionSwappableDataNode node = iterator.next();
            dataSourceChange.addUIDs(node.getKey(), node.getToolbarUIDs());
        }

        return dataSourceChange;
    }

    /**
     * OK records true and Cancel records false before disposing. The button row goes to the south
     * of the content pane, below mainPanel.
     */
    private void addButtonComponents()
    {
        okButton = new JButton(OK_STRING);
        okButton.addActionListener(ev -> doActionClose(true));
        okButton.setName("button.ok");

        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.addActionListener(ev -> doActionClose(false));
        cancelButton.setName("button.cancel");

        List<JButton> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Builds the left side: the list of available toolbars with its management buttons, and east
     * of it a column of arrow buttons that act on the active tab's model. It also makes sure the
     * default toolbar for this type exists before the buttons are created.
     */
    private JPanel getToolbarPanel()
    {
        JPanel toolbarPanel = new JPanel(new BorderLayout());

        JPanel listPanel = new JPanel(new MigLayout("insets 1, align center, fill"));
        listPanel.setBorder(ViewDefaults.getTitleBorder(AVAILABLE_TOOLBARS_STRING, 2, 3));
        availableToolbars.setVisibleRowCount(100);
        availableToolbars.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        availableToolbars.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
                if (selectedInfo != null)
                {
                    // Since && binds tighter than ||, rename and delete are enabled when the
                    // toolbar is neither a system nor a default one, or whenever system-toolbar
                    // saving is on. Edit is enabled unless the toolbar is a system one and that
                    // mode is off. For example, a default toolbar with the mode off can be edited
                    // and copied but not renamed or deleted. A non-null selection also loads its
                    // preview.
                    boolean systemEnabled = ActionSwappableUtils.getSaveAsSystemToolbars();
                    editToolbarButton.setEnabled(!selectedInfo.isSystemToolbar() || systemEnabled);
                    copyToolbarButton.setEnabled(selectedInfo != null);
                    renameToolbarButton.setEnabled(!selectedInfo.isSystemToolbar() && !selectedInfo.isDefaultToolbar() || systemEnabled);
                    deleteToolbarButton.setEnabled(!selectedInfo.isSystemToolbar() && !selectedInfo.isDefaultToolbar() || systemEnabled);

                    if (selectedInfo != null)
                    {
                        loadToolbarPreview(selectedInfo.getUID());
                    }
                }
                else
                {
                    // An empty selection disables every button that needs one. This happens, for
                    // instance, when setListData installs a new model, which clears the selection.
                    editToolbarButton.setEnabled(false);
                    copyToolbarButton.setEnabled(false);
                    renameToolbarButton.setEnabled(false);
                    deleteToolbarButton.setEnabled(false);
                }
            }
        });

        availableToolbars.setCellRenderer(new AvailableToolbarListCellRender());
        availableToolbars.setName("actionswap.list.availableToolbars");
        // This must run before the switch below, because toolbarNameExists searches the list model
        // that this call fills. The check is by display name, not by ID.
        loadToolbarList();

        // Make sure the default toolbar for this swappable type exists
        switch (swappableType)
        {
            case 1:
            {
                if (!toolbarNameExists(DEFAULT_TOOLBAR_DESTINATION_NAME))
                {
                    createDefaultToolbar(DEFAULT_TOOLBAR_DESTINATION_ID, DEFAULT_TOOLBAR_DESTINATION_NAME);
                }

                break;
            }
            case 2:
            {
                if (!toolbarNameExists(DEFAULT_TOOLBAR_ACCOUNT_NAME))
                {
                    createDefaultToolbar(DEFAULT_TOOLBAR_ACCOUNT_ID, DEFAULT_TOOLBAR_ACCOUNT_NAME);
                }

                break;
            }
            case 3:
            {
                if (!toolbarNameExists(DEFAULT_TOOLBAR_SYMBOL_NAME))
                {
                    createDefaultToolbar(DEFAULT_TOOLBAR_SYMBOL_ID, DEFAULT_TOOLBAR_SYMBOL_NAME);
                }

                break;
            }
            default:
            {
                break;
            }
        }

        // The list spans both MigLayout columns and grows. The buttons below fill two per row, and
        // delete sits centred alone on the last row.
        listPanel.add(new JScrollPane(availableToolbars), "spanx 2, growx, growy, wrap");

        addToolbarButton = new JButton(ADD_TOOLBAR_BUTTON_STRING);
        // A null name and null UID open the edit dialog for a new toolbar; showEditToolbarDialog
        // tells the two cases apart by dialog.getIsNew().
        addToolbarButton.addActionListener(ev -> showEditToolbarDialog(null, null));
        addToolbarButton.setName("actionswap.button.addToolbar");
        listPanel.add(addToolbarButton, "growx");

        editToolbarButton = new JButton(EDIT_TOOLBAR_BUTTON_STRING);
        editToolbarButton.addActionListener(ev -> doActionEdit());
        // Edit, copy, rename and delete start disabled; only the list selection listener turns
        // them on.
        editToolbarButton.setEnabled(false);
        editToolbarButton.setName("actionswap.button.editToolbar");
        listPanel.add(editToolbarButton, "growx, wrap");

        copyToolbarButton = new JButton(COPY_TOOLBAR_BUTTON_STRING);
        copyToolbarButton.addActionListener(ev -> doActionCopy());
        copyToolbarButton.setEnabled(false);
        copyToolbarButton.setName("actionswap.button.copyToolbar");
        listPanel.add(copyToolbarButton, "growx");

        renameToolbarButton = new JButton(RENAME_TOOLBAR_BUTTON_STRING);
        renameToolbarButton.addActionListener(ev -> doActionRename());
        renameToolbarButton.setEnabled(false);
        renameToolbarButton.setName("actionswap.button.renameToolbar");
        listPanel.add(renameToolbarButton, "growx, wrap");

        deleteToolbarButton = new JButton(DELETE_TOOLBAR_BUTTON_STRING);
        deleteToolbarButton.addActionListener(ev -> doActionDelete());
        deleteToolbarButton.setEnabled(false);
        deleteToolbarButton.setName("actionswap.button.deleteToolbar");
        listPanel.add(deleteToolbarButton, "alignx center, spanx 2");

        JPanel buttonPanel = new JPanel(new MigLayout("insets 1, aligny center, flowy"));

        JButton appendButton = new JButton();
        appendButton.setActionCommand(APPEND_COMMAND);
        appendButton.setIcon(ARROW_APPEND_ICON);
        appendButton.addActionListener(ev -> doActionAppend());
        appendButton.setName("actionswap.button.appendToolbar");
        appendButton.setToolTipText(APPEND_TOOLBAR_TOOLTIP);
        buttonPanel.add(appendButton, "growy, aligny bottom, wmax 30");

        // Passes the append button to DoubleClickMouseListener, which ties double-clicks in the
        // list to appending.
        availableToolbars.addMouseListener(new DoubleClickMouseListener(appendButton));

        JButton insertButton = new JButton();
        insertButton.setActionCommand(INSERT_COMMAND);
        insertButton.setIcon(ARROW_INSERT_ICON);
        insertButton.addActionListener(ev -> doActionInsert());
        insertButton.setName("actionswap.button.inesertToolbar");
        insertButton.setToolTipText(INSERT_TOOLBAR_TOOLTIP);
        buttonPanel.add(insertButton, "wmax 30");

        JButton replaceButton = new JButton();
        replaceButton.setActionCommand(REPLACE_COMMAND);
        replaceButton.setIcon(ARROW_REPLACE_ICON);
        replaceButton.addActionListener(ev -> doActionReplace());
        replaceButton.setName("actionswap.button.replaceToolbar");
        replaceButton.setToolTipText(REPLACE_TOOLBAR_TOOLTIP);
        buttonPanel.add(replaceButton, "growy, aligny top, wmax 30");

        JButton removeButton = new JButton();
        removeButton.setActionCommand(REMOVE_COMMAND);
        removeButton.setIcon(ARROW_REMOVE_ICON);
        removeButton.addActionListener(ev -> doActionRemove());
        removeButton.setName("actionswap.button.removeToolbar");
        removeButton.setToolTipText(REMOVE_TOOLBAR_TOOLTIP);
        buttonPanel.add(removeButton, "growy, aligny top, wmax 30");

        toolbarPanel.add(listPanel, BorderLayout.CENTER);
        toolbarPanel.add(buttonPanel, BorderLayout.EAST);

        return toolbarPanel;
    }

    /**
     * Records which button closed the dialog before dispose, so getOkButtonClicked is valid once a
     * blocking setVisible has returned.
     */
    private void doActionClose(boolean okClicked)
    {
        okButtonClicked = okClicked;
        dispose();
    }

    /**
     * Does not recheck system or default status; that rests on the enabled state of the edit
     * button.
     */
    private void doActionEdit()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        if (selectedInfo != null)
        {
            showEditToolbarDialog(selectedInfo.getDisplayName(), selectedInfo.getUID());
        }
    }

    /**
     * Append, insert, replace and remove all act on the model of the tab that is shown, so a
     * toolbar can be assigned differently in normal and change mode. Each does nothing when there
     * is no selection or no node-panel tab.
     */
    private void doActionAppend()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        ActionSwappableDataModel model = getActiveModel();
        if ((selectedInfo != null) && (model != null))
        {
            model.appendToolbarInformation(selectedInfo);
        }
    }

    private void doActionInsert()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        ActionSwappableDataModel model = getActiveModel();
        if ((selectedInfo != null) && (model != null))
        {
            model.insertToolbarInformation(selectedInfo);
        }
    }

    private void doActionReplace()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        ActionSwappableDataModel model = getActiveModel();
        if ((selectedInfo != null) && (model != null))
        {
            model.replaceToolbarInformation(selectedInfo);
        }
    }

    private void doActionRename()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        if (selectedInfo != null)
        {
            String currentName = selectedInfo.getDisplayName();
            // The prompt is prefilled with the current name. Cancelling returns null; that case,
            // an unchanged name and an empty name all leave the settings untouched.
            String newName = JOptionPane.showInputDialog(this, String.format(RENAME_TOOLBAR_MESSAGE, currentName), currentName);

            if (!currentName.equals(newName) && (newName != null) && !newName.isEmpty())
            {
                // Only the name key is rewritten in the toolbar's SettingsData. The UID, and with
                // it the stored layout, stays the same.
                DataSource userData = UserData.getMasterUser();
                SettingsData settingsData = userData.getSettingsCollection(32).get(selectedInfo.getUID());
                settingsData.put(selectedInfo.getUID() + TOOLBAR_NAME_LID, newName);

                userData.saveSetting(settingsData);
                // The reload tries to restore the old entry, which still carries the old name. The
                // explicit selection below then uses an info built from the new name and the same
                // UID.
                loadToolbarList();

                ActionSwappableToolbarInfo newSelect = new ActionSwappableToolbarInfo(newName, selectedInfo.getUID());
                availableToolbars.setSelectedValue(newSelect, true);
            }
        }

    }

    /**
     * Removes the toolbar only from the active tab's model; its settings stay in collection 32.
     * The false flag is where doActionDelete passes true.
     */
    private void doActionRemove()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        ActionSwappableDataModel model = getActiveModel();
        if ((selectedInfo != null) && (model != null))
        {
            model.removeToolbarInformation(selectedInfo, false);
        }
    }

    /**
     * After a Yes confirmation, the toolbar's SettingsData is deleted and the list is reloaded.
     * The toolbar is then removed from the shown tab's model with the flag set to true, and an
     * ActionButtonListPanelChangedEvent with code 3 is posted through EventRegistry. The model of
     * the tab that is not shown is not passed this removal.
     */
    private void doActionDelete()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        if (selectedInfo != null)
        {
            int selection = JOptionPane.showConfirmDialog(this, String.format(DELETE_TOOLBAR_CONFIRM_MESSAGE, selectedInfo.getDisplayName()), DELETE_TOOLBAR_CONFIRM_TITLE, JOptionPane.YES_NO_OPTION);
            if (selection == JOptionPane.YES_OPTION)
            {
                DataSource userData = UserData.getMasterUser();
                SettingsData settingsData = userData.getSettingsCollection(32).get(selectedInfo.getUID());
                userData.deleteSetting(settingsData);
                loadToolbarList();

                ActionSwappableDataModel model = getActiveModel();
                if (model != null)
                {
                    model.removeToolbarInformation(selectedInfo, true);
                }

                ActionButtonListPanelChangedEvent toolBarRemovedEvent = new ActionButtonListPanelChangedEvent(this, 3);
                EventRegistry.postEvent("ActionButtonListPanelChangedEvent", toolBarRemovedEvent);
            }
        }
    }

    private void doActionCopy()
    {
        ActionSwappableToolbarInfo selectedInfo = availableToolbars.getSelectedValue();
        if (selectedInfo != null)
        {
            // Append a counter until the copy's name is unique
            String startName = COPY_OF_PREFIX_STRING + selectedInfo.getDisplayName();
            // If startName is taken, the counter starts at 1 and is pre-incremented on each retry.
            // So when startName and startName + " 1" are both listed, the copy gets startName + "
            // 2". Names are matched exactly against the list as currently loaded.
            String toolbarName = startName;
            if (toolbarNameExists(toolbarName))
            {
                int i = 1;
                toolbarName = startName + " " + i;
                while (toolbarNameExists(toolbarName))
                {
                    toolbarName = startName + " " + ++i;
                }
            }

            // The copy gets a fresh UID from NeoPlugin.getUniqueID, so its settings are stored
            // under a different name from the source's.
            String uID = NeoPlugin.getUniqueID();

            DataSource userData = UserData.getMasterUser();
            SettingsData settingsData = userData.getSettingsCollection(32).get(selectedInfo.getUID());
            SettingsData newSettingsData = new SettingsData(32, uID, true);

            // A throwaway ActionButtonListPanel carries the layout. It is loaded from the source
            // settings under the source UID, then saved into the new SettingsData under the new
            // UID.
            ActionButtonListPanel copyPanel = new ActionButtonListPanel(0);
            copyPanel.loadLayout(selectedInfo.getUID(), settingsData);
            copyPanel.saveLayout(uID, newSettingsData);

            // The name key must use the new UID, because loadToolbarList reads uID +
            // TOOLBAR_NAME_LID and skips entries that lack it.
            newSettingsData.put(uID + TOOLBAR_NAME_LID, toolbarName);
            userData.saveSetting(newSettingsData);

            // The reload keeps the previous selection, so the copy is listed but not selected.
            loadToolbarList();
        }
    }

    /**
     * DefaultListCellRenderer first sets the text, colours and border. Then only the foreground is
     * overridden, for system and default toolbars; other entries keep the default colours. A
     * toolbar that is both system and default is tinted red, because the system branch is checked
     * first.
     */
    private class AvailableToolbarListCellRender extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof ActionSwappableToolbarInfo)
            {
                ActionSwappableToolbarInfo info = (ActionSwappableToolbarInfo)value;

                // Tint system toolbars red and default toolbars blue
                int lum = ImageUtil.getLuminosity(LAFSettings.getTextFgColor());
                // The blend weights depend on the text colour. A luminosity below 100 gives 0.6
                // and 0.4; otherwise the weights are 0.3 and 0.7. They are passed to
                // LAFTheme.blendColor together with the tint and the text colour.
                double percent = lum < 100 ? 0.6 : 0.3;
                if (info.isSystemToolbar())
                {
                    Color c = LAFTheme.blendColor(Color.RED, LAFSettings.getTextFgColor(), percent, 1 - percent);
                    this.setForeground(c);
                }
                else if (info.isDefaultToolbar())
                {
                    Color c = LAFTheme.blendColor(Color.BLUE, LAFSettings.getTextFgColor(), percent, 1 - percent);
                    this.setForeground(c);
                }
            }

            return this;
        }
    }

    /**
     * Builds the bottom preview in preview mode, with no popup menu and duplicate names allowed.
     * loadToolbarPreview later fills it from settings through the actionPanel field.
     */
    private JPanel getPreviewPanel()
    {
        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.setBorder(ViewDefaults.getTitleBorder(TOOLBAR_PREVIEW_STRING, 0, 3));
        actionPanel = new ActionButtonListPanel(0);
        actionPanel.setPreviewMode(true);
        actionPanel.setShowPopupMenu(false);
        actionPanel.setAllowDuplicateNames(true);
        previewPanel.add(actionPanel, BorderLayout.CENTER);

        return previewPanel;
    }

    /**
     * Picks the node panel class by swappableType and creates two of it, one per mode. Each gets
     * the current availableToolbarList, this type's default toolbar info and its own data source.
     * For any other type both stay null, the panel gets no tabs, and nodeTabPanel remains null.
     */
    private JPanel getConfigurationPanel(String title)
    {
        JPanel configPanel = new JPanel();
        configPanel.setBorder(ViewDefaults.getTitleBorder(title, 2, 3));

        switch (swappableType)
        {
            case 1:
            {
                nodePanelStandard = new ActionSwappableDestPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_DESTINATION_NAME, "default.dest"), dataSourceNormal);
                nodePanelChange = new ActionSwappableDestPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_DESTINATION_NAME, "default.dest"), dataSourceChange);
                break;
            }
            case 2:
            {
                nodePanelStandard = new ActionSwappableAccountPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_ACCOUNT_NAME, "default.account"), dataSourceNormal);
                nodePanelChange = new ActionSwappableAccountPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_ACCOUNT_NAME, "default.account"), dataSourceChange);
                break;
            }
            case 3:
            {
                nodePanelStandard = new ActionSwappableSymbolPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_SYMBOL_NAME, "default.symbol"), dataSourceNormal);
                nodePanelChange = new ActionSwappableSymbolPanel(availableToolbarList, new ActionSwappableToolbarInfo(DEFAULT_TOOLBAR_SYMBOL_NAME, "default.symbol"), dataSourceChange);
                break;
            }
            default:
            {
                break;
            }
        }

        configPanel.setLayout(new BorderLayout());

        if ((nodePanelStandard != null) && (nodePanelChange != null))
        {
            nodeTabPanel = new NTabbedPanel();
            nodeTabPanel.setTabPlacement(SwingConstants.BOTTOM);
            nodeTabPanel.addTab(TAB_NORMAL_MODE_TITLE, nodePanelStandard);
            nodeTabPanel.addTab(TAB_CHANGE_MODE_TITLE, nodePanelChange);

            configPanel.add(nodeTabPanel, BorderLayout.CENTER);
        }

        return configPanel;
    }

    /**
     * Opens the edit dialog for a new toolbar (null name and UID) or an existing one. When OK was
     * pressed, it saves through ActionSwappableUtils, using system-toolbar saving when that mode
     * is on. The child dialog's result is read as soon as its constructor returns.
     */
    private void showEditToolbarDialog(String name, String uID)
    {
        ActionSwappableEditToolbarDialog dialog = new ActionSwappableEditToolbarDialog(parent, Dialog.ModalityType.APPLICATION_MODAL, name, uID);
        if (dialog.getOkButtonClicked())
        {
            DataSource userData = UserData.getMasterUser();
            if (dialog.getIsNew())
            {
                String toolbarName = dialog.getToolbarName();
                // For a new toolbar, the UID returned by the save replaces the dialog's UID. The
                // list is then reloaded and the new entry selected, which also loads its preview
                // through the selection listener.
                uID = dialog.getUID();
                if (ActionSwappableUtils.getSaveAsSystemToolbars())
                {
                    uID = ActionSwappableUtils.saveAsSystemToolbar(dialog, userData);
                }
                else
                {
                    uID = ActionSwappableUtils.saveActionToolbar(dialog, userData, uID);
                }

                loadToolbarList();

                ActionSwappableToolbarInfo newSelect = new ActionSwappableToolbarInfo(toolbarName, uID);
                availableToolbars.setSelectedValue(newSelect, true);
            }
            else
            {
                // Saving an existing toolbar as a system toolbar can return a different UID, and
                // only then is the list reloaded and the entry reselected. In every branch the
                // preview is reloaded with the final UID, so it shows the saved layout.
                if (ActionSwappableUtils.getSaveAsSystemToolbars())
                {
                    String newUID = ActionSwappableUtils.saveAsSystemToolbar(dialog, userData);
                    if (!uID.equals(newUID))
                    {
                        loadToolbarList();

                        ActionSwappableToolbarInfo newSelect = new ActionSwappableToolbarInfo(dialog.getToolbarName(), newUID);
                        availableToolbars.setSelectedValue(newSelect, true);
                        uID = newUID;
                    }
                }
                else
                {
                    uID = ActionSwappableUtils.saveActionToolbar(dialog, userData, uID);
                }

                loadToolbarPreview(uID);
            }
        }
    }

    /**
     * Rebuilds the list from settings collection 32. Each SettingsData name is the UID, its name
     * key gives the display name, and entries missing either are skipped. Default toolbars are
     * kept only when their UID equals this type's default ID, ignoring case, so the other types'
     * defaults stay hidden. The result is sorted by the natural order of
     * ActionSwappableToolbarInfo and set as the list data. The earlier selection is then restored
     * if an equal entry is still present.
     */
    private void loadToolbarList()
    {
        ActionSwappableToolbarInfo selectedItem = availableToolbars == null ? null : availableToolbars.getSelectedValue();
        Vector<ActionSwappableToolbarInfo> toolbarList = new Vector<>();
        DataSource userData = UserData.getMasterUser();
        SettingsCollection toolbarSC = userData.getSettingsCollection(32);

        // A missing collection leaves the list empty, and that empty list still replaces the
        // current one.
        if (toolbarSC != null)
        {
            toolbarSC.forEach(toolbarData ->
            {
                String uID = toolbarData.getName();
                String name = toolbarData.get(uID + TOOLBAR_NAME_LID);

                if ((uID != null) && (name != null))
                {
                    ActionSwappableToolbarInfo toolbarInfo = new ActionSwappableToolbarInfo(name, uID);
                    // Only list the default toolbar that belongs to this swappable type
                    if (toolbarInfo.isDefaultToolbar())
                    {
                        switch (swappableType)
                        {
                            case 1:
                            {
                                if (DEFAULT_TOOLBAR_DESTINATION_ID.equalsIgnoreCase(uID))
                                {
                                    toolbarList.add(toolbarInfo);
                                }

                                break;
                            }
                            case 2:
                            {
                                if (DEFAULT_TOOLBAR_ACCOUNT_ID.equalsIgnoreCase(uID))
                                {
                                    toolbarList.add(toolbarInfo);
                                }

                                break;
                            }
                            case 3:
                            {
                                if (DEFAULT_TOOLBAR_SYMBOL_ID.equalsIgnoreCase(uID))
                                {
                                    toolbarList.add(toolbarInfo);
                                }

                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        toolbarList.add(toolbarInfo);
                    }
                }
            });
        }

        Collections.sort(toolbarList);

        setToolbarList(toolbarList);
        if (selectedItem != null)
        {
            availableToolbars.setSelectedValue(selectedItem, true);
        }
    }

    /**
     * Keeps availableToolbarList and the JList showing the same Vector.
     */
    private void setToolbarList(Vector<ActionSwappableToolbarInfo> toolbarList)
    {
        availableToolbarList = toolbarList;
        availableToolbars.setListData(toolbarList);
    }

    /**
     * The stored SettingsData is looked up by UID in collection 32. clearAllButtons runs first, so
     * the load starts from an empty preview.
     */
    private void loadToolbarPreview(String uid)
    {
        DataSource userData = UserData.getMasterUser();
        actionPanel.clearAllButtons();
        actionPanel.loadLayout(uid, userData.getSettingsCollection(32).get(uid));
    }

    /**
     * Saves a new toolbar with the given fixed ID and name. Its layout comes from a fresh
     * ActionButtonListPanel with nothing loaded. The list is then reloaded so toolbarNameExists
     * finds it. This assigns that fresh panel to actionPanel; during construction, getPreviewPanel
     * replaces it afterwards.
     */
    private void createDefaultToolbar(String uid, String name)
    {
        DataSource userData = UserData.getMasterUser();

        actionPanel = new ActionButtonListPanel(0);
        SettingsData settingsData = new SettingsData(32, uid, true);
        settingsData.put(uid + TOOLBAR_NAME_LID, name);
        actionPanel.saveLayout(uid, settingsData);

        userData.saveSetting(settingsData);
        loadToolbarList();
    }

    /**
     * Maps the shown tab to its model and returns null when the selected component is not an
     * ActionSwappableNodePanel. Every caller skips its change on null. It reads nodeTabPanel,
     * which exists only when both node panels were built.
     */
    private ActionSwappableDataModel getActiveModel()
    {
        Component comp = nodeTabPanel.getSelectedComponent();
        if (comp instanceof ActionSwappableNodePanel)
        {
            return ((ActionSwappableNodePanel)comp).getModel();
        }

        return null;
    }

    /**
     * Used by the getters; nodePanelStandard and nodePanelChange exist only for types 1, 2 and 3.
     */
    private ActionSwappableDataModel getStandardModel()
    {
        return nodePanelStandard.getModel();
    }

    private ActionSwappableDataModel getChangeModel()
    {
        return nodePanelChange.getModel();
    }

    /**
     * Makes an exact, case-sensitive match on the display names in the list model as currently
     * loaded, not in the stored settings, so "Toolbar" and "toolbar" count as different. A null
     * name counts as existing.
     */
    private boolean toolbarNameExists(String name)
    {
        if (name == null)
        {
            return true;
        }

        ListModel<ActionSwappableToolbarInfo> model = availableToolbars.getModel();
        for (int i = 0; i < model.getSize(); i++)
        {
            ActionSwappableToolbarInfo info = model.getElementAt(i);
            if (name.equals(info.getDisplayName()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the dialog title for each type; any other type gives a null title.
     */
    private static String getTitleFromType(int swappableType)
    {
        switch (swappableType)
        {
            case 1:
            {
                return DESTINATION_SWAP_TITLE;
            }
            case 2:
            {
                return ACCOUNT_SWAP_TITLE;
            }
            case 3:
            {
                return SYMBOL_SWAP_TITLE;
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Gives the titled-border text of the configuration panel for each type, or null for any other
     * type.
     */
    private static String getConfigurationTitleFromType(int swappableType)
    {
        switch (swappableType)
        {
            case 1:
            {
                return DESTINATION_CONFIG_STRING;
            }
            case 2:
            {
                return ACCOUNT_CONFIG_STRING;
            }
            case 3:
            {
                return SYMBOL_CONFIG_STRING;
            }
            default:
            {
                return null;
            }
        }
    }
}
