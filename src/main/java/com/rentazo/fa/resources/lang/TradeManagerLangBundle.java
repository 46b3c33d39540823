/*
 * Supplies display text as a java.util.ListResourceBundle. getContents returns one fixed table of
 * key/value string pairs, and the bundle machinery reads that table to answer lookups by key. Next
 * to the table sit public static constants for separators, placeholder patterns and single marker
 * characters, which callers use directly rather than look up. During class initialization a
 * ResourceHandler is fetched for this class and asked for a set of keys that all appear in the
 * table, and the answers fill the view-name and label constants at the bottom. Static fields are
 * set in textual order, so the handler field must stay above every constant that reads it.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

import java.text.DecimalFormatSymbols;
import java.util.ListResourceBundle;

/**
 * a locale-aware container for data in the module
 */
public class TradeManagerLangBundle extends ListResourceBundle
{
    /**
     * a group of shared 'static' constants
     */
    public static final String EMPTY = "";
    /**
     * Each literal string constant in this run is a compile-time constant, so the Java compiler
     * copies its value into the classes that use it, and a change here reaches them only after
     * they are recompiled. The table's sentence fragments already carry their own spaces. Joining
     * "tm.general.TotalLessThan", 100, "tm.general.SharesLabel" and "tm.general.CloseEntire" reads
     * "If total leaves is less than 100 shares, use entire amount.", and adding SPACE between
     * those pieces would double the gaps.
     */
    public static final String SPACE = " ";
    /**
     * The same character that the table's portfolio-name warning under
     * "tm.portfolio.menu.dialog.warn.title" says a name may not contain. If this value changes,
     * that message text no longer describes it.
     */
    public static final String TILDE = "~";
    /**
     * These separators are one-character Strings rather than chars, so they join with String
     * concatenation or String.join without conversion. For example, joining "tm", "view" and
     * "name" with DOT gives "tm.view.name", the dotted form many keys in the table take.
     */
    public static final String DOT = ".";
    /**
     * Many table values already end with a colon, such as "CB_User" giving "User:" and
     * "tm.range.title" giving "Range:", so appending COLON to those values would produce a doubled
     * "::".
     */
    public static final String COLON = ":";
    /**
     * A single comma with no trailing space, so a readable list such as "A, B" needs COMMA
     * followed by SPACE.
     */
    public static final String COMMA = ",";
    /**
     * The same hyphen the table uses inside "ChangeTime-Date" and as the whole text of
     * "tm.change.field.minus".
     */
    public static final String DASH = "-";
    /**
     * The forward slash that also appears inside table texts such as "Account/Target Management"
     * and "Show/Hide Toolbars".
     */
    public static final String FWD = "/";
    /**
     * Kept as a String rather than a char so it concatenates straight onto other text.
     */
    public static final String ASTERISK = "*";
    /**
     * Holds only "&", so PAIRS_PREFIX + "ABC" gives "&ABC". The table's "SOD P&L" and "Trading
     * P&L" also contain "&", but not at the start. A startsWith test therefore separates prefixed
     * values from those labels, while a contains test would not.
     */
    public static final String PAIRS_PREFIX = "&";
    /**
     * This constant and the next two each hold one character written as a Unicode escape. The
     * source stays ASCII while each string has length 1.
     */
    public static final String PHIEUPH = "\u314d";
    /**
     * Distinct from the values on the lines around it, so a string compared against all three
     * matches at most one of them.
     */
    public static final String PIEUP = "\u3142";
    /**
     * Like the two above, a single-character string, so charAt(0) on it returns its whole value.
     */
    public static final String RIEUL = "\u3139";
    /**
     * A java.text.MessageFormat pattern made only of argument 0, so
     * MessageFormat.format(TITLE_FORMAT, "Orders") returns "Orders". It has the same text as
     * CURRENCY_PATTERN_ZERO, but the two are separate constants, so either can change without the
     * other.
     */
    public static final String TITLE_FORMAT = "{0}";
    /**
     * DEBUG_PREFIX and DEBUG_SUFFIX are each one escaped character and differ from each other, so
     * the start and end of DEBUG_PREFIX + s + DEBUG_SUFFIX can be told apart. For s = "Orders" the
     * wrapped result is eight characters long.
     */
    public static final String DEBUG_PREFIX = "\ud2f0";
    /**
     * Because each marker has length 1, unwrapping a value means removing exactly one character
     * from each end.
     */
    public static final String DEBUG_SUFFIX = "\uc5e0";
    /**
     * Matches the "{0}" placeholder in table texts such as "CompValue ({0})" and "Profit ({0})".
     * MessageFormat.format("CompValue ({0})", "USD") returns "CompValue (USD)".
     */
    public static final String CURRENCY_PATTERN_ZERO = "{0}";
    /**
     * Matches the placeholder without an argument number in other table texts, such as "LvsValue
     * ({})" and "LongExp ({})". A literal replace of "{}" with "EUR" turns "LvsValue ({})" into
     * "LvsValue (EUR)". The two styles are not interchangeable: replacing "{0}" in a "{}" label
     * changes nothing, and java.text.MessageFormat rejects "{}" because it has no argument number.
     */
    public static final String CURRENCY_PATTERN_EMPTY = "{}";
    /**
     * Unlike the literals around it, this is read from the default format locale once, when the
     * class initializes. It is not a compile-time constant, so it is not copied into other
     * classes. The table's "tm.general.PercentageLabel" text is built from it, giving "Default %:"
     * where the default symbols use '%'. That label follows the locale in force at class load, not
     * the locale the bundle was requested for. It is assigned above STRINGS, so it is already set
     * when the later static fields run.
     */
    public static final char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();
    /**
     * Not a table entry, so a lookup by key never returns it, and it keeps this text whichever
     * bundle is chosen.
     */
    public static final String CALC_NA = "N/A";
    /**
     * Only a line feed, with no carriage return. Multi-line table texts such as
     * "tm.change.no.message.found" and "CBHOD_Instructions" embed the same "\n" directly in their
     * literals.
     */
    public static final String NEW_LINE = "\n";
    /**
     * A java.util.Formatter pattern with one %s slot, so String.format(NEG_PARENTHESIS_FORMAT,
     * "1,250.00") returns "(1,250.00)". It adds no sign of its own but also removes none, so an
     * argument that still has its minus sign shows both, as in "(-5)".
     */
    public static final String NEG_PARENTHESIS_FORMAT = "(%s)";
    /**
     * Starts with "#", so it cannot be confused with CALC_NA or with output of
     * NEG_PARENTHESIS_FORMAT, which starts with "(". Like CALC_NA, it is fixed text outside the
     * table.
     */
    public static final String CALC_ERR = "#ERR";

