package com.rentazo.fa.view.ioi;

import com.rentazo.fa.view.View;

/**
 * Defines the methods through which a view is notified about the state of its connection to the order entry server.
 */
public interface OEConnectionView {
    /**
     * notify the client that a connection to the order entry server was opened
     */
    public void oeConnectionOpenedEDT();

    /**
     * notify the client that a connection to the order entry server has closed
     */
    public void oeConnectionClosedEDT();

    /**
     * Third connection notification, for a connection that already exists when the view is
     * attached.
     */
    public void oeConnectionExistsEDT();

    /**
     * Returns the View this connection listener belongs to.
     */
    public View getViewComponent();
}
