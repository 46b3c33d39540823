/*
 * Lets the user split column fields between an available list on the left and a selected view on
 * the right, using add and remove buttons or double-clicks. Items may arrive as OELogViewItem
 * objects or as plain values. Plain values are wrapped as OELogViewItem(0, text) for display, and
 * fieldMap records which display names came in plain so getShownItems can return those as strings.
 * The constructor records both arrays, then initComponents builds the widgets and calls
 * setShownItems and setHiddenItems, which keep showThese and hideThese in step with each side.
 * actionPerformed rebuilds both arrays on every move and reapplies the search filter.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.FilterableList;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.FieldDNDList;
import com.rentazo.fa.view.qw.SelectedFieldsView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class ColumnDefaultsPanel extends JPanel implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", //$NON-NLS-1$
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String BUTTON_TEXT = theStringBundle.getString("FIDListView_Select_Accounts"); //$NON-NLS-1$
    protected static final String AVAILABLE_FIELDS = theStringBundle.getString("FIDListView_AvailableFields"); //$NON-NLS-1$

    /**
     * Second bundle, for the move-button labels. ADD_STRING and REMOVE_STRING are also the
     * buttons' action commands, so actionPerformed tells the buttons apart by these localized
     * texts.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.SelectFieldsBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); //$NON-NLS-1$

    protected static final String REMOVE_STRING = resourceHandler.getString("Remove_String"); //$NON-NLS-1$
    protected static final String ADD_STRING = resourceHandler.getString("Add_String"); //$NON-NLS-1$
    protected static final String UP_STRING = resourceHandler.getString("Up_String"); //$NON-NLS-1$
    protected static final String DOWN_STRING = resourceHandler.getString("Down_String"); //$NON-NLS-1$

    private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();
    private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();
    /**
     * Current shown items. If setShownItems had to wrap any plain value, this holds only FieldID
     * objects; otherwise it is the caller's array as given.
     */
    protected Object[] showThese;
    /**
     * Hidden items exactly as last passed to setHiddenItems, plain values included; they are
     * converted to FieldID again on each use.
     */
    protected Object[] hideThese;
    private String displayName = "";
    private JButton addButton;
    private JButton removeButton;

    private FieldDNDList availableList;
    private SelectedFieldsView selectedView;
    private final SearchPanel search = new SearchPanel();
    private FilterableList filterableList;

    private JPanel mainPanel;

    // display name -> true if the item was given as a plain value rather than an OELogViewItem
    private HashMap<String, Boolean> fieldMap = new HashMap<String, Boolean>();

    /**
     * Both arrays must be non-null, because their lengths are read directly. The model built here
     * holds only the shown items, wrapped where needed. Hidden items are only registered in
     * fieldMap here and are listed later by setHiddenItems.
     */
    public ColumnDefaultsPanel(String name, Object[] show, Object[] hide)
    {
        setName(name);

        showThese = show;
        hideThese = hide;

        DefaultListModel model = new DefaultListModel();
        FieldID fieldID;
        Object item;

        for (int i = 0; i < showThese.length; i++)
        {
            item = showThese[i];
            if (item instanceof OELogViewItem)
            {
                fieldID = (OELogViewItem) item;
                // An OELogViewItem passed in is kept as it is and marked false, so getShownItems
                // hands back the object itself.
                fieldMap.put(((OELogViewItem) fieldID).getDisplayName(), false);
            }
            else
            {
                // A null entry becomes an item with empty text rather than being skipped.
                String itemStr = "";
                if (item != null)
                {
                    itemStr = item.toString();
                }
                fieldID = new OELogViewItem(0, itemStr);
                fieldMap.put(((OELogViewItem) fieldID).getDisplayName(), true);
            }

            model.addElement(fieldID);
        }

        // Hidden entries are wrapped only to obtain their display names for fieldMap; the wrapped
        // objects are then discarded.
        for (int i = 0; i < hideThese.length; i++)
        {
            item = hideThese[i];
            if (item instanceof OELogViewItem)
            {
                fieldID = (OELogViewItem) item;
                fieldMap.put(((OELogViewItem) fieldID).getDisplayName(), false);
            }
            else
            {
                String itemStr = "";
                if (item != null)
                {
                    itemStr = item.toString();
                }
                fieldID = new OELogViewItem(0, itemStr);
                fieldMap.put(((OELogViewItem) fieldID).getDisplayName(), true);
            }
        }

        // Both views must exist before initComponents runs, because it wires them to the buttons
        // and refills them.
        availableList = new FieldDNDList(this, model);
        availableList.setName("list.fields.available");
        selectedView = new SelectedFieldsView(this, new Vector());

        initComponents();
        this.setVisible(true);
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Every selected value must be an OELogViewItem whose display name is already a key in
     * fieldMap, because the lookup result is unboxed. For example, an item registered from the
     * plain value "Qty" is returned as its display name string, while an item supplied as an
     * OELogViewItem stays an object.
     */
    public Object[] getShownItems()
    {
        Object[] values = (selectedView.getValues()).toArray();

        for (int i = 0; i < values.length; i++)
        {
            if (fieldMap.get(((OELogViewItem) values[i]).getDisplayName()))
            {
                values[i] = ((OELogViewItem) values[i]).getDisplayName();
            }
        }

        return values;
    }

    /**
     * Order matters here: filterableList must be created before setHiddenItems runs, since that
     * method writes into filterableList's list.
     */
    public void initComponents()
    {
        // -------------------------------- Buttons
        addButton = new JButton(addIcon);
        addButton.setActionCommand(ADD_STRING);
        addButton.addActionListener(this);
        addButton.setName("button.add");
        initButton(addButton);

        setDoubleClickButton(addButton);

        removeButton = new JButton(removeIcon);
        removeButton.addActionListener(this);
        removeButton.setActionCommand(REMOVE_STRING);
        removeButton.setName("button.remove");
        initButton(removeButton);

        // The growing empty rows 1 and 5 around the two buttons keep them vertically centred, with
        // a fixed 6px row between them.
        final JPanel buttonPanel = new JPanel(new FormLayout("fill:pref", "0px:grow, default, 6px, default, 0px:grow"));
        buttonPanel.add(addButton, "1,2");
        buttonPanel.add(removeButton, "1,4");

        availableList.setVisibleRowCount(20);

        filterableList = new FilterableList(availableList, search.getTextComponent());
        filterableList.updateFilter();
        // The search panel's clear action drops the filter so every available field shows again.
        search.addClearActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                filterableList.clearFilter();
            }
        });

        // Preselects the first row if the list has any, before setShownItems and setHiddenItems
        // refill the views.
        int numElements = availableList.elementCount();

        if (numElements > 0)
        {
            availableList.setSelectedIndex(0);
        }

        // Filtering follows typing, because filterableList listens for key events on the search
        // field.
        search.getTextComponent().addKeyListener(filterableList);

        final JPanel availablePanel = new JPanel(new BorderLayout(0, 4));
        availablePanel.add(ViewDefaults.getTitleDivider(AVAILABLE_FIELDS, SwingConstants.CENTER), BorderLayout.NORTH);

        availablePanel.add(filterableList, BorderLayout.CENTER);
        availablePanel.add(search.getComponent(), BorderLayout.SOUTH);

        // Double-clicks in the selected view are routed to the remove button, mirroring
        // setDoubleClickButton(addButton) for the available list.
        selectedView.setDoubleClickButton(removeButton);

        final JPanel selectedPanel = new JPanel(new BorderLayout(0, 4));

        selectedPanel.add(selectedView);

        // Fills both sides from the current arrays. Plain shown values are wrapped, and hidden
        // ones are listed in sorted order.
        setShownItems(showThese);
        setHiddenItems(hideThese);

        // Columns 1 and 5 hold the two lists, each bounded between 200 and 280 pixels as it grows.
        // Grouping them below keeps both the same width, with the button column between two fixed
        // 8px gaps.
        final FormLayout mainLayout = new FormLayout("fill:[200px, default, 280px]:grow, 8px, default, 8px, fill:[200px, default, 280px]:grow",
            "fill:default:grow");
        mainLayout.addGroupedColumn(1);
        mainLayout.addGroupedColumn(5);

        mainPanel = new JPanel(mainLayout);

        mainPanel.add(availablePanel, "1,1");
        mainPanel.add(buttonPanel, "3,1");
        mainPanel.add(selectedPanel, "5,1");

        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // --------------------------- Final Layout ----------------------

        setLayout(new BorderLayout());
        add(mainPanel, java.awt.BorderLayout.CENTER);
    }

    private void initButton(JButton button)
    {
        // Only the left inset differs: 2 under Nimbus, 3 otherwise.
        if (LAFSettings.isNimbusLookAndFeel())
        {
            NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
        }
        else
        {
            NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
        }

        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setIconTextGap(0);
    }

    /**
     * Keeps only OELogViewItem selections, in the order returned by getSelectedValues; any other
     * selected object is silently dropped.
     */
    public Vector<ILFieldID> getSelectedValues(FieldDNDList list)
    {
        Object[] selectedFieldArray = list.getSelectedValues();
        Vector<ILFieldID> selectedFields = new Vector<ILFieldID>();

        for (int i = 0; i < selectedFieldArray.length; i++)
        {
            Object item = selectedFieldArray[i];
            if (item instanceof OELogViewItem)
            {
                selectedFields.addElement((OELogViewItem) item);
            }
        }

        return selectedFields;
    }

    /**
     * Each call adds another listener, so calling this twice attaches two.
     */
    public void setDoubleClickButton(JButton button)
    {
        availableList.addMouseListener(new DoubleClickMouseListener(button));
    }

    /**
     * Replaces the selected view's contents in the given order. Plain and null values are wrapped
     * and recorded in fieldMap as plain. If any were wrapped, showThese becomes the all-FieldID
     * array; otherwise it keeps the caller's array. Example: {"Price", f}, with f a FieldID,
     * leaves showThese as {OELogViewItem(0,"Price"), f}.
     */
    public void setShownItems(Object[] items)
    {
        boolean now = false;
        showThese = items;

        selectedView.clear();
        FieldID[] fields = new FieldID[items.length];

        for (int i = 0; i < items.length; i++)
        {
            Object item = items[i];
            if (item instanceof FieldID)
            {
                selectedView.addField((FieldID) item, true);
                fields[i] = (FieldID) item;
            }
            else
            {
                now = true;
                String itemStr = "";
                if (item != null)
                {
                    itemStr = item.toString();
                }
                OELogViewItem field = new OELogViewItem(0, itemStr);
                selectedView.addField(field, true);
                fields[i] = field;
                fieldMap.put(field.getDisplayName(), true);
            }
        }

        if (now)
        {
            showThese = fields;
        }
    }

    /**
     * Rebuilds the filtered list from scratch. Entries are converted into a separate FieldID array
     * and that array is sorted, so the list shows them sorted while hideThese keeps the caller's
     * order. Arrays.sort needs the FieldID objects to be mutually Comparable. The filter is
     * reapplied only when the search box holds text. The sorted array then becomes the filterable
     * list's available fields.
     */
    public void setHiddenItems(Object[] items)
    {
        hideThese = items;
        filterableList.getFilteredList().setModel(new DefaultListModel());

        FieldID[] fields = new FieldID[hideThese.length];
        for (int i = 0; i < hideThese.length; i++)
        {
            if (hideThese[i] instanceof FieldID)
            {
                fields[i] = (FieldID) hideThese[i];
            }
            else
            {
                String itemStr = "";
                if (hideThese[i] != null)
                {
                    itemStr = hideThese[i].toString();
                }
                fields[i] = new OELogViewItem(0, itemStr);
            }
        }

        Arrays.sort(fields);
        for (int i = 0; i < fields.length; i++)
        {
            filterableList.getFilteredList().addElement(fields[i], false);
        }

        if (!search.getText().equals(""))
        {
            filterableList.updateFilter();
        }

        filterableList.setAvailableFields(fields);

    }

    /**
     * These three methods delegate to filterableList without touching hideThese, so the next
     * setHiddenItems or button action rebuilds the list from hideThese alone.
     */
    public FieldID[] getAvailableFields()
    {
        return filterableList.getAvailableFields();
    }

    public void removeAvailableFields(FieldID[] fieldsToRemove)
    {
        filterableList.removeAvailableFields(fieldsToRemove);
    }

    public void addAvailableFields(FieldID[] fieldsToAdd)
    {
        filterableList.addAvailableFields(fieldsToAdd);
    }

    /**
     * Acts only when both lists use DefaultComboBoxModel; otherwise nothing moves. Selected values
     * are appended to the target in selection order and removed from the source by equality.
     */
    protected void MoveItem(JList toList, JList fromList)
    {
        ListModel toListModel = toList.getModel();
        ListModel frListModel = fromList.getModel();
        int index;

        if (toListModel instanceof DefaultComboBoxModel && frListModel instanceof DefaultComboBoxModel)
        {
            Object[] objects = fromList.getSelectedValues();

            for (index = 0; index < objects.length; index++)
            {
                ((DefaultComboBoxModel) toListModel).addElement(objects[index]);
                ((DefaultComboBoxModel) frListModel).removeElement(objects[index]);
            }
        }
    }

    /**
     * Shifts the selected block by offset rows, and only for DefaultComboBoxModel lists. An anchor
     * below zero leaves the list unchanged. An insert index past the end falls back to appending.
     * Example: with [A,B,C,D], B and C selected and offset 1, anchor is 2 and lead is 3. Removal
     * leaves [A,D], then B goes in at 2 and C at 3, giving [A,D,B,C] with rows 2 to 3 selected.
     */
    protected void ReorderItem(JList list, int offset)
    {
        ListModel lm = list.getModel();
        int index;

        if (lm instanceof DefaultComboBoxModel)
        {
            int leastIndex = list.getMinSelectionIndex();
            Object[] objects = list.getSelectedValues();
            int anchor = leastIndex + offset;

            if (anchor >= 0)
            {
                int lead = anchor + objects.length - 1;
                for (index = 0; index < objects.length; index++)
                {
                    ((DefaultComboBoxModel) lm).removeElement(objects[index]);
                }
                for (index = 0; index < objects.length; index++)
                {
                    Object obj = objects[index];

                    if (obj != null)
                    {
                        try
                        {
                            ((DefaultComboBoxModel) lm).insertElementAt(objects[index], leastIndex + offset + index);
                        }
                        catch (ArrayIndexOutOfBoundsException aioobe)
                        {
                            ((DefaultComboBoxModel) lm).addElement(objects[index]);
                        }
                    }

                }

                list.setSelectionInterval(anchor, lead);

                // Scrolls to the edge of the block in the direction it moved.
                if (offset > 0)
                {
                    list.ensureIndexIsVisible(lead);
                }
                else
                {
                    list.ensureIndexIsVisible(anchor);
                }
            }
        }
    }

    /**
     * Returns the component name, which the constructor set from its name argument.
     */
    public String getPanelViewID()
    {
        return super.getName();
    }

    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();

        if (ADD_STRING.equals(actionCommand))
        {
            // Plain values come back as strings here; setShownItems below wraps them again.
            Object[] shownItems = getShownItems();
            List<? extends ILFieldID> fieldValues = getSelectedValues(availableList);
            FieldID fieldValue;

            // New shown order: the current items first, then the chosen available fields in the
            // order returned.
            Object[] showThese = new Object[shownItems.length + fieldValues.size()];

            int i;
            for (i = 0; i < shownItems.length; i++)
            {
                showThese[i] = shownItems[i];
            }

            int j = 0;
            while (i < shownItems.length + fieldValues.size())
            {
                showThese[i] = fieldValues.get(j);
                i++;
                j++;
            }

            setShownItems(showThese);

            // Drops each hidden entry whose toString text matches any added field's text, ignoring
            // case. For example, adding "price" also drops a hidden "Price".
            Vector<FieldID> hideVector = new Vector<FieldID>(this.hideThese.length - fieldValues.size());
            for (i = 0; i < this.hideThese.length; i++)
            {
                if (this.hideThese[i] instanceof FieldID)
                {
                    fieldValue = (FieldID) this.hideThese[i];
                }
                else
                {
                    String itemStr = "";
                    if (this.hideThese[i] != null)
                    {
                        itemStr = this.hideThese[i].toString();
                    }
                    fieldValue = new OELogViewItem(0, itemStr);
                }

                boolean found = false;
                for (ILFieldID field : fieldValues)
                {
                    if (field.toString().equalsIgnoreCase(fieldValue.toString()))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    hideVector.addElement(fieldValue);
                }
            }

            Object[] hideThese = new Object[hideVector.size()];

            for (i = 0; i < hideVector.size(); i++)
            {
                hideThese[i] = hideVector.get(i);
            }

            setHiddenItems(hideThese);

            // The filter is reapplied unconditionally once both sides are rebuilt.
            filterableList.updateFilter();
        }
        else if (REMOVE_STRING.equals(actionCommand))
        {
            // Remove path: the selected fields are appended after the current hidden ones, and
            // setHiddenItems sorts them for display.
            Object[] shownItems = getShownItems();
            Object fieldValue;
            ILFieldID[] fields = selectedView.getSelectedFields();
            List<ILFieldID> fieldValues = new Vector<ILFieldID>();

            for (int i = 0; i < fields.length; i++)
            {
                fieldValues.add(fields[i]);
            }

            Object[] hideThese = new Object[this.hideThese.length + fieldValues.size()];

            int i;
            for (i = 0; i < this.hideThese.length; i++)
            {
                hideThese[i] = this.hideThese[i];
            }

            int j = 0;
            while (i < this.hideThese.length + fieldValues.size())
            {
                hideThese[i] = fieldValues.get(j);
                i++;
                j++;
            }

            setHiddenItems(hideThese);

            // Plain string entries are matched by case-insensitive text. OELogViewItem entries are
            // matched through List.contains, that is, by equals.
            Vector<Object> showVector = new Vector<Object>(shownItems.length - fieldValues.size());
            for (i = 0; i < shownItems.length; i++)
            {
                fieldValue = shownItems[i];
                if (!(fieldValue instanceof OELogViewItem))
                {

                    boolean found = false;
                    for (ILFieldID tempField : fieldValues)
                    {
                        if (tempField.toString().equalsIgnoreCase(fieldValue.toString()))
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        showVector.addElement(fieldValue);
                    }
                }
                else
                {
                    if (!fieldValues.contains(fieldValue))
                    {
                        showVector.addElement(fieldValue);
                    }
                }
            }

            Object[] showThese = new Object[showVector.size()];

            for (i = 0; i < showVector.size(); i++)
            {
                showThese[i] = showVector.get(i);
            }

            setShownItems(showThese);

            filterableList.updateFilter();
        }

    }

    /**
     * Initial focus goes to the search panel.
     */
    public void setInitialFocus()
    {
        if (search != null)
        {
            search.setInitialFocus();
        }
    }
}
