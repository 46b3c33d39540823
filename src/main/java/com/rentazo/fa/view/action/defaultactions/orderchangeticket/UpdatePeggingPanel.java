/*
 * Builds a panel with one combo box of pegging choices, which is loaded from and written back to
 * attribute 30 of an action's order attributes. The constructor lays out the header and combo,
 * then preselects the action's current value, and updateActionFromPanel writes the selection back.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdatePeggingPanel extends JPanel
{
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private final String PEGGING_LABEL = theStringBundle.getString("UPP_Pegging");
    private final String UPDATE_PEGGING_LABEL = theStringBundle.getString("UPP_Update_Pegging");
    private JComboBox peggingCB = null;
    
    public UpdatePeggingPanel( NeoPlugin neoPlugin )
    {
        init();
        updatePanelFromAction( neoPlugin );
    }

    private void init()
    {
        initControls();
        initLayout();
        setComponentNames();
        View.changeFontStatic( this, ActionUtil.actionCreateDefaultFont );
    }

    private void initControls()
    {
        peggingCB = new JComboBox();
        
        List< String > items = new ArrayList< String >();
        items.add( "Midp" );
        items.add( "Primary" );
        items.add( "WinPeg" );
        items.add( "Best" );
        items.add( "Last" );
        items.add( "Market" );
        items.add( "Opening" );
        // Sorting gives the order Best, Last, Market, Midp, Opening, Primary, WinPeg. The first of
        // these shows when the action has no value to load.
        Collections.sort( items );
        
        peggingCB.setModel( new DefaultComboBoxModel( items.toArray( new String[items.size()] ) ) );
    }

    private void initLayout()
    {
        setLayout( new BorderLayout() );
        CellConstraints cell = new CellConstraints();

        // Only row 2 holds content; the 50px and 10px rows are padding, and the two outer grow
        // columns share spare width in a 30 to 70 ratio.
        JPanel gridPane = new JPanel( new FormLayout(
                "10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
                "50px, default, 10px" ));
        gridPane.add( new JLabel( PEGGING_LABEL ), cell.xy( 2, 2 ) );
        gridPane.add( peggingCB, cell.xy( 4, 2 ) );

        NLabel headerLabel = new NLabel( UPDATE_PEGGING_LABEL );
        headerLabel.setFontBold();
        add( headerLabel, BorderLayout.NORTH );
        add( gridPane, BorderLayout.CENTER );
    }

    private void setComponentNames()
    {
        peggingCB.setName( "cb.pegging" );
    }
    
    private void updatePanelFromAction( NeoPlugin action )
    {
        if( action != null )
        {
            OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
            if( orderAttributes != null )
            {
                // 30: restrictions attribute
                StringAttribute restrictionsAttribute = (StringAttribute)orderAttributes.get( 30 );
                // On a non-editable combo, setSelectedItem ignores a string that is not in the
                // list, so an unknown value such as "Midpoint" keeps the current selection, Best.
                if( restrictionsAttribute != null )
                    peggingCB.setSelectedItem( restrictionsAttribute.getString() );
            }
        }
    }

    public void updateActionFromPanel( NeoPlugin action )
    {
        if( action != null )
        {
            // Attribute 30 is written every time, even if the user changed nothing, and
            // orderAttributes must be non-null or put throws NullPointerException.
            OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
            String slectedItem = (String)peggingCB.getSelectedItem();
            StringAttribute restrictionsAttribute = new StringAttribute( 30, slectedItem );
            orderAttributes.put( restrictionsAttribute.getID(), restrictionsAttribute );

        }

    }
}
