package com.rentazo.fa.view;

/**
 * Listener interface for notification of changes in the value of a LinkButton
 */
public interface LinkButtonChangedListener {

    /**
     * value is 0 when unlinked, otherwise the combo box index plus one.
     */
    public void linkButtonChanged(LinkButton source, int value);

}
