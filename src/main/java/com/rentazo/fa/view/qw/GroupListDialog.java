/*
 * Shows a dialog listing the master user's saved groups, with Add, Edit and Delete buttons beside
 * the list and a Done button below it. The constructor builds the layout, sizes and places the
 * dialog, sets the button states and only then shows it, so every piece of setup has to come
 * before setVisible. Button clicks reach actionPerformed, which dispatches on the localized
 * labels: Delete goes to the pane, while Add and Edit open ManagedGroupListDialog, then store the
 * returned list, post a SettingsEvent and reload the pane. Selection changes in the pane's list
 * run adjustButtons, which keeps Edit and Delete in step with how many rows are selected.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupListDialog extends NDialog implements ActionListener, ListSelectionListener {
    private static final long serialVersionUID = 3577911363977096822L;

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These labels are also the action commands actionPerformed compares against, because a
     * JButton with no explicit action command reports its text.
     */
    protected static final String GROUP_LIST_TITLE = theStringBundle.getString("GLD_Title");
    protected static final String DONE_STRING = theStringBundle.getString("Done_Str");
    protected static final String DELETE_STRING = theStringBundle.getString("Delete_Str");
    protected static final String ADD_STRING = theStringBundle.getString("Add_Str");
    protected static final String EDIT_STRING = theStringBundle.getString("Edit_Str");

    protected GroupListPane groupListPane;

    protected JButton doneButton;
    protected JButton deleteButton;
    protected JButton addButton;
    protected JButton editButton;

    /**
     * Constructor.
     *
     * @param frame - Component on which to center this window.
     * @param modal - Whether the dialog is modal.
     */
    public GroupListDialog(Container frame, boolean modal) {
        super(frame, GROUP_LIST_TITLE, modal);
        addComponents();
        pack();
        setDefaultLocation(frame);
        // The Done button is installed as the default button after pack and positioning, so Enter
        // activates it once the dialog is shown.
        installDefaultButton(this, doneButton);
        // Runs before the dialog is shown so that Edit and Delete start out matching the list's
        // initial selection.
        adjustButtons();
        setVisible(true);
    }

    /**
     * Create dialog layout.
     */
    protected void addComponents() {
        groupListPane = new GroupListPane();

        doneButton = new JButton(DONE_STRING);
        deleteButton = new JButton(DELETE_STRING);
        addButton = new JButton(ADD_STRING);
        editButton = new JButton(EDIT_STRING);

        doneButton.setName("button.done");
        deleteButton.setName("button.delete");
        addButton.setName("button.add");
        editButton.setName("button.edit");

        // Add, Edit and Delete are stacked in a column to the right of the list; Done sits alone
        // in the bottom row.
        JPanel leftButtonPanel = createVerticalButtonPanel(addButton, editButton, deleteButton);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(doneButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        // install Enter key stroke to emulate Done button click
        installKeyboardActions(doneButton, doneButton);

        // Listen for changes to the selection.
        groupListPane.getGroupList().addListSelectionListener(this);

        // The line border is added only under Nimbus.
        if (LAFSettings.isNimbusLookAndFeel())
            groupListPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));

        // Listen for actions on the buttons
        doneButton.addActionListener(this);
        deleteButton.addActionListener(this);
        addButton.addActionListener(this);
        editButton.addActionListener(this);

        //Layout.
        CellConstraints cc = new CellConstraints();
        // Columns are a 5dlu margin, a list column at least 100dlu wide that takes the extra
        // width, a gap, the button column and a 5dlu margin. Rows are a 6dlu top gap, the list row
        // that takes the extra height, a gap and the Done row.
        JPanel panel = new JPanel(new FormLayout("5dlu, fill:[100dlu, default]:grow, 5dlu, default, 5dlu", // columns
                        "6dlu, fill:default:grow, 6dlu, default")); // rows

        panel.add(groupListPane, cc.xy(2, 2));
        panel.add(leftButtonPanel, cc.xy(4, 2));
        // The Done panel spans all five columns of the bottom row.
        panel.add(buttonPanel, cc.xyw(1, 4, 5));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        View.changeFontStatic(panel, LAFSettings.getThemeFont());
        groupListPane.revalidate();
    }

    private JPanel createVerticalButtonPanel(JButton addButton, JButton editButton, JButton deleteButton) {
        CellConstraints cc = new CellConstraints();
        // The growing gaps above and below the buttons have weights 25 and 75. If 40 pixels are
        // spare, about 10 go above Add and 30 go below Delete, so the buttons sit above the middle
        // of the list.
        JPanel panel = new JPanel(new FormLayout(
                        "fill:default", // columns
                        "5dlu:grow(25), default, 5dlu, default, 5dlu, default, 5dlu:grow(75)" // rows
        ));
        panel.add(addButton, cc.xy(1, 2));
        panel.add(editButton, cc.xy(1, 4));
        panel.add(deleteButton, cc.xy(1, 6));
        return panel;
    }

    /**
     * Adjust delete and edit button states based on list selection.
     */
    protected void adjustButtons() {
        // With three rows selected, Delete is enabled and Edit is disabled. With exactly one row,
        // both are enabled. With none, both are disabled.
        int[] indices = groupListPane.getSelectedIndices();
        if (indices.length > 0)
            deleteButton.setEnabled(true);
        else
            deleteButton.setEnabled(false);

        if (indices.length == 1)
            editButton.setEnabled(true);
        else
            editButton.setEnabled(false);
    }

    /**
     * Respond to button events.
     *
     * @param ae - Button event.
     */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        // Matching is on the localized label strings, so a button whose text differs from these
        // constants is ignored.
        if (command.equals(DONE_STRING)) {
            dispose();
        } else if (command.equals(DELETE_STRING)) {
            groupListPane.deleteSelectedItems();
        } else if (command.equals(ADD_STRING)) {
            doManagedGroup(ADD_STRING);
        } else if (command.equals(EDIT_STRING)) {
            doManagedGroup(EDIT_STRING);
        }
    }

    /**
     * For Add the group stays null even when a row is selected, so the sub-dialog opens without a
     * group. For Edit it opens with the stored GroupList found by the selected name in settings
     * collection 2.
     */
    private void doManagedGroup(String action) {
        String selectedGroupName = groupListPane.getSelectedValue();
        GroupList groupList = null;
        if (selectedGroupName != null && action.equals(EDIT_STRING)) {
            groupList = (GroupList)UserData.getMasterUser().getSettingsCollection(2).get(selectedGroupName);
        }
        ManagedGroupListDialog dlg = new ManagedGroupListDialog(this, groupList);
        // The OK result is read straight after the ManagedGroupListDialog constructor returns;
        // nothing is saved unless it reports OK.
        if (dlg.getOkButtonClicked()) {
            GroupList newGroupList = dlg.getNewGroupList();
            // The old entry is deleted before the new list is saved, so a renamed group does not
            // keep its old name in the collection as well.
            if (groupList != null) {   // deleting old group because its either a renamed group or an update to an existing group
                UserData.getMasterUser().deleteSetting(groupList);
            }
            newGroupList.saveList(UserData.getMasterUser());
            // Action 7 is posted for a saved list. GroupListSelector's listener in this package
            // acts only on action 5, so it does not refill on this event.
            SettingsEvent event = new SettingsEvent(this, 7, newGroupList);
            EventRegistry.postEvent("SettingsEvent", event);
            groupListPane.reloadGroupList();
            // For a global group, the repository's group with the same name receives the new list
            // and notifies its listeners. If no group is registered under that name, nothing
            // further happens.
            if (newGroupList.isGlobalGroup()) {
                GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(newGroupList.getName());
                if (globalGroup != null) {
                    globalGroup.setGroupList(newGroupList, true);
                    globalGroup.notifyListeners();
                }
            }
        }
    }

    /**
     * Respond to list selection change.
     * @param e Event
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events sent while a mouse drag is still adjusting the selection are
        // skipped; only the final selection updates the buttons.
        if (!e.getValueIsAdjusting())
            adjustButtons();
    }

}
