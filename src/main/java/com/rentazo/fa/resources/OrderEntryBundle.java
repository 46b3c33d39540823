package com.rentazo.fa.resources;

import com.rentazo.fa.data.oe.OrderEntryFieldStrings;

import java.text.DecimalFormatSymbols;
import java.util.ListResourceBundle;

/**
 * This is the default (root-locale) text for the order-entry screens, keyed by dotted strings.
 * ResourceBundle.getBundle instantiates it by reflection through the implicit public no-argument
 * constructor, so that constructor must stay public. Bundles for specific locales fall back to
 * this one for any key they do not define.
 */
public class OrderEntryBundle extends ListResourceBundle {

    /**
     * These four public constants are compile-time constants, so javac copies their text into
     * every class that references them. Editing a message only takes effect in callers after they
     * are recompiled. The constants are not part of contents, so a bundle lookup never finds them
     * and locale variants cannot replace them.
     */
    public static final String OE_LOGIN_FAILED = "Authentication failed. Check credentials."; //$NON-NLS-1$
    public static final String OE_TOKEN_VALIDATION_FAILED = "SSO failed Authentication. Check credentials."; //$NON-NLS-1$
    /**
     * The two spaces after the first sentence are part of the constant, and the same applies to
     * PROXY_LOGIN_FAILED below. Any code that compares displayed text with these constants has to
     * keep the spacing identical.
     */
    public static final String PROXY_CHECK_FAILED = "Proxy connection failed.  Check proxy settings in setup."; //$NON-NLS-1$
    public static final String PROXY_LOGIN_FAILED = "Proxy Authentication failed.  Check user name and password."; //$NON-NLS-1$
    /**
     * This is a static field, so it is set once, during class initialization, before any instance
     * exists. That is why the instance field initializer below can use it. It takes the percent
     * sign of the default format locale at that moment; changing Locale.setDefault later does not
     * update it or the strings built from it. In a US locale it is '%'.
     */
    private final static char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();

    /**
	 * @see java.util.ListResourceBundle#getContents()
	 */
    @Override
	public Object[][] getContents() {
        // This returns the live array, not a copy, and this override makes the inherited protected
        // method public. ListResourceBundle calls it once per instance, on the first lookup, and
        // keeps its own map from then on. Changes made to the returned array before that first
        // lookup are picked up; changes made afterwards are never seen by getString.
        return contents;
    }

