/*
 * Provides a toolbar control made of a label, an editable combo box of saved group names, and
 * Save, Edit and New buttons. The name in the combo editor drives everything: clicks, mouse picks
 * and the Enter key become ChangeGroupEvents with codes 1, 2 and 3, sent by saveSymbols,
 * loadSymbols and clearSymbols to the one listener set through addActionListener. Save also
 * persists a GroupList and posts a SettingsEvent. A GroupListEventListener registered in the
 * constructor refills the combo on the event thread when a SettingsEvent with action 5 for
 * collection type 2 arrives. fillComboMenu detaches this object's own listeners while it rebuilds
 * the items, so repopulating does not look like a user choice.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.qw.ChangeGroupEvent;
import com.rentazo.fa.resources.GroupListBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.PromptComboBox;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GroupListSelector
        extends JComponent
        implements ActionListener, KeyListener, ItemListener {

    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(GroupListBundle.class,
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String LABEL_STRING = theStringBundle.getString("GLS_LabelString");
    protected static final String SAVE_STRING = theStringBundle.getString("GLS_SaveString");
    protected static final String EDIT_STRING = theStringBundle.getString("GLS_EditString");
    protected static final String TOOLTIP_STRING = theStringBundle.getString("GLS_ToolTipString");
    protected static final String CB_TOOLTIP_STRING = theStringBundle.getString("GLS_CB_ToolTipString");
    protected static final String CB_PROMPT_STRING = theStringBundle.getString("GLS_CB_LabelString");

    /**
     * The font is the default font derived at the size ScaleUtil gives for 9, and it is shared by
     * every selector's label and combo box.
     */
    protected static Font componentFont = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(9));

    /**
     * Only one listener is kept: addActionListener replaces any earlier one instead of adding to a
     * list.
     */
    protected ActionListener qwViewListener = null;
    protected PromptComboBox comboBox;
    protected JButton saveButton;
    protected JButton editButton;
    protected JButton newButton;
    protected JPanel mainPanel;
    protected JLabel label;
    protected boolean isSelectable;

    public GroupListSelector(boolean isSelectable) {
        super();
        this.isSelectable = isSelectable;
        addComponents();
        // The event listener wraps this selector as its target; its action 5 handling calls back
        // into fillComboMenu.
        EventRegistry.addListener("SettingsEvent", new GroupListEventListener(this));
        setToolTipText(TOOLTIP_STRING);
    }

    public void cleanup() {
        EventRegistry.removeListener("SettingsEvent", this);
    }

    protected void addComponents() {
        setOpaque(false);
        setLayout(new BorderLayout());

        // buttons
        JPanel buttonPanel = new JPanel();

        BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(buttonLayout);

        // Each toolbar button carries the command "save", "edit" or "new", and actionPerformed
        // dispatches on that command.
        saveButton = (JButton)ToolBarButton.createToolbarButton(resourceHandler, this, "save", null);
        saveButton.addActionListener(this);
        saveButton.setFocusPainted(false);
        // Save starts disabled; checkSaveButton enables it once the editor holds non-blank text.
        saveButton.setEnabled(false);

        editButton = (JButton)ToolBarButton.createToolbarButton(resourceHandler, this, "edit", null);
        editButton.addActionListener(this);
        editButton.setFocusPainted(false);
        editButton.setEnabled(true);

        newButton = (JButton)ToolBarButton.createToolbarButton(resourceHandler, this, "new", null);
        newButton.addActionListener(this);
        newButton.setFocusPainted(false);
        newButton.setEnabled(true);

        buttonPanel.setOpaque(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(editButton);
        buttonPanel.add(newButton);

        //label
        label = new JLabel(LABEL_STRING);
        label.setFont(componentFont);
        label.setForeground(LAFSettings.getToolBarFgColor());

        //combo box
        comboBox = new PromptComboBox<>(CB_PROMPT_STRING);
        comboBox.setName("combobox.grouplist");
        comboBox.setFont(componentFont);
        comboBox.setEditable(true);
        Component comboEditor = comboBox.getEditor().getEditorComponent();
        // Keystrokes in an editable combo box go to its editor component, so the key listener is
        // attached there rather than to the combo box.
        comboEditor.addKeyListener(this);
        comboBox.addItemListener(this);
        comboBox.addActionListener(this);

        fillComboMenu();
        // The prototype value fixes the combo width at twelve "m" characters instead of the width
        // of the longest group name.
        comboBox.setPrototypeDisplayValue("mmmmmmmmmmmm");

        //final assembly
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);

        mainPanel.add(label, BorderLayout.WEST);
        mainPanel.add(comboBox, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.EAST);

        comboBox.setToolTipText(CB_TOOLTIP_STRING);

        // Placed WEST, so the panel keeps its preferred width instead of stretching across the
        // toolbar.
        add(mainPanel, BorderLayout.WEST);
    }

    protected void fillComboMenu() {
        // turn listeners off to prevent events during update
        comboBox.removeItemListener(this);
        comboBox.removeActionListener(this);
        // The editor text is captured before removeAllItems clears it, and restored after the
        // items are rebuilt.
        String beginningGroupName = getGroupName();

        // get list of group names
        DataSource userData = UserData.getMasterUser();
        // Without a master user the old items stay in place, and only the name is reapplied.
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);

            String[] groupListNames = settingsCollection.getSettingNames();
            comboBox.removeAllItems();

            for (int i = 0; i < groupListNames.length; ++i) {
                comboBox.addItem(groupListNames[i]);
            }
        }

        // Setting an empty name first means the second call selects the original name starting
        // from a different value. A null original name is ignored by setGroupName.
        setGroupName("");
        setGroupName(beginningGroupName);
        comboBox.addItemListener(this);
        comboBox.addActionListener(this);

        // enable the save button only if a group name is entered
        checkSaveButton();
    }

    public void addActionListener(ActionListener listener) {
        qwViewListener = listener;
    }

    public void removeActionListener() {
        qwViewListener = null;
    }

    /**
     * Implement ActionListener interface. Every action performed by the view is handled here.
     *
     * @param e The action event passed to the view.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if ("save".equals(command)) {
            saveSymbols();
        } else if ("edit".equals(command)) {
            // The edit button's rollover state is cleared before the dialog opens, so it does not
            // keep its highlighted look while the dialog is up.
            ButtonModel buttonModel = editButton.getModel();
            buttonModel.setRollover(false);

            doEditGroupList();
        } else if ("new".equals(command)) {
            clearSymbols();
            clearEditBox();
        } else if ("comboBoxChanged".equals(command)) {
            // only load group if this is a selection from the down
            // arrow by a mouse, not from any other kind of selection
            if (e.getModifiers() != 0) {
                // For example, a keyboard arrow selection or a setSelectedItem call reports
                // modifiers 0 and is ignored here; Enter is handled in keyTyped instead. On a
                // mouse pick, a clear event is sent before the load event.
                clearSymbols();
                loadSymbols();
                checkSaveButton();
            }
        }
    }

    private void clearEditBox() {
        comboBox.setSelectedItem(null);
    }

    private void clearSymbols() {
        if (qwViewListener != null) {
            // Code 3 with a null name, sourced from this selector, tells the listener to clear;
            // with no listener set, nothing happens.
            ChangeGroupEvent clearGroupEvent = new ChangeGroupEvent(this, 3, null);
            qwViewListener.actionPerformed(clearGroupEvent);
        }
    }

    protected void doEditGroupList() {
        // The dialog is modal. Deletions made in it reach this combo box through the action 5
        // SettingsEvent posted by GroupListPane.
        new GroupListDialog(View.getParentILFrame(this).getFrame(), true);
    }

    public void itemStateChanged(ItemEvent e) { }

    /**
     * A save happens only when the name is non-blank, a master user exists, and any stored list
     * under that name is a normal symbol group or has editable symbols; otherwise nothing is sent,
     * saved or posted.
     */
    public void saveSymbols() {
        // get entered group name
        String groupName = getGroupName();

        // make sure a name was entered
        if ((groupName != null) &&
            (groupName.trim().length() > 0) &&
            (UserData.getMasterUser() != null)) {

            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
            GroupList prevList = (GroupList)settingsCollection.get(groupName);
            if ((prevList == null) || prevList.isNormalSymbolGroup() || prevList.isSymbolEditable()) {

                // The listener receives this new list as the event source before saveList runs, so
                // anything it does to the list happens before the list is persisted.
                GroupList groupList = new GroupList(groupName, true);

                // LME settings carry over from the stored list: an active list keeps its metal as
                // active, and any other LME list keeps it as watched.
                if (prevList != null && prevList.isLMEGroup()) {
                    groupList.setLMEGroup();
                    if (prevList.isLMEActiveList()) {
                        groupList.setLMEActive(prevList.getLMEMetal());
                    }
                    else {
                        groupList.setLMEWatch(prevList.getLMEMetal());
                    }
                }

                // With no listener set, the list is still saved and the event is still posted.
                if (qwViewListener != null) {
                    ChangeGroupEvent saveGroupEvent =
                        new ChangeGroupEvent(groupList, 1, groupName);
                    qwViewListener.actionPerformed(saveGroupEvent);
                }

                // persist group list
                DataSource userData = UserData.getMasterUser();
                groupList.saveList(userData);

                SettingsEvent event =
                    new SettingsEvent(this, 7, groupList);
                // Action 7 is ignored by this class's own GroupListEventListener, which handles
                // only action 5.
                EventRegistry.postEvent("SettingsEvent", event);
            }
        }
    }

    /**
     * Unlike checkSaveButton, this does not trim the name, so a name of only spaces is still
     * looked up.
     */
    protected boolean groupExists() {
        String groupName = getGroupName();
        boolean bGroupExists = false;

        if ((groupName != null) && (groupName.length() > 0)) {

            // get group list settings
            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                SettingsCollection settingsCollection = userData.getSettingsCollection(2);

                SettingsData groupList = settingsCollection.get(groupName);
                if (groupList != null) {
                    bGroupExists = true;
                }
            }
        }
        return bGroupExists;
    }

    protected void loadSymbols() {
        String groupName = getGroupName();

        // Nothing is sent if the name is empty, is not stored, or no listener is set; a found list
        // is passed as the source of a code 2 event.
        if ((groupName != null) && (groupName.length() > 0)) {

            // get group list settings
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);

            GroupList groupList = (GroupList)settingsCollection.get(groupName);
            if ((groupList != null) &&
                (qwViewListener != null)) {

                ChangeGroupEvent loadGroupEvent =
                    new ChangeGroupEvent(groupList, 2,
                                         groupName);
                qwViewListener.actionPerformed(loadGroupEvent);
            }
        }
    }

    protected void setGroupName(String inName) {
        // A null name is ignored, which is why clearEditBox calls setSelectedItem(null) directly.
        if (inName != null) {
            comboBox.setSelectedItem(inName);
            checkSaveButton();
        }
    }


    protected String getGroupName() {
        // Reads the editor text rather than the selected item, so text that has been typed but not
        // committed counts as the group name.
        return (String)comboBox.getEditor().getItem();
    }

    /**
     * Minimum, maximum and preferred sizes are all mainPanel's preferred size, which pins the
     * selector to one size in any layout.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        return mainPanel.getPreferredSize();
    }

    protected void checkSaveButton() {
        boolean enableSaveButton = false;
        String comboText = getGroupName();

        if (comboText != null) {
            if (comboText.trim().length() > 0)
                enableSaveButton = true;
        }

        saveButton.setEnabled(enableSaveButton);
    }

    public void keyPressed(KeyEvent e) { }


    /**
     * Runs after each key release, so Save turns on or off as the editor text becomes blank or
     * non-blank.
     */
    public void keyReleased(KeyEvent e) {
        checkSaveButton();
    }

    public void keyTyped(KeyEvent e) {
        char keyTyped = e.getKeyChar();
        // If Enter is pressed on an unknown name such as "Tech", the root pane's default button is
        // cleared so Enter does not also trigger it; then Save is clicked and the key is consumed.
        // If "Tech" is already stored, the group is loaded instead.
        if (keyTyped == KeyEvent.VK_ENTER) {
            if (!groupExists()) {
                getRootPane().setDefaultButton(null);
                saveButton.doClick();
                e.consume();
            }
            else {
                loadSymbols();
                checkSaveButton();
            }
        }
    }

    class GroupListEventListener extends EREventListener {

        public GroupListEventListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof SettingsEvent) {
                doEvent((SettingsEvent)event);
            }
        }

        /**
         * Only action 5 with a type 2 collection is handled. The refill is queued with
         * invokeLater, so the combo box is changed on the event dispatch thread.
         */
        public void doEvent(final SettingsEvent event) {
            switch (event.getAction()) {
                case 5: {
                    SettingsCollection settingsCollection = event.getNewSettingsList();
                    if ((settingsCollection != null) && (settingsCollection.getType() == 2)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fillComboMenu();
                            }
                        });
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}
