/*
 * Presents a Swing form for one order's side, order type, destination, broker strategy, time in
 * force, instruction and an optional size percentage. Every choice list is driven by an order
 * Library and by the destinations known to OEServerConnection. Choices cascade through item
 * listeners: picking an order type rebuilds the destination list, and picking a destination
 * rebuilds the instruction, broker-strategy and TIF lists, so the combos must be filled in that
 * order. Custom destinations appear as extra nodes cloned from a parent library node, and four
 * custom-destination fields record the current one so the getters can redirect to the parent node
 * and the custom strategy. An existing action's attributes are pushed into the controls after
 * construction, and the getters read the choices back as names, ids and attributes.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.orderlibrary.PrimaryNode;
import com.rentazo.fa.data.oe.orderlibrary.SecondaryNode;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.SingleOrderActionPanelBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * Panel for editing a single order action: side, order type, destination,
 * broker strategy, TIF, instruction and size percentage.
 */
@SuppressWarnings("all")
public class SingleOrderActionPanel extends JPanel implements OrderLibrarySelector
{

    /**
     * Returns a fresh array copied from the immutable side list, so a caller may change the array
     * without touching the list the side combo was built from.
     */
    public static String[] getSideOptions()
    {
        return sideOptions.toArray(new String[sideOptions.size()]);
    }

    /**
     * Loaded once when the class initializes, and every label and title constant below is read
     * from it. A missing bundle or key therefore fails class initialization instead of showing a
     * blank label.
     */
    private static ResourceBundle resource = ResourceBundle.getBundle(SingleOrderActionPanelBundle.class.getName());

    protected static final Font defaultFont = ActionUtil.actionCreateDefaultFont;

    protected static final String SIDE_LABEL = resource.getString("SOAP_SideLabel");
    protected static final String ORDER_TYPE_LABEL = resource.getString("SOAP_OrderTypeLabel");
    protected static final String DESTINATION_LABEL = resource.getString("SOAP_DestinationLabel");
    protected static final String BROKER_LABEL = resource.getString("SOAP_BrokerStrategy");
    protected static final String TIF_LABEL = resource.getString("SOAP_TIFLabel");
    protected static final String INSTRUCTION_LABEL = resource.getString("SOAP_InstructionLabel");
    protected static final String PERCENTAGE_LABEL = resource.getString("SOAP_PercentageLabel");
    protected static final String TITLE = resource.getString("SOAP_Title");

    /**
     * Wrapped texts shown above and below the field grid.
     */
    protected static final String UPPER_SUMMARY = resource.getString("SOAP_UpperSummary");
    protected static final String LOWER_SUMMARY = resource.getString("SOAP_LowerSummary");

    /**
     * These pieces are joined by calcTitledBorderText to append a leg count to TITLE.
     */
    protected static final String OF_STRING = resource.getString("SOAP_Of_String");
    protected static final String LEG_STRING = resource.getString("SOAP_Leg_String");
    protected static final String RIGHT_PAREN_STRING = resource.getString("SOAP_RightParen_String");

    /**
     * May be null, and every use in this class checks for that; this class only ever enables it
     * and never disables it.
     */
    protected JButton adjustButton;

    // Components for Single Order box
    protected JComboBox sideCB;
    protected JComboBox orderTypeCB;
    /**
     * Holds SecondaryNode items, including the nodes built for custom destinations. Its model is
     * replaced by DestinationModel before any item is added.
     */
    protected JComboBox destinationCB;
    /**
     * Refilled per destination by populateBrokerCB and left empty while a custom destination is
     * selected.
     */
    protected AlgoStrategyComboBox brokerCB;
    /**
     * Holds display strings such as "DAY"; getSelectedTIF converts the chosen one back to a term
     * id.
     */
    protected TermComboBox tifCB;
    /**
     * Holds a mix of items: String items (the none entry and any library default) and
     * OEInstruction items supplied by the destination.
     */
    protected JComboBox instructionCB;
    protected SpinnerNumberModel percentageSpinnerModel;
    protected JSpinner percentageSpinner;

    /**
     * The same object is handed to the destination renderer in initDestColorRenderer.
     * populateDestinationCB replaces its list on each rebuild, so the renderer sees the current
     * list without being reinstalled.
     */
    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();

    /**
     * initCustomDest sets these on each destination selection. Name, strategy and parent are read
     * only while isCustomDest is true, so values left from an earlier custom selection are not
     * consulted once it turns false.
     */
    protected boolean isCustomDest = false;
    protected String customDestName = "";
    protected String customDestStrategy = "";
    protected OEFieldDestination customDestParent = null;

    /**
     * Fixes the order of the side combo. setSide selects by the display string from
     * OEFieldTradeType, so only sides whose string equals one of these entries can be selected.
     */
    private static final List<String> sideOptions = ImmutableList.of(
            OrderEntryStrings.BUY_STRING,
            OrderEntryStrings.SELL_STRING,
            OrderEntryStrings.SSHORT_STRING,
            OrderEntryStrings.SSX_STRING,
            OrderEntryStrings.BCOVER_STRING);

    /**
     * Upper bound of the spinner; DEFAULT_PERCENTAGE is its starting value when no percentage is
     * passed in.
     */
    private static final double MAX_PERCENTAGE = 100.0;
    private static final Double DEFAULT_PERCENTAGE = 100.0;


