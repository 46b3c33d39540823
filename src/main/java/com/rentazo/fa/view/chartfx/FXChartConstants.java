/*
 * Shared string keys and integer type codes for chart series and studies, referred to by name
 * wherever they are compared.
 */
package com.rentazo.fa.view.chartfx;

public class FXChartConstants {

	public static final String STUDY_META_DATA = "study.meta.data";

	public static final String STUDY = "study";

	public static final int BAR = 0;
	public static final int CANDLESTICK = 1;
	public static final int VOLUME = 6;

	public static final int ORDER_STUDY = 100;

	public static final int LINE_STUDY = 101;
	public static final int AREA_STUDY = 102;

	public static final int BUY_AVG_PRICE_STUDY = 106;
	public static final int SELL_AVG_PRICE_STUDY = 107;
	public static final int MOVING_AVERAGE = 108;
	public static final int ICHIMOKU_CLOUD_STUDY = 109;
	public static final int BAND_STUDY = 111;
}
