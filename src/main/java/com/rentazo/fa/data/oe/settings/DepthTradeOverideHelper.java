package com.rentazo.fa.data.oe.settings;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

/**
 * The verification settings of the depth trader. The "Depth Trader Overrides" preferences keep a
 * copy of the general verification settings under the same keys with the ".depthTradingOverride"
 * suffix, used only while "oe.key.depthTradingOverride.enabled" is on (and the user has the depth
 * trading feature, 100). Then these methods answer from the suffixed keys; otherwise each one
 * gives the general answer of OESettingsData.
 *
 * Settings the server forces (through the connected message) win either way, as they do for the
 * general settings, and the per symbol custom defaults are the same for both.
 */
public final class DepthTradeOverideHelper
{
	public static final String SUFFIX = ".depthTradingOverride";
	public static final String ENABLED_KEY = "oe.key.depthTradingOverride.enabled";
	private static final String GENERAL = "[general]";

	private DepthTradeOverideHelper()
	{
	}

	/** True when the depth trader's own verification settings are in use. */
	public static boolean hasDepthOverrides()
	{
		try
		{
			if (UserData.getMasterUser() == null || !UserData.getMasterUser().isFeatureEnabled(100))
				return false;
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			return defaults != null && defaults.getBooleanProperty(null, ENABLED_KEY, false);
		} catch (Exception e)
		{
			return false;
		}
	}

	private static String get(OrderEntryDefaults defaults, String key)
	{
		return defaults.getProperty(null, key + SUFFIX);
	}

	public static boolean doNotAlertOutOfMoney()
	{
		if (!hasDepthOverrides())
			return OESettingsData.doNotAlertOutOfMoney();
		try
		{
			OEConnected connMsg = OEServerConnection.getConnectedMessage();
			if (connMsg != null && connMsg.isForce2OutboundPricePercent())
				return connMsg.isForce2OutboundPricePercentDoNotAlertOutOfMoney();
			return Boolean.valueOf(get(OESettingsData.getDefaults(), "oe.key.doNotAlertOutOfMoney")).booleanValue();
		} catch (Exception e)
		{
			return false;
		}
	}

	public static boolean doNotAlertOutOfMoneyTick()
	{
		if (!hasDepthOverrides())
			return OESettingsData.doNotAlertOutOfMoneyTick();
		try
		{
			OEConnected connMsg = OEServerConnection.getConnectedMessage();
			if (connMsg != null && connMsg.isForce2PriceTickIncrement())
				return connMsg.isForce2PriceTickIncrementDoNotAlertOutOfMoney();
			return Boolean.valueOf(get(OESettingsData.getDefaults(), "oe.key.doNotAlertOutOfMoneyTick")).booleanValue();
		} catch (Exception e)
		{
			return false;
		}
	}

