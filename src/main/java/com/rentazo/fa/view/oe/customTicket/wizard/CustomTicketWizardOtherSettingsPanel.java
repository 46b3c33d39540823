/*
 * Shows one checkbox that controls whether the Buy and Sell trade buttons are shown or hidden when
 * the selected side changes. It loads that flag from the custom ticket's miscellaneous settings
 * and writes it back to them. shouldShowMiscSettingsPanel decides, from the ticket's security type
 * and the field keys it contains, whether the wizard should offer this panel. The constructors
 * build the components and reset the checkbox, then load from the ticket only when one is given.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Represents the panel included in the Custom Ticket Wizard that allows the user to set any miscellaneous settings for a custom ticket.
 */
public class CustomTicketWizardOtherSettingsPanel extends CustomTicketWizardPanel {

    public static final String TITLE = "Other Settings";

    /**
     * The HTML markup lets the label break onto two lines.
     */
    private static final String TOGGLE_SIDE_BUTTONS = "<html>Show or hide the appropriate Buy and Sell trade buttons <br>when the selected Side changes.";

    private CellConstraints cell = new CellConstraints();
    private NLabel titleLabel = new NLabel(TITLE);
    private JCheckBox toggleTradeButtonsCheckBox = new JCheckBox();
    private JLabel toggleTradeButtonsText = new JLabel(TOGGLE_SIDE_BUTTONS);

    /**
     * Preview constructor with no ticket: nothing is loaded, and loadFromCustomTicket,
     * saveToCustomTicket and shouldShowMiscSettingsPanel all need a non-null customTicket.
     */
    public CustomTicketWizardOtherSettingsPanel() {
        super(null, null);
        initComponents();
        resetDefaults();
    }

    public CustomTicketWizardOtherSettingsPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        initComponents();
        resetDefaults();
        loadFromCustomTicket();
    }

    /**
     * This panel should be shown in the wizard only if the custom ticket contains the following fields, based on the
     * security type.
     */
    public boolean shouldShowMiscSettingsPanel() {

        // Stays false for any security type other than futures, options or stock.
        boolean show = false;

        OECustomTicket.SecurityType securityType = customTicket.getSecurityType();

        // Futures need button.buy.sell plus at least one of six bid, ask or market buttons. For
        // example, button.buy.sell together with button.buy.mkt gives true, while button.buy.mkt
        // alone gives false.
        if (OECustomTicket.SecurityType.FUTURES == securityType) {
            show = customTicket.containsFieldKey("button.buy.sell")
                    && (customTicket.containsFieldKey("button.buy.bid")
                    || customTicket.containsFieldKey("button.sell.bid")
                    || customTicket.containsFieldKey("button.buy.ask")
                    || customTicket.containsFieldKey("button.sell.ask")
                    || customTicket.containsFieldKey("button.buy.mkt")
                    || customTicket.containsFieldKey("button.sell.mkt"));
        } else if (OECustomTicket.SecurityType.OPTIONS == securityType) {
            // Options need a side control (any of three keys) plus any one of 18 buy or sell
            // buttons in the bid, ask, market, open or close variants.
            show = (customTicket.containsFieldKey("button.buy.sell")
                    || customTicket.containsFieldKey("radio.buy.sell")
                    || customTicket.containsFieldKey("field.side.position.combo"))
                    && (customTicket.containsFieldKey("button.buy.bid")
                    || customTicket.containsFieldKey("button.buy.ask")
                    || customTicket.containsFieldKey("button.buy.mkt")
                    || customTicket.containsFieldKey("button.sell.bid")
                    || customTicket.containsFieldKey("button.sell.ask")
                    || customTicket.containsFieldKey("button.sell.mkt")
                    || customTicket.containsFieldKey("button.buy.open")
                    || customTicket.containsFieldKey("button.buy.close")
                    || customTicket.containsFieldKey("button.sell.open")
                    || customTicket.containsFieldKey("button.sell.close")
                    || customTicket.containsFieldKey("button.buy.bid.open")
                    || customTicket.containsFieldKey("button.buy.ask.open")
                    || customTicket.containsFieldKey("button.sell.bid.open")
                    || customTicket.containsFieldKey("button.sell.ask.open")
                    || customTicket.containsFieldKey("button.buy.bid.close")
                    || customTicket.containsFieldKey("button.buy.ask.close")
                    || customTicket.containsFieldKey("button.sell.bid.close")
                    || customTicket.containsFieldKey("button.sell.ask.close"));
        } else if (OECustomTicket.SecurityType.STOCK == securityType) {
            // Stock needs the trade-type combo plus any one of 12 buy, sell, buy-cover or
            // sell-short buttons at bid, ask or market.
            show = customTicket.containsFieldKey("field.tradeType.combo")
                    && (customTicket.containsFieldKey("button.buy.bid")
                    || customTicket.containsFieldKey("button.buy.ask")
                    || customTicket.containsFieldKey("button.buy.mkt")
                    || customTicket.containsFieldKey("button.sell.bid")
                    || customTicket.containsFieldKey("button.sell.ask")
                    || customTicket.containsFieldKey("button.sell.mkt")
                    || customTicket.containsFieldKey("button.buycover.bid")
                    || customTicket.containsFieldKey("button.buycover.ask")
                    || customTicket.containsFieldKey("button.buycover.mkt")
                    || customTicket.containsFieldKey("button.sellshort.bid")
                    || customTicket.containsFieldKey("button.sellshort.ask")
                    || customTicket.containsFieldKey("button.sellshort.mkt"));
        }
        return show;
    }

    @Override
    public void loadFromCustomTicket() {

        // The reset runs first so that the checkbox starts from false before the ticket's value is
        // applied.
        resetDefaults();

        OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
        toggleTradeButtonsCheckBox.setSelected(misc.isToggleTradeButtonsWithSide());
    }

    @Override
    public void saveToCustomTicket() {

        OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
        // The ticket's misc settings are cleared before the flag is written, so the flag set here
        // is applied to a cleared settings object.
        misc.clear();
        misc.setToggleTradeButtonsWithSide(toggleTradeButtonsCheckBox.isSelected());
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    private void initComponents() {

        // Zero margin and a thin empty border line the checkbox up with the first line of the
        // label text.
        initComp(toggleTradeButtonsCheckBox);

        titleLabel.setFontStyle(Font.BOLD, 4);

        // @formatter:off
        FormLayout layout = new FormLayout(
                "10dlu, " +        // column 1
                "default, " +      // column 2
                "10dlu, " +        // column 3
                "left:default:grow, " +  // column 4
                "5dlu",
                "default, " +
                "10dlu, " +
                "top:default");
        // @formatter:on

        JPanel panel = new JPanel(layout);
        // The title spans all five columns; the checkbox and its text share row 3, in columns 2
        // and 4.
        panel.add(titleLabel,                   cell.xyw(1, 1, 5, "C,C"));
        panel.add(toggleTradeButtonsCheckBox,   cell.xy(2, 3));
        panel.add(toggleTradeButtonsText,       cell.xy(4, 3));

        // @formatter:off
        setLayout(new FormLayout(
                "5dlu, " +
                "fill:default:grow, " +
                "5dlu",
                "2dlu, " +
                "fill:default:grow, " +
                "5dlu"));
        // @formatter:on
        add(panel, cell.xy(2, 2));
    }

    private void resetDefaults() {
        // False is the value the checkbox shows whenever no ticket has been loaded.
        toggleTradeButtonsCheckBox.setSelected(false);
    }

    private void initComp(JCheckBox checkbox) {
        // Zero insets remove the default padding around the check mark.
        checkbox.setMargin(new Insets(0, 0, 0, 0));
        checkbox.setBorder(BorderFactory.createEmptyBorder(2, 0, 1, 0));
    }

    /**
     * Preview entry point that uses the system look and feel and the ticket-less constructor.
     */
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the current one stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {
        }

        CustomTicketWizardOtherSettingsPanel panel = new CustomTicketWizardOtherSettingsPanel();

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}
