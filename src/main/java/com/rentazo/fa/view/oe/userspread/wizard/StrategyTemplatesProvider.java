/*
 * Describes what a source of strategy templates supplies: the template list, which implementors
 * must provide, and default rules for delta, leg ratios and covered legs.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import java.util.List;

public interface StrategyTemplatesProvider extends StrategyTemplateConstants {
  public List<StrategyTemplate> getStrategyTemplates();

  public default double getDeltaWireValueMultiplier(){
  	return DEFAULT_DELTA_MULTIPLIER;
  }

  public default boolean coveredFutureLegRatioAlways1(){
  	return true;
  }

  public default boolean supportsDelta(){
  	return true;
  }
  
  
  /**
   * The defaults ignore both flags and return the shared bounds, 1 and 20.
   */
  public default int getMinRatio(boolean isFuture, boolean isCoveredSpread) {
  	return DEFAULT_MIN_RATIO;
  }

  public default int getMaxRatio(boolean isFuture, boolean isCoveredSpread) {
  	return DEFAULT_MAX_RATIO;
  }
  
  /**
   * whether to use Greatest Common Divisor while calculating strategy ratios.
   */
  public default boolean supportsRatioGCD() {
    return false;
  }
  
  public default boolean isCoveredLegFirst() {
    return false;
  }
  
  
}
