/*
 * Callback that receives the subscribed future contracts with their spreads, and status text
 * through postMessage.
 */
package com.rentazo.fa.view.future.spreads.listeners;

import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;

import java.util.List;

public interface FutureContractsSubscribedListener {
	public void futuresSubscribed(List<FutureContract> contracts,
			List<FutureSpread> futureSpreads);

	public void postMessage(String message);
}
