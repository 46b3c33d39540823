/*
 * A single no-argument callback for notice that a context has changed.
 */
package com.rentazo.fa.view.alert.orders;

public interface ContextChangedListener {
    public void contextChanged();
}
