/*
 * Holds one custom order-entry default rule for one instrument category. It has identifying
 * columns (symbol, underlier, expiration, strike, issuer, contract, exchange, currency) and a set
 * of string settings that start at a placeholder: "[general]" for the verification settings and
 * "[exchange]" for the rest. The category is fixed at construction from an enum value, a numeric
 * security type or a SymbolData, and it decides which identifying columns getData puts in its
 * table row. The last column of every row comes from getSettings. It lists only settings moved off
 * their placeholder, as "name:value" pairs joined by "; ", and it resolves the sub-account through
 * the list fetched from OESubAccountsData when the object is created.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.util.ExchangeCode;

import java.util.List;
import java.util.Vector;

/**
 * Every setter stores its argument as given, with no validation, so null, empty and placeholder
 * strings are kept and only filtered later by getSettings. Fields are plain and unsynchronized.
 */
public class CustomDefaultsSettings implements CustomDefaultConstants
{
    /**
     * Five categories. UDS is never produced by either getCDCategory overload, so an instance only
     * gets it through the enum constructor. FX is produced only by the numeric overload.
     */
    public enum CDCategory
    {
        STOCK,
        OPTION,
        FUTURE,
        FX,
        UDS;

        public boolean isOption()
        {
            return this == OPTION;
        }

        public boolean isFuture()
        {
            return this == FUTURE;
        }

        public boolean isStock()
        {
            return this == STOCK;
        }

        public boolean isFx()
        {
            return this == FX;
        }

        public boolean isUDS()
        {
            return this == UDS;
        }
    }

    /**
     * Both constructors overwrite this. It is never null afterwards, because the enum constructor
     * replaces null with STOCK and getCDCategory always returns a value.
     */
    private CDCategory category = CDCategory.STOCK;

    /**
     * Not read or written by getData or getSettings. It starts false and changes only through
     * setFoundMatchingSetting, so its meaning is set by callers.
     */
    private boolean foundMatchingSetting = false;

    /**
     * The pairs built by setSetting are joined with "; " (semicolon then space), not with this
     * constant alone. Splitting a summary on this constant leaves a leading space on every piece
     * after the first.
     */
    public static final String SETTINGS_SEPARATOR = ";";

    // category name data columns
    private String symbol;
    /**
     * getData reads underlier, expiration and strike only for options, and issuer for options and
     * futures. It reads contract only for futures and symbol only for stock and FX. shortStrike is
     * stored but not part of the row.
     */
    private String underlier;
    private String expiration;
    private String strike;
    private String shortStrike;
    private String issuer;
    private String contract;

    /**
     * Written together with shortExchangeName by setExchange. Only the short name appears in
     * getData rows.
     */
    private String exchangeDesc;
    private String shortExchangeName;
    /**
     * currency and issuerOverride are held for callers and appear in neither the row nor the
     * settings summary.
     */
    private String currency;
    private boolean issuerOverride;

    // now add all settings
    private String requireVerification = "[general]";
    /**
     * The five verification settings default to "[general]". getSettings compares each field,
     * ignoring case, only against its own placeholder, so a verification field set to "[exchange]"
     * would be listed in the summary as the value "[exchange]".
     */
    private String requireSizeVerification = "[general]";
    private String requireOutboundPriceVerification = "[general]";
    private String requireTickIncrementVerification = "[general]";
    private String requireNotionalAmountVerification = "[general]";
    /**
     * From here on every setting defaults to "[exchange]". Setting one to "[EXCHANGE]" or null
     * also keeps it out of the summary, because the comparison ignores case and null is skipped.
     */
    private String size = "[exchange]";
    private String displaySize = "[exchange]";
    private String decimalPriceAdjustIncrement = "[exchange]";
    private String priceIncrementMultiplier = "[exchange]";
    private String sizeAdjustIncrement = "[exchange]";
    private String sizeIncrementMultiplier = "[exchange]";
    private String discOffset = "[exchange]";
    private String orderType = "[exchange]";
    private String restriction = "[exchange]";
    private String dest = "[exchange]";
    private String exDestination = "[exchange]";
    private String instruction = "[exchange]";
    private String expire = "[exchange]";
    private String specialHandling = "[exchange]";
    private String service = "[exchange]";
    private String settleType = "[exchange]";
    private String accountType = "[exchange]";
    private String account = "[exchange]";
    private String position = "[exchange]";
    private String equityPos = "[exchange]";
    private String memo = "[exchange]";
    /**
     * Expected to hold a sub-account system key. Besides the "[exchange]" placeholder and null, an
     * empty string also keeps it out of the summary.
     */
    private String subAccount = "[exchange]";
    private String refID = "[exchange]";

