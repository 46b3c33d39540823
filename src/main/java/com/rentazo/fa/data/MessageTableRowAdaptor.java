package com.rentazo.fa.data;

import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Map;

/**
 * Serves as an adapter for an OEMessage object.
 *
 */
public class MessageTableRowAdaptor {
	/**
	 * the order message being adapted
	 */
	protected OEMessage orderMessage = null;

	/**
	 * the symbol data holding market data values
	 */
	protected SymbolData symbolData = null;

	/**
	 * flag to indicate if the message has changed since the last update
	 */
	protected boolean dirty = true;
	/**
	 * One formatter shared by all instances; its pattern gives 24-hour time, then
	 * month/day/two-digit year.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "HH:mm:ss MM/dd/yy" );

	/**
	 * default constructor
	 */
	public MessageTableRowAdaptor() {
	}

	/**
	 * constructor with message
	 *
	 * @param message the message that is used to display data
	 */
	public MessageTableRowAdaptor( OEMessage message ) {
		this();

		setOrderMessage( message );
	}

	/**
	 * constructor with symbol data
	 *
	 * @param sd the symbol data holding market data values
	 */
	public MessageTableRowAdaptor( SymbolData sd ) {
		this();

		setSymbolData( sd );
	}

	/**
	 * constructor with both message and symbol data
	 *
	 * @param message the message relating to this object
	 * @param sd      the symbol data to maintain for market data values
	 */
	public MessageTableRowAdaptor( OEMessage message, SymbolData sd ) {
		this();

		setOrderMessage( message );
		setSymbolData( sd );
	}

	/**
	 * clear all data
	 */
	public void dispose() {
		// After this, methods that read orderMessage directly, such as toString and
		// isPositionInfo, need a new message to be set.
		orderMessage = null;
		symbolData = null;
	}

	/**
	 * get the message
	 *
	 * @return OEMessage message
	 */
	public OEMessage getOrderMessage() {
		return orderMessage;
	}

	/**
	 * set the message
	 *
	 * @param orderMessage OEMessage to set
	 */
	public void setOrderMessage( OEMessage orderMessage ) {
		this.orderMessage = orderMessage;
	}

	/**
	 * get the symbol data, looking it up from the portfolio by the message's symbol if not set
	 *
	 * @return SymbolData data
	 */
	public SymbolData getSymbolData() {
		// A found symbol is cached; a null lookup is not, so it is retried on every call until the
		// portfolio has the symbol.
		if ( symbolData == null ) {
			String symbol = OEUtil.getFullSymbol( orderMessage );
			if ( symbol != null ) {
				symbolData = UserData.getMasterUser().getPortfolio().getSymbol( symbol );
			}
		}
		return symbolData;
	}

	/**
	 * set symbol data
	 *
	 * @param symbolData the symbol data to set
	 */
	public void setSymbolData( SymbolData symbolData ) {
		this.symbolData = symbolData;
	}

	private static final OEFieldRestrictions defaultRestriction = new OEFieldRestrictions( 2 );

	/**
	 * trying to find out what type of peg
	 */
	private OEField findFieldPegType() {
		// This shared default is returned to every caller with no peg restriction, so callers must
		// not change it.
		OEFieldRestrictions result = defaultRestriction;

		if ( orderMessage == null ) {
			return null;
		}

		// pegs are specified by the restrictions field
		Enumeration<OEField> enumeration = orderMessage.findFields( 30 );
		while ( enumeration.hasMoreElements() ) {
			OEField field = enumeration.nextElement();
			if ( !( field instanceof OEFieldRestrictions ) ) {
				continue;
			}

			OEFieldRestrictions rest = ( OEFieldRestrictions ) field;
			if ( rest.isPeg() ) {
				result = rest;
				break;
			}
		}

		return result;
	}

