/*
 * Lets the debug user switch the system currency at runtime. The Enable System checkbox turns the
 * feature on or off and enables the currency combo box and the Update System checkbox. Each change
 * applies the chosen currency to OrderEntryDefaults, and when Update System is checked it also
 * writes the choice into the stored defaults and posts an OEServiceChangedEvent. The constructor
 * loads the initial state from the current settings before any listener is attached.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class SettingsInspectPanel extends AbstractInspectPanel
        implements
            ActionListener {

    private final String CMD_UPDATE_SYSTEM = "cmd.update.system";
    private final String CMD_ENABLE_SYSTEM = "cmd.enable.system";

    private final JComboBox<Currency> currencies;
    private final JCheckBox updateSystem;
    private final JCheckBox enableSystem = new JCheckBox("Enable System");

    public SettingsInspectPanel(final TableTMPanel inspectPanel) {
        super(InspectDock.InspectMode.SETTINGS, inspectPanel);

        enableSystem.setActionCommand(CMD_ENABLE_SYSTEM);
        // Starts from the current system-adjust setting rather than a fixed default.
        enableSystem.setSelected(OEFieldPrice.isSystemAdjustCurrency());
        add(enableSystem);

        // Only active currencies are offered; the stored global currency is matched against this
        // same list in setSelectedSystemCurrency.
        currencies = new JComboBox<Currency>(Iterables.toArray(Currencies.getActiveCurrencies(), Currency.class));

        add(currencies);

        updateSystem = new JCheckBox("Update System");
        updateSystem.setActionCommand(CMD_UPDATE_SYSTEM);
        // Update System starts checked, so by default every currency change is also saved and
        // announced.
        updateSystem.setSelected(true);
        add(updateSystem);

        setSelectedSystemCurrency();

        // Listeners are added only after setSelectedSystemCurrency has run, so loading the stored
        // currency does not fire updatePanelCurrency and write the settings back.
        currencies.addActionListener(this);
        updateSystem.addActionListener(this);
        enableSystem.addActionListener(this);

        updatePanels();
    }

    Optional<Currency> getSelectedCurrency() {
        final int index = currencies.getSelectedIndex();
        // getSelectedIndex is -1 when nothing is selected, which becomes an empty Optional so
        // callers can skip the update.
        if (index < 0) {
            return Optional.empty();
        }

        return Optional.of(currencies.getItemAt(index));
    }

    private void updatePanels() {
        final boolean isEnabled = enableSystem.isSelected();
        // Both controls are greyed out while the system is disabled, but their values are kept.
        currencies.setEnabled(isEnabled);
        updateSystem.setEnabled(isEnabled);
    }

    private void updatePanelCurrency() {

        final Optional<Currency> currencyOptional = getSelectedCurrency();
        if (!currencyOptional.isPresent()) {
            return;
        }

        final Currency currency = currencyOptional.get();
        System.out.format("You selected %s\n", currency.toString());

        final String id = currency.getID();
        final boolean isEnableSystem = enableSystem.isSelected();

        final String currencyName = CurrencyBundle.getCurrencyName(id);
        // This applies the change in memory on every call; saving below happens only when Update
        // System is checked.
        OrderEntryDefaults.setSystemCurrency(isEnableSystem, currencyName);

        if (updateSystem.isSelected()) {
            saveSystemCurrency(isEnableSystem, id);
        }
    }

    private void saveSystemCurrency(final boolean isEnabled, final String id) {
        final OrderEntryDefaults defaults = OESettingsData.getDefaults();

        // When disabled, the id property is blanked and the boolean is set false, so both
        // properties always agree with isEnabled.
        defaults.setProperty(null, "oe.currency.string.id", isEnabled ? id : "");
        defaults.setBooleanProperty(null, "oe.currency.boolean.use", isEnabled);

        // save the settings back out
        OESettingsData.setDefaults(defaults);
        final OEServiceChangedEvent changed = new OEServiceChangedEvent(this, "global.defaults.changed", defaults);
        // Posted after setDefaults so listeners see the saved defaults, which are also carried in
        // the event.
        EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Picking a currency or toggling Update System both reapply the current choice. Toggling
        // Update System on therefore saves right away, while toggling it off only applies in
        // memory.
        if (Objects.equals(e.getSource(), currencies)) {
            updatePanelCurrency();
        } else if (e.getActionCommand().equals(CMD_UPDATE_SYSTEM)) {
            updatePanelCurrency();
        } else if (e.getActionCommand().equals(CMD_ENABLE_SYSTEM)) {
            // The enable state is refreshed first, then the currency is reapplied with the new
            // flag, so unchecking Enable System also writes the disabled state.
            updatePanels();
            updatePanelCurrency();
        }
    }

    private void setSelectedSystemCurrency() {
        // A null key becomes empty, and the key is trimmed; an empty result leaves the combo box
        // on its initial item.
        final String selectedCurrency = Strings.nullToEmpty(Currencies.getGlobalCurrencyKey(OESettingsData.getDefaults())).trim();
        if (selectedCurrency.isEmpty()) {
            return;
        }

        for (final Currency currency : Currencies.getActiveCurrencies()) {
            if (currency == null) {
                continue;
            }

            final String currencyId = currency.getID();
            // The match ignores case, so a stored " usd " trims to "usd" and selects the currency
            // whose ID is "USD". The first match wins.
            if (currencyId.equalsIgnoreCase(selectedCurrency)) {
                currencies.setSelectedItem(currency);
                break;
            }
        }
    }
}
