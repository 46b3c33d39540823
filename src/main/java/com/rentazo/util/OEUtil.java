package com.rentazo.util;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.OptionStrategySymbolData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.DefaultFieldDisplayHelper;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDisplayHelper;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldInstrumentType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSubscribedSymbol;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeFieldDisplayHelper;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesTypes;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.CurrencyBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/*********************************************************************
 * A utility class for OE.
 *********************************************************************/
public class OEUtil {

    /** OE field for symbol source. */
    private static final Integer szOE_SYMBOL_SOURCE = 568;

    protected static final String PIPE = "|";
    protected static final String EMPTY_STRING = "";

    /**
     * Shared helpers. getFieldDisplayString picks the trade helper for trade messages and the
     * default helper otherwise.
     */
    public final static OEFieldDisplayHelper defaultDisplayHelper = new DefaultFieldDisplayHelper();
    public final static OEFieldDisplayHelper tradeDisplayHelper = new TradeFieldDisplayHelper();

    /** Default contract multiplier for options. */
    public static final int OPTIONS_MULTIPLYER_DEFAULT = 100;

    /**
     * private constructor because OEUtil is a pure utility class
     */
    private OEUtil() {
        // Throwing here also stops instantiation through reflection.
        throw new AssertionError();
    }

    /******************************************************************
     * A static method that appends the symbology info to an
     * order message.
     *
     * A symbol is uniquely identified using the following information
     * 1) source id
     * 2) fullSymbol
     * 3) security type code
     * 4) exchange
     * 5) center code
     * 6) country code
     *
     * @param orderMessage  The order message whose symbology info is to be appended
     *
     *******************************************************************/
    public static void appendSymbology(SymbolData symbolData, OEMessage orderMessage) {
        // symbolData is used without a null check and must be non-null.
        SymbologyInfo symInfo = symbolData.getSymbologyInfo();

        if (symInfo!= null) {
            orderMessage.replaceField(new OEFieldString(szOE_SYMBOL_SOURCE, symbolData.getSymbologyInfo().getIdType()));
        }

        String countryID = symbolData.getCountryCode();
        if (countryID!= null && countryID.length() > 0) {
            orderMessage.replaceField(new OEFieldString(569, countryID));
        }

        String subscribeSymbolString = null;

        if (symbolData.getTSymInfo() != null && symbolData.getTSymInfo().getCompleteSymbologyInfo() != null) {
            subscribeSymbolString = symbolData.getTSymInfo().getCompleteSymbologyInfo().getSubscribedString();
        } else {
            subscribeSymbolString = symbolData.getSubscribedSymbolString();
        }

        if (subscribeSymbolString != null) {
            orderMessage.replaceField( new OEFieldSubscribedSymbol(787, subscribeSymbolString));
        }

        int exchangeID = symbolData.getExchangeInt();
        if (exchangeID != 0) {
            orderMessage.replaceField(new OEFieldLong(29, exchangeID));
        }

        String primaryMktListing = symbolData.getPrimaryMktListing();
        if (primaryMktListing != null) {
            orderMessage.replaceField(new OEFieldString(810, primaryMktListing));
        }

        // This runs after the subscribed-symbol step above. appendAlternateIDs(SymbolData, ...)
        // also writes field 787 from getSubscribedSymbolString, so a non-empty value there
        // replaces the one taken from the complete symbology info.
        appendAlternateIDs( symbolData, orderMessage);

        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        if (issuerAD != null) {
            orderMessage.replaceField(new OEFieldString(882, issuerAD.toString()));
        }
    }

    /**
     * Appends an order source field to this order/list message.
     *
     * @param orderMessage the message to append the order source to.  If null, does nothing.
     * @param orderSource the source [id] used to create the order.
     */
    public static void appendOrderSource(OEMessage orderMessage, String orderSource) {
        appendOrderSource(orderMessage, orderSource, null);
    }

    /**
     * Appends an order source field to this order/list message.
     *
     * @param orderMessage the message to append the order source to.  If null, does nothing.
     * @param orderSource the source [id] used to create the order.
     * @param orderSourceDetail detail text, or null.
     */
	public static void appendOrderSource(OEMessage orderMessage, String orderSource, String orderSourceDetail) {
		// A null message is ignored, so callers need no check.
		if (orderMessage != null) {
			orderMessage.replaceField(new OEFieldString(1831, getOrderSourceString(orderSource,
					orderSourceDetail)));
		}
	}

    /**
     * Returns a field containing the order source id and app name, formatted by {@link #getOrderSourceString}.
     *
     * @param orderSource the source [id] used to create the order.
     */
	public static OEField getOrderSourceField(String orderSource) {
		return new OEFieldString(1831, getOrderSourceString(orderSource, null));
	}

    /**
     * Returns a formatted string containing the order source id, app name along with any detail passed in with the object
     *
     * @param orderSource the source [id] used to create the order. May be null.
     */
	public static String getOrderSourceString(String orderSource, String orderSourceDetail) {
		orderSourceDetail = cleanOrderSourceText(orderSourceDetail);

		StringBuilder sourceBuilder = new StringBuilder();

		// A typical result is "app:ems-desktop|feature-usage-mask:5|order-source:ticket[detail
		// text]". StringBuilder writes a null orderSource as "null".
		sourceBuilder.append("app").append(":").append("ems-desktop");
		FeatureUsageMask usageSet = FeatureUsageMask.getInstance();
		sourceBuilder.append(PIPE).append("feature-usage-mask").append(":")
				.append(Long.toString(usageSet.getMask()));
		sourceBuilder.append(PIPE).append("order-source").append(":").append(orderSource);

		if (orderSourceDetail != null && !orderSourceDetail.isEmpty()) {
			sourceBuilder.append("[").append(orderSourceDetail).append("]");
		}

		// max length is 127; longer text is cut and ends in "..."
		String source = sourceBuilder.toString();
		// Text over 127 characters keeps its first 124 characters and gains "...", which makes
		// exactly 127.
		if (source.length() > 127) {
			source = source.substring(0, 124);
			source = source + "...";
		}

		return source;
	}

    /**
     * Trims the text.  Replaces problem characters "|", ",", ":", "]", "[" with a spaces, eliminates duplicate spaces and trims
     *
     * @param inText
     * @return the cleaned string or null if the pass in was null or only resulted in spaces
     */
	private static String cleanOrderSourceText(String inText) {
		if (inText == null)
			return null;
		String str = inText.trim();
		if (str.isEmpty())
			return null;

		// These characters are the separators used by getOrderSourceString, so removing them keeps
		// the detail from breaking its format. For example, " a|b , [c] " becomes "a b c".
		str = str.replace('|', ' ');
		str = str.replace(',', ' ');
		str = str.replace(':', ' ');
		str = str.replace('[', ' ');
		str = str.replace(']', ' ');
		while (str.contains("  ")) { // replace multiple adjacent spaces with one
			str = str.replace("  ", " ");
		}
		str = str.trim();
		// Input made only of separators, such as "|,:", ends up empty and returns null, so no
		// brackets are appended.
		if (str.isEmpty())
			return null;
		return str;
	}

	/**
     * A static method that create the symbology info to an
     * order message.
     *
     * A symbol is uniquely identified using the following information
     * 1) source id
     * 2) fullSymbol
     * 3) security type code
     * 4) exchange
     * 5) center code
     * 6) country code
     *
     *******************************************************************/
    public static Iterable<OEField> getSymbologyFields(SymbolData symbolData) {

		// A null symbol yields an empty list rather than null.
		if (symbolData == null) {
			return ImmutableList.of();
		}

        ImmutableList.Builder<OEField> fieldsBuilder = ImmutableList.builder();

        SymbologyInfo symInfo = symbolData.getSymbologyInfo();

        if (symInfo!= null) {
            fieldsBuilder.add(new OEFieldString(szOE_SYMBOL_SOURCE, symbolData.getSymbologyInfo().getIdType()));
        }

        String countryID = symbolData.getCountryCode();
        if (countryID!= null && countryID.length() > 0) {
            fieldsBuilder.add(new OEFieldString(569, countryID));
        }

        String subscribeSymbolString = null;


        if (symbolData.getTSymInfo() != null && symbolData.getTSymInfo().getCompleteSymbologyInfo() != null) {
            subscribeSymbolString = symbolData.getTSymInfo().getCompleteSymbologyInfo().getSubscribedString();
        } else {
            subscribeSymbolString = symbolData.getSubscribedSymbolString();
        }

        if (subscribeSymbolString != null) {
            fieldsBuilder.add( new OEFieldSubscribedSymbol(787, subscribeSymbolString));
        }

        int exchangeID = symbolData.getExchangeInt();
        if (exchangeID != 0) {
            fieldsBuilder.add(new OEFieldLong(29, exchangeID));
        }

        String primaryMktListing = symbolData.getPrimaryMktListing();
        if (primaryMktListing != null) {
            fieldsBuilder.add(new OEFieldString(810, primaryMktListing));
        }

        // Unlike appendSymbology, this list has no "DFT" ticker and no second 787 value. The two
        // can therefore differ for future option spreads, and for symbols whose two subscribed
        // strings are not the same.
        for(String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
			String alternateID = symbolData.getAlternateID(symbology);
            if (alternateID != null && alternateID.length() > 0) {
                fieldsBuilder.add(new OEFieldSymbolAltId(symbology, alternateID));
            }
        }

        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        if (issuerAD != null) {
            fieldsBuilder.add(new OEFieldString(882, issuerAD.toString()));
        }

        return fieldsBuilder.build();

    }

    // Adds the alternate symbol ids of all symbologies.
    public static void appendAlternateIDs( TSymInfo tSymInfo, OEMessage message) {

        for(String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
            appendAlternateID(tSymInfo, message, symbology);
        }

    }
    
    public static void appendAlternateID( TSymInfo tSymInfo, OEMessage message, String id ) {
        if (tSymInfo != null) {
            Map<String, String> alternateIDMap = tSymInfo.getAlternateIDs();

            if (alternateIDMap != null) {
                String altName = alternateIDMap.get( id);

                if (altName != null && altName.length() > 0) {
                    // addField is used, not replaceField. Several alternate-id fields share one
                    // field id, one per symbology, so calling this again adds the same ids a
                    // second time.
                    message.addField( new OEFieldSymbolAltId( id, altName));
                }
            }
        }
    }

    public static void appendAlternateIDs( SymbolData symbolData, OEMessage message) {

        for(String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
            appendAlternateID(symbolData, message, symbology);
        }

        appendDatafeedTickerAltID(symbolData, message);
        appendSubscribeString(symbolData, message); 
    }

    public static void appendAlternateID( SymbolData symbolData, OEMessage message, String id ) {
        if (symbolData != null) {
            
            String alternateID = symbolData.getAlternateID( id);

            if (alternateID != null && alternateID.length() > 0) {
                // As above, the id is added, so repeated calls on one message repeat it.
                message.addField( new OEFieldSymbolAltId( id, alternateID));
            }
        }
    }
    

    public static void appendDatafeedTickerAltID( SymbolData symbolData, OEMessage message) {
        if(symbolData == null) 
            return;
        
        if(!symbolData.isFutureOptionSpread())
            return;
        
        String alternateID = symbolData.getAlternateID("DFT");
        if(alternateID == null || alternateID.isEmpty())
            return;
        
        // Only the part after the last slash is sent, so "AB/CD" becomes "CD". A slash at index 0
        // is kept. A trailing slash leaves nothing, and then no field is added.
        int indexSlash = alternateID.lastIndexOf('/');
        if(indexSlash > 0)
            alternateID = alternateID.substring(indexSlash+1);
        
        if(alternateID == null || alternateID.isEmpty())
            return;
        
        message.addField( new OEFieldSymbolAltId( "DFT", alternateID));
    }
    
    /**
     * Sets the subscribed symbol string of the symbol on the message.
     */
    public static void appendSubscribeString( SymbolData symbolData, OEMessage message) { 
        if (symbolData != null) {
            String subscribeString = symbolData.getSubscribedSymbolString();
            if(subscribeString != null && subscribeString.length() > 0) 
                message.replaceField( new OEFieldString( 787, subscribeString));
        }
    }    
    
    /**
     * Gets the nested leg message matching the order's leg number.
     */
    public static OEMessage getLegFromMessage(OrderMessage orderMessage){
        // With no leg number field, or with an empty or absent nested leg list, null is returned
        // and callers fall back to the order itself.
        OEFieldLong legNoField = orderMessage.getLong(682);
        if(legNoField == null)
            return null;
        
        OEMessage oeMessage = orderMessage.toOEMessage();
        OEMessage legMessage = null;
        List<OEFieldMessage> list = OEMessage.getNestedMessageList(oeMessage, 673);
        if(list != null && !list.isEmpty()) {
            int fSize = list.size();
            int legNo = legNoField.getInteger();
            int legIndex = 0;
            // Option strategy legs may be numbered from 0 or from 1. A zero leg number anywhere in
            // the list marks 0-based numbering; otherwise leg N sits at index N-1. For example,
            // legs 1, 2 and 3 with leg number 2 give index 1.
            if(orderMessage.isOptionStrategy()) {
                if (list.stream().map(ln -> ln.getMessage().getLongValue(682))
                        .filter(Objects::nonNull)
                        .anyMatch(val -> val.intValue() == 0))
                    legIndex = legNo;
                else
                    legIndex = legNo - 1;
            } else 
                legIndex = legNo;
            
            // Out-of-range leg numbers are clamped to the first or last leg instead of failing.
            // Leg number 7 with three legs picks index 2.
            if(legIndex < 0)
                legIndex = 0;
            if(legIndex >= fSize)
                legIndex = fSize - 1;
            
            OEFieldMessage fieldMessage = list.get(legIndex);
            legMessage = fieldMessage.getMessage();
        }
        return legMessage;
    }
    
