/*
 * Lets the user pick a settlement currency for an order change ticket and moves it between a
 * currency combo box and the action's order attributes under tag 1216. The constructor builds the
 * layout and loads the current value. updateActionFromPanel later writes the selection back as the
 * selected currency's name. The combo box is the only state that both directions share.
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
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel which provides options for specifying updates to order change tickets.
 */
public class UpdateSettlementCurrencyPanel extends JPanel {
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class
            .getName());
    private static final String SETTLECCY_LABEL = theStringBundle.getString( "UAP_SettleCcy");
    private static final String UPDATE_SETTLECCY_LABEL = theStringBundle.getString( "UAP_Update_SettleCcy");
    private final ActiveCurrencyComboBox settleCcyCB = new ActiveCurrencyComboBox(true);

    public UpdateSettlementCurrencyPanel(NeoPlugin neoPlugin) {
        init();
        // With a null action or null attributes nothing is selected here, so the combo keeps
        // whatever selection it had after construction.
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

        // Extra width is split 30/70 between the outer spacer columns, so the controls sit left of
        // centre. The combo column is held between 225 and 250 pixels, and row 2 holds the
        // controls below a 50-pixel top gap.
        JPanel gridPane = new JPanel(new FormLayout("10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
                "50px, default, 10px"));

        gridPane.add(new JLabel(SETTLECCY_LABEL), cell.xy(2, 2));
        gridPane.add(settleCcyCB, cell.xy(4, 2));

        NLabel headerLabel = new NLabel(UPDATE_SETTLECCY_LABEL);
        headerLabel.setFontBold();

        this.add(headerLabel, BorderLayout.NORTH);

        this.add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames() {
        settleCcyCB.setName("cb.settleCcy");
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

        // 1216 is the settlement currency attribute tag
        StringAttribute defaultsettleCcy = (StringAttribute) attrs.get(1216);
        if (defaultsettleCcy == null) {
            // When tag 1216 is missing the first entry is chosen. Otherwise the attribute's
            // toString text is handed to setSelectedCurrency to be matched.
            settleCcyCB.setSelectedIndex(0);
        } else {
            settleCcyCB.setSelectedCurrency(defaultsettleCcy.toString());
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

            // If getSelectedCurrency returns null, the getName call throws and the catch below
            // leaves the attributes unchanged. A null name is skipped by the check that follows.
            String settleCcy = settleCcyCB.getSelectedCurrency().getName();
            if (settleCcy != null) {
                settleCcy = settleCcy.trim();
                // The trimmed name is wrapped in a new attribute and put under that attribute's
                // own ID, 1216, so " USD " would be stored as "USD".
                StringAttribute defaultsettleCcyAttribute = new StringAttribute(1216, settleCcy);
                attrs.put(defaultsettleCcyAttribute.getID(), defaultsettleCcyAttribute);
            }
        } catch (Exception ex) {
            // Exceptions are printed rather than rethrown, so a failed update is silent to the
            // caller.
            StringOut.printException(ex);
        }
    }
}
