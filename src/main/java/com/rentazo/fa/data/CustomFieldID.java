package com.rentazo.fa.data;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertFieldID;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.customfields.AsFieldCustomFieldValueProvider;
import com.rentazo.fa.data.customfields.CustomFieldValueProvider;
import com.rentazo.fa.data.customfields.CustomFields;
import com.rentazo.fa.data.customfields.SymbolWithOrder;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.MDLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;
import com.rentazo.fa.data.oe.fields.AllOEFields;
import com.rentazo.script.scriptengine.NeoAvailableEngines;
import com.rentazo.script.scriptengine.NeoScript;
import com.rentazo.script.scriptengine.providers.PriorityValueProvider;
import com.rentazo.script.scriptengine.providers.ValueProvider;
import com.rentazo.util.StringOut;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** Custom Field Information Class 
 * Each instance holds values for one Custom Column on a table.
 * Each object of this type holds the list of fields that it is based upon
 * and also different information about the actual expression that will used to 
 * calculate the value for the object.
 *
 */
public class CustomFieldID extends FieldID {
	public enum FormatType { Decimal, Price, Integer, Percent, String }; 
	public enum AggregationType { None, Value, Count, Sum, Average, WeightedAverage, 
		Value_Target, Count_Target, Sum_Target, Average_Target,  WeightedAverage_Target }; 
		
	/**
	 * These codes are written to settings under EXPRESSION_FORMAT_STRING. Renumbering them would
	 * make saved fields load with a different format.
	 */
	private static final int FORMAT_DFLT = 0;
	private static final int FORMAT_PRICE = 1;
	private static final int FORMAT_INT = 2;
	private static final int FORMAT_PERCENT = 3;
	private static final int FORMAT_STRING = 4;

	/**
	 * These codes are written to settings under EXPRESSION_AGGREGATION_STRING, so their values
	 * must stay fixed.
	 */
	private static final int AGGR_NONE = 0;
	private static final int AGGR_VALUE = 1;
	private static final int AGGR_COUNT = 2;
	private static final int AGGR_SUM = 3;
	private static final int AGGR_AVG = 4;
	private static final int AGGR_WAVG = 5;
	private static final int AGGR_VALUE_TGT = 6;
	private static final int AGGR_COUNT_TGT = 7;
	private static final int AGGR_SUM_TGT = 8;
	private static final int AGGR_AVG_TGT = 9;
	private static final int AGGR_WAVG_TGT = 10;

	/** Only Fields that are directly supported from the server should be marked as requested fields */
	public static boolean isRequestedField( FieldID inField ){
		boolean isRequestedField = true;
		// OE log view items without market data are not server fields, so subscribe skips them
		// even when they report a server request.
		if( (inField instanceof OELogViewItem)  && !(inField instanceof OELogViewItemWithMD) ){
			isRequestedField = false;
		}
		return isRequestedField;
	}

	/** Default Constructor Method */
	public CustomFieldID( ) { super(); }
	public CustomFieldID( String inString, int inInt, String inTitle, Class<?>classObject ){ super( inString, inInt, inTitle, classObject ); }
	public CustomFieldID( String inString, int inInt, String inTitle, String classObject ){ super( inString, inInt, inTitle, classObject ); }
	public CustomFieldID( String inString, Integer inInt, String inTitle, Object classObject ){ super( inString, inInt, inTitle, classObject ); }

	/** The arithmetic operator joining the left and right operands. */
	protected ArithmeticOperator arithmeticOperator;	

	/** Getter for the arithmetic operator. */
	public ArithmeticOperator getArithmeticOperator(){ if(!haveLoaded)loadField(); return arithmeticOperator; }

	/** Setter for the arithmetic operator. */
	public void setArithmeticOperator( ArithmeticOperator inOp ){ arithmeticOperator = inOp; }

	/** The field ID's that make up this custom column. */
	protected List<FieldID> fieldList;
	
	/** Getter for field ID's. */
	public List<FieldID> getFieldList(){ if(!haveLoaded)loadField(); return fieldList; }

	/** Get name string. */
	public String getFieldName(){ if(settingsData!=null ) return settingsData.get( CustomFieldID.EXPRESSION_TITLE ); else return getTitle(); }

	/** Getter for field list entries which are really Analytics Fields.  */
	public List<AnalyticsLogViewItem> getAnalyticsFieldList() {
		if(!haveLoaded)loadField();
		return fieldList.stream()
				.filter(it -> it instanceof AnalyticsLogViewItem)
				.map(it -> (AnalyticsLogViewItem)it)
				.collect(Collectors.toList());
	}

	/** Return a list of all custom fields needed to calc this field (directly and indirectly)
	 *  PARAM: 
	 *    inCustomFields - null or list of fields already in list (returned)
	 *  RETURN: list of all custom field this value depends on.
	 */
	public ArrayList<CustomFieldID> getCustomFieldList( ArrayList<CustomFieldID> inCustomFields ){
		if(!haveLoaded)loadField();
		// The same list is passed down the recursion as the accumulator. A field is added before
		// its own dependencies are walked, so a field already in the list is never walked twice,
		// and cycles end.
		ArrayList<CustomFieldID> returnFieldList = inCustomFields!=null ? inCustomFields : new ArrayList<CustomFieldID>() ;
		if ( fieldList != null ){
			// for each field in list
			for( FieldID field: fieldList ){
				// add the field id to the list and recurse if needed
				if( field instanceof CustomFieldID && !returnFieldList.contains(field)){
					returnFieldList.add( (CustomFieldID)field );
					ArrayList<CustomFieldID> fieldCustomFieldList = ((CustomFieldID)field).getCustomFieldList( returnFieldList );
					if( fieldCustomFieldList.size() > 0 ){
						for( CustomFieldID customField: fieldCustomFieldList ){
							if( !returnFieldList.contains(customField) ){
								returnFieldList.add( customField );
							}
						}
					}
				}
			}
		}
		return returnFieldList;
	}

