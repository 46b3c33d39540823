/*
 * Event carrying an AWT cursor type code, the default cursor unless one is given, for listeners
 * following an account view's cursor state.
 */
package com.rentazo.fa.view.oe;

import java.awt.Cursor;
import java.util.EventObject;

public class OEAccountCursorStateEvent extends EventObject {
    public static final String EVENT_STRING = "OEAccountCursorStateEvent";

    private int cursor = Cursor.DEFAULT_CURSOR;

    public OEAccountCursorStateEvent(Object source, int cursor) {
        super(source);
        this.cursor = cursor;
    }

    public int getCursorState() {
        return cursor;
    }
}
