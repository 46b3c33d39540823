/*
 * Registers the application's plugins as keyed entries through loadObject. The "plugins" entry is
 * a space-separated list of key prefixes. Each prefix is followed by three entries: an Item entry
 * with a display label, a Plugin entry with a newly built plugin instance, and a Name entry with
 * an identifier string. Two of the groups are loaded only when the master user has a given feature
 * enabled. The entries are kept in a static table reached through the getter and setter, so every
 * PluginBundle shares one table.
 */
package com.rentazo.fa.resources.plugin;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.plugin.aggregationGroupPosition.AggregationGroupPositionPlugin;
import com.rentazo.fa.plugin.bluejay.AUMSplitOrderPlugin;
import com.rentazo.fa.plugin.brokerRules.BrokerRulesPlugin;
import com.rentazo.fa.plugin.bundled.BundledPlugin;
import com.rentazo.fa.plugin.currency.CurrencyPlugin;
import com.rentazo.fa.plugin.ioitrade.IOITradePlugin;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityPlugin;
import com.rentazo.fa.plugin.shortQuantity.AGShortQuantityPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.plugin.tradeAnalyzer.TradeAnalyzerPlugin;
import com.rentazo.fa.view.oe.consolidator.actions.DashTradePlugin;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Resource bundle listing the available plugins.
 */
public class PluginBundle extends ClassResourceBundle
{
    /**
     * Because this field is static, there is one table per class rather than one per instance. A
     * setObjectTable call on any PluginBundle changes what every other instance gets from
     * getObjectTable.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        // This writes the static field, not an instance field, so the assignment is qualified with
        // the class name instead of this.
        PluginBundle.objectTable = objectTable;
    }

    @Override
    public void loadObjects()
    {
        // Each token is a key prefix used by a group below. For example, the token bta pairs with
        // btaItem, btaPlugin and btaName, so a group's keys are all named with the same prefix as
        // its token.
        loadObject("plugins","currency target bundled position shortQty longQty bta ioitrade brokerrules dashTrade aumSO");

        // ///////////////////////////////////////////////////////////////////////////
        // START Currency plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("currencyItem", "Currency");
        // Every loadObjects call builds new plugin objects here rather than reusing instances from
        // an earlier call. The same holds for each Plugin entry below.
        loadObject("currencyPlugin", new CurrencyPlugin());
        loadObject("currencyName", "CurrencyPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START target plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("targetItem", "Target");
        loadObject("targetPlugin", new TargetPlugin());
        loadObject("targetName", "TargetPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START Bundled plugin
        // ///////////////////////////////////////////////////////////////////////////
        if (UserData.getMasterUser().isFeatureEnabled(48))
        {
            // These three keys are loaded only when the master user has feature 48 enabled at the
            // time loadObjects runs. Otherwise no bundled keys are loaded, while the bundled token
            // in the plugins string is loaded either way.
            loadObject("bundledItem", "Bundled");
            loadObject("bundledPlugin", new BundledPlugin());
            loadObject("bundledName", "BundledPlugin");
        }
        // ///////////////////////////////////////////////////////////////////////////
        // START AG Short Quantity plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("shortQtyItem", "Shortable Qty");
        loadObject("shortQtyPlugin", new AGShortQuantityPlugin());
        loadObject("shortQtyName", "AGShortQuantityPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START AG Long Quantity plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("longQtyItem", "MaxLongQty");
        loadObject("longQtyPlugin", new AGLongQuantityPlugin());
        loadObject("longQtyName", "AGLongQuantityPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START Position plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("positionItem", "Position");
        loadObject("positionPlugin", new AggregationGroupPositionPlugin());
        loadObject("positionName", "AggregationGroupPositionPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START Trade Analytics plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("btaItem", "TradeAnalytics");
        // The Name value here is TradeAnalyticsPlugin while the instance is a TradeAnalyzerPlugin.
        // The name string therefore cannot be derived from the class name.
        loadObject("btaPlugin", new TradeAnalyzerPlugin());
        loadObject("btaName", "TradeAnalyticsPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START IOI Trade plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("ioitradeItem", "IOITrade");
        loadObject("ioitradePlugin", new IOITradePlugin());
        loadObject("ioitradeName", "IOITradePlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START BrokerRules plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("brokerrulesItem", "BrokerRules");
        loadObject("brokerrulesPlugin", new BrokerRulesPlugin());
        loadObject("brokerrulesName", "BrokerRulesPlugin");
        // ///////////////////////////////////////////////////////////////////////////
        // START DashTradeAction plugin
        // ///////////////////////////////////////////////////////////////////////////
        loadObject("dashTradeItem", "DashTwoTrade");
        loadObject("dashTradePlugin", new DashTradePlugin());
        loadObject("dashTradeName", "DashTradePlugin");
        // This is the only group with keys beyond Item, Plugin and Name: two extra entries holding
        // DashTradeAction and TargetAction as plain strings.
        loadObject("dashTradeKey", "DashTradeAction");
        loadObject("dashTargetKey", "TargetAction");

        // ///////////////////////////////////////////////////////////////////////////
        // START AUM Split Order plugin
        // ///////////////////////////////////////////////////////////////////////////
        if (UserData.getMasterUser().isFeatureEnabled(122))
        {
            // This group is loaded only when the master user has feature 122 enabled at load time.
            // When it is off, the aumSO keys are absent but the aumSO token stays in the plugins
            // string.
            loadObject("aumSOItem", "AUMSplitOrder");
            loadObject("aumSOPlugin", new AUMSplitOrderPlugin());
            loadObject("aumSOName", "AUMSplitOrderPlugin");
        }
    }
}