	/** The script which calculates the expression. */
	protected NeoScript<SymbolWithOrder> script;
	protected String scriptString = null;
	protected FormatType expressionFormat = FormatType.Decimal;
	protected AggregationType expressionAggregation = AggregationType.None;
	protected String expressionDescription;
	protected boolean stringField = false;
	protected boolean oeOnlyField = false;
	protected boolean debugMode = true;
	/** Locked Fields should Not Be changed by the user */
	protected boolean locked = false;
	/** Alert can be created based on this field */
	protected boolean alertable = false;
	
	protected boolean hasChanged = false;

	/** Getter for script. */
	public NeoScript<SymbolWithOrder> getScript(){ if(!haveLoaded)loadField(); return script; }
	
	/** Execute Script */
	public Object executeScript( SymbolWithOrder data ){ if(!haveLoaded)loadField(); return script!=null ? script.execute(data) : null; }

	/**
	 * Falls back to the raw text when the script did not parse.
	 */
	public String getExpressionString() { if(!haveLoaded) loadField(); return script != null ? script.getScriptAsText() : scriptString; }

	protected NeoScript<SymbolWithOrder> weightedAvgScript;
	protected String weightedAvgString = null;

	public NeoScript<SymbolWithOrder> getWeightedAverageScript(){ if( !haveLoaded )loadField(); return weightedAvgScript; }
	public Object executeWeightAverageScript( SymbolWithOrder data ){ if( !haveLoaded )loadField(); return weightedAvgScript != null ? weightedAvgScript.execute(data) : null; }
	public String getWeightedAverageExpressionString() { if(!haveLoaded) loadField(); return weightedAvgScript != null ? weightedAvgScript.getScriptAsText() : weightedAvgString; }

	/** Description Name for this field */
	public String getExpressionDescription() { return expressionDescription; }
	public void setExpressionDescription(String description) { expressionDescription = description; }

	public static String EVENT_STRING = "CustomFieldChange";
	public static String EVENT_DELETE_STRING = "CustomFieldDelete";
	public static String SYSTEM_FIELD_STRING = "rentazo"; 
	private static Boolean saveAsSystem = Boolean.getBoolean("SystemCustomFields");

	/**return the fields userid if set up, otherwise return the name of the field
	 *  If the system option to create system field is set then return the 
	 *  user id as rentazo and the name of the field. 
	 */
	private String getFieldSaveName() {
		// A field with no script text, where either the field list or the script is missing, is
		// saved under its bare title. Expression fields get an owner prefix: the system name, the
		// owner part of an existing settings name, or the master user's ID. Example: a settings
		// name of "user1.MyCol" is kept as is.
		if ( (fieldList == null || script == null) && scriptString == null ) {
			return getTitle();
		} else {
			if (saveAsSystem) {
				return SYSTEM_FIELD_STRING+"."+getTitle();
			} else {
				if (null == settingsData)
					return UserData.getMasterUser().getUserID()+"."+getTitle();
				String list = settingsData.getName();
				// A dot at position 0 does not count as an owner prefix.
				if (list.indexOf('.') > 0)
					return list;
				else
					return UserData.getMasterUser().getUserID()+"."+getTitle();
			}
		}
	}

	/** Set the expression of this custom field. */
	public void setExpression( String inString ) {
		loadExpressionFromString( inString );

	}

	/** set Expression Format for new Value. */
	public void setExpressionFormat( int inFormat ){
		// Any code outside 0..4 loads as Decimal. getExpressionFormatAsInt maps back, so a known
		// code survives a save and load unchanged.
		switch( inFormat ){
		case FORMAT_PRICE:
			expressionFormat = FormatType.Price;
			break;
		case FORMAT_INT:
			expressionFormat = FormatType.Integer;
			break;
		case FORMAT_PERCENT:
			expressionFormat = FormatType.Percent;
			break;
		case FORMAT_STRING:
			expressionFormat = FormatType.String;
			break;
		case FORMAT_DFLT:
		default:
			expressionFormat = FormatType.Decimal;
			break;
		}
	}

	/** get Expression Format. */
	public FormatType getExpressionFormat(){
		if(!haveLoaded)loadField();
		return expressionFormat;
	}

