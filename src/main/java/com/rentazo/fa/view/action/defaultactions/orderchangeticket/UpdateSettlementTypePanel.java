/*
 * Lets the user pick a settlement type for an order change ticket. It converts between the
 * SettlementType enum shown in a combo box and the integer stored under tag 1302 in the action's
 * order attributes. The constructor builds the layout and loads the current value, and
 * updateActionFromPanel writes the selection back. SettlementType.fromValue converts on the way in
 * and getValue on the way out, so both directions use the enum's own integer mapping.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel which provides options for specifying updates to order change tickets.
 */
public class UpdateSettlementTypePanel extends JPanel {
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());
    private static final String SETTLE_TYPE_LABEL = theStringBundle.getString( "UAP_SettleType");
    private static final String UPDATE_SETTLE_TYPE_LABEL = theStringBundle.getString( "UAP_Update_SettleType");
    /**
     * The combo's items are SettlementType constants, which is why getSelectedItem can be cast to
     * that type when writing back.
     */
    private final EnumComboBox<SettlementType> settleTypeCB = new EnumComboBox<SettlementType>(
            SettlementType.class, true);

    public UpdateSettlementTypePanel(NeoPlugin neoPlugin) {
        init();
        updatePanelFromAction(neoPlugin);
    }

    private void init() {
        initLayout();
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());

        CellConstraints cell = new CellConstraints();

        // Extra width is split 30/70 between the outer spacer columns, so the label and combo sit
        // left of centre. The combo column stays between 225 and 250 pixels, in row 2 below a
        // 50-pixel gap.
        JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
                "50px, default, 10px"));

        gridPane.add(new JLabel(SETTLE_TYPE_LABEL), cell.xy(2, 2));
        gridPane.add(settleTypeCB, cell.xy(4, 2));

        NLabel headerLabel = new NLabel(UPDATE_SETTLE_TYPE_LABEL);
        headerLabel.setFontBold();

        this.add(headerLabel, BorderLayout.NORTH);

        this.add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames() {
        settleTypeCB.setName("cb.settleType");
    }

    /**
     * Updates the panel from the specified action.
     *
     * @param action the action
     */
    private void updatePanelFromAction(NeoPlugin action) {
        if (action == null) {
            return;
        }

        OrderAttributes attrs = (OrderAttributes) action.getAttributes();
        if (attrs == null) {
            return;
        }

        // 1302 is the settlement type attribute tag
        IntegerAttribute defaultSettleType = (IntegerAttribute) attrs.get(1302);
        if (defaultSettleType == null) {
            // A missing tag 1302 selects the first entry. A null action or null attributes return
            // earlier and leave the combo as constructed.
            settleTypeCB.setSelectedIndex(0);
        } else {
            // The stored integer is turned back into its enum constant so the combo can match one
            // of its items. Whatever fromValue returns is passed to setSelectedItem as is.
            SettlementType settleType = SettlementType.fromValue(defaultSettleType.getInteger());
            settleTypeCB.setSelectedItem(settleType);
        }
    }

    /**
     * Updates the action from the panel.
     *
     * @param action the action
     */
    public void updateActionFromPanel(NeoPlugin action) {
        if (action == null) {
            return;
        }

        try {
            OrderAttributes attrs = (OrderAttributes) action.getAttributes();
            if (attrs == null) {
                return;
            }

            // A null selection writes nothing, so any earlier tag 1302 value is kept.
            SettlementType settleType = (SettlementType) settleTypeCB.getSelectedItem();
            if (settleType != null) {
                // getValue gives the integer that fromValue reads back in updatePanelFromAction,
                // so a value written here is reloaded as the same constant.
                IntegerAttribute defaultSettleTypeAttribute = new IntegerAttribute(1302, settleType.getValue());
                attrs.put(defaultSettleTypeAttribute.getID(), defaultSettleTypeAttribute);
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, so the caller cannot tell whether the
            // attribute was stored.
            StringOut.printException(ex);
        }
    }
}
