package com.rentazo.fa.data.oe;

/**
 * Reads commission flags and values out of one account message.
 */
public class OEAccountCommission {
  public OEAccountCommission(OEMessage pWesMessage) {
    parentMessage = pWesMessage;

    // field 87 holds the commission flags
    OEField lWesField = parentMessage.findField(87);

    // If field 87 is missing or not a long field, the flags stay 0 and every flag check below is
    // false.
    if (lWesField instanceof OEFieldLong) {
      accountFlags = ((OEFieldLong) lWesField).getInteger();
    }

  }

  /**
   * Requires every bit in flag to be set. A flag of 0 is always true.
   */
  public boolean isFlag(int flag) {
    return ((accountFlags & flag) == flag);
  }

  // this flag indicates that fees can be edited
  public boolean isAllowEdit() throws Exception {
    return isFlag(2048);
  }

  // this flag indicates that you want to use the ECN of the default
  // account
  public boolean isUseDefaultECN() throws Exception {
    return isFlag(4096);
  }

  // this flag indicates that you want to use the ECN of the actual
  // account
  public boolean isUseAccountECN() throws Exception {
    return isFlag(8192);
  }

  // this flag indicates that only one per side is allowed
  public boolean isOnePerSide() throws Exception {
    return isFlag(16384);
  }

  // this flag indicates that a minimum commission applies
  public boolean hasMinimumCommission() throws Exception {
    return isFlag(32768);
  }

  // this flag indicates that fees are calculated on a per-share basis
  public boolean hasCentsPerShare() throws Exception {
    return isFlag(65536);
  }

  // this flag indicates that fees are calculated on a flat-fee basis
  public boolean hasFlatFee() throws Exception {
    return isFlag(131072);
  }

  public boolean allowsDynamicCommissions() throws Exception {
    // Bit 24, value 1 << 24.
    if (isFlag(16777216)) {
      return true;
    }

    return false;
  }

  /**
   * Returns 0 when the tag is absent or not a double field, which cannot be told apart from a
   * stored 0.
   */
  public double getCommissionValue(int pnTagNum) {
    double r_CommissionValue = 0;

    OEField lWesField = parentMessage.findField(pnTagNum);

    if (lWesField instanceof OEFieldDouble) {
      r_CommissionValue = ((OEFieldDouble) lWesField).getDouble();
    }

    return r_CommissionValue;
  }

  int accountFlags = 0;
  OEMessage parentMessage = null;
}
