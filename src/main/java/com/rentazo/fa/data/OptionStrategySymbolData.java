package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards to the strategy's option symbol once it is resolved, and to the underlier until then.
 * The symbol and exchange fields are written under dataLock.
 */
public class OptionStrategySymbolData implements ForwardingSymbolData {

    private Object dataLock = new Object();

    // these values are null until data is set
    private SymbolData underlierSymbolData;

    private SymbolData optionSymbolData;

    /**
     * Set true once the option symbol listener fires or a blocking wait gives up; after that
     * getOptionSymbolDataBlocking never waits.
     */
    private AtomicBoolean optionSymbolSubscriptionComplete = new AtomicBoolean(false);

    private int exchangeId;

    private ExchangeCode exchangeCode;

    // identifies the option symbol request of the latest setValues call; written under dataLock
    private Object optionSymbolRequest;

    public boolean setValues(final SymbolData underlierSD, OptionChain oc) {
        boolean bChanged = false;
        synchronized (dataLock) {
            final SymbolData prevUnderlierSD = underlierSymbolData;
            // The same underlier returns false and keeps the current option symbol and exchange.
            if (prevUnderlierSD != null && prevUnderlierSD.equals(underlierSD)) {
                return bChanged = false;
            }

            // reset current data
            underlierSymbolData = underlierSD;
            // Option state is cleared before the new setup, so a stale option symbol is never
            // paired with the new underlier.
            optionSymbolData = null;
            optionSymbolSubscriptionComplete.set(false);
            optionSymbolRequest = new Object();
            exchangeId = 0;
            exchangeCode = null;

            // setup new data
            initExchange(underlierSD, oc);

            // The exchange is set first. This call only registers a listener, so optionSymbolData
            // stays null until that listener fires.
            initOptionSymbologyInfo(oc);
            bChanged = true;
        }
        return bChanged;
    }