	/**
	 * get the display symbol
	 *
	 * @param oeFieldID the field ID
	 * @return the display symbol
	 */
	private OEField getDisplaySymbol( int oeFieldID ) {
		if ( orderMessage == null ) {
			return null;
		}

		// format and add the display symbol
		OEField symbol = orderMessage.findField( 19 );
		OEField expire = orderMessage.findField( 836 );
		OEField callPut = orderMessage.findField( 378 );
		OEField strike = orderMessage.findField( 379 );

		// Only the display symbol ID gets the option layout, and only when all four option fields
		// exist. A request for the symbol ID falls to the next branch.
		if ( oeFieldID == 61770 &&
			 symbol != null && expire != null && callPut != null && strike != null ) {

			String symbolStr = symbol.toString();
			String expireStr = expire.toString();

			// cut the symbol at ';' if present, otherwise replace its trailing 12 characters
			// with the expiry date minus its first two characters
			int delimIndex = symbolStr.indexOf( ';' );
			if ( delimIndex >= 0 ) {
				symbolStr = symbolStr.substring( 0, delimIndex );
			} else if ( expireStr != null && !expireStr.isEmpty() ) {
				// Needs a symbol of at least 12 characters and an expiry of at least 2. For
				// example, "ABC" plus 12 characters with an 8-character expiry becomes "ABC" plus
				// the expiry's last 6.
				symbolStr = symbolStr.substring( 0, symbolStr.length() - 12 ) + expireStr.substring( 2 );
			} else if ( symbolStr.length() > 12 ) {
				symbolStr = symbolStr.substring( 0, symbolStr.length() - 12 );
			}

			// two spaces between each keeps it readable
			String displaySymbolStr = symbolStr + "  " +
									  callPut.toString() + "  " +
									  strike.toString();

			return new OEFieldString( 61770, displaySymbolStr );
		} else if ( symbol != null ) {
			String displaySymbolStr = getPreferredSymboDisplayString( symbol.toString(), true );
			// The returned field carries the display symbol ID even when the symbol ID was
			// requested.
			return new OEFieldString( 61770, displaySymbolStr );
		}

		return null;
	}

	/**
	 * Get the preferred symbol display string in the following order of preference:
	 * 1. The symbol data's preferred symbol string, if not empty.
	 * 2. The alternate ID of the user's default symbology from the trade message, if not empty.
	 * 3. If tryRentazoIfPrefNotFound is true, the symbol data's rentazo symbol, then the
	 *    trade message's "T" alternate ID, if not empty.
	 * 4. inValue.toString(), if inValue is not null.
	 * 5. An empty string.
	 */
	public String getPreferredSymboDisplayString( Object inValue,
												  boolean tryRentazoIfPrefNotFound ) {

		String value = null;

		// use the symbol data's pref symbol string
		if ( symbolData != null ) {
			value = symbolData.getPreferredSymbolString();
		}

		// try to find it by the user's default symbology
		if ( ( value == null || value.length() == 0 ) && ( orderMessage instanceof
																   OETradeMessage )
				) {
			String symbology = getPreferredSymbology();		// user's symbol preference

			if ( symbology != null ) {
				value = ( ( OETradeMessage ) orderMessage ).getAlternateID
						( symbology );
			}
		}

		// if not preferred symbol found, use the rentazo symbol as pref
		// symbol if the calller wants rentazo and it is not empty
		boolean bRentazo = tryRentazoIfPrefNotFound;
		if ( ( value == null || value.length() == 0 ) && bRentazo ) {
			if ( symbolData != null ) {
				value = symbolData.getRentazoSymbol();
			}

			// search for the rentazo symbology from the order msg's sym list
			if ( ( value == null || value.length() == 0 ) && ( orderMessage
					   instanceof OETradeMessage ) ) {
				value = ( ( OETradeMessage ) orderMessage ).getAlternateID
						( "T" );
			}
		}

		// still none found, use the passed in value
		if ( ( value == null || value.length() == 0 ) && inValue != null ) {
			value = inValue.toString();
		}

		// no alternate ID and no symbol, use empty string
		if ( value == null ) {
			value = "";
		}
		return value;
	}

	private static String getPreferredSymbology() {
		String symbology = null;

		// Either the master user or its portfolio may be missing, in which case no symbology
		// preference applies.
		if ( UserData.getMasterUser() != null && UserData.getMasterUser().getPortfolio() != null ) {
			symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
		}

		return symbology;
	}


