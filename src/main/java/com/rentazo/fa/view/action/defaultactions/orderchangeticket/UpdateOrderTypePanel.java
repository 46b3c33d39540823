/*
 * Builds an editor panel for the order type of an action: a header over a labelled combo that
 * lists every entry of OrderTypeConstants.allOrderTypes in sorted order. The constructor builds
 * the controls and then selects the type stored in attribute 27, if there is one.
 * updateActionFromPanel writes the combo's current item back under the same ID.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class UpdateOrderTypePanel extends JPanel {

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String ORDER_TYPE_LABEL = theStringBundle.getString("UOTP_Order_Type");
    private final String UPDATE_ORDER_TYPE_LABEL = theStringBundle.getString("UOTP_Update_Order_Type");

    private JComboBox orderTypeCB = null;

    public UpdateOrderTypePanel(final NeoPlugin action) {
        
        super();
        init();
        
        //set the panel based on the contents of the action
        updatePanelFromAction(action);
    }

    private void init() {
        
        initControls();
        initLayout();
        
        setComponentNames();
        
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls() {
        
        this.orderTypeCB = new JComboBox();
        
        final List<String> items = new ArrayList<String>();
        final String[] allOrderTypes = Arrays.copyOf(OrderTypeConstants.allOrderTypes, OrderTypeConstants.allOrderTypes.length);
        
        for (final String orderType : allOrderTypes) {
            items.add(orderType);
        }
        
        // Sorts in natural String order, which is case-sensitive: uppercase letters sort before
        // lowercase, so Z comes before a.
        Collections.sort(items);
        this.orderTypeCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
    }

    private void initLayout() {

        setLayout(new BorderLayout());
        final CellConstraints cell = new CellConstraints();

        // The label is right-aligned in column 2 and the combo sits in column 4, sized between
        // 225px and 250px; the uneven grow weights of 30 and 70 push the pair left of centre.
        final JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)", "50px, default, 10px"));

        gridPane.add(new JLabel(this.ORDER_TYPE_LABEL), cell.xy(2, 2));
        gridPane.add(this.orderTypeCB, cell.xy(4, 2));

        final NLabel headerLabel = new NLabel(UPDATE_ORDER_TYPE_LABEL);
        headerLabel.setFontBold();

        // BorderLayout places the header across the top and gives the remaining space to the grid.
        add(headerLabel, "North");
        add(gridPane, "Center");
    }

    private void setComponentNames() {
        
        this.orderTypeCB.setName("cb.order.type");
    }

    /**
     * A null action, a null attribute map or a missing attribute 27 leaves the first sorted type
     * selected.
     */
    private void updatePanelFromAction(final NeoPlugin action) {
        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            if (null != attributes) {
                final StringAttribute orderTypeAttribute = (StringAttribute)attributes.get(27);
                
                if (null != orderTypeAttribute) {
                    final String orderType = orderTypeAttribute.getString();
                    // On this non-editable combo, a type that is not in the list is ignored and
                    // the previous selection stays.
                    this.orderTypeCB.setSelectedItem(orderType);
                }
            }
        }
    }

    public void updateActionFromPanel(final NeoPlugin action) {
        
        if (action != null) {
            final OrderAttributes attributes = (OrderAttributes)action.getAttributes();
            
            // Always writes 27 and replaces any existing entry, so an action loaded without one
            // gains the type currently shown, which by default is the first sorted type.
            final StringAttribute orderTypeAttribute = new StringAttribute(27, (String)this.orderTypeCB.getSelectedItem());
            attributes.put(Integer.valueOf(orderTypeAttribute.getID()), orderTypeAttribute);
        }
    }
}
