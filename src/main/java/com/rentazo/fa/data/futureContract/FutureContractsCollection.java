package com.rentazo.fa.data.futureContract;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.ColorAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton class for managing Future Contracts. Contract chains are requested from the server and cached, keyed by
 * issuer ("Root Name") and exchange. It is used for:<br>
 * 1) Applying the ColorPack number to futures symbols for highlighting of row/cell<br>
 * 2) Providing a FutureContractChain (a list of contracts ordered by expiration) or a single contract from it<br>
 * <p>
 * Contracts in a chain are sorted by expiration date; a new ColorPack number starts whenever an expiration month
 * repeats within the chain.<br>
 */
public class FutureContractsCollection {
    /**
     * Operation completed successfully.
     */
    private static final int STATUS_SUCCESS = 0;
    
    /**
     * Error encountered by the operation.
     */
    private static final int STATUS_ERROR = -1;

    /**
     * ColorPack number used when no color pack applies to the symbol.
     */
    private static final int NO_COLOR_PACK = 0;

    /**
     * Processes server replies on a single thread.
     */
    private final ExecutorService requestReplyExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(FutureContractsCollection.class.getSimpleName() + " Request/Reply Task")); 

    /**
     * Delivers listener and symbol change notifications on a single thread.
     */
    private final ExecutorService notifyExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(FutureContractsCollection.class.getSimpleName() + " Notify Task"));
    
    /**
     * Checks the cached chains for an expired front contract at one minute interval. If one has expired, the chain is
     * requested again; clients listening for symbol changes then get the updated field (example, the color pack for a
     * future contract).
     */
    private final ScheduledExecutorService expiredCheckerExecutor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(FutureContractsCollection.class.getSimpleName() + " Expired Checker"));

    /**
     * Handle of the scheduled expiration check.
     */
    private ScheduledFuture<?> expiredCheckHandler;
    
    /**
     * Event posted after the color packs of waiting symbols have been applied; the same instance is reused.
     */
    private ColorPackSettingsEvent colorPackSettingsEvent = new ColorPackSettingsEvent(this);
    
    /**
     * Dataset where requested contract chains are stored.
     */
    private final CollectionManager collectionManager = new CollectionManager();

    /**
     * Thread safe flag indicating [true] if instance has been disposed.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    
    //******************************************************************************************************************    
    // Start static method section
    //******************************************************************************************************************
    
    /**
     * Singleton instance for Future Contracts controller.
     */
    private static FutureContractsCollection singletonCollection = null;
    
    /**
     * Returns a singleton instance for Future Contracts controller.
     *
     * @return Singleton instance for Future Contracts controller.
     */
    public synchronized static FutureContractsCollection getInstance() {
        // Synchronized so that concurrent first calls create a single instance, and so a single
        // expiration check is scheduled.
        if (singletonCollection == null) {
            singletonCollection = new FutureContractsCollection();
        }
        return singletonCollection;
    }
    
    //******************************************************************************************************************
    // End static method section
    //******************************************************************************************************************

    /**
     * Schedules the periodic check for contract expiration.
     */
    private FutureContractsCollection() {
        Runnable expiredCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught here because scheduleAtFixedRate suppresses all later runs
                // once a run throws.
                try {
                    runExpiredCheckTask(false);
                } catch (Exception e) {
                    StringOut.printException(e);
                }
            }
        };
        // The first check runs after one minute, then every minute.
        expiredCheckHandler = expiredCheckerExecutor.scheduleAtFixedRate(expiredCheckRunnable, 60, 60, TimeUnit.SECONDS);
    }
    
    /**
     * Dispose and terminate any request threads, clear collections.
     */
    public void dispose() {
        // compareAndSet makes dispose run only once. After it, every public request returns
        // without calling its listener.
        if (isDisposed.compareAndSet(false, true)) {
            // Note, we are letting GC to clean up instances of chains and wrappers
            collectionManager.dispose();
            
            // Passing true interrupts a check that is running at that moment.
            expiredCheckHandler.cancel(true);
            expiredCheckerExecutor.shutdown();
            
            requestReplyExecutor.shutdown();
            notifyExecutor.shutdown();
        }
    }

    /**
     * Request contract chain, then get contract by its number in the chain.
     *
     * @param issuer           Symbol root of futures.
     * @param exchange         Exchange code of futures.
     * @param contractNumber   Number of the contract in the chain.
     * @param contractListener Actor object for processing the result.
     */
    public void getFutureContractData(String issuer, int exchange, final int contractNumber, final FutureContractDataListener contractListener) {
        if (isDisposed.get()) {
            return;
        }
        
        // The chain listener may run on the notify thread, so contractNumber is captured as a
        // final value.
        getFutureContractChain(issuer, exchange, new FutureContractChainListener() {
            public void requestComplete(int errorCode, String errorMsg, FutureContractChain chain) {
                FutureContractData contract = null;

                // A contract lookup is attempted only for a successful chain. Otherwise the
                // chain's error code and message pass through unchanged with a null contract.
                if (chain != null && errorCode == STATUS_SUCCESS) {
                    contract = chain.getContract(contractNumber);
                    
                    if (contract == null) {
                        errorCode = STATUS_ERROR;
                        errorMsg = "Request Future contract number "+contractNumber+" was not found";
                    }
                }
                
                if (contractListener != null) {
                    // Called on the notify thread for replies, or on the caller's thread for
                    // parameter errors. Never called once the instance is disposed.
                    contractListener.requestComplete(errorCode, errorMsg, issuer, exchange, contractNumber, contract);
                }
            }
        });
    }

    /**
     * Request contract chain, then get the contract matching the symbol. When requested here, the symbol is also
     * notified of a symbol change once the chain is received, with its color pack applied.
     *
     * @param symbolData       Symbol Data is parse to obtain issuer and exchange values.
     * @param contractListener Actor object for processing the result.
     */
    public void getFutureContractData(final SymbolData symbolData, final FutureContractDataListener contractListener) {
        if (isDisposed.get()) {
            return;
        }
        
        getFutureContractChain(symbolData, new FutureContractChainListener() {
            public void requestComplete(int errorCode, String errorMsg, FutureContractChain chain) {
                FutureContractData contract = null;

                if (chain != null && errorCode == STATUS_SUCCESS) {
                    contract = chain.getContract(symbolData);
                    
                    if (contract == null) {
                        errorCode = STATUS_ERROR;
                        errorMsg = "Request Future contract for "+symbolData+" was not found";
                    }
                }
                
                if (contractListener != null) {
                    contractListener.requestComplete(errorCode, errorMsg, symbolData, contract);
                }
            }
        });
    }

    /**
     * Request contract chain. <b>This should be used by clients to request chain information</b>.
     *
     * @param issuer               Symbol root of futures.
     * @param exchange             Exchange code of futures.
     * @param contractChainListener Actor object for processing the result.
     */
    public void getFutureContractChain(String issuer, int exchange, FutureContractChainListener contractChainListener) {
        if (isDisposed.get()) {
            return;
        }
        
        collectionManager.requestFutureContractChain(issuer, exchange, contractChainListener);
    }

    /**
     * Request contract chain. <b>This should be used by clients to request chain information</b>.
     *
     * @param sd                    Symbol Data is parse to obtain issuer and exchange values.
     * @param contractChainListener Listener interested in the future chain data.
     */
    public void getFutureContractChain(SymbolData sd, FutureContractChainListener contractChainListener) {
        if (isDisposed.get()) {
            return;
        }
        
        collectionManager.requestFutureContractChain(sd, contractChainListener);
    }

    /**
     * Return the color pack number. If the chain has not been requested yet, a request is issued and 0 is returned.
     *
     * @param sd SymbolData where color pack should be looked-up.
     *
     * @return Integer value of ColorPack. 0 if not set.
     */
    public int getColorPackNumber(SymbolData sd) {
        int number = NO_COLOR_PACK;
        
        // Non-futures, spreads, expired symbols and symbols without an expiry date get 0 without
        // any request being made.
        if (isDisposed.get() || sd == null || !isColorPackSupported(sd)) {
            // Symbol is not a future, does not support color pack
            return number;
        }

        // The first call for a chain sends the request and returns 0. The symbol is then updated
        // by notification when the reply arrives.
        ContractChainWrapper chain = collectionManager.getOrRequestFutureContractChain(sd);
        if (chain != null) {
            number = chain.getColorPackNumber(sd);
        }
        return number;
    }

    /**
     * Reloads all cached chain data by issuing a request for each chain.
     */
    public void clearCache() {
        if (collectionManager != null) {
            runExpiredCheckTask(true);
        }
    }
    
    /**
     * Send a request for contracts.
     * 
     * @param issuer - Base (root) name of the futures.
     * @param exchange - The exchange code of the futures.
     */
    void requestFutureContracts(String issuer, int exchange) {
        if (isDisposed.get()) {
            return;
        }

        // The reply will be received by the FuturesRequestListener
        UserData.getMasterUser().getPortfolio().getServerConnection().sendFuturesSymbolRequest(issuer, exchange, new FuturesRequestListener(issuer, exchange));
    }
    
    /**
     * This runs at one minute interval, checking the stored contracts - if the front contract of a chain has expired,
     * the chain is requested again.
     * 
     * @param forceRefreshAll - If true, every chain is requested again.
     */
    void runExpiredCheckTask(boolean forceRefreshAll) {
        if (isDisposed.get()) {
            return;
        }

        // getAllChains returns a copy taken under the map lock, so requests are sent without
        // holding that lock.
        List<ContractChainWrapper> list = collectionManager.getAllChains();
        if (list != null) {
            for (ContractChainWrapper chain : list) {
                // A forced refresh requests every stored chain, including chains still waiting for
                // a reply.
                if (forceRefreshAll) {
                    requestFutureContracts(chain.getIssuer(), chain.getExchange());
                    continue;
                }

                // Check the front month, will be the first one on the list
                FutureContractData contract = chain.getFrontContract();
                // Only the front contract is checked, which is enough because the chain is sorted
                // by expiration. A chain with no front contract is left alone here.
                if (contract != null && contract.isExpired()) {
                    // Get a refreshed contract
                    requestFutureContracts(chain.getIssuer(), chain.getExchange());
                }
            }
        }
    }
    
    /**
     * Receives the reply of a futures symbol request and processes it on the request/reply executor.
     */
    private class FuturesRequestListener implements FuturesSymbolRequestListener  {
        final String issuer;
        final int exchange;
        
        /**
         * Listener for the reply of one request.
         * 
         * @param issuer - Requested issuer.
         * @param exchange - Requested exchange.
         */
        public FuturesRequestListener(String issuer, int exchange) {
            this.issuer = issuer;
            this.exchange = exchange;
        }

        /**
         * Reply processing is moved onto the single request/reply thread, so chains are built and
         * completed one at a time. This uses the issuer and exchange from the reply; the lookup
         * key upper-cases the issuer.
         */
        public void dataReceived(final String issuer, final int exchange, final List<FutureLeg> legs, final List<String> spreads) {
            // Process and place data on our collection...
            requestReplyExecutor.execute(new Runnable() {
                public void run() {
                    debug("dataReceived: "+issuer+" "+exchange);
                    try {
                        processContracts(issuer, exchange, legs);
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            });
        }

        public void errorReceived(final int errorCode) {
            requestReplyExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        String errorMsg = null;
                        
                        // Only these two codes get a readable message; any other code is passed on
                        // as its number.
                        if (errorCode == 259) {
                            errorMsg = "No data found (ServerConstants.NERR_NODATA)";
                        } else if (errorCode == 4110) {
                            errorMsg = "Insufficient rights to selected exchange (ServerConstants.NERR_AUTH_RIGHTS)";
                        } else {
                            errorMsg = "Error code: "+errorCode;
                        }
                        // The error reply carries no issuer or exchange, so the values captured
                        // when the request was sent identify the chain.
                        printError("errorReceived: " + FuturesRequestListener.this.issuer + " " + FuturesRequestListener.this.exchange + " - " + errorMsg);
                        
                        // Notify listeners that the request has failed...
                        ContractChainWrapper chainWrapper = collectionManager.findChainWrapper(FuturesRequestListener.this.issuer, FuturesRequestListener.this.exchange);
                        if (chainWrapper != null) {
                            // Error request complete
                            chainWrapper.requestCompleteWithError(STATUS_ERROR, errorMsg);
                        }
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            });
        }

        /**
         * Create the legs as future contract datas; add it to a list they will be sorted in order by date.
         * 
         * @param issuer - The issuer for this leg set.
         * @param exchange - Exchange for this leg set.
         * @param legs - Received legs.
         */
        private void processContracts(String issuer, int exchange, List<FutureLeg> legs) {
        	// Do a convert now to FutureContractData DTO, sort all these legs by chronological order
        	List<FutureContractData> contractList = new ArrayList<FutureContractData>();
        	for (FutureLeg leg : legs) {
        		FutureContractData data = initContractData(leg);
        		if (data != null) {
        			contractList.add(data);
        		}
        	}

        	Comparator comparator = new Comparator<FutureContractData>() {
        		public int compare(FutureContractData o1, FutureContractData o2) {
        			// Ascending by julian date
        			int time1 = o1.getJulianDate();
        			int time2 = o2.getJulianDate();
        			if (time1 < time2) {
        				return -1;
        			} else if (time1 > time2) {
        				return 1;
        			} else {
        				return 0;
        			}
        		}
        	};
        	// Collections.sort is stable, so contracts with the same julian date keep the order of
        	// the received legs.
        	Collections.sort(contractList, comparator);

        	// Create the new futures contract chain from the sorted contracts
        	FutureContractChain chain = new FutureContractChain(issuer, exchange);

        	// Color packs group the sorted contracts into runs in which no expiry month repeats.
        	// Seeing a month again, with a different month or year from the contract just before,
        	// starts the next pack and forgets the months seen so far. Example: Mar24, Jun24,
        	// Sep24, Dec24 get pack 1; Mar25 repeats March, so Mar25 and Jun25 get pack 2.
        	int packNumber = 1;
        	HashSet<Integer> months = new HashSet<Integer>();
        	int lastMonth = -1;
        	int lastYear = -1;
        	int index = 0;

        	// For the list given as "contractList", simply walk from first to last element
        	for (FutureContractData data : contractList) {
        		// If the expiry date is a month previously added...
        		if (months.contains(data.getExpireMonth())) {
        			// ... and it is different to just previously added ...
        			if (lastMonth != data.getExpireMonth() || lastYear != data.getExpireYear()) {
        				// ... move onto next pack number
        				months.clear();
        				// Only reached when the repeated month is not the same month and year as
        				// the previous contract. Two contracts that both expire in, say, March
        				// 2024 therefore stay in one pack.
        				packNumber++;
        			}
        		}

        		data.setColorPackNumber(packNumber);

        		// Keep track of last added month
        		months.add(data.getExpireMonth());

        		lastMonth = data.getExpireMonth();
        		lastYear = data.getExpireYear();

        		chain.add(data);
                // The index is the position in the sorted chain after expired and undated legs
                // were dropped, so it can differ from the position in the server reply.
                data.setContractIndex(index);
                index++;
        	}

        	// Successful request complete (an empty chain is still a chain)
        	ContractChainWrapper chainWrapper = collectionManager.updateFutureContractChain(issuer, exchange, chain);
        	// Marks the wrapper complete and notifies everything that waited. On a refresh this
        	// also answers listeners added since the last reply.
        	if (chainWrapper != null) {
                chainWrapper.requestComplete();
        	}
        }

        /**
         * Get future contract data (expiration data).
         * This will compare to todays date, if the contract has expired, returns a null result.
         * 
         * @param leg - The future contract leg received from the server (with a julian date as one of the fields).
         * @return - The future data with expiry date, or NULL.
         */
        private FutureContractData initContractData(FutureLeg leg) {
            FutureContractData data = null;

            // A julian date of 0 means the leg is skipped, the same as an expired leg;
            // processContracts drops both null results.
            if (leg.getJulianDate() != 0) {
	            String symbol = leg.getName();
	            int exchange = leg.getExchange();
	            int julianDate = leg.getJulianDate();

	            // Now - get the different between the received expiry and today ...
	            GregorianCalendar calendar = new GregorianCalendar();
                
                TimeZone tz = getExchangeTimeZone(leg.getExchange());
                if (tz != null) {
                    calendar.setTimeZone(tz);
                }
                
	            // Today is read before the calendar is moved to the expiry date, in the exchange
	            // time zone when one is known, else in the JVM default zone. A contract then
	            // expires on the exchange's next calendar day, not the local one.
	            int todayYear = calendar.get(Calendar.YEAR);
	            int todayMonth = calendar.get(Calendar.MONTH) + 1;
	            int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

	            // The julian date packs years since 1940 in the thousands and the day of year
	            // below. Example: 84075 gives year 84 + 1940 = 2024 and day 75, which in the leap
	            // year 2024 is 15 March (31 + 29 + 15).
	            int yyyy = (julianDate / 1000) + 1940;
	            int ddd = julianDate % 1000;

	            // Finally, we have a julian date, set our calendar...
	            calendar.set(Calendar.YEAR, yyyy);
	            calendar.set(Calendar.DAY_OF_YEAR, ddd);
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

	            // Create the future contract as response to given leg
	            int expireYear = calendar.get(Calendar.YEAR);
	            int expireMonth = calendar.get(Calendar.MONTH) + 1;
	            int expireDay = calendar.get(Calendar.DAY_OF_MONTH);

	            // If the expiry date is less than the current date then...
	            // ... this is expired so we should not create or accept this leg 
	            boolean isExpired = false;

	            // If the expiry year is before the current year ...
	            if (expireYear < todayYear) {
	                isExpired = true;
	                
	            } else {
	                // ... or in the current year ...
	                if (expireYear == todayYear) {
	                    // ... and expiry month is before the current month ...
	                    if (expireMonth < todayMonth) {
	                        isExpired = true;
	                        
	                    } else if (expireMonth == todayMonth) {
	                        // ... or in the current month ...
	                        // ...and the expiry day is before the current day
	                        if (expireDay < todayDay) {
	                            isExpired = true;
	                        } 
	                    }
	                }
	            }

	            // Contract is NOT expired 
	            if (!isExpired) {
	                // Convert to future contract data (wrapper object)
	                data = new FutureContractData(symbol, exchange, expireYear, expireMonth, expireDay, julianDate);
	            }
        	}

            return data;
        }
    }

    /**
     * Storage for ContractChain and application list.
     */
    private class ContractChainWrapper {
        private FutureContractChain futureContractChain = null;
        
        /*
         * Lock object is being used for managing both list below.
         */
        private Object listLock = new Object();

        /**
         * List of symbol data to apply (set) the future contract; once request for the chain has completed, these
         * symbols are notified, then the list is cleared.
         */
        private List<SymbolData> waitingSymbolDataList = new ArrayList<SymbolData>();

        /**
         * A client is requesting for chain - it will be stored here; waiting for the chain request to be completed,
         * then it will be notified of the chain.
         */
        private List<FutureContractChainListener> chainListenerList = new ArrayList<FutureContractChainListener>();
        
        /**
         * Error code if any.
         */
        private int errorCode = STATUS_SUCCESS;
        
        /**
         * Error message from reply if any.
         */
        private String errorMsg = null;
        
        /**
         * Thread safe flag indicating [true] when the reply for the future contract chain has been received.
         */
        private AtomicBoolean complete = new AtomicBoolean(false);

        /**
         * Starts with an empty chain so that the issuer and exchange are available before any
         * reply arrives.
         */
        public ContractChainWrapper(String issuer, int exchange) {
            futureContractChain = new FutureContractChain(issuer, exchange);
        }

        /**
         * Store the received chain.
         * 
         * @param futureContractChain - The new received chain.
         */
        void setFutureContractChain(FutureContractChain futureContractChain) {
            this.futureContractChain = futureContractChain;
        }

        /**
         * Issuing chain, this is used together with the exchange for lookup.
         * 
         * @return - Returns the chain issuer.
         */
        String getIssuer() {
            return futureContractChain.getIssuer();
        }
        
        /**
         * The exchange code, also used during lookup in this CACHE. This is used in chain and contract directly.
         * 
         * @return - The specific exchange code for chain.
         */
        int getExchange() {
            return futureContractChain.getExchange();
        }

        /**
         * Returns the front contract; this can be used to determine if contract "will" be expired; manager can check
         * the expired date agains today's date for a possible cache reset.
         * 
         * @return - The front month contract, null possible if empty.
         */
        FutureContractData getFrontContract() {
            return futureContractChain.getFrontContract();
        }
        
        /**
         * Returns the color pack.
         * 
         * @param sd - The symbol who's ColorPack should be fetched.
         *  
         * @return The ColorPack number; 0 if invalid symbol.
         */
        int getColorPackNumber(SymbolData sd) {
            int number = NO_COLOR_PACK;

            // This should occur only after the requested chains and waiting has completed
            if (complete.get()) {
                FutureContractData data = futureContractChain.getContract(sd);
                if (data != null) {
                    number = data.getColorPackNumber();
                }
            }
            
            return number;
        }
        
        /**
         * Returns the complete flag. When request for chain has completed, this is [true].
         * 
         * @return Returns [false] if not yet completed.
         */
        boolean isComplete() {
            return complete.get();
        }
        
        /**
         * Appending to internal waiting list (for client SymbolData listener to apply chain data), by indicating the
         * change notification to symbol data. The symbol added here will be notified upon request complete.
         * 
         * @param sd Symbol.
         */
        void addWaitingSymbolData(SymbolData sd) {
            boolean doNotify = complete.get();
            
            // Double-checked against requestComplete, which sets the flag and drains the list
            // under the same lock, so a symbol is never left in the list after the drain. If the
            // flag is already set, before or while waiting for the lock, the symbol is notified
            // directly.
            if (!complete.get()) {
                synchronized (listLock) {
                    // RECHECK - complete, may now be signaled
                    if (!complete.get()) {
                        // Asked again while pending (as on each repaint), a symbol is kept once.
                        if (!waitingSymbolDataList.contains(sd)) {
                            waitingSymbolDataList.add(sd);
                        }
                    } else {
                        doNotify = true;
                    }
                }
            }
            
            if (doNotify) {
                // Symbol now complete, hence no more waiting ...
                notifySymbolData(sd);
            }
        }
        
        /**
         * Appending to internal waiting list (for future chain listeners). The application listener added here will be
         * notified upon request complete. If request has already completed, the listener is notified immediately.
         * 
         * @param listener Call back action.
         */
        void addWaitingListener(FutureContractChainListener listener) {
            boolean doNotify = true;
            
            // Same locking as addWaitingSymbolData, except that a listener is always answered: it
            // is queued while the request is pending, or notified at once with the current chain
            // or error.
            if (!complete.get()) {
                // We will not add if the chain request has already completed
                doNotify = false;
                
                synchronized (listLock) {
                    // RECHECK - complete, may now be signaled
                    if (!complete.get()) {
                        chainListenerList.add(listener);
                    } else {
                        doNotify = true;
                    }
                }
            }
            
            if (doNotify) {
                notifyListener(listener);
            }
        }

        /**
         * The requested chain data has complete, now do a notification of all items that have added to symbol and
         * client listener lists. The lists are taken over while synchronized on the list lock.
         */
        void requestComplete() {
            List<SymbolData> sdList = null;
            List<FutureContractChainListener> listeners = null;
            
            // The flag is set and both lists are taken over inside the lock. This is what lets the
            // add methods decide under the same lock whether to queue or to notify directly. The
            // flag is never cleared again, so a later refresh request does not make new callers
            // wait.
            synchronized (listLock) {
                this.errorCode = STATUS_SUCCESS;
                this.errorMsg = null;
                complete.set(true);
                
                if (waitingSymbolDataList.size()> 0) {
                    sdList = new ArrayList<SymbolData>(waitingSymbolDataList);
                    waitingSymbolDataList.clear();
                }

                if (chainListenerList.size() > 0) {
                    listeners = new ArrayList<FutureContractChainListener>(chainListenerList);
                    chainListenerList.clear();
                }
            }
            
                
            // Notification runs outside the lock so that callbacks and event posting never hold
            // listLock. The color pack event is posted only when at least one symbol was waiting.
            if (sdList != null) {
                notifySymbolData(sdList);
                // Notify all, including main FA "global" setting ...
                EventRegistry.getProducer("COLOR_PACK_SETTINGS_EVENT", true);
                EventRegistry.postEvent("COLOR_PACK_SETTINGS_EVENT", colorPackSettingsEvent);
            }
            
            if (listeners != null) {
                notifyListenerList(listeners);
            }
        }
        
        void requestCompleteWithError(final int errorCode, String errorMsg) {
            List<FutureContractChainListener> listeners = null;
            
            synchronized (listLock) {
                // An error still sets complete, so callers are answered rather than left waiting.
                // The error code stays until a later successful reply resets it in
                // requestComplete. Waiting symbols are dropped without any change notification.
                this.errorCode = errorCode;
                this.errorMsg = errorMsg;
                // This will enable any request to get "complete" chain or color pack (even though it is actually in error)
                complete.set(true);

                if (waitingSymbolDataList.size() > 0) {
                    // Just clear - do not notify symbols of an error'd chain (no change notification is done)
                    waitingSymbolDataList.clear();
                }
                
                if (chainListenerList.size() > 0) {
                    listeners = new ArrayList<FutureContractChainListener>(chainListenerList);
                    chainListenerList.clear();
                }
            }

            if (listeners != null) {
                notifyListenerList(listeners);
            }
        }
        
        /**
         * Notification action to a single listener.
         * @param listener Listener to be notified.
         */
        private void notifyListener(final FutureContractChainListener listener) {
            if (listener != null) {
                // Every notification goes through one single-thread executor, so callbacks arrive
                // in submission order, one at a time. A slow listener delays all the others.
                notifyExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            // errorCode, errorMsg and the chain are read when the task runs on the
                            // notify thread, not when it is queued. A completion that happens in
                            // between is what the listener sees.
                            if (errorCode != STATUS_SUCCESS) {
                                // Error!, just let the runnable handle this atomically ...
                                listener.requestComplete(errorCode, errorMsg, null);
                            } else {
                                listener.requestComplete(errorCode, null, futureContractChain);
                            }
                        } catch (Exception e) {
                            StringOut.printException(e);
                        }
                    }
                });
            }
        }
        
        /**
         * Notification action to a each waiting object in list.
         * @param listeners Invoking listener for each item in list.
         */
        private void notifyListenerList(final List<FutureContractChainListener> listeners) {
            if (listeners != null && listeners.size() > 0) {
                notifyExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            debug("notifyListenerList: "+getIssuer()+" "+getExchange());
                            // Events are in order
                            for (FutureContractChainListener listener : listeners) {
                                if (listener != null) {
                                    if (errorCode != STATUS_SUCCESS) {
                                        // Error!, just let the runnable handle this atomically ...
                                        listener.requestComplete(errorCode, errorMsg, null);
                                    } else {
                                        listener.requestComplete(errorCode, null, futureContractChain);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            StringOut.printException(e);
                        }
                    }
                });
            }
        }

        /**
         * Sets the color pack on the given symbol and fires a symbol changed notification for it.
         * @param sd Symbol requested and with a complete chain reply.
         */
        private void notifySymbolData(final SymbolData sd) {
            if (errorCode == STATUS_SUCCESS && sd != null) {
                // Right here, right now, we set the ColorPack
                long colorPack = getColorPackNumber(sd);
                ColorAD attr = (ColorAD)sd.getAttribute(3937);
                if (attr != null) {
                    attr.setValue(colorPack);
                }

                notifyExecutor.execute(new Runnable() {
                    public void run() {
                        debug("notifySymbolData: " + getIssuer() + " " + getExchange());
                        try {
                            sd.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, sd));
                        } catch (Exception e) {
                            StringOut.printException(e);
                        }
                    }
                });
            }
        }

        /**
         * Sets the color pack on each of the given symbols and fires a symbol changed notification for each.
         * @param sdList List of symbols requested and with a complete chain reply.
         */
        private void notifySymbolData(final List<SymbolData> sdList) {
            // Nothing is set or fired after an error. The values are written first for the whole
            // list, then one queued task fires the events in list order.
            if (errorCode == STATUS_SUCCESS && sdList != null && sdList.size() > 0) {
                for (SymbolData sd : sdList) {
                    // Save the color pack in the symbol data attribute
                    ColorAD attr = (ColorAD)sd.getAttribute(3937);
                    if (attr != null) {
                        long colorPack = getColorPackNumber(sd);
                        attr.setValue(colorPack);
                    }
                }

                // Send for each symbol
                notifyExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            debug("notifySymbolDataList: " + getIssuer() + " " + getExchange());
                            for (SymbolData sd : sdList) {
                                sd.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, sd));
                            }
                        } catch (Exception e) {
                            StringOut.printException(e);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Creating a class, collection management is encapsulated. Any needed changes to the lookup data should be
     * declared here. The compound "key" is "Root Name,Exchange" code. All access to the map is in a synchronized
     * block; lock onto private object.
     */
    private class CollectionManager {
        private Object mapLock = new Object();
        
        private HashMap<String, ContractChainWrapper> futureContractChainMap = new HashMap<String, ContractChainWrapper>();

        public CollectionManager() {
        }
        
        public void dispose() {
            futureContractChainMap.clear();
        }
        
        public ContractChainWrapper getOrRequestFutureContractChain(SymbolData sd) {
            if (sd == null) {
                return null;
            }
    
            String issuer = getIssuerFromSymbolData(sd);
            if (issuer == null || issuer.length() == 0) {
                return null;
            }
            
            int exchange = sd.getExchangeInt();
            String issuerLookupKey = getLookupKey(issuer, exchange);
            ContractChainWrapper completeChain = null;
            boolean doRequest = true;
            
            // Only a completed wrapper is returned, so callers get null, and hence color pack 0,
            // while a request is pending.
            synchronized (mapLock) {
                ContractChainWrapper chain = futureContractChainMap.get(issuerLookupKey);
                if (chain != null && chain.isComplete()) {
                    // There is a completed chain stored - No need to wait or issue a request
                    doRequest = false;
                    completeChain = chain;
                }
            }
            
            // The symbol is registered as waiting, so it gets its color pack and a change
            // notification when the reply arrives. The wrapper is checked again under the lock
            // inside, so concurrent callers still cause one server request.
            if (doRequest) {
                requestFutureContractChain(getIssuerFromSymbolData(sd), sd.getExchangeInt(), sd, null);
            }
            
            return completeChain;
        }

        /**
         * Requests the chain of the given symbol; the symbol is notified once the chain has been received.
         *  
         * @param sd Futures symbol.
         * @param listener Listener notified of the result.
         */
        public void requestFutureContractChain(SymbolData sd, FutureContractChainListener listener) {
            // A null symbol is answered synchronously with an error.
            if (sd == null) {
                String errorMsg = "Invalid parameter, symbol data is null";
                printError(errorMsg);
                // Callback at GUI layer needs to notify (client).
                if (listener != null) {
                    listener.requestComplete(STATUS_ERROR, errorMsg, null);
                }
                return;
            }
            
            // Applicable only for futures related symbols that are not spreads
            if (!isFutureContractSupported(sd)) {
                String errorMsg = "Not applicable for symbol: " + sd.toString();
                printError(errorMsg);
                if (listener != null) {
                    listener.requestComplete(STATUS_ERROR, errorMsg, null);
                }
                return;
            }
            
            // Delegate with the issuer and exchange of the symbol
            requestFutureContractChain(getIssuerFromSymbolData(sd), sd.getExchangeInt(), sd, listener);
        }

        public void requestFutureContractChain(String issuer, int exchange, FutureContractChainListener listener) {
            requestFutureContractChain(issuer, exchange, null, listener);
        }
        
        /**
         * Registers the symbol and listener as waiting on the chain; the chain is requested from the server if it
         * is not stored yet.
         *  
         * @param issuer Symbol root of futures.
         * @param exchange Exchange code of futures.
         * @param sd Symbol to be notified, may be null.
         * @param listener Listener notified of the result, may be null.
         */
        private void requestFutureContractChain(String issuer, int exchange, SymbolData sd, FutureContractChainListener listener) {
            // Parameter errors are reported synchronously on the caller's thread. Every other
            // result arrives on the notify executor.
            if (issuer == null || issuer.length() == 0) {
                String errorMsg = "Invalid parameter, issuer is null or empty";
                printError(errorMsg);
                // Callback at GUI layer needs to notify (client).
                if (listener != null) {
                    listener.requestComplete(STATUS_ERROR, errorMsg, null);
                }
                return;
            }

            String issuerLookupKey = getLookupKey(issuer, exchange);
            boolean doRequest = false;

            ContractChainWrapper chain = null;
            // The wrapper is stored before the server request is sent. Replies and errors look it
            // up by issuer and exchange, and concurrent callers reuse it instead of sending a
            // second request.
            synchronized (mapLock) {
                chain = futureContractChainMap.get(issuerLookupKey);
                
                if (chain == null) {
                    doRequest = true;
                    // Storage instance for symbol and future contract
                    chain = new ContractChainWrapper(issuer, exchange);
                    futureContractChainMap.put(issuerLookupKey, chain);
                }
            }
            
            // Explicitly or implicitly storing waiting requests
            if (chain != null) {
                // Waiters are added before the request is sent. Even if the reply is processed
                // first, the recheck in the add methods keeps them from being lost.
                if (sd != null) {
                    chain.addWaitingSymbolData(sd);
                }
                
                if (listener != null) {
                    // The request may have been processed by the time this executes (no additional waiting after request complete) 
                    chain.addWaitingListener(listener);
                }
                
                if (doRequest) {
                    // First request for this chain
                    requestFutureContracts(issuer, exchange);
                }
            }
        }
        
        public ContractChainWrapper findChainWrapper(String issuer, int exchange) {
            String issuerLookupKey = getLookupKey(issuer, exchange);
            ContractChainWrapper chain = null;
            
            synchronized (mapLock) {
                chain = futureContractChainMap.get(issuerLookupKey);
            }
            
            return chain;
        }
        
    	public ContractChainWrapper updateFutureContractChain(String issuer, int exchange, FutureContractChain newChain) {
    	    String issuerLookupKey = getLookupKey(issuer, exchange);
            ContractChainWrapper chain = null;
            
            // For an existing wrapper only the chain reference is replaced; waiting symbols and
            // listeners stay attached to it.
            synchronized (mapLock) {
                chain = futureContractChainMap.get(issuerLookupKey);
                if (chain == null) {
                    // No client has requested for the chain
                    chain = new ContractChainWrapper(issuer, exchange);
                    
                } else if (newChain != null) {
                    // Overriding, fresh reference
                    chain.setFutureContractChain(newChain);
                }
            }
            
            return chain;
    	}

        public List<ContractChainWrapper> getAllChains() {
            ArrayList<ContractChainWrapper> list = null;

            synchronized (mapLock) {
                // Copied inside the lock because the values view is backed by the map.
                Collection<ContractChainWrapper> collection = futureContractChainMap.values();
                list = new ArrayList<ContractChainWrapper>(collection);
            }

            return list;
        }
    }

    //******************************************************************************************************************
    // Start static utility methods
    //******************************************************************************************************************

    /**
     * Returns the key for contract chain. 
     * @param issuer Root Name of the futures.
     * @param exchange Exchange code of the futures.
     * @return Key composite of issuer and exchange info.
     */
    private static String getLookupKey(String issuer, int exchange) {
        // Store in upper case, request from "type-in", and from SymbolData (symbol is always stored as upper anyway, 
        // but exchagne is stored separately)
        return issuer.toUpperCase()+","+exchange;
    }
    
    /**
     * Fetches a SymbolAttribute and converts it for the issuer.
     * 
     * @param sd Symbol data. 
     * 
     * @return String value for given attribute (ISSUER); null if symbolData isn't valid
     */
    private static String getIssuerFromSymbolData(SymbolData sd) {
    	String issuer = null;
        
    	if (sd != null) {
            SymbolAttributeData attr = sd.getAttribute(1589);
            if (attr != null) {
                issuer = attr.toString();
            }
        }
        
        return issuer;
    }
    
    /**
     * Determines if the contract that a symbol represents can apply a color pack setting.
     * 
     * @param symbolData Symbol data. 
     * 
     * @return [true] if symbol supports ColorPack.
     */
    private static boolean isColorPackSupported(SymbolData symbolData) {
        // Color packs also require an expiry date and a symbol that has not expired, beyond what
        // isFutureContractSupported requires.
        if (symbolData == null || !SymbolDataUtil.supportsExpireDate(symbolData) || SymbolDataUtil.isSymbolExpired(symbolData)) {
            return false;
            
        } else if (!SymbolDataUtil.isFuturesRelated(symbolData) || SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            // Spreads does not have back-month color coloring
            return false;
        }
        
        return true;
    }

    /**
     * Determines if the symbol that a symbol represents can have a Future Contract.
     * 
     * @param symbolData Symbol data. 
     * 
     * @return [true] if symbol supports Future Contract.
     */
    private static boolean isFutureContractSupported(SymbolData symbolData) {
        if (symbolData == null) {
            return false;
        }
        
    	// Unlike color packs, a chain can be requested for a symbol without an expiry date or one
    	// that has expired.
    	if (!SymbolDataUtil.isFuturesRelated(symbolData) || SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            // Spreads and multi-leg symbols are not supported
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Returns the time zone for the given exchange code.
     * 
     * @param exchange - The exchagne code.
     * @return The time zone, or null if the exchange code is unknown.
     */
    private static TimeZone getExchangeTimeZone(int exchange) {
        TimeZone tz = null;
        ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
        if (exchangeCode != null) {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so such an
            // exchange is compared in GMT rather than in the default zone.
            tz = TimeZone.getTimeZone(exchangeCode.getTimeZoneString());
        }
        
        return tz;
    }
    //******************************************************************************************************************
    // End static utility methods
    //******************************************************************************************************************

    /**
     * Logging function.
     * @param msg Message to print error with this class name/source.
     */
    private void printError(String msg) {
        StringOut.println(getClass().getSimpleName() + " - " + msg);
    }

    private void debug(String msg) {
        StringOut.println(getClass().getSimpleName() + " - " + msg);
    }

    /**
     * Interface for passing the chain request results.
     */
    public interface FutureContractChainListener {
        /**
         * <p>
         * Upon request, this callback informs the original issuer that request has completed. An error message may
         * be provided if request has not been successful.
         * </p>
         * <p>
         * Example error messages:<br>
         *   "No data found (ServerConstants.NERR_NODATA)"<br>
         *   "Insufficient rights to selected exchange (ServerConstants.NERR_AUTH_RIGHTS)"<br>
         * </p>
         * 
         * @param errorCode This will be STATUS_SUCCESS or STATUS_ERROR.
         * @param errorMsg Error Message returned from the class issuing request.
         * @param chain The contract chain.
         */
        void requestComplete(int errorCode, String errorMsg, FutureContractChain chain);
    }
    
    /**
     * Interface for passing the result of a single contract request.
     */
    public interface FutureContractDataListener {
        /**
         * <p>
         * Upon request, this callback informs the original issuer that request has completed. An error message may
         * be provided if request has not been successful.
         * </p>
         * <p>
         * Example error messages:<br>
         *   "No data found (ServerConstants.NERR_NODATA)"<br>
         *   "Insufficient rights to selected exchange (ServerConstants.NERR_AUTH_RIGHTS)"<br>
         * </p>
         * 
         * @param errorCode This will be STATUS_SUCCESS or STATUS_ERROR.
         * @param errorMsg Error Message returned from the class issuing request.
         * @param symbolData Requested symbol.
         * @param contract Reference to data of the contract matching the symbol.
         */
        void requestComplete(int errorCode, String errorMsg, SymbolData symbolData, FutureContractData contract);
        
        /**
         * <p>
         * Upon request, this callback informs the original issuer that request has completed. An error message may
         * be provided if request has not been successful.
         * </p>
         * <p>
         * Example error messages:<br>
         *   "No data found (ServerConstants.NERR_NODATA)"<br>
         *   "Insufficient rights to selected exchange (ServerConstants.NERR_AUTH_RIGHTS)"<br>
         * </p>
         * 
         * @param errorCode This will be STATUS_SUCCESS or STATUS_ERROR.
         * @param errorMsg Error Message returned from the class issuer.
         * @param contractNumber Requested contract number/order.
         * @param contract Reference to data of the requested contract.
         * @param issuer Parameter that is the issuing chain root.
         * @param exchange Parameter that is exchange code.
         */
        void requestComplete(int errorCode, String errorMsg, String issuer, int exchange, int contractNumber, FutureContractData contract);
    }

}
