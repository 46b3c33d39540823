/*
 * Holds one trading target's attributes and fills them from an OE message in loadFrom, which reads
 * numbered message fields and passes each through a setter. Some setters do more than store a
 * value: string overloads parse numbers, account setters resolve names and numbers through the
 * server connection's account collection, and option-position setters map strings onto
 * OptionPositionEnum. Text getters turn null into an empty string, so callers get "" rather than
 * null for notes, account name, hedge symbol and the custom fields. getID picks its identifier
 * according to the portfolio-target flag. A free-form map keeps extra per-target data that
 * loadFrom never touches.
 */
package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.oe.options.OptionsTicketBundle;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * loadFrom overwrites most fields, but it leaves targetOEMessage, targetID, targetIDStr,
 * tmsTargetState and customData alone, so those keep whatever an earlier caller set.
 */
public class TargetRecord {

	/**
	 * The bundle is looked up once, when the class initializes; OPEN_STR and CLOSE_STR become the
	 * OE values of the two OptionPositionEnum constants.
	 */
	private static final ResourceHandler resource = Resource
			.getResource(OptionsTicketBundle.class);
	private static final String OPEN_STR = resource.getResourceString("PositionOpen");
	private static final String CLOSE_STR = resource.getResourceString("PositionClose");
	/**
	 * Getters that must never return null return this instead.
	 */
	private static final String EMPTY = "";
	
	private boolean isPortfolioTarget = false;
	private boolean isOption = false;
	private String username = null;
	private String assignedUsername = null;
	private String userRefID = null;
	private String accountName = null;
	private int accountNumber = 0; // account number
    private String symbolString = null;
    private String hedgeSymbol = null;
	private int side = 0; // side 
	private int quantity = 0; // quantity
	/**
	 * Only set from message field 36872, and only when the message carries that field.
	 */
	private int calculatedLeaves = 0;
	private double price = 0.0; // limit price
	private String notes = null;
	private String externalNotes = null;
	private Currency currency = null;
	private String shortLocate = null;
	private String urgencyWireValue = null;
    
	private String tradeRationale = null;
	private String reasonCode = null;
	private String userStrategy = null;
	private String portfolioRefId = null;
	private String manager = null;
	private String fund = null;

	private String customTargetField1 = null;
	private String customTargetField2 = null;
	private String customTargetField3 = null;
	private String customTargetField4 = null;
	private String customTargetField5 = null;

	private OEFieldPortfolioId portfolio = null;
	/**
	 * Starts at OPEN, and both setters map null to OPEN, so this field is never null through the
	 * public API.
	 */
	private OptionPositionEnum optionPosition = OptionPositionEnum.OPEN;

	// OATS
	private OatsOrderTimeCapture oatsInformation = new OatsOrderTimeCapture();

	// TMS information
	private OEMessage targetOEMessage = null;
	
	private String targetIDStr = null; 			// target id, as a string
	private String targetID = null; 			// target id, as an id
	private String targetRefID = null; 			// reference id
	private int tmsTargetState = 0; 			// the current target state
    
    /**
     * These three are set by loadFrom only when the message holds the matching field, so a reused
     * record keeps the earlier values otherwise.
     */
    private boolean portfolioTargetAccepted = false;
    private Long portfolioTargetID = null;
    private int portfolioTargetState = 0;

    private String companyName  = null;
	
	/**
	 * Created eagerly; the put methods also recreate it if it is ever null, and the read methods
	 * treat null as empty.
	 */
	private HashMap<Object, Object> customData = new HashMap<Object, Object>();
    
    public OEMessage getTargetOEMessage() {
		return targetOEMessage;
	}

	public void setTargetOEMessage(OEMessage targetOEMessage) {
		this.targetOEMessage = targetOEMessage;
	}

	/**
	 * For a portfolio target the numeric portfolioTargetID is turned into text, so an id of 42
	 * gives "42" and an unset id gives null. Otherwise it returns targetRefID as stored, which may
	 * also be null. loadFrom always sets the flag, so loaded records take the first branch.
	 */
	public String getID(){
		String idString = null;
		if(isPortfolioTarget) {
			Long id = getPortfolioTargetID();
			if(id != null) {
				idString = id.toString();
			}
		} else {
			idString = getTargetRefID();
		}
		return idString;
	}

	public boolean isPortfolioTarget() {
		return isPortfolioTarget;
	}

