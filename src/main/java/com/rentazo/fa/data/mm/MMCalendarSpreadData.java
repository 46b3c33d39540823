package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.NumberFormatUtil;

import java.util.Vector;

/**
 * The calendar spread prices shown on a montage row: the calculated price and quantity (CP, CQ)
 * and the implied price and quantity (IP, IQ) of each side, with their display strings.
 */
public class MMCalendarSpreadData {

	/** spread attributes: implied bid/ask price and size, worked out from the legs */
	private static final int IMPLIED_BID = 3929;
	private static final int IMPLIED_ASK = 3930;
	private static final int IMPLIED_BID_SIZE = 3931;
	private static final int IMPLIED_ASK_SIZE = 3932;
	/** spread attributes: the better of the exchange's and the implied price, and its size */
	private static final int BEST_BID = 3925;
	private static final int BEST_ASK = 3926;
	private static final int BEST_BID_SIZE = 3927;
	private static final int BEST_ASK_SIZE = 3928;

	private Double cpBid = Double.valueOf(0.0);
	private String cpBidString = "";
	private Long cqBid = Long.valueOf(0L);
	private boolean isCPBidPopulated;
	private Double ipBid = Double.valueOf(0.0);
	private String ipBidString = "";
	private Long iqBid = Long.valueOf(0L);
	private boolean isIPBidPopulated;
	private Double cpAsk = Double.valueOf(0.0);
	private String cpAskString = "";
	private Long cqAsk = Long.valueOf(0L);
	private boolean isCPAskPopulated;
	private Double ipAsk = Double.valueOf(0.0);
	private String ipAskString = "";
	private Long iqAsk = Long.valueOf(0L);
	private boolean isIPAskPopulated;

	/**
	 * @param symbolData the calendar spread
	 * @param isBid the side
	 * @return the implied and the calculated price of the side, those the spread has a value for
	 */
	public static Vector<MMCalendarSpreadPrice> getImpliedPriceData(SymbolData symbolData, boolean isBid) {
		final Vector<MMCalendarSpreadPrice> prices = new Vector<MMCalendarSpreadPrice>();
		if (symbolData == null) {
			return prices;
		}
		addPrice(prices, symbolData, isBid, isBid ? IMPLIED_BID : IMPLIED_ASK,
				isBid ? IMPLIED_BID_SIZE : IMPLIED_ASK_SIZE, false);
		addPrice(prices, symbolData, isBid, isBid ? BEST_BID : BEST_ASK, isBid ? BEST_BID_SIZE : BEST_ASK_SIZE, true);
		return prices;
	}

	private static void addPrice(Vector<MMCalendarSpreadPrice> prices, SymbolData symbolData, boolean isBid,
			int priceID, int sizeID, boolean calculated) {
		final String priceString = getString(symbolData.getAttribute(priceID));
		if (priceString.isEmpty()) {
			return;
		}
		try {
			final double price = priceString.indexOf('/') >= 0 ? NumberFormatUtil.getDoubleFromFraction(priceString)
					: Double.parseDouble(priceString.replace(",", ""));
			final String sizeString = getString(symbolData.getAttribute(sizeID)).replace(",", "");
			final long quantity = sizeString.isEmpty() ? 0L : Long.parseLong(sizeString);
			if (quantity > 0) {
				prices.add(new MMCalendarSpreadPrice(isBid, price, quantity, calculated));
			}
		} catch (NumberFormatException e) {
			// no usable price yet
		}
	}

	private static String getString(SymbolAttributeData attribute) {
		if (attribute == null || attribute.getValue() == null) {
			return "";
		}
		return attribute.toString().trim();
	}

	public Double getCPBid() {
		return cpBid;
	}

	public void setCPBid(double cpBid) {
		this.cpBid = Double.valueOf(cpBid);
	}

	public String getCPBidString() {
		return cpBidString;
	}

	public void setCPBidString(String cpBidString) {
		this.cpBidString = cpBidString;
	}

	/**
	 * The quantity as shown; empty while none came.
	 */
	public String getCQBid() {
		return cqBid == null ? "" : cqBid.toString();
	}

	public void setCQBid(long cqBid) {
		this.cqBid = Long.valueOf(cqBid);
	}

	public boolean isCPBidPopulated() {
		return isCPBidPopulated;
	}

	public void setIsCPBidPopulated(boolean populated) {
		this.isCPBidPopulated = populated;
	}

	public Double getIPBid() {
		return ipBid;
	}

	public void setIPBid(double ipBid) {
		this.ipBid = Double.valueOf(ipBid);
	}

	public String getIPBidString() {
		return ipBidString;
	}

	public void setIPBidString(String ipBidString) {
		this.ipBidString = ipBidString;
	}

	/**
	 * The quantity as shown; empty while none came.
	 */
	public String getIQBid() {
		return iqBid == null ? "" : iqBid.toString();
	}

	public void setIQBid(long iqBid) {
		this.iqBid = Long.valueOf(iqBid);
	}

	public boolean isIPBidPopulated() {
		return isIPBidPopulated;
	}

	public void setIsIPBidPopulated(boolean populated) {
		this.isIPBidPopulated = populated;
	}

	public Double getCPAsk() {
		return cpAsk;
	}

	public void setCPAsk(double cpAsk) {
		this.cpAsk = Double.valueOf(cpAsk);
	}

	public String getCPAskString() {
		return cpAskString;
	}

	public void setCPAskString(String cpAskString) {
		this.cpAskString = cpAskString;
	}

	/**
	 * The quantity as shown; empty while none came.
	 */
	public String getCQAsk() {
		return cqAsk == null ? "" : cqAsk.toString();
	}

	public void setCQAsk(long cqAsk) {
		this.cqAsk = Long.valueOf(cqAsk);
	}

	public boolean isCPAskPopulated() {
		return isCPAskPopulated;
	}

	public void setIsCPAskPopulated(boolean populated) {
		this.isCPAskPopulated = populated;
	}

	public Double getIPAsk() {
		return ipAsk;
	}

	public void setIPAsk(double ipAsk) {
		this.ipAsk = Double.valueOf(ipAsk);
	}

	public String getIPAskString() {
		return ipAskString;
	}

	public void setIPAskString(String ipAskString) {
		this.ipAskString = ipAskString;
	}

	/**
	 * The quantity as shown; empty while none came.
	 */
	public String getIQAsk() {
		return iqAsk == null ? "" : iqAsk.toString();
	}

	public void setIQAsk(long iqAsk) {
		this.iqAsk = Long.valueOf(iqAsk);
	}

	public boolean isIPAskPopulated() {
		return isIPAskPopulated;
	}

	public void setIsIPAskPopulated(boolean populated) {
		this.isIPAskPopulated = populated;
	}
}
