/*
 * Shared constants for the strategy template wizard: ratio and delta defaults, side and leg-type
 * codes, option type characters, attribute and comparison codes, pack colors, and an enum of
 * common strategy types with display names. All fields in an interface are implicitly public
 * static final, so any implementing type, such as StrategyTemplatesProvider, inherits them
 * unqualified.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

public interface StrategyTemplateConstants {
	
	
  /**
   * Defaults that StrategyTemplatesProvider returns for the delta multiplier and the ratio bounds
   * (1 to 20).
   */
  public static final double DEFAULT_DELTA_MULTIPLIER = 1.0;
  public static final int DEFAULT_MAX_RATIO = 20;
  public static final int DEFAULT_MIN_RATIO = 1;

  /**
   * Side codes; 0 means no side is set.
   */
  public static final int SIDE_NONE = 0;
  public static final int SIDE_BUY = 1;
  public static final int SIDE_SELL = 2;
  
  public static final int LEG_TYPE_OPTION = 1;
  public static final int LEG_TYPE_FUTURE = 2;

	/**
	 * Option type as a single character, call or put.
	 */
	public static final char CALL = 'C';
	public static final char PUT = 'P';

  public static final int ATTR_TYPE_STRIKE_PRICE       = 1;
  /**
   * Negative, unlike the other attribute codes, which run from 1 to 4.
   */
  public static final int ATTR_TYPE_BUILD_STRIKE_PRICE = -1;
  public static final int ATTR_TYPE_OPTION_DATE        = 2;
  public static final int ATTR_TYPE_FUTURE_CONTRACT    = 3;
  public static final int ATTR_TYPE_OPTION_TYPE        = 4;
  
	/**
	 * Comparison operator codes 0 to 6, each with its symbol beside it; NONE is 0.
	 */
	public static final int NONE = 0;
	public static final int EQ   = 1; // =
	public static final int GT   = 2; // >
	public static final int GE   = 3; // >=
	public static final int LT   = 4; // <
	public static final int LE   = 5; // <=
	public static final int NE   = 6; // <>
	
  /**
   * Start at 10 so they do not overlap the operator codes 0 to 6.
   */
  public static final int NEXT = 10;
  public static final int PREV = 11;
  
	
  /**
   * Numbered 1 to 10 in the same color order as the PACK_01 to PACK_10 enum entries below.
   */
  public static final int PACK_WHITE1 = 1;
  public static final int PACK_RED2 = 2;
  public static final int PACK_GREEN3 = 3;
  public static final int PACK_BLUE4 = 4;
  public static final int PACK_GOLD5 = 5;
  public static final int PACK_PURPLE6 = 6;
  public static final int PACK_ORANGE7 = 7;
  public static final int PACK_PINK8 = 8;
  public static final int PACK_SILVER9 = 9;
  public static final int PACK_COPPER10 = 10;

  
  /**
   * Each entry carries two display names. The one-argument constructor uses the same text for
   * both, so CALL_SPREAD shows "Call Spread" either way, while CALL_BUTTERFLY has "Call Butterfly"
   * and "Butterfly - Call".
   */
  public static enum RentazoCommonStrategyType {
    CALL_BUTTERFLY("Call Butterfly", "Butterfly - Call"),
    PUT_BUTTERFLY("Put Butterfly", "Butterfly - Put"),
    CALL_CONDOR("Call Condor", "Condor - Call"),
    PUT_CONDOR("Put Condor", "Condor - Put"),
    
    CALL_SPREAD("Call Spread"),
    CALL_SPREAD_RATIO_1x2("Call Spread 1x2"),
    CALL_SPREAD_RATIO_1x3("Call Spread 1x3"),
    CALL_SPREAD_RATIO_2x3("Call Spread 2x3"),
    
    CALL_SPREAD_vs_PUT_3WAY("Call Spread vs Put, 3-Way"),
    CALL_SPREAD_vs_CALL_3WAY("Call Spread vs Call, 3-Way"),
    CALL_SPREAD_vs_PUT_SPREAD("Call Spread vs Put Spread"),
    
    PUT_SPREAD("Put Spread"),
    PUT_SPREAD_RATIO_1x2("Put Spread 1x2"),
    PUT_SPREAD_RATIO_1x3("Put Spread 1x3"),
    PUT_SPREAD_RATIO_2x3("Put Spread 2x3"),
    
    PUT_SPREAD_vs_CALL_3WAY("Put Spread vs Call, 3-Way"),
    PUT_SPREAD_vs_PUT_3WAY("Put Spread vs Put, 3-Way"),
    
    CALL_CALENDAR_SPREAD("Call Calendar Spread", "Calendar Spread - Call"),
    PUT_CALENDAR_SPREAD("Put Calendar Spread", "Calendar Spread - Put"),
    
    DIAGONAL_CALL_SPREAD("Diagonal - Call"),
    DIAGONAL_PUT_SPREAD("Diagonal - Put"),
    
    CALL_LADDER_TREE("Call Ladder (tree)", "Ladder (Xmas Tree) - Call"),
    PUT_LADDER_TREE("Put Ladder (tree)", "Ladder (Xmas Tree) - Put"),
    GUTS("Gut Strangle"),
    BOX("Box"),
    JELLY_ROLL("Jelly Roll"),
    IRON_BUTTERFLY("Iron Butterfly"),
    IRON_CONDOR("Iron Condor"),
    
    STRANGLE("Strangle"),
    STRADDLE("Straddle"),
    STRADDLE_SPREAD("Straddle Spread"),
    STRADDLE_vs_PUT_3WAY("Straddle vs Put, 3-Way"),
    STRADDLE_vs_STRANGLE("Straddle vs Strangle"),
    STRADDLE_vs_CALL_3WAY("Straddle vs Call, 3-Way"),
    
    SYNTHETIC_UNDERLYING("Synthetic Underlying"),
    COVERED_CALL("Call"),
    COVERED_PUT("Put"),
    
    COMBO("Combo"),
    CONVERSION_REVERSAL("Conversion/Reversal"),
    
    FUTURES_BUTTERFLY("Futures Butterfly"),
    FUTURES_CONDOR("Futures Condor"),
    FUTURES_CALENDAR_SPREAD("Futures Calendar Spread"),
    
    PACK_GENERAL("Pack (General)"),
    PACK_01_WHITE("Pack (White)"),
    PACK_02_RED("Pack (Red)"),
    PACK_03_GREEN("Pack (Green)"),
    PACK_04_BLUE("Pack (Blue)"),
    PACK_05_GOLD("Pack (Gold)"),
    PACK_06_PURPLE("Pack (Purple)"),
    PACK_07_ORANGE("Pack (Orange)"),
    PACK_08_PINK("Pack (Pink)"),
    PACK_09_SILVER("Pack (Silver)"),
    PACK_10_COPPER("Pack (Copper)"),
    CUSTOM("General/Custom"),
    OTHER("Other");
    
    public final String displayName1;
    public final String displayName2;
    
    private RentazoCommonStrategyType(String displayName1) {
      this.displayName1 = displayName1;
      this.displayName2 = displayName1;
    }
    private RentazoCommonStrategyType(String displayName1, String displayName2) {
      this.displayName1 = displayName1;
      this.displayName2 = displayName2;
    }
    
    /**
     * Returns the second name, so type-first forms such as "Butterfly - Call" or "Calendar Spread
     * - Put" are what this method shows.
     */
    public String getDisplayName() {
      return getDisplayName2();
    }
    public String getDisplayName1() {
      return displayName1;
    }
    public String getDisplayName2() {
      return displayName2;
    }

  }

  
  

}
