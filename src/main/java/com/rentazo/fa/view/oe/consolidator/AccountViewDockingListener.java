/*
 * Keeps an accounts layer's pinned state and an account-select toggle button in step with the
 * docking state of the window this listener is attached to. When that window is undocked, one
 * shared helper listener is added to the window two parent levels up; it pins the layer again if
 * that window is docked back, or unpins it if the window closes, and then removes itself. Closing
 * the listened window stores the divider location of the first split window under the root and
 * resets the layer's edit state. Restoring pins the layer and closing unpins it.
 */
package com.rentazo.fa.view.oe.consolidator;

import akka.japi.Option;

import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;

public class AccountViewDockingListener extends DockingWindowAdapter {
    protected final AccountsLayerUI accountsLayerUI;
    final NotifyToggleSButton accountSelect;
    /**
     * Single shared instance, added again on every undock; each callback removes it from the
     * window it fired on, so it handles at most one dock or close per undock.
     */
    final DockingWindowListener undockedListener;

    public AccountViewDockingListener(final AccountsLayerUI accountsLayerUI, final NotifyToggleSButton accountSelect) {
        this.accountsLayerUI = accountsLayerUI;
        this.accountSelect = accountSelect;

        undockedListener = new DockingWindowAdapter() {
            @Override
            public void windowClosing(final DockingWindow window) {
                AccountViewDockingListener.this.accountsLayerUI.setPinned(false);
                AccountViewDockingListener.this.accountSelect.setEnabled(true);
                window.removeListener(this);
            }

            @Override
            public void windowDocked(final DockingWindow window) {
                AccountViewDockingListener.this.accountsLayerUI.setPinned(true);
                AccountViewDockingListener.this.accountSelect.setEnabled(false);
                window.removeListener(this);
            }
        };
    }

    @Override
    public void windowUndocked(final DockingWindow window) {
        // Listens on the grandparent instead of the undocked window itself, so dock and close
        // events of that container reach undockedListener.
        final DockingWindow dw = window.getWindowParent().getWindowParent();
        dw.addListener(undockedListener);
    }

    @Override
    public void windowClosed(final DockingWindow window) {
        // Closed means unpinned: the button can be used again and its toggle is cleared.
        accountsLayerUI.setPinned(false);
        accountSelect.setEnabled(true);
        accountSelect.setToggle(false);
    }

    @Override
    public void windowRestored(final DockingWindow window) {
        // Restored means pinned: the button is disabled while the view is docked, and its toggle
        // is cleared here as well.
        accountsLayerUI.setPinned(true);
        accountSelect.setEnabled(false);
        accountSelect.setToggle(false);
    }

    @Override
    public void windowClosing(final DockingWindow window) {
        final RootWindow rootWindow = window.getRootWindow();
        // The divider is stored only when a split window exists somewhere under the root; if none
        // is found, no location is saved and the edit state is not reset.
        final Option<Float> dividerLocation = extractDividerLocationFrom(rootWindow);
        if (dividerLocation.isDefined()) {
            accountsLayerUI.setPinnedDividerLocation(dividerLocation.get());
            accountsLayerUI.resetEditState();
        }
    }

    /**
     * Returns the divider location of the split window picked by firstSplitWindowOf, or none when
     * the tree holds no split window.
     */
    public static Option<Float> extractDividerLocationFrom(final DockingWindow dockingWindow) {
        final Option<SplitWindow> splitWindow = firstSplitWindowOf(dockingWindow);
        return splitWindow.isDefined() ? Option.some(splitWindow.get().getDividerLocation()) : Option.<Float> none();
    }

    /**
     * Depth-first pre-order search: the window itself wins if it is a SplitWindow, otherwise
     * children are searched in index order and the first hit in any subtree is returned. For a
     * root with children [tab, split A] where tab contains split B, split B is returned because
     * the tab subtree is searched first.
     */
    public static Option<SplitWindow> firstSplitWindowOf(final DockingWindow dockingWindow) {
        if (dockingWindow instanceof SplitWindow) {
            return Option.some((SplitWindow) dockingWindow);
        } else {
            for (int i = 0; i < dockingWindow.getChildWindowCount(); i++) {
                final DockingWindow childWindow = dockingWindow.getChildWindow(i);
                final Option<SplitWindow> splitWindow = firstSplitWindowOf(childWindow);
                if (splitWindow.isDefined()) {
                    return splitWindow;
                }
            }
        }
        return Option.none();
    }
}