    /**
     * Each inner array is one pair: element 0 is the lookup key and element 1 is the text returned
     * for it. ListResourceBundle reads every pair into its own map the first time any key or the
     * key set is asked for, so a problem in one pair affects the whole bundle, not just that key.
     */
    private final Object[][] contents = {
            //								Menu Items
            {"menu.label.pref", "Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.account", "Account..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.props", "Properties..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.link", "Link Window"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.change", "Change"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel", "Cancel"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.logon", "Logon"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.copy.orderid", "Copy Order ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.copy.mainorderid", "Copy Main Order ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.copy.refid", "Copy Reference ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.copy.targetid", "Copy Target ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.show.price.rollups", "Show Price Rollups"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.price.rollups.detail", "Price Rollups Detail"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.all", "Cancel All Displayed Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.symbol", "Cancel Displayed Symbol Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.all.mine", "Cancel All My Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.my.symbol", "Cancel My Symbol Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.side.buyAndCover", "Cancel Displayed Buy/Cover Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.side.sell", "Cancel Displayed Sell Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.cancel.side.short", "Cancel Displayed Short Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.resend.order", "Resend Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.rename", "Rename"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.refresh", "Refresh Accounts"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.create.group", "Create Group"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.create.new.group", "Create New Group"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.delete.group", "Delete Group"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.change.group.name", "Change Group Name"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.export", "Export"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.track.order", "Track Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.track.child.orders", "Track Child Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.track.execution", "Track Execution"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.track.review", "Track Reviews"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.capture.spread", "Import Spread from Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.font", "Font..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.select.all", "Select All"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.select.none", "Select None"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.add.entry", "Add Entry"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.done.away", "Done Away"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.options.done.away", "Options Done Away"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.load.done.away", "Load Done Away"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.add.user", "Add User"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.add.account", "Add Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit", "Edit"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.user", "Edit User"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.company", "Edit Companies"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.account", "Edit Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.alerts.on.orders", "View/Edit Alerts on Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.display", "Display"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.view", "View"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.admin", "Administration"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.select.account", "Select Account..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.select.symbol.text", "Filter by Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.clear.account", "Clear Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.expert.view", "Expanded View"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.toolbar", "Tool Bar"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.hide.column", "Remove Field"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.show.column", "Show Fields"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.formatting.column", "Format Fields..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.restore.defaults", "Restore"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.save.defaults", "Make Default"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.set.defaults", "Set Default"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.factory.defaults", "Factory Default"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file", "File"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.print", "Print"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.page.setup", "Page Setup..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.print.preview", "Print Preview..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.report", "Reports..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.oe.prefs", "OE Preferences..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.export", "Export..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.view.filter", "Filter..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.file.link.account", "Link Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.positions", "Close Positions..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.position", "Close Position @ Market"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.short", "Buy All Short Positions @ Market"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.long", "Sell All Long Positions @ Market"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.all.positions", "Close All Positions @ Market"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.percent", "Close Percentage of Position(s)..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close", "Close "}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.close.percent.amount", PERCENT_CHAR + " of Position @ Market"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"menu.label.adjust.profit", "Adjust Profit"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.position", "Edit Position"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.remove.position", "Remove Position"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.edit.done.away", "Edit Done Away"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.remove.done.away", "Remove Done Away"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.view.algogenetics.sequence", "View AlgoGenetics Sequence..."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.copy.selected", "Copy"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.remove.account.from.group", "Remove Account From Group"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.move.account.to.root", "Move Account To Top"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.jpms.posttrade.analytics", "Example Bank Analytics Post-Trade"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.jpms.login.to.analytics", "Login to Example Bank Analytics"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.execTrack.select.all", "Select all rows"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.label.execTrack.select.none", "Deselect all rows"}, { "menu.label.execTrack.select.like", //$NON-NLS-1$ //$NON-NLS-2$
                    "Select rows where [ {0} ] is like [ {1} ]" }, //$NON-NLS-1$
            { "menu.label.execTrack.select.not.like", //$NON-NLS-1$
                    "Select rows where [ {0} ] is not like [ {1} ]" }, //$NON-NLS-1$
            { "menu.label.execTrack.select.custom", //$NON-NLS-1$
                    "Select rows where [ {0} ] is ..." }, //$NON-NLS-1$
            {"menu.label.delete.stale.order", "Delete Stale Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"menu.copy.to.clipboard", "Copy to Clipboard"},//$NON-NLS-1$ //$NON-NLS-2$
            //								Tabs
            {"tab.name.one", "General"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.three", "Security"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.log", "Order Log"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.pending", "Orders Pending"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.history", "Trade History"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.closed.positions", "Closed Positions"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.open.positions", "Open Positions"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.summary", "Summary"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.average.prices", "Average Prices"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.five", "Font"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.six", "Color"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.trades.summary", "TradesSummary"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.order.tracking", "Order Tracking"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.execution.tracking", "Execution Tracking"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.price.rollup", "Price Rollup"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.price.rollup.within.execution.tracking", "PriceRollupWithinExecutionTrackingFrame"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.futures", OrderEntryFieldStrings.resourceHandler.getString("tab.name.futures")}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"tab.name.options", OrderEntryFieldStrings.resourceHandler.getString("tab.name.options")}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            { "tab.name.future.options", //$NON-NLS-1$
                    OrderEntryFieldStrings.resourceHandler.getString( "tab.name.future.options" ) }, //$NON-NLS-1$
            {"tab.name.stocks", OrderEntryFieldStrings.resourceHandler.getString("tab.name.stocks")}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"tab.name.spreads", OrderEntryFieldStrings.resourceHandler.getString("tab.name.spreads")}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            //Pref Dialog Tabs
            {"pref.name.find", "Find"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.stocks", "Stocks"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.futures", "Futures"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.fx", "FX"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.options", "Options"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.options.stock", "Stock Options"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.options.future", "Future Options"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.option.spreads", "Option Spreads"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.preferences", "Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.oePreferences", "Order Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.mdPreferences", "Market Data Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.orderDefaults", "Order Default Values"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.general", "General"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.preferredSymbology", "Preferred Symbology"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.marketFieldColoring", "Market Field Coloring"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.optionTypeColoring", "Option Type Coloring"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.symbolConflicts", "Symbol Conflicts"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.optionChainConflicts", "Option Chain Conflicts"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.optionTypes", "Option Type Filters"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.spreadMatrixFilters", "Spread Matrix Filters"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.futureColorPacks", "Futures Color Packs"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.appearanceStyleColorFont", "Appearance, Style, Colors, Font"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.appearance", "Appearance"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.styleColorFont", "Window Style, Themes, Colors, Font"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.themes", "Themes"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.misc", "Miscellaneous"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.alertSounds", "Setup Alert Sounds"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.navHotkeys", "Setup Navigation Hotkeys"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.navTooltips", "Setup Navigation Tooltips"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.awayTimer", "Automatic Away Timer"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"pref.name.fileOrderProcessing", "File Order Processing"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.symbols", "Symbols"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.positions", "Positions"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tab.name.view", "Views"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"delimeter.colon", ":"}, //$NON-NLS-1$ //$NON-NLS-2$

            //Panel labels etc
            {"label.require.pass", "Require Password"},             //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification", "Require Verification"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.all.orders", "All Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.future.spreads", "Spreads Only"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.on.order.modify", "Require Verification on Order Modifications"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.cancels", "Require Verification on Cancels"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.odd.lot", "Require Verification on Odd Lot Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.price", "Require Outbound Price Verification"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.require.verification.tick", //$NON-NLS-1$
                    "Require Tick Increment Verification" }, //$NON-NLS-1$
            {"label.do.not.alert.out.of.money", "Do not alert on Out of Money Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.require.verification.size", "Require Size Verification (Stocks)"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.require.verification.size.options", //$NON-NLS-1$
                    "Require Size Verification (Options)" }, //$NON-NLS-1$
            { "label.require.verification.size.futures", //$NON-NLS-1$
                    "Require Size Verification (Futures)" }, //$NON-NLS-1$
            {"label.require.verification.size.fx", "Require Size Verification (FX)"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.require.incoming.verification.price", //$NON-NLS-1$
                    "Require Incoming Price Verification" }, //$NON-NLS-1$
            { "label.require.verification.pence.pounds", //$NON-NLS-1$
                    "Require Verification on Pence to Pounds Conversion" }, //$NON-NLS-1$
            {"label.close.on.error", "Close Confirm On Error"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.short.locate.all", "Verify Locate on all Short Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.requireCurrencyAmountVerification", //$NON-NLS-1$
                    "Require Verification for Stocks exceeding specified Amount (by currency)" }, //$NON-NLS-1$
            {"label.requireOrderPriceVerification", "Require Verification of Order Price against Target Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.verifyCreateTarget", "Require Verification when Creating Targets"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.verifyModifyTarget", "Require Verification when Modifying Targets"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.verifyRemoveTarget", "Require Verification when Removing Targets"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.verifyTradeWithNoTarget", //$NON-NLS-1$
                    "Require Verification when Not Trading against a Target" }, //$NON-NLS-1$
            { "label.verifyTradeAnotherUsersTarget", //$NON-NLS-1$
                    "Require Verification when Trading against another User's Target Order" }, //$NON-NLS-1$
            { "label.verifyTargetQtyIsOddLot", //$NON-NLS-1$
                    "Require Verification when Trading Quantity is an Odd Lot Size" }, //$NON-NLS-1$
            { "label.verifyPastFirstNoticeDate", //$NON-NLS-1$
                    "Require Verification for Futures on First Notice Day or later" }, //$NON-NLS-1$
            { "label.verifyPastFirstNoticeDateWarn", //$NON-NLS-1$
                    "Warning" }, //$NON-NLS-1$
            { "label.verifyPastFirstNoticeDateHardStop", //$NON-NLS-1$
                    "Hard Stop" }, //$NON-NLS-1$
            { "confirm.verifyPastFirstNoticeDateWarn", //$NON-NLS-1$
                    "Trade is on or past the First Notice Day. \nDo you want to continue?" }, //$NON-NLS-1$
            { "error.verifyPastFirstNoticeDateHardStop", //$NON-NLS-1$
                    "Trade cannot be on or past the First Notice Day" }, //$NON-NLS-1$
            { "title.FirstNoticeDate", //$NON-NLS-1$
                    "First Notice Day" }, //$NON-NLS-1$
            { "label.verifyModifySeries", //$NON-NLS-1$
                    "Require Modify Series Confirm" }, //$NON-NLS-1$
            { "label.verifyModifySeriesAllOrders", //$NON-NLS-1$
                    "Always Modify Series" }, //$NON-NLS-1$
            { "label.verifyModifySeriesSingleOrder", //$NON-NLS-1$
                    "Always Modify Single Order" }, //$NON-NLS-1$
            {"label.increment.type", "Price Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.fractional.increment", "Fractional Price Adjust Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.decimal.increment", "Decimal Price Adjust Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.base.quantity.increment", "Base Qty Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.linked.price", "Price to be Loaded (all ticket types)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.price.load.after.market", "Load price outside of market hours"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.size.increment", "Size Adjust Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.size.increment.title", "Size Increment"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.button.ok", "OK"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.button.save", "Save"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.button.cancel", "Cancel"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.button.cancel.order", "Cancel Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.button.close", "Close"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.change.oe.password", "Change Order Entry Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.change.oe.password.generic", "Change Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.change.oe.password.help", //$NON-NLS-1$
                    "Note: Changes to the Order Entry Password"
                            + " will take effect next time you log in." //$NON-NLS-1$
                            + " Your password will be left unchanged." }, //$NON-NLS-1$
            {"label.change.oe.password", "Change Order Entry Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.account.title", "Account <{0}>{1}"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.account.plus.title", "Account+ <{0}>{1}"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.history.log.days", "Show Log Between Dates"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.history.log.start", "Start Date: "}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.history.log.end", "End Date: "}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.history.log.day", "Show Log For Date"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.history.log.date", "Date: "}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.require.verification.edit.another.user.order", //$NON-NLS-1$
                    "Require Verification when editing another User's Orders" }, //$NON-NLS-1$
            { "label.duplicate.order.verification", //$NON-NLS-1$
                    "Duplicate Order Verification" }, //$NON-NLS-1$
            {"label.positions.title", "Positions <{0}>{1}"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.title.arguments", " <{0}>{1}"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"label.overnight", "<Overnight>"}, //$NON-NLS-1$
            {"label.done.away", "<Done Away>"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.group.by", "<Trade Hist.>"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.select.view", "Select View"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.view.standard", //$NON-NLS-1$
                    "Standard View (Analytic data will not be viewable in the Trade History tab)" }, //$NON-NLS-1$
            {"label.view.show.done.away", "Show Done Away Orders Only (Trade History)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.view.overnight", "Show Overnight Positions Only (Open Positions)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.view.group.by", "Group by Same Symbol/Side/Destination (Trade History)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.view.group.by.original.order.id", "Group by Original OrderID (Trade History)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.view.show", "Show / Name View"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.old.password", "Current Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.new.password", "New Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.repeat.new.password", "Repeat New Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.prefs.verification", "Verification"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.prefs.password", "Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.standard.view", "Standard"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.standard2.view", "Alternate"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.simple.view", "Simple"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.custom.view", "Custom Ticket"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.condensed.view", "Condensed"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.mini.view", "Quick Entry"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.show.janestreet.view", "Pro Style"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.use.autotab", //$NON-NLS-1$
                    "Enable Auto Tab on Quick Entry View" }, //$NON-NLS-1$
            { "label.use.splitbutton", //$NON-NLS-1$
                    "Use Split Button Placement" }, //$NON-NLS-1$
            { "label.options.layout", //$NON-NLS-1$
                    "Options Ticket Layout" }, //$NON-NLS-1$
            { "label.show.style.a", //$NON-NLS-1$
                    "Style A" }, //$NON-NLS-1$
            { "label.show.style.b", //$NON-NLS-1$
                    "Style B" }, //$NON-NLS-1$
            { "label.show.style.c", //$NON-NLS-1$
                    "Style C" }, //$NON-NLS-1$
            { "label.display.order.confirmation", //$NON-NLS-1$
                    "Display Order Confirmation" }, //$NON-NLS-1$
            { "label.hide.cmta", //$NON-NLS-1$
                    "Hide CMTA" }, //$NON-NLS-1$
            { "label.hide.clr.broker", //$NON-NLS-1$
                    "Hide ClrBroker" }, //$NON-NLS-1$
            { "label.saveLayout.optionContract", //$NON-NLS-1$
                    "Save selected Option contract in Layout" }, //$NON-NLS-1$
            { "label.options.cycleOptionOutbound", //$NON-NLS-1$
                    "Cycle Option contract selection Outbound if Linked" }, //$NON-NLS-1$
            { "label.show.cancel.last", //$NON-NLS-1$
                    "Show Cancel Last" }, //$NON-NLS-1$
            { "label.show.cancel.symbol", //$NON-NLS-1$
                    "Show Cancel Symbol" }, //$NON-NLS-1$
            { "label.show.cancel.all", //$NON-NLS-1$
                    "Show Cancel All" }, //$NON-NLS-1$
            { "label.show.buy", //$NON-NLS-1$
                    "Show Buy" }, //$NON-NLS-1$
            { "label.show.sell", //$NON-NLS-1$
                    "Show Sell" }, //$NON-NLS-1$
            { "label.show.sellshort", //$NON-NLS-1$
                    "Show Sell Short" }, //$NON-NLS-1$
            { "label.show.ssx", //$NON-NLS-1$
                    "Show SSX" }, //$NON-NLS-1$
            { "label.show.buycover", //$NON-NLS-1$
                    "Show Buy Cover" }, //$NON-NLS-1$
            {"label.condensed.view", "Stock Ticket Layout"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.numeric.format", //$NON-NLS-1$
                    "Numeric Format:" }, //$NON-NLS-1$
            { "label.use.separator", //$NON-NLS-1$
                    "Use Separator \'\'{0}\'\' in Numbers" }, //$NON-NLS-1$
            { "label.use.parentheses", //$NON-NLS-1$
                    "Use Parentheses to Show Negative" }, //$NON-NLS-1$
            { "label.view.currency", //$NON-NLS-1$
                    "Currency" }, //$NON-NLS-1$
            { "label.view.cycle", //$NON-NLS-1$
                    "Cycle Settings" }, //$NON-NLS-1$
            { "label.view.ticket.prices", //$NON-NLS-1$
                    "Order Ticket Initial Limit Price" }, //$NON-NLS-1$
            { "label.view.ticket.prices.buy", //$NON-NLS-1$
                    "Buy/Cover Price" }, //$NON-NLS-1$
            { "label.view.ticket.prices.sell", //$NON-NLS-1$
                    "Sell/Short Price" }, //$NON-NLS-1$
            { "label.view.ticket.prices.no.side", //$NON-NLS-1$
                    "Unknown Side Price" }, //$NON-NLS-1$
            { "label.view.ticket.prices.option.spread", //$NON-NLS-1$
                    "Equity Option Spreads" },    //$NON-NLS-1$
            { "label.adjust.currency", //$NON-NLS-1$
                    "Adjust price fields to use the following currency" }, //$NON-NLS-1$
            { "label.hide.decimal.precision", //$NON-NLS-1$
                    "Hide decimal precision on Profit, Exposure, and Value fields" }, //$NON-NLS-1$
            { "label.enable.m", //$NON-NLS-1$
                    "Enable \'M\' = 1,000,000" }, //$NON-NLS-1$
            { "label.view.select.exchange", //$NON-NLS-1$
                    "Select Exchange:" }, //$NON-NLS-1$
            { "label.preferences.oe.stock.multiplier", //$NON-NLS-1$
                    "Price Increment Multiplier" }, //$NON-NLS-1$
            { "label.preferences.oe.stock.round", //$NON-NLS-1$
                    "Round to specified Decimal Place on Order Price population" }, //$NON-NLS-1$
            { "label.preferences.oe.stock.round.abbr", "Round Price to specified Decimal Place" },//$NON-NLS-1$ //$NON-NLS-2$
            { "label.preferences.oe.size.increment.multiplier", //$NON-NLS-1$
                    "Size Increment Multiplier" }, //$NON-NLS-1$
            { "label.preferences.oe.decimal.precision", //$NON-NLS-1$
                    "Decimal Precision" }, //$NON-NLS-1$
            { "label.view.display", //$NON-NLS-1$
                    "Display:" }, //$NON-NLS-1$
            { "label.view.enableWrappingTableHeaders", //$NON-NLS-1$
                    "Enable line wrapping in table column headers where supported" },    //$NON-NLS-1$
            { "label.prefrences.done.away.showFillSize", //$NON-NLS-1$ 
                    "Allow separate Order Size and Fill Size in Done Away" },           //$NON-NLS-1$
            { "label.preferences.done.away.defaultClearOrder", //$NON-NLS-1$ 
                    "Clear Done Away Orders" },                                                 //$NON-NLS-1$
            { "label.view.done.away", //$NON-NLS-1$
                    "Done Away" }, //$NON-NLS-1$
            { "label.view.displayTimeIn24hourNotation", //$NON-NLS-1$
                    "Display time in 24 hour notation" }, //$NON-NLS-1$
            { "label.view.displayOptionExpireAsRoot", //$NON-NLS-1$
                    "Display option expiration values in root format" }, //$NON-NLS-1$
            { "label.view.displayInactiveDestinations", //$NON-NLS-1$
                    "Display inactive destinations" }, //$NON-NLS-1$
            { "label.view.disableAcctSelection", //$NON-NLS-1$
                    "Disable account selector (All accounts will be selected)" }, //$NON-NLS-1$
            { "label.view.removeMassCancelMenuItems", //$NON-NLS-1$
                    "Remove Mass Cancel Options from Account+ Pending View" }, //$NON-NLS-1$
            { "label.order.log.new.entries.at.top", //$NON-NLS-1$
                    "Place new entries at top of Order Log" }, //$NON-NLS-1$

            //Dialoge titles etc
            {"dialog.title.properties.oe", "Order Entry Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.properties.account", "Account Preferences"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.change", "Change Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"username.password.properties.dialog.title", "Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"username.password.order.entry.dialog.title", "Order Entry Authentication"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"username.password.order.entry.dialog.info", "<html>Changes to security settings require authentication. <br>Enter your Order Entry password.</html>"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"history.default.today", "Today"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.create.account", "Create Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.edit.positions", "Edit Positions <{0}>"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.edit.account", "Edit Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.get.account.number", "Get Account Number"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.create.user", "Create User"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"dialog.title.edit.user", "Edit User"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.order.entry", "Order Entry"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.montage", "OE Montage"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.clickpad", "Depth Ticket"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.stock", "Stock Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.options", "Options Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.futures", "Futures Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.oe.fx", "Foreign Exchange"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.status.connected", " --{1}OE {0} Up"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"label.status.not.connected", " --{1}OE {0} Not Connected"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.account.combined.summary", "Combine Selected Trades"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"title.account.price.rollup", "Rolled up by Price"}, //$NON-NLS-1$ //$NON-NLS-2$

            //Strings pertaining to the buttons on the Order Entry tickets
            {"market.price.bid", "Bid"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.ask", "Ask"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.last", "Last"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.mid", "Mid Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.mkt", "MKT"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.open", "Open"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.pclose", "PClose"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.limit.up", "Limit-Up"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"market.price.limit.down", "Limit-Down"}, //$NON-NLS-1$ //$NON-NLS-2$  
            { "option.spread.default.price.empty", //$NON-NLS-1$
                    "Empty" }, //$NON-NLS-1$
            { "option.spread.default.price.aggressive", //$NON-NLS-1$
                    "Aggressive (Far)" }, //$NON-NLS-1$
            { "option.spread.default.price.passive", //$NON-NLS-1$
                    "Passive (Near)" }, //$NON-NLS-1$
            { "option.spread.default.price.mid", //$NON-NLS-1$
                    "Mid" },    //$NON-NLS-1$

            //Field labels etc			
            // general field labels
            { "field.label.side", //$NON-NLS-1$
                    "Buy/Sell" }, //$NON-NLS-1$
            { "field.label.size", //$NON-NLS-1$
                    "Size" }, //$NON-NLS-1$
            { "field.label.display.size", //$NON-NLS-1$
                    "Display Size" }, //$NON-NLS-1$
            { "field.label.symbol", //$NON-NLS-1$
                    "Symbol" }, //$NON-NLS-1$
            { "field.label.displaySymbol", //$NON-NLS-1$
                    "Display Symbol" }, //$NON-NLS-1$
            { "field.label.price", //$NON-NLS-1$
                    "Limit Price" }, //$NON-NLS-1$
            { "field.label.order.type", //$NON-NLS-1$
                    "Order Type" }, //$NON-NLS-1$
            { "field.label.stop.limit", //$NON-NLS-1$
                    "Stop Price" }, //$NON-NLS-1$
            { "field.label.special.handling", //$NON-NLS-1$
                    "Special Handling" }, //$NON-NLS-1$
            { "field.label.end.time.offset.minutes", //$NON-NLS-1$
                    "End Time Offset (Minutes)" }, //$NON-NLS-1$
            { "field.label.end.time.offset.seconds", //$NON-NLS-1$
                    "End Time Offset (Seconds)" }, //$NON-NLS-1$
            { "field.label.end.time.offset", //$NON-NLS-1$
                    "End Time Offset" }, //$NON-NLS-1$
            ///////////////////////////////////////////
            //FIELDS: Stock order fields
            { "field.spreads.use.ratios", //$NON-NLS-1$
                    "Use Ratios and Multiplier" }, //$NON-NLS-1$
            { "field.spreads.use.quantity", //$NON-NLS-1$
                    "Use Quantity" }, //$NON-NLS-1$
            {
                    "field.label.service", //$NON-NLS-1$
                    "Service" }, //$NON-NLS-1$
            {
                    "field.label.disc.offset", //$NON-NLS-1$
                    "Disc. Offset" }, //$NON-NLS-1$
            {
                    "field.label.tif", //$NON-NLS-1$
                    "Expire" }, //$NON-NLS-1$
            {
                    "field.label.target.tif", //$NON-NLS-1$
                    "Target Expire" }, //$NON-NLS-1$
            {
                    "field.label.dest", //$NON-NLS-1$
                    "Dest" }, //$NON-NLS-1$
            {
                    "field.label.otc.dest", //$NON-NLS-1$
                    "OTC Destination" }, //$NON-NLS-1$
            {
                    "field.label.listed.dest", //$NON-NLS-1$
                    "Listed Destination" }, //$NON-NLS-1$
            {
                    "field.label.trade.restriction", //$NON-NLS-1$
                    "Restriction" }, //$NON-NLS-1$
            {
                    "field.label.closePos.dest", //$NON-NLS-1$
                    "Close Position Dest" }, //$NON-NLS-1$
            {
                    "field.label.account", //$NON-NLS-1$
                    "Account" }, //$NON-NLS-1$
            {
                    "field.label.special", //$NON-NLS-1$
                    "Special" }, //$NON-NLS-1$
            {
                    "field.label.pegging.offset", //$NON-NLS-1$
                    "Peg Offset" }, //$NON-NLS-1$
            {
                    "field.label.pegging", //$NON-NLS-1$
                    "Pegging" }, //$NON-NLS-1$
            {
                    "field.label.display.price", //$NON-NLS-1$
                    "Display Price" }, //$NON-NLS-1$
            {
                    "field.label.prefered.marketmaker", //$NON-NLS-1$
                    "Pref MM" }, //$NON-NLS-1$
            {
                    "field.label.display.offset", //$NON-NLS-1$
                    "Discr Offset" }, //$NON-NLS-1$
            {
                    "field.label.display", //$NON-NLS-1$
                    "Display" }, //$NON-NLS-1$
            {
                    "field.label.discretion.quantity", //$NON-NLS-1$
                    "Discr Qty" }, //$NON-NLS-1$
            {
                    "field.label.subdestination", //$NON-NLS-1$
                    "Instruction" }, //$NON-NLS-1$
            {
                    "field.label.minimum.fill", //$NON-NLS-1$
                    "Min Fill" }, //$NON-NLS-1$
            {
                    "field.label.solicited", //$NON-NLS-1$
                    "Solicited" }, //$NON-NLS-1$
            {
                    "field.label.unsolicited.cancel", //$NON-NLS-1$
                    "Unsol Cxl" }, //$NON-NLS-1$
            {
                    "field.label.order.flags", //$NON-NLS-1$
                    "Order Flags" }, //$NON-NLS-1$
            {
                    "field.label.display.range", //$NON-NLS-1$
                    "RndRsv" }, //$NON-NLS-1$
            {
                    "field.label.proactive", //$NON-NLS-1$
                    "Proactive" }, //$NON-NLS-1$
            {
                    "field.label.priority", //$NON-NLS-1$
                    "Priority" }, //$NON-NLS-1$
            {
                    "field.label.sessions", //$NON-NLS-1$
                    "Sessions" }, //$NON-NLS-1$
            {
                    "field.label.passive", //$NON-NLS-1$
                    "Passive" }, //$NON-NLS-1$
            {
                    "field.label.exdestination", //$NON-NLS-1$
                    "Ex Destination" }, //$NON-NLS-1$
            { "field.label.expire.month", //$NON-NLS-1$
                    "Exp Month" }, //$NON-NLS-1$
            { "field.label.expire.date", //$NON-NLS-1$
                    "Exp Date" }, //$NON-NLS-1$
            ///////////////////////////////////////////
            //FIELDS: Option order fields
            { "field.label.strike.price", //$NON-NLS-1$
                    "Strike Price" }, //$NON-NLS-1$
            { "field.label.put.or.call", //$NON-NLS-1$
                    "Call/Put" }, //$NON-NLS-1$
            { "field.label.put", //$NON-NLS-1$
                    "PUT" }, //$NON-NLS-1$
            { "field.label.call", //$NON-NLS-1$
                    "CALL" }, //$NON-NLS-1$
            { "field.label.underlyer", //$NON-NLS-1$
                    "Underlier" }, //$NON-NLS-1$
            { "field.label.option.open.or.close", //$NON-NLS-1$
                    "Open/Close" }, //$NON-NLS-1$
            { "field.label.customer.or.firm", //$NON-NLS-1$
                    "Customer/Firm" }, //$NON-NLS-1$
            { "field.label.option.covered", //$NON-NLS-1$
                    "Covered/UnCovered" }, //$NON-NLS-1$
            { "field.label.value", //$NON-NLS-1$
                    "Value" }, //$NON-NLS-1$
            { "field.label.discretion", //$NON-NLS-1$
                    "Discretion" }, //$NON-NLS-1$
            { "field.label.client.type", //$NON-NLS-1$
                    "Client Type" }, //$NON-NLS-1$
            { "field.label.description", //$NON-NLS-1$
                    "Description" }, //$NON-NLS-1$
            { "field.label.strategy.parameters", //$NON-NLS-1$
                    "Parameters" }, //$NON-NLS-1$
            { "field.label.broker.strategy", //$NON-NLS-1$
                    "BkrStrat" }, //$NON-NLS-1$	
            { "field.label.testing.BEID", //$NON-NLS-1$
                    "Broker Exec ID" }, //$NON-NLS-1$
            { "field.label.testing.BERID", //$NON-NLS-1$
                    "Broker Exec Ref ID" }, //$NON-NLS-1$
            { "field.label.testing.NEID", //$NON-NLS-1$
                    "Example Vendor Exec ID" }, //$NON-NLS-1$
            { "field.label.testing.NERID", //$NON-NLS-1$
                    "Example Vendor Exec Ref ID" },//$NON-NLS-1$
            { "field.label.fill.instruction", //$NON-NLS-1$
                    "Fill Inst." },//$NON-NLS-1$
            { "field.label.lastmkt", //$NON-NLS-1$
                    "LastMkt" },    //$NON-NLS-1$
            { "field.label.companyName", //$NON-NLS-1$
                    "AcctCompany" }, //$NON-NLS-1$
            { "field.label.contract.size", //$NON-NLS-1$
                    "ContrSize" }, //$NON-NLS-1$
            { "field.label.contract.units", //$NON-NLS-1$
                    "ContrUnits" }, //$NON-NLS-1$
            { "field.label.instrument.type", //$NON-NLS-1$
                    "InstType" }, //$NON-NLS-1$
            { "field.label.trading.status", //$NON-NLS-1$
                    "Quote State" }, //$NON-NLS-1$
            { "field.label.SSX.Restriction", //$NON-NLS-1$
                    "SSX Restriction" }, //$NON-NLS-1$
            { "field.label.SSX.Test", //$NON-NLS-1$
                    "SSX Test" }, //$NON-NLS-1$
            { "field.label.user.dest", //$NON-NLS-1$
                    "UserDest" }, //$NON-NLS-1$	
            { "field.label.special.instructions", //$NON-NLS-1$
                    "Special Handling Instructions" }, //$NON-NLS-1$
            { "field.label.country.code", //$NON-NLS-1$
                    "Country" }, //$NON-NLS-1$
            { "field.label.country.flag", //$NON-NLS-1$
                    "Flag" }, //$NON-NLS-1$
            { "field.label.review", //$NON-NLS-1$
                    "Reviewed" }, //$NON-NLS-1$
            { "field.label.clearing.broker", //$NON-NLS-1$
                    "ClrBkr" }, //$NON-NLS-1$
            { "field.label.settlement.currency", //$NON-NLS-1$
                    "SettleCcy" }, //$NON-NLS-1$
            { "settle.ccy.tooltip", //$NON-NLS-1$
                    "A custom ticket field is required to send a settlement currency value on an order." }, //$NON-NLS-1$
            { "field.label.settlement.type", //$NON-NLS-1$
                    "SettleType" }, //$NON-NLS-1$
            { "settle.type.tooltip", //$NON-NLS-1$
                    "A custom ticket field is required to send a settlement type value on an order." }, //$NON-NLS-1$
            { "field.label.buy.qty", "BuyQty" },           //$NON-NLS-1$ //$NON-NLS-2$            
            { "field.label.buy.px", "BuyPx" },              //$NON-NLS-1$ //$NON-NLS-2$         
            { "field.label.buy.cover.qty", "BCoverQty" },   //$NON-NLS-1$ //$NON-NLS-2$           
            { "field.label.buy.cover.px", "BCoverPx" },     //$NON-NLS-1$ //$NON-NLS-2$           
            { "field.label.sell.qty", "SellQty" },           //$NON-NLS-1$ //$NON-NLS-2$          
            { "field.label.sell.px", "SellPx" },             //$NON-NLS-1$ //$NON-NLS-2$          
            { "field.label.sell.short.qty", "SShortQty" },   //$NON-NLS-1$ //$NON-NLS-2$           
            { "field.label.sell.short.px", "SShortPx" },     //$NON-NLS-1$ //$NON-NLS-2$  
            { "field.label.longside.carry.position", "LongSide" },         //$NON-NLS-1$ //$NON-NLS-2$  
            { "field.label.shortside.carry.position", "ShortSide" },       //$NON-NLS-1$ //$NON-NLS-2$
            { "field.label.longside.position.day", "LongSideDay" },        //$NON-NLS-1$ //$NON-NLS-2$
            { "field.label.shortside.position.day", "ShortSide" },         //$NON-NLS-1$ //$NON-NLS-2$
            { "field.label.soldside.position.day", "SoldSide" },           //$NON-NLS-1$ //$NON-NLS-2$
            //following key id used by the side combo box,
            //value of that key is the 'None' value in the String List
            { "combo.box.side.value.none", //$NON-NLS-1$
                    OrderEntryFieldStrings.resourceHandler.getString("combo.box.side.value.none") },//$NON-NLS-1$ 

            //									Buttons 
            { "order.entry.button.buy", //$NON-NLS-1$
                    "Buy" }, //$NON-NLS-1$
            { "order.entry.button.buy.minus", //$NON-NLS-1$
                    "Buy Minus" }, //$NON-NLS-1$
            { "order.entry.button.sell", //$NON-NLS-1$
                    "Sell" }, //$NON-NLS-1$
            { "order.entry.button.sell.plus", //$NON-NLS-1$
                    "Sell Plus" }, //$NON-NLS-1$
            { "order.entry.button.sell.short", //$NON-NLS-1$
                    "SShort" }, //$NON-NLS-1$
            { "order.entry.button.ssell.exempt", //$NON-NLS-1$
                    "SSX" }, //$NON-NLS-1$
            { "order.entry.button.cancel.last", //$NON-NLS-1$
                    "Cxl Last" }, //$NON-NLS-1$
            { "order.entry.button.cancel.sym", //$NON-NLS-1$
                    "Cxl Sym" }, //$NON-NLS-1$
            { "order.entry.button.cancel.all", //$NON-NLS-1$
                    "Cxl All" }, //$NON-NLS-1$
            { "order.entry.button.cancel.order", //$NON-NLS-1$
                    "Cxl Order" }, //$NON-NLS-1$
            { "order.entry.button.cancel.side", //$NON-NLS-1$
                    "Cxl Side" }, //$NON-NLS-1$
            { "order.entry.button.cancel.buys", //$NON-NLS-1$
                    "Cxl Buys" }, //$NON-NLS-1$
            { "order.entry.button.cancel.sells", //$NON-NLS-1$
                    "Cxl Sells" }, //$NON-NLS-1$
            { "order.entry.button.change", //$NON-NLS-1$
                    "Change" }, //$NON-NLS-1$
            {
                    "order.entry.button.buy.cover", //$NON-NLS-1$
                    "BCover" },  //$NON-NLS-1$
            {
                    "order.entry.button.clearWithEscape", //$NON-NLS-1$
                    "Clear <Esc>" }, //$NON-NLS-1$
            {
                    "order.entry.button.sendWithEnter", //$NON-NLS-1$
                    "Send <Enter>" },  //$NON-NLS-1$
            {
                    "order.entry.button.clear", //$NON-NLS-1$
                    "Clear" }, //$NON-NLS-1$
            {
                    "order.entry.button.send", //$NON-NLS-1$
                    "Send" }, //$NON-NLS-1$		
            //Preferences
            { "label.order.log.status", //$NON-NLS-1$
                    "Status Shown In Log:" }, //$NON-NLS-1$
            { "label.order.log.status.outbound", //$NON-NLS-1$
                    "Outgoing Status" }, //$NON-NLS-1$
            { "label.order.log.status.inbound", //$NON-NLS-1$
                    "Incoming Status" }, //$NON-NLS-1$   

            //									Login Dialog 
            {"login.label.username", "User Name"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"login.label.password", "Password"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "login.label.title", //$NON-NLS-1$
                    "Order Entry Logon" }, //$NON-NLS-1$
            {
                    "login.button.cancel", "Cancel" }, //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "login.button.ok", "OK" },     //$NON-NLS-1$ //$NON-NLS-2$

            { "message.service.not.found", "The default service was not found.\nUse properties to select a service." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.service.none", "The Order Entry Service was not found.\nSome services may be unavailable." }, //$NON-NLS-1$ //$NON-NLS-2$
            //popup message box titles
            {
                    "message.title.informational", "Alert!" }, //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "message.title.warning", "Warning" }, //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "message.title.confirmation", "Confirm Order" },  //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "message.title.confirmation.cancel", "Confirm Cancel" },  //$NON-NLS-1$ //$NON-NLS-2$          
            //version incorrect
            {
                    "message.version.incorrect", "Order entry versions do not match." }, //$NON-NLS-1$ //$NON-NLS-2$
            //User inactive
            { "message.error.inactive", //$NON-NLS-1$
                    "For security reasons you have been logged off because your connection has been inactive for too long." }, //$NON-NLS-1$

            //									Strings
            //version
            {"message.oeclient.name", "client: "}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.oeserver.name", "server: "}, //$NON-NLS-1$ //$NON-NLS-2$
            //									Messages 
            //Order Entry Messages				 
            //error
            {"message.error.unknown", "Unspecfied server error."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.missing.value", "Order is missing data. \nCheck values in the entry form."}, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.missing.legs.info", //$NON-NLS-1$
                    "Order is missing Legs Information. \nUnable to send Spread Order." }, //$NON-NLS-1$
            { "message.error.incorrect.value", //$NON-NLS-1$
                    "Order has incorrect data. " }, //$NON-NLS-1$
            { "message.error.not.connected", //$NON-NLS-1$
                    "Unable to complete request. \nNo connection to order entry server" }, //$NON-NLS-1$
            { "message.error.not.authorized", //$NON-NLS-1$
                    "Unable to complete request. \nNot authorized to submit order." }, //$NON-NLS-1$
            {
                    "message.error.password.not.changed.empty", "Order entry password not changed. \nPasswords cannot be empty." }, //$NON-NLS-1$ //$NON-NLS-2$
            {
                    "message.error.new.passwords.not.same", "New passwords do not match." }, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.old.passwords.not.same", //$NON-NLS-1$
                    "Order entry password not changed. \nThe 'old' password did not match." }, //$NON-NLS-1$
            { "message.error.password.same", //$NON-NLS-1$
                    "Order entry password not changed. \nThe 'new' password is the same as the 'old', or is invalid." }, //$NON-NLS-1$
            { "message.error.password.not.changed", //$NON-NLS-1$
                    "Order entry password not changed. \nDatabase or other failure, try again later." }, //$NON-NLS-1$
            {"message.error.passwird.expired", "Order entry password expired."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.password.changed", "Order entry password has been changed."}, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.server.user.disabled", //$NON-NLS-1$
                    "Your order entry account has been disabled by the administrator. " }, //$NON-NLS-1$ 
            { "message.error.server.bad.Port", //$NON-NLS-1$
                    "You are not permissioned for this trading environment.\nOne or more of the Order Entry Ports in your Login Setup is restricted.  \n\nPlease contact your Account Manager for access." }, //$NON-NLS-1$
            { "message.error.server.bad.message", //$NON-NLS-1$
                    "Order entry server did not understand the message you sent. \nPlease contact support." }, //$NON-NLS-1$
            { "message.error.server.disconnect", //$NON-NLS-1$
                    "Your connection to the order entry server has been disconnected." }, //$NON-NLS-1$
            { "message.error.server.system.down", //$NON-NLS-1$
                    "Order Entry Server is going down." }, //$NON-NLS-1$
            { "message.error.server.system.unavailable", //$NON-NLS-1$
                    "Order entry logins have been disabled." }, //$NON-NLS-1$
            { "message.error.server.system.not.found", //$NON-NLS-1$
                    "Unable to make connection with Order Entry Server, check configuration." }, //$NON-NLS-1$
            { "message.error.server.general.failure", //$NON-NLS-1$
                    "Order entry general failure" }, //$NON-NLS-1$				
            { "message.error.settings.save.failure", //$NON-NLS-1$
                    "Your settings have NOT been saved. \nVerify your user name and password." }, //$NON-NLS-1$
            { "message.confirm.message.connect.again", //$NON-NLS-1$
                    "Your connection to the order entry server has been disconnected.  Do you want to reconnect?" }, //$NON-NLS-1$
            { "message.title.comfirmation.connect.again", //$NON-NLS-1$
                    "Confirm Reconnect" }, //$NON-NLS-1$					
            {"message.error.connection.lost", "Connection failure"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.message.lost", "Your last communication to the Order Entry Server failed. \nPlease re-submit."}, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.shortName.change.fail", //$NON-NLS-1$
                    "Order Entry Server unable to make change to account name" }, //$NON-NLS-1$
            { "message.error.missing.account.number", //$NON-NLS-1$
                    "Account number missing in data change message" }, //$NON-NLS-1$
            { "message.error.commission.change.fail", //$NON-NLS-1$
                    "Order Entry Server unable to change default commission" }, //$NON-NLS-1$
            { "message.error.data.change.fail", //$NON-NLS-1$
                    "Order Entry Server unable to change password" }, //$NON-NLS-1$
            { "message.error.data.change.fail.generic", //$NON-NLS-1$
                    "Requested change failed" }, //$NON-NLS-1$
            { "message.short.name.changed", //$NON-NLS-1$
                    "Account name change reflected on Order Entry Server" }, //$NON-NLS-1$
            { "message.error.exchange.invalid", //$NON-NLS-1$
                    "Exchange code missing or invalid" }, //$NON-NLS-1$

            //									Messages
            { "message.error.against.firm", //$NON-NLS-1$
                    "The order cannot be replaced because the new quantity is greater than the position" }, //$NON-NLS-1$
            { "message.error.duplicatelogin", //$NON-NLS-1$
                    "There has been an attempt to login to the same account from another machine" }, //$NON-NLS-1$
            { "message.error.consecutive.failed.logins", //$NON-NLS-1$
                    "There have been too many consecutive failed logins." }, //$NON-NLS-1$
            { "message.error.bad.read", //$NON-NLS-1$
                    "Unable to read from client socket." }, //$NON-NLS-1$
            { "message.error.select.new.password", //$NON-NLS-1$
                    "Must select a new password." }, //$NON-NLS-1$
            { "message.error.lost.connection", //$NON-NLS-1$
                    "Lost connection with Order Entry. Please login." }, //$NON-NLS-1$
            { "message.error.timeout", //$NON-NLS-1$
                    "Server timed out with no traffic." }, //$NON-NLS-1$
            { "message.error.notallowed", //$NON-NLS-1$
                    "This user is not allowed to log into this server.  Please use a mirrored system." }, //$NON-NLS-1$
            { "message.commission.changed", //$NON-NLS-1$
                    "Commission change reflected on Order Entry Server" }, //$NON-NLS-1$
            { "message.error.destination.cant.market", //$NON-NLS-1$
                    "The destination doesn't allow market orders." }, //$NON-NLS-1$
            { "message.error.destination.cant.limit", //$NON-NLS-1$
                    "The destination doesn't allow limit orders." }, //$NON-NLS-1$
            { "message.error.destination.cant.fillorkill", //$NON-NLS-1$
                    "The term \'FOK\' isn't allowed by the destination." }, //$NON-NLS-1$
            { "message.error.destination.cant.stop", //$NON-NLS-1$
                    "The destination doesn't allow stop orders." }, //$NON-NLS-1$
            { "message.error.destination.cant.stoplmt", //$NON-NLS-1$
                    "The destination doesn't allow stop limit orders." }, //$NON-NLS-1$
            { "message.error.destination.cant.goodtilldate", //$NON-NLS-1$
                    "The term \'GTD\' isn't allowed by the destination." }, //$NON-NLS-1$
            { "message.error.destination.cant.goodtillcancel", //$NON-NLS-1$
                    "The term \'GTC\' isn't allowed by the destination." }, //$NON-NLS-1$
            { "message.error.destination.cant.afterhours", //$NON-NLS-1$
                    "After hour trades not allowed by this destination." }, //$NON-NLS-1$
            { "message.error.destination.cant.afterhours.anyway", //$NON-NLS-1$
                    "After hour trades not allowed by this destination.\nContinue anyway?" }, //$NON-NLS-1$
            { "message.error.destination.cant.trade", //$NON-NLS-1$
                    "This broker destination is currently not available for trading" }, //$NON-NLS-1$
            { "message.error.price.range", //$NON-NLS-1$
                    "Price is out of range" }, //$NON-NLS-1$
            { "message.error.size.range", //$NON-NLS-1$
                    "Size is out of range" }, //$NON-NLS-1$
            { "message.error.account.creation.failed", //$NON-NLS-1$
                    "Creation of account failed." }, //$NON-NLS-1$
            { "message.error.account.get.failed", //$NON-NLS-1$
                    "Could not read account information." }, //$NON-NLS-1$
            { "message.account.created", //$NON-NLS-1$
                    "Account successfully created." }, //$NON-NLS-1$
            {"message.account.modified", "Account successfully modified."}, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.account.number.missing", //$NON-NLS-1$
                    "Account number missing." }, //$NON-NLS-1$
            { "message.error.account.number.exists", //$NON-NLS-1$
                    "Account number already exists.\nPlease enter a different account number." }, //$NON-NLS-1$
            { "message.error.account.name.missing", //$NON-NLS-1$
                    "Account name missing." }, //$NON-NLS-1$
            { "message.error.account.name.exists", //$NON-NLS-1$
                    "Account Short Name already exists.\nPlease enter a different Short Name." }, //$NON-NLS-1$
            { "message.error.account.name.incomplete", //$NON-NLS-1$
                    "The Account name must match the mask." }, //$NON-NLS-1$
            { "message.user.created", //$NON-NLS-1$
                    "User successfully created." }, //$NON-NLS-1$
            { "message.user.modified", //$NON-NLS-1$
                    "User successfully modified." }, //$NON-NLS-1$
            { "message.error.missing.password", //$NON-NLS-1$
                    "Password missing." }, //$NON-NLS-1$
            { "message.error.missing.name", //$NON-NLS-1$
                    "Name missing." }, //$NON-NLS-1$
            { "message.error.missing.login", //$NON-NLS-1$
                    "Login name missing." }, //$NON-NLS-1$
            { "message.error.missing.service", //$NON-NLS-1$
                    "Select at least one destination for at least one service." }, //$NON-NLS-1$
            { "message.error.missing.account", //$NON-NLS-1$
                    "Select at least one account." }, //$NON-NLS-1$
            { "message.error.missing.company", //$NON-NLS-1$
                    "You must select a company." }, //$NON-NLS-1$
            { "message.error.missing.commission", //$NON-NLS-1$
                    "You must select and define a commission." }, //$NON-NLS-1$
            { "message.error.cannot.edit.size.down", //$NON-NLS-1$
                    "Cannot edit size below number of shares already executed" }, //$NON-NLS-1$
            {"message.clear.account.verify", "Reset account history, positions, and cash values?"},//$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.cant.short", "This is a hard to borrow stock. \nContact your help desk."},//$NON-NLS-1$ //$NON-NLS-2$
            {"message.server.user.clock", //$NON-NLS-1$
                    "Your clock is out of sync with the Order Entry Server\'\'s clock. \nYours:{1,time,hh:mm:ss z},{1,date}\nServers:{2,time,hh:mm:ss }EST,{2,date}" }, //$NON-NLS-1$
            { "message.user.error.wrong.side", //$NON-NLS-1$
                    "Your stop limit is on the wrong side. \nFor a buy stop limit should be above market, sell below." }, //$NON-NLS-1$
            {"message.user.error.brut.hunter", "You cannot replace a Hunter order. \nUse Cancel."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.invalid.price", "Symbol does not have a valid price. \nThe order was not sent."}, //$NON-NLS-1$ //$NON-NLS-2$

            //			Destination status 
            {"message.destination.status.up", " Destination is Up"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.destination.status.down", " Destination is Down"}, //$NON-NLS-1$ //$NON-NLS-2$

            //			WARNING POPUP MESSAGES
            {"message.confirm.cancel.all", "Cancel All Displayed Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.symbol", "Cancel Displayed Orders by Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.all.mine", "Cancel All My Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.my.symbol", "Cancel All My Orders by Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.my.last", "Cancel My Last Order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.side.single", "Cancel All {0} Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.buy.symbol", "Cancel All {0} Buy Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.sell.symbol", "Cancel All {0} Sell and Sell Short Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.confirm.cancel.side.double", "Cancel All {0} And {1} Orders"}, //$NON-NLS-1$ //$NON-NLS-2$
            // No Quote or Security information is returned from the MD Server.
            { "message.error.no.symbol.data", //$NON-NLS-1$
                    "Order Failed: Did not get symbol data for \'\'{0}\'\', unable to get market and securities information." }, //$NON-NLS-1$
            { "message.error.missing.symbol.data", //$NON-NLS-1$
                    "Order Failed: Symbol is missing." }, //$NON-NLS-1$
            //Attempt to send an Options order from a Stock or Futures ticket
            { "message.error.option.wrong.ticket", //$NON-NLS-1$
                    "You cannot submit an Options order using a Stock or Futures ticket.\nYou will need to use an Options ticket." }, //$NON-NLS-1$
            //Attempt to send an FX order from a Stock, Future, or Option ticket
            { "message.error.fx.wrong.ticket", //$NON-NLS-1$
                    "You cannot submit an FX order using a Stock, Futures, or Options ticket.\nYou will need to use an FX ticket." }, //$NON-NLS-1$
            { "message.error.restricted.symbol.data", //$NON-NLS-1$
                    "\'\'{0}\'\' is on the restricted list and cannot be traded." }, //$NON-NLS-1$
            // missing currency information
            { "message.error.currency.info.missing", //$NON-NLS-1$
                    "Cannot close out position for {0}, currency information is missing" }, //$NON-NLS-1$
            {"message.error.restricted.title", "Restricted."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.account.multiple", "Adjust Profit and Loss can only be done on a single account!"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.edit.away.failed", "The Done Away Order changes failed"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.edit.position.failed", "The position changes failed"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "message.error.destination.not.setup.body", //$NON-NLS-1$
                    "Closed Positions Default Destination is not set up for exchange: {0}. \n" }, //$NON-NLS-1$
            { "message.error.destination.not.setup.trailer", //$NON-NLS-1$
                    "Please set up respective Closed Positions Default Destination(s) in Order Entry Preferences." }, //$NON-NLS-1$
            {"message.error.destination.missing", "Order Failed: destination \'\'{0}\'\' is unavailable."}, //$NON-NLS-1$ //$NON-NLS-2$
            {"message.error.cant.move.pending", "Order Move Failed: order could be pending or bunched"}, //$NON-NLS-1$ //$NON-NLS-2$

            { "message.error.noFuturesSpreadFromActions", //$NON-NLS-1$
                    "You cannot send a Futures Spread order from this action.  \nPlease use the Futures ticket. " }, //$NON-NLS-1$
            { "message.error.noInterCommoditySpreadFromActions", //$NON-NLS-1$
                    "You cannot send an Inter-Commodity Spread order from this action.  \nPlease use the Futures ticket. " }, //$NON-NLS-1$
            { "message.error.noFuturesSpreadFromStockTicket", //$NON-NLS-1$
                    "You cannot send a Futures Spread order from this Stock ticket.  \nPlease use the Futures ticket. " }, //$NON-NLS-1$         
            { "message.error.noOptionSpreadFromActions", //$NON-NLS-1$
                    "You cannot send a Futures Spread order from this action.  \nPlease use the Futures ticket. " }, //$NON-NLS-1$
            {"message.error.noOptionSpreadFromTicket", "You cannot send a Futures Spread order from this Stock Ticket.  \nPlease use the Futures ticket. "}, //$NON-NLS-1$ //$NON-NLS-2$

            //TGT message prompts
            {"message.confirm.remove.overnight.all", "Remove Overnight Position?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.remove.overnight.title", "Confirm Remove"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            { "message.error.target.expire.before.order", //$NON-NLS-1$
                    "There is a conflict between the Order\'s Expire date \nand the Target\'s Expire date you are trading against. " }, //$NON-NLS-1$ 
            //Remove/CLose Position messages 
            {"message.confirm.close.all.title", "Confirm Close"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.close.all", "Close out all open positions?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.close.all.short", "Cover all short positions?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.close.all.long", "Sell all long positions?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.close.selected", "Close selected position?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.close.title", "Close positions"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            { "message.error.symbol.info.invalid", //$NON-NLS-1$
                    "Cannot close out position for {0}, symbol information is invalid" }, //$NON-NLS-1$
            { "message.error.split.needed", //$NON-NLS-1$
                    "Cannot close out position for {0}, order needs to be split. \nUse the Order Ticket to send this order individually. " }, //$NON-NLS-1$
            {"message.confirm.remove.done.away", "Remove Done Away Position?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.confirm.remove.done.aways", "Remove Multiple Done Away Positions?"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.title.confirm.done.away", "Confirm Remove"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"message.notes", "Notes:"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            { "message.confirm.delete.stale.order", //$NON-NLS-1$
                    "Delete Stale Order?\nDeleting this stuck order will NOT automatically cancel\nthe order with the executing broker.  This functionality\nsimply removes an order from your working blotter.\nBy clicking Proceed you are achnowledging that you have\nmanually canceled this order with your broker\nThis cannot be undone!" }, //$NON-NLS-1$
            { "message.authenticate.delete.stale.order", //$NON-NLS-1$
                    "Deleting a stuck order requires authentication. Please enter your Order Entry/Account Password." }, //$NON-NLS-1$
            { "message.title.confirm.delete.stale.order", //$NON-NLS-1$
                    "Confirm delete" }, //$NON-NLS-1$
            { "message.information.position.adjust", //$NON-NLS-1$
                    "Position data for symbol {0}, was modified. Price = {2}, Size = {1}." }, //$NON-NLS-1$
            { "message.information.position.remove", //$NON-NLS-1$
                    "Position for symbol {0} removed." }, //$NON-NLS-1$
            { "message.information.done.away.adjust", //$NON-NLS-1$
                    "Order {1} for symbol {0}, was modified. Price = {3}, Size = {2}." }, //$NON-NLS-1$
            { "message.information.done.away.remove", //$NON-NLS-1$
                    "Order {1} for symbol {0} removed." }, //$NON-NLS-1$
            { "message.confirm.release.held.order", //$NON-NLS-1$
                    "Release Paused Order" }, //$NON-NLS-1$
            { "message.title.confirmation.release.held.order", //$NON-NLS-1$
                    "Confirm Release Paused Order" }, //$NON-NLS-1$
            // Move Order(s) text
            { "message.confirm.move.order.move", //$NON-NLS-1$
                    "Move Order(s):" }, //$NON-NLS-1$
            { "message.confirm.move.order.account", //$NON-NLS-1$
                    "Into Account: " }, //$NON-NLS-1$
            { "message.confirm.move.order.continue", //$NON-NLS-1$
                    "Continue?" }, //$NON-NLS-1$
            { "message.confirm.move.order.title", //$NON-NLS-1$
                    "Confirm Move" }, //$NON-NLS-1$
            { "message.confirm.move.order.nothingToDo", //$NON-NLS-1$
                    "The Order(s) selected already belong(s) to account " }, //$NON-NLS-1$
            { "message.confirm.move.order.still.pending", //$NON-NLS-1$
                    "The Order(s) selected are still pending " }, //$NON-NLS-1$

            //Account View Column names etc
            {"account.view.label.order.id", "Order ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.market.id", "Market ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.symbol", "Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.displaySymbol", "Display Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.issuer", "Issuer"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantity", "Qty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantityAbsolute", "Qty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.eqtqty", "EqtQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.optqty", "OptQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.futqty", "FutQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.payrep.item", "PayRep"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.gmipx", "GMIPx"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantitySigned", "Qty (+/-)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantity.original", "OrigQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantity.executed", "Executed Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.execQty", "ExecQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.quantity.overnight", "OvernightQtyLvs"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.leaves", "Leaves Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.leaves.field", "LvsQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.completed", "CompQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.short.label.leaves", "LvsQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price", "Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.edit.field", "Price Edit"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.executed", "Executed Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.execution", "Execution Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average", "AvgPx"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.commission", "Commission"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.side", "Buy/Sell"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.info", "Info"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.status", "Status"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.time", "Time"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.date", "Date"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.time.date", "Time-Date"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.gmt.time.date", "Time-Date(GMT)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.gmt.entry.time", "Entry Time(GMT)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.gmt.exit.time", "Exit Time(GMT)"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.term", "Expire"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.dest", "Dest"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl", "P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.day", "Day P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position", "Position"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.cost", "Cost"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.last", "Last"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.last+", "Last+"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.tickvalue", "TickValue"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.bid", "Bid"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.ask", "Ask"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.service.id", "Service ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.framework.service.id", "Server ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.vwap", "VWAP"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.high", "High"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.low", "Low"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.net", "Net"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.volume", "Volume"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.changepercent", "Change%"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.changepercentplus", "Change%+"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.held", "Paused"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.heldqty", "Paused Qty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.release", "Release"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.return", "Return %"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.price", "Entry Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exit.price", "Exit Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.date", "Entry Date"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.entry.time", "Entry Time"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exit.date", "Exit Date"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exit.time", "Exit Time"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.units", "Units"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.cancel", "Cancel"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.change", "Change"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.hold", "Pause"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.release", "Release"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.changePrice", "Change Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.changeSize", "Change Size"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.reject", "Reject"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.accept", "Accept"}, //$NON-NLS-1$ //$NON-NLS-2$					
            {"account.view.label.select", "Select"}, //$NON-NLS-1$ //$NON-NLS-2$					
            {"account.view.label.user.name", "User Name"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.away.transfees", "Other Fees"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.misc.fees", "Total Additional Fees"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.account.type", "Account Type"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.memo", "Memo"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.account.name", "Account"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.account.shortName", "AcctShort"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.reference.id", "Reference ID"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.sec.fee", "SEC Fee"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.ecn.fee", "ECN Fee"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.cost.proceed", "Cost/Proceeds"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.net.price", "Net Price"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.filtering", " -- Filtering ON"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.trailing.field", "Trailing Field"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.allocnotes.field", "Alloc. Notes"},//$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exchange", "Exch"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.profit", "Profit"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.credit.debit", "Credit/Debit"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.column.customText1", "CustText1"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.column.customText2", "CustText2"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.column.customText3", "CustText3"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.subAccount", "SubAccount"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.column.subAccount", "SubAcct"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.column.subAccountDisplay", "SubAcctDisp"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.subAccountMemo", "SubAccount Memo"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.yield.average", "Avg Yield"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.yield.last", "Last Yield"},        //$NON-NLS-1$ //$NON-NLS-2$
            //for Commission Breakdown View
            {"account.view.label.commission.centsper", "Cents Per"},          //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.commission.flatfee", "Flat Fee"},            //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.commission.basispts", "Basis Pts"},          //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.commissionPlusFees", "Comm+Fees ({0})"},      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.other.fees.column", "Other Fees ({0})"},      //$NON-NLS-1$ //$NON-NLS-2$   
            {"account.view.label.net.money.default", "Net Money ({0})"},            //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.net.money.local", "Net Money Exec ({0})"},         //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.net.money.base", "Net Money Pref ({0})"},               //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.net.money.settleCurr", "Net Money Settle ({0})"},       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.net.money.defaultCodeString", "###"},      //$NON-NLS-1$ //$NON-NLS-2$

            {"account.view.label.position.mid", "Mid"},                                             //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.pclose", "PClose"},                                       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.long", "Long Quantity"},                                  //$NON-NLS-1$ //$NON-NLS-2$    
            {"account.view.label.position.short", "Short Quantity"},                                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.long.day", "Traded Long Quantity"},                       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.short.day", "Traded Short Quantity"},                     //$NON-NLS-1$ //$NON-NLS-2$                    
            {"account.view.label.position.sold.day", "Traded Sold Quantity"},                       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.position.percentage.assets", "% of Assets"},                       //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.stock.value.long", "Long Market Return"},                          //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.stock.value.short", "Short Market Return"},                        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.stock.value", "Market Return"},                                    //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exposure.long", "LongExp"},                                        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exposure.short", "ShortExp"},                                      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exposure", "Exp"},                                                 //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.long.day", "Long Day P&L"},                                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.short.day", "Short Day P&L"},                                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.real", "Realized P&L"},                                      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.unreal", "Unrealized P&L"},                                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.real.day", "Realized Day P&L"},                              //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.unreal.day", "Unrealized Day P&L"},                          //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.unreal.long.day", "Unreal Long Day P&L"},                    //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pandl.unreal.short.day", "Unreal Short Day P&L"},                  //$NON-NLS-1$ //$NON-NLS-2$            
            {"account.view.label.price.average.short", "Short Average Price"},                      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.long", "Long Average Price"},                        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.trend", "Trend"}, //$NON-NLS-1$ //$NON-NLS-2$	
            {"account.view.label.peg.type", "Peg Type"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.securityDescription", "Description" },    //$NON-NLS-1$//$NON-NLS-2$
            { "account.view.label.description", "Description" },            //$NON-NLS-1$//$NON-NLS-2$
            {"account.view.label.position.adjust.pandl", "Adjust P&L"},                         //$NON-NLS-1$ //$NON-NLS-2$ 
            { "account.view.label.net.mkt.value", "Net Market Value" },         //$NON-NLS-1$//$NON-NLS-2$
            {"account.view.label.mkt.value.long", "LongMarketVal"},             //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.mkt.value.short", "ShortMarketVal"},           //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.mkt.value", "MarketVal"},                      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.mkt.price", "Market Price"},                   //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.user.symbol", "Submitted Symbol" },           //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.id.source.field", "ID Source"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.security.id.field", "Security ID"},            //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.ticker.id.field", "Ticker ID"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.sedol.id.field", "SEDOL ID"},                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.ric.id.field", "RIC ID"},                      //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.gla.id.field", "GL ID"},                       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.cusip.id.field", "CUSIP ID"},                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.isin.id.field", "ISIN ID"},                    //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.bloom.id.field", "BLOOMBERG ID" },            //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.figi.id.field", "FIGI ID" },                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.md.source.field", "MD Source"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pending.net.qty", "Pending Net Qty"},                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pending.long.qty", "Pending Long Qty"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pending.short.qty", "Pending Short Qty"},              //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pending.sell.qty", "Pending Sell Qty"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.open", "Open Av Price"},                 //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.sold.day", "Sold Average Price"},         //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.net", "Day Net Av Price"},               //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.day.net.qty", "Traded Net Qty"},                       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.exposed.net.qty", "Exposed Net Qty"},                  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.day.grosslong.qty", "Gross Long Qty"},                 //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.day.accountlong.qty", "Acct Long Qty"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.day.accountsell.qty", "Acct Sell Qty"},                //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.day.accountshort.qty", "Acct Short Qty"},              //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.long.day", "Day Long Av Price"},         //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.short.day", "Day Short Av Price"},       //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.price.average.sell.day", "Day Sell Av Price"},         //$NON-NLS-1$ //$NON-NLS-2$
            //Multileg AccountView column labels 
            {"account.view.label.open.qty", "Quantity Open"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.leg.count", "Leg Count"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.leg.num", "Leg #"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.parent.id", "Parent ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pair.id", "Pair ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pair.symbol", "Pair Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.parent.info", "Spread Desc" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.net.money", "Net Money"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.percent.complete", PERCENT_CHAR + " Complete" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"account.view.label.percent.filled", PERCENT_CHAR + " Filled"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"account.view.label.difference.price", "PxDiff"},        //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.difference.bps", "BPS Difference"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.difference.bps", "BPS Difference"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pov.act", "POV (Act)"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.pov.act.mark", "POV (Act)Mark"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.bunching.id", "Broker ID"},               //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.clearing.broker", "ClrBkr"},         //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.settlement.currency", "SettleCcy"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.settlement.type", "SettleType"},     //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.locatedId", "Locate Request ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.rootLocatedId", "Locate Root ID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.loanRefId", "Locate Loan Ref"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.requestedQuant", "Locate ReqQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.approvedQuant", "Locate ApprQty"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.autoborrow.rate", "Locate Rate"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.bunch.id", "BunchID"},               //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.bundle.group.id", "Bundled Group ID"},    //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.osu.data", "OSU Data"},    //$NON-NLS-1$ //$NON-NLS-2$
            //Target Gui Messages
            {"tool.tip.button.cancel", "cancel order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tool.tip.button.change", "cancel and replace order"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tool.tip.button.accept", "Accept this replace request"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"tool.tip.button.reject", "Reject this replace request"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "tool.tip.button.select", //$NON-NLS-1$
                    "Mark this replace request for deletion" }, //$NON-NLS-1$ 
            //Account column header tool tips and panel labels, etc
            {"account.summary.header.orders.open", "Open Positions"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"account.summary.header.orders.pending", "Pending Orders"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {"account.summary.header.cash.available", "Buying Power"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.stock.value", "Stock Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.stock.value.side.long", "Long Stock Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.stock.value.side.short", "Short Stock Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.account.value", "Account Value"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.margin.available", "Available Margin"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.open.day", "Open Day P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.closed.day", "Closed Day P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.total.day", "Total Day P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.open", "Open P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.closed", "Closed P&L"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.profitLoss.total", "Total P&L"}, //$NON-NLS-1$ //$NON-NLS-2$

            {"account.summary.header.intraday.buyingpower", "Intraday BuyPwr"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.company.buyingpower", "Company BuyPwr"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.commission", "Total Commission"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.commission.plus", "Total Commission+"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.buys", "Total Buys"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.sells", "Total Sells"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.trades", "Total Trades"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.total.shares.traded", "Total Shares Traded"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.options.total.contracts", "Total Contracts Traded"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.options.value", "Options Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.portfolio.long.value", "Portfolio Long Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.portfolio.short.value", "Portfolio Short Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.portfolio.total.value", "Portfolio Total Return"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.managed.assets", "Assets Under Management"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.basis.points", "Basis Points"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.tracking.quantity.long.overnight", "Overnight Long Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.tracking.quantity.short.overnight", "Overnight Short Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.mkt.value.net", //$NON-NLS-1$
                    "Net Market Value" }, //$NON-NLS-1$ 
            { "account.summary.header.mkt.value.gross", //$NON-NLS-1$
                    "Gross Market Value" }, //$NON-NLS-1$ 
            {"account.summary.header.mkt.value.side.long", "LongMarketVal"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.mkt.value.side.short", "ShortMarketVal"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.percentage.assets.net", "Net % of Assets"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.summary.header.percentage.assets.gross", "Gross % of Assets"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom00", "Custom 00"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom01", "Custom 01"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom02", "Custom 02"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom03", "Custom 03"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom04", "Custom 04"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom05", "Custom 05"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom06", "Custom 06"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.custom07", "Custom 07"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom08", "Custom 08"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom09", "Custom 09"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom10", "Custom 10"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom11", "Custom 11"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom12", "Custom 12"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom13", "Custom 13"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom14", "Custom 14"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom15", "Custom 15"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom16", "Custom 16"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom17", "Custom 17"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom18", "Custom 18"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom19", "Custom 19"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom20", "Custom 20"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom21", "Custom 21"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom22", "Custom 22"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom23", "Custom 23"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom24", "Custom 24"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom25", "Custom 25"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom26", "Custom 26"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom27", "Custom 27"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom28", "Custom 28"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom29", "Custom 29"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom30", "Custom 30"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom31", "Custom 31"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom32", "Custom 32"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom33", "Custom 33"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom34", "Custom 34"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom35", "Custom 35"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom36", "Custom 36"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom37", "Custom 37"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom38", "Custom 38"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.custom39", "Custom 39"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"order.entry.reserve.button.text", "R "},//$NON-NLS-1$ //$NON-NLS-2$ 
            {"order.entry.reserve.button.tool.tip.text", "Press to set reserve amount"},//$NON-NLS-1$ //$NON-NLS-2$
            {"order.entry.reserve.checkbox.tool.tip.text", "Check to enable reserve orders."},//$NON-NLS-1$ //$NON-NLS-2$
            { "order.entry.reserve.dialog.label.size", //$NON-NLS-1$
                    "Total:" }, //$NON-NLS-1$ 
            { "order.entry.reserve.dialog.label.reserve", "Display:" },//$NON-NLS-1$ //$NON-NLS-2$ 
            { "order.entry.reserve.dialog.label.remainder", "Reserve:" },//$NON-NLS-1$ //$NON-NLS-2$ 
            {"order.entry.reserve.dialog.button.apply.text", "Apply"},//$NON-NLS-1$ //$NON-NLS-2$
            {"order.entry.reserve.dialog.button.active.text", "Active"},//$NON-NLS-1$ //$NON-NLS-2$
            {"order.entry.reserve.dialog.button.close.text", "Close"},//$NON-NLS-1$ //$NON-NLS-2$
            {"order.entry.reserve.dialog.title", "Reserve"},//$NON-NLS-1$ //$NON-NLS-2$
            {"allocate.solicited", "Solicited"},//$NON-NLS-1$ //$NON-NLS-2$
            {"allocate.longname", "Primary Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"allocate.shortname", "AcctShort"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"allocate.secondaryname", "Secondary Account"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"allocate.levelingdirty", "UnLvl"}, //$NON-NLS-1$ //$NON-NLS-2$
            //PositionSummary panel labels/tooltips, etc
            { "position.summary.header.profitLoss.long.total", //$NON-NLS-1$
                    "Unreal Long Day P&L" }, //$NON-NLS-1$
            { "position.summary.header.profitLoss.short.total", //$NON-NLS-1$
                    "Unreal Short Day P&L" }, //$NON-NLS-1$
            { "position.summary.header.exposure.long.total", //$NON-NLS-1$
                    "LongExp" }, //$NON-NLS-1$
            { "position.summary.header.exposure.short.total", //$NON-NLS-1$
                    "ShortExp" }, //$NON-NLS-1$
            { "position.summary.header.exposure.total", //$NON-NLS-1$
                    "Net Exposure" }, //$NON-NLS-1$
            { "position.summary.header.exposure.gross", //$NON-NLS-1$
                    "Gross Exposure" }, //$NON-NLS-1$
            { "position.summary.header.month.pandl", //$NON-NLS-1$
                    "Month P&L" }, //$NON-NLS-1$
            { "position.summary.header.exposure.gross.percent", //$NON-NLS-1$
                    "Gross Exposure %" }, //$NON-NLS-1$
            { "position.summary.header.exposure.net.percent", //$NON-NLS-1$
                    "Net Exposure %" }, //$NON-NLS-1$

            // Adjust Profit Dialog
            { "adjust.profit.account", "Account" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "adjust.profit.averagePrice", "Avg. Price" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "adjust.profit.currentPL", "Current P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "adjust.profit.symbol", "Symbol" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "adjust.profit.quantity", "Qty" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "adjust.profit.adjustValue", "Adjust Value" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"adjust.profit.title", "Adjust P&L Value"}, //$NON-NLS-1$ //$NON-NLS-2$

            //edit position dialog
            { "edit.position.symbol", "Symbol" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.price", "Price" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.edit.price", "Edit Price" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.valid.from.date", "Valid From Date" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.side", "Side" },                      //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.quantity", "Qty" },                   //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.edit.quantity", "Edit Quantity" },    //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.currency", "Currency" },              //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.title", "Edit Positions" },              //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.exchange", "Exchange" },              //$NON-NLS-1$ //$NON-NLS-2$
            { "edit.position.notes", "Notes" },              //$NON-NLS-1$ //$NON-NLS-2$

            // Multi-Currency Columns
            { "account.view.label.currency.last", "Last ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.bid", "Bid ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.ask", "Ask ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.mid", "Mid ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.pclose", "PClose ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency", "Currency" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.entry.price", "Entry Price ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.exit.price", "Exit Price ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.average.price", "AvgPx ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.market.value", "Market Value ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.mkt.value.long", "LongMarketVal ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.mkt.value.short", "ShortMarketVal ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.mkt.value", "MarketVal ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.p2close", "P2Close"},                          //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.vol.ave.percent", "VolAve%"},                  //$NON-NLS-1$ //$NON-NLS-2$ 
            { "account.view.label.currency.cost", "Cost ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.pandl", "P&L ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.pandl.day", "Day P&L ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.misc.fees", "Total Additional Fees ({0})" },      //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.cost.proceed", "Cost/Proceeds ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.net.price", "Net Price ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.net.money", "Net Money ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.currency.capital", "Capital ({0})" }, //$NON-NLS-1$ //$NON-NLS-2$

            // Multi-Currency Panel Headers
            { "account.summary.header.currency.profitLoss.closed.day", "Closed Day P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.profitLoss.closed", "Closed P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.stock.value.side.long", "Long Stock Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.profitLoss.open.day", "Open Day P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.profitLoss.open", "Open P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.options.value", "Options Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.portfolio.long.value", "Portfolio Long Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.portfolio.short.value", "Portfolio Short Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.portfolio.total.value", "Portfolio Total Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.stock.value", "Stock Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.stock.value.side.long", "Long Stock Return" }, //$NON-NLS-1$ //$NON-NLS-2$ 
            { "account.summary.header.currency.stock.value.side.short", "Short Stock Return" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.profitLoss.total.day", "Total Day P&L" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.summary.header.currency.profitLoss.total", "Total P&L" }, //$NON-NLS-1$ //$NON-NLS-2$

            {"account.view.label.symbol.preferred.symbology", "Preferred Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$ 
            {"account.view.label.symbol.occ.symbology", "OCC Symbol"}, //$NON-NLS-1$ //$NON-NLS-2$

            {"account.view.label.oats.receivedTime", "OATS Received Time"},  //$NON-NLS-1$ //$NON-NLS-2$
            {"account.view.label.oats.instructions", "OATS Instructions"},   //$NON-NLS-1$ //$NON-NLS-2$

            // Consolidated Quote Columns
            { "account.view.label.cbid", "CBid" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.cask", "CAsk" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.cmid", "CMid" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.show.vert.grid", "Show Vertical Grid Lines" },   //$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.show.horz.grid", "Show Horizontal Grid Lines" }, //$NON-NLS-1$ //$NON-NLS-2$

            // basket wave execution path columns
            { "account.view.label.execution.wave.id", "Execution Wave ID" },
            { "account.view.label.basket.id", "Basket ID" },
            { "label.prefrences.show.basket.orders", "Show Pending Basket Orders in the Pending View" }, //$NON-NLS-1$ //$NON-NLS-2$

            { "account.view.masterview.warning", "Unable to send order" },//$NON-NLS-1$ //$NON-NLS-2$

            // ---- rounding tab ----
            { "rounding.behavior.string", "Size Calculator Rounding Behavior" },
            { "rounding.quantity.string", "Rounding Quantity" },
            { "rounding.none.label", "Do Not Round" },
            { "rounding.nearest.label", "Round" },
            { "rounding.up.label", "Round Up" },
            { "rounding.down.label", "Round Down" },
            { "rounding.lot.radio.label", "Use Lot Size/Size Adjust Increment" },
            { "rounding.static.radio.label", "Use Static Size" },
            { "rounding.tooltip", 
                    "Rounding applies to Quantity Calculator, Notional Value Calculator, and Close Positions size calculations." },
            
            { "label.prefrences.filter.title", "Show Filter Components" },//$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.filter.username", "User Name" },//$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.filter.dest", "Dest" },//$NON-NLS-1$ //$NON-NLS-2$ 
            { "label.prefrences.filter.mainorderid", "Main Order ID" },//$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.filter.exchange", "Exchange" },//$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.filter.other", "Other" },//$NON-NLS-1$ //$NON-NLS-2$

            { "label.prefrences.show.banners", "Display visual warnings when filtering from the toolbar" }, //$NON-NLS-1$ //$NON-NLS-2$            
            { "label.prefrences.show.column.banners", "Display visual warnings when using column filtering (Ctrl-D)" }, //$NON-NLS-1$ //$NON-NLS-2$            
           
            { "label.prefrences.task.banner.behavior", "Main Task Banner: " }, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.task.banner.behavior.disable", "Disable" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.task.banner.behavior.auto.show", "Auto Show" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "label.prefrences.task.banner.behavior.always.show", "Always Show" }, //$NON-NLS-1$ //$NON-NLS-2$
            //Default Values
            { "preference.general.defaults.cycle", //$NON-NLS-1$ 
                    "Cycle defaults when symbol changes" }, //$NON-NLS-1$
            { "preference.general.defaults.optionNoCycle", //$NON-NLS-1$ 
                    "Options:  Do NOT cycle defaults when changing Expiration, Strike or Call / Put" }, //$NON-NLS-1$ 
            
            { "preference.general.settings", //$NON-NLS-1$ 
                    "General Settings" }, //$NON-NLS-1$
            { "preference.general.settings.singleclickcycling", //$NON-NLS-1$ 
                    "Single Click Cycling" }, //$NON-NLS-1$
            { "preference.general.settings.cyclePosQuantityToOrder", //$NON-NLS-1$ 
                    "Cycle Open Position Quantity to Order Ticket" }, //$NON-NLS-1$
            { "preference.general.settings.cyclePosContraSideToOrder", //$NON-NLS-1$ 
                    "Cycle Open Position Contra Side to Order Ticket" }, //$NON-NLS-1$
            { "preference.general.settings.cyclePosRefIdToOrder", //$NON-NLS-1$ 
                    "Cycle Position Ref.ID to Order Ticket" }, //$NON-NLS-1$
            { "preference.general.settings.cyclePosAcctToOrder", //$NON-NLS-1$ 
                    "Cycle Position Account to Order Ticket" }, //$NON-NLS-1$

            // target field names
            {"target.field.assignedquantity", "Assigned Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.field.unassignedquantity", "Unassigned Quantity"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.field.totalAveragePrice", "Total Average Price"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.field.id", "TgtID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.short.field.id", "TgtShortID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.field.refid", "TgtRefID"}, //$NON-NLS-1$ //$NON-NLS-2$
            {"target.field.price", "TgtPx"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "target.field.change.info", //$NON-NLS-1$
                    "Change Instructions" }, //$NON-NLS-1$
            { "target.field.shares", //$NON-NLS-1$
                    "Target Shares" }, //$NON-NLS-1$
            { "target.field.portfolio", //$NON-NLS-1$
                    "Portfolio" }, //$NON-NLS-1$
            { "target.field.urgency", //$NON-NLS-1$
                    "Urgency" }, //$NON-NLS-1$
            { "target.field.tradeRationale", //$NON-NLS-1$
                    "Rationale" }, //$NON-NLS-1$
            { "target.field.reasonCode", //$NON-NLS-1$
                    "Reason Code" }, //$NON-NLS-1$
            { "target.field.userStrategy", //$NON-NLS-1$ 
                    "User Strategy" }, //$NON-NLS-1$
            { "target.field.portfolioRefId", //$NON-NLS-1$
                    "PortfolioRefId" }, //$NON-NLS-1$
            { "target.field.manager", //$NON-NLS-1$
                    "Manager" }, //$NON-NLS-1$
            { "target.field.fund", //$NON-NLS-1$
                    "Fund" }, //$NON-NLS-1$
            { "target.field.replace.request.status", //$NON-NLS-1$
                    "Request Status" }, //$NON-NLS-1$
            { "target.field.replace.request.instruction", //$NON-NLS-1$
                    "Additional Instructions" }, //$NON-NLS-1$
            { "replace.request.select.all.short.description", //$NON-NLS-1$
                    "Select all Requests" }, //$NON-NLS-1$
            { "replace.request.select.all.long.description", //$NON-NLS-1$
                    "Mark all Requests as selected" }, //$NON-NLS-1$
            { "replace.request.select.all.name", //$NON-NLS-1$
                    "Select All" }, //$NON-NLS-1$
            { "replace.request.deselect.all.short.description", //$NON-NLS-1$
                    "Un-select all Requests" }, //$NON-NLS-1$
            { "replace.request.deselect.all.long.description", //$NON-NLS-1$
                    "Un-select all Replace or Cancel Requests" }, //$NON-NLS-1$
            { "replace.request.deselect.all.name", //$NON-NLS-1$
                    "Deselect All" }, //$NON-NLS-1$
            { "replace.request.remove.selected.short.description", //$NON-NLS-1$
                    "Remove Selected Requests" }, //$NON-NLS-1$
            { "replace.request.remove.selected.long.description", //$NON-NLS-1$
                    "Remove All Selected Requests" }, //$NON-NLS-1$
            { "replace.request.remove.selected.name", //$NON-NLS-1$
                    "Remove Selected" }, //$NON-NLS-1$
            { "replace.request.close.short.description", //$NON-NLS-1$
                    "Dismiss this Window" }, //$NON-NLS-1$
            { "replace.request.close.long.description", //$NON-NLS-1$
                    "Close the Target Notify Window if all Requests are resolved" }, //$NON-NLS-1$
            { "replace.request.close.name", //$NON-NLS-1$
                    "Close" }, //$NON-NLS-1$
            { "replace.request.cant.close", //$NON-NLS-1$
                    "You must resolve all Replace or Cancel Requests before dismissing this window" }, //$NON-NLS-1$ 
            { "replace.request.error.cant.replace.unknown", //$NON-NLS-1$
                    "Can\'t accept Request. Reason: unknown" }, //$NON-NLS-1$
            { "replace.request.error.over.exposed", //$NON-NLS-1$
                    "Accepting this replace request will leave target with the TgtShortID of {0} over exposed. Continue?" }, //$NON-NLS-1$
            { "replace.request.error.target.unavailabe", //$NON-NLS-1$
                    "Target Collection is not available, can\'t accept Request." }, //$NON-NLS-1$
            { "replace.request.error.not.target", //$NON-NLS-1$
                    "Can\'t accept Request. Reason: selected Item is not a target" },//$NON-NLS-1$
            { "replace.request.error.change.info", //$NON-NLS-1$
                    "\nThat would {0}.\n" }, //$NON-NLS-1$ 
            { "replace.request.error.reject.prompt", //$NON-NLS-1$
                    "You are about to REJECT a Replace Request for target {0}, {1} Do you wish to continue?\n" }, //$NON-NLS-1$
            { "replace.request.error.cancel.prompt", //$NON-NLS-1$
                    "You are about to REJECT a Cancel Request for target {0}, {1} Do you wish to continue?\n" }, //$NON-NLS-1$
            { "replace.request.reject.text", //$NON-NLS-1$
                    "Reject Reason" }, //$NON-NLS-1$
            { "replace.request.shares.label", //$NON-NLS-1$
                    "Shares" }, //$NON-NLS-1$
            { "replace.request.message.verb.title.change", //$NON-NLS-1$
                    "Changed" }, //$NON-NLS-1$
            { "replace.request.message.verb.title.cancel", //$NON-NLS-1$
                    "Canceled" }, //$NON-NLS-1$
            { "replace.request.message.verb.text.change", //$NON-NLS-1$
                    "changed" }, //$NON-NLS-1$
            { "replace.request.message.verb.text.cancel", //$NON-NLS-1$
                    "canceled" }, //$NON-NLS-1$
            { "replace.request.message.missing.price", //$NON-NLS-1$
                    "an unspecified price" }, //$NON-NLS-1$
            { "replace.request.message.missing.updating.user", //$NON-NLS-1$
                    "System" }, //$NON-NLS-1$
            { "replace.request.message.external.modify", //$NON-NLS-1$
                    "User {0} has {1} a {2} target on {3} for {4} shares at {5} in account {6}" }, //$NON-NLS-1$
            { "replace.request.sound.prefs.name", //$NON-NLS-1$
                    "Sound Prefrences" }, //$NON-NLS-1$
            { "replace.request.sound.prefs.description", //$NON-NLS-1$
                    "Configure Sound Prefrences" }, //$NON-NLS-1$
            { "replace.request.sound.prefs.long.description", //$NON-NLS-1$
                    "Configure the Target Notify Sound Prefrences" }, //$NON-NLS-1$
            { "replace.request.prefs.name", //$NON-NLS-1$
                    "Preferences" }, //$NON-NLS-1$
            { "replace.request.prefs.description", //$NON-NLS-1$
                    "Configure View Prefrences" }, //$NON-NLS-1$
            { "replace.request.prefs.long.description", //$NON-NLS-1$
                    "Configure the Target Notify View Prefrences" }, //$NON-NLS-1$
            { "replace.request.layout.description", //$NON-NLS-1$
                    "Save Location" }, //$NON-NLS-1$
            { "replace.request.layout.long.description", //$NON-NLS-1$
                    "Save Location of Target Notify Window" }, //$NON-NLS-1$
            { "replace.request.increase.quantity", //$NON-NLS-1$
                    "Increase Quantity from " }, //$NON-NLS-1$
            { "replace.request.decrease.quantity", //$NON-NLS-1$
                    "Decrease Quantity from " }, //$NON-NLS-1$
            { "replace.request.modified.quantity", //$NON-NLS-1$
                    "Order Modified from " }, //$NON-NLS-1$
            { "replace.request.increase.price", //$NON-NLS-1$
                    "Increase Price from " }, //$NON-NLS-1$
            { "replace.request.decrease.price", //$NON-NLS-1$
                    "Decrease Price from " }, //$NON-NLS-1$
            { "replace.request.price", //$NON-NLS-1$
                    "Price: " }, //$NON-NLS-1$
            { "replace.request.to", //$NON-NLS-1$
                    " to " }, //$NON-NLS-1$

            { "target.notify.status.new", //$NON-NLS-1$
                    "New" }, //$NON-NLS-1$
            { "target.notify.status.replaced", //$NON-NLS-1$
                    "Replaced" }, //$NON-NLS-1$
            { "target.notify.status.modified", //$NON-NLS-1$
                    "Modified" }, //$NON-NLS-1$
            { "target.notify.status.canceled", //$NON-NLS-1$
                    "Canceled" }, //$NON-NLS-1$
            { "replace.request.replace", //$NON-NLS-1$
                    "Replace Request" }, //$NON-NLS-1$
            { "replace.request.cancel", //$NON-NLS-1$
                    "Cancel Request" }, //$NON-NLS-1$
            { "account.view.label.companyName", //$NON-NLS-1$
                    "AcctCompany" },    //$NON-NLS-1$         
            // Click trading
            { "click.trading", //$NON-NLS-1$
                    "Click Trading" }, //$NON-NLS-1$
            { "click.trading.configure", //$NON-NLS-1$
                    "Configure..." }, //$NON-NLS-1$
            { "click.trading.enable", //$NON-NLS-1$
                    "Enable Click Trading" }, //$NON-NLS-1$
            { "click.trading.single.click", //$NON-NLS-1$
                    "Single Click" }, //$NON-NLS-1$
            { "click.trading.double.click", //$NON-NLS-1$
                    "Double Click" }, //$NON-NLS-1$
            { "click.trading.left.click", //$NON-NLS-1$
                    "Left Click" }, //$NON-NLS-1$
            { "click.trading.right.click", //$NON-NLS-1$
                    "Right Click" }, //$NON-NLS-1$
            { "click.trading.ticketPlacement", //$NON-NLS-1$
                    "Ticket Placement" }, //$NON-NLS-1$
            { "click.trading.ticketPlacement.centerOnScreen", //$NON-NLS-1$
                    "Center Ticket on Screen" }, //$NON-NLS-1$
            { "click.trading.ticketPlacement.nearClickPoint", //$NON-NLS-1$
                    "Place Ticket near Click Point" }, //$NON-NLS-1$ 
            { "click.trading.product", //$NON-NLS-1$
                    "Product" }, //$NON-NLS-1$	
            { "click.trading.ticket", //$NON-NLS-1$
                    "Ticket" }, //$NON-NLS-1$	
            { "click.trading.bid", //$NON-NLS-1$
                    "Bid" }, //$NON-NLS-1$	
            { "click.trading.bsize", //$NON-NLS-1$
                    "BSize" }, //$NON-NLS-1$	
            { "click.trading.otherbid", //$NON-NLS-1$
                    "Other Bid" }, //$NON-NLS-1$	
            { "click.trading.ask", //$NON-NLS-1$
                    "Ask" }, //$NON-NLS-1$	
            { "click.trading.asize", //$NON-NLS-1$
                    "ASize" }, //$NON-NLS-1$	
            { "click.trading.otherask", //$NON-NLS-1$
                    "Other Ask" }, //$NON-NLS-1$	
            { "click.trading.last", //$NON-NLS-1$
                    "Last" }, //$NON-NLS-1$	
            { "click.trading.lsize", //$NON-NLS-1$
                    "LSize" }, //$NON-NLS-1$	
            { "click.trading.also.load", //$NON-NLS-1$
                    "Also Load:" }, //$NON-NLS-1$	
            { "click.trading.general", //$NON-NLS-1$
                    "General" }, //$NON-NLS-1$	
            { "click.trading.stocks", //$NON-NLS-1$
                    "Stocks" }, //$NON-NLS-1$	
            { "click.trading.options", //$NON-NLS-1$
                    "Options" }, //$NON-NLS-1$	
            { "click.trading.futures", //$NON-NLS-1$
                    "Futures" }, //$NON-NLS-1$	
            { "click.trading.lmefutures", //$NON-NLS-1$
                    "LME" }, //$NON-NLS-1$	
            { "click.trading.synthetics", //$NON-NLS-1$
                    "<html><body>Synthetics<br>(MLS and Pairs)</body></html>" }, //$NON-NLS-1$
            { "click.trading.synthetics.label", //$NON-NLS-1$
                    "Synthetics" }, //$NON-NLS-1$ 
            { "click.trading.fx.label", //$NON-NLS-1$
                    "FX" }, //$NON-NLS-1$	
            { "click.trading.standard", //$NON-NLS-1$
                    "Standard" }, //$NON-NLS-1$	
            { "click.trading.standard.sv", //$NON-NLS-1$
                    "Standard-Split View" }, //$NON-NLS-1$
            { "click.trading.alternate", //$NON-NLS-1$
                    "Alternate" }, //$NON-NLS-1$	
            { "click.trading.alternate.sv", //$NON-NLS-1$
                    "Alternate-Split View" }, //$NON-NLS-1$	
            { "click.trading.condensed", //$NON-NLS-1$
                    "Condensed" }, //$NON-NLS-1$	
            { "click.trading.simple", //$NON-NLS-1$
                    "Simple" }, //$NON-NLS-1$	
            { "click.trading.quick.entry", //$NON-NLS-1$
                    "Quick Entry" }, //$NON-NLS-1$	
            { "click.trading.pro.style", //$NON-NLS-1$
                    "Pro Style" }, //$NON-NLS-1$	
            { "click.trading.custom.ticket", //$NON-NLS-1$
                    "Custom Ticket" }, //$NON-NLS-1$	
            { "click.trading.custom", //$NON-NLS-1$
                    "(Custom)" }, //$NON-NLS-1$	
            { "click.trading.open.montage", //$NON-NLS-1$
                    "Open OE Montage" }, //$NON-NLS-1$	
            { "click.trading.auto.pin", //$NON-NLS-1$
                    "Auto Pin" }, //$NON-NLS-1$	
            { "click.trading.open.paused", //$NON-NLS-1$
                    "Open Paused" }, //$NON-NLS-1$	
            { "click.trading.cursor.over.buy.sell", //$NON-NLS-1$
                    "Cursor Over Buy/Sell/Send" }, //$NON-NLS-1$	
            { "click.trading.open.as.tabs", //$NON-NLS-1$
                    "Open as Tabs" }, //$NON-NLS-1$	
            { "click.trading.action", //$NON-NLS-1$
                    "Action" }, //$NON-NLS-1$	
            { "click.trading.style.a", //$NON-NLS-1$
                    "Style A" }, //$NON-NLS-1$	
            { "click.trading.style.b", //$NON-NLS-1$
                    "Style B" }, //$NON-NLS-1$	
            { "click.trading.style.c", //$NON-NLS-1$
                    "Style C" }, //$NON-NLS-1$	
            { "click.trading.disabled", //$NON-NLS-1$
                    "Disabled" }, //$NON-NLS-1$	
            { "click.trading.enabled", //$NON-NLS-1$
                    "Enabled" }, //$NON-NLS-1$	
            { "click.trading.buy", //$NON-NLS-1$
                    "Buy" }, //$NON-NLS-1$	
            { "click.trading.bcover", //$NON-NLS-1$
                    "BCover" }, //$NON-NLS-1$	
            { "click.trading.sell", //$NON-NLS-1$
                    "Sell" }, //$NON-NLS-1$	
            { "click.trading.sshort", //$NON-NLS-1$
                    "SShort" }, //$NON-NLS-1$	
            { "click.trading.restore.all.defaults", //$NON-NLS-1$
                    "Restore All Defaults" }, //$NON-NLS-1$	
            { "click.trading.restore.level.i.defaults", //$NON-NLS-1$
                    "Restore Level I Defaults" }, //$NON-NLS-1$
            { "click.trading.restore.level.ii.defaults", //$NON-NLS-1$
                    "Restore Level II Defaults" }, //$NON-NLS-1$
            { "click.trading.clear.action.warning", //$NON-NLS-1$
                    "Do you really want to clear this action?" }, //$NON-NLS-1$
            { "click.trading.level.i", //$NON-NLS-1$
                    "Level I" }, //$NON-NLS-1$
            { "click.trading.level.ii", //$NON-NLS-1$
                    "Level II" }, //$NON-NLS-1$
            { "click.trading.montage.option", //$NON-NLS-1$
                    "OE Mont / Opt Combo" }, //$NON-NLS-1$	
            { "click.trading.combo.option", //$NON-NLS-1$
                    "Options Combo" }, //$NON-NLS-1$	
            { "click.trading.use.attached.ticket", //$NON-NLS-1$
                    "Use Attached Ticket" }, //$NON-NLS-1$	
            { "click.trading.totals", //$NON-NLS-1$
                    "Totals" }, //$NON-NLS-1$	
            { "click.trading.use", //$NON-NLS-1$
                    "Use:" }, //$NON-NLS-1$	
            { "click.trading.use.totals", //$NON-NLS-1$
                    "Use Totals" }, //$NON-NLS-1$	
            { "click.trading.note1.level.ii", //$NON-NLS-1$
                    "Note: By enabling Level II Click Trading you will not be able to double-click to populate the price or quantity" }, //$NON-NLS-1$	
            { "click.trading.note2.level.ii", //$NON-NLS-1$
                    "in an active confirmation window." }, //$NON-NLS-1$	
            { "click.trading.left.click.settings", //$NON-NLS-1$
                    "Left Click Settings" }, //$NON-NLS-1$	
            { "click.trading.right.click.settings", //$NON-NLS-1$
                    "Right Click Settings" }, //$NON-NLS-1$	
            { "click.trading.cp.bid", //$NON-NLS-1$
                    "CP Bid" }, //$NON-NLS-1$	
            { "click.trading.cp.ask", //$NON-NLS-1$
                    "CP Ask" }, //$NON-NLS-1$	
            { "click.trading.cq.bid", //$NON-NLS-1$
                    "CQ Bid" }, //$NON-NLS-1$	
            { "click.trading.cq.ask", //$NON-NLS-1$
                    "CQ Ask" }, //$NON-NLS-1$	
            { "click.trading.ip.bid", //$NON-NLS-1$
                    "IP Bid" }, //$NON-NLS-1$	
            { "click.trading.ip.ask", //$NON-NLS-1$
                    "IP Ask" }, //$NON-NLS-1$	
            { "click.trading.iq.bid", //$NON-NLS-1$
                    "IQ Bid" }, //$NON-NLS-1$	
            { "click.trading.iq.ask", //$NON-NLS-1$
                    "IQ Ask" }, //$NON-NLS-1$	
            { "prompt.ssx.select.reason", //$NON-NLS-1$
                    "Select Reason" }, //$NON-NLS-1$	
            { "prompt.ssx.select.error", //$NON-NLS-1$
                    "SSX Reason not Selected. Re-Confirm Order" }, //$NON-NLS-1$	
            { "ssx.select.reason.above.nbb", //$NON-NLS-1$
                    "Code 2" }, //$NON-NLS-1$	
            { "prompt.ssx.above.nbb.error", //$NON-NLS-1$
                    "SSX Reason Above NBB selected but Circuit Breaker not Enabled. Re-Confirm Order" }, //$NON-NLS-1$	

            // Resend order dialog strings
            { "resend.order.open.preferences", //$NON-NLS-1$ 
                    "Open Preferences..." }, //$NON-NLS-1$	
            {"resend.order.close", "Close"}, //$NON-NLS-1$ //$NON-NLS-2$	
            { "resend.order.account.preferences.msg", //$NON-NLS-1$
                    "<html>To resend an order from the Trade History,<br>" + "the setting <b>Grouped by Original OrderID"
                            + "</b><br>must be selected in the Account Preferences.</html>" }, //$NON-NLS-1$
            { "resend.order.warning", //$NON-NLS-1$
                    "Warning" }, //$NON-NLS-1$ 
            { "resend.order.ok", "OK" }, //$NON-NLS-1$ //$NON-NLS-2$ 
            { "resend.order.destination.down.msg", //$NON-NLS-1$ 
                    "<html>The ''Resend Order'' operation cannot be performed currently.<br>The current user " + "doesn''t have access "
                            + "to the ''{0}'' destination<br>or the destination is down.</html>" }, //$NON-NLS-1$
            { "resend.order.error", //$NON-NLS-1$ 
                    "Error" }, //$NON-NLS-1$        
            { "resend.order.no.message.found", //$NON-NLS-1$
                    "The 'Resend Order' operation cannot be performed,\n"
                            + "the message could not be located for the selected row." }, //$NON-NLS-1$

            //FX columns
            { "account.view.label.fxCcy", "Base Ccy" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxCcyAmount", "Base Amount" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxContraCcy", "Term Ccy" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxContraAmount", "Term Amount" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.tenor", "Tenor" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxDealRate", "Deal Rate" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.settlementDate", "Stl. Date" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxSpotRate", "Spot Rate" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fwdPoints", "Fwd Pts" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.levelTwoMarkup", "Mark Up" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fxType", "FX Type" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.fixingDate", "Fixing Date" },//$NON-NLS-1$ //$NON-NLS-2$
            { "account.view.label.origInitVWAPNum", "OrigInitVWAPNum" }, //$NON-NLS-1$,
            { "account.view.label.origInitVWAPDen", "OrigInitVWAPDen" }, //$NON-NLS-1$,
            { "account.view.label.origInitBid", "OrigInitBid" },
            { "account.view.label.origInitAsk", "OrigInitAsk" },
            { "account.view.label.origInitLast", "OrigInitLast" },
            { "account.view.label.origInitMid", "OrigInitMid" },
            { "account.view.label.origInitVol", "OrigInitVol" },
            { "account.view.label.vwapTerm", "VWAPTerm" },
            { "account.view.label.liquidity", "Liquidity" },

            //======================================
            //     OE Administration 
            //======================================
            { "custom.default.new.title", //$NON-NLS-1$
                    "New Verification Settings and Order Entry Defaults" }, //$NON-NLS-1$
            { "custom.default.edit.title", //$NON-NLS-1$
                    "Edit Verification Settings and Order Entry Defaults" }, //$NON-NLS-1$
            { "custom.default.edit.multiple.title", //$NON-NLS-1$
                "Edit Multiple Verification Settings and Order Entry Defaults" }, //$NON-NLS-1$
            { "custom.default.copy.title", //$NON-NLS-1$
                    "Copy Verification Settings and Order Entry Defaults" }, //$NON-NLS-1$
            { "custom.default.yes", //$NON-NLS-1$
            		"Yes" }, //$NON-NLS-1$
            { "custom.default.no", //$NON-NLS-1$
            		"No" }, //$NON-NLS-1$
            { "custom.default.save", //$NON-NLS-1$
                    "Save" }, //$NON-NLS-1$
            { "custom.default.cancel", "Cancel" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.advanced", "Advanced" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "spread.matrix.filter.remove", "Remove Filter" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            { "custom.default.new", "New" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.edit", "Edit" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.copy", "Copy" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.remove", "Remove" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.instrument.details", "Instrument Details" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.issuer.override", "Issuer Override" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.contract.override", "Contract Override" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.underlier.override", "Underlier Override" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.contract", "Contract" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.issuer", "Issuer" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.exchange", "Exchange" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.uds.exchanges", "UDS Exchanges" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.currency", "Currency" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.symbol", "Symbol" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.underlier", "Underlier" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.expiration", "Expiration" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.strike", "Strike" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.verification.settings", "Verification Settings" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.require.verification", "Require Verification" }, //$NON-NLS-1$ //$NON-NLS-2$						
            { "custom.default.require.size.verification", "Require Size Verification" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.require.outbound.price.verification", "Require Outbound Price Verification(%)" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.require.tick.increment.verification", "Require Tick Increment Verification" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.require.notional.amount.verification", "Require Notional Amount Verification" }, //$NON-NLS-1$ //$NON-NLS-2$						
            { "custom.default.order.defaults", "Order Defaults" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.size", "Size" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.display.size", "Display Size" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.order.increments", "Increments" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.decimal.price.adjust.increment", "Decimal Price Adjust Increment" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.price.increment.multiplier", "Price Increment Multiplier" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.size.adjust.increment", "Size Adjust Increment" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.size.increment.multiplier", "Size Increment Multiplier" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.advanced.order.defaults", "Advanced Order Defaults" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.disc.offet", "Disc. Offset" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.order.type", "Order Type" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.restriction", "Restriction" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.dest", "Dest" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.ex.destination", "Ex Destination" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.instruction", "Instruction" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.expire", "Expire" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.special.handling", "Special Handling" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.service", "Service" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.settle.type", "Settle Type" }, //$NON-NLS-1$ //$NON-NLS-2$
            
            { "custom.default.account.type", "Account Type" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.account", "Account" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.memo", "Memo" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.position", "Position" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.equity.pos", "Equity Pos" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.multiple", "MULTIPLE" }, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.duplicate", "Duplicate"}, //$NON-NLS-1$ //$NON-NLS-2$
            { "custom.default.stock.configured", //$NON-NLS-1$
                            "This Symbol and Exchange has already been configured." }, //$NON-NLS-1$
                  { "custom.default.option.configured", //$NON-NLS-1$
                            "This Underlier, Issuer, Expiration, Strike and Exchange has already been configured." }, //$NON-NLS-1$ 
                  { "custom.default.future.configured", //$NON-NLS-1$
                            "This Contract, Issuer and Exchange has already been configured." }, //$NON-NLS-1$ 
                  { "custom.default.uds.configured", //$NON-NLS-1$
                            "This Exchange has already been configured." }, //$NON-NLS-1$ 
                  { "custom.default.resolve.symbol", //$NON-NLS-1$
                    "Resolve Symbol"}, //$NON-NLS-1$
                  { "custom.default.unable.resolve.symbol", //$NON-NLS-1$
                    "Unable to resolve Symbol."}, //$NON-NLS-1$
                  { "custom.default.unable.resolve.symbol.with.params", //$NON-NLS-1$
                    "Unable to resolve Symbol {0}.\n Error code: {1}"}, //$NON-NLS-1$
                  { "custom.default.resolve.exchange", //$NON-NLS-1$
                          "Resolve Exchange"}, //$NON-NLS-1$
                  { "custom.default.unable.resolve.exchange", //$NON-NLS-1$
                    "Unable to resolve exchange for symbol."}, //$NON-NLS-1$
                  
                      { "custom.default.symbol.column.name", //$NON-NLS-1$
                            "Symbol" }, //$NON-NLS-1$
                  { "custom.default.underlier.column.name", //$NON-NLS-1$ 
                            "Underlier" }, //$NON-NLS-1$ 
                  { "custom.default.expiration.column.name", //$NON-NLS-1$ 
                            "Expiration" }, //$NON-NLS-1$ 
                  { "custom.default.strike.column.name", //$NON-NLS-1$ 
                            "Strike" }, //$NON-NLS-1$ 
                  { "custom.default.issuer.column.name", //$NON-NLS-1$ 
                            "Issuer" }, //$NON-NLS-1$ 
                  { "custom.default.contract.column.name", //$NON-NLS-1$ 
                            "Contract" }, //$NON-NLS-1$ 
                  { "custom.default.require.column.name", //$NON-NLS-1$ 
                            "Require" }, //$NON-NLS-1$ 
                  { "custom.default.size.verification.column.name", //$NON-NLS-1$ 
                            "Size Verification" }, //$NON-NLS-1$ 
                  { "custom.default.price.percent.column.name", //$NON-NLS-1$ 
                            "Price %" }, //$NON-NLS-1$ 
                  { "custom.default.price.ticks.column.name", //$NON-NLS-1$ 
                            "Price Ticks" }, //$NON-NLS-1$ 
                  { "custom.default.local.currency.column.name", //$NON-NLS-1$ 
                            "Local Currency" }, //$NON-NLS-1$ 
                  { "custom.default.size.column.name", //$NON-NLS-1$ 
                            "Size" }, //$NON-NLS-1$ 
                  { "custom.default.size.adjust.column.name", //$NON-NLS-1$ 
                            "Size Adjust" }, //$NON-NLS-1$ 
                  { "custom.default.display.size.column.name", //$NON-NLS-1$ 
                            "Display Size" }, //$NON-NLS-1$ 
                  { "custom.default.price.adjust.increment.column.name", //$NON-NLS-1$ 
                            "Price Adjust Increment" }, //$NON-NLS-1$
                  { "custom.default.price.multiplier.column.name", //$NON-NLS-1$ 
                            "Price Multiplier" },    //$NON-NLS-1$
                  // verification settings / order entry defaults settings		
                  { "custom.default.settings.name", //$NON-NLS-1$ 
                    "Settings" },    //$NON-NLS-1$
                                
                  { "custom.default.title", //$NON-NLS-1$
                    "Custom Defaults" },    //$NON-NLS-1$

                  //======================================
                  //     Right click Menu 
                  //======================================
                  { "custom.default.remove.item", "Remove Item" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "custom.default.remove.items", "Remove Items" }, //$NON-NLS-1$ //$NON-NLS-2$
                  
                  { "custom.default.remove.selected.item", "Would you like to remove the selected item?" },//$NON-NLS-1$ //$NON-NLS-2$
                  { "custom.default.remove.selected.items", "Would you like to remove the selected items?" },//$NON-NLS-1$ //$NON-NLS-2$
                  { "custom.default.set.custom.defaults", "Set Custom Defaults" },//$NON-NLS-1$ //$NON-NLS-2$
                  { "custom.default.clear.default", "Clear override default and revert back to system setting" },//$NON-NLS-1$ //$NON-NLS-2$

                  { "field.label.cmta", "CMTA" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "field.label.user.name.ref", "UserNameRef" }, //$NON-NLS-1$ //$NON-NLS-2$                 
                  { "titlebar.ssxTestInEffect", "{ S }" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "field.ssxTestInEffect", "S" }, //$NON-NLS-1$ //$NON-NLS-2$ 
                  { "ticket.will.stay.open", "Ticket will stay open when order is sent" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "ticket.will.close", "Ticket will close when order is sent" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "close.tab", "Close Tab" }, //$NON-NLS-1$ //$NON-NLS-2$
                  { "order.entry.custom.text.1.required", "\"Custom Text 1\" value is required when sending orders from this ticket." },                  
                  
                  { "message.error.account_rejects_order_no_target", //$NON-NLS-1$ 
                    "Missing Target\n\nThe Account is configured to reject orders that \ndo not have a target. " }, //$NON-NLS-1$
                  { "label.update_target_based_on_order", //$NON-NLS-1$ 
                    "Update Target based on Order Modification" }, //$NON-NLS-1$

                  { "field.label.complianceOverride", "Compliance Override"},
                  { "field.column.complianceOverride", "CompOvrd"},
                  { "target.merging", "Target Merging"},
                  { "target.merging.group.setup", "Target Merging Group Setup"},
                  { "target.merging.accounts.to.be.scanned", "Accounts to be Scanned"},
                  { "target.merging.destination.account", "Destination Account"},
                  { "target.merging.add", "Add..."},
                  { "target.merging.edit", "Edit..."},
                  { "target.merging.remove.selected", "Remove Selected"},

                  //wheel orders
                  { "wheel.route.transition.time", "Wheel Route Expire" },
                  { "wheel.main.order.UUID", "Wheel Order ID" },
                  
                  //route panel 
                  { "ordertracking.view.label.ordersource" , "Order Source" },
          };

}
