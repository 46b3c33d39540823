/*
 * Lets a user pick account, user and destination limits for an alert, and manage named alert
 * context groups that store those limits. Three tab panels hold the current criteria. A combo box
 * backed by AlertContextComboBoxModel lists the groups held by the shared AlertGroupCollection
 * singleton. Selecting a group copies its limits into the tabs, while the add, rename and delete
 * buttons and saveChanges write back to the collection and call saveLayout. The panel registers
 * itself as a group listener when built, so collection changes refresh and reselect the combo box,
 * and cleanup must be called to unregister it.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.alert.groups.AlertGroupListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.common.ui.NTitledBorder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for selecting limits to an alert.  Handles the management of alert groups through the alert groups combobox
 */
public class AlertContextPanel extends JPanel implements AlertGroupListener,ContextChangedListener
{
    /**
     * Each tab panel receives this panel as its third constructor argument; the add and save paths
     * read the current criteria back from these panels.
     */
    private AccountSelectionPanel accountSelectionPanel;
    private UserSelectionPanel userSelectionPanel;
    private DestinationAndAlgoSelectionPanel destAlgoPanel;

    private JButton addButton = null;
    private JButton deleteButton = null;
    private JButton changeNameButton = null;
    private JComboBox<AlertContextGroup> groupComboBox = null;
    /**
     * Created by a field initializer, so the group list is read from the collection before the
     * constructor body registers this panel as a listener.
     */
    private AlertContextComboBoxModel contextModel = new AlertContextComboBoxModel();
    /**
     * Set to the last group that raised a SELECTED event in the combo box. The rename, delete and
     * saveChanges paths act on it, and it stays null until the first deferred selection runs.
     */
    private AlertContextGroup selectedGroup = null;

    /**
     * Create an alert context panel with a new group.
     */
    public AlertContextPanel()
    {
        init(null,null);
    }

    /**
     * Create an alert context panel using the limits in the group and the name that match the group
     * @param group
     */
    public AlertContextPanel(AlertContextGroup group)
    {
        init(null,group);
    }

    /**
     * Create an alert context panel being edited.
     * @param alert
     */
    public AlertContextPanel(Alert alert)
    {
        init(alert,null);
    }

