/*
 * Wraps an account message and reads its numbered fields into typed account properties: identity,
 * type and info bit flags, names, locate and prime broker lists, company and allocation data, and
 * reconciliation flags. The account number and name are read once and cached, so later field
 * changes do not alter them. Profit and loss figures and the asset value are kept only in memory
 * and pushed to the server through OEServerConnection. Equality, hashing and the reference ID all
 * derive from the account number. The object also serves as its own drag-and-drop payload through
 * Transferable.
 */
package com.rentazo.fa.data.oe;

import com.google.common.collect.ImmutableList;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

public class OEMessageAccount extends OEMessage implements Transferable{
    /**
     * Profit and loss values live only in these fields, filled by setPandL or setAndSendAllPandL
     * and never read from message fields.
     */
    private double weekPandL;
    private double monthPandL;
    private double quarterPandL;
    private double yearPandL;
    /**
     * Returned by getPandL for the AUM epoch and set alongside the P&L values.
     */
    private double assetValue = 0.0;
    /**
     * Cache for getAccountName; null until the first successful read of field 24.
     */
    private String accountName = null;
    /**
     * Cache for getAccountNumber; null until field 60 is first read, after which the stored value
     * wins even if field 60 is replaced.
     */
    private Integer accountNumber;

    /**
     * A local-JVM object flavor, so a transfer hands over this same instance rather than a
     * serialized copy.
     */
    public static final DataFlavor INFO_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Account.Information");
    static DataFlavor[] flavors = {INFO_FLAVOR};

    /**
     * Added to an account number by hashRefID, so account 0 maps to reference ID 2 and account -1
     * to 1.
     */
    public static final int OE_SERVER_OFFSET = 2;
    /**
     * Reserved account numbers; every one except ACCOUNT_NUMBER_TRACKING is zero or negative, so
     * from() never looks those up.
     */
    public static final int ACCOUNT_NUMBER_ALL = 0;
    public static final int ACCOUNT_NUMBER_TRACKING = 1;
    public static final int ACCOUNT_NUMBER_GROUP = -1;
    public static final int ACCOUNT_NUMBER_PENDING = -2;
    public static final int ACCOUNT_NUMBER_CHILD_TRACKING = -3;
    public static final int ACCOUNT_NUMBER_ALGO_GENETICS = -4;
    public static final int ACCOUNT_NUMBER_CHART_HISTORY = -5;
    public static final int ACCOUNT_NUMBER_TMS = -10;
    public static final int ACCOUNT_RESEND_REQUEST_NUMBER = -11;
    public static final int ACCOUNT_NUMBER_SDK_TRACKING = -100;

    /**
     * Bit tested in the second "~" token of a field 14342 value to mark the default locate firm.
     */
    private static final int LOCATE_DEFAULT_FLAG = 0x1;

    /**
     * Opaque attachment kept only through setSource and getSource; nothing else in this class
     * reads it.
     */
    Object sourceObject = null;

    public void setSource(Object aSourceObject) {
        sourceObject = aSourceObject;
    }

    public Object getSource() {
        return sourceObject;
    }

    /**
     * Copies the message and then runs init, so construction fails with an Exception when field
     * 87, 60 or 24 is missing or of the wrong type.
     */
    public OEMessageAccount(OEMessage aMessage) throws Exception {
        super(aMessage);
        init();
    }

    /**
     * Creates an empty message without running init, so none of the field checks apply.
     */
    public OEMessageAccount() {
        super(75);
    }


    public OEField getMessageData() {
        return getType();
    }

    /**
     * getRemainder returns the remainder value of the message  RemainderField=164
     */
    public int getRemainder() {
        // Stays -1 when field 164 is absent or is not an OEFieldLong.
        int retNum = -1;
        // lets see if we can find a remainder field
        OEField field = findField(164);
        if (field instanceof OEFieldLong) {
            retNum = ((OEFieldLong) field).getInteger();
        }
        return retNum;
    }


    /**
     * Called only for validation and to prime the number and name caches; the return values are
     * discarded.
     */
    private void init() throws Exception {
        getAccountType();
        getAccountNumber();
        getAccountName();
    }

