/*
 * Registers the application's images and short interface strings under string keys, calling the
 * inherited loadObject once per entry inside loadObjects. Entries fall into three groups: general
 * icons, toolbar entries, and window icons keyed by window names. Toolbar keys are a prefix
 * constant declared here plus a suffix such as Item, Image, Tooltip or Selected. Paths combine a
 * fixed images root, an SVG folder, a window-icon folder and a folder that depends on the
 * inherited folder field. A single static table is exposed through the getter and setter, so all
 * instances share it.
 */
package com.rentazo.fa.resources;

import com.rentazo.allocationBunching.AllocateMenuFeature;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Extends ClassResourceBundle, so loadObject and the folder field used below come from that
 * superclass rather than from this class.
 */
public class ImageBundle extends ClassResourceBundle implements TagConstants
{
  /**
   * Static, so one table is shared by every ImageBundle instance; it starts as null and stays null
   * until setObjectTable is called.
   */
  protected static Hashtable<String, Object> objectTable = null;

  /**
   * Each constant is a key prefix; toolbar code appends a suffix to it, e.g. EXPORT "export"
   * becomes "exportItem", "exportImage" and "exportTooltip" in loadObjects.
   */
  public static final String QUICKQUOTE = "quickQuote";
  public static final String TICKER = "ticker";
  public static final String HELP = "help";
  public static final String UPDOWN = "upDown";
  public static final String MORELESS = "moreLess";
  public static final String LINK = "link";
  public static final String PREFS = "prefs";
  public static final String TODAY = "today";
  public static final String CLOCK = "clock";
  public static final String ALERTADD = "alertAdd";
  /**
   * The value differs from the constant name, so the matching keys would start with "alertDelete",
   * not "delete"; the same holds for SAVE, EDIT and SOUND.
   */
  public static final String DELETE = "alertDelete";
  public static final String SAVE = "alertSave";
  public static final String EDIT = "alertEdit";
  public static final String SOUND = "alertSound";
  public static final String EXPORT = "export";
  /**
   * The constant is named L2FIELD but its value "fields" is the prefix for the fieldsItem,
   * fieldsImage and fieldsTooltip entries.
   */
  public static final String L2FIELD = "fields";
  public static final String PRINT = "print";
  public static final String SPINNER_UP = "spinnerup";
  public static final String SPINNER_DOWN = "spinnerdown";
  public static final String SPINNER_PLUS = "spinnerplus";
  public static final String SPINNER_MINUS = "spinnerminus";
  public static final String MAKEDEFAULT = "makedefault";
  public static final String REMOVEDEFAULT = "removedefault";
  public static final String IXP = "ixp";
  public static final String REFRESH = "refresh";
  public static final String LOCK = "lock";
  /**
   * Holds the same path that loadObjects registers under "helpImage", so both refer to one file.
   */
  public static final String HELP_IMAGE = "images/SVG/gquestion.svg";

  /**
   * Returns the shared static table, which may be null if no table has been set.
   */
  public Hashtable<String, Object> getObjectTable()
  {
    return objectTable;
  }

  /**
   * Although an instance method, it replaces the static table, so the change is seen by every
   * instance.
   */
  public void setObjectTable(Hashtable<String, Object> objectTable)
  {
    ImageBundle.objectTable = objectTable;
  }

