package com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.CustomFieldJexlEngine;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.customfields.CustomFieldDataProvider;
import com.rentazo.fa.data.customfields.SymbolAttributeDataValueProvider;
import com.rentazo.fa.data.customfields.SymbolDataProvider;
import com.rentazo.fa.data.customfields.SymbolWithOrder;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptDataProvider;
import com.rentazo.script.scriptengine.NeoAvailableEngines;
import com.rentazo.script.scriptengine.NeoScript;
import com.rentazo.script.scriptengine.NeoScriptEngine;
import com.rentazo.script.scriptengine.NeoScriptFactory;
import com.rentazo.script.scriptengine.jexl.JexlScriptFactory;
import com.rentazo.script.scriptengine.providers.DataProvider;
import com.rentazo.script.scriptengine.providers.NullValueProvider;
import com.rentazo.script.scriptengine.providers.PriorityValueProvider;
import com.rentazo.script.scriptengine.providers.ScriptField;
import com.rentazo.script.scriptengine.providers.ValueProvider;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.jexl2.JexlEngine;

/**
 * The scripting engine for pairs symbols. 
 * Pairs scripting is the engine that allows old style pairs symbols to be executed in the new scripting system.
 * This implementaion allows script fields to be in the format Leg1.XXXX, Leg2.XXXX, BuyLeg.XXXX, SellLeg.XXXX where XXXX is any symbol attribute
 * or 
 * algo parameter fields, either per leg (LegN.XXXX) or without a leg prefix.
 */
public class PairsScriptEngine 
{
	public static final String ALGO_PARAMETER = "algoparameter";
	public static final String BUY_LEG = "buyleg";	
	public static final String SELL_LEG = "sellleg";
	/**
	 * These are lowercase because the leg context is lowercased before it is compared with them.
	 */
	public static final String LEG_PREFIX = "leg";
	
	private static  NeoScriptEngine<PairsScriptDataProvider> scriptEngine = null;
	private static  NeoScriptEngine<PairsScriptDataProvider> stringDisplayScriptEngine = null;
	/**
	 * This reads the system property debugPairs once, when the class loads; it is on only when the
	 * value is "true".
	 */
	private final static boolean debugPairs = Boolean.getBoolean("debugPairs");
	
	//Don't need to print out every error in the pairs scripts. This could start to purne the eror log
	private final static int PRINT_ERROR_MAX = 10;
	static int printErrorCount = 0; 
	
	
	/** 
	 * Run a pairs rule.
	 * Returns null if the inputs are missing, a leg symbol is missing or in error, or the script fails.
	 * @param rule
	 * @param pairData
	 * @return
	 */	
	public static Object runRule(String rule, PairsScriptDataProvider pairData) 
	{ 
		Object value = null;
		
		if(rule == null || pairData == null)
			return null;
		
		debug("Run PairsRule -------------\n" + rule);
		
		// Every leg is checked before the script runs. One null or errored leg makes the whole
		// rule return null without running the script.
		for(int leg = 0; leg < pairData.getLegCount(); ++leg){
			SymbolData sd = pairData.getLegSymbolData(leg);
			if(sd == null)
				return null;
			
			if(sd.getErrorCode() != 0){
				if(printErrorCount < PRINT_ERROR_MAX)
					StringOut.println("Error running rule - Leg " + (leg + 1) + " symbol error " + sd.getErrorCode());
				// The count keeps growing past the limit, so the notice below is printed exactly
				// once, right after the tenth logged error.
				printErrorCount++; 
				if(printErrorCount == PRINT_ERROR_MAX)
					StringOut.println("--- (not printing this error anymore)");
					
				return null;
			}
		}
		
		
		try
		{
			NeoScriptEngine<PairsScriptDataProvider> engine = instance();
			NeoScript<PairsScriptDataProvider> script = engine.createScript(NeoAvailableEngines.JEXL, rule); 
			value = script.execute(pairData);
		}
		catch(Throwable e)
		{
			debug(e);
		}
		
		return value;
	}
	
	
	static String operators[] = {  "<=", "=", "==","!=", ">="  };
	
