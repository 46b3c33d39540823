/*
 * Lets the user edit a set of destination strings in a titled Swing panel, with a text field for
 * adding entries, a list view, and buttons for removing, clearing and reordering them. The HashSet
 * destHash is the real content: add, delete and clear change it, then updateListView rebuilds the
 * list model from it in sorted order. The move buttons only reorder the list model, so the next
 * rebuild from destHash undoes their order. Construction runs init, which builds the widgets and
 * shows the passed vector as given, and then loadSettings, which copies that vector into destHash.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AccountFilterDestinationSelectionPanel extends JPanel {
    protected static final Font textFont = FontList.getDefaultFont();
    /**
     * All label strings below are read once from this bundle when the class is initialized, so
     * every panel instance shares them.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


    protected final static String TITLE_STRING = theStringBundle.getString("AFDSPTitle_Str");
    protected final static String PROMPT_STRING = theStringBundle.getString("AFDSPPrompt_Str");
    protected final static String CLEAR_ALL_STRING = theStringBundle.getString("AFDSPClearAll_Str");
    protected final static String DELETE_STRING = theStringBundle.getString("AFDSPRemove_Str");
    protected final static String MOVE_UP_STRING = theStringBundle.getString("AFDSPMoveUp_Str");
    protected final static String MOVE_DOWN_STRING = theStringBundle.getString("AFDSPMoveDown_Str");
    protected final static String DEST_STRING = theStringBundle.getString("AFDSPDestinations_Str");
    protected final static String ADD_STRING = theStringBundle.getString("AFDSPAddDestinations_Str");
    protected final static String EMPTY_STRING = "";

    /**
     * When true, each add, delete or clear re-sorts the view from destHash; nothing in this class
     * sets it to false.
     */
    protected boolean doSort = true;
    //  Buttons
    protected JButton deleteButton;
    protected JButton clearListButton;
    protected JButton moveUpButton;
    protected JButton moveDownButton;
    protected JButton addButton;
    protected JTextField destField;
    protected JList destListView;

    /**
     * Holds the current destinations without duplicates; getDestinationList and the list rebuilds
     * both read from here, not from the list model.
     */
    protected HashSet<String> destHash;
    protected Vector<String> destList = new Vector<String>();

    /**
     * init must run before loadSettings because init creates destHash, which loadSettings then
     * fills from destList.
     */
    public AccountFilterDestinationSelectionPanel(Vector<String> destList) {
        super();

        this.destList = destList;
        init();
        loadSettings();
    }

    public void init() {
        JPanel mainPanel = new JPanel();
        BoxLayout thisBoxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        this.setLayout(thisBoxLayout);

        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);

        mainPanel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));

        //  Prompt for list portion
        JTextArea prompt = new JTextArea();
        prompt.setEditable(false);
        prompt.setWrapStyleWord(true);
        prompt.setLineWrap(true);
        prompt.setBackground(mainPanel.getBackground());
        prompt.setFont(textFont);
        prompt.setText(PROMPT_STRING);
        prompt.setPreferredSize(new Dimension(200, 30));
        //  The destination selection panel
        JPanel destSelectionPanel = new JPanel(new BorderLayout(5, 5));
        // Created empty here, so the setListData call below shows destList in its own order, not
        // the sorted order used after later edits.
        destHash = new HashSet<String>();
        //  The destination list view
        JScrollPane scrollPane = new JScrollPane();
        DefaultListModel model = new DefaultListModel();
        destListView = new JList(model);
        setListData(destList);
        scrollPane.getViewport().setView(destListView);
        //  Add item to list
        destSelectionPanel.add(getAddUserPanel(), "North");
        //  Add group buttons
        destSelectionPanel.add(getButtonPanel(), "East");
        //  Add list
        destSelectionPanel.add(scrollPane, "Center");
        //  Add prompt
        mainPanel.add(prompt);
        //  Add some space between top and middle
        mainPanel.add(Box.createVerticalStrut(20));
        mainPanel.add(destSelectionPanel);
        mainPanel.add(Box.createVerticalStrut(10));

        // The whole content panel goes into this panel through NPanel.addCentered, not through a
        // direct add.
        NPanel.addCentered(mainPanel, this);
        addComponentNames();
    }

    /**
     * Replaces the whole model content with the array in its given order; sortList uses this
     * overload.
     */
    protected void setListData(Object[] data) {
        DefaultListModel model = (DefaultListModel)destListView.getModel();

        model.removeAllElements();
        for (int i = 0; i < data.length; i++) {
            model.addElement(data[i]);
        }
    }

    /**
     * Same as the array version, but walks a Vector by Enumeration; init uses it with the
     * constructor's vector.
     */
    protected void setListData(Vector<?> data) {
        DefaultListModel model = (DefaultListModel)destListView.getModel();

        model.removeAllElements();
        for (Enumeration<?> enumeration = data.elements(); enumeration.hasMoreElements();) {
            model.addElement(enumeration.nextElement());
        }
    }

    /**
     * Rebuilds destHash from destList, so duplicates in the vector collapse to one entry; a null
     * destList leaves the set empty.
     */
    public void loadSettings() {
        destHash.clear();
        if (destList != null)
            destHash.addAll(destList);
    }

    protected JPanel getButtonPanel() {
        JPanel groupButtonPanel = new JPanel();
        // Seven rows for five components leaves empty cells, and the glue cell splits the
        // remove/clear pair from the move pair.
        groupButtonPanel.setLayout(new GridLayout(7, 1, 5, 5));

        deleteButton = new JButton(DELETE_STRING);
        moveUpButton = new JButton(MOVE_UP_STRING);
        moveDownButton = new JButton(MOVE_DOWN_STRING);
        clearListButton = new JButton(CLEAR_ALL_STRING);

        groupButtonPanel.add(deleteButton);
        groupButtonPanel.add(clearListButton);
        groupButtonPanel.add(Box.createGlue());
        groupButtonPanel.add(moveUpButton);
        groupButtonPanel.add(moveDownButton);

        clearListButton.addActionListener(new ClearListButtonActionListener());
        deleteButton.addActionListener(new DeleteButtonActionListener());
        moveUpButton.addActionListener(new MoveUpButtonActionListener());
        moveDownButton.addActionListener(new MoveDownButtonActionListener());

        // Placing the grid at North keeps the buttons at their preferred height instead of
        // stretching them to the list's height.
        JPanel parentPanel = new JPanel(new BorderLayout());
        parentPanel.add(groupButtonPanel, "North");
        return parentPanel;
    }

    protected JPanel getAddUserPanel() {
        JPanel destPanel = new JPanel();
        destPanel.setLayout(new BoxLayout(destPanel, BoxLayout.X_AXIS));

        JLabel destLabel = new JLabel(DEST_STRING);
        destField = new JTextField(12);
        // The field and the add button each get their own listener, so pressing Enter in the field
        // adds entries just as the button does.
        destField.addActionListener(new AddButtonActionListener());
        addButton = new JButton(ADD_STRING);
        addButton.addActionListener(new AddButtonActionListener());

        destPanel.add(Box.createHorizontalStrut(5));
        destPanel.add(destLabel);
        destPanel.add(Box.createHorizontalStrut(5));
        destPanel.add(destField);
        destPanel.add(Box.createHorizontalStrut(5));
        destPanel.add(addButton);
        destPanel.add(Box.createHorizontalStrut(5));
        return destPanel;
    }

    //  Add component names
    private void addComponentNames() {
        // Gives each widget a fixed name so it can be looked up with getName; each one is skipped
        // if init has not created it.
        if (destField != null)
            destField.setName("field.dest");

        if (addButton != null)
            addButton.setName("button.add");

        if (deleteButton != null)
            deleteButton.setName("button.remove");

        if (clearListButton != null)
            clearListButton.setName("button.remove.all");

        if (moveUpButton != null)
            moveUpButton.setName("button.move.up");

        if (moveDownButton != null)
            moveDownButton.setName("button.move.down");

        if (destListView != null)
            destListView.setName("destination.list");
    }

    /**
     * Called after every change to destHash; with doSort false the view would keep its old
     * content.
     */
    public void updateListView() {
        if (doSort)
            sortList();
    }

    /**
     * Returns a fresh copy, so its order follows HashSet iteration, not the order shown or set by
     * the move buttons.
     */
    public Vector<String> getDestinationList() {
        return new Vector<String>(destHash);
    }
    /**
     * Returns the live set, so a caller's changes affect this panel's content without refreshing
     * the view.
     */
    public HashSet<String> getDestinationHash() {
        return destHash;
    }
    /**
     * Replaces the set but does not rebuild the view; call updateListView afterwards for the list
     * to match.
     */
    public void setDestinationHash(HashSet<String> data) {
        destHash = data;
    }

    /**
     * Sorts the set's strings in natural order; since Add upper-cases entries, entries added here
     * sort without case effects.
     */
    protected void sortList() {
        Object[] symArray = destHash.toArray();
        Arrays.sort(symArray);
        setListData(symArray);
    }

    /**
     * Turns sorting back on and rebuilds the view from destHash at once.
     */
    class SortButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            doSort = true;
            sortList();
        }
    }

    class MoveUpButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Selected indices arrive in ascending order; this tracks the highest index that
            // stayed put so a block pinned at the top is not shuffled. Example with five rows and
            // selection 0,1,3: row 0 cannot move (last=0), row 1 would go to 0, which is not above
            // 0, so it stays (last=1), and row 3 moves to 2, giving the selection 0,1,2.
            int lastIndexNeedingToBeMoved = -1;
            int[] selectedIndexes = destListView.getSelectedIndices();
            int[] newSelectedIndexes = new int[selectedIndexes.length];

            DefaultListModel model = (DefaultListModel)destListView.getModel();

            for (int i = 0; i < selectedIndexes.length; i++) {
                int oldIndex = selectedIndexes[i];
                int newIndex = oldIndex - 1;

                // Moves only if not already at the top and the target slot is not held by a
                // selected row that stayed in place.
                if ((oldIndex > 0) && (newIndex > lastIndexNeedingToBeMoved)) {
                    // Element does need to be moved
                    Object movingElement = model.getElementAt(oldIndex);
                    model.removeElementAt(selectedIndexes[i]);
                    model.insertElementAt(movingElement, newIndex);

                    newSelectedIndexes[i] = newIndex;
                } else {
                    // Element does not need to be moved
                    lastIndexNeedingToBeMoved = oldIndex;
                    newSelectedIndexes[i] = oldIndex;
                }
            }

            destListView.setSelectedIndices(newSelectedIndexes);
        }
    }

    class MoveDownButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int[] selectedIndexes = destListView.getSelectedIndices();
            int[] newSelectedIndexes = new int[selectedIndexes.length];

            DefaultListModel model = (DefaultListModel)destListView.getModel();

            int totalNumEntries = model.size();
            // Starts at the size, so the bottom limit is the end of the list until a selected row
            // is found that cannot move.
            int lastIndexNeedingToBeMoved = totalNumEntries;

            // Walks the selection from the bottom up. Example with five rows and selection 1,3,4:
            // row 4 is last (limit 4), row 3 would go to 4, which is not below 4 (limit 3), and
            // row 1 moves to 2, giving the selection 2,3,4.
            for (int i = selectedIndexes.length - 1; i >= 0; i--) {
                int oldIndex = selectedIndexes[i];
                int newIndex = oldIndex + 1;

                if ((oldIndex < (totalNumEntries - 1)) && (newIndex < lastIndexNeedingToBeMoved)) {
                    // Element does need to be moved
                    Object movingElement = model.getElementAt(oldIndex);
                    model.removeElementAt(selectedIndexes[i]);
                    model.insertElementAt(movingElement, newIndex);

                    newSelectedIndexes[i] = newIndex;
                } else {
                    // Element does not need to be moved
                    lastIndexNeedingToBeMoved = oldIndex;
                    newSelectedIndexes[i] = oldIndex;
                }
            }

            destListView.setSelectedIndices(newSelectedIndexes);
        }
    }

    /**
     * Splits the field on ';' and ','; each piece is trimmed, blank pieces are skipped and the
     * rest are upper-cased before going into destHash, so "ab; Cd,,ab" adds AB and CD once each.
     */
    private class AddButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String destString = destField.getText();
            StringTokenizer strTok = new StringTokenizer(destString, ";,");
            while (strTok.hasMoreElements()) {
                String element = ((String) strTok.nextElement()).trim();
                if (element.length() > 0)
                    destHash.add(element.toUpperCase());
            }
            // The view is rebuilt first, then the field is cleared and refocused for the next
            // entry.
            updateListView();
            destField.setText("");
            destField.requestFocus();
        }
    }

    class ClearListButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            destHash.clear();
            updateListView();
        }
    }

    class DeleteButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Removes the selected strings from destHash by equality, and the rebuild then drops
            // them from the view.
            Object[] userList = destListView.getSelectedValues();
            for (int i = 0; i < userList.length; i++) {
                destHash.remove(userList[i]);
            }
            updateListView();
        }
    }
    public void setDefaultFocus() {
        destField.requestFocus();
    }

    /**
     * Each time the panel is shown, focus moves to the destination field.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            setDefaultFocus();
        }
    }
}
