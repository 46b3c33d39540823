/*
 * Receives whether the report service is currently available.
 */
package com.rentazo.fa.view.oe.reporting;

interface ServiceStateListener {
    public void setAvailable(boolean isAvailable);
}
