/*
 * Has only a no-argument constructor; registered as the plugin's confirm ability.
 */
package com.rentazo.fa.plugin.tradeAnalyzer;

public class TradeAnalyzerPluginConfirmAbility  {
    public TradeAnalyzerPluginConfirmAbility() {
    }
}
