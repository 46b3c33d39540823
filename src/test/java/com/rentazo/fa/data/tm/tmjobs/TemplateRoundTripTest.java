/*
 * Checks that trade manager settings written through TemplateBuilder, SplitPanelTMLayout and
 * FreezeTMTable come back equal when read from a LocalSettingsUser that is installed fresh before
 * each test. Each test writes first and then reloads through TemplateLoader, through the user's
 * settings collection or through a new table, and compares the result with what it wrote. One test
 * also saves a setting that is no readable template and expects the loader to leave it out.
 */
package com.rentazo.fa.data.tm.tmjobs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.layout.SplitPanelTMLayout;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLoader;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Trade manager templates and layouts saved to the user's settings and read back. */
class TemplateRoundTripTest {

    private LocalSettingsUser user;

    @BeforeEach
    void user() {
        // A new user is installed before every test, so templates saved by one test cannot show up
        // in another test's getAllTemplates.
        user = LocalSettingsUser.install();
    }

    /**
     * Each call builds a new but equal layout. Test 83 relies on that equality, comparing a list
     * of what the loader returns with the layout it saved. The column key is derived from
     * viewKeyOf, so it follows whatever key the builder gives the Orders details view.
     */
    private static TemplateLayout ordersTemplate() {
        TemplateBuilder builder = TemplateBuilder.newBuilder("Desk View", TemplateType.ORDERS).displayName("Desk (EU)").setIsDefault(true);
        String view = builder.viewKeyOf(TMView.ORDERS_DETAILS);
        builder.putString(view + ".columns", "CONSOLIDATED_FIELD-19~CONSOLIDATED_FIELD-24601");
        builder.putInt("Desk View.divider_location", 310);
        return builder.build();
    }

    @Test
    void savedTemplateLoadsBackUnchanged() {
        TemplateLayout saved = ordersTemplate();
        user.saveSetting(saved.getSettingsData());

        // Loading by layout id returns an Optional, and orElseThrow fails the test if the saved
        // template cannot be found.
        TemplateLayout loaded = TemplateLoader.loadTemplateLayout(saved.getLayoutId()).orElseThrow();
        assertEquals(saved.getTemplateKey(), loaded.getTemplateKey());
        assertTrue(saved.isPropertiesEqual(loaded));
        assertEquals("Desk (EU)", loaded.getDisplayName());
        assertTrue(loaded.isDefault());
    }

    @Test
    void savedLayoutKeepsItsAttachedTemplate() {
        TemplateKey attached = ordersTemplate().getTemplateKey();
        SettingsData layout = new LayoutSettingsData("Main", true);
        SplitPanelTMLayout.saveAttachedTemplate(Optional.of(attached), "Main.orders", layout);
        user.saveSetting(layout);

        // The layout is looked up by its name "Main" in settings collection 1, the collection it
        // was saved into.
        SettingsData reloaded = user.getSettingsCollection(1).get("Main");
        assertEquals(Optional.of(attached), SplitPanelTMLayout.loadAttachedTemplate("Main.orders", reloaded));
        // A key with no saved template gives an empty Optional, not some other attached template.
        assertEquals(Optional.empty(), SplitPanelTMLayout.loadAttachedTemplate("Other.orders", reloaded));
    }

    @Test
    void settingsThatAreNoReadableTemplateAreSkipped() {
        TemplateLayout good = ordersTemplate();
        user.saveSetting(good.getSettingsData());
        // The setting's id names a kind of template that does not exist, so both getAllTemplates
        // and loadTemplateLayout must pass over it.
        user.saveSetting(TemplateLayout.writeSettingsData(0, "user_template_id::nosuchkind::X", Map.of("a", "1")));

        assertEquals(List.of(good), TemplateLoader.getAllTemplates(user));
        assertEquals(Optional.empty(), TemplateLoader.loadTemplateLayout("user_template_id::nosuchkind::X"));
    }

    @Test
    void aFrozenColumnsFilterComesBackWithItsTemplate() throws Exception {
        TMField symbol = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65440");
        TemplateBuilder builder = TemplateBuilder.newBuilder("Desk View", TemplateType.ORDERS);
        // The view is built and used on the Swing event thread. Because invokeAndWait rethrows a
        // failure from its task, a failure here still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            TreeTableView view = new TreeTableView(BasketKey.of(BasketType.ORDERS).getDetails());
            FreezeTMTable frozen = view.getOrCreateFreezeTMTable();
            frozen.setColumnFormat(ColumnFormat.of(symbol));
            frozen.appendColumnFieldPredicates(symbol, List.of(new FieldPredicate.Builder(symbol).leftOperand("GE").build()));
            frozen.saveTemplate("Desk View.frozen", builder);
            view.cleanup();
        });
        // The template is built only after the first block has run, so it contains what
        // saveTemplate wrote for "Desk View.frozen".
        TemplateLayout saved = builder.build();

        SwingUtilities.invokeAndWait(() -> {
            // A second, new view starts with no predicates, so a filter found here can only have
            // come from the template.
            TreeTableView view = new TreeTableView(BasketKey.of(BasketType.ORDERS).getDetails());
            FreezeTMTable frozen = view.getOrCreateFreezeTMTable();
            frozen.setColumnFormat(ColumnFormat.of(symbol));
            frozen.loadTemplate(BasketType.ORDERS, "Desk View.frozen", saved);
            assertFalse(frozen.getColumnFieldPredicates(symbol).isEmpty(), "the frozen column's filter was not restored");
            assertEquals("GE", frozen.getColumnFieldPredicates(symbol).get(0).getLeftOperand().getDisplayString());
            view.cleanup();
        });
    }
}
