/*
 * Maps alert-server field names, each prefixed "Symbol." or "FieldServer.", to integer field ids
 * and back again. One static Hashtable is filled in the static initializer when the class is first
 * initialized, so both lookups see the full table, and nothing in this class writes to it
 * afterwards. getID does a hashed name-to-id lookup, while getAlertServerFieldById walks every
 * entry to find a name for an id. A few public int constants repeat ids stored in the table, so
 * callers can compare ids without a string lookup.
 */
package com.rentazo.fa.data.alert;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Description: Static translation table for Server fields
 */
@SuppressWarnings("nls")
public class AlertServerFieldTranslationTable
{
	/**
	 * Key of the ticker entry, so getID(SYMBOL_TICKER) returns 3883 from the table below. Lookups
	 * match keys exactly, including case, so this spelling must equal the table key character for
	 * character.
	 */
	public static final String SYMBOL_TICKER = "Symbol.Ticker";

	/**
	 * These constants are the ids that the table below stores under the matching "Symbol." key
	 * (OpenInt is 101). getID for one of these names therefore returns the same value as its
	 * constant.
	 */
	public static final int Symbol_OpenInt = 101;
	/**
	 * Each of these eight constants is also the value passed to its own put below, so the constant
	 * and the table entry for these names always agree.
	 */
	public static final int Symbol_CAsk = 109;
	public static final int Symbol_CBid = 110;
	public static final int Symbol_PrimaryListing = 274;
	public static final int Symbol_BrokerBuy = 276;
	public static final int Symbol_BrokerSell = 277;
	public static final int Symbol_SettlePx = 1554;
	public static final int Symbol_TickValue = 1804;

	/**
	 * Name-to-id map. Hashtable rejects null keys and values, so every stored value is a non-null
	 * Integer, which the reverse lookup relies on when it unboxes. Hashtable synchronizes each
	 * method call on its own, and the only writes happen during class initialization.
	 */
	private static final Hashtable<String, Integer> table = new Hashtable<String, Integer>();

