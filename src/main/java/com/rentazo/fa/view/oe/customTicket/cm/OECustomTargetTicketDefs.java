/*
 * Builds and selects the custom ticket layouts for two target ticket types, the target plugin
 * ticket (TP methods) and the target manager ticket (TM methods). The three public entry points
 * switch on TicketType and then on SecurityType, and delegate to private helpers that return
 * field-definition maps, the ticket chosen in global preferences, or a list of numbered example
 * tickets. Each layout is a CustomRowTicket filled from three parallel lists: row key arrays built
 * from the CTF_ constants, horizontal alignments and vertical alignments. Which rows appear
 * depends on feature gates read from the master user in UserData and on a workflow flag from
 * CustomerRulesService, so results can change between calls when that state changes.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.oe.consolidator.actions.TargetEquitiesPanel;
import com.rentazo.fa.view.oe.consolidator.actions.TargetOptionsPanel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.TicketType;
import com.rentazo.fa.view.tm.preferences.TargetCustomTicketPrefs;
import com.rentazo.service.customerrules.CustomerRulesService;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom target ticket definitions.
 * Includes TM and TP custom ticket layout field definitions.
 */
public class OECustomTargetTicketDefs {

    /**
     * Private constructor: the class holds only static constants and static methods and is never
     * instantiated.
     */
    private OECustomTargetTicketDefs() {
        super();
    }

    //***************************************************************************************************************************
    // CUSTOM TICKET LAYOUT FIELDS
    //***************************************************************************************************************************
    public static final String CTF_SPACER                      = "spacer";
    public static final String CTF_SPLIT                       = "split";
    /**
     * Each CTF_ constant is a String key placed into a row's key array by the create* builders
     * below; the field definition maps returned by getLayoutFieldDefMap are keyed by String in the
     * same way.
     */
    public static final String CTF_ADD_REMOVE_TARGET           = "field.target.addRemoveTarget";
    public static final String CTF_TRADE_TYPE_COMBOBOX         = "field.tradeType.combo";
    public static final String CTF_ACCOUNT_FIELD               = "field.account";
    public static final String CTF_REF_ID_FIELD                = "field.refid";
    public static final String CTF_SETTLE_CURRENCY_FIELD       = "field.settlement.currency";
    public static final String CTF_CLRBKR_FIELD                = "field.clrbkr";
    public static final String CTF_SYMBOL_FIELD                = "field.symbol";
    public static final String CTF_SIZE_FIELD                  = "field.size";
    public static final String CTF_QUANTITY_CALCULATOR         = "button.quantity.calculator";
    public static final String CTF_TARGET_PRICE_FIELD          = "field.target.price";
    public static final String CTF_EXPIRE_FIELD                = "field.expire";
    public static final String CTF_TARGET_CUSTOM1              = "field.target.custom1";
    public static final String CTF_TARGET_CUSTOM2              = "field.target.custom2";
    public static final String CTF_TARGET_CUSTOM3              = "field.target.custom3";
    public static final String CTF_TARGET_CUSTOM4              = "field.target.custom4";
    public static final String CTF_TARGET_CUSTOM5              = "field.target.custom5";
    public static final String CTF_TARGET_PORTFOLIO            = "field.target.portfolio";
    public static final String CTF_TARGET_HEDGE                = "field.target.hedge";
    public static final String CTF_TARGET_ENTERED_BY           = "field.target.enteredby";
    public static final String CTF_INTERNAL_NOTES              = "field.internal.notes";
    public static final String CTF_EXTERNAL_NOTES              = "field.external.notes";
    public static final String CTF_CURRENCY                    = "field.currency";
    public static final String CTF_PMS_PRETRADE_COMPLIANCE     = "field.pms.pretade.compliance.plugin";
    public static final String CTF_SETTLEMENT_TYPE_COMBOBOX    = "field.settlementtype.combo";
    public static final String CTF_TARGET_URGENCY              = "field.target.urgency";
    public static final String CTF_TARGET_USER_STRATEGY        = "field.target.userStrategy";
    public static final String CTF_TARGET_REASON_CODE          = "field.target.reasonCode";
    public static final String CTF_TARGET_TRADE_RATIONALE      = "field.target.tradeRationale";
    public static final String CTF_TARGET_SCHONFELD_PORTFOLIO  = "field.target.schonfeld.portfolio";
    public static final String CTF_TARGET_SCHONFELD_MANAGER    = "field.target.schonfeld.manager";
    public static final String CTF_TARGET_SCHONFELD_FUND       = "field.target.schonfeld.fund";
    public static final String CTF_TARGET_USERNAME_REF         = "field.target.UserNameRef";
    public static final String CTF_TARGET_STRATEGY_REF         = "field.target.StrategyRef";
    public static final String CTF_TARGET_DEST_ROUTE_FIELDS    = "field.target.destRoutePanel";
    public static final String CTF_TARGET_DEST_FIELD           = "field.target.destination";
    public static final String CTF_TARGET_ALGO_STRATEGY_FIELD  = "field.target.algoStrategy";
    public static final String CTF_TARGET_ALGO_PARAMETERS_FIELD= "field.target.algoParameters";
    public static final String CTF_SUB_ACCOUNT                 = "field.subAccount";
    /**
     * Shares the value "field.symbol" with CTF_SYMBOL_FIELD, so a lookup in a String-keyed map
     * gives the same entry for either constant.
     */
    public static final String CTF_UNDERLIER_FIELD             = "field.symbol";
    public static final String CTF_EXPIRATION_FIELD            = "field.option.expiration";
    public static final String CTF_STRIKE_FIELD                = "field.option.strike";
    public static final String CTF_CALL_PUT_BUTTON             = "button.call.put";
    public static final String CTF_POSITION_OPEN_CLOSE         = "field.open.close.position";
    public static final String CTF_EQUITY_POSITION             = "field.equity.position";

