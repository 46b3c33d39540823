package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Container class to hold a Component type and its Grid Snap properties
 * Any Component added to the list of GridSnap components (components) will do the following:
 * 1) Gets a referance to the Component to be positioned and manipulated
 * 2) Registers a ComponentListener for any move/resize events on that Component.
 * 3) Implements a method to move and resize the Component to a position on the grid
 *
 */
public class GridSnap {

    /**
     * Startup property key that allows for GridSnap to be enabled or disabled
     */
    public static String GRID_SNAP_STARTUP_ID = "useGridSnap";
    /**
     * Default space (in pixels) between grid snap points on the x axis
     */
    private static int gridx = 10;
    /**
     * Default distance space (in pixels) between grid snap points on the y axis
     */
    private static int gridy = 13;

    /**
     * Loaded lazily by isEnabled() and kept after that; while it is still null, setEnabled()
     * changes only the in-memory flag and nothing is saved.
     */
    private static Properties startupProperties = null;

    /**
     * Keyed by the component itself, so a component has at most one registered GridSnap. This map
     * is read and changed without any locking.
     */
    private static final HashMap<Component, GridSnap> components = new HashMap<Component, GridSnap>();

    /**
     * Read by getClosestPoint on every call. When false, points pass through unchanged.
     */
    private static boolean isGridSnapEnabled = false;

    private static final Logger log = LoggerFactory.getLogger("com.rentazo.fa.view.GridSnap");
    private static final Logger log2 = LoggerFactory.getLogger("com.rentazo.fa.view.GridSnap.thread");

    /**
     * One reposition thread is shared by all instances. It is created lazily under the
     * GridSnap.class lock and set to null again by stopAll().
     */
    private static GridSnapRepositionThread gridSnapRepositionThread;

    private Component component;
    private String componentName;
    private GridSnapComponentListener gridSnapComponentListener;
    // timestamp used to store the last schedule time for a pending resize or move event
    // Keeps track of the most recent schedule time
    long lastScheduleTime = 0;
    /**
     * The pending flags and x/y/w/h are written by the listener and read by the reposition thread
     * and the Swing event thread. lastScheduleTime is refreshed on every new event, so a burst of
     * moves or resizes restarts the quiet period.
     */
    boolean isResizePending = false;
    boolean isMovePending = false;
    int x;
    int y;
    int w;
    int h;

    /**
     * Constructor
     *
     * @param component Object representing the Component to be moved/resized
     */
    public GridSnap(Component component) {

        this.component = component;

        Class<?> c = component.getClass();
        // A NILParentFrame is named after the frame it wraps, so log lines show the inner frame's
        // class.
        if (component instanceof NILParentFrame) {
            c = ((NILParentFrame) component).getIlFrame().getClass();
        }
        componentName = c.getName().substring(c.getName().lastIndexOf(".") + 1);

        // the hash code keeps names of components of the same class apart
        componentName += ":" + component.hashCode();

        // Same lock as startAll/stopAll, so only one reposition thread is ever created at a time.
        synchronized (GridSnap.class) {
            if (gridSnapRepositionThread == null) {
                gridSnapRepositionThread = new GridSnapRepositionThread();
                Thread thread = new Thread(gridSnapRepositionThread);
                thread.setName("GridSnapRepositionThread");
                thread.start();
            }
        }

        // Registers the component even while grid snap is disabled, so a later startAll() will
        // pick it up.
        add();

        if (isEnabled()) {
            start();
        }

    }

    /**
     * Starts the registering for move/resize events and set this class to active
     * Any component registered in the GridSnap pool will use grid snap
     */
    public static void startAll() {

        // set to true upon explicit call to startAll()
        setEnabled(true);

        // stopAll() clears the thread, so a restart needs a new one before any snap is scheduled.
        synchronized (GridSnap.class) {
            if (gridSnapRepositionThread == null) {
                gridSnapRepositionThread = new GridSnapRepositionThread();
                new Thread(gridSnapRepositionThread).start();
            }
        }

        for (GridSnap gridSnap : components.values()) {
            if (gridSnap.componentName.startsWith("LaunchToolBar")) {
                gridSnap.setComponent((gridSnap.component));
            }

            // Snaps the current location and size right away, not only on the next move or resize.
            // setEnabled(true) has to run first or getClosestPoint returns the points unchanged.
            gridSnap.start();
            gridSnap.moveToGrid();
            gridSnap.resizeToGrid();
        }
    }

    /**
     * Allows the GridSnap to have its component reset in case it was replaced.
     */
    public void setComponent(Component p_component) {

        this.component = p_component;

    }

    /**
     * Stops the listening for move/resize events and set this class as inactive.
     * Any component registered in the GridSnap pool will not use grid snap.
     */
    public static void stopAll() {

        synchronized (GridSnap.class) {
            if (gridSnapRepositionThread != null) {
                gridSnapRepositionThread.shutdown();
                gridSnapRepositionThread = null;
            }
        }

        for (GridSnap gridSnap : components.values()) {
            gridSnap.stop();
        }

        // set to false upon explicit call to stopAll()
        setEnabled(false);

    }