	public void setPortfolioTarget(boolean isPortfolioTarget) {
		this.isPortfolioTarget = isPortfolioTarget;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public String getTargetRefID() {
		return targetRefID;
	}

	public void setTargetRefID(String targetRefID) {
		this.targetRefID = targetRefID;
	}

	public String getTargetIDStr() {
		return targetIDStr;
	}

	public void setTargetIDStr(String targetIDStr) {
		this.targetIDStr = targetIDStr;
	}

	public int getTmsTargetState() {
		return tmsTargetState;
	}

	public void setTmsTargetState(int tmsTargetState) {
		this.tmsTargetState = tmsTargetState;
	}

	/**
	 * A missing reference id reads as "", not null.
	 */
	public String getUserRefID() {
		return userRefID == null ? EMPTY : userRefID;
	}

	public void setUserRefID(String userRefID) {
		this.userRefID = userRefID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String user) {
		username = user;
	}

	public String getAssignedUsername() {
		return assignedUsername;
	}

	public void setAssignedUsername(String assignedUser) {
		assignedUsername = assignedUser;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public String getSymbolString() {
		return symbolString;
	}

	public void setSymbolString(String symbolString) {
		this.symbolString = symbolString;
	}

	public String getHedgeSymbol() {
		return hedgeSymbol == null ? EMPTY : hedgeSymbol;
	}
    
	public void setHedgeSymbol(String hedgeSymbolString) {
		this.hedgeSymbol = hedgeSymbolString;
	}

	public String getUrgencyWireValue() {
		return urgencyWireValue;
	}

	public void setUrgencyWireValue(String urgency) {
		this.urgencyWireValue = urgency;
	}

	public String getTradeRationale() {
		return tradeRationale;
	}

	public void setTradeRationale(String tradeRationale) {
		this.tradeRationale = tradeRationale;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}
    
	public String getUserStrategy() {
		return userStrategy;
	}

	public void setUserStrategy(String userStrategy) {
		this.userStrategy = userStrategy;
	}

	public String getPortfolioRefId() {
		return portfolioRefId;
	}

	public void setPortfolioRefId(String porfolioRefId) {
		this.portfolioRefId = porfolioRefId;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getFund() {
		return fund;
	}

	public void setFund(String fund) {
		this.fund = fund;
	}


	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * A null or empty string leaves the quantity unchanged. Any exception from Util.parseInt is
	 * printed and swallowed, so bad input also keeps the previous value.
	 */
	public void setQuantity(String quantityStr){
		if(quantityStr != null && quantityStr.length() > 0){
			try{
				quantity = Util.parseInt(quantityStr);
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getCalculatedLeaves() {
		return calculatedLeaves;
	}

	public void setCalculatedLeaves(int calculatedLeaves) {
		this.calculatedLeaves = calculatedLeaves;
	}
	
	/**
	 * Same rules as setQuantity(String): empty input and parse failures both leave the old value
	 * in place.
	 */
	public void setCalculatedLeaves(String calculatedLeavesStr){
		if (calculatedLeavesStr != null && calculatedLeavesStr.length() > 0) {
			try {
				calculatedLeaves = Util.parseInt(calculatedLeavesStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Null or empty input keeps the current price. A parse exception is printed and the old price
	 * stays.
	 */
	public void setPrice(String priceStr){
		if(priceStr != null && priceStr.length() > 0){
			try{
				price = Util.parseDouble(priceStr);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public String getNotes() {
		return notes == null ? EMPTY : notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getExternalNotes() {
		return externalNotes == null ? EMPTY : externalNotes;
	}

	public void setExternalNotes(String externalNotes) {
		this.externalNotes = externalNotes;
	}

	public String getAccountName() {
		return accountName == null ? EMPTY : accountName;
	}

	public int getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Tries a match on display name first and on account name only when that fails. With no
	 * collection or no match, the previous name and number stay. If reading the matched account
	 * throws, both are cleared to null and 0, so getAccountName then returns "".
	 */
	public void setAccount(String accountStr){
		OEAccountCollection collection = OEServerConnection.getAccountCollection();
		if (collection != null) {
			OEMessageAccount account = collection.getAccountByDisplayName(accountStr);
			if (account == null) {
				account = collection.getAccountByName(accountStr);
			}
			if (account != null) {
				try {
					accountName = account.getAccountName();
					accountNumber = account.getAccountNumber();
				} catch (Exception e) {
					e.printStackTrace();
					accountName = null;
					accountNumber = 0;
				}
			}
		}
	}
	
	/**
	 * Same as the string overload, but the account is found by the given integer. An unknown value
	 * leaves the current account untouched.
	 */
	public void setAccount(int selectedAccount) {
		OEAccountCollection collection = OEServerConnection.getAccountCollection();
		if (collection != null) {
			OEMessageAccount account = collection.getAccount(selectedAccount);
			if (account != null) {
				try {
					accountName = account.getAccountName();
					accountNumber = account.getAccountNumber();
				} catch (Exception e) {
					e.printStackTrace();
					accountName = null;
					accountNumber = 0;
				}
			}
		}
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
	
	
	/**
	 * Every call replaces the current currency with whatever Currencies.getCurrencyByName returns
	 * for the name.
	 */
	public void setCurrency(String currencyName) {
		setCurrency(Currencies.getCurrencyByName(currencyName));
	}

	public OEFieldPortfolioId getPortfolio() {
		return portfolio;
	}

	public void setPortfolio(OEFieldPortfolioId portfolio) {
		this.portfolio = portfolio;
	}

	public boolean isOption() {
		return isOption;
	}

	public void setOption(boolean isOption) {
		this.isOption = isOption;
	}

	public OptionPositionEnum getOptionPosition() {
		return optionPosition;
	}

	/**
	 * Null is mapped to OPEN before it is stored, which keeps the field non-null.
	 */
	public void setOptionPosition(OptionPositionEnum optionPosition) {
		if(optionPosition == null){
			optionPosition = OptionPositionEnum.OPEN;
		}
		this.optionPosition = optionPosition;
	}
	
	/**
	 * Tries the OE value first, then the display string, and both matches ignore case. A string
	 * that matches neither gives null twice, so the target falls back to OPEN.
	 */
	public void setOptionPosition(String optionPositionString) {
		OptionPositionEnum optionPosition = OptionPositionEnum.lookupOEValue(optionPositionString);
		if(optionPosition == null){
			optionPosition = OptionPositionEnum.lookupDisplayString(optionPositionString);
		}
		setOptionPosition(optionPosition);		
	}
    	
	public String getShortLocate() {
		return shortLocate == null ? EMPTY : shortLocate;
	}
    
	public void setShortLocate(String shortLocate) {
		this.shortLocate = shortLocate;
	}

	public boolean isPortfolioTargetAccepted() {
		return portfolioTargetAccepted;
	}

	public void setPortfolioTargetAccepted(boolean portfolioTargetAccepted) {
		this.portfolioTargetAccepted = portfolioTargetAccepted;
	}

	public Long getPortfolioTargetID() {
		return portfolioTargetID;
	}

	public void setPortfolioTargetID(Long portfolioTargetID) {
		this.portfolioTargetID = portfolioTargetID;
	}

	public int getPortfolioTargetState() {
		return portfolioTargetState;
	}

	public void setPortfolioTargetState(int portfolioTargetState) {
		this.portfolioTargetState = portfolioTargetState;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public OatsOrderTimeCapture getOatsInformation() {
		return oatsInformation;
	}
	
	public void setOatsInformation(OatsOrderTimeCapture oatsInformation) {
		this.oatsInformation = oatsInformation;
	}

	/**
	 * Returns false instead of failing if the map is null.
	 */
	public boolean containsCustomData(Object key){
		if(customData != null){
			return customData.containsKey(key);
		}
		return false;
	}
    
	public Object getCustomData(Object key){
		if(customData != null){
			return customData.get(key);
		} 
		return null;
	}
    
	public void putCustomData(Object key, Object value) {
		if(customData == null){
			customData = new HashMap<Object, Object>();
		}
		customData.put(key, value);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void putAllCustomData(Map map) {
		if(customData == null){
			customData = new HashMap<Object, Object>();
		}
		customData.putAll(map);
	}

	/**
	 * Empties the map but keeps the same instance.
	 */
	public void clearCustomData(){
		customData.clear();
	}
    
	@Override
	public String toString(){
		return "Target "
				+ " |Account:" + getAccountName() + ", " +  getAccountNumber()
                + " |Size:" + getQuantity()
				+ " |Currency:" + getCurrency()
				+ "|\n\t"
				+ " |Side:" + getSide()
				+ " |Price:" + getPrice()
				+ " |Portfolio:" +getPortfolio()
				+ " |Symbol:<" +symbolString + "> |";
    }
    
	/**
	 * Each constant pairs an OE value from the resource bundle with a display label from
	 * OptionsStrings and a system id: 0 for OPEN, 1 for CLOSE.
	 */
	public enum OptionPositionEnum {
		OPEN(OPEN_STR, OptionsStrings.OPEN_LABEL,
				0), CLOSE(CLOSE_STR, OptionsStrings.CLOSE_LABEL, 1);

		private final String oeValue;
		private final String displayString;
		private final int systemId;

        @SuppressWarnings({ "synthetic-access", "cast" })
		private OptionPositionEnum(String oeValue, String displayString,
				int systemId) {
            this.oeValue = oeValue;
			this.displayString = displayString;
            this.systemId = systemId;
        }
        
		public String getDisplayString() {
			return this.displayString;
        }
        
		public String getOEValue() {
			return this.oeValue;
        }

		public int getSystemId() {
			return systemId;
		}

        @SuppressWarnings({ "cast", "synthetic-access" })
		public static OptionPositionEnum lookupOEValue(String OEValue) {
			if (OEValue != null) {
				OptionPositionEnum[] enumVals = values();
				for (OptionPositionEnum enumVal : enumVals) {
					if (OEValue.equalsIgnoreCase(enumVal.getOEValue())) {
						return enumVal;
                    }
                }
            }
			return null;
        }
        
        @SuppressWarnings({ "cast", "synthetic-access" })
		public static OptionPositionEnum lookupDisplayString(String displayString) {
			if (displayString != null) {
				OptionPositionEnum[] enumVals = values();
				for (OptionPositionEnum enumVal : enumVals) {
					if (displayString.equalsIgnoreCase(enumVal.getDisplayString())) {
						return enumVal;
                    }
                }
            }
			return null;
        }

		@SuppressWarnings({ "cast", "synthetic-access" })
		public static OptionPositionEnum lookupSystemId(int systemId) {
			OptionPositionEnum[] enumVals = values();
			for (OptionPositionEnum enumVal : enumVals) {
				if (systemId == enumVal.getSystemId()) {
					return enumVal;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return getDisplayString();
		}
    }

	public String getCustomTargetField1() {
		return customTargetField1 == null ? EMPTY : customTargetField1;
	}

	public void setCustomTargetField1(String customTargetField1) {
		this.customTargetField1 = customTargetField1;
	}

	public String getCustomTargetField2() {
		return customTargetField2 == null ? EMPTY : customTargetField2;
	}

	public void setCustomTargetField2(String customTargetField2) {
		this.customTargetField2 = customTargetField2;
	}

	public String getCustomTargetField3() {
		return customTargetField3 == null ? EMPTY : customTargetField3;
	}

	public void setCustomTargetField3(String customTargetField3) {
		this.customTargetField3 = customTargetField3;
	}

	public String getCustomTargetField4() {
		return customTargetField4 == null ? EMPTY : customTargetField4;
	}

	public void setCustomTargetField4(String customTargetField4) {
		this.customTargetField4 = customTargetField4;
	}

	public String getCustomTargetField5() {
		return customTargetField5 == null ? EMPTY : customTargetField5;
	}

	public void setCustomTargetField5(String customTargetField5) {
		this.customTargetField5 = customTargetField5;
	}

	// numeric arguments below are OE message field ids
	public void loadFrom(OEMessage message) {
		setPortfolioTarget(true);
		setTargetRefID(message.getString(271));
		setSymbolString(message.getString(19));
		setUsername(message.getUsername());
		setAssignedUsername(message.getAssignedUsername());
		// String field 24 wins. The long field 60 is used as an account number only when 24 is
		// absent.
		if (message.getString(24) != null) {
			setAccount(message.getString(24));
		} else {
			OEField field = message.getLong(60);
			if (field != null) {
				setAccount(field.getDataAsInt());
			}
		}
		setCurrency(message.getString(348));
		// Uses the int overload, so the message's share count replaces the quantity without any
		// parsing.
		setQuantity(message.getNumShares());
		// A price of 0 stands for a message with no field 61.
		setPrice(getMessagePrice(message));
		setHedgeSymbol(message.getString(709));
		setPortfolio(getPortfolioId(message));
		setSide(message.getTradeType());
		setNotes(message.getString(45));
		// Field 1321 is preferred. Field 1320 is used only when 1321 is null, and a null there
		// clears the notes, which then read as "".
		String externalNotes = message.getString(1321);
		if(externalNotes != null) {
			setExternalNotes(externalNotes);
		} else {
			setExternalNotes(message.getString(1320));
		}
		setOption(message.isOption());
		// Goes through the string lookup, so an absent or unrecognized value becomes OPEN.
		setOptionPosition(message.getString(36944));
		setShortLocate(message.getString(384));
		setUserRefID(message.getReferenceID());
		// One local is reused for fields 36872, 36903 and 36904. Each read reassigns it before its
		// null check.
		OEFieldLong fieldLong = null; 
		fieldLong = message.getLong(36872);
		if(fieldLong != null) {
			setCalculatedLeaves(fieldLong.getInteger());
		}
		// A fresh capture object is built and loaded for each message and then swapped in, so the
		// previous capture object is not changed.
		OatsOrderTimeCapture oatsInfo = new OatsOrderTimeCapture();
		oatsInfo.loadFrom(message);
		setOatsInformation(oatsInfo);
		setCompanyName(message.getString(11));
		fieldLong = message.getLong(36903);
		if(fieldLong != null) {
			setPortfolioTargetID(fieldLong.getLongInteger());
		}
		
		OEFieldBoolean bfield = null;
		bfield = message.getBoolean(36905);
		if(bfield != null) {
			setPortfolioTargetAccepted(bfield.getBoolean());
		}
		
		fieldLong = message.getLong(36904);
		if(fieldLong != null) {
			setPortfolioTargetState(fieldLong.getInteger());
		}
		
		// Each optional field below is cleared first and then set only when its ticket feature is
		// allowed and the message value is non-empty. This stops a reused record from keeping a
		// value from an earlier message when the feature is off or the field is blank.
		setUrgencyWireValue(null);
		if(OECustomTargetTicketDefs.isAllowTargetUrgency()) {
		    String value = message.getString( 277 );
		    if (!Util.isEmpty(value)) {
		    	setUrgencyWireValue(value);
		    }
		}
		
		setTradeRationale(null);
		if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
		    String value = message.getString( 1666 );
		    if (!Util.isEmpty(value)) {
		    	setTradeRationale(value);
		    }
		}

		setReasonCode(null);
		if (OECustomTargetTicketDefs.isAllowReasonCode()) {
		    String value = message.getString( 1669 );
		    if (!Util.isEmpty(value)){
		    	setReasonCode(value);
		    }
		}
		
		setUserStrategy(null);
		if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
		    String value = message.getString( 1668 );
		    if(!Util.isEmpty(value)) {
		    	setUserStrategy(value);
		    }
		}

		setPortfolioRefId(null);
		if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
		    String value = message.getString( 1672 );
		    if(!Util.isEmpty(value)) {
		    	setPortfolioRefId(value);
		    }
		}

		setManager(null);
		if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
		    String value = message.getString( 1667 );
		    if (!Util.isEmpty(value)) {
		    	setManager(value);
		    }
		}

		setFund(null);
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
			String value = message.getString(1670);
			if (!Util.isEmpty(value)) {
				setFund(value);
			}
		}
		
	       
		// Stored as they are, possibly null. The getters turn null into "".
		setCustomTargetField1(message.getString(280));
		setCustomTargetField2(message.getString(283));
		setCustomTargetField3(message.getString(284));
		setCustomTargetField4(message.getString(285));
		setCustomTargetField5(message.getString(286));
	}

	/**
	 * Field 61, when present, must be an OEFieldDouble, otherwise the cast throws
	 * ClassCastException. When it is absent the price is 0.
	 */
	private double getMessagePrice(OEMessage message) {
		double price = 0;
		OEFieldDouble priceField = (OEFieldDouble) message.findField(61);
		if(priceField != null){
			price = priceField.getDouble();
		}
		return price;
	}

	/**
	 * Returns the field only when it is an OEFieldPortfolioId. A missing field or one of another
	 * type gives null, which setPortfolio stores as is.
	 */
	private OEFieldPortfolioId getPortfolioId(OEMessage message) {
		OEField field = message.findField(717);
		if(field instanceof OEFieldPortfolioId) {
			return (OEFieldPortfolioId) field;
		}
		return null;
	}
}
