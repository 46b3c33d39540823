/*
 * A cell value that also carries its row's non-null order message, so code reading the cell can
 * reach that message. The base class is given null as its first argument.
 */
package com.rentazo.fa.view.tm.track;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.util.Objects;

public class TrackTableColumnValue extends ColumnValue
{

  private OrderMessage rowMessage;

  public TrackTableColumnValue(final OrderMessage rowMessage, final CalculatorValue calculatorValue)
  {
    super(null, calculatorValue);
    this.rowMessage = Objects.requireNonNull(rowMessage);
  }

  public OrderMessage getMessage()
  {
    return rowMessage;
  }

}