	/**
	 * Searches the order message for the specified field ID and returns it.
	 * <p/>
	 * A missing peg type field is derived from the restrictions fields.
	 * Display symbol and target symbol fields are built from the message's symbol fields.
	 * A symbol alt ID field is replaced by the alternate ID of the user's default symbology.
	 * <p/>
	 * If no field is found, the analytics field definitions are consulted.
	 *
	 * @param oeFieldID the field ID
	 * @return an OEField for the specified ID, or null if the ID is not found or the object is null
	 */
	public OEField findField( int oeFieldID ) {

		OEField field = null;

		if ( orderMessage != null ) {
			field = orderMessage.findField( oeFieldID );
		}

		// A peg type is derived only when the message lacks that field. The symbol IDs below are
		// always rebuilt, even when the message has them.
		if ( field == null && oeFieldID == 65411 ) {
			field = findFieldPegType();
		} else if ( oeFieldID == 61770 ||
					oeFieldID == 19 ) {

			field = getDisplaySymbol( oeFieldID );
		} else if ( field instanceof OEFieldSymbolAltId && orderMessage instanceof OETradeMessage ) {

			String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
			String altID = ( ( OETradeMessage ) orderMessage )
					.getAlternateID( symbologySymbol );
			// Built from the default symbology whatever the message's own alt ID field held.
			field = new OEFieldSymbolAltId( symbologySymbol, altID );

		}
		if ( field == null ) {
			Map<Integer, com.rentazo.fa.data.analytics.AnalyticsField> analyticsFieldDefinitions = AnalyticsFactory
					.getInstance().getFieldDefinitions( null );
			if ( analyticsFieldDefinitions != null ) {
				// Analytics definitions are keyed by 41472 minus the field ID. For example, field
				// 41400 looks up key 72.
				com.rentazo.fa.data.analytics.AnalyticsField anaField = analyticsFieldDefinitions
						.get( 41472 - oeFieldID );

				if ( anaField != null ) {
					// Each cast assumes the value's class matches its trans type and the value is
					// not null. Both long types give an OEFieldLong, and both date types give a
					// date/time field.
					switch ( anaField.getTransType() ) {
						case 40996:
							field = new OEFieldString( oeFieldID, ( String ) anaField.getValue() );
							break;
						case 40997:
							field = new OEFieldDouble( oeFieldID, ( ( Double ) anaField.getValue() ).doubleValue() );
							break;
						case 40998:
							field = new OEFieldLong( oeFieldID, ( ( Long ) anaField.getValue() ).longValue() );
							break;
						case 40999:
							field = new OEFieldBoolean( oeFieldID, ( ( Boolean ) anaField.getValue() ).booleanValue() );
							break;
						case 41000:
							field = new OEFieldLong( oeFieldID, ( ( Long ) anaField.getValue() ).longValue() );
							break;
						case 41002:
						case 41003:
							field = new OEFieldDateTime( oeFieldID, ( ( Long ) anaField.getValue() ).longValue() );
							break;
						default:
							break;
					} // end of switch statement.
				} // end of if statement
			} // end of if statement
		} // end of if statement

		return field;
	}

	/**
	 * finds a value for the given field type from the account/symbol/trade type initial fields,
	 * the order analytics cache, or the symbol data, subscribing symbol fields that are not yet subscribed
	 *
	 * @param fieldType the kind of field to look up
	 * @param dataTypes the data type IDs to try
	 */

