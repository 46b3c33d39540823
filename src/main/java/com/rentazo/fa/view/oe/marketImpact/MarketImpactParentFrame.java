/*
 * A frame that can own a market impact window, giving access to its title and its order entry
 * view.
 */
package com.rentazo.fa.view.oe.marketImpact;

import com.rentazo.fa.view.oe.OEView;

public interface MarketImpactParentFrame
{
   
   public String getTitle();
   
   public OEView getCurrentOEView();
   
}
