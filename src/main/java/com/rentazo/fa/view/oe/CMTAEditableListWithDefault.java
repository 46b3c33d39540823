package com.rentazo.fa.view.oe;

import com.google.common.base.Preconditions;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.OEEditAccountsDialogBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Custom list editor component for the CMTA number. Contains a combo box showing the default CMTA number, and a
 * button to bring up a dialog box allowing the user to edit the list of available CMTA numbers displayed in the
 * combo box.
 */
public class CMTAEditableListWithDefault extends JPanel {
    /**
     * Action command to use for the ActionListener to perform when the user modifies the default CMTA
     * selection.
     */
    public static final String SET_DIRTY_ACTION                   = "CMTAELWD_setDirty";

    /** Action command to use for the ActionListener to perform when the user clicks on the "Edit CMTA Values" button. */
    private static final String EDIT_LIST_ACTION = "CMTAELWD_editList";

    /**
     * Resource bundle containing internationalized and variable text values.
     */
    static final ResourceHandler editAccountsBundle = Resource.getResource(OEEditAccountsDialogBundle.class);

    /**
     * Encapsulates the default CMTA number.
     */
    private final JComboBox     defaultItemSelector = new JComboBox();

    /**
     * List of available CMTA values.
     */
    private final List<String>          availableItems      = new ArrayList<String>();

    /**
     * Button, which when clicked on, will bring up a dialog prompting the user to edit the list of available
     * CMTA values.
     */
    private final JButton       editListButton = new JButton(editAccountsBundle.getString("OEEAD_EditCMTAValues"));

    /**
     * Listener to use to notify other classes that user-editable values on this component have been
     * modified
     */
    private final ActionListener dirtyListener;

    /**
     * Create a new CMTAEditableListWithDefault and apply the specified title to the TitledBorder of the JPanel.
     *
     * @param title The String to appear in the TitledBorder around the default CMTA number combo box and
     * the edit list button.
     * @param dirtyListener the ActionListener to notify when the user modifies the selected index for the
     * default CMTA combo box.
     */
    public CMTAEditableListWithDefault(String title, ActionListener dirtyListener) {
        // Checked here because the listeners added in initGUI call dirtyListener on every
        // selection; a null would otherwise fail only at the first selection.
        Preconditions.checkNotNull(dirtyListener);
        this.dirtyListener = dirtyListener;
        initGUI(title);
    }

    /**
     * Create a new CMTAEditableListWithDefault with the specified items in the editable list, and the specified
     * default.
     *
     * @param title The String to appear in the TitledBorder around the default CMTA number combo box and
     * the edit list button.
     * @param availableItems The set of items to include in the Collection of available CMTA numbers.
     * @param defaultItem The default item. If it cannot be found in the list, the current selection is kept.
     * @param dirtyListener the ActionListener to notify when the user modifies the selected index for the
     * default CMTA combo box.
     */
    public CMTAEditableListWithDefault(String title, ActionListener dirtyListener, Collection<String> availableItems, String defaultItem) {
        Preconditions.checkNotNull(dirtyListener);
        this.dirtyListener = dirtyListener;
        // Order matters. The combo box must exist before items are loaded, and the default can
        // only be selected once the items are present.
        initGUI(title);
        // The first item added to an empty combo box model becomes selected, so loading items
        // already notifies dirtyListener during construction.
        setAvailableItems(availableItems);
        // The combo box is not editable, so a default that is not in the list is ignored and the
        // current selection is kept.
        setDefaultItem(defaultItem);
    }