	/** get Expression Format as Int. */
	public int getExpressionFormatAsInt(){
		if(!haveLoaded)loadField();
		int returnInt = FORMAT_DFLT;
		switch( expressionFormat ){
		case Price:	
			returnInt = FORMAT_PRICE;
			break;
		case Integer:
			returnInt = FORMAT_INT;
			break;
		case Percent:
			returnInt = FORMAT_PERCENT;
			break;
		case String:
			returnInt = FORMAT_STRING;
			break;
		case Decimal:
		default:
			returnInt = FORMAT_DFLT;
			break;
		}
		return returnInt;
	}

	
    /** Set Aggregation type for value. */
    public void setExpressionAggregationType( int aggregationInt ){
        switch( aggregationInt ) {
        case AGGR_NONE:
            expressionAggregation = AggregationType.None;
            break;
        case AGGR_VALUE:
            expressionAggregation = AggregationType.Value;
            break;
        case AGGR_COUNT:
            expressionAggregation = AggregationType.Count;
            break;
        case AGGR_SUM:
            expressionAggregation = AggregationType.Sum;
            break;
        case AGGR_AVG:
            expressionAggregation = AggregationType.Average;
            break;
        case AGGR_WAVG:
            expressionAggregation = AggregationType.WeightedAverage;
            break;
        case AGGR_VALUE_TGT:
            expressionAggregation = AggregationType.Value_Target;
            break;
        case AGGR_COUNT_TGT:
            expressionAggregation = AggregationType.Count_Target;
            break;
        case AGGR_SUM_TGT:
            expressionAggregation = AggregationType.Sum_Target;
            break;
        case AGGR_AVG_TGT:
            expressionAggregation = AggregationType.Average_Target;
            break;
        case AGGR_WAVG_TGT:
            expressionAggregation = AggregationType.WeightedAverage_Target;
            break;
        // An unknown code only logs and leaves the previous aggregation in place.
        default:
            StringOut.println( "setExpressionAggregationType: Invalid value passed: "+aggregationInt);
            break;
        }
    }
    
	/** get Aggregation type for value. */
	public AggregationType getExpressionAggregationType() {
		if(!haveLoaded)loadField();
		return expressionAggregation;
	}
	
	/** get Aggregation type for value as Int. */
	public int getExpressionAggregationTypeAsInt( ) {
		if(!haveLoaded)loadField();
		int returnInt;
		switch( expressionAggregation ){
			case Value:				returnInt = AGGR_VALUE; break;
			case Count:				returnInt = AGGR_COUNT; break;
			case Sum:				returnInt = AGGR_SUM; break;
			case Average: 			returnInt = AGGR_AVG; break;
			case WeightedAverage: 	returnInt = AGGR_WAVG; break;
			case Value_Target:		returnInt = AGGR_VALUE_TGT; break;
			case Count_Target:		returnInt = AGGR_COUNT_TGT; break;
			case Sum_Target:		returnInt = AGGR_SUM_TGT; break;
			case Average_Target:	returnInt = AGGR_AVG_TGT; break;
			case WeightedAverage_Target:	returnInt = AGGR_WAVG_TGT; break;
			// None and any unmatched value save as AGGR_NONE.
			default:				returnInt = AGGR_NONE; break;
		}
		return returnInt;
	}

	/** Setter for Current Weighted Average Expression */
	public void setWeightedAverageFormulaExpression( String inString ){
		loadWeightedAverageExpressionFromString( inString );

	}

	/** Settings keys for fields defined by a left operand, a right operand and an operator. */
	protected static final String LEFT_STRING = "Left";
	protected static final String LEFT_CONSTANT_STRING = "LeftConst";
	protected static final String RIGHT_STRING = "Right";
	protected static final String RIGHT_CONSTANT_STRING = "RightConst";
	protected static final String OPERATOR_STRING = "Op";

	public static final String EXPRESSION_STRING = "Expression";
	public static final String EXPRESSION_FORMAT_STRING = "ExpressionFormat";
	public static final String EXPRESSION_AGGREGATION_STRING = "ExpressionAgg";
	public static final String EXPRESSION_WEIGHTEDAVG_STRING = "ExpressionWgtAvg";
	public static final String EXPRESSION_TITLE = "ExpressionTitle";
	public static final String EXPRESSION_DESCRIPTION_STRING = "ExpressionDescription";
	public static final String EXPRESSION_LOCKED_STRING = "ExpressionLocked";
	public static final String EXPRESSION_ALERTABLE_STRING = "Alertable";



	/**
	 * Taken once from the default locale when the class loads. Names built with the "Currency"
	 * word depend on the locale in force at that time.
	 */
	protected static final String currencyTo = DecimalFormatSymbols.getInstance().getCurrencySymbol();
	protected static final String currencyFrom = "Currency";
	protected static final String dollarFrom = "Dollar";

	/**
	 * These two arrays are parallel by index and are applied in index order, each replacement
	 * working on the result of the ones before it. In a "$" locale the currency entry comes first,
	 * so "Price$" becomes "PriceCurrency" and not "PriceDollar", and it maps back to "Price$".
	 */
	protected static final String ConvertTo[] = 	{ currencyTo, 		"+", 		"-", 			"%", 		" ", 		"/", 		"#", 		"$", 		"@", 		"&", 			"(", 			")", 			"{", 			"}", 			"[", 			"]" };
	protected static final String ConvertFrom[] = { currencyFrom, 	"Plus", 	"Minus", 		"Percent", 	"__", 		"Slash", 	"Number",	"Dollar",	"AT",		"_and_", 		"OpenPren", 	"ClosePren", 	"OpenBrace", 	"CloseBrace",	"OpenBracket", 	"CloseBracket"};


	/** 
	 *The left, right and operator fields that are required for this custom field.
	 * <p>These will be null and not used if the expression is set. 
	 */
	protected FieldID leftOperand;

	protected FieldID rightOperand;
	

	public void setDebugMode( boolean inBool ) { debugMode = inBool; }

	public boolean getDebugMode( ) { return( debugMode ); }
	
