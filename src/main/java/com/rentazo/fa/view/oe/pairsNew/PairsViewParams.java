/*
 * Holds the settings that say how a Pairs ticket view opens: its view type, whether it closes
 * after sending, and the symbol event, click-trade data, order messages or targets it starts from.
 * Each static factory sets the view type together with the matching payload, so the view type
 * tells which payload fields were filled in. The fields are public, so callers can also set them
 * directly.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.view.util.ClickTradingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PairsViewParams {

  public PairsViewType viewType;
  /**
   * Defaults to true, so a plain new PairsViewParams() closes on send; of the factories, only
   * getDefaultTicketInstance sets it to false.
   */
  public boolean closeOnSend = true;
  public SyntheticSymbolEvent event;
  public ClickTradingData clickTradeInfo;
  public Collection<OEMessage> oeMessages;
  public Collection<NTarget> targetMessages;

  public static PairsViewParams getClickTradingInstance(ClickTradingData clickTradeInfo, SyntheticSymbolEvent event) {
    PairsViewParams params = new PairsViewParams();
    params.viewType = PairsViewType.CLICK_TRADE_TICKET;
    params.clickTradeInfo = clickTradeInfo;
    params.event = event;
    params.closeOnSend = true;
    return params;
  }

  public static PairsViewParams getDefaultTicketInstance() {
    PairsViewParams params = new PairsViewParams();
    params.viewType = PairsViewType.DEFAULT_TICKET;
    params.closeOnSend = false;
    return params;
  }

  public static PairsViewParams getChangeTicketInstance(Collection<OEMessage> oeMessages) {
    PairsViewParams params = new PairsViewParams();
    params.viewType = PairsViewType.CHANGE_TICKET;
    params.oeMessages = oeMessages;
    params.closeOnSend = true;
    return params;
  }

  public static PairsViewParams getResendTicketInstance(Collection<OEMessage> oeMessages) {
    PairsViewParams params = new PairsViewParams();
    params.viewType = PairsViewType.RESEND_TICKET;
    params.oeMessages = oeMessages;
    params.closeOnSend = true;
    return params;
  }

  /**
   * openAsUnwind picks TARGET_UNWIND_TICKET over TARGET_TICKET. isTargetUnwind and isTargetSetup
   * tell the two apart, and isTargetView matches either one.
   */
  public static PairsViewParams getTargetTicketInstance(Collection<NTarget> targetMessages, boolean openAsUnwind) {
    PairsViewParams params = new PairsViewParams();
    params.viewType = openAsUnwind ? PairsViewType.TARGET_UNWIND_TICKET : PairsViewType.TARGET_TICKET;
    params.targetMessages = targetMessages;
    params.closeOnSend = true;
    return params;
  }

  public boolean isTargetUnwind() {
    return viewType == PairsViewType.TARGET_UNWIND_TICKET;
  }

  public boolean isTargetSetup() {
    return viewType == PairsViewType.TARGET_TICKET;
  }

  public boolean isTargetView() {
    return viewType == PairsViewType.TARGET_TICKET
           || viewType == PairsViewType.TARGET_UNWIND_TICKET;
  }

  public void setCloseOnSend(boolean closeOnSend) {
    this.closeOnSend = closeOnSend;
  }

  public boolean isCloseOnSend() {
    return this.closeOnSend;
  }

  public PairsViewType getViewType() {
    return viewType;
  }

  public SyntheticSymbolEvent getSyntheticSymbolEvent() {
    return event;
  }

  /**
   * Builds a new ArrayList on each call, so changing the returned list does not touch the stored
   * collection. It is empty when no messages were given, for example for default or click-trade
   * params.
   */
  public List<OEMessage> getOEMessageList() {
    List<OEMessage> list = new ArrayList<>();
    if (this.oeMessages != null) {
      list.addAll(this.oeMessages);
    }
    return list;
  }

  /**
   * Works the same way as getOEMessageList: a new list each call, empty when no targets were set.
   */
  public List<NTarget> getTargetList() {
    List<NTarget> list = new ArrayList<>();
    if (this.targetMessages != null) {
      list.addAll(this.targetMessages);
    }
    return list;
  }
}