    /**
     * Initialize the GUI components of the class, and apply the specified title to the TitledBorder of the
     * JPanel.
     *
     * @param title The String to appear in the TitledBorder around the default CMTA number combo box and
     * the edit list button.
     */
    private void initGUI(String title) {
        // Columns 1 and 3 are 5dlu margins. Column 2 is at least 30dlu wide, or the preferred
        // width if larger. Rows 2, 4 and 6 hold the label, combo box and button, with 3dlu gaps
        // between them.
        FormLayout layout = new FormLayout("5dlu, max( 30dlu; p ), 5dlu", "3dlu, p, 3dlu, p, 3dlu, p, 3dlu");
        CellConstraints cc = new CellConstraints();
        setLayout(layout);
        setBorder(ViewDefaults.getTitleBorder(title));
        setOpaque(false);
        add(new JLabel(editAccountsBundle.getString("OEEAD_DefaultCMTAValue")), cc.xy(2, 2));
        add(defaultItemSelector, cc.xy(2, 4));
        add(editListButton, cc.xy(2, 6));
        // A non-editable combo box rejects setSelectedItem values that are not in its list. This
        // is what keeps the current selection for unknown defaults.
        defaultItemSelector.setEditable(false);
        defaultItemSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // One selection change fires a DESELECTED event and a SELECTED event. Filtering on
                // SELECTED gives a single dirty notification per change.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // The event source is this anonymous ItemListener, not the panel.
                    dirtyListener.actionPerformed(new ActionEvent(this, event.getID(), SET_DIRTY_ACTION));
                }
            }
        });
        editListButton.setActionCommand(EDIT_LIST_ACTION);
        editListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (EDIT_LIST_ACTION.equals(event.getActionCommand())) {
                    // Captured before the dialog opens, because removeAllItems below clears the
                    // selection.
                    String savedSelection = (String) defaultItemSelector.getSelectedItem();
                    ListEditorDialog editorDialog = ListEditorDialog.showListEditorDialog(CMTAEditableListWithDefault.this,
                            CMTAEditableListWithDefault.this, dirtyListener,
                            editAccountsBundle.getString("OEEAD_CMTAValuesTitle"), availableItems, savedSelection);

                    // The list is rebuilt only when the dialog reports a change. The dialog's
                    // order is kept here; unlike setAvailableItems, nothing is sorted.
                    if (editorDialog.dataChanged()) {
                        availableItems.clear();
                        defaultItemSelector.removeAllItems();
                        availableItems.addAll(editorDialog.getElements());
                        for (String currentItem : availableItems) {
                            defaultItemSelector.addItem(currentItem);
                        }
                        // This restores the previous default if it survived the edit. Otherwise it
                        // falls back to the first item, e.g. removing "3095" from {"0193","3095"}
                        // selects "0193". An emptied list leaves no selection.
                        defaultItemSelector.setSelectedItem(savedSelection);
                        if ((defaultItemSelector.getSelectedIndex() == -1) && (defaultItemSelector.getModel().getSize() > 0)) {
                            defaultItemSelector.setSelectedIndex(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Get the list of available CMTA values.
     *
     * @return a new ArrayList containing all of the "selectable" CMTA values on the drop-down list.
     */
    public Collection<String> getAvailableItems() {
        // A copy is returned, so callers cannot change the internal list.
        return new ArrayList<String>(availableItems);
    }

    /**
     * Set the list of available CMTA values.
     *
     * @param availableItems The new items to place in the list of available values.
     */
    public void setAvailableItems(Collection<String> availableItems) {
        // The caller's collection is copied and left unchanged. It is sorted in natural String
        // order, e.g. "0193", "9284", "3095" becomes "0193", "3095", "9284". A null element makes
        // the sort throw.
        List<String> sorter = new ArrayList<String>(availableItems);
        Collections.sort(sorter);
        this.availableItems.clear();
        this.availableItems.addAll(sorter);
        // This clears the selection without restoring it. Call setDefaultItem afterwards to
        // reselect a default.
        defaultItemSelector.removeAllItems();
        for (String item : sorter) {
            defaultItemSelector.addItem(item);
        }
    }

    /**
     * Get the currently selected item (this value will not necessarily reside in the list).
     *
     * @return The String representing the current value selected in the combo box, as a String. If
     * no items have been loaded into the combo box, this will be null.
     */
    public String getDefaultItem() {
        String retStr = null;

        // Null when the combo box is empty or nothing is selected.
        if (defaultItemSelector.getSelectedItem() != null) {
            retStr = defaultItemSelector.getSelectedItem().toString();
        }

        return retStr;
    }


    /**
     * Set the currently selected item. If there are no items in the list, this property will do nothing.
     * @param defaultItem the item to set as selected in the default item combo box of this component.
     *  If this item is not in the list, the current selection is kept.
     */
    public void setDefaultItem(String defaultItem) {
        defaultItemSelector.setSelectedItem(defaultItem);
    }

    /**
     * Driver method for test purposes.
     *
     * @param args ignored
     */
    public static void main(String[] args) {

        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Turn off metal's use of bold fonts
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                createAndShowGUI();
            }
        });
    }

    /**
     * Create the GUI and show it. For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("CMTAEditableListWithDefault Demo");
        // Exits the JVM when the demo window closes.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ActionListener dirtyListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (event.getActionCommand().equals(SET_DIRTY_ACTION)) {
                    System.out.println(event.getActionCommand());
                }
            }
        };

        // Add content to the window.
        List<String> testList = new ArrayList<String>();
        testList.add("0193");
        testList.add("9284");
        testList.add("3095");
        // This shows the sorted items with "3095" selected. Loading them already prints one dirty
        // notification.
        CMTAEditableListWithDefault list = new CMTAEditableListWithDefault("CMTA Values", dirtyListener, testList, "3095");
        frame.add(list);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
}
