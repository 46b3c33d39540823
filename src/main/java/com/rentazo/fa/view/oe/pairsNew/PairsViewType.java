/*
 * Kinds of Pairs ticket view that PairsViewParams factories choose between.
 */
package com.rentazo.fa.view.oe.pairsNew;

public enum PairsViewType {
  DEFAULT_TICKET,
  CLICK_TRADE_TICKET,
  RESEND_TICKET,
  CHANGE_TICKET,
  TARGET_TICKET,
  TARGET_UNWIND_TICKET
}