	/**
	 * Runs once, during class initialization, before any static method can read the table. A put
	 * with a key that is already present would replace the earlier id, so the later put wins.
	 */
	static
	{
		table.put("Symbol.ASize", 103);
		table.put("Symbol.Ask", 34);
		table.put("Symbol.AskTrend", 154);
		table.put("Symbol.Auction", 1809);
		table.put("Symbol.AveVolume", 102);
		table.put("Symbol.Bid", 35);
		table.put("Symbol.Bloomberg", 3889);
		table.put("Symbol.BidTrend", 155);
		table.put("Symbol.BrokerBuy", Symbol_BrokerBuy);
		table.put("Symbol.BrokerSell", Symbol_BrokerSell);
		table.put("Symbol.BSize", 112);
		table.put("Symbol.CAsk", Symbol_CAsk);
		table.put("Symbol.CAskSize", 3844);
		table.put("Symbol.CBid", Symbol_CBid);
		table.put("Symbol.CBidSize", 3843);
		table.put("Symbol.CloseTime", 210);
		table.put("Symbol.ContrSize", 1795);
		table.put("Symbol.ContrUnits", 1798);
		table.put("Symbol.ContractUnitsCode", 1797);
		table.put("Symbol.CountryISO", 3922);
		table.put("Symbol.Currency", 258);
		table.put("Symbol.Cusip", 135);
		table.put("Symbol.Description", 136);
		table.put("Symbol.ECNPrice", 212);
		table.put("Symbol.ECNSize", 215);
		// Two names can share an id: ECNTrade and ECNPrice both map to 212, and ECNTradeSize and
		// ECNSize both map to 215. getID handles this directly, but the reverse lookup for 212 or
		// 215 returns only one of the two names, chosen by iteration order.
		table.put("Symbol.ECNTrade", 212);
		table.put("Symbol.ECNTradeSize", 215);
		table.put("Symbol.ECNVol", 216);
		table.put("Symbol.ExchangeNum", 3896);
		table.put("Symbol.ExpireDate", 50);
		table.put("Symbol.GLA", 3884);
		table.put("Symbol.High", 104);
		table.put("Symbol.InstType", 3905);
		table.put("Symbol.ISIN", 137);
		table.put("Symbol.Issuer", 1589);
		table.put("Symbol.Last", 116);
		table.put("Symbol.LastPlus", 202);
		table.put("Symbol.Low", 108);
		table.put("Symbol.LSize", 3842);
		table.put("Symbol.LSizePlus", 3864);
		table.put("Symbol.Open", 111);
		table.put("Symbol.PClose", 121);
		table.put("Symbol.MMid", 117);
		table.put("Symbol.News", 3863);
		table.put("Symbol.NewsTime", 3862);
		table.put("Symbol.NextContract", 1588);
		table.put("Symbol.OpenInt", Symbol_OpenInt);
		table.put("Symbol.OpenTime", 209);
		table.put("Symbol.OptionBestAskSize", 1808);
		table.put("Symbol.OptionBestBidSize", 1807);
		table.put("Symbol.PossibleHigh", 1594);
		table.put("Symbol.PossibleLow", 1595);
		table.put("Symbol.PossibleOpen", 1593);
		table.put("Symbol.PrimaryListing", Symbol_PrimaryListing);
		table.put("Symbol.ProductType", 139);
		table.put("Symbol.QuoteState", 1799);
		table.put("Symbol.Range1", 113);
		table.put("Symbol.Range2", 114);
		table.put("Symbol.RIC", 3882);
		table.put("Symbol.SEDOL", 134);
		table.put("Symbol.SettlePx", Symbol_SettlePx);
		table.put("Symbol.SSXRestriction", 1800);
		table.put("Symbol.Ticker", 3883);
		table.put("Symbol.TickIncrement", 3888);
		table.put("Symbol.TickSizeTableID", 1793);
		table.put("Symbol.TickValue", Symbol_TickValue);
		table.put("Symbol.TicVol", 153);
		table.put("Symbol.TotalVol", 191);
		table.put("Symbol.Volume", 118);
		// FieldServer ids are grouped in numeric ranges. The 1-minute high, low and volume periods
		// use 13000-13024, and their 5-minute counterparts use 14000-14024, with period Pn adding
		// n-1 to the base: _1MinLowP3 is 13010 + 2 = 13012.
		table.put("FieldServer._1MinLowP1", 13010);
		table.put("FieldServer._1MinLowP2", 13011);
		table.put("FieldServer._1MinLowP3", 13012);
		table.put("FieldServer._1MinLowP4", 13013);
		table.put("FieldServer._1MinLowP5", 13014);
		table.put("FieldServer._1MinVolumeP1", 13020);
		table.put("FieldServer._1MinVolumeP2", 13021);
		table.put("FieldServer._1MinVolumeP3", 13022);
		table.put("FieldServer._1MinVolumeP4", 13023);
		table.put("FieldServer._1MinVolumeP5", 13024);
		table.put("FieldServer._4MoLow", 12052);
		// Keys may contain %, parentheses, commas and spaces, as in "Industry Category" below.
		// They are plain map keys, so callers must pass the exact text.
		table.put("FieldServer._60MinStoch%K(8,3,3)", 12115);
		table.put("FieldServer.ATR10D01", 12102);
		table.put("FieldServer.ATR10D02", 12103);
		table.put("FieldServer.ATR10D03", 12104);
		table.put("FieldServer.ATR10D04", 12105);
		table.put("FieldServer.ATR10D05", 12106);
		table.put("FieldServer.ATR10D06", 12107);
		table.put("FieldServer.ATR10D07", 12108);
		table.put("FieldServer.ATR10D08", 12109);
		table.put("FieldServer.ATR10D09", 12110);
		table.put("FieldServer.ATR10D10", 12111);
		table.put("FieldServer.DivFreq", 18036);
		table.put("FieldServer.Industry Category", 18026);
		table.put("FieldServer.Industry Group", 18024);
		table.put("FieldServer.P6High", 12077);
		table.put("FieldServer.PLow", 12013);
		table.put("FieldServer.P_EMA_99", 12032);
		table.put("FieldServer.P_MAV_49", 12022);
		table.put("FieldServer.P_MAV_50", 12023);
		table.put("FieldServer.P_RSI_14", 12036);
		table.put("FieldServer.PreMktVWAP", 19221);
		table.put("FieldServer.TS999HH1", 18104);
		table.put("FieldServer.TS999LL", 18103);
		table.put("FieldServer.VolAv%10", 19201);
		table.put("FieldServer.VolAv%20", 19202);
		table.put("FieldServer.VolAv%10-100", 19208);
		table.put("FieldServer._1MinVolAtBid", 19106);
		table.put("FieldServer.PStoch%K(5,3,3)", 12114);
		table.put("FieldServer.YrLow", 18017);
		table.put("FieldServer.DivRecDate", 18034);
		table.put("FieldServer._1MinVolAtMid", 19107);
		table.put("FieldServer.P8Close", 12057);
		table.put("FieldServer._1WeekLow", 12004);
		table.put("FieldServer.P_RSI_21", 12066);
		table.put("FieldServer._30MinTicksAtBid", 19112);
		table.put("FieldServer._4MoHigh", 12051);
		table.put("FieldServer.PrimaryOpen", 18029);
		table.put("FieldServer.P_MAV_99", 12024);
		table.put("FieldServer.VolAv%30-300", 19211);
		table.put("FieldServer.P_MAV_5", 12053);
		table.put("FieldServer.P_MAV_9", 12018);
		table.put("FieldServer.YrHigh", 18016);
		table.put("FieldServer.P_MAV_100", 12025);
		table.put("FieldServer.P8High", 12081);
		table.put("FieldServer.P_MAV_200", 12027);
		table.put("FieldServer._1DSigma125Day", 12100);
		table.put("FieldServer.P_MAV_4", 12017);
		table.put("FieldServer._1MinVolAtAsk", 19108);
		table.put("FieldServer.TS999HHLLD", 18106);
		table.put("FieldServer.VolAvg6Mo", 12042);
		table.put("FieldServer._5MinTicksAtBid", 19109);
		table.put("FieldServer._5MinVolAtAsk", 19102);
		table.put("FieldServer.P7High", 12079);
		table.put("FieldServer.P8Low", 12082);
		table.put("FieldServer.P6Close", 12048);
		table.put("FieldServer.P7Low", 12080);
		table.put("FieldServer.Sector", 18023);
		table.put("FieldServer.P3High", 12069);
		table.put("FieldServer.P60Close", 12050);
		table.put("FieldServer.VolAv%52Wk", 19204);
		table.put("FieldServer.P_RSI_3", 12112);
		table.put("FieldServer._5MinVolAtBid", 19100);
		// This entry uses the Symbol. prefix even though it sits among FieldServer entries. A
		// Hashtable ignores insertion order, so where a put appears here changes nothing.
		table.put("Symbol.TotalDailyFlow", 190);
		table.put("FieldServer.POpen", 12015);
		table.put("FieldServer.VolAvg60", 12040);
		table.put("FieldServer._60MinStoch%K(5,3,3)", 12116);
		table.put("FieldServer._1MinVolAv%", 18100);
		table.put("FieldServer.P_EMA_19", 12030);
		table.put("FieldServer.P_RSI_9", 12065);
		table.put("FieldServer.P_RSI_8", 12035);
		table.put("FieldServer.P10High", 12085);
		table.put("FieldServer.P2Close", 12008);
		table.put("FieldServer.PStoch%K(8,3,3)", 12113);
		table.put("FieldServer.TS999HH", 18102);
		table.put("FieldServer.P_MAV_199", 12026);
		table.put("FieldServer.P_EMA_9", 12029);
		table.put("FieldServer.P_MAV_19", 12020);
		table.put("FieldServer.P_MAV_20", 12021);
		table.put("FieldServer.P_EMA_4", 12028);
		table.put("FieldServer.P4Close", 12046);
		table.put("FieldServer.P2High", 12011);
		table.put("FieldServer.PreMktHigh", 19218);
		table.put("FieldServer.P4Low", 12072);
		table.put("FieldServer.VolAv%5-100", 19206);
		table.put("FieldServer.VolAv%30-1200", 19213);
		table.put("FieldServer.Capital", 18020);
		table.put("FieldServer.P2Open", 12014);
		table.put("FieldServer.PHVOL_CC90Day", 12054);
		table.put("FieldServer.PreMktLow", 19219);
		table.put("FieldServer.VolMedian60", 12074);
		table.put("FieldServer.Beta", 18012);
		table.put("FieldServer.Yield", 18002);
		table.put("FieldServer._5DSigma250Day", 12101);
		table.put("FieldServer.P4High", 12071);
		table.put("FieldServer.VolAv%30", 19203);
		table.put("FieldServer.PE", 18000);
		table.put("FieldServer.P5Low", 12076);
		table.put("FieldServer.P15Close", 12064);
		table.put("FieldServer.P2Low", 12012);
		table.put("FieldServer.VolHi60", 12000);
		table.put("FieldServer.P_MAV_12", 12019);
		table.put("FieldServer._52WkLow", 12006);
		table.put("FieldServer.PrimaryOpenSize", 18030);
		table.put("FieldServer.P10Low", 12086);
		table.put("FieldServer.Avg20DayRng", 12007);
		table.put("FieldServer.P10Close", 12059);
		table.put("FieldServer._1MinTicksAtAsk", 19117);
		table.put("FieldServer.VolAv%10-400", 19210);
		table.put("FieldServer.VolAv%10-200", 19209);
		table.put("FieldServer._1MoLow", 12002);
		table.put("FieldServer.P_EMA_49", 12031);
		table.put("FieldServer.SharesM", 18013);
		table.put("FieldServer.Yield12Mo", 18037);
		table.put("FieldServer._1MinTicksAtBid", 19115);
		table.put("FieldServer.P9High", 12083);
		table.put("FieldServer.EarnM", 18021);
		table.put("FieldServer._10MinVWAP", 19200);
		table.put("FieldServer._30MinTicksAtAsk", 19114);
		table.put("FieldServer.P6Low", 12078);
		table.put("FieldServer.Volt_CC", 12044);
		table.put("FieldServer.P5High", 12075);
		table.put("FieldServer._5MinVolAtMid", 19101);
		table.put("FieldServer._5MinLowP4", 14013);
		table.put("FieldServer._5MinLowP3", 14012);
		table.put("FieldServer._5MinLowP5", 14014);
		table.put("FieldServer._5MinLowP2", 14011);
		table.put("FieldServer._5MinLowP1", 14010);
		table.put("FieldServer.PHigh", 12009);
		table.put("FieldServer.PVolume", 12010);
		table.put("FieldServer.TS999HHLL%C", 18105);
		table.put("FieldServer.P14Close", 12063);
		table.put("FieldServer.PreMktVolume", 19217);
		table.put("FieldServer.DivExDate", 18004);
		table.put("FieldServer._5MinHighP2", 14001);
		table.put("FieldServer._5MinHighP1", 14000);
		table.put("FieldServer._1WeekHigh", 12003);
		table.put("FieldServer._5MinTicksAtAsk", 19111);
		table.put("FieldServer._5MinTicksAtMid", 19110);
		table.put("FieldServer.P_ADX_14", 12034);
		table.put("FieldServer._5MinHighP5", 14004);
		table.put("FieldServer.P11Close", 12060);
		table.put("FieldServer._5MinHighP3", 14002);
		table.put("FieldServer._5MinHighP4", 14003);
		table.put("FieldServer.LowTime", 19216);
		table.put("FieldServer._30MinVolAtMid", 19104);
		table.put("FieldServer.P20Close", 12049);
		table.put("FieldServer.VolAvg30", 12087);
		table.put("FieldServer._52WkHigh", 12005);
		table.put("FieldServer.P9Low", 12084);
		table.put("FieldServer.HighTime", 19215);
		table.put("FieldServer.DivPayDate", 18035);
		table.put("FieldServer.SIC", 18025);
		table.put("FieldServer._30MinVolAtBid", 19103);
		table.put("FieldServer.VolMedian20", 12073);
		table.put("FieldServer.VolAv%5-50", 19205);
		table.put("FieldServer.VolAv%30-600", 19212);
		table.put("FieldServer.EPSy", 18006);
		table.put("FieldServer._30MinVolAtAsk", 19105);
		table.put("FieldServer.NAICS", 18022);
		table.put("FieldServer._5MinVolAv%", 18101);
		table.put("FieldServer.P3Close", 12045);
		table.put("FieldServer.PrimaryLast", 18031);
		table.put("FieldServer.VolAvg20", 12039);
		table.put("FieldServer.P13Close", 12062);
		table.put("FieldServer.P2HVOL_CC90Day", 12055);
		table.put("FieldServer.TS999LLHH1%C", 18107);
		table.put("FieldServer.P12Close", 12061);
		table.put("FieldServer._5MinVolumeP5", 14024);
		table.put("FieldServer._5MinVolumeP4", 14023);
		table.put("FieldServer._5MinVolumeP3", 14022);
		table.put("FieldServer._5MinVolumeP2", 14021);
		table.put("FieldServer._5MinVolumeP1", 14020);
		table.put("FieldServer._50HourAvg30Min", 12068);
		table.put("FieldServer.InstHeldPercent", 18010);
		table.put("FieldServer.PrimaryVolume", 19220);
		table.put("FieldServer.DivCurrency", 18033);
		table.put("FieldServer.P5Close", 12047);
		table.put("FieldServer.PrimaryLastSize", 18032);
		table.put("FieldServer.VolAv%5-200", 19207);
		table.put("FieldServer.Dividend", 18003);
		table.put("FieldServer.P_BBBot_20", 12038);
		table.put("FieldServer.P3Low", 12070);
		table.put("FieldServer._1MinHighP4", 13003);
		table.put("FieldServer._1MinHighP3", 13002);
		table.put("FieldServer.P7Close", 12056);
		table.put("FieldServer._1MinHighP5", 13004);
		table.put("FieldServer._1MinHighP2", 13001);
		table.put("FieldServer._1MinHighP1", 13000);
		table.put("FieldServer._1MinTicksAtMid", 19116);
		table.put("FieldServer._30MinTicksAtMid", 19113);
		table.put("FieldServer.TS999LLHH1D", 18108);
		table.put("FieldServer._1MoHigh", 12001);
		table.put("FieldServer.P_BBTop_20", 12037);
		table.put("FieldServer.P9Close", 12058);
		table.put("FieldServer.P_EMA_199", 12033);
		table.put("FieldServer.P2Volume", 12016);

	}

