/*
 * Builds one account's data from an OEMessage: names, company details, account-type options,
 * flags, and three per-security commission objects. It then picks the commission evaluator that
 * applies to an order. The constructor reads each field by number and uses a default when the
 * field is absent. When the message names a commission schedule found in the master user's
 * settings, matching schedule rules take precedence; otherwise getCommissionEvaluator falls back
 * to the stock, options or futures data built in the constructor. The no-argument constructor
 * makes a placeholder with -99 markers and no commission data.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderFlag;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Commission info is held within account data
 * It stores settings list returned from OItemp86,
 * and provides access to the commission data info,
 * ABStocksCommissionData, ABOptionsCommissionData and ABFuturesCommissionData
 */
public class ABCommissionInfo {

    /**
     * Stays 0 when the message has no field 60, and is -99 for the empty account.
     */
    private int accountNumber;
    private String lName;
    private String sName;
    private String primaryCompanyName;
    private String secondaryCompanyName;
    private String secondaryCompanyNumber;
    private boolean defaultAccount;
    /**
     * Filled from the bit mask in field 87; getSupportedAccountTypes adds the four defaults into
     * this same list when it is empty.
     */
    private final List<Integer> supportedAccountTypes = new ArrayList<>();
    private int defaultAccountType;
    private boolean discretionaryFlag;
    private int methodType;
    private boolean solicitedType;
    private boolean isTradingAccount;
    private boolean isIAPAccount;
    private boolean hasDefaultPayRep;
    private boolean giveUpAccount;
    private String defaultPayRep;
    private String keyNode;

    /**
     * Set true only when the named schedule is found in the settings; getCommissionRule also
     * requires selectedCommissionSchedule to be non-null.
     */
    private boolean useCommissionSchedule = false;
    private CommissionSchedule selectedCommissionSchedule = null;

    /**
     * Left null by the message constructor when field 812 is absent; the empty account sets -99.
     */
    private Integer positionAccountNumber;

    private final ABStocksCommissionData stockCommissions;
    private final ABOptionsCommissionData optionsCommissions;
    private final ABFuturesCommissionData futuresCommissions;

    /**
     * The field setters other than setPositionAccount call message.findField directly, so a null
     * message throws NullPointerException. The commission data objects are built before the
     * schedule lookup, and getCommissionEvaluator falls back to them when no rule matches.
     */
    public ABCommissionInfo(String pKeyNode, OEMessage message, boolean isTradingAccount) {

        setAccountNumber(message);
        setLongName(message);
        setShortName(message);
        setDefaultAccount(message);
        setSupportedAccountTypes(message);
        setDefaultAccountType(message);
        setSolicitedType(message);
        setDiscretionaryType(message);
        setMethodType(message);
        setTradingAccount(isTradingAccount);
        setPrimaryCompany(message);
        setSecondaryCompanyNumber(message);
        setSecondaryCompanyName(message);
        setRefNode(pKeyNode);

        stockCommissions = new ABStocksCommissionData(message);
        optionsCommissions = new ABOptionsCommissionData(message);
        futuresCommissions = new ABFuturesCommissionData(message);

        setCommissionScheduleInfo(message);

        setPositionAccount(message);
        setIsIAPAccount(message);
        setDefaultPayRep(message);
        setIsGiveUpAccount(message);
    }

    /**
     * Empty Account
     */
    public ABCommissionInfo() {
        // -99 marks the empty account. useCommissionSchedule starts false and the commission data
        // is null, so getCommissionEvaluator returns null here for every input.
        accountNumber = -99;
        lName = null;
        sName = null;
        primaryCompanyName = null;
        secondaryCompanyName = null;
        secondaryCompanyNumber = null;
        defaultAccountType = -99;
        defaultAccount = false;
        discretionaryFlag = false;
        methodType = -99;
        solicitedType = false;
        isTradingAccount = false;
        keyNode = null;
        positionAccountNumber = -99;

        stockCommissions = null;
        optionsCommissions = null;
        futuresCommissions = null;
    }

    //positions
    private void setPositionAccount(OEMessage message) {
        if (message != null) {
            OEFieldLong positionAccountField = message.getLong(812);
            if (positionAccountField != null) {
                setPositionAccountNumber(positionAccountField.getInteger());
            }
        }
    }

    public boolean hasDefaultPayRep() {
        return hasDefaultPayRep;
    }

