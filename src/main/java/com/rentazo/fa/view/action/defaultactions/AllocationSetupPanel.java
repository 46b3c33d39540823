/*
 * Swing panel that edits a multi-allocation action as a list of leg panels, each tied to one child
 * AllocationAction held by the parent action at the same index. The spinner sets how many legs
 * exist, and doLegPanels adds or removes legs and child actions in step. It splits 100 percent
 * evenly across legs and sums each leg's percent by group into the bottom totals, which also drive
 * the over/under/fully allocated labels and the wizard's Next button. updateActionFromPanel writes
 * the account, method, leg size and leg count into the action's attributes. updatePanelFromAction
 * reads them back and rebuilds the legs with the loading flag set.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.DefineCommissionSchedulesDialog;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.view.AllAccountsSelected;
import com.rentazo.allocationBunching.view.AllocateAccountPanel;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.action.ActionCreatePanel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for setting up a MultiAllocationAction: the number of allocations, the allocation
 * method and the data of each allocation leg, together with the allocated totals per group.
 */
public class AllocationSetupPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = -2381839075888158964L;

    /**
     * Shared handler for the allocation bundle; every label constant below is looked up once
     * through it when the class loads.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String NUM_ALLOCATIONS_LABEL = resourceHandler.getResourceString("AAP_NumAllocations");
    public static final String ACCOUNT_LABEL = resourceHandler.getResourceString("AccountColumn");
    public static final String PERCENT_LABEL = resourceHandler.getResourceString("PercentColumn");
    public static final String ACCOUNT_TYPE_LABEL = resourceHandler.getResourceString("AccountTypeColumn");
    public static final String SOLICITED_LABEL = resourceHandler.getResourceString("SolicColumn");
    public static final String TRAILER_LABEL = resourceHandler.getResourceString("TrailerColumn");
    public static final String DESCRIPTION_LABEL = resourceHandler.getResourceString("DescriptionColumn");
    public static final String DISCRETIONARY_LABEL = resourceHandler.getResourceString("DiscColumn");
    public static final String NOTES_LABEL = resourceHandler.getResourceString("AllocNotes");
    private static final String ALLOC_METHOD = resourceHandler.getResourceString("AAP_AllocMethod");

    public static final String TOTAL_LABEL = resourceHandler.getResourceString("AAP_TotalLabel");
    public static final String OVER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_OverAllocated");
    public static final String UNDER_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_UnderAllocated");
    public static final String FULLY_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_FullyAllocated");
    public static final String PARTIAL_ALLOCATED_LABEL = resourceHandler.getResourceString("ATF_PartialAllocated");
    public static final String UNDER_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_UnderAllocated");
    public static final String ZERO_ALLOCATED_WARNING = resourceHandler.getResourceString("Warning_Zero");

    /**
     * ACCOUNT_FIELD, PERCENT_FIELD and GROUP_FIELD index the first three widths that init adds to
     * preferredSizeList; PERCENT_FIELD also sizes each per-group total field.
     */
    public static final int ACCOUNT_FIELD = 0;
    public static final int PERCENT_FIELD = 1;
    public static final int GROUP_FIELD = 2;
    public static final int POS_ACCOUNT_FIELD = 3;
    public static final int ACCOUNT_TYPE_FIELD = 4;
    public static final int SOLICITED_FIELD = 5;
    public static final int DISCRETIONARY_FIELD = 6;
    public static final int TRAILING_FIELD = 7;
    public static final int DESCRIPTION_FIELD = 8;
    public static final int ALLOC_NOTES_FIELD = 9;

    /**
     * Added to every column width in the header layout, used as the strut after the spinner, and
     * added to the allocated label's width.
     */
    public static final int GAP_SIZE = 15;

    public static final int LABEL_MARGIN = 5;

    public static final int MAX_LEG_PANELS = 10;

    /**
     * Extra width added beyond the content width of both scroll panes built here.
     */
    public static final int SCROLL_MARGIN = 26;

    /**
     * Set in init to the main panel's preferred height while it holds only the header row.
     */
    protected int MAX_HEIGHT_PER_LEG;
    /**
     * Width and height of one leg; they size the leg scroll pane and its scroll step and are
     * stored under attributes 65460 and 65461. init reads this right after the legs are set up, so
     * it must be set by then: from the stored attributes when editing, otherwise through
     * setLegPanelSize.
     */
    protected Dimension legPanelSize;

    /**
     * Mirrors the spinner value; it starts at 1, the spinner's initial value.
     */
    protected int numLegPanels = 1;
    /**
     * Kept in the same order as the parent's child actions: the leg at index j edits
     * getActionAt(j), and removal always takes the last leg together with the last action.
     */
    protected java.util.List<AllocateActionLegPanel> legPanelList = new ArrayList<AllocateActionLegPanel>();
    /**
     * Column widths in pixels, filled once by init in header order (account, percent, group,
     * account type, solicited, discretionary, trailer, description, then notes only when feature
     * 85 is on).
     */
    protected NIntVector preferredSizeList = new NIntVector();

    /** the spinner used to select how many allocations to do **/
    protected JSpinner numAllocationsSpinner = new JSpinner();

    protected NumberField dollarDiffText = new NumberField(formatDouble);

    protected JPanel mainPanel = null;

    // the multiAllocationAction which this panel is editing
    protected MultiAllocationAction multiAllocationAction;

    protected ActionCreatePanel actionCreatePanel;

    // the client frame
    protected ILFrame parent;

    // the message account bound to the panel
    protected OEMessageAccount account;

    /**
     * The textfield displaying the total percent
     */
    protected NumberField totalPercentText = null;

    /**
     * A label displaying the value "Fully allocated" if we are fully allocated, "Over allocated" if we are
     * over allocated, or "Under allocated" if we are under allocated.
     */
    protected JLabel allocatedLabel = new JLabel(FULLY_ALLOCATED_LABEL);

    protected boolean hasUnallocatedTrades = false;

    private JScrollPane legScroll;

    /**
     * Set to true only while updatePanelFromAction rebuilds the legs, so that doLegPanels reuses
     * the stored child actions instead of creating new ones.
     */
    private boolean loading = false;
    // true when the panel is created for a new action
    private boolean initializing;
    /**
     * Copied from the connected message at construction; it stays false when no connected message
     * is available.
     */
    private boolean showAllAccounts;
    /**
     * Shows 2 to 4 fraction digits, e.g. 12.5 becomes "12.50" and 33.333333 becomes "33.3333".
     */
    private static java.text.DecimalFormat formatDouble;
    static {
        formatDouble = new java.text.DecimalFormat();
        formatDouble.setMaximumFractionDigits(4);
        formatDouble.setMinimumFractionDigits(2);
    }


    /**
     * Commission map taken from the main frame's view when the panel is built and handed out
     * through getABCommissionMap.
     */
    protected ABCommissionMap abCommissionMap;
    protected com.rentazo.fa.view.common.ui.NeboToggleButton jtbExpand;

    private NumberField[] totalPercentSharesList = null;

    /**
     * Groups read from the action's attributes. The two arrays next to it are the same length, and
     * all three are indexed by group number minus one, so group numbers are expected to run from 1
     * to the number of groups.
     */
    private GroupShares[] groupShares = null;

    private javax.swing.JLabel[] totalPercentSharesLabels = null;

    private javax.swing.JPanel bottomPanel;

    /**
     * Always holds a selection, pro rata by default, but it is only shown, and its value only
     * saved, when allocMethodSupported is true.
     */
    private javax.swing.JComboBox methodComboBox = new JComboBox();

    private boolean allocMethodSupported = false;

    // listens for account selection changes
    private AllAccountsSelected accountsListener;

    protected static ResourceHandler resHandle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The order matters: the commission map needs parent to be an ABCMainFrame; init builds the
     * layout and, for a new action, the first leg. Only an existing action is then loaded into the
     * panel through updatePanelFromAction.
     */
    public AllocationSetupPanel(ILFrame parent, MultiAllocationAction action,
                                ActionCreatePanel actionCreatePanel, OEMessageAccount account, boolean initializing, AllAccountsSelected accountsListener) {

        this.parent = parent;
        this.multiAllocationAction = action;
        this.actionCreatePanel = actionCreatePanel;
        this.account = account;
        this.initializing = initializing;
        this.accountsListener = accountsListener;

        // The cast fails with a ClassCastException if the frame passed in is not an ABCMainFrame.
        abCommissionMap = ((ABCMainFrame) parent).getMainView().getActionABCommissionMapHandler().getActionCommissionMap();

        setGlobalDefaults();
        init();

        if (!initializing) {
            updatePanelFromAction(multiAllocationAction);
        }
    }


    protected void init() {
        JPanel numberAllocPanel = new JPanel();
        numberAllocPanel.setOpaque(false);
        numberAllocPanel.setLayout(new BoxLayout(numberAllocPanel, BoxLayout.X_AXIS));

        mainPanel = new JPanel(new net.miginfocom.swing.MigLayout("flowy", "", ""));
        setBorder(ViewDefaults.getTitleBorder("", 0, 5));
        setLayout(new BorderLayout(5, 5));

        // Limits the count to 1..1000 in steps of 1, so calculateLegAmounts is never reached with
        // zero legs from the spinner.
        SpinnerNumberModel spinModel = new SpinnerNumberModel(1, 1, 1000, 1);
        spinModel.setValue(numLegPanels);
        numAllocationsSpinner.setModel(spinModel);

        JLabel numAllocLabel = new JLabel(NUM_ALLOCATIONS_LABEL);
        numberAllocPanel.add(numAllocLabel);
        numberAllocPanel.add(numAllocationsSpinner);

        Dimension dim = numAllocationsSpinner.getPreferredSize();
        dim.width = 60;
        numAllocationsSpinner.setMaximumSize(dim);

        // Every change rebuilds the legs and then resets each leg to an even split, replacing any
        // percentages already typed in. updatePanelFromAction also reaches this listener when it
        // sets the spinner to the stored leg count.
        numAllocationsSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                numAllocSpinnerChanged();
              // the listener needs to know when the number of allocations changes
              if (accountsListener != null) {
                  accountsListener.checkAccountStatus();
              }
            }
        });

        numberAllocPanel.add(Box.createHorizontalStrut(GAP_SIZE));

        dim.width = 45;

        numberAllocPanel.add(Box.createHorizontalGlue());

        methodComboBox.setModel(new DefaultComboBoxModel(ABConstants.methodStrings));
        methodComboBox.setSelectedItem(ABConstants.PRORATA_METHOD);
        Dimension maxSize = methodComboBox.getMaximumSize();
        maxSize.width = 220;
        methodComboBox.setMaximumSize(maxSize);
        Dimension minSize = methodComboBox.getMinimumSize();
        minSize.width = 160;
        methodComboBox.setMinimumSize(minSize);

        // Feature 86 controls whether the method chooser is shown here and whether
        // updateActionFromPanel stores attribute 1233.
        allocMethodSupported = UserData.getMasterUser().isFeatureEnabled(86);
        if (allocMethodSupported) {
            JLabel allocMethodLabel = new JLabel(ALLOC_METHOD);
            numberAllocPanel.add(allocMethodLabel);
            numberAllocPanel.add(methodComboBox);
        }

        JLabel accountLabel = new JLabel(ACCOUNT_LABEL);
        JLabel percentLabel = new JLabel(PERCENT_LABEL);
        JLabel accountTypeLabel = new JLabel(ACCOUNT_TYPE_LABEL);
        JLabel solicitedLabel = new JLabel(SOLICITED_LABEL);
        JLabel trailerLabel = new JLabel(TRAILER_LABEL);
        JLabel descriptionLabel = new JLabel(DESCRIPTION_LABEL);
        JLabel discretionaryLabel = new JLabel(DISCRETIONARY_LABEL);
        JLabel notesLabel = new JLabel(NOTES_LABEL);

        //calc the widths of each of the fields so we can make a layout from that
        //the text fields will get the widths from these components
        //note: the additions to the width are to compensate for the border on these text fields.
        //This had to be done so that the spacing would line up
        int extraSize = 30;
        // The account column is fixed at 150 px (120 + 30), whatever the label's own text width.
        Dimension accountDim = accountLabel.getPreferredSize();
        // Make the account # slightly wider so the account name can be
        // viewed
        accountDim.width = 120 + extraSize;

        accountLabel.setPreferredSize(accountDim);
        accountLabel.setMinimumSize(accountDim);
        accountLabel.setMaximumSize(accountDim);

        preferredSizeList.add(accountDim.width);

        extraSize = 15;
        // Label width plus 15 px; the overall total field and each per-group total field reuse
        // this width so they line up under the percent column.
        int percentLabelWidth = percentLabel.getPreferredSize().width + extraSize;

        preferredSizeList.add(percentLabelWidth);

        JLabel groupLabel = new JLabel("Group");

        preferredSizeList.add(groupLabel.getPreferredSize().width*4);

        preferredSizeList.add(accountTypeLabel.getPreferredSize().width);

        extraSize = 15;
        preferredSizeList.add(solicitedLabel.getPreferredSize().width);
        preferredSizeList.add(discretionaryLabel.getPreferredSize().width);
        preferredSizeList.add(trailerLabel.getPreferredSize().width*4);
        extraSize = trailerLabel.getPreferredSize().width*3;
        preferredSizeList.add(descriptionLabel.getPreferredSize().width*2);

        // the notes column is only shown if that feature is enabled
        if (UserData.getMasterUser().isFeatureEnabled(85)) {
            int width = notesLabel.getPreferredSize().width;

            JTextField tmpField = new JTextField(22);
            Dimension pref = tmpField.getPreferredSize();

            if (pref.width > width) {
                width = pref.width;
            }
            preferredSizeList.add(width);
        }


        // build the column layout from the widths plus a 15px gap each
        StringBuffer layoutBuff = new StringBuffer();
        for (int i : preferredSizeList.getArray()) {
            layoutBuff.append(i + GAP_SIZE);
            layoutBuff.append("px,");
        }
        int endIndex = layoutBuff.lastIndexOf(",");
        String colLayout = layoutBuff.substring(0, endIndex);

        JPanel labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        // One FormLayout column per width, in one growing row, so the header labels can be placed
        // in cells 1 to 9.
        FormLayout layout = new FormLayout(colLayout, "d:g");
        CellConstraints cc = new CellConstraints();
        labelPanel.setLayout(layout);

        labelPanel.add(accountLabel, cc.xy(1, 1));
        labelPanel.add(percentLabel, cc.xy(2, 1));
        labelPanel.add(groupLabel, cc.xy(3, 1));

        labelPanel.add(accountTypeLabel, cc.xy(4, 1));
        labelPanel.add(solicitedLabel, cc.xy(5, 1));
        labelPanel.add(discretionaryLabel, cc.xy(6, 1));
        labelPanel.add(trailerLabel, cc.xy(7, 1));
        labelPanel.add(descriptionLabel, cc.xy(8, 1));

        if (UserData.getMasterUser().isFeatureEnabled(85)) {
            labelPanel.add(notesLabel, cc.xy(9, 1));
        }

        mainPanel.add(labelPanel);

        // Measured before any leg is added, so it is the height of the header row alone.
        MAX_HEIGHT_PER_LEG = mainPanel.getPreferredSize().height;


        add(numberAllocPanel, BorderLayout.NORTH);

        // A new action gets its first leg right away. For an existing action, the legs are built
        // later by updatePanelFromAction, and only the stored leg size is read here. That size is
        // applied only when both the width and the height attributes are present.
        if (initializing) {
            doLegPanels(numLegPanels);
        } else {
            PluginAttributes attributes = multiAllocationAction.getAttributes();

            if (attributes != null) {
                IntegerAttribute legWidthAttribute = (IntegerAttribute) attributes.get(65460);

                if (legWidthAttribute != null) {
                    int legWidth = legWidthAttribute.getInteger();

                    IntegerAttribute legHeightAttribute = (IntegerAttribute) attributes.get(65461);

                    if (legHeightAttribute != null) {
                        int legHeight = legHeightAttribute.getInteger();

                        legPanelSize = new Dimension(legWidth, legHeight);
                    }
                }
            }
        }

        legScroll = new JScrollPane(mainPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Wide enough for one leg plus the margin and tall enough for nine legs; each scroll step
        // moves by one leg height.
        legScroll.setPreferredSize(new Dimension(legPanelSize.width + SCROLL_MARGIN, legPanelSize.height * 9));

        legScroll.getVerticalScrollBar().setUnitIncrement(legPanelSize.height);
        add(legScroll, BorderLayout.CENTER);

        bottomPanel = new JPanel();
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

        allocatedLabel.setFont(getFont().deriveFont(ScaleUtil.deriveSizeFloat(12)));

        bottomPanel.add(allocatedLabel);
        // The allocated label is widened by the gap, and the totals label takes the rest of the
        // account column. For example, with a 150 px column and a 95 px label the totals label
        // gets 55 px, so the total field that follows starts under the percent column.
        Dimension labelDim = allocatedLabel.getPreferredSize();
        labelDim.width += GAP_SIZE;
        allocatedLabel.setPreferredSize(labelDim);

        JLabel totalsLabel = new JLabel(TOTAL_LABEL);
        bottomPanel.add(totalsLabel);
        totalsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        setComponentWidth(totalsLabel, accountDim.width - labelDim.width);

        bottomPanel.add(Box.createHorizontalStrut(LABEL_MARGIN));

        totalPercentText = new NumberField(new DecimalFormat("#.####"));
        bottomPanel.add(totalPercentText);
        totalPercentText.setHorizontalAlignment(SwingConstants.CENTER);
        setComponentWidth(totalPercentText, percentLabelWidth);
        totalPercentText.setEditable(false);
        totalPercentText.setValue(100);

        JLabel pctLabel = new JLabel(" %");
        bottomPanel.add(pctLabel);

        // The returned panel is the same bottomPanel, whose contents addTotalPercentPanel
        // replaces.
        bottomPanel = addTotalPercentPanel(bottomPanel);

        add(bottomPanel, BorderLayout.SOUTH);

    }

    /**
     * Reads the groups from the parent action's attributes and creates one read-only total field
     * and one label per group, starting at 0 percent. It then puts them in a scroll pane in place
     * of everything the given panel held. The arrays are created again on each call, so they
     * always match the groups read last.
     */
    private JPanel addTotalPercentPanel(JPanel mainPanel) {
        if (multiAllocationAction != null) {
            PluginAttributes attributes = multiAllocationAction.getAttributes();

            groupShares = GroupShares.getSharesPercentGroups(attributes);
            totalPercentSharesList = new NumberField[groupShares.length];
            totalPercentSharesLabels = new JLabel[groupShares.length];

            for (int i = 0; i < groupShares.length; i++) {
                NumberField numberField = new NumberField(new DecimalFormat("#.####"));
                numberField.setHorizontalAlignment(SwingConstants.CENTER);
                setComponentWidth(numberField, preferredSizeList.elementAt(PERCENT_FIELD));
                numberField.setEditable(false);
                numberField.setValue(0);
                totalPercentSharesList[i] = numberField;
            }

        }

        JPanel totalSharesPanel = new JPanel();
        totalSharesPanel.setBackground(SystemColor.control);
        totalSharesPanel.setLayout(new BoxLayout(totalSharesPanel, BoxLayout.Y_AXIS));

        for (GroupShares group : groupShares) {
            int groupNum = group.getGroupNum();
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            // The label column is fixed at 100 dialog units, so the fields of all group rows line
            // up; the field and the "%" use their default widths.
            FormLayout layout = new FormLayout("100dlu, d, d", "d:g");
            CellConstraints cc = new CellConstraints();
            panel.setLayout(layout);
            // The slot is the group number minus one, e.g. groups 1 and 2 fill slots 0 and 1. A
            // group number above the group count would fall outside the arrays.
            totalPercentSharesLabels[groupNum-1] = new JLabel("Group " + groupNum + " Allocated ");
            panel.add(totalPercentSharesLabels[groupNum-1], cc.xy(1, 1));
            panel.add(totalPercentSharesList[groupNum-1], cc.xy(2, 1));
            panel.add(new JLabel("%"), cc.xy(3, 1));


            totalSharesPanel.add(panel);
        }

        Dimension panelDim = totalSharesPanel.getPreferredSize();
        JScrollPane scroller = new JScrollPane(totalSharesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The group totals area is three leg heights tall and scrolls when there are more groups
        // than fit.
        scroller.setPreferredSize(new Dimension(panelDim.width + SCROLL_MARGIN, legPanelSize.height * 3));
        legScroll.getVerticalScrollBar().setUnitIncrement(legPanelSize.height);

        // Clears whatever the given panel held. Calling this again, as updatePanelFromAction does,
        // therefore replaces the earlier group scroller instead of adding a second one.
        mainPanel.removeAll();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(scroller, BorderLayout.SOUTH);

        return mainPanel;
    }

    /**
     * Sets the preferred, minimum and maximum size to the same width and keeps the preferred
     * height, so layouts cannot stretch or shrink the component sideways. A null component is
     * ignored.
     */
    public static void setComponentWidth(JComponent comp, int width) {
        if (comp == null) {
            return;
        }
        Dimension dim = comp.getPreferredSize();
        dim.width = width;
        comp.setPreferredSize(dim);
        comp.setMinimumSize(dim);
        comp.setMaximumSize(dim);
    }

    /**
     * causes the number of legPanels to adjust to the number indicated by the spinner, and calculate the default
     * percent of each of them.
     */
    protected void numAllocSpinnerChanged() {
        // The legs must be rebuilt before calculateLegAmounts, because the even split is worked
        // out from the size of legPanelList.
        Number spinValue = (Number) numAllocationsSpinner.getValue();
        this.numLegPanels = spinValue.intValue();
        doLegPanels(numLegPanels);
        calculateLegAmounts();
        repaint();
        revalidate();
    }


    private void setGlobalDefaults() {
        setClientMessageFlags();
    }

    // rounds the value to 4 decimal places
    public double OEDecimalRound(double dValue) {
        final int significance = 4;
        return Util.strictRound(dValue, significance);
    }

    /**
     * The flag is changed only when a connected message exists; otherwise it keeps its default of
     * false.
     */
    private void setClientMessageFlags() {
        OEConnected oeconn = OEServerConnectionImpl.getConnectedMessage();
        if (null != oeconn) {
            showAllAccounts = oeconn.isShowAllAccounts();
        }
    }

    protected boolean showAllAccounts() {
        return showAllAccounts;
    }

    /**
     * Returns the list of AllocateActionLegPanels
     *
     * @return the list of AllocateActionLegPanels for this panel
     */
    public java.util.List<AllocateActionLegPanel> getLegPanelList() {
        return legPanelList;
    }

    /**
     * Returns the mainPanel holding the leg panels
     *
     * @return the mainPanel
     */

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Sets the size for each of the legs
     *
     * @param size the size to apply to each leg panel
     */
    public void setLegPanelSize(Dimension size) {
        this.legPanelSize = size;
    }

    public ABCommissionMap getABCommissionMap() {
        return abCommissionMap;
    }

    public NIntVector getPreferredSizeList() {
        return preferredSizeList;
    }

    /**
     * Sets the number of leg panels, and adds or removes the matching Actions in
     * the MultiAllocationAction.
     *
     * @param newPanels has the new amount of leg panels
     */
    protected void doLegPanels(int newPanels) {
        // Grows or shrinks the list from its end. Both growing branches pass this panel to the
        // child action under attribute 65334 and then call edit or initialize. The code then reads
        // legPanelList.get(j) at once, so that call must have appended the leg for index j. If the
        // count is unchanged, nothing is added or removed.
        int currentPanels = legPanelList.size();

        if (currentPanels < newPanels) {
            for (int j = currentPanels; j < newPanels; j++) // adding the leg panels
            {
                // Only while loading an existing action: child action j already exists in the
                // parent and is reused instead of being created again.
                if (!initializing && loading) {
                    // get the Action from the MultiAllocationAction
                    AllocationAction allocationAction = (AllocationAction) multiAllocationAction.getActionAt(j);

                    // pass this panel to the Action
                    PluginAttributes attributes = allocationAction.getAttributes();
                    attributes.put(65334, this);

                    // put the panel back
                    allocationAction.edit();
                    if (accountsListener !=null) {
                        legPanelList.get(j).addListener(accountsListener);
                    }

                }
                else {
                    // A new child action is named after its index, so the third leg gets "2". It
                    // is added to the parent before initialize so the parent's actions and the leg
                    // list stay in the same order.
                    AllocationAction allocationAction = new AllocationAction(Integer.toString(j));

                    // pass this panel to the new Action
                    PluginAttributes attributes = allocationAction.getAttributes();
                    attributes.put(65334, this);

                    // adding new Action
                    multiAllocationAction.addAction(allocationAction);

                    // initialize the Action and create the Panel to be edited
                    allocationAction.initialize();
                    if (accountsListener !=null) {
                        legPanelList.get(j).addListener(accountsListener);
                    }
                }
            }
        } else if (currentPanels > newPanels) {
            // Removes from the last leg downward and drops the parent's last action each time, so
            // the leg at index j still matches the action at index j. The accounts listener is
            // told once for each leg removed.
            for (int j = currentPanels - 1; j >= newPanels; j--) // removing the leg panels
            {
                mainPanel.remove(legPanelList.get(j));
                legPanelList.remove(j);

                List<NeoAction> actions = multiAllocationAction.getActions();

                NeoAction action = actions.get(actions.size() - 1);

                // removing the last created action, since leg panels are removed from the last one
                multiAllocationAction.removeAction(action);
                if (accountsListener != null) {
                    accountsListener.removeAccount();
                }
            }
        }

        repaint();
        revalidate();
    }

    /**
     * Splits the percent evenly across the leg panels and updates the totals of each group.
     */
    protected void calculateLegAmounts() {
        // Every leg gets 100 divided by the total number of legs, whatever its group. Totals are
        // then summed per group, using the leg's selected group or the first group. For example, 4
        // legs split 2 and 2 between groups 1 and 2 get 25 each, so both groups total 50 and show
        // as under allocated.
        int numPanels = legPanelList.size();
        double percentage = 1.0 / numPanels * 100.0;

        HashMap<Integer,Double> totalPercentMap= new HashMap<Integer, Double>();
        for (int j = 0; j < numPanels; j++) {
            AllocateActionLegPanel legPanel = legPanelList.get(j);
            if (legPanel != null) {

                GroupShares groupShares = getGroupShares(legPanel);

                Double totalPercent = totalPercentMap.get(groupShares.getGroupNum());
                if (totalPercent == null) {
                    totalPercent = 0.0;
                }
                // insert the percent divided evenly in each panel
                legPanel.setPercentShares(percentage);
                totalPercent += percentage;
                totalPercentMap.put(groupShares.getGroupNum(), totalPercent);
            }
        }
        setTotalPercent(totalPercentMap);
        setAllocatedText(totalPercentMap);

    }


    /**
     * A group with no legs in the totals map shows 0. Values go into the slot for the group number
     * minus one.
     */
    public void setTotalPercent(HashMap<Integer,Double> totals) {
        if (groupShares != null) {
            for (GroupShares groupShare : groupShares) {
                int groupNum = groupShare.getGroupNum();
                Double value = totals.get(groupNum);
                if (value ==null) {
                    value = 0.0;
                }
                totalPercentSharesList[groupNum-1].setValue(value.doubleValue());

            }
        }
    }

    /**
     * The central location for getting the from account so that nobody is trying to get the from account
     * their own way which may not work in both the Action-Setup & Panel Creation cases
     *
     * @return an int containing the fromAccount to be used
     */
    public int getFromAccount() {
        // The create panel's account is used first. Otherwise the bound account's number is used,
        // and the result is 0 when there is no account or the lookup throws.
        int acctNum = 0;

        if (actionCreatePanel != null) {
            acctNum = actionCreatePanel.getFromAccount();
        } else {
            try {
                if (account != null) {
                    acctNum = account.getAccountNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return acctNum;
    }

    public void recalculateTotals() {
        // Like calculateLegAmounts, but it sums each leg's own percent instead of resetting it, so
        // any edits made by hand are kept while the group totals are refreshed.
        int numPanels = legPanelList.size();

        HashMap<Integer,Double> totalPercentMap = new HashMap<Integer, Double>();
        for (int j = 0; j < numPanels; j++) {
            AllocateActionLegPanel legPanel = legPanelList.get(j);

            if (legPanel != null) {
                GroupShares groupShares = getGroupShares(legPanel);

                Double totalPercent = totalPercentMap.get(groupShares.getGroupNum());
                if (totalPercent == null) {
                    totalPercent = 0.0;
                }

                totalPercent += legPanel.getPercentShares();

                totalPercentMap.put(groupShares.getGroupNum(), totalPercent);
            }
        }
        setTotalPercent(totalPercentMap);
        setAllocatedText(totalPercentMap);
    }

    /**
     * A leg with no group selected counts toward the first group. The result is null only when the
     * leg has no selection and there are no groups.
     */
    private GroupShares getGroupShares(AllocateActionLegPanel legPanel) {
        GroupShares groupShares;

        groupShares = legPanel.getSelectedGroup();

        if (groupShares == null) {
            if (this.groupShares.length > 0) {
                groupShares = this.groupShares[0];
            }
        }
        return groupShares;
    }

    private void setNextEnabled(boolean enable) {
        // Walks up the parents to the nearest WizardDialog and enables or disables its Next
        // button. Nothing happens while the panel has no parent.
        Container container = getParent();
        if (container != null) {
            // get the dialog that is being shown to the user
            while (!(container instanceof WizardDialog)) {
                container = container.getParent();
            }
            ((WizardDialog) container).setNextEnabled(enable);
        }
    }


    /**
     * Sets the label of each group to &quot;fully allocated&quot;, &quot;over allocated&quot; or
     * &quot;under allocated&quot; and disables the next button if any group is over allocated.
     *
     * @param totals the total percent of each group
     */
    protected void setAllocatedText(HashMap<Integer,Double> totals) {
        boolean enable = true;
        if (groupShares != null) {
            for (GroupShares groupShare : groupShares) {
                int groupNum = groupShare.getGroupNum();
                Double value = totals.get(groupNum);
                if (value == null) {
                    value = 0.0;
                }
                // The percent is scaled by 10000 to an integer, so 100% is 1,000,000, and a
                // difference of ±1 (±0.0001%) still counts as full. For example, 100.00004 rounds
                // to 1,000,000 and is fully allocated; 100.0002 gives 1,000,002 and is over
                // allocated; 99.9998 gives 999,998 and is under allocated.
                double totalPercent = value;
                long totalPct = Math.round(totalPercent * 10000);
                int full =  1000000;
                int offset = 1;


                if (totalPct > (full + offset)) {
                    totalPercentSharesLabels[groupNum-1].setText("Group "+groupNum +" "+OVER_ALLOCATED_LABEL);
                    totalPercentSharesLabels[groupNum-1].setForeground(Color.RED);
                    // Only over allocation disables Next; an under allocated group still lets the
                    // wizard go on.
                    enable = false;

                } else if (totalPct < (full - offset)) {
                    totalPercentSharesLabels[groupNum-1].setText("Group "+groupNum +" "+UNDER_ALLOCATED_LABEL);
                    totalPercentSharesLabels[groupNum-1].setForeground(Color.BLUE);
                } else {
                    totalPercentSharesLabels[groupNum-1].setText("Group "+groupNum +" "+FULLY_ALLOCATED_LABEL);
                    totalPercentSharesLabels[groupNum-1].setForeground(Color.BLACK);
                }
            }
        }
        setNextEnabled(enable);
    }

    /**
     * Returns the parent Action which this panel is editing
     *
     * @return the parent Action which this panel is editing
     */
    public MultiAllocationAction getParentAction() {
        return multiAllocationAction;
    }

    /**
     * Writes the parent's attributes in this order: account 60, the account name added to the
     * action name, method 1233 if supported, leg width 65460, leg height 65461, and leg count
     * 65459. Each leg then writes its own child action. legPanelSize must be set, because its
     * width and height are read here.
     */
    public void updateActionFromPanel(MultiAllocationAction action) {

        if (action != null) {
            PluginAttributes attributes = action.getAttributes();

            // set the fromAccount attribute on the parent Action
            IntegerAttribute accountNumAttribute = new IntegerAttribute(60, getFromAccount());
            attributes.put(accountNumAttribute.getID(), accountNumAttribute);

            // append the account name to the action name
            OEMessageAccount tradingAccount = OEServerConnection.getAccountCollection().getAccount(accountNumAttribute.getInteger());
            String tradingAccountName = "";
            // The contains check adds " (name)" only once, even when the panel is saved again. Any
            // exception here, such as an account that cannot be found, is swallowed and leaves the
            // name as it was.
            try {
                tradingAccountName = tradingAccount.getDisplayName();
                String appendString = " (" + tradingAccountName + ")";
                String name = action.getName();
                if (!name.contains(appendString)) {
                    action.setName(action.getName() + appendString);
                }
            } catch (Exception e) {

            }

            if (allocMethodSupported) {
                int methodType = AllocateAccountPanel.getMethodTypeFromString((String)methodComboBox.getSelectedItem());
                IntegerAttribute methodTypeAttribute = new IntegerAttribute(1233, methodType);
                attributes.put(1233, methodTypeAttribute);
            }

            // store the leg panel width
            IntegerAttribute legWidthAttribute = new IntegerAttribute(65460, legPanelSize.width);
            attributes.put(65460, legWidthAttribute);

            // store the leg panel height
            IntegerAttribute legHeightAttribute = new IntegerAttribute(65461, legPanelSize.height);
            attributes.put(65461, legHeightAttribute);

            // store the number of leg panels created
            IntegerAttribute numLegsAttribute = new IntegerAttribute(65459, legPanelList.size());
            attributes.put(numLegsAttribute.getID(), numLegsAttribute);

            // set the data for the child Actions, which is every leg specified in the panel
            for (AllocateActionLegPanel legPanel : legPanelList  )
            {
                legPanel.updateActionFromPanel();


            }

        }
    }

    /**
     * Updates the panel using the information from the parent MultiAllocationAction and its child Actions.
     * Each leg has information for 1 child Action.
     *
     * @param action the parent MultiAllocationAction
     */
    public void updatePanelFromAction(MultiAllocationAction action) {
        // Legs are rebuilt only when the account attribute 60 is present; the method chooser is
        // restored in either case. The leg count defaults to 1 when attribute 65459 is missing.
        if (action != null) {
            PluginAttributes attributes = action.getAttributes();

            if (attributes != null) {
                IntegerAttribute accountNumAttribute = (IntegerAttribute) attributes.get(60);

                if (accountNumAttribute != null) {
                    // set the account
                    int accountNum = accountNumAttribute.getInteger();
                    this.account = OEServerConnection.getAccountCollection().getAccount(accountNum);

                    // set the number of leg panels
                    int numLegs = 1;
                    IntegerAttribute numLegsAttribute = (IntegerAttribute) attributes.get(65459);
                    if (numLegsAttribute != null) {
                        numLegs = numLegsAttribute.getInteger();
                    }

                    // If the stored count equals the current spinner value, setting the spinner
                    // would not fire a change, so doLegPanels is called directly. Otherwise the
                    // spinner listener does the rebuild. For example, an action stored with 3 legs
                    // on a new panel (count 1, no legs yet) sets the spinner to 3, and legs 0 to 2
                    // are built from the stored child actions.
                    loading = true;
                    if (numLegs == numLegPanels) {
                        doLegPanels(numLegPanels);

                        // recalculate the percentages
                        calculateLegAmounts();

                        repaint();
                        revalidate();
                    } else {
                        numAllocationsSpinner.setValue(numLegs);
                    }
                    loading = false;

                    // set each leg panels data
                    for (int i = 0; i < numLegs; i++) {
                        // This needs legPanelList to hold at least numLegs legs. The group list
                        // comes from the parent's attributes before each leg loads its own child
                        // action's data.
                        AllocateActionLegPanel legPanel = (AllocateActionLegPanel) legPanelList.toArray()[i];
                        legPanel.updateGroupListInfo(attributes);
                        legPanel.updatePanelFromAction((AllocationAction) action.getActionAt(i));
                    }

                    // Rebuilds the group totals from the attributes just loaded, because the
                    // groups may differ from those read when init ran.
                    bottomPanel = addTotalPercentPanel(bottomPanel);

                    // get new totals
                    recalculateTotals();
                }

                // set the allocation method
                IntegerAttribute methodTypeAttribute = (IntegerAttribute) attributes.get(1233);
                if (methodTypeAttribute != null) {
                    methodComboBox.setSelectedItem(AllocateAccountPanel.getMethodStringFromType(methodTypeAttribute.getInteger()));
                }
            }
        }

    }

    /**
     * Shows the dialog of commission schedules.
     *
     * @param actionEvent used to fire dialog of schedules to select from
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        // Opens the commission schedules dialog and passes this panel to it.
        DefineCommissionSchedulesDialog dialog = new DefineCommissionSchedulesDialog(this);
        dialog.setVisible(true);
    }


}
