/*
 * Receives child order messages and service status flags, delivered on the Swing event thread by
 * AlgoChildOrderSubscriber.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.oe.OEMessage;

public interface AlgoChildOrderListener {
	void updateChildOrder(OEMessage msg);
	void updateACOServiceStatus(boolean isServiceAvailable, boolean isSubscribed, boolean isPending);
}
