package com.rentazo.fa.data.mlsyield;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

public class MLSYieldCollection
{
    /**
     * Created eagerly when the class loads. It holds no providers until initializeCollection runs.
     */
    private static MLSYieldCollection singleton = new MLSYieldCollection();
    private static final boolean ENABLE_YIELD_SPEC_VERSION_2 = true;
    /**
     * Static, so the setting is shared by every caller even though it is changed through an
     * instance method.
     */
    private static boolean supportsYieldServiceVersion2 = ENABLE_YIELD_SPEC_VERSION_2;
    /**
     * Guards all three maps; every read and write of them takes this lock.
     */
    private final Object mapLock = new Object();
    /**
     * Keys are upper-cased destination names and values are provider ids, so lookups by
     * destination ignore case.
     */
    private final HashMap<String, Integer> destNameToProviderNameMap;
    private final HashMap<String, Integer> providerNameToProviderIdMap;
    private final HashMap<Integer, MLSYieldProvider> yieldProviderMap;
    private DelayedReconnectRetriggerableTimer delayedReconnect;
    private AtomicBoolean disposed;
    
    public static MLSYieldCollection getSingleton()
    {
        return singleton;
    }

    private MLSYieldCollection() {
        this.destNameToProviderNameMap = new HashMap<String, Integer>();
        this.providerNameToProviderIdMap = new HashMap<String, Integer>();
        this.yieldProviderMap = new HashMap<Integer, MLSYieldProvider>();
        this.delayedReconnect = new DelayedReconnectRetriggerableTimer();
        this.disposed = new AtomicBoolean(false);
    }
    
    /**
     * set whether yield services support mls version 2 yield service requests
     * @param useVersion2
     */
    void setSupportsYieldServiceVersion2(final boolean useVersion2) {
        supportsYieldServiceVersion2 = useVersion2;
    }
    
    /**
     * check whether yield services support mls version 2 yield service requests
     * @return
     */
    boolean isUseYieldServiceVersion2() {
        return supportsYieldServiceVersion2;
    }
    
    /**
     * Initialize the Yield Collection
     */
    void initializeCollection()
    {
        // Without a master user no provider is added and every lookup finds nothing.
        if (UserData.getMasterUser() == null) {
            return;
        }
        
        if (isMLSFeatureSupported()) {
            if (isJPMYieldFeatureSupported()) {
                final MLSYieldProviderJPM provider = new MLSYieldProviderJPM();
                addProvider(provider);
            }
            
            if (isBluecrestYieldFeatureSupported()) {
                final MLSYieldProviderBluecrest provider = new MLSYieldProviderBluecrest();
                addProvider(provider);
            }
        }
    }

    /**
     * A provider with an id already present replaces the earlier entry in all three maps.
     */
    private void addProvider(final MLSYieldProvider provider) {
        final int providerId = provider.getProviderId();
        synchronized (mapLock) {
            this.yieldProviderMap.put(providerId, provider);
            this.destNameToProviderNameMap.put(provider.getDestName().toUpperCase(), providerId);
            this.providerNameToProviderIdMap.put(provider.getProviderName(), providerId);
        }
    }

    public void dispose() {
        // compareAndSet makes disposal run once. Afterwards most queries return null, false or
        // nothing, and callbacks are ignored.
        if (this.disposed.compareAndSet(false, true)) {
            if (this.delayedReconnect != null) {
                this.delayedReconnect.dispose();
            }
            List<MLSYieldProvider> providers = null;
            // Snapshot and clear under the lock. The providers are then disposed after the lock is
            // released, so their dispose never runs while mapLock is held.
            synchronized(mapLock) {
                providers = getYieldProviders();
                this.yieldProviderMap.clear();
                this.destNameToProviderNameMap.clear();
                this.providerNameToProviderIdMap.clear();
            }
            if (providers != null && providers.isEmpty() == false) {
                for (MLSYieldProvider yieldProvider : providers) {
                    yieldProvider.dispose();
                }
            }
        }
    }

    /**
     * check whether any of the yield providers are available
     * @return
     */
    public static final boolean isMLSYieldFeatureSupported()
    {
        if (UserData.getMasterUser() == null) {
            return false;
        }
        // Needs both the multileg spread feature and permission for at least one provider.
        return isMLSFeatureSupported() && (isJPMYieldFeatureSupported() || isBluecrestYieldFeatureSupported());
    }
    
