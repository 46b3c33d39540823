package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PExpireDateAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.future.spreads.listeners.FutureDataChangedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Wraps the live market data for one futures contract. It registers itself as a symbol listener
 * and passes every update on to the owning listener. Contracts sort by julian date.
 */
public class FutureContract implements Comparable<FutureContract>, NSymbolChangedListener 
{
    private final String contractID;
    private final FutureDataChangedListener listener; // the listener of this futures data
    private final int julianDate;
    private final int exchange; 
    private SymbolData future = null;  // the market data associated with this future
    
    private boolean isImplied = false; // not currently used for futures
    private OptionChain optionChain = null; // not currently used for futures

    private String rentazoSymbol = null;
    
    /**
     * Constructor for the class
     * 
     * @param contractString The future contract identifier
     * @param julianDate the date of the future contract in julian format
     * @param exchange the exchange code of the future contract
     * @param listener the class listening for market events 
     */
    public FutureContract(String contractString, int julianDate, int exchange, FutureDataChangedListener listener)
    {
        this.contractID = contractString;
        this.julianDate = julianDate;
        this.exchange = exchange;
        this.listener = listener;
    }
    
    /**
     * Subscribes to event for the contract
     */
    public void subscribe() 
    {
        // Without a contract ID nothing is subscribed and future stays null, so the null-guarded
        // getters return their defaults.
        if(contractID == null || contractID.isEmpty()) return;

        SymbologyInfo symInfo = new SymbologyInfo(contractID);
        symInfo.setExchangeCode(exchange);
        
        // The returned SymbolData is kept so that unsubscribe can pass the same object back when
        // removing this listener.
        future = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
    }
    