    /**
     * Never null once the constructor has finished.
     */
    private Library library;
    private NeoAction action;
    /**
     * Text form of the size percentage. When non-null it sets the spinner and adds the percentage
     * row; when null the row is left out and the spinner starts at DEFAULT_PERCENTAGE.
     */
    private String percentage;

    /**
     * A zero in either leg field means the border title gets no leg suffix.
     */
    protected int totalLegs;
    protected int legNumber;

    protected NTitledBorder titleBorder;

    /**
     * Builds a panel with no adjust button, no action and no percentage row, using the server's
     * library or an empty ready one.
     */
    public SingleOrderActionPanel()
    {
        this(null, null, null, null);
    }

    public SingleOrderActionPanel(JButton adjustButton, NeoAction action)
    {
        this(adjustButton, action, null, null);
    }

    /**
     * The library is resolved first because addComponents fills the order-type combo from it.
     * selectActionValues needs those populated combos, so the last two calls cannot be swapped.
     */
    protected SingleOrderActionPanel(JButton adjustButton, NeoAction action, String percentage, Library library)
    {

        this.action = action;
        this.library = library;
        this.percentage = percentage;
        this.adjustButton = adjustButton;

        // Fallback chain: the library passed in, then the one OEServerConnection holds, then a new
        // empty Library marked ready. Later code can therefore call primaryKeys without a null
        // check.
        if (this.library == null)
        {
            // Library was not passed in
            this.library = OEServerConnection.getOrderLibrary();
            if (this.library == null)
            {
                // No library available yet, use an empty one
                this.library = new Library();
                this.library.setReady(true);
            }
        }
        addComponents();
        selectActionValues();
    }

