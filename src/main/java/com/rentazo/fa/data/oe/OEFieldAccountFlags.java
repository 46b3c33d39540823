package com.rentazo.fa.data.oe;

import java.nio.ByteBuffer;

/** Field holding account flag bits
 */
public class OEFieldAccountFlags extends OEFieldLong
{
  /** default constructor
   */
  public OEFieldAccountFlags()
  {
  }

  /**
   * Copy constructor.
   *
   * @param field original OEField from which to "copy"
   */
  public OEFieldAccountFlags(final OEField field)
  {
    super(field);
  }

  /** constructor
   * @param fieldID field id
   * @param number value
   */
  public OEFieldAccountFlags(final int fieldID, final int number)
  {
    super(fieldID, number);
  }

  /** constructor
   * @param fieldID field id
   * @param number value
   */
  public OEFieldAccountFlags(final int fieldID, final long number)
  {
    super(fieldID, number);
  }

  /** constructor creates integer field where value is contained as a numeric value
   * @param fieldID field id
   * @param data raw data
   */
  public OEFieldAccountFlags(final int fieldID, final byte[] data)
  {
    super(fieldID, data);
  }

  /** constructor creates integer field where value is contained as a numeric value
   * @param fieldID field id
   * @param data raw data
   * @param dataLen number of bytes to read
   */
  public OEFieldAccountFlags(final int fieldID, final ByteBuffer data, final int dataLen)
  {
    super(fieldID, data, dataLen);
  }

  /** get the flags as an int
   * @return flags
   */
  public int getFlags()
  {
    // Only the first 4 data bytes count, so flags above bit 31 are not seen. Data must be
    // non-null.
    return byteToInt(data);
  }

  /** is specific bit set
   * @param flag bits to test
   * @return true if set
   */
  public boolean isBitSet(int flag)
  {
    int flags = getFlags();
    // True only when every bit in flag is set, e.g. flags 0b101 with flag 0b100 is true. A flag of
    // 0 is always true.
    return ((flags & flag) == flag);
  }

  public boolean isAnalyticEndOfDayForPWP()
  {
    return isBitSet(1);
  }

  public boolean isNACSAccount()
  {
    return isBitSet(4);
  }

  public boolean isAccountEnabledForSSW()
  {
    // 131072 is bit 17 and 262144 is bit 18.
    return isBitSet(131072);
  }

  public boolean isUserDefinedSpreadsAccount()
  {
    return isBitSet(262144);
  }

  public boolean isKeepFilePosRecon()
  {
    return isBitSet(32);
  }

  public boolean isKeepRentazoPosRecon()
  {
    return isBitSet(64);
  }

  public boolean isClearAccountPosRecon()
  {
    return isBitSet(256);
  }

  public boolean isAutomatePosRecon()
  {
    return isBitSet(512);
  }

  public boolean isUseClientRecon()
  {
    return isBitSet(1024);
  }
}
