/*
 * Links a toolbar button to a named symbol group list: the button shows the group name as a label,
 * and in edit mode it swaps that label for an editable combo box where a group can be picked,
 * typed as a new name, or renamed. Changes to the name go through setValue("DisText", ...), which
 * selects, renames or saves groups through a QWViewPropertyModel and sets an LME metal icon when
 * the group is an LME group. The fields displayText, wantsSelection and isEditMode are shared by
 * the key, focus, item and menu handlers, so they decide what each later click or keystroke does.
 * A popup menu is rebuilt on each request and offers remove, delete, new, select, save, copy, edit
 * and manager actions. Static helpers list the stored group lists filtered by QWGroupType.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.PromptComboBox;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Group-list toolbar button; as its own ItemListener it commits combo box selections, but only
 * while edit mode is on.
 */
@SuppressWarnings({"HardcodedFileSeparator", "HardcodedLineSeparator", "MagicCharacter"})
public class QWLinkedPropertyButton extends LinkedPropertyButton implements ItemListener {

    // Filter for which stored group lists are offered; getGroupType below returns only
    // NON_LME_ONLY or ALL, while the static helpers accept any of the three values.
    public enum QWGroupType {
        LME_ONLY,
        NON_LME_ONLY,
        ALL
    }

    // Menu and dialog texts come from the inherited string bundle; CONFIRM_DELETE_MESSAGE is used
    // as a MessageFormat pattern whose first argument is the group name.
    protected static final String REMOVE_BUTTON_STRING = theStringBundle.getString("QWLPB_Remove");
    protected static final String SAVE_LIST_STRING = theStringBundle.getString("QWLPB_Save");
    protected static final String COPY_LIST_STRING = theStringBundle.getString("QWLPB_Copy");
    protected static final String EDIT_LIST_STRING = theStringBundle.getString("QWLPB_Edit");
    protected static final String DELETE_LIST_STRING = theStringBundle.getString("QWLPB_Delete");
    protected static final String NEW_LIST_STRING = theStringBundle.getString("QWLPB_New");
    protected static final String SELECT_LIST_STRING = theStringBundle.getString("QWLPB_Select");
    protected static final String CONFIRM_DELETE_TITLE = theStringBundle.getString("QWLPB_Delete_Title");
    protected static final String CONFIRM_DELETE_MESSAGE = theStringBundle.getString("QWLPB_Delete_Message");

    protected static final String CB_TOOLTIP_STRING = theStringBundle.getString("GLS_CB_ToolTipString");

    // Group name last accepted by setValue, which can differ from the label text; it is null until
    // the first "DisText" value arrives and feeds the combo preselection, isButtonValid and
    // checkSaveButton.
    private String displayText = null;
    // Created in getEditPanel, so it may still be null, which is why setFont checks it.
    private PromptComboBox symbolListCB;
    private DefaultComboBoxModel<String> symbolListCBModel;
    // The save item is recreated on every buildPopupMenu call; saveMIEnabled keeps its state so a
    // newly built menu starts with the current value.
    private JMenuItem saveMI;
    private boolean saveMIEnabled = false;
    // Set by setButtonSelected and loadLayout; when true, a known group name passed to setValue is
    // selected in the model, and isButtonValid passes without the parent check.
    private boolean wantsSelection = false;

    // Popup caching is turned off, which fits buildPopupMenu creating fresh items and reading the
    // current label each time it runs.
    public QWLinkedPropertyButton(ToolBar inToolBar, AbstractPropertyModel inModel) {
        super(inToolBar, inModel, false);
        setIsCachePopupMenu(false);
        buttonLabel.setHorizontalAlignment(SwingConstants.CENTER);
        buttonLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }

    // On an empty, unselected button a single click selects it and opens the editor with its list
    // shown; on a named button the first click only selects, and a click on an already selected
    // button opens the editor.
    public void actionPerformed(ActionEvent e) {
        if (isEmptyText() && !isSelected()) {
            setButtonSelected(true);
            setEditModeShowPopup(true, true);
        } else {
            if (isSelected()) {
                setEditModeShowPopup(true, true);
            }
            setButtonSelected(true);
        }
    }