  /**
   * Each call passes a key and either a resource path or a plain display string. The keys are
   * written as literals here, so a caller must use the exact same spelling to find an entry.
   */
  public void loadObjects()
  {
    String small = LookAndFeelUtil.isFlat() ? "" : "small";
    // Only entries built from IMAGES_FOLDER depend on the inherited folder value: abclogo, ixp,
    // clocklogo, clockneovest, the three mmLayout images and brewind. Every other path is fixed.
    final String IMAGES_FOLDER = "images/" + folder;
    final String SVG_FOLDER = "images/SVG/";
    // Window icon paths below are joined to this folder as written. Some names carry ".svg" and
    // others carry no extension, and they are passed on unchanged.
    final String WINDOW_ICONS = "images/SVG/windowicons/";
    loadObject("PROGRAM_ICON", "images/programicon.png");
    loadObject("PROGRAM_ICON_64", "images/programicon_64.png");
    loadObject("PROGRAM_ICON_48", "images/programicon_48.png");
    loadObject("PROGRAM_ICON_32", "images/programicon_32.png");
    loadObject("PROGRAM_ICON_16", "images/programicon_16.png");

    loadObject("ALLOC_ICON", "images/SVG/windowicons/abcsmall.png");
    loadObject("LOGO", "images/logo.png");
    loadObject("SPLASH", "images/splash.png");
    loadObject("ABCLOGO", IMAGES_FOLDER + "abclogo.png");
    loadObject("ACCOUNT_UNEXPANDED", SVG_FOLDER + "ungroup.svg");
    loadObject("ACCOUNT_EXPANDED", SVG_FOLDER + "group.svg");
    loadObject("ACCOUNT_LEAF", SVG_FOLDER + "single.svg");
    loadObject("ACCOUNT_RECON_PROBLEM", SVG_FOLDER + "warning001.svg");
    loadObject("TODAY", SVG_FOLDER + "today.svg");
    loadObject("CLOCK", SVG_FOLDER + "gclock.svg");
    loadObject("REDARROWLEFT", SVG_FOLDER + "redreverse.svg");
    loadObject("REDARROWFORWARD", SVG_FOLDER + "redforward.svg");
    // RED_X, RED_X_SMALL and RED_XX_SMALL all point at redx.svg, so replacing that file changes
    // all three keys.
    loadObject("RED_X", SVG_FOLDER + "redx.svg");
    loadObject("CLOSE", SVG_FOLDER + "close.svg");
    loadObject("RED_X_SMALL", SVG_FOLDER + "redx.svg");
    loadObject("RED_XX_SMALL", SVG_FOLDER + "redx.svg");
    loadObject("GREEN_CHECK", SVG_FOLDER + "greencheck.svg");
    loadObject("BLUE_C", SVG_FOLDER + "bluec.svg");
    loadObject("ixp", IMAGES_FOLDER + "ixp.png");
    loadObject("WARNING", SVG_FOLDER + "warning001.svg");
    loadObject("INFORMATIONAL", SVG_FOLDER + "informational001.svg");

    loadObject("CLOCKLOGO", IMAGES_FOLDER + "clocklogo.png");
    loadObject("CLOCKNEOVEST", IMAGES_FOLDER + "clockneovest.png");

    loadObject("ARROW_LEFT", SVG_FOLDER + "left-arrow.svg");
    loadObject("ARROW_RIGHT", SVG_FOLDER + "right-arrow.svg");
    loadObject("ARROW_DOWN", SVG_FOLDER + "down-arrow.svg");
    loadObject("ARROW_UP", SVG_FOLDER + "up-arrow.svg");
    loadObject("ARROW_LEFT_ALL", SVG_FOLDER + "h-collapse.svg");
    loadObject("ARROW_RIGHT_ALL", SVG_FOLDER + "h-expand.svg");
    loadObject("ARROW_DOWN_ALL", SVG_FOLDER + "v-expand.svg");
    loadObject("ARROW_UP_ALL", SVG_FOLDER + "v-collapse.svg");
    loadObject("APPEND", SVG_FOLDER + "plus.svg");
    loadObject("INSERT", SVG_FOLDER + "insert.svg");
    loadObject("REPLACE", SVG_FOLDER + "replace.svg");
    loadObject("REMOVE", SVG_FOLDER + "x.svg");
    // Uses the same file as ARROW_RIGHT.
    loadObject("ARROW_MORE", SVG_FOLDER + "right-arrow.svg");

    loadObject("MM_LAYOUT_1", IMAGES_FOLDER + "mmLayout1.png");
    loadObject("MM_LAYOUT_2", IMAGES_FOLDER + "mmLayout2.png");
    loadObject("MM_LAYOUT_3", IMAGES_FOLDER + "mmLayout3.png");

    // Same file as removedefaultImage further down.
    loadObject("CLEAR_DEFAULT", SVG_FOLDER + "gcleardefault.svg");

// Toolbar images
    loadObject("refreshImage", SVG_FOLDER + "grefresh.svg");
    loadObject("alertSoundImage", SVG_FOLDER + "gsound.svg");
    loadObject("lockImage", SVG_FOLDER + "glocked.svg");

    loadObject("spinnerupImage", SVG_FOLDER + "up-arrow.svg");
    loadObject("spinnerdownImage", SVG_FOLDER + "down-arrow.svg");
    loadObject("spinnerplusImage", SVG_FOLDER + "plus.svg");
    loadObject("spinnerminusImage", SVG_FOLDER + "minus.svg");
    // Item entries hold menu labels and Tooltip entries hold tooltip text rather than paths, so
    // the same loadObject call stores both strings and image locations.
    loadObject("alertEditItem", "Edit");
    loadObject("alertEditImage", SVG_FOLDER + "gedit.svg");
    loadObject("alertEditTooltip", "Edit");
    loadObject("printItem", "Print");
    loadObject("printImage", SVG_FOLDER + "gprint.svg");
    loadObject("printTooltip", "Print");
    loadObject("helpItem", "Help");
    loadObject("helpImage", SVG_FOLDER + "gquestion.svg");
    loadObject("helpTooltip", "Help");
    loadObject("linkItem", "Link");
    loadObject("linkImage", SVG_FOLDER + "gchain.svg");
    // The Selected variant supplies an alternate image under the same prefix, here a broken chain
    // beside the plain chain.
    loadObject("linkSelected", SVG_FOLDER + "gchainbroken.svg");
    loadObject("linkTooltip", "Link Window");
    loadObject("moreLessItem", "Expert");
    // The literal "images/SVG/" equals SVG_FOLDER, so this path matches the one ARROW_RIGHT uses.
    loadObject("moreLessImage", "images/SVG/right-arrow.svg");
    loadObject("moreLessSelected", "images/SVG/left-arrow.svg");
    // The rollover image comes from the folder-dependent images path, unlike its SVG siblings.
    loadObject("moreLessRolloverSelected", IMAGES_FOLDER + "brewind.png");
    loadObject("upDownItem", "Expand");
    loadObject("upDownImage", "images/SVG/v-expand.svg");
    loadObject("upDownSelected", "images/SVG/v-collapse.svg");
    loadObject("CLICK_TRADING_ICON", SVG_FOLDER + "click.svg");
    loadObject("CUSTOM_FIELD_ICON", SVG_FOLDER + "gfieldscustom.svg");

    loadObject("todayItem", "Today");
    loadObject("todayImage", SVG_FOLDER + "today.svg");
    loadObject("clockItem", "Clock");
    loadObject("clockImage", SVG_FOLDER + "gclock.svg");
    loadObject("prefsItem", "Prefs");
    loadObject("prefsImage", SVG_FOLDER + "goptions.svg");
    loadObject("prefsTooltip", "Order Entry Preferences");
    loadObject("makedefaultItem", "Make default");
    loadObject("makedefaultImage", SVG_FOLDER + "gmakedefault.svg");
    loadObject("makedefaultTooltip", "Make all new windows of this type like this one.");
    loadObject("removedefaultItem", "Clear default");
    loadObject("removedefaultImage", SVG_FOLDER + "gcleardefault.svg");
    loadObject("removedefaultTooltip", "Clear the default");
    loadObject("exportItem", "Export");
    loadObject("exportImage", SVG_FOLDER + "gexport.svg");
    loadObject("exportTooltip", "Export Data");
    loadObject("fieldsItem", "Select Fields");
    loadObject("fieldsImage", SVG_FOLDER + "gfields.svg");
    loadObject("fieldsTooltip", "Add or delete fields from the window.");

// END Toolbar

// Window icons, keyed by window class name

    loadObject("QuoteF", WINDOW_ICONS + "qw");
    loadObject("MarketImpactF", WINDOW_ICONS + "marketImpact");
    loadObject("ChartF", WINDOW_ICONS + "chart");
    loadObject("TSF", WINDOW_ICONS + "tandq");
    loadObject("TSGroupF", WINDOW_ICONS + "gtandq");
    loadObject("MMF", WINDOW_ICONS + "l2");
    loadObject("FilterF", WINDOW_ICONS + "filter");
    loadObject("OrderParentF", WINDOW_ICONS + "oe");
    loadObject("OEAccountF", WINDOW_ICONS + "accounts");
    loadObject("OEAccountF+", WINDOW_ICONS + "accounts");
    loadObject("OEAccountVF", WINDOW_ICONS + "accounts.svg");
    // MainLTB and GenericF use the top-level program icon PNG instead of a file under the
    // window-icon folder.
    loadObject("MainLTB", "images/programicon.png");
    loadObject("AlertF", WINDOW_ICONS + "alerts");
    loadObject("COMBO", WINDOW_ICONS + "combo");
    loadObject("NEWS", WINDOW_ICONS + "news");
    loadObject("BROWSER_FRAME", WINDOW_ICONS + "browser");
    loadObject("RFL", WINDOW_ICONS + "browser");

    loadObject("GenericF", "images/programicon.png");
    loadObject("OEMMF", WINDOW_ICONS + "oel2");
    loadObject("QuickQuoteF", WINDOW_ICONS + "qq");
    loadObject("OETrackingF", WINDOW_ICONS + "oetrack.svg");
    loadObject("OEChildTrackingF", WINDOW_ICONS + "oetrack.svg");
    loadObject("SystemStatusF", WINDOW_ICONS + "message.svg");
    loadObject("SystemStatusTF", WINDOW_ICONS + "message.svg");

    loadObject("OEDestStatusF", WINDOW_ICONS + "message");
    loadObject("OCF", WINDOW_ICONS + "oc");

    loadObject("ProgressF", WINDOW_ICONS + "message.svg");
    loadObject("OEMultiLineInfoF", WINDOW_ICONS + "message.svg");
    loadObject("TickerTapeFrame", WINDOW_ICONS + "ticker");

    loadObject("OEBasket", WINDOW_ICONS + "basket");
    loadObject("NeoBasket", WINDOW_ICONS + "basket");
    loadObject("HazyF", WINDOW_ICONS + "hazy");
    // The key is taken from AllocateMenuFeature.LAYOUT_ID, so changing that constant changes which
    // key this icon is stored under.
    loadObject(AllocateMenuFeature.LAYOUT_ID, WINDOW_ICONS + "abc");
    loadObject("RiskF", WINDOW_ICONS + "risk");
    loadObject("OEPositionF", WINDOW_ICONS + "position");
    loadObject("COSF", WINDOW_ICONS + "contingency");
    loadObject("AllocViewSingle", WINDOW_ICONS + "abc.svg");
    loadObject("AllocTradeFrame", WINDOW_ICONS + "abc.svg");
    loadObject("IOIAIEIUI", WINDOW_ICONS + "ioi");
    loadObject("OPTIONSTRATEGYF", WINDOW_ICONS + "optionstrategies");
    loadObject("TargetOptionStrategyF", WINDOW_ICONS + "optionstrategies.svg");
    loadObject("AGF", WINDOW_ICONS + "algogenetics");
    loadObject("dashtu", WINDOW_ICONS + "blotter");
    loadObject("PairsTradingF", WINDOW_ICONS + "pairstrading");
    loadObject("NeoPairsTradingF", WINDOW_ICONS + "pairstrading");
    loadObject("NeoPairsTicketF", WINDOW_ICONS + "pairstrading.svg");
    // The trailing dot is part of the key string and has to match exactly when the key is looked
    // up.
    loadObject("target.notify.frame.", WINDOW_ICONS + "blotter.svg");
    loadObject("ts", WINDOW_ICONS + "supervisor");
    loadObject("MultiLegSpreadF", WINDOW_ICONS + "mls");
    loadObject("OrderUpdateFrame2_LAYOUT_ID", WINDOW_ICONS + "order_update");
    loadObject("UserSpreadF", WINDOW_ICONS + "useroptionstrategies");
    // Uses the general SVG folder rather than the window-icon folder.
    loadObject("ADMIN_TOOL_IMAGE",SVG_FOLDER + "copydata2.svg");
  }
}
