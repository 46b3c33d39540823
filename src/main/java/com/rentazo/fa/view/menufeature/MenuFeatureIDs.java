/*
 * Holds eight distinct negative int constants, -1 through -8, named as feature IDs; FT_UNKNOWN,
 * the lowest at -8, is kept for entries left over.
 */
package com.rentazo.fa.view.menufeature;

public class MenuFeatureIDs {

    public static final int FT_ANALYZE = -1;
    public static final int FT_SYSTEM_STATUS = -2;
    public static final int FT_PRETRADE = -3;
    public static final int FT_MAIN_MENU = -4;
    public static final int FT_ORDER_ALERT = -5;
    public static final int FT_PRICE_ALERT = -6;
    public static final int FT_OEDEST_STATUS = -7;
    public static final int FT_UNKNOWN = -8;  // used for the ones left over


}
