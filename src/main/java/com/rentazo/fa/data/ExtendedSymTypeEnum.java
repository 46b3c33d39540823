/*
 * Defines the fixed catalogue of extended symbol types. Each constant holds a numeric id, a short
 * code, a short label and a display label, and the ids run from 0 to 90 in declaration order.
 * lookup maps an id back to its constant, and toString returns the display label, so any text
 * built from a constant shows the long form.
 */
package com.rentazo.fa.data;

/**
 * TYPE 2358
 */
public enum ExtendedSymTypeEnum {
	/**
	 * NONE has id 0, an empty code and an empty short label, so only its display label "None" is
	 * visible text.
	 */
	NONE(0, "", "", "None"),
	ETF(1, "ETF", "ETF", "Exchange Traded Fund"),
	WARRANT(2, "WRT", "Warrant", "Warrant"),
	LME_3MO(3, "3M", "3 Month", "3 Month"),
	LME_CASH(4, "C", "Cash", "Cash"),
	LME_TOM(5, "TOM", "TOM", "Tomorrow"),
	LME_3rdWED(6, "3W", "3rd Wed", "3rd Wednesday"),
	F_SP(7, "SP", "CS", "Calendar Spread"),
	F_FX(8, "FX", "FX CS", "FX Calendar Spread"),
	F_RT(9, "RT", "Reduced Tick CS", "Reduced Tick Calendar Spread"),
	F_EQ(10, "EQ", "Equity CS", "Equity Calendar Spread"),
	F_BF(11, "BF", "Butterfly", "Butterfly (futures)"),
	/**
	 * A three-argument constant uses its one label as both the short and the display string, so
	 * F_CF's short and display strings are both "Condor".
	 */
	F_CF(12, "CF", "Condor"),
	F_FS(13, "FS", "Strip"),
	F_IS(14, "IS", "ICS", "Intercommodity Spread"),
	F_PK(15, "PK", "Pack"),
	F_MP(16, "MP", "Month Pack"),
	F_PB(17, "PB", "Pack Butterfly"),
	F_DF(18, "DF", "Dbl Butterfly", "Double Butterfly"),
	F_PS(19, "PS", "Pack Spread"),
	F_C1(20, "C1", "Crack 1:1"),
	F_FB(21, "FB", "Bundle"),
	F_BS(22, "BS", "Bundle Spread"),
	F_IV(23, "IV", "Impl Treasury ICS", "Implied Treasury Intercommodity Spread"),
	F_EC(24, "EC", "TAS CS", "TAS Calendar Spread"),
	F_SI(25, "SI", "Commodities ICS", "Commodities Intercommodity Spread"),
	F_MS(26, "MS", "BMD Strip"),
	F_SA(27, "SA", "Energy Strip"),
	F_SB(28, "SB", "Balanced Strip"),
	F_WS(29, "WS", "Unbalanced Strip"),
	F_XS(30, "XS", "Energy IC Strip", "Energy Intercommodity Strip"),
	F_DI(31, "DI", "Interest Rate ICS", "Interest Rate Intercommodity Spread"),
	F_SD(32, "SD", "Reduced Tick FX CS", "Reduced Tick FX Calendar Spread"),
	F_IN(33, "IN", "Invoice Swap"),
	F_TL(34, "TL", "Treasury Tail", "Treasury Tail Spread"),
	/**
	 * Codes repeat across groups: "3W" is also LME_3rdWED's code, and "SA" appears on both F_SA
	 * and O_SA. Short labels such as "Butterfly" and "Condor" also repeat, so only the id
	 * identifies a single constant.
	 */
	O_3W(35, "3W", "3Way", "3-Way"),
	O_3C(36, "3C", "3Way Call", "3-Way Straddle vs Call"),
	O_3P(37, "3P", "3Way Put", "3-Way Straddle vs Put"),
	O_BX(38, "BX", "Box"),
	O_BO(39, "BO", "Butterfly", "Butterfly (options)"),
	O_XT(40, "XT", "XMas Tree"),
	O_CC(41, "CC", "Cndl Curve", "Conditional Curve"),
	O_CO(42, "CO", "Condor"),
	O_DB(43, "DB", "Double"),
	O_HO(44, "HO", "Horizontal"),
	O_HS(45, "HS", "Hrztl Straddle"),
	O_IC(46, "IC", "Iron Condor"),
	O_12(47, "12", "Ratio 1x2"),
	O_13(48, "13", "Ratio 1x3"),
	O_23(49, "23", "Ratio 2x3"),
	O_RR(50, "RR", "Risk Reversal"),
	O_SS(51, "SS", "Straddle Strip"),
	O_ST(52, "ST", "Straddle"),
	O_SG(53, "SG", "Strangle"),
	O_SR(54, "SR", "Strip"),
	O_VT(55, "VT", "Vertical"),
	O_JR(56, "JR", "Jelly Roll"),
	O_IB(57, "IB", "Iron Butterfly"),
	O_GT(58, "GT", "Guts"),
	O_GN(59, "GN", "Generic"),
	O_SA(60, "SA", "Energy Strip"),
	O_DG(61, "DG", "Cal Diagonal", "Calendar Diagonal"),
	O_FO(62, "FO", "Opt Outright", "Option Outright"),
	/**
	 * The covered variants repeat the option list in the same order with each id raised by 28:
	 * O_3W is 35 and CV_O_3W is 63, and O_FO is 62 and CV_O_FO is 90. Each code is prefixed with
	 * "CV " and each label with "Cvd ".
	 */
	CV_O_3W(63, "CV 3W", "Cvd 3Way", "Cvd 3-Way"),
	CV_O_3C(64, "CV 3C", "Cvd 3Way Call", "Cvd 3-Way Straddle vs Call"),
	CV_O_3P(65, "CV 3P", "Cvd 3Way Put", "Cvd 3-Way Straddle vs Put"),
	CV_O_BX(66, "CV BX", "Cvd Box"),
	CV_O_BO(67, "CV BO", "Cvd Butterfly", "Cvd Butterfly (options)"),
	CV_O_XT(68, "CV XT", "Cvd XMas Tree"),
	CV_O_CC(69, "CV CC", "Cvd Cndl Curve", "Cvd Conditional Curve"),
	CV_O_CO(70, "CV CO", "Cvd Condor"),
	CV_O_DB(71, "CV DB", "Cvd Double"),
	CV_O_HO(72, "CV HO", "Cvd Horizontal"),
	CV_O_HS(73, "CV HS", "Cvd Hrztl Straddle", "Cvd Horizontal Straddle"),
	CV_O_IC(74, "CV IC", "Cvd Iron Condor"),
	CV_O_12(75, "CV 12", "Cvd Ratio 1x2"),
	CV_O_13(76, "CV 13", "Cvd Ratio 1x3"),
	CV_O_23(77, "CV 23", "Cvd Ratio 2x3"),
	CV_O_RR(78, "CV RR", "Cvd Risk Reversal"),
	CV_O_SS(79, "CV SS", "Cvd Straddle Strip"),
	CV_O_ST(80, "CV ST", "Cvd Straddle"),
	CV_O_SG(81, "CV SG", "Cvd Strangle"),
	CV_O_SR(82, "CV SR", "Cvd Strip"),
	CV_O_VT(83, "CV VT", "Cvd Vertical"),
	CV_O_JR(84, "CV JR", "Cvd Jelly Roll"),
	CV_O_IB(85, "CV IB", "Cvd Iron Butterfly"),
	CV_O_GT(86, "CV GT", "Cvd Guts"),
	CV_O_GN(87, "CV GN", "Cvd Generic"),
	CV_O_SA(88, "CV SA", "Cvd Energy Strip"),
	CV_O_DG(89, "CV DG", "Cvd Cal Diagonal", "Cvd Calendar Diagonal"),
	CV_O_FO(90, "CV FO", "Cvd Opt Outright", "Cvd Option Outright");

