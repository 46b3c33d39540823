/*
 * Holds the top of a decoded docking layout: four bar windows, the main child tree and any
 * floating windows. read fills the bars and then the floats after the base class reads its own
 * data. getChildWindowCount and getChildWindowAt expose all three groups as one indexed list, with
 * bars first, then the first main child, then the floats.
 */
package com.rentazo.fa.view.tm.dock;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

class RootDockWindow extends DockWindow {
    List<BarDockWindow> barDockWindows;
    int contentPanelSize;
    List<FloatDockWindow> floatDockWindows;
    boolean isWindowBarEnabled;

    RootDockWindow(DockingDecoder dockingDecoder) {
        super(dockingDecoder, DockingDecoder.DockType.ROOT);
        this.contentPanelSize = 0;
        this.isWindowBarEnabled = false;
        this.floatDockWindows = new ArrayList<>();
        this.barDockWindows = new ArrayList<>();
    }

    @Override
    void read(ObjectInputStream in) throws Exception {
        super.read(in);
        // The bar count is fixed at four and is not stored in the stream, so exactly four bar
        // records must follow the base data.
        for (int i = 0; i < 4; i++) {
            BarDockWindow windowBar = new BarDockWindow(this.dockingDecoder);
            windowBar.read(in);
            this.barDockWindows.add(windowBar);
        }
        // Streams with a serialize version below 4 have no floating-window section, and the float
        // list then stays empty.
        if (this.dockingDecoder.serializeVersion >= 4) {
            int count = in.readInt();
            for (int i2 = 0; i2 < count; i2++) {
                FloatDockWindow floatingWindow = new FloatDockWindow(this.dockingDecoder);
                floatingWindow.read(in);
                this.floatDockWindows.add(floatingWindow);
            }
        }
    }

    @Override
    int getChildWindowCount() {
        return 4 + this.childWindows.size() + this.floatDockWindows.size();
    }

    @Override
    DockWindow getChildWindowAt(int index) {
        // Indices 0-3 are the bars. With one main child and two floats the count is 7: index 4
        // gives the main child, and 5 and 6 give floats 0 and 1. With no main child, index 4 maps
        // to float 0.
        if (index < 4) {
            return this.barDockWindows.get(index);
        }
        if (!this.childWindows.isEmpty()) {
            if (index == 4) {
                return this.childWindows.get(0);
            }
            if (this.floatDockWindows.size() > index - 5) {
                return this.floatDockWindows.get(index - 5);
            }
            return null;
        } else if (this.floatDockWindows.size() > index - 4) {
            return this.floatDockWindows.get(index - 4);
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return this.childWindows.isEmpty();
    }

    /**
     * Searches depth-first in pre-order: it returns the argument if it is a tab window, or else
     * the first tab found among its children from left to right, or null when the subtree has
     * none.
     */
    TabDockWindow findTabDockWindow(DockWindow dockWindow) {
        if (dockWindow instanceof TabDockWindow) {
            return (TabDockWindow) dockWindow;
        }
        TabDockWindow tabDockWindow = null;
        int i = 0;
        while (true) {
            if (i >= dockWindow.childWindows.size()) {
                break;
            }
            DockWindow childWindow = dockWindow.childWindows.get(i);
            tabDockWindow = findTabDockWindow(childWindow);
            if (tabDockWindow != null) {
                break;
            }
            i++;
        }
        return tabDockWindow;
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        return childWindows.isEmpty() ? null : childWindows.get(0);
    }
}
