package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * JPanel containing options for updating the order change ticket side.
 */
class UpdateSidePanel extends JPanel {
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    private final String UPDATE_SIDE_COMMAND = theStringBundle.getString("OTAP_Update_Side");
    private JRadioButton buyRadio;
    private JRadioButton buyCoverRadio;
    private JRadioButton sellRadio;
    private JRadioButton sellShortRadio;
    private JRadioButton ssxRadio;

    public UpdateSidePanel(NeoPlugin neoPlugin) {
        init();
        updatePanelFromAction(neoPlugin);
    }

    private void init() {
        initControls();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls() {
        // All five buttons share one group, so at most one side is selected at a time.
        ButtonGroup group = new ButtonGroup();

        // create the radio buttons used for changing the side
        buyRadio = createRadio("Buy", "radio.buy", group);
        buyCoverRadio = createRadio("Buy Cover", "radio.buycover", group);
        sellRadio = createRadio("Sell", "radio.sell", group);
        sellShortRadio = createRadio("Sell Short", "radio.sellshort", group);
        ssxRadio = createRadio("SSX", "radio.ssx", group);

        CellConstraints cell = new CellConstraints();
        // The radios sit in column 2 on even rows 2 to 10, with 2dlu spacer rows between them.
        // Spare height splits 25/75, so 40 spare pixels put 10 above the buttons and 30 below.
        JPanel panel = new JPanel(new FormLayout(
                "10dlu:grow(25), left:default:grow(25),10dlu:grow(50)",
                "10dlu:grow(25), default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 10dlu:grow(75)"));

        panel.add(buyRadio, cell.xy(2, 2));
        panel.add(buyCoverRadio, cell.xy(2, 4));
        panel.add(sellRadio, cell.xy(2, 6));
        panel.add(sellShortRadio, cell.xy(2, 8));
        panel.add(ssxRadio, cell.xy(2, 10));

        NLabel headerLabel = new NLabel(UPDATE_SIDE_COMMAND);
        headerLabel.setFontBold();

        this.setLayout(new BorderLayout());
        this.add(headerLabel, BorderLayout.NORTH);

        this.add(panel, BorderLayout.CENTER);
    }

    /**
     * Creates an unselected <code>JRadioButton</code> with the specified text
     * and assigns it the specified name and button group.
     *
     * @param text  the text label for the button
     * @param qaname the assigned name for the button
     * @param group the button group to which the button will be added
     * @return the <code>JRadioButton</code> created
     */
    private JRadioButton createRadio(String text, String qaname, ButtonGroup group) {
        JRadioButton radio = new JRadioButton(text);
        radio.setName(qaname);
        // Every button starts unselected; the only initial choice comes from
        // updatePanelFromAction.
        radio.setSelected(false);
        NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
        group.add(radio);
        return radio;
    }

    /**
     * Selects the appropriate side radio button based on the side found in the
     * action's attributes.
     *
     * @param action the action which contains the order data to be changed
     */
    private void updatePanelFromAction(NeoPlugin action) {
        // default to buy
        buyRadio.setSelected(true);

        // A null action, null attributes, a missing tag 26 or a side code not in the switch all
        // leave Buy selected from the line above.
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                // 26 is the side attribute tag
                IntegerAttribute attr = (IntegerAttribute) attributes.get(26);
                if (attr != null) {
                    int side = attr.getInteger();

                    // These codes must mirror the ones written in updateActionFromPanel: 1 Buy, 99
                    // Buy Cover, 2 Sell, 3 Sell Short, 6 SSX.
                    switch (side) {
                        case 1:
                            buyRadio.setSelected(true);
                            break;

                        case 99:
                            buyCoverRadio.setSelected(true);
                            break;

                        case 2:
                            sellRadio.setSelected(true);
                            break;

                        case 3:
                            sellShortRadio.setSelected(true);
                            break;

                        case 6:
                            ssxRadio.setSelected(true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Updates the action's side attribute using the selected side radio button.
     *
     * @param action the action which contains the order data to be changed
     */
    public void updateActionFromPanel(NeoPlugin action) {
        // When the action and its attributes exist, tag 26 is always written, replacing any
        // existing value.
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                // determine the side that has been selected
                int side = 0;
                // Side stays 0 only when no button is selected, and that 0 is still written.
                if (buyRadio.isSelected()) {
                    side = 1;
                } else if (buyCoverRadio.isSelected()) {
                    side = 99;
                } else if (sellRadio.isSelected()) {
                    side = 2;
                } else if (sellShortRadio.isSelected()) {
                    side = 3;
                } else if (ssxRadio.isSelected()) {
                    side = 6;
                }

                // update the side attribute
                attributes.put(new IntegerAttribute(26, side));
            }
        }
    }
}