    //***************************************************************************************************************************
    // FEATURE INTERROGATORS
    //***************************************************************************************************************************
    public static boolean isAllowExternalNotesFeature() {
        // Feature gates that take an ID pass it to isFeatureEnabled, so each returns false
        // whenever no master user is loaded.
        return isFeatureEnabled(102);
    }

    public static boolean isAllowCustomTargetFieldsFeature() {
        // Decides whether the row of five custom target fields is appended by the legacy builders.
        return isFeatureEnabled(73);
    }

    public static boolean isAllowUserRefStratRefFeature() {
        // Decides whether the user name and strategy reference fields are added to the TM legacy
        // layouts, alone or combined with external notes.
        return isFeatureEnabled(68);
    }

    /**
     * Unlike the ID-based gates, this one does not consult the master user; its result still
     * decides, in every row builder, whether an urgency field or row is added.
     */
    public static boolean isAllowTargetUrgency() {
        return true;
    }

    public static boolean isAllowTradeRationale() {
        // Trade rationale, reason code and user strategy gates, and their modify counterparts
        // below, all follow the single isEnableNewTargetFields switch, so changing that switch
        // changes all six at once.
        return isEnableNewTargetFields();
    }

    public static boolean isAllowReasonCode() {
        return isEnableNewTargetFields();
    }

    public static boolean isAllowUserStrategy() {
        return isEnableNewTargetFields();
    }

    public static boolean isAllowSchonfeldPortfolioRef() {
        // The portfolio, manager and fund gates, in both the allow and modify forms, all follow
        // the combined switch defined below rather than a feature ID.
        return isEnableSchonfeldFields();
    }

    public static boolean isAllowSchonfeldManager() {
        return isEnableSchonfeldFields();
    }

    public static boolean isAllowSchonfeldFund() {
        return isEnableSchonfeldFields();
    }

    public static boolean isAllowModifyTargetUrgency() {
        // Modify gates mirror the allow gates above one for one, so a field that can be shown can
        // also be modified under the same condition.
        return true;
    }

    public static boolean isAllowModifyTradeRationale() {
        return isEnableNewTargetFields();
    }

    public static boolean isAllowModifyReasonCode() {
        return isEnableNewTargetFields();
    }

    public static boolean isAllowModifyUserStrategy() {
        return isEnableNewTargetFields();
    }

    public static boolean isAllowModifyPortfolioRefId() {
        return isEnableSchonfeldFields();
    }

    public static boolean isAllowModifyManager() {
        return isEnableSchonfeldFields();
    }

    public static boolean isAllowModifyFund() {
        return isEnableSchonfeldFields();
    }

    public static boolean isEnableNewTargetFields() {
        // Master switch for the newer target fields; the combined switch below is also built on
        // it.
        return true;
    }
    public static boolean isEnableSchonfeldFields() {
        // True only when both the new-target-fields switch and the customer rules workflow flag
        // are true; the && stops before querying CustomerRulesService when the first is false.
        return isEnableNewTargetFields() && CustomerRulesService.isEnableSchonfeldWorkflow();
    }

    //***************************************************************************************************************************
    // UTIL METHODS
    //***************************************************************************************************************************
    private static boolean isFeatureEnabled(int featureID) {
        // Defaults to false so a missing master user reads as a disabled feature instead of
        // throwing a NullPointerException.
        boolean enabled = false;
        // getMasterUser is called again on the next line, so the check relies on the master user
        // not becoming null in between.
        if (UserData.getMasterUser() != null) {
            enabled = UserData.getMasterUser().isFeatureEnabled(featureID);
        }
        return enabled;
    }
    private static boolean isOptions(SecurityType securityType) {
        // Counts both the target and the plain options security types as options; every other
        // value, including null, gives false.
        return securityType == SecurityType.TARGET_OPTIONS || securityType == SecurityType.OPTIONS;
    }
    private static boolean isStockOrFutures(SecurityType securityType) {
        // Groups futures with stocks, so futures get the stock layouts, maps and examples; a type
        // in neither group falls through every branch that tests these two helpers.
        return securityType == SecurityType.TARGET_STOCK || securityType == SecurityType.STOCK || securityType == SecurityType.FUTURES;
    }

