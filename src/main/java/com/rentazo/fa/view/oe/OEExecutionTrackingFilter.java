package com.rentazo.fa.view.oe;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simple filter for matching execution messages.
 */
public class OEExecutionTrackingFilter
{
    /**
     * Copy-on-write sets let matching iterate a snapshot while criteria are added or cleared from
     * other threads. String criteria are stored upper-case and compared with upper-cased message
     * values, so matching ignores case.
     */
    private final CopyOnWriteArraySet<Integer> accounts = new CopyOnWriteArraySet<Integer>();
    private final CopyOnWriteArraySet<String> refIDs = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<String> userNames = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<String> destinations = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<String> symbols = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<Integer> exchanges = new CopyOnWriteArraySet<Integer>();
    private final CopyOnWriteArraySet<String> issuers = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<String> orderIDs = new CopyOnWriteArraySet<String>();
    private final CopyOnWriteArraySet<String> pipeSymbols = new CopyOnWriteArraySet<String>();
    
    /**
     * Not read by isMatch; it is kept for callers and survives clear().
     */
    private Long historicalDate = null;

    public OEExecutionTrackingFilter()
    {
    }

    /**
     * Clears all fields except the historical date
     */
    public void clear()
    {
        this.accounts.clear();
        this.refIDs.clear();
        this.userNames.clear();
        this.destinations.clear();
        this.symbols.clear();
        this.exchanges.clear();
        this.issuers.clear();
        this.orderIDs.clear();
        this.pipeSymbols.clear();
    }

    /**
     * Determines if a given message matches this filter.  
     * @param message - the message to examine
     * @return true if it matches the filter, false otherwise
     */
    public boolean isMatch(OEMessage message)
    {        
        // Order of checks: a message with ID 16 that lacks an execution status always fails. If
        // main order IDs are set, they alone decide. Otherwise every criterion must pass, stopping
        // at the first failure. Because an empty account set matches nothing, and an empty symbol
        // set together with an empty issuer set matches nothing, such a filter passes no message
        // until it has an account and a symbol or issuer.
        boolean isMatch = true;
        
        // fill messages must have an execution status
        if(message.getID() == 16 && !this.isTypeExecution(message)) {
            isMatch = false;
            return isMatch;
        }
        
        // without main order IDs, filter on the other criteria
        if(this.orderIDs == null || this.orderIDs.size() <= 0) {
            
            isMatch = this.isSymbolMatch(message);
            
            if (isMatch)
                isMatch = this.isIssuerMatch(message);
            
            if (isMatch)
                isMatch = this.isExchangeMatch(message);                
            
            if (isMatch)
                isMatch = this.isSymbolExchangeMatch(message);            
            
            if (isMatch)
                isMatch = this.isAccountMatch(message);
            
            if (isMatch)
                isMatch = this.isRefIDMatch(message);
            
            if (isMatch)
                isMatch = this.isDestinationMatch(message);
            
            if (isMatch)
                isMatch = this.isUserNameMatch(message);
            
        } else {
            // All other criteria are ignored here.
            isMatch = this.isMainOrderIDMatch(message);
        }
        
        return isMatch;
    }
    
    /**
     * Adds an mainOrderID to the filter
     * @param mainOrderID
     */
    public void addMainOrderID(String mainOrderID)
    {
        if (mainOrderID != null && !mainOrderID.isEmpty())
        {
            String mainIDUpper = mainOrderID.toUpperCase();
            if (!this.orderIDs.contains(mainIDUpper))
                this.orderIDs.add(mainIDUpper);
        }
    }

    /**
     * @return the List of Main Order IDs that are used to filter
     */
    public List<String> getMainOrderIDs()
    {
        ArrayList<String> copy = new ArrayList<String>(this.orderIDs);
        return copy;
    }
    
    /**
     * Returns true if the passed in message matches one of our set main order IDs. 
     * Matches all fills if no main order IDs are set.
     * 
     * @param orderMessage The message to compare to.
     * @return true if it matches.
     */
    private boolean isMainOrderIDMatch(OEMessage orderMessage)
    {
        boolean isMatch = false;
        
        if (this.orderIDs.size() == 0)
            isMatch = true;
        else {
            // Once IDs are set, a message without field 253 never matches.
            String mainOrderID = orderMessage.getString(253);
            if(mainOrderID != null)
                isMatch = this.orderIDs.contains(mainOrderID.toUpperCase());
        }
        
        return isMatch;        
    }

    
    // ACCOUNTS

