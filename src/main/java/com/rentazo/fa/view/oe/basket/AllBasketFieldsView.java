/*
 * Shows selectable field lists in a fixed-size tabbed panel: a default list, an optional filter
 * list and a custom list. Focus reaching the tab pane is forwarded to the default list, and
 * getSelectedValues reads the selection from whichever tab is showing.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.qw.CustomFieldIDListView;
import com.rentazo.fa.view.qw.FieldIDListView;
import com.rentazo.fa.view.qw.FieldSelection;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;

public class AllBasketFieldsView extends JComponent implements FocusListener {
    /**
     * Looked up once at class load, so the three tab titles are fixed from then on.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String FIELDS_STRING = theStringBundle.getString("AFV_Field_Title");
    protected static final String FILTERS_STRING = theStringBundle.getString("AFV_Filters_Title");
    protected static final String CUSTOM_STRING = theStringBundle.getString("AFV_Custom_Title");

    // portions of the GUI
    protected NTabbedPane tabbedPane = new NTabbedPane();
    protected FieldIDListView defaultFieldListView;
    protected FieldIDListView filterFieldListView;
    protected CustomFieldIDListView customFieldListView;

    public AllBasketFieldsView() {
        // Shows the filter tab and uses 0 as the default list's ID.
        this(true, 0);
    }

    public AllBasketFieldsView(boolean showFilterTab, int defaultFieldListID) {
        setLayout(new BorderLayout());

        // Create the three page views
        defaultFieldListView = new FieldIDListView(defaultFieldListID);
        // The filter list is always built, even when its tab is hidden, so setDoubleClickButton
        // can wire it regardless.
        filterFieldListView = new FieldIDListView(1);
        customFieldListView = new CustomFieldIDListView();


        tabbedPane.add(FIELDS_STRING, defaultFieldListView);
        // Hiding the filter tab shifts the custom tab from index 2 to index 1.
        if (showFilterTab) {
            tabbedPane.add(FILTERS_STRING, filterFieldListView);
        }
        tabbedPane.add(CUSTOM_STRING, customFieldListView);


        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.setSelectedIndex(0);
        tabbedPane.addFocusListener(this);
        tabbedPane.setChildrenOpaque(false);

        setListFocus();

    }

    public void setDoubleClickButton(JButton button) {
        defaultFieldListView.setDoubleClickButton(button);
        filterFieldListView.setDoubleClickButton(button);
        customFieldListView.setDoubleClickButton(button);
    }

    @Override
    public void focusGained(FocusEvent e) {
        setListFocus();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    public void setListFocus() {
        defaultFieldListView.setListFocus();
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum, maximum and preferred size all return the same 250 by 200, so layout managers
        // that honour these sizes keep the panel at that size.
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(250, 200);
    }

    public List<? extends ILFieldID> getSelectedValues() {
        // The cast requires every tab component to implement FieldSelection; one that does not
        // would throw ClassCastException here.
        FieldSelection listView = (FieldSelection) tabbedPane.getSelectedComponent();
        return listView.getSelectedValues();
    }
}