	/**
	 * Run a script to get a string value. If the string contains just an operator return it. otherwise run the script.
	 * @param rule
	 * @param pairData
	 * @return
	 */
	public static Object runDisplayStringRule(String rule, PairsScriptDataProvider pairData) 
	{ 
		Object value = null;
		
		if(rule == null || pairData == null)
			return null;
		
		// some symbols have just operators in their leg symbol name. if we pass this to the script engine it will return null.
		//Instead of returning null - just return the operator as they are valid symbols.
		for(String op:operators){
			if(op.equals(rule)){
				return rule;
			}
		}
		
		try
		{
			NeoScriptEngine<PairsScriptDataProvider> engine = getDisplayStringInstance();
			NeoScript<PairsScriptDataProvider> script = engine.createScript(NeoAvailableEngines.JEXL, rule);
			value = script.execute(pairData);
		}
		catch(Throwable e)
		{
			debug(e);
		}
		
		return value;
	}
	
	
	/**
	 * Return the fields in a rule. This allows the java objects that should be recalculated
	 * to be monitored. In the case of pairs this is mainly ALgoParameter fields but may need to be 
	 * symbol data fields in the future.
	 * 
	 * @param rule
	 * @return List<ScriptField>
	 */	
	public static List<ScriptField> getRuleFields(String rule) 
	{ 
		// The list is empty for a null rule or for a rule that fails to parse.
		List<ScriptField> fields = new ArrayList<ScriptField>();
		
		
		if(rule != null)
		{	
			try
			{
				NeoScriptEngine<PairsScriptDataProvider> engine = instance();
				NeoScript<PairsScriptDataProvider> script = engine.createScript(NeoAvailableEngines.JEXL, rule);
				
				Map<ScriptField, ValueProvider<PairsScriptDataProvider>> map = script.getValueProviderMap();
				// The keys are the fields the parsed script refers to, so each one names a value
				// that should be watched for recalculation.
				for (ScriptField sfield : map.keySet()) 
					fields.add(sfield);
				
			}
			catch(Throwable e)
			{
				debug(e);
			}
		}
		return fields;
	}
	
	/**
	 * Return the shared script engine instance.
	 */
	public static NeoScriptEngine<PairsScriptDataProvider> instance()
	{
		// The engine is created on first use and then reused for every later rule.
		if (scriptEngine == null)
			scriptEngine = createScriptEngine();
		return scriptEngine;
	}

	public static NeoScriptEngine<PairsScriptDataProvider> getDisplayStringInstance()
	{
		if (stringDisplayScriptEngine == null)
			stringDisplayScriptEngine = createDisplayStringScriptEngine();
		return stringDisplayScriptEngine;
	}
	
	/**
	 * Create a neo script engine. 
	 * @return
	 */
	private static NeoScriptEngine<PairsScriptDataProvider> createScriptEngine()
	{
		List<DataProvider<PairsScriptDataProvider>> providers = ImmutableList.of(
																		new PairsSymbolDataProvider(),
																		new PairsAlgoDataProvider());
		
		// This engine and the display engine differ only in their symbol provider; both share the
		// algo provider and the factory.
		return NeoScriptEngine.fromStrictProviderList(providers, new PairsScriptEngineFactory());
	}
	
	/**
	 * Create a script engine that returns a default string representation for fields as its value.
	 * @return
	 */
	private static NeoScriptEngine<PairsScriptDataProvider> createDisplayStringScriptEngine()
	{
		List<DataProvider<PairsScriptDataProvider>> providers = ImmutableList.of(
				new PairsSymbolDataDisplayProvider(),
				new PairsAlgoDataProvider());

		return NeoScriptEngine.fromStrictProviderList(providers, new PairsScriptEngineFactory());
	}
	

	private static class PairsScriptEngineFactory extends NeoScriptFactory<PairsScriptDataProvider> 
	{
		@Override
		protected JexlScriptFactory<PairsScriptDataProvider> getJexlScriptFactory() 
		{
			return new PairsJexlScriptFactory();
		}
	}

