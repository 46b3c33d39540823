/*
 * Describes the Analyze launcher entry as a special-type menu feature with id -1 that opens no
 * frame of its own, since buildFrame returns null; its long name, short name and tooltip all read
 * "Analyze".
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.MainFrame;

/**
 * a special menu feature for the Analyze view; it does not build a frame
 */
public class AnalyzeFeature extends MenuFeature {

  public static final String LAYOUT_ID = "Analyze";

  public static final String IMAGE_PREFIX = "analyze";

  private final static String LONG_NAME = "Analyze";

  @Override
  public void initFeature() {
    // Type and id are set before init() runs.
    setType(FeatureType.SPECIAL);
    setID(-1);
    init();
  }

  @Override
  public MainFrame buildFrame() {
    return null;
  }

  @Override
  public String getLongName() {
    return LONG_NAME;
  }

  @Override
  public String getShortName() {
    return LONG_NAME;
  }

  @Override
  public String getTooltip() {
    return LONG_NAME;
  }

  @Override
  public String getLayoutID() {
    return LAYOUT_ID;
  }

  @Override
  public String getImagePrefix() {
    return IMAGE_PREFIX;
  }

  @Override
  public String getCompleteDescription() {
    return  "Chart view of order fills overlaid on market data and technical indicators";
  }

  @Override
  public String getTags() {
    // Joins to the single tag string "SLIPPAGE, FILLS,EXECUTION ANALYSIS".
    return "SLIPPAGE,"
        + " FILLS,"
        + "EXECUTION ANALYSIS";
  }

}
