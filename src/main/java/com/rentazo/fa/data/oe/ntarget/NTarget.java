/*
 * Wraps one target order message and turns its fields into typed values and display strings, which
 * getTargetValue serves per table column. The constructor does all derivation once. It sets id and
 * refID from the portfolio target ID when that is nonzero, and for messages without field 36903 it
 * then overwrites them from the column fields. It also builds symbol data from the message's full
 * symbol string, reads the alternate-id fields into one string per source, and stores the rentazo
 * symbology in the symbol data. Most getters read the current orderMessage, which mergeMessage
 * replaces, so they see the latest merge. Account values come from the server connection's account
 * collection, with raw message fields as a fallback.
 */
package com.rentazo.fa.data.oe.ntarget;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

/**
 * Ordering by compareTo uses refID alone, so two targets with equal refIDs compare as equal even
 * when their other fields differ.
 */
public class NTarget implements Comparable<NTarget> {

	/**
	 * Both IDs are first set from a nonzero target ID in setTargetID, then replaced by
	 * column-field values for non-portfolio messages; isSubTarget compares the two.
	 */
	private String                          id;
	private String                          refID;
	/**
	 * Every field getter reads this message, and mergeMessage swaps in the merged result, so
	 * getters reflect the latest merge.
	 */
	private OrderMessage orderMessage;
    //treat this as constant
    private static FieldID symbolField = FieldIDList.get(3841, 0);
    //the symbol data may have an attribute rentazo symbol of null
	private SymbolData symbolData;
	/**
	 * False while symbolData is still the object built in the constructor; setSymbolData sets it
	 * to true, and getDisplaySymbol consults symbol data only after that.
	 */
	private boolean                         symbolDataWasSet = false;
	/**
	 * Each per-source symbol is filled by setAlternateSymbologies; it stays null when its source
	 * ID is absent, and when a source ID repeats, the last field read wins.
	 */
	private String cusip_symbology;
	private String rentazo_symbology;
	private String gla_symbology;
	private String isin_symbology;
	private String ric_symbology;
	private String sedol_symbology;
	private String figi_symbology;
	private String bloomberg_symbology;
	/**
	 * Held for callers only; nothing else in this class reads it.
	 */
	private String                          volatileShortLocate;
	/**
	 * Zero means there is no portfolio target ID, and setTargetID copies the value into id and
	 * refID only when it is nonzero.
	 */
	private Long currentTargetID = 0L; //let's just default to zero

    /**
     * Captured once from field 271 at construction; mergeMessage does not refresh it, so it keeps
     * the value from the first message.
     */
    private final OEField targetIdField;//this might be the persistent id

    /**
     * Output appears only when OEDebug.debug is 2 or more, but callers still build the message
     * string every time.
     */
    private void debugPrint(String msg)
    {
        if (OEDebug.debug >= 2)
        {
            StringOut.println(msg);
        }
    }

	/**
	 * The order of steps matters: setTargetID runs before the column reads so that those reads can
	 * overwrite its values, and symbol data must exist before setAlternateSymbologies, whose
	 * rentazo result is then written into it.
	 */
	public NTarget(OrderMessage orderMessageParameter)
	{	
		this.orderMessage = orderMessageParameter;

        setTargetID(PortfolioMessageFactory.getPortfolioTargetID(orderMessageParameter));

        targetIdField = orderMessageParameter.findField(271);

        // symbolData is still null at this point, so a missing targetID or targetRefID field
        // yields an empty string rather than the display-symbol fallback of getFieldStringValue.
        if (!isPortfolioTargetMessage())
        {
            setID(getFieldStringValue(OEColumnFields.targetID));
            setRefID(getFieldStringValue(OEColumnFields.targetRefID));
        }

        // Future options and plain options both count as options when the subscription string is
        // built.
        boolean isOption = OEMessage.isFutureOption(orderMessageParameter) || OEMessage.isOption(orderMessageParameter);
        String uninStr = OEUtil.getFullSymbol(orderMessageParameter.toOEMessage(), isOption);
        debugPrint( "NTarget - lookup symbol subscription using target subscribe string: " + uninStr);
        symbolData = SymbolDataFactory.newInstance( uninStr );
        TSymInfo tsym = symbolData.getTSymInfo();
        // A missing TSymInfo is only logged; construction goes on with whatever symbol data the
        // factory returned.
        if (tsym == null)
        {
            StringOut.println( "NTarget - unable to find existing symbol subscription for target subscribe string: " + uninStr);
        }
        else
        {
            debugPrint( "NTarget - found matching symbol subscription with TSymInfo: " + tsym + ", for target subscribe string: " + uninStr);
        }
        // Fills the per-source symbologies, and when there are no alternate ids it may add a "T"
        // field built from the symbol field to the message.
        setAlternateSymbologies();
        //patch up the symbol data with the rentazo symbology from the symbol alternate id fields

        if( rentazo_symbology != null && rentazo_symbology.length() > 0 )
        {
            // Stores the message's rentazo symbology as attribute 3841 of the symbol data, the
            // same ID that symbolField uses.
            symbolData.putAttribute( new StringAD( 3841, rentazo_symbology ) );
        }
        else
        {
            debugPrint( "NTarget - missing Rentazo symbology, using " + symbolData.getRentazoSymbol() + "\n" + orderMessageParameter.toString(2));
        }

        debugPrint( "NTarget - getRentazoSymbol() " + symbolData.getRentazoSymbol());
    }

