package com.rentazo.fa.data.oe;

/**
 * The order server's reply to a login: the user's permissions (user flags, field 509, or the older
 * 32 bit field 121), the verifications the firm forces on the user (security flags, field 1761,
 * with their limits in fields 1762 to 1769) and the server's name.
 */
public class OEConnected extends OEMessage {

    /** @param message the connected message, whose fields this one shares */
    public OEConnected(OEMessage message) {
        super(message);
    }

    /** @return the user flags (OE_UFLAG_...) */
    private long getUserFlags() {
        final OEFieldLong flags = getLong(OEMessageInfo.lOE_USER_FLAGS);
        if (flags != null) {
            return flags.getLongInteger();
        }
        final OEFieldLong oldFlags = getLong(OEMessageInfo.iOE_USER_FLAGS);
        return oldFlags == null ? 0L : oldFlags.getInteger() & 0xFFFFFFFFL;
    }

    /** @return the security flags (OE_USER_SECURITY_FLAG_...) */
    private long getSecurityFlags() {
        final OEFieldLong flags = getLong(OEMessageInfo.lOE_USER_SECURITY_FLAGS64);
        return flags == null ? 0L : flags.getLongInteger();
    }

    private boolean isSecurityFlagSet(int bit) {
        return (getSecurityFlags() & (1L << bit)) != 0;
    }

    /** @return true when every bit of flag is set in the user flags */
    public boolean allows(long flag) {
        return (getUserFlags() & flag) == flag;
    }

    /** @return the order server's system name (field 1639) */
    public String getSystemName() {
        return getString(OEMessageInfo.szOE_SYSTEM_NAME);
    }

    /** @return OE_UFLAG_SUPERUSER */
    public boolean isSuperuser() {
        return allows(OEMessageInfo.OE_UFLAG_SUPERUSER);
    }

    /** @return OE_UFLAG_MASTER_USER */
    public boolean isMasteruser() {
        return allows(OEMessageInfo.OE_UFLAG_MASTER_USER);
    }