    /**
     * Removes a specific component from the list of grid snap components
     *
     * @param component Component to remove
     */
    public static void remove(Component component) {

        // stop() runs before the entry is removed, so the listener is detached from the component.
        GridSnap gridSnap = components.get(component);
        if (gridSnap != null) {
            log.debug(gridSnap.componentName + " removed");
            gridSnap.stop();
            gridSnap.component = null;
            components.remove(component);
            gridSnap = null;
        }

    }

    /**
     * Method to centrally manage whether grid snap is enabled
     *
     * @param isEnabled
     */
    public static void setEnabled(boolean isEnabled) {

        isGridSnapEnabled = isEnabled;

        if (startupProperties != null) {
            startupProperties.setProperty(GRID_SNAP_STARTUP_ID, Boolean.toString(isGridSnapEnabled));
            UserData.saveStartupProperties();
        }

        log.debug("grid snap set to: " + isEnabled);
    }

    /**
     * Method to determine whether grid snap is enabled at startup
     *
     * @return true if grid snap is enabled
     */
    public static boolean isEnabled() {

        if (startupProperties == null) {

            startupProperties = UserData.getStartupProperties();

            // When no properties are found, the field stays null and the lookup is tried again on
            // the next call.
            if (startupProperties == null) {
                log.error("Unable to find startup properties.");
            } else {
                String useGridSnapValueString = startupProperties.getProperty(GRID_SNAP_STARTUP_ID);

                // Only "true" (any case) enables grid snap. A missing or other value leaves the
                // current flag as it is.
                if (Boolean.TRUE.toString().equalsIgnoreCase(useGridSnapValueString)) {
                    isGridSnapEnabled = true;
                }

                log.debug("Grid snap enabled at startup? " + isGridSnapEnabled);
            }
        }

        return isGridSnapEnabled;
    }

    /**
     * Utility method to return the closest point relative to the size of the grid
     *
     * @param x The point on the x axis
     * @param y The point on the y axis
     * @return a point representing the closest point relative to the componnet's grid snap
     */
    public static Point getClosestPoint(int x, int y) {
        return getClosestPoint(x, y, false);
    }

    /**
     * Rounds each coordinate's magnitude to the nearest grid line, half up, and then restores the
     * sign. With gridx=10: 14 -> 10, 15 -> 20, -14 -> -10. With gridy=13: 19 -> 13, 20 -> 26.
     * doingLayout adds one more grid step, so 14 -> 20.
     */
    public static Point getClosestPoint(int x, int y, boolean doingLayout) {
        Point pt = new Point(Math.abs(x), Math.abs(y));

        if (isGridSnapEnabled) {

            pt.x += (gridx / 2);
            pt.y += (gridy / 2);

            pt.x -= (pt.x % gridx);
            pt.y -= (pt.y % gridy);

            if (doingLayout) {
                pt.x += gridx;
                pt.y += gridy;
            }
        }

        if (x < 0) {
            pt.x *= -1;
        }
        if (y < 0) {
            pt.y *= -1;
        }

        return pt;
    }

    /**
     * Moves the current component to an available grid point. Only moves if
     * grid snap is enabled and this component is on the list of grid snap components
     */
    private void moveToGrid() {

        if (component == null) return;

        Point location = component.getLocation();
        Point pt = getClosestPoint(location.x, location.y);
        // Returning when the component is already on the grid stops the listener's own setLocation
        // from scheduling yet another move.
        if ((pt.x == location.x) && (pt.y == location.y)) {
            return;
        }

        lastScheduleTime = System.currentTimeMillis();
        isMovePending = true;
        x = pt.x;
        y = pt.y;
        gridSnapRepositionThread.scheduleUpdate(this);
    }

    /**
     * Resizes the current component to an available grid point. Only resizes
     * if grid snap is enabled and this component is on the list of grid snap components
     */
    private void resizeToGrid() {

        if (component == null) return;

        Dimension size = component.getSize();
        Point pt = getClosestPoint(size.width, size.height);
        // Same early return as moveToGrid. Without it, the setSize done by the snap would
        // reschedule itself.
        if ((pt.x == size.width) && (pt.y == size.height)) {
            return;
        }

        lastScheduleTime = System.currentTimeMillis();
        isResizePending = true;
        w = pt.x;
        h = pt.y;
        gridSnapRepositionThread.scheduleUpdate(this);
    }

    /**
     * Registers an individual component as a grid snap component
     */
    private void add() {

        if (component == null) return;

        log.debug(componentName + " added to list of grid snap managed components.");
        // The first GridSnap for a component wins. A later one for the same component is not
        // stored, but its constructor still attaches a listener when grid snap is enabled.
        if (!components.containsKey(component)) {
            components.put(component, this);
        }
    }