    /**
     * Adds an account to the filter
     * @param account
     */
    public void addAccount(int account)
    {
        if (!this.accounts.contains(account))
            this.accounts.add(account);
    }

    /**
     * @return true if account ID's have been set
     */
    public boolean hasAccount()
    {
        return (!this.accounts.isEmpty());
    }

    /**
     * @return the List of Accounts that are used to filter
     */
    public List<Integer> getAccounts()
    {
        ArrayList<Integer> copy = new ArrayList<Integer>(this.accounts);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set account IDs. 
     * Matches nothing if no account IDs are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isAccountMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        // Unlike the other criteria, an empty account set matches nothing.
        if (this.accounts.size() == 0)
            isMatch = false;
        else {
            OEField field = null;
            int accountNumber = -1;
            field = message.findField(60);
            // Only a long-typed field 60 is read. Any other type, or a missing field, leaves -1,
            // which never matches.
            if (field instanceof OEFieldLong)
                accountNumber = field.getDataAsInt();

            if (accountNumber != -1) {
                for (Integer number : this.accounts) {
                    try {
                        if (accountNumber == number.intValue()) {
                            isMatch = true; // only match if any account matches
                            break;
                        }
                    }
                    catch (Exception e) {
                    } // ignore bad ones not there
                }
            }
        }
        
        return isMatch;
    }

    // REF IDS

    /**
     * Adds a reference ID to the filter
     * @param refID
     */
    public void addRefID(String refID)
    {
        if (refID != null && !refID.isEmpty())
        {
            String refIDUpper = refID.toUpperCase();
            if (!this.refIDs.contains(refIDUpper))
                this.refIDs.add(refIDUpper);
        }
    }

    /**
     * @return the List of Reference IDs that are used to filter
     */
    public List<String> getRefIDs()
    {
        ArrayList<String> copy = new ArrayList<String>(this.refIDs);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set reference IDs. 
     * Matches all fills if no reference IDs are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isRefIDMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.refIDs.size() == 0)
            isMatch = true;
        else {
            String refID = message.getReferenceID();
            if (refID != null)
                isMatch = this.refIDs.contains(refID.toUpperCase());            
        }
        
