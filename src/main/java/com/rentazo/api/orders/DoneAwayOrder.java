/*
 * Holds the details of a done-away order: instrument, side, size, price, account, reference,
 * destination and blotter code, plus flags for account type, clearing and reporting, and
 * commission and fee settings. The setters keep two invariants. At most one of the cash and margin
 * flags is true, and each commission setter clears every commission mode before setting its own,
 * so at most one mode is active. The option position getters fill in their defaults lazily. A
 * tracking ID is generated on the first request and then kept for the life of the object.
 */
package com.rentazo.api.orders;

import com.rentazo.api.account.AccountRecord;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.Util;

/**
 * Describes a done-away order.
 */
public class DoneAwayOrder {
    /**
     * Null until getTrackingId first runs.
     */
    private String trackingId = null;
    private SymbologyInfo symbologyInfo;
    private OrderSideEnum side;
    private String shortLocate;
    /**
     * Defaults to 0 and accepts any int, including negatives, because setSize does no clamping.
     */
    private int size;
    private double price;
    private AccountRecord accountRecord;
    private String refID;
    private long validFromTimestampGMT = 0;     // GMT (UTC) time

    private String destination;
    private String blotterCode;
    private boolean isCash = false;
    private boolean isMargin = false;
    private boolean clearOrder = false;
    private boolean reportOats = false;

    /**
     * Each commission setter zeroes all three flags and all three amounts before storing its own,
     * so only the chosen mode can be flagged.
     */
    private boolean isCommissionFlatRate = false;
    private boolean isCommissionCentsPerShare = false;
    private boolean isCommissionBPS = false;
    private double commissionFlatRate = 0.0;
    private double commissionCentsPerShare = 0.0;
    /**
     * otherFees is separate from the commission modes: clearCommissions leaves it alone, and only
     * clearCommissionsAndFees or setOtherFees change it.
     */
    private double commissionBPS = 0.0;    private double otherFees = 0.0;
    private OptionsPositionEnum optionPosition = null;
    private OptionsEquityPositionEnum optionEquityPosition = null;

    public OrderSideEnum getSide() {
        return side;
    }

    public void setSide(OrderSideEnum positionSide) {
        this.side = positionSide;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int positionSize) {
        this.size = positionSize;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double positionPrice) {
        this.price = positionPrice;
    }

    public SymbologyInfo getSymbologyInfo() {
        return symbologyInfo;
    }

