/*
 * Exercises the custom order defaults dialog and nearby preference panels. Most tests build a
 * dialog or view on the event dispatch thread, find its controls by component name with a
 * depth-first search, drive them as a user would, and read back what would be saved. Other tests
 * call the defaults and save-and-load code directly, without any window. Local settings are
 * installed before any Swing object is made. The test that writes global ref IDs and the default
 * ref ID key puts them back in a finally block.
 */
package com.rentazo.fa.view.oe.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.CustomOrderDefaultsUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Custom Defaults of a stock: the exchange picked from the list is the one saved. */
class CustomOrderDefaultsDialogTest {

    /**
     * Depth-first search of the container tree for the first component with the given name.
     * Children are visited in order, and each child's own name is checked before its descendants;
     * null comes back when nothing matches. The given name is the receiver of equals, so a child
     * with no name is passed over instead of throwing.
     */
    private static Component named(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            Component found = name.equals(child.getName()) ? child
                    : child instanceof Container ? named((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void anExchangePickedFromTheListIsSavedWithItsShortName() throws Exception {
        LocalSettingsUser.install();
        // A one-element array carries the result out of the event-thread lambda to the assertions.
        CustomDefaultsSettings[] saved = new CustomDefaultsSettings[1];
        SwingUtilities.invokeAndWait(() -> {
            CustomOrderDefaultsDialog dialog = new CustomOrderDefaultsDialog(null, new Vector<CustomDefaultsSettings>(),
                    new OrderEntryDefaults(), CustomDefaultsSettings.CDCategory.STOCK, CustomOrderDefaultsDialog.NEW_ACTION);
            // Controls are looked up only after initComponents has run.
            dialog.initComponents();
            NJComboBox<?> exchange = (NJComboBox<?>) named(dialog.getContentPane(), "combo.exchange");
            // Index 0 is the first exchange in the list. The assertions expect its full
            // description and its short name to be stored separately.
            exchange.setSelectedIndex(0);
            saved[0] = dialog.getNewValues(CustomDefaultsSettings.CDCategory.STOCK);
            dialog.dispose();
        });
        assertEquals("New York Stock Exchange", saved[0].getExchangeDesc());
        assertEquals("NYSE", saved[0].getExchangeName());
    }

    @Test
    void aRefIdTypedThatIsNotInTheListIsSaved() throws Exception {
        LocalSettingsUser.install();
        CustomDefaultsSettings[] saved = new CustomDefaultsSettings[1];
        SwingUtilities.invokeAndWait(() -> {
            CustomOrderDefaultsDialog dialog = new CustomOrderDefaultsDialog(null, new Vector<CustomDefaultsSettings>(),
                    new OrderEntryDefaults(), CustomDefaultsSettings.CDCategory.STOCK, CustomOrderDefaultsDialog.NEW_ACTION);
            dialog.initComponents();
            NJComboBox<?> refId = (NJComboBox<?>) named(dialog.getContentPane(), "combo.box.ref.id");
            // Text goes into the editable combo box's editor document, not its item list, which is
            // how an ID that is not in the list is entered.
            Document typed = ((JTextComponent) refId.getEditor().getEditorComponent()).getDocument();
            try {
                // Cleared first, so any preset text cannot end up in front of the typed ID.
                typed.remove(0, typed.getLength());
                // Inserted one character at a time, so the document's listeners see each edit as
                // they would see keystrokes.
                for (char c : "DESK7".toCharArray()) {
                    typed.insertString(typed.getLength(), String.valueOf(c), null);
                }
            } catch (Exception e) {
                // Document edits throw a checked exception the lambda cannot declare, so it is
                // rethrown as an assertion failure.
                throw new AssertionError(e);
            }
            saved[0] = dialog.getNewValues(CustomDefaultsSettings.CDCategory.STOCK);
            dialog.dispose();
        });
        assertEquals("DESK7", saved[0].getRefID());
    }

    @Test
    void aStockSizeIncrementMultiplierIsThereAfterSaveAndLoad() {
        // Runs without Swing. The stock entry is saved into a new defaults object and read back
        // through the same utility, so the multiplier must survive the round trip as the string
        // "5".
        OrderEntryDefaults defaults = new OrderEntryDefaults();
        CustomDefaultsSettings stock = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.STOCK);
        stock.setSymbol("IBM");
        stock.setExchangeName("NYSE");
        stock.setCurrency("US Dollar");
        stock.setSizeIncrementMultiplier("5");
        Vector<CustomDefaultsSettings> entries = new Vector<CustomDefaultsSettings>();
        entries.add(stock);
        CustomOrderDefaultsUtil.saveCustomDefaults(defaults, entries);
        assertEquals("5", CustomOrderDefaultsUtil.getCustomDefaultsSettings(defaults).get(0).getSizeIncrementMultiplier());
    }

    @Test
    void theNyseOrderDefaultsTakeTheListedDestination() {
        OrderEntryDefaults defaults = new OrderEntryDefaults();
        // The set is fetched without the default fallback, so each exchange's own set must carry
        // its destination: DOT for NYSE and ARCA for NASDAQ.
        assertEquals("DOT", defaults.getOrderDefaultSetNoDefault(OrderEntryDefaults.getSecurityAndExchangeSetID("nyse"))
                .getProperty("oe.default.destination"));
        assertEquals("ARCA", defaults.getOrderDefaultSetNoDefault(OrderEntryDefaults.getSecurityAndExchangeSetID("nasdaq"))
                .getProperty("oe.default.destination"));
    }

    @Test
    void optionDefaultsWhoseExpirationIsShownWithItsRootStillListDatedOnesFirst() throws Exception {
        LocalSettingsUser.install();
        // Today's date in the expiration display format, so the two entries share one date and
        // differ only by the "IBM " prefix.
        String dated = OptionData.getExpireDateDisplayFormat().format(new Date());
        Vector<CustomDefaultsSettings> entries = new Vector<CustomDefaultsSettings>();
        // The entry with the root is added first. Building the table panel must reorder the same
        // vector, so afterwards the bare date comes first.
        for (String expiration : new String[] { "IBM " + dated, dated }) {
            CustomDefaultsSettings option = new CustomDefaultsSettings(CustomDefaultsSettings.CDCategory.OPTION);
            option.setIssuer("CBOE");
            option.setUnderlier("IBM");
            option.setExpiration(expiration);
            option.setStrike("[ALL]");
            option.setShortStrike("[ALL]");
            option.setExchangeName("CBOE");
            entries.add(option);
        }
        SwingUtilities.invokeAndWait(() -> new CustomDefaultsTablePanel(new OrderEntryDefaults(), entries, null,
                CustomDefaultsSettings.CDCategory.OPTION, null));
        assertEquals(List.of(dated, "IBM " + dated), List.of(entries.get(0).getExpiration(), entries.get(1).getExpiration()));
    }

    @Test
    void anOptionContractIsNotSavedBeforeItsStrikesAreListed() throws Exception {
        LocalSettingsUser.install();
        boolean[] saved = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            CustomOrderDefaultsDialog dialog = new CustomOrderDefaultsDialog(null, new Vector<CustomDefaultsSettings>(),
                    new OrderEntryDefaults(), CustomDefaultsSettings.CDCategory.OPTION, CustomOrderDefaultsDialog.NEW_ACTION);
            dialog.initComponents();
            ((SymbolTextField) named(dialog.getContentPane(), "field.symbol")).setTextFieldText("IBM");
            ((JTextComponent) named(dialog.getContentPane(), "field.issuer")).setText("CBOE");
            ((AbstractButton) named(dialog.getContentPane(), "button.contract.or.underlier.override")).doClick();
            ((NJComboBox<?>) named(dialog.getContentPane(), "combo.exchange")).setSelectedIndex(0);
            // the symbol has resolved, which enables Save, but its option chain has not come yet
            AbstractButton save = (AbstractButton) named(dialog.getContentPane(), "button.save");
            // Save is forced on, and the test does not wait for the option chain. The click must
            // still leave nothing saved.
            save.setEnabled(true);
            save.doClick();
            // The dialog's saved result is read after the click, and it must be false.
            saved[0] = dialog.saveButtonClicked();
            dialog.dispose();
        });
        assertFalse(saved[0]);
    }