    /**
     * For example, account 1000 gives 1002 and ACCOUNT_NUMBER_PENDING (-2) gives 0.
     */
    public static int hashRefID(int accountNumber) {
        return accountNumber + OE_SERVER_OFFSET;
    }

    public int getRefID() {
        try {
            return hashRefID(getAccountNumber());
        } catch (Exception e) {
            // When the account number cannot be read, this equals hashRefID(0).
            return OE_SERVER_OFFSET;
        }
    }

   /**
    * Returns the default Locate Company field of the account message
    */
    public String getDefaultLocateCompany() {
        String defaultLocate = null;
        // Any field 459 that is not an OEFieldString makes this cast throw ClassCastException; an
        // absent field yields null.
        OEFieldString defaultLocateField = (OEFieldString) findField(459);
        if(defaultLocateField != null){
            defaultLocate = defaultLocateField.getDataAsString();
        }
        return defaultLocate;
    }

    /**
    * Returns the Locate Company List from the account message
    */
    public List<String> getShortLocateList() {
        List<String> shortLocations = new ArrayList<String>();
        // Each field 14342 value has the form "name~flags"; only the name part is collected, in
        // field order, with duplicates kept.
        Iterator<OEField> iterator = findFieldsIterator(14342);
        while (iterator.hasNext()){
            OEField shortLocateField = iterator.next();
            String shortLocate = shortLocateField.getDataAsString();
            StringTokenizer strTokenizer = new StringTokenizer(shortLocate, "~");
            // An empty value makes nextToken throw NoSuchElementException, which this method does
            // not catch; "ABC~1" yields "ABC".
            String locateString = strTokenizer.nextToken();
            shortLocations.add(locateString);
        }
        return shortLocations;
    }

    /**
     * Returns the default locate firm field the field
     */
    public String getDefaultLocateFirm(){
        String defaultLocate = null;
        // Scans the same "name~flags" values as getShortLocateList and returns the first name
        // whose flags have LOCATE_DEFAULT_FLAG set.
        Iterator<OEField> iterator = findFieldsIterator(14342);
        while (iterator.hasNext()){
            OEField shortLocateField = iterator.next();
            String shortLocate = shortLocateField.getDataAsString();
            StringTokenizer strTokenizer = new StringTokenizer(shortLocate, "~");
            String locateString = strTokenizer.nextToken();
            int flags = 0;
            if(strTokenizer.hasMoreTokens()){
               String token = strTokenizer.nextToken();
               // A non-numeric flags token throws NumberFormatException out of this method;
               // entries with no flags token are never taken as the default.
               flags = Integer.valueOf(token).intValue();

                // For example "ABC~3" matches because 3 & 1 is 1, while "XYZ~2" does not.
                if((flags & LOCATE_DEFAULT_FLAG) > 0){
                    defaultLocate = locateString;
                    break;
                }
            }
        }
        //No flagged default found, fall back to field 460
        if(defaultLocate == null){
            // Reached only when no flagged entry exists; returns null when field 460 is also
            // absent.
            OEFieldString defaultLocateField = (OEFieldString) findField(460);
            if(defaultLocateField != null){
                defaultLocate = defaultLocateField.getDataAsString();
            }
        }
        return defaultLocate;
    }

