/*
 * Keeps one registry of launch-bar menu features built once in a static initializer and answers
 * lookups against it for the rest of the run. Each feature is stored by its ID, and three side
 * maps turn a layout ID, short name or long name into that ID, so every named lookup makes two map
 * reads. Which features are registered depends on the company brand and on the QWLite and CFSHTML
 * system properties read at class load. Listing methods further filter by the master user's
 * enabled features and sort by sort-order name, and the hot-key list is derived from that sorted
 * result.
 */
package com.rentazo.fa.view;

import com.rentazo.allocationBunching.AllocateMenuFeature;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.alert.AlertFrameMenuFeature;
import com.rentazo.fa.view.basemetals.BaseMetalsHtmlMenuFeature;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.menufeature.AGMenuFeature;
import com.rentazo.fa.view.menufeature.AccountPlusMenuFeature;
import com.rentazo.fa.view.menufeature.AccountZMenuFeature;
import com.rentazo.fa.view.menufeature.BasketMenuFeature;
import com.rentazo.fa.view.menufeature.BlockPrintMenuFeature;
import com.rentazo.fa.view.menufeature.BracketedOrderMenuFeature;
import com.rentazo.fa.view.menufeature.COSMenuFeature;
import com.rentazo.fa.view.menufeature.ChartMenuFeature;
import com.rentazo.fa.view.menufeature.ChartsLiteMenuFeature;
import com.rentazo.fa.view.menufeature.ComboMenuFeature;
import com.rentazo.fa.view.menufeature.DepthTicketMenuFeature;
import com.rentazo.fa.view.menufeature.FXChartMenuFeature;
import com.rentazo.fa.view.menufeature.FilterMenuFeature;
import com.rentazo.fa.view.menufeature.FutureSpreadsMenuFeature;
import com.rentazo.fa.view.menufeature.HazyMenuFeature;
import com.rentazo.fa.view.menufeature.IOIMenuFeature;
import com.rentazo.fa.view.menufeature.LMEMenuFeature;
import com.rentazo.fa.view.menufeature.MLSChildOrderMenuFeature;
import com.rentazo.fa.view.menufeature.MLSMenuFeature;
import com.rentazo.fa.view.menufeature.MontageMenuFeature;
import com.rentazo.fa.view.menufeature.NBasketMenuFeature;
import com.rentazo.fa.view.menufeature.NewsMenuFeature;
import com.rentazo.fa.view.menufeature.OEMenuFeature;
import com.rentazo.fa.view.menufeature.OEMontageMenuFeature;
import com.rentazo.fa.view.menufeature.OETrackExecMenuFeature;
import com.rentazo.fa.view.menufeature.OptionChainMenuFeature;
import com.rentazo.fa.view.menufeature.OptionStrategyMenuFeature;
import com.rentazo.fa.view.menufeature.OrderUpdateMenuFeature;
import com.rentazo.fa.view.menufeature.PairsLegacyMenuFeature;
import com.rentazo.fa.view.menufeature.PairsMenuFeature;
import com.rentazo.fa.view.menufeature.PerformanceVsBenchmarkChartMenuFeature;
import com.rentazo.fa.view.menufeature.PositionsMenuFeature;
import com.rentazo.fa.view.menufeature.PretradeMenuFeature;
import com.rentazo.fa.view.menufeature.QQMenuFeature;
import com.rentazo.fa.view.menufeature.QuoteWatchLiteMenuFeature;
import com.rentazo.fa.view.menufeature.QuoteWatchMenuFeature;
import com.rentazo.fa.view.menufeature.ReverseFilterMenuFeature;
import com.rentazo.fa.view.menufeature.RiskControlMenuFeature;
import com.rentazo.fa.view.menufeature.SupervisorMenuFeature;
import com.rentazo.fa.view.menufeature.TimeAndSalesGroupMenuFeature;
import com.rentazo.fa.view.menufeature.TimeAndSalesMenuFeature;
import com.rentazo.fa.view.menufeature.TradeManagerMenuFeature;
import com.rentazo.fa.view.menufeature.UserDefinedSpreadsMenuFeature;
import com.rentazo.fa.view.menufeature.WorldClockMenuFeature;
import com.rentazo.fa.view.news.html.NewsHtmlMenuFeature;
import com.rentazo.fa.view.quickquote.html.QuickQuoteHtmlMenuFeature;
import com.rentazo.fa.view.scrollticker.TickerMenuFeature;
import com.rentazo.fa.view.systemstatus.SystemStatusMenuFeature;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusMenuFeature;
import com.rentazo.fa.view.thirdParty.Point72.LiquidityIndicatorsMenuFeature;
import com.rentazo.fa.view.thirdParty.Point72.P72PortfolioHtmlMenuFeature;
import com.rentazo.fa.view.wheel.WheelAdminMenuFeature;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFeatureData {
    /**
     * Primary store keyed by feature ID; the three maps below hold only IDs that point back into
     * it.
     */
    private static final Map<Integer, MenuFeature> menuFeatures = new HashMap<>();
    private static final Map<String, Integer> menuFeaturesByLayoutId = new HashMap<>();
    private static final Map<String, Integer> menuFeaturesByShortName = new HashMap<>();
    private static final Map<String, Integer> menuFeaturesByLongName = new HashMap<>();
    /**
     * Every enablement check in this class goes through this master user.
     */
    private static DataSource userData = UserData.getMasterUser();
    /**
     * Returned as is by getJumpListActions; nothing in this class checks these entries against the
     * registered features.
     */
    private static final String[] JumpListActions = {"AlertF", "ChartF", "FilterF", "MMF", "OCF",
                                                     "QuickQuoteF", "QuoteF", "RFL", "TSF", "OrderParentF",
                                                     "dashtu"};

    static {
        // menuFeatures order doesn't seem to matter
        add(new FutureSpreadsMenuFeature());
        add(new AllocateMenuFeature());
        add(new AGMenuFeature());
        add(new AlertFrameMenuFeature());
        add(new BasketMenuFeature());
        add(new NBasketMenuFeature());
        add(new TradeManagerMenuFeature());
        add(new ChartMenuFeature());
        add(new ComboMenuFeature());
        add(new COSMenuFeature());
        add(new FilterMenuFeature());
        add(new HazyMenuFeature());
        add(new IOIMenuFeature());
        add(new LMEMenuFeature());
        add(new MontageMenuFeature());
        add(new NewsMenuFeature());
        add(new NewsHtmlMenuFeature());
        add(new OptionChainMenuFeature());
        add(new AccountPlusMenuFeature());
        add(new AccountZMenuFeature());
        add(new OEMontageMenuFeature());
        add(new OEMenuFeature());
        add(new PositionsMenuFeature());
        add(new OptionStrategyMenuFeature());
        add(new PairsLegacyMenuFeature());
        add(new PairsMenuFeature());
        add(new QQMenuFeature());
        add(new QuoteWatchMenuFeature());
        add(new ReverseFilterMenuFeature());
        add(new RiskControlMenuFeature());
        add(new TickerMenuFeature());
        add(new TimeAndSalesMenuFeature());
        add(new TimeAndSalesGroupMenuFeature());
        add(new BracketedOrderMenuFeature());
        add(new OEDestStatusMenuFeature());
        add(new SystemStatusMenuFeature());
        add(new DepthTicketMenuFeature());
        add(new MLSMenuFeature());
        add(new MLSChildOrderMenuFeature());
        add(new WorldClockMenuFeature());
        add(new SupervisorMenuFeature());
        add(new OETrackExecMenuFeature());
        add(new FXTicketLiteMenuFeature());
        add(new UserDefinedSpreadsMenuFeature());
        add(new CfsHtmlLiteMenuFeature());
        add(new SymphonyLiteMenuFeature());
        // These three are registered only when the brand check passes, so lookups for them return
        // null under any other brand.
        if (CompanyBrand.isSAC()) {
            add(new OrderUpdateMenuFeature());
            add(new LiquidityIndicatorsMenuFeature());
            add(new P72PortfolioHtmlMenuFeature());
        }
        add(new FXChartMenuFeature());
        add(new BlockPrintMenuFeature());
        add(new PerformanceVsBenchmarkChartMenuFeature());
        add(new PretradeMenuFeature());

        // Initialize feature only if the java property is set
        if (Boolean.getBoolean("QWLite")) {
            // Boolean.getBoolean is true only when the system property is set to "true", ignoring
            // case, and is read once at class load, so the property must be set before this class
            // is first used.
            add(new QuoteWatchLiteMenuFeature());
            add(new ChartsLiteMenuFeature());
        }
        if (Boolean.getBoolean("FXGrid")) {
        }
        if (Boolean.getBoolean("CFSHTML")) {
            // add puts by key, so registering a feature whose ID or names are already present
            // replaces those map entries instead of adding new ones.
            add(new CfsHtmlLiteMenuFeature());
        }

        add(new QuickQuoteHtmlMenuFeature());
        add(new ThirdPartyHTMLLiteMenuFeature());
        add(new WheelAdminMenuFeature());
        add(new FXTicketPreciousMetalMenuFeature());
        add(new BaseMetalsHtmlMenuFeature());

    }

    public static List<String> getJumpListActions() {
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove on the
        // result throws.
        return Arrays.asList(JumpListActions);
    }

    public static Collection<MenuFeature> getMenuFeatures() {
        // Returns the map's live values view in HashMap order, with every registered feature,
        // enabled or not.
        return menuFeatures.values();
    }

    public static MenuFeature getMenuFeatureByShortName(String shortName) {
        MenuFeature f = null;
        // Returns null both for an unknown name and when the name maps to an ID that has no entry
        // in menuFeatures.
        Integer featureID = menuFeaturesByShortName.get(shortName);
        if (featureID != null) {
            f = menuFeatures.get(featureID);
        }
        return  f;
    }

    public static MenuFeature getMenuFeatureByLongName(String longName) {
        MenuFeature f = null;
        Integer featureID = menuFeaturesByLongName.get(longName);
        if (featureID != null) {
            f = menuFeatures.get(featureID);
        }
        return f;
    }

    public static MenuFeature getMenuFeatureByLayoutID (String layoutID) {
        MenuFeature f = null;
        Integer featureID = menuFeaturesByLayoutId.get(layoutID);
        if (featureID != null) {
            f = menuFeatures.get(featureID);
        }
        
        return f;
    }

    /**
     * Registers one feature in all four maps. A later put with an existing key overwrites it, so
     * for an equal ID or name the last feature added wins. Any exception is logged and swallowed
     * so the static initializer keeps going; puts made before the failure stay, so a feature whose
     * getLayoutID throws is stored by ID but cannot be found by layout ID or name.
     */
    private static MenuFeature add(MenuFeature feature) {
        try {
            menuFeatures.put(feature.getID(), feature);
            menuFeaturesByLayoutId.put(feature.getLayoutID(), feature.getID());
            menuFeaturesByShortName.put(feature.getShortName(), feature.getID());
            menuFeaturesByLongName.put(feature.getLongName(), feature.getID());
        } catch (Exception e) {
            StringOut.println("Error adding feature: " + feature.getLongName());
            StringOut.printException(e);
        }
        return feature;
    }

    /**
     * Retrieves the current enabled MenuFeature definitions and creates an array set in sort order
     *
     * @return array of MenuFeatures sorted by sort order name, or by short name when there is none
     */
    public static MenuFeature[] getOrderedFeatureArray(){
        Map<String, MenuFeature> featureMap = new HashMap<>();

        for(MenuFeature f : getMenuFeatures()) {
            // Features with an ID of zero or below are left out of every ordered list, even when
            // registered.
            if(f.getID() > 0 && isFeatureEnabled(f.getID())) {
                String sortOrderName = f.getSortOrderName() == null ? f.getShortName() : f.getSortOrderName();
                // Keyed by sort name, so two enabled features with the same sort name (or the same
                // short name and no sort name) keep only the one seen last in HashMap iteration.
                featureMap.put(sortOrderName, f);
            }
        }

        String[] featureArray = new String[featureMap.size()];
        featureMap.keySet().toArray(featureArray);
        // Plain String ordering is case-sensitive and puts capitals first: keys "alert", "News"
        // and "Chart" come out as "Chart", "News", "alert".
        Arrays.sort(featureArray);

        MenuFeature[] array = new MenuFeature[featureArray.length];
        int i = 0;
        for (String s : featureArray) {
            array[i] = featureMap.get(s);
            i++;
        }

        return array;
    }

    public static boolean isFeatureEnabled(int featureID) {
        // Reads the master user captured at class load, not any user passed in by a caller.
        return userData.isFeatureEnabled(featureID);
    }

    public static List<String> getHotKeyItems() {
        List<String> navList = new ArrayList<>();
        // Built on the ordered array, so the list holds long names in sort-name order and covers
        // only enabled features with IDs above zero.
        for(MenuFeature f : getOrderedFeatureArray()) {
            if(f.allowHotKey()) {
                navList.add(f.getLongName());
            }
        }

        return navList;
    }

    public static void clearIconCaches(){
        // Goes over every registered feature, including those the user has disabled.
        for(MenuFeature feature : menuFeatures.values()) {
            feature.clearIconCaches();
        }
    }

    /**
     * Prints the ID mapped to the given layout ID (or null), then the enabled features in order
     * and the raw contents of the three name maps.
     */
    public static void dump(String layoutID) {
        StringOut.println("");
        StringOut.println("LayoutID: " + layoutID + " feature: " + menuFeaturesByLayoutId.get(layoutID));
        StringOut.println("");
        StringOut.println("Features: ");
        for(MenuFeature f : MenuFeatureData.getOrderedFeatureArray()) {
            StringOut.println("    " + f);
        }
        StringOut.println("Features by layout id: ");
        for(String s : menuFeaturesByLayoutId.keySet()) {
            StringOut.println("    " + s + "= " + menuFeaturesByLayoutId.get(s));
        }
        StringOut.println("Features by short name: ");
        for(String s : menuFeaturesByShortName.keySet()) {
            StringOut.println("    " + s + "= " + menuFeaturesByShortName.get(s));
        }
        StringOut.println("Features by long name: ");
        for(String s : menuFeaturesByLongName.keySet()) {
            StringOut.println("    " + s + "= " + menuFeaturesByLongName.get(s));
        }

    }
}
