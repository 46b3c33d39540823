/*
 * Abstract InvokeLater base that carries an OEMessage for subclasses to read through getMessage;
 * the no-argument constructor leaves it null.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEMessage;

public abstract class InvokeMessageLater extends InvokeLater {
    OEMessage message = null;

    public InvokeMessageLater() {
    }

    public InvokeMessageLater(OEMessage message) {
        this.message = message;
    }

    public OEMessage getMessage() {
        return message;
    }
}