    //***************************************************************************************************************************
    // PUBLIC INTERROGATORS
    //***************************************************************************************************************************
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap(final TicketType ticketType, final SecurityType securityType) {
        // Calls equals on the enum constant, so a null ticketType reaches the final branch and
        // yields null instead of throwing; callers must handle that null.
        if (TicketType.TARGET_PLUGIN_TICKET.equals(ticketType)) {
            return getLayoutFieldDefMapTP(securityType);
        } else if (TicketType.TARGET_TICKET.equals(ticketType)) {
            return getLayoutFieldDefMapTM(securityType);
        } else {
            return null;
        }
    }

    public static OECustomTicket getGlobalPrefCustomTicket(final TicketType ticketType, final SecurityType securityType) {
        // Same dispatch as getLayoutFieldDefMap; for a TP or TM ticket type the helpers fall back
        // to a legacy ticket, so null comes back only for any other ticket type.
        if (TicketType.TARGET_PLUGIN_TICKET.equals(ticketType)) {
            return getGlobalPrefCustomTicketTP(securityType);
        } else if (TicketType.TARGET_TICKET.equals(ticketType)) {
            return getGlobalPrefCustomTicketTM(securityType);
        } else {
            return null;
        }
    }

    public static List<OECustomTicket> getExampleCustomTickets(final TicketType ticketType, final SecurityType securityType) {
        // Returns null for an unsupported ticket type, but an empty list when the ticket type is
        // supported and the security type is neither options nor stock or futures.
        if (TicketType.TARGET_PLUGIN_TICKET.equals(ticketType)) {
            return getExampleCustomTicketsTP(securityType);
        } else if (TicketType.TARGET_TICKET.equals(ticketType)) {
            return getExampleCustomTicketsTM(securityType);
        } else {
            return null;
        }
    }

    //***************************************************************************************************************************
    // TARGET PLUGIN TICKET METHODS
    //***************************************************************************************************************************
    private static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMapTP(final SecurityType securityType) {
        // The plugin ticket delegates map building to TargetDetailPanel, passing the security type
        // through unchanged, unlike the TM path, which picks a panel class itself.
        return TargetDetailPanel.getLayoutFieldDefMap(securityType);
    }

    private static OECustomTicket getGlobalPrefCustomTicketTP(final SecurityType securityType) {
        OECustomTicket customTicket = null;

        // With no global preferences object, the lookup is skipped and the legacy ticket is used.
        final TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();
        if (prefs != null) {

            // Options types read the options style and key pair; every other type, including
            // futures and null, reads the stock pair.
            if (isOptions(securityType)) {
                final String ticketStyle = prefs.getOptionsTicketStyleTP();
                final String ticketKey   = prefs.getOptionsTicketKeyTP();
                // Both style and key must be non-null and non-empty; for example style "Custom"
                // with key "" fails here and leads to the legacy fallback.
                final boolean haveTypeAndKey = ticketStyle != null && !ticketStyle.isEmpty() && ticketKey != null && !ticketKey.isEmpty();

                // The style must be "custom" ignoring case; any other style, such as "standard",
                // leaves customTicket null even when a key is present.
                if (haveTypeAndKey && "custom".equalsIgnoreCase(ticketStyle)) {
                    customTicket = OECustomTicketUtil.getCustomTicketFromKey(ticketKey);
                }
            }
            else {
                final String ticketStyle = prefs.getStockTicketStyleTP();
                final String ticketKey   = prefs.getStockTicketKeyTP();
                final boolean haveTypeAndKey = ticketStyle != null && !ticketStyle.isEmpty() && ticketKey != null && !ticketKey.isEmpty();

                if (haveTypeAndKey && "custom".equalsIgnoreCase(ticketStyle)) {
                    customTicket = OECustomTicketUtil.getCustomTicketFromKey(ticketKey);
                }
            }
        }

        // If no custom ticket was found, use the corresponding legacy custom ticket
        if (customTicket == null) {
            // Tests the same two types as isOptions, so the fallback matches the branch used for
            // the preference lookup above.
            if (securityType == SecurityType.TARGET_OPTIONS || securityType == SecurityType.OPTIONS) {
                customTicket = getOptionsTicketLegacyTP();
            }
            else {
                customTicket = getStockTicketLegacyTP();
            }
        }

        return customTicket;
    }