    /**
     * Fetched during field initialization, before either constructor body runs. getSettings walks
     * it whenever subAccount holds a real key, so it must not be null at that point.
     */
    private List<SubAccount> subAccountList = OESubAccountsData.getSubAccountList();

    /**
     * A null category falls back to STOCK rather than being stored. This keeps the is*Category
     * checks and getData from meeting a null category.
     */
    public CustomDefaultsSettings(CDCategory category)
    {
        if (category == null)
        {
            category = CDCategory.STOCK;
        }
        this.category = category;
    }

    /**
     * Delegates to the numeric mapping, so this constructor can never create a UDS instance.
     */
    public CustomDefaultsSettings(int securityType)
    {
        this.category = getCDCategory(securityType);
    }

    // security type codes: 1 future, 2 and 4 options, 6 FX, anything else stock
    public static CDCategory getCDCategory(int securityType)
    {
        // Worked cases: getCDCategory(4) returns OPTION and getCDCategory(6) returns FX.
        if (securityType == 1)
        {
            return CDCategory.FUTURE;
        }
        else if (securityType == 2
                || securityType == 4)
        {
            return CDCategory.OPTION;
        }
        else if (securityType == 6)
        {
            return CDCategory.FX;
        }

        // Codes 0, 3 and 5, negative codes and anything above 6 all fall through to STOCK.
        return CDCategory.STOCK;
    }

    /**
     * The futures test runs first, so an instrument that is futures-related and also an option
     * gets FUTURE. This overload never yields FX or UDS. A null sd that reaches the option test
     * throws NullPointerException.
     */
    public static CDCategory getCDCategory(SymbolData sd)
    {
        if (SymbolDataUtil.isFuturesRelated(sd))
        {
            return CDCategory.FUTURE;
        }
        else if (sd.isAnyOption())
        {
            return CDCategory.OPTION;
        }
        return CDCategory.STOCK;
    }

    public CDCategory getCategory()
    {
        return this.category;
    }

    /**
     * Each is*Category method gives the same answer as the matching CDCategory method on
     * getCategory(). getData uses them to pick its column layout.
     */
    public boolean isStockCategory()
    {
        return this.category == CDCategory.STOCK;
    }

    public boolean isOptionCategory()
    {
        return this.category == CDCategory.OPTION;
    }

    public boolean isFutureCategory()
    {
        return this.category == CDCategory.FUTURE;
    }

    public boolean isFxCategory()
    {
        return this.category == CDCategory.FX;
    }

    public boolean isUDSCategory()
    {
        return this.category == CDCategory.UDS;
    }

    /**
     * Set the symbol for the stock category
     *
     * @param symbol
     */
    public void setSymbol(String symbol)
    {
        // Used as the first column for both the stock and the FX categories, followed by the short
        // exchange name in parentheses.
        this.symbol = symbol;
    }

    /**
     * Get the symbol for the stock category
     *
     * @return
     */
    public String getSymbol()
    {
        return this.symbol;
    }

    /**
     * Set the underlier for the option category
     *
     * @param underlier
     */
    public void setUnderlier(String underlier)
    {
        // Becomes the second column of an option row, right after the issuer and exchange column.
        this.underlier = underlier;
    }

    /**
     * Get the underlier for the option category
     *
     * @return
     */
    public String getUnderlier()
    {
        return this.underlier;
    }

    /**
     * Set the expiration for the option category
     *
     * @param expiration
     */
    public void setExpiration(String expiration)
    {
        // Third column of an option row, stored and shown exactly as given with no date parsing.
        this.expiration = expiration;
    }

    /**
     * Get the expiration for the option category
     *
     * @return
     */
    public String getExpiration()
    {
        return this.expiration;
    }