    /**
     * Enables grid snap for this component, i.e., registers a componentListener
     * which listens for move/resize events to occur.
     */
    private void start() {

        if (gridSnapComponentListener != null) return;

        // A NILFrame whose inner frame is GridSnapExempt gets no listener. All other non-null
        // components do.
        if (component != null && (!(component instanceof NILFrame) || !(((NILFrame) component).getIlFrame() instanceof GridSnapExempt))) {
            log2.debug("Grid snap started for: " + componentName);
            gridSnapComponentListener = new GridSnapComponentListener();
            component.addComponentListener(gridSnapComponentListener);
        } else {
            log2.debug("Grid snap ignored for: " + componentName + " (GridSnapExempt)");
        }
    }

    /**
     * Removes all persisted information relating to grid snap and ends
     * the managing of this class for this particular component.
     */
    private void stop() {
        log2.debug("Grid snap stopped for: " + componentName);

        // stop() keeps component, so a later start() can attach the listener again.
        if (component != null) {
            component.removeComponentListener(gridSnapComponentListener);
        }

        gridSnapComponentListener = null;
    }

    /**
     * Provide a flattened summary of compontent information.
     *
     * @return String representation of the component
     */
    @Override
    public String toString() {
        // Used in the reposition thread's log lines to show the target of each pending change.
        return componentName +
                (isMovePending ? ", Move to (" + x + "," + y + ")" : "") +
                (isResizePending ? ", Resize to (" + w + "," + h + ")" : "");
    }

    /**
     * Listens for move and resize events and moves and resizes the component to a defined
     * grid point or offset.
     */
    class GridSnapComponentListener extends ComponentAdapter {

        @Override
        public void componentMoved(ComponentEvent e) {
            moveToGrid();
        }

        @Override
        public void componentResized(ComponentEvent e) {
            resizeToGrid();
        }
    }

    private static class GridSnapRepositionThread implements Runnable {

        /**
         * Used both as the polling interval and as the quiet period. For example, moves at 0, 100
         * and 250 ms are applied only after more than 200 ms have passed since the one at 250 ms.
         */
        private static final int DELAY = 200;

        volatile boolean shutdown = false;
        ConcurrentLinkedQueue<GridSnap> changeQueue = new ConcurrentLinkedQueue<GridSnap>();

        public GridSnapRepositionThread() {
        }

        @Override
        public void run() {

            log.debug("thread started");

            while (!shutdown) {

                try {
                    Thread.sleep(DELAY);

                    GridSnap change;
                    // Only the head of the queue is examined. Entries behind it wait until the
                    // head has been idle longer than DELAY.
                    while ((change = changeQueue.peek()) != null) {
                        long delta = System.currentTimeMillis() - change.lastScheduleTime;
                        if ((delta > DELAY) && (change.isResizePending || change.isMovePending)) {
                            log2.debug("Processing " + change);
                            changeQueue.poll();
                            // The component is changed on the Swing event thread, not on this
                            // thread.
                            SwingUtilities.invokeLater(new GridSnapInvokeLater(change));
                        } else if (!change.isResizePending && !change.isMovePending) {
                            changeQueue.poll();
                        }
                    }

                } catch (Exception ex) {
                    log.error("Exception, ex= " + ex);
                }
            }

            log2.debug("thread stopped");
        }

        public void scheduleUpdate(GridSnap change) {
            log2.debug("Queuing " + change);
            // At most one queue entry per GridSnap. Later events only update its target values and
            // schedule time. After shutdown, requests are dropped.
            if (!shutdown && !changeQueue.contains(change)) {
                changeQueue.add(change);
            }
        }

        public void shutdown() {
            shutdown = true;
        }

        private static class GridSnapInvokeLater implements Runnable {

            private GridSnap change;

            public GridSnapInvokeLater(GridSnap change) {
                this.change = change;
            }

            @Override
            public void run() {

                // The component itself is checked first, then the inner frame of a NILFrame.
                GridSnapRestricted restricted = getGridSnapRestricted();

                if (change.isMovePending) {
                    if (restricted == null || restricted.isGridSnapLocationAllowed()) {
                        if (change.component != null) {
                            change.component.setLocation(change.x, change.y);
                        }
                    }
                    // The flag is cleared even when the move is refused or the component is gone,
                    // so a refused change is not retried until the next event.
                    change.isMovePending = false;
                    log2.debug("Component moved");
                }

                if (change.isResizePending) {
                    if (restricted == null || restricted.isGridSnapResizeAllowed()) {
                        if (change.component != null) {
                            change.component.setSize(change.w, change.h);
                        }
                    }
                    change.isResizePending = false;
                    log2.debug("Component resized");
                }
            }

            private GridSnapRestricted getGridSnapRestricted() {

                if (change.component != null) {

                    if (change.component instanceof GridSnapRestricted) {
                        return (GridSnapRestricted) change.component;
                    } else if (change.component instanceof NILFrame) {
                        ILFrame ilFrame = ((NILFrame) change.component).getIlFrame();
                        if (ilFrame instanceof GridSnapRestricted) {
                            return (GridSnapRestricted) ilFrame;
                        }
                    }
                }

                return null;
            }
        }
    }
}