	public Object findField( int fieldType, int[] dataTypes ) {
		Object value = null;

		if ( 5 == fieldType ) {
			// The initial-field lookup is used only for a single data type that is registered as
			// such. Otherwise the first non-null findField result among the types wins.
			if ( dataTypes.length != 1 || !AnalyticsFactory.getInstance().isAccountSymbolTTypeInitialField( dataTypes[ 0 ] ) ) {
				for ( int dataType : dataTypes ) {
					value = findField( dataType );
					if ( null != value ) {
						break;
					}
				}
			} else {
				try {
					value = AnalyticsFactory.getInstance().getAccountSymbolTTypeInitialField( dataTypes[ 0 ], getOrderMessage() );
				} catch ( IllegalArgumentException ignored ) {
				}
			}
		} else if ( 8 == fieldType ) {
			// look up the order's analytics value by its order ID
			OEField orderIdField = orderMessage.findField( 253 );
			if ( orderIdField != null ) {
				String orderID = orderIdField.getDisplayString();

				com.rentazo.fa.data.analytics.AnalyticsField anaField = AnalyticsFactory.getInstance().getFieldValue( orderID, dataTypes[ 0 ] );
				if ( null != anaField ) {
					value = anaField;
				}
			}
		} else if ( null != symbolData ) {
			for ( int dataType : dataTypes ) {
				// Overwritten on each pass, so an unsubscribed value is returned only if it comes
				// from the last data type.
				value = symbolData.getAttribute( dataType );
				if ( value instanceof CustomAD ) {
					value = getCustomFieldValue( ( CustomAD ) value, orderMessage );
				}

				// If field subscribed, return immediately instead of use others.
				if ( ( null != value ) && symbolData.isFieldSubscribed( dataType ) ) {
					return value;
				}

				// If not subscribed, try other or return null.
				if ( !symbolData.isFieldSubscribed( dataType ) ) {

					// look up the mapped field
					FieldID missingFieldID = FieldIDList.get( dataType );

					if ( null != missingFieldID ) {
						// subscribe with the data type
						symbolData.subscribeFID( missingFieldID );

						// fetch again after subscribing if still missing
						if ( value == null ) {
							value = symbolData.getAttribute( dataType );
						}

						// evaluate custom fields for this field type
						if ( ( 2 == fieldType ) && value instanceof CustomAD ) {
							value = getCustomFieldValue( ( CustomAD ) value, orderMessage );
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * Convenience method to get a AD for a custom field
	 */
	@SuppressWarnings("ConstantConditions")
	private Object getCustomFieldValue( CustomAD value, OEMessage message ) {
		/*
		 * evaluate the custom field against the order message and wrap the
		 * result according to its type
		 */
		CustomAD customAD = value;
		Object returnValue = customAD.getValue( orderMessage );
		if ( returnValue instanceof Number ) {
			/*
			 * numbers become a PriceAD for price formatted expressions,
			 * otherwise an OEFieldDouble
			 */

			if ( value.getCustomFieldID().getExpressionFormat() == CustomFieldID.FormatType.Price ) {
				PriceAD priceAD = new PriceAD( customAD.getParent(), customAD.getID().getAttributeID() );
				// The cast truncates toward zero. With a multiplier of 100, 12.349 becomes 1234.
				priceAD.setValue( ( long ) ( ( ( Number ) returnValue ).doubleValue() * NumberFormatUtil.getPriceBaseMultiplier
						( value.getParent().getServerPriceBase() ) ) );
				returnValue = priceAD;
			} else {
				returnValue = new OEFieldDouble( value.getID().getAttributeID(), ( ( Number ) returnValue ).doubleValue() );
			}
		} else if ( returnValue instanceof NCalendar ) {
			StringAD stringAD = new StringAD( customAD.getParent(), customAD.getID().getAttributeID() );
			stringAD.setValue( dateTimeFormat.format( ( ( NCalendar ) returnValue ).getTime() ) );
			returnValue = stringAD;
		} else if ( returnValue != null ) {
			StringAD stringAD = new StringAD( customAD.getParent(), customAD.getID().getAttributeID() );
			stringAD.setValue( returnValue.toString() );
			returnValue = stringAD;
		}
		return returnValue;
	}

	/**
	 * get the full symbol, can be multi-exchange symbol
	 *
	 * @return either the symbol from the order message, or the subscribed symbol from the symbol data
	 */
	public String getFullSymbol() {
		String symbol = null;
		// The order message's symbol takes precedence over the symbol data's subscribed symbol.
		if ( orderMessage != null ) {
			symbol = OEUtil.getFullSymbol( orderMessage );
		} else if ( symbolData != null ) {
			symbol = symbolData.getSubscribedSymbolString();
		}
		return symbol;
	}

	/**
	 * This function replaces the field with the same field id in the message
	 *
	 * @param field Field to put in this message
	 */
	public void replaceField( OEField field ) {
		// A null field or a missing message makes this a no-op.
		if ( field != null && orderMessage != null ) {
			orderMessage.replaceField( field );
		}
	}

	/**
	 * returns the hashcode of the MessageTableRowAdaptor
	 *
	 * @return always 1
	 */
	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals even after setOrderMessage replaces the
		// message.
		return 1;
	}

	/**
	 * returns true if the other adaptor's order message equals this adaptor's order message
	 *
	 * @param obj Object to test against for equality
	 * @return true if the order messages match, false otherwise.
	 */
	@Override
	public boolean equals( Object obj ) {
		boolean returnValue = false;

		// Only the order messages are compared; symbol data and the dirty flag are ignored. If the
		// other adaptor has no message, the result is false.
		if ( obj instanceof MessageTableRowAdaptor ) {
			MessageTableRowAdaptor rowAdaptor = ( MessageTableRowAdaptor ) obj;

			OEMessage adaptorOrder = rowAdaptor.getOrderMessage();
			returnValue = adaptorOrder != null && adaptorOrder.equals( getOrderMessage() );
		}

		return returnValue;
	}

	/**
	 * @return if this message has seen a change since the last update
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param dirty set this message as dirty, a change occurred
	 */
	public void setDirty( boolean dirty ) {
		this.dirty = dirty;
	}

	/**
	 * finds the first field in the order message with the fieldID
	 *
	 * @return an OEFieldDouble if the fieldID field is a double, null otherwise
	 */
	public OEFieldDouble getDouble( int fieldID ) {
		return orderMessage.getDouble( fieldID );
	}

	/**
	 * finds the first field in the order message with the fieldID
	 *
	 * @return an OEFieldPrice if the fieldID field is a price, null otherwise
	 */
	public OEFieldPrice getPrice( int fieldID ) {
		return orderMessage.getPrice( fieldID );
	}

	/**
	 * finds the first field in the order message with the fieldID
	 *
	 * @return an OEFieldLong if the fieldID field is a long, null otherwise
	 */
	public OEFieldLong getLong( int fieldID ) {
		return orderMessage.getLong( fieldID );
	}

	/**
	 * overriden toString() to show the contents of the object
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer( "MTRA:  " );

		stringBuffer.append( ( symbolData != null ) ? symbolData.toString() : "<NA>" );
		stringBuffer.append( ":  " );
		// Requires an order message.
		stringBuffer.append( orderMessage.toString() );

		return stringBuffer.toString();
	}

	/**
	 * overriden toString( int ) to show the contents of the object
	 */
	public String toString( int level ) {
		StringBuffer stringBuffer = new StringBuffer( "MTRA:  " );

		stringBuffer.append( ( symbolData != null ) ? symbolData.toString() : "<NA>" );
		stringBuffer.append( ":  " );
		stringBuffer.append( orderMessage.toString( level ) );

		return stringBuffer.toString();
	}

	/**
	 * get a string listing the given fields of the message
	 *
	 * @param fieldIDs the list of field IDs to find
	 * @return a string representing the object
	 */
	public String toFieldList( int... fieldIDs ) {
		StringBuffer stringBuffer = new StringBuffer( "MTRA:  " );

		stringBuffer.append( ( symbolData != null ) ? symbolData.toString() : "<NA>" );
		stringBuffer.append( "\n" );
		stringBuffer.append( orderMessage.toFieldList( fieldIDs ) );

		return stringBuffer.toString();
	}

	/**
	 * Check to see if I am a position type message
	 */
	public boolean isPositionInfo() {
		OEMessage message = getOrderMessage();
		int messageID = message.getType().getID();

		// Only these three message type IDs count as position messages; the message must not be
		// null.
		switch ( messageID ) {
			case 24606:
			case 24613:
			case 24631:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Conveinence method to find if a position exists or not
	 */
	public boolean hasPosition() {
		boolean returnBool = false;
		OEMessage message = getOrderMessage();
		OEField position = message.findField( 65284 );
		// Falls back to field 36 only when field 65284 is absent. If 65284 is present but not a
		// long, the result is false.
		if ( position instanceof OEFieldLong ) {
			returnBool = ( ( ( OEFieldLong ) position ).getInteger() != 0 );
		} else if ( position == null ) {
			position = message.findField( 36 );
			if ( position instanceof OEFieldLong ) {
				returnBool = ( ( ( OEFieldLong ) position ).getInteger() != 0 );
			}
		}

		return returnBool;
	}
}
