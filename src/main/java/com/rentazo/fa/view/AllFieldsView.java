/*
 * Builds a tabbed panel of field-list views from which the user picks fields, in one of two
 * layouts: the standard set (default, optional filters, custom, customer, order entry, optional
 * time and sales) or a single montage tab. Whenever a tab is selected, the listener calls
 * addSelectedView on its list and defers focus to it through invokeLater; focus gained on the pane
 * defers focus the same way. getSelectedValues reads from whichever tab is current.
 * setDoubleClickButton and setSelectedFieldsView reach the standard views, which the montage
 * constructor does not create.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.oe.fields.OEMMFields;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.oe.OEFieldIDListView;
import com.rentazo.fa.view.qw.CustomFieldIDListView;
import com.rentazo.fa.view.qw.FieldIDListView;
import com.rentazo.fa.view.qw.FieldSelection;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.qw.SelectedFieldsView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

public class AllFieldsView extends JComponent implements FocusListener {
    /**
     * Looked up once, at class initialization; every tab title below is read from this bundle at
     * that same moment.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String FIELDS_STRING = theStringBundle.getString("AFV_Field_Title");
    protected static final String FILTERS_STRING = theStringBundle.getString("AFV_Filters_Title");
    protected static final String CUSTOM_STRING = theStringBundle.getString("AFV_Custom_Title");
    protected static final String CUSTOMER_STRING = theStringBundle.getString("AFV_Customer_Title");
    protected static final String OE_FIELDS_STRING = theStringBundle.getString("AFV_OrderEntry_Title");
    protected static final String TS_STRING = theStringBundle.getString("AFV_TimeAndSales_Title");
    protected static final String MONTAGE_STRING = theStringBundle.getString("AFV_Montage_Title");
    /**
     * Tab order follows the order of add calls, so index 0 is the Fields tab in the standard
     * layout and the Montage tab in the other.
     */
    protected NTabbedPane tabbedPane = new NTabbedPane();
    protected FieldIDListView defaultFieldListView;
    protected FieldIDListView filterFieldListView;
    protected CustomFieldIDListView customFieldListView;
    protected FieldIDListView customerFieldListView;
    protected OEFieldIDListView orderEntryFieldListView;
    protected FieldIDListView tsFieldListView;
    protected FieldIDListView montageFieldListView;
    /**
     * Set by both full constructors to whether a current-fields list was passed; null means no
     * list.
     */
    private boolean currentFieldsExist = false;

    /**
     * Shows the filter tab, uses list id 0, hides options and the time-and-sales tab, and passes
     * no parent view or current fields.
     */
    public AllFieldsView(String requestingWindowID) {
        this(true, 0, requestingWindowID, false);
    }

    public AllFieldsView(boolean showFilterTab, int defaultFieldListID,
            String requestingWindowID, boolean showOptions) {
        this(null, showFilterTab, defaultFieldListID, requestingWindowID, showOptions,
                false, null);
    }

    public AllFieldsView(boolean showFilterTab, int defaultFieldListID,
            String requestingWindowID, boolean showOptions, boolean showTSFields) {
        this(null, showFilterTab, defaultFieldListID, requestingWindowID, showOptions,
                showTSFields, null);
    }

    /**
     * Every list view gets the same currentFields, which may be null, and the same parentView,
     * which the shorter constructors pass as null.
     */
    public AllFieldsView(SelectFieldsView parentView, boolean showFilterTab,
            int defaultFieldListID, String requestingWindowID, boolean showOptions, boolean showTSFields,
            List<? extends ILFieldID> currentFields) {

        setLayout(new BorderLayout());
        currentFieldsExist = currentFields != null;

        // create the field list views (1 = filters, 4 = customer, 9 = time and sales)
        defaultFieldListView = new FieldIDListView(parentView, defaultFieldListID, requestingWindowID, showOptions, currentFields);
        // The filter and time-and-sales views are built even when their tabs stay hidden, so
        // setDoubleClickButton can reach them without null checks.
        filterFieldListView = new FieldIDListView(parentView, 1, currentFields);
        customFieldListView = new CustomFieldIDListView(parentView, currentFields);
        customerFieldListView = new FieldIDListView(parentView, 4, requestingWindowID, showOptions, currentFields);
        tsFieldListView = new FieldIDListView(parentView, 9, currentFields);

        // The same column array is passed as both list arguments of the order-entry view.
        Object[] allFields = OEMMFields.allColumnfieldIDs;
        orderEntryFieldListView = new OEFieldIDListView(parentView, OE_FIELDS_STRING, allFields, allFields);

        // Added first so it sits at index 0; the optional filter tab, when shown, moves custom,
        // customer and order entry one index later.
        tabbedPane.add(FIELDS_STRING, defaultFieldListView);
        if (showFilterTab) {
            tabbedPane.add(FILTERS_STRING, filterFieldListView);
        }
        tabbedPane.add(CUSTOM_STRING, customFieldListView);
        tabbedPane.add(CUSTOMER_STRING, customerFieldListView);
        tabbedPane.add(OE_FIELDS_STRING, orderEntryFieldListView);

        if (showTSFields) {
            tabbedPane.add(TS_STRING, tsFieldListView);
        }

        // The first tab is selected before the listener below is registered, so tabSelected never
        // runs for it; addSelectedView is called here instead.
        defaultFieldListView.addSelectedView();

        tabbedPane.setChildrenOpaque(false);
        add(tabbedPane, BorderLayout.CENTER);

        // Selection and focus setup happen before addTabListener, so no tabSelected event is
        // handled for this initial selection.
        tabbedPane.setSelectedIndex(0);
        tabbedPane.addFocusListener(this);
        // Focus is only scheduled here; it runs after the constructor returns, once pending events
        // are processed.
        setListFocus();

        // Only tabSelected does anything; the other callbacks are empty.
        tabbedPane.addTabListener(new TabListener() {
            @Override
            public void tabAdded(TabEvent event) {
            }

            @Override
            public void tabMoved(TabEvent event) {
            }

            @Override
            public void tabDragged(TabDragEvent event) {
            }

            @Override
            public void tabDragAborted(TabEvent event) {
            }

            @Override
            public void tabDropped(TabDragEvent event) {
            }

            @Override
            public void tabRemoved(TabRemovedEvent event) {
            }

            @Override
            public void tabHighlighted(TabStateChangedEvent event) {
            }

            @Override
            public void tabDehighlighted(TabStateChangedEvent event) {
            }

            @Override
            public void tabDeselected(TabStateChangedEvent event) {
            }

            @Override
            public void tabSelected(TabStateChangedEvent event) {
                // A component of none of the three types gets no addSelectedView call, but focus
                // is still scheduled below.
                Component comp = tabbedPane.getSelectedComponent();
                if (comp instanceof FieldIDListView) {
                    ((FieldIDListView) comp).addSelectedView();
                } else if (comp instanceof CustomFieldIDListView) {
                    ((CustomFieldIDListView) comp).addSelectedView();
                } else if (comp instanceof OEFieldIDListView) {
                    ((OEFieldIDListView) comp).addSelectedView();
                }

                // whenever we change tabs, we should make sure initial focus is set on the "Available" list
                setInitialFocusInvokeLater();

            }

        });
    }

    /**
     * Montage layout: only montageFieldListView is created, so every other view field stays null
     * and the pane has one tab.
     */
    public AllFieldsView(SelectFieldsView parentView, MMFieldID[] allFieldsArray,
            String requestingWindowID, List<? extends ILFieldID> currentFields) {
        setLayout(new BorderLayout());
        currentFieldsExist = currentFields != null;

        montageFieldListView = new FieldIDListView(parentView, allFieldsArray, requestingWindowID, currentFields);
        tabbedPane.add(MONTAGE_STRING, montageFieldListView);
        montageFieldListView.addSelectedView();

        tabbedPane.setChildrenOpaque(false);
        add(tabbedPane, BorderLayout.CENTER);

        tabbedPane.setSelectedIndex(0);
        tabbedPane.addFocusListener(this);
        setListFocus();

        tabbedPane.addTabListener(new TabListener() {
            @Override
            public void tabAdded(TabEvent event) {
            }

            @Override
            public void tabMoved(TabEvent event) {
            }

            @Override
            public void tabDragged(TabDragEvent event) {
            }

            @Override
            public void tabDragAborted(TabEvent event) {
            }

            @Override
            public void tabDropped(TabDragEvent event) {
            }

            @Override
            public void tabRemoved(TabRemovedEvent event) {
            }

            @Override
            public void tabHighlighted(TabStateChangedEvent event) {
            }

            @Override
            public void tabDehighlighted(TabStateChangedEvent event) {
            }

            @Override
            public void tabDeselected(TabStateChangedEvent event) {
            }

            @Override
            public void tabSelected(TabStateChangedEvent event) {
                Component comp = tabbedPane.getSelectedComponent();
                if (comp instanceof FieldIDListView) {
                    ((FieldIDListView) comp).addSelectedView();
                } else if (comp instanceof CustomFieldIDListView) {
                    ((CustomFieldIDListView) comp).addSelectedView();
                } else if (comp instanceof OEFieldIDListView) {
                    ((OEFieldIDListView) comp).addSelectedView();
                }

                // whenever we change tabs, we should make sure initial focus is set on the "Available" list
                setInitialFocusInvokeLater();

            }

        });
    }

    /**
     * Forwards only to the custom list view; the other tabs get no selected-fields view.
     */
    public void setSelectedFieldsView(SelectedFieldsView selectedFieldsView) {
        customFieldListView.setSelectedFieldsView(selectedFieldsView);
    }

    /**
     * The montage view is not given the button.
     */
    public void setDoubleClickButton(JButton button) {
        defaultFieldListView.setDoubleClickButton(button);
        filterFieldListView.setDoubleClickButton(button);
        customFieldListView.setDoubleClickButton(button);
        customerFieldListView.setDoubleClickButton(button);
        orderEntryFieldListView.setDoubleClickButton(button);
        tsFieldListView.setDoubleClickButton(button);
    }

    @Override
    public void focusGained(FocusEvent e) {
        setListFocus();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // do nothing
    }

    public void setListFocus() {
        setInitialFocusInvokeLater();
    }

    public List<? extends ILFieldID> getSelectedValues() {
        // The selected tab's component must implement FieldSelection, otherwise the cast throws
        // ClassCastException.
        FieldSelection listView = (FieldSelection) tabbedPane.getSelectedComponent();
        return listView.getSelectedValues();
    }

    /**
     * Disabling removes the order-entry tab; enabling calls add with no title, unlike the
     * constructor's add(title, view).
     */
    public void setOrderEntryFieldsEnabled(boolean enabled) {
        if (!enabled) {
            tabbedPane.remove(orderEntryFieldListView);
        } else {
            tabbedPane.add(orderEntryFieldListView);
        }
    }

    /**
     * Deferring until queued events are processed lets a tab switch settle, so the selected
     * component read in setInitialFocus is the new one.
     */
    private void setInitialFocusInvokeLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setInitialFocus();
            }
        });
    }

    public void setInitialFocus() {
        Component comp = tabbedPane.getSelectedComponent();

        // Only the three list types can take focus; any other component leaves focus unchanged.
        if (comp instanceof FieldIDListView) {
            ((FieldIDListView) comp).setInitialFocus();
        } else if (comp instanceof CustomFieldIDListView) {
            ((CustomFieldIDListView) comp).setInitialFocus();
        } else if (comp instanceof OEFieldIDListView) {
            ((OEFieldIDListView) comp).setInitialFocus();
        }
    }
}
