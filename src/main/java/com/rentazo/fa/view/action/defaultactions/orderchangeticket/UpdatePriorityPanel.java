/*
 * Builds a panel where the user picks an order priority of ECN, SIZE or TIME, stored as an integer
 * in attribute 213 of an action's order attributes. The constructor lays out the header and combo,
 * then maps the action's stored number to a name. updateActionFromPanel maps the chosen name back
 * to a number and writes it.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdatePriorityPanel extends JPanel
{
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private final String PRIORITY_LABEL = theStringBundle.getString("UPP_Priority");
    private final String UPDATE_PRIORITY_LABEL = theStringBundle.getString("UPP_Update_Priority");
    /**
     * Both the switch and updateActionFromPanel refer to entries by index, so the order ECN, SIZE,
     * TIME has to stay as it is; the combo is built directly from this array.
     */
    String[] priorityList = { "ECN", "SIZE", "TIME" };
    private JComboBox priorityCB = null;

    public UpdatePriorityPanel( NeoPlugin neoPlugin )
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
        // The array constructor selects the first entry, ECN, until an action is loaded.
        priorityCB = new JComboBox( priorityList );
    }

    private void initLayout()
    {
        setLayout( new BorderLayout() );
        CellConstraints cell = new CellConstraints();

        JPanel gridPane = new JPanel( new FormLayout(
                "10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
                "50px, default, 10px" ));
        gridPane.add( new JLabel( PRIORITY_LABEL ), cell.xy( 2, 2 ) );
        gridPane.add( priorityCB, cell.xy( 4, 2 ) );

        NLabel headerLabel = new NLabel( UPDATE_PRIORITY_LABEL );
        headerLabel.setFontBold();
        add( headerLabel, BorderLayout.NORTH );
        add( gridPane, BorderLayout.CENTER );
    }

    private void setComponentNames()
    {
        priorityCB.setName( "cb.priority" );
    }
    
    private void updatePanelFromAction( NeoPlugin action )
    {
        if( action != null )
        {
            OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
            if( orderAttributes != null )
            {
                // 213: priority attribute; flags 'E' (69) ECN, 'S'... stored as 90 for SIZE, 84 for TIME
                IntegerAttribute priorityAttribute = (IntegerAttribute)orderAttributes.get( 213 );
                if( priorityAttribute != null )
                {
                    int priority = priorityAttribute.getInteger();
                    String priorityStr = OrderEntryStrings.NONE_STRING;
                    // Only 90 and 84 have their own names, and every other value, 69 included,
                    // shows as ECN. Example: a stored 12 shows as ECN and, if saved unchanged, is
                    // written back as 69.
                    switch( priority )
                    {
                        case 90:
                            priorityStr = priorityList[1];
                            break;
                        case 84:
                            priorityStr = priorityList[2];
                            break;
                        default:
                            priorityStr = priorityList[0];
                            break;
                    }

                    priorityCB.setSelectedItem( priorityStr );
                }
            }
        }
    }

    public void updateActionFromPanel( NeoPlugin action )
    {
        if( action != null )
        {
            OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
            String priority = (String)priorityCB.getSelectedItem();
            // Starts from 69, the ECN value, and replaces it only for TIME (84) or SIZE (90).
            // orderAttributes must be non-null here or put throws NullPointerException.
            IntegerAttribute priorityAttribute = new IntegerAttribute( 213, 69 );
            if( priority.equals( priorityList[2] ) )
                priorityAttribute = new IntegerAttribute( 213, 84 );
            else if( priority.equals( priorityList[1] ) )
                priorityAttribute = new IntegerAttribute( 213, 90 );
            orderAttributes.put( priorityAttribute.getID(), priorityAttribute );
        }

    }
}