    /**
     * check if user is permissioned for the Multileg Spread feature
     * @return
     */
    public static final boolean isMLSFeatureSupported() {
        if (UserData.getMasterUser() == null) {
            return false;
        }
        return UserData.getMasterUser().isFeatureEnabled(104);
    }
    
    /**
     * check if user is permissioned for JPM provider yield values
     * @return
     */
    public static final boolean isJPMYieldFeatureSupported()
    {
        return MLSYieldProviderJPM.isYieldProviderPermissioned();
    }
    
    /**
     * check if user is permissioned for Bluecrest provider yield values
     * @return
     */
    public static final boolean isBluecrestYieldFeatureSupported()
    {
        return MLSYieldProviderBluecrest.isYieldProviderPermissioned();
    }

    /**
     * check whether a multileg spread is a yield spread, requiring yield services
     * @param spread
     * @return
     */
    public static boolean isMLSYieldSpread(MultiLegSpread spread)
    {
        if (spread == null) {
            return false;
        }
        else {
            return isMLSYieldDestAndStrategy(spread.getDest(), spread.getExDest());
        }
    }

    public static boolean isMLSYieldDestAndStrategy(String destName, String strategy)
    {
        // Null or empty arguments give false. Both destinations match case-insensitively and
        // accept only the "Yield Difference" strategy.
        if (destName == null || destName.isEmpty() || strategy == null || strategy.isEmpty()) {
            return false;
        }
        else if ("JPM-MLS".equalsIgnoreCase(destName)) {
            return "Yield Difference".equalsIgnoreCase(strategy);
        }
        else if ("GEL-RV".equalsIgnoreCase(destName)) {
            return "Yield Difference".equalsIgnoreCase(strategy);
        }
        return false;
    }

    /**
     * get list of available yield service providers
     * @return
     */
    public List<MLSYieldProvider> getYieldProviders() {
        final List<MLSYieldProvider> list;
        
        synchronized(mapLock) {
                // Returns a copy, so callers can iterate without the lock while providers are
                // added or removed.
                list = new ArrayList<MLSYieldProvider>(this.yieldProviderMap.values());
        }
        
        return list;
    }
    
    /**
     * get list of yield providers which can support this symbol
     * @param sd
     * @return
     */
    public List<MLSYieldProvider> getYieldSymbolProviders(final SymbolData sd) {
        final List<MLSYieldProvider> allProviders = getYieldProviders();
        final ArrayList<MLSYieldProvider> symbolProviders = new ArrayList<MLSYieldProvider>(allProviders.size());
        for (MLSYieldProvider provider : allProviders) {
            if (provider.isYieldSymbol(sd)) {
                symbolProviders.add(provider);
            }
        }
        
        return symbolProviders;
    }
    
    /**
     * get a specific provider indicated by the unique identifier
     * @param providerId
     * @return
     */
    public MLSYieldProvider getYieldProvider(final int providerId) {
        synchronized(mapLock) {
            return this.yieldProviderMap.get(providerId);
        }
    }

    /**
     * 
     * @param providerName
     * @return
     */
    public MLSYieldProvider findYieldProviderByProviderName(String providerName) {
        MLSYieldProvider provider = null;
        if (providerName != null) {
            synchronized(mapLock) {
                final Integer providerId = this.providerNameToProviderIdMap.get(providerName);
                if (providerId != null) {
                    provider = this.yieldProviderMap.get(providerId);
                }
            }
        }
        return provider;
    }

    /**
     * 
     * @param destName
     * @return
     */
    public MLSYieldProvider findYieldProviderByDestName(final String destName)
    {
        MLSYieldProvider provider = null;
        if (destName != null) {
            synchronized(mapLock) {
                final Integer providerId = this.destNameToProviderNameMap.get(destName.toUpperCase());
                if (providerId != null) {
                    provider = this.yieldProviderMap.get(providerId);
                }
            }
        }
        return provider;
    }
    
