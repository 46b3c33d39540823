package com.rentazo.fa.view.oe.mls.strategy;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.mls.MLSTargetManager;
import com.rentazo.fa.view.oe.mls.MLSTicketView;
import com.rentazo.fa.view.oe.mls.WarningsMLSAction;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.util.StringOut;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

/**
 * Base ticket for JPM multi-leg strategies.
 */
public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements
                                                                     PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants
{
	// Data Members__________________________________________________________________________

	protected MLSTargetManager targetManager = null;
	/**
	 * Filled by legCreatedFromMessage and handed to MLSTargetManager once loading completes.
	 */
	protected List<MLSTargetLegData> replaceTargetLegs = new ArrayList<MLSTargetLegData>( );

	protected PairsAttribute nameAttr;
	protected PairsBasketAttribute spreadPriceAttr;

	protected TimeBasketAttribute startTimeAttr;
	protected TimeBasketAttribute endTimeAttr;
	protected SpinnerBasketAttribute maxClipPctAttribute;
	protected SpinnerBasketAttribute maxClipQtyAttribute;
	protected SpinnerBasketAttribute minClipPctAttribute;
	protected SpinnerBasketAttribute minClipQtyAttribute;

	protected PairsAttribute tradeTypeAttribute;

	protected JCheckBox cbxMaxClipPct;
	protected JCheckBox cbxMaxClipQty;

	protected MultiLegSpread spread;
	protected boolean isPriceInitialized = false;
	protected boolean isInTheMoneyCalcReady = false;

	protected boolean showPrice = false;

	protected List<OEMessage> messages = Lists.newArrayList( );

	// GUI Members___________________________________________________________________________

	protected SpinnerSkin.StyledSizeSpinner sizeField;
	protected SpinnerSkin.StyledPriceSpinner priceField;

	protected JRadioButton buyRadio;
	protected JRadioButton sellRadio;

	protected NColoredButton buySellButton;

	private boolean isSubAccountRequired = false;
	private SubAccountInfo subAccountInfo = new SubAccountInfo( );

	// Methods_______________________________________________________________________________

	@Override
	public boolean isTicketValid()
	{
		StringBuilder dlgTitle = new StringBuilder( );
		StringBuilder dlgText = new StringBuilder( );
		StringBuilder roundLotWarnings = new StringBuilder( );

		int errorCount = 0;
		int leadLegCount = 0;
		ArrayList<String> altIdErrList = new ArrayList<String>( );
		ArrayList<Integer> customTextMissing = new ArrayList<Integer>( );

		for( PairsLeg leg : getModel( ).getLegs( ) )
		{
			int qty = getAttr( leg.getLegNum( ), "Qty" ).getIntegerValue( );

			SymbolData legData = leg.getSymbolData( );
			// Round Lot Warning
			if( OESettingsData.requireVerifyOddLotOrder( ) && (legData != null) )
			{
				SymbolAttributeData roundLotSize = legData.getAttribute( 2352 );
				if( (roundLotSize != null) && (((Long)roundLotSize.getValue( )) != 0) )
				{
					// The zero check above prevents a modulo by zero. Example: qty 250 with a lot
					// of 100 leaves 50, so a warning row is added.
					if( qty % ((Long)roundLotSize.getValue( )) != 0 )
					{
						String message = "<TR>" + "<TH align=left>Leg Symbol<br></TH>" + "<TD>" +
						                 legData.getDisplaySymbolString( ) + " </TD></TR>" + "<TR>" +
						                 "<TH align=left>Order Quantity<br></TH>" + "<TD>" + qty +
						                 " </TD></TR>" + "<TR>" + "<TH align=left>Round Lot Size<br></TH>" + "<TD>" +
						                 roundLotSize + " </TD></TR>" + "<TD>" + "</TD>";
						roundLotWarnings.append( message );
					}
				}
			}

			if( qty == 0 )
			{
				dlgTitle.append( "Qty" );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + "Qty" + "  is required<br />" );
				errorCount += 1;
			}

			// Attribute keys must match exactly, HTML included. The label strips the tags, e.g.
			// "<html>Trade<br />Ratio</html>" becomes "Trade Ratio".
			double r = getAttr( leg.getLegNum( ), "<html>Trade<br />Ratio</html>" ).getDoubleValue( );
			if( r == 0 )
			{
				String name = "<html>Trade<br />Ratio</html>".replace( "<html>", "" ).replace( "</html>", "" ).replace( "<br />", " " );
				dlgTitle.append( name );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + name + "  is required<br />" );
				errorCount += 1;
			}

			// An FX rate that is not a number shows up as NaN.
			Double fx = getAttr( leg.getLegNum( ), "<html>FX<br />Rate</html>" ).getDoubleValue( );
			if( fx.isNaN( ) )
			{
				String name = "<html>FX<br />Rate</html>".replace( "<html>", "" ).replace( "</html>", "" ).replace( "<br />", " " );
				dlgTitle.append( name );
				dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": " + name + " must be a number " + "<br />" );
				errorCount += 1;
			}

			String price = getAttr( leg.getLegNum( ), "<html>Limit<br />Price</html>" ).getStringValue( );
			// A blank price is allowed. A non-blank one only has to parse, and the parsed value is
			// discarded.
			if( !Strings.isNullOrEmpty( price ) )
			{
				UniversalNumberFormat nf = new UniversalNumberFormat( );
				nf.setPriceBases( leg.getSymbolData( ).getServerPriceBase( ), leg.getSymbolData( ).getDisplayPriceBase( ) );

				// Only checks that the price can be parsed
				try
				{
					nf.parse( price.trim( ) ).doubleValue( );
				}
				catch( ParseException e )
				{
					dlgTitle.append( "Price Constraint" );
					dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": Price Constraint must be a number.<br />" );
					errorCount += 1;
				}
			}
			String err = AltIdVerifier.getAltIdValidationMessageString( this, leg.getSymbolData( ) );

			if( err != null )
			{
				altIdErrList.add( err );
			}

			if( isSubAccountRequired )
			{
				String subAcct = getAttr( leg.getLegNum( ), "<html>Sub<br />Account</html>" ).getStringValue( );
				if( subAcct != null && !subAcct.isEmpty( ) )
				{
					boolean found = false;

					// Display names are matched case-insensitively first, before falling back to
					// the known sub-account list.
					for( int i = 0; i < subAccountInfo.subAcctDisplayNames.length; i++ )
					{
						if( subAcct.equalsIgnoreCase( subAccountInfo.subAcctDisplayNames[i] ) )
						{
							found = true;
							break;
						}
					}
					if( !found && !OESubAccountsData.isSubAccountExist( subAcct ) )
					{
						dlgTitle.append( "Sub Account" );
						dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) +
						                ": <b>" + subAcct + "</b> is not a valid Sub-Account<br />" );
						errorCount += 1;
					}
				}
				else
				{
					dlgTitle.append( "Sub Account" );
					dlgText.append( "Leg: " + (leg.getLegNum( ) + 1) + ": Sub-Account is required<br />" );
					errorCount += 1;
				}
			}

			// When the feature is enabled, CustText1 is required to send an order.

			if( UserData.getMasterUser( ).isFeatureEnabled( 115 ) )
			{
				String customText = this.getAttr( leg.getLegNum( ), "<html>CustText1</html>" ).getStringValue( );
				if( customText == null || customText.isEmpty( ) )
				{
					// Legs are stored 1-based and reported together after the loop as one error,
					// e.g. "Leg: [1, 3]".
					customTextMissing.add( leg.getLegNum( ) + 1 );
				}
			}

			// Only the exact value "Y" counts as a lead leg, and at least one is required.
			String ll = getAttr( leg.getLegNum( ), "<html>Lead<br />Leg?</html>" ).toStringValue( );
			if( (ll != null) && ll.equals( "Y" ) )
			{
				leadLegCount += 1;
			}

		}
		if( customTextMissing.size( ) > 0 )
		{
			dlgTitle.append( "Custom Text 1" );
			dlgText.append( "Leg: " + customTextMissing.toString( )
			                + ": CustText1 is required when sending orders from this ticket.<br />" );
			errorCount += 1;
		}
		if( altIdErrList.size( ) > 0 )
		{
			// Alt-id problems are not counted as errors. If the user declines, the method returns
			// at once, and any errors collected so far are never shown.
			boolean okToContinue = AltIdVerifier.continueWithInvalidAltIds( this, altIdErrList );
			if( !okToContinue )
			{
				return false;
			}
		}

		// Round Lot Warning
		if( roundLotWarnings.length( ) > 0 )
		{
			// Insert message and headers
			// 'int' represents the dialog option, yes or no
			roundLotWarnings.insert( 0, "<html><TABLE border=\"0\"" );
			// The two inserts at position 0 run in reverse, so this heading ends up ahead of the
			// table opening.
			roundLotWarnings.insert( 0, "Order Quantity is an Odd Lot Quantity\n" );
			roundLotWarnings.append( "</TABLE></html>" );
			roundLotWarnings.append( "\nContinue with this order?" );
			int okToContinue = JOptionPane.showConfirmDialog(
				this, roundLotWarnings, "Verify Warnings", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE );

			if( okToContinue != JOptionPane.YES_OPTION )
			{
				return false;
			}
		}

		if( leadLegCount == 0 )
		{
			String name = "<html>Lead<br />Leg?</html>".replace( "<html>", "" ).replace( "</html>", "" )
			                         .replace( "<br />", " " ).replace( "?", "" );
			dlgTitle.append( name );
			dlgText.append( "At least one leg must be selected as a " + name + ".<br />" );
			errorCount += 1;
		}

		if( !cbxMaxClipPct.isSelected( ) && !cbxMaxClipQty.isSelected( ) )
		{
			dlgTitle.append( "Order % or Clip Size" );
			dlgText.append( "Either \"Use Max Order %\" or \"Use Max Order Size\" must be selected " +
			                "and value entered.<br />" );
			errorCount += 1;
		}
		// This is an error only when both max and min are blank. One blank field is allowed.
		if( cbxMaxClipPct.isSelected( ) &&
		    maxClipPctAttribute.getValue( ).toString( ).isEmpty( ) &&
		    minClipPctAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			dlgTitle.append( "Order %" );
			dlgText.append( "Both Max and Min Order " +
			                "% cannot be blank if box is checked.<br />" );
			errorCount += 1;
		}

		if( cbxMaxClipQty.isSelected( ) )
		{
			if( maxClipQtyAttribute.isNullOrEmpty( ) && minClipQtyAttribute.isNullOrEmpty( ) )
			{
				dlgTitle.append( "Clip Size" );
				dlgText.append( "Both Max and Min Clip Size " +
				                "cannot be blank if box is checked.<br />" );
				errorCount += 1;
			}

			// Compared only when both are filled, e.g. max 500 with min 1000 is rejected.
			if( !maxClipQtyAttribute.isNullOrEmpty( ) &&
			    !minClipQtyAttribute.isNullOrEmpty( ) &&
			    maxClipQtyAttribute.toIntegerValue( ) < minClipQtyAttribute.toIntegerValue( ) )
			{
				dlgTitle.append( "Clip Size" );
				dlgText.append( "Min Clip Size cannot be larger than Max Clip Size.<br />" );
				errorCount += 1;
			}
		}

		if( !validateStartAndEndTimes( dlgTitle, dlgText ) )
		{
			errorCount++;
		}

		// All collected errors are shown in one dialog. The specific title is used only when there
		// is exactly one.
		if( errorCount > 0 )
		{
			notifyInvalid( errorCount, dlgTitle.toString( ), dlgText.toString( ) );
			return false;
		}

		// check if clip is Max Order Size or Max Order % (One must be selected) and if clip
		// field is blank

		boolean isClipSizeBlank = false;
		// Validation has passed by here. A blank max field in the checked mode is passed to
		// handleWarning as a flag rather than failing.
		if( cbxMaxClipPct.isSelected( ) && maxClipPctAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			isClipSizeBlank = true;
		}
		else if( cbxMaxClipQty.isSelected( ) && maxClipQtyAttribute.getValue( ).toString( ).isEmpty( ) )
		{
			isClipSizeBlank = true;
		}
		else if( !cbxMaxClipQty.isSelected( ) && !cbxMaxClipPct.isSelected( ) )
		{
			isClipSizeBlank = true;
		}


		// All validation steps have passed OK - now check if user wants to
		// continue with the order data provided.
		boolean isValid = WarningsMLSAction.handleWarning(
			this, -1, // Leg Num not needed for Multi-leg.
			isClipSizeBlank, spread );

		// The yield warning is shown only in mode 0, only on yield tickets, and only after the
		// general warning was accepted.
		if( isValid == true &&
		    ticketView.getMode( ) == 0 &&
		    isYieldTicket( ) )
		{
			isValid = WarningsMLSAction.handleYieldWarning( this );
		}

		return isValid; // No errors found
	}

	private boolean validateStartAndEndTimes( StringBuilder dlgTitle, StringBuilder dlgText )
	{
		boolean isValid = true;
		Long startTimestamp = getStartTimestampOrNull( );
		Long endTimestamp = getEndTimestampOrNull( );
		long now = Calendar.getInstance( ).getTimeInMillis( );
		// True for both GTC and GTD, and either one conflicts with an End Time.
		boolean isGtd = expiresTIFManager.isGTCorGTD( );

		// Each later check runs only if the earlier ones passed, so at most one time message is
		// added. Equal start and end times pass.
		if( (endTimestamp != null) && (endTimestamp < now) )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "The End Time cannot be in the past.<br />" );
			isValid = false;
		}
		if( isValid && (startTimestamp != null) && (endTimestamp != null) && (startTimestamp > endTimestamp) )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "The End Time must be later than the Start Time.<br />" );
			isValid = false;
		}
		if( isValid && (endTimestamp != null) && isGtd )
		{
			dlgTitle.append( "End Time" );
			dlgText.append( "GTC and GTD expires cannot be used with an End Time selected, " +
			                "please update your order ticket." +
			                "<br />" );
			isValid = false;
		}
		return isValid;
	}

	private Long getStartTimestampOrNull( )
	{
		Long timestamp = null;
		Object value = startTimeAttr.getValue( );
		// Any value that is not a Date, such as a blank field, means no time was set.
		if( value instanceof Date )
		{
			timestamp = ((Date)value).getTime( );
		}
		return timestamp;
	}

	private Long getEndTimestampOrNull( )
	{
		Long timestamp = null;
		Object value = endTimeAttr.getValue( );
		if( value instanceof Date )
		{
			timestamp = ((Date)value).getTime( );
		}
		return timestamp;
	}

	protected void notifyInvalid( int errorCount, String title, String errorText )
	{
		String str = "<html><body>" + errorText + "</body></html>";
		JComponent comp = new JLabel( str );

		// More than 10 errors are wrapped in a fixed 300x200 scrolling pane.
		if( errorCount > 10 )
		{
			comp = new JScrollPane( comp, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			comp.setPreferredSize( new Dimension( 300, 200 ) );
		}
		JOptionPane.showMessageDialog( this, comp, "Invalid " + (errorCount == 1 ? title : "Entries"),
		                               JOptionPane.ERROR_MESSAGE );
	}

	@Override
	public void setCurrentMode( Mode mode )
	{

		super.setCurrentMode( mode );
	}

	@Override
	public void setOrders( Collection<OEMessage> messages )
	{
		if( messages != null )
		{
			// The list is replaced only when a collection is given. Each message is copied, and
			// null entries are dropped.
			this.messages = Lists.newArrayList( );
			for( OEMessage message : messages )
			{
				if( message != null )
				{
					this.messages.add( message.copy( ) );
				}
			}
		}

		try
		{
			// Set before any parsing, so it stays true even when loading fails below.
			isPriceInitialized = true;

			// This reads the parameter, not the copied list. An empty collection makes next()
			// throw, and the catch below logs it and shows the error dialog, leaving the ticket
			// partly filled.
			OEMessage firstMsg = messages.iterator( ).next( );
			OEField f = firstMsg.findField( 462 );
			byte[] b = f.getData( );
			MultiLegSpread spread = MultiLegSpread.decompress( b );
			spread.associateHandler( true );
			setSpread( spread );

			// When present, field 250 gives the spread size directly.
			OEField originalQtyF = firstMsg.findField( 250 );
			if( originalQtyF != null )
			{
				int originalQty = originalQtyF.getDataAsInt( );
				sizeField.setValue( originalQty );
			}
			else
			{
				int legQty = firstMsg.getNumShares( );
				String ratioStr = firstMsg.getString( 841 );
				Double ratio = Double.valueOf( ratioStr );
				// Without field 250 the spread size is derived from one leg, e.g. 300 leg shares
				// at ratio 1.5 gives a size of 200. A missing or non-numeric ratio string throws,
				// which the catch below handles.
				Double spreadQty = legQty / ratio;

				sizeField.setValue( spreadQty );
			}

			OEField ttypeField = firstMsg.findField( tradeTypeAttribute.getOeId( ) );
			// "1" selects buy. "2" selects sell and also flips every leg's side. Any other value
			// is only logged and leaves both radios unchanged.
			if( ttypeField.toString( ).compareTo( "1" ) == 0 )
			{
				buyRadio.setSelected( true );
			}
			else if( ttypeField.toString( ).compareTo( "2" ) == 0 )
			{
				sellRadio.setSelected( true );
				invertLegSides( );
			}
			else
			{
				StringOut.println( "MLS ticket opened with unsupported mode: " + ttypeField.toString( ) );
			}

			updateBuySellButton( );

			if( ticketView.getMode( ) == 1 )
			{
				buySellButton.setText( "Change" );
				buyRadio.setEnabled( false );
				sellRadio.setEnabled( false );
			}

			if( showPrice )
			{
				OEField priceF = firstMsg.findField( spreadPriceAttr.getOeId( ) );
				priceField.setCalculateStepSize( false );
				// Parsed with the default-locale DecimalFormat, e.g. "1,234.5" gives 1234.5 under
				// a US locale. A ParseException is caught below.
				Double d = DecimalFormat.getInstance( ).parse( priceF.getDataAsString( ) ).doubleValue( );
				setPrice( d, spread );
			}
			// Set only after the spread, size, side and price have loaded, so any earlier failure
			// leaves it false.
			isInTheMoneyCalcReady = true;

			expiresTIFManager.loadFromOEMessage( firstMsg );
		}
		catch( Exception ex )
		{
			String errMsg = "Sorry, an error has occurred." + "\r\n" +
			                "The ticket can't be populated with the given order data." + "\r\n\r\n" +
			                ex.toString( );
			Log.err( this, errMsg, ex );
			JOptionPane.showMessageDialog( this, errMsg, "Error", JOptionPane.ERROR_MESSAGE );
		}
	}

	// Inherit
	@Override
	public void legCreatedFromMessage( PairsLeg leg, OEMessage message )
	{
		super.legCreatedFromMessage( leg, message );

		// Each field is optional. Only the fields present are copied onto the leg's attributes.
		OEField subAcctField = message.getOEField( 1327 );
		OEField memoField = message.getOEField( 883 );
		OEField custText1Field = message.getOEField( 1318 );
		OEField custText2Field = message.getOEField( 1319 );
		OEField custText3Field = message.getOEField( 1563 );

		if( subAcctField != null )
		{
			leg.getLegAttribute( "<html>Sub<br />Account</html>" ).setValue( subAcctField.getDataAsString( ) );
		}
		if( memoField != null )
		{
			leg.getLegAttribute( "Memo" ).setValue( memoField.getDataAsString( ) );
		}
		if( custText1Field != null )
		{
			leg.getLegAttribute( "<html>CustText1</html>" ).setValue( custText1Field.getDataAsString( ) );
		}
		if( custText2Field != null )
		{
			leg.getLegAttribute( "<html>CustText2</html>" ).setValue( custText2Field.getDataAsString( ) );
		}
		if( custText3Field != null )
		{
			leg.getLegAttribute( "<html>CustText3</html>" ).setValue( custText3Field.getDataAsString( ) );
		}

		// A missing FX attribute is only logged, and the leg is still created.
		PairsAttribute attr = getAttr( leg.getLegNum( ), "<html>FX<br />Rate</html>" );
		if( attr == null )
		{
			Log.err( this, "Error: no fx rate in message during replace" );
		}

		// Target legs are kept only in target mode and only when the message carries a value for
		// 36903. setOrdersIsCompleted turns them into an MLSTargetManager.
		if( ((MLSTicketView)ticketView).isTargetMode( ) )
		{
			Long targetId = message.getLongValue( 36903 );
			if( targetId != null )
			{
				MLSTargetLegData targetData = new MLSTargetLegData( leg.getLegNum( ), message );
				replaceTargetLegs.add( targetData );
			}
		}
	}

	@Override
	public void setOrdersIsCompleted( )
	{
		// Mode 1 runs the edit path and mode 0 the resend path. Any other mode does nothing.
		if( ticketView.getMode( ) == 1 )
		{
			doEditOrdersIsCompleted( );

			// The manager is built only if at least one leg carried target data.
			if( !replaceTargetLegs.isEmpty( ) )
			{
				targetManager = new MLSTargetManager(
					(MLSTicketView)ticketView, replaceTargetLegs );
			}
		}
		else if( ticketView.getMode( ) == 0 )
		{
			doResendOrdersIsCompleted( );
		}
	}

	private void doResendOrdersIsCompleted( )
	{

		// A fresh id is assigned before the empty check, so the name is set even when there are no
		// messages to load.
		String uniqueLocateID = AutoBorrowUtil.getUniqueLocateId( );
		nameAttr.setValue( uniqueLocateID );

		if( messages.isEmpty( ) )
		{
			return;
		}

		try
		{
			if( spread != null )
			{
				setSyntheticSymbolName( spread.getName( ) );
			}

			doTimeValidation( );

			OrderMessage message = messages.get( 0 );
			// Without a clip field both checkboxes are left as they were. The match below is exact
			// and case-sensitive, and field 845 feeds min and 843 feeds max in both modes.
			OEField clipField = message.findField( 842 );
			if( clipField == null )
			{
				return;
			}
			if( "Max Order Size".equals( clipField.getDataAsString( ) ) )
			{
				cbxMaxClipQty.setSelected( true );
				if( message.findField( 845 ) != null )
				{
					minClipQtyAttribute.setValue( message.findField( 845 ).getDataAsString( ) );
				}
				if( message.findField( 843 ) != null )
				{
					maxClipQtyAttribute.setValue( message.findField( 843 ).getDataAsString( ) );
				}
			}
			else if( "Max Order %".equals( clipField.getDataAsString( ) ) )
			{
				cbxMaxClipPct.setSelected( true );
				if( message.findField( 845 ) != null )
				{
					minClipPctAttribute.setValue( message.findField( 845 ).getDataAsString( ) );
				}
				if( message.findField( 843 ) != null )
				{
					maxClipPctAttribute.setValue( message.findField( 843 ).getDataAsString( ) );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace( );
			// Rethrown unchanged. The method declares no checked exceptions, so only unchecked
			// ones reach this point.
			throw e;
		}
	}



}
