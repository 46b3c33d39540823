/*
 * Wraps one outgoing position message, built once in the constructor from an account number, the
 * neo flag and a row's reason, reference id, symbol, currency, exchange and region codes.
 * getMessage returns that same message object each time, and the neo flag and reason are kept only
 * for toString.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;

public class MessageToSend {
  private final OEMessage oeMsg;
  private final boolean   useNeo;
  private final String    reason;

  @SuppressWarnings("UnusedDeclaration")
  public MessageToSend(PosReconTableRow rowData, boolean useNeo, int acctNumber) {
    // Takes every value except the account number and neo flag from the table row, then delegates
    // to the field-by-field constructor.
    this(useNeo, acctNumber, rowData.getReason(), rowData.getRefIdString(), rowData.getSymbolString(),
         rowData.getCurrencyString(), rowData.getExchangeCode(), rowData.getRegionId());
  }

  public MessageToSend(boolean useNeo, int acctNumber, String reason, String refId, String symbol, String currency,
                       int exchangeCode, int regionId) {
    this.useNeo = useNeo;
    this.reason = reason;

    oeMsg = OEMessageFactory.createOEPositionMessage(1543);
    oeMsg.replaceField(new OEFieldLong(60, acctNumber));
    // position source: 6 = neo, 5 = broker
    int fieldValue = useNeo ? 6 : 5;
    oeMsg.replaceField(new OEFieldLong(1540, fieldValue));
    oeMsg.addField(new OEFieldString(1203, reason));
    oeMsg.addField(new OEFieldString(104, refId));
    oeMsg.addField(new OEFieldString(19, symbol));
    oeMsg.addField(new OEFieldString(348, currency));
    oeMsg.addField(new OEFieldLong(29, exchangeCode));
    oeMsg.addField(new OEFieldLong(784, regionId));
  }

  public OEMessage getMessage() {
    return oeMsg;
  }

  public String toString() {
    // The symbol is read back from the built message rather than kept in a separate field.
    return "symbol=" + oeMsg.getSymbol() + ", useNeo=" + useNeo + ", reason=" + reason;
  }
}
