package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor,
                                                                  SymbolTextFieldChangedListener,
                                                                  OCDataReceivedListener {

    /**
     * Static, so every dialog of this class shares this one button and the listeners added to it.
     * Swing lets a component have only one parent, so each panel method that adds it takes it out
     * of any panel it was in before.
     */
    private static final NColoredButton symbolLookupButton = createIconButton("SymbolLookup");
    private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();
    private NJComboBox exchangeCB;
    private CurrencyComboBox currencyCB;
    private SymbolTextField symbolTF;

    private JComboBox expirationCB;
    private JComboBox strikeCB;
    private JTextField issuerTF;
    private JComboBox requireVerificationCB;
    private JFormattedTextField requireSizeVerificationFTF;
    private JFormattedTextField requireOutboundPriceVerificationFTF;
    private JFormattedTextField requireTickIncrementVerificationFTF;
    private JFormattedTextField requireNotionalAmountVerificationFTF;
    private JCheckBox requireVerificationCkB;
    private JCheckBox requireSizeVerificationCkB;
    private JCheckBox requireOutboundPriceVerificationCkB;
    private JCheckBox requireTickIncrementVerificationCkB;
    private JCheckBox requireNotionalAmountVerificationCkB;
    JRadioButton issuerOverrideRB;
    JRadioButton contractOrUnderlierOverrideRB;

    private int action = 0;
    private final CellConstraints cc = new CellConstraints();

    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

    /**
     * Lays out symbolTF, issuerTF, exchangeCB and currencyCB but does not create them, so they
     * must already exist. It also replaces both override radio buttons and registers this dialog
     * as a symbol listener again on each call.
     */
    private JPanel getInstrumentDetailsPanelFutures() {
        // Issuer override starts selected, matching the disabled expiration and strike state
        // below.
        this.issuerOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER_OVERRIDE, true);
        this.contractOrUnderlierOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT_OVERRIDE);
        this.issuerOverrideRB.setFont(LAFSettings.getDefaultFont());
        this.contractOrUnderlierOverrideRB.setFont(LAFSettings.getDefaultFont());
        NSwingUtils.setMargin(this.issuerOverrideRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.contractOrUnderlierOverrideRB, new Insets(0, 0, 0, 0));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.issuerOverrideRB);
        buttonGroup.add(this.contractOrUnderlierOverrideRB);

        // This listener uses expirationCB and strikeCB even though the futures panel never lays
        // them out. Both fields must be created before the radio button is clicked.
        this.issuerOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // JComboBox.setSelectedIndex(0) throws IllegalArgumentException on an empty box,
                // so the reset runs only when there is at least one expiration.
                if (CustomOrderDefaultsDialog.this.expirationCB.getItemCount() > 0) {
                    CustomOrderDefaultsDialog.this.expirationCB.setSelectedIndex(0);
                }
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(false);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });
        this.contractOrUnderlierOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(true);
                // Choosing the contract override enables only expiration. Strike stays disabled in
                // both states.
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });

        // The futures lookup passes a fixed security type of 1. Stocks pass 3, and options ask
        // getSymbolSecurityType().
        this.symbolLookupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, 1);
            }
        });

        // The growing gap in column 2 pushes the lookup button in column 3 to the right edge of
        // the label cell.
        JPanel contractPanel = new JPanel(new FormLayout("default, 1dlu:grow, default, 3dlu", "default"));
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT), this.cc.xy(1, 1));
        contractPanel.add(this.symbolLookupButton, this.cc.xy(3, 1));

        // FormLayout indices start at 1. Odd columns are 5dlu gaps and even columns hold
        // components. With these 11 columns the cells are 2, 4, 6, 8 and 10, with labels in row 2
        // and fields in row 4.
        FormLayout formLayout = new FormLayout("5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu", "2dlu, default, 1dlu, default, 2dlu");
        JPanel panel = new JPanel(formLayout);
        panel.setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panel.add(this.issuerOverrideRB, this.cc.xy(2, 2));
        panel.add(contractPanel, this.cc.xy(4, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), this.cc.xy(6, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(8, 2));
        panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(10, 2));

        panel.add(this.contractOrUnderlierOverrideRB, this.cc.xy(2, 4));
        panel.add(this.symbolTF, this.cc.xy(4, 4));
        panel.add(this.issuerTF, this.cc.xy(6, 4));
        panel.add(this.exchangeCB, this.cc.xy(8, 4));
        panel.add(this.currencyCB, this.cc.xy(10, 4));

        this.symbolTF.addSymbolTextFieldChangedListener(this);
        // Exchange and currency are display-only here; only the UDS panel enables exchangeCB.
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panel;
    }

    private JPanel getInstrumentDetailsPanelStocks() {
        this.symbolLookupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, 3);
            }
        });

        JPanel contractPanel = new JPanel(new BorderLayout());
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SYMBOL), BorderLayout.WEST);
        contractPanel.add(this.symbolLookupButton, BorderLayout.EAST);

        // The growing outer columns split the spare width equally, which keeps the three fields
        // centred.
        FormLayout formLayout = new FormLayout("10dlu:grow, default, 20dlu, default, 20dlu, default, 10dlu:grow", "2dlu, default, 1dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panelBuilder.add(contractPanel, this.cc.xy(2, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(4, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(6, 2));
        panelBuilder.add(this.symbolTF, this.cc.xy(2, 4));
        panelBuilder.add(this.exchangeCB, this.cc.xy(4, 4));
        panelBuilder.add(this.currencyCB, this.cc.xy(6, 4));

        this.symbolTF.addSymbolTextFieldChangedListener(this);
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panelBuilder.getPanel();
    }

    /**
     * Only the enabled state of exchange and currency is set here. The layout comes from
     * fxOrderDefaultsPanel.
     */
    private JPanel getInstrumentDetailsPanelFx() {
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return this.fxOrderDefaultsPanel.getInstrumentDetailsPanelFx();
    }

    private JPanel getInstrumentDetailsPanelUDS() {
        FormLayout formLayout = new FormLayout(
                "10dlu:grow, default, 5dlu, default, 10dlu:grow", "4dlu, default, 4dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_UDS_EXCHANGES));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(2, 2));
        // The prototype value sizes the box to sixteen 'm' characters whatever the items are, so
        // its width does not follow the loaded exchange names.
        this.exchangeCB.setPrototypeDisplayValue("mmmmmmmmmmmmmmmm");
        panelBuilder.add(this.exchangeCB, this.cc.xy(4, 2));

        // This is the only instrument panel where the exchange can be edited.
        this.exchangeCB.setEnabled(true);
        return panelBuilder.getPanel();
    }

    /**
     * Labels use ViewDefaults.dialogFont. The radio buttons use LAFSettings.getDefaultFont().
     */
    public static JLabel createJLabel(final String text) {
        JLabel jLabel = new JLabel(text);
        jLabel.setFont(ViewDefaults.dialogFont);
        return jLabel;
    }

    private JPanel getInstrumentDetailsPanelOptions() {
        this.issuerOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER_OVERRIDE, true);
        this.contractOrUnderlierOverrideRB = new JRadioButton(OrderEntryStrings.CUSTOM_DEFAULT_UNDERLIER_OVERRIDE);
        this.issuerOverrideRB.setFont(LAFSettings.getDefaultFont());
        this.contractOrUnderlierOverrideRB.setFont(LAFSettings.getDefaultFont());
        NSwingUtils.setMargin(this.issuerOverrideRB, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.contractOrUnderlierOverrideRB, new Insets(0, 0, 0, 0));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.issuerOverrideRB);
        buttonGroup.add(this.contractOrUnderlierOverrideRB);

        this.issuerOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (CustomOrderDefaultsDialog.this.expirationCB.getItemCount() > 0) {
                    CustomOrderDefaultsDialog.this.expirationCB.setSelectedIndex(0);
                }
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(false);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });
        this.contractOrUnderlierOverrideRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomOrderDefaultsDialog.this.expirationCB.setEnabled(true);
                CustomOrderDefaultsDialog.this.strikeCB.setEnabled(false);
            }
        });

        this.symbolLookupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSymbolLookupDialog(CustomOrderDefaultsDialog.this.symbolTF, CustomOrderDefaultsDialog.this, getSymbolSecurityType());
            }
        });

        JPanel contractPanel = new JPanel(new BorderLayout());
        contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_UNDERLIER), BorderLayout.WEST);
        contractPanel.add(this.symbolLookupButton, BorderLayout.EAST);

        // Fifteen columns give component cells 2 through 14: override, underlier, issuer,
        // expiration, strike, exchange and currency.
        FormLayout formLayout = new FormLayout("5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu", "2dlu, default, 1dlu, default, 2dlu");
        PanelBuilder panelBuilder = new PanelBuilder(formLayout);
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
        panelBuilder.add(this.issuerOverrideRB, this.cc.xy(2, 2));
        panelBuilder.add(contractPanel, this.cc.xy(4, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), this.cc.xy(6, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRATION), this.cc.xy(8, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_STRIKE), this.cc.xy(10, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), this.cc.xy(12, 2));
        panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CURRENCY), this.cc.xy(14, 2));

        panelBuilder.add(this.contractOrUnderlierOverrideRB, this.cc.xy(2, 4));
        panelBuilder.add(this.symbolTF, this.cc.xy(4, 4));
        panelBuilder.add(this.issuerTF, this.cc.xy(6, 4));
        panelBuilder.add(this.expirationCB, this.cc.xy(8, 4));
        panelBuilder.add(this.strikeCB, this.cc.xy(10, 4));
        panelBuilder.add(this.exchangeCB, this.cc.xy(12, 4));
        panelBuilder.add(this.currencyCB, this.cc.xy(14, 4));

        this.symbolTF.addSymbolTextFieldChangedListener(this);
        // Expiration and strike start disabled because the issuer override starts selected. The
        // radio listeners change them only after a click.
        this.expirationCB.setEnabled(false);
        this.strikeCB.setEnabled(false);
        this.exchangeCB.setEnabled(false);
        this.currencyCB.setEnabled(false);
        return panelBuilder.getPanel();
    }

    /**
     * The layout depends on action. When action is 1, a checkbox column comes before each label.
     * Otherwise each row is label, field, clear button. action must be set before this is called.
     */
    private JPanel getVerificationSettingsPanel() {
        // create layout
        PanelBuilder panelBuilder = null;
        FormLayout formLayout = null;

        // Options, futures and UDS get 9 rows, with content in rows 2, 4, 6 and 8. Every other
        // type gets 11 rows, leaving row 10 for the notional amount check.
        if (this.action == 1) {
            if (isOptionsPanel()) {
                // Columns: checkbox 2, label 4 (grows), field 6, clear button 8, with a 1dlu gap
                // between field and button.
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else if (isFuturesPanel() || isUDSPanel()) {
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else {
                formLayout = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            }
            // The growing 2dlu rows take any extra height, so the rows spread out and the
            // components keep their preferred height.
            panelBuilder = new PanelBuilder(formLayout);
            panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_VERIFICATION_SETTINGS));
            panelBuilder.add(this.requireVerificationCkB, this.cc.xy(2, 2));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_VERIFICATION), this.cc.xy(4, 2));
            panelBuilder.add(this.requireVerificationCB, this.cc.xy(6, 2));
            JButton button = getClearDefaultButton(this.requireVerificationCB, "[general]");
            // Buttons are appended in row order. Each call of this method adds another full set to
            // clearDefaultButtonVector.
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 2));

            panelBuilder.add(this.requireSizeVerificationCkB, this.cc.xy(2, 4));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_SIZE_VERIFICATION), this.cc.xy(4, 4));
            panelBuilder.add(this.requireSizeVerificationFTF, this.cc.xy(6, 4));
            button = getClearDefaultButton(this.requireSizeVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 4));

            panelBuilder.add(this.requireOutboundPriceVerificationCkB, this.cc.xy(2, 6));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_OUTBOUND_PRICE_VERIFICATION), this.cc.xy(4, 6));
            panelBuilder.add(this.requireOutboundPriceVerificationFTF, this.cc.xy(6, 6));
            button = getClearDefaultButton(this.requireOutboundPriceVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 6));

            panelBuilder.add(this.requireTickIncrementVerificationCkB, this.cc.xy(2, 8));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_TICK_INCREMENT_VERIFICATION), this.cc.xy(4, 8));
            panelBuilder.add(this.requireTickIncrementVerificationFTF, this.cc.xy(6, 8));
            button = getClearDefaultButton(this.requireTickIncrementVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(8, 8));

            // Notional amount is laid out only for stocks. Any other type that reaches the 11-row
            // layout leaves row 10 empty.
            if (isStockPanel()) {
                panelBuilder.add(this.requireNotionalAmountVerificationCkB, this.cc.xy(2, 10));
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_NOTIONAL_AMOUNT_VERIFICATION), this.cc.xy(4, 10));
                panelBuilder.add(this.requireNotionalAmountVerificationFTF, this.cc.xy(6, 10));
                button = getClearDefaultButton(this.requireNotionalAmountVerificationFTF, "[general]");
                this.clearDefaultButtonVector.add(button);
                panelBuilder.add(button, this.cc.xy(8, 10));
            }
        } else {
            if (isOptionsPanel()) {
                // Columns: label 2 (grows), field 4, clear button 6.
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else if (isFuturesPanel() || isUDSPanel()) {
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            } else {
                formLayout = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu", "2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow, default, 2dlu:grow");
            }
            panelBuilder = new PanelBuilder(formLayout);
            panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_VERIFICATION_SETTINGS));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_VERIFICATION), this.cc.xy(2, 2));
            panelBuilder.add(this.requireVerificationCB, this.cc.xy(4, 2));
            JButton button = getClearDefaultButton(this.requireVerificationCB, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 2));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_SIZE_VERIFICATION), this.cc.xy(2, 4));
            panelBuilder.add(this.requireSizeVerificationFTF, this.cc.xy(4, 4));
            button = getClearDefaultButton(this.requireSizeVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 4));

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_OUTBOUND_PRICE_VERIFICATION), this.cc.xy(2, 6));
            panelBuilder.add(this.requireOutboundPriceVerificationFTF, this.cc.xy(4, 6));
            button = getClearDefaultButton(this.requireOutboundPriceVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 6));
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_TICK_INCREMENT_VERIFICATION), this.cc.xy(2, 8));
            panelBuilder.add(this.requireTickIncrementVerificationFTF, this.cc.xy(4, 8));
            button = getClearDefaultButton(this.requireTickIncrementVerificationFTF, "[general]");
            this.clearDefaultButtonVector.add(button);
            panelBuilder.add(button, this.cc.xy(6, 8));

            if (isStockPanel()) {
                panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_NOTIONAL_AMOUNT_VERIFICATION), this.cc.xy(2, 10));
                panelBuilder.add(this.requireNotionalAmountVerificationFTF, this.cc.xy(4, 10));
                button = getClearDefaultButton(this.requireNotionalAmountVerificationFTF, "[general]");
                this.clearDefaultButtonVector.add(button);
                panelBuilder.add(button, this.cc.xy(6, 10));
            }
        }
        // formLayout and panelBuilder are assigned on every branch above, so the null starting
        // values never reach here.
        return panelBuilder.getPanel();
    }
}
