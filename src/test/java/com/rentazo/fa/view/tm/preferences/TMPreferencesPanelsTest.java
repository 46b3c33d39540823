/*
 * Two tests of the preference panels, built without a running Trade Manager. Dynamic proxies
 * supply the single panel and the toolbar view that the Actions tab needs. The conditional colour
 * panel is driven through its own action command and its reorder method.
 */
package com.rentazo.fa.view.tm.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Trade Manager preferences: the Actions tab, reloaded for the same views, still saves each view's
 * action settings, and Up in a conditional colour list has nothing to move once the selected
 * entry is deleted.
 */
class TMPreferencesPanelsTest {

    @Test
    void reloadedActionsPanelsStillSaveTheirViews() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every call on this panel returns ORDERS_DETAILS, whatever the method, so it reports
            // that view to anything that asks.
            TMPanel orders = (TMPanel) Proxy.newProxyInstance(TMPanel.class.getClassLoader(),
                    new Class<?>[] {TMPanel.class}, (p, m, a) -> TMView.ORDERS_DETAILS);
            TMProperties defaults = new TMProperties();
            // getTMPanels answers with the single orders panel, and every other method returns the
            // same empty TMProperties, which serves as the defaults.
            TMToolbar.TMToolbarView view = (TMToolbar.TMToolbarView) Proxy.newProxyInstance(
                    TMPanel.class.getClassLoader(), new Class<?>[] {TMToolbar.TMToolbarView.class},
                    (p, m, a) -> m.getName().equals("getTMPanels") ? List.of(orders) : defaults);
            DActionsPanel actions = new DActionsPanel("Actions");
            // The defaults are set first and the panels are then reloaded for the same view, which
            // is the order under test. The saved property is keyed by the view followed by the
            // setting name.
            actions.setViewDefaults(view);
            actions.reloadPanels(view);
            TMProperties saved = new TMProperties();
            actions.getDefaults(saved);
            assertEquals("false", saved.getProperty(TMView.ORDERS_DETAILS + "dash2.view.action.show.left", null));
        });
    }

    @Test
    void upAfterDeletingTheLastRowConditionKeepsTheRest() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ArrayList<ConditionalColor> rows = new ArrayList<>(List.of(new ConditionalColor.Builder().isOrder(true).build(),
                    new ConditionalColor.Builder().isOrder(false).build()));
            TMConditionalColorPanel colors = new TMConditionalColorPanel(BasketType.ORDERS, "Colors", rows, new ArrayList<>());
            @SuppressWarnings("unchecked")
            JList<ConditionalColor> rowList = (JList<ConditionalColor>) ((JScrollPane) ((JPanel) colors.getComponent(0))
                    .getComponent(0)).getViewport().getView();
            // Index 1 is the last row, so the delete command removes the selected entry, and Up is
            // then asked to move with that row already gone.
            rowList.setSelectedIndex(1);
            colors.actionPerformed(new ActionEvent(colors, ActionEvent.ACTION_PERFORMED, "cmd.row.del"));
            colors.reorderSelectedItem(rowList, -1);
            assertEquals(1, colors.getRowConditionalColors().size());
        });
    }
}