    /**
     * Set the strike for the option category
     *
     * @param strike
     */
    public void setStrike(String strike)
    {
        // Fourth column of an option row, kept as text with no numeric parsing.
        this.strike = strike;
    }

    /**
     * Get the strike for the option category
     *
     * @return
     */
    public String getStrike()
    {
        return this.strike;
    }

    /**
     * Set the short strike for the option category
     *
     * @param shortStrike
     */
    public void setShortStrike(String shortStrike)
    {
        // Stored only. No option row or settings summary includes it.
        this.shortStrike = shortStrike;
    }

    /**
     * Get the short strike for the option category
     *
     * @return
     */
    public String getShortStrike()
    {
        return this.shortStrike;
    }

    /**
     * Set the issuer for the option and future categories
     *
     * @param issuer
     */
    public void setIssuer(String issuer)
    {
        // Heads both option and future rows as "issuer (shortExchangeName)". A null issuer shows
        // as "null (...)" by string concatenation.
        this.issuer = issuer;
    }

    /**
     * Get the issuer for the option and future categories
     *
     * @return
     */
    public String getIssuer()
    {
        return this.issuer;
    }

    /**
     * Set the contract for the future category
     *
     * @param contract
     */
    public void setContract(String contract)
    {
        // Second column of a future row, after the issuer and exchange column.
        this.contract = contract;
    }

    /**
     * Get the contract for the future category
     *
     * @return
     */
    public String getContract()
    {
        return this.contract;
    }

    /**
     * A null code clears both exchange fields. Otherwise the description and short name are copied
     * from the code, and only the name is shown by getData.
     */
    public void setExchange(ExchangeCode exchangeCode)
    {
        if (exchangeCode == null)
        {
            setExchangeDesc(null);
            setExchangeName(null);
        }
        else
        {
            setExchangeDesc(exchangeCode.getExchangeDescription());
            setExchangeName(exchangeCode.getExchangeName());
        }
    }

    public String getExchangeDesc()
    {
        return this.exchangeDesc;
    }

    public void setExchangeDesc(String exchangeDesc)
    {
        this.exchangeDesc = exchangeDesc;
    }

    /**
     * Returns shortExchangeName, which both setExchangeName and setExchange write.
     */
    public String getExchangeName()
    {
        return this.shortExchangeName;
    }

    public void setExchangeName(String exchange)
    {
        this.shortExchangeName = exchange;
    }

    /**
     * Set the currency for the category
     *
     * @param currency
     */
    public void setCurrency(String currency)
    {
        // Not read anywhere else in this class, so changing it does not change getData output.
        this.currency = currency;
    }

    /**
     * Get the currency for the category
     *
     * @return
     */
    public String getCurrency()
    {
        return this.currency;
    }

    /**
     * Set the issuer override
     *
     * @param issuerOverride
     */
    public void setIssuerOverride(boolean issuerOverride)
    {
        // Only stored and returned. Nothing in this class changes behaviour on it.
        this.issuerOverride = issuerOverride;
    }

    /**
     * Get the issuer override
     *
     * @return
     */
    public boolean isIssuerOverride()
    {
        return this.issuerOverride;
    }

    /**
     * Set require verification value
     *
     * @param requireVerification
     */
    public void setRequireVerification(String requireVerification)
    {
        // Passing "[general]" in any case, or null, hides this setting from the summary. Any other
        // text, including an empty string, is listed as "name:" followed by that text.
        this.requireVerification = requireVerification;
    }

    /**
     * Get require verification value
     *
     * @return
     */
    public String getRequireVerification()
    {
        return this.requireVerification;
    }

    /**
     * Set require size verification value
     *
     * @param requireSizeVerification
     */
    public void setRequireSizeVerification(String requireSizeVerification)
    {
        this.requireSizeVerification = requireSizeVerification;
    }

    /**
     * Get require size verification value
     *
     * @return
     */
    public String getRequireSizeVerification()
    {
        return this.requireSizeVerification;
    }

    /**
     * Set require outbound price verification value
     *
     * @param requireOutboundPriceVerification
     */
    public void setRequireOutboundPriceVerification(String requireOutboundPriceVerification)
    {
        this.requireOutboundPriceVerification = requireOutboundPriceVerification;
    }

