/*
 * Builds the available-fields pane of a field editor: a filterable list of field IDs with a search
 * box beneath it. When a current-field list is supplied, it also shows add and remove arrow
 * buttons beside a pane for the chosen fields. Constructors fill a list model either from
 * FieldIDList for a field type or from a given MMFieldID array, then init() lays out the panels
 * and wires the listeners. Add (the button, Enter, or the list's double-click button) passes the
 * selected entries to the parent view's SelectedFieldsView, and remove tells that view to drop its
 * own selection. The parent view's stored event time lets each action event take effect only once.
 */
package com.rentazo.fa.view.qw;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SelectFieldsBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FilterableList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

/**
 * List panel that is used on left hand side of the field editor
 *
 */
public class FieldIDListView extends JComponent implements FieldSelection, ComponentListener, KeyListener,
        ActionListener {
    private static final long serialVersionUID = -2868674016175230814L;
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String AVAILABLE_FIELDS = theStringBundle.getString("FIDListView_AvailableFields");
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(SelectFieldsBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    

    private static final String REMOVE_STRING = resourceHandler.getString("Remove_String");
    private static final String ADD_STRING = resourceHandler.getString("Add_String");

    /**
     * Icons for the add and remove buttons, fetched from ViewDefaults once per instance.
     */
    private final Icon addIcon;
    private final Icon removeIcon;

    protected FieldDNDList list;
    /**
     * Field type the list was built from; reload() reads it again, and the MMFieldID constructor
     * leaves it at 0.
     */
    protected int fieldType;
    /**
     * Button clicked by Enter in keyPressed; init() sets it to addButton, and the same button is
     * handed to the list.
     */
    protected JButton doubleClickButton;
    protected JButton removeButton;
    protected JButton addButton;
    /**
     * May be null, in which case actionPerformed ignores every button event; init() needs it
     * non-null whenever currentFields is non-null.
     */
    protected SelectFieldsView parentView;
    /**
     * Set in init() only when currentFields is non-null; the remove action uses this field, while
     * the add action looks the view up again from parentView.
     */
    protected SelectedFieldsView selectedView;
    /**
     * Empty holder in the right-hand column until addSelectedView() fills it.
     */
    protected JPanel selectedPanel;
    /**
     * Holds the filterable list in its centre; addCustomButtonPanel() can put extra buttons in its
     * south slot.
     */
    protected JPanel searchableListPanel;

    /**
     * Only tested for null: non-null selects the three-column layout with add/remove buttons and
     * the selected-fields pane, while null shows the available list alone.
     */
    private List<? extends ILFieldID> currentFields;

    //remember search filter between shows
    private final SearchPanel search = new SearchPanel();

    /**
     * True when built from MMFieldID entries; decides which getter actionPerformed uses to collect
     * the selection, and is passed on to FilterableList.
     */
    private final boolean isMMFields;
    /**
     * Wraps list and filters it by the content of the search box's text component.
     */
    private final FilterableList filterableList;

    /**
     * Standalone list for a field type with no parent, window ID or current fields, so init()
     * builds the single-pane layout and button actions do nothing.
     */
    public FieldIDListView(int fieldType) {
        this(null, fieldType, null);
    }

    public FieldIDListView(SelectFieldsView parentView, int fieldType, List<? extends ILFieldID> currentFields) {
        this(parentView, fieldType, null, false, currentFields);
    }

    public FieldIDListView(SelectFieldsView parentView, int fieldType, String windowID,
            boolean showOptions, List<? extends ILFieldID> currentFields) {
        addIcon = ViewDefaults.getMoveRightImageIcon();
        removeIcon = ViewDefaults.getMoveLeftImageIcon();
        isMMFields = false;
        this.parentView = parentView;
        this.fieldType = fieldType;
        this.currentFields = currentFields;

        // windowID and showOptions go straight to FieldIDList to choose which elements are
        // offered.
        FieldID[] fieldArray = FieldIDList.elements(fieldType, windowID, showOptions);
        DefaultListModel<FieldID> model = new DefaultListModel<FieldID>();

        for (FieldID fieldID : fieldArray) {
            // Fields not visible to the user are left out of the model; the MMFieldID constructor
            // adds every entry.
            if (fieldID.isVisibleToUser()) {
                    model.addElement(fieldID);
            }
        }

        // list must exist before FilterableList wraps it and before init(), which reads both.
        list = new FieldDNDList(model);
        filterableList = new FilterableList(list, search.getTextComponent(), isMMFields);
        init();
    }

    /**
     * Builds the list from a ready MMFieldID array, keeping its order; fieldType is not set here.
     */
    public FieldIDListView(SelectFieldsView parentView, MMFieldID[] allFieldsArray, String windowID,
            List<? extends ILFieldID> currentFields) {
        addIcon = ViewDefaults.getMoveRightImageIcon();
        removeIcon = ViewDefaults.getMoveLeftImageIcon();
        isMMFields = true;
        this.parentView = parentView;
        this.currentFields = currentFields;
        DefaultListModel<MMFieldID> model = new DefaultListModel<MMFieldID>();

        for (MMFieldID fieldID : allFieldsArray) {
            model.addElement(fieldID);
        }

        list = new FieldDNDList(model, true);
        filterableList = new FilterableList(list, search.getTextComponent(), isMMFields);
        init();
    }

    /**
     * Sends focus to the search box rather than to the list.
     */
    public void setInitialFocus() {
        if (search != null) {
            search.setInitialFocus();
        }
    }

    /**
     * Builds the buttons, panels and listeners; relies on list and filterableList having been set
     * by the constructor.
     */
    protected void init() {
        addButton = new JButton(addIcon);

        addButton.setActionCommand(ADD_STRING);
        addButton.addActionListener(this);
        // Makes add the button fired by Enter and by the list's double-click handling.
        setDoubleClickButton(addButton);
        initButton(addButton);

        removeButton = new JButton(removeIcon);
        removeButton.addActionListener(this);
        removeButton.setActionCommand(REMOVE_STRING);
        initButton(removeButton);

        addButton.setName("button.add");
        removeButton.setName("button.remove");

        // The two zero-size grow rows split the spare height, keeping the add and remove buttons
        // vertically centred with 4dlu between them.
        JPanel buttonPanel = new JPanel(new FormLayout("fill:pref", "0px:grow, default, 4dlu, default, 0px:grow"));
        buttonPanel.add(addButton, "1,2");
        buttonPanel.add(removeButton, "1,4");

        // Preferred height fits 16 rows.
        list.setVisibleRowCount(16);

        // Clearing the search box also drops the filter so every entry shows again.
        search.addClearActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filterableList.clearFilter();
            }
        });
        int numElements = list.elementCount();

        // Preselects the first entry so add or Enter works without a click; an empty list keeps no
        // selection.
        if (numElements > 0) {
            list.setSelectedIndex(0);
        }

        searchableListPanel = new JPanel(new BorderLayout());
        searchableListPanel.add(filterableList, BorderLayout.CENTER);

        // Key events in the search box go to filterableList, so typing there drives the filter.
        search.getTextComponent().addKeyListener(filterableList);

        JPanel availablePanel = new JPanel(new BorderLayout(0, 4));
        availablePanel.add(searchableListPanel, BorderLayout.CENTER);
        availablePanel.add(search.getComponent(), BorderLayout.SOUTH);

        if (currentFields != null) {
            // parentView must be non-null here; the selected view's Enter/double-click action
            // becomes remove.
            selectedView = parentView.getSelectedFieldsView();

            selectedView.setDoubleClickButton(removeButton);
            availablePanel.add(ViewDefaults.getTitleDivider(AVAILABLE_FIELDS, 0), BorderLayout.NORTH);
        }

        setLayout(new BorderLayout(5, 5));

        selectedPanel = new JPanel(new BorderLayout());

        if (currentFields != null) {
            // Available and selected columns are grouped so they keep equal widths, each sized to
            // its default clamped between 75dlu and 150dlu and sharing extra width; the button
            // strip sits between them.
            FormLayout mainLayout = new FormLayout(
                    "fill:[75dlu, default, 150dlu]:grow, 5dlu, default, 5dlu, fill:[75dlu, default, 150dlu]:grow",
                    "fill:default:grow");
            mainLayout.addGroupedColumn(1);
            mainLayout.addGroupedColumn(5);

            JPanel mainPanel = new JPanel(mainLayout);
            mainPanel.add(availablePanel, "1,1");
            mainPanel.add(buttonPanel, "3,1");
            mainPanel.add(selectedPanel, "5,1");
            add(mainPanel, BorderLayout.CENTER);
        } else {
            add(availablePanel, BorderLayout.CENTER);
        }

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // componentShown then moves focus to the search box each time this view is shown.
        addComponentListener(this);

        addMouseListener();

        View.addViewKeyListener(this, this);
    }

    private void initButton(JButton button) {
        // Nimbus gets one pixel less left margin; both keep 10-pixel top and bottom padding.
        if (LAFSettings.isNimbusLookAndFeel()) {
            NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
        } else {
            NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
        }

        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setIconTextGap(0);
    }

    /**
     * Puts the selected-fields view into the right column; does nothing when no current fields
     * were given, as that column is then not laid out.
     */
    public void addSelectedView() {
        if (currentFields != null) {
            selectedPanel.add(selectedView, BorderLayout.CENTER);
        }
    }

    public void addCustomButtonPanel(JPanel buttonPanel) {
        searchableListPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Stores the button for keyPressed and hands it to the list as well.
     */
    public void setDoubleClickButton(JButton button) {
        doubleClickButton = button;
        list.setDoubleClickButton(button);
    }

    /**
     * Reloads the available fields, keeping the selected index where possible.
     */
    public void reload() {
        // Refills the model from FieldIDList for fieldType, adding every returned field with no
        // visibility test, then restores the old index only if it still fits: index 5 with 3 new
        // entries leaves nothing selected.
        int selectedIndex = list.getSelectedIndex();
        FieldID[] fieldArray = FieldIDList.elements(fieldType);

        // The cast holds for either constructor's model, since both build a DefaultListModel.
        DefaultListModel<FieldID> model = (DefaultListModel<FieldID>) list.getModel();
        model.clear();

        for (FieldID fieldID : fieldArray) {
            model.addElement(fieldID);
        }

        if ((selectedIndex != -1) && (selectedIndex < list.getModel().getSize())) {
            list.setSelectedIndex(selectedIndex);
        }

        // Reapplies the current search text to the new contents.
        filterableList.updateFilter();
    }

    public JList getList() {
        return list;
    }

    /**
     * This method paints this Component
     * 
     * @param g The Graphics object to paint to
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    protected void addMouseListener() {
        DoubleClickMouseListener ml = new DoubleClickMouseListener();

        list.addMouseListener(ml);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    /**
     * Each showing moves focus to the search box via setInitialFocus.
     */
    @Override
    public void componentShown(ComponentEvent e) {
        setListFocus();
    }

    public void setListFocus() {
        setInitialFocus();
    }

    /**
     * Get the selected Value
     *
     */
    public Object getSelectedValue() {
        // Returns null for an empty model; otherwise returns what JList reports as selected, which
        // is also null when nothing is selected.
        Object returnValue = null;

        if (list.getModel().getSize() > 0) {
            returnValue = list.getSelectedValue();
        }

        return returnValue;
    }

    /**
     * Get the selected Values
     * 
     */
    @Override
    public Vector<FieldID> getSelectedValues() {
        // Casts each selected entry to FieldID, which suits the field-type constructor;
        // actionPerformed uses getSelectedMMValues in MMFieldID mode. An empty selection gives an
        // empty Vector.
        Object[] selectedFieldArray = list.getSelectedValues();
        Vector<FieldID> selectedFields = new Vector<FieldID>();

        for (int i = 0; i < selectedFieldArray.length; i++) {
            selectedFields.addElement((FieldID) selectedFieldArray[i]);
        }

        return selectedFields;
    }

    /**
     * Get the selected Values
     * 
     */
    public Vector<MMFieldID> getSelectedMMValues() {
        Object[] selectedFieldArray = list.getSelectedValues();
        Vector<MMFieldID> selectedFields = new Vector<MMFieldID>();

        for (int i = 0; i < selectedFieldArray.length; i++) {
            selectedFields.addElement((MMFieldID) selectedFieldArray[i]);
        }

        return selectedFields;
    }

    /**
     * Adds a ListSelectionListener to the List
     * 
     * @param listener The ListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        list.addListSelectionListener(listener);
    }

    /**
     * Sets the selected index
     * 
     * @param index The selected index
     */
    public void setSelectedIndex(int index) {
        list.setSelectedIndex(index);
    }

    private static class DoubleClickMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent me) {
            checkDoubleClick(me);
        }

        private void checkDoubleClick(MouseEvent me) {
            if (!me.isPopupTrigger()) {
                me.getClickCount();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();

        // An already consumed Enter is ignored; otherwise it is consumed before doubleClickButton
        // is clicked, so the same press is acted on once.
        if (keyCode == KeyEvent.VK_ENTER) {
            if (!e.isConsumed()) {
                e.consume();

                if (doubleClickButton != null) {
                    doubleClickButton.doClick();
                }
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Action handler for buttons.
     * 
     * @param actionEvent ActionEvent object filled out by the ActionListener.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();

        // Requires a parent view; the parent's last event time is compared and then updated, so a
        // second delivery of an event with the same timestamp is ignored.
        if (parentView != null && parentView.getEventTime() != actionEvent.getWhen()) {
            parentView.setEventTime(actionEvent.getWhen());

            if (ADD_STRING.equals(actionCommand)) {
                // Collects the selection with the getter that matches the entry type.
                List<? extends ILFieldID> fieldValues = isMMFields ? getSelectedMMValues() : getSelectedValues();

                SelectedFieldsView selectedView = parentView.getSelectedFieldsView();

                if (selectedView != null) {
                    selectedView.addFields(fieldValues);
                }
            } else if (REMOVE_STRING.equals(actionCommand)) {
                // Uses the selectedView field set in init(), which is null when no current fields
                // were given.
                if (selectedView != null) {
                    selectedView.removeSelectedFields();
                }
            }
        }
    }
}
