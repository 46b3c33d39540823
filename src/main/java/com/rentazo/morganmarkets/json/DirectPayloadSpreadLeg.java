/*
 * Describes one leg of a spread: side, ratio and option attributes, plus legStatus as a result
 * field. Legs can be built field by field, all at once, or copied from another leg.
 * isAllDataPresent checks that every input field is set before the leg is used.
 */
package com.rentazo.morganmarkets.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DirectPayloadSpreadLeg {
  private String legSide;
  /**
   * Starts at 0 on an empty leg, which isAllDataPresent counts as missing.
   */
  private int legRatio;
  private String legCallPut;
  private String legExpMonth;
  private String legStrike;
  private String legExchange;
  private String legPosition;
  private String legOptionType;
  private String legExcersizeType;

  /**
   * Set by no constructor and skipped by the copy constructor, so it only changes through
   * setLegStatus or JSON.
   */
  private String legStatus;

  /**
   * Leaves every field unset and the ratio at 0.
   */
  public DirectPayloadSpreadLeg() {
  }

  public DirectPayloadSpreadLeg(String legSide, int legRatio, String legCallPut,
      String legExpMonth, String legStrike, String legExchange, String legPosition,
      String legOptionType, String legExcersizeType) {
    this.legSide = legSide;
    this.legRatio = legRatio;
    this.legCallPut = legCallPut;
    this.legExpMonth = legExpMonth;
    this.legStrike = legStrike;
    this.legExchange = legExchange;
    this.legPosition = legPosition;
    this.legOptionType = legOptionType;
    this.legExcersizeType = legExcersizeType;
  }

  //copy Constructor
  public DirectPayloadSpreadLeg(DirectPayloadSpreadLeg source) {
    this.legSide = source.getLegSide();
    this.legRatio = source.getLegRatio();
    this.legCallPut = source.getLegCallPut();
    this.legExpMonth = source.getLegExpMonth();
    this.legStrike = source.getLegStrike();
    this.legExchange = source.getLegExchange();
    this.legPosition = source.getLegPosition();
    this.legOptionType = source.getLegOptionType();
    this.legExcersizeType = source.getLegExcersizeType();
  }

  public String getLegSide() {
    return legSide;
  }

  public void setLegSide(String legSide) {
    this.legSide = legSide;
  }

  public int getLegRatio() {
    return legRatio;
  }

  public void setLegRatio(int legRatio) {
    this.legRatio = legRatio;
  }

  public String getLegCallPut() {
    return legCallPut;
  }

  public void setLegCallPut(String legCallPut) {
    this.legCallPut = legCallPut;
  }

  public String getLegExpMonth() {
    return legExpMonth;
  }

  public void setLegExpMonth(String legExpMonth) {
    this.legExpMonth = legExpMonth;
  }

  public String getLegStrike() {
    return legStrike;
  }

  public void setLegStrike(String legStrike) {
    this.legStrike = legStrike;
  }

  public String getLegExchange() {
    return legExchange;
  }

  public void setLegExchange(String legExchange) {
    this.legExchange = legExchange;
  }

  public String getLegPosition() {
    return legPosition;
  }

  public void setLegPosition(String legPosition) {
    this.legPosition = legPosition;
  }

  public String getLegOptionType() {
    return legOptionType;
  }

  public void setLegOptionType(String legOptionType) {
    this.legOptionType = legOptionType;
  }

  public String getLegExcersizeType() {
    return legExcersizeType;
  }

  public void setLegExcersizeType(String legExcersizeType) {
    this.legExcersizeType = legExcersizeType;
  }

  public String getLegStatus() {
    return legStatus;
  }

  public void setLegStatus(String legStatus) {
    this.legStatus = legStatus;
  }
  
  
  /**
   * Kept out of the JSON, so no allDataPresent property is written. It needs all eight strings
   * non-null and a ratio above zero; an empty string still counts as present. Example: a full leg
   * with ratio 0 returns false.
   */
  @JsonIgnore
  public boolean isAllDataPresent() {
    return (legSide != null && legRatio > 0 && legCallPut != null &&
        legExpMonth != null && legStrike != null && legExchange != null &&
        legPosition != null && legOptionType != null && legExcersizeType != null);
  }
}
