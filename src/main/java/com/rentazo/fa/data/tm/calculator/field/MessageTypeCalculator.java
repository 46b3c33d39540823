/*
 * Turns an order message into a type label. The checks run in a fixed order: multi-leg type, then
 * multi-future type, then security type, and the first one found wins. If none apply, the
 * message's long value stored under this field's own ID is shown as a number when it is non-zero.
 * Otherwise the value is null.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.misc.SecurityType;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Optional;

public class MessageTypeCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

    final OrderMessage orderMessage = calculatorProvider.getOrderMessage();

    // Multi-leg is checked first, so a message that also matches a multi-future or security type
    // is still labeled by its multi-leg type.
    final Optional<Multileg> multilegType = Multileg.getMultilegType(orderMessage);
    if (multilegType.isPresent()) {
      return CalculatorValues.stringValue(fid, multilegType.get().toString());
    }

    final Optional<Multifuture> multifutureType = Multifuture.getMultifutureType(orderMessage);
    if (multifutureType.isPresent()) {
      return CalculatorValues.stringValue(fid, multifutureType.get().toString());
    }

    final Optional<SecurityType> securityType = SecurityType.getSecurityType(orderMessage);
    if (securityType.isPresent()) {
      return CalculatorValues.stringValue(fid, securityType.get().toString());
    }

    final OEFieldLong maskField = orderMessage.getLong(fid.getID());
    // A zero or absent value is treated as no type and falls through to the null value.
    if ((maskField != null) && (maskField.getInteger() != 0)) {
      return CalculatorValues.stringValue(fid, String.valueOf(maskField.getInteger()));
    }

    return CalculatorValues.nullValue(fid);
  }

}
