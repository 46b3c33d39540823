/*
 * Keeps the ranked result rows of one server-side filter and tells listeners when they change.
 * addResult numbers each row by arrival order and also indexes it by symbol and exchange, so rows
 * can be read in order or looked up directly. Subscriptions are counted: only the first subscribe
 * and the last unSubscribe reach the server through FilterRequester, and both need a DataSource
 * set first. postResults takes a snapshot of the rows and publishes it through EventRegistry and
 * to the listeners added here.
 */
package com.rentazo.fa.data.filter;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.event.filter.FilterResultsChangedEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterResultsChangedEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Filter implements Serializable {
	private static final long serialVersionUID = -4620400944001778064L;
	
	/**
	 * The list keeps arrival order and the table finds a row by symbol and exchange; addResult and
	 * the clearing methods change both together.
	 */
	protected final List<FilterResult> results = new Vector<FilterResult>();
    protected final Map<FilterSymbolAndExchange, FilterResult> resultsTable = new Hashtable<FilterSymbolAndExchange, FilterResult>();
    protected final List<EREventListener> listeners = new Vector<EREventListener>();

    protected String name;
    protected String longName;
    protected int iD;
    /**
     * The server is subscribed only while this count is positive.
     */
    protected int subscriptionCount;
    protected boolean receivedResults = false;

    /**
     * Transient, so it is null after deserialization until setDataSource is called; subscribe and
     * unSubscribe dereference it.
     */
    protected transient DataSource userData;

    public Filter() {
	}

	public Filter(DataSource userData) {
		this.userData = userData;
	}

	public void setDataSource(DataSource userData) {
        this.userData = userData;
	}

    public void addFilterResultsChangedListener(EREventListener listener) {
        listeners.add(listener);
    }

    public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getLongName () {
        return longName;
    }

    public void setID(int iD) {
        this.iD = iD;
    }

    public int getID () {
        return iD;
    }

    public boolean isSubscribed() {
        boolean isSubscribed = false;
        if ( subscriptionCount > 0 ) {
            isSubscribed = true;
        }

        return isSubscribed;
    }

    /**
     * Example: a count of 0 becomes 1 and sends the server request; a count of 1 becomes 2 and
     * only re-posts the rows already held, so a new subscriber sees current results without
     * another request.
     */
    public void subscribe (boolean doFlush) {
        if ( subscriptionCount <= 0 ) {
            subscriptionCount = 1;
            FilterRequester.subscribeFilter(this, doFlush, userData.getCurrentServerConnection());
        } else {
            ++subscriptionCount;
            postResults();
        }
    }

    /**
     * When the count falls to zero or below, it is pinned at zero, the server is unsubscribed, and
     * the rows and received flag are cleared, so a later subscribe starts from empty.
     */
    public void unSubscribe (boolean doFlush) {
        --subscriptionCount;
        if ( subscriptionCount <= 0) {
            subscriptionCount = 0;
            FilterRequester.unSubscribeFilter(this, doFlush, userData.getCurrentServerConnection());

            results.clear();
            resultsTable.clear();
            setReceivedResults(false);
        }
    }

    /**
     * The rank is one more than the number of rows already held, so the first row after a reset
     * gets rank 1. Adding the same symbol and exchange twice appends two rows, but the table keeps
     * only the later one.
     */
    public void addResult (String symbol, int exchangeID) {
        int currentRank = results.size() + 1;
        FilterResult result = new FilterResult(symbol, exchangeID, currentRank);
        results.add(result);

        resultsTable.put(new FilterSymbolAndExchange(symbol, exchangeID), result);
    }

    public void setReceivedResults(boolean receivedResults) {
        this.receivedResults = receivedResults;
    }

    public boolean getReceivedResults() {
        return receivedResults;
    }

    public void resetResults () {
        results.clear();
        resultsTable.clear();
    }

    public int getResultsSize () {
        int size = 0;
        if ( results != null ) {
            size = results.size();
        }

        return size;
    }

    public List<FilterResult> getResults () {
        List<FilterResult> filterSymbols = new Vector<FilterResult>();
        if ( results != null ) {
            // Holds the Vector's own lock, which its add and clear also take, so the list cannot
            // change during the copy.
            synchronized (results) {
                for (FilterResult filterResult : results) {
                    filterSymbols.add(filterResult);
                }
            }
        }

        return filterSymbols;
    }

    public Map<FilterSymbolAndExchange, FilterResult> getResultsMap () {
        Map<FilterSymbolAndExchange, FilterResult> resultsMap = new HashMap<FilterSymbolAndExchange, FilterResult>();
        if ( resultsTable != null ) {
            synchronized (resultsTable) {
                resultsMap.putAll(resultsTable);
            }
        }

        return resultsMap;
    }

    /**
     * Gives null when the pair is absent; any exception from building the key or doing the lookup
     * is swallowed and also gives null.
     */
    public FilterResult findFilterResult (String symbolString, int exchange) {
        FilterResult returnResult = null;

        try {
            returnResult = resultsTable.get(new FilterSymbolAndExchange(symbolString, exchange));
        }
        catch (Exception e ) {
        }

        return returnResult;
    }

    public void postResults() {
        List<FilterResult> filterSymbols = getResults();
        
        String filterName = getLongName();

        // Nothing is posted while the long name is null; both registry events and the direct
        // listeners get the same snapshot.
        if ( filterName != null ) {
            FilterResultsChangedEvent fe = new FilterResultsChangedEvent(this, filterSymbols);
            EventRegistry.postEvent( "FilterResultsChangedEvent", fe);

            ReverseFilterResultsChangedEvent rfe = new ReverseFilterResultsChangedEvent(this, filterSymbols);
            EventRegistry.postEvent( "ReverseFilterResultsChangedEvent", rfe);

            notifyListeners(fe);
        }        
    }

	protected void notifyListeners(FilterResultsChangedEvent event) {
		for (EREventListener listener : listeners) {
			listener.doEvent(event);
		}
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Name: ");
		stringBuffer.append(name);
		stringBuffer.append(", Long Name: ");
		stringBuffer.append(longName);
		stringBuffer.append("\n");
		stringBuffer.append(resultsTable);

		return stringBuffer.toString();
	}

}
