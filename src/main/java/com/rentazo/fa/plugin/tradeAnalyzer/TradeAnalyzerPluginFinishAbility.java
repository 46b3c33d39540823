/*
 * Has only a no-argument constructor; registered as the plugin's finish ability.
 */
package com.rentazo.fa.plugin.tradeAnalyzer;

public class TradeAnalyzerPluginFinishAbility  {
    public TradeAnalyzerPluginFinishAbility() {
    }
}
