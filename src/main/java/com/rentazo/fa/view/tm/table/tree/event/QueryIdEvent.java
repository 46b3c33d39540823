/*
 * Immutable event pairing a basket type and a query id with the object that raised it; each field
 * is set once and read through getters, and nulls are accepted unchecked.
 */
package com.rentazo.fa.view.tm.table.tree.event;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.query.QueryId;

public class QueryIdEvent {

  final Object source;
  final BasketType basketType;
  final QueryId queryId;


  public QueryIdEvent(final Object source, final BasketType basketType, final QueryId queryId) {
    this.source = source;
    this.basketType = basketType;
    this.queryId = queryId;
  }

  public Object getSource() {
    return source;
  }

  public BasketType getBasketType() {
    return basketType;
  }

  public QueryId getQueryId() {
    return queryId;
  }
}