    public static String getFullSymbolMultiLeg(OrderMessage message) {
        String retval = null;
        
        OEMessage legMsg = getLegFromMessage(message);
        // Falls back to the order's own 787 when no leg is found.
        if(legMsg != null)
            retval = legMsg.getString(787);
        else
            retval = message.getString(787);
        
        return retval;
    }
    
    public static String getFullSymbol(OrderMessage orderMessage) {
        return getFullSymbol(orderMessage, false);
    }

    public static String getFullSymbol(OrderMessage orderMessage, boolean ignoreBBG) {
        String subscribeString = null;
        if(orderMessage.isOptionStrategy()) {
            subscribeString = getFullSymbolMultiLeg(orderMessage);
        } else
            subscribeString = orderMessage.getString(787);
        
        // A blank or whitespace-only 787 counts as missing, and a found value is returned trimmed.
        subscribeString = Strings.nullToEmpty(subscribeString).trim();
        if(!subscribeString.isEmpty())
            return subscribeString;

        // The Bloomberg form is tried only while connected and not ignored. The locally built form
        // is the last resort.
        if (UserDataImpl.isBloombergConnected() && !ignoreBBG) {
            subscribeString = getBloombergSymbologyInfo(orderMessage);
        }

        if (subscribeString == null || subscribeString.length() == 0) {
            subscribeString = getRentazoSymbologyInfo(orderMessage);
        }

        return subscribeString;
    }

    /**
     * <PRE>
     * srcID|symbol|symbolType|exchange|centerCode||
     * </PRE>
     */
    public static String getRentazoSymbologyInfo(OrderMessage orderMessage) {
        String sourceID = OrderMessages.getFieldDisplayString(orderMessage, szOE_SYMBOL_SOURCE);
        // An empty symbol source falls back to "T".
        if (sourceID.length() <= 0) {
            sourceID = "T"; // Got to SOMETHING
        }

        String securityTypeString = getSymbolTypeCode(orderMessage);

        String exchangeString = EMPTY_STRING;
        OEFieldLong exchangeF = orderMessage.getLong(29);
        if (exchangeF != null) {
            exchangeString = String.valueOf(exchangeF.getInteger());
        }

        String center = EMPTY_STRING;
        String symbol = OrderMessages.getFieldDisplayString(orderMessage, 19);

        // Source "T", symbol "ABC", type "<t>" and exchange 12 give "T|ABC|<t>|12|||". Center and
        // country are always empty here.
        StringBuilder buf = new StringBuilder(sourceID);
        buf.append('|').append(symbol);
        buf.append('|').append(securityTypeString);
        buf.append('|').append(exchangeString);
        buf.append('|').append(center);
        buf.append('|');
        buf.append('|');

        return buf.toString();
    }

    /**
     * <PRE>
     * srcID|symbol|symbolType|exchange|centerCode|countryCode|
     * </PRE>
     */
    private static String getBloombergSymbologyInfo(OrderMessage orderMessage) {
        String bloombergSymbol = getBloombergSymbol(orderMessage);
        if (bloombergSymbol != null) {
            SymbologyInfo bloombergSymbologyInfo = new SymbologyInfo();
            bloombergSymbologyInfo.setIdType("BLT");
            bloombergSymbologyInfo.setSymbologySymbolString(bloombergSymbol);

            OEFieldLong exchangeField = orderMessage.getLong(29);
            if (exchangeField != null) {
                bloombergSymbologyInfo.setExchangeCode(exchangeField.getInteger());
            }
            // The returned string is the full subscribed form built from "BLT", the symbol and the
            // exchange. Without a "BLT" id the result is null.
            bloombergSymbol = bloombergSymbologyInfo.getSubscribedString();
        }
        return bloombergSymbol;
    }

    private static String getBloombergSymbol(OrderMessage orderMessage) {
        Iterator<OEField> altIdFields = orderMessage.findFieldsIterator(571);
        String rval = null;
        OEFieldSymbolAltId altIdField;
        String altId;
        // The first alternate id whose source is "BLT", in any case, wins. Every field under 571
        // is cast to OEFieldSymbolAltId, so a field of another type there throws
        // ClassCastException.
        while (altIdFields.hasNext() && rval == null) {
            altIdField = (OEFieldSymbolAltId) altIdFields.next();
            if (altIdField != null) {
                altId = altIdField.getSourceID();
                if (altId != null && altId.length() > 0 && altId.equalsIgnoreCase("BLT")) {
                    rval = altIdField.getSymbol();
                }
            }
        }
        return rval;
    }

    public static void addCurrentPrice(OEMessage message, SymbolData symbolData) {
        double currentPrice = 0.0;
        double pCloseOrOther = 0.0;

        if (symbolData != null) {
            SymbolAttributeData priceAD = symbolData.getAttribute(202);
            if (priceAD != null) {
                currentPrice = ((PriceAD) priceAD).getDoubleValue();
            }

            // Defaults to buy when no side field is present
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            boolean isBuy = true;
            if (sideField != null) {
                isBuy = isTradeTypeBuy(sideField.getInteger());
            }
            pCloseOrOther = getPCloseOrOther(symbolData, isBuy);
        }

        // Both fields are always written, as 0.0 when symbolData is null or lacks the attribute,
        // so any earlier values are overwritten.
        message.replaceField(new OEFieldDouble(456, currentPrice));
        message.replaceField(new OEFieldDouble(1343, pCloseOrOther));
    }

    public static void addTickValue(OEMessage message, SymbolData symbolData) {
        double tickValue = OEUtil.getTickValue(symbolData);

        // A missing or zero tick value adds nothing.
        if(tickValue > 0) {
            message.replaceField(new OEFieldDouble(1342, tickValue));
        }
    }
    public static void addPCloseOrOther(OEMessage message, SymbolData symbolData, boolean isBuy) {
        Double pCloseValue = getPCloseOrOther(symbolData, isBuy);
        if (pCloseValue != null) {
            message.replaceField(new OEFieldDouble(1343, pCloseValue.doubleValue()));
        }
    }

    public static void addCurrency(OEMessage message, SymbolData symbolData) {
        String symbolCurrency = null;

        if (symbolData != null) {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                String currencyString = sad.getFormattedString();
                if (currencyString != null) {
                    // Currency codes are uppercased. The field is left untouched when no currency
                    // is known.
                    symbolCurrency = currencyString.toUpperCase();
                }
            }
        }

