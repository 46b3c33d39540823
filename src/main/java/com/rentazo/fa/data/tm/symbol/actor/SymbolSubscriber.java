package com.rentazo.fa.data.tm.symbol.actor;

import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;

/**
 * The typed-actor interface of a symbol subscriber. The symbol data it subscribes tells it of the
 * symbol's changes, and option data tells it when it is refreshed; as the calls go through the
 * typed actor's proxy, the subscriber handles them on its own actor thread.
 */
public interface SymbolSubscriber extends NSymbolChangedListener, OptionDataRefreshListener {
}