    /**
     * Replaces the constructor's symbol data and marks it as explicit; the attribute 3841 written
     * in the constructor is not reapplied to the new object.
     */
    public void setSymbolData(SymbolData sd)
    {
        symbolData = sd;
        symbolDataWasSet = true;

    }

    public boolean isTmpSymbolData()
    {
        //the symbol data is temporary until it has been set explicitly
        return !symbolDataWasSet;
    }

    /**
     * A message counts as a portfolio target when it carries field 36903; this test decides which
     * fields getOrderLeaves, getTrgtID and getTargetState read.
     */
    public boolean isPortfolioTargetMessage()
	{
        return (orderMessage != null) && (orderMessage.findField( 36903 ) != null);
	}
	/**
	 * Example: a target ID of 42 sets both id and refID to "42", while zero leaves them as they
	 * were, which is null during construction.
	 */
	private void setTargetID( final Long targetIDParm)
	{
		currentTargetID = targetIDParm;
		if (currentTargetID != 0)
		{
			String legacyID = String.valueOf( currentTargetID );
			id = legacyID;
			refID = legacyID;
		}

	}

	/**
	 * Values derived in the constructor (id, refID, symbologies, targetIdField) are not recomputed
	 * after a merge; only getters that read orderMessage see the new fields.
	 */
	public void mergeMessage( OrderMessage message2 ) 
	{
		orderMessage = orderMessage.merge( message2 );
	}	
	public OEField getTargetIdField()
	{
        return targetIdField;
	}
	
	public Long getTargetID()
	{
		return currentTargetID;
	}

    /**
     * Reads field 194 as text, independent of currentTargetID, and returns null when there is no
     * message or no such field.
     */
    public String getTargetIDStr() {
        String idStr = null;
        if (orderMessage != null) {
            OEField field = orderMessage.findField(194);
            if (field != null) {
                idStr = field.toString();
            }
        }
        return idStr;
    }

    private void setID(String inID)
	{
		this.id = inID;
	}

	public String getID() 
	{
		return id;
	}
	
	private void setRefID(String inRefID)
	{
		this.refID = inRefID;
	}

	public String getRefID()
	{
		return refID;
	}

	/**
	 * Converts the message on each call instead of caching the result, so the conversion always
	 * reflects the latest merge.
	 */
	public OEMessage getOEMessage()
	{
		return orderMessage.toOEMessage();
	}
	
	public String getAssignedUserName() {
		return orderMessage.getString(517);
	}

	public String getUrgencyWireValue() {
		return orderMessage.getString(277);
	}

	public String getClearingBrokerValue() {
		return orderMessage.getString(826);
	}

    public String getSettleCcyValue() {
        return orderMessage.getString(1216);
    }

    /**
     * Maps the integer in field 1302 to a SettlementType display name; a missing field and an
     * unrecognized code both give an empty string.
     */
    public String getSettlementTypeValue() {
        String returnVal = "";
        OEField field = orderMessage.getOEField(1302);
        if (field != null) {
            int settleTypeInt = field.getDataAsInt();
            SettlementType settleType = SettlementType.fromValue(settleTypeInt);
            if (settleType != null) {
                returnVal = settleType.getDisplayName();
            }
        }
        return returnVal;
    }

    public String getSubAccountValue() {
        return orderMessage.getString(1327);
    }

    public String getSubAccountDisplayValue() {
        return orderMessage.getString(1829);
    }

    // BEGIN get target tags value
    public String getTradeRationale() {
        return orderMessage.getString(1666);
    }

    public String getReasonCode() {
        return orderMessage.getString(1669);
    }

    public String getUserStrategy() {
        return orderMessage.getString(1668);
    }

