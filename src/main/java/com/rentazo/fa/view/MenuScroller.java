/*
 * Turns a popup menu into a scrolling window each time it opens, by rebuilding its children from a
 * snapshot of its real items. capture takes the snapshot and resets the window, scroll moves
 * firstIndex within bounds, and refresh re-adds the fixed top items, the up arrow, scrollCount
 * items from firstIndex, the down arrow and the fixed bottom items. restore puts the snapshot back
 * when the popup closes, so code that edits the menu between openings finds its own items and not
 * the arrows. The mouse wheel and the arrows' timers both move the window through scroll.
 */
package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Makes a long menu scroll: it shows at most scrollCount of its items at a time, between an up
 * and a down arrow item that scroll while the mouse rests on them (one item every interval ms)
 * and with the mouse wheel. The first topFixedCount and last bottomFixedCount items always stay.
 */
public class MenuScroller {

    private final JPopupMenu popup;
    private final int scrollCount;
    private final int topFixedCount;
    private final int bottomFixedCount;
    private final ScrollItem upItem;
    private final ScrollItem downItem;
    /**
     * Snapshot of the menu's own items taken by capture; empty until the popup first opens.
     */
    private Component[] items = new Component[0];
    /**
     * Index in items of the first scrolling item shown, kept between topFixedCount and
     * topFixedCount + scrollableCount() - scrollCount.
     */
    private int firstIndex = 0;

    public static MenuScroller setScrollerFor(JMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
        return new MenuScroller(menu.getPopupMenu(), scrollCount, interval, topFixedCount, bottomFixedCount);
    }

    public static MenuScroller setScrollerFor(JPopupMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
        return new MenuScroller(menu, scrollCount, interval, topFixedCount, bottomFixedCount);
    }

    private MenuScroller(JPopupMenu popup, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
        if (scrollCount <= 0 || interval <= 0 || topFixedCount < 0 || bottomFixedCount < 0) {
            throw new IllegalArgumentException("counts and interval must not be negative, scroll count and interval must be positive");
        }
        this.popup = popup;
        this.scrollCount = scrollCount;
        this.topFixedCount = topFixedCount;
        this.bottomFixedCount = bottomFixedCount;
        // The look and feel's sort icons serve as arrows; step -1 moves the window up one item and
        // +1 moves it down one.
        upItem = new ScrollItem(UIManager.getIcon("Table.ascendingSortIcon"), -1, interval);
        downItem = new ScrollItem(UIManager.getIcon("Table.descendingSortIcon"), +1, interval);
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // capture must run before refresh, which builds the popup from the snapshot that
                // capture fills.
                capture();
                refresh();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                restore();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                restore();
            }
        });
        popup.addMouseWheelListener((MouseWheelEvent e) -> {
            // One wheel notch moves one item; getWheelRotation is negative when the wheel rolls
            // away from the user, which scrolls up. Consuming the event keeps it from reaching
            // other listeners.
            scroll(e.getWheelRotation());
            e.consume();
        });
    }

    /**
     * Takes the menu's own items, as they are when it opens.
     */
    private void capture() {
        List<Component> list = new ArrayList<>();
        for (Component c : popup.getComponents()) {
            // The arrows are skipped so the snapshot holds only the menu's own items.
            if (c != upItem && c != downItem) {
                list.add(c);
            }
        }
        items = list.toArray(new Component[0]);
        // Each opening starts the window at the first scrolling item.
        firstIndex = topFixedCount;
    }

    private void restore() {
        // The timers stop before the rebuild, so an armed arrow does not keep scrolling a closed
        // menu.
        upItem.stop();
        downItem.stop();
        popup.removeAll();
        for (Component c : items) {
            popup.add(c);
        }
    }

    private int scrollableCount() {
        // Clamped at zero when the fixed blocks cover more than the menu, e.g. 3 items with 2
        // fixed at each end gives 0, and refresh then shows every item.
        return Math.max(0, items.length - topFixedCount - bottomFixedCount);
    }

    private void scroll(int step) {
        int scrollable = scrollableCount();
        if (scrollable <= scrollCount) {
            return;
        }
        // Worked example: 20 items, 1 fixed at top, 2 at bottom, scrollCount 10 gives scrollable
        // 17 and max 1 + 17 - 10 = 8, so firstIndex stays in 1..8 and a wheel step of +3 from 7
        // stops at 8.
        int max = topFixedCount + scrollable - scrollCount;
        int next = Math.max(topFixedCount, Math.min(max, firstIndex + step));
        // Rebuilding only on a real move means wheel events and timer ticks at either end do
        // nothing.
        if (next != firstIndex) {
            firstIndex = next;
            refresh();
        }
    }

    private void refresh() {
        int scrollable = scrollableCount();
        popup.removeAll();
        if (scrollable <= scrollCount) {
            for (Component c : items) {
                popup.add(c);
            }
        } else {
            for (int i = 0; i < topFixedCount; i++) {
                popup.add(items[i]);
            }
            int max = topFixedCount + scrollable - scrollCount;
            // Disabling an arrow at its end also stops its timer, because the model's change
            // reaches stateChanged with isEnabled false.
            upItem.setEnabled(firstIndex > topFixedCount);
            downItem.setEnabled(firstIndex < max);
            popup.add(upItem);
            // Since firstIndex is at most max, the last index read is items.length -
            // bottomFixedCount - 1, so the window never overlaps the bottom block.
            for (int i = firstIndex; i < firstIndex + scrollCount; i++) {
                popup.add(items[i]);
            }
            popup.add(downItem);
            for (int i = items.length - bottomFixedCount; i < items.length; i++) {
                popup.add(items[i]);
            }
        }
        popup.revalidate();
        // pack resizes the popup to the new set of children.
        popup.pack();
        popup.repaint();
    }

    /**
     * Arrow item that scrolls by step while it is armed (the mouse rests on it).
     */
    private class ScrollItem extends JMenuItem implements ChangeListener {
        /**
         * A Swing timer fires on the event thread, so each tick's scroll and refresh run there.
         */
        private final Timer timer;

        ScrollItem(javax.swing.Icon icon, int step, int interval) {
            super(icon);
            setHorizontalAlignment(CENTER);
            timer = new Timer(interval, (ActionEvent e) -> scroll(step));
            getModel().addChangeListener(this);
        }

        void stop() {
            timer.stop();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // The model reports many changes while armed, so the isRunning check starts the timer
            // only once; disarming or disabling stops it.
            if (isEnabled() && getModel().isArmed()) {
                if (!timer.isRunning()) {
                    timer.start();
                }
            } else {
                timer.stop();
            }
        }
    }
}