    void handleRefreshSymbolReceived(final int providerId, final TSymInfo tSymInfo) {
        // Symbol updates arriving after disposal, or with a null TSymInfo, are dropped.
        if (this.disposed.get()) {
            return;
        }
        if (tSymInfo != null) {
            MLSYieldProvider provider = null;
            synchronized(mapLock) {
                provider = this.yieldProviderMap.get(providerId);
            }
            if (provider != null) {
                provider.handleRefreshSymbolReceived(tSymInfo);
            }
            else {
                StringOut.println("MLSYieldSymbol refreshSymbol warning - could not find yield provider id: " + providerId);
            }
        }
    }

    /**
     * 
     * @param providerId
     * @param tSymInfo
     */
    void handleClearSymbolReceived(final int providerId, final TSymInfo tSymInfo) {
        if (this.disposed.get()) {
            return;
        }
        
        if (tSymInfo != null) {
            MLSYieldProvider provider = null;
            synchronized(mapLock) {
                provider = this.yieldProviderMap.get(providerId);
            }
            if (provider != null) {
                provider.handleClearSymbolReceived(tSymInfo);
            }
            else {
                StringOut.println("MLSYieldSymbol clearSymbol warning - could not find yield provider id: " + providerId);
            }
        }
    }

    /**
     * let collection know there was an error getting yield symbols
     */
    void yieldServiceError(final int ccode) {
        // Every provider receives the same error code with a null symbol list.
        final List<MLSYieldProvider> providers = getYieldProviders();
        if (providers != null && providers.isEmpty() == false) {
            for (final MLSYieldProvider provider : providers) {
                provider.initYieldSymbolList(null, ccode);
            }
        }
    }