    // The label width changes with its text, so the toolbar is laid out again.
    public void setText(String text) {
        buttonLabel.setText(text);
        getToolBar().invalidate();
        getToolBar().validate();
    }

    public void setFont(Font newFontFont) {
        super.setFont(newFontFont);
        if (symbolListCB != null) {
            symbolListCB.setFont(newFontFont);
        }
    }

    // Uses newGroup false, so a typed name that cannot rename the current group is only shown and
    // not saved as a new group; the focus-lost handler relies on this.
    public void setValue(String propID, Object value) {
        setValue(propID, value, false);
    }

    // Applies a new property value; an equal value returns at once, so repeated commits of the
    // same name do nothing. For "DisText", a known name is selected (when wantsSelection is set);
    // an unknown name first tries to rename the old group, and if there is no old value or the
    // rename fails, the current symbols are saved under the new name only when newGroup is true,
    // and the method returns before the icon step. Example: the label shows "Metals" and the user
    // enters "Base"; "Base" does not exist, renameGroup("Metals", "Base") returns true, and "Base"
    // is selected.
    public void setValue(String propID, Object value, boolean newGroup) {
        Object oldValue = getValue(propID);

        if (value != null && value.equals(oldValue)) {
            return;
        }

        super.setValue(propID, value);

        // A null value skips this block, so the name, icon and displayText keep their earlier
        // state.
        if ("DisText".equals(propID) && value != null) {
            String groupName = value.toString();
            AbstractPropertyModel model = getModel();
            if (model instanceof QWViewPropertyModel) {
                QWViewPropertyModel qwModel = (QWViewPropertyModel) model;
                if (groupNameExists(groupName)) {
                    if (wantsSelection) {
                        qwModel.setSelectedGroup(groupName);
                    }

                } else {
                    if (oldValue == null || groupName == null || !qwModel.renameGroup(oldValue.toString(), groupName)) {
                        if (newGroup) {
                            qwModel.saveSymbols(groupName);
                        }
                        displayText = groupName;
                        return;
                    }
                    qwModel.setSelectedGroup(groupName);
                }
                // look for LME group icon
                String selectedGroupName = groupName;
                GroupList groupList = null;
                if (selectedGroupName != null) {
                    // The group list is read by name from the same settings collection that
                    // loadSymbolLists lists, and cast to GroupList.
                    groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(selectedGroupName);
                }
                // LME groups show their metal's icon; any other group, or a name not found in the
                // collection, clears the icon.
                if (groupList != null && groupList.isLMEGroup()) {
                    String metalName = groupList.getLMEMetal();
                    LMEMetal metal = LMEMetalsUtil.getMetalForName(metalName);
                    setLMEMetalImageIcon(metal);
                } else {
                    setIcon(null); // remove the icon for non lme groups
                }

            }
            // Reached after a known name or a successful rename; both paths record the name here.
            displayText = groupName;
        }
        if ("DisImage".equals(propID) && value != null) {
        }
    }

    // Only a stored true value raises wantsSelection, and a false value leaves the current flag as
    // it is; the flag is set before super.loadLayout runs, so any setValue that call triggers
    // already sees it.
    public void loadLayout(String inPropID, SettingsData layout) {
        boolean select = layout.getBoolean(inPropID + ".selected", false);
        if (select) {
            wantsSelection = select;
        }
        super.loadLayout(inPropID, layout);
    }

    public String getGroupListName() {
        return (String) getValue("DisText");
    }