    /**
     * ListResourceBundle calls this when it first needs its lookup table. It reads each row as a
     * key followed by its value and answers later getString or getObject calls from what it read.
     * Each row must be a two-element array with a non-null String key and a non-null value, and
     * every row here is two string literals. A key absent from the table and from any parent
     * bundle makes ResourceBundle.getString throw MissingResourceException. A key renamed here
     * must therefore be renamed at every lookup, including the STRINGS calls at the bottom.
     */
    @Override
    public Object[][] getContents()
    {
        // Hands back the field's own array rather than a copy. The field is declared below this
        // method, but instance fields are set during construction, so the array already exists
        // whenever the bundle machinery calls this method on a built instance.
        return contents;
    }

    /**
     * Each row is a {key, text} pair, grouped under comments. Keys must stay unique, since two
     * rows with one key cannot both be returned. Texts use three fill-in styles that are not
     * interchangeable: "{0}" for MessageFormat, "{}" (see CURRENCY_PATTERN_EMPTY), and "%s" for
     * String.format, as in "tm.alert.message.history". Escapes are resolved by the compiler, so
     * "Rollup\\Grouping" holds one backslash. Split texts take data between their parts: the
     * tm.portfolioalert parts joined around "Growth", 3 and 5 read "...uncompleted targets.<br>3
     * of the 5 targets in this portfolio are assigned to you...".
     */
    private final Object[][] contents = {
            {"tm.title", "Trade Manager"},
            {"ts.title", "Trade Supervisor"},

            //combo box
            {"CB_Search", "Search"},
            {"CB_Clear", "Clear"},
            {"CB_User", "User:"},
            {"CB_Dest", "Dest:"},
            {"CB_RefId", "Ref ID:"},
            {"CB_MainOrderId", "Main Order ID:"},
            {"CB_Exchange", "Exchange:"},
            {"CB_Exch", "Exchange"},
            {"CB_Ignore", "Ignore"},
            {"CB_EQPair", "EQ Pair"},
            {"CB_FXSwap", "FX Swap"},
            {"CB_Head", "HEAD"},
            {"CB_Multiple", "Multiple"},
            {"CB_Empty", ""},
            {"CB_NEW", "New"},
            {"CB_CORRECT", "Correct"},
            {"CB_REJECT", "Reject"},
            {"CB_CANCEL", "Cancel"},
            {"CB_HOLD", "Walk Away"},
            {"CB_COMPLETED", "Complete"},
            {"CB_PENDING", "Pending"},
            {"CB_HELD", "Paused"},
            {"CB_Destination_None", "None"},
            {"CB_Unlock", "Unlock Orders"},

            //field selection dialog
            {"CB_Fields_Available", "Available Fields"},
            {"CB_Fields_Selected", "Selected Fields"},
            {"CB_Fields_Find", "Find: "},
            {"CB_Fields_Analytics", "Display analytic fields"},

            //dialog boxes
            {"tm.title.preferences", "Trade Manager Preferences"},
            {"ts.title.preferences", "Trade Supervisor Preferences"},
            {"tm.title.preferences.fonts", "Fonts"},
            {"tm.title.preferences.colors", "Colors"},
            {"tm.title.preferences.actions", "Actions"},
            {"tm.title.preferences.rollups", "Rollups"},

            {"tm.state.offdesk", "Your TMS state is 'Off the Desk'"},
            {"tm.state.busy", "Your TMS state is 'Busy'"},

            {"tm.tooltip.expand", "Expand All Rows"},
            {"tm.tooltip.collapse", "Collapse All Rows"},
            {"tm.tooltip.widen", "Widen Columns"},
            {"tm.execute.targets.error", "Execute Target Orders Error"},

            {"tm.confirm.title", "Confirm"},
            {"tm.save.perspective.shortdescription", "Save or clear the default configuration for columns and colors (Perspective)"},
            {"tm.save.perspective.longdescription", "Make this view's columns and colors the default for all newly opened views"},

            {"tm.show.template_toolbar", "Template Toolbar"},
            {"tm.manage.templates", "Manage Templates..."},
            {"tm.save.template", "Save Template"},
            {"tm.execute.shortdescription", "Execute"},
            {"tm.execute.longdescription", "Execute Selected Targets"},
            {"tm.execute.name", "Execute"},
            {"tm.change.shortdescription", "Change"},
            {"tm.change.longdescription", "Change Orders Filling Against Current Selected Targets"},
            {"tm.change.message", "There are no pending orders to change."},
            {"tm.change.name", "Change"},
            {"tm.pending.message", "There are no pending orders to cancel"},
            {"tm.cancel.shortdescription", "Cancel"},
            {"tm.cancel.longdescription", "Cancel Orders Filling Against Current Selected Targets"},
            {"tm.cancel.name", "Cancel"},
            {"tm.cancelall.name", "Cancel All"},
            {"tm.cancelallmine.name", "Cancel All Mine"},
            {"tm.cancelbuys.name", "Cancel Buys"},
            {"tm.cancelsells.name", "Cancel Sells"},
            {"tm.cancelmybuys.name", "Cancel My Buys"},
            {"tm.cancelmysells.name", "Cancel My Sells"},
            {"tm.done.away.name", "Done Away"},
            {"tm.opt.done.away.name", "Opt Done Away"},
            {"tm.tracking.name", "Track Target"},
            {"tm.trader.action.tracking.name", "Track Trader Actions"},
            {"tm.execution.name", "Execution"},
            {"tm.rollup.name", "Price Rollup"},
            {"tm.rebalance.shortdescription", "Rebalance"},
            {"tm.rebalance.longdescription", "Rebalance Selected Positions"},
            {"tm.rebalance.name", "Rebalance"},
            {"tm.error.same", "SubTarget ID: {0} cannot use the same value as ParentTarget ID: {1}"},
            {"tm.error.targetid", "Target IDs cannot be null"},
            {"tm.error.account", "Account value not valid."},
            {"tm.error.destination", "Destination value not valid."},
            {"tm.error.refid", "Ref. ID required"},
            {"tm.error.quantity", "Quantity value not valid."},
            {"tm.error.side", "Side value not valid."},
            {"tm.error.symbol", "Symbol value not valid."},
            {"tm.error.type", "Order type value not valid."},
            {"tm.error.price", "Order price value not valid."},
            {"tm.error.accept", "Target not accepted."},
            {"tm.error.order.expire", "Expire conflict between the Target and the Order."},
            {"tm.error.display.size", "OrderType does not support a value for DispSz."},
            {"tm.error.order.quantity", "DispSz cannot be larger than OrdQty."},
            {"tm.no.valid.targets", "There are no valid targets to execute against."},
            {"tm.target.already.completed", "This target is already completed."},

            {"tm.option.pos.short.name", "Opt Pos"},

            // popup menu
            {"tm.grid.menu.customize", "Customize..."},
            {"tm.grid.menu.button.text", "Button Text"},
            {"tm.grid.menu.button.widen_columns", "Widen Columns"},
            {"tm.grid.menu.button.shrink_columns", "Shrink Columns"},
            {"tm.grid.menu.button.expand", "Expand Rows"},
            {"tm.grid.menu.button.collapse", "Collapse Rows"},

            // hold/release
            {"tm.hold.name", "Pause"},
            {"tm.release.name", "Release"},
            {"tm.no.release.message", "There are no paused orders selected to release"},
            {"tm.no.hold.message", "There are no pending orders selected to pause"},

            //alerts
            {"tm.alerts.enable", "Enable Alerts"},
            {"tm.alerts.myportfolio", "Notification of new Portfolios with targets assigned to me"},
            {"tm.alerts.everyoneportfolio", "Notification of new Portfolios with targets assigned to 'everyone'"},
            {"tm.alerts.othersportfolio", "Notification of new Portfolios with targets assigned to others"},

            {"Target", "Target"},
            {"ModifyTarget", "Modify Target"},
            {"SelectAccount", "Select Account"},
            {"TargetNodeDisplay", "Targets"},
            {"OrderNodeDisplay", "Orders"},
            {"PortfolioNodeDisplay", "Available Portfolios"},
            {"AllNodeDisplay", "All"},

            //views and colors
            {"tm.prefs.views.static_views", "Static Views"},
            {"BG_Color_Label", "Background"},
            {"Alt_Color_Label", "Alt Background"},
            {"Order_Color_Label", "Target Order Background"},
            {"FG_Color_Label", "Foreground"},
            {"OE_Color_Label", "OEField Foreground"},
            {"tm.colors.defaults.light", "Light Defaults"},
            {"tm.colors.defaults.dark", "Dark Defaults"},
            {"Summary_Label", "Summary"},
            {"Details_Label", "Details"},

            //dialog for hard to borrow
            {"tm.console.exclude", "Exclude"},
            {"tm.console.close", "Close"},
            {"tm.console.continue", "Continue"},

            {"tm.console.htb.message1", "The following securities are not 'Easy to Borrow'. Enter the firm(s) that will deliver securities and approval codes as applicable."},
            {"tm.console.htb.message2", "After selecting a default short locate, individual short locates may be selected by clicking on the cells in the table below."},
            {"tm.console.htb.message2byrow", "Individual short locates must be selected by clicking on the cells in the table below."},
            {"tm.console.htb.message3", "By clicking 'Continue' you are representing that you have located stock for delivery."},

            //task panel

            {"taskpanel.side", "Side"},
            {"taskpanel.qty", "Qty"},
            {"taskpanel.sym", "Sym"},
            {"taskpanel.price", "Price"},
            {"taskpanel.acct", "Acct"},
            {"taskpanel.notes", "Notes"},
            {"taskpanel.hedge", "Hedge"},
            {"taskpanel.currency", "Currency"},
            {"taskpanel.submit", "Submit"},
            {"taskpanel.change", "Change"},
            {"taskpanel.none", "None"},
            {"taskpanel.portfolio", "Portfolio"},

            //misc
            {"tm.table.remove", "Remove Field"},
            {"tm.table.freeze.pane", "Freeze Pane"},
            {"tm.table.unfreeze.pane", "Unfreeze Pane"},
            {"tm.table.clear.all.filters", "Clear All Filters"},
            {"tm.table.clear.all.filters.prompt", "<html><b>Do you want to clear these filters?</b><br>%s</html>"},
            {"tm.fit.header", "Fit Column Header"},
            {"tm.fit.data", "Fit Column Data"},
            //font
            {"tm.font.fit.none", "No Column Adjustment"},
            {"tm.font.fit.header", "Fit Column Header"},
            {"tm.font.fit.data", "Fit Column Data"},

            //validation tab
            {"validation.column.accept", "Accept"},
            {"validation.column.source", "Source"},
            {"validation.column.description", "Description"},

            //view names
            {"tm.view.name.tasks", "Account/Target Management"},
            {"tm.view.name.position", "Position"},
            {"tm.view.name.position.summary", "Summary"},
            {"tm.view.name.basket.summary", "Summary"},
            {"tm.view.name.portfolio", "Portfolio"},
            {"tm.view.name.targets", "Targets"},
            {"tm.view.name.orders", "Orders"},
            {"tm.view.name.all.orders", "All Orders"},
            {"tm.view.name.my.orders", "My Orders"},
            {"tm.view.name.overview", "Portfolio Overview"},
            {"tm.view.name.supervisor", "Supervisor Overview"},
            {"tm.view.name.ssw_task_targets", "Task Targets"},
            {"tm.view.name.ssw_task_orders", "Task Orders"},
            {"tm.view.name.ssw_tasks", "Tasks"},
            {"tm.view.name.mls_child", "MLS Child Orders"},
            {"tm.view.name.track_target", "Track Target"},
            {"tm.view.name.track_trader_actions", "Track Trader Actions"},
            {"tm.view.name.account.actions", "Account Actions"},

            {"tm.view.action.open", "Open"},

            {"tm.view.name.wave.display", "View Wave"},
            {"tm.view.name.wave.name", "Waves"},

            {"tm.view.name.portfolio.summary", "Summary"},
            {"tm.view.name.targets.summary", "Summary"},
            {"tm.view.name.orders.summary", "Summary"},
            {"tm.view.title.num", "#"},

            // button labels
            {"label.button.verified", "Verified"},

            //Menu title
            {"tm.assign.order.menu", "Assign Order:"},
            {"tm.assign.target.menu", "Target:"},

            //Rollup Field Menu
            {"tm.rollup.title", "Rollup Fields:"},

            //Range title
            {"tm.range.title", "Range:"},
            {"tm.rollup.title.all", "All Rollup"},
            {"tm.display.flat.view", "Display Flat View"},

            {"tm.prefs.rollup.type.title", "Type"},

            {"tm.prefs.rollup.title", "Rollup"},
            {"tm.prefs.rollup.grouping.title", "Grouping"},
            {"tm.prefs.rollup.tab.title", "Rollup\\Grouping"},

            {"true.up.exclude.pending", "Exclude Pending (working) Quantity"},
            {"true.up.title", "True Up Quantity"},
            {"true.up.quantity.title", "True Up Quantity to "},

            {"target.qty.calc.title", "Target Quantity Value"},

            {"percent.adv.title", "ADV %"},
            {"percent.adv.prompt", "Set Quantitlty To "},
            {"percent.adv.prompt2", " % ADV"},
            {"percent.adv.exclude", "Exclude Pending (working) Quantity"},

            //target status
            {"target.status.unaccepted", "Unaccepted"},
            {"target.status.accepted", "Accepted"},
            {"target.status.rejected", "Rejected"},
            {"target.status.completed", "Completed"},
            {"target.status.canceled", "Canceled"},
            {"target.status.on_hold", "On Hold"},
            {"target.status.oh_hold", "On Hold"},
            {"target.status.unknown", "Unknown"},
            {"target.status.ready", "Ready"},
            {"target.status.modify", "AcptMdfy"},
            {"target.status.pending.cancel", "AcptCxl"},
            {"tm.target.modify.timestamp", "ChangeTime"},
            {"tm.target.modify.timestamp.date", "ChangeTime-Date"},
            {"target.status.modify.pend.status", "Pending Mdfy"},
            {"target.status.cancel.pend.status", "Pending Cxl"},
            {"target.status.active", "Active"},
            {"target.status.submitted", "Submitted"},
            {"target.status.unavailable", "Unavailable"},

            //basket calculator
            {"tm.calculator.symbolvalue", " (Not Subscribed) "},

            //wave
            {"tm.wave.single.stock", "Single Stock"},
            {"tm.wave.dismiss", "Clear Selected Waves"},

            // rebalance
            {"rebalance.title", "Portfolio Rebalance"},
            {"rebalance.label.calculate", "Calculate"},
            {"rebalance.error.missing.currency", "Missing currency information for selected currency and Target currency."},
            {"rebalance.label.price", "Price for Calculation"},
            {"rebalance.error.missing.exchange", "exchange rate missing"},
            {"rebalance.label.percent", "Percent"},
            {"rebalance.label.cash.reserve", "Cash Reserve"},
            {"rebalance.label.cash", "Cash"},
            {"rebalance.label.rebalance", "Rebalance"},
            {"rebalance.label.portfolio", "Portfolio Name"},
            {"rebalance.label.totals", "Totals"},
            {"rebalance.label.details", "Details"},
            {"rebalance.cash.reserve.error.msg", "'Cash Reserve' cannot exceed 'Cash' value."},
            {"rebalance.cash.reserve.error.msg2", "'Cash Reserve' must have a value less than or equal to 'Cash' value."},

            {"rebalance.confirm.target.title", "Confirm Target Creation"},
            {"rebalance.confirm.target.prompt", "Create the following Targets?"},

            {"rebalance.confirm.target.header.account", "Account"},
            {"rebalance.confirm.target.header.refid", "Ref ID"},
            {"rebalance.confirm.target.header.side", "Buy / Sell"},
            {"rebalance.confirm.target.header.symbol", "Symbol"},
            {"rebalance.confirm.target.header.qty", "Qty"},
            {"rebalance.confirm.target.header.price", "Price"},
            {"rebalance.confirm.target.header.enteredBy", "Entered By"},
            {"rebalance.confirm.target.header.expire", "Expire"},
            {"rebalance.confirm.target.header.deltaMktValue", "Delta MKT Value"},

            {"tm.target.accept", "TgtAcpt"},
            {"tm.target.cancel", "TgtRmve"},
            {"tm.target.modify", "TgtMdfy"},
            {"tm.target.clear", "Clear"},
            {"tm.target.reject", "Reject"},
            {"tm.target.manage", "MngEvt"},

            //target fields/events
            {"tm.notify.target.accept", "TgtAcpt"},
            {"tm.notify.target.accept.field.title", "TgtAcpt"},
            {"tm.target.change.instruction", "Chg Instructions"},
            {"tm.clearing.broker", "ClrBkr"},
            {"tm.settlement.currency", "SettleCcy"},
            {"tm.expire", "Expire"},
            {"tm.column.channel", "Channel"},
            {"tm.order.expire", "OrdExpire"},
            {"tm.order.expire.datetime.end", "OrderExpireDateTimeEnd"},

            // Portfolio
            {"tm.portfolioalert.title", "Portfolio Alert"},
            {"tm.portfolioalert.part1", "<html>The portfolio "},
            {"tm.portfolioalert.part2", " has one or more uncompleted targets.<br>"},
            {"tm.portfolioalert.part3", " of the "},
            {"tm.portfolioalert.part4", " targets in this portfolio are assigned to you.  <br>Would you like to open the portfolio's view?<html>"},

            {"tm.conditionalcolors.invalidConfiguration", "Invalid Coloring Configuration"},
            {"tm.conditionalcolors.rowtitle", "Row Conditional Colors"},
            {"tm.conditionalcolors.celltitle", "Cell Conditional Colors"},
            {"tm.conditionalcolors.addbutton", "Add"},
            {"tm.conditionalcolors.editbutton", "Edit"},
            {"tm.conditionalcolors.delbutton", "Del"},
            {"tm.conditionalcolors.dlgtitle", "Conditional Coloring"},
            {"tm.conditionalcolors.targetentries", "Target Entries and Rollup Entries"},
            {"tm.conditionalcolors.orderentries", "Order Entries"},
            {"tm.conditionalcolors.coloringof", "Coloring of :"},
            {"tm.conditionalcolors.bgcolor", "Background Color"},
            {"tm.conditionalcolors.fgcolor", "Foreground Color"},
            {"tm.conditionalcolors.savebutton", "Save"},
            {"tm.conditionalcolors.cancelbutton", "Cancel"},

            {"tm.dock.open.here", "Open Portfolios Here"},

            //message box order not pending
            {"CBBP_OrderNotPending", "This order is no longer pending"},
            {"CBBP_PairsOrderNoSpinner", "This is a pairs order and can not be modified by non-pairs aware actions"},
            {"CBBP_NoPriceChgOnMktOrder", "This is a market order so there is no limit price to change"},
            {"tm.singlepairs.change.message", "Pairs or spread orders are not allowed with multiple selections."},

            {"tm.toolbar.moveup", "Move Up"},
            {"tm.toolbar.movedown", "Move Down"},
            {"tm.toolbar.show", "Show"},
            {"tm.toolbar.hide", "Hide"},
            {"tm.toolbar.usedefault", "Use Default"},

            // target toolbar
            {"tm.toolbar.target.new", "New Target"},
            {"tm.toolbar.target.accept", "Accept"},
            {"tm.toolbar.target.modify", "Modify"},
            {"tm.toolbar.target.remove", "Remove"},
            {"tm.toolbar.target.clone", "Clone"},
            {"tm.toolbar.target.check.merge", "Check Merge"},
            {"tm.toolbar.target.merge.title", "Merge"},
            {"tm.toolbar.select.title", "Select"},
            {"tm.toolbar.button.filter.name", "Filter"},
            {"tm.toolbar.panel.detail.title", "Detail"},
            {"tm.toolbar.text.date_select", "Date"},
            {"tm.toolbar.title.date_select", "History"},
            {"tm.toolbar.title.navigation", "Navigation"},

            //link out channel components
            {"tm.channel.linkout.off", "Off"},
            {"tm.channel.linkout.all", "All"},
            {"tm.channel.none.linked", "No Linked Views"},

            //menu items
            {"menu.label.track.order", "Track Order"},
            {"tm.menu.assign.order.no.target", "No Target Available"},
            {"tm.menu.assign.order.to.target", "Order Assignment"},
            {"tm.menu.assign.order.invalid", "Order Assigned"},
            {"tm.menu.assign.order.unknown", "Order Assigned"},
            {"tm.view.show.targetorders", "Show Orders linked to Targets in Orders View"},
            {"tm.view.show.vert.grid", "Show Vertical Grid Lines"},
            {"tm.view.show.horz.grid", "Show Horizontal Grid Lines"},

            //don't show orders linked to targets
            {"tm.banner.targetorders", "Suppressing orders linked to targets..."},
            {"tm.view.save.perspective.with.layout", "Always Save Primary Tab Perspective with Layout"},

            // auto update detail column
            {"tm.view.auto.update.detail.filter", "Auto update details when summary selection changes"},
            {"tm.view.enable.summary", "Enable Summary"},
            {"tm.view.enable.summary.wave", "Enable Wave"},
            {"tm.view.summary.multileg.title", "Multileg Display"},
            {"tm.view.summary.multileg.headsymbol", "Head Only"},
            {"tm.view.summary.multileg.leg", "Legs Only"},
            {"tm.view.summary.multileg.headsymbolleg", "Head and Legs"},
            {"tm.view.summary.warnings.title", "Visual Warnings"},
            {"tm.view.summary.title", "Summary Views"},
            {"tm.general.General_Title", "General"},
            {"tm.general.QUANTITY_AUTO_FILL_Title", "Quantity Auto Fill"},

            // rounding details
            {"tm.general.RoundingLabel", "Rounding:"},
            {"tm.general.rounding.settings.moved", "<html>Rounding Settings have moved to <br/>" +
                    "General Preferences > Order Defaults.<html>"},
            {"tm.general.rounding.disable", "Disable Rounding in Ord Qty Values"},

            //general preferences
            {"tm.general.TotalLessThan", "If total leaves is less than "},
            {"tm.general.CloseEntire", "use entire amount."},
            {"tm.general.PercentageLabel", "Default " + PERCENT_CHAR + ":"},
            {"tm.general.OverrideLabel", "Override Auto Fill"},
            {"tm.general.SharesLabel", " shares, "},
            {"tm.general.GeneralSettingsLabel", "General Settings"},
            {"tm.general.SingleClickCycling", "Single Click Cycling"},
            {"tm.general.link.account", "Link Account"},
            {"tm.general.position.view", "Position View"},
            {"tm.general.cycle.qty.ticket", "Cycle Qty from Open Positions to Order Ticket"},
            {"tm.general.cycle.contra.side", "Cycle Contra-Side to Single Sided Tickets (example, Quick Entry Ticket)"},
            {"tm.general.cycle.pos.refid", "Cycle Position Ref.ID to Order Ticket"},
            {"tm.general.target.exec.title", "Portfolio/Target Execution"},
            {"tm.general.target.exec.property", "Always Show Portfolio/Target Execution Modify window confirm"},
            {"tm.general.cycle.pos.account", "Cycle Position Account to Order Ticket"},

            {"tm.view.label.completed.value.currency", "CompValue ({0})"},
            {"tm.view.label.total.value", "Total Value"},
            {"tm.view.label.total.value.currency", "TotalValue ({0})"},
            {"tm.view.label.profit.value.currency", "Profit ({0})"},
            {"tm.view.label.total.percent.completed.currency", "%Comp Value"},
            {"tm.view.label.total.percent.completed.currency.fx", "%Comp Value ({0})"},
            {"tm.view.label.sym.net", "Net ({})"},
            {"tm.view.label.leaves.value", "LvsValue ({})"},
            {"tm.view.label.leaves.value.tooltip", "LeavesValue ({})"},
            {"tm.view.label.price.difference.currency", "PxDiff ({0})"},
            {"tm.view.label.long.exposure", "LongExp ({})"},
            {"tm.view.label.short.exposure", "ShortExp ({})"},
            {"tm.view.label.delta.adj.long.exposure", "DALongExp ({})"},
            {"tm.view.label.delta.adj.short.exposure", "DAShortExp ({})"},
            {"tm.view.label.delta.adj.gross.exposure", "DAGrossExp ({})"},
            {"tm.view.label.delta.adj.net.exposure", "DANetExp ({})"},
            {"tm.view.label.beta.adj.long.exposure", "BALongExp ({})"},
            {"tm.view.label.beta.adj.short.exposure", "BAShortExp ({})"},
            {"tm.view.label.beta.adj.gross.exposure", "BAGrossExp ({})"},
            {"tm.view.label.beta.adj.net.exposure", "BANetExp ({})"},
            {"tm.view.label.start.of.day.pl", "SOD P&L"},
            {"tm.view.label.trading.pl", "Trading P&L"},
            {"tm.view.label.commission", "Commission"},
            {"tm.view.label.start.of.day.position", "SOD Qty"},

            //account selection/mgmt dialogs
            {"tm.accounts.select.list.title", "Accounts"},
            {"tm.accounts.manage.title", "Manage Accounts"},

            //pretrade
            {"tm.pretrade.shortdescription", "Pretrade"},

            //symbol error for targets
            {"title.symbol.error", "Symbol Error"},
            {"msg.symbol.error", "Subscribe Error: %1. Target not created."},
            {"msg.symbol.timeout", "Symbol timed out.  Target not created."},

            // menu items
            {"tm.menu.label.resend.order", "Resend Order"},
            {"tm.menu.label.export", "Export"},
            {"tm.menu.label.print", "Print..."},
            {"tm.menu.label.copy.orderid", "Copy Order ID"},
            {"tm.menu.label.copy.mainorderid", "Copy Main Order ID"},
            {"tm.menu.label.copy.refid", "Copy Reference ID"},
            {"tm.menu.label.copy.targetid", "Copy Target ID"},
            {"tm.menu.label.copy.uuid", "Copy UUID"},
            {"tm.menu.label.show.price.rollups", "Show Price Rollups"},

            {"tm.menu.label.track.order", "Track Order"},
            {"tm.menu.label.track.execution", "Track Execution"},
            {"tm.menu.label.track.review", "Track Reviews"},
            {"tm.menu.label.analyze.order", "Analyze Order"},

            {"tm.menu.label.view.algo.strategy", "View AlgoGenetics Sequence..."},
            {"tm.menu.label.remove.target", "Remove Target"},
            {"tm.menu.label.modify target", "Modify Target"},
            {"tm.menu.label.clone.target", "Clone Target"},
            {"tm.menu.label.cancel.order", "Cancel Order"},
            {"tm.menu.label.change.order", "Change Order"},
            {"tm.menu.label.take.ownership", "Take Ownership"},
            {"tm.menu.label.release.ownership", "Release Ownership"},
            {"tm.menu.label.copy.selected", "Copy"},
            {"tm.menu.label.capture.spread", "Import Spread from Order"},
            //J.P. Morgan Pre-Post Trade Analytics
            {"tm.menu.label.jpms.pretrade.analytics", "J.P. Morgan Analytics Pre-Trade"},
            {"tm.menu.label.jpms.posttrade.analytics", "J.P. Morgan Analytics Post-Trade"},
            {"tm.menu.label.jpms.login.to.analytics", "Login to J.P. Morgan Analytics"},
            //MLS
            {"tm.menu.track_merge", "Track Merge"},
            {"tm.menu.mls_child_orders", "MLS Child Orders"},

            {"tm.change.ok", "OK"},
            {"tm.change.error", "Error"},
            {"tm.change.no.message.found", "The change order operation cannot be performed,\nthe message could not be located for the selected row."},

            // target alert window
            {"tm.target.cancel.request", "Target Cancel Request"},
            {"tm.target.notify.new", "New Target Received"},
            {"tm.target.notify.canceled", "Target Canceled"},
            {"tm.target.notify.clear.events", "Clear Events"},
            {"tm.target.notify.event.cancel", "Cancel"},
            {"tm.target.notify.event.replace", "Replace"},
            {"tm.target.notify.event.modify", "Modify"},
            {"tm.target.notify.event.new", "New"},
            {"tm.target.notify.reset.layout", "Reset Layout"},
            {"tm.target.notify.reset.fields", "Reset Fields"},

            {"tm.view.note.string", "Note:"},
            {"tm.view.note.primary.perspective", "Indicates Primary Tab Perspective (Portfolio, Targets, Orders)"},
            {"tm.view.position.settings", "Position Settings"},
            {"tm.view.position.settings.title", "Configure"},
            {"tm.view.position.rebalance.title", "Rebalance"},
            {"tm.view.order.util.title", "Order Util"},
            {"tm.view.target.util.title", "Target Util"},
            {"tm.label.vertical", "Vertical"},
            {"tm.label.horizontal", "Horizontal"},

            // Confirm Hold Dialog
            {"CBHOD_Title", "Pause Orders"},
            {"CBHOD_Instructions", "The following orders will be placed in a Paused state.\n" +
                    "Uncheck the box in the \"Pause\" column for order(s) that you do not want to pause."},
            {"CBHOD_InstructionsAddendum", "\nAdditional legs for selected multi-leg orders have been added to the list."},

            {"tm.show.hide.toolbars", "Show/Hide Toolbars"},

            // misc selections
            {"generic.show.all", "Show All"},
            {"generic.visible.only", "Visible Only"},

            // portfolio
            {"tm.portfolio.menu.disassociate", "Disassociate"},
            {"tm.portfolio.menu.new", "New..."},
            {"tm.portfolio.menu.dialog.input.title", "Create new portfolio"},
            {"tm.portfolio.menu.dialog.input.instruction", "Enter the portfolio name"},
            {"tm.portfolio.menu.dialog.warn.title", "Portfolio name cannot contain '~' as part of the name"},
            {"tm.portfolio.menu.dialog.warn.instruction", "Invalid name"},
            {"tm.portfolio.menu.message.invalid.title", "%s is an invalid name"},
            {"tm.portfolio.menu.message.invalid.message", "Invalid portfolio name"},

            // popup
            {"tm.menu.popup.destination.tgt_dest", "TgtDest"},

            // Templates
            {"tm.toolbar.templates.title", "Templates"},
            {"tm.template.editor.copy", "Copy"},
            {"tm.template.editor.rename", "Rename"},
            {"tm.template.editor.delete", "Delete"},
            {"tm.template.editor.setDefault", "Set Default"},
            {"tm.template.editor.clearDefault", "Clear Default"},
            {"tm.template.editor.title.short", "Templates"},
            {"tm.template.editor.title.long", "Manage Templates"},
            {"tm.template.editor.set_read_only", "Set Read-Only"},
            {"tm.template.editor.clear_read_only", "Clear Read-Only"},
            {"tm.template.name.copied.prefix", "Copy of "},
            {"tm.template.confirm.delete", "Delete?"},

            // order expire
            {"tm.menu.popup.order.expire.tgt_expire", "Targets Expire"},
            {"tm.confirm.yes", "Yes"},
            {"tm.confirm.no", "No"},

            //export dialog
            {"tm.export.table.question", "Which table do you want to export"},

            //assign dialog
            {"tm.assign.status.available.orders", "Available Orders:"},
            {"tm.assign.status.overfilled.targets", "Overfilled Targets:"},
            {"tm.assign.status.available.targets.none", "No Available Targets:"},
            {"tm.assign.status.available.targets", "Available Targets:"},
            {"tm.assign.status.please.wait", "Please wait..."},

            {"tm.menu.copy_selected", "Copy Selected"},

            {"tm.alert.message.history", "Alert: You are viewing historical data from %s"},
            {"tm.change.field.size", "Size"},
            {"tm.change.field.lots", "Lots"},
            {"tm.change.field.price", "Price"},
            {"tm.change.field.ticks", "Ticks"},
            {"tm.change.field.unit.type", "UnitType"},
            {"tm.change.field.unit", "Unit"},
            {"tm.change.field.change.type", "ChangeType"},
            {"tm.change.field.inc.or.dec", "IncOrDec"},
            {"tm.change.field.plus", "+"},
            {"tm.change.field.minus", "-"},
            {"tm.change.field.size.subscript", "S"},
            {"tm.change.field.price.subscript", "P"},
            {"tm.change.field.tick.multiplier", "x"},
            {"tm.change.field.tick.selection", "Tick Inc/Dec Price"},
            {"tm.change.field.static.price.selection", "Static Inc/Dec Price"},
            {"tm.change.field.static.size.selection", "Static Inc/Dec Size"},
            {"tm.change.field.round.lot.size.selection", "Lot Inc/Dec Size"},
            {"tm.change.field.number.ticks.label", "#Ticks:"},
            {"tm.change.field.number.lots.label", "#Lots:"},
            {"tm.change.field.price.label", "Price (+/-):"},
            {"tm.change.field.size.label", "Size (+/-):"},
            {"tm.change.field.tick.note", "<html><p>Note: Number of Ticks * TickIncrement = Inc/Dec Price. For Example: 5 * .03 = .15</p></html>"},
            {"tm.change.field.lots.note", "<html><p>Note: Number of Lots * Round Lot Size = Inc/Dec Size. For Example: 2 * 400 = 800</p></html>"},
            {"tm.change.field.price.error", "<html><p>You must enter in a valid Price.<br>Changes made to the Price were not saved.</p></html>"},
            {"tm.change.field.invalid.price", "Invalid Price"},
            {"tm.change.field.size.error", "<html><p>You must enter in a valid Size.<br>Changes made to the Size were not saved.</p></html>"},
            {"tm.change.field.invalid.size", "Invalid Size"},
            {"tm.change.field.tick.error", "<html><p>You must enter in a valid number of Ticks.<br>Changes made to the Number of Ticks were not saved.</p></html>"},
            {"tm.change.field.invalid.tick", "Invalid Tick"},

            // target details
            {"tm.option.spread.credit", "Credit"},
            {"tm.option.spread.debit", "Debit"},
            {"tm.column.title.rollup", "Rollup"},

            // task area tabs
            {"tm.item.action.portfolio", "Portfolio OE Button/Action Setup..."},
            {"tm.item.action.row.single", "Single Row OE Button/Action Setup..."},
            {"tm.item.action.filter.setup", "Search OE Button/Action Setup..."},

            {"tm.title.cancel.orders", "Cancel Orders"},

            {"tm.ok", "OK"},
            {"tm.cancel", "Cancel"},

            {"tm.filter.blank", "Blank"},

            // close positions
            {"tm.close.positions.none.selected", "There are no Open Positions selected to close."},
            {"tm.close.positions.no.open.title", "No Open Positions"},
            {"tm.close.positions.no.open.to.close", "There are no Open Positions to close."},
            {"tm.close.positions.no.long.open", "There are no Open Long Positions to close."},
            {"tm.close.positions.no.long.open.title", "No Open Long Positions"},
            {"tm.close.positions.no.short.open", "There are no Open Short Positions to close."},
            {"tm.close.positions.no.shrot.open.title", "No Open Short Positions"},

            // enable/disable choices
            {"tm.misc.disable", "Disable"},
            {"tm.misc.enable", "Enable"},
            {"tm.misc.auto", "Auto"},

            //preference prompts
            {"tm.view.summary.pref.enable_filtering", "Enable Filtering"},
            {"tm.view.position.query.preferences.title", "P&L Query"},
            {"tm.view.position.query.preferences.aggregate_accounts", "Aggregate Accounts"},
            {"tm.view.position.query.preferences.roll_ref_id", "Aggregate By Reference ID"},

            // field titles
            {"tm.field.ticks_away", "Ticks Away"},
            {"tm.field.amount_away", "Amount Away"},
            {"tm.field.num_complete", "#Complete"},
            {"tm.field.num_canceled", "#Canceled"},
            {"tm.field.realized_pl", "Realized P&L"},

            {"tm.selection.none", " <None> "},
            {"tm.selection.row", " <Row> "},
            {"tm.selection.tab", " <Tab> "},
            {"tm.selection.any", " %s "},

            {"tm.monitor.title", "Monitor"},
            {"tm.monitor.settings.title", "Monitor Settings"},
            {"tm.monitor.mirror.order.filters", "Mirror Orders Filters"},
            {"tm.monitor.mirror.target.filters", "Mirror Targets Filters"},

            {"tm.prompt.show_confirm_on_multiple", "Show Confirm on Multiple"},

            // launcher
            {"tm.view.shelf.launcher.title", "Launcher"},
            {"tm.view.shelf.launcher.description", "Launcher for Order Montage"},

            {"target.execution.send_orders", "Send Orders"},

            {"tm.templates.make_read_only", "Make Read-Only"},
            {"tm.templates.save_as", "Save Template As"},

            // new view button
            {"button.new.view", "Show"},

            //target confirm tile
            {"target_confirm.title", "Portfolio/Target Execution Modify"},

            // positions
            {"tm.disabled", "Disabled"},
            {"tm.top", "Top"},
            {"tm.bottom", "Bottom"},
            {"tm.left", "Left"},
            {"tm.right", "Right"},

            // search
            {"tm.search.field.select_category", "Select Field Category"},
            {"tm.search.field.rename", "Rename"},

            {"tm.unsolicited", "Unsolicited"},

            // trader actions
            {"tm.trader.action.accept", "ActionAcpt"},
            {"tm.trader.action.accept.short", "Accept"},
            {"tm.trader.action.reject", "ActionReject"},
            {"tm.trader.action.reject.short", "Reject"},
            {"tm.trader.action.abort", "ActionAbort"},
            {"tm.trader.action.abort.short", "Abort"},
            {"tm.trader.action.status.title", "Action Status"},
            {"tm.trader.action.status.none", "None"},
            {"tm.trader.action.status.requested", "Request"},
            {"tm.trader.action.status.accepted", "Accepted"},
            {"tm.trader.action.status.in-progress", "In Progress"},
            {"tm.trader.action.status.rejected", "Rejected"},
            {"tm.trader.action.status.abort-requested", "Abort Requested"},
            {"tm.trader.action.status.aborted", "Aborted"},
            {"tm.trader.action.status.completed", "Completed"},
            {"tm.trader.action.status.error", "Error"},
            {"tm.trader.action.status.done-for-day", "Done for Day"},
            {"tm.trader.action.id", "Action ID"},
            {"tm.trader.action.info", "Action Info"},
            {"tm.trader.action.timeout.title", "Action Timeout"},
            {"tm.trader.action.timestamp.title", "Action Timestamp"},
            {"tm.trader.action.timeout.none", "None"},
            {"tm.trader.action.timeout.until.reject", "{0} until Rejected"},
            {"tm.trader.action.timeout.until.accept", "{0} until Accepted"},
            {"tm.trader.action.source", "Action Source"},
            {"tm.trader.action.user", "Action User"},
            {"tm.trader.action.exec.status", "Action ExecStatus"},
            {"tm.trader.action.percent.complete", "Action %Comp"},
            {"tm.trader.action.processed", "Action Processed"},
            {"tm.trader.action.processed.info", "Action Processed Info"},
            {"tm.trader.action.must.accept.target", "Sorry, the target must first be accepted before the trader action can be acted upon."},
            {"tm.trader.action.must.select.target", "Sorry, an eligible target must first be selected before the trader action can be acted upon."},
            {"tm.trader.action.title", "Trader Actions"},

            {"tm.target.algo.strategy", "TgtStrategy"},
            {"tm.target.algo.parameters", "TgtParameters"},
            {"tm.trader.status.note", "Trader Status"},
            {"tm.summary.pl.mktval.pct", "PL%MktVal"},
            {"tm.summary.pl.mktval.pct.bps", "PL%MktValBPS"},

            {"wheel.route.transition.time", "Wheel Route Expire"},
            {"wheel.main.order.uuid", "Wheel Order ID"},
    };