    /**
     * let collection know initial yield symbol list received from servers
     * @param providerId
     * @param yieldSymbols
     * @param ccode
     */
    void initYieldSymbolList(final int providerId, final List<MLSYieldSymbol> yieldSymbols, final int ccode)
    {
        MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            // set the yield providers so the symbols can have access to the yield values contained within each provider
            if (yieldSymbols != null) {
                for (MLSYieldSymbol yieldSymbol : yieldSymbols) {
                    yieldSymbol.setProvider(provider);
                }
            }
            provider.initYieldSymbolList(yieldSymbols, ccode);
        }
    }
    
    /**
     * retrieve yield symbol list 
     * @param providerId
     * @return
     */
    public List<MLSYieldSymbol> getYieldSymbolList(final int providerId)
    {
        // Null after disposal; an empty list when the provider id is unknown.
        if (this.disposed.get()) {
            return null;
        }
        MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            return provider.getYieldSymbolList();
        }
        else {
            // unknown provider, return an empty list
            return new ArrayList<MLSYieldSymbol>();
        }
    }

    /**
     * check whether a symbol belongs to a provider's yield symbol list
     * @param providerId
     * @param sd
     * @return
     */
    public boolean isYieldSymbol(final int providerId, final SymbolData sd) {
        boolean isYield = false;
        if (this.disposed.get() == false) {
            MLSYieldProvider provider = getYieldProvider(providerId);
            if (provider != null) {
                isYield = provider.isYieldSymbol(sd);
            }
        }
        return isYield;
    }

    /**
     * check whether a symbol belongs to a provider's yield symbol list
     * @param providerId
     * @param rentazoSymbol
     * @param exchange
     * @return
     */
    public boolean isYieldSymbol(final int providerId, final String rentazoSymbol, final int exchange) {
        boolean isYield = false;
        if (this.disposed.get() == false) {
            MLSYieldProvider provider = getYieldProvider(providerId);
            if (provider != null) {
                isYield = provider.isYieldSymbol(rentazoSymbol, exchange);
            }
        }
        return isYield;
    }

    /**
     * get the yield symbol associated with this sd
     * @param providerId
     * @param sd
     * @return
     */
    public MLSYieldSymbol getYieldSymbol(final int providerId, final SymbolData sd) {
        if (this.disposed.get()) {
            return null;
        }
        
        MLSYieldSymbol yieldSymbol = null;
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            yieldSymbol = provider.getYieldSymbol(sd);
        }
        return yieldSymbol;
    }

    /**
     * get the yield symbol associated with this sd
     * @param providerId
     * @param rentazoSymbol
     * @param exchange
     * @return
     */
    public MLSYieldSymbol getYieldSymbol(final int providerId, final String rentazoSymbol, final int exchange) {
        if (this.disposed.get()) {
            return null;
        }
        
        MLSYieldSymbol yieldSymbol = null;
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            yieldSymbol = provider.getYieldSymbol(rentazoSymbol, exchange);
        }
        return yieldSymbol;
    }

    
    /**
     * caching price to yield value pairs for symbol
     * @param providerId
     * @param symbolName
     * @param symbolExchange
     * @param yieldMap
     */
    void setPriceYieldValues(final int providerId, final String symbolName, final int symbolExchange, final Map<Long, Double> yieldMap)
    {
        if (this.disposed.get()) {
            return;
        }
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            provider.setPriceYieldValues(symbolName, symbolExchange, yieldMap);
        }
    }
    
    /**
     * get the yield calculated for the sd and corresponding price
     * @param providerId
     * @param sd
     * @param longPrice
     * @return
     */
    public Double getYieldValue(final int providerId, final SymbolData sd, final long longPrice)
    {
        if (this.disposed.get()) {
            return null;
        }
        
        Double yield = null;
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            yield = provider.getYieldValue(sd, longPrice);
        }
        return yield;
    }

    /**
     * get the yield calculated for the sd and corresponding price
     * @param providerId
     * @param rentazoSymbol
     * @param exchangeId
     * @param longPrice
     * @return
     */
    public Double getYieldValue(final int providerId, final String rentazoSymbol, final int exchangeId, final long longPrice)
    {
        if (this.disposed.get()) {
            return null;
        }
        Double yield = null;
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            yield = provider.getYieldValue(rentazoSymbol, exchangeId, longPrice);
        }
        return yield;
    }

    /**
     * get the yield calculated for the sd and corresponding price
     * @param providerId
     * @param rentazoSymbol
     * @param exchangeId
     * @param price
     * @return
     */
    public Double getYieldValue(final int providerId, final String rentazoSymbol, final int exchangeId, final Double price)
    {
        if (this.disposed.get()) {
            return null;
        }
        
        Double yield = null;
        final MLSYieldProvider provider = getYieldProvider(providerId);
        if (provider != null) {
            yield = provider.getYieldValue(rentazoSymbol, exchangeId, price);
        }
        return yield;
    }
    
    /**
     * ask yield providers to resubscribe because server connection was restored
     * implement delay in reconnecting, so that we don't get bombarded by reconnections
     */
    void renewSubscriptions() {
        // Each call restarts the 3 second timer. A burst of reconnects therefore produces a single
        // handleReconnectNow, 3 seconds after the last one.
        if (this.disposed.get()) {
            return;
        }
        if (isMLSYieldFeatureSupported()) {
            delayedReconnect.trigger();   
        }
    }
    
    /**
     * handle server disconnect
     */
    void handleDisconnect() {
        // nothing to do
    }
    
    private class DelayedReconnectRetriggerableTimer {
        private Timer timer;
        private AtomicBoolean disposed;
        
        private DelayedReconnectRetriggerableTimer() {
            this.disposed = new AtomicBoolean(false);
            // The Swing Timer fires on the event dispatch thread. runAsync moves the provider
            // reconnect work off that thread, and the disposed check covers a disposal between
            // firing and running.
            this.timer = new Timer(3 * 1000, (e) -> {
                CompletableFuture.runAsync(() -> {
                    if (this.disposed.get() == false) {
                        this.timer.stop();
                        handleReconnectNow();
                    }
                });
            });
            // One-shot timer; coalescing merges queued firings into one.
            this.timer.setRepeats(false);
            this.timer.setCoalesce(true);
        }
        
        private void dispose() {
            if (this.disposed.compareAndSet(false, true)) {
                stop();
            }
        }
        
        private void stop() {
            this.timer.stop();
        }
        
        private void trigger() {
            if (this.disposed.get() == false) {
                this.timer.restart();
            }
        }
    }
    
    private void handleReconnectNow() {
        // Checked again because disposal or a permission change can happen during the delay.
        if (this.disposed.get() == false && isMLSYieldFeatureSupported()) {
            StringOut.println("MLSYieldCollection handleReconnect");
            List<MLSYieldProvider> providers = getYieldProviders();
            for (MLSYieldProvider yieldProvider : providers) {
                yieldProvider.handleReconnect();
            }   
        }
    }
    
}