	private static class PairsJexlScriptFactory extends JexlScriptFactory<PairsScriptDataProvider> 
	{
		@Override
		protected JexlEngine getJexlEngine()
		{
			// Both engines parse with the shared CustomFieldJexlEngine instance.
			return CustomFieldJexlEngine.getInstance();
		}
	}
	

	/**
	 * A top level symbol data provider that handle the LegX fields
	 */
	private static class PairsSymbolDataProvider extends PairsBaseDataProvider
	{
		private SymbolDataProvider sdProvider = new SymbolDataProvider();
		private final String uniqueId = "Symbol";
		
		public PairsSymbolDataProvider(){
			super();
		}
		
		@Override
		public String getProviderUniqueId() {
			return uniqueId;
		}
		
		public List<String> getFieldList() {
			return sdProvider.getFieldList();
		}
		
		@Override
		public boolean containsField(String fieldName) {
			// A name without a '.' is never claimed here, so bare names fall to the algo provider.
			// Only BuyLeg, SellLeg, Leg1 and Leg2 prefixes are accepted.
			if(fieldName != null && fieldName.indexOf('.') != -1) {
				String[] parts = splitFieldName(fieldName);
				if(parts.length == 2){
					String legContext = parts[0].toLowerCase();
					String field = parts[1];
					//making sure that there is a leg before here is useful if developing in code when symbol data overrides any provide with script. It would be meaningless to convert a symbol into sysmbol scipt data
					int legIndex = getLegIndex(legContext);
					if(legIndex != -1){
						if("symboldata".equalsIgnoreCase(field)) //symboldata is a generic attribute field that returns the archive object. useful for debugging.
							return true;
						else
							return sdProvider.containsField(field);
					}
				}
			}
			return false;
		}
		
		@Override
		public ValueProvider<PairsScriptDataProvider> getValueProvider(String fieldName) {
			if(fieldName != null  && fieldName.indexOf('.') != -1) {
				String[] parts = splitFieldName(fieldName);
				if(parts.length == 2){
					String legContext = parts[0].toLowerCase();
					String field = parts[1];
					int legIndex = getLegIndex(legContext);
					if(legIndex != -1){
						// "LegN.symboldata" gets a provider with no inner provider, and that
						// provider returns the leg's whole SymbolData object.
						if("symboldata".equalsIgnoreCase(field)) //symboldata is a generic attribute field that returns the archive object. useful for debugging.
							return new PairsSymbolDataValueProvider(legIndex, null);
						else{
							ValueProvider<SymbolWithOrder> origValueProvider = sdProvider.getValueProvider(field);
							if(origValueProvider != null){
								return new PairsSymbolDataValueProvider(legIndex, origValueProvider);
							}
						}
					}
				}
			}
			// An unknown name gets a provider that yields no value, rather than a null provider.
			return new NullValueProvider<PairsScriptDataProvider> ();
		}
	}

	/**  This handles symbol values inside a leg
	 *  it can convert a symbol attribute request into full symbol data attribute request and pass the symbol data down to the attribute level script provider
	 **/
	private static class PairsSymbolDataValueProvider implements ValueProvider<PairsScriptDataProvider> 
	{
		private ValueProvider<SymbolWithOrder> origValueProvider;
		private int legIndex;
		
		public PairsSymbolDataValueProvider(int legIndex, ValueProvider<SymbolWithOrder> origValueProvider){
			this.legIndex = legIndex;
			this.origValueProvider = origValueProvider; 
		}
		
		public Object getValue(PairsScriptDataProvider pairData) 
		{
			try{
				// An out-of-range leg, missing pair data or missing leg data yields an empty
				// string, not an exception.
				if(pairData == null || legIndex < 0 || legIndex >= pairData.getLegCount())
					return "";
				
				SymbolData legSD = pairData.getLegSymbolData(legIndex);
				if(legSD == null)
					return "";
				
				if(origValueProvider == null)
					return legSD;
				
				//this is to pass down to the attrinut level script engines. They expect a SymbolWithOrder.
				SymbolWithOrder swo = new SymbolWithOrder(legSD, null, null);
				return origValueProvider.getValue(swo);
			}catch(Exception e){
				debug(e);
				return "";
			}
		}
		
	}
	
