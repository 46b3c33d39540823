/*
 * Contract for fields that report, set and clear entry validity, plus a shared red border for
 * invalid entries.
 */
package com.rentazo.fa.view.oe.fx.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public interface EntryValidation {

    public static final Border INVALID_BORDER = BorderFactory.createLineBorder(Color.red, 1);

    boolean isEntryValid();

    public void setEntryValid(boolean isEntryValid);

    public void clear();

}