    /**
     * Obtained by passing this class to Resource.getResource during class initialization. Static
     * fields are assigned in textual order, so STRINGS is set before the constants below read it.
     * If it were moved below them, it would still be null when they ran, and the first use of the
     * class would fail with an ExceptionInInitializerError.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Unlike the literal constants at the top, these values are computed by the handler at class
     * initialization. They are not compile-time constants, so using classes read them at run time
     * instead of holding copies. Every key read here is present in the contents table. There, this
     * key's text is "Summary", the same as several other keys, so the resolved strings alone
     * cannot tell those views apart.
     */
    public static final String TM_POSITION_SUMMARY = STRINGS.getResourceString("tm.view.name.position.summary");
    /**
     * Being final and set once during class initialization, it keeps the text resolved at that
     * moment. A later change of default locale does not alter it. The table's text for this key is
     * "Position".
     */
    public static final String TM_POSITION = STRINGS.getResourceString("tm.view.name.position");
    /**
     * The table's text is "Summary", so TM_PORTFOLIO_SUMMARY.equals(TM_TARGETS_SUMMARY) is true
     * whenever both resolve from that table.
     */
    public static final String TM_PORTFOLIO_SUMMARY = STRINGS.getResourceString("tm.view.name.portfolio.summary");
    /**
     * The table's text is "Portfolio", which is also the text of "taskpanel.portfolio", so a
     * string equal to this constant may have come from either key.
     */
    public static final String TM_PORTFOLIO = STRINGS.getResourceString("tm.view.name.portfolio");
    /**
     * Another key whose text is "Summary". It is distinct from "tm.view.name.basket.summary",
     * which has the same text but no constant here.
     */
    public static final String TM_TARGETS_SUMMARY = STRINGS.getResourceString("tm.view.name.targets.summary");
    /**
     * "Targets" in the table, which is also the text of "TargetNodeDisplay".
     */
    public static final String TM_TARGETS = STRINGS.getResourceString("tm.view.name.targets");
    /**
     * The fourth view key with the text "Summary". Together with SUMMARY below, that makes five
     * constants here that resolve to equal strings from the table.
     */
    public static final String TM_ORDERS_SUMMARY = STRINGS.getResourceString("tm.view.name.orders.summary");
    /**
     * "Orders" in the table, also the text of "OrderNodeDisplay". TM_LINKED at the end of the
     * class also names orders, but it is a literal, not a lookup.
     */
    public static final String TM_ORDERS = STRINGS.getResourceString("tm.view.name.orders");
    /**
     * Resolves to "Portfolio Overview", which differs from TM_SUPERVISOR's text although both end
     * in the same word.
     */
    public static final String TM_OVERVIEW = STRINGS.getResourceString("tm.view.name.overview");
    /**
     * "Supervisor Overview" appears under this key only.
     */
    public static final String TM_SUPERVISOR = STRINGS.getResourceString("tm.view.name.supervisor");
    /**
     * The three ssw_ keys resolve to "Task Targets", "Task Orders" and "Tasks". The constant names
     * drop the ssw_ part but keep the same order as the keys.
     */
    public static final String TM_TASKS_TARGETS = STRINGS.getResourceString("tm.view.name.ssw_task_targets");
    /**
     * Starts with the same word as its two neighbours, so a prefix match on "Task" finds
     * TM_TASKS_TARGETS, TM_TASKS_ORDERS and TM_TASKS alike.
     */
    public static final String TM_TASKS_ORDERS = STRINGS.getResourceString("tm.view.name.ssw_task_orders");
    /**
     * Text "Tasks", the shortest of the three task names, resolved once at class initialization
     * like the rest.
     */
    public static final String TM_TASKS = STRINGS.getResourceString("tm.view.name.ssw_tasks");
    /**
     * "MLS Child Orders", the same text as the "tm.menu.mls_child_orders" menu entry.
     */
    public static final String TM_MLS_CHILD = STRINGS.getResourceString("tm.view.name.mls_child");
    /**
     * "Track Target", which is also the text of "tm.tracking.name".
     */
    public static final String TM_TRACK_TARGET = STRINGS.getResourceString("tm.view.name.track_target");
    /**
     * "Track Trader Actions", shared with "tm.trader.action.tracking.name".
     */
    public static final String TM_TRACK_TRADER_ACTIONS = STRINGS.getResourceString("tm.view.name.track_trader_actions");
    /**
     * "Account Actions" appears under this key only.
     */
    public static final String TM_ACCOUNT_ACTIONS = STRINGS.getResourceString("tm.view.name.account.actions");
    /**
     * Reads "Details_Label", whose text is "Details". "rebalance.label.details" holds the same
     * text under another key.
     */
    public static final String DETAILS = STRINGS.getResourceString("Details_Label");
    /**
     * Reads "Summary_Label", whose text "Summary" equals that of the four view-summary constants
     * above.
     */
    public static final String SUMMARY = STRINGS.getResourceString("Summary_Label");

    /**
     * A plain literal, read from neither the table nor the handler, so it keeps this text whatever
     * bundle is in use. As a compile-time constant, it is copied into the classes that use it. It
     * is declared after STRINGS but does not depend on it.
     */
    public static final String TM_LINKED = "Target --> Orders";
}