	/**  This handles symbol values as a default string for an attribute inside a leg **/
	private static class PairsSymbolDataDisplayProvider  extends PairsBaseDataProvider
	{
		private SymbolDataDisplayProvider sdProvider = new SymbolDataDisplayProvider();
		private final String uniqueId = "Symbol";

		public PairsSymbolDataDisplayProvider() {
			super();
		}

		@Override
		public String getProviderUniqueId() {
			return uniqueId;
		}

		public List<String> getFieldList() {
			return sdProvider.getFieldList();
		}

		@Override
		public boolean containsField(String fieldName)
		{
			if(fieldName != null && fieldName.indexOf('.') != -1) {
				String[] parts = splitFieldName(fieldName);
				if(parts.length == 2){
					String legContext = parts[0].toLowerCase();
					String field = parts[1];
					//making sure that there is a leg before here is useful if developing in code when symbol data overrides any provide with script. It would be meaningless to convert a symbol into sysmbol scipt data
					int legIndex = getLegIndex(legContext);
					if(legIndex != -1){
						if("symboldata".equalsIgnoreCase(field)) //symboldata is a generic attribute field that returns the archive object. useful for debugging.
							return true;
						else
							return sdProvider.containsField(field);
					}
				}
			}
			return false;
		}

		@Override
		public ValueProvider<PairsScriptDataProvider> getValueProvider(String fieldName)
		{
			if(fieldName != null  && fieldName.indexOf('.') != -1) {
				String[] parts = splitFieldName(fieldName);
				if(parts != null  && parts.length == 2){
					String legContext = parts[0].toLowerCase();
					String field = parts[1];
					int legIndex = getLegIndex(legContext);
					if(legIndex != -1){
						if("symboldata".equalsIgnoreCase(field)) //symboldata is a generic attribute field that returns the archive object. useful for debugging.
							return new PairsSymbolDataValueProvider(legIndex, null);
						else{
							ValueProvider<SymbolWithOrder> origValueProvider = sdProvider.getValueProvider(field);
							if(origValueProvider != null){
								return new PairsSymbolDataValueProvider(legIndex, origValueProvider);
							}
						}
					}
				}
			}
			return new NullValueProvider<PairsScriptDataProvider> ();
		}
	}

	private static class SymbolDataDisplayProvider extends CustomFieldDataProvider
	{
		private final String uniqueId;

		public SymbolDataDisplayProvider()
		{
			this.uniqueId = "Symbol";
		}

		@Override
		public String getProviderUniqueId()
		{
			return uniqueId;
		}

		public List<String> getFieldList() {
			// The display provider advertises no fields of its own.
			return ImmutableList.of();
		}

		@Override
		protected ValueProvider<SymbolWithOrder> getInternalValueProvider(String fieldName)
		{
			List<FieldID> fieldIds = getFieldIDsFromName(fieldName);
			List<ValueProvider<SymbolWithOrder>> providers = fieldIds.stream()
					.map(this::getValueProviderFromFieldId).filter(Objects::nonNull)
					.collect(Collectors.toList());

			// This is null when no field ID for the name maps to a symbol attribute.
			if(providers == null || providers.isEmpty()){
				return null;
			}
			// When a name maps to several field IDs, they are wrapped in a PriorityValueProvider
			// in stream order; a single one is used directly.
			return providers.size() > 1 ? new PriorityValueProvider<>(providers) : providers.get(0);
		}

		public ValueProvider<SymbolWithOrder> getValueProviderFromFieldId(FieldID fieldId) {

			// Only fields whose class type is a SymbolAttributeData get a provider. Others return
			// null and are filtered out above.
			if (fieldId != null && fieldId.getClassType() != null && SymbolAttributeData.class.isAssignableFrom(fieldId.getClassType()))
			{
				if (fieldId.getID() == 3841 || fieldId.getID() == 3936) // both of these are shown as the preferred display symbol
				{
					//this is an in memory symbol convertor so it might be smart to use just one instance
					return new PrefSymbolValueProvider();
				}
				return new SymbolAttributeDataValueProvider(fieldId);
			}
			return null;
		}

