/*
 * Mutable holder of ticker colours: foreground and background, up, down and same colours, five
 * trade colours, and an integer custom type. Nothing sets defaults, so every colour is null and
 * customType is 0 until a setter runs. Getters return whatever reference was last stored.
 */
package com.rentazo.fa.view.scrollticker.data;

import java.awt.Color;

public class TickerColorSettings {
  /**
   * Base text and fill colours; null until set.
   */
  protected Color foregroundColor;
  protected Color backgroundColor;

  /**
   * Colours for up, down and unchanged moves; nothing in this class chooses among them.
   */
  protected Color upColor;
  protected Color downColor;
  protected Color sameColor;

  /**
   * Five trade colours named for the trade price's position against bid and ask; selection among
   * them happens in callers, not here.
   */
  protected Color tradeGTAskColor;
  protected Color tradeEQAskColor;
  protected Color tradeGTBidAndTradeLTAskColor;
  protected Color tradeEQBidColor;
  protected Color tradeLTBidColor;

  /**
   * Plain int with no range check; any value is stored as given.
   */
  protected int customType;

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getDownColor() {
    return downColor;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public Color getSameColor() {
    return sameColor;
  }

  public Color getTradeEQAskColor() {
    return tradeEQAskColor;
  }

  public Color getTradeEQBidColor() {
    return tradeEQBidColor;
  }

  public Color getTradeGTAskColor() {
    return tradeGTAskColor;
  }

  public Color getTradeGTBidAndTradeLTAskColor() {
    return tradeGTBidAndTradeLTAskColor;
  }

  public Color getTradeLTBidColor() {
    return tradeLTBidColor;
  }

  public Color getUpColor() {
    return upColor;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setDownColor(Color downColor) {
    this.downColor = downColor;
  }

  public void setForegroundColor(Color foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  public void setSameColor(Color sameColor) {
    this.sameColor = sameColor;
  }

  public void setTradeEQAskColor(Color tradeEQAskColor) {
    this.tradeEQAskColor = tradeEQAskColor;
  }

  public void setTradeEQBidColor(Color tradeEQBidColor) {
    this.tradeEQBidColor = tradeEQBidColor;
  }

  public void setTradeGTAskColor(Color tradeGTAskColor) {
    this.tradeGTAskColor = tradeGTAskColor;
  }

  public void setTradeGTBidAndTradeLTAskColor(
      Color tradeGTBidAndTradeLTAskColor) {
    this.tradeGTBidAndTradeLTAskColor = tradeGTBidAndTradeLTAskColor;
  }

  public void setTradeLTBidColor(Color tradeLTBidColor) {
    this.tradeLTBidColor = tradeLTBidColor;
  }

  public void setUpColor(Color upColor) {
    this.upColor = upColor;
  }

  public int getCustomType() {
    return customType;
  }

  public void setCustomType(int customType) {
    this.customType = customType;
  }

}
