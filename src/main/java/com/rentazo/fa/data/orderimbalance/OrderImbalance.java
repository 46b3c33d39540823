package com.rentazo.fa.data.orderimbalance;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.ExchangeCode;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Holds the latest order imbalance values for one symbol on one exchange. updateFields fills the
 * fields from symbol attributes, and any field whose attribute is absent from an update keeps its
 * previous value.
 */
public class OrderImbalance {

	
	private String symbolString;
    private int exchange; // Needed for uniqueness

    private long lastTimeChanged;
    private GregorianCalendar lastTimeChangedCalendar;
    private long sharesPaired;
    private long sharesImbalance;
    private String imbalanceSide;
    private double currentRefPrice;
    private double farIndPrice;
    private double nearIndPrice;
    private String noIndPrice;
    private String priceVariation;
	/**
	 * Stays false until an update carries attribute 256.
	 */
	private boolean liveUpdate;
    
    public OrderImbalance()
    {
    	
    }
    
	/**
	 * The exchange can only be set here, because setExchange is private. An instance built with
	 * the no-argument constructor keeps exchange 0 and a null symbol.
	 */
	public OrderImbalance(String symbolString, int exchange)
	{
    	setSymbolString(symbolString);
    	setExchange(exchange);
	}
	
    public String getSymbolString() {
		return symbolString;
	}
	public void setSymbolString(String symbolString) {
		this.symbolString = symbolString;
	}
    private void setExchange(int exchange) {
		this.exchange = exchange;
	}
	/**
	 * return the exchange as an int.	
	 * @return Returns the exchange as an int.
	 * @see com.rentazo.util.ExchangeCode for a list of exchange codes.
	 */
    public int getExchange() {
		return exchange;
	}
	/**
	 * Returns the exchange code for this order imbalance.
	 * 
	 * @return The exchange name, or an empty string if the exchange is unknown.
	 */
    public String getExchangeCode()
    {
    	// Falls back to the empty string when the exchange int has no ExchangeCode entry.
    	String exchangeCodeString = "";
    	ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
    	
    	if (exchangeCode != null)
    	{
    		exchangeCodeString = exchangeCode.getExchangeName();
    	}
    	
    	return exchangeCodeString;
    }
    
    /**
     * Each ID here needs a matching case in setFieldValue. An ID without a case is fetched and
     * then ignored, and a case without an ID here is never reached from updateFields. Fields are
     * applied in array order.
     */
    protected int oiFieldID[] = {
    		227, // last time changed
    		232, // shares paired
    		233, // shares imbalance
    		234, // imbalance side
    		235, // current ref price
    		236, // far ind price
    		237, // near ind price
    		238, // no ind price
    		239, // price variation
			256 // Not an OI attribute, marks whether the update is live.
			};
    