	/**
	 * lookup matches on this id, which is unique across all constants.
	 */
	private final int id;
	private final String code;
	private final String shortString;
	private final String displayString;

	/**
	 * Used by the constants that give only one label, which becomes both shortString and
	 * displayString.
	 */
	ExtendedSymTypeEnum(int id, String code, String displayString) {
		this.id = id;
		this.code = code;
		this.shortString = displayString;
		this.displayString = displayString;
	}

	ExtendedSymTypeEnum(int id, String code, String shortString, String displayString) {
		this.id = id;
		this.code = code;
		this.shortString = shortString;
		this.displayString = displayString;
	}

	public int getId() {
		return this.id;
	}

	public String getShortString() {
		return this.shortString;
	}

	public String getDisplayString() {
		return this.displayString;
	}

	/**
	 * Lists and combo boxes that render constants through toString show the long label, for
	 * example "Exchange Traded Fund" rather than "ETF".
	 */
	@Override
	public String toString() {
		return getDisplayString();
	}

	/**
	 * This is a linear scan over values(), which returns a fresh array on each call, and it
	 * returns the first constant whose id matches. It returns null for an id outside 0..90, such
	 * as -1 or 91, so callers must handle null.
	 */
	public static ExtendedSymTypeEnum lookup(int id) {
		ExtendedSymTypeEnum[] all = ExtendedSymTypeEnum.values();
		for (ExtendedSymTypeEnum extType : all) {
			if (extType.getId() == id) {
				return extType;
			}
		}
		return null;
	}

}
