/*
 * A callback that receives the ColumnPreferenceManager whose column preferences changed.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.view.oe.consolidator.confirm.columns.ColumnPreferenceManager;

public interface ColumnPreferenceListener
{
   void preferenceChanged(ColumnPreferenceManager manager);
}