        return isMatch;
    }

    // USERNAMES

    /**
     * Adds a userName to the filter
     * @param username
     */
    public void addUserName(String username)
    {
        if (username != null && !username.isEmpty())
        {
            String usernameUpper = username.toUpperCase();
            if (!this.userNames.contains(usernameUpper))
                this.userNames.add(usernameUpper);
        }
    }

    /**
     * @return the List of userNames that are used to filter
     */
    public List<String> getUserNames()
    {
        ArrayList<String> copy = new ArrayList<String>(this.userNames);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set userNames. 
     * Matches all fills if no userNames are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isUserNameMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.userNames.size() == 0)
            isMatch = true;
        else {
            String username = message.getUsername();
            if (username != null)
                isMatch = this.userNames.contains(username.toUpperCase());            
        }
        
        return isMatch;
    }

    
    // DESTINATIONS
    
    /**
     * Adds a destination to the filter
     * @param dest
     */
    public void addDestination(String dest)
    {
        if (dest != null && !dest.isEmpty()) {
            String destUpper = dest.toUpperCase();
            if (!this.destinations.contains(destUpper))
                this.destinations.add(destUpper);
        }
    }

    /**
     * @return the List of Destinations that are used to filter
     */
    public List<String> getDestinations()
    {
        ArrayList<String> copy = new ArrayList<String>(this.destinations);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set destinations. 
     * Matches all fills if no destinations are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isDestinationMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.destinations.size() == 0)
            isMatch = true;
        else {
            // Either the destination or its display name may match, so the set can hold either
            // form.
            String dest = message.getDestination();
            if (dest != null)
                isMatch = this.destinations.contains(dest.toUpperCase());
            
            if (!isMatch) {
                
                // check the display name as well
                String destDisplay = message.getDestinationDisplayName();
                if (destDisplay != null)
                    isMatch = this.destinations.contains(destDisplay.toUpperCase());
            }
        }
        
        return isMatch;
    }

    // SYMBOLS
    /**
     * Adds a symbol to the filter
     * @param symbol
     */
    public void addSymbol(String symbol)
    {
        if (symbol != null && !symbol.isEmpty()) {
            String symbolUpper = symbol.toUpperCase();
            if (!this.symbols.contains(symbolUpper))
                this.symbols.add(symbolUpper);
        }
    }

    /**
     * @return true if symbols have been set
     */
    public boolean hasSymbols()
    {
        return (!this.symbols.isEmpty());
    }
        
    /**
     * @return the List of Symbols that are used to filter
     */
    public List<String> getSymbols()
    {
        ArrayList<String> copy = new ArrayList<String>(this.symbols);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set symbols,
     * including its alternate symbols. If no symbols are set, matches only
     * when issuers are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isSymbolMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        // Symbols and issuers act as a pair. With only symbols set, isIssuerMatch passes; with
        // only issuers set, this check passes; with both set, both must match; with neither set,
        // nothing matches.
        if (this.symbols.size() == 0)
        {
            /////////// if issuers are set, then ONLY use issuers to filter and skip symbol checking
            if (this.issuers.size() == 0)
                isMatch = false;
            else
                isMatch = true;
                
            ///////////// END ////
        }
        else
        {
            String symbol = message.getSymbol();
            if (symbol != null)
                isMatch = this.symbols.contains(symbol.toUpperCase());            
                            
            if (!isMatch) {
                
                // check the alternative symbols
                Vector<OEField> alternateIDs = message.findFieldsVector(571);
                // Falls back to every field 571 of type OEFieldSymbolAltId. The first alternate
                // symbol found in the set ends the search.
                for (OEField field : alternateIDs) {
                    if (field instanceof OEFieldSymbolAltId) {
                        String altSymbol = ((OEFieldSymbolAltId) field).getSymbol();
                        if (altSymbol != null) {
                            isMatch = this.symbols.contains(altSymbol.toUpperCase());
                            if (isMatch)
                                break;
                        }
                    }
                }                
            }
        }
        
        return isMatch;
    }

    // PIPE SYMBOLS
    /**
     * Adds a pipe symbol with exchange to the filter
     * @param tsym
     */
    public void addPipeSymbolWithExchange(TSymInfo tsym)
    {
        if (tsym != null)
        {
            // The symbol is normalized through the TSymInfo's own conversion before its symbol and
            // exchange are taken for the string overload.
            tsym = tsym.getRentazoTSymInfo();
            String symbol = tsym.getSymbol();
            int exchange = tsym.getExchangeInt();
                    
            addPipeSymbolWithExchange(symbol, exchange);
        }
    }

    /**
     * Adds a pipe symbol with exchange to the filter
     * @param rentazoSymbol
     * @param exchange
     */
    public void addPipeSymbolWithExchange(String rentazoSymbol, int exchange)
    {
        if (rentazoSymbol != null)
        {            
            // The key is the subscribed string built with this exchange and an empty ID type,
            // upper-cased, so keys compare case-insensitively.
            SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
            info.setExchangeCode(exchange);
            info.setIdType("");
            
            String pipe = info.getSubscribedString().toUpperCase();
            
            if (!this.pipeSymbols.contains(pipe))
                this.pipeSymbols.add(pipe);
        }
    }
    
    /**
     * @return the List of pipe Symbols that are used to filter
     */
    public List<String> getPipeSymbols()
    {
        ArrayList<String> copy = new ArrayList<String>(this.pipeSymbols);
        return copy;
    }

    /**
     * Returns true if the passed in message matches one of our set pipe symbols. 
     * Matches all fills if no pipe symbols are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isSymbolExchangeMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.pipeSymbols.isEmpty())
            isMatch = true;
        else
        {
            // The first stored pipe symbol for which SymbolDataUtil reports a match ends the
            // search.
            for (String pipeSymbol : this.pipeSymbols) {
                isMatch = SymbolDataUtil.isMatchForExchangeAndAnySymbology(message, pipeSymbol);
                if (isMatch)
                    break;
            }
        }
        
        return isMatch;
    }
    
    // EXCHANGES
    
    /**
     * Adds an exchange to the filter
     * @param exchange
     */
    public void addExchange(int exchange)
    {
        // Duplicates are dropped by the set itself.
        this.exchanges.add(exchange);
    }
    
    /**
     * @return the List of Exchanges that are used to filter
     */
    public List<Integer> getExchanges()
    {
        ArrayList<Integer> copy = new ArrayList<Integer>(this.exchanges);
        return copy;
    }

    /**
     * An empty set matches everything. Otherwise a message with no field 29, or a value of 0 or
     * less, passes; any other value must be in the set.
     */
    private boolean isExchangeMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.exchanges.size() == 0)
            isMatch = true;            
        else {
            
            int exchange = -1;
            OEFieldLong field = message.getLong(29);
            if(field != null)
                exchange = field.getInteger();
            
            // some messages do not have an exchange, so assume match
            if (exchange <= 0) {
                isMatch = true;
            }
            else {
                for (Integer exch : this.exchanges) {
                    try {
                        if (exchange == exch.intValue()) {
                            isMatch = true;
                            break;
                        }
                    }
                    catch (Exception e) {
                    } // ignore bad ones not there
                }
            }
        }
        
        return isMatch;
    }
    
    // ISSUERS
    
    /**
     * Adds an issuer to the filter
     * @param issuer
     */
    public void addIssuer(String issuer)
    {
        if (issuer != null && !issuer.isEmpty()) {
            String issuerUpper = issuer.toUpperCase();
            if (!this.issuers.contains(issuerUpper))
                this.issuers.add(issuerUpper);
        }
    }
    
    /**
     * @return true if issuers have been set
     */
    public boolean hasIssuer()
    {
        return (!this.issuers.isEmpty());
    }
            
    /**
     * Returns true if the passed in message matches one of our set issuers. 
     * If no issuers are set, matches only when symbols are set.
     * 
     * @param message The message to compare to.
     * @return true if it matches.
     */
    private boolean isIssuerMatch(OEMessage message)
    {
        boolean isMatch = false;
        
        if (this.issuers.size() == 0)
        {
            /////////// if symbols are set, then ONLY use symbols to filter and skip issuer checking
            if (this.symbols.size() == 0)
                isMatch = false;
            else
                isMatch = true;
                
            ///////////// END ////          
        }
        else
        {
            // Once issuers are set, a message without field 882 fails.
            String issuer = message.getString(882);
            if (issuer != null)
                isMatch = this.issuers.contains(issuer.toUpperCase());            
        }
        
        return isMatch;
    }
    
    // HISTORICAL DATE FROM SELECTOR
    
    /**
     * @return specified historical date value
     */
    public Long getHistoricalDate()
    {
        return this.historicalDate;
    }

    /**
     * @param historicalDateMillis the historicalDateMillis to set
     */
    public void setHistoricalDate(Long historicalDateMillis)
    {
        // Keeps the calendar day of the given time but takes the current time of day, in the
        // default time zone. A time on the 3rd at 09:00, set at 14:30 on the 10th, is stored as
        // the 3rd at 14:30. The argument must be non-null; null fails on unboxing.
        GregorianCalendar gcNow = new GregorianCalendar();
        long nowMillis = gcNow.getTimeInMillis();       
        
        // determine what YMD to get from historical date
        GregorianCalendar gcHistorical = new GregorianCalendar();
        gcHistorical.setTimeInMillis(historicalDateMillis);
        int year = gcHistorical.get(Calendar.YEAR);
        int month = gcHistorical.get(Calendar.MONTH);
        int day = gcHistorical.get(Calendar.DAY_OF_MONTH);        
        
        // apply that date to the current time of day
        GregorianCalendar gcAdj = new GregorianCalendar();
        gcAdj.setTimeInMillis(nowMillis);
        // set(year, month, day) changes only those fields; hour, minute, second and millisecond
        // stay as they are now.
        gcAdj.set(year,  month, day);
        long adjMillis = gcAdj.getTimeInMillis();
        
        this.historicalDate = adjMillis;
    }

    /**
     * filter to see if the message is fill
     * @param orderMessage
     * @return T/F
     */
    private boolean isTypeExecution( OEMessage orderMessage ) {
        boolean isTrade = false;
        
        // A message counts as an execution only when field 25 holds one of the four listed status
        // values. A null message or missing field is not an execution.
        if( orderMessage != null ) {
            OEField field = orderMessage.findField( 25 );
            if( field != null ) {
                int status = field.getDataAsInt();
                //status that means trade
                if( status == 65315 || status == 65316
                ||  status == 99
                ||  status == 12)
                    isTrade = true;                
            }
        }
        
        return isTrade;
    }
    
}
