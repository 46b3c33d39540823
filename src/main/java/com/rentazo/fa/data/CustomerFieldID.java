package com.rentazo.fa.data;

import com.google.common.collect.ImmutableSet;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.customerfields.CFSymbolListPerCompany;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the FieldInfo for all the Customer Field Attributes that are sent to the Customer
 */
public class CustomerFieldID extends FieldID {
	/**
	 * Error indicating the server did not return the information
	 */
	public static int INFORMATION_NOT_RETURNED = 1;

	/**
	 * Shared by every instance; it stays 0 until setRestrictedID is called.
	 */
	protected static int restrictedID = 0;

	public static final int RESTRICTED_FIELD_ID = 30037;
	public static final int COMPANY_POSITION_FIELD_ID = 30050;
	public static final int SAC_RESTRICTED_FIELD_ID = 30051;
	public static final int HARD_TO_BORROW_FIELD_ID = 30055;
	public static final int EASY_TO_BORROW_FIELD_ID = 30058;
	public static final int OVERRIDE_FIELD_ID = 30059;
	public static final int BUY_RESTRICTED_FIELD_ID = 30070;
	public static final int SELL_RESTRICTED_FIELD_ID = 30071;
	public static final int SHORT_RESTRICTED_FIELD_ID = 30072;
	public static final int SWAP_RESTRICTED_FIELD_ID = 30080;
	public static final int SWAP_BUY_RESTRICTED_FIELD_ID = 30081;
	public static final int SWAP_SELL_RESTRICTED_FIELD_ID = 30082;
	public static final int SWAP_SHORT_RESTRICTED_FIELD_ID = 30083;
	public static final int SWAP_RESTRICTED_OVERRIDE_FIELD_ID = 30084;
	public static final int STARTING_SHORT_QTY_FIELD_ID = 30090;
	public static final int SHORT_LOCATEID_ID = 30091;
	public static final int MAX_LONG_TRADE_QTY_FIELD_ID = 30092;
	public static final int SAC_WHITELIST_ID = 30099;
	public static final int SHORT_LOCATE_BROKER_FIELD_ID = 30100;
	public static final int RIC_OVERRIDE_FIELD_ID = 30110;
	public static final int MontageDisplayFactor_FIELD_ID = 30111;
	public static final int SAC_ActiveBuyBrokers_FIELD_ID = 30112;
	public static final int SAC_ActiveSellBrokers_FIELD_ID = 30113;
	public static final int CUSTODIAN_FIELD_ID = 30120;
	
	public static final String SSEXCLUDE_FIELD_NAME = "SSExcludeList";
	
	/**
	 * Holds only the restriction, swap restriction, override and whitelist ids. The borrow,
	 * position, locate, broker, display and custodian ids are not in it.
	 */
	private static final ImmutableSet<Integer> restrictionRelatedFieldIds = createRestrictedFieldSet();
	
	protected CustomerFieldDataType dataType;
	protected CustomerFieldUsage usage;
	protected String action;

	private boolean subscribed = false;

	private final ArrayList<String> windowsSupported = new ArrayList<>();

	private int fieldColor = 0x00ffffff; // default white
	private int symbolColor = 0x00ffffff; // default white
	private int symbolColorTier;

	/**
	 * One definition shared across the process. It is null until setRestrictedFieldID is called.
	 */
	private static CustomerFieldID restrictedFieldID = null;

	private Class<?> realClassType;
	private Map<Integer, CustomerFieldMultiValueDef> multiValues;

	// controls printing out some information
	private final boolean doPrintCustomerFields = Boolean.getBoolean("doPrintCustomerFields");
	/**
	 * symbol lists for this field, kept separately per company
	 */
	private final CFSymbolListPerCompany symbolListPerCompany;

	protected int error;
	protected String errorDescription;

	/**
	 * Constructor.
	 */
	public CustomerFieldID() {
		// Both constructors set type 4, which is the same type isBySymbolCustomerField passes to
		// FieldIDList.get.
		setType(4);
		symbolListPerCompany = new CFSymbolListPerCompany(this);
	}

