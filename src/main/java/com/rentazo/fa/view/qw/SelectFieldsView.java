/*
 * Builds the field-chooser component: an AllFieldsView listing candidate fields and a
 * SelectedFieldsView holding the current selection, which getSelectedValues reads. Each
 * constructor copies the caller's list into a new Vector and passes it to one of two addComponents
 * variants; the MMFieldID variant also adds a titled strip with two radio-button pairs for bid/ask
 * side and same/mirror order. Before building, the parent container chain is searched for an
 * MMParentView, and when one is found the selected list is created with it. Event time and the
 * previous field ids are holder state for callers.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.AllFieldsView;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMFieldID;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is a panel containing a  AllFieldsView and a SelectedFieldsView
 */
public class SelectFieldsView
        extends JComponent
{
    /**
     * Loaded once per class; every label constant below is looked up from this bundle when the
     * class initialises.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SelectFieldsBundle",
                                                                                          IdeaLinkResourceLocationIdentifier
                                                                                                  .getResourceLocationIdentifier());

    protected static final String REMOVE_STRING = resourceHandler.getString("Remove_String");
    protected static final String ADD_STRING = resourceHandler.getString("Add_String");

    protected static final String DISPLAY_SETTINGS_STRING = resourceHandler.getString("Display_Settings_String");
    protected static final String BIDS_LEFT_STRING = resourceHandler.getString("Bids_Left_String");
    protected static final String ASKS_LEFT_STRING = resourceHandler.getString("Asks_Left_String");
    protected static final String SAME_ORDER_STRING = resourceHandler.getString("Same_Order_String");
    protected static final String MIRROR_ORDER_STRING = resourceHandler.getString("Mirror_Order_String");

    /*
    * a panel view listing all the fields that can be selected.
    */
    protected AllFieldsView allFieldsView;

    /*
    * a panel view listing the fields that have been selected.
    */
    protected SelectedFieldsView selectedView;

    /**
     * Held only for callers through setEventTime and getEventTime; nothing in this class reads it.
     */
    private long eventTime = 0L;
    /**
     * Null until setOldFieldIDs is called; stored as given.
     */
    private List<ILFieldID> oldFieldIDs;

    /**
     * Starting point for isParentMontage; stays null for constructors that take no parent, so the
     * montage lookup then finds nothing.
     */
    private Container parent = null;
    private JPanel rButtonsPanel;
    private JPanel rButtonsDirectionPanel;
    private JPanel rButtonsOrderPanel;
    private JRadioButton sameOrderRB, mirrorOrderRB, bidLeftRB, askLeftRB;

    /**
     * Shorthand with the filter tab shown, field list id 0, options hidden and showTSFields false.
     */
    public SelectFieldsView(List<ILFieldID> inCurrentFields,
                            String requestingWindowID)
    {
        this(inCurrentFields, true, 0, requestingWindowID, false);
    }

    public SelectFieldsView(List<ILFieldID> inCurrentFields, boolean showFilterTab, int defaultFieldListID, String requestingWindowID, boolean showOptions)
    {
        this(inCurrentFields, showFilterTab, defaultFieldListID, requestingWindowID, showOptions, false);
    }

    /**
     * parent is assigned before addComponents because isParentMontage, called from there, reads
     * it.
     */
    public SelectFieldsView(Container parent, List<ILFieldID> inCurrentFields, boolean showFilterTab, int defaultFieldListID, String requestingWindowID, boolean showOptions, boolean showTSFields)
    {
        this.parent = parent;

        // The input is copied into a new Vector, so later changes to the caller's list do not
        // reach the views built from it; a null list throws here.
        Vector<ILFieldID> currentFields = new Vector<ILFieldID>();

        for (int i = 0; i < inCurrentFields.size(); i++) {
            ILFieldID fieldID = inCurrentFields.get(i);
            currentFields.addElement(fieldID);
        }

        addComponents(currentFields, showFilterTab, defaultFieldListID, requestingWindowID, showOptions, showTSFields);
    }

    /**
     * Same as the parent-taking constructor but with parent left null, so the selected list is
     * never created with a montage view.
     */
    public SelectFieldsView(List<ILFieldID> inCurrentFields, boolean showFilterTab, int defaultFieldListID, String requestingWindowID, boolean showOptions, boolean showTSFields)
    {
        Vector<ILFieldID> currentFields = new Vector<ILFieldID>();

        for (int i = 0; i < inCurrentFields.size(); i++) {
            ILFieldID fieldID = inCurrentFields.get(i);
            currentFields.addElement(fieldID);
        }
        addComponents(currentFields, showFilterTab, defaultFieldListID, requestingWindowID, showOptions, showTSFields);
    }

    /**
     * MMFieldID elements are ILFieldIDs, so they go into the common Vector as they are;
     * allFieldsArray supplies the candidates and this path also builds the radio-button strip.
     */
    public SelectFieldsView(Container parent, List<MMFieldID> inCurrentFields,
                            MMFieldID[] allFieldsArray,
                            String requestingWindowID)
    {
        this.parent = parent;

        Vector<ILFieldID> currentFields = new Vector<ILFieldID>();

        for (int i = 0; i < inCurrentFields.size(); i++) {
            ILFieldID fieldID = inCurrentFields.get(i);
            currentFields.addElement(fieldID);
        }

        addComponents(currentFields, allFieldsArray, requestingWindowID);
    }

    protected void addComponents(List<? extends ILFieldID> currentFields, boolean showFilterTab, int defaultFieldListID, String requestingWindowID, boolean showOptions, boolean showTSFields)
    {
        setLayout(new BorderLayout());

        //pass in this as the SelectFieldsView to the field lists
        //that will exist on the selectedView and the allFieldsView
        Component montageView = isParentMontage();

        // selectedView is kept as a field but not added to this component's layout; AllFieldsView
        // receives this component together with the current fields.
        selectedView = (montageView == null) ? new SelectedFieldsView(currentFields) :
                       new SelectedFieldsView(montageView, currentFields);

        allFieldsView = new AllFieldsView(this, showFilterTab, defaultFieldListID, requestingWindowID, showOptions, showTSFields, currentFields);
        allFieldsView.setBackground(Color.green);

        add(allFieldsView, BorderLayout.CENTER);
        // Runs after every child is added so the dialog font reaches all of them.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    protected void addComponents(List<? extends ILFieldID> currentFields, MMFieldID[] allFieldsArray,
                                 String requestingWindowID)
    {
        setLayout(new BorderLayout());

        //pass in this as the SelectFieldsView to the field lists
        //that will exist on the selectedView and the allFieldsView
        Component montageView = isParentMontage();

        selectedView = (montageView == null) ? new SelectedFieldsView(currentFields) :
                       new SelectedFieldsView(montageView, currentFields);
        allFieldsView = new AllFieldsView(this, allFieldsArray, requestingWindowID, currentFields);
        allFieldsView.setBackground(Color.green);

        //now let's create a few buttons

        rButtonsPanel = new JPanel(new BorderLayout());

        // an inner JPanel to hold the first radiobutton pair (bids/asks left)
        DividerTitle prompt = ViewDefaults.getTitleDivider(DISPLAY_SETTINGS_STRING, 0);
        rButtonsDirectionPanel = new JPanel();
        BoxLayout boxDLayout = new BoxLayout(rButtonsDirectionPanel, BoxLayout.Y_AXIS);
        rButtonsDirectionPanel.setLayout(boxDLayout);

        // another inner JPanel to hold the second radiobutton pair (same/mirror order)
        rButtonsOrderPanel = new JPanel();
        BoxLayout boxOLayout = new BoxLayout(rButtonsOrderPanel, BoxLayout.Y_AXIS);
        rButtonsOrderPanel.setLayout(boxOLayout);

        // the first radiobutton pair
        bidLeftRB = new JRadioButton(BIDS_LEFT_STRING);
        askLeftRB = new JRadioButton(ASKS_LEFT_STRING);
        rButtonsDirectionPanel.add(bidLeftRB);
        rButtonsDirectionPanel.add(askLeftRB);

        // the second radiobutton pair
        sameOrderRB = new JRadioButton(SAME_ORDER_STRING);
        mirrorOrderRB = new JRadioButton(MIRROR_ORDER_STRING);
        rButtonsOrderPanel.add(sameOrderRB);
        rButtonsOrderPanel.add(mirrorOrderRB);

        // the button group coordinator object to coordinate the first radiobutton pair
        ButtonGroup buttonDGroup = new ButtonGroup();
        // Grouping makes each pair mutually exclusive; no button starts selected, so isAskLeft and
        // isMirrorOrder return false until a setter or a click chooses one.
        buttonDGroup.add(bidLeftRB);
        buttonDGroup.add(askLeftRB);

        // the button group coordinator object to coordinate the second radiobutton pair
        ButtonGroup buttonOGroup = new ButtonGroup();
        buttonOGroup.add(sameOrderRB);
        buttonOGroup.add(mirrorOrderRB);

        // now add the components to the border layout panel at compass points
        rButtonsPanel.add(prompt, BorderLayout.NORTH);
        // Direction pair on the left, order pair on the right, title above both.
        rButtonsPanel.add(rButtonsDirectionPanel, BorderLayout.WEST);
        rButtonsPanel.add(rButtonsOrderPanel, BorderLayout.EAST);

        // and add the parent panel, with its children, to this view
        add(rButtonsPanel, BorderLayout.NORTH);

        add(allFieldsView, BorderLayout.CENTER);
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    public SelectedFieldsView getSelectedFieldsView()
    {
        return selectedView;
    }

    public void setEventTime(long time)
    {
        this.eventTime = time;
    }

    public long getEventTime()
    {
        return eventTime;
    }

    /**
     * Get the list of selected fields.
     */
    public List<ILFieldID> getSelectedValues()
    {
        // The account checks in both dialog classes scan the list returned here.
        return selectedView.getValues();
    }

    /**
     * Get the previous list of field ids.
     */
    public List<ILFieldID> getOldFieldIDs()
    {
        return oldFieldIDs;
    }

    public void setOldFieldIDs(List<ILFieldID> oldFieldIDs)
    {
        this.oldFieldIDs = oldFieldIDs;
    }

    /**
     * Focus on the initial field of the all fields view
     */
    public void setInitialFocus()
    {
        // Guarded because allFieldsView is assigned only inside addComponents.
        if (allFieldsView != null) {
            allFieldsView.setInitialFocus();
        }
    }

    // these just handle the boolean value of the radio buttons
    public boolean isAskLeft()
    // default is false
    {
        // The radio buttons exist only when the MMFieldID constructor built this view; on other
        // views these four accessors throw NullPointerException.
        return askLeftRB.isSelected();
    }

    public void setAskLeft(boolean isAskLeft)
    {
        // Passing false selects the bids-left button; the ButtonGroup then clears the other, so
        // exactly one of the pair stays selected.
        if (isAskLeft) {
            askLeftRB.setSelected(true);
        } else {
            bidLeftRB.setSelected(true);
        }
    }

    public boolean isMirrorOrder()
    {
        return mirrorOrderRB.isSelected();
    }

    public void setMirrorOrder(boolean isMirrorOrder)
    {
        if (isMirrorOrder) {
            mirrorOrderRB.setSelected(true);
        } else {
            sameOrderRB.setSelected(true);
        }
    }

    /**
     * Walks up from the stored parent through getParent and returns the first MMParentView found,
     * or null when the chain ends; addComponents passes a non-null result to the
     * SelectedFieldsView constructor.
     */
    private Component isParentMontage()
    {
        Component parent = this.parent;

        while (parent != null) {
            if (parent instanceof MMParentView) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