    public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
        this.symbologyInfo = symbologyInfo;
    }

    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        // Trims surrounding whitespace, so "  AB1 " is stored as "AB1"; null is stored as null.
        if (null != refID)
            this.refID = refID.trim();
        else
            this.refID = refID;
    }

    public AccountRecord getAccountRecord() {
        return accountRecord;
    }

    public void setAccountRecord(AccountRecord accountRecord) {
        this.accountRecord = accountRecord;
    }

    public long getValidFromDateTimeGMT() {
        return validFromTimestampGMT;
    }

    public void setValidFromDateTimeGMT(long validFromTimestampGMT) {
        this.validFromTimestampGMT = validFromTimestampGMT;
    }

    public boolean isAccountTypeCash() {
        return isCash;
    }

    public void setAccountTypeCash(boolean isCash) {
        this.isCash = isCash;
        // Setting cash to true forces margin to false; setting it to false leaves margin
        // untouched, so both flags can be false but never both true.
        if (this.isCash) {
            isMargin = false;
        }
    }

    public boolean isAccountTypeMargin() {
        return isMargin;
    }

    public void setAccountTypeMargin(boolean isMargin) {
        this.isMargin = isMargin;
        // Mirrors the cash setter: a true margin flag clears cash.
        if (this.isMargin) {
            isCash = false;
        }
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBlotterCode() {
        return blotterCode;
    }

    public void setBlotterCode(String blotterCode) {
        this.blotterCode = blotterCode;
    }

    /**
     * Returns the short locate code.
     * 
     * @return the short locate code
     */
    public String getShortLocate() {
        return shortLocate;
    }

    /**
     * Sets the short locate code.
     * 
     * @param shortLocate the short locate code
     */
    public void setShortLocate(String shortLocate) {
        this.shortLocate = shortLocate;
    }

    /**
     * Returns the options position.
     * 
     * @return the options position
     * @see OptionsPositionEnum
     */
    public OptionsPositionEnum getOptionPosition() {
        // The getter writes the OPEN default into the field, so a null set earlier is replaced on
        // the first read and stays replaced.
        if (optionPosition == null) {
            optionPosition = OptionsPositionEnum.OPEN;
        }

        return optionPosition;
    }

    /**
     * Sets the options position.
     * 
     * @param optionPosition the position to set
     * @see OptionsPositionEnum
     */
    public void setOptionPosition(OptionsPositionEnum optionPosition) {
        this.optionPosition = optionPosition;
    }

    /**
     * Returns the options equity position.
     * 
     * @return the options equity position
     * @see OptionsEquityPositionEnum
     */
    public OptionsEquityPositionEnum getOptionEquityPosition() {
        // Uses the same lazy default as getOptionPosition, here COVERED.
        if (optionEquityPosition == null) {
            optionEquityPosition = OptionsEquityPositionEnum.COVERED;
        }

        return optionEquityPosition;
    }

    /**
     * Sets the options equity position.
     * 
     * @param optionEquityPosition the position to set
     * @see OptionsEquityPositionEnum
     */
    public void setOptionEquityPosition(OptionsEquityPositionEnum optionEquityPosition) {
        this.optionEquityPosition = optionEquityPosition;
    }

    /**
     * returns currently set clear order flag.
     */
    public boolean isClearOrder() {
        return clearOrder;
    }

    /**
     * sets clear order flag for the message.
     */
    public void setClearOrder(boolean doClearing) {
        clearOrder = doClearing;
    }

    /**
     * returns currently set report oats flag.
     */
    public boolean isReportOats() {
        return reportOats;
    }

    /**
     * sets report oats flag for the message.
     */
    public void setReportOats(boolean reportOats) {
        this.reportOats = reportOats;
    }

    /**
     * resets all commission fields and other fees.
     */
    public void clearCommissionsAndFees() {
        clearCommissions();
        setOtherFees(0);
    }

    /**
     * resets all commission fields.
     */
    public void clearCommissions() {
        isCommissionFlatRate = false;
        isCommissionCentsPerShare = false;
        isCommissionBPS = false;

        commissionFlatRate = 0.0;
        commissionCentsPerShare = 0.0;
        commissionBPS = 0.0;
    }

    public boolean isCommissionFlatRate() {
        return isCommissionFlatRate;
    }

    public void setCommissionFlatRate(boolean isCommissionFlatRate, double flatRate) {
        // Clearing first keeps only one mode active. For example, after
        // setCommissionFlatRate(true, 10) then setCommissionBPS(true, 2.5), the flat-rate flag is
        // false and its amount is 0.0.
        clearCommissions();
        this.isCommissionFlatRate = isCommissionFlatRate;
        // The amount is stored even when the flag argument is false, after passing through
        // Util.strictRound with precision 8.
        this.commissionFlatRate = Util.strictRound(flatRate, 8);
    }

    public boolean isCommissionCentsPerShare() {
        return isCommissionCentsPerShare;
    }

    public void setCommissionCentsPerShare(boolean isCommissionCentsPerShare, double centsPerShare) {
        // Follows the same clear-then-set pattern as the flat-rate setter.
        clearCommissions();
        this.isCommissionCentsPerShare = isCommissionCentsPerShare;
        this.commissionCentsPerShare = Util.strictRound(centsPerShare, 8);
    }

    public boolean isCommissionBPS() {
        return isCommissionBPS;
    }

    public void setCommissionBPS(boolean isCommissionBPS, double bps) {
        // Follows the same clear-then-set pattern, so any earlier flat-rate or cents-per-share
        // setting is lost.
        clearCommissions();
        this.isCommissionBPS = isCommissionBPS;
        this.commissionBPS = Util.strictRound(bps, 8);
    }

    public double getCommissionFlatRate() {
        return commissionFlatRate;
    }

    public double getCommissionCentsPerShare() {
        return commissionCentsPerShare;
    }

    public double getCommissionBPS() {
        return commissionBPS;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        // Stored as given, without the rounding applied to the commission amounts.
        this.otherFees = otherFees;
    }

    private String initTrackingId(boolean forceUpdate) {
        // An ID is generated from SDKOrderEntryUtil.getUniqueId when none exists or when
        // forceUpdate is true; otherwise the stored ID is returned unchanged.
        if (trackingId == null || forceUpdate) {
            // generate a unique tracking ID
            trackingId = SDKOrderEntryUtil.getUniqueId();
        }
        return trackingId;
    }

    public String getTrackingId() {
        // Passes false, so repeated calls on one object return the same ID.
        return initTrackingId(false);
    }
    
}