    @Test
    void aNegativeEndTimeOffsetShowsInTheSpreadsDefaults() throws Exception {
        LocalSettingsUser.install();
        OrderEntryDefaults defaults = new OrderEntryDefaults();
        OrderDefaultSet set = defaults.getOrderDefaultSet(OrderEntryDefaults.getDefaultOptionsSetID());
        set.setProperty("oe.default.end.time.offset", "-30");
        Object[] shown = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            SpreadsOrderDefaultSetView view = new SpreadsOrderDefaultSetView(defaults, set);
            // The spinners split the offset of -30 seconds into -1 minute and 30 seconds: -1 times
            // 60 plus 30 gives back -30.
            shown[0] = ((JSpinner) named(view, "field.end.time.offset.minutes")).getValue();
            shown[1] = ((JSpinner) named(view, "field.end.time.offset.seconds")).getValue();
        });
        assertEquals(-1, shown[0]);
        assertEquals(30, shown[1]);
    }

    @Test
    void removingTheDefaultRefIdLeavesNoDefault() throws Exception {
        LocalSettingsUser.install();
        // Three IDs, with DESK2 as the default; DESK2 sits at list index 1.
        OERefIDsData.saveRefIDs(new String[] {"DESK1", "DESK2", "DESK3"});
        OESettingsData.getDefaults().setProperty(null, "oe.key.refrence.id", "DESK2");
        // Starts with a non-null marker, so the final assertion fails if the lambda never writes
        // the default.
        String[] defaultId = {"unset"};
        try {
            SwingUtilities.invokeAndWait(() -> {
                OERefIDsPrefsTicketPanel panel = new OERefIDsPrefsTicketPanel(new OrderEntryDefaults());
                // Selects DESK2, the default, before Remove is clicked.
                panel.refIDsList.setSelectedIndex(1);
                ((JButton) named(panel, "button.remove")).doClick();
                // With the default ID removed, the list model must report no default, that is
                // null.
                defaultId[0] = ((OERefIDsPrefsPanel.OERefIDListModel) panel.refIDsList.getModel()).getDefaultID();
            });
        } finally {
            OESettingsData.getDefaults().remove(null, "oe.key.refrence.id");
            OERefIDsData.saveRefIDs(new String[0]);
        }
        assertNull(defaultId[0]);
    }
}