    // Returns null when the model is not a QWViewPropertyModel or has no group by that name.
    public GroupList getGroupList() {
        GroupList group = null;
        String groupName = getGroupListName();
        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            QWViewPropertyModel qwModel = (QWViewPropertyModel) model;
            group = qwModel.getGroupList(groupName);
        }
        return group;
    }

    public boolean recieveLinkEvents() {
        return false;
    }

    // Valid only while displayText names an existing group, and then either selection was
    // requested or the parent check passes.
    public boolean isButtonValid() {
        return groupNameExists(displayText) && (wantsSelection || super.isButtonValid());
    }

    // When editing is locked, the locked popup is shown just below the button and true is
    // returned, so callers stop before entering edit mode.
    private boolean checkIsEditLocked() {
        if (isEditLocked()) {
            JPopupMenu popup = getEditingLockedPopupMenu();
            popup.show(this, 0, getHeight());
            return true;
        }
        return false;
    }

    // Both setEditMode overloads end in setEditModeShowPopup with the combo list shown when
    // editing starts.
    public void setEditMode(boolean inIsEdit) {
        if (inIsEdit && checkIsEditLocked()) {
            return;
        }
        setEditMode(inIsEdit, true);
    }

    public boolean setEditMode(boolean inIsEdit, boolean inSelect) {
        if (inIsEdit && checkIsEditLocked()) {
            return false;
        }
        setEditModeShowPopup(inIsEdit, true);
        return true;
    }

    // Switches between label and combo editor; it acts only when the mode actually changes, so
    // repeated calls with the same mode do nothing. Entering edit mode with the lock on only shows
    // the locked popup.
    public void setEditModeShowPopup(boolean editMode, final boolean showComboPopup) {
        if (editMode && checkIsEditLocked()) {
            return;
        }

        if (isEditMode != editMode) {
            if (editMode) {
                // The item listener is detached while the list is refilled and preselected;
                // otherwise those changes would reach itemStateChanged, which commits a name and
                // leaves edit mode at once.
                symbolListCB.removeItemListener(this);
                loadSymbolLists(symbolListCBModel, getGroupType());
                symbolListCB.setSelectedItem(displayText);

                symbolListCB.addItemListener(this);
                Dimension toolBarSize = getToolBar().getSize();
                Dimension comboBoxSize = symbolListCB.getPreferredSize();
                // The combo keeps its preferred width but is one pixel shorter than the toolbar,
                // so it fits inside the bar.
                comboBoxSize.height = toolBarSize.height - 1;
                setMaximumSize(comboBoxSize);

                button.remove(buttonPanel);
                button.add(editPanel, BorderLayout.CENTER);
                getParent().invalidate();
                getParent().validate();
                getToolBar().updateDisplayButtons();
                // Focus is requested after the panel swap has been laid out; the nested
                // invokeLater lets the focus request settle first, and the list opens only if the
                // editor really has focus.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        symbolListCB.getEditor().getEditorComponent().requestFocusInWindow();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (showComboPopup && symbolListCB.getEditor().getEditorComponent().hasFocus()) {
                                    symbolListCB.setPopupVisible(true);
                                }
                            }
                        });
                    }
                });
            } else {
                button.remove(editPanel);
                button.add(buttonPanel, BorderLayout.CENTER);
                // Clearing the maximum size lets the label button return to its normal size.
                setMaximumSize(null);
                getParent().invalidate();
                getParent().validate();
                getToolBar().updateDisplayButtons();
            }

            isEditMode = editMode;
        }
    }

    // Buttons inside an LMEParentFrame offer every group; elsewhere LME groups are left out of the
    // combo.
    private QWGroupType getGroupType() {
        QWGroupType groupType = QWGroupType.NON_LME_ONLY;
        ILFrame frame = ViewUtil.getILFrame(this);
        if (frame instanceof LMEParentFrame) {
            groupType = QWGroupType.ALL; // LME frames show all groups
        }
        return groupType;
    }

	public void setCaretToEnd() {
		// do nothing
	}

    // The model drops this button first; when the list is being deleted, the label, displayText
    // and combo selection are cleared before the parent removes the button.
    protected void removeButton(boolean deleteList) {
        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            ((QWViewPropertyModel) model).removeButton(this, deleteList);
            if (deleteList) {
                setText("");
                displayText = "";
                symbolListCB.setSelectedIndex(-1);
            }
        }
        super.removeButton();
    }

    protected void removeButton() {
        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            ((QWViewPropertyModel) model).removeButton(this, false);
        }
        super.removeButton();
    }

    // Records the request for selection, leaves edit mode when the button is deselected, and
    // mirrors the state onto the save menu item.
    public void setButtonSelected(boolean inSelected) {
        wantsSelection = inSelected;
        if (!inSelected && isEditMode) {
            setEditMode(false);
        }
        setSaveMIEnabled(inSelected);
        super.setButtonSelected(inSelected);
    }


    // Builds the combo editor shown in edit mode; the prototype value sizes the combo to twelve
    // wide characters, whatever the entries are, and Escape, Enter, focus loss and typing get
    // handlers on the text field.
    protected JPanel getEditPanel() {
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new BorderLayout());

        String prompt = getToolBar().getButtonFactory().getPrompt();
        symbolListCB = new PromptComboBox(prompt, true);
        symbolListCB.setName("combobox.grouplist");
        symbolListCB.setEditable(true);
        symbolListCBModel = new DefaultComboBoxModel<>();
        symbolListCB.setModel(symbolListCBModel);
        symbolListCB.addItemListener(this);
        symbolListCB.setPrototypeDisplayValue("mmmmmmmmmmmm");

        final ComboBoxEditor editor = symbolListCB.getEditor();
        final Component comp = editor.getEditorComponent();
        if (comp instanceof JTextField) {
            ((JTextField) comp).getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            // Escape throws away the typed text: the label keeps its old text, and
                            // a toolbar that is showing although it is not wanted visible is
                            // toggled back.
                            setText(buttonLabel.getText());

                            if (!getToolBar().isWantToolBarVisible()
                                    && getToolBar().isVisible()) {
                                getToolBar().getParentView().toggleToolBar(e.getSource());
                            }
                            setEditMode(false);
                            getToolBar().setSelectedButton(QWLinkedPropertyButton.this, false);
                            setButtonSelected(true);
                        }
                    });

            ((JTextField) comp).getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            // Enter commits the raw typed text with newGroup true, so a name that
                            // can neither be selected nor used to rename the current group is
                            // saved as a new group of the current symbols.
                            String newGroupName = ((JTextField) comp).getText();
                            setValue("DisText", newGroupName, true);
                            setEditMode(false);

                            getToolBar().setSelectedButton(QWLinkedPropertyButton.this, false);
                            setButtonSelected(true);
                        }
                    });

            ((JTextField) comp).addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                // Focus loss also commits, but trimmed and with newGroup false; if the text equals
                // the current value, setValue returns at once.
                public void focusLost(FocusEvent e) {
                    String newGroupName = ((JTextField) comp).getText();
                    if (newGroupName != null) {
                        newGroupName = newGroupName.trim();
                    }
                    setValue("DisText", newGroupName);
                    setEditMode(false);
                }
            });

            ((JTextField) comp).addKeyListener(new KeyListener() {
                // Keeps names to 64 characters: at exactly 64 the key is dropped; longer text,
                // such as a paste, is cut to its first 64 characters, and the last check drops the
                // key if the text is still over the limit.
                public void keyTyped(KeyEvent e) {
                    // limit group names to 64 characters
                    String txt = editor.getItem().toString();
                    if (txt.length() == 64) {
                        e.consume();
                    } else if (txt.length() > 64) {
                        editor.setItem(txt.substring(0, 64));
                    }
                    if (editor.getItem().toString().length() > 64) {
                        e.consume();
                    }
                }

                public void keyReleased(KeyEvent e) {
                }

                public void keyPressed(KeyEvent e) {
                }
            });
        }
        symbolListCB.setToolTipText(CB_TOOLTIP_STRING);
        editPanel.add(symbolListCB, BorderLayout.CENTER);
        return editPanel;
    }

    // With the lock supported and active, the locked menu replaces the whole menu; otherwise the
    // items are appended, after a separator when the caller passed a menu, and the result goes
    // through the parent's buildPopupMenu.
    protected JPopupMenu buildPopupMenu(JPopupMenu inMenu) {

        if (isEditLockedSupported() && isEditLocked()) {
            return getEditingLockedPopupMenu();
        }
        if (inMenu == null) {
            inMenu = new JPopupMenu();
        } else {
            inMenu.addSeparator();
        }

        JMenuItem removeMI = new JMenuItem(REMOVE_BUTTON_STRING);
        removeMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes only the button; the stored group list stays.
                removeButton(false);
            }
        });
        inMenu.add(removeMI);

        JMenuItem deleteMI = new JMenuItem(DELETE_LIST_STRING);
        deleteMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs later on the event thread; the label text is the group named in the
                // confirmation, and only a Yes answer removes the button with deletion and then
                // posts the GroupListEvent.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        displayText = buttonLabel.getText();
                        MessageFormat newMessage = new MessageFormat(CONFIRM_DELETE_MESSAGE);
                        String confirmMessage = newMessage.format(new Object[]{displayText});
                        int retValue = JOptionPane.showConfirmDialog(QWLinkedPropertyButton.this,
                                confirmMessage, CONFIRM_DELETE_TITLE,
                                JOptionPane.YES_NO_OPTION);
                        if (retValue == JOptionPane.YES_OPTION) {
                            GroupListEvent event = new GroupListEvent(this, displayText);
                            event.setEventType(2);
                            removeButton(true);
                            // tell listeners
                            EventRegistry.postEvent("GroupListEvent", event);
                        }
                    }
                });
            }
        });
        inMenu.add(deleteMI);
        inMenu.addSeparator();

        JMenuItem newMI = new JMenuItem(NEW_LIST_STRING);
        newMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Starts a new list: the model's symbols are cleared, the name is blanked and the
                // editor opens without its list, so the user types a name.
                AbstractPropertyModel model = getModel();
                if (model instanceof QWViewPropertyModel) {
                    ((QWViewPropertyModel) model).clearSymbols();
                }
                setValue("DisText", "");
                setEditModeShowPopup(true, false);
            }
        });
        inMenu.add(newMI);

        JMenuItem selectMI = new JMenuItem(SELECT_LIST_STRING);
        selectMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting before entering edit mode keeps setButtonSelected from closing the
                // editor again.
                setButtonSelected(true);
                setEditMode(true);
            }
        });
        inMenu.add(selectMI);

        // Saves the model's current symbols under the label text; enabled only while the button is
        // selected or a non-blank name was committed.
        saveMI = new JMenuItem(SAVE_LIST_STRING);
        saveMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String selectedGroupName = buttonLabel.getText();
                        AbstractPropertyModel model = getModel();
                        if (model instanceof QWViewPropertyModel) {
                            ((QWViewPropertyModel) model).saveSymbols(selectedGroupName);
                        }
                    }
                });
            }
        });
        saveMI.setEnabled(saveMIEnabled);
        inMenu.add(saveMI);

        JMenuItem copyMI = new JMenuItem(COPY_LIST_STRING);
        // See copyButton for how the copy's name and position are chosen.
        copyMI.addActionListener(event -> copyButton());
        inMenu.add(copyMI);

        JMenuItem editMI = new JMenuItem(EDIT_LIST_STRING);
        // Opens the edit dialog for the group named on the label and reads its result straight
        // after construction. A new name is accepted if it is non-empty and either unused or equal
        // to the old name ignoring case, so renaming "Tech" to "tech" is allowed, while an
        // existing name such as "Energy" is ignored without a message. An accepted edit deletes
        // the old setting, shows and saves the new list, posts a SettingsEvent, and then refreshes
        // the matching global group or selects the group in the model.
        editMI.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                String selectedGroupName = buttonLabel.getText();
                if (selectedGroupName != null) {
                    GroupList groupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(selectedGroupName);
                    if (groupList != null) {
                        ManagedGroupListDialog dialog = new ManagedGroupListDialog(this, groupList);
                        if (dialog.getOkButtonClicked()) {
                            GroupList newGroupList = dialog.getNewGroupList();
                            String newGroupListName = newGroupList.getName();
                            // make sure a valid and unique name
                            if (newGroupListName != null &&
                                    !newGroupListName.isEmpty() &&
                                    (!groupNameExists(newGroupListName) || newGroupListName.equalsIgnoreCase(selectedGroupName))) {
                                if (groupList != null) {
                                    UserData.getMasterUser().deleteSetting(groupList);
                                }
                                displayText = newGroupList.getName();
                                setValue("DisText", newGroupList.getName());
                                newGroupList.saveList(UserData.getMasterUser());
                                // tell listeners
                                SettingsEvent event = new SettingsEvent(this,
                                        7,
                                        newGroupList);
                                EventRegistry.postEvent("SettingsEvent", event);

                                if (newGroupList.isGlobalGroup()) {
                                    GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(newGroupList.getName());
                                    if (globalGroup != null) {
                                        globalGroup.setGroupList(newGroupList, true);
                                        globalGroup.notifyListeners();
                                    } else {
                                        loadSymbolGroupList(newGroupListName);
                                    }
                                } else {
                                    loadSymbolGroupList(newGroupListName);
                                }
                            }

                        }
                    }
                }
            });
        });
        inMenu.add(editMI);

        inMenu.addSeparator();

        // Opens the manager only when this toolbar's parent view is a QWView; otherwise the item
        // does nothing.
        JMenuItem symbolListManagerMI = new JMenuItem("Symbol List Manager");
        symbolListManagerMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        QWView qwView = null;
                        if (toolBar != null) {
                            View parentView = toolBar.getParentView();
                            if (parentView instanceof QWView) {
                                qwView = (QWView) parentView;
                            }
                        }
                        if (qwView != null) {
                            qwView.manageSymbolListsAction();
                        }
                    }
                });
            }
        });
        inMenu.add(symbolListManagerMI);

        return super.buildPopupMenu(inMenu);
    }

    // The copy is named "<name> - Copy", then "<name> - Copy 1", "<name> - Copy 2", and so on; for
    // example, with "Tech - Copy" and "Tech - Copy 1" taken, "Tech - Copy 2" is used. The new
    // button goes just right of this one and is clicked later so it becomes the active one; if
    // copyList returns null, nothing is added.
    private void copyButton() {
        String selectedGroupName = buttonLabel.getText();
        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            QWViewPropertyModel qwModel = (QWViewPropertyModel) model;
            int insertAt = toolBar.getPropertyButtonLocation(this);

            String newGroupName = selectedGroupName + " - Copy";
            int newAt = 1;
            while (qwModel.groupExists(newGroupName)) {
                newGroupName = selectedGroupName + " - Copy " + (newAt++);
            }
            GroupList settings = qwModel.copyList(selectedGroupName, newGroupName);
            if (settings != null) {
                AbstractPropertyButton newButton = toolBar.getButtonFactory().createButton(newGroupName, settings);
                newButton.setValue("DisText", newGroupName);
                toolBar.addPropertyButton(newButton, insertAt + 1);

                SwingUtilities.invokeLater(() -> newButton.doClick());
            }
        }
    }

    // Selects the group in the model only if it exists; unknown names are ignored.
    private void loadSymbolGroupList(String name) {

        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            QWViewPropertyModel qwModel = (QWViewPropertyModel) model;
            if (groupNameExists(name)) {
                qwModel.setSelectedGroup(name);
            }
        }
    }

	/**
	 * When the user has selected an item, invoke this method.
	 */
    public void itemStateChanged(ItemEvent e) {
        // change button text
        if (isEditMode) {
            // Acts only in edit mode, which is why the listener is detached during the list
            // reload; the chosen name is trimmed and committed with newGroup true, then the editor
            // closes and this button becomes the selected one.
            String newGroupName = (String) symbolListCB.getSelectedItem();
            if (newGroupName != null) {
                newGroupName = newGroupName.trim();
            }
            setValue("DisText", newGroupName, true);
            checkSaveButton();
            setEditMode(false);
            getToolBar().setSelectedButton(this, false);
            setButtonSelected(true);
        }
    }

    // Enables saving only when displayText has non-whitespace characters; a null or blank name
    // disables it.
    private void checkSaveButton() {
        boolean enableSaveButton = false;
        String comboText = displayText;
        if (comboText != null) {
            if (comboText.trim().length() > 0) {
                enableSaveButton = true;
            }
        }
        if (saveMI != null) {
            saveMI.setEnabled(enableSaveButton);
        }
    }

    // Returns false when the model is not a QWViewPropertyModel.
    private boolean groupNameExists(String groupName) {
        boolean exists = false;
        AbstractPropertyModel model = getModel();
        if (model instanceof QWViewPropertyModel) {
            exists = ((QWViewPropertyModel) model).groupExists(groupName);
        }
        return exists;
    }

    private void setSaveMIEnabled(boolean saveMIEnabled) {
        this.saveMIEnabled = saveMIEnabled;
        if (saveMI != null) {
            saveMI.setEnabled(saveMIEnabled);
        }
    }

    // Builds the icon file name from the upper-cased metal name, e.g. metal "copper" gives
    // "LME-COPPER.svg", scaled to the toolbar icon height; a null metal or a failed load leaves
    // the icon null, which clears it.
    public void setLMEMetalImageIcon(LMEMetal metal) {
        Icon icon = null;
        if (metal != null) {
            try {
                String file = "LME-" + metal.getName().toUpperCase() + ".svg";
                icon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/lme/" + file, LAFSettings.getToolBarIconHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setIcon(icon);
    }

    // Refills the model from the stored group lists in the order given by getSettingNames, keeping
    // only those allowed by groupType; names without a stored list are logged and skipped. The
    // earlier selection is put back at the end, and since DefaultComboBoxModel accepts any
    // selected item, it is kept even when the rebuilt list no longer holds it. With no master user
    // the model is left empty.
    public static void loadSymbolLists(DefaultComboBoxModel<String> symbolListCBModel, QWGroupType groupType) {
        Object selectedObject = symbolListCBModel.getSelectedItem();
        symbolListCBModel.removeAllElements();
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            String[] groupListNames = settingsCollection.getSettingNames();
            symbolListCBModel.removeAllElements();

            for (int i = 0; i < groupListNames.length; i++) {
                GroupList groupList = (GroupList) settingsCollection.get(groupListNames[i]);
                if (groupList != null) {
                    // based on criteria add
                    if (groupType == QWGroupType.ALL) {
                        symbolListCBModel.addElement(groupListNames[i]);
                    } else if (groupType == QWGroupType.LME_ONLY && groupList.isLMEGroup()) {
                        symbolListCBModel.addElement(groupListNames[i]);
                    } else if (groupType == QWGroupType.NON_LME_ONLY && !groupList.isLMEGroup()) {
                        symbolListCBModel.addElement(groupListNames[i]);
                    }
                } else {
                    StringOut.println("Symbol List name: [" + groupListNames[i] + "] has no properties");
                }
            }
        }
        symbolListCBModel.setSelectedItem(selectedObject);
    }

    // Appends the matching group lists to the caller's list without clearing it first, using the
    // same filter as loadSymbolLists; with no master user nothing is added.
    public static void getGroupLists(List<GroupList> symbolLists, QWGroupType groupType) {
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            String[] groupListNames = settingsCollection.getSettingNames();
            for (int i = 0; i < groupListNames.length; i++) {
                GroupList groupList = (GroupList) settingsCollection.get(groupListNames[i]);
                if (groupList != null) {
                    // based on criteria add
                    if (groupType == QWGroupType.ALL) {
                        symbolLists.add(groupList);
                    } else if (groupType == QWGroupType.LME_ONLY && groupList.isLMEGroup()) {
                        symbolLists.add(groupList);
                    } else if (groupType == QWGroupType.NON_LME_ONLY && !groupList.isLMEGroup()) {
                        symbolLists.add(groupList);
                    }
                } else {
                    StringOut.println("Symbol List name: [" + groupListNames[i] + "] has no properties");
                }
            }
        }
    }

}
