/*
 * Loads the master user's FX order-ticket preferences into one mutable object that callers read
 * through getters. The constructor and getUpDatedSettings fetch three settings lists from the
 * master user and then run init. init sets hard-coded defaults, overlays values from the
 * "views.defaults.oe" and forex entries, lets the server's connected message force verification
 * on, and finally reads the ticket window size. Per-symbol custom defaults stored under the
 * custom.defaults.fx prefix are flattened into a JSON array string. The order type and expire
 * setters replace null or empty input with the class defaults.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FXUserSettings {

	public static final String DEFAULT_ORDER_TYPE = "MKT";
	public static final String DEFAULT_EXPIRE = "FOK";

	private static final int GENERAL_SETTINGS_TYPE = 0;
	private static final int HTML_SETTINGS_TYPE = 44;
	private static final int OE_SETTINGS_TYPE = 3;

	private static final String FOREX_DELIMITER = "forex.";

	private static final String TWO_CLICK = "2-click";
	private static final String ONE_CLICK = "1-click";

	/**
	 * Evaluated once when the class is loaded, so later changes to the plugin's feature state are
	 * not seen through this constant.
	 */
	public static final boolean targetPluginSupported = TargetPlugin.isFeatureEnabled();

	/**
	 * Refreshed together by the constructor and getUpDatedSettings; init iterates
	 * userSettingsOEDefaults and userSettingsFX, so both must be assigned before init runs.
	 */
	private List<SettingsData> userSettingsGeneral;
	private List<SettingsData> userSettingsFX;
	private List<SettingsData> userSettingsOEDefaults;

	Boolean verifyOrders;

	String preferredAccountName;
	String preferredSubAccountName;
	String preferredOrderType;
	String preferredExpire;
	
	Boolean abbreviatedAmounts;
	Boolean customQtyToolBar;
	Boolean showSubaccountSelector;
	Boolean sizeVerification;
	int sizeVerificationAmmount;
	/**
	 * Holds ONE_CLICK or TWO_CLICK; init starts it at the literal equal to TWO_CLICK.
	 */
	String oneClicktwoClick;
	String defaultWindowSize;
	int defaultQty;
	String restriction;
	String customDefaultList;
	
	String referenceID;

	Boolean showRefIDSelector;
	Boolean closeRestingViewOnSend;
	Boolean allowUserEntryReferenceID;
	
	// available reference IDs
	String[] referenceIDs = new String[0];

	// available subaccounts
	List<SubAccount> subAccounts = Collections.emptyList();

	boolean overrideDefaultAccount;
	boolean overridePrice;
	int overridePriceMode;
	boolean overrideQuantity;
	boolean overrideQuantityLeaves;
	boolean overrideQuantityMinimum;
	boolean overrideExpire;
	boolean displayOnlyMyTargets;
	boolean displayAllTargets;

	/**
	 * The lists are fetched before init is called because init loops over them, and the fields
	 * start as null.
	 */
	public FXUserSettings() {
		this.userSettingsGeneral = UserData.getMasterUser().
				getSettingsCollection(GENERAL_SETTINGS_TYPE).getSettingsList();

		this.userSettingsFX = UserData.getMasterUser().
				getSettingsCollection(HTML_SETTINGS_TYPE).getSettingsList();

		this.userSettingsOEDefaults = UserData.getMasterUser().
				getSettingsCollection(OE_SETTINGS_TYPE).getSettingsList();

		this.init();
	}

	/**
	 * Can run more than once on the same instance: each run starts again from the hard-coded
	 * values below, so nothing read by an earlier run survives unless the current settings supply
	 * it again.
	 */
	private void init() {
		//first make sure we have some defaults that match either current ones or whatever is specifed here
		this.verifyOrders = false;
		this.preferredAccountName = "";
		this.preferredSubAccountName = "";
		this.preferredOrderType = DEFAULT_ORDER_TYPE;
		this.preferredExpire=DEFAULT_EXPIRE;
		
		this.abbreviatedAmounts = true;
		this.customQtyToolBar = true;
		this.showSubaccountSelector = false;
		this.sizeVerification = true;
		this.sizeVerificationAmmount = 12345;
		this.oneClicktwoClick = "2-click";
		this.defaultWindowSize = "collapsed";
		this.defaultQty = 98765;
		this.restriction = "IOC";
		this.customDefaultList = "";
		this.referenceID = "fxtest";

		this.showRefIDSelector = false;
		this.closeRestingViewOnSend = true;
		this.allowUserEntryReferenceID = false;
		
		// defaults
		this.overrideDefaultAccount = false;
		this.overridePrice = false;
		this.overridePriceMode = 0;
		this.overrideQuantity = false;
		this.overrideQuantityLeaves = true;
		this.overrideQuantityMinimum = false;
		this.overrideExpire = false;
		this.displayOnlyMyTargets = false;
		this.displayAllTargets = true;

		// The editable flag, the reference IDs and the sub-accounts come from the order-entry data
		// classes, not from the user's settings lists, and are reloaded on every init.
		this.setAllowUserEntryReferenceID(OERefIDsData.isEditableCB());

		// reference IDs
		this.referenceIDs = OERefIDsData.getRefIDsIncludingOnesFromFile();

		// subaccounts
		this.subAccounts = OESubAccountsData.getSubAccountList();

		//now we go through each setting and stick it in here to reset the default to whatever was passed or left below
		for (SettingsData sd : this.userSettingsOEDefaults) {
			if (sd.getSettingsName().equals("views.defaults.oe")){
				//verify only when both the verification pref and the all-orders pref are set
				this.setVerifyOrders(Boolean.parseBoolean(sd.get("oe.key.requireVerification")) && Boolean.parseBoolean(sd.get("oe.key.requireVerification.allOrders")));

				// Example: both flags true sets ONE_CLICK and then TWO_CLICK, ending at "2-click";
				// only the single flag true gives "1-click"; neither leaves the init value
				// "2-click".
				Boolean twoClick = Boolean.parseBoolean(sd.get("click.trading..fxdouble.click.enabled"));
				Boolean oneClick = Boolean.parseBoolean(sd.get("click.trading..fxsingle.click.enabled"));

				if (oneClick) {
					this.setOneClicktwoClick(ONE_CLICK);
				}

				if (twoClick) {
					this.setOneClicktwoClick(TWO_CLICK);
				}

				// Boolean.parseBoolean returns false for a missing (null) value, so an absent key
				// turns size verification off even though init starts it on.
				this.setSizeVerification(Boolean.parseBoolean(sd.get("oe.key.requireSizeVerification.fx")));

				// The null check only covers a missing key; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException out of init and the constructor,
				// and the same holds for tms.overridePriceMode and oe.default.initialSize.
				String intValue = sd.get("oe.key.sizeVerificationAmount.fx");
				if (intValue != null) {
					this.setSizeVerificationAmmount(Integer.parseInt(intValue));
				}

				// The JSON list is built only when the cycle preference is true; otherwise
				// customDefaultList keeps its empty-string default.
				if (Boolean.parseBoolean(sd.get("preference.defaults.cycle"))) {
					this.setCustomDefaultList(getCustomDefaultListAsJSON(sd.getProperties()));
				}
				// As with parseBoolean above, each absent tms key yields false, including
				// overrideQuantityLeaves and displayAllTargets, whose init value is true.
				this.setOverrideDefaultAccount(Boolean.parseBoolean(sd.get("tms.overrideDefaultAccount")));
				this.setOverridePrice(Boolean.parseBoolean(sd.get("tms.overridePriceWithTarget")));

				String intPriceModeValue = sd.get("tms.overridePriceMode");
				if (intPriceModeValue != null) {
					this.setOverridePriceMode(Integer.parseInt(intPriceModeValue));
				}
				this.setOverrideQuantity(Boolean.parseBoolean(sd.get("tms.overrideQuantity")));
				this.setOverrideQuantityLeaves(Boolean.parseBoolean(sd.get("tms.overrideQuantity.leaves")));
				this.setOverrideQuantityMinimum(Boolean.parseBoolean(sd.get("tms.overrideQuantity.minimum")));
				this.setOverrideExpire(Boolean.parseBoolean(sd.get("tms.overrideExpireWithTarget")));
				this.setDisplayOnlyMyTargets(Boolean.parseBoolean(sd.get("tms.onlyMyTargets")));
				this.setDisplayAllTargets(Boolean.parseBoolean(sd.get("tms.allTargets")));
			}
			// This entry and the "views.defaults.oe" entry set disjoint fields, so their order in
			// the list does not matter; a repeated entry with the same name overwrites the earlier
			// one.
			if (sd.getSettingsName().equals("views.defaults.oe.set.forex.forex")){
				this.setPreferredAccountName(sd.get("oe.account.name"));
			
				// The sub-account is kept only when OESubAccountsData resolves the stored name to
				// a SubAccount, and the name saved is the resolved object's; an unknown name
				// leaves it as "".
				String systemKey = sd.get("oe.default.subAccount");
				if (systemKey != null &&  systemKey.length() > 0) {
					SubAccount subAccount = OESubAccountsData.getSubAccountByName(systemKey);
					if (subAccount != null) {
						this.setPreferredSubAccountName(subAccount.getName());
					}
				}

				// Missing keys fall back to MKT and FOK through the two-argument get, and the
				// setters also map an empty value to the same defaults.
				this.setPreferredOrderType(sd.get("oe.default.orderType", DEFAULT_ORDER_TYPE));
				this.setPreferredExpire(sd.get("oe.default.tif", DEFAULT_EXPIRE));
				this.setAbbreviatedAmounts(Boolean.parseBoolean(sd.get("oe.default.fx.abbreviate.amounts")));
				this.setCustomQtyToolBar(Boolean.parseBoolean(sd.get("oe.default.fx.custom.qty.toolbar")));
				this.setShowSubaccountSelector(Boolean.parseBoolean(sd.get("oe.default.fx.show.subaccount.selector")));

				// Unlike the parseBoolean calls, getBoolean takes an explicit default, so a
				// missing key keeps false for the selector and true for closing the resting view.
				this.setShowRefIDSelector(sd.getBoolean("oe.default.fx.show.refid.selector", false));
				this.setCloseRestingViewOnSend(sd.getBoolean("oe.default.fx.close.resting.view.on.send", true));
			
				// Logs the raw stored initial size and then the value after parsing; with the key
				// missing the second line shows the init value unchanged.
				StringOut.println("stored: defaultQty: " + sd.get("oe.default.initialSize"));
				if (sd.get("oe.default.initialSize") != null) {
					this.setDefaultQty(Integer.parseInt(sd.get("oe.default.initialSize")));
				}
				StringOut.println("read: defaultQty: " + this.getDefaultQty());
				// Both are assigned unconditionally, so whatever the entry yields for these keys
				// replaces "IOC" and the init reference ID.
				this.setRestriction(sd.get("oe.default.part"));
				this.setReferenceID(sd.get("oe.default.ref.id"));
			}
		}

		// server-forced verification overrides the user preferences
		OEConnected connMsg=OEServerConnection.getConnectedMessage();
		if(connMsg!=null){
			// Runs after the user's settings, so a server forcing verification for all orders
			// turns it on whatever the preferences say; this step can only switch verification on,
			// never off.
			boolean verify= connMsg.isForce2Verify() && connMsg.isForce2AllOrders();
			if(verify){
				this.setVerifyOrders(true);
			}
			
			if(connMsg.isForce2VerifyFxSize()){
				int forceFxSize=connMsg.getValueFxSize();
				// A forced size of zero or more turns size verification on and replaces the user's
				// amount; a negative value leaves the user's settings in place.
				if(forceFxSize>=0){
					this.setSizeVerification(true);
					this.setSizeVerificationAmmount(forceFxSize);
				}
			}
		}
		
		if (this.userSettingsFX.size() > 0 ) {
			for (SettingsData sd : this.userSettingsFX) {
				// Assigned unconditionally whenever the fx ticket entry exists, replacing the
				// "collapsed" default with whatever the entry holds.
				if (sd.getSettingsName().equals("views.defaults.forex.fxticket")){
					this.setDefaultWindowSize(sd.get("fx.default.window.size"));
				}
			}
		}
	}
	

	/**
	 * Example with exchange name EX: properties custom.defaults.fx.symbol.a=EURUSD and
	 * custom.defaults.fx.EURUSD.EX.default.size=5 become symbol.a and EURUSD.EX.default.size after
	 * getFxCustomDefaultProps; symbol.a selects EURUSD, the strip length is 9+1=10, so the second
	 * key becomes default.size, prettified to defaultSize, giving
	 * [{"symbol":"EURUSD","defaultSize":"5"}].
	 */
	private static String getCustomDefaultListAsJSON(Properties props) {
		//get the collection of symbol.XXXX CUSTOM_DEFAULTS set. 
		//These should contain at least a symbol
		final String FX_EXCHANGE_NAME = CustomDefaultsUtil.getFxExchangeCode().getExchangeName();
		final String SYMBOL_DOT_PREFIX = "symbol.";

		Map<String, String> mapProp = getFxCustomDefaultProps(props);

		// The filter tests the entry's string form, which begins with its key, so this keeps
		// entries whose key starts with "symbol."; each value names one symbol.
		Map<String, String> mapSymbol = mapProp.entrySet().stream().filter(key -> key.toString().startsWith(SYMBOL_DOT_PREFIX))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

		JSONArray  customDefaultsList = new JSONArray();
		mapSymbol.entrySet().stream().forEach((e) -> {
			{
				//We'll use the symbol value to find the other properties of this symbol
				String symbol = e.getValue();
				String prefixStripString = symbol + "." + FX_EXCHANGE_NAME;
				int prefixStripLen = prefixStripString.length() + 1; // account for the trailing dot
				
				JSONObject newCustomDefault = new JSONObject();
				newCustomDefault.put("symbol", symbol);
				
				// Collectors.toMap throws IllegalStateException on duplicate keys and substring
				// throws when a matching key is shorter than the strip length, so each key
				// starting with the symbol must carry the full symbol.exchange. prefix and a
				// distinct suffix.
				Map<String, String> mapSymbolSpecific = mapProp.entrySet().stream()
						.filter(key -> key.toString().startsWith(symbol))
						.collect(Collectors.toMap(entry -> entry.getKey().substring(prefixStripLen), entry -> entry.getValue()));

				//keys are now stripped of symbol and exchange; add them to the JSON object
				mapSymbolSpecific.entrySet().stream().forEach((spec) -> {
					newCustomDefault.put(prettifyIdentifier(spec.getKey()), spec.getValue());
				});
				
				// Symbols come from an unordered map, so the order of objects in the array is not
				// defined.
				customDefaultsList.put(newCustomDefault);
			}
		});
		return customDefaultsList.toString();
	}
	
	/**
	 * Keeps properties whose key starts with custom.defaults.fx and strips that prefix plus the
	 * following dot, so custom.defaults.fx.symbol.a becomes symbol.a; values are cast to String,
	 * and a non-String value throws ClassCastException.
	 */
	private static Map<String, String> getFxCustomDefaultProps(Properties props) {
		final String CUSTOM_DEFAULTS_PREFIX = "custom.defaults.fx";
		final int prefixStripLength = CUSTOM_DEFAULTS_PREFIX.length()+1;

		//all CUSTOM_DEFAULTS set  but without prefix leaving symbol and exchange. 
		return props.entrySet().stream()
				.filter(key -> key.toString().startsWith(CUSTOM_DEFAULTS_PREFIX))
				.collect(Collectors.toMap(e -> e.getKey().toString().substring(prefixStripLength), e -> (String) e.getValue()));
	}

	/**
	 * Splits on runs of non-word characters, keeps the first part as is and capitalises the first
	 * letter of each later part, so default.size becomes defaultSize and order-type.mode becomes
	 * orderTypeMode; null or empty input returns "".
	 */
	private static String prettifyIdentifier(String identifier) {
		if (identifier != null && !identifier.isEmpty()) {
			String parts[] = identifier.split("\\W+");
	        StringBuilder sb = new StringBuilder();
	        sb.append(parts[0]);
	        // A run of separators counts as one split and split drops trailing empty parts, so
	        // only the first part can be empty and substring(0,1) on the later parts always has a
	        // character.
	        if (parts.length > 1) {
	        	String[] lastParts = Arrays.copyOfRange(parts,  1, parts.length);
		        Arrays.stream(lastParts)
		        	.forEach((e) -> sb.append(e.substring(0,1).toUpperCase() + e.substring(1)));
	        }
	        return sb.toString();
		}
		return "";
	}
	/**
	 * Re-fetches the three lists and reruns init on this same instance, returning it for chaining;
	 * anyone already holding this object sees the new values too.
	 */
	public FXUserSettings getUpDatedSettings() {
		// settings groups
		this.userSettingsGeneral = UserData.getMasterUser().
			getSettingsCollection(GENERAL_SETTINGS_TYPE).getSettingsList();

		this.userSettingsFX = UserData.getMasterUser().
			getSettingsCollection(HTML_SETTINGS_TYPE).getSettingsList();

		this.userSettingsOEDefaults = UserData.getMasterUser().
			getSettingsCollection(OE_SETTINGS_TYPE).getSettingsList();

		// settings
		this.init();

		return this;
	}

	public Boolean getVerifyOrders() {
		return this.verifyOrders;
	}

	public void setVerifyOrders(Boolean verifyOrders) {
		this.verifyOrders = verifyOrders;
	}

	public String getPreferredAccountName() {
		return this.preferredAccountName;
	}

	public void setPreferredAccountName(String preferredAccount) {
		this.preferredAccountName = preferredAccount;
	}

	public String getPreferredSubAccountName() {
		return this.preferredSubAccountName;
	}

	public void setPreferredSubAccountName(String preferredSubAccountName) {
		this.preferredSubAccountName = preferredSubAccountName;
	}
	
	public String getPreferredOrderType() {
		return this.preferredOrderType;
	}
	
	/**
	 * After this setter the field is never null or empty, since either input falls back to
	 * DEFAULT_ORDER_TYPE.
	 */
	public void setPreferredOrderType(String inPrefOrderType) {
		if (inPrefOrderType == null || inPrefOrderType.isEmpty()) {
			inPrefOrderType = DEFAULT_ORDER_TYPE;
		}
		this.preferredOrderType = inPrefOrderType;
	}

	public String getPreferredExpire() {
		return this.preferredExpire;
	}
	
	/**
	 * Same fallback as setPreferredOrderType, using DEFAULT_EXPIRE.
	 */
	public void setPreferredExpire(String inPrefExpire) {
		if (inPrefExpire == null || inPrefExpire.isEmpty()) {
			inPrefExpire = DEFAULT_EXPIRE;
		}
		this.preferredExpire = inPrefExpire;
	}
	
	public Boolean getAbbreviatedAmounts() {
		return this.abbreviatedAmounts;
	}

	public void setAbbreviatedAmounts(Boolean abbreviate) {
		this.abbreviatedAmounts = abbreviate;
	}

	public Boolean getCustomQtyToolBar() {
		return this.customQtyToolBar;
	}

	public void setCustomQtyToolBar(Boolean customQtyToolBar) {
		this.customQtyToolBar = customQtyToolBar;
	}

	public Boolean getShowSubaccountSelector() {
		return this.showSubaccountSelector;
	}

	public void setShowSubaccountSelector(Boolean showSubaccountSelector) {
		this.showSubaccountSelector = showSubaccountSelector;
	}

	public Boolean getShowRefIDSelector() {
		return this.showRefIDSelector;
	}
	
	public void setShowRefIDSelector(Boolean showRefId) {
		this.showRefIDSelector=showRefId;
	}

	public Boolean getCloseRestingViewOnSend() {
		return this.closeRestingViewOnSend;
	}
	
	public void setCloseRestingViewOnSend(Boolean closeRestingViewOnSend) {
		this.closeRestingViewOnSend=closeRestingViewOnSend;
	}

	public Boolean getAllowUserEntryReferenceID() {
		return this.allowUserEntryReferenceID;
	}
	
	public void setAllowUserEntryReferenceID(Boolean allowUserEntryRefId) {
		this.allowUserEntryReferenceID = allowUserEntryRefId;
	}

	public Boolean getSizeVerification() {
		return this.sizeVerification;
	}

	public void setSizeVerification(Boolean sizeVerification) {
		this.sizeVerification = sizeVerification;
	}

	public String getOneClicktwoClick() {
		return this.oneClicktwoClick;
	}

	public void setOneClicktwoClick(String oneClicktwoClick) {
		this.oneClicktwoClick = oneClicktwoClick;
	}

	public int getSizeVerificationAmmount() {
		return this.sizeVerificationAmmount;
	}

	public void setSizeVerificationAmmount(int sizeVerificationAmmount) {
		this.sizeVerificationAmmount = sizeVerificationAmmount;
	}

	public String getDefaultWindowSize() {
		return this.defaultWindowSize;
	}

	public void setDefaultWindowSize(String size) {
		this.defaultWindowSize = size;
	}
	public int getDefaultQty() {
		return this.defaultQty;
	}

	public void setDefaultQty(int qty) {
		this.defaultQty = qty;
	}
	public String getRestriction() {
		return this.restriction;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	public String getReferenceID() {
		return this.referenceID;
	}

	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}
	
	public String getCustomDefaultList() {
		return this.customDefaultList;
	}

	public void setCustomDefaultList(String customDefaultList) {
		this.customDefaultList = customDefaultList;
	}
	
	// for target manager plugin
	
	public Boolean getOverrideDefaultAccount() {
		return this.overrideDefaultAccount;
	}

	/**
	 * The target-manager fields are primitive booleans, so their getters never return null, and
	 * passing null to these Boolean setters throws NullPointerException on unboxing.
	 */
	public void setOverrideDefaultAccount(Boolean overrideDefaultAccount) {
		this.overrideDefaultAccount = overrideDefaultAccount;
	}

	public Boolean getOverridePrice() {
		return this.overridePrice;
	}

	public void setOverridePrice(Boolean overridePrice) {
		this.overridePrice = overridePrice;
	}

	public int getOverridePriceMode() {
		return this.overridePriceMode;
	}

	public void setOverridePriceMode(int overridePriceMode) {
		this.overridePriceMode = overridePriceMode;
	}

	public Boolean getOverrideQuantity() {
		return this.overrideQuantity;
	}

	public void setOverrideQuantity(Boolean overrideQuantity) {
		this.overrideQuantity = overrideQuantity;
	}

	public Boolean getOverrideQuantityLeaves() {
		return this.overrideQuantityLeaves;
	}

	public void setOverrideQuantityLeaves(Boolean overrideQuantityLeaves) {
		this.overrideQuantityLeaves = overrideQuantityLeaves;
	}

	public Boolean getOverrideQuantityMinimum() {
		return this.overrideQuantityMinimum;
	}

	public void setOverrideQuantityMinimum(Boolean overrideQuantityMinimum) {
		this.overrideQuantityMinimum = overrideQuantityMinimum;
	}

	public Boolean getOverrideExpire() {
		return this.overrideExpire;
	}

	public void setOverrideExpire(Boolean overrideExpire) {
		this.overrideExpire = overrideExpire;
	}

	public Boolean getDisplayOnlyMyTargets() {
		return this.displayOnlyMyTargets;
	}

	public void setDisplayOnlyMyTargets(Boolean displayOnlyMyTargets) {
		this.displayOnlyMyTargets = displayOnlyMyTargets;
	}

	public Boolean getDisplayAllTargets() {
		return this.displayAllTargets;
	}

	public void setDisplayAllTargets(Boolean displayAllTargets) {
		this.displayAllTargets = displayAllTargets;
	}
}