		private class PrefSymbolValueProvider implements ValueProvider<SymbolWithOrder> {

			@Override
			public Object getValue(SymbolWithOrder value) {
				SymbolData sd = value.getSymbolData();

				// Missing symbol data shows as an empty string.
				return sd != null ? sd.getDisplaySymbolString(false) : "";
			}
		}

	}

	

	
	
	
	/**
	 * Second level pairs data provider used for BasketParameter and AlgoParameter fields
	 */
	private static class PairsAlgoDataProvider extends PairsBaseDataProvider
	{
		private final String uniqueId;
		
		public PairsAlgoDataProvider(){
			super();
			uniqueId = "AlgoParameter";
		}
		
		@Override
		public String getProviderUniqueId() {
			return uniqueId;
		}
		
		
		@Override
		public boolean containsField(String fieldName) {
			// This provider claims every field name, with or without a leg prefix.
			// getValueProvider then sorts them by prefix, and an unrecognised prefix gets a
			// NullValueProvider.
			return true; //if this Algo or basket provider is registered it is assumed the the field is there if it is needed.
		}
		
		@Override
		public ValueProvider<PairsScriptDataProvider> getValueProvider(String fieldName) {
			String[] parts = splitFieldName(fieldName);
			if(parts.length == 2){
				String legContext = parts[0].toLowerCase();
				String field = parts[1];
				int legIndex = getLegIndex(legContext);
				if(legIndex != -1){
					return new PairsAlgoValueProvider(legIndex, field);
				}
			}else if(parts.length == 1){
				String field = parts[0];
				return new PairsAlgoValueProvider(field); //fieldname did not contain any leg id
			}
			return new NullValueProvider<PairsScriptDataProvider> ();
		}
		
	}
	
	private static class PairsAlgoValueProvider implements ValueProvider<PairsScriptDataProvider> 
	{
		private final int legIndex;
		private final String field;
		
		public PairsAlgoValueProvider(String field){
			this.legIndex = -1;
			this.field = field; 
		}
		
		public PairsAlgoValueProvider(int legIndex, String field){
			this.legIndex = legIndex;
			this.field = field; 
		}
		
		public Object getValue(PairsScriptDataProvider pairData) 
		{
			Object value = null;
			if(pairData != null) 
			{
				if(legIndex == -1){
					value = pairData.getAttribute(field);
					debug("Run PairsRule: field:" + field + " value:" + value);
				}else if(legIndex >= 0 && legIndex < pairData.getLegCount()){
					value = pairData.getAttribute(legIndex, field);
					debug("Run PairsRule: leg:" + legIndex + " field:" + field + " value:" + value);
				}
			}
			// A missing attribute, an out-of-range leg or null pair data all reach the script as
			// an empty string, never as null.
			if(value == null){
				value = "";
				debug("Run PairsRule: leg:" + legIndex + " field:" + field + " value is null must return empty string");
			}
			return value;
		}
		
	}
	
	
	
	/**
	 * base class for one and two level pairs data providers.
	 */
	private static abstract class PairsBaseDataProvider implements DataProvider<PairsScriptDataProvider>
	{
		
		public List<String> getFieldList() {
			return null;
		}
		
		public boolean containsField(String fieldName) {
			return false;
		}
		
		public ValueProvider<PairsScriptDataProvider> getValueProvider(String fieldName) 
		{
			return new NullValueProvider<PairsScriptDataProvider>();
		}
		
