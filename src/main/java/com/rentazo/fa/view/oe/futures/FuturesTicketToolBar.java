/*
 * Futures order-entry toolbar that passes its parent view and the optional orientation and display
 * flags straight to OEToolBar.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;

public class FuturesTicketToolBar extends OEToolBar
{
	public FuturesTicketToolBar( View parentView)
	{
		super( parentView );
	}

	public FuturesTicketToolBar( View parentView, int expertOrientation, boolean showAccount,
			boolean showExpertModeButton, boolean showPushPin )
	{
		super( parentView, expertOrientation, showAccount, showExpertModeButton, showPushPin );
	}

}