	/** Price (percent away from the market) verification; an error requires it. */
	public static boolean requirePriceVerify(SymbolData symbolData)
	{
		if (!hasDepthOverrides())
			return OESettingsData.requirePriceVerify(symbolData);
		try
		{
			if (OEServerConnection.getConnectedMessage().isForce2OutboundPricePercent())
				return true;
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			String custom = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults, "oe.key.priceVerificationPercent");
			if (!GENERAL.equals(custom))
				return true;
			return Boolean.valueOf(get(defaults, "oe.key.requirePriceVerification")).booleanValue();
		} catch (Exception e)
		{
			return true;
		}
	}

	/** Tick increment verification; an error requires it. */
	public static boolean requireTickVerify(SymbolData symbolData)
	{
		if (!hasDepthOverrides())
			return OESettingsData.requireTickVerify(symbolData);
		try
		{
			if (OEServerConnection.getConnectedMessage().isForce2PriceTickIncrement())
				return true;
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			String custom = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults, "oe.key.priceVerificationTick");
			if (!GENERAL.equals(custom))
				return true;
			return Boolean.valueOf(get(defaults, "oe.key.requireTickVerification")).booleanValue();
		} catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Size verification by asset class (stock, options, futures); a size forced by the server
	 * requires it, and so does an error.
	 */
	public static boolean requireSizeVerify(SymbolData symbolData)
	{
		if (!hasDepthOverrides())
			return OESettingsData.requireSizeVerify(symbolData);
		if (OESettingsData.requireSizeVerify2(symbolData))
			return true;
		try
		{
			String verifyKey = "oe.key.requireSizeVerification";
			String customKey = "oe.key.sizeVerificationAmount";
			if (SymbolDataUtil.isFuturesRelated(symbolData))
			{
				verifyKey = "oe.key.requireSizeVerification.futures";
				customKey = "oe.key.sizeVerificationAmount.futures";
			} else if (symbolData.isOption())
			{
				verifyKey = "oe.key.requireSizeVerification.options";
				customKey = "oe.key.sizeVerificationAmount.options";
			}
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			String custom = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults, customKey);
			if (!GENERAL.equals(custom))
				return true;
			return Boolean.valueOf(get(defaults, verifyKey)).booleanValue();
		} catch (Exception e)
		{
			StringOut.printException(e);
			return true;
		}
	}

	/**
	 * Order verification for an action (4 cancel, 9 modify, others new orders); an error
	 * requires it.
	 */
	public static boolean requireVerify(SymbolData symbolData, int action)
	{
		if (!hasDepthOverrides())
			return OESettingsData.requireVerify(symbolData, action);
		try
		{
			OEConnected connMsg = OEServerConnection.getConnectedMessage();
			if (action == 4)
			{
				if (connMsg.isForce2VerifyOnCancels())
					return true;
			} else if (connMsg.isForceVerify())
			{
				return OESettingsData.requireVerifyServerOverride(symbolData, action);
			}
			return requireVerifyLocalSettings(symbolData, action);
		} catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Verification of an order change: the order verification for the action, or for a spread
	 * the future spread verification.
	 */
	public static boolean requireChangeOrderVerify(SymbolData symbolData, int action)
	{
		if (requireVerify(symbolData, action))
			return true;
		return symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData) && requireVerifyFutureSpread(action);
	}

	private static boolean requireVerifyFutureSpread(int action)
	{
		if (!hasDepthOverrides())
			return OESettingsData.requireVerifyFutureSpread(action);
		OEConnected connMsg = OEServerConnection.getConnectedMessage();
		if (connMsg != null && connMsg.isForce2Verify())
		{
			if (action == 9 && !connMsg.isForce2VerifyOnOrderModify())
				return false;
			return connMsg.isForce2VerificationOnSpreadsOnly();
		}
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		if (!Boolean.valueOf(get(defaults, "oe.key.requireVerification")).booleanValue())
			return false;
		if (action == 9 && !defaults.getBooleanProperty(null, "oe.key.requireVerification.onOrderModify" + SUFFIX, true))
			return false;
		return Boolean.valueOf(get(defaults, "oe.key.requireVerification.futureSpreads")).booleanValue();
	}

	/** OESettingsData's local rules, read from the suffixed keys. */
	private static boolean requireVerifyLocalSettings(SymbolData symbolData, int action) throws Exception
	{
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		String custom = new CustomDefaultsUtil().getCustomProperty(symbolData, defaults, "oe.key.requireVerification");
		boolean noCustom = GENERAL.equals(custom);
		if (action == 4)
			return Boolean.valueOf(get(defaults, "oe.key.requireVerification.cancels")).booleanValue() && noCustom;

		boolean requireVerification = Boolean.valueOf(get(defaults, "oe.key.requireVerification")).booleanValue() && noCustom;
		if (!requireVerification)
			return "YES".equalsIgnoreCase(custom);
		if (action == 9 && !defaults.getBooleanProperty(null, "oe.key.requireVerification.onOrderModify" + SUFFIX, true))
			return false;
		if (Boolean.valueOf(get(defaults, "oe.key.requireVerification.allOrders")).booleanValue())
			return true;
		return symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData);
	}
}
