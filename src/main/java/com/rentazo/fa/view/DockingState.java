package com.rentazo.fa.view;

/**
 * A view holds any combination of these flags in a set. DockingView reads them, and
 * ALWAYS_OPEN_AS_FLOATING also blocks docking, undocking and dragging and hides the title bar.
 */
public enum DockingState {
    /** The state has not yet been initialized */
    NOT_SET,
    /** The view opens as floating */
    OPEN_AS_FLOATING,
    /** Indicates that this view is always floating and cannot be docked, undocked or dragged */
    ALWAYS_OPEN_AS_FLOATING,
    /** Indicates that the view opens as a toolbar */
    OPEN_AS_TOOLBAR,
    /** Indicates that the view is not visible initially */
    HIDDEN_INITIALLY,
    /** Indicates that the view is docked close to another view */
    CLOSE_TO_DOCK,
    /** Indicates that the view title bar is not visible */
    NO_TITLEBAR,
    /** Indicates that the view or tab cannot be closed */
    NO_CLOSE,
    /** Indicates that the view cannot be docked into the docking window */
    NO_DOCK,
    /** Indicates that the view will stay docked and cannot be undocked */
    NO_UNDOCK,
    /** Indicates that the view cannot be maximized to fill the docking window */
    NO_MAXIMIZE,
    /** Indicates that the view cannot be minimized */
    NO_MINIMIZE,
    /** Indicates that the view cannot be restored */
    NO_RESTORE,
    /** Indicates that the view cannot be dragged */
    NO_MOVE;


}