		/**
		 * Convert a leg contect into a zero base leg index.
		 * Return -1 if it can't be converted.
		 * @param legContext
		 * @return
		 */
		protected int getLegIndex(String legContext) {
			int legIndex =  -1;
			if(BUY_LEG.equalsIgnoreCase(legContext))
				legIndex = 0;
			else if(SELL_LEG.equalsIgnoreCase(legContext)) 
				legIndex = 1;
			else if(legContext.startsWith(LEG_PREFIX)){
				try{
					String numStr = legContext.substring(LEG_PREFIX.length());
					int legnum = Integer.parseInt(numStr);
					// Only legs 1 and 2 are accepted, so "leg2" gives index 1, while "leg3" or
					// "leg0" give -1.
					if(legnum == 1  ||  legnum == 2)
						legIndex = legnum - 1;
				}catch(Exception e){}
			}
			return legIndex;
		}
	}
	
	/**
	 * Split the field at the first '.' where possible.
	 * Without a '.' 1 array entry is returned, otherwise 2 array entries; null or empty input returns null.
	 * @param fieldName
	 * @return
	 */
	protected static String[] splitFieldName(String fieldName) {
		String[] parts = null;  
		if(fieldName != null && fieldName.length() != 0){
			// strip off the LegX. prefix
			int index = fieldName.indexOf('.');
			// The split is at the first '.', so "Leg1.Bid.Size" gives ["Leg1", "Bid.Size"] and
			// "Ratio" gives ["Ratio"].
			if(index != -1){
				parts = new String[2];
				parts[0] = fieldName.substring(0, index);
				parts[1] = fieldName.substring(index + 1);
			}
			else{
				parts = new String[1];
				parts[0] = fieldName;
			}
		}
		return parts;
	}

	/**
	 * Produce a name that can be used in a script. This might mean
	 * strimming off some char or adding char depending on the script engine <br>
	 *  <br>
	 *  Since this is the JEXL engine only letters, digits and the decimal point are kept.
	 */
	public static String convertParameterNameToJexl(String parameterName)
	{
		if(parameterName != null && parameterName.length() > 0)
		{
			StringBuilder ruleName = new StringBuilder(parameterName.length());
			
			for(int i = 0; i < parameterName.length(); i++)
			{
				char ch = parameterName.charAt(i);
				// Everything else is dropped, so "Max Qty-%" becomes "MaxQty" and "Leg1.Max Qty"
				// becomes "Leg1.MaxQty". Null or empty input is returned unchanged.
				if(isValidNameCharacter(ch))
					ruleName.append(ch);
			}
			return ruleName.toString();
		}
		return parameterName;
	}
	
	private static boolean isValidNameCharacter(char ch)
	{
		return Character.isLetterOrDigit(ch)  ||   (ch == '.');
	}
	
	
	/**
	 * collect the algo parameter names in the pairs rule into the basket and leg name lists
	 * @param legAttrNames
	 * @return
	 */
	public static List<String> parseAlgoParamNamesFromRule(String rule, List<String> basketAttrNames, List<String> legAttrNames) 
	{
		ArrayList<String> names = new ArrayList<String>();
		if(rule != null && rule.length() > 0)
		{	
			List<ScriptField> fieldList = getRuleFields(rule);
			for(ScriptField  sfield : fieldList){
				String provider = sfield.getProvider();
				// The match ignores case, so the provider id "AlgoParameter" matches the lowercase
				// constant.
				if(!provider.equalsIgnoreCase(ALGO_PARAMETER))
					continue;
				
				String fieldName = sfield.getFieldName();
				String [] parts = splitFieldName(fieldName);
				// Leg-prefixed names go into legAttrNames and bare names into basketAttrNames,
				// without the prefix. A name already in a list is not added again.
				if(parts.length == 2){
					String parmName = parts[1];
					if(!legAttrNames.contains(parmName)){
						legAttrNames.add(parmName);
					}
				}
				else{
					String parmName = parts[0];
					if(!basketAttrNames.contains(parmName)){
						basketAttrNames.add(parmName);
					}
				}
			}
		}
		return names;
	}
	
	private static void debug(Throwable e) 
	{ 
		if(debugPairs){
			StringOut.print("PairsScriptEngine - ");
			StringOut.printException(e); 
		}
	}
	
	private static void debug(String message) {
		if(debugPairs)
			StringOut.println("PairsScriptEngine - ", message);
	}

}