    /**
     * Init the alert context panel with the data from the alert if it is not null.
     * The group is then set to the group name selected.
     * @param alert
     */
    @SuppressWarnings("unchecked")
    private void init(Alert alert, AlertContextGroup group)
    {
        // This listener stays attached to the singleton until cleanup is called; the group
        // callbacks defer their combo box work with invokeLater.
        AlertGroupCollection.instance().addListener(this);

        List<String> accountNames= new ArrayList<String>();
        List<String> userNames= new ArrayList<String>();
        // With no group, both flags default to true, so a new or edited alert starts with all
        // accounts and all users selected; names read from an alert are still passed to the
        // panels.
        boolean isAllAccounts=(group!=null?group.isAllAccounts():true);
        boolean isAllUsers=(group!=null?group.isAllUsers():true);
        boolean isAllDestinations=true;
        // Only an alert supplies initial names and the destinations flag; each field found under
        // the given numbers contributes its string value, in the order returned.
        if(alert!=null)
        {
            //get the accounts from the alert
            List<OEField> fields=alert.getFields(24);
            if((fields!=null) && (fields.size()>0))
            {
                String accountName=null;
                for(OEField f : fields)
                {
                    accountName=f.getDataAsString();
                    accountNames.add(accountName);
                }
            }

            //get the users from the alert
            fields=alert.getFields(49205);
            if((fields!=null) && (fields.size()>0))
            {
                String userName=null;
                for(OEField f : fields)
                {
                    userName=f.getDataAsString();
                    userNames.add(userName);
                }
            }

            //is all destinations
            fields=alert.getFields(49206);
            if((fields!=null) && (fields.size()>0))
            {
                isAllDestinations=false;
                // Only the first field is read, and it must be an OEFieldBoolean or the cast
                // throws ClassCastException.
                OEFieldBoolean isAllDestsField = (OEFieldBoolean)fields.get(0);
                isAllDestinations=isAllDestsField.getBoolean();
            }
        }

        //create the new panels
        accountSelectionPanel = new AccountSelectionPanel(accountNames, isAllAccounts, this);
        userSelectionPanel = new UserSelectionPanel(userNames, isAllUsers, this);
        // No destination data is passed in, only the all-destinations flag.
        destAlgoPanel = new DestinationAndAlgoSelectionPanel(null, isAllDestinations, this);

        //put them in a tabbed pane
        setLayout(new BorderLayout());
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        tabbedPane.add("Accounts", accountSelectionPanel);
        tabbedPane.add("Users",userSelectionPanel);
        tabbedPane.add("Destinations",destAlgoPanel);
        tabbedPane.setBorder(new NTitledBorder("Criteria"));
        // Building the creation panel here is what creates groupComboBox and the buttons, which
        // the deferred selections below rely on.
        add(getCreationPanel(), BorderLayout.NORTH);
        add(tabbedPane,BorderLayout.CENTER);
        if(group!=null)
        {
            //select the given group
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    groupComboBox.setSelectedItem(group);
                }
            });
        }
        else
        {
            //select the first group
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // With no group given, the first group in the model is chosen; this needs at
                    // least one group, because setSelectedIndex rejects an index outside the list.
                    groupComboBox.setSelectedIndex(0);
                }
            });
        }
    }

    /**
     * Must be called when the panel is discarded; otherwise the collection singleton keeps this
     * panel registered and keeps calling it back.
     */
    public void cleanup()
    {
        AlertGroupCollection.instance().removeListener(this);
    }

    private JPanel getCreationPanel()
    {
        JPanel panel= new JPanel(new BorderLayout());
        addButton=new JButton(new AddButtonListener());
        changeNameButton=new JButton(new ChangeNameButtonListener());
        deleteButton=new JButton(new DeleteButtonListener());
        groupComboBox=new JComboBox<AlertContextGroup>(contextModel);
        groupComboBox.setRenderer(new AlertGroupListCellRenderer());
        groupComboBox.addItemListener(new AlertContextItemListener());

        // MigLayout spans the combo box across row 0 and places the three buttons together in row
        // 2 in one size group, so all three get the same width.
        JPanel selectionPanel= new JPanel(new MigLayout("fill", "push[][]push", "[][][]"));
        selectionPanel.add(groupComboBox, "cell 0 0, growx, spanx 3");
        selectionPanel.add(addButton, "cell 0 2, sgx button");
        selectionPanel.add(changeNameButton, "cell 0 2, sgx button");
        selectionPanel.add(deleteButton, "cell 0 2, sgx button");

        panel.add(selectionPanel,BorderLayout.CENTER);
        return panel;
    }

    private boolean isAllAccounts()
    {
        return accountSelectionPanel.isAllAccounts();
    }

    private boolean isAllUsers()
    {
        return userSelectionPanel.isAllUsers();
    }

    private boolean isAllDestinations()
    {
        return destAlgoPanel.isAllDestinations();
    }

    private List<String> getSelectedAccounts()
    {
        return accountSelectionPanel.getSelectedAccounts();
    }

    private List<String> getSelectedUsers()
    {
        return userSelectionPanel.getSelectedUsers();
    }

    private Hashtable<String, List<String>> getSelectedDestinations()
    {
        return destAlgoPanel.getSelectedDestinationsAndStrategies();
    }

    /**
     * Prints the action and resets the group combo box to the first entry.
     */
    class AlertContextActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Object source=e.getSource();
            String command=e.getActionCommand();
            System.out.println("Cmd: "+command+" Src: "+source.toString());
            System.out.println(groupComboBox.getSelectedIndex());
            groupComboBox.setSelectedIndex(0);
            System.out.println(groupComboBox.getSelectedIndex());
        }
    }

    /**
     * Listens to changes to the group combo box.
     */
    class AlertContextItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Only SELECTED events are handled, so clearing the selection leaves the tabs as they
            // were.
            if(e.getStateChange()==ItemEvent.SELECTED)
            {
                if(e.getItem() instanceof AlertContextGroup)
                {
                    selectedGroup=(AlertContextGroup)e.getItem();
                    // The group's editable flag also becomes the isEditable argument of every tab
                    // setter below.
                    deleteButton.setEnabled(selectedGroup.isEditable());//only enable the delete button if the group is editable
                    changeNameButton.setEnabled(selectedGroup.isEditable());//only enable if the group is editable

                    //populate the panels
                    boolean isEditable=selectedGroup.isEditable();

                    //accounts
                    List<String> accounts=selectedGroup.getAccounts();
                    // Null and empty lists are treated alike, and both pass null to clear the
                    // panel. Accounts and users then get the group's all flag, while destinations
                    // get no flag from the group.
                    if((accounts!=null) && !accounts.isEmpty())
                    {
                        accountSelectionPanel.setSelectedAccounts(accounts, isEditable);
                    }
                    else
                    {
                        accountSelectionPanel.setSelectedAccounts(null, isEditable);//clear the accounts from the panel.
                    }
                    accountSelectionPanel.setSelectedAllAccounts(selectedGroup.isAllAccounts(), isEditable);
    
                    //users
                    List<String> users=selectedGroup.getUsers();
                    if((users!=null) && !users.isEmpty())
                    {
                        userSelectionPanel.setSelectedUsers(users, isEditable);
                    }
                    else
                    {
                        userSelectionPanel.setSelectedUsers(null, isEditable);//clear the users from the panel.
                    }
                    userSelectionPanel.setSelectedAllUsers(selectedGroup.isAllUsers(), isEditable);

                    //destinations
                    Hashtable<String, List<String>> dests=selectedGroup.getDestinations();
                    if((dests!=null) && !dests.isEmpty())
                    {
                        destAlgoPanel.setDestinationsAndStrategies(dests, isEditable);
                    }
                    else
                    {
                        destAlgoPanel.setDestinationsAndStrategies(null, isEditable);//clear the dests from the panel.
                    }
                }
            }
        }
    }

    /**
     * Creates a new group from the limits currently selected in the panels.
     */
    class AddButtonListener extends AbstractAction
    {
        public AddButtonListener()
        {
            putValue(Action.NAME, OrderEntryStrings.MENU_ITEM_CREATE_NEW_GROUP); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The group is created before the dialog, so a cancelled or rejected name simply drops
            // it without touching the collection.
            AlertContextGroup group= new AlertContextGroup();

            //get a name for the group
            String groupName=JOptionPane.showInputDialog(AlertContextPanel.this,"Enter the name of the group to create", //$NON-NLS-1$
                    "Group Name", JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
            // showInputDialog returns null on cancel, and then nothing happens; an empty string
            // gets the warning in the else branch.
            if(groupName!=null)
            {
                if(groupName.length()>0)
                {
                    //if the name already exists
                    if(AlertGroupCollection.instance().getGroupByName(groupName)!=null)
                    {
                        JOptionPane.showMessageDialog(
                                AlertContextPanel.this,
                                "<html>The name <b>"+groupName+"</b> is already being used</html>",
                                "Group Name Already Used",
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    //add everything to the group
                    group.setName(groupName);

                    //add the accounts
                    if(!isAllAccounts())
                    {
                        group.addAllAccounts(getSelectedAccounts());
                    }

                    //add the users
                    if(!isAllUsers())
                    {
                        group.addAllUsers(getSelectedUsers());
                    }

                    //add the destinations and algos
                    if(!isAllDestinations())
                    {
                        group.addAllDestinations(getSelectedDestinations());
                    }

                    //add the group to the collection
                    AlertGroupCollection.instance().addGroup(group.getId(), group);
                    AlertGroupCollection.instance().saveLayout();
                    JOptionPane.showMessageDialog(
                            AlertContextPanel.this,
                            "<html>Successfully created <b>"+groupName+"</b></html>",
                            "Group Added",
                            JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    JOptionPane.showMessageDialog(
                            AlertContextPanel.this,
                            "Cannot create a group with an empty name.",
                            "Empty Name",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Saves the user's changes to the group being modified.
     */
    public void saveChanges()
    {
        // Does nothing until a group has been selected. Unlike the add action, accounts and users
        // are always written along with their all flags, so a group keeps its name lists even when
        // set to all. Destinations are replaced only when not all, and are cleared otherwise.
        if(selectedGroup!=null)
        {
            //add the accounts
            selectedGroup.setIsAllAccounts(accountSelectionPanel.isAllAccounts());
            selectedGroup.setAccounts(getSelectedAccounts());

            //add the users
            selectedGroup.setIsAllUsers(userSelectionPanel.isAllUsers());
            selectedGroup.setUsers(getSelectedUsers());

            //add the destinations and algos
            if(!isAllDestinations())
            {
                selectedGroup.setDestinations(getSelectedDestinations());
            }
            else
            {
                selectedGroup.clearDestinations();
            }

            //add the group to the collection
            AlertGroupCollection.instance().modifyGroup(selectedGroup.getId(), selectedGroup);
            AlertGroupCollection.instance().saveLayout();
        }
    }

    class ChangeNameButtonListener extends AbstractAction
    {
        public ChangeNameButtonListener()
        {
            putValue(Action.NAME, OrderEntryStrings.MENU_ITEM_CHANGE_GROUP_NAME); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if(selectedGroup!=null)
            {
                String oldName=selectedGroup.getName();
                String newName=JOptionPane.showInputDialog(AlertContextPanel.this,"<html>Change <b>"+oldName+"</b> to ...</html>", //$NON-NLS-1$
                        "Group Name Change", JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
                // equalsIgnoreCase returns false for null, so a cancelled dialog still enters this
                // block and is stopped by the null check; a name that differs only in case skips
                // the rename.
                if(!oldName.equalsIgnoreCase(newName)) //the dialog allows for the same name to be entered
                {
                    if((newName!=null) && (newName.length()>0))
                    {
                        //if the name already exists
                        if(AlertGroupCollection.instance().getGroupByName(newName)!=null)
                        {
                            JOptionPane.showMessageDialog(
                                    AlertContextPanel.this,
                                    "<html>The name <b>"+newName+"</b> is already being used</html>",
                                    "Group Name Already Used",
                                    JOptionPane.WARNING_MESSAGE);
                            return;
                        }
            
                        //rename the group
                        selectedGroup.setName(newName);
                    }
                }

                //change the name of the group
                AlertGroupCollection.instance().modifyGroup(selectedGroup.getId(), selectedGroup);
                AlertGroupCollection.instance().saveLayout();
            }
            else
            {
                JOptionPane.showMessageDialog(AlertContextPanel.this, "Select a group first", "", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }
        }
    }

    /**
     * Confirm removal of the alert Group
     */
    class DeleteButtonListener extends AbstractAction
    {
        public DeleteButtonListener()
        {
            putValue(Action.NAME, OrderEntryStrings.MENU_ITEM_DELETE_GROUP); //$NON-NLS-1$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Groups that are not editable are refused before any confirmation; with no selection
            // both checks fail and the action does nothing.
            if((selectedGroup!=null) && !selectedGroup.isEditable())
            {
                JOptionPane.showMessageDialog(
                        AlertContextPanel.this,
                        "<html>Cannot delete group <b>"+selectedGroup.getName()+"</b></html>",
                        "",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            if(selectedGroup!=null)
            {
                int response=JOptionPane.showConfirmDialog(
                        AlertContextPanel.this,
                        "<html>Are you sure you want to delete <b>"+selectedGroup.getName()+"</b></html>",
                        "Confirm Delete",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if(response==JOptionPane.YES_OPTION)
                {
                    AlertGroupCollection.instance().removeGroup(selectedGroup.getId());
                    AlertGroupCollection.instance().saveLayout();
                    // The message reads the name from selectedGroup, which still refers to the
                    // removed group.
                    JOptionPane.showMessageDialog(
                            AlertContextPanel.this,
                            selectedGroup.getName()+" deleted",
                            "Group Deleted",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    /**
     * Wraps the collection's group array for the combo box as a fixed-size Arrays.asList view,
     * which refresh replaces whole instead of editing. The selection is stored as a plain object,
     * and setSelectedItem fires no event itself; JComboBox raises the item events when it sees the
     * selection change.
     */
    class AlertContextComboBoxModel extends AbstractListModel<AlertContextGroup> implements ComboBoxModel<AlertContextGroup>
    {
        List<AlertContextGroup> groupList = Arrays.asList(AlertGroupCollection.instance().allGroups());
        Object selection=null;

        /**
         * Rebuilds the list on the event thread, then walks the combo box model for the first
         * group whose id matches ignoring case and selects it. That raises the SELECTED event that
         * refills the tabs; with no match the old selection object is kept.
         */
        public void refreshAndSelect(final String id)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    groupList= Arrays.asList(AlertGroupCollection.instance().allGroups());
                    // Announces a whole range as changed, so the combo box reloads every row.
                    fireContentsChanged(this, 0, groupList.size());

                    //try to select the group with matching id
                    for(int i=0; i<groupComboBox.getModel().getSize(); i++)
                    {
                        AlertContextGroup g=groupComboBox.getModel().getElementAt(i);
                        if((g!=null) && (g.getId().equalsIgnoreCase(id)))
                        {
                            groupComboBox.setSelectedIndex(i);
                            return;
                        }
                    }
                }
            });
        }

        public void refresh()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    groupList= Arrays.asList(AlertGroupCollection.instance().allGroups());
                    fireContentsChanged(this, 0, groupList.size());
                }
            });
        }

        public int getSize()
        {
            return groupList.size();
        }

        public AlertContextGroup getElementAt(int index)
        {
            return groupList.get(index);
        }

        public void setSelectedItem(Object item)
        {
            selection=item;
        }

        public Object getSelectedItem()
        {
            return selection;
        }
    }

    /**
     * Changed and added groups are handled the same way, so both end with that group reselected
     * and the tabs refilled from it.
     */
    public void groupChanged(String id)
    {
        contextModel.refreshAndSelect(id);
    }

    public void groupDeleted(String id)
    {
        // Both steps are queued with invokeLater, which runs them in order, so the list is
        // refreshed before the selection is cleared.
        contextModel.refresh();
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                //clear the editor and the selection
                groupComboBox.getEditor().setItem(null);
                groupComboBox.setSelectedItem(null);
            }
        });
    }

    public void groupAdded(String id)
    {
        contextModel.refreshAndSelect(id);
    }

    public void contextChanged()
    {
        System.out.println("                   AlertContextPanel.contextChanged() called.");
    }
}
