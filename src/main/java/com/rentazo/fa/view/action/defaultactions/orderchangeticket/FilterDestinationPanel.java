/*
 * Swing panel for choosing which order destinations an action excludes, using an available list
 * and an excluded list. Names move between the lists with the two arrow buttons or through the
 * DNDListener callbacks. The available list starts with the server's destination display names,
 * with duplicates and one fixed name removed. The constructor then moves the action's saved
 * exclusions (attribute 241) across. updateActionFromPanel writes the excluded list back to the
 * same attribute. addComponents must run before any other method, because it creates the lists and
 * buttons that every later method uses.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * FilterDestinationPanel displays the available and excluded destinations.
 */
public class FilterDestinationPanel extends JPanel implements ActionListener,
                    DNDListener
{
    /**
     * Both bundles are loaded once for the class, and the label and command strings below are read
     * from them at class initialisation.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler (
                "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    private static ResourceBundle actionStringBundle = ResourceBundle.getBundle (
                DefaultActionsLangBundle.class.getName() );
    /**
     * java.util.ResourceBundle.getString throws MissingResourceException for an absent key, so a
     * missing key fails class initialisation.
     */
    private static final String FILTER_DESTINATION_COMMAND = actionStringBundle.getString ( "OTAP_Filter_Destination" );
    private static final String DESTINATIONS_AVAILABLE_STR = theStringBundle.getString ( "OETDPP_DestinationsAvailable" );
    private static final String AVAIL_DESTINATION_LABEL = actionStringBundle.getString ( "BAP_AvailableDestinationsLabel" );
    private static final String EXCLUDE_DESTINATION_LABEL = actionStringBundle.getString ( "BAP_ExcludeDestinationLabel" );
    /**
     * These two strings are also the buttons' action commands that actionPerformed matches. They
     * must differ, or the exclude test will catch include clicks.
     */
    private static final String INCLUDE_STR = actionStringBundle.getString ( "BAP_Remove_String" );
    private static final String EXCLUDE_STR = actionStringBundle.getString ( "BAP_Add_String" );
    private final Icon excludeIcon = ViewDefaults.getMoveRightImageIcon();
    private final Icon includeIcon = ViewDefaults.getMoveLeftImageIcon();
    private JButton excludeButton;
    private JButton includeButton;
    private NLabel availDestinationLabel;
    private NLabel excludeDestinationLabel;
    private SelectedStringsDNDList availableDestinationList = null;
    private SelectedStringsDNDList excludedDestinationList = null;
    /**
     * One constraints object is reused for every grid placement in initAvailDestPanel.
     */
    private final CellConstraints cell = new CellConstraints();
    /**
     * Holds each server display name once, in first-seen order; it is what fills the available
     * list.
     */
    private Vector<String> destinationNames = new Vector<String>();
    String excludedCountTag;
    String excludedTag;

	/**
     * Constructor for the FilterDestinationPanel class.
     */

    public FilterDestinationPanel ( NeoPlugin action )
    {
        super();
        // Must come first: updatePanelFromAction only moves entries once excludedDestinationList
        // exists, and silently does nothing while it is null.
        addComponents();
        updatePanelFromAction ( action );
    }

    /**
     * Adds the Components to this panel.
     */
    private void addComponents()
    {
        // Add the Available and Exclude destinations
        JPanel topPanel = new JPanel ( new BorderLayout() );
        // Creates the lists, labels and buttons, so it must run before setComponentNames, which
        // dereferences them.
        JPanel destsPanel = createDestinationsAvailablePanel();
        topPanel.add ( destsPanel, BorderLayout.CENTER );
        // put the topPanel in a panel with an empty border
        JPanel mainPanel = new JPanel ( new BorderLayout() );
        mainPanel.setBorder ( new EmptyBorder ( 5, 5, 5, 5 ) );
        // do not add the destsPanel as it's added to the topPanel above
        mainPanel.add ( topPanel, BorderLayout.NORTH );
        // bold the outline header
        NLabel headerLabel = new NLabel ( FILTER_DESTINATION_COMMAND );
        headerLabel.setFontBold();
        // add two components, the header and the wrapped panel
        setLayout ( new BorderLayout() );
        setBorder ( new EmptyBorder ( 5, 5, 5, 5 ) );
        add ( headerLabel, BorderLayout.NORTH );
        add ( mainPanel, BorderLayout.CENTER );
        setComponentNames();
        View.changeFontStatic ( mainPanel, ActionUtil.actionCreateDefaultFont );
        View.changeFontStatic ( headerLabel, ActionUtil.actionCreateDefaultFont );
    }

    /**
     * Set Component Names for the Components on this window.
     */
    private void setComponentNames()
    {
        excludeButton.setName ( "button.dest.exclude" );
        includeButton.setName ( "button.dest.include" );
        excludeButton.setName ( "button.exclude" );
        includeButton.setName ( "button.include" );
        availableDestinationList.setName ( "list.available.dests" );
        excludedDestinationList.setName ( "list.excluded.dests" );
    }

    private JPanel createDestinationsAvailablePanel()
    {
        JPanel destsPanel = new JPanel ( new BorderLayout() );
        destsPanel.setBorder ( ViewUtil.getTitleBorder ( DESTINATIONS_AVAILABLE_STR ) );
        // With no destinations from the server, both lists start empty.
        OEDestinations destinations = OEServerConnection.getDestinations();
        if ( destinations != null )
        {
            Vector<String> list = destinations.getDestinationDisplayNames();
            for ( String displayName : list )
            {
                // Skips repeats, so ["A","B","A"] becomes ["A","B"].
                if ( !destinationNames.contains ( displayName ) )
                    destinationNames.add ( displayName );
            }
            // This one name is never offered in the available list, whatever the server returns.
            destinationNames.remove ( "JPMS-FLEX" );
        }
        // Must run before the two setFontBold calls below, since it is what creates both labels.
        JPanel availDestPanel = initAvailDestPanel ( destinationNames );
        availDestinationLabel.setFontBold();
        excludeDestinationLabel.setFontBold();

        destsPanel.add ( availDestPanel );
        return destsPanel;
    }

    /**
     * This method initializes the components in the 
     * Available Destination Panel.
     * 
     * @return Panel of the available Destination List
     */
    private JPanel initAvailDestPanel ( List<String> destinationNames )
    {
        availDestinationLabel =
            new NLabel ( AVAIL_DESTINATION_LABEL );
        availableDestinationList =
            new SelectedStringsDNDList ( true, this );
        availableDestinationList.addElements ( destinationNames );
        availableDestinationList.setVisibleRowCount ( 12 );
        JScrollPane availScroll = new JScrollPane ( availableDestinationList );
        availScroll.setVerticalScrollBarPolicy ( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        excludeDestinationLabel =
            new NLabel ( EXCLUDE_DESTINATION_LABEL );
        excludedDestinationList =
            new SelectedStringsDNDList ( true, this );
        excludedDestinationList.setVisibleRowCount ( 12 );
        JScrollPane excludeScroll = new JScrollPane ( excludedDestinationList );
        excludeScroll.setVerticalScrollBarPolicy ( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        includeButton = new JButton ( includeIcon );
        includeButton.setActionCommand ( INCLUDE_STR );
        excludeButton = new JButton ( excludeIcon );
        excludeButton.setActionCommand ( EXCLUDE_STR );
        JPanel availPanel = new JPanel ( new BorderLayout() );
        availPanel.add ( availScroll, BorderLayout.CENTER );
        // The growing first and last rows centre the two buttons vertically, with a 5dlu gap
        // between them in rows 2 and 4.
        JPanel buttonPanel =
            new JPanel ( new FormLayout ( "fill:default",
                                          "default:grow, default, 5dlu, default, default:grow" ) );
        buttonPanel.add ( excludeButton, cell.xy ( 1, 2 ) );
        buttonPanel.add ( includeButton, cell.xy ( 1, 4 ) );
        // Two growable 75dlu list columns sit either side of the button column. Row 1 holds the
        // labels and row 3 the lists, and the button panel spans all three rows.
        JPanel listPanel =
            new JPanel ( new FormLayout ( "fill:75dlu:grow, 5dlu, default, 5dlu, fill:75dlu:grow",
                                          "default, 1dlu, fill:default:grow" ) );
        listPanel.add ( availDestinationLabel, cell.xy ( 1, 1 ) );
        listPanel.add ( availPanel, cell.xy ( 1, 3 ) );
        listPanel.add ( buttonPanel, cell.xywh ( 3, 1, 1, 3 ) );
        listPanel.add ( excludeDestinationLabel, cell.xy ( 5, 1 ) );
        listPanel.add ( excludeScroll, cell.xy ( 5, 3 ) );
        JPanel bottomPanel =
            new JPanel ( new FormLayout ( "5px, fill:default:grow, 5px",
                                          "fill:default:grow, 5dlu, default" ) );
        bottomPanel.add ( listPanel, cell.xy ( 2, 1 ) );
        excludeButton.addActionListener ( this );
        includeButton.addActionListener ( this );
        // Each list is paired with the button that moves entries out of it, so its double-click
        // acts like that button.
        excludedDestinationList.setDoubleClickButton ( includeButton );
        availableDestinationList.setDoubleClickButton ( excludeButton );
        // mark the available list as adjusting while a key is pressed on it
        availableDestinationList.addKeyListener ( new KeyListener()
        {
            public void keyTyped ( KeyEvent e )
            {
                // do nothing
            }

            public void keyReleased ( KeyEvent e )
            {
                // do nothing
            }

            public void keyPressed ( KeyEvent e )
            {
                availableDestinationList.setValueIsAdjusting ( true );
            }
        } );
        return bottomPanel;
    }

    /**
     * Moves the action's excluded destinations into the excluded list.
     */
    public void updatePanelFromAction ( NeoPlugin action )
    {
        if ( action != null )
        {
            OrderAttributes attributes = ( OrderAttributes ) action.getAttributes();
            // Get the string attribute 
            StringAttribute excludedDestinations =
                ( StringAttribute ) attributes.get ( 241 );
            // Runs before the lists exist only if called from outside; with a null excluded list
            // nothing moves.
            if ( excludedDestinations != null &&
                    excludedDestinationList != null )
            {
                Collection<Object> collection = excludedDestinations.getValueSet();
                if ( collection != null )
                {
                    Iterator<Object> iter = collection.iterator();
                    while ( iter.hasNext() )
                    {
                        String destStr = ( String ) iter.next();
                        // Only names currently in the available list are moved. A saved name that
                        // is not offered, such as the name removed above, is not shown, so a later
                        // updateActionFromPanel writes back only the shown names.
                        boolean removed = availableDestinationList.removeElement ( destStr );
                        if ( removed )
                            excludedDestinationList.addElement ( destStr );
                    }
                }
            }
        }
    }

    public void updateActionFromPanel ( NeoPlugin action )
    {
        if ( action != null )
        {
            OrderAttributes attributes = ( OrderAttributes ) action.getAttributes();
            // Builds attribute 241 from the excluded list in display order, using the first name
            // as its single value ("" when empty) and the whole list as its value set. For
            // example, ["X","Y"] gives value "X" and set {X, Y}.
            List<String> exDestList = excludedDestinationList.getStrings();
            StringAttribute exDestAttr =
                new StringAttribute ( 241,
                                      exDestList.isEmpty() ? "" : exDestList.get ( 0 ),
                                      true,
                                      exDestList.toArray() );
            // Replaces any earlier attribute stored under the same ID.
            attributes.put ( exDestAttr.getID(), exDestAttr );
        }
    }

    /**
     * DNDListener callback that moves the selected available names into the excluded list. A drop
     * onto the available list itself is ignored, and any other non-null target is treated as the
     * excluded list.
     */
    public void addItemsToDestination ( JComponent destComp )
    {
        if ( ( destComp != null ) &&
                ( destComp != availableDestinationList ) )
        {
            List<String> selectedDestinations =
                availableDestinationList.getSelectedValuesList();
            int[] selectedIndices = availableDestinationList.getSelectedIndices();
            excludedDestinationList.clearSelection();
            for ( String destination : selectedDestinations )
            {
                // Blank or null entries are skipped and stay where they are.
                if ( destination == null || destination.length() == 0 )
                    continue;
                excludedDestinationList.addElement ( destination );
                availableDestinationList.removeElement ( destination );
            }
            if ( selectedIndices.length > 0 )
            {
                // Reselects at the first old index, clamped to the new last row. For example, with
                // 5 entries and index 4 moved, 4 remain and row 3 is selected.
                int selectedIndex = selectedIndices[0];
                if ( selectedIndex >= availableDestinationList.elementCount() )
                    selectedIndex = availableDestinationList.elementCount() - 1;
                availableDestinationList.setSelectedIndex ( selectedIndex );
            }
        }
    }

    /**
     * The reverse move: selected excluded names go back to the available list, and each one is
     * selected there as it is added.
     */
    public void removeItemsFromSource()
    {
        List<String> excludedDestinations = excludedDestinationList.getSelectedValuesList();
        int[] selectedIndices = excludedDestinationList.getSelectedIndices();
        availableDestinationList.clearSelection();
        for ( String destination : excludedDestinations )
        {
            if ( destination == null || destination.length() <= 0 )
                continue;
            availableDestinationList.addElement ( destination );
            excludedDestinationList.removeElement ( destination );
            availableDestinationList.setSelectedValue ( destination, true );
        }
        if ( selectedIndices.length > 0 )
        {
            // Same clamping as in addItemsToDestination, applied to the excluded list.
            int selectedIndex = selectedIndices[0];
            if ( selectedIndex >= excludedDestinationList.elementCount() )
                selectedIndex = excludedDestinationList.elementCount() - 1;
            excludedDestinationList.setSelectedIndex ( selectedIndex );
        }
    }

    /**
     * Dispatches on the button's action command; any other command is only printed to standard
     * output.
     */
    public void actionPerformed ( ActionEvent e )
    {
        String actionCommand = e.getActionCommand();
        if ( EXCLUDE_STR.equals ( actionCommand ) )
            addItemsToDestination ( excludedDestinationList );
        else if ( INCLUDE_STR.equals ( actionCommand ) )
            removeItemsFromSource();
        else
            System.out.println ( "Unexpected action command: " + actionCommand );
    }
}
