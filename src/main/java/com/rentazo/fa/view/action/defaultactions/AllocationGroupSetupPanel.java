/*
 * Builds a Swing panel that splits one multi-allocation action into a user-chosen number of
 * groups, each taking a percentage of the shares. The spinner at the top drives doLegPanels, which
 * grows or shrinks the list of AllocateActionGroupPanel rows, and calculateLegAmounts then gives
 * every row an even share. Percents are saved to and read from one comma-separated string
 * attribute on the action by updateActionFromPanel and updatePanelFromAction. setAllocatedText
 * shows the total as over, under or fully allocated and turns the Next button of the nearest
 * enclosing WizardDialog on or off.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.DefineCommissionSchedulesDialog;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.action.ActionCreatePanel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class AllocationGroupSetupPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = -2381839075888158964L;
    /**
     * Text lookups for all the static labels below come from this bundle, so the labels are
     * resolved once, when the class loads.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler( "com.rentazo.allocationBunching.resources.AllocationBunchingBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String NUM_ALLOCATIONS_LABEL = resourceHandler.getResourceString( "AAP_NumAllocations" );
    public static final String ACCOUNT_LABEL = resourceHandler.getResourceString( "AccountColumn" );
    public static final String PERCENT_LABEL = resourceHandler.getResourceString( "PercentColumn" );
    public static final String ACCOUNT_TYPE_LABEL = resourceHandler.getResourceString( "AccountTypeColumn" );
    public static final String SOLICITED_LABEL = resourceHandler.getResourceString( "SolicColumn" );
    public static final String TRAILER_LABEL = resourceHandler.getResourceString( "TrailerColumn" );
    public static final String DESCRIPTION_LABEL = resourceHandler.getResourceString( "DescriptionColumn" );
    public static final String DISCRETIONARY_LABEL = resourceHandler.getResourceString( "DiscColumn" );
    public static final String TOTAL_LABEL = resourceHandler.getResourceString( "AAP_TotalLabel" );
    public static final String OVER_ALLOCATED_LABEL = resourceHandler.getResourceString( "ATF_OverAllocated" );
    public static final String UNDER_ALLOCATED_LABEL = resourceHandler.getResourceString( "ATF_UnderAllocated" );
    public static final String FULLY_ALLOCATED_LABEL = resourceHandler.getResourceString( "ATF_FullyAllocated" );
    public static final String PARTIAL_ALLOCATED_LABEL = resourceHandler.getResourceString( "ATF_PartialAllocated" );
    public static final String UNDER_ALLOCATED_WARNING = resourceHandler.getResourceString( "Warning_UnderAllocated" );
    public static final String ZERO_ALLOCATED_WARNING = resourceHandler.getResourceString( "Warning_Zero" );
    /**
     * Column indexes for the fields of a group row; this panel itself builds headings only for the
     * group and percent columns.
     */
    public static final int ACCOUNT_FIELD = 0;
    public static final int PERCENT_FIELD = 1;
    public static final int ACCOUNT_TYPE_FIELD = 2;
    public static final int SOLICITED_FIELD = 3;
    public static final int DISCRETIONARY_FIELD = 4;
    public static final int TRAILING_FIELD = 5;
    public static final int DESCRIPTION_FIELD = 6;
    public static final int GAP_SIZE = 15;
    public static final int LABEL_MARGIN = 5;
    public static final int MAX_LEG_PANELS = 10;
    /**
     * Added to the row width so that a vertical scroll bar does not cover the rightmost column.
     */
    public static final int SCROLL_MARGIN = 26;        // Width of the scroll bar, etc.
    /**
     * Height of the header panel alone, measured in init before any group row is added to
     * mainPanel.
     */
    protected int MAX_HEIGHT_PER_LEG;
    protected Dimension legPanelSize;          // The width of the row is set to the longest row. However, the leg panel may use a different amount of space.
    /**
     * Mirrors the spinner value; it starts at 1, which matches the spinner model's minimum.
     */
    protected int numLegPanels = 1;
    /**
     * Holds the group rows in row order, so index j is row j; doLegPanels removes rows from the
     * end of this list.
     */
    protected List<AllocateActionGroupPanel> legPanelList = new ArrayList<AllocateActionGroupPanel>();
    /**
     * The group and percent heading widths are stored here in column order and reused to size the
     * FormLayout columns.
     */
    protected NIntVector preferredSizeList = new NIntVector();//Vector of ints for the sizes of the headings from the legpanel
    protected JSpinner numAllocationsSpinner = new JSpinner();
    protected NumberField dollarDiffText = new NumberField( formatDouble );
    protected JPanel mainPanel = null;                   // Contains the column headers and the leg rows.
    protected MultiAllocationAction multiAllocationAction;
    protected ActionCreatePanel actionCreatePanel;
    protected ILFrame parent;
    protected OEMessageAccount account;
    protected NumberField totalPercentText = null;
    protected NumberField totalSharesText = new NumberField();
    protected JLabel allocatedLabel = new JLabel( FULLY_ALLOCATED_LABEL );
    protected boolean hasUnallocatedTrades = false;
    private JScrollPane legScroll;
    /**
     * When this is set and the panel is not initializing, new rows are built with false as their
     * third argument instead of true.
     */
    private boolean loading = false;
    private boolean initializing;
    /**
     * Copied from the server's connected message in setClientMessageFlags; it stays false when no
     * connection message is available.
     */
    private boolean showAllAccounts;
    private static DecimalFormat formatDouble = new DecimalFormat();

    protected ABCommissionMap abCommissionMap;
    protected NeboToggleButton jtbExpand;
    protected static ResourceHandler resHandle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );




    /**
     * Runs once when the class loads, before any instance exists, so dollarDiffText always formats
     * with 2 to 4 fraction digits.
     */
    static
	{
        formatDouble.setMaximumFractionDigits( 4 );
        formatDouble.setMinimumFractionDigits( 2 );
    }

    /**
     * Constructor for AllocationGroupSetupPanel
     */


    public AllocationGroupSetupPanel( ILFrame parent, MultiAllocationAction action, ActionCreatePanel actionCreatePanel, OEMessageAccount account, boolean initializing )
    {
        // The parent must be an ABCMainFrame, because the commission map is read from its main
        // view and any other ILFrame fails the cast. Flags are read before init so row
        // construction can use them. Values are loaded from the action only when initializing is
        // false.
        setOpaque(false);
        this.parent = parent;
        this.multiAllocationAction = action;
        this.actionCreatePanel = actionCreatePanel;
        this.account = account;
        this.initializing = initializing;
        this.abCommissionMap = ((ABCMainFrame)parent).getMainView().getActionABCommissionMapHandler().getActionCommissionMap();
        setGlobalDefaults();
        init(action);
        if ( !initializing )
        {
            updatePanelFromAction(multiAllocationAction);
        }
    }

    /**
     * Builds three regions: the spinner row in NORTH, the scrollable header and group rows in
     * CENTER, and the total-percent status line in SOUTH.
     */
    protected void init(MultiAllocationAction action)
    {

        JPanel numberAllocPanel = new JPanel();
        numberAllocPanel.setOpaque(false);
        numberAllocPanel.setLayout( new BoxLayout( numberAllocPanel, BoxLayout.X_AXIS ));
        mainPanel = new JPanel(new MigLayout( "flowy","",""));
        setBorder( ViewDefaults.getTitleBorder( "", 0, 5 ));
        setLayout( new BorderLayout( 5, 5 ));
        // Allows 1 to 1000 groups in steps of 1; the minimum of 1 keeps calculateLegAmounts from
        // dividing by zero when the spinner changes.
        final SpinnerNumberModel spinModel = new SpinnerNumberModel(1,1,1000,1);//create NumberModel
        spinModel.setValue(numLegPanels);
        numAllocationsSpinner.setModel(spinModel);//links model to JSpinner created in earlier in this class
        JLabel numAllocLabel = new JLabel( "Number of Groups" );
        numberAllocPanel.add( numAllocLabel );
        numberAllocPanel.add( numAllocationsSpinner );
        Dimension dim = numAllocationsSpinner.getPreferredSize();
        dim.width = 45;
        numAllocationsSpinner.setPreferredSize(dim);
        numAllocationsSpinner.setMaximumSize(dim); //Sets the maximum size of the Spinner [width, height]
        numAllocationsSpinner.addChangeListener(new ChangeListener() {//a Listener is added to the spinner and the method from this class is called.
            public void stateChanged(ChangeEvent e)
            {
                numAllocSpinnerChanged();
            }
        });
        numberAllocPanel.add( Box.createHorizontalStrut( GAP_SIZE ));
        dim.width = 45;
        numberAllocPanel.add( Box.createHorizontalGlue());
        // Labels across the top
        JPanel labelPanel = new JPanel();
        labelPanel.setOpaque(false);
        // The trailing spaces widen the preferred size measured below, which becomes the column
        // width.
        final JLabel accountLabel = new JLabel( "Group     " );
        final JLabel percentLabel = new JLabel( PERCENT_LABEL + "   " );
        BoxLayout boxLayout = new BoxLayout(labelPanel,BoxLayout.X_AXIS);//boxLayout object
        labelPanel.setLayout(boxLayout);//set labelPanel Layout to boxLayout...
        labelPanel.add(Box.createHorizontalStrut(5));//Inside labelPanel, a box of width 5 will be added.
        int extraSize = 30;
        Dimension accountDim = accountLabel.getPreferredSize();//the heading widths are kept in the preferred size vector
        preferredSizeList.add(accountDim.width);
        labelPanel.add(accountLabel);
        labelPanel.add(Box.createHorizontalStrut(GAP_SIZE));
        //******This section does the insetting of the labels
        extraSize = GAP_SIZE;
        labelPanel.add(percentLabel);
        int percentLabelWidth = percentLabel.getPreferredSize().width;//width of the percent heading, also used for the total percent field
        preferredSizeList.add(percentLabelWidth);//places the size in the preferred size vector
        labelPanel.add(Box.createHorizontalStrut(extraSize + GAP_SIZE));
        int legWidth = 100;
        //instead of having several methods to add the spaces this method is used to add the spaces between columns required to line up the columns containing the comboboxes/labels/text boxes
        StringBuffer layoutBuff = new StringBuffer();
        // Turns each heading width into a FormLayout column spec padded by GAP_SIZE; for example,
        // widths 60 and 45 give "75px,60px," and the last comma is cut off below. The list holds
        // two entries at this point, so lastIndexOf finds a comma.
        for (int i : preferredSizeList.getArray())
		{
            layoutBuff.append(i + GAP_SIZE).append("px,");
            legWidth = legWidth + (legWidth + i);
        }
        int endIndex = layoutBuff.lastIndexOf(",");//strip out the last "," from the string
        String colLayout = layoutBuff.substring(0,endIndex);
        FormLayout layout = new FormLayout(colLayout, "d:g");
        CellConstraints cc = new CellConstraints();
        // Replaces the BoxLayout and its struts with the FormLayout, so the two headings sit in
        // fixed-width columns that group rows can line up with.
        labelPanel.setLayout(layout);
        labelPanel.add(accountLabel,cc.xy(1,1));
        labelPanel.add(percentLabel,cc.xy(2,1));
        // End top labels
        mainPanel.add( labelPanel );
        MAX_HEIGHT_PER_LEG = mainPanel.getPreferredSize().height;
        add( numberAllocPanel, BorderLayout.NORTH );
        // Rows are created before the scroll pane is sized, because legPanelSize is read just
        // below and is only assigned through setLegPanelSize.
        doLegPanels( numLegPanels );

        // Make the legPanels scrollable, showing up to MAX_LEG_PANELS - 1 rows before scrolling.
        legScroll = new JScrollPane( mainPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        legScroll.setOpaque(false);
        legScroll.setBackground(mainPanel.getBackground());
        // The viewport is as tall as MAX_LEG_PANELS - 1 rows, that is 9 rows, and one scroll step
        // moves by exactly one row.
        legScroll.setPreferredSize( new Dimension( legPanelSize.width + SCROLL_MARGIN, legPanelSize.height * (MAX_LEG_PANELS-1)));
        legScroll.getVerticalScrollBar().setUnitIncrement( legPanelSize.height);
        add( legScroll, BorderLayout.CENTER );

        // Bottom Status Line
        JPanel bottomPanel = new JPanel();
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout( new BoxLayout( bottomPanel, BoxLayout.X_AXIS ));
        allocatedLabel.setFont(getFont().deriveFont( ScaleUtil.deriveSizeFloat( 12 )));   // small font size
        bottomPanel.add( allocatedLabel );
        Dimension labelDim = allocatedLabel.getPreferredSize();
        labelDim.width += GAP_SIZE;
        allocatedLabel.setPreferredSize( labelDim );
        JLabel totalsLabel = new JLabel( TOTAL_LABEL );
        bottomPanel.add( totalsLabel );
        totalsLabel.setHorizontalAlignment( SwingConstants.RIGHT );

        // Sizes the totals label so the total field sits under the percent column; extraSize is
        // GAP_SIZE, 15, at this point.
        setComponentWidth( totalsLabel, 120 + extraSize - labelDim.width );

        bottomPanel.add( Box.createHorizontalStrut( LABEL_MARGIN ));
        // Shows up to four decimals, matching the precision used when percents are rounded and
        // stored.
        totalPercentText = new NumberField(new DecimalFormat("#.####"));
        bottomPanel.add( totalPercentText );
        totalPercentText.setHorizontalAlignment( SwingConstants.CENTER );
        setComponentWidth( totalPercentText, percentLabelWidth );
        totalPercentText.setEditable( false );
        totalPercentText.setValue(100);
        JLabel pctLabel = new JLabel(" %");
        bottomPanel.add( pctLabel );
        add( bottomPanel, BorderLayout.SOUTH );
    }

    /**
     * Pins preferred, minimum and maximum width to the same value while keeping the preferred
     * height, so BoxLayout neither stretches nor shrinks the component. A null component is
     * ignored.
     */
    public static void setComponentWidth( JComponent comp, int width )
    {
        if ( comp == null )
        {
            return;
        }
        Dimension dim = comp.getPreferredSize();
        dim.width = width;
        comp.setPreferredSize( dim );
        comp.setMinimumSize( dim );
        comp.setMaximumSize( dim );
    }

    /**
     * Any change of the spinner, typed by the user or set by updatePanelFromAction, resizes the
     * rows and then resets every row to an even split, so earlier per-group percents are lost.
     */
    protected void numAllocSpinnerChanged()
    {
        Number spinValue = (Number) numAllocationsSpinner.getValue();
        numLegPanels = spinValue.intValue();
        doLegPanels( numLegPanels );
        calculateLegAmounts();
        repaint();
        revalidate();
    }

    private void setGlobalDefaults()
    {
        setClientMessageFlags(); // Read the server's show-all-accounts flag
    }

    /**
     * Rounds by calling Util.strictRound with a fixed 4, the same value used when percents are
     * written to the action.
     */
    public double OEDecimalRound(double dValue)
    {
        int significance = 4;
        return Util.strictRound(dValue,significance);
    }

	private void setClientMessageFlags()
    {
        // With no connected message, showAllAccounts keeps its current value.
        OEConnected oeconn = OEServerConnectionImpl.getConnectedMessage();
        if ( oeconn != null )
        {
            showAllAccounts = oeconn.isShowAllAccounts();
        }
    }

    protected boolean showAllAccounts()
    {
        return showAllAccounts;
    }

    public List<AllocateActionGroupPanel> getLegPanelList()
    {
        return legPanelList;
    }

    public JPanel getMainPanel()
    {
        return mainPanel;
    }

    public void setLegPanelSize( Dimension size )
    {
        this.legPanelSize = size;
    }

    public ABCommissionMap getABCommissionMap()
    {
        return abCommissionMap;
    }

    public NIntVector getPreferredSizeList()
    {
        return preferredSizeList;
    }

    /**
     * Grows or shrinks the row set to newPanels. New rows are constructed with this panel and
     * their index, and nothing here stores them, while shrinking takes rows out of both mainPanel
     * and legPanelList from the highest index down. If the counts are equal, only repaint and
     * revalidate run.
     */
    protected void doLegPanels( int newPanels )
    {
        int currentPanels = legPanelList.size();
        if ( currentPanels < newPanels )
        {
            // add panels to the JPanel
            for ( int j = currentPanels; j < newPanels; j++ )
            {
                if (!initializing && loading)
                    new AllocateActionGroupPanel( this, j, false );

                else
                {
                    new AllocateActionGroupPanel( this, j, true );
                }
            }
        }
        else if ( currentPanels > newPanels )
        {
            // Going from the end means each remove(j) drops the last element, so the indexes of
            // the remaining rows do not shift.
            for ( int j = currentPanels - 1; j >= newPanels; j-- )
            {
                mainPanel.remove(legPanelList.get(j) );
                legPanelList.remove( j );
            }
        }
        repaint();
        revalidate();
    }

    /**
     * Gives each row 100 / n percent; for 3 rows each gets 33.333..., and the sum is rounded to
     * exactly 100 in setAllocatedText, so it shows as fully allocated. Null entries are skipped
     * and add nothing to the total.
     */
    protected void calculateLegAmounts()
    {
        int numPanels = legPanelList.size();
        double totalPercent = 0.0;
        double percentage = (1.0 / numPanels) * 100;
        for ( int j = 0; j < numPanels; j++ )
        {
            AllocateActionGroupPanel legPanel = legPanelList.get(j);
            if ( legPanel != null )
            {
                legPanel.setPercentShares( percentage );
                totalPercent += percentage;
            }
        }
        setTotalPercent( totalPercent );
        setAllocatedText( totalPercent );
    }

    public void setTotalPercent( double percent )
    {
        if (totalPercentText != null)
        {
            totalPercentText.setValue( percent );
        }
    }

    /**
     * Prefers the from-account of the create panel; otherwise uses the given account. If there is
     * no source or getAccountNumber throws, the result is 0 and the exception is only printed.
     */
    public int getFromAccount()
    {
        int acctNum = 0;
        if ( actionCreatePanel != null )
        {
            acctNum = actionCreatePanel.getFromAccount();
        }
        else
        {
            // Fall back to the account passed to this panel, if there is one.
            try {
                if ( account != null )
                {
                    acctNum = account.getAccountNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return acctNum;
    }

    /**
     * Recalculate the totals and the allocation flags.
     */
    public void recalculateTotals()
    {
        int numPanels = legPanelList.size();
        double totalPercent = 0.0;

        for ( int j = 0; j < numPanels; j++ )
        {
            AllocateActionGroupPanel legPanel = legPanelList.get(j);
            if ( legPanel != null )
            {
                totalPercent = totalPercent + legPanel.getPercentShares();
            }
        }
        setTotalPercent( totalPercent );
        setAllocatedText( totalPercent );
    }

    /**
     * Climbs the container chain to the first WizardDialog ancestor; without one, or when the
     * panel is not yet added to a parent, nothing happens.
     */
    private void setNextEnabled( boolean enable )
    {
        Container container = getParent();
        if ( container != null )
        {
            while ( container != null && ! (container instanceof WizardDialog) )
            {
                container = container.getParent();
            }
            if ( container != null )
            {
                ((WizardDialog)container).setNextEnabled( enable );
            }
        }
    }

    // Allow a small tolerance for rounding and parsing error.
    // Values are scaled to 4 decimal places.
    protected void setAllocatedText( double totalPercent )
    {
        // Percents are scaled by 10000, so 100% becomes 1,000,000 and the offset of 100 is a
        // tolerance of 0.01%. For example, 100.02% gives 1,000,200, which is above 1,000,100, so
        // it counts as over-allocated.
        long totalPct = Math.round( totalPercent*10000 );   // Calculate the amount of over or under allocation.
        int full = 1000000;
        int offset = 100;

        if ( totalPct > (full + offset) )
        {
            allocatedLabel.setText( OVER_ALLOCATED_LABEL );
            allocatedLabel.setOpaque( true );
            allocatedLabel.setBackground( new Color( 220, 0, 0 ));
            allocatedLabel.setForeground( Color.white );
            // Only over-allocation blocks Next; an under-allocated total still lets the wizard go
            // on.
            setNextEnabled( false );
        }
        else if ( totalPct < (full - offset) )
        {
            allocatedLabel.setText( UNDER_ALLOCATED_LABEL );
            allocatedLabel.setOpaque( true );
            allocatedLabel.setBackground( new Color( 0, 64, 220 ));
            allocatedLabel.setForeground( Color.white );
            setNextEnabled( true );
        }
        else
        {
            allocatedLabel.setText( FULLY_ALLOCATED_LABEL );
            allocatedLabel.setOpaque( false );
            allocatedLabel.setForeground( LAFSettings.getLabelFgColor());
            setNextEnabled( true );
        }
    }

    /**
     *	set the attributes into the action
     */
    public void updateActionFromPanel(MultiAllocationAction action)
    {
        // A null action is ignored.
        if ( action != null )
        {
            PluginAttributes attributes = action.getAttributes();
            action.getAdditionalAttributes();

            StringBuffer sharesPercentBuff = new StringBuffer();
            String sharesPercentString = "";
            // Writes each group's percent rounded to 4 places, in row order; two groups at 50
            // percent give a string like "50.0,50.0". At least one group must exist, or
            // lastIndexOf returns -1 and substring throws.
            for (AllocateActionGroupPanel group : legPanelList)
            {
                double sharesPercent = group.getPercentShares();
                sharesPercentBuff.append(Util.strictRound(sharesPercent,4)).append(",");
            }
            int index = sharesPercentBuff.lastIndexOf(",");
            sharesPercentString = sharesPercentBuff.substring(0,index);
            // Attribute id 65025 is the key that updatePanelFromAction reads back, and putting it
            // replaces any earlier value under that key.
            StringAttribute groupAttribute = new StringAttribute(65025, sharesPercentString);
            attributes.put(groupAttribute.getID(), groupAttribute);
        }
    }

    /**
     * Restores the group count and percents from attribute 65025. A missing or blank attribute
     * leaves one group and no values to apply.
     */
    public void updatePanelFromAction(MultiAllocationAction action)
    {
        if ( action != null )
        {
            String[] shares = new String[0];
            int numGroups = 1;

            PluginAttributes attributes = action.getAttributes();
            if ( attributes != null )
            {
                // Assumes any value stored under 65025 is a StringAttribute; another type fails
                // the cast.
                StringAttribute groupsAttribute = (StringAttribute) attributes.get(65025);
                if ( groupsAttribute != null )
                {
                    String sharesList = groupsAttribute.getString().trim();
                    if ( sharesList != null && sharesList.length() > 0 )
                    {
                        shares = sharesList.split(",");
                        if ( shares.length > 0 )
                        {
                            numGroups = shares.length;
                        }
                    }
                }
                // If the count differs from the spinner's current value, this fires the spinner
                // listener, which rebuilds the rows and splits evenly before the loop below puts
                // in the stored values.
                numAllocationsSpinner.setValue(numGroups);
                for (int i = 0; i < shares.length; i++)
                {
                    // Looks up row i by position, which expects the row count to match the number
                    // of stored entries after the spinner change above.
                    AllocateActionGroupPanel groupPanel = (AllocateActionGroupPanel) legPanelList.toArray()[i];
                    String valueStr = shares[i].trim();
                    // Blank entries, such as the middle one in "40,,60", keep the even-split value
                    // from the spinner change.
                    if (valueStr != null && valueStr.length() > 0)
                    {
                        double sharesPercent = Util.parseDouble(valueStr);
                        groupPanel.setPercentShares(sharesPercent);
                    }
                }
                // Totals are summed from the restored values so the status label and the Next
                // button reflect them and not the even split.
                recalculateTotals();
            }
        }
    }
    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Opens the commission schedule dialog with this panel passed as its argument.
        DefineCommissionSchedulesDialog dialog = new DefineCommissionSchedulesDialog(this);
        dialog.setVisible(true);

    }
}
