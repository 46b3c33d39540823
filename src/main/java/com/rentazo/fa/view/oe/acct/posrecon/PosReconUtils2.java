/*
 * Marks the boundaries of region groups in a list of outgoing messages. prepListToSend first sorts
 * the list by each message's field 784 (-1 when the field is missing), then flags the first
 * message of each region run with field 1556 and the last with field 1557.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PosReconUtils2 {

	private PosReconUtils2() {
		throw new AssertionError();
	}

	private static int getRegionId(OEMessage sendMsg) {
		OEField fld = sendMsg.getOEField(784);
		return (fld == null) ? (-1) : (fld.getDataAsInt());
	}

	/**
	 * Collections.sort is stable, so messages in the same region keep their input order. Example:
	 * regions [2,1,2] sort to [1,2,2], giving 1556 and 1557 on the first, 1556 on the second and
	 * 1557 on the third. An empty list returns 0, and a one-item list gets both flags.
	 */
	public static int prepListToSend(ArrayList<MessageToSend> sendMsgList) {
		// sort by region
		Collections.sort(sendMsgList, new Comparator<MessageToSend>() {

			@Override
			public int compare(MessageToSend sendMsg1, MessageToSend sendMsg2) {
				int region1 = PosReconUtils2.getRegionId(sendMsg1.getMessage());
				int region2 = PosReconUtils2.getRegionId(sendMsg2.getMessage());
				return region1 < region2 ? -1 : (region1 > region2 ? 1 : 0);
			}
		});

		int size = sendMsgList.size();

		for (int ii = 0; ii < size; ii++) {
			OEMessage msg = sendMsgList.get(ii).getMessage();

			if (ii == 0) {
				msg.addField(new OEFieldBoolean(1556, true));
			}

			// The last item has no successor, so the loop closes its run here and stops before
			// reading index size.
			if (ii == (size - 1)) {
				msg.addField(new OEFieldBoolean(1557, true));
				break;
			}

			OEMessage nextMsg = sendMsgList.get(ii + 1).getMessage();
			int currentRegion = getRegionId(msg);
			int nextRegion = getRegionId(nextMsg);

			// add the tags, the next one is of a different region
			if (nextRegion != currentRegion) {
				msg.addField(new OEFieldBoolean(1557, true));
				nextMsg.addField(new OEFieldBoolean(1556, true));
			}
		}

		return size;
	}
}
