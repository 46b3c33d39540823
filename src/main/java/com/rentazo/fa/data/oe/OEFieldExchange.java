package com.rentazo.fa.data.oe;

import com.rentazo.util.ExchangeCode;

import java.nio.ByteBuffer;

/**
 * OEFieldExchange A Exchange field within the Open Equities structures.
 */
public class OEFieldExchange extends OEFieldEnumeration {

  /**
   * The exchange name and description are cached together on first lookup. An empty string means
   * not found yet.
   */
  private String EXCHANGE_NAME = "" ;
  private String EXCHANGE_DESCRIPTION = "" ;

  /**
   * Parameterless constructor. Use of this constructor is discouraged for
   * production code.
   */
  protected OEFieldExchange() {
  }

  /**
   * Uses the data from an existing field.
   */
  public OEFieldExchange(OEField field) {
    super(field);
  }

  public OEFieldExchange(int fieldID, int number) {
    super(fieldID, number);
  }

  /** Creates an exchange field with the default exchange field id (29). */
  public OEFieldExchange(int number) {
    super(29, number);
  }

  /**
   * Data to be used for this field
   * 
   * @param fieldID
   *          The field id
   * @param data
   *          buffer containing data fill in this field
   */
  public OEFieldExchange(int fieldID, byte[] data) {
    super(fieldID, data);
  }

  public ExchangeCode getExchangeCode() {
    return ExchangeCode.findExchangeCode(getInteger());
  }

  /**
   * Reads the field data from the buffer.
   * 
   * @param fieldID
   *          The field id
   * @param data
   *          The buffer to read from.
   * @param dataLen
   *          The number of bytes to read.
   */
  public OEFieldExchange(int fieldID, ByteBuffer data, int dataLen) {
    super(fieldID, data, dataLen);
  }


  /**
   * @return the exchange name for the int value
   */
  @Override
  public String getDisplayString() {

    // An unknown code leaves both strings empty, so "" is shown and the lookup repeats on each
    // call. Once found, the name stays cached for this instance. Since enumeration comparisons use
    // this string, exchanges sort by name.
    if(EXCHANGE_NAME.equals("")) {

      ExchangeCode exCode =
        ExchangeCode.findExchangeCode(getInteger());

      if(exCode != null) {
        EXCHANGE_NAME = exCode.getExchangeName();
        EXCHANGE_DESCRIPTION = exCode.getExchangeDescription();
      }
    }

    return EXCHANGE_NAME ;
  }

  public String getExchangeDescription() {

	  // Fills both cached strings, so a call to either method caches both.
	  if(EXCHANGE_DESCRIPTION.equals("")) {

		  ExchangeCode exCode =
			  ExchangeCode.findExchangeCode(getInteger());

		  if(exCode != null) {
			  EXCHANGE_NAME = exCode.getExchangeName();
			  EXCHANGE_DESCRIPTION = exCode.getExchangeDescription();
		  }
	  }

	  return EXCHANGE_DESCRIPTION ;
  }


} // End class OEFieldExchange
