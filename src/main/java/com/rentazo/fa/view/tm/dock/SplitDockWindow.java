/*
 * Represents a two-way split in the decoded layout, with an orientation flag and a divider
 * position that are read before the common settings. Its first two children serve as the left and
 * right sides.
 */
package com.rentazo.fa.view.tm.dock;

import java.io.ObjectInputStream;
import java.util.List;

class SplitDockWindow extends DockWindow {
    float dividerLocation;
    boolean isHorizontal;

    SplitDockWindow(DockingDecoder dockingDecoder) {
        super(dockingDecoder, DockingDecoder.DockType.SPLIT);
        this.isHorizontal = false;
        this.dividerLocation = 0.0f;
    }

    @Override
    void readSettings(ObjectInputStream in) throws Exception {
        // The two split fields come before the base settings in the stream, so this read order has
        // to match the writer's order.
        this.isHorizontal = in.readBoolean();
        this.dividerLocation = in.readFloat();
        super.readSettings(in);
    }

    @Override
    public String toDebugString() {
        return debugStringHelper().add("isHorizontal", this.isHorizontal).add("dividerLocation", this.dividerLocation).add("hashCode", Integer.toHexString(System.identityHashCode(this))).toString();
    }

    public DockWindow getLeft() {
        if (this.childWindows.isEmpty()) {
            return null;
        }
        return this.childWindows.get(0);
    }

    public DockWindow getRight() {
        if (this.childWindows.size() <= 1) {
            return null;
        }
        return this.childWindows.get(1);
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        // No children gives null, and a single child is returned unwrapped, so a split never has
        // only one side. With two or more children, a new split copies this one's orientation and
        // divider and takes only the first two.
        if (childWindows.isEmpty()) {
            return null;
        }
        if (childWindows.size() == 1) {
            return childWindows.get(0);
        }
        DockWindow leftWindow = childWindows.get(0);
        DockWindow rightWindow = childWindows.get(1);
        SplitDockWindow splitWindow = new SplitDockWindow(this.dockingDecoder);
        splitWindow.isHorizontal = this.isHorizontal;
        splitWindow.dividerLocation = this.dividerLocation;
        splitWindow.childWindows.add(leftWindow);
        splitWindow.childWindows.add(rightWindow);
        return splitWindow;
    }
}
