/*
 * A Swing split pane that holds back divider placement until it is displayable. Absolute,
 * fractional and reverse (measured from the far edge) locations set before then are queued and
 * replayed after the first addNotify, either at once or later on the event thread. Once the pane
 * is displayable, absolute locations near either end snap to that end. The last non-collapsed
 * location is kept so that setLastDividerLocation stores it in place of a collapsed value. A
 * component listener moves the last divider location by the resize weight times each size change.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class NSplitPane2 extends JSplitPane {

    /**
     * Queued Integer (absolute), Long (reverse) and Double (fraction) locations, replayed in
     * order once displayable; at most the last three are kept.
     */
    private List<Object> initialLocations = new ArrayList<Object>();

    /**
     * True until the first addNotify, so the queue is replayed only once.
     */
    private boolean initializeDividers = true;

    /**
     * Last absolute location set while displayable that was outside the snap range at both ends; 0
     * until one is recorded.
     */
    private int lastNonCollapsedLocation = 0;

    /**
     * Distance in pixels from either end within which a location counts as collapsed; zero or less
     * turns off snapping in adjustLocation.
     */
    private int collapsedSnapRange = 10;

    /**
     * Size seen at the previous resize event; it starts at 0x0, so the first resize only records
     * the size.
     */
    private Dimension lastSplitPaneSize = new Dimension(0,0);

    private final MyComponentListener myCompListener;

    /**
     * When true, the queued locations are replayed through invokeLater rather than inside
     * addNotify.
     */
    private final boolean delayAddNotify;

    public NSplitPane2(int newOrientation) {
        super(newOrientation);
        delayAddNotify = true;
        myCompListener = new MyComponentListener();
        init();
    }

    public NSplitPane2(int newOrientation, boolean delayAddNotify) {
        super(newOrientation);
        this.delayAddNotify = delayAddNotify;
        myCompListener = new MyComponentListener();
        init();
    }

    public NSplitPane2(int newOrientation, Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, newLeftComponent, newRightComponent);
        delayAddNotify = true;
        myCompListener = new MyComponentListener();
        init();
    }

    /**
     * initSubclass runs after the border and listener are set, but from inside the constructor, so
     * subclass field initializers have not run yet.
     */
    private void init() {
        initPrivate();
        initSubclass();
    }

    /**
     * Lets subclasses turn resize tracking off and on again.
     */
    protected void removeMyListener() {
        removeComponentListener(myCompListener);
    }

    protected void addMyListener() {
        addComponentListener(myCompListener);
    }

    private void initPrivate() {
        setBorder(BorderFactory.createEmptyBorder());
        addComponentListener(myCompListener);
    }

    protected void initSubclass() {
    }

    @Override
    public void setDividerLocation(int location) {
        if (!canSetLocationNow()) {
            addInitialDividerLocation(location);
        } else {
            // Example: width 500 and divider size 5 give max 495; location 8 snaps to 0, and 490
            // (above 485) snaps to 495.
            location = adjustLocation(location);
            super.setDividerLocation(location);
            if (canSetLocationNow()) {
                setLastNonCollapsedDividerLocation(location);
            }
        }
    }

    /**
     * Skips queuing and snapping, but still records a non-collapsed location.
     */
    public void setSuperDividerLocation(int location) {
        super.setDividerLocation(location);
        if (canSetLocationNow()) {
            setLastNonCollapsedDividerLocation(location);
        }
    }

    @Override
    public void setDividerLocation(double locationPercent) {
        if (!canSetLocationNow()) {
            addInitialDividerPercentLocation(locationPercent);
        } else {
            // Fractions outside 0 to 1 are dropped here, where JSplitPane itself would throw
            // IllegalArgumentException.
            if (locationPercent >= 0 && locationPercent <= 1) {
                super.setDividerLocation(locationPercent);
            }
        }
    }

    public void setDividerReverseLocation(int reverseLocation) {
        if (!canSetLocationNow()) {
            addInitialDividerReverseLocation(reverseLocation);
        } else {
            int size = 0;
            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                size = getWidth();
            } else {
                size = getHeight();
            }
            // Example: horizontal width 600, reverse 150 and divider 6 give 444, which then goes
            // through snapping in setDividerLocation.
            int location = size - reverseLocation - getDividerSize();
            setDividerLocation(location);
        }
    }

    @Override
    public void setLastDividerLocation(int location) {
        // Example: with range 10 and last non-collapsed 200, a collapsed value of 3 is stored as
        // 200. Before the pane is displayable the value is stored as given.
        if (canSetLocationNow() && isLocationConsideredCollapsed(location) && !isLocationConsideredCollapsed(lastNonCollapsedLocation)) {
            location = lastNonCollapsedLocation;
        }
        super.setLastDividerLocation(location);
    }

    private int adjustLocation(int location) {
        // Negative locations pass through unchanged, and snapping needs a positive extent along
        // the split axis.
        if (location >= 0 && collapsedSnapRange > 0) {
            boolean doAdjust = false;
            if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                if (getWidth() > 0) {
                    doAdjust = true;
                }
            } else {
                if (getHeight() > 0) {
                    doAdjust = true;
                }
            }
            if (doAdjust) {
                int max = 0;
                if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                    max = getWidth() - getDividerSize();
                } else {
                    max = getHeight() - getDividerSize();
                }
                if (location <= collapsedSnapRange) {
                    location = 0;
                } else if (location > max - collapsedSnapRange) {
                    location = max;
                }
            }
        }
        return location;
    }

    /**
     * When the size is zero, max is negative, so every location counts as collapsed.
     */
    private boolean isLocationConsideredCollapsed(int location) {
        int max = -1;
        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            max = getWidth() - getDividerSize();
        } else {
            max = getHeight() - getDividerSize();
        }
        return (location <= collapsedSnapRange || location >= max - collapsedSnapRange);
    }

    public int getLastNonCollapsedDividerLocation() {
        return lastNonCollapsedLocation;
    }

    private void setLastNonCollapsedDividerLocation(int location) {
        if (canSetLocationNow() && !isLocationConsideredCollapsed(location)) {
            lastNonCollapsedLocation = location;
        }
    }

    /**
     * Only the three newest entries of any kind are kept, and older ones are dropped from the
     * front.
     */
    private void addInitialDividerLocation(int locationPercent) {
        initialLocations.add(locationPercent);
        while (initialLocations.size() > 3) {
            initialLocations.remove(0);
        }
    }

    private void addInitialDividerReverseLocation(int reverseLocation) {
        // reverse locations are queued as Long values
        initialLocations.add(Long.valueOf(reverseLocation));
        while (initialLocations.size() > 3) {
            initialLocations.remove(0);
        }
    }

    private void addInitialDividerPercentLocation(double locationPercent) {
        initialLocations.add(locationPercent);
        while (initialLocations.size() > 3) {
            initialLocations.remove(0);
        }
    }

    @Override
    public void addNotify() {
        // super.addNotify runs first so the pane is displayable before any replay, and replayed
        // calls then take effect instead of queuing again.
        super.addNotify();
        if (initializeDividers) {
            initializeDividers = false;
            if (delayAddNotify) {
                SwingUtilities.invokeLater(() -> {
                    loadInitialLocations();
                });
            } else {
                loadInitialLocations();
            }
        }
    }

    private void loadInitialLocations() {
        // Copies the list and clears the queue before iterating, so anything queued during replay
        // is not iterated here.
        List<Object> list = new ArrayList<Object>(initialLocations);
        initialLocations.clear();
        for (Object entry : list) {
            // The boxed type records which setter queued the entry: Double for a fraction, Long
            // for a reverse location, Integer for an absolute location.
            if (entry instanceof Double) {
                double locationPercent = (Double) entry;
                setDividerLocation(locationPercent);
            } else if (entry instanceof Long) {
                setDividerReverseLocation(((Long) entry).intValue());
            } else if (entry instanceof Integer) {
                int location = (Integer) entry;
                setDividerLocation(location);
            }
        }
    }

    /**
     * Runs later on the event thread; if the pane is still not displayable then, the value is
     * queued as usual.
     */
    public void setDividerLocationLater(final int location) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setDividerLocation(location);
            }
        });
    }

    public void setDividerLocationLater(final double locationPercent) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setDividerLocation(locationPercent);
            }
        });
    }

    public void setDividerReverseLocationLater(final int location) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setDividerReverseLocation(location);
            }
        });
    }

    /**
     * Displayability decides between applying a location now and queuing it.
     */
    public boolean canSetLocationNow() {
        return super.isDisplayable();
    }

    /**
     * Keeps the stored last divider location in step with size changes.
     */
    class MyComponentListener implements ComponentListener {

        @Override
        public void componentResized(ComponentEvent e) {
            Dimension dim = getSize();
            if (isDisplayable() && dim.height > 0 && dim.width > 0) {
                if (lastSplitPaneSize.width > 0 && lastSplitPaneSize.height > 0) {
                    int lastDividerLocation = getLastDividerLocation();
                    // Skips the update when the size is unchanged or no positive last location
                    // exists.
                    if (!dim.equals(lastSplitPaneSize) && lastDividerLocation > 0) {
                        int w1 = dim.width;
                        int h1 = dim.height;
                        int w0 = lastSplitPaneSize.width;
                        int h0 = lastSplitPaneSize.height;
                        double resizeWt = getResizeWeight();

                        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                            // Example: width 400 to 500 with weight 0.3 adds 30, so 120 becomes
                            // 150. The cast truncates toward zero, so 400 to 390 with weight 0.5
                            // subtracts 5.
                            int adjust = (int) ((w1 - w0) * resizeWt);
                            lastDividerLocation += adjust;
                        } else {
                            int adjust = (int) ((h1 - h0) * resizeWt);
                            lastDividerLocation += adjust;
                        }
                        if (lastDividerLocation > 0) {
                            // Goes through the override, so a collapsed result is swapped for the
                            // last non-collapsed location.
                            setLastDividerLocation(lastDividerLocation);
                        }
                    }
                }
            }
            // Recorded on every event, even a zero size or a non-displayable pane, so the next
            // resize is compared against it.
            lastSplitPaneSize = dim;
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }

        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
        }
    }
}
