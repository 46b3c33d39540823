package com.rentazo.fa.data.ioi;

import java.util.Collection;

import com.rentazo.fa.data.ioi.message.IOIMessage;

/**
 * Told when IOIs become, or stop being, in the symbol of a pending order of the user.
 */
public interface PendingIOIMessageListener
{
	/**
	 * @param pendingSymbolIOIs the IOIs whose pending state changed (see IOIMessage.isPending)
	 */
	void pendingListChanged(Collection<IOIMessage> pendingSymbolIOIs);
}
