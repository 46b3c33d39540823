/*
 * Long timestamp value that also holds a Date built once from its milliseconds, which getDate
 * returns.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.tm.field.TMField;

import java.util.Date;

public class DateTimeCalculatorValue extends LongCalculatorValue {
  final Date date;

  public DateTimeCalculatorValue(TMField field, Long value) {
    super(field, value);
    date = new Date(value);
  }

  @Override
  public Date getDate(){
    return date;
  }
}
