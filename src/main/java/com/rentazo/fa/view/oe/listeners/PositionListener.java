/*
 * Marker subtype of OEDataViewUpdateListener that adds nothing beyond dataUpdate.
 */
package com.rentazo.fa.view.oe.listeners;

public interface PositionListener extends OEDataViewUpdateListener
{
   
}