	/** Return true if this is a system field. */
	public boolean isSystemField( ) { return(SYSTEM_FIELD_STRING.equalsIgnoreCase( getSettingsUserName())); }
	/** Return true if this is a User field (by owner). For master-user custom fields, need to consider system fields also.*/
	public boolean isUserField( ) {
		boolean result = false;
		String uname = getSettingsUserName();
		// A field with no owner prefix counts as the current user's.
		if( uname == null || uname.equalsIgnoreCase( UserData.getMasterUser().getUserID() ) )
			result = true;
		return( result );
	}	
	/** Return true if this field is owned by another user and is not a system field. */
	public boolean isOtherUserField( ) {
		boolean result = false;
		String uname = getSettingsUserName();

		// Needs an owner prefix that is neither the master user's ID nor the system name.
		if( uname != null && !uname.equalsIgnoreCase( UserData.getMasterUser().getUserID() ) && !this.isSystemField() )
			result = true;
		return( result );
	}	

	/** Return the User name this field is for. */
	public String getSettingsUserName(){ 
		String returnString = null; 
		if( settingsData != null ) {
			String lname = settingsData.getName();		
			// The owner is the text before the first dot, so "user1.MyCol" gives "user1". A name
			// with no owner prefix gives null.
			if (lname.indexOf('.') > 0)
				returnString = lname.substring(0, lname.indexOf('.'));
		} 
		return( returnString );
	}

	/** Setter for locked */
	public void setLocked( boolean state ) { 
		locked = state; 
	}

	/** Getter for locked */
	public boolean isLocked( ){ 	
		// In system-save mode nothing reports as locked, so system fields stay editable. saveField
		// then stores them as locked.
		if (saveAsSystem)
			return false;
		else
			return( locked ); 
	}

	/** Setter for alertable */
	public void setAlertable( boolean state ) { alertable = state; }
	/** Getter for alertable */
	public boolean isAlertable( ){ return( alertable ); }

	/** Is Script Valid.
	 * true if script has been loaded.
	 */
	public boolean isScriptValid(){
		return( script != null );
	}
	
	/** Setter for Left operand field ID. */
	public void setLeftOperand( FieldID inField ){ leftOperand = inField; }

	/** Getter for Left operand field ID. */
	public FieldID getLeftOperand(){ if(!haveLoaded)loadField(); return leftOperand; }
	
	/** Setter for Right operand field ID and const. */
	public void setRightOperand( FieldID inField ){ rightOperand = inField; }
	
	/** Getter for Right field ID and const. */
	public FieldID getRightOperand(){ if( !haveLoaded )loadField(); return( rightOperand ); }

	/** Create the settings field for saving the expression data. */
	protected SettingsData settingsData;
	/** Getter for the settings file data for this expression file. */
	public SettingsData getSettingsData(){ return settingsData; }
	/** Setter for the settings file data for this expression file. */
	public void setSettingsData( SettingsData inData ){ settingsData = inData; }

	/** Public method for deleting the field.
	 * Normally the delete field is through the settings data object.
	 */
	public void deleteField(){
		DataSource myDataSource = UserData.getMasterUser();
		myDataSource.deleteSetting( settingsData );
		// Only deletion sets the changed flag here; saveField leaves it alone.
		hasChanged = true;
	}

	/** Public method for saving the field.
	 * Normally the save field is through the settings data object.
	 */
	public void saveField(){
		// A new settings object is built on every save and replaces settingsData at the end.
		SettingsData myData = new SettingsData( 4, getFieldSaveName() );
		
		/** Check which type of custom field is saved:
		 * an operand pair or an expression field.
		 * An expression field has a script and a list of fields,
		 * or at least an expression string.
		 **/
		if ( (fieldList == null || script == null) &&  scriptString == null) {
			if ( leftOperand != null ) {
				myData.put(LEFT_STRING, leftOperand.getTitle());
				//for constant operands also save the constant value.
				if (leftOperand instanceof ConstantField) {
					double constant = ((ConstantField)leftOperand).getConstantValue();
					myData.put(LEFT_CONSTANT_STRING, Double.toString(constant));
				}
			}
			if ( rightOperand != null ) {
				myData.put( RIGHT_STRING, rightOperand.getTitle());
				//for constant operands also save the constant value.
				if (rightOperand instanceof ConstantField) {
					double constant = ((ConstantField)rightOperand).getConstantValue();
					myData.put(RIGHT_CONSTANT_STRING, Double.toString(constant));
				}
			}
			if ( arithmeticOperator != null)
				myData.put(OPERATOR_STRING, arithmeticOperator.toString());
		} else {
			myData.put(EXPRESSION_TITLE, getTitle());
			myData.putInt(EXPRESSION_FORMAT_STRING, getExpressionFormatAsInt());
			myData.putInt(EXPRESSION_AGGREGATION_STRING, getExpressionAggregationTypeAsInt() );
			myData.put(EXPRESSION_DESCRIPTION_STRING, getExpressionDescription());
			if ( script != null)
				myData.put(EXPRESSION_STRING, script.getScriptAsText());
			else
				myData.put(EXPRESSION_STRING, scriptString);

			// The locked flag is written only in system-save mode. Otherwise the key is absent and
			// loads as false.
			if ( saveAsSystem) {
				myData.putBoolean(EXPRESSION_LOCKED_STRING, true);
			}

			// Written only when true; a missing key loads as false.
			if ( alertable)
				myData.putBoolean( EXPRESSION_ALERTABLE_STRING, alertable);

			String stringData = getWeightedAverageExpressionString();
			// Stored as an empty string rather than left out when there is no weighted expression.
			myData.put(EXPRESSION_WEIGHTEDAVG_STRING, (stringData != null) ? stringData : "" );
		}
		DataSource myDataSource = UserData.getMasterUser();
		myDataSource.saveSetting( myData );
		// set field wrapper with new setting data file (it may have changed!)
		setSettingsData(myData);
	}


