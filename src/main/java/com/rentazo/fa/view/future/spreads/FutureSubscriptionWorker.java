/*
 * Resolves a futures root symbol, asks the server for its contract chain, keeps a window of
 * contracts, subscribes each one and reports the result to a FutureContractsSubscribedListener.
 * Control passes through a chain of callbacks. init registers FutureContractResolveListener on a
 * new thread. A successful resolve sends a futures symbol request answered by FuturesListeners,
 * whose dataReceived calls init2. init2 builds, sorts, filters and windows the contracts, fills
 * contractWaitList and registers FutureSubscriptionCompleteListener for each contract. When that
 * wait list empties, spreads are optionally built and futuresSubscribed is called.
 * subbedContracts, contractWaitList and spreadList are shared between these callbacks, which run
 * on whatever threads deliver the events.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.future.spreads.listeners.FutureDataChangedListener;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class FutureSubscriptionWorker
{
    /**
     * Receives user-facing messages and the final futuresSubscribed call with the chosen contracts
     * and, when spreads are requested, the built spreads.
     */
    private final FutureContractsSubscribedListener subscribedListener;
    /**
     * Passed to every FutureContract and FutureSpread created here; it is null when the worker is
     * built through the SymbolData constructor.
     */
    private final FutureDataChangedListener dataChangeListener;
    /**
     * Sorted, filtered window of contracts chosen by init2; it is replaced by a subList of itself
     * and later handed to the subscribed listener.
     */
    private List<FutureContract> subbedContracts = new ArrayList<FutureContract>();
    /**
     * Contract IDs still waiting for a first type-1 update or a 0x1100 error; the completion
     * callbacks fire only once it is empty.
     */
    private List<String> contractWaitList = new ArrayList<String>();
    /**
     * When true, exchange entitlement is checked before subscribing, and spreads are built and
     * subscribed once every contract has answered.
     */
    private boolean subscribeSpreads = false;
    /**
     * Filled only by setupSpreads and passed to futuresSubscribed when subscribeSpreads is true.
     */
    private final List<FutureSpread> spreadList = new ArrayList<FutureSpread>();

    /**
     * Assigned on the thread started by init and set back to null once the root symbol has
     * produced an event.
     */
    FutureContractResolveListener futureContractResolveListener;

    /**
     * Starts the lookup at once, so both listeners must be ready for callbacks by the time
     * construction returns. A null spreadMatrixFilter keeps every contract eligible for the
     * window.
     */
    public FutureSubscriptionWorker(final String root,
                                    final int exchange,
                                    final FutureContractsSubscribedListener subscribedListener,
                                    final FutureDataChangedListener dataChangeListener,
                                    final int numberOfContracts,
                                    boolean subscribeSpreads,
                                    List<String> spreadMatrixFilter)
    {
        this.subscribedListener = subscribedListener;
        this.dataChangeListener = dataChangeListener;
        this.subscribeSpreads = subscribeSpreads;
        init(root, exchange, numberOfContracts, spreadMatrixFilter);
    }

    public FutureSubscriptionWorker(final SymbolData symbolData,
                                    final FutureContractsSubscribedListener fcslistener,
                                    final int numberOfContracts)
    {
        // Convenience form with no data-change listener, no spreads and no expiry filter; the root
        // and exchange come from symbolData.
        this(symbolData.getRentazoSymbol(), symbolData.getExchangeInt(), fcslistener, null, numberOfContracts, false, null);
    }

    /**
     * An exchange of zero or below leaves the SymbologyInfo without an exchange code. The listener
     * is created and registered on a new thread, so init returns before the root symbol has
     * resolved.
     */
    private void init(final String root, final int exchange, final int numberOfContracts, final List<String> spreadMatrixFilter)
    {
        final SymbologyInfo symInfo = new SymbologyInfo(root);
        StringOut.println("Futures contract list request " + symInfo.getDisplayString());
        if (exchange > 0)
        {
            symInfo.setExchangeCode(exchange);
        }
        new Thread()
        {
            public void run()
        {
            futureContractResolveListener = new FutureContractResolveListener(
                numberOfContracts,
                root,
                spreadMatrixFilter);

            getPData().addSymbolChangedListener(symInfo, futureContractResolveListener);
        }
        }.start();
    }

    private static PortfolioData getPData()
    {
        return UserData.getMasterUser().getPortfolio();
    }

    /**
     * Waits for the root symbol to resolve, then requests its futures chain from the server. It
     * unregisters itself after the first event it receives, whatever that event holds.
     */
    private class FutureContractResolveListener implements NSymbolChangedListener
    {
        private int numberOfContracts;
        private  String startContract;
        private List<String> spreadMatrixFilter;

        public FutureContractResolveListener(final int numberOfContracts, final String startContract, final List<String> spreadMatrixFilter)
        {
            this.numberOfContracts = numberOfContracts;
            this.startContract = startContract;
            this.spreadMatrixFilter = spreadMatrixFilter;
        }

        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {

            SymbolData symbolData = event.getSymbolData();
            int errorCode = event.getError();

            // A non-zero error posts a message instead of requesting contracts. With no error but
            // a type other than 1, or no symbol data, nothing is requested and the listener is
            // still removed below.
            if (errorCode == 0)
            {
                if(event.getType() == 1 && symbolData != null)
                {
                    SymbolAttributeData attData = symbolData.getAttribute(1589);

                    int exchange = symbolData.getExchangeInt();

                    boolean isBloombergSymbol = symbolData.isSubscribedThroughBloomberg();

                    // Bloomberg-subscribed symbols use getRentazoSymbol(), others the TSymInfo
                    // symbol. This string is later matched against contract IDs to find where the
                    // window starts.
                    String startSymbol = isBloombergSymbol ? symbolData.getRentazoSymbol() : symbolData.getTSymInfo().getSymbol();

                    // Attribute 1589, when present, supplies the issuer sent to the server;
                    // otherwise the issuer is derived from the start symbol.
                    String issuer = attData != null ? attData.toString() : FutureSpreadsUtil.getIssuerFromContract(startSymbol);

                    FuturesListeners listener = new FuturesListeners(
                                        startSymbol,
                                        numberOfContracts,
                                        isBloombergSymbol,
                                        spreadMatrixFilter
                                    );

                    // The reply arrives on FuturesListeners.dataReceived, or on errorReceived on
                    // failure.
                    getPData().getServerConnection().sendFuturesSymbolRequest(
                        issuer,
                        exchange,
                        listener);
                }
            }
            else
            {
                postErrorMessage(startContract, errorCode, symbologyInfo);
            }
            // Runs on every path, so the root lookup is handled once and later events for this
            // symbol are not seen.
            getPData().removeSymbolChangedListener(symbolData, futureContractResolveListener);

            futureContractResolveListener = null;
        }

        /**
         * Returns mask 1, the same value symbolChanged compares event.getType() against.
         */
        public int getChangeTypeMask()
        {
            return 1;
        }
    }

    /**
     * Carries the start symbol, window size, isBloombergSymbol flag and expiry filter from the
     * resolved root to init2 once the server's contract list arrives.
     */
    private class FuturesListeners implements FuturesSymbolRequestListener
    {
        private int maxContracts;
        private String startContract;
        private boolean isBloombergSymbol = false;
        private List<String> spreadMatrixFilter;

        public FuturesListeners(final String startContract,
                                final int maxContracts,
                                final boolean isBloombergSymbol,
                                final List<String> spreadMatrixFilter
        )
        {
            this.maxContracts = maxContracts;
            this.startContract = startContract;
            this.isBloombergSymbol = isBloombergSymbol;
            this.spreadMatrixFilter = spreadMatrixFilter;
        }

        public void dataReceived(final String root,
                                 final int exchange,
                                 final List<FutureLeg> contracts,
                                 final List<String> spreads)
        {
            if(subscribeSpreads)
            {
                // Entitlement is checked only when spreads are requested, and symbols with
                // isBloombergSymbol set skip it; an unentitled exchange posts a message and
                // subscribes nothing.
                if(!ExchangeUtil.isEntitledExchange(exchange) && !isBloombergSymbol)
                {
                    ExchangeCode code = ExchangeUtil.getExchangeCode(exchange);
                    String errMsg;
                    if(code == null)
                    {
                        errMsg = "Insufficient rights to exchange id " + exchange;
                    }
                    else
                    {
                        errMsg = "Insufficient rights to " + code.getExchangeDescription();
                    }
                    // Posted directly on the callback thread, unlike postErrorMessage, which
                    // queues its message on the Swing event thread.
                    subscribedListener.postMessage(errMsg);
                }
                else
                {
                    init2(contracts, spreads, startContract, exchange, maxContracts, spreadMatrixFilter);
                }
            }
            else
            {
                StringOut.println("Futures contract list request complete " + root);
                init2(contracts, spreads, startContract, exchange, maxContracts, spreadMatrixFilter);
            }
        }

        public void errorReceived(int errorCode)
        {
            // With no start contract and no symbol info, postErrorMessage falls to the error-code
            // branch and names the symbol as unknown.
            postErrorMessage(null, errorCode, null);
        }
    }

    /**
     * Sorting relies on FutureContract's natural order, so startIndex and the window are positions
     * in that order. An empty window posts an expiry-filter message instead of subscribing.
     */
    private void init2(final List<FutureLeg> contracts,
                       final List<String>spreads,
                       final String startContract,
                       final int exchange,
                       final int maxContracts,
                       final List<String> spreadMatrixFilter)
    {
        // Stays -1 if no leg's ID equals startContract, ignoring case.
        int startContractJulianDate = -1;

        // Only filter entries beginning with the start contract's issuer survive; a null filter
        // yields an empty list, which skips the filtering block.
        List<String> validatedSpreadMatrixFilter = validateSpreadMatrixFilter(startContract, spreadMatrixFilter);

        for(FutureLeg contract : contracts)
        {
            final FutureContract futureContract = new FutureContract(
                contract.getName(),
                contract.getJulianDate(),
                exchange,
                dataChangeListener);

            subbedContracts.add(futureContract);

            if(futureContract.getContractID().equalsIgnoreCase(startContract))
            {
                startContractJulianDate = futureContract.getJulianDate();
            }
        }

        Collections.sort(subbedContracts);

        boolean startAfterStartContract = false;

        if ((validatedSpreadMatrixFilter != null) && (validatedSpreadMatrixFilter.size() > 0))
        {
            // The first entry alone chooses the mode. An entry of six characters or fewer selects
            // month codes, matched against contract IDs with the year removed. A longer entry, for
            // example one of seven characters, selects exact ID:julianDate keys.
            boolean monthsType = (validatedSpreadMatrixFilter.get(0).length() > 6) ? false : true;
            String cStr = "";

            Iterator<FutureContract> iterator = subbedContracts.iterator();

            while(iterator.hasNext())
            {
                FutureContract cont = iterator.next();
                String contract = cont.getContractID();

                if (monthsType)
                {
                    // A contract is removed here only when startContract.compareTo returns exactly
                    // 1 and its julian date is before the start contract's date.
                    int x = startContract.compareTo(contract);

                    if ((x == 1) && (cont.getJulianDate() < startContractJulianDate))
                    {
                        iterator.remove();
                        continue;
                    }

                    cStr = FutureSpreadsUtil.removeYearFromContract(contract);

                    if (!validatedSpreadMatrixFilter.contains(cStr))
                    {
                        // If the start contract is not in the filter, but was input by the user, we show one extra contract
                        // after the filter ones.
                        if (cont.getContractID().equalsIgnoreCase(startContract))
                        {
                            // The start contract is kept as an anchor, and startIndex is later
                            // moved one past it.
                            startAfterStartContract = true;
                        }
                        else
                        {
                            iterator.remove();
                        }
                    }
                }
                else
                {
                    // Joining the ID and julian date keeps a contract only when both appear
                    // together in a filter entry.
                    cStr = cont.getContractID() + ":" + String.valueOf(cont.getJulianDate());
                    if(!validatedSpreadMatrixFilter.contains(cStr))
                    {
                        iterator.remove();
                    }
                }
            }
        }

        // Stays 0 when startContract is not in the filtered list, so the window then starts at the
        // earliest remaining contract.
        int startIndex = 0;
        for(int i = 0; i < subbedContracts.size(); i++)
        {
            if(subbedContracts.get(i).getContractID().equalsIgnoreCase(startContract))
            {
                startIndex = i;

                if (startAfterStartContract)
                {
                    // Skips the anchor kept only because it was the start contract, so the window
                    // begins at the next filtered contract.
                    startIndex++;
                }

                break;
            }
        }

        // Clamped to the list size: with 12 contracts, startIndex 9 and maxContracts 5, endIndex
        // is 14 and is cut to 12, which keeps 3 contracts.
        int endIndex = startIndex + maxContracts;
        if(endIndex >= subbedContracts.size())
        {
            endIndex = subbedContracts.size();
        }

        // If the anchor was the last filtered contract, startIndex equals the size here and the
        // window is empty, which leads to the expiry-filter message below.
        subbedContracts = subbedContracts.subList(startIndex, endIndex);

        // Each completion callback removes one ID from this list, and the final notification fires
        // when it is empty.
        contractWaitList = new ArrayList<String>();

        for(FutureContract contract : subbedContracts)
        {
            if(contract != null)
            {
                contractWaitList.add(contract.getContractID());
            }
        }

        // The sizes differ only when the window holds null entries.
        if (contractWaitList.size() == subbedContracts.size())
        {
            if (subbedContracts.size() > 0)
            {
                // One listener instance is shared by all contracts, so it tracks progress through
                // contractWaitList rather than per contract.
                FutureSubscriptionCompleteListener completionListener = new FutureSubscriptionCompleteListener(spreads, validatedSpreadMatrixFilter);

                for (FutureContract contract : subbedContracts)
                {
                    if (contract != null)
                    {
                        final SymbologyInfo symInfo = new SymbologyInfo(contract.getContractID());
                        // Uses the exchange from the server reply, not the one given to the
                        // constructor.
                        symInfo.setExchangeCode(exchange);
                        contract.subscribe();
                        getPData().addSymbolChangedListener(symInfo, completionListener);
                    }
                }
            }
            else
            {
                subscribedListener.postMessage("Unable to load contracts. Please check your Expiry Filters.");
            }
        }
        else
        {
            StringOut.println("Warning: Futures subscription sizes are out of sync");
        }

    }

    public void cleanup()
    {

    }


    /**
     * A start contract of exactly two spaces yields a prompt to enter a symbol. Codes 0x1100 and
     * 0x0103 get fixed texts naming the symbol, and any other code goes to Util.getErrorMessage.
     */
    private void postErrorMessage(final String startContract, final int errorCode, final SymbologyInfo symbologyInfo)
    {
        String errMsg;
        if(startContract != null && startContract.equals("  "))
        {
            errMsg = "Enter a Symbol to proceed.";
        }        
        else
        {
            String symbolStr = symbologyInfo == null ? "unknown" : symbologyInfo.getDisplayString();
            if(errorCode == 0x1100)
            {
                errMsg = String.format("Error subscribing to symbol: %s.  Symbol not found.", symbolStr);
            }
            else
            if(errorCode == 0x0103)
            {
                errMsg = String.format("Error subscribing to symbol: %s.  No data found.", symbolStr);
            }            
            else
            {
                errMsg = Util.getErrorMessage(errorCode, symbolStr);
            }
        }
        // Queued with SwingUtilities.invokeLater so the listener receives the message on the Swing
        // event thread, whichever thread reported the error.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                subscribedListener.postMessage(errMsg);
            }
        }
        );
    }

    /**
     * Each event unregisters this listener for that symbol. A type-1 update with no error removes
     * the symbol from contractWaitList; when nothing is left waiting, the subscribed listener is
     * notified.
     */
    private class FutureSubscriptionCompleteListener implements NSymbolChangedListener
    {
        private List<String> spreadNames;

        public FutureSubscriptionCompleteListener(List<String> spreadNames, List<String> spreadMatrixFilter)
        {
            this.spreadNames = spreadNames;
        }

        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            getPData().removeSymbolChangedListener(event.getSymbolData(), this);

            if(event.getError() != 0)
            {
                handleError(symbologyInfo, event);
            }
            else if(event.getType() == 1)
            {
                // Removal relies on this string equalling the contract ID stored in
                // contractWaitList; if it differs, the list never empties and futuresSubscribed is
                // not called.
                String symbolKey = symbologyInfo.getSymbologySymbolString();
                contractWaitList.remove(symbolKey);
            }
            // Checked after every event, including errors other than 0x1100, which leave the list
            // unchanged.
            if(contractWaitList.size() <= 0)
            {
                // With spreads, they are built and subscribed on this callback thread, then the
                // listener is notified on the Swing thread; without spreads, it is notified at
                // once with a null spread list.
                if(subscribeSpreads)
                {
                    setupSpreads(subbedContracts, spreadNames);

                    for(FutureSpread spread : spreadList)
                    {
                        spread.subscribe();
                    }

                    // put this on the swing thread, after all symbols are subscribed
                    new InvokeLater()
                    {
                        public void run()
                        {
                            subscribedListener.futuresSubscribed(subbedContracts, spreadList);
                        }
                    }.invoke();
                }
                else
                {
                    subscribedListener.futuresSubscribed(subbedContracts, null);
                }
            }
        }

        private void handleError(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            int errorCode = event.getError();
            String errMsg = Util.getErrorMessage(errorCode);
            // Only error 0x1100 counts the contract as answered; other errors post a message but
            // leave it in the wait list.
            if (errorCode == 0x1100)
            {
                String symbolKey = symbologyInfo.getSymbologySymbolString();
                contractWaitList.remove(symbolKey);
            }
            subscribedListener.postMessage(errMsg);

        }

        public int getChangeTypeMask()
        {
            return 1;
        }
    }

    /**
     * Each exchange spread name is split on dashes, and only its first two parts are used as legs.
     * Names without a dash, or with a leg outside the window, produce no spread; found spreads are
     * appended to spreadList.
     */
    private void setupSpreads(final List<FutureContract> contracts, final List<String> exchangeSpreads)
    {
        String[] legs;
        for(final String spread : exchangeSpreads)
        {
            legs = spread.split("-");
            if(legs.length > 1)
            {
                FutureContract contractOne = null;
                FutureContract contractTwo = null;
                for(final FutureContract contract : contracts)
                {
                    // Exact, case-insensitive match first; the loop stops as soon as both legs are
                    // found.
                    if(contract.getContractID().equalsIgnoreCase(legs[0]))
                    {
                        contractOne = contract;
                    }
                    if(contract.getContractID().equalsIgnoreCase(legs[1]))
                    {
                        contractTwo = contract;
                    }
                    if(contractOne != null && contractTwo != null)
                    {
                        break;
                    }
                }
                
                // Search for the first leg. There might be a case where there is a decade digit in between
                // The expected contract is in the form of [Issuer][Contract Month][decade digit][year digit]
                // Example: BON*FGH11
                if (contractOne == null)
                {
                    for(final FutureContract contract : contracts)
                    {
                        String contractId = contract.getContractID();
                        contractId = removeDecadeDigit(contractId);

                        if(contractId.equalsIgnoreCase(legs[0]))
                        {
                            contractOne = contract;
                            break;
                        }
                    }
                }

                // Repeat the same for the second leg
                if (contractOne != null && contractTwo == null)
                {
                    for(final FutureContract contract : contracts)
                    {
                        String contractId = contract.getContractID();
                        contractId = removeDecadeDigit(contractId);

                        if(contractId.equalsIgnoreCase(legs[1]))
                        {
                            contractTwo = contract;
                            break;
                        }
                    }
                }

                // Both legs must be found; the second-leg fallback above runs only once the first
                // leg is known.
                if(contractOne != null && contractTwo != null)
                {
                    FutureSpread futureSpread = new FutureSpread(spread, dataChangeListener, contractOne, contractTwo);
                    spreadList.add(futureSpread);
                }
            }
        }
    }

    /**
     * removes the decade digit (the second to last character) if it is a digit
     * i.e.  F*N11 -> F*N1
     */
    private static String removeDecadeDigit(final String futureContractSymbol)
    {
        String retValue = futureContractSymbol;

        // Null and strings of two characters or fewer come back unchanged; for "ABCD", index 2
        // holds 'C', not a digit, so the input is returned as is.
        if ((futureContractSymbol != null) && (futureContractSymbol.length() > 2))
        {
            int decadeIndex = futureContractSymbol.length() - 2;

            if (Character.isDigit(futureContractSymbol.charAt(decadeIndex)))
            {
                retValue = futureContractSymbol.substring(0, decadeIndex) + futureContractSymbol.substring(decadeIndex + 1);
            }
        }

        return retValue;
    }


    /**
     * Keeps entries starting with the issuer derived from neoFuture. It returns an empty list,
     * never null, when neoFuture is null or shorter than two characters or the filter is null.
     */
    private List<String> validateSpreadMatrixFilter(final String neoFuture, List<String> spreadMatrixFilter)
    {
        List<String> validatedSpreadMatrixFilter = new ArrayList<String>();

        if ((neoFuture != null) && (neoFuture.length() >= 2) && (spreadMatrixFilter != null))
        {
            String issuer = FutureSpreadsUtil.getIssuerFromContract(neoFuture);

            for (String filter : spreadMatrixFilter)
            {
                if (filter.startsWith(issuer))
                {
                    validatedSpreadMatrixFilter.add(filter);
                }
            }
        }

        return validatedSpreadMatrixFilter;
    }
}