    private static List<OECustomTicket> getExampleCustomTicketsTP(final SecurityType securityType) {
        // Offset and counter give each example a distinct negative key: stock or futures get
        // "-5501" and "-5502", options add 100 to the offset and get "-5601" and "-5602"; the TM
        // method uses 5000 as its base.
        int       exampleOffset  = 5500;
        int       exampleNumber = 1;
        int       key;

        final List<OECustomTicket> list = new ArrayList<OECustomTicket>();
        // Example first, legacy second; that order fixes both the key and the "Example N" number
        // each ticket receives.
        if (isStockOrFutures(securityType)) {
            list.add(getStockTicketExampleTP());
            list.add(getStockTicketLegacyTP());
        } else if (isOptions(securityType)) {
            exampleOffset += 100;
            list.add(getOptionsTicketExampleTP());
            list.add(getOptionsTicketLegacyTP());
        }

        for (final OECustomTicket ticket : list) {
            // Worked trace for stock: exampleNumber 1 gives -(5500 + 1) = -5501 for the example
            // ticket, then 2 gives -5502 for the legacy ticket.
            key = -(exampleOffset + exampleNumber);
            ticket.setTicketKey(Integer.toString(key));
            ticket.setSystemTicket(true);
            // Replaces the TARGET_STOCK or TARGET_OPTIONS set by the getters with the caller's
            // security type, so a FUTURES request yields tickets marked FUTURES.
            ticket.setSecurityType(securityType);
            ticket.setTicketType(TicketType.TARGET_PLUGIN_TICKET);
            exampleNumber++;
        }

        // Set the display names of the system tickets
        final List<OECustomTicket> copyList = new ArrayList<OECustomTicket>();
        exampleNumber = 1;
        for (final OECustomTicket ticket : list) {
            // The cast is needed because clone() is declared to return Object.
            final OECustomTicket copy = (OECustomTicket) ticket.clone();
            copyList.add(copy);
            final String name = copy.getTicketName();
            // With a name, the stock example becomes "Example 1 - Stock/Futures Target Plugin"; an
            // empty name would give just "Example 1".
            if (Util.isNotEmpty(name)) {
                copy.setTicketName("Example " + Integer.toString(exampleNumber) + " - " + name);
            } else {
                copy.setTicketName("Example " + Integer.toString(exampleNumber));
            }
            exampleNumber++;
        }

        return copyList;
    }