    /** @return OE_UFLAG_ALLOW_ADMINRIGHTS */
    public boolean isAdministrator() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_ADMINRIGHTS);
    }

    /** @return OE_UFLAG_FORCE_VERIFY */
    public boolean isForceVerify() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_VERIFY);
    }

    /** @return OE_UFLAG_NO_TRADING */
    public boolean isTradingDisabled() {
        return allows(OEMessageInfo.OE_UFLAG_NO_TRADING);
    }

    /** @return OE_UFLAG_ALLOW_CLEARING */
    public boolean canClearAccount() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_CLEARING);
    }

    /** @return OE_UFLAG_ALLOW_DONEAWAY_MANIP */
    public boolean canClearDoneAway() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_DONEAWAY_MANIP);
    }

    /** @return OE_UFLAG_ALLOW_DONEAWAY_MANIP */
    public boolean canEditDoneAway() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_DONEAWAY_MANIP);
    }

    /** @return OE_UFLAG_ALLOW_POSITION_MANIP */
    public boolean canEditPosition() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_POSITION_MANIP);
    }

    /** @return OE_UFLAG_ALLOW_POS_ADJUST_MANIP */
    public boolean canAdjustP_L() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_POS_ADJUST_MANIP);
    }

    /** @return OE_UFLAG_ALLOW_ALLOCATE_EDIT */
    public boolean canEditAllocationAccounts() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_ALLOCATE_EDIT);
    }

    /** @return OE_UFLAG_FORCE_100_ALLOCATION */
    public boolean isForceTotalAllocation() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_100_ALLOCATION);
    }

    /** @return OE_UFLAG_DIS_ALLOC_ORDER_COMPLETE */
    public boolean isDisableUntilComplete() {
        return allows(OEMessageInfo.OE_UFLAG_DIS_ALLOC_ORDER_COMPLETE);
    }

    /** @return OE_UFLAG_ALL_ACCOUNTS_ALLOCATION */
    public boolean isShowAllAccounts() {
        return allows(OEMessageInfo.OE_UFLAG_ALL_ACCOUNTS_ALLOCATION);
    }

    /** @return OE_UFLAG_ALLOW_ALLOC_AVGPRICE_OVERRIDE */
    public boolean canOverrideAveragePrice() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_ALLOC_AVGPRICE_OVERRIDE);
    }

    /** @return OE_UFLAG_BUILD_ACCOUNT_TREEVIEW */
    public boolean canBuildAccountTreeview() {
        return allows(OEMessageInfo.OE_UFLAG_BUILD_ACCOUNT_TREEVIEW);
    }

    /** @return OE_UFLAG_DISABLE_ALLOCATIONBUNCH */
    public boolean canDisableAllocateBunch() {
        return allows(OEMessageInfo.OE_UFLAG_DISABLE_ALLOCATIONBUNCH);
    }

    /** @return "Force Bunch to Unique Destination" in the user editor (OE_UFLAG_FORCE_BUNCH_UNIQUE_SYMBOL) */
    public boolean isForceSameDestination() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_BUNCH_UNIQUE_SYMBOL);
    }

    /** @return OE_UFLAG_FORCE_BUNCHINGID, "Force Bunch to Unique Bunching ID" (field 822) in the user editor */
    public boolean isForceSameExecBroker() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_BUNCHINGID);
    }

    /** @return OE_UFLAG_FORCE_PRIMEBROKER, "Force Bunch to Unique Prime Broker" (field 826) in the user editor */
    public boolean isForceSamePrimeBroker() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_PRIMEBROKER);
    }

    /** @return OE_UFLAG_ALLOW_ORDER_MOVING */
    public boolean canMoveOrders() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_ORDER_MOVING);
    }

    /** @return OE_UFLAG_ALLOW_HAZY_ACCESS */
    public boolean canAccessHazyAccounts() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_HAZY_ACCESS);
    }

    /** @return OE_UFLAG_ALLOW_COMMISSION_EDIT */
    public boolean canEditCommission() {
        return allows(OEMessageInfo.OE_UFLAG_ALLOW_COMMISSION_EDIT);
    }

    /** @return OE_UFLAG_FORCE_PASSWD */
    public boolean isForcePassword() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_PASSWD);
    }

    /** @return OE_UFLAG_FORCE_SHORT_VERIFY */
    public boolean isForceShortVerify() {
        return allows(OEMessageInfo.OE_UFLAG_FORCE_SHORT_VERIFY);
    }

    /** @return OE_UFLAG_SUPERVISOR */
    public boolean isSupervisor() {
        return allows(OEMessageInfo.OE_UFLAG_SUPERVISOR);
    }

    /** @return true when the firm requires the user to verify orders (all, or spreads only) */
    public boolean isForce2Verify() {
        return isSecurityFlagSet(1) || isSecurityFlagSet(2);
    }

    /** @return true when the firm requires the user to verify every order */
    public boolean isForce2AllOrders() {
        return isSecurityFlagSet(1) && !isSecurityFlagSet(2);
    }

    /** @return true when a futures order past its first notice date is stopped, not only warned */
    public boolean isForce2VerifyFirstNoticeDateHardStop() {
        return isSecurityFlagSet(20) && isSecurityFlagSet(21);
    }

    public boolean isForce2Password() {
        return isSecurityFlagSet(0);
    }

    public boolean isForce2VerificationOnSpreadsOnly() {
        return isSecurityFlagSet(2);
    }

    public boolean isForce2VerifyOnOrderModify() {
        return isSecurityFlagSet(3);
    }

    public boolean isForce2VerifyOnCancels() {
        return isSecurityFlagSet(4);
    }

    public boolean isForce2OutboundPricePercent() {
        return isSecurityFlagSet(5);
    }

    public boolean isForce2OutboundPricePercentDoNotAlertOutOfMoney() {
        return isSecurityFlagSet(6);
    }

    public boolean isForce2PriceTickIncrement() {
        return isSecurityFlagSet(7);
    }

    public boolean isForce2PriceTickIncrementDoNotAlertOutOfMoney() {
        return isSecurityFlagSet(8);
    }

    public boolean isForce2InboundPricePercent() {
        return isSecurityFlagSet(9);
    }

    public boolean isForce2VerifyStockSize() {
        return isSecurityFlagSet(10);
    }

    public boolean isForce2VerifyOptionsSize() {
        return isSecurityFlagSet(11);
    }

    public boolean isForce2VerifyFuturesSize() {
        return isSecurityFlagSet(12);
    }

    public boolean isForce2VerifyFxSize() {
        return isSecurityFlagSet(13);
    }

    public boolean isForce2VerifyOddLotOrder() {
        return isSecurityFlagSet(14);
    }

    public boolean isForce2VerifyChangeDiffUserOrder() {
        return isSecurityFlagSet(15);
    }

    public boolean isForce2VerifyDuplicateOrder() {
        return isSecurityFlagSet(16);
    }

    public boolean isForce2VerifyPenceToPounds() {
        return isSecurityFlagSet(17);
    }

    public boolean isForce2VerifyOrderPriceTarget() {
        return isSecurityFlagSet(18);
    }

    public boolean isForce2FrontEndHardStop() {
        return isSecurityFlagSet(19);
    }

    public boolean isForce2VerifyFirstNoticeDate() {
        return isSecurityFlagSet(20);
    }

    public boolean hasServerOverrideFlags() {
        return isSecurityFlagSet(22);
    }

    /** @return the limit in field 1762, 0 when there is none */
    public double getValueOutboundPricePercent() {
        final OEFieldDouble value = getDouble(OEMessageInfo.dOE_USER_SECURITY_VALUE_PRICE_OUTBOUND);
        return value == null ? 0.0 : value.getDouble();
    }

    /** @return the limit in field 1763, 0 when there is none */
    public int getValuePriceTickIncrement() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_TICK_INCREMENT);
        return value == null ? 0 : value.getInteger();
    }

    /** @return the limit in field 1764, 0 when there is none */
    public double getValueInboundPricePercent() {
        final OEFieldDouble value = getDouble(OEMessageInfo.dOE_USER_SECURITY_VALUE_PRICE_INBOUND);
        return value == null ? 0.0 : value.getDouble();
    }

    /** @return the limit in field 1765, 0 when there is none */
    public int getValueStockSize() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_STOCK_SHARES);
        return value == null ? 0 : value.getInteger();
    }

    /** @return the limit in field 1766, 0 when there is none */
    public int getValueOptionsSize() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_OPTION_CONTRACTS);
        return value == null ? 0 : value.getInteger();
    }

    /** @return the limit in field 1767, 0 when there is none */
    public int getValueFuturesSize() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_FUTURES_CONTRACTS);
        return value == null ? 0 : value.getInteger();
    }

    /** @return the limit in field 1768, 0 when there is none */
    public int getValueFxSize() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_FX_AMT);
        return value == null ? 0 : value.getInteger();
    }

    /** @return the limit in field 1769, 0 when there is none */
    public long getValueFrontEndHardStop() {
        final OEFieldLong value = getLong(OEMessageInfo.iOE_USER_SECURITY_VALUE_USD_HARD_LIMIT);
        return value == null ? 0L : value.getLongInteger();
    }
}
