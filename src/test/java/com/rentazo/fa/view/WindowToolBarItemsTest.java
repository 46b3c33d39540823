package com.rentazo.fa.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OEOrderTrackingFrame;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;
import com.rentazo.fa.view.tm.ExportableTableView;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The popup behind a window's tool bar offers Export and Print only where the window's view can
 * export or print: System Status and the option chain print, Order Tracking does neither.
 */
class WindowToolBarItemsTest {

    private static ToolBar toolBar(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof ToolBar) {
                return (ToolBar) component;
            }
            if (component instanceof Container) {
                ToolBar found = toolBar((Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void thePopupListsOnlyWhatTheViewCanDo() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            OCFrame chain = new OCFrame(null, null);
            OEOrderTrackingFrame tracking = OEOrderTrackingFrame.getInstance(new JFrame());
            // Order Tracking's tool bar sits in the panel its frame is given, over its tracked orders
            for (Container window : List.of(SystemMessagesStatusTabView.getInstance(), chain.getOCView(),
                    tracking.getComponentActual())) {
                ToolBar bar = toolBar(window);
                View view = bar.getParentView();
                Set<String> canDo = new HashSet<>();
                if (view instanceof ExportableComponent || view instanceof ExportableTableView) {
                    canDo.add("Export");
                }
                if (view instanceof NPrintable) {
                    canDo.add("print");
                }
                Set<String> listed = new HashSet<>();
                for (Component item : bar.extraOptionsMenu.getComponents()) {
                    if ("Export".equals(item.getName()) || "print".equals(item.getName())) {
                        listed.add(item.getName());
                    }
                }
                assertEquals(canDo, listed, view.getClass().getSimpleName());
            }
            chain.dispose();
            tracking.dispose();
        });
    }
}
