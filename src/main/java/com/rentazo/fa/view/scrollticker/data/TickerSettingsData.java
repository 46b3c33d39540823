/*
 * Settings bean for one ticker. Colour settings, colour scheme and font are created lazily on
 * first get and then cached. The symbol list getter returns a fresh empty list when none is set
 * without storing it, so edits to that returned list are lost. fieldArray stays null until set.
 */
package com.rentazo.fa.view.scrollticker.data;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;

import java.awt.Font;
import java.util.List;

public class TickerSettingsData {
  protected TickerColorSettings colorSettings;
  protected ColorScheme colorScheme;
  protected int tickerDirection;
  protected SymbolStringList symbolList;
  protected boolean showSizeGreaterThanTrades;
  protected boolean showNewHighSymbols;
  protected boolean showNewLowSymbols;
  protected int tradeSize;
  protected List<List<Object>> fieldArray;
  protected Font font;
  protected int tickerSpeed;
  
  /**
   * Defaults to 73 until setTickerFrames; the other ints start at 0 and the booleans at false.
   */
  private int m_TickerFrames = 73;
  
  protected int tickerStyle;
  protected int tickerType;

  public TickerSettingsData() {

  }

  /**
   * Created once on first read; later calls return the same instance unless setColorSettings
   * replaces it.
   */
  public TickerColorSettings getColorSettings() {
    if (colorSettings == null) {
      colorSettings = new TickerColorSettings();
    }
    return colorSettings;
  }

  /**
   * Caches the master list's theme scheme on first read, so a later theme change is not seen
   * unless the scheme is replaced or reset to null.
   */
  public ColorScheme getColorScheme() {
    if (colorScheme == null) {
      colorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(
          true);
    }
    return colorScheme;
  }

  public boolean isShowNewHighSymbols() {
    return showNewHighSymbols;
  }

  public boolean isShowNewLowSymbols() {
    return showNewLowSymbols;
  }

  public boolean isShowSizeGreaterThanTrades() {
    return showSizeGreaterThanTrades;
  }

  /**
   * The fallback list is not stored, so each call without a set list returns a new empty instance.
   */
  public SymbolStringList getSymbolList() {

    if (symbolList != null) {
      return symbolList;
    }

    return new SymbolStringList();

  }

  public int getTickerDirection() {
    return tickerDirection;
  }


  public int getTickerStyle() {
    return tickerStyle;
  }


  public int getTickerType() {
    return tickerType;
  }

  public int getTradeSize() {
    return tradeSize;
  }

  public void setColorSettings(TickerColorSettings colorSettings) {
    this.colorSettings = colorSettings;
  }

  /**
   * This overload sets colorScheme, not colorSettings; passing a null ColorScheme makes the next
   * getColorScheme reload the theme scheme.
   */
  public void setColorSettings(ColorScheme colorScheme) {
    this.colorScheme = colorScheme;
  }

  public void setFontSettings(Font font) {
    this.font = font;
  }

  /**
   * Falls back to the theme font on first read and keeps it.
   */
  public Font getFontSettings() {
    if (font == null) {
      font = FontList.getThemeFont();
    }
    return font;
  }

  public void setShowNewHighSymbols(boolean showNewHighSymbols) {
    this.showNewHighSymbols = showNewHighSymbols;
  }

  public void setShowNewLowSymbols(boolean showNewLowSymbols) {
    this.showNewLowSymbols = showNewLowSymbols;
  }

  public void setShowSizeGreaterThanTrades(boolean showSizeGreaterThanTrades) {
    this.showSizeGreaterThanTrades = showSizeGreaterThanTrades;
  }

  public void setSymbolList(SymbolStringList symbolList) {
    this.symbolList = symbolList;
  }

  public void setTickerDirection(int tickerDirection) {
    this.tickerDirection = tickerDirection;
  }

  public void setTickerStyle(int tickerStyle) {
    this.tickerStyle = tickerStyle;
  }

  public void setTickerType(int tickerType) {
    this.tickerType = tickerType;
  }
  
  public void setTickerSpeed(int tickerSpeed){
    this.tickerSpeed = tickerSpeed;
  }
  
  public int getTickerSpeed(){
    return tickerSpeed;
  }

  public void setTickerFrames(int frames)
  {
    m_TickerFrames = frames;
  }
  
  public int getTickerFrames()
  {
    return m_TickerFrames;
  }
  
  public void setTradeSize(int tradeSize) {
    this.tradeSize = tradeSize;
  }

  public void setFieldArray(List<List<Object>> fieldArray) {
    this.fieldArray = fieldArray;
  }

  /**
   * Returns null until setFieldArray is called; no lazy default.
   */
  public List<List<Object>> getFieldArray() {

    return fieldArray;
  }

}