    /**
     * unsubscribe to event for the contract
     */
    public void unsubscribe() 
    {
        // Calling this before a successful subscribe does nothing.
        if(future != null)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(future, this);
        }
    }
    
    /**
     *@return the rentazo symbol for this contract 
     */
    public String getRentazoSymbol()
	{
	    String symbol = rentazoSymbol;
        // The symbol is cached only once the basic request is complete. Until then it is re-read
        // on every call, so an early partial value is never frozen.
        if(symbol == null && future != null)
	    {
	        symbol = future.getRentazoSymbol();
	        
	        if(future.isRequestCompleteBasic())
	        {
	            rentazoSymbol = symbol;
	        }
	    }
		
		return symbol;
	}
	
    /**
     * 
     * @return boolean True if the contract is implied. Otherwise False
     */
    public boolean isImplied()
	{
		return isImplied;
	}
	
    /**
     * 
     * @return the exchange code for the underlying future contract
     */
    public int getExchange() 
	{
		return exchange;
	}	

    /**
     * @return the latest price for the future contract
     */
	public double getLast()
    {
        return getPrice(116);
    }
    
    /**
     * @return the size of the last trade
     */
    public Long getLastSize()
    {
        // A missing last-size attribute yields 0 rather than null.
        long value = 0;
        
        LongAD lastTradeSize = (LongAD)future.getAttribute(3867);
        if(lastTradeSize != null)
        {
            value  = lastTradeSize.getLongValue();
           
        }
        
        return value;
    }
	
    /**
     * 
     * @return the contract ID associated with this future contract
     */
    public String getContractID()
	{
		return contractID;
	}

    // date formatter for expiration dates
    private final SimpleDateFormat EXPIRE_DATE_FORMAT = new SimpleDateFormat("ddMMMyy"); 
    private Calendar expirationCal = null;
    
    /**
     * @return Calendar which defines the expiration date of this future
     */
    public Calendar getExpirationDate()
    {
        if(future != null)
        {
            // Once a non-null calendar is read it is cached. While attribute 50 is absent it is
            // looked up again on every call, and null is returned.
            if(expirationCal != null)
            {
                return expirationCal;
            }
            else
            {
                SymbolAttributeData symAttr = future.getAttribute(50);
                if(null != symAttr)
                {
                    expirationCal = ((PExpireDateAD)symAttr).getCalendar();
                }
            }
        }
        
        return expirationCal;
    }
    
    /**
     * Gets the expiration date for the future
     * 
     * @return string representing the expiration date for the future
     */
    public String getExpiration()
    {
        // An empty string, not null, is returned when there is no data, so toString never prints
        // "null".
        String date = "";
        
        if(future != null)
        {
            SymbolAttributeData symAttr = future.getAttribute(50);
            if(null != symAttr)
            {
                // This reads the same attribute 50 as getExpirationDate, but takes its plain value
                // instead of a Calendar.
                date = (String)symAttr.getValue();
            }
        }
        
        return date;
    }
        
    /**
     * Debugging UTILITY to write out all the future attributes
     */
    private void dumpAttributes()
    {
        // Prints one line per attribute, with a known name or the ID in hex. For example, 4096
        // prints as 0x1000.
        List<SymbolAttributeData> atts = future.getAttributes();
        for(SymbolAttributeData sad : atts)
        {
            int attID = sad.getID().getAttributeID();
            String idName = "";
            switch(attID)
            {
                case 3870:idName = "DELTA"; break;
                case 3857:idName = "MEAN"; break;
                case 3851:idName = "MID"; break;
                case 3845:idName = "NET"; break;
                case 3841:idName = "SYMBOL"; break;
                case 136:idName = "P_COMPANY_NAME"; break;
                case 50:idName = "P_EXPIRE_DATE"; break;
                case 258: idName = "P_CURRENCY"; break;
                case 3852: idName = "SYMBOL_NAME"; break;
                case 3887:idName = "CMID"; break;
                case 34:idName = "P_BASK"; break;                
                case 35:idName = "P_BBID"; break; 
                case 103:idName = "P_BASK_SIZ"; break;
                case 112:idName = "P_BBID_SIZ"; break;
                case 116:idName = "P_TRADE"; break;
                case 111:idName = "P_OPEN"; break;
                case 104:idName = "P_HIGH"; break;
                case 108:idName = "P_LOW"; break;
                case 121:idName = "P_PCLOSE"; break;
                case 118:idName = "P_CUMVOL"; break;
                case 153:idName = "P_TICVOL"; break;
                case 191:idName = "P_TOTALVOL"; break;
                case 190:idName = "P_TOTALDFLOW"; break;
                case 101:idName = "P_OPENI"; break;
                case 3867:idName = "LSIZE"; break;
                case 209:idName = "P_OPENTIME_SECONDS"; break;
                case 210:idName = "P_CLOSETIME_SECONDS"; break;
                case 202:idName = "P_FORM_T"; break;
                case 1804:idName = "P_TICK_VALUE_64"; break;
                case 3888:idName = "TICK_INCREMENT"; break;
                case 1796: idName="P_CONTRACT_SIZE_64"; break;
                case 12039:idName = "VolAve20"; break;
                
                default: idName = "0x" + Integer.toHexString(attID); break;
                
            }
            
            System.out.println(idName + "\t" + sad.getFormattedString());          
            
        }
    }
    
    /**
     * utility method to acquire and attribute from the SymbolData object and return the double value
     * 
     * @param fid SymbolData attribute value to retrieve
     * @return value of the attribute, or 0 if the attribute is not found
     */
    private double getPrice(int fid)
    {
        // A missing attribute gives 0, so a zero price cannot be told apart from an absent quote.
        double spread = 0;
        
        // the PriceAD has methods for getting the price back in double Format
        PriceAD priceAttr = (PriceAD)future.getAttribute(fid);
        
        if(priceAttr != null )
        {
            spread = priceAttr.getDoubleValue();
        }
 
        return spread;
    }
    
    /**
     * this utility method is used by the getter methods to fetch the attribute base format
     * 
     * @param fid - the symbol attribute ID for which to get the value
     * @return value of the attribute or 0 if not found 
     */
    private int getSize(int fid)
    {
        int spread = 0;
        LongAD sizeAttr = (LongAD)future.getAttribute(fid);
        
        if(sizeAttr != null)
        {
            spread = sizeAttr.getIntValue();
        }
    
        return spread;
    }
    

    /**
     * @return the price of the bid for this future leg
     */
    public double getBid()
    {
        // Like the other price and size getters, this needs symbol data from a successful
        // subscribe.
        return getPrice(35);
    }
    
    /**
     * @return the size of the bid for this future leg
     */
    public int getBidSize()
    {
        return getSize(112);
    }
    
    /**
     * @return always 0 for a future
     */
    public int getBidCSize()
    {
        // A plain future has no C size, so this is always 0.
        return 0;
    }
    
    /**
     * @return the price of the ask for this future leg
     */
    public double getAsk()
    {
        return getPrice(34);
    }
    
    /**
     * @return the size of the ask for this future leg
     */
    public int getAskSize()
    {
       return  getSize(103);
    }
    
    /**
     * @return always 0 for a future
     */
    public int getAskCSize()
    {
        return 0;
    }
    
    /**
     * 
     * @return the symbol data associated with this contract
     */
    public SymbolData getSymbolData()
    {
        return future;
    }
        
    /**
     * @return the Option Chain for this futures spread, not currently used
     */
    public OptionChain getOptionChain()
    {
        return optionChain;
    }
        
    /**
     * set the chain for this future object, not used currently
     * 
     * @param optionChain
     */
    public void setOptionChain(OptionChain optionChain)
    {
        this.optionChain = optionChain;
    }
    
    /**
     * returns the expiration followed by the display symbol of the future
     */
    @Override
    public String toString()
    {
        
        if(future != null)
        {
            return getExpiration() + " " + future.getDisplaySymbolString();
        }
        else
        {
            return super.toString();
        }
    }
        
    /**
     * 
     * @return the julianDate of this future contract
     */
    public int getJulianDate()
    {
    	return julianDate;
    }

	/**
	 * Equality delegates to compareTo, so two contracts with the same julian date are equal
	 * whatever their contract ID or exchange.
	 */
	@Override
	public boolean equals(Object contract) 
	{
		if(contract != null && contract instanceof FutureContract)
		{
			return compareTo((FutureContract)contract) == 0;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Hash code consistent with equals, based on the julian date only.
	 */
	@Override
	public int hashCode()
	{
		return julianDate;
	}

	/**
	 * Contracts are compared in ascending order by their julian dates
	 */
	@Override
	public int compareTo(FutureContract leg) 
	{
		// Ascending order: the earlier julian date sorts first, and equal dates compare as 0.
		if(getJulianDate() > leg.getJulianDate())
		{
			return 1;
		}
		else if(getJulianDate() < leg.getJulianDate())
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

	
	/**
	 * This class listens for data changes in the market data, and then calls the main listener 
	 * with the instance of this class. It is assumed the the listener will then fetch the appropriate data
	 * when it is also notified.
	 */
	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) 
	{
	    if(event.getError() == 0 && event.getType() == 1)
	    {
	    }
	    
        // Every event is forwarded, whatever its error or type. The listener may be null, and then
        // the event is dropped.
        if(listener != null)
        {
            listener.contractDataChanged(this);
        }
	}

	/**
	 * @return a mask accepting all change types
	 */
	@Override
	public int getChangeTypeMask() 
	{
		// -1 has all bits set, so every change type reaches symbolChanged.
		return -1;
	}

	/**
	 * The fraction checks read the display price base, so they need symbol data from subscribe.
	 */
	public boolean isFraction()
    {
        return !NumberFormatUtil.isDecimal(future.getDisplayPriceBase());
    }

    public boolean is32QTRFraction()
    {
        return NumberFormatUtil.is32QRTRFraction(future.getDisplayPriceBase());
    }
    

	/**
	 * currently does nothing
	 */
    public void cleanup() 
    {
    }
}