	/** Override the default implementation of equals().
	 * </p>This will return true if the input object is also a custom field
	 * and the IDs are equal.
	 */
	@Override
	public boolean equals( Object inObject ){
		// Equality and hash use only getID(), so two instances with the same ID count as the same
		// field. The contains and distinct calls in this class depend on that.
		if ( this==inObject ) return true;
		if ( !(inObject instanceof CustomFieldID) ) return false;

		CustomFieldID tmp = (CustomFieldID)inObject;
		return ( getID() == tmp.getID() );

	}

	/** Override the default implementation of hashcode().
	 *  PARAM: 
	 *    void
	 *  RETURN:  the ID of the current object
	 */
	@Override
	public int hashCode() {
		return getID();
	}

	
	/**
	 * Also turns debug mode back on, which is its initial value.
	 */
	public void resetLoaded() {
		resetLoaded(true);
		setDebugMode(true);
	}
	
	/** Helper method for resetting loaded to false for this field. 
	 * At the top level the custom fields this field depends on
	 * are reset as well.
	 * PARAM: 
	 *    inTopLevel - should this field pass on the reset request
	 *  RETURN: void
	 */
	private void resetLoaded( boolean inTopLevel ) {
		// reset all custom fields this field depends on.
		if ( (inTopLevel) ) {
			// Dependencies are collected before haveLoaded is cleared. This call loads this field
			// first if it is not loaded. Nested resets pass false, so each dependency clears only
			// its own flag.
			ArrayList<CustomFieldID> fieldIDList = getCustomFieldList(null);
			if ( fieldIDList != null ) {
				for( CustomFieldID customField: fieldIDList ){
					customField.resetLoaded( false );
				}
			}
		}
		// The next getter that checks haveLoaded reloads the definition from settingsData.
		haveLoaded = false; 
	}

	public boolean getHasChanged()
	{
		return hasChanged;
	}
	
	protected boolean haveLoaded = false;
	/** A circular reference exists if this loadField() causes an infinite loop
	 * in the reference chain.
	 */
	protected boolean circularReference = false;
	
	/** Is a circular reference has been loaded.
	 * </p>This is required to prevent costly stack overflows caused
	 * by infinite loop caused by Circular references caused by
	 * instances where the definition for a custom field contains
	 * that field or references that field in a any of its sub-field
	 * definitions
	 */
	public boolean isCircularReference() {
		if( !haveLoaded ) loadField();
		return ( circularReference );
	}
	
	public void setHasChanged( boolean status )
	{
		hasChanged = status;
	}
	

	/** Load the field definition. */
	public void loadField() {
		if ( settingsData != null ) {
			String tempExpression = settingsData.get(EXPRESSION_STRING);
			if ( tempExpression != null ) {
				// These flags are worked out from the raw text before parsing, so they are set
				// even when the script fails to parse.
				setTimeDependent( isTimeDependent( tempExpression ) );
				setUseCacheToString( isUseCacheToString( tempExpression ) );
				setNeedsPeriodicUpdate( needsPeriodicUpdate( tempExpression ) );
				loadExpressionFromString(tempExpression);
				setExpressionFormat( settingsData.getInt(EXPRESSION_FORMAT_STRING, FORMAT_DFLT) ); 
				setExpressionAggregationType( settingsData.getInt(EXPRESSION_AGGREGATION_STRING, AGGR_NONE) );
				setLocked( settingsData.getBoolean(EXPRESSION_LOCKED_STRING, false) );
				setAlertable( settingsData.getBoolean(EXPRESSION_ALERTABLE_STRING, false) );
				setExpressionDescription( settingsData.get(EXPRESSION_DESCRIPTION_STRING));
				// A weighted-average aggregation with no stored weighted expression is dropped
				// back to None rather than kept without a weight script.
				if ( (expressionAggregation == AggregationType.WeightedAverage) || (expressionAggregation == AggregationType.WeightedAverage_Target) ) {
					String weightedExpression = settingsData.get(EXPRESSION_WEIGHTEDAVG_STRING);
					if ( weightedExpression != null ) {
						loadWeightedAverageExpressionFromString( weightedExpression );
					} else {
						setExpressionAggregationType( AGGR_NONE );
					}
				}
			} else {
				String tempLeft = settingsData.get(LEFT_STRING);
				fieldList = new ArrayList<FieldID>();
				
				if ( tempLeft != null ) {
					leftOperand = FieldIDList.get(tempLeft);
					// The constant name overrides the list lookup. Each load builds a new
					// ConstantField from the saved value, and the value is 0 when its key is
					// missing.
					if ( ConstantField.getConstantName().equals(tempLeft) ) {
						leftOperand = new ConstantField();
						double constant = settingsData.getDouble(LEFT_CONSTANT_STRING, 0);
						((ConstantField)leftOperand).setConstantValue(constant);
						FieldIDList.put(leftOperand, 2);
					}
					fieldList.add(leftOperand);
				}

				String tempRight = settingsData.get(RIGHT_STRING);
				if ( tempRight != null ) {
					rightOperand = FieldIDList.get(tempRight);
					if ( ConstantField.getConstantName().equals(tempRight) ) {
						rightOperand = new ConstantField();
						double constant = settingsData.getDouble(RIGHT_CONSTANT_STRING, 0);
						((ConstantField)rightOperand).setConstantValue(constant);
						FieldIDList.put(rightOperand, 2);
					}
					fieldList.add(rightOperand);
				}

				String tempOperator = settingsData.get( OPERATOR_STRING );
				if ( tempOperator != null ) {
					arithmeticOperator = ArithmeticOperator.create( tempOperator );
				}
			}
		}
		// Set before getCustomFieldList below, because that call runs loadField again whenever
		// haveLoaded is false; without it this method would recurse into itself without end.
		haveLoaded = true;

		//first check if this field has a circular reference
		ArrayList<CustomFieldID> customFieldList = getCustomFieldList(null);
		// This field appears in its own dependency list only when a chain of custom fields leads
		// back to it. The contains checks in getCustomFieldList end the walk, so the cycle is
		// recorded here instead of overflowing the stack.
		if ( customFieldList.contains(this) )
			circularReference = true;
		
		//now loop through all lower levels and check if they are timedependent
		if ( !isTimeDependent() ) {
			for( CustomFieldID field: customFieldList ){
				if ( field.isTimeDependent() ) {
					setTimeDependent(true);
					break;
				}
			}
		}

		if ( !isNeedsPeriodicUpdates() ) {
			for( CustomFieldID field: customFieldList ){
				if ( field.isNeedsPeriodicUpdates() ) {
					setNeedsPeriodicUpdate(true);
					break;
				}
			}
		}
	}

