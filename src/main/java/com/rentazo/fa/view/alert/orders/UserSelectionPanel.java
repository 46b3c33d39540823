/*
 * Lets the user choose whether an order alert goes to all users or to a chosen set, using two
 * string lists: names that can still be picked, and names that have been picked. Names move
 * between the lists by double-click or drag-and-drop, and both paths end in addUserToList. The Add
 * User and Remove User buttons change the shared user-name store in AlertGroupCollection and save
 * it. Radio-button actions and any change to the picked list's model call contextChanged, which
 * passes the change on to the listener given to the constructor.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

public class UserSelectionPanel extends JPanel implements ContextChangedListener, DNDListener
{
    private JRadioButton allUsersRB;

    private JRadioButton selectedUsersRB;

    private SelectedStringsDNDList availableUsersList;

    private SelectedStringsDNDList selectedUserList;

    private JLabel availableUsersLabel = new JLabel("Available");

    private JLabel selectedUsersLabel = new JLabel("Selected");

    private ContextChangedListener changeListener;

    private RadioButtonActionListener radioButtonListener = new RadioButtonActionListener();

    public UserSelectionPanel(List<String> selectedUsers, boolean isAllUsers,
            ContextChangedListener changeListener)
    {
        // The listener must be set before init, because the handlers that init registers call
        // through it.
        this.changeListener = changeListener;
        init(selectedUsers, isAllUsers);
    }

    private void init(List<String> selectedUsers, boolean isAllUsers)
    {
        // Two growing columns hold the paired lists. The third row grows and fills so the lists
        // take the extra height.
        MigLayout layout = new MigLayout("fillx", "[grow][grow]", "[][][grow,fill][]");
        setLayout(layout);
        ButtonGroup usersRadioGroup = new ButtonGroup();
        allUsersRB = new JRadioButton("All Users");
        selectedUsersRB = new JRadioButton("Selected Users");

        usersRadioGroup.add(allUsersRB);
        usersRadioGroup.add(selectedUsersRB);

        if (isAllUsers)
        {
            allUsersRB.setSelected(true);

        } else
        {
            selectedUsersRB.setSelected(true);
        }

        allUsersRB.addActionListener(radioButtonListener);
        selectedUsersRB.addActionListener(radioButtonListener);

        availableUsersList = new SelectedStringsDNDList(true, this);
        // The available list starts with every known user name. Names that are already picked are
        // then removed from it, so each name appears in only one of the two lists.
        availableUsersList.addElements(AlertGroupCollection.instance().getAllUserNames());

        JScrollPane availableUsersScrollPane = new JScrollPane(availableUsersList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        selectedUserList = new SelectedStringsDNDList(true, this);
        selectedUserList.addElements(selectedUsers);
        if (selectedUsers != null)
        {
            availableUsersList.removeElements(selectedUsers);
        }

        JScrollPane selectedUsersScrollPane = new JScrollPane(selectedUserList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        availableUsersList.addMouseListener(new AvailableUserListMouseAdapter());
        selectedUserList.addMouseListener(new SelectedUserListMouseAdapter());

        // This listener is registered after the picked list's first fill, so building the panel
        // does not notify the change listener. Later moves, adds and clears of the picked list
        // each report a change.
        selectedUserList.getModel().addListDataListener(new ListDataListener()
        {
            public void intervalRemoved(ListDataEvent e)
            {
                update();
            }

            public void intervalAdded(ListDataEvent e)
            {
                update();
            }

            public void contentsChanged(ListDataEvent e)
            {
                update();
            }

            private void update()
            {
                UserSelectionPanel.this.contextChanged();
            }
        });

        // Both lists can be used only in "Selected Users" mode. Under "All Users" they are greyed
        // out.
        availableUsersList.setEnabled(selectedUsersRB.isSelected());
        selectedUserList.setEnabled(selectedUsersRB.isSelected());

        // Both radio buttons share the cell at column 0, row 0, which spans two columns, so they
        // sit side by side on the top row.
        add(allUsersRB, "cell 0 0 2 1");
        add(selectedUsersRB, "cell 0 0 2 1,growx");
        add(availableUsersLabel, "cell 0 1");
        add(selectedUsersLabel, "cell 1 1");
        // The shared size groups "list" and "listy" give the two scroll panes the same width and
        // height.
        add(availableUsersScrollPane, "cell 0 2, sgx list, sgy listy, grow");
        add(selectedUsersScrollPane, "cell 1 2, sgx list, sgy listy, grow");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addButton = new JButton(new AddUser());
        JButton removeButton = new JButton(new RemoveUser());

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        add(buttonPanel, "cell 0 3 2 1");
    }

    /**
     * Drag-and-drop callback. The drop target picks the direction: a drop on the picked list moves
     * from available to picked, and a drop on the available list moves back.
     */
    public void addItemsToDestination(JComponent destComp)
    {
        if (destComp == selectedUserList)
        {
            addUserToList(availableUsersList, selectedUserList);
        } else if (destComp == availableUsersList)
        {
            addUserToList(selectedUserList, availableUsersList);
        }
    }

    public void removeItemsFromSource()
    {
        // handled in addUserToList
    }

    class RadioButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Enabled state follows the radio choice each time it is clicked, and the owner is
            // told that the choice changed.
            availableUsersList.setEnabled(selectedUsersRB.isSelected());
            selectedUserList.setEnabled(selectedUsersRB.isSelected());
            contextChanged();
        }
    }

    class AvailableUserListMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // Double-clicks work only while both lists are enabled, which means "Selected Users"
            // mode.
            if (availableUsersList.isEnabled() && selectedUserList.isEnabled())
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(availableUsersList, selectedUserList);
                }
            }
        }
    }

    class SelectedUserListMouseAdapter extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            if (availableUsersList.isEnabled() && selectedUserList.isEnabled())
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(selectedUserList, availableUsersList);
                }
            }
        }
    }

    class AddUser extends AbstractAction
    {
        public AddUser()
        {
            putValue(Action.NAME, "Add User");
        }

        public void actionPerformed(ActionEvent e)
        {
            String entry = JOptionPane.showInputDialog(UserSelectionPanel.this,
                    "Enter a user name", "Add User Name", JOptionPane.PLAIN_MESSAGE);

            // Null means the dialog was cancelled, and blank input is ignored. The duplicate check
            // uses the untrimmed entry, so "bob" is rejected if "bob" already exists.
            if (entry != null && !entry.trim().isEmpty())
            {
                if (!AlertGroupCollection.instance().getAllUserNames().contains(entry))
                {
                    // A new name goes into the available list and the shared store, and the store
                    // is then saved, so the name is kept for later.
                    availableUsersList.addElement(entry);
                    AlertGroupCollection.instance().addUserName(entry);
                    AlertGroupCollection.instance().saveLayout();
                } else
                {
                    JOptionPane.showMessageDialog(UserSelectionPanel.this, "User name " + entry
                            + " already exists", "Duplicate Entry", JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    class RemoveUser extends AbstractAction
    {
        public RemoveUser()
        {
            putValue(Action.NAME, "Remove User");
        }

        public void actionPerformed(ActionEvent e)
        {
            // The selection is read before the confirm dialog opens, and only names in the
            // available list can be removed. On Yes they leave both the list and the store, and
            // the store is saved.
            List<String> selectedUsers = availableUsersList.getSelectedValuesList();

            int response = JOptionPane.showConfirmDialog(UserSelectionPanel.this,
                    "Are you sure you want to remove these users?", "Confirm Remove",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (response == JOptionPane.YES_OPTION)
            {
                availableUsersList.removeElements(selectedUsers);
                AlertGroupCollection.instance().removeAllUserNames(selectedUsers);
                AlertGroupCollection.instance().saveLayout();
            }
        }
    }

    private void addUserToList(SelectedStringsDNDList listFrom, SelectedStringsDNDList listTo)
    {
        // Only the value from getSelectedValue goes into the target list. removeElements() on the
        // source then does the work that removeItemsFromSource leaves to this method.
        listTo.addElement(listFrom.getSelectedValue());
        listFrom.removeElements();
    }

    public boolean isAllUsers()
    {
        return allUsersRB.isSelected();
    }

    public List<String> getSelectedUsers()
    {
        return selectedUserList.getStrings();
    }

    /**
     * The radio buttons are changed on the event thread. setSelected does not fire
     * ActionListeners, so this call does not trigger contextChanged. The lists are enabled only in
     * "Selected Users" mode and only when isEditable is true.
     */
    public void setSelectedAllUsers(final boolean isAllUsers, final boolean isEditable)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                allUsersRB.setSelected(isAllUsers);
                selectedUsersRB.setSelected(!isAllUsers);
                availableUsersList.setEnabled(selectedUsersRB.isSelected() && isEditable);
                selectedUserList.setEnabled(selectedUsersRB.isSelected() && isEditable);
            }
        });
    }

    public void setSelectedUsers(List<String> inSelectedUsers, final boolean isEditable)
    {
        // Both lists are rebuilt at once from the full name store, and any names passed in move to
        // the picked list. Changes to the picked list's model can notify the change listener here.
        availableUsersList.clear();
        selectedUserList.clear();
        availableUsersList.addElements(AlertGroupCollection.instance().getAllUserNames());

        if (inSelectedUsers != null && !inSelectedUsers.isEmpty())
        {
            selectedUserList.addElements(inSelectedUsers);
            availableUsersList.removeElements(inSelectedUsers);
        } else
        {
            selectedUserList.clear();
        }

        // The enabled state is applied later on the event thread and reads the radio button at
        // that moment. So a setSelectedAllUsers call made just before this one has already run
        // when this task runs, since invokeLater tasks run in order.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                allUsersRB.setEnabled(isEditable);
                selectedUsersRB.setEnabled(isEditable);

                selectedUserList.setEnabled(selectedUsersRB.isSelected() && isEditable);
                availableUsersList.setEnabled(selectedUsersRB.isSelected() && isEditable);
            }
        });
    }

    public void contextChanged()
    {
        changeListener.contextChanged();
    }
}