    public String getPortfolioRefId() {
        return orderMessage.getString(1672);
    }

    public String getManager() {
        return orderMessage.getString(1667);
    }

    public String getFund() {
        return orderMessage.getString(1670);
    }
    //END get target tags value

    @Override
	public String toString()
	{
        // Shows the symbol column value, which falls back to the display symbol through
        // getFieldStringValue.
        return getFieldStringValue(symbolField);
	}

    /**
     * Only fields of type 5 are read from the message. For any other type, or when the field is
     * missing or displays empty, the result is the symbol data's display symbol, and it stays
     * empty if symbolData is null.
     */
    public String getFieldStringValue(FieldID fieldID) {
        String fieldValue = "";
        int fieldType = fieldID.getType();
        switch (fieldType) {
            case 5:
                fieldValue = getOEFieldStringValue(fieldID);
                break;
            default:
                break;
        }
        if (fieldValue.isEmpty()) {

            if (symbolData != null) {
                fieldValue = symbolData.getDisplaySymbolString();
            }
        }
        return fieldValue;
    }


	private String getOEFieldStringValue(FieldID fieldID)
	{
		String fieldValue = "";
		if (orderMessage != null) {
			if (fieldID != null) {

				// The message key is the FieldID's ID minus 83886080; for example, an ID of
				// 83886080 + 17 looks up message field 17.
				OEField field = orderMessage.findField(fieldID.getID() - 83886080);
				if (field != null) {
					fieldValue = field.getDisplayString();
				}
			}
		}
		return fieldValue;
	}

	/**
	 * True only when both IDs are present and differ ignoring case: refID "A1" with id "a1" is not
	 * a sub-target, while "A1" with "A2" is.
	 */
	public boolean isSubTarget()
	{
		boolean isSubTarget = false;
		String refID = getRefID();
		String targetID = getID();
		if ((refID != null) && (targetID != null))
		{
			if (!refID.equalsIgnoreCase( targetID ))
			{
				isSubTarget = true;
			}
		}
		return isSubTarget;
	}

	@Override
	public int compareTo(NTarget anotherNTarget)
	{
		return this.getRefID().compareTo(anotherNTarget.getRefID());
	}

    public OEField findField(int key)
    {
        OEField value = null;
        OEMessage message = getOEMessage();
        if (message != null)
            value = message.findField(key);
        return value;
    }

    public long getCurrentSharesWithOverfill() {
        long currSharesWithOverfill = 0;
        OEFieldLong overfillField = orderMessage.getLong(36873);
        OEFieldLong targetSharesField = orderMessage.getLong(22);
        OEFieldLong targetLeavesField = orderMessage.getLong(36872);

        if (overfillField != null && targetSharesField != null && targetLeavesField != null) {
            int overFill = overfillField.getDataAsInt();
            int targetShares = targetSharesField.getDataAsInt();
            int targetLeaves = targetLeavesField.getDataAsInt();

            // Worked example: overfill 120, target 100 and leaves 30 give 30 + (120 - 100) = 50; a
            // missing field among the three leaves the result at 0.
            currSharesWithOverfill = targetLeaves + (overFill - targetShares);
        }

        // A zero result, whether from a missing field or from the formula itself (for example
        // leaves 0 with overfill equal to target), triggers the fallback below.
        if (currSharesWithOverfill == 0 && targetSharesField != null){
            // fall back to the leaves quantity, or the target quantity when there are no leaves
            int targetLeaves = targetSharesField.getInteger();
            if (targetLeavesField != null) targetLeaves  = targetLeavesField.getInteger();
            currSharesWithOverfill = targetLeaves;
        }
        return currSharesWithOverfill;
    }

    public SymbolData getSymbolData()
	{
		return symbolData;
	}

    public Date getInitTime() {
        return TargetUtil.getInitTime(this.orderMessage);
    }

	/**
	 * Portfolio targets add fields 36872 and 36877, giving -1 if either is missing. Other targets
	 * take assigned minus completed; for example, 500 assigned and 200 completed give 300.
	 */
	public long getOrderLeaves() {
		long orderLeaves = -1;
		if (isPortfolioTargetMessage()) {

			OEFieldLong leavesField = (OEFieldLong) orderMessage.findField(36872);
			OEFieldLong pendingField = (OEFieldLong) orderMessage.findField(36877);
			if (leavesField != null && pendingField != null) {
				long leaves = leavesField.getLongInteger();
				long completed = pendingField.getLongInteger();

				orderLeaves = leaves + completed;
			}
		} else {
			orderLeaves = getAssignedQuantity() - getCompletedQuantity();
		}
		return orderLeaves;
	}