    /**
     * Get require outbound price verification value
     *
     * @return
     */
    public String getRequireOutboundPriceVerification()
    {
        return this.requireOutboundPriceVerification;
    }

    /**
     * Set require tick increment value
     *
     * @param requireTickIncrementVerification
     */
    public void setRequireTickIncrementVerification(String requireTickIncrementVerification)
    {
        this.requireTickIncrementVerification = requireTickIncrementVerification;
    }

    /**
     * Get require tick increment value
     *
     * @return
     */
    public String getRequireTickIncrementVerification()
    {
        return this.requireTickIncrementVerification;
    }

    /**
     * Set require notional amount value
     *
     * @param requireNotionalAmountVerification
     */
    public void setRequireNotionalAmountVerification(String requireNotionalAmountVerification)
    {
        this.requireNotionalAmountVerification = requireNotionalAmountVerification;
    }

    /**
     * Get require notional amount value
     *
     * @return
     */
    public String getRequireNotionalAmountVerification()
    {
        return this.requireNotionalAmountVerification;
    }

    /**
     * Set the size value
     *
     * @param size
     */
    public void setSize(String size)
    {
        // Passing "[exchange]" in any case, or null, hides size from the summary. For example,
        // "100" yields the pair with the size column name and ":100".
        this.size = size;
    }

    /**
     * Get size value
     *
     * @return
     */
    public String getSize()
    {
        return this.size;
    }

    /**
     * Set the display size value
     *
     * @param displaySize
     */
    public void setDisplaySize(String displaySize)
    {
        this.displaySize = displaySize;
    }

    /**
     * Get the display size value
     *
     * @return
     */
    public String getDisplaySize()
    {
        return this.displaySize;
    }

    /**
     * Set the price adjust increment value
     *
     * @param decimalPriceAdjustIncrement
     */
    public void setDecimalPriceAdjustIncrement(String decimalPriceAdjustIncrement)
    {
        this.decimalPriceAdjustIncrement = decimalPriceAdjustIncrement;
    }

    /**
     * Get the price adjust increment value
     *
     * @return
     */
    public String getDecimalPriceAdjustIncrement()
    {
        return this.decimalPriceAdjustIncrement;
    }

    /**
     * Set the price increment multiplier value
     *
     * @param priceIncrementMultiplier
     */
    public void setPriceIncrementMultiplier(String priceIncrementMultiplier)
    {
        this.priceIncrementMultiplier = priceIncrementMultiplier;
    }

    /**
     * Get the price increment multiplier value
     *
     * @return
     */
    public String getPriceIncrementMultiplier()
    {
        return this.priceIncrementMultiplier;
    }

    /**
     * Set the size adjust increment value
     *
     * @param sizeAdjustIncrement
     */
    public void setSizeAdjustIncrement(String sizeAdjustIncrement)
    {
        this.sizeAdjustIncrement = sizeAdjustIncrement;
    }

    /**
     * Get the size adjust increment value
     *
     * @return
     */
    public String getSizeAdjustIncrement()
    {
        return this.sizeAdjustIncrement;
    }

    /**
     * Set the size increment multiplier value
     *
     * @param sizeIncrementMultiplier
     */
    public void setSizeIncrementMultiplier(String sizeIncrementMultiplier)
    {
        this.sizeIncrementMultiplier = sizeIncrementMultiplier;
    }

    /**
     * Get the size increment multiplier value
     *
     * @return
     */
    public String getSizeIncrementMultiplier()
    {
        return this.sizeIncrementMultiplier;
    }

    /**
     * Set the disclosed offset
     *
     * @param discOffset
     */
    public void setDiscOffset(String discOffset)
    {
        this.discOffset = discOffset;
    }

    /**
     * Get the disclosed offset value
     *
     * @return
     */
    public String getDiscOffset()
    {
        return this.discOffset;
    }