    private void setDefaultPayRep(OEMessage message) {
        // Starts as an empty string so the trim check below works when field 1249 is absent.
        defaultPayRep = "";
        OEFieldString sField = (OEFieldString) message.findField(1249);
        if (sField != null)
            defaultPayRep = sField.getString();

        // A pay rep made only of whitespace counts as none, yet defaultPayRep keeps the untrimmed
        // string.
        if (defaultPayRep.trim().equals(""))
            hasDefaultPayRep = false;
        else
            hasDefaultPayRep = true;
    }

    public String getDefaultPayRep() {
        return defaultPayRep;
    }

    private void setIsIAPAccount(OEMessage message) {
        isIAPAccount = false;
        OEFieldBoolean bField = (OEFieldBoolean) message.findField(1248);
        if (bField != null)
            isIAPAccount = bField.getBoolean();
    }

    public boolean isIAPAccount() {
        return isIAPAccount;
    }

    protected void setRefNode(String val) {
        keyNode = val;
    }

    public boolean isSame(ABCommissionInfo abCommissionInfo) {
        return null != abCommissionInfo
                && isSame(abCommissionInfo.getLongName(), abCommissionInfo.getShortName(), abCommissionInfo.getAccountNumber());
    }

    public boolean isSame(String longName, String shortName, int accountNum) {
        // Requires the same account number plus case-insensitive long and short names. A null long
        // name on either side gives false. getShortName is never null, so the last comparison
        // cannot throw.
        return getAccountNumber() == accountNum && getLongName() != null && getLongName().equalsIgnoreCase(longName) && getShortName().equalsIgnoreCase(shortName);
    }

    public String getRefNode() {
        return keyNode;
    }

    protected void setPrimaryCompany(OEMessage message) {
        // Company fields default to an empty string, unlike the names, which stay null when their
        // fields are absent.
        primaryCompanyName = "";
        OEFieldString sField = (OEFieldString) message.findField(557);
        if (sField != null)
            primaryCompanyName = sField.getString();
    }

    public String getPrimaryCompany() {
        return primaryCompanyName;
    }

    protected void setSecondaryCompanyNumber(OEMessage message) {
        secondaryCompanyNumber = "";
        OEFieldString sField = (OEFieldString) message.findField(550);
        if (sField != null)
            secondaryCompanyNumber = sField.getString();
    }

    public String getSecondaryCompanyNumber() {
        return secondaryCompanyNumber;
    }

    protected void setSecondaryCompanyName(OEMessage message) {
        secondaryCompanyName = "";
        OEFieldString sField = (OEFieldString) message.findField(561);
        if (sField != null)
            secondaryCompanyName = sField.getString();
    }

    public String getSecondaryCompanyName() {
        return secondaryCompanyName;
    }

    protected void setTradingAccount(boolean isTrading) {
        isTradingAccount = isTrading;
    }

    public boolean getTradingAccount() {
        return isTradingAccount;
    }

