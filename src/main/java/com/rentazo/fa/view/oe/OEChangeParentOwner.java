/*
 * Lets a creator receive a change dialog's location on dispose.
 */
package com.rentazo.fa.view.oe;

import java.awt.Point;

public interface OEChangeParentOwner
{
    public void setLastLocation(Point lastLocation);
}
