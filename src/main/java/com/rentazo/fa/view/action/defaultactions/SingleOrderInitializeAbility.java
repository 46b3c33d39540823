/*
 * Creates or edits a single order action through a dialog and turns the dialog's choices into
 * numbered order attributes. performAbility logs in synchronously if not connected and acts only
 * when the action's attributes are OrderAttributes. It takes the dialog's owner from attribute
 * 65334 and, on OK, calls fillInActionInfo and then adds the action to the master user's completed
 * list. In that branch it removes 65334 whether or not OK was clicked. fillInActionInfo clears the
 * attributes, copies the panel's library attributes, then writes each field, most of them gated by
 * isPermissibleAttribute. The static helpers turn a good-till date into a weekday count and an
 * HH:mm:ss string. SingleLeggedOrderInitializeAbility reuses fillInActionInfo for its single leg.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.OrderActionCreateBrokerStrategyPanel;
import com.rentazo.fa.view.action.OrderActionCreateDefaultSettings;
import com.rentazo.fa.view.action.SingleActionCreateDialog;
import com.rentazo.fa.view.action.SingleOrderActionPanel;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class SingleOrderInitializeAbility implements EditAbility, InitializeAbility
{

	public SingleOrderInitializeAbility()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean performAbility( NeoPlugin action )
	{
		boolean okButtonClicked = false;

		// Login is attempted only when not connected, and the method continues without checking
		// whether it succeeded.
		boolean connected = OEServerConnection.isConnected();

		if( !connected )
			OEAuthenticator.synchronousLogin( null );

		// grab parent frame first
		Container parentContainer = null;
		PluginAttributes actionAttributes = action.getAttributes();
		// Attributes that are not OrderAttributes skip the dialog entirely and the method returns
		// false.
		if( actionAttributes instanceof OrderAttributes )
		{
			OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
			Object parent = orderAttributes.get( 65334 );
			// Only an ILFrame value is used; any other value leaves the container null, so the
			// dialog has no owner.
			if( parent instanceof ILFrame )
			{
				ILFrame parentFrame = (ILFrame) parent;
				parentContainer = parentFrame.getFrame();
			}

			SingleActionCreateDialog singleActionPanelDialog = new SingleActionCreateDialog( parentContainer,
					(SingleOrderAction) action );
			if( singleActionPanelDialog.getOkButtonClicked() )
			{
				// An exception while filling in is printed, and false is returned without adding
				// the action. By then fillInActionInfo may already have cleared or partly
				// rewritten the attributes.
				try
				{
					SingleOrderActionPanel singleOrderActionPanel = singleActionPanelDialog.getSingleActionPanel();
					OrderActionCreateDefaultSettings orderActionCreateDefaultSettings = singleActionPanelDialog
							.getOrderActionCreateDefaultSettings();
					OrderActionCreateBrokerStrategyPanel orderActionCreateBrokerStrategyPanel = singleActionPanelDialog
							.getOrderActionCreateBrokerStrategyPanel();

					fillInActionInfo( (NeoAction) action, singleOrderActionPanel, orderActionCreateDefaultSettings,
							orderActionCreateBrokerStrategyPanel, orderActionCreateDefaultSettings.getShortLocation() );

					NeoPluginNamedList completedList = NeoPluginNamedListCollection
							.getCompleteActionsList( UserData.getMasterUser() );
					completedList.add( action );

					okButtonClicked = true;
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

			}

			// remove the parent frame reference from the attributes
			orderAttributes.remove( 65334 );

		}

		return okButtonClicked;
	}

	/**
	 * {@inheritDoc}
	 */
	public void cleanup()
	{
	}

	/**
	 * Counts the weekdays among the offset days that follow the calendar's date, advancing the
	 * caller's calendar by offset + 1 days as a side effect. For example, starting on a Friday
	 * with offset 4, it checks Sat, Sun, Mon and Tue and returns 2. An offset of zero or less
	 * returns 0.
	 */
	public static int removeWeekEndsFromOffset( GregorianCalendar calendar, int offset )
	{

		int newOffset = 0;

		// Moving one day ahead first means the start date itself is never counted.
		calendar.add( GregorianCalendar.DAY_OF_MONTH, 1 );
		for( int i = 0; i < offset; i++ )
		{
			if( !MarketHours.isAWeekend( calendar ) )
			{
				newOffset++;
			}
			calendar.add( GregorianCalendar.DAY_OF_MONTH, 1 );
			// The day of the month is printed after each step.
			StringOut.println( calendar.get( GregorianCalendar.DAY_OF_MONTH ) );
		}

		return newOffset;
	}

	/**
	 * Compares DAY_OF_YEAR of the GTD date and today, adding the length of each year from today's
	 * year up to, but not including, the GTD date's year, then keeps only weekdays. E.g. today Friday
	 * day 100, GTD Tuesday day 104: difference 4, and only Mon and Tue count, giving 2.
	 */
	public static int computeGTDOffset( OEFieldDateTime dateTimeF )
	{
		GregorianCalendar calendar = new GregorianCalendar();
		int today = calendar.get( GregorianCalendar.DAY_OF_YEAR );
		int gtd = dateTimeF.getCal().get( GregorianCalendar.DAY_OF_YEAR );
		int offset = gtd - today;
		int gtdYear = dateTimeF.getCal().get( GregorianCalendar.YEAR );
		// Crossing years adds each full year's length; for example, today day 360 of a 365-day
		// year and GTD day 5 of the next year gives 5 - 360 + 365 = 10. A GTD earlier than today
		// yields a negative offset and therefore 0 weekdays.
		for( int year = calendar.get( GregorianCalendar.YEAR ); year < gtdYear; year++ )
			offset += calendar.isLeapYear( year ) ? 366 : 365;

		// The calendar still holds the current moment, so weekdays are counted from tomorrow
		// through the GTD day.
		offset = removeWeekEndsFromOffset( calendar, offset );
		return offset;
	}

	public static String getGTTString( OEFieldDateTime dateTimeF )
	{
		// Formats the time of day on a 24-hour clock in the default time zone, creating a new
		// formatter on each call.
		SimpleDateFormat simpleFormat = new SimpleDateFormat( "HH:mm:ss" );
		return simpleFormat.format( dateTimeF.getDate() );
	}

	/**
	 * Rebuilds the action's attributes from the dialog panels, keyed by numeric attribute IDs; the
	 * action's attributes must be OrderAttributes or the cast throws.
	 */
	public static void fillInActionInfo(
			NeoAction action,
			SingleOrderActionPanel singleOrderActionPanel,
			OrderActionCreateDefaultSettings orderActionCreateDefaultSettings,
			OrderActionCreateBrokerStrategyPanel orderActionCreateBrokerStrategyPanel,
			String shortLocation )
	{
		OrderAttributes attributes = (OrderAttributes) action.getAttributes();

		// Clearing first discards every earlier value, so keys not rewritten below vanish; for
		// example, 65363 disappears when the TIF changes away from 5.
		attributes.clear();

		OrderAttributes dialogAttributes = singleOrderActionPanel.getOrderLibraryAttributes();
		attributes.putAll( dialogAttributes );

		String libName = singleOrderActionPanel.getSelectedLibrary();
		if( libName != null && libName.length() > 0 )
			attributes.put( 315, new StringAttribute( 315, libName ) );

		// Both the standard destination (42) and the custom destination (888) may be written, each
		// only when non-empty and only when attribute 32 is permitted.
		if( attributes.isPermissibleAttribute( 32 ) )
		{
			String destination = singleOrderActionPanel.getSelectedDestination();
			if( destination != null && destination.length() > 0 )
				attributes.put( 42, new StringAttribute( 42, destination ) );

			destination = singleOrderActionPanel.getSelectedCustomDestination();
			if( destination != null && destination.length() > 0 )
				attributes.put( 888, new StringAttribute(
						888, destination ) );

		}

		int sideID = singleOrderActionPanel.getSide();
		attributes.put( 26, new IntegerAttribute( 26, sideID ) );

		int term = singleOrderActionPanel.getSelectedTIF();
		attributes.put( 31, new IntegerAttribute( 31, term ) );

		// we set the GTT or GTD here
		OEFieldDateTime gtdEndTime = singleOrderActionPanel.getGTD();
		// TIF 5 stores both the weekday offset and the end time, TIF 9 stores only the end time,
		// and any other TIF, or a null date, stores neither.
		if( gtdEndTime != null && term == 5 )
		{
			int offset = computeGTDOffset( gtdEndTime );
			attributes.put( 65363, new IntegerAttribute( 65363,
					offset ) );

			String endTime = getGTTString( gtdEndTime );
			attributes.put( 65364, new StringAttribute( 65364,
					endTime ) );

		}
		else if( gtdEndTime != null && term == 9 )
		{
			String endTime = getGTTString( gtdEndTime );
			attributes.put( 65364, new StringAttribute( 65364,
					endTime ) );
		}

		// custom instruction
		if( attributes.isPermissibleAttribute( 64 ) )
		{
			String instruction = singleOrderActionPanel.getSelectedInstruction();
			if( instruction != null && instruction.length() > 0 )
				attributes.put( 173, new StringAttribute( 173, instruction ) );
		}

		// Size percent is always stored, whether or not size can be overridden.
		double percentage = singleOrderActionPanel.getSizePercent();
		attributes.put( 65336, new DoubleAttribute(
				65336, percentage ) );

		// if we can override size
		if( attributes.isPermissibleAttribute( 1 ) )
		{
			int orderSize = orderActionCreateDefaultSettings.getDefaultSize();
			attributes.put( 22, new IntegerAttribute( 22, orderSize ) );
		}

		// Price type, price operator and price offset are stored without any permission check.
		int orderPrice = orderActionCreateDefaultSettings.getPriceType();
		attributes.put( 65328, new IntegerAttribute( 65328,
				orderPrice ) );

		int mathOperator = orderActionCreateDefaultSettings.getPriceOperator();
		attributes.put( 65281, new IntegerAttribute(
				65281, mathOperator ) );

		double orderPriceOffset = orderActionCreateDefaultSettings.getPriceOffset();
		orderActionCreateDefaultSettings.isUseTickIncrementMultipler();
		attributes.put( 61, new DoubleAttribute( 61, orderPriceOffset ) );

		if( attributes.isPermissibleAttribute( 4096 ) )
		{
			int displayPrice = orderActionCreateDefaultSettings.getDisplayPriceType();
			// Display price type and offset are written only for a nonzero type, while the display
			// operator is written whenever attribute 4096 is permitted.
			if( displayPrice != 0 )
			{
				attributes.put( 65331, new IntegerAttribute(
						65331, displayPrice ) );
				double displayPriceOffset = orderActionCreateDefaultSettings.getDisplayPriceOffset();
				attributes.put( 312, new DoubleAttribute(
						312, displayPriceOffset ) );
			}

			int displayPriceMath = orderActionCreateDefaultSettings.getDisplayPriceOperator();
			attributes.put( 65282, new IntegerAttribute(
					65282, displayPriceMath ) );
		}

		// For display size, minimum fill size and discretionary size, -1 means unset, so the key
		// is omitted rather than stored as -1.
		if( attributes.isPermissibleAttribute( 512 ) )
		{
			int displaySize = orderActionCreateDefaultSettings.getDisplaySize();
			if( displaySize != -1 )
				attributes.put( 311, new IntegerAttribute( 311, displaySize ) );
		}

		if( attributes.isPermissibleAttribute( 1024 ) )
		{
			int minFillSize = orderActionCreateDefaultSettings.getMinFillSize();
			if( minFillSize != -1 )
				attributes
						.put( 172, new IntegerAttribute( 172, minFillSize ) );
		}

		if( attributes.isPermissibleAttribute( 2048 ) )
		{
			int discSize = orderActionCreateDefaultSettings.getDiscretionaryQtySize();
			if( discSize != -1 )
				attributes
						.put( 159, new IntegerAttribute( 159, discSize ) );
		}

		if( attributes.isPermissibleAttribute( 8192 ) )
		{
			double discOffset = orderActionCreateDefaultSettings.getDiscretionaryOffset();
			attributes.put( 157, new DoubleAttribute( 157, discOffset ) );
		}

		if( attributes.isPermissibleAttribute( 128 ) )
		{
			double pegOffset = orderActionCreateDefaultSettings.getPegOffset();
			attributes.put( 155, new DoubleAttribute( 155, pegOffset ) );
		}

		// if can override stop price
		if( attributes.isPermissibleAttribute( 16 ) )
		{
			int stopPrice = orderActionCreateDefaultSettings.getStopPriceType();
			attributes.put( 65332, new IntegerAttribute( 65332, stopPrice ) );
			double stopPriceOffset = orderActionCreateDefaultSettings.getStopPriceOffset();
			attributes
					.put( 63, new DoubleAttribute( 63, stopPriceOffset ) );

			int stopPriceOperator = orderActionCreateDefaultSettings.getStopPriceOperator();
			attributes.put( 65283, new IntegerAttribute(
					65283, stopPriceOperator ) );


		}

		// Key 106 holds the preferred market maker here, but a selected broker strategy below
		// writes 106 later and replaces it.
		String prefMM = orderActionCreateDefaultSettings.getPreferredMM();
		if( prefMM != null && prefMM.length() > 0 )
			attributes.put( 106, new StringAttribute( 106, prefMM ) );

		// account type
		if( attributes.isPermissibleAttribute( 65536 ) )
		{
			int accountType = orderActionCreateDefaultSettings.getAccountType();
			attributes.put( 87, new IntegerAttribute( 87, accountType ) );
		}

		// restrictions
		if( attributes.isPermissibleAttribute( 131072 ) )
		{
			int restrictions = orderActionCreateDefaultSettings.getFillOrdersInstruction();
			attributes.put( 30,
					new IntegerAttribute( 30, restrictions ) );
		}

		// save account info
		orderActionCreateDefaultSettings.saveAccount( attributes );
		// save subAccount and memo
		orderActionCreateDefaultSettings.saveSubAccountAndMemo( attributes );

		// order confirm
		boolean confirmOrder = orderActionCreateDefaultSettings.getConfirmOrder();
		boolean autoRefID = orderActionCreateDefaultSettings.getAutoGenerateRefID();
		boolean showTotals = orderActionCreateDefaultSettings.getShowTotalsOnly();

		// Uses the same bits as fillInOverrideInfo; for example, auto reference ID alone gives 2.
		int actionFlag = 0;
		if( confirmOrder )
		{
			actionFlag |= 1;
		}
		if( autoRefID )
		{
			actionFlag |= 2;
		}
		if( showTotals )
		{
			actionFlag |= 4;
		}
		attributes.put( 65333, new IntegerAttribute( 65333,
				actionFlag ) );

		// short location
		if( shortLocation != null && shortLocation.length() > 0 )
		{
			StringAttribute locationAttribute = new StringAttribute( 384, shortLocation);
			attributes.put( 384, locationAttribute );
		}

		// deal with broker strategy
		String strategy = singleOrderActionPanel.getSelectedBrokerStrategy();
		if( strategy != null && strategy.length() > 0 )
		{
			StringAttribute exDestAttribute = new StringAttribute( 106, strategy );
			attributes.put( 106, exDestAttribute );

			String strategyDisplayName = singleOrderActionPanel.getSelectedBrokerStrategyDisplayName();
			// When the strategy has no display name, the strategy value itself is shown.
			if( Util.isEmpty( strategyDisplayName ) )
			{
				strategyDisplayName = strategy;
			}
			attributes.put( new StringAttribute( 1244, strategyDisplayName ) );

			BooleanAttribute brokerStrategyFlagAttribute = new BooleanAttribute( 437, true );
			attributes.put( 437, brokerStrategyFlagAttribute );

			// The broker strategy panel updates the action only when a strategy is selected, and
			// only after all the attributes above have been written.
			orderActionCreateBrokerStrategyPanel.updateActionFromPanel( action );
		}
	}

	public Object clone()
	{
		try
		{
			// Builds a new default instance instead of copying this one; on reflection failure it
			// prints the trace and returns null.
			return getClass().newInstance();
		}
		catch ( InstantiationException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		return null;
	}

}
