/*
 * Converts alerts kept in the master user's saved settings into alert messages and sends them to
 * the alert server, then sets the server flag so the conversion is not repeated. portAlertsFrom63
 * asks for the server flags, or sets the flag at once when there is nothing to port.
 * doFlagsReceived starts the conversion when flag 49212 is false or absent: it opens a progress
 * monitor and asks the server to delete all alerts. deleteAllAlertsComplete then rebuilds the
 * order groups and converts basic, custom and order alerts. The group IDs written by
 * convertOrderGroupSetting are read by loadOrderOldAlertSettings, so that call order must be kept.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.alert.AlertIDManager;
import com.rentazo.fa.data.alert.AlertJexlUtil;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.data.alert.AlertServerUtil;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.data.alert.groups.AlertContextGroup;
import com.rentazo.fa.data.alert.groups.AlertGroupCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.orders.DeleteAllAlertsFinishListener;
import com.rentazo.fa.view.alert.orders.GetFlagsListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ProgressMonitor;

/**
 * The same singleton object is registered as a flags listener and as a delete-all listener, and
 * each callback removes itself, so a single server reply runs a step only once.
 */
public class LegacyAlertConversionUtil implements DeleteAllAlertsFinishListener, GetFlagsListener
{
	/**
	 * Loaded when the class initializes; the static constant below reads its text from this bundle
	 * at the same time.
	 */
	protected static ResourceHandler		theStringBundle					= ResourceManager.getResourceHandler ( "com.rentazo.fa.resources.lang.IdeaLinkBundle",
																				IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier ( ) );

	protected static final String			DELETED_ACTION_ERR_MSG			= theStringBundle.getString ( "ACDI_DeletedActionErrMsg" );

	/**
	 * Maps integer field IDs to order field names. It is filled once in the static block and is
	 * never modified afterwards.
	 */
	private static final Hashtable<Integer, String>	orderStatusIdHash				= new Hashtable<> ( );
	/**
	 * Keys are the exact words found between square brackets in a saved order message format.
	 * Values are the bracket contents used by converted messages. Matching is case-sensitive, so
	 * "[symbol]" becomes "[Order.Symbol]" but "[Symbol]" is left as typed.
	 */
	private static final Hashtable<String, String>	orderPlaceHolderHash			= new Hashtable<> ( );

	/**
	 * The lookbehind and lookahead match only the text between '[' and ']', so the brackets stay
	 * in the output. The reluctant ".*?" makes "[side] [symbol]" yield "side" and then "symbol"
	 * rather than one long match.
	 */
	private static final String					VAR_PATTERN						= "(?<=\\[).*?(?=\\])";

	/**
	 * Placeholder user name that is added to groups in place of a real login name.
	 */
	private static final String					CURRENT_USER_KEY					= "Current_user";

	/**
	 * Saved alertOnMode values. Each mode chooses one of the group ID fields below; any other
	 * value, including the -1 default, leaves an order alert's group ID empty.
	 */
	private static final int						MY_USER_ONLY						= 1;
	private static final int						CONFIGURED_ONLY					= 2;

	private static final int						BOTH									= 3;

	/**
	 * These IDs are set by convertOrderGroupSetting. The last two are only set when the OE
	 * connection is up, so otherwise they stay null on a first run and order alerts using modes 1
	 * or 3 get a null group.
	 */
	private String								CONFIGURED_ONLY_GRP_ID				= null;
	private String								MY_USER_ONLY_GRP_ID					= null;
	private String								MY_ORDERS_MY_GROUP_GRP_ID			= null;

	/**
	 * Created in doFlagsReceived and advanced and closed in deleteAllAlertsComplete, which runs
	 * later on the delete-all reply.
	 */
	private ProgressMonitor						progressMonitor					= null;

