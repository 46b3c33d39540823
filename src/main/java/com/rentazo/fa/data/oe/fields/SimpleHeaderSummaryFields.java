package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OESummaryViewItem;

/**
 * The short summary header of the account views: open and pending orders and the profit and loss.
 */
public final class SimpleHeaderSummaryFields
{
  public static final OESummaryViewItem[] headerColumnfieldIDs = {
      SummaryFields.ordersOpenField, SummaryFields.ordersPendingField, SummaryFields.plOpenField,
      SummaryFields.plClosedField, SummaryFields.plTotalField };

  private SimpleHeaderSummaryFields()
  {
  }
}