    /**
     * If we have an option chain with option data in it, take the first option's TSymInfo and build a
     * SymbologyInfo from it to subscribe to: the option symbol used for the strategy.
     * 
     * @param oc
     *            the option chain, may be null
     */
    private void initOptionSymbologyInfo(OptionChain oc) {
        if (oc != null) {
            // pull the first valid T symbol from the given OC
            TSymInfo tsym = null;
            Vector<OptionData> callVector = oc.getCallVector();
            if (callVector != null && callVector.size() > 0) {
                // The first call with a TSymInfo wins. initExchange uses the same rule, so the
                // exchange and the subscribed symbol come from the same contract. Puts are not
                // consulted.
                for (OptionData option : callVector) {
                    if (option != null && option.getTSymInfo() != null) {
                        tsym = option.getTSymInfo();
                        break;
                    }
                }
            }
            if (tsym != null) {

                // get the necessary info out of tsym for T subscription
                String symbol = tsym.getSymbol();
                int exchange = tsym.getExchangeInt();
                SymbologyInfo info = new SymbologyInfo();
                info.setExchangeCode(exchange);
                info.setOriginalString(symbol);
                info.setSymbologySymbolString(symbol);
                info.setIdType("T");
                info.setSymbolType("O");
                final Object request = optionSymbolRequest;

                // the listener receives the option SymbolData once it has been added,
                // then removes itself
                UserData.getMasterUser().getPortfolio()
                        .addSymbolChangedListener(info, new NSymbolChangedListener() {
                            @Override
                            public int getChangeTypeMask() {
                                return 1;
                            }

                            @Override
                            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                                // The listener removes itself only when a SymbolData arrives. With
                                // null it stays registered, but the subscription is still marked
                                // complete with no symbol.
                                SymbolData sd = event.getSymbolData();
                                if (sd != null) {
                                    UserData.getMasterUser().getPortfolio()
                                            .removeSymbolChangedListener(sd, this);
                                }
                                // Runs on the listener's thread, which is why the setter takes
                                // dataLock. Only the latest setValues call's listener stores its symbol.
                                synchronized (dataLock) {
                                    if (request == optionSymbolRequest) {
                                        setOptionSymbolDataInternal(sd);
                                    }
                                }
                            }
                        });
            } // else there was no option data
        } // else there was no option chain
    }

    private void setOptionSymbolDataInternal(SymbolData sd) {
        synchronized (dataLock) {
            optionSymbolData = sd;
            optionSymbolSubscriptionComplete.set(true);
        }
    }

    private SymbolData getOptionSymbolDataInternal() {
        SymbolData optionSD = null;
        synchronized (dataLock) {
            optionSD = optionSymbolData;
        }
        return optionSD;
    }

    /**
     * Returns the SymbolData that represents the option symbol for this strategy. If the symbol data has been
     * created already this operation will return immediately. If not then it will block waiting for it *up to* the
     * provided timeout period.
     */
    public SymbolData getOptionSymbolDataBlocking(long msecMaxWait) {
        SymbolData optionSD = getOptionSymbolDataInternal();

        // Only a caller that finds no symbol before completion waits. After completion, even with
        // a null symbol, this returns at once.
        if ((optionSD == null) && !optionSymbolSubscriptionComplete.get()) {
            long start = System.currentTimeMillis();
            long elapsed = 0;
            // Polls every 100 ms and always sleeps at least once, so the wait can overshoot by up
            // to one interval. For example, msecMaxWait 250 sleeps three times, about 300 ms in
            // total.
            do {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // stop waiting and keep the interrupt status for the caller
                    Thread.currentThread().interrupt();
                    return getOptionSymbolDataInternal();
                }
                elapsed = System.currentTimeMillis() - start;
                optionSD = getOptionSymbolDataInternal();
            } while ((optionSD == null) && (elapsed < msecMaxWait));

            // sanity reset to avoid waiting if we waited too long once and
            // nothing happened after that.
            optionSymbolSubscriptionComplete.set(true);
        }
        return optionSD;
    }

    @Override
    public SymbolData getSymbolData() {
        // Null until setValues has been called.
        SymbolData sd = null;
        synchronized (dataLock) {
            if (optionSymbolData != null) {
                sd = optionSymbolData;
            } else {
                sd = underlierSymbolData;
            }
        }
        return sd;
    }

    @Override
    public int getExchangeInt() {
        return exchangeId;
    }

    /**
     * The exchange may be different than the underlying. Set here from OC, falling back to the underlier.
     * 
     * @param underlierSD
     *            the underlier symbol data
     * @param oc
     *            the option chain
     */
    private void initExchange(SymbolData underlierSD, OptionChain oc) {
        int exchangeInt = 0;
        // try to grab actual exchange out of the oc
        if (oc != null) {
            Vector<OptionData> callVector = oc.getCallVector();
            if (callVector != null && callVector.size() > 0) {
                for (OptionData option : callVector) {
                    if (option != null && option.getTSymInfo() != null) {
                        exchangeInt = option.getTSymInfo().getExchangeInt();
                        break;
                    }
                }
            }
        }

        // otherwise, get it out of the underlier
        if (exchangeInt == 0 && underlierSD != null) {
            // 0 means no exchange was found in the chain; only then is the underlier's exchange
            // used.
            exchangeInt = underlierSD.getExchangeInt();
        }
        exchangeId = exchangeInt;
        exchangeCode = null;
        // exchangeCode stays null while no exchange is known.
        if (exchangeId != 0) {
            exchangeCode = ExchangeCode.getExchangeCode(exchangeId);
        }
    }

    @Override
    public String toString() {
        String str = null;
        if (optionSymbolData != null) {
            str = "OptionStrategySymbolData exchange: " + exchangeCode + " " + exchangeId + ", (option symbol data: "
                    + optionSymbolData + ")";
        } else if (underlierSymbolData != null) {
            // An underlier that is itself an option is labelled as option symbol data.
            if (underlierSymbolData.isAnyOption()) {
                str = "OptionStrategySymbolData exchange: " + exchangeCode + " " + exchangeId
                        + ", (option symbol data: " + underlierSymbolData + ")";
            } else {
                str = "OptionStrategySymbolData exchange: " + exchangeCode + " " + exchangeId
                        + ", (underlier symbol data: " + underlierSymbolData + ")";
            }
        } else {
            str = "OptionStrategySymbolData exchange: " + exchangeCode + " " + exchangeId + ", (symbol data: null)";
        }
        return str;
    }

}
