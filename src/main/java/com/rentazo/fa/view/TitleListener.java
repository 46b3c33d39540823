/*
 * Callback notified, with no arguments, that a new title applies.
 */
package com.rentazo.fa.view;

public interface TitleListener {
    void newTitle();
}
