/*
 * Logon-done subscriber for the FX ticket that passes on only messages carrying one of four IDs.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OELogonDoneSubscriber;
import com.rentazo.fa.data.oe.OEMessage;

public class OELogonDoneSubscribeFXExt extends OELogonDoneSubscriber {
	public OELogonDoneSubscribeFXExt(OELogonDoneNotifier publisher) {
		super(publisher);
	}

	// only the message IDs the FX ticket handles are let through
	@Override
	public boolean allowMessage(OEMessage msg) {
		// A null message is rejected before its ID is read.
		if (msg != null) {
			return msg.getID() == 0x41
					|| msg.getID() == 0xF105
					|| msg.getID() == 0x7
					|| msg.getID() == 0xC;
		}
		return false;
	}
}