    /**
    * Returns a Locate Company List from the account message
    */
    public List<String> getPrimeBrokerList(int exchangeID) {
        List<String> primeBrokers = new ArrayList<String>();
        List<String> baseBrokers = new ArrayList<String>();
        // Each field 14339 value is "exchangeID~broker~defaultFlag"; a flag of exactly "1" marks a
        // default broker.
        Iterator<OEField> iterator = findFieldsIterator(14339);
        
        while (iterator.hasNext()) {
            OEField primeBrokerField = iterator.next();
            String primeBroker = primeBrokerField.getDataAsString();

            try {
                // A malformed entry (missing token or non-numeric ID) is logged and skipped, so
                // one bad value does not stop the scan.
                StringTokenizer strTokenizer = new StringTokenizer(primeBroker, "~");
                String  token = strTokenizer.nextToken();                   
                int exchID = Integer.valueOf(token).intValue();
                String broker = strTokenizer.nextToken();
                
                boolean defaultBroker = false;
                token = strTokenizer.nextToken();
                if (token.equals("1")) { 
                    defaultBroker = true;
                }

                // A default broker goes to index 0, so a later default pushes an earlier one to
                // second place; a broker already listed is not added again.
                if (exchID == exchangeID) {  //active slot, default broker first
                    if ((!primeBrokers.contains(broker))) {
                        if (defaultBroker) {
                            primeBrokers.add(0,broker);
                         }
                         else {
                              primeBrokers.add(broker);
                         }
                    
                    }      
                }

                // Exchange ID 0 entries form a base list used only when no entry matches the
                // requested exchange.
                if (exchID == 0) {
                    if (!baseBrokers.contains(broker)) {
                        if (defaultBroker) {
                           baseBrokers.add(0,broker);
                        }
                        else {
                           baseBrokers.add(broker);
                        }
                        
                    }      
                }      
              
            } 
            catch (Exception e) {
                StringOut.println("Exception processing prime broker: " + primeBroker);
            }
        }
        // For example, with "5~A~0", "5~B~1" and "0~C~1", exchange 5 gives [B, A] and exchange 7
        // gives [C]; with no matches at all the result is empty.
        if (primeBrokers.size() != 0) {
            return primeBrokers;
        }
        else {
           return baseBrokers; 
        }
    }

    /**
    * Returns the DefaultLocatePrimeBroker field from the account message
    */
    public String getDefaultLocatePrimeBroker(int exchangeID) {
        String fallbackBroker = "";
        String defaultBaseBroker = "";
        // Unlike getPrimeBrokerList, entries are not guarded, so a malformed value throws out of
        // this method.
        Iterator<OEField> iterator = findFieldsIterator(14339);

        while (iterator.hasNext()) {
            OEField primeBrokerField = iterator.next();
            String primeBroker = primeBrokerField.getDataAsString();

            StringTokenizer strTokenizer = new StringTokenizer(primeBroker, "~");
            String  token = strTokenizer.nextToken();
            int exchID = Integer.valueOf(token).intValue();
            String broker = strTokenizer.nextToken();
            
            boolean defaultBroker = false;
            token = strTokenizer.nextToken();
            if (token.equals("1")) { 
                defaultBroker = true;
            }

            // Returns at once on the first default broker for the exchange; otherwise remembers
            // the first matching broker as a fallback.
            if (exchID == exchangeID) {  //active slot
                if (fallbackBroker.length() == 0){
                    fallbackBroker = broker;
                }
                if (defaultBroker) {
                    return broker;
                }     
            }

            if (exchID == 0) {
               // Later exchange 0 defaults overwrite earlier ones, so the last one found is kept.
               if (defaultBroker) {defaultBaseBroker = broker;}
            }
        }
        // Preference order: default for the exchange, first broker for the exchange, last exchange
        // 0 default, then "".
        if (fallbackBroker.length() != 0) return fallbackBroker;
        return defaultBaseBroker;
    }

    /**
     * returns the int value of the account number field (60)
     */
    public int getAccountNumber() throws Exception {
        // Only a successful read is cached, so a missing field throws again on every call.
        if (accountNumber == null) {
            OEField numF = findField(60);
            if (numF instanceof OEFieldLong) {
                accountNumber = ((OEFieldLong) numF).getInteger();
            } else {
                throw new Exception("missing field: account number");
            }
        }
        return accountNumber;
    }

    public int getAccountType() throws Exception {
        // Not cached; field 87 is read on every call, so each isType* helper that uses it can
        // throw when the field is absent or wrong.
        OEField aTypeF = findField(87);
        if (aTypeF instanceof OEFieldAccountType) {
            return ((OEFieldAccountType) aTypeF).getInteger();
        } else if (aTypeF != null) {
            throw new Exception("field not account type " + aTypeF.getClass().getName());
        } else {
            throw new Exception("missing field: account type");
        }
    }