    /**
     * Updates all of the fields by getting all of the OI attributes out of the symbolData.
     * 
     * @param symbolData
     */
    public void updateFields(SymbolData symbolData)
    {
    	
    	
    	// Attributes missing from symbolData are skipped, not cleared, so the object holds the
    	// union of all updates received so far.
    	for (int i = 0; i < oiFieldID.length; i++)
    	{
    		SymbolAttributeData attributeData;
    		attributeData = symbolData.getAttribute(oiFieldID[i]);
    		
    		if (attributeData != null)
    		{
    			setFieldValue(oiFieldID[i], attributeData);
    		}
    	}
    }

	
    /**
     * Sets the field matching the attribute ID, including the live update flag.
     * @param attributeID
     * @param attributeData
     */
    protected void setFieldValue(int attributeID, SymbolAttributeData attributeData) 
	{
		// Each case casts the value to the type it expects, and a value of another type throws
		// ClassCastException. A null value throws NullPointerException for 232, 233 and 256 when
		// it is unboxed.
		Object attributeValue = attributeData.getValue();
		
		switch(attributeID)
		{
		
		// last time changed
			case 227:
				setLastTimeChangedCalendar((GregorianCalendar)attributeValue);
				break;
    		
		// shares paired
			case 232:
				setSharesPaired(((Long)attributeValue).longValue());
				break;
				
		// shares imbalance
			case 233:
				setSharesImbalance(((Long)attributeValue).longValue());
				break;
    		
		// imbalance side
			case 234:
				setImbalanceSide((String)attributeValue);
				break;
				
		// current ref price
			case 235:
				// The price cases cast the attribute object itself to PriceAD and ignore
				// attributeValue.
				setCurrentRefPrice(((PriceAD)attributeData).getDoubleValue());
				break;
    		
		// far ind price
			case 236:
				setFarIndPrice(((PriceAD)attributeData).getDoubleValue());
				break;
    		
		// near ind price
			case 237:
				setNearIndPrice(((PriceAD)attributeData).getDoubleValue());
				break;
    		
		// no ind price
			case 238:
				setNoIndPrice((String)attributeValue);
				break;
				
		// price variation
			case 239:
				setPriceVariation((String)attributeValue);
				break;
				
		// Not an OI attribute, marks whether the update is live.
			case 256:
				setLiveUpdate((Boolean)attributeValue);
				break;
		}
	}
	/**
     * Whether the update is live.
     * 
	 * @return Returns true if this is a live update.
	 */
	public boolean isLiveUpdate() {
		return liveUpdate;
	}
	/**
	 * @param attributeValue
	 */
	private void setLiveUpdate(Boolean attributeValue) {
		// Unboxing a null Boolean here throws NullPointerException.
		this.liveUpdate = attributeValue;
	}
	/**
	 * @return Returns the lastTimeChangedCalendar.
	 */
	public GregorianCalendar getLastTimeChangedCalendar() {
		return lastTimeChangedCalendar;
	}
	/**
	 * @param lastTimeChangedCalendar The lastTimeChangedCalendar to set.
	 */
	public void setLastTimeChangedCalendar(GregorianCalendar lastTimeChangedCalendar) {
		this.lastTimeChangedCalendar = lastTimeChangedCalendar;
	}
	/**
	 * @return Returns the currentRefPrice.
	 */
	public double getCurrentRefPrice() {
		return currentRefPrice;
	}
	/**
	 * @param currentRefPrice The currentRefPrice to set.
	 */
	public void setCurrentRefPrice(double currentRefPrice) {
		this.currentRefPrice = currentRefPrice;
	}
	/**
	 * @return Returns the farIndPrice.
	 */
	public double getFarIndPrice() {
		return farIndPrice;
	}
	/**
	 * @param farIndPrice The farIndPrice to set.
	 */
	public void setFarIndPrice(double farIndPrice) {
		this.farIndPrice = farIndPrice;
	}
	/**
	 * @return Returns the imbalanceSide.
	 */
	public String getImbalanceSide() {
		return imbalanceSide;
	}
	/**
	 * @param imbalanceSide The imbalanceSide to set.
	 */
	public void setImbalanceSide(String imbalanceSide) {
		this.imbalanceSide = imbalanceSide;
	}
	/**
	 * @return Returns the lastTimeChanged.
	 */
	public long getLastTimeChanged() {
		return lastTimeChanged;
	}
	/**
	 * @param lastTimeChanged The lastTimeChanged to set.
	 */
	public void setLastTimeChanged(long lastTimeChanged) {
		this.lastTimeChanged = lastTimeChanged;
	}
	/**
	 * @return Returns the nearIndPrice.
	 */
	public double getNearIndPrice() {
		return nearIndPrice;
	}
	/**
	 * @param nearIndPrice The nearIndPrice to set.
	 */
	public void setNearIndPrice(double nearIndPrice) {
		this.nearIndPrice = nearIndPrice;
	}
	/**
	 * @return Returns the noIndPrice.
	 */
	public String getNoIndPrice() {
		return noIndPrice;
	}
	/**
	 * @param noIndPrice The noIndPrice to set.
	 */
	public void setNoIndPrice(String noIndPrice) {
		this.noIndPrice = noIndPrice;
	}
	/**
	 * @return Returns the priceVariation.
	 */
	public String getPriceVariation() {
		return priceVariation;
	}
	/**
	 * @param priceVariation The priceVariation to set.
	 */
	public void setPriceVariation(String priceVariation) {
		this.priceVariation = priceVariation;
	}
	/**
	 * @return Returns the sharesImbalance.
	 */
	public long getSharesImbalance() {
		return sharesImbalance;
	}
	/**
	 * @param sharesImbalance The sharesImbalance to set.
	 */
	public void setSharesImbalance(long sharesImbalance) {
		this.sharesImbalance = sharesImbalance;
	}
	/**
	 * @return Returns the sharesPaired.
	 */
	public long getSharesPaired() {
		return sharesPaired;
	}
	/**
	 * @param sharesPaired The sharesPaired to set.
	 */
	public void setSharesPaired(long sharesPaired) {
		this.sharesPaired = sharesPaired;
	}
	
	/**
	 * HH is the 24-hour clock, so 2:05:09 in the afternoon prints as 14:05:09 in the default time
	 * zone.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	@Override
	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("Order Imbalance for: " + getSymbolString() + ":\n");
		
		// The time line is left out until a calendar has been received. lastTimeChanged is not
		// used here.
		if (getLastTimeChangedCalendar() != null)
		{
			stringBuffer.append("last changed: " + timeFormat.format(getLastTimeChangedCalendar().getTime()) + "\n");
		}
		
		stringBuffer.append("shares paired: " + getSharesPaired() + "\n");
		stringBuffer.append("shares imbalance: " + getSharesImbalance() + "\n");
		stringBuffer.append("imbalance side: " + getImbalanceSide() + "\n");
		
		stringBuffer.append("current ref price: " + getCurrentRefPrice() + "\n");
		stringBuffer.append("far ind price: " + getFarIndPrice() + "\n");
		stringBuffer.append("near ind price: " + getNearIndPrice() + "\n");
		stringBuffer.append("no ind price: " + getNoIndPrice() + "\n");
		
		stringBuffer.append("is live: " + isLiveUpdate() + "\n\n");
		
		return (stringBuffer.toString());
	}
    
}