	/**
	 * Runs once at class load, before any conversion can read the tables.
	 */
	static
	{
		orderPlaceHolderHash.put ( "status", "Order.Status" );
		orderPlaceHolderHash.put ( "side", "Order.Side" );
		orderPlaceHolderHash.put ( "quantity", "Order.Qty" );
		orderPlaceHolderHash.put ( "symbol", "Order.Symbol" );
		orderPlaceHolderHash.put ( "username", "Order.UserName" );
		orderPlaceHolderHash.put ( "leaves", "Order.LvsQty" );
		orderPlaceHolderHash.put ( "average price", "Order.Price" );
		orderPlaceHolderHash.put ( "order id", "Order.OrderID" );
		orderPlaceHolderHash.put ( "account", "Order.Account" );
		orderPlaceHolderHash.put ( "destination", "Order.Dest" );
		orderPlaceHolderHash.put ( "strategy", "Order.Strategy" );
		orderPlaceHolderHash.put ( "fill quantity", "Order.ExecutedQty" );
		orderPlaceHolderHash.put ( "fill price", "Order.PriceTrade" );
		orderPlaceHolderHash.put ( "completed quantity", "Order.CompQty" );

		orderStatusIdHash.put ( Integer.valueOf ( 9 ), "UserName" );
		orderStatusIdHash.put ( Integer.valueOf ( 11 ), "AcctCompany" );
		orderStatusIdHash.put ( Integer.valueOf ( 253 ), "OrderID" );
		orderStatusIdHash.put ( Integer.valueOf ( 18 ), "MarketID" );
		orderStatusIdHash.put ( Integer.valueOf ( 22 ), "Qty" );
		orderStatusIdHash.put ( Integer.valueOf ( 37 ), "LvsQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 24 ), "Account" );
		orderStatusIdHash.put ( Integer.valueOf ( 25 ), "Status" );
		orderStatusIdHash.put ( Integer.valueOf ( 26 ), "Side" );
		orderStatusIdHash.put ( Integer.valueOf ( 27 ), "OrderType" );
		orderStatusIdHash.put ( Integer.valueOf ( 31 ), "Expire" );
		orderStatusIdHash.put ( Integer.valueOf ( 35 ), "CanceledQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 36 ), "ExecutedQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 38 ), "CompQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 885 ), "Dest" );
		orderStatusIdHash.put ( Integer.valueOf ( 45 ), "Info" );
		orderStatusIdHash.put ( Integer.valueOf ( 50 ), "ServiceName" );
		orderStatusIdHash.put ( Integer.valueOf ( 60 ), "AccountNum" );
		orderStatusIdHash.put ( Integer.valueOf ( 61 ), "EntryPrice" );
		orderStatusIdHash.put ( Integer.valueOf ( 62 ), "PriceTrade" );
		orderStatusIdHash.put ( Integer.valueOf ( 68 ), "Price" );
		orderStatusIdHash.put ( Integer.valueOf ( 63 ), "StopPrice" );
		orderStatusIdHash.put ( Integer.valueOf ( 84 ), "AllocatedQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 86 ), "Commission" );
		orderStatusIdHash.put ( Integer.valueOf ( 87 ), "AccountType" );
		orderStatusIdHash.put ( Integer.valueOf ( 88 ), "BrokerCode" );
		orderStatusIdHash.put ( Integer.valueOf ( 104 ), "RefID" );
		orderStatusIdHash.put ( Integer.valueOf ( 106 ), "BkrStrat" );
		orderStatusIdHash.put ( Integer.valueOf ( 112 ), "EntryTime" );
		orderStatusIdHash.put ( Integer.valueOf ( 131 ), "TotalAdditionalFees" );
		orderStatusIdHash.put ( Integer.valueOf ( 145 ), "AcctShort" );
		orderStatusIdHash.put ( Integer.valueOf ( 310 ), "PegOffset" );
		orderStatusIdHash.put ( Integer.valueOf ( 157 ), "DiscOffset" );
		orderStatusIdHash.put ( Integer.valueOf ( 158 ), "DisplayPrice" );
		orderStatusIdHash.put ( Integer.valueOf ( 159 ), "DiscQty" );
		orderStatusIdHash.put ( Integer.valueOf ( 172 ), "MinFill" );
		orderStatusIdHash.put ( Integer.valueOf ( 173 ), "Instruction" );
		orderStatusIdHash.put ( Integer.valueOf ( 187 ), "RndRsv" );
		orderStatusIdHash.put ( Integer.valueOf ( 205 ), "SECFee" );
		orderStatusIdHash.put ( Integer.valueOf ( 206 ), "ECNFee" );
		orderStatusIdHash.put ( Integer.valueOf ( 213 ), "Priority" );
		orderStatusIdHash.put ( Integer.valueOf ( 214 ), "Sessions" );
		orderStatusIdHash.put ( Integer.valueOf ( 215 ), "WaveID" );
		orderStatusIdHash.put ( Integer.valueOf ( 321 ), "Strategy" );
		orderStatusIdHash.put ( Integer.valueOf ( 348 ), "Currency" );
		orderStatusIdHash.put ( Integer.valueOf ( 351 ), "Parameters" );
		orderStatusIdHash.put ( Integer.valueOf ( 376 ), "OptionPos" );
		orderStatusIdHash.put ( Integer.valueOf ( 377 ), "ExpMonth" );
		orderStatusIdHash.put ( Integer.valueOf ( 378 ), "PutorCall" );
		orderStatusIdHash.put ( Integer.valueOf ( 379 ), "StrikePrice" );
		orderStatusIdHash.put ( Integer.valueOf ( 384 ), "ShortLocate" );
		orderStatusIdHash.put ( Integer.valueOf ( 388 ), "Underlier" );
		orderStatusIdHash.put ( Integer.valueOf ( 541 ), "StrategyID" );
		orderStatusIdHash.put ( Integer.valueOf ( 542 ), "BasketName" );
		orderStatusIdHash.put ( Integer.valueOf ( 543 ), "BasketOrderID" );
		orderStatusIdHash.put ( Integer.valueOf ( 836 ), "ExpDate" );
		orderStatusIdHash.put ( Integer.valueOf ( 888 ), "UserDest" );
		orderStatusIdHash.put ( Integer.valueOf ( 892 ), "PausedState" );
		orderStatusIdHash.put ( Integer.valueOf ( 1105 ), "SettlementDate" );
		orderStatusIdHash.put ( Integer.valueOf ( 1103 ), "Tenor" );
		orderStatusIdHash.put ( Integer.valueOf ( 1231 ), "OrigAcct" );
		orderStatusIdHash.put ( Integer.valueOf ( 36884 ), "PausedQty" );

	}

	/**
	 * The holder class is initialized on the first call to instance(). Class initialization runs
	 * only once, so only one converter is ever built.
	 */
	private static class LazyInitializationHolder
	{
		static final	LegacyAlertConversionUtil	instance = new LegacyAlertConversionUtil();
	}

	/**
	 * The constructor is private, so callers must use instance().
	 */
	private LegacyAlertConversionUtil() {}

	public static LegacyAlertConversionUtil instance()
	{
		return LazyInitializationHolder.instance;
	}

	@Override
	public void deleteAllAlertsComplete()
	{
		AlertServerMessageService.instance().removeDeleteAllAlertsListener(this);

		// This must run before loadOrderOldAlertSettings, because it fills the group ID fields
		// that the order alerts are tagged with.
		convertOrderGroupSetting ( );
		progressMonitor.setProgress(30);

		int basicAlertCount = loadBasicOldAlertSettings ( );
		progressMonitor.setProgress(50);

		int customAlertCount = loadCustomOldAlertSettings ();
		progressMonitor.setProgress(70);

		// Order alerts are converted last, after the groups they reference have been saved by
		// convertOrderGroupSetting.
		int orderAlertCount = loadOrderOldAlertSettings ( );
		progressMonitor.setProgress(90);

		// The three totals count alerts that were sent. One basic entry can add up to four alerts.
		StringOut.println("Alert Porting Result: " + basicAlertCount + " basic     " + customAlertCount + " custom     " + orderAlertCount + " order" );

		// 49212 is the alert server's "ported" flag
		AlertServerMessageUtil.sendSetFlags ( new OEFieldBoolean ( 49212, true ) );

		// Closing the monitor takes its dialog off the screen once the conversion is done.
		if (progressMonitor != null)
		{
			progressMonitor.setProgress(100);

			progressMonitor.close();
		}
	}

	@Override
	public void doFlagsReceived(List<OEField> flags)
	{
		StringOut.println("Processing flags from alert server");

		boolean isPorted = false;
		boolean flagFound = false;

		// The listener is removed before the flags are scanned, so one flags reply triggers this
		// handler only once.
		AlertServerMessageService.instance().removeGetFlagsListener ( this );

		for ( OEField field : flags )
		{
			if ( field.getID ( ) == 49212 )
			{
				// The cast expects the field with this ID to be an OEFieldBoolean; a field of any
				// other type throws ClassCastException here.
				OEFieldBoolean isPortedBooleanField = (OEFieldBoolean)field;
				isPorted = isPortedBooleanField.getBoolean();
				flagFound = true;

				StringOut.println("Found bALERT_SERVER_PORTED_FLAG=" + isPorted);
				break;
			}
		}

		if (flagFound == false)
		{
			StringOut.println("The flag bALERT_SERVER_PORTED_FLAG was not found");
		}

		if (isPorted == false)
		{
			// The monitor is parented to the alert frame's content pane when that frame exists,
			// and to the main window container otherwise.
			Container container = null;
			AlertParentFrame frame = WindowManager.getInstance().getAlertParentFrame();
			if (frame != null)
			{
				container = frame.getContentPane();
			}
			else
			{
				container = AllApplet.getMainWindowContainer();
			}

			// The range is 0 to 100, matching the fixed progress steps set in
			// deleteAllAlertsComplete.
			progressMonitor = new ProgressMonitor(container, "Converting legacy alerts", "", 0, 100);
			progressMonitor.setProgress(0);

			// The listener is registered before the request is sent, so the completion reply
			// cannot arrive before this object is listening.
			AlertServerMessageService.instance().addDeleteAllAlertsListener ( instance() );
			AlertServerMessageUtil.sendDeleteAllAlerts ( );
		}
	}

	/**
	 * Entry point for the conversion. When no alerts need porting, it marks the server as ported
	 * directly and skips the flags round trip.
	 */
	public static void portAlertsFrom63()
	{
		if (AlertServerUtil.areThere63AlertsToBePortedToTheServer() == true)
		{
			AlertServerMessageService.instance().addGetFlagsListener ( instance() );
			AlertServerMessageUtil.sendGetFlags ( ) ;
		}
		else
		{
			AlertServerMessageUtil.sendSetFlags ( new OEFieldBoolean ( 49212, true ) );
		}
	}

	/**
	 * Reads settings and sends the converted basic alerts to the alert server
	 *
	 *	@return	number of alerts converted
	 */
	public int loadBasicOldAlertSettings ( )
	{
		// Counts every alert sent, not every saved entry.
		int count = 0;

		try
		{
			SettingsCollection setColl = UserData.getMasterUser ( ).getSettingsCollection ( 0 );
			SettingsData settings = setColl.get ( "BASIC_ALERT" );

			if ( settings != null )
			{
				boolean errors = false;
				StringBuffer errorString = new StringBuffer ( "Basic Alerts with deleted actions:\r\n" );

				try
				{
					// Entry i reads keys that start with "BASIC_ALERT" + i. For example, i = 2
					// reads the symbol from "BASIC_ALERT2SYMBOL".
					int numAlerts = settings.getInt ( "BASIC_ALERTnum", 0 );
					for ( int i = 0; i < numAlerts; i++ )
					{
						String prefix = "BASIC_ALERT" + i;

						String symbol = settings.get ( prefix + "SYMBOL" );
						// The scheme key falls back to the default scheme when it is missing,
						// empty, or no longer found in AlertSchemeCollection.
						String alertSchemeKey = settings.get ( prefix + ".alertSchemeKey", null );
						if (alertSchemeKey != null && alertSchemeKey.isEmpty() == false)
						{
							AlertScheme scheme = AlertSchemeCollection.instance().get(alertSchemeKey);
							if (scheme == null)
							{
								alertSchemeKey = getDefaultAlertSchemeKey();
							}
						}
						else
						{
							alertSchemeKey = getDefaultAlertSchemeKey();
						}

						// A fresh random ID is made for each entry and passed to every alert built
						// from that entry. convertBasicAlert stores it in field 49292.
						String basicGroupId = UUID.randomUUID ( ).toString ( );
						List<Alert> basicAlerts = new ArrayList <> ( );

						// Types 0 to 3 are tried in turn. convertBasicAlert returns null when a
						// type's threshold is zero or conversion fails, and that type is then
						// skipped.
						Alert highAlert = convertBasicAlert( symbol, alertSchemeKey, basicGroupId, settings, 0, i );
						if ( highAlert != null )
						{
							basicAlerts.add ( highAlert );
						}

						Alert lowAlert = convertBasicAlert( symbol, alertSchemeKey, basicGroupId, settings, 1, i );
						if ( lowAlert != null )
						{
							basicAlerts.add ( lowAlert );
						}

						Alert volumeAlert = convertBasicAlert( symbol, alertSchemeKey, basicGroupId, settings, 2, i );
						if ( volumeAlert != null )
						{
							basicAlerts.add ( volumeAlert );
						}

						Alert blockAlert = convertBasicAlert( symbol, alertSchemeKey, basicGroupId, settings, 3, i );
						if ( blockAlert != null )
						{
							basicAlerts.add ( blockAlert );
						}

						// An entry with only a high and a low threshold set adds 2 to the count.
						for ( Alert alert : basicAlerts )
						{
							count++;
							AlertServerMessageUtil.sendAddAlert ( alert.getMessage ( ) );
						}
					}
				}
				catch ( Exception e )
				{
					StringOut.println ( "[Alerts] Error retrieving settings" );
				}

				if ( errors )
				{
					ServerMessageEvent event = new ServerMessageEvent ( null, 8, 10, 30, errorString.toString ( ) );
					EventRegistry.postEvent ( "ServerMessage", event );
				}
			}
		}
		catch ( Exception e )
		{
			StringOut.println ( "[ALERT ERROR] Cannot load user saved alerts" );
		}

		return count;
	}

	/**
	 * Builds one alert for one entry and type, or returns null. Keys are built by string
	 * concatenation, so alertNum 2 and alertType 1 read the threshold from "BASIC_ALERT213", the
	 * active flag from "BASIC_ALERT214", and the action ID from "BASIC_ALERT21Action".
	 */
	private	Alert convertBasicAlert(String symbol, String schemeKey, String groupId, SettingsData settings, int alertType, int alertNum)
	{
		Alert alert = null;

		boolean isAlwaysOn = false;
		NeoPluginDescription description = null;
		AlertActionSettings alertActionSettings = null;
		boolean error = false;

		String prefix = "BASIC_ALERT" + alertNum;
		String value = settings.get ( prefix + alertType + 3 );

		// The full action list is fetched on every call, that is, once per type for each entry.
		NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList ( UserData.getMasterUser ( ) ) ;

		try
		{
			// The number is parsed with the default locale's NumberFormat, which reads a leading
			// number and ignores trailing text, so "12.5x" gives 12.5. Unparseable text throws a
			// ParseException, which the catch below logs, and null is returned.
			Number number = NumberFormat.getNumberInstance().parse ( value );
			// A zero threshold means this type was not set for the entry, so no alert is made.
			if (number.doubleValue ( ) != 0.0)
			{
				String activeStr = settings.get( prefix + alertType + 4 );
				String actionIDString = settings.get ( prefix + alertType + "Action" );
				String alwaysOnString = settings.get ( prefix + alertType + "AlwaysOn" );

				if ( actionIDString != null && actionIDString.length ( ) > 0 )
				{
					description = actionNamedList.getDescription ( actionIDString );

					// When the action cannot be found, the alert is still built, but
					// alertActionSettings stays null and no action is attached.
					if (description == null)
					{
						error = true;
					}
					else
					{
						alertActionSettings = new AlertActionSettings ( );

						int actionSize = settings.getInt ( prefix + alertType + "ActionSize", 0 );
						double actionPrice = settings.getDouble ( prefix + alertType + "ActionPrice", 0 );
						int actionPriceType = settings.getInt ( prefix + alertType + "ActionPriceType", 0 );
						double actionOffset = settings.getDouble ( prefix + alertType + "ActionOffset", 0 );
						boolean actionDoPrice = settings.getBoolean ( prefix + alertType + "ActionDoPrice", false );
						boolean actionDoSize = settings.getBoolean ( prefix + alertType + "ActionDoSize", false );

						alertActionSettings.setPluginID ( actionIDString );
						alertActionSettings.setSize ( actionSize );
						alertActionSettings.setPrice ( actionPrice );
						alertActionSettings.setPriceType ( actionPriceType );
						alertActionSettings.setOffset ( actionOffset );
						alertActionSettings.setDoPrice ( actionDoPrice );
						alertActionSettings.setDoSize ( actionDoSize );
					}
				}

				if ( alwaysOnString != null )
				{
					// Boolean.valueOf is true only for "true", ignoring case. Any other text
					// leaves isAlwaysOn false.
					Boolean bool = Boolean.valueOf ( alwaysOnString );
					isAlwaysOn = bool.booleanValue ( );
				}

				// Both the parsed number and the original text are passed on to createBasicAlert.
				alert = BasicAlertUtil.createBasicAlert ( symbol, number.doubleValue ( ), value, isAlwaysOn, alertType, alertActionSettings );
				alert.setString ( 49292, groupId );
				// A missing active entry gives Boolean.valueOf(null), which is false, so the alert
				// is sent inactive.
				Boolean active = Boolean.valueOf(activeStr);
				alert.setBoolean ( 49199, active.booleanValue() );

				if (schemeKey != null &&
					schemeKey.isEmpty() == false)
				{
					// An empty key, which can come from getDefaultAlertSchemeKey when no default
					// scheme exists, leaves field 49280 unset.
					alert.setString ( 49280, schemeKey );
				}
				else
				{
					AlertScheme scheme = AlertSchemeCollection.instance().get(schemeKey);
					if (scheme == null)
					{
						schemeKey = getDefaultAlertSchemeKey();
					}
				}
			}
		}
		catch ( Exception e )
		{
			StringOut.printException ( e );
		}

		return alert;
	}

	/**
	 * Loads Order alerts and sends them to the alert server
	 *
	 *	@return	number of alerts converted
	 */
	public int loadOrderOldAlertSettings ( )
	{
		// Reads the "ORDER_ALERT" entries from settings collection 28 and then from collection 0.
		// Each pass has its own try block, so a failure in the first pass does not stop the
		// second.
		int						alertCount		= 0;

		try
		{
			DataSource userData = UserData.getMasterUser ( );
			SettingsCollection setColl = userData.getSettingsCollection ( 28 );
			SettingsData settings;

			if ( setColl.contains ( "ORDER_ALERT" ) )
			{
				settings = setColl.get ( "ORDER_ALERT" );
				if ( settings != null )
				{
					try
					{
						// Entry i reads keys that start with "ORDER_ALERT" + i, such as
						// "ORDER_ALERT0.alertName".
						int count = settings.getInt ( "ORDER_ALERTnum", 0 );
						for ( int i = 0; i < count; i++ )
						{
							boolean isActive = settings.getBoolean ( "ORDER_ALERT" + i + ".alertActive", false );
							String schemeKey = settings.get ( "ORDER_ALERT" + i + ".alertSchemeKey", null );
							String message = settings.get ( "ORDER_ALERT" + i + ".alertMessageFormat", "" );
							String name = settings.get ( "ORDER_ALERT" + i + ".alertName", "" );
							String criteria = settings.get ( "ORDER_ALERT" + i + ".alertCriteria" );
							// In collection 28 the status ID and relator are stored under
							// ".alertCriteria."; the pass over collection 0 reads them without
							// that segment.
							int orderStatusId = settings.getInt ( "ORDER_ALERT" + i + ".alertCriteria.orderStatusID",-1 );
							int relator = settings.getInt ( "ORDER_ALERT" + i + ".alertCriteria.relator",-1 );
							String groupId = "";

							// The group ID depends on the IDs set by convertOrderGroupSetting, so
							// that method must already have run.
							int alertOnMode = settings.getInt ( "ORDER_ALERT" + i + ".alertOnMode", -1 );
							if ( alertOnMode == MY_USER_ONLY )
							{
								groupId = MY_USER_ONLY_GRP_ID;
							}
							else if ( alertOnMode == CONFIGURED_ONLY )
							{
								groupId = CONFIGURED_ONLY_GRP_ID;
							}
							else if ( alertOnMode == BOTH )
							{
								groupId = MY_ORDERS_MY_GROUP_GRP_ID;
							}

							String jexl = "";
							boolean isRejected = false;

							// The criteria text is only checked for being present. The expression
							// itself is built from orderStatusId and relator.
							if ( criteria != null && criteria.isEmpty ( ) == false )
							{
								String operator = "";
								// Relators 0 to 5 map to >, >=, ==, <=, < and !=. For example,
								// relator 1 with a status whose default name is S gives:
								// Order.Status >= "S";
								switch (relator)
								{
									case 0:
									{
										operator = ">";
										break;
									}
									case 1:
									{
										operator = ">=";
										break;
									}
									case 2:
									{
										operator = "==";
										break;
									}
									case 3:
									{
										operator = "<=";
										break;
									}
									case 4:
									{
										operator = "<";
										break;
									}
									case 5:
									{
										operator = "!=";
										break;
									}
								}

								// An unknown status ID returns null, which leaves jexl empty and
								// isRejected false.
								OrderStatus orderStatus = OrderStatus.getOrderStatusByID ( orderStatusId );
								if ( orderStatus != null )
								{
									jexl = "Order.Status " + operator + " \"" + orderStatus.getDefaultName ( ) + "\";";

									// The three rejected statuses make convertOrderMessageString
									// append "[Order.Info]" to the message.
									if ( orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED.getID ( ) ||
										orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED_CANCEL.getID ( ) ||
										orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED_REPLACE.getID ( ) )
									{
										isRejected = true;
									}
								}
							}

							if ( message != null && message.length ( ) > 0 )
							{
								message = convertOrderMessageString ( message, isRejected );
							}

							// The scheme key falls back to the default scheme when it is missing,
							// empty, or unknown.
							if (schemeKey != null &&
								schemeKey.isEmpty() == false)
							{
								AlertScheme scheme = AlertSchemeCollection.instance().get(schemeKey);
								if (scheme == null)
								{
									schemeKey = getDefaultAlertSchemeKey();
								}
							}
							else
							{
								schemeKey = getDefaultAlertSchemeKey();
							}

							// The count is increased before the alert is sent.
							alertCount++;

							sendOrderAlert(isActive, name, message, jexl, schemeKey, groupId);
						}
					}
					catch ( Exception e )
					{
						StringOut.println ( "[Alerts] Error retrieving settings" );
					}
				}
			}

			// The second pass covers entries saved in the general collection 0.
			setColl = userData.getSettingsCollection ( 0 );
			if ( setColl.contains ( "ORDER_ALERT" ) )
			{
				settings = setColl.get ( "ORDER_ALERT" );
				if ( settings != null )
				{
					try
					{
						int count = settings.getInt ( "ORDER_ALERTnum", 0 );
						for ( int i = 0; i < count; i++ )
						{
							boolean isActive = settings.getBoolean ( "ORDER_ALERT" + i + ".alertActive", false );
							String schemeKey = settings.get ( "ORDER_ALERT" + i + ".alertSchemeKey", null );
							String message = settings.get ( "ORDER_ALERT" + i + ".alertMessageFormat", "" );
							String name = settings.get ( "ORDER_ALERT" + i + ".alertName", "" );
							String criteria = settings.get ( "ORDER_ALERT" + i + ".alertCriteria" );
							// Unlike the first pass, these keys have no ".alertCriteria" segment.
							int orderStatusId = settings.getInt ( "ORDER_ALERT" + i + ".orderStatusID",-1 );
							int relator = settings.getInt ( "ORDER_ALERT" + i + ".relator",-1 );
							String groupId = "";

							int alertOnMode = settings.getInt ( "ORDER_ALERT" + i + ".alertOnMode", -1 );
							if ( alertOnMode == MY_USER_ONLY )
							{
								groupId = MY_USER_ONLY_GRP_ID;
							}
							else if ( alertOnMode == CONFIGURED_ONLY )
							{
								groupId = CONFIGURED_ONLY_GRP_ID;
							}
							else if ( alertOnMode == BOTH )
							{
								groupId = MY_ORDERS_MY_GROUP_GRP_ID;
							}

							String jexl = "";
							boolean isRejected = false;

							if ( criteria != null && criteria.isEmpty ( ) == false )
							{
								String operator = "";
								switch (relator)
								{
									case 0:
									{
										operator = ">";
										break;
									}
									case 1:
									{
										operator = ">=";
										break;
									}
									case 2:
									{
										operator = "==";
										break;
									}
									case 3:
									{
										operator = "<=";
										break;
									}
									case 4:
									{
										operator = "<";
										break;
									}
									case 5:
									{
										operator = "!=";
										break;
									}
								}

								OrderStatus orderStatus = OrderStatus.getOrderStatusByID ( orderStatusId );
								if ( orderStatus != null )
								{
									jexl = "Order.Status " + operator + " \"" + orderStatus.getDefaultName ( ) + "\";";
								}

								if ( orderStatus != null )
								{
									jexl = "Order.Status " + operator + " \"" + orderStatus.getDefaultName ( ) + "\";";

									if ( orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED.getID ( ) ||
										orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED_CANCEL.getID ( ) ||
										orderStatus.getId ( ).intValue ( ) == OrderStatus.ORDER_STATUS.REJECTED_REPLACE.getID ( ) )
									{
										isRejected = true;
									}
								}
							}

							if ( message != null && message.length ( ) > 0 )
							{
								message = convertOrderMessageString ( message, isRejected );
							}

							if (schemeKey != null &&
								schemeKey.isEmpty() == false)
							{
								AlertScheme scheme = AlertSchemeCollection.instance().get(schemeKey);
								if (scheme == null)
								{
									schemeKey = getDefaultAlertSchemeKey();
								}
							}
							else
							{
								schemeKey = getDefaultAlertSchemeKey();
							}

							alertCount++;

							sendOrderAlert(isActive, name, message, jexl, schemeKey, groupId);
						}
					}
					catch ( Exception e )
					{
						StringOut.println ( "[Alerts] Error retrieving settings" );
					}
				}
			}
		}
		catch ( Exception e )
		{
			StringOut.println ( "[ALERT ERROR] Cannot load user saved alerts" );
		}

		return alertCount;
	}

	/**
	 * Clears every alert group and rebuilds the groups from collection 28. It sets the three group
	 * ID fields and then saves the layout.
	 */
	private void convertOrderGroupSetting ( )
	{
		AlertContextGroup defaultGroup = null;
		AlertGroupCollection.instance ( ).clearGroups ( );

		DataSource userData = UserData.getMasterUser ( );
		SettingsCollection setColl = userData.getSettingsCollection ( 28 );
		if ( setColl.contains ( "AlertGroups" ) )
		{
			SettingsData settings = null;
			settings = setColl.get ( "AlertGroups" );

			if ( settings != null )
			{
				int notFoundCount = 0;
				int x = 0;
				// This is the default in case no stored group loads.
				CONFIGURED_ONLY_GRP_ID = AlertGroupCollection.INCLUDE_ALL_GROUP.getId();

				// Slots "alertGroup.0", "alertGroup.1" and so on are tried until the first group
				// loads, giving up after 5 misses. A group at slot 3 is found after 3 misses; one
				// at slot 5 is never reached. Only the first group found is added.
				while ( notFoundCount < 5 )
				{
					defaultGroup = orderGroupLoad ( "alertGroup." + x, settings );

					if ( defaultGroup != null )
					{
						CONFIGURED_ONLY_GRP_ID = defaultGroup.getId();
						AlertGroupCollection.instance().addGroup( defaultGroup.getId(), defaultGroup );
						break;
					}
					else
					{
						notFoundCount++;
						x++;
					}
				}

				notFoundCount = 0;
				x = 0;

				// The index always advances, and the loop stops after 5 missing or empty slots in
				// total, not 5 in a row. For example, users at 0, 2, 4, 6 and 8 are all read, and
				// the loop stops after slot 9.
				while ( notFoundCount < 5 )
				{
					String username = settings.get( "alertUser." + x, null );

					if ( username != null && username.length() > 0 )
					{
						AlertGroupCollection.instance().addUserName( username );
					}
					else
					{
						notFoundCount++;
					}

					x++;
				}

			}
			else
			{
				// The include-all group is used when the AlertGroups entry is absent or null, and
				// also when the entry exists but no group loads.
				CONFIGURED_ONLY_GRP_ID = AlertGroupCollection.INCLUDE_ALL_GROUP.getId();
			}
		}
		else
		{
			CONFIGURED_ONLY_GRP_ID = AlertGroupCollection.INCLUDE_ALL_GROUP.getId();
		}

		// The user-based groups are created only while the OE server is connected. Otherwise the
		// two IDs they set keep their previous values.
		if ( OEServerConnection.isConnected( ) )
		{

			// This group holds only the current-user placeholder and has the all-users flag
			// cleared, so it covers just the current user.
			AlertContextGroup myOrdersGroup = new AlertContextGroup();
			myOrdersGroup.setName("My Orders [6.4]");
			myOrdersGroup.addUser( CURRENT_USER_KEY );
			myOrdersGroup.setIsAllUsers(false);

			// This ID is used for order alerts saved with mode MY_USER_ONLY.
			MY_USER_ONLY_GRP_ID = myOrdersGroup.getId();

			AlertGroupCollection.instance().addUserName( CURRENT_USER_KEY );
			AlertGroupCollection.instance().addGroup( myOrdersGroup.getId(), myOrdersGroup );

			AlertContextGroup myOrdersAndAlertGroups = null;

			// When a stored group loaded, it is cloned and the current user is added, unless the
			// clone already covers all users. Otherwise a new default group is used.
			if ( defaultGroup != null )
			{
				myOrdersAndAlertGroups = (AlertContextGroup)defaultGroup.clone();

				if (!myOrdersAndAlertGroups.isAllUsers())
				{
					myOrdersAndAlertGroups.addUser( CURRENT_USER_KEY );
				}
			}
			else
			{
				myOrdersAndAlertGroups = new AlertContextGroup();
			}

			myOrdersAndAlertGroups.setName("My Orders and Alert Group Orders [6.4]");

			// This ID is used for order alerts saved with mode BOTH.
			MY_ORDERS_MY_GROUP_GRP_ID = myOrdersAndAlertGroups.getId();

			AlertGroupCollection.instance().addGroup( myOrdersAndAlertGroups.getId() , myOrdersAndAlertGroups);
		}
		else
		{
			System.out.println("OE Not Connected, can't create user based groups");
		}

		// The groups are saved after every change, including when only the include-all default
		// applies.
		AlertGroupCollection.instance().saveLayout();
	}

	/**
	 * Returns null unless "<prefix>.general.key" is present; that key is passed to the group's
	 * constructor.
	 */
	private AlertContextGroup orderGroupLoad(String prefix, SettingsData settings)
	{
		AlertContextGroup group = null;
		String name = prefix;

		if(settings == null)
		{
			return null;
		}

		// For example, prefix "alertGroup.0" reads "alertGroup.0.general.key" and
		// "alertGroup.0.general.name".
		String key = settings.get(name + ".general.key", null);

		if ( key != null )
		{
			group = new AlertContextGroup(key);
			String generalName = settings.get(name + ".general.name", null);
			group.setName(generalName+ " [6.4]");

			List<String> accounts = loadSelectedAccounts(name + ".accounts", settings);
			group.addAllAccounts(accounts);

			List<String> users = loadSelectedUsers(name + ".users", settings);
			group.addAllUsers(users);

			boolean isSelectedUsers = settings.getBoolean(name + ".users.useSelectedUsers", false);
			boolean isSelectedAccts = settings.getBoolean(name + ".accounts.useSelectedAccounts", false);

			// The saved flags are inverted: useSelectedAccounts false means the group covers all
			// accounts, and the same holds for users.
			group.setIsAllAccounts(!isSelectedAccts);
			group.setIsAllUsers(!isSelectedUsers);
		}
		return group;
	}

	/**
	 * Reads "<name>.selectedAccountCount" and then "<name>.selectedAccount0" onward. Null entries
	 * are skipped, so the list can be shorter than the count. A missing count, or null settings,
	 * gives an empty list.
	 */
	private List<String> loadSelectedAccounts(String name, SettingsData settings)
	{
		ArrayList<String> list = new ArrayList <> ( );

		if ( settings != null )
		{
			int count = settings.getInt ( name + ".selectedAccountCount", 0 );
			for ( int x = 0; x < count; x++ )
			{
				String accountName = settings.get ( name + ".selectedAccount" + x );
				if ( accountName != null )
				{
					list.add ( accountName );
				}
			}
		}

		return list;
	}

	/**
	 * Works like loadSelectedAccounts, using the "selectedUserCount" and "selectedUser" keys.
	 */
	private List<String> loadSelectedUsers(String name, SettingsData settings)
	{
		ArrayList<String> list = new ArrayList <> ( );

		if ( settings != null )
		{
			int count = settings.getInt ( name + ".selectedUserCount", 0 );
			for ( int x = 0; x < count; x++ )
			{
				String username = settings.get ( name + ".selectedUser" + x );
				if ( username != null )
				{
					list.add ( username );
				}
			}
		}

		return list;
	}

	/**
	 * Replaces known placeholder words inside brackets and keeps unknown ones. For example,
	 * "[symbol] [side] [foo]" becomes "[Order.Symbol] [Order.Side] [foo]". Text with no brackets
	 * comes back unchanged, apart from the rejected suffix.
	 */
	private String convertOrderMessageString(String oldMessage, boolean isRejected)
	{
		Pattern pattern = Pattern.compile(VAR_PATTERN);
		Matcher matcher = pattern.matcher(oldMessage);

		StringBuffer sb = new StringBuffer();
		while (matcher.find())
		{
			String text = matcher.group();
			String replacement = orderPlaceHolderHash.get(text);
			if (replacement != null && replacement.length() > 0)
			{
				text = replacement;
			}
			// quoteReplacement keeps any '$' or '\' in the text literal; appendReplacement would
			// otherwise read them as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(sb);

		if ( isRejected )
		{
			// Rejected-status alerts get a new line followed by the order info placeholder.
			sb.append ( "\r\n[Order.Info]" );
		}

		return sb.toString();
	}

	/**
	 * Builds a new order alert from the converted pieces and sends it to the server. Fields 49200
	 * and 49201 get 0 and 5, the same values that loadCustomOldAlertSettings uses for an always-on
	 * alert.
	 */
	private void sendOrderAlert( boolean isActive, String name, String message, String jexl, String schemeKey, String groupId )
	{
		Alert alert = new Alert ( );
		// AlertIDManager is asked for a unique ID of kind 2 for each alert sent.
		String uniqueAlertID = AlertIDManager.getUniqueIdForAlert( 2 );
		alert.setString( 49186, uniqueAlertID );

		alert.setString ( 49198, jexl );
		alert.setString ( 49197, message );
		alert.setString( 49280, schemeKey );
		alert.setString ( 49187, name );
		alert.setBoolean ( 49199, isActive);

		// replaceField sets each listed field, while 49281 is added with addField.
		alert.replaceField(new OEFieldLong ( 49194 , 2 ));
		alert.replaceField(new OEFieldLong ( 49200, 0 ));
		alert.replaceField(new OEFieldLong ( 49201, 5 ));

		alert.addField(new OEFieldLong ( 49281, 2 ));

		// The group ID can be empty, when the mode is unknown, or null, when the group was never
		// created.
		alert.setGroup( groupId );

		AlertServerMessageUtil.sendAddAlert ( alert.getMessage ( ) );
	}

	/**
	 * Converts saved custom alerts and sends them to the alert server. errorMsgs holds the
	 * messages of one entry at a time. An entry that produces a message is not sent; its messages
	 * are posted and conversion continues with the next entry.
	 */
	public int loadCustomOldAlertSettings()
	{
		// Entry n reads "CUSTOM_ALERT" + n followed by a digit. For example, n = 1 reads the
		// symbol from "CUSTOM_ALERT10" and the value from "CUSTOM_ALERT15". Digit 2 holds the
		// condition and digit 3 holds the second field.
		int						alertCount		= 0;

		DataSource userData = UserData.getMasterUser ( );
		SettingsCollection setColl = userData.getSettingsCollection ( 0 );
		SettingsData settings = setColl.get ( "CUSTOM_ALERT" );
		// One list is reused for every entry and is cleared after its messages are posted, so one
		// entry's errors never block the next.
		List<String>	errorMsgs				= new ArrayList <> ( );

		if ( settings != null )
		{
			// Fetched once and used for every entry's action lookup.
			NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList ( UserData.getMasterUser() );
			NeoPluginDescription description = null;

			try
			{
				int numAlerts = settings.getInt ( "CUSTOM_ALERTnum", 0 );
				for ( int count = 0; count < numAlerts; count++ )
				{
					AlertDataModel data = new AlertDataModel();

					data.setSymbolData ( settings.get ( "CUSTOM_ALERT" + count + 0 ) );
					data.setField1 ( settings.get ( "CUSTOM_ALERT" + count + 1 ) );
					data.setField2 ( settings.get ( "CUSTOM_ALERT" + count + 3 ) );
					data.setCondition ( settings.get ( "CUSTOM_ALERT" + count + 2 ) );
					data.setMath ( settings.get ( "CUSTOM_ALERT" + count + 4 ) );
					data.setValue ( settings.get ( "CUSTOM_ALERT" + count + 5 ) );
					data.setAlertTypeString ( "Custom" );

					int type = settings.getInt ( "CUSTOM_ALERT" + count + "TYPE", 0 );
					data.setConditionType(type);

					Alert alert = new Alert();
					// Field 19 receives the symbol string built from the symbol data.
					alert.setString( 19 , data.getSymbolData ( ).getSubscribedSymbolString ( ) ) ;

					alert.setString( 49186, AlertIDManager.getUniqueIdForAlert(2) );

					// getJEXLExpression receives errorMsgs along with the data. The expression,
					// and then its first line, are also copied into fields 49187 and 49197.
					alert.setExpression( AlertJexlUtil.getJEXLExpression(data, errorMsgs));
					alert.setString( 49187, alert.getExpression() );
					alert.setString( 49197, alert.getFirstLineOfExpression() );

					alert.replaceField(new OEFieldLong( 49194 , 1 ));

					String actionIDString = settings.get ( "CUSTOM_ALERT" + count + "Action" );
					if ( actionIDString != null && actionIDString.length() > 0 )
					{
						// Lookup uses findPluginFromID, while basic alerts use getDescription.
						description = actionNamedList.findPluginFromID(actionIDString);

						if (description == null)
						{
							// This message makes the check below skip sending the entry.
							errorMsgs.add ( "While converting alert " + data.getCriteriaString() + ", references an action that cannot be found." );
						}
						else
						{
							int actionSize = settings.getInt ( "CUSTOM_ALERT" + count + "ActionSize", 0 );
							double actionPrice = settings.getDouble ( "CUSTOM_ALERT" + count + "ActionPrice", 0 );
							int actionPriceType = settings.getInt ( "CUSTOM_ALERT" + count + "ActionPriceType", 0 );
							double actionOffset = settings.getDouble ( "CUSTOM_ALERT" + count + "ActionOffset", 0 );
							boolean actionDoPrice = settings.getBoolean ( "CUSTOM_ALERT" + count + "ActionDoPrice", false );
							boolean actionDoSize = settings.getBoolean ( "CUSTOM_ALERT" + count + "ActionDoSize", false );

							AlertActionSettings alertActionSettings = new AlertActionSettings ( );

							alertActionSettings.setPluginID ( actionIDString );
							alertActionSettings.setSize ( actionSize );
							alertActionSettings.setPrice ( actionPrice );
							alertActionSettings.setPriceType ( actionPriceType );
							alertActionSettings.setOffset ( actionOffset );
							alertActionSettings.setDoPrice ( actionDoPrice );
							alertActionSettings.setDoSize ( actionDoSize );

							alert.setAction(alertActionSettings);

						}
					}

					// A missing flag defaults to false, so the alert is sent inactive.
					Boolean active = settings.getBoolean ( "CUSTOM_ALERT" + count + "ACTIVE_FLAG", false );
					alert.setBoolean ( 49199, active.booleanValue() );

					String alertSchemeKey = settings.get ( "CUSTOM_ALERT" + count + ".alertSchemeKey", null );
					// The scheme key falls back to the default when it is missing, empty, or
					// unknown.
					if (alertSchemeKey != null &&
						alertSchemeKey.isEmpty() == false)
					{
						AlertScheme scheme = AlertSchemeCollection.instance().get(alertSchemeKey);
						if (scheme == null)
						{
							alertSchemeKey = getDefaultAlertSchemeKey();
						}
					}
					else
					{
						alertSchemeKey = getDefaultAlertSchemeKey();
					}
					alert.setAlertScheme( alertSchemeKey );

					boolean isAlwaysOn = settings.getBoolean ( "CUSTOM_ALERT" + count + "AlwaysOn", false );
					alert.replaceField(new OEFieldLong(49281 , 2));

					// Field 49200 is 0 in both cases. Field 49201 is 5 when the alert is always on
					// and 50 otherwise.
					if (isAlwaysOn)
					{
						alert.replaceField(new OEFieldLong(49200 , 0));
						alert.replaceField(new OEFieldLong(49201 , 5));
					}
					else
					{
						alert.replaceField(new OEFieldLong(49200 , 0));
						alert.replaceField(new OEFieldLong(49201 , 50));
					}

					// Each message is posted as its own server message event. The entry is neither
					// counted nor sent.
					if ( errorMsgs.isEmpty() == false )
					{
						for ( String msg: errorMsgs )
						{
							ServerMessageEvent event = new ServerMessageEvent( new Object(), 8, 10, 30, msg );
							EventRegistry.postEvent("ServerMessage", event );
						}

						errorMsgs.clear ( );
					}
					else
					{
						alertCount++;

						AlertServerMessageUtil.sendAddAlert( alert.getMessage() );
					}
				}

			}
			catch ( Exception e )
			{
				StringOut.printException(e);
			}
		}

		return alertCount;
	}

	/**
	 * Returns the default scheme's key, or "" when no default scheme exists.
	 */
	private String getDefaultAlertSchemeKey()
	{
		AlertScheme defaultAlertScheme = AlertSchemeCollection.instance().getDefaultAlertScheme();
		return(defaultAlertScheme != null) ? defaultAlertScheme.getKey() : "";
	}

}