	/**
	 * Constructor.
	 */
	public CustomerFieldID(CustomerFieldDataInfo customFieldInfo) {
		// Server field ids are offset by 30000, so server field 37 becomes 30037
		// (RESTRICTED_FIELD_ID). isBySymbolCustomerField relies on this range.
		super((String) null, customFieldInfo.getFieldID() + 30000, customFieldInfo.getFieldName(), (Class) null);
		symbolListPerCompany = new CFSymbolListPerCompany(this);
		setRequestFromServer(true);
		setAction(customFieldInfo.getAction());
		// Usage must be set before the data type, because setDataType reads getUsage() and fails
		// on a null usage.
		setUsage(customFieldInfo.getUsage());
		setDataType(customFieldInfo.getDataType());
		addSupportedWindows(customFieldInfo.getSupportedWindows());
		setFieldColor(customFieldInfo.getFieldColor());
		setSymbolColor(customFieldInfo.getSymbolColor());
		setSymbolColorTier(customFieldInfo.getSymbolColorTier());
		setMultiValues(customFieldInfo.getMultiValues());
		setType(4);
	}
	
	private static ImmutableSet<Integer> createRestrictedFieldSet()
	{
		ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();
		
		builder.add( Integer.valueOf( RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SAC_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( OVERRIDE_FIELD_ID ) );
		builder.add( Integer.valueOf( BUY_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SELL_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SHORT_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SWAP_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SWAP_BUY_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SWAP_SELL_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SWAP_SHORT_RESTRICTED_FIELD_ID ) );
		builder.add( Integer.valueOf( SWAP_RESTRICTED_OVERRIDE_FIELD_ID ) );
		builder.add( Integer.valueOf( SAC_WHITELIST_ID ) );
		return builder.build();

		
	}
	
	/**
	 * The int is boxed for the lookup. Any id not in the set returns false.
	 */
	public static boolean isRestrictionRelatedFieldId( int fieldId )
	{
		return restrictionRelatedFieldIds.contains( fieldId );
	}
	
	public String getAction()
	{
		return action;
	}

	public void setAction( String action )
	{
		this.action = action;
	}

	public CustomerFieldDataType getDataType()
	{
		return dataType;
	}

	/**
	 * Picks the attribute data class from the value type. A null data type throws in the switch.
	 * Date and time map to TimeAD, while date-time maps to LongAD.
	 */
	public void setDataType( CustomerFieldDataType dataType )
	{
		this.dataType = dataType;

		// auto by field usage gets AutoByFieldAD, otherwise CustomerFieldAD wraps the real data class
		Class<?> newClassType = StringAD.class;

		switch( dataType )
		{
			case ValueNone: // do nothing
				newClassType = StringAD.class;
				break;
			case ValueString:
				newClassType = StringAD.class;
				break;
			case ValueDate:
				newClassType = TimeAD.class;
				break;
			case ValueTime:
				newClassType = TimeAD.class;
				break;
			case ValueDateTime:
				newClassType = LongAD.class;
				break;
			case ValueInteger:
				newClassType = LongAD.class;
				break;
			case ValueLong:
				newClassType = LongAD.class;
				break;
			case ValueBoolean:
				newClassType = BooleanAD.class;
				break;
			case ValueDouble:
				newClassType = DoubleAD.class;
				break;
			case ValueMulti:
				newClassType = CustomerFieldMultiValueAD.class;
				break;
		}

		// Auto-by-field fields hold their value directly in AutoByFieldAD and leave realClassType
		// unchanged. All other fields keep the value class in realClassType and are wrapped by
		// CustomerFieldAD.
		if( getUsage().isAutoByField() )
		{
			newClassType = AutoByFieldAD.class;
		}
		else
		{
			realClassType = newClassType;
			newClassType = CustomerFieldAD.class;
		}
		setClassType( newClassType );
	}

	/**
	 * Links each CustomerFieldAD back to this definition. Other attribute types, such as
	 * AutoByFieldAD, are returned unlinked.
	 */
	@Override
	public SymbolAttributeData createNewInstanceOfSAD()
	{
		SymbolAttributeData newSymbolAttributeData = super.createNewInstanceOfSAD();
		if( newSymbolAttributeData instanceof CustomerFieldAD )
		{
			((CustomerFieldAD) newSymbolAttributeData).setCustomerFieldID( this );
		}

		return newSymbolAttributeData;
	}

	public CustomerFieldUsage getUsage()
	{
		return usage;
	}

	public void setUsage( CustomerFieldUsage usage )
	{
		this.usage = usage;
	}

	/**
	 * Get the CustomerFieldID for the restricted by symbol field.
	 */
	public static CustomerFieldID getRestrictedFieldID()
	{
		return restrictedFieldID;
	}

	/**
	 * Set the CustomerFieldID for the restricted by symbol field.
	 * 
	 * @param customerFieldID Customer field id to use as restricted field id.
	 */
	public static void setRestrictedFieldID( CustomerFieldID customerFieldID )
	{
		restrictedFieldID = customerFieldID;
	}

	/**
	 * Get the id of the restricted response.
	 */

	public static int getRestrictedID()
	{
		return restrictedID;
	}

	public static void setRestrictedID( int restrictedID )
	{
		CustomerFieldID.restrictedID = restrictedID;
	}

	/**
	 * start a new symbol list for this field. Only parts of the list that arrive will be in the symbol list
	 */
	public void startNewList( CustomerFieldCompanyID companyID )
	{
		// Only this method creates a company's list. addSymbol, setConfiguredListCount and
		// stopNewList just look up an existing one, so calls made before a start are dropped.
		printCustomerField( "Customer Field List->\t" + companyID.getCompanyName() + " : " + toString() + " - list start" );

		// get rid of old one and start afresh
		CustomerFieldSymbolList customerFieldList = symbolListPerCompany.getOrCreateCustomerFieldList( companyID.getCompanyName() );
		customerFieldList.startNewList();
	}

	/**
	 * stop processing a new symbol list for this field and delete all symbols in the list that were not part of the new
	 * list
	 */
	public void stopNewList( CustomerFieldCompanyID companyID )
	{
		printCustomerField( "Customer Field List->\t" + companyID + " : " + toString() + " - list done" );

		// get rid of old ones
		CustomerFieldSymbolList customerFieldSymbolList = symbolListPerCompany.get( companyID.getCompanyName() );
		// A stop with no earlier start for this company does nothing.
		if( customerFieldSymbolList != null )
		{
			customerFieldSymbolList.stopNewList();
		}
	}

	public CustomerFieldSymbolList getSymbolList( CustomerFieldCompanyID companyID )
	{
		return symbolListPerCompany.get( companyID.getCompanyName() );
	}

	/**
	 * Add this symbol to the current symbol list for this field if it is not already there
	 */
	public void addSymbol( TSymInfo tSymInfo, CustomerFieldCompanyID companyID )
	{
		// Null symbols are ignored, and so are companies with no started list.
		if( tSymInfo != null )
		{
			CustomerFieldSymbolList customerFieldList = symbolListPerCompany.get( companyID.getCompanyName() );
			if( customerFieldList != null )
			{
				customerFieldList.add( tSymInfo );
			}
		}
	}

	/**
	 * Set the count of symbols that we are excepting to be in the list for this field
	 * 
	 * @param listCount Integer representing the number of symbols we expect to be returned.
	 */
	public void setConfiguredListCount( Integer listCount, CustomerFieldCompanyID companyID )
	{
		if( listCount != null )
		{
			CustomerFieldSymbolList customerFieldList = symbolListPerCompany.get( companyID.getCompanyName() );
			if( customerFieldList != null )
			{
				customerFieldList.setConfiguredListCount( listCount );
			}
		}
	}

	/**
	 * Return the count of symbols that the list should have had in it when we requested. Returns -1 if list
	 * size was not configured.
	 */
	public int getConfiguredListCount( CustomerFieldCompanyID companyID )
	{
		CustomerFieldSymbolList customerFieldList = symbolListPerCompany.get( companyID.getCompanyName() );
		if( customerFieldList != null )
		{
			return customerFieldList.getConfiguredListCount();
		}

		// Also -1 when no list has been started for this company.
		return -1;
	}

	/**
	 * find the default company the current company
	 * 
	 * @return home company of the master user
	 */
	private CustomerFieldCompanyID getDefaultCompany()
	{
		// Used when no company is given. It may be null, which isInSymbolList treats as not
		// listed.
		return UserData.getMasterUser().getHomeCompany();
	}

	/**
	 * return true is symbol is in the current symbol list for this field. Note: Only symbols that arrived in the list
	 * will be in the list
	 */
	public boolean isInSymbolList( SymbolData symbolData )
	{
		return isInSymbolList( symbolData, getDefaultCompany(), false );
	}

	/**
	 * return true is symbol is in the current symbol list for this field. Note: Only symbols that arrived in the list
	 * will be in the list
	 */
	public boolean isInSymbolList( SymbolData symbolData, CustomerFieldCompanyID companyID )
	{
		return isInSymbolList( symbolData, companyID, false );
	}

	/**
	 * return true is symbol is in the current symbol list for this field. Note: Only symbols that arrived in the list
	 * will be in the list
	 */
	public boolean isInSymbolList( SymbolData symbolData, CustomerFieldCompanyID companyID, boolean log )
	{
		// A null company falls back to the master user's home company. If that is also null, the
		// symbol counts as not listed.
		if( companyID == null )
		{
			companyID = getDefaultCompany();
			if( companyID == null )
			{
				if( log )
				{
					StringOut.println( "Customer Field List : " + getTitle() + ": company is null and no default available, returning false" );
				}
				return false;
			}

			if( log )
			{
				StringOut.println( "Customer Field List : " + getTitle() + ":company null using default of: " + companyID.getCompanyName() );
			}
		}

		boolean inSymbolList = false;
		CustomerFieldSymbolList customerFieldSymbolList = symbolListPerCompany == null ? null : symbolListPerCompany.get( companyID.getCompanyName() );
		if( customerFieldSymbolList != null )
		{
			inSymbolList = customerFieldSymbolList.isInSymbolList( symbolData );
			if( log )
			{
				if( inSymbolList )
				{
					StringOut.println( "Customer Field List : " + getTitle() + ":" + symbolData.getRentazoSymbol() + " was found in customer field list " );
				}
				else
				{
					StringOut.println( "Customer Field List : " + getTitle() + ":" + symbolData.getRentazoSymbol() + " was NOT found in customer field list " );
					// The list is dumped only on a miss, so the log shows what the symbol was
					// compared against.
					customerFieldSymbolList._printListCondensed( companyID.getCompanyName(), getTitle() );
				}
			}
		}
		else
		{
			if( log )
			{
				StringOut.println( "Customer Field List : " + getTitle() + " all Companies :" + symbolListPerCompany.getAllCompanies() );
				StringOut.println(
						"Customer Field List : " + getTitle() + ":" + symbolData.getRentazoSymbol() + ", Symbol list not found for company : " + companyID.getCompanyName() );
			}
		}
		return inSymbolList;
	}

	/**
	 * print the given text when customer field printing is enabled
	 */
	private void printCustomerField( String string )
	{
		if( doPrintCustomerFields )
		{
			StringOut.println( string );
		}
	}

	/**
	 * print the current list of symbols used for debugging
	 */
	public void printList( String companyName )
	{
		// A null name prints the list of every company.
		if( companyName == null )
		{
			Set<String> allCompanies = getAllCompanies();
			for( String companyID : allCompanies )
			{
				CustomerFieldSymbolList list = symbolListPerCompany.get( companyID );
				if( list != null )
				{
					list.printList( companyID, getTitle() );					
				}
			}
		}
		else
		{
			CustomerFieldSymbolList list = symbolListPerCompany.get( companyName );
			if( list != null )
			{
				list.printList( companyName, getTitle() );
			}
		}
	}

	/**
	 * return a set of all the companies that we have symbol list for
	 */
	public Set<String> getAllCompanies()
	{
		return symbolListPerCompany.getAllCompanies();
	}

	/**
	 * @return Returns the subscribed.
	 */
	public boolean isSubscribed()
	{
		return subscribed;
	}

	/**
	 * @param subscribed The subscribed to set.
	 */
	public void setSubscribed( boolean subscribed )
	{
		this.subscribed = subscribed;
	}

	/**
	 * @param windowType Add a particular window type to WIndows supported.
	 */
	public void addWindowType( String windowType )
	{
		windowsSupported.add( windowType );
	}

	/**
	 * add a list of known supported windows
	 */
	public void addSupportedWindows( List<String> supportedWindows )
	{
		// Duplicates are kept, and a null list throws.
		Iterator<String> iterator = supportedWindows.iterator();
		while( iterator.hasNext() )
		{
			String windowType = iterator.next();
			windowsSupported.add( windowType );
		}
	}

	/**
	 * @param windowType Does windows supported container a particular window type.
	 * @return true if Windows supported contains window type.
	 */
	public boolean containsWindowType( String windowType )
	{
		return windowsSupported.contains( windowType );
	}

	/**
	 * @param inObject Check to see if this object is another field id.
	 * @return true if the two objects are equal.
	 */
	@Override
	public boolean equals( Object inObject )
	{
		// Equality and hashCode use only the field id. Two definitions with the same id are
		// therefore interchangeable as map keys, whatever their type, usage or colors.
		if( this == inObject )
		{
			return true;
		}

		if( !(inObject instanceof CustomerFieldID) )
		{
			return false;
		}

		CustomerFieldID other = (CustomerFieldID) inObject;
		return getID() == other.getID();
	}

	/**
	 * @return FieldID as hashcode.
	 */
	@Override
	public int hashCode()
	{
		return getID();
	}

	/**
	 * 
	 * @param error Set the error code.
	 */
	public void setError( int error )
	{
		this.error = error;
	}

	/**
	 * 
	 * @return error code
	 */
	public int getError()
	{
		return error;
	}

	/**
	 * 
	 * @return descriptive error message.
	 */
	public String getErrorDescription()
	{
		return errorDescription;
	}

	/**
	 * 
	 * @param errorDescription Error code to description.
	 */
	public void setErrorDescription( String errorDescription )
	{
		this.errorDescription = errorDescription;
	}

	@Override
	public void subscribe( NServerConnection serverConnection, SymbolData inSymbolData, boolean doFlush )
	{
		// The subscriber registered under the name CustomerFieldPortfolio does the server-side
		// subscribe.
		CustomerFieldPortfolio customerFieldPortfolio = (CustomerFieldPortfolio) serverConnection.getUserData().getSubscriber( "CustomerFieldPortfolio" );
		customerFieldPortfolio.subscribe( null, this, serverConnection, inSymbolData, doFlush );

		//----- Subscribe the symbol now that we have subscribed the field.
		if( isSubscribed() )
		{
			// The flag is read after the portfolio call, so the symbol is marked only if this
			// field is subscribed at that point.
			inSymbolData.setFieldSubcribed( getID() );
		}
	}

	@Override
	public void unSubscribe( NServerConnection serverConnection, SymbolData inSymbolData, boolean doFlush )
	{
		CustomerFieldPortfolio customerFieldPortfolio = (CustomerFieldPortfolio) serverConnection.getUserData().getSubscriber( "CustomerFieldPortfolio" );
		// After the portfolio unsubscribe, the stored value for this user, symbol and field is
		// removed from the collection.
		customerFieldPortfolio.unSubscribe( this, serverConnection, inSymbolData, doFlush );

		//----- remove the value from the collection
		CustomerFieldCollection.getInstance().removeValueContainer( serverConnection.getUserData().getUserAndDomain(), inSymbolData.getTSymInfo(), getID() );
	}

	public void unSubscribe( NServerConnection serverConnection, TSymInfo tSymInfo )
	{
		CustomerFieldPortfolio customerFieldPortfolio = (CustomerFieldPortfolio) serverConnection.getUserData().getSubscriber( "CustomerFieldPortfolio" );
		customerFieldPortfolio.unSubscribe( this, serverConnection, tSymInfo );

		//----- remove the value from the collection
		CustomerFieldCollection.getInstance().removeValueContainer( serverConnection.getUserData().getUserAndDomain(), tSymInfo, getID() );
	}

	public void setFieldColor( String fieldColor )
	{
		int color = parseColorString( fieldColor );
		setFieldColor( color );
	}

	public void setSymbolColor( String symbolColor )
	{
		int color = parseColorString( symbolColor );
		setSymbolColor( color );
	}

	public void setSymbolColorTier( int symbolColorTier )
	{
		this.symbolColorTier = symbolColorTier;
	}

	/**
	 * Accepts hex with or without a 0x or 0X prefix; for example, "0xFF0000" gives 16711680. Null,
	 * empty or unparsable text yields the default white 0x00ffffff, with a stack trace printed for
	 * parse failures. So does a value above 7FFFFFFF, such as FFFFFFFF.
	 */
	protected static int parseColorString( String colorString )
	{
		int colorInt = 0x00ffffff;
		if( colorString != null && colorString.length() > 0 )
		{
			try
			{
				if( colorString.startsWith( HEX_START_STRING ) || colorString.startsWith( HEX_START_UPPER_STRING ) )
				{
					colorString = colorString.substring( 2 );
				}

				colorInt = Integer.parseInt( colorString, HEX_RADIX );
			}
			catch( Exception e1 )
			{
				e1.printStackTrace();
			}
		}

		return colorInt;
	}

	public int getFieldColor()
	{
		return fieldColor;
	}

	public void setFieldColor( int fieldColor )
	{
		this.fieldColor = fieldColor;
	}

	public int getSymbolColor()
	{
		return symbolColor;
	}

	public void setSymbolColor( int symbolColor )
	{
		this.symbolColor = symbolColor;
	}

	public int getSymbolColorTier()
	{
		return symbolColorTier;
	}

	public boolean isDisplayValue()
	{
		CustomerFieldCompanyID companyID = getDefaultCompany();
		return companyID == null || isDisplayValue( companyID );
	}

	public boolean isDisplayValue( CustomerFieldCompanyID companyID )
	{
		// The value is shown unless the company's list says otherwise, including when the company
		// has no list.
		boolean display = true;
		CustomerFieldSymbolList customerFieldSymbolList = symbolListPerCompany.get( companyID.getCompanyName() );
		if( customerFieldSymbolList != null )
		{
			display = customerFieldSymbolList.isDisplayValue();
		}

		return display;
	}

	public CustomerFieldMultiValueDef getMultiValue( Integer index )
	{
		return multiValues.get( index );
	}

	/**
	 * @param multiValues The multi-values to be set.
	 */
	public void setMultiValues( HashMap<Integer, CustomerFieldMultiValueDef> multiValues )
	{
		this.multiValues = multiValues;
	}

	public int multiValueSize()
	{
		// 0 when no multi-values were set.
		int returnSize = 0;

		if( multiValues != null )
		{
			returnSize = multiValues.size();
		}

		return returnSize;
	}

	/**
	 * @param attributeID The attribute id to check.
	 * @return True if field is a customer field by symbol.
	 */
	public static boolean isBySymbolCustomerField( int attributeID )
	{
		boolean isCFField = false;

		// Only ids from 30000 to 39999 are looked up, which are server ids 0 to 9999 after the
		// constructor's offset. Auto-by-field fields are excluded.
		if( attributeID >= 30000 && attributeID <= 39999 )
		{
			CustomerFieldID fieldID = (CustomerFieldID) FieldIDList.get( attributeID, 4 );
			if( fieldID != null )
			{
				if( !fieldID.getUsage().isAutoByField() )
				{
					isCFField = true;
				}
			}
		}

		return isCFField;
	}

	/**
	 * @return Class type of the real customer field data.
	 */
	public Class<?> getRealClassType() {
		// Null until setDataType runs for a field that is not auto-by-field.
		return realClassType;
	}
	
	private static final String HEX_START_STRING = "0x";
	private static final String HEX_START_UPPER_STRING = "0X";
	private static final int HEX_RADIX = 16;
}