	/** Determine whether this entire column needs to be requested from the server,
	 * i.e. whether any of the fields it is based upon must be requested from the server.
	 * Without a usable field list the left and right operands are checked.
	 */
	@Override
	public boolean getRequestFromServer() {
		boolean thisField = false;

		//loop through all dependant fields to see if any of them need to be requested
		if ( getFieldList() != null && fieldList.size() > 0 && !isCircularReference() ) {
			for( FieldID field: fieldList ){
				if( field != null ) {
					if( field.getRequestFromServer() ) {
						thisField = true;
						break;
					} else if( field instanceof AlertFieldID) {
						FieldID clientField = ((AlertFieldID)field).getClientField();
						if( clientField != null ) {
							if( clientField.getRequestFromServer() ) {
								thisField = true;
								break;
							}
						}
					}
				}
			}
		} else {
			if ( getLeftOperand() != null ) {
				if ( getLeftOperand().getRequestFromServer() ) {
					thisField = true;
				}
			}

			if ( getRightOperand() != null ) {
				if ( getRightOperand().getRequestFromServer() ) {
					thisField = true;
				}
			}
		}
		return( thisField );
	}


	/**
	 * Subscribe all server-side fields for this column;
	 * fields that are not directly supported by the server are skipped.
	 */
	@Override
	public void subscribe( NServerConnection connection, SymbolData inSymbolData, boolean doFlush ) {
	
		// Subscribe the underlying fields (unless calculated)
		if ( fieldList != null && fieldList.size() > 0 ) {
			for( FieldID field: fieldList ){
				// Alert fields are only reached when the first test fails, so an alert field that
				// is itself requested is subscribed directly.
				if ( field != null && field.getRequestFromServer() && isRequestedField(field) ) {
					inSymbolData.subscribeFID( field );
				} else if( field instanceof AlertFieldID) {
					FieldID clientField = ((AlertFieldID)field).getClientField();
					if( clientField != null ) {
						if( clientField.getRequestFromServer() ) {
							inSymbolData.subscribeFID( clientField );
						}
					}
				}
			}
		} else {
			if ( getLeftOperand() != null ) {
				if ( getLeftOperand().getRequestFromServer() ) {
					getLeftOperand().subscribe( connection, inSymbolData, doFlush );
				}
			}

			if ( getRightOperand() != null ) {
				if ( getRightOperand().getRequestFromServer() ) {
					getRightOperand().subscribe( connection, inSymbolData, doFlush );
				}
			}
		}

		// The column is marked as subscribed even when none of its underlying fields needed a
		// server subscription.
		inSymbolData.setFieldSubcribed( getID() );
	}

	
	/** Parse the expression script and collect the fields it is based upon. */
	protected void loadExpressionFromString( final String expression) {
		try {
			// Stored before parsing, so getExpressionString can still return the text when parsing
			// fails.
			scriptString = expression;
			script = CustomFields.instance().createScript( NeoAvailableEngines.JEXL, expression );
			List<ValueProvider<SymbolWithOrder>> fields = script.getValueProviders();

			// PriorityValueProvider entries are expanded into their alternatives, so fields from
			// every alternative are collected. distinct relies on FieldID equality.
			this.fieldList = fields.stream()
					.map( this::flattenField )
					.flatMap( Collection::stream)
					.filter( field -> field instanceof CustomFieldValueProvider )
					.map( field -> (CustomFieldValueProvider)field )
					.map( customField -> customField.getField() )
					.distinct()
					.collect( Collectors.toList() );
			
			this.asFieldList = fields.stream()
					.map( this::flattenField )
					.flatMap( Collection::stream)
					.filter( field -> field instanceof AsFieldCustomFieldValueProvider )
					.map( field -> (AsFieldCustomFieldValueProvider)field )
					.map( customField -> customField.getField() )
					.distinct()
					.collect( Collectors.toList() );
		} catch( Exception e ) {
			script = null;
			if( expression != null && !expression.isEmpty() ) {
				scriptString = expression;
			}
			// After a failed parse, both lists are empty and immutable, so the field depends on
			// nothing.
			this.fieldList = ImmutableList.of();
			this.asFieldList = ImmutableList.of();
			StringOut.println( "[Custom Field  - "+ getFieldName() + "]  Error Reading Expression: \"" + expression + "\" - " + e.getMessage() );
			StringOut.printException(e);
		}
	}