	/**
	 * Returns the boxed id for an exact name, for example "Symbol.Last" gives 116, or null when
	 * the name is absent. A null argument throws NullPointerException, because Hashtable does not
	 * accept null keys. A caller that unboxes the result to int must check for null first.
	 */
	public static Integer getID(final String alertServerField)
	{
		return table.get(alertServerField);
	}

	/**
	 * Reverse lookup by a linear scan over all entries, so its cost grows with table size, unlike
	 * getID. It returns the first name whose id equals the argument, or null if none does. For ids
	 * shared by two names (212, 215), which name comes back depends on Hashtable iteration order,
	 * not on the order of the puts above.
	 */
	public static String getAlertServerFieldById(int id)
	{
		final Set<Map.Entry<String, Integer>> values = table.entrySet();
		// The raw Map.Entry type makes getValue and getKey return Object, which is why the casts
		// below are needed. Both casts hold because the table is typed String to Integer.
		for (Map.Entry alertFeedFieldTableEntry : values)
		{
			// Compares plain ints after unboxing rather than using == on Integer objects, which
			// would compare references and could miss equal ids outside the small cached range.
			if (((Integer) alertFeedFieldTableEntry.getValue()).intValue() == id)
			{
				return (String) alertFeedFieldTableEntry.getKey();
			}
		}
		// Reached when no entry matched, for example id 0 or any negative id, since every stored
		// id is positive.
		return null;
	}
}
