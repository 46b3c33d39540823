/*
 * Builds a two-column field picker: a searchable list of available fields on the left, add and
 * remove arrow buttons in the middle, and a slot on the right for the parent SelectFieldsView's
 * selected-fields view. The constructor seeds the list from FieldIDList. initComponents then lays
 * out the panels and replaces the list contents with the sorted hide array. The buttons route to
 * actionPerformed, which passes selected OELogViewItem entries to the selected view or asks it to
 * drop its selection. A timestamp stored on the parent view filters out repeated events.
 * addSelectedView must be called afterwards to put the selected view into its column.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.FilterableList;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.FieldDNDList;
import com.rentazo.fa.view.qw.FieldSelection;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.qw.SelectedFieldsView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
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

public class OEFieldIDListView extends JPanel implements FieldSelection,
        ComponentListener, KeyListener, ActionListener
{

    /**
     * Both bundles and the label strings below are resolved once, when the class is initialised.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String BUTTON_TEXT = theStringBundle.getString("FIDListView_Select_Accounts"); //$NON-NLS-1$

    protected static final String AVAILABLE_FIELDS = theStringBundle.getString("FIDListView_AvailableFields"); //$NON-NLS-1$

    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SelectFieldsBundle",
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String REMOVE_STRING =
            resourceHandler.getString("Remove_String"); //$NON-NLS-1$

    /**
     * These localized labels also serve as the buttons' action commands, and actionPerformed tells
     * the two buttons apart by comparing against them.
     */
    protected static final String ADD_STRING =
            resourceHandler.getString("Add_String"); //$NON-NLS-1$

    private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();

    private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();

    protected JButton selectAccountButton = new JButton();

    protected JButton doubleClickButton;
    protected Object[] showThese;
    /**
     * setHiddenItems sorts this array in place, and its items become the entire contents of the
     * available list.
     */
    protected Object[] hideThese;

    private String displayName = ""; //$NON-NLS-1$

    private FieldDNDList list;
    private JButton removeButton;
    private JButton addButton;
    private SelectFieldsView parentView;
    private SelectedFieldsView selectedView;
    private JPanel selectedPanel;
    private JPanel searchableListPanel;
    private final SearchPanel search = new SearchPanel();

    /**
     * With no parent view, selectedView stays null and actionPerformed ignores both buttons.
     */
    public OEFieldIDListView(String name, Object[] show, Object[] hide)
    {
        this(null, name, show, hide);
    }

    public OEFieldIDListView(SelectFieldsView parentView, String name,
                             Object[] show, Object[] hide)
    {
        this.parentView = parentView;
        setName(name);
        showThese = show;
        hideThese = hide;

        // This seeded model is replaced when initComponents calls setHiddenItems at its end, so
        // these fields remain only if initialisation fails before that call.
        FieldID[] fieldArray = FieldIDList.elements(5,
                                                      null, false);

        DefaultListModel model = new DefaultListModel();
        for (FieldID fieldID : fieldArray)
        {
            model.addElement(fieldID);
        }
        list = new FieldDNDList(model);

        initComponents();
        setVisible(true);
    }

    /**
     * setInitialFocus - gives the initial focus to the search panel
     */
    public void setInitialFocus()
    {
        if (search != null)
        {
            search.setInitialFocus();
        }
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void initComponents()
    {
        try
        {
            this.addButton = new JButton(this.addIcon);
            this.addButton.setName("button.add"); //$NON-NLS-1$
            this.addButton.setActionCommand(ADD_STRING);
            this.addButton.addActionListener(this);
            // Registers the add button with a double-click listener on the available list.
            setDoubleClickButton(this.addButton);
            initButton(this.addButton);

            this.removeButton = new JButton(this.removeIcon);
            this.removeButton.setName("button.remove"); //$NON-NLS-1$
            this.removeButton.addActionListener(this);
            this.removeButton.setActionCommand(REMOVE_STRING);
            initButton(this.removeButton);

            // The growing zero-height rows above and below centre the two buttons vertically, with
            // 4dlu between them.
            final JPanel buttonPanel = new JPanel(
                    new FormLayout("fill:pref", "0px:grow, default, 4dlu, default, 0px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
            buttonPanel.add(this.addButton, "1,2"); //$NON-NLS-1$
            buttonPanel.add(this.removeButton, "1,4"); //$NON-NLS-1$

            final int max_visible = 16;
            this.list.setVisibleRowCount(max_visible);
            this.selectAccountButton.setText(BUTTON_TEXT);
            // Enablement reflects the authentication state at build time only; nothing in this
            // class updates it later.
            this.selectAccountButton.setEnabled(OEServerConnection.isAuthenticated());

            this.selectAccountButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {

                    new SelectAccountsDialog(OEFieldIDListView.this, OEFieldIDListView.this.selectAccountButton.getFont());
                }
            });

            // FilterableList narrows the list as the search text changes; it is also registered as
            // the text field's key listener, and the search panel's clear action resets the
            // filter.
            final FilterableList filterableList = new FilterableList(this.list,
                                                                     this.search.getTextComponent());
            search.addClearActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    filterableList.clearFilter();
                }
            });
            final int numElements = this.list.elementCount();
            if (numElements > 0)
                this.list.setSelectedIndex(0);

            this.searchableListPanel = new JPanel(new BorderLayout());
            this.searchableListPanel.add(filterableList, BorderLayout.CENTER);
            this.searchableListPanel.add(this.selectAccountButton, BorderLayout.SOUTH);
            this.search.getTextComponent().addKeyListener(filterableList);

            final JPanel availablePanel = new JPanel(new BorderLayout(0, 4));
            availablePanel.add(ViewDefaults.getTitleDivider(AVAILABLE_FIELDS,
                                                              SwingConstants.CENTER),
                                BorderLayout.NORTH);
            availablePanel.add(this.searchableListPanel, BorderLayout.CENTER);
            availablePanel.add(this.search.getComponent(), BorderLayout.SOUTH);

            // The remove button becomes the double-click target of the selected-fields view,
            // mirroring the add button on this list.
            selectedView = parentView != null ? parentView.getSelectedFieldsView() : null;
            if (selectedView != null)
                selectedView.setDoubleClickButton(removeButton);
            selectedPanel = new JPanel(new BorderLayout());

            // Columns 1 and 5 are bounded between 75dlu and 150dlu before growing, and grouping
            // them keeps the available and selected panels the same width.
            final FormLayout mainLayout = new FormLayout("fill:[75dlu, default, 150dlu]:grow, 5dlu, default, 5dlu, fill:[75dlu, default, 150dlu]:grow", //$NON-NLS-1$
                                                         "fill:default:grow"); //$NON-NLS-1$
            mainLayout.addGroupedColumn(1);
            mainLayout.addGroupedColumn(5);
            final JPanel mainPanel = new JPanel(mainLayout);
            mainPanel.add(availablePanel, "1,1"); //$NON-NLS-1$
            mainPanel.add(buttonPanel, "3,1"); //$NON-NLS-1$
            mainPanel.add(selectedPanel, "5,1"); //$NON-NLS-1$

            this.setLayout(new BorderLayout());
            this.add(mainPanel, BorderLayout.CENTER);
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            setHiddenItems(hideThese);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initButton(JButton button)
    {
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
     * Requires selectedView from a parent view; it is added to the right-hand column that
     * initComponents left empty.
     */
    public void addSelectedView()
    {
        selectedPanel.add(selectedView, BorderLayout.CENTER);
    }

    public void setShownItems(Object[] items)
    {
        showThese = items;
    }

    /**
     * The caller's array is sorted in place by natural order, so items must be mutually
     * Comparable; a null array throws before the model is replaced.
     */
    public void setHiddenItems(Object[] items)
    {
        Arrays.sort(items);
        hideThese = items;
        this.list.setModel(new DefaultListModel());
        for (Object item : hideThese)
            this.list.addElement(item, true);
    }

    /**
     * Does anything only when both lists use DefaultComboBoxModel; each selected value is appended
     * to the target in selection order and removed from the source.
     */
    protected void moveItem(JList toList, JList fromList)
    {
        final ListModel toListModel = toList.getModel();
        final ListModel frListModel = fromList.getModel();

        if ((toListModel instanceof DefaultComboBoxModel)
            && (frListModel instanceof DefaultComboBoxModel))
        {
            final Object[] objects = fromList.getSelectedValues();
            for (int index = 0; index < objects.length; index++)
            {
                ((DefaultComboBoxModel) toListModel).addElement(objects[index]);
                ((DefaultComboBoxModel) frListModel).removeElement(objects[index]);
            }
        }
    }

    /**
     * Shifts the selection as a block by offset. For example, with rows 2 and 3 selected and
     * offset -1, anchor is 1 and lead is 2. Both items are removed, reinserted at 1 and 2,
     * reselected, and row 1 is scrolled into view. A non-contiguous selection collapses into one
     * block starting at the anchor, and a negative anchor leaves the list untouched.
     */
    protected void reorderItem(JList list, int offset)
    {
        final ListModel lm = list.getModel();
        if (lm instanceof DefaultComboBoxModel)
        {
            final int leastIndex = list.getMinSelectionIndex();

            final Object[] objects = list.getSelectedValues();

            final int anchor = leastIndex + offset;
            if (anchor >= 0)
            {
                final int lead = (anchor + objects.length) - 1;

                for (int index = 0; index < objects.length; index++)
                    ((DefaultComboBoxModel) lm).removeElement(objects[index]);

                for (int index = 0; index < objects.length; index++)
                {
                    final Object obj = objects[index];

                    // Null selections are removed above but not reinserted.
                    if (obj != null)
                        try
                        {
                            ((DefaultComboBoxModel) lm).insertElementAt(objects[index],
                                                                        (leastIndex + offset) + index);
                        }
                        catch (ArrayIndexOutOfBoundsException aioobe)
                        {
                            ((DefaultComboBoxModel) lm).addElement(objects[index]);
                        }
                }
                list.setSelectionInterval(anchor, lead);
                // Scrolls toward the direction of travel: the block's last row when moving down,
                // its first row when moving up.
                if (offset > 0)
                    list.ensureIndexIsVisible(lead);
                else
                    list.ensureIndexIsVisible(anchor);
            }
        }
    }

    public void jlShownListMouseClicked(MouseEvent e)
    {
    }

    public void jlHiddenListMouseClicked(MouseEvent e)
    {
    }

    /**
     * The panel ID is the component name set in the constructor.
     */
    public String getPanelViewID()
    {
        return super.getName();
    }

    /**
     * Only OELogViewItem selections are returned; other FieldIDs are dropped, and the result is
     * empty when nothing matches.
     */
    public Vector<FieldID> getSelectedValues()
    {
        final Object[] selectedFieldArray = this.list.getSelectedValues();
        final Vector<FieldID> selectedFields = new Vector<FieldID>();

        for (Object item : selectedFieldArray)
        {
            if (item instanceof OELogViewItem)
                selectedFields.addElement((OELogViewItem) item);
        }

        return selectedFields;
    }

    public void setDoubleClickButton(JButton button)
    {
        doubleClickButton = button;
        this.list.addMouseListener(new DoubleClickMouseListener(button));
    }

    public void componentResized(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        final String actionCommand = e.getActionCommand();

        // The parent view keeps the time of the last handled event, so an event with the same
        // getWhen value is skipped. Both buttons share this check.
        if (parentView != null && parentView.getEventTime() != e.getWhen())
        {
            parentView.setEventTime(e.getWhen());
            if (ADD_STRING.equals(actionCommand))
            {
                final List<? extends ILFieldID> fieldValues = getSelectedValues();
                selectedView.addFields(fieldValues);
            }
            else if (REMOVE_STRING.equals(actionCommand))
            {
                selectedView.removeSelectedFields();
            }
        }
    }
}
