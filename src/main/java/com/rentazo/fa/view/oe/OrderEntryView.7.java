package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
              SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
              QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate
{
	protected SizeButtonGrid sizeButtonGrid = null;
	protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox( this );
	protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner( SpinnerSkin.Style.NORMAL, 5 );
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner( SpinnerSkin.Style.NORMAL, 6,
			false );
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner( SpinnerSkin.Style.NORMAL, 6,
			false );
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner( SpinnerSkin.Style.NORMAL, 6,
			false );
	protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner( SpinnerSkin.Style.NORMAL, 6,
			false );
	protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner( SpinnerSkin.Style.NORMAL, 5 );
	protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
	protected final PriceButton jbLast = new PriceButton( " ", "price.button.last" );
	protected final PriceButton jbBid = new PriceButton( " ", "price.button.bid" );
	protected final PriceButton jbAsk = new PriceButton( " ", "price.button.ask" );
	protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor( false, 4 );
	protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
	protected final OETermComboBox jcbExpire = new OETermComboBox( this );
	protected TradeTypeButton jbSellShort = new TradeTypeButton( OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3 );
	protected SellShortExemptButton jbSSX = new SellShortExemptButton( OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6 );
	protected TradeTypeButton jbBuyCover = new TradeTypeButton( OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99 );
	protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
	final JButton jbSend = new NColoredTextButton( OrderEntryStrings.SEND_ENTER_BUTTON_STRING );
	protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor( 5 );
	protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor( false, 5 );
	protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor( 5 );
	protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor( false, 6 );
	protected final JToggleButton jtbAccountType = new NColoredToggleButton();
	protected final JToggleButton jtbPart = new NColoredToggleButton();
	protected OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget( this );

	/**
	 * These are display preferences. The accountAllows flags below come from the account, and a
	 * button needs both to be shown.
	 */
	private boolean showSellShort = true;
	private boolean showBuyCover = true;
	private boolean showSSX = true;

	private boolean accountAllowsBuyCover = true;
	private boolean accountAllowsSellShort = true;
	private boolean accountAllowsSSX = true;

	private NTarget cycledTarget = null;
	/**
	 * Read once when the view is built, so later changes to the user setting do not reach this
	 * view.
	 */
	protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

	protected final OEViewMorph viewMorph;

	/** the custom "Personalize Ticket" layout, if any, currently assigned to this order entry ticket */
	private OECustomTicket customTicket = null;

	private void setAccountType()
	{
		boolean marginAccount = false;
		boolean cashAccount = false;
		// Reset to a disabled cash label before anything is read. With no account info, or if an
		// exception is thrown, the toggle is left in this reset state.
		jtbAccountType.setText( OrderEntryStrings.LABEL_ATYPE_CASH );
		jtbAccountType.setEnabled( false );

		final OEMessageAccount accountInfo = getAccountInfo();
		if( accountInfo != null )
		{
			try
			{
				marginAccount = accountInfo.isTypeMargin();
				cashAccount = accountInfo.isTypeCash();
				if( marginAccount && cashAccount )
				{
					jtbAccountType.setEnabled( true );
					// This runs only when the account is both margin and cash, so that is the only
					// case where the toggle is enabled and takes the configured default.
					final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolRootString() );
					setAccountType(
							CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.accountType" ) );
				}
				if( ( marginAccount == true ) && ( cashAccount == false ) )
				{
					jtbAccountType.setText( OrderEntryStrings.LABEL_ATYPE_MARGIN );
				}
				boolean accountIsShort = accountInfo.isTypeShort();
				// A button shows only when the account allows the trade type and the matching show
				// flag is set. SSX also needs the sell-short flag.
				boolean showButton = accountIsShort && showSellShort;
				jbSellShort.setVisible( showButton );
				showButton = accountIsShort && showSellShort && showSSX;
				jbSSX.setVisible( showButton );
				showButton = accountIsShort && accountInfo.isTypeAllowByCover() && showBuyCover;
				jbBuyCover.setVisible( showButton );

				accountAllowsSellShort = accountIsShort;
				accountAllowsSSX = accountIsShort;
				accountAllowsBuyCover = accountIsShort && accountInfo.isTypeAllowByCover();

				// Allowances must reach the combo before the Send check below, which judges the
				// current selection against them.
				jcbTradeType.setAllows( accountAllowsBuyCover, accountAllowsSellShort, accountAllowsSSX );

				final NTarget currentSelectedTarget = getCurrentSelectedTarget( false );
				jbSend.setEnabled( isTradeTypeComboValid( currentSelectedTarget ) );
				updateSideButtons();
			}
			catch( Exception e )
			{
				// ignored; the account type controls keep their current state
			}
		}
	}

	protected void setAccountType( String key )
	{
		if( key != null )
		{
			// The toggle is selected only for the margin label. A null key leaves the selection
			// unchanged but still clears the text.
			jtbAccountType.setSelected( key.equals( OrderEntryStrings.LABEL_ATYPE_MARGIN ) );
		}
		jtbAccountType.setText( key );
	}

	/**
	 * Steps run in order inside one try. The first failure, such as a non-numeric discretionary
	 * offset, skips every later step, so those fields keep their previous values.
	 */
	@Override
	public void updateDefaults( OrderEntryDefaults nLocalDefaults )
	{
		try
		{
			String symbol = getOrderDefaultsSetKey();
			//Update incrementers from the defaults.
			updateIncrementers( nLocalDefaults, symbol );

			String discOffset = CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol,
					"oe.default.discretionary.offset" );
			if( discOffset != null )
			{
				jtfDiscrOffset.setValue( Double.valueOf( discOffset ) );
			}

			jcbOrderType.setSelectedItem( CustomDefaultsUtil
					.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.orderType" ) );
			jcbExpire.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.tif" ) );
			setAON( CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.part" ) );

			setAccountType();
			updateQtyButtons( nLocalDefaults );

			sizeLeavesFields.updateDefaults( nLocalDefaults );
			adjTargetField.updateDefaults( nLocalDefaults );
		}
		catch( Exception ex )
		{
			StringOut.printException( ex );
		}
	}

	private void updateQtyButtons( OrderEntryDefaults nLocalDefaults )
	{
		if( sizeButtonGrid != null )
		{
			sizeButtonGrid.setGridSize( 2, 3 );
			List<SizeButtonGrid.IntegerOrStringWrapper> newDefaultValues = new ArrayList<SizeButtonGrid.IntegerOrStringWrapper>();
			// This fills one button fewer than defaultQuantitiesStock holds. Keys run from
			// qtyPadValue0 up to length minus 2, and each missing key falls back to the stock
			// default at the same index.
			for( int i = 0; i < SizeButtonGrid.defaultQuantitiesStock.length - 1; i++ )
			{
				newDefaultValues.add( sizeButtonGrid.new IntegerOrStringWrapper( nLocalDefaults.getProperty( null, "oe.view.stock.qtyPadValue"
						+ Integer.toString( i ), String.valueOf( SizeButtonGrid.defaultQuantitiesStock[i] ) ) ) );
			}
			sizeButtonGrid.setQuantityValues( newDefaultValues );
		}
	}

	//reload the price and size increments from the default set of the subscribed symbol
	private void updateIncrementers()
	{
		final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolRootString() );
		if( defaultSet != null )
		{
			updateIncrementers( getDefaults(), defaultSet.getID() );
		}
	}

	//reload the price and size increments from the given default set
	protected void updateIncrementers( OrderEntryDefaults nLocalDefaults, String defSet )
	{
		// The multiplier must be stored before the decimal branch, which reads it back through
		// getPriceMultiplier(). It defaults to 1 when no setting exists.
		int mult = CustomDefaultsUtil.getIntProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.tick.multiplier", 1 );
		setPriceMultiplier( mult );
		//handle change in tick value.
		String incType = nLocalDefaults.getProperty( null, "oe.key.incrementType" );
		// In the fractional branch only the four price spinners change. The display, peg and
		// discretionary offset editors keep their old increments and receive no symbol data.
		if( incType.equals( "fractional" ) )
		{
			jtfLimitPrice.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfLimitPriceBuy.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfLimitPriceSell.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfStopPrice.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
		}
		else//use decimal value
		{
			double d = CustomDefaultsUtil.getDoubleProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.decimal.adjust", 1.0 );

			SymbolData sd = getSymbolData();

			jtfLimitPrice.setIncrement( d );
			jtfLimitPrice.setIncrementMultiplier( getPriceMultiplier() );
			jtfLimitPriceBuy.setIncrement( d );
			jtfLimitPriceBuy.setIncrementMultiplier( getPriceMultiplier() );
			jtfLimitPriceSell.setIncrement( d );
			jtfLimitPriceSell.setIncrementMultiplier( getPriceMultiplier() );
			jtfStopPrice.setIncrement( d );
			jtfStopPrice.setIncrementMultiplier( getPriceMultiplier() );

			jtfDisplayPrice.setIncrement( d );
			jtfDisplayPrice.setIncrementMultiplier( getPriceMultiplier() );
			jtfPegOffset.setIncrement( d );
			jtfPegOffset.setIncrementMultiplier( getPriceMultiplier() );
			jtfDiscrOffset.setIncrement( d );
			jtfDiscrOffset.setIncrementMultiplier( getPriceMultiplier() );

			// notify the price incrementers of the symbol data
			updateIncrementersSymbolData( sd );
		}

		// The default size is parsed with the default-locale NumberFormat, so a US locale reads
		// "1,000" as 1000. A null or unparseable value falls back to 100.
		double d;
		try
		{
			String size = CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.size" );
			Number n = NumberFormat.getInstance().parse( size );
			d = n.doubleValue();
		}
		catch( Exception e )
		{
			d = 100.0; // some default
		}

		// The size-type spinners take their step from the symbol data. The parsed default size
		// only drives the leaves fields and the display range.
		jtfSize.setLotSizeSpinning( true );
		jtfSize.setIncrement( getSymbolData() ); // handle change in quantity increment
		sizeLeavesFields.setIncrement( d );

		jtfMinFill.setLotSizeSpinning( true );
		jtfMinFill.setIncrement( getSymbolData() );//same as jtfSize
		jtfDiscrQty.setLotSizeSpinning( true );
		jtfDiscrQty.setIncrement( getSymbolData() );
		jtfReserve.setLotSizeSpinning( true );
		jtfReserve.setIncrement( getSymbolData() );
		jtfDisplayRange.setIncrement( d );
	}

	/**
	 * publishes the symbol data to all widgets that will want to know about it, allowing them to adjust
	 * accordingly based on price base, etc
	 *
	 * @param sd the symbol data to publish
	 */
	protected void updateIncrementersSymbolData( SymbolData sd )
	{
		jtfLimitPrice.setSymbolData( sd );
		jtfLimitPriceBuy.setSymbolData( sd );
		jtfLimitPriceSell.setSymbolData( sd );
		jtfStopPrice.setSymbolData( sd );

		jtfDisplayPrice.setSymbolData( sd );
		jtfPegOffset.setSymbolData( sd );
		jtfDiscrOffset.setSymbolData( sd );
	}

	protected void setAON( String tag )
	{
		if( tag != null )
		{
			// Selected only for exactly "AON". A null tag keeps the selection and clears the
			// label.
			jtbPart.setSelected( tag.equals( "AON" ) );
		}

		jtbPart.setText( tag );
	}

	protected void setcashMargin( String tag )
	{
		jtbAccountType.setText( tag );
	}

	protected OEFieldRestrictions getAON()
	{
		// The restriction is built from whatever label text is currently shown.
		return new OEFieldRestrictions( jtbPart.getText() );
	}

	/** set default values for the fields; unless ignoreTargetHasSet, the cycled target supplies the account and size */
	protected void defaultFields( boolean ignoreTargetHasSet )
	{
		// Incrementers are reloaded first, before any default value is placed in the fields.
		final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolData() );
		if( defaultSet != null )
		{
			updateIncrementers( getDefaults(), defaultSet.getID() );

			jcbOrderType.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet,
					"oe.default.orderType" ) );

			jcbExpire.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.tif" ) );

			setAON( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.part" ) );

			setAccountType( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.accountType" ) );

			String accountString = CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.account.name" );

			if( !ignoreTargetHasSet )
			{
				// Unless the caller asks to ignore it, a cycled target replaces the configured
				// default account.
				accountString = getCycledTargetOrDefaultAccount( cycledTarget, accountString );
			}
			setAccount( accountString );

			// in a custom layout where the size field takes the focus before the symbol field, the size is left alone
			if( this.viewMorph != OEView.OEViewMorph.STANDARD_CUSTOM || customTicket == null || !isLayoutFieldUsed( "field.symbol" )
					|| !customTicket.isFieldAFocusBeforeFieldB( "field.size", "field.symbol" )
					&& !customTicket.isFieldAFocusBeforeFieldB( "field.size.bigButton", "field.symbol" ) )
			{
				//Handle Quantity
				boolean doSize = true;
				// The condition above reads as A || B || C || (D && E), because && binds tighter
				// than ||. The size is set here unless the ticket is a custom layout that uses the
				// symbol field and puts either size field ahead of it in focus order.
				int size = CustomDefaultsUtil.getIntProperty( getSubscribedSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize",
						100 );

				// A cycled target's size wins even while the user is typing. Without a target, a
				// recent keystroke in the size field blocks the default so typed input is not
				// overwritten.
				if( ( cycledTarget != null ) && !ignoreTargetHasSet )
				{
					size = getCycledTargetOrDefaultSize( cycledTarget );
				}
				else if( jtfSize.isUserRecentlyTyping() )
				{
					doSize = false;
				}

				if( doSize )
				{
					jtfSize.commitEditNotEmpty();
					jtfSize.setValue( size );

					// The value goes out as the spinner's double in text, so a size of 100 is sent
					// as "100.0".
					notifyPlugins( this, new AutoPluginActionEvent( jtfSize, 4, String.valueOf( jtfSize.getDouble() ) ) );
				}
			}

			// A non-numeric display size throws NumberFormatException out of this method, because
			// nothing here catches it.
			String reserve = CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.displaySize" );
			if( reserve != null )
			{
				jtfReserve.setValue( Double.valueOf( reserve ) );
			}
		}
	}

	private String getPriceString( Optional<TradeType> tradeTypeForPriceDefaultLookup )
	{
		String priceString = "0";

		SymbolData sd = getOrderSymbolData();

		boolean doLoadPrice = getDefaults().getBooleanProperty( null, "oe.view.load.price.market.close", true );

		// No price is loaded when market data is disabled. It is also skipped when loading at
		// market close is turned off and the market is not known to be open, and in those cases
		// the result stays "0".
		if( noMarketData == false && ( doLoadPrice == true || ( sd != null && sd.isMarketOpen() ) ) )
		{
			// Per-side price defaults apply only when the use.global.default_prices key exists.
			// When they apply, the global set or the local property is chosen by its value.
			if( getDefaults().containsKey( null, "use.global.default_prices" ) )
			{
				boolean useGlobalDefaults = getDefaults().getBooleanProperty( null, "use.global.default_prices", false );
				TradeType side = tradeTypeForPriceDefaultLookup.isPresent() ? tradeTypeForPriceDefaultLookup.get() : getSelectedTradeType();
				String priceDefaultKey = getPriceDefaultsKey( side );
				String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get( priceDefaultKey )
						: getDefaults().getProperty( null, priceDefaultKey );

				if( Util.isEmpty( sidePriceDefault ) )
				{
					priceString = getLegacyPriceString();
				}
				else
				{
					double price = OEActionUtil.getPriceFromOffsetString( sidePriceDefault, sd );
					// NaN, and negatives when the limit spinner disallows them, become 0.
					if( Double.isNaN( price ) || ( price < 0 && jtfLimitPrice.isAllowNegative() == false ) )
					{
						price = 0.0;
					}

					// The price is rounded to the server price base and then rendered in the
					// display price base.
					long priceLong = NumberFormatUtil.getLongValue( price, sd.getServerPriceBase() );
					priceString = NumberFormatUtil.toString( priceLong, sd.getServerPriceBase(), sd.getDisplayPriceBase() );
				}
			}
			else
			{
				priceString = getLegacyPriceString();
			}
		}
		return priceString;
	}

	private double getPriceValue( Optional<TradeType> tradeTypeForPriceDefaultLookup )
	{
		double price = 0.0;

		SymbolData sd = getOrderSymbolData();

		boolean doLoadPrice = getDefaults().getBooleanProperty( null, "oe.view.load.price.market.close", true );

		if( noMarketData == false && ( doLoadPrice == true || ( sd != null && sd.isMarketOpen() ) ) )
		{
			if( getDefaults().containsKey( null, "use.global.default_prices" ) )
			{
				boolean useGlobalDefaults = getDefaults().getBooleanProperty( null, "use.global.default_prices", false );
				TradeType side = tradeTypeForPriceDefaultLookup.isPresent() ? tradeTypeForPriceDefaultLookup.get() : getSelectedTradeType();
				String priceDefaultKey = getPriceDefaultsKey( side );
				String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get( priceDefaultKey )
						: getDefaults().getProperty( null, priceDefaultKey );

				if( Util.isEmpty( sidePriceDefault ) )
				{
					price = getLegacyPriceValue();
				}
				else
				{
					price = OEActionUtil.getPriceFromOffsetString( sidePriceDefault, sd );
				}
			}
			else
			{
				price = getLegacyPriceValue();
			}

			// Unlike getPriceString, this clamp also covers the legacy price.
			if( Double.isNaN( price ) || ( price < 0 && jtfLimitPrice.isAllowNegative() == false ) )
			{
				price = 0.0;
			}
		}
		return price;
	}

	private String getLegacyPriceString()
	{
		String linkPrice = getDefaults().getProperty( null, "oe.key.priceLink", "last" );

		String priceString = "0";
		double priceVal = 0.0;

		if( linkPrice.equals( "last" ) )
		{
			priceString = jbLast.getText();
			priceVal = jbLast.getPrice();
		}
		else if( linkPrice.equals( "bid" ) )
		{
			priceString = jbBid.getText();
			priceVal = jbBid.getPrice();
		}
		else if( linkPrice.equals( "ask" ) )
		{
			priceString = jbAsk.getText();
			priceVal = jbAsk.getPrice();
		}
		else
		{
			priceString = getMidString();
			priceVal = getMidPrice();
		}

		if( priceString != null )
		{
			// The quote buttons start with the text " ", so trimming removes that padding.
			priceString = priceString.trim();
		}

		// A rejected price yields "0.0", while a skipped load in getPriceString yields "0".
		if( Double.isNaN( priceVal ) || ( priceVal < 0 && jtfLimitPrice.isAllowNegative() == false ) )
		{
			priceString = "0.0";
		}
		return priceString;
	}

	/**
	 * Same link rules as getLegacyPriceString, but without the NaN or negative clamp.
	 * getPriceValue applies that clamp afterwards.
	 */
	private double getLegacyPriceValue()
	{
		double price = 0.0;
		String linkPrice = getDefaults().getProperty( null, "oe.key.priceLink", "last" );

		if( linkPrice.equals( "last" ) )
		{
			price = jbLast.getPrice();
		}
		else if( linkPrice.equals( "bid" ) )
		{
			price = jbBid.getPrice();
		}
		else if( linkPrice.equals( "ask" ) )
		{
			price = jbAsk.getPrice();
		}
		else
		{
			price = getMidPrice();
		}

		return price;
	}
}
