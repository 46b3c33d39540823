/*
 * A single shared docking-window action named Close that shows the infonode close icon at the
 * default button size and is performable only for windows that report themselves closable.
 */
package com.rentazo.fa.view;

import javax.swing.Icon;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.action.DockingWindowAction;
import net.infonode.docking.internalutil.InternalDockingUtil;
import net.infonode.gui.icon.button.CloseIcon;

final class MyCloseWindowAction extends DockingWindowAction {
    public static final MyCloseWindowAction INSTANCE = new MyCloseWindowAction();
    
    private static final long serialVersionUID = 1L;

    private static final Icon closeIcon = new CloseIcon(InternalDockingUtil.DEFAULT_BUTTON_ICON_SIZE);

    
    /**
     * Private, so INSTANCE is the only instance.
     */
    private MyCloseWindowAction() {
    }

    public Icon getIcon() {
        return closeIcon;
    }

    public String getName() {
        return "Close";
    }

    public boolean isPerformable(DockingWindow window) {
        return window.isClosable();
    }

    public void perform(DockingWindow window) {
    }
}