    // retrieves the 1330 field
    public int getAccountMiscFlags() throws Exception {
        // An absent field 1330 gives 0, so every flag reads as clear, but a field of another type
        // throws.
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) return ((OEFieldAccountFlags) field).getInteger();
        else if (field != null) {
            throw new Exception("field not OEFieldAccountFlags " + field.getClass().getName());
        } else return 0;  // return 0, field not exist
    }

    public boolean isAccountEnabledForSSW() {
        boolean isSSWEnabled = false;
        // Absent or mistyped field 1330 yields false rather than an exception; the reconciliation
        // checks below follow the same rule.
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            isSSWEnabled = ((OEFieldAccountFlags) field).isAccountEnabledForSSW();
        }
        return isSSWEnabled;
    }

    public boolean isUserDefinedSpreadsAccount() {
        boolean isUDSEnabled = false;
        try {
            // An exception from isTypeDisabled, for instance a missing field 14088, is printed and
            // the result stays false.
            if (!isTypeDisabled()) {
                OEField field = findField(1330);
                if (field instanceof OEFieldAccountFlags) {
                    isUDSEnabled = ((OEFieldAccountFlags) field).isUserDefinedSpreadsAccount();
                }
            }
        } catch (Exception e) {
            StringOut.println(e.getMessage());
        }
        return isUDSEnabled;
    }

    /**
     * returns the int value of the account info field (14088)
     */
    public int getAccountInfoField() throws Exception {
        // Field 14088 holds the info bits tested by isType, isTypeDisabled, isTypeInstitutional
        // and isReadOnly.
        OEField aInfoF = findField(14088);
        if (aInfoF instanceof OEFieldLong) {
            return ((OEFieldLong) aInfoF).getInteger();
        } else if (aInfoF != null) {
            throw new Exception("field not account type " + aInfoF.getClass().getName());
        } else {
            throw new Exception("missing field: account type");
        }
    }


    /**
     * compare typeID to the account info field,
     * return true if account info & typeID equals typeID.
     */
    public boolean isType(int typeID) {
        boolean retVal = false;
        try {
            // All bits of typeID must be set: typeID 3 needs both bit 1 and bit 2, and typeID 0 is
            // always true when the field reads.
            retVal = (getAccountInfoField() & typeID) == typeID;
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return retVal;
    }

    /**
     * compare typeID to the account type field,
     * return true if account type & typeID equals typeID.
     */
    public boolean isAType(int typeID) {
        boolean retVal = false;
        try {
            // Same all-bits test as isType but against field 87; read failures are printed and
            // give false.
            retVal = (getAccountType() & typeID) == typeID;
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return retVal;
    }

    /**
     * ask the account type "isTypeCASH"
     */
    public boolean isTypeCash() throws Exception {
        // Each isType* helper tests one bit of field 87 or 14088 and propagates the Exception when
        // that field cannot be read.
        return ((getAccountType() & 1)) == 1;
    }

    /**
     * ask the account type "isTypeMargin"
     */
    public boolean isTypeMargin() throws Exception {
        return ((getAccountType() & 2)) == 2;
    }

    /**
     * ask the account type "isTypeShort"
     */
    public boolean isTypeShort() throws Exception {
        return ((getAccountType() & 4)) == 4;
    }

    /**
     * ask the account type "isTypeFX"
     */
    public boolean isTypeFX() throws Exception {
        return ((getAccountType() & 8)) == 8;
    }

    /**
     * checks to see if this account has Base Metals Properties
     */
    public boolean isTypeBaseMetals() throws Exception {
        return ((getAccountType() & 0x200000)) == 0x200000;
    }

    /**
     * ask the account info "isTypeInstitutional"
     */
    public boolean isTypeInstitutional() throws Exception {
        return ((getAccountInfoField() & 2)) == 2;
    }

    /**
     * ask the account info "isTypeDisabled"
     */
    public boolean isTypeDisabled() throws Exception {
        return (getAccountInfoField() & 1) == 1;
    }

    /**
     * checks to see if the account is read only
     */
    public boolean isReadOnly() throws Exception {
        return (getAccountInfoField() & 0x100000) == 0x100000;
    }

    /**
     * ask the account type "isTypeDayTrading"
     */
    public boolean isTypeDayTrading() throws Exception {
        return ((getAccountType() & 0x80)) == 0x80;
    }

    /**
     * ask the account type "isTypeDVP"
     */
    public boolean isTypeDVP() throws Exception {
        return ((getAccountType() & 0x100)) == 0x100;
    }

    /**
     * checks to see if this account is allowed to enter orders via cover
     */
    public boolean isTypeAllowByCover() throws Exception {
        return ((getAccountType() & 0x200)) == 0x200;
    }

    /**
     * checks to see if this account has a restricted account type
     */
    public boolean isTypeRestricted() throws Exception {
        return ((getAccountType() & 0x400)) == 0x400;
    }

    /**
     * checks if bit 33554432 is true (Restricted Target Price)
     */
    public boolean isTypeTargetPriceRestricted() throws Exception {
        return (getAccountType() & 0x2000000) == 0x2000000;
    }

    /**
     * check to see if this is an unrestricted account type
     */
    public boolean isTypeUnrestrictedShort() throws Exception {
        return (getAccountType() & 0x40000) == 0x40000;
    }

    /**
     * check to see if this is an NACS account, returns result from getAccountMiscFlags
     */
    public boolean isTypeNACS() throws Exception {
        // Tests bit 4 of field 1330, so an absent field gives false while a mistyped field throws.
        return (getAccountMiscFlags() & 4) == 4;
    }

    public boolean isTargetComplianceRequired() throws Exception {
        boolean isTargetComplianceRequired = false;
        // A null result, meaning no usable value for field 14136, is treated as false.
        Boolean targetComplianceField = getBooleanValue(14136);
        if(targetComplianceField != null){
            isTargetComplianceRequired = targetComplianceField.booleanValue();
        }
        return isTargetComplianceRequired;
    }


    /**
     * AccountName (field 24)
     */
    public String getAccountName() throws Exception {
        // Cached once read; the cache is not cleared, so replacing field 24 later has no effect
        // here.
        if (accountName == null) {
            OEField field = findField(24);
            if (field instanceof OEFieldString) {
                accountName = ((OEFieldString) field).getString();
            } else {
                throw new Exception("missing field: account name");
            }
        }
        return accountName;
    }

    public String getDisplayName() {
        try {
            String displayName = getAccountName();
            // Field 145, written by setDisplayName, overrides the account name only when it holds
            // non-blank text.
            OEField field = findField(145);
            if (field instanceof OEFieldString) {
                String shortName = ((OEFieldString) field).getString();
                if (shortName.trim().length() > 0) {
                    displayName = shortName;
                }
            }
            return displayName;
        }
        catch (Exception e) {
            // Any failure, including a missing account name, yields "" instead of an exception.
            return "";
        }
    }

    public String getSecondaryName() {
        try {
            String name = "";
            // A blank or absent field 14118 yields "", like getTertiaryName with field 14135.
            OEField field = findField(14118);
            if (field instanceof OEFieldString) {
                String secondaryName = ((OEFieldString) field).getString();
                if (secondaryName.trim().length() > 0) {
                    name = secondaryName;
                }
            }
            return name;
        }
        catch (Exception e) {
            return "";
        }
    }

    public String getTertiaryName() {
        try {
            String name = "";
            OEField field = findField(14135);
            if (field instanceof OEFieldString) {
                String tertiaryName = ((OEFieldString) field).getString();
                if (tertiaryName.trim().length() > 0) {
                    name = tertiaryName;
                }
            }
            return name;
        }
        catch (Exception e) {
            return "";
        }
    }

    public String getTapsAccountName() {
        String retval = null;
        try {
            // Field 4416 is tried only when field 14139 is absent; a blank 14139 does not fall
            // through and gives null.
            OEField field = findField(14139);
            if (field == null) {
                field = findField(4416);
            }
            if (field instanceof OEFieldString) {
                String tapsAccountName = ((OEFieldString) field).getString();
                if (tapsAccountName.trim().length() > 0) {
                    retval = tapsAccountName;
                }
            }
        }
        catch (Exception e) {
        }
        // Returns null, not "", when no non-blank name is found; exceptions are swallowed with the
        // same result.
        return retval;
    }    
    
    /**
     * Returns the base metals account name of this account
     * @return the trimmed name, or "" if not set
     */
    public String getBaseMetalsAccountName(){
        try {
            String baseMetalsAccountName = "";
            OEField field = findField(1814);
            if(field instanceof OEFieldString){
                String name = ((OEFieldString) field).getString();
                // Unlike the other name getters, the returned value is trimmed.
                name = name.trim();

                if(name.length() > 0){
                    baseMetalsAccountName = name;
                }
            }
            return baseMetalsAccountName;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Company of this account, falling back to the Trading Company when blank
     */
    public String getCompany() {
        try {
            String company = "";
            // An absent field 4353 gives "" without the trading company fallback, which applies
            // only when the field exists but is blank.
            OEField field = findField(4353);
            if (field instanceof OEFieldString) {
                company = ((OEFieldString) field).getString();
                if (company.trim().length() == 0) {
                    company = getTradingCompany();
                }
            }
            return company;
        }
        catch (Exception e) {
            return "";
        }
    }


    /**
     *  CompanyID (OEFieldLong, 4354)
     */
    public int getCompanyId() {
        // Reads field 4354 through OEMessageUtil rather than findField.
        return OEMessageUtil.getLongAsInt(4354, this);
    }   

    /**
     * Returns the Trading Company field of this account
     */
    public String getTradingCompany() {
        try {
            String company = "";
            OEField field = findField(14112);
            if (field instanceof OEFieldString) {
                company = ((OEFieldString) field).getString();
            }
            return company;
        }
        catch (Exception e) {
            return "";
        }
    }


    /**
     * Returns the Allocation Type field of this account
     */
    public String getAllocationType() {
        try {
            String allocType = "";
            OEField field = findField(14116);
            if (field instanceof OEFieldString) {
                allocType = ((OEFieldString) field).getString();
            }
            return allocType;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the Default Allocation Account field of this account
     */
    public String getDefaultAllocationAccount() {
        try {
            String account = "";
            OEField field = findField(14104);
            if (field instanceof OEFieldString) {
                account = ((OEFieldString) field).getString();
            }
            return account;
        }
        catch (Exception e) {
            return "";
        }
    }

    public String getAggregationGroup() {
        try {
            String aggGroup = "";
            // A field 610 of another type makes this cast throw, which the catch turns into "".
            OEFieldLong aggID = (OEFieldLong) findField(610);
            if (aggID instanceof OEFieldLong) {
                int value = aggID.getInteger();
                // Only IDs from 1 to 16384 are looked up; others give "".
                if (value >= 1 && value <= 16384) {
	                OEAggregationGroups agroups = OEServerConnection.getAggregationGroups();
	                // first grab the msgAggregationGroup that has this id
	                for(OEMessage msg:agroups.values()) {
	                    OEFieldLong fldId = (OEFieldLong)msg.findField(610); 
	                    if (fldId.isEqualTo(aggID)) {
	                        OEFieldString aggName = (OEFieldString)msg.findField(611);
	                        aggGroup = aggName.getString();
	                        break;
	                    }
	                }
                }
            }
            return aggGroup;
        }
        catch (Exception e) {
            return "";
        }
    }


    public ArrayList<String> getCmtaList() {
        ArrayList<String> cmtaValues = new ArrayList<String>();
        // Only string fields are kept, each trimmed; order and duplicates follow the message.
        Iterator<OEField> iterator = findFieldsIterator(14130);
        while (iterator.hasNext()){
            OEField tmpField = iterator.next();
            if (tmpField instanceof OEFieldString) {
                cmtaValues.add(tmpField.getDataAsString().trim());
            }
        }
        return cmtaValues;
    }


    public void setDisplayName(String name) {
        // Replaces field 145, so getDisplayName picks it up, while the cached account name stays
        // unchanged.
        setDisplayName(new OEFieldString(145, name));
    }

    public void setDisplayName(OEFieldString shortName) {
        replaceField(shortName);
    }

    /**
     * Matches equals, which compares account numbers; a message whose number cannot be read hashes
     * to 0.
     */
    public int hashCode() {
        try {
            return getAccountNumber();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof OEMessageAccount) {
            try {
                int accountIn = ((OEMessageAccount) obj).getAccountNumber();
                // Two accounts are equal when their numbers match, even if their other fields
                // differ; a failure on either side gives false.
                return accountIn == getAccountNumber();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /************************************************************
     *                    TRANSFERABLE STUFF                    *
     ************************************************************/


    /**
     * Returns true if the specified flavor is supported.
     *
     * @param df The <code>DataFlavor</code> to be checked
     */
    public boolean isDataFlavorSupported(DataFlavor df) {
        // Uses full DataFlavor equality against the single supported flavor.
        return Arrays.asList(flavors).contains(df);
    }

    /**
     * Returns the <code>Object</code> for the specified <code>DataFlavor</code>.
     *
     * @param df The desired <code>DataFlavor</code> for the returned object
     * @throws UnsupportedFlavorException if the specified flavor is not supported.
     */
    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
        // Compares only the MIME type, so a flavor with the same type but another human-readable
        // name is still accepted.
        if (df.isMimeTypeEqual(INFO_FLAVOR.getMimeType()))
            return this;
        else
            throw new UnsupportedFlavorException(df);
    }

    /**
     * Returns an array of <code>DataFlavor</code> objects indicating the flavors the data
     * can be provided in.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }



    /**
     * Values corrisponding the the different
     * P&L fields at the account level
     */

    public void setPandL(PLEpoch plEpoch, OEFieldDouble plField) {
        // Only the four period epochs are stored; any other epoch, including AUM, leaves every
        // field unchanged.
        switch (plEpoch) {
        case WEEK:
            this.weekPandL = plField.getDouble();
            break;
        case MONTH:
            this.monthPandL = plField.getDouble();
            break;
        case QUARTER:
            this.quarterPandL = plField.getDouble();
            break;
        case YEAR:
            this.yearPandL = plField.getDouble();
            break;
        }
    }

    public double getPandL(PLEpoch plEpoch) {
        switch (plEpoch) {
        case WEEK:
            return this.weekPandL;
        case MONTH:
            return this.monthPandL;
        case QUARTER:
            return this.quarterPandL;
        case YEAR:
            return this.yearPandL;
        // AUM maps to the asset value rather than a P&L field; unknown epochs give 0.0.
        case AUM:
            return this.assetValue;
        default:
            return 0.0;
        }
    }


    /**
     * Sets the P&L values and sends them to the server
     */
    public void setAndSendAllPandL(List<PLValue> plValues) {
        // The local fields are updated first, then all values, including unmatched epochs, are
        // sent together in one call.
        ImmutableList.Builder<OEFieldDouble> plFields = ImmutableList.builder();
        for (PLValue plValue : plValues) {
            switch (plValue.plEpoch) {
            case WEEK:
                this.weekPandL = plValue.value;
                break;
            case MONTH:
                this.monthPandL = plValue.value;
                break;
            case QUARTER:
                this.quarterPandL = plValue.value;
                break;
            case YEAR:
                this.yearPandL = plValue.value;
                break;
            case AUM:
                this.assetValue = plValue.value;
            default:
            }
            // Each value is sent under the message ID its PLValue supplies.
            plFields.add(new OEFieldDouble(plValue.getMsgId(), plValue.value));
        }
        
        try {
            // If the account number cannot be read, the trace is printed and nothing is sent, yet
            // the local values above have already changed.
            int accountNumber = getAccountNumber();
            OEServerConnection.sendAllPandL(accountNumber, plFields.build());
        }
        catch (Exception e) {
            e.printStackTrace();            
        }
    }

    public double getMonthPandL() {
        return monthPandL;
    }

    public void setMonthPandL(double monthPandL) {
        this.monthPandL = monthPandL;
    }

    public void setNewMonthPandL(double newPandL){
        // When the account number cannot be read it stays 0 and the send still goes out with 0.
        int accountNumber = 0;
        try {
            accountNumber = getAccountNumber();
        }
        catch (Exception e) {
            e.printStackTrace();            
        }
        // The server is sent the value before the local field is updated; setNewAssetValue follows
        // the same order.
        OEServerConnection.sendMonthPandL(accountNumber, newPandL);
        setMonthPandL(newPandL);
    }


    public double getAssetValue() {
        return assetValue;
    }


    public void setAssetValue(double anAssetValue) {
        this.assetValue = anAssetValue;
    }

    public void setNewAssetValue(double anAssetValue){
        int accountNumber = 0;
        try {
            accountNumber = getAccountNumber();
        }
        catch (Exception e) {
            e.printStackTrace();            
        }
        OEServerConnection.sendAssetValue(accountNumber, anAssetValue);
        setAssetValue(anAssetValue);
    }
    
    public static Optional<OEMessageAccount> from(OrderMessage orderMessage) {
        // Field 60 of the order message, with -1 when absent; zero and negative numbers are never
        // looked up.
        int accountNumber = OrderMessages.getInteger(orderMessage, Integer.valueOf(60), -1);
        if (accountNumber <= 0) {
            return Optional.empty();
        }
        // Empty when the account collection has no account with that number.
        return Optional.ofNullable(OEServerConnectionImpl.getAccountCollection().findAccount(accountNumber));
    }
    
    
    /**
     * checks whether trades are to be kept for file to broker position reconciliation
     * 
     * @return boolean ..."True" if the account has to be kept for reconciliation,"False" otherwise
     */
    public boolean isKeepFilePosRecon() {
        boolean keepFilePos = false;
        // Each reconciliation check below reads one flag from field 1330 and gives false when the
        // field is absent or not an OEFieldAccountFlags.
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            keepFilePos = ((OEFieldAccountFlags) field).isKeepFilePosRecon();
        }
        return keepFilePos;
    }

    /**
     * checks whether trades are to be kept
     * for Rentazo to broker position reconciliation
     *
     * @return boolean ..."True" if the account has to be kept for reconciliation,"False" otherwise
     */
    public boolean isKeepRentazoPosRecon() {
        boolean keepRentazoPos = false;
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            keepRentazoPos = ((OEFieldAccountFlags) field).isKeepRentazoPosRecon();
        }
        return keepRentazoPos;
    }

    /**
     * checks whether positions for this account
     * are cleared during reconciliation
     * 
     * @return boolean ..."True" if the account positions are cleared for reconciliation,"False" otherwise
     */
    public boolean isClearAccountPosRecon() {
        boolean isClearPosAccount = false;
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            isClearPosAccount = ((OEFieldAccountFlags) field).isClearAccountPosRecon();
        }
        return isClearPosAccount;
    }     
    
    /**
     * checks whether automatic position reconciliation is enabled
     *
     * @return boolean ..."True" if the account auto position reconciliation enabled,"False" otherwise
     */
    public boolean isAutomatePosRecon() {
        boolean isAutomatePosRecon = false;
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            isAutomatePosRecon = ((OEFieldAccountFlags) field).isAutomatePosRecon();
        }
        return isAutomatePosRecon;
    }
    
    /**
     * Does the account uses clients records for reconciliation
     *
     * @return boolean ..."True" if client recon records are used,"False" otherwise
     */

    public boolean isUseClientRecon() {
        boolean isUseClientRecon = false;
        OEField field = findField(1330);
        if (field instanceof OEFieldAccountFlags) {
            isUseClientRecon = ((OEFieldAccountFlags) field).isUseClientRecon();
        }
        return isUseClientRecon;
    }    
}
