package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/** account type enumerated field
 *
 */
public class OEFieldAccountType extends OEFieldEnumeration
{

  /** default constructor
   */
  protected OEFieldAccountType()
  {
    super();
  }

  /** Copy constructor.
   * @param field original OEField from which to "copy"
   */
  public OEFieldAccountType(final OEField field)
  {
    super(field);
  }

  /** constructor for field id 87
   * @param accountType acct type
   */
  public OEFieldAccountType(final int accountType)
  {
    super(87 /*fieldID*/, accountType);
  }

  /** constructor for field id 87 from an account type label
   * @param aType acct type
   */
  public OEFieldAccountType(String aType)
  {
    // The 1 is only a starting value; setType replaces it from the label.
    super(87 /*fieldID*/, 1);
    setType(aType);
  }

  /** standard constructor
   * @param fieldID field id
   * @param data numerical raw data
   */
  public OEFieldAccountType(final int fieldID, final byte[] data)
  {
    super(fieldID, data);
  }

  /** standard constructor
   * @param fieldID field id
   * @param data numerical raw data
   * @param dataLen num bytes to read
   */
  public OEFieldAccountType(final int fieldID, final ByteBuffer data, final int dataLen)
  {
    super(fieldID, data, dataLen);
  }

  /**
   * Every bit except 0, 1, 2 and 8 (0x107).
   */
  private static final int MASK = ~(7 | 256);

  /** set this to be one of account types
   * @param str account type label
   */
  public void setType(String str)
  {
    // needs to be the NUMBER
    int accountType = getAccountType(str);
    setInteger(accountType);
  }

  /** get the proper type per given str
   * @param str account type label
   * @return type
   */
  public static int getAccountType(String str)
  {
    // Any unrecognised label, including the cash label, gives 1. A null str throws
    // NullPointerException.
    int accountType = 1;
    if (str.equals(OrderEntryFieldStrings.LABEL_ATYPE_MARGIN))
    {
      accountType = 2;
    }
    else if (str.equals(OrderEntryFieldStrings.LABEL_ATYPE_SHORT))
    {
      accountType = 4;
    }
    else if (str.equals(OrderEntryFieldStrings.LABEL_ATYPE_DVP))
    {
      accountType = 256;
    }

    return accountType;
  }

  /**
   * intended to be used to override getDisplayString() in inherited classes
   */
  @Override
  public String getDisplayString()
  {
    return getDisplayString(getInteger());
  }

  /**
   * Translates an account type value to human-readable form.
   *
   * @param inID acct type
   * @return readable string
   */
  public static String getDisplayString(final int inID)
  {
    // keep only the account type bits
    int value = inID;
    // OR then XOR with MASK clears all MASK bits, the same as inID & 0x107. For example, 0x402
    // becomes 2 and shows the margin label.
    value |= MASK;
    value ^= MASK;

    // Values that do not reduce to exactly one known type, e.g. 3, show the unmasked inID as a
    // number.
    String retStr = String.valueOf(inID);
    switch (value)
    {
      case 1:
        retStr = OrderEntryFieldStrings.LABEL_ATYPE_CASH;
        break;
      case 2:
        retStr = OrderEntryFieldStrings.LABEL_ATYPE_MARGIN;
        break;
      case 4:
        retStr = OrderEntryFieldStrings.LABEL_ATYPE_SHORT;
        break;
      case 256:
        retStr = OrderEntryFieldStrings.LABEL_ATYPE_DVP;
        break;
    }
    return retStr;
  }
}
