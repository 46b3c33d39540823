package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.EventQueue;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for entering or editing a done-away options trade. The option can be given as an option
 * symbol or built from an underlier with expiry, strike and call/put.
 */
public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface
{
    private static final String OPEN_STRING = doneAwayBundle.getString( "AODA_Open" );
    private static final String CLOSE_STRING = doneAwayBundle.getString( "AODA_Close" );
    private static final String COMM_ERR = doneAwayBundle.getString( "DoneAway_CommissionError" );

    private static final String buyString = OrderEntryStrings.BOUGHT_STRING;
    private static final String sellString = OrderEntryStrings.SOLD_STRING;
    private static final String shortString = OrderEntryStrings.SHORTED_STRING;
    private static final String coverString = OrderEntryStrings.COVERED_STRING;
    private static final String buyMinusString = OrderEntryStrings.BUYMINUS_STRING;
    private static final String sellPlusString = OrderEntryStrings.SELLPLUS_STRING;
    private static final String sellShortExString = OrderEntryStrings.SSX_STRING;

    private static final StrictRoundDecimalFormat priceFormat = new StrictRoundDecimalFormat();
    protected static final UniversalNumberFormat localPriceFormat = new UniversalNumberFormat( new StrictRoundDecimalFormat() );
    private static final StrictRoundDecimalFormat centsTextFormat = new StrictRoundDecimalFormat();

    private final NJComboBox<String> sideComboBox = new NJComboBox<String>();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NumberField incPrice = new NumberField( new DecimalFormat( "0.#########" ) );
    private final JCheckBox clearOrderCheckbox = new JCheckBox( doneAwayBundle.getString( "DoneAway_Clear" ) );
    private final RefIDComboBox refIDCB = new RefIDComboBox();
    private final AccountComboBox accountComboBox = new AccountComboBox( false );
    private final JRadioButton cashRadio = new JRadioButton( doneAwayBundle.getString( "DoneAway_Cash" ) );
    private final JRadioButton marginRadio = new JRadioButton( doneAwayBundle.getString( "DoneAway_Margin" ) );
    private final JButton dateButton = new JButton( doneAwayBundle.getString( "DoneAway_Date" ) );
    private final JRadioButton centsRadio = new JRadioButton( doneAwayBundle.getString( "OptionsDoneAway_Cents" ) );
    private final JRadioButton flatRateRadio = new JRadioButton( doneAwayBundle.getString( "DoneAway_FlatRate" ) );
    private final JRadioButton basisPointsRadio = new JRadioButton( doneAwayBundle.getString( "DoneAway_BasisPoints" ) );
    private final NumberField centsText = new NumberField( centsTextFormat );
    private final JTextField totalCommText = new JTextField( "0" );
    private final NumberField otherFeeText = new NumberField( priceFormat );
    private final NJComboBox<String> positionComboBox = new NJComboBox<String>();
    private final JRadioButton underlierRB = new JRadioButton( doneAwayBundle.getString( "AODA_Underlyer" ) );
    private final JTextField underlierTextField = new JTextField();
    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<ExpireMonthComboBoxItem>( expMonthModel );
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<StrikePriceItem>( strikePriceModel );
    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
    private final JRadioButton symbolRB = new JRadioButton( doneAwayBundle.getString( "AODA_Options_Symbol" ) );
    private final JTextField symbolField = new JTextField();
    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();
    private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<String>( BlotterCodes.getCodes().toArray( new String[0] ) );
    private final JButton okButton = new JButton( generalBundle.getString( "OK_Str" ) );

    private Date orderDate = new Date();
    private SymbolData subscribedSymbolData = null;

    private OEAccountDoneAway.MODE currentMode;
    private boolean ignoreFillSizeChange = false;
    private boolean ignoreOrderSizeChange = false;
    private boolean allowPartialFills = false;
    private NTarget associatedNTarget = null;
    private OEMessage originalMessage = null;
    private boolean isTargetRelated = false;
    protected ClearingBrokerPanel clearingBrokerPanel;

    /**
     * OK requires a non-blank symbol, or a non-blank underlier in non-supported-instrument mode.
     * It also requires an order size above zero, a fill size from 1 up to the order size, and a
     * price of at least 0.00001.
     */
    private void updateOKButtonState()
    {
        int orderSize = incOrderSize.getInteger();
        int fillSize = incFillSize.getInteger();
        double price = incPrice.getDouble();
        boolean enableOkButton = true;

        if( nonSupportedInstrumentMode() )
        {
            if( underlierTextField.getText().trim().equals( "" )
                    || ( orderSize <= 0 ) || ( fillSize <= 0 ) || ( fillSize > orderSize )
                    || ( ( price < 0.00001 ) && ( fillSize > 0 ) ) ) // (price < 0.00001) means 0 under precision
            {
                enableOkButton = false;
            }
        }
        else
        {
            if( ( symbolField.getText().trim().equals( "" ) )
                    || ( orderSize <= 0 ) || ( fillSize <= 0 ) || ( fillSize > orderSize )
                    || ( ( price < 0.00001 ) && ( fillSize > 0 ) ) ) // (price < 0.00001) means 0 under precision
            {
                enableOkButton = false;
            }
        }

        if( okButton.isEnabled() != enableOkButton )
        {
            okButton.setEnabled( enableOkButton );
        }
    }

    private void orderSizeChangedCheckValid()
    {
        // Both flags stay set for the whole adjustment so the size setters below are flagged as
        // programmatic. The finally block clears them even if a step throws, so later user edits
        // are not ignored.
        ignoreFillSizeChange = true;
        ignoreOrderSizeChange = true;

        try
        {
            NTarget target = associatedNTarget;

            // In an edit of a target-related order, the size may grow only by what the target
            // still has open. For example, original 100 with leaves 50 caps the size at 150, so
            // 200 is reset to 150. Tag 22 is read before 24638 here, while setupOrderSize reads
            // them the other way round.
            if( isTargetRelated && ( currentMode == OEAccountDoneAway.MODE.EDIT ) && ( target != null ) && ( originalMessage != null ) )
            {
                OEFieldLong orderSizeField = originalMessage.getLong( 22 );

                if( orderSizeField == null )
                {
                    orderSizeField = originalMessage.getLong( 24638 );
                }

                int origOrderSize = 0;

                if( orderSizeField != null )
                {
                    origOrderSize = orderSizeField.getInteger();
                }

                int tgtLvsQty = 0;

                if( target != null )
                {
                    tgtLvsQty = target.getLeavesQuantity();
                }

                int orderSize = incOrderSize.getInteger();
                int maxOrderSize = origOrderSize + tgtLvsQty;

                if( orderSize > maxOrderSize )
                {
                    setOrderSize( maxOrderSize );
                }
            }

            int orderSize = incOrderSize.getInteger();

            // With partial fills the fill is only pulled down to the order size. Without them the
            // fill always equals the order size.
            if( allowPartialFills )
            {
                if( orderSize < incFillSize.getInteger() )
                {
                    setFillSize( orderSize );
                }
            }
            else
            {
                setFillSize( orderSize );
            }
        }
        finally
        {
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
        }

        // Runs after the flags are cleared. OK state and commission are refreshed last because the
        // fill size may have just changed.
        notifyPlugins( new AutoPluginActionEvent( incOrderSize, 4, incOrderSize.getText() ) );

        updateOKButtonState();
        adjustTotalCommission();
    }

    /**
     * Commission is always based on fill size, not order size. Flat rate uses the amount as
     * entered. Basis points: 200 filled at 2.50 with 5 bp gives 200 * 2.50 * 0.0001 * 5 = 0.25.
     * Cents: 200 filled at 3 cents gives 200 * 3 * 0.01 = 6.00.
     */
    private void adjustTotalCommission()
    {
        String centsString = centsText.getText();

        // A lone "." or an empty field is treated as zero commission rather than a parse error.
        if( ( centsString.equals( "." ) ) || ( centsString.length() == 0 ) )
        {
            totalCommText.setText( priceFormat.format( 0L ) );
        }
        else
        {
            try
            {
                // Parsed with the default locale. NumberFormat.parse reads only a leading number,
                // so "3abc" parses as 3. Text with no leading number throws, and the total is then
                // left unchanged.
                double commAmount = NumberFormat.getNumberInstance().parse( centsString ).doubleValue();
                int numUnits = ( (Number)incFillSize.getValue() ).intValue();
                double totalComm;

                if( flatRateRadio.isSelected() )
                {
                    totalComm = commAmount;
                }
                else if( basisPointsRadio.isSelected() )
                {
                    String priceStr = incPrice.getText();

                    if( !priceStr.equals( "" ) )
                    {
                        SymbolData selectedOptionSD = getSelectedOptionSymbolData();
                        // When no option symbol data is selected, these fixed fallback price bases
                        // are used.
                        double pricePerShare = Util.parsePrice( priceStr, selectedOptionSD != null ? selectedOptionSD.getServerPriceBase() : -1, selectedOptionSD != null ? selectedOptionSD.getDisplayPriceBase() : 22 );

                        totalComm = (double)numUnits * pricePerShare * 0.0001 * commAmount;
                    }
                    else
                    {
                        totalComm = 0;
                    }
                }
                else
                {
                    totalComm = (double)numUnits * commAmount * 0.01;
                }

                totalCommText.setText( priceFormat.format( Double.valueOf( totalComm ) ) );
            }
            catch( ParseException e )
            {
                showError( COMM_ERR );
            }
        }
    }

    /**
     * Keeps the caret the same distance from the end after the fill text is reformatted. Caret 2
     * in "1000" (2 from the end) becomes 3 in "1,000". Deferred so it runs after the new text is
     * in place.
     */
    private void setFillSizeCaretPosition( int origPos, int origLen )
    {
        EventQueue.invokeLater( () -> {
            try
            {
                int delta = origLen - origPos;
                int newLen = incFillSize.getTextField().getText().length();
                int newPos = newLen - delta;
                incFillSize.getTextField().setCaretPosition( newPos );
            }
            catch( IllegalArgumentException ignored )
            {
            }
        } );
    }

    private void setFillSizeCaretAtEnd()
    {
        // Deferred for the same reason, so the end is measured on the updated text.
        EventQueue.invokeLater( () -> {
            try
            {
                incFillSize.getTextField().setCaretPosition( incFillSize.getTextField().getText().length() );
            }
            catch( IllegalArgumentException ignored )
            {
            }
        } );
    }

    /**
     * CREATE unlocks everything, and the option fields follow whichever of the symbol or underlier
     * radios is selected. CREATE_WITH_TARGET locks everything.
     */
    private void adjustEditableFields()
    {
        if( OEAccountDoneAway.MODE.CREATE == currentMode )
        {
            symbolRB.setEnabled( true );
            symbolField.setEnabled( symbolRB.isSelected() );
            underlierRB.setEnabled( true );

            boolean underlierSelected = underlierRB.isSelected();
            underlierTextField.setEnabled( underlierSelected );
            underlierTextField.setEditable( true );

            expMonthCB.setEnabled( underlierSelected );
            strikePriceCB.setEnabled( underlierSelected );
            callPutButton.setEnabled( underlierSelected );
            currencyComboBox.setEnabled( true );
            sideComboBox.setEnabled( true );
            accountComboBox.setEnabled( true );
            dateButton.setEnabled( true );
        }
        else if( OEAccountDoneAway.MODE.CREATE_WITH_TARGET == currentMode )
        {
            symbolRB.setEnabled( false );
            symbolField.setEnabled( false );
            underlierRB.setEnabled( false );
            underlierTextField.setEnabled( false );
            underlierTextField.setEditable( false );
            expMonthCB.setEnabled( false );
            strikePriceCB.setEnabled( false );
            callPutButton.setEnabled( false );
            currencyComboBox.setEnabled( false );
            sideComboBox.setEnabled( false );
            accountComboBox.setEnabled( false );
            dateButton.setEnabled( false );
        }
        else
        {
            symbolRB.setEnabled( false );
            symbolField.setEnabled( false );
            underlierRB.setEnabled( false );
            underlierTextField.setEnabled( false );
            underlierTextField.setEditable( false );
            expMonthCB.setEnabled( false );
            strikePriceCB.setEnabled( false );
            callPutButton.setEnabled( false );
            sideComboBox.setEnabled( false );
            accountComboBox.setEnabled( false );
            dateButton.setEnabled( false );
        }
    }

    // initializers

    private void setupCurrency( OEMessage message )
    {
        currencyComboBox.setSelectedCurrency( message.getString( 348 ) );
    }

    // selects the blotter code found in a "BC:<code>" marker of the text field
    private void setupBlotterCode( OEFieldString textCodeField )
    {
        if( textCodeField != null )
        {
            String textCodeString = textCodeField.toString();

            if( textCodeString != null )
            {
                int beginingIndex = textCodeString.indexOf( "BC:<" );

                if( beginingIndex != -1 )
                {
                    int endIndex = textCodeString.indexOf( ">", beginingIndex );

                    if( endIndex != -1 )
                    {
                        // The offset 4 skips "BC:<". "x BC:<AB> y" selects "AB". Only the first
                        // marker is used, and "BC:<>" selects an empty string.
                        String blotterString = textCodeString.substring( beginingIndex + 4, endIndex );
                        blotterCodeComboBox.setSelectedItem( blotterString );
                    }
                }
            }
        }
    }

    /**
     * The total is recomputed when it is absent, or when it is zero while cents or basis points
     * are non-zero. The radio is chosen in a fixed order: a double cents field wins, then basis
     * points, then flat rate.
     */
    private void setupCommission( OEMessage message )
    {
        OEField centsPerShare = message.findField( 92 );
        OEFieldPrice basisPointsField = message.getPrice( 894 );
        OEField totalCommissionField = message.findField( 65309 );

        if( ( totalCommissionField == null )
                || ( ( totalCommissionField.getDataAsDouble() == 0.0 )
                        && ( ( ( centsPerShare != null ) && ( centsPerShare.getDataAsDouble() != 0.0 ) )
                                || ( ( basisPointsField != null ) && ( basisPointsField.getDataAsDouble() != 0.0 ) ) ) ) )
        {
            totalCommissionField = OrderMessages.computeCommission( message );
        }

        if( centsPerShare instanceof OEFieldDouble )
        {
            // doClick fires the radio's action listeners before the rate text is filled in.
            centsRadio.doClick();
            centsText.setText( centsTextFormat.format( Double.valueOf( ( (OEFieldDouble)centsPerShare ).getDouble() ) ) );
        }
        else if( basisPointsField != null )
        {
            basisPointsRadio.doClick();
            centsText.setText( centsTextFormat.format( Double.valueOf( basisPointsField.getDataAsDouble() ) ) );
        }
        else
        {
            // In flat-rate mode the rate field holds the total commission itself.
            flatRateRadio.doClick();

            if( totalCommissionField instanceof OEFieldDouble )
            {
                centsText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)totalCommissionField ).getDouble() ) ) );
            }
        }

        // Only a double total is shown. Otherwise the total text is left as it was.
        if( totalCommissionField instanceof OEFieldDouble )
        {
            totalCommText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)totalCommissionField ).getDouble() ) ) );
        }

        OEField otherFeeField = message.findField( 877 );

        if( otherFeeField instanceof OEFieldDouble )
        {
            otherFeeText.setText( priceFormat.format( Double.valueOf( ( (OEFieldDouble)otherFeeField ).getDouble() ) ) );
        }
    }

    /**
     * Maps the side text back to its code, the inverse of setupTradeType. Keep both in step. An
     * unmatched or non-string item yields 0.
     */
    private int getSide()
    {
        int side = 0;
        Object obj = sideComboBox.getSelectedItem();

        if( obj instanceof String )
        {
            String valueStr = (String)obj;

            if( valueStr.equals( buyString ) )
            {
                side = 1;
            }
            else if( valueStr.equals( sellString ) )
            {
                side = 2;
            }
            else if( valueStr.equals( shortString ) )
            {
                side = 3;
            }
            else if( valueStr.equals( coverString ) )
            {
                side = 99;
            }
            else if( valueStr.equals( buyMinusString ) )
            {
                side = 4;
            }
            else if( valueStr.equals( sellPlusString ) )
            {
                side = 5;
            }
            else if( valueStr.equals( sellShortExString ) )
            {
                side = 6;
            }
        }

        return side;
    }

    private void setupTradeType( OEMessage message )
    {
        int tradeType = message.getTradeType();
        // Unknown trade types fall back to Bought.
        String itemStr = OrderEntryStrings.BOUGHT_STRING;

        switch( tradeType )
        {
            case 1:
                itemStr = OrderEntryStrings.BOUGHT_STRING;
                break;

            case 2:
                itemStr = OrderEntryStrings.SOLD_STRING;
                break;

            case 3:
                itemStr = OrderEntryStrings.SHORTED_STRING;
                break;

            case 4:
                itemStr = OrderEntryStrings.BUYMINUS_STRING;
                break;

            case 5:
                itemStr = OrderEntryStrings.SELLPLUS_STRING;
                break;

            case 6:
                itemStr = OrderEntryStrings.SSX_STRING;
                break;

            case 99:
                itemStr = OrderEntryStrings.COVERED_STRING;
                break;

            default:
                break;
        }

        sideComboBox.setSelectedItem( itemStr );
    }

    private void setupOrderSize( OEMessage message )
    {
        // Tag 24638 is preferred over 22 here.
        OEField field = message.findField( 24638 );

        if( field == null )
        {
            field = message.findField( 22 );
        }

        if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            setOrderSize( value );
        }
    }

    /**
     * Position messages read tag 65369 and others read 65284, with tag 36 as the fallback for
     * both. The value is capped at the current order size, so setupOrderSize must run first.
     */
    private void setupFillSize( OEMessage message )
    {
        OEField field;

        if( message instanceof OEPositionMessage )
        {
            field = message.findField( 65369 );
        }
        else
        {
            field = message.findField( 65284 );
        }

        if( field == null )
        {
            field = message.findField( 36 );
        }

        if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            int orderSize = incOrderSize.getInteger();

            if( value > orderSize )
            {
                value = orderSize;
            }

            setFillSize( value );
        }
    }

    private void setupPrice( OEMessage message )
    {
        // localPriceFormat is static, so the bases set here apply to every instance of this
        // dialog.
        OEFieldLong displayPriceBase = message.getLong( 350 );

        if( displayPriceBase != null )
        {
            SymbolData sd = OEUtil.getSymbolDataFromMessage( message );
            localPriceFormat.setPriceBases( sd != null ? sd.getServerPriceBase() : -1, displayPriceBase.getInteger() );
        }

        // Tag 62 is preferred, then 24601. Any non-double field leaves the price unchanged.
        OEField field = message.findField( 62 );

        if( field == null )
        {
            field = message.findField( 24601 );
        }

        if( field instanceof OEFieldDouble )
        {
            double value = ( (OEFieldDouble)field ).getDouble();
            incPrice.setValue( value );
        }
    }

    /**
     * accountNumberField must be non-null. An unknown account number leaves the account selection
     * unchanged.
     */
    private void setupAccount( OEFieldLong accountNumberField )
    {
        OEMessageAccount accountData =
                OEServerConnection.getAccountCollection().getAccount( accountNumberField.getInteger() );
        if( null != accountData )
        {
            setAccount( accountData );
        }
    }

    private void setupAccountType( OEMessage message )
    {
        // The cast throws ClassCastException if tag 87 holds another field type. Only 1 (cash) and
        // 2 (margin) change the radios.
        OEFieldAccountType accountTypeField = (OEFieldAccountType)message.findField( 87 );

        if( accountTypeField != null )
        {
            switch( accountTypeField.getInteger() )
            {
                case 1:
                    cashRadio.setSelected( true );
                    break;

                case 2:
                    marginRadio.setSelected( true );
                    break;

                default:
                    break;
            }
        }
    }

    private void setupDate( OEMessage message )
    {
        OEField field = message.findField( 110 );

        if( field instanceof OEFieldDateTime )
        {
            // Updates the held Date in place, so any caller holding the object from getOrderDate
            // sees the new time.
            orderDate.setTime( ( (OEFieldDateTime)field ).getTimeWithOETimeZone() );
            DateFormat df = DateFormat.getDateInstance();
            dateButton.setText( df.format( orderDate ) );
        }
    }

    private void setupRefID( OEMessage message )
    {
        if( message.getString( 104 ) != null )
        {
            refIDCB.setSelectedItem( message.getString( 104 ) );
        }
    }

    private void setupClrBkr( OEMessage message )
    {
        if( ( FeatureData.useClearingBroker() ) && ( message.getString( 826 ) != null ) )
        {
            clearingBrokerPanel.setSelectedClearingBroker( originalMessage.getString( 826 ) );
        }
    }

    private void setupOptionSymbol( String symbol )
    {
        if( symbol != null )
        {
            symbolField.setText( symbol );
            subscribeOptionSymbol( symbol );
        }
    }

    private void setupStrikePrice( OEMessage message )
    {
        OEFieldDouble strikePriceField = message.getDouble( 379 );

        if( strikePriceField != null )
        {
            strikePriceCB.setSelectedItem( strikePriceField.getDisplayString() );
        }
    }

    private void setupPutOrCall( OEMessage message )
    {
        OEFieldLong putOrCall = message.getLong( 378 );

        if( putOrCall != null )
        {
            // 0 means put. Any other value is treated as call.
            if( putOrCall.getInteger() == 0 )
            {
                callPutButton.setPutSelected();
            }
            else
            {
                callPutButton.setCallSelected();
            }
        }
    }

    private void setupOpenClose( OEMessage message )
    {
        // Tag 36944 is preferred over 376. Anything not recognised as close, including an absent
        // field, selects Open.
        OEField field = message.findField( 36944 );

        if( field == null )
        {
            field = message.findField( 376 );
        }

        if( field instanceof OEFieldOptionOpenClosed )
        {
            OEFieldOptionOpenClosed openClosed = (OEFieldOptionOpenClosed)field;

            if( openClosed.isClose() )
            {
                positionComboBox.setSelectedItem( CLOSE_STRING );
            }
            else
            {
                positionComboBox.setSelectedItem( OPEN_STRING );
            }
        }
        else if( field instanceof OEFieldString )
        {
            OEFieldString positionField = (OEFieldString)field;
            String value = positionField.toString();

            if( CLOSE_STRING.equalsIgnoreCase( value ) )
            {
                positionComboBox.setSelectedItem( CLOSE_STRING );
            }
            else
            {
                positionComboBox.setSelectedItem( OPEN_STRING );
            }
        }
        else
        {
            positionComboBox.setSelectedItem( OPEN_STRING );
        }
    }

    private void setupDoClearing( OEMessage message )
    {
        // Tag 226 may be a boolean or a long, where a non-zero long means clear. Any other type or
        // an absent field leaves the checkbox unchanged.
        OEField field = message.findField( 226 );

        if( field instanceof OEFieldBoolean )
        {
            boolean value = ( (OEFieldBoolean)field ).getBoolean();
            clearOrderCheckbox.setSelected( value );
        }
        else if( field instanceof OEFieldLong )
        {
            int value = ( (OEFieldLong)field ).getInteger();
            clearOrderCheckbox.setSelected( value != 0 );
        }
    }

    @Override
    public Date getOrderDate()
    {
        // Returns the held instance itself, not a copy.
        return orderDate;
    }

    @Override
    public void setOrderDate( Date orderDate )
    {
        this.orderDate = orderDate;
    }

    /**
     * Empty string when nothing is subscribed.
     */
    private String getSubscribedSymbolString()
    {
        if( subscribedSymbolData != null )
        {
            return subscribedSymbolData.getSubscribedSymbolString();
        }

        return "";
    }

    /**
     * Empty string when nothing is subscribed.
     */
    private String getCurrentSymbolDataDisplayString()
    {
        if( subscribedSymbolData != null )
        {
            return subscribedSymbolData.getDisplaySymbolString();
        }

        return "";
    }
}
