/*
 * Builds the resource entries that describe the order-entry ticket toolbar. loadObjects first
 * assembles a space-separated layout string under the key OEToolBar, whose optional tokens depend
 * on the auto plugin list, LME feature support and the company brand. It then stores, for each
 * button, entries keyed by a prefix plus a suffix such as Item, Image, Action, Tooltip, Name,
 * HideTool and Priority. The prefixes match the tokens in the layout string. Several public string
 * constants here also serve as the Name values of those buttons.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.oe.futures.LMEMetalsLookupAction;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEToolBarBundle extends ClassResourceBundle implements TagConstants {

    public static final String STOCK_VIEW = "Stock Ticket";
    public static final String OPTION_VIEW = "Option Ticket";
    public static final String FUTURES_VIEW = "Futures Ticket";
    public static final String MARKET_IMPACT_VIEW = "Market Impact";
    public static final String TARGET_MGT = "Target Management";
    public static final String PLUGINS = "Plugins";
    public static final String BUNDLED = "BundledOrder";
    public static final String PUSH_PIN = "PushPin";
    public static final String PRETRADE = "Pretrade";
    public static final String LOGIN_TO_JPMA = "J.P. Morgan Analytics Login";
    public static final String CUSTOM_DEFAULTS = "CustomDefaults";

    private static final String WINDOW_NAME = "";

    /**
     * Static, so whichever table is passed to setObjectTable on any instance is the one every
     * instance then returns from getObjectTable.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEToolBarBundle.objectTable = objectTable;
    }

    /**
     * Answer <code>true</code> if <code>AutoPluginList</code> contains
     * <code>OrderTicketAutoPluginTag</code>.
     *
     * @return whether an order ticket auto plugin is present
     */
    private boolean haveOrderTicketAutoPlugin() {
        boolean havePlugin = false;

        // The loop checks every element, so an empty list leaves the result false.
        List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList();
        for (NeoPlugin plugin : allAutoPlugins) {
            if (plugin instanceof OrderTicketAutoPluginTag) {
                havePlugin = true;
            }
        }
        return havePlugin;
    }

    static Logger log = LoggerFactory.getLogger("PluginParent");

    @Override
    protected void loadObjects() {
        // The leading "-" and the later " - " are the separator tokens. The names after the first
        // separator are buttons that are always present, and each matches the prefix of the
        // entries loaded below; for example, stockView matches stockViewItem and stockViewAction.
        StringBuilder capabilities = new StringBuilder("- options help stockView optionView futuresView");

        // CUSTOM_DEFAULTS is used both as a token here and as the key prefix of the Custom
        // Defaults entries further down, so the two always stay in step.
        capabilities.append(" " + CUSTOM_DEFAULTS);

        capabilities.append(" loginJPMS");
        capabilities.append(" pretrade");
        capabilities.append(" CreateExampleImport");
        capabilities.append(" CreateRESTAPIExample");

        // These tokens are appended only when their condition holds, and they keep this order:
        // plugins, then LMELookup, then marketImpact.
        if (haveOrderTicketAutoPlugin()) {
            capabilities.append(" plugins");
        }
        if (LMEMetalsUtil.isFeatureSupported()) {
            capabilities.append(" LMELookup");
        }

        if (CompanyBrand.isSAC()) {
            capabilities.append(" marketImpact");
        }

        // separator, then the default buttons
        capabilities.append(" - " + "makedefault removedefault");

        // With no order-ticket auto plugin, LME unsupported and a brand for which isSAC is false,
        // the stored value is "- options help stockView optionView futuresView CustomDefaults
        // loginJPMS pretrade CreateExampleImport CreateRESTAPIExample - makedefault
        // removedefault".
        loadObject("OEToolBar", capabilities.toString());

        loadObject("optionsItem", "Preferences");
        loadObject("optionsName", "preferences");
        loadObject("optionsWindowName", WINDOW_NAME);
        loadObject("optionsImage", "images/SVG/goptions.svg");
        loadObject("optionsAction", "com.rentazo.fa.view.oe.OEOptionsViewAction");

        loadObject("optionsHideTool", "AllowHide");
        loadObject("optionsPriority", MENU_PRIORITY_PREF);

        loadObject("loginJPMSItem", "J.P. Morgan Login");
        loadObject("loginJPMSImage", "images/SVG/gpretrade.svg");
        loadObject("loginJPMSAction", "com.rentazo.fa.view.oe.pretrade.JPMSLoginTicketAction");
        loadObject("loginJPMSTooltip", "Login to J.P. Morgan Analytics");
        loadObject("loginJPMSName", LOGIN_TO_JPMA);
        loadObject("loginJPMSHideTool", "AllowHide");
        // The ticket-related priorities are offsets from MENU_PRIORITY_HIGH: stock ticket +0,
        // option ticket +1, futures ticket +2, plugins +4, this login +5, and pretrade and market
        // impact both +6.
        loadObject("loginJPMSPriority", (MENU_PRIORITY_HIGH + 5));

        // Only the pretrade label depends on the master user's feature flag. Every other pretrade
        // entry below is the same in both cases.
        if (UserData.getMasterUser().isFeatureEnabled(110)) {
            loadObject("pretradeItem", "J.P. Morgan Analytics Pre-Trade");
        } else {
            loadObject("pretradeItem", "Pretrade");
        }

        loadObject("pretradeImage", "images/SVG/gpretrade.svg");
        loadObject("pretradeAction", "com.rentazo.fa.view.oe.pretrade.PretradeAction");
        loadObject("pretradeTooltip", "Pretrade Analytics");
        loadObject("pretradeName", PRETRADE);
        loadObject("pretradeHideTool", "AllowHide");
        loadObject("pretradePriority", (MENU_PRIORITY_HIGH + 6));

        // Only shown for SAC
        if (CompanyBrand.isSAC()) {
            loadObject("marketImpactItem", "Market Impact");
            loadObject("marketImpactImage", "images/SVG/marketimpact.svg");
            loadObject("marketImpactAction", "com.rentazo.fa.view.oe.marketImpact.MarketImpactAction");
            loadObject("marketImpactTooltip", "Market Impact");
            loadObject("marketImpactName", MARKET_IMPACT_VIEW);
            loadObject("marketImpactHideTool", "AllowHide");
            loadObject("marketImpactPriority", (MENU_PRIORITY_HIGH + 6));
        }

        loadObject(CUSTOM_DEFAULTS + "Item", "Custom Defaults");
        loadObject(CUSTOM_DEFAULTS + "Image", "images/SVG/gcustomdefaults.svg");
        loadObject(CUSTOM_DEFAULTS + "Action", "com.rentazo.fa.view.oe.CustomDefaultsAction");
        loadObject(CUSTOM_DEFAULTS + "Tooltip", "Custom Defaults");
        loadObject(CUSTOM_DEFAULTS + "Name", CUSTOM_DEFAULTS);
        loadObject(CUSTOM_DEFAULTS + "HideTool", "AllowHide");
        loadObject(CUSTOM_DEFAULTS + "Priority", MENU_PRIORITY_PREF_CUSTOM);

        loadObject("helpItem", "Help");
        loadObject("helpName", "help");
        loadObject("helpWindowName", "");
        loadObject("helpImage", "images/SVG/gquestion.svg");
        loadObject("helpAction", "com.rentazo.fa.view.HelpAction");
        loadObject("helpHideTool", "AllowHide");
        loadObject("helpPriority", MENU_PRIORITY_HELP);

        loadObject("stockViewItem", "Stock Ticket");
        loadObject("stockViewImage", "images/SVG/gticket.svg");
        loadObject("stockViewIsToggle", Boolean.TRUE);
        loadObject("stockViewAction", "com.rentazo.fa.view.oe.StockTicketAction");
        loadObject("stockViewTooltip", "Stock Ticket");
        loadObject("stockViewName", STOCK_VIEW);
        loadObject("stockViewHideTool", "AllowHide");
        loadObject("stockViewPriority", MENU_PRIORITY_HIGH);

        // The push pin has a Selected image besides its Image, no HideTool or Priority entry, and
        // no PushPin token in the layout string built above.
        loadObject(PUSH_PIN + "Item", "Push Pin");
        loadObject(PUSH_PIN + "Image", "images/SVG/gpushpinup.svg");
        loadObject(PUSH_PIN + "Selected", "images/SVG/gpushedpin.svg");
        loadObject(PUSH_PIN + "Action", "com.rentazo.fa.view.oe.PushPinAction");
        loadObject(PUSH_PIN + "Tooltip", "Ticket will close when order is sent");
        loadObject(PUSH_PIN + "Name", PUSH_PIN);

        loadObject("optionViewItem", "Option Ticket");
        loadObject("optionViewImage", "images/SVG/goticket.svg");
        loadObject("optionViewIsToggle", Boolean.TRUE);
        loadObject("optionViewAction", "com.rentazo.fa.view.oe.options.OptionsTicketAction");
        loadObject("optionViewTooltip", "Option Ticket");
        loadObject("optionViewName", OPTION_VIEW);
        loadObject("optionViewHideTool", "AllowHide");
        loadObject("optionViewPriority", MENU_PRIORITY_HIGH + 1);

        loadObject("futuresViewItem", "Futures Ticket");
        loadObject("futuresViewImage", "images/SVG/gfutures.svg");
        loadObject("futuresViewIsToggle", Boolean.TRUE);
        loadObject("futuresViewAction", "com.rentazo.fa.view.oe.futures.FuturesTicketAction");
        loadObject("futuresViewTooltip", "Futures Ticket");
        loadObject("futuresViewName", FUTURES_VIEW);
        loadObject("futuresViewHideTool", "AllowHide");
        loadObject("futuresViewPriority", MENU_PRIORITY_HIGH + 2);

        loadObject("fxViewItem", "FX Ticket");

        // Unlike the market impact entries, these are loaded whether or not the plugins token was
        // added to the layout.
        loadObject("pluginsItem", PLUGINS);
        loadObject("pluginsImage", "images/SVG/gplugin.svg");
        loadObject("pluginsTooltip", "Order Plugins");
        loadObject("pluginsName", PLUGINS);
        loadObject("pluginsHideTool", "AllowHide");
        loadObject("pluginsPriority", MENU_PRIORITY_HIGH + 4);

        loadObject("makedefaultItem", "Make Default");
        loadObject("makedefaultImage", "images/SVG/gmakedefault.svg");
        loadObject("makedefaultAction", "com.rentazo.fa.view.MakeDefaultAction");
        loadObject("makedefaultTooltip", "Make All New Ticket Windows Like This One (Ctr-Alt-S)");
        loadObject("makedefaultName", "MakeDefault");
        loadObject("makedefaultHideTool", "AllowHide");
        loadObject("makedefaultPriority", MENU_PRIORITY_DEFAULT_MAKE);

        loadObject("removedefaultItem", "Clear Default");
        loadObject("removedefaultImage", "images/SVG/gcleardefault.svg");
        loadObject("removedefaultAction", "com.rentazo.fa.view.RemoveDefaultAction");
        loadObject("removedefaultTooltip", "Clear the Default Ticket Window");
        loadObject("removedefaultName", "RemoveDefault");
        loadObject("removedefaultHideTool", "AllowHide");
        loadObject("removedefaultPriority", MENU_PRIORITY_DEFAULT_REMOVE);

        // These are loaded whether or not LMEMetalsUtil reported the feature as supported. Only
        // the layout token depends on that check.
        loadObject("LMELookupItem", "LME Lookup");
        loadObject("LMELookupName", "LMELookup");
        loadObject("LMELookupImage", "images/SVG/glookup.svg");
        // The action is stored as an instance rather than a class name string, so each call to
        // loadObjects constructs a new LMEMetalsLookupAction.
        loadObject("LMELookupAction", new LMEMetalsLookupAction());
        loadObject("LMELookupTooltip", "Symbol Lookup");

        loadObject("LMELookupHideTool", "AllowHide");
        loadObject("LMELookupPriority", MENU_PRIORITY_LME_LOOKUP);

        loadObject("CreateExampleImportItem", "Create Import Example");
        loadObject("CreateExampleImportName", "CreateExampleImport");
        loadObject("CreateExampleImportImage", "images/SVG/gimport.svg");
        loadObject("CreateExampleImportAction", new ExampleImportTemplateAction());
        // The leading html tag makes Swing render the tooltip as HTML, so the br tag splits it
        // onto two lines.
        loadObject("CreateExampleImportTooltip", "<html>Generate an example Basket File Order Import Template <br>using Order Ticket values");

        loadObject("CreateExampleImportHideTool", "AllowHide");
        loadObject("CreateExampleImportPriority", MENU_PRIORITY_EXAMPLE_IMPORT_TEMPLATE);

        loadObject("CreateRESTAPIExampleItem", "Create REST API Example");
        loadObject("CreateRESTAPIExampleName", "CreateRESTAPIExample");
        loadObject("CreateRESTAPIExampleImage", "images/SVG/gimport.svg");
        loadObject("CreateRESTAPIExampleAction", new ExampleRESTAPIAction());
        loadObject("CreateRESTAPIExampleTooltip", "<html>Generate a REST API example <br>using Order Ticket values");

        loadObject("CreateRESTAPIExampleHideTool", "AllowHide");
        loadObject("CreateRESTAPIExamplePriority", MENU_PRIORITY_REST_EXAMPLE_TEMPLATE);
    }

}
