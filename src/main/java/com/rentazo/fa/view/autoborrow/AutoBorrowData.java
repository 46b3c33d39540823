/*
 * Holds the auto-borrow (short locate) state of one order and moves it between an order message,
 * order attributes, an order confirm row and its forwarding message. Each loadFrom variant reads
 * the request ids, the loan reference id with its appended quantity, the rate, the provider id and
 * the account, then applies them through the setters in a fixed order. Each saveTo variant clears
 * the old auto-borrow entries and writes them back only when isApproved() holds. The isChangeOrder
 * flag, set after a load, freezes the provider, requested provider id and short locate so later
 * calls keep the values already placed.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.util.Util;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoBorrowData
{
	// the symbol of the order
	private SymbolData symbolData = null;
	
	// the tertiary account name of the order to auto borrow
    private String tertiaryAccnt = null;
    // the quantity of the order to auto borrow
    private int requestedQuantity = 0;
    // the provider id from the broker approving the auto borrow request
    private int approvedProviderId = -1;
    // the provider id requested when placing the auto borrow request
    private int requestedProviderId = -1;
    // the company id of the order's account
    private int companyId = -1;
    // the auto borrow provider associated with this auto borrow request
    private OEAutoBorrowProvider provider = null;
    // the account of the order from the server
    private OEMessageAccount accountMessage = null;
    // flag indicating if for a change/cancel workflow, requested provider id & short locate should not be changed
    private AtomicBoolean isChangeOrder = new AtomicBoolean(false);

    // the short locate associated with the short locate broker - (available="short locate id"; unavailable=null)
    private String shortLocate = null;
    // the request id of a short locate request
    private String lastRequestId = null;
    // the original request id of a short locate request
    private String origRequestId = null;
    // the loan reference id of a successful short locate request
    private String loanReferenceId = null;
    // the found quantity for the last short locate request
    private int approvedQuantity = -1; 
    // the available rate for the last short locate request
    private double rate = 0.0;

    // custom user data
    private Object customData = null;

    
	/**
	 * Copies the scalar and id fields directly, bypassing the change-order guards in the setters.
	 * The provider, account message and isChangeOrder flag of this object are left as they were.
	 */
	public void copyFrom( AutoBorrowData src )
	{
		symbolData = src.getSymbolData();
		requestedQuantity = src.getRequestedQuantity();
		approvedProviderId = src.getApprovedProviderId();
		requestedProviderId = src.getRequestedProviderId();
		shortLocate = src.getShortLocate();
		lastRequestId = src.getLastRequestId();
		origRequestId = src.getOrigRequestId();
		loanReferenceId = src.getLoanReferenceId();
		approvedQuantity = src.getApprovedQuantity();
		customData = src.getCustomData();
		companyId = src.getCompanyId();
		rate = src.getRate();
        tertiaryAccnt = src.getTertiaryAccnt();
	}


	/**
	 * Drops object references only; numeric fields, provider, account message and the change-order
	 * flag keep their values.
	 */
	public void dispose()
	{
	    symbolData = null;
		shortLocate = null;
		lastRequestId = null;
		origRequestId = null;
		loanReferenceId = null;
		customData = null;
	}

	
	/**
	 * Approval needs all three: a non-empty last request id, a non-empty loan reference id and a
	 * positive quantity. The -1 (absent) and -2 (unparseable) sentinels from parsing both count as
	 * not approved.
	 */
	public boolean isApproved()
	{
		return !Util.isEmpty( lastRequestId ) && 
			   !Util.isEmpty( loanReferenceId ) && 
			   approvedQuantity > 0 ;
	}


    public int getRequestedQuantity()
	{
		return requestedQuantity;
	}

    
	public void setRequestedQuantity( int requestedQuantity )
	{
		this.requestedQuantity = requestedQuantity;
	}
	
	
	public int getApprovedProviderId()
	{
		return approvedProviderId;
	}

	
	public void setApprovedProviderId( int origProviderId )
	{
		this.approvedProviderId = origProviderId;
	}


	public int getRequestedProviderId()
    {
        return requestedProviderId;
    }

    
    /**
     * Private so the requested id only changes through setAutoBorrowProvider, which keeps it equal
     * to the provider's id or -1.
     */
    private void setRequestedProviderId( int requestedProviderId )
    {
        if( !isChangeOrder.get() )
        {
            this.requestedProviderId = requestedProviderId;    
        }
    }

    
    public OEAutoBorrowProvider getAutoBorrowProvider()
	{
		return provider;
	}

    
    public SymbolData getSymbolData()
    {
    	return symbolData;
    }

    
    public void setSymbolData( SymbolData symbolData )
    {
    	this.symbolData = symbolData;
    }

    
    public String getLastRequestId()
	{
		return lastRequestId;
	}

    
	/**
	 * Ignored entirely once the change-order flag is set, so a change/cancel keeps the provider
	 * chosen originally. A null provider records -1 as the requested id.
	 */
	public void setAutoBorrowProvider( OEAutoBorrowProvider provider )
	{
	    if( !isChangeOrder.get() )
        {
    	    this.provider = provider;
    		if( provider == null )
    			setRequestedProviderId( -1 );
    		else
    			setRequestedProviderId( provider.getProviderID() );
        }
	}

	
	/**
	 * -1 resolves to no provider without a lookup; other ids go through the master company list,
	 * and an id it does not know yields whatever that list returns.
	 */
	public void setAutoBorrowProvider( int providerId )
	{
	    if( !isChangeOrder.get() )
	    {
	        setAutoBorrowProvider( getAutoBorrowProvider(providerId) );	
	    }
	}

	
	private OEAutoBorrowProvider getAutoBorrowProvider( int providerId )
	{
		if( providerId==-1 )
			return null;
		
		return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider( providerId );
	}


	/**
	 * The first non-empty request id also becomes the original id; later ids leave it alone.
	 * Example: setting "R1" then "R2" leaves orig "R1" and last "R2". A null or empty id never
	 * touches orig.
	 */
	public void setLastRequestId( String lastRequestId )
	{
		// update previous request id
		this.lastRequestId = lastRequestId;

		// indicate that this is the original request id only if it is not already set
		String orig = getOrigRequestId();
		if( !Util.isEmpty(lastRequestId) && Util.isEmpty(orig) )
			setOrigRequestId( lastRequestId );
	}


	public String getOrigRequestId()
	{
		return origRequestId;
	}


	public void setOrigRequestId( String origRequestId )
	{
		this.origRequestId = origRequestId;
	}


	public String getLoanReferenceId()
	{
		return loanReferenceId;
	}

	
	/**
	 * A stored id without '@' parses back to itself, so the approved quantity is appended: "C3209"
	 * with 300 becomes "C3209@300". An id that already contains '@' parses to a shorter string and
	 * is returned unchanged. A null or empty id comes back unchanged from the format step.
	 */
	public String getLoanReferenceIdFormatted()
	{
		String loanReferenceId = getLoanReferenceId();
		int approvedQuantity = getApprovedQuantity();

		String referenceId = parseLoanReferenceId( loanReferenceId );
		if( Util.equals(referenceId, loanReferenceId) )
			loanReferenceId = formatLoanReferenceId( loanReferenceId, approvedQuantity );
		
		return loanReferenceId;
	}


	public void setLoanReferenceId( String loanReferenceId )
	{
		this.loanReferenceId = loanReferenceId;
	}


	public int getApprovedQuantity()
	{
		return approvedQuantity;
	}


	/**
	 * A positive quantity also copies the current provider's locate id into shortLocate, so the
	 * provider must be set before this call. The loaders call setAutoBorrowProvider first for that
	 * reason.
	 */
	public void setApprovedQuantity( int approvedQuantity )
	{
		this.approvedQuantity = approvedQuantity;
		if( approvedQuantity>0 )
			setShortLocate();
	}
	
	
	public String getShortLocate()
	{
		return shortLocate;
	}

	
	public void setShortLocate( String shortLocate )
	{
	    if( !isChangeOrder.get() )
        {
    		this.shortLocate = shortLocate;
        }
	}
	
	
	/**
	 * Does nothing without a provider or during a change order; the public setter re-checks the
	 * flag.
	 */
	private void setShortLocate()
	{
		if( provider!=null && !isChangeOrder.get() )
			setShortLocate( provider.getLocateId() );
	}
	
	
	/**
	 * setLastRequestId(null) does not clear the original id, hence the explicit
	 * setOrigRequestId(null) after it. The quantity of -1 does not trigger a short locate copy.
	 * Rate becomes -1, not the field's initial 0.0.
	 */
	public void clearLocate()
	{
	    if( !isChangeOrder.get() )
        {
    		setShortLocate( null );
    		setLastRequestId( null );
    		setOrigRequestId( null );
    		setLoanReferenceId( null );
    		setApprovedQuantity( -1 );
    		setApprovedProviderId( -1 );
    		setRate( -1 );
        }
	}

	
	public Object getCustomData()
	{
		return customData;
	}

	
	public void setCustomData( Object customData )
	{
		this.customData = customData;
	}

	
	public void setRate( double rate )
	{
		this.rate = rate;
	}

	
	public double getRate()
	{
		return rate;
	}

	
	public int getCompanyId()
	{
		return companyId;
	}

	
	private void setCompanyId( int companyId )
	{
		this.companyId = companyId;
	}

	
	/**
	 * The load runs before the flag is stored, so it is governed by the previous flag value. Only
	 * calls made after this one see the new value.
	 */
	public void loadFrom( OEMessage orderMessage, boolean isChangeOrder )
	{
	    loadFrom( orderMessage );
	    
	    this.isChangeOrder .set( isChangeOrder );
	}
	
	/**
	 * A null message still runs the setters with the defaults, which resets the locate state to
	 * the unset values. The loaded original id is applied after setLastRequestId, so it replaces
	 * any value that call copied in, even with null. Example: 983="R2" and no 978 ends with orig
	 * null. Only an OEFieldLong under 994 sets the provider id.
	 */
	public void loadFrom( OEMessage orderMessage )
	{
		OEField field;
		OEMessageAccount account = null;
		String lastRequestId = null;
		String origRequestId = null;
		String loanReferenceId = null;
		int approvedQuantity = -1;
		int providerID = -1;
	    double rate = -1;
		
	    if( orderMessage!=null )
		{
			field = orderMessage.findField(983);
			if( field!=null )
				lastRequestId = field.getDataAsString();

			field = orderMessage.findField(978);
			if( field!=null )
				origRequestId = field.getDataAsString();

			field = orderMessage.findField(984);
			if( field!=null )
			{
				loanReferenceId = field.getDataAsString();
				// The raw value carries the quantity after its last '@'. Quantity and bare id are
				// parsed from the same string, so the parse order matters. Example: "C3209@300"
				// gives quantity 300 and id "C3209".
				approvedQuantity = parseQuantityFromLoanReferenceId( loanReferenceId );
				loanReferenceId = parseLoanReferenceId( loanReferenceId );
			}

			field = orderMessage.findField(1596);
			if( field!=null )
			{
				rate = field.getDataAsDouble();
			}

			field = orderMessage.findField(994);
			if( field instanceof OEFieldLong )
			{
				providerID = ((OEFieldLong)field).getInteger();
			}

            // The account is looked up by the string name, first as a display name and then as an
            // account name; an unknown name leaves the account null, which resets the tertiary
            // name and company id.
            field = orderMessage.getOEField( 24 );
            if( field!=null && field instanceof OEFieldString )
            {
                String accountName = field.getDataAsString();
                account = getAccountMessage( accountName );
            }
		}
		
		// The provider goes first so setApprovedQuantity can copy its locate id. The same loaded
		// id becomes both requested (via provider) and approved provider id.
		setAutoBorrowProvider( providerID );
		setLastRequestId( lastRequestId );
		setOrigRequestId( origRequestId );
		setLoanReferenceId( loanReferenceId );
		setApprovedQuantity( approvedQuantity );
		setApprovedProviderId( providerID );		
		setRate( rate );
        setOEAccountMessage( account );
	}
	
	
	/**
	 * Expects a non-null target; its only caller here checks that first. Fields are read through
	 * typed getters, so a tag stored with another type is treated as absent.
	 */
	public void loadFromTarget( OrderConfirmMessage target )
	{
	    OEFieldString stringField;
        OEFieldDouble doubleField;
        OEFieldLong longField;
        OEMessageAccount account = null;
        String lastRequestId = null;
        String origRequestId = null;
        String loanReferenceId = null;
        int approvedQuantity = -1;
        int providerId = -1;
        double rate = -1.0;

        stringField = target.getFieldString( 983 );
        if( stringField!=null )
            lastRequestId = stringField.getString();
        
        stringField = target.getFieldString( 978 );
        if( stringField!=null )
            origRequestId = stringField.getString();

        stringField = target.getFieldString( 984 );
        if( stringField!=null )
        {
            loanReferenceId = stringField.getString();
            approvedQuantity = parseQuantityFromLoanReferenceId( loanReferenceId );
            loanReferenceId = parseLoanReferenceId( loanReferenceId );
        }
        
        doubleField = target.getFieldDouble( 1596 );
        if( doubleField!=null )
            rate = doubleField.getDouble();

        longField = target.getFieldLong( 994 );
        if( longField!=null )
        {
            providerId = longField.getInteger();
        }
        
        // The account field's tag comes from the target itself, and its numeric value selects the
        // account from the server's collection.
        longField = target.getFieldLong( target.getAccountNumber() );
        if( longField!=null )
        {
            int accountNo = longField.getDataAsInt();
            account = getAccountMessage( accountNo );
        }
        
        setAutoBorrowProvider( providerId );
        setLastRequestId( lastRequestId );
        setOrigRequestId( origRequestId );
        setLoanReferenceId( loanReferenceId );
        setApprovedQuantity( approvedQuantity );
        setApprovedProviderId( providerId );     
        setRate( rate );
        setOEAccountMessage( account );
    }        
	

	/**
	 * The attributes under 983, 978, 984 and 24 are cast to StringAttribute, so any other type
	 * stored there throws ClassCastException. The rate is only taken from a DoubleAttribute.
	 */
	public void loadFrom( OrderAttributes orderAttributes )
	{
		StringAttribute attr;
		Object attrObj;
        OEMessageAccount account = null;
		String lastRequestId = null;
		String origRequestId = null;
		String loanReferenceId = null;
		int approvedQuantity = -1;
		int providerID = -1;
	    double rate = -1;
		
	    if( orderAttributes!=null )
		{
			attr = (StringAttribute) orderAttributes.get( 983 );
			if( attr!=null )
				lastRequestId = attr.getString();

			attr = (StringAttribute) orderAttributes.get( 978 );
			if( attr!=null )
				origRequestId = attr.getString();

			attr = (StringAttribute) orderAttributes.get( 984 );
			if( attr!=null )
			{
				loanReferenceId = attr.getString();
				approvedQuantity = parseQuantityFromLoanReferenceId( loanReferenceId );
				loanReferenceId = parseLoanReferenceId( loanReferenceId );
			}

			attrObj = orderAttributes.get( 1596 );
			if( attrObj instanceof DoubleAttribute )
				rate = ((DoubleAttribute)attrObj).getDouble();

	        attr = (StringAttribute) orderAttributes.get(24);
           	if( attr!=null )
            {
                String accountName = attr.getString();
                account = getAccountMessage( accountName );
            }
	        
			// The provider id may be stored as an integer or as a numeric string; anything else
			// leaves it at -1.
			attrObj = orderAttributes.get( 994 );
			if( attrObj instanceof IntegerAttribute )
			{
				providerID = ((IntegerAttribute)attrObj).getInteger();
			}

			// support strings for provider id
			else if( attrObj instanceof StringAttribute )
			{
				try
				{
					providerID = Integer.parseInt( ((StringAttribute)attrObj).getString() );
					// Sets the provider directly when not in a change order; setAutoBorrowProvider
					// below repeats the same lookup and also updates the requested id.
					if( !isChangeOrder.get() )
						provider = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowProvider(providerID);
				}
				catch( NumberFormatException e )
				{
					// leave provider id as -1...
				}
			}
		}
		
		setAutoBorrowProvider( providerID );
		setLastRequestId( lastRequestId );
		setOrigRequestId( origRequestId );
		setLoanReferenceId( loanReferenceId );
		setApprovedQuantity( approvedQuantity );
		setApprovedProviderId( providerID );		
		setRate( rate );
        setOEAccountMessage( account );
	}
	
	
	/**
	 * The forwarding message is tried first; if it alone makes the state approved, the UI values
	 * are skipped. Otherwise the UI values are applied over whatever the forwarding message
	 * loaded, resetting anything they lack.
	 */
	public void loadFrom( OrderConfirmRow orderData )
	{
		Object attr;
		OEMessageAccount account = null;
		String lastRequestId = null;
		String origRequestId = null;
		String loanReferenceId = null;
		int approvedQuantity = -1;
		int providerId = -1;
	    double rate = -1.0;

	    if( orderData!=null )
		{
	    	OrderConfirmMessage target = orderData.getForwardingMessage();
	    	if( target!=null )
	    	{
	    		loadFromTarget( target );
	    		if( isApproved() )
	    			return;
	    	}

			attr = orderData.getUiValue(Integer.valueOf(983));
			if( attr instanceof OEFieldString )
				lastRequestId = ((OEFieldString)attr).getDataAsString();

			attr = orderData.getUiValue(Integer.valueOf(978));
			if( attr instanceof OEFieldString )
				origRequestId = ((OEFieldString)attr).getDataAsString();

			attr = orderData.getUiValue(Integer.valueOf(984));
			if( attr instanceof OEFieldString )
			{
				loanReferenceId = ((OEFieldString)attr).getDataAsString();
				approvedQuantity = parseQuantityFromLoanReferenceId( loanReferenceId );
				loanReferenceId = parseLoanReferenceId( loanReferenceId );
			}

			// Any non-null UI value under 24 is cast to OEFieldString, so another type there
			// throws ClassCastException.
			attr = orderData.getUiValue(Integer.valueOf(24));
			if( attr!=null )
            {
                String accountName = ((OEFieldString)attr).getDataAsString();
                account = getAccountMessage( accountName );
            }

			attr = orderData.getUiValue(Integer.valueOf(1596));
			if( attr instanceof OEFieldDouble )
			{
				rate = ((OEFieldDouble)attr).getDouble();
			}

			attr = orderData.getUiValue(Integer.valueOf(994));
			if( attr instanceof OEFieldLong )
			{
				providerId = ((OEFieldLong)attr).getInteger();
			}
			// support strings for provider id
			else if( attr instanceof OEFieldString )
			{
				try
				{
					// A non-numeric string throws NumberFormatException, caught below, so the id
					// stays -1 and no provider is set.
					providerId = Integer.parseInt( ((OEFieldString)attr).getDataAsString() );
				}
				catch( NumberFormatException e )
				{
					// leave provider id as -1...
				}
			}
		}
		
		setAutoBorrowProvider( providerId );
		setLastRequestId( lastRequestId );
		setOrigRequestId( origRequestId );
		setLoanReferenceId( loanReferenceId );
		setApprovedQuantity( approvedQuantity );
		setApprovedProviderId( providerId );		
		setRate( rate );
        setOEAccountMessage( account );
	}
	
	
	/**
	 * Existing auto-borrow fields are removed first, so a state that is not approved leaves the
	 * message with none of them rather than stale values.
	 */
	public void saveTo( OEMessage orderMessage )
	{
		if( orderMessage==null )
			return;

		removeOrderAutoBorrowFields( orderMessage );

		// save the fields only on approval...
		if( isApproved() )
		{
			String lastRequestId = getLastRequestId();
			String origRequestId = getOrigRequestId();
			// Written as "<id>@<qty>" so a later loadFrom can recover the approved quantity from
			// the same field.
			String loanReferenceId = getLoanReferenceIdFormatted();
			int providerID = getApprovedProviderId();
			
			orderMessage.replaceField( new OEFieldString(983,lastRequestId) );
			orderMessage.replaceField( new OEFieldString(978,origRequestId) );
			orderMessage.replaceField( new OEFieldString(984,loanReferenceId) );
			
			// The approved provider id is written, not the requested one.
			orderMessage.replaceField( new OEFieldLong(994,providerID) );

			// and save provider rate as well
			orderMessage.replaceField( new OEFieldDouble(1596,getRate()) );

			// and save requested and obtained quantities
			orderMessage.replaceField( new OEFieldLong(1594,getRequestedQuantity()) );
			orderMessage.replaceField( new OEFieldLong(1595,getApprovedQuantity()) );
		}
	}
	

	/**
	 * Same rules as the message variant: clear first, then write only when approved, with the loan
	 * id carrying the quantity suffix.
	 */
	public void saveTo( OrderAttributes orderAttributes )
	{
		if( orderAttributes==null )
			return;

		removeOrderAutoBorrowAttributes( orderAttributes );

		// save the fields only on approval...
		if( isApproved() )
		{
			String lastRequestId = getLastRequestId();
			String origRequestId = getOrigRequestId();
			String loanReferenceId = getLoanReferenceIdFormatted();
			int providerID = getApprovedProviderId();
			
			orderAttributes.put(Integer.valueOf(983), new StringAttribute(983,lastRequestId));
			orderAttributes.put(Integer.valueOf(978), new StringAttribute(978,origRequestId));
			orderAttributes.put(Integer.valueOf(984), new StringAttribute(984,loanReferenceId));
			
			orderAttributes.put(Integer.valueOf(994), new IntegerAttribute(994,providerID));

			// and save provider rate as well
			orderAttributes.put(Integer.valueOf(1596), new DoubleAttribute(1596, getRate()) );

			// and save requested and obtained quantities
			orderAttributes.put(Integer.valueOf(1594), new IntegerAttribute(1594, getRequestedQuantity()) );
			orderAttributes.put(Integer.valueOf(1595), new IntegerAttribute(1595, getApprovedQuantity()) );
		}
	}
	
	
	/**
	 * Writes the approved values into the row's UI values, boxing numbers as Long, Double and
	 * Integer.
	 */
	public void saveTo( OrderConfirmRow orderData )
	{
		if( orderData==null )
			return;

		removeOrderAutoBorrowAttributes( orderData );

		// save the fields only on approval...
		if( isApproved() )
		{
			String lastRequestId = getLastRequestId();
			String origRequestId = getOrigRequestId();
			String loanReferenceId = getLoanReferenceIdFormatted();
			int providerID = getApprovedProviderId();
			
			orderData.setUiValue( 983, lastRequestId );
			orderData.setUiValue( 978, origRequestId );
			orderData.setUiValue( 984, loanReferenceId );
			
			orderData.setUiValue( 994, Long.valueOf(providerID) );

			// and save provider rate as well
			orderData.setUiValue( 1596, Double.valueOf(getRate()) );

			// and save requested and obtained quantities
			orderData.setUiValue( 1594, Integer.valueOf(getRequestedQuantity()) );
			orderData.setUiValue( 1595, Integer.valueOf(getApprovedQuantity()) );
		}
	}
	
	
	/**
	 * Removes the same seven tags that saveTo(OEMessage) writes.
	 */
	public static void removeOrderAutoBorrowFields( OEMessage orderMessage )
	{
		if( orderMessage!=null )
		{
			orderMessage.deleteField( 983 );
			orderMessage.deleteField( 978 );
			orderMessage.deleteField( 984 );
			orderMessage.deleteField( 994 );
			orderMessage.deleteField( 1596 );
			orderMessage.deleteField( 1594 );
			orderMessage.deleteField( 1595 );
		}
	}


	/**
	 * Removes the same seven keys that saveTo(OrderAttributes) writes.
	 */
	public static void removeOrderAutoBorrowAttributes( OrderAttributes orderAttributes )
	{
		if( orderAttributes!=null )
		{
			orderAttributes.remove(983);
			orderAttributes.remove(978);
			orderAttributes.remove(984);
			orderAttributes.remove(994);
			orderAttributes.remove(1596);
			orderAttributes.remove(1594);
			orderAttributes.remove(1595);
		}
	}


	public static void removeOrderAutoBorrowAttributes( OrderConfirmRow orderData )
	{
		//TODO: what fields to remove?
	}
	
	
	/**
	 * Reads only its arguments, not this object's state. The match ignores case; a null provider
	 * list or a null shortLocate gives false, and providers with no locate id are skipped.
	 */
	public boolean isShortLocateAutoBorrow( Vector<OEAutoBorrowProvider> providers, String shortLocate )
	{
		boolean isShortLocate = false;
		
		if( providers!=null )
		{
			for( OEAutoBorrowProvider provider : providers )
			{
				String locateId = provider.getLocateId();
				if( locateId!=null && locateId.equalsIgnoreCase(shortLocate) )
				{
					isShortLocate = true;
					break;
				}
			}
		}
		
		return isShortLocate;
	}
	
	
	// format the loan reference id provided and the quantity found into a single string to save into the server order
	private String formatLoanReferenceId( String refId, int qty )
	{
		// A null or empty id is returned unchanged, so no bare "@<qty>" is produced.
		if( refId!=null && refId.length()>0 )
			refId += "@" + Integer.toString(qty);
		
		return refId;
	}
	
	
	// parse the quantity from the loan reference id provided by the server
	// input = formatedLoanRefId	: <loanRefId>@<quantity> (e.g, C3209@300)
	//		   or originalLoanRefId	: <loanRefId> (e.g, C3209)
	// return found quantity	:  300, -1 if absent or -2 if not a number
	private int parseQuantityFromLoanReferenceId( String formattedRefId )
	{
		// -1 covers null input, no '@', and an empty suffix such as "C3209@".
		int qty = -1;

		if( formattedRefId!=null )
		{
			// The last '@' is used, so "A@B@300" yields 300.
			int index = formattedRefId.lastIndexOf("@");
			if( index!=-1 )
			{
				String qtyStr = formattedRefId.substring(index+1);
				if( qtyStr.length()>0 )
				{
					try
					{
						qty = Integer.parseInt( qtyStr );
					}
					catch( Exception e )
					{
						// A non-numeric suffix such as "C3209@x" gives -2, which isApproved treats
						// as not approved.
						qty = -2;
					}
				}
			}
		}
		
		return qty;
	}
	
	
	// parse the loan reference id provided by the server
	// input = formatedLoanRefId	: <loanRefId>@<quantity> (e.g, C3209@300)
	//		   or originalLoanRefId	: <loanRefId> (e.g, C3209)
	// return original loan ref id	: C3209
	private String parseLoanReferenceId( String formattedRefId )
	{
		String refId = formattedRefId;
		if( formattedRefId!=null )
		{
			// Cuts at the last '@', matching the quantity parse: "A@B@300" gives "A@B". A string
			// without '@' is returned as it is.
			int index = formattedRefId.lastIndexOf("@");
			if( index!=-1 )
			{
				refId = formattedRefId.substring(0, index);
			}
		}
		
		return refId;
	}
	
	
	@Override
	public String toString()
	{
		return "qty=" + approvedQuantity + " req=" + lastRequestId + " loan=" + loanReferenceId;
	}


    private void setTertiaryAccnt( String tertiaryAccntName )
    {
        this.tertiaryAccnt = tertiaryAccntName;
    }

    
    public String getTertiaryAccnt()
    {
        return tertiaryAccnt;
    }

    
	/**
	 * Tertiary name and company id always follow the account; a null account resets them to null
	 * and -1.
	 */
	public void setOEAccountMessage( OEMessageAccount accountMessage )
	{
		this.accountMessage = accountMessage;
		if( accountMessage!=null )
		{
		    setTertiaryAccnt( accountMessage.getTertiaryName() );
			setCompanyId( accountMessage.getCompanyId() );
		}
		else
		{
		    setTertiaryAccnt( null );
			setCompanyId( -1 );
		}
	}

	
	public OEMessageAccount getOEAccountMessage()
	{
		return accountMessage;
	}
	
	
	/**
	 * Display name is tried before account name. A missing collection or any exception from the
	 * lookups gives null.
	 */
	private OEMessageAccount getAccountMessage( String account )
	{
		OEMessageAccount accountMessage = null;
		OEAccountCollection collection = OEServerConnection.getAccountCollection();
		try
		{
			if( collection!=null )
			{
				accountMessage = collection.getAccountByDisplayName(account);
				// fall back to the account name when no display name matches
				if( accountMessage==null )
					accountMessage = collection.getAccountByName(account);
			}
		}
		catch( Exception e )
		{
		}
		
		return accountMessage;
	}

	
	/**
	 * Same lookup by account number; a missing collection or an exception gives null.
	 */
	private OEMessageAccount getAccountMessage( int accountNo )
	{
		OEMessageAccount accountMessage = null;
		OEAccountCollection collection = OEServerConnection.getAccountCollection();
		try
		{
			if( collection!=null )
				accountMessage = collection.getAccount( accountNo );
		}
		catch( Exception e )
		{
		}
		
		return accountMessage;
	}
}