        if (symbolCurrency != null) {
            message.replaceField(new OEFieldString(348, symbolCurrency));
        }
    }

    // Falls back to the underlier's currency when the option has none.
    public static void addCurrency(OEMessage message, SymbolData optionSymbolData, SymbolData underlierSymbolData) {
        String symbolCurrency = null;

        if (optionSymbolData != null) {
            SymbolAttributeData sad = optionSymbolData.getAttribute(258);
            if (sad != null) {
                String currencyString = sad.getFormattedString();
                if (currencyString != null) {
                    symbolCurrency = currencyString.toUpperCase();
                }
            }
        }
        // The underlier's currency is used only when the option has none.
        if (symbolCurrency == null && underlierSymbolData != null) {
            SymbolAttributeData sad = underlierSymbolData.getAttribute(258);
            if (sad != null) {
                String currencyString = sad.getFormattedString();
                if (currencyString != null) {
                    symbolCurrency = currencyString.toUpperCase();
                }
            }
        }

        if (symbolCurrency != null) {
            message.replaceField(new OEFieldString(348, symbolCurrency));
        }
    }
    public static void addCurrency(OEMessage message, Currency currency) {
        // The "usd_key" entry is used when the currency is null or has no name in the bundle.
        String currencyName = CurrencyBundle.getCurrencyName("usd_key");

        if (currency != null) {
            String currencyString = CurrencyBundle.getCurrencyName(currency.getID());

            if (currencyString != null) {
                currencyName = currencyString;
            }
        }

        message.replaceField(new OEFieldString(348, currencyName));
    }

    public static boolean isToday(OEMessage message) {
        OEFieldDateTime field = message.getDateTime();
        if (field != null) {
            return field.isToday();
        }
        // A message without a date-time field is never today.
        return false;
    }

    public static boolean isStopOrderType(int orderType) {
        return orderType == 2 || orderType == 3;
    }

    public static String getFieldDisplayString(OrderMessage message, int fieldID, OEFieldDisplayHelper displayHelper) {
        String returnStr = "";

        OEField field = message.findField(fieldID);
        if (field != null) {
            returnStr = displayHelper.getDisplayString(message, field);
        }

        return returnStr;
    }

    public static String getFieldDisplayString(OrderMessage message, int fieldID) {
        if (message instanceof OETradeMessage) {
            return getFieldDisplayString(message, fieldID, tradeDisplayHelper);
        } else {
            return getFieldDisplayString(message, fieldID, defaultDisplayHelper);
        }
    }

    public static void createAlgoParametersOrder(OEMessage message) {
        createStrategyParametersDisplayPrivate(message, 1307);
    }
    public static OrderMessage createStrategyParametersDisplay(OrderMessage message) {
        return createStrategyParametersDisplayPrivate(message, 351);
    }

    public static OrderMessage createStrategyParametersDisplay(OrderMessage message,
            boolean useAlgoParameterFieldIfNotFound) {
        message = createStrategyParametersDisplayPrivate(message, 351);
    
        OEField strategyParameters = message.findField(351);
        // The 1307 text is copied into 351 only when the strategy produced no 351 field.
        if (strategyParameters == null && useAlgoParameterFieldIfNotFound) {
            OEField algoParameters = message.findField(1307);
            if (algoParameters != null) {
                message = message.setString(351, algoParameters.getDataAsString());
            }
        }
       
        return message;
    }
    
    public static Optional<OEFieldString> getStrategyParametersDisplayField(OrderMessage orderMessage,
            boolean useAlgoParameterFieldIfNotFound) {
        
        String brokerDestination = orderMessage.getString(42);
    
        OEFieldLong exchangeField = (OEFieldLong) orderMessage.findField(29);
        if (exchangeField != null) {
            int exchange = (int) exchangeField.getLongInteger();
    
            brokerDestination = OEServerConnectionImpl.getRealDestinationName(brokerDestination, exchange);
        }
    
        String brokerStrategy = orderMessage.getString(106);
        Optional<OEFieldString> parametersFieldOptional = Optional.empty();
        AlgoStrategy algoStategy = AlgoStrategyUtil.getAlgoStrategy(brokerDestination, brokerStrategy);
        if (algoStategy != null) {
            algoStategy.loadFrom(orderMessage, false);
    
            parametersFieldOptional = algoStategy.getParametersField(orderMessage, 351);
            if (!parametersFieldOptional.isPresent() && useAlgoParameterFieldIfNotFound) {
                OEField algoParameters = orderMessage.findField(1307);
                if (algoParameters != null) {
                    parametersFieldOptional = Optional.of(new OEFieldString(351,
                            algoParameters.getDataAsString()));
                }
            }
    
            // Disposed only after the fallback, so the strategy stays usable until then.
            algoStategy.dispose();
        }
    
        return parametersFieldOptional;
    }

    private static OrderMessage createStrategyParametersDisplayPrivate(OrderMessage message,
            int parameterFieldID) {
        
        // Field 42 is the destination. With an exchange field it is resolved to the real
        // destination before the strategy lookup.
        String brokerDestination = message.getString(42);

        OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
        if (exchangeField != null) {
            int exchange = (int) exchangeField.getLongInteger();

            brokerDestination = OEServerConnectionImpl.getRealDestinationName(brokerDestination, exchange);
        }

        String brokerStrategy = message.getString(106);

        AlgoStrategy algoStategy = AlgoStrategyUtil.getAlgoStrategy(brokerDestination, brokerStrategy);
        if (algoStategy != null) {
            algoStategy.loadFrom(message, false);

            // addParametersField returns the message to use, so the result is reassigned.
            message = algoStategy.addParametersField(message, parameterFieldID);

            // The strategy is disposed once it has been used, on every path where one was found.
            algoStategy.dispose();
        }

        return message;
    }

    public static String adjustTimes(String strategyString) {
        // chop up string into comma delimited pieces
        StringBuilder result = new StringBuilder("");
        // Tokens are split on a comma followed by a space, so a bare comma does not split. A label
        // is recognised only at the very start of its token.
        String[] tokens = strategyString.split(", ");
        int n = tokens.length;
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                result.append(", ");
            }
            // tokens with these time labels get their value converted to local time
            if (tokens[i].indexOf("Start Time:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("End Time:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("New Time:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("Date Time:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("StartTime:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("EndTime:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("EffectiveTime:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else if (tokens[i].indexOf("ExpireTime:") == 0) {
                result.append(adjustToken(tokens[i]));
            } else {
                result.append(tokens[i]);
            }
        }
        return result.toString();
    }

    private static String adjustToken(String strategyString) {
        String result = strategyString;

        //  do not adjust if NOW is used
        if (strategyString.indexOf("NOW") > 0) {
            return strategyString;
        }

        //  find the token delimiter
        int index = strategyString.indexOf(':');
        // The first colon ends the label, so in "Start Time: 09:30:00" the value is "09:30:00".
        if (index != -1) {
            //  get the time string
            String origValue = strategyString.substring(index + 1).trim();
            //  change it to be according to the local system time
            String newValue = AlgoDateTimeHelper.convertToLocalTime(origValue);
            // The token is rebuilt only when conversion changed the value. The label then gets
            // exactly one space after its colon.
            if (!Util.equals(origValue, newValue)) {
                //  reconstruct the string with the label and
                //  the time string that is according to the local system time
                String label = strategyString.substring(0, index);
                result = label + ": " + newValue;
            }
        }

        return result;
    }

    public static void showInDebugDialog(final Component parent, final OEMessage message){    
        Component comp = SwingUtilities.getRoot(parent);
        // OEDebugDialog casts its parent to JFrame, so a dialog root is swapped for a new frame.
        // The debug dialog itself is modeless.
        if (comp instanceof JDialog) comp = new JFrame();
        new OEDebugDialog(comp, message).setVisible(true);
    }
    
    private static class OEDebugDialog extends JDialog implements ClipboardOwner {
        private static final String FILE_NAME = "debugOEFilterIds.txt";
        private final JTextArea txtField;
        private final OEMessage message;
        /**
         * Ids are kept padded with spaces so that " 22 " matches id 22 and not 122.
         */
        private String ids = " 1 19 22 26 ";
        private boolean useFilter = false;

        public OEDebugDialog(final Component parent, final OEMessage message) {

            super((JFrame)parent, false);
            this.message = message;
            final File file = new File(HomeDirectoryUtil.findLogDirectory(), FILE_NAME);
            if (file.exists()) {
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                    
                    String line = null;
                    
                    // Only the first line of the filter file is read. A missing file keeps the
                    // built-in ids.
                    if ((line = bufferedReader.readLine()) != null) {
                        ids = line;
                    }
                } catch (IOException ex) {
                    StringOut.printException(ex);
                }
            }

            this.setResizable(true);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            txtField = new JTextArea(20, 60);
            display();
            txtField.setEditable(false);
            txtField.setFont(new Font("Monospaced", Font.PLAIN, 11));
            JScrollPane scrollPane = new JScrollPane(txtField);
            this.setLayout(new BorderLayout());
            this.add(scrollPane, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            JButton okButton = new JButton("Close");
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    setVisible(false);
                    dispose();
                }
            });

            JButton copyButton = new JButton("Copy to Clipboard");
            copyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    txtField.copy();
                }
            });

            JButton messageButton = new JButton("Message to Clipboard");
            messageButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    copyMessageToClipBoard();
                }
            });

            JButton showAllButton = new JButton("Toggle Filter");
            showAllButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    useFilter = !useFilter;
                    display();
                }
            });
            
            JButton editFilterButton = new JButton("Edit Filter");
            editFilterButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    final Object o = JOptionPane.showInputDialog("Edit Field Ids to Display",
                            ids.trim());
                    if (o == null) {
                        // dialog was cancelled
                        return;
                    }
                    // The edited list is re-padded so the whole-id match in display keeps working.
                    ids = " " + o.toString().trim() + " ";
                    display();
                    
                    final File file = new File(HomeDirectoryUtil.findLogDirectory(), FILE_NAME);
                    // The filter is saved only when the file already exists. Otherwise the edit
                    // lasts for this dialog only.
                    if (file.exists()) {
                        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file));) {
                            bw.write(ids);
                        } catch (IOException ex) {
                            StringOut.printException(ex);
                        }
                    }                    
                }
            });            

            buttonPanel.add(editFilterButton);
            buttonPanel.add(messageButton);
            buttonPanel.add(copyButton);
            buttonPanel.add(showAllButton);
            buttonPanel.add(okButton);

            this.add(buttonPanel, BorderLayout.SOUTH);

            this.setSize(1000, 800);
        }

        private void copyMessageToClipBoard() {

            StringSelection stringSelection = new StringSelection(txtField.getText());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, this);
        }

        private void display() {

            if (!useFilter) {
                txtField.setText(message.toString(5));
                return;
            }
            StringBuilder sbuf = new StringBuilder();
            final String[] lines = message.toString(2).split("\n");
            for (String line : lines) {

                if (line.startsWith("field id :")) {

                    StringTokenizer st = new StringTokenizer(line, " ");

                    // In a line like "field id : 22 ...", the fourth token is the id. Lines with
                    // four tokens or fewer are dropped.
                    if (st.countTokens() > 4) {
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        final String idStr = st.nextToken();
                        if (ids.indexOf(" " + idStr + " ") >= 0) {
                            sbuf.append(line + "\r\n");
                        }

                        // A line whose id token is not a number is always shown, in addition to
                        // any filter match.
                        try {
                            Integer.parseInt(idStr);
                        } catch (NumberFormatException nfe) {
                            sbuf.append(line + "\r\n");
                        }
                    }

                } else if (line.startsWith("---")) {
                    // Separator lines are kept in the filtered view.
                    sbuf.append(line + "\r\n");
                }
            }
            txtField.setText(sbuf.toString());
        }

        /**
         * Nothing needs releasing when another owner takes the clipboard.
         */
        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {

        }
    }

    /**
     * Creates an OE message corresponding to request order data.
     */
    public static OEMessage createRequestOrderDataMessage(OEMessageAccount account,
            OEFieldDateTime startTime, OEFieldDateTime endTime) {
        OEMessage reqOrderMessage = OEMessageFactory.createOEMessage();

        OEFieldLong typeRefID = new OEFieldLong(15, account.getRefID());
        reqOrderMessage.setType(typeRefID);
        reqOrderMessage.addField(OESettingsData.getIDNum());
        reqOrderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        reqOrderMessage.addField(startTime);
        reqOrderMessage.addField(endTime);

        Collection<OEField> accountNumbers = account.findFieldsVector(60);
        // The count goes in before the account fields it counts. Two account fields give 248 = 2,
        // followed by both fields.
        reqOrderMessage.addField(new OEFieldLong(248, accountNumbers.size()));
        for (OEField accountField : accountNumbers) {
            reqOrderMessage.addField(accountField);
        }

        return reqOrderMessage;
    }

    public static OEField createFieldExchange(String symbol) {
        return new OEFieldLong(29, ExchangeUtil.getExchangeCode(symbol));

    }

    public static OEField createPrimaryMktListing(String symbol) {
        OEField returnField = null;

        String primaryMktListing = ExchangeUtil.getPrimaryMktListing(symbol);
        if (primaryMktListing != null) {
            returnField = new OEFieldString(810, primaryMktListing);
        }

        return returnField;
    }

    public static Optional<String> getSecurityID(SymbolData symbolData, String destination) {
        Optional<String> securityID = Optional.empty();

        IDSource defaultIdSource = getIDSourceDefault(symbolData, destination);
        if (defaultIdSource != null && symbolData != null) {
            String sourceIDType = defaultIdSource.getTypeID();
            securityID = Optional.ofNullable(symbolData.getAlternateID(sourceIDType));
            // Options always use the symbol's own security id. Other symbols use the alternate id
            // of the default source, falling back to the security id when that is missing or
            // empty. The result is empty when there is no default source or no symbol.
            if (symbolData.isOption() || securityID.orElse(null) == null || securityID.get().length() <= 0) {
                securityID = Optional.ofNullable(symbolData.getSecurityID());
            }
        }

        return securityID;
    }
    public static IDSource getIDSourceDefault(SymbolData symbolData, String destination) {
        IDSource defaultIdSource = null;

        if (destination != null && destination.length() > 0) {
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null) {
                OEFieldDestination destField = destinations.findDestination(destination);
                // The algo genetics destination is accepted by name, with id 0, even when it is
                // missing from the destination list.
                if (destField == null && destination.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
                    destField = new OEFieldDestination(0, destination);
                }

                if (destField == null) {
                    // maybe it is a custom destination; if so, use its parent destination
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destination);
                    if (customDest != null) {
                        destField = customDest.getParentDest();
                    }
                }

                if (destField != null) {
                    // The first allowed id source is the default. With none, only the algo
                    // genetics destination falls back to id source "8"; others stay null.
                    List<IDSource> idSources = destinations.getAllowedIDSources(destField);
                    if (!idSources.isEmpty()) {
                        defaultIdSource = idSources.get(0);
                    } else if (destField.getDestination().equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
                        defaultIdSource = IDSources.getIDSourceByID("8");
                    }
                }
            }
        }

        return defaultIdSource;
    }

    /**
     * Returns the OE security type code for the symbol; stock when it is unknown.
     */
    public static int getSecurityType(SymbolData symbolData) {
        int securityType = 3;

        if (symbolData != null) {
            // Options are tested before the futures check, so a future option gets 4 rather than
            // 1. The default of 3 also applies to a null symbol and to anything not matched.
            if (symbolData.isAnyOption()) {
                if (symbolData.isFutureOption()) {
                    securityType = 4;
                } else {
                    securityType = 2;
                }
            } else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
                securityType = 1;
            } else if (symbolData.isCashItem()) {
                securityType = 6;
            }
        }

        return securityType;
    }

    /**
     * Adds the OE security type of the symbol to the message.
     */
    public static void addSecurityType(OEMessage message, SymbolData symbolData) {
        if (message == null || symbolData == null) {
            return;
        }

        message.replaceField(new OEFieldLong(245, getSecurityType(symbolData)));
    }

    /**
     * Adds InstrumentType to message.
     */
    public static OrderMessage addInstrumentType(OrderMessage message, int instrumentType) {
        // 127 is the value getInstrumentType returns without TSymInfo. It is logged, and the
        // message is returned unchanged.
        if (instrumentType == 127) {
            StringOut.println("Error: Could NOT add InstrumentType to message.");
            return message;
        }
        
        // Callers must use the returned message; replaceOEField returns it rather than
        // guaranteeing the same object.
        return message.replaceOEField(new OEFieldInstrumentType(instrumentType));
    }

    /**
     * Returns default InstrumentType for the specified SymbolData.
     */
    public static int getInstrumentType(SymbolData symbolData) {

        int retval = 127;
        if (symbolData != null) {
            TSymInfo tsym = symbolData.getTSymInfo();

            if (tsym != null) {
                retval = tsym.getType();
            }
        }

        return retval;

    }

    /**
     * Adds default InstrumentType to message for the specified SymbolData.
     */
    public static void addInstrumentType(OEMessage message, SymbolData symbolData) {
        if (symbolData == null) {
            StringOut.println("NO SymbolData - Could NOT add InstrumentType to message.");
            return;
        }

        int itype = getInstrumentType(symbolData);

        addInstrumentType(message, itype);
    }

    /**
     * Adds the option fields of an option symbol to the message.
     */
    public static void addOptionFields(OEMessage message, SymbolData symbolData) {
        //empty check
        if (message == null || symbolData == null || !symbolData.isAnyOption()) {
            return;
        }

        //encapsulate to OptionData
        OptionDataAD optionDataAD = (OptionDataAD)symbolData.getAttribute(3868);
        if (optionDataAD != null) {
            OptionData optionData = (OptionData)optionDataAD.getValue();
            if (optionData != null) {
                message.replaceField(new OEFieldString(377, optionData.getExpireMonthOEString()));
                message.replaceField(new OEFieldString(836, optionData.getExpireDayOEString()));

                // 1 marks a call and 0 anything else.
                int putCall = 0;
                if (optionData.isCall()) {
                    putCall = 1;
                }
                message.replaceField(new OEFieldLong(378, putCall));
                SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                if (issuerAD != null) {
                    message.replaceField(new OEFieldString(882, issuerAD.toString()));
                }

                message.replaceField(new OEFieldDouble(379, optionData.getStrikePrice()));

                message.replaceField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));

                //add new field for option underlier
                addOptionUnderlierInfo(message, optionData);
            }
        }
        // Contract size and tick value are added even when the option data attribute is missing.
        addContractSize(message, symbolData);
        addTickValue(message, symbolData);

    }

    /**
     * @param message OrderMessage
     * @param optionData Optional optionData
     * Sets the field values for Underlier and UnderlierExchange in the outgoing order message
     */
    public static void addOptionUnderlierInfo(OEMessage message, OptionData optionData) {
        if (message == null) {
            return;
        }

        if (optionData == null) {
            StringOut.println("unable to add option underlier information for message - OptionData is null");
            return;
        }
        String underlier =  optionData.getUnderlierRentazoString();
        int exchange = optionData.getUnderlierExchange();

        // a symbology string is reduced to its symbol
       if (underlier != null && (underlier.indexOf(PIPE) != -1)) {
           // An underlier containing "|" is a full symbology string and is reduced to its symbol
           // part.
           SymbologyInfo info = new SymbologyInfo(underlier);
           underlier = info.getSymbologySymbolString();
       }

        if (underlier != null) {
            message.replaceField(new OEFieldString(388, underlier));
        }
        // The underlier exchange is written even when the underlier text is null.
        message.replaceField(new OEFieldExchange(694, exchange));
    }

    public static double getTickValue(SymbolData symbolData) {
        double tickValue = 0.0;

        if (symbolData != null) {
            PriceAD  tickValueAD = (PriceAD) symbolData.getAttribute(1804);
            if (tickValueAD != null) {
                tickValue = tickValueAD.getDoubleValue();
            }
        }

        return tickValue;
    }
    public static Double getPCloseOrOther(SymbolData symbolData, boolean isBuy) {
        Double pCloseValue = Double.valueOf(0.0);
        // symbolData is dereferenced without a check and must be non-null; addPCloseOrOther passes
        // it straight through.
        PriceAD pClose = (PriceAD) symbolData.getAttribute(121);
        PriceAD open = (PriceAD) symbolData.getAttribute(111);
        PriceAD bid = (PriceAD) symbolData.getAttribute(35);
        PriceAD ask = (PriceAD) symbolData.getAttribute(34);
        // The order is previous close, then open, each taken only when non-zero. Next comes ask
        // for a buy or bid for a sell, taken even when zero. If none of these exists, the result
        // is 0, never null.
        if (pClose != null && pClose.getDoubleValue() != 0.0) {
            pCloseValue = Double.valueOf(pClose.getDoubleValue());
        } else if (open != null && open.getDoubleValue() != 0.0) {
            pCloseValue = Double.valueOf(open.getDoubleValue());
        } else if (isBuy && ask != null) {
            pCloseValue = Double.valueOf(ask.getDoubleValue());
        } else if  (!isBuy && bid != null) {
            pCloseValue = Double.valueOf(bid.getDoubleValue());
        }
        return pCloseValue;
    }

    public static boolean isTradeTypeBuy(int tradeType) {
        boolean isBuy = true;

        // Only 2, 3, 5, 6 and 10 count as sell. Every other value counts as buy, including unknown
        // ones and the default side used when none is given.
        switch (tradeType) {
            case 2 :
            case 3 :
            case 5 :
            case 6 :
            case 10 :
                isBuy = false;
                break;
        }

        return isBuy;
    }

    /**
     * Returns the symbol type code from the instrument type, or else from the security type of the message.
     */
    private static String getSymbolTypeCode(OrderMessage message) {

        String code = EMPTY_STRING;
        OEFieldLong securityTypeF = message.getLong(245);
        OEFieldLong instrumentTypeF = message.getLong(1344);
        // The instrument type wins over the security type when both fields are present. The
        // security type path is used only without field 1344.
        if(instrumentTypeF != null) {
            int instrumentType = instrumentTypeF.getInteger();
            code = SymbologyInfo.getSymbolTypeFromInstrumentId(instrumentType);
        } else if (securityTypeF != null) {
            int security = securityTypeF.getInteger();
            SecurityType securityType = SecuritiesTypes.getSecurityType(security);
            if (securityType != null) {
                code = securityType.getCode();
                if (security == 1) {
                        // For security type 1, the code becomes "D" only when the mask has bit
                        // 0x2000 and there is no positive leg number. Without a mask field the
                        // code is empty rather than the security type's own code.
                        OEFieldLong messageTypeMaskField = (OEFieldLong)message.findField(681);
                        if (messageTypeMaskField != null) {
                        long messageTypeMask = messageTypeMaskField.getLongInteger();
                        if (0 != (messageTypeMask & 0x2000L)) {
                            OEField legNo = message.findField(682);
                            if (legNo == null || legNo.getDataAsInt() <= 0 ) {
                                // non-leg record of a multi-leg message
                                code = "D";
                            }
                        }
                    } else {
                        code = EMPTY_STRING;
                    }
                } else if (securityType.getIndex() == 2) {
                }
            }
        }
        return code;
    }


    public static int getSymbolType(OEMessage message) {
        // Field 245 must be present; a missing field throws NullPointerException. Codes 1 to 4 are
        // reordered (1→0, 2→2, 3→1, 4→3), and any other code passes through unchanged.
        final OEFieldLong securityTypeF = message.getLong(245);
        final int securityTypeCode = securityTypeF.getInteger();

        switch (securityTypeCode) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 3;
            default:
                return securityTypeCode;
        }
    }

    public static String getSubscribedSymbolString(OETradeMessage message, String sourceID) {
        String symbol = message.getAlternateID(sourceID);

        // Without an alternate id for sourceID, the plain symbol is used with its own source, when
        // it has one.
        if (symbol == null) {
            symbol = message.getSymbol();

            String newSourceID = message.getSymbolSource();

            if (newSourceID != null) {
                sourceID = newSourceID;
            }
        }

        String securityTypeString = getSymbolTypeCode(message);

        String exchangeString = EMPTY_STRING;
        OEFieldLong exchangeF = message.getLong(29);
        // exchange ids 247 to 250 are left out
        if (exchangeF != null && exchangeF.getLongInteger() != 247 &&
            exchangeF.getLongInteger() != 248 && exchangeF.getLongInteger() != 249 &&
            exchangeF.getLongInteger() != 250) {

            exchangeString = String.valueOf(exchangeF.getInteger());
        }

        String country = OEUtil.getFieldDisplayString(message, 569);
        String center = EMPTY_STRING;

        SymbologyInfo symbologyInfo = new SymbologyInfo();
        symbologyInfo.setIdType(sourceID);
        symbologyInfo.setSymbologySymbolString(symbol);
        symbologyInfo.setSymbolType(securityTypeString);
        symbologyInfo.setExchangeCode(exchangeString);
        symbologyInfo.setCenterCode(center);
        symbologyInfo.setCountryCode(country);

        return symbologyInfo.getSubscribedString();
    }


    public static String getSubscribedSymbolString(OETradeMessage tmessage) {
        // Get the user's default symbology
        String dfltSym = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        return getSubscribedSymbolString(tmessage, dfltSym);
    }

    public static int getComputeTradeCostPriceType(OEMessage message, SymbolData symbolData) {
        int priceType = 0;

        int id = message.getOrderType();
        // order types that carry no price use the market price of the side
        switch (id) {
            // Only order types 0 and 4 get a price type. Sides 1, 4 and 99 map to 65287, and sides
            // 2, 3, 5 and 6 map to 65286. Anything else returns 0.
            case 0:
            case 4: {
                switch(message.getTradeType()) {
                        case 1:
                        case 4:
                        case 99:
                            priceType = 65287;
                            return priceType;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            priceType = 65286;
                            return priceType;
                        default:
                            return priceType;
                    }
                }
            default:
                return priceType;
        }
    }

    /**
     *
     * @param message the order message; it must contain the order type, side and quantity or shares
     * @param symbolData the symbol of the order
     *@return the trade cost or -1 if the trade cost could not be computed.
     *
     */
    public static double computeTradeCost(OEMessage message, SymbolData symbolData) {
        double tradeCost = -1D;

        double price = 0D;
        int id = message.getOrderType();
            switch (id) {
                case 0:
                case 4:{
                    //use the Ask price for the tradeValue if buy or use bid if sell side
                    int priceType = OEUtil.getComputeTradeCostPriceType(message, symbolData);

                    price = OrderAction.getPrice(priceType, symbolData);
                    break;
                }
                default: 
                    OEFieldDouble fieldPrice = message.getDouble(61);
                    if (fieldPrice != null) {

                        price = fieldPrice.getDouble();
                    }
                    break;
            }

        // A zero price leaves the result at -1, except for spread or multi-leg symbols, which are
        // costed even at price 0.
        if (price !=0D  || SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            //get qty - some orders have quantity, others have shares
            OEFieldLong fieldShares = message.getLong(22);
            if (fieldShares == null) {
                // Field 22 is tried first, and 65284 only when 22 is absent. With neither field
                // the cost stays -1.
                fieldShares = (OEFieldLong)message.findField(65284);
            }

            if (fieldShares!=null) {
                // symbolData must be non-null here. Options and futures multiply by 100 regardless
                // of the symbol's contract size, so 5 contracts at 2.50 cost 2.50 × 500 = 1250.
                double shares = fieldShares.getLongInteger() * (symbolData.isOption() || symbolData.isFuture() ? 100 : 1);
                tradeCost = price * shares;
            }
        } 

        return tradeCost;
    }

    public static double getCost(OETradeMessage message, SymbolData symbolData)
        throws CurrencyConversionException {
        if (message instanceof OEPositionMessage) {
            return getCost((OEPositionMessage) message, symbolData);
        }

        double cost = 0;

        // One of 65297 or 24615 must be present. With neither, costF is null and the conversion
        // below throws NullPointerException.
        OEFieldPrice costF = (OEFieldPrice) message.getDouble(65297);
        if (costF == null) {
            costF = (OEFieldPrice) message.getDouble(24615);
        }

        try {
            cost = Currencies.convertCurrency(costF.getBasePrice(), costF.getMessageSymbol(),
                    costF.getCurrencySymbol(), Currencies.getCurrencyString(symbolData));
        } catch (CurrencySubscriptionException e) {
            // The conversion failed before the assignment, so the exception carries the initial 0.
            throw new CurrencyConversionException(cost);
        }

        return cost;
    }

    /**
     * Returns the cost of the position, converted to the symbol's currency if necessary,
     * and stores it on the message.
     * @param message The position message.
     * @return The cost of the position.
     */
    public static double getCost(OEPositionMessage message, SymbolData symbolData)
            throws CurrencyConversionException {
        double cost = 0;

        // There are three sources, in this order. 24615 is converted and taken as is. 24601 is
        // converted and multiplied by the share count (65284, or 0 when absent). 65418 is
        // multiplied by the share count without conversion. With none of them the cost is 0. For
        // example, 24601 of 12.5 and 200 shares give 2500.
        OEFieldPrice costF = (OEFieldPrice) message.getDouble(24615);
        if (costF == null) {
            costF = (OEFieldPrice) message.getDouble(24601);
            if (costF != null) {
                try {
                    cost = Currencies.convertCurrency(costF.getBasePrice(), costF.getMessageSymbol(), costF.getCurrencySymbol(), Currencies.getCurrencyString(symbolData));
                } catch (CurrencySubscriptionException e) {
                    throw new CurrencyConversionException(cost);
                }
                long shares = 0;
                OEFieldLong sharesField = message.getLong(65284);
                if (sharesField != null) {
                    shares = sharesField.getLongInteger();
                }
                cost = cost * shares;
            } else { // get the cost from covered option if present
                OEFieldDouble coveredEntryPrice = message.getDouble(65418);
                if (coveredEntryPrice != null) {
                    cost = coveredEntryPrice.getDouble();
                    long shares = 0;
                    OEFieldLong sharesField = message.getLong(65284);
                    if (sharesField != null) {
                        shares = sharesField.getLongInteger();
                    }
                    cost = cost * shares;
                }
            }
        } else {
            try {
                cost = Currencies.convertCurrency(costF.getBasePrice(), costF.getMessageSymbol(), costF.getCurrencySymbol(), Currencies.getCurrencyString(symbolData));
            } catch (CurrencySubscriptionException e) {
                throw new CurrencyConversionException(cost);
            }
        }

        String messageSymbol = "";
        String currencySymbol = "";

        // Currency labels come from the price field used. Otherwise they come from field 348 and
        // the message symbol, and both stay empty when neither is there.
        if (costF == null) {
            final OEField field = message.findField(348);
            if (field != null) {
                currencySymbol = ((OEFieldString) field).getString();
                messageSymbol = message.getSymbol();
            }
        } else {
            messageSymbol = costF.getMessageSymbol();
            currencySymbol = costF.getCurrencySymbol();
        }
        
        // The result is written back to 65297 as a price field, replacing any earlier value there.
        message.replaceField(new OEFieldPrice(65297, cost, messageSymbol, currencySymbol));
        return cost;
    }

    public static double getCurrencyPrice(int priceID, OETradeMessage message, SymbolData symbolData)
        throws NoSuchFieldException, CurrencyConversionException {
        double entryPriceDay = 0;

        OEFieldPrice entryPriceDayField = (OEFieldPrice) message.findField(priceID);
        if (entryPriceDayField != null) {
            try {
                entryPriceDay = Currencies.convertCurrency(entryPriceDayField.getBasePrice(),
                        entryPriceDayField.getMessageSymbol(), entryPriceDayField.getCurrencySymbol(),
                        Currencies.getCurrencyString(symbolData));
            } catch (CurrencySubscriptionException e) {
                throw new CurrencyConversionException(entryPriceDay);
            }
        } else {
            // A missing field is signalled by NoSuchFieldException, so callers can move to the
            // next field in their fallback chain.
            throw new NoSuchFieldException("Field " + OEField.guessFieldName(priceID) + "<" + priceID + "> missing from message");
        }

        return entryPriceDay;
    }

    public static double getEntryPrice(OETradeMessage message, SymbolData symbolData)
        throws CurrencyConversionException {
        if (message instanceof OEPositionMessage) {
            return getEntryPrice((OEPositionMessage) message, symbolData);
        }

        double entryPriceDay = 0;

        // 65322 is tried first, then 65298. If neither is present, the error is logged and 0 is
        // returned; a currency failure still propagates.
        try {
            entryPriceDay = getCurrencyPrice(65322, message, symbolData);
        } catch (NoSuchFieldException nsfe2) {
            try {
                entryPriceDay = getCurrencyPrice(65298, message, symbolData);
            } catch (NoSuchFieldException nsfe1) {
                StringOut.printException(1, nsfe1);
            }
        }

        return entryPriceDay;
    }

    public static double getEntryPrice(OEPositionMessage message, SymbolData symbolData)
        throws CurrencyConversionException {
        double entryPriceDay = 0;
        try {
            // 24620 is tried first, then 24601. Messages with ID 24635 skip the log when both are
            // missing.
            entryPriceDay = getCurrencyPrice(24620, message, symbolData);
        } catch (NoSuchFieldException nsfe) {
            try {
                entryPriceDay = getCurrencyPrice(24601, message, symbolData);
            } catch (NoSuchFieldException nsfe2) {
                if (message.getID() != 24635) {
                    StringOut.printException(1, nsfe2);
                }
            }
        }

        return entryPriceDay;
    }

    public static double getExitPrice(OETradeMessage message, SymbolData symbolData)
        throws CurrencyConversionException {
        if (message instanceof OEPositionMessage) {
            return getExitPrice((OEPositionMessage) message, symbolData);
        }

        double exitPrice = 0;

        try {
            // 24595 is tried first, then field 62. If both are missing, the error is logged and 0
            // is returned.
            exitPrice = getCurrencyPrice(24595, message, symbolData);
        } catch (NoSuchFieldException nsfe) {
            try {
                exitPrice = getCurrencyPrice(62, message, symbolData);
            } catch (NoSuchFieldException nsfe2) {
                StringOut.printException(1, nsfe2);
            }
        }

        return exitPrice;
    }

    public static double getExitPrice(OEPositionMessage message, SymbolData symbolData)
        throws CurrencyConversionException {
        double exitPrice = 0;

        // Position messages have no second exit field. Only message ID 24635 suppresses the log.
        try {
            exitPrice = getCurrencyPrice(24595, message, symbolData);
        } catch (NoSuchFieldException nsfe) {
            if (message.getID() != 24635) {
                StringOut.printException(1, nsfe);
            }
        }

        return exitPrice;
    }

    public static boolean isPortfolioIdValid(OEFieldPortfolioId portfolioIdField){
        boolean valid = false;
        PortfolioCollection pc = PortfolioCollection.getInstance();


        String userName = portfolioIdField.getUserName();
        String folioName = portfolioIdField.getPortfolioName();

        if(userName != null && folioName != null){
            valid = pc.isValidUserName(userName);

            if(valid){
                valid = pc.isValidPortfolioName(folioName);
            }
        }

        return valid;
    }


    /**
     * Creates a fully initialized <code>OEFieldPortfolioId</code> (including
     * fully initialized general information) using the passed in String
     * identifier. The OEServerConnection class is used to retrieve the
     * OEUser ID when needed for portfolio creation.
     */
    public static OEFieldPortfolioId createOEFieldPortfolioId(String portfolioName){

        // portfolioName must be non-null. A name containing the server delimiter is parsed as a
        // server id instead of being paired with the current OE user.
        if (portfolioName.contains(OEFieldPortfolioId.SERVER_DELIMETER)) {
            return createOEFieldPortfolioIdFromServerId(portfolioName, OEFieldPortfolioId.SERVER_DELIMETER);
        }

        final String userName = OEServerConnection.getOEUserID();
        return new OEFieldPortfolioId(userName, portfolioName);
    }

    static OEFieldPortfolioId createOEFieldPortfolioIdFromServerId(String portfolioId, String delimiter) {
        List<String> components = Lists.newArrayList(Splitter.on(delimiter).split(portfolioId));
        // Only the first two parts are used. Whichever part is a known user name becomes the user
        // and the other becomes the portfolio. When neither is known, the current OE user owns the
        // second part. "folio<D>user" with a known "user" gives user "user" and portfolio "folio".
        // Fewer than two parts give an empty id.
        if (components.size() > 1) {
            String parsedUserName;
            String parsedPortfolioName;
            if (PortfolioCollection.getInstance().isValidUserName(components.get(0))) {
                parsedUserName = components.get(0);
                parsedPortfolioName = components.get(1);
            } else if (PortfolioCollection.getInstance().isValidUserName(components.get(1))) {
                parsedUserName = components.get(1);
                parsedPortfolioName = components.get(0);
            } else {
                parsedUserName = OEServerConnection.getOEUserID();
                parsedPortfolioName = components.get(1);
            }
            return new OEFieldPortfolioId(parsedUserName, parsedPortfolioName);
        } else {
            return OEFieldPortfolioId.createEmptyPortfolioId();
        }
    }
    /**
     * Adds the <code>OEField</code> to the <code>OEMessage</code> and
     * sums it with a field in the <code>OEMessage</code> if one exists
     * who's OEFieldID is the same. If the field does not exist,
     * it is just added.
     *
     * @param message The message to add the field to.
     * @param fieldID The id of the field to sum into.
     * @param field2 The second field
     * @return The resulting field of the message
     */
    public static OEField sumField(OEMessage message,
                                   int fieldID,
                                   OEField field2) {
        OEField field1 = message.findField(fieldID);

        // A missing target is created as a copy of field2 under fieldID, keeping field2's kind. An
        // existing target is updated in place and not re-added.
        if (field1 == null && field2 != null) {
            // OEFieldQuantity is tested before OEFieldLong, and OEFieldPrice before OEFieldDouble.
            // An instance matching both would otherwise be copied as the plainer type.
            if (field2 instanceof OEFieldQuantity) {
                field1 = new OEFieldQuantity(fieldID, field2.getData());
            } else if (field2 instanceof OEFieldLong) {
                field1 = new OEFieldLong(fieldID, field2.getData());
            } else if (field2 instanceof OEFieldPrice) {
                OEFieldPrice priceField2 = (OEFieldPrice)field2;

                field1 = new OEFieldPrice(fieldID,
                                          priceField2.getBasePrice(),
                                          priceField2.getMessageSymbol(),
                                          priceField2.getCurrencySymbol());
            } else if (field2 instanceof OEFieldDouble) {
                field1 = new OEFieldDouble(fieldID,
                                           ((OEFieldDouble)field2).getData());
            }
            message.addField(field1);
        } else if (field1 instanceof OEFieldLong && field2 instanceof OEFieldLong) {
            ((OEFieldLong)field1).setInteger(((OEFieldLong)field1).getInteger() +
                                             ((OEFieldLong)field2).getInteger());
        } else if (field1 instanceof OEFieldDouble && field2 instanceof OEFieldDouble) {
            ((OEFieldDouble)field1).setDouble(((OEFieldDouble)field1).getDouble() +
                                              ((OEFieldDouble)field2).getDouble());
        }
        // Mixed kinds, or a null field2 with an existing target, leave the message unchanged. The
        // field under fieldID is returned either way.
        return field1;
    }

    /**
     * Validates that all given OEFields that represent OEAccount numbers are
     * valid OEAccounts in the account collection of
     * OEServerConnection.getAccountCollection().  If any
     * account number is not valid, it is NOT included in the returned
     * collection.
     * @param accountNumbers A collection of OEFields
     * @return A new collection of accounts that are valid for the current user
     */
    public static Collection<OEField> validateAccounts(Collection<OEField> accountNumbers) {
        // The result is a separate copy, so the collection passed in is never modified.
        Vector<OEField> validAccounts = (Vector<OEField>)new Vector<OEField>(accountNumbers).clone();
        Collection<OEField> toRemove = new Vector<OEField>();
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        OEMessageAccount account;
        for (OEField field : accountNumbers) {
            int anum = field.getDataAsInt();
            account = accounts.getAccount(anum);
            if (account == null) {
                toRemove.add(field);
            }
        }
        // removeAll matches by equals, so every duplicate of an unknown account is removed too.
        validAccounts.removeAll(toRemove);
        return validAccounts;
    }

    /**
     * Retrieve the account number from the given <code>OrderMessage</code>,
     * then use it to look up the OEMessageAccount and
     * return the customer name for that account. Once the OEMessageAccount
     * has been retrieved, the underlying custom field from
     * the account is returned as a <code>CustomerFieldCompanyID</code> object.
     *
     * @param oeMessage - order message to reference.
     *
     * @return The customized account field that holds the company name.
     */
    public static CustomerFieldCompanyID getCompanyName(OrderMessage oeMessage) {
        CustomerFieldCompanyID companyID = null;
        final OEFieldLong accountNumberField =
            (OEFieldLong)oeMessage.findField(60);
        OEMessageAccount messageAccount = null;
        if (accountNumberField != null) {
            int accountNumber = accountNumberField.getInteger();

            messageAccount =
                OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (messageAccount != null) {
                companyID = getCompanyName(messageAccount);
            }

        }
        return companyID;
    }

    /**
     * Wraps the company ID field of the account.
     */
    public static CustomerFieldCompanyID getCompanyName(OEMessageAccount messageAccount) {
        // Always returns a new wrapper, never null, for a given account.
        return new CustomerFieldCompanyID(messageAccount);
    }

    public static Optional<CustomerFieldCompanyID> findCompanyName(OrderMessage orderMessage) {
        int accountNumber = OrderMessages.getInteger(orderMessage, Integer.valueOf(60), -1);
        // 61746 is read only when 60 is absent. An account number of 0 or less skips the number
        // lookup and falls back to the name in field 24, which is empty when missing.
        if (accountNumber < 0) {
            accountNumber = OrderMessages.getInteger(orderMessage, Integer.valueOf(61746), -1);
        }
        if (accountNumber > 0) {
            OEMessageAccount messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
            if (messageAccount != null) {
                return Optional.ofNullable(getCompanyName(messageAccount));
            }
        }
        String accountName = OrderMessages.getString(orderMessage, Integer.valueOf(24), "");
        OEMessageAccount messageAccount = OEServerConnection.getAccountCollection().getAccountByName(accountName);
        if (messageAccount != null) {
            return Optional.ofNullable(getCompanyName(messageAccount));
        }
        return Optional.empty();
    }

    /**
     * <P>This method rounds a given order price using several methods<P>
     * <P>First, it uses Rule612 to round the price if necessary.</P>
     * <P>Then, it applys the tick increment if necessary/provided on th symbol.</P>
     * <P>An updated copy of the original BigDecimal is returned.</P>
     * <B>NOTE</B> This method will output what price was rounded from/to the nearest .01/tick increment to the console<BR>
     * @param symbolData The symbol to get the increment/round rules from.
     * @param tradeType The side of the trade this will be used in. Used to determine rules to apply the tick increment
     * @param bdPrice The price to round.
     * @return A clone of the original price, with the prescribed rules applied to it.
     */
    public static BigDecimal roundPriceUsingRule612AndTickIncrement(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice){
        return roundPriceUsingRule612AndTickIncrement(symbolData, tradeType, bdPrice, true);
    }

    public static BigDecimal roundPriceUsingRule612AndTickIncrement(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice, boolean verbose){
        // Rule 612 rounding runs first, and its result feeds the tick clamp. The clamp therefore
        // sees the already rounded price, and both steps log separately when verbose.
        return roundPriceToNearestTickIncrement(symbolData, tradeType, roundPriceAccordingToRule612(symbolData, tradeType, bdPrice, verbose), verbose);
    }

    /**
     * <P> This method rounds prices according to Rule612.</P>
     * <P>This applies any related <B>order entry</B> display price defaults as well.</P>
     * @param symbolData
     * @param tradeType
     * @param bdPrice
     * @return A clone of the original BigDecimal price, with Rule612 rounding applied.
     */
    public static BigDecimal roundPriceAccordingToRule612(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice){
        return roundPriceAccordingToRule612(symbolData, tradeType, bdPrice, true);

    }
    public static BigDecimal roundPriceAccordingToRule612(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice, boolean verbose){

        BigDecimal result = bdPrice;
        if (symbolData != null) {
            // The starting scale is the number of fraction digits the symbol's display price base
            // allows. The branches below may narrow or widen it.
            int allowedScale = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
            //determine pennies/sub penny threshhold for rule 612
            //
            switch (symbolData.getExchangeInt()) {
                case 13:
                case 14:
                case 15:
                    // On exchanges 13, 14 and 15, prices of 1 or more are limited to two decimals.
                    // Below 1 the display scale is kept.
                    if (bdPrice.compareTo(BigDecimal.ONE) >= 0) {
                        allowedScale = 2;
                    }
                    break;
                default:
            if (NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {

                OrderEntryDefaults defaults = OESettingsData.getDefaults();
                String oeDefaultSetKey = symbolData.getSubscribedSymbolString();
                if(oeDefaultSetKey != null) {
                    // The preferred decimal count comes from the order entry defaults for this
                    // symbol's subscribed string, and is "2" when unset. A non-numeric value makes
                    // parseInt throw NumberFormatException.
                    String decimalPlaceString = defaults.getProperty(oeDefaultSetKey, "oe.default.decimal.places", "2");
    
                    int prefAllowedScale = Integer.parseInt(decimalPlaceString);
    
                    // with fewer than 4 preferred decimals, widen the scale to fit the tick increment
                    if (prefAllowedScale < 4) {
                        double tickIncrement = symbolData.getTickIncrement(bdPrice.doubleValue());
                        // The tick increment is first rounded to the display scale, and its scale
                        // can then raise the allowed scale. With a preferred count of 2 and an
                        // increment of 0.005 at display scale 3, the result is max(2, 3) = 3.
                        double roundedTickIncrement = Util.strictRound(tickIncrement, allowedScale);
                        BigDecimal tickBD = BigDecimal.valueOf(roundedTickIncrement);
                        allowedScale = Math.max(prefAllowedScale, tickBD.scale());
                    }
                }
            }
                break;
            }

            //apply scale to rule 612
            final int givenScale = bdPrice.scale();
            // Only prices with more fraction digits than allowed are rounded. A price already
            // within the scale, or one with a negative scale, is returned as given.
            if (givenScale >= 0 && givenScale > allowedScale) {

                //round halves down when buying, up when selling
                final RoundingMode roundingMode = TradeType.isBuy(tradeType) ? RoundingMode.HALF_DOWN : RoundingMode.HALF_UP;

                // With an allowed scale of 2, 10.125 becomes 10.12 for a buy and 10.13 for a sell.
                // Values that are not exact halves round to the nearest either way.
                result = bdPrice.setScale(allowedScale, roundingMode);

                if (verbose) {
                    final StringBuilder builder = new StringBuilder().append(tradeType.getName()).append(" ").append(symbolData.getSubscribedSymbolString());
                    builder.append(" - the price was rounded from ")
                            .append(bdPrice.toPlainString()).append(" to ").append(result.toPlainString());
                    StringOut.println(builder.toString());
                } // end if
            }
        }

        return result;
    }

    public static BigDecimal roundPriceToNearestTickIncrement(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice) {
        return roundPriceToNearestTickIncrement(symbolData, tradeType, bdPrice, true);
    }

    public static BigDecimal roundPriceToNearestTickIncrement(SymbolData symbolData, TradeType tradeType, BigDecimal bdPrice, boolean verbose) {
        BigDecimal result = bdPrice;


        if (symbolData != null) {
            final TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
            // tickIncrement could be zero
            if (tickIncrementAD != null) {
                double incrementValue = tickIncrementAD.getDoubleValue(result.doubleValue());
                // A zero or negative increment leaves the price exactly as given.
                if (incrementValue > 0.0) {
                    //To clamp prices to the nearest tick increment we need two things.
                    // A boundary price and the increment.
                    double incrementBoundary = tickIncrementAD.getBoundary(result.doubleValue());

                    // Double.compare treats NaN as equal to NaN, unlike ==, so this is the NaN
                    // test. A NaN boundary falls back to 0, and the grid then runs from zero.
                    if(Double.compare(incrementBoundary, Double.NaN) == 0) {
                        incrementBoundary = 0.0;
                    }

                    int maxDecimal = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());

                    // MathContext(maxDecimal) limits significant digits, not decimal places. The
                    // double boundary and increment are rounded to that many digits before the
                    // exact BigDecimal arithmetic. With maxDecimal 0 the precision is unlimited
                    // and the full binary value of the double is kept.
                    BigDecimal bdBoundary 	= new BigDecimal(incrementBoundary, new MathContext(maxDecimal));
                    BigDecimal bdIncrement	= new BigDecimal(incrementValue, new MathContext(maxDecimal));

                    BigDecimal bdDelta = result.subtract(bdBoundary);

                    // divideAndRemainder truncates toward zero, so the quotient counts whole
                    // increments from the boundary toward the price. For example, price 10.07 with
                    // boundary 0 and increment 0.05 gives quotient 201 and remainder 0.02. For
                    // -10.07 it gives -201 and -0.02.
                    final BigDecimal [] bdDivideResults = bdDelta.divideAndRemainder(bdIncrement);

                    // A zero remainder means the price is already on the increment grid and is
                    // returned unchanged.
                    if (!BigDecimal.ZERO.equals(bdDivideResults[1])) {

                        // Non zero remainder means the price
                        // is outside the increment boundary
                        // we now need to clamp the result
                        // to one of the nearest eligible values.

                        //so we know the boundary and the multiples of the increment are
                        // boundary, b + i, b + 2i, b+3i, b +4i ...
                        //and b - i, b - 2i, b - 3i, b - 4i ...

                        final BigDecimal nextLower;
                        final BigDecimal nextHigher;

                        // we know original price lies
                        // hetween two multiples of increment
                        if (bdPrice.compareTo(BigDecimal.ZERO) >= 0) {
                            // For a non-negative price the grid point at or below the price is
                            // boundary plus quotient times increment. In the example that is 0 +
                            // 201 × 0.05 = 10.05, and nextHigher is 10.10.
                            nextLower 	= bdBoundary.add(bdIncrement.multiply(bdDivideResults[0]));
                            nextHigher	= nextLower.add(bdIncrement);
                        } else {
                            // Clamp negative prices in range (multiples of increment) [b - i, b]
                            nextHigher	= bdBoundary.add(bdIncrement.multiply(bdDivideResults[0]));
                            // For a negative price the truncated quotient lands on the point
                            // above. -10.07 gives nextHigher -10.05 and nextLower -10.10.
                            nextLower	= nextHigher.subtract(bdIncrement);
                        }

                        final BigDecimal distanceToNextHigher = nextHigher.subtract(result);
                        final BigDecimal disanceToNextLower = result.subtract(nextLower);

                        // The nearer grid point wins. 10.07 is 0.02 from 10.05 and 0.03 from
                        // 10.10, so it becomes 10.05. BigDecimal.compareTo returns only -1, 0 or
                        // 1, so these cases cover every outcome.
                        switch (disanceToNextLower.compareTo(distanceToNextHigher)) {
                            case -1:
                                result = nextLower;
                                break;
                            // An exact midpoint goes down for a buy and up for a sell. 10.075
                            // becomes 10.05 when buying and 10.10 when selling.
                            case 0:
                                //these are equidistant
                                //price buy x, price sell x + delta
                                result = TradeType.isBuy(tradeType) ? nextLower : nextHigher;
                                break;
                            case 1:
                                result = nextHigher;
                                break;
                        }

                        // setScale with no rounding mode throws ArithmeticException if the clamped
                        // value has more than maxDecimal fraction digits. The increment and
                        // boundary must therefore fit the display precision.
                        result = result.setScale(maxDecimal);
                        if (verbose) {


                            //output verbose msg to console
                            final StringBuilder builder = new StringBuilder().append(tradeType.getName()).append(" ").append(symbolData.getSubscribedSymbolString());
                            builder.append(" - the price was clamped to the nearest tick increment, from ").append(bdPrice.toPlainString());
                            builder.append(" to ").append(result.toPlainString());
                            StringOut.println(builder.toString());

                        }
                    }


                }

            }
        }
        return result;
    }

    /**
     * Adds related fields to an order message - Account Number, Account Name, Display Name and Company Name - based on the 
     * OEMessageAccount. If OEMessageAccount is null function does nothing. 
     * @param message
     * @param oeMessageAccount
     */
    public static void addAccountRelatedField(final OEMessage message, final OEMessageAccount oeMessageAccount) {
    	if (message == null || oeMessageAccount == null) {
    		return;
    	}

    	// Failures reading the number or the name are swallowed, so the remaining fields are still
    	// added.
    	try {
    		message.replaceField(new OEFieldLong(60, oeMessageAccount.getAccountNumber()));
    	} catch (Exception e) {
            // do nothing
        }

        try {
            final String accountLongName = oeMessageAccount.getAccountName();
            if (accountLongName != null) {
                message.replaceField(new OEFieldString(24, accountLongName));
            }
        } catch (Exception e) {
            // do nothing
        }

        final String accountShortName = oeMessageAccount.getDisplayName();
        if (accountShortName != null) {
            message.replaceField(new OEFieldString(145, accountShortName));
        }

        final CustomerFieldCompanyID companyIDField = getCompanyName(oeMessageAccount);
        if (companyIDField != null) {
            final String companyName = companyIDField.getCompanyName();
            if (companyName != null) {
                message.replaceField(new OEFieldString(11, companyName));
            }
        }
    }

    /** Looks up the account of the account number field of the <code>OEMessage</code>
     * and adds the account related fields of that account.
     *
     * @param message
     */
    public static void addAccountNameFields(final OEMessage message) {
        final OEField tmpField = message.findField(60);
        if (tmpField instanceof OEFieldLong) {
            final int accountNumber = tmpField.getDataAsInt();
            final OEAccountCollection accounts = OEServerConnection.getAccountCollection();
            if (accounts != null) {
                OEMessageAccount oeMessageAccount = accounts.getAccount(accountNumber);
                addAccountRelatedField(message, oeMessageAccount);
            }
        }
    }

    /**
     * Returns <code>true</code> when the message is confirmed as canceled. A
     * message with no action field will return <code>false</code>.
     * 
     * @param message
     * @return True or False
     */
    public static boolean isCanceledMsg(final OEMessage message) {
        boolean canceled = false;
        final OEField field = message.findField(25);
        if (field instanceof OEFieldAction) {
            // Only these action codes count as canceled. A field under 25 that is not an action
            // field counts as not canceled.
            switch (((OEFieldAction)field).getInteger()) {
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                case 8 :
                case 13 :
                case 65113 :
                    canceled = true;
                    break;
            }
        }
        return canceled;
    }

    public static double getEndTimeOffset(final SymbolData symbolData, final OrderEntryDefaults oeDefaults) {
        // Option strategy symbols try the spread defaults first.
        if (symbolData instanceof OptionStrategySymbolData)
            return getEndTimeOffsetOptionSpreads(symbolData, oeDefaults);
        else return getEndTimeOffsetNormal(symbolData, oeDefaults);
    }

    private static double getEndTimeOffsetNormal(final SymbolData symbolData, final OrderEntryDefaults oeDefaults) {
        double endTimeOffset = 0;
        OrderDefaultSet defaultSet = null;
        if (symbolData != null && oeDefaults != null) {
            String exchangeID = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
            defaultSet = oeDefaults.getOrderDefaultSet(exchangeID);
            // The exchange-specific set is tried first, then the set for the symbol itself.
            if (defaultSet == null) {
                defaultSet = oeDefaults.getOrderDefaultSet(symbolData);
            }
        }

        if (defaultSet != null) {
            // A missing or unparsable offset leaves 0.
            try {
                endTimeOffset =
                        USNumberFormatUtil.parseDouble(defaultSet.getProperty("oe.default.end.time.offset"));
            } catch (Exception e) {
                // do nothing
            }
        }

        return endTimeOffset;
    }

    public static double getEndTimeOffsetOptionSpreads(final SymbolData symbolData, final OrderEntryDefaults oeDefaults) {
        double endTimeOffset = 0;
        OrderDefaultSet defaultSet = null;
        if (symbolData != null) {
            int exchangeInt = symbolData.getExchangeInt();
            if (exchangeInt != 0) {
                final ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
                if (exchangeCode != null) {
                    defaultSet = OESettingsData.getDefaults()
                            .getSpreadsDefaultSet(exchangeCode.getSecuritiesAndExchangeKey());
                }
            }
        }

        if (defaultSet != null) {
            try {
                endTimeOffset =
                        USNumberFormatUtil.parseDouble(defaultSet.getProperty("oe.default.end.time.offset"));
            } catch (Exception e) {
                // do nothing
            }
        } else if (oeDefaults != null) {
            // The normal defaults are used only when no spread set was found.
            endTimeOffset = OEUtil.getEndTimeOffsetNormal(symbolData, oeDefaults);
        }

        return endTimeOffset;
    }

    /**
     * <p> Returns true if a snapshot of current position quantity has to be made before the order.
     * </p>
     * Not needed for futures, options and future options, nor for orders whose
     * message type mask has bit 2 or bit 0x10000 set.
     *
     * @param oeMessage a new order message to be tested for the need of saving the holding qty
     * @return true if a current position quantity snapshot needs to be made, false - otherwise
     */

    public static boolean isPositionCheckAllowed(final OrderMessage oeMessage) {
        boolean checkPosition = true;
        // no need to check for futures, options and future options
        final OEFieldLong type = oeMessage.getLong(245);


        // Field 245 must be present, or this throws NullPointerException. Types 1, 2 and 4 never
        // need the snapshot.
        switch (type.getInteger()) {
            case 1 :
            case 2 :
            case 4 :

                checkPosition = false;
                break;
            default :
                final OEFieldLong flag =
                        oeMessage.getLong(681);
                // Without a mask field the snapshot is taken.
                if (flag == null) {
                    return true;
                }

                final int mask = flag.getInteger() & (2 | 0x10000);

                switch (mask) {
                    case 2 :
                    case 65536 :
                    case 2 | 0x10000 :
                        checkPosition = false;
                        break;
                    default :
                        checkPosition = true;
                }
        }
        return checkPosition;
    }

    /**
     * Exchange ids read from the comma separated "maturityDateExchanges" system property.
     */
    static int[] maturityDateExchanges = readMaturityDateExchanges();

    /**
     * @return the maturityDateExchanges
     */
    private static int[] readMaturityDateExchanges() {
        ArrayList<Integer> exchanges = new ArrayList<>();

        String maturityDateExchangesString = System.getProperty("maturityDateExchanges");
        if (maturityDateExchangesString != null) {
            // This runs once, when the class loads. Tokens are not trimmed, so "7, 12" logs an
            // error for " 12" and keeps only 7. "7,12" gives {7, 12}.
            StringTokenizer stringTokenizer = new StringTokenizer(maturityDateExchangesString, ",");

            while (stringTokenizer.hasMoreTokens()) {
                String token = stringTokenizer.nextToken();

                if (token != null) {
                    try {
                        int exchange = Integer.parseInt(token);
                        exchanges.add(exchange);
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            }
        }

        int[] returnExchanges = new int[exchanges.size()];

        int i = 0;
        for (Integer exchange : exchanges) {
            returnExchanges[i++] = exchange;
        }

        return returnExchanges;
    }

    private static boolean shouldAddFuturesMaturityDay(SymbolData symbolData) {
        return true;
    }

    /**
     * Adds the futures maturity day field to the order message if needed
     * 
     * @param message the OEMessage to add the field to
     * @param symbolData the symbol
     */
	public static void addFuturesMaturityDay(OEMessage message, SymbolData symbolData) {
		if (message == null || symbolData == null) {
			return;
		}

		if (!shouldAddFuturesMaturityDay(symbolData)) {
			return;
		}

		final String maturityDay = getFuturesMaturityDay(symbolData);
		if (maturityDay != null) {
			// Field 836 is also where addOptionFields writes the option expire day, so whichever
			// runs last wins.
			message.replaceField(new OEFieldString(836, maturityDay));
		}
	}

    /**
     * Returns the futures maturity day in yyyyMMdd format if it should be added to the order
     * 
     * @param symbolData the symbol
     * @return the maturity day string if needed
     */
	public static String getFuturesMaturityDay(SymbolData symbolData) {
		String maturityDayString = null;

		if (shouldAddFuturesMaturityDay(symbolData)) {
			final GregorianCalendar expireCalendar = SymbolDataUtil.getExpireDateExchangeTz(symbolData);

			if (expireCalendar != null) {
				// A new SimpleDateFormat is made per call, since instances are not thread-safe.
				// The output is eight digits, yyyyMMdd.
				final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				// Formatting in the expiry calendar's own zone keeps the exchange date, where the
				// local zone could shift it by a day.
				format.setTimeZone(expireCalendar.getTimeZone());
				maturityDayString = format.format(expireCalendar.getTime());
			}
		}

		return maturityDayString;
	}

    public static void addCMEMultiplier(final OEMessage orderMessage, final SymbolData symbolData) {
    	addCMEMultiplier(orderMessage, symbolData, null);
    }

    public static void addCMEMultiplier(final OEMessage orderMessage, final SymbolData parentSymbolData, final SymbolData legSymbolData) {
        if (parentSymbolData == null || orderMessage == null) {
            return;
        }

        // isFuture is tested before isFutureOption and the spread checks, and the first match
        // decides. Without a leg, only the parent's 1505 (plus 1506 for future options) is set.
        // With a leg, only the leg's 1507 is set, plus 1508 for option kinds.
        if (parentSymbolData.isFuture()) {
        	if (legSymbolData == null) {
        		addCMEMultiplier1505(orderMessage, parentSymbolData);
        	} else {
        		addCMELegPriceDisplayFactor1507(orderMessage, legSymbolData);
        	}
        } else if (parentSymbolData.isFutureOption()) {
        	if (legSymbolData == null) {
        		addCMEMultiplier1505(orderMessage, parentSymbolData);
        		addCMEStrikePriceDisplayFactor1506(orderMessage, parentSymbolData);
        	} else {
        		addCMELegPriceDisplayFactor1507(orderMessage, legSymbolData);
        		addCMELegStrikePriceDisplayFactor1508(orderMessage, legSymbolData);
        	}
        } else if (parentSymbolData.isFutureSpread() || parentSymbolData.isFutureMultiLeg() || parentSymbolData.isInterCommoditySpread()) {
    		if (legSymbolData == null) {
    			addCMEMultiplier1505(orderMessage, parentSymbolData);
    		} else {
    			addCMELegPriceDisplayFactor1507(orderMessage, legSymbolData);
    		}
        } else if (parentSymbolData.isFutureOptionSpread()) {
        	if (legSymbolData == null) {
        		addCMEMultiplier1505(orderMessage, parentSymbolData);
        	} else {
        		addCMELegPriceDisplayFactor1507(orderMessage, legSymbolData);
        		addCMELegStrikePriceDisplayFactor1508(orderMessage, legSymbolData);
        	}
        }
    }

    private static void addCMEMultiplier1505(final OEMessage orderMessage, final SymbolData symbolData) {
        int value = 0;
        final IntegerAD displayExponentAD = (IntegerAD)symbolData.getAttribute(2354);
        if (displayExponentAD != null) {
            value = displayExponentAD.getIntValue();
        }

        // The attribute holds a base-10 exponent, and a missing one means 0 and a factor of 1.0.
        // An exponent of -2 gives 0.01, and 3 gives 1000.0. 1505 and 1507 read attribute 2354;
        // 1506 and 1508 read 2362.
        final double multiplier = Math.pow(10, value);
        orderMessage.replaceField(new OEFieldDouble(1505, multiplier));
    }
    private static void addCMEStrikePriceDisplayFactor1506(final OEMessage orderMessage, final SymbolData symbolData) {
        int value = 0;
        final IntegerAD displayExponentAD = (IntegerAD)symbolData.getAttribute(2362);
        if (displayExponentAD != null) {
            value = displayExponentAD.getIntValue();
        }

        final double multiplier = Math.pow(10, value);
        orderMessage.replaceField(new OEFieldDouble(1506, multiplier));
    }
    private static void addCMELegPriceDisplayFactor1507(final OEMessage orderMessage, final SymbolData symbolData) {
        int value = 0;
        final IntegerAD displayExponentAD = (IntegerAD)symbolData.getAttribute(2354);
        if (displayExponentAD != null) {
            value = displayExponentAD.getIntValue();
        }

        final double multiplier = Math.pow(10, value);
        orderMessage.replaceField(new OEFieldDouble(1507, multiplier));
    }
    private static void addCMELegStrikePriceDisplayFactor1508(final OEMessage orderMessage, final SymbolData symbolData) {
        int value = 0;
        final IntegerAD displayExponentAD = (IntegerAD)symbolData.getAttribute(2362);
        if (displayExponentAD != null) {
            value = displayExponentAD.getIntValue();
        }

        final double multiplier = Math.pow(10, value);
        orderMessage.replaceField(new OEFieldDouble(1508, multiplier));
    }


    public static boolean isMarketOrder(final int orderType) {
        boolean isMarketOrder = false;
        // Types 0, 2, 4 and 9 count. Type 2 is also a stop type in isStopOrderType.
        switch (orderType) {
            case 0 :
            case 2 :
            case 4 :
            case 9 :
                isMarketOrder = true;
        }
        return isMarketOrder;
    }

    public static String getPreferredSymbolDisplayString(String defaultValue, final OEMessage message) {
    
        // Options and option strategies keep the default display and ignore the preferred
        // symbology.
        if (message.isOption() || message.isOptionStrategy()) {
            return defaultValue;
        }
        
        String value = null;
        
        String prefSymbology = getPreferredSymbology();
        value = getAlternateSymbol(prefSymbology, null, message);
        
        if (value == null) {
            value =  defaultValue;
        }

        return value;
    }
    
    private static String getPreferredSymbology() {
        String symbology = null;
        if (UserData.getMasterUser() != null && UserData.getMasterUser().getPortfolio() != null) {
            symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        }
        return symbology;
    }
    
    /** 
     * Gets an alternate symbol
     * 
     * @param altSourceID the symbol id source to look for as String
     * @param defaultSymbol the default symbol to return
     * @param message the message that may or may not have an alternate symbol of the type we want 
     * @return the alternate symbol or the defaultSymbol if none found
     */
    public static String getAlternateSymbol(final String altSourceID, String defaultSymbol, final OEMessage message) {
        String symbol = defaultSymbol;
        
        if (altSourceID == null || message == null) {
            return symbol;
        }

        String altSymbol = null;
        if (message instanceof OETradeMessage) {
            OETradeMessage tmessage = (OETradeMessage)message;
            altSymbol = tmessage.getAlternateID(altSourceID);
        }

        // The trade message's own lookup comes first. Otherwise every alternate-id field is
        // scanned, matching case-insensitively, and the last match wins.
        if (altSymbol == null) {
            final java.util.Vector<OEField> altFields = message.findFieldsVector(571);
            if (altFields != null) {
                for(final OEField altField:altFields) {
                    if (altField instanceof OEFieldSymbolAltId) {
                        final String sourceID = ((OEFieldSymbolAltId)altField).getSourceID();
                        if (altSourceID.equalsIgnoreCase(sourceID)) {
                            //there is no getSymbol() or similar. Just get the string and use that.
                            altSymbol = altField.getDisplayString();
                        }
                    }
                }
            }
        }

        if (altSymbol != null) {
            symbol = altSymbol;
        }

        return symbol;
    }

    /**
     * Gets the option contract/multiplier field from symbol data and adds to the <code>OrderMessage</code>.
     *
     * @param message the message to add the field to
     * @param symbolData the symbol data to pull the number from
     */
    public static void addContractSize(final OEMessage message, final SymbolData symbolData) {
        if (message == null || symbolData == null) {
            return;
        }

        final OEField field = getContractSizeOEField(symbolData);
        
        if (field != null) {
            // Both the int and the double contract size fields are removed first, so only the form
            // just computed remains.
            message.deleteField(1298);
            message.deleteField(1564);
            message.replaceField(field);
        }
    }
    
    /**
     * Gets the option contract/multiplier field from symbol data and adds to the <code>OrderAttributes</code>.
     *
     * @param attributes the attributes to add the field to
     * @param symbolData the symbol data to pull the number from
     */
    public static void addContractSize(final OrderAttributes attributes, final SymbolData symbolData) {
        if (attributes == null || symbolData == null) {
            return;
        }

        final Attribute field = getContractSizeOrderAttribute(symbolData);
        
        if (field != null) {   
            attributes.put(field);
        }
    }    
    
    public static OEField getContractSizeOEField(final SymbolData symbolData) {
        OEField field = null;
        // Double-capable symbols use 1564 and others use 1298. A size of 0 or less adds nothing.
        if (isContractSizeDouble(symbolData)) {
            final double contractSizeD = getContractSizeDouble(symbolData);
            if (contractSizeD > 0) {
                field = new OEFieldDouble(1564, contractSizeD);
            }

        } else {
            final int contractSizeI = getContractSizeInteger(symbolData);
            if (contractSizeI > 0) {
                field = new OEFieldLong(1298, contractSizeI);
            }
        }
        return field;
    }
    
    private static Attribute getContractSizeOrderAttribute(final SymbolData symbolData) {
        Attribute field = null;
        final int contractSize = getContractSize(symbolData);
        if (contractSize > 0) {
            field = new IntegerAttribute(1298, contractSize);
        }
        
        return field;
    }

    /**
     * Determines if the contract size is double
     *
     *
     * @param symbolData the SymbolData to test for
     * @return true if the symbol supports double contract size, false otherwise
     */
    public static boolean isContractSizeDouble(final SymbolData symbolData) {
    	return SymbolDataUtil.isContractSizeDouble(symbolData);
    }

    /**
     * Gets the contract size of a symbol as a double
     *
     * @param symbolData the SymbolData to test for
     */
    public static double getContractSizeDouble(final SymbolData symbolData) {
    	return SymbolDataUtil.getContractSizeDouble(symbolData);
    }

    /**
     * Gets the contract size of a symbol that doesn't support double contract size
     *
     * @param symbolData the SymbolData to test for
     * @return the contract size as an int
     */
    public static int getContractSizeInteger(final SymbolData symbolData) {
    	return SymbolDataUtil.getContractSizeInteger(symbolData);
    }

    /**
     * Gets the option contract/multiplier field from symbol data as an int.
     *
     * @param symbolData the symbol data to pull the number from
     * @return The multiplier as an int
     */
    public static int getContractSize(final SymbolData symbolData) {
        int contractSize = 0;
        if (symbolData != null) {
            final IntegerAD contractSizeAD = (IntegerAD)symbolData.getAttribute(1795);
            final LongAD contractSizeAD64 = (LongAD)symbolData.getAttribute(1796);

            // The 64-bit attribute wins over the 32-bit one. The cast to int keeps only the low 32
            // bits. The result is 0 when neither attribute exists.
            if (contractSizeAD64 != null) {
                contractSize = (int)contractSizeAD64.getLongValue();
            } else if (contractSizeAD != null) {
                contractSize = contractSizeAD.getIntValue();
            }
        }

        return contractSize;
    }
    


    /**
     * Gets the int option contract/multiplier size.
     * Priorities:
     * <ol>
     * <li>Order message contract size field - if it exists it
     * will be used, with 0 meaning 1.
     * <li>If an option or future option, use 100.
     * <li>otherwise return 1
     * </ol>
     *
     * @param message the order message to pull the number from
     * @return The multiplier as an int
     */
    public static int getOptionsContractMultiplier(final OrderMessage message) {

        int multiplier = 1;

        if (message.isOption() || message.isFutureOption()) {
            multiplier = OEUtil.OPTIONS_MULTIPLYER_DEFAULT;
        }

        final OEFieldLong field = message.getLong(1298);
        if (field == null) {
            return multiplier;
        }

        final int value = field.getInteger();

        // Only 0 is mapped to 1, and the field overrides the option default even when smaller.
        // Field value 10 on an option gives 10, and 0 gives 1, not 100.
        multiplier = (value == 0) ? 1 : value;

        return multiplier;
    }

    /**
     * Returns the contract size of the order as a double.
     *
     * @param message the order message to pull the number from
     * @return The multiplier
     */
    public static double getOptionsContractMultiplierDbl(final OrderMessage message) {
        return getContractSizeDouble(message);
    }
    
    /**
     * Returns the contract size of the order, defaulting to the options multiplier for options
     * and future options and to 1 otherwise.
     *
     * @param message the OrderMessage to test for
     * @return the contract size
     **/
    public static double getContractSizeDouble(final OrderMessage message) {
    	double defaultContractSize = 1;

    	if (message.isOption() || message.isFutureOption()) {
    		defaultContractSize = OEUtil.OPTIONS_MULTIPLYER_DEFAULT;
    	}

    	return getContractSizeDouble(message, defaultContractSize);
    }

    /**
     * Gets a double multiplier, which is most likely an option multiplier (contract size). 
     * 
     * Priorities:
     * <ol>
     * <li>Order message contract size field - if it exists with a positive value it will be used.
     * <li>otherwise return the passed in multiplier (defaultContractSize)
     * </ol>
     * @param message the OrderMessage to test for
     * @param defaultContractSize the contract size used when the message has none
     * @return the contract size
     **/
    public static double getContractSizeDouble(final OrderMessage message, final double defaultContractSize) {
        
        double contractSize = defaultContractSize;

        final OEFieldLong fieldI = message.getLong(1298);
        if (fieldI != null) {
            final int value = fieldI.getInteger();
            // Zero or negative values keep the default, so an option with 1298 = 0 uses 100.
            if (value > 0) {
                contractSize = value;
            }
        }

        return contractSize;
    }    

    public static boolean isPausedOrder(OrderMessage orderMessage) {
        boolean held = false;
        if (orderMessage != null) {
            OEFieldLong heldField = (OEFieldLong) orderMessage.findField(892);
            // Only the value 1 counts as held; any other value or no field means not held.
            if (heldField != null && heldField.getInteger() == 1) {
                held = true;
            }
        }
        return held;
    }
    
    // Same as `isPausedOrder`.
    public static boolean isHeldOrder(OrderMessage orderMessage) {
        return isPausedOrder(orderMessage);
    }
    
    public static boolean isAllowNegativeLimitPrice(OrderMessage orderMessage, SymbolData symbolData){
        // Symbol data is checked first, then the message flags, then instrument types 0, 14, 15
        // and 17 to 20. Everything else disallows negative limit prices.
        if (symbolData != null
                && (SymbolDataUtil.isFuturesRelated(symbolData, true) || SymbolDataUtil.isSpreadOrMultiLegType(symbolData))) {
            // symbolData is futures related or spread/multi-leg message -- allow negative limit prices
            return true;
        }
        if(orderMessage != null){
           if(orderMessage.isFuture() || orderMessage.isFutureSpread() || orderMessage.isFutureOptionSpread() || orderMessage.isFutureSpreadOutright() || orderMessage.isMLS()
              || orderMessage.isPairsOrder() || orderMessage.isLMEFuture()){
               return true;
           }
           
           // -1 marks the absence of an instrument type field.
           int instrumentType = -1;
           OEField field = orderMessage.findField(1344);
           if (field != null) {
               instrumentType = field.getDataAsInt();
           }

           if (instrumentType != -1){
               switch(instrumentType) {
                   case 0:
                   case 14:
                   case 15:
                   case 17:
                   case 18:
                   case 19:
                   case 20:
                       return true;
               }
           }
        }
        return false;
    }
    
    /**
     * Determines whether the OEServer that the market data service is connected to is the same as the one 
     * which the order entry service is connected to by checking serverName from Connected message and system name 
     * from UserData.
     * 
     * @return true if the OEServers are consistant, otherwise false
     */ 	  
    public static boolean isOESystemConsistant() {
        boolean retVal = false;

        String oeServerName = null;
        String mdOEServerName = null;
  
        if (OEServerConnection.isConnected()) {

            OEConnected connectedMessage = OEServerConnection.getConnectedMessage();

            if (connectedMessage != null) {
                oeServerName = connectedMessage.getSystemName();
            }
        }

        mdOEServerName = UserData.getMasterUser().getOESystemName();

        // The result is false when either name is unknown, including while not connected. The
        // comparison is case-sensitive.
        if (mdOEServerName != null && oeServerName != null) {

           retVal = mdOEServerName.equals(oeServerName);
        }

        return retVal;
    }
	
    /**
     *  Return the OE server name that market data service is configurated to.
     *
     * @return The OE server name from MD service configuration file.
     */
    public static String getMDOESystemName() {
        String mdOEServerName = null;
        mdOEServerName = UserData.getMasterUser().getOESystemName();
        return mdOEServerName;
    }
    
    /**
     *  Return the OE server name from the OE Connected message.
     *
     * @return The OE server name, or null when not connected.
     */
    public static String getOESystemName() {
        String oeServerName = null;
        if (OEServerConnection.isConnected()) {
            OEConnected connectedMessage = OEServerConnection.getConnectedMessage();
            if (connectedMessage != null) {
                oeServerName = connectedMessage.getSystemName();
            }        
        }
        return oeServerName;
    	}

    public static SettingsData getGlobalOrderTicketPriceDefaults(){

        SettingsData retVal = null;

        if (UserData.getMasterUser() != null) {
            SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0); // for getting global defaults
            
            // Missing settings are created on demand. The result is null only without a master
            // user.
            retVal = sc == null ? null : sc.get("OrderTicketDefaultPrices");
            if (retVal == null) {
                retVal = SettingsData.createSettings(0, "OrderTicketDefaultPrices", true);
            }
        }  
        return retVal;
    }

    /**
     * A helper method to determine if the destination of the given order is a wheel destination.
     * 
     * @param order - the order (OrderMessage or OrderAttributes)
     * @param orderSymbolData - symbol data corresponding to the order.
     * 
     * @return  true if the order destination is a wheel destination; false otherwise
     */
    public static boolean isWheelDestination(final Object order, final SymbolData orderSymbolData) {
        
        boolean isWheel = false;
        String destName = null;

        // Any other object type, and null, gives false.
        if (order instanceof OrderMessage) {
            OrderMessage orderMessage = (OEMessage) order;
            destName = orderMessage.getDestination();
        } else if (order instanceof OrderAttributes) {
            OrderAttributes orderAttrs = (OrderAttributes) order;      
            destName = orderAttrs.getDestination();
        }
                
        if (destName != null) {
            OEFieldDestination destField = AlgoStrategyUtil.getDestination(destName, orderSymbolData, false);
            if (destField != null) {
                isWheel = destField.isWheelDestination(); 
            }
        }
        
        return isWheel;
    }
    
    /** Convenience method to determine if an OrderMesage is a new order */
    private static boolean isNewOrder(OrderMessage message) {
        boolean isNewOrder = false;
        
        OEField field = message.findField(25);
        if (field instanceof OEFieldAction) {
            OEFieldAction actionField = (OEFieldAction) field;
            // Action 1 marks a new order; a non-action field under 25 does not.
            if (actionField.getInteger() == 1) {
                isNewOrder = true;
            }            
        }
        
        return isNewOrder;
    }    
    
    /** 
     * For wheel destinations, adds the wheel flag, the destination and strategy names and the parameters
     * to a new order.
     * 
     * @param order - order/list message to add fields to
     * @param orderSymbolData - the order symbol data
     */         
    public static void addWheelFields(final OEMessage order, final SymbolData orderSymbolData) {
   
        // Only new orders to wheel destinations are changed.
        if (isNewOrder(order) && isWheelDestination(order, orderSymbolData)) {
            order.replaceField(new OEFieldBoolean(1734, true));

            String dest     = order.getString(42);
            String strategy = order.getString(106);
            order.replaceField(new OEFieldString(1735, dest));
            order.replaceField(new OEFieldString(1736, strategy));
            
            // Old 1737 values are removed first so a second call does not repeat parameters. Each
            // 1097 value becomes its own 1737 field.
            order.deleteAllField(1737);

            List<OEField> xmlParameterList = order.findFieldsList(1097);
            if (xmlParameterList != null && !xmlParameterList.isEmpty()) {
                for (OEField field : xmlParameterList) {
                    String value = field.getDataAsString();
                    order.addField(new OEFieldString(1737, value));
                }
            }            
        }
    }

    /** 
     * For wheel destinations, adds the wheel flag, the destination and strategy names and the parameters
     * to the order attributes.
     * 
     * @param orderAttributes - order attributes to add fields to
     * @param orderSymbolData - the order symbol data
     */    
    public static void addWheelFields(final OrderAttributes orderAttributes, final SymbolData orderSymbolData) {
        
        if (isWheelDestination(orderAttributes, orderSymbolData)) {
            // The wheel flag is set before the destination and strategy checks, so it stays even
            // when the method returns early.
            orderAttributes.put(new BooleanAttribute(1734, true));
            
            String dest = null;
            String strategy = null;

            Attribute attribute = orderAttributes.getAttribute(42);
            if (attribute != null) {
                dest     = attribute.toString();
            }
            
            attribute = orderAttributes.getAttribute(106);            
            if (attribute != null) {
                strategy = attribute.toString();
            }
            
            if (dest == null || strategy == null) {
                return;
            }
            
            orderAttributes.put(new StringAttribute(1735, dest));
            orderAttributes.put(new StringAttribute(1736, strategy));
            
            orderAttributes.remove(1737);
            StringAttribute repeatedAttrValue = (StringAttribute)orderAttributes.get(1097);
            if (repeatedAttrValue != null) {
                Collection<String> valueSet = repeatedAttrValue.getValueSetAsStrings(true);
                if (valueSet != null && !valueSet.isEmpty()) {
                    StringAttribute attr = null;
                    
                    for (String value : valueSet) {
                        if (value != null && !value.isEmpty()) {
                            // The first non-empty value creates the 1737 attribute, and later ones
                            // are appended to it as repeated values.
                            if (attr == null) {
                                attr = new StringAttribute(1737, value);
                                orderAttributes.put(attr);
                            } else {
                                attr.addRepeatedFieldValue(value);
                            }
                        }
                    } // end for        
                }
            }
        }
    }    
    
    /**
     * @param inValue an FX product type field
     * @return Formatted string value
     */
	public static String getFXTypeDisplayString(OEFieldLong inValue) {
		String value = "";
		switch (inValue.getInteger()) {
		case 1:
			value = "Spot";
			break;
		case 2:
			value = "Fwd";
			break;
		case 3:
			value = "Swap";
			break;
		case 4:
			value = "NDF";
			break;
		case 5:
			value = "Spot RFS";
			break;
		case 6:
			value = "Fwd RFS";
			break;
		case 7:
			value = "NDF RFS";
			break;
		case 8:
			value = "NDS RFS";
			break;
		// Unknown codes display as empty text. inValue must be non-null.
		default:
			break;
		}
		return value;
	}

    /**
     * @param order order to check
     * @return order size or 0 if the order is null
     */
    public static int getOrderSize(final OrderMessage order) {
        int size = 0;

        if (order != null) {
            //qty field will be present
            size = ((OEFieldLong) order.findField(22)).getInteger();
        }
        return size;
    }

    /**
    * @param order order to check
    * @return underlyer or empty string
    */
    public static String getUnderlyer(final OrderMessage order) {
    String underlyer = order.getString(388);
    if (underlyer == null) {
    underlyer = "";
    }
    return underlyer;
    }


    /**
    * @param order order to check
    * @return underlyer exchange or 0 if not present
    */
    public static int getUnderlyerExchange(final OrderMessage order) {
    int exchange = 0;

    Long underlyerExch = order.getLongValue(694);
    if (underlyerExch != null) {
       exchange = underlyerExch.intValue();
    }
    return exchange;
    }

    /**
     * Looks up the symbol data of the order's full symbol in the master user's portfolio.
     */
    public static SymbolData getSymbolDataFromMessage(OEMessage orderMessage) {
        SymbolData sd = null;
        String symbol = getFullSymbol(orderMessage);
        // The order's full symbol is used as the portfolio lookup key. The result is null when the
        // portfolio has no such symbol.
        if (symbol != null) {
            sd = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        }
        return sd;
    }
}
