/*
 * Callback telling a container that its order entry view changed.
 */
package com.rentazo.fa.view.oe;

public interface OEViewContainer
{
    void viewChanged( OEViewBaseline view );
}
