/*
 * One-shot portfolio listener that sends a symbol's subscription message once its data is
 * complete, then detaches itself.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;

class HazySymbolListener implements NSymbolChangedListener
{
	/**
	 * Stops a second send if another change event arrives before the removal takes effect.
	 */
	private boolean finished = false;

	private void finishSymbolSubscribe( final SymbologyInfo symbologyInfo, final SymbolData symbolData )
	{
		if( !finished && symbolData != null && symbolData.isRequestComplete() )
		{
			final OEMessage hazyMessage = HazyAccountSubscriptionManager.generateHazySubscriptionMessage( symbolData );
			OEServerConnection.sendMessage( hazyMessage );
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener( symbolData, this );
			finished = true;
		}
	}

	/**
	 * Mask 1 pairs with the event type 1 tested in symbolChanged.
	 */
	public int getChangeTypeMask()
	{
		return 1;
	}

	public void symbolChanged( final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event )
	{
		if( event.getType() == 1 )
		{ // subscribe only once the symbol's request has completed
			finishSymbolSubscribe( symbologyInfo, event.getSymbolData() );
		}
	}

}
