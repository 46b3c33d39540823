/*
 * Wizard page that edits a custom ticket's notional value settings: the currency, the price used
 * to turn notional value into quantity, the spinner increment, and whether k and m multipliers are
 * accepted. Both constructors build the widgets, apply defaults and, when a ticket is given, load
 * its saved settings. saveToCustomTicket clears the ticket's settings and writes the current
 * widget values back. checkValid gathers the ticket's row or column keys plus its button bar keys
 * and rejects the page when a notional value field has no size field, showing the reason in a red
 * label below the form.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValuePrice;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CustomTicketWizardNotionalValuePanel extends CustomTicketWizardPanel {
    public static final String TITLE = "Notional Value";
    public static final String CURRENCY_LABEL = "Notional Value Currency";
    public static final String INCREMENT_LABEL = "Notional Spinner Increment Size";
    public static final String PRICE_LABEL = "Price for Quantity Calculation";

    public static final String SUPPORT_K_M_LABEL = "Enable k = x1000 m = x1000000";

    private NLabel titleLabel = new NLabel(TITLE);
    private CurrencyCodeComboBox currencyCombo;
    private JComboBox priceCombo;
    private SpinnerSkin.StyledNumberSpinner incrementField;
    private JCheckBox supportKMCheckBox;

    private JLabel roundingPreferencesMovedLabel = new JLabel("<html>Rounding Settings have moved to General Preferences > Order Defaults.<html>");

    private NLabel errorLabel = new NLabel();

    /**
     * Passes a null wizard and ticket and skips loading, so the page shows defaults only.
     * hasSideSelectorField tolerates the null ticket, so the price list is built without
     * side-selector entries.
     */
    public CustomTicketWizardNotionalValuePanel() {
        super(null, null);
        initComponents();
        resetDefaults();
    }

    /**
     * Gives the widgets fixed names so they can be found by name. It needs the widgets to exist,
     * which is why initComponents calls it last.
     */
    private void addComponentNames() {
        currencyCombo.setName("combo.currency");
        priceCombo.setName("combo.price");
        incrementField.setName("spinner.increment.size");
        supportKMCheckBox.setName("checkbox.support.km");
    }

    /**
     * Order matters: widgets must exist before resetDefaults fills them, and the ticket's values
     * are loaded last so they override the defaults.
     */
    public CustomTicketWizardNotionalValuePanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        initComponents();
        resetDefaults();
        loadFromCustomTicket();
    }

    /**
     * Resetting first means a null currency or price in the settings leaves the default selected,
     * not a choice from an earlier load.
     */
    public void loadFromCustomTicket() {
        resetDefaults();
        OECustomTicket.NotionalValueSettings settings = customTicket.getNotionalValueSettings();
        Currency currencyFromCustomTicket = settings.getCurrency();

        if (currencyFromCustomTicket != null) {
            currencyCombo.setSelectedCurrency(currencyFromCustomTicket);
        }

        // Default is always 'last'
        NotionalValuePrice tickerPrice = settings.getPriceField();
        if (tickerPrice != null) {
            priceCombo.setSelectedItem(tickerPrice);
        }

        // Set unconditionally; the spinner model limits it to 1 through 10,000,000.
        incrementField.setValue(settings.getSpinnerIncrement());

        // Should we support k and m
        supportKMCheckBox.setSelected(settings.isKmMultiplierEnabled());
    }

    /**
     * Clearing first means only non-null selections are written. A null combo selection leaves
     * that setting in whatever state clear produces.
     */
    public void saveToCustomTicket() {
        OECustomTicket.NotionalValueSettings settings = customTicket.getNotionalValueSettings();
        settings.clear();

        Currency notionalValueCurrency = currencyCombo.getSelectedCurrency();
        if (notionalValueCurrency != null) {
            settings.setCurrency(notionalValueCurrency);
        }

        NotionalValuePrice priceType = (NotionalValuePrice) priceCombo.getSelectedItem();
        if (priceType != null) {
            settings.setPriceField(priceType);
        }

        // Pushes text typed but not yet committed into the spinner's value. If the text does not
        // parse, the trace is printed and the value the spinner already held is read below.
        try {
            incrementField.commitEdit();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        Object valueObj = incrementField.getValue();
        // The instanceof check skips a null or non-numeric value. intValue truncates, so 150.7
        // would be stored as 150.
        if (valueObj instanceof Number) {
            settings.setSpinnerIncrement(((Number) valueObj).intValue());
        }

        settings.setKmMultiplierEnabled(supportKMCheckBox.isSelected());
    }

    /**
     * Clears any earlier error before checking. Row tickets contribute every row's keys and column
     * tickets every column's keys. Any other ticket type contributes only button bar keys.
     */
    public boolean checkValid() {
        errorLabel.setText("");
        errorLabel.setVisible(false);
        List<String> keys = new ArrayList<String>();
        if (customTicket instanceof CustomRowTicket) {
            CustomRowTicket rowTicket = (CustomRowTicket) customTicket;
            int rows = rowTicket.getRowCount();
            for (int i = 0; i < rows; i++) {
                List<String> rowKeys = rowTicket.getRowKeys(i);
                keys.addAll(rowKeys);
            }
        } else if (customTicket instanceof CustomColumnTicket) {
            CustomColumnTicket columnTicket = (CustomColumnTicket) customTicket;
            int cols = columnTicket.getColumnCount();
            for (int i = 0; i < cols; i++) {
                List<String> colKeys = columnTicket.getColumnKeys(i);
                keys.addAll(colKeys);
            }
        }
        if (customTicket.hasButtonBar()) {
            List<String> buttonBarKeys = customTicket.getButtonBarKeys();
            keys.addAll(buttonBarKeys);
        }
        // Either size variant satisfies the rule. For example, keys holding field.notionalValue
        // and field.size.bigButton pass, while field.notionalValue alone fails and shows the
        // message.
        if (keys.contains("field.notionalValue")) {
            if (!keys.contains("field.size")
                    && !keys.contains("field.size.bigButton")) {
                errorLabel
                        .setText("<html>The Size field is missing from the ticket. <br>The Size field is required when using the Notional Value field.");
                errorLabel.setVisible(true);

                return false;
            }
        }
        return true;
    }

    /**
     * Runs validation only to refresh the error label and always returns true, so moving back is
     * never blocked by a missing size field.
     */
    public boolean checkValidPrevPage() {
        checkValid();
        return true;
    }

    private void initComponents() {
        titleLabel.setFontStyle(Font.BOLD, 4);

        currencyCombo = new CurrencyCodeComboBox(true, false);

        // Starts at 100, with a minimum of 1, a maximum of 10,000,000 and a step of 100.
        NumberSpinner.NeoSpinnerNumberModel spinModel = new NumberSpinner.NeoSpinnerNumberModel(100, 1, 10000000, 100, true);
        incrementField = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 6, spinModel);

        // The choices depend on the ticket's fields, so the list is fixed when the panel is built
        // and needs customTicket to be set by the super constructor first.
        List<NotionalValuePrice> priceComboList = NotionalValuePrice.getList(hasSideSelectorField());
        Vector v = new Vector(priceComboList);
        priceCombo = new JComboBox(new DefaultComboBoxModel(v));

        supportKMCheckBox = new JCheckBox();
        NSwingUtils.setMargin(supportKMCheckBox, new Insets(0, 0, 0, 0));

        CellConstraints cellConstraints = new CellConstraints();

        JLabel currencyLabel = new JLabel(CURRENCY_LABEL);
        JLabel valueIncrLabel = new JLabel(INCREMENT_LABEL);
        JLabel priceLabel = new JLabel(PRICE_LABEL);
        JLabel supportKMLabel = new JLabel(SUPPORT_K_M_LABEL);

        // Labels go in column 2 and controls in column 4. Content rows 1, 3, 5, 7, 9 and 11
        // alternate with gap rows, which is why y advances by 2.
        FormLayout layout = new FormLayout("10dlu, default, 10dlu, fill:default, 5dlu:grow, 5dlu",
                "default, 10dlu, default, 5dlu, default, 8dlu, default, 8dlu, default, 8dlu, default");
        JPanel panel = new JPanel(layout);

        int y = 1;

        // The title spans all six columns, centered both ways.
        panel.add(titleLabel, cellConstraints.xyw(1, y, 6, "C,C"));
        y += 2;

        panel.add(currencyLabel, cellConstraints.xy(2, y));
        panel.add(currencyCombo, cellConstraints.xy(4, y));
        y += 2;

        panel.add(priceLabel, cellConstraints.xy(2, y));
        panel.add(priceCombo, cellConstraints.xy(4, y));
        y += 2;

        // The rounding notice takes row 7 alone, with no control beside it.
        panel.add(roundingPreferencesMovedLabel, cellConstraints.xy(2, y));
        y += 2;

        panel.add(valueIncrLabel, cellConstraints.xy(2, y));
        panel.add(incrementField, cellConstraints.xy(4, y));
        y += 2;

        panel.add(supportKMLabel, cellConstraints.xy(2, y));
        panel.add(supportKMCheckBox, cellConstraints.xy(4, y));

        // The form fills the growing middle row of the outer layout, and the error label sits in
        // the fixed row under it.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "2dlu, fill:default:grow, 2dlu, default, 3dlu"));
        add(panel, cellConstraints.xy(2, 2));
        add(errorLabel, cellConstraints.xy(2, 4));
        errorLabel.setForeground(Color.red);
        errorLabel.setFontBold();
        errorLabel.setMinimumSize(new Dimension(300, 12));

        // add component names
        addComponentNames();
    }

    /**
     * Tries the global currency key from the order-entry defaults first, then looks that key up by
     * ID. USD by name is used only when either step yields null.
     */
    private Currency getDefaultCurrency() {
        Currency currency = null;

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        if (oeDefaults != null) {
            String globalCurrencyID = Currencies.getGlobalCurrencyKey(oeDefaults);
            if (globalCurrencyID != null) {
                currency = Currencies.getCurrencyByID(globalCurrencyID);
            }
        }

        // Just in case we still don't have a currency, set to USD
        if (currency == null) {
            currency = Currencies.getCurrencyByName("USD");
        }

        return currency;
    }

    private void resetDefaults() {
        Currency defaultCurrency = getDefaultCurrency();
        currencyCombo.setSelectedCurrency(defaultCurrency);

        // 100 matches the spinner model's initial value, and Last is the default price.
        incrementField.setValue(100);
        priceCombo.setSelectedItem(NotionalValuePrice.Last);
        supportKMCheckBox.setSelected(true);

        // clear the error label
        errorLabel.setText("");
        errorLabel.setVisible(false);
    }

    public boolean shouldShowPanel() {
        // Shown only when the ticket contains the 'field.notionalValue' field.
        return customTicket.containsFieldKey("field.notionalValue");
    }

    /**
     * Only stock tickets can report true, and only when they hold the trade-type combo field. A
     * null ticket yields a null security type and therefore false.
     */
    private boolean hasSideSelectorField() {
        boolean hasSideSelectorField = false;
        OECustomTicket.SecurityType securityType = customTicket == null ? null : customTicket.getSecurityType();
        if (OECustomTicket.SecurityType.STOCK == securityType) {
            hasSideSelectorField = customTicket.containsFieldKey("field.tradeType.combo");
        }
        return hasSideSelectorField;
    }

    /**
     * Radio button that carries an integer rounding value alongside its display text, with its
     * margin removed to sit tightly in a layout.
     */
    private class RoundingRadio extends JRadioButton {
        private final int roundValue;

        public RoundingRadio(int round, String display) {
            super(display);
            this.roundValue = round;
            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 0));
        }

        public int getRoundingValue() {
            return roundValue;
        }
    }
}
