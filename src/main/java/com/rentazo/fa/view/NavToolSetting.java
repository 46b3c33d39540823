/*
 * Holds on/off flags for one Navigator tool layout, each a mutable BoolParameter starting false,
 * tied to the layout ID given to the constructor. NavToolSettings fills these flags from stored
 * settings and maps some of them to menu features.
 */
package com.rentazo.fa.view;

public class NavToolSetting extends NavToolTipSetting {
  public BoolParameter enabled = new BoolParameter();
  public BoolParameter alert = new BoolParameter();
  public BoolParameter priceAlert = new BoolParameter();
  public BoolParameter orderAlert = new BoolParameter();
  public BoolParameter analyze = new BoolParameter();
  public BoolParameter marketInformation = new BoolParameter();
  public BoolParameter news = new BoolParameter();
  public BoolParameter chart = new BoolParameter();
  public BoolParameter reverseFilter = new BoolParameter();
  public BoolParameter showTop = new BoolParameter();
  public BoolParameter filter = new BoolParameter();

  /**
   * The layout ID is assigned straight to the package-private field inherited from
   * NavToolTipSetting.
   */
  public NavToolSetting(String layoutID) {
    this.layoutID = layoutID;
  }

  @Override
  public String toString() {
    // Builds one "name value" line per flag, for example "enabled true" followed by a newline, in
    // field order.
    StringBuffer buff = new StringBuffer();
    buff.append("enabled " + enabled + "\n");
    buff.append("alert " + alert + "\n");
    buff.append("priceAlert " + priceAlert + "\n");
    buff.append("orderAlert " + orderAlert + "\n");
    buff.append("analyze " + analyze + "\n");
    buff.append("marketInformation " + marketInformation + "\n");
    buff.append("news " + news + "\n");
    buff.append("chart " + chart + "\n");
    buff.append("reverseFilter " + reverseFilter + "\n");
    buff.append("showTop " + showTop + "\n");
    buff.append("filter " + filter + "\n");

    return buff.toString();
  }
}