    /**
     * Creates every control, wires the cascading listeners, fills the first level of choices, and
     * lays everything out as a titled grid inside a bordered base panel.
     */
    protected void addComponents()
    {

        JLabel sideLabel = new JLabel(SIDE_LABEL);
        JLabel orderTypeLabel = new JLabel(ORDER_TYPE_LABEL);
        JLabel destinationLabel = new JLabel(DESTINATION_LABEL);
        JLabel brokerLabel = new JLabel(BROKER_LABEL);
        JLabel tifLabel = new JLabel(TIF_LABEL);
        JLabel instructionLabel = new JLabel(INSTRUCTION_LABEL);
        JLabel percentageLabel = new JLabel(PERCENTAGE_LABEL);

        sideCB = initComboBox(sideOptions.toArray(new String[sideOptions.size()]));
        orderTypeCB = initComboBox(null);
        destinationCB = initComboBox(null);
        // The model is swapped before any items exist, so every destination node lands in
        // DestinationModel.
        destinationCB.setModel(new DestinationModel());
        brokerCB = new AlgoStrategyComboBox();
        tifCB = (TermComboBox) initComboBox(new TermComboBox(), null);
        // When GTD is chosen, this listener configures the GTD end-date input for the current
        // destination.
        tifCB.addActionListener(new termCBActionListener());
        instructionCB = initComboBox(null);

        // Listeners must be attached before populateOrderTypeCB. The first addItem into an empty
        // DefaultComboBoxModel selects that item and fires a SELECTED event, which triggers
        // populateDestinationCB. The first destination added then fills the instruction, broker
        // and TIF lists the same way. Attaching the listeners later would leave those lists empty
        // until the user changed the order type.
        orderTypeCB.addItemListener(new OrderTypeListener());
        destinationCB.addItemListener(new DestinationListener());
        populateOrderTypeCB();
        initDestColorRenderer();

        // Range 0 to 100 in steps of 1, and the initial 0 is overwritten just below. Example:
        // percentage "50" sets 50.0, while a non-numeric string makes Double.valueOf throw
        // NumberFormatException out of the constructor.
        percentageSpinnerModel = new SpinnerNumberModel(0.0, 0.0, MAX_PERCENTAGE, 1.0);
        percentageSpinner = new JSpinner(percentageSpinnerModel);
        NSwingUtils.setSpinnerEditorColumns(percentageSpinner, 4);
        if (percentage != null)
        {
            percentageSpinner.setValue(Double.valueOf(percentage));
        }
        else
        {
            percentageSpinner.setValue(DEFAULT_PERCENTAGE);
        }

        CellConstraints cell = new CellConstraints();
        // Five columns: a growing left margin weighted 30, right-aligned labels, a 5dlu gap,
        // fields bounded between 100px and 200px, and a growing right margin weighted 70. Rows are
        // a 10px margin, seven field rows separated by 3dlu gaps, and a closing 10px margin.
        // Labels go in column 2 and fields in column 4, on the even rows.
        JPanel gridPane = new JPanel(
                new FormLayout("10px:grow(30), right:default, 5dlu, fill:[100px, default, 200px], 10px:grow(70)",
                        "10px, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 10px"));

        gridPane.add(sideLabel, cell.xy(2, 2));
        gridPane.add(sideCB, cell.xy(4, 2));
        gridPane.add(orderTypeLabel, cell.xy(2, 4));
        gridPane.add(orderTypeCB, cell.xy(4, 4));
        gridPane.add(destinationLabel, cell.xy(2, 6));
        gridPane.add(destinationCB, cell.xy(4, 6));
        gridPane.add(brokerLabel, cell.xy(2, 8));
        gridPane.add(brokerCB, cell.xy(4, 8));
        gridPane.add(tifLabel, cell.xy(2, 10));
        gridPane.add(tifCB, cell.xy(4, 10));
        gridPane.add(instructionLabel, cell.xy(2, 12));
        gridPane.add(instructionCB, cell.xy(4, 12));
        // Without a percentage, grid row 14 stays empty. The spinner still exists either way, so
        // addComponentNames and getSizePercent can use it.
        if (percentage != null)
        {
            gridPane.add(percentageLabel, cell.xy(2, 14));
            // "L,C" overrides the column's fill, keeping the spinner at its four-column width,
            // left aligned and vertically centered.
            gridPane.add(percentageSpinner, cell.xy(4, 14, "L,C"));
        }

        // Kept in a field because setTitledBorderText changes its title later; the cast requires
        // ViewDefaults to return an NTitledBorder.
        titleBorder = (NTitledBorder) ViewDefaults.getTitleBorder(TITLE);
        gridPane.setBorder(titleBorder);

        NWrappingLabel upperSummary = new NWrappingLabel(UPPER_SUMMARY);
        upperSummary.setColumns(40);

        NWrappingLabel lowerSummary = new NWrappingLabel(LOWER_SUMMARY);
        lowerSummary.setColumns(40);

        // One column, at least 420px wide and growing, between 5px margins. The rows hold the
        // upper summary, the grid (which takes any extra height) and the lower summary.
        JPanel basePane = new JPanel(new FormLayout("5px, fill:[420px,default]:grow, 5px",
                "5px, default, 10px, fill:default:grow, 10px, default, 5px"));

        basePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
                ViewDefaults.getTitleBorder("")));

        basePane.add(upperSummary, cell.xy(2, 2));
        basePane.add(gridPane, cell.xy(2, 4));
        basePane.add(lowerSummary, cell.xy(2, 6));

        setLayout(new BorderLayout());
        add(basePane, BorderLayout.NORTH);

        // Applied to the whole component tree first; the summary labels and the border title are
        // then set explicitly afterwards.
        View.changeFontStatic(this, defaultFont);
        // Summary labels keep the default font
        upperSummary.setFont(defaultFont);
        lowerSummary.setFont(defaultFont);
        // Bold is OR-ed into the existing style, so an italic default font becomes bold italic
        // rather than losing its italic.
        titleBorder.setTitleFont(defaultFont.deriveFont(Font.BOLD | defaultFont.getStyle()));

        addComponentNames();
    }

    /**
     * Gives each control a fixed component name that does not depend on the localized label text.
     * The adjust button is named only when one was supplied.
     */
    private void addComponentNames()
    {
        if (adjustButton != null)
        {
            adjustButton.setName("button.adjust");
        }
        sideCB.setName("field.side");
        orderTypeCB.setName("field.order.type");
        destinationCB.setName("field.destination");
        brokerCB.setName("field.broker");
        tifCB.setName("field.tif");
        instructionCB.setName("field.instruction");
        percentageSpinner.setName("field.percentage");
    }

    /**
     * Each leg setter rebuilds the title immediately, so calling them in either order ends with
     * the same text once both are set.
     */
    public void setTotalLegs(int totalLegs)
    {
        this.totalLegs = totalLegs;
        reDoTitltedBorderText();
    }

    public void setLegNumber(int legNumber)
    {
        this.legNumber = legNumber;
        reDoTitltedBorderText();
    }

    /**
     * Example: legNumber 2 and totalLegs 3 give TITLE + LEG_STRING + "2" + OF_STRING + "3" +
     * RIGHT_PAREN_STRING. If either value is 0, the result is plain TITLE.
     */
    public String calcTitledBorderText()
    {
        String titledBorderString = TITLE;
        if ((0 != this.legNumber) && (0 != this.totalLegs))
        {
            titledBorderString += LEG_STRING;
            titledBorderString += Integer.toString(this.legNumber);

            titledBorderString += OF_STRING;
            titledBorderString += Integer.toString(this.totalLegs);
            titledBorderString += RIGHT_PAREN_STRING;
        }
        return titledBorderString;
    }

    /**
     * Relies on titleBorder, which addComponents sets during construction.
     */
    public void reDoTitltedBorderText()
    {
        String titledBorderString = calcTitledBorderText();
        setTitledBorderText(titledBorderString);
    }

    public void setTitledBorderText(String text)
    {
        titleBorder.setTitle(text);
    }

    /**
     * Does nothing without an action, and the order of steps matters. The order type is selected
     * first so its item event refills the destinations. The destination comes next so its event
     * refills instructions, broker strategies and TIFs, and only then are broker, TIF and
     * instruction chosen from those refreshed lists. Each attribute is optional, and a missing one
     * leaves that control's current choice.
     */
    protected void selectActionValues()
    {

        if (action != null)
        {
            OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
            StringAttribute sa;

            // Matched by name against the PrimaryNode items in setSelectedLibrary.
            sa = (StringAttribute) actionAttributes.get(315);
            if (sa != null)
            {
                setSelectedLibrary(sa.getString());
            }

            // A value under 888 wins even when 42 is also present; whichever is used is matched
            // against destination node names.
            sa = (StringAttribute) actionAttributes.get(888);
            if (sa == null)
            {
                // not found, fall back to the plain destination attribute
                sa = (StringAttribute) actionAttributes.get(42);
            }
            if (sa != null)
            {
                setSelectedDestination(sa.getString());
            }

            // The stored strategy is applied only when boolean attribute 437 is present and true.
            // Otherwise the broker combo keeps whatever populateBrokerCB produced.
            sa = (StringAttribute) actionAttributes.get(106);
            if (sa != null)
            {
                BooleanAttribute ba = (BooleanAttribute) actionAttributes.get(437);
                if ((ba != null) && ba.getBoolean())
                {
                    brokerCB.setSelectedItem(sa.getString());
                }
            }

            IntegerAttribute ia = (IntegerAttribute) actionAttributes.get(26);
            if (ia != null)
            {
                setSide(ia.getInteger());
            }

            ia = (IntegerAttribute) actionAttributes.get(31);
            if (ia != null)
            {
                setTIF(ia.getInteger());
            }

            sa = (StringAttribute) actionAttributes.get(173);
            if (sa != null)
            {
                setInstruction(sa.getString());
            }

            // This value goes straight into the spinner whether or not the percentage row is
            // shown.
            DoubleAttribute da = (DoubleAttribute) actionAttributes.get(65336);
            if (da != null)
            {
                setSizePercent(da.getDouble());
            }
        }

    }

    /**
     * Precondition: an order type is selected. That holds whenever the library has at least one
     * primary key, since the first one added is selected automatically.
     */
    public String getSelectedLibrary()
    {
        PrimaryNode primaryNode = (PrimaryNode) orderTypeCB.getSelectedItem();
        return primaryNode.getName();
    }

    /**
     * Linear search that selects the first node whose name equals the argument; an unknown name
     * leaves the selection unchanged. Moving to a different index fires OrderTypeListener and
     * rebuilds the destinations, while reselecting the current item fires nothing.
     */
    protected void setSelectedLibrary(String inLibrary)
    {
        for (int i = 0; i < orderTypeCB.getItemCount(); i++)
        {
            PrimaryNode primaryNode = (PrimaryNode) orderTypeCB.getItemAt(i);
            String destinationName = primaryNode.getName();
            if (destinationName.equals(inLibrary))
            {
                orderTypeCB.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Same search as setSelectedLibrary. Node items are compared by getName and any other item by
     * toString; the first match wins, and no match keeps the current destination.
     */
    protected void setSelectedDestination(String inDestination)
    {
        for (int i = 0; i < destinationCB.getItemCount(); i++)
        {
            String destinationName = null;
            Object obj = destinationCB.getItemAt(i);
            if (obj instanceof SecondaryNode)
            {
                SecondaryNode secondaryNode = (SecondaryNode) destinationCB.getItemAt(i);
                destinationName = secondaryNode.getName();
            }
            else
            {
                destinationName = destinationCB.getItemAt(i).toString();
            }
            if (destinationName.equals(inDestination))
            {
                destinationCB.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Only OEInstruction items are compared, by their instruction text. The plain String entries
     * added in populateInstructionCB are skipped, so an instruction equal only to one of those
     * leaves the selection as it is.
     */
    protected void setInstruction(String instruction)
    {

        for (int i = 0; i < instructionCB.getItemCount(); i++)
        {
            Object item = instructionCB.getItemAt(i);
            if (item instanceof OEInstruction)
            {
                OEInstruction listItem = (OEInstruction) item;
                if (listItem.getInstruction().equals(instruction))
                {
                    instructionCB.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Converts the numeric side to its display string. A plain non-editable JComboBox ignores
     * setSelectedItem for a value not in its list, so a side missing from sideOptions keeps the
     * current side.
     */
    protected void setSide(int side)
    {
        String sideString = OEFieldTradeType.getDisplayString(false, false, side);
        sideCB.setSelectedItem(sideString);
    }

    /**
     * Converts the term id to its display string and asks the TIF combo to select it.
     */
    public void setTIF(int tifID)
    {
        String tifString = OEFieldTerm.getDisplayString(tifID);
        tifCB.setSelectedItem(tifString);
    }

    /**
     * Adds the primary keys in the order the library returns them. The first one added becomes
     * selected and, through OrderTypeListener, fills the destination list; an empty library leaves
     * every dependent combo empty.
     */
    private void populateOrderTypeCB()
    {
        Object[] primaryNodes = library.primaryKeys();
        for (int i = 0; i < primaryNodes.length; i++)
        {
            PrimaryNode primaryNode = (PrimaryNode) primaryNodes[i];
            orderTypeCB.addItem(primaryNode);
        }
    }

    /**
     * removeAllItems fires a deselection, which clears isCustomDest. The first node added is then
     * selected automatically, running DestinationListener to refill the dependent combos. With no
     * order type selected, the list stays empty.
     */
    private void populateDestinationCB()
    {
        destinationCB.removeAllItems();
        PrimaryNode primaryNode = (PrimaryNode) orderTypeCB.getSelectedItem();
        if (primaryNode != null)
        {
            Object[] secondaryNodes = library.secondaryKeys(primaryNode);

            List<SecondaryNode> nodeList = new ArrayList<SecondaryNode>(secondaryNodes.length);
            for (int i = 0; i < secondaryNodes.length; i++)
            {
                SecondaryNode secondaryNode = (SecondaryNode) secondaryNodes[i];
                nodeList.add(secondaryNode);
            }
            // Filtering happens before custom nodes are built, so a custom destination whose
            // parent was filtered out gets no node of its own.
            removeSORDestinations(nodeList);
            removeUnavailableDestinations(nodeList);
            // The vector returned by addCustomDests is used from here on. Any String entries it
            // holds are treated as custom destination names in the loop below.
            Vector<Object> comboList = new Vector<Object>(nodeList.size() + 1);
            comboList.addAll(nodeList);
            comboList = CustomDestinationUtils.addCustomDests(comboList);

            // create nodes for custom dests
            for (Object obj : comboList)
            {
                // Only String entries are candidates; each is looked up as a custom destination
                // and skipped if the lookup finds none.
                if (obj instanceof String)
                {
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(obj.toString());
                    if (customDest != null)
                    {
                        // build a node for the custom dest from its parent
                        for (SecondaryNode secondaryNode : nodeList)
                        {
                            // The parent is found by comparing node names with the parent
                            // destination's name, and only the first match is used.
                            if (secondaryNode.getName().equals(customDest.getParentDest().getDestination()))
                            {
                                // this node is the parent, make a new node for the custom dest now
                                OrderAttributes attributes = secondaryNode.getOrderAttributes();
                                // The custom node is built from a clone of the parent's
                                // attributes, so the put below targets the clone rather than the
                                // parent's own attribute object. The new node inherits the
                                // parent's other attributes, with only attribute 42 set to the
                                // custom name.
                                OrderAttributes oeAtts = (OrderAttributes) attributes.clone();
                                StringAttribute destinationAttribute = new StringAttribute(42,
                                        customDest.getDestName());
                                oeAtts.put(Integer.valueOf(42), destinationAttribute);
                                SecondaryNode newSecondaryNode = new SecondaryNode(oeAtts);
                                // The break right after this add is required: the inner loop is
                                // iterating nodeList itself, and continuing would throw
                                // ConcurrentModificationException. The outer loop walks comboList,
                                // so it is unaffected.
                                nodeList.add(newSecondaryNode);
                                break;
                            }
                        }
                    }
                }
            }

            // sort by name so custom dests fall in order
            Collections.sort(nodeList, new Comparator<Object>()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    String str1 = null;
                    String str2 = null;
                    if (o1 instanceof SecondaryNode)
                    {
                        str1 = ((SecondaryNode) o1).getName();
                    }
                    else
                    {
                        str1 = o1.toString();
                    }
                    if (o2 instanceof SecondaryNode)
                    {
                        str2 = ((SecondaryNode) o2).getName();
                    }
                    else
                    {
                        str2 = o2.toString();
                    }
                    return str1.compareToIgnoreCase(str2);
                }
            });

            // The colors receive comboList, which still holds custom entries as Strings, not the
            // sorted nodeList shown in the combo.
            defaultDestinationColors.setDestinationList(comboList);
            // The first addItem selects that node and fires DestinationListener; later additions
            // leave the selection alone.
            for (int i = 0; i < nodeList.size(); i++)
            {
                destinationCB.addItem(nodeList.get(i));
            }
        }
    }

    /**
     * Installs a renderer that reads the shared defaultDestinationColors and refers back to
     * destinationCB. Rebuilds done after it is installed reach it through that shared colors
     * object.
     */
    private void initDestColorRenderer()
    {
        DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
        defaultDestRenderer.setDestinationColors(defaultDestinationColors);
        defaultDestRenderer.setComboBox(destinationCB);
        destinationCB.setRenderer(defaultDestRenderer);
    }

    /**
     * Drops each node whose upper-cased name starts with the fixed prefix, so the match ignores
     * case. Matches are collected first and removed afterwards, because removing from a list
     * inside a for-each over it throws ConcurrentModificationException.
     */
    private void removeSORDestinations(List<SecondaryNode> destinations)
    {
        List<SecondaryNode> removedDestinations = new ArrayList<SecondaryNode>();
        for (SecondaryNode dest : destinations)
        {
            String destName = dest.getName();
            if (destName.toUpperCase().startsWith("JPMS-SOR"))
            {
                removedDestinations.add(dest);
            }
        }

        for (SecondaryNode dest : removedDestinations)
        {
            destinations.remove(dest);
        }
    }

    /**
     * Keeps only nodes whose name AlgoStrategyUtil.getDestination resolves. If OEServerConnection
     * has no destinations yet, nothing is removed and every library node stays.
     */
    private void removeUnavailableDestinations(List<SecondaryNode> destinationNodes)
    {
        List<SecondaryNode> removeList = new ArrayList<SecondaryNode>();

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
            for (SecondaryNode node : destinationNodes)
            {
                String destName = node.getName();

                OEFieldDestination destField = AlgoStrategyUtil.getDestination(destName, null, false);
                if (destField == null)
                {
                    removeList.add(node);
                }
            }
        }

        // Clean up
        for (SecondaryNode removedNode : removeList)
        {
            destinationNodes.remove(removedNode);
        }
    }

    /**
     * Starts from the node's attribute 31 as a display string, or "DAY" when that attribute is
     * absent or not an IntegerAttribute. If 256 is mutable, the combo is enabled, addDefaultTIF
     * may swap in the destination's allowed terms, and the default is reselected; otherwise the
     * combo is disabled with the default as its only item. Example: no attribute 31 and 256 not
     * mutable gives a disabled combo holding just DAY. For a custom destination the parent node
     * supplies the attributes.
     */
    private void populateTIFCB()
    {
        tifCB.removeAllItems();
        SecondaryNode secondaryNode = getSelectedDest();
        if (secondaryNode != null)
        {
            OrderAttributes attributes = secondaryNode.getOrderAttributes();

            Object attribute = attributes.get(31);
            String defaultTIFString = "DAY";
            if (attribute instanceof IntegerAttribute)
            {
                int defaultTIF = ((IntegerAttribute) attribute).getInteger();
                defaultTIFString = OEFieldTerm.getDisplayString(defaultTIF);
            }

            tifCB.addItem(defaultTIFString);
            if (attributes.isMutableAttribute(256))
            {
                tifCB.setEnabled(true);

                addDefaultTIF(secondaryNode);
                if (defaultTIFString != null)
                {
                    tifCB.setSelectedItem(defaultTIFString);
                }
                else if (tifCB.getItemCount() > 0)
                {
                    tifCB.setSelectedIndex(0);
                }
            }
            else
            {
                tifCB.setEnabled(false);
            }
        }
    }

    /**
     * The none entry always comes first, and a StringAttribute 173 on the node is added after it
     * and selected. When 64 is mutable, the destination's instructions are appended and the
     * default is reselected. Otherwise the combo is disabled, holding only those one or two
     * entries.
     */
    private void populateInstructionCB()
    {
        instructionCB.removeAllItems();
        SecondaryNode secondaryNode = getSelectedDest();
        if (secondaryNode != null)
        {
            String defaultInstruction = OrderEntryStrings.NONE_STRING;
            instructionCB.addItem(defaultInstruction);

            OrderAttributes attributes = secondaryNode.getOrderAttributes();
            if (attributes != null)
            {

                Object attribute = attributes.get(173);
                if (attribute instanceof StringAttribute)
                {
                    defaultInstruction = ((StringAttribute) attribute).getString();
                    instructionCB.addItem(defaultInstruction);
                    instructionCB.setSelectedItem(defaultInstruction);
                }
                if (attributes.isMutableAttribute(64))
                {
                    instructionCB.setEnabled(true);
                    addDefaultInstructions(secondaryNode);
                    if (defaultInstruction != null)
                    {
                        instructionCB.setSelectedItem(defaultInstruction);
                    }
                    else if (instructionCB.getItemCount() > 0)
                    {
                        instructionCB.setSelectedIndex(0);
                    }
                }
                else
                {
                    instructionCB.setEnabled(false);
                }
            }
        }
    }

    /**
     * Appends the server's OEInstruction list for the destination found by node name. Adds nothing
     * when the destination list or the destination is unavailable.
     */
    private void addDefaultInstructions(SecondaryNode secondaryNode)
    {
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
            OEFieldDestination destination = destinations.findDestination(secondaryNode.getName());
            if (destination != null)
            {
                List<OEInstruction> instructions = destinations.getInstructions(destination);
                for (int i = 0; i < instructions.size(); i++)
                {
                    instructionCB.addItem(instructions.get(i));
                }
            }
        }
    }

    /**
     * For a custom destination the combo stays empty, and getSelectedBrokerStrategy returns the
     * custom strategy instead. Otherwise strategies come from the destination resolved by the
     * selected node's name. Any missing link (no node, no destination list, unresolved name)
     * leaves the combo empty.
     */
    private void populateBrokerCB()
    {
        brokerCB.removeAllItems();
        if (!isCustomDest)
        {
            SecondaryNode secondaryNode = (SecondaryNode) destinationCB.getSelectedItem();
            if (secondaryNode != null)
            {
                OEDestinations destinations = OEServerConnection.getDestinations();
                if (destinations != null)
                {
                    // Normal strategy list.
                    OEFieldDestination destField = AlgoStrategyUtil.getDestination(secondaryNode.getName(), null, false);
                    if (destField != null)
                    {
                        AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destField.getDestination(), null, true, false);
                        brokerCB.setAlgoStrategyList(strategyList);
                    }
                }
            }
        }
    }

    /**
     * Replaces the TIF list with DAY followed by each term whose flag the destination allows,
     * checked through allows, allows2 or allows3. GTD is offered when either of its two flags
     * passes, the same pair termCBActionListener checks. The previous selection is saved before
     * the clear and passed back to setSelectedItem at the end. If the destination is not found,
     * the list is left untouched.
     */
    private void addDefaultTIF(SecondaryNode secondaryNode)
    {
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
            OEFieldDestination destination = destinations.findDestination(secondaryNode.getName());
            if (destination != null)
            {
                Object saveExpire = tifCB.getSelectedItem();
                tifCB.removeAllItems();
                tifCB.addItem("DAY");

                if (destination.allows(128))
                {
                    tifCB.addItem("GTC");
                }
                if (destination.allows(131072))
                {
                    tifCB.addItem("OPG");
                }
                if (destination.allows3(512))
                {
                    tifCB.addItem("FAK");
                }
                if (destination.allows(256))
                {
                    tifCB.addItem("FOK");
                }
                if (destination.allows(262144))
                {
                    tifCB.addItem("IOC");
                }
                if (destination.allows(512) || destination.allows3(8192))
                {
                    tifCB.addItem("GTD");
                }
                if (destination.allows(16384))
                {
                    tifCB.addItem("DAY+");
                }
                if (destination.allows(2048))
                {
                    tifCB.addItem("GTT");
                }
                if (destination.allows2(33554432))
                {
                    tifCB.addItem("GTX");
                }
                if (destination.allows2(256))
                {
                    tifCB.addItem("NOW");
                }
                if (destination.allows2(524288))
                {
                    tifCB.addItem("EXP");
                }
                tifCB.setSelectedItem(saveExpire);
            }
        }
    }

    protected JComboBox initComboBox(String[] options)
    {
        JComboBox cbInit = new JComboBox();
        return initComboBox(cbInit, options);
    }

    /**
     * Applies the shared font and adds any options in order, so null options add nothing. The
     * prototype value makes the preferred width come from that fixed text rather than from the
     * current items, which keeps the width stable as lists are rebuilt.
     */
    protected JComboBox initComboBox(JComboBox cbInit, String[] options)
    {
        // all combo boxes come here
        cbInit.setFont(defaultFont);
        for (int i = 0; (options != null) && (i < options.length); i++)
        {
            cbInit.addItem(options[i]);
        }
        cbInit.setPrototypeDisplayValue("Long Destination 123456789");

        return cbInit;

    }

    /**
     * Called whenever the panel is made visible.
     */
    public void adjustButton()
    {
        if (adjustButton != null)
        {
            adjustButton.setEnabled(true);
        }
    }

    /**
     * Reacts to every item event, selection or deselection, by rebuilding destinations from the
     * order type currently selected.
     */
    protected class OrderTypeListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            populateDestinationCB();
        }
    }

    /**
     * Every event first clears isCustomDest, so a deselection, including the one removeAllItems
     * fires, leaves it false. On selection, initCustomDest must run before the populate calls,
     * because getSelectedDest and populateBrokerCB read the flag it sets.
     */
    protected class DestinationListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            isCustomDest = false;
            int stateChanged = e.getStateChange();
            if (ItemEvent.SELECTED == stateChanged)
            {
                // record whether the selected destination is a custom one
                initCustomDest(((SecondaryNode) e.getItem()).getName());
                populateInstructionCB();
                populateBrokerCB();
                populateTIFCB();
            }
        }
    }

    public int getSelectedTIF()
    {
        String tifString = (String) tifCB.getSelectedItem();
        return OEFieldTerm.getTerm(tifString);
    }

    /**
     * Returns null unless the TIF combo reports GTD.
     */
    public OEFieldDateTime getGTD()
    {
        OEFieldDateTime endDate = null;
        if (tifCB.isGTD())
        {
            endDate = tifCB.getGTDEndDate();
        }
        return endDate;
    }

    /**
     * OEInstruction items yield their instruction text and String items yield themselves. No
     * selection, or any other item type, gives an empty string.
     */
    public String getSelectedInstruction()
    {
        String instructionString = "";
        Object obj = instructionCB.getSelectedItem();
        if (obj instanceof OEInstruction)
        {
            instructionString = ((OEInstruction) obj).getInstruction();
        }
        else if (obj instanceof String)
        {
            instructionString = (String) obj;
        }
        return instructionString;
    }

    /**
     * Returns attributes of the selected node, or of the parent node for a custom destination;
     * that node must exist.
     */
    @Override
    public OrderAttributes getOrderLibraryAttributes()
    {
        SecondaryNode secondaryNode = getSelectedDest();
        return secondaryNode.getOrderAttributes();
    }

    public int getSide()
    {
        String sideString = (String) sideCB.getSelectedItem();
        return OEFieldTradeType.getTradeTypeID(sideString);
    }

    /**
     * Selects the side and disables the combo; nothing in this class re-enables it.
     */
    public void setOverrideSideValue(int side)
    {
        setSide(side);
        sideCB.setEnabled(false);
    }

    /**
     * Writes to the spinner even when the percentage row is not laid out.
     */
    public void setSizePercent(double sizePercent)
    {
        percentageSpinner.setValue(sizePercent);
    }

    /**
     * The spinner value goes through Util.round(percent, 2). If the spinner's visible flag is
     * false, 1.0 is returned regardless of its value; otherwise the rounded value is returned.
     */
    public double getSizePercent()
    {
        double percent = percentageSpinnerModel.getNumber().doubleValue();

        percent = Util.round(percent, 2);

        if (!percentageSpinner.isVisible())
        {
            percent = 1.0;
        }

        return percent;
    }

    /**
     * Showing the panel also enables the adjust button before the superclass call; hiding it
     * leaves the button as it is.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible == true)
        {
            adjustButton(); // Just to make sure it is enabled.
        }

        super.setVisible(visible);
    }

    /**
     * -1 has every bit set in two's complement, so long field 305 carries every flag.
     */
    public static OEFieldLong createAllAccessField()
    {
        int allAccessFlag = -1;
        return new OEFieldLong(305, allAccessFlag);
    }

    /**
     * Builds a ready in-memory Library from five type-4 messages under three names in field 315.
     * The first two names have two destinations each and the third has one. main uses it to show
     * the panel without a server.
     */
    public static Library createDummyLibrary()
    {
        Library library = new Library();

        OEMessage message = OEMessageFactory.createOEMessage(4);
        message.addField(new OEFieldString(315, "name one"));
        message.addField(new OEFieldString(42, "dest one"));
        message.addField(createAllAccessField());
        library.add(message);

        message = OEMessageFactory.createOEMessage(4);
        message.addField(new OEFieldString(315, "name one"));
        message.addField(new OEFieldString(42, "dest two"));
        message.addField(createAllAccessField());
        library.add(message);

        message = OEMessageFactory.createOEMessage(4);
        message.addField(new OEFieldString(315, "name two"));
        message.addField(new OEFieldString(42, "dest one"));
        message.addField(createAllAccessField());
        library.add(message);

        // This entry also carries instruction 173 and a term field, so its node has a default
        // instruction and TIF.
        message = OEMessageFactory.createOEMessage(4);
        message.addField(new OEFieldString(315, "name two"));
        message.addField(new OEFieldString(42, "dest two"));
        message.addField(new OEFieldString(173, "instruction one"));
        message.addField(new OEFieldTerm(0));
        message.addField(createAllAccessField());
        library.add(message);

        message = OEMessageFactory.createOEMessage(4);
        message.addField(new OEFieldString(315, "name three"));
        message.addField(new OEFieldString(42, "dest one"));
        message.addField(new OEFieldString(173, "instruction one"));
        message.addField(new OEFieldTerm(8));
        // Instead of all flags, this entry sets 64 | 0x100, which is 320. The two parts equal the
        // values passed to isMutableAttribute in populateInstructionCB and populateTIFCB.
        int mutableFlag = 64;
        mutableFlag |= 0x100;
        message.addField(new OEFieldLong(305, mutableFlag));
        library.add(message);

        library.setReady(true);

        return library;
    }

    /**
     * On a TIF action with GTD chosen, calls setGTD with showTime true, or false when the
     * destination fails allows(512) but passes allows3(8192). Nothing happens if the destination
     * list or the destination is missing. A destination node must be selected, since its name is
     * read.
     */
    class termCBActionListener implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof TermComboBox)
            {
                TermComboBox cb = (TermComboBox) obj;
                if (cb.isGTD())
                {
                    boolean showTime = true;
                    SecondaryNode secondaryNode = getSelectedDest();
                    OEDestinations destinations = OEServerConnection.getDestinations();
                    if (destinations != null)
                    {
                        OEFieldDestination destination = destinations.findDestination(secondaryNode.getName());
                        if (destination != null)
                        {
                            if (!destination.allows(512)
                                    && destination.allows3(8192))
                            {
                                showTime = false;
                            }
                            cb.setGTD(null, showTime);
                        }
                    }
                }
            }
        }

    }

    class DestinationModel extends DefaultComboBoxModel
    {
        @Override
        public Object getSelectedItem()
        {
            Object returnObject = super.getSelectedItem();
            if (returnObject != null)
            {
                if (returnObject instanceof SecondaryNode)
                {
                    returnObject.toString();
                }
                else
                {
                    returnObject.toString();
                }
            }
            return returnObject;
        }
    }

    /**
     * For a custom destination this is the parent node's name, since getSelectedDest returns the
     * parent; getSelectedCustomDestination gives the custom name.
     */
    public String getSelectedDestination()
    {
        SecondaryNode secondaryNode = getSelectedDest();
        return secondaryNode.getName();
    }

    public String getSelectedCustomDestination()
    {
        if (isCustomDest)
        {
            return customDestName;
        }

        SecondaryNode secondaryNode = getSelectedDest();
        return secondaryNode.getName();
    }

    public String getSelectedBrokerStrategy()
    {
        if (isCustomDest)
        {
            return customDestStrategy;
        }

        return brokerCB.getSelectedStrategyName();
    }

    /**
     * Always reads brokerCB, which populateBrokerCB leaves empty while a custom destination is
     * selected.
     */
    public String getSelectedBrokerStrategyDisplayName()
    {
        return brokerCB.getSelectedStrategyDisplayName();
    }

    public void updatePanelFromAction(SingleOrderAction action)
    {
    }

    public void updateActionFromPanel(SingleOrderAction action)
    {
    }

    /**
     * Non-custom: returns the combo's selection. Custom: searches the selected order type's
     * library nodes for one named like the parent destination. Returns null when nothing matches
     * or no order type is selected.
     */
    private SecondaryNode getSelectedDest()
    {
        SecondaryNode secondaryNode = null;
        if (isCustomDest)
        {
            PrimaryNode primaryNode = (PrimaryNode) orderTypeCB.getSelectedItem();
            if (primaryNode != null)
            {
                Object[] secondaryNodes = library.secondaryKeys(primaryNode);
                for (Object nodeObj : secondaryNodes)
                {
                    SecondaryNode node = (SecondaryNode) nodeObj;
                    if (node.getName().equals(customDestParent.getDestination()))
                    {
                        secondaryNode = node;
                        break;
                    }
                }
            }
        }
        else
        {
            Object selectedDest = destinationCB.getSelectedItem();
            secondaryNode = (SecondaryNode) selectedDest;
        }
        return secondaryNode;
    }

    /**
     * On a hit, records the custom destination's name, parent and strategy; on a miss only the
     * flag changes.
     */
    protected void initCustomDest(String selectedItem)
    {
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedItem);
        isCustomDest = customDest != null;
        if (isCustomDest)
        {
            customDestName = selectedItem;
            customDestParent = customDest.getParentDest();
            customDestStrategy = customDest.getStrategy();
        }
    }

    /**
     * Demo entry point: percentage "50" adds the percentage row at 50, and the dummy library
     * supplies every choice. If the look and feel cannot be set, the exception is ignored and
     * Swing's default remains.
     */
    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }
        ;
        JFrame frame = new JFrame();

        SingleOrderActionPanel singleOrderActionPanel = new SingleOrderActionPanel(null, null, "50", createDummyLibrary());
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(singleOrderActionPanel, BorderLayout.CENTER);
        frame.setSize(400, 500);
        frame.setVisible(true);
    }
}
