/*
 * A floating window node in the decoded layout tree: it reads size, position, visibility and a
 * direction index, skips two property maps when the header flags them, then reads settings and, if
 * present, child windows. createWindow gives null, so no live window is built for it.
 */
package com.rentazo.fa.view.tm.dock;

import java.io.ObjectInputStream;
import java.util.List;

class FloatDockWindow extends DockWindow {
    int width;
    int height;
    int x;
    int y;
    boolean isVisible;

    FloatDockWindow(DockingDecoder dockingDecoder) {
        super(dockingDecoder, DockingDecoder.DockType.FLOAT);
    }

    @Override
    void read(ObjectInputStream in) throws Exception {
        width = in.readInt();
        height = in.readInt();
        x = in.readInt();
        y = in.readInt();
        isVisible = in.readBoolean();
        dirIndex = in.readInt();
        if (dockingDecoder.isPropertyValuesAvailable) {
            DockingDecoder.skipPropertyMap(in);
            DockingDecoder.skipPropertyMap(in);
        }
        readSettings(in);
        if (in.readBoolean())
            readChildWindows(in);
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        return null;
    }
}
