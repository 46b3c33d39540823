/*
 * Base of a tree of window records decoded from a serialized dock layout. `readChildWindows` reads
 * a count, then a type code for each child, builds the matching record in `readDockWindow` and
 * calls that child's `read`, so the tree is parsed depth-first. A view entry reuses the decoder's
 * existing `ViewDockWindow` found by index. `readLocations` later walks the same tree in child
 * order, so it must be called after `read` has filled `childWindows`.
 */
package com.rentazo.fa.view.tm.dock;

import com.google.common.base.MoreObjects;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import net.infonode.util.Direction;

public abstract class DockWindow {
    final DockingDecoder           dockingDecoder;
    final DockingDecoder.DockType  type;
    /**
     * Children in stream order; `getChildWindowAt` and `readLocations` index into this list.
     */
    final List<DockWindow> childWindows = new ArrayList<>();

    int     dirIndex           = -1;
    boolean isCreate          = false;
    int     lastFocusedIndex  = -1;

    abstract DockWindow createWindow(List<DockWindow> childWindows);

    DockWindow(DockingDecoder dockingDecoder, DockingDecoder.DockType type) {
        this.dockingDecoder = dockingDecoder;
        this.type = type;
    }

    public String getViewId() {
        return type.toString();
    }

    DockingDecoder.DockType getType() {
        return type;
    }

    int getDirIndex() {
        return dirIndex;
    }

    /**
     * Maps 0 to 3 onto UP, RIGHT, DOWN and LEFT. For example, 2 gives DOWN, and the default of -1
     * gives null, which `omitNullValues` drops from the debug string.
     */
    Direction getDirection() {
        switch (dirIndex) {
            case 0:
                return Direction.UP;
            case 1:
                return Direction.RIGHT;
            case 2:
                return Direction.DOWN;
            case 3:
                return Direction.LEFT;
            default:
                return null;
        }
    }

    /**
     Reads the child windows, then this window's settings and its create flag.
     */
    void read(ObjectInputStream in) throws Exception {
        readChildWindows(in);

        readSettings(in);

        isCreate = in.readBoolean();
    }

    /**
     * Only the direction is kept; the contents of both property maps are read past and discarded.
     */
    void readSettings(ObjectInputStream in) throws Exception {
        dirIndex = in.readInt();

        DockingDecoder.skipPropertyMap(in);
        DockingDecoder.skipPropertyMap(in);
    }

    void readChildWindows(ObjectInputStream in) throws Exception {
        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            int type = in.readInt();
            DockingDecoder.DockType dockType = DockingDecoder.DockType.valueOf(type);

            DockWindow dockWindow = readDockWindow(in, dockType);

            // A view index out of range yields null. Its trailing boolean is then consumed so that
            // the next child starts at the right offset, and nothing is added.
            if (dockWindow == null && dockType == DockingDecoder.DockType.VIEW) {
                in.readBoolean();
            } else {
                childWindows.add(dockWindow);
                dockWindow.read(in);
            }
        }
    }


    /**
     * SPLIT and TAB records are created without reading anything, because their contents are read
     * later by `read`. VIEW consumes an int index first.
     */
    DockWindow readDockWindow(ObjectInputStream in, DockingDecoder.DockType dockType) throws Exception {
        switch (dockType) {
            case SPLIT:
                return new SplitDockWindow(dockingDecoder);
            case TAB:
                return new TabDockWindow(dockingDecoder);
            case VIEW:
            {
                int id = in.readInt();      // index into the decoder's view windows
                ViewDockWindow viewDockWindow = null;
                if (id >= 0 && id < dockingDecoder.viewWindows.size()) {
                    viewDockWindow = dockingDecoder.viewWindows.get(id);  // Find the ViewWindow
                }

                return viewDockWindow;
            }
            default:
                return null;
        }
    }


    @Override
    public String toString() {
        return getViewId();
    }

    public String toDebugString() {
        return debugStringHelper().toString();
    }

    MoreObjects.ToStringHelper debugStringHelper() {
        return MoreObjects.toStringHelper(this)
                          .omitNullValues()
                          .add("type", type)
                          .add("viewId", getViewId())
                          .add("direction", getDirection());
    }

    /**
     * Returns at once when no bytes remain, leaving `lastFocusedIndex` at -1. From serialize
     * version 2 on, each window reads its own index before its children, in depth-first order.
     */
    public void readLocations(ObjectInputStream in) throws Exception {
        if(in.available() <= 0) {
            return;
        }

        if(dockingDecoder.serializeVersion < 3) {
        }

        if(dockingDecoder.serializeVersion > 1) {
            // read last focused ViewWindow index
            lastFocusedIndex = in.readInt();
        }

        for(int i=0; i < getChildWindowCount(); i++) {
            DockWindow window = getChildWindowAt(i);
            if(window != null) {
                window.readLocations(in);
            }
        }
    }

    int getChildWindowCount() {
        return childWindows.size();
    }

    DockWindow getChildWindowAt(int index) {
        return childWindows.get(index);
    }
}
