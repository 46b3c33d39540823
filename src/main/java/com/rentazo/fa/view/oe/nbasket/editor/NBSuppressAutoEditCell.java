package com.rentazo.fa.view.oe.nbasket.editor;

/*This is a marker interface for cell editors that should not start editing automatically
when a key event occurs
 */
public interface NBSuppressAutoEditCell {
}
