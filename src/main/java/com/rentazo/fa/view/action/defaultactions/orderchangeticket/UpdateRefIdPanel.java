/*
 * Lets the user pick a ref ID for an order change ticket and moves it between a combo box and the
 * action's order attributes under tag 104. The constructor builds the layout and then loads the
 * action's current value into the combo. The caller later calls updateActionFromPanel to write the
 * chosen value back. The combo box is the only state that both directions share.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel which provides options for specifying updates to order change tickets.
 */
public class UpdateRefIdPanel extends JPanel {
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());
    /**
     * Label texts are loaded once per class from the shared default-actions bundle, so a missing
     * key makes getString throw during class initialization.
     */
    private static final String REF_ID_LABEL = theStringBundle.getString( "UAP_RefId");
    private static final String UPDATE_REF_ID_LABEL = theStringBundle.getString( "UAP_Update_RefId");
    private final RefIDComboBox refIDCombo = new RefIDComboBox();

    public UpdateRefIdPanel(NeoPlugin neoPlugin) {
        // This preselection survives only when the action or its attributes are null. Otherwise
        // updatePanelFromAction replaces it, using index 0 when tag 104 is absent.
        refIDCombo.setSelectedItem(OERefIDsData.getDefaultID());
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
        // left of centre. The combo column stays between 225 and 250 pixels, and row 2 holds both
        // controls below a 50-pixel gap.
        JPanel gridPane = new JPanel(new FormLayout(
                "10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
                "50px, default, 10px"));

        gridPane.add(new JLabel(REF_ID_LABEL), cell.xy(2, 2));
        gridPane.add(refIDCombo, cell.xy(4, 2));

        NLabel headerLabel = new NLabel(UPDATE_REF_ID_LABEL);
        headerLabel.setFontBold();

        this.add(headerLabel, BorderLayout.NORTH);

        this.add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames() {
        refIDCombo.setName("cb.refID");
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

        // 104 is the ref id attribute tag
        StringAttribute defaultRefId = (StringAttribute) attrs.get(104);
        if (defaultRefId == null) {
            refIDCombo.setSelectedIndex(0);
        } else {
            refIDCombo.setSelectedItem(defaultRefId);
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

            // A null selection leaves any existing tag 104 value untouched. Otherwise the trimmed
            // text is stored, so " A1 " becomes "A1".
            String refId = (String) refIDCombo.getSelectedItem();
            if (refId != null) {
                refId = refId.trim();
                StringAttribute defaultRefIdAttribute = new StringAttribute(104, refId);
                attrs.put(defaultRefIdAttribute.getID(), defaultRefIdAttribute);
            }
        } catch (Exception ex) {
            // Any exception while reading or storing is printed and swallowed, so the caller gets
            // no signal and the attributes may stay as they were.
            StringOut.printException(ex);
        }
    }
}