	/**
	 * -1 marks a missing field, the same sentinel that the completed, pending, unassigned, exposed
	 * and target quantity getters return.
	 */
	public int getAssignedQuantity() {
		OEFieldLong assignedQty = (OEFieldLong) orderMessage.findField(36866);
		if (assignedQty != null)
			return assignedQty.getDataAsInt();
		return -1;
	}

	public int getCompletedQuantity() {
		OEFieldLong completedQuantity = (OEFieldLong) orderMessage.findField(36876);
		if (completedQuantity != null)
			return completedQuantity.getDataAsInt();
		return -1;
	}

	/**
	 * Prefers the collection's account name for the number in field 60. When that field is
	 * missing, getAccountNumber throws, the stack trace is printed, and the raw field 24 string is
	 * used instead.
	 */
	public String getAccount() {
		String accountField = null;
		try {
			int accountNumber = getAccountNumber();
			OEMessageAccount messageAccount = OEServerConnectionImpl.getAccountCollection().findAccount(accountNumber);
			if (messageAccount != null)
				accountField = messageAccount.getAccountName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( accountField == null ) {
			String account = orderMessage.getString(24);
			accountField = account;
		}
		return accountField;

	}

	/**
	 * Delegates to the static getTargetState, which chooses the state field by portfolio type.
	 */
	public int getState()
	{
		return getTargetState( this );
	}

	public int getSide() {
		OEFieldTradeType side = (OEFieldTradeType) orderMessage.findField(26);
		return side.getInteger();
	}

	public String getSideString() {
		OEFieldTradeType side = (OEFieldTradeType) orderMessage.findField(26);
		return side.getDisplayString();
	}

	/**
	 * Returns 0 for the open label and 1 for the close label, compared ignoring case, and -1 when
	 * field 36944 is missing or holds any other text.
	 */
	public int getOptionPosition(){
		int position = -1;
		String positionStr = orderMessage.getString(36944);
		if (positionStr != null){
		    if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(positionStr)){
                    position = 0;
            } else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(positionStr)){
                position = 1;
            }
		}
		return position;
	}

	public String getUserName(){
		return orderMessage.getUsername();
	}

	public String getOrdID(){
		return getOrderId();
	}

	/**
	 * Returns an empty string, not null, when field 17 is absent.
	 */
	public String getOrderId()
	{
		String tmpOrderId = "";
		OEFieldString field = (OEFieldString) orderMessage.findField(17);
		if (field != null)
		{
			tmpOrderId = field.getDisplayString();
		}
		return tmpOrderId;
	}
	
	/**
	 * Public and re-callable: a later call re-reads the alternate-id fields of the current message
	 * and overwrites any source it finds, and it may add a field to orderMessage.
	 */
	public void setAlternateSymbologies()
	{
		Iterable<OEField> symbologyFieldList = orderMessage.findFieldsIterable( 571 );
		// When the iterable is null, all symbologies stay null and the symbol-field fallback below
		// is not reached.
		if (symbologyFieldList == null)
		{
			StringOut.println( "NTarget - target message had no szOE_SYMBOL_ALTID fields\n" + orderMessage.toString(2) );
			return;
		}
		
		final Iterator<OEField> symItr = symbologyFieldList.iterator();
		while (symItr.hasNext())
		{
			OEFieldSymbolAltId alternateIDField = (OEFieldSymbolAltId) symItr.next();
			String sourceID =  alternateIDField.getSourceID();
			
			// Fields without a source ID are skipped, and unknown source IDs match no branch, so
			// they are ignored.
			if( sourceID == null )
				continue;
			
			if( sourceID.equals("P") )
			{
				cusip_symbology = alternateIDField.getSymbol();
			}
			else if( sourceID.equals("T") )
			{
				rentazo_symbology = alternateIDField.getSymbol();
			}
			else if( sourceID.equals("GLA") )
			{
				gla_symbology = alternateIDField.getSymbol();
			}
			else if( sourceID.equals("I") )
			{
				isin_symbology = alternateIDField.getSymbol();
			}
			else if( sourceID.equals("R") )
			{
				ric_symbology = alternateIDField.getSymbol();
			}
			else if( sourceID.equals("S") )
			{
				sedol_symbology = alternateIDField.getSymbol();
			}
			else if (sourceID.equals("BGID"))
			{
				figi_symbology = alternateIDField.getSymbol();
			}
			else if (sourceID.equals("BLT"))
            {
                bloomberg_symbology = alternateIDField.getSymbol();
            }
	    }

        //without any alternate ids, fall back to the symbol field as the Rentazo symbology
        if (Iterables.size(symbologyFieldList) == 0 && (rentazo_symbology == null || rentazo_symbology.length() == 0))
        {
            final String symbol = orderMessage.getSymbol();
            if (symbol != null)
            {
                StringOut.println( "NTarget - target message is missing Rentazo symbology, using symbol field value: " + symbol + "\n" + orderMessage.toString(2) );

                OEFieldSymbolAltId field = new OEFieldSymbolAltId("T", symbol);
                orderMessage.addOEField(field);
                rentazo_symbology = field.getSymbol();
            }
        }
	}
	
	/**
	 * Chooses a symbol by the master user's portfolio default symbology and treats unknown codes
	 * like "T". A null or blank choice falls back to the symbol data's display symbol; for
	 * example, default "I" with no ISIN field gives the display symbol.
	 */
	public String getPreferredSymbol()
	{
		String returnValue = "";
		final String defaultSymbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
		
		if( defaultSymbology.equals("P")  )
		{
			returnValue = cusip_symbology;
		}
		else if( defaultSymbology.equals("GLA") )
		{
			returnValue = gla_symbology;
		}
		else if( defaultSymbology.equals("I") )
		{
			returnValue = isin_symbology;
		}
		else if( defaultSymbology.equals("T") )
		{
			returnValue = rentazo_symbology;
		}
		else if( defaultSymbology.equals("R") )
		{
			returnValue = ric_symbology;
		}
		else if( defaultSymbology.equals("S") )
		{
			returnValue = sedol_symbology;
		}
		else if (defaultSymbology.equals("BGID"))
		{
			returnValue = figi_symbology;
		}
		else if (defaultSymbology.equals("BLT"))
		{
			returnValue = bloomberg_symbology;
		}
		else
		{
		    returnValue = rentazo_symbology;
		}
	    if( (returnValue == null || returnValue.trim().length() <= 0) &&
                getSymbolData() != null)
	    {
	    	returnValue = getSymbolData().getDisplaySymbolString();
	    }
		return returnValue;
	}
	
	/**  Target IDs are now to be considered obsolete. Use RefId instead.
	 * 
	 * @return - the target ID if this is not a Portfolio message.
	 *
	 */
	@Deprecated
	public String getTrgtID()
	{
	    // Non-portfolio messages return field 270, or null when it is missing; portfolio targets
	    // return refID, which equals the portfolio target ID when that is nonzero.
	    if( !isPortfolioTargetMessage() )
	    {
	    	String targetID = null;
	    	OEField field = orderMessage.findField( 270 );
	    	if (field != null)
	    	{
		      targetID = field.getDisplayString();
	        }
	    	return targetID;
	    }
	    else
	    {
	    	return getRefID();
	    }
	}

	/**
	 * Returns 0.0 when field 61 is missing, unlike the -1 that the quantity getters use.
	 */
	public double getPrice()
	{
		double orderPrice = 0.0;
		OEFieldDouble price = (OEFieldDouble) orderMessage.findField(61);
		if (price != null)
		{
			orderPrice = price.getDouble();
		}
		return orderPrice;
	}
	
	/**
	 * Returns 0 when field 36872 is missing rather than -1, so the leaves column shows 0 in that
	 * case.
	 */
	public int getLeavesQuantity()
	{
		int leaves = 0;
		OEFieldLong leavesField = orderMessage.getLong( 36872 );
		if (leavesField != null)
		{
			leaves = leavesField.getDataAsInt();
		}
		return leaves;
	}
	
	public int getTargetQuantity() {
		OEFieldLong originalQuantity = (OEFieldLong) orderMessage.findField(22);
		if (originalQuantity != null)
			return originalQuantity.getDataAsInt();
		return -1;
	}

	/**
	 * For the listed good-till terms it shows field 111 as a date-time. If that field is missing,
	 * or the term is anything else, the term text itself is returned; with no field 31 the result
	 * is null.
	 */
	public String getTargetExpire() {
		OEField term = orderMessage.findField(31);

		if (term != null) {
			switch (term.getDisplayString()) {
			case "GTD":
			case "GTW":
			case "GTM":
			case "GTY":
			case "GTT":
				OEField endTime = orderMessage.findField(111);
				if (endTime != null) {
					OEFieldDateTime et = new OEFieldDateTime(endTime);
					return et.getDisplayString();
				}
			}
			return term.getDisplayString();
		}
		return null;
	}

	public String getTargetDestination() {
		OEField dest = orderMessage.findField(36969);
		return dest != null ? dest.getDisplayString() : null;
	}

	/**
	 * Falls back to field 22 and then to -1, so a missing overfill field shows the order quantity.
	 */
	public int getSharesWithOverfill() {
		OEFieldLong qty = (OEFieldLong) orderMessage.findField(36873);
		if (qty != null)
			return qty.getInteger();
        return getOrderQty();
	}
	public int getOrderQty() {
		OEFieldLong qty = (OEFieldLong) orderMessage.findField(22);
		if (qty != null)
			return qty.getInteger();
		return -1;
	}

	public String getUserRefID(){
		String result = "";
		OEField field = orderMessage.findField(104);
		if (field != null )
		{
			result = field.getDisplayString().trim();
		}
		return result;
	}

	public int getPendingQuantity() {
		OEFieldLong pendingQuantity = (OEFieldLong) orderMessage.findField(36877);
		if (pendingQuantity != null)
			return pendingQuantity.getDataAsInt();
		return -1;
	}

	/**
	 * Throws a plain Exception when field 60 is missing; every caller here catches it and falls
	 * back.
	 */
	public int getAccountNumber() throws Exception {
		OEFieldLong accountNumber = (OEFieldLong) orderMessage.findField(60);
		if (accountNumber != null)
			return accountNumber.getInteger();
		throw new Exception();
	}
	/**
	 * Uses field 145 trimmed, otherwise the collection's display name for the account number; the
	 * result is null when neither yields a value.
	 */
	public String getAccountShortName(){
		String account = null;
		OEField accountField = orderMessage.findField(145);
		if (accountField != null)
		{
			account = accountField.getDisplayString().trim();
		}
		else
		{

			try {
				int accountNumber = getAccountNumber();
				OEMessageAccount messageAccount =
						OEServerConnectionImpl.getAccountCollection().findAccount( accountNumber );
				if (messageAccount != null) {
					account = messageAccount.getDisplayName();
				}
			} catch (Exception ignored) {}
		}
		return account;		
	}

	/**
	 * Same pattern as the short name, but with field 24 and the collection's account name.
	 */
	public String getAccountName(){
		String account = null;
		OEField accountField = orderMessage.findField(24);
		if (accountField != null)
		{
			account = accountField.getDisplayString().trim();
		}
		else
		{
			try {
				OEMessageAccount messageAccount =
						OEServerConnectionImpl.getAccountCollection().findAccount( getAccountNumber() );
				if (messageAccount != null) {
					account = messageAccount.getAccountName();
				}
			} catch (Exception ignored) {}
		}
		return account;		
	}

	/**
	 * Returns null without any lookup when there is neither a positive number nor a nonempty name.
	 * Otherwise it tries the number, then the display name, then the name; for example, number 0
	 * with name "ABC" skips the number lookup. Any exception is logged and the result so far is
	 * returned.
	 */
	public OEMessageAccount getOEMessageAccount()
	{
		OEMessageAccount account = null;
		try
		{
			String origAccountName = null;
			int origAccountNumber = 0;
			final OEField accountField = orderMessage.findField( 24 );
			if (accountField != null)
			{
				origAccountName = accountField.getDisplayString().trim();
			}

			final OEFieldLong accountNumberField = (OEFieldLong) orderMessage.findField( 60 );
			if (accountNumberField != null)
			{
				origAccountNumber = accountNumberField.getInteger();
			}

			if( origAccountNumber <= 0 && (origAccountName == null || origAccountName.isEmpty()))
			{
				return null;
			}

			final OEAccountCollection collection = OEServerConnection.getAccountCollection();
			if (collection != null) {
				if( origAccountNumber > 0 )
                {
                    account = collection.getAccount( origAccountNumber );
                }

				if( account == null && origAccountName != null && origAccountName.length() > 0)
                {
                    //try to find an account that has an accountDisplayName or accountName that matches origAccountName
                    account = collection.getAccountByDisplayName( origAccountName );
                    if( account == null ) {
                        account = collection.getAccountByName( origAccountName );
                    }
                }
			}
		}
		catch (Exception ex)
		{
			StringOut.printException("Unable to get OEMessageAccount", ex);
		}
		return account;
	}
	
	/**
	 * Returns -1 when there is no message or field 36870 is absent.
	 */
	public double getTotalAveragePrice() {
		double totalAveragePrice = -1;
		if (orderMessage != null) {
			OEFieldDouble avgPrice = orderMessage.getDouble(36870);
			if (avgPrice != null) {
				totalAveragePrice = avgPrice.getDataAsDouble();
			}
		}
		return totalAveragePrice;
	}
	
    /**
     * Tries, in order, the preferred symbol, explicitly set symbol data, field 19, field 787, and
     * finally an empty string. getPreferredSymbol may already have used temporary symbol data, so
     * the check here matters only when that display string was null or empty.
     */
    private String getDisplaySymbol()
    {
    	// prioritized list of symbol given to a user
        String symbol = Strings.emptyToNull(getPreferredSymbol());
    	if( symbol == null )
    	{
            SymbolData sd = getSymbolData();
            if (sd != null && !isTmpSymbolData()) {
                symbol = sd.getDisplaySymbolString();
            }
    	}
        if( symbol == null )
    	{
    	    symbol = orderMessage.getString( 19 );
    	}
    	if( symbol == null )
    	{
    		// maybe a cusip instead
    	    symbol = orderMessage.getString( 787 );
    	}						
    	if( symbol == null )
    	{
    		symbol = "";
    	}
		return symbol;
	}

	public int getUnassignedQuantity() {
		OEFieldLong unassignedQty = (OEFieldLong) orderMessage.findField(36867);
		if (unassignedQty != null)
			return unassignedQty.getDataAsInt(); 
		return -1;
	}

	public int getExposedQuantity() {
		OEFieldLong exposedQuantity = (OEFieldLong) orderMessage.findField(36871);
		if (exposedQuantity != null)
			return exposedQuantity.getDataAsInt();
		return -1;
	}

    /**
     * For messages whose type ID is not 36896, states 1 and 2 count as pending, while any other
     * state or a missing field 518 does not. For type 36896 the answer comes from
     * TargetUtil.isTargetActive.
     */
    public boolean isPending() 
    {
    	boolean isPending = false;
        if (orderMessage != null) {

            // get the latest state
            if( orderMessage.getType().getID() != 36896 )
            {
                OEFieldLong stateLong = orderMessage.getLong( 518 );
                if( stateLong != null )
                {
                    int state = stateLong.getDataAsInt();
                    switch (state) 
                    {
                        case 1:
                        case 2:
                            isPending = true;
                    	break;

                        case 3:
                        case 4:
                        case 5:
                            isPending = false;
                            break;
                        default:
                            break;
                    }
                }
            }
            else
            {
                isPending = TargetUtil.isTargetActive( orderMessage );
            }
        }
        return isPending;
    }

	public String getCurrency() {
		String currency = null;
		if (orderMessage != null) {
			OEField currencyField = orderMessage.findField(348);
			if (currencyField != null) {
				currency = currencyField.getDisplayString();
			}
		}
		return currency;
	}

	/**
	 * Unlisted columns give "N/A", while nulls and -1 sentinels from the getters pass through
	 * unchanged. Values arrive boxed as Integer, Long, Double or String, so callers must handle
	 * each type.
	 */
	public Object getTargetValue(NTargetColumns.NTargetColumnID key) {
		Object returnValue = "N/A";
		switch (key) {
		
			case AVERAGEFILLPRICE:
				returnValue = getTotalAveragePrice();
				break;
			case TRGTPRICE:
				returnValue = getPrice();
				break;
			case ACCOUNT:
				returnValue = getAccountName();
				break;
			case ACCT_SHORT:
				returnValue = getAccountShortName();
				break;
			case SIDE:
				returnValue = getSideString();
				break;					
			case TRGTQTY:
				returnValue = getTargetQuantity();
				break;
			case SYMBOL:
			    returnValue = getDisplaySymbol();
				break;
			case TRGTASSIGNQTY:
				returnValue = getAssignedQuantity();
				break;
			case TRGTUNASSIGNQTY:
				returnValue = getUnassignedQuantity();
				break;
			case TRGTLEAVESQTY:
				returnValue = getLeavesQuantity();
				break;				
			case EXPOSEDORDERQTY:
				returnValue = getExposedQuantity();
				break;
			case SHARESWITHOVERFILLQTY:
				returnValue = getSharesWithOverfill();
				break;
			case COMPLETEDQTY:
				returnValue = getCompletedQuantity();
				break;
			case ORDEROPENQTY:
				returnValue = getPendingQuantity();
				break;
			case TRGTID:
				returnValue = getTrgtID();
				break;
			case REFID:
				returnValue = getRefID();
				break;
			case USERREFID:
				returnValue = getUserRefID();
				break;

			case ORDERID:
				returnValue = getOrderId();
				break;
	    	case USERNAME:
	    		returnValue = getUserName();
	    		break;	

			case ASSIGNEDUSERNAME:
				returnValue = getAssignedUserName();
				break;
			case ORDERLEAVES:
				returnValue = getOrderLeaves();
				break;
			case EXCHANGE:
			    returnValue = getExchangeCode();
				break;
			case PREFERREDSYMBOL:
				returnValue = getPreferredSymbol();
				break;
			case CUSIP:
				returnValue = cusip_symbology;
				break;
			case GLA:
				returnValue = gla_symbology;
				break;
			case RENTAZO:
				returnValue = rentazo_symbology;
				break;
			case SEDOL:
				returnValue = sedol_symbology;
				break;
			case RIC:
				returnValue = ric_symbology;
				break;
			case ISIN:
				returnValue = isin_symbology;
				break;
			case BLOOMBERG:
				returnValue = bloomberg_symbology;
				break;
			case CURRENCY:
				returnValue = getCurrency();
				break;
			case ACCT_COMPANY:
				returnValue = getAcctCompany();
				break;
			case TRGT_DEST: {
				String dest = getTargetDestination();
				// Null and empty destinations both show "N/A"; the expiry below replaces only
				// null.
				returnValue = (dest != null && !dest.equals("")) ? dest : returnValue;
				break;
			}
			case TRGT_EXP: {
				String exp = getTargetExpire();
				returnValue = exp != null ? exp : returnValue;
				break;
			}
			case P72_URGENCY_WIRE_VALUE:
				returnValue = getUrgencyWireValue();
				break;
			case CLRBKR:
				returnValue = getClearingBrokerValue();
				break;
			case SETTLECCY:
				returnValue = getSettleCcyValue();
				break;
			case SUBACCOUNT:
				returnValue = getSubAccountValue();
				break;
			case SUBACCOUNT_DISPLAY:
				returnValue = getSubAccountDisplayValue();
				break;
			case SETTLETYPE:
			    returnValue = getSettlementTypeValue();
			    break;
			default:
				break;
		}
		return returnValue;
	}

	/**
	 * Returns an empty string when field 29 is missing or ExchangeCode has no code for the ID.
	 */
	private Object getExchangeCode() {
		Object returnValue = null;
		if (orderMessage != null)
        {
            OEFieldLong exchangeF = orderMessage.getLong(29);
            if( exchangeF != null )
            {
                int exchangeId = exchangeF.getInteger();
                returnValue = ExchangeCode.findExchangeCode(exchangeId);
            }
        }
        if (returnValue == null)
        {
            returnValue = "";
        }
        return returnValue;
	}

	/**
	 * Returns an empty string when OEUtil finds no company for the message.
	 */
	private String getAcctCompany() {
		String result = "";
		CustomerFieldCompanyID fieldId = OEUtil.getCompanyName( this.orderMessage );
		if( fieldId != null ) {
			result = fieldId.getCompanyName();
		}
		return result;
	}

	public String getRentazoSymbology() {

		return rentazo_symbology;
	}
	public String getVolatileShortLocate() {

		return volatileShortLocate;
	}

    public void setVolatileShortLocate(String volatileShortLocate) {
        this.volatileShortLocate = volatileShortLocate;
    }

    /**
     * Reads field 36904 for portfolio targets and field 518 otherwise, returning -1 when that
     * field is absent.
     */
    public static int getTargetState( NTarget target )
    {
        int targetState = -1;
        OEMessage message = target.getOEMessage();
        OEFieldLong fieldLong = message.getLong(target.isPortfolioTargetMessage() ? 36904 : 518);
        if (fieldLong != null) {
            targetState = fieldLong.getInteger();
        }
        return targetState;
    }

    public static NTarget copyOf(TargetCalculatorProvider targetCalculatorProvider) {
        // make a new instance of NTarget from a TargetCalculatorProvider
        // pass in the same orderMessage and add the symbol data
        TargetCalculatorProvider target = Objects.requireNonNull(targetCalculatorProvider);
        // The constructor still builds its own symbol data first; setSymbolData then replaces it
        // and marks it explicit, which lets getDisplaySymbol use it.
        NTarget newTarget = new NTarget(target.getOrderMessage());
        newTarget.setSymbolData(target.getSymbolData());
        return newTarget;
    }

    public static NTarget copyOf(SymbolOrderMessage targetMessage) {
        // make a new instance of NTarget from a SymbolOrderMessage
        // pass in the same message and add the symbol data
        NTarget newTarget = new NTarget(targetMessage);
        // The per-source symbologies still come from the message's alternate-id fields, not from
        // the symbol data set here.
        newTarget.setSymbolData(targetMessage.getSymbolData());
        return newTarget;
    }
}