    private static OECustomTicket getStockTicketLegacyTP() {
        // The builder sets "Target Plugin (Legacy)" as the name, which is replaced on the next
        // line, so the name seen by callers comes from here.
        final OECustomTicket ticket = createStockLegacyTP();
        ticket.setTicketName("Stock/Futures Target Plugin (Legacy)");
        // The key from initTicketKey is replaced by the negative example key when this ticket goes
        // through getExampleCustomTicketsTP, but kept when it is the preference fallback.
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_STOCK);
        ticket.setTicketType(TicketType.TARGET_PLUGIN_TICKET);
        return ticket;
    }
    private static OECustomTicket getStockTicketExampleTP() {
        final OECustomTicket ticket = createStockExampleTP();
        ticket.setTicketName("Stock/Futures Target Plugin");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_STOCK);
        ticket.setTicketType(TicketType.TARGET_PLUGIN_TICKET);
        return ticket;
    }
    private static OECustomTicket getOptionsTicketLegacyTP() {
        final OECustomTicket ticket = createOptionsLegacyTP();
        ticket.setTicketName("Options Target Plugin (Legacy)");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_OPTIONS);
        ticket.setTicketType(TicketType.TARGET_PLUGIN_TICKET);
        return ticket;
    }
    private static OECustomTicket getOptionsTicketExampleTP() {
        final OECustomTicket ticket = createOptionsExampleTP();
        ticket.setTicketName("Options Target Plugin");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_OPTIONS);
        ticket.setTicketType(TicketType.TARGET_PLUGIN_TICKET);
        return ticket;
    }

    /**
     * Builds the TP legacy stock layout row by row; the options version below differs only by the
     * open/close position field in the first row.
     */
    private static CustomRowTicket createStockLegacyTP() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Target Plugin (Legacy)");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_QUANTITY_CALCULATOR, CTF_TARGET_PRICE_FIELD, CTF_TARGET_PORTFOLIO, CTF_TARGET_HEDGE});
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        // Without urgency, notes and reference ID share one filled row; with urgency, reference ID
        // and urgency form a left-aligned row and internal notes get their own filled row below
        // it.
        if (!isAllowTargetUrgency()) {
            rowKeysList.add(new String [] {CTF_INTERNAL_NOTES, CTF_REF_ID_FIELD});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        else {
            rowKeysList.add(new String [] {CTF_REF_ID_FIELD, CTF_TARGET_URGENCY});
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");

            rowKeysList.add(new String [] {CTF_INTERNAL_NOTES});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        // External notes and the five custom fields are each appended as a separate filled row, in
        // that order, only when their feature gate is on.
        if (isAllowExternalNotesFeature()) {
            rowKeysList.add(new String [] {CTF_EXTERNAL_NOTES});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        if (isAllowCustomTargetFieldsFeature()) {
            rowKeysList.add(new String [] {CTF_TARGET_CUSTOM1, CTF_TARGET_CUSTOM2, CTF_TARGET_CUSTOM3, CTF_TARGET_CUSTOM4, CTF_TARGET_CUSTOM5});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }

        // Rows are added to the ticket in the order they were pushed onto the lists, which is
        // their display order.
        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        // Plugin and manager layouts built in this class all turn off both the button bar and the
        // expert panel.
        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    private static CustomRowTicket createStockExampleTP() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Simple Target Plugin");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        // The simple stock layout is one left-aligned row: size and target price, plus urgency
        // when that gate allows it.
        if (isAllowTargetUrgency()) {
            rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_TARGET_PRICE_FIELD, CTF_TARGET_URGENCY});
        }
        else {
            rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_TARGET_PRICE_FIELD});
        }
        // Only one row exists in either branch, so one alignment of each kind keeps the lists the
        // same length.
        rowAlignmentsList.add("left");
        verticalAlignmentsList.add("fill");

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    /**
     * Same row logic as createStockLegacyTP, with CTF_POSITION_OPEN_CLOSE appended to the first
     * row.
     */
    private static CustomRowTicket createOptionsLegacyTP() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Target Plugin (Legacy)");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_QUANTITY_CALCULATOR, CTF_TARGET_PRICE_FIELD, CTF_TARGET_PORTFOLIO, CTF_TARGET_HEDGE, CTF_POSITION_OPEN_CLOSE});
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        if (!isAllowTargetUrgency()) {
            rowKeysList.add(new String [] {CTF_INTERNAL_NOTES, CTF_REF_ID_FIELD});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        else {
            rowKeysList.add(new String [] {CTF_REF_ID_FIELD, CTF_TARGET_URGENCY});
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");

            rowKeysList.add(new String [] {CTF_INTERNAL_NOTES});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        if (isAllowExternalNotesFeature()) {
            rowKeysList.add(new String [] {CTF_EXTERNAL_NOTES});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        if (isAllowCustomTargetFieldsFeature()) {
            rowKeysList.add(new String [] {CTF_TARGET_CUSTOM1, CTF_TARGET_CUSTOM2, CTF_TARGET_CUSTOM3, CTF_TARGET_CUSTOM4, CTF_TARGET_CUSTOM5});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    /**
     * Builds the same single-row layout as createStockExampleTP; only the getter that wraps it
     * sets a different name and security type.
     */
    private static CustomRowTicket createOptionsExampleTP() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Simple Target Plugin");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        if (isAllowTargetUrgency()) {
            rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_TARGET_PRICE_FIELD, CTF_TARGET_URGENCY});
        }
        else {
            rowKeysList.add(new String [] {CTF_SIZE_FIELD, CTF_TARGET_PRICE_FIELD});
        }
        rowAlignmentsList.add("left");
        verticalAlignmentsList.add("fill");

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    //***************************************************************************************************************************
    // TARGET MANAGER TICKET METHODS
    //***************************************************************************************************************************
    private static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMapTM(final SecurityType securityType) {
        // Starts as null and stays null when the type is neither options nor stock or futures, so
        // callers can receive null here.
        Map<String, OECustomTicketLayoutField> fieldDefMap = null;

        // Options use the TargetOptionsPanel map, stock and futures share the TargetEquitiesPanel
        // map.
        if (isOptions(securityType)) {
            fieldDefMap = TargetOptionsPanel.getLayoutFieldDefMap();
        } else if (isStockOrFutures(securityType)) {
            fieldDefMap = TargetEquitiesPanel.getLayoutFieldDefMap();
        }

        return fieldDefMap;
    }

    private static OECustomTicket getGlobalPrefCustomTicketTM(final SecurityType securityType) {
        OECustomTicket customTicket = null;

        // Same preference logic as the TP method, but it reads the TM style and key getters.
        final TargetCustomTicketPrefs prefs = TargetCustomTicketPrefs.getGlobalPrefs();
        if (prefs != null) {

            if (isOptions(securityType)) {
                final String ticketStyle = prefs.getOptionsTicketStyleTM();
                final String ticketKey   = prefs.getOptionsTicketKeyTM();
                // Requires both style and key to be non-null and non-empty before any lookup is
                // tried.
                final boolean haveTypeAndKey = ticketStyle != null && !ticketStyle.isEmpty() && ticketKey != null && !ticketKey.isEmpty();

                // Style "CUSTOM" with key "42" triggers getCustomTicketFromKey("42"); any other
                // style skips the lookup and falls back to a legacy ticket.
                if (haveTypeAndKey && "custom".equalsIgnoreCase(ticketStyle)) {
                    customTicket = OECustomTicketUtil.getCustomTicketFromKey(ticketKey);
                }
            }
            else {
                final String ticketStyle = prefs.getStockTicketStyleTM();
                final String ticketKey   = prefs.getStockTicketKeyTM();
                final boolean haveTypeAndKey = ticketStyle != null && !ticketStyle.isEmpty() && ticketKey != null && !ticketKey.isEmpty();

                if (haveTypeAndKey && "custom".equalsIgnoreCase(ticketStyle)) {
                    customTicket = OECustomTicketUtil.getCustomTicketFromKey(ticketKey);
                }
            }
        }

        // If no custom ticket was found, use the corresponding legacy custom ticket
        if (customTicket == null) {
            // Uses isOptions here, while the TP method writes the same two comparisons out inline;
            // both treat futures and null as stock.
            if (isOptions(securityType)) {
                customTicket = getOptionsLegacyTM();
            }
            else {
                customTicket = getStockLegacyTM();
            }
        }

        return customTicket;
    }

    private static List<OECustomTicket> getExampleCustomTicketsTM(final SecurityType securityType) {
        // TM keys: stock or futures get "-5001" and "-5002", options add 100 and get "-5101" and
        // "-5102", so they stay apart from the TP keys that start at 5500.
        int       exampleOffset  = 5000;
        int       exampleNumber = 1;
        int       key;

        final List<OECustomTicket> list = new ArrayList<OECustomTicket>();
        if (isStockOrFutures(securityType)) {
            list.add(getStockExampleTM());
            list.add(getStockLegacyTM());
        } else if (isOptions(securityType)) {
            // The increment happens before the loop, so both options tickets take the 5100 base.
            exampleOffset += 100;
            list.add(getOptionsExampleTM());
            list.add(getOptionsLegacyTM());
        }

        for (final OECustomTicket ticket : list) {
            // Worked trace for options: -(5100 + 1) = -5101 for the example, then -(5100 + 2) =
            // -5102 for the legacy ticket.
            key = -(exampleOffset + exampleNumber);
            ticket.setTicketKey(Integer.toString(key));
            ticket.setSystemTicket(true);
            ticket.setSecurityType(securityType);
            // Marks every returned ticket as a target manager ticket whatever the getter set
            // before.
            ticket.setTicketType(TicketType.TARGET_TICKET);
            exampleNumber++;
        }

        // Set the display names of the system tickets
        final List<OECustomTicket> copyList = new ArrayList<OECustomTicket>();
        exampleNumber = 1;
        for (final OECustomTicket ticket : list) {
            // Display names are changed only on the clones, so the example number is added to the
            // returned tickets and not to the originals.
            final OECustomTicket copy = (OECustomTicket) ticket.clone();
            copyList.add(copy);
            final String name = copy.getTicketName();
            if (Util.isNotEmpty(name)) {
                // For example "Stock/Futures/FX Target (Legacy)" in second place becomes "Example
                // 2 - Stock/Futures/FX Target (Legacy)".
                copy.setTicketName("Example " + Integer.toString(exampleNumber) + " - " + name);
            } else {
                copy.setTicketName("Example " + Integer.toString(exampleNumber));
            }
            exampleNumber++;
        }

        return copyList;
    }

    private static OECustomTicket getStockExampleTM() {
        // Each TM getter sets the name, initial key, security type and ticket type on a freshly
        // built layout, so every call returns a new ticket object.
        final OECustomTicket ticket = createStockExampleTM();
        ticket.setTicketName("Stock/Futures/FX Target");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_STOCK);
        ticket.setTicketType(TicketType.TARGET_TICKET);
        return ticket;
    }
    private static OECustomTicket getStockLegacyTM() {
        final OECustomTicket ticket = createStockLegacyTM();
        ticket.setTicketName("Stock/Futures/FX Target (Legacy)");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_STOCK);
        ticket.setTicketType(TicketType.TARGET_TICKET);
        return ticket;
    }
    private static OECustomTicket getOptionsLegacyTM() {
        final OECustomTicket ticket = createOptionsLegacyTM();
        ticket.setTicketName("Options Target (Legacy)");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_OPTIONS);
        ticket.setTicketType(TicketType.TARGET_TICKET);
        return ticket;
    }
    private static OECustomTicket getOptionsExampleTM() {
        final OECustomTicket ticket = createOptionsExampleTM();
        ticket.setTicketName("Options Target");
        ticket.initTicketKey(true);
        ticket.setSecurityType(SecurityType.TARGET_OPTIONS);
        ticket.setTicketType(TicketType.TARGET_TICKET);
        return ticket;
    }

    /**
     * Builds the TM legacy stock layout: a trade type row, three fixed field rows, then optional
     * rows for urgency, references with external notes, and the five custom fields.
     */
    private static CustomRowTicket createStockLegacyTM() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Stock/Futures/FX Target (Legacy)");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        // Gates are read once into locals so every branch below sees the same values even if
        // master user state changes during the build.
        final boolean allowExternalNotesFeature      = isAllowExternalNotesFeature();
        final boolean allowCustomTargetFieldsFeature = isAllowCustomTargetFieldsFeature();
        final boolean allowUserRefStratRefFeature    = isAllowUserRefStratRefFeature();
        final boolean allowTargetUrgency             = isAllowTargetUrgency();

        // First row: trade type combo, split, and add/remove target control, filled across the
        // width.
        rowKeysList.add(new String[] { CTF_TRADE_TYPE_COMBOBOX, CTF_SPLIT, CTF_ADD_REMOVE_TARGET });
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        // Three rows are pushed in a batch and their alignments after them; the lists stay aligned
        // because three of each kind are added, and any row added here needs its own alignment
        // entries too.
        rowKeysList.add(new String[] { CTF_SIZE_FIELD, CTF_QUANTITY_CALCULATOR, CTF_SYMBOL_FIELD, CTF_TARGET_PRICE_FIELD, CTF_ACCOUNT_FIELD, CTF_TARGET_ENTERED_BY });
        rowKeysList.add(new String[] { CTF_INTERNAL_NOTES, CTF_SPACER, CTF_TARGET_HEDGE, CTF_REF_ID_FIELD });
        rowKeysList.add(new String[] { CTF_TARGET_PORTFOLIO, CTF_CURRENCY, CTF_EXPIRE_FIELD });
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");

        // The urgency row comes before the reference and notes row, so when both are present
        // urgency shows above it.
        if (allowTargetUrgency) {
            rowKeysList.add(new String[] { CTF_TARGET_URGENCY });
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");
        }

        // The external notes field is only displayed if the feature is allowed
        if( allowExternalNotesFeature && allowUserRefStratRefFeature ) {
            rowKeysList.add(new String[] { CTF_TARGET_USERNAME_REF, CTF_TARGET_STRATEGY_REF, CTF_SPACER, CTF_EXTERNAL_NOTES });
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        } else if( allowUserRefStratRefFeature ) {
            rowKeysList.add(new String[] { CTF_TARGET_USERNAME_REF, CTF_TARGET_STRATEGY_REF });
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");
        } else if( allowExternalNotesFeature ) {
            rowKeysList.add(new String[] { CTF_EXTERNAL_NOTES });
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");
        }

        // The custom fields row, when present, is always the last row of this layout.
        if (allowCustomTargetFieldsFeature) {
            rowKeysList.add(new String[] { CTF_TARGET_CUSTOM1, CTF_TARGET_CUSTOM2, CTF_TARGET_CUSTOM3, CTF_TARGET_CUSTOM4,
                    CTF_TARGET_CUSTOM5 });
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    /**
     * The simple TM stock layout has two fixed filled rows and no feature-gated rows, so it does
     * not depend on the master user.
     */
    private static CustomRowTicket createStockExampleTM() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Stock/Futures/FX Target");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        // Trade type, symbol, size, target price and account share the first row; notes and
        // reference ID, split by a spacer, form the second.
        rowKeysList.add(new String[] { CTF_TRADE_TYPE_COMBOBOX, CTF_SYMBOL_FIELD, CTF_SIZE_FIELD, CTF_TARGET_PRICE_FIELD, CTF_ACCOUNT_FIELD });
        rowKeysList.add(new String[] { CTF_INTERNAL_NOTES, CTF_SPACER, CTF_REF_ID_FIELD });
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    /**
     * Builds the TM legacy options layout: option contract fields are spread over three rows, and
     * currency and expiry are combined with notes and references according to the gates.
     */
    private static CustomRowTicket createOptionsLegacyTM() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Options Target (Legacy)");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        final boolean allowExternalNotesFeature      = isAllowExternalNotesFeature();
        final boolean allowCustomTargetFieldsFeature = isAllowCustomTargetFieldsFeature();
        final boolean allowUserRefStratRefFeature    = isAllowUserRefStratRefFeature();
        final boolean allowTargetUrgency             = isAllowTargetUrgency();

        // Same first row as the legacy stock layout.
        rowKeysList.add(new String[] { CTF_TRADE_TYPE_COMBOBOX, CTF_SPLIT, CTF_ADD_REMOVE_TARGET });
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        // Row two holds the option contract (size, symbol, expiration, strike, call/put,
        // open/close); row three the price, account, portfolio, reference ID and equity position.
        rowKeysList.add(new String[] { CTF_SIZE_FIELD, CTF_SYMBOL_FIELD, CTF_EXPIRATION_FIELD, CTF_STRIKE_FIELD, CTF_CALL_PUT_BUTTON, CTF_POSITION_OPEN_CLOSE });
        rowKeysList.add(new String[] { CTF_TARGET_PRICE_FIELD, CTF_ACCOUNT_FIELD, CTF_TARGET_PORTFOLIO, CTF_REF_ID_FIELD, CTF_EQUITY_POSITION });
        rowKeysList.add(new String[] { CTF_TARGET_HEDGE, CTF_SPACER, CTF_INTERNAL_NOTES, CTF_SPACER, CTF_TARGET_ENTERED_BY });
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");

        // With both features, currency and expiry get their own left-aligned row, then references
        // and external notes a filled row; two rows need two alignments of each kind, pushed in
        // that order.
        if( allowExternalNotesFeature && allowUserRefStratRefFeature ) {
            rowKeysList.add(new String [] {CTF_CURRENCY, CTF_EXPIRE_FIELD});
            rowKeysList.add(new String[] { CTF_TARGET_USERNAME_REF, CTF_TARGET_STRATEGY_REF, CTF_SPACER, CTF_EXTERNAL_NOTES });
            rowAlignmentsList.add("left");
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        else if( allowExternalNotesFeature ) {
            // With only external notes, currency and expiry share one filled row with the notes,
            // separated by a spacer.
            rowKeysList.add(new String[] { CTF_CURRENCY, CTF_EXPIRE_FIELD, CTF_SPACER, CTF_EXTERNAL_NOTES });
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        else if( allowUserRefStratRefFeature ) {
            // With only references, currency, expiry and both reference fields share one filled
            // row.
            rowKeysList.add(new String [] {CTF_CURRENCY, CTF_EXPIRE_FIELD, CTF_TARGET_USERNAME_REF, CTF_TARGET_STRATEGY_REF});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        else {
            // With neither feature, currency and expiry stand alone in a left-aligned row; every
            // branch adds this pair, so currency and expiry always appear.
            rowKeysList.add(new String [] {CTF_CURRENCY, CTF_EXPIRE_FIELD});
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");
        }

        // Unlike the stock legacy layout, urgency is placed after the currency and reference rows
        // here.
        if (allowTargetUrgency) {
            rowKeysList.add(new String[] { CTF_TARGET_URGENCY });
            rowAlignmentsList.add("left");
            verticalAlignmentsList.add("fill");
        }

        if (allowCustomTargetFieldsFeature) {
            rowKeysList.add(new String [] {CTF_TARGET_CUSTOM1, CTF_TARGET_CUSTOM2, CTF_TARGET_CUSTOM3, CTF_TARGET_CUSTOM4, CTF_TARGET_CUSTOM5});
            rowAlignmentsList.add("fill");
            verticalAlignmentsList.add("fill");
        }
        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }

    /**
     * Builds the simple TM options layout: a left-aligned trade type row, then three filled rows
     * with spacers, and no gated rows.
     */
    private static CustomRowTicket createOptionsExampleTM() {
        final CustomRowTicket ticket = new CustomRowTicket();
        ticket.setTicketName("Options Target");

        // Define the fields in each row and the alignment for each row
        final List<String[]> rowKeysList          = new ArrayList<String[]>();
        final List<String>   rowAlignmentsList    = new ArrayList<String>();
        final List<String>   verticalAlignmentsList = new ArrayList<String>();

        // The first row's alignment is pushed at once, before the next three rows, so index 0 of
        // the alignment lists belongs to this row.
        rowKeysList.add(new String[] { CTF_TRADE_TYPE_COMBOBOX });
        rowAlignmentsList.add("left");
        verticalAlignmentsList.add("fill");
        // Spacers group the symbol apart from the contract fields and the open/close position from
        // the call/put button.
        rowKeysList.add(new String[] { CTF_SYMBOL_FIELD, CTF_SPACER, CTF_EXPIRATION_FIELD, CTF_STRIKE_FIELD,
                CTF_CALL_PUT_BUTTON, CTF_SPACER, CTF_POSITION_OPEN_CLOSE });
        // Size and target price come before a split, then account and equity position, separated
        // by spacers.
        rowKeysList.add(new String[] { CTF_SIZE_FIELD, CTF_SPACER, CTF_TARGET_PRICE_FIELD, CTF_SPLIT, CTF_ACCOUNT_FIELD,
                CTF_SPACER, CTF_EQUITY_POSITION });
        rowKeysList.add(new String[] { CTF_INTERNAL_NOTES, CTF_SPACER, CTF_REF_ID_FIELD });
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        rowAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");
        verticalAlignmentsList.add("fill");

        for (int row = 0; row < rowKeysList.size(); row++) {
            ticket.addRowKeys(rowKeysList.get(row));
            ticket.addRowAlignment(rowAlignmentsList.get(row));
            ticket.addRowVerticalAlignment(verticalAlignmentsList.get(row));
        }

        ticket.setHasButtonBar(false);
        ticket.setHasExpertPanel(false);

        return ticket;
    }
}
