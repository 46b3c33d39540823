package com.rentazo.fa.view.tm.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Trade Manager preferences: the Actions tab, reloaded for the same views, still saves each view's
 * action settings.
 */
class TMPreferencesPanelsTest {

    @Test
    void reloadedActionsPanelsStillSaveTheirViews() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TMPanel orders = (TMPanel) Proxy.newProxyInstance(TMPanel.class.getClassLoader(),
                    new Class<?>[] {TMPanel.class}, (p, m, a) -> TMView.ORDERS_DETAILS);
            TMProperties defaults = new TMProperties();
            TMToolbar.TMToolbarView view = (TMToolbar.TMToolbarView) Proxy.newProxyInstance(
                    TMPanel.class.getClassLoader(), new Class<?>[] {TMToolbar.TMToolbarView.class},
                    (p, m, a) -> m.getName().equals("getTMPanels") ? List.of(orders) : defaults);
            DActionsPanel actions = new DActionsPanel("Actions");
            actions.setViewDefaults(view);
            actions.reloadPanels(view);
            TMProperties saved = new TMProperties();
            actions.getDefaults(saved);
            assertEquals("false", saved.getProperty(TMView.ORDERS_DETAILS + "dash2.view.action.show.left", null));
        });
    }
}