    protected void setAccountNumber(OEMessage message) {
        OEFieldLong acctNum = (OEFieldLong) message.findField(60);
        if (acctNum != null)
            accountNumber = acctNum.getInteger();
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public boolean hasAccount(int accountNumber) {
        return this.accountNumber == accountNumber;
    }

    public String getLongName() {
        return lName;
    }

    protected void setLongName(OEMessage message) {
        OEFieldString sField = (OEFieldString) message.findField(24);
        if (sField != null)
            lName = sField.getString();
    }

    protected void setShortName(OEMessage message) {
        OEFieldString nameField = (OEFieldString) message.findField(145);
        if (nameField != null)
            sName = nameField.getString();
        else {
            // Without field 145 the short name falls back to field 24, the field the long name
            // comes from; if both are absent sName stays null.
            nameField = (OEFieldString) message.findField(24);
            if (nameField != null)
                sName = nameField.getString();
        }
    }

    /**
     * Unlike getShortName this does not fall back to the long name, so it can be empty while
     * getShortName is not.
     */
    public String getDisplayName() {
        String result = "";
        if (sName != null && sName.length() > 0)
            result = sName;
        return result;
    }

    /**
     * Prefers the short name, then the long name, else an empty string; never null, which isSame
     * and toString rely on.
     */
    public String getShortName() {
        String result = "";
        if (sName != null && !sName.isEmpty())
            result = sName;
        else if (lName != null && !lName.isEmpty())
            result = lName;
        return result;
    }

    @Override
    public String toString() {
        return getShortName();
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    private void setDefaultAccount(OEMessage message) {
        defaultAccount = false;
        // Only the presence of field 374 matters; its value is not read.
        OEFieldLong lField = (OEFieldLong) message.findField(374);
        if (lField != null)  // non-null return indicates that this is the default account
            defaultAccount = true;
    }

    private void setSupportedAccountTypes(OEMessage message) {
        supportedAccountTypes.clear();
        // Each set bit adds its value in the fixed order 1, 256, 2, 4, which also decides which
        // type comes first: a mask of 6 yields [2, 4] and 257 yields [1, 256].
        OEFieldLong field = message.getLong(87);
        if (field != null) {
            int atype = field.getInteger();
            if ((atype & 1) == 1)
                supportedAccountTypes.add(1);
            if ((atype & 256) == 256)
                supportedAccountTypes.add(256);
            if ((atype & 2) == 2)
                supportedAccountTypes.add(2);
            if ((atype & 4) == 4)
                supportedAccountTypes.add(4);
        }
    }

    public List<Integer> getSupportedAccountTypes() {
        // Filling the field itself means the defaults persist for later calls; callers get a new
        // list, so changing it leaves this one untouched.
        if (supportedAccountTypes.size() == 0) {
            // we want to send a list back, even when there isn't one for editing, fill with defaults
            supportedAccountTypes.add(1); // customer
            supportedAccountTypes.add(256); // retail customer
            supportedAccountTypes.add(2); // principal
            supportedAccountTypes.add(4); // correspondent
        }
        return new ArrayList<>(supportedAccountTypes);
    }

    public int getDefaultAccountType() {
        int defaultType = defaultAccountType;
        // This call can fill supportedAccountTypes with defaults as a side effect.
        List<Integer> supportedTypes = getSupportedAccountTypes();
        // Falls back to the first supported type when the stored default is not in the list: a
        // stored 2 with a mask of 257 returns 1. The empty account, with -99 and no types, gets
        // the filled defaults and returns 1.
        if (!supportedTypes.contains(defaultType) && supportedTypes.size() > 0)
            defaultType = supportedTypes.get(0);
        return defaultType;
    }

    private void setDefaultAccountType(OEMessage message) {
        defaultAccountType = 2;
        OEFieldLong lField = (OEFieldLong) message.findField(373);
        if (lField != null)
            defaultAccountType = lField.getInteger(); // account types values : Principle = 2, Customer = 1
    }

    public boolean getSolicitedType() {
        return solicitedType;
    }

    protected void setSolicitedType(OEMessage message) {
        solicitedType = false;
        OEFieldOrderFlag orderFlag = (OEFieldOrderFlag) message.findField(127);
        if (orderFlag != null)
            solicitedType = orderFlag.isSolicited();
    }

    public boolean getDiscretionaryType() {
        return discretionaryFlag;
    }

    protected void setDiscretionaryType(OEMessage message) {
        discretionaryFlag = false;
        OEFieldBoolean bField = (OEFieldBoolean) message.findField(507);
        if (bField != null)
            discretionaryFlag = bField.getBoolean();
    }

    public int getMethodType() {
        return methodType;
    }

    protected void setMethodType(OEMessage message) {
        methodType = 2; // default
        OEFieldLong methodField = (OEFieldLong) message.findField(1233);
        if (methodField != null)
            methodType = methodField.getInteger();
    }

    public boolean useCommissionSchedule() {
        return useCommissionSchedule;
    }

    public void setCommissionScheduleInfo(OEMessage message) {

        // Reset first, so a message without a usable schedule name clears any schedule set by an
        // earlier call to this public method.
        useCommissionSchedule = false;
        selectedCommissionSchedule = null;

        OEField commissionScheduleNameField = message.findField(676);

        if (commissionScheduleNameField != null) {
            String commissionScheduleName = ((OEFieldString) commissionScheduleNameField).getDisplayString();

            if (commissionScheduleName != null && commissionScheduleName.length() > 0) {
                // The name from field 676 is trimmed only for the settings lookup. The schedule
                // object comes from CommissionScheduleMap, keyed by the settings entry's "Name"
                // value, and getCommissionRule checks it for null before use.
                SettingsCollection commissionSchedules = UserData.getMasterUser().getSettingsCollection(17);

                if (commissionSchedules != null) {
                    SettingsData commissionScheduleSettings = commissionSchedules.get(commissionScheduleName.trim());

                    if (commissionScheduleSettings != null) {
                        useCommissionSchedule = true;
                        selectedCommissionSchedule = CommissionScheduleMap.getInstance().get(commissionScheduleSettings.get("Name"));
                    }
                }
            }
        }
    }

    // could be null
    public CommissionSchedule getSelectedCommissionSchedule() {
        return selectedCommissionSchedule;
    }

    public ICommissionEvaluator getCommissionEvaluator(OEMessage message) {

        OEFieldExchange exchangeField = (OEFieldExchange) message.findField(29);
        // An order without field 29 uses an empty exchange string for the schedule lookup.
        String exchange = exchangeField != null ? exchangeField.getExchangeDescription() : "";

        String destination = message.getDestination().trim();    // Trim the destination to avoid issues finding the defaults

        // Orders without field 245 are treated as stock.
        SecurityType securityType = SecurityType.STOCK;
        OEField securityTypeField = message.findField(245);
        if (securityTypeField != null) {
            securityType = SecurityType.getByOEValue(securityTypeField.getDataAsInt());
        }

        // The order's original size and entry price are used here only to test rule constraints;
        // the fallback commission data objects do not receive them.
        int size = message.findOriginalSize();

        double price = message.findEntryPrice();

        return getCommissionEvaluator(exchange, destination, securityType, size, price);
    }

    public ICommissionEvaluator getCommissionEvaluator(String exchange, String destination, SecurityType type, int size, double price) {

        ICommissionEvaluator result = getCommissionRule(exchange, destination, type, size, price);

        // default to rules based on security type, if no rule defined for this destination/exchange
        if (result == null) {
            // Any type other than option, stock or future leaves result null.
            if (type == SecurityType.OPTION) {
                result = optionsCommissions;
            }
            if (type == SecurityType.STOCK) {
                result = stockCommissions;
            }
            if (type == SecurityType.FUTURE) {
                result = futuresCommissions;
            }
        }

        return result;
    }

    public CommissionRule getCommissionRule(String exchange, String destination, SecurityType type, int size, double price) {

        CommissionRule ruleResult = null;

        if (useCommissionSchedule &&
                selectedCommissionSchedule != null) {

            List<CommissionRule> scheduleList = selectedCommissionSchedule.getRulesForExchange(exchange);

            if (scheduleList != null &&
                    scheduleList.size() > 0) {

                // A rule matches on the raw destination, on its display name from
                // OEDestinationNameMap, or on the literal "Default"; the security type must also
                // be equal.
                String destinationDisplayName = OEDestinationNameMap.getDisplayName(destination);

                // The first matching rule in list order wins, so a "Default" rule listed before a
                // specific destination rule hides it.
                for (CommissionRule rule : scheduleList) {

                    if ((rule.getDestination().equals(destination) ||
                            rule.getDestination().equals(destinationDisplayName) ||
                            rule.getDestination().equals("Default")) &&
                            rule.getSecurityType().equals(type)) {

                        // With both constraints, both must hold, and failing either skips the rule
                        // without trying the single-constraint branches. A rule with no
                        // constraints never matches. For example, a rule with only a quantity
                        // constraint is chosen when the size satisfies it, whatever the price.
                        if (rule.hasPriceConstraint() && rule.hasQuantityConstraint()) {
                            if (rule.getPriceConstraint().isSatisfied(price) &&
                                    rule.getQuantityConstraint().isSatisfied(size)) {
                                ruleResult = rule;
                                break;
                            }
                        } else if (rule.hasPriceConstraint() &&
                                rule.getPriceConstraint().isSatisfied(price)) {
                            ruleResult = rule;
                            break;
                        } else if (rule.hasQuantityConstraint() &&
                                rule.getQuantityConstraint().isSatisfied(size)) {
                            ruleResult = rule;
                            break;
                        }

                    }
                }
            }
        }

        return ruleResult;
    }


    public Integer getPositionAccountNumber() {
        return positionAccountNumber;
    }

    protected void setPositionAccountNumber(int positionAccountNumber) {
        this.positionAccountNumber = positionAccountNumber;
    }

    public ABStocksCommissionData getStockCommissions() {
        return stockCommissions;
    }

    public ABOptionsCommissionData getOptionsCommissions() {
        return optionsCommissions;
    }

    public ABFuturesCommissionData getFuturesCommissions() {
        return futuresCommissions;
    }

    private void setIsGiveUpAccount(OEMessage message) {
        giveUpAccount = false;
        OEFieldBoolean bField = (OEFieldBoolean) message.findField(1291);
        if (bField != null) {
            giveUpAccount = bField.getBoolean();
        }
    }

    public boolean isGiveUpAccount() {
        return giveUpAccount;
    }

}
