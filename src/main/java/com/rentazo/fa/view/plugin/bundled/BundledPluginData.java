package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Holds the infomration for one entry in the bundled table
 */

class BundledPluginData implements Comparable {
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final String EMPTY_STRING = "";
  private static final String MARKET_TEXT = theStringBundle.getString("PIE_MarketLabel");

  /**
   * rawQuantity is the sort key used by compareTo, and quantity and its string are derived from
   * it.
   */
  int rawQuantity = 0;
  double weight = 0.0;
  int quantity = 0;
  double sellPrice = 0.0;
  double buyPrice = 0.0;
  boolean disabled = false;
  // these values set whether the prices are formatted.
  // serverPriceBase is what the server expects
  int serverPriceBase = 22;
  // display price base is what should be seen on the screen.
  int displayPriceBase = 22;

  /**
   * Set the ququantity for this pluginData
   *
   */
  public void setRawQuantity(int rawQuantity) {
    this.rawQuantity = rawQuantity;
    // This keeps quantity and its cached string in step; there is no other public way to change
    // quantity.
    setQuantity(rawQuantity);
  }

  /**
   * return to the ququantity for this pluginData
   *
   */
  public int getRawQuantity() {
    return rawQuantity;
  }

  /**
   * Set the weight for this pluginData
   *
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  /**
   * return to the weight for this pluginData
   *
   */
  public double getWeight() {
    return weight;
  }


  /**
   * Set the qantity for this plugin data
   *
   */
  private void setQuantity(int quantity) {
    this.quantity = quantity;
    // The cached quantity text is a plain decimal, so 250 becomes "250".
    setQuantityString(String.valueOf(quantity));
  }


  /**
   * Set the sell price for this plugin data
   *
   */
  public void setSellPrice(double sellPrice) {
    this.sellPrice = sellPrice;
    // The string is formatted with whatever bases are set at this moment. Changing the bases later
    // does not reformat it.
    setSellPriceString(NumberFormatUtil.toString(sellPrice, serverPriceBase, displayPriceBase));
  }

  /**
   * Set the buy price for this plugin data
   *
   */
  public void setBuyPrice(double buyPrice) {
    this.buyPrice = buyPrice;
    // The same rule as the sell price applies: the bases current at this call decide the cached
    // text.
    setBuyPriceString(NumberFormatUtil.toString(buyPrice, serverPriceBase, displayPriceBase));
  }

  /**
   * return the buy value
   *
   */
  public double getBuyPrice() {
    return buyPrice;
  }

  /**
   * return the sell value
   *
   */
  public double getSellPrice() {
    return sellPrice;
  }

  /**
   * return the quantity for this pluginData
   *
   */
  public int getQuantity() {
    return quantity;
  }

  /**
   * set if this plugindata is disabled.
   * This means that it wont be used to create an order.
   *
   * @param disabled boolean true if disabled
   */
  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  /**
   * Get the disabled state of this plugin data
   *
   * @return boolean true if disabled
   */
  public boolean getDisabled() {
    return disabled;
  }

  // cached values of the strings used for binding
  // these are cached for performance, to avoid having to format the doubles every repaint
  String buyPriceString = "";
  String sellPriceString = "";
  String quantityString = "";
  String infoString = "";

  /**
   * accessor for info text
   */
  public String getInfoString() {
    return infoString;
  }

  /**
   * mutator for info text
   */
  public void setInfoString(String infoString) {
    this.infoString = infoString;
  }


  /**
   * retrieve the cached buy price
   *
   */
  public String getBuyPriceString() {
    // Double.MAX_VALUE marks a market order, and the localized market label replaces the formatted
    // number.
    if (buyPrice == Double.MAX_VALUE) {
      return MARKET_TEXT;
    }
    return buyPriceString;
  }

  /**
   * set the cached buy price
   */
  private void setBuyPriceString(String priceBuyString) {
    this.buyPriceString = priceBuyString;
  }

  /**
   * retrieve the cached sell price
   */
  public String getSellPriceString() {
    // The same market sentinel applies to the sell side.
    if (sellPrice == Double.MAX_VALUE) {
      return MARKET_TEXT;
    }
    return sellPriceString;
  }

  /**
   * set the cached sell price
   */
  public void setSellPriceString(String priceSellString) {
    this.sellPriceString = priceSellString;
  }

  /**
   * retrieve the cached quantity string
   */
  public String getQuantityString() {
    return quantityString;
  }

  /**
   * set the cached qauntity string
   */
  public void setQuantityString(String quantityString) {
    this.quantityString = quantityString;
  }

  /**
   * Sets the internal formatting state.
   *
   * @param serverPriceBase Base to set server's price to.
   * @param displayPriceBase Base to set display's price to.
   */
  public void setPriceBases(int serverPriceBase, int displayPriceBase) {
    // This only stores the bases and does not reformat the cached price strings, so call it before
    // setBuyPrice and setSellPrice.
    this.serverPriceBase = serverPriceBase;
    this.displayPriceBase = displayPriceBase;
  }

  /**
   * Compares this object with the specified object by raw quantity, in
   * descending order.
   *
   * @param o the Object to be compared.
   * @return -1 if this raw quantity is greater, 1 if it is smaller, 0 if equal.
   * @throws ClassCastException if the specified object's type prevents it
   *                            from being compared to this Object.
   */
  public int compareTo(Object o) {
    // Any other type throws ClassCastException, and null throws NullPointerException.
    BundledPluginData inValue = (BundledPluginData)o;
    // do a reverse compare, so we get a decending list.
    if (rawQuantity > inValue.getRawQuantity()) {
      return -1;
    } else if (rawQuantity < inValue.getRawQuantity()) {
      return 1;
    } else {
      return 0;
    }
  }
}