	/**
	 * Only one level is expanded; a priority provider nested inside another is kept as a single
	 * entry.
	 */
	protected List<ValueProvider<SymbolWithOrder>> flattenField(ValueProvider<SymbolWithOrder> field) {
		return field instanceof PriorityValueProvider ?
				( (PriorityValueProvider<SymbolWithOrder>)field ).getValueProviders() :
				ImmutableList.of( field ) ;
	}

	/** Parse the weighted average script. */
	protected void loadWeightedAverageExpressionFromString( final String inString) {
		try {
			weightedAvgScript = CustomFields.instance().createScript( NeoAvailableEngines.JEXL, inString );
			List<ValueProvider<SymbolWithOrder>> fields = weightedAvgScript.getValueProviders();

			List<FieldID> combined = new ArrayList<FieldID>();
			if ( this.fieldList != null ) combined.addAll( this.fieldList );
			combined.addAll( fields.stream()
					.map( this::flattenField )
					.flatMap( Collection::stream)
					.filter( field -> field instanceof CustomFieldValueProvider )
					.map( field -> (CustomFieldValueProvider)field )
					.map( customField -> customField.getField() )
					.collect( Collectors.toList() ) );
			this.fieldList = combined.stream().distinct().collect( Collectors.toList() );
		} catch( Exception e ) {
			weightedAvgScript = null;
			if( inString != null && !inString.isEmpty() ) {
				weightedAvgString = inString;
			}
			StringOut.println( "[Custom Field] Error Reading Weighted Average: \"" + inString + "\" - " + e.getMessage() );
		}
	}

	/** this method will return all the field that match the name inputed . 
	it will look for field in the field list, OE Fields and Analytics Fields
	 */
	public static Collection<MappedCustomField> getFieldIDsFromName( String fieldName ) {
		List<CustomFieldID.MappedCustomField> fieldList = new ArrayList<>();
		
		List<String> possibleFieldNames = getAllPossibleSysbemFieldNames(fieldName);
		for (String possibleFieldName : possibleFieldNames) {
			FieldID field = FieldIDList.get(possibleFieldName);
			FieldID oeField = AllOEFields.getLogViewItem(possibleFieldName);
			com.rentazo.fa.data.analytics.AnalyticsField analytic = AnalyticsFactory.getInstance().getFieldDefinitionForName(possibleFieldName);
			// A new AnalyticsLogViewItem is built on every call for each matching analytics
			// definition.
			FieldID analyticField = (analytic!=null) ? new AnalyticsLogViewItem(analytic):null;

			if ( field != null && !containsField(fieldList, field)) {
				fieldList.add( new CustomFieldID.MappedCustomField(fieldName, field) );
			}
			if ( oeField != null && !containsField(fieldList, oeField) ) {
				// Market-data OE log items are never offered as matches.
				if (!(oeField instanceof MDLogViewItem)) {
					fieldList.add( new CustomFieldID.MappedCustomField(fieldName, oeField) );
				}
			}
			if ( analyticField != null && !containsField(fieldList, analyticField) ) {
				fieldList.add( new CustomFieldID.MappedCustomField(fieldName, analyticField) );
			}
		}

		return fieldList;
	}

	private static boolean containsField( List<MappedCustomField> list, FieldID field ) {
		return list.stream().anyMatch( mapped -> mapped.getField().equals( field ) );
	}

	/** Return the first alert field matching one of the possible names, mapped to the input name. */
	public static MappedCustomField getMappedAlertFieldIdFromName( String fieldName) {
		List<String> possibleFieldNames = getAllPossibleSysbemFieldNames(fieldName);
		for (String possibleFieldName : possibleFieldNames) {
			AlertField field = AlertFieldCollection.instance().getFieldFromName(possibleFieldName);
			if ( field != null) {
				return  new CustomFieldID.MappedCustomField( fieldName, new AlertFieldID( field ) );
			}
		}
		return null;
	}

	public static AlertField getAlertFieldIdFromName( String fieldName ) {
		List<String> possibleFieldNames = getAllPossibleSysbemFieldNames(fieldName);
		for (String possibleFieldName : possibleFieldNames) {
			AlertField field = AlertFieldCollection.instance().getFieldFromName(possibleFieldName);
			if ( field != null) {
				return field;
			}
		}
		return null;
	}

	
	public static class MappedCustomField {
		private final String expressionFieldName;
		private final FieldID field;

		public MappedCustomField( String expressionFieldName, FieldID field) {
			this.expressionFieldName = expressionFieldName;
			this.field = field;
		}

		public String getExpressionFieldName() {
			return expressionFieldName;
		}

		public FieldID getField() {
			return field;
		}

		@Override
		public String toString() {
			return expressionFieldName+"->"+field.toString();
		}
	}

	/**
	 * Turns an expression name back into a system name. For example "_52Wk__High" becomes "52Wk
	 * High", and "PercentChg" becomes "%Chg". An empty name is returned unchanged, and a null name
	 * throws NullPointerException.
	 */
	public static String getSystemFieldName( String inExpressionFieldName ) {
		String returnString = inExpressionFieldName;
		if( inExpressionFieldName.length() > 0 ) {
			if ( inExpressionFieldName.charAt(0) == '_' ) {
				returnString = inExpressionFieldName.substring(1);
			}

			// String.replace removes every occurrence of the suffix, not only one at the end.
			returnString = returnString.replace(AS_FIELD_SUFFIX, "" );

			for( int i = 0; i < ConvertTo.length; i++ )  {
				if( returnString.contains(ConvertFrom[i]) ) {
					returnString = returnString.replace(ConvertFrom[i], ConvertTo[i] );
				}
			}
		}
		return returnString;
	}

