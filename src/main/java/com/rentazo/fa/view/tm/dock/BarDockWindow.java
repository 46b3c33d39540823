/*
 * Reads a bar entry of a serialized dock layout: size, enabled flag, direction index, two optional
 * property maps, the selected index, then children into its own root window instead of
 * `childWindows`.
 */
package com.rentazo.fa.view.tm.dock;

import java.io.ObjectInputStream;
import java.util.List;

class BarDockWindow extends DockWindow {

    RootDockWindow barRootWindow;
    int    size           = -1;
    boolean isEnabled      = false;
    int     selectedIndex = -1;

    BarDockWindow(DockingDecoder dockingDecoder) {
        super(dockingDecoder, DockingDecoder.DockType.BAR);
        barRootWindow = new RootDockWindow(dockingDecoder);
    }

    @Override
    void read(ObjectInputStream in) throws Exception {
        size = in.readInt();
        isEnabled = in.readBoolean();
        dirIndex = in.readInt();
        // Reads must match the stream order exactly, because the two maps are present only when
        // the decoder reports property values.
        if (dockingDecoder.isPropertyValuesAvailable) {
            DockingDecoder.skipPropertyMap(in);
            DockingDecoder.skipPropertyMap(in);
        }
        selectedIndex = in.readInt();
        barRootWindow.readChildWindows(in);
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        return null;
    }

}
