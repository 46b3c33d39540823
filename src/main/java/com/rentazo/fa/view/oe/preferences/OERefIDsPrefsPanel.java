/*
 * Provides an abstract Swing preference panel for editing an ordered list of reference ID strings,
 * one of which can be marked as the default. The list model shows the default entry with a "* "
 * prefix, while getString returns the bare value. Because of that, every move, drag or sort first
 * clears the default, works on bare strings, and then restores the default by looking its string
 * up again. Two lists track the base order and the order currently shown, and manual moves reset
 * sorting and rebuild the base order from the list. Subclasses supply the check box panel and
 * saveSettings, and must call init.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.StringListTransferHandler;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OERefIDsPrefsPanel extends PreferencePanel implements ActionListener,
                                                                            ListSelectionListener {
    private static final ResourceHandler theStringBundle = ResourceManager
                                                                  .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                      IdeaLinkResourceLocationIdentifier
                                                                                              .getResourceLocationIdentifier());
    private static final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    private static final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

    private static final String TITLE_STRING = theStringBundle.getString("OERIDPP_Title");
    private static final String BORDER_TITLE_STRING = theStringBundle.getString("OERIDPP_BorderTitle"); // $NON-NLS-1$
    private static final String ADD_STRING = theStringBundle.getString("OERIDPP_Add");
    private static final String REMOVE_STRING = theStringBundle.getString("OERIDPP_Remove");
    private static final String MAKE_DEFAULT_STRING = theStringBundle.getString("OERIDPP_MakeDefault");
    private static final String REMOVE_DEFAULT_STRING = theStringBundle.getString("OERIDPP_RemoveDefault");
    private static final String NEW_PROMPT_STRING = theStringBundle.getString("OERIDPP_NewPrompt");
    private static final String DISPLAY_REFID_STRING = theStringBundle.getString("OERIDPP_DisplayRefID");
    private static final String REFID_EDITABLE_STRING = theStringBundle.getString("OERIDPP_RefIDEditable");
    private static final String REFID_EDITABLE_ON_CONFIRM_STRING = theStringBundle
                                                                           .getString("OERIDPP_RefIDEditableOnConfirm");

    private static final Logger log = LoggerFactory.getLogger(OERefIDsPrefsPanel.class);

    private final JButton addButton = new JButton(ADD_STRING);
    private final JButton removeButton = new JButton(REMOVE_STRING);
    private final JButton makeDefaultButton = new JButton(MAKE_DEFAULT_STRING);
    private final JButton removeDefaultButton = new JButton(REMOVE_DEFAULT_STRING);
    private final JButton moveUp = new JButton(moveUpIcon);
    private final JButton moveDown = new JButton(moveDownIcon);
    private final JButton refreshButton = new JButton("Refresh RefIDs/Usernames");
    private final JButton sortButton = new JButton("Sort RefIDs");
    protected final JCheckBox displayRefIDCB = new JCheckBox(DISPLAY_REFID_STRING);
    protected final JCheckBox refIDEditableCB = new JCheckBox(REFID_EDITABLE_STRING);
    protected final JCheckBox refIDEditableOnConfirmCB = new JCheckBox(REFID_EDITABLE_ON_CONFIRM_STRING);

    /**
     * Sort modes cycle through these values in order: unsorted, then ascending, then descending,
     * then back to unsorted. The clamping code in toggleSort, doSort and setCurrentSortModeState
     * relies on SORT_UNSORTED being the lowest value and SORT_REVERSE the highest.
     */
    public int SORT_UNSORTED = -1;
    public int SORT_NORMAL = 0;
    public int SORT_REVERSE = 1;

    protected int currentSortMode = SORT_UNSORTED;

    protected JList<String> refIDsList;
    /**
     * Holds the base order of the bare ID strings; sorting always starts from this list.
     * currentSortModeList holds the order that loadItemList last pushed into the model.
     */
    protected List<String> unsortedList = new ArrayList<>();
    protected List<String> currentSortModeList = new ArrayList<>();

    public abstract void saveSettings(OrderEntryDefaults defaults);

    protected abstract JPanel createCheckBoxPanel();

    /**
     * The order matters: addComponents creates refIDsList, and loadCurrentSettings and
     * adjustButtons both read its model, so they must run after it. adjustButtons then sets button
     * states for the selection that loadCurrentSettings made.
     */
    protected void init() {
        addComponents();

        loadCurrentSettings();

        adjustButtons();
        nameComponents();

        initPreferenceSearchTags();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    protected void addComponents() {
        JPanel listpanel = createRefIDPanel(null);
        setLayout(new BorderLayout());
        add(listpanel, BorderLayout.CENTER);

        setName(getTitle());
    }

    /**
     * Builds the list with a drag-and-drop handler that preserves the default entry across a drag,
     * then places the buttons and the subclass check box panel beneath it. The abstract
     * createCheckBoxPanel is called from here, during init.
     */
    protected JPanel createRefIDPanel(ArrayList<String> refIDsArray) {

        JPanel mainParentPanel = new JPanel(new BorderLayout());
        mainParentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        JPanel mainPanel = new JPanel(new BorderLayout());
        Border border = ViewDefaults.getTitleBorder(BORDER_TITLE_STRING);
        mainPanel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // JList
        refIDsList = new JList<>(new OERefIDListModel());
        refIDsList.addListSelectionListener(this);
        refIDsList.setDragEnabled(true);
        refIDsList.setTransferHandler(new RefIDStringListTransferHandler());
        refIDsList.setDropMode(DropMode.INSERT);
        JScrollPane refIDsListScrollPane = new JScrollPane(refIDsList,
                                                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mainPanel.add(refIDsListScrollPane, BorderLayout.CENTER);

        JPanel buttonMainPanel = createButtonPanel();

        JPanel checkBoxPanel = createCheckBoxPanel();

        buttonMainPanel.add(checkBoxPanel, BorderLayout.SOUTH);

        mainPanel.add(buttonMainPanel, BorderLayout.SOUTH);

        mainParentPanel.add(mainPanel, BorderLayout.CENTER);

        return mainParentPanel;
    }

    protected JPanel createButtonPanel() {
        // Buttons
        JPanel buttonPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(boxLayout);

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        makeDefaultButton.addActionListener(this);
        removeDefaultButton.addActionListener(this);
        moveUp.addActionListener(this);
        moveDown.addActionListener(this);
        refreshButton.addActionListener(this);
        sortButton.addActionListener(this);
        sortButton.setHorizontalTextPosition(SwingConstants.LEFT);

        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createHorizontalStrut(15));
        // Sets the arrow buttons' preferred width to twice the icon width and their height to the
        // icon height.
        moveUp.setPreferredSize(new Dimension(moveUpIcon.getIconWidth() * 2, moveUpIcon.getIconHeight()));
        buttonPanel.add(moveUp);
        buttonPanel.add(Box.createHorizontalStrut(5));
        moveDown.setPreferredSize(new Dimension(moveDownIcon.getIconWidth() * 2, moveDownIcon.getIconHeight()));
        buttonPanel.add(moveDown);
        buttonPanel.add(Box.createHorizontalStrut(15));
        buttonPanel.add(makeDefaultButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(removeDefaultButton);
        buttonPanel.add(Box.createHorizontalStrut(15));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(sortButton);

        // a little hack so our buttons do not stretch to full width
        JPanel buttonSpacerPanel = new JPanel(new FormLayout("left:pref:grow", "5dlu, pref"));
        buttonSpacerPanel.add(buttonPanel, "1,2");

        JPanel buttonMainPanel = new JPanel(new BorderLayout());
        buttonMainPanel.add(buttonSpacerPanel, BorderLayout.NORTH);
        return buttonMainPanel;
    }

    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();
        DefaultListModel<String> listModel = (DefaultListModel) refIDsList.getModel();
        OERefIDListModel refListModel = (OERefIDListModel) listModel;

        if (src == addButton) {
            SimpleTextEditDialog dialog = new SimpleTextEditDialog(this, getTitle(), NEW_PROMPT_STRING, null);
            String newItem = dialog.doEdit();
            dialog.dispose();
            // A cancelled dialog (null) or empty input adds nothing. Otherwise the new ID goes to
            // the model and to both tracking lists.
            if ((newItem != null) && (newItem.length() > 0)) {
                listModel.addElement(newItem);

                unsortedList.add(newItem);
                currentSortModeList.add(newItem);
                // While a sort is active, the whole list is rebuilt in sorted order. The default
                // is cleared first so its string has no "* " prefix, and it is restored afterwards
                // by finding that string's new index.
                if (currentSortMode != SORT_UNSORTED) {
                    String defaultSelection = refListModel.getDefaultID();
                    removeDefault();
                    doSort(currentSortMode);
                    makeDefault(refListModel.indexOf(defaultSelection));
                }

                int itemIndex = refListModel.indexOf(newItem);
                refIDsList.setSelectedIndex(itemIndex);
                refIDsList.ensureIndexIsVisible(refIDsList.getSelectedIndex());
            }
        } else if (src == removeButton) {
            // The remove button is only enabled when something is selected (see adjustButtons), so
            // selectedIndices has at least one entry here. The bare strings are captured before
            // any removal so they can be removed from the tracking lists by value.
            int[] selectedIndices = refIDsList.getSelectedIndices();
            List<String> selectedItems = new ArrayList<>();
            for (int index : selectedIndices)
                selectedItems.add(refListModel.getString(index));

            // Removes from the highest index down so the lower indices stay valid. For example,
            // with [1, 3] selected, index 3 is removed first, then index 1.
            for (int i = selectedIndices.length; i > 0; i--)
                listModel.remove(selectedIndices[i - 1]);

            for (String item : selectedItems) {
                unsortedList.remove(item);
                currentSortModeList.remove(item);
            }

            // Reselects at the last removed position, limited to the new end of the list. For
            // example, removing [2, 4] from 5 items leaves 3, so index 4 is limited to 2. An
            // emptied list gives -1 and nothing is selected.
            int oldSelectedValue = selectedIndices[selectedIndices.length - 1];
            int listSize = listModel.getSize();
            if (oldSelectedValue >= listSize) {
                oldSelectedValue = listSize - 1;
            }
            if (oldSelectedValue >= 0) {
                refIDsList.setSelectedIndex(oldSelectedValue);
            }
        } else if (src == makeDefaultButton) {
            makeDefault();
        } else if (src == removeDefaultButton) {
            removeDefault();
        } else if (src == moveUp) {
            // The default is cleared before moving because getElementAt would otherwise return the
            // "* "-prefixed text, and that text would be reinserted into the model. Afterwards the
            // default is restored by finding its bare string.
            String defaultSelection = ((OERefIDListModel) listModel).getDefaultID();
            removeDefault();
            int[] indices = refIDsList.getSelectedIndices();
            // Moves each selected item up by one, in ascending order, and records its new index so
            // the same items stay selected. The button is disabled when the topmost selection is
            // at index 0, so the first item is never moved.
            for (int i = 0; i < indices.length; i++) {
                String selection = listModel.getElementAt(indices[i]);
                int selectedIndex = indices[i];
                if ((selection != null) && (selectedIndex > 0)) {
                    listModel.removeElementAt(selectedIndex);
                    listModel.insertElementAt(selection, selectedIndex - 1);
                    indices[i] = selectedIndex - 1;
                }
            }
            refIDsList.setSelectedIndices(indices);
            refIDsList.ensureIndexIsVisible(indices[0]);

            int defaultIndex = listModel.indexOf(defaultSelection);
            makeDefault(defaultIndex);

            // A manual reorder ends any active sort. The displayed order then becomes the new base
            // order, so a later sort cycle returns to this arrangement.
            if (currentSortMode != SORT_UNSORTED) {
                setCurrentSortModeState(SORT_UNSORTED);
            }
            updateUnsortedListFromCurrentJList();
        } else if (src == moveDown) {
            String defaultSelection = ((OERefIDListModel) listModel).getDefaultID();
            removeDefault();
            int[] indices = refIDsList.getSelectedIndices();
            // Moves each selected item down by one, iterating from the bottom so each move lands
            // in space the item below has already left. An item already at the last index is
            // skipped.
            for (int i = indices.length - 1; i >= 0; i--) {
                String selection = listModel.getElementAt(indices[i]);
                int selectedIndex = indices[i];
                if ((selection != null) && (selectedIndex < (listModel.getSize() - 1))) {
                    listModel.removeElementAt(selectedIndex);
                    listModel.insertElementAt(selection, selectedIndex + 1);
                    indices[i] = selectedIndex + 1;
                }
            }
            refIDsList.setSelectedIndices(indices);
            refIDsList.ensureIndexIsVisible(indices[indices.length - 1]);

            int defaultIndex = listModel.indexOf(defaultSelection);
            makeDefault(defaultIndex);

            if (currentSortMode != SORT_UNSORTED) {
                setCurrentSortModeState(SORT_UNSORTED);
            }
            updateUnsortedListFromCurrentJList();
        } else if (src == refreshButton) {
            OERefIDsData.refreshRefIdsAndUsernameRefs();
        } else if (src == sortButton) {
            toggleSort();
        }
    }

    protected void makeDefault() {
        int selectedIndex = refIDsList.getSelectedIndex();
        makeDefault(selectedIndex);
    }

    /**
     * An index of -1, such as the result of indexOf for a missing string, leaves the current
     * default unchanged.
     */
    protected void makeDefault(int selectedIndex) {
        if (selectedIndex != -1) {
            OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
            listModel.setDefaultIndex(selectedIndex);
        }
    }

    public void removeDefault() {
        OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
        listModel.setDefaultIndex(-1);
    }

    public static String getTitle() {
        return TITLE_STRING;
    }

    /**
     * The ID is trimmed before it is stored. A null, empty or whitespace-only ID removes the key
     * instead, so no blank default is saved.
     */
    protected void saveReferenceID(OrderEntryDefaults defaults,
                                   String refID) {
        log.debug("saving ref id prefs, default id= " + refID);
        boolean refIDSaved = false;
        if (refID != null) {
            refID = refID.trim();
            if (refID.length() > 0) {
                defaults.setProperty(null,
                                     "oe.key.refrence.id",
                                     refID);
                refIDSaved = true;
            }
        }
        if (!refIDSaved) {
            if (defaults.containsKey(null,
                                     "oe.key.refrence.id")) {
                defaults.remove(null,
                                "oe.key.refrence.id");
            }
        }
    }

    /**
     * Appends to the model without clearing it, so it is only meant to run once on a fresh list,
     * which is how init uses it. The default is matched case-insensitively, and the first match
     * wins. If there is no match, index 0 is selected.
     */
    protected void loadCurrentSettings() {
        log.debug("loading ref ids");
        unsortedList.clear();
        currentSortModeList.clear();
        OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
        String[] refIDStrings = OERefIDsData.getSettingsDataRefIDs();
        if (refIDStrings != null) {
            for (int i = 0; i < refIDStrings.length; i++) {
                String refID = refIDStrings[i];
                listModel.addElement(refID);

                unsortedList.add(refID);
                currentSortModeList.add(refID);
            }
        }

        displayRefIDCB.setSelected(OERefIDsData.displayInTicket());

        refIDEditableCB.setSelected(OERefIDsData.isEditableCB());

        refIDEditableOnConfirmCB.setSelected(OERefIDsData.isEditableOnConfirm());

        String defaultID = OERefIDsData.getSettingsDefaultRefID();
        listModel.setDefaultID(defaultID);
        int defaultIndex = listModel.getDefaultIndex();
        if (defaultIndex == -1) {
            defaultIndex = 0;
        }
        refIDsList.setSelectedIndex(defaultIndex);
        refIDsList.ensureIndexIsVisible(defaultIndex);

    }

    /**
     * Remove and Make Default need any selection. Move Up needs the topmost selected index to be
     * above 0. Move Down needs the bottommost selected index to be before the last item.
     */
    protected void adjustButtons() {
        boolean enabled = true;

        int minSelectedIndex = refIDsList.getMinSelectionIndex();
        int maxSelectedIndex = refIDsList.getMaxSelectionIndex();

        if (minSelectedIndex == -1) {
            enabled = false;
        }

        removeButton.setEnabled(enabled);
        makeDefaultButton.setEnabled(enabled);

        moveUp.setEnabled((minSelectedIndex != -1) && (minSelectedIndex != 0));

        DefaultListModel<String> listModel = (DefaultListModel) refIDsList.getModel();
        moveDown.setEnabled((minSelectedIndex != -1) &&
                            (maxSelectedIndex != (listModel.getSize() - 1)));
    }

    /**
     * Shows a ticket panel subclass in a 400x500 frame, using the Windows look and feel when it is
     * available and the default one otherwise.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception exc) {
            // ignore error
        }

        final JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());

        OrderEntryDefaults defaults = OESettingsData.getDefaults(true);

        OERefIDsPrefsTicketPanel panel = new OERefIDsPrefsTicketPanel(defaults);

        frame.getContentPane().add(panel, BorderLayout.CENTER);

        frame.setSize(400, 500);

        frame.setVisible(true);
    }

    /**
     * Recomputes button enablement on every selection change, so the buttons always match the
     * current selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        adjustButtons();
    }

    /**
     * Gives the buttons, check boxes and list fixed component names so they can be found by name.
     */
    private void nameComponents() {
        addButton.setName("button.add");
        removeButton.setName("button.remove");
        moveUp.setName("button.move.up");
        moveDown.setName("button.move.down");
        makeDefaultButton.setName("button.make.default");
        removeDefaultButton.setName("button.remove.default");
        refreshButton.setName("button.refresh.refids");
        sortButton.setName("button.sort.refids");

        if (displayRefIDCB != null) {
            displayRefIDCB.setName("checkBox.display.ref.id");
        }
        if (refIDEditableCB != null) {
            refIDEditableCB.setName("checkBox.ref.id.editable");
        }
        if (refIDEditableOnConfirmCB != null) {
            refIDEditableOnConfirmCB.setName("checkBox.ref.id.editable.on.confirm");
        }
        if (refIDsList != null) {
            refIDsList.setName("jlist.refids");
        }
    }

    /**
     * Tracks the default by index rather than by string, so any change that shifts rows must keep
     * defaultIndex in step. That is why remove adjusts it and other operations clear it and then
     * restore it.
     */
    class OERefIDListModel extends DefaultListModel<String> {
        protected int defaultIndex = -1;

        /**
         * Returns the stored value without the "* " default marker, unlike get and getElementAt.
         * Code that needs the real ID uses this method.
         */
        public String getString(int index) {
            return super.get(index);
        }

        /**
         * Returns null when there is no default, or when defaultIndex no longer points inside the
         * list.
         */
        public String getDefaultID() {
            String returnString = null;
            if (defaultIndex != -1) {
                try {
                    returnString = getString(defaultIndex);
                } catch (ArrayIndexOutOfBoundsException exc) {
                    // ignore
                }
            }
            return returnString;
        }

        public void setDefaultID(String defaultID) {
            defaultIndex = -1;
            if ((defaultID != null) && (defaultID.length() > 0)) {
                for (int i = 0; (i < getSize()) && (defaultIndex == -1); i++) {
                    String refID = getString(i);
                    if (defaultID.equalsIgnoreCase(refID)) {
                        defaultIndex = i;
                    }
                }
            }
        }

        /**
         * Keeps the default on the same string after a removal. For example, with the default at
         * 3, removing index 1 moves it to 2, and removing index 3 itself clears it.
         */
        public String remove(int index) {
            String returnObject = super.remove(index);
            if ((index != -1) && (index < defaultIndex)) {
                defaultIndex--;
            } else if (index == defaultIndex) {
                defaultIndex = -1;
            }
            return returnObject;
        }

        /**
         * Prefixes the default entry with "* ". The JList shows this text, and so does
         * getSelectedValuesList.
         */
        public String get(int index) {
            String returnObject = super.get(index);
            if (index == defaultIndex) {
                returnObject = "* " + returnObject;
            }
            return returnObject;
        }

        @Override
        public String getElementAt(int index) {
            return get(index);
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        /**
         * Fires a change event over the whole list so the old and new "* " markers are both
         * repainted.
         */
        public void setDefaultIndex(int defaultIndex) {
            this.defaultIndex = defaultIndex;
            fireContentsChanged();
        }

        public void fireContentsChanged() {
            fireContentsChanged(this,
                                0,
                                size());
        }
    }

    /**
     * Clears the default before the export is built, so the dragged strings carry no "* " prefix.
     * After the export finishes, the default is restored by looking up its saved string.
     */
    public class RefIDStringListTransferHandler extends StringListTransferHandler {
        String defaultSelection = null;

        @Override
        protected Transferable createTransferable(JComponent c) {
            OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
            defaultSelection = listModel.getDefaultID();
            removeDefault();
            return super.createTransferable(c);
        }

        @Override
        protected void exportDone(JComponent source,
                                  Transferable data,
                                  int action) {
            super.exportDone(source,
                             data,
                             action);
            @SuppressWarnings("unchecked") DefaultListModel<String> listModel = (DefaultListModel<String>) refIDsList
                                                                                                                   .getModel();
            int defaultIndex = listModel.indexOf(defaultSelection);
            makeDefault(defaultIndex);
        }
    }

    /**
     * Cycles the sort mode: from -1 it goes to 0, from 0 to 1, and from 1 the step gives 2, which
     * wraps back to -1. The default and the selected items are captured first and then restored by
     * string, because rebuilding the list changes indices.
     */
    protected void toggleSort() {
        OERefIDListModel model = (OERefIDListModel) refIDsList.getModel();
        String defaultSelection = model.getDefaultID();
        removeDefault();
        List<String> selections = refIDsList.getSelectedValuesList();
        // getSelectedValuesList is called after removeDefault, so the captured selections are bare
        // strings that indexOf can find after the rebuild.
        refIDsList.clearSelection();

        int mode = currentSortMode;
        if (mode < SORT_UNSORTED) {
            mode = SORT_UNSORTED;
        }

        mode++;
        if (mode > SORT_REVERSE) {
            mode = SORT_UNSORTED;
        }

        // This must come before doSort, because doSort reads currentSortMode to choose ascending
        // or descending order.
        setCurrentSortModeState(mode);
        doSort(mode);

        int defaultIndex = model.indexOf(defaultSelection);
        makeDefault(defaultIndex);

        if (!selections.isEmpty()) {
            for (String item : selections) {
                int index = model.indexOf(item);
                if (index != -1) {
                    refIDsList.addSelectionInterval(index,
                                                    index);
                }
            }
        }
    }

    /**
     * Always rebuilds from unsortedList, so the unsorted mode restores the base order exactly.
     * Out-of-range values fall back to unsorted. The direction of a sorted build is taken from the
     * currentSortMode field.
     */
    protected void doSort(int sortType) {
        if (sortType < SORT_UNSORTED) {
            sortType = SORT_UNSORTED;
        }
        if (sortType > SORT_REVERSE) {
            sortType = SORT_UNSORTED;
        }

        currentSortModeList.clear();
        if (sortType == SORT_UNSORTED) {
            currentSortModeList.addAll(unsortedList);
        } else {
            List<String> tmp = new ArrayList<>(unsortedList);
            Collections.sort(tmp,
                             new StringComparator());
            if (currentSortMode == SORT_NORMAL) {
                currentSortModeList.addAll(tmp);
            } else {
                // Walks the ascending copy backwards to produce descending order. For example, [a,
                // b, c] becomes [c, b, a].
                for (int x = (tmp.size() - 1); x >= 0; x--) {
                    String item = tmp.get(x);
                    currentSortModeList.add(item);
                }
            }
        }
        loadItemList(currentSortModeList);
    }

    /**
     * Clearing the model also leaves its defaultIndex unchanged, so callers clear the default
     * before this and set it again afterwards.
     */
    private void loadItemList(List<String> list) {
        OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();

        listModel.clear();
        if ((list != null) && (!list.isEmpty())) {
            for (String refID : list) {
                listModel.addElement(refID);
            }
        }
    }

    /**
     * Stores the mode and shows its direction on the sort button: no icon for unsorted, the up
     * arrow for ascending, and the down arrow for descending.
     */
    private void setCurrentSortModeState(int mode) {
        if (mode < SORT_UNSORTED) {
            mode = SORT_UNSORTED;
        }
        if (mode > SORT_REVERSE) {
            mode = SORT_UNSORTED;
        }
        currentSortMode = mode;

        if (mode == SORT_UNSORTED) {
            sortButton.setIcon(null);
        } else if (mode == SORT_NORMAL) {
            sortButton.setIcon(moveUpIcon);
        } else if (mode == SORT_REVERSE) {
            sortButton.setIcon(moveDownIcon);
        }
    }

    /**
     * Uses getString so the "* " default marker never enters the base order.
     */
    private void updateUnsortedListFromCurrentJList() {
        OERefIDListModel listModel = (OERefIDListModel) refIDsList.getModel();
        int listSize = listModel.getSize();
        unsortedList.clear();

        for (int i = 0; i < listSize; i++) {
            unsortedList.add(listModel.getString(i));
        }
    }

}