	private static String getCurrencyAsDollarFieldName( String inExpressionFieldName ){
		String returnString = inExpressionFieldName;
		if( inExpressionFieldName.length() > 0 ) {
			if ( returnString.contains(currencyFrom) ) {
				returnString = returnString.replace(currencyFrom, "$" );
			}
		}
		return returnString;
	}

	private static String getDollarAsSystemCurrencdName( String inExpressionFieldName ){
		String returnString = inExpressionFieldName;
		if( inExpressionFieldName.length() > 0 ) {
			if ( returnString.contains(dollarFrom) ) {
				returnString = returnString.replace(dollarFrom, currencyTo );
			}
		}
		return getSystemFieldName( returnString );
	}
	
	/**
	 * Candidate names in priority order: the name as given, its system form, "Currency" read as
	 * "$", and "Dollar" read as the locale currency symbol. distinct keeps the first copy, so
	 * lookups try the raw name first.
	 */
	public static List<String> getAllPossibleSysbemFieldNames( String inExpressionFieldName ) {
		List<String> fields = new ArrayList<>();
		fields.add( inExpressionFieldName );
		fields.add( getSystemFieldName( inExpressionFieldName ) );
		fields.add( getCurrencyAsDollarFieldName( inExpressionFieldName ) );
		fields.add( getDollarAsSystemCurrencdName( inExpressionFieldName ) );
		return fields.stream().distinct().collect( Collectors.toList() );
	}
	
	/**
	 * Results are cached by system name. The mapping depends only on the tables above, which are
	 * fixed once the class loads.
	 */
	private static HashMap<String,String> sysFieldToExpField = new HashMap<String,String>(64);

	/**
	 * Reverse of getSystemFieldName. For example "Bid Size" becomes "Bid__Size", and "52Wk High"
	 * becomes "_52Wk__High". A null name is returned as null, and an empty name is returned
	 * unchanged without being cached.
	 */
	public static String getExpressionFieldName(String inSystemFieldName) {
		String returnString = inSystemFieldName;
		if (inSystemFieldName != null)
		{
			if (sysFieldToExpField.containsKey(inSystemFieldName))
			{
				returnString = sysFieldToExpField.get(inSystemFieldName);
			}
			else if (inSystemFieldName.length() > 0) {
				// Fields names starting with numbers need a prepended underscore (e.g. search on volume >= 10000)
				if ((inSystemFieldName.charAt(0) >= '0') && (inSystemFieldName.charAt(0) <= '9')) {
					returnString = '_' + inSystemFieldName;
				}

				returnString = returnString.replace(AS_FIELD_SUFFIX, "" );

				for (int i = 0; i < ConvertTo.length; i++) {
					if (returnString.contains(ConvertTo[i])) {
						returnString = returnString.replace(ConvertTo[i], ConvertFrom[i]);
					}
				}

				sysFieldToExpField.put(inSystemFieldName, returnString);
			}
		}
		return returnString;
	}

	private boolean timeDependent = false;

	public boolean isTimeDependent() {
		return timeDependent;
	}

	private void setTimeDependent( boolean timeDependent ) {
		this.timeDependent = timeDependent;
	}

	/**
	 * A case-insensitive substring test on the raw expression, so these names also match inside
	 * longer identifiers.
	 */
	private static boolean isTimeDependent( String expString ) {
		boolean timeDependent = false;
		if( expString != null ) {
			expString = expString.toUpperCase();
			if ( expString.contains( "NOW(" )
					|| expString.contains( "TIME(" )
					|| expString.contains( "OENOW(" )
					|| expString.contains( "OETIME(" )
					|| expString.contains( "ATOMICNOW(" )
					|| expString.contains( "ATOMICTIME(" ) ) {
				timeDependent = true;
			}
		}
		return timeDependent;
	}


	private boolean periodicUpdate = false;

	public boolean isNeedsPeriodicUpdates() {
		return periodicUpdate;
	}

	private void setNeedsPeriodicUpdate( boolean needsPeriodicUpdate) {
		this.periodicUpdate = needsPeriodicUpdate;
	}

	/**
	 * Expressions using the last cycled symbol or any time function need periodic refresh.
	 */
	private static boolean needsPeriodicUpdate( String expString ) {
		boolean periodicUpdate = false;
		if( expString != null ) {
			expString = expString.toUpperCase();
			periodicUpdate = isLastCycleSymbol( expString ) || isTimeDependent( expString );
		}
		return periodicUpdate;
	}


	private boolean useCacheToString = true;

	public boolean isUseCacheToString() {
		return useCacheToString;
	}

	
	private void setUseCacheToString( boolean useCacheToString ) {
		this.useCacheToString = useCacheToString;
	}

	/**
	 * Caching is turned off only when the expression mentions LASTCYCLEDSYMBOL, in any letter
	 * case.
	 */
	private static boolean isUseCacheToString( String expString ) {
		boolean useCacheToString = true;
		if( expString != null ) {
			if( isLastCycleSymbol( expString ) ) {
				useCacheToString = false;
			}
		}
		return useCacheToString;
	}

	private static boolean isLastCycleSymbol( String expString ) {
		boolean lastCycleSymbol = false;
		if( expString != null ) {
			expString = expString.toUpperCase();
			if ( expString.contains( "LASTCYCLEDSYMBOL") ) {
				lastCycleSymbol = true;
			}
		}
		return lastCycleSymbol;
	}

	
	public static String AS_FIELD_SUFFIX = "_asField"; 

	/** Fields referenced in the expression with the as-field suffix. */
	protected List<FieldID> asFieldList;
}