    /**
     * Set the order type value
     *
     * @param orderType
     */
    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }

    /**
     * Get the order type value
     *
     * @return
     */
    public String getOrderType()
    {
        return this.orderType;
    }

    /**
     * Set the restriction value
     *
     * @param restriction
     */
    public void setRestriction(String restriction)
    {
        this.restriction = restriction;
    }

    /**
     * Get the restriction value
     *
     * @return
     */
    public String getRestriction()
    {
        return this.restriction;
    }

    /**
     * Set the dest value
     *
     * @param dest
     */
    public void setDest(String dest)
    {
        this.dest = dest;
    }

    /**
     * Get the dest value
     *
     * @return
     */
    public String getDest()
    {
        return this.dest;
    }

    /**
     * Set the ex destination value
     *
     * @param exDestination
     */
    public void setExDestination(String exDestination)
    {
        this.exDestination = exDestination;
    }

    /**
     * Get the exDestination value
     *
     * @return
     */
    public String getExDestination()
    {
        return this.exDestination;
    }

    /**
     * Set the instruction value
     *
     * @param instruction
     */
    public void setInstruction(String instruction)
    {
        this.instruction = instruction;
    }

    /**
     * Get the instruction value
     *
     * @return
     */
    public String getInstruction()
    {
        return this.instruction;
    }

    /**
     * Set the expire value
     *
     * @param expire
     */
    public void setExpire(String expire)
    {
        this.expire = expire;
    }

    /**
     * Get the expire value
     *
     * @return
     */
    public String getExpire()
    {
        return this.expire;
    }

    /**
     * Set the special handling value
     *
     * @param specialHandling
     */
    public void setSpecialHandling(String specialHandling)
    {
        this.specialHandling = specialHandling;
    }

    /**
     * Get the special handling value
     *
     * @return
     */
    public String getSpecialHandling()
    {
        return this.specialHandling;
    }

    /**
     * Set the service value
     *
     * @param service
     */
    public void setService(String service)
    {
        this.service = service;
    }

    /**
     * Get the service value
     *
     * @return
     */
    public String getService()
    {
        return this.service;
    }

    /**
     * Set the orderSettleType value
     *
     * @param orderSettleType
     */
    public void setSettleType(String orderSettleType)
    {
        this.settleType = orderSettleType;
    }

    /**
     * Get the order settle type (orderSettleType) value
     *
     * @return
     */
    public String getSettleType()
    {
        return this.settleType;
    }

    /**
     * Set the account type value
     *
     * @param accountType
     */
    public void setAccountType(String accountType)
    {
        this.accountType = accountType;
    }

    /**
     * Get the account type value
     *
     * @return
     */
    public String getAccountType()
    {
        return this.accountType;
    }

    /**
     * Set the account value
     *
     * @param account
     */
    public void setAccount(String account)
    {
        this.account = account;
    }

    /**
     * Get the account value
     *
     * @return
     */
    public String getAccount()
    {
        return this.account;
    }

    /**
     * Set the position value
     *
     * @param position
     */
    public void setPosition(String position)
    {
        this.position = position;
    }

    /**
     * Get the position value
     *
     * @return
     */
    public String getPosition()
    {
        return this.position;
    }

    /**
     * Set the equity position (equityPos) value
     *
     * @param equityPos
     */
    public void setEquityPos(String equityPos)
    {
        this.equityPos = equityPos;
    }

    /**
     * Get the equity position (equityPos) value
     *
     * @return
     */
    public String getEquityPos()
    {
        return this.equityPos;
    }

    /**
     * Set the memo value
     *
     * @param memo
     */
    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    /**
     * Get the memo value
     *
     * @return
     */
    public String getMemo()
    {
        return this.memo;
    }

    public void setSubAccount(String name)
    {
        // A key that matches a SubAccount system key, ignoring case, is shown by its display name
        // and memo. Any other non-empty value is shown as given.
        this.subAccount = name;
    }

    public String getSubAccount()
    {
        return this.subAccount;
    }

    public void setRefID(String name)
    {
    	// Hidden from the summary when null or "[exchange]". An empty string is still listed,
    	// unlike subAccount.
    	this.refID = name;
    }

    public String getRefID()
    {
    	return this.refID;
    }
    
    /**
     * Builds one table row whose last element is always the settings summary. Stock, FX and UDS
     * rows have 2 elements, future rows 3 and option rows 5. Since every category is covered, the
     * vector is never empty. Example: a stock with symbol "ABC", short exchange name "XN" and no
     * changed settings gives ["ABC (XN)", ""].
     */
    public Vector<String> getData()
    {
        Vector<String> data = new Vector<String>();
        // FX shares the stock layout. A null exchange name shows as "ABC (null)" through string
        // concatenation.
        if (isStockCategory() || isFxCategory())
        {
            data.add(this.symbol + " (" + this.shortExchangeName + ")");
            data.add(getSettings());
        }
        else if (isOptionCategory())
        {
            // Option rows carry issuer and exchange, then underlier, expiration and strike in that
            // order. shortStrike is not included.
            data.add(this.issuer + " (" + this.shortExchangeName + ")");
            data.add(this.underlier);
            data.add(this.expiration);
            data.add(this.strike);
            data.add(getSettings());
        }
        else if (isFutureCategory())
        {
            data.add(this.issuer + " (" + this.shortExchangeName + ")");
            data.add(this.contract);
            data.add(getSettings());
        }
        else if (isUDSCategory())
        {
            // UDS rows show the short exchange name alone, without parentheses or a symbol.
            data.add(this.shortExchangeName);
            data.add(getSettings());
        }
        return data;
    }

    /**
     * Checks every setting in a fixed order and appends only those changed from their placeholder.
     * The output order matches the order of these checks, so reordering them changes the text
     * users see. Returns an empty string when nothing has changed.
     */
    private String getSettings()
    {
        StringBuffer stringBuffer = new StringBuffer();
        // Stays true until the first pair is written, so setSetting leaves out the separator only
        // before the first pair.
        boolean first = true;
        // Each check skips null before calling equalsIgnoreCase, so null settings are treated like
        // the placeholder.
        if (this.requireVerification != null && !this.requireVerification.equalsIgnoreCase("[general]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_REQUIRE_COLUMN_NAME, this.requireVerification, first);
            first = false;
        }
        if (this.requireSizeVerification != null && !this.requireSizeVerification.equalsIgnoreCase("[general]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SIZE_VERIFICATION_COLUMN_NAME, this.requireSizeVerification, first);
            first = false;
        }
        if (this.requireOutboundPriceVerification != null && !this.requireOutboundPriceVerification.equalsIgnoreCase("[general]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_PRICE_PERCENT_COLUMN_NAME, this.requireOutboundPriceVerification, first);
            first = false;
        }
        if (this.requireTickIncrementVerification != null && !this.requireTickIncrementVerification.equalsIgnoreCase("[general]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_PRICE_TICKS_COLUMN_NAME, this.requireTickIncrementVerification, first);
            first = false;
        }
        if (this.requireNotionalAmountVerification != null && !this.requireNotionalAmountVerification.equalsIgnoreCase("[general]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_LOCAL_CURRENCY_COLUMN_NAME, this.requireNotionalAmountVerification, first);
            first = false;
        }
        // From size onward the placeholder compared is "[exchange]", matching the field defaults.
        if (this.size != null && !this.size.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SIZE_COLUMN_NAME, this.size, first);
            first = false;
        }
        if (this.displaySize != null && !this.displaySize.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_DISPLAY_SIZE_COLUMN_NAME, this.displaySize, first);
            first = false;
        }
        if (this.decimalPriceAdjustIncrement != null && !this.decimalPriceAdjustIncrement.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_PRICE_ADJUST_INCREMENT_COLUMN_NAME, this.decimalPriceAdjustIncrement, first);
            first = false;
        }
        if (this.priceIncrementMultiplier != null && !this.priceIncrementMultiplier.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_PRICE_MULTIPLIER_COLUMN_NAME, this.priceIncrementMultiplier, first);
            first = false;
        }
        if (this.sizeAdjustIncrement != null && !this.sizeAdjustIncrement.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SIZE_ADJUST_COLUMN_NAME, this.sizeAdjustIncrement, first);
            first = false;
        }
        if (this.sizeIncrementMultiplier != null && !this.sizeIncrementMultiplier.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER, this.sizeIncrementMultiplier, first);
            first = false;
        }
        if (this.discOffset != null && !this.discOffset.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET, this.discOffset, first);
            first = false;
        }
        if (this.orderType != null && !this.orderType.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE, this.orderType, first);
            first = false;
        }
        if (this.restriction != null && !this.restriction.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION, this.restriction, first);
            first = false;
        }
        if (this.dest != null && !this.dest.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_DEST, this.dest, first);
            first = false;
        }
        if (this.exDestination != null && !this.exDestination.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION, this.exDestination, first);
            first = false;
        }
        if (this.instruction != null && !this.instruction.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION, this.instruction, first);
            first = false;
        }
        if (this.expire != null && !this.expire.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE, this.expire, first);
            first = false;
        }
        if (this.specialHandling != null && !this.specialHandling.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SPECIAL_HANDLING, this.specialHandling, first);
            first = false;
        }
        if (this.service != null && !this.service.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SERVICE, this.service, first);
            first = false;
        }
        if (this.settleType != null && !this.settleType.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_SETTLE_TYPE, this.settleType, first);
            first = false;
        }
        if (this.accountType != null && !this.accountType.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE, this.accountType, first);
            first = false;
        }
        if (this.account != null && !this.account.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT, this.account, first);
            first = false;
        }
        if (this.position != null && !this.position.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_POSITION, this.position, first);
            first = false;
        }
        if (this.equityPos != null && !this.equityPos.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_EQUITY_POS, this.equityPos, first);
            first = false;
        }
        if (this.memo != null && !this.memo.equalsIgnoreCase("[exchange]"))
        {
            setSetting(stringBuffer, OrderEntryStrings.CUSTOM_DEFAULT_MEMO, this.memo, first);
            first = false;
        }
        // The extra empty-string check applies only to the sub-account. An empty key would
        // otherwise produce a sub-account pair and a memo pair with blank values.
        if (this.subAccount != null && !this.subAccount.equalsIgnoreCase("[exchange]") && !this.subAccount.equalsIgnoreCase("")) //$NON-NLS-1$
        {
        	// If no list entry matches, the raw key is shown and the memo stays empty.
        	String subAccStr = this.subAccount;
        	String subAccMemoStr = ""; //$NON-NLS-1$
        	// Linear search in list order. The first entry whose system key equals the stored
        	// value, ignoring case, wins and the loop stops.
        	for (SubAccount item : subAccountList)
    		{
    			if (item.getSystemKey().equalsIgnoreCase(this.subAccount))
    			{
    				subAccStr = item.getDisplayName();
    				subAccMemoStr = item.getMemo();
    				break;
    			}
    		}
            // Example: key "k1" matching an entry with display name "Main" and memo "Desk" adds
            // the sub-account label with ":Main", then the memo label with ":Desk".
            setSetting(stringBuffer, OrderEntryStrings.LABEL_SUB_ACCOUNT, subAccStr, first);
            first = false;
            // FX rows omit the memo pair. Other categories add it even when the memo is empty,
            // giving the memo label followed by ":" and nothing.
            if (!isFxCategory())
            {
            	// first is already false here, so the memo pair is always preceded by "; ".
            	setSetting(stringBuffer, OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO, subAccMemoStr, first);
            }
        }
        if (this.refID != null && !this.refID.equalsIgnoreCase("[exchange]"))
        {
            // The label here is a fixed literal, not a name from OrderEntryStrings like the other
            // pairs use.
            setSetting(stringBuffer, "Ref. ID", this.refID, first); //$NON-NLS-1$
            first = false;
        }

        return stringBuffer.toString();
    }

    /**
     * Appends "; " first unless this is the first pair, then "setting:value". Example:
     * first=false, setting "Size", value "100" appends "; Size:100". A null value is written as
     * the text "null".
     */
    private void setSetting(StringBuffer stringBuffer, String setting, String value, boolean first)
    {
        if (!first)
        {
            stringBuffer.append("; "); //$NON-NLS-1$
        }
        stringBuffer.append(setting + ":" + value); //$NON-NLS-1$
    }

    /**
     * Set and read only by callers. getData and getSettings ignore it.
     */
    public boolean isFoundMatchingSetting()
    {
        return this.foundMatchingSetting;
    }

    /**
     * Nothing in this class resets this flag, so it keeps whatever value the last caller set.
     */
    public void setFoundMatchingSetting(boolean found)
    {
        this.foundMatchingSetting = found;
    }
}
